/*
 * Image panel for the reader. createImgView inserts a gesture image view, showImage decodes a file
 * into a bitmap and shows it, and hideImgView releases that bitmap and asks the hosting
 * OpenBookActivity to hide the panel. createImgView must run before showImage, and the layout must
 * live inside an OpenBookActivity because hideImgView casts its context to that type.
 */
package net.lorbevik.lorbevikViewer.openBook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.LinearLayout;

//---------------------------------------------------------------------------------------
public class OB_ImgViewerLayout extends LinearLayout {

	net.lorbevik.lorbevikViewer.openCatoon.UGestureImageView	mImgView	= null;

	/**
	 * The bitmap currently shown, kept so that hideImgView can recycle it.
	 */
	Bitmap	mBitmap = null;

	//------------------------------------------------------------------------------------
	public OB_ImgViewerLayout(Context context) {
		super(context);
	}
	//------------------------------------------------------------------------------------
	public OB_ImgViewerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//------------------------------------------------------------------------------------
	public void createImgView(Activity context, int nWidth, int nHeight) {
		// The image view is 80 pixels shorter than the given height, so a height of 1024 gives
		// 944. Index 0 places it ahead of any children already in the layout.
		mImgView = new net.lorbevik.lorbevikViewer.openCatoon.UGestureImageView(context, nWidth, nHeight - 80);
		mImgView.setBackgroundColor(0xFF000000);
		this.addView(mImgView, 0, new LinearLayout.LayoutParams(nWidth, nHeight - 80));
	}
	//------------------------------------------------------------------------------------
	public void showImage(String strImgPath) {
	    
	    if (strImgPath.indexOf("file://") >= 0) {
	        strImgPath = strImgPath.substring(7, strImgPath.length());
	    }
	    
		mBitmap = BitmapFactory.decodeFile(strImgPath);
		// decodeFile returns null for a missing or undecodable file, and the view is then left
		// unchanged.
		if (mBitmap != null) {
			mImgView.setContentImage(mBitmap);
		} 
	}
	//------------------------------------------------------------------------------------
	public void hideImgView() {
		if (mImgView != null)
			mImgView.setImageBitmap(null); 

		// The view is cleared before the bitmap is recycled; the catch also absorbs the case where
		// no bitmap was loaded.
		try{ mBitmap.recycle(); } catch(Exception e){}
		mBitmap = null;		
		
		// The cast requires the context to be OpenBookActivity.
		OpenBookActivity activity = (OpenBookActivity)getContext();
		activity.hideImgViewer();
	}
	//------------------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------
