/*
 * Robolectric tests that start in the library, open comics built by TestBooks through
 * LibActivity.doOpenBooks, and drive the viewer with synthetic drags, taps, pinches, key presses
 * and clicks. Each check reads the page index, the strip scroll offsets, which slots hold decoded
 * bitmaps, and rows in ePubDB.db. The BookMgr singleton is shared state: mImgViewerStyle picks
 * slide mode (1) or scroll mode (2) before a book opens, and setUserId sets whose DRM key is used.
 * Gestures only move a strip when frames() draws the window afterwards, so every gesture helper
 * ends by drawing frames.
 */
package com.LanreRo.Eink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.openBook.DownloadBookActivity;
import net.lorbevik.lorbevikViewer.openCatoon.ComicActivity;
import net.lorbevik.lorbevikViewer.openCatoon.RedirectComicActivity;

/** The comic viewer's jobs, from the library the program starts into. Pages: slot p shows page p; slots 0 and n+1 are the end stops. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicViewerTest {
	/**
	 * Drives the activity stack: runFor advances the clock and returns the activity in front,
	 * mCurrent and shown track what was started, and answer presses a dialog button.
	 */
	final Launcher host = new Launcher();
	final Context ctx = RuntimeEnvironment.getApplication();
	BookMgr mgr;
	File dir;

	@Before
	public void startIntoTheLibrary() throws Exception {
		mgr = BookMgr.getInstance();
		// Private app directory where the test EPUB files are written; mode 0 is
		// Context.MODE_PRIVATE.
		dir = ctx.getDir("epubs", 0);
		// Every test starts with the library in front, so open() can cast runFor(0) to
		// LibActivity.
		assertTrue(host.toLibrary() instanceof LibActivity);
	}

	/** Opens the book as the shelf does (LibActivity.doOpenBooks). */
	ComicActivity open(Book book) throws Exception {
		((LibActivity) host.runFor(0)).doOpenBooks(book);
		// A thousand milliseconds lets the viewer start; the cast fails if anything other than
		// ComicActivity ends up in front.
		return (ComicActivity) host.runFor(1000);
	}

	Book comic(String ident, int pages) throws Exception {
		// The same string is passed for both names the builder takes, so the title shown in the
		// menu equals the identifier.
		return TestBooks.onShelf(ctx, TestBooks.comic(dir, ident, ident, pages));
	}

	/** A DRM comic the store sold to the user on this device (drmVer "3" is what the store serves now). */
	Book drmComic(String cid, String ident, int pages, String drmVer, String did, String grpId, String nextCid) throws Exception {
		// The file is encrypted with the rights key for this user, identifier and device id, so
		// passing another device id yields a book this device cannot decrypt.
		File epub = TestBooks.drm(TestBooks.comic(dir, cid, ident, pages), Data9Drm.getRightsKey(drmVer, mgr.getUserId(), ident, did));
		// nextCid names the next volume in group grpId; the tests pass "0" where no next volume
		// follows.
		return TestBooks.fromStore(ctx, epub, cid, cid, grpId, nextCid);
	}

	/** Which slots hold a decoded page. */
	static String decoded(ComicActivity ca) {
		StringBuilder sb = new StringBuilder();
		// One character per slot, end stops included. For an 8-page book that is 10 characters; on
		// page 5 the string is "...XXXXX..", which means pages 3 to 7 are decoded and not
		// recycled.
		for (Bitmap b : ca.m_arrCatoonImg) sb.append(b != null && !b.isRecycled() ? 'X' : '.');
		return sb.toString();
	}

	static View page(ComicActivity ca, int strip, int view) {
		// Child index equals slot index, so index 0 is the leading end stop and page p is child p.
		return ((ViewGroup) ca.findViewById(strip)).getChildAt(view);
	}

	/** The slide strip shows the view at its left edge; the scroll strip is one pixel into the view (CA's nudge). */
	static void showsSlide(ComicActivity ca, int view) {
		assertEquals(page(ca, R.id.svlat_Slide, view).getLeft(), ca.findViewById(R.id.fsv_Slide).getScrollX());
	}

	static void showsScroll(ComicActivity ca, int view) {
		assertEquals(page(ca, R.id.svlat, view).getTop() + 1, ca.findViewById(R.id.fsv).getScrollY());
	}

	/** What the database holds for the book (the last row). */
	int stored(String column, String table, Book b) {
		// Opens the database read-only for each call and closes it again, so the rows read are
		// whatever the viewer has already committed.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("ePubDB.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select " + column + " from " + table + " where BkKey=?", new String[] { b.getKey() });
		int value = c.moveToLast() ? c.getInt(0) : -1;
		c.close();
		db.close();
		return value;
	}

	/** Display frames: the strips' scrollers move only when the window draws. */
	void frames(Activity a, int ms) throws Exception {
		// Drawing into an offscreen bitmap runs computeScroll, which advances the strips' Scroller
		// animations.
		Bitmap b = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		// One draw per 100 ms step, so frames(a, 600) draws six times.
		for (int t = 0; t < ms; t += 100) {
			host.runFor(100);
			a.getWindow().getDecorView().draw(new Canvas(b));
		}
	}

	/** A finger drag that comes to rest before it lifts (no fling). */
	void drag(Activity a, float x0, float y0, float x1, float y1) throws Exception {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x1, y1, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x1, y1, 0));
		// 600 ms of frames lets the page-turn or spring-back scroll finish before any assertion.
		frames(a, 600);
	}

	void tap(Activity a) throws Exception {
		long t = SystemClock.uptimeMillis();
		// A short press with no movement is a single tap on the strip.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 240, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 240, 0));
		frames(a, 500);
	}

	static MotionEvent two(long down, long t, int action, float span) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			pp[i].id = i;
			// The two fingers sit on either side of x 160 at y 200, span pixels apart.
			pc[i].x = 160 + (i == 0 ? -span : span) / 2;
			pc[i].y = 200;
			pc[i].pressure = pc[i].size = 1;
		}
		// Builds a two-pointer event with pressure and size 1 on each pointer.
		return MotionEvent.obtain(down, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers spread from one distance apart to another: the scale detector takes hold at the first, after a 40 px move. */
	void pinch(Activity a, float from, float to) throws Exception {
		long t = SystemClock.uptimeMillis();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The second finger lands 40 px away from the start span, so the first move covers that
		// distance. For pinch(400, 200) it lands at 440, and the scale asked for is 200 / 400 =
		// 0.5.
		float down = from + (to > from ? -40 : 40);
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160 - down / 2, 200, 0));
		// The pointer index is shifted into the action bits, which marks pointer 1 as the finger
		// going down.
		a.dispatchTouchEvent(two(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, down));
		for (int i = 0; i <= 5; i++) a.dispatchTouchEvent(two(t, t + 30 + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5));
		a.dispatchTouchEvent(two(t, t + 150, MotionEvent.ACTION_POINTER_UP | second, to));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, 160 - to / 2, 200, 0));
		frames(a, 300);
	}

	void press(Activity a, int keyCode) throws Exception {
		// Only ACTION_DOWN is sent; the handling the tests check (back to the library, staying on
		// the error screen) comes from the key going down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		host.runFor(100);
	}

	void click(Activity a, int id) throws Exception {
		// performClick runs the click listener directly, with no touch events.
		a.findViewById(id).performClick();
		frames(a, 300);
	}

	/** Back twice (BackKeyCloser's "press again") leaves the viewer for the library. */
	void backToLibrary(Activity a) throws Exception {
		press(a, KeyEvent.KEYCODE_BACK);
		press(a, KeyEvent.KEYCODE_BACK);
		// After the second back press the library must be in front within 500 ms.
		assertTrue(host.runFor(500) instanceof LibActivity);
	}

	@Test
	public void opensAtTheSavedPageAndDecodesOnlyThePagesNearIt() throws Exception {
		Book plain = comic("urn:comic:plain", 8);
		// The last argument is the saved page, so the viewer opens on page 5.
		plain.setBookData(ctx, mgr, true, -1, "", -1, -1, 5); // where the last reading stopped
		mgr.mImgViewerStyle = 1;
		ComicActivity ca = open(plain);
		assertEquals(5, ca.getPageIndexByScrollMode());
		showsSlide(ca, 5);
		assertEquals("...XXXXX..", decoded(ca));
		click(ca, R.id.ComicGuideBtnClose);
		// A 200 px drag is more than a quarter of the 320 px screen, so the slide strip moves one
		// page forward.
		drag(ca, 300, 200, 100, 200);
		assertEquals(6, ca.getPageIndexByScrollMode());
		// The window of decoded pages moves with the page: pages 4 to 8 now.
		assertEquals("....XXXXX.", decoded(ca));
		backToLibrary(ca);

		mgr.setUserId(ctx, "reader1", "Reader One");
		Book drm = drmComic("D100", "urn:comic:drm", 8, "3", mgr.getDeviceId(), "", "0");
		// decodeFile returns null because the page images are stored encrypted.
		assertNull(BitmapFactory.decodeFile(drm.getResCatoonImgPath(0))); // stored encrypted
		drm.setBookData(ctx, mgr, true, -1, "", -1, -1, 2);
		mgr.mImgViewerStyle = 2;
		ca = open(drm);
		assertEquals(2, ca.getPageIndexByScrollMode());
		showsScroll(ca, 2);
		// Page 2 with a window of two pages either side would reach slot 0, but the end stop is
		// never decoded, so pages 1 to 4 are.
		assertEquals(".XXXX.....", decoded(ca));
		click(ca, R.id.ComicGuideBtnClose);
		// Two 400 px upward drags move the scroll strip two pages, to page 4, and the window
		// becomes pages 2 to 6.
		drag(ca, 160, 450, 160, 50);
		drag(ca, 160, 450, 160, 50);
		assertEquals(4, ca.getPageIndexByScrollMode());
		assertEquals("..XXXXX...", decoded(ca));
	}

	@Test
	public void swipesScrollsPinchesWithinBoundsAndATapOpensTheMenu() throws Exception {
		mgr.mImgViewerStyle = 2;
		ComicActivity ca = open(comic("urn:comic:gestures", 6));
		click(ca, R.id.ComicGuideBtnClose);
		drag(ca, 160, 450, 160, 50);
		assertEquals(2, ca.getPageIndexByScrollMode());
		// Asks for half size; the page stays 320 px wide, the screen width.
		pinch(ca, 400, 200);
		assertEquals(320, page(ca, R.id.svlat, 2).getWidth()); // never under the screen width
		// A 200 to 800 span asks for four times the size; the width stops at three times the
		// screen, 960 px.
		pinch(ca, 200, 800);
		assertEquals(3 * 320, page(ca, R.id.svlat, 2).getWidth()); // 4x asked, 3x the screen at most
		assertEquals(View.INVISIBLE, ca.findViewById(R.id.ComicMenu).getVisibility());
		tap(ca);
		assertEquals(View.VISIBLE, ca.findViewById(R.id.ComicMenu).getVisibility());

		// Switching the view mode keeps the current page, which the next assertion checks in the
		// slide strip.
		click(ca, R.id.idCatoonMenu_ViewMode); // to slide mode, on the same page
		showsSlide(ca, 2);
		drag(ca, 300, 200, 100, 200);
		assertEquals(3, ca.getPageIndexByScrollMode());
		showsSlide(ca, 3);
		drag(ca, 100, 200, 300, 200);
		assertEquals(2, ca.getPageIndexByScrollMode());
		showsSlide(ca, 2);
	}

	@Test
	public void theMenuFitsTogglesRotatesMovesAndGoesBackToTheLibrary() throws Exception {
		mgr.mImgViewerStyle = 1;
		Book book = comic("urn:comic:menu", 8);
		ComicActivity ca = open(book);
		click(ca, R.id.ComicGuideBtnClose);
		// 200 to 400 doubles the size, so the slide page is 640 px wide.
		pinch(ca, 200, 400);
		assertEquals(640, page(ca, R.id.svlat_Slide, 1).getWidth());
		tap(ca);
		assertEquals("urn:comic:menu", ((TextView) ca.findViewById(R.id.tocTitle)).getText().toString());
		assertEquals("1 / 8", ((TextView) ca.findViewById(R.id.pageNumber)).getText().toString());

		SeekBar slider = (SeekBar) ca.findViewById(R.id.evPageNavigator);
		// Progress is 0-based, so progress 4 shows "5 / 8". The page only moves in
		// onStopTrackingTouch, which the shadow's listener calls here because no real touch takes
		// place.
		slider.setProgress(4);
		assertEquals("5 / 8", ((TextView) ca.findViewById(R.id.pageNumber)).getText().toString());
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		frames(ca, 300);
		assertEquals(5, ca.getPageIndexByScrollMode());
		showsSlide(ca, 5);

		// Fit size returns the page to the screen width, with the gap kept as its right margin.
		click(ca, R.id.cvMenuBtn_FitSize);
		View p = page(ca, R.id.svlat_Slide, 5);
		assertEquals(320, p.getWidth());
		assertEquals((int) ctx.getResources().getDimension(R.dimen.dim_comic_SlideMode_Image_Gap), ((ViewGroup.MarginLayoutParams) p.getLayoutParams()).rightMargin);
		showsSlide(ca, 5);

		click(ca, R.id.idCatoonMenu_ViewMode);
		assertEquals(2, mgr.mImgViewerStyle);
		assertEquals(View.VISIBLE, ca.findViewById(R.id.fsv).getVisibility());
		assertEquals(View.INVISIBLE, ca.findViewById(R.id.fsv_Slide).getVisibility());
		showsScroll(ca, 5);

		tap(ca);
		click(ca, R.id.idCatoonMenu_RotateScreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ca.getRequestedOrientation());
		// Robolectric does not turn the screen by itself, so the qualifiers and the configuration
		// change stand in for the system's rotation.
		RuntimeEnvironment.setQualifiers("+land"); // the system turns the screen as asked
		host.mCurrent.configurationChange();
		frames(ca, 300);
		// The same instance survives the configuration change, and the page, the 470 px landscape
		// width and the open menu all carry over.
		assertSame(ca, host.mCurrent.get());
		assertEquals(470, page(ca, R.id.svlat, 5).getWidth());
		showsScroll(ca, 5);
		assertEquals(View.VISIBLE, ca.findViewById(R.id.ComicMenu).getVisibility());

		click(ca, R.id.cvMenuBtn_MyLib);
		assertTrue(host.runFor(500) instanceof LibActivity);
		assertEquals(5, stored("PageNum", "tbl_Books_RecentInfo", book));
		// Resetting the field before reading it back from the database proves that the mode change
		// was stored, not just held in memory.
		mgr.mImgViewerStyle = 1;
		mgr.selectDB_ImageViewer(ctx); // as the next start reads it
		assertEquals(2, mgr.mImgViewerStyle);
	}

	@Test
	public void aWidePageZoomedInLandscapeKeepsThePointUnderTheFingers() throws Exception {
		mgr.mImgViewerStyle = 1;
		// An 80 x 60 page, wider than tall, with no extra metadata.
		ComicActivity ca = open(TestBooks.onShelf(ctx, TestBooks.comic(dir, "Wide", "urn:comic:wide", 3, "", 80, 60)));
		click(ca, R.id.ComicGuideBtnClose);
		tap(ca);
		click(ca, R.id.idCatoonMenu_RotateScreen);
		RuntimeEnvironment.setQualifiers("+land");
		host.mCurrent.configurationChange();
		frames(ca, 300);
		tap(ca); // the menu away
		// Zooms by 240 / 200 = 1.2 around y 200. The page grows from 470 x 352 to 564 x 422, so
		// the content point at y 200 moves to 240, and a scroll of 40 puts it back under the
		// fingers.
		pinch(ca, 200, 240);
		// 470 x 352 grows to 564 x 422 on a screen 320 high: the strip scrolls so that y 200 stays under the fingers.
		assertEquals(40, ca.findViewById(R.id.fsv_Slide).getScrollY());
	}

	@Test
	public void theDirectionGuideStaysAwayOnceToldTo() throws Exception {
		Book book = comic("urn:comic:guide", 3);
		ComicActivity ca = open(book);
		assertNotNull(ca.findViewById(R.id.ComicGuideLat));
		click(ca, R.id.ComicGuideBtnClose);
		assertNull(ca.findViewById(R.id.ComicGuideLat));
		backToLibrary(ca);

		ca = open(book);
		// Closing the guide without ticking the box does not stop it from appearing on the next
		// open.
		assertNotNull(ca.findViewById(R.id.ComicGuideLat));
		((CheckBox) ca.findViewById(R.id.ComicGuideBtnNotUsed)).setChecked(true);
		click(ca, R.id.ComicGuideBtnClose);
		assertNull(ca.findViewById(R.id.ComicGuideLat));
		backToLibrary(ca);

		// The ticked box is stored per book.
		assertEquals(ConfigValue.gHelpGuideUi_InVisible, stored("HelpGuideUIVisible", "tbl_Books_Pref_Book", book));
		ca = open(book);
		assertNull(ca.findViewById(R.id.ComicGuideLat));
		backToLibrary(ca);

		// Deleting the book deletes its choice too.
		Activity lib = host.runFor(0);
		click(lib, R.id.Lib_Menu_Btn_Edit);
		click(lib, R.id.Lib_Menu_Btn_BookSelectAll);
		click(lib, R.id.Lib_Menu_Btn_DelBook);
		// Confirms the delete dialog.
		host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, stored("HelpGuideUIVisible", "tbl_Books_Pref_Book", book));
	}

	@Test
	public void backSavesThePageAndAComicWithoutAReadableImageShowsTheErrorScreen() throws Exception {
		mgr.mImgViewerStyle = 2;
		Book book = comic("urn:comic:back", 5);
		ComicActivity ca = open(book);
		click(ca, R.id.ComicGuideBtnClose);
		drag(ca, 160, 450, 160, 50);
		backToLibrary(ca);
		assertEquals(2, stored("PageNum", "tbl_Books_RecentInfo", book));
		// Reopening returns to the saved page 2.
		assertEquals(2, open(book).getPageIndexByScrollMode());

		// runFor(0) is the viewer that was just reopened, closed again before the DRM case.
		backToLibrary(host.runFor(0));
		mgr.setUserId(ctx, "reader1", "Reader One");
		// The key was made for another device id, so decryption fails here.
		ca = open(drmComic("D200", "urn:comic:elsewhere", 3, "3", "another-device", "", "0"));
		// No scroll strip means the viewer shows its error screen.
		assertNull(ca.findViewById(R.id.fsv));
		RuntimeEnvironment.setQualifiers("+land"); // turning the device keeps the error screen
		host.mCurrent.configurationChange();
		assertSame(ca, host.runFor(0));
		// The menu key does not leave the error screen; only its library button does.
		press(ca, KeyEvent.KEYCODE_MENU);
		assertSame(ca, host.runFor(0));
		click(ca, R.id.IB_Menu_Btn_Library);
		assertTrue(host.runFor(500) instanceof LibActivity);
	}

	/** The last dialog's message, once its button (AlertDialog.BUTTON_*) has been pressed. */
	String reply(int button) throws Exception {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message is read before the click, because the click dismisses the dialog.
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(button).performClick();
		// Idling the main looper runs what the button's listener posted.
		shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	@Test
	public void theEndsOfABookToastAndPastTheLastPageTheNextVolumeOpens() throws Exception {
		mgr.mImgViewerStyle = 1;
		ComicActivity ca = open(comic("urn:comic:ends", 2));
		click(ca, R.id.ComicGuideBtnClose);
		// A right drag on page 1 runs into the leading end stop, which shows the first-page toast
		// and leaves the page unchanged.
		drag(ca, 100, 200, 300, 200);
		assertEquals("도서의 첫 페이지 입니다.", ShadowToast.getTextOfLatestToast());
		drag(ca, 300, 200, 100, 200);
		// The first left drag reaches page 2; the second runs into the trailing end stop, which
		// shows the last-page toast, and the page stays 2.
		drag(ca, 300, 200, 100, 200);
		assertEquals(2, ca.getPageIndexByScrollMode());
		assertEquals("도서의 마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());
		backToLibrary(ca);

		mgr.setUserId(ctx, "reader1", "Reader One");
		Book v1 = drmComic("C2001", "urn:comic:sky1", 3, "3", mgr.getDeviceId(), "G2000", "C2002");
		Book v2 = drmComic("C2002", "urn:comic:sky2", 3, "3", mgr.getDeviceId(), "G2000", "0");
		// The store stub grants C2002 to reader1, so the next volume counts as owned.
		storestub.StoreServer.grant("reader1", "C2002", null);
		v1.setBookData(ctx, mgr, true, -1, "", -1, -1, 2);
		ca = open(v1);
		click(ca, R.id.ComicGuideBtnClose);
		drag(ca, 300, 200, 100, 200);
		// Starting on page 2 of 3, the first drag reaches page 3 and the second goes past it,
		// which asks whether to open the next volume.
		drag(ca, 300, 200, 100, 200);
		assertTrue(reply(AlertDialog.BUTTON_POSITIVE).contains("다음 도서를 여시겠습니까"));
		// The page is saved before the next volume opens.
		assertEquals(3, stored("PageNum", "tbl_Books_RecentInfo", v1));
		ComicActivity next = (ComicActivity) host.runFor(1000);
		// The next volume opens through RedirectComicActivity, the activity started just before
		// the new viewer.
		assertTrue(host.shown.get(host.shown.size() - 2) instanceof RedirectComicActivity);
		assertSame(v2, mgr.getSelectBook());
		// The next volume opens at its first page, with pages 1 to 3 decoded.
		assertEquals(".XXX.", decoded(next));
	}

	@Test
	public void aNextVolumeOwnedButNotOnTheShelfDownloadsAndOneNotOwnedIsOfferedForSale() throws Exception {
		// With no grant, the next volume is offered for sale.
		storestub.StoreServer.reset(); // no grant yet
		mgr.setUserId(ctx, "reader1", "Reader One");
		mgr.mImgViewerStyle = 1;
		Book v1 = drmComic("C2001", "urn:comic:sky1", 3, "3", mgr.getDeviceId(), "G2000", "C2002");
		v1.setBookData(ctx, mgr, true, -1, "", -1, -1, 2);
		ComicActivity ca = open(v1);
		click(ca, R.id.ComicGuideBtnClose);
		drag(ca, 300, 200, 100, 200);
		drag(ca, 300, 200, 100, 200);
		assertTrue(reply(AlertDialog.BUTTON_POSITIVE).contains("다음 도서를 구매하시겠습니까"));
		assertEquals(3, stored("PageNum", "tbl_Books_RecentInfo", v1));
		String buy = shadowOf(ca.getApplication()).getNextStartedActivity().getDataString(); // the browser, after the library
		// The purchase URL carries the group id and the next volume's id.
		assertTrue(buy, buy.contains("prodSQ=G2000&trgProdSQ=C2002"));
		assertTrue(host.runFor(300) instanceof LibActivity);

		storestub.StoreServer.grant("reader1", "C2002", null);
		ca = open(v1);
		// The page saved on the way out, 3, is where the book reopens, so one drag past it is
		// enough.
		assertEquals(3, ca.getPageIndexByScrollMode());
		click(ca, R.id.ComicGuideBtnClose);
		drag(ca, 300, 200, 100, 200);
		assertTrue(reply(AlertDialog.BUTTON_POSITIVE).contains("다음 도서를 다운로드 하시겠습니까"));
		assertEquals(DownloadBookActivity.class.getName(), shadowOf(ca.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The selected book stays v1 while the download starts.
		assertSame(v1, mgr.getSelectBook()); // DownloadBookActivity fetches its next key
	}

	@Test
	public void aRightToLeftComicTurnsTheOtherWayAndReopensOnItsPageInScrollMode() throws Exception {
		mgr.mImgViewerStyle = 1;
		// ReadDirection 0 makes the book read right to left.
		Book rtl = TestBooks.onShelf(ctx, TestBooks.comic(dir, "rtl", "urn:comic:rtl", 8, "<meta name=\"ReadDirection\" content=\"0\"/>"));
		ComicActivity ca = open(rtl);
		assertEquals(R.drawable.img_guide_catoon_drt_rl, shadowOf(((ImageView) ca.findViewById(R.id.ComicGuideImg)).getDrawable()).getCreatedFromResId());
		click(ca, R.id.ComicGuideBtnClose);
		// With 10 slots, page 1 sits in slot 10 - 1 - 1 = 8, at the right end.
		showsSlide(ca, 8); // page 1 at the right end
		// A rightward drag turns forward in this book: page 2, in slot 7.
		drag(ca, 100, 200, 300, 200);
		assertEquals(2, ca.getPageIndexByScrollMode());
		showsSlide(ca, 7);
		tap(ca);
		click(ca, R.id.idCatoonMenu_ViewMode);
		// The scroll strip ignores the read direction, so page 2 is child 2.
		showsScroll(ca, 2);
		drag(ca, 160, 450, 160, 50);
		assertEquals(3, ca.getPageIndexByScrollMode());
		backToLibrary(ca);
		assertEquals(3, open(rtl).getPageIndexByScrollMode());
	}

	@Test
	public void aComicSoldUnderTheEarlierDrmVersionStillDecrypts() throws Exception {
		mgr.setUserId(ctx, "reader1", "Reader One");
		Book old;
		// The book is built while the store's DRM version is 2; the finally block restores 3 so
		// later tests see the current value.
		ConfigValue.gDrmVerInt = 2; // what the store served then
		try {
			old = drmComic("D300", "urn:comic:v2", 3, "2", mgr.getDeviceId(), "", "0");
		} finally {
			ConfigValue.gDrmVerInt = 3;
		}
		// All three pages decode, so the rights key for drmVer "2" still works.
		assertEquals(".XXX.", decoded(open(old)));
	}
}
