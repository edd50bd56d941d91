package net.lorbevik.lorbevikViewer.openCatoon;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Scroll-mode strip (R.id.fsv). Its child R.id.svlat stacks one ScrollImageView per slot from top to
 * bottom, each mScrollStyleValue.mImageViewHeight high, so slot k starts at k * that height. Slots 0
 * and mContentSize - 1 are the empty end stops: a fling stops at the real pages, and a release a
 * quarter screen deep inside a stop calls showFirstPage / showLastPage and springs back. The strip
 * scrolls both ways, since a zoomed page can be up to 3x the screen width.
 */
public class FullScrollView extends ComicStripView {
	int mFirstPageTop = 0;		// top of slot 1, the first page
	int mLastPageBottom = 0;	// top of slot mContentSize - 1, the end of the last page
	boolean mFlung = false;

	public FullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showInit(int nContentSize) {
		mContentSize = nContentSize;
		calcPagePosition();
	}

	/**
	 * Takes the page bounds from the current slot height. Called after every resize of the slots.
	 */
	public void calcPagePosition() {
		int h = mActivity.mScrollStyleValue.mImageViewHeight;
		mFirstPageTop = h;
		mLastPageBottom = h * (mContentSize - 1);
	}

	int getMaxScrollX() {
		return Math.max(0, getChildAt(0).getWidth() - getWidth());
	}

	int getMaxPageY() {
		return Math.max(mFirstPageTop, mLastPageBottom - getHeight());
	}

	@Override
	boolean fling(float velocityX, float velocityY) {
		if (mScaling) return false;
		mFlung = true;
		mScroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY, 0, getMaxScrollX(), mFirstPageTop, getMaxPageY());
		postInvalidate();
		return true;
	}

	@Override
	void scaleStart() {
		mActivity.doScaleStart_Scroll();
	}

	@Override
	void scale(float rate) {
		mRateX = mActivity.correctRateX_Scroll(rate);
		mRateY = mActivity.correctRateY_Scroll(mRateX);
		mActivity.doScale_Scroll();
	}

	@Override
	void scaleEnd(int x, int y) {
		mActivity.doScaleEnd_Scroll(x, y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mActivity.loadImageByScrollChanged(l, t);
	}

	@Override
	void touchDown() {
		mFlung = false;
	}

	@Override
	void release() {
		int y = getScrollY();
		int maxY = getMaxPageY();
		if (mFirstPageTop - y > getHeight() / 4) mActivity.showFirstPage();
		else if (y - maxY > getHeight() / 4) mActivity.showLastPage();

		if (!mFlung && mScroller.springBack(getScrollX(), y, 0, getMaxScrollX(), mFirstPageTop, maxY)) postInvalidate();
	}
}
