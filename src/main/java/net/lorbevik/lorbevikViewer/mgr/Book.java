/*
 * Holds one book's metadata, its on-disk or asset file paths, the saved reading position,
 * table-of-contents lists, the user's bookmarks, highlights and memos, and cached cover and
 * thumbnail bitmaps. The constructors fill the fields and call initPath, which builds the book
 * folder path from mKey (or from mOldPathKey for older attribute versions) and creates the folder.
 * The app-book constructor then points the paths at assets, which parseAppBookData reads through
 * the AssetManager. Annotations are read from and rewritten to BookLists.xml, while the add and
 * delete calls also pass each change to BookMgr. Bitmaps are decoded lazily and released by the
 * recycle methods, and rights checks go to ContentServer before the expiry fields are updated.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Most fields are public and are written directly by callers as well as by the setters below. No
 * method here synchronizes, so a caller that shares one instance across threads has to guard it.
 */
public class Book {
// common value
	public boolean mUxSeletedStatus = false;

	public String mTempThumbFilePath = "";
	public String mTempCoverFilePath = "";

	/**
	 * Set from the download user id by the constructors that take one. The package group
	 * constructor forces it to "".
	 */
	public String mOwnerId = "";					// 사용자아이디 NULL or ""
	/**
	 * Keys of the member books of a package group. reCalcFileSize and isFresh look each key up
	 * through BookMgr.getBook and skip keys that return null.
	 */
	public List<String> mChildBookList = new LinkedList<String>();

	/**
	 * Changed only through setLoadedBookDatas. No code in this class sets it to true.
	 */
	private boolean mLoadedBookDatas = false;
	/**
	 * isDownloadedBook compares this with gBookStatus_Book_Download_Done. Both setBookStatus and
	 * changeBookStatus overwrite it.
	 */
	int m_BookStatus = ConfigValue.gBookStatus_Metadata;			// BookInfoEx.Status = Download, MetaData..
	public Book mParent = null;                  // 그룹의 부모

	/**
	 * When the attribute version is gBookAttrVer_4 or higher, initPath uses this as the book's
	 * folder name. isReadableContent sends it as the content key. parseMetadataFromAsset can
	 * replace it from a BKey element, but the paths are not rebuilt afterwards.
	 */
	public String mKey = "";						// BookFolder & DB Doc Key
	/**
	 * Selects the folder layout in initPath. Versions below gBookAttrVer_4 use mOldPathKey as the
	 * folder name. Versions at or below gBookAttrVer_1 also use the fixed names Cover.png and
	 * Thumb.png.
	 */
	int mBookAttrVer = ConfigValue.gBookAttrVer_2;
	/**
	 * Assigned only by the package group constructor and the full-record constructor. When it is
	 * still "" and initPath_old runs, the root path is ConfigPath.m_defPathBook followed by a bare
	 * "/".
	 */
	public String mOldPathKey = "";
	/**
	 * Treated as a set of flags. addFileType ORs new flags in, and getFileType2Str tests each
	 * known flag separately.
	 */
	public int mFileType = ConfigValue.gFileType_epub;
	public long mFileUpdate = 0;
	public int mViewerType = ConfigValue.gViewerType_epub;
	public int mReadDirection = ConfigValue.gReadDirection_Forward;
	public int mViewportOrientation = ConfigValue.gViewportOrientation_All;
	public int mGoodsType = ConfigValue.gGoodsType_ONE_VOLUME;	//gGoodsType_ONE_PLUS_ONE, gGoodsType_SERIES
	/**
	 * isDrm reads any non-zero value as protected content. makeCover acts only on gDrmVer_V2 and
	 * gDrmVer_V3.
	 */
	public int mDrmVer = 0;							// Drm유무
	/**
	 * isFresh handles gGrpType_Package_Grp differently: it checks the group's children instead of
	 * this book.
	 */
	public int mGrpType = 1;              			// 그룹
	public String mGrpKey = "0";
	public int mGrpSize = 1;
	public int mGrpConclude = ConfigValue.gGrpConclude_End;		// 완결
	/**
	 * isNextBook reads "0" as "no following book". setBookInfoEx and setNextBookInfo replace it.
	 */
	public String mNxKey = "0";
	public String mNxTitle = "";
	public int mNxFileType = ConfigValue.gFileType_epub;		//gFileType_txt, gFileType_epub, gFileType_pdf
	public String mBVer = "1";
	public String mTitle = "";
	public String mAuthor = "";
	public String mPublisher = "";
	public String mIdentifier = "";
	public String mISBN = "";
	public String mDescription = "";
	public String mPubDate = "";
	/**
	 * The package group constructor sets this to -1. getBookIndexKey returns it unchanged.
	 */
	public int mSeqOrder = 1;						// 도서일련번호
	/**
	 * A value of 0 means the book has never been opened, and isFresh relies on that.
	 * setRecentTime(0) also blanks both date strings.
	 */
	public long mRecentTime = 0;					// 최신본정렬, Recent Open Time
	public String mRecentDate_YMD = "";				// 최신본정렬, Recent Open Date
	public String mRecentDate_HM = "";				// 최신본정렬, Recent Open Time
	public long mBuyTime = 0;
	public String mBuyDate_YMD = "";  				// 최신본정렬, Open Date
	public String mBuyDate_HD = "";  				// 최신본정렬, Open Time
	public int mBuyType = 0;
	/**
	 * calcLeftDay counts whole days from this time to the current minute.
	 */
	public long mRegTime = 0;  						// 등록 일시
	public String mRegDate_YMD = "";  				// 등록일 yyyy-MM-dd
	public int mROStatus = ConfigValue.RC_RO_Succ;			// 사용권 있는 상태
	/**
	 * isReadableContent skips the server check when this equals gROType_unlimit. The RO date
	 * setters choose between gROType_unlimit and gROType_limited from the date part of the expiry.
	 */
	public int mROType = 0;  						// 사용기간 제한
	public long mROTime = 0;  						//기간제 사용
	public String mRODate_YMD = "";			          //기간제 사용기간-일
	public String mRODate_HM = "";			      //기간제 사용기간-시(시분)
	public String mAdult = "0";						// 성인
	public int mSecretMode = 0;

	/**
	 * A decimal string that reCalcFileSize parses with Float.parseFloat. For a group it holds the
	 * average of its members' sizes, formatted with two decimals.
	 */
	private String mFileSize = "";							// 파일사이즈(M)

	//TOC관련
	public int m_nTocIndex = -1;
	/**
	 * The saved reading position: chapter index, node type, position and page, where -1 means
	 * unset. setBookData writes them, and getTocIndex turns an unset chapter into 1.
	 */
	public int m_nSNodeType = -1;
	public int m_nSPosition = -1;
	public int m_nPageIndex = -1;
	public String m_strTocPath = "";

	/**
	 * Cache filled lazily by getCover or reloadCoverFromAsset. recycleCover or destroy must
	 * release it before the object is dropped.
	 */
	private Bitmap m_bitmapCover = null;
	/**
	 * Asset path that parseTocFromAsset reads. initPath resets it to "", so the app-book
	 * constructor assigns it only after calling initPath.
	 */
	String mTocFilePathFromAsset = "";

	int mPref_HelpGuideUi = ConfigValue.gHelpGuideUi_InVisible;

	String m_strTempUserDateId = "";
	/**
	 * Always ends with "/", so the fixed file names can be appended directly.
	 */
	String m_strRootPath = "";
	/**
	 * A local file for downloaded books. For app books it is an asset path that
	 * parseMetadataFromAsset opens through the AssetManager.
	 */
	String m_strBookInfoFilePath = "";
	public String m_strCoverFilePath = "";
	public String m_strThumbFilePath = "";
	/**
	 * loadLists reads this file, and _saveLists rewrites it completely.
	 */
	String m_strBookListFilePath = "";
	/**
	 * Thumbnail cache. It is cleared only by recycleThumb, so destroy does not release it.
	 */
	Bitmap mThumb = null;

// DRM Content Rights File Path
	String m_strDrmFilePath = "";
	String m_strTempUserDataId = "";

// Toc List
	public List<BookTocItem> m_listToc = new LinkedList<BookTocItem>();
	/**
	 * m_listToc holds reading-order (spine) entries, and m_listTocNcx holds navigation entries.
	 * The public index methods treat both lists as 1-based: index n is element n-1.
	 */
	public List<BookTocItem> m_listTocNcx = new LinkedList<BookTocItem>();

	//TOC Data
	public List<BookListsData> m_listBookMark = new LinkedList<BookListsData>();
	/**
	 * The three annotation lists. The public getters return these live lists rather than copies.
	 */
	public List<BookListsData> m_listHighlight = new LinkedList<BookListsData>();
	public List<BookListsData> m_listMemo = new LinkedList<BookListsData>();

	/**
	 * Image or component resource names. The extract methods and addTocResList append to it, and
	 * so does parseTocComponentFromAsset. None of them clears it first.
	 */
	public List<String> mResCatoonImg = new LinkedList<String>();

	/**
	 * A memo prepared by addMemo(int, ...). It joins m_listMemo and the database only when
	 * addMemoComment receives a non-empty comment.
	 */
	BookListsData mTempMemo = null;

	/**
	 * Does not call initPath, so every path stays "" until the caller sets the paths or calls
	 * initPath.
	 */
	public Book() {
	}

	/**
	 * Sets the registration and recent-open times to now. The buy fields keep their defaults.
	 */
	public Book(int nBookAttrVer, String strBKey) {
		mBookAttrVer = nBookAttrVer;
		mKey = strBKey;

		long curDateTime = IPubUtility.getTimeByCurrent();
		String curDateYMD = IPubUtility.getDateByTime_YYMMDD(curDateTime);
		String curDateHM = IPubUtility.getDateByTime_HM(curDateTime);
		mRegTime = curDateTime;
		mRegDate_YMD = curDateYMD;
		mRecentTime = curDateTime;
		mRecentDate_YMD = curDateYMD;
		mRecentDate_HM = curDateHM;

		// Must run after mKey and mBookAttrVer are assigned, because it builds every path from
		// them and creates the folder on disk.
		initPath();
	}	

	/**
	 * Sets the registration, recent-open and buy times to the same current instant. nRegType is
	 * not stored by this constructor, so mBuyType keeps its default.
	 */
	public Book(int nBookAttrVer, String strBKey, int nFileType, int nViewerType, int nGrpType, int nGoodsType, int nDrmVer, String strDownloadUserId, int nRegType) {
		mBookAttrVer = nBookAttrVer;
		mKey = strBKey;
		mFileType = nFileType;
		mViewerType = nViewerType;
		mGrpType = nGrpType;

		mGoodsType = nGoodsType;
		mDrmVer = nDrmVer;
		mOwnerId = strDownloadUserId;

		long curDateTime = IPubUtility.getTimeByCurrent();
		String curDateYMD = IPubUtility.getDateByTime_YYMMDD(curDateTime);
		String curDateHM = IPubUtility.getDateByTime_HM(curDateTime);
		mRegTime = curDateTime;
		mRegDate_YMD = curDateYMD;
		mRecentTime = curDateTime;
		mRecentDate_YMD = curDateYMD;
		mRecentDate_HM = curDateHM;
		mBuyTime = curDateTime;
		mBuyDate_YMD = curDateYMD;
		mBuyDate_HD = curDateHM;

		initPath();
	}	

	// Asset 경로를 직접 지정하는 Appbook 도서
	public Book(
		int nBookAttrVer, String strBKey, int nFileType, int nViewerType, int nGrpType, int nDrmVer, long nRegTime, 
		String strCoverPath, String strThumbPath, String strBookTocPath, String strBookInfoPath, String strTocComponentPath) {
		// The recent-open time stays 0, so isFresh reports the book as new until it is opened. The
		// RO type is unlimited, so isReadableContent returns 0 without contacting the server.
		mBookAttrVer = nBookAttrVer;
		mKey = strBKey;
		mFileType = nFileType;
		mViewerType = nViewerType;
		mGrpType = nGrpType;
		mDrmVer = nDrmVer;
		mROType = ConfigValue.gROType_unlimit;
	
		// The registration time comes from the caller instead of the clock.
		mRegTime = nRegTime;
		mRegDate_YMD = IPubUtility.getDateByTime_YYMMDD(nRegTime);
		initPath();

		// These overrides must follow initPath, which would otherwise replace them with local
		// folder paths. initPath still creates a local folder for mKey.
		m_strCoverFilePath = strCoverPath;
		m_strThumbFilePath = strThumbPath;
		m_strBookInfoFilePath = strBookInfoPath;

		mTocFilePathFromAsset = strBookTocPath;

		m_strTocComponentPath = strTocComponentPath;
	}

