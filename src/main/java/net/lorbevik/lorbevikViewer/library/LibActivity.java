package net.lorbevik.lorbevikViewer.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.LanreRo.Eink.BaseActivity;
import com.LanreRo.Eink.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kr.co.fingerpush.android.GCMFingerPushManager;
import kr.co.fingerpush.android.NetworkUtility;

import net.lorbevik.lorbevikViewer.library.dnBook.BookMetaItem;
import net.lorbevik.lorbevikViewer.library.dnBook.DownloadBookLat;
import net.lorbevik.lorbevikViewer.library.dnBook.DownloadMetaLat;
import net.lorbevik.lorbevikViewer.library.dnBook.RegDeviceAction;
import net.lorbevik.lorbevikViewer.library.dnBook.RegDeviceDlg;
import net.lorbevik.lorbevikViewer.mgmt.Manager;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookFactory;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.ParseJSonString;
import net.lorbevik.lorbevikViewer.mgr.PrefMgr;
import net.lorbevik.lorbevikViewer.mgr.RegDevice;
import net.lorbevik.lorbevikViewer.mgr.protocol.PushMsgInfoPrcl;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;
import net.lorbevik.lorbevikViewer.openCatoon.ComicActivity;
import net.lorbevik.lorbevikViewer.ui.PopupFrmLayout;
import net.lorbevik.lorbevikViewer.webstore.WebStoreActivity;

import org.json.JSONObject;

/**
 * Registers itself as the click listener of nearly every button, so onClick is the single
 * dispatcher for the menu. The AnimationListener callbacks only log or do nothing.
 */
public class LibActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener {
	/**
	 * Gives the anonymous listeners and inner classes a reference to the activity, where `this`
	 * would mean the inner object. It is assigned in onCreate, so it is null before then.
	 */
	LibActivity mThis = null;
	
	/**
	 * Taken from Manager.getInstance() in onCreate, after setContentView.
	 */
	Manager m_Manager = null;
	/**
	 * Process-wide BookMgr singleton shared with other screens. Shelf style, sort type, secret
	 * mode, the user id and the temporary download list are read from and written to it directly.
	 */
	BookMgr mBookMgr = null;	// book application	
	/**
	 * Receives back-key presses on the top-level shelf when no other layer is open.
	 */
	BackKeyCloser mBackKeyCloser = null;
	/**
	 * When true, onDestroy tears down the process: it clears the cache, destroys BookMgr and calls
	 * System.exit. goBackPressed sets it; doChangeImportActivity clears it so the process survives
	 * the move to the web store.
	 */
	boolean mIsDestroy4SystemExit = false;
	
	/**
	 * Display size captured once in onCreate. It is passed to BookMgr.initFirst_System and to the
	 * preference layer's show, and is not re-read on rotation.
	 */
	int m_nScreenSizeW = 0;
    int m_nScreenSizeH = 0;
	
	/**
	 * Values for mLayoutType. They pick what the back key, the edit/close button and the four
	 * paging buttons act on. EditMode and ParentBook share one branch in doEditMode.
	 */
	final int EM_LayoutType_EditMode = 0;
    final int EM_LayoutType_ParentBook = 1;
    final int EM_LayoutType_ChildCover = 2;
    final int EM_LayoutType_ChildList = 3;
    final int EM_LayoutType_ChildDetail = 4;
    final int EM_LayoutType_Preference = 5;
    final int EM_LayoutType_SecretModeOnOff = 6;

    /**
     * Starts on the parent shelf. Each show/hide method for a layer sets this, and the hide
     * methods set it back to ParentBook.
     */
    int mLayoutType = EM_LayoutType_ParentBook;

    /**
     * Exactly one of these two shelf views is visible, chosen by mBookMgr.mBookshelfStyle. Most
     * refresh paths pick the target view by testing that style.
     */
    LibBS m_Content_BS = null;
    LibBc m_Content_BC = null;
    
    /**
     * Views that list the members of the package group chosen in showChildBookLayer: cover grid,
     * list, and a detail list used for serials.
     */
    LibBsGridChild mChildBookGrid = null;
    LibBsChildList mChildBookListStyle = null;
    ChildStyleDetailListctrl mChildStyleDetailListCtrl = null;

    ViewAnimator mAniChildBookCoverStyle = null;
    ViewAnimator mAniChildBookListStyle = null;
    ViewAnimator mAniChildBookDetailStyle = null;
    
    private EditText mSearchText;
    /**
     * Trimmed search term. It is passed to every changeContent call, so redraws after sorting,
     * editing or downloading keep the current filter.
     */
    String mBookSearchWord = "";
    FrameLayout m_AreaLayout = null;
    
    //////// menu button	
    LinearLayout mMenuSubNormalMode = null;
    LinearLayout mMenuSubEditMode = null;
    
    /**
     * Toggled only at the end of doEditMode's shelf branch, after the shelf view has been told the
     * previous value.
     */
    public boolean m_bEditingMode = false;
    /**
     * Flipped by doSelectAll and reset to false each time the edit button is pressed, so the first
     * select-all after entering edit mode selects.
     */
    public boolean m_bSelectAll = false;
    
    Button mMenuBtnWebStore = null;
    ImageButton mMenuBtnSecretMode = null;
    ImageButton mMenuBtnSecretAdd = null;
    ImageButton mMenuBtnSecretDel = null;
    
    PopupFrmLayout mPopupMenu_SecretConfirmLat = null;
    SortLayout mPopupMenu_BookArrange = null;
    
    ImageButton mMenuBtnBookArrange = null;
    ImageButton mMenuBtnImportBook = null;    
    ImageButton mBtnClosePopupBookArrange = null;
    
    PrefLatFrm mPrefLatFrm = null;
    PrefPushMsgFrm mPrefPushMsgLatFrm = null;
    PrefPushRefuseTimeLat mAniPref_Push_RefuseTimeLat = null;
    
    /**
     * Created when the activity is constructed, so it is bound to the UI thread's looper.
     * Background callbacks use it to hand the next step back to the UI thread. Free-book chain:
     * PreloadBook opens a prompt, PreloadBook_Download_MetaInfo runs the fetch task,
     * PreloadBook_Download_File calls checkBookDownload, and Download_MetaInfo shows the metadata
     * layer. Push chain: Reg_Device, Reg_Identifier, Reg_PushType, Reg_End. Ids with no case fall
     * into default and are dropped.
     */
    Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case mMsgId_PreloadBook:
                    doPreloadBook();
                    break;
                case mMsgId_PreloadBook_Download_MetaInfo:
                    downloadBook_MetaInfo();
                    break;
                case mMsgId_PreloadBook_Download_File:
                    // Shows the metadata layer for the fetched free books, but only if parsing
                    // left entries in the temporary list.
                    checkBookDownload(ConfigValue.gBuyType_Preload);
                    break;
                case mMsgId_LoadedContentNoti:
                    loadedContentNoti();
                	break;
                case mMsgId_Download_MetaInfo:
                	// arg1 carries the buy type that checkBookDownload put in the message: -1 when
                	// sent from onResume, gBuyType_Preload from the free-book paths.
                	showDownloadMetaInfo(msg.arg1);
                	break;
                case mMsgId_Download_Book:
                    break;

                case mMsgId_Push_Reg_Device:
                	regPushDevice();
                	break;
                case mMsgId_Push_Reg_Identifier:
                	regPushIdentifier();
                	break;
                case mMsgId_Push_Reg_PushType:
                	_regPushType();
                	break;
                case mMsgId_Push_Reg_End:
                	_hideRegPushLat();
                	break;
                	
