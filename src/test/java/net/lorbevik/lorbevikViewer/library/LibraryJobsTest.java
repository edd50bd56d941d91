/*
 * Drives LibActivity under Robolectric from the program's start, with books that TestBooks puts on
 * the shelf before the library opens. Each test calls begin, which clears all networks so the run
 * is offline and keeps the intro activity. It may then add books or groups through that activity,
 * and library answers the first-run dialog and polls until LibActivity shows; start combines these
 * for plain books. Assertions read the activity's fields and views, the BookMgr singleton,
 * ePubDB.db through dbInt, toasts and started intents. Waits advance the main looper in bounded
 * loops, so a stuck step ends in a failed assertion instead of a hang.
 */
package net.lorbevik.lorbevikViewer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LanreRo.Eink.Launcher;
import com.LanreRo.Eink.R;
import com.LanreRo.Eink.TestBooks;

import net.lorbevik.lorbevikViewer.autoLinkBook.AutoOpenBookActivity;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;
import net.lorbevik.lorbevikViewer.openCatoon.ComicActivity;
import net.lorbevik.lorbevikViewer.webstore.WebStoreActivity;

/** The library screen's jobs, each from the program's start (offline) with the books a test put on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
	/**
	 * Holds the EPUB files made by epub and the other builders.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * One Launcher per test carries the activity sequence; start, answer, runFor and launch all
	 * act on it.
	 */
	Launcher host = new Launcher();
	/**
	 * Set in begin only after host.start, so it is the instance the started program uses.
	 */
	BookMgr mgr;

	/** Starts the program offline, up to the first-run question. */
	Activity begin() throws Exception {
		// With no networks reported the program takes its offline path, which later assertions
		// such as the disabled version button rely on.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		Activity intro = host.start();
		mgr = BookMgr.getInstance();
		return intro;
	}

	/** Answers the first-run question (which) and runs on to the library. */
	LibActivity library(int which) throws Exception {
		// Waits at most 20 steps of 200 ms of looper time for the first-run dialog; if none shows,
		// answer is still tried.
		for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) host.runFor(200);
		Activity a = host.answer(which);
		// Polls up to 30 times at 300 ms; if another screen is still in front, the cast below
		// throws ClassCastException and fails the test.
		for (int i = 0; i < 30 && !(a instanceof LibActivity); i++) a = host.runFor(300);
		return (LibActivity) a;
	}

	/** The program's start with these books on the shelf and no bundled books. */
	LibActivity start(File... books) throws Exception {
		Activity intro = begin();
		for (File f : books) {
			// The intro activity is passed as the context for registering each book.
			TestBooks.onShelf(intro, f);
			Thread.sleep(2); // local book keys are the time in ms
		}
		// BUTTON_NEGATIVE declines the bundled book; firstRunPutsTheBundledBookOnTheShelf answers
		// BUTTON_POSITIVE and gets it.
		return library(DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * The identifier is built from the title, so books with different titles never share one.
	 */
	File epub(String title) throws Exception {
		return TestBooks.epub(tmp.getRoot(), title, "id-" + title);
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void touch(View v, int action) {
		// Down time and event time are the same moment, at point (10, 10) with no meta state,
		// which lies inside any laid-out cell.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
	}

	static void longPress(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		// A second of looper time between down and up outlasts Android's long-press timeout, so
		// the view's long-click handling runs instead of a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(v, MotionEvent.ACTION_UP);
	}

	static void back(Activity a) {
		// Calls onKeyDown directly, so only the activity's own key handling runs, with no dispatch
		// through the window.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static int dbInt(String sql) {
		// Opens its own read-only connection each call, leaving the program's connection
		// untouched.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ePubDB.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		// Callers pass count(*) or a lookup of one row; a query with no rows would make getInt
		// throw.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/** The activity the app asked Android to start, waiting for the app's background work. */
	Intent started() throws Exception {
		Intent next = null;
		// Up to 100 rounds: the real sleep gives background threads time, idleFor runs what they
		// posted to the main thread, and the first started intent ends the loop; null comes back
		// if none appears.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void shelfStylesPagingSearchSortAndDelete() throws Exception {
		// Imported out of alphabetical order so sorting by title changes what shows; seven books
		// are one more than a cover page holds.
		String[] titles = { "Gamma", "Alpha", "Eta", "Beta", "Zeta", "Delta", "Theta" };
		File[] books = new File[titles.length];
		for (int i = 0; i < titles.length; i++) books[i] = epub(titles[i]);
		LibActivity lib = start(books);
		TextView page = (TextView) lib.findViewById(R.id.Lib_Lbl_CurrentPage);

		// Cover shelf, newest import first, six a page.
		assertEquals(View.VISIBLE, lib.m_Content_BS.getVisibility());
		// Seven books at six a page give two pages; Theta, imported last, comes first, and Gamma,
		// imported first, is alone on page 2.
		assertEquals("1 / 2", text(page));
		assertEquals("Theta", text(lib.m_Content_BS.mBookTv10_title));
		click(lib, R.id.Lib_Menu_Btn_MoveNextPage);
		assertEquals("2 / 2", text(page));
		assertEquals("Gamma", text(lib.m_Content_BS.mBookTv10_title));
		// Deleting the last page's only book goes back to the page before.
		longPress(lib.m_Content_BS.mBookView10);
		click(lib, R.id.Lib_Menu_Btn_DelBook);
		host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1 / 1", text(page));
		assertEquals("Theta", text(lib.m_Content_BS.mBookTv10_title));

		// The list shelf, five a page; the choice is kept.
		click(lib, R.id.Lib_Menu_BookshelfStyle);
		// Six books at five a list row each give two pages.
		assertEquals(View.VISIBLE, lib.m_Content_BC.getVisibility());
		assertEquals("1 / 2", text(page));
		assertEquals("Author One 지음", text(lib.m_Content_BC.mBookTv0_author));
		// The shelf style is stored in tbl_Library's row with Idx 1, where the list style reads
		// back as 2.
		assertEquals(2, dbInt("select bookshelf_type from tbl_Library where Idx=1"));

		((EditText) lib.findViewById(R.id.Lib_Search_Boook)).setText("lph");
		assertEquals("1 / 1", text(page));
		assertEquals("Alpha", text(lib.m_Content_BC.mBookTv0_title));
		assertEquals("", text(lib.m_Content_BC.mBookTv1_title));
		click(lib, R.id.Lib_Menu_SearchBooks_Close);

		// Sort by title; the order is kept when the popup closes.
		click(lib, R.id.Lib_Menu_Btn_BookArrange);
		click(lib, R.id.Lib_sortBook_title);
		click(lib, R.id.Lib_Menu_Btn_Close_BookArrange);
		assertEquals("Alpha", text(lib.m_Content_BC.mBookTv0_title));
		assertEquals("Beta", text(lib.m_Content_BC.mBookTv1_title));
		// The title sort is stored in the same row, read back as 2.
		assertEquals(2, dbInt("select booksort_type from tbl_Library where Idx=1"));

		// Edit, select all, delete: the books' folders and rows go.
		String key = mgr.getBookList().get(0).getKey();
		click(lib, R.id.Lib_Menu_Btn_Edit);
		click(lib, R.id.Lib_Menu_Btn_BookSelectAll);
		// Delete is enabled only once something is selected.
		assertTrue(lib.findViewById(R.id.Lib_Menu_Btn_DelBook).isEnabled());
		click(lib, R.id.Lib_Menu_Btn_DelBook);
		host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, mgr.getBookList().size());
		// Each book's files sit in a folder named by its key under m_defPathBook, and the delete
		// removes it.
		assertFalse(new File(ConfigPath.m_defPathBook + key).exists());
		assertEquals(0, dbInt("select count(*) from tbl_Books"));
		assertEquals("", text(lib.m_Content_BC.mBookTv0_title));
	}

	@Test
	public void groupLayersAsGridListAndDetail() throws Exception {
		Activity intro = begin();
		File f = epub("Volume");
		// One EPUB file backs every volume; the group key, goods type and volume number place each
		// book in a group.
		TestBooks.inGroup(intro, f, "S1", "Series", ConfigValue.gGoodsType_SERIES, 1, "S1 vol 1", "Pub");
		TestBooks.inGroup(intro, f, "S1", "Series", ConfigValue.gGoodsType_SERIES, 2, "S1 vol 2", "Pub");
		TestBooks.inGroup(intro, f, "P2", "Package", ConfigValue.gGoodsType_PACKAGE, 1, "P2 vol 1", "");
		// Eleven episodes, one more than a detail page holds, so that group pages.
		for (int i = 1; i <= 11; i++) TestBooks.inGroup(intro, f, "R3", "Serial A", ConfigValue.gGoodsType_SERIAL, i, "A ep " + i, "Pub");
		TestBooks.inGroup(intro, f, "R4", "Serial B", ConfigValue.gGoodsType_SERIAL, 1, "B ep 1", "Pub");
		LibActivity lib = library(DialogInterface.BUTTON_NEGATIVE);
		click(lib, R.id.Lib_Menu_Btn_BookArrange);
		click(lib, R.id.Lib_sortBook_title); // Package, Serial A, Serial B, Series
		click(lib, R.id.Lib_Menu_Btn_Close_BookArrange);
		// After sorting, the cover slots read 10, 11, 12 then 20: Package, Serial A, Serial B,
		// then Series in slot 20.
		LibBS bs = lib.m_Content_BS;
		TextView page = (TextView) lib.findViewById(R.id.Lib_Lbl_CurrentPage);
		assertEquals("시리즈 2/20권", text(bs.mBookTv20_bksize));

		// A series as the cover grid; a long press there leaves it open.
		tap(bs.mBookView20);
		assertEquals(View.VISIBLE, lib.mAniChildBookCoverStyle.getVisibility());
		assertEquals("Series", text((TextView) lib.findViewById(R.id.Lib_Menu_Title_Tv)));
		// The grid shows volumes in order, so volume 2 is in the second slot.
		assertEquals("S1 vol 2", text(lib.mChildBookGrid.mBookTv11_title));
		// A long press inside the group grid neither starts editing nor opens a viewer, and the
		// layer stays up.
		longPress(lib.mChildBookGrid.mBookView10);
		assertEquals(View.VISIBLE, lib.mAniChildBookCoverStyle.getVisibility());
		assertFalse(lib.m_bEditingMode);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// In a group layer the Edit button closes the layer, as the next assertion shows.
		click(lib, R.id.Lib_Menu_Btn_Edit); // 닫기
		assertEquals(View.INVISIBLE, lib.mAniChildBookCoverStyle.getVisibility());

		// A serial as the detail list, ten a page; the next serial shows its own episodes.
		tap(bs.mBookView11);
		assertEquals(View.VISIBLE, lib.mAniChildBookDetailStyle.getVisibility());
		assertEquals("1 / 2", text(page));
		click(lib, R.id.Lib_Menu_Btn_MoveNextPage);
		assertEquals("2 / 2", text(page));
		assertEquals("A ep 11", text(lib.mChildStyleDetailListCtrl.mBookTv0_title));
		click(lib, R.id.Lib_Menu_Btn_Edit);
		// Serial B in slot 12 has one episode, so it shows 1 / 1.
		tap(bs.mBookView12);
		assertEquals("1 / 1", text(page));
		assertEquals("B ep 1", text(lib.mChildStyleDetailListCtrl.mBookTv0_title));
		// One row only, and the second row is blank, so rows left over from Serial A's page are
		// cleared.
		assertEquals(1, lib.mChildStyleDetailListCtrl.getChildCount());
		assertEquals("", text(lib.mChildStyleDetailListCtrl.mBookTv1_title));
		click(lib, R.id.Lib_Menu_Btn_Edit);

		// In the list style a series opens as the list; the next group's row shows no stale publisher.
		click(lib, R.id.Lib_Menu_BookshelfStyle);
		// In the list shelf the sorted order puts Series at item 3.
		tap(lib.m_Content_BC.mItem3);
		assertEquals(View.VISIBLE, lib.mAniChildBookListStyle.getVisibility());
		// The asserted text is the Pub publisher with a separator in front.
		assertEquals("  |  Pub", text(lib.mChildBookListStyle.mBookTv0_publisher));
		click(lib, R.id.Lib_Menu_Btn_Edit);
		// Item 0 is the Package, whose volume has an empty publisher, so the row must not keep Pub
		// from the series.
		tap(lib.m_Content_BC.mItem0);
		assertEquals("P2 vol 1", text(lib.mChildBookListStyle.mBookTv0_title));
		assertEquals("", text(lib.mChildBookListStyle.mBookTv0_publisher));
	}

	@Test
	public void emptyGroupPagesWithoutError() throws Exception {
		Activity intro = begin();
		// A series whose only volume is deleted from the database before the library opens,
		// leaving the group empty.
		Book vol = TestBooks.inGroup(intro, epub("Volume"), "S1", "Series", ConfigValue.gGoodsType_SERIES, 1, "S1 vol 1", "Pub");
		// deleteDB_Book takes keys already wrapped in single quotes.
		mgr.deleteDB_Book(intro, "'" + vol.getKey() + "'");
		LibActivity lib = library(DialogInterface.BUTTON_NEGATIVE);
		tap(lib.m_Content_BS.mBookView10);
		click(lib, R.id.Lib_Menu_Btn_MoveNextPage);
		click(lib, R.id.Lib_Menu_Btn_MoveLastPage);
		// An empty group reports zero pages while the page counter stays at 1, and paging forward
		// or to the last page throws nothing.
		assertEquals("1 / 0", text((TextView) lib.findViewById(R.id.Lib_Lbl_CurrentPage)));
	}

	@Test
	public void longPressSelectsAndMenuKeyLeavesEditing() throws Exception {
		LibActivity lib = start(epub("Alpha"), epub("Beta"));
		// A long press on a book both enters editing and selects that book, without opening a
		// viewer.
		longPress(lib.m_Content_BS.mBookView10);
		assertTrue(lib.m_bEditingMode);
		assertTrue(mgr.getBook(lib.m_Content_BS.mBookKeyList.get(0)).mUxSeletedStatus);
		assertTrue(lib.findViewById(R.id.Lib_Menu_Btn_DelBook).isEnabled());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The menu key leaves editing and puts the normal menu back: store button shown, edit
		// submenu hidden, Edit label restored.
		lib.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(lib.m_bEditingMode);
		assertEquals(View.VISIBLE, lib.findViewById(R.id.Lib_Menu_Btn_WebStore).getVisibility());
		assertEquals(View.INVISIBLE, lib.findViewById(R.id.Lib_SubMenuEditMode).getVisibility());
		assertEquals("편집", text((TextView) lib.findViewById(R.id.Lib_Menu_Btn_Edit)));

		// An empty cell starts editing with nothing selected.
		longPress(lib.m_Content_BS.mBookView12);
		assertTrue(lib.m_bEditingMode);
		assertFalse(lib.findViewById(R.id.Lib_Menu_Btn_DelBook).isEnabled());
	}

	@Test
	public void opensADownloadedBookInItsViewer() throws Exception {
		// Newest first puts the comic, imported second, in slot 10 and the novel in slot 11.
		LibActivity lib = start(epub("Novel"), TestBooks.comic(tmp.getRoot(), "Comic", "id-comic", 2));
		tap(lib.m_Content_BS.mBookView10);
		// The comic opens in ComicActivity and the EPUB in OpenBookActivity, and BookMgr's
		// selected book is set before each start.
		assertEquals(ComicActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("Comic", mgr.getSelectBook().mTitle);
		tap(lib.m_Content_BS.mBookView11);
		assertEquals(OpenBookActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("Novel", mgr.getSelectBook().mTitle);
	}

	@Test
	public void preferencesSlideInAndOut() throws Exception {
		LibActivity lib = start(epub("Alpha"));
		click(lib, R.id.Lib_Menu_Btn_SetPref);
		// Lets the slide animation finish before the scroll position is read.
		host.runFor(300);
		PrefLatFrm pref = lib.mPrefLatFrm;
		assertEquals(View.VISIBLE, pref.getVisibility());
		// The panel is a horizontal scroll view: fully open means scrolled by the content width
		// mPrefContentLatW, closed means scrollX 0.
		assertEquals(pref.mPrefContentLatW, pref.mHorSv.getScrollX());
		TextView version = (TextView) lib.findViewById(R.id.Lib_Menu_Btn_ReaderUpdate);
		assertEquals("리더 버전 1.0(최신 버전)", text(version));
		// The version button is disabled, and its text shows version 1.0.
		assertFalse(version.isEnabled());

		assertTrue(lib.findViewById(R.id.lib_Btn_FreeBook_Download).hasOnClickListeners()); // the download is the store's job
		// No free-book download has run, so the date label is empty.
		assertEquals("", text((TextView) lib.findViewById(R.id.lib_Pref_FreeBook_Download_Date)));

		click(lib, R.id.Lib_Btn_PrefLat_Close);
		host.runFor(300);
		assertEquals(View.INVISIBLE, pref.getVisibility());
		assertEquals(0, pref.mHorSv.getScrollX());
	}

	@Test
	public void importsLocalFilesAndReportsOnesAlreadyThere() throws Exception {
		// A folder on external storage that the store's local browser reaches through SdCard and
		// then import.
		File dir = new File(Environment.getExternalStorageDirectory(), "import");
		dir.mkdirs();
		TestBooks.epub(dir, "Novel", "id-novel");
		StringBuilder txt = new StringBuilder();
		// Each paragraph is 25000 characters made by replacing the NUL chars of a new char array,
		// followed by a blank line.
		for (int i = 0; i < 3; i++) txt.append(new String(new char[25000]).replace('\0', 'x')).append("\r\n\r\n");
		txt.append("한글"); // UTF-8 text after an ASCII start
		FileOutputStream out = new FileOutputStream(new File(dir, "Notes.txt"));
		out.write(txt.toString().getBytes("UTF-8"));
		out.close();
		// The shelf starts with Alpha only, so the count after the import is 1 plus the two files.
		LibActivity lib = start(epub("Alpha"));

		click(lib, R.id.Lib_Menu_Btn_ImportBook);
		Activity store = host.runFor(300);
		assertTrue(store instanceof WebStoreActivity);
		// The import button opens the store activity in its bookshelf style, given by this extra.
		assertEquals("WEB_BOOKSHELF", store.getIntent().getStringExtra("lorbeVikWebStoreStyle"));
		click(store, R.id.Store_Btn_LocalStorage);
		assertEquals(View.VISIBLE, store.findViewById(R.id.StoreBodyStyleLocal).getVisibility());
		ListView files = (ListView) store.findViewById(R.id.IB_FilesListView);
		pick(files, "SdCard");
		pick(files, "import");
		// The import folder holds exactly the two files written above.
		assertEquals(2, files.getAdapter().getCount());
		click(store, R.id.BI_Btn_SelectAll);
		click(store, R.id.BI_Btn_ImportBook);
		waitForToast();
		assertEquals("내서재에 도서 등록이 완료되었습니다", ShadowToast.getTextOfLatestToast());
		// Alpha plus the EPUB and the text file.
		assertEquals(3, mgr.getBookList().size());

		// Importing the same selection again adds nothing; the toast names each file that is
		// already there.
		click(store, R.id.BI_Btn_ImportBook);
		waitForToast();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("이미 존재합니다"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("[id_novel.epub]"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("[Notes.txt]"));
		assertEquals(3, mgr.getBookList().size());

		click(store, R.id.IB_Menu_Btn_Library);
		// Three books fit one cover page; Alpha, imported first, is last, in slot 12.
		lib = (LibActivity) host.runFor(300);
		assertEquals("1 / 1", text((TextView) lib.findViewById(R.id.Lib_Lbl_CurrentPage)));
		assertEquals("Alpha", text(lib.m_Content_BS.mBookTv12_title));
		Book notes = null;
		for (Book b : mgr.getBookList()) if (b.mTitle.equals("Notes")) notes = b;
		assertEquals(2, notes.m_listToc.size()); // three paragraphs of 25000 characters, paged at 40000
		// The Korean tail lands in the second content page and comes back intact, so text that
		// starts as ASCII is still read as UTF-8.
		assertTrue(new String(Files.readAllBytes(new File(notes.getDefRootPath() + "OPS/01/content_2.html").toPath()), "UTF-8").contains("한글"));
	}

	/**
	 * Builds each row fresh from the adapter with no recycled view and clicks the first whose
	 * title matches, with the position used as id; no match throws.
	 */
	void pick(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(text((TextView) row.findViewById(R.id.M_FileItem_Title)))) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	void waitForToast() throws Exception {
		// Resetting first stops an older toast from ending the wait; then up to 50 steps of 100
		// ms.
		ShadowToast.reset();
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) host.runFor(100);
	}

	@Test
	public void importRulesForEpub3AndBrokenFiles() throws Exception {
		LibActivity lib = start(epub("Alpha"));
		File zip = new File(tmp.getRoot(), "broken.epub");
		// A zip holding only container.xml, so the package file it points to is absent.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry("META-INF/container.xml"));
		zos.write(TestBooks.CONTAINER.getBytes("UTF-8"));
		zos.close();
		// regItem signals the broken file by returning 2 instead of throwing.
		assertEquals(2, ImportBook.regItem(lib, "L1", mgr, zip.getAbsolutePath(), 10, 10));

		// An EPUB 3 book: its contents come out as two entries whose hrefs keep the OEBPS/ prefix.
		Book book = TestBooks.onShelf(lib, TestBooks.epub3(tmp.getRoot(), "Three", "id-three"));
		assertEquals(2, book.m_listToc.size());
		assertEquals("OEBPS/ch1.xhtml", book.m_listToc.get(0).mHref);
	}

	@Test
	public void opensAnEpubHandedOverByAnotherApp() throws Exception {
		File file = epub("Shared");
		// Android starts it in the installed app (storage mounted, permissions granted), with no activity before it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// ACTION_VIEW with a file URI and the EPUB MIME type, as another app would send it.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/epub+zip");
		// The program starts at AutoOpenBookActivity, which then starts the viewer itself.
		assertTrue(host.launch(view) instanceof AutoOpenBookActivity);
		assertEquals(OpenBookActivity.class.getName(), started().getComponent().getClassName());
		Book book = BookMgr.getInstance().getSelectBook();
		assertEquals("Shared", book.mTitle);
		// The shared file is registered once in tbl_Books under the selected book's key.
		assertEquals(1, dbInt("select count(*) from tbl_Books where BkKey='" + book.getKey() + "'"));
	}

	@Test
	public void firstRunPutsTheBundledBookOnTheShelf() throws Exception {
		begin();
		LibActivity lib = library(DialogInterface.BUTTON_POSITIVE);
		// Answering yes puts exactly the bundled book on the shelf.
		assertEquals(1, mgr.getBookList().size());
		assertEquals("서재 사용 안내", text(lib.m_Content_BS.mBookTv10_title));
		// It is stored under a fixed key with reg_type 101.
		assertEquals(1, dbInt("select count(*) from tbl_Books where BkKey='1000001' and reg_type=101"));
	}

	@Test
	public void backClosesTheInnermostLayerThenExitsOnTheSecondPress() throws Exception {
		Activity intro = begin();
		TestBooks.inGroup(intro, epub("Volume"), "S1", "Series", ConfigValue.gGoodsType_SERIES, 1, "S1 vol 1", "Pub");
		LibActivity lib = library(DialogInterface.BUTTON_NEGATIVE);
		// Back closes layers innermost first: the preference panel, then the group layer, then
		// editing, and only then counts toward exit.
		click(lib, R.id.Lib_Menu_Btn_SetPref);
		host.runFor(300);
		back(lib);
		host.runFor(300);
		assertEquals(View.INVISIBLE, lib.mPrefLatFrm.getVisibility());
		tap(lib.m_Content_BS.mBookView10);
		assertEquals(View.VISIBLE, lib.mAniChildBookCoverStyle.getVisibility());
		back(lib);
		assertEquals(View.INVISIBLE, lib.mAniChildBookCoverStyle.getVisibility());
		click(lib, R.id.Lib_Menu_Btn_Edit);
		back(lib);
		assertFalse(lib.m_bEditingMode);
		// The first press with nothing left open only shows the toast, and the activity keeps
		// running.
		back(lib);
		assertFalse(lib.isFinishing());
		assertEquals("'뒤로'버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		back(lib);
		assertTrue(lib.isFinishing()); // onDestroy would end the process (System.exit), so the test stops here
	}
}
