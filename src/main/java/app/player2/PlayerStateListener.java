/*
 * Turns player events into control of a PlaybackThread ticker: a start event replaces any earlier
 * ticker with a new one, a stop event halts it, and end of media or an error calls playIndex with
 * an argument picked by the repeat setting.
 */
package app.player2;

import app.player.CutterScreen;
import app.player.NowPlayingScreen;
import app.filebrowser.Settings;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerStateListener implements PlayerListener {
   private NowPlayingScreen controller;
   private CutterScreen cutterScreen;
   private PlaybackThread playbackThread;

   public PlayerStateListener(NowPlayingScreen controller, CutterScreen view) {
      this.controller = controller;
      this.cutterScreen = view;
   }

   @Override
   public final void playerUpdate(Player player, String event, Object data) {
      if (PlayerListener.STARTED.equals(event)) {
         // Stopping the old ticker first keeps repeated start events from leaving several tickers
         // looping.
         this.stopThread();
         this.playbackThread = new PlaybackThread(this.controller, this.cutterScreen);
         this.playbackThread.start();
      } else if (PlayerListener.STOPPED.equals(event)) {
         this.stopThread();
      } else if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)) {
         // Repeat index 1 passes 0 to playIndex, any other value passes 1.
         if (Settings.getInstance().getRepeatIndex() == 1) {
            this.controller.playIndex(0, true);
         } else {
            this.controller.playIndex(1, true);
         }
      }
   }

   public final void stopThread() {
      if (this.playbackThread != null) {
         this.playbackThread.requestStop(false);
      }
   }
}
