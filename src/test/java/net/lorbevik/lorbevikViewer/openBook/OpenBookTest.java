/*
 * Opens books through the shared Reader and checks what the viewer shows. It checks where a saved
 * position lands, and how taps, swipes and volume keys move pages and cross chapters in each page
 * effect. It also checks that a DRM book's chapter and images are decrypted into the cache, and
 * that those files are gone once back is pressed twice. settle lets the JavaScript page
 * positioning finish before the page index, scroll offset and the book's stored position are read.
 * tap and swipe feed raw touch events straight into the view.
 */
package net.lorbevik.lorbevikViewer.openBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;


import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;

/** Open a book where it was left, turn its pages, close it; and a DRM book's content key. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookTest {
	final Reader r = new Reader();

	@Test
	public void opensAtTheSavedPositionAndLiftsTheOverlayWhenPaged() throws Exception {
		r.start();
		Book book = r.plain();
		// An earlier session left the book on page 2 of chapter 2, at node position 200.
		book.setBookData(r.lib, BookMgr.getInstance(), true, 2, "OEBPS/text/ch2.xhtml", 3, 200, 2);
		r.lib.doOpenBooks(book);
		// Opening is started from the library, and the viewer in front after 300 ms is kept in
		// r.oba for settle.
		OpenBookActivity a = r.oba = (OpenBookActivity) r.host.runFor(300);
		OpenBookView v = a.m_ThisBookView;
		assertTrue(Reader.html(v).contains("<p>Second chapter.</p>"));
		// The overlay stays up until positioning finishes, and settle lifts it.
		assertEquals(View.VISIBLE, a.m_ScreenLock.getVisibility());
		r.settle();
		// The page call carries the saved 3 and 200. Page 2 then sits one screen width in, so page
		// n scrolls to (n - 1) × m_nWidth.
		assertEquals("javascript:LORBEVIK_GET_PAGE( 3, 200);", Reader.url(v));
		assertEquals(View.INVISIBLE, a.m_ScreenLock.getVisibility());
		assertEquals(2, v.getPageIndex());
		assertEquals(a.m_nWidth, v.getScrollX());
	}

	@Test
	public void drmChapterAndResourcesAreDecryptedWithTheUsersBooksAndDevicesKey() throws Exception {
		r.start();
		OpenBookActivity a = r.open(r.drm("D1", "0"));
		assertTrue(Reader.html(a.m_ThisBookView).contains("<p>First chapter.</p>"));
		File cache = new File(a.getCacheDir(), "Content/D1/OEBPS");
		// The base URL is the chapter's folder in the decrypted cache, so relative image paths
		// resolve to the decrypted files.
		assertEquals("file://" + cache + "/text/", shadowOf(a.m_ThisBookView).getLastLoadDataWithBaseURL().baseUrl);
		// A PNG file has the letters PNG at offsets 1 to 3, so the image in the cache is
		// decrypted.
		assertEquals("PNG", new String(Files.readAllBytes(new File(cache, "images/pic.png").toPath()), 1, 3, "UTF-8"));
		assertEquals(View.INVISIBLE, a.m_ScreenLock.getVisibility());
	}

	@Test
	public void aChapterWithoutLowerCaseHtmlAndHeadTagsStillLoads() throws Exception {
		r.start();
		Book book = r.plain();
		// Replaces chapter 1 with upper-case tags and a self-closed HEAD. The loaded HTML must end
		// with the injected style followed by the chapter unchanged.
		Files.write(new File(book.getDefRootPath() + "OEBPS/text/ch1.xhtml").toPath(), "<HTML><HEAD/><BODY><p>Up</p></BODY></HTML>".getBytes("UTF-8"));
		OpenBookActivity a = r.open(book);
		assertTrue(Reader.html(a.m_ThisBookView).endsWith("</style><HTML><HEAD/><BODY><p>Up</p></BODY></HTML>"));
		assertEquals(View.INVISIBLE, a.m_ScreenLock.getVisibility());
	}

	@Test
	public void pagesTurnByTapSwipeAndVolumeKeysInEachEffectAndAcrossChapters() throws Exception {
		r.start();
		Book book = r.plain();
		OpenBookActivity a = r.open(book);
		OpenBookView v = a.m_ThisBookView;
		int w = a.m_nWidth;
		// A tap 10 px from the right edge turns forward, to page 2 at one screen width, with start
		// position 200.
		tap(v, w - 10);
		r.settle();
		assertEquals(2, v.getPageIndex());
		assertEquals(w, v.getScrollX());
		assertEquals(200, book.getStartPosition());
		// A swipe from the right to the left turns forward to page 3, the last page of this
		// chapter.
		swipe(v, w - 20, 20);
		r.settle();
		assertEquals(3, v.getPageIndex());
		// Past the last page: the prepared next chapter comes in on its first page.
		a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		r.settle();
		assertEquals(2, a.m_ThisBookView.getTocIndex());
		assertEquals(1, a.m_ThisBookView.getPageIndex());
		assertEquals(2, book.getTocIndex());
		// Before the first page: the previous chapter on its last page.
		a.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		r.settle();
		// Read again after the chapter change instead of reusing the earlier reference.
		v = a.m_ThisBookView;
		assertEquals(1, v.getTocIndex());
		assertEquals(3, v.getPageIndex());
		// Slide (1) and page curl (2).
		a.changePref_PageMoveEffect(1);
		// A tap 10 px from the left edge turns back, from page 3 to page 2.
		tap(v, 10);
		r.settle();
		assertEquals(2, v.getPageIndex());
		assertEquals(w, v.getScrollX());
		a.changePref_PageMoveEffect(2);
		tap(v, w - 10);
		r.settle();
		assertEquals(3, v.getPageIndex());
		// Page 3 stores start position 300.
		assertEquals(300, book.getStartPosition());
	}

	@Test
	public void backTwiceClosesTheBookToTheLibraryAndWipesItsDecryptedFiles() throws Exception {
		r.start();
		OpenBookActivity a = r.open(r.drm("D3", "0"));
		File cache = new File(a.getCacheDir(), "Content/D3");
		assertTrue(new File(cache, "OEBPS/images/pic.png").exists());
		// The first back press does not finish the viewer; the second one does.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertTrue(r.host.runFor(500) instanceof LibActivity);
		assertTrue(a.isDestroyed());
		// The decrypted image is removed from the cache when the book closes.
		assertTrue(!new File(cache, "OEBPS/images/pic.png").exists());
	}

	/**
	 * A tap is a swipe with the same start and end, so no move event is sent.
	 */
	static void tap(View v, int x) {
		swipe(v, x, x);
	}

	static void swipe(View v, int x1, int x2) {
		// All three events share down time t at times t, t + 50 and t + 60, at a fixed y of 200,
		// and are passed to onTouchEvent directly.
		long t = SystemClock.uptimeMillis();
		int y = 200;
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		if (x1 != x2)
			v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y, 0));
	}
}
