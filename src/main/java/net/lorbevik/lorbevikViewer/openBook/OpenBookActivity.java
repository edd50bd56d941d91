package net.lorbevik.lorbevikViewer.openBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.LanreRo.Eink.BaseActivity;
import com.LanreRo.Eink.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.lorbevik.lorbevikViewer.library.BackKeyCloser;
import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgmt.UIUtility;
import net.lorbevik.lorbevikViewer.mgmt.UtilLandmark;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.PrefDevice;
import net.lorbevik.lorbevikViewer.openBook.Selector.GSSelectionTextData;
import net.lorbevik.lorbevikViewer.openBook.Selector.GsSelectorFrameLat;
import net.lorbevik.lorbevikViewer.openBook.Selector.GsSelectorFrameLatShareMenu;
import net.lorbevik.lorbevikViewer.openBook.Selector.SelectorMemo;
import net.lorbevik.lorbevikViewer.openBook.lists.ListLat;
import net.lorbevik.lorbevikViewer.openBook.lists.MemoDialog;
import net.lorbevik.lorbevikViewer.openBook.pgEffect.PageTurnView;
import net.lorbevik.lorbevikViewer.openBook.preference.FontFileDownloadFrmLat;
import net.lorbevik.lorbevikViewer.openBook.preference.PrefBook;
import net.lorbevik.lorbevikViewer.openBook.preference.SetBookStyleLat;
import net.lorbevik.lorbevikViewer.openBook.preference.SetDeviceLat;
import net.lorbevik.lorbevikViewer.openBook.screenLock.ScreenLock;
import net.lorbevik.lorbevikViewer.openBook.search.Search;
import net.lorbevik.lorbevikViewer.openBook.toc.TocLat;

