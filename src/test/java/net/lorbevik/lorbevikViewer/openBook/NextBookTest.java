/*
 * Covers what happens at the end of a book when its next volume is due. The shared Reader starts
 * the app, StoreServer is reset and optionally grants reader1 the next volume, and a DRM copy of
 * B1003 naming that volume is built. The device is registered, and the book opens. toTheEnd
 * presses volume-down until a new dialog appears. answer checks the positive button's label, which
 * shows the branch the app took, then clicks it. Each test then checks the download and opening,
 * the failure screen, the store redirect, or the unencrypted next volume.
 */
package net.lorbevik.lorbevikViewer.openBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import storestub.StoreServer;

/** At the end of a book the next volume's rights decide: open it, download it, or the buy prompt. */
@RunWith(RobolectricTestRunner.class)
public class NextBookTest {
	/**
	 * Shared helper holding the host, the library and the current viewer in oba, with settle to
	 * let a page turn finish.
	 */
	final Reader r = new Reader();

	/** reader1's copy of the store's B1003 (its next volume: next, bought or not) on a registered device, opened. */
	OpenBookActivity open(String next, boolean bought) throws Exception {
		r.start();
		StoreServer.reset();
		// Without this grant, the reset above leaves reader1 with no rights to the next volume.
		if (bought)
			StoreServer.grant("reader1", next, null);
		Book book = r.drm("B1003", next);
		BookMgr mgr = BookMgr.getInstance();
		// Registers the device directly, so the rights check passes without the registration
		// dialog.
		ContentServer.send_RegDevice(new StringBuilder(), ConfigPath.m_defRegDeviceUrl, "reader1", mgr.getDeviceId(), "phone");
		return r.open(book);
	}

	/** Pages on with the volume key until the prompt at the end of the book. */
	OpenBookActivity toTheEnd(OpenBookActivity a) throws Exception {
		// Compares by identity: the loop ends as soon as any newer dialog is the latest one, with
		// a settle after each key press.
		Dialog before = ShadowDialog.getLatestDialog();
		while (ShadowDialog.getLatestDialog() == before) {
			a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
			r.settle();
		}
		return a;
	}

	static AlertDialog answer(String button) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The label of the positive button identifies the branch, so it is checked before the
		// click.
		assertEquals(button, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void withRightsTheNextVolumeIsDownloadedAndThenOpened() throws Exception {
		OpenBookActivity a = toTheEnd(open("B1002", true));
		answer("다운로드");
		// The download runs and the next volume's viewer comes to the front, while the viewer of
		// B1003 finishes.
		r.oba = (OpenBookActivity) r.host.runFor(3000);
		assertTrue(a.isFinishing());
		r.settle();
		assertEquals("B1002", r.oba.m_BookItem.getKey());
		assertTrue(Reader.html(r.oba.m_ThisBookView).contains("Orrin's forge stood so close to the tide line"));
		// The end of B1003 again: the downloaded volume opens in the same screen.
		r.oba.goBackPressed();
		r.host.runFor(500);
		// On reaching the end of B1003 again, the volume is already downloaded. The prompt offers
		// to open it, and it loads into this same activity.
		a = toTheEnd(r.open(BookMgr.getInstance().getBook("B1003")));
		answer("도서 열기").dismiss();
		r.settle();
		assertEquals("B1002", a.m_BookItem.getKey());
		assertTrue(Reader.html(a.m_ThisBookView).contains("Orrin's forge"));
	}

	@Test
	public void aFailedBookInfoRequestEndsWithTheLibraryButton() throws Exception {
		toTheEnd(open("B1002", true));
		String url = ConfigPath.m_defBookInfoUrl;
		// Points book info at a path the server does not serve. The static field is restored in
		// finally so that later tests get the real URL back.
		ConfigPath.m_defBookInfoUrl = "http://member.store.example/nobookinfo/";
		try {
			answer("다운로드");
			android.app.Activity d = r.host.runFor(1000);
			assertEquals("도서의 다운로드가 실패했습니다.", ((TextView) d.findViewById(R.id.bookDownload_Status)).getText().toString());
			// After the failure, the download screen's cancel button takes the library label.
			assertEquals("내서재 이동", ((TextView) d.findViewById(R.id.bookDownload_Cancel)).getText().toString());
		} finally {
			ConfigPath.m_defBookInfoUrl = url;
		}
	}

	@Test
	public void withoutRightsTheBuyPromptGoesToTheStore() throws Exception {
		OpenBookActivity a = toTheEnd(open("B1002", false));
		answer("구매");
		assertTrue(a.isFinishing());
		String url = "";
		// Drains every started intent; those with a component add their class name, the others
		// their data URL, each after a space.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			url += " " + (i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
		assertTrue(url, url.contains(" net.lorbevik.lorbevikViewer.library.LibActivity"));
		// Requires a single sign-on URL with non-empty uid and otp, product B1002 and an empty
		// trgProdSQ, either at the end or followed by another entry.
		assertTrue(url, url.matches(".* http://m.store.example/Auth/SSO\\?authType=P&uid=[^&]+&otp=[^&]+&svcSQ=1000010&prodSQ=B1002&trgProdSQ=( .*)?"));
	}

	@Test
	public void aNonDrmNextVolumeIsRegisteredAndAResumeDoesNotRestartItsDownload() throws Exception {
		OpenBookActivity a = toTheEnd(open("B1001", false));
		answer("다운로드");
		// Builds the download screen from the intent that the viewer started.
		ActivityController<DownloadBookActivity> c = Robolectric.buildActivity(DownloadBookActivity.class, shadowOf(a).getNextStartedActivity());
		c.setup();
		// A marker placed in the cache after setup must survive pause and resume; the test uses
		// this as the sign that the download was not started again.
		File mark = new File(ConfigPath.m_defPathCache, "mark");
		assertTrue(mark.createNewFile());
		c.pause().resume();
		assertTrue(mark.exists());
		r.oba = (OpenBookActivity) r.host.runFor(3000);
		r.settle();
		Book next = r.oba.m_BookItem;
		assertEquals("B1001", next.getKey());
		// The next volume was registered as an unencrypted book.
		assertTrue(!next.isDrm());
		assertTrue(Reader.html(r.oba.m_ThisBookView).contains("The road to the lighthouse ran along the top of the cliff"));
	}
}
