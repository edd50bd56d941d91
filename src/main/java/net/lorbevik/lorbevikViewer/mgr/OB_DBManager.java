/*
 * Creates and migrates the viewer's SQLite database, with each table's schema held as a public
 * create-table string. On a fresh install, onCreate runs seventeen of these strings and then seeds
 * default rows through the private _init_ helpers. Each helper inserts one row into a table that
 * must already exist. On an older install, onUpgrade steps through cumulative oldVersion blocks
 * and sets a flag on the BookMgr singleton. Android's helper calls these methods on first open,
 * before the app can use the database.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

public class OB_DBManager extends SQLiteOpenHelper{

	/**
	 * File name of the database. The constructor does not read this; the caller passes the name in
	 * explicitly.
	 */
	public static final String gDBName = "ePubDB.db";
	/**
	 * The last onUpgrade step tests oldVersion < 6, which matches this value. Raising it needs a
	 * matching step at the end of onUpgrade.
	 */
	public static final int gDBVer = 6;

	/**
	 * Every table here uses akey integer primary key autoincrement. That makes akey the rowid
	 * alias, and autoincrement stops a deleted row's id from being handed out again.
	 */
	public static final String gDBCreate_Pref = "create table tbl_pref(akey integer primary key autoincrement, "
			+ "pref_index integer, "
			+ "fontface integer, "
			+ "fontsize integer, "
			+ "linespace integer, "
			+ "align_justity integer, "
			+ "bgcolor integer, "
			+ "daymode integer, "
			+ "pagefffect integer, "
			+ "rotate_screen integer, "
			+ "rotate_angle integer );";
	/**
	 * In this class this string is executed only by onUpgrade's oldVersion < 3 step; onCreate
	 * never runs it.
	 */
	public static final String gDBCreate_Pref_ReaderGuideUI = "create table tbl_help_guide_ui(akey integer primary key autoincrement, "
			+ "Idx integer, "
			+ "libReader integer, "
			+ "libAbk integer, "
			+ "vw_pdf integer, "
			+ "vw_epub integer, "
			+ "vw_catoon_rl integer, "
			+ "vw_catoon_lr integer, "
			+ "des text );";
	public static final String gDBCreate_Setting = "create table tbl_setting(akey integer primary key autoincrement, "
			+ "setting_index integer, "
			+ "userId text, "
			+ "userNick text, "
			+ "push_reg_status integer, "
			+ "push_reg_id text, "
			+ "osApiLevel integer, "
			+ "freebook_ver integer, "
			+ "no_used integer );";
	public static final String gDBCreate_BookMark = "create table tbl_bookmark(akey integer primary key autoincrement, "
			+ "ukey integer, "
			+ "toc_index integer, "
			+ "toc_path text, "
			+ "node_type integer, "
			+ "start_position integer, "
			+ "page_index integer, "
			+ "recentdate text, "
			+ "caption text );";
	public static final String gDBCreate_BookHighlight = "create table tbl_highlight(akey integer primary key autoincrement, "
			+ "ukey integer, "
			+ "toc_index integer, "
			+ "toc_path text, "
			+ "node_type integer, "
			+ "start_position integer, "
			+ "end_position integer, "
			+ "recentdate text, "
			+ "caption text );";
	public static final String gDBCreate_BookMemo = "create table tbl_memo(akey integer primary key autoincrement, "
			+ "ukey integer, "
			+ "toc_index integer, "
			+ "toc_path text, "
			+ "node_type integer, "
			+ "start_position integer, "
			+ "end_position integer, "
			+ "recentdate text, "
			+ "caption text, "
			+ "comment text );";
	public static final String gDBCreate_BookData = "create table tbl_BookData(akey integer primary key autoincrement, "
			+ "ukey integer, "
			+ "toc_index integer, "
			+ "toc_path text, "
			+ "node_type integer, "
			+ "start_position integer, "
			+ "page_index integer, "
			+ "recentdate text );";
	/**
	 * Has the same columns as gDBCreate_Books_LastUsedLog. In this class it runs only in
	 * onUpgrade's oldVersion < 3 step.
	 */
	public static final String gDBCreate_BookLog = "create table tbl_book_log(akey integer primary key autoincrement, "
			+ "Idx integer, "
			+ "BkKey text, "
			+ "tocIdx integer, "
			+ "tocPath text, "
			+ "nodeType integer, "
			+ "startPos integer, "
			+ "pageIdx integer, "
			+ "date text, "
			+ "reason integer );";
	/**
	 * Holds one row per book, keyed by the text BkKey. The Toc, TocRes, Bookmark, Highlight, Memo,
	 * Pref_Book and RecentInfo tables carry the same BkKey column. No REFERENCES clause is
	 * declared, so SQLite does not check that their rows point at an existing book.
	 */
	public static final String gDBCreate_Books = "create table tbl_Books(akey integer primary key autoincrement, "
			+ "BkKey text, "
			+ "OwnerId text, "
			+ "AttrVer integer, "
			+ "OldPathKey text, "
			+ "file_type integer, "
			+ "file_size text, "
			+ "BookStatus integer, "
			+ "file_update integer, " 
			+ "viewer_type integer, "
			+ "ReadDirection integer, "
			+ "ViewportOrientation integer, "
			+ "drm_ver integer, "
			+ "BkGrpType integer, "
			+ "BkGrpKey text, "
			+ "BkNKey text, "
			+ "BkNxTitle text, "
			+ "BKNxFile_type integer, "
			+ "BkOrder integer, "
			+ "BkGrpSize integer, "
			+ "BkGrpConclude integer, "
			+ "GoodsType integer, "
			+ "Adult text, "
			+ "SecretMode integer, "
			+ "rotype integer, "
			+ "rotime integer, "
			+ "rodate_YMD text, "
			+ "rodate_HM text, "
			+ "RecentTime integer, "
			+ "RecentDate_YMD text, "
			+ "RecentDate_HD text, "
			+ "BuyTime integer, "
			+ "BuyDate_YMD text, "
			+ "BuyDate_HM text, "
			+ "reg_type integer, "
			+ "regtime integer, "
			+ "regdate_yymmdd text, "
			+ "regdate_hhmm text, "
			+ "identifier text, "
			+ "title text, "
			+ "author text, "
			+ "publisher text, "
			+ "pubdate text, "
			+ "description text );";
	/**
	 * Each row is one table-of-contents entry for the book named by BkKey, with its Depth and
	 * PageNum.
	 */
	public static final String gDBCreate_Books_Toc = "create table tbl_Books_Toc(akey integer primary key autoincrement, "
			+ "BkKey text, "
			+ "TocType text, "
			+ "Depth integer, "
			+ "IdKey text, "
			+ "Href text, "
			+ "Landmark text, "
			+ "Title text, "
			+ "PageNum integer, "
			+ "Description text );";
	public static final String gDBCreate_Books_TocRes = "create table tbl_Books_TocRes(akey integer primary key autoincrement, "
			+ "BkKey text, "
			+ "TocIdx integer, "
			+ "ResName text );";
	/**
	 * Bookmark, Highlight and Memo rows share a layout of position columns. Highlight and Memo add
	 * EndPos, and Memo also adds Comment.
	 */
	public static final String gDBCreate_Books_Bookmark = "create table tbl_Books_Bookmark(akey integer primary key autoincrement, "
			+ "BkKey text, "
			+ "OwnerId text, "
			+ "TocIndex integer, "
			+ "TocPath text, "
			+ "NodeType integer, "
			+ "StartPos integer, "
			+ "PageNum integer, "
			+ "RecentDate text, "
			+ "Caption text );";
	public static final String gDBCreate_Books_Highligh = "create table tbl_Books_Highlight(akey integer primary key autoincrement, "
			+ "BkKey text, "
			+ "OwnerId text, "
			+ "TocIndex integer, "
			+ "TocPath text, "
			+ "NodeType integer, "
			+ "StartPos integer, "
			+ "EndPos integer, "
			+ "PageNum integer, "
			+ "RecentDate text, "
			+ "Caption text );";
	public static final String gDBCreate_Books_Memo = "create table tbl_Books_Memo(akey integer primary key autoincrement, "
			+ "BkKey text, "
			+ "OwnerId text, "
			+ "TocIndex integer, "
			+ "TocPath text, "
			+ "NodeType integer, "
			+ "StartPos integer, "
			+ "EndPos integer, "
			+ "PageNum integer, "
			+ "RecentDate text, "
			+ "Caption text, "
			+ "Comment text );";
	/**
	 * Holds per-book display settings, looked up by BkKey rather than by a fixed index row.
	 */
	public static final String gDBCreate_Books_Pref_Book = "create table tbl_Books_Pref_Book(akey integer primary key autoincrement, "
			+ "BkKey text, "
			+ "HelpGuideUIVisible integer, "
			+ "fontface integer, "
			+ "fontsize integer, "
			+ "linespace integer, "
			+ "align_justity integer, "
			+ "bgcolor integer, "
			+ "daymode integer, "
			+ "VolumnKey integer, "
			+ "pagefffect integer );";
	public static final String gDBCreate_Books_Pref_Base = "create table tbl_Books_Pref_Base(akey integer primary key autoincrement, "
			+ "pref_index integer, "
			+ "fontface integer, "
			+ "fontsize integer, "
			+ "linespace integer, "
			+ "align_justity integer, "
			+ "bgcolor integer, "
			+ "daymode integer, "
			+ "pagefffect integer, "
			+ "VolumnKey integer, "
			+ "rotate_screen integer, "
			+ "rotate_angle integer );";
	/**
	 * Seeded by _init_Reader with a pref_index 1 row. BgColor and FontColor hold packed ARGB ints
	 * as returned by Color.parseColor.
	 */
	public static final String gDBCreate_Books_Pref_Contents = "create table tbl_Books_Pref_Contents(akey integer primary key autoincrement, "
			+ "pref_index integer, "	
			+ "ContentFormat integer, "		
			+ "FontFace integer, "
			+ "FontSize integer, "
			+ "ContentGravity integer, "		
			+ "LineSpace integer, "			
			+ "ContentMargin integer, "	
			+ "PageTemplate integer, "			
			+ "BgColor integer, "
			+ "FontColor integer, "
			+ "NightMode integer);";
	/**
	 * SQLite takes column affinity from the declared type text. Any type name containing INT, as
	 * this last one does, gets integer affinity.
	 */
	public static final String gDBCreate_Books_Pref_Device = "create table tbl_Books_Pref_Device(akey integer primary key autoincrement, "
			+ "pref_index integer, "
			+ "ViewMode integer, "
			+ "PageNumberVisible integer, "
			+ "PageTurnEffect integer, "
			+ "VolumnKeyUsed integerr);";
	/**
	 * The constant's name differs from the table it creates, tbl_Books_RecentInfo. Callers must
	 * use the table name in queries.
	 */
	public static final String gDBCreate_Books_RecentUsedLog = "create table tbl_Books_RecentInfo(akey integer primary key autoincrement, "
			+ "BkKey text, "
			+ "OwnerId text, "
			+ "TocIdx integer, "
			+ "TocPath text, "
			+ "NodeType integer, "
			+ "StartPos integer, "
			+ "PageNum integer, "
			+ "TotalPage integer, "
			+ "RecentTime integer );";
	/**
	 * Seeded by _init_BookLog with a single Idx 1 row.
	 */
	public static final String gDBCreate_Books_LastUsedLog = "create table tbl_Books_LastUsedLog(akey integer primary key autoincrement, "
			+ "Idx integer, "
			+ "BkKey text, "
			+ "tocIdx integer, "
			+ "tocPath text, "
			+ "nodeType integer, "
			+ "startPos integer, "
			+ "pageIdx integer, "
			+ "date text, "
			+ "reason integer );";
	/**
	 * Has the same column set as gDBCreate_Setting, under the table name tbl_AppSetting.
	 */
	public static final String gDBCreate_AppSetting = "create table tbl_AppSetting(akey integer primary key autoincrement, "
			+ "setting_index integer, "
			+ "userId text, "
			+ "userNick text, "
			+ "push_reg_status integer, "
			+ "push_reg_id text, "
			+ "osApiLevel integer, "
			+ "freebook_ver integer, "
			+ "no_used integer );";
	public static final String gDBCreate_Books_HelpGuide = "create table tbl_Books_HelpGuide(akey integer primary key autoincrement, "
			+ "Idx integer, "
			+ "libReader integer, "
			+ "libAbk integer, "
			+ "vw_pdf integer, "
			+ "vw_epub integer, "
			+ "vw_catoon_rl integer, "
			+ "vw_catoon_lr integer, "
			+ "des text );";
	/**
	 * Seeded by _init_Bookshelf with one Idx 1 row.
	 */
	public static final String gDBCreate_Library = "create table tbl_Library(akey integer primary key autoincrement, "
			+ "Idx integer, "
			+ "booksort_type integer, "
			+ "bookshelf_type integer, "
			+ "bookshelf_index integer, "
			+ "RecentUserId text, "
			+ "des text );";
	public static final String gDBCreate_ImgViewer = "create table tbl_ImgViewer(akey integer primary key autoincrement, "
			+ "Idx integer, "
			+ "ViewStyle integer, "
			+ "des text );";
	/**
	 * The SecretMode type name contains INT, so SQLite still gives that column integer affinity.
	 */
	public static final String gDBCreate_ReaderInfo = "create table tbl_ReaderInfo(akey integer primary key autoincrement, "
			+ "Idx integer, "
			+ "UserId text, "
			+ "SecretMode integr, "
			+ "SecretPwd text, "
			+ "des text );";
	public static final String gDBCreate_AppService = "create table tbl_AppService(akey integer primary key autoincrement, "
			+ "svctype text, "
			+ "svckey text, "
			+ "description text );";
	
	/**
	 * Only forwards its arguments to SQLiteOpenHelper. The database opens when getReadableDatabase
	 * or getWritableDatabase is first called, and onCreate or onUpgrade runs at that point.
	 */
	public OB_DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs once, when the database file has no stored version yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(gDBCreate_AppService);
		db.execSQL(gDBCreate_Books);
		db.execSQL(gDBCreate_Books_Toc);
		db.execSQL(gDBCreate_Books_TocRes);
		db.execSQL(gDBCreate_Books_Bookmark);
		db.execSQL(gDBCreate_Books_Highligh);
		db.execSQL(gDBCreate_Books_Memo);
		db.execSQL(gDBCreate_Books_Pref_Book);
		db.execSQL(gDBCreate_Books_RecentUsedLog);
		db.execSQL(gDBCreate_Books_LastUsedLog);
		db.execSQL(gDBCreate_AppSetting);
		db.execSQL(gDBCreate_Books_HelpGuide);
		db.execSQL(gDBCreate_Library);
		db.execSQL(gDBCreate_ImgViewer);
		db.execSQL(gDBCreate_ReaderInfo);
		db.execSQL(gDBCreate_Books_Pref_Contents);
		db.execSQL(gDBCreate_Books_Pref_Device);
		// Seeding comes after all create statements because each _init_ helper inserts into one of
		// the tables created above. _init_Pref_Device, for example, needs tbl_Books_Pref_Device.
		_init_BookLog(db);
		_init_Pref_ReaderGuideUI(db);
		_init_Reader(db);
		_init_Bookshelf(db);
		_init_ImageViewer(db);
		_init_Pref_Device(db);
	}

	/**
	 * Android calls this when the stored version is lower than the version given to the
	 * constructor, passing the stored value as oldVersion.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// The flag is set before any migration statement runs, so it is already true even if a
		// later step throws.
		BookMgr.getInstance().mIsUpdateDB = true;
		
		// These blocks are independent ifs, not else-ifs, so an old database walks through every
		// later step in order. For example, oldVersion 4 runs the <5 and <6 blocks in
		// turn. A new schema change needs its own oldVersion < N block placed after these.
		if(oldVersion < 3){
		
			// IF EXISTS makes this a no-op when the table is absent. For these versions the
			// oldVersion < 4 step that follows recreates tbl_Books_LastUsedLog with
			// gDBCreate_Books_LastUsedLog.
			db.execSQL("DROP TABLE IF EXISTS tbl_Books_LastUsedLog");
			//create
			db.execSQL(gDBCreate_BookLog);
			db.execSQL(gDBCreate_Pref_ReaderGuideUI);
			 
			_init_BookLog(db);
			_init_Pref_ReaderGuideUI(db);
		}
		
		if(oldVersion < 4){
			
			//create
			db.execSQL(gDBCreate_AppService);
			// Creates the same tables as onCreate except Pref_Contents and Pref_Device, which come
			// further down. These are plain create table statements with no IF NOT EXISTS, so an
			// execSQL throws if its table is already present.
			db.execSQL(gDBCreate_Books);
			db.execSQL(gDBCreate_Books_Toc);
			db.execSQL(gDBCreate_Books_TocRes);
			db.execSQL(gDBCreate_Books_Bookmark);
			db.execSQL(gDBCreate_Books_Highligh);
			db.execSQL(gDBCreate_Books_Memo);
			db.execSQL(gDBCreate_Books_Pref_Book);
			db.execSQL(gDBCreate_Books_RecentUsedLog);
			db.execSQL(gDBCreate_Books_LastUsedLog);
			db.execSQL(gDBCreate_AppSetting);
			db.execSQL(gDBCreate_Books_HelpGuide);
			db.execSQL(gDBCreate_Library);
			db.execSQL(gDBCreate_ImgViewer);
			db.execSQL(gDBCreate_ReaderInfo);
			
			_init_BookLog(db);
			_init_Pref_ReaderGuideUI(db);
			_init_Reader(db);
			_init_Bookshelf(db);
			_init_ImageViewer(db);
			
			// These two tables are created before the seed calls just below, which insert into
			// them.
			db.execSQL(gDBCreate_Books_Pref_Contents);
			db.execSQL(gDBCreate_Books_Pref_Device);
			
			_init_Reader(db);
			_init_Pref_Device(db);
			
		}
		
		if(oldVersion < 5){
			
			// For oldVersion 3 the block above has already created both tables, so "table already
			// exists" is thrown here and swallowed. The seed inserts below run only for oldVersion 4,
			// because the block above has already seeded both tables for older versions.
			try{
				db.execSQL(gDBCreate_Books_Pref_Contents);
				db.execSQL(gDBCreate_Books_Pref_Device);
				
			}catch(Exception e){
				e.toString();
			}
			
			if(oldVersion >= 4){
				_init_Reader(db);
				_init_Pref_Device(db);
			}
			
			
		}
		
		// Runs for oldVersion 4 and 5 only; below 4 the <4 block has made tbl_Books with these
		// columns already. Because the Android helper runs onUpgrade inside one
		// transaction, an exception from any statement here rolls back all earlier blocks and the
		// stored version stays unchanged.
		if(oldVersion >= 4 && oldVersion < 6){
			
			//database update
			String sqlAddBSB = "alter table tbl_Books add BookStatus text after file_size default " + ConfigValue.gBookStatus_Book_Download_Done;
			db.execSQL(sqlAddBSB);
			
			String sqlAddBNT = "alter table tbl_Books add BkNxTitle text after BkNKey default ''";
			db.execSQL(sqlAddBNT);
			
			String sqlAddBNFT ="alter table tbl_Books add BKNxFile_type integer after BkNxTitle default ''";
			db.execSQL(sqlAddBNFT);
			
		}
		
	}
	
	/**
	 * Inserts one row into tbl_Books_LastUsedLog, not tbl_book_log. Idx has no unique constraint,
	 * so a second call adds another Idx 1 row under a new akey.
	 */
	private void _init_BookLog(SQLiteDatabase db){
        
        ContentValues values = new ContentValues();
        values.put("Idx", 1);
        values.put("BkKey", "");
        // The string "1" goes into an integer-affinity column, and SQLite stores it as the integer
        // 1 because it reads as a number.
        values.put("tocIdx", "1");
        values.put("tocPath", "");
        values.put("nodeType", "1");
        values.put("startPos", "1");
        values.put("pageIdx", "1");
        values.put("date","");
        values.put("reason", ConfigValue.gRecentUsedBkStatus_UserClose);
        db.insert("tbl_Books_LastUsedLog", null, values);
    }
    /**
     * Writes into tbl_Books_HelpGuide, whose columns match gDBCreate_Books_HelpGuide. All six
     * flags start at the visible value.
     */
    private void _init_Pref_ReaderGuideUI(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("Idx", 1);
        values.put("libReader", ConfigValue.gHelpGuideUi_Visible);
        values.put("libAbk", ConfigValue.gHelpGuideUi_Visible);
        values.put("vw_pdf", ConfigValue.gHelpGuideUi_Visible);
        values.put("vw_epub", ConfigValue.gHelpGuideUi_Visible);
        values.put("vw_catoon_rl", ConfigValue.gHelpGuideUi_Visible);
        values.put("vw_catoon_lr", ConfigValue.gHelpGuideUi_Visible);
        values.put("des", "");
        db.insert("tbl_Books_HelpGuide", null, values);
    }
    /**
     * The default shelf row uses sort type 0, grid style and shelf index 0, with an empty
     * RecentUserId.
     */
    private void _init_Bookshelf(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("Idx", 1);
        values.put("booksort_type", 0);
        values.put("bookshelf_type", ConfigValue.gBookshelfStyle_Grid);
        values.put("bookshelf_index", 0);
        values.put("RecentUserId", "");
        values.put("des", "");
        db.insert("tbl_Library", null, values);

    }
    /**
     * The default image viewer row uses the slide view style.
     */
    private void _init_ImageViewer(SQLiteDatabase db){

        ContentValues values = new ContentValues();
        values.put("Idx", 1);
        values.put("ViewStyle", ConfigValue.gImageViewerStyle_Slide);
        values.put("des", "");
        db.insert("tbl_ImgViewer", null, values);
    }

    /**
     * Seeds the default content preference row: font face 0, font size 4, line space 4, no margin
     * or template, and NightMode 0.
     */
    private void _init_Reader(SQLiteDatabase db){

        ContentValues values = new ContentValues();
        values.put("pref_index", 1);
        values.put("ContentFormat", 0);  
        values.put("FontFace", 0);
        values.put("FontSize", 4);
        values.put("ContentGravity", 0);
        values.put("LineSpace", 4);
        values.put("ContentMargin", 0);
        values.put("PageTemplate", 0);
        // parseColor fills in full alpha for six-digit codes. #FFFFFF becomes 0xFFFFFFFF, stored
        // as the signed int -1, and #000000 becomes 0xFF000000, stored as -16777216.
        values.put("BgColor", Color.parseColor("#FFFFFF"));
        values.put("FontColor", Color.parseColor("#000000"));
        values.put("NightMode", 0);
        db.insert("tbl_Books_Pref_Contents", null, values);
    }
    
    /**
     * Seeds the default device preference row, with every option set to 0.
     */
    private void _init_Pref_Device(SQLiteDatabase db){

        ContentValues values = new ContentValues();
        values.put("pref_index", 1);
        values.put("ViewMode", 0);  
        values.put("PageNumberVisible", 0);
        values.put("PageTurnEffect", 0);
        values.put("VolumnKeyUsed", 0);
        db.insert("tbl_Books_Pref_Device", null, values);
    }
	
}
