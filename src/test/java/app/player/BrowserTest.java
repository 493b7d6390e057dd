/*
 * Drives the file browser in the emulator over fixture files on the memory card. The tests cover
 * navigation up to the roots, adding media to the playlist, paged text reading, image preview and
 * the actions the demo blocks. One emulator is started for the whole class and the tests share it.
 * So each test must end back in the browse/ listing, which the next test opens from with open and
 * pick.
 */
package app.player;

import static app.Emulator.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Emulator;
import app.filebrowser.FileBrowser;
import app.filebrowser.ItemMenu;
import app.filebrowser.Playlist;
import app.model.LyricEntry;
import app.screens.FileReadScreen;
import app.ui.LyricScroller;
import app.view.BaseCanvas;

public class BrowserTest {
	/**
	 * Thirteen copies of a 38-character line, 494 characters in all, which the reader splits into
	 * three pages of at most 201.
	 */
	private static final String TEXT = new String(new char[13]).replace("\0", "0123456789 abcdefghijklmnopqrstuvwxyz\n");
	/**
	 * The order expected from the browser: parent row, folder, audio, video, images, text, lyric
	 * and subtitle files, then the Options row.
	 */
	private static final String[] LISTING = { "..", "sub/", "a.wav", "b.wav", "clip.3gp", "pic1.png", "pic2.png", "zz.png",
			"notes.txt", "a.lrc", "clip.srt", "Options" };
	private static FileBrowser browser;

	@BeforeClass
	public static void startInTheBrowser() throws Exception {
		// Files are written out of name order (b before a, pic2 before pic1), so the order LISTING
		// checks has to come from the browser.
		card("browse/b.wav", wav(1));
		card("browse/a.wav", wav(1));
		card("browse/a.lrc", "[00:01.00]la".getBytes());
		card("browse/clip.3gp", "video".getBytes());
		card("browse/clip.srt", "".getBytes());
		card("browse/notes.txt", TEXT.getBytes());
		card("browse/pic2.png", png());
		card("browse/pic1.png", png());
		// Gives the preview a file that fails to load.
		card("browse/zz.png", "not an image".getBytes());
		card("browse/sub/inner.txt", "inner".getBytes());
		// An empty e/ folder makes a second root, so the roots list c/ and e/.
		new File(System.getProperty("user.home"), ".microemulator/filesystem/e").mkdirs();
		Emulator.start();
		browser = FileBrowser.getInstance();
		key(FIRE);
		assertSame(browser, current());
		assertEquals(4, BaseCanvas.getMidlet().getCurrentIndex());
		awaitListing("c/", "e/");
		enterTheTestFolder();
	}

	/** From the roots, enters c/ and opens its folder browse/. */
	private static void enterTheTestFolder() throws Exception {
		select("c/");
		key(FIRE);
		// Waits for rows beyond one as well as for the path.
		await("c/ listed", 3000, () -> "file:///c/".equals(browser.getPath().toString()) && browser.size() > 1);
		open("browse/");
		pick("Open");
		awaitListing(LISTING);
	}

