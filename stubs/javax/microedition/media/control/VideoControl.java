/*
 * Stand-in for the Mobile Media API's VideoControl (JSR 135), which MicroEmulator's served jars
 * lack. Only the members this project calls. The stand-in players of Manager return no
 * VideoControl, as a phone without a video decoder would.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	/** Video drawn straight onto the Canvas handed to initDisplayMode. */
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object container);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	void setVisible(boolean visible);
}
