/*
 * Drives the open-book screen's menu through a Reader, which puts a two-chapter plain book on the
 * shelf, opens it and answers each page-engine request so that every chapter has three pages, with
 * page p at position 100 * p and every fragment on page 2. Each test calls open() first, because
 * menu() and click() act on the activity it keeps in a. The test then taps, clicks or sends keys
 * and calls settle() so the engine's answers arrive before it checks pages, table-of-contents
 * paths, note lists and database rows. Tests that change BookMgr preferences or ConfigPath put the
 * old values back in finally blocks, since both outlive a test.
 */
package net.lorbevik.lorbevikViewer.openBook;

import static net.lorbevik.lorbevikViewer.openBook.OpenBookTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.openBook.preference.PrefBook;

/** The reader menu, its page slider, the table of contents, bookmarks, booknotes and settings. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuTest {
	/**
	 * Table-of-contents paths of the plain book's two chapters, compared with getTocPath() after
	 * each move.
	 */
	static final String CH1 = "OEBPS/text/ch1.xhtml", CH2 = "OEBPS/text/ch2.xhtml";
	final Reader r = new Reader();
	OpenBookActivity a;

	/**
	 * Must run before any other helper: it starts the library, shelves a fresh plain book and
	 * keeps the opened activity in a, settled on chapter 1, page 1.
	 */
	OpenBookActivity open() throws Exception {
		r.start();
		return a = r.open(r.plain());
	}

	/**
	 * A tap at the horizontal middle of the page view toggles the reader menu; taps near either
	 * edge turn the page instead, as the bookmark test shows. The 300 ms run lets the menu come up
	 * before anything is checked.
	 */
	void menu() throws Exception {
		tap(a.m_ThisBookView, a.m_nWidth / 2);
		r.host.runFor(300);
	}

	/**
	 * Looks the view up in the current activity; an id not in its layout gives null and a
	 * NullPointerException.
	 */
	void click(int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void menuSliderMovesToAPageOrToAChapter() throws Exception {
		open();
		menu();
		assertEquals(View.VISIBLE, a.m_OpenBookMenu.getVisibility());
		SeekBar seek = (SeekBar) a.findViewById(R.id.evPageNavigator);
		// Chapter 1's three pages, then one position for chapter 2.
		assertEquals(4, seek.getMax());
		// Progress 1 is chapter 1's first page, where open() leaves the book.
		assertEquals(1, seek.getProgress());
		seek.setProgress(3);
		assertEquals("Chapter 1  (3 / 3)", ((TextView) a.findViewById(R.id.pageNumber)).getText().toString());
		// setProgress only updates the page label; the jump happens when tracking stops, which a
		// setProgress call does not report, so the listener is called by hand.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		r.settle();
		assertEquals(View.INVISIBLE, a.m_OpenBookMenu.getVisibility());
		assertEquals(3, a.m_ThisBookView.getPageIndex());
		// Page 3 maps to position 300 because the engine places page p at 100 * p.
		assertEquals(300, a.m_BookItem.getStartPosition());
		menu();
		// Progress 4, one past chapter 1's three pages, stands for chapter 2 as a whole, so its
		// label carries no page count.
		seek.setProgress(4);
		assertEquals("Chapter 2", ((TextView) a.findViewById(R.id.pageNumber)).getText().toString());
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		r.settle();
		assertEquals(2, a.m_ThisBookView.getTocIndex());
	}

	@Test
	public void tableOfContentsOpensASectionOrAChapter() throws Exception {
		open();
		for (int i = 0; i < 3; i++) {
			// Three volume-down key-ups from page 1 go to page 2, page 3 and then chapter 2;
			// settle() after each lets the engine answer before the next key.
			a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
			r.settle();
		}
		assertEquals(CH2, a.m_ThisBookView.getTocPath());
		menu();
		click(R.id.evMenuTocLatBtn);
		ListView list = (ListView) a.findViewById(R.id.OB_Menu_Top_TocLat_Frm_Listview);
		assertEquals(3, list.getAdapter().getCount());
		// Item 1 opens a section of chapter 1 by its fragment 's1', and item 2 below opens chapter
		// 2.
		list.performItemClick(null, 1, 0);
		r.settle();
		assertEquals(View.INVISIBLE, a.m_OpenBookMenu.getVisibility());
		assertEquals("javascript:LORBEVIK_GET_PAGE_BY_FRAGMENT( 's1' );", Reader.url(a.m_ThisBookView));
		assertEquals(CH1, a.m_ThisBookView.getTocPath());
		// The engine puts every fragment on page 2, so the section opens there.
		assertEquals(2, a.m_ThisBookView.getPageIndex());
		menu();
		click(R.id.evMenuTocLatBtn);
		list.performItemClick(null, 2, 0);
		r.settle();
		assertEquals(CH2, a.m_ThisBookView.getTocPath());
	}

	@Test
	public void withoutAnNcxTheSpineEntriesOpenTheirChapters() throws Exception {
		open();
		// With the NCX list emptied the menu falls back to the spine, one entry per chapter, so
		// item 1 is chapter 2.
		a.m_BookItem.getTocListNcx().clear();
		menu();
		click(R.id.evMenuTocLatBtn);
		ListView list = (ListView) a.findViewById(R.id.OB_Menu_Top_TocLat_Frm_Listview);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		r.settle();
		assertEquals(CH2, a.m_ThisBookView.getTocPath());
	}

	@Test
	public void bookmarkRibbonAddsAndTheMenuButtonRemoves() throws Exception {
		open();
		Book book = a.m_BookItem;
		ImageButton ribbon = (ImageButton) a.findViewById(R.id.evMenuBtn_BookmarkSet);
		// The ribbon marks the current page; its text "Page 1" comes from the engine's
		// GET_LOCATION answer, and the mark is also written to tbl_Books_Bookmark.
		ribbon.performClick();
		r.settle();
		assertEquals(1, book.getBookMarkList().size());
		assertEquals("Page 1", book.getBookMarkList().get(0).m_strData);
		assertEquals(R.drawable.img_btn_bookmark_on, shadowOf(ribbon.getDrawable()).getCreatedFromResId());
		assertEquals(1, Reader.rows("tbl_Books_Bookmark"));
		// A tap 10 px from the right edge turns to page 2, which has no mark, so the ribbon shows
		// the empty drawable; a tap 10 px from the left comes back and lights it again.
		tap(a.m_ThisBookView, a.m_nWidth - 10);
		r.settle();
		assertEquals(R.drawable.empty, shadowOf(ribbon.getDrawable()).getCreatedFromResId());
		tap(a.m_ThisBookView, 10);
		r.settle();
		assertEquals(R.drawable.img_btn_bookmark_on, shadowOf(ribbon.getDrawable()).getCreatedFromResId());
		menu();
		ListView notes = (ListView) a.findViewById(R.id.evBooknote_Item_Listview);
		// evMenuListLatBtn toggles the booknote list: the first click shows the one bookmark and
		// the second hides it, before the menu's bookmark button removes the mark from the list,
		// the table and the ribbon.
		click(R.id.evMenuListLatBtn);
		assertEquals(1, notes.getCount());
		click(R.id.evMenuListLatBtn);
		click(R.id.evMenuBtn_Bookmark);
		assertEquals(0, book.getBookMarkList().size());
		assertEquals(0, Reader.rows("tbl_Books_Bookmark"));
		assertEquals(R.drawable.empty, shadowOf(ribbon.getDrawable()).getCreatedFromResId());
		click(R.id.evMenuListLatBtn); // the note list, shown again, has none
		assertEquals(View.VISIBLE, a.findViewById(R.id.evBooknote_ItemLat_No).getVisibility());
		assertEquals(0, notes.getCount());
	}

	@Test
	public void booknoteRowsFilterOpenTheirPageAndDelete() throws Exception {
		open();
		Book book = a.m_BookItem;
		BookMgr mgr = BookMgr.getInstance();
		// One note of each kind: a highlight at 100 to 120 and a bookmark on page 3 (position 300)
		// in chapter 1, then a memo in chapter 2, after which addMemoComment is called with "My
		// note".
		book.addHighlight(a, mgr, 1, CH1, 100, 120, 1, "Highlighted", "H1");
		book.addBookMark(a, mgr, 1, CH1, 3, 300, "Marked", 3);
		book.addMemo(2, CH2, 200, 210, 2, "Noted", "M1");
		book.addMemoComment(a, mgr, "My note");
		menu();
		click(R.id.evMenuListLatBtn);
		ListView list = (ListView) a.findViewById(R.id.evBooknote_Item_Listview);
		assertEquals(3, list.getAdapter().getCount());
		// The first click on evBooknoteMemo filters the list down to two of the three rows; the
		// second brings all three back for the steps below.
		click(R.id.evBooknoteMemo);
		assertEquals(2, list.getAdapter().getCount());
		click(R.id.evBooknoteMemo);
		// Rows go by chapter and position: the highlight, the bookmark, the memo.
		list.getAdapter().getView(1, null, list).performClick();
		r.settle();
		// Row 1, the bookmark, opens its page 3.
		assertEquals(3, a.m_ThisBookView.getPageIndex());
		menu();
		click(R.id.evMenuListLatBtn);
		View row = list.getAdapter().getView(0, null, list);
		((ViewGroup) ((ViewGroup) row).getChildAt(3)).getChildAt(2).performClick();
		r.host.runFor(200);
		assertEquals("javascript:LORBEVIK_REMOVE_USERDATA( 'HIGHLIGHT', 'H1' );", Reader.url(a.m_ThisBookView));
		assertEquals(0, book.getHighlightList().size());
		assertEquals(2, list.getAdapter().getCount());
		// Deleting the last rows leaves the empty notice, and the list knows it has none.
		for (int i = 0; i < 2; i++) {
			((ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(3)).getChildAt(2).performClick();
			r.host.runFor(200);
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.evBooknote_ItemLat_No).getVisibility());
		assertEquals(0, list.getCount());
	}

	@Test
	public void styleAppliesOnCloseKeepingThePageAndDownloadsAMissingFont() throws Exception {
		open();
		// Volume keys to page 2 of chapter 2.
		for (int i = 0; i < 4; i++) {
			// Four key-ups: pages 2 and 3 of chapter 1, then chapter 2's page 1 and page 2.
			a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
			r.settle();
		}
		assertEquals(CH2, a.m_ThisBookView.getTocPath());
		PrefBook pref = BookMgr.getInstance().getPrefBook(a);
		// BookMgr's preference object is shared with later tests, so its font face and size are
		// saved here and restored in the finally block.
		int face = pref.mFontFace, size = pref.mFontSize;
		try {
			menu();
			click(R.id.evMenuSetBookStyleBtn);
			click(R.id.evFontSizeIncrease);
			click(R.id.evFontFace);
			// Choosing a face whose font file is not yet on the device shows the download panel;
			// after 1.5 s the file sits in the default font path at its full 759720 bytes and the
			// panel is gone.
			click(R.id.evFontFaceSetting_SeoulHangangL);
			View panel = a.findViewById(R.id.ViewerFontFileDownloadLat);
			assertEquals(View.VISIBLE, panel.getVisibility());
			r.host.runFor(1500);
			assertEquals(View.INVISIBLE, panel.getVisibility());
			assertEquals(759720, new File(ConfigPath.m_defFontPath + "SeoulHangangL.ttf").length());
			// Changes take effect only on Apply, which sends SET_CONFIGS with the new face to the
			// page and raises the font size by the one increase clicked.
			click(R.id.evBookStyleBtn_Apply);
			OpenBookView v = a.m_ThisBookView;
			assertTrue(Reader.url(v).startsWith("javascript:LORBEVIK_SET_CONFIGS( 0,16,16,16,16,'SeoulHangangL_upaperfonts', "));
			assertEquals(size + 1, pref.mFontSize);
			r.settle();
			assertEquals(View.INVISIBLE, a.m_ScreenLock.getVisibility());
			// The reflowed chapter stays on page 2: the view is scrolled by (2 - 1) * m_nWidth,
			// and the screen lock raised during the change is down again.
			assertEquals(2, v.getPageIndex());
			assertEquals(a.m_nWidth, v.getScrollX());
		} finally {
			pref.mFontFace = face;
			pref.mFontSize = size;
		}
	}

	@Test
	public void aFailedFontDownloadTakesItsPanelDown() throws Exception {
		open();
		String url = ConfigPath.m_defFontDownloadUrl;
		int face;
		// A download path that serves no font makes the download fail; the old URL is restored
		// before the assertions so later tests keep it.
		ConfigPath.m_defFontDownloadUrl = "http://m.store.example/nofont/";
		try {
			menu();
			click(R.id.evMenuSetBookStyleBtn);
			// The face held before the failed pick, which the failure must leave in the temporary
			// preferences.
			face = BookMgr.getInstance().getTempPrefBook().mFontFace;
			click(R.id.evFontFace);
			click(R.id.evFontFaceSetting_SeoulHangangM);
			r.host.runFor(1500);
		} finally {
			ConfigPath.m_defFontDownloadUrl = url;
		}
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ViewerFontFileDownloadLat).getVisibility());
		assertEquals(face, BookMgr.getInstance().getTempPrefBook().mFontFace);
	}

	@Test
	public void deviceSettingsShowPageNumbersAndTakeTheVolumeKeysBack() throws Exception {
		// A system brightness of 6, below the viewer's minimum of 20; the last assertion checks
		// that this setting itself comes back once the book closes.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 6);
		open();
		// The viewer lights a dark screen to at least 20 of 250.
		assertEquals(20 / 250f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		menu();
		click(R.id.evMenuSetDeviceLatBtn);
		// Turning page numbers on reaches the view at once, before Apply.
		click(R.id.evPageNumBtn_Yes);
		assertEquals(1, a.m_ThisBookView.mPageNumberVisible);
		// Hands the volume keys back to the system: after Apply, onKeyUp returns false for
		// volume-down and the page stays at 1.
		click(R.id.evVolumnKeyBtn_Volumn);
		try {
			assertEquals(1, BookMgr.getInstance().getPrefDevice(a).mVolumnKeyUsed);
			click(R.id.evPrefDeviceBtn_Apply);
			assertTrue(!a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
			r.settle();
			assertEquals(1, a.m_ThisBookView.getPageIndex());
		} finally {
			// Device preferences live in the shared BookMgr, so both changed values are reset for
			// later tests.
			BookMgr.getInstance().getPrefDevice(a).mVolumnKeyUsed = 0;
			BookMgr.getInstance().getPrefDevice(a).mPageNumber = 0;
		}
		// Closing the book puts back the device's own level.
		a.goBackPressed();
		r.host.runFor(300);
		assertEquals(6, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}
}
