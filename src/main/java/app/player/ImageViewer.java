/*
 * Shows one image file on a canvas that can be fitted to the screen, zoomed, mirrored, rotated and
 * panned. The static open method returns a single shared viewer. It reloads the file only when the
 * path changes or mode 9 asks for it, then applies the chosen mode to the shared sizes and
 * offsets. scaleImage, paint and the key and pointer handlers all work from these sizes and
 * offsets, and panning clamps the offsets to the image bounds. Arrow keys start a PreviousTask or
 * NextTask thread, which walks the owning menu's file browser and loads the neighbouring image
 * into the same viewer.
 */
package app.player;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.filebrowser.FileBrowser;
import app.filebrowser.ItemMenu;
import app.model.LyricEntry;
import app.ui.Theme;
import app.view.BaseCanvas;

public final class ImageViewer extends BaseCanvas {
    /**
     * Only one viewer exists and open reuses it, so every field below carries over from the
     * previous image unless open replaces it.
     */
    private static ImageViewer instance;
    /**
     * Screen shown again on exit. nextItem and previousItem cast it to ItemMenu, so browsing works
     * only when the owner is one.
     */
    private BaseCanvas owner;
    /**
     * Unscaled source for every resize. Rotations replace it with a rotated copy, but a mirror
     * leaves it unchanged.
     */
    private Image originalImage;
    /**
     * What paint draws: either originalImage itself or a scaled or transformed copy of it.
     */
    private Image displayImage;
    /**
     * Target size passed to scaleImage, and the bounds the key handlers use when panning.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Top-left draw position. When the image is larger than the screen, panning keeps it between
     * width - imageWidth and 0.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Full path of the loaded file; open compares it with the requested path to skip reloading the
     * same file.
     */
    private String imagePath;

    private ImageViewer(String title) {
        super(title);
    }

    // Modes: 7-9 fit to screen (8 keeps the original size, 9 forces a reload), 10 zoom in, 11 zoom out,
    // 12 mirror, 13 and 14 rotate.
    public static synchronized ImageViewer open(BaseCanvas owner, String name, String path, int mode) {
        // The name serves both as the title and as the file name that is appended to path for
        // loading.
        if (instance == null) {
            instance = new ImageViewer(name);
        } else {
            instance.title = name;
        }
        instance.owner = owner;
        // A new path or mode 9 triggers a load. Otherwise the earlier image and its current zoom
        // are kept, and only the mode is applied.
        if (!(path + name).equals(instance.imagePath) || mode == 9) {
            instance.originalImage = loadImage(path + name);
            if (instance.originalImage != null) {
                instance.imageHeight = instance.originalImage.getHeight();
                instance.imageWidth = instance.originalImage.getWidth();
                instance.displayImage = instance.originalImage;
                instance.imagePath = path + name;
            } else {
                // With no image, paint draws only the status area.
                instance.displayImage = null;
            }
        }
        if (instance.originalImage != null) {
            if (mode != 8 && mode != 7 && mode != 9) {
                if (mode == 10) {
                    // Zoom in grows both sides by a tenth, but only while both stay below the
                    // original size. For example, 181x302 of a 480x800 source becomes 199x332.
                    // Once the next step would reach the original size, the original is shown
                    // unscaled.
                    if (instance.imageHeight + instance.imageHeight / 10 < instance.originalImage.getHeight() && instance.imageWidth + instance.imageWidth / 10 < instance.originalImage.getWidth()) {
                        instance.imageHeight += instance.imageHeight / 10;
                        instance.imageWidth += instance.imageWidth / 10;
                        instance.displayImage = instance.scaleImage(instance.originalImage);
                    } else {
                        instance.imageHeight = instance.originalImage.getHeight();
                        instance.imageWidth = instance.originalImage.getWidth();
                        instance.displayImage = instance.originalImage;
                    }
                } else if (mode == 11) {
                    // Zoom out shrinks both sides by a tenth on every call, with no lower limit;
                    // 200 wide becomes 180.
                    instance.imageHeight -= instance.imageHeight / 10;
                    instance.imageWidth -= instance.imageWidth / 10;
                    instance.displayImage = instance.scaleImage(instance.originalImage);
                    // Pulls the offsets back so the shrunken image's right and bottom edges do not
                    // end inside the screen. For example, with width 240, imageWidth 300 and
                    // offsetX -100, the limit is -60, so offsetX becomes -60.
                    if (instance.offsetX < instance.width - instance.imageWidth) {
                        instance.offsetX = instance.width - instance.imageWidth;
                    }
                    if (instance.offsetY < instance.height - instance.imageHeight) {
                        instance.offsetY = instance.height - instance.imageHeight;
                    }
                } else if (mode == 12) {
                    instance.transformImage(Sprite.TRANS_MIRROR);
                } else if (mode == 13) {
                    instance.transformImage(Sprite.TRANS_ROT90);
                } else if (mode == 14) {
                    instance.transformImage(Sprite.TRANS_ROT270);
                }
            } else {
                // The fit modes also scroll back to the top-left corner.
                instance.fitToScreen(mode);
                instance.offsetX = 0;
                instance.offsetY = 0;
            }
        }

        return instance;
    }

