/*
 * Checks the first start: Launcher must show the intro first and end on the library, and the
 * Application must have created its database with each listed table and one library row with Idx
 * 1. The database test starts no activity, since Robolectric runs the Application's onCreate
 * before each test.
 */
package com.LanreRo.Eink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startReachesTheLibrary() throws Exception {
		Launcher host = new Launcher();
		Activity last = host.toLibrary();
		// shown keeps activities in launch order, so index 0 is the first screen.
		assertTrue(host.shown.get(0) instanceof IntroActivity);
		assertTrue(last instanceof LibActivity);
	}

	@Test
	public void applicationCreatesTheDatabase() {
		// ReaderApplication.onCreate has run: a first launch, so the free books are offered.
		assertTrue(BookMgr.getInstance().mIsImportFreeloadBook);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ePubDB.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The schema version the app's create step sets.
		assertEquals(6, db.getVersion());
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
		while (c.moveToNext()) tables.add(c.getString(0));
		c.close();
		// Each name is checked on its own, so extra tables do not fail the test.
		for (String t : new String[] { "tbl_Books", "tbl_Books_Toc", "tbl_Books_TocRes", "tbl_Books_Bookmark", "tbl_Books_Highlight",
				"tbl_Books_Memo", "tbl_Books_RecentInfo", "tbl_Books_LastUsedLog", "tbl_Library", "tbl_ReaderInfo",
				"tbl_Books_Pref_Contents", "tbl_Books_Pref_Device" })
			assertTrue(t, tables.contains(t));
		c = db.rawQuery("select count(*) from tbl_Library where Idx=1", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		db.close();
	}
}
