package net.lorbevik.lorbevikViewer.mgr;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

public class PrefDevice {
	boolean mIsChanged = false;
	
	public int mViewMode  = 0;
	public int mPageNumber = 0;
	public int mPageMoveEffect = 0;
	public int mVolumnKeyUsed = 0;
	
	public int mBrightness = 0;
	public int mSystemBrightness = 0;
	
	public void setPref(int viewMode, int pageNumber, int pageMoveEffect, int volumnKeyUsed) {
		mViewMode = viewMode;
		mPageNumber = pageNumber;
		mPageMoveEffect = pageMoveEffect;
		mVolumnKeyUsed = volumnKeyUsed;		
	}

	@Override
	public PrefDevice clone() {
		// mSystemBrightness and mIsChanged are not copied; the clone starts them at 0 and false.
		PrefDevice newPref = new PrefDevice();
		newPref.mViewMode = mViewMode;
		newPref.mPageNumber = mPageNumber;
		newPref.mPageMoveEffect = mPageMoveEffect;
		newPref.mVolumnKeyUsed = mVolumnKeyUsed;
		newPref.mBrightness = mBrightness;
		
		return newPref;
	}	
	
	public void openBookView( Activity activity ) {
		// If the brightness setting is absent, the default of 1 is used. If the mode setting is
		// absent, getInt throws, and the brightness value already read is kept.
		// A second open before closeBookView first puts back the device's own level.
		if ( mIsChanged ) closeBookView( activity );
		try {
			// get the current brightness of the device
			mSystemBrightness = Settings.System.getInt(activity.getContentResolver() , 
			Settings.System.SCREEN_BRIGHTNESS, 1); 
					
			// In automatic mode the stored value is not the real screen level, so a fixed 150 is
			// used instead.
			if (Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
	            //Automatic mode
				mSystemBrightness = 150;
	        } 
		} catch (Exception ex) { 					
			ex.printStackTrace(); 
		}	
			
		// set the brightness of the book view screen to at least 20		
		if ( mSystemBrightness < 20 ) {
			mBrightness = 20;
					
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
	        // Scales to the window's 0..1 range; 20 / 250 gives 0.08.
	        lp.screenBrightness = (mBrightness/250.0f);
	        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	        activity.getWindow().setAttributes(lp); 	
	       
	        Settings.System.putInt(activity.getContentResolver() , 
			Settings.System.SCREEN_BRIGHTNESS, mBrightness);
	        mIsChanged = true;

		} else {
			mBrightness = mSystemBrightness;
		}
	}
	
	public void closeBookView( Activity activity ) {
		// put back the device's own level, if openBookView raised it
		if ( mIsChanged ) {
			Settings.System.putInt(activity.getContentResolver() ,
			Settings.System.SCREEN_BRIGHTNESS, mSystemBrightness);
			mIsChanged = false;
		}
	}
	
	public void changeViewMode(int viewMode) {

		mViewMode = viewMode;
	}	
	
	public void changePageNumber(int pageNumber) {
		mPageNumber = pageNumber;
	}	
	
	public void changePageMoveEffect(int pageMoveEffect) {
		mPageMoveEffect = pageMoveEffect;
	}	
	
	public void changeVolumnKeyUsed(int volumnKeyUsed) {
		mVolumnKeyUsed = volumnKeyUsed;
	}
	
	public void changeBrightness( int brightness ) {
		mBrightness = brightness;
	}
	
}
