/*
 * Drives a slide-in settings panel over the library screen. show() rebuilds the panel from BookMgr
 * and stored preferences, then a handler message starts a slide that scrolls the companion
 * PrefLatHSv open while darkening this layout's black background. Open, close and snap animations
 * share the same scroll, alpha and busy-flag fields, and each is driven by a ValueGeneratorAnim
 * that only relays interpolated time to a callback. PrefLatHSv calls onShow, onHide and
 * onChangeAlpha as the user drags, and the close listener hides the whole layer, optionally
 * starting a free-book download requested through hide_Redirect_DownloadFreebook.
 */
package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.PrefMgr;

public class PrefLatFrm extends LinearLayout {
	/**
	 * Message codes for mMsgHandler. The two hide attributes are kept in mThisCoseValue so the
	 * close listener can tell whether to start a free-book download after closing.
	 */
	static final int mMsgId_Pref_Show = 10001;
	static final int mMsgId_Pref_Hide = 10011;
	static final int mMsgId_Pref_Hide_Attr_Close = 0;
	static final int mMsgId_Pref_Hide_Attr_Redirect_DownloadFreeBook = 1;
	int mScreenW = 0;
	int mScreenH = 0;
	/**
	 * Width of the settings panel, and also the scroll x at which the panel counts as fully open;
	 * set in show().
	 */
	int mPrefContentLatW = 0;
	/**
	 * Background alpha runs from 0 up to this value (120 of 255), which is reached when the panel
	 * is fully open.
	 */
	int mBgAlphaMaxValue = 120;
	int mBgAlphaCurValue = 0;
	PrefLatHSv mHorSv = null;
	int mScrollY = 0;
	LibActivity mActivity = null;
	PrefLatFrm mThis = null;
	/**
	 * Holds one of the hide attributes; it is reset to close after a redirect, so the download
	 * starts only once per request.
	 */
	int mThisCoseValue = -1;

	public PrefLatFrm(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Every constructor casts the context, so this view must be inflated inside a LibActivity.
		mActivity = (LibActivity) context;
		mThis = this;
	}

