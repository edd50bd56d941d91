/*
 * Shows an overlay that downloads the books named by a list of content keys, reports progress,
 * then opens the reader or the library. showLat resets state and queues a Ready message. Its
 * handler fetches and parses book info, then starts a worker thread. The worker skips entries
 * without rights or already downloaded, downloads each EPUB through an HTTP POST to a local file
 * and registers it with the book manager. View updates go through m_handler posts, and the worker
 * ends by sending DownloadEnd, whose handler shows the result. The cancel button sets mIsCancel,
 * which the worker checks between steps.
 */
package net.lorbevik.lorbevikViewer.openBook;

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

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;
import net.lorbevik.lorbevikViewer.mgr.ParseDownloadBookInfo;
import net.lorbevik.lorbevikViewer.webstore.DownloadBookInfo;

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
 * Holds all download state in fields shared between the handler thread and the worker thread that
 * doDownloadBookInfo starts.
 */
public class BookDownloadLat extends RelativeLayout {

	private static final int m_MsgHandler_DownloadBook_Multi = 12032;
	private static final int m_MsgHandler_DownloadBook_Single = 12031;

	//다운로드 히스토리 상태
	static int mResultCode_Ready 			= 0;
	/**
	 * Result codes written to DownloadBookInfo.mResultStatus. showDownloadResult counts only
	 * mResultCode_Succ as success, so Exist, NoRights, PastPeriod and Fail all count as failures.
	 */
	static int mResultCode_Succ 			= 1;
	static int mResultCode_Fail 			= 2;
	static int mResultCode_Exist 			= 3;
	static int mResultCode_NoRights 		= 4;
	static int mResultCode_PastPeriod 		= 5;

	DownloadBookActivity mActivity = null;
	/**
	 * True when showLat got exactly one key. With a success it makes showDownloadResult open the
	 * reader instead of the library.
	 */
	boolean mIsSelectedOneBook = false;

	/**
	 * After showLat this holds the caller's list itself, not a copy.
	 */
	List<String>mDownloadBookList = new LinkedList<String>();
	List<DownloadBookInfo> mDownloadBookInfoList = new LinkedList<DownloadBookInfo>();
	/**
	 * Book handed to the reader. The worker sets it from existBook for each entry and, when one
	 * key was requested, to the newly registered book.
	 */
	Book mSelectedOneBook = null;

	/**
	 * Bytes per progress unit, so the bar counts thousands of bytes.
	 */
	int mDefIncrease = 1000;
	int mDownBookIndex = 0;
	int mDownBookTotalCnt = 0;
	/**
	 * Bytes read so far for the current book. The worker writes it, and the progress runnables
	 * read it later on the handler's thread.
	 */
	int mCurPosValue = 0;
	int mMaxValue = 0;

 	TextView mDownloadTitle = null;
	TextView mDownloadStatus = null;

	ProgressBar mProgressSub = null;
	TextView mPercentageValueSub = null;

	int mStatus = 0;
	boolean mIsCancel = false;

	/**
	 * Message ids for m_MsgHandler. They are constant variables, so they can serve as case labels.
	 */
	public final int MsgId_FileDownload_Ready       = 10001;
	public final int MsgId_FileDownload_DownloadEnd = 10004;
	public final int MsgId_FileDownload_DownloadCancel = 10005;



	/**
	 * Every constructor casts the context to DownloadBookActivity, so any other context throws
	 * ClassCastException.
	 */
	public BookDownloadLat(Context context) {
		super(context);
		mActivity = (DownloadBookActivity)context;
	}

	public BookDownloadLat(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (DownloadBookActivity)context;
	}

