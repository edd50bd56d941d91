package net.lorbevik.lorbevikViewer.openBook;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;

import com.LanreRo.Eink.Launcher;
import com.LanreRo.Eink.R;
import com.LanreRo.Eink.TestBooks;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;

/**
 * The program from its start with a book on the shelf, and the page engine's part: no page script runs under Robolectric,
 * so each chapter view is told its load finished and is answered through its JavascriptBridge. The stand-in engine gives
 * every chapter PAGES pages, page p at node position 100 * p, and fragments on page 2.
 */
class Reader {
	static final int PAGES = 3;
	final Launcher host = new Launcher();
	LibActivity lib;
	OpenBookActivity oba;
	final Map<Object, Object> done = new IdentityHashMap<Object, Object>();

	LibActivity start() throws Exception {
		return lib = (LibActivity) host.toLibrary();
	}

	Book plain() throws Exception {
		return TestBooks.onShelf(lib, TestBooks.epub(lib.getExternalFilesDir(null), "Plain", "urn:plain:" + System.nanoTime()));
	}

	/** A DRM book of reader1's on this device, imported as the store download does (ImportBook.regDRMItem). */
	Book drm(String key, String next) throws Exception {
		BookMgr mgr = BookMgr.getInstance();
		mgr.setUserId(lib, "reader1", "reader1");
		String ident = "urn:drm:" + key, key3 = Data9Drm.getRightsKey("3", "reader1", ident, mgr.getDeviceId());
		File epub = TestBooks.drmEpub(lib.getExternalFilesDir(null), "Locked", ident, key3);
		return ImportBook.regDRMItem(lib, key, mgr, epub.getPath(), 60, 80, "", "0", next, "1", "1", "EPUB", "EPUB", "", "", "", "", "",
				"Locked", "Ann", "Pub", "", "", 0, 112, "0.01", 21, 0);
	}

	/** Opens a book as a tap on the shelf does, and plays the page engine until the chapter is shown. */
	OpenBookActivity open(Book book) throws Exception {
		lib.doOpenBooks(book);
		oba = (OpenBookActivity) host.runFor(300);
		settle();
		return oba;
	}

	/** Runs the app for about 2 s, the stand-in engine answering each chapter view. */
	void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			if (oba != null)
				for (OpenBookView v : views())
					engine(v);
			host.runFor(100);
		}
	}

	List<OpenBookView> views() {
		List<OpenBookView> list = new ArrayList<OpenBookView>();
		list.add(oba.m_ThisBookView);
		ViewGroup next = (ViewGroup) oba.findViewById(R.id.OB_Frm_Content_NextChapter);
		for (int i = 0; i < next.getChildCount(); i++)
			list.add((OpenBookView) next.getChildAt(i));
		return list;
	}

	static JavascriptBridge js(OpenBookView v) {
		return (JavascriptBridge) shadowOf(v).getJavascriptInterface("lorbevikProxy");
	}

	static String url(OpenBookView v) {
		return shadowOf(v).getLastLoadedUrl();
	}

	static String html(OpenBookView v) {
		return shadowOf(v).getLastLoadDataWithBaseURL().data;
	}

	void engine(OpenBookView v) {
		ShadowWebView s = shadowOf(v);
		if (s.getLastLoadDataWithBaseURL() != null && done.put(s.getLastLoadDataWithBaseURL(), v) == null)
			s.getWebViewClient().onPageFinished(v, s.getLastLoadDataWithBaseURL().baseUrl);
		String url = s.getLastLoadedUrl();
		if (url == null || done.put(url, v) != null)
			return;
		JavascriptBridge js = js(v);
		Matcher m;
		if (url.contains("LORBEVIK_INIT_PAGE") || url.contains("LORBEVIK_SET_CONFIGS"))
			js.onTotalPageChanged(PAGES, js.m_nWidth, js.m_nHeight, "");
		else if ((m = Pattern.compile("GET_LOCATION\\( (\\d+) \\)").matcher(url)).find())
			js.onGetLocation(200, 3, 100 * Integer.parseInt(m.group(1)), "Page " + m.group(1));
		else if ((m = Pattern.compile("GET_PAGE\\( \\d+, (\\d+)\\)").matcher(url)).find())
			js.onGetPage(200, Integer.parseInt(m.group(1)) / 100);
		else if (url.contains("GET_PAGE_BY_FRAGMENT"))
			js.onGetPageByFragment(200, 2);
		else if (url.contains("GET_PAGES")) {
			StringBuilder pages = new StringBuilder();
			for (m = Pattern.compile("pos:(\\d+)").matcher(url); m.find();)
				pages.append(pages.length() == 0 ? "" : ",").append(Integer.parseInt(m.group(1)) / 100);
			js.onGetPages(200, pages.toString());
		}
	}

	static int rows(String table) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ePubDB.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}
}
