/*
 * Loads a script asset bundled with the app and decrypts it into a caller-supplied StringBuilder,
 * using a key string obtained from Data9Drm.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.InputStream;

public class Data9Script {
	Activity mActivity = null;
	String mJSCriptFileName = "lorbevik_v7_r01.txt";
	String mJSCriptFileName_Plaintext = "lorbevik_v7_r01_palintext.txt";
	String mJSCriptFileName_Plaintext_re = "lorbevik_v7_r01_palintext_re.txt";
	
	public Data9Script(Activity activity){
		mActivity = activity;
	}
	
	// Decrypts the bundled script asset into the given builder
	public boolean getData9Script(StringBuilder xml){
		AssetManager asset = mActivity.getAssets();
		InputStream in;
		boolean isSucc = false;
		
		try {
			String strKey = Data9Drm.getDataLorbevik();
			in = asset.open(mJSCriptFileName) ;
			Data9Drm.DecryptStreamToString(xml, in, strKey);

			isSucc = true;
		} catch (Exception e) {
			isSucc = false;
		}
	
		return isSucc;
	}

}
