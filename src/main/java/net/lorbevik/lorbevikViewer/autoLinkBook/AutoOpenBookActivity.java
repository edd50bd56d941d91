/*
 * Opens a book file handed in through the launching intent's data URI: it trims the path, keeps
 * the screen on, and registers the file on a background AsyncTask while a loading animation runs.
 * The task reaches the UI thread only through m_RegBookHandler: message 1009 starts the animation,
 * 1004 opens the book or just finishes, and 1008 backs out after an exception. mFileType starts as
 * the extension check and _regEPub can clear it, which decides in goOpenBook whether
 * OpenBookActivity is started. The wake lock taken in onCreate is released in onDestroy.
 */
package net.lorbevik.lorbevikViewer.autoLinkBook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgmt.Manager;
import net.lorbevik.lorbevikViewer.mgmt.UIUtility;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class AutoOpenBookActivity extends Activity {

	/**
	 * Screen-bright wake lock held from onCreate until onDestroy, so the display stays on while
	 * the file is registered.
	 */
	PowerManager.WakeLock m_WakeLock = null;
	
	Manager m_Manager = null;
	AutoOpenBookActivity m_This = null;

	String m_strLocalEPubPath = "";

	int		m_nWidth = 0;
	int		m_nHeight = 0;
	
	AnimationDrawable mAni = null;
	
	// 1: epub, 0: other
	int mFileType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	
		setContentView(R.layout.auto_link_book_local);
		
		m_This = this;
		m_nWidth = ((WindowManager) (this.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth(); 
		m_nHeight = ((WindowManager) (this.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getHeight();
		
		Intent intent = getIntent();
		
		Uri uri = intent.getData();
		String strPath = uri.getPath();
	
		
		// A path starting with /mnt/ loses its first four characters but keeps the slash, so
		// /mnt/sdcard/a.epub becomes /sdcard/a.epub.
		if( strPath.substring(0, 5).equals("/mnt/") )
		{
			m_strLocalEPubPath = strPath.substring( 4, strPath.length() );
		}
		else
		{
			m_strLocalEPubPath = strPath;
		}
		
		// The extension check ignores case, so Book.EPUB counts as EPUB and book.pdf does not.
		if( m_strLocalEPubPath.toLowerCase().endsWith(".epub") )
		{			
			mFileType = 1;
		}
		else
		{			
			mFileType = 0;
		}
		
		PowerManager pm =(PowerManager)getSystemService(Context.POWER_SERVICE);
		if(m_WakeLock == null){				
			m_WakeLock =pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,this.getClass().getName());
		}
		
		m_WakeLock.acquire();
		
		// init runs before the task is created, so the Manager singleton exists and its content is
		// loaded before registration starts.
		init();
		
		if( m_RegBookAsyncTask != null )
			m_RegBookAsyncTask = null;
		
		// Constructing the task already queues message 1009, so the animation is started on the UI
		// thread at about the time the background work begins.
		m_RegBookAsyncTask = new RegBookAsyncTask();
		m_RegBookAsyncTask.execute("");
	}
	
	private void init()
	{
		int nWidth = ((WindowManager) (this.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth(); 
		int nHeight = ((WindowManager) (this.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getHeight();
	
		// Manager is created lazily; createInstance is called only when getInstance still returns
		// null.
		m_Manager = Manager.getInstance();
		if( m_Manager == null )
		{
			Manager.createInstance();
			m_Manager = Manager.getInstance();
		}

		LinearLayout lockLoadingLat = (LinearLayout)findViewById(R.id.AutoLink_Loading_Layout);
		ImageView lockLoadingView = (ImageView)findViewById(R.id.AutoLink_Loading_View);
		// The loading image is removed and added back so that it gets a fixed 48dp square size,
		// converted to pixels for this display.
		lockLoadingLat.removeView(lockLoadingView);
		
		
		int size = (int)UIUtility.getPxFromDp(48, this);
		lockLoadingLat.addView(lockLoadingView, new LinearLayout.LayoutParams(size, size));

		if( !m_Manager.m_bInit  )
		{
			m_Manager.initFirst_loadContent(this);
		}
	}
	
	

	/**
	 * Runs registration off the UI thread and hands each outcome to m_RegBookHandler as a message
	 * code instead of calling the activity's navigation methods directly.
	 */
	private class RegBookAsyncTask extends AsyncTask<String, Void, Void>{
		private ProgressDialog dialog = null;
		
		public RegBookAsyncTask() {
			m_RegBookHandler.sendEmptyMessageDelayed(1009, 3);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... param) {
			try {	
				// Only EPUB files are registered; other files go straight to stopping the
				// animation and posting 1004, and goOpenBook then only finishes.
				if( mFileType == 1 )
				{
					_regEPub();	
				}
				
				stopAnimation();
				
				// goOpenBook runs about 10 ms later on the UI thread and reads mFileType, which
				// _regEPub may have set to 0.
				m_RegBookHandler.sendEmptyMessageDelayed(1004, 10);
						
			}
			catch (Exception e) {				
				// On any exception the task cancels itself, and message 1008 makes goFinish leave
				// the activity instead of opening a book.
				cancel(true);
				m_RegBookHandler.sendEmptyMessage(1008);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {			
			dialog = null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Registers the file as the local import does and makes it the book OpenBookActivity opens.
	 * A file that is already on the shelf, or is no EPUB, is not opened.
	 */
	private void _regEPub()
	{
		BookMgr mgr = BookMgr.getInstance();
		// When the book list is empty, the book system is first initialised with the screen size
		// and the book rows for the current user are selected before the new item is registered.
		if( mgr.getBookList().size() == 0 )
		{
			mgr.initFirst_System(new StringBuilder(), this, m_nWidth, m_nHeight);
			mgr.selectDB_Book(this, 0, -1, mgr.getUserId());
		}
		String strBookKey = IPubUtility.getLocalBookKey();
		// A non-zero result from regItem clears mFileType, so the queued 1004 message finishes the
		// activity without starting OpenBookActivity.
		if( ImportBook.regItem(this, strBookKey, mgr, m_strLocalEPubPath, mgr.mBookThumbWidth, mgr.mBookThumbHeight) != 0 )
		{
			mFileType = 0;
			return;
		}
		// Looked up by the same key that was passed to regItem; its cover and stored data are
		// loaded before it becomes the selected book.
		Book book = mgr.getBook(strBookKey);
		book.loadCover();
		mgr.selectDB_BookDatas(this, book);
		mgr.setSelectedBook(book);
	}

	RegBookAsyncTask m_RegBookAsyncTask = null;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, which is the UI thread.
	 */
	Handler m_RegBookHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.what)
			{			
				case 1004:
					goOpenBook();
					break; 
				case 1008:
					goFinish();
					break; 
				case 1009:
					startAnimation();
					break; 
			}
		}
	};	
	
    /**
     * OpenBookActivity is started only while mFileType is still 1, with PrevActivityMode set to
     * Flash; in every case this activity then finishes.
     */
    public void goOpenBook()
    {
    	if( mFileType == 1 )
    	{
    	    Intent intent; 
    	    intent = new Intent(this, OpenBookActivity.class);
    	    intent.putExtra("PrevActivityMode", "Flash");
    	    startActivity(intent);
    	}
    	
    	finish();
    }
    
    public void goFinish()
    {
    	onBackPressed();
    }

    @Override
    protected void onDestroy()
    {    

    	// The null check and reset mean the lock acquired in onCreate is released once at most.
    	if(m_WakeLock != null){
    		m_WakeLock.release();
    		m_WakeLock =null;
    	}

    	super.onDestroy();
    }
    
    public void startAnimation()
    {
    	// mAni keeps the new repeating drawable so that stopAnimation can stop it later.
    	mAni = new AnimationDrawable();
    	mAni.setOneShot(false); //애니메이션 반복 설정
    	 
    	ImageView imageView = (ImageView)findViewById(R.id.AutoLink_Loading_View);
		imageView.setBackgroundDrawable(mAni);
		// start is posted to the view's queue instead of being called here, so it runs only after
		// the drawable has been set on the view.
		imageView.post(new Starter());
    }
    
    class Starter implements Runnable {

		@Override
		public void run() {
			mAni.start();  // 애니메이션 시작           
		}
	}
    
    public void stopAnimation()
    {
		// mAni is still null if the task ends before message 1009 is handled; in that case there
		// is nothing to stop.
		if( mAni != null )
    	{
    		mAni.stop();
    	}
    }
	
}
