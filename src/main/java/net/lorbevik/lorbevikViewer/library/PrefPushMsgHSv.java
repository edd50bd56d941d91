/*
 * A horizontal scroller that follows the finger and, on release, hands the rest of the motion to
 * its PrefPushMsgFrm. A drag no longer than mSingleTapRegion is undone through onShow, and a
 * longer one slides to 0 through onHide. initScrollInfo must be called before the first release,
 * since the release step calls into mParent.
 */
package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.LanreRo.Eink.R;

public class PrefPushMsgHSv extends HorizontalScrollView {
	LibActivity mActivity = null;
	PrefPushMsgFrm mParent = null;
	int mDefScrollPos = 0;
	/**
	 * Threshold in pixels, read from a dimension resource and truncated to int.
	 */
	int mSingleTapRegion = 0;
	

	public PrefPushMsgHSv(Context context) {
		super(context);
		mActivity = (LibActivity)context;
		mSingleTapRegion = (int)getResources().getDimension(R.dimen.dim_comic_SingleTap_Region);
	}
	public PrefPushMsgHSv(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (LibActivity)context;
		mSingleTapRegion = (int)getResources().getDimension(R.dimen.dim_comic_SingleTap_Region);
	}
	public PrefPushMsgHSv(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = (LibActivity)context;
		mSingleTapRegion = (int)getResources().getDimension(R.dimen.dim_comic_SingleTap_Region);
	}
	
	public void initScrollInfo(PrefPushMsgFrm parent, int nDefScrollPos) {
		mParent = parent;
		mDefScrollPos = nDefScrollPos;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
	}

	int mDownX = 0;
	int mScrollStartX = 0;
	boolean mIsMove = false;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mScrollStartX = PrefPushMsgHSv.this.getScrollX();
		} else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The first MOVE re-anchors the drag, so distance is measured from that event rather
			// than from DOWN.
			if(mIsMove == false) {
				mIsMove = true;
				mDownX = (int)ev.getX();
				mScrollStartX = PrefPushMsgHSv.this.getScrollX();
			}
			
			// A finger moving right lowers the scroll: from 300, a 50 px move right scrolls to
			// 250.
			int nPosX = ((int)ev.getX() - mDownX);
			this.scrollTo(mScrollStartX - nPosX, 0);
		} else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
			int nScrollCurX = PrefPushMsgHSv.this.getScrollX();
			// Start 300 and end 280 give 20, within a 40 px region, so onShow(20). End 200 gives
			// onHide(200). End 320 gives -20 and onShow(-20), back to 300.
			int nPosX = (mScrollStartX - nScrollCurX);
			
			// Short drags, either way, snap back to where they started; longer ones slide the panel closed
			mIsSnapBack = (nPosX <= mSingleTapRegion);
			if(mIsSnapBack)	mAutoMoveDis = nPosX;
			else	mAutoMoveDis = -nScrollCurX;
			
			// Touch events arrive on the UI thread, where runOnUiThread runs the Runnable at once,
			// so mIsSnapBack and mAutoMoveDis still hold this release's values.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(mIsSnapBack) mParent.onShow(mAutoMoveDis);
					else {
						mParent.onHide(-mAutoMoveDis);
					}
				}
			});
			
			// Clearing the flag lets the next gesture's first MOVE re-anchor.
			mIsMove = false;
		}
		// Every event is consumed and super is never called, so the built-in scrolling and fling
		// never run.
		return true;
	}
	
	int mAutoMoveDis = 0;
	boolean mIsSnapBack = false;
}
