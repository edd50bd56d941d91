package net.lorbevik.lorbevikViewer.openCatoon;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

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
public class FullSlideView extends FrameLayout {
	ComicActivity mActivity = null;
	OverScroller mScroller = null;
	GestureDetector mGestureDetector = null;
	ScaleGestureDetector mScaleDetector = null;

	boolean mForward = true;	// false: right-to-left book
	int mContentSize = 0;
	int mSlot = 1;				// slot of the current page

	boolean mAfterScale = false;
	int mAfterScaleX = 0;
	int mAfterScaleY = 0;

	boolean mScaling = false;
	float mScaleSpan = 0;
	float mFocusX = 0;
	float mFocusY = 0;
	float mRate = 1.0f;			// page rate, used for the height
	float mRateX = 1.0f;		// strip width rate, slots with their gaps
	int mFlingX = 0;			// -1 flung towards slot 0, 1 towards the last slot, 0 no fling
	int mMinFlingVelocity = 0;	// a swipe faster than 400 dp/s turns the page

	public FullSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (ComicActivity) context;
		mScroller = new OverScroller(context);
		mMinFlingVelocity = (int) (400 * getResources().getDisplayMetrics().density);

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				mActivity.showMenu();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mScaling) scrollBy((int) distanceX, (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > mMinFlingVelocity && Math.abs(velocityX) > Math.abs(velocityY)) mFlingX = (velocityX < 0) ? 1 : -1;
				return true;
			}
		});

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mScaling = true;
				mScroller.forceFinished(true);
				mScaleSpan = detector.getCurrentSpan();
				mActivity.doScaleStart_Slide();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mFocusX = detector.getFocusX();
				mFocusY = detector.getFocusY();
				mRate = mActivity.correctRate_Slide(detector.getCurrentSpan() / mScaleSpan);
				mRateX = mActivity.correctRateWidth_Slide(mRate);
				mActivity.doScale_Slide();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Keeps the point under the fingers in place, but inside the current page.
				PageMoveStyle style = mActivity.mSlideStyleValue;
				View child = getChildAt(0);
				int x = (int) ((getScrollX() + mFocusX - child.getLeft()) * mRateX - mFocusX);
				int y = (int) ((getScrollY() + mFocusY - child.getTop()) * mRate - mFocusY);
				int left = mSlot * (int) style.mScaleImageViewWidth;
				x = Math.max(left, Math.min(x, left + (int) style.mScaleImageWidth - getWidth()));
				mRate = mRateX = 1.0f;
				mActivity.doScaleEnd_Slide(x, y);
			}
		});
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

	/**
	 * The slot sizes were just changed, so the scroll waits for the next layout, where the strip
	 * has its new size.
	 */
	public void scrollToAfterScale(int x, int y) {
		mAfterScaleX = x;
		mAfterScaleY = y;
		mAfterScale = true;
		requestLayout();
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(unspecified, unspecified);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View child = getChildAt(0);
		if (mActivity.isAlignCenter()) {
			child.offsetLeftAndRight(Math.max(0, (getWidth() - child.getWidth()) / 2));
			child.offsetTopAndBottom(Math.max(0, (getHeight() - child.getHeight()) / 2));
		}
		if (mAfterScale) {
			mAfterScale = false;
			scrollTo(mAfterScaleX, mAfterScaleY);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		View child = getChildAt(0);
		x = Math.max(0, Math.min(x, child.getWidth() - getWidth()));
		y = Math.max(0, Math.min(y, child.getHeight() - getHeight()));
		super.scrollTo(x, y);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mActivity.loadImageBySlideChanged(l, t);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// While pinching, the strip is drawn scaled around the fingers. doScaleEnd_Slide then
		// resizes the slots themselves.
		canvas.save();
		canvas.scale(mRateX, mRate, getScrollX() + mFocusX, getScrollY() + mFocusY);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mScroller.forceFinished(true);
			mScaling = false;
			mFlingX = 0;
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);

		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mScaling) {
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
		return true;
	}
}
