/*
 * Abstract text-entry canvas that builds a string from phone-keypad multi-tap, full-keyboard
 * letter codes and a touch keyboard image drawn over the screen. Digits 2 to 9 cycle through the
 * letters in KeyLayout.cycles, and each repeat of the same digit replaces the last character. Each
 * such press schedules a CycleTimerTask one second later, and the next key press cancels any
 * earlier task. The text lives in a static buffer that every constructor replaces, so all
 * instances share the newest one.
 */
package app.player;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.KeyLayout;
import app.ui.Theme;
import app.view.BaseCanvas;

public abstract class MultiTapTextInput extends BaseCanvas {
    /**
     * Position in the current key's letter cycle; it only means something while lastKey is that
     * key.
     */
    private int cycleIndex;
    /**
     * Previous key code, or 0 after resetCycle or a deletion, so that the next digit starts a new
     * letter.
     */
    private int lastKey;
    protected static StringBuffer inputBuffer;
    private String prompt = "Input text: ";
    private boolean keyboardVisible;
    /**
     * Shared by all instances and built only once unless a rebuild is requested.
     */
    private static Image keyboardImage;
    /**
     * Latest scheduled cycle timeout; every key press cancels it first.
     */
    private TimerTask pendingTask;
    private Timer timer;

    protected MultiTapTextInput(String title) {
        super(title);
        inputBuffer = new StringBuffer();
        timer = new Timer();
        buildKeyboardImage(false);
        softKeysMode = true;
        leftLabel = "Done";
        rightLabel = "Backspace";
    }

    protected void paint(Graphics g) {
        // While the text is empty, the left soft key offers Cancel instead of Done.
        if (inputBuffer.length() == 0) {
            leftLabel = "Cancel";
        } else {
            leftLabel = "Done";
        }

        super.paint(g);
        g.setColor(Theme.borderColor);
        g.fillRect(0, font.getHeight() + 5, width, height - (font.getHeight() << 1) - 10);
        // When the text plus the cursor would overflow the box, one character is dropped on each
        // paint.
        if (font.stringWidth(inputBuffer.toString() + '_') > width - 14) {
            deleteLast();
        }

        g.setColor(Theme.textColor);
        g.drawString(prompt, 7, (font.getHeight() << 1) + 15, 0);
        g.setColor(Theme.borderColor);
        g.fillRect(6, font.getHeight() + 8, width - 9, font.getHeight() + 5);
        g.setColor(Theme.shadowColor);
        g.fillRect(6, font.getHeight() + 8, width - 9, font.getHeight() + 5);
        g.setColor(Theme.textColor);
        g.fillRect(5, font.getHeight() + 7, width - 10, font.getHeight() + 4);
        g.setColor(Theme.cursorColor);
        g.drawString(inputBuffer.toString() + '_', 8, font.getHeight() + 9, 0);
        if (keyboardVisible) {
            g.drawImage(keyboardImage, 0, height - keyboardImage.getHeight() - (font.getHeight() << 1) - 6, 0);
        }

    }

    protected void keyPressed(int key) {
        if (pendingTask != null) {
            pendingTask.cancel();
        }

        // Key codes in the ASCII letter ranges append the lower-case letter and end any cycle.
        if ((key >= 65 && key <= 90) || (key >= 97 && key <= 122)) {
            inputBuffer.insert(inputBuffer.length(), Character.toLowerCase((char) key));
            resetCycle();
        } else {
            // These keys switch to the now-playing screen but still fall through to the code
            // below, which records them as lastKey.
            if (key == KEY_POUND || key == -11) {
                midlet.setCurrentIndex(0);
                midlet.showScreen(NowPlayingScreen.getInstance());
            }

            if (key != KEY_NUM1 && key != KEY_NUM0) {
                if (key > KEY_NUM1 && key <= KEY_NUM9) {
                    // Repeated presses of the same digit cycle through its letters.
                    if (lastKey != key) {
                        cycleIndex = 0;
                    } else {
                        ++cycleIndex;
                        // Example: with three letters on a key, the fourth press wraps cycleIndex
                        // back to 0 and replaces the third letter with the first.
                        cycleIndex %= KeyLayout.cycles[key - KEY_NUM2].length;
                        inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                    }

                    inputBuffer.insert(inputBuffer.length(), KeyLayout.cycles[key - KEY_NUM2][cycleIndex]);
                    refresh();
                    pendingTask = new CycleTimerTask(this);
                    timer.schedule(pendingTask, 1000L);
                    lastKey = key;
                } else if (key == -7 || key == -8) {
                    if (inputBuffer.length() > 0) {
                        deleteLast();
                    }

                    lastKey = key;
                } else {
                    lastKey = key;
                }
            } else {
                // Keys 0 and 1 append their digit; insert with an int writes key - KEY_NUM0 in
                // decimal.
                inputBuffer.insert(inputBuffer.length(), key - KEY_NUM0);
                cycleIndex = 0;
                lastKey = key;
                refresh();
            }
        }

    }