                // Sent by LoginTask when the login result is RC_Login_Succ_NoDevice, so device
                // registration follows the login.
                case mMsgId_Login_Process_End_RegDevice:
                	doRegDevice();
                	break;
                default:
                    break;
            }
        }
    };
    
	/**
	 * Message ids for mMsgHandler only. Some share numbers with the HID_OpenBook_* ids, which go
	 * to the other handler.
	 */
	static final int mMsgId_PreloadBook = 1003;
	static final int mMsgId_PreloadBook_Download_MetaInfo = 1004;
	static final int mMsgId_PreloadBook_Download_File = 1005;
	static final int mMsgId_LoadedContentNoti = 1021;
	static final int mMsgId_Download_MetaInfo = 1031;
	static final int mMsgId_Download_Book = 1032;

    // 100 단위는 로그인 관련 처리
	static final int mMsgId_Login_Process_End = 1101;
	static final int mMsgId_Login_Process_End_RegDevice = 1102;

	
	/**
	 * Push-registration chain ids, in the order the chain runs them. Each step posts the next id
	 * with a 30 ms delay, and every failure jumps to Reg_End.
	 */
	static final int mMsgId_Push_Reg_Device = 1901;
	static final int mMsgId_Push_Reg_Identifier = 1902;
	static final int mMsgId_Push_Reg_PushType = 1903;
	static final int mMsgId_Push_Reg_End = 1904;
	
	
    /**
     * A second handler for the open-book flow. Posting with a 30 ms delay lets the current click,
     * dialog or download-layer callback return before registration or opening starts. RegDevice
     * runs the server registration. DownloadFile re-runs doOpenBooks on the book saved as selected
     * before the registration dialog. Open_OneBook opens the metadata item carried in msg.obj.
     */
    Handler mOpenBookHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case HID_OpenBook_RegDevice:
            	_regDevice();
            	break;
            	
            case HID_OpenBook_Open_OneBook:
            	// msg.obj must be a BookMetaItem. hideBookDownloadLat is the sender and sets it.
            	// The cast selects the private BookMetaItem overload.
            	doOpenBooks((BookMetaItem)msg.obj);
            	break;
            	
            case HID_OpenBook_DownloadFile:
            	// The selected book was stored by doOpenBooks(Book) before it showed the
            	// registration dialog. After a successful registration, the same book takes the
            	// download path again.
            	doOpenBooks(mBookMgr.getSelectBook());
            	break;
            	
            default:
            	break;
            
            }
        }
    };	
    
	/**
	 * These ids share values with mMsgId_* (1003 and 1004 appear in both sets). They stay apart
	 * because each set is only ever sent to its own handler. mOpenBookHandler acts only on
	 * RegDevice, DownloadFile and Open_OneBook; any other value lands in default and is dropped.
	 */
	static final int HID_OpenBook_RegDevice = 1001;
	static final int HID_OpenBook_RegDevice_Cancel = 1002;
	static final int HID_OpenBook_DownloadFile = 1003;
	static final int HID_OpenBook_Open_OneBook = 1004;
	static final int HID_OpenBook_Fail_SecretMode = 1005;
    
    
	/**
	 * Name typed in the device-registration dialog. RegDeviceAction_Ok stores it, and _regDevice
	 * sends it and then resets it to empty.
	 */
	String mDeviceNickName = "";
	
	LinearLayout mTempPrefFrmLat = null;
	/**
	 * Created lazily in regPushDevice. regPushIdentifier uses it without a null check, so the
	 * identifier step depends on the device step having run first in the chain.
	 */
	GCMFingerPushManager mTempPushMgr = null;
	
	/**
	 * Runs _regPushType, including its server send, on whichever thread runs this Runnable.
	 */
	private Runnable thrdRegPushType = new Runnable() {
		@Override
		public void run() {
			_regPushType();
		}
	};
	
	/**
	 * Chooses which preference pair setPref_Push_RefuseTime writes: the start keys (SH/SM) when
	 * true, the end keys (EH/EM) when false.
	 */
	boolean mTempIsStartTimeLat = false;
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the UI in a fixed order. Window features come before setContentView, views are
        // looked up only after it, and the menu and shelf views read mBookMgr, so that field is
        // assigned first.
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView (below); otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Deprecated Display getters give the size in pixels at creation time. Both values are
        // reused later without being refreshed.
        m_nScreenSizeW = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        m_nScreenSizeH = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        
        // A new activity instance starts with this field null, so it fetches the shared BookMgr
        // here. The logs record which branch ran.
        if(mBookMgr == null)
        {
        	mBookMgr = BookMgr.getInstance();
        	Log.v("_destroy", "libarivity::oncreate==> bookmgr=null");
        }
        else
        {
            Log.v("_destroy", "libarivity::oncreate==> bookmgr!=null");
        }
        
        if(m_Manager == null)
        {
        	Log.v("_destroy", "libarivity::oncreate==> m_Manager=null");
        }
        
        setContentView(R.layout.lat_library);
		m_Manager = Manager.getInstance();
		
		mBackKeyCloser = new BackKeyCloser(this);
		
		// On this (UI) thread, network access and disk writes are reported to the log only. The
		// penalty is penaltyLog, so such calls are allowed and do not crash.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().detectDiskWrites().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		
		mThis = this;
		// Wipes the cache directory's contents at startup, so staged downloads under
		// cache/Download from an earlier run do not linger.
		deleteCache();
		

        getIntent().getIntExtra(ConfigValue.gIntentKey_Library, ConfigValue.gIntentValue_Library_Intro);
        
        
        // Must run after setContentView and after mBookMgr is set: it looks views up and reads
        // mBookMgr.mBookshelfStyle to choose the style icon.
        _initMenuButton();
        
        // The secret-mode password box: input masked as a password, and no IME action key.
        final EditText et3 = (EditText) findViewById(R.id.Lib_SecretMode_ConfirmPwd);
        et3.setImeOptions(EditorInfo.IME_ACTION_NONE);
        et3.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);        
        
        ImageButton btnSearchBookClose = (ImageButton) findViewById(R.id.Lib_Menu_SearchBooks_Close);
        btnSearchBookClose.setOnClickListener(this);
        
        
        mSearchText = (EditText) findViewById(R.id.Lib_Search_Boook);
        
		mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);    
		
        // Every text change, including deleting the last character, re-runs searchBook, so the
        // shelf filters live as the user types.
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                }
                
                searchBook(s.toString());
            }
        });

		// The IME search key also runs the search. Returning false leaves the event to the default
		// editor handling.
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchBook(v.getText().toString());	
				}
				
				return false;
			}    	
        });
		
		// On release of DEL with an already empty field, the stored term is reset and the shelf
		// redrawn through changeContent rather than the search path.
		mSearchText.setOnKeyListener (new View.OnKeyListener()
		{
			public boolean onKey (View v, int nKeyCode, KeyEvent event)
			{
				if (event.getAction () == KeyEvent.ACTION_UP && nKeyCode == KeyEvent.KEYCODE_DEL)
				{
					if(mSearchText.getText().toString().equals(""))
					{
						mBookSearchWord = "";
						refreshBookshelfStyle();	
					}	
				}
						
			   return false; 
			}
		});    

		
		m_AreaLayout = (FrameLayout) findViewById(R.id.Lib_AreaLayout);
	    
		// Edit mode starts off, and the edit submenu below starts hidden. doEditMode swaps the two
		// submenus.
		m_bEditingMode = false;
					
		mMenuSubNormalMode = (LinearLayout) findViewById(R.id.Lib_SubMenuNormalMode);
		mMenuSubEditMode = (LinearLayout) findViewById(R.id.Lib_SubMenuEditMode);
		mMenuSubEditMode.setVisibility(View.INVISIBLE);
		
        // The title bar text is shown only while a child layer is open; the _showChildBook_*
        // methods fill it with the group title.
        TextView tvTitleTv = (TextView) findViewById(R.id.Lib_Menu_Title_Tv);
        tvTitleTv.setVisibility(View.INVISIBLE);
        
        // All three child containers start hidden until showChildBookLayer picks one.
        mAniChildBookCoverStyle = (ViewAnimator) findViewById(R.id.lib_slide_childBook_coverStyle);
        mAniChildBookCoverStyle.setVisibility(View.INVISIBLE);
        mChildBookGrid = (LibBsGridChild) findViewById(R.id.Lib_Content_BsGridChild);
        
        mAniChildBookListStyle = (ViewAnimator) findViewById(R.id.lib_slide_childBook_listStyle);
        mAniChildBookListStyle.setVisibility(View.INVISIBLE);
        mChildBookListStyle = (LibBsChildList) findViewById(R.id.Lib_Content_BsListChild);
        

        mAniChildBookDetailStyle = (ViewAnimator) findViewById(R.id.lib_slide_childBook_detailStyle);
        mAniChildBookDetailStyle.setVisibility(View.INVISIBLE);
        mChildStyleDetailListCtrl = (ChildStyleDetailListctrl) findViewById(R.id.Lib_Content_BsDetailChild);
        
        // Sort popup hidden until doSortBookLayer shows it with the current sort type highlighted.
        mPopupMenu_BookArrange = (SortLayout) findViewById(R.id.frm_libBookArrange);
        mPopupMenu_BookArrange.setVisibility(View.INVISIBLE);
        
        mPrefLatFrm = (PrefLatFrm) findViewById(R.id.lib_0PrefLat);
        
        // The login progress layer is hidden at start. doLogin shows it, and _doLoginConfirm hides
        // it on every outcome.
        PrefLoginLayout prefLoginLayout = (PrefLoginLayout) findViewById(R.id.lib_popup_login_process);
        prefLoginLayout.setVisibility(View.INVISIBLE);
        prefLoginLayout.hideLat();
        
        mPrefPushMsgLatFrm = (PrefPushMsgFrm) findViewById(R.id.lib_PrefPushMsgLat);

        mAniPref_Push_RefuseTimeLat = (PrefPushRefuseTimeLat) findViewById(R.id.lib_PrefPushRefuseTimeLat);
        
        
        // Each shelf view's init receives the view itself.
        m_Content_BS = (LibBS) findViewById(R.id.Lib_Content_BS);
        m_Content_BS.init(m_Content_BS);
        m_Content_BC = (LibBc) findViewById(R.id.Lib_Content_BC);
        m_Content_BC.init(m_Content_BC);
        
        // Shows the shelf matching the stored style. _initMenuButton has already set the matching
        // icon.
        if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid)
        {
            m_Content_BS.setVisibility(View.VISIBLE);
            m_Content_BC.setVisibility(View.INVISIBLE);
        }
        else
        {
            m_Content_BS.setVisibility(View.INVISIBLE);
            m_Content_BC.setVisibility(View.VISIBLE);
        }
        
    }



    
	/**
	 * Attaches this activity as the click listener for the menu, paging, sort and secret-mode
	 * buttons, and sets the initial edit label and style icon. The secret buttons are wired and
	 * shown or hidden by doSecretModeLayerUI.
	 */
	private void _initMenuButton() {
		doSecretModeLayerUI();
		
		
		// The secret-mode password popup starts hidden; doSecretModeConfirmUILatShow opens it only
		// when turning secret mode off.
		mPopupMenu_SecretConfirmLat = (PopupFrmLayout) findViewById(R.id.frm_lib_secretmode_confirm);
		mPopupMenu_SecretConfirmLat.setVisibility(View.INVISIBLE);
		
		Button btn = (Button) findViewById(R.id.Lib_SecretMode_Btn_ConfirmPwd);
		btn.setOnClickListener(this);
		
		ImageButton btnClose = (ImageButton)findViewById(R.id.Lib_SecretMode_Btn_Close);
		btnClose.setOnClickListener(this);


		Button btn5 = (Button) findViewById(R.id.Lib_Menu_Btn_Edit);
		btn5.setOnClickListener(this);
		btn5.setText("편집");
		
		ImageButton btnBookshelfStyle = (ImageButton) findViewById(R.id.Lib_Menu_BookshelfStyle);
		// The icon mirrors the current style: bookcase image for grid, bookshelf image for list.
		// changeBookshelfStyle keeps the same pairing when switching.
		if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid)
		{
			btnBookshelfStyle.setImageResource(R.drawable.img_menu_btn_bookcase);
		}
		else
		{
			btnBookshelfStyle.setImageResource(R.drawable.img_menu_btn_bookshelf);			
		}						
		btnBookshelfStyle.setOnClickListener(this);
		

		// Both the select-all image and its text label route to doSelectAll.
		ImageButton	btnSelectAll =  (ImageButton) findViewById(R.id.Lib_Menu_Btn_BookSelectAll);
		btnSelectAll.setOnClickListener(this);
		
		TextView btnSelectAllTv =  (TextView) findViewById(R.id.Lib_Menu_Btn_BookSelectAllTv);
		btnSelectAllTv.setOnClickListener(this);
		
		ImageButton btnDelBook = (ImageButton) findViewById(R.id.Lib_Menu_Btn_DelBook);
		btnDelBook.setOnClickListener(this);
		
		mMenuBtnWebStore = (Button) findViewById(R.id.Lib_Menu_Btn_WebStore);
		mMenuBtnWebStore.setOnClickListener(this);

		mMenuBtnBookArrange = (ImageButton) findViewById(R.id.Lib_Menu_Btn_BookArrange);
		mMenuBtnBookArrange.setOnClickListener(this);
		
		mMenuBtnImportBook = (ImageButton) findViewById(R.id.Lib_Menu_Btn_ImportBook);
		mMenuBtnImportBook.setOnClickListener(this);

		Button btn1 = (Button) findViewById(R.id.Lib_Menu_Btn_MoveFirstPage);
		btn1.setOnClickListener(this);
		
		Button btn2 = (Button) findViewById(R.id.Lib_Menu_Btn_MovePrevPage); 
		btn2.setOnClickListener(this);

		Button btn3 = (Button) findViewById(R.id.Lib_Menu_Btn_MoveNextPage);
		btn3.setOnClickListener(this);

		Button btn4 = (Button) findViewById(R.id.Lib_Menu_Btn_MoveLastPage);
		btn4.setOnClickListener(this);
				
		ImageButton menuBtnSetPref = (ImageButton) findViewById(R.id.Lib_Menu_Btn_SetPref);
		menuBtnSetPref.setOnClickListener(this);
		
		//////
      	mBtnClosePopupBookArrange = (ImageButton) findViewById(R.id.Lib_Menu_Btn_Close_BookArrange);
        mBtnClosePopupBookArrange.setOnClickListener(this);
        Button btnSortImportDate = (Button) findViewById(R.id.Lib_sortBook_importdate);
        btnSortImportDate.setOnClickListener(this);
        Button btnSortRecentDate = (Button) findViewById(R.id.Lib_sortBook_recentdate);
        btnSortRecentDate.setOnClickListener(this);
        Button btnSortTitle = (Button) findViewById(R.id.Lib_sortBook_title);
        btnSortTitle.setOnClickListener(this);
        Button btnSortAuthor =  (Button) findViewById(R.id.Lib_sortBook_author);
        btnSortAuthor.setOnClickListener(this);
		
        
		
	}
	
	/**
	 * Hides the soft keyboard on every click, then dispatches on the view id. The store and import
	 * buttons are compared through their field ids, so _initMenuButton must have run. The four
	 * paging buttons act on the shelf or child view named by mLayoutType. In edit, preference and
	 * secret-popup layouts they do nothing.
	 */
	@Override
	public void onClick(View v) {

		EditText etSearchBook = (EditText)findViewById(R.id.Lib_Search_Boook);
		IPubUtility.showKeyboard(false, etSearchBook, this);
		
        int viewId = v.getId();
			
        if (viewId == mMenuBtnWebStore.getId()) {
            v_goWebStore(mBookMgr, this);
        }
        
        else if (viewId == mMenuBtnImportBook.getId()) {
        	doChangeImportActivity();
        }
        	
        
		else if(viewId ==  R.id.Lib_Menu_Btn_Edit) {
        	// Resets select-all so the next select-all press selects every book rather than
        	// clearing.
        	m_bSelectAll = false;
        	doEditMode();
        }       
		
		else if(viewId == R.id.Lib_BtnLogin) {
			doLogin();
		}
		
		else if(viewId == R.id.Lib_Menu_Btn_Secret) {
			// Despite its name, this opens the password popup only when secret mode is on. When it
			// is off, secret mode is switched on at once.
			showAniSecretModeConfirmUILat();
		}
		
		else if(viewId == R.id.Lib_SecretMode_Btn_ConfirmPwd) {
				doSecretModePasswordConfirm();
        }
		
		else if(viewId ==  R.id.Lib_SecretMode_Btn_Close) {
			doSecretModeConfirmUILatHide();	
        }
     

		else if(viewId ==  R.id.Lib_Menu_Btn_BookSelectAll || viewId == R.id.Lib_Menu_Btn_BookSelectAllTv) {
			doSelectAll();
        }
		
		
		else if(viewId ==  R.id.Lib_Menu_Btn_SecretAdd) {
        	doSecretMode_Add();
        }

		else if(viewId ==  R.id.Lib_Menu_Btn_SecretDel) {
        	doSecretMode_Del();				
        }
		
		else if(viewId ==  R.id.Lib_Menu_Btn_DelBook) {
        	doDeleteBook();		
        }
		
		else if(viewId ==  R.id.Lib_Menu_BookshelfStyle) {
        	changeBookshelfStyle();
        }
		
		
		
		
		
		else if(viewId == mMenuBtnBookArrange.getId()) {			
			doSortBookLayer();			
        }
		
		else if(viewId == mBtnClosePopupBookArrange.getId()) {
			closePopupLayoutBookArrangeStyle();
		}
		
		else if(viewId ==  R.id.Lib_sortBook_importdate) {
			sortBook(ConfigValue.gLat_Library_BookSort_Download);			
		}
		else if(viewId ==  R.id.Lib_sortBook_recentdate) {
			sortBook(ConfigValue.gLat_Library_BookSort_Date_Recent);
		}
		else if(viewId ==  R.id.Lib_sortBook_title) {
			sortBook(ConfigValue.gLat_Library_BookSort_Title);
		}
		else if(viewId ==  R.id.Lib_sortBook_author) {
			sortBook(ConfigValue.gLat_Library_BookSort_Author);
        }
		
		
		else if(viewId == R.id.Lib_Menu_Btn_SetPref) {
			showAniPreference();
			}

		else if(viewId == R.id.Lib_Btn_PrefLat_Close) {
			cmdUI_hidePrefLat();
		}
		
		else if (viewId == R.id.lib_FreeBook_Download || viewId == R.id.lib_Btn_FreeBook_Download) {
			// Two ids, a text item and a button, both start the free-book lookup.
			doDownloadFreeBook();
		}
		
		else if(viewId == R.id.Lib_Menu_Btn_ReaderUpdate) {
			doUpdateReaderApp();
		}
		
		else if(viewId == R.id.lib_pref_sidelayout) {
			EditText et1 = (EditText) findViewById(R.id.Lib_Login_Id);
			IPubUtility.showKeyboard(false, et1, this);
		}
				
     		
		else if(viewId == R.id.Lib_Menu_SearchBooks_Close)
		{
			EditText et1 = (EditText) findViewById(R.id.Lib_Search_Boook);
			et1.setText("");
			IPubUtility.showKeyboard(false, et1, this);
		}
		
		else if(viewId ==  R.id.Lib_Menu_Btn_MoveFirstPage) {
			if(mLayoutType == EM_LayoutType_ParentBook)
			{
		        if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid)
		        {
		            m_Content_BS.movePageFirst();
		        }
		        else
		        {
		            m_Content_BC.movePageFirst();
		        }	
			}
			else if(mLayoutType == EM_LayoutType_ChildCover)
			{
				mChildBookGrid.movePageFirst();
			}
			else if(mLayoutType == EM_LayoutType_ChildList)
			{
				mChildBookListStyle.movePageFirst();				
			}
			else if(mLayoutType == EM_LayoutType_ChildDetail)
			{
				mChildStyleDetailListCtrl.movePageFirst();
			}
        }
				
		else if(viewId ==  R.id.Lib_Menu_Btn_MovePrevPage) {		
			if(mLayoutType == EM_LayoutType_ParentBook)
			{
		        if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid)
		        {
		            m_Content_BS.movePagePrev();
		        }
		        else
		        {
		            m_Content_BC.movePagePrev();
		        }	
			}
			else if(mLayoutType == EM_LayoutType_ChildCover)
			{
				mChildBookGrid.movePagePrev();
			}
			else if(mLayoutType == EM_LayoutType_ChildList)
			{
				mChildBookListStyle.movePagePrev();				
			}
			else if(mLayoutType == EM_LayoutType_ChildDetail)
			{
				mChildStyleDetailListCtrl.movePagePrev();
			}
        }
				
		else if(viewId ==  R.id.Lib_Menu_Btn_MoveNextPage) {
			if(mLayoutType == EM_LayoutType_ParentBook)
			{
		        if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid)
		        {
		            m_Content_BS.movePageNext();
		        }
		        else
		        {
		            m_Content_BC.movePageNext();
		        }	
			}
			else if(mLayoutType == EM_LayoutType_ChildCover)
			{
				mChildBookGrid.movePageNext();
			}
			else if(mLayoutType == EM_LayoutType_ChildList)
			{
				mChildBookListStyle.movePageNext();				
			}
			else if(mLayoutType == EM_LayoutType_ChildDetail)
			{
				mChildStyleDetailListCtrl.movePageNext();
			}
        }
						
		else if(viewId ==  R.id.Lib_Menu_Btn_MoveLastPage) {
			if(mLayoutType == EM_LayoutType_ParentBook)
			{
		        if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid)
		        {
		            m_Content_BS.movePageLast();
		        }
		        else
		        {
		            m_Content_BC.movePageLast();
		        }	
			}
			else if(mLayoutType == EM_LayoutType_ChildCover)
			{
				mChildBookGrid.movePageLast();
			}
			else if(mLayoutType == EM_LayoutType_ChildList)
			{
				mChildBookListStyle.movePageLast();				
			}
			else if(mLayoutType == EM_LayoutType_ChildDetail)
			{
				mChildStyleDetailListCtrl.movePageLast();
			}
		}
	}

	/**
	 * Closing the sort popup is where the chosen sort type gets saved: sortBook only changes it in
	 * memory, and updateDB_Bookshelf persists the shelf settings.
	 */
	public void closePopupLayoutBookArrangeStyle() {
        mPopupMenu_BookArrange.setVisibility(View.INVISIBLE);
        mBookMgr.updateDB_Bookshelf(LibActivity.this);		
	}

	
	/**
	 * Hands the app's cache directory to IPubUtility.deleteChildAll. Download staging in
	 * showDownloadBook lives under this directory.
	 */
	private void deleteCache() 
	{ 
		String strPath = getCacheDir()+"/"; 
		File fileDir = new File(strPath); 
		IPubUtility.deleteChildAll(fileDir);
	}
	
	/**
	 * Opens the web store with no extras; doMenuWebStore below does the same.
	 */
	public void doMenuRegistry() {
		Intent intent = new Intent(this, WebStoreActivity.class);
		startActivity(intent);		
	}
	

	private void doMenuWebStore() {
		Intent intent = new Intent(this, WebStoreActivity.class);
		startActivity(intent);
	}

	
	/**
	 * Long press without a book: clears the selection count and toggles edit mode, so a long press
	 * while editing leaves edit mode.
	 */
	public void doGesture_LongPress() {
		    mCntSelectedBook = 0;
	    	IPubUtility.doVibrate(this);	    	
	    	doEditMode();	    	
	}
	

	
	/**
	 * Long press on a book only enters edit mode; when already editing it does nothing.
	 */
	public void doGesture_LongPress(Book book) {
		if(!m_bEditingMode) {
		    	IPubUtility.doVibrate(this);	    	
		    	doEditMode();	    	
		    }
	}

	
	/**
	 * Sends the registration synchronously with the nickname from the dialog. On success the
	 * device is marked registered and HID_OpenBook_DownloadFile is posted after 30 ms, which
	 * retries opening the selected book. On failure the server's message in res is shown. The
	 * nickname is cleared in both cases.
	 */
	private void _regDevice() {
		
		final StringBuilder res = new StringBuilder("");
		if (ConfigValue.RC_RegDevice_Succ == ContentServer.send_RegDevice(res,
				ConfigPath.m_defRegDeviceUrl, mBookMgr.getUserId(),
				mBookMgr.getDeviceId(), mDeviceNickName)) {
			
			mBookMgr.setRegDevice(true);
			
			mOpenBookHandler.sendEmptyMessageDelayed(
					HID_OpenBook_DownloadFile, 30);
		} else {
			Toast toast = Toast.makeText(mThis, res.toString(),
					Toast.LENGTH_SHORT);
			toast.show();
		}
		mDeviceNickName = "";
	
	}

	
	
    /**
     * Chooses among three cases. A package group opens the child layer in the current style. A
     * downloaded book becomes the selection and goes through doOpenBook's checks. Anything else
     * must be downloaded first: a registered device, or a preload book, goes straight to the
     * download layer. RC_RegDevice_NoInfo opens the registration dialog, and any other result
     * shows a toast.
     */
    public void doOpenBooks(Book book)
    {
    	if (book.mGrpType == ConfigValue.gGrpType_Package_Grp) {
    		showChildBookLayer(book, mBookMgr.mBookshelfStyle);  		
    	}
    	else if (book.isDownloadedBook())  {
    		mBookMgr.setSelectedBook(book);
    		doOpenBook();    	
    	} 
    	else  {
    		
        	// Asked only for books not yet downloaded. Preload books skip the registration
        	// requirement even when the check fails.
        	int nResultCode = isRegDevice(mBookMgr.getUserId());
        	if (nResultCode == ConfigValue.RC_RegDevice_Succ || book.mBuyType == ConfigValue.gBuyType_Preload) {
                List<BookMetaItem> list = new LinkedList<BookMetaItem>();
                
                // Builds a one-item download list. mCratedBook links back to this Book so
                // doOpenBooks(BookMetaItem) can update it after the download.
                BookMetaItem downloadBookItem = BookFactory.createBookMeta(book.getKey(), book.getGrpKey());
                downloadBookItem.mCratedBook = book;
                downloadBookItem.mTitle = book.mTitle;
                downloadBookItem.mBkGrpKey = book.mGrpKey;
                downloadBookItem.mKey = book.mKey;
                
                list.add(downloadBookItem);

        		showDownloadBook(list, false, book.mBuyType);
        	}
        	else if (nResultCode == ConfigValue.RC_RegDevice_NoInfo){
        		// Saved as the selection before the dialog, because the HID_OpenBook_DownloadFile
        		// retry after registration reopens getSelectBook().
        		mBookMgr.setSelectedBook(book);
        		RegDeviceDlg dlg = new RegDeviceDlg(this, null, mBookMgr.getUserId());
        		dlg.addButton_Cancel(new RegDeviceAction_Cancel());
        		dlg.addButton_OK(new RegDeviceAction_Ok());
        	   dlg.show();
        	}
        	else {
        		Toast.makeText(mThis, "[장치등록] 같은 현상이 반복되면 관리자에게 문의하세요 ", Toast.LENGTH_SHORT).show();
        	}       	
    	}
    } 
	
	
	/**
	 * Dialog action for the cancel button: reports true and does nothing else.
	 */
	public class RegDeviceAction_Cancel extends RegDeviceAction {
		public boolean doAction() {
			return true;
		}
	}
	
	/**
	 * Dialog action for the OK button. An empty name gives a toast and returns false. Otherwise
	 * the name is stored and registration is scheduled 30 ms later on mOpenBookHandler, returning
	 * true.
	 */
	public class RegDeviceAction_Ok extends RegDeviceAction {
		public boolean doAction(EditText edit) {
			boolean bOK = false;
			String data = edit.getText().toString();
			
			if (data.equals("")) {
				Toast.makeText(mThis, "등록할 장치의 관리명을 입력하지 않았습니다.", Toast.LENGTH_SHORT)
				.show();
			} else {
				mDeviceNickName = data;						
				mOpenBookHandler
						.sendEmptyMessageDelayed(HID_OpenBook_RegDevice, 30);
				bOK = true;
			}
			
			return bOK;
		}
	}

    /**
     * Runs after a download when the download layer asks to open the book. The meta item's expiry,
     * buy type and goods type are copied into the Book and saved. The secret check uses the parent
     * group's flag when the book belongs to one, so marking a group secret also blocks its
     * members. A blocked book shows a dialog, with one wording for serials and another for other
     * books; otherwise the book is selected and launched.
     */
    private void doOpenBooks(BookMetaItem meta)
    {
    	Book metaBook = meta.mCratedBook;
    	metaBook.updateRODate(meta.mExpireDate, meta.mBuyType, meta.mGoodsType);    	
    	mBookMgr.updateBookRO(this, metaBook);

    	Book book = metaBook;
    	if (metaBook.mParent != null) {
    		book = metaBook.mParent;
    	}
    	
    	if (mBookMgr.mBookshelfSecretMode == ConfigValue.gBookshelfSecretMode_On && 
    			book.mSecretMode == 1) {
    		String strMsg = null;
    		if(metaBook.mGoodsType == ConfigValue.gGoodsType_SERIAL)
    		{
    	    	strMsg ="시크릿 대상 연재는 열 수 없습니다.\n시크릿 모드를 해제하거나 시크릿 대상에서 제외하세요.";
    		}
    		else
    		{
    	    	strMsg ="시크릿 대상 도서는 열 수 없습니다.\n시크릿 모드를 해제하거나 시크릿 대상에서 제외하세요.";
    		}

    		new AlertDialog.Builder(this).setTitle(meta.mTitle).setMessage(strMsg)
    		.setNegativeButton("알림창 닫기", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    			}
    		}).show(); 
    	}
    	else {
    		mBookMgr.setSelectedBook(metaBook);	
    		_doOpenBook(metaBook);        			
    	}
    }
    
    /**
     * Offline, the selected book opens without the rights check. Online, isReadableContent
     * decides. -1 (rental ended) offers purchase. 0 opens. 5 or 6 (no usage record) offers
     * purchase. 9 opens the device-registration dialog. Any other code reports a damaged file.
     */
    public void doOpenBook()
    {
    	Book book = mBookMgr.getSelectBook();    	
    	if (!IPubUtility.isConnectedNetworkService(mThis)) {
    		_doOpenBook(book);
    	}
    	else {
        	int nResult = book.isReadableContent(this, mBookMgr);
        	
        	if (nResult == -1) {

        		new AlertDialog.Builder(this)
                .setMessage("선택하신 도서의 대여기간이 종료되었습니다.\n다시 이용하시려면 도서 대여 또는 구매해 주시기 바랍니다.")
                .setPositiveButton("도서 대여(구매)하기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        buyBook();
                    }
                })
                .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();        		
        	}
        	else if (nResult == 0) {
        		_doOpenBook(book);	        		
        	}
    	   	else if (nResult == 5 ||
    		   	nResult == 6) {

    	   		String strMsg = "선택하신 도서의 이용내역이 존재하지 않습니다.";
    	   		strMsg += "\n삭제하신 도서가 아닌 경우 고객문의 또는 1:1 상담을 통해 문의주세요.";
    	   		strMsg += "\n스토어로 이동하여 다시 대여하시거나 구매하시겠습니까?";
    	   		
	        	getResources().getString(R.string.common_word_ok);
	            new AlertDialog.Builder(this)
	            .setMessage(strMsg)
	            .setPositiveButton("도서 구매(대여)하기", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	buyBook();
		                }
		            })
		            .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }
		            })
		            .show();
        	   	}
	        	else if (nResult == 9) {
	        		try {	        			   		
		        		// Same registration dialog as in doOpenBooks. Confirming it registers and
		        		// then retries the selected book via HID_OpenBook_DownloadFile.
		        		RegDeviceDlg dlg = new RegDeviceDlg(this, null, mBookMgr.getUserId());
		        		dlg.addButton_Cancel(new RegDeviceAction_Cancel());
		        		dlg.addButton_OK(new RegDeviceAction_Ok());
		        	    dlg.show();
	        		}
	        		catch (Exception e)
	        		{	        		
	        		}
	        	}
	        	else {
	        		String strMsg = "선택하신 도서 파일이 손상되어 열 수 없습니다.\n삭제후 다시 다운로드해 주세요";
	        		
		        	String strClose = getResources().getString(R.string.common_word_ok);
		            new AlertDialog.Builder(this)
		            .setMessage(strMsg)
		            .setPositiveButton(strClose, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }
		            })
		            .show();
	        	}
    	}
    }
    
    
    /**
     * Sends the selected book to the base class purchase flow. The group flag is true for any
     * group type other than gGrpType_Single, and both the group key and the book key are passed.
     */
    private void buyBook() {
    	Book buyBook = mBookMgr.getSelectBook();
        v_BuyBook(mBookMgr, this, (buyBook.mGrpType != ConfigValue.gGrpType_Single), buyBook.getGrpKey(),
        		buyBook.getKey());    		
    }
   
    
    /**
     * Loads what the viewer needs into BookMgr before starting it; the intents carry no extras.
     * EPUB: cover plus book data, then OpenBookActivity. Image books: book data plus
     * table-of-contents resources, then ComicActivity. Any other viewer type opens nothing.
     */
    private void _doOpenBook(Book book)
    {
        if(book.getViewerType() == ConfigValue.gViewerType_epub)
        {
        	book.loadCover();    	
        	mBookMgr.selectDB_BookDatas(this, book); // epub data        	
        	Intent intent = new Intent(this, OpenBookActivity.class);
        	startActivity(intent);
        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        else if(book.getViewerType() == ConfigValue.gViewerType_image)
        {                            
        	mBookMgr.selectDB_BookDatas(this, book); // image data        	
        	mBookMgr.selectDB_TocResources(this, book);	
        	Intent intent = new Intent(this, ComicActivity.class);
        	startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }        
    } 
    
    private void _regDefaultEPub(boolean fileCopy, boolean useBC) {              
    }
	
	/**
	 * Runs on every return to the foreground. The empty-list check limits the system init, the
	 * book query for the current user and the expiry update to times when no books are loaded.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.v("_destroy", "libarivity::onstart");
		
			if (mBookMgr.getBookList().size() == 0) {
	            StringBuilder sbErrorMsg = new StringBuilder();
	            mBookMgr.initFirst_System(sbErrorMsg, this, m_nScreenSizeW, m_nScreenSizeH);
	            Log.v("_destroy", "libarivity::onstart==>loadcontent");
		        mBookMgr.selectDB_Book(mThis, 0, -1, mBookMgr.getUserId());
		        mBookMgr.updateExpireDate(this);
			}
	}
	
	/**
	 * Coming back from another activity (for example a viewer), the visible shelf is redrawn with
	 * the current search term, and an open cover or list child view is refreshed too.
	 */
	@Override
	protected void onRestart() {
	    super.onRestart();
	    Log.v("_destroy", "libarivity::onrestart");
		if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid)
		{
			m_Content_BS.changeContent(mBookSearchWord);	
		}
		else if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_List)
		{
			m_Content_BC.changeContent(mBookSearchWord);	
		}	    
	
	    if(mLayoutType ==  EM_LayoutType_ChildCover)
	    {
    	    if(mChildBookGrid != null)
    	    {	        
    	        mChildBookGrid.changeContent();	    	    
    	    }   
	    }
	    else if(mLayoutType ==  EM_LayoutType_ChildList)
	    {
	        if(mChildBookListStyle != null)
	        {        
	            mChildBookListStyle.changeContent();          
	        }        
	    }
	}

	@Override
	protected void onStop() {
		super.onStop();		

	}	
	
	/**
	 * On the exit path the cache is cleared and the BookMgr singleton destroyed before
	 * super.onDestroy, and System.exit then ends the whole process. Other destroys, such as after
	 * doChangeImportActivity, keep BookMgr alive for the next screen.
	 */
	@Override
	protected void onDestroy() {
		 Log.v("_destroy", "libarivity::ondestroy");
		if(mIsDestroy4SystemExit)
		{
			deleteCache();
			BookMgr.destroy();
	        super.onDestroy();
		    System.exit(0); 
		}
		else {
			super.onDestroy();		
		}
		
	}

	/**
	 * Redraws the shelf. The temporary download list is kept only if the store started a download,
	 * and that flag is reset so it applies to a single resume. checkBookDownload(-1) then shows
	 * the metadata layer only if entries survived. An empty shelf with the import flag set
	 * schedules the free-book prompt 100 ms later.
	 */
	@Override
	protected void onResume() {
		super.onResume();    
		loadedContentNoti();
		
		if(!mBookMgr.isDownloadBookByStore())
		{
			mBookMgr.clearTempMetaBookList();
		}				
		mBookMgr.setTempMetaBookByStore(false);

		checkBookDownload(-1);
		
		if (mBookMgr.getBookList().size() == 0) {

			if (mBookMgr.mIsImportFreeloadBook) {
				mMsgHandler.sendEmptyMessageDelayed(
						mMsgId_PreloadBook, 100);
			}
		}
	}
	
	/**
	 * Only acts when metadata is waiting. It clears the search term so new downloads are not
	 * filtered out, then posts Download_MetaInfo at the front of the queue, ahead of other pending
	 * messages, with the buy type in arg1.
	 */
	public void checkBookDownload(int nBuyType) {
		if (mBookMgr.getTempMetaBookList().size() > 0) {
			mBookSearchWord = "";			
			Message newMsg = new Message();
			newMsg.what = mMsgId_Download_MetaInfo;			
			newMsg.arg1 = nBuyType;			
			newMsg.arg2 = 0;			
			mMsgHandler.sendMessageAtFrontOfQueue(newMsg);	
		}
	}
	
	/**
	 * Checks on a background thread and asks RegDevice only when BookMgr says the device is not
	 * yet registered. Any exception is caught and dropped.
	 */
	public void chkRegDevice() {
		
		new Thread(new Runnable() {
	          @Override
	          public void run() {		 
	        		try {      		
	        			BookMgr bookMgr = BookMgr.getInstance();
	        			if (bookMgr.isRegDevice() == false) {
	        				RegDevice.isDevice();
	        			}
	        		}
	        		catch (Exception e) {
	        			e.toString();
	        		}
	          }
		}).start();
	
	}
	    
	
	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("_destroy", "LibActivity::onNewIntent");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}    

	/**
	 * Consumes BACK and MENU (returns true) and passes other keys to super. BACK leaves edit mode
	 * first. Otherwise it closes the topmost layer: in preferences, the refuse-time picker, then
	 * the push settings, then preferences itself; then a child layer or the secret popup. On the
	 * bare shelf it goes to mBackKeyCloser.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bCallSuper = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(m_bEditingMode)
			{
				doEditMode();	
			}
			else
			{		
				if(mLayoutType == EM_LayoutType_Preference)
				{
					if(mAniPref_Push_RefuseTimeLat.getVisibility() == View.VISIBLE) {
						mAniPref_Push_RefuseTimeLat.setVisibility(View.INVISIBLE);
					}
					else if (mPrefPushMsgLatFrm.getVisibility() == View.VISIBLE) {
						cmdUI_hidePrefPushMsgLat();						
					}
					else {
						cmdUI_hidePrefLat();						
					}

				}	
				else if(mLayoutType == EM_LayoutType_ChildCover)
				{
					hideAniChildBook_CoverStyle();
				}
				else if(mLayoutType == EM_LayoutType_ChildList)
				{
					hideAniChildBook_ListStyle();
				}
				else if(mLayoutType == EM_LayoutType_ChildDetail)
				{
					hideAniChildBook_DetailStyle();					
				}
				else if(mLayoutType == EM_LayoutType_SecretModeOnOff)
				{
					doSecretModeConfirmUILatHide();
				}
				else
				{
					if (mBackKeyCloser != null)
					{
						mBackKeyCloser.onBackPressed();
					}
				}
			}

		}
		else if(keyCode  == KeyEvent.KEYCODE_MENU)
		{
			// Menu only leaves edit mode. It never enters it.
			if(m_bEditingMode)
			{
				doEditMode();
				

			    // doEditMode has just flipped m_bEditingMode, so this passes the updated value to
			    // the visible shelf view.
			    switch(mBookMgr.mBookshelfStyle) {
			        case ConfigValue.gBookshelfStyle_Grid:
			            m_Content_BS.setEditMode(m_bEditingMode);			            
			            break;			        
			        case ConfigValue.gBookshelfStyle_List:
			            m_Content_BC.setEditMode(m_bEditingMode);			            
			            break;			        
			        default:
			            break;
			    }					
			}
			
		}	
		else {
			bCallSuper = true;
		}
		
		if (bCallSuper) {
			return super.onKeyDown(keyCode, event);
		}
		else {
			return true;
		}	

	}

	/**
	 * Marks the close as a full exit so onDestroy ends the process, then finishes the activity.
	 */
	@Override
	public void goBackPressed(){
		mIsDestroy4SystemExit = true;
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns the installed package's versionCode, or 0 if the package manager cannot find this
	 * package.
	 */
	private static int getAppVersion(Context context) {
        int VersionCode = 0;
        try {
                PackageInfo packageInfo = context
                                .getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0);
                VersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return VersionCode;
    }
	
	
	/**
	 * Trims and stores the term before filtering, so "  abc " is kept as "abc" and later redraws
	 * reuse it. Only the shelf view for the current style is filtered.
	 */
	public void searchBook(String strSearchWord)
	{			
		strSearchWord = strSearchWord.trim();					
		mBookSearchWord = strSearchWord;
		
		if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid)
		{
			m_Content_BS.changeContent_SearchBook(strSearchWord);	
		}
		else
		{
			m_Content_BC.changeContent_SearchBook(strSearchWord);				
		}
			
	}


	/**
	 * Swaps grid and list: updates the style in BookMgr, the icon, and which view is visible,
	 * redraws the new view with the current search term, then saves the setting.
	 */
	public void changeBookshelfStyle() {
        ImageButton btnBookshelfStyle = (ImageButton) findViewById(R.id.Lib_Menu_BookshelfStyle);
		if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid)
		{
			mBookMgr.mBookshelfStyle = ConfigValue.gBookshelfStyle_List;
			btnBookshelfStyle.setImageResource(R.drawable.img_menu_btn_bookshelf);
			m_Content_BC.setVisibility(View.VISIBLE);
			m_Content_BS.setVisibility(View.INVISIBLE);			
			m_Content_BC.changeContent(mBookSearchWord);
		}
		else
		{
			mBookMgr.mBookshelfStyle = ConfigValue.gBookshelfStyle_Grid;
			btnBookshelfStyle.setImageResource(R.drawable.img_menu_btn_bookcase);
			m_Content_BS.setVisibility(View.VISIBLE);
			m_Content_BC.setVisibility(View.INVISIBLE);			
			m_Content_BS.changeContent(mBookSearchWord);
		}
		
		 mBookMgr.updateDB_Bookshelf(LibActivity.this);
	}	
	
	
	/**
	 * Closes preferences through the free-book redirect path, returns to the parent layer,
	 * refreshes the secret buttons and redraws. It runs when the free-book lookup found books not
	 * yet on the shelf.
	 */
	public void hideAniPreference_DownloadFreeBook()
	{
		if(mPrefLatFrm != null)
		{
			mPrefLatFrm.hide_Redirect_DownloadFreebook();
		}
		mLayoutType = EM_LayoutType_ParentBook;
		doSecretModeLayerUI();
		refreshBookshelfStyle();				
		
	}
			
	/**
	 * Shows the metadata layer for the waiting free-book list, with the preload buy type.
	 */
	public void downloadFreeBook_Start() {
		checkBookDownload(ConfigValue.gBuyType_Preload);
	}
	
	
	private void showAniPreference() {		
		preparePreferenceLayout_Start();
	}
	
	private void showAniPref_PushMsgSetting() {
		
		
	}
	
	
	/**
	 * Step one of the push chain. A preference flag skips the push device registration once it has
	 * succeeded. Success, and error code 504, both set the flag and move to the identifier step.
	 * Other errors and cancel end the chain. Each step is posted through mMsgHandler, so the next
	 * step runs on the UI thread whichever thread the callback uses.
	 */
	private void regPushDevice() {

		Log.v("ACMEPUSH", "regPushDevice");		
		
		if (mTempPushMgr == null) {
			mTempPushMgr = GCMFingerPushManager.getInstance(this);
		}
		PrefMgr pref = new PrefMgr(this);
		boolean bRegPush = pref.getBoolean("Push_isRegDevice", false);		
		if (bRegPush == false) {
			mTempPushMgr.setDevice(new NetworkUtility.NetworkDataListener(){
				@Override
				public void onComplete(String code, String resultMessage,
						ArrayList<?> DataList,
						Integer TotalArticleCount, Integer CurrentPageNo) {
					
					// 장치 등록이 성공했으므로 이러땐 식별자 등록을 먼저 해야함
					new PrefMgr(mThis).setBoolean("Push_isRegDevice", true);
					mMsgHandler.sendEmptyMessageDelayed(mMsgId_Push_Reg_Identifier, 30);
	                Log.v("ACMEPUSH", "regPushDevice:: onComplete");
	                
				}

				@Override
				public void onError(String code, String errorMessage) {
					if (code.equals("504")) {
						// Server 는 장치 등록 성공했는데 SDK 는 등록 실패로 판단함
						// 이런경우는 장치 등록을 패스 하고 식별자 등록을 진행 해야함
						new PrefMgr(mThis).setBoolean("Push_isRegDevice", true);
						mMsgHandler.sendEmptyMessageDelayed(mMsgId_Push_Reg_Identifier, 30);
						Log.v("ACMEPUSH", "regPushDevice:: onError 504");
					}
					else {
						mMsgHandler.sendEmptyMessageDelayed(mMsgId_Push_Reg_End, 30);
						Log.v("ACMEPUSH", "regPushDevice:: onError ");
					}
				}

				@Override
				public void onCancel() {
					mMsgHandler.sendEmptyMessageDelayed(mMsgId_Push_Reg_End, 30);
					Log.v("ACMEPUSH", "regPushDevice:: onCancel");
				}

			});		// set device					
		} 
		else {
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_Push_Reg_Identifier, 30);
			Log.v("ACMEPUSH", "regPushDevice:: succ ");
		}
	}
	
	/**
	 * Step two of the push chain. It registers the stored AppUUID as the identity with the push
	 * manager created in step one, and records success in a preference so later runs skip straight
	 * to the push-type step. Errors and cancel end the chain.
	 */
	private void regPushIdentifier() {
		
		Log.v("ACMEPUSH", "regPushIdentifier ");		
		

		PrefMgr pref = new PrefMgr(mThis);
		boolean bRegPush = pref.getBoolean("Push_isRegIdentifier", false);		
		
		if (bRegPush == false) {
			String strAppIdentifier = pref.getString("AppUUID", "");
			mTempPushMgr.setIdentity(strAppIdentifier, new NetworkUtility.NetworkObjectListener(){
				public void onCancel() {
					mMsgHandler.sendEmptyMessageDelayed(mMsgId_Push_Reg_End, 30);
					Log.v("ACMEPUSH", "regPushIdentifier:: onCancel ");
		        }

				@Override
				public void onComplete(String code, String resultMessage,
						JSONObject jsonData,
						Integer totalCount, Integer currentPageNo) {

					new PrefMgr(mThis).setBoolean("Push_isRegIdentifier", true);
					mMsgHandler.sendEmptyMessageDelayed(mMsgId_Push_Reg_PushType, 30);
					Log.v("ACMEPUSH", "regPushIdentifier:: onComplete ");
				}

				@Override
				public void onError(String code, String errorMessage) {
					mMsgHandler.sendEmptyMessageDelayed(mMsgId_Push_Reg_End, 30);
					Log.v("ACMEPUSH", "regPushIdentifier:: onError ");
				}
			
			});
		}
		else {
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_Push_Reg_PushType, 30);
			Log.v("ACMEPUSH", "regPushIdentifier:: succ ");
		}
	}
	
	
	/**
	 * Sends the user's event and private push choices (both default to true) with the app
	 * identifier and user id. Success is recorded in a preference. The chain's end message is
	 * posted whether or not the send succeeded, so there is no retry. It is also called directly
	 * after a successful login.
	 */
	private void _regPushType() {
		Log.v("ACMEPUSH", "_regPushType ");
		
		PrefMgr pref = new PrefMgr(mThis);
		boolean isRegEvent = pref.getBoolean("PushType_Event", true);
		boolean isRegPrivate = pref.getBoolean("PushType_Private", true);		
		String strAppIdentifier = pref.getString("AppUUID", "");
		
		PushMsgInfoPrcl pushPrcl = new PushMsgInfoPrcl();

		boolean isSucc = pushPrcl.sendPushMsgInfo(mBookMgr, ConfigPath.m_defRegPushInfo, strAppIdentifier, mBookMgr.getUserId(), isRegEvent, isRegPrivate);
		
		if (isSucc) {			
			pref.setBoolean("Push_isRegPushType", true);
			Log.v("ACMEPUSH", "_regPushType:: succ acmebook server ");
		}
		else {
			Log.v("ACMEPUSH", "_regPushType:: fail  acmebook server ");
		}
		

		mMsgHandler.sendEmptyMessageDelayed(mMsgId_Push_Reg_End, 30);
	}
	
	private void _hideRegPushLat() {
	}	
	
	private void hiddenPushAttrUI(PrefMgr pref) {
	}
	
	private boolean cmdUI_PushType_Event(PrefMgr pref) {
		return true;
 	}
	
	private boolean cmdUI_PushType_Private(PrefMgr pref) {
		return true;
 	}	
	
	private void cmdUI_PushAlert_PopupWnd(PrefMgr pref) {
	}
	
	private void cmdUI_PushAlert_Device(PrefMgr pref) {
	}
	
	private void cmdUI_PushMsg_RefuseTime(PrefMgr pref) {
	}		
	
	private void showPush_RefuseTimeLat(boolean bStartTime) {
	}		
	

	
    /**
     * Reaches NumberPicker's private mSelectorWheelPaint field by reflection and sets colour 0 on
     * it and on each child's text. As an ARGB int, 0 is fully transparent, so the numbers become
     * invisible. A missing field or denied access is only logged.
     */
    private void set_numberpicker_text_colour(NumberPicker number_picker) {
        final int count = number_picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = number_picker.getChildAt(i);
            try {
                Field selectorWheelPaintField = number_picker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint)selectorWheelPaintField.get(number_picker)).setColor(0);
                ((EditText)child).setTextColor(0);
                number_picker.invalidate();           	
            } catch(NoSuchFieldException e) {
                Log.w("setNumberPickerTextColor", e);
            } catch(IllegalAccessException e) {
                Log.w("setNumberPickerTextColor", e);
            } catch(IllegalArgumentException e) {
                Log.w("setNumberPickerTextColor", e);
            }
        } 
    }    


    
 
	/**
	 * Saves the time picker's value as the push refuse-time start or end, depending on
	 * mTempIsStartTimeLat. For example, 22:30 with the flag true stores SH=22 and SM=30. It then
	 * hides the picker.
	 */
	private void setPref_Push_RefuseTime() {
		int	hor=0, min=0;
		TimePicker tp = (TimePicker)mAniPref_Push_RefuseTimeLat.findViewById(R.id.timePicker1);
		hor = tp.getCurrentHour();
		min = tp.getCurrentMinute();
		PrefMgr pref = new PrefMgr(this);
		

		if (mTempIsStartTimeLat) {
			pref.setInt("PushMsg_RefuseTimeSH", hor);
			pref.setInt("PushMsg_RefuseTimeSM", min);
			Button btn1 = (Button) mPrefPushMsgLatFrm.findViewById(R.id.timePicker1);
		}
		else {
			pref.setInt("PushMsg_RefuseTimeEH", hor);
			pref.setInt("PushMsg_RefuseTimeEM", min);		
		}
		mAniPref_Push_RefuseTimeLat.setVisibility(View.INVISIBLE);
		
		cmdUI_PushMsg_RefuseTime(pref);
	}
	
	private void hidePush_RefuseTimeLat() {
		// Hides the refuse-time picker without saving.
		mAniPref_Push_RefuseTimeLat.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Changes the text colour of all NumberPickers inside the given group
	 *
	 * @param viewGroup
	 *            {@link ViewGroup} to which recursive algorithms should be
	 *            applied
	 * @param color
	 *            Color to be applied
	 */
	void dateTimePickerTextColour(final ViewGroup viewGroup, final int color) {
	    // Walks the tree depth-first. Pickers are recoloured, other ViewGroups are searched
	    // recursively, and plain leaf views are left as they are.
	    final int count = viewGroup.getChildCount();
	    View view;
	    for (int i = 0; i < count; i++) {
	        view = viewGroup.getChildAt(i);
	        if (view instanceof NumberPicker) {
	            numberPickerTextColor((NumberPicker) view, color);
	        } else if (view instanceof ViewGroup) {
	            dateTimePickerTextColour((ViewGroup) view, color);
	        }
	    }
	}

	/**
	 * Changes NumberPicker texts colours to given color
	 *
	 * @param picker
	 *            {@link NumberPicker} to which color should be applied
	 * @param color
	 *            Color to be applied
	 */
	void numberPickerTextColor(final NumberPicker picker, final int color) {
	    // Only EditText children trigger the change. If the reflective lookup fails, the exception
	    // is swallowed before setTextColor runs, so that child keeps its old colour too.
	    final int count = picker.getChildCount();
	    for (int i = 0; i < count; i++) {
	        final View child = picker.getChildAt(i);
	        if (child instanceof EditText) {
	            try {
	                final Field selectorWheelPaintField = picker.getClass()
	                        .getDeclaredField("mSelectorWheelPaint");
	                selectorWheelPaintField.setAccessible(true);
	                ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
	                ((EditText) child).setTextColor(color);
	                picker.invalidate();
	            } catch (final Exception e) {
	            }
	        }
	    }
	}

	/**
	 * Changes TextView text colour, if it will work.
	 *
	 * @param view
	 *            {@link View} to be analyzed
	 * @param color
	 *            Color to be applied
	 */
	void textColor(final View view, final int color) {
	    // NumberPicker is tested before ViewGroup because a NumberPicker is itself a ViewGroup;
	    // the reverse order would skip its selector-wheel paint. EditText passes the TextView
	    // test.
	    if (view instanceof NumberPicker) {
	        numberPickerTextColor((NumberPicker) view, color);
	    } else if (view instanceof TextView) {
	        ((TextView) view).setTextColor(color);
	    } else if (view instanceof ViewGroup) {
	        final ViewGroup viewGroup = (ViewGroup) view;
	        final int count = viewGroup.getChildCount();
	        for (int i = 0; i < count; i++) {
	            textColor(viewGroup.getChildAt(i), color);
	        }
	    }
	}

	
	/**
	 * Closes preferences and returns to the parent shelf. Secret buttons are re-evaluated because
	 * the password or login may have changed there, and the shelf is redrawn.
	 */
	private void cmdUI_hidePrefLat() {
		if (mPrefLatFrm != null) {			
			mPrefLatFrm.hide();
		}
		mLayoutType = EM_LayoutType_ParentBook;
		doSecretModeLayerUI();
		refreshBookshelfStyle();
	}
		
	private void cmdUI_hidePrefPushMsgLat() {
		if (mPrefPushMsgLatFrm != null) {			
			mPrefPushMsgLatFrm.hide();
		}
	}	
	
	
	/**
	 * Looks up the same view held in mPrefLatFrm, shows it with the screen size, and marks the
	 * preference layer as topmost so BACK and the edit button close it.
	 */
	private void preparePreferenceLayout_Start() {
		
		PrefLatFrm prefLatFrm = (PrefLatFrm) findViewById(R.id.lib_0PrefLat);
		prefLatFrm.setVisibility(View.VISIBLE);
		prefLatFrm.show(mBookMgr, m_nScreenSizeW, m_nScreenSizeH);
		
		mLayoutType = EM_LayoutType_Preference;
	}
	
	
	/**
	 * Redraws whichever shelf view matches the current style, keeping the search term.
	 */
	public void refreshBookshelfStyle()
	{
		if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid)
		{
			m_Content_BS.changeContent(mBookSearchWord);	
		}
		else
		{
			m_Content_BC.changeContent(mBookSearchWord);				
		}	
	}

	
	/**
	 * Clears the highlight on all four sort buttons, then marks the one matching the current sort
	 * type. An unknown type falls back to the import-date button. Finally it shows the popup.
	 */
	public void doSortBookLayer() {
	    Button btnSortImportDate = (Button) findViewById(R.id.Lib_sortBook_importdate);
	    btnSortImportDate.setSelected(false);
	    btnSortImportDate.setPressed(false);
	    
	    Button btnSortRecentDate = (Button) findViewById(R.id.Lib_sortBook_recentdate);
	    btnSortRecentDate.setSelected(false);
	    btnSortRecentDate.setPressed(false);
	    
	    Button btnSortTitle = (Button) findViewById(R.id.Lib_sortBook_title);
	    btnSortTitle.setSelected(false);
	    btnSortTitle.setPressed(false);
	    
	    Button btnSortAuthor = (Button) findViewById(R.id.Lib_sortBook_author);
	    btnSortAuthor.setSelected(false);
	    btnSortAuthor.setPressed(false);
	    
        if(mBookMgr.mBookshelfSortType ==  ConfigValue.gLat_Library_BookSort_Download) {
            btnSortImportDate.setSelected(true);
            btnSortImportDate.setPressed(true);
        }
        else if (mBookMgr.mBookshelfSortType == ConfigValue.gLat_Library_BookSort_Date_Recent) {
            btnSortRecentDate.setSelected(true);
            btnSortRecentDate.setPressed(true);
        }
        else if (mBookMgr.mBookshelfSortType == ConfigValue.gLat_Library_BookSort_Title) {
            btnSortTitle.setSelected(true);
            btnSortTitle.setPressed(true);
        }
        else if (mBookMgr.mBookshelfSortType == ConfigValue.gLat_Library_BookSort_Author) {
            btnSortAuthor.setSelected(true);
            btnSortAuthor.setPressed(true);
        }
        else {
            btnSortImportDate.setSelected(true);
            btnSortImportDate.setPressed(true);
        }
        
        mPopupMenu_BookArrange.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Stores the sort type in BookMgr (saved only when the popup closes), highlights the matching
	 * button, and redraws the visible shelf with the current search term.
	 */
	public void sortBook(int nSortType) {
	    mBookMgr.mBookshelfSortType = nSortType;
	    
	    Button btnSortImportDate = (Button) findViewById(R.id.Lib_sortBook_importdate);
	    Button btnSortRecentDate = (Button) findViewById(R.id.Lib_sortBook_recentdate);
	    Button btnSortTitle = (Button) findViewById(R.id.Lib_sortBook_title);
	    Button btnSortAuthor = (Button) findViewById(R.id.Lib_sortBook_author);
	    
	    if(mBookMgr.mBookshelfSortType ==  ConfigValue.gLat_Library_BookSort_Download) {
	        btnSortImportDate.setSelected(true);
	        btnSortImportDate.setPressed(true);
	        
	        btnSortRecentDate.setSelected(false);
	        btnSortRecentDate.setPressed(false);            
	        
	        btnSortTitle.setSelected(false);
	        btnSortTitle.setPressed(false);
	        
	        btnSortAuthor.setSelected(false);
	        btnSortAuthor.setPressed(false);
	    }
	    else if (mBookMgr.mBookshelfSortType == ConfigValue.gLat_Library_BookSort_Date_Recent) {
	        btnSortImportDate.setSelected(false);
	        btnSortImportDate.setPressed(false);
	        
	        btnSortRecentDate.setSelected(true);
	        btnSortRecentDate.setPressed(true);
	        
	        btnSortTitle.setSelected(false);
	        btnSortTitle.setPressed(false);
	        
            btnSortAuthor.setSelected(false);
            btnSortAuthor.setPressed(false);
	    }    
	    else if (mBookMgr.mBookshelfSortType == ConfigValue.gLat_Library_BookSort_Title) {
	        btnSortImportDate.setSelected(false);
	        btnSortImportDate.setPressed(false);
	        
	        btnSortRecentDate.setSelected(false);
	        btnSortRecentDate.setPressed(false);
	        
	        btnSortTitle.setSelected(true);
	        btnSortTitle.setPressed(true);
	        
            btnSortAuthor.setSelected(false);
            btnSortAuthor.setPressed(false);
	    }
	    else if (mBookMgr.mBookshelfSortType == ConfigValue.gLat_Library_BookSort_Author) {
	        btnSortImportDate.setSelected(false);
	        btnSortImportDate.setPressed(false);
	        
	        btnSortRecentDate.setSelected(false);
	        btnSortRecentDate.setPressed(false);
	        
	        btnSortTitle.setSelected(false);
	        btnSortTitle.setPressed(false);
	        
            btnSortAuthor.setSelected(true);
            btnSortAuthor.setPressed(true);
	    }    
	    else {
	        btnSortImportDate.setSelected(true);
	    }
	
	    if(mBookMgr.mBookshelfStyle ==  ConfigValue.gBookshelfStyle_Grid)  
	    {
	        m_Content_BS.changeContent(mBookSearchWord);
	    }
	    else
	    {
	        m_Content_BC.changeContent(mBookSearchWord);
	    }
	}
	
	public void doSortBookOnBookcase() {		
	}
	

	public void doUpdateReaderApp() {
		// Does nothing beyond a log entry if nothing on the device handles market: URIs.
		Intent readerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.LanreRo.Eink"));
		try {
			startActivity(readerIntent);
		} catch (ActivityNotFoundException e) {
			Log.w("LibActivity", e);
		}
	}
	
	/**
	 * finish() only schedules destruction, so clearing the exit flag right after still takes
	 * effect before onDestroy runs. The process and BookMgr therefore survive. The web store opens
	 * in its bookshelf style.
	 */
	public void doChangeImportActivity() {
		finish();
		mIsDestroy4SystemExit = false;
		Intent intent = new Intent(this, WebStoreActivity.class);
		intent.putExtra("lorbeVikWebStoreStyle", "WEB_BOOKSHELF");		
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
    /**
     * Number of books currently selected in edit mode. The delete button is enabled only while it
     * is above zero.
     */
    int mCntSelectedBook = 0;
    
	 /**
	  * Adjusts the count by one for each toggle. Selecting two books then deselecting one leaves
	  * 1, so delete stays enabled; deselecting the other leaves 0 and disables it.
	  */
	 public void addSelectedBook(boolean bAdd) {
		 if (bAdd) {
			 mCntSelectedBook++;
		 }
		 else {
			 mCntSelectedBook--;
		 }
		 
         ImageButton btnDelBook = (ImageButton) findViewById(R.id.Lib_Menu_Btn_DelBook);
    	 
		 if (mCntSelectedBook > 0) {
             btnDelBook.setEnabled(true);
		 }
		 else {
             btnDelBook.setEnabled(false);			 
		 }		 
	 }
	 
	 /**
	  * Sets an absolute count, as doSelectAll does with the value returned by the shelf view.
	  */
	 public void addSelectedBook(int nCntSelectedBook) {
		 mCntSelectedBook = nCntSelectedBook;
		 
         ImageButton btnDelBook = (ImageButton) findViewById(R.id.Lib_Menu_Btn_DelBook);
    	 
		 if (mCntSelectedBook > 0) {
             btnDelBook.setEnabled(true);
		 }
		 else {
             btnDelBook.setEnabled(false);			 
		 }		 
	 }
	 
	/**
	 * On the shelf, toggles edit mode. Entering hides the store button, shows the edit submenu,
	 * relabels the button "close" and disables delete until something is selected. Leaving
	 * reverses this. The shelf view is told the previous flag value before the flip, and the
	 * secret buttons are re-evaluated after it. In a child, preference or detail layer the same
	 * button closes that layer. The secret popup layer matches no branch.
	 */
	public void doEditMode() {
	    mCntSelectedBook = 0;
	    
		if (mLayoutType ==  EM_LayoutType_EditMode ||
				mLayoutType ==  EM_LayoutType_ParentBook) {
			
			if(m_bEditingMode == false)
			{
				Button btnStore = (Button) findViewById(R.id.Lib_Menu_Btn_WebStore);
				btnStore.setVisibility(View.INVISIBLE);	
				mMenuSubEditMode.setVisibility(View.VISIBLE);				
				mMenuSubNormalMode.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.Lib_Menu_Btn_Edit)).setText("닫기");			
				
				ImageButton btnDelBook = (ImageButton) findViewById(R.id.Lib_Menu_Btn_DelBook);
                btnDelBook.setEnabled(false);
			}
			else
			{     		
				Button btnStore = (Button) findViewById(R.id.Lib_Menu_Btn_WebStore);
				btnStore.setVisibility(View.VISIBLE);	
				mMenuSubNormalMode.setVisibility(View.VISIBLE);
				mMenuSubEditMode.setVisibility(View.INVISIBLE);	
				((Button) findViewById(R.id.Lib_Menu_Btn_Edit)).setText("편집");
			}
			switch(mBookMgr.mBookshelfStyle) {
				case ConfigValue.gBookshelfStyle_Grid:
					m_Content_BS.setEditMode(m_bEditingMode);
					m_Content_BS.changeContent(mBookSearchWord);
					break;				
				case ConfigValue.gBookshelfStyle_List:
					m_Content_BC.setEditMode(m_bEditingMode);
					m_Content_BC.changeContent(mBookSearchWord);
					break;				
				default:
					break;
			}
			
			m_bEditingMode = !m_bEditingMode;
			
            doSecretModeLayerUI();
			
			return;
		}
		
		else if(mLayoutType == EM_LayoutType_Preference)
		{
			cmdUI_hidePrefLat();
		}
		else if(mLayoutType == EM_LayoutType_ChildCover)
		{
			hideAniChildBook_CoverStyle();
		}	
		else if(mLayoutType == EM_LayoutType_ChildList)
		{
			hideAniChildBook_ListStyle();
		}			
		else if(mLayoutType == EM_LayoutType_ChildDetail)
		{
			hideAniChildBook_DetailStyle();
		}
		
	}
	
    /**
     * Flips select-all, takes the selected count returned by the visible shelf view's setEditMode,
     * enables or disables delete from that count, then redraws.
     */
    public void doSelectAll() {
		m_bSelectAll = !m_bSelectAll;
         
		if(mBookMgr.mBookshelfStyle == ConfigValue.gBookshelfStyle_Grid) {
			mCntSelectedBook = m_Content_BS.setEditMode(m_bSelectAll);
		}
		else {
			mCntSelectedBook = m_Content_BC.setEditMode(m_bSelectAll);
		}
		
		 addSelectedBook(mCntSelectedBook);
		 refreshBookshelfStyle();
	}        
		
	/**
	 * Shows the progress layer and spinner. The thread only posts the lookup back to the UI
	 * thread, so the lookup runs there after this click handler returns. The layer is hidden at
	 * the end of _getFreeBookInfoByPreferenceLat.
	 */
	public void doDownloadFreeBook() {		
		{
			((RelativeLayout) findViewById(R.id.lib_popup_FreeBookInfo_process)).setVisibility(View.VISIBLE);
			startAnimation();
			  new Thread(new Runnable() {
			          @Override
			          public void run() {			 
			            runOnUiThread(new Runnable() {
			              @Override
			              public void run() {
			            	  _getFreeBookInfoByPreferenceLat();
			              }
			              
			            });
			          }
	        }).start();  
		}
	}
	
	/**
	 * Spinner with eight frames of 100 ms each, an 800 ms loop that repeats until stopAnimation.
	 */
	AnimationDrawable mAni = null;
	private void startAnimation() {
		mAni = new AnimationDrawable();
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_1step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_2step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_3step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_4step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_5step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_6step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_7step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_8step), 100);
		mAni.setOneShot(false);
		ImageView imageView = (ImageView) findViewById(R.id.lib_popup_FreeBookInfo_Loading_View);
		imageView.setImageDrawable(mAni);
		// Starting through post defers start() until the view has processed its pending work,
		// instead of calling it while the drawable is still being attached.
		imageView.post(new Starter());
	}	
	
	private void stopAnimation() {
		if (mAni != null) {
			mAni.stop();
		}
	}
	
	/**
	 * Starts whatever drawable mAni holds when it runs.
	 */
	class Starter implements Runnable {
		public void run() {
			mAni.start();
		}
	}
	
	/**
	 * Background fetch and parse of free-book metadata, done only while BookMgr's import flag is
	 * set. The flag is then cleared so it happens once. onPostExecute runs on the UI thread and
	 * posts PreloadBook_Download_File 100 ms later to show what was found.
	 */
	private class DownloadPreloadBookTask extends AsyncTask <String , Integer , Void>
	{
		ProgressDialog d = null;
		String mDlgMsg = "";
		public DownloadPreloadBookTask ()
		{
			mDlgMsg = mThis.getResources().getString(R.string.book_download_prepare);
			d = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			
			if(mBookMgr.mIsImportFreeloadBook)
			{
				_getFreeBookInfoByInstallApk();
			}			
			mBookMgr.mIsImportFreeloadBook = false;
	
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_PreloadBook_Download_File, 100);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
		
	/**
	 * Runs on the UI thread. An empty reply skips parsing and just hides the progress layer.
	 * Otherwise the reply is parsed into the temporary list, and every entry, single or group
	 * member, whose key has no book on the shelf is counted. With three entries of which one is
	 * owned, the count is 2 and preferences close. With 0, a toast says every free book is already
	 * on the shelf.
	 */
	private void _getFreeBookInfoByPreferenceLat() {
		StringBuilder fbContent_out = new StringBuilder();

		ContentServer.getFreeBookInfo(fbContent_out, ConfigPath.m_defDownloadPreloadBookInfoUrl, mBookMgr.getDeviceId());
		
		if (fbContent_out.length() > 0) {
			ParseJSonString.parsingBookMeta(fbContent_out.toString(), mBookMgr);	
			
			int DownloadableBookCnt = 0;
			LinkedList<BookMetaItem> metaBookList = mBookMgr.getTempMetaBookList();

			for (BookMetaItem item : metaBookList) {
				if (item.mKey.equals(item.mBkGrpKey)) {
					if (mBookMgr.getBook(item.mKey) == null) {
						DownloadableBookCnt++;
					}
				}
				else {
					if (mBookMgr.getBook(item.mKey) == null) {
						DownloadableBookCnt++;		
					}
				}
			}
	
			if (DownloadableBookCnt > 0) {
				hideAniPreference_DownloadFreeBook();
			}
			else {
				   String strMsg = "다운로드할 수 있는 무료도서가 모두 서재에 있습니다.";
	               Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
			}
		}
		
		stopAnimation();
		((RelativeLayout)findViewById(R.id.lib_popup_FreeBookInfo_process)).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Same fetch and parse as the preference path, but without counting or any UI, since it runs
	 * inside DownloadPreloadBookTask's background method.
	 */
	private void _getFreeBookInfoByInstallApk() {
		StringBuilder fbContent_out = new StringBuilder();

		ContentServer.getFreeBookInfo(fbContent_out, ConfigPath.m_defDownloadPreloadBookInfoUrl, mBookMgr.getDeviceId());
		
		if (fbContent_out.length() > 0) {
			ParseJSonString.parsingBookMeta(fbContent_out.toString(), mBookMgr);
		}
	}
	   
	/**
	 * Builds an email intent prefilled with the device model and API level. The id line is left
	 * blank for the user, and the MIME type is set to plain/text.
	 */
	public void doSendCustomerCS()
	{

	       String strDeviceModel = Build.MODEL;
	       String strOsApiLevel = Integer.toString(Build.VERSION.SDK_INT);
	        
	      String addr1 = "support@acmebook.example";

	        String[] arMailAddr = {addr1};
	        
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.putExtra(Intent.EXTRA_EMAIL, arMailAddr);
	        intent.putExtra(Intent.EXTRA_SUBJECT, "고객 의견");
	        intent.putExtra(Intent.EXTRA_TEXT, "아이디 : "+"\n"+"단말기 모델 : "+strDeviceModel+
	                "\n"+"OS종류 : "+"Android"+"\n"+"OS 버전 API 번호 : "+strOsApiLevel+"\n"+"문의내용 : "); // 본문
            
            intent.setType("plain/text");
            startActivity(intent);    	
	}
	
	
	
	/**
	 * Hands registration to RegDevice; any exception is dropped. It runs from the
	 * Login_Process_End_RegDevice message.
	 */
	public void doRegDevice() {
		try
		{

    		RegDevice regDevice = new RegDevice(this);
    		regDevice.regDevice(this);
		}
		catch (Exception e)
		{		
		}
	}

	
	
	/**
	 * Acts as a login/logout toggle based on whether a user id is stored. Login checks that both
	 * trimmed fields are non-empty, shows the progress layer and posts _doLoginConfirm to the UI
	 * thread. Logout re-enables the id field, inflates a fresh password field (a successful login
	 * removed it), relabels the button and clears the stored user.
	 */
	public void doLogin() {
		if(mBookMgr.getUserId().equals(""))
		{
	    	EditText et1 = (EditText) findViewById(R.id.Lib_Login_Id);
	    	EditText et2 = (EditText) findViewById(R.id.Lib_Login_Pwd);
	    	
	    	String strUserId = et1.getText().toString().trim();
	    	String strUserPwd = et2.getText().toString().trim();
	    	
	    	if( strUserId.equals("") )
	    	{
	    		Toast.makeText(this, "아이디를 다시 입력해주세요.", Toast.LENGTH_SHORT).show();
	    	}
	    	else if( strUserPwd.equals("") )
	    	{
	    		Toast.makeText(this, "비밀번호를 다시 입력해주세요.", Toast.LENGTH_SHORT).show();
	    	}
	    	else
	    	{
	    		IPubUtility.showKeyboard(true, et1, this);

	    		PrefLoginLayout prefLoginLayout = (PrefLoginLayout) findViewById(R.id.lib_popup_login_process);
	    		prefLoginLayout.setVisibility(View.VISIBLE);
	    		prefLoginLayout.showLat();
	    		
	    		  new Thread(new Runnable() {
			          @Override
			          public void run() {			 
			            runOnUiThread(new Runnable() {
			              @Override
			              public void run() {
			            	  _doLoginConfirm();			 	           
			              }
			              
			            });
			          }
		        }).start();  		
		                
			}
		}
		else
		{
	    	EditText et1 = (EditText) findViewById(R.id.Lib_Login_Id);
	    	et1.setText("");
	    	et1.setEnabled(true);
	    	
	    	LinearLayout latLoginPwd = (LinearLayout) findViewById(R.id.Lib_Login_Pwd_layout);
	    	latLoginPwd.removeAllViews();
	    	LinearLayout addLat = (LinearLayout) View.inflate(this, R.layout.lat_library_pref_login_pwd_edit, null);
	    	latLoginPwd.addView(addLat);
	    	
	    	EditText et2 = (EditText) addLat.findViewById(R.id.Lib_Login_Pwd);
	    	et2.setText("");
	    	et2.setEnabled(true);
	    	
	    	((Button) findViewById(R.id.Lib_BtnLogin)).setText("로그인하기");
	    	mBookMgr.setUserId(this,"", "");
		}		
	}
	
	
	/**
	 * Login runner for a background thread. A result of RC_Login_Succ_NoDevice sends the
	 * device-registration message; every other result sends Login_Process_End.
	 */
	private class LoginTask extends AsyncTask <String , Integer , Void>
	{
		ProgressDialog d = null;
		String mDlgMsg = "";

		String _UserId = "";
		String _UserPwd = "";
		String _DeviceId = "";
		int mCurPosValue = 0;
    	int mMaxValue = 0;
		
		public LoginTask ()
		{
			mDlgMsg = "";
			d = null;
		}
		
		public LoginTask (String strUserId, String strUserPwd, String strDeviceId)
		{
			mDlgMsg = "";
			d = null;
			_UserId = strUserId;
			_UserPwd = strUserPwd; 	
			_DeviceId = strDeviceId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg0) 
		{
			int loginResult = _doLoginConfirm(_UserId, _UserPwd, _DeviceId);
			if (loginResult == ConfigValue.RC_Login_Succ_NoDevice) {				
				mMsgHandler.sendEmptyMessageDelayed(mMsgId_Login_Process_End_RegDevice, 30);
			}
			else {
				mMsgHandler.sendEmptyMessage(mMsgId_Login_Process_End);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}	
	
	
	/**
	 * Returns 0 for any input.
	 */
	private int _doLoginConfirm(String strUserId, String strUserPwd,  String strDeviceId)
	{
		return 0;
	}
	
	/**
	 * Sends the trimmed id and password with the device id. RC_Login_Fail hides progress, shows a
	 * toast and returns that code. Any other non-success code shows a network toast and hides
	 * progress. Success, including RC_Login_Succ_NoDevice, stores the user, registers push types,
	 * locks the id field, removes the password field, relabels the button, hides progress and
	 * sends Login_Process_End. Every path except RC_Login_Fail returns 1191.
	 */
	private int _doLoginConfirm() {
		EditText etLogin1 = (EditText) findViewById(R.id.Lib_Login_Id);
    	EditText etLogin2 = (EditText) findViewById(R.id.Lib_Login_Pwd);
    	
    	String strUserId = etLogin1.getText().toString().trim();
    	String strUserPwd = etLogin2.getText().toString().trim();
    	String strDeviceId = mBookMgr.getDeviceId();		
    	
		StringBuilder sbResultMsg = new StringBuilder();
		int nResultCode = ContentServer.send_Login(sbResultMsg, ConfigPath.m_defLogin, strUserId, strUserPwd, strDeviceId);
		
		if (nResultCode != ConfigValue.RC_Login_Succ && nResultCode != ConfigValue.RC_Login_Succ_NoDevice ) {
			if(nResultCode == ConfigValue.RC_Login_Fail)
			{
	    		PrefLoginLayout prefLoginLayout = (PrefLoginLayout) findViewById(R.id.lib_popup_login_process); 
	    		prefLoginLayout.setVisibility(View.INVISIBLE);
	    		prefLoginLayout.hideLat();
			    
				String res = "회원 정보 인증에 실패했습니다.\n아이디 또는 비밀번호를 확인해주세요.";
				Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
				return ConfigValue.RC_Login_Fail;
			}			
			else
			{
			    String res = "네트워크 연결이 원활하지 않습니다.\n3G/4G 또는 Wi-Fi 상태를 확인해 주세요.";
			    Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
			    
			    PrefLoginLayout prefLoginLayout = (PrefLoginLayout) findViewById(R.id.lib_popup_login_process); 
			    prefLoginLayout.setVisibility(View.INVISIBLE);
			    prefLoginLayout.hideLat();
			}
		}
		else {
			mBookMgr.setUserId(this, strUserId, "");						
			_regPushType();
			
			etLogin1.setText(strUserId);
			etLogin1.setEnabled(false);
			
	    	LinearLayout latLoginPwd = (LinearLayout) findViewById(R.id.Lib_Login_Pwd_layout);
	    	latLoginPwd.removeAllViews();	    	
	    	((Button) findViewById(R.id.Lib_BtnLogin)).setText("로그아웃");
	    	
		    PrefLoginLayout prefLoginLayout = (PrefLoginLayout) findViewById(R.id.lib_popup_login_process); 
	    	prefLoginLayout.setVisibility(View.INVISIBLE);
	    	prefLoginLayout.hideLat();

	    	mMsgHandler.sendEmptyMessage(mMsgId_Login_Process_End);
		}
		
		return 1191;		
	}	
	
	/**
	 * Looks up and rebinds the three secret buttons on each call. The toggle is hidden while
	 * editing, or when no user id or no secret password is set; otherwise its icon shows the
	 * current mode. Add and delete are shown only when a user id and a password exist, regardless
	 * of edit mode.
	 */
	public void doSecretModeLayerUI() {		
		mMenuBtnSecretMode = (ImageButton) findViewById(R.id.Lib_Menu_Btn_Secret);
		mMenuBtnSecretMode.setOnClickListener(this);
		
		mMenuBtnSecretAdd = (ImageButton) findViewById(R.id.Lib_Menu_Btn_SecretAdd);
		mMenuBtnSecretAdd.setOnClickListener(this);
		
		mMenuBtnSecretDel = (ImageButton) findViewById(R.id.Lib_Menu_Btn_SecretDel);
		mMenuBtnSecretDel.setOnClickListener(this);
				

		if(m_bEditingMode)
		{
			mMenuBtnSecretMode.setVisibility(View.INVISIBLE);
		}
		else if(mBookMgr.getUserId().equals("") || mBookMgr.getUserId().equals("") ||
				mBookMgr.mBookshelfSecretPwd.equals (""))
		{
			mMenuBtnSecretMode.setVisibility(View.INVISIBLE);
		}
		else
		{
			mMenuBtnSecretMode.setVisibility(View.VISIBLE);		
			if(mBookMgr.mBookshelfSecretMode == ConfigValue.gBookshelfSecretMode_On)
			{
				mMenuBtnSecretMode.setImageResource(R.drawable.img_menu_btn_secret_on);
			}
			else
			{
				mMenuBtnSecretMode.setImageResource(R.drawable.img_menu_btn_secret_off);					
			}
		}
		
		if(mBookMgr.getUserId().equals("") || mBookMgr.getUserId().equals("") ||
				mBookMgr.mBookshelfSecretPwd.equals (""))
		{
			mMenuBtnSecretAdd.setVisibility(View.INVISIBLE);
			mMenuBtnSecretDel.setVisibility(View.INVISIBLE);			
		}
		else	
		{
			mMenuBtnSecretAdd.setVisibility(View.VISIBLE);
			mMenuBtnSecretDel.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Entry point from the secret button's click.
	 */
	private void showAniSecretModeConfirmUILat() {
		doSecretModeConfirmUILatShow();
	}
	

	
	/**
	 * Turning secret mode on needs no password: it is set immediately, the shelf redrawn, the
	 * setting saved and a toast shown. Turning it off opens the password popup and marks it the
	 * topmost layer, so BACK closes it.
	 */
	public void doSecretModeConfirmUILatShow()
	{
		if(mBookMgr.mBookshelfSecretMode == ConfigValue.gBookshelfSecretMode_Off)
		{
			mBookMgr.mBookshelfSecretMode = ConfigValue.gBookshelfSecretMode_On;
			((ImageButton) findViewById(R.id.Lib_Menu_Btn_Secret)).setImageResource(R.drawable.img_menu_btn_secret_on);

	        if(mBookMgr.mBookshelfStyle ==  ConfigValue.gBookshelfStyle_Grid)
	        {
	        	m_Content_BS.changeContent(mBookSearchWord);	            
	        }
	        else
	        {
	        	m_Content_BC.changeContent(mBookSearchWord);	            
	        }

			mBookMgr.updateDB_Reader_SecretMode(this, mBookMgr.getUserId());						
	        Toast.makeText(this, "시크릿 모드가 실행 되었습니다.", Toast.LENGTH_SHORT).show();			
		}
	
		else
		{
			
			mLayoutType = EM_LayoutType_SecretModeOnOff;
			mPopupMenu_SecretConfirmLat.setVisibility(View.VISIBLE);
			
			
	        final EditText et3 = (EditText) findViewById(R.id.Lib_SecretMode_ConfirmPwd);
	        et3.setFocusable(true);
	        et3.setText("");
			
	    	
	        IPubUtility.showKeyboard(true, et3, this);
		}
	}
		
	/**
	 * Returns to the parent shelf, hides the password popup and its keyboard.
	 */
	public void doSecretModeConfirmUILatHide() {
		
		mLayoutType = EM_LayoutType_ParentBook;
		mPopupMenu_SecretConfirmLat.setVisibility(View.INVISIBLE);    		
		EditText et3 = (EditText) findViewById(R.id.Lib_SecretMode_ConfirmPwd);
		
		IPubUtility.showKeyboard(false, et3, this);
	}
	
	
	/**
	 * Compares the trimmed input with the stored password; empty input and a mismatch show the
	 * same toast. On a match, doSecretMode flips the mode, which is off-bound since the popup
	 * opens only when secret mode is on. The keyboard was already hidden by onClick before this
	 * ran.
	 */
	public void doSecretModePasswordConfirm()
	{
		EditText ed = (EditText) findViewById(R.id.Lib_SecretMode_ConfirmPwd);
		String strInputPwd = ed.getText().toString().trim();
		if(strInputPwd.equals(""))
		{
			Toast.makeText(this, "시크릿 인증에 실패했습니다.\n시크릿 암호는 4-12 자리의 입니다.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String pwdMgr = mBookMgr.mBookshelfSecretPwd;
			if(strInputPwd.equals(pwdMgr))
			{
		        mPopupMenu_SecretConfirmLat.setVisibility(View.INVISIBLE);
		        doSecretMode();
		        mLayoutType = EM_LayoutType_ParentBook;
			}
			else
			{
				Toast.makeText(this, "시크릿 인증에 실패했습니다.\n시크릿 암호는 4-12 자리의 입니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}
		
	
	/**
	 * While editing, this only leaves edit mode. Without a password it opens preferences.
	 * Otherwise it flips the mode and icon, redraws the visible shelf and saves the mode for the
	 * current user.
	 */
	public void doSecretMode() {
		
		if(m_bEditingMode)
		{
			doEditMode();
		}
		else
		{
			if(mBookMgr.mBookshelfSecretPwd.equals(""))
			{
				showAniPreference();
			}
			else
			{				
				if(mBookMgr.mBookshelfSecretMode == ConfigValue.gBookshelfSecretMode_Off)
				{
					mBookMgr.mBookshelfSecretMode = ConfigValue.gBookshelfSecretMode_On;
					((ImageButton) findViewById(R.id.Lib_Menu_Btn_Secret)).setImageResource(R.drawable.img_menu_btn_secret_on);
				}
				else
				{
					mBookMgr.mBookshelfSecretMode = ConfigValue.gBookshelfSecretMode_Off;
					((ImageButton) findViewById(R.id.Lib_Menu_Btn_Secret)).setImageResource(R.drawable.img_menu_btn_secret_off);
				}	
				
		        if(mBookMgr.mBookshelfStyle ==  ConfigValue.gBookshelfStyle_Grid)
		        {
		        	m_Content_BS.changeContent(mBookSearchWord);	            
		        }
		        else
		        {
		        	m_Content_BC.changeContent(mBookSearchWord);	            
		        }
		        mBookMgr.updateDB_Reader_SecretMode(this, mBookMgr.getUserId());				
			}
		}
	}

	
	public void doSecretModeSetting() {
		// 지금은 설정 안함
	}	

	public void doSecretMode_Add() {
	}	

	public void doSecretMode_Del() {
	}

	public void doSecretMode_Clear() {
	}
	
	/**
	 * Deletion is handled by the visible shelf view, which holds the selection.
	 */
	public void doDeleteBook() {
		if(mBookMgr.mBookshelfStyle ==  ConfigValue.gBookshelfStyle_Grid) {			
			m_Content_BS.deleteBook();		
		}
		else {
			m_Content_BC.deleteBook();				
		}			
	}	
	
	public void extractDelBook() {
	}
	
	
	/**
	 * Redraws the visible shelf with the current search term. It runs on every resume and after
	 * the download layers close.
	 */
	public void loadedContentNoti() {
        if(mBookMgr.mBookshelfStyle ==  ConfigValue.gBookshelfStyle_Grid)
        {
            m_Content_BS.changeContent(mBookSearchWord);
        }
        else
        {
            m_Content_BC.changeContent(mBookSearchWord);            
        }
	}
	
	LinearLayout mDownloadMetaLat = null;

	/**
	 * Inflates a fresh layout, replaces the host's children with it, and shows the layer with the
	 * buy type. For preload downloads it also stores the server's free-book version and today's
	 * date in preferences.
	 */
	private void showDownloadMetaInfo(final int nBuyType) {

		mDownloadMetaLat = (LinearLayout) View.inflate(this, R.layout.lat_library_dn_meta, null);
		if (mDownloadMetaLat != null) {
			DownloadMetaLat parent = (DownloadMetaLat) findViewById(R.id.Lib_DownloadMetaLat);
			parent.removeAllViews();
			parent.addView(mDownloadMetaLat, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
			parent.showLat(nBuyType);

			parent.setVisibility(View.VISIBLE);			
			
			PrefMgr prefMgr = new PrefMgr(this);
			mBookMgr.getFreeBookVerByServer();
			if (nBuyType == ConfigValue.gBuyType_Preload) {
				prefMgr.setInt("FreeBook_Ver_Local", mBookMgr.getFreeBookVerByServer());
				prefMgr.setString("FreeBook_DnDate", IPubUtility.getDate_YMD());
			}
		}
	}

	/**
	 * isRegDevice true: hide, redraw, then prune the temporary list from the end so removals do
	 * not shift entries still to visit. Group entries and already-downloaded books are dropped,
	 * and any rest go to the download layer. For [group G, A done, B pending], B stays and A and G
	 * go, leaving [B]. isRegDevice false: hide, drop the whole list and redraw.
	 */
	public void hideDownloadMetaInfo(final boolean isRegDevice, final int nBuyType) {
		
		if (isRegDevice) {
			DownloadMetaLat parent = (DownloadMetaLat) findViewById(R.id.Lib_DownloadMetaLat);
			parent.setVisibility(View.INVISIBLE);
			
			loadedContentNoti();
			
			LinkedList<BookMetaItem> metaBookList = mBookMgr.getTempMetaBookList();
			int nSize = metaBookList.size()-1;
			
			for(int k = nSize; k >= 0 ; k--) {
				BookMetaItem item = metaBookList.get(k);
				if (item.mGrpType == ConfigValue.gGrpType_Package_Grp) {					
					metaBookList.remove(item);					
				}
				else {
					if (item.mCratedBook.getBookStatus() == ConfigValue.gBookStatus_Book_Download_Done) {
						metaBookList.remove(item);							
					}
				}
			}
			
			if(metaBookList.size() > 0) {
				showDownloadBook(metaBookList, false, nBuyType);				
			}
		}
		else {
			DownloadMetaLat parent = (DownloadMetaLat) findViewById(R.id.Lib_DownloadMetaLat);
			parent.setVisibility(View.INVISIBLE);
			
			mBookMgr.getTempMetaBookList().clear();	
	        if(mBookMgr.mBookshelfStyle ==  ConfigValue.gBookshelfStyle_Grid)
	        {
	            m_Content_BS.changeContent(mBookSearchWord);	            
	        }
	        else if(mBookMgr.mBookshelfStyle ==  ConfigValue.gBookshelfStyle_List)
	        {
	            m_Content_BC.changeContent(mBookSearchWord);	            
	        }
		}
	}

	/**
	 * An empty list only shows a toast. Otherwise the cache/Download staging folder is wiped and
	 * recreated, so each batch starts empty. A fresh layout is inflated into the host, which
	 * starts with the list, the path, the group flag and the buy type.
	 */
	private void showDownloadBook(List<BookMetaItem> downloadBookList, boolean isFromGroupBookLat,  final int nBuyType) {
		if (downloadBookList.size() == 0) {
			Toast.makeText(this, "다운로드할 도서가 없습니다.", Toast.LENGTH_SHORT).show();
		} else {
			String strLocalEPubPath = getCacheDir() + "/Download";

			File fileDir = new File(strLocalEPubPath);
			if (fileDir.exists() == true) {
				IPubUtility.deleteFileAll(fileDir);
			}
			fileDir = new File(strLocalEPubPath);
			if (fileDir.exists() == false) {
				fileDir.mkdirs();
			}

			LinearLayout downloadBookLat = (LinearLayout) View.inflate(this, R.layout.lat_library_dn_book, null);
			if (downloadBookLat != null) {
				DownloadBookLat parent = (DownloadBookLat) findViewById(R.id.Lib_DownloadBookLat);
				parent.removeAllViews();
				parent.addView(downloadBookLat, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
				parent.setVisibility(View.VISIBLE);
				parent.showLat(downloadBookList, strLocalEPubPath, isFromGroupBookLat, nBuyType);
			}
		}
	}

	/**
	 * Hides the download layer, then refreshes whichever view is on top. On the parent shelf, a
	 * request to open a book posts the metadata to mOpenBookHandler after 30 ms, which opens it
	 * through doOpenBooks(BookMetaItem). In the detail child layer the detail list is refreshed.
	 */
	public void hideBookDownloadLat(boolean isGroupBookLat, boolean isOpenBook, BookMetaItem oneBookMeta) {
		
		  final DownloadBookLat parent = (DownloadBookLat) findViewById(R.id.Lib_DownloadBookLat);
		  parent.setVisibility(View.INVISIBLE);
		  
		  
		  if(mLayoutType == EM_LayoutType_ParentBook) {
			  
			  if(mBookMgr.mBookshelfStyle ==  ConfigValue.gBookshelfStyle_Grid) {
				  m_Content_BS.changeContent(mBookSearchWord);			            
			  }
			  else if(mBookMgr.mBookshelfStyle ==  ConfigValue.gBookshelfStyle_List) {
				  m_Content_BC.changeContent(mBookSearchWord);	            
			  }
			  
			  if (isOpenBook) {
				  Message msg = new Message();
				  msg.what = HID_OpenBook_Open_OneBook;
				  msg.obj = oneBookMeta;					  
				  
				  mOpenBookHandler.sendMessageDelayed(msg, 30);				  
			  }
		  }
		  else if(mLayoutType == EM_LayoutType_ChildCover) {
			  mChildBookGrid.refreshContent();
		  }
		  else if(mLayoutType == EM_LayoutType_ChildList) {
			  mChildBookListStyle.refreshContent();
		  }
		  else if(mLayoutType == EM_LayoutType_ChildCover || mLayoutType == EM_LayoutType_ChildList ||  
				  mLayoutType == EM_LayoutType_ChildDetail) {
			  mChildStyleDetailListCtrl.refreshContent();
		  }
	}

	
	
	
	/**
	 * Saves the group as selected, because the child views read it from BookMgr. Serials always
	 * use the detail layer; other groups follow the given shelf style.
	 */
	public void showChildBookLayer(Book book, int nLayerType) {
        
        mBookMgr.setSelectedBook(book);		
        
        if (book.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
        	showAniChildBook_DetailStyle();
        }
        else {
            if(nLayerType ==  ConfigValue.gBookshelfStyle_Grid)
            {
            	showAniChildBook_CoverStyle();
            }
            else
            {
            	showAniChildBook_ListStyle();
            }        	
        }			
	}
	
	/**
	 * Each show/hide pair toggles the container first, then updates layer state and the menu.
	 */
	private void showAniChildBook_CoverStyle() {
		mAniChildBookCoverStyle.setVisibility(View.VISIBLE);
		_showChildBook_CoverStyle();
	}
	
	private void hideAniChildBook_CoverStyle() {
		mAniChildBookCoverStyle.setVisibility(View.INVISIBLE);
		_hideChildBook_CoverStyle();
	}
	
	private void showAniChildBook_ListStyle() {
		mAniChildBookListStyle.setVisibility(View.VISIBLE);
		_showChildBook_ListStyle();
	}
	
	private void hideAniChildBook_ListStyle() {
		mAniChildBookListStyle.setVisibility(View.INVISIBLE);
		_hideChildBook_ListStyle();
	}
	
	private void showAniChildBook_DetailStyle() {
		mAniChildBookDetailStyle.setVisibility(View.VISIBLE);
		_showChildBook_DetailStyle();
	}
	
	private void hideAniChildBook_DetailStyle() {
		mAniChildBookDetailStyle.setVisibility(View.INVISIBLE);
		_hideChildBook_DetailStyle();
	}

	
	/**
	 * Sets the layer type first so BACK, paging and the edit button target this view. It fills the
	 * grid with the selected group, shows its title, and hides the store, logo and secret buttons.
	 * The edit button is labelled "close" because doEditMode closes child layers.
	 */
	private void _showChildBook_CoverStyle() {
		mLayoutType = EM_LayoutType_ChildCover;
	
		mChildBookGrid.init(mChildBookGrid);
		mChildBookGrid.changeContent(mBookMgr.getSelectBook());

		TextView tvTitleTv = (TextView) findViewById(R.id.Lib_Menu_Title_Tv);		
		tvTitleTv.setVisibility(View.VISIBLE);
		tvTitleTv.setText(mBookMgr.getSelectBook().mTitle);
		
        Button btnStore = (Button) findViewById(R.id.Lib_Menu_Btn_WebStore);    			
		btnStore.setVisibility(View.INVISIBLE);

		ImageButton btnLogo = (ImageButton) findViewById(R.id.Lib_BG_Logo);
		btnLogo.setVisibility(View.INVISIBLE);
		
		mMenuBtnSecretMode = (ImageButton) findViewById(R.id.Lib_Menu_Btn_Secret);
		mMenuBtnSecretMode.setVisibility(View.INVISIBLE);
			
		((Button) findViewById(R.id.Lib_Menu_Btn_Edit)).setText("닫기");
	}
	
	/**
	 * Restores the parent menu. Here the secret button depends only on whether a password is set,
	 * not on the user id or edit mode as in doSecretModeLayerUI. The grid shelf is then refreshed.
	 */
	private void _hideChildBook_CoverStyle() {
		mLayoutType = EM_LayoutType_ParentBook;
		TextView tvTitleTv = (TextView) findViewById(R.id.Lib_Menu_Title_Tv);		
		tvTitleTv.setVisibility(View.INVISIBLE);
		
        Button btnStore = (Button) findViewById(R.id.Lib_Menu_Btn_WebStore);    			
		btnStore.setVisibility(View.VISIBLE);
		
		ImageButton btnLogo = (ImageButton) findViewById(R.id.Lib_BG_Logo);
		btnLogo.setVisibility(View.VISIBLE);
		
		mMenuBtnSecretMode = (ImageButton) findViewById(R.id.Lib_Menu_Btn_Secret);			

		if(mBookMgr.mBookshelfSecretPwd.equals ("")) {
			mMenuBtnSecretMode.setVisibility(View.INVISIBLE);
		}
		else {	
			mMenuBtnSecretMode.setVisibility(View.VISIBLE);
		}
			
				
		((Button) findViewById(R.id.Lib_Menu_Btn_Edit)).setText("편집");	
		m_Content_BS.refreshContent();
	}

	/**
	 * Same as the cover version but for the list child view.
	 */
	private void _showChildBook_ListStyle() {
		mLayoutType = EM_LayoutType_ChildList;
		
		mChildBookListStyle.init(mChildBookListStyle);
		mChildBookListStyle.changeContent(mBookMgr.getSelectBook());

		TextView tvTitleTv = (TextView) findViewById(R.id.Lib_Menu_Title_Tv);		
		tvTitleTv.setVisibility(View.VISIBLE);
		tvTitleTv.setText(mBookMgr.getSelectBook().mTitle);

		Button btnStore = (Button) findViewById(R.id.Lib_Menu_Btn_WebStore);
		btnStore.setVisibility(View.INVISIBLE);
		
		ImageButton btnLogo = (ImageButton) findViewById(R.id.Lib_BG_Logo);
		btnLogo.setVisibility(View.INVISIBLE);
		
		mMenuBtnSecretMode = (ImageButton) findViewById(R.id.Lib_Menu_Btn_Secret);
		mMenuBtnSecretMode.setVisibility(View.INVISIBLE);
			

		((Button) findViewById(R.id.Lib_Menu_Btn_Edit)).setText("닫기");
	}	

	/**
	 * Restores the parent menu like the cover version, but refreshes the list shelf.
	 */
	private void _hideChildBook_ListStyle() {
		mLayoutType = EM_LayoutType_ParentBook;
		TextView tvTitleTv = (TextView) findViewById(R.id.Lib_Menu_Title_Tv);		
		tvTitleTv.setVisibility(View.INVISIBLE);
		
        Button btnStore = (Button) findViewById(R.id.Lib_Menu_Btn_WebStore);    			
		btnStore.setVisibility(View.VISIBLE);
		
		ImageButton btnLogo = (ImageButton) findViewById(R.id.Lib_BG_Logo);
		btnLogo.setVisibility(View.VISIBLE);	
		
		mMenuBtnSecretMode = (ImageButton) findViewById(R.id.Lib_Menu_Btn_Secret);			

		if(mBookMgr.mBookshelfSecretPwd.equals ("")) {
			mMenuBtnSecretMode.setVisibility(View.INVISIBLE);
		}
		else {
			mMenuBtnSecretMode.setVisibility(View.VISIBLE);
		}
				
		((Button) findViewById(R.id.Lib_Menu_Btn_Edit)).setText("편집");
		
		m_Content_BC.refreshContent();
	}	
	
	/**
	 * Detail layer, used for serial groups; otherwise set up like the other child views.
	 */
	private void _showChildBook_DetailStyle() {
		mLayoutType = EM_LayoutType_ChildDetail;
		
		mChildStyleDetailListCtrl.init(mChildStyleDetailListCtrl);		
		mChildStyleDetailListCtrl.changeContent(mBookMgr.getSelectBook());

		TextView tvTitleTv = (TextView) findViewById(R.id.Lib_Menu_Title_Tv);		
		tvTitleTv.setVisibility(View.VISIBLE);
		tvTitleTv.setText(mBookMgr.getSelectBook().mTitle);

		Button btnStore = (Button) findViewById(R.id.Lib_Menu_Btn_WebStore);
		btnStore.setVisibility(View.INVISIBLE);
		
		ImageButton btnLogo = (ImageButton) findViewById(R.id.Lib_BG_Logo);
		btnLogo.setVisibility(View.INVISIBLE);
		
		mMenuBtnSecretMode = (ImageButton) findViewById(R.id.Lib_Menu_Btn_Secret);
		mMenuBtnSecretMode.setVisibility(View.INVISIBLE);
			

		((Button) findViewById(R.id.Lib_Menu_Btn_Edit)).setText("닫기");
	}	

	/**
	 * Restores the parent menu; unlike the other two hide methods, it does not refresh a shelf
	 * view.
	 */
	private void _hideChildBook_DetailStyle() {
		mLayoutType = EM_LayoutType_ParentBook;
		TextView tvTitleTv = (TextView) findViewById(R.id.Lib_Menu_Title_Tv);		
		tvTitleTv.setVisibility(View.INVISIBLE);
		
        Button btnStore = (Button) findViewById(R.id.Lib_Menu_Btn_WebStore);    			
		btnStore.setVisibility(View.VISIBLE);
		
		ImageButton btnLogo = (ImageButton) findViewById(R.id.Lib_BG_Logo);
		btnLogo.setVisibility(View.VISIBLE);
		
		mMenuBtnSecretMode = (ImageButton) findViewById(R.id.Lib_Menu_Btn_Secret);			

		if(mBookMgr.mBookshelfSecretPwd.equals ("")) {
			mMenuBtnSecretMode.setVisibility(View.INVISIBLE);
		}
		else {
			mMenuBtnSecretMode.setVisibility(View.VISIBLE);
		}
			
		((Button) findViewById(R.id.Lib_Menu_Btn_Edit)).setText("편집");		
	}	
	
	/**
	 * Maps a ConfigValue child style to its hide method; other values are ignored.
	 */
	public void hideChildBook(int layoutType) {
		switch (layoutType) {
		case ConfigValue.gLibChildStyle_Cover:
			hideAniChildBook_CoverStyle();
			break;
		case ConfigValue.gLibChildStyle_List:
			hideAniChildBook_ListStyle();
			break;

		case ConfigValue.gLibChildStyle_Detail:
			hideAniChildBook_DetailStyle();
			break;
		}
	}


	@Override
	public void onAnimationEnd(Animation animation) {
	    Log.i("GalleryViewTest", "onAnimationEnd");
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	
	/**
	 * Delegates to the base class. The result is compared with RC_RegDevice_Succ and
	 * RC_RegDevice_NoInfo in doOpenBooks.
	 */
	public int isRegDevice(String strUserId) {
		return v_IsRegDevice(strUserId);
	}
	

	
	/**
	 * A prompt that can be closed only through its buttons: setCancelable(false) and a key
	 * listener that consumes every key keep BACK from dismissing it. Cancel does nothing. Accept
	 * posts the metadata fetch step 100 ms later.
	 */
	private void doPreloadBook() { 
		   String strMsg = "무료도서를 다운로드 합니다."; 
		   new AlertDialog.Builder(this).setMessage(strMsg) 
		     .setNegativeButton("취소", new DialogInterface.OnClickListener() { 
		         public void onClick(DialogInterface dialog, int whichButton) { 
		         } 
		     }) 
		     .setPositiveButton("도서받기", new DialogInterface.OnClickListener() { 
		         public void onClick(DialogInterface dialog, int whichButton) { 
		        	 mMsgHandler.sendEmptyMessageDelayed(mMsgId_PreloadBook_Download_MetaInfo, 100);
		         } 
		     })
		     .setCancelable(false)
		     .setOnKeyListener(new DialogInterface.OnKeyListener() {  
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
                        return true;  //BACK, SEARCH 버튼 방지  
                }  
            })  
		     .show(); 
	} 
	
	/**
	 * The string argument is ignored by doInBackground; the task reads its inputs from BookMgr.
	 */
	private void downloadBook_MetaInfo() {
		DownloadPreloadBookTask downloadBookTask = new DownloadPreloadBookTask();
		downloadBookTask.execute(new String[] { "" });
	}
    
}
