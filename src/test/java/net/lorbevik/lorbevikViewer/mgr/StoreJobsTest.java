/*
 * Drives the whole app under Robolectric against StoreServer, which setUp starts and resets before
 * each test. Each test first prepares the server: reader versions, grants of books with expiry
 * dates, or registered devices. It then starts the app through the Launcher host or goes straight
 * to the library. The main looper runs for simulated time, and the test answers dialogs by their
 * buttons. It then checks dialogs, toasts, started intents and BookMgr's state. signedIn and
 * handOver set up a sign-in from an earlier run and a store link's hand-over of book meta. until
 * polls with real sleeps while the app's worker threads do the network and file work.
 */
package net.lorbevik.lorbevikViewer.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.LanreRo.Eink.IntroActivity;
import com.LanreRo.Eink.Launcher;
import com.LanreRo.Eink.R;
import com.LanreRo.Eink.TestBooks;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.library.dnBook.RegDeviceDlg;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;
import net.lorbevik.lorbevikViewer.openBook.OpenBookView;
import storestub.StoreServer;

/** The jobs that talk to the store (its stand-in, stubs/store), each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	/**
	 * Drives the activities. Its runFor returns the activity in front once the given time has run,
	 * which the tests check with instanceof.
	 */
	final Launcher host = new Launcher();
	/**
	 * The Robolectric application; its shadow yields the intents the app started, one per call to
	 * getNextStartedActivity.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	BookMgr mgr;

	@Before
	public void setUp() throws Exception {
		// Reset after start, so that grants, devices and versions set by one test are gone before
		// the next. openingABookChecksItsRights relies on reset to remove every right.
		StoreServer.start();
		StoreServer.reset();
		mgr = BookMgr.getInstance();
	}

	@Test
	public void versionCheckAtStartAsksForOptionalAndForcedUpdates() throws Exception {
		// Only the third argument differs from the later "2", "2.0", "2", "1" call. With "1" the
		// prompt is the optional update, which can be declined; with "2" it is the required
		// update.
		StoreServer.setReaderVersion("2", "2.0", "1", "1");
		host.start();
		host.runFor(1000);
		host.answer(DialogInterface.BUTTON_NEGATIVE); // a first run's offer of the bundled books
		host.runFor(2000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the optional update lets the start continue into the library.
		assertTrue(shadowOf(d).getMessage().toString().startsWith("원활한 서비스 이용을 위해 최신 버전으로 업데이트 하세요."));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(host.runFor(1000) instanceof LibActivity);

		// "업데이트" opens the store; back from it without updating, the library opens.
		host.launch(new Intent(app, IntroActivity.class));
		host.runFor(1000);
		host.answer(DialogInterface.BUTTON_NEGATIVE);
		host.runFor(2000);
		// The positive button opens the app's market page; returning without updating still
		// reaches the library.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("market://details?id=com.LanreRo.Eink", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(host.backFromAnotherApp() instanceof LibActivity);

		StoreServer.setReaderVersion("2", "2.0", "2", "1");
		host.launch(new Intent(app, IntroActivity.class));
		host.runFor(1000);
		host.answer(DialogInterface.BUTTON_NEGATIVE);
		host.runFor(2000);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("필수 업데이트가 포함되어 있어"));
		// Even after the market page opens for the required update, the app stays on IntroActivity
		// instead of going on to the library.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("market://details?id=com.LanreRo.Eink", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(host.runFor(500) instanceof IntroActivity);
	}

	@Test
	public void serverTimeAndExpiredRentalsAreRefreshedAtStart() throws Exception {
		signedIn();
		// A local rental whose expiry is already past, stored in the database before the start.
		Book rental = BookFactory.create4BookMeta("C2002", "0");
		rental.setOwnerId("reader1");
		rental.setTitle("Sky Harbor 2");
		rental.setBuyType("RENT");
		rental.setRODate("2001-01-01 00:00");
		mgr.insertDB_MetaBookItem(app, rental);
		// The store holds a later expiry, so the start must replace the stale local date with it.
		StoreServer.grant("reader1", "C2002", "2030-06-30 12:00");

		host.toLibrary();
		// The server time must be within two minutes (120000 ms) of the local clock.
		assertTrue(Math.abs(mgr.getServerTime() - System.currentTimeMillis()) < 120000);
		// The in-memory book keeps the expiry in two fields; joined with a space they must give
		// the granted value.
		assertEquals("2030-06-30 12:00", mgr.getBook("C2002").mRODate_YMD + " " + mgr.getBook("C2002").mRODate_HM);
		// Reloading from the database shows that the new date was also saved, not only held in
		// memory.
		mgr.selectDB_Book(app, 0, -1, "reader1");
		assertEquals("2030-06-30", mgr.getBook("C2002").mRODate_YMD);
	}

	@Test
	public void loginAndLogoutInThePreferences() throws Exception {
		// Turns off the first-run offer without signing in, so the login starts from an empty user
		// id.
		mgr.mIsImportFreeloadBook = false;
		Activity lib = host.toLibrary();
		host.runFor(500);
		lib.findViewById(R.id.Lib_Menu_Btn_SetPref).performClick();
		host.runFor(1000);
		TextView button = (TextView) lib.findViewById(R.id.Lib_BtnLogin);
		((TextView) lib.findViewById(R.id.Lib_Login_Id)).setText("reader1");
		((TextView) lib.findViewById(R.id.Lib_Login_Pwd)).setText("wrong");
		button.performClick();
		host.runFor(500);
		// A wrong password gives the authentication-failure toast and leaves the user id empty.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("회원 정보 인증에 실패했습니다."));
		assertEquals("", mgr.getUserId());

		((TextView) lib.findViewById(R.id.Lib_Login_Pwd)).setText("pass1234");
		button.performClick();
		host.runFor(500);
		assertEquals("reader1", mgr.getUserId());
		assertEquals("로그아웃", button.getText().toString());

		// Logging out takes effect on the click itself, with no looper time needed.
		button.performClick();
		assertEquals("", mgr.getUserId());
		assertEquals("로그인하기", button.getText().toString());
	}

	@Test
	public void storeBookAsksToRegisterTheDeviceThenOpensDecrypted() throws Exception {
		signedIn();
		// A grant with no expiry date, matching the unlimited BUY meta handed over below.
		StoreServer.grant("reader1", "B1002", null);
		LibActivity lib = (LibActivity) host.toLibrary();
		host.runFor(500);
		handOver(lib, meta("B1002", "BUY", StoreServer.UNLIMITED));
		host.runFor(500);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof RegDeviceDlg);
		((TextView) dlg.findViewById(R.id.Device_Nick)).setText("my tablet");
		dlg.findViewById(R.id.regDeviceNick_Btn_Confirm).performClick();
		// Polls up to 50 times 200 ms of looper time for the viewer to come to the front; the loop
		// has no body.
		for (int i = 0; i < 50 && !(host.runFor(200) instanceof OpenBookActivity); i++)
			;
		Activity viewer = host.runFor(500);
		assertTrue(viewer instanceof OpenBookActivity);
		// Collects the chapter HTML that the viewer handed to its web views.
		String chapters = loaded(viewer.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(chapters.contains("<p>Orrin's forge stood so close to the tide line"));
		File stored = new File(mgr.getBook("B1002").getDefRootPath(), "OEBPS/ch1.xhtml");
		// Reading as ISO-8859-1 maps each byte to one char, so the search cannot be upset by
		// invalid UTF-8. The missing text shows that the chapter stored on disk is not plaintext.
		assertFalse(new String(Files.readAllBytes(stored.toPath()), "ISO-8859-1").contains("Orrin"));
	}

	@Test
	public void firstRunOffersTheFreeBooks() throws Exception {
		// With no signedIn call, the library opens with the offer of the free books.
		Activity lib = host.toLibrary();
		host.runFor(500);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("무료도서를 다운로드 합니다.", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> downloadResult(lib).length() > 0);
		assertEquals(1, new PrefMgr(lib).getInt("FreeBook_Ver_Local", 0)); // stored as the meta panel opens
		assertEquals("2권의 도서가 다운로드 완료되었습니다.\n", downloadResult(lib));
		lib.findViewById(R.id.bookDownload_NaviBtn_Close).performClick();
		host.runFor(300);
		// Closing the download panel hides it.
		assertEquals(View.INVISIBLE, lib.findViewById(R.id.Lib_DownloadBookLat).getVisibility());
		assertTrue(mgr.getBook("B1001").isDownloadedBook());
		assertTrue(mgr.getBook("C2001").isDownloadedBook());
		assertEquals(3, mgr.getBook("C2001").getResCatoonImgSize()); // the comic's pages, not encrypted
		assertEquals("Sky Harbor", ((TextView) lib.findViewById(R.id.lib_bs_ebook_TitleView10)).getText().toString());
		assertEquals("The Lantern Keeper", ((TextView) lib.findViewById(R.id.lib_bs_ebook_TitleView11)).getText().toString());
	}

	@Test
	public void openingABookChecksItsRights() throws Exception {
		signedIn();
		LibActivity lib = (LibActivity) host.toLibrary();
		host.runFor(500);
		File epub = TestBooks.epub(app.getCacheDir(), "Salt and Iron", "urn:b1002");
		// Imports a locally built EPUB under the key B1002; 0 is the result this test expects on
		// success.
		assertEquals(0, ImportBook.regItem(app, "B1002", mgr, epub.getAbsolutePath(), mgr.mBookThumbWidth, mgr.mBookThumbHeight));
		Book book = mgr.getBook("B1002");
		// Gives the local copy a rights date and saves it; loadedContentNoti then refreshes the
		// library so that cell 10 shows the book.
		book.updateRODate("2030-01-01 00:00", 112, 0);
		mgr.updateBookRO(app, book);
		lib.loadedContentNoti();
		View cell = lib.findViewById(R.id.lib_bs_ebook_item10);

		// The device is not registered: the register dialog; once registered, the book opens.
		StoreServer.grant("reader1", "B1002", "2030-01-01 00:00");
		tap(cell);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof RegDeviceDlg);
		((TextView) dlg.findViewById(R.id.Device_Nick)).setText("my tablet");
		dlg.findViewById(R.id.regDeviceNick_Btn_Confirm).performClick();
		idle(300);
		// Once the device is registered, the tap goes on to start the viewer.
		assertEquals(OpenBookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The rental is over: the buy prompt, which opens the store's purchase page for the book.
		StoreServer.grant("reader1", "B1002", "2001-01-01 00:00");
		tap(cell);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("선택하신 도서의 대여기간이 종료되었습니다."));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		String url = shadowOf(app).getNextStartedActivity().getDataString();
		// The purchase page is a single sign-on URL that must name the product B1002.
		assertTrue(url, url.startsWith("http://m.store.example/Auth/SSO?authType=P&uid=") && url.contains("&prodSQ=B1002"));

		// No rights at all: the store prompt.
		StoreServer.reset();
		tap(cell);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("선택하신 도서의 이용내역이 존재하지 않습니다."));
		// Each earlier getNextStartedActivity call consumed its intent, so null here means this
		// tap started nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedDownloadsKeepTheirReasonAndOpenNoOtherBook() throws Exception {
		signedIn();
		StoreServer.grant("reader1", "B1002", null);
		LibActivity lib = (LibActivity) host.toLibrary();
		host.runFor(500);
		// Registers the device directly, so the download of B1002 can go through to opening it.
		ContentServer.send_RegDevice(new StringBuilder(), ConfigPath.m_defRegDeviceUrl, "reader1", mgr.getDeviceId(), "my tablet");
		handOver(lib, meta("B1002", "BUY", StoreServer.UNLIMITED));
		// Waits for the viewer's intent and consumes it, so the null check further on only sees
		// starts made after this point.
		until(() -> shadowOf(app).getNextStartedActivity() != null);

		// An expired rental: its reason, and not the book downloaded before.
		handOver(lib, meta("C2002", "RENT", "2001-01-01 00:00"));
		until(() -> downloadResult(lib).length() > 0);
		assertEquals("도서의 다운로드 기간이 지났습니다.", downloadResult(lib));
		// The expired rental starts no activity, so the book downloaded before is not opened
		// again.
		assertNull(shadowOf(app).getNextStartedActivity());
		lib.findViewById(R.id.bookDownload_NaviBtn_Close).performClick();

		// The store no longer knows the device.
		StoreServer.reset();
		handOver(lib, meta("C2002", "RENT", "2030-01-01 00:00"));
		until(() -> downloadResult(lib).length() > 0);
		assertEquals("도서의 다운로드가 실패했습니다.\n등록되지 않은 단말기 입니다.", downloadResult(lib));
	}

	@Test
	public void failedDeviceRegistrationClosesTheOverlay() throws Exception {
		signedIn();
		// Registers three other devices for reader1 first, so registering this one exceeds the
		// limit.
		for (String did : new String[] { "DEV-1", "DEV-2", "DEV-3" })
			ContentServer.send_RegDevice(new StringBuilder(), ConfigPath.m_defRegDeviceUrl, "reader1", did, did);
		LibActivity lib = (LibActivity) host.toLibrary();
		host.runFor(500);
		handOver(lib, meta("B1002", "BUY", StoreServer.UNLIMITED));
		idle(300);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.Device_Nick)).setText("my tablet");
		dlg.findViewById(R.id.regDeviceNick_Btn_Confirm).performClick();
		idle(300);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("등록할 수 있는 장치개수가 초과했습니다."));
		// After the failure the meta panel is hidden and the temporary meta list is empty.
		assertEquals(View.INVISIBLE, lib.findViewById(R.id.Lib_DownloadMetaLat).getVisibility());
		assertEquals(0, mgr.getTempMetaBookList().size());
	}

	/** A user signed in on an earlier run, past the first-run offer. */
	void signedIn() {
		mgr.setUserId(app, "reader1", "");
		mgr.mIsImportFreeloadBook = false;
	}

	/** Plays the store link's part (ProtocolActivity): the books' meta in the temp list, then the library's check. */
	void handOver(LibActivity lib, String json) {
		// Fills the manager's temporary meta list from the JSON, flags it as coming from the
		// store, then lets the library run its download checks.
		ParseJSonString.parsingBookMeta(json, mgr);
		mgr.setTempMetaBookByStore(true);
		lib.checkBookDownload(-1);
	}

	/** One single book of the catalogue as the store's meta JSON describes it. */
	static String meta(String key, String buyType, String expire) {
		// The cover and thumbnail URLs are derived from the key; for example, B1002 gives
		// .../image/B1002_cover.png.
		String img = "http://book.store.example/image/" + key;
		return "[{\"ProdSQ\":\"" + key + "\",\"GrpProdSQ\":\"0\",\"Title\":\"" + key + "\",\"Author\":\"A\",\"Publisher\":\"P\","
			+ "\"SeqOrder\":\"1\",\"FileType\":\"EPUB\",\"FileSize\":\"0.01\",\"DRM\":\"1\",\"BuyType\":\"" + buyType + "\","
			+ "\"ProdTypeCD\":\"ONE_VOLUME\",\"ExpireDate\":\"" + expire + "\",\"Adult\":\"0\",\"NextProdSQ\":\"0\",\"NextTitle\":\"\","
			+ "\"NextFileType\":\"\",\"Cover\":\"" + img + "_cover.png\",\"Thumb\":\"" + img + "_thumb.png\"}]";
	}

	/** The download panel's summary while it shows, else "". */
	static String downloadResult(Activity lib) {
		TextView text = (TextView) lib.findViewById(R.id.bookDownload_Result);
		// The text view is null while the panel's layout is absent, and a hidden panel also counts
		// as "".
		return text != null && lib.findViewById(R.id.Lib_DownloadBookLat).getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	static void tap(View v) {
		// A down and then an up 10 ms later at (5, 5), dispatched through the view so that its
		// listeners see a tap. The looper then runs for 300 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(300);
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms, running each task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the app's worker threads have brought about the condition. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 20 ms of real time for the worker threads and then runs 100 ms of
		// looper time. After 500 rounds, about 10 seconds of real time, it fails with "timed out".
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
			idle(100);
		}
	}

	/** The chapter HTML each OpenBookView under v loaded (Robolectric runs no page). */
	static StringBuilder loaded(View v, StringBuilder out) {
		// Walks the view tree depth first, appending the HTML that each OpenBookView last loaded,
		// in tree order.
		if (v instanceof OpenBookView)
			out.append(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			loaded(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