    protected void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
    }

    private void deleteLast() {
        inputBuffer.deleteCharAt(inputBuffer.length() - 1);
        cycleIndex = 0;
        lastKey = 0;
        refresh();
    }

    public static synchronized void buildKeyboardImage(boolean rebuild) {
        if (keyboardImage == null || rebuild) {
            keyboardImage = Image.createImage(width, font.getHeight() * 3 + 18);
            // Ten keys per row with 3-pixel gaps: at width 240 each key is 21 pixels wide on a
            // 24-pixel pitch.
            int keyWidth = (width + 3) / 10 - 3;
            Graphics g = keyboardImage.getGraphics();
            g.setColor(Theme.accentColor);
            g.fillRect(0, 0, width, font.getHeight() * 3 + 18);

            for (int row = 0; row < 3; ++row) {
                for (int col = 0; col < 10; ++col) {
                    g.setColor(Theme.highlightColor);
                    g.fillRoundRect(col * (keyWidth + 3), 3 + row * (font.getHeight() + 5), keyWidth, font.getHeight() + 2, 3, 3);
                    g.setColor(Theme.cursorColor);
                    // The last key of the third row draws an X instead of a grid character;
                    // pointerPressed treats it as the key that hides the keyboard.
                    if (row == 2 && col >= 9) {
                        g.drawLine(col * (keyWidth + 3) + 2, row * (font.getHeight() + 5) + 4, col * (keyWidth + 3) + keyWidth - 2, 3 + row * (font.getHeight() + 5) + font.getHeight());
                        g.drawLine(col * (keyWidth + 3) + 2, 3 + row * (font.getHeight() + 5) + font.getHeight(), col * (keyWidth + 3) + keyWidth - 2, row * (font.getHeight() + 5) + 4);
                    } else {
                        g.drawChar(KeyLayout.grid[row][col], col * (keyWidth + 3) + 2, row * (font.getHeight() + 5) + 2, 0);
                    }
                }
            }

            int[] keys = new int[width * (font.getHeight() * 3 + 18)];
            keyboardImage.getRGB(keys, 0, keyboardImage.getWidth(), 0, 0, keyboardImage.getWidth(), keyboardImage.getHeight());

            // White pixels become semi-transparent.
            for (int i = 0; i < keys.length; ++i) {
                if ((keys[i] & 16777215) == 16777215) {
                    keys[i] = -860564737;
                }
            }

            // Rebuilt from the pixel array with alpha, so the marked pixels blend over the screen.
            keyboardImage = Image.createRGBImage(keys, keyboardImage.getWidth(), keyboardImage.getHeight(), true);
        }

    }

    protected void keyRepeated(int key) {
        // Holding a delete key removes one character per repeat.
        if (key == -7 || key == -8) {
            if (inputBuffer.length() > 0) {
                deleteLast();
            }

            lastKey = key;
        }

    }

    protected void pointerPressed(int x, int y) {
        if (y <= font.getHeight() + 5) {
            keyPressed(KEY_POUND);
        } else if (x > 6 && x < width - 3 && y > font.getHeight() + 8 && y < (font.getHeight() << 1) + 13) {
            // A tap inside the text box shows the keyboard.
            keyboardVisible = true;
            refresh();
        } else if (y > height - font.getHeight() - 4 && y < height) {
            if (x > width / 2) {
                if (inputBuffer.length() > 0) {
                    deleteLast();
                }
            } else {
                keyPressed(-6);
                repaint();
                serviceRepaints();
            }
        } else if (keyboardVisible) {
            if (y < height - (font.getHeight() << 1) - 9 && y > height - keyboardImage.getHeight() - (font.getHeight() << 1) - 3) {
                int offset;
                // The hit test rejects taps in the gaps between rows and keys and beyond the tenth
                // column. With a 24-pixel pitch, x = 50 is column 2, while x = 70 falls in the gap
                // after it.
                if ((offset = y - (height - keyboardImage.getHeight() - (font.getHeight() << 1) - 3)) % (font.getHeight() + 5) < font.getHeight() + 2 && x % ((width + 3) / 10) < (width + 3) / 10 - 3 && x / ((width + 3) / 10) < 10) {
                    int row = offset / (font.getHeight() + 5);
                    int col;
                    // Special keys: row 2 col 9 sends '#', row 3 cols 7-9 send LEFT and RIGHT or
                    // hide the keyboard. Every other cell types its grid letter in lower case.
                    if ((col = x / ((width + 3) / 10)) == 9 && row == 1 || col >= 7 && row == 2) {
                        if (row == 1 && col == 9) {
                            keyPressed(KEY_POUND);
                        } else if (row == 2 && col == 7) {
                            keyPressed(LEFT);
                        } else if (row == 2 && col == 8) {
                            keyPressed(RIGHT);
                        } else if (row == 2 && col == 9) {
                            keyboardVisible = false;
                            refresh();
                        }
                    } else {
                        inputBuffer.insert(inputBuffer.length(), Character.toLowerCase(KeyLayout.grid[row][col]));
                        refresh();
                        resetCycle();
                    }
                }
            }
        } else {
            super.pointerPressed(x, y);
        }

    }

    /**
     * Ends the current cycle, so the next digit press appends a new letter instead of replacing
     * the last one.
     */
    public final void resetCycle() {
        cycleIndex = 0;
        lastKey = 0;
        refresh();
    }
}
