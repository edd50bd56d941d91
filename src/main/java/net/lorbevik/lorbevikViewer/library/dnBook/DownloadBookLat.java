/*
 * Shows a download panel that fetches a list of books one at a time over HTTP POST and reports
 * progress for the current book and for the whole batch. Each downloaded file is registered as a
 * library book, and the panel ends on a summary. showLat resets state, binds the views and queues
 * a Ready message. The handler then runs doDownloadBookInfo, which starts a worker thread. The
 * worker calls downloadBook, which uses getPost and getEntity, and registers each file; when the
 * loop ends it sends an end message that leads to showDownloadResult. The cancel flag, the
 * progress counters and the current title are shared between the worker and the runnables it posts
 * to m_handler.
 */
package net.lorbevik.lorbevikViewer.library.dnBook;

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

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.ResultMsg;
import net.lorbevik.lorbevikViewer.webstore.DownloadBookInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DownloadBookLat extends RelativeLayout {

	private static final int m_MsgHandler_DownloadBook_Single = 12031;
	private static final int m_MsgHandler_DownloadBook_Multi = 12032;
	
	/**
	 * Per-book codes stored in BookMetaItem.mBookFileDownloadResult. Codes 4 and 5 come from
	 * downloadBook's mapping of a short server reply. Code 6 is never stored: the worker records
	 * that book as Fail and clears mIsRegDevice instead.
	 */
	static int mResultCode_Ready = 0;
	static int mResultCode_Succ = 1;
	static int mResultCode_Fail = 2;
	static int mResultCode_Exist = 3;
	static int mResultCode_NoRights = 4;
	static int mResultCode_PastPeriod = 5;
	static int mResultCode_NoRegDevice = 6;
	
	LibActivity mActivity = null;
	
	boolean mIsFromGroupBookLat = false;
	/**
	 * Single-book mode hides the total bar, and a successful single book is handed straight back
	 * to the activity.
	 */
	boolean mIsSelectedOneBook =false;
	List<BookMetaItem> mDownloadBookList = new LinkedList<BookMetaItem>();
	BookMetaItem mSelectedOneBookMeta = null;
	/**
	 * Bytes per unit of the per-book progress bar, so a 2,500,000-byte file gives a bar of 2500
	 * units.
	 */
	int mDefIncrease = 1000;
	
	/**
	 * The total bar gives each book 100 units, while the per-book bar counts mDefIncrease-byte
	 * units; all of these are rewritten by the worker thread and read by posted runnables.
	 */
	int mTotalMaxValue = 0;
	int mTotalCurPosValue = 0;
	int mDownBookIndex = 0;
	int mDownBookTotalCnt = 0;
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
	 * Set by the cancel button on the UI side and polled by the worker between steps and inside
	 * the read loop; nothing stops a transfer except this flag.
	 */
	boolean mIsCancel = false;
	boolean mIsFailBookInfoCreate = false;
	
	
	/**
	 * Each constructor casts the context to LibActivity, so the panel can only live in that
	 * activity; any other context throws ClassCastException here.
	 */
	public DownloadBookLat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = (LibActivity) context;
	}

	public DownloadBookLat(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (LibActivity) context;
	}

	public DownloadBookLat(Context context) {
		super(context);
		mActivity = (LibActivity) context;
	}
	
	/**
	 * Returning true consumes every touch that reaches the panel, so taps on its empty area do not
	 * fall through to the views behind it.
	 */
	public boolean onTouchEvent(MotionEvent event){
		//event dispatch X
		return true;
	}
	
	public final int MsgId_FileDownload_Ready = 10001;
	public final int MsgId_FileDownload_DownloadEnd = 10004;
	public final int MsgId_FileDownload_DownloadEnd_NoRegDevice = 10005;
	public final int MsgId_FileDownload_DownloadCancel = 10009;
	/**
	 * Runs on the looper of the thread that built the view. Ready starts the setup, and the two
	 * end messages differ only in whether the unregistered-device line is added to the summary.
	 */
	Handler m_MsgHandler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case MsgId_FileDownload_Ready:
				doDownloadBookInfo();
				break;
			case MsgId_FileDownload_DownloadEnd:
				showDownloadResult(true);
				break;
			case MsgId_FileDownload_DownloadEnd_NoRegDevice:
				showDownloadResult(false);
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Must be called before anything else, because it binds the view fields and mBookMgr that the
	 * worker and getPost read. nBuyType later selects the download URL in getPost. The list is
	 * kept by reference, not copied, so the caller's list is the one being updated and later
	 * cleared.
	 */
	public void showLat(List<BookMetaItem> downloadBookList, String strDownloadLoalRootPath, boolean isFromGroupBookLat, int nBuyType) {

		mBuyType = nBuyType;
		mIsFromGroupBookLat = isFromGroupBookLat;
		mTotalMaxValue = 0;
		mTotalCurPosValue = 0;
		mCurPosValue = 0;
		mMaxValue = 0;
		mIsCancel = false;
		mIsFailBookInfoCreate = false;
		mSelectedOneBookMeta = null;
		
		mDownloadBookList = downloadBookList;
		
		// An empty list also counts as single-book mode, because only sizes above one switch to
		// batch mode.
		if(downloadBookList.size() > 1)
			mIsSelectedOneBook = false;
		else
			mIsSelectedOneBook = true;
		
		mLocalRootPath = strDownloadLoalRootPath;
		mDownloadTitle = (TextView) findViewById(R.id.bookDownload_Title);
		mDownloadStatus = (TextView) findViewById(R.id.bookDownload_Status);
		mDownloadTotal = (TextView) findViewById(R.id.bookDownload_Total);
		
		mProgressSub = (ProgressBar) findViewById(R.id.bookDownloadProgressbar_Sub);
		mPercentageValueSub = (TextView) findViewById(R.id.bookDownloadValue_Sub);
		
		mProgressTotal = (ProgressBar) findViewById(R.id.bookDownloadProgressbar_Total);
		mPercentageValueTotal = (TextView) findViewById(R.id.bookDownloadValue_Total);
		
		//progress - visible
		LinearLayout progressbarSubLat = (LinearLayout) findViewById(R.id.bookDownloadProgressbar_SubLat);
		LinearLayout.LayoutParams progressbarSubLatParams = (LinearLayout.LayoutParams) progressbarSubLat.getLayoutParams();
		progressbarSubLatParams.width = LayoutParams.MATCH_PARENT;
		progressbarSubLatParams.height = LayoutParams.WRAP_CONTENT;
		progressbarSubLat.setLayoutParams(progressbarSubLatParams);
		
		LinearLayout progressbarTotalLat = (LinearLayout) findViewById(R.id.bookDownloadProgressbar_TotalLat);
		LinearLayout.LayoutParams progressbarTotalLatParams = (LinearLayout.LayoutParams) progressbarTotalLat.getLayoutParams();
		progressbarTotalLatParams.width = LayoutParams.MATCH_PARENT;
		// A height of zero collapses the total-progress row, so it is hidden for a single book.
		if(mIsSelectedOneBook)
			progressbarTotalLatParams.height = 0;
		else
			progressbarTotalLatParams.height = LayoutParams.WRAP_CONTENT;
		progressbarTotalLat.setLayoutParams(progressbarTotalLatParams);
		
		//cancel button - visible
		LinearLayout cancelLat = (LinearLayout) findViewById(R.id.bookDownload_CancelLat);
		LinearLayout.LayoutParams cancelLatParams = (LinearLayout.LayoutParams) cancelLat.getLayoutParams();
		cancelLatParams.width = LayoutParams.MATCH_PARENT;
		cancelLatParams.height = LayoutParams.WRAP_CONTENT;
		cancelLat.setLayoutParams(cancelLatParams);
		
		Button btnCancel = (Button)findViewById(R.id.bookDownload_Cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDownloadBook();
			}
		});
		
		// force initialize
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Button btnCancel = (Button)findViewById(R.id.bookDownload_Cancel);
				btnCancel.setText("다운로드 취소");
				
				mProgressSub.setProgress(0);
				mProgressTotal.setProgress(0);
			}
		});
		
		// download result layer - hidden
		LinearLayout resultLat = (LinearLayout) findViewById(R.id.bookDownload_ResultLat);
		LinearLayout.LayoutParams resultLatParams = (LinearLayout.LayoutParams) resultLat.getLayoutParams();
		resultLatParams.width = LayoutParams.MATCH_PARENT;
		// The result row stays collapsed until showDownloadResult gives it wrap_content height.
		resultLatParams.height = 0;
		resultLat.setLayoutParams(resultLatParams);
		

		mBookMgr = BookMgr.getInstance();
		
		Message newMsg = new Message();
		newMsg.what = MsgId_FileDownload_Ready;
		// Put at the front of the queue so the setup runs ahead of any messages already waiting;
		// the reset runnable posted above may therefore run after it.
		m_MsgHandler.sendMessageAtFrontOfQueue(newMsg);
	}
	
	/**
	 * Runs on the handler thread after the worker loop ends. It collapses the progress and cancel
	 * rows, builds one summary string from the per-book codes, appends the unregistered-device
	 * line when isRegDevice is false, and shows the result row. A single successful book closes
	 * the panel at once; every other outcome leaves a close button.
	 */
	private void showDownloadResult(boolean isRegDevice) {

		// cancel button virtual - not visible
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
		
		if(!mIsFailBookInfoCreate)
		{
			// progress layer - virtual - not visible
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
			
			// In single-book mode the only book's code picks one message. The order is exist, no
			// rights, past period, fail, then success. A book left at Ready, for example when
			// cancel stops the loop after its download, counts as a failure.
			if(mIsSelectedOneBook)
			{
				for(BookMetaItem downBkInfo : mDownloadBookList) 
				{
					if( downBkInfo.mBookFileDownloadResult == mResultCode_Succ)
					{
						nResultCode_Succ ++;
						// Set only on success, so the quick close below and onCloseFileDownloadLat
						// hand back the book only when it was downloaded and registered.
						mSelectedOneBookMeta = downBkInfo;
					}
					else if(downBkInfo.mBookFileDownloadResult == mResultCode_Fail
							|| downBkInfo.mBookFileDownloadResult == mResultCode_Ready)
					{
						nResultCode_Fail ++;
						strResultMsgFail = strResultMsgFail + downBkInfo.mTitle + "\n";
					}
					else if(downBkInfo.mBookFileDownloadResult == mResultCode_Exist)
					{
						nResultCode_Exist ++;
						strResultMsgExist = strResultMsgExist + downBkInfo.mTitle + "\n";
					}
					else if(downBkInfo.mBookFileDownloadResult == mResultCode_NoRights)
					{
						nResultCode_NoRights ++;
						strResultMsgRO = strResultMsgRO + downBkInfo.mTitle + "\n";
					}
					else if(downBkInfo.mBookFileDownloadResult == mResultCode_PastPeriod)
					{
						nResultCode_PastPeriod ++;
						strResultMsgPastPeriod = strResultMsgPastPeriod + downBkInfo.mTitle + "\n";
					}
				}
				
				if(nResultCode_Exist > 0)
					strResultMsg += "도서가 서재에 존재합니다.";
				else if(nResultCode_NoRights > 0)
					strResultMsg += "도서의 다운로드 권한이 없습니다.";
				else if(nResultCode_PastPeriod > 0)
					strResultMsg += "도서의 다운로드 기간이 지났습니다.";
				else if(nResultCode_Fail > 0)
					strResultMsg += "도서의 다운로드가 실패했습니다.";	
				else
					strResultMsg += "도서의 다운로드가 완료되었습니다.";		
			}
			else
			{
				// In batch mode every code other than success, including exist and no rights,
				// counts as a cancelled book; the first such title is kept for the message.
				for(BookMetaItem downBkInfo : mDownloadBookList) 
				{
					if( downBkInfo.mBookFileDownloadResult == mResultCode_Succ)
					{
						nResultCode_Succ ++;
					}
					else
					{
						nResultCode_Fail ++;
						if(strFailBookTitle.equals(""))
							strFailBookTitle = downBkInfo.mTitle;
						strResultMsgFail = strResultMsgFail + downBkInfo.mTitle + "\n";
					}
				}

				strResultMsg += nResultCode_Succ + "권의 도서가 다운로드 완료되었습니다.\n";
				
				int nFailCnt = nResultCode_Fail;
				// Example: 3 books with 1 success and 2 others give "1권..." and then the first
				// failed title with " 외 1권", because one title is named and the rest are counted.
				if(nFailCnt == 1)	//	1권 이상의 도서 중 1권이 실패한경우.
					strResultMsg += strFailBookTitle + "가(이) 다운로드 취소되었습니다.";
				else if(nFailCnt > 1)
					strResultMsg += strFailBookTitle + " 외 " + Integer.toString(nFailCnt - 1) + "권이 다운로드 취소되었습니다.";
			}
		}
		else
		{
			// This branch depends on mIsFailBookInfoCreate, which showLat resets to false; it
			// replaces the per-book summary with a fixed error and title.
			mDownloadTitle.setText("도서정보 생성 실패");
			
			strResultMsg = "도서정보 생성에 실패했습니다.\n관리자에게 문의하세요.";

			// progress layer - virtual - not visible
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
		
		// Appended after whichever summary was built, so a device error still shows the per-book
		// outcome.
		if(!isRegDevice)
			strResultMsg += "\n등록되지 않은 단말기 입니다.";
		TextView resultmsg = (TextView) findViewById(R.id.bookDownload_Result);
		resultmsg.setText(strResultMsg);		
		
		LinearLayout resultLat = (LinearLayout) findViewById(R.id.bookDownload_ResultLat);
		LinearLayout.LayoutParams resultLatParams = (LinearLayout.LayoutParams) resultLat.getLayoutParams();
		resultLatParams.width = LayoutParams.MATCH_PARENT;
		resultLatParams.height = LayoutParams.WRAP_CONTENT;
		resultLat.setLayoutParams(resultLatParams);
		

		// A successful single book returns straight to the activity with its metadata, and the
		// summary row is never seen long enough to need a close button.
		if(mIsSelectedOneBook && mSelectedOneBookMeta != null && mSelectedOneBookMeta.mBookFileDownloadResult == mResultCode_Succ)
		{
			mActivity.hideBookDownloadLat(mIsFromGroupBookLat, true, mSelectedOneBookMeta);
		}
		else
		{
			//top text layer - back btn
			Button btnClose = (Button)findViewById(R.id.bookDownload_NaviBtn_Close);
			btnClose.setText("닫기");
			btnClose.setEnabled(true);
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onCloseFileDownloadLat();
				}			
			});
		}
		
	}
	
	/**
	 * Shows the header text, gives each book its local path and starts the worker. Example: root R
	 * and key K give R/K.epub, so two items with the same key share one file.
	 */
	private void doDownloadBookInfo()
	{
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadTitle.setText("다운로드할 도서 정보 생성");
				mDownloadStatus.setText(mDownloadBookList.size() + "권의 도서 정보를 생성중입니다.");
				mDownloadTotal.setText("0/" + mDownloadBookList.size());
				mPercentageValueSub.setText("0%");
				mPercentageValueTotal.setText("0%");
			}
		});
		
		for(BookMetaItem item : mDownloadBookList)
		{
			item.mBookFileDownloadLoalPath = mLocalRootPath + "/" + item.mKey + ".epub"; 
		}

		// The network and file work runs on this new thread, and results come back only through
		// m_handler posts and the end message.
		new Thread(myThread).start();
	}
	
	/**
	 * Looks up a stored book by content id. When one is found, it refreshes the end date, buy type
	 * and goods type, saves the rights through BookMgr and marks the info as Exist. It returns
	 * null when no stored book matches.
	 */
	private Book existBook(DownloadBookInfo downBkInfo)
	{
		// already stored book: refresh its rights dates
		Book existBook = mBookMgr.getBook(downBkInfo.mContentId);
		if (existBook != null) 
		{
			existBook.updateRODate(downBkInfo.m_strEndDate, downBkInfo.m_nBuyType, downBkInfo.m_nGoodsType);
			mBookMgr.updateBookRO(mActivity, existBook);
			downBkInfo.mResultStatus = mResultCode_Exist;
		}
		else
			existBook = null;
			
		return existBook;
	}
	
	/**
	 * Stays -1 until showLat; getPost compares it with the preload buy type to pick the URL.
	 */
	int mBuyType = -1;
	/**
	 * Reset to true at the start of each run and cleared when any book gets code 6, so a single
	 * unregistered reply changes the final message for the whole batch.
	 */
	boolean mIsRegDevice = true;
	String mLocalRootPath = "";
	/**
	 * Written by the worker before each post and read when the runnable runs, so a late runnable
	 * shows whatever title is current at that moment.
	 */
	String mTempDownloadBookTitle = "";
	BookMgr mBookMgr = null;
	/**
	 * Used only for post; it is bound to the looper of the thread that built the view, so posted
	 * runnables touch views on that thread and not on the worker.
	 */
	protected Handler m_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
		};
	};
	
	/**
	 * Runs the batch on the worker thread. Each book is set to Ready, downloaded, then registered
	 * through ImportBook, and ends with one code. A null or failed result records its reason and
	 * skips registration. The loop ends at the last book or at a cancel check, then the end
	 * message is sent.
	 */
	private Runnable myThread = new Runnable() {
		@Override
		public void run() {
			
			mIsRegDevice = true;
			boolean saved = false;
			
			String strId = mBookMgr.getUserId();
			String strDid = mBookMgr.getDeviceId();
			String strDrmVer = ConfigValue.gDrmVerStr;
			ResultMsg resultMsg = null;
			
			mDownBookTotalCnt = mDownloadBookList.size();
			mDownBookIndex = 0;
			
			// Each book owns a 100-unit slice of the total bar, so three books give a maximum of
			// 300.
			mTotalMaxValue = mDownBookTotalCnt * 100;

			if(!mIsSelectedOneBook)
				mProgressTotal.setMax(mTotalMaxValue);

			for(BookMetaItem downBkInfo : mDownloadBookList) 
			{
				// Checked before each book, so books after a cancel keep whatever code they held
				// before this run.
				if(mIsCancel)
				{
					break;
				}
				
				mDownBookIndex++;
				mCurPosValue = 0;
				mMaxValue = 0;
				
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						Button btnCancel = (Button)findViewById(R.id.bookDownload_Cancel);
						btnCancel.setEnabled(true);
					}
				});
				
				// **** 도서다운로드 
				downBkInfo.mBookFileDownloadResult = mResultCode_Ready;
				mTempDownloadBookTitle = downBkInfo.mTitle;
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						mDownloadTitle.setText(mTempDownloadBookTitle);
						mDownloadStatus.setText("도서 다운로드 준비중입니다.");
						mDownloadTotal.setText(""+mDownBookIndex+"/"+mDownBookTotalCnt);
					}
				});
				
				
				
				// 다운로드  - 완료후 서재에 등록함.
				resultMsg = downloadBook(downBkInfo, strId, strDid, strDrmVer);
				// Any failure marks the book with its reason and moves on to the next one. An
				// unregistered device marks it failed and sets the flag for the end message.
				if(resultMsg == null)
				{
					downBkInfo.mBookFileDownloadResult = mResultCode_Fail;
					continue;
				}
				else if(!resultMsg.mResult)
				{
					if(resultMsg.mCode == mResultCode_NoRegDevice)
					{
						mIsRegDevice = false;
						
						downBkInfo.mBookFileDownloadResult = mResultCode_Fail;
						continue;
					}
					else
					{
						// Passes on the server-derived code from downloadBook, such as NoRights or
						// PastPeriod, or Fail when the reply did not map.
						downBkInfo.mBookFileDownloadResult = resultMsg.mCode;
						continue;
					}
				}
				else
				{
					m_handler.post(new Runnable() {
						@Override
						public void run() {					
							mDownloadTitle.setText(mTempDownloadBookTitle);
							mDownloadStatus.setText("도서 등록중 입니다.");
							mDownloadTotal.setText(""+mDownBookIndex+"/"+mDownBookTotalCnt);
						}
					});

					// A cancel that arrives after a finished download skips registration and
					// leaves this book at Ready.
					if(mIsCancel)
					{
						break;
					}

					// Cancel is disabled while the book is registered, because the flag is not
					// read again until the next book.
					m_handler.post(new Runnable() {
						@Override
						public void run() {
							Button btnCancel = (Button)findViewById(R.id.bookDownload_Cancel);
							btnCancel.setEnabled(false);
						}
					});
					
					//update a book info
					saved = ImportBook.regMetaFile(mActivity, downBkInfo.mKey, mBookMgr, downBkInfo.mBookFileDownloadLoalPath, downBkInfo.mCratedBook);
					if(saved)
					{
						downBkInfo.mCratedBook.changeBookStatus(ConfigValue.gBookStatus_Book_Download_Done);
						downBkInfo.mBookFileDownloadResult = mResultCode_Succ;
						mBookMgr.updateDB_BookStatus(mActivity, downBkInfo.mCratedBook);
					}
					else
					{
						downBkInfo.mBookFileDownloadResult = mResultCode_Fail;
					}
				}
			}
			
			// Sent 100 ms later through m_MsgHandler, so showDownloadResult runs on the handler
			// thread and not on the worker.
			if(mIsRegDevice == true)
				m_MsgHandler.sendEmptyMessageDelayed(MsgId_FileDownload_DownloadEnd, 100);
			else
				m_MsgHandler.sendEmptyMessageDelayed(MsgId_FileDownload_DownloadEnd_NoRegDevice, 100);
		}
	};
	
	public boolean isCancelDownloadBook()
	{
		return this.mIsCancel;
	}
	/**
	 * Only sets the flag and changes the labels. The worker stops at its next check, so a read in
	 * progress ends after its current chunk.
	 */
	private void cancelDownloadBook()
	{
		mIsCancel = true;
		mDownloadStatus.setText("");
		
		Button btnCancel = (Button)findViewById(R.id.bookDownload_Cancel);
		btnCancel.setText("다운로드 취소중...");
	}
	
	/**
	 * More than one book leads to goLibrary; a single or empty list leads to goReader.
	 */
	private void goNavi()
	{
		if(mDownloadBookList.size() > 1){
			goLibrary();
		}
		else {
			goReader();
		}
	}
	private void goLibrary()
	{
	}
	private void goReader()
	{
	}
	
	/**
	 * Clears the shared list, then returns the book's metadata to the activity only for a single
	 * book that ended in success; in any other case it passes false and null.
	 */
	public void onCloseFileDownloadLat()
	{
		mDownloadBookList.clear();
		if(mIsSelectedOneBook)
		{
			if(mSelectedOneBookMeta != null && mSelectedOneBookMeta.mBookFileDownloadResult == mResultCode_Succ)
				mActivity.hideBookDownloadLat(mIsFromGroupBookLat, true, mSelectedOneBookMeta);
			else
				mActivity.hideBookDownloadLat(mIsFromGroupBookLat, false, null);
		}
		else
			mActivity.hideBookDownloadLat(mIsFromGroupBookLat, false, null);
	}
	
	/**
	 * Builds the download request. The id, cid and dver fields are each encrypted with the device
	 * id as key and URL-encoded, and each is skipped when empty; did is always sent. Any
	 * UnsupportedEncodingException returns null, which downloadBook treats as a failure.
	 */
	private HttpPost getPost(String strId, String strCid) {

		String strDid = mBookMgr.getDeviceId();
		String strDrmVer = ConfigValue.gDrmVerStr;
		// LorbeVik Headers
		String strProtocolVer = ConfigValue.m_defProtocolVer;
		String strCipherDid;
		String strEn;

		String strDownloadUrl = "";
		
		try {
			// Preload purchases use their own URL. htmlEncode escapes HTML special characters, and
			// if this step throws, the URL stays empty.
			if( mBuyType == ConfigValue.gBuyType_Preload )
				strDownloadUrl = TextUtils.htmlEncode( ConfigPath.m_defPreloadContentDownloadUrl );
			else 
				strDownloadUrl = TextUtils.htmlEncode( ConfigPath.m_defContentDownloadUrl );
		} catch( Exception e ) {				
			e.printStackTrace();
		}
		
		HttpPost post = new HttpPost(strDownloadUrl);
		List nvps = new ArrayList();
		
		if (!strId.equals("")) {
			String strCipherUid = Data9Drm.Encrypt(strId, strDid);
			try {
				strEn = URLEncoder.encode(strCipherUid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
			nvps.add(new BasicNameValuePair("id", strEn));
		}
		// The seed key is used only for the did header below; the did form field is encrypted with
		// the device id as its own key.
		String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
		strCipherDid = Data9Drm.Encrypt(strDid, strDid);
		try {
			strEn = URLEncoder.encode(strCipherDid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		nvps.add(new BasicNameValuePair("did", strEn));

		// The LORBEVIK_DID header is encrypted with the seed key, unlike the "did" form field, which
		// is encrypted with the device id itself.
		strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

		if (!strCid.equals("")) {
			String strCipherCid = Data9Drm.Encrypt(strCid, strDid);
			try {
				strEn = URLEncoder.encode(strCipherCid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
			nvps.add(new BasicNameValuePair("cid", strEn));
		}
		if (!strDrmVer.equals("")) {
			String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
			try {
				strEn = URLEncoder.encode(strCipherDrmVer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
			nvps.add(new BasicNameValuePair("dver", strEn));
		}

		// The dver header carries the version in plain text, while the form field of the same name
		// is encrypted.
		post.addHeader("dver", strDrmVer);
		// LorbeVik Headers
		post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);
		// lorbeVik Headers - did
		try {
			strEn = URLEncoder.encode(strCipherDid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		post.addHeader("LORBEVIK_DID", strEn);

		UrlEncodedFormEntity formEntity;
		try {
			// The field values were already percent-encoded above, and the form entity encodes
			// them again as UTF-8.
			formEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}

		post.setEntity(formEntity);

		return post;
	}

	/**
	 * Runs the post on the client created by downloadBook, so its shutdown releases the connection.
	 * A failed execute returns null with no response to read.
	 */
	private HttpEntity getEntity(HttpClient client, HttpPost post) {
		HttpResponse response;
		try {
			response = client.execute(post);
		} catch (Exception e) {
			return null;
		}
		return response.getEntity();
	}
	
	/**
	 * Runs on the worker thread. Every early exit returns the initial (false, mResultCode_Fail)
	 * result. Only a body longer than 2000 bytes that is fully written without cancel returns
	 * (true, 0). A short body is decrypted as a server result code: a parsed value of 2 becomes
	 * mResultCode_NoRegDevice, and 1 becomes mResultCode_PastPeriod when the book's rights ended
	 * before the server time, else mResultCode_NoRights.
	 */
	private ResultMsg downloadBook(BookMetaItem downBkInfo, String strId, String strDid, String strDrmVer)
	{
		// Starts as a failure, so each early return needs no further setup.
		ResultMsg resultMsg = new ResultMsg(false, mResultCode_Fail);
		
		if(mIsCancel)
		{
			return resultMsg;
		}
		
		HttpClient	client;
		HttpPost 	post;
		HttpEntity 	resEntity;

		//get download url.
		client = new DefaultHttpClient();
		post = getPost(strId, downBkInfo.mKey);
		if(post == null)
		{
			return resultMsg;
		}
		if(mIsCancel)
		{
			return resultMsg;
		}
		
		resEntity = getEntity(client, post);
		if(resEntity == null)
		{
			if (client != null)
				client.getConnectionManager().shutdown();
			return resultMsg;
		}
		
		if(mIsCancel)
		{
			return resultMsg;
		}
		
		//get file size by a header 
		int fileSize = (int) resEntity.getContentLength();
		
		if(fileSize <= 0)
		{
			if (client != null)
				client.getConnectionManager().shutdown();
			return resultMsg;
		}
		
		if(mIsCancel)
		{
			return resultMsg;
		}

		// a short response is an encrypted result code instead of the book file
		if(fileSize <= 2000)
		{
			String data9Key;
			String res = "";
			if (resEntity != null) {
				try {
					res = EntityUtils.toString(resEntity);
				} catch (Exception e) {
					if (client != null)
						client.getConnectionManager().shutdown();
					
					return resultMsg;
				}
			}
			
			// The rights key is built from the DRM version, user id and device id, the same inputs
			// sent in the request.
			data9Key = Data9Drm.getRightsKey(strDrmVer, strId, strDid);

			String strResultValue = Data9Drm.Decrypt(res, data9Key);
			// An empty decryption result is treated as unreadable and returns the default failure.
			if(strResultValue.equals(""))
			{
				if (client != null)
					client.getConnectionManager().shutdown();
				
				return resultMsg;
			}
			else
			{
				if (client != null)
					client.getConnectionManager().shutdown();

				int nResultValue = ContentServer._parseResult(strResultValue);
				
				// A parsed 2 means the device is not registered. Any value other than 1 or 2
				// leaves the code at Fail.
				if( nResultValue == 2 ) {
					resultMsg.mCode = mResultCode_NoRegDevice;
				}
				else if( nResultValue == 1 ) {
					// Example: a rights time of 100 against a server time of 200 gives PastPeriod;
					// an equal or later rights time gives NoRights.
					resultMsg.mCode = (downBkInfo.mCratedBook.mROTime < mBookMgr.getServerTime()) ? mResultCode_PastPeriod : mResultCode_NoRights;
				}
			}
		}
		else if(!mIsCancel)
		{
			//download file.
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					if(mDownloadStatus != null)
						mDownloadStatus.setText("도서 다운로드중 입니다.");
				}
			});

			// The body is written straight to the book's local path, and any existing file there
			// is replaced.
			File downloadFile = new File(downBkInfo.mBookFileDownloadLoalPath);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(downloadFile);
			} catch (FileNotFoundException e) {
				if (client != null)
					client.getConnectionManager().shutdown();
				
				return resultMsg;
			}
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			
			InputStream is;
			
			try {
				is = resEntity.getContent();
			} catch (Exception e) {
				IPubUtility.closeQuietly(bos);
				IPubUtility.closeQuietly(fos);
				if (client != null)
					client.getConnectionManager().shutdown();
				return resultMsg;
			}			
			if(is == null)
			{
				IPubUtility.closeQuietly(bos);
				IPubUtility.closeQuietly(fos);
				if (client != null)
					client.getConnectionManager().shutdown();
				
				return resultMsg;
			}
			
			// Only sizes above 2000 reach this point, so mMaxValue is at least 2 and the
			// percentage below never divides by zero for this book.
			mMaxValue = fileSize/mDefIncrease;
			mProgressSub.setMax(mMaxValue);
			
			if(mIsCancel)
			{
				if (client != null)
					client.getConnectionManager().shutdown();

				try {
					bos.flush();
					bos.close();
					fos.close();			
				} catch (Exception ex) {				
				}

				return resultMsg;
			}
			
			int read;
			try 
			{
				byte[] buffer = new byte[8 * 1024];
				// Stops at end of stream or as soon as the cancel flag is seen after a chunk; the
				// data already read stays in the file.
				while ((read = is.read(buffer,0,buffer.length)) != -1 && !mIsCancel) 
				{
					bos.write(buffer, 0, read);
					
					// Shared with the posted runnables, which divide it by mDefIncrease when they
					// run.
					mCurPosValue += read;
					
					// One runnable is posted per chunk of up to 8 KB, so a large file queues many
					// UI updates.
					m_handler.post(new Runnable() {
						@Override
						public void run() {
				
							// This runs later on the handler thread and reads the shared counters
							// as they are at that moment. Example: with 1,250,000 of 2,500,000
							// bytes read, nPos is 1250 and the sub percentage is 50. For book 2 of
							// 3, the total position is 100 + 50 = 150 of 300, which shows as 50%.
							// Between books mMaxValue is 0, and a late update shows 0%.
							int nPos = mCurPosValue / mDefIncrease;
							int nPercentage = (mMaxValue == 0) ? 0 : nPos * 100 / mMaxValue;
							mTotalCurPosValue = (mDownBookIndex-1)*100 + nPercentage;
							if(mProgressSub != null)
								mProgressSub.setProgress(nPos);
							if(mPercentageValueSub != null)
								mPercentageValueSub.setText( Integer.toString(nPercentage) + "%");
							if(!mIsSelectedOneBook && mProgressTotal != null)
								mProgressTotal.setProgress(mTotalCurPosValue);
							int nMaxPercentage = mTotalCurPosValue * 100 / mTotalMaxValue;
							
							if(mPercentageValueTotal != null)
								mPercentageValueTotal.setText( Integer.toString(nMaxPercentage) + "%");
						}
					});
				}
				
				//    100%
				mCurPosValue = mMaxValue * mDefIncrease;

				// The final post fills this book's slice: book 2 of 3 sets the total to 200 of 300
				// and shows 66%, because integer division drops the remainder.
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						if(mPercentageValueSub != null)
							mPercentageValueSub.setText("100%");
						if(mProgressSub != null)
							mProgressSub.setProgress(mMaxValue);
						mTotalCurPosValue = mDownBookIndex*100;
						if(!mIsSelectedOneBook && mProgressTotal != null)
							mProgressTotal.setProgress(mTotalCurPosValue);
						int nMaxPercentage = mTotalCurPosValue * 100 / mTotalMaxValue;

						if(mPercentageValueTotal != null)
							mPercentageValueTotal.setText( Integer.toString(nMaxPercentage) + "%");
					}
				});
				
				// The buffer is flushed and both streams are closed before the book counts as
				// downloaded, so registration sees the complete file.
				bos.flush();
				bos.close();
				fos.close();
			} catch (SocketException e)	{
				IPubUtility.closeQuietly(bos);
				IPubUtility.closeQuietly(fos);
				if (client != null)
					client.getConnectionManager().shutdown();
				return resultMsg;
			} catch (Exception ex) {
				IPubUtility.closeQuietly(bos);
				IPubUtility.closeQuietly(fos);
				if (client != null)
					client.getConnectionManager().shutdown();
				return resultMsg;
			}
			
			if (client != null)
				client.getConnectionManager().shutdown();
			
			// A cancel during the read keeps the result at failure, so the worker does not
			// register the partial file.
			if(!mIsCancel)
			{
				resultMsg.mResult = true;
				resultMsg.mCode  = 0;
			}
		}
		
		return resultMsg;
	}
	
	
	/**
	 * Scans the header names without regard to case for Content-Length and returns the first value
	 * that parses as an int. A missing header or only unparsable values give 0.
	 */
	private int getFileSizeByHeader(HttpURLConnection conn) {
		Map<String, List<String>> header = conn.getHeaderFields();
		Iterator<String> iter = header.keySet().iterator();

		while (iter.hasNext()) {

			String key = iter.next();

			if("Content-Length".equalsIgnoreCase(key)){
				List<String> values = header.get(key);
				
				for (String str : values) {
					try
					{
						return Integer.parseInt(str);
					}
					catch(Exception ex)
					{						
					}
				}
			}
		}
		return 0;
	}

	
}