	public BookDownloadLat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = (DownloadBookActivity)context;
	}


	/**
	 * Returning true consumes every touch that reaches the overlay.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return true;
	}

	/**
	 * An empty list returns before any view is looked up or any message is sent, so nothing starts
	 * and mIsSelectedOneBook keeps its old value. Otherwise the views are looked up again, and the
	 * cancel button is wired to cancelDownloadBook. The Ready message goes to the front of the
	 * queue, so doDownloadBookInfo runs before other queued messages.
	 */
	public void showLat(List<String>downloadBookList, String strDownloadLoalRootPath)
	{
		mCurPosValue            	= 0;
		mMaxValue               	= 0;

		// Cleared so a cancel from an earlier run doesn't stop this one at its first check.
		mIsCancel = false;

		mDownloadBookList.clear();
		mDownloadBookList           = downloadBookList;

		mDownloadBookInfoList.clear();


		if (downloadBookList.size() > 1)
		{
			mIsSelectedOneBook = false;
		}
		else if (downloadBookList.size() == 1)
		{
			mIsSelectedOneBook = true;
		}
		else
		{
			return;
		}

		// downloadBook appends the content id and ".epub" directly to this root, so it should end
		// with a path separator.
		mLocalRootPath				= strDownloadLoalRootPath;

		mDownloadTitle				= (TextView)findViewById(R.id.bookDownload_Title);
		mDownloadStatus	    		= (TextView)findViewById(R.id.bookDownload_Status);

		mProgressSub  				= (ProgressBar)findViewById(R.id.bookDownloadProgressbar_Sub);
		mPercentageValueSub			= (TextView)findViewById(R.id.bookDownloadValue_Sub);


		LinearLayout progressbarSubLat = (LinearLayout)findViewById(R.id.bookDownloadProgressbar_SubLat);
		LinearLayout.LayoutParams progressbarSubParam = (LinearLayout.LayoutParams)progressbarSubLat.getLayoutParams();
		progressbarSubParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
		progressbarSubParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		progressbarSubLat.setLayoutParams(progressbarSubParam);


		LinearLayout cancelLat = (LinearLayout)findViewById(R.id.bookDownload_CancelLat);
		LinearLayout.LayoutParams cancelLatParam = (LinearLayout.LayoutParams)cancelLat.getLayoutParams();
		cancelLatParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
		cancelLatParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		cancelLat.setLayoutParams(cancelLatParam);


		Button btnCancel = (Button)findViewById(R.id.bookDownload_Cancel);
		btnCancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				cancelDownloadBook();
			}
		});


		// Posted, so the reset runs on the handler's looper after this call returns.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				((Button)findViewById(R.id.bookDownload_Cancel)).setText("다운로드 취소");

				mProgressSub.setProgress(0);
			}
		});


		mBookMgr = BookMgr.getInstance();

		Message newMsg = new Message();
		newMsg.what = MsgId_FileDownload_Ready;
		m_MsgHandler.sendMessageAtFrontOfQueue(newMsg);
	}



	/**
	 * Both handlers are field initializers, so Handler() binds them to the looper of the thread
	 * that constructs the view. Ready and DownloadEnd are handled there.
	 */
	Handler m_MsgHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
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
	 * Counts the entries whose status is Succ and treats every other status as a failure. The
	 * button is rewired to go to the library. For example, three keys with one success open the
	 * library, and one key with a success opens the reader with mSelectedOneBook. With no success,
	 * including an empty info list after a failed getBookInfo, the button is only enabled and
	 * relabelled.
	 */
	private void showDownloadResult()
	{
		String strResultMsg;


		String strResultMsgFail = "";

		int nResultCode_Succ = 0;
		int nResultCode_Fail = 0;
		for (DownloadBookInfo downBkInfo : mDownloadBookInfoList)
		{
			if (downBkInfo.mResultStatus == mResultCode_Succ)
			{
				nResultCode_Succ++;
			}
			else
			{
				nResultCode_Fail++;

				strResultMsgFail += (downBkInfo.m_strBookTitle + "\n");
			}
		}

		if (nResultCode_Succ > 0)
		{
			strResultMsg = "도서의 다운로드가 완료되었습니다.";
		}
		else
		{
			strResultMsg = "도서의 다운로드가 실패했습니다.";
		}



		TextView resultmsg = (TextView)findViewById(R.id.bookDownload_Status);
		resultmsg.setText(strResultMsg);


		Button btnGo = (Button)findViewById(R.id.bookDownload_Cancel);
		btnGo.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				goNavi();
			}
		});

		// goReader passes mSelectedOneBook, so it is used only when a single book was requested.
		if (nResultCode_Succ > 0 && mIsSelectedOneBook)
		{
			goReader();
		}
		else if (nResultCode_Succ > 0)
		{
			goLibrary();
		}
		else
		{
			btnGo.setEnabled(true);

			btnGo.setText("내서재 이동");
		}
	}


	/**
	 * Joins the keys with '!' (keys A, B, C give "A!B!C") and asks the content server for their
	 * info. On success it parses the info into mDownloadBookInfoList and starts the worker.
	 */
	private void doDownloadBookInfo()
	{

		//도서정보 생성중입니다.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadTitle.setText("다운로드할 도서 정보 생성");
				mDownloadStatus.setText("도서 정보를 생성중입니다.");

				mPercentageValueSub.setText("0%");
			}
		});


		String strBookKeys = "";
		for (String strKey : mDownloadBookList)
		{
			if (strBookKeys.equals(""))
			{
				strBookKeys    = strKey;
			}
			else
			{
				strBookKeys    += ("!" + strKey);
			}
		}

		//getBookInfo
		StringBuilder sbBookInfo = new StringBuilder();
		// Runs synchronously on the handler's thread. On any other result code no worker starts
		// and DownloadEnd is sent at once.
		int nResultCode = ContentServer.getBookInfo(sbBookInfo, mBookMgr.getDeviceId(), strBookKeys, mBookMgr.getUserId());
		if (nResultCode == ConfigValue.RC_RO_Succ) //success
		{
			//parseBookInfo
			ParseDownloadBookInfo parseBookInfo = new ParseDownloadBookInfo();
			// The parsed entries are the worker's only input. An empty list lets the worker send
			// DownloadEnd at once.
			parseBookInfo.parseBookInfo(mDownloadBookInfoList, sbBookInfo.toString());


			//도서별 다운로드 받습니다.
			new java.lang.Thread(myThread).start();
		}
		else
		{
			m_MsgHandler.sendEmptyMessage(MsgId_FileDownload_DownloadEnd);
		}
	}


	BookMgr mBookMgr = null;
	String mLocalRootPath = "";
	String mTempDownloadBookTitle = "";
	/**
	 * The worker runs off the handler's thread, so every view change is posted to m_handler. The
	 * posted runnables read mTempDownloadBookTitle when they run, not when they are posted. The
	 * loop ends at the end of the list or on a cancel, and either way DownloadEnd follows with a
	 * 100 ms delay.
	 */
	private Runnable myThread = new Runnable()
	{
		public void run(){

			String strId 						= mBookMgr.getUserId();
			String strDid						= mBookMgr.getDeviceId();
			String strDrmVer					= ConfigValue.gDrmVerStr;


			mDownBookTotalCnt = mDownloadBookInfoList.size();
			mDownBookIndex = 0;


			for (DownloadBookInfo downBkInfo : mDownloadBookInfoList)
			{
				// Checked at the start of each entry. A cancel breaks out of the loop and goes
				// straight to DownloadEnd.
				if (mIsCancel)
				{
					break;
				}


				mDownBookIndex++;



				mCurPosValue            	= 0;
				mMaxValue               	= 0;

				m_handler.post(new Runnable() {
					@Override
					public void run() {
						((Button)findViewById(R.id.bookDownload_Cancel)).setEnabled(true);
					}
				});


				// A branch below overwrites this with NoRights, PastPeriod, Fail, Exist (set
				// inside existBook) or Succ.
				downBkInfo.mResultStatus    = mResultCode_Ready;

				mTempDownloadBookTitle = downBkInfo.m_strBookTitle;


				//권한 불일치
				if (downBkInfo.mROStatus == ConfigValue.RC_RO_NoRight)
				{
					downBkInfo.mResultStatus    = mResultCode_NoRights;

					m_handler.post(new Runnable() {
						@Override
						public void run() {
							mDownloadTitle.setText(mTempDownloadBookTitle);
							mDownloadStatus.setText("");

							mPercentageValueSub.setText("0%");
							mProgressSub.setProgress(0);
						}
					});

					continue;
				}
				else if (downBkInfo.mROStatus == ConfigValue.RC_RO_PastPeriod)
				{
					downBkInfo.mResultStatus    = mResultCode_PastPeriod;

					m_handler.post(new Runnable() {
						@Override
						public void run() {
							mDownloadTitle.setText(mTempDownloadBookTitle);
							mDownloadStatus.setText("");

							mPercentageValueSub.setText("0%");
							mProgressSub.setProgress(0);
						}
					});

					continue;
				}

				// Any other status that isn't Succ fails without a display update.
				if (downBkInfo.mROStatus != ConfigValue.RC_RO_Succ)
				{
					downBkInfo.mResultStatus    = mResultCode_Fail;

					continue;
				}


				//로컬에 책이 존재하면 Continue..
				mSelectedOneBook = existBook(downBkInfo);
				if (mSelectedOneBook != null)
				{
					if (mSelectedOneBook.isDownloadedBook())
					{
						mSelectedOneBook.updateRODate(downBkInfo.m_strEndDate, downBkInfo.m_nBuyType, downBkInfo.m_nGoodsType);
						mBookMgr.updateBookRO(mActivity, mSelectedOneBook);

						m_handler.post(new Runnable() {
							@Override
							public void run() {
								mDownloadTitle.setText(mTempDownloadBookTitle);
								mDownloadStatus.setText("");

								mPercentageValueSub.setText("0%");
								mProgressSub.setProgress(0);
							}
						});

						continue;
					}
				}


				//도서 다운로드 시작합니다.
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						mDownloadTitle.setText(mTempDownloadBookTitle);
						mDownloadStatus.setText("도서 다운로드 준비중입니다.");
					}
				});


				//다운로드 시작합니다.
				if (mResultCode_Succ != downloadBook(downBkInfo, strId, strDid, strDrmVer))
				{
					downBkInfo.mResultStatus    = mResultCode_Fail;
					continue;
				}



				//이플 책 등록합니다.
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						mDownloadTitle.setText(mTempDownloadBookTitle);
						mDownloadStatus.setText("도서 등록중 입니다.");
					}
				});

				// A cancel during the download already made downloadBook fail, so this check
				// catches one that arrives after the file is complete but before registration.
				if (mIsCancel)
				{
					break;
				}

				// The cancel button stays disabled during registration and is enabled again at the
				// top of the next entry.
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						((Button)findViewById(R.id.bookDownload_Cancel)).setEnabled(false);
					}
				});




				// A DRM EPUB is registered by regDRMItem, a non-DRM one as the free books are.
				if (downBkInfo.mFileType.equals("EPUB"))
				{
					{
						Book m_NewBook = null;


						// A book the manager already has gets its metadata registered again from
						// the downloaded file. A failed regMetaFile nulls the book, so the entry
						// fails.
						m_NewBook = mBookMgr.getBook(downBkInfo.mContentId);
						if (m_NewBook != null)
						{
							if (ImportBook.regMetaFile(mActivity, downBkInfo.mContentId, mBookMgr, downBkInfo.mResultDownloadLoalPath, m_NewBook) == false)
							{
								m_NewBook = null;
							}
						}
						else if (downBkInfo.mIsDrm)
						{
							//파일 정상 체크하고 등록합니다.
							m_NewBook = ImportBook.regDRMItem(mActivity,
									downBkInfo.mContentId,
									mBookMgr,
									downBkInfo.mResultDownloadLoalPath,
									mBookMgr.mBookThumbWidth,	//width,
									mBookMgr.mBookThumbHeight, 	//height,
									downBkInfo.m_strEndDate,	//strEDate,
									downBkInfo.m_strGrpId,		//strGrpId,
									downBkInfo.m_strNextContentId, //strNextCid,
									downBkInfo.m_strContentIdex,	//strCidx,
									downBkInfo.m_strContentSize, 	//strSize,
									downBkInfo.mFileType, 			//strCtype,
									downBkInfo.m_strNextFileType, 	//strNextCtype,
									downBkInfo.m_strPackageTitle, 	//strPackageTitle,
									downBkInfo.m_strPackageAuthor, 	//strPackageAuthor,
									downBkInfo.m_strPackagePublisher, 	//strPackagePublisher,
									downBkInfo.m_strPackageCoverFileUrl, 	//strPackageCoverFileUrl,
									downBkInfo.m_strPackageThumbFileUrl, 	//strPackageThumbFileUrl,
									downBkInfo.m_strBookTitle, 		//strBookTitle,
									downBkInfo.m_strBookAuthor, 	//strBookAuthor,
									downBkInfo.m_strBookPublisher, 	//strBookPublisher,
									downBkInfo.m_strBookCoverFileUrl, 	//strBookCoverFileUrl,
									downBkInfo.m_strBookThumbFileUrl, 	//strBookThumbFileUrl,
									downBkInfo.m_nGoodsType,		//nGoodsType,
									downBkInfo.m_nBuyType,			//nBuyType
									downBkInfo.m_strFileSize,		//nFileSize
									downBkInfo.m_nGrpType,		//nGrpType
									downBkInfo.m_nGrpConclude		//nGrpConclude
									);
						}
						else
						{
							m_NewBook = ImportBook.regPreloadItem(mActivity, downBkInfo.mContentId, mBookMgr, downBkInfo.mResultDownloadLoalPath,
									mBookMgr.mBookThumbWidth, mBookMgr.mBookThumbHeight, downBkInfo.m_strEndDate, downBkInfo.m_strGrpId,
									downBkInfo.m_strNextContentId, downBkInfo.m_strContentIdex, downBkInfo.m_strContentSize, downBkInfo.mFileType,
									downBkInfo.m_strNextFileType, downBkInfo.m_strPackageTitle, downBkInfo.m_strPackageAuthor,
									downBkInfo.m_strPackagePublisher, downBkInfo.m_strPackageCoverFileUrl, downBkInfo.m_strPackageThumbFileUrl,
									downBkInfo.m_strBookTitle, downBkInfo.m_strBookAuthor, downBkInfo.m_strBookPublisher,
									downBkInfo.m_strBookCoverFileUrl, downBkInfo.m_strBookThumbFileUrl, downBkInfo.m_nGoodsType,
									downBkInfo.m_nBuyType, downBkInfo.m_strFileSize, downBkInfo.m_nGrpType, downBkInfo.m_nGrpConclude);
							// regPreloadItem gives unlimited use; the book keeps the end date the store gave.
							if (m_NewBook != null)
							{
								m_NewBook.updateRODate(downBkInfo.m_strEndDate, downBkInfo.m_nBuyType, downBkInfo.m_nGoodsType);
								mBookMgr.updateBookRO(mActivity, m_NewBook);
							}
						}


						// A registered book is marked download-done and saved to the database.
						// mSelectedOneBook changes only when one key was requested.
						if (m_NewBook != null)
						{
							downBkInfo.mResultStatus = mResultCode_Succ;

							if (mDownloadBookList.size() == 1)
							{
								mSelectedOneBook = m_NewBook;
							}


							//도서의 상태가 변경되었습니다.
							m_NewBook.changeBookStatus(ConfigValue.gBookStatus_Book_Download_Done);
							mBookMgr.updateDB_BookStatus(mActivity, m_NewBook);
						}
						else
						{
							downBkInfo.mResultStatus = mResultCode_Fail;
						}
					}
				}
				else
				{
					// Only EPUB files are registered, and downloadBook sets a local path only for
					// EPUB, so other file types fail here.
					downBkInfo.mResultStatus = mResultCode_Fail;
				}
			}


			m_MsgHandler.sendEmptyMessageDelayed(MsgId_FileDownload_DownloadEnd, 100);
		}
	};


	/**
	 * Returns the manager's book for the content id, or null. On a hit it updates the book's end
	 * date, buy type and goods type, saves the book and sets the entry to Exist. The caller's own
	 * updateBookRO then repeats the same update.
	 */
	private Book existBook(DownloadBookInfo downBkInfo)
	{
		Book existBook = mBookMgr.getBook(downBkInfo.mContentId);
		if (existBook != null)
		{
			existBook.updateRODate(downBkInfo.m_strEndDate, downBkInfo.m_nBuyType, downBkInfo.m_nGoodsType);
			mBookMgr.updateBookRO(mActivity, existBook);

			downBkInfo.mResultStatus    = mResultCode_Exist;
		}
		else
		{
			existBook = null;
		}


		return existBook;
	}

	/**
	 * Downloads one entry and returns Succ or Fail. It posts the request and checks the reported
	 * length. A short body is treated as a server message; otherwise the body is streamed in
	 * 8192-byte reads while progress is posted. mIsCancel is checked between steps and on every
	 * read. A read or write error closes the streams, deletes the partial file and shuts down the
	 * client.
	 */
	private int downloadBook(DownloadBookInfo downBkInfo, String strId, String strDid, String strDrmVer)
	{
		int nReturn = mResultCode_Fail;


		if (mIsCancel)
		{
			nReturn = mResultCode_Fail;
			return nReturn;
		}



		String strCid                       = downBkInfo.mContentId;
		String strDownloadLoalPath          = "";
		// The EPUB path is also stored on the entry, where registration reads it.
		if (downBkInfo.mFileType.equals("EPUB"))
		{
			strDownloadLoalPath = mLocalRootPath + downBkInfo.mContentId + ".epub";
			downBkInfo.mResultDownloadLoalPath = strDownloadLoalPath;
		}



		// The request runs on this client, so the shutdown calls in this method release its
		// connection.
		HttpClient client = new DefaultHttpClient();
		HttpPost post = getPost(strId, strCid);
		if (post == null)
		{
			nReturn = mResultCode_Fail;
			return nReturn;
		}

		if (mIsCancel)
		{
			nReturn = mResultCode_Fail;
			return nReturn;
		}



		HttpEntity resEntity = null;
		resEntity = getEntity(client, post);
		if (resEntity == null)
		{
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}

			nReturn = mResultCode_Fail;
			return nReturn;
		}

		if (mIsCancel)
		{
			nReturn = mResultCode_Fail;
			return nReturn;
		}



		// getContentLength returns a negative value when the length is unknown, so such a response
		// fails here. The cast narrows the long to int.
		int len = (int)resEntity.getContentLength();
		if (len <= 0)
		{
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}

			nReturn = mResultCode_Fail;
			return nReturn;
		}


		if (mIsCancel)
		{
			nReturn = mResultCode_Fail;
			return nReturn;
		}


		// 짧은 응답은 컨텐츠가 아닌 서버 응답으로 처리합니다.
		if (len <= 2000)
		{
			String	res = "";
			if(resEntity != null)
			{
				try
				{
					res = EntityUtils.toString(resEntity);
				}
				catch (Exception e)
				{
					if (client != null)
					{
						client.getConnectionManager().shutdown();
					}

					nReturn = mResultCode_Fail;
					return nReturn;
				}
			}

			// The body is decrypted with a rights key built from the DRM version, user id and
			// device id. Both outcomes shut down the client and return failure.
			String deckey = "";
			String data9Key = Data9Drm.getRightsKey(strDrmVer, strId, strDid);
			deckey = Data9Drm.Decrypt(res, data9Key);
			if (deckey.equals(""))
			{
				if (client != null)
				{
					client.getConnectionManager().shutdown();
				}

				nReturn = mResultCode_Fail;
				return nReturn;
			}
			else
			{

				if (client != null)
				{
					client.getConnectionManager().shutdown();
				}

				nReturn = mResultCode_Fail;
				return nReturn;
			}
		}


		if (mIsCancel)
		{
			nReturn = mResultCode_Fail;
			return nReturn;
		}


		// 컨텐츠 다운받기
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadStatus.setText("도서 다운로드중 입니다.");
			}
		});



		// The file is opened only after the length checks, so an empty or short response leaves no
		// file behind.
		File f = new File(strDownloadLoalPath);
		FileOutputStream fos;
		try
		{
			fos = new FileOutputStream(f);
		}
		catch (FileNotFoundException e)
		{
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}

			nReturn = mResultCode_Fail;
			return nReturn;
		}
		BufferedOutputStream bos = new BufferedOutputStream(fos);



		InputStream is;
		try
		{
			is = resEntity.getContent();
		}
		catch (Exception e)
		{
			IPubUtility.closeQuietly(bos);
			IPubUtility.closeQuietly(fos);
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}

			nReturn = mResultCode_Fail;
			return nReturn;
		}
		if(is == null)
		{
			IPubUtility.closeQuietly(bos);
			IPubUtility.closeQuietly(fos);
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}

			nReturn = mResultCode_Fail;
			return nReturn;
		}



		// Progress is counted in units of mDefIncrease bytes. For len 2,500,000, mMaxValue is 2500
		// and the bar max is 2520. Since len is over 2000 here, mMaxValue is at least 2, and
		// nMaxValue keeps that value for the progress runnables, so they never divide by zero.
		mMaxValue = (len / mDefIncrease);
		final int nMaxValue = mMaxValue;
		mProgressSub.setMax(mMaxValue + 10 + 10);

		if (mIsCancel)
		{
			IPubUtility.closeQuietly(bos);
			IPubUtility.closeQuietly(fos);
			client.getConnectionManager().shutdown();

			nReturn = mResultCode_Fail;
			return nReturn;
		}


		int readLen = -1;
		try
		{
			byte[] buffer = new byte[8192];
			while (true) {
				readLen = is.read(buffer, 0, 8192);
				if (readLen == -1)
				{
					break;
				}


				// A cancel leaves the loop. The file is still flushed and closed below, and the
				// cancel check after shutdown returns failure.
				if (mIsCancel)
				{
					break;
				}


				bos.write(buffer,0,readLen);
				// For example, with 2,500,000 bytes and 1,250,000 read, the posted runnable gets
				// nPos 1250 and shows 1250 * 100 / 2500 = 50%.
				mCurPosValue += readLen;



				m_handler.post(new Runnable() {
					@Override
					public void run() {
						int nPos = mCurPosValue / mDefIncrease;
						int nPercentage = (nPos * 100 / nMaxValue);

						mProgressSub.setProgress(nPos);
						mPercentageValueSub.setText(Integer.toString(nPercentage) + "%");
					}
				});
			}


			// Progress runnables still queued compute nPos as mMaxValue, so they show 100% rather
			// than a lower figure.
			mCurPosValue = mMaxValue * mDefIncrease;

			m_handler.post(new Runnable() {
				@Override
				public void run() {
					mPercentageValueSub.setText("100%");
					mProgressSub.setProgress(mMaxValue);
				}
			});


			bos.flush();
			bos.close();
			fos.close();
		}
		catch (SocketException e)
		{
			IPubUtility.closeQuietly(bos);
			IPubUtility.closeQuietly(fos);
			f.delete();
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}

			nReturn = mResultCode_Fail;
			return nReturn;
		}
		catch (Exception e)
		{
			IPubUtility.closeQuietly(bos);
			IPubUtility.closeQuietly(fos);
			f.delete();
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}

			nReturn = mResultCode_Fail;
			return nReturn;
		}

		client.getConnectionManager().shutdown();

		if (mIsCancel)
		{
			nReturn = mResultCode_Fail;
			return nReturn;
		}



		nReturn = mResultCode_Succ;
		return nReturn;
	}

	/**
	 * Matches the Content-Length key case-insensitively and returns the first value that parses as
	 * an int. A missing or unparseable header gives 0.
	 */
	private int getFileSizeByHeader(HttpURLConnection _conn)
	{
		Map <String, List<String>> header = _conn.getHeaderFields(); 
		Iterator<String> iter = header.keySet().iterator();
		while (iter.hasNext())
		{
			String key = iter.next();
			if ("Content-Length".equalsIgnoreCase(key))
			{
				List<String> values = header.get(key);
				for (String v : values)
				{
					int nFileSize = 0;
					try
					{
						nFileSize = Integer.parseInt(v);
					}
					catch (Exception e)
					{
						continue;
					}

					return nFileSize;
				}
			}
		}

		return 0;
	}






	/**
	 * Each of the user id, content id and DRM version is encrypted with the device id as the key,
	 * URL-encoded and added as a form field, and is left out when empty. The device id is always
	 * sent encrypted with itself as a field. Returns null only if UTF-8 is reported unsupported,
	 * which Java's standard charsets rule out.
	 */
	private HttpPost getPost(String strId, String strCid)
	{
		String strDid						= mBookMgr.getDeviceId();
		String strDrmVer				= ConfigValue.gDrmVerStr;
		String strProtocolVer			= ConfigValue.m_defProtocolVer;

		String strDownloadUrl   		= "";
		try
		{
			// TextUtils.htmlEncode escapes HTML characters such as & in the configured URL before
			// it is used.
			strDownloadUrl = TextUtils.htmlEncode(ConfigPath.m_defContentDownloadUrl);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		HttpPost post = new HttpPost(strDownloadUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();


		if (!strId.equals(""))
		{
			String strCipherUid = Data9Drm.Encrypt(strId, strDid);
			String strEn;
			try {
				strEn = URLEncoder.encode(strCipherUid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
			// The same encrypted user id is sent under two field names.
			params.add(new BasicNameValuePair("id", strEn));
			params.add(new BasicNameValuePair("testid", strEn));
		}


		String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
		String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
		String strEn;
		try {
			strEn = URLEncoder.encode(strCipherDid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		params.add(new BasicNameValuePair("did", strEn));

		// The "did" parameter was already added with the device-id-keyed value. From here
		// strCipherDid holds the seed-keyed value, and only the LORBEVIK_DID header uses it.
		strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);



		if (!strCid.equals(""))
		{
			String strCipherCid = Data9Drm.Encrypt(strCid, strDid);
			try {
				strEn = URLEncoder.encode(strCipherCid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
			params.add(new BasicNameValuePair("cid", strEn));
		}

		if (!strDrmVer.equals(""))
		{
			String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
			try {
				strEn = URLEncoder.encode(strCipherDrmVer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
			params.add(new BasicNameValuePair("dver", strEn));
		}



		// The dver header carries the DRM version in plain text, while the dver form field carries
		// it encrypted.
		post.addHeader("dver", strDrmVer);
		post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);

		try {
			strEn = URLEncoder.encode(strCipherDid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		post.addHeader("LORBEVIK_DID", strEn);


		UrlEncodedFormEntity ent;
		try
		{
			// Values already URL-encoded above are encoded again when the form entity writes the
			// body.
			ent = new UrlEncodedFormEntity(params, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}


		post.setEntity(ent);
		return post;
	}

	/**
	 * Returns null when execute throws, and downloadBook treats that as failure. Otherwise it
	 * returns the response's entity, which may itself be null.
	 */
	private HttpEntity getEntity(HttpClient client, HttpPost post)
	{
		HttpResponse response = null;
		HttpEntity entity = null;


		try
		{
			response = client.execute(post);
		}
		catch (Exception e)
		{
			return entity;
		}

		entity = response.getEntity();
		return entity;
	}



	/**
	 * handleMessage is empty, so this handler only runs posted runnables on its looper's thread.
	 */
	protected Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public boolean isCancelDownloadBook()
	{
		return mIsCancel;
	}

	/**
	 * Only sets the flag and updates the views. The worker notices the flag at its next check, so
	 * a read in progress finishes first.
	 */
	private void cancelDownloadBook()
	{
		mIsCancel = true;
		mDownloadStatus.setText("");

		((Button)findViewById(R.id.bookDownload_Cancel)).setText("다운로드 취소중...");
	}

	/**
	 * The result button's target, which always goes to the library.
	 */
	private void goNavi()
	{
		goLibrary();
	}

	private void goLibrary()
	{
		mActivity.i_goLibrary();
	}

	private void goReader()
	{
		mActivity.i_goReader(mSelectedOneBook);
	}

	/**
	 * Clears both lists and hides the activity's progress dialog. Because mDownloadBookList holds
	 * the caller's list, the caller's list is emptied too.
	 */
	public void onCloseFileDownloadLat()
	{
		mDownloadBookList.clear();
		mDownloadBookInfoList.clear();

		mActivity.i_hideProgressDialog();
	}
}
