/*
 * Runnable that makes the given image viewer open the previous image entry.
 */
package app.player;

final class PreviousTask implements Runnable {
    private final ImageViewer viewer;

    PreviousTask(ImageViewer viewer) {
        this.viewer = viewer;
    }

    public final void run() {
        ImageViewer.previousItem(viewer);
    }
}
