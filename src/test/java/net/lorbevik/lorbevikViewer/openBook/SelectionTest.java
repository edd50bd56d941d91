/*
 * Plays finger gestures on the open-book page, answers through the view's JavascriptBridge with
 * what the page script would report under the finger, and checks what the activity does next. A
 * long press asks the page for its text and raises the selector, whose menu highlights, adds a
 * memo, searches the web or shares. Taps on marks, media and links lead to dialogs or started
 * activities, and a long press on an image opens the image viewer. Search and the dictionary run
 * from the reader menu. Each test starts the program, opens a book through Reader and moves the
 * main looper's clock by hand.
 */
package net.lorbevik.lorbevikViewer.openBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookListsData;

/** Text selection and what is done with it, search and the dictionary, and the page's links, media and images. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
	final Reader r = new Reader();
	OpenBookActivity a;

	/**
	 * Down time of the current gesture, shared by down() and tap() so the up event belongs to the
	 * same gesture.
	 */
	long t;

	/** A finger down on the page, the page reporting what is under it (or nothing). */
	void down(int x, Runnable page) {
		t = SystemClock.uptimeMillis();
		// Every gesture is at y 200; only x varies, choosing between the page's middle and its
		// edges.
		a.m_ThisBookView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		// The page's report runs right after the down event, where the page script's own callback
		// would arrive.
		page.run();
	}

	void tap(int x, Runnable page) {
		down(x, page);
		// The up event comes 50 ms after the down; idling 200 ms then lets the delayed tap
		// handling run.
		a.m_ThisBookView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 200, 0));
		idle(200);
	}

	static void idle(long ms) {
		// Advances the paused main looper's clock by ms, running every task due in that time, such
		// as the long-press timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A long press on the page; the page answers with its text, which starts at chapter offset 1000. */
	void select() throws Exception {
		down(a.m_nWidth / 2, () -> { });
		// Holding for 700 ms goes past the long-press timeout, so the activity asks the page for
		// its text with GET_TEXT(1).
		idle(700);
		OpenBookView v = a.m_ThisBookView;
		assertEquals("javascript:LORBEVIK_GET_TEXT(1);", Reader.url(v));
		// The text is answered at chapter offset 1000, and selection offsets count from there: the
		// text's offset 5 becomes 1005.
		Reader.js(v).onGetText(200, 1000, "First chapter.\fA section.");
		r.host.runFor(200);
		assertEquals(View.VISIBLE, a.findViewById(R.id.GS_SelectorFrame).getVisibility());
	}

	@Test
	public void selectionIsHighlightedMemoedSearchedAndShared() throws Exception {
		r.start();
		a = r.open(r.plain());
		Book book = a.m_BookItem;
		select();
		a.findViewById(R.id.evSelectorMenuHighlight).performClick();
		BookListsData h = book.getHighlightList().get(0);
		// The selector starts on the page's first line, at its second word (offset 5 of the page text).
		assertEquals(" chapter.", h.m_strData);
		// The page is told to draw the highlight under its id, the m_strDate value, with its start
		// and end offsets.
		assertEquals("javascript:LORBEVIK_ADD_USERDATA( 'HIGHLIGHT', '" + h.m_strDate + "', " + h.m_nSIndex + "," + h.m_nEIndex + ");",
				Reader.url(a.m_ThisBookView));
		assertEquals(1005, h.m_nSIndex);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.GS_SelectorFrame).getVisibility());
		select();
		a.findViewById(R.id.evSelectorMenuMemo).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.evMemoEditText)).setText("Remember");
		// Saving the memo dialog stores the comment, asks the page to mark it and writes one row
		// to tbl_Books_Memo.
		ShadowDialog.getLatestDialog().findViewById(R.id.evMemoBtn_Save).performClick();
		assertEquals("Remember", book.getMemoList().get(0).m_strComment);
		assertTrue(Reader.url(a.m_ThisBookView).startsWith("javascript:LORBEVIK_ADD_USERDATA( 'MEMO', "));
		assertEquals(1, Reader.rows("tbl_Books_Memo"));
		r.host.runFor(500);
		// A tap on the memo's mark shows it, read only, with a delete button.
		String id = book.getMemoList().get(0).m_strDate;
		// The page reports the memo's id under the finger, so the tap opens that memo's dialog
		// instead of turning a page.
		tap(a.m_nWidth / 2, () -> Reader.js(a.m_ThisBookView).onUserDataTouchStart("MEMO", id));
		assertEquals("Remember", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.evMemoEditText)).getText().toString());
		// In this read-only dialog the save button deletes: the page drops the mark and the memo
		// list empties.
		ShadowDialog.getLatestDialog().findViewById(R.id.evMemoBtn_Save).performClick();
		assertEquals("javascript:LORBEVIK_REMOVE_USERDATA( 'MEMO', '" + id + "' );", Reader.url(a.m_ThisBookView));
		assertEquals(0, book.getMemoList().size());
		r.host.runFor(500);
		select();
		a.findViewById(R.id.evSelectorMenuSearchOnGoogle).performClick();
		// The web search sends the selection " chapter." trimmed to "chapter." as its query.
		assertEquals("http://m.search.naver.com/search.naver?query=chapter.", shadowOf(a).getNextStartedActivity().getDataString());
		select();
		a.findViewById(R.id.evSelectorMenuSns).performClick();
		a.findViewById(R.id.evSelectorMenuTwiter).performClick();
		// Sharing sends the selection, a CRLF, then "- " and the book title, all URL-encoded.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("&text=chapter.%0D%0A-+Plain"));
	}

	@Test
	public void searchFindsInTheChapterAndTheDictionaryLooksUp() throws Exception {
		r.start();
		a = r.open(r.plain());
		// A tap at the middle opens the reader menu, where the search button is.
		tap(a.m_nWidth / 2, () -> { });
		a.findViewById(R.id.evMenuBtn_Search_Toc).performClick();
		((EditText) a.findViewById(R.id.OB_Search_Menu_Word)).setText("section");
		a.findViewById(R.id.OB_Search_Menu_BtnSearch).performClick();
		OpenBookView v = a.m_ThisBookView;
		assertEquals("javascript:LORBEVIK_SEARCH_TEXT( 'section', 0, 301 );", Reader.url(v));
		// One hit is reported, then a call with -1 ends the search; the result list holds just
		// that hit.
		Reader.js(v).onFoundText(1, 30, 37, "A section.", 2);
		Reader.js(v).onFoundText(-1, 0, 0, "", 0);
		r.host.runFor(300);
		ListView list = (ListView) a.findViewById(R.id.OB_Search_Contents_Listview);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.OB_Search).getVisibility());
		// Opening the hit lands on page 2, position 200 by the engine's 100 * p, with the search
		// highlight on.
		r.settle();
		assertEquals(2, v.getPageIndex());
		assertEquals(200, a.m_BookItem.getStartPosition());
		assertTrue(v.mIsSearchHighlight);
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key clears the search highlight on the page.
		assertEquals("javascript:LORBEVIK_REMOVE_SEARCH_HIGHLIGHT();", Reader.url(v));
		a.findViewById(R.id.evMenuBtn_Search_Toc).performClick();
		((EditText) a.findViewById(R.id.OB_Search_Menu_Word)).setText("lantern");
		// The web button looks the word up in a dictionary, loaded into the search panel's own web
		// view.
		a.findViewById(R.id.evBtnSearchWeb).performClick();
		assertEquals("http://m.krdic.naver.com/search/all/0/lantern?format=HTML&isMobile=true",
				shadowOf((android.webkit.WebView) a.findViewById(R.id.evSearchToc_body_webview)).getLastLoadedUrl());
	}

	@Test
	public void linksMediaAndImagesOnThePageAreFollowed() throws Exception {
		r.start();
		// A DRM book this time; the media and image URLs below are built on its content base.
		a = r.open(r.drm("D2", "0"));
		String base = "file://" + a.getCacheDir() + "/Content/D2/OEBPS/";
		// A tap on a highlight is a tap like any other: here it turns the page.
		tap(230, () -> Reader.js(a.m_ThisBookView).onUserDataTouchStart("HIGHLIGHT", "h"));
		assertEquals(2, a.m_ThisBookView.getPageIndex());
		tap(a.m_nWidth / 2, () -> Reader.js(a.m_ThisBookView).onVideoTouchStart(base + "clip.mp4", 0, 0, 10, 10));
		// Media URLs start another activity carrying the file's media type: video/mp4 for the .mp4
		// and audio/mpeg for the .mp3.
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals("video/mp4", video.getType());
		tap(a.m_nWidth / 2, () -> Reader.js(a.m_ThisBookView).onAudioTouchStart(base + "song.mp3", 0, 0, 10, 10));
		assertEquals("audio/mpeg", shadowOf(a).getNextStartedActivity().getType());
		tap(a.m_nWidth / 2, () -> Reader.js(a.m_ThisBookView).onLinkTouchStart("http://example.com/more"));
		// An outside http link is handed to another activity with the URL as its data.
		assertEquals("http://example.com/more", shadowOf(a).getNextStartedActivity().getDataString());
		// A long press on an image opens it in the image viewer; back closes it.
		down(a.m_nWidth / 2, () -> Reader.js(a.m_ThisBookView).onImgTouchStart(base + "images/pic.png"));
		// Held for 700 ms with an image under the finger, the press opens the image viewer instead
		// of the selector.
		idle(700);
		assertEquals(View.VISIBLE, a.mImgVeiwerLayout.getVisibility());
		// The image was decoded and shown: its bitmap is 8 pixels wide.
		assertEquals(8, ((BitmapDrawable) a.mImgVeiwerLayout.mImgView.getDrawable()).getBitmap().getWidth());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, a.mImgVeiwerLayout.getVisibility());
		// A link into another chapter opens it at the link's fragment.
		tap(a.m_nWidth / 2, () -> Reader.js(a.m_ThisBookView).onLinkTouchStart(base + "text/ch2.xhtml#end"));
		// settle() lets the engine load chapter 2 and answer the fragment request.
		r.settle();
		assertEquals("OEBPS/text/ch2.xhtml", a.m_ThisBookView.getTocPath());
		assertEquals("javascript:LORBEVIK_GET_PAGE_BY_FRAGMENT( 'end' );", Reader.url(a.m_ThisBookView));
	}
}
