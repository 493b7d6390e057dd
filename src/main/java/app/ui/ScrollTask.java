package app.ui;

import java.util.TimerTask;

/**
 * Timer task responsible for running the activity scroller.
 */
public final class ScrollTask extends TimerTask {
	private LyricScroller scroller;
	
	public ScrollTask(LyricScroller targetScroller) {
		super();
		scroller = targetScroller;
	}
	
	public final void run() {
		// Runs the full animation on the timer thread, which blocks that timer until the message
		// finishes.
		scroller.scroll();		
	}
}