	/** A PNG whose halves and rows differ, so moving or mirroring it changes the screen. */
	private static byte[] png() throws Exception {
		// The left half changes colour on every row (row 1 is 0x010203) and the right half is
		// plain blue, so a vertical pan or a horizontal mirror changes the pixels.
		BufferedImage image = new BufferedImage(60, 400, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 60; x++) {
				image.setRGB(x, y, x < 30 ? y * 0x10203 : 0xff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void awaitListing(final String... names) throws Exception {
		// Polls until the row names equal the expected names exactly, order included.
		await(Arrays.toString(names), 3000, () -> Arrays.equals(names, rows(browser)));
	}

	/** Opens the item menu of a browser entry. */
	private static void open(String name) throws Exception {
		select(name);
		key(FIRE);
		await("the item menu", 3000, () -> current() instanceof ItemMenu);
	}

	@Test
	public void parentRowsAndTheUpKeyGoBackToTheRoots() throws Exception {
		open("sub/");
		pick("Open");
		awaitListing("..", "inner.txt", "Options");
		// A quick double press may go up one level or two. Either is accepted, provided the path
		// matches the rows shown.
		doubleKey(SOFT_RIGHT);
		pause(300);
		boolean oneUp = Arrays.equals(LISTING, rows(browser));
		assertEquals("the path is the folder listed", oneUp ? "file:///c/browse/" : "file:///c/", browser.getPath().toString());
		// After two levels, browse/ is reopened so the rest starts from the same folder.
		if (!oneUp) {
			open("browse/");
			pick("Open");
			awaitListing(LISTING);
		}
		open("sub/");
		pick("Open");
		awaitListing("..", "inner.txt", "Options");
		// The '..' row goes up one folder.
		select("..");
		key(FIRE);
		awaitListing(LISTING);
		key(SOFT_RIGHT);
		await("c/ listed", 3000, () -> "file:///c/".equals(browser.getPath().toString()));
		key(SOFT_RIGHT);
		awaitListing("c/", "e/");
		assertEquals("file:///", browser.getPath().toString());
		// At the roots the key changes nothing.
		key(SOFT_RIGHT);
		pause(300);
		assertEquals("no Up at the roots", "file:///", browser.getPath().toString());
		// Leaves the browser in browse/ for the tests that follow.
		enterTheTestFolder();
	}

	@Test
	public void mediaIsAddedToThePlaylistOnceWithItsLyricsFlag() throws Exception {
		Playlist playlist = Playlist.getInstance();
		// a.wav comes twice so that a duplicate is tried. Three distinct files plus the add row
		// make 4 rows.
		for (String name : new String[] { "a.wav", "b.wav", "clip.3gp", "a.wav" }) {
			open(name);
			pick("Add to playlist");
			assertSame(browser, current());
			awaitMessage("Playlist updated");
		}
		assertEquals(4, playlist.size());
		String[] kinds = new String[3];
		// Rows 1 to 3 are the added entries, formatted as name, URL, type and active flag.
		for (int i = 1; i < 4; i++) {
			LyricEntry entry = (LyricEntry) playlist.items().elementAt(i);
			kinds[i - 1] = entry.getKey() + " " + entry.getValue() + " " + entry.getType() + " " + entry.isActive();
		}
		// Type 0 is audio and 1 the .3gp clip. The flag is true for a.wav, which has a.lrc beside
		// it, and for clip.3gp, which has clip.srt, but false for b.wav.
		assertArrayEquals(new String[] { "a.wav file:///c/browse/a.wav 0 true", "b.wav file:///c/browse/b.wav 0 false",
				"clip.3gp file:///c/browse/clip.3gp 1 true" }, kinds);
	}

	@Test
	public void aTextFileIsReadInPagesAndStartsAgainAfterItsEnd() throws Exception {
		// Fetches the reader screen the file menu shows, for comparing with current(); text is
		// read directly from the same package.
		final TextScreen reader = FileReadScreen.open(null, null);
		open("notes.txt");
		pick("Show text from start");
		await("page 1", 3000, () -> "notes.txt(1)".equals(reader.getTitle()) && current() == reader);
		// A page ends with "..." when more follows and begins with it after the first. So page 2
		// is "..." + characters 201 to 401 + "...", and page 3 is characters 402 to 493.
		assertEquals(TEXT.substring(0, 201) + "...", reader.text);
		// FIRE, RIGHT, '#' and LEFT are each checked to open the page menu from the reader.
		key(FIRE);
		pick("Next Page");
		await("page 2", 3000, () -> "notes.txt(2)".equals(reader.getTitle()));
		assertEquals("..." + TEXT.substring(201, 402) + "...", reader.text);
		key(RIGHT);
		pick("Current Page");
		assertEquals("notes.txt(2)", reader.getTitle());
		key('#');
		pick("Next Page");
		await("page 3", 3000, () -> "notes.txt(3)".equals(reader.getTitle()));
		assertEquals("..." + TEXT.substring(402), reader.text);
		key(LEFT);
		pick("Next Page");
		// Next Page after the last page wraps to page 1.
		await("page 1 again", 3000, () -> "notes.txt(1)".equals(reader.getTitle()));
		assertEquals(TEXT.substring(0, 201) + "...", reader.text);
		key(FIRE);
		pick("Cancel");

		// Deleting a.lrc after it was listed makes the read fail. The file is written again
		// afterwards so later listings and the lyrics flag stay as expected.
		new File(System.getProperty("user.home"), ".microemulator/filesystem/c/browse/a.lrc").delete();
		open("a.lrc");
		pick("Show text from start");
		await("the error", 3000, () -> "Unable to read file!".equals(reader.text));
		card("browse/a.lrc", "[00:01.00]la".getBytes());
		key(FIRE);
		pick("Cancel");
	}

	@Test
	public void anImageIsPreviewedPannedMirroredAndItsNeighboursOpened() throws Exception {
		open("pic1.png");
		pick("Preview");
		await("the viewer", 3000, () -> current() instanceof ImageViewer);
		awaitMessage("Use keys 1-9 to position image.");
		ImageViewer viewer = (ImageViewer) current();
		assertEquals("pic1.png", viewer.getTitle());
		int[] fitted = screen();
		// '2' must restore the fitted view exactly after '8'; '5' must change it again.
		key('8');
		int[] panned = screen();
		assertFalse(Arrays.equals(fitted, panned));
		key('2');
		assertArrayEquals(fitted, screen());
		key('5');
		assertFalse(Arrays.equals(fitted, screen()));
		// RIGHT and DOWN step to the next image, LEFT and UP to the previous, in the order pic1,
		// pic2, zz, wrapping at both ends. zz.png fails to load but still counts as a neighbour.
		key(RIGHT);
		await("pic2.png", 3000, () -> "pic2.png".equals(viewer.getTitle()));
		key(DOWN);
		await("zz.png", 3000, () -> "zz.png".equals(viewer.getTitle()));
		awaitMessage("Unable to load image.");
		key(RIGHT);
		await("wrapped to pic1.png", 3000, () -> "pic1.png".equals(viewer.getTitle()));
		key(LEFT);
		await("wrapped back to zz.png", 3000, () -> "zz.png".equals(viewer.getTitle()));
		key(UP);
		await("pic2.png", 3000, () -> "pic2.png".equals(viewer.getTitle()));
		key(FIRE);
		assertTrue(current() instanceof ItemMenu);
		pick("Cancel");
		assertSame(browser, current());
	}

	@Test
	public void theActionsTheDemoBlocksChangeNothing() throws Exception {
		File wav = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/browse/b.wav");
		for (String action : new String[] { "Copy", "Rename", "Delete", "Properties" }) {
			open("b.wav");
			pick(action);
			awaitMessage("Blocked in Demo version...");
			// awaitMessage compares for equality, so the old message is reset first; otherwise the
			// next wait would pass at once.
			LyricScroller.getInstance().setMessage("-");
			// Backs out of the item menu before the next open.
			key(SOFT_RIGHT);
		}
		open("pic1.png");
		pick("Zoom in");
		awaitMessage("Blocked in Demo version...");
		LyricScroller.getInstance().setMessage("-");
		key(SOFT_RIGHT);
		open("Options");
		pick("Create Folder");
		awaitMessage("Blocked in Demo version...");
		key(SOFT_RIGHT);
		assertTrue(wav.exists());
		// Twelve rows means nothing was removed or created.
		assertEquals(12, browser.size());
	}
}
