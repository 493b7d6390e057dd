/*
 * Runs a ticker that wakes about once a second until requestStop clears its flag, refreshing the
 * now-playing or cutter screen when the MIDlet shows one and pushing lyrics each tick.
 */
package app.player2;

import app.player.CutterScreen;
import app.player.NowPlayingScreen;

public final class PlaybackThread extends Thread {
   private volatile boolean isRunning;
   private NowPlayingScreen controller;
   private CutterScreen cutterScreen;

   public PlaybackThread(NowPlayingScreen controller, CutterScreen view) {
      this.controller = controller;
      this.cutterScreen = view;
   }

   public final void start() {
      // The flag is set before the thread starts so the loop sees it, and a later requestStop is
      // never overwritten.
      this.isRunning = true;
      super.start();
   }

   public final void run() {
      while(this.isRunning) {
         try {
            sleep(1000L);
         } catch (InterruptedException e) {
         }

         // Index 0 is the now-playing screen and 3 the cutter screen in the MIDlet's screen array.
         if (NowPlayingScreen.getMidlet().getCurrentIndex() == 0) {
            this.controller.refresh();
         } else if (NowPlayingScreen.getMidlet().getCurrentIndex() == 3) {
            this.cutterScreen.refresh();
         }

         // The lyrics are pushed on every tick; updateLyrics skips it unless the player plays.
         this.controller.updateLyrics();
      }
   }

   public final void requestStop(boolean stop) {
      this.isRunning = false;
   }
}
