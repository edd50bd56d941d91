/*
 * Stores an e-book library in SQLite through OB_DBManager: book rows, reading position,
 * table-of-contents entries, TOC resource names, bookmarks, highlights, memos, and device and
 * content preferences. Each public method creates its own OB_DBManager with that class's name and
 * version, calls one or more underscore helpers, and then closes the manager. Each helper takes
 * its own SQLiteDatabase handle from the manager and mostly closes it before returning. Child
 * tables are tied to a book by BkKey, and many updates also match OwnerId. Book's loaded flag is
 * set to true or false by the insert paths, and selectDB_BookDatas reads the child tables only
 * while that flag is false.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.List;

import net.lorbevik.lorbevikViewer.openBook.preference.PrefBook;

/**
 * mDB, mDBPath and gDBName serve the direct-open path through openDatabase and existDB, which
 * works on its own file path instead of going through OB_DBManager.
 */
public class DBMgr {
	SQLiteDatabase mDB =null;
	/**
	 * Stays empty when the no-argument constructor is used, and is filled in only by the Context
	 * constructor.
	 */
	public String mDBPath = "";
	/**
	 * This file name is joined to the app's databases directory in the Context constructor. It is
	 * a different field from OB_DBManager.gDBName, which every OB_DBManager built in this class
	 * receives.
	 */
	public String gDBName = "ePubDB.db";

	public DBMgr() {
		mDBPath = "";
	}
	
	/**
	 * Builds the path from the platform data directory, for example "/data" + "/data/" + p +
	 * "/databases/" + "ePubDB.db" for a package named p, which gives
	 * /data/data/p/databases/ePubDB.db.
	 */
	public DBMgr(Context ctx) {
		mDBPath = Environment.getDataDirectory().getAbsolutePath()
				+ "/data/" + ctx.getPackageName() + "/databases/" 
				+ gDBName;
	}
	
	/**
	 * Reports only whether a file exists at mDBPath, without opening it.
	 */
	private boolean existDB(Context ctx) {
		File dbFile = new File(mDBPath);
		return dbFile.exists();
	}

	private boolean openDatabase(Context ctx) {
		// The existence check has to run before the open call, because CREATE_IF_NECESSARY creates
		// the file, and after that a new database can no longer be told apart from an existing
		// one.
		boolean dbExist = existDB(ctx);
		try {
			// Opens read-write and creates the file if it is missing. If this throws, the method
			// returns false and mDB keeps its previous value.
			mDB = SQLiteDatabase.openDatabase(mDBPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch (Exception e) {
			return false;
		}
		// createTable runs only when the file did not exist before this call.
		if (dbExist == false) {
			createTable();
		}
		return true;
	}

	private void dropTable() {
	}

	private boolean createTable() {
		
		return true;
	}

	/**
	 * For each book, writes the main row, the preference row, the recent-info row, both TOC lists,
	 * bookmarks, highlights, memos and TOC resources, in that order, and then marks the book as
	 * loaded so selectDB_BookDatas does not read it again. The helpers' results are not combined,
	 * so the method returns true whatever they report.
	 */
	public boolean insertDB_Book(Context ctx, List<Book> bookList) {
		// One manager is shared by every book in the loop and is closed only after the last book.
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		for (Book bk : bookList) {
			_insertDB_Book(dbMgr, bk);
			_insertDB_Pref_Book(dbMgr, bk); 
			_insertDB_BookMeta(dbMgr, bk); 			
			_insertDB_initToc(dbMgr, bk);
			_insertDB_Bookmark(dbMgr, bk);			
			_insertDB_Highlight(dbMgr, bk);			
			_insertDB_Memo(dbMgr, bk);
			_insertDB_initTocRes(dbMgr, bk);			
			
			bk.setLoadedBookDatas(true);
		}
		dbMgr.close();
		
		return true;
	}
	
	/**
	 * Single-book variant that writes the book row, the preference row, the recent-info row, both
	 * TOC lists and the TOC resources. It leaves out bookmarks, highlights and memos, yet still
	 * sets the loaded flag.
	 */
	public boolean insertDB_Book(Context ctx, Book bk) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		_insertDB_Book(dbMgr, bk);
		_insertDB_Pref_Book(dbMgr, bk); 
		
		_insertDB_BookMeta(dbMgr, bk);
		
		_insertDB_initToc(dbMgr, bk);
		_insertDB_initTocRes(dbMgr, bk);			
		
		bk.setLoadedBookDatas(true);
		dbMgr.close();
		
		return true;
	}
	
	/**
	 * Writes only the tbl_Books row and the preference row, and clears the loaded flag. A later
	 * selectDB_BookDatas call will therefore query the child tables for this book.
	 */
	public boolean insertDB_MetaItem(Context ctx, Book bk) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		_insertDB_Book(dbMgr, bk);
		_insertDB_Pref_Book(dbMgr, bk);
		bk.setLoadedBookDatas(false);
		dbMgr.close();
		return true;
	}
	
	/**
	 * Writes the per-file data (recent-info row, TOC rows and TOC resources) that
	 * insertDB_MetaItem leaves out, and then sets the loaded flag.
	 */
	public boolean insertDB_MetaFile(Context ctx, Book bk) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		_insertDB_BookMeta(dbMgr, bk);
		_insertDB_initToc(dbMgr, bk);
		_insertDB_initTocRes(dbMgr, bk);			
		
