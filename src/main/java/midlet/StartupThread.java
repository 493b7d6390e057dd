/*
 * Holds the splash for two seconds, then marks it done and wakes startApp, which waits on this
 * thread's monitor.
 */
package midlet;

final class StartupThread extends Thread {
   private final LyricsReaderMIDlet midlet;

   StartupThread(LyricsReaderMIDlet midlet) {
      this.midlet = midlet;
   }

   public final void run() {
      synchronized(this) {
         try {
            Thread.sleep(2000L);
         } catch (InterruptedException e) {
         }

         LyricsReaderMIDlet.markSplashDone(this.midlet, true);
         this.notify();
      }
   }
}
