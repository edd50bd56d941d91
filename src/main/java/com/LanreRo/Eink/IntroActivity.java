/*
 * Runs the app's startup screen: it checks the reader version with the server, registers push
 * settings, prepares the local library and then opens the library or asks the user to update.
 * onResume starts the sequence. After a fade-in animation it moves through messages posted to
 * mMsgHandler, so every screen change runs on the main thread while the database and network work
 * runs on background threads or AsyncTasks. The path branches on flags set in onCreate and
 * onResume: a pending database migration, a first run without a book folder, or startup errors.
 * Each branch ends in the LoadedContentNoti message, which compares version codes and chooses the
 * library, a forced update or an optional update.
 */
package com.LanreRo.Eink;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import kr.co.fingerpush.android.GCMFingerPushManager;
import kr.co.fingerpush.android.NetworkUtility;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgmt.Manager;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;
import net.lorbevik.lorbevikViewer.mgr.PrefMgr;
import net.lorbevik.lorbevikViewer.mgr.protocol.PushMsgInfoPrcl;
import net.lorbevik.lorbevikViewer.webstore.WebStoreActivity;

import org.json.JSONObject;

public class IntroActivity extends BaseActivity 
{	
	/**
	 * Shared by the device-registration thread started in onResume and by regPushIdentifier, which
	 * runs inside ContentsLoadTask.
	 */
	private GCMFingerPushManager mPushMgr;
	/**
	 * Holds the push flags "Push_isRegDevice", "Push_isRegIdentifier" and "Push_isRegPushType".
	 * They are saved between launches, so each registration step is skipped once it has succeeded.
	 */
	private PrefMgr				mPrefMgr = null;
	
	/**
	 * Message codes for mMsgHandler. Background threads post them so that dialogs, text and
	 * activity changes happen on the main thread.
	 */
	final static int			mMsgId_StartAni					= 1000;
	final static int			mMsgId_StartWorkProcess			= 1001;
	final static int			mMsgId_UpdateAppMsg				= 1002;
	final static int			mMsgId_PreloadBook				= 1003;
	final static int			mMsgId_PreloadBook_reg			= 1004;
	final static int			mMsgId_LoadBook					= 1005;
	final static int			mMsgId_PreloadBookNoti			= 1006;
	final static int			mMsgId_LoadBookInfoNoti			= 1011;
	final static int			mMsgId_LoadedContentNoti		= 1021;
	
	/**
	 * mMsgId_Exit has no case in the handler and is dropped by its default branch.
	 * mMsgId_ExitByError shows the text collected in mStartErrorMsg and then closes the screen.
	 */
	final static int			mMsgId_Exit						= 99999;
	final static int			mMsgId_ExitByError				= 99998;
	
	/**
	 * Set by the first onResume, so the startup sequence does not restart when the activity comes
	 * back to the foreground.
	 */
	boolean	mIsStartResume = false;
	BookMgr	mBookMgr = null;
	/**
	 * Copy of this activity for the inner tasks and threads, which pass it to the book and
	 * migration helpers.
	 */
	IntroActivity mThis = null;
	
	/**
	 * True when the book folder was missing at creation. That is read as a first run, and the
	 * bundled books are offered.
	 */
	boolean	m_regDefaultBook	= false;
	
	FrameLayout m_AreaLayout = null;
	
	LinearLayout m_Splash = null;

	/**
	 * Set only by the forced-update "exit" button. onDestroy then clears the cache and ends the
	 * process.
	 */
	boolean	mIsExitForUpdate	= false;
	/**
	 * Result of the server version check. It is left false when the device is offline or the check
	 * throws.
	 */
	boolean	mIsCheckVersion 	= false;
	/**
	 * True while the user is in the store for an optional update. The next onResume, or a failed
	 * store launch, clears it and opens the library.
	 */
	boolean	mIsGoStoreForOption	= false;

	int	m_nScreenSizeH = 0;
	int	m_nScreenSizeW = 0;
	
	//** 시작 에러 시 처리 Arrange
		StringBuilder	mStartErrorMsg = null;
		
