/*
 * The end selection handle, which reuses the start handle's padding-based placement and hit
 * testing but with its own offsets and box height. Its fields share the parent's names and hide
 * them, so the methods overridden here read only these copies, while any code in the parent reads
 * the parent's values. Its increase getters return negative steps and isStarter reports false.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.util.AttributeSet;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;

/************************************************
 * 선택박스 표현용 View
 * 종료 선택박스 - 하단 화살표..
 ************************************************/

public class GSSelectorEndContainer extends GSSelectorContainer {		
	
	/**
	 * These hide the parent's fields of the same names; only the methods in this class see these
	 * values.
	 */
	int mLeft = 20;
	int mTop = 20;		
	int mSelectorWidth = 40;
	int mSelectorHeight = 62;	
	
	int mPaddingLeft = 0;
	int mPaddingTop = 0;	

	public GSSelectorEndContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replaces the 62 px default with 34 dp in pixels, so the hit box height depends on screen
		// density; it runs after super, so it overwrites the initializer value.
		mSelectorHeight = (int) UIUtility.getPxFromDp(34, context);
	}

	public GSSelectorEndContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSelectorHeight = (int) UIUtility.getPxFromDp(34, context);
	}

	public GSSelectorEndContainer(Context context) {
		super(context);
		mSelectorHeight = (int) UIUtility.getPxFromDp(34, context);
	}

	/**
	 * Unlike the start handle, the top edge lands exactly on y with no vertical shift. Example:
	 * x=100, y=200 gives padding (80, 200).
	 */
	public void setSelectorPos(int x, int y)
	{
		mPaddingLeft	= x - mLeft;
		mPaddingTop		= y;
		this.setPadding(mPaddingLeft, mPaddingTop, 0, 0);
	}	
	
	/**
	 * Same inclusive box test as the parent, repeated here so it reads this class's fields and the
	 * density-based height.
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
		return -20;
	}
	public int getSelectionIncreaseCoorY()
	{
		return -20;
	}
	
	public boolean isStarter()
	{
		return false;
	}	
}
