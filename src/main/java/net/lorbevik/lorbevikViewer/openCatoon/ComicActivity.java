/*
 * Shows a comic book as a strip of page images, in one of two layouts: a vertical scroll strip
 * (FullScrollView) and a horizontal slide strip (FullSlideView). Each layout is a LinearLayout of
 * ScrollImageView children, one child per strip position. Setup reads the selected Book from the
 * BookMgr singleton and sizes both strips from one sample bitmap. SimpleComicImageFactory, which
 * gets the same view lists, loads images around the current page as new scroll offsets arrive. The
 * public scale, rate-correction and load methods rewrite the shared PageMoveStyle fields, resize
 * the children and rescroll. mPageIndexByScrollMode is the shared current page: it is saved to the
 * book on exit, and the ends of the strip lead to a toast or to a next-book flow that queries a
 * rights server and offers to open, download or buy.
 */
package net.lorbevik.lorbevikViewer.openCatoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LanreRo.Eink.BaseActivity;
import com.LanreRo.Eink.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.lorbevik.lorbevikViewer.library.BackKeyCloser;
import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.openBook.DownloadBookActivity;

/**
 * Serves as the click listener for every guide and menu control; onClick tells them apart by view
 * id.
 */
public class ComicActivity extends BaseActivity implements View.OnClickListener {
	boolean mIsFirstStart = true;		// 처음 시작인지 여부 (onStart에서 초기 화면 설정에 사용)
	/**
	 * Set when the book has no image. onStart, onConfigurationChanged and goBackPressed then skip
	 * their strip, menu and save work.
	 */
	boolean mIsFailOpenCatoon = false;

	/**
	 * Latest scroll-strip offset written by loadImageByScrollChanged and read back by the posted
	 * _loadImageByScrollChanged, so the queued task sees the newest value and not the one current
	 * at posting time.
	 */
	int mScrollLeft;
	int mScrollTop;

	/**
	 * Latest slide-strip offset handed to loadImageBySlideChanged.
	 */
	int SlideLeft;
	int SlideTop;

	BackKeyCloser mBackKeyCloser = null;
	Book m_BookItem = null;
	
	// 다음권 구매 여부 상태
	int m_nStatusNextBook = -99;
	/**
	 * Singleton manager for the selected book, the viewer style (1 = slide, 2 = scroll, as onClick
	 * switches them), logs and temporary download info.
	 */
	BookMgr mBookMgr = null;
	Activity m_This = null;

	FrameLayout mRootLat = null;

	/**
	 * One slot per strip position, including the two end stops. It is allocated only when null in
	 * onCreate and reallocated in reCreateUI.
	 */
	public Bitmap[] m_arrCatoonImg = null;
	/**
	 * Current page as a strip position. Positions 0 and mContentSize-1 are the blank end stops, so
	 * real pages run from 1 to mContentSize-2. It is clamped at load time and in
	 * _loadImageByScrollChanged, and set by the seek bar and setPageIndexByScrollMode.
	 */
	private int mPageIndexByScrollMode = 0;
	/**
	 * Image count plus two end stops. For example, 10 images give 12 positions, a seek bar maximum
	 * of 9 and a page label ending in "/ 10".
	 */
	private int mContentSize = 0;

	LinearLayout mMenu = null;
	ImageButton mBtnLibActivity = null;
	ImageButton mBtnFitSizeScreen = null;
	
	Button mGuideBtnClose = null;
	LinearLayout mGuideLat = null;
	

	private TextView mPageNumberView;

	SeekBar mPageNavigator = null;
	
	/**
	 * Screen-bright wake lock held while the viewer is visible. It is acquired in onRestart or
	 * onStart and released in onStop and again, if still held, in onDestroy.
	 */
	PowerManager.WakeLock m_WakeLock = null;

	SimpleComicImageFactory mImgFactory = null;

	/**
	 * Pixel size of the sample bitmap read in createScrollMode. Every layout pass derives its
	 * scale ratio from these two values, so later zooms never compound rounding from earlier ones.
	 */
	private int mCatoonResImgWidth = 0;
	private int mCatoonResImgHeight = 0;
	
	/**
	 * Screen size used by the last layout pass. Centring and the -101/-102/-103 scroll markers in
	 * the doScaleEnd methods are resolved against it.
	 */
	public int mHorScreenWidth;
	public int mHorScreenHeight;
	
	/**
	 * Display size captured in onCreate. The vertical flag is flipped by the rotate button.
	 */
	public int mFixedScreenWidth = 480;
	public int mFixedScreenHeidth = 800;
	public boolean mFixedScreenVertical = true;
	/**
	 * Portrait size captured in onCreate. The initial strips and the first-start positioning in
	 * onStart use it instead of the live display size.
	 */
	public int mVerScreenWidth = 480;
	public int mVerScreenHeight = 800;
	
	ImageButton mBtnViewMode = null;
	ImageButton mBtnRotateScreen = null;

	/**
	 * Read through isAlignCenter. It is true when the laid-out image fits the screen in the
	 * direction that would otherwise scroll.
	 */
	private boolean mAlignCenter = true;

	/**
	 * All geometry of the slide strip: base sizes, zoom limits, pending scaled sizes and total
	 * frame size. createSlideMode, changeViewMode_Slide, the slide rate-correction methods and
	 * doScaleEnd_Slide mutate it.
	 */
	PageMoveStyle mSlideStyleValue = null;
	FullSlideView mFrmSlideView = null;
	/**
	 * The same list object is passed to the SimpleComicImageFactory constructor. Child k of the
	 * slide layout is element k here, and reCreateUI clears it before rebuilding.
	 */
	List<ScrollImageView> mListSlideImageView = new LinkedList<ScrollImageView>();

	/**
	 * Geometry of the vertical scroll strip, mirrored on the slide fields but with the gap added
	 * below each page instead of to its right.
	 */
	PageMoveStyle mScrollStyleValue = null;
	FullScrollView mFrmScrollView = null;
	List<ScrollImageView> mListScrollImageView = new LinkedList<ScrollImageView>();
	
	/**
	 * Guards the three next-book dialogs so repeated end-of-book triggers do not stack them. Each
	 * dialog sets it and either of its buttons clears it.
	 */
	boolean mIsOpenDialog = false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup comes first.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // On API levels above 13 the window is marked secure, which keeps its content out of
        // screenshots and non-secure displays.
        if (Build.VERSION.SDK_INT > 13){
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        
        // 실제 width,height값은 가변적으로 변하므로 기억해 놓는다.
        mBookMgr = BookMgr.getInstance();

        // Width and height are stored crosswise: the vertical pair gets the display size as is,
        // and the horizontal pair gets it swapped. A 480x800 display gives vertical 480x800 and
        // horizontal 800x480.
        mFixedScreenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        mVerScreenWidth = mHorScreenHeight = mFixedScreenWidth;
        mFixedScreenHeidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        mVerScreenHeight = mHorScreenWidth = mFixedScreenHeidth;
        mFixedScreenVertical = true;
        
        m_This = this;
        
        // 클래스 멤버변수 초기화
       	m_BookItem = mBookMgr.getSelectBook();
       	// Two extra positions frame the images as end stops, so 10 images give mContentSize 12.
       	mContentSize = m_BookItem.getResCatoonImgSize() + 2;
       	
        // Only the two end stops, no image: the error layout is shown, and none of the strips, the
        // factory or the menu are built.
        if (mContentSize < 3) { 
        	mIsFailOpenCatoon = true;
	        setContentView(R.layout.lat_viewer_catoon_error);

	        // 자동 서비스 기능 초기화
	        mBackKeyCloser = new BackKeyCloser(this);

	        // The error layout wires only the library button. Its click reaches goBackPressed,
	        // which skips saving because mIsFailOpenCatoon is set.
	        mBtnLibActivity = (ImageButton) findViewById(R.id.IB_Menu_Btn_Library);
	        mBtnLibActivity.setOnClickListener(this);
			return;
		}
        
        mIsFailOpenCatoon = false;
        setContentView(R.layout.lat_viewer_catoon); // 로딩할 이미지를 결정후에 보여주도록 한다.

        // Each strip gets its own style object, built from its own gap dimension.
        mScrollStyleValue = new PageMoveStyle((int) this.getResources().getDimension(R.dimen.dim_comic_ScrollMode_Image_Gap));
        
        mSlideStyleValue = new PageMoveStyle((int) this.getResources().getDimension(R.dimen.dim_comic_SlideMode_Image_Gap));;
        
        // 클래스 멤버변수 초기화
        m_BookItem.setBookData(this, mBookMgr, true);

        // 자동 서비스 기능 초기화
        mBackKeyCloser = new BackKeyCloser(this);

		mRootLat = (FrameLayout) findViewById(R.id.CatoonRootLat);
		
        mMenu = (LinearLayout) findViewById(R.id.ComicMenu);
        mMenu.setVisibility(View.INVISIBLE);

        // A stored index below 1 becomes 1, and one at or past mContentSize becomes
        // mContentSize-2. With 12 positions, 0 becomes 1 and 12 becomes 10.
        mPageIndexByScrollMode = m_BookItem.getPageIndex();
        if (mPageIndexByScrollMode < 1) mPageIndexByScrollMode = 1;
        if (mPageIndexByScrollMode >= mContentSize) mPageIndexByScrollMode = mContentSize - 2;

    	if (m_arrCatoonImg == null) m_arrCatoonImg = new Bitmap[mContentSize];
    	
		// The factory receives both view lists while they are still empty; createScrollMode and
		// createSlideMode fill them afterwards.
		mImgFactory = new SimpleComicImageFactory(this, m_BookItem, mListScrollImageView, mListSlideImageView, mBookMgr, mContentSize);	
		
        mGuideBtnClose = (Button) findViewById(R.id.ComicGuideBtnClose);
        mGuideBtnClose.setOnClickListener(this);
        mGuideLat = (LinearLayout) findViewById(R.id.ComicGuideLat);
        
        ImageView iv = (ImageView) findViewById(R.id.ComicGuideImg);
        // The guide picture shows the reading direction: right-to-left for reversed books,
        // left-to-right otherwise.
        if (m_BookItem.isReadDirection_Reverse()) {
        	iv.setImageResource(R.drawable.img_guide_catoon_drt_rl);
        }
        else {
        	iv.setImageResource(R.drawable.img_guide_catoon_drt_lr);
        }
        
        // When the guide is turned off for this book the overlay is removed and both references
        // are nulled. onClick's null check then never matches the guide button.
        if (!m_BookItem.isHelpGuideUiVisible()) {
        	mRootLat.removeView(mGuideLat);
        	mGuideLat = null;
        	mGuideBtnClose = null;
        }

        // 뷰어 설정에 따라 이미지 사이즈 조정후, 화면에 보여준다.
        createScrollMode(mVerScreenWidth, mVerScreenHeight);
        createSlideMode(mVerScreenWidth, mVerScreenHeight);
    }
    
