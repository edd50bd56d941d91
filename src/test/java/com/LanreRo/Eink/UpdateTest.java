package com.LanreRo.Eink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgmt.Manager;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.OB_DBManager;

/** The first start of the reader over an older install: its database and its legacy category tree. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Test
	public void version3InstallEndsOnTheShelf() throws Exception {
		update(3);
	}

	@Test
	public void version5InstallEndsOnTheShelf() throws Exception {
		update(5);
	}

	/** An ids file that holds no id: the books are still taken over, with no owner. */
	@Test
	public void anInstallWithoutAStoredIdEndsOnTheShelf() throws Exception {
		update(3, "\n");
	}

	void update(int version) throws Exception {
		update(version, null);
	}

	/**
	 * Version 3 kept its books only in the category tree; version 5 also has B1 (migrated before) in tbl_Books.
	 * The ids file holds reader1's id, or the given text.
	 */
	void update(int version, String ids) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Version 3 had the tables its <3 step makes; version 5 had today's, but tbl_Books without the <6 columns.
		if (version == 3) app.deleteDatabase("ePubDB.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ePubDB.db"), null);
		if (version == 3) {
			db.execSQL(OB_DBManager.gDBCreate_BookLog);
			db.execSQL(OB_DBManager.gDBCreate_Pref_ReaderGuideUI);
		} else {
			db.execSQL("drop table tbl_Books");
			db.execSQL(OB_DBManager.gDBCreate_Books.replace("BookStatus integer, ", "").replace("BkNxTitle text, ", "").replace("BKNxFile_type integer, ", ""));
			ContentValues b1 = new ContentValues();
			b1.put("BkKey", "B1"); b1.put("OwnerId", "reader1"); b1.put("AttrVer", 2); b1.put("OldPathKey", "F1"); b1.put("file_type", 2);
			b1.put("file_size", "0.5"); b1.put("BkGrpType", 21); b1.put("BkGrpKey", "0"); b1.put("reg_type", 1); b1.put("title", "Book 1");
			db.insert("tbl_Books", null, b1);
		}
		db.setVersion(version);
		db.close();

		// A new process (the singletons outlive a Robolectric test): the app opens the older database.
		Manager.destroy();
		Manager.createInstance();
		BookMgr.destroy();
		BookMgr.createInstance();
		app.onCreate();
		Launcher host = new Launcher();
		host.start();

		// IntroActivity has set the storage root and the device id; its update task runs after the intro animation.
		String did = BookMgr.getInstance().getDeviceId();
		write(ConfigPath.m_defFileIds, ids != null ? ids : "\n" + Data9Drm.Encrypt("reader1", Data9Drm.getKey4Android(did)) + "\n");
		write(ConfigPath.m_defFileCategorys, "<Categorys idx=\"0\"><Category key=\"CAT\" idx=\"0\"><![CDATA[Books]]></Category></Categorys>");
		write(ConfigPath.m_defPathCategory + "CAT.xml", "<Books><Book key=\"F1\" /><Book key=\"F2\" /></Books>");
		for (int i = 1; i <= 2; i++) {
			write(ConfigPath.m_defPathBook + "F" + i + "/BookInfo.xml", "<Book><IdentKey>urn:book" + i + "</IdentKey><BKey>B" + i
				+ "</BKey><GrpKey>0</GrpKey><EndDate>9999-12-31 23:59</EndDate><Title><![CDATA[Book " + i + "]]></Title><FileType>.epub</FileType></Book>");
			write(ConfigPath.m_defPathBook + "F" + i + "/BookToc.xml", "<List><Spine><Item><Dep>1</Dep><Id>c1</Id><Href>OEBPS/c1.xhtml</Href>"
				+ "<Frag/><Title>Chapter</Title></Item></Spine><Ncx></Ncx><Resources></Resources></List>");
		}

		Activity last = host.runFor(1000);
		for (int i = 0; i < 60 && !(last instanceof LibActivity); i++) last = host.runFor(500);
		assertTrue(last instanceof LibActivity);
		db = SQLiteDatabase.openDatabase(app.getDatabasePath("ePubDB.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(6, db.getVersion());
		db.close();
		// The shelf's own query (by title), and the books in memory.
		BookMgr mgr = BookMgr.getInstance();
		List<String> shelf = new ArrayList<String>();
		mgr.selectDB_BookKey(app, mgr.getUserId(), 2, -1, shelf, ConfigValue.gGrpType_condi_grp_single, 0, "");
		assertEquals("[B1, B2]", shelf.toString());
		String books = "";
		for (Book b : mgr.getBookList()) books += b.mKey + " " + b.mTitle + ";";
		assertEquals("B1 Book 1;B2 Book 2;", books);
		// Loaded once: AutoOpenBookActivity does not load the categories again.
		assertTrue(Manager.getInstance().m_bInit);
	}

	static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
