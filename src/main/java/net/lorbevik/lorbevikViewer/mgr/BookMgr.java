/*
 * Holds the app-wide state of the e-book library in one shared BookMgr: the in-memory list of
 * books on the device, the selected book, device and user identity, screen metrics, bookshelf and
 * help-guide settings, and details of the content being downloaded. initFirst_System runs first;
 * it decodes the placeholder covers, reads layout sizes, derives the device id and sets up the
 * storage root through ConfigPath. setUserId then ensures a reader row exists, saves the bookshelf
 * row, reloads mBookList for that user and checks book expiry against mServerTime, so the server
 * time should be set before it. Book-level storage goes to DBMgr. Single-row settings tables are
 * read and written here, each public wrapper opening and closing its own OB_DBManager.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.LanreRo.Eink.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

import net.lorbevik.lorbevikViewer.library.dnBook.BookMetaItem;
import net.lorbevik.lorbevikViewer.openBook.preference.PrefBook;

/**
 * One process-wide instance that screens reach through getInstance; its public fields are read and
 * written directly by callers, so every value here is shared state.
 */
public class BookMgr 
{
	/**
	 * Built eagerly when the class loads, so createInstance only constructs a new object after
	 * destroy() has set this to null.
	 */
	protected static BookMgr m_Singleton = new BookMgr();
	public boolean mShowScreenOffDialog = false;
	public boolean mIsUpdateDB = false; /** db update 작업이 완료되면, db update를 한 것을 알려줌*/
	public boolean mIsLoaded = false; /** 라이브러리 화면에 list 값을 읽어들였는지 알려줌*/
	public int mInitContentLoad = 0; /** 처음 Content Loading 작업이 있는지 확인시켜줌*/
	/**
	 * Filled from the first entry of the app_info string array in initFirst_System; mServiceKey
	 * comes from the second entry.
	 */
	public String mServiceType = "";
	public String mServiceKey = "";
	
	/*******************************************************/
	/**
	 * 선택된 책 정보를 기억한다.
	 * */
	Book mSelectedBook = null;
	/*******************************************************/
	
	/*******************************************************/
	/**
	 * 단말에 유저별로 저장된 컨텐츠 리스트
	 * -bookeInfo(DB)에 있는 정보를 배열형태로 가지고 있음 
	 * */
	private List<Book> mBookList = new LinkedList<Book>();
	
	/**
	 * ***** Meta 상태의 Temp 배열 ********
	 * 컨텐츠 다운로드 시 받는 MetaBookItem 정보를 임시로 가지고 있는다.
	 * */
	private LinkedList<BookMetaItem> mTempMetaBookList = new LinkedList<BookMetaItem>();
	
	/**
	 * These pixel defaults are replaced in initFirst_System by the truncated dimension resources,
	 * so they only apply before that call.
	 */
	public int mBookThumbWidth = 90; /** 썸네일의 크기 pixel*/
	public int mBookThumbHeight = 120; /** 썸네일의 크기 pixel*/
	public int mBookThumbShadowWidth = 90; /** shadow 썸네일 사이즈 */
	public int mBookThumbShadowHeight = 120; /**shadow 썸네일 사이즈 */
	public int mBookshelfColumnSize = 6; /** set 크기 */
	public int mBookshelfRowHeight = 182; /** bookshelf 행 사이즈 */

	/**
	 * Group-list thumbnail size, also replaced from dimension resources during initFirst_System.
	 */
	public int mBookThumbWidth_GalleryList = 98;
	public int mBookThumbHeight_GalleryList = 140;
	/*******************************************************/
	
	/*******************************************************/
	/**
	 * Database와 통신할 DB매니저
	 * */
	DBMgr mDBMgr = new DBMgr();
	/*******************************************************/
	
	/*******************************************************/
	/**
	 * 기계 등록여부/기계ID/유저정보(ID, 닉네임)
	 * */
	boolean m_isRegDevice = false; //기계등록여부
	/**
	 * Always 16 characters or more after setDeviceId, because shorter ids are padded with 'X'.
	 */
	String mDeviceId = ""; //기계 ID를 기억함. 
	/**
	 * Holds one of the ConfigValue layout constants, chosen from the first device_info resource
	 * entry; the same branch also sets the bookshelf column count.
	 */
	public int mDeviceLayoutType = 0; // xlarge, large, normal
	
	/** 유료도서 및 센터 연동 도서를 가져왔는지 확인함 **/
	public boolean mIsImportFreeloadBook = false;	
	/** 무료존 상단 검색 결과 검색된 결과를 show 해주는 아이템의 개수 */
	public int mSearchWordItemSize = 50;
	/**
	 * Stays 0 until initFirst_System reads the display metrics, so scaling with it before that
	 * call gives zero.
	 */
	public float mDensity = 0;
	public int mDensityDpi = 0;

	/** 캐쉬 파일을 가져오는 경로*/
	public String mAppCachePath = "";
	
	String mUserId = ""; /** 로그인 ID 기억*/
	String mUserNick = ""; /** 닉네임 기억 */
	String mServerTime_str = "";
	/**
	 * Parsed from mServerTime_str by setServerTime; 0 means not yet known, and updateExpireDate
	 * then treats no book as expired.
	 */
	public long mServerTime = 0;
	int mVerCode = 0;
	String mVerCodeName = "";
	int mForceVerCode = 0;

	int mAppVerCode = 0;
	/**
	 * -1 until setVerCode parses the free-book version, so callers can tell the "not received"
	 * state from a real version.
	 */
	int mFreeBookVer_Service = -1;

	/**
	 * Phone number, MCC and MNC are never left null; setDeviceId replaces nulls with empty
	 * strings.
	 */
	public String mCTN = "";
	public String mNetworkOperatorMCC = "";
	public String mNetworkOperatorMNC = "";

	/**
	 * Loaded lazily on the first getPrefDevice or getPrefBook call and cached after that; the
	 * update methods write back only what has been loaded.
	 */
	PrefDevice mPrefDevice = null;
	PrefBook mPrefBook = null;
	/**
	 * Working copy made by initTempPrefBook and dropped by clearTempPrefBook; it is null outside
	 * that window.
	 */
	PrefBook mTempPrefBook = null;
	
	/**** library view setting***/
	public int mBookshelfSecretMode = 0;
	public String mBookshelfSecretPwd = ""; // 암호
	public int mBookshelfSortType = 0;
	public int mBookshelfStyle = 1; //단일시점,그룹시점 등 정렬 형태. 
	public int mBookshelfIndex = 0; //이것이 바로 offset 값. 즉 몇번째 책을 열었는지 확인시켜줌..
	// ImageViewer
	public int mImgViewerStyle = 2;

	
	/**
	 * Filled once by the script loader during initFirst_System and released by _destroy.
	 */
	public StringBuilder m_sbScript = null;
	String mTempContentId = "";
	String mTempServerTime = "";
	String mTempEndDate = "";
	String mTempNextContentId = "";
	String mTempNextContentDrm = "";
	String mTempNextContentTitle = "";
	/**
	 * Start value "EPUB", but initTempDownloadContentInfo resets it to an empty string, not back
	 * to this value.
	 */
	String mTempFileType = "EPUB"; //기본값은 에픽
	String mTempNextFileType = "0";
	/***************************/

