package net.lorbevik.lorbevikViewer.openCatoon;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Slide-mode strip (R.id.fsv_Slide). Its child R.id.svlat_Slide lays one ScrollImageView per slot
 * from left to right, each mSlideStyleValue.mImageViewWidth wide (page width plus the gap), so slot s
 * starts at s * that width. For a right-to-left book slot s shows page mContentSize - 1 - s, so the
 * book starts at the right end. Slots 0 and mContentSize - 1 are the empty end stops.
 *
 * A release moves one slot when the drag went a quarter screen past the current page, or was flung
 * that way; otherwise the page springs back. Moving onto an end stop calls showFirstPage or
 * showLastPage instead and stays on the page. A zoomed page is panned freely inside its own slot.
 */
public class FullSlideView extends ComicStripView {
	boolean mForward = true;	// false: right-to-left book
	int mSlot = 1;				// slot of the current page
	int mFlingX = 0;			// -1 flung towards slot 0, 1 towards the last slot, 0 no fling
	int mMinFlingVelocity = 0;	// a swipe faster than 400 dp/s turns the page

	public FullSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMinFlingVelocity = (int) (400 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Returns the x offset of the page's slot.
	 */
	public int showInit(boolean isForward, int nContentSize, int nPageIndex) {
		mForward = isForward;
		mContentSize = nContentSize;
		calcPagePosition(nPageIndex);
		return mSlot * mActivity.mSlideStyleValue.mImageViewWidth;
	}

	public void calcPagePosition(int nPageIndex) {
		mSlot = mForward ? nPageIndex : mContentSize - 1 - nPageIndex;
	}

	public void doMovePage(int nPageIndex) {
		calcPagePosition(nPageIndex);
		scrollTo(mSlot * mActivity.mSlideStyleValue.mImageViewWidth, getScrollY());
	}

	@Override
	boolean fling(float velocityX, float velocityY) {
		if (Math.abs(velocityX) > mMinFlingVelocity && Math.abs(velocityX) > Math.abs(velocityY)) mFlingX = (velocityX < 0) ? 1 : -1;
		return true;
	}

	@Override
	void scaleStart() {
		mActivity.doScaleStart_Slide();
	}

	/** mRateY is the page rate, used for the height; mRateX the strip width rate, slots with their gaps. */
	@Override
	void scale(float rate) {
		mRateY = mActivity.correctRate_Slide(rate);
		mRateX = mActivity.correctRateWidth_Slide(mRateY);
		mActivity.doScale_Slide();
	}

	/** Keeps the point under the fingers in place, but inside the current page. */
	@Override
	void scaleEnd(int x, int y) {
		PageMoveStyle style = mActivity.mSlideStyleValue;
		int left = mSlot * (int) style.mScaleImageViewWidth;
		x = Math.max(left, Math.min(x, left + (int) style.mScaleImageWidth - getWidth()));
		mActivity.doScaleEnd_Slide(x, y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mActivity.loadImageBySlideChanged(l, t);
	}

	@Override
	void touchDown() {
		mFlingX = 0;
	}

	@Override
	void release() {
		PageMoveStyle style = mActivity.mSlideStyleValue;
		int x = getScrollX();
		int pageMove = Math.max(0, style.mImgWidth - getWidth());	// room to pan inside a zoomed page
		int left = mSlot * style.mImageViewWidth;
		int edge = getWidth() / 4;

		int slot = mSlot;
		if (x < left && (mFlingX < 0 || left - x > edge)) slot--;
		else if (x > left + pageMove && (mFlingX > 0 || x - left - pageMove > edge)) slot++;

		if (slot < 1 || slot > mContentSize - 2) {
			if ((slot < 1) == mForward) mActivity.showFirstPage();
			else mActivity.showLastPage();
			slot = mSlot;
		}

		if (slot < mSlot) x = slot * style.mImageViewWidth + pageMove;	// enter the previous page at its right edge
		else if (slot > mSlot) x = slot * style.mImageViewWidth;
		else x = Math.max(left, Math.min(x, left + pageMove));

		mSlot = slot;
		mActivity.setPageIndexByScrollMode(mForward ? slot : mContentSize - 1 - slot);
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), 0);
		postInvalidate();
	}
}