	public PrefLatFrm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mActivity = (LibActivity) context;
		mThis = this;
	}

	public PrefLatFrm(Context context) {
		super(context);

		mActivity = (LibActivity) context;
		mThis = this;
	}

	/**
	 * Handler bound to the constructing thread's looper. Show and hide go through it so the slide
	 * begins after the current call returns, and both paths pass the full panel width as the
	 * distance.
	 */
	Handler mMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mMsgId_Pref_Show:
				onShow(mPrefContentLatW);
				break;
			case mMsgId_Pref_Hide:
				onHide(mPrefContentLatW);
				break;
			}
		}
	};

	/**
	 * Must run before any slide, because it sets mHorSv and mPrefContentLatW, which the animation
	 * callbacks use.
	 */
	public void show(BookMgr bookMgr, int nScreenSizeW, int nScreenSizeH) {
		mScreenW = nScreenSizeW;
		mScreenH = nScreenSizeH;

		mHorSv = (PrefLatHSv) findViewById(R.id.lib_0PrefSv);

		LinearLayout prefContentLat = (LinearLayout) findViewById(R.id.lib_0PrefContentLat);
		// Clearing first lets show() be called again without stacking a second spacer and panel.
		prefContentLat.removeAllViews();

		// A transparent spacer one screen wide sits left of the panel, so scroll x 0 shows only
		// the spacer and the panel lies off to the right.
		View vw = new View(getContext());
		vw.setBackgroundColor(Color.parseColor("#00000000"));
		prefContentLat.addView(vw, new LayoutParams(nScreenSizeW, nScreenSizeH));

		// Example: a 720-pixel screen with a 120 margin gives a 600-pixel panel, and the open
		// slide scrolls exactly that far.
		mPrefContentLatW = nScreenSizeW
				- (int) mActivity.getResources().getDimension(R.dimen.dim_lib_Pref_Lat_LeftMargin);

		LinearLayout prefFrmLat = (LinearLayout) View.inflate(getContext(), R.layout.lat_library_pref, null);

		prefContentLat.addView(prefFrmLat, new LayoutParams(mPrefContentLatW, nScreenSizeH));

		// close
		Button btnClose = (Button) prefFrmLat.findViewById(R.id.Lib_Btn_PrefLat_Close);
		// All clicks on the panel's controls go to the activity, which tells them apart by view
		// id.
		btnClose.setOnClickListener(mActivity);

		// login
		Button btnLogins = (Button) prefFrmLat.findViewById(R.id.Lib_BtnLogin);
		btnLogins.setOnClickListener(mActivity);

		// download free book
		LinearLayout latDownloadFreeBook = (LinearLayout) prefFrmLat.findViewById(R.id.lib_FreeBook_Download);
		latDownloadFreeBook.setOnClickListener(mActivity);

		Button btnDownloadFreeBook = (Button) prefFrmLat.findViewById(R.id.lib_Btn_FreeBook_Download);
		btnDownloadFreeBook.setOnClickListener(mActivity);

		PrefMgr prefMgr = new PrefMgr(mActivity);

		TextView tvFreeBookDate = (TextView) prefFrmLat.findViewById(R.id.lib_Pref_FreeBook_Download_Date);
		String strDnDate = prefMgr.getString("FreeBook_DnDate", "");

		// An empty stored date clears the label, and an empty string is also the default when
		// nothing was saved; otherwise a prefix is added before the date.
		if (strDnDate.equals("") == true) {
			tvFreeBookDate.setText("");
		} else {
			tvFreeBookDate.setText("최근 다운로드 : " + strDnDate);
		}

		LinearLayout latFreeBookNew = (LinearLayout) prefFrmLat.findViewById(R.id.lib_FreeBook_Download_New);

		int nFreeBookVer_Local = prefMgr.getInt("FreeBook_Ver_Local", 0);
		// The new-download marker shows only when the server's free-book version exceeds the
		// stored local one, which defaults to 0. INVISIBLE keeps the marker's layout space.
		if (bookMgr.getFreeBookVerByServer() > nFreeBookVer_Local) {
			latFreeBookNew.setVisibility(View.VISIBLE);
		} else {
			latFreeBookNew.setVisibility(View.INVISIBLE);
		}

		// app update
		Button btnAppUpdates = (Button) prefFrmLat.findViewById(R.id.Lib_Menu_Btn_ReaderUpdate);
		btnAppUpdates.setOnClickListener(mActivity);

		// side menu lat
		LinearLayout svPref = (LinearLayout) prefFrmLat.findViewById(R.id.lib_pref_sidelayout);
		svPref.setOnClickListener(mActivity);

		// pref login id, pwd
		if (bookMgr.getUserId().equals("")) {
			// Logged-out state: an editable empty id field plus a freshly inflated password row.
			// Removing views first keeps repeated calls from adding a second row.
			EditText et1 = (EditText) prefFrmLat.findViewById(R.id.Lib_Login_Id);
			et1.setPrivateImeOptions("defaultInputmode=english;");
			et1.setText("");
			et1.setEnabled(true);

			LinearLayout latLoginPwd = (LinearLayout) prefFrmLat.findViewById(R.id.Lib_Login_Pwd_layout);
			latLoginPwd.removeAllViews();

			LinearLayout addLat = (LinearLayout) View.inflate(mActivity, R.layout.lat_library_pref_login_pwd_edit, null);
			latLoginPwd.addView(addLat);

			EditText et2 = (EditText) addLat.findViewById(R.id.Lib_Login_Pwd);
			et2.setText("");
			et2.setPrivateImeOptions("defaultInputmode=english;");
			et2.setEnabled(true);

			Button btnLogin = (Button) prefFrmLat.findViewById(R.id.Lib_BtnLogin);
			btnLogin.setText("로그인하기");

		} else {
			// Logged-in state: the id is shown read-only and the password row is emptied, so the
			// button now logs out.
			EditText etLogin = (EditText) prefFrmLat.findViewById(R.id.Lib_Login_Id);
			etLogin.setPrivateImeOptions("defaultInputmode=english;");

			etLogin.setText(bookMgr.getUserId());
			etLogin.setEnabled(false);

			LinearLayout latLogin = (LinearLayout) prefFrmLat.findViewById(R.id.Lib_Login_Pwd_layout);
			latLogin.removeAllViews();

			Button btnLogin = (Button) prefFrmLat.findViewById(R.id.Lib_BtnLogin);
			btnLogin.setText("로그아웃");
		}

		// pref App Update btn
		PackageInfo pinfo = null;
		// If the package is not found, pinfo stays null and the code falls back to version code 0
		// and name "0".
		try {
			pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
		}

		int verCode = 0;
		String verName = "0";
		if (pinfo != null) {
			verCode = pinfo.versionCode;
			verName = pinfo.versionName;
		}

		Button btnAppUpdate = (Button) prefFrmLat.findViewById(R.id.Lib_Menu_Btn_ReaderUpdate);

		String strAppUpdate;
		// Update is offered only when the installed version code is below BookMgr's; an equal or
		// higher code shows the installed version name and disables the button.
		if (verCode < bookMgr.getVerCode()) {
			strAppUpdate = "리더 업데이트 하기";
			btnAppUpdate.setEnabled(true);
		} else {
			strAppUpdate = "리더 버전 ";
			strAppUpdate += verName;
			strAppUpdate += "(최신 버전)";
			btnAppUpdate.setEnabled(false);
		}

		btnAppUpdate.setText(strAppUpdate);

		Message newMsg = new Message();
		newMsg.what = mMsgId_Pref_Show;
		newMsg.arg1 = 0;
		newMsg.arg2 = 0;
		// Queued at the front, so opening comes before other pending messages. When show() runs on
		// the handler's thread, it is still handled only after show() returns, by which time the
		// alpha and scroll info below are set.
		mMsgHandler.sendMessageAtFrontOfQueue(newMsg);

		// mBgAlphaCurValue starts at 0, so the layer starts transparent and darkens as it slides.
		mThis.setBackgroundColor(Color.argb(mBgAlphaCurValue, 0, 0, 0));

		mHorSv.initScrollInfo(this, mPrefContentLatW);
	}

	/**
	 * arg1 mirrors the attribute, but the handler ignores it; the close listener reads
	 * mThisCoseValue instead.
	 */
	public void hide() {
		mThisCoseValue = mMsgId_Pref_Hide_Attr_Close;

		Message newMsg = new Message();
		newMsg.what = mMsgId_Pref_Hide;
		newMsg.arg1 = mMsgId_Pref_Hide_Attr_Close;
		newMsg.arg2 = 0;
		mMsgHandler.sendMessageAtFrontOfQueue(newMsg);
	}

	/**
	 * Same close slide, but it marks that the free-book download should start once the panel is
	 * hidden.
	 */
	public void hide_Redirect_DownloadFreebook() {
		mThisCoseValue = mMsgId_Pref_Hide_Attr_Redirect_DownloadFreeBook;

		Message newMsg = new Message();
		newMsg.what = mMsgId_Pref_Hide;
		newMsg.arg1 = mMsgId_Pref_Hide_Attr_Redirect_DownloadFreeBook;
		newMsg.arg2 = 0;
		mMsgHandler.sendMessageAtFrontOfQueue(newMsg);
	}

	private void changeAlpha(int nAlpha) {
		mThis.setBackgroundColor(Color.argb(nAlpha, 0, 0, 0));
	}

	int mStartScrollX = 0;
	int mSnapTotalDistance = 0;
	/**
	 * Distance per 1/1000 of progress. The callbacks multiply it by interpolatedTime*1000, so the
	 * offset equals the distance times the interpolated time.
	 */
	float mSnapMoveDistance = 0;
	/**
	 * True from an animation's start to its end. onShow, onHide and onSnap do nothing while it is
	 * set, so a second slide cannot start mid-slide.
	 */
	boolean mIsMoveSlideAni = false;

	/**
	 * After onShow or onHide this is alpha per scroll pixel (max divided by panel width); after
	 * onSnap it is alpha per 1/1000 of progress. onChangeAlpha uses whichever was set last.
	 */
	float mBgAlphaChangeValue = 0;

	/**
	 * Slides open from the current scroll x by nSnapTotalDistance pixels, stopping at the panel
	 * width.
	 */
	public void onShow(int nSnapTotalDistance) {
		if (mIsMoveSlideAni == false) {
			mStartScrollX = mHorSv.getScrollX();
			mSnapTotalDistance = nSnapTotalDistance;
			mSnapMoveDistance = mSnapTotalDistance / 1000.0f;
			mBgAlphaChangeValue = ((float) mBgAlphaMaxValue / (float) mPrefContentLatW);

			View view = ((LibActivity) getContext()).findViewById(R.id.Lib_Menu);

			ValueGeneratorAnim valueGeneratorAnim = new ValueGeneratorAnim(new InterpolatedTimeCallback() {
				@Override
				public void onTimeUpdate(float interpolatedTime) {
					Log.d("ABCDEF", "onTimeUpdate==" + Float.toString(interpolatedTime));
					float fMoveXRate = interpolatedTime * 1000;
					Log.d("ABCDEF", "fMoveXRate==" + Float.toString(fMoveXRate));
					// Example: start 0, distance 600, panel 600 and interpolated time 0.5 give x =
					// 300 and alpha = 120/600*300 = 60.
					float x = mStartScrollX + (mSnapMoveDistance * fMoveXRate);
					Log.d("ABCDEF", "x==" + Float.toString(x));
					if (x > mPrefContentLatW) {
						x = mPrefContentLatW;
					}

					float alpha = mBgAlphaChangeValue * x;

					if (alpha > mBgAlphaMaxValue) {
						alpha = mBgAlphaMaxValue;
					}

					Log.d("ABCDEF", "xx==" + Float.toString(x));
					mHorSv.scrollTo((int) x, 0);

					changeAlpha((int) alpha);
				}
			});

			valueGeneratorAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			// A 1 ms duration makes the slide an effective jump, followed at once by the end
			// listener.
			valueGeneratorAnim.setDuration(1);
			valueGeneratorAnim.setAnimationListener(startAniListener);
			// The animation runs on the Lib_Menu view only as a timer; applyTransformation leaves
			// the transformation untouched, so that view is not moved.
			view.startAnimation(valueGeneratorAnim);
		}
	}

	/**
	 * Slides closed: x runs from nSnapTotalDistance down to 0, whatever the current scroll is, and
	 * alpha falls in proportion.
	 */
	public void onHide(int nSnapTotalDistance) {
		if (mIsMoveSlideAni == false) {
			mSnapTotalDistance = nSnapTotalDistance;
			mSnapMoveDistance = mSnapTotalDistance / 1000.0f;
			mStartScrollX = mHorSv.getScrollX();
			mBgAlphaChangeValue = ((float) mBgAlphaMaxValue / (float) mPrefContentLatW);
			View view = mActivity.findViewById(R.id.Lib_Menu);

			ValueGeneratorAnim valueGeneratorAnim = new ValueGeneratorAnim(new InterpolatedTimeCallback() {
				@Override
				public void onTimeUpdate(float interpolatedTime) {
					Log.d("ABCDEF", "onTimeUpdate==" + Float.toString(interpolatedTime));
					float fMoveXRate = interpolatedTime * 1000;
					Log.d("ABCDEF", "fMoveXRate==" + Float.toString(fMoveXRate));
					// Example: distance 600 and interpolated time 0.25 give x = 450 and alpha =
					// 120/600*450 = 90.
					float x = mSnapTotalDistance - (mSnapMoveDistance * fMoveXRate);
					Log.d("ABCDEF", "x==" + Float.toString(x));
					if (x < 0) {
						x = 0;
					}

					float alpha = mBgAlphaChangeValue * x;

					if (alpha < 0) {
						alpha = 0;
					}

					Log.d("ABCDEF", "xx==" + Float.toString(x));
					mHorSv.scrollTo((int) x, 0);

					changeAlpha((int) alpha);
				}
			});

			valueGeneratorAnim.setInterpolator(new AccelerateInterpolator());
			valueGeneratorAnim.setDuration(1);
			valueGeneratorAnim.setAnimationListener(endAniListener);
			view.startAnimation(valueGeneratorAnim);
		}
	}

	/**
	 * Called during a drag. It maps the current scroll to alpha with the last computed ratio,
	 * capping it at the maximum but not flooring it at 0.
	 */
	public void onChangeAlpha() {
		int x = mHorSv.getScrollX();
		float alpha = mBgAlphaChangeValue * x;

		if (alpha > mBgAlphaMaxValue) {
			alpha = mBgAlphaMaxValue;
		}

		Log.d("ABCDEF", "xx==" + Float.toString(x));
		changeAlpha((int) alpha);
	}

	/**
	 * Closes from the fully open position over 300 ms. x starts at mPrefContentLatW and falls by
	 * nSnapTotalDistance, while alpha falls linearly from 120 to 0, independent of x.
	 */
	public void onSnap(int nSnapTotalDistance) {
		if (mIsMoveSlideAni == false) {
			mSnapTotalDistance = nSnapTotalDistance;
			mSnapMoveDistance = mSnapTotalDistance / 1000.0f;
			mBgAlphaChangeValue = mBgAlphaMaxValue / 1000.0f;
			View view = mActivity.findViewById(R.id.Lib_Menu);

			ValueGeneratorAnim valueGeneratorAnim = new ValueGeneratorAnim(new InterpolatedTimeCallback() {
				@Override
				public void onTimeUpdate(float interpolatedTime) {
					Log.d("ABCDEF", "onTimeUpdate==" + Float.toString(interpolatedTime));
					float fMoveXRate = interpolatedTime * 1000;
					Log.d("ABCDEF", "fMoveXRate==" + Float.toString(fMoveXRate));
					float x = mPrefContentLatW - (mSnapMoveDistance * fMoveXRate);
					// Example: at interpolated time 0.5, alpha is 120 - 0.12*500 = 60.
					float alpha = mBgAlphaMaxValue - (mBgAlphaChangeValue * fMoveXRate);
					Log.d("ABCDEF", "x==" + Float.toString(x));
					if (x < 0) {
						x = 0;
					}

					if (alpha < 0) {
						alpha = 0;
					}

					Log.d("ABCDEF", "xx==" + Float.toString(x));
					mHorSv.scrollTo((int) x, 0);

					changeAlpha((int) alpha);
				}
			});

			valueGeneratorAnim.setInterpolator(new AccelerateInterpolator());
			valueGeneratorAnim.setDuration(300);
			valueGeneratorAnim.setAnimationListener(endAniListener);
			view.startAnimation(valueGeneratorAnim);
		}
	}

	/**
	 * When opening ends, the background is forced to the maximum alpha, whatever the last frame
	 * computed.
	 */
	private Animation.AnimationListener startAniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			mIsMoveSlideAni = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mIsMoveSlideAni = false;
			changeAlpha(mBgAlphaMaxValue);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * Shared by onHide and onSnap. It clears the background, releases the busy flag, starts a
	 * pending free-book download once, then hides the whole preference layer.
	 */
	private Animation.AnimationListener endAniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			mIsMoveSlideAni = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			changeAlpha(0);
			mIsMoveSlideAni = false;

			if (mThisCoseValue == mMsgId_Pref_Hide_Attr_Redirect_DownloadFreeBook) {
				mThisCoseValue = mMsgId_Pref_Hide_Attr_Close;
				mActivity.downloadFreeBook_Start();
			}

			mActivity.findViewById(R.id.lib_0PrefLat).setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	interface InterpolatedTimeCallback {
		void onTimeUpdate(float interpolatedTime);
	}

	/**
	 * Animation used purely as a value generator: each frame hands the interpolated time to the
	 * callback, which does the scrolling and recolouring.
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
}