    private void fitToScreen(int mode) {
        // Mode 8 shows the image unscaled. So does any image that already fits above the caption
        // strip, which is one font line plus 2 pixels high.
        if (mode == 8 || originalImage.getHeight() <= height - font.getHeight() - 2 && originalImage.getWidth() <= width) {
            imageHeight = originalImage.getHeight();
            imageWidth = originalImage.getWidth();
            displayImage = originalImage;
        } else {
            // Otherwise the aspect ratio is kept and whichever side binds first is limited. With a
            // 240x320 screen and a 16-pixel font the area is 240x302, so a 480x800 image becomes
            // 181x302 and an 800x480 image becomes 240x144.
            if (originalImage.getHeight() * width / originalImage.getWidth() >= height - font.getHeight() - 2) {
                imageHeight = height - font.getHeight() - 2;
                imageWidth = originalImage.getWidth() * (height - font.getHeight() - 2) / originalImage.getHeight();
            } else {
                imageWidth = width;
                imageHeight = originalImage.getHeight() * width / originalImage.getWidth();
            }
            displayImage = scaleImage(originalImage);
        }
    }

    protected final void paint(Graphics g) {
        super.paint(g);
        g.setColor(Theme.textColor);
        if (displayImage != null) {
            // When the image is shorter than the area above the caption, it is centred vertically,
            // overwriting any pan offset; an image 144 high in 302 gets offsetY 79.
            if (displayImage.getHeight() < height - font.getHeight() - 2) {
                offsetY = (height - font.getHeight() - 2) / 2 - displayImage.getHeight() / 2;
            }

            // Likewise the image is centred horizontally when it is narrower than the screen.
            if (displayImage.getWidth() < width) {
                offsetX = width / 2 - displayImage.getWidth() / 2;
            }

            g.drawImage(displayImage, offsetX, offsetY, 0);
            g.drawString(title, (width - font.stringWidth(title)) / 2, height - font.getHeight() - 2, 0);
            g.setColor(Theme.highlightColor);
            // The two half arcs, each 20 pixels wide and one font line tall, cap the title on the
            // left and on the right.
            g.fillArc((width - font.stringWidth(title)) / 2 - 15, height - font.getHeight() - 2, 20, font.getHeight(), 90, 180);
            g.fillArc((width - font.stringWidth(title)) / 2 + font.stringWidth(title) - 5, height - font.getHeight() - 2, 20, font.getHeight(), -90, 180);
        }

        drawStatus(g);
    }