		bk.setLoadedBookDatas(true);
		dbMgr.close();
		return true;
	}
	
	
	
	/**
	 * Updates viewer type, read direction, status and identifier of the row matching both the
	 * book's key and its owner.
	 */
	public boolean updateDB_BookStatus(Context ctx, Book bk) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		_updateDB_BookStatus(dbMgr, bk);
		dbMgr.close();
		return true;
	}
	
	
	
	/**
	 * Appends matching Book objects to the caller's list. If the query fails, false is returned
	 * and any rows already added stay in the list.
	 */
	public boolean selectDB_Book(Context ctx, List<Book> bookList, int SortType, int RegType, String strUserId) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _selectDB_Book(ctx, bookList, dbMgr, SortType, RegType, strUserId);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * Returns only BkKey strings, filtered and ordered as described at _selectDB_BookKey, appended
	 * to bookList.
	 */
	public boolean selectDB_BookKey(Context ctx, List<String> bookList, String strUserId, int SortType, int RegType, int nConditionGrpType, int nConditionSecretMode, String strSearchWord) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _selectDB_BookKey(ctx, bookList, dbMgr, strUserId, SortType, RegType, nConditionGrpType, nConditionSecretMode, strSearchWord);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * Calls the same helper with the same arguments as selectDB_BookKey, so both return the same
	 * keys for the same input.
	 */
	public boolean selectDB_BookKey_SearchBook(Context ctx, List<String> bookList, String strUserId, int SortType, int RegType, int nConditionGrpType, int nConditionSecretMode, String strSearchWord) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _selectDB_BookKey(ctx, bookList, dbMgr, strUserId, SortType, RegType, nConditionGrpType, nConditionSecretMode, strSearchWord);
		
		dbMgr.close();
		
		return result;
	}

	/**
	 * Appends the keys of the books whose BkGrpKey equals GrpBookKey, ordered by BkOrder.
	 */
	public boolean selectDB_ChildBookKey(Context ctx, String GrpBookKey, List<String> listBook) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _selectDB_ChildBookKey(ctx, listBook, dbMgr, GrpBookKey);
		
		dbMgr.close();
		
		return result;
	}

	/**
	 * strBookKeys is pasted as-is between the parentheses of an IN clause in every table, so it
	 * must already be a comma-separated list of SQL literals.
	 */
	public boolean deleteDB_Book(Context ctx, String strBookKeys) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _deleteDB_Book(dbMgr, strBookKeys);
		
		dbMgr.close();
		
		return result;		
	}
	
	
	/**
	 * Sets SecretMode on every listed book owned by strUserId. strBookKeys follows the same format
	 * rule as deleteDB_Book.
	 */
	public boolean updateDB_Book_SecretMode(Context ctx, int nSecretMode, String strBookKeys, String strUserId) 
	{
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _updateDB_Book_SecretMode(dbMgr, nSecretMode, strBookKeys, strUserId);
		
		dbMgr.close();
		
		return result;		
	}
	
	
	/**
	 * Resets SecretMode to 0 on every book of the given owner, whatever its current value.
	 */
	public boolean updateDB_Book_SecretMode_Clear(Context ctx, String strUserId)
	{
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _updateDB_Book_SecretMode_Clear(dbMgr, strUserId);
		
		dbMgr.close();
		
		return result;		
	}
	
	
	
	/**
	 * Loads a book's detail data lazily: only while the loaded flag is false does it read the book
	 * info, the preference, the recent position, both TOCs, bookmarks, highlights and memos. Once
	 * the flag is set, repeated calls return true without touching the database.
	 */
	public boolean selectDB_BookDatas(Context ctx, Book bk) {
		if (bk.isLoadedBookDatas() == false) {
			OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);

			_selectDB_BookInfo(dbMgr, bk);
			_selectDB_Pref_Book(dbMgr, bk);
			_selectDB_BookMeta(dbMgr, bk);
			
			// _selectDB_Toc appends to whatever lists these getters return; it does not replace
			// them.
			List<BookTocItem> listTocSpine = bk.getTocList();
			List<BookTocItem> listTocNcx = bk.getTocListNcx();
			_selectDB_Toc(listTocSpine, listTocNcx, dbMgr, bk);

			_selectBookmark(dbMgr, bk);
			_selectHighlight(dbMgr, bk);
			_selectMemo(dbMgr, bk);
			
			// PDF bookmarks are ordered by page index and EPUB bookmarks by sortBookMark. Any
			// other file type keeps the order in which rows were read.
			if (bk.getFileType() == ConfigValue.gFileType_pdf) {
				bk.sortBookMarkByPageIndex();
			} else if (bk.getFileType() == ConfigValue.gFileType_epub) {
				bk.sortBookMark();
			}
			
			dbMgr.close();
			// The flag is set even if some helper returned false, so a failed read is not retried
			// on the next call.
			bk.setLoadedBookDatas(true);
		}
		
		return true;	
	}
	
	public boolean selectDB_TocResources(Context ctx, Book bk) {
		// An empty resource list is what marks "not yet loaded". A book that has no rows in
		// tbl_Books_TocRes is therefore queried again on every call.
		if (bk.getTocResList().size() <= 0) {
			OB_DBManager dbMgr = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);			
			_selectDB_TocResources(dbMgr, bk);
			dbMgr.close();
		}
		return true;
	}

	/**
	 * Saves the reading position and RecentTime; see _updateBookData for the rows that change.
	 */
	public boolean updateBookData(Context ctx, Book bk) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _updateBookData(dbMgr, bk);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * Rewrites the registration, rental, recent and purchase fields of one book, matched by key
	 * and owner.
	 */
	public boolean updateBookRO(Context ctx, Book bk) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _updateBookRO(dbMgr, bk);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * Updates the rental time fields of every book in the list within a single transaction.
	 */
	public boolean update_RO_Only(Context ctx, List<Book> bookList) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _update_RO_Only(dbMgr, bookList);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * Writes only BkGrpConclude for the group book.
	 */
	public boolean updateGrpBook(Context ctx, Book grpBook) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _updateGrpBook(dbMgr, grpBook);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * Inserts one bookmark row and stores its new row id in bkMark.mDBKey, which deleteBookmark
	 * later takes as aKey.
	 */
	public boolean insertBookmark(Context ctx, Book bk, BookListsData bkMark) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _insertDB_Bookmark(dbMgr, bk, bkMark);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * aKey is the akey value that was returned into mDBKey when the bookmark was inserted.
	 */
	public boolean deleteBookmark(Context ctx, long aKey) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _deleteBookmark(dbMgr, aKey);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * Inserts one highlight and stores its row id in highlight.mDBKey.
	 */
	public boolean insertHighlight(Context ctx, Book bk, BookListsData highlight) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _insertDB_Highlight(dbMgr, bk, highlight);
		
		dbMgr.close();
		
		return result;
	}
	
	public boolean deleteHighlight(Context ctx, long aKey) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _deleteHighlight(dbMgr, aKey);
		
		dbMgr.close();
		
		return result;
	}

	/**
	 * Inserts one memo and stores its row id in memo.mDBKey.
	 */
	public boolean insertMemo(Context ctx, Book bk, BookListsData memo) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _insertDB_Memo(dbMgr, bk, memo);
		
		dbMgr.close();
		
		return result;
	}
	
	public boolean deleteMemo(Context ctx, long aKey) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _deleteMemo(dbMgr, aKey);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * Returns true even if the read failed. In that case, or when no row exists, pref keeps its
	 * previous values.
	 */
	public boolean selectDB_Pref_Device(Context ctx, PrefDevice pref) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		_selectDB_Pref_Device(dbMgr, pref);
		
		dbMgr.close();
		
		return true;
	}
	
	public boolean updateDB_Pref_Device(Context ctx, PrefDevice pref) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _updateDB_Pref_Device(dbMgr, pref);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * This overload takes a PrefBook and reads the shared tbl_Books_Pref_Contents row. The
	 * overload that takes a Book reads tbl_Books_Pref_Book.
	 */
	public boolean selectDB_Pref_Book(Context ctx, PrefBook pref) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		_selectDB_Pref_Book(dbMgr, pref);
		
		dbMgr.close();
		
		return true;
	}
	
	public boolean updateDB_Pref_Book(Context ctx, PrefBook pref) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _updateDB_Pref_Book(dbMgr, pref);
		
		dbMgr.close();
		
		return result;
	}
	
	
	//// Internal Functions

	////tbl_Books
	protected boolean _insertDB_Book(OB_DBManager dbMgr, Book bk){
		// Inserts one tbl_Books row in its own transaction. If an exception occurs before
		// setTransactionSuccessful, endTransaction rolls the row back and false is returned.
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues c = new ContentValues();
			c.put("BkKey", bk.mKey);
			c.put("OwnerId", bk.mOwnerId);
			c.put("AttrVer", bk.mBookAttrVer);
			c.put("OldPathKey", bk.mOldPathKey);
			c.put("file_type", bk.mFileType);
			c.put("file_size", bk.getFileSize());
			c.put("file_update", bk.mFileUpdate);			
			c.put("viewer_type", bk.mViewerType);
			c.put("ReadDirection", bk.mReadDirection);
			c.put("ViewportOrientation", bk.mViewportOrientation);
			c.put("drm_ver", bk.mDrmVer);
			c.put("BkGrpType", bk.mGrpType);
			c.put("BkGrpKey", bk.mGrpKey);
			c.put("BkNKey", bk.mNxKey);
			c.put("BkNxTitle", bk.mNxTitle);
			c.put("BKNxFile_type", bk.mNxFileType);
			c.put("BkOrder", bk.mSeqOrder);
			c.put("BkGrpSize", bk.mGrpSize);
			c.put("BkGrpConclude", bk.mGrpConclude);
			c.put("GoodsType", bk.mGoodsType);
			c.put("rotype", bk.mROType);
			c.put("rotime", bk.mROTime);
			c.put("rodate_YMD", bk.mRODate_YMD);
			c.put("rodate_HM", bk.mRODate_HM);
			c.put("RecentTime", bk.mRecentTime);
			c.put("RecentDate_YMD", bk.mRecentDate_YMD);
			// Column and field suffixes do not match here: RecentDate_HD holds mRecentDate_HM, and
			// BuyDate_HM below holds mBuyDate_HD. _updateBookRO uses the same pairing, so both
			// methods have to change together.
			c.put("RecentDate_HD", bk.mRecentDate_HM);
			c.put("BuyTime", bk.mBuyTime);
			c.put("BuyDate_YMD", bk.mBuyDate_YMD);
			c.put("BuyDate_HM", bk.mBuyDate_HD);
			// reg_type receives mBuyType. _selectDB_Book reads it back as the registration type
			// passed to the Book constructor, and the reg_type filters compare against it.
			c.put("reg_type", bk.mBuyType);
			c.put("regtime", bk.mRegTime);
			c.put("regdate_yymmdd", bk.mRegDate_YMD);
			c.put("Adult", bk.mAdult);
			c.put("SecretMode", bk.mSecretMode);
			c.put("identifier", bk.mIdentifier);
			c.put("title", bk.mTitle);
			c.put("author", bk.mAuthor);
			c.put("publisher", bk.mPublisher);
			c.put("pubdate", bk.mPubDate);
			c.put("description", bk.mDescription);
			c.put("BookStatus", bk.m_BookStatus);
			// SQLiteDatabase.insert reports a failed row as -1 rather than throwing, so a true
			// result only means that no exception occurred.
			db.insert("tbl_Books", null, c);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		db.close();
		
		return true;
	}
	
	
	
	/**
	 * Updates four display and status columns. A book with no matching key and owner updates zero
	 * rows and still returns true.
	 */
	protected boolean _updateDB_BookStatus(OB_DBManager dbMgr, Book bk){
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("viewer_type", bk.mViewerType);
			cv.put("ReadDirection", bk.mReadDirection);
			cv.put("BookStatus", bk.m_BookStatus);
			cv.put("identifier", bk.getIdentifier());
			
			String strKey = "BkKey=? And OwnerId=?";
			long result = db.update("tbl_Books", cv, strKey, new String[] { String.valueOf(bk.mKey), String.valueOf(bk.mOwnerId) });
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		db.close();
		return true;
	}
	
	
	////tbl_Books_Pref_Book
	protected boolean _insertDB_Pref_Book(OB_DBManager dbMgr, Book bk){
		// Stores the help-guide visibility together with zeros in the other display columns. Of
		// this row, only HelpGuideUIVisible is read back, by the Book overload of
		// _selectDB_Pref_Book.
		boolean result = false;
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues c = new ContentValues();
			c.put("BkKey", bk.mKey);
			c.put("HelpGuideUIVisible", bk.getHelpGuideUiVisible());
			c.put("fontface", 0);
			c.put("fontsize", 0);
			c.put("linespace", 0);
			c.put("align_justity", 0);
			c.put("bgcolor", 0);
			c.put("daymode", 0);
			c.put("pagefffect", 0);
			c.put("VolumnKey", 0);
			db.insert("tbl_Books_Pref_Book", null, c);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return result;
		} finally {
			db.endTransaction();
		}
		db.close();
		
		return true;
	}
	
	////tbl_Books_Toc
	public boolean _insertDB_initToc(OB_DBManager dbMgr, Book bk) {
		try {
			SQLiteDatabase db = dbMgr.getWritableDatabase();
			db.beginTransaction();
			List<BookTocItem> listToc = bk.getTocList();
			for (BookTocItem bkTocItem : listToc) {
				ContentValues c = new ContentValues();
				c.put("BkKey", bk.getKey());
				c.put("TocType", "0");
				c.put("Depth", bkTocItem.mDepth);
				c.put("IdKey", bkTocItem.mId);
				c.put("Href", bkTocItem.mHref);
				c.put("Landmark", bkTocItem.mLandmark);
				c.put("Title", bkTocItem.mTitle);
				c.put("PageNum", bkTocItem.mPageNumber);
				c.put("Description", "");
				db.insert("tbl_Books_Toc", null, c);
			}
			
			List<BookTocItem> listTocNcx = bk.getTocListNcx();
			for (BookTocItem bkTocItem : listTocNcx) {
				ContentValues c = new ContentValues();
				c.put("BkKey", bk.getKey());
				c.put("TocType", "1");
				c.put("Depth", bkTocItem.mDepth);
				c.put("IdKey", bkTocItem.mId);
				c.put("Href", bkTocItem.mHref);
				c.put("Landmark", bkTocItem.mLandmark);
				c.put("Title", bkTocItem.mTitle);
				c.put("PageNum", bkTocItem.mPageNumber);
				c.put("Description", "");
				db.insert("tbl_Books_Toc", null, c);
			}
			
			// Commit, end and close all happen inside the try. An exception before this point
			// skips them and returns false.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Runs one query for TocType '0' and one for '1' and appends the rows to the two lists. With
	 * no ORDER BY, items come back in whatever order SQLite returns them.
	 */
	private boolean _selectDB_Toc(List<BookTocItem> listTocSpine, List<BookTocItem> listTocNcx, OB_DBManager dbMgr, Book bk) {
		String strQuery = "SELECT Depth, IdKey, Href, Landmark, Title, PageNum ";
		strQuery += " FROM tbl_Books_Toc where BkKey=? and TocType='0';";
		try {
			SQLiteDatabase db = dbMgr.getWritableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(bk.getKey()) });
			while (dbCursor.moveToNext()) {
				BookTocItem bkTocInfo = new BookTocItem();
				bkTocInfo.mDepth = dbCursor.getInt(0);
				bkTocInfo.mId = dbCursor.getString(1);
				bkTocInfo.mHref = dbCursor.getString(2);
				bkTocInfo.mLandmark = dbCursor.getString(3);
				bkTocInfo.mTitle = dbCursor.getString(4);
				bkTocInfo.mPageNumber = dbCursor.getInt(5);
				listTocSpine.add(bkTocInfo);
			}
			dbCursor.close();
			
			strQuery = "SELECT Depth, IdKey, Href, Landmark, Title, PageNum ";
			strQuery += " FROM tbl_Books_Toc where BkKey=? and TocType='1';";
			dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(bk.getKey()) });
			while (dbCursor.moveToNext()) {
				BookTocItem bkTocInfo = new BookTocItem();
				bkTocInfo.mDepth = dbCursor.getInt(0);
				bkTocInfo.mId = dbCursor.getString(1);
				bkTocInfo.mHref = dbCursor.getString(2);
				bkTocInfo.mLandmark = dbCursor.getString(3);
				bkTocInfo.mTitle = dbCursor.getString(4);
				bkTocInfo.mPageNumber = dbCursor.getInt(5);
				listTocNcx.add(bkTocInfo);
			}
			dbCursor.close();
			
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	
	//// SelectBook...
	protected boolean _selectDB_Book(Context ctx, List<Book> bookList, OB_DBManager dbMgr, int SortType, int RegType, String strUserId){
		// The cursor indexes used below depend on this exact column order. For example, BookStatus
		// is index 34 and BKNxFile_type is index 37, so any column added here must be added at the
		// end or the indexes must be shifted.
		String strQuery = "SELECT BkKey, reg_type, file_type, viewer_type, drm_ver, OwnerId, ";
		strQuery += " BkGrpType, BkGrpKey, BkGrpSize, rotype, rotime, rodate_YMD, rodate_HM, regtime, regdate_yymmdd, ";
		strQuery += " RecentTime, RecentDate_YMD, BuyTime, BuyDate_YMD, ";
		strQuery += " title, author, Adult, ReadDirection, ViewportOrientation, ";
		strQuery += " SecretMode, BkOrder,publisher, GoodsType, BkGrpConclude, ";
		strQuery += " file_size, file_update, identifier, AttrVer, OldPathKey, ";
		strQuery += " BookStatus, BkNKey, BkNxTitle, BKNxFile_type ";

		strQuery += " FROM tbl_Books ";
		
		// Rows with an empty OwnerId match for every user id, as well as rows owned by strUserId.
		strQuery += " where (OwnerId=? or OwnerId='' ) ";
		
		//// SELECT - BUYTYPE
		if (RegType != -1) {
			// RegType -1 applies no reg_type filter. Any other value must be one of the five buy
			// types below, because each case appends its own number after "reg_type = ".
			strQuery += " And reg_type = ";
			switch (RegType)
			{
			case ConfigValue.gBuyType_Preload:
				strQuery += Integer.toString(ConfigValue.gBuyType_Preload);
				break;
			case ConfigValue.gBuyType_StoreFlag:
				strQuery += Integer.toString(ConfigValue.gBuyType_StoreFlag);
				break;
			case ConfigValue.gBuyType_Store_Own:
				strQuery += Integer.toString(ConfigValue.gBuyType_Store_Own);
				break;
			case ConfigValue.gBuyType_Store_Rent:
				strQuery += Integer.toString(ConfigValue.gBuyType_Store_Rent);
				break;
			case ConfigValue.gBuyType_Store_Flatrate:
				strQuery += Integer.toString(ConfigValue.gBuyType_Store_Flatrate);
				break;
			}
		}
		
		//// SELECT - ORDER
		strQuery += " order by BkGrpKey asc, BkOrder asc";
		
		//// default
		int nFileType = ConfigValue.gFileType_epub;
		// Each of these defaults is overwritten by every row before it is used, so they serve only
		// as initial values.
		int nViewerType = ConfigValue.gViewerType_epub;
		int nGrpType = ConfigValue.gGrpType_Single;
		int nGrpConclude = ConfigValue.gGrpConclude_End;
		int nGoodsType = ConfigValue.gGoodsType_ONE_VOLUME; 
		int nRoType = ConfigValue.gROType_limited;
		
		int nReadDirection = ConfigValue.gReadDirection_Forward;
		int nViewportOrientation = ConfigValue.gViewportOrientation_All;
		
		// bkTmp holds the most recent package-group row. Child linking therefore depends on the
		// ORDER BY: a package-single row is linked only if its group row came earlier in the
		// result and no other group row came in between.
		Book bkTmp = null;
		try {
			SQLiteDatabase db = dbMgr.getReadableDatabase();
			// String.valueOf turns a null user id into the text "null". With null, only ownerless
			// rows match, plus any owner literally named "null".
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(strUserId) });
			while (dbCursor.moveToNext()) {
				String strBKey = dbCursor.getString(0);
				int nRegType = dbCursor.getInt(1);
				nFileType = dbCursor.getInt(2);
				nViewerType = dbCursor.getInt(3);
				int drm_ver = dbCursor.getInt(4);
				String strOwnerId = dbCursor.getString(5);

				nGrpType = dbCursor.getInt(6);
				String strBkGrpKey = dbCursor.getString(7);
				int nGrpSize = dbCursor.getInt(8);
				nRoType = dbCursor.getInt(9);
				long nRoTime = dbCursor.getLong(10);					
				String strRoDate_ymd = dbCursor.getString(11);
				String strRoDate_hm = dbCursor.getString(12);				
				
				long nRegTime = dbCursor.getLong(13);
				String strRegdate_yymmdd = dbCursor.getString(14);
				
				long nRecentTime = dbCursor.getLong(15);
				String strRecentDate_YMD = dbCursor.getString(16);

				long nBuyTime = dbCursor.getLong(17);
				String strBuyDate_YMD = dbCursor.getString(18);
				
				String strTitle = dbCursor.getString(19);
				String strAuthor = dbCursor.getString(20);
				String strAdult = dbCursor.getString(21);
				nReadDirection = dbCursor.getInt(22);
				nViewportOrientation = dbCursor.getInt(23);
				int nSecretMode = dbCursor.getInt(24);
				int nBookOrder = dbCursor.getInt(25);
				String strPublisher = dbCursor.getString(26);
				nGoodsType = dbCursor.getInt(27);
				nGrpConclude = dbCursor.getInt(28);
				// file_size is read as text and passed to setFileSize as a string, while
				// _insertDB_Book writes whatever getFileSize returns.
				String strFileSize = dbCursor.getString(29);
				long nFileUpdate = dbCursor.getLong(30);
				String strIdentifier = dbCursor.getString(31);
				int nBookAttrVer = dbCursor.getInt(32);
				String strOldPathKey = dbCursor.getString(33);
				
				// Create Book
				Book bk = new Book(nBookAttrVer, strBKey, strOldPathKey, nFileType, nViewerType, 
						nGrpType, nGrpSize, nGoodsType, drm_ver, strOwnerId, strTitle, strAuthor,
						nRegType, nRegTime, strRegdate_yymmdd, 
						nRoType, nRoTime, strRoDate_ymd, strRoDate_hm,
						nRecentTime, strRecentDate_YMD,
						nBuyTime, strBuyDate_YMD);
				
				bk.mGrpKey = strBkGrpKey;
				bk.mAdult = strAdult;
				bk.mSecretMode = nSecretMode;
				bk.mReadDirection = nReadDirection;
				bk.mViewportOrientation = nViewportOrientation;
				bk.mSeqOrder = nBookOrder;
				bk.mPublisher = strPublisher;
				bk.mGrpConclude = nGrpConclude;
				bk.mIdentifier = strIdentifier;
				bk.setFileSize(strFileSize);
				bk.mFileUpdate = nFileUpdate;
				
				bk.setBookStatus(dbCursor.getInt(34));
				bk.setNextBookInfo(dbCursor.getString(35), dbCursor.getString(36), dbCursor.getInt(37));		// 다음권 정보 설정
								
				// Grp 추가 시, File Type 수집
				if (nGrpType == ConfigValue.gGrpType_Package_Grp) {
					// The group's own file type is reset to ConfigValue.gFileType, and its
					// children then register their types through addFileType.
					bkTmp = bk;
					bkTmp.mFileType = ConfigValue.gFileType;
				} else if (nGrpType == ConfigValue.gGrpType_Package_Single) {
					if (bkTmp != null) {
						if (bkTmp.mKey.equals(strBkGrpKey)) {
							bkTmp.addChildBook(bk.mKey);		// 하위책 설정
							bkTmp.addFileType(bk.mFileType);	// Grp의 File Type 설정
							bk.mParent = bkTmp;					// 하위책에 상위 책 설정
						}						
					}
				}				
				// Group rows and child rows are both added, so a group and its volumes all appear
				// in bookList.
				bookList.add(bk);
			}
			dbCursor.close();
			// The handle and the manager are both closed here, and the public wrapper then calls
			// close on the same manager again.
			db.close();
		} catch (Exception e) {
			// Rows added before the exception stay in bookList.
			return false;
		}
		dbMgr.close();
		
		return true;
	}
	
	protected boolean _selectDB_BookKey(Context ctx, List<String> bookList, OB_DBManager dbMgr, String strUserId, int SortType, int RegType, int nConditionGrpType, int nConditionSecretMode, String strSearchWord){
		// Builds the WHERE clause from five inputs (owner, registration type, group type, secret
		// mode and search word) and then one ORDER BY chosen by SortType.
		String strQuery = "SELECT BkKey  FROM tbl_Books ";
		strQuery += "where (OwnerId=? or OwnerId='' ) " + "And ";
		switch (RegType)
		{
		// -1 becomes "reg_type > -1", which matches any non-negative registration type. Values
		// outside these six cases add nothing after "And", so RegType must be one of them.
		case -1:
			strQuery += "  reg_type > ";
			strQuery += Integer.toString(-1);
			break;
		case ConfigValue.gBuyType_Preload:
			strQuery += "  reg_type = ";
			strQuery += Integer.toString(ConfigValue.gBuyType_Preload);
			break;			
		case ConfigValue.gBuyType_StoreFlag:
			strQuery += "  reg_type = ";
			strQuery += Integer.toString(ConfigValue.gBuyType_StoreFlag);
			break;
		case ConfigValue.gBuyType_Store_Own:
			strQuery += "  reg_type = ";
			strQuery += Integer.toString(ConfigValue.gBuyType_Store_Own);
			break;
		case ConfigValue.gBuyType_Store_Rent:
			strQuery += "  reg_type = ";
			strQuery += Integer.toString(ConfigValue.gBuyType_Store_Rent);
			break;
		case ConfigValue.gBuyType_Store_Flatrate:
			strQuery += "  reg_type = ";
			strQuery += Integer.toString(ConfigValue.gBuyType_Store_Flatrate);
			break;
		}	
		strQuery += " AND ";
		
		// The grp_single condition and the fallback both keep rows whose BkGrpType is greater than
		// gGrpType_condi_grp_single. The grpsingle condition keeps only package-single rows.
		if (nConditionGrpType == ConfigValue.gGrpType_condi_grp_single) {
			strQuery += "BkGrpType>";
			strQuery += Integer.toString(ConfigValue.gGrpType_condi_grp_single);
		} else if (nConditionGrpType == ConfigValue.gGrpType_condi_grpsingle) {
			strQuery += "BkGrpType=";
			strQuery += Integer.toString(ConfigValue.gGrpType_Package_Single);
		} else {
			strQuery += "BkGrpType>";
			strQuery += Integer.toString(ConfigValue.gGrpType_condi_grp_single);
		}
		
		// With the bookshelf secret mode on, only rows whose SecretMode is 0 are returned.
		// Otherwise no secret filter is applied.
		if (nConditionSecretMode == ConfigValue.gBookshelfSecretMode_On) {
			strQuery += " AND SecretMode=0";
		}
		
		// strSearchWord must not be null. An empty string adds no filter. Quotes are doubled, so
		// it's becomes '%it''s%', but % and _ typed by the user still act as LIKE wildcards.
		if (!strSearchWord.equals("")) {
			// quotes are doubled so the word stays inside the SQL string literal
			String strEscapedWord = strSearchWord.replace("'", "''");
			strQuery += " AND (";
			strQuery += "title like '%";
			strQuery += strEscapedWord;
			strQuery += "%' or author like '%";
			strQuery += strEscapedWord;
			strQuery += "%' or publisher like '%";
			strQuery += strEscapedWord;
			strQuery += "%' )";
		}
		 
		//// SELECT - ORDER
		strQuery += " order by ";

		// SortType must be one of these six values, because "order by" has already been appended
		// and needs a column after it.
		switch (SortType)
		{
		case ConfigValue.gLat_Library_BookSort_Download:
			strQuery += "regtime desc";
			break;
			
		case ConfigValue.gLat_Library_BookSort_Author:
			strQuery += "author asc";
			break;
			
		case ConfigValue.gLat_Library_BookSort_Title:
			strQuery += "title asc";
			break;
			
		case ConfigValue.gLat_Library_BookSort_Date_Recent:
			strQuery += "RecentTime desc";
			break;
		case ConfigValue.gLat_Library_BookSort_Date_Buy:
			strQuery += "BuyTime desc";
			break;
		case ConfigValue.gLat_Library_BookSort_Date_Left:
			strQuery += "rotime asc";
			break;
		}
		
		try {
			SQLiteDatabase db = dbMgr.getReadableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(strUserId) });
			while (dbCursor.moveToNext()) {
				//SELECT BkKey
				String strBKey = dbCursor.getString(0);
				
				// Add List Book
				bookList.add(strBKey);
			}
			dbCursor.close();
			db.close();
		} catch (Exception e) {
			return false;
		}
		dbMgr.close();
		
		return true;
	}
	
	
	/**
	 * Lists the children of a group in BkOrder order. Rows whose BkOrder is -1 or lower are left
	 * out by the filter.
	 */
	protected boolean _selectDB_ChildBookKey(Context ctx, List<String> bookList, OB_DBManager dbMgr, String strGrpKey) {
		String strQuery = "SELECT BkKey FROM tbl_Books ";
		strQuery += "where BkGrpKey=?";
		strQuery += " and BkOrder>-1 ";

		 
		//// SELECT - ORDER
		strQuery += " order by BkOrder asc";
		
		try {
			SQLiteDatabase db = dbMgr.getReadableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(strGrpKey) });
			while (dbCursor.moveToNext()) {
				//SELECT BkKey
				String strBKey = dbCursor.getString(0);
				
				// Add List Book
				bookList.add(strBKey);
			}
			dbCursor.close();
			db.close();
		} catch (Exception e) {
			return false;
		}
		dbMgr.close();
		
		return true;
	}
	
	/**
	 * Reads the next-volume key, order, identifier, publisher, date and description into bk. If
	 * several rows share the key, the last one wins; with no row, bk keeps its previous values.
	 */
	protected boolean _selectDB_BookInfo(OB_DBManager dbMgr, Book bk){
		String strQuery = "SELECT BkNKey, BkOrder, identifier, publisher, pubdate,";
		strQuery += " description FROM tbl_Books";
		strQuery += " where BkKey=?;";
		
		try {
			SQLiteDatabase db = dbMgr.getReadableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(bk.getKey()) });
			while (dbCursor.moveToNext()) {
				bk.mNxKey = dbCursor.getString(0);
				bk.mSeqOrder = dbCursor.getInt(1);
				bk.mIdentifier = dbCursor.getString(2);
				bk.mPublisher = dbCursor.getString(3);
				bk.mPubDate = dbCursor.getString(4);
				bk.mDescription = dbCursor.getString(5);
			}
			dbCursor.close();
			db.close();
			
		} catch (Exception e) {
			return false;
		}
		dbMgr.close();
		
		return true;
	}
	
	
	
	/**
	 * Deletes the books from eight tables one statement at a time. Each delete commits on its own,
	 * so an exception part way returns false with the earlier tables already cleared.
	 */
	protected boolean _deleteDB_Book(OB_DBManager dbMgr, String strBookKeys) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
			
		try {
			String strWhere;
			

			strWhere = "BkKey in (" + strBookKeys + ")"; 
			db.delete("tbl_Books", strWhere, null);
			strWhere = "BkKey in (" + strBookKeys + ")"; 
			db.delete("tbl_Books_Toc", strWhere, null);
			strWhere = "BkKey in (" + strBookKeys + ")"; 
			db.delete("tbl_Books_TocRes", strWhere, null);
			strWhere = "BkKey in (" + strBookKeys + ")"; 			
			db.delete("tbl_Books_RecentInfo", strWhere, null);
			strWhere = "BkKey in (" + strBookKeys + ")"; 
			db.delete("tbl_Books_Bookmark", strWhere, null);
			strWhere = "BkKey in (" + strBookKeys + ")"; 
			db.delete("tbl_Books_Highlight", strWhere, null);
			strWhere = "BkKey in (" + strBookKeys + ")";
			db.delete("tbl_Books_Memo", strWhere, null);
			// Reuses the strWhere built for the memo table, which is the same IN clause.
			db.delete("tbl_Books_Pref_Book", strWhere, null);
		} catch (Exception e) {
			return false;
		}

		db.close();
		return true;
	}
	
	
	
	protected boolean _updateDB_Book_SecretMode(OB_DBManager dbMgr, int nSecretMode, String strBookKeys, String strUserId) 
	{
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		
		// The key list is pasted in, while the owner is bound as the one parameter. Only books of
		// that owner whose keys are in the list change.
		String strWhere = " OwnerId=? And BkKey in(" + strBookKeys + ")";		
		
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("SecretMode", nSecretMode);
			long result = db.update("tbl_Books", cv, strWhere, new String[] { String.valueOf(strUserId) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		db.close();
		
		return true;
	}
	
	
	protected boolean _updateDB_Book_SecretMode_Clear(OB_DBManager dbMgr,String strUserId)
	{
		boolean result = false;
		
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		
		String strWhere = " OwnerId=?";		
		
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("SecretMode", 0);						// 비밀도서 전체 적용 해제
			long count = db.update("tbl_Books", cv, strWhere, new String[] { String.valueOf(strUserId) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return result;
		} finally {
			db.endTransaction();
		}
		db.close();
		
		
		return true;
	}
	
	
	
	//// tbl_Books_Pref_Book
	protected boolean _selectDB_Pref_Book(OB_DBManager dbMgr, Book bk){
		// Reads only the help-guide visibility. Without a row, setHelpGuideUiVisible is not called
		// and bk keeps its value.
		String strQuery = "SELECT HelpGuideUIVisible FROM tbl_Books_Pref_Book";
		strQuery += " where BkKey=?;";
		
		try {
			SQLiteDatabase db = dbMgr.getReadableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(bk.getKey()) });
			if (dbCursor.moveToNext()) {
				bk.setHelpGuideUiVisible(dbCursor.getInt(0));
			}
			dbCursor.close();
			db.close();
		} catch (Exception e) {
			return false;
		}
		dbMgr.close();
		
		return true;
	}
	
//// tbl_Books_RecentInfo
	private boolean _selectDB_BookMeta(OB_DBManager dbMgr, Book bk) {
		// Loads the last reading position from tbl_Books_RecentInfo. Its RecentTime overwrites the
		// value taken from tbl_Books, and if several rows share the key, the last row wins.
		String strQuery = "SELECT TocIdx, TocPath, NodeType, StartPos, PageNum, RecentTime";
		strQuery += " FROM tbl_Books_RecentInfo where BkKey=?;";
		try {
			SQLiteDatabase db = dbMgr.getWritableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(bk.getKey()) });
			while (dbCursor.moveToNext()) {
				bk.m_nTocIndex = dbCursor.getInt(0);
				bk.m_strTocPath = dbCursor.getString(1);
				bk.m_nSNodeType = dbCursor.getInt(2);
				bk.m_nSPosition = dbCursor.getInt(3);
				bk.m_nPageIndex = dbCursor.getInt(4);
				bk.mRecentTime = dbCursor.getLong(5);				
			}
			dbCursor.close();
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}		
	
	/**
	 * Public wrapper that inserts one recent-info row for bk with its own manager.
	 */
	public boolean insertDB_BookMeta(Context ctx, Book bk) {
		OB_DBManager dbMgr =  new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		
		boolean result = _insertDB_BookMeta(dbMgr, bk);
		
		dbMgr.close();
		
		return result;
	}
	
	/**
	 * TotalPage is always written as 0, both here and in _updateBookData.
	 */
	private boolean _insertDB_BookMeta(OB_DBManager dbMgr, Book bk) {
		boolean result = false;
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues c = new ContentValues();
			c.put("BkKey", bk.mKey);
			c.put("OwnerId", bk.mOwnerId);
			c.put("TocIdx", bk.m_nTocIndex);
			c.put("TocPath", bk.m_strTocPath);
			c.put("NodeType", bk.m_nSNodeType);
			c.put("StartPos", bk.m_nSPosition);
			c.put("PageNum", bk.m_nPageIndex);
			c.put("RecentTime", bk.mRecentTime);
			c.put("TotalPage", 0);
			db.insert("tbl_Books_RecentInfo", null, c);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return result;
		} finally {
			db.endTransaction();
		}
		db.close();
		
		return true;
	}

	/**
	 * Makes three updates in one transaction: the recent-info row for key and owner, RecentTime in
	 * the book's tbl_Books row, and RecentTime in the parent group's row when mParent is set. For
	 * example, reading a volume of group G also moves G up in a "RecentTime desc" sort. If no
	 * recent-info row exists, the first update matches nothing, and only the tbl_Books updates
	 * change data.
	 */
	protected boolean _updateBookData(OB_DBManager dbMgr, Book bk) {
		boolean result = false;
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("TocIdx", bk.m_nTocIndex);
			cv.put("TocPath", bk.m_strTocPath);
			cv.put("NodeType", bk.m_nSNodeType);
			cv.put("StartPos", bk.m_nSPosition);
			cv.put("PageNum", bk.m_nPageIndex);
			cv.put("RecentTime", bk.mRecentTime);
			cv.put("TotalPage", 0);
			
			String strWhere = "BkKey=? And OwnerId=?";
			long result1 = db.update("tbl_Books_RecentInfo", cv, strWhere, new String[] { String.valueOf(bk.mKey), String.valueOf(bk.mOwnerId) });
			
			ContentValues cv2 = new ContentValues();
			cv2.put("RecentTime", bk.mRecentTime);
			strWhere = "BkKey=?";
			long result2 = db.update("tbl_Books", cv2, strWhere, new String[] { String.valueOf(bk.mKey) });
			
			Book grpBook = bk.mParent;
			if (grpBook != null) {
				ContentValues cv3 = new ContentValues();
				cv3.put("RecentTime", bk.mRecentTime);
				strWhere = "BkKey=?";
				result2 = db.update("tbl_Books", cv3, strWhere, new String[] { String.valueOf(grpBook.mKey) });
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return result;
		} finally {
			db.endTransaction();
		}
		db.close();
		
		return true;
	}

	/**
	 * Rewrites registration, rental, recent and purchase columns of one row matched by key and
	 * owner, using the same column-to-field pairing as _insertDB_Book.
	 */
	protected boolean _updateBookRO(OB_DBManager dbMgr, Book bk) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			
			cv.put("reg_type", bk.mBuyType);
			
			cv.put("regtime", bk.mRegTime);
			cv.put("regdate_yymmdd", bk.mRegDate_YMD);
			
			cv.put("rotype", bk.mROType);
			cv.put("rotime", bk.mROTime);
			cv.put("rodate_YMD", bk.mRODate_YMD);
			cv.put("rodate_HM", bk.mRODate_HM);
			
			cv.put("RecentTime", bk.mRecentTime);
			cv.put("RecentDate_YMD", bk.mRecentDate_YMD);
			cv.put("RecentDate_HD", bk.mRecentDate_HM);
			
			cv.put("BuyTime", bk.mBuyTime);
			cv.put("BuyDate_YMD", bk.mBuyDate_YMD);
			cv.put("BuyDate_HM", bk.mBuyDate_HD);

			String strKey = "BkKey=? And OwnerId=?";
			long result = db.update("tbl_Books", cv, strKey, new String[] { String.valueOf(bk.mKey), String.valueOf(bk.mOwnerId) });
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		db.close();
		return true;
	}

	/**
	 * All books share one transaction, so an exception on any of them rolls back the whole batch.
	 * An empty list commits an empty transaction and returns true.
	 */
	protected boolean _update_RO_Only(OB_DBManager dbMgr, List<Book> bookList) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		try {
			db.beginTransaction();
			
			for (Book bk : bookList) {
				ContentValues cv = new ContentValues();
				cv.put("rotime", bk.mROTime);
				cv.put("rodate_YMD", bk.mRODate_YMD);
				cv.put("rodate_HM", bk.mRODate_HM);			
				String strWhere = "BkKey=? And OwnerId=?";
				long result = db.update("tbl_Books", cv, strWhere, new String[] { String.valueOf(bk.mKey), String.valueOf(bk.mOwnerId) });
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		db.close();
		return true;
	}
	
	/**
	 * Only BkGrpConclude is written. The row is matched by the group book's key and owner.
	 */
	protected boolean _updateGrpBook(OB_DBManager dbMgr, Book grpBook) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("BkGrpConclude", grpBook.mGrpConclude);

			String strKey = "BkKey=? And OwnerId=?";
			long result = db.update("tbl_Books", cv, strKey, new String[] { String.valueOf(grpBook.mKey), String.valueOf(grpBook.mOwnerId) });
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		db.close();
		return true;
	}
	
	private boolean _loadHighlight(OB_DBManager dbMgr) {
		return true;
	}
	
	private boolean _loadMemo(OB_DBManager dbMgr) {
		return true;
	}
	

	
	/// Toc Resources
	protected boolean _insertDB_initTocRes(OB_DBManager dbMgr, Book bk) {
		// Inserts one tbl_Books_TocRes row per resource name in a single transaction. An empty
		// list commits nothing and still returns true.
		try {
			SQLiteDatabase db = dbMgr.getWritableDatabase();
			db.beginTransaction();
			List<String> listTocRes = bk.getTocResList();
			for (String strRes : listTocRes) {
				ContentValues c = new ContentValues();
				c.put("BkKey", bk.getKey());
				c.put("ResName", strRes);
				db.insert("tbl_Books_TocRes", null, c);
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Appends each stored resource name to bk through addTocResList, so calling it on a book that
	 * already has names adds them again. selectDB_TocResources calls it only when the list is
	 * empty.
	 */
	public boolean _selectDB_TocResources(OB_DBManager dbMgr, Book bk) {
		String strQuery = "SELECT ResName FROM tbl_Books_TocRes";
		strQuery += " where BkKey=?;";
		
		try {
			SQLiteDatabase db = dbMgr.getWritableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(bk.getKey()) });
			while (dbCursor.moveToNext()) {
				bk.addTocResList(dbCursor.getString(0));
			}
			dbCursor.close();
			db.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/// BookMark
	private boolean _selectBookmark( OB_DBManager dbMgr, Book bk) {
		// NodeType sits at index 3 here. The highlight and memo queries put it near the end of
		// their column lists, so the indexes in the three readers differ.
		String strQuery = "SELECT akey, TocIndex, TocPath, NodeType, StartPos, PageNum, caption, RecentDate FROM tbl_Books_Bookmark";
		strQuery += " where BkKey=?;";
		try {
			SQLiteDatabase db = dbMgr.getWritableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(bk.getKey()) });
			while (dbCursor.moveToNext()) {
				BookListsData bkMark = new BookListsData(ConfigValue.gListType_BookMark);
				// akey is read with getInt, while the insert paths store the long row id in
				// mDBKey.
				bkMark.mDBKey = dbCursor.getInt(0);
				bkMark.m_nTocIndex = dbCursor.getInt(1);
				bkMark.m_strTocPath = dbCursor.getString(2);
				bkMark.m_nSNodeType = dbCursor.getInt(3);
				bkMark.m_nSIndex = dbCursor.getInt(4);
				bkMark.m_nPageIndex = dbCursor.getInt(5);
				bkMark.m_strData = dbCursor.getString(6);
				bkMark.m_strDate = dbCursor.getString(7);
				
				bk.addBookMark(bkMark);
			}
			dbCursor.close();
			db.close();			
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Inserts every bookmark of the book in one transaction and writes each new row id into that
	 * bookmark's mDBKey, or -1 if the insert failed.
	 */
	private boolean _insertDB_Bookmark(OB_DBManager dbMgr, Book bk) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		
		db.beginTransaction();
		for (BookListsData bkMark : bk.m_listBookMark) {
			ContentValues c = new ContentValues();
			c.put("BkKey", bk.getKey());
			c.put("OwnerId", bk.mOwnerId);
			
			c.put("TocIndex", bkMark.m_nTocIndex);
			c.put("TocPath", bkMark.m_strTocPath);			
			c.put("NodeType", bkMark.m_nSNodeType);
			
			c.put("StartPos", bkMark.m_nSIndex);
			c.put("PageNum", bkMark.m_nPageIndex);

			c.put("RecentDate", bkMark.m_strDate);
			c.put("caption", bkMark.m_strData);

			bkMark.mDBKey = db.insert("tbl_Books_Bookmark", null, c);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		
		return true;
	}
	
	/**
	 * Single-bookmark insert with the same columns as the list version above.
	 */
	private boolean _insertDB_Bookmark(OB_DBManager dbMgr, Book bk, BookListsData bkMark) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		
		db.beginTransaction();
		ContentValues c = new ContentValues();
		c.put("BkKey", bk.getKey());
		c.put("OwnerId", bk.mOwnerId);
		
		c.put("TocIndex", bkMark.m_nTocIndex);
		c.put("TocPath", bkMark.m_strTocPath);			
		c.put("NodeType", bkMark.m_nSNodeType);
		
		c.put("StartPos", bkMark.m_nSIndex);
		c.put("PageNum", bkMark.m_nPageIndex);

		c.put("RecentDate", bkMark.m_strDate);
		c.put("caption", bkMark.m_strData);

		bkMark.mDBKey = db.insert("tbl_Books_Bookmark", null, c);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		
		return true;
	}
	
	/**
	 * Removes the one bookmark row whose akey equals aKey. The key is a long, so it is
	 * concatenated as a number.
	 */
	private boolean _deleteBookmark(OB_DBManager dbMgr, long aKey) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		db.delete("tbl_Books_Bookmark","akey=" + aKey, null);
		db.close();
		
		return true;
	}

	/// Highlight
	private boolean _selectHighlight(OB_DBManager dbMgr, Book bk) {
		// Column order is akey, TocIndex, TocPath, StartPos, EndPos, PageNum, Caption, RecentDate,
		// NodeType, and the indexes below follow it.
		String strQuery = "SELECT akey, TocIndex, TocPath, StartPos, EndPos, PageNum, ";
		strQuery += " Caption, RecentDate, NodeType FROM tbl_Books_Highlight";
		strQuery += " where BkKey=?;";
		try {
			SQLiteDatabase db = dbMgr.getWritableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(bk.getKey()) });
			while (dbCursor.moveToNext()) {
				BookListsData bkMark = new BookListsData(ConfigValue.gListType_Highlight);
				bkMark.mListType = ConfigValue.gListType_Highlight;
				bkMark.mDBKey = dbCursor.getInt(0);
				bkMark.m_nTocIndex = dbCursor.getInt(1);
				bkMark.m_strTocPath = dbCursor.getString(2);
				bkMark.m_nSIndex = dbCursor.getInt(3);
				bkMark.m_nEIndex = dbCursor.getInt(4);
				bkMark.m_nPageIndex = dbCursor.getInt(5);				
				bkMark.m_strData = dbCursor.getString(6);
				bkMark.m_strDate = dbCursor.getString(7);
				bkMark.m_nSNodeType = dbCursor.getInt(8);
				
				bk.addHighlight(bkMark);
			}
			dbCursor.close();
			db.close();			
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Inserts every highlight in one transaction and stores each row id in that highlight's
	 * mDBKey. Unlike bookmarks, highlights also store EndPos.
	 */
	private boolean _insertDB_Highlight(OB_DBManager dbMgr, Book bk) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		
		db.beginTransaction();
		for (BookListsData bkMark : bk.m_listHighlight ) {
			ContentValues c = new ContentValues();
			c.put("BkKey", bk.getKey());
			c.put("OwnerId", bk.mOwnerId);
			
			c.put("TocIndex", bkMark.m_nTocIndex);
			c.put("TocPath", bkMark.m_strTocPath);			
			c.put("NodeType", bkMark.m_nSNodeType);
			c.put("StartPos", bkMark.m_nSIndex);
			c.put("EndPos", bkMark.m_nEIndex);
			c.put("PageNum", bkMark.m_nPageIndex);
			c.put("RecentDate", bkMark.m_strDate);
			c.put("caption", bkMark.m_strData);
	
			bkMark.mDBKey = db.insert("tbl_Books_Highlight", null, c);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		
		return true;
	}
	
	/**
	 * Single-highlight insert. It stores the row id so deleteHighlight can later address this row.
	 */
	private boolean _insertDB_Highlight(OB_DBManager dbMgr, Book bk, BookListsData highlight) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		
		db.beginTransaction();
		ContentValues c = new ContentValues();
		c.put("BkKey", bk.getKey());
		c.put("OwnerId", bk.mOwnerId);
		
		c.put("TocIndex", highlight.m_nTocIndex);
		c.put("TocPath", highlight.m_strTocPath);			
		c.put("NodeType", highlight.m_nSNodeType);
		c.put("StartPos", highlight.m_nSIndex);
		c.put("EndPos", highlight.m_nEIndex);
		c.put("PageNum", highlight.m_nPageIndex);
		c.put("RecentDate", highlight.m_strDate);
		c.put("caption", highlight.m_strData);

		highlight.mDBKey = db.insert("tbl_Books_Highlight", null, c);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		
		return true;
	}

	/**
	 * An exception inside the delete is caught, the transaction then ends without being marked
	 * successful, and the method still returns true.
	 */
	private boolean _deleteHighlight(OB_DBManager dbMgr, long aKey) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("tbl_Books_Highlight","akey=" + aKey, null);				
			db.setTransactionSuccessful();
		} catch (Exception e) {
		}
		db.endTransaction();
		db.close();
		
		return true;
	}
	

	/// Memo
	private boolean _selectMemo(OB_DBManager dbMgr, Book bk) {
		// Memos add Comment at index 8 before NodeType at index 9, which is one column more than
		// highlights.
		String strQuery = "SELECT akey, TocIndex, TocPath, StartPos, EndPos, PageNum, ";
		strQuery += " Caption, RecentDate, Comment, NodeType FROM tbl_Books_Memo";
		strQuery += " where BkKey=?;";
		try {
			SQLiteDatabase db = dbMgr.getWritableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, new String[] { String.valueOf(bk.getKey()) });
			while (dbCursor.moveToNext()) {
				BookListsData bkMark = new BookListsData(ConfigValue.gListType_Memo);
				bkMark.mDBKey = dbCursor.getInt(0);
				bkMark.m_nTocIndex = dbCursor.getInt(1);
				bkMark.m_strTocPath = dbCursor.getString(2);
				bkMark.m_nSIndex = dbCursor.getInt(3);
				bkMark.m_nEIndex = dbCursor.getInt(4);
				bkMark.m_nPageIndex = dbCursor.getInt(5);				
				bkMark.m_strData = dbCursor.getString(6);
				bkMark.m_strDate = dbCursor.getString(7);
				bkMark.m_strComment = dbCursor.getString(8); 
				bkMark.m_nSNodeType = dbCursor.getInt(9);
				
				bk.addMemo(bkMark);
			}
			dbCursor.close();
			db.close();			
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Inserts every memo in one transaction, writing Comment in addition to the highlight columns,
	 * and stores each row id in mDBKey.
	 */
	private boolean _insertDB_Memo(OB_DBManager dbMgr, Book bk) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		
		db.beginTransaction();
		for (BookListsData bkMark : bk.m_listMemo ) {
			ContentValues c = new ContentValues();
			c.put("BkKey", bk.getKey());
			c.put("OwnerId", bk.mOwnerId);
			
			c.put("TocIndex", bkMark.m_nTocIndex);
			c.put("TocPath", bkMark.m_strTocPath);			
			c.put("NodeType", bkMark.m_nSNodeType);
			c.put("StartPos", bkMark.m_nSIndex);
			c.put("EndPos", bkMark.m_nEIndex);
			c.put("PageNum", bkMark.m_nPageIndex);
			c.put("RecentDate", bkMark.m_strDate);
			c.put("caption", bkMark.m_strData);
			c.put("Comment", bkMark.m_strComment);
	
			bkMark.mDBKey = db.insert("tbl_Books_Memo", null, c);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		
		return true;
	}
	
	/**
	 * Single-memo insert. Its row id goes into memo.mDBKey.
	 */
	private boolean _insertDB_Memo(OB_DBManager dbMgr, Book bk, BookListsData memo) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		
		db.beginTransaction();
		ContentValues c = new ContentValues();
		c.put("BkKey", bk.getKey());
		c.put("OwnerId", bk.mOwnerId);
		
		c.put("TocIndex", memo.m_nTocIndex);
		c.put("TocPath", memo.m_strTocPath);			
		c.put("NodeType", memo.m_nSNodeType);
		c.put("StartPos", memo.m_nSIndex);
		c.put("EndPos", memo.m_nEIndex);
		c.put("PageNum", memo.m_nPageIndex);
		c.put("RecentDate", memo.m_strDate);
		c.put("caption", memo.m_strData);
		c.put("Comment", memo.m_strComment);

		memo.mDBKey = db.insert("tbl_Books_Memo", null, c);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		
		return true;
	}
	
	/**
	 * Works like _deleteHighlight: a caught exception rolls the delete back, and the method still
	 * returns true.
	 */
	private boolean _deleteMemo(OB_DBManager dbMgr, long aKey) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("tbl_Books_Memo","akey=" + aKey, null);			
			db.setTransactionSuccessful();
		} catch (Exception e) {
		}
		db.endTransaction();
		db.close();
		
		return true;
	}

	//// tbl_Books_Pref_Device
	protected boolean _selectDB_Pref_Device(OB_DBManager dbMgr, PrefDevice pref){
		// Device preferences live in a single row with pref_index=1. Without that row, pref keeps
		// its values and true is returned.
		String strQuery = "SELECT ViewMode, PageNumberVisible, PageTurnEffect, VolumnKeyUsed FROM tbl_Books_Pref_Device where pref_index=1;";
		
		try {
			SQLiteDatabase db = dbMgr.getReadableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, null);
			if (dbCursor.moveToNext()) {
				pref.setPref(dbCursor.getInt(0), dbCursor.getInt(1), dbCursor.getInt(2), dbCursor.getInt(3));
			}
			dbCursor.close();
			db.close();
		} catch (Exception e) {
			return false;
		}

		dbMgr.close();
		
		return true;
	}
	
	/**
	 * Only updates the pref_index=1 row. If that row is missing, nothing is written and true is
	 * still returned.
	 */
	protected boolean _updateDB_Pref_Device(OB_DBManager dbMgr, PrefDevice pref) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		
		String strWhere = "pref_index=1";		
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("ViewMode", pref.mViewMode);
			cv.put("PageNumberVisible", pref.mPageNumber);
			cv.put("PageTurnEffect", pref.mPageMoveEffect);
			cv.put("VolumnKeyUsed", pref.mVolumnKeyUsed);
			
			long result = db.update("tbl_Books_Pref_Device", cv, strWhere, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		db.close();
		
		return true;
	}
	
	//// tbl_Books_Pref_Contents
	protected boolean _selectDB_Pref_Book(OB_DBManager dbMgr, PrefBook pref){
		// Reads ten integer columns in the order setPref takes them. PageTemplate maps to
		// mPageStyle on the update side.
		String strQuery = "SELECT ContentFormat, FontFace, FontSize, ContentGravity, LineSpace";
		strQuery += ", ContentMargin, PageTemplate,BgColor, FontColor, NightMode";
		strQuery += " FROM tbl_Books_Pref_Contents where pref_index=1;";
		
		try {
			SQLiteDatabase db = dbMgr.getReadableDatabase();
			Cursor dbCursor = db.rawQuery(strQuery, null);
			if (dbCursor.moveToNext()) {
				pref.setPref(dbCursor.getInt(0), dbCursor.getInt(1), dbCursor.getInt(2),
						dbCursor.getInt(3), dbCursor.getInt(4), dbCursor.getInt(5),
						dbCursor.getInt(6), dbCursor.getInt(7), dbCursor.getInt(8), dbCursor.getInt(9));
			}
			dbCursor.close();
			db.close();
		} catch (Exception e) {
			return false;
		}
		
		dbMgr.close();
		
		return true;
	}
	
	/**
	 * Writes the same ten columns back to the pref_index=1 row; the row must already exist for
	 * anything to change.
	 */
	protected boolean _updateDB_Pref_Book(OB_DBManager dbMgr, PrefBook pref) {
		SQLiteDatabase db = dbMgr.getWritableDatabase();
		
		String strWhere = "pref_index=1";		
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("ContentFormat", pref.mContentFormat);
			cv.put("FontFace", pref.mFontFace);
			cv.put("FontSize", pref.mFontSize);
			cv.put("ContentGravity", pref.mContentGravity);
			cv.put("LineSpace", pref.mLineSpace);
			cv.put("ContentMargin", pref.mContentMargin);
			cv.put("PageTemplate", pref.mPageStyle);
			cv.put("BgColor", pref.mBgColor);
			cv.put("FontColor", pref.mFontColor);
			cv.put("NightMode", pref.mNightMode);
			
			long result = db.update("tbl_Books_Pref_Contents", cv, strWhere, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		db.close();
		
		return true;
	}
	
}
