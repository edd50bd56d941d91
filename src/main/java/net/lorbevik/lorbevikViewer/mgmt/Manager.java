/*
 * Process-wide singleton that owns the book container, the selected book, in-memory identity and
 * book key lists, two small XML-backed settings (config data and a lock flag), help-guide
 * visibility flags and the last-used-book record. Startup calls initFirst_Migration or
 * initFirst_loadContent, which load the container and then read both XML files; the migration path
 * also restores a stored user id and runs container migration last. Help-guide flags and the
 * last-used log live in the single row Idx=1 of two SQLite tables. Each public call reaches them
 * through a fresh OB_DBManager that it opens and closes, and help-guide changes stay in memory
 * until saveHelpGuideUi.
 */
package net.lorbevik.lorbevikViewer.mgmt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lorbevik.lorbevikViewer.mgmt.book.Category;
import net.lorbevik.lorbevikViewer.mgmt.book.Container;
import net.lorbevik.lorbevikViewer.mgmt.book.EBook;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.OB_DBManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// LorbeVik Viewer Management
public class Manager {

	/**
	 * Created eagerly at class load, so getInstance() is non-null until destroy().
	 */
	protected static Manager m_Singleton = new Manager();
	
	/**
	 * Set once the container has been loaded; initFirst_Migration checks it to avoid a second
	 * load.
	 */
	public boolean m_bInit = false;

	Container       		m_BookContainer = new Container();   
	
	/**
	 * Both key lists allow duplicates, keep insertion order and exist only in memory.
	 */
	private List<String> m_listIdentKey = new LinkedList<String>();
	private List<String> m_listLorbeVikKey = new LinkedList<String>();
	
	String m_strConfigData = "";
	/**
	 * readLockData leaves this as "0" or "1" when it parses the file, and "0" when no lock file
	 * exists; saveLockData stores whatever string it is given.
	 */
	String m_strConfigLock = "0";
	
	String m_strResultMsg_RegBook = "";
	
	public String mServerNotiUrl = "";
	
	//Application Cache Folder
	public String mAppCachePath = "";
	
	//book related
	EBook           		m_SelectedBook = null;
	
	// Recent Book
	public String mRecentBkKey = "";
	/**
	 * Filled from the reason column by _selectBookLog; a value equal to
	 * gRecentUsedBkStatus_UserClose makes isBookLog report no book.
	 */
	public int 	  mRecentBkReason = 1;
	
	/**
	 * All six flags start visible and are replaced by loadHelpGuideUi; they reach the database
	 * only through saveHelpGuideUi.
	 */
	public int mHelpGuideUi_libReader = ConfigValue.gHelpGuideUi_Visible;
	public int mHelpGuideUi_libAbk = ConfigValue.gHelpGuideUi_Visible;
	public int mHelpGuideUi_vw_pdf = ConfigValue.gHelpGuideUi_Visible;
	public int mHelpGuideUi_vw_epub = ConfigValue.gHelpGuideUi_Visible;
	public int mHelpGuideUi_vw_catoon_rl = ConfigValue.gHelpGuideUi_Visible;
	public int mHelpGuideUi_vw_catoon_lr = ConfigValue.gHelpGuideUi_Visible;
	//end book related
	
	//===========================================================================
	public static void createInstance() {
		// Only recreates the instance after destroy() has cleared it; the lock plus the second
		// check keeps two threads from both creating one.
		if( m_Singleton == null ) {
			synchronized(Manager.class){
				if( m_Singleton == null ) {
					m_Singleton = new Manager();
				}
			}
		}
	}

	public static Manager getInstance() {
		return m_Singleton;
	}
	
	public static void destroy() {
		// Must not be called again before createInstance(), since m_Singleton is null afterwards
		// and getInstance() then returns null.
		m_Singleton._destroy();
		m_Singleton = null;
	}

	/**
	 * Releases the container and drops both key lists; later key or container calls on this
	 * instance then hit null fields.
	 */
	public void _destroy() {
		if( m_BookContainer != null ) {
			m_BookContainer.destory();
			m_BookContainer = null;
		}
		
		if( m_listIdentKey != null ) {
			m_listIdentKey.clear();
			m_listIdentKey = null;
		}

		if( m_listLorbeVikKey != null ) {
			m_listLorbeVikKey.clear();
			m_listLorbeVikKey = null;
		}
	}