	// History logging
	public String mRecentBkKey = "";
	/**
	 * Overwritten from the last-used log row by _selectBookLog; the ConfigValue user-close value
	 * there means the book was closed on purpose.
	 */
	public int mRecentBkReason = 1;
	
	/**
	 * Each help-guide flag starts visible and is overwritten from the tbl_Books_HelpGuide row by
	 * _loadHelpGuideUi.
	 */
	public int mHelpGuideUi_libReader = ConfigValue.gHelpGuideUi_Visible;
	public int mHelpGuideUi_libAbk = ConfigValue.gHelpGuideUi_Visible;
	public int mHelpGuideUi_vw_pdf = ConfigValue.gHelpGuideUi_Visible;
	public int mHelpGuideUi_vw_epub = ConfigValue.gHelpGuideUi_Visible;
	public int mHelpGuideUi_vw_catoon_rl = ConfigValue.gHelpGuideUi_Visible;
	public int mHelpGuideUi_vw_catoon_lr = ConfigValue.gHelpGuideUi_Visible;
	
	/**
	 * Placeholder cover bitmaps decoded once in initFirst_System; a non-null
	 * mCoverNormal_Grid_Single also marks that initialization as done.
	 */
	public Bitmap mCoverNormal_Grid_Single = null;
	public Bitmap mCoverNormal_Grid_Group = null;
	public Bitmap mCoverSecret_Grid_Single = null;
	public Bitmap mCoverSecret_Grid_Group = null;
	public Bitmap mCoverNo_Grid = null;
	public Bitmap mCoverNew = null;

	//Book Info Page Setting ---------------------
	protected int OB_Search_Show_ItemSize = 50; //무료,유료 도서 검색어에 대해 up하는 정보의 size
	protected int m_nPageTurnRightMargin = 20;
	// ---------------------
	boolean mIsDownloadBookByStore = false; //스토어에서 다운로드 에 의한 처리였는지 여부
	
	/**
	 * The null checks only matter after destroy(); before that the eagerly built instance is
	 * returned without locking. The second check inside the lock stops two threads from both
	 * building a new object.
	 */
	public static BookMgr createInstance() 
	{
		if( m_Singleton == null)
		{
			synchronized (BookMgr.class) 
			{
				if (m_Singleton == null)
				{
					m_Singleton = new BookMgr();
				}
			}
		}
		
		return m_Singleton;
	}
		
	/**
	 * Returns null between destroy() and the next createInstance(), so callers that may run after
	 * teardown must handle null.
	 */
	public static BookMgr getInstance()
	{
		return m_Singleton;
	}
	
	/**
	 * Releases the books first, then drops the static reference, so a later createInstance starts
	 * from an empty list and default fields.
	 */
	public static void destroy()
	{
		Log.v("_destroy", "bookmgr::destroy");
		if( m_Singleton != null)
		{
			m_Singleton._destroy();
			m_Singleton = null;
		}
	}
	
	/**
	 * Each Book is told to destroy itself before the list is cleared, so no entry is left holding
	 * its resources.
	 */
	public void _destroy()
	{
		Log.v("_destroy", "bookmgr::_destroy");
		
		if(mBookList != null)
		{
			for(Book bk : mBookList)
			{
				bk.destroy();
			}
			mBookList.clear();
		}
		
		if(m_sbScript != null) m_sbScript = null;
	}
	