		/**
		 * Created in a field initializer, so it is bound to the main looper. Background code posts
		 * here, and all of the UI steps below run in message order. mStartErrorMsg, declared just
		 * above, collects startup errors from v_InitBookMgr; a non-empty value sends the first
		 * onResume down the error path.
		 */
		Handler mMsgHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	String	strTvMsg	= "";
		    	TextView tvMsg	= null;
		        switch (msg.what) {
		        	case mMsgId_StartAni:
		        		startIntroAni();
		        		break;
					case mMsgId_StartWorkProcess:
						startWorkProcess();
						break;
					case mMsgId_UpdateAppMsg:
						strTvMsg	= "이전 버전의 리더를 업데이트 중 입니다.";
						tvMsg = (TextView)findViewById(R.id.PreEmbeded_Loading_View_Msg);
						
						tvMsg.setText(strTvMsg);
						tvMsg.invalidate();
						break;
					case mMsgId_PreloadBook:
						doPreloadBook();
						break;
					case mMsgId_PreloadBook_reg:
						regPreloadBook();
						break;
					case mMsgId_LoadBook:
						doLoadBook();
						break;
					case mMsgId_PreloadBookNoti:
						strTvMsg	= "무료제공 도서를 등록 중입니다. (";
						// arg1 carries the total and arg2 the 1-based index. For example, the
						// second of 3 bundled books shows "(2/3)".
						strTvMsg	+= Integer.toString(msg.arg2) + "/" + Integer.toString(msg.arg1) + ")";
						tvMsg = (TextView)findViewById(R.id.PreEmbeded_Loading_View_Msg);
						
						tvMsg.setText(strTvMsg);
						tvMsg.invalidate();						
						break;
					case mMsgId_LoadBookInfoNoti:
						strTvMsg	= "서재에 등록된 도서 정보를 불러오는 중입니다....\n잠시만 기다려 주세요.";
						tvMsg = (TextView)findViewById(R.id.PreEmbeded_Loading_View_Msg);
						
						tvMsg.setText(strTvMsg);
						tvMsg.invalidate();
						break;
					case mMsgId_LoadedContentNoti:
						// Every loading path ends here. The version comparison decides between the
						// library and an update dialog.
						_hideDefaultRegBookAreaLayout();
						break;
					case mMsgId_ExitByError:
						exitByErrorMsg();
						break;
					default:
						break;
		        }
		    }
		};
	
    /**
     * Background version check started by onResume. goLibrary stops it and clears it before
     * leaving.
     */
    Thread	mThread	= null;
    Thread	mThreadPush	= null;

    /**
     * Runs when BookMgr reports that the database needs migrating. It finishes at the version
     * check, not at the preload or library-read steps.
     */
    private class AppUpdateTask extends AsyncTask<String, Integer, Void> {
		ProgressDialog progressDialog = null;
		String	mDlgMsg	= "";
		
		public AppUpdateTask() {
			mDlgMsg	= mThis.getResources().getString(R.string.book_download_prepare);
			progressDialog = null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... param) 
		{
			// The flag is checked again on the worker thread, and cleared after the migration so
			// the work runs once per launch.
			if(mBookMgr.mIsUpdateDB)
			{
				Manager oldMgr = Manager.getInstance();
				
				Message newMsg = new Message();
				newMsg.what = mMsgId_UpdateAppMsg;
				// Front of the queue, so the status text appears before the long migration calls
				// block this thread.
				mMsgHandler.sendMessageAtFrontOfQueue(newMsg);
				
				// Both migration calls run in order on the background thread: the old manager's
				// first-time migration, then the book-info import.
				oldMgr.initFirst_Migration(mThis, mBookMgr);
				ImportBook.migrationBookInfo(mThis, mBookMgr);
				
				mBookMgr.mIsUpdateDB	= false;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A cancelled task posts the same message, so the screen never stops on the loading
			// view.
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_LoadedContentNoti, 100);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_LoadedContentNoti, 100);
		}
	}
    
    /**
     * Loads library content off the main thread. The first flag registers the bundled books and
     * the second reads the user's books from the database; with both false it only updates the
     * status text.
     */
    private class ContentsLoadTask extends AsyncTask<String, Integer, Void> {
		ProgressDialog progressDialog = null;
		String	mDlgMsg	= "";
		boolean	mIsPreloadBook	= false;
		boolean mIsLoadBook	= false;
		
		public ContentsLoadTask(boolean isPreloadBook, boolean isLoadBook) {
			mIsPreloadBook	= isPreloadBook;
			mIsLoadBook	= isLoadBook;
			
			mDlgMsg	= mThis.getResources().getString(R.string.book_download_prepare);
			progressDialog = null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... param) 
		{
			// The push registration calls run on this worker thread before the book work.
			regPushIdentifier();
			
			// The bundled books go in first, so the library read below lists them.
			if(mIsPreloadBook)
			{
				_regDefaultBook();
			}
			
			if(mIsLoadBook)
			{
				Message newMsg = new Message();
				newMsg.what = mMsgId_LoadBookInfoNoti;
				mMsgHandler.sendMessageAtFrontOfQueue(newMsg);
				
				// Fills the book list for the current user, then refreshes expiry dates from it.
				mBookMgr.selectDB_Book(mThis, 0, -1, mBookMgr.getUserId());
				mBookMgr.updateExpireDate(mThis);
			}
			else
			{
				// Nothing to load here, because startWorkProcess picks this branch only when the
				// book list already has entries.
				Message newMsg = new Message();
				newMsg.what = mMsgId_LoadBookInfoNoti;
				mMsgHandler.sendMessageAtFrontOfQueue(newMsg);
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// A finished load waits 500 ms before the version step, which leaves the last status
			// text on screen for a moment.
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_LoadedContentNoti, 500);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_LoadedContentNoti, 100);
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.lat_intro);

        //** Screen Size 확인
        {
        	m_nScreenSizeW = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();	//** 스크린 넓이
        	m_nScreenSizeH = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();	//** 스크린 높이
        }

        mStartErrorMsg = new StringBuilder();
        // Any startup error is appended to mStartErrorMsg instead of being thrown. onResume then
        // reads it to choose the error path.
        mBookMgr = v_InitBookMgr(mStartErrorMsg);
        
        // From here on, network and disk writes on the main thread are logged, not blocked. The
        // book-manager setup just above is not covered.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().detectDiskWrites().penaltyLog().build());
        
        mThis = this;
        
        //** 캐쉬폴더 삭제
        {
        	// The cache folder's contents are removed on every creation, so each launch starts
        	// with an empty cache.
        	String strPath	= getCacheDir() + "/";
        	File fileDir	= new File(strPath);
        	IPubUtility.deleteChildAll(fileDir);
        }
       

      //** 가장 먼저 체크 해야하는 것은 초기 저장되는 폴더가 있는지의 여부
      {
    	  // No book folder means no library yet, which marks this as a first run.
    	  if(IPubUtility.isHasFileFolder(ConfigPath.m_defPathBook) == false)
          {
    		  m_regDefaultBook	= true;
          }
    	  else
    	  {
    		  m_regDefaultBook	= false;
    	  }
      }
      
      m_Splash = (LinearLayout)findViewById(R.id.Lib_AreaLayout_Splash); 

      // Push registration needs the shared push manager and the saved flags, which are read later
      // on both the push thread and the content task.
      mPushMgr = GCMFingerPushManager.getInstance(this);
  		mPrefMgr = new PrefMgr(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// The startup sequence runs once per instance. Later resumes do nothing here, except returning
		// from the store after the optional update, which goes on to the library.
		if(mIsStartResume == false)
		{
			mIsStartResume	= true;
			
			//** 시작 에러 시 처리 Arrange
			if(mStartErrorMsg != null && mStartErrorMsg.toString().equals("") == false)
			{
				// Startup errors skip the network, animation and library work completely. The user
				// only sees the error dialog.
				mMsgHandler.sendEmptyMessageDelayed(mMsgId_ExitByError, 100);
			}
			else
			{
				// Registers the device for push once per install. A completed call, or server code
				// "504" in onError, sets "Push_isRegDevice". Other errors leave the flag unset, so
				// the next launch tries again.
				mThreadPush = new Thread(new Runnable()
		        {
		            public void run()
		            {
		            	try 
		        		{
		    				//** 푸시 디바이스 등록 - 시작 시에 한번만 한다.
		    				if(mPrefMgr.getBoolean("Push_isRegDevice", false) == false)
		    					mPushMgr.setDevice(new NetworkUtility.NetworkDataListener() {
		    					// In this callback only code "504" counts as success, marking the
		    					// device as already registered.
		    					public void onError(String code, String errorMessage)
		    					{
		    						//	플렛폼과 연동된 에러메시지를 통해 에러발생시 대응하는 코드
		    						//	504:이미 존재하는 Device
		    						if(code.equals("504"))
		    							mPrefMgr.setBoolean("Push_isRegDevice", true);
		    					}
		    					public void onComplete(String code,String resultMessage,ArrayList<?> DataList,Integer TotalArticleCount,Integer CurrentPageNo)
		    					{
		    						//	플렛폼과 연동된 성공메시지를 통해 성공시 대응하는 코드
		    						mPrefMgr.setBoolean("Push_isRegDevice", true);
		    					}
		    					public void onCancel()
		    					{ 
		    					}
		    				}); 
		    			}
		    			catch (Exception e) 
		    			{
		    			}
		            }
		        }
		        );	
				try 
				{
					mThreadPush.join();
				}
				catch (InterruptedException e) {}
				// The registration runs alongside the version check. Nothing waits for it;
				// regPushIdentifier only reads the flag it sets.
				mThreadPush.start();
				
				// The check runs only when a network connection is reported. Its exceptions are
				// swallowed, so failing to reach the server leaves mIsCheckVersion false and does
				// not stop startup.
				mThread = new Thread(new Runnable()
	            {
	                public void run()
	                {
	                	try 
	                	{
	                		//** 컨텐츠 서버 버전 체크
		                    {
		                    	if(IPubUtility.isConnectedNetworkService(mThis))
		                    	{
		                    		mIsCheckVersion	= false;
				                	mIsCheckVersion	= v_checkReaderVer(mBookMgr);
				                	mBookMgr.initServerTime();
		                    	}
		                    }
	                	} catch (Exception e) 
	                	{
	                		
						}
	                }
	            }
	            );	
				
				mThread.start();
				try 
				{
					// onResume blocks here until the check and the server-time setup finish. Only
					// after that is the animation scheduled.
					mThread.join();
				}
				catch (InterruptedException e) {}
				
				
				//** 인트로 Animation 처리
				{
					// Timeline: the fade starts 300 ms from now, lasts 300 ms, and the work
					// process starts 100 ms after it ends.
					mMsgHandler.sendEmptyMessageDelayed(mMsgId_StartAni, 300);
				}
			}
		}
		else if(mIsGoStoreForOption)
		{
			// The user is back from the optional-update store page. The flag is cleared first so a
			// later resume does not open the library twice.
			mIsGoStoreForOption	= false;
			goLibrary();
		}
	}
		
	//** WorkProcess 시작
	public void startWorkProcess()
	{
		// A pending migration takes priority. The first-run preload offer and the library read
		// wait until a later launch.
		if(mBookMgr.mIsUpdateDB)
		{
			AppUpdateTask appUpdateTask = new AppUpdateTask();
			appUpdateTask.execute("");
		}
		else
		{
			// First run (no book folder yet): offer the bundled books before reading the library.
			if(m_regDefaultBook)
			{
				mMsgHandler.sendEmptyMessage(mMsgId_PreloadBook);
			}
			else if(mBookMgr.getBookList().size() == 0)
			{
				// An empty list means the database still has to be read, so the task reads it.
				ContentsLoadTask downloadBookTask = new ContentsLoadTask(false, true);
				downloadBookTask.execute("");
			}
			else
			{
				ContentsLoadTask downloadBookTask = new ContentsLoadTask(false, false);
				downloadBookTask.execute("");
			}
		}
	}
	
	//** 무료도서 등록
	private void doPreloadBook()
	{		
		String strMsg	= "무료도서를 등록하시겠습니까?";
		new AlertDialog.Builder(this)
    	.setTitle("무료도서 등록")
    	.setMessage(strMsg)
    	.setNegativeButton("닫기", new DialogInterface.OnClickListener() 
    	{
    		// Closing still goes on to read the library, only without the bundled books.
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			//** WorkProcess 시작 - 서재정보 등록
				mMsgHandler.sendEmptyMessageDelayed(mMsgId_LoadBook, 300);
    		}
    	})
    	.setPositiveButton("등록하기", new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			// Both buttons wait 300 ms before posting, so the dialog is gone before the next
    			// step starts.
    			mMsgHandler.sendEmptyMessageDelayed(mMsgId_PreloadBook_reg, 300);
    		}
    	})
    	.setCancelable(false)
    	.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// Returning true consumes every key, including Back. Together with
				// setCancelable(false), the user has to pick a button.
				return true;
			}
		})
    	.show();
	}
	
	//** 무료 도서 등록하기
	private void regPreloadBook()
	{
		// Registers the bundled books and then reads the library from the database, in one
		// background task.
		ContentsLoadTask downloadBookTask = new ContentsLoadTask(true, true);
		downloadBookTask.execute("");
	}
	
	//** 서재 정보 읽어오기
	private void doLoadBook()
	{
		ContentsLoadTask downloadBookTask = new ContentsLoadTask(false, true);
		downloadBookTask.execute("");
	}
	
	//** 인트로 페이지 Animation 시작
	public void startIntroAni()
	{
		// The loading image is shown here and faded in. The work process starts only when the fade
		// ends.
		ImageView imgView = (ImageView)findViewById(R.id.PreEmbeded_Loading_View);
		imgView.setVisibility(View.VISIBLE);
		
		AnimationSet aniSet = new AnimationSet(true);
		aniSet.setInterpolator(new LinearInterpolator());
		
		Animation alpha	= new AlphaAnimation(0, 1);
		alpha.setDuration(300);
		alpha.setDuration(300);
		
		alpha.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation listener is the only path from the intro animation to
				// startWorkProcess.
				mMsgHandler.sendEmptyMessageDelayed(mMsgId_StartWorkProcess, 100);
			}
		});
		
		aniSet.addAnimation(alpha);
		imgView.startAnimation(aniSet);
	}
	
	private void _regDefaultBook()
	{
		// Each array entry describes one bundled book as a list of fields, and the loop registers
		// them one after another on the task's thread.
		String[] preEmbededBooks = this.getResources().getStringArray(R.array.pre_embeded_book);
		for(int k = 0; k < preEmbededBooks.length; k++)
		{
			Message newMsg = new Message();
			newMsg.what = mMsgId_PreloadBookNoti;
			// Posted at the front of the queue, so the counter updates before this book's
			// registration work.
			newMsg.arg1 = preEmbededBooks.length;
			newMsg.arg2 = k + 1;
			mMsgHandler.sendMessageAtFrontOfQueue(newMsg);
			
			String strBookInfos = preEmbededBooks[k];
			List<String> listMSG = new LinkedList<String>();
			
			// StringTokenizer treats each '#' as a separate delimiter and drops empty tokens.
			// Every field must be non-empty, or the fixed indices below shift. An entry also needs
			// at least 25 fields, or get(24) throws and ends the task.
			StringTokenizer stUrl = new StringTokenizer(strBookInfos, "##");
			while (stUrl.hasMoreTokens()) 
			{
				listMSG.add(stUrl.nextToken());
			}
			
			// Fields 0, 1, 8 and 17 are not read. The buy type of a bundled book is always the
			// preload type and does not come from the entry.
			String strGrpTitle = listMSG.get(11);
			String strGrpAuthor = listMSG.get(12);
			String strGrpPublisher = listMSG.get(13);
			String strBookTitle = listMSG.get(14);
			String strAuthor = listMSG.get(15);
			String strPublisher = listMSG.get(16);
			int	nBuyType = ConfigValue.gBuyType_Preload;
			String strFileSize = listMSG.get(18);
			int	nGoodsType = ConfigValue.gGoodsType_ONE_VOLUME;
			int	nGrpType = ConfigValue.gGrpType_Single;
			String strGoodsType = listMSG.get(19);
			// Maps the goods-type text to goods and group types. Unknown text falls back to single
			// volume.
			if(strGoodsType.equals("ONE_VOLUME"))
			{
				nGoodsType = ConfigValue.gGoodsType_ONE_VOLUME;
				nGrpType = ConfigValue.gGrpType_Single;
			}
			else if(strGoodsType.equals("ONE_PLUS_ONE"))
			{
				nGoodsType = ConfigValue.gGoodsType_ONE_PLUS_ONE;
				nGrpType = ConfigValue.gGoodsType_ONE_VOLUME;
			}
			else if(strGoodsType.equals("SERIES"))
			{
				nGoodsType = ConfigValue.gGoodsType_SERIES;
				nGrpType = ConfigValue.gGrpType_Package_Single;
			}
			else if(strGoodsType.equals("SERIAL"))
			{
				nGoodsType = ConfigValue.gGoodsType_SERIAL;
				nGrpType = ConfigValue.gGrpType_Package_Single;
			}
			else if(strGoodsType.equals("PACKAGE"))
			{
				nGoodsType = ConfigValue.gGoodsType_PACKAGE;
				nGrpType = ConfigValue.gGrpType_Package_Single;
			}
			else
			{
				nGoodsType = ConfigValue.gGoodsType_ONE_VOLUME;
				nGrpType = ConfigValue.gGrpType_Single;
			}
			
			String strGrpCoverFileUrl = listMSG.get(20);
			// Each URL field is percent-decoded before it is stored.
			strGrpCoverFileUrl = URLDecoder.decode(strGrpCoverFileUrl);
			String strGrpThumbFileUrl = listMSG.get(21);
			strGrpThumbFileUrl = URLDecoder.decode(strGrpThumbFileUrl);
			String strBookCoverFileUrl = listMSG.get(22);
			strBookCoverFileUrl = URLDecoder.decode(strBookCoverFileUrl);
			String strBookThumbFileUrl = listMSG.get(23);
			strBookThumbFileUrl = URLDecoder.decode(strBookThumbFileUrl);
			
			int nGrpConclude = 1;
			try{
				// A missing or non-numeric value keeps the default of 1.
				nGrpConclude = Integer.parseInt(listMSG.get(24));
			} catch(Exception e)
			{}
			
			String	strBookKey = listMSG.get(2);
			// The asset named after the book key plus ".epub" is copied into the temporary folder.
			// For key "A1" the path is the temp folder followed by "A1.epub". On a copy failure
			// the path is empty.
			String strEPubFilePath = _getRegEPubPath(strBookKey + ".epub");
			String	strGrpKey	= listMSG.get(3);
			String	strNextBookKey	= listMSG.get(4);
			String	strBookOrder	= listMSG.get(5);
			String	strBookTotalSize	= listMSG.get(6);
			String	strEndDate	= listMSG.get(7);
			String	strFileType	= listMSG.get(9);
			String	strNextFileType	= listMSG.get(10);
			
			ImportBook.regPreloadItem(mThis, strBookKey, mBookMgr, strEPubFilePath, mBookMgr.mBookThumbWidth, mBookMgr.mBookThumbHeight, strEndDate, 
					strGrpKey, strNextBookKey, strBookOrder, strBookTotalSize, strFileType, strNextFileType,
					strGrpTitle, strGrpAuthor, strGrpPublisher, strGrpCoverFileUrl, strGrpThumbFileUrl,
					strBookTitle, strAuthor, strPublisher, strBookCoverFileUrl, strBookThumbFileUrl,
					nGoodsType, nBuyType, strFileSize, nGrpType, nGrpConclude);
		}
		
		//** 버전명시
		try
		{
			// Writes a small XML marker with version 105 to a fixed path. Write errors are
			// ignored, and the books registered above are kept.
			FileOutputStream fileOutputStream = new FileOutputStream(ConfigPath.m_defPathBook_105);
			OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, "UTF-8");
			writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><Data><V>" + "105" + "</V></Data>");
			writer.flush();
			writer.close();
			fileOutputStream.close();
		}catch(Exception e)
		{}
		
		//** 임시폴더 삭제
		{
			// The temporary folder is removed only after the loop, when every item has been
			// registered from its copied file.
			IPubUtility.deleteFileAll(new File(ConfigPath.m_defPreEmbededPath));
		}
	}
	
	/**
	 * Copies an asset into the temporary folder in 8 KB blocks and returns the copy's path. Any
	 * IOException, such as a missing asset, returns "" instead. An existing file with the same
	 * name is overwritten.
	 */
	private String _getRegEPubPath(String strAssetFileName)
	{
		//** asset의 epub를 PreEmbeded 폴더에 복사한다.
		File fileDir	= new File(ConfigPath.m_defPreEmbededPath);
		if(fileDir.exists() == false)
		{
			// The folder is created on first use. The deletion at the end of _regDefaultBook
			// removes it again.
			fileDir.mkdirs();
		}
		String strEPubFilePath = ConfigPath.m_defPreEmbededPath + strAssetFileName;
		
		AssetManager assetManager = getAssets();
		try
		{
			// Both streams are closed in the nested finally blocks, even when the read or write
			// throws.
			InputStream is = assetManager.open(strAssetFileName);
			FileOutputStream fos = null;
			try
			{
				File f = new File(strEPubFilePath);
				fos = new FileOutputStream(f);
				BufferedOutputStream bos = new BufferedOutputStream (fos);
				
				byte[] buffer = new byte[8*1024];
				int count = 0;
				while((count = is.read(buffer,0,buffer.length))!=-1)
				{
					bos.write(buffer,0,count);
				}
				
				bos.flush();
				bos.close();
			}
			finally
			{
				try
				{
					is.close();
				}
				finally
				{
					if(fos != null)
					{
						fos.close();
					}
				}
			}
		}catch(IOException ioe)
		{
			strEPubFilePath	= "";
		}
		
		return strEPubFilePath;
	}
	
	private void _hideDefaultRegBookAreaLayout()
	{	
		// Without a network connection, no version comparison takes place and the library opens
		// directly.
		if(IPubUtility.isConnectedNetworkService(this))
		{
			PackageInfo pinfo = null;
			try 
			{
				pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			}catch(PackageManager.NameNotFoundException e)
			{}
			
			// Stays 0 if the package info cannot be read, so any positive server code would then
			// count as newer.
			int verCode = 0;
	        
	        if(pinfo != null)
	        {
	        	verCode = pinfo.versionCode;
	        	String	versionName = pinfo.versionName;
	        }
	        
	        // The forced check comes before the optional one. For example, with a forced code of 6
	        // and a latest code of 8, installed 5 gets the forced dialog, 7 the optional one, and
	        // 8 opens the library.
	        if(verCode < mBookMgr.getForceVerCode())
	        {
	        	//** 강제 업데이트 처리
	    		String	strMsg	= "필수 업데이트가 포함되어 있어 업데이트를 하지 않으시면 이용이 불가능합니다.";
	    		strMsg	+= "\n업데이트 후 이용해 주세요.";
	    		strMsg	+= "\n지금 다운로드 하시겠습니까?";
	    		strMsg	+= "\n(3G/4G 망 이용시 데이터통화료는 가입하신 요금제에 따라 차감/별도 부과됩니다.)";
	    		
	    		new AlertDialog.Builder(this)
	        	.setTitle("업데이트 알림")
	        	.setMessage(strMsg)
	        	.setNegativeButton("종료", new DialogInterface.OnClickListener() 
	        	{
	        		public void onClick(DialogInterface dialog, int whichButton) 
	        		{
	        			// Exiting marks the process for shutdown in onDestroy and then finishes.
	        			finishReaderForForce();
	        		}
	        	})
	        	.setPositiveButton("업데이트", new DialogInterface.OnClickListener()
	        	{
	        		public void onClick(DialogInterface dialog, int whichButton) 
	        		{
	        			updateApp();
	        		}
	        	})
	        	.setCancelable(false)
	        	.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						return true;
					}
				})
	        	.show();
	        }
	        else if(verCode < mBookMgr.getVerCode())
	        {
	        	//** 선택 업데이트 처리
	    		String	strMsg	= "원활한 서비스 이용을 위해 최신 버전으로 업데이트 하세요.";
	    		strMsg	+= "\n업데이트를 하지 않더라도 이용이 가능하지만 일부 기능상 오류가 발생할 수 있습니다.";
	    		strMsg	+= "\n지금 다운로드 하시겠습니까?";
	    		strMsg	+= "\n(3G/4G 망 이용시 데이터통화료는 가입하신 요금제에 따라 차감/별도 부과됩니다.)";
	    		
	    		new AlertDialog.Builder(this)
	        	.setTitle("업데이트 알림")
	        	.setMessage(strMsg)
	        	.setNegativeButton("취소", new DialogInterface.OnClickListener() 
	        	{
	        		public void onClick(DialogInterface dialog, int whichButton) 
	        		{
	        			goLibrary();
	        		}
	        	})
	        	.setPositiveButton("업데이트", new DialogInterface.OnClickListener()
	        	{
	        		public void onClick(DialogInterface dialog, int whichButton) 
	        		{
	        			// Set before leaving for the store, so the return through onResume, or a
	        			// failed launch, continues to the library.
	        			mIsGoStoreForOption	= true;
	        			updateApp();
	        		}
	        	})
	        	.setCancelable(false)
	        	.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						return true;
					}
				})
	        	.show();
	        }
	        else
	        {
	        	// The installed version is current, so the library opens without a prompt.
	        	goLibrary();
	        }
		}
		else
		{
			goLibrary();
		}
	}
	
	/**
	 * Opens the web store activity and closes the intro, so Back does not return here.
	 */
	private void goWebStore()
	{		
		//** WebStore 띄우기
		Intent intent = new Intent(this, WebStoreActivity.class);
		startActivity(intent);			
		finish();
	}
	
	/**
	 * Stops the version-check thread before leaving. Each attempt has its own try block, so an
	 * exception from one attempt, or from calling a cleared thread, is caught and the library
	 * still opens. The intro then finishes.
	 */
	private void goLibrary()
	{
		try
		{
			if(mThread.isAlive())
			{
				mThread.stop();
			}
		}catch(Exception e)
		{
			Log.v("thread1", "thread error1");
		}
		
		try
		{
			mThread.suspend();
			mThread	= null;
		}catch(Exception e)
		{
			Log.v("thread1", "thread error2");
		}
		
		try
		{
			mThread.interrupt();
			mThread	= null;
		}catch(Exception e)
		{
			
		}
		
		//** Library 띄우기
		{
			// finish() after startActivity takes the intro off the back stack.
			Intent intent	= new Intent(this, LibActivity.class);
			startActivity(intent);			
			finish();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
			
		// Runs only after the forced-update exit. The cache is cleared, the BookMgr singleton is
		// released and the process ends, so no state is left for the next launch.
		if(mIsExitForUpdate)
		{
			deleteCache();
			BookMgr.destroy();
			System.exit(0);
		}
	}
	
	private void deleteCache()
    {
    	// Empties the cache folder itself but keeps the folder.
    	String strPath	= getCacheDir() + "/";
    	File fileDir	= new File(strPath);
    	IPubUtility.deleteChildAll(fileDir);
    }
	
	//** 강제 종료
	private void finishReaderForForce()
	{
		// The flag has to be set before finish(), because onDestroy reads it.
		mIsExitForUpdate = true;
		finish();
	}
	
	private void updateApp()
	{
		// Opens the app's store page through the market: scheme. The intro stays open behind it.
		// Without a store on the device the optional update goes on to the library.
		Intent readerIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.LanreRo.Eink"));
		// The store page is opened on top of this activity. For the optional update, onResume
		// continues once the user comes back.
		try {
			startActivity(readerIntent);
		} catch (ActivityNotFoundException e) {
			Log.w("IntroActivity", e);
			// A missing store app is only logged on the forced path, where the dialog is already
			// gone.
			if(mIsGoStoreForOption)
			{
				mIsGoStoreForOption	= false;
				goLibrary();
			}
		}
	}
	
	private void exitByErrorMsg()
	{
		// Shows the collected startup error text, and the OK button is the only way to close the
		// screen.
		new AlertDialog.Builder(this).setTitle("알림").setMessage(mStartErrorMsg.toString())
		 .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	 		public void onClick(DialogInterface dialog, int whichButton) {
	 			_finish();
	 		}
	 	})
	 	.setCancelable(false)
    	.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				return true;
			}
		 })
	 	.show();
	}
	
	private void _finish()
	{
		finish();
	}

	/**
	 * Works in steps across launches. It needs the device flag from the registration thread, then
	 * registers the app identifier, then sends the push-type settings. Each step runs only if its
	 * own flag is still unset.
	 */
	private void regPushIdentifier()
	{
		if(mPrefMgr.getBoolean("Push_isRegDevice", false) == true)
		{
			if(mPrefMgr.getBoolean("Push_isRegIdentifier", false) == false)
			{
				// The saved "AppUUID" is used as the identifier, or an empty string when none has
				// been saved.
				String	strAppIdentifier	= mPrefMgr.getString("AppUUID", "");
				
				mPushMgr.setIdentity(strAppIdentifier, new NetworkUtility.NetworkObjectListener() 
				 {	
					 public void onError(String code, String errorMessage)
					 {
						 
					 }
					 
					 public void onComplete(String code, String resultMessage, JSONObject dataObject, Integer totalCount, Integer currentPageNo)
					 {
						// The push-type settings are sent right after the identifier succeeds. An
						// error leaves the flag unset, so the next launch retries.
						mPrefMgr.setBoolean("Push_isRegIdentifier", true);
						_regPushIdentifier();
					 }
					 
					 public void onCancel()
					 {
						 
					 }
				 });
			}
			else
			{
				// The identifier is already registered, so only the push-type settings may still
				// need sending.
				if((mPrefMgr.getBoolean("Push_isRegPushType", false) == false))
				{
					_regPushIdentifier();
				}
			}
		}
	}
	
	private void _regPushIdentifier()
	{
		PushMsgInfoPrcl	pushPrcl	= null;
		// Both push types default to enabled when the user has never chosen them.
		boolean			isRegEvent	= mPrefMgr.getBoolean("PushType_Event", true);
		boolean			isRegPrivate= mPrefMgr.getBoolean("PushType_Private", true);
		String			strAppIdentifier	= mPrefMgr.getString("AppUUID", "");
		
		pushPrcl = new PushMsgInfoPrcl();
    	// The flag is set only when the send reports success, so a failed send is tried again on
    	// the next launch.
    	if(pushPrcl.sendPushMsgInfo(mBookMgr, ConfigPath.m_defRegPushInfo, strAppIdentifier, mBookMgr.getUserId(), isRegEvent, isRegPrivate) == true)
    	{
    		mPrefMgr.setBoolean("Push_isRegPushType", true);
    	}
	}
}
