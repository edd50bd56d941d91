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
 * The touch, pinch and scroll plumbing that the comic strips (FullScrollView, FullSlideView) share.
 * The strip's one child holds the page slots. A single tap shows the menu and a drag scrolls. While
 * pinching, the strip is drawn scaled around the fingers by mRateX and mRateY; at the pinch's end
 * scaleEnd has the slots themselves resized. What a fling, a pinch and a release do is the strip's own.
 */
abstract class ComicStripView extends FrameLayout {
	ComicActivity mActivity = null;
	OverScroller mScroller = null;
	GestureDetector mGestureDetector = null;
	ScaleGestureDetector mScaleDetector = null;

	int mContentSize = 0;

	boolean mAfterScale = false;
	int mAfterScaleX = 0;
	int mAfterScaleY = 0;

	boolean mScaling = false;
	float mScaleSpan = 0;
	float mFocusX = 0;
	float mFocusY = 0;
	float mRateX = 1.0f;
	float mRateY = 1.0f;

	ComicStripView(Context context, AttributeSet attrs) {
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
				return fling(velocityX, velocityY);
			}
		});

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mScaling = true;
				mScroller.forceFinished(true);
				mScaleSpan = detector.getCurrentSpan();
				scaleStart();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mFocusX = detector.getFocusX();
				mFocusY = detector.getFocusY();
				scale(detector.getCurrentSpan() / mScaleSpan);
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Keeps the point under the fingers in place in the resized strip.
				View child = getChildAt(0);
				int x = (int) ((getScrollX() + mFocusX - child.getLeft()) * mRateX - mFocusX);
				int y = (int) ((getScrollY() + mFocusY - child.getTop()) * mRateY - mFocusY);
				mRateX = mRateY = 1.0f;
				scaleEnd(x, y);
			}
		});
	}

	/** A fling's velocity; true when it was taken. */
	abstract boolean fling(float velocityX, float velocityY);

	abstract void scaleStart();

	/** Sets mRateX and mRateY for the pinch's rate, and has the activity follow. */
	abstract void scale(float rate);

	/** Resizes the slots, and scrolls to x, y in the resized strip. */
	abstract void scaleEnd(int x, int y);

	/** A finger went down: a fling before it is over. */
	abstract void touchDown();

	/** The last finger was lifted, and no pinch ran. */
	abstract void release();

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
	protected void dispatchDraw(Canvas canvas) {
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
			touchDown();
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);

		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mScaling) release();
		return true;
	}
}