    protected final void keyPressed(int keyCode) {
        // Keys 2, 4, 6 and 8 pan by a tenth of the image size, and 1, 3, 7 and 9 pan diagonally.
        // Each step is clamped so the offset stays between screen size minus image size and 0.
        // Example: an 800-high image on a 320-high screen goes from offsetY 0 to -80 on key 8 and
        // settles at -480.
        if (keyCode == KEY_NUM8) {
            if (offsetY - imageHeight / 10 + imageHeight > height) {
                offsetY -= imageHeight / 10;
            } else {
                offsetY = height - imageHeight;
            }

            repaint();
            serviceRepaints();
        } else if (keyCode == KEY_NUM6) {
            if (offsetX - imageWidth / 10 + imageWidth > width) {
                offsetX -= imageWidth / 10;
            } else {
                offsetX = width - imageWidth;
            }

            repaint();
            serviceRepaints();
        } else if (keyCode == KEY_NUM2) {
            if (offsetY + imageHeight / 10 < 0) {
                offsetY += imageHeight / 10;
            } else {
                offsetY = 0;
            }

            repaint();
            serviceRepaints();
        } else if (keyCode == KEY_NUM4) {
            if (offsetX + imageWidth / 10 < 0) {
                offsetX += imageWidth / 10;
            } else {
                offsetX = 0;
            }

            repaint();
            serviceRepaints();
        } else if (keyCode == KEY_NUM5) {
            transformImage(Sprite.TRANS_MIRROR);
            repaint();
            serviceRepaints();
        } else if (keyCode == KEY_NUM1) {
            if (offsetX + imageWidth / 10 < 0) {
                offsetX += imageWidth / 10;
            } else {
                offsetX = 0;
            }

            if (offsetY + imageHeight / 10 < 0) {
                offsetY += imageHeight / 10;
            } else {
                offsetY = 0;
            }

            repaint();
            serviceRepaints();
        } else if (keyCode == KEY_NUM3) {
            if (offsetY + imageHeight / 10 < 0) {
                offsetY += imageHeight / 10;
            } else {
                offsetY = 0;
            }

            if (offsetX - imageWidth / 10 + imageWidth > width) {
                offsetX -= imageWidth / 10;
            } else {
                offsetX = width - imageWidth;
            }

            repaint();
            serviceRepaints();
        } else if (keyCode == KEY_NUM7) {
            if (offsetY - imageHeight / 10 + imageHeight > height) {
                offsetY -= imageHeight / 10;
            } else {
                offsetY = height - imageHeight;
            }

            if (offsetX + imageWidth / 10 < 0) {
                offsetX += imageWidth / 10;
            } else {
                offsetX = 0;
            }

            repaint();
            serviceRepaints();
        } else if (keyCode == KEY_NUM9) {
            if (offsetY - imageHeight / 10 + imageHeight > height) {
                offsetY -= imageHeight / 10;
            } else {
                offsetY = height - imageHeight;
            }

            if (offsetX - imageWidth / 10 + imageWidth > width) {
                offsetX -= imageWidth / 10;
            } else {
                offsetX = width - imageWidth;
            }

            repaint();
            serviceRepaints();
        } else if (keyCode != -5 && keyCode != -6 && keyCode != -10 && keyCode != -7 && keyCode != KEY_POUND && keyCode != -11 && keyCode != -8) {
            int gameAction;
            // Directional game actions load the neighbouring image on a new thread, so this
            // handler returns before the load finishes.
            if ((gameAction = getGameAction(keyCode)) != Canvas.RIGHT && gameAction != Canvas.DOWN) {
                if (gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
                    (new Thread(new PreviousTask(this))).start();
                } else {
                    // FIRE first re-enters with -6, which takes the return-to-owner branch, and
                    // then passes the key on to the base canvas.
                    if (gameAction == Canvas.FIRE) {
                        keyPressed(-6);
                    }

                    super.keyPressed(keyCode);
                }
            } else {
                (new Thread(new NextTask(this))).start();
            }
        } else {
            midlet.showScreen(owner);
        }
    }