	// 패키지 그룹 도서
	public Book(int nBookAttrVer, String strGrpKey, int nGoodsType, int nGrpSize, String strTitle) {
		// The group key doubles as mKey, mOldPathKey and mGrpKey. Because of that, both initPath
		// branches resolve to the same folder.
		mBookAttrVer = nBookAttrVer;
		mKey = strGrpKey;
		mOldPathKey = strGrpKey;

		mGrpKey = strGrpKey;
		mGrpSize = nGrpSize;
		mTitle = strTitle;

		mSeqOrder = -1;
		mGoodsType = nGoodsType;

		mGrpType = ConfigValue.gGrpType_Package_Grp;
		mBuyType = ConfigValue.gBuyType_StoreFlag;
		// The file and viewer type come from the global ConfigValue defaults, not from any member
		// book.
		mFileType = ConfigValue.gFileType;
		mViewerType = ConfigValue.gViewerType;
		mDrmVer = 0;

		mOwnerId = "";

		long curDateTime = IPubUtility.getTimeByCurrent();
		String curDateYMD = IPubUtility.getDateByTime_YYMMDD(curDateTime);
		String curDateHM = IPubUtility.getDateByTime_HM(curDateTime);
		mRegTime = curDateTime;
		mRegDate_YMD = curDateYMD;
		mRecentTime = curDateTime;
		mRecentDate_YMD = curDateYMD;
		mRecentDate_HM = curDateHM;
		mBuyTime = curDateTime;
		mBuyDate_YMD = curDateYMD;
		mBuyDate_HD = curDateHM;
		mFileSize = "";

		initPath();
	}

	/**
	 * Builds a fully described record from stored values. The hour-minute strings for recent and
	 * buy times are left blank.
	 */
	public Book(
		int nBookAttrVer, String strBKey, String strOldPathKey, int nFileType, int nViewerType, int nGrpType, int nGrpSize, int nGoodsType, int nDrmVer,
		String strDownloadUserId, String strTitle, String strAuthor, int nRegType, long nRegTime, String strRegDateYMD, int nROType, long nROTime,
		String strRODate_YMD, String strRODate_HM, long nRecentTime, String strRecentDate_YMD, long nBuyTime, String strBuyDate_YMD)
	{
		mBookAttrVer = nBookAttrVer;
		mKey = strBKey;
		mOldPathKey = strOldPathKey;
		mFileType = nFileType;
		mViewerType = nViewerType;
		mGrpType = nGrpType;
		mGrpSize = nGrpSize;
		mGoodsType = nGoodsType;
		mDrmVer = nDrmVer;
		mOwnerId = strDownloadUserId;
		mTitle = strTitle;
		mAuthor = strAuthor;
		mBuyType = nRegType;
		mRegTime = nRegTime;
		mRegDate_YMD = strRegDateYMD;
		mRecentTime = nRecentTime;
		mRecentDate_YMD = strRecentDate_YMD;
		// No hour-minute value is passed in for the recent time, so this string stays empty.
		mRecentDate_HM = "";
		mBuyTime = nBuyTime;
		mBuyDate_YMD = strBuyDate_YMD;
		mBuyDate_HD = "";
		mROType = nROType;
		mROTime = nROTime;
		mRODate_YMD = strRODate_YMD;
		mRODate_HM = strRODate_HM;
		initPath();
	}

	/**
	 * Like the download constructor, but it also stores the group key and the file size string. It
	 * does store nRegType, as the buy type.
	 */
	public Book(int nBookAttrVer, String strBKey, String strGrpKey, int nFileType, int nViewerType, int nGrpType, int nGoodsType, int nDrmVer, String strDownloadUserId, int nRegType, String strFileSize) {
		mBookAttrVer = nBookAttrVer;
		mKey = strBKey;

		mGrpKey = strGrpKey;
		mFileType = nFileType;
		mViewerType = nViewerType;
		mGrpType = nGrpType;
		mGoodsType = nGoodsType;
		mDrmVer = nDrmVer;
		mOwnerId = strDownloadUserId;
	
		long curDateTime = IPubUtility.getTimeByCurrent();
		String curDateYMD = IPubUtility.getDateByTime_YYMMDD(curDateTime);
		String curDateHM = IPubUtility.getDateByTime_HM(curDateTime);
		mBuyType = nRegType;
		mRegTime = curDateTime;
		mRegDate_YMD = curDateYMD;
		mRecentTime = curDateTime;
		mRecentDate_YMD = curDateYMD;
		mRecentDate_HM = curDateHM;
		mBuyTime = curDateTime;
		mBuyDate_YMD = curDateYMD;
		mBuyDate_HD = curDateHM;

		mFileSize = strFileSize;

		initPath();
	}

	/**
	 * Uses the current attribute version and sets no timestamps. It does not call initPath, so the
	 * paths stay "".
	 */
	public Book(String strKey) {
		mBookAttrVer = ConfigValue.gBookAttrVer_Current;
		mKey = strKey;
	}

	// 등록 일시와 구매 일시를 설정
	public void setRegTimes(long curDateTime) {
		// Registration and buy times are set to the same instant. Only the buy fields get an
		// hour-minute string, because there is no registration hour-minute field. The recent-open
		// fields are left unchanged.
		String curDateYMD = IPubUtility.getDateByTime_YYMMDD(curDateTime);
		String curDateHM = IPubUtility.getDateByTime_HM(curDateTime);

		mRegTime = curDateTime;
		mRegDate_YMD = curDateYMD;
		mBuyTime = curDateTime;
		mBuyDate_YMD = curDateYMD;
		mBuyDate_HD = curDateHM;
	}
////////////////////////////////////////////////////////
	public void setRecentTime(long curDateTime) {
		// Zero clears the recent-open state, which makes isFresh report the book as new again.
		if(curDateTime == 0) {
			mRecentTime = curDateTime;
			mRecentDate_YMD = "";
			mRecentDate_HM = "";
		}
		else {
			String curDateYMD = IPubUtility.getDateByTime_YYMMDD(curDateTime);
			String curDateHM = IPubUtility.getDateByTime_HM(curDateTime);

			mRecentTime = curDateTime;
			mRecentDate_YMD = curDateYMD;
			mRecentDate_HM = curDateHM;
		}
	}

// 	===========================================
	public void destroy() {
		// Releases only the cover bitmap. A cached thumbnail still needs recycleThumb.
		recycleCover();
	}

	/**
	 * Example: key "B100" with attribute version 4 gives the root m_defPathBook + "B100/", and the
	 * info file becomes that root + "BookInfo.xml". The DRM, list, cover and thumbnail paths hang
	 * off the same root.
	 */
	public void initPath() {
		if(mBookAttrVer < ConfigValue.gBookAttrVer_4) {
			initPath_old();
		} else {
			// mkdirs creates any missing parent folders as well. Its result is not checked.
			m_strRootPath = ConfigPath.m_defPathBook + mKey + "/";

			File file = new File(m_strRootPath);
			if(!file.exists()) {
				file.mkdirs();
			}

			m_strBookInfoFilePath = m_strRootPath + "BookInfo.xml";
			mTocFilePathFromAsset = "";
			m_strBookListFilePath = m_strRootPath + "BookLists.xml";
			m_strDrmFilePath = m_strRootPath + "ContentRights.xml";
			m_strCoverFilePath = m_strRootPath + ConfigValue.m_defBookImgCover;
			m_strThumbFilePath = m_strRootPath + ConfigValue.m_defBookImgThumb;
		}
	}

	/**
	 * Uses mOldPathKey instead of mKey as the folder name. It shares the list, info and DRM file
	 * names with initPath.
	 */
	public void initPath_old() {
		m_strRootPath = ConfigPath.m_defPathBook + mOldPathKey + "/";

		File file = new File(m_strRootPath);
		if(!file.exists()) {
			file.mkdirs();
		}

		m_strBookInfoFilePath = m_strRootPath + "BookInfo.xml";
		mTocFilePathFromAsset = "";
		m_strBookListFilePath = m_strRootPath + "BookLists.xml";
		m_strDrmFilePath = m_strRootPath + "ContentRights.xml";

		// Only the oldest attribute version falls through to the fixed file names below.
		if(mBookAttrVer > ConfigValue.gBookAttrVer_1) {
			m_strCoverFilePath = m_strRootPath + ConfigValue.m_defBookImgCover;
			m_strThumbFilePath = m_strRootPath + ConfigValue.m_defBookImgThumb;
		}
// 가장 오래된 도서 버전은 별도의 Cover, Thumb 파일명을 사용
		else {
			m_strCoverFilePath = m_strRootPath + "Cover.png";
			m_strThumbFilePath = m_strRootPath + "Thumb.png";
		}
	}

	private boolean readBookInfo() {
		return true;
	}

	public String getDefRootPath() {
		return m_strRootPath;
	}

	public boolean isLoadedBookDatas() {
		return mLoadedBookDatas;
	}

	public void setLoadedBookDatas(boolean isLoadedBookDatas) {
		mLoadedBookDatas = isLoadedBookDatas;
	}

	public String getKey() {
		return mKey;
	}

///////////////////
	protected void loadCover(Context ctx) {
		// ctx is not used here. If the file is missing, the cached value is left unchanged.
		// decodeFile returns null for data it cannot decode, so the cover can end up null without
		// an exception.
		File folder = new File(m_strCoverFilePath);
		if(folder.exists()) {
			try {
				m_bitmapCover = BitmapFactory.decodeFile(m_strCoverFilePath);
			}
			catch(Exception e) {
				m_bitmapCover = null;
			}
		}
	}

	/**
	 * isRecycled is checked before recycling so that a bitmap another holder already recycled is
	 * only dropped. Either way the field ends up null.
	 */
	public void recycleCover() {
		if(m_bitmapCover== null) {}
		else {
			if(m_bitmapCover.isRecycled()){
				m_bitmapCover = null;
			} else {
				m_bitmapCover.recycle();
				m_bitmapCover = null;
			}
		}
	}

	/**
	 * A recycled cached bitmap is treated as absent and decoded again from m_strCoverFilePath. If
	 * the cover file is missing, the result is null.
	 */
	public Bitmap getCover(Context ctx) {
		if(m_bitmapCover != null) {
			if(m_bitmapCover.isRecycled()){
				m_bitmapCover = null;
			} else {
				return m_bitmapCover;
			}
		}

		loadCover(ctx);
		return m_bitmapCover;
	}
////////////

	public Bitmap getCover() {
		// Same lookup as getCover(Context), but with no Context.
		if(m_bitmapCover != null) {
			if(m_bitmapCover.isRecycled()){
				m_bitmapCover = null;
			} else {
				return m_bitmapCover;
			}
		}

		loadCover();
		return m_bitmapCover;
	}

	/**
	 * Decodes the cover from local storage. Callers of this overload can pass no Context.
	 */
	public void loadCover() {
		File folder = new File(m_strCoverFilePath);
		if(folder.exists()) {
			try {
				m_bitmapCover = BitmapFactory.decodeFile(m_strCoverFilePath);
			}
			catch(Exception e) {
				m_bitmapCover = null;
			}
		}
	}

	public String getCoverPath() {
		return m_strCoverFilePath;
	}

	public String getThumbPath() {
		return m_strThumbFilePath;
	}

	/**
	 * A null decode result is not cached as a failure, so every call retries until a bitmap is
	 * obtained. The cached bitmap's recycled state is not checked here.
	 */
	public Bitmap getThumbImage() {
		if(mThumb == null) {
			try {
				mThumb = BitmapFactory.decodeFile(m_strThumbFilePath);
			}
			catch(Exception e) {
				mThumb = null;
			}
		}

		return mThumb;
	}

	public void recycleThumb() {
		if(mThumb == null) {}
		else {
			if(mThumb.isRecycled()) {
				mThumb = null;
			} else {
				mThumb.recycle();
				mThumb = null;
			}
		}
	}

	/**
	 * An empty string keeps the current direction. A non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	public void setReadDirection(String strReadDirection) {
		if(strReadDirection.equals("")){}
		else {
			mReadDirection = Integer.parseInt(strReadDirection);
		}
	}

	/**
	 * Only gReadDirection_Backward counts as reversed. Every other stored value reads forward.
	 */
	public boolean isReadDirection_Reverse() {
		if(mReadDirection == ConfigValue.gReadDirection_Backward)
			return true;
		return false;
	}

	public void setHelpGuideUiVisible(int isHelpGuideUiVisible) {
		mPref_HelpGuideUi = isHelpGuideUiVisible;
	}

	public int getHelpGuideUiVisible() {
		return mPref_HelpGuideUi;
	}

