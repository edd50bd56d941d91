package com.LanreRo.Eink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static net.lorbevik.lorbevikViewer.webstore.WebStoreJobsTest.get;
import static net.lorbevik.lorbevikViewer.webstore.WebStoreJobsTest.link;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;
import storestub.StoreServer;

/** The store's links into the app (deep links) and the app's links out to the store in the browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProtocolActivityTest {
	final Launcher host = new Launcher();
	LibActivity lib;
	BookMgr mgr;

	@Before
	public void start() throws Exception {
		StoreServer.start();
		StoreServer.reset();
		lib = (LibActivity) host.toLibrary();
		mgr = BookMgr.getInstance();
		mgr.setUserId(lib, "reader1", "");
	}

	/** The store page of reader1's books (as the store serves it to a browser). */
	static String myBooks() throws Exception {
		return get(ConfigPath.m_defMobileBookshelfUrl + "?id=" + Uri.encode(Data9Drm.Encrypt("reader1", Data9Drm.getLorbevikSeedKey())));
	}

	/** A browser opens the link: the app's deep link starts ProtocolActivity. */
	android.app.Activity open(String link) throws Exception {
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
		return host.runFor(1500);
	}

	@Test
	public void deepLink() throws Exception {
		ImportBook.regItem(lib, "B1001", mgr, TestBooks.epub(lib.getCacheDir(), "The Lantern Keeper", "urn:b1001").getPath(),
			mgr.mBookThumbWidth, mgr.mBookThumbHeight);
		mgr.setUserId(lib, "reader2", "");
		String html = myBooks();
		// reader1's link while reader2 is signed in: the switch prompt, then the downloaded book opens.
		String one = link(html, "Download", 0);
		open(one);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("아이디 변경 알림", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runFor(1500) instanceof OpenBookActivity);
		assertEquals("reader1", mgr.getUserId());
		// Several books go to the library's download panel.
		android.app.Activity a = open(link(html, "Download all", 0));
		assertTrue(a instanceof LibActivity);
		assertEquals(View.VISIBLE, a.findViewById(R.id.Lib_DownloadMetaLat).getVisibility());
		// execAppLib opens the library.
		assertTrue(open(link(html, "My library", 0)) instanceof LibActivity);
		// A used one-time key: the exit dialog.
		open(one);
		assertEquals("잘못된 경로로 접근하셨습니다.\n리더를 종료합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The Location the store answers the app's SSO URL with (the browser would follow it). */
	static String sso(Intent view) throws Exception {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().startsWith(ConfigPath.m_defWebStoreUrl_SSO + "?authType="));
		HttpURLConnection c = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return ConfigPath.m_defMobileStoreMainUrl + c.getHeaderField("Location");
	}

	@Test
	public void storeAndBuyPageInTheBrowser() throws Exception {
		lib.findViewById(R.id.Lib_Menu_Btn_WebStore).performClick();
		String home = sso(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(home, get(home).contains("Signed in as reader1"));
		// A viewer's buy of the series' next volume.
		lib.v_BuyBook(mgr, lib, true, "G2000", "C2002");
		String cart = sso(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(cart, cart.contains("prodSQ=G2000&trgProdSQ=C2002"));
		assertTrue(get(cart).contains("Sky Harbor 2"));
	}
}
