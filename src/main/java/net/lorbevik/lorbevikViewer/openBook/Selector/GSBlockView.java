/*
 * A view that paints the selection highlight by passing its canvas and the current start and end
 * selector info to a GSSelectionView. init wires in the selection view and endpoints. reDraw swaps
 * the endpoints, queues a repaint and decides whether the highlight shows, and onDraw consults
 * that flag. With no selection view, or while the flag is off, it draws as a plain View.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class GSBlockView extends View {
	boolean mShowSelector = false;
	GSSelectionView mSelectionView = null;
	GSSelectorInfo mStartSelectorInfo = null;
	GSSelectorInfo mEndSelectorInfo = null;
	
	public GSBlockView(Context context) {
		super(context);
	}
	
	
	public GSBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}		
	
	
	public GSBlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}		
	
	public void init(GSSelectionView selectionView,
			GSSelectorInfo startSelectorInfo,
			GSSelectorInfo endSelectorInfo){
		mSelectionView = selectionView;
		mStartSelectorInfo = startSelectorInfo;
		mEndSelectorInfo = endSelectorInfo;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		if(mSelectionView != null){
			if(mShowSelector == true)
				mSelectionView.drawBlock(mStartSelectorInfo, mEndSelectorInfo, canvas);
			else
				super.onDraw(canvas);
		}else{
			super.onDraw(canvas);
		}
	}	
	
	/**
	 * Returns true only when a selection view is set and both endpoints have a line. When a
	 * selection view is set, both infos must be non-null. invalidate only queues a later draw, so
	 * the flag is already updated when onDraw runs.
	 */
	public boolean reDraw(GSSelectorInfo startSelectorInfo,
			GSSelectorInfo endSelectorInfo){
		mStartSelectorInfo = startSelectorInfo;
		mEndSelectorInfo = endSelectorInfo;
		invalidate();

		if(mSelectionView != null){
			if(mStartSelectorInfo.getLine() != null && mEndSelectorInfo.getLine() != null)
				mShowSelector = true;
			else
				mShowSelector = false;
		}else
			mShowSelector = false;
			
		return mShowSelector;
	}
	
	public boolean getShowSelectorStatus(){
		return mShowSelector;
	}
	
}
