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
 * Scroll-mode strip (R.id.fsv). Its child R.id.svlat stacks one ScrollImageView per slot from top to
 * bottom, each mScrollStyleValue.mImageViewHeight high, so slot k starts at k * that height. Slots 0
 * and mContentSize - 1 are the empty end stops: a fling stops at the real pages, and a release a
 * quarter screen deep inside a stop calls showFirstPage / showLastPage and springs back. The strip
 * scrolls both ways, since a zoomed page can be up to 3x the screen width.
 */
public class FullScrollView extends FrameLayout {
	ComicActivity mActivity = null;
	OverScroller mScroller = null;
	GestureDetector mGestureDetector = null;
	ScaleGestureDetector mScaleDetector = null;

	int mContentSize = 0;
	int mFirstPageTop = 0;		// top of slot 1, the first page
	int mLastPageBottom = 0;	// top of slot mContentSize - 1, the end of the last page

	boolean mAfterScale = false;
	int mAfterScaleX = 0;
	int mAfterScaleY = 0;

	boolean mScaling = false;
	float mScaleSpan = 0;
	float mFocusX = 0;
	float mFocusY = 0;
	float mRateX = 1.0f;
	float mRateY = 1.0f;
	boolean mFlung = false;

	public FullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (ComicActivity) context;
		mScroller = new OverScroller(context);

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
				if (mScaling) return false;
				mFlung = true;
				mScroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY, 0, getMaxScrollX(), mFirstPageTop, getMaxPageY());
				postInvalidate();
				return true;
			}
		});

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mScaling = true;
				mScroller.forceFinished(true);
				mScaleSpan = detector.getCurrentSpan();
				mActivity.doScaleStart_Scroll();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mFocusX = detector.getFocusX();
				mFocusY = detector.getFocusY();
				mRateX = mActivity.correctRateX_Scroll(detector.getCurrentSpan() / mScaleSpan);
				mRateY = mActivity.correctRateY_Scroll(mRateX);
				mActivity.doScale_Scroll();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Keeps the point under the fingers in place in the resized strip.
				View child = getChildAt(0);
				int x = (int) ((getScrollX() + mFocusX - child.getLeft()) * mRateX - mFocusX);
				int y = (int) ((getScrollY() + mFocusY - child.getTop()) * mRateY - mFocusY);
				mRateX = mRateY = 1.0f;
				mActivity.doScaleEnd_Scroll(x, y);
			}
		});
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

	int getMaxScrollX() {
		return Math.max(0, getChildAt(0).getWidth() - getWidth());
	}

	int getMaxPageY() {
		return Math.max(mFirstPageTop, mLastPageBottom - getHeight());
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
		mActivity.loadImageByScrollChanged(l, t);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// While pinching, the strip is drawn scaled around the fingers. doScaleEnd_Scroll then
		// resizes the slots themselves.
		canvas.save();
		canvas.scale(mRateX, mRateY, getScrollX() + mFocusX, getScrollY() + mFocusY);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mScroller.forceFinished(true);
			mScaling = false;
			mFlung = false;
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);

		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mScaling) {
			int y = getScrollY();
			int maxY = getMaxPageY();
			if (mFirstPageTop - y > getHeight() / 4) mActivity.showFirstPage();
			else if (y - maxY > getHeight() / 4) mActivity.showLastPage();

			if (!mFlung && mScroller.springBack(getScrollX(), y, 0, getMaxScrollX(), mFirstPageTop, maxY)) postInvalidate();
		}
		return true;
	}
}
