/*
 * Timer task that, when its timer fires, calls showExpiredScreen(false) on the midlet given to its
 * constructor.
 */
package app.ui;

import java.util.TimerTask;

import midlet.LyricsReaderMIDlet;

public final class MidletHideTask extends TimerTask {
	private LyricsReaderMIDlet midlet;
	
	public MidletHideTask(LyricsReaderMIDlet midletObj) {
		super();
		this.midlet = midletObj;
	} 
	
	public final void run() {
		midlet.showExpiredScreen(false);
	}
}