    protected final void keyRepeated(int keyCode) {
        super.keyReleased(keyCode);
        // Holding a pan key repeats its step. Key 5 is left out, so a held key does not keep
        // mirroring the image. The range check relies on KEY_NUM1 to KEY_NUM9 being consecutive
        // codes.
        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9 && keyCode != KEY_NUM5) {
            keyPressed(keyCode);
        }
    }

    /**
     * Unlike the static open, this always reloads the browser's selected file, resets the offsets
     * and fits the image with mode 7. The caller must set title to the new file name first.
     */
    private void open(FileBrowser browser) {
        originalImage = loadImage(browser.getPath().toString() + title);
        if (originalImage != null) {
            imageHeight = originalImage.getHeight();
            imageWidth = originalImage.getWidth();
            displayImage = originalImage;
            imagePath = browser.getPath().toString() + title;
            offsetX = 0;
            offsetY = 0;
            fitToScreen(7);
        } else {
            displayImage = null;
        }

        repaint();
        serviceRepaints();
    }

    protected final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        // Taps in the top band, one font line plus 5 pixels high, are ignored while the image
        // covers that band; they act only when the image sits below it.
        if (y > font.getHeight() + 5 || offsetY >= font.getHeight() + 5) {
            // A tap on the caption strip sends -6 and a tap in the top band sends KEY_POUND; both
            // reach the branch that returns to the owner.
            if (pointInRect(x, y, 0, height - font.getHeight() - 2, width, font.getHeight() + 2)) {
                keyPressed(-6);
            } else if (y <= font.getHeight() + 5) {
                keyPressed(KEY_POUND);
            } else {
                super.pointerPressed(x, y);
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
        // While the pointer is over the image, each font height of movement pans one step and then
        // moves the reference point, so a long drag makes several steps. Dragging down sends key
        // 2, which moves the image down with the finger.
        if (pointInRect(x, y, offsetX, offsetY, imageWidth, imageHeight)) {
            if (y - pointerY > font.getHeight()) {
                keyPressed(KEY_NUM2);
                pointerY = y;
            }

            if (pointerY - y > font.getHeight()) {
                keyPressed(KEY_NUM8);
                pointerY = y;
            }

            if (x - pointerX > font.getHeight()) {
                keyPressed(KEY_NUM4);
                pointerX = x;
            }

            if (pointerX - x > font.getHeight()) {
                keyPressed(KEY_NUM6);
                pointerX = x;
            }
        } else {
            super.pointerDragged(x, y);
        }
    }

    /**
     * Reads the whole stream into memory before decoding. An empty stream leaves data null, so
     * data.length throws and the catch reports it like any other read or decode error.
     */
    private static Image loadImage(String path) {
        InputStream is = null;
        try {
            is = Connector.openInputStream(path);
            byte[] data = null;
            int read;
            byte[] buffer = new byte[1000];
            // Each chunk reallocates data to its new length and copies the old bytes across.
            while ((read = is.read(buffer)) != -1) {
                if (data == null) {
                    data = new byte[read];
                    System.arraycopy(buffer, 0, data, 0, read);
                } else {
                    byte[] resized = new byte[data.length + read];
                    System.arraycopy(data, 0, resized, 0, data.length);
                    System.arraycopy(buffer, 0, resized, data.length, read);
                    data = resized;
                }
            }
            Image image = Image.createImage(data, 0, data.length);
            // Both outcomes write to the shared overlay, so each load replaces its text.
            lyricsOverlay.setMessage("Use keys 1-9 to position image.");
            return image;
        } catch ( Exception ex) {
            lyricsOverlay.setMessage("Unable to load image.");
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch ( IOException ex) {
                }
            }

        }
    }

    // Nearest-neighbour resize of the source to imageWidth x imageHeight.
    private Image scaleImage(Image source) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Image scaled;
        Graphics g = (scaled = Image.createImage(imageWidth, imageHeight)).getGraphics();
        int[] srcRow = new int[sourceWidth];
        int[] xValues = new int[imageWidth];
        int index = 0;
        // xValues maps each target column to a source column using an error accumulator, as in
        // line drawing; xValues[0] stays 0. For a 6-pixel source and a 3-pixel target it yields
        // {0, 1, 3}.
        int acc = -(sourceWidth >> 1);
        for (int x = 0; x < sourceWidth; ++x) {
            if ((acc += imageWidth) << 1 >= sourceWidth) {
                ++index;
                if (index == imageWidth) {
                    break;
                }

                xValues[index] = x;
                acc -= sourceWidth;
            }
        }

        // Each target row reads one whole source row chosen proportionally: with a 600-high source
        // scaled to 300, row 10 reads source row 20.
        for (int y = 0; y < imageHeight; ++y) {
            source.getRGB(srcRow, 0, sourceWidth, 0, y * sourceHeight / imageHeight, sourceWidth, 1);
            // The columns are compacted in place into the front of srcRow, which holds one source
            // row, so the target width must not exceed the source width. The callers pass sizes no
            // larger than originalImage.
            for (int x = 1; x < imageWidth; ++x) {
                srcRow[x] = srcRow[xValues[x]];
            }

            // Passing false ignores alpha, so scaled copies are drawn opaque.
            g.drawRGB(srcRow, 0, imageWidth, 0, y, imageWidth, 1, false);
        }

        return scaled;
    }

    private void transformImage(int transform) {
        // A mirror changes the display copy only. Rotations also rotate the original and swap
        // the stored size, so later scaling uses the new orientation.
        displayImage = Image.createImage(displayImage, 0, 0, displayImage.getWidth(), displayImage.getHeight(), transform);
        if (transform != Sprite.TRANS_MIRROR) {
            originalImage = Image.createImage(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), transform);
            imageHeight = displayImage.getHeight();
            imageWidth = displayImage.getWidth();
            // Rotations reset the pan offsets, since the image now has a new width and height.
            offsetX = 0;
            offsetY = 0;
        }
    }

    static void nextItem(ImageViewer viewer) {
        FileBrowser browser;
        // Walks forward through the browser entries with wrap-around and opens the first entry
        // whose type is 3, an image. It stops when it returns to the current entry. The owner must be an
        // ItemMenu.
        for (int index = (browser = ((ItemMenu) viewer.owner).getBrowser()).getSelectedIndex() + 1; index != browser.getSelectedIndex(); ++index) {
            // At the end the index becomes -1, so the loop's increment wraps it to 0.
            if (index == browser.size()) {
                index = -1;
            } else if (((LyricEntry) browser.items().elementAt(index)).getType() == 3) {
                if (browser.getSelectedIndex() != index) {
                    browser.setSelectedIndex(index);
                    viewer.title = browser.selectedName();
                    viewer.open(browser);
                }
                break;
            }
        }

    }

    /**
     * Mirror of nextItem, walking backwards. At index -1 it jumps to size(), and the decrement
     * turns that into the last entry. PreviousTask runs it on the thread that keyPressed starts.
     */
    static void previousItem(ImageViewer viewer) {
        FileBrowser browser;
        for (int index = (browser = ((ItemMenu) viewer.owner).getBrowser()).getSelectedIndex() - 1; index != browser.getSelectedIndex(); --index) {
            if (index == -1) {
                index = browser.size();
            } else if (((LyricEntry) browser.items().elementAt(index)).getType() == 3) {
                if (browser.getSelectedIndex() != index) {
                    browser.setSelectedIndex(index);
                    viewer.title = browser.selectedName();
                    viewer.open(browser);
                }
                break;
            }
        }

    }
}
