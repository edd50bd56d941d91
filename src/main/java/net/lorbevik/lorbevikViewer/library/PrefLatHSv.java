/*
 * Horizontal scroller that holds the settings panel and handles drags itself instead of using the
 * platform's scrolling. It scrolls under the finger and, on release, asks PrefLatFrm to finish
 * with an open or close slide. initScrollInfo must be called first, since the move and release
 * paths call into the stored parent.
 */
package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.LanreRo.Eink.R;

public class PrefLatHSv extends HorizontalScrollView {
	LibActivity mActivity = null;
	PrefLatFrm mParent = null;
	int mDefScrollPos = 0;
	/**
	 * Drag distance in pixels up to which a release still ends open.
	 */
	int mSingleTapRegion = 0;
	int mDownX = 0;
	int mScrollStartX = 0;
	boolean mIsMove = false;
	int mAutoMoveDis = 0;

	public PrefLatHSv(Context context) {
		super(context);

		mActivity = (LibActivity) context;
		mSingleTapRegion = (int) getResources().getDimension(R.dimen.dim_comic_SingleTap_Region);
	}

	public PrefLatHSv(Context context, AttributeSet attrs) {
		super(context, attrs);

		mActivity = (LibActivity) context;
		mSingleTapRegion = (int) getResources().getDimension(R.dimen.dim_comic_SingleTap_Region);
	}

	public PrefLatHSv(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mActivity = (LibActivity) context;
		mSingleTapRegion = (int) getResources().getDimension(R.dimen.dim_comic_SingleTap_Region);
	}

	public void initScrollInfo(PrefLatFrm parent, int nDefScrollPos) {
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

	/**
	 * Always returns true without calling super, so every touch is consumed here and the base
	 * class never scrolls or flings.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mScrollStartX = getScrollX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The first move re-anchors the drag at its own position, so the distance from down to
			// first move is never applied.
			if (mIsMove == false) {
				mIsMove = true;
				mDownX = (int) ev.getX();
				mScrollStartX = getScrollX();
			}

			int nPosX = (int) ev.getX() - mDownX;
			// Dragging right (positive dx) lowers the scroll and moves the panel toward closed.
			scrollTo(mScrollStartX - nPosX, 0);

			// call parent
			this.post(new Runnable() {
				// The alpha update is posted to run after this event has been handled.
				public void run() {
					mParent.onChangeAlpha();
				}
			});

		} else if ((ev.getAction() == MotionEvent.ACTION_UP) || (ev.getAction() == MotionEvent.ACTION_CANCEL) || (ev.getAction() == MotionEvent.ACTION_OUTSIDE)) {
			int nScrollCurX = getScrollX();
			// Positive when the panel moved toward closed. Example with a region of 20 and a start
			// of 600: a release at 590 gives 10, so onShow(10) returns to 600; a release at 550
			// gives 50, so onHide(550) closes from 550 to 0.
			int nPosX = mScrollStartX - nScrollCurX;

			if (nPosX <= mSingleTapRegion) {
				mAutoMoveDis = nPosX;
			} else {
				mAutoMoveDis = -nScrollCurX;
			}

			// Zero or positive opens by that distance; negative closes with the magnitude as
			// distance. When called on the UI thread, as touch handling is, this runs at once.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mAutoMoveDis >= 0) {
						mParent.onShow(mAutoMoveDis);
					} else {
						mParent.onHide(-mAutoMoveDis);
					}
				}
			});

			mIsMove = false;
		}

		return true;
	}
}
