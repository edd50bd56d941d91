/*
 * Downloads and registers a batch of books inside a panel that shows per-book and overall
 * progress, then shows a summary. showLat resets state and views and queues a Ready message. On
 * that message doDownloadBookInfo asks the content server for the books' details, parses them into
 * mDownloadBookInfoList, and starts a worker thread that handles each book in turn: it checks the
 * rights status, updates books already on the shelf, and otherwise downloads the file over HTTP
 * and registers it. The worker sends UI updates back through m_handler, reading shared fields such
 * as mDownBookIndex and mCurPosValue. It polls mIsCancel, which the Cancel button sets, and ends
 * by sending DownloadEnd, which builds the result view.
 */
package net.lorbevik.lorbevikViewer.webstore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LanreRo.Eink.BaseActivity;
import com.LanreRo.Eink.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.ParseDownloadBookInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FileDownloadLat extends RelativeLayout{

	/**
	 * Per-book outcome codes stored in DownloadBookInfo.mResultStatus. In the summary, a book
	 * still at Ready counts as a failure.
	 */
	static int mResultCode_Ready = 0;
	static int mResultCode_Succ = 1;
	static int mResultCode_Fail = 2;
	static int mResultCode_Exist = 3;
	static int mResultCode_NoRights = 4;
	static int mResultCode_PastPeriod = 5;
	
	private static final int m_MsgHandler_DownloadBook_Single = 12031;
	private static final int m_MsgHandler_DownloadBook_Multi = 12032;
	
	BaseActivity mActivity = null;
	
	boolean mIsSelectedOneBook = false;
	
	List<String> mDownloadBookList = new LinkedList<String>();	
	List<DownloadBookInfo> mDownloadBookInfoList = new LinkedList<DownloadBookInfo>();
	Book mSelectedOneBook = null;
	
	/**
	 * Bytes per unit on the per-book progress bar, so the bar counts thousands of bytes.
	 */
	int mDefIncrease = 1000;
	
	/**
	 * The overall bar gives each book 100 units, so its max is the book count times 100.
	 */
	int mTotalMaxValue = 0;
	int mTotalCurPosValue = 0;
	
	/**
	 * One-based number of the book being processed, and the total number of books. Posted
	 * runnables read both to show "index/total".
	 */
	int mDownBookIndex = 0;
	int mDownBookTotalCnt = 0;
	
	/**
	 * Bytes written so far for the current book, and the per-book bar's max in thousand-byte
	 * units. Both are reset before each book.
	 */
	int mCurPosValue = 0;
	int mMaxValue = 0;
	
	TextView mDownloadTitle = null;
	TextView mDownloadStatus = null;
	TextView mDownloadTotal = null;
	
	ProgressBar mProgressTotal = null;
	ProgressBar mProgressSub = null;	
	
	TextView mPercentageValueTotal = null;
	TextView mPercentageValueSub = null;
	
	int mStatus = 0;
	
	/**
	 * Set on the UI thread by the Cancel button and polled by the worker thread and downloadBook
	 * at several checkpoints.
	 */
	boolean mIsCancel = false;
	
	/**
	 * True when the book details could not be fetched, could not be parsed, or came back empty.
	 * showDownloadResult then shows the failure screen instead of per-book results.
	 */
	boolean mIsFailBookInfoCreate = false;
	
    /**
     * Message ids for m_MsgHandler: Ready starts the info fetch, and DownloadEnd shows the
     * summary.
     */
    public final int MsgId_FileDownload_Ready = 10001;
    public final int MsgId_FileDownload_DownloadEnd = 10004;
    public final int MsgId_FileDownload_DownloadCancel = 10005;
	
    /**
     * Returning true consumes every touch that reaches the panel, so touches do not fall through
     * to views underneath it.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        return true;
    }
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view. doDownloadBookInfo and showDownloadResult therefore run on that thread.
     */
    Handler m_MsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MsgId_FileDownload_Ready:
            	doDownloadBookInfo();
            	break;
            case MsgId_FileDownload_DownloadEnd:
            	showDownloadResult();
            	break;
            }
        }
    };
    
	
	/**
	 * Each constructor casts the context to BaseActivity, so the panel must be inflated with that
	 * activity as its context or the cast throws.
	 */
	public FileDownloadLat(Context context) {
        super(context);
        
        mActivity = (BaseActivity) context;
	}
	
	public FileDownloadLat(Context context, AttributeSet attrs){
		super(context, attrs);
		
		mActivity = (BaseActivity) context;
	}
	
	public FileDownloadLat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mActivity = (BaseActivity) context;
	}
	
	/**
	 * Entry point: resets the counters and flags, binds the views, sizes the sections for single
	 * or batch mode, wires Cancel, and queues the Ready message that starts the work.
	 */
	public void showLat(List<String> downloadBookList, String strDownloadLoalRootPath) {
		mTotalMaxValue = 0;
		mTotalCurPosValue = 0;
		mCurPosValue = 0;
		mMaxValue = 0;
		
		mIsCancel = false;
		
		mIsFailBookInfoCreate = false;
		
		// clear() empties the list given by the previous call before the field is replaced. If a
		// caller passes the same list object again, it is emptied here.
		mDownloadBookList.clear();
		mDownloadBookList = downloadBookList;
		mDownloadBookInfoList.clear();
		
		// A list of one book, or of none, counts as single mode.
		if (downloadBookList.size() > 1) {
			mIsSelectedOneBook = false;
		} else {
			mIsSelectedOneBook = true;
		}
		
		mLocalRootPath = strDownloadLoalRootPath;
		
		mDownloadTitle = (TextView) findViewById(R.id.bookDownload_Title);
		mDownloadStatus = (TextView) findViewById(R.id.bookDownload_Status);
		mDownloadTotal = (TextView) findViewById(R.id.bookDownload_Total);
		
		mProgressSub = (ProgressBar) findViewById(R.id.bookDownloadProgressbar_Sub);
		mPercentageValueSub = (TextView) findViewById(R.id.bookDownloadValue_Sub);

		mProgressTotal = (ProgressBar) findViewById(R.id.bookDownloadProgressbar_Total);
		mPercentageValueTotal = (TextView) findViewById(R.id.bookDownloadValue_Total);
		
		{
        	LinearLayout progressbarSubLat = (LinearLayout) findViewById(R.id.bookDownloadProgressbar_SubLat);
        	LinearLayout.LayoutParams progressbarSubLatParams = (LinearLayout.LayoutParams) progressbarSubLat.getLayoutParams();
        	progressbarSubLatParams.width = LayoutParams.MATCH_PARENT;
        	progressbarSubLatParams.height = LayoutParams.WRAP_CONTENT;
        	progressbarSubLat.setLayoutParams(progressbarSubLatParams);
		}
		
		{
        	LinearLayout progressbarTotalLat = (LinearLayout) findViewById(R.id.bookDownloadProgressbar_TotalLat);
        	LinearLayout.LayoutParams progressbarTotalLatParams = (LinearLayout.LayoutParams) progressbarTotalLat.getLayoutParams();
        	progressbarTotalLatParams.width = LayoutParams.MATCH_PARENT;
        	
        	// In single mode the overall progress row gets zero height, which hides it while
        	// keeping its place in the layout.
        	if (mIsSelectedOneBook) {
        		progressbarTotalLatParams.height = 0;
        	} else {
        		progressbarTotalLatParams.height = LayoutParams.WRAP_CONTENT;
        	}
        	progressbarTotalLat.setLayoutParams(progressbarTotalLatParams);
		}

		{
        	LinearLayout cancelLat = (LinearLayout) findViewById(R.id.bookDownload_CancelLat);
        	LinearLayout.LayoutParams cancelLatParams = (LinearLayout.LayoutParams) cancelLat.getLayoutParams();
        	cancelLatParams.width = LayoutParams.MATCH_PARENT;
        	cancelLatParams.height = LayoutParams.WRAP_CONTENT;
        	cancelLat.setLayoutParams(cancelLatParams);
        	
        	Button btnCancel = (Button) findViewById(R.id.bookDownload_Cancel);
        	btnCancel.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				cancelDownloadBook();
    			}
    		});
        	
        	// Resets the Cancel caption and both bars through the message queue, after any label
        	// left by a cancel in the previous run.
        	m_handler.post(new Runnable() {
				public void run() {
					Button btnCancel = (Button) findViewById(R.id.bookDownload_Cancel);
					btnCancel.setText("다운로드 취소");
					
		    		mProgressSub.setProgress(0);
		    		mProgressTotal.setProgress(0);
				}
			});
		}
		
		{
        	// The result section stays collapsed until showDownloadResult expands it.
        	LinearLayout resultLat = (LinearLayout) findViewById(R.id.bookDownload_ResultLat);
        	LinearLayout.LayoutParams resultLatParams = (LinearLayout.LayoutParams) resultLat.getLayoutParams();
        	resultLatParams.width = LayoutParams.MATCH_PARENT;
        	resultLatParams.height = 0;
        	resultLat.setLayoutParams(resultLatParams);
		}
		
		mBookMgr = BookMgr.getInstance();
		
		{
			// Putting Ready at the front of the queue means doDownloadBookInfo runs before the
			// reset runnable posted above, since both handlers share one looper.
			Message newMsg = new Message();
			newMsg.what = MsgId_FileDownload_Ready;
			m_MsgHandler.sendMessageAtFrontOfQueue(newMsg);
		}
	}
	
	/**
	 * Collapses Cancel and the progress rows, builds the summary text from each book's
	 * mResultStatus, and sets up the Go and Close buttons.
	 */
	private void showDownloadResult() {
    	LinearLayout cancelLat = (LinearLayout) findViewById(R.id.bookDownload_CancelLat);
    	LinearLayout.LayoutParams cancelLatParams = (LinearLayout.LayoutParams) cancelLat.getLayoutParams();
    	cancelLatParams.width = LayoutParams.MATCH_PARENT;
    	cancelLatParams.height = 0;
    	cancelLat.setLayoutParams(cancelLatParams);
    	
    	String strResultMsg = "";
    	String strResultMsgExist = "";
    	String strFailBookTitle = "";
    	String strResultMsgFail = "";
    	String strResultMsgRO = "";
    	String strResultMsgPastPeriod = "";

    	int nResultCode_Succ = 0;
    	int nResultCode_Exist = 0;
    	int nResultCode_NoRights = 0;
    	int nResultCode_PastPeriod = 0;
    	int nResultCode_Fail = 0;
    	
    	// The per-book summary is built only when the book details were created. Otherwise a fixed
    	// failure message is shown.
    	if (mIsFailBookInfoCreate == false) {
    		mDownloadTitle.setText("도서 다운로드 결과");
        	
        	{
            	LinearLayout progressbarSubLat = (LinearLayout) findViewById(R.id.bookDownloadProgressbar_SubLat);
            	LinearLayout.LayoutParams progressbarSubLatParams = (LinearLayout.LayoutParams) progressbarSubLat.getLayoutParams();
            	progressbarSubLatParams.width = LayoutParams.MATCH_PARENT;
            	progressbarSubLatParams.height = 0;
            	progressbarSubLat.setLayoutParams(progressbarSubLatParams);

            	LinearLayout progressbarTotalLat = (LinearLayout) findViewById(R.id.bookDownloadProgressbar_TotalLat);
            	LinearLayout.LayoutParams progressbarTotalLatParams = (LinearLayout.LayoutParams) progressbarTotalLat.getLayoutParams();
            	progressbarTotalLatParams.width = LayoutParams.MATCH_PARENT;
            	progressbarTotalLatParams.height = 0;
            	progressbarTotalLat.setLayoutParams(progressbarTotalLatParams);
        	}
        	
        	// In single mode one message is chosen by priority: already on shelf, then no rights,
        	// then period expired, then failure, else success.
        	if (mIsSelectedOneBook) {
        		for(DownloadBookInfo downBkInfo : mDownloadBookInfoList)  {
        			if (downBkInfo.mResultStatus == mResultCode_Succ) {
        				nResultCode_Succ++;
        			} else if ((downBkInfo.mResultStatus == mResultCode_Fail) || (downBkInfo.mResultStatus == mResultCode_Ready)) {
        				nResultCode_Fail++;
        				strResultMsgFail = strResultMsgFail + downBkInfo.m_strBookTitle + "\n";
        			} else if (downBkInfo.mResultStatus == mResultCode_Exist) {
            			nResultCode_Exist++;
            			strResultMsgExist = strResultMsgExist + downBkInfo.m_strBookTitle + "\n";
        			} else if (downBkInfo.mResultStatus == mResultCode_NoRights) {
            			nResultCode_NoRights++;
            			strResultMsgRO = strResultMsgRO + downBkInfo.m_strBookTitle + "\n";
        			} else if (downBkInfo.mResultStatus == mResultCode_PastPeriod) {
            			nResultCode_PastPeriod++;
            			strResultMsgPastPeriod = strResultMsgPastPeriod + downBkInfo.m_strBookTitle + "\n";
        			}
        		}
        		
        		if (nResultCode_Exist > 0) {
        			strResultMsg = "도서가 서재에 존재합니다.";
        		} else if (nResultCode_NoRights > 0) {
        			strResultMsg = "도서의 다운로드 권한이 없습니다.";
        		} else if (nResultCode_PastPeriod > 0) {
        			strResultMsg = "도서의 다운로드 기간이 지났습니다.";
        		} else if (nResultCode_Fail > 0) {
        			strResultMsg = "도서의 다운로드가 실패했습니다.";
        		} else {
        			strResultMsg = "도서의 다운로드가 완료되었습니다.";
        		}
        	} else {    		
        		// In batch mode the first non-successful title is kept so it can be named in the
        		// summary.
        		for(DownloadBookInfo downBkInfo : mDownloadBookInfoList)  {
        			if (downBkInfo.mResultStatus == mResultCode_Succ) {
        				nResultCode_Succ++;
        			} else if ((downBkInfo.mResultStatus == mResultCode_Fail) || (downBkInfo.mResultStatus == mResultCode_Ready)) {
        				nResultCode_Fail++;
        				if (strFailBookTitle.equals("")) strFailBookTitle = downBkInfo.m_strBookTitle;
        				strResultMsgFail = strResultMsgFail + downBkInfo.m_strBookTitle + "\n";
        			} else if (downBkInfo.mResultStatus == mResultCode_Exist) {
        				nResultCode_Exist++;
            			if (strFailBookTitle.equals("")) strFailBookTitle = downBkInfo.m_strBookTitle;
            			strResultMsgExist = strResultMsgExist + downBkInfo.m_strBookTitle + "\n";
        			} else if (downBkInfo.mResultStatus == mResultCode_NoRights) {
        				nResultCode_NoRights++;
            			if (strFailBookTitle.equals("")) strFailBookTitle = downBkInfo.m_strBookTitle;
            			strResultMsgRO = strResultMsgRO + downBkInfo.m_strBookTitle + "\n";
        			} else if (downBkInfo.mResultStatus == mResultCode_PastPeriod) {
        				nResultCode_PastPeriod++;
            			if (strFailBookTitle.equals("")) strFailBookTitle = downBkInfo.m_strBookTitle;
            			strResultMsgPastPeriod = strResultMsgPastPeriod + downBkInfo.m_strBookTitle + "\n";
        			}
        		}
        		
        		// For example, with 5 books, 3 successes and 2 non-successes, the text reports 3
        		// completed, then the first failed title plus 1 more cancelled. With exactly one
        		// non-success, only that title is named.
        		strResultMsg = strResultMsg + nResultCode_Succ +  "권의 도서가 다운로드 완료되었습니다.\n";
        		
        		int nFailTotal = nResultCode_Exist + nResultCode_NoRights + nResultCode_PastPeriod + nResultCode_Fail;
        		if (nFailTotal == 1) {
        			strResultMsg = strResultMsg + strFailBookTitle + "가(이) 다운로드 취소되었습니다.";
        		} else if (nFailTotal > 1) {
        			strResultMsg = strResultMsg + strFailBookTitle + " 외 " + Integer.toString(nFailTotal - 1) + "권이 다운로드 취소되었습니다.";
        		}
        	}
    	} else {
    		mDownloadTitle.setText("도서정보 생성 실패");
    		
    		strResultMsg = "도서정보 생성에 실패했습니다.\n";    		
    		strResultMsg = strResultMsg + "관리자에게 문의하세요.";

        	{
            	LinearLayout progressbarSubLat = (LinearLayout) findViewById(R.id.bookDownloadProgressbar_SubLat);
            	LinearLayout.LayoutParams progressbarSubLatParams = (LinearLayout.LayoutParams) progressbarSubLat.getLayoutParams();
            	progressbarSubLatParams.width = LayoutParams.MATCH_PARENT;
            	progressbarSubLatParams.height = 0;
            	progressbarSubLat.setLayoutParams(progressbarSubLatParams);

            	LinearLayout progressbarTotalLat = (LinearLayout) findViewById(R.id.bookDownloadProgressbar_TotalLat);
            	LinearLayout.LayoutParams progressbarTotalLatParams = (LinearLayout.LayoutParams) progressbarTotalLat.getLayoutParams();
            	progressbarTotalLatParams.width = LayoutParams.MATCH_PARENT;
            	progressbarTotalLatParams.height = 0;
            	progressbarTotalLat.setLayoutParams(progressbarTotalLatParams);
        	}    		
    	}
		
    	TextView resultmsg = (TextView) findViewById(R.id.bookDownload_Result);
    	resultmsg.setText(strResultMsg);
    	
    	{
        	LinearLayout resultLat = (LinearLayout) findViewById(R.id.bookDownload_ResultLat);
        	LinearLayout.LayoutParams resultLatParams = (LinearLayout.LayoutParams) resultLat.getLayoutParams();
        	resultLatParams.width = LayoutParams.MATCH_PARENT;
        	resultLatParams.height = LayoutParams.WRAP_CONTENT;
        	resultLat.setLayoutParams(resultLatParams);
    	}
    	
    	Button btnGo = (Button) findViewById(R.id.bookDownload_NaviBtn_Go);
    	// The Go button depends on how many book details were built. With one it opens the book,
    	// with several it goes to the library, and with none it stays hidden.
    	if (mDownloadBookInfoList.size() == 1) {
    		if (mIsCancel) {
    			btnGo.setVisibility(View.INVISIBLE);
    		} else {
    			if (mSelectedOneBook == null) {
    				btnGo.setVisibility(View.INVISIBLE);
    			} else {
    				// If the book has a parent, the secret flag is read from the parent.
    				Book secretBook = mSelectedOneBook;

    				if (mSelectedOneBook.mParent != null) {
    					secretBook = mSelectedOneBook.mParent;
    				}
    				
					// While secret mode is on, a secret book cannot be opened from here. The Go
					// button is hidden and a note is added to the result text.
					if ((mBookMgr.mBookshelfSecretMode == ConfigValue.gBookshelfSecretMode_On) && (secretBook.mSecretMode == 1)) {
    					btnGo.setVisibility(View.INVISIBLE);
    					
    					strResultMsg = strResultMsg + "\n시크릿 대상 도서는 열 수 없습니다.\n시크릿 모드를 해제하거나\n시크릿 대상에서 제외하세요.";
    			    	resultmsg.setText(strResultMsg);
					} else {
						btnGo.setVisibility(View.VISIBLE);
						btnGo.setText("도서보기");
					}
    			}
    		}
    	} else if (mDownloadBookInfoList.size() > 1) {
    		btnGo.setVisibility(View.VISIBLE);
    		btnGo.setText("내서재 이동");
    	} else {
    		btnGo.setVisibility(View.INVISIBLE);
    	}
    	
    	// goNavi decides between library and reader from the size of the key list, not the size of
    	// the info list.
    	btnGo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goNavi();
			}
		});
    	
    	Button btnClose = (Button) findViewById(R.id.bookDownload_NaviBtn_Close);
    	btnClose.setText("닫기");
    	btnClose.setEnabled(true);
    	btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseFileDownloadLat();
			}
		});
	}
	
	/**
	 * Handler with an empty handleMessage, used only to post runnables. Every UI change from the
	 * worker thread goes through it.
	 */
	protected Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    BookMgr mBookMgr = null;
    String mLocalRootPath = "";
    /**
     * Runs on the handler thread. It fetches book details synchronously, then either flags a
     * failure and schedules DownloadEnd 100 ms later, or starts the worker thread.
     */
    private void doDownloadBookInfo() {
    	m_handler.post(new Runnable() {
			public void run() {
				mDownloadTitle.setText("다운로드할 도서 정보 생성");
				mDownloadStatus.setText(Integer.toString(mDownloadBookList.size()) + "권의 도서 정보를 생성중입니다.");
	        	mDownloadTotal.setText("0" + "/" + mDownloadBookList.size());
	    		mPercentageValueSub.setText("0%");
	    		mPercentageValueTotal.setText("0%");
			}
		});
    	
        // Book keys are joined with '!' in list order, so ["A","B","C"] becomes "A!B!C".
        String strBookKeys = "";
        for (String strKey : mDownloadBookList) {
        	if (strBookKeys.equals("")) {
        		strBookKeys = strKey;
        	} else {
        		strBookKeys = strBookKeys + "!" + strKey;
        	}
        }
        
        StringBuilder sbBookInfo = new StringBuilder();
	    // sbBookInfo receives the server's response text. Only RC_RO_Succ lets the flow continue.
	    int nResultCode = ContentServer.getBookInfo(sbBookInfo,
	    		mBookMgr.getDeviceId(),
	    		strBookKeys,
                 mBookMgr.getUserId());
	    
        if (nResultCode != ConfigValue.RC_RO_Succ) {
        	mIsFailBookInfoCreate = true;
        	m_MsgHandler.sendEmptyMessageDelayed(MsgId_FileDownload_DownloadEnd, 100);
        } else {
    	    ParseDownloadBookInfo parseBookInfo = new ParseDownloadBookInfo();
    	    if (-1 == parseBookInfo.parseBookInfo(mDownloadBookInfoList, sbBookInfo.toString())) {
            	mIsFailBookInfoCreate = true;
            	m_MsgHandler.sendEmptyMessageDelayed(MsgId_FileDownload_DownloadEnd, 100);
    	    } else {
    	    	// A successful parse that yields no books is also treated as a failure. This
    	    	// guarantees mTotalMaxValue is at least 100 before the worker divides by it.
    	    	if (mDownloadBookInfoList.size() == 0) {
                	mIsFailBookInfoCreate = true;
                	m_MsgHandler.sendEmptyMessageDelayed(MsgId_FileDownload_DownloadEnd, 100);
    	    	} else {
	   	    		// The downloads run off the handler thread. Every view update after this point
	   	    		// is posted through m_handler.
	   	    		Thread t = new Thread(myThread);
	   	    		t.start();
    	    	}
    	    }
        }
    }
    
    /**
     * Worker body: walks mDownloadBookInfoList in order and gives each book exactly one outcome,
     * unless a cancel stops the loop first. It always ends by scheduling DownloadEnd.
     */
    private Runnable myThread = new Runnable() {
        @Override
        public void run() {
    	    String strId = mBookMgr.getUserId();
    	    String strDid = mBookMgr.getDeviceId();
    	    String strDrmVer = ConfigValue.gDrmVerStr;
    	    
    	    mDownBookTotalCnt = mDownloadBookInfoList.size();
    	    mDownBookIndex = 0;
    	    
    	    // With 3 books the overall bar's max is 300, and each finished book adds 100.
    	    mTotalMaxValue = mDownBookTotalCnt * 100;
	    	
	    	// In single mode the overall bar is hidden, so its max is not set.
	    	if (mIsSelectedOneBook == false) {
	    		mProgressTotal.setMax(mTotalMaxValue);
	    	}
        	
    		for(DownloadBookInfo downBkInfo : mDownloadBookInfoList) {
    			// Cancel is checked before each book. Books the loop never reaches keep whatever
    			// status the parser gave them.
    			if (mIsCancel) break;
    			
    			// Incremented before the book's runnables are posted, so their "index/total" text
    			// is one-based.
    			mDownBookIndex++;
    			
            	mCurPosValue = 0;
            	mMaxValue = 0;
            	
        		m_handler.post(new Runnable() {
					public void run() {
						Button btnCancel = (Button) findViewById(R.id.bookDownload_Cancel);
						btnCancel.setEnabled(true);
					}
				});
        		
    			// Marks the book Ready first. If a later step breaks out, the book is left Ready
    			// and the summary counts it as failed.
    			downBkInfo.mResultStatus = mResultCode_Ready;
    			
    			String strTitle = downBkInfo.m_strBookTitle;
    			// Copied into a field so the posted runnables can show it. Their labels show
    			// whichever title this field holds when they run.
    			mTempDownloadBookTitle = strTitle;
    			
    			// Rights status comes from the server's book details. No-rights and expired books
    			// are not downloaded; their bars are filled straight to this book's share.
    			if (downBkInfo.mROStatus == ConfigValue.RC_RO_NoRight) {
    				downBkInfo.mResultStatus = mResultCode_NoRights;
    				m_handler.post(new Runnable() {
    					public void run() {
    			    		mDownloadTitle.setText(mTempDownloadBookTitle);
    			    		mDownloadStatus.setText("");
    			    		mDownloadTotal.setText(Integer.toString(mDownBookIndex) + "/" + mDownBookTotalCnt);
    			    		mPercentageValueSub.setText("0%");
    			    		mProgressSub.setProgress(0);

    						// With 3 books, for book 2 this gives 200, so the overall label shows
    						// 200*100/300 = 66%.
    						mTotalCurPosValue = mDownBookIndex * 100;
    				    	mProgressTotal.setProgress(mTotalCurPosValue);
    				    	int nMaxPercentage = mTotalCurPosValue * 100 / mTotalMaxValue;
    				    	if (mIsSelectedOneBook == false) {
    				    		mPercentageValueTotal.setText(Integer.toString(nMaxPercentage) + "%");
    				    	}
    					}
    				});
    			} else if (downBkInfo.mROStatus == ConfigValue.RC_RO_PastPeriod) {
    				downBkInfo.mResultStatus = mResultCode_PastPeriod;
    				m_handler.post(new Runnable() {
    					public void run() {
    			    		mDownloadTitle.setText(mTempDownloadBookTitle);
    			    		mDownloadStatus.setText("");
    			    		mDownloadTotal.setText(Integer.toString(mDownBookIndex) + "/" + mDownBookTotalCnt);
    			    		mPercentageValueSub.setText("0%");
    			    		mProgressSub.setProgress(0);

    						mTotalCurPosValue = mDownBookIndex * 100;
    				    	mProgressTotal.setProgress(mTotalCurPosValue);
    				    	int nMaxPercentage = mTotalCurPosValue * 100 / mTotalMaxValue;
    				    	if (mIsSelectedOneBook == false) {
    				    		mPercentageValueTotal.setText(Integer.toString(nMaxPercentage) + "%");
    				    	}
    					}
    				});
    			} else if (downBkInfo.mROStatus != ConfigValue.RC_RO_Succ) {
                	// Any other non-success rights status marks the book failed without updating
                	// the labels.
                	downBkInfo.mResultStatus = mResultCode_Fail;
            	} else {
	    			// existBook marks the book Exist and saves the new rights date when the
	    			// content id is already on the shelf. It returns null otherwise, which leads
	    			// to a download.
	    			mSelectedOneBook = existBook(downBkInfo);
	    			
	    			if (mSelectedOneBook != null) {
	    				mSelectedOneBook.updateRODate(downBkInfo.m_strEndDate, downBkInfo.m_nBuyType, downBkInfo.m_nGoodsType);
	    				mBookMgr.updateBookRO(mActivity, mSelectedOneBook);
	            		
	    				m_handler.post(new Runnable() {
	    					public void run() {
	    			    		mDownloadTitle.setText(mTempDownloadBookTitle);
	    			    		mDownloadStatus.setText("");
	    			    		mDownloadTotal.setText(Integer.toString(mDownBookIndex) + "/" + mDownBookTotalCnt);
	    			    		mPercentageValueSub.setText("0%");
	    			    		mProgressSub.setProgress(0);

	    						mTotalCurPosValue = mDownBookIndex * 100;
	    				    	mProgressTotal.setProgress(mTotalCurPosValue);
	    				    	int nMaxPercentage = mTotalCurPosValue * 100 / mTotalMaxValue;
	    				    	if (mIsSelectedOneBook == false) {
	    				    		mPercentageValueTotal.setText(Integer.toString(nMaxPercentage) + "%");
	    				    	}
	    					}
	    				});
	    	        } else {
	    	        	m_handler.post(new Runnable() {
	    					public void run() {
	    						mDownloadTitle.setText(mTempDownloadBookTitle);
	    						mDownloadStatus.setText("도서 다운로드 준비중입니다.");
	    						mDownloadTotal.setText(Integer.toString(mDownBookIndex) + "/" + mDownBookTotalCnt);
	   						}
	    				});
	
	    	            // downloadBook returns Succ only when the whole file was written and no
	    	            // cancel was seen.
	    	            if (mResultCode_Succ != downloadBook(downBkInfo, strId, strDid, strDrmVer)) {
	                    	downBkInfo.mResultStatus = mResultCode_Fail;
	                    } else {
    						m_handler.post(new Runnable() {
    	    					public void run() {
    	    			    		mDownloadTitle.setText(mTempDownloadBookTitle);
    	    			    		mDownloadStatus.setText("도서 등록중 입니다.");
    	    			    		mDownloadTotal.setText(Integer.toString(mDownBookIndex) + "/" + mDownBookTotalCnt);
    							}
    						});
    						
	    					// A cancel after the file is written but before registration ends the
	    					// whole loop and leaves this book at Ready.
	    					if (mIsCancel) break;
	
	    		    		// Cancel is disabled during registration and enabled again at the
	    		    		// start of the next book.
	    		    		m_handler.post(new Runnable() {
	    						public void run() {
	    							Button btnCancel = (Button) findViewById(R.id.bookDownload_Cancel);
	    							btnCancel.setEnabled(false);
	    						}
	    					});
	    						
	                		// Only EPUB files are registered. Other file types are marked failed
	                		// even after a successful download.
	                		if (downBkInfo.mFileType.equals("EPUB")) {
	                			if (downBkInfo.mIsDrm) {
		                        	// Registers the downloaded encrypted EPUB with its rights end
		                        	// date and package details. A null result means registration
		                        	// failed.
		                        	Book newBook = ImportBook.regDRMItem(mActivity,
																	 downBkInfo.mContentId,
																	 mBookMgr,
																	 downBkInfo.mResultDownloadLoalPath,
																	 mBookMgr.mBookThumbWidth,
																	 mBookMgr.mBookThumbHeight,
																	 downBkInfo.m_strEndDate,
																	 downBkInfo.m_strGrpId,
									                                 downBkInfo.m_strNextContentId,
									                                 downBkInfo.m_strContentIdex,
									                                 downBkInfo.m_strContentSize,
						                                             downBkInfo.mFileType,
									                                 downBkInfo.m_strNextFileType,
						                                             downBkInfo.m_strPackageTitle,
						                                             downBkInfo.m_strPackageAuthor,
						                                             downBkInfo.m_strPackagePublisher,
						                                             downBkInfo.m_strPackageCoverFileUrl,
						                                             downBkInfo.m_strPackageThumbFileUrl,
						                                             downBkInfo.m_strBookTitle,
						                                             downBkInfo.m_strBookAuthor,
						                                             downBkInfo.m_strBookPublisher,
						                                             downBkInfo.m_strBookCoverFileUrl,
						                                             downBkInfo.m_strBookThumbFileUrl,
						                                             downBkInfo.m_nGoodsType,
						                                             downBkInfo.m_nBuyType,
						                                             downBkInfo.m_strFileSize,
						                                             downBkInfo.m_nGrpType,
						                                             downBkInfo.m_nGrpConclude);
	                			
		                        	if (newBook != null) {
										downBkInfo.mResultStatus = mResultCode_Succ;
										
										// The registered book is kept for the Go button only when
										// a single key was requested.
										if (mDownloadBookList.size() == 1) {
											mSelectedOneBook = newBook;
										}
					                } else {
		    	                		downBkInfo.mResultStatus = mResultCode_Fail;
					                }
	                			} else {
	                				// A non-DRM EPUB is registered unencrypted (DRM version 0), then given the
	                				// server's end date as an existing book is.
	                				Book newBook = ImportBook.regPreloadItem(mActivity, downBkInfo.mContentId, mBookMgr, downBkInfo.mResultDownloadLoalPath,
	                						mBookMgr.mBookThumbWidth, mBookMgr.mBookThumbHeight, downBkInfo.m_strEndDate, downBkInfo.m_strGrpId,
	                						downBkInfo.m_strNextContentId, downBkInfo.m_strContentIdex, downBkInfo.m_strContentSize, downBkInfo.mFileType,
	                						downBkInfo.m_strNextFileType, downBkInfo.m_strPackageTitle, downBkInfo.m_strPackageAuthor, downBkInfo.m_strPackagePublisher,
	                						downBkInfo.m_strPackageCoverFileUrl, downBkInfo.m_strPackageThumbFileUrl, downBkInfo.m_strBookTitle, downBkInfo.m_strBookAuthor,
	                						downBkInfo.m_strBookPublisher, downBkInfo.m_strBookCoverFileUrl, downBkInfo.m_strBookThumbFileUrl, downBkInfo.m_nGoodsType,
	                						downBkInfo.m_nBuyType, downBkInfo.m_strFileSize, downBkInfo.m_nGrpType, downBkInfo.m_nGrpConclude);
	                				if (newBook != null) {
	                					newBook.updateRODate(downBkInfo.m_strEndDate, downBkInfo.m_nBuyType, downBkInfo.m_nGoodsType);
	                					mBookMgr.updateBookRO(mActivity, newBook);
	                					downBkInfo.mResultStatus = mResultCode_Succ;
	                					if (mDownloadBookList.size() == 1) mSelectedOneBook = newBook;
	                				} else {
	                					downBkInfo.mResultStatus = mResultCode_Fail;
	                				}
	                			}
		                	} else {
		                		downBkInfo.mResultStatus = mResultCode_Fail;
		                	}
	            		}
	    	        }
            	}
    		}

        	// Sent after the loop, whether it finished or broke on cancel. The 100 ms delay lets
        	// queued progress runnables run before the summary replaces the view.
        	m_MsgHandler.sendEmptyMessageDelayed(MsgId_FileDownload_DownloadEnd, 100);
        }
    };    
	
    /**
     * Looks up the shelf by content id. A match gets the server's end date, buy type and goods
     * type saved, and the book is marked Exist.
     */
    private Book existBook(DownloadBookInfo downBkInfo) {
        Book existBook = mBookMgr.getBook(downBkInfo.mContentId);
        
        if (existBook != null) {
        	existBook.updateRODate(downBkInfo.m_strEndDate, downBkInfo.m_nBuyType, downBkInfo.m_nGoodsType);
        	mBookMgr.updateBookRO(mActivity, existBook);

        	downBkInfo.mResultStatus = mResultCode_Exist;
        } else {
        	existBook = null;
        }
        
        return existBook;
    }
    
    String mTempDownloadBookTitle = "";
    /**
     * Posts a request for one book, checks the response size, and streams the body into
     * <root>/<contentId>.epub while posting progress. Every failure or cancel returns Fail, and
     * most failure paths shut down the client's connection manager first.
     */
    private int downloadBook(DownloadBookInfo downBkInfo, String strId, String strDid, String strDrmVer) {
    	// Cancel is checked again before each slow step: building the request, sending it, reading
    	// the length, and opening the file.
    	if (mIsCancel) {
    		return mResultCode_Fail;
    	}

        String strCid = downBkInfo.mContentId;
        String strDownloadLoalPath = "";

		// The local path is set only for EPUB, and it is also stored on the info so registration
		// can find the file.
		if (downBkInfo.mFileType.equals("EPUB")) {
			strDownloadLoalPath = mLocalRootPath + "/" + downBkInfo.mContentId + ".epub";
			downBkInfo.mResultDownloadLoalPath = strDownloadLoalPath;
		}

        HttpClient client = new DefaultHttpClient();
        // getPost returns null when a parameter cannot be URL-encoded, and that ends the download
        // as a failure.
        HttpPost post = getPost(strId, strCid);

        if (post == null) {
            return mResultCode_Fail;
        }

    	if (mIsCancel) {
    		return mResultCode_Fail;
    	}

    	// getEntity returns null when the request throws, which is treated as a failure.
    	HttpEntity resEntity = getEntity(client, post);

        if (resEntity == null) {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            return mResultCode_Fail;
        }

    	if (mIsCancel) {
    		return mResultCode_Fail;
    	}

		// getContentLength is -1 when the length is unknown, so a response without a length, or an
		// empty one, fails here.
		int len = (int) resEntity.getContentLength();
		
        if (len <= 0) {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            return mResultCode_Fail;
        }
        
    	if (mIsCancel) {
    		return mResultCode_Fail;
    	}

        // A body of 2000 bytes or fewer is not saved as a book. It is read as text and decrypted
        // with the rights key built from DRM version, user id and device id, and the method
        // returns Fail whether or not decryption gives text.
        if (len <= 2000) {
        	String res = "";
            if (resEntity != null) {
                try {
                    res = EntityUtils.toString(resEntity);
                } catch (Exception e) {
                    if (client != null) {
                        client.getConnectionManager().shutdown();
                    }
                    return mResultCode_Fail;
                }
            }
            
            String data9Key = Data9Drm.getRightsKey(strDrmVer, strId, strDid);
            
            String strResult = Data9Drm.Decrypt(res, data9Key);

            if (strResult.equals("")) {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
                return mResultCode_Fail;
            } else {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }

            return mResultCode_Fail;
        }
        
    	if (mIsCancel) {
    		return mResultCode_Fail;
    	}
    	
		m_handler.post(new Runnable() {
			public void run() {
				mDownloadStatus.setText("도서 다운로드중 입니다.");
			}
		});

        // Creating the stream truncates any existing file at this path.
        File f = new File(strDownloadLoalPath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            return mResultCode_Fail;
        }
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        InputStream is;

        try {
            is = resEntity.getContent();
        } catch (Exception e) {
            IPubUtility.closeQuietly(fos);
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            return mResultCode_Fail;
        }

        if (is == null) {
            IPubUtility.closeQuietly(fos);
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            return mResultCode_Fail;
        }

        // Sub-bar units are thousands of bytes: a 2,500,000-byte body gives a max of 2500. Bodies
        // of 2000 bytes or fewer have already returned, so this is at least 2, and nMaxValue keeps
        // that value for the progress runnables, so the percentage division never divides by zero.
        mMaxValue = len / mDefIncrease;
        final int nMaxValue = mMaxValue;

		// Called from the worker thread. The bar's max is set in the same thousand-byte units that
		// the progress runnables use.
		mProgressSub.setMax(mMaxValue);
		
        if (mIsCancel) {
        	IPubUtility.closeQuietly(fos);
        	client.getConnectionManager().shutdown();
    		return mResultCode_Fail;
    	}
        
        try {
			byte[] buffer = new byte[8192];

			while(true) {
		        int read = is.read(buffer, 0, 8192);
		        if (read == -1) break;
		        // When cancelled, the loop stops and still falls through to the completion step
		        // below. The final mIsCancel check then turns the result into Fail.
		        if (mIsCancel) break;
		        
				bos.write(buffer, 0, read);
				// Counts bytes actually written. Each chunk then posts a runnable that reads this
				// shared total when it runs.
				mCurPosValue += read;
				
				// For a 2,500,000-byte body with 1,000,000 bytes read: nPos 1000, 40%. As book 2
				// of 3 the overall position is 140, shown as 46%.
				m_handler.post(new Runnable() {
					public void run() {
						int nPos = mCurPosValue / mDefIncrease;
						int nPercentage = nPos * 100 / nMaxValue;
						
						mTotalCurPosValue = (mDownBookIndex - 1) * 100 + nPercentage;
				    	
						mProgressSub.setProgress(nPos);
						mPercentageValueSub.setText(Integer.toString(nPercentage) + "%");
						
						if (mIsSelectedOneBook == false) {
							mProgressTotal.setProgress(mTotalCurPosValue);
					    }
						
				    	int nMaxPercentage = mTotalCurPosValue * 100 / mTotalMaxValue;
						mPercentageValueTotal.setText(Integer.toString(nMaxPercentage) + "%");
					}
				});
			}
        } catch (SocketException e) {
            IPubUtility.closeQuietly(fos);
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            return mResultCode_Fail;
        } catch (Exception e) {
            IPubUtility.closeQuietly(fos);
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            return mResultCode_Fail;
        }

		// Rounds the byte count to whole units: a 2,500,123-byte body gives max 2500, so this
		// becomes 2,500,000.
		mCurPosValue = mMaxValue * mDefIncrease;
		
		// Fills the sub bar and sets the overall position to this book's full share, for example
		// 200 of 300 for book 2 of 3.
		m_handler.post(new Runnable() {
			public void run() {
				mPercentageValueSub.setText("100%");
				mProgressSub.setProgress(mMaxValue);
				
				mTotalCurPosValue = mDownBookIndex * 100;

				if (mIsSelectedOneBook == false) {
					mProgressTotal.setProgress(mTotalCurPosValue);
				}

		    	int nMaxPercentage = mTotalCurPosValue * 100 / mTotalMaxValue;
				mPercentageValueTotal.setText(Integer.toString(nMaxPercentage) + "%");
			}
		});
		
        // Closing the buffered stream flushes it into fos. A failure while closing counts as a
        // failed download.
        try {
			bos.flush();
	        bos.close();
			fos.close();
		} catch (Exception e) {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            return mResultCode_Fail;
		}
        
        client.getConnectionManager().shutdown();
        
        if (mIsCancel) {
    		return mResultCode_Fail;
    	} else {
    		return mResultCode_Succ;
    	}
    }
    
    /**
     * Scans the header names ignoring case and returns the first Content-Length value that parses
     * as an int, or 0 if there is none.
     */
    private int getFileSizeByHeader(HttpURLConnection conn) {
        String key;
        
        List<String> values;
        Map<String, List<String>> header = conn.getHeaderFields();
        Iterator<String> iter = header.keySet().iterator();
        
        while (iter.hasNext()) {
            key = iter.next();
            if ("Content-Length".equalsIgnoreCase(key)) {
                values = header.get(key);
                
                for(String v : values) {
                    try {
                        return Integer.parseInt(v);
                    } catch(Exception e) {
                        
                    }
                }
            }
        }
        
        return 0;
    }
    
    /**
     * Builds the download POST. Identifiers are encrypted with the device id as key, URL-encoded,
     * and sent as form fields. Returns null if any encoding step throws.
     */
    private HttpPost getPost(String strId, String strCid) {
        String strDid = mBookMgr.getDeviceId();
        String strDrmVer = ConfigValue.gDrmVerStr;
        String strProtocolVer = ConfigValue.m_defProtocolVer;

        String strDownloadUrl = "";

        try {
            // The configured URL is passed through TextUtils.htmlEncode, which escapes characters
            // such as & and < before it is used as the request URI.
            strDownloadUrl = TextUtils.htmlEncode(ConfigPath.m_defContentDownloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpPost post = new HttpPost(strDownloadUrl);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // With an empty user id, the id and testid fields are left out. When present, both fields
        // carry the same encrypted value.
        if (!strId.equals("")) {
        	String strCipherUid = Data9Drm.Encrypt(strId, strDid);
            try {
            	strCipherUid = URLEncoder.encode(strCipherUid, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                return null;
            }
            params.add(new BasicNameValuePair("id", strCipherUid));
            params.add(new BasicNameValuePair("testid", strCipherUid));
        }
        
        // The device id is encrypted twice: with itself as key for the "did" form field, and with
        // the seed key below for the LORBEVIK_DID header.
        String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
        String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
        try {
        	strCipherDid = URLEncoder.encode(strCipherDid, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            return null;
        }
        params.add(new BasicNameValuePair("did", strCipherDid));
        
        // Overwrites strCipherDid after the form field has been added, so only the header uses
        // this second ciphertext.
        strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

        if (!strCid.equals("")) {
        	String strCipherCid = Data9Drm.Encrypt(strCid, strDid);
            try {
            	strCipherCid = URLEncoder.encode(strCipherCid, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                return null;
            }
            params.add(new BasicNameValuePair("cid", strCipherCid));
        }

        if (!strDrmVer.equals("")) {
        	String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
            try {
            	strCipherDrmVer = URLEncoder.encode(strCipherDrmVer, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                return null;
            }
            params.add(new BasicNameValuePair("dver", strCipherDrmVer));
        }

        // The DRM version is sent both in plain text as a header and encrypted as the dver field.
        post.addHeader("dver", strDrmVer);
        post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);
        
        try {
        	strCipherDid = URLEncoder.encode(strCipherDid, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            return null;
        }
        post.addHeader("LORBEVIK_DID", strCipherDid);

        // The form is encoded as UTF-8, so the already URL-encoded values are encoded once more
        // inside the body.
        try {
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(ent);
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return post;
    }
    
    /**
     * Returns the response entity, or null if execute throws. The HTTP status code is not
     * examined.
     */
    private HttpEntity getEntity(HttpClient client, HttpPost post) {
        HttpEntity entity = null;
        HttpResponse response;

        try {
            response = client.execute(post);
            entity = response.getEntity();
        } catch (Exception e) {
            return entity;
        }

        return entity;
    }
    
    /**
     * Exposes the cancel flag to code outside the panel.
     */
    public boolean isCancelDownloadBook() {
    	return mIsCancel;
    }
    
    /**
     * Runs on the UI thread from the Cancel button. It only sets the flag, and the worker stops at
     * its next checkpoint. The caption shows that cancelling is in progress until the reset in
     * showLat.
     */
    private void cancelDownloadBook() {
    	mIsCancel = true;
    	mDownloadStatus.setText("");
    	
		Button btnCancel = (Button) findViewById(R.id.bookDownload_Cancel);
		btnCancel.setText("다운로드 취소중...");
    }
    
	/**
	 * More than one requested key goes to the library, and otherwise the reader opens
	 * mSelectedOneBook.
	 */
	private void goNavi() {
		if (mDownloadBookList.size() > 1) {
			goLibrary();
		} else {
			goReader();
		}
	}
    
    private void goLibrary() {
    	mActivity.i_goLibrary();
    }
    
    private void goReader() {
    	mActivity.i_goReader(mSelectedOneBook);
    }
    
    /**
     * Clears both lists, including the key list the caller passed to showLat, and asks the
     * activity to hide its progress dialog.
     */
    public void onCloseFileDownloadLat() {
    	mDownloadBookList.clear();
    	mDownloadBookInfoList.clear();
    	mActivity.i_hideProgressDialog();
    }
}