public class OpenBookActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Stored in m_nMsgType by initTocStartPageInfo once the start page of a chapter has been
	 * placed; in this class it is only recorded as state and never sent to a Handler.
	 */
	private static final int RECV_INIT_START_PAGE = 1056;
	/**
	 * Message codes for m_ReceiveDataHandler: RECV_SEARCH_DONE drives the search-result polling
	 * loop, RECV_NO_DATA reports an empty search, and RECV_GET_TEXT polls for the page text
	 * requested by loadUrl_GetTextOnPage.
	 */
	private static final int RECV_SEARCH_DONE = 1061;
	private static final int RECV_NO_DATA = 1062;
	private static final int RECV_GET_TEXT = 1091;

	/**
	 * Stored in m_nMsgType by _loadUrl_Preference when new layout settings are pushed into the
	 * chapter views.
	 */
	private static final int RECV_PREFERENCE_LOADURL_ACTION = 1072;

	String[] mArrFontFaceName = null;
	
    /**
     * Handles the back key only in the plain reading state (view type 9111); every other state is
     * closed step by step in onKeyDown before this is reached.
     */
    BackKeyCloser mBackKeyCloser=null;
	
    final int REQUEST_CODE = 101;    
	
    /**
     * Comes from the "PrevActivityMode" intent extra; onCreate replaces both a missing extra and
     * an empty string with "Exist", so the field is never null after onCreate.
     */
    String m_strPrevActivityMode ="Exist";

    ProgressThread mProgressThread;
    
    /**
     * Created and acquired in onStart or onRestart only while null, and released and reset to null
     * in onStop and onDestroy, so at most one lock is held at a time.
     */
    PowerManager.WakeLock m_WakeLock = null;

    /**
     * Holds the type, data, memo key and bounds of the last touched page object; the
     * setTouchObject overloads fill it and execTouchObject or execTouchObject_image act on it
     * later.
     */
    TouchObjectInfo m_TouchObjectInfo = new TouchObjectInfo();

    // 화면 뷰어의 View Type Status Flag.
    // 9101=초기, 9111=일반, 9130=메뉴, 9131=목차, 9132=리스트, 9133=단말기설정, 9134=책화면설정,
    // 9121=검색, 9123=Selector, 9125=Selector 공유메뉴.
    int m_nViewType = 9101;
    // 화면 뷰어의 MSG Type Status Flag.
    int m_nMsgType = 1011;
    // 화면 Toc open 형식 Flag. 0=None, 2=Fragment, 4=Toc+Fragment
    int m_nTocOpenType = 0;
    // Search Text Color Status
    boolean mIsSearchHighlight = false;

    // Touch Region Status Flag.
    int m_nTouchRegion = 0;
    
    // Selector Frame
    GsSelectorFrameLat mSelectorFrame = null;
    /**
     * Share submenu for a text selection; showTextSelectorSubMenu shows it under view type 9125,
     * and hideSelector or hideSelectorShareMenu hide it again.
     */
    GsSelectorFrameLatShareMenu mSelectorFrameSubMenu = null;
	
	// Memo Frame
    SelectorMemo m_SelectorMemo =null;
	
	// Search Frame
	Search m_Frm_Search =null;
	// Search Complete Status Flag. : 1=Not complete, 2=Complete(has data), 3=Complete(notData)
	int m_nSearchInPageFlag = 3;
	
	// 리스트 클릭시, index값 저장 위해.
	int m_nListsIndex = -1;
	
    /**
     * Screen size read in createUI from the default display; every chapter view is laid out at
     * this size, and m_nWidth doubles as the left margin that parks a prepared view just off the
     * right edge.
     */
    int m_nWidth = 0;
    int m_nHeight = 0;
    
    /**
     * Same object as this; used inside the anonymous dialog listeners, where this would name the
     * listener instead of the activity.
     */
    OpenBookActivity mThis = null;
    
    /**
     * Overlay shown while a chapter loads or is re-laid out; it can show a snapshot of the old
     * page, and the UI_OB_START_PAGE message hides it.
     */
    ScreenLock m_ScreenLock =null;
    
    /**
     * Menu layer toggled by the menu key and by showOpenBookMenu; it contains the base menu and
     * the four panels below.
     */
    OB_Menu m_OpenBookMenu=null;
    
    // Animation Lat
    boolean mIsAnimating = false;
	/**
	 * The base menu and the four panels (TOC, booknote lists, book style, device settings) are
	 * kept mutually exclusive: each show method hides the others before showing its own.
	 */
	RelativeLayout mLatAniBaseMenu=null;
	ViewAnimator mLatAniToc=null;
	ViewAnimator mLatAniBooknote=null;
	ViewAnimator mLatAniSetBookStyle=null;
	ViewAnimator mLatAniSetDeviceStyle=null;

	/**
	 * Mirrors the bookmark icon; onClick flips it before calling addBookMark, and showBookMark
	 * overwrites it with the stored state whenever a page is placed.
	 */
	boolean mIsBookMark = false;
	ImageButton mBookmarkSetBtn =null;

    /**
     * The chapter view shown to the reader, always the child at index 0 of OB_Frm_Content; the
     * swap code must keep this field, that container and m_listBookView in step.
     */
    OpenBookView m_ThisBookView = null;   
    /**
     * Page-turn effect view shared by every chapter view that becomes the current one; its
     * background colour and day mode follow the book preferences.
     */
    PageTurnView mPageTurnView = null;
    /**
     * Full-screen image overlay; the back key closes it before any menu state is looked at.
     */
    OB_ImgViewerLayout mImgVeiwerLayout = null;
 
    /**
     * Book being read, taken from BookMgr's selected book; goOpenNextBook replaces it with the
     * next volume and reuses the existing views.
     */
    Book m_BookItem=null;
    
    // NextBook Status
    // -88 = 다음책이 없는 상태.
    // -99 = 초기 진입 상태.
    int m_nStatusNextBook = -99;
    
    /**
     * Shared BookMgr instance, which holds the selected book, the book and device preferences and
     * the temporary preference copy edited by the menu panels.
     */
    BookMgr mBookMgr=null; 
    
    Activity m_This = null;
    
    /**
     * Chapter views that are loaded but not shown, keyed by their TOC path; recycleTocView sorts
     * them by TOC index and trims them, and index 0 is treated as the next chapter in loadTocFirst
     * and reCreateUI.
     */
    private List<OpenBookView> m_listBookView = new LinkedList<OpenBookView>();
    /**
     * Resource paths relative to the book root, gathered by readFilePath for moveDrmResource and
     * cleared again once the move has run.
     */
    private List<String> m_listResourceUrl = new LinkedList<String>(); // Drm Resource Use.
    /**
     * The book's root folder, given to moveDrmResource for DRM books.
     */
    String m_strDrmResourceLocalBasePath = ""; // Drm Resource Use.
    /**
     * Cache folder getCacheDir()/Content/<book key>/ used for DRM books; execAnchor also strips it
     * from link URIs to recover a chapter path.
     */
    String m_strDrmResourceSecurityBasePath = ""; // Drm Resource Use.
    /**
     * Share URL built by showShareSite and read by the confirmation dialog's OK button, which runs
     * after showShareSite has returned.
     */
    String m_strBookSnsContext = "";
    
    
    public OpenBookActivity() {
        super();
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setBookData is called on the selected book before createUI, which reads that book's TOC
        // index, page index and DRM flag; a null selected book would fail at that call.
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE keeps the pages out of screenshots and off non-secure displays; it is only
        // added above API level 13.
        if (Build.VERSION.SDK_INT > 13){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.lat_viewer_epub);
        
        mBackKeyCloser = new BackKeyCloser(this);
        
        // Only logs network access and disk writes made on the main thread; penaltyLog does not
        // crash the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().detectDiskWrites().penaltyLog().build());

        mThis = this;
        
        m_strPrevActivityMode = getIntent().getStringExtra("PrevActivityMode");        
        if (m_strPrevActivityMode == null) {
        	m_strPrevActivityMode = "Exist";
        	
        } else {
        	if (m_strPrevActivityMode.equals("")) {
        	    m_strPrevActivityMode = "Exist";
        	}
        }
        mBookMgr = BookMgr.getInstance();
        m_BookItem = mBookMgr.getSelectBook();
        
        m_This = this;
        
        m_BookItem.setBookData(this, mBookMgr, true);
        createUI();        
    }

    /**
     * Maps a navigator position to a label; the bar has three ranges: 1..X1 are the earlier TOC
     * entries, X1+1..X2 are the pages of the current chapter, and X2+1..X3 are the later entries.
     * Example: current TOC 4 with 10 pages and 8 TOC entries gives X1=3, X2=13, X3=17; position 2
     * shows the title of TOC 2, position 7 shows TOC 4 with "(4 / 10)", and position 15 shows TOC
     * 3+(15-13)+1 = 6.
     */
    private void updatePageNumView(int index) {      

		// Clamped to 1..X3, so position 0 is handled like the first TOC entry.
		if (index < 1) {
			index = 1;
		}
		if (index > mPageNavigatorX3) {
			index = mPageNavigatorX3;
		}
		
		if (index <= mPageNavigatorX1) {
			String strTocTitle = m_BookItem.getTocTitle(index);
			mPageNumberView.setText(strTocTitle);
			
		} else if (index > mPageNavigatorX1 && index <= mPageNavigatorX2) {
			String strTocTitle = m_BookItem.getTocTitle(mPageNavigatorX1+1);
			mPageNumberView.setText(strTocTitle + "  " + String.format("(%d / %d)", (index-mPageNavigatorX1), mPageNavigatorPageSize));
			// While the thumb is dragged inside the current chapter the page follows it at once;
			// leaving that range does not move the page until release.
			movePage_OnlyScroll(index - mPageNavigatorX1);
			
		} else {
			String strTocTitle = m_BookItem.getTocTitle(mPageNavigatorX1+(index-mPageNavigatorX2)+1);
			mPageNumberView.setText(strTocTitle);
			
		}
    }
    
    /**
     * Runs when the thumb is released and uses the same three ranges as updatePageNumView; the
     * navigator region tells getCalcPageIndex to keep the current page index.
     */
    private void changeTocByNavigation(int index) {
		m_nTouchRegion = OpenBookView.TouchRegion_Menu_Nevigator;
		
		if (index < 1) {
			index = 1;
		}
		if (index > mPageNavigatorX3) {
			index = mPageNavigatorX3;
		}
		
		
		if (index <= mPageNavigatorX1) {
			changeToc(index);
			
		} else if (index > mPageNavigatorX1 && index <= mPageNavigatorX2) {
			// Inside the current chapter only the page changes: the menu is closed (which also
			// applies pending preference changes) and the page index is the position minus X1.
			showOpenBookMenu(false, true);
			movePage_NoScroll(index-mPageNavigatorX1);
			
		} else {
			// The first position after X2 maps to TOC X1+2, the entry right after the current one;
			// with X1=3 and X2=13, position 14 opens TOC 5.
			changeToc(mPageNavigatorX1 + (index - mPageNavigatorX2) + 1);

		}
    }


    
    /**
     * Two paths: if m_ThisBookView already exists, the existing views are re-sized and re-attached
     * at the current screen size and the method returns early; otherwise it builds the current
     * view, a hidden next-chapter view, and starts the first load. It always returns true.
     */
    private boolean createUI() {
        
        
    	// Resets the state to the initial view type, no TOC-open mode, no search highlight and no
    	// touch region before any view is built.
    	m_nViewType = 9101;
    	m_nMsgType = 1011;
    	m_nTocOpenType = 0;
    	mIsSearchHighlight = false;    	
        m_nTouchRegion = OpenBookView.TouchRegion_None;
        
        // Display Size.
        int nScreenSizeW = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Sizes come from the deprecated Display getters and are stored in m_nWidth and m_nHeight
        // for all later layouts.
        int nScreenSizeH = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        m_nWidth = nScreenSizeW;
        m_nHeight = nScreenSizeH;
        
        // Set up once: the page-turn background takes the book's page colour, and day mode is on
        // only when mNightMode is 0.
        if (mPageTurnView == null) {
            mPageTurnView = (PageTurnView)findViewById(R.id.OB_PageTurn_View);
            String strBGColor 
                = mBookMgr.getPrefBook(this).getPageStyleBgColor(getResources());
            mPageTurnView.setBGColor(Color.parseColor(strBGColor));
            
            PrefBook pref = mBookMgr.getPrefBook(this);
            boolean bDayMode=false;
            if (pref.mNightMode == 0) {
                bDayMode = true;
            }
            mPageTurnView.setDayMode(bDayMode, Color.parseColor(pref.getPageStyleBgColor(getResources())));
        }
        
        // Created once at full screen size and kept hidden until an image is tapped.
        if (mImgVeiwerLayout == null) {
            mImgVeiwerLayout = (OB_ImgViewerLayout)findViewById(R.id.OB_ImgViewerLayout);
            mImgVeiwerLayout.createImgView(this, nScreenSizeW, nScreenSizeH);
            mImgVeiwerLayout.setVisibility(View.INVISIBLE);
        }
        
              
        // Both bookmark buttons go through onClick, which tells them apart by view id.
        mBookmarkSetBtn = (ImageButton)findViewById(R.id.evMenuBtn_BookmarkSet);
        mBookmarkSetBtn.setOnClickListener(this);
        
        ImageButton btnBookmark = (ImageButton)findViewById(R.id.evMenuBtn_Bookmark);
        btnBookmark.setOnClickListener(this);
        
        // Layout, icon and label of each menu tab all get this activity as listener, so a tap
        // anywhere on the tab gives the same id group in onClick.
        LinearLayout btnMenuLat = (LinearLayout)findViewById(R.id.evMenuTocLatBtnLat);
        btnMenuLat.setOnClickListener(this);
        ImageButton btnMenu = (ImageButton)findViewById(R.id.evMenuTocLatBtn);
        btnMenu.setOnClickListener(this);        
        TextView btnMenuTv = (TextView)findViewById(R.id.evMenuTocLatBtnTv);
        btnMenuTv.setOnClickListener(this);
        
        LinearLayout btnMenuLat1 = (LinearLayout)findViewById(R.id.evMenuListLatBtnLat);
        btnMenuLat1.setOnClickListener(this);
        ImageButton btnMenu1 = (ImageButton)findViewById(R.id.evMenuListLatBtn);
        btnMenu1.setOnClickListener(this);
        TextView btnMenuTv1 = (TextView)findViewById(R.id.evMenuListLatBtnTv);
        btnMenuTv1.setOnClickListener(this);
        // initFirst prepares the booknote list panel before it is first shown by showBooknoteAni.
        ListLat listLat = (ListLat)findViewById(R.id.OB_Menu_Top_ListLat_Frm);
        listLat.initFirst();

        LinearLayout btnMenuLat2 = (LinearLayout)findViewById(R.id.evMenuSetBookStyleBtnLat);
        btnMenuLat2.setOnClickListener(this);        
        ImageButton btnMenu2 = (ImageButton)findViewById(R.id.evMenuSetBookStyleBtn);
        btnMenu2.setOnClickListener(this);
        TextView btnMenuTv2 = (TextView)findViewById(R.id.evMenuSetBookStyleBtnTv);
        btnMenuTv2.setOnClickListener(this);
        
        LinearLayout btnMenuLat3 = (LinearLayout)findViewById(R.id.evMenuSetDeviceLatBtnLat);
        btnMenuLat3.setOnClickListener(this);
        ImageButton btnMenu3 = (ImageButton)findViewById(R.id.evMenuSetDeviceLatBtn);
        btnMenu3.setOnClickListener(this);
        TextView btnMenuTv3 = (TextView)findViewById(R.id.evMenuSetDeviceLatBtnTv);
        btnMenuTv3.setOnClickListener(this);
        
        // Each panel is looked up only once but hidden on every call, so the menu always starts
        // closed.
        if (mLatAniBaseMenu == null) {
            mLatAniBaseMenu = (RelativeLayout)findViewById(R.id.OB_Menu_Top_BaseMenu);
        }
        mLatAniBaseMenu.setVisibility(View.INVISIBLE);
        
        if (mLatAniToc == null) {
            mLatAniToc = (ViewAnimator)findViewById(R.id.OB_Menu_Ani_Toc);
        }
        mLatAniToc.setVisibility(View.INVISIBLE);
        
        if (mLatAniBooknote == null) {         
            mLatAniBooknote = (ViewAnimator)findViewById(R.id.OB_Menu_Ani_Booknote);
        }
        mLatAniBooknote.setVisibility(View.INVISIBLE);
        
        if (mLatAniSetBookStyle == null) {
            mLatAniSetBookStyle = (ViewAnimator)findViewById(R.id.OB_Menu_Ani_SetBookStyle);
        }
        mLatAniSetBookStyle.setVisibility(View.INVISIBLE);
        
        if (mLatAniSetDeviceStyle == null) {
            mLatAniSetDeviceStyle = (ViewAnimator)findViewById(R.id.OB_Menu_Ani_SetDeviceStyle);
        }
        mLatAniSetDeviceStyle.setVisibility(View.INVISIBLE);
        
            
        FontFileDownloadFrmLat fontfileDownloadLat = (FontFileDownloadFrmLat)findViewById(R.id.ViewerFontFileDownloadLat);
        fontfileDownloadLat.setVisibility(View.INVISIBLE);
        
        // init runs on every call, and the menu is hidden until the menu key or showOpenBookMenu
        // opens it.
        if (m_OpenBookMenu == null) {
            m_OpenBookMenu = (OB_Menu)findViewById(R.id.OB_Menu);
        }        
        m_OpenBookMenu.init();
        m_OpenBookMenu.setVisibility(View.INVISIBLE);

        //페이지 네비게이션
        mPageNavigator = (SeekBar)findViewById(R.id.evPageNavigator);
        
        // Dragging only updates the label (and scrolls inside the current chapter); the chapter
        // change happens once, on release, in changeTocByNavigation.
        mPageNavigator.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				changeTocByNavigation(seekBar.getProgress());
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updatePageNumView(progress);
			}
		});
        
        // Hidden until showOpenBookMenu has computed the ranges and set max and progress.
        mPageNavigator.setVisibility(View.INVISIBLE);

        mPageNumberView = (TextView)findViewById(R.id.pageNumber);
        mPageNumberView.setVisibility(View.INVISIBLE);

        // Both selector layers are set up here and stay hidden until showTextSelector or
        // showTextSelectorSubMenu.
        mSelectorFrame = (GsSelectorFrameLat)findViewById(R.id.GS_SelectorFrame);
        mSelectorFrame.init();
        mSelectorFrame.setVisibility(View.INVISIBLE);

        mSelectorFrameSubMenu = (GsSelectorFrameLatShareMenu)findViewById(R.id.GS_SelectorFrameSubMenu);
        mSelectorFrameSubMenu.init();
        mSelectorFrameSubMenu.setVisibility(View.INVISIBLE);

        m_SelectorMemo = (SelectorMemo)findViewById(R.id.OB_Memo);
        m_SelectorMemo.setVisibility(View.INVISIBLE);
        
        
        // The search frame is set up once with the configured number of results per request.
        if (m_Frm_Search == null) {
            m_Frm_Search = (Search)findViewById(R.id.OB_Search);
            m_Frm_Search.initListener(ConfigValue.gSearchResultItemSize);
        }
        m_Frm_Search.setVisibility(View.INVISIBLE);
        
        
        // The loading icon is detached and re-added with 48 dp square layout params; removeView
        // comes first because a view can have only one parent.
        LinearLayout lockLoadingLat = (LinearLayout)findViewById(R.id.OB_Lock_Loading);
        ImageView lockLoadingView = (ImageView)findViewById(R.id.OB_Lock_Loading_View);
        lockLoadingLat.removeView(lockLoadingView);
        int nn = (int) UIUtility.getPxFromDp(48.0F, this);
        lockLoadingLat.addView(lockLoadingView, new LinearLayout.LayoutParams(nn, nn));
        
        // The lock is shown at start with no snapshot and stays up until the first chapter reports
        // ready through hideScreenLock.
        m_ScreenLock = (ScreenLock)findViewById(R.id.OB_Lock);
        m_ScreenLock.init();
        
        m_ScreenLock.setVisibility(View.VISIBLE, null, null);
        
        
        int nRightMargin = mBookMgr.getBShow_PageTurnMarginRight();
        PrefDevice prefDevice = mBookMgr.getPrefDevice(this);
        RelativeLayout fl = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
        // Second-call path: prepared views are re-sized and parked one screen width to the right
        // in the next-chapter container, and the current view is re-added full size at index 0 and
        // given focus.
        if (m_ThisBookView != null) {

            // View Add.
            RelativeLayout fo = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
            
            Iterator iteratorBookView = m_listBookView.iterator();
            while (iteratorBookView.hasNext()) {
                OpenBookView preparedView = (OpenBookView)iteratorBookView.next();
                
                preparedView.setThisBookView(false);
                
                preparedView.reSizing(this, nScreenSizeW, nScreenSizeH, nRightMargin, mPageTurnView);                
                fo.removeView(preparedView);
                RelativeLayout.LayoutParams preparedViewParams =
                        new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
                // A left margin of m_nWidth places the view just past the right edge of the
                // screen.
                preparedViewParams.setMargins(m_nWidth, 0, 0, 0);
                fo.addView(preparedView, 0, preparedViewParams);
            }
            
            
            m_ThisBookView.reSizing(this, nScreenSizeW, nScreenSizeH, nRightMargin, mPageTurnView);
            
            fl.removeView(m_ThisBookView);
            RelativeLayout.LayoutParams rParams =
                     new RelativeLayout.LayoutParams(nScreenSizeW, nScreenSizeH);
            rParams.setMargins(0, 0, 0, 0);            
                   
            fl.addView(m_ThisBookView, 0, rParams);
            
            m_ThisBookView.forceSetFocusing();
            
            m_ThisBookView.setThisBookView(true);
            
            return true;
        }
        
        // First-call path: the book's stored TOC and page index decide the first chapter and page
        // shown.
        int nTocIndex =  m_BookItem.getTocIndex();

    	// Each OpenBookView gets its own JavascriptBridge, and the bridge is linked back with
    	// setBookView before initFirst.
    	JavascriptBridge jsBridge = new JavascriptBridge(this, nScreenSizeW, nScreenSizeH);
        // The current-chapter constructor also takes the page-move effect, the shared page-turn
        // view and the page-number setting; the next-chapter constructor below does not.
        m_ThisBookView = new OpenBookView(this, 
        		jsBridge,
                true, nScreenSizeW, nScreenSizeH, nRightMargin, 
                prefDevice.mPageMoveEffect, mPageTurnView, prefDevice.mPageNumber);
        jsBridge.setBookView(m_ThisBookView);
        m_ThisBookView.initFirst();
        
        // Init TocView(This Toc).
        RelativeLayout.LayoutParams rParams =
                 new RelativeLayout.LayoutParams(nScreenSizeW, nScreenSizeH);
        rParams.setMargins(0, 0, 0, 0);
               
        // Added at index 0, so it is drawn below any other children of the content container.
        fl.addView(m_ThisBookView, 0, rParams);
        m_ThisBookView.setTocIndex(nTocIndex);
        m_ThisBookView.setPageIndex(m_BookItem.getPageIndex());
        
        
        // Init TocView(Next Toc).
        int nAddNewNextTocIndex = getCalcNextTocIndex(nTocIndex);
        if (nAddNewNextTocIndex >= 0) {
        	jsBridge = new JavascriptBridge(this, m_nWidth, m_nHeight);
            OpenBookView nextTocView = new OpenBookView(this, 
            		jsBridge,
                    false, m_nWidth, m_nHeight, 
                    nRightMargin);
            jsBridge.setBookView(nextTocView);
            nextTocView.initFirst();
            nextTocView.setTocIndex(nAddNewNextTocIndex);
            
            rParams =
                    new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
            // Parked one screen width to the right, out of sight until a page turn or chapter
            // change brings it in.
            rParams.setMargins(m_nWidth, 0, 0, 0);
            
            RelativeLayout fo = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
            fo.addView(nextTocView, 0, rParams);
            
            m_listBookView.add(nextTocView);
        }
        
        // DRM books first have their resources prepared on LoadDRMResourceThread, which posts
        // RECV_TOC_LOAD_FIRST when done; other books post it after 10 ms, so loadTocFirst runs
        // after onCreate returns, on the main thread.
        if (m_BookItem.isDrm()) {
            String strLocalBasePath = m_BookItem.getDefRootPath();
            String strSecurityBasePath = getCacheDir() + "/Content/" + m_BookItem.getKey() + "/";
            setDrmResourceBasePath(strLocalBasePath, strSecurityBasePath);
            
            LoadDRMResourceThread thread = new LoadDRMResourceThread();
            thread.start();
            
        } else {
        	m_LoadTocHandler.sendEmptyMessageDelayed(RECV_TOC_LOAD_FIRST, 10);
        }
        

        return true;
    }
    
    /**
     * Used when the next volume is opened: the same view objects are reset with reInitFirst and
     * pointed at the new book's chapters, and a next-chapter view is only built when the list is
     * empty.
     */
    private boolean reCreateUI() {
        
        
        m_nViewType = 9101;
        m_nMsgType = 1011;
        m_nTocOpenType = 0;
        mIsSearchHighlight = false;     
        m_nTouchRegion = OpenBookView.TouchRegion_None;
        
        m_ScreenLock.setVisibility(View.VISIBLE, null, null);
        
        int nRightMargin = mBookMgr.getBShow_PageTurnMarginRight();
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.OB_Frm_Content);

        int nTocIndex = m_BookItem.getTocIndex();
        
        // Init TocView(This Toc).
        m_ThisBookView.reInitFirst();
        m_ThisBookView.setTocIndex(nTocIndex);
        m_ThisBookView.setPageIndex(m_BookItem.getPageIndex());
        
        
        // Init TocView(Next Toc).
        int nAddNewNextTocIndex = getCalcNextTocIndex(nTocIndex);
        if (nAddNewNextTocIndex >= 0) {
            OpenBookView nextTocView = null;
            // get(0) throws on an empty list; the exception is dropped so that a null view means a
            // new one must be built.
            try {
                nextTocView = m_listBookView.get(0);
            } catch (Exception e) { }
            if (nextTocView == null) {
                JavascriptBridge jsBridge = new JavascriptBridge(this, m_nWidth, m_nHeight);
                nextTocView = new OpenBookView(this, 
                		jsBridge, 
                        false, m_nWidth, m_nHeight, 
                        nRightMargin);
                jsBridge.setBookView(nextTocView);
                nextTocView.initFirst();
                
                RelativeLayout.LayoutParams rParams =
                         new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
                rParams.setMargins(m_nWidth, 0, 0, 0);
                
                RelativeLayout fo = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
                fo.addView(nextTocView, 0, rParams);
                
                m_listBookView.add(nextTocView);
            } else {
                nextTocView.reInitFirst();
            }
            nextTocView.setTocIndex(nAddNewNextTocIndex);
        }
        
        // As in createUI, DRM resources are prepared before the first chapter load is posted.
        if (m_BookItem.isDrm()) {
            String strLocalBasePath = m_BookItem.getDefRootPath();
            String strSecurityBasePath = getCacheDir() + "/Content/" + m_BookItem.getKey() + "/";
            setDrmResourceBasePath(strLocalBasePath, strSecurityBasePath);
            
            LoadDRMResourceThread thread = new LoadDRMResourceThread();
            thread.start();
            
        } else {
            m_LoadTocHandler.sendEmptyMessageDelayed(RECV_TOC_LOAD_FIRST, 10);
        }
        
        return true;
    }
    
    @Override
    public void onClick(View v) {
    	
    	// Each menu tab toggles its own panel based on its current visibility; the panels hide
    	// each other in their show methods.
    	final int id = v.getId();
    	
    	// The top-bar bookmark button closes the menu first, then flips, stores and redraws the
    	// bookmark.
    	if (id == R.id.evMenuBtn_Bookmark) {
    	    // 상단 메뉴바 북마크 변경.
        	showOpenBookMenu(false, true);
    	   
    	   // addBookMark and showBookMark both receive the new value, so the stored bookmark and
    	   // the icon agree.
    	   mIsBookMark = (mIsBookMark) ? false : true;
    	   addBookMark(mIsBookMark);
    	   showBookMark(mIsBookMark);
  	
    	} else if (id == mBookmarkSetBtn.getId()) {
    	    // 북마크 변경.
    		mIsBookMark = (mIsBookMark) ? false : true;
    		addBookMark(mIsBookMark);
    		showBookMark(mIsBookMark);
    		
    		
    	} else if (id == R.id.evMenuTocLatBtnLat ||
    	           id == R.id.evMenuTocLatBtn ||
    	           id == R.id.evMenuTocLatBtnTv) {
    	    // TOC 변경
    	    if (mLatAniToc.getVisibility() == View.VISIBLE) {
    	        showTocAni(false);
    	    } else {
    	        showTocAni(true);
    	    }

    	    
    	} else if (id == R.id.evMenuListLatBtnLat ||
    	           id == R.id.evMenuListLatBtn ||
    	           id == R.id.evMenuListLatBtnTv) {
    	    // Booknote 변경    	    
    	    if (mLatAniBooknote.getVisibility() == View.VISIBLE) {
    	        showBooknoteAni(false);
    	    } else {
    	        showBooknoteAni(true);
    	    }
    	    
    	} else if (id == R.id.evMenuSetBookStyleBtnLat ||
    	           id == R.id.evMenuSetBookStyleBtn ||
    	           id == R.id.evMenuSetBookStyleBtnTv) {
    	    // 책화면설정 변경
    	    if (mLatAniSetBookStyle.getVisibility() == View.VISIBLE) {
    	        showSetBookStyleAni(false);
    	    } else {
    	        showSetBookStyleAni(true);
    	    }
    	    
    	} else if (id == R.id.evMenuSetDeviceLatBtnLat ||
    	           id == R.id.evMenuSetDeviceLatBtn ||
    	           id == R.id.evMenuSetDeviceLatBtnTv) {
    	    // 단말기설정 변경
    	    if (mLatAniSetDeviceStyle.getVisibility() == View.VISIBLE) {
    	        showSetDeviceStyleAni(false);
    	    } else {
    	        showSetDeviceStyleAni(true);
    	    }
    	}
    	

    }
    
    /**
     * Shows or hides the TOC panel (view type 9131); hiding returns to the base menu with view
     * type 9130. The TOC content is filled from the book each time the panel opens.
     */
    public void showTocAni(boolean isShow) {

        
        if (isShow) {
            if (mLatAniBaseMenu.getVisibility() == View.VISIBLE) {
                mLatAniBaseMenu.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniBooknote.getVisibility() == View.VISIBLE) {
                mLatAniBooknote.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniSetBookStyle.getVisibility() == View.VISIBLE) {
                mLatAniSetBookStyle.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniSetDeviceStyle.getVisibility() == View.VISIBLE) {
                mLatAniSetDeviceStyle.setVisibility(View.INVISIBLE);
                
            }
            
            // The panel is only filled and shown when it is INVISIBLE, so a second show request
            // while it is open does nothing.
            if (mLatAniToc.getVisibility() == View.INVISIBLE) {

                m_nViewType = 9131;          
                mIsAnimating = false;
                mLatAniToc.setVisibility(View.VISIBLE);
                TocLat toclat = (TocLat)findViewById(R.id.OB_Menu_Top_TocLat_Frm);
                toclat.showContent(m_BookItem);
                
                // FINISH_VISIBLE_ANIMATION clears mIsAnimating again after 600 ms through
                // mMsgHandler.
                mMsgHandler.sendEmptyMessageDelayed(FINISH_VISIBLE_ANIMATION, 600);
            }
  

        } else {
            mIsAnimating = false;
            m_nViewType = 9130;
            mLatAniToc.setVisibility(View.INVISIBLE);
            mLatAniBaseMenu.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Same pattern as showTocAni for the bookmark, highlight and memo lists (view type 9132); the
     * list is refilled from the book on every show.
     */
    public void showBooknoteAni(boolean isShow) {


        if (isShow) {
            m_nViewType = 9132;
            if (mLatAniBaseMenu.getVisibility() == View.VISIBLE) {
                mLatAniBaseMenu.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniToc.getVisibility() == View.VISIBLE) {
                mLatAniToc.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniSetBookStyle.getVisibility() == View.VISIBLE) {
                mLatAniSetBookStyle.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniSetDeviceStyle.getVisibility() == View.VISIBLE) {
                mLatAniSetDeviceStyle.setVisibility(View.INVISIBLE);
                
            }

            mIsAnimating = false;
            mLatAniBooknote.setVisibility(View.VISIBLE);
            
            ListLat listLat = (ListLat)mThis.findViewById(R.id.OB_Menu_Top_ListLat_Frm);
            listLat.showContent(m_BookItem);
            
            
        } else {
            m_nViewType = 9130;
            mLatAniBooknote.setVisibility(View.INVISIBLE);
            mLatAniBaseMenu.setVisibility(View.VISIBLE);
            mIsAnimating = false;
        }
    }
    
    /**
     * Book-style panel (view type 9134); hiding returns to the base menu.
     */
    public void showSetBookStyleAni(boolean isShow) {
       
        
        if (isShow) {
            m_nViewType = 9134;
            if (mLatAniBaseMenu.getVisibility() == View.VISIBLE) {
                mLatAniBaseMenu.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniToc.getVisibility() == View.VISIBLE) {
                mLatAniToc.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniBooknote.getVisibility() == View.VISIBLE) {
                mLatAniBooknote.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniSetDeviceStyle.getVisibility() == View.VISIBLE) {
                mLatAniSetDeviceStyle.setVisibility(View.INVISIBLE);
                
            }      


            // preparePref runs before the panel becomes visible and showPref after it. Keep that
            // order.
            SetBookStyleLat bookstyleLat = (SetBookStyleLat)mThis.findViewById(R.id.OB_Menu_Top_SetBookStyleLat_Frm);
            bookstyleLat.preparePref(m_BookItem);
            mLatAniSetBookStyle.setVisibility(View.VISIBLE);
            bookstyleLat.showPref(m_BookItem);
            
        } else {
            m_nViewType = 9130;
            mLatAniSetBookStyle.setVisibility(View.INVISIBLE);
            mLatAniBaseMenu.setVisibility(View.VISIBLE);
            mIsAnimating = false;
        }
    }
    
    /**
     * Device-settings panel (view type 9133); the view type is set after the other panels are
     * hidden, and the settings are read into the panel on every show.
     */
    public void showSetDeviceStyleAni(boolean isShow) {
 
        if (isShow) {
            if (mLatAniBaseMenu.getVisibility() == View.VISIBLE) {
                mLatAniBaseMenu.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniToc.getVisibility() == View.VISIBLE) {
                mLatAniToc.setVisibility(View.INVISIBLE);
                
            }
            if (mLatAniBooknote.getVisibility() == View.VISIBLE) {
                mLatAniBooknote.setVisibility(View.INVISIBLE);
                
            }      
            if (mLatAniSetBookStyle.getVisibility() == View.VISIBLE) {
                mLatAniSetBookStyle.setVisibility(View.INVISIBLE);
                
            }
            
            m_nViewType = 9133;
            mLatAniSetDeviceStyle.setVisibility(View.VISIBLE);
            SetDeviceLat deviceLat = (SetDeviceLat)findViewById(R.id.OB_Menu_Top_SetDeviceLat_Frm);
            deviceLat.showPref(m_BookItem);
            mIsAnimating = false;
        } else {
            m_nViewType = 9130;
            mLatAniSetDeviceStyle.setVisibility(View.INVISIBLE);
            mLatAniBaseMenu.setVisibility(View.VISIBLE);
            mIsAnimating = false;
        }
    }

  
    
    
    /**
     * Handles RECV_TOC_LOAD_FIRST: loads the current chapter with its fragment, then the prepared
     * view at list index 0 with its own TOC index. Returns false when a chapter file is missing;
     * for the current chapter, isVlidateBook has then already shown a message and returned to the
     * library.
     */
    private boolean loadTocFirst() {
        if (m_ThisBookView == null) {
            goBackPressed();
        }
    	
        if (m_BookItem.isDrm() == false) {
            int nTocIndex = m_BookItem.getTocIndex();
            StringBuilder sb = new StringBuilder();
            // getBookTocPath returns the chapter path and writes the fragment, if any, into sb.
            String strTocHref = m_BookItem.getBookTocPath(nTocIndex, sb);
            m_ThisBookView.setTocFragment(sb.toString());
            String strExistDestionPath = m_BookItem.getDefRootPath() + strTocHref;
            if (isVlidateBook(strExistDestionPath) == false) {
                return false;
            }
            
            String strChapterURL = "file://" + m_BookItem.getDefRootPath() + strTocHref;
            m_ThisBookView.loadToc(false, strChapterURL, strTocHref, nTocIndex);
            
            // With no prepared view there is no next chapter to load, which is still a success.
            if (m_listBookView.size() < 1) {
                return true;
            }
                
            OpenBookView nextTocView = m_listBookView.get(0);
            int nNextTocIndex = nextTocView.getTocIndex();

            StringBuilder sb1 = new StringBuilder();
            
            String strNextTocPath = m_BookItem.getBookTocPath(nNextTocIndex, sb1);
            // For non-DRM books a missing next chapter is checked without a message, so it only
            // stops the preload; the current chapter is already loading.
            if (strNextTocPath.equals("")) {
                return false;
            }
            String strNextTocFragment = sb1.toString();
            if (IPubUtility.isHasFileFolder(m_BookItem.getDefRootPath() + strNextTocPath) == false) {
                return false;
            }
            nextTocView.setTocFragment(strNextTocFragment);
            strChapterURL = "file://" + m_BookItem.getDefRootPath() + strNextTocPath;
            nextTocView.loadToc(false, strChapterURL, strNextTocPath, nNextTocIndex);
            
        } else {
            int nTocIndex = m_BookItem.getTocIndex();
            StringBuilder sb = new StringBuilder();
            String strTocHref = m_BookItem.getBookTocPath(nTocIndex, sb);
            m_ThisBookView.setTocFragment(sb.toString());
            String strTocPath = m_BookItem.getDefRootPath() + strTocHref;
            if (isVlidateBook(strTocPath) == false) {
                return false;
            }
            
            String strChapterURL = "file://" + m_BookItem.getDefRootPath() + strTocHref;
            m_ThisBookView.loadToc(true, strChapterURL, strTocHref, nTocIndex);
            
            if (m_listBookView.size() < 1) {
                return true;
            }

            // In the DRM branch the next chapter goes through isVlidateBook, so a missing file
            // there also shows the damaged-book message and leaves for the library.
            OpenBookView nextTocView = m_listBookView.get(0);
            int nNextTocIndex = nextTocView.getTocIndex();
            StringBuilder sb1 = new StringBuilder();
            strTocHref = m_BookItem.getBookTocPath(nNextTocIndex, sb1);
            nextTocView.setTocFragment(sb1.toString());
            strTocPath = m_BookItem.getDefRootPath() + strTocHref;
            if (isVlidateBook(strTocPath) == false) {
                return false;
            }
            strChapterURL = "file://" + m_BookItem.getDefRootPath() + strTocHref;
            
            nextTocView.loadToc(true, strChapterURL, strTocHref, nNextTocIndex);
        }
        return true;
    }
    
    /**
     * Decodes URL escaping in the path (for example %20 to a space) before checking the file; when
     * it is missing, shows the damaged-book message, returns to the library and returns false.
     */
    private boolean isVlidateBook(String strTocPath) {
        if (IPubUtility.isHasFileFolder(Uri.decode(strTocPath)) == false) {
            String strMsg = getResources().getString(R.string.ro_damaged_book);
            Toast toast = Toast.makeText(this, strMsg, Toast.LENGTH_SHORT);
            toast.show();
            
            changeActivity_Library();
            
            
            return false;
        }
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Any key press first removes a search highlight left on the current page.
        if (true == m_ThisBookView.mIsSearchHighlight) {
        	m_ThisBookView.loadUrl_Search_RemoveHighlight();
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// The back key closes the image viewer first; only when it is hidden does the view
            	// type decide what to close. Back is always consumed.
            	if (mImgVeiwerLayout.getVisibility() == View.VISIBLE) {
            		mImgVeiwerLayout.hideImgView();
            		mImgVeiwerLayout.setVisibility(View.INVISIBLE);
            		
            	} else {
                	
                    // In the initial state 9101 the back key does nothing, so the book cannot be
                    // left while the first chapter is still loading.
                    if (m_nViewType != 9101) {
                    	// In the plain reading state the back press goes to BackKeyCloser; every
                    	// other state closes one level and stays in the viewer.
                    	if (m_nViewType == 9111) {
                    		if (mBackKeyCloser != null) {
                    			mBackKeyCloser.onBackPressedViewer();
                    		}
                    		
                    	} else {
                    		
                    		if (m_nViewType == 9130) {
                    			showOpenBookMenu(false, true);
                    			m_nViewType = 9111;
                    			
                    		} else if (m_nViewType == 9131) {
                    			showTocAni(false);
                    			m_nViewType = 9130;
                    			
                    		} else if (m_nViewType == 9132) {
                    			showBooknoteAni(false);
                    			m_nViewType = 9130;
                    			
                    		} else if (m_nViewType == 9133) {
                    			showSetDeviceStyleAni(false);
                    			m_nViewType = 9130;
                    			
                    		} else if (m_nViewType == 9134) {
                    		    // Face 폰트 정보 Lat이 Show되고 있으면, 먼저 닫음.
                    			SetBookStyleLat bookstyleLat = (SetBookStyleLat)mThis.findViewById(R.id.OB_Menu_Top_SetBookStyleLat_Frm);
                    			// While the font-face sub-panel is open, back closes only that
                    			// sub-panel and keeps 9134; while the font download panel is also
                    			// open, back is consumed and nothing closes.
                    			if (bookstyleLat.isShowFontFaceLat()) {
                    			    if (bookstyleLat.isShowFontFileDownloadLat() == false) {
                    	                bookstyleLat.hideFontFaceLat();   
                    			    }
                    			    return true;
                    			}
                    			showSetBookStyleAni(false);
                    			m_nViewType = 9130;
                    			
                    		} else if (m_nViewType == 9135) {

                    			showOpenBookMenu(false, true);
                    			m_nViewType = 9111;
                    			
                    		} else if (m_nViewType == 9121) {
                    			// Flag 3 (complete, no data) makes the pending RECV_SEARCH_DONE
                    			// poll stop adding results.
                    			m_nSearchInPageFlag = 3;
                    		    m_nViewType = 9111;
                    		    showSearch(false);
                    		    
                    		} else if (m_nViewType == 9123) {     		    
                    			// hideSelector redraws the current page, hides both selector
                    			// layers and sets 9111.
                    			hideSelector();
                                
                    		} else if (m_nViewType == 9114) {
                    			m_nViewType = 9111;
                    			
                    		} else if (m_nViewType == 9115) {
                    			m_nViewType = 9111;
                    			
                    		} else if (m_nViewType == 9116) {
                    			m_nViewType = 9111;
                    			
                    		}
                    	}
                    }
            	}

                return true;
            case KeyEvent.KEYCODE_MENU:
            	// The menu key toggles the menu; showOpenBookMenu(true, ...) sets view type 9130
            	// itself.
            	if (m_OpenBookMenu != null) {
                    if (m_OpenBookMenu.getVisibility() == View.VISIBLE) {
                        showOpenBookMenu(false, true);
                        m_nViewType = 9111;
                        
                    } else {
                        showOpenBookMenu(true, true);                    
                        
                    }
            	}
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // When mVolumnKeyUsed is 0 the volume keys turn pages: key down is consumed so the
                // system volume does not change, and onKeyUp does the page move.
                if (mBookMgr.getPrefDevice(this).mVolumnKeyUsed == 0) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mBookMgr.getPrefDevice(this).mVolumnKeyUsed == 0) {
                    return true;
                }
                break;
            default: 
                
                break;
                
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {     
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mBookMgr.getPrefDevice(this).mVolumnKeyUsed == 0) {
                	// Volume up goes back a page and volume down goes forward, only when
                	// mVolumnKeyUsed is 0.
                	m_ThisBookView.movePrevPage();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mBookMgr.getPrefDevice(this).mVolumnKeyUsed == 0) {
                    m_ThisBookView.moveNextPage();
                    return true;
                }
                break;
            
            default: 
                break;               
        }

        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public void goBackPressed() {
        // Saves the device state for the closed viewer, logs a user close with the current date
        // and time, then opens the library with a slide animation and finishes this activity.
        PrefDevice prefDevice = mBookMgr.getPrefDevice(this);
        prefDevice.closeBookView(this);
        
        mBookMgr.setBookLog(this, m_BookItem.getKey(), IPubUtility.getDatatime(), ConfigValue.gRecentUsedBkStatus_UserClose);
        
        Intent intent = new Intent(this, LibActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }
    
    public void changeActivity_Library() {
        // Same steps as goBackPressed; isVlidateBook and _buyNextBook use it to leave the viewer.
        PrefDevice prefDevice = mBookMgr.getPrefDevice(this);
        prefDevice.closeBookView(this);
        
        mBookMgr.setBookLog(this, m_BookItem.getKey(), IPubUtility.getDatatime(), ConfigValue.gRecentUsedBkStatus_UserClose);
        
        Intent intent = new Intent(this, LibActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }
    
    // Toc값으로 목차 이동.
    public void changeToc(int nTocIndex, String strTocFragment) {
        // Link and fragment navigation; TOC indexes below 1 are ignored. A different file with a
        // prepared view is swapped in; a different file without one gets a new view and a load;
        // the same file only scrolls to the fragment. Both halves of the condition below compare
        // the same paths, so the fragment only decides m_nTocOpenType.
        if (nTocIndex >= 1) {
        
            m_nTocOpenType = 0;
            // Region 61 keeps the page the chapter or fragment is found on.
            m_nTouchRegion = OpenBookView.TouchRegion_Menu_Toc;
            
            StringBuilder sbFragment = new StringBuilder();
            // This overload reads the path without its fragment; the fragment comes from the
            // caller.
            String strTocPath = m_BookItem.getBookTocPath(nTocIndex);
            // The cached bitmap of the current page becomes the lock image; when it is null a
            // second attempt is made, and if that is null too a plain lock is shown.
            Bitmap bitmapThisPage = m_ThisBookView.getCachingThisPage();
            if (bitmapThisPage == null) {
                bitmapThisPage = m_ThisBookView.getCachingThisPage();
            }
            
            boolean isTocFragment = true;
            if (strTocFragment.equals("")) {
                isTocFragment = false;
            } 
            
            if ((false == isTocFragment &&
                 !strTocPath.equals(m_ThisBookView.getTocPath())) ||
                (true == isTocFragment &&
                 !strTocPath.equals(m_ThisBookView.getTocPath()))) {
                    // 다른 Toc으로 이동.
                   
                   // 1. Toc Path 가져옴.
                   // 2. m_listBookView에서 해당 Path가 있나 확인함.
                   //    Yes. m_ThisView 변경.
                   //         이전 씬 list에 add. ReCycle.
                   //    No. 해당 View 새로 생성해야 함.
                   //        이전 씬 list에 add. ReCycle.
                
                // 0. Basic Init.
            	if (isTocFragment) {
            		// TOC-open type 4 marks a chapter change that also targets a fragment; 2 marks
            		// a fragment in the same file.
            		m_nTocOpenType = 4;
            	}
            	
                OpenBookView thisTocView = getTocView(strTocPath);
                if (thisTocView != null) {
                    
                    // Swap: the old current view moves into the list and the next-chapter
                    // container, and the prepared view leaves both to become the child at index 0
                    // of the content container.
                    m_ThisBookView.setThisBookView(false);

                    OpenBookView curBookView = m_ThisBookView;
                    m_listBookView.add(curBookView);
                    m_listBookView.remove(thisTocView); 
                    
                    curBookView.setThisBookView(false);
                    thisTocView.setThisBookView(true);
 
                    // 교체해야됨.(This를 Next로, Next를 This로)
                    // This View Remove.
                    RelativeLayout f1 = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
                    f1.removeView(curBookView);
                    
                    // This View -> Next 영역에 Add.
                    RelativeLayout.LayoutParams rParamsAdd1 =
                            new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
                    rParamsAdd1.setMargins(0, 0, 0, 0);
                    RelativeLayout f0 = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
                    f0.addView(curBookView, rParamsAdd1);

                    f0.removeView(thisTocView);

                    // Next View Add.
                    RelativeLayout.LayoutParams rParamsAdd2 =
                            new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
                    rParamsAdd2.setMargins(0, 0, 0, 0);
                    f1.addView(thisTocView, 0, rParamsAdd2);
                    
                    // This View.
                    m_ThisBookView = thisTocView;

                    // The lock is shown only if the prepared view is still paging; a view that
                    // finished its layout can be shown at once.
                    if (m_ThisBookView.isPaging()) {
                        if (bitmapThisPage == null) {
                            showScreenLock(true);
                        } else {
                            showScreenLock(bitmapThisPage);
                        }
                    }
                    
                    // Recycle.
                    PrefDevice prefDevice = mBookMgr.getPrefDevice(this);
                    // initThisBookView hands the page effect, page-turn view and page-number
                    // setting to the view that has just become current.
                    m_ThisBookView.initThisBookView(prefDevice.mPageMoveEffect, mPageTurnView, prefDevice.mPageNumber);
                    // initTocStartPageInfo always sets view type 9111, so the previous value is
                    // saved and restored, and the caller's menu state survives.
                    int nTemp = m_nViewType;
                    initTocStartPageInfo();
                    m_nViewType = nTemp;
                    
                	m_BookItem.setBookData(this, mBookMgr, true, -1, "", -1, -1, -1);
                    
                    // Init TocView(Next).
                    int nAddNewNextTocIndex = getCalcNextTocIndex(nTocIndex);
                    // strTocPath was removed from the list just above, so this passes unless
                    // another view holds the same path; addNewNextToc also skips a path that is
                    // already loaded.
                    if (nAddNewNextTocIndex >= 0 && 
                        getTocView(strTocPath) == null) {
                        addNewNextToc(nAddNewNextTocIndex);
                    }
                    // Drops prepared views whose TOC index is below nTocIndex and keeps at most
                    // one; the old current view is dropped here if it lies before the new chapter.
                    recycleTocView(nTocIndex);
                    
                    if (true == isTocFragment) {
                        m_ThisBookView.setTocFragment(strTocFragment);
                        
                        // 해당 프레그먼트 화면 표시로 Move.
                    	m_ThisBookView.loadUrl_Fragment(strTocFragment);
                    }
                    
                } else {
                    
                    // 1. 화면 잠금 Image 표시.
                    if (bitmapThisPage == null) {
                        // No prepared view: the lock goes up before anything else, because the new
                        // view is empty until loadToc finishes.
                        showScreenLock(true);
                    } else {
                        showScreenLock(bitmapThisPage);
                    }
                    
                    // 2. This View -> Next 이동.
                    m_ThisBookView.setThisBookView(false);
                    OpenBookView curBookView = m_ThisBookView;
                    m_listBookView.add(curBookView);
                    curBookView.setThisBookView(false);

                    // This View Remove.
                    RelativeLayout fl = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
                    fl.removeView(curBookView);
                    
                    // This View -> Next 영역에 Add.
                    RelativeLayout.LayoutParams rParamsAdd1 =
                            new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
                    rParamsAdd1.setMargins(0, 0, 0, 0);
                    RelativeLayout f0 = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
                    f0.addView(curBookView, rParamsAdd1);
                    
                    // This View Add
                    thisTocView = createThisTocView(nTocIndex);
                    m_ThisBookView = thisTocView;
                    RelativeLayout f1 = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
                    RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
                    rParams.setMargins(0, 0, 0, 0);
                    f1.addView(m_ThisBookView, 0, rParams);
                    
                    // Init TocView(Next).
                    int nAddNewNextTocIndex = getCalcNextTocIndex(nTocIndex);
                    if (nAddNewNextTocIndex >= 0 && 
                        getTocView(strTocPath) == null) {
                        addNewNextToc(nAddNewNextTocIndex);
                    }
                    
                    if (true == isTocFragment) {
                        m_ThisBookView.setTocFragment(strTocFragment);
                    }
                    
                    recycleTocView(nTocIndex);
                    
                    // 화면 이동.
                    String strChapterURL = "file://" + m_BookItem.getDefRootPath() + strTocPath;
                    
                	m_BookItem.setBookData(this, mBookMgr, true, -1, "", -1, -1, -1);
                    // The view is already in the layout and the list is trimmed when the load
                    // starts; the fragment was set before loadToc so it can be used when the
                    // chapter is ready.
                    m_ThisBookView.loadToc(m_BookItem.isDrm(), strChapterURL, strTocPath, nTocIndex);
                }
                // Closing the menu with bRecovery false still applies any pending preference
                // changes.
                showOpenBookMenu(false, false);
                
            } else {
                // 같은 Toc 내 Fragment로 이동.
            	m_nTocOpenType = 2;
                // Same file: only the fragment is scrolled to and the current view stays.
                m_ThisBookView.loadUrl_Fragment(strTocFragment);
                showOpenBookMenu(false, false);
                
            }
        }

    }
    // Toc값으로 목차 이동.
    public void changeToc(int nTocIndex) {
        
        // Same flow as the overload above, but the fragment comes from the TOC entry itself and
        // there is no lower bound on nTocIndex; used by the TOC panel and the navigator bar.
        m_nTocOpenType = 0;
        m_nTouchRegion = OpenBookView.TouchRegion_Menu_Toc;
            
        StringBuilder sbFragment = new StringBuilder();
        String strTocPath = m_BookItem.getBookTocPath(nTocIndex, sbFragment);
        String strTocFragment = sbFragment.toString();
        Bitmap bitmapThisPage = m_ThisBookView.getCachingThisPage();
        if (bitmapThisPage == null) {
            bitmapThisPage = m_ThisBookView.getCachingThisPage();
        }
        
        boolean isTocFragment = true;
        if (strTocFragment.equals("")) {
            isTocFragment = false;
        } 
        
        if ((false == isTocFragment &&
             !strTocPath.equals(m_ThisBookView.getTocPath())) ||
            (true == isTocFragment &&
             !strTocPath.equals(m_ThisBookView.getTocPath()))) {
                // 다른 Toc으로 이동.
               
               // 1. Toc Path 가져옴.
               // 2. m_listBookView에서 해당 Path가 있나 확인함.
               //    Yes. m_ThisView 변경.
               //         이전 씬 list에 add. ReCycle.
               //    No. 해당 View 새로 생성해야 함.
               //        이전 씬 list에 add. ReCycle.
            
            // 0. Basic Init.
        	if (isTocFragment) {
        		m_nTocOpenType = 4;
        	}
        	
            OpenBookView thisTocView = getTocView(strTocPath);
            if (thisTocView != null) {
                
                m_ThisBookView.setThisBookView(false);

                OpenBookView curBookView = m_ThisBookView;
                m_listBookView.add(curBookView);
                m_listBookView.remove(thisTocView); 
                
                curBookView.setThisBookView(false);
                thisTocView.setThisBookView(true);

                // 교체해야됨.(This를 Next로, Next를 This로)
                // This View Remove.
                RelativeLayout f1 = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
                f1.removeView(curBookView);
                
                // This View -> Next 영역에 Add.
                RelativeLayout.LayoutParams rParamsAdd1 =
                        new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
                rParamsAdd1.setMargins(0, 0, 0, 0);
                RelativeLayout f0 = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
                f0.addView(curBookView, rParamsAdd1);

                f0.removeView(thisTocView);

                // Next View Add.
                RelativeLayout.LayoutParams rParamsAdd2 =
                        new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
                rParamsAdd2.setMargins(0, 0, 0, 0);
                f1.addView(thisTocView, 0, rParamsAdd2);
                
                // This View.
                m_ThisBookView = thisTocView;

                if (m_ThisBookView.isPaging()) {
                    if (bitmapThisPage == null) {
                        showScreenLock(true);
                    } else {
                        showScreenLock(bitmapThisPage);
                    }
                }
                
                // Recycle.
                PrefDevice prefDevice = mBookMgr.getPrefDevice(this);
                m_ThisBookView.initThisBookView(prefDevice.mPageMoveEffect, mPageTurnView, prefDevice.mPageNumber);
                int nTemp = m_nViewType;
                initTocStartPageInfo();
                m_nViewType = nTemp;
                
            	m_BookItem.setBookData(this, mBookMgr, true, -1, "", -1, -1, -1);
                
                // Init TocView(Next).
                int nAddNewNextTocIndex = getCalcNextTocIndex(nTocIndex);
                if (nAddNewNextTocIndex >= 0 && 
                    getTocView(strTocPath) == null) {
                    addNewNextToc(nAddNewNextTocIndex);
                }
                recycleTocView(nTocIndex);
                
                if (true == isTocFragment) {
                    m_ThisBookView.setTocFragment(strTocFragment);
                    
                    // 해당 프레그먼트 화면 표시로 Move.
                	m_ThisBookView.loadUrl_Fragment(strTocFragment);
                }
                
            } else {
                
                // 1. 화면 잠금 Image 표시.
                if (bitmapThisPage == null) {
                    showScreenLock(true);
                } else {
                    showScreenLock(bitmapThisPage);
                }
                
                // 2. This View -> Next 이동.
                m_ThisBookView.setThisBookView(false);
                OpenBookView curBookView = m_ThisBookView;
                m_listBookView.add(curBookView);
                curBookView.setThisBookView(false);
                

                // This View Remove.
                RelativeLayout fl = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
                fl.removeView(curBookView);
                
                // This View -> Next 영역에 Add.
                RelativeLayout.LayoutParams rParamsAdd1 =
                        new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
                rParamsAdd1.setMargins(0, 0, 0, 0);
                RelativeLayout f0 = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
                f0.addView(curBookView, rParamsAdd1);
                
                // This View Add
                thisTocView = createThisTocView(nTocIndex);
                m_ThisBookView = thisTocView;
                RelativeLayout f1 = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
                RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
                rParams.setMargins(0, 0, 0, 0);
                f1.addView(m_ThisBookView, 0, rParams);
                
                // Init TocView(Next).
                int nAddNewNextTocIndex = getCalcNextTocIndex(nTocIndex);
                if (nAddNewNextTocIndex >= 0 && 
                    getTocView(strTocPath) == null) {
                    addNewNextToc(nAddNewNextTocIndex);
                }
                
                if (true == isTocFragment) {
                    m_ThisBookView.setTocFragment(strTocFragment);
                }
                
                recycleTocView(nTocIndex);
                
                // 화면 이동.
                String strChapterURL = "file://" + m_BookItem.getDefRootPath() + strTocPath;
                
            	m_BookItem.setBookData(this, mBookMgr, true, -1, "", -1, -1, -1);
                m_ThisBookView.loadToc(m_BookItem.isDrm(), strChapterURL, strTocPath, nTocIndex);
            }
            showOpenBookMenu(false, false);
            
        } else {
            // 같은 Toc 내 Fragment로 이동.
        	m_nTocOpenType = 2;
            m_ThisBookView.loadUrl_Fragment(strTocFragment);
            showOpenBookMenu(false, false);
            
        }

    }
    
    public void changeToc(int nTocIndex, int nListsIndex, int nTouchRegion) {
        // The touch region and list index are read back by getCalcPageIndex, which turns the list
        // entry into the page to open and then resets the index to -1.
        m_nTouchRegion = nTouchRegion;
        m_nListsIndex = nListsIndex;
        
        StringBuilder sbFragment = new StringBuilder();
        String strTocPath = m_BookItem.getBookTocPath(nTocIndex, sbFragment);
        // A different file is opened through loadToc_FromLists with no lock bitmap; the same file
        // only moves to the page computed by getCalcPageIndex.
        if (!strTocPath.equals(m_ThisBookView.getTocPath())) {
            String strChapterURL = "file://" + m_BookItem.getDefRootPath() + strTocPath;
            loadToc_FromLists(null, strChapterURL, strTocPath, sbFragment.toString(), nTocIndex);
        } else {
        	m_ThisBookView.movePage(getCalcPageIndex());
        }
        showOpenBookMenu(false, false);
        
    }
    
    
    // Prev 목차 이동.
    // true = Prev 개체 존재.
    // false = Prev 개체 없음.
    public boolean changeTocPrev(int nCurTocIndex, Bitmap bitmapThisPage) {
        
    	// Walks backwards past TOC entries that share the current file (tocs 3 and 4 in one file
    	// with current 4: 3 is skipped, 2 is loaded). At the book's start it shows a message and
    	// returns false; otherwise the previous file is opened and it returns true.
    	m_nTouchRegion = OpenBookView.TouchRegion_Left;
        int nTocIndex = nCurTocIndex;
        boolean bFlag = true;
        while (bFlag) {
            String strMsg;
            // isPrevtToc is asked about nTocIndex-1 before the decrement, so the loop stops before
            // stepping past the first entry.
            if (m_BookItem.isPrevtToc(nTocIndex-1) == false) {
                if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
                    strMsg = "연재의 첫 페이지 입니다.";
                } else {
                    strMsg = "도서의 첫 페이지 입니다.";
                }
                Toast toast = Toast.makeText(this, strMsg, Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            
            nTocIndex--;
            String strTocPath = m_BookItem.getBookTocPath(nTocIndex);
            if (strTocPath.equals(m_ThisBookView.getTocPath())) {
                continue;
            }
            String strChapterURL = "file://" + m_BookItem.getDefRootPath() + strTocPath;
            
        	m_BookItem.setBookData(this, mBookMgr, true, -1, "", -1, -1, -1);
            loadTocPrevTocView(bitmapThisPage, strChapterURL, strTocPath, nTocIndex);
            return true;
        }
        return true;
    }
    
    // Next 목차 이동.
    // true = Next 개체 존재.
    // false = Next 개체 없음.
    public boolean changeTocNext(int nCurTocIndex, Bitmap bitmapThisPage, boolean isTouchUp) {
    	
    	// Walks forward past entries sharing the current file. At the end of the book it returns
    	// false; only on a touch-up does it then offer the next volume or show the last-page
    	// message, so a drag does not trigger a dialog.
    	m_nTouchRegion = OpenBookView.TouchRegion_Right;
        int nTocIndex = nCurTocIndex;
        boolean bFlag = true;
        while (bFlag) {
            if (m_BookItem.isNextToc(nTocIndex+1) == false) {
                if (isTouchUp) {
                    if (m_BookItem.isNextBook()) {
                        checkNextBook();
                    } else { 
                        String strMsg;
                        if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
                            strMsg = "연재의 마지막 페이지 입니다.";
                        } else {
                            strMsg = "도서의 마지막 페이지 입니다.";
                        }
                        Toast toast = Toast.makeText(this, strMsg, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    
                }
                
                return false;
            }
            nTocIndex++;
            String strTocPath = m_BookItem.getBookTocPath(nTocIndex);    
            if (strTocPath.equals(m_ThisBookView.getTocPath())) {
                continue;
            }
            String strChapterURL = "file://" + m_BookItem.getDefRootPath() + strTocPath;
            
	    	// Unlike changeTocPrev, the new TOC index is written into the book data before the
	    	// view is loaded.
	    	m_BookItem.setBookData(this, mBookMgr, true, nTocIndex, "", -1, -1, -1);

            loadTocNextTocView(bitmapThisPage, strChapterURL, strTocPath, nTocIndex);
            return true;
        }
        
        return true;
    }
    
    
    /**
     * Runs on the background thread started in onResume, so the rights request goes over the
     * network off the main thread. The result is left in m_nStatusNextBook: -88 with no next
     * volume, otherwise the server's status; the temporary download info is filled only on
     * success.
     */
    public synchronized void availableNextBook() {
        if (m_BookItem != null) {
            
            BookMgr mgr = BookMgr.getInstance();
            if (m_BookItem.isNextBook()) {
                String strNextContentId = m_BookItem.getNextKey();
                
                // RO호출, 결과 처리.
                StringBuilder sbResultMsg = new StringBuilder();
                StringBuilder sbServerTime = new StringBuilder();
                StringBuilder sbEndDate = new StringBuilder();
                StringBuilder sbNextContentId = new StringBuilder();
                m_nStatusNextBook = ContentServer.send_IsRO(sbResultMsg, sbServerTime, sbEndDate, sbNextContentId, 
                        ConfigPath.m_defContentRightsUrl, 
                        mgr.getUserId(), 
                        mgr.getDeviceId(), 
                        strNextContentId);
                // On success the next volume's content id, end date and server time are saved as
                // temporary download info; on failure that info is cleared.
                if (m_nStatusNextBook == ConfigValue.RC_RO_Succ) {//RO 성공
                    mgr.setTempDownloadContentInfo(strNextContentId, sbNextContentId.toString(), "1", "", 
                            sbEndDate.toString(), sbServerTime.toString(), "EPUB", "EPUB");
                    
                } else {//RO 실패
                    mgr.initTempDownloadContentInfo(); //temp Book Download information 삭제
                }
                
            } else {
                m_nStatusNextBook = -88;
                mgr.initTempDownloadContentInfo(); //temp Book Download information 삭제
            }
        }
    }
    
    /**
     * Offers the next volume when the book has one; otherwise shows the serial or book last-page
     * message.
     */
    public void isNextBook() {
        if (m_BookItem.isNextBook()) {
            checkNextBook();
        } else { 
            String strMsg;
            if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
                strMsg = "연재의 마지막 페이지 입니다.";
            } else {
                strMsg = "도서의 마지막 페이지 입니다.";
            }
            Toast toast = Toast.makeText(this, strMsg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    /**
     * -88 means no next volume and does nothing. -99 means availableNextBook has not answered yet,
     * so the rights request is made here on the calling thread. With rights, a downloaded next
     * volume is offered to open and a missing one to download; any other status offers a purchase.
     */
    private synchronized void checkNextBook() {
        if (m_nStatusNextBook != -88) {
            
            BookMgr mgr = BookMgr.getInstance();
            boolean isROBk = false;
	   
            if (m_nStatusNextBook == -99) {
                mgr.initTempDownloadContentInfo(); //temp Book Download information 삭제
                
                String strNextContentId = m_BookItem.getNextKey();
                
                // RO호출, 결과 처리.
                StringBuilder sbResultMsg = new StringBuilder();
                StringBuilder sbServerTime = new StringBuilder();
                StringBuilder sbEndDate = new StringBuilder();
                StringBuilder sbNextContentId = new StringBuilder();
                m_nStatusNextBook = ContentServer.send_IsRO(sbResultMsg, sbServerTime, sbEndDate, sbNextContentId, 
                        ConfigPath.m_defContentRightsUrl, 
                        mgr.getUserId(), 
                        mgr.getDeviceId(), 
                        strNextContentId);
                if (m_nStatusNextBook == ConfigValue.RC_RO_Succ) {//RO 성공
                    mgr.setTempDownloadContentInfo(strNextContentId, sbNextContentId.toString(), "1", "", 
                            sbEndDate.toString(), sbServerTime.toString(), "EPUB", "EPUB");
                    
                    isROBk = true;
                }
                
            } else if (m_nStatusNextBook == ConfigValue.RC_RO_Succ) {
                    isROBk = true;
            }
            
            if (isROBk) {
                // 다음책 존재.
                Book nxBook = mgr.getBook(m_BookItem.getNextKey());
                if (nxBook == null) {
                    downloadNextBook();
                } else {
                    if (nxBook.isDownloadedBook()) {
                        openNextBook();
                    } else {
                        downloadNextBook();
                    }
                }
                
            } else {
                // 다음책 구매.
                buyNextBook();
            }
        }
    }
    
    /**
     * Asks whether to buy the next volume; only the buy button acts, and cancel just closes the
     * dialog.
     */
    private void buyNextBook() {
        String strMsg;
        if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
            strMsg = "연재의 마지막 페이지 입니다.\n연재의 다음 화를 구매하시겠습니까? ";
        } else {
            strMsg = "도서의 마지막 페이지 입니다.\n시리즈의 다음 도서를 구매하시겠습니까?";
        }
        
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage(strMsg)
            .setPositiveButton("구매", new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    _buyNextBook();
                }
            })
            .setNegativeButton("취소", new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    return;
                }
            }).show();
       
    }
    /**
     * Leaves for the library first, then starts the purchase; the group flag is true for any group
     * type other than single.
     */
    private void _buyNextBook() {
        
        changeActivity_Library();
        
        v_BuyBook(mBookMgr, this, 
                (m_BookItem.mGrpType == ConfigValue.gGrpType_Single) ? false : true,
                m_BookItem.getGrpKey(),
                m_BookItem.getNextKey());
        
    }
    /**
     * Asks whether to open the already downloaded next volume; yes goes to goOpenNextBook.
     */
    private void openNextBook() {
        String strMsg;
        if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
            strMsg = "연재의 마지막 페이지 입니다.\n연재의 다음 화를 여시겠습니까?";
        } else {
            strMsg = "도서의 마지막 페이지 입니다.\n시리즈의 다음 도서를 여시겠습니까?";
        }
        
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage(strMsg)
            .setPositiveButton("도서 열기", new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    goOpenNextBook();
                }
            })
            .setNegativeButton("취소", new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    return;
                }
            }).show();
    }
    
    /**
     * Selects the next volume, loads its stored data from the database and rebuilds the viewer
     * through reCreateUI, which reuses the existing views.
     */
    private void goOpenNextBook() {
        Book openBook = mBookMgr.getBook(m_BookItem.getNextKey());
        mBookMgr.setSelectedBook(openBook);
        m_BookItem = mBookMgr.getSelectBook();
        mBookMgr.selectDB_BookDatas(this, openBook);
        reCreateUI();
    }
    
    /**
     * Asks whether to download the next volume; the key listener returns true for every key, back
     * included, so the dialog closes only through its buttons.
     */
    private void downloadNextBook() {
        String strMsg;
        if (m_BookItem.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
            strMsg = "연재의 마지막 페이지 입니다.\n연재의 다음 화를 다운로드 하시겠습니까?";
        } else {
            strMsg = "도서의 마지막 페이지 입니다.\n시리즈의 다음 도서를 다운로드 하시겠습니까?";
        }
        
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage(strMsg)
            .setPositiveButton("다운로드", new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    goDownloadBook();
                }
            })
            .setNegativeButton("취소", new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    return;
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true; //Consume the event
                }
            })
            .show();
    }
    
    private void goDownloadBook() {
        // Starts the download screen with the "NextContentEndDatex2" extra and finishes this
        // viewer.
        Intent intent2 = new Intent(this, DownloadBookActivity.class);
        intent2.putExtra("NextContentEndDatex2", "Flash");
        startActivity(intent2); 
        finish();
    }

	private TextView mPageNumberView;
	private SeekBar mPageNavigator = null;
	
	int mPageNavigatorX1 = 0; 	// 현재 Toc 이전 목차 개수
	int mPageNavigatorX2 = 0;	// X1 + 현재 Toc 페이지 수
	int mPageNavigatorX3 = 0;	// Navigator 최대값
	/**
	 * Navigator position of the current page: X1 plus the page index, e.g. X1=3 and page 5 give 8.
	 */
	int mPageNavigatorPos = 0;
	/**
	 * Page count of the current chapter, shown as the total in the "(n / total)" label.
	 */
	int mPageNavigatorPageSize = 0;
	
	
    // Flag = true면 보여주기, 아니면 가리기.
    public void showOpenBookMenu(boolean bShow, boolean bRecovery) {  
    	
        // Showing copies the book preferences into a temporary copy for the panels, opens the menu
        // and computes the navigator ranges. Hiding closes every panel, copies changed fields back
        // into the saved preferences, stores them and pushes them to the pages; layout changes
        // take precedence over colour-only changes. bRecovery is not read here.
        int nTocIndex = m_ThisBookView.getTocIndex();
        int nPageIndex = m_ThisBookView.getPageIndex();
    
        if (bShow) {
            
            // 임시로 사용할 설정 초기화, 복사
            BookMgr.getInstance().clearTempPrefBook();
            BookMgr.getInstance().initTempPrefBook(this);
            

            String strToc = m_BookItem.getTocTitle(nTocIndex);
            m_nViewType = 9130;
            m_OpenBookMenu.setVisibility(View.VISIBLE);
            
 		    mLatAniBaseMenu.setVisibility(View.VISIBLE);

			mPageNavigatorPageSize = m_ThisBookView.getPageTotalSize();
			mPageNavigatorX1 = nTocIndex - 1;
			mPageNavigatorX2 = mPageNavigatorX1 + mPageNavigatorPageSize;
			// X3 adds the TOC entries after the current one: with 8 entries, TOC 4 and X2=13, X3 =
			// 13 + 8 - 4 = 17.
			mPageNavigatorX3 = mPageNavigatorX2 + m_BookItem.getTocList().size() - nTocIndex;
			mPageNavigatorPos = mPageNavigatorX1+ nPageIndex;
 			
			mPageNavigator.setVisibility(View.VISIBLE);
 			mPageNavigator.setMax(mPageNavigatorX3);
 			mPageNavigator.setProgress(mPageNavigatorPos);

 			int mNightMode = mBookMgr.getPrefBook(this).mNightMode;
 			mPageNumberView.invalidate();
 			mPageNumberView.setVisibility(View.VISIBLE);

            
        } else {
            
            if (mLatAniBaseMenu.getVisibility() == View.VISIBLE) {
                mLatAniBaseMenu.setVisibility(View.INVISIBLE);
            }
            if (mLatAniToc.getVisibility() == View.VISIBLE) {
                mLatAniToc.setVisibility(View.INVISIBLE);
            }
            if (mLatAniBooknote.getVisibility() == View.VISIBLE) {
                mLatAniBooknote.setVisibility(View.INVISIBLE);
            }
            if (mLatAniSetBookStyle.getVisibility() == View.VISIBLE) {
                mLatAniSetBookStyle.setVisibility(View.INVISIBLE);
            }
            if (mLatAniSetDeviceStyle.getVisibility() == View.VISIBLE) {
                mLatAniSetDeviceStyle.setVisibility(View.INVISIBLE);
            }   
            
            m_OpenBookMenu.setVisibility(View.INVISIBLE);

            m_nViewType = 9111;
            
            ImageButton btnPrefChangle = (ImageButton)findViewById(R.id.evBookStyleBtn_Apply);
            btnPrefChangle.setImageResource(R.drawable.btn_setting_close);

            PrefBook oldPref = BookMgr.getInstance().getPrefBook(this);
            PrefBook tempPref = BookMgr.getInstance().getTempPrefBook();
            
            // Each layout field that differs is copied back and marks a re-pagination, because it
            // changes how text fits on a page.
            if (oldPref.mContentFormat != tempPref.mContentFormat) {
            	oldPref.mContentFormat = tempPref.mContentFormat;
            	oldPref.mIsChange_CalcPageYes = true;
            }
            if (oldPref.mFontFace != tempPref.mFontFace) {
            	oldPref.mFontFace = tempPref.mFontFace;
            	oldPref.mIsChange_CalcPageYes = true;
            }
            if (oldPref.mFontSize != tempPref.mFontSize) {
            	oldPref.mFontSize = tempPref.mFontSize;
            	oldPref.mIsChange_CalcPageYes = true;
            }
            if (oldPref.mContentGravity != tempPref.mContentGravity) {
            	oldPref.mContentGravity = tempPref.mContentGravity;
            	oldPref.mIsChange_CalcPageYes = true;
            }
            if (oldPref.mLineSpace != tempPref.mLineSpace) {
            	oldPref.mLineSpace = tempPref.mLineSpace;
            	oldPref.mIsChange_CalcPageYes = true;
            }
            if (oldPref.mContentMargin != tempPref.mContentMargin) {
            	oldPref.mContentMargin = tempPref.mContentMargin;
            	oldPref.mIsChange_CalcPageYes = true;
            }

            // The page style change also carries over the night mode and only marks a colour
            // change.
            if (oldPref.mPageStyle != tempPref.mPageStyle) {
            	oldPref.mPageStyle = tempPref.mPageStyle;
            	oldPref.mNightMode = tempPref.mNightMode;
            	oldPref.mIsChange_Color = true;
            }
            
        	// When layout and colour both changed, only this first branch runs, so the colour
        	// calls below are skipped.
        	if (oldPref.mIsChange_CalcPageYes) {
        		mBookMgr.updateDB_PrefBook(this);
                _loadUrl_Preference(true);
        	} else if (oldPref.mIsChange_Color) {
        		mBookMgr.updateDB_PrefBook(this);

            	changeBGColor();
            	changeDayMode();
            	
                _loadUrl_Preference(true);
        	}
            
        	// Both change flags are reset so the next close compares from a clean state.
        	oldPref.mIsChange_CalcPageYes = false;
        	oldPref.mIsChange_Color = false;
        	
        }
        
       
    }
    
    // Flag = true면 보여주기, 아니면 가리기.
    public void showScreenLock(boolean bShow) {
        
        // true shows the lock without a snapshot; false hides it whatever its state.
        if (bShow) {
            m_ScreenLock.setVisibility(View.VISIBLE);
            
        } else {
            if (m_ScreenLock.getVisibility() == View.VISIBLE) {
                m_ScreenLock.setVisibility(View.INVISIBLE);
                
            } else {
                m_ScreenLock.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Returns a copy of the content container's drawing cache, or null when the cache cannot be
     * built; the copy stays valid after the cache is switched off again.
     */
    public Bitmap getCaching_FixedMenuTop() {
        RelativeLayout openBookTop = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
        openBookTop.setDrawingCacheEnabled(true);
        Bitmap bitmap = null;
        if (openBookTop.getDrawingCache() == null) {
            openBookTop.setDrawingCacheEnabled(false);
        } else {
            bitmap = Bitmap.createBitmap(openBookTop.getDrawingCache());
            openBookTop.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }
    
    // Bitmap 이미지로 화면 잠금 표시.
    public void showScreenLock(Bitmap bitmap) {
        // The lock shows the page snapshot together with the snapshot of the whole content area.
        m_ScreenLock.setVisibility(View.VISIBLE, bitmap, getCaching_FixedMenuTop());
    }

    private void initTocStartPageInfo() {
    	
       
        // Places the current view on the start page chosen by getCalcPageIndex, updates the
        // bookmark icon for that page, applies day or night mode, and marks the reader as in plain
        // reading state 9111.
        int m_nPageIndex = getCalcPageIndex();
    
        int m_nTocIndex = m_ThisBookView.getTocIndex();
        m_ThisBookView.moveToPage(m_nPageIndex);
    
        showBookMark(m_BookItem.isHasBookMark(m_nTocIndex, m_ThisBookView.getTocPath(), m_nPageIndex));
        
        PrefBook pref = mBookMgr.getPrefBook(this);
        boolean bDayMode=false;
        if (pref.mNightMode == 0) {
            bDayMode = true;
        }
        m_ThisBookView.setDayMode(bDayMode);
        
        m_nViewType = 9111;
        
        m_nMsgType = RECV_INIT_START_PAGE;
    }
   
    public void movePage(int nPageIndex, int highlightStartIndex, int highlightEndIndex) {
        m_ThisBookView.movePage(nPageIndex, highlightStartIndex, highlightEndIndex);
    }
    
    /**
     * moveToPage moves to the index given; movePage_NoScroll below is the variant used when the
     * navigator is released.
     */
    public void movePage_OnlyScroll(int nPageIndex) {
        
        m_ThisBookView.moveToPage(nPageIndex);
    }
  
    public void movePage_NoScroll(int nPageIndex) {
        
        m_ThisBookView.movePage_NoScroll(nPageIndex);
        
    }
    
    /**
     * Returns the region set by the last navigation, which decides in getCalcPageIndex which page
     * a chapter opens on.
     */
    public int getTouchRegionStatus() {
        return m_nTouchRegion;
    }
    
    private int getCalcPageIndex() {
    	// Starting page for a newly shown chapter: the navigator, preference, TOC and back regions
    	// keep the view's own page; Right opens page 1; Left opens the last page
    	// (getPageTotalSize); the list regions read the stored page of entry m_nListsIndex and
    	// reset it to -1. Any result below 1, e.g. 0 for an unknown entry, falls back to the
    	// current page.
    	int nCurPageIndex = m_ThisBookView.getPageIndex();
        int nPageIndex = nCurPageIndex;
        if (m_nTouchRegion == OpenBookView.TouchRegion_Menu_Nevigator || m_nTouchRegion == OpenBookView.TouchRegion_Menu_Pref) {
            // 현재 페이지 유지.
            
        } else if (m_nTouchRegion == OpenBookView.TouchRegion_Right) {
            // 다음 목차 이동 = 첫 페이지.
            nPageIndex = 1;
            
        } else if (m_nTouchRegion == OpenBookView.TouchRegion_Left) {
            // 이전 목차 이동 = 마지막 페이지.
        	nPageIndex = m_ThisBookView.getPageTotalSize();
        	
        } else if (m_nTouchRegion == OpenBookView.TouchRegion_Menu_Toc) {
            nPageIndex = nCurPageIndex;
            
        } else if (m_nTouchRegion == OpenBookView.TouchRegion_Menu_Back) {
            nPageIndex = nCurPageIndex;
            
        } else if (m_nTouchRegion == OpenBookView.TouchRegion_Lists_Bookmark) {
        	nPageIndex = m_BookItem.getBookMarkPageIndex(m_nListsIndex);
        	m_nListsIndex = -1;
        	
        } else if (m_nTouchRegion == OpenBookView.TouchRegion_Lists_Highlight) {
        	nPageIndex = m_BookItem.getHighlightPageIndex(m_nListsIndex);
        	m_nListsIndex = -1;
        	
        } else if (m_nTouchRegion == OpenBookView.TouchRegion_Lists_Memo) {
        	nPageIndex = m_BookItem.getMemoPageIndex(m_nListsIndex);
        	m_nListsIndex = -1;
        	
        }
        
        if (nPageIndex < 1) {
            nPageIndex = nCurPageIndex;
        }
        return nPageIndex;
    }
    
    public void showPreference(boolean bShow) {
    }

    public void _loadUrl_Preference(boolean bLoad) {
        if(bLoad) {    
        	m_nMsgType = RECV_PREFERENCE_LOADURL_ACTION;    
        	// Region 62 makes getCalcPageIndex keep the page found for the saved position.
        	m_nTouchRegion = OpenBookView.TouchRegion_Menu_Pref;
        	// The current page is snapshotted for the lock, because the pages are re-laid out with
        	// the new settings.
        	Bitmap bitmapThisPage = m_ThisBookView.getCachingThisPage();
            if (bitmapThisPage == null) {
                bitmapThisPage = m_ThisBookView.getCachingThisPage();
            }
        	showScreenLock(bitmapThisPage);
        	
            String strScriptInitPage;
            
            // The preference script is built for the stored screen size and density, then sent to
            // the current view and every prepared view so they all paginate the same way.
            String strPref = mBookMgr.getPrefBook(this).getResetPrefScript(this, m_nWidth, m_nHeight, mBookMgr.mDensity);
            
            strScriptInitPage = "javascript:LORBEVIK_SET_CONFIGS( "+ strPref + " );";
            
            m_ThisBookView.loadUrl(strScriptInitPage);
            for (OpenBookView view : m_listBookView) {
            	view.loadUrl(strScriptInitPage);
            }
        }
    }
    
    
    
    /**
     * Opening search sets view type 9121, which callJSB_Search and callJSB_Search_Done check
     * before they accept results.
     */
    public void showSearch(boolean bShow) {
        if (bShow) {
            m_nViewType = 9121;
            m_Frm_Search.init(m_nWidth);
            m_Frm_Search.setVisibility(View.VISIBLE);
        } else {
            m_Frm_Search.setVisibility(View.INVISIBLE);
            m_nViewType = 9111;
        }
    }
    
    // JavaScript 문자열 리터럴 안에 넣기 위한 escape.
    private static String escapeJsString(String str) {
        // Backslashes are escaped first, so backslashes added for quotes and line breaks are not
        // doubled; e.g. it's becomes it\'s inside the quoted JavaScript argument. null returns
        // null.
        if (str == null) {
            return null;
        }
        return str.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }
    
    public void _loadUrl_Search(String strWord, int nSearchItemSize) {
        String strScriptInitPage 
        = "javascript:LORBEVIK_SEARCH_TEXT( '" + escapeJsString(strWord) + "', 0, " + Integer.toString(nSearchItemSize) + " );";
        m_ThisBookView.loadUrl(strScriptInitPage);
        
        // 검색 상태 플래그 설정.
        m_nSearchInPageFlag = 1;
        
        m_ReceiveDataHandler.sendEmptyMessageDelayed(RECV_SEARCH_DONE, 100);
        
    }
    
    public void _loadUrl_Search(String strWord, int nSearchItemSize, int startIndex) {
        String strScriptInitPage 
        = "javascript:LORBEVIK_SEARCH_TEXT( '" + escapeJsString(strWord) + "', " + Integer.toString(startIndex) + ", " + Integer.toString(nSearchItemSize) + " );";
        m_ThisBookView.loadUrl(strScriptInitPage);
        
        // 검색 상태 플래그 설정.
        m_nSearchInPageFlag = 1;
        
        m_ReceiveDataHandler.sendEmptyMessageDelayed(RECV_SEARCH_DONE, 100);
        
    }
    public void loadUrl_Search_RemoveHighlight() {
        m_ThisBookView.loadUrl_Search_RemoveHighlight();
    }
    
    
    public void callJSB_Search_Nodata() {
        // Flag 3 stops any running poll, and RECV_NO_DATA tells the search frame 100 ms later that
        // nothing was found.
        m_nSearchInPageFlag = 3;
        m_ReceiveDataHandler.sendEmptyMessageDelayed(RECV_NO_DATA, 100);
    }
    
    private void _searchResult_Nodata() {
        m_Frm_Search.showSearchResult(false);
    }
    
    public void callJSB_Search_Done(int nSIndex, int nEIndex, String strSentence, int nPageIndex) {
        
        
        // If search was closed before the page finished, the flag goes to 3 so the poll adds
        // nothing more; otherwise 2 lets the poll add the last results once and stop.
        if (m_nViewType != 9121) {
            m_nSearchInPageFlag = 3;
        } else {
            m_nSearchInPageFlag = 2;  // 검색 완료.
        }
    }

    public void callJSB_Search(int nSIndex, int nEIndex, String strSentence, int nPageIndex) {
        // Results are only taken while the search frame is open.
        if (m_nViewType == 9121) {
            m_Frm_Search.addSearchResult(nSIndex, nEIndex, strSentence, nPageIndex);
        }
    }
    
    
    private void addSearchResult() {
        m_Frm_Search.addSearchResult();
    }
    
    public void addBookMark(boolean bAdd) {
        m_ThisBookView.addBookMark(bAdd);
    }

    /**
     * Sets both the flag used by onClick and the bookmark icon, so later toggles start from the
     * state shown.
     */
    public void showBookMark(boolean isBookmark) {
        mIsBookMark = isBookmark;
        if (isBookmark) {
            mBookmarkSetBtn.setImageResource(R.drawable.img_btn_bookmark_on);
        } else {
            mBookmarkSetBtn.setImageResource(R.drawable.empty);
        }
    }

    // nListType : 12002=Bookmark, 12003=Highlight, 12004=Memo
    public void deleteList(int nListType, int nTocIndex, String strDateKey) {
        // List types 12002 bookmark, 12003 highlight, 12004 memo. The marking is removed from the
        // page only when the entry's chapter is the one displayed; the stored entry is always
        // deleted. strDateKey is the date-time id given when the entry was made.
        int m_nTocIndex = m_ThisBookView.getTocIndex();
        if (nListType == 12002) {
        	m_BookItem.deleteBookMark(this, mBookMgr, strDateKey);
            
        } else if (nListType == 12003) {
            if (nTocIndex == m_nTocIndex) {
                String strScriptInitPage 
                = "javascript:LORBEVIK_REMOVE_USERDATA( 'HIGHLIGHT', '" + strDateKey + "' );";
                m_ThisBookView.loadUrl(strScriptInitPage);
            }
        	m_BookItem.deleteHighlight(this, mBookMgr, strDateKey);
            
        } else if (nListType == 12004) {
            if (nTocIndex == m_nTocIndex) {
                String strScriptInitPage 
                = "javascript:LORBEVIK_REMOVE_USERDATA( 'MEMO', '" + strDateKey + "' );";
                m_ThisBookView.loadUrl(strScriptInitPage);
            }
        	m_BookItem.deleteMemo(this, mBookMgr, strDateKey);
        }
    }

	public void deleteListByCurrentToc(int nListType, String strDateKey) {
		// Same as deleteList, but assumes the entry belongs to the displayed chapter and always
		// removes the marking from the page; nTocIndex is not used.
		int nTocIndex = m_ThisBookView.getTocIndex();

			if (nListType == 12002) {
				m_BookItem.deleteBookMark(this, mBookMgr, strDateKey);
				
			} else if (nListType == 12003) {
			    String strScriptInitPage = "javascript:LORBEVIK_REMOVE_USERDATA( 'HIGHLIGHT', '" + strDateKey + "' );";
			    m_ThisBookView.loadUrl(strScriptInitPage);
			    
				m_BookItem.deleteHighlight(this, mBookMgr, strDateKey);
				
			} else if (nListType == 12004) {
			    String strScriptInitPage = "javascript:LORBEVIK_REMOVE_USERDATA( 'MEMO', '" + strDateKey + "' );";
			    m_ThisBookView.loadUrl(strScriptInitPage);
			    
				m_BookItem.deleteMemo(this, mBookMgr, strDateKey);
				
			}
	}
    
    public void loadUrl_GetTextOnPage() {
        // 결과가 들어올 때까지 100ms 간격으로 확인.
    	m_nReceiveData1 =  RECV_NOT_USE;
    	// Both fields are reset before the script is sent, so the RECV_GET_TEXT poll does not take
    	// a previous page's text; the poll ends only when callJSB_TextOnPage sets a start index
    	// other than -1.
    	m_strReceiveData = "";
    	m_ReceiveDataHandler.sendEmptyMessageDelayed(RECV_GET_TEXT, 100);
        
        int m_nPageIndex = m_ThisBookView.getPageIndex();
        
        String strScriptInitPage = "javascript:LORBEVIK_GET_TEXT(" + Integer.toString(m_nPageIndex) + ");";
        m_ThisBookView.loadUrl(strScriptInitPage);
    }
    
    public void callJSB_TextOnPage(int nStartIndex, String strData) {
        // The text is stored before the index, because the poll checks only the index and then
        // reads the text.
        m_strReceiveData = strData;
        m_nReceiveData1 =  nStartIndex;
    }
    private void showTextSelector() {
        // Selector mode 9123; the selector gets the screen size, the page text and its start
        // offset from the last callJSB_TextOnPage.
        m_nViewType = 9123;
        mSelectorFrame.setVisibility(View.VISIBLE);
        mSelectorFrame.showSelector(m_nWidth, m_nHeight, m_nReceiveData1, m_strReceiveData);
    }
    
    public void showTextSelectorSubMenu() {
        m_nViewType = 9125;
        mSelectorFrameSubMenu.setVisibility(View.VISIBLE);
    }
    
    
    public boolean doSelectionTextData(int nMenuObSelector) {
        // Dispatches a selection-menu id: cancel hides the share submenu, share opens it, and
        // every other id reads the current selection. An empty selection is refused for all of
        // these except copy.
        if (nMenuObSelector == UI_OB_SELECTOR_SHARE_CANCEL) {
            hideSelectorShareMenu();
            
        } else if (nMenuObSelector == UI_OB_SELECTOR_SHARE) {
        	// 선택 공유 메뉴 표시.
        	showTextSelectorSubMenu();
            
        } else {
            GSSelectionTextData gsSelectionTextData = new GSSelectionTextData();
            mSelectorFrame.getSelectionTextData(gsSelectionTextData);
            
            if (nMenuObSelector != UI_OB_SELECTOR_COPY) {
                if (gsSelectionTextData.sb.toString().equals("")) {
                    String strMsg = getResources().getString(R.string.book_selector_noitem);
                    Toast toast = Toast.makeText(this, strMsg, Toast.LENGTH_SHORT);
                    toast.show();
                    return false;
                }
            }
            
            // Share and web-search ids go to showShareSite, which hides the selector itself.
            if (nMenuObSelector == UI_OB_SELECTOR_NAVER ||
                nMenuObSelector == UI_OB_SELECTOR_FACEBOOK ||
                nMenuObSelector == UI_OB_SELECTOR_TWITTER ||
                nMenuObSelector == UI_OB_SELECTOR_ME2DAY ||
            	nMenuObSelector == UI_OB_SELECTOR_SEARCH_NAVER) {
                
            	showShareSite(nMenuObSelector);
            } else {
                int m_nTocIndex = m_ThisBookView.getTocIndex();
                int m_nPageIndex = m_ThisBookView.getPageIndex();
                
                if (nMenuObSelector == UI_OB_SELECTOR_HIGHLIGHT) {
                    // Highlights use the current date-time as id, both for the page script and for
                    // the stored entry, so deleteList can remove the same item later.
                    String strUserDataId = IPubUtility.getDatatime();
                    loadUrl_UserData(nMenuObSelector, strUserDataId, gsSelectionTextData.nStartIndex, gsSelectionTextData.nEndIndex);
                    m_BookItem.addHighlight(this, mBookMgr, 
                            m_nTocIndex, m_ThisBookView.getTocPath(), gsSelectionTextData.nStartIndex, gsSelectionTextData.nEndIndex, 
                            m_nPageIndex, gsSelectionTextData.sb.toString(), strUserDataId);
                } else if (nMenuObSelector == UI_OB_SELECTOR_MEMO) {
                    // Memo: the dialog collects the comment and the selector stays open; addMemo
                    // stores the memo afterwards.
                    MemoDialog dlg = new MemoDialog(this, this, m_BookItem, gsSelectionTextData.nStartIndex, gsSelectionTextData.nEndIndex, 
                            gsSelectionTextData.sb.toString(), m_nTocIndex, m_nPageIndex);
                    dlg.show();
                    return true;
                }
                
                // Reached for highlight and for copy; copy only hides the selector here.
                hideSelector();
            }
        }
        return true;
    }
    
    public void addMemo(int nStartIndex, int nEndIndex, String strSelectedText, int nTocIndex, int nPageIndex, String strComment) {
        // Marks the range on the page with a new date-time id, adds the memo to the book, then
        // stores its comment with addMemoComment.
        String strUserDataId = IPubUtility.getDatatime();
        loadUrl_UserData(UI_OB_SELECTOR_MEMO, strUserDataId, nStartIndex, nEndIndex);
        m_BookItem.addMemo(nTocIndex, m_ThisBookView.getTocPath(), nStartIndex, nEndIndex, nPageIndex, strSelectedText, strUserDataId);
        m_BookItem.addMemoComment(this, mBookMgr, strComment);
    }
    
    
    public void sendMsg_selectorHide() {
    	// After 300 ms m_ReceiveDataHandler hides the selector and moves the page through
    	// movePage.
    	m_ReceiveDataHandler.sendEmptyMessageDelayed(RECV_PAGE_MOVE_AFTER_HIDE_SELECTOR, 300);
    }
    
    private void showShareSite(int nType) {
    	// Builds a share or search URL from the selected text. Trimmed text longer than the site
    	// limit (200, 120 or 250 characters) is cut and a confirmation dialog opens the URL later
    	// from m_strBookSnsContext; shorter text opens at once. URLEncoder.encode uses the
    	// platform default charset, which is UTF-8 on Android.
    	String strURL = "";
        GSSelectionTextData gsSelectionTextData = new GSSelectionTextData();
        mSelectorFrame.getSelectionTextData(gsSelectionTextData);
        String strSelText = gsSelectionTextData.sb.toString();
        // strData is encoded from the untrimmed selection; the short feed path below sends it as
        // is.
        String strData = URLEncoder.encode(strSelText);
        switch (nType) {
        	case UI_OB_SELECTOR_FACEBOOK:
        	    // Send Text
        	    strSelText = strSelText.trim();
        	    if (strSelText.length() > 200) {
                    m_strBookSnsContext = "";
        	        strData = URLEncoder.encode(strSelText.substring(0, 200));
                    strURL = "https://m.facebook.com/dialog/feed?";
                    strURL += "app_id=" + BOOK_SNS_FACEBOOK_APP_ID;
                    strURL += "&redirect_uri=";
                    strURL += URLEncoder.encode( BOOK_SNS_HOST+"/Facebook/" );
                    strURL += "&display=touch";
                    strURL += "&link=";
                    // A book with an empty key is linked with prodSQ=0.
                    if (m_BookItem.getKey().equals("")) {
                        strURL += URLEncoder.encode(BOOK_SNS_HOST+"/?cmd=bookLink&app=android&prodSQ=0");
                    } else {
                        strURL += URLEncoder.encode(BOOK_SNS_HOST+"/?cmd=bookLink&app=android&prodSQ="+m_BookItem.getKey());
                    }
                    strURL += "&name=";
                    strURL +=  URLEncoder.encode(m_BookItem.getTitle());
                    strURL += "&caption=";
                    strURL +=  URLEncoder.encode(m_BookItem.getAuthor());
                    strURL += "&description=";
                    strURL +=  strData;
                    strURL += "&picture=";
                    if (m_BookItem.getKey().equals("")) {
                        strURL += URLEncoder.encode(BOOK_SNS_HOST+"/?cmd=coverLink&app=android&prodSQ=0");
                    } else {
                        strURL += URLEncoder.encode(BOOK_SNS_HOST+"/?cmd=coverLink&app=android&prodSQ="+m_BookItem.getKey());
                    }

                    m_strBookSnsContext = strURL;
                    String strMsg = getResources().getString(R.string.book_facebook_share_maxlength);
                    String strOk = getResources().getString(R.string.common_word_ok);
                    String strCancel = getResources().getString(R.string.common_word_cancel);
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                	.setMessage(strMsg)
	                .setPositiveButton(strOk, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
                	        hideSelector();
                            Intent viewIntent = new Intent("android.intent.action.VIEW", 
                                    Uri.parse(m_strBookSnsContext));
                            mThis.startActivity(viewIntent);
	                    }
	                })
	                .setNegativeButton(strCancel, new DialogInterface.OnClickListener() { 
	                    public void onClick(DialogInterface dialog, int whichButton) { 
	                    } 
	                }).show();
        	        
        	        return;
        	    }
                strURL = "https://m.facebook.com/dialog/feed?";
                strURL += "app_id=" + BOOK_SNS_FACEBOOK_APP_ID;
                strURL += "&redirect_uri=";
                strURL += URLEncoder.encode( BOOK_SNS_HOST+"/Facebook/" );
                strURL += "&display=touch";
                strURL += "&link=";
                if (m_BookItem.getKey().equals("")) {
                    strURL += URLEncoder.encode(BOOK_SNS_HOST+"/?cmd=bookLink&app=android&prodSQ=0");
                } else {
                    strURL += URLEncoder.encode(BOOK_SNS_HOST+"/?cmd=bookLink&app=android&prodSQ="+m_BookItem.getKey());
                }
                strURL += "&name=";
                strURL +=  URLEncoder.encode(m_BookItem.getTitle());
                strURL += "&caption=";
                strURL +=  URLEncoder.encode(m_BookItem.getAuthor());
                strURL += "&description=";
                strURL +=  strData;
                strURL += "&picture=";
                if (m_BookItem.getKey().equals("")) {
                    strURL += URLEncoder.encode(BOOK_SNS_HOST+"/?cmd=coverLink&app=android&prodSQ=0");
                } else {
                    strURL += URLEncoder.encode(BOOK_SNS_HOST+"/?cmd=coverLink&app=android&prodSQ="+m_BookItem.getKey());
                }
                break;
                
        	case UI_OB_SELECTOR_TWITTER:
                m_strBookSnsContext = "";
        	    // Send Text
        	    strSelText = strSelText.trim();
        	    if (strSelText.length() > 120) {
        	        strURL = "http://twitter.com/intent/tweet?url=";
        	        
        	        String strUrlValue = BOOK_SNS_HOST+"/?cmd=bookLink&app=android";
                    if (m_BookItem.getKey().equals("")) {
                        strUrlValue += "&prodSQ=0";
                    } else {
                        strUrlValue += "&prodSQ=" + m_BookItem.getKey();
                    }
        	        strURL += URLEncoder.encode( strUrlValue );
        	        strURL += "&text=";
        	        
        	        
        	        // The text is cut to 120 characters, then a line break, "- " and the book
        	        // title are added before encoding, so the tweet carries more than 120
        	        // characters.
        	        strSelText = strSelText.substring(0, 120);
        	        strURL += URLEncoder.encode(strSelText+"\r\n- "+m_BookItem.getTitle());

        	        m_strBookSnsContext = strURL;
                    String strMsg = getResources().getString(R.string.book_twitter_share_maxlength);
                    String strOk = getResources().getString(R.string.common_word_ok);
                    String strCancel = getResources().getString(R.string.common_word_cancel);
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                	.setMessage(strMsg)
	                .setPositiveButton(strOk, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
                            hideSelector();
	                        
                            Intent viewIntent = new Intent("android.intent.action.VIEW", 
                                    Uri.parse(m_strBookSnsContext));
                            mThis.startActivity(viewIntent);
	                    }
	                })
	                .setNegativeButton(strCancel, new DialogInterface.OnClickListener() { 
	                    public void onClick(DialogInterface dialog, int whichButton) { 
	                    } 
	                }).show();
        	        
        	        return;
        	    }
        	    strURL = "http://twitter.com/intent/tweet?url=";
                String strUrlValue = BOOK_SNS_HOST+"/?cmd=bookLink&app=android";
                if (m_BookItem.getKey().equals("")) {
                    strUrlValue += "&prodSQ=0";
                } else {
                    strUrlValue += "&prodSQ=" + m_BookItem.getKey();
                }
                strURL += URLEncoder.encode( strUrlValue );
                strURL += "&text=";
                strURL += URLEncoder.encode(strSelText+"\r\n- "+m_BookItem.getTitle());
                m_strBookSnsContext = strURL;
                break;
        	
        	case UI_OB_SELECTOR_ME2DAY:
        	    break;
        	
        	case UI_OB_SELECTOR_SEARCH_NAVER:
                m_strBookSnsContext = "";
        	    strSelText = strSelText.trim();
                // Web search takes the trimmed selection as its query, cut to 250 characters when
                // longer.
                strURL = "http://m.search.naver.com/search.naver?query=";
        	    if (strSelText.length() > 250) {
        	        strSelText = strSelText.substring(0, 250);
        	        strURL += URLEncoder.encode(strSelText);
        	        m_strBookSnsContext = strURL;
                    String strMsg = getResources().getString(R.string.book_web_search_maxlength);
                    String strOk = getResources().getString(R.string.common_word_ok);
                    String strCancel = getResources().getString(R.string.common_word_cancel);
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                	.setMessage(strMsg)
	                .setPositiveButton(strOk, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {

                            hideSelector();
	                        
                            Intent viewIntent = new Intent("android.intent.action.VIEW", 
                                    Uri.parse(m_strBookSnsContext));
                            mThis.startActivity(viewIntent);
	                    }
	                })
	                .setNegativeButton(strCancel, new DialogInterface.OnClickListener() { 
	                    public void onClick(DialogInterface dialog, int whichButton) { 
	                    } 
	                }).show();
        	        
        	        return;
        	    }

                strURL += URLEncoder.encode(strSelText);
                m_strBookSnsContext = strURL;
        	    break;
       		
        	case 5: // Selection Cancel.
        	    hideSelector();
        		return;

        	default:
        	    hideSelector();
        	    return;
        }
        
        // The selector is hidden before the browser is started.
        hideSelector();
        
        Intent viewIntent = new Intent("android.intent.action.VIEW", 
                Uri.parse(strURL));
        startActivity(viewIntent);
        
    }

    public void hideSelector() {
        // movePageCurrent redraws the current page first, then both selector layers are hidden and
        // the reader returns to state 9111.
        m_ThisBookView.movePageCurrent();
        if (mSelectorFrameSubMenu.getVisibility() == View.VISIBLE) {
            mSelectorFrameSubMenu.setVisibility(View.INVISIBLE);
        }
        if (mSelectorFrame.getVisibility() == View.VISIBLE) {
            mSelectorFrame.setVisibility(View.INVISIBLE);
        }
        
        m_nViewType = 9111;
    }
    
    public void hideSelectorShareMenu() {
        mSelectorFrameSubMenu.setVisibility(View.INVISIBLE);
    }
    // Touch Object Type : 102=Comment, 103=Anchor, 104=Media, 105=Audio, 106=Image
    public void setTouchObject(int nTouchObjectType) {
        // Stores only the type; the data, key and bounds from an earlier touch stay as they were.
        m_TouchObjectInfo._type = nTouchObjectType;
    	m_ThisBookView.setTouchObject(nTouchObjectType);
    }
    // 기타 터치ON시 호출.
    public void setTouchObject(int nTouchObjectType, String strData) {
        // Types 103-105 are reclassified by file ending: .AVI, .MP4, .WMV become 104 and .MP3,
        // .WAV become 105; e.g. "clip.mp4" becomes 104, other endings keep their type. For 102 the
        // data is a memo key, replaced by the memo's comment, and the memo dialog opens at once.
        String strKey = "";
        if (nTouchObjectType == 103 ||
            nTouchObjectType == 104 ||
            nTouchObjectType == 105) {
            String strDataUri = strData.toUpperCase();
            if (strDataUri.endsWith(".AVI") ||
                strDataUri.endsWith(".MP4") ||
                strDataUri.endsWith(".WMV")) {
                nTouchObjectType = 104;
            } else if (strDataUri.endsWith(".MP3") ||
                       strDataUri.endsWith(".WAV")) {
                nTouchObjectType = 105;
            }
        } else if (nTouchObjectType == 102) {
            strKey = strData;
            strData = m_BookItem.getMemoComment(strData);
        }
        m_TouchObjectInfo._type = nTouchObjectType;
        m_TouchObjectInfo._strData = strData;
        
        m_ThisBookView.setTouchObject(nTouchObjectType);
        if (nTouchObjectType == 102) { //코멘트 표시
            m_TouchObjectInfo._strKey = strKey;
            
            MemoDialog dlg = new MemoDialog(this, this, m_BookItem, strKey, m_TouchObjectInfo._strData);
            dlg.show();
        }
    }
    public void setTouchObject(int nTouchObjectType, String strData, float x, float y, float width, float height) {
        // Same reclassification as above, plus the touched object's bounds, which the image and
        // media handlers can use later.
        if (nTouchObjectType == 103 ||
            nTouchObjectType == 104 ||
            nTouchObjectType == 105) {
            String strDataUri = strData.toUpperCase();
            if (strDataUri.endsWith(".AVI") ||
                strDataUri.endsWith(".MP4") ||
                strDataUri.endsWith(".WMV")) {
                nTouchObjectType = 104;
            } else if (strDataUri.endsWith(".MP3") ||
                       strDataUri.endsWith(".WAV")) {
                nTouchObjectType = 105;
            }
        }
        m_TouchObjectInfo._type = nTouchObjectType;
        m_TouchObjectInfo._strData = strData;
        m_TouchObjectInfo._x = x;
        m_TouchObjectInfo._y = y;
        m_TouchObjectInfo._w = width;
        m_TouchObjectInfo._h = height;

        m_ThisBookView.setTouchObject(nTouchObjectType);
    }
    public void initTouchObject() {
        m_TouchObjectInfo.init();
    }
    
    public void execTouchObject() {
        // Acts on the last touched object: 102 shows a comment, 103 follows a link, 104 plays
        // video and 105 plays audio; other types do nothing.
        switch(m_TouchObjectInfo._type) {
            case 102:
                showComment();
                break;

            case 103:
                execAnchor();
                break;
        
            case 104:
                execMedia();
                break;
                
            case 105:
                execAudio();
                break;
            default:
                break;
        }
    }
    public void execTouchObject_image() {
        // Images (106) are handled apart from the other types and open the image viewer.
        switch(m_TouchObjectInfo._type) {
            case 106:
                showImgViewer();
                break;
            default:
                break;
        }
    }
    private void execAnchor() {
        // Links inside the book change chapter; other links open in another app. Any exception,
        // such as a bad link or no app for it, is dropped.
        try {
            UtilLandmark mark = new UtilLandmark();
            mark.parsing(m_TouchObjectInfo._strData);
            if (mark.isFileProtocol()) {
                int nTocIndex = m_ThisBookView.getTocIndex();
                // A link with only a fragment stays in the current chapter and scrolls to it.
                if (mark.getFileName().equals("")) {
                    changeToc(nTocIndex, mark.getFragmentId());
                } else {
                    // The spine holds paths under the book's root, or under its cache copy for DRM books.
                    String strRoot = "file://" + (m_BookItem.isDrm() ? m_strDrmResourceSecurityBasePath : m_BookItem.getDefRootPath());
                    int nTocIndex2 = m_BookItem.getTocIndexByAbsolutePath(Uri.decode(mark.getUri()).replace(strRoot, ""));
                    changeToc(nTocIndex2, mark.getFragmentId());
                }
            } else {
                Intent viewIntent = new Intent("android.intent.action.VIEW", 
                        Uri.parse(m_TouchObjectInfo._strData));
                startActivity(viewIntent);
            }
            
        } catch(Exception e) {
        }
    }
    private void execMedia() {
        // The video is handed to another app as video/mp4; failures, including no app installed,
        // are dropped.
        try {
            Intent it = new Intent(Intent.ACTION_VIEW); 
            Uri uri = Uri.parse(m_TouchObjectInfo._strData); 
            it.setDataAndType(uri, "video/mp4"); 
            startActivity(it);        
        } catch(Exception e) {
        }
    }
    private void execAudio() {
        // Audio is handed to another app as audio/mpeg; failures are dropped.
        try {
            Intent it = new Intent(Intent.ACTION_VIEW); 
            Uri uri = Uri.parse(m_TouchObjectInfo._strData); 
            it.setDataAndType(uri, "audio/mpeg"); 
            startActivity(it);
        } catch(Exception e) {
        }
    }
    private void showComment() {
    }
    
    public void movePage() {
    	m_ThisBookView.moveToPage();
    }
    
    
    /**
     * Message code for m_ScreenLockHandler, posted by hideScreenLock.
     */
    private final int UI_OB_START_PAGE = 1050;
    /**
     * Message code for mMsgHandler, posted 600 ms after the TOC panel opens.
     */
    private final int FINISH_VISIBLE_ANIMATION = 90001;
    
    
    /**
     * Sentinel in m_nReceiveData1 meaning no page text has arrived yet.
     */
    private static final int RECV_NOT_USE = -1;
    /**
     * Message code for m_LoadTocHandler; handling it starts loadTocFirst.
     */
    private final int RECV_TOC_LOAD_FIRST = 1006;
    /**
     * Message code for m_ReceiveDataHandler, posted by sendMsg_selectorHide.
     */
    private final int RECV_PAGE_MOVE_AFTER_HIDE_SELECTOR = 501;

    @Override
    protected void onStart()  {
        // A screen-bright wake lock keeps the screen on while the book is open; the null check
        // stops a second acquire.
        if (m_WakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);         
            m_WakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());         
            m_WakeLock.acquire();  
        }
        
    	PrefDevice prefDevice = mBookMgr.getPrefDevice(this);
    	// The device preferences are told the book view is open; goBackPressed and
    	// changeActivity_Library report the close.
    	prefDevice.openBookView(this);
    	
        super.onStart();
    }
    @Override
    protected void onRestart()  {
        super.onRestart();
        
        if (m_WakeLock == null) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);         
            m_WakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());         
            m_WakeLock.acquire();  
        }
    }
    @Override
    protected void onResume() {
        // The next-volume check makes a network request, so it runs on a new thread on every
        // resume; its exceptions are dropped, leaving m_nStatusNextBook as it was.
        new Thread(new Runnable() {
            public void run() {
                try {
                    availableNextBook();
                    
                } catch (Exception e) {
                   // do nothing.
                }
            }
        }).start();

        
        super.onResume();
        
    }
    @Override
    protected void onStop() {
        // Releasing the wake lock on stop lets the screen sleep while the viewer is hidden.
        super.onStop();
        if (m_WakeLock != null) {
            // 화면 WakeLock Off.
            m_WakeLock.release();
            m_WakeLock = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        
        // The current view is detached now but destroyed only after the zoom-controls timeout,
        // from m_LoadTocHandler; prepared views are destroyed at once and the list is cleared.
        m_BookItem.recycleCover();
        
        
        RelativeLayout fl = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
        if (m_ThisBookView != null) {
            fl.removeView(m_ThisBookView);
            
            if (m_ThisBookView != null) {
                long timeout = ViewConfiguration.getZoomControlsTimeout();
                m_LoadTocHandler.postDelayed(new Runnable() {
                    public void run() {
                    	
                    	m_ThisBookView.destroy();
                        m_ThisBookView = null;
                    }
                }, timeout);
            }
        }
        
        for (OpenBookView view : m_listBookView) {
            view.destroy();
        }
        m_listBookView.clear();

        if (m_WakeLock != null) {
            // 화면 WakeLock Off.
            m_WakeLock.release();
            m_WakeLock = null;
        }
        super.onDestroy();
        
        // Deletes every file under the cache folder, which includes the DRM resources copied under
        // Content/<book key>/.
        File dir = getCacheDir();
        if (null != dir) {
            clearApplicationCache(dir);
            
        }
    }
    
    /* Delete the files under a certain folder recursively */
    private void clearApplicationCache(File dir) {
        // listFiles returns null for a missing folder or a read error; the NullPointerException
        // from the loop is caught, so the method then does nothing. Only files are deleted; the
        // folders stay.
        File[] children = dir.listFiles();
        
        try {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()){
                    clearApplicationCache(children[i]);
                }else {
                    // 사용 중인 파일은 삭제되지 않을 수 있으므로 결과는 확인하지 않음.
                    children[i].delete();
                }
            }
        } catch (Exception e){
        }
    }
    
    
    /**
     * Created on the main thread with the activity, so RECV_TOC_LOAD_FIRST is handled there even
     * when LoadDRMResourceThread sends it.
     */
    Handler m_LoadTocHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
         
            switch (what) {
            	case RECV_TOC_LOAD_FIRST:
                    loadTocFirst();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Opens a chapter chosen from a list. A prepared view is moved in and the old current view is
     * destroyed, not kept. Otherwise a new view is built and loaded and the old one goes to the
     * head of the list and into the next-chapter container. The fragment decides whether it
     * scrolls to an anchor or goes to the start page.
     */
    private boolean loadToc_FromLists(Bitmap bitmapThisPage, String strTocUrl, String strTocPath, String strTocFragment, int nTocIndex) {
        OpenBookView newTocView = getTocView(strTocPath);
        
        if (newTocView != null) {

            m_ThisBookView.setThisBookView(false);

            OpenBookView curBookView = m_ThisBookView;

            
            RelativeLayout fl = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
            fl.removeView(curBookView);
            
            m_ThisBookView = newTocView;
            m_ThisBookView.setThisBookView(true);

            // The new current view leaves the list before the old one is destroyed, so the list
            // never holds a destroyed view from here.
            m_listBookView.remove(newTocView);
            curBookView.destroy();
            
            
            PrefDevice prefDevice = mBookMgr.getPrefDevice(this);
            m_ThisBookView.initThisBookView(prefDevice.mPageMoveEffect, mPageTurnView, prefDevice.mPageNumber);

            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
            rParams.setMargins(0, 0, 0, 0);
            
            RelativeLayout fo = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
            fo.removeView(m_ThisBookView);
            fl.addView(m_ThisBookView, 0, rParams);
            
            int nAddNewNextTocIndex = getCalcNextTocIndex(nTocIndex);
            if (nAddNewNextTocIndex >= 0) {
                // Use. Add New TocView.
                addNewNextToc(nAddNewNextTocIndex);
            }

            // With a fragment the view scrolls to it; without one, initTocStartPageInfo uses the
            // list entry's page index through getCalcPageIndex.
            if (strTocFragment.equals("") == false) {
                m_ThisBookView.setTocFragment(strTocFragment);
                
                m_ThisBookView.loadUrl_Fragment(strTocFragment);
                
            } else {
                initTocStartPageInfo();
            }
            
            if (m_ThisBookView.isPaging()) {
                if (bitmapThisPage == null) {
                    showScreenLock(true);
                } else {
                    showScreenLock(bitmapThisPage);
                }
            } 

        } else {
            // 1. 화면 잠금 Image 표시.
            if (bitmapThisPage == null) {
                showScreenLock(true);
            } else {
                showScreenLock(bitmapThisPage);
            }
            
            // 2. This View -> Next 이동.
            m_ThisBookView.setThisBookView(false);
            RelativeLayout fl = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
            // This View Remove.
            fl.removeView(m_ThisBookView);
            
            OpenBookView curBookView = m_ThisBookView;
            // This View Add.
            OpenBookView prevTocView = createThisTocView(nTocIndex);
            m_ThisBookView = prevTocView;
            RelativeLayout.LayoutParams rParams =
                     new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
            rParams.setMargins(0, 0, 0, 0);
            
            fl.addView(m_ThisBookView, 0, rParams);

            // The old view is added at the head of the list; recycleTocView below drops it if its
            // TOC index is lower than the new one.
            m_listBookView.add(0, curBookView);
            
            // 이전 View -> Next 영역에 Add.
            RelativeLayout fo = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
            fo.addView(curBookView);
            
            // Init TocView(Next).
            int nAddNewNextTocIndex = getCalcNextTocIndex(nTocIndex);
            if (nAddNewNextTocIndex >= 0) {
                // Use. Add New TocView.
                addNewNextToc(nAddNewNextTocIndex);
            }
            recycleTocView(nTocIndex);
            
            // 화면 이동.
            m_ThisBookView.loadToc(m_BookItem.isDrm(), strTocUrl, strTocPath, nTocIndex);
            if (strTocFragment.equals("") == false) {
            	m_ThisBookView.setTocFragment(strTocFragment);
            }
        
            
        }
        return true;
    }
    
    /**
     * Next-chapter turn. A prepared view is swapped in and placed on its start page (page 1 for
     * the right region) at once; the old view goes to the list and the next-chapter container.
     * Without one the current view is reused and loads the new chapter itself.
     */
    private boolean loadTocNextTocView(Bitmap bitmapThisPage, String strTocUrl, String strTocPath, int nTocIndex) {
        OpenBookView newTocView = getTocView(strTocPath);
        
        if (newTocView != null) {

            m_ThisBookView.setThisBookView(false);

            OpenBookView curBookView = m_ThisBookView;

            
            RelativeLayout fl = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
            fl.removeView(curBookView);
            
            m_ThisBookView = newTocView;
            m_ThisBookView.setThisBookView(true);

            m_listBookView.remove(newTocView);
            // The old current view is kept in the list, so recycleTocView decides whether it
            // stays.
            m_listBookView.add(curBookView);
            
            if (m_ThisBookView.isPaging()) {
                if (bitmapThisPage == null) {
                    showScreenLock(true);
                } else {
                    showScreenLock(bitmapThisPage);
                }
            } 
            
            // Recycle.
            PrefDevice prefDevice = mBookMgr.getPrefDevice(this);
            m_ThisBookView.initThisBookView(prefDevice.mPageMoveEffect, mPageTurnView, prefDevice.mPageNumber);

            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
            rParams.setMargins(0, 0, 0, 0);
            
            RelativeLayout fo = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
            fo.removeView(m_ThisBookView);
            fl.addView(m_ThisBookView, 0, rParams);
            fo.addView(curBookView);
            
            // 보이는 이미지 처리.
            initTocStartPageInfo();

            // Init TocView(Next).
            int nAddNewNextTocIndex = getCalcNextTocIndex(nTocIndex);
            if (nAddNewNextTocIndex >= 0) {
                // Use. Add New TocView.
                addNewNextToc(nAddNewNextTocIndex);
            }
            recycleTocView(nTocIndex);
            
        } else {
            if (bitmapThisPage == null) {
                showScreenLock(true);
            } else {
                showScreenLock(bitmapThisPage);
            }
            
            // The current view keeps its place and loads the new file; the lock stays up until it
            // reports ready through hideScreenLock.
            m_ThisBookView.loadToc(m_BookItem.isDrm(), strTocUrl, strTocPath, nTocIndex);
            
            // Init TocView(Next).
            int nAddNewNextTocIndex = getCalcNextTocIndex(nTocIndex);
            if (nAddNewNextTocIndex >= 0) {
                // Use. Add New TocView.
                addNewNextToc(nAddNewNextTocIndex);
            }
            recycleTocView(nTocIndex);
            
        }
        return true;
    }
    
    /**
     * Previous-chapter turn. A prepared view is swapped in and opens on its last page; the next
     * chapter to preload is computed from the old current view's index. Without a prepared view a
     * new one is built and loaded, and the old view goes to the head of the list.
     */
    private boolean loadTocPrevTocView(Bitmap bitmapThisPage, String strTocUrl, String strTocPath, int nTocIndex) {
        OpenBookView prevTocView = getTocView(strTocPath);
        if (prevTocView != null) {

            m_ThisBookView.setThisBookView(false);

            RelativeLayout fl;
            
            OpenBookView curBookView = m_ThisBookView;

            fl = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
            fl.removeView(curBookView);
            
            m_ThisBookView = prevTocView;
            m_ThisBookView.setThisBookView(true);
            m_listBookView.add(curBookView);
            
            RelativeLayout.LayoutParams rParams =
                     new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
            rParams.setMargins(0, 0, 0, 0);

            RelativeLayout fo = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
            fo.addView(curBookView, rParams);
            

            if (m_ThisBookView.isPaging()) {
                if (bitmapThisPage == null) {
                    showScreenLock(true);
                } else {
                    showScreenLock(bitmapThisPage);
                }
            } 

            // Removed here, after the old view was added, so the list holds the old view but not
            // the new current one.
            m_listBookView.remove(m_ThisBookView);

            // Recycle.
            PrefDevice prefDevice = mBookMgr.getPrefDevice(this);
            m_ThisBookView.initThisBookView(prefDevice.mPageMoveEffect, mPageTurnView, prefDevice.mPageNumber);

            RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
            rParams1.setMargins(0, 0, 0, 0);
            
            RelativeLayout fo1 = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
            fo1.removeView(m_ThisBookView);
            fl.addView(m_ThisBookView, 0, rParams1);
            
            // 보이는 이미지 처리.
            initTocStartPageInfo();
            
            // Init TocView(Next).
            int nAddNewNextTocIndex = getCalcNextTocIndex(curBookView.getTocIndex());
            if (nAddNewNextTocIndex >= 0) {
                // Use. Add New TocView.
                addNewNextToc(nAddNewNextTocIndex);
            }
            
        } else {
            if (bitmapThisPage == null) {
                showScreenLock(true);
            } else {
                showScreenLock(bitmapThisPage);
            }
            
            m_ThisBookView.setThisBookView(false);
            
            RelativeLayout fl = (RelativeLayout)findViewById(R.id.OB_Frm_Content);
            fl.removeView(m_ThisBookView);
            
            OpenBookView curBookView = m_ThisBookView;
            prevTocView = createThisTocView(nTocIndex);
            m_ThisBookView = prevTocView;
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
            rParams.setMargins(0, 0, 0, 0);
            fl.addView(m_ThisBookView, 0, rParams);
            m_listBookView.add(0, curBookView);
            
            recycleTocView(nTocIndex);
            
            // The new view opens on its last page once loaded, because the left region makes
            // getCalcPageIndex return getPageTotalSize.
            m_ThisBookView.loadToc(m_BookItem.isDrm(), strTocUrl, strTocPath, nTocIndex);
        }
        
        return true;
    }
    
    /**
     * Returns the first TOC index after nBaseTocIndex whose file differs from the base entry's
     * file, or -1. Example: entries 2 and 3 in a.html and 4 in b.html give 4 for base 2; a base in
     * the last file gives -1.
     */
    public int getCalcNextTocIndex(int nBaseTocIndex) {
        int nCheckTocIndex = -1;
        
        int nTocIndex = nBaseTocIndex;
        String strBaseTocUrl = m_BookItem.getBookTocPath(nTocIndex);
        boolean bFlag = true;
        while (bFlag) {
        
            if (m_BookItem.isNextToc(nTocIndex+1) == false) {
                break;
            }
            nTocIndex++;
            
            String strHref = m_BookItem.getBookTocPath(nTocIndex);
            if (strBaseTocUrl.equals(strHref)) {
                continue;
            }
            nCheckTocIndex = nTocIndex;
            
            break;
        }
        return nCheckTocIndex;
    }
    
    /**
     * Returns false for an empty path or a missing file, true without a new view when that path is
     * already loaded; otherwise builds a hidden view, adds it to the next-chapter container and
     * the list, and starts its load at once.
     */
    private boolean addNewNextToc(int nNewNextTocIndex) {
        StringBuilder sb = new StringBuilder();
        String strNextTocPath = m_BookItem.getBookTocPath(nNewNextTocIndex, sb);
        if (strNextTocPath.equals("")) {
            return false;
        }
        String strNextTocFragment = sb.toString();
        String strExistDestionPath = m_BookItem.getDefRootPath() + strNextTocPath;
        if (IPubUtility.isHasFileFolder(strExistDestionPath) == false) {
            return false;
        }
        
        OpenBookView bookView = getTocView(strNextTocPath);
        if (bookView != null) {
            return true;
        }
        
        // add Next Toc.
        int nRightMargin = mBookMgr.getBShow_PageTurnMarginRight();
    	JavascriptBridge jsBridge = new JavascriptBridge(this, m_nWidth, m_nHeight);
        bookView = new OpenBookView(this,
        		jsBridge,
                false, m_nWidth, m_nHeight, 
                nRightMargin);
        jsBridge.setBookView(bookView);
        bookView.initFirst();
        
        RelativeLayout.LayoutParams rParams =
                new RelativeLayout.LayoutParams(m_nWidth, m_nHeight);
        rParams.setMargins(0, 0, 0, 0);
        
        RelativeLayout fo = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
        fo.addView(bookView, 0, rParams);
        
        m_listBookView.add(bookView);
                    
        bookView.setTocFragment(strNextTocFragment);
        String strChapterURL = "file://" + m_BookItem.getDefRootPath() + strNextTocPath;
        bookView.loadToc(m_BookItem.isDrm(), strChapterURL, strNextTocPath, nNewNextTocIndex);
        
        return true;
    }
    /**
     * Builds a view with the current-chapter settings (page effect, page-turn view, page number)
     * but does not attach or load it; callers add it at index 0 of the content container and call
     * loadToc.
     */
    private OpenBookView createThisTocView(int nNewThisTocIndex) {
        // Create TocView.
        JavascriptBridge jsBridge = new JavascriptBridge(this, m_nWidth, m_nHeight);
        int nRightMargin = mBookMgr.getBShow_PageTurnMarginRight();
        PrefDevice prefDevice = mBookMgr.getPrefDevice(this);
        OpenBookView newThisTocView = new OpenBookView(this, 
        		jsBridge, 
                true, m_nWidth, m_nHeight, 
                nRightMargin, prefDevice.mPageMoveEffect, mPageTurnView, prefDevice.mPageNumber);
        jsBridge.setBookView(newThisTocView);
        newThisTocView.initFirst();
        return newThisTocView;
    }
    
    private OpenBookView getTocView(String strTocPath) {
        // Linear search by TOC path; returns the first match, or null when no prepared view holds
        // that path.
        OpenBookView tocView = null;
        // Find Next Toc.
        Iterator iteratorBookView = m_listBookView.iterator();
        while (iteratorBookView.hasNext()) {
            OpenBookView bookView = (OpenBookView)iteratorBookView.next();
            if (strTocPath.equals(bookView.getTocPath())) {
                tocView = bookView;
                break;
            }
        }
        return tocView;
    }
    
    private void recycleTocView(int nBaseTocIndex) {
        // Sorts the list by TOC index, removes views from the head while their index is below
        // nBaseTocIndex, then removes everything after the first entry. Example: indexes [2, 5, 6]
        // with base 5 give [5, 6] and then [5]. Removed views are detached from the next-chapter
        // container but not destroyed here.
        sortTocView();
       
        int nManagementTocViewSize = 1;
       
        RelativeLayout fo = (RelativeLayout)findViewById(R.id.OB_Frm_Content_NextChapter);
        // 현재 목차 인덱스보다 앞쪽 목차의 뷰를 지웁니다.
        boolean bFlag = true;
        while (bFlag) {
            if (m_listBookView.size() > 0) {
                OpenBookView view = null;
                try {
                    view = m_listBookView.get(0);
                } catch (Exception e) {
                    // ignore.
                }
                if (view == null) {
                    bFlag = false;
                    continue;
                }
                if (view.getTocIndex() < nBaseTocIndex) {
                    try { 
                        m_listBookView.remove(view);
                        fo.removeView(view);
                    	
                    }catch (Exception e) {
                        // ignore.
                    }
                } else {
                    bFlag = false;
                }
            } else {
                bFlag = false;
            }
        }
        // 관리 개수를 넘는 뒤쪽 뷰를 모두 지웁니다.
        bFlag = true;
        while (bFlag) {
            
            if (m_listBookView.size() > nManagementTocViewSize) {
                OpenBookView view = null;
                try {
                    view = m_listBookView.get(nManagementTocViewSize);
                } catch (Exception e) {
                    // ignore.
                }
                if (view == null) {
                    bFlag = false;
                    continue;
                }
                
                try {   
                    m_listBookView.remove(view);
                    fo.removeView(view);
                	
                }catch (Exception e) {
                    // ignore.
                }
            } else {
                bFlag = false;
            }
        }
        
    }
    
    private void sortTocView() {
        // Sorts by TOC index in ascending order; Collections.sort is stable, so equal indexes keep
        // their order.
        Comparator<OpenBookView> comparator = new Comparator<OpenBookView>() {
            @Override
            public int compare(OpenBookView object1, OpenBookView object2) {
                int ret = 0;
                if (object1.m_nTocIndex > object2.m_nTocIndex) {
                    ret = 1;
                } else if (object1.m_nTocIndex < object2.m_nTocIndex) {
                    ret = -1;
                }
                return ret;
            }
        };
        
        Collections.sort(m_listBookView, comparator);
    }
    
    private void setDrmResourceBasePath(String strLocalBasePath, String strSecurityBasePath) {
        // The resource list is cleared before the paths change, so paths from an earlier book are
        // not moved.
        m_listResourceUrl.clear();

        m_strDrmResourceLocalBasePath = strLocalBasePath;
        m_strDrmResourceSecurityBasePath = strSecurityBasePath;

    }
    

    /**
     * Collects the files under the book root as paths relative to that root, skipping content
     * files (html, htm, xhtml, xml, toc, ncx, opf) and, at the top level only, the cover and
     * thumbnail names. Example: start index 5 for root "/a/b/" turns "/a/b/img/x.png" into
     * "img/x.png".
     */
    private void readFilePath(int nStartPathIndex, String strPath, List<String> listResourcePath) {
        File f = new File(strPath);
        File[] files = f.listFiles();
        File file;
        if (files != null){
           for (int i=0; i<files.length; i++){
              file = files[i];
    
              if (file.isDirectory()) {
                subReadFilePath(nStartPathIndex, file.getAbsolutePath(), listResourcePath);
              } else {
                // The name is lower-cased, so the ending checks ignore case.
                String strFileExtend = file.getName().toLowerCase();
                if (strFileExtend.endsWith(".html") ||
                    strFileExtend.endsWith(".htm") ||
                    strFileExtend.endsWith(".xhtml") ||
                    strFileExtend.endsWith(".xml") ||
                    strFileExtend.endsWith(".toc") ||
                    strFileExtend.endsWith(".ncx") ||
                    strFileExtend.endsWith(".opf") ||
                    strFileExtend.equals(ConfigValue.m_defBookImgCover) ||
                    strFileExtend.equals(ConfigValue.m_defBookImgThumb)) {
                    continue;
                }
  
                String strAbsPath = file.getAbsolutePath();
                String strAddPath = strAbsPath.substring(nStartPathIndex, strAbsPath.length());
                listResourcePath.add(strAddPath);
              }
           }
        }
    }
    /**
     * Recursive part of readFilePath; it skips the same content endings, but not the cover or
     * thumbnail names.
     */
    private void subReadFilePath(int nStartPathIndex, String strPath, List<String> listResourcePath) {
        File f = new File(strPath);
        File[] files = f.listFiles();
        File file;
        if (files != null){
           for (int i=0; i<files.length; i++){
              file = files[i];
     
              if (file.isDirectory()) {
                subReadFilePath(nStartPathIndex, file.getAbsolutePath(), listResourcePath);
              } else {
                String strFileExtend = file.getName().toLowerCase();
                if (strFileExtend.endsWith(".html") ||
                    strFileExtend.endsWith(".htm") ||
                    strFileExtend.endsWith(".xhtml") ||
                    strFileExtend.endsWith(".xml") ||
                    strFileExtend.endsWith(".toc") ||
                    strFileExtend.endsWith(".ncx") ||
                    strFileExtend.endsWith(".opf")) {
                    continue;
                }
                
                String strAbsPath = file.getAbsolutePath();
                String strAddPath = strAbsPath.substring(nStartPathIndex, strAbsPath.length());
                listResourcePath.add(strAddPath);
              }
           }
        }
    }
    
    
    private void moveDrmResource(List<String> listResourcePath){
        // The mover is picked by the book's DRM version (V2 or V3); any other version moves
        // nothing.
        MoveContent moveDrmContent = null;
        if (m_BookItem.getDrmVer() == ConfigValue.gDrmVer_V2) {
            moveDrmContent = new MoveContent_DrmV2();
            
        } else if (m_BookItem.getDrmVer() == ConfigValue.gDrmVer_V3) {
            moveDrmContent = new MoveContent_DrmV3();
            
        } else {
            return;
        }
        moveDrmContent.move(this, listResourcePath, m_BookItem, mBookMgr,
        		m_strDrmResourceSecurityBasePath, m_strDrmResourceLocalBasePath);
    }
    
    /**
     * Prepares the DRM resources off the main thread, then posts the first chapter load. If an
     * exception occurs, the load is still posted.
     */
    class LoadDRMResourceThread extends Thread{
        
        public LoadDRMResourceThread() {
            
        }

        @Override
        public void run()  { 
            // The first chapter load is posted whether the move succeeds or throws; the Handler
            // delivers it on the main thread.
            try { 
                String strLocalBasePath = m_BookItem.getDefRootPath();
                readFilePath(strLocalBasePath.length(), strLocalBasePath, m_listResourceUrl);
                moveDrmResource(m_listResourceUrl);
                
                m_listResourceUrl.clear(); // Memory Release.
                
                m_LoadTocHandler.sendEmptyMessageDelayed(RECV_TOC_LOAD_FIRST, 10);
                
            } catch(Exception e)  {
                m_LoadTocHandler.sendEmptyMessageDelayed(RECV_TOC_LOAD_FIRST, 10);
            }
        }
    }
    
    
    /**
     * Sends a counter to the Handler given to the constructor, under the key "total", about every
     * 30 ms until setState receives a non-zero value.
     */
    class ProgressThread extends Thread {
        private Handler mHandler;
        private int mState;
        private int total;
        
        public ProgressThread(Handler h) {
            mHandler = h;
        }
        
        // mState가 0인 동안 30ms마다 현재 total 값을 Handler로 보냄.
        @Override
        public void run() {
            mState = 0;   
            total = 0;
            while (mState == 0) {
                try {
                    Thread.sleep(30);
                } catch (Exception e) {
                }

                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("total", total);
                msg.setData(b);
                mHandler.sendMessage(msg); 
                
                total++;
            }
        }
        
        // Set current state of thread (0이 아닌 값이면 thread 종료)
        public void setState(int state) {
            mState = state;
        }
        
    }
    
    
    public void hideScreenLock(int nDelayMilSecond, OpenBookView bookView) {
        // Only the current view can lift the lock; prepared views that finish loading in the
        // background do not. After the delay, UI_OB_START_PAGE places the start page and hides the
        // lock.
        if (m_ThisBookView == bookView) {
            m_ScreenLockHandler.sendEmptyMessageDelayed(UI_OB_START_PAGE, nDelayMilSecond);
            m_nMsgType = UI_OB_START_PAGE;
        }
    }
    
    public void changeBGColor() {
        // The page-turn background follows the page colour from the saved book preferences.
        PrefBook pref = BookMgr.getInstance().getPrefBook(this);
        int nColor = Color.parseColor(pref.getPageStyleBgColor(getResources()));
        mPageTurnView.setBGColor(nColor);
    }
    
    public void changeBGColor(String strColor) {
        mPageTurnView.setBGColor(Color.parseColor(strColor));
    }
    
    public void changeDayMode() {
        
        PrefBook pref = BookMgr.getInstance().getPrefBook(this);
        int nColor = Color.parseColor(pref.getPageStyleBgColor(getResources()));

        boolean bDayMode=false;
        // Page styles below 3 count as day mode; the result goes to both the current view and the
        // page-turn view.
        if (pref.mPageStyle < 3) {
            bDayMode = true;
        }
        
        m_ThisBookView.setDayMode(bDayMode);
        mPageTurnView.setDayMode(bDayMode, nColor);
    }
    
    public void movePageCurrent_Reserve() {
        // Does nothing before the first chapter view exists.
        if (m_ThisBookView != null) {
            m_ThisBookView.movePageCurrent_Reserve();
        }
    }
  
    /**
     * Selection-menu ids passed to doSelectionTextData and showShareSite.
     */
    private final int UI_OB_SELECTOR_SHARE = 19104;
    private final int UI_OB_SELECTOR_SHARE_CANCEL = 19114;

    private final int UI_OB_SELECTOR_SEARCH_NAVER = 19105;
    private final int UI_OB_SELECTOR_FACEBOOK = 19112;
    private final int UI_OB_SELECTOR_TWITTER = 19113;
    private final int UI_OB_SELECTOR_ME2DAY = 19111;
    private final int UI_OB_SELECTOR_NAVER = 19103;
    
    private final int UI_OB_SELECTOR_COPY = 19109;
     
    private final int UI_OB_SELECTOR_HIGHLIGHT = 19101;
    private final int UI_OB_SELECTOR_MEMO = 19102;

    private static final String BOOK_SNS_HOST = "http://www.bookstore.example/SNS";
    private static final String BOOK_SNS_FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
   
    
    public void showImgViewer() {
        // The image viewer opens only when the touched path exists as a file; otherwise the tap is
        // ignored.
        if (IPubUtility.existFile(m_TouchObjectInfo._strData)) {
            if (mImgVeiwerLayout.getVisibility() == View.INVISIBLE) {
                mImgVeiwerLayout.setVisibility(View.VISIBLE);
            }
            mImgVeiwerLayout.showImage(m_TouchObjectInfo._strData);
        }
    }
    
    public void hideImgViewer() {
        if (mImgVeiwerLayout.getVisibility() == View.VISIBLE) {
            mImgVeiwerLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }
     
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo
		) {

		super.onCreateContextMenu(menu, v, menuInfo);
	}


    public void changePref_PageNumberVisible(int nValue) {
        // Applied to the current view and every prepared view, so a later chapter change shows the
        // same setting.
        m_ThisBookView.changePref_PageNumberVisible(nValue);
        for (OpenBookView view : m_listBookView) {
            view.changePref_PageNumberVisible(nValue);
        }
    }

    
    public void changePref_PageMoveEffect(int nValue) {
        // Same as the page-number setting: the effect reaches every loaded chapter view.
        m_ThisBookView.changePref_PageMoveEffect(nValue);
        for (OpenBookView view : m_listBookView) {
            view.changePref_PageMoveEffect(nValue);
        }
    }

    private void loadUrl_UserData(int nMenuObSelector, String strDataId, int nStartIdx, int nEndIdx) {
        // Sends LORBEVIK_ADD_USERDATA with the kind, the date-time id and the character range; ids
        // other than highlight and memo send nothing.
        String strScriptInitPage="";
        if (nMenuObSelector == UI_OB_SELECTOR_HIGHLIGHT) {
            strScriptInitPage 
            =  "javascript:LORBEVIK_ADD_USERDATA( 'HIGHLIGHT', '" + strDataId + "', "+Integer.toString(nStartIdx)+","+Integer.toString(nEndIdx)+");";
            
        } else if (nMenuObSelector == UI_OB_SELECTOR_MEMO) {
            strScriptInitPage 
            =  "javascript:LORBEVIK_ADD_USERDATA( 'MEMO', '" + strDataId + "', "+Integer.toString(nStartIdx)+","+Integer.toString(nEndIdx)+");";
        } else {
            return;
        }
        m_ThisBookView.loadUrl(strScriptInitPage);
    }
    
    
    Handler m_ScreenLockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The start page is placed before the lock is hidden, so the reader never sees the
            // page before it is placed.
            int what = msg.what;
         
            switch (what) {
                case UI_OB_START_PAGE:
                    initTocStartPageInfo();	            
                    showScreenLock(false);
	            	break;
                default:
                    break;
            }
        }
    };

    /**
     * Written by callJSB_TextOnPage and read by the RECV_GET_TEXT poll; -1 in m_nReceiveData1
     * means nothing has arrived yet.
     */
    String m_strReceiveData = "";
    int m_nReceiveData1 = RECV_NOT_USE;

    Handler m_ReceiveDataHandler = new Handler() {
    	// Polling runs here: a search with flag 1 adds results and polls again every 100 ms; flag
    	// 2 adds the last results once and sets 3; flag 3 stops. E.g. results at 100 and 200 ms,
    	// then done at 250 ms, ends at the 300 ms poll.
    	public void handleMessage(Message msg) {
    		int what = msg.what;
    		
    		switch (what) {

    			case RECV_PAGE_MOVE_AFTER_HIDE_SELECTOR:  // 지우기를 위해 300ms 연기.
    			    // Hides the selector, then moves the page, 300 ms after sendMsg_selectorHide.
    			    hideSelector();
    			    movePage();
    				break;
    
    			case RECV_SEARCH_DONE:
                    if (m_nSearchInPageFlag == 1) {
                    	addSearchResult();
                        m_ReceiveDataHandler.sendEmptyMessageDelayed(RECV_SEARCH_DONE, 100);
                        
                    } else if (m_nSearchInPageFlag == 2) {
                        m_nSearchInPageFlag = 3;
                    	addSearchResult();
                    }
    				
    				break;
    			case RECV_NO_DATA:  // 결과가 없다는 정보.
    			    _searchResult_Nodata();
    			    break;
    			case RECV_GET_TEXT:
                    // Keeps polling every 100 ms until callJSB_TextOnPage has run; the selector
                    // opens only if the touch that asked for the text is still the text-selector
                    // touch.
                    if (m_nReceiveData1 == RECV_NOT_USE) {
                        m_ReceiveDataHandler.sendEmptyMessageDelayed(RECV_GET_TEXT, 100);
                        
                    } else {
                        if (m_nTouchRegion == OpenBookView.TouchRegion_Center_TextSelector) {
                            showTextSelector();
                        }   
                    }
                    break;
                default:
                    break;
    		}
    	}
    };


    Handler mMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case FINISH_VISIBLE_ANIMATION:
                    // Clears the animation flag set by the panel methods, 600 ms after the TOC
                    // panel opens.
                    mIsAnimating = false;
                    break;
        
                default:
                    break;
                }
        
        }
    };
    
    SeekBar mScreenBrightNav = null;
	
}