	public boolean isHelpGuideUiVisible() {
		if(mPref_HelpGuideUi == ConfigValue.gHelpGuideUi_Visible) {
			return true;
		}

		return false;
	}

	public String getOwnerId() {
		return mOwnerId;
	}

	public void setOwnerId(String strOwnerId) {
		mOwnerId = strOwnerId;
	}

	/**
	 * Both "01" and "02" map to the image viewer. Any other code leaves the viewer type unchanged.
	 */
	public void setViewerType(String strViewType) {
		if(strViewType.equals("00")) {
			mViewerType = ConfigValue.gViewerType_epub;
		}
		else if(strViewType.equals("01")) {
			mViewerType = ConfigValue.gViewerType_image;
		}
		else if(strViewType.equals("02")) {
			mViewerType = ConfigValue.gViewerType_image;
		}
	}

	public void setViewerType(int nViewerType) {
		mViewerType = nViewerType;
	}

	public int getViewerType() {
		return mViewerType;
	}

	/**
	 * Matching is case-sensitive, so "epub" leaves the type unchanged.
	 */
	public void setFileType(String strFileType) {
		if(strFileType.equals("EPUB")) {
			mFileType = ConfigValue.gFileType_epub;
		}
		else if(strFileType.equals("PDF")) {
			mFileType = ConfigValue.gFileType_pdf;
		}
		else if(strFileType.equals("TXT")) {
			mFileType = ConfigValue.gFileType_txt;
		}
	}

	public void setFileType(int nFileType) {
		mFileType = nFileType;
	}

	/**
	 * Adds a flag without removing any flag already present.
	 */
	public void addFileType(int nFileType) {
		mFileType = mFileType | nFileType;
	}

	public int getFileType() {
		return mFileType;
	}

	/**
	 * Each flag is tested independently, and the names always come out in the order TXT, EPUB,
	 * PDF, ZIP. Example: txt and pdf set gives "TXT, PDF". With no known flag set, the result is
	 * "".
	 */
	public String getFileType2Str() {
		String strFileType = "";

		if((ConfigValue.gFileType_txt & mFileType) == ConfigValue.gFileType_txt) {
			strFileType = strFileType + "TXT";
		}
		if((ConfigValue.gFileType_epub & mFileType) == ConfigValue.gFileType_epub) {
			if(strFileType.equals("")) {
				strFileType = strFileType + "EPUB";
			} else {
				strFileType = strFileType + ", EPUB";
			}
		}
		if((ConfigValue.gFileType_pdf & mFileType) == ConfigValue.gFileType_pdf) {
			if(strFileType.equals("")) {
				strFileType = strFileType + "PDF";
			} else {
				strFileType = strFileType + ", PDF";
			}
		}
		if((ConfigValue.gFileType_zip & mFileType) == ConfigValue.gFileType_zip) {
			if(strFileType.equals("")) {
				strFileType = strFileType + "ZIP";
			} else {
				strFileType = strFileType + ", ZIP";
			}
		}

		return strFileType;
	}

	/**
	 * Only "1" turns DRM on, and it uses the fixed gDrmVerInt. A null argument throws inside the
	 * try and falls back to 0.
	 */
	public void setDrmOX(String strIsDrm) {
		try {
			mDrmVer = (strIsDrm.equals("1") ? ConfigValue.gDrmVerInt : 0);
		}
		catch(Exception e) {
			mDrmVer = 0;
		}
	}

	/**
	 * A null or non-numeric string sets 0, which isDrm reads as unprotected.
	 */
	public void setDrmVer(String strDrmVer) {
		try {
			mDrmVer = Integer.parseInt(strDrmVer);
		}
		catch(Exception e) {
			mDrmVer = 0;
		}
	}

	public void setDrmVer(int nDrmVer) {
		mDrmVer = nDrmVer;
	}

	public int getDrmVer() {
		return mDrmVer;
	}

	/**
	 * Integer.toString cannot fail for an int, so the "0" default is always replaced.
	 */
	public String getDrmVer2Str() {
		String strDrmVer = "0";
		try {
			strDrmVer = Integer.toString(mDrmVer);
		}
		catch(Exception e){}

		return strDrmVer;
	}