	//===========================================================================
	//-- init (pre-begin)
	public void initFirst_Migration(Activity activity, BookMgr bookMgr) {
        // The ids folder is created up front even when there is no ids file to migrate.
        if( !IPubUtility.isHasFileFolder(ConfigPath.m_defPathIds) ) {
        	IPubUtility.makeFolder(ConfigPath.m_defPathIds);
        }
        
		//-- (1) for migration
		if( IPubUtility.isHasFileFolder(ConfigPath.m_defFileIds) ) {
			BufferedReader in = null;
			// If the ids file cannot be opened, the method returns here, skipping the container
			// load, the config and lock reads and migration.
			try {
				in = new BufferedReader( new FileReader( new File(ConfigPath.m_defFileIds) ) );
			} catch (FileNotFoundException e) { return; }
			
			// Read id from txt file (first non-empty line)
			String strUserId = "";
			try {
				// Skips blank lines; strUserId ends null if the file has no non-empty line, and a
				// read error keeps the last value read.
				do {
					strUserId = in.readLine();
				} while(strUserId != null  && strUserId.equals("") );
	 	    } catch (IOException e) { }

	 	    //close
			try {
				in.close();
			} catch (IOException e) { }
			
			// With no id, none is stored, and the books are still loaded and migrated below, as
			// they are when there is no ids file.
			if( strUserId != null && !strUserId.equals("") ) {
				//decrypt stored user id
				String strData9Key = Data9Drm.getKey4Android( bookMgr.getDeviceId() );
			    String mUserId = Data9Drm.Decrypt(strUserId, strData9Key);
			    
			    // An empty decryption result leaves the user id unset.
			    if( !mUserId.equals("") ) {
				    bookMgr.setUserId(activity, mUserId, "");
			    }
			}
		}
		
		// Loads the container only if no earlier init did, while the config and lock files are
		// re-read on every call.
		if( !m_bInit )
			m_BookContainer.load(this, true);		
		m_bInit = true;
        
		readConfigurationData();
		readLockData();

		// Migration runs last, after the container is loaded and both settings files are read.
		migrate(activity);
	}
	
	public void initFirst_loadContent(Activity activity) {
		// Unlike the migration path, this reloads the container even if it was already loaded.
		m_BookContainer.load(this, true);		
		m_bInit = true;
        
		readConfigurationData();
		readLockData();
	}	
	
	
	public EBook getBookItem() {
		return m_SelectedBook;
	}

	public EBook getBookItem(String strLorbeVikKey) {
		// Looks the key up only in the container's default category.
		Category category = m_BookContainer.getDefaultCategory();
		return category.getBookItem(strLorbeVikKey);
	}

	public void setBookItem(EBook book) {
		m_SelectedBook = book;
	}
	
	public Container getBookContainer() {
		return m_BookContainer;
	}
	

	//1.config
    public boolean readConfigurationData() {
        // Returns true when the file is missing or parses with a Config root, and false on a wrong
        // root or any parse error.
        boolean retVal = true;
        File infoXMLFile = new File(ConfigPath.m_defFileConfig);

        if(!infoXMLFile.exists()) {
		    m_strConfigData = "";
		} else {
			try {
	    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    		DocumentBuilder builder = factory.newDocumentBuilder();
	    		Document doc = builder.parse(new File(ConfigPath.m_defFileConfig));
	    		Node rootNode = doc.getDocumentElement();
	    		// A wrong root returns false but leaves m_strConfigData as it was.
	    		if (!rootNode.getNodeName().equals("Config")) { //token
	    			retVal = false;
	    		} else {
					NodeList rootChildNodeList = rootNode.getChildNodes();
					// If several Data children exist the last one wins, and a Data element with no
					// child keeps the earlier value; for <Config><Data>abc</Data></Config> the
					// result is "abc".
					for (int i=0; i < rootChildNodeList.getLength(); i++) {
						Node rootChildNode = rootChildNodeList.item(i);
						if( rootChildNode.getNodeName().equals("Data") ) {
							Node textNode = rootChildNode.getFirstChild();
							if(textNode != null)
								m_strConfigData = textNode.getNodeValue();
						}
					}
	    		}
		    } catch (Exception e) {
		    	// Any exception, including one from a malformed file, clears the data.
		    	m_strConfigData = "";
			    retVal = false;
		    }
		}
	  
		return retVal;
	}
	
