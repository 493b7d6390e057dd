/*
 * Runs the application's startup, screen navigation and exit. startApp loads a ten-byte settings
 * record, shows the splash while a StartupThread counts two seconds, and builds a fixed array of
 * seven screens. It then applies the saved values and opens a first screen or, once launches run
 * out, the expired screen. currentIndex points into that array; other classes read it and set it
 * through the accessors. saveSettings writes the record back and ends the MIDlet.
 */
package midlet;

import app.view.BaseCanvas;
import app.player.CutterScreen;
import app.player.NowPlayingScreen;
import app.player.SplashScreen;
import app.filebrowser.FileBrowser;
import app.filebrowser.Playlist;
import app.filebrowser.Settings;
import app.screens.AboutScreen;
import app.screens.DemoScreen;
import app.screens.LyricsScreen;

import app.ui.LyricScroller;
import app.ui.MidletHideTask;
import app.ui.ResourceStrings;
import app.ui.Theme;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class LyricsReaderMIDlet extends MIDlet {
   private Display display;
   private BaseCanvas[] screens;
   /**
    * Stays -1 until startApp picks a first screen; showScreen and PlaybackThread read it, so it
    * should match the screen on display.
    */
   private int currentIndex = -1;
   /**
    * Set by StartupThread through markSplashDone and read while holding the StartupThread monitor.
    */
   private boolean splashDone = false;
   /**
    * Launch counter kept in byte 9 of the record; launches that read 0 through 9 run normally, so
    * ten in all.
    */
   private byte launchCount;

   protected void startApp() {
      // A resume finds the screens built: the screen shown at the pause stays and startup does not
      // run again.
      if (this.screens != null) {
         return;
      }
      byte[] savedSettings = null;
      RecordStore store = null;
      StartupThread startupThread = null;

      try {
         store = RecordStore.openRecordStore("settingRecordStore", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);

         // the first 10-byte record holds the saved settings
         while(records.hasNextElement()) {
            savedSettings = records.nextRecord();
            if (savedSettings != null && savedSettings.length == 10) {
               Theme theme = Theme.getInstance();
               // Byte 2 holds the theme, loaded before the splash or any other screen is created.
               theme.loadTheme(savedSettings[2]);
               break;
            }
         }
      } catch (Exception e) {
      } finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

      }

      ResourceStrings.loadStrings();
      this.display = Display.getDisplay(this);
      SplashScreen splash = SplashScreen.getInstance();
      BaseCanvas.setMidlet(this);
      // currentIndex is still -1 here, so showScreen does not load the file browser root for the
      // splash.
      this.showScreen(splash);
      startupThread = new StartupThread(this);
      startupThread.start();
      // This order fixes the indices used throughout: 0 now playing, 1 lyrics, 2 playlist, 3
      // cutter, 4 file browser, 5 settings, 6 about.
      this.screens = new BaseCanvas[]{NowPlayingScreen.getInstance(), LyricsScreen.getInstance(), Playlist.getInstance(), CutterScreen.open(NowPlayingScreen.getInstance()), FileBrowser.getInstance(), Settings.getInstance(), AboutScreen.getInstance()};
      this.launchCount = 0;
      // Record layout, as saveSettings writes it: byte 0 volume, 1 playlist index, 2 theme, 3 to 6
      // position, 7 mode, 8 repeat, 9 launch count.
      if (savedSettings != null && savedSettings.length == 10) {
         ((NowPlayingScreen)this.screens[0]).setVolume(savedSettings[0]);
         ((Playlist)this.screens[2]).setCurrentIndex(savedSettings[1]);
         ((Settings)this.screens[5]).setThemeIndex(savedSettings[2]);
         ((Settings)this.screens[5]).setModeIndex(savedSettings[7]);
         ((Settings)this.screens[5]).setRepeatIndex(savedSettings[8]);
         this.launchCount = savedSettings[9];
      }

      // Example: a stored count of 9 passes and saveSettings then stores 10; the next launch reads
      // 10, fails this test and shows the expired screen.
      if (this.launchCount <= 9) {
         // wait until the splash screen has been shown long enough
         synchronized(startupThread) {
            try {
               // The flag is checked under the same monitor StartupThread holds while setting it
               // and calling notify, so a notify sent earlier is not lost: the flag is already
               // true and the wait is skipped.
               if (!this.splashDone) {
                  startupThread.wait();
               }
            } catch (InterruptedException e) {
            }
         }

         ((NowPlayingScreen)this.screens[0]).playIndex(0, false);
         Timer hideTimer = new Timer();
         // MidletHideTask runs once, 150000 ms (150 seconds) after startup.
         hideTimer.schedule(new MidletHideTask(this), 150000L);
         if (savedSettings != null && savedSettings.length == 10) {
            // bytes 3..6 hold the saved playback position
            byte[] positionBytes = new byte[4];

            for(int i = 0; i < 4; ++i) {
               positionBytes[i] = savedSettings[i + 3];
            }

            try {
               ((NowPlayingScreen)this.screens[0]).seekTo(ResourceStrings.bytesToInt(positionBytes));
            } catch (Exception e) {
            }
         }

         // Index 5 is kept if it was set during startup; otherwise mode 0 opens now playing for a
         // playlist of two or more entries and the playlist for one or none, and any other mode
         // opens the file browser.
         if (this.currentIndex != 5) {
            if (((Settings)this.screens[5]).getModeIndex() == 0) {
               if (((Playlist)this.screens[2]).size() > 1) {
                  this.currentIndex = 0;
               } else {
                  this.currentIndex = 2;
               }
            } else {
               this.currentIndex = 4;
            }
         }

         this.showScreen(this.screens[this.currentIndex]);
         LyricScroller.getInstance().startScrolling();
      } else {
         // Clamping to 10 makes saveSettings store 11, so each later launch reads 11 and lands
         // here again.
         this.launchCount = 10;
         this.showExpiredScreen(true);
      }

   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      this.saveSettings();
   }

   public final void showSecondScreen() {
      this.currentIndex = 1;
      this.showScreen(this.screens[this.currentIndex]);
   }

   public final void nextScreen() {
      // Wraps past the end: with seven screens, index 6 moves to 0.
      this.currentIndex = (this.currentIndex + 1) % this.screens.length;
      this.showScreen(this.screens[this.currentIndex]);
   }

   public final void previousScreen() {
      if (this.currentIndex == 0) {
         this.currentIndex = this.screens.length - 1;
      } else {
         --this.currentIndex;
      }

      this.showScreen(this.screens[this.currentIndex]);
   }

   public final void showScreen(BaseCanvas screen) {
      // This tests currentIndex rather than the screen passed in, so callers set the index first;
      // the file browser then reloads its root each time it is shown.
      if (this.currentIndex == 4) {
         ((FileBrowser)this.screens[this.currentIndex]).loadRoot();
      }

      screen.show();
      this.display.setCurrent(screen);
   }

   public final int getCurrentIndex() {
      return this.currentIndex;
   }

   public final void setCurrentIndex(int index) {
      this.currentIndex = index;
   }

   public final void saveSettings() {
      Playlist playlist = (Playlist)this.screens[2];
      playlist.savePlaylist(null);
      NowPlayingScreen player = (NowPlayingScreen)this.screens[0];
      byte[] record = new byte[10];
      record[0] = player.getVolume();
      record[1] = (byte)playlist.getCurrentIndex();
      record[2] = ((Settings)this.screens[5]).getThemeIndex();
      // The position is cast to int and split into four bytes, which startApp joins again with
      // bytesToInt.
      byte[] positionBytes = ResourceStrings.intToBytes((int)player.getPositionSeconds());

      for(int i = 0; i < 4; ++i) {
         record[i + 3] = positionBytes[i];
      }

      record[7] = ((Settings)this.screens[5]).getModeIndex();
      record[8] = ((Settings)this.screens[5]).getRepeatIndex();
      // Counts this launch; startApp leaves launchCount at 10 or below.
      if (this.launchCount <= 10) {
         record[9] = (byte)(this.launchCount + 1);
      }

      RecordStore store = null;

      try {
         try {
            // Deleting the store drops older records, so the store holds just the record added
            // below and startApp finds it.
            RecordStore.deleteRecordStore("settingRecordStore");
            store = RecordStore.openRecordStore("settingRecordStore", true);
         } catch (Exception e) {
         } finally {
            if (store != null) {
               try {
                  store.closeRecordStore();
               } catch (Exception e) {
               }
            }

         }

         store = RecordStore.openRecordStore("settingRecordStore", true);
         store.addRecord(record, 0, record.length);
      } catch (Exception e) {
      } finally {
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

      }

      // Saving is the exit path: the player is released and the MIDlet asks to be destroyed.
      player.release();
      this.notifyDestroyed();
   }

   public final void showExpiredScreen(boolean expired) {
      NowPlayingScreen player;
      (player = NowPlayingScreen.getInstance()).release();
      DemoScreen demoScreen = DemoScreen.show(expired);
      this.display.setCurrent(demoScreen);
   }

   static boolean markSplashDone(LyricsReaderMIDlet midlet, boolean done) {
      // Lets StartupThread set the private flag; it calls this while holding its own monitor,
      // which startApp also locks before reading.
      midlet.splashDone = true;
      return true;
   }
}
