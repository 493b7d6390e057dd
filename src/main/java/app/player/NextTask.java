package app.player;

/**
 * Moves the <code>ImageViewer</code> form on to its next item when run.
 */
final class NextTask implements Runnable {
	
	// <code>ImageViewer</code> form this object belongs to.
	private final ImageViewer target;

	NextTask(ImageViewer target) {
		this.target = target;
	}

	/**
	 * Executes the run method of this class.
	 */
	public final void run() {
		// Advances the viewer by one item on each run.
		ImageViewer.nextItem(target);
	}
	
}