	/**
	 * Sets up the app once per instance and returns true; it returns false with a message in
	 * sbErrorMsg when external storage is not mounted. nWidth and nHeight are not read here.
	 */
	public boolean initFirst_System(StringBuilder sbErrorMsg, Activity activity, int nWidth, int nHeight)
	{
		// The early return makes repeat calls cheap. The covers are decoded before the storage
		// check, so after a false result a later call returns true here without checking storage
		// again.
		if( mCoverNormal_Grid_Single != null ) return true;

		// Decodes each placeholder cover from drawable resources at the activity's density.
		mCoverNormal_Grid_Single = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_nocover_shadow);
		mCoverNormal_Grid_Group = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_nocover_set_shadow);
		mCoverNew = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_nocover_new);
		mCoverSecret_Grid_Single = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_nocover_secret);
		mCoverSecret_Grid_Group = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_nocover_setsecret);
		mCoverNo_Grid = BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty_bookcover);
		
		/*화면의 비율을 기억함(이미지 크키 또는 픽셀 위치 복원 시에 필요)*/
		mDensity = activity.getResources().getDisplayMetrics().density;
		// density is a scale factor (for example 2.0 on a 320 dpi screen), while densityDpi is the
		// raw dots-per-inch value.
		mDensityDpi = activity.getResources().getDisplayMetrics().densityDpi;
		
		/**mAppCachePath **/
		mAppCachePath = activity.getCacheDir()+"/Content/";
		// The cache folder for content is created with mkdirs so later writes under mAppCachePath
		// find their parent directories.
		File fileDir = new File(mAppCachePath);
		if(!fileDir.exists()){
				fileDir.mkdirs();
		}
		
		
		/*--------------------------------------------------------------------------------
		 * App 버전 기억함*/
		PackageInfo pinfo = null;
		// If the package lookup throws, pinfo stays null and mAppVerCode keeps 0.
		try 
		{
			pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (Exception e) {}
		
		if( pinfo != null ) mAppVerCode = pinfo.versionCode;
		/*--------------------------------------------------------------------------------*/
		
		
		/**** Device Type ****/
		String[] arr = activity.getResources().getStringArray(R.array.device_info);
		// Only the first array entry decides the layout: "0" normal and "1" large give 6 columns,
		// "2" xlarge gives 4, and any other value falls through to xxlarge with 4.
		if( arr[0].equals("0"))
		{
			// normal device
			mDeviceLayoutType = ConfigValue.gDeviceTypeLayout_Normal;
			mBookshelfColumnSize = 6;

		}
		else if( arr[0].equals("1"))
		{
			// large device
			mDeviceLayoutType = ConfigValue.gDeviceTypeLayout_Large;
			mBookshelfColumnSize = 6;
		}
		else if( arr[0].equals("2"))
		{
			// Xlarge device
			mDeviceLayoutType = ConfigValue.gDeviceTypeLayout_XLarge;
			mBookshelfColumnSize = 4;
		}
		else
		{
			// XXLarge device
			mDeviceLayoutType = ConfigValue.gDeviceTypeLayout_XXLarge;
			mBookshelfColumnSize = 4;
		}
		
		// getDimension returns pixels already scaled for the screen; the int cast drops the
		// fraction, so 120.75px becomes 120.
		mBookThumbWidth = (int)activity.getResources().getDimension( R.dimen.lib_book_width);
		mBookThumbHeight = (int)activity.getResources().getDimension( R.dimen.lib_book_height);
		mBookThumbShadowWidth = (int)activity.getResources().getDimension( R.dimen.lib_book_shadow_width);
		mBookThumbShadowHeight = (int)activity.getResources().getDimension( R.dimen.lib_book_shadow_height);
		mBookshelfRowHeight = (int)activity.getResources().getDimension( R.dimen.lib_bs_row_height);
		
		mBookThumbWidth_GalleryList = (int)activity.getResources().getDimension( R.dimen.lib_book_GroupList_width);
		mBookThumbHeight_GalleryList = (int)activity.getResources().getDimension( R.dimen.lib_book_GroupList_height);
		
		/*--------------------------------------------------------------------------------
		 * Device ID 기억함 */
		setDeviceId(activity);
		/*--------------------------------------------------------------------------------*/

		/*--------------------------------------------------------------------------------
		 * 내장 ROM을 사용하겠는가? */
		String phoneStorageStatus = Environment.getExternalStorageState();
		String PublicPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Storage setup, service info and the script all depend on mounted external storage;
		// without it the method stops in the else branch.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// Removable SD카드
		    File rootDirPath = activity.getExternalFilesDir(ConfigPath.m_defRootPathName);
		    // Either branch ends in ConfigPath.initPath with a trailing slash, so paths built from
		    // the root can be joined by simple concatenation.
		    if(rootDirPath.exists()) 
		    {
		    	ConfigPath.initPath(rootDirPath.getAbsolutePath() + "/");
		    } 
			else 
			{
		    	rootDirPath.mkdirs();
		    	ConfigPath.initPath(rootDirPath.getAbsolutePath() + "/");
		    }
		    
			// gallery에 media scan 을 제외한다.
			File fileDir2 = new File(ConfigPath.m_defPathRoot);
			if(!fileDir2.exists())
			{
				fileDir2.mkdirs();
			}

			// An empty file named .nomedia tells the Android media scanner to skip this folder, so
			// book images stay out of the gallery.
			String strPath = ConfigPath.m_defPathRoot + ".nomedia";
			File file = new File(strPath);
			if(!file.exists())
			{
				try
				{
					// Opening and closing the stream is enough to create the empty file; any
					// failure is ignored and only means the folder may be scanned.
					FileOutputStream fileoutputstream = new FileOutputStream(strPath); 
					OutputStreamWriter out = new OutputStreamWriter(fileoutputstream, "UTF-8");
					out.flush();
					out.close();
				}
				catch (Exception e) {}
			}

			/*----------------------------------------------------------------------------------------------------------------
			 * service type 정보를 받는다
			 *----------------------------------------------------------------------------------------------------------------*/
		    arr = activity.getResources().getStringArray(R.array.app_info);
		    // app_info must hold at least two entries, service type then service key.
		    mServiceType = arr[0];
		    mServiceKey = arr[1];
		    /*----------------------------------------------------------------------------------------------------------------*/
		    
			if(m_sbScript == null)
			{
				// Built only once; later calls keep the existing script instead of reading it
				// again.
				m_sbScript = new StringBuilder();
				Data9Script script = new Data9Script(activity);
				script.getData9Script( m_sbScript);
			}
			return true;
		}
		else
		{
			// Returned to the caller through sbErrorMsg, because the boolean result alone carries
			// no reason.
			sbErrorMsg.append("저장 가능한 저장장치가 없습니다.\nSD카드 등을 확인해 주세요.");
			return false;
		}
	}
	
	public float getDensity()
	{
		return mDensity;
	}
	public int getDensityDpi()
	{
		return mDensityDpi;
	}
	
	private void setDeviceId(Context context)
	{
		// The telephony service may be missing; mgr is then null, and both the id and the operator
		// fields fall back to empty values.
		TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(mgr != null)
		{
			mDeviceId = mgr.getDeviceId();
		}
		else
		{
			mDeviceId = "";
		}
		// getDeviceId can return null (for example on devices without a modem), so the build
		// fingerprint is used instead.
		if( mDeviceId == null)
		{		
			mDeviceId = Build.FINGERPRINT;
		}
		int deviceSize = mDeviceId.length();
		// Pads short ids with 'X' up to 16 characters: a 14-character id runs i = 15 and 16 and
		// gains "XX". Ids of 16 or more characters are left as they are.
		for(int i = deviceSize+1; i <= 16; i++)
		{
			// 16자리 맞춤 처리
			mDeviceId += "X";
		}

		String operator = (mgr != null) ? mgr.getNetworkOperator() : null;
		// A null or empty operator string both clear MCC, MNC and phone number.
		if( operator == null) 
		{
			mNetworkOperatorMCC = "";
			mNetworkOperatorMNC = "";
			mCTN = "";
		}
		else if( operator.equals(""))
		{
			mNetworkOperatorMCC = "";
			mNetworkOperatorMNC = "";
			mCTN = "";
		}
		else
		{
			// A network operator string is the 3-digit MCC followed by the MNC, so "45005" splits
			// into "450" and "05".
			mNetworkOperatorMCC = operator.substring(0, 3);
			mNetworkOperatorMNC = operator.substring(3, 5);
			mCTN = mgr.getLine1Number();
		}
		// getLine1Number often returns null, so each field is normalized to an empty string.
		if( mCTN == null) mCTN = "";
		if( mNetworkOperatorMCC == null) mNetworkOperatorMCC = "";
		if( mNetworkOperatorMNC == null) mNetworkOperatorMNC = "";
		
		
	}
	/*******************************************************/
	
	/**
	 * BookMgr DeviceID 호출 시 이용함. :)
	 */
	public String getDeviceId()
	{
		return mDeviceId;
	}
	
	public void setRegDevice(boolean isRegDevice)
	{
		m_isRegDevice = isRegDevice;
	}
	public boolean isRegDevice()
	{
		return m_isRegDevice;
	}
	
	/**
	 * The order matters: the reader row must exist before the bookshelf row records this user, and
	 * mBookList is reloaded before updateExpireDate walks it.
	 */
	public void setUserId(Context ctx, String strUserId, String strUserNick)
	{
		// 로그인한 사용자 정보를 기억한다.
		mUserId = strUserId;
		mUserNick = strUserNick;
		// The reader row is looked up by this exact id, and that lookup also loads the user's
		// secret-mode settings into the fields.
		if(mUserId.equals("")) mUserId = "";
		
		// 사용자 정보의 DB존재 여부 확인
		if( existDB_UserInfo(ctx, mUserId) == false)
		{
			// 미 등록 UserInfo는 등록시 senario
			insertDB_UserInfo(ctx, mUserId);
		}
		
		// 사용자 정보 변경
		updateDB_Bookshelf(ctx);
		
		// 해당 사용자의 도서정보 재정리
		selectDB_Book(ctx, 0, -1, mUserId);

		// 해당 사용자의 ROOnly 만료 기한확인
		updateExpireDate(ctx);
		
	}
	
	public String getUserId()
	{
		return mUserId;
	}
	
	public String getUserNick()
	{
		return mUserNick;
	}
	
	// 해당 길이보다, 터치영역을 더 받아 처리함.
	public int getBShow_PageTurnMarginRight()
	{
		// Returns a fixed 80, a wider touch zone than the 20 returned by getPageTurnRightMargin.
		return 80;
	}
	
	/**
	 * 제공되는 오른쪽 page Turn margin 값 제공
	 * */
	public int getPageTurnRightMargin()
	{
		// Returns the fixed 20; the m_nPageTurnRightMargin field is not read.
		return 20;
	}
	
	/***** Memory Manager *****
	 * 기계에 다운받은 도서에 대한 목록 저장 배열을 제공한다.
	 */
	public void addBook(Book newBook)
	{
		// Appends without a duplicate check; the existBook_* methods are the way to test before
		// adding.
		mBookList.add(newBook);
	}
	
	public List<Book> getBookList()
	{
		return mBookList;
	}
	
	/**
	 * True only when both the identifier and the epub file type match, so a text book with the
	 * same identifier does not count.
	 */
	public boolean existBook_epub(String strIdentifier)
	{
		for(Book book : mBookList)
		{
			if( book.mIdentifier.equals(strIdentifier) == true )
			{
				if( book.mFileType == ConfigValue.gFileType_epub)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Text books are matched by title, not by identifier, so two text files with the same title
	 * count as one.
	 */
	public boolean existBook_text(String strFileTitle)
	{
		for(Book book : mBookList)
		{
			if( book.mTitle.equals(strFileTitle) == true )
			{
				if( book.mFileType == ConfigValue.gFileType_txt)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public Book getSelectBook()
	{
		return mSelectedBook;
	}
	
	/**
	 * An index out of range is caught and clears the selection, so the method returns null instead
	 * of throwing.
	 */
	public Book setSelectedBook(int nLocationIndex)
	{
		try{
			mSelectedBook = mBookList.get(nLocationIndex);
		}catch(Exception e){
			mSelectedBook = null;
		}
		return mSelectedBook;
	}
	
	public void setSelectedBook(Book selectedBook)
	{
		mSelectedBook = selectedBook;
	}
	
	/**
	 * Returns null for an index out of range, because the exception is swallowed.
	 */
	public Book getBook(int nLocationIndex)
	{
		Book book = null;
		try{
			book = mBookList.get(nLocationIndex);
		}catch(Exception e){
		}
		return book;
	}
	
	public Book getBook(String strKey)
	{
		// Logs the list size before the linear search by mKey; the first book with a matching key
		// is returned.
		Log.v("_destroy", "bookmgr_contentsize_"+Integer.toString(mBookList.size()));
		for(Book book : mBookList)
		{
			if( book.mKey.equals(strKey) == true)
			{
				return book;
			}
		}
		return null;
	}
	
	/**
	 * Only the first book with a matching key is handled. Its stored files are deleted before it
	 * leaves the list.
	 */
	public boolean deleteBook(String strKey)
	{
		for(Book book : mBookList)
		{
			// Returning right after remove matters: carrying on the for-each after changing the
			// list would make the iterator throw ConcurrentModificationException.
			if( book.mKey.equals(strKey) == false) continue;
			
			// 1. 저장 파일 삭제 
			book.deleteBook();
			
			// 2. 제거 요청
			if( mBookList.remove(book)) return true;
		}
		return false;
	}
	
	/**
	 * Files are deleted even if the book is not in the list; the result only reports whether the
	 * list removal happened.
	 */
	public boolean deleteBook(Book delBook)
	{
		// 1. 컨텐츠 폴더 삭제
		delBook.deleteBook();
		
		// 2. Book List에서 제거(개체삭체)
		return mBookList.remove(delBook);
	}
	/***************************/
	
	
	/***** server related *****/
	public String getServerTime_2Str()
	{
		return mServerTime_str;
	}
	public long getServerTime()
	{
		return mServerTime;
	}
	/**
	 * Strips the ServerTime tags from the server reply, so setServerTime receives only the inner
	 * text.
	 */
	public void initServerTime()
	{
		// 서버타임 제공 및 기억&설정
		setServerTime(ContentServer.getServerTime(this).replace("<ServerTime>", "").replace("</ServerTime>", "").trim());
	}
	public void setServerTime(String strServerTimeXml)
	{
		mServerTime_str = strServerTimeXml.trim();
		// The string is trimmed before parsing, and both forms are kept: the text for display and
		// the number for expiry checks.
		mServerTime = IPubUtility.getTimeByYMDHM( mServerTime_str);
	}
	
	/**
	 * The fields are parsed in order inside one try, so a bad input stops at that point. For
	 * ("12", "1.2", "x", "3"), mVerCode = 12 and the name are set, but the forced and free-book
	 * versions keep their old values.
	 */
	public void setVerCode(String strVerCode, String strVerCodeName, String strForceVerCode, String strFreeBookVer)
	{
		try
		{
			mVerCode = Integer.parseInt(strVerCode);
			mVerCodeName = strVerCodeName;
			mForceVerCode = Integer.parseInt(strForceVerCode);
			
			mFreeBookVer_Service = Integer.parseInt(strFreeBookVer);
		}
		catch (Exception e) {}
	}
	public int getVerCode()
	{
		return mVerCode;
	}
	public String getVerCodeName()
	{
		return mVerCodeName;
	}
	public int getForceVerCode()
	{
		return mForceVerCode;
	}
	
	
	public int getAppVerCode()
	{
		return mAppVerCode;
	}
	public String getAppVerCodeToString()
	{
		return Integer.toString(mAppVerCode);
	}
	
	/**
	 * Returns -1 until setVerCode has parsed a free-book version.
	 */
	public int getFreeBookVerByServer()
	{
		return mFreeBookVer_Service;
	}
	
	/***************************/
	
	/***** DB Manager 요청 시작 ****/
	/** tbl_Books (도서정보) */
	public boolean insertDB_Book(Context ctx)
	{
		return mDBMgr.insertDB_Book(ctx, mBookList);
	}
	
	public boolean insertDB_Book(Context ctx, Book book)
	{
		return mDBMgr.insertDB_Book(ctx, book);
	}
	
	public void insertBook2List(Book bk)
	{
		mBookList.add(bk);
	}
	
	/**
	 * The list is cleared before the query runs, so on failure it may be left empty or partly
	 * filled.
	 */
	public boolean selectDB_Book(Context ctx, int SortType, int RegType, String strUserId)
	{
		mBookList.clear();
		boolean bValue = mDBMgr.selectDB_Book(ctx, mBookList, SortType, RegType, strUserId);
		
		//Group 모든 책 파일 사이즈를 다시 새로계산한다.
		for(Book bk : mBookList)
		{
			// Only package-group books get their file size summed again, after DBMgr has filled
			// the list.
			if( bk.mGrpType == ConfigValue.gGrpType_Package_Grp)
			{
				bk.reCalcFileSize( this);
			}
		}
		return bValue;
	}

	public boolean selectDB_BookDatas(Context ctx, Book book)
	{
		return mDBMgr.selectDB_BookDatas(ctx, book);
	}
	
	/**
	 * Collects the keys of books whose read-only time is before the server time and sends them to
	 * the server in one request. It always returns true.
	 */
	public boolean updateExpireDate(Context ctx)
	{
		String strDeleteBookKey = "";
		for(Book ebook : mBookList)
		{
			// 복본 도서 파일 만료 체크, 추후 검토 필요
			if( ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) continue;

			// Package groups are skipped. With mServerTime 0 (server time unknown) no book counts
			// as expired.
			if((ebook.mROTime < mServerTime) && (mServerTime != 0))
			{
				strDeleteBookKey += ebook.getKey();
				strDeleteBookKey += "!";
			}
		}
		
		if( strDeleteBookKey.equals("") == false)
		{
			List<Book> expireBookList = new LinkedList<Book>();
			// Keys are joined as "A!B!", and the last character is cut off to give "A!B".
			strDeleteBookKey = strDeleteBookKey.substring(0, strDeleteBookKey.length()-1);
			// An empty reply means nothing is parsed and the database is left unchanged.
			String strResultXml = ContentServer.send_IsROMore( getUserId(), getDeviceId(), strDeleteBookKey);
			// updateExpiredate 시 해당 book key dms 온라인 도서가 아닌 경우도 있음....
			if( strResultXml.equals("") == false)
			{
				ParsingFromResponseMsg parser = new ParsingFromResponseMsg();
				// The parser builds the expired book entries from the reply, and DBMgr then writes
				// their read-only data in one call.
				parser.parseExpiretDate(expireBookList, this, strResultXml);
				mDBMgr.update_RO_Only(ctx, expireBookList);
			}
		}
		
		return true;
	}
	
	public boolean updateBookData(Context ctx, Book book)
	{
		return mDBMgr.updateBookData(ctx, book);
	}
	
	public boolean insertBookmark(Context ctx, Book book, BookListsData bkMark)
	{
		return mDBMgr.insertBookmark(ctx, book, bkMark);
	}
	public boolean deleteBookmark(Context ctx, long aKey)
	{
		return mDBMgr.deleteBookmark(ctx, aKey);
	}
	
	public boolean insertHighlight(Context ctx, Book book, BookListsData highlight)
	{
		return mDBMgr.insertHighlight(ctx, book, highlight);
	}
	public boolean deleteHighlight(Context ctx, long aKey)
	{
		return mDBMgr.deleteHighlight(ctx, aKey);
	}
	
	public boolean insertMemo(Context ctx, Book book, BookListsData memo)
	{
		return mDBMgr.insertMemo(ctx, book, memo);
	}
	public boolean deleteMemo(Context ctx, long aKey)
	{
		return mDBMgr.deleteMemo(ctx, aKey);
	}
	
	public boolean selectDB_TocResources(Context ctx, Book book)
	{
		return mDBMgr.selectDB_TocResources(ctx, book);
	}
	
	public boolean selectDB_BookKey(Context ctx, String strUserId, int SortType, int RegType
			, List<String> listBook
			, int nConditionGrpType, int nConditionSecretMode, String strSearchWord
			)
	{
		return mDBMgr.selectDB_BookKey(ctx, listBook, strUserId, SortType, RegType
				, nConditionGrpType, nConditionSecretMode, strSearchWord);
	}
	public boolean selectDB_BookKey_SearchBook(Context ctx, String strUserId, int SortType, int RegType
			, List<String> listBook
			, int nConditionGrpType, int nConditionSecretMode, String strSearchWord
			)
	{
		return mDBMgr.selectDB_BookKey_SearchBook(ctx, listBook, strUserId, SortType, RegType
				, nConditionGrpType, nConditionSecretMode, strSearchWord);
	}
	public boolean selectDB_ChildBookKey(Context ctx, String GrpBookKey, List<String> listBook)
	{
		return mDBMgr.selectDB_ChildBookKey(ctx, GrpBookKey, listBook);
	}
	
	
	
	// 임시 저장 처리(현재 다운로드 중도서, 다음 다운로드 중인 도서에 대한 처리)
	public void setTempDownloadContentInfo(
			String strTempContentId
			, String strTempNextContentId
			, String strTempNextContentDrm
			, String strTempNextContentTitle
			, String strTempEndDate
			, String strTempServerTime
			, String strTempFileType
			, String strTempNextFileType
			)
	{
		mTempContentId = strTempContentId;
		mTempServerTime = strTempServerTime;
		mTempEndDate = strTempEndDate;
		mTempNextContentId = strTempNextContentId;
		mTempNextContentDrm = strTempNextContentDrm;
		mTempNextContentTitle = strTempNextContentTitle;
		mTempFileType = strTempFileType;
		mTempNextFileType = strTempNextFileType;
	}
	public void initTempDownloadContentInfo()
	{
		mTempContentId = "";
		mTempServerTime = "";
		mTempEndDate = "";
		mTempNextContentId = "";
		mTempNextContentDrm = "";
		mTempNextContentTitle = "";
		mTempNextFileType = "";
		mTempFileType = "";
	}
	public String getDownloadTempContentId()
	{
		return mTempContentId;
	}
	public String getDownloadTempNextContentId()
	{
		return mTempNextContentId;
	}
	public String getDownloadTempNextContentDrm()
	{
		return mTempNextContentDrm;
	}
	
	public String getDownloadTempServerTime()
	{
		return mTempServerTime;
	}
	public String getDownloadTempEndDate()
	{
		return mTempEndDate;
	}
	public String getDownloadTempNextContentTitle()
	{
		return mTempNextContentTitle;
	}
	public String getDownloadTempNextFileType()
	{
		return mTempNextFileType;
	}
	public String getDownloadTempFileType()
	{
		return mTempFileType;
	}
	
	/**
	 * Opens its own helper, counts, and closes it, so callers need no open connection.
	 */
	public int getBookSize(Context ctx)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		int nBkSize = _getBookSize(dbManager);
		dbManager.close();
		return nBkSize;
	}
	
	protected int _getBookSize(OB_DBManager dbManager)
	{
		int nBkSize = 0;
		try
		{
			String strQuery = "SELECT BkKey FROM tbl_Books;";
			
			SQLiteDatabase db = dbManager.getWritableDatabase();
			Cursor cursor = db.rawQuery(strQuery, null);
			// Counts rows by stepping the cursor once per BkKey in tbl_Books.
			while( cursor.moveToNext())
			{
				nBkSize++;
			}
			cursor.close();
			
			db.close();
		}
		catch (Exception e) {
			// Any database error returns 0, the same as an empty table.
			return 0;
		}
		return nBkSize;
	}
	
	public boolean setBookLog(Context ctx, String strBkKey, int nTocIndex, String strTocPath, int nSNodeType, int nPosition, int nPageIndex, String strDate, int nRecentUsedBkStatus)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean value = _updateBookLog(dbManager, strBkKey, nTocIndex, strTocPath, nSNodeType, nPosition, nPageIndex, strDate, nRecentUsedBkStatus);
		dbManager.close();
		
		return value;
	}
	/**
	 * Short form that fills the position columns with -1, an empty toc path, and page index 1.
	 */
	public boolean setBookLog(Context ctx, String strBkKey, String strDate, int nRecentUsedBkStatus)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean value = _updateBookLog(dbManager, strBkKey, -1, "", -1, -1, 1, strDate, nRecentUsedBkStatus);
		dbManager.close();
		
		return value;
	}
	
	/**
	 * Writes the single last-used row (Idx=1) inside a transaction and never inserts it, so the
	 * row must already exist. The result is true whenever nothing throws, even if no row matched.
	 */
	protected boolean _updateBookLog(OB_DBManager dbManager, String strBkKey, int nTocIndex, String strTocPath, int nSNodeType, int nPosition, int nPageIndex, String strDate, int nRecentUsedBkStatus)
	{
		long updatedRows = 0;
		
		SQLiteDatabase db = dbManager.getWritableDatabase();
		try
		{
			db.beginTransaction();
		
			ContentValues row = new ContentValues();
			row.put("BkKey", strBkKey);
			row.put("tocIdx", nTocIndex);
			row.put("tocPath", strTocPath);
			row.put("nodeType", nSNodeType);
			row.put("startPos", nPosition);
			row.put("pageIdx", nPageIndex);
			row.put("date", strDate);
			row.put("reason", nRecentUsedBkStatus);
			// setTransactionSuccessful must follow the update; without it endTransaction in
			// finally rolls the change back.
			updatedRows = db.update("tbl_Books_LastUsedLog", row, "Idx=1", null);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	
		db.close();
		return true;
	}
	
	public boolean isBookLog(Context ctx)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean isExistBookLog = _selectBookLog(dbManager);
		dbManager.close();
		
		return isExistBookLog;
	}
	
	/**
	 * Reads the last-used book into mRecentBkKey and mRecentBkReason; with several rows the last
	 * one wins, and with none the fields keep their old values.
	 */
	protected boolean _selectBookLog(OB_DBManager dbManager)
	{
		try
		{
			String strQuery = "SELECT BkKey, reason FROM tbl_Books_LastUsedLog where Idx=1;";
		
			SQLiteDatabase db = dbManager.getWritableDatabase();
			Cursor cursor = db.rawQuery(strQuery, null);
			while( cursor.moveToNext())
			{
				mRecentBkKey = cursor.getString(0);
				mRecentBkReason = cursor.getInt(1);
			}
			cursor.close();
			
			db.close();
		}
		catch (Exception e)
		{
			return false;
		}
		
		// A key of "" or "0", or a user-close reason, means there is no book to reopen, so the
		// result is false.
		if( (mRecentBkKey.equals("") == true) || (mRecentBkKey.equals("0") == true) || (mRecentBkReason == ConfigValue.gRecentUsedBkStatus_UserClose))
		{
			return false;
		}
		return true;
	}
	
	public void loadHelpGuideUi(Context ctx)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		_loadHelpGuideUi(dbManager);
		dbManager.close();
	}
	/**
	 * Reads all six guide flags from the single Idx=1 row; if the row is missing or a read fails,
	 * the current values stay.
	 */
	protected void _loadHelpGuideUi(OB_DBManager dbManager)
	{
		try
		{
			String strQuery = "SELECT libReader, libAbk, vw_pdf, vw_epub, vw_catoon_rl, vw_catoon_lr FROM tbl_Books_HelpGuide where Idx=1;";
		
			SQLiteDatabase db = dbManager.getWritableDatabase();
			Cursor cursor = db.rawQuery(strQuery, null);
			while( cursor.moveToNext())
			{
				mHelpGuideUi_libReader = cursor.getInt(0);
				mHelpGuideUi_libAbk = cursor.getInt(1);
				mHelpGuideUi_vw_pdf = cursor.getInt(2);
				mHelpGuideUi_vw_epub = cursor.getInt(3);
				mHelpGuideUi_vw_catoon_rl = cursor.getInt(4);
				mHelpGuideUi_vw_catoon_lr = cursor.getInt(5);
			}
			cursor.close();
			
			db.close();
		}
		catch (Exception e)
		{
			return;
		}
	}
	
	public boolean savePref_Book(Context ctx, Book bk)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean value = _savePref_Book(dbManager, bk);
		dbManager.close();
		return value;
	}
	/**
	 * Saves only the book's help-guide visibility, on the tbl_Books_Pref_Book row whose BkKey
	 * matches.
	 */
	protected boolean _savePref_Book(OB_DBManager dbManager, Book bk)
	{
		long updatedRows = 0;
		
		SQLiteDatabase db = dbManager.getWritableDatabase();
		try
		{
			db.beginTransaction();
		
			ContentValues row = new ContentValues();
			row.put("HelpGuideUIVisible", bk.getHelpGuideUiVisible());
			// The key is passed as a bind argument, so quotes in it cannot change the WHERE
			// clause.
			updatedRows = db.update("tbl_Books_Pref_Book", row, "BkKey = ?", new String[] { bk.getKey() });
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	
		db.close();
		return true;
	}
	
	public boolean saveHelpGuideUi(Context ctx)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean value = _updateHelpGuideUi(dbManager);
		dbManager.close();
		return value;
	}
	/**
	 * Writes the six in-memory guide flags back to the Idx=1 row; call it after the setters so the
	 * changes persist.
	 */
	protected boolean _updateHelpGuideUi(OB_DBManager dbManager)
	{
		long updatedRows = 0;
		
		SQLiteDatabase db = dbManager.getWritableDatabase();
		try
		{
			db.beginTransaction();
		
			ContentValues row = new ContentValues();
			row.put("libReader", mHelpGuideUi_libReader);
			row.put("libAbk", mHelpGuideUi_libAbk);
			row.put("vw_pdf", mHelpGuideUi_vw_pdf);
			row.put("vw_epub", mHelpGuideUi_vw_epub);
			row.put("vw_catoon_rl", mHelpGuideUi_vw_catoon_rl);
			row.put("vw_catoon_lr", mHelpGuideUi_vw_catoon_lr);
			// Only an existing row is updated; no row is inserted when none matches.
			updatedRows = db.update("tbl_Books_HelpGuide", row, "Idx=1", null);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	
		db.close();
		return true;
	}
	
	public boolean isHelpGuideUi_libReader()
	{
		return (mHelpGuideUi_libReader == ConfigValue.gHelpGuideUi_Visible);
	}
	public boolean isHelpGuideUi_libAbk()
	{
		return (mHelpGuideUi_libAbk == ConfigValue.gHelpGuideUi_Visible);
	}
	public boolean isHelpGuideUi_vw_pdf()
	{
		// The pdf and epub guides share one state: each is shown only while neither flag is set to
		// the invisible value.
		return (mHelpGuideUi_vw_pdf != ConfigValue.gHelpGuideUi_InVisible) && (mHelpGuideUi_vw_epub != ConfigValue.gHelpGuideUi_InVisible);
	}
	public boolean isHelpGuideUi_vw_epub()
	{
		return (mHelpGuideUi_vw_pdf != ConfigValue.gHelpGuideUi_InVisible) && (mHelpGuideUi_vw_epub != ConfigValue.gHelpGuideUi_InVisible);
	}
	public boolean isHelpGuideUi_vw_catoon_rl()
	{
		return (mHelpGuideUi_vw_catoon_rl == ConfigValue.gHelpGuideUi_Visible);
	}
	public boolean isHelpGuideUi_vw_catoon_lr()
	{
		return (mHelpGuideUi_vw_catoon_lr == ConfigValue.gHelpGuideUi_Visible);
	}
	
	public void setHelpGuideUi_libReader(int nValue)
	{
		mHelpGuideUi_libReader = nValue;
	}
	public void setHelpGuideUi_libAbk(int nValue)
	{
		mHelpGuideUi_libAbk = nValue;
	}
	/**
	 * Sets both the pdf and epub flags, keeping them equal for the shared check above.
	 */
	public void setHelpGuideUi_vw_pdf(int nValue)
	{
		mHelpGuideUi_vw_pdf = nValue;
		mHelpGuideUi_vw_epub = nValue;
	}
	public void setHelpGuideUi_vw_epub(int nValue)
	{
		mHelpGuideUi_vw_pdf = nValue;
		mHelpGuideUi_vw_epub = nValue;
	}
	public void setHelpGuideUi_vw_catoon_rl(int nValue)
	{
		mHelpGuideUi_vw_catoon_rl = nValue;
	}
	public void setHelpGuideUi_vw_catoon_lr(int nValue)
	{
		mHelpGuideUi_vw_catoon_lr = nValue;
	}
	
	public boolean selectDB_Bookshelf(Context ctx)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean isValue = _selectDB_Bookshelf(dbManager);
		dbManager.close();
		return isValue;
	}
	/**
	 * Loads sort type, shelf style, shelf index and the recent user id from the Idx=1 row; mUserId
	 * changes here without going through setUserId.
	 */
	protected boolean _selectDB_Bookshelf(OB_DBManager dbManager)
	{
		try
		{
			String strQuery = "SELECT booksort_type, bookshelf_type, bookshelf_index, RecentUserId FROM tbl_Library where Idx=1;";
		
			SQLiteDatabase db = dbManager.getWritableDatabase();
			Cursor cursor = db.rawQuery(strQuery, null);
			while( cursor.moveToNext())
			{
				mBookshelfSortType = cursor.getInt(0);
				mBookshelfStyle= cursor.getInt(1);
				mBookshelfIndex = cursor.getInt(2);
				// Setting mUserId here changes which user _updateDB_Bookshelf will save later.
				mUserId = cursor.getString(3);
			}
			cursor.close();
			
			db.close();
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public boolean selectDB_ImageViewer(Context ctx)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean isValue = _selectDB_ImageViewer(dbManager);
		dbManager.close();
		return isValue;
	}
	/**
	 * Loads the image viewer style; with no row the default of 2 stays.
	 */
	protected boolean _selectDB_ImageViewer(OB_DBManager dbManager)
	{
		String strQuery = "SELECT ViewStyle FROM tbl_ImgViewer where Idx=1;";

		try
		{
			SQLiteDatabase db = dbManager.getWritableDatabase();
			Cursor cursor = db.rawQuery(strQuery, null);
			while( cursor.moveToNext())
			{
				mImgViewerStyle = cursor.getInt(0);
			}
			cursor.close();
				
			db.close();
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public boolean existDB_UserInfo(Context ctx, String strUserId)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean isValue = _existDB_UserInfo(dbManager, strUserId);
		dbManager.close();
		return isValue;
	}
	/**
	 * Returns true only if a reader row exists for the id. On a match it also loads the secret
	 * mode and decrypts the stored password into the fields.
	 */
	protected boolean _existDB_UserInfo(OB_DBManager dbManager, String strUserId)
	{
		String strQuery = "SELECT SecretMode, SecretPwd FROM tbl_ReaderInfo where UserId=?";
		boolean existUser = false;

		String strSecretPwd = "";
		try
		{
			//select
			SQLiteDatabase db = dbManager.getWritableDatabase();
			Cursor cursor = db.rawQuery(strQuery, new String[] { strUserId });
			// Only the first matching row is read.
			if( cursor.moveToNext())
			{
				mBookshelfSecretMode = cursor.getInt(0);
				strSecretPwd = cursor.getString(1);
				existUser = true;
			}
			cursor.close();
			
			db.close();
			// An unknown user returns false before any password handling, so the secret fields
			// keep their previous values.
			if( existUser == false) return false;
		}
		catch (Exception e) {
			return false;
		}
		
		try
		{
			// An empty stored password is kept empty instead of being decrypted; a failed
			// decryption also leaves the password empty.
			if( strSecretPwd.equals("") == false)
				mBookshelfSecretPwd = Data9Drm.Decrypt(strSecretPwd, Data9Drm.getLorbevikSeedKey());
			else
				mBookshelfSecretPwd = "";
		}
		catch (Exception e)
		{
			mBookshelfSecretPwd = "";
		}
		
		return true;
	}
	public boolean insertDB_UserInfo(Context ctx, String strUserId)
	{
		/*-- Reader Info Insert User--*/
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean isValue = _insertDB_UserInfo(dbManager, strUserId);
		dbManager.close();
		
		return isValue;
	}
	/**
	 * Resets the secret settings to mode 0 and no password, then inserts a row with those values,
	 * so the fields and the new row agree.
	 */
	private boolean _insertDB_UserInfo(OB_DBManager dbManager, String strUserId)
	{
		mBookshelfSecretMode = 0;
		mBookshelfSecretPwd = "";
		
		SQLiteDatabase db = dbManager.getWritableDatabase();
		try
		{
			ContentValues row = new ContentValues();
			row.put("UserId", strUserId);
			row.put("SecretMode", mBookshelfSecretMode);
			row.put("SecretPwd", mBookshelfSecretPwd);
			row.put("des", "");
			// A plain insert without a transaction; a constraint failure is reported by the return
			// value of insert, which is not checked.
			db.insert("tbl_ReaderInfo", null, row);
		}
		catch (Exception e)
		{
			return false;
		}
		
		db.close();
		return true;
	}
	
	public boolean selectDB_Reader(Context ctx, String strUserId)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean isValue = _selectDB_Reader(dbManager, strUserId);
		dbManager.close();
		return isValue;
	}
	/**
	 * Same loading as _existDB_UserInfo, but it returns true even when no row matches; the mode
	 * then keeps its old value and the password becomes empty.
	 */
	protected boolean _selectDB_Reader(OB_DBManager dbManager, String strUserId)
	{
		String strQuery = "SELECT SecretMode, SecretPwd FROM tbl_ReaderInfo where UserId=?";
		String strSecretPwd = "";

		try
		{
			SQLiteDatabase db = dbManager.getWritableDatabase();
			Cursor cursor = db.rawQuery(strQuery, new String[] { strUserId });
			while( cursor.moveToNext())
			{
				mBookshelfSecretMode = cursor.getInt(0);
				strSecretPwd = cursor.getString(1);
			}
			cursor.close();
			
			db.close();
		}
		catch (Exception e) {
			return false;
		}
		
		try
		{
			if( strSecretPwd.equals("") == false)
				mBookshelfSecretPwd = Data9Drm.Decrypt(strSecretPwd, Data9Drm.getLorbevikSeedKey());
			else
				mBookshelfSecretPwd = "";
		}
		catch (Exception e)
		{
			mBookshelfSecretPwd = "";
		}
		
		return true;
	}
	
	public boolean updateDB_Bookshelf(Context ctx)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean isValue = _updateDB_Bookshelf(dbManager);
		dbManager.close();
		return isValue;
	}
	/**
	 * Saves sort type, style, shelf index and the current mUserId to the Idx=1 row, so setUserId
	 * must set mUserId before calling it.
	 */
	protected boolean _updateDB_Bookshelf(OB_DBManager dbManager)
	{
		long updatedRows = 0;
		
		SQLiteDatabase db = dbManager.getWritableDatabase();
		try
		{
			db.beginTransaction();
		
			ContentValues row = new ContentValues();
			row.put("booksort_type", mBookshelfSortType);
			row.put("bookshelf_type", mBookshelfStyle);
			row.put("bookshelf_index", mBookshelfIndex);
			row.put("RecentUserId", mUserId);
			updatedRows = db.update("tbl_Library", row, "Idx=1", null);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	
		db.close();
		return true;
	}
	
	public boolean updateDB_ImageViewer(Context ctx)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean isValue = _updateDB_ImageViewer(dbManager);
		dbManager.close();
		return isValue;
	}
	protected boolean _updateDB_ImageViewer(OB_DBManager dbManager)
	{
		long updatedRows = 0;
		
		SQLiteDatabase db = dbManager.getWritableDatabase();
		try
		{
			db.beginTransaction();
		
			ContentValues row = new ContentValues();
			row.put("ViewStyle", mImgViewerStyle);
			updatedRows = db.update("tbl_ImgViewer", row, "Idx=1", null);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	
		db.close();
		return true;
	}
	
	public boolean deleteDB_Book(Context ctx, String strBookKey)
	{
		return mDBMgr.deleteDB_Book(ctx, strBookKey);
	}

	public boolean updateDB_Reader_SecretMode(Context ctx, String strUserId)
	{
		OB_DBManager dbManager = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
		boolean isValue = _updateDB_Reader_SecretMode(dbManager, strUserId);
		dbManager.close();
		return isValue;
	}
	/**
	 * Encrypts the in-memory password and saves it with the secret mode on the user's reader row.
	 */
	protected boolean _updateDB_Reader_SecretMode(OB_DBManager dbManager, String strUserId)
	{
		long updatedRows = 0;
		
		String strSecretPwd = ""; 
		try
		{
			// If encryption throws, strSecretPwd stays empty, so the stored password is cleared
			// rather than saved as plain text.
			if( mBookshelfSecretPwd.equals("") == false)
				strSecretPwd = Data9Drm.Encrypt(mBookshelfSecretPwd, Data9Drm.getLorbevikSeedKey());
			else
				strSecretPwd = "";
		}
		catch (Exception e)
		{
		}
		
		SQLiteDatabase db = dbManager.getWritableDatabase();
		try
		{
			db.beginTransaction();
		
			ContentValues row = new ContentValues();
			row.put("SecretMode", mBookshelfSecretMode);
			row.put("SecretPwd", strSecretPwd);
			// Matches by user id, so this only changes a row created earlier by insertDB_UserInfo.
			updatedRows = db.update("tbl_ReaderInfo", row, "UserId=?", new String[] { strUserId });
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	
		db.close();
		return true;
	}
	
	public boolean updateDB_Book_SecretMode(Context ctx, int nSecretMode, String strBookKeys, String strUserId)
	{
		return mDBMgr.updateDB_Book_SecretMode(ctx, nSecretMode, strBookKeys, strUserId);
	}

	public boolean updateDB_Book_SecretMode_Clear(Context ctx, String strUserId)
	{
		return mDBMgr.updateDB_Book_SecretMode_Clear(ctx, strUserId);
	}
	
	/*--------------------------------------------------
	 * ROOnly 기한 경신*/
	public boolean updateBookRO(Context ctx, Book book)
	{
		return mDBMgr.updateBookRO(ctx, book);
	}

	public boolean updateGrpBook(Context ctx, Book grpBook)
	{
		return mDBMgr.updateGrpBook(ctx, grpBook);
	}

	
	/**
	 * Loaded from the database on first use and returned from memory afterwards.
	 */
	public PrefDevice getPrefDevice(Context ctx)
	{
		if( mPrefDevice == null)
		{
			mPrefDevice = new PrefDevice();
			mDBMgr.selectDB_Pref_Device( ctx, mPrefDevice);
		}
		return mPrefDevice;
	}
	/**
	 * Does nothing unless getPrefDevice has already loaded the preferences.
	 */
	public void updateDB_PrefDevice(Context ctx)
	{
		if( mPrefDevice != null)
		{
			mDBMgr.updateDB_Pref_Device( ctx, mPrefDevice);
		}
	}
	/**
	 * Cached the same way as the device preferences; updateDB_PrefBook writes back only this
	 * cached object.
	 */
	public PrefBook getPrefBook(Context ctx)
	{
		if( mPrefBook == null)
		{
			mPrefBook = new PrefBook();
			mDBMgr.selectDB_Pref_Book( ctx, mPrefBook);
		}
		return mPrefBook;
	}
	public PrefBook getTempPrefBook()
	{
		return mTempPrefBook;
	}
	/**
	 * The change flags are reset on the cached preferences before cloning, so the copy starts with
	 * both flags false.
	 */
	public void initTempPrefBook(Context ctx)
	{
		PrefBook pref = getPrefBook(ctx);
		pref.mIsChange_CalcPageYes = false;
		pref.mIsChange_Color = false;
		// The working copy comes from clone, so edits to it stay apart from the saved preferences
		// until a caller copies them back.
		mTempPrefBook = pref.clone(); 
	}
	public void clearTempPrefBook()
	{
		mTempPrefBook = null;
	}
	
	public void updateDB_PrefBook(Context ctx)
	{
		if( mPrefBook != null)
		{
			mDBMgr.updateDB_Pref_Book( ctx, mPrefBook);
		}
	}
	/**
	 * Also resets the store-download flag, so a later batch does not inherit the previous batch's
	 * origin.
	 */
	public void clearTempMetaBookList()
	{
		mTempMetaBookList.clear();
		mIsDownloadBookByStore = false;
	}
	public LinkedList<BookMetaItem> getTempMetaBookList()
	{
		return mTempMetaBookList;
	}
	public void setTempMetaBookByStore(boolean isDownloadBookByStore)
	{
		mIsDownloadBookByStore = isDownloadBookByStore;
	}
	public boolean isDownloadBookByStore()
	{
		return mIsDownloadBookByStore;
	}
	/**
	 * Group and single-book metadata use the same DBMgr insert; the two names only differ for the
	 * caller.
	 */
	public boolean insertDB_MetaGrpItem(Context ctx, Book book)
	{
		return mDBMgr.insertDB_MetaItem( ctx, book);
	}
	public boolean insertDB_MetaBookItem(Context ctx, Book book)
	{
		return mDBMgr.insertDB_MetaItem( ctx, book);
	}
	public boolean insertDB_BookFile(Context ctx, Book book)
	{
		return mDBMgr.insertDB_MetaFile( ctx, book);
	}
	
	public boolean updateDB_BookStatus(Context ctx, Book book)
	{
		return mDBMgr.updateDB_BookStatus(ctx, book);
	}

}