    public boolean readLockData() {
    	boolean retVal = true;
        File infoDataFile = new File(ConfigPath.m_defFileConfigLock);

        if(!infoDataFile.exists()) {
		    m_strConfigLock = "0";
		} else {
			try {
	    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    		DocumentBuilder builder = factory.newDocumentBuilder();
	    		Document doc = builder.parse(new File(ConfigPath.m_defFileConfigLock));
	    		Node rootNode = doc.getDocumentElement();
	    		if (!rootNode.getNodeName().equals("ConfigLock")) { //token
	    			// Returns without touching m_strConfigLock, so its previous value stays.
	    			return false;
	    		} else {
					NodeList rootChildNodeList = rootNode.getChildNodes();
					for (int i=0; i < rootChildNodeList.getLength(); i++) {
						Node rootChildNode = rootChildNodeList.item(i);
						if( rootChildNode.getNodeName().equals("Data") ) {
							Node textNode = rootChildNode.getFirstChild();
							if(textNode != null)
								m_strConfigLock = textNode.getNodeValue();
						}
					}
	    		}
		    } catch (Exception e) {
		    	// A parse failure falls back to unlocked.
		    	m_strConfigLock = "0";
			    return false;
		    }
		    
		    // anything other than "1" means unlocked
		    if( !m_strConfigLock.equals("1") )
		    	m_strConfigLock = "0";
		}
	    
        return retVal;
    }
    
	public String getConfigurationData() { return m_strConfigData; }
	public String getLockData() { return m_strConfigLock; }
    
	public void saveConfigurationData(String strData) {
        // Memory is updated before the write, so after a failed write getConfigurationData still
        // returns the new value.
        m_strConfigData = strData;
        FileOutputStream fileoutputstream = null;
        try {
        	fileoutputstream = new FileOutputStream(ConfigPath.m_defFileConfig); 
        	OutputStreamWriter out = new OutputStreamWriter(fileoutputstream, "UTF-8");
        	
        	out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        	out.write("<Config>");
        	// The value is wrapped in CDATA, which readConfigurationData gets back as the first
        	// child of Data.
        	out.write("<Data><![CDATA[");
        	out.write(m_strConfigData);
        	out.write("]]></Data>");
        	out.write("</Config>");

        	out.flush();
        	// Closing the writer also closes the stream; closeQuietly in finally covers the path
        	// where a write throws.
        	out.close(); 
        	fileoutputstream.close();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	IPubUtility.closeQuietly(fileoutputstream);
        }
	}
	
	public void saveLockData(String strData) {
        // Stored as given, without the "0"/"1" normalisation that readLockData applies.
        m_strConfigLock = strData;
        FileOutputStream fileoutputstream = null;
        try {
        	fileoutputstream = new FileOutputStream(ConfigPath.m_defFileConfigLock); 
        	OutputStreamWriter out = new OutputStreamWriter(fileoutputstream, "UTF-8");
        	
        	out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        	out.write("<ConfigLock>");
        	out.write("<Data><![CDATA[");
        	out.write(m_strConfigLock);
        	out.write("]]></Data>");
        	out.write("</ConfigLock>");

        	out.flush();
        	out.close(); 
        	fileoutputstream.close();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	IPubUtility.closeQuietly(fileoutputstream);
        }
	}	
	

	/**
	 * Empty strings are skipped and duplicates are added again; neither argument may be null,
	 * since equals is called on it.
	 */
	public void addIdentKey(String strIdentKey, String strLorbeVikKey) {
		if( !strIdentKey.equals("") )
			m_listIdentKey.add(strIdentKey);
		
		if( !strLorbeVikKey.equals("") )
			addLorbeVikKey(strLorbeVikKey);
	}
	
	private void addLorbeVikKey(String strLorbeVikKey) {
		m_listLorbeVikKey.add(strLorbeVikKey);
	}	

	public void delIdentKey(String strIdentKey, String strLorbeVikKey) {
		// Removes only the first matching entry, so a key added twice needs two deletions; the
		// ident key is removed even if empty.
		m_listIdentKey.remove(strIdentKey);
		
		if( !strLorbeVikKey.equals("") )
			delLorbeVikKey(strLorbeVikKey);
	}
	
	public void delLorbeVikKey(String strLorbeVikKey) {
		m_listLorbeVikKey.remove(strLorbeVikKey);
	}	
	
	/**
	 * Linear scan using equals; a null argument never matches.
	 */
	public boolean isHasIdentKey(String strIdentKey) {
		for(String strKey : m_listIdentKey) {
			if( strKey.equals(strIdentKey) )
				return true;
		}
		
		return false;
	}	
	
