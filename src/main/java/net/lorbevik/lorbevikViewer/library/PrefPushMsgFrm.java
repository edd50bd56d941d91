/*
 * A horizontal slide panel: it slides by changing the scroll position of mHorSv, a PrefPushMsgHSv,
 * through animations that work only as clocks. hide() posts a message to mMsgHandler, which calls
 * onHide; a show message calls onShow. onShow, onHide and onSnap each build a ValueGeneratorAnim
 * whose time callback turns the interpolated time into a scroll x, and each starts it on the
 * R.id.Lib_Menu view. The flag mIsMoveSlideAni is set by the animation listeners and checked
 * before each slide starts, so a new slide is skipped while it is set. The listener used for hide
 * and snap also makes this frame invisible when the slide ends.
 */
package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;

public class PrefPushMsgFrm extends LinearLayout {
	/**
	 * Message codes for mMsgHandler; arg1 of a hide message carries mMsgId_Pref_Hide_Attr_Close,
	 * which the handler does not read.
	 */
	static final int mMsgId_Pref_Show = 10001;
	static final int mMsgId_Pref_Hide = 10011;
	static final int mMsgId_Pref_Hide_Attr_Close = 0;
	
	int mScreenW = 0;
	int mScreenH = 0;
	int mPrefContentLatW = 0;
	
	/**
	 * Upper bound for the background alpha; onShow and onHide spread it over mPrefContentLatW, so
	 * with a width of 600 each pixel of scroll adds 0.2.
	 */
	int mBgAlphaMaxValue = 120;
	int mBgAlphaCurValue = 0;
	
	PrefPushMsgHSv mHorSv = null;
	int mScrollY = 0;
	LibActivity mActivity = null;
	PrefPushMsgFrm mThis = null;
	
	int mThisCoseValue = -1;
	
	public PrefPushMsgFrm(Context context) {
		super(context);
		// The cast means the context must be a LibActivity, otherwise construction throws
		// ClassCastException.
		mActivity = (LibActivity)context;
		mThis = this;
	}

	public PrefPushMsgFrm(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (LibActivity)context;
		mThis = this;
	}

