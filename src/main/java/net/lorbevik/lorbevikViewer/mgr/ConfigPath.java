/*
 * Holds the remote endpoint strings and the local file layout as public static fields shared
 * across the app. At class initialisation the local paths are built from the default m_defPathRoot
 * in declaration order. initPath(root) rebuilds them from a new root, while the endpoints and
 * m_defRootPathName stay as they are. Each path is formed by plain concatenation, so every folder
 * value ends with "/" and a root passed to initPath must too.
 */
package net.lorbevik.lorbevikViewer.mgr;

////////////////////////////////////////
public class ConfigPath
{
	// web site 정보
	public static String	m_defMobileStoreUrl = "http://m.store.example/Home/Enter";
	public static String	m_defMobileStoreMainUrl = "http://m.store.example";
	public static String	m_defMobileBookshelfUrl = "http://m.store.example/MyLib/List";
	public static String	m_defMobileSearchBookUrl = "http://m.store.example/Search/Index";
	public static String	m_defMobileCartUrl = "http://m.store.example/Cart/List";
	public static String	m_defMobileStoreBuyList = "http://m.store.example/AppLib/List_Fixed";
	
	public static String 	m_defIssueOTPUrl = "http://m.store.example/Auth/IssueLoginCertKey";
	public static String 	m_defWebStoreUrl_SSO = "http://m.store.example/Auth/SSO";
	public static String 	m_defCertifyOTPUrl = "http://m.store.example/Auth/AuthLoginCertKey";

	public static String	m_defRegPushInfo = "http://member.store.example/viewer/RegPushEqp";	
	public static String	m_defReaderVersionInfoUrl = "http://m.store.example/content/android.reader.Eink.ver.xml";
	public static String	m_defFontDownloadUrl = "http://m.store.example/content/font/ttf/";
	public static String	m_defFontExtention = ".ttf";

	public static String	m_defDownloadPreloadBookInfoUrl = "http://member.store.example/Viewer/GetFreeBookList";
	public static String	m_defPreloadContentDownloadUrl = "http://book.store.example/Download/DownloadContents_Free";

	public static String  m_defBuyBook_PrepareDetailUrl = "http://member.store.example/Viewer/PrepareDetail_Mobile?basket=";	
	public static String  m_defLogin = "http://member.store.example/Viewer/Login";
	public static String	m_defBookInfoUrl = "http://member.store.example/viewer/BookInfo";		
	public static String	m_defBookInfoUrl_WidthoutUserInfo = "http://member.store.example/viewer/freebookinfo";
	public static String	m_defContentDownloadUrl = "http://book.store.example/Download/DownloadContents_Mobile";
	
	public static String	m_defServerTimeUrl = "http://member.store.example/viewer/ServerTime_Mobile";
	public static String	m_defRegDeviceUrl = "http://member.store.example/viewer/RegEqp_Mobile";
	public static String	m_defIsRegDeviceUrl = "http://member.store.example/viewer/IsRegEqp_Mobile";
	
	public static String	m_defContentRightsUrl = "http://member.store.example/viewer/Rights_Mobile";
	public static String	m_defContentRightsMoreUrl = "http://member.store.example/viewer/Rights_More";
	
	/**
	 * Every derived path appends directly to this value, so it must end with "/".
	 */
	public static String	m_defPathRoot = "/sdcard/Lanrero/";
	/**
	 * Stays empty until initPath sets it.
	 */
	public static String	m_defPathCache = "";
	/**
	 * Computed once from the root at class initialisation; assigning m_defPathRoot alone does not
	 * change this or the paths below, so initPath must be called.
	 */
	public static String   m_defPreEmbededPath = ConfigPath.m_defPathRoot + "Embeded/";	

	public static String	m_defPathCategory = ConfigPath.m_defPathRoot + "category/";
	public static String   m_defFileLorbeVikRights = ConfigPath.m_defPathCategory + "LorbeVikRights.xml";	
	public static String   m_defFileCategorys = ConfigPath.m_defPathCategory + "categorys.xml";
	public static String	m_defFileConfig = ConfigPath.m_defPathCategory + "config.xml";
	public static String	m_defFileConfigLock = ConfigPath.m_defPathCategory + "configLock.xml";	
	public static String	m_defFilePreference = ConfigPath.m_defPathCategory + "pref.xml";

	public static String	m_defPathBook = ConfigPath.m_defPathRoot + "Books/";
	public static String   m_defPathIds = ConfigPath.m_defPathRoot + "ids/";
	public static String   m_defFileIds = ConfigPath.m_defPathIds + "user.ids";

	/**
	 * initPath does not update this.
	 */
	public static String 	m_defRootPathName = "Lanrero";	
	public static String   m_defPathBook_105 = ConfigPath.m_defPathRoot + "Books/105.xml";
	
	///////////////////////////////////////
	public static String	m_defFontPath = ConfigPath.m_defPathRoot + "fonts/";
	
	///////////////////////////////////////////////
	// 설정 값들
	public static void initPath(String strDefRootPath)
	{
		// Example: initPath("/data/app/") sets the categories file to
		// "/data/app/category/categorys.xml", the fonts to "/data/app/fnt/" and the cache to
		// "/data/app/cache/".
		m_defPathRoot = strDefRootPath;
		m_defFontPath = strDefRootPath + "fnt/";

		m_defPathCache = strDefRootPath + "cache/";		
		// The ids folder is set before the ids file, because the file path is built from it.
		m_defPathIds = m_defPathRoot + "ids/";
		m_defFileIds = m_defPathIds + "user.ids";

		m_defPreEmbededPath = m_defPathRoot + "Embeded/";	
		// The category folder is set before the five files inside it, because their paths are
		// built from it.
		m_defPathCategory = m_defPathRoot + "category/";
		m_defFileLorbeVikRights = m_defPathCategory + "LorbeVikRights.xml";			
		m_defFileCategorys = m_defPathCategory + "categorys.xml";
		m_defFileConfig = m_defPathCategory + "config.xml";
		m_defFileConfigLock = m_defPathCategory + "configLock.xml";				
		m_defFilePreference = m_defPathCategory + "pref.xml";

		m_defPathBook = m_defPathRoot + "Books/";

		// Unlike the other files, this one is built straight from the root rather than from
		// m_defPathBook.
		m_defPathBook_105 = m_defPathRoot + "Books/105.xml";
	}
}