	public boolean isHasLorbeVikKey(String strLorbeVikKey) {
		for(String strKey : m_listLorbeVikKey) {
			if( strKey.equals(strLorbeVikKey) )
				return true;
		}
		
		return false;
	}	
	
	//==  facade
	public void setResultMsg_RegBook(String strResultMsg_RegBook) {
		m_strResultMsg_RegBook = strResultMsg_RegBook;
	}
	
	public String getResultMsg_RegBook() {
		return m_strResultMsg_RegBook;
	}
	
	private void confirmAppInfo() {
	}		
	
	
	//===========================================================================
	// Migration
	public void migrate(Context ctx) {
		m_BookContainer.migrate(ctx);
	}
	
	//===========================================================================
	public boolean setBookLog(Context ctx, String strBkKey, int nTocIndex, String strTocPath, int nSNodeType, int nPosition, int nPageIndex, String strDate, int nRecentUsedBkStatus) {
		// Each call opens its own helper and closes it after the update.
		OB_DBManager helper = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);

		boolean ret = _updateBookLog(helper, strBkKey, nTocIndex, strTocPath, nSNodeType, nPosition, nPageIndex, strDate, nRecentUsedBkStatus);

		helper.close();

		return ret;
	}

	public boolean setBookLog(Context ctx, String strBkKey, String strDate, int nRecentUsedBkStatus) {
		OB_DBManager helper = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);

		// Writes the book key with toc index -1, an empty toc path, node type -1, position -1 and
		// page index 1, so earlier position data in the row is overwritten.
		boolean ret = _updateBookLog(helper, strBkKey, -1, "", -1, -1, 1, strDate, nRecentUsedBkStatus);

		helper.close();

		return ret;
	}

	//set
	protected boolean _updateBookLog(OB_DBManager helper, String strBkKey, int nTocIndex, String strTocPath, int nSNodeType, int nPosition, int nPageIndex, String strDate, int nRecentUsedBkStatus) {
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("BkKey", strBkKey);
			values.put("tocIdx", nTocIndex);
			values.put("tocPath", strTocPath);
			values.put("nodeType", nSNodeType);
			values.put("startPos", nPosition);
			values.put("pageIdx", nPageIndex);
			values.put("date", strDate);
			values.put("reason", nRecentUsedBkStatus);
			// Only updates the existing row Idx=1 and never inserts, so if that row is absent
			// nothing is stored; the method still returns true whenever no exception is thrown.
			long row = db.update("tbl_Books_LastUsedLog", values, "Idx=1", null);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// On an exception the finally ends the transaction without the success mark, so the
			// update rolls back.
			return false;
        } finally {
        	db.endTransaction();
        }

		db.close();
		
		return true;
	}
	
	//===========================================================================
	// Help Guide UI
	public void loadHelpGuideUi(Context ctx) {
		OB_DBManager helper = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);

		_loadHelpGuideUi(helper);

		helper.close();
	}
	
	//get
	protected void _loadHelpGuideUi(OB_DBManager helper) {
        try {
	        // Select db
			String strQuery = "SELECT libReader, libAbk, vw_pdf, vw_epub, vw_catoon_rl, vw_catoon_lr FROM tbl_Books_HelpGuide where Idx=1;";

			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.rawQuery(strQuery, null);
			// With no Idx=1 row the flags keep their current values; an exception can leave them
			// partly updated and is ignored.
			while(cursor.moveToNext()) {
				mHelpGuideUi_libReader = cursor.getInt(0);
				mHelpGuideUi_libAbk = cursor.getInt(1);
				mHelpGuideUi_vw_pdf = cursor.getInt(2);
				mHelpGuideUi_vw_epub = cursor.getInt(3);
				mHelpGuideUi_vw_catoon_rl = cursor.getInt(4);
				mHelpGuideUi_vw_catoon_lr = cursor.getInt(5);				
			}
			
			cursor.close();
			db.close();
	    } catch (Exception e) {
		}
	}
	
	public void saveHelpGuideUi(Context ctx) {
		OB_DBManager helper = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);

		_updateHelpGuideUi(helper);

		helper.close();
	}	
	
	//set
	protected boolean _updateHelpGuideUi(OB_DBManager helper) {
		SQLiteDatabase db = helper.getWritableDatabase();

		try {
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("libReader", mHelpGuideUi_libReader);
			values.put("libAbk", mHelpGuideUi_libAbk);
			values.put("vw_pdf", mHelpGuideUi_vw_pdf);
			values.put("vw_epub", mHelpGuideUi_vw_epub);
			values.put("vw_catoon_rl", mHelpGuideUi_vw_catoon_rl);
			values.put("vw_catoon_lr", mHelpGuideUi_vw_catoon_lr);
			// Same single-row update as _updateBookLog: nothing is inserted if Idx=1 is missing.
			long row = db.update("tbl_Books_HelpGuide", values, "Idx=1", null);
			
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
	 * Shown only when the stored value equals gHelpGuideUi_Visible exactly.
	 */
	public boolean isHelpGuideUi_libReader() { return mHelpGuideUi_libReader==ConfigValue.gHelpGuideUi_Visible; }
	public boolean isHelpGuideUi_libAbk() { return mHelpGuideUi_libAbk==ConfigValue.gHelpGuideUi_Visible; }
	/**
	 * The PDF and EPUB checks are identical: the guide shows unless either value equals
	 * gHelpGuideUi_InVisible, so any other value counts as shown.
	 */
	public boolean isHelpGuideUi_vw_pdf()  { return mHelpGuideUi_vw_pdf!=ConfigValue.gHelpGuideUi_InVisible && mHelpGuideUi_vw_epub!=ConfigValue.gHelpGuideUi_InVisible; }
	public boolean isHelpGuideUi_vw_epub()  { return mHelpGuideUi_vw_pdf!=ConfigValue.gHelpGuideUi_InVisible && mHelpGuideUi_vw_epub!=ConfigValue.gHelpGuideUi_InVisible; }
	public boolean isHelpGuideUi_vw_catoon_rl() { return mHelpGuideUi_vw_catoon_rl==ConfigValue.gHelpGuideUi_Visible; }
	public boolean isHelpGuideUi_vw_catoon_lr() { return mHelpGuideUi_vw_catoon_lr==ConfigValue.gHelpGuideUi_Visible; }
	
	public void setHelpGuideUi_libReader(int nValue) { mHelpGuideUi_libReader=nValue; }
	public void setHelpGuideUi_libAbk(int nValue) { mHelpGuideUi_libAbk=nValue; }
	/**
	 * Both setters write the PDF and EPUB flags together, keeping them equal.
	 */
	public void setHelpGuideUi_vw_pdf(int nValue) { 
		mHelpGuideUi_vw_pdf=nValue; 
		mHelpGuideUi_vw_epub=nValue;
	}
	public void setHelpGuideUi_vw_epub(int nValue) {
		mHelpGuideUi_vw_pdf=nValue;
		mHelpGuideUi_vw_epub=nValue;
	}
	public void setHelpGuideUi_vw_catoon_rl(int nValue) { mHelpGuideUi_vw_catoon_rl=nValue; }
	public void setHelpGuideUi_vw_catoon_lr(int nValue) { mHelpGuideUi_vw_catoon_lr=nValue; }

	//===========================================================================
	// Book Log
	public boolean isBookLog(Context ctx) {
		boolean isExistBookLog = false;
		
		OB_DBManager helper = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);

		isExistBookLog = _selectBookLog(helper);

		helper.close();
		
		return isExistBookLog;
	}
	
	//get
	protected boolean _selectBookLog(OB_DBManager helper) {
		boolean isExistBookLog = false;
		
        try {
	        // Select db
			String strQuery = "SELECT BkKey, reason FROM tbl_Books_LastUsedLog where Idx=1;";

			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.rawQuery(strQuery, null);
			// If the table has no Idx=1 row, the previous mRecentBkKey and mRecentBkReason stay in
			// place.
			while(cursor.moveToNext()) {
				mRecentBkKey = cursor.getString(0);
				mRecentBkReason = cursor.getInt(1);
			}
			
			cursor.close();
			db.close();
	    } catch (Exception e) {
	    	// A query failure reports no book, though the fields may already hold new values.
	    	return false;
		}
	    
	    // Example: key "B12" with a reason other than UserClose gives true; key "0", an empty key
	    // or reason UserClose gives false.
	    isExistBookLog = !mRecentBkKey.equals("") && !mRecentBkKey.equals("0") && mRecentBkReason!=ConfigValue.gRecentUsedBkStatus_UserClose;
		return isExistBookLog;
	}
}