	public PrefPushMsgFrm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = (LibActivity)context;
		mThis = this;
	}

	public LinearLayout show(BookMgr bookMgr, int nScreenSizeW, int nScreenSizeH) {
		return null;
	}
	
	public void hide() {
		// Posting at the front of the queue makes the hide run before messages already waiting on
		// this thread's looper.
		mThisCoseValue = mMsgId_Pref_Hide_Attr_Close;
		Message newMsg = new Message();
		newMsg.what = mMsgId_Pref_Hide;
		newMsg.arg1 = mMsgId_Pref_Hide_Attr_Close;
		newMsg.arg2 = 0;
		mMsgHandler.sendMessageAtFrontOfQueue(newMsg);
	}
	
	/**
	 * Built without a Looper, so it delivers on the thread that constructs the view; both cases
	 * pass the current content width as the slide distance.
	 */
	Handler mMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case mMsgId_Pref_Show:
					onShow(mPrefContentLatW);
					break;
				case mMsgId_Pref_Hide:
					onHide(mPrefContentLatW);
					break;
			}
		}
	};
	
	int mStartScrollX = 0;
    int mSnapTotalDistance = 0;
    float mSnapMoveDistance = 0;
	boolean mIsMoveSlideAni = false;
    float mBgAlphaChangeValue = 0;
	/**
	 * Slides from the current scroll toward mPrefContentLatW: the /1000 and *1000 cancel, so x =
	 * start + total * t; from 280 with total 20, t = 0.5 gives 290 and t = 1 gives 300.
	 */
	public void onShow(int nSnapTotalDistance) {
		if(mIsMoveSlideAni == false) {
			mStartScrollX = mHorSv.getScrollX();
			mSnapTotalDistance = nSnapTotalDistance;
			mSnapMoveDistance = ((float)mSnapTotalDistance / (float)1000);
			// Float division, so a zero width gives infinity rather than an exception.
			mBgAlphaChangeValue = (float)mBgAlphaMaxValue / (float)mPrefContentLatW;
			
			final View view = ((LibActivity)(this.getContext())).findViewById(R.id.Lib_Menu);
			// The animation only drives the scroll position through its time callback
			ValueGeneratorAnim valueGeneratorAnim = new ValueGeneratorAnim(new InterpolatedTimeCallback() {
				public void onTimeUpdate(float interpolatedTime) {
					Log.d("ABCDEF", "onTimeUpdate==" + Float.toString(interpolatedTime));
					float fMoveXRate = interpolatedTime * 1000;
					Log.d("ABCDEF", "fMoveXRate==" + Float.toString(fMoveXRate));
		        	float x = mStartScrollX + (mSnapMoveDistance * fMoveXRate);
		        	Log.d("ABCDEF", "x==" + Float.toString(x));
		        	// The clamp keeps the scroll inside the content width when start plus total
		        	// overshoots it.
		        	if(x > mPrefContentLatW)	x = mPrefContentLatW;
		        	float alpha = mBgAlphaChangeValue * x;
		        	if(alpha > mBgAlphaMaxValue)	alpha = mBgAlphaMaxValue;
		        	
		        	Log.d("ABCDEF", "xx==" + Float.toString(x));
		        	mHorSv.scrollTo((int)x, 0);
				}
			});
			valueGeneratorAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			// With a 1 ms duration the interpolated time reaches 1 almost at once, so the slide
			// lands at its end value within about a frame.
			valueGeneratorAnim.setDuration(1);
			valueGeneratorAnim.setAnimationListener(startAniListener);
			view.startAnimation(valueGeneratorAnim);
		}
	}
	
	/**
	 * Slides from nSnapTotalDistance down to 0 as x = total - total * t, not from the scroll read
	 * into mStartScrollX; total 200 gives 150 at t = 0.25.
	 */
	public void onHide(int nSnapTotalDistance) {
		if(mIsMoveSlideAni == false) {
			
			mSnapTotalDistance = nSnapTotalDistance;
			mSnapMoveDistance = ((float)mSnapTotalDistance / (float)1000);
			mStartScrollX = mHorSv.getScrollX();
			mBgAlphaChangeValue = (float)mBgAlphaMaxValue / (float)mPrefContentLatW;
			
			final View view = mActivity.findViewById(R.id.Lib_Menu);
			ValueGeneratorAnim valueGeneratorAnim = new ValueGeneratorAnim(new InterpolatedTimeCallback() {
				public void onTimeUpdate(float interpolatedTime) {
					Log.d("ABCDEF", "onTimeUpdate==" + Float.toString(interpolatedTime));
					float fMoveXRate = interpolatedTime * 1000;
					Log.d("ABCDEF", "fMoveXRate==" + Float.toString(fMoveXRate));
		        	float x = mSnapTotalDistance - (mSnapMoveDistance * fMoveXRate);
		        	Log.d("ABCDEF", "x==" + Float.toString(x));
		        	// A negative total would start below zero; the clamp holds the scroll at the
		        	// left edge.
		        	if(x < 0)	x = 0;
		        	float alpha = mBgAlphaChangeValue * x;
		        	
		        	Log.d("ABCDEF", "xx==" + Float.toString(x));
		        	mHorSv.scrollTo((int)x, 0);
				}
			});
			valueGeneratorAnim.setInterpolator(new AccelerateInterpolator());
			valueGeneratorAnim.setDuration(1);
			valueGeneratorAnim.setAnimationListener(endAniListener);
			view.startAnimation(valueGeneratorAnim);
		}
	}
	
	/**
	 * Recomputes alpha for the current scroll with the rate set by the last slide, capped at
	 * mBgAlphaMaxValue; before any slide the rate is 0.
	 */
	public void onChangeAlpha() {
		int x = mHorSv.getScrollX();
		float alpha = mBgAlphaChangeValue * x;
    	if(alpha > mBgAlphaMaxValue)	alpha = mBgAlphaMaxValue;
    	
    	Log.d("ABCDEF", "xx==" + Float.toString(x));
	}
	
	/**
	 * Starts from the full content width, not the current scroll: x = mPrefContentLatW - total *
	 * t, and the rate 120 / 1000 makes alpha fall linearly from 120 to 0; with width and total
	 * 600, t = 0.5 gives x = 300 and alpha 60.
	 */
	public void onSnap(int nSnapTotalDistance) {
		if(mIsMoveSlideAni == false) {
			mSnapTotalDistance = nSnapTotalDistance;
			mSnapMoveDistance = ((float)mSnapTotalDistance / (float)1000);
			mBgAlphaChangeValue = (float)mBgAlphaMaxValue / (float)1000;
			
			final View view = mActivity.findViewById(R.id.Lib_Menu);
			ValueGeneratorAnim valueGeneratorAnim = new ValueGeneratorAnim(new InterpolatedTimeCallback() {
				public void onTimeUpdate(float interpolatedTime) {
					Log.d("ABCDEF", "onTimeUpdate==" + Float.toString(interpolatedTime));
					float fMoveXRate = interpolatedTime * 1000;
					Log.d("ABCDEF", "fMoveXRate==" + Float.toString(fMoveXRate));
		        	float x = mPrefContentLatW - (mSnapMoveDistance * fMoveXRate);
		        	float alpha = mBgAlphaMaxValue - (mBgAlphaChangeValue * fMoveXRate);
		        	Log.d("ABCDEF", "x==" + Float.toString(x));
		        	if(x < 0)	x = 0;
		        	
		        	Log.d("ABCDEF", "xx==" + Float.toString(x));
		        	mHorSv.scrollTo((int)x, 0);
				}
			});
			valueGeneratorAnim.setInterpolator(new AccelerateInterpolator());
			valueGeneratorAnim.setDuration(1);
			valueGeneratorAnim.setAnimationListener(endAniListener);
			view.startAnimation(valueGeneratorAnim);
		}
	}
	
	/**
	 * Used for slides in: it only sets and clears the busy flag, so the frame stays visible.
	 */
	private Animation.AnimationListener startAniListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {mIsMoveSlideAni = true;}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {mIsMoveSlideAni = false;}
	};
	
	/**
	 * Used by hide and snap slides: it clears the flag and hides this frame once the slide ends.
	 */
	private Animation.AnimationListener endAniListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {mIsMoveSlideAni = true;}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {
			mIsMoveSlideAni = false;
			mThis.setVisibility(View.INVISIBLE);
		}
	};
	
	interface InterpolatedTimeCallback {
		void onTimeUpdate(float interpolatedTime);
	}
    /**
     * applyTransformation leaves the Transformation untouched, so the view it runs on is neither
     * moved nor faded; each frame only forwards the interpolated time.
     */
    class ValueGeneratorAnim extends Animation {
    	private InterpolatedTimeCallback interpolatedTimeCallback;
    	ValueGeneratorAnim(InterpolatedTimeCallback interpolatedTimeCallback) {
    		this.interpolatedTimeCallback = interpolatedTimeCallback;
    	}
    	
    	@Override
    	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
    		interpolatedTimeCallback.onTimeUpdate(interpolatedTime);
    	}
    }

	/**
	 * Touch events on the frame itself go to LinearLayout; drags are handled in PrefPushMsgHSv.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
	}
}