    private void reCreateUI() {
    	// Rebuilds both strips for whichever book is now selected, inside the same activity. The
    	// book data, image array, factory and view lists are all replaced, then the strips are
    	// rebuilt as in onCreate.
    	m_BookItem = mBookMgr.getSelectBook(); 
    	
       	mContentSize = m_BookItem.getResCatoonImgSize() + 1;
    	
        mIsFailOpenCatoon = false;
        
        m_BookItem.setBookData(this, mBookMgr, true);

        mPageIndexByScrollMode = m_BookItem.getPageIndex();
        if (mPageIndexByScrollMode < 1) mPageIndexByScrollMode = 1;
        if (mPageIndexByScrollMode >= mContentSize) mPageIndexByScrollMode = mContentSize - 2;

    	if (m_arrCatoonImg != null) {
    		m_arrCatoonImg = null;
    	}

    	if (m_arrCatoonImg == null) m_arrCatoonImg = new Bitmap[mContentSize];
    	
    	if (mImgFactory != null) {
    		mImgFactory = null;
    	}    		
    	
    	// The lists are cleared before the new factory is built and before the strip builders
    	// append, so list index k again matches child k.
    	if (mListScrollImageView != null) mListScrollImageView.clear();
    	if (mListSlideImageView != null) mListSlideImageView.clear();

    	mImgFactory = new SimpleComicImageFactory(this, m_BookItem, mListScrollImageView, mListSlideImageView, mBookMgr, mContentSize);	
    	
        // 뷰어 설정에 따라 이미지 사이즈 조정후, 화면에 보여준다.
        createScrollMode(mVerScreenWidth, mVerScreenHeight);
        createSlideMode(mVerScreenWidth, mVerScreenHeight);
    }
    
	/**
	 * Scales one page to the given width and keeps its aspect ratio. Example: a 600x900 sample on
	 * a 480-wide screen gives rate 0.8 and a 480x720 image. The width may then zoom from 480 to
	 * 1440 and the height from 720 to 2160.
	 */
	private void createScrollMode(int nScreenWidth, int nScreenHeight) {
    	mHorScreenWidth = nScreenWidth;
    	mHorScreenHeight = nScreenHeight;
    	mAlignCenter = true;

    	// MoveStyle에 기본 이미지 크기 설정한다.
    	Bitmap tempBitmap = mImgFactory.getLastCatoonImg();
    	mCatoonResImgWidth = tempBitmap.getWidth();
		mCatoonResImgHeight = tempBitmap.getHeight();
		
		mScrollStyleValue.mImgResWidth = mCatoonResImgWidth;
    	mScrollStyleValue.mImgResHeight = mCatoonResImgHeight;

    	// The sample is needed only for its size and is recycled at once. Later code must use the
    	// stored dimensions, not this bitmap.
    	tempBitmap.recycle();
	
	    // scroll mode 모두 기본 값으로 초기화
		mScrollStyleValue.mImgMinWidth = mHorScreenWidth;
		mScrollStyleValue.mImgMaxWidth = (int) (mHorScreenWidth * 3.0f);        
	    //가로넓이 기준으로 폭 크기를 변경하고, 높이값도 비율에 맞춰서 크기를 조정한다.
        mScrollStyleValue.mImgResWidth = mHorScreenWidth;
        float hRate = mHorScreenWidth / (float) mCatoonResImgWidth;
        mScrollStyleValue.mImgResHeight = (int) (mCatoonResImgHeight * hRate);
        mScrollStyleValue.mImgMinHeight = mScrollStyleValue.mImgResHeight;
        mScrollStyleValue.mImgMaxHeight = (int) (mScrollStyleValue.mImgResHeight * 3.0f);
        
        mScrollStyleValue.mImageHeight = mScrollStyleValue.mImgResHeight;
        // From here on mImgResHeight includes the gap, so it is the distance from one page's top
        // to the next. With a 720 image and a 10 gap the pitch is 730.
        mScrollStyleValue.mImgResHeight += mScrollStyleValue.mMarginValue;
        mScrollStyleValue.mImgWidth = mScrollStyleValue.mImgResWidth;
        mScrollStyleValue.mImageViewHeight = mScrollStyleValue.mImgResHeight;  

        mScrollStyleValue.mScaleImageWidth = mScrollStyleValue.mImgWidth;
        mScrollStyleValue.mScaleImageHeight = mScrollStyleValue.mImageHeight;
        mScrollStyleValue.mScaleMarginHeight = mScrollStyleValue.mMarginValue;
        mScrollStyleValue.mScaleImageViewHeight = mScrollStyleValue.mImageViewHeight;
        
        mScrollStyleValue.mMoveStyleFrmWidth = mScrollStyleValue.mImgWidth;  // 가로넓이 동일하게 처리
        // The scroll frame spans every position including the end stops. With pitch 730 and 12
        // positions it is 8760 high.
        mScrollStyleValue.mMoveStyleFrmHeight = mScrollStyleValue.mImageViewHeight * mContentSize;
        
        //////////////////////////////////
        
        mFrmScrollView = (FullScrollView) findViewById(R.id.fsv);
        mFrmScrollView.setFadingEdgeLength(0);
        mFrmScrollView.setVerticalFadingEdgeEnabled(false);
        mFrmScrollView.setHorizontalFadingEdgeEnabled(false);
        
        LinearLayout ll = (LinearLayout) findViewById(R.id.svlat);
        // Old children are removed so a rebuild does not append a second set after the first.
        ll.removeAllViews();
        
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams)ll.getLayoutParams();
        para.gravity = Gravity.NO_GRAVITY;
        
        ll.setLayoutParams(para);
        // Each position gets one FIT_XY view, so the bitmap stretches to exactly the width and
        // height in its params. The gap is a bottom margin, not part of the view.
        for (int k = 0; k < mContentSize; ++k) {
        	ScrollImageView iv = new ScrollImageView(this);
        	iv.setScaleType(ImageView.ScaleType.FIT_XY);
        	
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScrollStyleValue.mImgWidth, mScrollStyleValue.mImageHeight);
        	
