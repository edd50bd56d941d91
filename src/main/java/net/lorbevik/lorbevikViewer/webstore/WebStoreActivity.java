/*
 * Hosts either a web store or a purchase-list bookshelf in one activity, chosen by an intent
 * extra, and links the web page to native login, book download, package download and card payment
 * handling. onCreate builds a start URL from the app version code, an encrypted user id and the
 * network codes, then sets up a store web view and a login web view that is attached to and
 * detached from a frame on demand. Public methods such as showLogin, hideLogin, showProgressDialog
 * and runActivityByCardPay take requests and mostly post them to m_MsgHandler or
 * mDownloadBookHandler with short delays, so the view work runs on the main thread. Book files are
 * fetched by DownloadBookTask into the cache Download folder and registered through ImportBook,
 * with the outcome reported back by handler messages. onDestroy ends the whole process only when
 * goBackPressed has set mIsDestroy4SystemExit.
 */
package net.lorbevik.lorbevikViewer.webstore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.LanreRo.Eink.BaseActivity;
import com.LanreRo.Eink.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lorbevik.lorbevikViewer.library.BackKeyCloser;
import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgmt.ResultCode2Msg;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;
import net.lorbevik.lorbevikViewer.mgr.RegDevice;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;
import net.lorbevik.lorbevikViewer.openCatoon.ComicActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 웹스토어 처리한다.
 */
