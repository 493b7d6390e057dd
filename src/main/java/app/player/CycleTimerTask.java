package app.player;

import java.util.TimerTask;

/**
 * Ends the multi-tap cycle of a <code>MultiTapTextInput</code> when no key followed in time.
 */
final class CycleTimerTask extends TimerTask {
	private final MultiTapTextInput input;

	CycleTimerTask(MultiTapTextInput input) {
		this.input = input;
	}

	/**
	 * Runs on the Timer's own thread, not on the display thread.
	 */
	public final void run() {
		input.resetCycle();
	}
}
