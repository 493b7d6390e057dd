package app.ui;

import java.util.Timer;

import javax.microedition.lcdui.Image;

import app.view.BaseCanvas;

/**
 * A class that implements the scrolling of the one-line message.
 * 
 * <p>
 * The message first grows in vertically, then scrolls horizontally across the
 * screen, then shrinks back; afterwards the next message is scheduled.
 */
public final class LyricScroller extends Thread {
 
	private static LyricScroller instance;
	private BaseCanvas screen;
	/**
	 * The current messages index.
	 */
	private byte messageIndex = 0;
	private Timer timer;
	private ScrollTask task;
	/**
	 * Current display value.
	 */
	private short scrollOffset;
	/**
	 * Image used as backdrop.
	 */
	private Image backdrop;
	/**
	 * The message currently shown.
	 */
	private String message;
	/**
	 * Current scrolling state.
	 * INITIALIZING: Waiting for the next message
	 * ANIMATING: Vertical Zoom
	 * RUNNING: Horizontal Scroll
	 */
	private byte state;
	 /**
	  * Current scrolling state constants.  
	  */
	public static final byte INITIALIZING = 0, ANIMATING = 1, RUNNING = 2;
 
	/**
	 * The first message is read here, so the "message" string array must already be loaded.
	 */
	private LyricScroller() {
		if (timer == null) {
			timer = new Timer();
		}
		
		message = ResourceStrings.getStringAt("message", messageIndex);
		// Moves on past the line just read, as scroll does, so it is not shown twice.
		messageIndex = (byte) (1 % ResourceStrings.getStringCount("message"));
		
		// The backdrop size comes from the screen width and font height at this moment.
		createBackdrop();
	}
	
	public static synchronized LyricScroller getInstance() {
		if (instance == null) {
			instance = new LyricScroller();
		}
		
		return instance;
	}

	/**
	 * Starts the scrolling of a new message.
	 */
	public final void startScrolling() {
		(new Thread(this)).start();
	}
	
	/**
	 * Method inherited from Thread.
	 */
	public final void run() {
		if (state == INITIALIZING) {			
			task = new ScrollTask(this);
			// Start the display loop
			scroll();
		}
	}
	
	public final void scroll() {
	 	try {
	 		// Vertical Zoom
			state = ANIMATING;
			// Cancelling the pending task keeps a scheduled run from starting a second animation
			// over this one.
			task.cancel();
			
			// Grows the line one pixel at a time up to the font height, about 10 ms per step.
			for (scrollOffset = 1; scrollOffset < BaseCanvas.getFont().getHeight(); ++scrollOffset) {
				screen.refresh();
				Thread.sleep(10); 
			}
			// Marquee Scroll
			state = RUNNING;
			// Moves 5 pixels every 100 ms until the text has crossed the whole screen, e.g. 120 +
			// 240 wide takes 72 steps.
			for (scrollOffset = 1; scrollOffset < BaseCanvas.getFont().stringWidth(message) + BaseCanvas.screenWidth(); scrollOffset += 5) {
				screen.refresh();
				Thread.sleep(100);  
			}
			// Vertical Zoom
			state = ANIMATING;
			for (scrollOffset = (short)BaseCanvas.getFont().getHeight(); scrollOffset > 0; --scrollOffset) {
				screen.refresh();
				Thread.sleep(10); 
			}			
			
			// Reset scrolling state
			task = new ScrollTask(this);
			// The next message starts 12 seconds after this one ends.
			timer.schedule(task, 12000);
			state = INITIALIZING;
			message = ResourceStrings.getStringAt("message", messageIndex);
			++ messageIndex;
			// Wraps the index, so the messages cycle; with 3 messages the index goes 0, 1, 2, 0.
			messageIndex %= ResourceStrings.getStringCount("message");
			screen.refresh();
			
		} catch (InterruptedException e) { 
		}
	}

	/**
	 * Sets the new message to be shown by the scroller. 
	 * 
	 * @param newMessage The new message to be shown by the scroller.
	 */
	public final synchronized void setMessage(String newMessage) {
		if (newMessage == null) {
	   		if (state == RUNNING) {
	   			// Jumping the offset to the loop limit ends the horizontal scroll at its next
	   			// check.
	   			scrollOffset = (short)(BaseCanvas.screenWidth() + BaseCanvas.getFont().stringWidth(message));
	   			
	   		} else if (state == ANIMATING) {
	   			message = ResourceStrings.getStringAt("message", messageIndex);
	   			++ messageIndex;
				messageIndex %= ResourceStrings.getStringCount("message");
			}
				
	   		return;
		}
		
		//If not initialized, stop processing
	   	if (task == null) {
	   		// Before the first run there is no task to cancel, so the message is not replaced.
	   		return;
	   	}
	   	
	   	this.message = newMessage;

		if (state == RUNNING) {
			// Restarts the horizontal pass with the new text.
			scrollOffset = 1;
		} else if (state == INITIALIZING) {
	   		task.cancel();
	   		// When idle, the pending timer run is dropped and the new message starts at once on a
	   		// fresh thread.
	   		startScrolling();
	   	}
	}
	 
	public final void createBackdrop() {
		// One pixel per cell across a screen-wide strip one font-line high, e.g. 240 x 16 gives
		// 3840 entries.
		int[] trackData = new int[BaseCanvas.screenWidth() * BaseCanvas.getFont().getHeight()];
		
		for (int i = 0; i < trackData.length; ++i) {			
			trackData[i] = Theme.progressTrackColor;
		}
		
		// Alpha is processed, so the high byte of the track color sets its transparency.
		backdrop = Image.createRGBImage(trackData, BaseCanvas.screenWidth(), BaseCanvas.getFont().getHeight(), true);
	}
	
	/**
	 * Gets the current scroll offset.
	 * 
	 * @return The current scroll offset.
	 */
	public final short getScrollOffset() {
		return scrollOffset;
	}
		 
	/**
	 * Sets the screen that the scroller repaints.
	 * This precedes scroller start. 
	 * 
	 * @param newScreen The screen shown.
	 */
	public final void setScreen(BaseCanvas newScreen) {
		this.screen = newScreen;
	}
		 	
	/**
	 * Gets the current state of the scroller.
	 * 
	 * @return The current state of the scroller.
	 */
	public final byte getScrollState() {
		return state;
	}
	
	/**
	 * Gets the current message to be shown by the scroller.
	 * 
	 * @return The current message.
	 */
	public final String getMessage() {
		return message;
	}
	
	/**
	 * Gets the image used as backdrop of the scroller.
	 * 
	 * @return The image used as backdrop.
	 */
	public final Image getBackdrop() {
		return backdrop;
	}
}
