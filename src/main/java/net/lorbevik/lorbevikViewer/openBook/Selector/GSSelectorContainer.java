/*
 * A selection handle drawn as a FrameLayout whose content is moved by padding rather than by
 * layout position. setSelectorPos turns a caret point into padding, and isSelect hit-tests a fixed
 * 40 by 62 box at that same padded origin. The two increase getters and isStarter let callers tell
 * this start handle from its end-handle subclass.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/************************************************
 * 선택박스 표현용 View
 ************************************************/

public class GSSelectorContainer extends FrameLayout {		

	/**
	 * Offset from the handle's top-left to the point that should sit on the caret; setSelectorPos
	 * subtracts it.
	 */
	int mLeft = 20;
	int mTop = 40;		
	int mSelectorWidth = 40;
	/**
	 * Size of the touch box used by isSelect, measured from the padded origin.
	 */
	int mSelectorHeight = 62;	
	
	int mPaddingLeft = 0;
	int mPaddingTop = 0;
	
	
	
	protected int mLineHeight = 30;

	public GSSelectorContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GSSelectorContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GSSelectorContainer(Context context) {
		super(context);
	}

	/**
	 * Example: x=100, y=200 gives padding (80, 168), because left is 100-20 and top is 200+8-40.
	 */
	public void setSelectorPos(int x, int y)
	{
		mPaddingLeft	= x - mLeft;
		mPaddingTop		= y + 8 - mTop;
		this.setPadding(mPaddingLeft, mPaddingTop, 0, 0);
	}	
	
	/**
	 * Both edges are inclusive, so a touch at exactly mPaddingLeft+40 still counts as a hit.
	 */
	public boolean isSelect(int nx, int ny)
	{
		if(mPaddingLeft <= nx && nx <= (mPaddingLeft + mSelectorWidth)
		   && mPaddingTop <= ny && ny <= (mPaddingTop + mSelectorHeight))
		{
			return true;
		}
		
		return false;
	}	
	
	
	public int getSelectionIncreaseCoorX()
	{
		return 20;
	}
	public int getSelectionIncreaseCoorY()
	{
		return 20;
	}	
	
	public boolean isStarter()
	{
		return true;
	}
}
