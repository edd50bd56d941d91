/*
 * Sets up app-wide state when the process starts. onCreate first makes sure the database file
 * exists, then fills the BookMgr singleton from it, then writes first-run preference defaults. The
 * order matters because loading reads the database the first step may have just created. The first
 * step also records in BookMgr's mIsImportFreeloadBook flag whether the file was missing. The
 * other lifecycle callbacks only call the superclass and log.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ReaderApplication extends Application{

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

 		Log.v("_destroy", "ReaderApplication::oncreate");

		// Init DB
		_initDB();
		
		// Load DB info
		_loadDB();
		
		// Load UI Preference Info
		_initPref();		
		
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
 		Log.v("_destroy", "ReaderApplication::onLowMemory");
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		Log.v("_destroy", "ReaderApplication::onTerminate");
	}
	
	private boolean _initDB() {
		Context ctx = getBaseContext();
		BookMgr bkMgr = BookMgr.getInstance();
		
		// Exist or Not
		String strDBPath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + ctx.getPackageName() + "/databases/" + OB_DBManager.gDBName;
		File dbFile = new File(strDBPath);
		if (false == dbFile.exists()) {
			// at first, import FreeBook
			bkMgr.mIsImportFreeloadBook = true;
			
			// Create and Close
			OB_DBManager dbAdapter = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer);
			SQLiteDatabase db = dbAdapter.getWritableDatabase();			
			db.close();
			dbAdapter.close();
		} else {
			bkMgr.mIsImportFreeloadBook = false;
		}
		
		return true;
	}
	
	private void _loadDB() {	
		Context ctx = getBaseContext();
		BookMgr mgr = BookMgr.getInstance();
		
		// 1. Help Guide UI
		mgr.loadHelpGuideUi(ctx);
		
		// BookShelf
		mgr.selectDB_Bookshelf(ctx);
		 
		// Page Mark, User Note, Bookmark, Search Info
		mgr.selectDB_ImageViewer(ctx);
		
		// Recent Search Word, Start Position, Direction
		mgr.selectDB_Reader(ctx, mgr.getUserId());
	}
	
	private void _initPref() {
		Context ctx = getBaseContext();
		
		PrefMgr pref = new PrefMgr( ctx );
		// Init and SetDefault Value
		int value = pref.getInt("PrefInit", ConfigValue.gPrefValue_Def);	 
		
		// The block runs while PrefInit reads back as gPrefValue_Def, the value returned when the
		// key is absent; writing 0 below stops it on later launches as long as 0 differs from
		// gPrefValue_Def.
		if (ConfigValue.gPrefValue_Def == value) {			
			// not init, so set default
			pref.setInt("PrefInit", 0);
			
			// UUID
			pref.setString("AppUUID", IPubUtility.getKey());
			
			// Recent Free Book Version and Download info
			pref.setInt("FreeBook_Ver_Local", 0);
			pref.setString("FreeBook_DnDate", "");
			
			// Notification 	
			pref.setBoolean("Push_isRegDevice", false);
			pref.setBoolean("Push_isRegIdentifier", false);
			pref.setBoolean("Push_isRegPushType", false);
			
			pref.setBoolean("PushType_Event", true);
			pref.setBoolean("PushType_Private", true);
			
    		pref.setInt("PushAlert_PopupWnd", ConfigValue.gPrefValuePushAlert_PopupWnd_ScreenOn);
    		pref.setInt("PushAlert_Device", ConfigValue.gPrefValuePushAlert_Device_Vibrator);     		
    		
    		pref.setBoolean("PushMsg_RefuseTime", true);
    		
    		// The refusal window defaults to hour 23, minute 0 through hour 8, minute 0, so it
    		// crosses midnight.
    		pref.setInt("PushMsg_RefuseTimeSH", 23);
    		pref.setInt("PushMsg_RefuseTimeSM", 0);
    		
    		pref.setInt("PushMsg_RefuseTimeEH", 8);
    		pref.setInt("PushMsg_RefuseTimeEM", 0);  
		}
	}
}