	/**
	 * Any non-zero version counts, including the fallback 2 that parseMetadataFromAsset uses.
	 */
	public boolean isDrm() {
		if(mDrmVer != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Only the exact gViewerType_image value matches.
	 */
	public boolean isCatoon() {
		if(mViewerType == ConfigValue.gViewerType_image) {
			return true;
		}
		else {
			return false;
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public String getPubliser() {
		return mPublisher;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getISBN() {
		return mISBN;
	}

	public void setTitle(String strData) {
		mTitle = strData;
	}

	public void setAuthor(String strData) {
		mAuthor = strData;
	}

	public void setPublisher(String strData) {
		mPublisher = strData;
	}

	public void setPubDate(String strData) {
		mPubDate = strData;
	}

	public void setIdentifier(String strData) {
		mIdentifier = strData;
	}

	public void setISBN(String strData) {
		mISBN = strData;
	}

	public void setDescription(String strData) {
		mDescription = strData;
	}

///////////////////////////////////////////////////////////////////////////////
	public boolean isServiceBook() {
		// Preloaded books and store-flag books count as service books. The package group
		// constructor sets the store flag.
		if(mBuyType == ConfigValue.gBuyType_Preload || mBuyType == ConfigValue.gBuyType_StoreFlag)
			return true;
		else
			return false;
	}

	public void setAdult(String strAdult){
		mAdult = strAdult;
	}

	public void setBookVer(String strVer){
		mBVer = strVer;
	}

	public String getBookVer(){
		return mBVer;
	}

	/**
	 * Does nothing unless bThisBookView is true. Only the numeric recent time is refreshed, not
	 * its date strings, before BookMgr persists the book.
	 */
	public void setBookData(Context context, BookMgr mgr, boolean bThisBookView){
		if(bThisBookView) {
			mRecentTime = IPubUtility.getTimeByCurrent();
			mgr.updateBookData(context, this);
		}
	}

	/**
	 * Stores the position first so that updateBookData persists it. It then writes a log entry
	 * with the same position and gRecentUsedBkStatus_UserOpen.
	 */
	public void setBookData(Context context, BookMgr mgr, boolean bThisBookView, int nTocIndex, String strTocPath, int nSNodeType, int nPosition, int nPageIndex) {
		if(bThisBookView) {
			m_nTocIndex = nTocIndex;
			m_strTocPath = strTocPath;
			m_nSNodeType = nSNodeType;
			m_nSPosition = nPosition;
			m_nPageIndex = nPageIndex;

			mRecentTime = IPubUtility.getTimeByCurrent();
			mgr.updateBookData(context, this);
			mgr.setBookLog(context, mKey, nTocIndex, strTocPath, nSNodeType, nPosition, nPageIndex, IPubUtility.getDatatime(), ConfigValue.gRecentUsedBkStatus_UserOpen);
		}
	}

	public int getPageIndex(){
		return m_nPageIndex;
	}

	/**
	 * Maps the unset value -1 to chapter 1, so a book that was never opened starts at the first
	 * spine entry.
	 */
	public int getTocIndex(){
		if(-1 == m_nTocIndex) {
			return 1;
		}
		return m_nTocIndex;
	}

	public void setTocIndex(int nAppBookTocIndex) {
		m_nTocIndex = nAppBookTocIndex;
	}

	/**
	 * The saved node type applies when the requested chapter matches the saved one or no chapter
	 * was saved. Otherwise the result is the literal 3, the same node type that new highlights and
	 * memos receive.
	 */
	public int getStartNodeType(String strTocPath) {
		if(m_strTocPath.equals(strTocPath))
			return m_nSNodeType;
		else if(m_strTocPath.equals(""))
			return m_nSNodeType;
		
		return 3;
	}
	
	public int getStartPosition(){
		return m_nSPosition;
	}

// Book Data Management 
	public boolean loadLists() {
		// The lists are cleared first, so on any failure they stay empty or hold only the entries
		// read before the error. A missing file, a root other than "Lists", or a bad number all
		// make the result false.
		int nWriteFile = 0;
		m_listBookMark.clear();
		m_listHighlight.clear();
		m_listMemo.clear();

		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentbuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentbuilder.parse(new File(m_strBookListFilePath));
			// normalize merges adjacent text nodes, so each item's first child carries its whole
			// text.
			document.getDocumentElement().normalize();

			Node RootNode = document.getDocumentElement();
			if(!RootNode.getNodeName().equals("Lists")) {
				return false;
			}

			NodeList RootChildNodeList = RootNode.getChildNodes();
			for(int i = 0; i < RootChildNodeList.getLength(); i++) {
				Node RootChildNode = RootChildNodeList.item(i);
				String strNodeName = RootChildNode.getNodeName();
				if(strNodeName.equals("B")) {
					// A false result means the entry's chapter path was empty and has been
					// rebuilt, and each such repair is counted.
					if(_loadBookmark(RootChildNode) == false) {
						nWriteFile ++;
					}
				}
				else if(strNodeName.equals("H")) {
					if(_loadHighlight(RootChildNode) == false) {
						nWriteFile ++;
					}
				}
				else if(strNodeName.equals("M")) {
					if(_loadMemo(RootChildNode) == false) {
						nWriteFile ++;
					}
				}
			}

			// The file is rewritten only when an entry was repaired, so the next load finds the
			// paths already filled in.
			if(nWriteFile > 0) {
				_saveLists();
			}

			return true;
		} catch (Exception exception) {
			return false;
		}
	}

	// File strTocPath잘못된 건은 복구하여... 파일 업데이트 필요
	private boolean _loadBookmark(Node RootChildNode) {
		// Child elements are matched by name. Whitespace text nodes fall through every branch and
		// are ignored. An empty numeric element yields "", which makes Integer.parseInt throw to
		// loadLists.
		BookListsData newData = new BookListsData(ConfigValue.gListType_BookMark);
		boolean bValue = true;

		NodeList ItemChildNodeList = RootChildNode.getChildNodes();
		for(int k = 0; k < ItemChildNodeList.getLength(); k++) {
			Node ItemChildNode = ItemChildNodeList.item(k);
			String strItemName = ItemChildNode.getNodeName();
			String strItemsData = "";
			// For the CDATA-wrapped Data element, the first child is the CDATA section, and its
			// value is the raw text.
			Node FirstChild = ItemChildNode.getFirstChild();
			if(FirstChild != null) {
				strItemsData = FirstChild.getNodeValue();
			}

			if(strItemName.equals("TIndex"))
				newData.m_nTocIndex = Integer.parseInt(strItemsData);
			else if(strItemName.equals("PIndex"))
				newData.m_nPageIndex = Integer.parseInt(strItemsData);
			else if(strItemName.equals("TPath")) {
				// Trimmed so that the later equality checks against chapter paths are not thrown
				// off by surrounding whitespace.
				strItemsData = strItemsData.trim();
				newData.m_strTocPath = strItemsData;
			}
			else if(strItemName.equals("SType"))
				newData.m_nSNodeType = Integer.parseInt(strItemsData);
			else if(strItemName.equals("SIndex"))
				newData.m_nSIndex = Integer.parseInt(strItemsData);
			else if(strItemName.equals("Date"))
				newData.m_strDate = strItemsData;
			else if(strItemName.equals("Data")) {
				newData.m_strData = strItemsData;
			}
		}

		// Example: TIndex 3 with an empty TPath takes m_listToc.get(2).mHref. If m_listToc has not
		// been loaded yet, the path stays "" and the entry is reported as repaired on every load.
		if(newData.m_strTocPath.equals("")) {
			newData.m_strTocPath = getBookTocPath(newData.m_nTocIndex);
			bValue = false;
		}

		m_listBookMark.add(newData);
		return bValue;
	}

	/**
	 * Highlights store no PIndex, so the page index keeps the BookListsData default until
	 * setHighlightPages fills it.
	 */
	private boolean _loadHighlight(Node RootChildNode) {
		BookListsData newData = new BookListsData(ConfigValue.gListType_Highlight);
		boolean bValue = true;

		NodeList ItemChildNodeList = RootChildNode.getChildNodes();
		for(int k = 0; k < ItemChildNodeList.getLength(); k++) {
			Node ItemChildNode = ItemChildNodeList.item(k);
			String strItemName = ItemChildNode.getNodeName();
			String strItemsData = "";
			Node FirstChild = ItemChildNode.getFirstChild();
			if(FirstChild != null) {
				strItemsData = FirstChild.getNodeValue();
			}

			if(strItemName.equals("TIndex"))
				newData.m_nTocIndex = Integer.parseInt(strItemsData);
			else if(strItemName.equals("TPath")) {
				strItemsData = strItemsData.trim();
				newData.m_strTocPath = strItemsData;
			}
			else if(strItemName.equals("SType"))
				newData.m_nSNodeType = Integer.parseInt(strItemsData);
			else if(strItemName.equals("SIndex"))
				newData.m_nSIndex = Integer.parseInt(strItemsData);
			else if(strItemName.equals("Date"))
				newData.m_strDate = strItemsData;
			else if(strItemName.equals("Data"))
				newData.m_strData = strItemsData;
			else if(strItemName.equals("EIndex"))
				newData.m_nEIndex = Integer.parseInt(strItemsData);
		}

		if(newData.m_strTocPath.equals("")) {
			newData.m_strTocPath = getBookTocPath(newData.m_nTocIndex);
			bValue = false;
		}

		m_listHighlight.add(newData);
		return bValue;
	}

	/**
	 * Reads the same fields as a highlight, plus the Comment text.
	 */
	private boolean _loadMemo(Node RootChildNode) {
		BookListsData newData = new BookListsData(ConfigValue.gListType_Memo);
		boolean bValue = true;

		NodeList ItemChildNodeList = RootChildNode.getChildNodes();
		for(int k = 0; k < ItemChildNodeList.getLength(); k++) {
			Node ItemChildNode = ItemChildNodeList.item(k);
			String strItemName = ItemChildNode.getNodeName();
			String strItemsData = "";
			Node FirstChild = ItemChildNode.getFirstChild();
			if(FirstChild != null) {
				strItemsData = FirstChild.getNodeValue();
			}

			if(strItemName.equals("TIndex"))
				newData.m_nTocIndex = Integer.parseInt(strItemsData);
			else if(strItemName.equals("TPath")) {
				strItemsData = strItemsData.trim();
				newData.m_strTocPath = strItemsData;
			}
			else if(strItemName.equals("SType"))
				newData.m_nSNodeType = Integer.parseInt(strItemsData);
			else if(strItemName.equals("SIndex"))
				newData.m_nSIndex = Integer.parseInt(strItemsData);
			else if(strItemName.equals("Date"))
				newData.m_strDate = strItemsData;
			else if(strItemName.equals("Data"))
				newData.m_strData = strItemsData;
			else if(strItemName.equals("EIndex"))
				newData.m_nEIndex = Integer.parseInt(strItemsData);
			else if(strItemName.equals("Comment"))
				newData.m_strComment = strItemsData;
		}

		if(newData.m_strTocPath.equals("")) {
			newData.m_strTocPath = getBookTocPath(newData.m_nTocIndex);
			bValue = false;
		}

		m_listMemo.add(newData);
		return bValue;
	}

	/**
	 * Overwrites the whole file. Each save call sits on the left of &&, so all three sections are
	 * written even after an earlier one fails, and the result is true only if all three succeed.
	 */
	private boolean _saveLists() {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			fos = new FileOutputStream(m_strBookListFilePath);
			osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write("<?" + "xml version=\"1.0\" encoding=\"" + "utf-8" + "\"" + "?>");
			osw.write("<Lists>");

			// The element order must match what the loaders expect: B, then H, then M inside
			// Lists.
			boolean bSaved = _saveBookmark(osw);
			bSaved = _saveHighlight(osw) && bSaved;
			bSaved = _saveMemo(osw) && bSaved;

			osw.write("</Lists>");
			osw.flush();
			osw.close();	
			fos.close();

			return bSaved;
		}
		catch(Exception e) {
			// The streams are closed separately so that a failure closing one does not stop the
			// other from closing.
			try {
				if(osw != null) osw.close();
			} catch(Exception e2) {}
			try {
				if(fos != null) fos.close();
			} catch(Exception e2) {}
			return false;
		}
	}

	/**
	 * Numbers and the path are written as plain text, and Data goes inside CDATA. Only bookmarks
	 * carry PIndex, which is read back by _loadBookmark.
	 */
	private boolean _saveBookmark(OutputStreamWriter osw) {
		try {
			for(BookListsData bm : m_listBookMark) {
				osw.write("<B>");
				osw.write("<TIndex>");
				osw.write(Integer.toString(bm.m_nTocIndex));
				osw.write("</TIndex>");
				osw.write("<PIndex>");
				osw.write(Integer.toString(bm.m_nPageIndex));
				osw.write("</PIndex>");
				osw.write("<TPath>");
				osw.write(bm.m_strTocPath);
				osw.write("</TPath>");
				osw.write("<SType>");
				osw.write(Integer.toString(bm.m_nSNodeType));
				osw.write("</SType>");
				osw.write("<SIndex>");
				osw.write(Integer.toString(bm.m_nSIndex));
				osw.write("</SIndex>");
				osw.write("<Date>");
				osw.write(bm.m_strDate);
				osw.write("</Date>");
				osw.write("<Data><![CDATA[");
				osw.write(bm.m_strData);
				osw.write("]]>");
				osw.write("</Data>");
				osw.write("</B>");
			}
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	/**
	 * Uses the same layout as bookmarks without PIndex, and adds EIndex for the end of the
	 * highlighted range.
	 */
	private boolean _saveHighlight(OutputStreamWriter osw) {
		try {
			for(BookListsData bm : m_listHighlight) {
				osw.write("<H>");
				osw.write("<TIndex>");
				osw.write(Integer.toString(bm.m_nTocIndex));
				osw.write("</TIndex>");
				osw.write("<TPath>");
				osw.write(bm.m_strTocPath);
				osw.write("</TPath>");
				osw.write("<SType>");
				osw.write(Integer.toString(bm.m_nSNodeType));
				osw.write("</SType>");
				osw.write("<SIndex>");
				osw.write(Integer.toString(bm.m_nSIndex));
				osw.write("</SIndex>");
				osw.write("<Date>");
				osw.write(bm.m_strDate);
				osw.write("</Date>");
				osw.write("<Data><![CDATA[");
				osw.write(bm.m_strData);
				osw.write("]]>");
				osw.write("</Data>");
				osw.write("<EIndex>");
				osw.write(Integer.toString(bm.m_nEIndex));
				osw.write("</EIndex>");
				osw.write("</H>");
			}
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	/**
	 * Memos add a Comment element that is also wrapped in CDATA, so free text survives the round
	 * trip through _loadMemo.
	 */
	private boolean _saveMemo(OutputStreamWriter osw) {
		try {
			for(BookListsData bm : m_listMemo) {
				osw.write("<M>");
				osw.write("<TIndex>");
				osw.write(Integer.toString(bm.m_nTocIndex));
				osw.write("</TIndex>");
				osw.write("<TPath>");
				osw.write(bm.m_strTocPath);
				osw.write("</TPath>");
				osw.write("<SType>");
				osw.write(Integer.toString(bm.m_nSNodeType));
				osw.write("</SType>");
				osw.write("<SIndex>");
				osw.write(Integer.toString(bm.m_nSIndex));
				osw.write("</SIndex>");
				osw.write("<Date>");
				osw.write(bm.m_strDate);
				osw.write("</Date>");
				osw.write("<Data><![CDATA[");
				osw.write(bm.m_strData);
				osw.write("]]>");
				osw.write("</Data>");
				osw.write("<EIndex>");
				osw.write(Integer.toString(bm.m_nEIndex));
				osw.write("</EIndex>");
				osw.write("<Comment><![CDATA[");
				osw.write(bm.m_strComment);
				osw.write("]]>");
				osw.write("</Comment>");
				osw.write("</M>");
			}
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

// BookMark Func.
	public List<BookListsData> getBookMarkList() {
		// Returns the live list, so caller edits change this book's state directly.
		return m_listBookMark;
	}

	/**
	 * Matches on page index alone across every chapter. This fits image books, where the page
	 * number alone identifies the position.
	 */
	public boolean isHasBookMark(int nPageIndex) {
		for(BookListsData mark : m_listBookMark) {
			if(nPageIndex == mark.m_nPageIndex)
				return true;
		}

		return false;
	}

	/**
	 * nTocIndex is ignored, and a match needs both the same chapter path and the same page.
	 */
	public boolean isHasBookMark(int nTocIndex, String strTocPath, int nPageIndex) {
		for(BookListsData mark : m_listBookMark) {
			if(strTocPath.equals(mark.m_strTocPath)) {
				if(nPageIndex == mark.m_nPageIndex)
					return true;
			}
		}

		return false;
	}

	/**
	 * An out-of-range location is caught and returns 1.
	 */
	public int getBookMarkPageIndex(int nLocationIndex) {
		int nValue = 1;
		try {
			nValue = m_listBookMark.get(nLocationIndex).m_nPageIndex;
		}
		catch(Exception e) {}

		return nValue;
	}

	/**
	 * Produces comma-separated object literals for one chapter. Example: two matches with type 3
	 * at positions 10 and 42 give "{type:3,pos:10}, {type:3,pos:42}". No match gives "".
	 */
	public String getBookMarkInfo(int nTocIndex, String strTocPath) {
		String strInfo = "";
		if(m_listBookMark.size() < 1)
			return strInfo;

		for(BookListsData mark : m_listBookMark) {
			if(strTocPath.equals(mark.m_strTocPath)) {
				if(strInfo.equals("")) {
					strInfo = "{type:" + Integer.toString(mark.m_nSNodeType) + ",pos:" + Integer.toString(mark.m_nSIndex) + "}";
				} else {
					strInfo = strInfo + ", {type:" + Integer.toString(mark.m_nSNodeType) + ",pos:" + Integer.toString(mark.m_nSIndex) + "}";
				}
			}
		}

		return strInfo;
	}

	/**
	 * Page numbers from listMSG are handed out in list order, and only to bookmarks whose path
	 * matches. Example: marks A and C are in the path, B is not, and listMSG is ["5","x"]. Then A
	 * gets 5 and C gets -1, because "x" does not parse. A missing entry also gives -1.
	 */
	public void setBookMarkPages(int nTocIndex, String strTocPath, List<String> listMSG) {
		int nLocation = 0;
		for(BookListsData mark : m_listBookMark) {
			if(strTocPath.equals(mark.m_strTocPath)) {
				try{
					mark.m_nPageIndex = Integer.parseInt(listMSG.get(nLocation));
				}
				catch(Exception e) {
					mark.m_nPageIndex = -1;
				}

				nLocation++;
			}
		}

		// The caller's list is emptied, so it cannot be reused after this call.
		listMSG.clear();
	}

	/**
	 * Adds the bookmark to memory only. Nothing is sent to BookMgr.
	 */
	public void addBookMark(BookListsData bkMark) {
		m_listBookMark.add(bkMark);
	}

	/**
	 * BookMgr receives the bookmark before it joins the list. Nothing checks whether that page
	 * already has a bookmark.
	 */
	public void addBookMarkByPageIndex(Context ctx, BookMgr mgr, int nPageIndex) {
		BookListsData mark = new BookListsData(ConfigValue.gListType_BookMark, nPageIndex);
		mgr.insertBookmark(ctx, this, mark);
		m_listBookMark.add(mark);
		sortBookMarkByPageIndex();
	}

	/**
	 * Skips silently when a bookmark with the same chapter path and page already exists, so
	 * neither the database nor the list receives a duplicate.
	 */
	public void addBookMark(Context ctx, BookMgr mgr, int nTocIndex, String strTocPath, int nSNodeType, int nSIndex, String strData, int nPageIndex) {
		if(isHasBookMark(nTocIndex, strTocPath, nPageIndex) == false) {
			BookListsData mark = new BookListsData(ConfigValue.gListType_BookMark, nTocIndex, strTocPath, nSNodeType, nSIndex, strData, nPageIndex);
			mgr.insertBookmark(ctx, this, mark);
			m_listBookMark.add(mark);
			sortBookMark();
		}
	}

	/**
	 * Removing through the iterator lets every bookmark on that page go in one pass. Each removed
	 * bookmark is also deleted from the database by its mDBKey.
	 */
	public void deleteBookMark(Context ctx, BookMgr mgr, int nPageIndex) {
		Iterator<BookListsData> iterator = m_listBookMark.iterator();
		while(iterator.hasNext()) {
			BookListsData mark = iterator.next();
			if(nPageIndex == mark.m_nPageIndex) {
				iterator.remove();
				mgr.deleteBookmark(ctx, mark.mDBKey);
			}
		}
	}

	/**
	 * m_strDate serves as the annotation id. Only the first match is removed.
	 */
	public void deleteBookMark(Context ctx, BookMgr mgr, String strUserDataId) {
		for(BookListsData mark : m_listBookMark) {
			if(strUserDataId.equals(mark.m_strDate)) {
				// The break right after remove is required: advancing the for-each iterator after
				// a structural change would throw ConcurrentModificationException.
				m_listBookMark.remove(mark);
				mgr.deleteBookmark(ctx, mark.mDBKey);
				break;
			}
		}
	}

	/**
	 * Removes only the first bookmark matching both chapter path and page. The break avoids
	 * continuing the iteration after the list has changed.
	 */
	public void deleteBookMark(Context ctx, BookMgr mgr, int nTocIndex, String strTocPath, int nPageIndex) {
		for(BookListsData mark : m_listBookMark) {
			if(strTocPath.equals(mark.m_strTocPath)) {
				if(nPageIndex == mark.m_nPageIndex) {
					m_listBookMark.remove(mark);
					mgr.deleteBookmark(ctx, mark.mDBKey);
					break;
				}
			}
		}
	}

	public void sortBookMark() {
	}

	public void sortBookMarkByPageIndex() {
	}

// Highlight
	public int getHighlightPageIndex(int nLocationIndex) {
		// An out-of-range location returns 1.
		int nValue = 1;
		try {
			nValue = m_listHighlight.get(nLocationIndex).m_nPageIndex;
		}
		catch(Exception e) {}

		return nValue;
	}

	public List<BookListsData> getHighlightList() {
		m_strTempUserDataId = "";
		return m_listHighlight;
	}

	/**
	 * The node type is fixed at 3, and no comment is attached. The database insert happens before
	 * the in-memory add.
	 */
	public void addHighlight(Context ctx, BookMgr mgr, int nTocIndex, String strTocPath, int nSIndex, int nEIndex, int nPageIndex, String strData, String strDate) {
		BookListsData newData = new BookListsData(ConfigValue.gListType_Highlight, nTocIndex, strTocPath, 3, nSIndex, nEIndex, nPageIndex, strData, strDate, "");
		mgr.insertHighlight(ctx, this, newData);
		m_listHighlight.add(newData);
		sortHighlight();
	}

	/**
	 * Adds to memory only, for data that already exists in storage.
	 */
	public void addHighlight(BookListsData data) {
		m_listHighlight.add(data);
		sortHighlight();
	}

	private void sortHighlight() {
	}

	/**
	 * Works like setBookMarkPages: values are assigned in order to matching highlights, unparsable
	 * or missing values become -1, and listMSG is cleared.
	 */
	public void setHighlightPages(int nTocIndex, String strTocPath, List<String> listMSG) {
		int nLocation = 0;
		for(BookListsData mark : m_listHighlight) {
			if(strTocPath.equals(mark.m_strTocPath)) {
				try{
					mark.m_nPageIndex = Integer.parseInt(listMSG.get(nLocation));
				}
				catch(Exception e) {
					mark.m_nPageIndex = -1;
				}

				nLocation++;
			}
		}

		listMSG.clear();
	}

	/**
	 * Matches by m_strDate as the id and deletes at most one highlight. The break is what keeps
	 * the for-each loop from advancing after remove.
	 */
	public void deleteHighlight(Context ctx, BookMgr mgr, String strUserDataId) {
		for(BookListsData data : m_listHighlight) {
			if(strUserDataId.equals(data.m_strDate)) {
				m_listHighlight.remove(data);
				mgr.deleteHighlight(ctx, data.mDBKey);
				break;
			}
		}
	}

	/**
	 * Uses the same output format as getBookMarkInfo. With no highlights the loop simply never
	 * runs, and the result is "".
	 */
	public String getHighlightInfo(int nTocIndex, String strTocPath) {
		String strInfo = "";
		for(BookListsData mark : m_listHighlight) {
			if(strTocPath.equals(mark.m_strTocPath)) {
				if(strInfo.equals("")) {
					strInfo = "{type:" + Integer.toString(mark.m_nSNodeType) + ",pos:" + Integer.toString(mark.m_nSIndex) + "}";
				}
				else {
					strInfo = strInfo + ", {type:" + Integer.toString(mark.m_nSNodeType) + ",pos:" + Integer.toString(mark.m_nSIndex) + "}";
				}
			}
		}

		return strInfo;
	}


// Memo
	public int getMemoPageIndex(int nLocationIndex) {
		int nValue = 1;
		try {
			nValue = m_listMemo.get(nLocationIndex).m_nPageIndex;
		}
		catch(Exception e) {}

		return nValue;
	}

	public List<BookListsData> getMemoList() {
		return m_listMemo;
	}

	/**
	 * Only stages the memo with node type 3. It is neither listed nor stored until addMemoComment
	 * receives a non-empty comment.
	 */
	public void addMemo(int nTocIndex, String strTocPath, int nSIndex, int nEIndex, int nPageIndex, String strData, String strDate) {
		mTempMemo = new BookListsData(ConfigValue.gListType_Memo, nTocIndex, strTocPath, 3, nSIndex, nEIndex, nPageIndex, strData, strDate, "");
	}

	public void addMemo(BookListsData data) {
		m_listMemo.add(data);
		sortMemo();
	}

	/**
	 * An empty comment discards the staged memo. A non-empty comment with nothing staged changes
	 * nothing.
	 */
	public void addMemoComment(Context ctx, BookMgr mgr, String strComment) {
		if(strComment.equals("")) {
			mTempMemo = null;
		}
		else {
			if(mTempMemo != null) {
				mTempMemo.m_strComment = strComment;
				mgr.insertMemo(ctx, this, mTempMemo);
				m_listMemo.add(mTempMemo);
				sortMemo();
			}
		}
	}

	/**
	 * Looks up a memo by its id (m_strDate). An unknown id returns "".
	 */
	public String getMemoComment(String strDate) {
		for(BookListsData data : m_listMemo) {
			if(strDate.equals(data.m_strDate)) {
				return data.m_strComment;
			}
		}

		return "";
	}

	private void sortMemo() {
	}

	/**
	 * Uses the same ordered assignment as setBookMarkPages, and also clears listMSG.
	 */
	public void setMemoPages(int nTocIndex, String strTocPath, List<String> listMSG) {
		int nLocation = 0;
		for(BookListsData mark : m_listMemo) {
			if(strTocPath.equals(mark.m_strTocPath)) {
				try{
					mark.m_nPageIndex = Integer.parseInt(listMSG.get(nLocation));
				}
				catch(Exception e) {
					mark.m_nPageIndex = -1;
				}

				nLocation++;
			}
		}

		listMSG.clear();
	}

	/**
	 * Removes at most one memo, found by its id. The break prevents
	 * ConcurrentModificationException.
	 */
	public void deleteMemo(Context ctx, BookMgr mgr, String strUserDataId) {
		for(BookListsData data : m_listMemo) {
			if(strUserDataId.equals(data.m_strDate)) {
				m_listMemo.remove(data);
				mgr.deleteMemo(ctx, data.mDBKey);
				break;
			}
		}
	}

	/**
	 * Uses the same type/pos format as the bookmark and highlight versions, for memos in one
	 * chapter.
	 */
	public String getMemoInfo(int nTocIndex, String strTocPath) {
		String strInfo = "";
		for(BookListsData mark : m_listMemo) {
			if(strTocPath.equals(mark.m_strTocPath)) {
				if(strInfo.equals("")) {
					strInfo = "{type:" + Integer.toString(mark.m_nSNodeType) + ",pos:" + Integer.toString(mark.m_nSIndex) + "}";
				} else {
					strInfo = strInfo + ", {type:" + Integer.toString(mark.m_nSNodeType) + ",pos:" + Integer.toString(mark.m_nSIndex) + "}";
				}
			}
		}

		return strInfo;
	}

	/**
	 * Lists all highlights of the chapter first, then all memos, in one comma-separated string.
	 * Example: highlight "H1" from 10 to 20 becomes {type:"HIGHLIGHT", id:"H1", startPos:10,
	 * endPos:20}.
	 */
	public String getHighlightMemoInfo(String strTocPath) {
		String strInfo = "";
		for(BookListsData mark : m_listHighlight) {
			if(strTocPath.equals(mark.m_strTocPath)) {
				if(strInfo.equals("")) {
					strInfo = "{type:\"HIGHLIGHT\", id:\"" + mark.m_strDate + "\", startPos:" + Integer.toString(mark.m_nSIndex) + ", endPos:" + Integer.toString(mark.m_nEIndex) + "}";
				} else {
					strInfo = strInfo + ", {type:\"HIGHLIGHT\", id:\"" + mark.m_strDate + "\", startPos:" + Integer.toString(mark.m_nSIndex) + ", endPos:" + Integer.toString(mark.m_nEIndex) + "}";
				}
			}
		}

		for(BookListsData mark : m_listMemo) {
			if(strTocPath.equals(mark.m_strTocPath)) {
				if(strInfo.equals("")) {
					strInfo = "{type:\"MEMO\", id:\"" + mark.m_strDate + "\", startPos:" + Integer.toString(mark.m_nSIndex) + ", endPos:" + Integer.toString(mark.m_nEIndex) + "}";
				} else {
					strInfo = strInfo + ", {type:\"MEMO\", id:\"" + mark.m_strDate + "\", startPos:" + Integer.toString(mark.m_nSIndex) + ", endPos:" + Integer.toString(mark.m_nEIndex) + "}";
				}
			}
		}

		return strInfo;
	}

// 공통 Main
	public void createSpineTocBySpine(int nDepth, String strId, String strHref, String strTitle) {
		// The href is URL-decoded, then split at '#' into the path and the landmark. Example:
		// "Text/ch%201.xhtml#s2" gives mHref "Text/ch 1.xhtml" and landmark "s2". StringTokenizer
		// skips empty tokens, so "#s2" alone sets mHref to "s2" and leaves the landmark unset.
		String strPath = Uri.decode(strHref);

		BookTocItem newBookListItem = new BookTocItem();
		try{
			newBookListItem.mDepth = nDepth;
		}
		catch(Exception e) {
			newBookListItem.mDepth = 1;
		}
		newBookListItem.mId = strId;
		newBookListItem.mTitle = strTitle;
		
		int nCnt = 0;
		// Only the first two tokens are used. The break stops any further fragments from being
		// read.
		StringTokenizer strTokenizer = new StringTokenizer(strPath, "#");
		while (strTokenizer.hasMoreTokens()) {
			if(nCnt == 0) {
				newBookListItem.mHref = strTokenizer.nextToken();
			}
			else if(nCnt == 1) {
				newBookListItem.mLandmark = strTokenizer.nextToken();
				break;
			}
			
			nCnt++;
		}
		
		m_listToc.add(newBookListItem);
	}
	
	/**
	 * Parses the href the same way as createSpineTocBySpine, but adds the entry to the NCX list.
	 */
	public void createNcxTocByNcx(int nDepth, String strId, String strHref, String strTitle) {
		String strPath = Uri.decode(strHref);

		BookTocItem newBookListItem = new BookTocItem();
		try{
			newBookListItem.mDepth = nDepth;
		}
		catch(Exception e) {
			newBookListItem.mDepth = 1;
		}
		newBookListItem.mId = strId;
		newBookListItem.mTitle = strTitle;

		int nCnt = 0;
		StringTokenizer strTokenizer = new StringTokenizer(strPath, "#");
		while (strTokenizer.hasMoreTokens()) {
			if(nCnt == 0) {
				newBookListItem.mHref = strTokenizer.nextToken();
			}
			else if(nCnt == 1) {
				newBookListItem.mLandmark = strTokenizer.nextToken();
				break;
			}

			nCnt++;
		}

		m_listTocNcx.add(newBookListItem);
	}

	/**
	 * Any chapter index above 0 counts as having a previous chapter.
	 */
	public boolean isPrevtToc(int nTocIndex) {
		if(nTocIndex <= 0)
			return false;

		return true;
	}

	/**
	 * Under the 1-based numbering, every index up to and including the spine size passes. Example:
	 * with 5 entries, 5 gives true and 6 gives false.
	 */
	public boolean isNextToc(int nTocIndex) {
		if(nTocIndex > m_listToc.size())
			return false;

		return true;
	}

	/**
	 * Takes a 1-based index: 1 reads element 0. Index 0, a negative index or one past the end is
	 * caught and returns "".
	 */
	public String getBookTocPath(int nTocIndex) {
		nTocIndex = nTocIndex - 1;
		String strData = "";
		try {
			strData = m_listToc.get(nTocIndex).mHref;
		}
		catch(Exception e) {}

		return strData;
	}

	/**
	 * Appends the landmark to the caller's builder before reading the href. On an out-of-range
	 * index, neither the builder nor the result is changed.
	 */
	public String getBookTocPath(int nTocIndex, StringBuilder sbFragment) {
		nTocIndex = nTocIndex - 1;
		String strData = "";
		try {
			BookTocItem mTocItem = m_listToc.get(nTocIndex);
			sbFragment.append(mTocItem.mLandmark);
			strData = mTocItem.mHref;
		}
		catch(Exception e) {}

		return strData;
	}

	public List<BookTocItem> getTocList() {
		return m_listToc;
	}

	public List<BookTocItem> getTocListNcx() {
		return m_listTocNcx;
	}

	/* ncx. find the title location */
	public String getTocTitle(int nTocIndex) {
		// Walks backwards from spine entry nTocIndex toward the first one. It returns the first
		// title that the NCX has for one of those paths. An index past the end throws on the first
		// get, which stops the search and returns "".
		String strPath = "";
		String strTitle = "";
		for(int nIndex = nTocIndex-1; nIndex >= 0; nIndex--) {
			try {
				strPath = m_listToc.get(nIndex).mHref;
				strTitle = getTocTitleByAbsolutePath(strPath);
	
				if(strTitle.equals("")) {
					continue;
				}
			}
			catch(Exception e) {
				break;
			}

			return strTitle;
		}

		return "";
	}

	/**
	 * Uses a substring match, so an NCX href with a fragment or a longer path still matches. An
	 * empty path matches the first NCX entry, because indexOf("") is 0.
	 */
	public String getTocTitleByAbsolutePath(String strAbsolutePath) {
		try {
			for(BookTocItem item : m_listTocNcx) {
				if(item.mHref.indexOf(strAbsolutePath) >= 0) {
					return item.mTitle;
				}
			}
		}
		catch(Exception e) {}

		return "";
	}

	/**
	 * Needs an exact match on the spine href. The result is 1-based, or -1 when nothing matches.
	 */
	public int getTocIndexByAbsolutePath(String strAbsolutePath) {
		try {
			int nIndex = 1;
			for(BookTocItem item : m_listToc) {
				if(strAbsolutePath.equals(item.mHref)) {
					return nIndex;
				}

				nIndex++;
			}
		}
		catch(Exception e) {}

		return -1;
	}

// Ncx항목에서 Toc항목으로 Current Index 찾기: ex) 0-toc, 1-aaa.xhtml, 2-aaa, 3-bbb.xhtml, 4-ccc.xhtml
	public int getTocIndexByNcxIndex(int nNcxIndex) {
		// nNcxIndex is 1-based. The first spine entry whose href contains the NCX href wins, and
		// an out-of-range NCX index returns -1 straight away.
		String strTocHref = "";

		try {
			BookTocItem ncxItem = m_listTocNcx.get(nNcxIndex-1);
			strTocHref = ncxItem.mHref;
		}
		catch(Exception e) {
			return -1;
		}

		try {
			int nIndex = 1;
			for(BookTocItem item : m_listToc) {
				if(item.mHref.indexOf(strTocHref) >= 0) {
					return nIndex;
				}

				nIndex++;
			}
		}
		catch(Exception e) {}

		return -1;
	}

	/**
	 * Searches back through earlier spine entries until one appears in the NCX. nTocIndex must not
	 * exceed the spine size, because this loop has no guard and get would throw to the caller.
	 */
	public int getNcxIndexByTocIndex(int nTocIndex) {
		int nNcxIndex = -1;
		for(int nIndex=nTocIndex-1; nIndex >= 0; nIndex--) {
			BookTocItem item = m_listToc.get(nIndex);
			nNcxIndex = getNcxIndexByAbsolutePath(item.mHref);
			
			if(nNcxIndex != -1) {
				return nNcxIndex;
			}
		}

		return -1;
	}

	/**
	 * Exact-match counterpart of getTocIndexByAbsolutePath, run over the NCX list.
	 */
	public int getNcxIndexByAbsolutePath(String strAbsolutePath) {
		try {
			int nIndex = 1;
			for(BookTocItem item : m_listTocNcx) {
				if(strAbsolutePath.equals(item.mHref)) {
					return nIndex;
				}

				nIndex++;
			}
		}
		catch(Exception e) {}

		return -1;
	}

	/**
	 * Uses the same 1-based, "" on error convention as getBookTocPath.
	 */
	public String getTocId(int nTocIndex){
		nTocIndex = nTocIndex - 1;
		String strData = "";
		try {
			strData = m_listToc.get(nTocIndex).mId;
		}
		catch(Exception e) {}

		return strData;
	}

	/**
	 * Each spine item appends its images to mResCatoonImg. The list is not cleared first, so
	 * calling this twice doubles the entries.
	 */
	public void extractResImg() {
		for(BookTocItem toc : m_listToc) {
			toc.extractResImgFromFile(m_strRootPath, mResCatoonImg);
		}
	}

	/**
	 * Same as extractResImg, except that each item reads its DRM-protected file through the
	 * manager and this book.
	 */
	public void extractResDrmImg(BookMgr manager) {
		for(BookTocItem toc : m_listToc) {
			toc.extractResImgFromDrmFile(manager, this, m_strRootPath, mResCatoonImg);
		}
	}

	// 이미지 만화의 경우, 컨텐츠 리스트로 등록을 한다.
	public List<String> getTocResList() {
		// Returns the live list that the extract and parse methods fill.
		return mResCatoonImg;
	}

	public void addTocResList(String strResName) {
		mResCatoonImg.add(strResName);
	}

	public int getResCatoonImgSize() {
		return mResCatoonImg.size();
	}

	/**
	 * An out-of-range index returns "" instead of throwing.
	 */
	public String getResCatoonImgPath(int nIndex) {
		String strResPath = "";
		try {
			strResPath = mResCatoonImg.get(nIndex);
		}
		catch(Exception e) {}

		return strResPath;
	}

	/**
	 * Any key other than "0" counts as a next book, including "".
	 */
	public boolean isNextBook() {
		if(mNxKey.equals("0") == false)
			return true;
		else
			return false;
	}

	public String getNextKey() {
		return mNxKey;
	}

	public void setGrpKey(String strGrpKey) {
		mGrpKey = strGrpKey;
	}

	public String getGrpKey() {
		return mGrpKey;
	}

	/**
	 * A non-numeric value throws NumberFormatException to the caller.
	 */
	public void setSeqOrder(String strSeqOrder) {
		mSeqOrder = Integer.parseInt(strSeqOrder);
	}

	public void setSeqOrder(int nSeqOrder) {
		mSeqOrder = nSeqOrder;
	}

	public int getBookIndexKey() {
		return mSeqOrder;
	}

	/**
	 * Returns the group size field, which setGroupSize and setContentSize both write.
	 */
	public int getContentSize() {
		return mGrpSize;
	}

	/**
	 * An unparsable value resets the size to 1.
	 */
	public void setGroupSize(String strTotalSize) {
		try {
			mGrpSize = Integer.parseInt(strTotalSize);
		}
		catch(Exception e) {
			mGrpSize = 1;
		}
	}

	public void setGroupSize(int nTotalSize) {
		mGrpSize = nTotalSize;
	}

	/**
	 * Unlike setGroupSize, a parse failure here leaves the previous size in place.
	 */
	public void setContentSize(String strTotalSize) {
		try {
			mGrpSize = Integer.parseInt(strTotalSize);
		}
		catch(Exception e) {}
	}

	/**
	 * Metadata must be parsed first: parseTocComponentFromAsset picks its branch by mViewerType,
	 * which the VType element may set. The three results are ignored.
	 */
	public void parseAppBookData(Context ctx) {
		parseMetadataFromAsset(ctx);
		parseTocFromAsset(ctx);
		parseTocComponentFromAsset(ctx);
	}

	/**
	 * Parses an XML asset and closes it, whether or not the parse succeeds.
	 */
	private static Document parseAsset(AssetManager asset_manager, String strAssetPath) throws Exception {
		InputStream is = asset_manager.open(strAssetPath);
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentbuilder = documentBuilderFactory.newDocumentBuilder();
			return documentbuilder.parse(is);
		} finally {
			is.close();
		}
	}

	/**
	 * The root must be "Book". An element that is absent or empty leaves its field unchanged.
	 * Unparsable numbers fall back to 2 for DRM, the PDF app-book viewer, PDF file type, forward
	 * reading, and all orientations.
	 */
	protected boolean parseMetadataFromAsset(Context context) {
		try {
			AssetManager asset_manager = context.getAssets();
			Document document = parseAsset(asset_manager, m_strBookInfoFilePath);
			document.getDocumentElement().normalize();

			Node RootNode = document.getDocumentElement();
			if(!RootNode.getNodeName().equals("Book")) {
				return false;
			}

			NodeList RootChildNodeList = RootNode.getChildNodes();
			for(int i = 0; i < RootChildNodeList.getLength(); i++) {
				Node RootChildNode = RootChildNodeList.item(i);
				String strNodeName = RootChildNode.getNodeName();
				if(strNodeName.equals("BKey")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						// Replacing the key here does not rebuild the paths that initPath derived
						// from the old key.
						mKey = FirstChild.getNodeValue();
					}
				}
				else if(strNodeName.equals("BVer")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						mBVer = FirstChild.getNodeValue();
					}
				}
				else if(strNodeName.equals("Identifier")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						mIdentifier = FirstChild.getNodeValue();
					}
				}
				else if(strNodeName.equals("DRM")) {
					// The fallback 2 is non-zero, so isDrm treats the book as protected when this
					// value is unreadable.
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						try {
							mDrmVer = Integer.parseInt(FirstChild.getNodeValue());
						} catch (Exception e) {
							mDrmVer = 2;
						}
					}
				}
				else if(strNodeName.equals("VType")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						try {
							mViewerType = Integer.parseInt(FirstChild.getNodeValue());
						} catch (Exception e) {
							mViewerType = ConfigValue.gViewerType_pdf_appbook; //default pdf
						}
					}
				}
				else if(strNodeName.equals("FType")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						try {
							mFileType = Integer.parseInt(FirstChild.getNodeValue());
						} catch (Exception e) {
							mFileType = ConfigValue.gFileType_pdf;
						}
					}
				}
				else if(strNodeName.equals("Title")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						mTitle = FirstChild.getNodeValue();
					}
				}
				else if(strNodeName.equals("Author")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						mAuthor = FirstChild.getNodeValue();
					}
				}
				else if(strNodeName.equals("Publisher")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						mPublisher = FirstChild.getNodeValue();
					}
				}
				else if(strNodeName.equals("PubDate")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						mPubDate = FirstChild.getNodeValue();
					}
				}
				else if(strNodeName.equals("Description")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						mDescription = FirstChild.getNodeValue();
					}
				}
				else if(strNodeName.equals("Adult")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						mAdult = FirstChild.getNodeValue();
					}
				}
				else if(strNodeName.equals("ReadDirection")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						try {
							mReadDirection = Integer.parseInt(FirstChild.getNodeValue());
						} catch (Exception e) {
							mReadDirection = ConfigValue.gReadDirection_Forward;
						}
					}
				}
				else if(strNodeName.equals("ViewportOrientation")) {
					Node FirstChild = RootChildNode.getFirstChild();
					if(FirstChild != null) {
						try {
							mViewportOrientation = Integer.parseInt(FirstChild.getNodeValue());
						} catch (Exception e) {
							mViewportOrientation = ConfigValue.gViewportOrientation_All;
						}
					}
				}
			}

			return true;
		}
		catch (Exception exception) {
			return false;
		}
	}

	/**
	 * Both lists are cleared before parsing, so after a failure they are empty instead of holding
	 * stale entries. The root must be "List", and Spine and Ncx children fill m_listToc and
	 * m_listTocNcx respectively.
	 */
	protected boolean parseTocFromAsset(Context context) {
		m_listToc.clear();
		m_listTocNcx.clear();
		
		try {
			AssetManager asset_manager = context.getAssets();
			Document document = parseAsset(asset_manager, mTocFilePathFromAsset);
			document.getDocumentElement().normalize();

			Node RootNode = document.getDocumentElement();
			if(!RootNode.getNodeName().equals("List")) {
				return false;
			}

			NodeList RootChildNodeList = RootNode.getChildNodes();
			for(int i = 0; i < RootChildNodeList.getLength(); i++) {
				Node RootChildNode = RootChildNodeList.item(i);
				String strNodeName = RootChildNode.getNodeName();
				if(strNodeName.equals("Spine")) {
					loadBookTocList(RootChildNode, m_listToc);
				} else if(strNodeName.equals("Ncx")) {
					loadBookTocList(RootChildNode, m_listTocNcx);
				} else if(strNodeName.equals("Resources")) {
					// Resources 항목은 사용하지 않음
				}
			}

			return true;
		} catch (Exception exception) {
			return false;
		}
	}

	/**
	 * Only Item children become entries, and each is added even if some fields were missing. The
	 * fields are filled by child element name.
	 */
	protected void loadBookTocList(Node RootNode, List<BookTocItem> listToc) {
		NodeList RootChildNodeList = RootNode.getChildNodes();
		for(int i = 0; i < RootChildNodeList.getLength(); i++) {
			Node RootChildNode = RootChildNodeList.item(i);
			String strNodeName = RootChildNode.getNodeName();

			if(strNodeName.equals("Item")) {
				BookTocItem newToc = new BookTocItem();
				NodeList ItemChildNodeList = RootChildNode.getChildNodes();
				for(int k = 0; k < ItemChildNodeList.getLength(); k++) {
					Node ItemChildNode = ItemChildNodeList.item(k);
					String strItemName = ItemChildNode.getNodeName();
					String strItemData = "";
					Node FirstChild = ItemChildNode.getFirstChild();
					if(FirstChild != null) {
						strItemData = FirstChild.getNodeValue();
					}

					// A depth that cannot be parsed falls back to 1. A page index that cannot be
					// parsed (after trimming) falls back to 0.
					if(strItemName.equals("Dep")) {
						try{
							newToc.mDepth = Integer.parseInt(strItemData);
						}
						catch(Exception e) {
							newToc.mDepth = 1;
						}
					}
					else if(strItemName.equals("PageIndex")) {
						try{
							newToc.mPageNumber = Integer.parseInt(strItemData.trim());
						}
						catch(Exception e) {
							newToc.mPageNumber = 0;
						}
					}
					else if(strItemName.equals("Title"))
						newToc.mTitle = strItemData;
					else if(strItemName.equals("Id"))
						newToc.mId = strItemData;
					else if(strItemName.equals("Href"))
						newToc.mHref = strItemData;
					else if(strItemName.equals("Frag"))
						newToc.mLandmark = strItemData;
					else if(strItemName.equals("Title"))
						newToc.mTitle = strItemData;
				}
				// Entries keep the order they have in the file, which is what the 1-based index
				// lookups rely on.
				listToc.add(newToc);
			}
		}
	}

	public String m_strTocComponentPath = "";	//Asset 내부 대상 경로 주소
	/**
	 * The root must be "Component", and each Toc child appends its Res entries to mResCatoonImg
	 * without clearing the list. The image app-book viewer keeps only image files, and every other
	 * viewer keeps all entries.
	 */
	public boolean parseTocComponentFromAsset(Context ctx) {
		try {
			AssetManager asset_manager = ctx.getAssets();
			Document document = parseAsset(asset_manager, m_strTocComponentPath);
			document.getDocumentElement().normalize();

			Node RootNode = document.getDocumentElement();
			if(RootNode.getNodeName().equals("Component") == false) {
				return false;
			}

			NodeList RootChildNodeList = RootNode.getChildNodes();
			for(int i = 0; i < RootChildNodeList.getLength(); i++) {
				Node RootChildNode = RootChildNodeList.item(i);
				String strNodeName = RootChildNode.getNodeName();

				if(strNodeName.equals("Toc")) {
					// The choice depends on mViewerType, so parseMetadataFromAsset must have run
					// first for the asset's VType to apply.
					if(mViewerType == ConfigValue.gViewerType_image_appbook) {
						loadTocComponent_Catoon(RootChildNode, mResCatoonImg);	//Only Resource
					}
					else {
						loadTocComponent(RootChildNode, mResCatoonImg);			//Save ComponentList
					}
				}
			}

			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	/**
	 * Adds the text of every Res child in document order. Index children are skipped.
	 */
	private void loadTocComponent(Node RootNode, List<String> listTocComponent) {
		NodeList RootChildNodeList = RootNode.getChildNodes();
		for(int i = 0; i < RootChildNodeList.getLength(); i++) {
			Node RootChildNode = RootChildNodeList.item(i);
			String strNodeName = RootChildNode.getNodeName();
			String strItemData = "";

			Node FirstChild = RootChildNode.getFirstChild();
			if(FirstChild != null) {
				strItemData = FirstChild.getNodeValue();
			}

			if(strNodeName.equals("Index"))
				continue;
			else if(strNodeName.equals("Res")) {
				listTocComponent.add(strItemData);
			}
		}
	}

	/**
	 * The extension check is case-sensitive. Example: "p01.jpg" is kept but "p01.JPG" and
	 * "p01.gif" are dropped.
	 */
	private void loadTocComponent_Catoon(Node RootNode, List<String> listTocComponent) {
		NodeList RootChildNodeList = RootNode.getChildNodes();
		for(int i = 0; i < RootChildNodeList.getLength(); i++) {
			Node RootChildNode = RootChildNodeList.item(i);
			String strNodeName = RootChildNode.getNodeName();
			String strItemData = "";

			Node FirstChild = RootChildNode.getFirstChild();
			if(FirstChild != null) {
				strItemData = FirstChild.getNodeValue();
			}

			if(strNodeName.equals("Index"))
				continue;
			else if(strNodeName.equals("Res")) {
				if(strItemData.endsWith(".jpg") || strItemData.endsWith(".png") || strItemData.endsWith(".jpeg")) {
					listTocComponent.add(strItemData);
				}
			}
		}
	}

// Asset 내부 이미지 재로드 : Book.getCover 와 동일...
	public void reloadCoverFromAsset(Context context) {
		// A live cached bitmap is kept as it is. Otherwise the cover is decoded from the asset at
		// m_strCoverFilePath, and any failure leaves it null.
		if(m_bitmapCover != null) {
			if(m_bitmapCover.isRecycled()) {
				m_bitmapCover = null;
			} else {
				return;
			}
		}

		AssetManager asset_manager = context.getAssets();
		try {
			InputStream is = asset_manager.open(m_strCoverFilePath);
			m_bitmapCover = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch(Exception e) {
			m_bitmapCover = null;
		}
	}

// Book.BitmapCover를 파일로 저장
	public boolean writeCover() {
		// Writes the cached cover as JPEG at quality 100, replacing the file at
		// m_strCoverFilePath. Without a cached bitmap or on a write error, the result is false.
		boolean bValue = false;

		if(m_bitmapCover != null) {
			byte[] bytesCover = IPubUtility.bitmapToByteArray(m_bitmapCover, Bitmap.CompressFormat.JPEG, 100);
			try {
				FileOutputStream fos = new FileOutputStream(m_strCoverFilePath, false);
				fos.write(bytesCover);
				fos.close();
				bValue = true;
			}
			catch (Exception e){}
		}

		return bValue;
	}

// jpg인 경우 saveDRMCover로 png로 만들어야 함.
	public boolean makeCover(String strUserId, String strDeviceID, String strVirtualCoverPath, String strVirtualThumbPath, int nCoverWidth, int nCoverHeight) {
		// Only DRM versions V2 and V3 are handled, with the version string "2" or "3" passed to
		// getRightsKey. Any other version returns false and writes nothing. Cover and thumbnail
		// are both attempted, and the result is true only if both succeed.
		boolean bResultCode = false;

		if(mDrmVer == ConfigValue.gDrmVer_V2){
			String strData9Key = Data9Drm.getRightsKey("2", strUserId, mIdentifier, strDeviceID);

			String strImgPath = m_strRootPath + strVirtualCoverPath;
			boolean bCover = saveDRMCover(strData9Key, strImgPath);

			strImgPath = m_strRootPath + strVirtualThumbPath;
			boolean bThumb = saveDRMThumb(strData9Key, strImgPath, nCoverWidth, nCoverHeight);

			bResultCode = bCover && bThumb;
		}
		else if(mDrmVer == ConfigValue.gDrmVer_V3){
			String strData9Key = Data9Drm.getRightsKey("3", strUserId, mIdentifier, strDeviceID);

			String strImgPath = m_strRootPath + strVirtualCoverPath;
			boolean bCover = saveDRMCover(strData9Key, strImgPath);

			strImgPath = m_strRootPath + strVirtualThumbPath;
			boolean bThumb = saveDRMThumb(strData9Key, strImgPath, nCoverWidth, nCoverHeight);

			bResultCode = bCover && bThumb;
		}
		return bResultCode;
	}

	/**
	 * Takes the DRM version and identifier from the caller instead of this book's fields. It
	 * returns true even when either save fails.
	 */
	public boolean makeCover_Pkg(String strUserId, String strDeviceID, String strVirtualCoverPath, String strVirtualThumbPath, int nCoverWidth, int nCoverHeight, String strDrmVer, String strIdentifier) {
		String strData9Key = Data9Drm.getRightsKey(strDrmVer, strUserId, strIdentifier, strDeviceID);

		String strImgPath = m_strRootPath + strVirtualCoverPath;
		saveDRMCover(strData9Key, strImgPath);

		strImgPath = m_strRootPath + strVirtualThumbPath;
		saveDRMThumb(strData9Key, strImgPath, nCoverWidth, nCoverHeight);

		return true;
	}

	/**
	 * Decrypts the file into memory, decodes it, and re-encodes it as PNG at m_strCoverFilePath.
	 * Whatever the format of the source, the output is always PNG. A decode that yields null
	 * returns false before the output file is opened.
	 */
	private boolean saveDRMCover(String strData9Key, String strDrmImgPath) {
		try {
			byte bt[] = Data9Drm.DecryptFileToByte(new File(strDrmImgPath), strData9Key);
			Bitmap myBitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);

			if(myBitmap == null) {
				return false;
			}

			FileOutputStream fos = new FileOutputStream(m_strCoverFilePath);
			if(fos != null){
				myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				// Close the output stream to prevent resource leak
				fos.close();
			}
		}
		catch(Exception e){
			return false;
		}

		return true;
	}

	/**
	 * Fits the image inside the limit box while keeping its aspect ratio, using percentage rates.
	 * Example: a 600x900 image with limits 150x200 gives rates 25 and about 22.2. The smaller rate
	 * wins, so the result is about 133x200. A smaller image is scaled up: 100x100 with the same
	 * limits becomes 150x150.
	 */
	private boolean saveDRMThumb(String strData9Key, String strDrmImgPath, int nLimitWidth, int nLimitHeight) {
		float nDecreaseW = 0;
		float nDecreaseH = 0;
		int width = 0;
		int height = 0;
		Bitmap bitmapResource = null;

		try {
			byte bt[] = Data9Drm.DecryptFileToByte(new File(strDrmImgPath), strData9Key);
			bitmapResource = BitmapFactory.decodeByteArray(bt, 0, bt.length);

			if(bitmapResource == null) {
				return false;
			}

			width = bitmapResource.getWidth();
			height = bitmapResource.getHeight();

			int nSW = nLimitWidth;
			int nSH = nLimitHeight;
			float nIW = width;
			float nIH = height;

			float nWRate = (float)100*nSW/nIW;
			float nHRate = (float)100*nSH/nIH;

			// Only when both rates are at most 1 percent does the image keep its original size.
			if(nWRate <= 1 && nHRate <= 1) {
				nDecreaseW = nIW;
				nDecreaseH = nIH;
			}
			else {
				float nRate;
				if(nWRate <= nHRate){
					nRate = nWRate;
				}
				else {
					nRate = nHRate;
				}

				nDecreaseW = (nRate*nIW/100);
				nDecreaseH = (nRate*nIH/100);
			}
		}
		catch(Exception e){
			return false;
		}

		// Example: 133.3 / 600 gives about 0.222. Both factors are equal, because one rate was
		// applied to both sides.
		float scaleWidth = nDecreaseW / width;
		float scaleHeight = nDecreaseH / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// The last argument turns on bilinear filtering, which smooths the scaled image.
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bitmapResource, 0, 0, width, height, matrix, true);

		try {
			FileOutputStream fos = new FileOutputStream(m_strThumbFilePath);
			if(fos != null){
				resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				// Close the output stream to prevent resource leak
				fos.close();
			}
		}
		catch(Exception e){
			return false;
		}

		return true;
	}

	/**
	 * BUY, FREE and ADMIN all map to ownership. Both spellings of PreLoad are accepted. Any other
	 * value leaves the buy type unchanged.
	 */
	public void setBuyType(String strBuyType) {
		if(strBuyType.equals("BUY") || strBuyType.equals("FREE") || strBuyType.equals("ADMIN")){
			mBuyType = ConfigValue.gBuyType_Store_Own;
		}
		else if(strBuyType.equals("RENT")) {
			mBuyType = ConfigValue.gBuyType_Store_Rent;
		}
		else if(strBuyType.equals("FIXAMT")) {
			mBuyType = ConfigValue.gBuyType_Store_Flatrate;
		}
		else if(strBuyType.equals("PreLoad") || strBuyType.equals("PRELOAD")) {
			mBuyType = ConfigValue.gBuyType_Preload;
		}
		else if(strBuyType.equals("Local")) {
			mBuyType = ConfigValue.gBuyType_Local;
		}
	}

	/**
	 * Unlike setGoodsType, this also sets the group type: single for one-volume and one-plus-one,
	 * package-single for the rest.
	 */
	public void setGoodsType_old(String strGoodsType) {
		if(strGoodsType.equals("ONE_VOLUME")) {
			mGoodsType = ConfigValue.gGoodsType_ONE_VOLUME;
			mGrpType = ConfigValue.gGrpType_Single;
		}
		else if(strGoodsType.equals("ONE_PLUS_ONE")) {
			mGoodsType = ConfigValue.gGoodsType_ONE_PLUS_ONE;
			mGrpType = ConfigValue.gGrpType_Single;
		}
		else if(strGoodsType.equals("SERIES")) {
			mGoodsType = ConfigValue.gGoodsType_SERIES;
			mGrpType = ConfigValue.gGrpType_Package_Single;
		}
		else if(strGoodsType.equals("SERIAL")) {
			mGoodsType = ConfigValue.gGoodsType_SERIAL;
			mGrpType = ConfigValue.gGrpType_Package_Single;
		}
		else if(strGoodsType.equals("PACKAGE")) {
			mGoodsType = ConfigValue.gGoodsType_PACKAGE;
			mGrpType = ConfigValue.gGrpType_Package_Single;
		}
	}

	/**
	 * Unknown names leave mGoodsType unchanged. The group type is never touched here.
	 */
	public void setGoodsType(String strGoodsType) {
		if(strGoodsType.equals("ONE_VOLUME")) {
			mGoodsType = ConfigValue.gGoodsType_ONE_VOLUME;
		}
		else if(strGoodsType.equals("ONE_PLUS_ONE")) {
			mGoodsType = ConfigValue.gGoodsType_ONE_PLUS_ONE;
		}
		else if(strGoodsType.equals("SERIES")) {
			mGoodsType = ConfigValue.gGoodsType_SERIES;
		}
		else if(strGoodsType.equals("SERIAL")) {
			mGoodsType = ConfigValue.gGoodsType_SERIAL;
		}
		else if(strGoodsType.equals("PACKAGE")) {
			mGoodsType = ConfigValue.gGoodsType_PACKAGE;
		}
	}

	public int getGroupType() {
		return mGrpType;
	}

// Progressbar
	public void setBookStatus(int nBookStatus) {
		m_BookStatus = nBookStatus;
	}

	/**
	 * Expects at least "yyyy-MM-dd HH:mm". The first ten characters become the date and characters
	 * 11 to 15 the time. A shorter string throws StringIndexOutOfBoundsException after mROTime has
	 * already been set.
	 */
	public void setRODate(String strExpireDate) {
		mROTime = IPubUtility.getTimeByYMDHM(strExpireDate);
		mRODate_YMD = strExpireDate.substring(0, 10);
		mRODate_HM = strExpireDate.substring(11, 16);

		//make unlimitCheck String[10]
		if(mRODate_YMD.equals(ConfigValue.gROType_unlimit_Date_YMD)) {
			mROType = ConfigValue.gROType_unlimit;
		}
		else {
			mROType = ConfigValue.gROType_limited;
		}
	}

	/**
	 * Stores the values as given, with no parsing or check of the unlimited date.
	 */
	public void setRODate(int nROType, long nROTime, String strRODate_YMD, String strRODate_HM) {
		mROType = nROType;
		mROTime = nROTime;
		mRODate_YMD = strRODate_YMD;
		mRODate_HM = strRODate_HM;
	}

	/**
	 * Performs the same split and unlimited check as setRODate(String).
	 */
	public void updateRODate(String strEndDate) {
		mROTime = IPubUtility.getTimeByYMDHM(strEndDate);
		mRODate_YMD = strEndDate.substring(0, 10);
		mRODate_HM = strEndDate.substring(11, 16);

		//make unlimitCheck String[10]
		if(mRODate_YMD.equals(ConfigValue.gROType_unlimit_Date_YMD)) {
			mROType = ConfigValue.gROType_unlimit;
		}
		else {
			mROType = ConfigValue.gROType_limited;
		}
	}

	/**
	 * Stores the buy and goods types before the date, so those two are already updated if the date
	 * split then throws.
	 */
	public void updateRODate(String strEndDate, int nRegType, int nGoodsType) {
		mBuyType = nRegType;
		mGoodsType = nGoodsType;

		mROTime = IPubUtility.getTimeByYMDHM(strEndDate);
		mRODate_YMD = strEndDate.substring(0, 10);
		mRODate_HM = strEndDate.substring(11, 16);

		//make unlimitCheck String[10]
		if(mRODate_YMD.equals(ConfigValue.gROType_unlimit_Date_YMD)) {
			mROType = ConfigValue.gROType_unlimit;
		}
		else {
			mROType = ConfigValue.gROType_limited;
		}
	}

	/**
	 * An empty end date leaves every RO field as it was. Buy type and goods type are still updated
	 * from their names.
	 */
	public void updateRODate(String strEndDate, String strBuyType, String strGoodsType) {
		setBuyType(strBuyType);
		setGoodsType(strGoodsType);

		if(strEndDate.equals("")) {}
		else {
			mROTime = IPubUtility.getTimeByYMDHM(strEndDate);
			mRODate_YMD = strEndDate.substring(0, 10);
			mRODate_HM = strEndDate.substring(11, 16);

			//make unlimitCheck String[10]
			if(mRODate_YMD.equals(ConfigValue.gROType_unlimit_Date_YMD)) {
				mROType = ConfigValue.gROType_unlimit;
			}
			else {
				mROType = ConfigValue.gROType_limited;
			}
		}
	}

	/**
	 * "0" means concluded, and any other value means ongoing.
	 */
	public void setConclude(String strPersist) {
		if(strPersist.equals("0")) {
			mGrpConclude = ConfigValue.gGrpConclude_End;
		}
		else {
			mGrpConclude = ConfigValue.gGrpConclude_Ing;
		}
	}

	/**
	 * The current time is formatted to the minute and parsed back, which drops seconds. Whole days
	 * since mRegTime are floored: 36 hours gives 1. A registration time at or after now gives -1.
	 */
	public int calcLeftDay(){
		int term = 0;

		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date Date1 = new Date();
			String strCurDate = fmt.format(Date1);
			Date curDate = fmt.parse(strCurDate);

			long cDate = curDate.getTime();
			long dDate = mRegTime;

			long minusDate = cDate - dDate;
			if(minusDate <= 0) {
				term = -1;
			}
			else {
				term = (int) (minusDate / (24 * 60 * 60 * 1000));
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return term;
	}

	/**
	 * The fields are assigned in order, so a non-numeric index or size throws after the group
	 * type, group key and next key are already set.
	 */
	public void setBookInfoEx(int grpType, String strGrpId, String strNextContentId, String strContentIdex, String strContentSize) {
		mGrpType = grpType;
		mGrpKey = strGrpId;
		mNxKey = strNextContentId;
		mSeqOrder = Integer.parseInt(strContentIdex);
		mGrpSize = Integer.parseInt(strContentSize);
	}

	/**
	 * File type names are matched case-sensitively. An unknown name keeps the previous next-book
	 * file type.
	 */
	public void setNextBookInfo(String strNextKey, String strNextTitle, String strNextFileType) {
		mNxKey = strNextKey;
		mNxTitle = strNextTitle;

		if(strNextFileType.equals("EPUB"))
			mNxFileType = ConfigValue.gFileType_epub;
		else if(strNextFileType.equals("PDF"))
			mNxFileType = ConfigValue.gFileType_pdf;
		else if(strNextFileType.equals("TXT"))
			mNxFileType = ConfigValue.gFileType_txt;
	}

	public void setNextBookInfo(String strNextKey, String strNextTitle, int nxFileType) {
		mNxKey = strNextKey;
		mNxTitle = strNextTitle;
		mNxFileType = nxFileType;
	}

	/**
	 * Deletes the whole book folder. The cover is recycled only after the deletion succeeds, and a
	 * failure returns false while leaving the cover cached.
	 */
	public boolean deleteBook() {
		try {
			File file = new File(m_strRootPath);
			IPubUtility.deleteFileAll(file);
		}
		catch(Exception e) {
			return false;
		}
		recycleCover();

		return true;
	}

	public void addChildBook(String strChildBook) {
		mChildBookList.add(strChildBook);
	}

	/**
	 * Computes the average size of the members that have a parsable, non-zero size. Example:
	 * members with "10.5", "" and "4.5" give (10.5 + 4.5) / 2 = 7.5, stored as "7.50". If no
	 * member qualifies, the stored size is unchanged.
	 */
	public void reCalcFileSize(BookMgr bkMgr) {
		float size = 0;
		int nCnt = 0;
		for(int k=0; k<mChildBookList.size(); k++) {
			Book childBk = bkMgr.getBook(mChildBookList.get(k));
			if(childBk != null) {
				float fSzie = 0;
				try {
					fSzie = Float.parseFloat(childBk.mFileSize);
				} catch (Exception e) {}

				if(fSzie != 0) {
					size = size + fSzie;
					nCnt ++;
				}
			}
		}

		if(nCnt == 0) {
			return;
		}

		float sumSize = 0;
		sumSize = size/nCnt;

		DecimalFormat df = new DecimalFormat( "#,##0.00" ); // 소수점 2째 자리 까지
		StringBuilder result = new StringBuilder(df.format(sumSize).length());
		result.append(df.format(sumSize));

		mFileSize = result.toString();
	}

	public String getFileSize() {
		// "0.00" 대신 "0.01"로 표시
		if(mFileSize.equals("0.00")) {
			return "0.01";
		}
		else
			return mFileSize;
	}

	public void setFileSize(String strFileSize) {
		mFileSize = strFileSize;
	}

	/**
	 * A package group is fresh if any member it can find has never been opened, and members that
	 * cannot be looked up are skipped. Any other book is fresh while its own recent time is 0.
	 */
	public boolean isFresh(BookMgr bkMgr) {
		if(mGrpType == ConfigValue.gGrpType_Package_Grp) {
			for(int k=0; k<mChildBookList.size(); k++) {
				Book childBk = bkMgr.getBook(mChildBookList.get(k));
				if(childBk != null) {
					if(childBk.mRecentTime == 0) {
						return true;
					}
				}
			}

			return false;
		}

		if(mRecentTime == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 when readable, -1 when the period is past, 5 for no right, 6 for no user info, 9
	 * when the device is not registered to the user, and 4 for any other server code. Unlimited
	 * rights return 0 without contacting the server.
	 */
	public int isReadableContent(Context ctx, BookMgr manager) {
		// Contacts the server for device registration only when the manager reports the device as
		// unregistered. Only RC_RegDevice_NoInfo stops the check with 9, and other replies go on
		// to the rights request.
		int nCode;

		if(mROType == ConfigValue.gROType_unlimit) {
			return 0;
		}

		StringBuilder sbResultMsg = new StringBuilder();
		if(!manager.isRegDevice() && ContentServer.send_IsRegDevice(sbResultMsg, ConfigPath.m_defIsRegDeviceUrl, manager.getUserId(), manager.getDeviceId()) == ConfigValue.RC_RegDevice_NoInfo)
			return 9;
		StringBuilder sbServerTime = new StringBuilder();
		StringBuilder sbEndDate = new StringBuilder();
		StringBuilder sbNextContentId = new StringBuilder();
		int nResultCode = ContentServer.send_IsRO(sbResultMsg, sbServerTime, sbEndDate, sbNextContentId, ConfigPath.m_defContentRightsUrl, manager.getUserId(), manager.getDeviceId(), mKey);
		if(nResultCode == ConfigValue.RC_RO_Succ) {
			nCode = 0;

			//Update RO Date
			updateRODate(sbEndDate.toString().trim());
			manager.updateBookRO(ctx, this);		// Update DB Info:RO
		}
		else {
			if(nResultCode == ConfigValue.RC_RO_PastPeriod)
				nCode = -1;
			else if(nResultCode == ConfigValue.RC_RO_NoRight)
				nCode = 5;
			else if(nResultCode == ConfigValue.RC_RO_NoUserInfo)
				nCode = 6;
			else
				nCode = 4;
			
		}

		return nCode;
	}

	/**
	 * Only the exact download-done status counts, so a book still downloading or holding metadata
	 * only returns false.
	 */
	public boolean isDownloadedBook() {
		if(m_BookStatus == ConfigValue.gBookStatus_Book_Download_Done) {
			return true;
		}
		return false;
	}

	public int getBookStatus() {
		return m_BookStatus;
	}

	/**
	 * Does the same as setBookStatus.
	 */
	public void changeBookStatus(int nStatus) {
		m_BookStatus = nStatus;
	}
}
