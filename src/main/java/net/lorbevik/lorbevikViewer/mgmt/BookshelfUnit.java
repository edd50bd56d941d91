/*
 * Holds pixel sizes for the bookshelf screen. init() fixes the right page-turn margin at 75, takes
 * the other margin from the width of a drawable, and then calls _initFixedSizeByUnit() so
 * subclasses can adjust the values; getters expose the results.
 */
package net.lorbevik.lorbevikViewer.mgmt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.LanreRo.Eink.R;

public class BookshelfUnit {
    protected int m_nBShow_PageTurnMarginRight = 80; //px
	
	protected int OB_Search_Show_ItemSize = 50;
    
    protected int m_nPageTurnRightMargin = 20;
    
    public void init(Activity rappActivity, int nScreenWidth, int nScreenHeight, boolean rbVariableSize) {
    	m_nBShow_PageTurnMarginRight = 75;
    	
    	Bitmap bmpTemp = BitmapFactory.decodeResource(rappActivity.getResources(), R.drawable.img_page_right_rm);
		if( bmpTemp != null ) {
			m_nPageTurnRightMargin      = bmpTemp.getWidth(); //pixel
		} else {
			// Same value as the field default, used when the drawable cannot be decoded.
			m_nPageTurnRightMargin      = 20;
		}
		
		_initFixedSizeByUnit(); 
    }
    
	public void _initFixedSizeByUnit() {
	}	
	
	//===========================================================================
    public int getBShow_PageTurnMarginRight() {
		return m_nBShow_PageTurnMarginRight;
	}

	public int getOB_Search_Show_ItemSize() {
		return OB_Search_Show_ItemSize;
	}
	
	public int getPageTurnRightMargin() {
		return m_nPageTurnRightMargin;
	}

}