			params.bottomMargin = mScrollStyleValue.mMarginValue;
        	ll.addView(iv, params);
        	mListScrollImageView.add(iv);
        }
    }

	/**
	 * Uses the sample size recorded by createScrollMode, so it must run after it. Pages lie side
	 * by side, and the gap is added to the width to give the horizontal pitch mImageViewWidth.
	 */
	private void createSlideMode(int nScreenWidth, int nScreenHeight) {
		mHorScreenWidth = nScreenWidth;
		mHorScreenHeight = nScreenHeight;

    	// MoveStyle에 기본 이미지 크기 설정한다.
        mSlideStyleValue.mImgResWidth = mCatoonResImgWidth;
    	mSlideStyleValue.mImgResHeight = mCatoonResImgHeight;
    	
		mSlideStyleValue.mImgMinWidth = mHorScreenWidth;
		mSlideStyleValue.mImgMaxWidth = (int) (mHorScreenWidth * 3.0f);        
	    //가로넓이 기준으로 폭 크기를 변경하고, 높이값도 비율에 맞춰서 크기를 조정한다.

        //조정된 이미지 크기 적용
        mSlideStyleValue.mImgResWidth = mHorScreenWidth;
        float hRate = mHorScreenWidth / (float) mCatoonResImgWidth;
        mSlideStyleValue.mImgResHeight = (int) (mCatoonResImgHeight * hRate);
        mSlideStyleValue.mImgMinHeight = mSlideStyleValue.mImgResHeight;
        mSlideStyleValue.mImgMaxHeight = (int) (mSlideStyleValue.mImgResHeight * 3.0f);
        
        mSlideStyleValue.mImageHeight = mSlideStyleValue.mImgResHeight;
        
        mSlideStyleValue.mImgWidth = mSlideStyleValue.mImgResWidth;
        // After this addition mImgResWidth is width plus gap. A 480 width with a 10 gap gives a
        // pitch of 490.
        mSlideStyleValue.mImgResWidth += mSlideStyleValue.mMarginValue;
        mSlideStyleValue.mImageViewWidth = mSlideStyleValue.mImgResWidth;
        mSlideStyleValue.mScaleImageWidth = mSlideStyleValue.mImgWidth;
        mSlideStyleValue.mScaleMarginWidth = mSlideStyleValue.mMarginValue;
        mSlideStyleValue.mScaleImageViewWidth = mSlideStyleValue.mImageViewWidth;

        mSlideStyleValue.mScaleImageHeight = mSlideStyleValue.mImageHeight;
        mSlideStyleValue.mScaleMarginHeight = mSlideStyleValue.mMarginValue;
        mSlideStyleValue.mScaleImageViewHeight = mSlideStyleValue.mImageViewHeight;
        
     
        // Only one page is visible across, so the frame height is a single image height while the
        // width is the pitch times every position.
        mSlideStyleValue.mMoveStyleFrmHeight = mSlideStyleValue.mImageHeight;
        mSlideStyleValue.mMoveStyleFrmWidth  = mSlideStyleValue.mImageViewWidth * mContentSize;  // 전체 슬라이드 길이는 이미지 갯수 * 1장의 슬라이드 넓이로 처리
 
        mFrmSlideView = (FullSlideView) findViewById(R.id.fsv_Slide);
        mFrmSlideView.setFadingEdgeLength(0);
        mFrmSlideView.setVerticalFadingEdgeEnabled(false);
        mFrmSlideView.setHorizontalFadingEdgeEnabled(false);
        
        LinearLayout ll = (LinearLayout) findViewById(R.id.svlat_Slide);
        // Old children are cleared before the loop adds one view per position with a right-margin
        // gap, matching the order of mListSlideImageView.
        ll.removeAllViews();
        
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams)ll.getLayoutParams();
        para.gravity = Gravity.NO_GRAVITY;
        
        ll.setLayoutParams(para);
        for (int k = 0; k < mContentSize; ++k) {
        	ScrollImageView iv = new ScrollImageView(this);
        	iv.setScaleType(ImageView.ScaleType.FIT_XY);
        	
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSlideStyleValue.mImgWidth, mSlideStyleValue.mImageHeight);
        	
			params.rightMargin = mSlideStyleValue.mMarginValue;
        	ll.addView(iv, params);
        	mListSlideImageView.add(iv);
        }
    }

    /**
     * Reads the live display height, which changes with rotation, unlike the values captured in
     * onCreate.
     */
    public int getScreenHeight() {
		return ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}
    
	/**
	 * The menu key toggles the menu; on the error screen mMenu is null and nothing happens. Back
	 * first closes an open menu, otherwise it goes to BackKeyCloser. Both back paths consume the
	 * key, so the default finish never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu이벤트 발생시,(Screen Menu, Hot Key Menu 모두 포함)
		if (keyCode == KeyEvent.KEYCODE_MENU) { // 단말기의 Menu Key를 누루면 동작함.
			if (mMenu != null) showMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMenu != null && mMenu.getVisibility() == View.VISIBLE) {
				_showMenuLat(false);
			    return true;
			}
			if (mBackKeyCloser != null) {
				mBackKeyCloser.onBackPressedViewer();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Saves the page and writes a user-close log only when a book was actually opened. It then
	 * finishes this activity and opens the library with a slide animation.
	 */
	@Override
	public void goBackPressed() {
		if (!mIsFailOpenCatoon) {
			saveCatoonInfo();
			this.mBookMgr.setBookLog(this, m_BookItem.getKey(), IPubUtility.getDatatime(), ConfigValue.gRecentUsedBkStatus_UserClose);
		}
		
	    finish();
	    Intent intent = new Intent(this, LibActivity.class);
	    startActivity(intent);
	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Rebuilds the visible mode for the new display size. The menu is toggled because its layout
	 * differs between portrait and landscape. A rotation started from the menu hides it first, so
	 * this toggle re-inflates it in the new orientation. The error screen has neither, so it is
	 * left as it is.
	 */
	@Override
   	public void onConfigurationChanged(Configuration newConfig) {
       	// The error screen has no strips or menu to rebuild, hence the early return.
       	super.onConfigurationChanged(newConfig);
       	if (mIsFailOpenCatoon) return;
       	
       	// UI 재구성
	    final int nScreenWidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	    final int nScreenHeight = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

	    // Only the visible mode is laid out again. The hidden strip keeps its old geometry until
	    // the view-mode button relays it at the live size.
	    if (mBookMgr.mImgViewerStyle == 1) changeViewMode_Slide(nScreenWidth, nScreenHeight);
	    else changeViewMode_Scroll(nScreenWidth, nScreenHeight, 0, 1);

        // change layout
        showMenu();       
	}
	
	/**
	 * Only calls super; the wake lock is released in onStop instead.
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		// onRestart runs before onStart, so when the activity returns from the background the lock
		// is acquired here and onStart's null check skips a second one.
		super.onRestart();
		
		if (this.m_WakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			this.m_WakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
			this.m_WakeLock.acquire();
		}
	}

	@Override
	protected void onStart() {
		// The first start places both strips at the saved page. Later starts only relay the
		// visible mode at the live screen size, because rotation or fit changes may have happened
		// while stopped.
		super.onStart();

		if (!mIsFailOpenCatoon) {
		    if (this.m_WakeLock == null) {
		        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		        this.m_WakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
		        this.m_WakeLock.acquire();
		    }

		    if (mIsFirstStart) {
		      	if (mBookMgr.mImgViewerStyle == 1) {
		       		mFrmScrollView.setVisibility(View.INVISIBLE);
		       		mFrmSlideView.setVisibility(View.VISIBLE);
		       		
			    	// showInit on the slide strip returns the x offset to start from, which is
			    	// then applied after the scale pass.
			    	int nScrollX = mFrmSlideView.showInit(!m_BookItem.isReadDirection_Reverse(), mContentSize, mPageIndexByScrollMode);
			    	mFrmScrollView.showInit(mContentSize);
			    	
					if (nScrollX == 0) ++nScrollX; // 위치가 0이면 1로 보정
			    	mFrmSlideView.scrollToAfterScale(nScrollX, 0);
			    	// In slide mode the hidden scroll strip is still laid out at the portrait size
			    	// and positioned at the current page, ready for a mode switch.
			    	changeViewMode_Scroll(mVerScreenWidth, mVerScreenHeight, 0, 1); 
		       	} else {
		       		mFrmScrollView.setVisibility(View.VISIBLE);
		       		mFrmSlideView.setVisibility(View.INVISIBLE);

		       		// The horizontal size is reset to the portrait size from onCreate before the
		       		// scroll strip is placed.
		       		mHorScreenWidth = mVerScreenWidth;
		       		mHorScreenHeight = mVerScreenHeight; 
		       		
			    	mFrmSlideView.showInit(!m_BookItem.isReadDirection_Reverse(), mContentSize, mPageIndexByScrollMode);
			    	mFrmScrollView.showInit(mContentSize);
			    	
			    	// The hidden slide strip is parked one pixel from its left edge.
			    	mFrmSlideView.scrollToAfterScale(1, 0);
			    	
			    	// The offset is the page times the pitch plus one pixel. Page 3 with pitch 730
			    	// gives 2191.
			    	int nScrollY = mPageIndexByScrollMode * mScrollStyleValue.mImageViewHeight;
					++nScrollY;
					
					mFrmScrollView.scrollToAfterScale(0, nScrollY);
		       	}

		    } else {
		    	if (mBookMgr.mImgViewerStyle == 1) {
		       		final int nScreenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			        final int nScreenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

				    changeViewMode_Slide(nScreenWidth, nScreenHeight);
		    		// The redraw is posted so it runs after the layout pass triggered by the new
		    		// child sizes.
		    		mFrmSlideView.post(new Runnable() {
		            	public void run() {
		            		mFrmSlideView.invalidate(); 
		            	}
		            });
		       	} else {
		       		final int nScreenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			        final int nScreenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
			        
				    changeViewMode_Scroll(nScreenWidth, nScreenHeight, 0, 1);
		        	mFrmScrollView.post(new Runnable() {
		            	public void run() {
		            		mFrmScrollView.invalidate(); 
		            	}
		            });
		        	
		       	}
		    }
		    
		    // Only the successful-open path clears this flag, so on the error screen every start
		    // counts as first and does nothing.
		    mIsFirstStart = false;
	    }
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The rights check runs off the UI thread on every resume. Any exception is swallowed,
	    // which leaves m_nStatusNextBook as it was, so checkNextBook may query again later.
	    new Thread(new Runnable() {
	    	public void run() {
	    		try {
		    		availableNextBook();
	    		} catch (Exception e) {
	    			
	    		}
	    	}
	    }).start();
	}
	
	@Override
	    protected void onDestroy() {
		// On the failed-open path the image factory was never created.
		mBookMgr.updateDB_ImageViewer(this);

		// On the failed-open path mContentSize is below 3 and mImgFactory was never created, so
		// this guard skips destroy.
		if (mContentSize > 2) mImgFactory.destroy();
		
		// Releases the lock again in case onStop did not; the null check prevents a double
		// release.
		if (this.m_WakeLock != null) {
	        this.m_WakeLock.release();
	        this.m_WakeLock = null;
	    }
		
	    super.onDestroy();
	}
		
	private void saveCatoonInfo() {
		// The page index is the page itself in both modes, whatever the reading direction.
    	int nPageIndex = mPageIndexByScrollMode;

		// Only the trailing page index carries this activity's state; updateBookData then stores
		// the book.
		m_BookItem.setBookData(this, mBookMgr, true, -1, "", -1, -1, nPageIndex); // 현재 페이지 인덱스를 DB에 기억
		mBookMgr.updateBookData(this, m_BookItem);	    
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	    // Releasing on stop lets the screen dim while the viewer is not visible. onRestart or
	    // onStart take the lock again.
	    if (this.m_WakeLock != null) {
	        this.m_WakeLock.release();
	        this.m_WakeLock = null;
	    }
	}
	
	//////////////////////////////////////////////////////////
	// UI(Menu, Temp) Methods
	/////////////////////////////////////////////////////////
	public void showMenu() {
		// Requires mMenu to exist; callers on the error screen guard against it being null.
		if (mMenu.getVisibility() == View.VISIBLE) {
			_showMenuLat(false);
		} else {
			_showMenuLat(true);
		}		
	}

	/**
	 * Hiding only makes the menu invisible. Showing rebuilds it from scratch each time with the
	 * layout for the current orientation, so the button fields and listeners always point at the
	 * newly inflated views.
	 */
	private void _showMenuLat(boolean show) {
		if (!show) {
			mMenu.setVisibility(View.INVISIBLE);
		} else {
			mMenu.removeAllViews();
			RelativeLayout latMenuFrm = null;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				latMenuFrm = (RelativeLayout) View.inflate(this, R.layout.lat_viewer_catoon_menu_ver, null);	
			} else {
				latMenuFrm = (RelativeLayout) View.inflate(this, R.layout.lat_viewer_catoon_menu_hor, null);	
			}
			mMenu.addView(latMenuFrm);
			
			TextView tvBookTitle = (TextView) latMenuFrm.findViewById(R.id.tocTitle);
			tvBookTitle.setText(m_BookItem.getTitle());
			
			mBtnLibActivity = (ImageButton) latMenuFrm.findViewById(R.id.cvMenuBtn_MyLib);
			mBtnLibActivity.setOnClickListener(this);

			LinearLayout fitSizeLat = (LinearLayout) latMenuFrm.findViewById(R.id.cvMenuBtn_FitSizeLat);
			fitSizeLat.setOnClickListener(this);
			
			mBtnFitSizeScreen = (ImageButton) latMenuFrm.findViewById(R.id.cvMenuBtn_FitSize);
			mBtnFitSizeScreen.setOnClickListener(this);

			LinearLayout viewModeLat = (LinearLayout) latMenuFrm.findViewById(R.id.idCatoonMenu_ViewModeLat);
			viewModeLat.setOnClickListener(this);
			
			mBtnViewMode = (ImageButton) latMenuFrm.findViewById(R.id.idCatoonMenu_ViewMode);
			mBtnViewMode.setOnClickListener(this);
			
			TextView tvViewMode = (TextView) latMenuFrm.findViewById(R.id.idCatoonMenu_ViewModeTv);
			tvViewMode.setOnClickListener(this);

			// The button advertises the mode you would switch to: in slide mode it shows the
			// scroll icon and label, and in scroll mode the slide ones.
			if (mBookMgr.mImgViewerStyle == 1) {
				mBtnViewMode.setImageResource(R.drawable.cartoon_scroll);
				tvViewMode.setText("스크롤");
			} else {
				mBtnViewMode.setImageResource(R.drawable.cartoon_slide);
				tvViewMode.setText("슬라이드");
			}


			LinearLayout rotateScreenLat = (LinearLayout) latMenuFrm.findViewById(R.id.idCatoonMenu_RotateScreenLat);
			rotateScreenLat.setOnClickListener(this);

			mBtnRotateScreen = (ImageButton) latMenuFrm.findViewById(R.id.idCatoonMenu_RotateScreen);
			mBtnRotateScreen.setOnClickListener(this);
						
			mPageNumberView = (TextView) latMenuFrm.findViewById(R.id.pageNumber);
			mPageNavigator = (SeekBar) latMenuFrm.findViewById(R.id.evPageNavigator);
			// Progress 0..max maps to pages 1..mContentSize-2. With 12 positions the maximum is 9,
			// which covers ten pages.
			mPageNavigator.setMax(mContentSize-3); // 양쪽정지 뺌
			
			mPageNavigator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Slide mode sets the page to progress+1 and moves there directly. Scroll mode
					// computes (progress+1) times the pitch plus one and leaves
					// mPageIndexByScrollMode to _loadImageByScrollChanged.
					if (mBookMgr.mImgViewerStyle == 1) {
						int nPos = seekBar.getProgress();

						mPageIndexByScrollMode = nPos + 1;
						mFrmSlideView.doMovePage(mPageIndexByScrollMode);
					} else {
						int nPos = seekBar.getProgress() + 1;
						
						int nScrollY = nPos * mScrollStyleValue.mImageViewHeight; // 이미지 높이만큼 Offset
						++nScrollY;
						mFrmScrollView.scrollToAfterScale(mFrmScrollView.getScrollX(), nScrollY);
			            mFrmScrollView.post(new Runnable() {
			            	public void run() {
			            		mFrmScrollView.invalidate(); 
			            	}
			            });	
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// While dragging, the label shows progress+1 without moving the strip; the
					// move happens only when the thumb is released.
					updatePageNumView(progress+1);
				}
			});
			// setProgress fires onProgressChanged only when the value changes, so the explicit
			// label update covers reopening the menu on the same page.
			mPageNavigator.setProgress(mPageIndexByScrollMode - 1);
			updatePageNumView(mPageIndexByScrollMode);
			
			// show Menu UI
			mMenu.setVisibility(View.VISIBLE);
		}
	}
	
	private void changeActivity() {
		goBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// The id comparisons with field buttons are null-checked, because the guide and the
		// error-screen library button may not exist.
		int viewId = v.getId();
		
		if (mBtnLibActivity != null && viewId == mBtnLibActivity.getId()) {
			changeActivity();
		} else if (mGuideBtnClose != null && viewId == mGuideBtnClose.getId()) {
        	// In either reading direction, a ticked box saves the guide as hidden for this book
        	// from now on. The overlay is removed whether or not the box was ticked.
        	if (m_BookItem.isReadDirection_Reverse()) {
        		CheckBox cb = (CheckBox) this.findViewById(R.id.ComicGuideBtnNotUsed);
        		if (cb.isChecked()) {
        			m_BookItem.setHelpGuideUiVisible(ConfigValue.gHelpGuideUi_InVisible);
        			mBookMgr.savePref_Book(this, m_BookItem);
        		}
        	} else {
        		CheckBox cb = (CheckBox) this.findViewById(R.id.ComicGuideBtnNotUsed);
        		if (cb.isChecked()) {
        			m_BookItem.setHelpGuideUiVisible(ConfigValue.gHelpGuideUi_InVisible);
        			mBookMgr.savePref_Book(this, m_BookItem);
        		}
        	}
        	
			mRootLat.removeView(mGuideLat);
			mGuideLat = null;
			
		}else if (viewId == R.id.cvMenuBtn_FitSize || viewId == R.id.cvMenuBtn_FitSizeLat) {
			// Relaying at the live size recomputes every size from the sample dimensions and the
			// gap dimension, which discards any zoom and refits the page to the screen width.
			if (mBookMgr.mImgViewerStyle == 1) {
				final int nScreenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		        final int nScreenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

				changeViewMode_Slide(nScreenWidth, nScreenHeight);
	    		
	        	mFrmSlideView.post(new Runnable() {
	            	public void run() {
	            		mFrmSlideView.invalidate(); 
	            	}
	            });
	       	} else {
	       		final int nScreenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		        final int nScreenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

			    changeViewMode_Scroll(nScreenWidth, nScreenHeight, 0, 1);
			    
	        	mFrmScrollView.post(new Runnable() {
	            	public void run() {
	            		mFrmScrollView.invalidate(); 
	            	}
	            });
	       	}	        
		} else if (viewId == R.id.idCatoonMenu_RotateScreen || viewId == R.id.idCatoonMenu_RotateScreenLat) {
			// Requests the orientation opposite to the current one, which also fixes the
			// orientation so the sensor does not turn it back. The showMenu here hides the menu
			// before onConfigurationChanged reopens it.
			if (mFixedScreenVertical) mFixedScreenVertical = false;
			else mFixedScreenVertical = true;

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			showMenu();
		} else if (viewId == R.id.idCatoonMenu_ViewMode || viewId == R.id.idCatoonMenu_ViewModeTv || viewId == R.id.idCatoonMenu_ViewModeLat) {
			// The activity-level lookup finds the label because the inflated menu is attached
			// under mMenu.
			TextView tvViewMode = (TextView) this.findViewById(R.id.idCatoonMenu_ViewModeTv);
		    
		    // Style 1 (slide) switches to 2 (scroll) and the other way round. Both relays place
		    // the strip at mPageIndexByScrollMode, so the page carries over between modes.
		    if (mBookMgr.mImgViewerStyle == 1) {
		    	mBookMgr.mImgViewerStyle = 2;
		    	
		    	mBtnViewMode.setImageResource(R.drawable.cartoon_slide);
		    	tvViewMode.setText("슬라이드");			

	        	mFrmScrollView.setVisibility(View.VISIBLE);
	        	mFrmSlideView.setVisibility(View.INVISIBLE);
	        	
				final int nScreenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		        final int nScreenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	
			    changeViewMode_Scroll(nScreenWidth, nScreenHeight, 0, 1);
			    
	        	mFrmScrollView.post(new Runnable() {
	            	public void run() {
	            		mFrmScrollView.invalidate(); 
	            	}
	            });
		    }	
		    else {
		    	mBookMgr.mImgViewerStyle = 1;

		    	mBtnViewMode.setImageResource(R.drawable.cartoon_scroll);
		    	tvViewMode.setText("스크롤");
		    	
	        	mFrmScrollView.setVisibility(View.INVISIBLE);
	        	mFrmSlideView.setVisibility(View.VISIBLE);
	        	
				final int nScreenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		        final int nScreenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

			    changeViewMode_Slide(nScreenWidth, nScreenHeight);
		    }

		    // The menu is open when its buttons are clicked, so this toggle closes it.
		    showMenu();
	    }
	}
	
	/**
	 * m_nStatusNextBook starts at -99, meaning not yet checked. Here it becomes -88 when the book
	 * has no next book, or takes the result code from ContentServer.send_IsRO. Temporary download
	 * info is kept only on success and reset otherwise.
	 */
	public void availableNextBook() {
		if (m_BookItem == null) return;
		
		BookMgr mgr = BookMgr.getInstance();
		if (!m_BookItem.isNextBook()) {
			m_nStatusNextBook = -88; // 다음화 없음, (보여줄 필요가 없음)
			mgr.initTempDownloadContentInfo();
		} else {
			String strNextContentId = m_BookItem.getNextKey();

			StringBuilder sbResultMsg = new StringBuilder();
			StringBuilder sbServerTime = new StringBuilder();
			StringBuilder sbEndDate = new StringBuilder();
			StringBuilder sbNextContentId = new StringBuilder();
			
			m_nStatusNextBook = ContentServer.send_IsRO(sbResultMsg, sbServerTime, sbEndDate, sbNextContentId, ConfigPath.m_defContentRightsUrl, mgr.getUserId(), mgr.getDeviceId(), strNextContentId);
			if (m_nStatusNextBook == ConfigValue.RC_RO_Succ) {

				// Records the next key together with the server-returned id, end date and server
				// time as BookMgr's temporary download info.
				mgr.setTempDownloadContentInfo(strNextContentId, sbNextContentId.toString(), "1", "", sbEndDate.toString(), sbServerTime.toString(), "EPUB", "EPUB");
			}
			else {
				mgr.initTempDownloadContentInfo();
			}
		}
	}
	
	/**
	 * Serial goods get a wording for an episode instead of a book.
	 */
	public void isPrefBook() {
		String strMsg = "도서의 첫 페이지 입니다.";
		if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
			strMsg = "연재의 첫 페이지 입니다.";
		}
		Toast toast = Toast.makeText(ComicActivity.this, strMsg, Toast.LENGTH_SHORT);
		toast.show();				
	}
	
	/**
	 * Reached at the end of the strip through showLastPage. With a next book the purchase state
	 * decides the dialog; without one a toast says this is the last page.
	 */
	public void isNextBook() {
		// 다음화가 있을 경우=> DOWNLOAD 탭을 하면 다운로드를 받을 수 있다.
		// 다음화가 없을 경우=> 마지막 페이지 입니다. 라고 text를 출력
		
		if (m_BookItem.isNextBook()) {
			checkNextBook();
		} else {	
			String strMsg = "도서의 마지막 페이지 입니다.";
			if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
				strMsg = "연재의 마지막 페이지 입니다.";
			}
			Toast toast = Toast.makeText(ComicActivity.this, strMsg, Toast.LENGTH_SHORT);
			toast.show();		
		}
	}
	
	/**
	 * At -88 nothing is shown. At -99 the background check has not stored a result yet, so the
	 * query runs here on the calling thread. On success the next book is opened if it is already
	 * in the library, or offered for download; any other code, including a failed query, leads to
	 * the purchase dialog.
	 */
	private void checkNextBook() {
		if (m_nStatusNextBook == -88) {
			return;
		}

		boolean isROBk = false;
		BookMgr mgr = BookMgr.getInstance();

		if (m_nStatusNextBook == -99) {			
			mgr.initTempDownloadContentInfo();
			
			String strNextContentId = m_BookItem.getNextKey();

			StringBuilder sbResultMsg = new StringBuilder();
			StringBuilder sbServerTime = new StringBuilder();
			StringBuilder sbEndDate = new StringBuilder();
			StringBuilder sbNextContentId = new StringBuilder();

			m_nStatusNextBook = ContentServer.send_IsRO(sbResultMsg, sbServerTime, sbEndDate, sbNextContentId, ConfigPath.m_defContentRightsUrl, mgr.getUserId(), mgr.getDeviceId(), strNextContentId);
			if (m_nStatusNextBook == ConfigValue.RC_RO_Succ) {
				mgr.setTempDownloadContentInfo(strNextContentId, sbNextContentId.toString(), "1", "", sbEndDate.toString(), sbServerTime.toString(), "EPUB", "EPUB");
				
				isROBk = true;
			}
		}
		else 
		if (m_nStatusNextBook == ConfigValue.RC_RO_Succ) isROBk = true;

		if (isROBk) {
			// 구매한 도서일 경우
			if (mgr.getBook(m_BookItem.getNextKey()) != null) {
				// 이미 다운로드한 경우
				openNextBook();
			} else {
				downloadNextBook();
			}
		} else {
			buyNextBook();
		}
	}	
	
	private void openNextBook() {
		// Every key, back included, is consumed and the dialog cannot be cancelled, so only the
		// two buttons close it and clear mIsOpenDialog.
		if (!mIsOpenDialog) {
			mIsOpenDialog = true;
			
			String strMsg = "도서의 마지막 페이지 입니다.\n시리즈의 다음 도서를 여시겠습니까?";
			if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
				strMsg = "연재의 마지막 페이지 입니다.\n연재의 다음 화를 여시겠습니까?";
			}
			new AlertDialog.Builder(this)
			.setMessage(strMsg)
			.setPositiveButton("도서 열기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 확인 루틴
					mIsOpenDialog = false;
					
					goOpenNextBook();
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 취소 루틴
					mIsOpenDialog = false;
				}
			})
		    .setOnKeyListener(new DialogInterface.OnKeyListener() {
	    		 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    			 if (keyCode == KeyEvent.KEYCODE_BACK) {
	    				 return true;
	    			 }
	    			 return true;
	    		   }
	    		})
			.setCancelable(false)
			.show();
		}
	}
	
	/**
	 * The current book's page and close log are written before the selection moves to the next
	 * book. RedirectComicActivity is started before this one finishes.
	 */
	private void goOpenNextBook() {
		saveCatoonInfo();
		mBookMgr.setBookLog(this, m_BookItem.getKey(), IPubUtility.getDatatime(), ConfigValue.gRecentUsedBkStatus_UserClose);
		Book openBook = mBookMgr.getBook(m_BookItem.getNextKey());
		mBookMgr.setSelectedBook(openBook);
		
		Intent intent = new Intent(this, RedirectComicActivity.class);
		startActivity(intent);
		
		finish();
	}
	
	private void buyNextBook() {
		if (!mIsOpenDialog) {
			mIsOpenDialog = true;
			
			String strMsg = "도서의 마지막 페이지 입니다.\n시리즈의 다음 도서를 구매하시겠습니까?";
			if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
				strMsg = "연재의 마지막 페이지 입니다.\n연재의 다음 화를 구매하시겠습니까? ";
			}
			new AlertDialog.Builder(this)
			.setMessage(strMsg)
			.setPositiveButton("구매", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 확인 루틴
					mIsOpenDialog = false;
					
					goBuyBook();
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 취소 루틴
					mIsOpenDialog = false; // 다시 구매가 가능하도록 한다. 
				}
			})
		    .setOnKeyListener(new DialogInterface.OnKeyListener() {
	    		 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    			 if (keyCode == KeyEvent.KEYCODE_BACK) {
	    				 return true;
	    			 }
	    			 return true;
	    		   }
	    		})
			.setCancelable(false)
			.show();
		}
	}
    /**
     * Starts the library, then finishes this viewer.
     */
    public void changeActivity_Library()
    {
	    Intent intent = new Intent(this, LibActivity.class);
	    startActivity(intent);
	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  	    finish();
    }
	
    /**
     * Saves and logs first, then leaves for the library and starts the purchase. The group flag is
     * true unless the book's group type is single.
     */
    private void goBuyBook() {
    	saveCatoonInfo();
    	mBookMgr.setBookLog(this, m_BookItem.getKey(), IPubUtility.getDatatime(), ConfigValue.gRecentUsedBkStatus_UserClose);
    	changeActivity_Library();
    	
        v_BuyBook(mBookMgr, this, (m_BookItem.mGrpType == ConfigValue.gGrpType_Single ? false : true), m_BookItem.getGrpKey(), m_BookItem.getNextKey());
    }

	private void downloadNextBook() {
		// Same guard and key handling as openNextBook; this key listener returns true for every
		// key.
		if (!mIsOpenDialog) {
			mIsOpenDialog = true;
			
			String strMsg = "도서의 마지막 페이지 입니다.\n시리즈의 다음 도서를 다운로드 하시겠습니까?";
			if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
				strMsg = "연재의 마지막 페이지 입니다.\n연재의 다음 화를 다운로드 하시겠습니까?";
			}
			new AlertDialog.Builder(this)
			.setMessage(strMsg)
			.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 확인 루틴
					mIsOpenDialog = false;
					
					goDownloadBook();
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 취소 루틴
					mIsOpenDialog = false;
				}
			})
		    .setOnKeyListener(new DialogInterface.OnKeyListener() {
	    		 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    			 return true;
	    		   }
	    		})
			.setCancelable(false)
			.show();
		}
	}
	
	/**
	 * Saves and logs as when closing, then hands over to the download screen and finishes.
	 */
	private void goDownloadBook() {
		saveCatoonInfo();
		mBookMgr.setBookLog(this, m_BookItem.getKey(), IPubUtility.getDatatime(), ConfigValue.gRecentUsedBkStatus_UserClose);
		Intent intent = new Intent(this, DownloadBookActivity.class);
		intent.putExtra("NextContentEndDatex2", "Flash");
		startActivity(intent);
		
		finish();
	}

    private void updatePageNumView(int page){
		// The denominator excludes the two end stops, so page 3 of ten images reads "3 / 10".
		mPageNumberView.setText(String.format("%d / %d", page, mContentSize - 2));
	}
    
	/////////////////////////////////////////////////////////
	// 방향변경 이벤트에 대한 이미지 UI처리
	/////////////////////////////////////////////////////////	

	public boolean isReadDirection_Reverse() {
		// Only slide mode (style 1) honours the book's reversed direction. Scroll mode and any
		// other style always report normal order.
		boolean isRead = false;

		switch (mBookMgr.mImgViewerStyle) {
			case 1:
				isRead = m_BookItem.isReadDirection_Reverse();
				break;
			case 2:
				isRead = false;
				break;
			default:
				isRead = false;
				break;
		}

		return isRead;
	}
	
	/**
	 * Like changeViewMode_Scroll, but the minimum width is two thirds of the screen (480 gives
	 * 320). It leaves mImgMinHeight, mImgMaxHeight and the mScale fields unchanged and does not
	 * call calcPagePosition.
	 */
	public void changeViewMode_Scroll_HorizontalFull(int nScreenWidth, int nScreenHeight, int nScrollX, int nScrollY) {
		mScrollStyleValue.mMarginValue = (int) this.getResources().getDimension(R.dimen.dim_comic_ScrollMode_Image_Gap);
    	
		mHorScreenWidth = nScreenWidth;
    	mHorScreenHeight = nScreenHeight; 
    	
    	mAlignCenter = true;
        mScrollStyleValue.mImgResWidth = mCatoonResImgWidth;
        mScrollStyleValue.mImgResHeight = mCatoonResImgHeight;
		mScrollStyleValue.mImgMinWidth = mHorScreenWidth * 2 / 3;
		mScrollStyleValue.mImgMaxWidth = (int) (mHorScreenWidth * 3.0f);
        
        //가로넓이 기준으로 폭 크기를 변경하고, 높이값도 비율에 맞춰서 크기를 조정한다.
        mScrollStyleValue.mImgResWidth = nScreenWidth;
        float hRate = mScrollStyleValue.mImgResWidth / (float) mCatoonResImgWidth;
        mScrollStyleValue.mImgResHeight = (int) (mCatoonResImgHeight * hRate);

        mScrollStyleValue.mImageHeight = mScrollStyleValue.mImgResHeight;
        mScrollStyleValue.mImgResHeight += mScrollStyleValue.mMarginValue;
        mScrollStyleValue.mImgWidth = mScrollStyleValue.mImgResWidth;
        mScrollStyleValue.mImageViewHeight = mScrollStyleValue.mImgResHeight;  
        
        mScrollStyleValue.mMoveStyleFrmWidth = mScrollStyleValue.mImgWidth;  // 가로넓이 동일하게 처리
        mScrollStyleValue.mMoveStyleFrmHeight = mScrollStyleValue.mImageViewHeight * mContentSize;

		LinearLayout ll = (LinearLayout) findViewById(R.id.svlat);
		
        // Assumes svlat still holds mContentSize children as built by createScrollMode; each
        // existing view is resized in place.
        for (int k = 0; k < mContentSize; ++k) {
        	ScrollImageView v = (ScrollImageView) ll.getChildAt(k);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			
			params.width = mScrollStyleValue.mImgWidth;
			params.height = mScrollStyleValue.mImageHeight;
			params.bottomMargin = mScrollStyleValue.mMarginValue;
			v.setLayoutParams(params);
        }
        
		mAlignCenter = true;
		
        mScrollStyleValue.mMoveStyleFrmWidth = mScrollStyleValue.mImgWidth;  // 가로넓이 동일하게 처리
        mScrollStyleValue.mMoveStyleFrmHeight = mScrollStyleValue.mImageViewHeight * mContentSize;
        
        // Puts the current page at the top, one pixel past its boundary: page 4 with pitch 730
        // gives 2921.
        int i = mPageIndexByScrollMode * mScrollStyleValue.mImageViewHeight;
		++i;
		
		mFrmScrollView.scrollToAfterScale(0, i);
	}
	
	/**
	 * Resets any zoom by recomputing everything from the sample size. The position always comes
	 * from mPageIndexByScrollMode.
	 */
	public void changeViewMode_Scroll(int nScreenWidth, int nScreenHeight, int nScrollX, int nScrollY) {
		mHorScreenWidth = nScreenWidth;
    	mHorScreenHeight = nScreenHeight;
    	// 항상 scroll mode로 처리시, 가로 폭에 대한 스크롤은 지원하지 않는다!
    	
    	mAlignCenter = true;
    	
    	// The gap is reread from the dimension because doScaleEnd_Scroll replaces mMarginValue
    	// with a scaled value.
    	mScrollStyleValue.mMarginValue = (int) this.getResources().getDimension(R.dimen.dim_comic_ScrollMode_Image_Gap);
        mScrollStyleValue.mImgResWidth = mCatoonResImgWidth;
        mScrollStyleValue.mImgResHeight = mCatoonResImgHeight;
		mScrollStyleValue.mImgMinWidth = mHorScreenWidth;
		mScrollStyleValue.mImgMaxWidth = (int) (mHorScreenWidth * 3.0f);        
	    //가로넓이 기준으로 폭 크기를 변경하고, 높이값도 비율에 맞춰서 크기를 조정한다.
        mScrollStyleValue.mImgResWidth = mHorScreenWidth;
        float hRate = mHorScreenWidth / (float) mCatoonResImgWidth;
        mScrollStyleValue.mImgResHeight = (int) (mCatoonResImgHeight * hRate);
        mScrollStyleValue.mImgMinHeight = mScrollStyleValue.mImgResHeight;
        mScrollStyleValue.mImgMaxHeight = (int) (mScrollStyleValue.mImgResHeight * 3.0f);
        
        mScrollStyleValue.mImageHeight = mScrollStyleValue.mImgResHeight;
        mScrollStyleValue.mImgResHeight += mScrollStyleValue.mMarginValue;
        mScrollStyleValue.mImgWidth = mScrollStyleValue.mImgResWidth;
        mScrollStyleValue.mImageViewHeight = mScrollStyleValue.mImgResHeight;  

        mScrollStyleValue.mScaleImageWidth = mScrollStyleValue.mImgWidth;
        mScrollStyleValue.mScaleImageHeight = mScrollStyleValue.mImageHeight;
        mScrollStyleValue.mScaleMarginHeight = mScrollStyleValue.mMarginValue;
        mScrollStyleValue.mScaleImageViewHeight = mScrollStyleValue.mImageViewHeight;
        
        mScrollStyleValue.mMoveStyleFrmWidth = mScrollStyleValue.mImgWidth;  // 가로넓이 동일하게 처리
        mScrollStyleValue.mMoveStyleFrmHeight = mScrollStyleValue.mImageViewHeight * mContentSize;

        //////////////////////////////////

		LinearLayout ll = (LinearLayout) findViewById(R.id.svlat);
		
        for (int k = 0; k < mContentSize; ++k) {
        	ScrollImageView v = (ScrollImageView) ll.getChildAt(k);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			
			params.width = mScrollStyleValue.mImgWidth;
			params.height = mScrollStyleValue.mImageHeight;
			params.bottomMargin = mScrollStyleValue.mMarginValue;
			v.setLayoutParams(params);
        }
        
        int x = 0; // 초기 이미지의 가로 넓이 크기는 Background크기와 일치하기 때문.
        int y = mPageIndexByScrollMode * mScrollStyleValue.mImageViewHeight;
    	// Page positions are recalculated after the style fields and child sizes change, and
    	// before the scroll that uses them.
    	mFrmScrollView.calcPagePosition();

    	++y;
        mFrmScrollView.scrollToAfterScale(x, y);
	}	

	/**
	 * Slide counterpart of changeViewMode_Scroll: it resets any zoom, resizes the children in
	 * place and places the current page. The return value is always 0.
	 */
	public int changeViewMode_Slide(int nScreenWidth, int nScreenHeight) {
		mHorScreenWidth = nScreenWidth;
    	mHorScreenHeight = nScreenHeight;
    	
    	mSlideStyleValue.mMarginValue = (int) this.getResources().getDimension(R.dimen.dim_comic_SlideMode_Image_Gap);
        mSlideStyleValue.mImgResWidth = mCatoonResImgWidth;
        mSlideStyleValue.mImgResHeight = mCatoonResImgHeight;
        mSlideStyleValue.mImgMinWidth = mHorScreenWidth;
        mSlideStyleValue.mImgMaxWidth = (int) (mHorScreenWidth * 3.0f);        
	    //가로넓이 기준으로 폭 크기를 변경하고, 높이값도 비율에 맞춰서 크기를 조정한다.

        //조정된 이미지 크기 적용
        mSlideStyleValue.mImgResWidth = mHorScreenWidth;
        float hRate = mHorScreenWidth / (float) mCatoonResImgWidth;
        mSlideStyleValue.mImgResHeight = (int) (mCatoonResImgHeight * hRate);
        mSlideStyleValue.mImgMinHeight = mSlideStyleValue.mImgResHeight;
        mSlideStyleValue.mImgMaxHeight = (int) (mSlideStyleValue.mImgResHeight * 3.0f);
        
        mSlideStyleValue.mImageHeight = mSlideStyleValue.mImgResHeight;
        
        mSlideStyleValue.mImgWidth = mSlideStyleValue.mImgResWidth;
        mSlideStyleValue.mImgResWidth += mSlideStyleValue.mMarginValue;
        mSlideStyleValue.mImageViewWidth = mSlideStyleValue.mImgResWidth;
        mSlideStyleValue.mScaleImageWidth = mSlideStyleValue.mImgWidth;
        mSlideStyleValue.mScaleMarginWidth = mSlideStyleValue.mMarginValue;
        mSlideStyleValue.mScaleImageViewWidth = mSlideStyleValue.mImageViewWidth;

        mSlideStyleValue.mScaleImageHeight = mSlideStyleValue.mImageHeight;
        mSlideStyleValue.mScaleMarginHeight = mSlideStyleValue.mMarginValue;
        mSlideStyleValue.mScaleImageViewHeight = mSlideStyleValue.mImageViewHeight;
        
     
        mSlideStyleValue.mMoveStyleFrmHeight = mSlideStyleValue.mImageHeight;
        mSlideStyleValue.mMoveStyleFrmWidth  = mSlideStyleValue.mImageViewWidth * mContentSize;  // 전체 슬라이드 길이는 이미지 갯수 * 1장의 슬라이드 넓이로 처리
        
        //////////////////////////////////

		LinearLayout ll = (LinearLayout) findViewById(R.id.svlat_Slide);
		
        for (int k = 0; k < mContentSize; ++k) {
        	ScrollImageView v = (ScrollImageView) ll.getChildAt(k);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			
			params.width = mSlideStyleValue.mImgWidth;
			params.height = mSlideStyleValue.mImageHeight;
			params.rightMargin = mSlideStyleValue.mMarginValue;
			v.setLayoutParams(params);
        }

        // 이미지가 화면 안에 모두 들어오면 가운데 정렬
		if (mHorScreenWidth >= mSlideStyleValue.mImgWidth && mHorScreenHeight >= mSlideStyleValue.mImageHeight) mAlignCenter = true;
		else mAlignCenter = false;

        /////////////////////////////////
		
    	int x = 0;
    	// In reversed reading order page p sits at position mContentSize-1-p. With 12 positions,
    	// page 1 is position 10, so x is ten pitches.
    	if (m_BookItem.isReadDirection_Reverse()) {
    		int nPageIndex = mContentSize - 1 - mPageIndexByScrollMode;
        	x = nPageIndex * mSlideStyleValue.mImageViewWidth;
    	} else {
    		x = mPageIndexByScrollMode * mSlideStyleValue.mImageViewWidth;
    	} 
    	
        mFrmSlideView.calcPagePosition(mPageIndexByScrollMode);
    	
    	// When the strip already rests at the target, x moves one pixel so the scroll call still
    	// changes the position.
    	if (mFrmSlideView.getScrollX() == x) ++x;

    	mFrmSlideView.scrollToAfterScale(x, 0);
    	
		return 0;
	}
	
	/* SCROLL VIEW */
	public void doScaleStart_Scroll() {
	}
	
	public void doScale_Scroll() {
		// The redraw is posted so it runs on a later pass of the UI loop instead of inside the
		// current gesture event.
		mFrmScrollView.post(new Runnable() {
        	public void run() {
        		mFrmScrollView.invalidate(); 
        	}
        });	
	}

	/**
	 * Clamps the zoom so the width stays between the minimum and maximum, and stores the resulting
	 * width. With width 480 and max 1440, a rate of 4 becomes 3.0; with min 480, a rate of 0.5
	 * becomes 1.0.
	 */
	public float correctRateX_Scroll(float fRate) {
		int w = (int) (mScrollStyleValue.mImgWidth * fRate);
		if (w > mScrollStyleValue.mImgMaxWidth) {
			fRate = mScrollStyleValue.mImgMaxWidth / (float) mScrollStyleValue.mImgWidth;
		} else if (w < mScrollStyleValue.mImgMinWidth) {
			fRate = mScrollStyleValue.mImgMinWidth / (float) mScrollStyleValue.mImgWidth;
		}
		mScrollStyleValue.mScaleImageWidth = (int) (mScrollStyleValue.mImgWidth * fRate);

		return fRate;
	}
	
	/**
	 * Scales image height and gap by fRate, then returns the real ratio of the new total strip
	 * height to the old one. Truncation shifts it: height 720, gap 10 and rate 1.25 give 900+12,
	 * so 912/730 = 1.2493.
	 */
	public float correctRateY_Scroll(float fRate) {
		mScrollStyleValue.mScaleImageHeight = (int) (mScrollStyleValue.mImageHeight * fRate);
		mScrollStyleValue.mScaleMarginHeight = (int) (mScrollStyleValue.mMarginValue * fRate);
		mScrollStyleValue.mScaleImageViewHeight = mScrollStyleValue.mScaleImageHeight + mScrollStyleValue.mScaleMarginHeight;
		
		float newHeight = mScrollStyleValue.mScaleImageViewHeight * mContentSize;
		float preHeight = mScrollStyleValue.mImageViewHeight * (float) mContentSize;
		fRate = newHeight / preHeight;
		
		return fRate;
	}

	/**
	 * Commits the pending scaled sizes from the rate-correction methods as the new base sizes,
	 * resizes every child and rescrolls. The gap scales with the page here, unlike in
	 * changeViewMode_Scroll, which restores it.
	 */
	public void doScaleEnd_Scroll(int nScrollX, int nScrollY) {
		mScrollStyleValue.mImgWidth = (int) mScrollStyleValue.mScaleImageWidth;
		mScrollStyleValue.mImageHeight = (int) mScrollStyleValue.mScaleImageHeight;
		mScrollStyleValue.mMarginValue = (int) mScrollStyleValue.mScaleMarginHeight;
		mScrollStyleValue.mImageViewHeight = mScrollStyleValue.mImageHeight + mScrollStyleValue.mMarginValue;

		LinearLayout ll = (LinearLayout) findViewById(R.id.svlat);
		
        for (int k = 0; k < mContentSize; ++k) {
        	ScrollImageView v = (ScrollImageView) ll.getChildAt(k);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			
			params.width = mScrollStyleValue.mImgWidth;
			params.height = mScrollStyleValue.mImageHeight;
			params.bottomMargin = mScrollStyleValue.mMarginValue;
			v.setLayoutParams(params);
        }

        // A page no wider than the screen cannot scroll sideways, so x is forced to 0 and the
        // content is centred.
        if (mScrollStyleValue.mImgWidth <= mHorScreenWidth) {
        	nScrollX = 0;
        	mAlignCenter = true;
        }
        else {
        	mAlignCenter = false;
        }
        
        mScrollStyleValue.mMoveStyleFrmWidth = mScrollStyleValue.mImgWidth;  // 가로넓이 동일하게 처리
        mScrollStyleValue.mMoveStyleFrmHeight = mScrollStyleValue.mImageViewHeight * mContentSize;

    	// -101: 처음, -102: 가운데, -103: 끝 위치
    	if (nScrollX == -101) {
    		nScrollX = 0;
    	} else if  (nScrollX == -102) {
    		nScrollX = (mScrollStyleValue.mMoveStyleFrmWidth - mHorScreenWidth) / 2;
    	} else if (nScrollX == -103) {
    		nScrollX = mScrollStyleValue.mMoveStyleFrmWidth - mHorScreenWidth;
    	}
    	
    	if (nScrollY == -101) {
    		nScrollY = 0;
    	} else if (nScrollY == -103) {
    		nScrollY = mScrollStyleValue.mMoveStyleFrmHeight - mHorScreenHeight;
    	}
    	
    	// Page positions are recalculated against the new pitch before scrolling.
    	mFrmScrollView.calcPagePosition();
    	mFrmScrollView.scrollToAfterScale(nScrollX, nScrollY);
	}

	/* SLIDE VIEW */

	public void doScaleStart_Slide() {
	}
	
	public void doScale_Slide() {
		// Posted for the same reason as in doScale_Scroll.
		mFrmSlideView.post(new Runnable() {
        	public void run() {
        		mFrmSlideView.invalidate(); 
        	}
        });
	}

	/**
	 * Slide counterpart of doScaleEnd_Scroll. Centring and the -10x markers are resolved against
	 * the current screen size, as there.
	 */
	public void doScaleEnd_Slide(int nScrollX, int nScrollY) {
		// Commits the pending scaled width, height and gap from correctRate_Slide and
		// correctRateWidth_Slide, then rebuilds the horizontal pitch from them.
		mSlideStyleValue.mImgWidth = (int) mSlideStyleValue.mScaleImageWidth;
		mSlideStyleValue.mImageHeight = (int) mSlideStyleValue.mScaleImageHeight;
		
		mSlideStyleValue.mMarginValue = (int) mSlideStyleValue.mScaleMarginWidth;
		mSlideStyleValue.mImageViewWidth = mSlideStyleValue.mImgWidth + mSlideStyleValue.mMarginValue;

		LinearLayout ll = (LinearLayout) findViewById(R.id.svlat_Slide);
		
        for (int k = 0; k < mContentSize; ++k) {
        	ScrollImageView v = (ScrollImageView) ll.getChildAt(k);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
			
			params.width = mSlideStyleValue.mImgWidth;
			params.height = mSlideStyleValue.mImageHeight;
			params.rightMargin = mSlideStyleValue.mMarginValue;
			v.setLayoutParams(params);
        }

        // When the zoomed height still fits the screen, vertical scroll is reset to 0 and the
        // content is centred.
        if (mSlideStyleValue.mImageHeight <= mHorScreenHeight) {
        	nScrollY = 0;
        	mAlignCenter = true;
        }
        else
        {
        	mAlignCenter = false;
        }
        
        // The frame stays one image high and all positions wide at the new pitch.
        mSlideStyleValue.mMoveStyleFrmHeight = mSlideStyleValue.mImageHeight;
        mSlideStyleValue.mMoveStyleFrmWidth = mSlideStyleValue.mImageViewWidth * mContentSize;

        // -101: 처음, -102: 가운데, -103: 끝 위치
        if (nScrollY == -101) {
    		nScrollY = 0;
    	} else if  (nScrollY == -102) {
    		// Example: a 1200-high page on a 480 screen gives 360 for -102 and 720 for -103.
    		nScrollY = (mSlideStyleValue.mMoveStyleFrmHeight - mHorScreenHeight) / 2;
    	} else if (nScrollY == -103) {
    		nScrollY = mSlideStyleValue.mMoveStyleFrmHeight - mHorScreenHeight;
    	}
    	
    	if (nScrollX == -101) {
    		nScrollX = 0;
    	} else if (nScrollX == -103) {
    		nScrollX = mSlideStyleValue.mMoveStyleFrmWidth - mHorScreenWidth;
    	}
    	
    	mFrmSlideView.scrollToAfterScale(nScrollX, nScrollY);
    	
    	
    	Log.d("1234567890", "doScaleEnd_Slide  nScrollX:" + nScrollX + "nScrollY:"+nScrollY);
	}

	/**
	 * Clamps the width like correctRateX_Scroll, but scales height by the same rate so the page
	 * keeps its aspect ratio. The gap and view width are left to correctRateWidth_Slide.
	 */
	public float correctRate_Slide(float fRate) {
		int w = (int) (mSlideStyleValue.mImgWidth * fRate);
		if (w > mSlideStyleValue.mImgMaxWidth) {
			fRate = mSlideStyleValue.mImgMaxWidth / (float) mSlideStyleValue.mImgWidth;
		} else if (w < mSlideStyleValue.mImgMinWidth) {
			fRate = mSlideStyleValue.mImgMinWidth / (float) mSlideStyleValue.mImgWidth;
		}
		
		mSlideStyleValue.mScaleImageWidth = (int) (mSlideStyleValue.mImgWidth * fRate);
		mSlideStyleValue.mScaleImageHeight = (int) (mSlideStyleValue.mImageHeight * fRate);

		return fRate;
	}

	/**
	 * Returns the real ratio of the new total strip width to the old. Width 480, gap 10 and rate
	 * 1.5 give 720+15 against 490, which is exactly 1.5; truncation of odd gaps makes it drift
	 * slightly.
	 */
	public float correctRateWidth_Slide(float fRate) {
		// 전체 슬라이드 길이는 이미지 갯수 * 1장의 슬라이드 넓이로 처리
		mSlideStyleValue.mScaleImageWidth = (int) (mSlideStyleValue.mImgWidth * fRate);
		mSlideStyleValue.mScaleMarginWidth = (int) (mSlideStyleValue.mMarginValue * fRate);
		mSlideStyleValue.mScaleImageViewWidth = mSlideStyleValue.mScaleImageWidth + mSlideStyleValue.mScaleMarginWidth;
		
		float newWidth = mSlideStyleValue.mScaleImageViewWidth * mContentSize;
		float preWidth = mSlideStyleValue.mImageViewWidth * (float) mContentSize;
		fRate = newWidth / preWidth;

		return fRate;
	}
	
	private BitmapFactory.Options getBitmapSize(File imageFile) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // With inJustDecodeBounds only the header is read: no pixels are allocated, and outWidth
	    // and outHeight are filled in.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

	    return options;
	}

    /**
     * Stores the offset and defers the work with post, so the load runs on the UI thread after the
     * current scroll event.
     */
    public void loadImageByScrollChanged(int left, int top) {
    	mScrollLeft = left;
    	mScrollTop = top;

        mFrmScrollView.post(new Runnable() {
            public void run() {
            	_loadImageByScrollChanged();
            }
        });
    }

    private void _loadImageByScrollChanged() {
		int left = mScrollLeft;
		int top = mScrollTop;
		
		// Rounds to the nearest page by adding half a pitch. With pitch 730, top 1100 gives
		// 1465/730 = page 2, and top 1000 gives page 1. The result is clamped to the real pages.
		int startIdx = (top + mScrollStyleValue.mImageViewHeight/2) / mScrollStyleValue.mImageViewHeight;
		
		if (startIdx < 1) startIdx = 1;
		else if (startIdx > mContentSize-2) startIdx = mContentSize-2;
		
		mPageIndexByScrollMode = startIdx;
		
		// Requests a window of five positions centred on the page, for example 3..7 for page 5.
		mImgFactory.loadCatoonImg(startIdx - 2, startIdx + 2, 1112, false);
    }
    
    /**
     * Same deferral as loadImageByScrollChanged; the slide page itself is tracked in
     * mPageIndexByScrollMode.
     */
    public void loadImageBySlideChanged(int left, int top) {
    	SlideLeft = left;
    	SlideTop = top;
    		
        mFrmSlideView.post(new Runnable() {
            public void run() {
            	_loadImageBySlideChanged();
            }
        });
    }

    private void _loadImageBySlideChanged() {
    	// Loads five positions around the current page. The flag is true for normal reading order
    	// and false for reversed.
    	mImgFactory.loadCatoonImg(mPageIndexByScrollMode - 2, mPageIndexByScrollMode + 2, 1111, (!m_BookItem.isReadDirection_Reverse() ? true : false));
    }

	public boolean isAlignCenter() {
		return mAlignCenter;
	}

	public int getPageIndexByScrollMode() {
		return mPageIndexByScrollMode;
	}

	/**
	 * Stored without clamping; other code expects values from 1 to mContentSize-2.
	 */
	public void setPageIndexByScrollMode(int nPageIndexByScrollMode) {
		mPageIndexByScrollMode = nPageIndexByScrollMode;
	}
	
	/**
	 * Counts strip positions including the two end stops, not the number of images.
	 */
	public int getTotalPageSize(){
		return mContentSize;
	}

	/**
	 * End-of-strip handler; it may open a next-book dialog or show a toast.
	 */
	public void showLastPage(){
		// 다음 권이 있는지 체크 하기...
		isNextBook();
	}
	/**
	 * Start-of-strip handler; it only shows a first-page toast.
	 */
	public void showFirstPage(){
		isPrefBook();
	}
}
