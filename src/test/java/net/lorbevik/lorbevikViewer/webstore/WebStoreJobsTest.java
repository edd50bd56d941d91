/*
 * Runs the store screens against StoreServer, started and emptied before each test, and plays the
 * pages' part by calling the web views' clients and listeners by hand. library() signs reader1 in,
 * optionally registering the device, and getBooks() or store() opens the store from there. get()
 * and link() read a served page and pick out a link's URL, which tap() offers to
 * shouldOverrideUrlLoading as a click would. The tests cover downloads with their rights and
 * device registration, the loading and error layers, sign-in, card payment, SMS codes, app
 * downloads and how one-plus-one goods are grouped.
 */
package net.lorbevik.lorbevikViewer.webstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.LanreRo.Eink.Launcher;
import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import net.lorbevik.lorbevikViewer.mgr.ParseDownloadBookInfo;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;
import storestub.StoreServer;

/** The store screen's jobs from the program's start; the tests play the page's part through the view clients. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebStoreJobsTest {
	final Launcher host = new Launcher();
	LibActivity lib;

	@Before
	public void startStore() throws Exception {
		// The store is started and its state reset before every test, so grants and devices from
		// one test do not carry into the next.
		StoreServer.start();
		StoreServer.reset();
	}

	/** The program's start with reader1 signed in (and the device registered at the store if asked). */
	LibActivity library(boolean regDevice) throws Exception {
		lib = (LibActivity) host.toLibrary();
		BookMgr mgr = BookMgr.getInstance();
		mgr.setRegDevice(false);	// as a new process has it (BookMgr outlives a test)
		mgr.setUserId(lib, "reader1", "");
		// Registers directly with the content server, skipping the screen's registration dialog.
		if (regDevice) ContentServer.send_RegDevice(new StringBuilder(), ConfigPath.m_defRegDeviceUrl, "reader1", mgr.getDeviceId(), "phone");
		return lib;
	}

	/** The library's import button: the "get books" screen with its purchased-books page. */
	WebStoreActivity getBooks(LibActivity lib) throws Exception {
		lib.findViewById(R.id.Lib_Menu_Btn_ImportBook).performClick();
		// The purchased-books screen is given a second to come up; runFor returns whichever
		// activity is then in front.
		return (WebStoreActivity) host.runFor(1000);
	}

	/** The store screen as started with no extras. */
	WebStoreActivity store() throws Exception {
		return (WebStoreActivity) host.launch(new Intent(library(false), WebStoreActivity.class));
	}

	/** A store page, as the stand-in serves it. */
	public static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes the whole body one token; next() throws on an empty body.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return s;
	}

	/** The href of the n-th link with this text, made absolute on the store host. */
	public static String link(String html, String text, int n) {
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
		// Each find must succeed, so n counts from 0, and a missing n-th link fails the test with
		// the link text as its message.
		for (int i = 0; i <= n; i++) assertTrue(text, m.find());
		String href = m.group(1).replace("&amp;", "&").replace("&quot;", "\"");
		// For example, href "/Buy/1?a=1&amp;b=2" becomes the store's main URL followed by
		// "/Buy/1?a=1&b=2"; absolute hrefs come back unchanged.
		return href.startsWith("/") ? ConfigPath.m_defMobileStoreMainUrl + href : href;
	}

	static WebViewClient client(android.webkit.WebView v) {
		return shadowOf(v).getWebViewClient();
	}

	static String url(android.webkit.WebView v) {
		return shadowOf(v).getLastLoadedUrl();
	}

	static void tap(WebStoreActivity ws, String url) {
		// Offers the URL to the store view's client as a click on that link would; the client
		// decides what the screen does.
		client(ws.mWebStoreView).shouldOverrideUrlLoading(ws.mWebStoreView, url);
	}

	String result(WebStoreActivity ws) {
		return ((TextView) ws.findViewById(R.id.bookDownload_Result)).getText().toString();
	}

	void idle(BooleanSupplier done) throws Exception {
		// Polls for at most about 5 s, in 100 rounds of 50 ms, idling the main looper so that work
		// posted from background threads runs; it returns without failing, so callers assert
		// afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void getBooks() throws Exception {
		// reader1 owns B1002 and C2002 when the purchased-books page is served.
		StoreServer.grant("reader1", "B1002", null);
		StoreServer.grant("reader1", "C2002", null);
		WebStoreActivity ws = getBooks(library(true));
		String page = url(ws.mWebStoreView);
		assertTrue(page, page.startsWith(ConfigPath.m_defMobileStoreBuyList + "?ostype=android&vcode=1&id="));
		String html = get(page);
		// The rights end between the page and the tap: B1002 is no longer bought, C2002's rental is over.
		StoreServer.reset();
		StoreServer.grant("reader1", "C2002", "2020-01-01 00:00");
		// After the reset the device is registered again and only C2002 is granted, with an end
		// date already past.
		ContentServer.send_RegDevice(new StringBuilder(), ConfigPath.m_defRegDeviceUrl, "reader1", BookMgr.getInstance().getDeviceId(), "phone");
		tap(ws, link(html, "Download", 1));
		host.runFor(2000);
		// Download link 1 is refused, and the result panel is closed before the next tap.
		assertEquals("도서의 다운로드 권한이 없습니다.", result(ws));
		ws.findViewById(R.id.bookDownload_NaviBtn_Close).performClick();
		tap(ws, link(html, "Download", 3));
		host.runFor(2000);
		// Download link 3 is refused with a different message, matching the rental whose period is
		// over.
		assertEquals("도서의 다운로드 기간이 지났습니다.", result(ws));
		ws.findViewById(R.id.bookDownload_NaviBtn_Close).performClick();
		// One book: downloaded, registered (B1001 has no DRM), on the shelf, and "도서보기" opens it.
		tap(ws, link(html, "Download", 0));
		host.runFor(3000);
		assertEquals("도서의 다운로드가 완료되었습니다.", result(ws));
		Book b1001 = BookMgr.getInstance().getBook("B1001");
		assertTrue(b1001.isDownloadedBook());
		assertFalse(b1001.isDrm());
		TextView go = (TextView) ws.findViewById(R.id.bookDownload_NaviBtn_Go);
		// After a single book the go button opens that book in OpenBookActivity.
		assertEquals("도서보기", go.getText());
		go.performClick();
		assertTrue(host.runFor(2000) instanceof OpenBookActivity);
		// Several books: the series comes too, and the button goes to the library.
		ws = getBooks((LibActivity) host.launch(new Intent(ws, LibActivity.class)));
		tap(ws, link(html, "Download all", 0));
		host.runFor(4000);
		assertTrue(result(ws), result(ws).startsWith("1권의 도서가 다운로드 완료되었습니다."));
		go = (TextView) ws.findViewById(R.id.bookDownload_NaviBtn_Go);
		assertEquals("내서재 이동", go.getText());
		go.performClick();
		assertTrue(host.runFor(1000) instanceof LibActivity);
		List<String> shelf = new ArrayList<String>();
		// Collects reader1's shelf keys with single-book grouping, so the series shows as its
		// group key G2000.
		BookMgr.getInstance().selectDB_BookKey(lib, "reader1", 0, -1, shelf, ConfigValue.gGrpType_condi_grp_single, 0, "");
		assertTrue(shelf.toString(), shelf.contains("B1001") && shelf.contains("G2000"));
	}

	@Test
	public void registerTheDeviceThenTheDownloadGoesOn() throws Exception {
		WebStoreActivity ws = getBooks(library(false));
		String html = get(url(ws.mWebStoreView));
		// Refused while the user's three devices are all taken: the download waits no longer.
		for (int i = 0; i < 3; i++) StoreServer.state("devices").put("reader1|other" + i, "phone " + i);
		// Entries "reader1|other0" to "other2" fill the user's device slots, so the download first
		// asks for registration.
		tap(ws, link(html, "Download", 0));
		host.runFor(500);
		AlertDialog reg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reg).getView().findViewById(R.id.product)).setText("my phone");
		// Confirming with a product name tries to register; the store refuses, the device stays
		// unregistered and the waiting download list is cleared rather than kept.
		reg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runFor(500);
		assertFalse(BookMgr.getInstance().isRegDevice());
		assertNull(ws.mRegDeviceDownloadList);
		for (int i = 0; i < 3; i++) StoreServer.state("devices").remove("reader1|other" + i);

		// With the slots freed, the same link asks again, and the confirmed registration is
		// followed by the download itself.
		tap(ws, link(html, "Download", 0));
		host.runFor(500);
		reg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("사용자 단말기(장치) 등록", shadowOf(reg).getTitle());
		((EditText) shadowOf(reg).getView().findViewById(R.id.product)).setText("my phone");
		reg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runFor(3000);
		assertTrue(BookMgr.getInstance().isRegDevice());
		assertEquals(View.VISIBLE, ws.findViewById(R.id.BookDownloadLayout).getVisibility());
		assertEquals("도서의 다운로드가 완료되었습니다.", result(ws));
	}

	@Test
	public void aDeviceRegisteredSinceTheScreenOpenedDownloadsAtOnce() throws Exception {
		WebStoreActivity ws = getBooks(library(false));
		host.runFor(1000); // the screen's own check has found the device unregistered
		assertFalse(BookMgr.getInstance().isRegDevice());
		StoreServer.state("devices").put("reader1|" + BookMgr.getInstance().getDeviceId(), "phone"); // registered elsewhere since
		// No dialog is answered here: the tap's own check finds the registration, and the download
		// runs within the 3 s below.
		tap(ws, link(get(url(ws.mWebStoreView)), "Download", 0));
		host.runFor(3000);
		assertTrue(BookMgr.getInstance().isRegDevice());
		assertEquals("도서의 다운로드가 완료되었습니다.", result(ws));
	}

	@Test
	public void storeScreen() throws Exception {
		WebStoreActivity ws = store();
		String home = url(ws.mWebStoreView);
		// The home URL carries the OS type, version code and user id, and the page it serves names
		// the signed-in reader1.
		assertTrue(home, home.startsWith(ConfigPath.m_defMobileStoreUrl + "?ostype=android&vcode=1&id="));
		assertTrue(get(home).contains("Signed in as reader1"));
		ws.findViewById(R.id.ws_Menu_Btn_SearchBook).performClick();
		assertEquals(ConfigPath.m_defMobileSearchBookUrl + "?ostype=android&vcode=1", url(ws.mWebStoreView));
		assertTrue(get(url(ws.mWebStoreView)).contains("<form action=\"/Search/Index\""));
		ws.findViewById(R.id.ws_Menu_Btn_Logo).performClick();
		assertTrue(get(url(ws.mWebStoreView)).contains("<title>Store</title>"));
		// Back goes back inside the web view only while it can, so canGoBack is forced to true
		// here.
		shadowOf(ws.mWebStoreView).setCanGoBack(true);
		ws.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(ws.mWebStoreView).getGoBackInvocations());
		ws.findViewById(R.id.ws_Menu_Btn_Library).performClick();
		// The library button finishes the store and starts the library.
		assertTrue(ws.isFinishing());
		assertTrue(host.runFor(500) instanceof LibActivity);
		// Once the store is gone, no receiver is left registered for incoming SMS.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).isEmpty());
	}

	@Test
	public void loadingAndErrorLayer() throws Exception {
		WebStoreActivity ws = store();
		WebViewClient c = client(ws.mWebStoreView);
		View loading = ws.findViewById(R.id.WS_Content_Loading), error = ws.findViewById(R.id.WS_ErrorMsgLat);
		String page = ConfigPath.m_defMobileSearchBookUrl;
		c.onPageStarted(ws.mWebStoreView, page, null);
		// The looper is idled before checking, so the 8-frame loading animation has been started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(8, ws.mAni.getNumberOfFrames());
		assertTrue(ws.mAni.isRunning());
		c.onPageFinished(ws.mWebStoreView, page);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		// A failed load: the error layer stays after the page ends, and a tap on it reloads.
		c.onPageStarted(ws.mWebStoreView, page, null);
		// An error between start and finish keeps the error layer up after onPageFinished.
		c.onReceivedError(ws.mWebStoreView, WebViewClient.ERROR_HOST_LOOKUP, "no host", page);
		c.onPageFinished(ws.mWebStoreView, page);
		assertEquals(View.VISIBLE, error.getVisibility());
		// An ACTION_UP on the error layer reloads the view once, and a load that then finishes
		// without error takes the layer down.
		error.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(1, shadowOf(ws.mWebStoreView).getReloadInvocations());
		c.onPageStarted(ws.mWebStoreView, page, null);
		c.onPageFinished(ws.mWebStoreView, page);
		assertEquals(View.INVISIBLE, error.getVisibility());
	}

	@Test
	public void loginOverlay() throws Exception {
		WebStoreActivity ws = store();
		String login = link(get(ConfigPath.m_defMobileStoreUrl), "Sign in", 0);
		// The sign-in link opens in an overlay web view attached over the store, not in the store
		// view.
		tap(ws, login);
		host.runFor(200);
		assertTrue(ws.mIsLoginVisible);
		assertNotNull(ws.m_Login.getParent());
		assertEquals(login, url(ws.m_LoginWebView));
		// The sign-in page posts the form; the store sets its login cookie and goes on to its home.
		HttpURLConnection post = (HttpURLConnection) new URL(login).openConnection();
		// Redirects are turned off so the 302, its Set-Cookie and its Location can be read.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		out.write("id=reader2&pwd=word5678".getBytes("UTF-8"));
		out.close();
		assertEquals(302, post.getResponseCode());
		CookieManager.getInstance().setCookie(login, "v=");
		CookieManager.getInstance().setCookie(login, post.getHeaderField("Set-Cookie"));
		String next = ConfigPath.m_defMobileStoreMainUrl + post.getHeaderField("Location");
		// Offered the redirect, the overlay's client takes the URL (true), switches the user to
		// reader2, removes the overlay and loads the URL in the store view.
		assertTrue(client(ws.m_LoginWebView).shouldOverrideUrlLoading(ws.m_LoginWebView, next));
		host.runFor(200);
		assertEquals("reader2", BookMgr.getInstance().getUserId());
		assertFalse(ws.mIsLoginVisible);
		assertNull(ws.m_Login.getParent());
		assertEquals(next, url(ws.mWebStoreView));
	}

	@Test
	public void cardPayment() throws Exception {
		WebStoreActivity ws = store();
		String pay = link(get(ConfigPath.m_defMobileCartUrl + "?prodSQ=B1002"), "Pay by card", 0);
		// Card payment uses a non-http ispmobile: link, which the screen hands to another app.
		assertTrue(pay, pay.startsWith("ispmobile://"));
		tap(ws, pay);
		Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(pay, card.getDataString());
		// No card app: the ISP install dialog, whose OK opens the installer page in the overlay.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(ws, pay);
		AlertDialog isp = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ws.getString(R.string.pay_ispmodule_install), shadowOf(isp).getMessage());
		isp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Turned off again before the next activity starts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		host.runFor(200);
		assertEquals("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp", url(ws.m_LoginWebView));
	}

	/** A GSM SMS-DELIVER PDU from "1234" with this 7-bit text. */
	static byte[] sms(String text) {
		// The header ends with the text's length in characters, which must match the packing
		// below.
		byte[] head = { 0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 0, 0x42, 0x21, 0x61, 0x21, 0x43, 0, 0, (byte) text.length() };
		// Seven bits per character, rounded up to whole bytes: "Code 482913" has 11 characters and
		// takes (77 + 7) / 8 = 10 bytes.
		byte[] pdu = new byte[head.length + (text.length() * 7 + 7) / 8];
		System.arraycopy(head, 0, pdu, 0, head.length);
		for (int i = 0, bit = 0; i < text.length(); i++, bit += 7) {
			int c = text.charAt(i) & 0x7f, at = head.length + bit / 8;
			// Characters are packed low bits first: character i starts at bit 7 * i and is shifted
			// left by bit % 8 into byte bit / 8.
			pdu[at] |= (byte) (c << (bit % 8));
			// From a shift of 2 up, a character's 7 bits overrun the byte, so its top bits go into
			// the next one; for example, character 1 at bit 7 leaves 1 bit in its first byte and 6
			// in the next.
			if (bit % 8 > 1) pdu[at + 1] |= (byte) (c >> (8 - bit % 8));
		}
		return pdu;
	}

	@Test
	public void smsCodeFillsThePage() throws Exception {
		WebStoreActivity ws = store();
		// The receiver reads the pdus extra, so the PDU goes in an Object array.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", (java.io.Serializable) new Object[] { sms("Code 482913") });
		ws.sendOrderedBroadcast(sms, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The code's digits are put into the store page by a JavaScript call.
		assertEquals("javascript:setAuthNo( '482913' );", url(ws.mWebStoreView));
		host.launch(new Intent(ws, LibActivity.class));
		// Leaving for the library unregisters the receiver.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).isEmpty());
	}

	@Test
	public void apkDownload() throws Exception {
		WebStoreActivity ws = store();
		String apk = link(get(url(ws.mWebStoreView)), "Reader app", 0);
		// The length the page reports for the APK, used both for the file size checks and as the
		// listener's argument.
		long len = new URL(apk).openConnection().getContentLengthLong();
		File f = new File(Environment.getExternalStorageDirectory(), "download/android.reader.Eink.apk");
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), new byte[(int) len + 1]); // a larger file left by another download
		// Starts the download the way the store view calls its download listener for an APK link.
		shadowOf(ws.mWebStoreView).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", len);
		final String done = ws.getString(R.string.book_download_complete);
		idle(() -> ShadowToast.showedToast(done));
		assertTrue(ShadowToast.showedToast(done));
		// The download shows a progress dialog in percent, dismissed when it ends.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getMax());
		assertFalse(progress.isShowing());
		// The larger file left there before was replaced, not appended to.
		assertEquals(len, f.length());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A length the page does not tell (-1) still downloads and installs.
		f.delete();
		// -1 is what a page with no length passes; the download still ends at the same size and
		// starts the installer.
		shadowOf(ws.mWebStoreView).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", -1);
		idle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(len, f.length());
	}

	@Test
	public void onePlusOneBooksAreSingleBooks() {
		List<DownloadBookInfo> info = new LinkedList<DownloadBookInfo>();
		new ParseDownloadBookInfo().parseBookInfo(info,
			"<Response><Book cid=\"B9\"><Code>0</Code><MetaData><GoodsType>ONE_PLUS_ONE</GoodsType></MetaData></Book></Response>");
		// Both the parser and Book's setter file ONE_PLUS_ONE goods as single books.
		assertEquals(ConfigValue.gGrpType_Single, info.get(0).m_nGrpType);
		Book book = new Book();
		book.setGoodsType_old("ONE_PLUS_ONE");
		assertEquals(ConfigValue.gGrpType_Single, book.mGrpType);
	}
}