public class WebStoreActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Broadcast action for incoming SMS that mBroadcastReceiver checks; the receiver is registered
	 * in onResume and removed in onPause, so it only listens while the activity is in the
	 * foreground.
	 */
	static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	// ===========================================================
	// Constants
	// ===========================================================
	private static final int DIALOG_PROGRESS_WEBVIEW = 10;
	/**
	 * The dialog ids are offsets from DIALOG_PROGRESS_WEBVIEW, so all three stay distinct;
	 * onCreateDialog builds only DIALOG_ISP and DIALOG_PROGRESS_MESSAGE.
	 */
	private static final int DIALOG_PROGRESS_MESSAGE = DIALOG_PROGRESS_WEBVIEW + 1;
	private static final int DIALOG_ISP = DIALOG_PROGRESS_WEBVIEW + 2;

	// ===========================================================
	// Fields
	// ===========================================================

	int mDlgId = 1;
	/**
	 * Used by onKeyDown in store mode once the login layer is closed and the store web view has no
	 * history left.
	 */
	BackKeyCloser mBackKeyCloser = null;
	/**
	 * Set to this in onCreate so that anonymous listeners, dialogs and the inner tasks can reach
	 * the activity.
	 */
	WebStoreActivity mActivity = null;

	/** 웹스토어 URL */
	String mWebStoreUrl = "";
	boolean mIsDownload = true;
	boolean mIsNoti = false;
	/** 어플리케이션 종료후 data9와 component가 한꺼번에 종료될 경우, Component는 onDestroy에서 감지하고 Data9는 !isAlive()되어 바로 재시작 될수 있다.
	 * 따라서 이경우 시스템을 완전 종료 시켜야 한다.
	 * 단 starstPage에서 종료되는 경우, Data9의 isAlive()로는 검출 불가 하다. 본 변수로 처리 */
	boolean mIsDestroy4SystemExit = false;
	/** 가져오기 전용 액티비티 인가 */
	boolean mIsImportActivityType = false;
	/**
	 * True while the purchase-list tab is shown in bookshelf mode. onKeyDown reads it to choose
	 * between web history navigation and returning to the library.
	 */
	boolean mIsBuyListTab = true;

	// ===========================================================
	// Constructors and Life cycle methods
	// ===========================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class is created first, but the window feature and the fullscreen flag below
		// are still requested before setContentView, which Android requires.
		super.onCreate(savedInstanceState);
		
		Intent webStoreIntent = this.getIntent();
		// Only the exact value "WEB_BOOKSHELF" selects bookshelf mode and marks this as an
		// import-type activity; null or any other value keeps store mode.
		String strWebStoreStyleFlag = webStoreIntent.getStringExtra("lorbeVikWebStoreStyle");
		// 웹스토어 페이지 스타일이 웹북선반 형태 인가 여부에 따라 상단 타이틀바 설정
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		String strWebStoreStyle = "WEBSTORE"; 
		mIsImportActivityType = false;
		if(strWebStoreStyleFlag != null) {
			if(strWebStoreStyleFlag.equals("WEB_BOOKSHELF")) {
				// Fullscreen is applied only in bookshelf mode; store mode keeps the status bar
				// but has no title bar.
				getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
				strWebStoreStyle = "WEB_BOOKSHELF";
				mIsImportActivityType = true;
			}
			else {
				strWebStoreStyle = "WEBSTORE";
			}
		}
		
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		
		setContentView(R.layout.lat_store);
		
		// Back키 처리를 위해...
		mBackKeyCloser = new BackKeyCloser(this);

		// Network and disk writes on the main thread are only logged (penaltyLog), never fatal,
		// under this policy.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectNetwork() 
		.detectDiskWrites().penaltyLog().build()
		);
		
		mActivity = this;
		mIsDownload = false;

		// WebView가 새롭게 출력된다. 따라서 웹스토어 초가 URL 설정해야 한다.
		
		// APK 버전 정보를 가져온다.
		PackageManager manager = this.getPackageManager();
		// If the package lookup fails, the version stays 0 and every URL built below carries
		// vcode=0.
		int nVersionCode = 0;
		try {
			PackageInfo packInfo = manager.getPackageInfo(this.getPackageName(), 0);
			nVersionCode = packInfo.versionCode;
		} catch (Exception e) {
		
		}

		String strWebStoreUrl = "";
		BookMgr mgr = BookMgr.getInstance();
		if(!strWebStoreStyle.equals("WEB_BOOKSHELF")) {
			// 웹스토어 URL 정보를 가져온다.
			String strWebStoreUrlType = webStoreIntent.getStringExtra("WebStoreUrlType");
			// Without a URL type, an extra URL gets "&ostype..." appended, so it must already hold
			// a query string. For example, "…/store?menu=1" with version 57 becomes
			// "…/store?menu=1&ostype=android&vcode=57". A null or empty extra falls back to the
			// default store URL, which starts its query with "?".
			if(strWebStoreUrlType == null) {
				strWebStoreUrl = webStoreIntent.getStringExtra("lorbeVikWebStoreUrl");
				if (strWebStoreUrl == null) {
					strWebStoreUrl = ConfigPath.m_defMobileStoreUrl + "?ostype=android&vcode=" + Integer.toString(nVersionCode);
				}
				else {
					if(strWebStoreUrl.equals("")) {
						strWebStoreUrl = ConfigPath.m_defMobileStoreUrl + "?ostype=android&vcode=" + Integer.toString(nVersionCode);
					}
					else {
						strWebStoreUrl = strWebStoreUrl.concat("&ostype=android&vcode=" + Integer.toString(nVersionCode));
					}
				}
			}
			else {
				// For "BuyBook" the extra URL is extended, and when the book selected in BookMgr
				// is a single group type, a prodTypeCD is added from its goods type. Any goods
				// type other than the four checked maps to PACKAGE. This branch needs a selected
				// book in BookMgr.
				if(strWebStoreUrlType.equals("BuyBook")) {
					strWebStoreUrl = webStoreIntent.getStringExtra("lorbeVikWebStoreUrl");
					strWebStoreUrl = strWebStoreUrl + "&ostype=android&vcode=" + Integer.toString(nVersionCode);
					
					// 현재 도서정보를 읽어 변수 설정한다.
					Book books = mgr.getSelectBook();
			    	if(books.mGrpType == ConfigValue.gGrpType_Single) {
			    		strWebStoreUrl = strWebStoreUrl.concat("&prodTypeCD=");
			    		// 상품의 타입 추가
			    		if(books.mGoodsType == ConfigValue.gGoodsType_ONE_VOLUME)
			    			strWebStoreUrl = strWebStoreUrl.concat("ONE_VOLUME");
			    		else if(books.mGoodsType == ConfigValue.gGoodsType_ONE_PLUS_ONE)
			    			strWebStoreUrl = strWebStoreUrl.concat("ONE_PLUS_ONE");
			    		else if(books.mGoodsType == ConfigValue.gGoodsType_SERIES)
			    			strWebStoreUrl = strWebStoreUrl.concat("SERIES");
			    		else if(books.mGoodsType == ConfigValue.gGoodsType_SERIAL)
			    			strWebStoreUrl = strWebStoreUrl.concat("SERIAL");
			    		else 
			    			strWebStoreUrl = strWebStoreUrl.concat("PACKAGE");
			    	}
				}
				else {
					// Any URL type other than "BuyBook" ignores the extra URL and opens the
					// default store page.
					strWebStoreUrl = ConfigPath.m_defMobileStoreUrl + "?ostype=android&vcode=" + Integer.toString(nVersionCode);
				}
			}
			
			// ID를 전달 인자는 전달한다.
			if(!mgr.getUserId().equals("")) {
				// The user id is encrypted with the seed key and then URL-encoded, so any reserved
				// characters in the cipher text survive the query string. With no user id, an
				// empty "&id=" is still sent.
				String data9Key = Data9Drm.getLorbevikSeedKey();
				String chiperId = Data9Drm.Encrypt(mgr.getUserId(), data9Key);
				try {
					chiperId = URLEncoder.encode(chiperId, "UTF-8");
				} catch(UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				strWebStoreUrl = strWebStoreUrl.concat("&id=" + chiperId);
			}
			else strWebStoreUrl = strWebStoreUrl.concat("&id=");
					
			// mcc, mnc 정보를 전달한다.
			strWebStoreUrl = strWebStoreUrl.concat("&mcc=" + mgr.mNetworkOperatorMCC);
			// The mcc and mnc values held by BookMgr are appended as they are, without encoding.
			strWebStoreUrl = strWebStoreUrl.concat("&mnc=" + mgr.mNetworkOperatorMNC);

			// CTN 정보도 전달한다..
			if(!mgr.mCTN.equals("")) {
				// The phone number field is encrypted and encoded the same way as the id; an empty
				// value still sends "&ctn=". Only store mode sends this parameter.
				String data9Key = Data9Drm.getLorbevikSeedKey();
				String chiperId = Data9Drm.Encrypt(mgr.mCTN, data9Key);
				try {
					chiperId = URLEncoder.encode(chiperId, "UTF-8");
				} catch(UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				strWebStoreUrl = strWebStoreUrl.concat("&ctn=" + chiperId);
			}
			else strWebStoreUrl = strWebStoreUrl.concat("&ctn=");
			
			// 로컬 북선반 관련 Layer 를 숨긴다.(웹스토어 전용모드이므로)
			LinearLayout latMenuStore = (LinearLayout)this.findViewById(R.id.StoreMenu_Local_Bookshelf);
			// Store mode hides the local-bookshelf menu and body, because only the web store is
			// shown here.
			latMenuStore.setVisibility(View.GONE);
			LinearLayout latStoreBodyStyleLocal = (LinearLayout)this.findViewById(R.id.StoreBodyStyleLocal);
			latStoreBodyStyleLocal.setVisibility(View.GONE);

			// 로고버튼
			ImageButton btnLogo = (ImageButton)this.findViewById(R.id.ws_Menu_Btn_Logo);
			btnLogo.setOnClickListener(this);

			// 내서재버튼
			ImageButton btnMyLibrary = (ImageButton)this.findViewById(R.id.ws_Menu_Btn_Library);
			btnMyLibrary.setOnClickListener(this);

			// 통합검색 버튼
			ImageButton btnSearchBook = (ImageButton)this.findViewById(R.id.ws_Menu_Btn_SearchBook);
			btnSearchBook.setOnClickListener(this);

		}
		else {
			// Bookshelf mode starts at the buy-list address and sends version, id, mcc and mnc,
			// but no ctn.
			strWebStoreUrl = ConfigPath.m_defMobileStoreBuyList + "?ostype=android&vcode=" + Integer.toString(nVersionCode);
			// ID를 전달 인자는 전달한다.
			if(!mgr.getUserId().equals("")) {
				String data9Key = Data9Drm.getLorbevikSeedKey();
				String chiperId = Data9Drm.Encrypt(mgr.getUserId(), data9Key);
				try {
					chiperId = URLEncoder.encode(chiperId, "UTF-8");
				} catch(UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				strWebStoreUrl = strWebStoreUrl.concat("&id=" + chiperId);
			}
			else strWebStoreUrl = strWebStoreUrl.concat("&id=");
			
			// mcc, mnc 정보를 전달한다.
			strWebStoreUrl = strWebStoreUrl.concat("&mcc=" + mgr.mNetworkOperatorMCC);
			strWebStoreUrl = strWebStoreUrl.concat("&mnc=" + mgr.mNetworkOperatorMNC);
			

			// 스토어 모드 탭은 숨긴다. 
			RelativeLayout latMenuStore = (RelativeLayout)this.findViewById(R.id.StoreMenu_WebStore);
			// Bookshelf mode hides the store menu and wires its own buttons. IB_Menu_Btn_Library
			// shares the goLibrary branch in onClick with the store library button.
			latMenuStore.setVisibility(View.GONE);
			
			// 내서재 버튼
			ImageButton btnLibrary = (ImageButton)this.findViewById(R.id.IB_Menu_Btn_Library);
			btnLibrary.setOnClickListener(this);

			// 책 가져오기 버튼
			Button btnImportBook = (Button)this.findViewById(R.id.BI_Btn_ImportBook);
			btnImportBook.setOnClickListener(this);

			// 책 전체선택 버튼
			Button btnSelectAll = (Button)this.findViewById(R.id.BI_Btn_SelectAll);
			btnSelectAll.setOnClickListener(this);
			
			// 웹북선반 버튼
			Button btnWebBookshelf = (Button)this.findViewById(R.id.Store_Btn_WebBookshelf);
			btnWebBookshelf.setOnClickListener(this);
			// The web tab starts selected and the local tab unselected, matching the initial
			// mIsBuyListTab value of true.
			btnWebBookshelf.setSelected(true);
			// 로컬저장소 버튼
			Button btnLocalStorage = (Button)this.findViewById(R.id.Store_Btn_LocalStorage);
			btnLocalStorage.setOnClickListener(this);
			btnLocalStorage.setSelected(false);

			LinearLayout latBodyLocal = (LinearLayout)this.findViewById(R.id.StoreBodyStyleLocal);
			if(latBodyLocal.getVisibility() == View.VISIBLE) {
				latBodyLocal.setVisibility(View.INVISIBLE);
			}

			// The folder manager behind the local tab is initialised once here; doSelectAll and
			// doImportBook look it up again by the same id.
			FolderManager fManager = (FolderManager)this.findViewById(R.id.Reg_Content);
			fManager.initFirst();
		}

		// 현재 Activity Layer를 기억해 둔다.
		m_AreaLayout = (FrameLayout) findViewById(R.id.WS_Content);
		
		// 도서 다운로드 Layout 추가
		// 최초에는 화면상에 나타나지 않아야 한다.
		FileDownloadLat downloadLat = (FileDownloadLat)findViewById(R.id.BookDownloadLayout);
		downloadLat.setVisibility(View.INVISIBLE);

		m_Login = (WS_Login)findViewById(R.id.WS_Login);
		m_LoginWebView = (WS_LoginWebView)findViewById(R.id.WS_LoginWebView);
		// The login web view gets its own clients and the same JavaScript, no-app-cache and user
		// agent setup as the store view.
		m_LoginWebView.createWebViewClient();
		m_LoginWebView.createWebChromeClient();

		m_LoginWebView.getSettings().setJavaScriptEnabled(true);
        m_LoginWebView.getSettings().setAppCacheEnabled(false);
		m_LoginWebView.clearHistory();
		// The same fixed token is appended to the default user agent of both web views, so
		// requests from either view carry an identical agent string.
		m_LoginWebView.getSettings().setUserAgentString( m_LoginWebView.getSettings().getUserAgentString() + " " + "#M#B$A#R$O#!" );

		// m_AreaLayout is the frame that hosts the login layer, and the layer is detached right
		// away. _showLogin attaches it again, and every hide path detaches it and clears
		// mIsLoginVisible, so the flag always tells whether it is attached.
		m_AreaLayout.removeView(m_Login);
		mIsLoginVisible  = false;

		// 에러 발생시 출력되는 Layer
		mErrorMsgLat = (StoreErrorMsgLat)findViewById(R.id.WS_ErrorMsgLat);
		// The error layer stays hidden until showErrorView makes it visible.
		mErrorMsgLat.setVisibility(View.INVISIBLE);

		// This must run before any startAnimation call, because in non-system mode startAnimation
		// uses the mAni built here.
		initAnimation();

		mWebStoreView = 
			(WebStoreView) findViewById(R.id.WS_Content_StoreView);
		mWebStoreView.createWebViewClient();
		mWebStoreView.createWebChromeClient();

		mWebStoreView.clearHistory();
		mWebStoreView.getSettings().setJavaScriptEnabled(true);
        mWebStoreView.getSettings().setAppCacheEnabled(false);
		mWebStoreView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebStoreView.getSettings().setUserAgentString( mWebStoreView.getSettings().getUserAgentString() + " " + "#M#B$A#R$O#!" );

		// Only URLs ending in ".apk" are handled; any other download is ignored. An AsyncTask can
		// run only once, so each download gets a new FileDownloadTask, and a running one is first
		// cancelled with interruption.
		mWebStoreView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimeType,
					long contentLength) {
				if (url.endsWith(".apk")){
					if(downloadTask == null){
						downloadTask = new FileDownloadTask(url, contentLength);
					}
					else {
						downloadTask.cancel(true);
						downloadTask = null;
						downloadTask = new FileDownloadTask(url, contentLength);
					}
					downloadTask.execute("");
				}
			}
		});

		// Any exception from the first load is swallowed, which leaves the page blank.
		try {
			mWebStoreView.loadUrl(strWebStoreUrl);
		} catch (Exception e) {
		}

		// ISP 모듈 처리를 위한 다음 다이얼로그 설정
		String strTitle = this.getResources().getString(R.string.common_word_notice);
		String strMsg = this.getResources().getString(R.string.pay_ispmodule_install);
		String strOk = this.getResources().getString(R.string.common_word_ok);
		String strCancel = this.getResources().getString(R.string.common_word_cancel);
		// The payment-module dialog is built once here and returned by onCreateDialog(DIALOG_ISP).
		// OK opens the module install page in the login layer through showLogin, and Cancel only
		// shows a toast.
		alertIsp = new AlertDialog.Builder(mActivity)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(strTitle)
		.setMessage(strMsg)
	    .setPositiveButton(strOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ISP 모듈 설치 페이지 열기
				showLogin("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
			}
		})
		.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String strMsg = mActivity.getResources().getString(R.string.pay_cancel_by_customer);
				Toast.makeText(mActivity, strMsg, Toast.LENGTH_SHORT).show();
			}
		}).create();
	}
	
	/** sms 수신 기능 등록 */
	private void regReceiver() {
		// Priority 999 places this receiver near the top of the ordered SMS broadcast, so it gets
		// messages ahead of receivers with a lower priority.
		IntentFilter filter = new IntentFilter();
		filter.setPriority(999);
		filter.addAction(ACTION);
		this.registerReceiver(mBroadcastReceiver, filter);
	}

	/** sms 수신 기능 해제 */
	private void unregReceiver() {
		// Called from onPause, paired with regReceiver in onResume, so each registration is
		// removed exactly once.
		this.unregisterReceiver(mBroadcastReceiver);
	}

	/** 정규식을 이용해 숫자만 파싱한다. */
	private void abstrackNumber(String message) {
	    // The pattern matches each single non-digit character, and each match is replaced by
	    // nothing, so only the digits remain. For example, "Code: 12-34." becomes "1234".
	    Pattern p = Pattern.compile("([^\\d])");
	    Matcher matcher = p.matcher(message);
	    StringBuffer destStringBuffer = new StringBuffer();
	    while (matcher.find()) {
	         matcher.appendReplacement(destStringBuffer, "");
	    }
	    matcher.appendTail(destStringBuffer);

	    // The digit string is passed to the page's setAuthNo function, run in the store view; an
	    // SMS with no digits sends an empty string.
	    String strScriptInitPage = "javascript:setAuthNo( '" + destStringBuffer.toString() + "' );";
		mWebStoreView.loadJavascript(strScriptInitPage);
	}

	
	/** Broadcast Receiver */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each PDU is parsed and sent on its own, so a message that arrives in several parts
			// triggers one setAuthNo call per part.
			if(intent.getAction().equals(ACTION)){
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					Object[] pdusObj = (Object[])bundle.get("pdus");
					if(pdusObj != null){
						SmsMessage[] smsMessages = new SmsMessage [pdusObj.length];
						for(int i=0; i < pdusObj.length; i++){
							smsMessages[i] = SmsMessage.createFromPdu((byte[])pdusObj[i]);
							abstrackNumber(smsMessages[i].getMessageBody());
						}
						return;
					}
				}
			}
		}
	};

	/** 웹스토어 홈으로 웹페이지를 이동시킨다.(본 함수를 호출하면, 자동으로 스토어 상단메뉴 중 '로고'를 전달하는 효과가 있다.
	 * 따라서 스토어 상단 메뉴를 탭하는 경우는 본 함수를 호출하면된다 */
	public void goStoreHome() {
		// 로그인중 인지 검사한다.
		if(mIsLoginVisible) {
			// Each navigation method first detaches the login layer if it is shown, so the store
			// page becomes visible again.
			mIsLoginVisible = false;
			m_AreaLayout.removeView(m_Login);
		}

		// APK 버전 정보를 가져온다.
		PackageManager manager = this.getPackageManager();
		int nVersionCode = 0;
		try {
			PackageInfo packInfo = manager.getPackageInfo(this.getPackageName(), 0);
			nVersionCode = packInfo.versionCode;
		} catch (Exception e) {
		
		}

		// The home page is loaded without the ostype and vcode parameters that the other
		// navigation URLs carry.
		String strWebStoreUrl = ConfigPath.m_defMobileStoreMainUrl;
		
		mWebStoreView.loadUrl(strWebStoreUrl);
	}
	
	/** 웹스토어 북선반 기능으로 웹페이지를 이동시킨다. */
	public void goBookshelf() {
		// 로그인중 인지 검사한다.
		if(mIsLoginVisible) {
			mIsLoginVisible = false;
			m_AreaLayout.removeView(m_Login);
		}

		// APK 버전 정보를 가져온다.
		PackageManager manager = this.getPackageManager();
		int nVersionCode = 0;
		try {
			PackageInfo packInfo = manager.getPackageInfo(this.getPackageName(), 0);
			nVersionCode = packInfo.versionCode;
		} catch (Exception e) {
		
		}
		
		// The bookshelf, search and cart pages are each loaded with
		// "?ostype=android&vcode=<version>" appended to their configured base URL.
		String strWebStoreUrl = ConfigPath.m_defMobileBookshelfUrl + "?ostype=android&vcode=" + Integer.toString(nVersionCode);
		mWebStoreView.loadUrl(strWebStoreUrl);
	}
	
	/** 웹스토어 도서검색 기능으로 웹페이지를 이동시킨다. */
	public void goSearchBook() {
		// 로그인중 인지 검사한다.
		if(mIsLoginVisible) {
			mIsLoginVisible = false;
			m_AreaLayout.removeView(m_Login);
		}

		// APK 버전 정보를 가져온다.
		PackageManager manager = this.getPackageManager();
		int nVersionCode = 0;
		try {
			PackageInfo packInfo = manager.getPackageInfo(this.getPackageName(), 0);
			nVersionCode = packInfo.versionCode;
		} catch (Exception e) {
		
		}
		
		String strWebStoreUrl = ConfigPath.m_defMobileSearchBookUrl + "?ostype=android&vcode=" + Integer.toString(nVersionCode);
		mWebStoreView.loadUrl(strWebStoreUrl);
	}

	/** 웹스토어 장바구니로 웹페이지를 이동시킨다. */
	public void goCart() {
		// 로그인중 인지 검사한다.
		if(mIsLoginVisible) {
			mIsLoginVisible = false;
			m_AreaLayout.removeView(m_Login);
		}

		// APK 버전 정보를 가져온다.
		PackageManager manager = this.getPackageManager();
		int nVersionCode = 0;
		try {
			PackageInfo packInfo = manager.getPackageInfo(this.getPackageName(), 0);
			nVersionCode = packInfo.versionCode;
		} catch (Exception e) {
		
		}
		
		String strWebStoreUrl = ConfigPath.m_defMobileCartUrl + "?ostype=android&vcode=" + Integer.toString(nVersionCode);
		mWebStoreView.loadUrl(strWebStoreUrl);
	}

	// ===========================================================
	// 메시지 이벤트
	// ===========================================================
	public void onClick(View v) {
		// Dispatches on the clicked view id; both library buttons, from store mode and from
		// bookshelf mode, lead to goLibrary.
		int viewId = v.getId();

		if (viewId == R.id.ws_Menu_Btn_Logo) {			// 웹스토어 홈
			goStoreHome();
		}
		else if (viewId == R.id.ws_Menu_Btn_Library || viewId == R.id.IB_Menu_Btn_Library) {
			goLibrary();
		}
		else if (viewId == R.id.ws_Menu_Btn_SearchBook) {
			goSearchBook();
		}
		else if (viewId == R.id.Store_Btn_WebBookshelf) {
			// Tab switching swaps the visibility of the web and local bodies and the selected
			// state of the two tab buttons. Visibility is changed only when the body is in the
			// opposite state.
			mIsBuyListTab = true;
			LinearLayout latBodyWeb = (LinearLayout)this.findViewById(R.id.StoreBodyStyleWeb);
			if(latBodyWeb.getVisibility() == View.INVISIBLE) {
				latBodyWeb.setVisibility(View.VISIBLE);
			}

			LinearLayout latBodyLocal = (LinearLayout)this.findViewById(R.id.StoreBodyStyleLocal);
			if(latBodyLocal.getVisibility() == View.VISIBLE) {
				latBodyLocal.setVisibility(View.INVISIBLE);
			}

			Button btnWebBookshelf = (Button)this.findViewById(R.id.Store_Btn_WebBookshelf);
			btnWebBookshelf.setSelected(true);
			Button btnLocalStorage = (Button)this.findViewById(R.id.Store_Btn_LocalStorage);
			btnLocalStorage.setSelected(false);
		}
		else if (viewId == R.id.Store_Btn_LocalStorage) {
			mIsBuyListTab = false;
			LinearLayout latBodyWeb = (LinearLayout)this.findViewById(R.id.StoreBodyStyleWeb);
			if(latBodyWeb.getVisibility() == View.VISIBLE) {
				latBodyWeb.setVisibility(View.INVISIBLE);
			}

			LinearLayout latBodyLocal = (LinearLayout)this.findViewById(R.id.StoreBodyStyleLocal);
			if(latBodyLocal.getVisibility() == View.INVISIBLE) {
				latBodyLocal.setVisibility(View.VISIBLE);
			}
			
			Button btnWebBookshelf = (Button)this.findViewById(R.id.Store_Btn_WebBookshelf);
			btnWebBookshelf.setSelected(false);
			Button btnLocalStorage = (Button)this.findViewById(R.id.Store_Btn_LocalStorage);
			btnLocalStorage.setSelected(true);
		}
		else if (viewId == R.id.BI_Btn_ImportBook) {
			doImportBook();
		}
		else if (viewId == R.id.BI_Btn_SelectAll) {
			doSelectAll();
		}
	}
	
	boolean m_bSelectAll = false;
	public void doSelectAll() {
		// Each press flips the flag, so the first press selects every item and the next press
		// clears them all.
		m_bSelectAll = !m_bSelectAll;
		FolderManager fManager = (FolderManager)this.findViewById(R.id.Reg_Content);
		fManager.selectAll(m_bSelectAll);
	}

	public void doImportBook() {
		FolderManager fManager = (FolderManager)this.findViewById(R.id.Reg_Content);
		fManager.doRegBook();
	}
	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	protected void onPause() {
		// The SMS receiver is removed before the base pause runs, mirroring onResume, where it is
		// registered after chkRegDevice starts.
		unregReceiver();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.v("_destroy", "webstore_destroy_destroy_destroy_destroy_destroy_destroy_destroy");
		super.onDestroy();

		// Both web views are destroyed and set to null after the base class teardown.
		if(m_LoginWebView != null) {
			m_LoginWebView.destroy();
			m_LoginWebView = null;
		}
		if(mWebStoreView != null) {
			mWebStoreView.destroy();
			mWebStoreView = null;
		}

		// This is true only after goBackPressed. The cache contents are deleted, the BookMgr
		// singleton is destroyed and the process ends. goLibrary and _goReader set the flag to
		// false before finishing, so leaving by those paths keeps the process alive.
		if(mIsDestroy4SystemExit) {
			deleteCache();
			BookMgr.destroy();
			System.exit(0);
		}
	}
	
	private void deleteCache() {
		// Removes everything inside the cache directory through IPubUtility; the directory itself
		// is the starting point.
		String strPath = this.getCacheDir() + "/";
		File fileDir = new File(strPath);
		IPubUtility.deleteChildAll(fileDir);
	}
	
	public void clearCache(File dir) {
		// A null argument means the app cache directory. Subdirectories are walked recursively and
		// only files are deleted, so the folder tree stays in place. Any exception ends the walk
		// silently.
		if(dir == null)
			dir = this.getCacheDir();
		if(dir != null) {
			File[] children = dir.listFiles();
			try {
				for(int i = 0; i < children.length; i++) {
					if(children[i].isDirectory())
						clearCache(children[i]);
					else children[i].delete();
				}
			}
			catch(Exception e) {}
		}
	}
	
	@SuppressWarnings("unused")
	public void goKTMarketHome() {
		// Starts the launch intent of this fixed package only if the package manager returns one;
		// otherwise nothing happens.
		String home="com.kt.olleh.storefront";
		Intent intent = this.getPackageManager().getLaunchIntentForPackage(home); 
		if (intent != null) { 
			startActivity( intent );
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	// ===========================================================
	// 새로추가된 처리
	// ===========================================================

	/** 라이브러리로 이동한다. */
	public void goLibrary() {
		// The leftover download folder is cleared first, then the library opens with the slide
		// animation. The exit flag is cleared so onDestroy does not end the process, and this
		// activity finishes. Both branches of the isTaskRoot check do the same steps.
		deleteLocalEPubFile();
		if(!isTaskRoot()) {
			Intent intent = new Intent(this, LibActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			mIsDestroy4SystemExit = false;

			// 활성화 되지 않는 액티비티를 강제로 꺼줌..
			finish();
			return;
		}
		else {
			Intent intent = new Intent(this, LibActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			mIsDestroy4SystemExit = false;
			
			finish();
		}
	}

	/** 선택받은 도서가 서재에 존재하므로, 서재의 도서를 열게한다.(정상도서) */
	public void openBookFromExistBook() {
		String strMsg = "";
		// Serial goods get serial wording in the message, and all other goods types get book
		// wording.
		if(m_nGoodsType == ConfigValue.gGoodsType_SERIAL) {
			strMsg = "선택하신 연재는 내서재에 이미 존재합니다.";
		}
		else {
			strMsg = "선택하신 도서는 내서재에 이미 존재합니다.";
		}
    	new AlertDialog.Builder(WebStoreActivity.this)
    	.setTitle(m_strBookTitle)
    	.setMessage(strMsg)
    	.setNegativeButton("알림창 닫기", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	})
    	.setPositiveButton("도서 읽기", new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton) {
    			// "Read" posts m_MsgHandler_Go_Reader after 100 ms, which runs _goReader on the
    			// m_NewBook that showProgressDialog stored.
    			m_MsgHandler.sendEmptyMessageDelayed(m_MsgHandler_Go_Reader, 100);
    		}
    	})
    	.show();
	}
	
	/** 선택받은 도서가 서재에 존재하므로, 서재의 도서를 열게한다.(시크릿 도서) */
	public void openBookFromExistSecretBook() {
		String strMsg = "";
		if(m_nGoodsType == ConfigValue.gGoodsType_SERIAL) {
			strMsg = "시크릿 대상 연재는 열 수 없습니다.\n시크릿 모드를 해제하거나 시크릿 대상에서 제외하세요.";
		}
		else {
			strMsg = "시크릿 대상 도서는 열 수 없습니다.\n시크릿 모드를 해제하거나 시크릿 대상에서 제외하세요.";
		}
    	new AlertDialog.Builder(WebStoreActivity.this)
    	.setTitle(m_strBookTitle)
    	.setMessage(strMsg)
    	.setNegativeButton("알림창 닫기", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	})
    	.show();
	}
	
	/** 도서를 보여준다. */
	public void goReader(Book book) {
		// Stores the book so that _goReader, which has no parameter, can use it.
		m_NewBook = book;
		_goReader();
	}
	
	/** 도서를 보여준다. */
	private void _goReader() {
		// 로컬 epub 파일에 파일이 잔존하면 모두 지워준다.
		deleteLocalEPubFile();
		// Does nothing if no book is set. Otherwise it selects the book in BookMgr and loads its
		// data. For non-PDF files, an image viewer type loads the table of contents and opens
		// ComicActivity, and any other type opens OpenBookActivity. In every case the exit flag is
		// cleared and this activity finishes, even for a PDF, which starts no reader.
		if(m_NewBook != null) {
			BookMgr mgr = BookMgr.getInstance();
			mgr.setSelectedBook(m_NewBook);
			mgr.selectDB_BookDatas(this, m_NewBook);

			if(!m_strFileType.equals("PDF")) {
				if(mgr.getSelectBook().mViewerType == ConfigValue.gViewerType_image) {
					mgr.selectDB_TocResources(this, m_NewBook);
					Intent intent = new Intent(this, ComicActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else {
					Intent intent = new Intent(this, OpenBookActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			
			mIsDestroy4SystemExit = false;	// 자식을 열기때문에...
			// 활성화 되지 않는 액티비티를 강제로 꺼줌..
			finish();
		}
	}
	
	/** 기기 등록 후 이어서 받을 도서 목록 */
	List<String> mRegDeviceDownloadList = null;

	/** 디바이스 등록 과정 수행.(도서 파일 다운로드도 함께 수행된다.) */
	public void downloadBook_RegDevice() {
		try {
			// mRegDeviceDownloadList holds a multi-download list while registration runs. On
			// success it is taken and cleared before showProgressDialog(List) re-checks
			// registration, so each list is resumed at most once. On failure it is dropped.
			// Exceptions from registration are swallowed.
			RegDevice regDevice = new RegDevice(mActivity) {
				@Override
				public void sendMsg_RegDeviceFromWebStore() {
					List<String> listDownload = mRegDeviceDownloadList;
					mRegDeviceDownloadList = null;
					if (listDownload != null) showProgressDialog(listDownload);
				}

				@Override
				public void sendMsg_noRegDeviceFromWebStore() {
					mRegDeviceDownloadList = null;
				}
			};
			regDevice.regDevice(this);
		} catch(Exception e) {
		}
	}
	
	/** 도서 다운로드 URL */
	String m_strDownloadUrl = "";
	String m_strLocalEPubPath = "";
	
	private AlertDialog    alertIsp;
	/** APK 다운로드 진행창 */
	private ProgressDialog mProgressDialog;
	/** 다운로드 수행 작업 Class */
	private FileDownloadTask downloadTask;

	int m_nProgressDlgId = 2;

	/** WebView 들어가는 Layout */
	FrameLayout m_AreaLayout  = null;
	/** 웹스토어  화면 표시용 */
	WebStoreView mWebStoreView = null;
	
	/** 신규 책 정보 */
	Book m_NewBook = null;
	/** 파일정보 파일명 Key */
	String m_strFileTitleKey		= "";		// 도서(상품)를 고유에 대한 값
	/**
	 * m_strFileTitleKey, the content id, doubles as the download cid, the local file name and the
	 * key ImportBook registers the book under.
	 */
	String m_strEndDate			= "";		// 최대 도서 열람 가능 날자정보
	String m_strGrpId			= "";		// 묶음 타입인 경우 그룹아이디 정보
	/** 동일 상품 연재 인 경우, 다음 content_id 값 */
	String m_strNextContentId    = "";
	/** 상품 Index 정보 */
	String m_strContentIdex      = "";
	/** 파일 크기 */
	String m_strContentSize      = "";
	/** 컨텐츠 형식 */
	String m_strFileType         = "EPUB";
	/** 동일 상품 연재 인 경우, 다음 컨텐츠 형식 */
	String m_strNextFileType    = "0";
	/** 패키지명 */
	String m_strPackageName      = "";
	/** 패키지 작가명 */
	String m_strPackageAuthor    = "";
	/** 패키지 출판사명 */
	String m_strPackagePublisher = "";
	/** 책의 제목 */
	String m_strBookTitle      = "";	
	/** 작가명 */
	String m_strBookAuthor     = "";
	/** 출판사 이름 */
	String m_strBookPublisher  = "";
	/** 구매형태 */
	int m_nBuyType = 0;
	/** 묶음타입 */
	int m_nGrpType = 0;
	/** 파일 크기 */
	String m_strFileSize = "";
	/** 상품 타입 */
	int m_nGoodsType = 0;
	/** 패키지 커버 파일 URL */
	String m_strPackageCoverFileUrl = "";	
	/** 패키지 썸네일 파일 URL */
	String m_strPackageThumbFileUrl = "";
	/** 책 커버 파일 URL */
	String m_strBookCoverFileUrl = "";	
	/** 책 썸네일 파일 URL */
	String m_strBookThumbFileUrl = "";
	/** 완결 여부 */
	int m_nGrpConclude = ConfigValue.gGrpConclude_End;

	/** 로그인 창 노출 여부 */
	boolean mIsLoginVisible = false;

	/** 로그인 창 */
	WS_Login m_Login = null;

	/** 로그인 창의 주요 WebView */
	WS_LoginWebView m_LoginWebView = null;
	
	/** 다운로드 본의 DRM 여부 */
	boolean m_Download_isDrm   = false;
	
	/** 디바이스 등록 수행 */
	private static final int m_MsgHandler_DownloadBook_RegDevice  = 12011;
	/** 로그인 창 보이기 */
	private static final int m_MsgHandler_Login_Show             = 12001;
	/** 웹버뷰에서 웹스토어 로그인 기능에 의해 돌아올 경우 수행 되는 핸들러 */
	private static final int m_MsgHandler_Login_Hide        = 12002;
	/**
	 * Codes in the 12000 range go to m_MsgHandler, while the download codes in the 1000 range go
	 * to mDownloadBookHandler.
	 */
	private static final int m_MsgHandler_Login_Hide_Redirect    = 12003;
	private static final int m_MsgHandler_HistoryBack    = 12021;
	
	/** 서재에 이미 존재하는 책에 대해서 열람을 원하는 경우 처리하는 핸들러 */
	private static final int m_MsgHandler_Exist_Book             = 12101;
	/** 서재에 이미 존재하는 시크릿 모드 책에 대해서 열람을 원하는 경우 처리하는 핸들러 */
	private static final int m_MsgHandler_Exist_SecretBook             = 12103;
	
	/** 서재 -> 도서열람 하는 경우 수행되는 핸들러 */
	private static final int m_MsgHandler_Go_Reader             = 12102;
	
	/** 로딩 Animation 멈춘다. */
	private static final int m_MsgHandler_LoadingAni_Stop        = 12902;
	
	/** 메시지 처리  핸들러 */
	Handler m_MsgHandler = new Handler() {
		// Runs queued requests on the thread that created the handler, the main thread here, so
		// web view and layout changes asked for from callbacks happen on it.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case m_MsgHandler_DownloadBook_RegDevice:		// 다운로드 수행 및 디바이스 등록 수행(Detect -> Register) 수행
				downloadBook_RegDevice();
				break;
			case m_MsgHandler_Login_Show:					// 웹스토어의 로그인 요청 처리(로그인 창 보여주기)
				_showLogin();
				break;
			case m_MsgHandler_Login_Hide:					// 웹스토어의 로그인 요청 처리(로그인 창 숨기기)
				_hideLogin(msg.arg1);
				break;
			case m_MsgHandler_Login_Hide_Redirect:			// 웹스토어의 로그인 요청 처리(로그인 창 숨기기)
				_hideLogin_Redirect();
				break;
			case m_MsgHandler_HistoryBack:					// 웹스토어의 login 창에서 뒤로가기 수행
				_backHistory();
				break;
			case m_MsgHandler_Exist_Book:					// 서재에 이미 존재하는 책에 대해서 열람을 원하는 경우 처리하는 핸들러
				openBookFromExistBook();
				break;
			case m_MsgHandler_Exist_SecretBook:				// 서재에 이미 존재하는 시크릿 모드 책에 대해서 열람을 원하는 경우 처리하는 핸들러
				openBookFromExistSecretBook();
				break;
			case m_MsgHandler_Go_Reader:					// 도서 다운로드 or 서재에 존재하는 책에 대해서 열람을 원하는 경우 처리하는 핸들러
				_goReader();
				break;
			case m_MsgHandler_LoadingAni_Stop:				// 로딩 Animation 멈추는 메시지 처리 핸들러
				_stopAnimation();
				break;
			}
		}
	};

    /**
     * Frame animation used only when the system progress bar setting is off.
     */
    AnimationDrawable  mAni = null;
	public void initAnimation() {
		// With the system setting on, the custom image is hidden and the layout's ProgressBar is
		// shown. Otherwise the ProgressBar is hidden and an 8-frame looping animation, 100 ms per
		// frame (an 800 ms cycle), is built once and set as the image background.
		if(ConfigValue.mIsProgressbarSystem) {
			try{
				ImageView img = (ImageView)findViewById( R.id.WS_Content_Loading_View);
				img.setVisibility(View.INVISIBLE);
			}catch(Exception e) {
			}
		}
		else {
			try{
				ProgressBar img = (ProgressBar)findViewById( R.id.WS_Content_Loading_View_progressbar);
				img.setVisibility(View.INVISIBLE);
			}catch(Exception e) {
			}
		
			if(mAni == null) {
				mAni = 	new AnimationDrawable();
				mAni.addFrame(getResources().getDrawable(R.drawable.progress_1step), 100);
				mAni.addFrame(getResources().getDrawable(R.drawable.progress_2step), 100);
				mAni.addFrame(getResources().getDrawable(R.drawable.progress_3step), 100);
				mAni.addFrame(getResources().getDrawable(R.drawable.progress_4step), 100);
				mAni.addFrame(getResources().getDrawable(R.drawable.progress_5step), 100);
				mAni.addFrame(getResources().getDrawable(R.drawable.progress_6step), 100);
				mAni.addFrame(getResources().getDrawable(R.drawable.progress_7step), 100);
				mAni.addFrame(getResources().getDrawable(R.drawable.progress_8step), 100);
				mAni.setOneShot( false );
				ImageView imageView = (ImageView)findViewById( R.id.WS_Content_Loading_View);
				imageView.setBackgroundDrawable(mAni);
			}
		}
	}

	public void startAnimation() {
		if(ConfigValue.mIsProgressbarSystem) {
			LinearLayout ll  = (LinearLayout)findViewById( R.id.WS_Content_Loading);
			if(ll.getVisibility() == View.INVISIBLE)
				ll.setVisibility(View.VISIBLE);
		}
		else {
			ImageView	imageView = (ImageView)findViewById( R.id.WS_Content_Loading_View);
			if(imageView != null) {
				LinearLayout ll  = (LinearLayout)findViewById( R.id.WS_Content_Loading);
				if(ll.getVisibility() == View.INVISIBLE) {
					ll.setVisibility(View.VISIBLE);
				}
				// Starting is posted to the view's queue so it runs after the drawable is
				// attached; it is skipped if the animation is already running.
				if( mAni.isRunning() == false ) {
					imageView.post( new Starter() );
				}
			}
		}
	}
	
	/** Animation 구동 URL(stop에서 중첩으로 stop되는 것을 방지하기 위함) */
	String mAniUrl = "";
	/**
	 * Remembers which URL started the loading indicator, so stopAnimation(String) hides it only
	 * for that same URL. For example, after start("A") and then start("B"), stop("A") does nothing
	 * and stop("B") hides it.
	 */
	public void startAnimation(String strUrl) {
		if(ConfigValue.mIsProgressbarSystem) {
			mAniUrl = strUrl;
			LinearLayout ll  = (LinearLayout)findViewById( R.id.WS_Content_Loading);
			if(ll.getVisibility() == View.INVISIBLE)
				ll.setVisibility(View.VISIBLE);
		}
		else {
			mAniUrl = strUrl;
			ImageView	imageView = (ImageView)findViewById( R.id.WS_Content_Loading_View);
			if(imageView != null) {
				LinearLayout ll  = (LinearLayout)findViewById( R.id.WS_Content_Loading);
				if(ll.getVisibility() == View.INVISIBLE) {
					ll.setVisibility(View.VISIBLE);
				}
				if( mAni.isRunning() == false ) {
					imageView.post( new Starter() );
				}
			}
		}

	}

	class Starter implements Runnable {
		public void run() {
			mAni.start();
		}
	}

	/** 현재 보여지고 있는 Animation을 멈춘다.(1초 딜레이 두어 멈추게한다.) */
	public void stopAnimation() {
		// Removing the pending message first means repeated calls restart the one-second delay,
		// and only the last call actually stops the animation.
		m_MsgHandler.removeMessages(m_MsgHandler_LoadingAni_Stop);
		m_MsgHandler.sendEmptyMessageDelayed(m_MsgHandler_LoadingAni_Stop, 1000);
	}

	/** 현재 보여지고 있는 Animation을 멈춘다. */
	private void _stopAnimation() {
		// This stop ignores mAniUrl and always hides the indicator, then clears the URL.
		if(ConfigValue.mIsProgressbarSystem) {
			mAniUrl = "";
			LinearLayout ll  = (LinearLayout)findViewById( R.id.WS_Content_Loading);
			ll.setVisibility(View.INVISIBLE);
		}
		else {
			if(mAni != null) {
				mAniUrl = "";
				mAni.stop();
				LinearLayout ll  = (LinearLayout)findViewById( R.id.WS_Content_Loading);
				ll.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void stopAnimation(String strUrl) {
		if(ConfigValue.mIsProgressbarSystem) {
			if(mAniUrl.equals(strUrl)) {
				mAniUrl = "";
				LinearLayout ll  = (LinearLayout)findViewById( R.id.WS_Content_Loading);
				ll.setVisibility(View.INVISIBLE);
			}
		}
		else {
			if(mAni != null) {
				if(mAniUrl.equals(strUrl)) {
					mAniUrl = "";
					mAni.stop();
					LinearLayout ll  = (LinearLayout)findViewById( R.id.WS_Content_Loading);
					ll.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/** 최초 Error 발생시 수행 되어, 기본  Layer를 보여준다. */
	StoreErrorMsgLat mErrorMsgLat = null;
	
	/** error 발생여부*/
	public boolean mIsError = false;

	public void showErrorView() {
		mIsError = true;
		mErrorMsgLat.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the error flag, shows the loading indicator and reloads the current page; the error
	 * layer is hidden separately by hideErrorView.
	 */
	public void reloadByError() {
		mActivity.mIsError = false;
		mActivity.startAnimation();
		mWebStoreView.reload();
	}

	public void hideErrorView() {
		mErrorMsgLat.setVisibility(View.INVISIBLE);
	}

	
	/** 리다이렉트 URL */
	String mRedirectUrl = "";
	/**
	 * Loads the given URL at once and leaves mRedirectUrl unchanged.
	 */
	public void setRedirectUrl(String redirectUrl) {
		mWebStoreView.loadUrl(redirectUrl);
	}

	/**
	 * Only message 1002 is handled, and any other code is ignored.
	 */
	Handler m_ErrorMsgViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:
				_setRedirectUrl();
				break;
			}
		}
	};

	private void _setRedirectUrl() {
		// Stops the current load and waits one second on the handler's thread before clearing the
		// view. It then loads the default store URL without query parameters and clears
		// mRedirectUrl.
		mWebStoreView.stopLoading();
		try {
				Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mWebStoreView.clearView();
		
		mWebStoreView.loadUrl(ConfigPath.m_defMobileStoreUrl);
		mRedirectUrl = "";
	}

	/**
	 * ISP 모듈 실행.
	 * @param strUrl 은 개별 어플리케이션 semantic URI
	 * @return 실행할 액티비티가 없어 ISP 설치 안내를 띄운 경우 false
	 */
	public boolean runActivityByCardPay(String strUrl){
		Uri uri = Uri.parse(strUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try{
			startActivity(intent);
			if(strUrl.startsWith("ispmobile://")) {
			}
		}catch(ActivityNotFoundException e){
			if(strUrl.startsWith("ispmobile://")) {
				// A blank page replaces the page that tried to launch the payment app, so the
				// dialog appears over an empty view.
				mWebStoreView.loadData("<html><body></body></html>", "text/html", "euc-kr");
				showDialog(DIALOG_ISP);
				return false;
			}
		}
		return true;
	}

	public void showISP() {
		mWebStoreView.loadData("<html><body></body></html>", "text/html", "euc-kr");
		showDialog(DIALOG_ISP);
	}

	boolean mIsInstallISPMobile = false;
	/**
	 * Sets the install flag, then opens the install URL with ACTION_VIEW.
	 */
	public void installISPMobile(String strUrl) {
		mIsInstallISPMobile = true;
        Uri uri = Uri.parse(strUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(intent);
	}
	
	/** 장바구니, 한정기간 무료, 이용권 목록화면, 정기구독 상호간의 이동에 Activity 이동으로 처리해야 하는 부분과 이동 완료시 히스토리로 복귀시키는 부분 설정 */
	String mLastStoreUrl = "";
	public void setBasketLastUrl(String strLastStoreUrl) {
		mLastStoreUrl = strLastStoreUrl;
	}

	
	/** 로그인 창 노출 */
	public void showLogin(String strRedirectUrl) {
		// The URL is trimmed, and an empty result shows no login layer. Otherwise the layer is
		// shown 30 ms later through the handler, using the stored URL.
		mRedirectUrl = strRedirectUrl.trim();
		if(!mRedirectUrl.equals(""))
			m_MsgHandler.sendEmptyMessageDelayed(m_MsgHandler_Login_Show, 30);
	}

	private void _showLogin() {
		// The layer is shown only if it is not already visible. The login view's history, cache
		// and content are cleared before loading, so no earlier session page shows through.
		if(m_Login != null) {
			if(!mIsLoginVisible) {
				mIsLoginVisible = true;
				m_LoginWebView.clearHistory();
				m_LoginWebView.clearCache(true);
				m_LoginWebView.clearView();

				m_LoginWebView.loadUrl(mRedirectUrl);
				m_AreaLayout.addView(m_Login);

			}
		}
		// The stored URL is cleared even when the layer was already visible, so each showLogin
		// call must supply its own URL.
		mRedirectUrl = "";
	}

	/** 로그인 창 노출을 취소하고 기존의 웹뷰로 돌아오기 */
	public void hideLogin(int nReload) {
		// The arg1 value is passed to _hideLogin, where only 1 reloads the store page after the
		// layer is detached; any other value only detaches it.
		mRedirectUrl = "";
		Message newMsg = new Message();
		newMsg.what = m_MsgHandler_Login_Hide;
		newMsg.arg1 = nReload;
		m_MsgHandler.sendMessageDelayed(newMsg, 30);
	}
	
	private void _hideLogin(int nReload) {
		mIsLoginVisible = false;
		m_AreaLayout.removeView(m_Login);
		if(nReload == 1) mWebStoreView.reload(); 
	}
	
	/** 로그인 화면 히스에만 복귀 */
	public void _hideLogin_only_LoginLayer() {
		// Detaches the layer at once without a handler delay or reload; onKeyDown uses it for the
		// back key.
		mIsLoginVisible = false;
		m_AreaLayout.removeView(m_Login);
	}
	
	/** 로그인 창 노출을 취소하고 기존의 웹뷰로 redirect하기(장바구니, 한정기간 무료, 이용권 목록화면, 정기구독 상호간의 이동시점에 필요) */
	public void hideLogin_redirect(String strRedirectUrl) {
		// A blank URL after trimming only hides the layer; otherwise the store view loads the URL
		// once the layer is detached.
		mRedirectUrl = strRedirectUrl.trim();
		m_MsgHandler.sendEmptyMessageDelayed(m_MsgHandler_Login_Hide_Redirect, 30);
	}

	private void _hideLogin_Redirect() {
		mIsLoginVisible = false;
		m_AreaLayout.removeView(m_Login);
		if(!mRedirectUrl.equals("")) {
			mWebStoreView.loadUrl(mRedirectUrl);
		}
		mRedirectUrl = "";
	}

	/** 로그인 하기, 쿠키에서 ID 정보를 읽어 따로 저장한다. */
	public void saveLogin() {
		// Reads the cookies for the main store URL. Each ";"-separated entry that starts with
		// "MBR" is split on "&", and the pieces holding "ID=" or "NICK_NM=" give the user id and
		// nickname. BookMgr is updated once per matching entry.
		BookMgr mgr = BookMgr.getInstance();

		String strUserId = "";
		String strUserNick = "";
        CookieManager cookie = CookieManager.getInstance();
        cookie.toString();
        String strCookies = cookie.getCookie(ConfigPath.m_defMobileStoreMainUrl);
        // With no cookies for that URL, nothing is saved and the current user id in BookMgr stays
        // as it is.
        if((strCookies != null)) {
			String[] arCookieMain = strCookies.split(";");
			for(int i = 0; i < arCookieMain.length; i++) {
				//해당 쿠키이름을 가져온다.
				String strCookieMainLine = arCookieMain[i].trim();
				if(strCookieMainLine.startsWith("MBR")) {
					String[] keyValueSets = strCookieMainLine.split("&");
					for (String strCookie : keyValueSets) {
						// The value is the text between the first and second '=' of the piece,
						// URL-decoded and trimmed. For example, "ID=a%40b" gives "a@b". Any decode
						// or index error leaves an empty string.
						if(strCookie.indexOf("ID=") >= 0) {
							strUserId = "";
							try {
								strUserId = URLDecoder.decode(strCookie.split("=")[1].trim()).trim();
							} catch (Exception e) {
							}
						}
						else if(strCookie.indexOf("NICK_NM=") >= 0) {
							strUserNick = "";
							try {
								strUserNick = URLDecoder.decode(strCookie.split("=")[1].trim()).trim();
							} catch (Exception e) {
							}
						}
					}

	       			// 사용자의 정보를 전달한다.
	       			mgr.setUserId(mActivity, strUserId, strUserNick);
	            }
	        }
        }
	}

	@Override
	protected void onResume() {
		// regDevice 처리를 onResume에서 수행한다.
		chkRegDevice();
		// Registration is checked in the background on every resume, and the SMS receiver is
		// registered before the base resume runs.
		regReceiver();
		
		super.onResume();
	}
	
	/** 히스토리 백 요청함 */
	public void backHistory() {
		// The back step runs 300 ms later on the main thread through m_MsgHandler_HistoryBack.
		m_MsgHandler.sendEmptyMessageDelayed(m_MsgHandler_HistoryBack, 300);
	}
	
	private void _backHistory() {
		mIsLoginVisible = false;
		m_AreaLayout.removeView(m_Login);
		if(mWebStoreView.canGoBack())
			mWebStoreView.goBack();
	}

	public void chkRegDevice() {
		// The check runs off the main thread. RegDevice.isDevice is called only when BookMgr
		// reports the device as unregistered, and any exception is dropped.
		new Thread(new Runnable(){
			@Override
			public void run(){
				try {
					BookMgr mgr = BookMgr.getInstance();

					if (!mgr.isRegDevice()) {
						RegDevice.isDevice();
					}
				}catch(Exception e) {
				}
			}
		}).start();
	}
	
	/** mProgressDialog 창 처리 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if(id == DIALOG_ISP) {
			// Returns the prebuilt payment-module dialog; if it is null, the call falls through to
			// the base class.
			if(alertIsp != null) return alertIsp;
		}
		else if(id == DIALOG_PROGRESS_MESSAGE) {
			String strTitle = this.getResources().getString(R.string.common_word_download);
			String strCancel = this.getResources().getString(R.string.common_word_cancel);
			// A horizontal bar from 0 to 100, which FileDownloadTask advances by one step per
			// percent downloaded.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIcon(R.drawable.icon);
			mProgressDialog.setTitle(strTitle);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(100);
			mProgressDialog.setButton(strCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					downloadTask.cancel(true);
				}
			});
			// progressDialog가 닫힐경우 downloadTask도 종료
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// Dismissal cancels the task without interruption only while bytes are still
					// missing, so closing the dialog after a full download leaves the task alone.
					if(downloadTask.downloadBytes < downloadTask.contentLength) downloadTask.cancel(false);
				}
			});
			return mProgressDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * A call-back for when a hard-key is pressed.
	 * 
	 * @param keyCode
	 *            int: The keycode of the hard-key that was pressed.
	 * @param event
	 *            KeyEvent: Information about what caused this event.
	 * @return true if further event handling. false to not.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. In bookshelf mode it goes back in the buy-list history if
		// possible, and otherwise goes to the library. In store mode it closes the login layer
		// first, then goes back in history, then hands over to BackKeyCloser. Other keys go to the
		// base class.
		boolean bResult = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mIsImportActivityType) {
					if(mIsBuyListTab) {
						if(mWebStoreView.canGoBack()) {
							try {
								mWebStoreView.goBack();
							} catch(Exception e) {
							}
						}
						else {
							goLibrary();
						}
					}
					else {
						goLibrary();
					}
					bResult = true;
				} else {
					if(mIsLoginVisible) {
						_hideLogin_only_LoginLayer();
					}
					else if(mWebStoreView.canGoBack()) {
						mWebStoreView.goBack();
					}
					else if(mBackKeyCloser != null) {
						mBackKeyCloser.onBackPressed();
					}
					bResult = true;
				}
				break;
			default:
				bResult = super.onKeyDown(keyCode, event);
				break;
		}
		return bResult;
	}
	
	@Override
	public void goBackPressed() {
		// 웹스토어 선반모드 인경우 exit '0'시키고..
		mIsDestroy4SystemExit = true;
		// Setting the flag before finishing makes onDestroy delete the cache, destroy BookMgr and
		// end the process.
		finish();
	}

	@Override
	public void i_goLibrary() {
		// These overrides forward the base class hooks to the matching methods of this activity.
		goLibrary();
	}

	@Override
	public void i_goReader(Book openBook) {
		goReader(openBook);
	}

	@Override
	public void i_hideProgressDialog() {
		hideProgressDialog();
	}

	/** 로컬 Download 폴더의 잔존 파일 모두 삭제(설치과정에서 원본 파일이 삭제 안될수 있으므로) */
	private void deleteLocalEPubFile() {
		// Clears the cache Download folder that book downloads use, if it exists, before the
		// library or a reader opens.
		String strDownloadPath = this.getCacheDir() + "/Download";
		File fileDir = new File(strDownloadPath);
		if(fileDir.exists()) {
			IPubUtility.deleteFileAll(fileDir);
		}
	}

	/** 도서 다운로드 수행 및 다운로드된 파일 복호화 수행한다.(BookMgr 테이블에 신규 도서 정보 등록 하고, 리스트에 포함 시켜 놓는다.) */
	private class DownloadBookTask extends AsyncTask<String, Integer, Void> {
		/**
		 * Progress dialog owned by this task; it is shown in onPreExecute and dismissed in both
		 * onPostExecute and onCancelled.
		 */
		ProgressDialog d = null; 
		String mDlgTitle = "";
		String mDlgMsg   = "";
		//Download Url
		String m_strDownloadUrl = "";
		//Local 파일 저장용
		String m_strLocalEPubPath = "";
		//Download Contents Id
		String m_strContentId = "";		
		
		int mCurPosValue = 0;
		int mMaxValue = 0;
		/**
		 * Every failure path sets -2, or -1 for a user cancel, and calls cancel(true), so
		 * onCancelled forwards this flag and mDownloadResultValue. A successful run returns
		 * normally and signals through MsgBookDownload_OpenBook instead.
		 */
		int mDownloadStatusFlag = 3;		// 0: 정상등록완료, 3:파일다운로드중, -1:다운로드 취소, -2:다운로드 에러
		// 등록시 에러 값 받아오기
		int mDownloadResultValue = ConfigValue.RC_ContentsDn_Succ;
		
		boolean m_bDRM = true;
		boolean mIsCancel = false;
		boolean mIsSerial = false;	// 연재 도서 여부 판단

		/**
		 * This constructor only creates the dialog; the URL, path and content id stay empty.
		 */
		public DownloadBookTask() {
			d = new ProgressDialog(WebStoreActivity.this);
		}

		public DownloadBookTask(String strUrl, String strLocalEPubPath, boolean bDRM, String strContentId, String strBookTitle, boolean isSerial) 
		{
			mDlgTitle = strBookTitle;
			mIsSerial = isSerial;
			if(mIsSerial) {
				mDlgMsg = "연재를 다운로드 준비중입니다.\n잠시만 기다려 주세요.";
			}
			else mDlgMsg = "도서를 다운로드 준비중입니다.\n잠시만 기다려 주세요.";
			String strCancel = mActivity.getResources().getString(R.string.common_word_cancel);
			d = new ProgressDialog(WebStoreActivity.this);
			// The cancel button only sets mIsCancel; the read loop checks it once per block, so
			// the download stops at the next block boundary.
			d.setButton(strCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mIsCancel = true;
				}
			});

			d.setTitle(mDlgTitle);
			d.setCanceledOnTouchOutside(false);
			// Every key, back included, is consumed, so the dialog can close only through its
			// button or through the task.
			d.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});
			
			m_strDownloadUrl = strUrl;
			m_strLocalEPubPath = strLocalEPubPath;
			mIsCancel = false;
			m_bDRM = bDRM;
			m_strContentId = strContentId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			d.setTitle(mDlgTitle);
			d.setMessage(mDlgMsg);
			d.show();
			
			
		}

		@Override
		protected Void doInBackground(String... param)
		{

			// Counters are reset here because publishProgress reports mCurPosValue and mMaxValue
			// as the current position and the total.
			mCurPosValue = 0;
			mMaxValue = 0;
			
			BookMgr mgr = BookMgr.getInstance();

			String strDid       = mgr.getDeviceId();
			String strDrmVer    = ConfigValue.gDrmVerStr;
			String strProtocolVer    = ConfigValue.m_defProtocolVer;
			String strId        = mgr.getUserId();
			String strCid       = m_strContentId;
			// 다운로드 시작
			HttpClient client = new DefaultHttpClient(); 
			String strDownloadUrl = "";
			try {
				// htmlEncode escapes characters such as '&', '<' and '"' in the URL before the
				// post is built.
				strDownloadUrl = TextUtils.htmlEncode(m_strDownloadUrl);
			} catch(Exception e1) {
				e1.printStackTrace();
			}
			HttpPost post = new HttpPost(strDownloadUrl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(!strId.equals("")) {
	            // The user id is encrypted with the device id as key, not the seed key, and sent
	            // as both "id" and "testid". Both fields are left out when the user id is empty.
	            String strCipherUid        = Data9Drm.Encrypt(strId, strDid);
				String strEn = "";
		
				try {
					strEn = URLEncoder.encode(strCipherUid, "UTF-8");
				} catch(UnsupportedEncodingException e1) {
					mDownloadStatusFlag = -2;
					mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_HeaderMsg_UrlEncoding;
					cancel(true);
					return null;
				}
				params.add(new BasicNameValuePair("id", strEn));
				params.add(new BasicNameValuePair("testid", strEn));
			}
		
			String strCipherDidKey = Data9Drm.getLorbevikSeedKey();

	        // The form field "did" is the device id encrypted with itself as key. The variable is
	        // then re-encrypted with the seed key for the LORBEVIK_DID header, so the form value
	        // and the header value use different keys.
	        String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
			String strEn = "";
		
			try {
				strEn = URLEncoder.encode(strCipherDid, "UTF-8");
			} catch(UnsupportedEncodingException e1) {
				mDownloadStatusFlag = -2;
				mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_HeaderMsg_UrlEncoding;
				cancel(true);
				return null;
			}
		
			params.add(new BasicNameValuePair("did", strEn));
	        // This seed-key version is the one URL-encoded and sent in the header.
	        strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

			if(!strCid.equals("")) {
		        String strCipherCid = Data9Drm.Encrypt(strCid, strDid);

				try {
					strEn = URLEncoder.encode(strCipherCid, "UTF-8");
				} catch(UnsupportedEncodingException e1) {
					mDownloadStatusFlag = -2;
					mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_HeaderMsg_UrlEncoding;
					cancel(true);
					return null;
				}
				params.add(new BasicNameValuePair("cid", strEn));
			}

			// The DRM version is sent encrypted in the form field "dver" only when it is
			// non-empty, but always in plain text in the "dver" header.
			if(!strDrmVer.equals("")) {
		        String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
				String strEn2 = "";
		
				try {
					strEn2 = URLEncoder.encode(strCipherDrmVer, "UTF-8");
				} catch(UnsupportedEncodingException e1) {
					mDownloadStatusFlag = -2;
					mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_HeaderMsg_UrlEncoding;
					cancel(true);
					return null;
				}

				params.add(new BasicNameValuePair("dver", strEn2));
			}
			
			post.addHeader("dver", strDrmVer);
			post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);
			
			try {
				strEn = URLEncoder.encode(strCipherDid, "UTF-8");
			} catch(UnsupportedEncodingException e1) {
				mDownloadStatusFlag = -2;
				mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_HeaderMsg_UrlEncoding;
				cancel(true);
				return null;
			}
		
			// Both headers and the UTF-8 form body are set before execute; any encoding failure
			// ends the task with a header-encoding error code.
			post.addHeader("LORBEVIK_DID", strEn);

			UrlEncodedFormEntity ent;
			try {
				ent = new UrlEncodedFormEntity(params, "UTF-8");
			} catch(UnsupportedEncodingException e1) {
				mDownloadStatusFlag = -2;
				mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_HeaderMsg_UrlEncoding;
				cancel(true);
				return null;
			}
			post.setEntity(ent);

			HttpResponse response;
			try {
				// Any exception while sending ends the task with the send error code.
				response = client.execute(post);
			} catch(Exception e1) {
				mDownloadStatusFlag = -2;
				mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_HeaderMsg_Send;
				cancel(true);
				return null;
			}

			HttpEntity resEntity = response.getEntity();
			if(resEntity == null) {
				if(client != null) client.getConnectionManager().shutdown();
				mDownloadStatusFlag = -2;
				mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_Response_Recv;
				cancel(true);
			}
			else {
				// The declared length chooses the path. Zero or less, including an unknown length,
				// is a size error. 1 to 2000 bytes is read as an encrypted result code. More than
				// 2000 bytes is saved as the book. For example, a 1500-byte reply is decrypted,
				// while a 3 MB reply is streamed to the file.
				int len = (int)resEntity.getContentLength();
				if(len <= 0) {
					if(client != null) client.getConnectionManager().shutdown();
					mDownloadStatusFlag = -2;
					mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_HeaderMsg_Recv_Size;
					cancel(true);
				}
				else if(len <= 2000) {
					// 짧은 응답은 암호화된 결과 코드로 처리한다.
					String res = "";
					if(resEntity != null) {
						try {
							res = EntityUtils.toString(resEntity);
						} catch (Exception e) {
							if(client != null) client.getConnectionManager().shutdown();
							mDownloadStatusFlag = -2;
							mDownloadResultValue = ConfigValue.RC_ContentsDn_ErrMsg_UnknownRC;
							cancel(true);
							return null;
						}
					}
					
		            // The reply is decrypted with a rights key built from the DRM version, user id
		            // and device id, and an empty result means a decryption error.
		            String data9Key = Data9Drm.getRightsKey( strDrmVer, strId, strDid );
					String strResultValue = Data9Drm.Decrypt(res, data9Key);
					if(strResultValue.equals("")) {
						if(client != null) client.getConnectionManager().shutdown();
						mDownloadStatusFlag = -2;
						mDownloadResultValue = ConfigValue.RC_ContentsDn_ErrMsg_Decryption;
						cancel(true);
					}
					else {
						if(client != null) client.getConnectionManager().shutdown();
						mDownloadStatusFlag = -2;
						// Every decrypted code ends the task with flag -2. Codes 1, 2, 3, 4 and
						// 1001 map to their own result values, and any other code maps to the
						// unknown-code value.
						int nResultAuth = ContentServer._parseResult(strResultValue);
						if(nResultAuth == 1)				{
							mDownloadResultValue = ConfigValue.RC_ContentsDn_NoInMyPaper;
						}
						else if(nResultAuth == 2)	{
							mDownloadResultValue = ConfigValue.RC_ContentsDn_UnkonwnDevice;
						}
						else if(nResultAuth == 3)		{
							mDownloadResultValue = ConfigValue.RC_ContentsDn_UnkonwnUserInfo;
						}
						else if(nResultAuth == 4)	{
							mDownloadResultValue = ConfigValue.RC_ContentsDn_NoInServer;
						}
						else if(nResultAuth == 1001)	{
							mDownloadResultValue = ConfigValue.RC_ContentsDn_ServerError2;
						}
						else {
							mDownloadResultValue = ConfigValue.RC_ContentsDn_ErrMsg_UnknownRC;
						}

						cancel(true);
					}
				}
				else {
					// The target path is the <contentId>.epub file that showProgressDialog set
					// inside the freshly recreated cache Download folder.
					File f = new File(m_strLocalEPubPath);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(f);
					} catch(FileNotFoundException e) {
						if(client != null) client.getConnectionManager().shutdown();
						mDownloadStatusFlag = -2;
						mDownloadResultValue = ConfigValue.RC_ContentsDn_DownloadCreateFile;
						cancel(true);
						return null;
					}
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					InputStream is = null;

					try{
						is = resEntity.getContent(); 
					} catch(Exception e) {
						// 스트림 만들기 실패(네트워크)
						IPubUtility.closeQuietly(bos);
						if(client != null) client.getConnectionManager().shutdown();
						mDownloadStatusFlag = -2;
						mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_Response_Recv;
						cancel(true);
						return null;
					}

					if(is == null) {
						IPubUtility.closeQuietly(bos);
						if(client != null) client.getConnectionManager().shutdown();
						mDownloadStatusFlag = -2;
						mDownloadResultValue = ConfigValue.RC_ContentsDn_NetworErr_HeaderMsg_Recv_File;
						cancel(true);
					}
					else {
						mMaxValue = len;
						// 실제로 파일 다운 
						if(!mIsCancel) {
							try{

								// Reads 8 KB blocks and publishes after each write. For example,
								// with a length of 20000, updates may report 8192, 16384 and
								// 20000, though a read can return fewer bytes than a full block.
								int nBlockSize = 1024 * 8	;
								while (true) {
									byte[] buffer = new byte[nBlockSize];
									int nRead = is.read(buffer, 0, nBlockSize);
									if(nRead == -1) {
										break;
									}
									// The cancel check comes after a read, so that block is
									// dropped and the partial file stays on disk until the folder
									// is next cleared.
									if(mIsCancel) {
										break;
									}
									bos.write(buffer, 0, nRead);
									mCurPosValue += nRead;
									
									if(mIsSerial) {
										mDlgMsg = "연재를 다운로드 중입니다.";
									}
									else {
										mDlgMsg = "도서를 다운로드 중입니다.";
									}
									publishProgress(mCurPosValue, mMaxValue);
								}

								// The position is set to the total so that the last update always
								// shows 100%.
								mCurPosValue = mMaxValue;
								if(mIsSerial) {
									mDlgMsg = "연재를 다운로드 중입니다.";
								}
								else {
									mDlgMsg = "도서를 다운로드 중입니다.";
								}
								publishProgress(mCurPosValue, mMaxValue);
								bos.flush();
								bos.close();
								fos.close();

							} catch (SocketException e) {
								IPubUtility.closeQuietly(bos);
								if(client != null) client.getConnectionManager().shutdown();
								mDownloadStatusFlag = -2;
								mDownloadResultValue = ConfigValue.RC_ContentsDn_DownloadWrite;
								cancel(true);
								return null;
							} catch(Exception e) {
								IPubUtility.closeQuietly(bos);
								if(client != null) client.getConnectionManager().shutdown();
								mDownloadStatusFlag = -2;
								mDownloadResultValue = ConfigValue.RC_ContentsDn_DownloadWrite;
								cancel(true);
								return null;
							}
						}

						// A user cancel sets flag -1, and cancel(true) sends it to onCancelled,
						// which posts the result dialog.
						if(mIsCancel) {
							IPubUtility.closeQuietly(bos);
							client.getConnectionManager().shutdown();
							mDownloadStatusFlag = -1;
							cancel(true);
						}
						else {
							client.getConnectionManager().shutdown();
							{
								if(mIsSerial) {
									mDlgMsg = "연재를 다운로드 완료했습니다.";
								}
								else {
									mDlgMsg = "도서를 다운로드 완료했습니다.";
								}
	
								// A (0, 0) update tells onProgressUpdate to change only the
								// message text.
								publishProgress(0, 0);

								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
							
								}
								
								// The flag returns to 3 while registration runs and becomes 0 only
								// when registration succeeds.
								mDownloadStatusFlag = 3;

								if(mIsSerial) {
									mDlgMsg = "연재를 서재에 등록 중입니다.";
								}
								else {
									mDlgMsg = "도서를 서재에 등록 중입니다.";
								}
	
								publishProgress(0, 0);
								// PDF files skip registration, keep flag 3 and still post the open
								// message.
								if(!m_strFileType.equals("PDF")) {
									if(m_bDRM) {
										// DRM files are registered with the metadata that
										// showProgressDialog copied into the activity fields. A
										// null book means registration failed and ends the task
										// with RC_RegBook_Fail.
										m_NewBook = ImportBook.regDRMItem( 
											 mActivity			// mActivity
											,m_strFileTitleKey		// m_strFileTitleKey
											,mgr					// mgr
											,m_strLocalEPubPath		// m_strLocalEPubPath
											,mgr.mBookThumbWidth		// mgr.mBookThumbWidth
											,mgr.mBookThumbHeight	// mgr.mBookThumbHeight
											,m_strEndDate			// m_strEndDate
											,m_strGrpId				// m_strGrpId
											,m_strNextContentId		// m_strNextContentId
											,m_strContentIdex		// m_strContentIdex
											,m_strContentSize		// m_strContentSize
											,m_strFileType			// m_strFileType
											,m_strNextFileType		// m_strNextFileType
											,m_strPackageName		// m_strPackageName
											,m_strPackageAuthor		// m_strPackageAuthor
											,m_strPackagePublisher	// m_strPackagePublisher
											,m_strPackageCoverFileUrl		// m_strPackageCoverFileUrl
											,m_strPackageThumbFileUrl		// m_strPackageThumbFileUrl
											,m_strBookTitle			// m_strBookTitle
											,m_strBookAuthor		// m_strBookAuthor
											,m_strBookPublisher		// m_strBookPublisher
											,m_strBookCoverFileUrl			// m_strBookCoverFileUrl
											,m_strBookThumbFileUrl			// m_strBookThumbFileUrl
											, m_nGoodsType, m_nBuyType, m_strFileSize, m_nGrpType, m_nGrpConclude
										);
										if(m_NewBook == null) {
											mDownloadStatusFlag = -2;
											// 등록 실패
											mDownloadResultValue = ConfigValue.RC_RegBook_Fail;
											cancel(true);
											return null;
										}
										else mDownloadStatusFlag = 0;
									}
									else {
										// 비DRM 도서는 암호화 없이(DRM 버전 0) 등록하고, 서버의 만료일을 적용한다.
										m_NewBook = ImportBook.regPreloadItem(mActivity, m_strFileTitleKey, mgr, m_strLocalEPubPath,
											mgr.mBookThumbWidth, mgr.mBookThumbHeight, m_strEndDate, m_strGrpId, m_strNextContentId, m_strContentIdex,
											m_strContentSize, m_strFileType, m_strNextFileType, m_strPackageName, m_strPackageAuthor, m_strPackagePublisher,
											m_strPackageCoverFileUrl, m_strPackageThumbFileUrl, m_strBookTitle, m_strBookAuthor, m_strBookPublisher,
											m_strBookCoverFileUrl, m_strBookThumbFileUrl, m_nGoodsType, m_nBuyType, m_strFileSize, m_nGrpType, m_nGrpConclude);
										if(m_NewBook == null) {
											mDownloadStatusFlag = -2;
											mDownloadResultValue = ConfigValue.RC_RegBook_Fail;
											cancel(true);
											return null;
										}
										// For non-DRM books, the server's end date, buy type and
										// goods type are applied to the rights data and saved
										// through BookMgr.
										m_NewBook.updateRODate(m_strEndDate, m_nBuyType, m_nGoodsType);
										mgr.updateBookRO(mActivity, m_NewBook);
										mDownloadStatusFlag = 0;
									}
								}
								publishProgress(0, 0);
								// Success is announced 100 ms later through the handler, and
								// onPostExecute then dismisses the dialog.
								mDownloadBookHandler.sendEmptyMessageDelayed(MsgBookDownload_OpenBook, 100);
							}
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			
			int nCurPos = values[0];
			int nMax = values[1];

			// A (0, 0) pair changes only the message; any other pair appends a percentage.
			if(nCurPos == 0 && nMax == 0) {
				d.setMessage(mDlgMsg);
			}
			else {
				// Floats are used so that small ratios do not truncate to 0 before the multiply.
				// For example, 4096 of 16384 gives 25%.
				int nPercentage = (int)(((float)nCurPos/(float)nMax) * 100);
				d.setMessage(mDlgMsg + "  ( " + nPercentage + "% )");
				d.setProgress(nMax);
			}

		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			d.dismiss();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			d.dismiss();

			// The flag goes in arg1 and the result code in arg2; _downloadBookResultDialog turns
			// them into text through ResultCode2Msg.
			Message newMsg = new Message();
			newMsg.what = MsgBookDownload_Show_DownloadResult;
			newMsg.arg1 = mDownloadStatusFlag;
			newMsg.arg2 = mDownloadResultValue;
			mDownloadBookHandler.sendMessageDelayed(newMsg, 100);					// 도서 다운로드
		}

	}
	
	/** 도서 정보를 저장하고, 서재에 있으면 열람을, 없으면 EPUB 다운로드를 수행한다. */
	public void showProgressDialog(String strContentId, String strGrpId, String strNextContentId, String strContentIdex, 
			String strContentSize, String strEndDate, 
			String strIsDrm, String strFileType, String strNextFileType,
			String strPackageName, String strPackageAuthor, String strPackagePublisher, String strBookTitle, String strAuthor, String strPublisher, 
			int   nBuyType, String strFileSize, int nGoodsType, 
			String strPackageCoverFileUrl, String strPackageThumbFileUrl, String strBookCoverFileUrl, String strBookThumbFileUrl, int nGrpType, int nGrpConclude
		) {
		// 파일정보 파일명 Key
		m_strFileTitleKey      = strContentId;
		// Every value is copied into activity fields before any branch, because DownloadBookTask,
		// the dialogs and _goReader read them later. The DRM flag is true only for the exact
		// string "1".
		m_strGrpId			= strGrpId;					// 묶음 타입인 경우 그룹아이디 정보
		// 동일 상품 연재 인 경우, 다음 content_id 값
		m_strNextContentId     = strNextContentId;
		// 상품 Index 정보
		m_strContentIdex       = strContentIdex;
		// 파일 크기
		m_strContentSize       = strContentSize;
		// 최대 도서 열람 가능 날자정보
		m_strEndDate           = strEndDate;
		// DRM 여부
		m_Download_isDrm      = strIsDrm.equals("1");
		// 컨텐츠 형식
		m_strFileType          = strFileType;
		// 동일 상품 연재 인 경우, 다음 컨텐츠 형식
		m_strNextFileType      = strNextFileType;
		// 패키지명
		m_strPackageName       = strPackageName;
		// 패키지 작가명
		m_strPackageAuthor     = strPackageAuthor;
		// 패키지 출판사명
		m_strPackagePublisher  = strPackagePublisher;
		m_strBookTitle      = strBookTitle;
		m_strBookAuthor		= strAuthor;
		m_strBookPublisher	= strPublisher;
		m_nBuyType          = nBuyType;
		m_strFileSize		= strFileSize;
		m_nGoodsType        = nGoodsType;
		// 패키지 커버 파일 URL 
		m_strPackageCoverFileUrl = strPackageCoverFileUrl;
		// 패키지 썸네일 파일 URL
		m_strPackageThumbFileUrl = strPackageThumbFileUrl;
		// 책 커버 파일 URL 
		m_strBookCoverFileUrl = strBookCoverFileUrl;
		// 도서 썸네일 파일 URL
		m_strBookThumbFileUrl = strBookThumbFileUrl;
		// 묶음타입
		m_nGrpType = nGrpType;
		// 완결여부
		m_nGrpConclude = nGrpConclude;

		BookMgr mgr = BookMgr.getInstance();

		// An unregistered device queues registration at the front of the queue, and this call
		// downloads nothing. Unlike the list variant, no pending request is kept for after
		// registration.
		boolean bIsReg = mgr.isRegDevice();
		if(!bIsReg) {
			Message newMsg = new Message();
			newMsg.what = m_MsgHandler_DownloadBook_RegDevice;
			m_MsgHandler.sendMessageAtFrontOfQueue(newMsg);  
		}
		else {
			// 등록된 도서 인 경우 도서열람 시킨다.
			Book existBook = mgr.getBook(strContentId);
			// An existing book is opened instead of downloaded, after its rights data is refreshed
			// with the new end date, buy type and goods type.
			if(existBook != null) {
				stopAnimation("");
				existBook.updateRODate(strEndDate, m_nBuyType, m_nGoodsType);
				mgr.updateBookRO(mActivity, existBook);
				
				// 열람해야 하는 책이 시크릿 책인가 판단한다.
				Book secretBook;
				if(existBook.mParent != null) {
					secretBook = existBook.mParent;
				}
				else secretBook = existBook;
				// The secret check uses the parent group book if there is one. The book counts as
				// secret only when the bookshelf secret mode is on and that book's mSecretMode is
				// 1.
				if(mgr.mBookshelfSecretMode == ConfigValue.gBookshelfSecretMode_On && secretBook.mSecretMode== 1) {
					m_NewBook = existBook;
					m_MsgHandler.sendEmptyMessageDelayed(m_MsgHandler_Exist_SecretBook, 100);
				}
				else {
					m_NewBook = existBook;
					m_MsgHandler.sendEmptyMessageDelayed(m_MsgHandler_Exist_Book, 100);
				}
				
			}
			else {
				// A new download clears and recreates the cache Download folder, so only one book
				// file is kept there at a time.
				m_strDownloadUrl   = ConfigPath.m_defContentDownloadUrl;
				m_strLocalEPubPath = this.getCacheDir() + "/Download";
				File fileDir = new File(m_strLocalEPubPath);
				if(fileDir.exists()) {
					IPubUtility.deleteFileAll(fileDir);
				}
				fileDir = new File(m_strLocalEPubPath);
				if(!fileDir.exists()) {
					fileDir.mkdirs();
				}
				// Only EPUB is downloaded, and only with a user id in BookMgr; otherwise a toast
				// explains why nothing started.
				if(strFileType.equals("EPUB"))	{
					m_strLocalEPubPath += "/" + strContentId + ".epub";
					// 도서 다운로드 시작 한다.(실제 파일 다운로드 + 도서 등록까지)
					if(mgr.getUserId().equals("")) {
						String strMsg = this.getResources().getString(R.string.ro_no_user_info);
						
						Toast toast = Toast.makeText(mActivity, strMsg, Toast.LENGTH_SHORT);
						toast.show();
					}
					else {
						// Serial goods switch the task's dialog wording to serial texts.
						boolean isSerial = false;
						if(m_nGoodsType == ConfigValue.gGoodsType_SERIAL) {
							isSerial = true;
						}
						DownloadBookTask downloadBookTask = new DownloadBookTask(m_strDownloadUrl, m_strLocalEPubPath, m_Download_isDrm, m_strFileTitleKey, m_strBookTitle, isSerial);
						downloadBookTask.execute("");
					}
				}
				else {
					String strMsg = "도서 다운로드를 지원하지 않는 형식입니다.";

					Toast toast = Toast.makeText(mActivity, strMsg, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}
	
	
	/** 멀티 다운로드 목록을 받아 다운로드 Layout으로 처리한다. */
	public void showProgressDialog(List<String> listMultiDownload) {
		BookMgr mgr = BookMgr.getInstance();
		// If the device is unregistered, the list is kept and resumed after registration succeeds.
		// If it is registered, the folder is reset and the download layout is shown, but only when
		// it is not visible already, so a second request while it is shown is ignored.
		boolean bIsReg = mgr.isRegDevice();
		if(!bIsReg) {
			mRegDeviceDownloadList = listMultiDownload;
			Message newMsg = new Message();
			newMsg.what = m_MsgHandler_DownloadBook_RegDevice;
			m_MsgHandler.sendMessageAtFrontOfQueue(newMsg);  
		}
		else {
			String strLocalEPubPath = this.getCacheDir() + "/Download";
			File fileDir = new File(strLocalEPubPath);
			if(fileDir.exists()) {
				IPubUtility.deleteFileAll(fileDir);
			}
			fileDir = new File(strLocalEPubPath);
			if(!fileDir.exists()) {
				fileDir.mkdirs();
			}
			FileDownloadLat downloadLat = (FileDownloadLat)findViewById(R.id.BookDownloadLayout);
			if(downloadLat.getVisibility() != View.VISIBLE) {
				downloadLat.setVisibility(View.VISIBLE);
				downloadLat.showLat(listMultiDownload, strLocalEPubPath);
			}
		}
	}

	/** 도서 다운로드 진행창 숨김 */
	public void hideProgressDialog() {
		FileDownloadLat downloadLat = (FileDownloadLat)findViewById(R.id.BookDownloadLayout);
		downloadLat.setVisibility(View.INVISIBLE);
	}
	
	// 도서 다운로드 상태 값
	private static final int MsgBookDownload_OpenBook   = 1001;		// 다운로드 수행 및 등록 수행후 도서 바로 읽기 수행
	/**
	 * Codes for mDownloadBookHandler; they are separate from the 12000-range codes of
	 * m_MsgHandler.
	 */
	private static final int MsgBookDownload_Show_DownloadResult   = 1009;		// 다운로드 에러 발생시 에러 다이얼로그 보여주기
	// 도서읽기		
	private static final int MsgBookDownload_GoReader   = 1004;
	
	/**
	 * Receives the results of DownloadBookTask on the main thread, because the task posts them
	 * instead of touching the views from its worker thread.
	 */
	Handler mDownloadBookHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what) {
			case MsgBookDownload_OpenBook:					// 다운로드 수행 및 등록 수행후 도서 바로 읽기 수행
				openBookFromDownloadedBook();
				break;
			case MsgBookDownload_Show_DownloadResult:
				_downloadBookResultDialog(msg.arg1, msg.arg2);
				break;
			case MsgBookDownload_GoReader:					// 도서읽기 수행
				_goReader();
				break;
			}
		}
	};

	/** 도서 다운로드 결과를 보여주는 다이얼로그 */
	private void _downloadBookResultDialog(int nProcStatus, int nErrorValue) {
		String strResultMsg = ResultCode2Msg.getMsg(this.getResources(), nProcStatus, nErrorValue);
		// An unknown-device result marks the device as unregistered in BookMgr, and OK queues
		// registration again; every other result only shows the message.
		if(nProcStatus == -2 && nErrorValue == ConfigValue.RC_ContentsDn_UnkonwnDevice) {
			// 디바이스 등록이 안되었으므로, isRegDevice() = true -> false로 처리한다.
			BookMgr mgr = BookMgr.getInstance();
			mgr.setRegDevice(false);
			
			String strOk = this.getResources().getString(R.string.common_word_ok);
			new AlertDialog.Builder(mActivity)
			.setTitle(m_strBookTitle)
			.setMessage(strResultMsg)
			.setPositiveButton(strOk,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// 디바이스 등록과정을 수행한다.
						Message newMsg = new Message();
						newMsg.what = m_MsgHandler_DownloadBook_RegDevice;
						m_MsgHandler.sendMessageAtFrontOfQueue(newMsg);  
					}
			})
			.show();
		}
		else {
			String strOk = this.getResources().getString(R.string.common_word_ok);
			new AlertDialog.Builder(mActivity)
			.setTitle(m_strBookTitle)
			.setMessage(strResultMsg)
			.setPositiveButton(strOk,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// 팝업 닫기..
					}
			})
			.show();
		}
	}

	/** 다운로드 완료된 파일 등록 후 곧바로 도서를 읽을 것인가 여부 결정 */
	public void openBookFromDownloadedBook() {
		// 파일 다운로드가 모두 성공했으므로, 확인창띄우고 이동처리
		String strMsg = "'" + m_strBookTitle + "'의 다운로드가 완료되었습니다.";
		
    	// "Read now" posts MsgBookDownload_GoReader after 100 ms, so _goReader opens the m_NewBook
    	// set by the task. "Keep adding" only closes the dialog.
    	new AlertDialog.Builder(WebStoreActivity.this)
		.setTitle(m_strBookTitle)
		.setMessage(strMsg)
		.setNegativeButton("도서추가 계속", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.setPositiveButton("바로 읽기", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mDownloadBookHandler.sendEmptyMessageDelayed(MsgBookDownload_GoReader, 100);
			}
		}).show();
	}
	
	/** APK 파일 다운로드 후 설치 화면을 띄운다. */
	private class FileDownloadTask extends AsyncTask<Object, Integer, Long> {
		/**
		 * contentLength comes from the web view's download callback and serves as the file size
		 * check and the progress scale.
		 */
		private String fileUrl = null;
		private long contentLength = 0;
		private long downloadBytes = 0;
		private String fileName ="";
		
		private FileDownloadTask(String fileUrl, long contentLength){
			this.fileUrl = fileUrl;
			this.contentLength = contentLength;
			// The file name is the text after the last '/', so a URL ending in "/files/app.apk"
			// gives "app.apk".
			this.fileName = fileUrl.substring(this.fileUrl.lastIndexOf("/") + 1);
		}
		
		private File getApkFile(){
			// Files go to the "download" folder under external storage, keyed only by file name.
			return new File(Environment.getExternalStorageDirectory() + "/download/" + fileName);
		}

		@Override
		protected void onPreExecute() {
			File f = getApkFile();
			// An existing file of a different length is deleted.
			if ( f.exists() && f.length() != contentLength ){
				f.delete();
			}
			// A file whose length equals contentLength counts as already downloaded, and no
			// progress dialog opens. A missing file has length 0, so this also holds when
			// contentLength is 0.
			if ( f.length() == contentLength ){
				downloadBytes = contentLength;
			}
			else{
				downloadBytes = 0;
				showDialog(DIALOG_PROGRESS_MESSAGE);
				mProgressDialog.setProgress(0);
			}
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(Object... params) {
			URL myFileUrl = null;
			try{
				myFileUrl = new URL(fileUrl);
			}catch(MalformedURLException e){
				e.printStackTrace();
				return (long)0;
			}
			
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try{
				conn = (HttpURLConnection)myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				File f = getApkFile();
				
				// Bytes are written only when nothing is marked downloaded and createNewFile made
				// a new file; otherwise the download is treated as complete.
				if (downloadBytes == 0 && f.createNewFile()){
					fos = new FileOutputStream(f); 
					
					// Reads and writes one byte at a time and checks for cancellation before every
					// byte.
					while (!isCancelled()){
						int read = is.read();
						if ( read == -1){
							break;
						}
						fos.write(read);
						downloadBytes++;
						
						// Progress is published once per percent. For example, with contentLength
						// 1000, every tenth byte publishes, which gives 100 one-step increments.
						// Below 100 bytes, every byte publishes.
						if ( downloadBytes > 0 && 
								( contentLength < 100 || downloadBytes % (contentLength / 100) == 0  || downloadBytes == contentLength)){
							publishProgress(0);		
						}
					}
					fos.close();
				}
				else
					downloadBytes = contentLength;
					
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				IPubUtility.closeQuietly(fos);
				IPubUtility.closeQuietly(is);
				if (conn != null) conn.disconnect();
			}
			
			// The installer is launched with the package archive MIME type once the byte count
			// reaches contentLength.
			if ( downloadBytes >= contentLength )
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(getApkFile()), "application/vnd.android.package-archive");
				startActivity(intent);
			}
			return downloadBytes;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			if ( WebStoreActivity.this.mProgressDialog != null )
			{
				// The dialog is dismissed at completion; otherwise the bar advances by one step
				// per published percent.
				if ( downloadBytes >= contentLength )
					WebStoreActivity.this.mProgressDialog.dismiss();
				else
					WebStoreActivity.this.mProgressDialog.incrementProgressBy(1);
			}
		}
		
		@Override
		protected void onPostExecute(Long result) {
			// The completion toast appears only when the returned count exactly equals
			// contentLength.
			if( contentLength == result ){
				String strMsg = mActivity.getResources().getString(R.string.book_download_complete);
				Toast.makeText( getApplicationContext(), strMsg, Toast.LENGTH_SHORT ).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
