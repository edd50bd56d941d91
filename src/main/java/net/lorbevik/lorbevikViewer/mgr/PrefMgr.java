package net.lorbevik.lorbevikViewer.mgr;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in one private SharedPreferences file. It is opened through the application
 * context, so an Application, an Activity and a Service all read the same values.
 */
public class PrefMgr {
	private static final String PREF_NAME = "lorbevik_pref";

	private SharedPreferences mPref;

	public PrefMgr(Context context) {
		Context app = context.getApplicationContext();
		mPref = (app != null ? app : context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean def) {
		return mPref.getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int def) {
		return mPref.getInt(key, def);
	}

	public void setInt(String key, int value) {
		mPref.edit().putInt(key, value).commit();
	}

	public String getString(String key, String def) {
		return mPref.getString(key, def);
	}

	public void setString(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}
}
