/*
 * Shows a selectable copy of a text and lets the user mark a range in it. showSelector has
 * GSSelectionView lay out the text, rebuilds the layers (block background, text, start handle, end
 * handle) inside the linear view and parent scroll view at the content height, then puts both
 * handles on the first word. Touches arrive as down, move and long press: down records a
 * content-space point and picks a handle, move drags that handle, and long press selects a word
 * only when no handle is held. The start and end GSSelectorInfo fields are shared by every one of
 * these paths and by getSelectionTextData.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.LanreRo.Eink.R;

public class GSSelector extends RelativeLayout{

	GSSelectorScrollView mParentScrollView = null;
	LinearLayout mSelectorLinearView = null;
	/**
	 * showSelector looks up the handles, text view and block view itself but never this field, so
	 * init must run before showSelector, and setParentScrollView must have supplied the scroll
	 * view.
	 */
	GSSelector mSelector = null;
	
	/**
	 * The handle caught by the last touch down, or null when the down missed both handles. While
	 * it is null, moves return false and a long press may select a word.
	 */
	GSSelectorContainer mSelectorFrameLayout = null;
	GSSelectorContainer mStartFrameLayout = null;
	GSSelectorContainer mEndFrameLayout = null;
	GSSelectionView mSelectionView = null;
	GSBlockView mBlockView = null;
	int mSelectorType = 0;
	/**
	 * Scratch info, reset on every move and filled by the selection view. It is copied into the
	 * start or end info only when the order check passes.
	 */
	GSSelectorInfo mMoveSelectorInfo = new GSSelectorInfo();
	
	GSSelectorInfo mStartSelectorInfo = new GSSelectorInfo();
	GSSelectorInfo mEndSelectorInfo = new GSSelectorInfo();
	
	Point mTemp = new Point(0,0);
	
	int mDownX = 0;
	int mDownY = 0;
	
	int mMoveX = 0;
	int mMoveY = 0;
	int mOldMoveY = 0;
	
	public GSSelector(Context context) {
		super(context);

	}
	
	public GSSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GSSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Both fields are used by showSelector. The linear view passed here is kept, because init
	 * looks one up only when this field is still null.
	 */
	public void setParentScrollView(GSSelectorScrollView gsSelectorScrollView, LinearLayout ll){
		mParentScrollView = gsSelectorScrollView;
		mSelectorLinearView = ll;
	}
	
	public void init(){
		if(mStartFrameLayout == null){
			mStartFrameLayout = (GSSelectorContainer) findViewById(R.id.GS_StartFrameLayout);
			mStartFrameLayout.bringToFront();
		}
		
		if(mEndFrameLayout == null){
			mEndFrameLayout = (GSSelectorEndContainer) findViewById(R.id.GS_EndFrameLayout);
			mEndFrameLayout.bringToFront();
		}
		
		if(mSelectionView == null){
			mSelectionView = (GSSelectionView) findViewById(R.id.GS_SelectionView);
		}
		
		if(mBlockView == null){
			mBlockView = (GSBlockView) findViewById(R.id.GS_BlockView);
		}
		if(mSelectorLinearView == null){
			mSelectorLinearView = (LinearLayout) findViewById(R.id.GS_SelectorLinearView);
		}
		
		if(mSelector == null){
			mSelector = (GSSelector) findViewById(R.id.NeviRelativeLayout);
		}
	}
	
	/**
	 * TextView의 해당 Text의 Box를 표현한다.
	 */
	public void showSelector(int nScreenWidth, int nScreenHeight, int nStartIndex, String strData){

		if(mStartFrameLayout == null){
			mStartFrameLayout = (GSSelectorContainer) findViewById(R.id.GS_StartFrameLayout);
			mStartFrameLayout.bringToFront();
		}
		
		if(mEndFrameLayout == null){
			mEndFrameLayout = (GSSelectorEndContainer) findViewById(R.id.GS_EndFrameLayout);
			mEndFrameLayout.bringToFront();
		}
		
		if(mSelectionView == null){
			mSelectionView = (GSSelectionView) findViewById(R.id.GS_SelectionView);
		}
		
		if(mBlockView == null){
			mBlockView = (GSBlockView) findViewById(R.id.GS_BlockView);
		}
		
		//Text Data Process
		int nContentHeight = mSelectionView.showSelector(nScreenWidth, nStartIndex, strData);
		
		// Content shorter than the screen height minus 67 px is raised to that height. Otherwise
		// the laid out height is kept.
		if(nContentHeight < nScreenHeight-67)
		 nContentHeight = nScreenHeight-67;
		
		// Every layer is detached from its old parent here because Android throws when a view that
		// already has a parent is added again. Clearing mSelector frees the four layers, clearing
		// the linear view frees mSelector, and clearing the scroll view frees the linear view.
		mSelector.removeAllViews();
		mSelectorLinearView.removeAllViews();
		mParentScrollView.removeAllViews();
		
		// Each layer gets its own params of screen width by content height, so the four layers sit
		// exactly on top of each other at the origin.
		RelativeLayout.LayoutParams rParams ;
		
		//background
		rParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		
		rParams.width = nScreenWidth;
		rParams.height = nContentHeight;
		rParams.setMargins(0, 0, 0, 0);
		
		mBlockView.setLayoutParams(rParams);
		
		//add background
		mSelector.addView(mBlockView);
		
		rParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		
		rParams.width = nScreenWidth;
		rParams.height = nContentHeight;
		rParams.setMargins(0, 0, 0, 0);
		mSelectionView.setLayoutParams(rParams);
		
		mSelector.addView(mSelectionView);
		
		rParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		
		rParams.width = nScreenWidth;
		rParams.height = nContentHeight;
		rParams.setMargins(0, 0, 0, 0);
		mStartFrameLayout.setLayoutParams(rParams);
		mSelector.addView(mStartFrameLayout);
		
		rParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		rParams.width = nScreenWidth;
		rParams.height = nContentHeight;
		rParams.setMargins(0, 0, 0, 0);
		mEndFrameLayout.setLayoutParams(rParams);
		mSelector.addView(mEndFrameLayout);
		
		// The selector and its linear parent are also sized to the content height, so the scroll
		// view can scroll over text taller than the screen.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(nScreenWidth, nContentHeight);
		mSelector.setLayoutParams(lParams);
		mSelectorLinearView.addView(mSelector);	
		lParams = new LinearLayout.LayoutParams(nScreenWidth, nContentHeight);
		mSelectorLinearView.setLayoutParams(lParams);
		mParentScrollView.addView(mSelectorLinearView);
		
		//Text첫번째 Character의 위치를 얻기위해 필수적으로 Call한다.
		mSelectionView.selectFirstWord(mStartSelectorInfo, mEndSelectorInfo, 60, 60);
		//Background가 그려질 그림이 결정
		mBlockView.init(mSelectionView, mStartSelectorInfo, mEndSelectorInfo);

		//View invalidate
		mSelectionView.reDraw();
		// Runs after selectFirstWord has filled the start and end info, so the first block and the
		// handle positions below come from that first word.
		mBlockView.reDraw(mStartSelectorInfo, mEndSelectorInfo);

		mStartFrameLayout.setSelectorPos(mStartSelectorInfo.getPosX(), mStartSelectorInfo.getPosY());
		mEndFrameLayout.setSelectorPos(mEndSelectorInfo.getPosX(), mEndSelectorInfo.getPosY());
	}
	
	
	/**
	 * The indices written out are offset by the start index given to showSelector, which
	 * GSSelectionView adds after collecting each line.
	 */
	public void getSelectionTextData(GSSelectionTextData gsSelectionTextData){
		mSelectionView.getSelectionTextData(mStartSelectorInfo, mEndSelectorInfo, gsSelectionTextData);
	}
	
	/**
	 * Y gets the scroll offset so the point matches the full content layout; X is left as it is.
	 * For example, a touch at y 120 with scroll 400 is tested at 520. Returns true only when a
	 * handle was hit.
	 */
	public boolean doTouchEventDown(MotionEvent event, int nScrollY){
		mDownX = (int) event.getX();
		mDownY = (int) event.getY() + nScrollY;

		mOldMoveY = (int) event.getY() + nScrollY;
		
		mSelectorFrameLayout = getSelectSelector(mDownX, mDownY);
		if(mSelectorFrameLayout != null){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean doTouchEventMove(MotionEvent event, int nScrollY){
		
		mMoveX = (int) event.getX();
		mMoveY = (int) event.getY() + nScrollY;
		
		if(mSelectorFrameLayout != null){

			/*selector*/
			mMoveSelectorInfo.init();
			// The drag point is shifted by the held container's increase values before the line
			// hit-test, so the line is found at an offset from the finger, not under it.
			if(mSelectorFrameLayout.isStarter()){
				mSelectionView.moveStartSelectorLine(mMoveSelectorInfo, mMoveX + mSelectorFrameLayout.getSelectionIncreaseCoorX(), mMoveY + mSelectorFrameLayout.getSelectionIncreaseCoorY());
				// The moved start is kept only when compareTo against the end gives -1. Otherwise the
				// start and its handle stay put, though the block is still redrawn.
				if(-1 == mMoveSelectorInfo.compareTo(mEndSelectorInfo)){
					mSelectorFrameLayout.setSelectorPos(mMoveSelectorInfo.getPosX(), mMoveSelectorInfo.getPosY());
					mStartSelectorInfo.set(mMoveSelectorInfo);
				}
				mBlockView.reDraw(mStartSelectorInfo, mEndSelectorInfo);
			}else{
				mSelectionView.moveEndSelectorLine(mMoveSelectorInfo, mMoveX + mSelectorFrameLayout.getSelectionIncreaseCoorX(), mMoveY + mSelectorFrameLayout.getSelectionIncreaseCoorY());
				// The end mirrors this and is kept only when compareTo against the start gives 1.
				if(1 == mMoveSelectorInfo.compareTo(mStartSelectorInfo)){
					mSelectorFrameLayout.setSelectorPos(mMoveSelectorInfo.getPosX(), mMoveSelectorInfo.getPosY());
					mEndSelectorInfo.set(mMoveSelectorInfo);
				}
				mBlockView.reDraw(mStartSelectorInfo, mEndSelectorInfo);
			}
			
	        return true;
		}else{
			return false;
		}
	}

	/**
	 * Does nothing while a handle is held. The boolean from the block view's reDraw decides
	 * whether both handles are shown and moved to the new word or hidden.
	 */
	public void doLongPress(MotionEvent e, int nScrollY){
		
		if(mSelectorFrameLayout == null){
			mSelectionView.selectWord(mStartSelectorInfo, mEndSelectorInfo, (int) e.getX(), (int) e.getY() + nScrollY);
			if(mBlockView.reDraw(mStartSelectorInfo, mEndSelectorInfo)){
				mStartFrameLayout.setVisibility(View.VISIBLE);
				mEndFrameLayout.setVisibility(View.VISIBLE);
				mStartFrameLayout.setSelectorPos(mStartSelectorInfo.getPosX(), mStartSelectorInfo.getPosY());
				mEndFrameLayout.setSelectorPos(mEndSelectorInfo.getPosX(), mEndSelectorInfo.getPosY());
			}else{
				mStartFrameLayout.setVisibility(View.INVISIBLE);
				mEndFrameLayout.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	/**
	 * The start handle is tested first, so where both hit areas overlap the start handle is
	 * chosen.
	 */
	private GSSelectorContainer getSelectSelector(int nx, int ny){
		if( mStartFrameLayout.isSelect(nx, ny))
				return mStartFrameLayout;
		if(mEndFrameLayout.isSelect(nx, ny))
				return mEndFrameLayout;
		
		return null;
	}

}
