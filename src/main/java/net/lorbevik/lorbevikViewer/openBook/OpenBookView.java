/*
 * Shows a book chapter in a WebView laid out as a strip of page-wide columns, and changes pages by
 * scrolling to width*(pageIndex-1). On ACTION_DOWN a touch is classed as left, centre or right by
 * its x position. On release it becomes a page turn, a delayed single tap or a menu request, drawn
 * either as an instant scroll, a background-stepped slide or a PageTurnView curl. loadToc adds
 * local font styles to the chapter HTML, decrypting it first for DRM versions V2 and V3, and loads
 * it. doPaging then runs the paging script, and the callJSB_ callbacks, driven by m_nMsgType and
 * the m_SendDataHandler chain, find the start page and map bookmarks, highlights, memos and an
 * optional fragment to pages before hideScreenLock ends paging. initFirst must run before
 * initThisBookView, reInitFirst or any load, because those use the m_Manager, clients and bridge
 * it sets up.
 */
package net.lorbevik.lorbevikViewer.openBook;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;

import com.LanreRo.Eink.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.openBook.pgEffect.PageTurnView;
import net.lorbevik.lorbevikViewer.openBook.preference.PrefBook;

public class OpenBookView extends WebView implements
		android.view.GestureDetector.OnGestureListener {

	/**
	 * Region codes kept in m_nTouchRegion and shared with the activity; a sub-area shares the tens
	 * digit of its group, so 51 belongs to Center's 50.
	 */
	public final static int TouchRegion_None = 0;
	public final static int TouchRegion_Left = 10;
	public final static int TouchRegion_Top = 20;
	public final static int TouchRegion_Right = 30;
	public final static int TouchRegion_Bottom = 40;
	public final static int TouchRegion_Center = 50;
	public final static int TouchRegion_Center_TextSelector = 51;
	public final static int TouchRegion_Menu = 60;
	public final static int TouchRegion_Menu_Toc = 61;
	public final static int TouchRegion_Menu_Pref = 62;
	public final static int TouchRegion_Menu_Back = 63;
	public final static int TouchRegion_Menu_Nevigator = 64;
	public final static int TouchRegion_Lists = 70;
	public final static int TouchRegion_Lists_Bookmark = 71;
	public final static int TouchRegion_Lists_Highlight = 72;
	public final static int TouchRegion_Lists_Memo = 73;

	/**
	 * Message code for m_GestureHandler; a tap is posted with a 100 ms delay and handled there by
	 * onGesture_SingleTapUp.
	 */
	public final static int GestureHadler_SingleTapUp = 101;
	public final static int GestureHadler_Fling_Left = 102;
	public final static int GestureHadler_Fling_Top = 103;
	public final static int GestureHadler_Fling_Right = 104;
	public final static int GestureHadler_Fling_Bottom = 105;

	/**
	 * These standard constructors leave the page size at zero and set no activity or bridge; only
	 * the wider constructors below set those.
	 */
	public OpenBookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OpenBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OpenBookView(Context context) {
		super(context);
	}

	// Preference
	int m_nPageTurnRightMargin = 20;
	boolean m_bDayMode = true;

	/**
	 * Cleared on every ACTION_DOWN.
	 */
	String mTempComment = "";
	public void setTempComment(String strTempComment) {
		mTempComment = strTempComment;
	}
	
	// Drives the bookmark -> highlight -> memo -> fragment loading chain
	Handler m_SendDataHandler = new Handler() {

		@Override
		public void handleMessage(Message m) {
			// Each stage of the chain is posted 50 ms after the previous one finishes, so the next
			// script request runs in a later message rather than inside the callback that ended
			// the last stage.
			switch (m.what) {
			case 1031:
				_loadUrl_Higlights();
				break;
			case 1041:
				_loadUrl_Memos();
				break;
			case 1051:
				_loadUrl_TocFragment();
				break;
			default:
				break;
			}
		}
	};

	OpenBookActivity m_Activity;

	JavascriptBridge m_JSBridge = null;
	GestureDetector mGestureDetector = null;
	OpenBookViewClient m_WebViewClient = null;
	OpenBookViewChrome m_WebViewChrome = null;

	Book m_BookItem = null;
	BookMgr m_Manager = null;

	/**
	 * Page size in pixels; page k starts at x = width*(k-1), and onMeasure forces the view to
	 * exactly this size.
	 */
	float m_nPageWidth;
	float m_nPageHeight;
	/**
	 * Set when a backward move was refused at the first page, so a drag there does not capture a
	 * previous-page image.
	 */
	boolean m_bFirstPage = false;
	/**
	 * Makes sure the previous-page image is captured only once per drag; reset on release.
	 */
	boolean m_bPreparePage_PrevPage = false;

	int m_nDownX = 0;
	int m_nDownY = 0;
	int m_nUpX = 0;
	/**
	 * Sentinel meaning "no move seen yet in this gesture"; it is far outside any real drag
	 * distance, so it cannot be mistaken for a real drag.
	 */
	int m_nMoveDisX_NoMove = -1000000;
	/**
	 * A release at least this far (15 px) from the down point counts as a swipe, and one within
	 * m_nCorrectTapDis (10 px) counts as a tap; a release 11 to 14 px away is neither.
	 */
	int m_nMinMoveDisX = 15;
	int m_nCorrectTapDis = 10;
	int m_nMoveDisX = m_nMoveDisX_NoMove;
	int m_nMoveDisY = m_nMoveDisX_NoMove;

	/**
	 * Set when a next-page curl is released back; movePageCurrent_Reserve then takes back the
	 * index step that the first move made.
	 */
	boolean m_bStartNextPageReverse = false;

	/**
	 * Obtained on the first event of a gesture and recycled on release, so each gesture measures
	 * its own velocity.
	 */
	private VelocityTracker m_VelocityTracker = null;

	/**
	 * Touch points handed to PageTurnView; the constructors, movePrevPage and moveNextPage seed
	 * them with the navigation points for programmatic turns.
	 */
	PointF m_ptDown = new PointF(0f, 0f);
	PointF m_ptMove = new PointF(0f, 0f);

	/**
	 * Points used to simulate a touch for programmatic turns; for an 800 px high and 480 px wide
	 * page they are (80,480) and (400,480).
	 */
	int mNaviPrevPagePosY = 0;
	int mNaviNextPagePosY = 0;
	int mNaviPrevPagePosX = 0;
	int mNaviNextPagePosX = 0;

	boolean m_bLongTouch = false;
	/**
	 * Left and right bounds of the centre region; both defaults are replaced in the constructors
	 * by width/3 and width - width/3.
	 */
	float m_nMarginLeftX = 50f;
	float m_nMarginRightX = 430f;

	int m_nTouchRegion = 0;
	// 0: no effect, 1: slide, 2: page turn
	int m_nEffectType = 0;

	int mPageNumberVisible = 0;

	int mSystemBrightness = 0;
	int mScreenOff = 0;

	// 100: no touch object
	int m_nTouchObject = 100;

	PageTurnView mPageTurnView = null;

	/**
	 * Touches in the side regions that fall outside this rectangle turn the page at once, while
	 * touches inside it must be taps; the constructors replace the default with (60, 80, width-80,
	 * height-80).
	 */
	RectF m_rtContentRegion = new RectF(60, 80, 440, 720);

	/**
	 * Set true by loadToc and cleared by hideScreenLock when the paging chain ends.
	 */
	boolean m_bStatusPaging = false;
	int m_nTocIndex = 0;
	/**
	 * Page numbers are 1-based; the total arrives through callJSB_PageTotalSize.
	 */
	int m_nPageTotalSize = 0;
	int m_nPageIndex = 0;
	/**
	 * While true, onTouchEvent drops every event and movePrevPage and moveNextPage return false;
	 * the stepping runnable clears it when the slide ends.
	 */
	boolean m_bMoveSlide = false;

	/**
	 * m_nPagePosX is the target scroll x, m_nPageMovePosX is the animated position moving toward
	 * it, and m_nPagePosXCurr is the last value applied, which onScrollChanged enforces.
	 */
	int m_nPagePosX = 0;
	int m_nPageMovePosX = 0;
	int m_nPagePosXCurr = 0;
	/**
	 * Pixels moved per animation step; calcPageMoveUnit recomputes it from the width.
	 */
	int m_nPageMoveUnit = 96;

	public boolean m_bThisBookView = false;
	/**
	 * Tells the callJSB_ methods which request their result answers; each stage sets it before
	 * sending the script.
	 */
	int m_nMsgType = 1011;
	/**
	 * Set to 4 by setTocFragment when a fragment is pending; the memo stage then moves on to the
	 * fragment stage instead of ending paging.
	 */
	int m_nTocOpenType = 0;
	String m_strTocFragment = "";
	String m_strTocUrl ="";
	String m_strTocPath="";
	
	public boolean mIsSearchHighlight = false;
	
	Thread mThread = null;
	/**
	 * Volatile because the background stepping thread reads it while the handler thread writes it.
	 */
	volatile boolean mIsMovePageThreadLoop = false;
	/**
	 * Used only to post runnables from the stepping thread; they run on the looper of the thread
	 * that built the view, so scroll changes never happen on the background thread.
	 */
	protected Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	protected Handler m_GestureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GestureHadler_SingleTapUp:
				onGesture_SingleTapUp();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * When this is true at release in the no-effect mode, the release turns no page and the flag
	 * is cleared; ACTION_DOWN also clears it.
	 */
	boolean mStartChangeBrightValue = false;
	int mnStartChangeBrightValue = 0;
	int mTempKg = 0;

	/**
	 * For 480x800 this gives navigation points at (80,480) and (400,480), centre bounds at x 160
	 * and 320, a content region from (60,80) to (400,720) and a move unit of 96. No PageTurnView
	 * is set here; initThisBookView supplies one later.
	 */
	public OpenBookView(Context context, JavascriptBridge jsBridge,
			boolean bThisBookView, int nWidth, int nHeight, int nMargin) {
		super(context);

		// The context must be an OpenBookActivity, or this cast throws.
		m_Activity = (OpenBookActivity) context;
		m_JSBridge = jsBridge;
		m_bThisBookView = bThisBookView;

		m_nPageWidth = nWidth;
		m_nPageHeight = nHeight;

		mNaviPrevPagePosY = (int) ((m_nPageHeight / 10f) * 6f);
		mNaviNextPagePosY = mNaviPrevPagePosY;

		mNaviPrevPagePosX = (int) (m_nPageWidth / 6f);
		mNaviNextPagePosX = (int) (m_nPageWidth - (m_nPageWidth / 6f));

		mGestureDetector = new GestureDetector(this);

		m_nMarginLeftX = nWidth / 3;
		m_nMarginRightX = m_nPageWidth - m_nMarginLeftX;

		if (m_rtContentRegion == null) {
			m_rtContentRegion = null;
		}

		m_rtContentRegion = new RectF(60f, 80f, m_nPageWidth - 80,
				m_nPageHeight - 80);

		calcPageMoveUnit();
	}

	/**
	 * Derives the same values as the constructor above but also takes the effect type and
	 * PageTurnView, which must be non-null because init is called on it at once.
	 */
	public OpenBookView(Context context, JavascriptBridge jsBridge,
			boolean bThisBookView,
			int nWidth, int nHeight, int nMargin, int nPageEffect,
			PageTurnView pageTurnView, int nPageNumberVisible) {
		super( context );

		m_Activity = (OpenBookActivity) context;
		m_JSBridge = jsBridge;
		m_bThisBookView = bThisBookView;

		m_nPageWidth = nWidth;
		m_nPageHeight = nHeight;

		mNaviPrevPagePosY = (int) ( (m_nPageHeight / 10f) * 6f);
		mNaviNextPagePosY = mNaviPrevPagePosY;

		mNaviPrevPagePosX = (int) ( m_nPageWidth / 6f);
		mNaviNextPagePosX = (int) ( m_nPageWidth - (m_nPageWidth / 6f));

		mPageTurnView = pageTurnView;
		mPageTurnView.init(m_nPageWidth, m_nPageHeight);

		mGestureDetector = new GestureDetector(this);

		m_nEffectType = nPageEffect;

		m_nMarginLeftX = nWidth / 3;
		m_nMarginRightX = m_nPageWidth - m_nMarginLeftX;

		if (m_rtContentRegion == null) {
			m_rtContentRegion = null;
		}

		m_rtContentRegion = new RectF(60f, 80f, m_nPageWidth - 80, m_nPageHeight - 80);

		calcPageMoveUnit();
		
		mPageNumberVisible = nPageNumberVisible;

	}

	/**
	 * Starts the forward slide: a background loop posts one step to m_handler every time more than
	 * 10 ms have passed, moving m_nPageMovePosX up to m_nPagePosX.
	 */
	private void createThread() {

		// Stops any running slide first by clearing the flag and polling every 50 ms until the old
		// thread ends, so at most one stepping thread runs at a time.
		if (mIsMovePageThreadLoop == true) {
			mIsMovePageThreadLoop = false;
			boolean isAlive = true;
			while (isAlive) {
				isAlive = mThread.isAlive();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		final int FPS = 100;
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				long startTime = System.currentTimeMillis();
				long prevTime = 0;
				int msPerFrame = 1000 / FPS;

				while (mIsMovePageThreadLoop) {

					long currentTime = System.currentTimeMillis();
					if (currentTime > prevTime + msPerFrame) {
						prevTime = currentTime;
						// The step itself runs on the handler's thread, so shared positions and
						// scrolling change only there.
						m_handler.post(new Runnable() {

							@Override
							public void run() {
								// With unit 96, target 960 and start 520, the steps are 616, 712,
								// 808, 904 and then 1000, which is clamped to 960.
								if (m_nPageMovePosX < m_nPagePosX) {
									m_nPageMovePosX += m_nPageMoveUnit;
								}
								if (m_nPageMovePosX >= m_nPagePosX) {
									m_nPageMovePosX = m_nPagePosX;
								}
								Log.d("Test",
										"current ==>"
												+ Integer
														.toString(m_nPageMovePosX));
								_scrollToX(m_nPageMovePosX);
								// Reaching the target ends the loop and clears m_bMoveSlide, so
								// touches are accepted again.
								if (m_nPageMovePosX == m_nPagePosX) {
									mIsMovePageThreadLoop = false;
								}
								if (mIsMovePageThreadLoop == false) {
									m_bMoveSlide = false;
								}
							}
						});
					}
				}
			}

		});
		// The flag is set before start so the new thread's first loop check passes.
		mIsMovePageThreadLoop = true;
		mThread.start();
	}

	/**
	 * Mirror of createThread for a backward slide: it steps down by the unit and also stops if the
	 * position would go below zero.
	 */
	private void createThreadLeft() {

		if (mIsMovePageThreadLoop == true) {
			mIsMovePageThreadLoop = false;
			boolean isAlive = true;
			while (isAlive) {
				isAlive = mThread.isAlive();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		final int FPS = 100;
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				long startTime = System.currentTimeMillis();
				long prevTime = 0;
				int msPerFrame = 1000 / FPS;

				while (mIsMovePageThreadLoop) {

					long currentTime = System.currentTimeMillis();
					if (currentTime > prevTime + msPerFrame) {
						prevTime = currentTime;
						m_handler.post(new Runnable() {

							@Override
							public void run() {
								if (m_nPageMovePosX > m_nPagePosX) {
									m_nPageMovePosX -= m_nPageMoveUnit;
								}
								if (m_nPageMovePosX <= m_nPagePosX) {
									m_nPageMovePosX = m_nPagePosX;
								}
								_scrollToX(m_nPageMovePosX);
								if (m_nPageMovePosX <= m_nPagePosX
										|| m_nPageMovePosX < 0) {
									mIsMovePageThreadLoop = false;
								}
								if (mIsMovePageThreadLoop == false) {
									m_bMoveSlide = false;
								}

							}
						});
					}
				}
			}

		});
		mIsMovePageThreadLoop = true;
		mThread.start();
	}

	public void setThisBookView(boolean bThisBookView) {
		m_bThisBookView = bThisBookView;
	}

	/**
	 * Must be called before content loads and before initThisBookView or reInitFirst, which read
	 * m_Manager. It wires both clients and registers m_JSBridge with JavaScript on.
	 */
	public void initFirst() {

		m_Manager = BookMgr.getInstance();
		m_BookItem = m_Manager.getSelectBook();

		if (mPageTurnView != null) {
			mPageTurnView.setPageTurnRightMargin(m_Manager.getPageTurnRightMargin());
		}

		m_nPageTurnRightMargin = m_Manager.getPageTurnRightMargin();

		createWebViewClient();

		createWebChromeClient(m_BookItem, 0, true);

		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(m_JSBridge, "lorbevikProxy");

		// Edges and scroll bars are hidden because the view is moved only by programmatic
		// page-sized scrolls.
		setFadingEdgeLength(0);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);

		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);

	}
	
	/**
	 * Requires initFirst to have set m_Manager first.
	 */
	public void reInitFirst(){
		m_BookItem = m_Manager.getSelectBook();
	}

	/**
	 * Attaches the PageTurnView used by effect type 2; needs m_Manager from initFirst.
	 */
	public void initThisBookView(int nPageEffect, PageTurnView pageTurnView,
			int nPageNumberVisible) {

		mPageTurnView = pageTurnView;
		mPageTurnView.init(m_nPageWidth, m_nPageHeight);

		mPageTurnView.setPageTurnRightMargin(m_Manager.getPageTurnRightMargin());

		m_nEffectType = nPageEffect;

		m_nPageTurnRightMargin = m_Manager.getPageTurnRightMargin();

		mPageNumberVisible = nPageNumberVisible;
	}
	
	public void changePref_PageNumberVisible( int nPageNumberVisible ) {
		
		mPageNumberVisible = nPageNumberVisible ;
		// Re-scrolls to the current page after the flag changes.
		_movePageCurrent();
	}
	
	public void changePref_PageMoveEffect( int nPageEffect ) {
	
		m_nEffectType = nPageEffect ;

		// Centre bounds at one third; a 600 px width gives 200 and 400.
		m_nMarginLeftX = m_nPageWidth / 3f ;
		m_nMarginRightX = m_nPageWidth - m_nMarginLeftX ;
	}

	/**
	 * Applies a new page size. The centre bounds here use one quarter, so 600 px gives 150 and
	 * 450. The bridge and both clients are told of the change and the move unit is recomputed.
	 */
	public void reSizing(Context context, int nWidth, int nHeight,
			int nMargin, PageTurnView pageTurnView) {
		
		m_Activity = (OpenBookActivity) context;
		
		m_nPageWidth = nWidth ;
		m_nPageHeight = nHeight ;

		m_nMarginLeftX = m_nPageWidth / 4f;
		m_nMarginRightX = m_nPageWidth - m_nMarginLeftX;

		if (m_rtContentRegion == null) {
			m_rtContentRegion = null;
		}
		m_rtContentRegion = new RectF(60f, 80f, m_nPageWidth - 80,
				m_nPageHeight - 80);

		mPageTurnView = pageTurnView ;
		mPageTurnView.init(m_nPageWidth, m_nPageHeight);

		m_JSBridge.reSize(nWidth, nHeight);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setFadingEdgeLength(0);

		if (m_WebViewClient != null) {
			m_WebViewClient.reSizing(context);
		}

		if (m_WebViewChrome != null) {
			m_WebViewChrome.reSizing(context);
		}

		calcPageMoveUnit();
	}

	public void forceSetFocusing() {

		if (hasFocus() == false) {
			requestFocus();
		}
	}

	/**
	 * Step size is width/5 after truncating the width to int; 480 is set to 96 directly, which
	 * equals 480/5. For 600 it is 120 and for 1024 it is 204.
	 */
	private void calcPageMoveUnit() {
		switch ((int) m_nPageWidth) {
		case 480:
			m_nPageMoveUnit = 96;
			break;
		case 600:
			m_nPageMoveUnit = (int) m_nPageWidth / 5;
			break;
		case 800:
			m_nPageMoveUnit = (int) m_nPageWidth / 5;
			break;
		case 1024:
			m_nPageMoveUnit = (int) m_nPageWidth / 5;
			break;
		default:
			m_nPageMoveUnit = (int) m_nPageWidth / 5;
			break;
		}
	}

	/**
	 * Only the first call creates and installs the client; later calls do nothing.
	 */
	public void createWebViewClient() {
		if (m_WebViewClient == null) {
			m_WebViewClient = new OpenBookViewClient(m_Activity);
			setWebViewClient(m_WebViewClient);
			requestFocus();
		}
	}

	/**
	 * Dereferences m_WebViewClient, so it must follow createWebViewClient (done by initFirst).
	 */
	public void setBasePath(String strLocalBasePath, String strSecurityBasePath) {
		m_WebViewClient.setBasePath(strLocalBasePath, strSecurityBasePath);
	}

	/**
	 * Only the first call takes effect; later calls with other arguments are ignored.
	 */
	public void createWebChromeClient(Book bookItem, int nType,
			boolean bThisBook) {
		if (m_WebViewChrome == null) {
			m_WebViewChrome = new OpenBookViewChrome(m_Activity, this, nType,
					bThisBook);
			setWebChromeClient(m_WebViewChrome);
		}
	}

	public JavascriptBridge getJSBridge() {
		return m_JSBridge;
	}
	
	/**
	 * Handles touches itself instead of letting the WebView scroll. DOWN picks the region and
	 * prepares curl images, MOVE drags the slide or curl, and UP decides between tap, turn and
	 * snap-back. Only DOWN and UP are passed on to the WebView and the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		boolean bReturn = true ;
		
		// While a slide animation runs, every event is dropped and true is returned.
		if (m_bMoveSlide == false) {

			float fx = event.getX();
			float fy = event.getY();
			boolean contained = true ;
			
			if (m_VelocityTracker == null) {
				m_VelocityTracker = VelocityTracker.obtain();
			}
			
			m_VelocityTracker.addMovement(event);

			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:

				m_nUpX = (int) fx;
				m_bPreparePage_PrevPage = false ;
				
				// After a long press, the release goes to the WebView and the detector only, so it
				// neither turns a page nor counts as a tap.
				if (m_bLongTouch == true) {
					m_bLongTouch = false;
					super.onTouchEvent( event ) ;
					return mGestureDetector.onTouchEvent( event );
				}

				// Slide mode: the distance is down minus up, so positive means the finger moved
				// left (next page). For down 300 and up 250 the distance is 50, so the slide
				// continues from the dragged offset to the next page.
				if (m_nEffectType == 1) {

					int nDistance = m_nDownX - m_nUpX;
					if (Math.abs(nDistance) <= m_nCorrectTapDis) {
						if (m_nTouchRegion == TouchRegion_Left)
							m_GestureHandler.sendEmptyMessageDelayed(
									GestureHadler_SingleTapUp, 100);
						else if (m_nTouchRegion == TouchRegion_Right) {
							m_GestureHandler.sendEmptyMessageDelayed(
									GestureHadler_SingleTapUp, 100);
						} else if (m_nTouchRegion == TouchRegion_Center) {
							m_GestureHandler.sendEmptyMessageDelayed(
									GestureHadler_SingleTapUp, 100);
						}

					} else if (nDistance >= m_nMinMoveDisX) {
						_movePageRight(m_nMoveDisX, true);
					} else if (nDistance <= -m_nMinMoveDisX) {
						_movePageLeft(m_nMoveDisX);
					} else {
						// A release 11 to 14 px away is not a swipe, so the page snaps back.
						_movePageCurrent();
					}
				} else if (m_nEffectType == 2) {

					// Page-turn mode with no drag: inside the content region only a release at
					// exactly the down x counts as a tap; outside it the page turns at once.
					if (m_nTouchRegion == TouchRegion_Left
							&& m_nMoveDisX == m_nMoveDisX_NoMove) {
						if (m_rtContentRegion.contains(fx, fy) == true) {
							if (m_nUpX == m_nDownX) {
								m_GestureHandler.sendEmptyMessageDelayed(
										GestureHadler_SingleTapUp, 100);
							}
						} else {
							if (_movePageLeft() == true) {

								// Capture is tried a second time if the drawing cache was not
								// ready on the first try.
								if (preparePage_PrevPage(m_ptDown, m_ptMove, m_nPageIndex) == false) {
									preparePage_PrevPage(m_ptDown, m_ptMove, m_nPageIndex);
								}

								mPageTurnView.setStart(true);
								mPageTurnView.onStartPrevPageAuto() ;
							} else {
								mPageTurnView.stopPrevPageTimer() ;
							}
						}
					} else if (m_nTouchRegion == TouchRegion_Right
							&& m_nMoveDisX == m_nMoveDisX_NoMove) {

						if (m_rtContentRegion.contains(fx, fy) == true) {
							if (m_nUpX == m_nDownX) {
								m_GestureHandler.sendEmptyMessageDelayed(
										GestureHadler_SingleTapUp, 100);
							}
						} else {
							_movePageRight( true ) ;
							mPageTurnView.setStart( true ) ;
							mPageTurnView.onStartNextPageAuto() ;
						}

					} else if (m_nTouchRegion == TouchRegion_Center
							&& m_nMoveDisX == m_nMoveDisX_NoMove) {

						if (Math.abs(m_nUpX - m_nDownX) <= m_nCorrectTapDis) {
							m_GestureHandler.sendEmptyMessageDelayed(
									GestureHadler_SingleTapUp, 100);
						}

					} else if (m_nTouchRegion == TouchRegion_Right) {

						// If the drag ended in the left half of the page, the release goes
						// straight to touchUp without the velocity test.
						if ( m_ptMove.x <= m_nPageWidth/2f ) {
							mPageTurnView.touchUp(fx, fy);
						} else if (m_VelocityTracker != null) {
							// Units of 1000 give pixels per second. The vertical speed (not the
							// horizontal one) of at least 70 decides whether to commit the turn.
							m_VelocityTracker.computeCurrentVelocity(1000);

							if (Math.abs(m_VelocityTracker.getYVelocity()) >= 70) {

								m_bStartNextPageReverse = false;

								// When the curl reports false, the activity is asked to move on to
								// the next book.
								if (mPageTurnView.touchUp(fx, fy) == false) {
									m_Activity.isNextBook();
								}

							} else if (Math.abs(m_nUpX - m_nDownX) <= m_nCorrectTapDis) {
								m_GestureHandler.sendEmptyMessageDelayed(
										GestureHadler_SingleTapUp, 100);

							} else {
								// A slow release that is not a tap plays the curl back; the flag
								// lets movePageCurrent_Reserve undo the index step later.
								m_bStartNextPageReverse = true;
								mPageTurnView.touchUpNextReverse(fx, fy);
							}

							m_VelocityTracker.recycle();
							m_VelocityTracker = null;
						} else {

							if (Math.abs(m_nUpX - m_nDownX) <= m_nCorrectTapDis) {
								m_GestureHandler.sendEmptyMessageDelayed(
										GestureHadler_SingleTapUp, 100);
							} else {
								m_bStartNextPageReverse = true;
								mPageTurnView.touchUpNextReverse(fx, fy);
							}
						}

					} else if (m_nTouchRegion == TouchRegion_Left) {
						// A drag of at least 15 px to the right completes the previous-page curl;
						// a shorter one snaps back.
						if (m_nMoveDisX <= -m_nMinMoveDisX) {
							mPageTurnView.touchUp(fx, fy);
							mPageTurnView.stopPrevPageTimer() ;
						} else {
							_movePageCurrent();
						}
					}

				} else {

					if (mStartChangeBrightValue == true) {
						mStartChangeBrightValue = !mStartChangeBrightValue;
						bReturn = false;
					} else {

						// No-effect mode: a move of 11 to 14 px does nothing, with no snap-back,
						// because the page was never scrolled during the drag.
						int nDistance = m_nDownX - m_nUpX;
						if (Math.abs(nDistance) <= m_nCorrectTapDis) {
							if (m_nTouchRegion == TouchRegion_Left)
								m_GestureHandler.sendEmptyMessageDelayed(
										GestureHadler_SingleTapUp, 100);
							else if (m_nTouchRegion == TouchRegion_Right)
								m_GestureHandler.sendEmptyMessageDelayed(
										GestureHadler_SingleTapUp, 100);
							else if (m_nTouchRegion == TouchRegion_Center)
								m_GestureHandler.sendEmptyMessageDelayed(
										GestureHadler_SingleTapUp, 100);
						} else if (nDistance >= m_nMinMoveDisX) {
							_movePageRight( true );
						} else if (nDistance <= -m_nMinMoveDisX) {
							_movePageLeft();
						}
					}
				}

				// Every release path that reaches here clears the long-press flag and releases the
				// tracker.
				m_bLongTouch = false;
				if (m_VelocityTracker != null) {
					m_VelocityTracker.recycle();
					m_VelocityTracker = null;
				}
				break;
				
			case MotionEvent.ACTION_DOWN:

				setTempComment( "" );
				
				mStartChangeBrightValue = false;
				m_Activity.initTouchObject();
				// Any new touch removes a search highlight placed by the three-argument movePage.
				if (mIsSearchHighlight == true) {
					loadUrl_Search_RemoveHighlight();
				}
				m_nTouchObject = 100;

				m_nDownX = (int) fx;
				m_nDownY = (int) fy;
				// Both are reset to the sentinel so the first MOVE and the UP tests can tell
				// whether a drag happened.
				m_nUpX = m_nMoveDisX_NoMove;
				m_nMoveDisX = m_nMoveDisX_NoMove;

				m_bLongTouch = false;

				// Region by x: with centre bounds 160 and 320, x=100 is Left, x=400 is Right and
				// x=200 is Center.
				if (m_nEffectType == 1) {

					if (fx <= m_nMarginLeftX) {
						m_nTouchRegion = TouchRegion_Left;
						if (m_rtContentRegion.contains(fx, fy) == false) {
							contained = false ;
						}
					} else if (fx >= m_nMarginRightX) {
						m_nTouchRegion = TouchRegion_Right;
						if (m_rtContentRegion.contains(fx, fy) == false) {
							contained = false ;
						}
					} else {
						m_nTouchRegion = TouchRegion_Center;
					}
				} else if (m_nEffectType == 2) {
					if (fx <= m_nMarginLeftX) {
						m_nTouchRegion = TouchRegion_Left;

						m_ptDown.x = fx;
						m_ptMove.x = fx;

						m_ptDown.y = fy;
						m_ptMove.y = fy;

						// Captures the current page as the background of a possible previous-page
						// curl.
						preparePage_BGPage(m_ptDown, m_ptMove);

						if (m_rtContentRegion.contains(fx, fy) == false) {
							contained = false ;
						}

					} else if (fx >= m_nMarginRightX) {
						
						m_nTouchRegion = TouchRegion_Right;

						m_ptDown.x = fx;
						m_ptMove.x = fx;

						m_ptDown.y = fy;
						m_ptMove.y = fy;

						// Captures the current page as the image the next-page curl peels away.
						nextPagePrepare(m_ptDown, m_ptMove);
						
						if (m_rtContentRegion.contains(fx, fy) == false) {
							contained = false ;
						}

					} else {
						m_nTouchRegion = TouchRegion_Center;

					}
				} else {
					if (fx <= m_nMarginLeftX) {
						m_nTouchRegion = TouchRegion_Left;
						if (m_rtContentRegion.contains(fx, fy) == false) {
							contained = false ;
						}

					} else if (fx >= m_nMarginRightX) {
						m_nTouchRegion = TouchRegion_Right;
						if (m_rtContentRegion.contains(fx, fy) == false) {
							contained = false ;
						}
					} else {
						m_nTouchRegion = TouchRegion_Center;
					}

				}

				// A side-region touch outside the content region is not passed to the WebView or
				// the detector, so it cannot start text selection there.
				if (contained == false) {
					return true ;
				}
				break;

			case MotionEvent.ACTION_MOVE: {

				m_ptMove.x = fx;
				m_ptMove.y = fy;

				int nDiffX = m_nDownX - (int) fx;

				if (m_nEffectType == 0) {
					// m_nMoveDisX is positive when the finger has moved left.
					m_nMoveDisX = m_nDownX - (int) fx;
				} else if (m_nEffectType == 1) {

					m_nMoveDisX = m_nDownX - (int) fx;
					// Follows the finger: on page 2 of a 480 px page, a 40 px leftward drag
					// scrolls to 480+40=520.
					int nPos = m_nPagePosX + m_nMoveDisX;

					// On page 1 a backward drag is blocked, and in a one-page chapter every drag
					// is; on the last page a forward drag is blocked.
					if (m_nPageIndex == 1) {
						if (m_nPageTotalSize <= 1) {
							m_nMoveDisX = 0;
							return bReturn;
						} else if (m_nMoveDisX <= 0) {
							m_nMoveDisX = 0;
							return bReturn;
						}
					} else if (m_nPageIndex == m_nPageTotalSize) {
						if (m_nMoveDisX >= 0) {
							m_nMoveDisX = 0;
							return bReturn;
						}
					}

					_scrollToX(nPos);
				} else if (m_nEffectType == 2
						&& m_nTouchRegion != TouchRegion_Center) {
					mPageTurnView.setStart( true ) ;
					// The first move of a gesture starts the turn and advances or steps back the
					// page index. Later moves only track the finger.
					if (m_nMoveDisX == m_nMoveDisX_NoMove) {

						if (m_nTouchRegion == TouchRegion_Right) {
							_movePageRight( false ) ;
							mPageTurnView.onStartNextPage() ;
						} else if (m_nTouchRegion == TouchRegion_Left) {
							if (_movePageLeft() == true) {
								mPageTurnView.onStartPrevPage() ;
								m_bFirstPage = false;
							} else {
								m_bFirstPage = true;
							}
						}

					} else {
						// When the finger is 10 to 100 px right of the down point, the
						// previous-page image is captured once, unless the first page refused to
						// go back.
						if( -100 <= m_nMoveDisX && m_nMoveDisX <= -10 ) {
						if( m_bPreparePage_PrevPage == false && m_bFirstPage == false) {
							
							if (preparePage_PrevPage(m_ptDown, m_ptMove, m_nPageIndex) == false) {
								preparePage_PrevPage(m_ptDown, m_ptMove, m_nPageIndex);
							}

							m_bPreparePage_PrevPage = true ;
						}
						}
					}

					m_nMoveDisX = m_nDownX - (int) fx;
					mPageTurnView.movePage( new PointF(fx, fy)) ;
				}
			}
			// MOVE returns here, so neither the WebView nor the gesture detector ever receives
			// move events.
			return bReturn;

			default:
				break;
			}

			// The detector's answer becomes the return value; onDown returns true, so DOWN is
			// reported as consumed.
			super.onTouchEvent(event);
			bReturn = mGestureDetector.onTouchEvent( event ) ;
		}

		return bReturn;
	}

	/**
	 * Programmatic previous page: resets state as a DOWN would, sets the region to Left, and
	 * queues the same delayed tap, so the turn follows onGesture_SingleTapUp. Returns false only
	 * while a slide runs.
	 */
	public boolean movePrevPage() {
		
		boolean bMovedPage = false ;
		
		if ( m_bMoveSlide == false ) {

			if ( m_VelocityTracker != null ) {
				m_VelocityTracker.recycle() ;
				m_VelocityTracker = null ;
			}

			m_Activity.initTouchObject() ;
			if ( mIsSearchHighlight == true ) {
				loadUrl_Search_RemoveHighlight() ;
			}
			// Resetting the touch object to 100 makes the queued tap turn the page instead of
			// acting on a touched object.
			m_nTouchObject = 100 ;

			m_bLongTouch = false ;

			if( m_nEffectType == 2 ) {
				m_nTouchRegion = TouchRegion_Left ;

				m_ptDown.x = m_ptMove.x = mNaviPrevPagePosX ;
				m_ptDown.y = m_ptMove.y = mNaviPrevPagePosY ;

				preparePage_BGPage( m_ptDown, m_ptMove ) ;

			} else if ( m_nEffectType == 1 ) {
				m_nTouchRegion = TouchRegion_Left ;
			} else {
				m_nTouchRegion = TouchRegion_Left ;
			}

			if( m_nEffectType == 2 ) {
				m_GestureHandler.sendEmptyMessageDelayed(
						GestureHadler_SingleTapUp, 100 ) ;
			} else if( m_nEffectType == 1 ) {
				m_GestureHandler.sendEmptyMessageDelayed(
						GestureHadler_SingleTapUp, 100 ) ;
			} else {
				m_GestureHandler.sendEmptyMessageDelayed(
						GestureHadler_SingleTapUp, 100 ) ;
			}

			bMovedPage = true ;
			
			}
			
		return bMovedPage ;	
	}
	
	/**
	 * Programmatic next page, the mirror of movePrevPage using the right navigation point and
	 * region.
	 */
	public boolean moveNextPage() {

		boolean bMovedPage = false ;

		if ( m_bMoveSlide == false ) {

			if ( m_VelocityTracker != null ) {
				m_VelocityTracker.recycle() ;
				m_VelocityTracker = null ;
			}

			m_Activity.initTouchObject() ;
			if ( mIsSearchHighlight == true ) {
				loadUrl_Search_RemoveHighlight() ;
			}
			m_nTouchObject = 100 ;

			m_bLongTouch = false ;

			if( m_nEffectType == 2 ) {
				m_nTouchRegion = TouchRegion_Right ;

				m_nTouchRegion = TouchRegion_Right ;
				m_ptDown.x = m_ptMove.x = mNaviNextPagePosX ;
				m_ptDown.y = m_ptMove.y = mNaviNextPagePosY ;

				nextPagePrepare( m_ptDown, m_ptMove ) ;
			} else if ( m_nEffectType == 1 ) {
				m_nTouchRegion = TouchRegion_Right ;
			} else {
				m_nTouchRegion = TouchRegion_Right ;
			}

			if( m_nEffectType == 2 ) {
				m_GestureHandler.sendEmptyMessageDelayed(
						GestureHadler_SingleTapUp, 100 ) ;
			} else if( m_nEffectType == 1 ) {
				m_GestureHandler.sendEmptyMessageDelayed(
						GestureHadler_SingleTapUp, 100 ) ;
			} else {
				m_GestureHandler.sendEmptyMessageDelayed(
						GestureHadler_SingleTapUp, 100 ) ;
			}

			bMovedPage = true ;

		}

		return bMovedPage ;
	}
	
	/**
	 * Building the drawing cache renders the view. The bitmap is copied because disabling the
	 * cache destroys the view's own copy. Returns null if there is no cache or the copy throws.
	 */
	public Bitmap getCachingThisPage() {
		Bitmap bitmapThisBook = null;
		setDrawingCacheEnabled(true);
		if (getDrawingCache() == null) {
			setDrawingCacheEnabled(false);
		} else {
			try {
				Bitmap bt = getDrawingCache();
				bitmapThisBook = Bitmap.createBitmap(bt);
			} catch (Exception e) {

			}
			setDrawingCacheEnabled(false);
		}

		return bitmapThisBook;
	}

	/**
	 * Snaps back to the current page's offset. In page-turn mode it also stops the curl timer for
	 * the touched side.
	 */
	private void _movePageCurrent() {

		m_nPagePosX = ((int) m_nPageWidth) * (m_nPageIndex - 1);
		m_nPageMovePosX = m_nPagePosX;
		_scrollToX(m_nPageMovePosX);

		if (m_nEffectType == 2) {
			if (m_nTouchRegion == TouchRegion_Left) {
				mPageTurnView.stopPrevPageTimer() ;
			}
			else if (m_nTouchRegion == TouchRegion_Right){
				mPageTurnView.stopNextPageTimer() ;
			}
		}
	}

	public void movePageCurrent() {

		_movePageCurrent();
	}

	/**
	 * _movePageRight(false) on the first move already advanced m_nPageIndex, so a reversed curl
	 * steps it back and re-scrolls.
	 */
	public void movePageCurrent_Reserve() {
		if (m_bStartNextPageReverse == true) {

			m_bStartNextPageReverse = false;
			m_nPageIndex -= 1;

			m_nPagePosX = ((int) m_nPageWidth) * (m_nPageIndex - 1);
			m_nPageMovePosX = m_nPagePosX;
			_scrollToX(m_nPageMovePosX);
		}
	}

	/**
	 * On page 1 this asks the activity for the previous chapter and hands it a snapshot. The
	 * snapshot is recycled here only if the activity refuses. Returns false only on that refusal,
	 * after snapping back. Otherwise it moves back one page at once.
	 */
	private boolean _movePageLeft() {

		if (m_nPageIndex == 1) {
			// Call LoadToc
			Bitmap bitmapThisPage = getCachingThisPage();
			if ( bitmapThisPage == null ) {
				bitmapThisPage = getCachingThisPage() ;
			}
			if (m_Activity.changeTocPrev(m_nTocIndex, bitmapThisPage) == false) {
				if (bitmapThisPage != null && !bitmapThisPage.isRecycled()) {
					bitmapThisPage.recycle();
				}
				
				_movePageCurrent();
				return false ;
			}

		}
		else {
			m_bMoveSlide = false;

			m_nPageIndex -= 1;
			movePage_NoScroll(m_nPageIndex);

			m_nPagePosX = ((int) m_nPageWidth) * (m_nPageIndex - 1);
			m_nPageMovePosX = m_nPagePosX;
			_scrollToX(m_nPageMovePosX);
		}

		return true;
	}

	/**
	 * Slide variant: the index steps back at once, and the animation starts at m_nPageMovePosX +
	 * nAddStartPosX. From page 3 at 960 with -96 it starts at 864 and steps through 768, 672 and
	 * 576 to 480.
	 */
	private boolean _movePageLeft(int nAddStartPosX) {
		if (m_nPageIndex == 1) {

			// Call LoadToc
			Bitmap bitmapThisPage = getCachingThisPage();
			if ( bitmapThisPage == null ) {
				bitmapThisPage = getCachingThisPage() ;
			}
			// Unlike the variant without an offset, this returns true even when the previous
			// chapter was refused.
			if (m_Activity.changeTocPrev(m_nTocIndex, bitmapThisPage) == false) {
				if (bitmapThisPage != null && !bitmapThisPage.isRecycled()) {
					bitmapThisPage.recycle();
				}
				_movePageCurrent();
			}

		} else {

			m_bMoveSlide = true;

			m_nPageIndex -= 1;
			movePage_NoScroll(m_nPageIndex);

			m_nPagePosX = ((int) m_nPageWidth) * (m_nPageIndex - 1);
			m_nPageMovePosX += nAddStartPosX;

			_scrollToX(m_nPageMovePosX);
			createThreadLeft();
		}

		return true;
	}
	
	

	/**
	 * At or past the last page this asks the activity for the next chapter; otherwise it moves one
	 * page forward at once. Always returns true.
	 */
	private boolean _movePageRight(boolean isTouchUp) {

		if (m_nPageIndex >= m_nPageTotalSize) {
			// Call LoadToc
			Bitmap bitmapThisPage = getCachingThisPage();
			if ( bitmapThisPage == null ) {
				bitmapThisPage = getCachingThisPage() ;
			}
			if (m_Activity.changeTocNext(m_nTocIndex, bitmapThisPage, isTouchUp) == false) {
				if (bitmapThisPage != null && !bitmapThisPage.isRecycled()) {
					bitmapThisPage.recycle();
				}
				_movePageCurrent();
			}
		} else {
			m_bMoveSlide = false;

			m_nPageIndex += 1;
			movePage_NoScroll(m_nPageIndex);

			m_nPagePosX = ( (int) m_nPageWidth ) * (m_nPageIndex - 1) ;
			m_nPageMovePosX = m_nPagePosX ;
			_scrollToX(m_nPageMovePosX);
		}

		return true;
	}
	
	private boolean _movePageRight(int nAddStartPosX, boolean isTouchUp) {
		// Uses an exact match with the last page, unlike the variant above, which uses >=.
		if (m_nPageIndex == m_nPageTotalSize) {

			// Call LoadToc
			Bitmap bitmapThisPage = getCachingThisPage();
			if ( bitmapThisPage == null ) {
				bitmapThisPage = getCachingThisPage() ;
			}
			if (m_Activity.changeTocNext(m_nTocIndex, bitmapThisPage, isTouchUp) == false) {
				if (bitmapThisPage != null && !bitmapThisPage.isRecycled()) {
					bitmapThisPage.recycle();
				}
				_movePageCurrent();
			}
		} else {

			m_bMoveSlide = true;

			Log.d( "Test", "ScrollX ==>"+Integer.toString( getScrollX() ));

			Log.d( "Test", "Start ==>"+Integer.toString( ((int) m_nPageWidth) * (m_nPageIndex - 1) ));
			m_nPageIndex += 1;
			
			movePage_NoScroll(m_nPageIndex);

			m_nPagePosX = ((int) m_nPageWidth) * (m_nPageIndex - 1);
			Log.d( "Test", "Finish ==>"+Integer.toString( m_nPagePosX ));
			
			// The slide starts from where the drag or tap left it, for example 480+40=520, and
			// createThread carries it to the new target.
			m_nPageMovePosX += nAddStartPosX;
			_scrollToX(m_nPageMovePosX);
			
			createThread();
		}

		return true;
	}

	/**
	 * Updates the index, the bookmark indicator and the saved position without scrolling. The 1082
	 * type makes callJSB_Position store the location that LORBEVIK_GET_LOCATION reports.
	 */
	public void movePage_NoScroll(int nPageIndex) {
		m_nMsgType = 1082;
		setPageIndex(nPageIndex);
		
		boolean hasBookMark = m_BookItem.isHasBookMark(m_nTocIndex,
				m_strTocPath,
				m_nPageIndex);

		m_Activity.showBookMark(hasBookMark);

		loadUrl_GetPageInfo();
	}

	public void movePage(int nPageIndex) {
		m_nMsgType = 1082;
		moveToPage(nPageIndex);
		
		boolean hasBookMark = m_BookItem.isHasBookMark(m_nTocIndex,
				m_strTocPath,
				m_nPageIndex);

		m_Activity.showBookMark(hasBookMark);

		loadUrl_GetPageInfo() ;
	}
	
	/**
	 * The search highlight script is sent before the scroll; the flag it sets lets the next touch
	 * remove it.
	 */
	public void movePage( int nPageIndex, int highlightStartIndex, int highlightEndIndex ) {
		_loadUrl_Search_AddHighlight( highlightStartIndex, highlightEndIndex ) ;
		m_nMsgType = 1082;
		setPageIndex(nPageIndex);
		moveToPage(nPageIndex);
		
		boolean hasBookMark = m_BookItem.isHasBookMark(m_nTocIndex,
				m_strTocPath,
				m_nPageIndex);

		m_Activity.showBookMark(hasBookMark);

		loadUrl_GetPageInfo();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Draws a "k / total" label and an outline for the previous, current and next pages only,
		// since the rest of the strip is off screen.
		if ( mPageNumberVisible == 1 ) {
			
			PrefBook prefBook = m_Manager.getPrefBook(m_Activity) ;
			
			int nRightMargin = prefBook.getRightMargin( (int)m_nPageWidth, (int)m_nPageHeight) ;
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
			if( !m_bDayMode  && prefBook.mContentFormat == 1 )
				paint.setColor( Color.WHITE );
	
			paint.setTextSize( UIUtility.getPxFromSp(13, getContext() ) );
			
			int nPrevPgIndex = m_nPageIndex - 1 ;
			if( nPrevPgIndex < 1 ) {
				nPrevPgIndex = 1 ;
			}
			
			int nNextPgIndex = m_nPageIndex + 1 ;
			if ( nNextPgIndex > m_nPageTotalSize ) {
				nNextPgIndex = m_nPageTotalSize ;
			}
			
			for ( int k = nPrevPgIndex; k <= nNextPgIndex; k++ ) {
	
				// pgX is the right edge of page k; with width 480, page 2 gets 960, so its label
				// ends nRightMargin px left of 960, 10 px above the bottom.
				int pgX = (int)m_nPageWidth * k ;
				
				// e.g. "1 / 24"
				String strPageDes = Integer.toString( k ) + " / " + Integer.toString( m_nPageTotalSize ) ;
				float fStartX = IPubUtility.getTextWidth( strPageDes, paint );
	
				canvas.drawText( strPageDes, pgX-fStartX-nRightMargin, m_nPageHeight-10, paint);
	
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect( new Rect( pgX, 0, (int)m_nPageWidth+pgX, (int)m_nPageHeight), paint);
			}
		}

	}

	/**
	 * Returning true gives DOWN a true result from the detector, which onTouchEvent returns.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	/**
	 * Because the detector never receives moves, dragging does not cancel its long-press timer, so
	 * this method checks the recorded drag distance itself.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if (m_rtContentRegion.contains(e.getX(), e.getY()) == true) {
			if( m_nMoveDisX != m_nMoveDisX_NoMove &&
					Math.abs( m_nMoveDisX ) > m_nCorrectTapDis ) {
				m_bLongTouch = false ;
			}
			else {
				m_bLongTouch = true;
				_movePageCurrent();
				
				// With no touched object (100), text selection starts on the page; otherwise the
				// activity's execTouchObject_image is called.
				if( m_nTouchObject == 100 ) {
					m_Activity.m_nTouchRegion = TouchRegion_Center_TextSelector;
					m_Activity.loadUrl_GetTextOnPage();
				} else {
					m_Activity.execTouchObject_image() ;
				}
			}
		}
		else {
			m_bLongTouch = false;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp( MotionEvent e ) {
		return true ;
	}

	/**
	 * Uses reflection to call WebView's emulateShiftHeld. If that throws, it dispatches a
	 * left-shift key-down event instead.
	 */
	public void selectAndCopyText() {
		try {
			Method m = WebView.class.getMethod("emulateShiftHeld", boolean.class);
			m.invoke(this, false);
		} catch (Exception e) {
			e.printStackTrace();
			// Fall back to a shift key press to start text selection
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(this);
		}
	}

	public void setDayMode(boolean bDayMode) {
		m_bDayMode = bDayMode;
		// Redraws so the page labels pick up the day or night colour in onDraw.
		invalidate();
	}

	public int getPageTotalSize() {
		return m_nPageTotalSize;
	}

	public void moveToPage(int nPageIndex) {
		m_nPageIndex = nPageIndex;
		m_nPagePosX = ((int) m_nPageWidth) * (m_nPageIndex - 1);
		m_nPageMovePosX = m_nPagePosX;
		_scrollToX(m_nPageMovePosX);
	}

	public void moveToPage() {
		_scrollToX(m_nPagePosX);
	}

	/**
	 * Returns false when the drawing cache could not be built, so callers can try again;
	 * PageTurnView gets a copy of the cache bitmap.
	 */
	public boolean preparePage_BGPage(PointF ptDown, PointF ptMove) {
		boolean bResult = false;
		setDrawingCacheEnabled(true);
		if (getDrawingCache() == null) {
			setDrawingCacheEnabled(false);
		} else {
			mPageTurnView.preparePage_BGPage(Bitmap.createBitmap(getDrawingCache()), ptDown, ptMove);
			setDrawingCacheEnabled(false);
			bResult = true;
		}
		return bResult;
	}

	private boolean preparePage_PrevPage(PointF ptDown, PointF ptMove, int nPrevPageIndex) {
		boolean bResult = false;
		setDrawingCacheEnabled(true);
		if (getDrawingCache() == null) {
			setDrawingCacheEnabled(false);
		} else {
			mPageTurnView.preparePage_PrevPage(Bitmap.createBitmap(getDrawingCache()), ptDown, ptMove, nPrevPageIndex);
			setDrawingCacheEnabled(false);
			bResult = true;
		}
		return bResult;
	}

	private boolean nextPagePrepare(PointF ptDown, PointF ptMove) {
		boolean bResult = false;
		setDrawingCacheEnabled(true);
		if (getDrawingCache() == null) {
			setDrawingCacheEnabled(false);
		} else {
			mPageTurnView.preparePage_NextPage(getDrawingCache(), ptDown, ptMove);
			setDrawingCacheEnabled(false);
			bResult = true;
		}
		return bResult;
	}

	public void setTouchObject(int nTouchObject) {
		m_nTouchObject = nTouchObject;
	}

	/**
	 * A touched object other than 100, 101 or 106 is executed by the activity, after any curl
	 * timer for the side is stopped. Otherwise the region decides: left or right turns the page in
	 * the current effect's style, and the centre opens the menu.
	 */
	private void onGesture_SingleTapUp() {
		// A highlight (101) has no action of its own, so a tap on it turns the page like any other.
		if (m_nTouchObject != 100 && m_nTouchObject != 101 && m_nTouchObject != 106) {
			if (m_nEffectType == 2) {
				if (m_nTouchRegion == TouchRegion_Left) {
					mPageTurnView.stopPrevPageTimer();
				} else if (m_nTouchRegion == TouchRegion_Right) {
					mPageTurnView.stopNextPageTimer();
				}
			}
			m_Activity.execTouchObject();
		} else if (m_nEffectType == 2) {
			if (m_nTouchRegion == TouchRegion_Left) {
				if (_movePageLeft() == true) {
					if (preparePage_PrevPage(m_ptDown, m_ptMove, m_nPageIndex) == false) {
						preparePage_PrevPage(m_ptDown, m_ptMove, m_nPageIndex);
					}
					mPageTurnView.setStart(true);
					mPageTurnView.onStartPrevPageAuto();
				} else {
					mPageTurnView.stopPrevPageTimer();
				}
			} else if (m_nTouchRegion == TouchRegion_Right) {
				_movePageRight(true);
				mPageTurnView.setStart(true);
				mPageTurnView.onStartNextPageAuto();
			} else {
				m_nTouchRegion = TouchRegion_Center;
				m_Activity.showOpenBookMenu(true, true);
			}
		} else if (m_nEffectType == 1) {
			if (m_nTouchRegion == TouchRegion_Left) {
				// The slide starts one unit toward the target so motion is visible at once.
				_movePageLeft(-m_nPageMoveUnit);
			} else if (m_nTouchRegion == TouchRegion_Right) {
				_movePageRight(m_nPageMoveUnit, true);
			} else {
				m_nTouchRegion = TouchRegion_Center;
				m_Activity.showOpenBookMenu(true, true);
			}
		} else if (m_nTouchRegion == TouchRegion_Left) {
			_movePageLeft();
		} else if (m_nTouchRegion == TouchRegion_Right) {
			_movePageRight(true);
		} else {
			m_nTouchRegion = TouchRegion_Center;
			m_Activity.showOpenBookMenu(true, true);
		}
	}

	/**
	 * The target is recorded before scrolling so onScrollChanged accepts this position and holds
	 * the view there.
	 */
	private void _scrollToX(int x) {
		Log.d("PagePos", Integer.toString(x));
		m_nPagePosXCurr = x;
		scrollTo(x, 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		Log.d("PagePos9999", "scrollTo" + Integer.toString(x));
		super.scrollTo(x, y);
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Log.d("PagePos", "onScrollChangedNo--" + Integer.toString(l));
		Log.d("PagePos", "onScrollChanged" + Integer.toString(m_nPagePosXCurr));
		// Keep the view pinned to the position last set by _scrollToX
		if (m_nPagePosXCurr != l) {
			scrollTo(m_nPagePosXCurr, 0);
		} else {
			int nPosX = getScrollX();
			if (m_nPagePosXCurr != nPosX) {
				scrollTo(m_nPagePosXCurr, 0);
				Log.d("PagePos", "This Scroll" + Integer.toString(getScrollX()));
			} else {
				super.onScrollChanged(l, t, oldl, oldt);
			}
		}
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	public boolean isPaging() {
		return m_bStatusPaging;
	}

	/**
	 * Ends the paging state and resets the message type to 1017; only the view shown to the user
	 * tells the activity to drop the lock.
	 */
	private void hideScreenLock(int nDelayMilSecond) {
		m_bStatusPaging = false;
		m_nMsgType = 1017;
		
		if ( m_bThisBookView == true ) {
			m_Activity.hideScreenLock( nDelayMilSecond, this ) ;
		}
	}

	public String getTocUrl() {
		return m_strTocUrl;
	}
	
	public String getTocPath() {
		return m_strTocPath;
	}

	public int getPageIndex() {
		return m_nPageIndex;
	}

	public void setPageIndex(int nPageIndex) {
		m_nPageIndex = nPageIndex;
	}

	public int getTocIndex() {
		return m_nTocIndex;
	}

	public void setTocIndex(int nTocIndex) {
		m_nTocIndex = nTocIndex;
	}

	/**
	 * Loads one chapter file: the URI is decoded and stored, the paging state is set, and the
	 * bridge is given the chapter index. The HTML is then read (or decrypted), given local font
	 * styles, and loaded with a base URL that resolves its relative links.
	 */
	public void loadToc(boolean bDRM, String strTocUri, String strTocPath, int nTocIndex) {
		
		String s = Uri.decode( strTocUri ) ;
		m_strTocUrl = s ;
		m_strTocPath = strTocPath ;
		
		m_bStatusPaging = true ;

		m_nTocIndex = nTocIndex;
		m_JSBridge.setTocIndex(nTocIndex);
		
		if ( bDRM == false ) {
			
			StringBuilder sbDRMContent = new StringBuilder();
			IPubUtility.readFileToString( sbDRMContent, s );
		
			String strSecurityBaseURL = new StringBuilder().append(IPubUtility.extractFolderPath( s )).append("/").toString();
		
			// Drops anything before "<html"; if that tag is missing, max(-1,0)=0 keeps the whole
			// text.
			int nPos = sbDRMContent.indexOf( "<html" );
			sbDRMContent.delete( 0, Math.max( nPos, 0 ) );
		
			// Insert Local Font
			String strFontCSS = "<style type=\"text/css\">";
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:SeoulHangangL_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#SeoulHangangL.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:SeoulHangangM_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#SeoulHangangM.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:SeoulNamsanL_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#SeoulNamsanL.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:SeoulNamsanM_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#SeoulNamsanM.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:NanumGothic_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#NanumGothic.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:NanumMyeongjo_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#NanumMyeongjo.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:NanumBrush_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#NanumBrush.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:NanumPen_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#NanumPen.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:KEPAJung120_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#KEPAJung120.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:KEPAJung140_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#KEPAJung140.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:KoPubBatangLight_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#KoPubBatangLight.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:KoPubDotumLight_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#KoPubDotumLight.ttf) }").toString();
			strFontCSS = new StringBuilder().append(strFontCSS).append("</style>").toString();
			strFontCSS = strFontCSS.replace( "#@#FONTLOCALPATH#@#", new StringBuilder("file://").append(ConfigPath.m_defFontPath).toString());
			// Insert Local Font END
		
			nPos = sbDRMContent.indexOf( "</head>" );
			// The style block goes before "</head>", or at the very start when there is none.
			sbDRMContent.insert( Math.max( nPos, 0 ), strFontCSS ) ;
		
			String strHtmlContents = sbDRMContent.toString();
			super.loadDataWithBaseURL( strSecurityBaseURL, strHtmlContents, "text/html", "utf-8", "" );
		}
		else {

		// Drops the first seven characters of the decoded URI and uses the rest as the file path.
		String strTocLocation = s.substring( 7, s.length() );

		// For DRM version 1 nothing is loaded.
		if ( m_BookItem.getDrmVer() == 1 ) {
		}
		else if ( m_BookItem.getDrmVer() == ConfigValue.gDrmVer_V2 || m_BookItem.getDrmVer() == ConfigValue.gDrmVer_V3 ) {

			// The rights key is built from the version digit, user id, book identifier and device
			// id.
			String strData9Key = "" ;

			if( m_BookItem.getDrmVer() == ConfigValue.gDrmVer_V2 ) {
				strData9Key = Data9Drm.getRightsKey( "2",
						m_Manager.getUserId(),
						m_BookItem.getIdentifier(),
						m_Manager.getDeviceId() ) ;
			}
			else if( m_BookItem.getDrmVer() == ConfigValue.gDrmVer_V3 ) {
				strData9Key = Data9Drm.getRightsKey( "3",
						m_Manager.getUserId(),
						m_BookItem.getIdentifier(),
						m_Manager.getDeviceId() ) ;
			}

			StringBuilder sbDRMContent = new StringBuilder() ;
			Data9Drm.DecryptFileToString2( sbDRMContent,
					new File(strTocLocation), strData9Key) ;

			int nPos = sbDRMContent.indexOf( "<html" ) ;

			// Decrypted text without "<html" shows the chapter-open failure string instead.
			if( nPos < 0 ) {

				String strMsg = getResources().getString( R.string.book_open_chapter_fail );
				super.loadDataWithBaseURL( "", strMsg, "text/html", "utf-8", "");
			}
			else {
				sbDRMContent.delete( 0, nPos ) ;

				// Insert Local Font
				String strFontCSS = "<style type=\"text/css\">" ;
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:SeoulHangangL_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#SeoulHangangL.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:SeoulHangangM_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#SeoulHangangM.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:SeoulNamsanL_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#SeoulNamsanL.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:SeoulNamsanM_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#SeoulNamsanM.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:NanumGothic_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#NanumGothic.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:NanumMyeongjo_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#NanumMyeongjo.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:NanumBrush_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#NanumBrush.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:NanumPen_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#NanumPen.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:KEPAJung120_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#KEPAJung120.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:KEPAJung140_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#KEPAJung140.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:KoPubBatangLight_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#KoPubBatangLight.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("@font-face { font-family:KoPubDotumLight_upaperfonts; font-style: normal; font-weight: normal; src: url(#@#FONTLOCALPATH#@#KoPubDotumLight.ttf) }").toString();
				strFontCSS = new StringBuilder().append(strFontCSS).append("</style>").toString();
				strFontCSS = strFontCSS.replace( "#@#FONTLOCALPATH#@#", new StringBuilder("file://").append(ConfigPath.m_defFontPath).toString());
				// Insert Local Font END

				nPos = sbDRMContent.indexOf( "</head>" ) ;
				sbDRMContent.insert( Math.max( nPos, 0 ), strFontCSS ) ;

				// Relative links resolve under the cache folder for this book's key plus the
				// chapter's folder.
				String strSecurityBaseURL = new StringBuilder().append("file://").append(m_Activity.getCacheDir()).append("/Content/").append(m_BookItem.getKey())
						.append("/").append(IPubUtility.extractFolderPath(strTocPath)).append("/").toString();

				String strHtmlContents = sbDRMContent.toString();
				super.loadDataWithBaseURL(strSecurityBaseURL, strHtmlContents,
						"text/html", "utf-8", "");
			}
		}
		}
		
	}
	
	/**
	 * Runs the manager's script first, then LORBEVIK_INIT_PAGE with width, height, density, the
	 * preference script and the chapter's highlight and memo list, for example
	 * LORBEVIK_INIT_PAGE(480,800,240,<prefs>, '[...]').
	 */
	public void doPaging() {
		
		String strScript = "javascript: " ;
		
		strScript += m_Manager.m_sbScript.toString() ;
		loadUrl( strScript ) ;
		
		int nDensity = m_Manager.getDensityDpi();

		String strPreference = m_Manager.getPrefBook( m_Activity )
				.getResetPrefScript(m_Activity, (int)m_nPageWidth, (int)m_nPageHeight, m_Manager.mDensity );
		String strLists = m_BookItem.getHighlightMemoInfo( m_strTocPath );
		
		if(BookMgr.getInstance().getPrefBook(m_Activity).mContentFormat == 0) {
		}
		
		String strScriptInitPage = "javascript:LORBEVIK_INIT_PAGE(" + Integer.toString( (int)m_nPageWidth ) + "," + Integer.toString( (int)m_nPageHeight ) + "," + Integer.toString( nDensity ) ;
		strScriptInitPage += "," + strPreference ;
		strScriptInitPage += ", '[" + strLists + "]');" ;
		loadUrl( strScriptInitPage ) ;
	}
	
	/**
	 * Receives the page count and starts locating the page to open with type 1017. A known start
	 * node and position use LORBEVIK_GET_PAGE. A bare position above 10 is tried as node type 3.
	 * Otherwise the location of the last page is asked for when the activity's touch region is
	 * Left, and of page 1 when it is not.
	 */
	public void callJSB_PageTotalSize( int nPageTotalSize ) {
		
		m_nPageTotalSize = nPageTotalSize ;
		
		m_nMsgType = 1017 ;
		int nNodeType = m_BookItem.getStartNodeType( m_strTocPath ) ;
		int nStartPosition = m_BookItem.getStartPosition() ;
		
		if ( nNodeType != -1 && nStartPosition != -1 ) {
			_loadUrl_FindPageIndex( nNodeType, nStartPosition ) ;
		} else if( nStartPosition > 10 ) {
			_loadUrl_FindPageIndex( 3, nStartPosition ) ;
		}
		else {
			if ( m_Activity.getTouchRegionStatus() == TouchRegion_Left ) {
				loadUrl_GetPageInfo( nPageTotalSize ) ;
			}
			else {
				loadUrl_GetPageInfo( 1 ) ;
			}
		}
	}
	
	private void loadUrl_GetPageInfo( int nPageIndex ) {
		
		String strScriptInitPage = "javascript:LORBEVIK_GET_LOCATION( " + nPageIndex + " );" ;
		loadUrl( strScriptInitPage ) ;
	}
	
	/**
	 * Dispatches on the pending request. 1082 saves the reading position. 1017 saves it, sets the
	 * index to 1 and starts the bookmark stage. 1081 adds a bookmark with the reported excerpt.
	 */
	public void callJSB_Position( int nodeType, int nodePosition, String nodeData ) {
		
		if ( m_nMsgType == 1082 ) {
			m_BookItem . setBookData( m_Activity, m_Manager, m_bThisBookView,
					m_nTocIndex, m_strTocPath,
					nodeType, nodePosition, m_nPageIndex ) ;
			
			m_nMsgType = 1056 ;
		}
		else if ( m_nMsgType == 1017 ) {
			
			m_BookItem . setBookData( m_Activity, m_Manager, m_bThisBookView,
					m_nTocIndex, m_strTocPath,
					nodeType, nodePosition, m_nPageIndex ) ;
			m_nPageIndex = 1 ;
			
			if ( _loadUrl_Bookmarks() == false ) {
				hideScreenLock( 1000 );
			}
		}
		else if ( m_nMsgType == 1081 ) {

			// Line breaks in the bookmark excerpt become spaces
			nodeData = nodeData.replace( "\r\n", " " ) ;
			// "\r\n" is replaced first so each Windows line break becomes one space, not two.
			nodeData = nodeData.replace( "\n", " " ) ;
			
			m_BookItem.addBookMark( getContext(), m_Manager, m_nTocIndex,
					m_strTocPath, nodeType, nodePosition, nodeData, m_nPageIndex ) ;

			m_nMsgType = 1056 ;
		}
	}
	
	/**
	 * Adding needs the page's location from JavaScript, so it goes through the 1081 callback;
	 * deleting needs only the current page and happens at once.
	 */
	public void addBookMark( boolean bAdd ) {
		
		if( bAdd == true ) {
			m_nMsgType = 1081 ;
			loadUrl_GetPageInfo() ;		
		}
		else {
			m_BookItem.deleteBookMark( getContext(), m_Manager,
					m_nTocIndex, m_strTocPath, m_nPageIndex ) ;
		}
	}
	
	/**
	 * Asks JavaScript to map the chapter's bookmarks to pages (type 1021). With none, it goes
	 * straight to the highlight stage after 50 ms.
	 */
	private boolean _loadUrl_Bookmarks() {

		String strBookMark = m_BookItem.getBookMarkInfo( m_nTocIndex, m_strTocPath ) ;

		if ( strBookMark.equals("") ) {
			m_nMsgType = 1022 ;

			m_SendDataHandler.sendEmptyMessageDelayed(1031, 50);
		}
		else {

			m_nMsgType = 1021;

			String strScriptInitPage = "javascript:LORBEVIK_GET_PAGES( '["
					+ strBookMark + "]' );";
			loadUrl(strScriptInitPage);
		}
		
		return true ;
	}
	
	public void refreshBookmark() {
		
		boolean hasBookMark = m_BookItem . isHasBookMark( m_nTocIndex, m_strTocPath, m_nPageIndex ) ;
		m_Activity .showBookMark( hasBookMark ) ;
	}
	
	/**
	 * Same for highlights (type 1032); with none it posts the memo stage.
	 */
	private void _loadUrl_Higlights() {
		
		String strHighlight = m_BookItem . getHighlightInfo( m_nTocIndex, m_strTocPath ) ;
		
		if ( strHighlight.equals("") ) {
			m_SendDataHandler . sendEmptyMessageDelayed( 1041, 50 );
		}
		else {
			
			m_nMsgType = 1032 ;
			
			String strScriptInitPage = "javascript:LORBEVIK_GET_PAGES( '[" + strHighlight + "]' );" ;
			
			loadUrl( strScriptInitPage ) ;
		}
	}
	
	/**
	 * Same for memos (type 1042). With none, paging ends unless a fragment is pending (open type
	 * 4), in which case the fragment stage is posted.
	 */
	private void _loadUrl_Memos() {
		
		String strMemo = m_BookItem . getMemoInfo( m_nTocIndex, m_strTocPath ) ;
		
		if ( strMemo.equals("") ) {
			if ( m_nTocOpenType == 4 ) {
				m_SendDataHandler.sendEmptyMessageDelayed(1051, 50) ;
			} else {
				hideScreenLock( 1000 ) ;
			}
		}
		else {
			
			m_nMsgType = 1042 ;
			
			String strScriptInitPage = "javascript:LORBEVIK_GET_PAGES( '[" + strMemo + "]' );" ;
			loadUrl( strScriptInitPage ) ;
		}
		
	}
	
	/**
	 * Last stage: with no fragment, paging ends after 300 ms and the open type is reset; otherwise
	 * the page holding the fragment is requested with type 1052.
	 */
	private void _loadUrl_TocFragment() {
		
		if ( m_strTocFragment.equals("") ) {
			hideScreenLock( 300 ) ;
			
			m_nTocOpenType = 0 ;
		}
		else {
			
			m_nMsgType = 1052 ;

			String strScriptInitPage = "javascript:LORBEVIK_GET_PAGE_BY_FRAGMENT( '" + escapeJsString( m_strTocFragment ) + "' );" ;
			loadUrl( strScriptInitPage ) ;
		}
	}
	
	/**
	 * Routes a page list to the stage whose request is pending; a result for any other type is
	 * ignored.
	 */
	public void callJSB_Pages( String strPages ) {
		
		if ( m_nMsgType == 1021 ) {
			// Save BookMark Info And Reload Highlight
			setBookmarkPages( strPages ) ;
		}
		else if ( m_nMsgType == 1032 ) {
			// Save Highlight Info And Reload Memo
			setHighlightPages( strPages ) ;
		}
		else if ( m_nMsgType == 1042 ) {
			setMemoPages( strPages ) ;
		}
	}
	
	private void setBookmarkPages( String strPages ) {
		// An empty result stores nothing but still moves the chain on.
		if ( strPages.equals("") == false ) {
			List<String> listMSG = IPubUtility . parseTokenString( strPages ) ;
			m_BookItem . setBookMarkPages( m_nTocIndex, m_strTocPath, listMSG ) ;
		}
		
		m_nMsgType = 1022 ;
		m_SendDataHandler . sendEmptyMessageDelayed( 1031, 50 );
	}
	
	private void setHighlightPages( String strPages ) {
		if ( strPages.equals("") == false ) {
			List<String> listMSG = IPubUtility . parseTokenString( strPages ) ;
			m_BookItem.setHighlightPages( m_nTocIndex, m_strTocPath, listMSG ) ;
		}
		
		m_nMsgType = 1033 ;
		m_SendDataHandler . sendEmptyMessageDelayed( 1041, 50 );
	}
	
	private void setMemoPages( String strPages ) {
		if ( strPages.equals("") == false ) {
			List<String> listMSG = IPubUtility . parseTokenString( strPages ) ;
			m_BookItem.setMemoPages( m_nTocIndex, m_strTocPath, listMSG ) ;
		}

		m_nMsgType = 1043 ;
		
		if ( m_nTocOpenType == 4 )
			m_SendDataHandler . sendEmptyMessageDelayed( 1051, 50 );
		else {
			hideScreenLock( 1000 );
		}
	}

	/**
	 * Asks for the page holding the given node and position; the answer arrives at callJSB_Page.
	 */
	private void _loadUrl_FindPageIndex(int nSNodeType, int nSPosition) {

		String strScript = "javascript:LORBEVIK_GET_PAGE( "
				+ Integer.toString(nSNodeType) + ", " + Integer.toString(nSPosition)
				+ ");";
		loadUrl(strScript);
	}
	
	/**
	 * Only answers during the opening search (1017) are used; page numbers below 1 are clamped to
	 * 1 before the bookmark stage starts.
	 */
	public void callJSB_Page( int nPageIndex ) {

		if ( m_nMsgType == 1017 ) {
			
				if ( nPageIndex < 1 )
					m_nPageIndex = 1 ;
				else
					m_nPageIndex = nPageIndex ;
				
				if ( _loadUrl_Bookmarks() == false ) {
					hideScreenLock( 1000 ) ;
				}
		}
	}
	
	private void loadUrl_GetPageInfo() {
		
		String strScriptInitPage = "javascript:LORBEVIK_GET_LOCATION( " + m_nPageIndex + " );" ;
		loadUrl( strScriptInitPage ) ;
	}
	
	/**
	 * A non-empty fragment sets open type 4 so the chain ends by moving to it; an empty one leaves
	 * the type unchanged.
	 */
	public void setTocFragment( String strTocFragment ) {
		
		m_strTocFragment = strTocFragment ;
		if( m_strTocFragment.equals("") == true ) {
			
		}
		else {
			m_nTocOpenType = 4 ;
		}
	}
	
	public void loadUrl_Fragment( String strFragment ) {
		
		String strScriptInitPage = "javascript:LORBEVIK_GET_PAGE_BY_FRAGMENT( '" + escapeJsString( strFragment ) + "' );" ;
		loadUrl( strScriptInitPage ) ;
	}

	// Escapes a value placed inside a single-quoted JavaScript string
	private static String escapeJsString( String strValue ) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; a'b becomes a\'b.
		if ( strValue == null ) {
			return strValue ;
		}
		return strValue.replace( "\\", "\\\\" ).replace( "'", "\\'" ) ;
	}
	
	/**
	 * A reply to the fragment stage (1052) ends paging after 300 ms; any other reply, for example
	 * from loadUrl_Fragment, ends it after 100 ms. Both clear the pending open type.
	 */
	public void callJSB_FragmentPage( int nPageIndex ) {
		
		if ( m_nMsgType == 1052 ) {
			m_nMsgType = 1053 ;
			m_nPageIndex = nPageIndex;
			hideScreenLock( 300 );
		}
		else {
			m_nPageIndex = nPageIndex;
			hideScreenLock( 100 );
		}
		
		m_nTocOpenType = 0 ;
	}
	
	private void _loadUrl_Search_AddHighlight( int highlightStartIndex, int highlightEndIndex ) {
		String strScriptInitPage = "javascript:LORBEVIK_ADD_SEARCH_HIGHLIGHT( " + Integer.toString(highlightStartIndex) + "," + Integer.toString(highlightEndIndex) + " );" ;
		loadUrl( strScriptInitPage ) ;
		mIsSearchHighlight = true ;
	}
	
	public void loadUrl_Search_RemoveHighlight() {
		mIsSearchHighlight = false ;
		String strScriptInitPage = "javascript:LORBEVIK_REMOVE_SEARCH_HIGHLIGHT();" ;
		loadUrl( strScriptInitPage ) ;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size always comes from the page size, whatever the parent's measure specs ask.
		setMeasuredDimension( (int) m_nPageWidth, (int) m_nPageHeight);
	}

	@Override
	@TargetApi(11)
	public ActionMode startActionMode( ActionMode.Callback callback ) {
		// Returning null starts no action mode for requests that reach this override.
		return null ;
	}

}
