/*
 * Handles the app's entry links. onCreate reads the link host and its uid, otp and meta query
 * values, and onResume starts an OTP check. After that, a chain of delayed Handler messages moves
 * through user-id comparison, an optional account switch and book-metadata parsing. Each step
 * posts the next message id, so transitions run one at a time on the main thread once any dialog
 * has been answered. The flow ends in one of three ways: a single already-downloaded book opens in
 * its viewer, the library opens (with web metadata staged in the BookMgr temporary list when there
 * is any), or a closing alert appears. Every step shares the BookMgr from v_InitBookMgr and the
 * decoded link fields.
 */
package com.LanreRo.Eink;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.LinkedList;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.library.dnBook.BookMetaItem;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookFactory;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.ResultMsg;
import net.lorbevik.lorbevikViewer.mgr.protocol.OTPReadPrcl;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;
import net.lorbevik.lorbevikViewer.openCatoon.ComicActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProtocolActivity extends BaseActivity {
	// MsgId//////////////////////////////////////////////
	static final int mMsgId_Exit = 99999;
	static final int mMsgId_ExitByError = 99998;
	static final int mMsgId_CompareId = 1021;
	static final int mMsgId_ParsingMetaInfo = 1031;
	static final int mMsgId_ChangeId = 1051;
	static final int mMsgId_Go_Library_Normal = 1041;
	static final int mMsgId_Go_Library_FromWeb = 1042;
	////////////////////////////////////////////////////////

	String mUserId = "";
	/**
	 * Filled from the link in onCreate. They stay empty when there is no link data or the host is
	 * unknown, and an empty mOTPKey sends onResume straight to the library.
	 */
	String mOTPKey = "";
	String mBookMeta = "";

	/**
	 * Created in onCreate by v_InitBookMgr, which also receives mStartErrorMsg to collect startup
	 * errors; onResume only continues when that text is empty.
	 */
	BookMgr mBookMgr = null;
	/**
	 * Set on the first onResume so the link is processed once; any later resume posts mMsgId_Exit
	 * instead.
	 */
	boolean mFirst = false;
	
	/**
	 * Link kinds chosen from the URI host in onCreate. compareUserId and changeId branch on
	 * mHostType and do nothing for HostType_None.
	 */
	int HostType_None = 0;
	int HostType_DownloadBook = 1;
	int HostType_OpenLibrary = 2;
	int mHostType = HostType_None;
	
	/**오류메시지관련**/
	StringBuilder mStartErrorMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lat_intro_protocol);
		
		// Must exist before v_InitBookMgr, which is given it to collect startup error text.
		mStartErrorMsg = new StringBuilder();
		mBookMgr = v_InitBookMgr(mStartErrorMsg);
		////////////////////////////////////////////////////
		Uri urlData = getIntent().getData();
		if(urlData != null) {
			String strHost = urlData.getHost();
			if(strHost.equals("downloadbook")) {
				mHostType = HostType_DownloadBook;
				mUserId = Data9Drm.Decrypt(urlData.getQueryParameter("uid"), Data9Drm.getLorbevikSeedKey());
				mBookMeta = urlData.getQueryParameter("meta");
				mOTPKey =Data9Drm.Decrypt(urlData.getQueryParameter("otp"), Data9Drm.getLorbevikSeedKey());
			}
			else if(strHost.equals("execAppLib")) {
				mHostType = HostType_OpenLibrary;
				mUserId = Data9Drm.Decrypt(urlData.getQueryParameter("uid"), Data9Drm.getLorbevikSeedKey());
				mOTPKey = Data9Drm.Decrypt(urlData.getQueryParameter("otp"), Data9Drm.getLorbevikSeedKey());
				// The library link carries no book list, so parsingBookMeta is never reached on
				// this path.
				mBookMeta = "";
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(!mFirst) {
			mFirst = true;
			// A non-empty startup error skips the link entirely and shows that text through
			// exitByErrorMsg.
			if((mStartErrorMsg == null)
					|| (mStartErrorMsg.toString().equals(""))) {
				// Without an OTP there is nothing to certify, so the library opens directly;
				// otherwise CertifyOTPTask chooses between mMsgId_CompareId and mMsgId_Exit.
				if(mOTPKey.equals(""))
					mMsgHandler.sendEmptyMessageDelayed(mMsgId_Go_Library_Normal, 30);
				else {
					CertifyOTPTask certifyOTP = new CertifyOTPTask();
					// doInBackground reads these arguments by position as URL, user id and OTP, so
					// this order must stay.
					certifyOTP.execute(
							ConfigPath.m_defCertifyOTPUrl
							, mUserId
							, mOTPKey);
				}

				//리더 버전 확인
				Thread mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The reader version check runs on its own thread alongside the OTP
							// task. Any exception from it is swallowed, so it cannot end the entry
							// flow.
							v_checkReaderVer(mBookMgr);
						}
						catch(Exception e) {
						}
					}
				});
				try { mThread.join(); } catch(InterruptedException e) {}
				mThread.start();
			}
			else {
				mMsgHandler.sendEmptyMessageDelayed(mMsgId_ExitByError, 100);
			}
		}
		else {
			// Any later resume, such as returning from another activity, posts the exit alert
			// instead of reprocessing the link.
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_Exit, 30);
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////
	Handler mMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the called methods may show dialogs and start
			// activities. Posting with a delay lets the caller return before the next step runs.
			switch(msg.what) {
			case mMsgId_Exit:
				exit();
				break;
			case mMsgId_ExitByError:
				exitByErrorMsg();
				break;
			case mMsgId_Go_Library_Normal:
				_goLibrary_Normal();
				break;
			case mMsgId_Go_Library_FromWeb:
				_goLibrary_FormWeb();
				break;
			case mMsgId_CompareId:
				compareUserId();
				break;
			case mMsgId_ParsingMetaInfo:
				parsingBookMeta();
				break;
			case mMsgId_ChangeId:
				changeId();
				break;
			}
		}	
	};
	
	/**종료처리**/
	private void exit() {
		// Shown when the OTP check fails or on a later resume. The text says the access path is
		// invalid and the reader will close.
		String strMsg = "잘못된 경로로 접근하셨습니다.\n리더를 종료합니다.";
		new AlertDialog.Builder(this)
		.setTitle("알림")
		.setMessage(strMsg)
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_finish();
			}
		})
		.setCancelable(false)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key, including Back, so together with
				// setCancelable(false) the button is the only way to close the alert.
				return true;
			}
		})
		.show();
	}
	
	/**종료처리**/
	private void exitByErrorMsg() {
		// Shows the text collected by v_InitBookMgr in onCreate and finishes once it is confirmed.
		new AlertDialog.Builder(this)
		.setTitle("알림")
		.setMessage(mStartErrorMsg.toString())
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_finish();
			}
		})
		.setCancelable(false)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		})
		.show();
	}
	
	private void _finish() {
		finish();
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	public void compareUserId() {
		// For a download link there are three cases. A matching stored id goes to metadata
		// parsing, and an empty stored id is replaced without asking. A different id asks whether
		// to switch, and declining opens the library without the downloaded list.
		if(mHostType == HostType_DownloadBook) {
			if(mBookMgr.getUserId().equals(mUserId))
				mMsgHandler.sendEmptyMessageDelayed(mMsgId_ParsingMetaInfo, 30);
			else if(mBookMgr.getUserId().equals(""))
				mMsgHandler.sendEmptyMessageDelayed(mMsgId_ChangeId, 30);
			else {
				// The prompt names both the logged-in id and the id from the link.
				String strMsg = "아이디 " + mBookMgr.getUserId() + "로 로그인되어 있습니다.\n";
				strMsg += mUserId + "로 로그인 하시겠습니까?";
				new AlertDialog.Builder(this)
				.setTitle("아이디 변경 알림")
				.setMessage(strMsg)
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMsgHandler.sendEmptyMessageDelayed(mMsgId_Go_Library_Normal, 30);
					}
				})
				.setPositiveButton("변경", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMsgHandler.sendEmptyMessageDelayed(mMsgId_ChangeId, 30);
					}
				})
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				})
				.show();
			}
		}
		else if(mHostType == HostType_OpenLibrary) {
			// Same three cases as above, except that a match goes straight to the library because
			// this link has no book list.
			if(mBookMgr.getUserId().equals(mUserId))
				mMsgHandler.sendEmptyMessageDelayed(mMsgId_Go_Library_Normal, 30);
			else if(mBookMgr.getUserId().equals(""))
				mMsgHandler.sendEmptyMessageDelayed(mMsgId_ChangeId, 30);
			else {
				String strMsg = "아이디 " + mBookMgr.getUserId() + "로 로그인되어 있습니다.\n";
				strMsg += mUserId + "로 로그인 하시겠습니까?";
				new AlertDialog.Builder(this)
				.setTitle("아이디 변경 알림")
				.setMessage(strMsg)
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMsgHandler.sendEmptyMessageDelayed(mMsgId_Go_Library_Normal, 30);
					}
				})
				.setPositiveButton("변경", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMsgHandler.sendEmptyMessageDelayed(mMsgId_ChangeId, 30);
					}
				})
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
					}
				})
				.show();
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	public void parsingBookMeta() {
		////////////////////////////////////////////////////////////
		boolean isOneBook = false;
		BookMetaItem metaOneBook = null;
    	// The temporary list lives in BookMgr and is refilled from scratch here, so entries from
    	// an earlier link never mix in.
    	mBookMgr.clearTempMetaBookList();
    	LinkedList<BookMetaItem> metaBookList = mBookMgr.getTempMetaBookList();
    	JSONTokener jsonToken = new JSONTokener(mBookMeta);
    	JSONArray jsonArray = null;
    	if(jsonToken != null) {
    		// A parse failure or a non-array value leaves jsonArray null and count zero, so
    		// nothing is added and the method falls through to the web library.
    		try{ jsonArray = (JSONArray)jsonToken.nextValue(); }
    		catch(Exception e) { e.printStackTrace(); }
    		int i = 0;
    		JSONObject object = null;
    		BookMetaItem metaBook = null;
    		BookMetaItem metaGrp = null;
    		int count = (jsonArray != null) ? jsonArray.length() : 0;
    		// Only an array of exactly one entry counts as a single book that may be opened
    		// directly.
    		if(count == 1) isOneBook = true;
    		else isOneBook = false;
    		for(i = 0 ; i < count ; i++) {
    			object = null;
    			try{ object = jsonArray.getJSONObject(i); }
    			catch(JSONException e) { e.printStackTrace(); }
    			// Entries that are not JSON objects are skipped.
    			if(object == null) continue;
    			metaBook = null;
    			metaGrp = null;
				try{
					// getString throws on the first missing key, which stops filling this entry.
					// Objects already created are still added below, with only the fields set so
					// far.
					String strGrpKey = object.getString("GrpProdSQ");
					metaBook = BookFactory.createBookMeta(
							object.getString("ProdSQ")
							, strGrpKey);
					metaBook.setTitle(object.getString("Title"));
					metaBook.setAuthor(object.getString("Author"));
					metaBook.setPublisher(object.getString("Publisher"));
					metaBook.setBookSeqOrder(object.getString("SeqOrder"));
					metaBook.setFileType(object.getString("FileType"));
					metaBook.setFileSize(object.getString("FileSize"));
					metaBook.setDrmOX(object.getString("DRM"));
					metaBook.setBuyType(object.getString("BuyType"));
					metaBook.setGoodsType(object.getString("ProdTypeCD"));
					metaBook.setRODate(object.getString("ExpireDate"));
					metaBook.setAdult(object.getString("Adult"));
					metaBook.setNextBookInfo(
							object.getString("NextProdSQ")
							, object.getString("NextTitle")
							, object.getString("NextFileType"));
					metaBook.mTempCoverFilePath = object.getString("Cover");
					metaBook.mTempThumbFilePath = object.getString("Thumb");
					// A group key of "0" or empty means the book has no group, so no group entry
					// is made.
					if(!(strGrpKey.equals("0") || strGrpKey.equals(""))) {
						metaGrp = BookFactory.createGrpBookMeta(strGrpKey);
						metaGrp.setGoodsType(object.getString("ProdTypeCD"));
						metaGrp.setGroupSize(object.getString("GrpSize"));
						metaGrp.setTitle(object.getString("GrpTitle"));
						metaGrp.setAuthor(object.getString("GrpAuthor"));
						metaGrp.setPublisher(object.getString("GrpPublisher"));
						metaGrp.setConclude(object.getString("GrpConclude"));
						metaGrp.setAdult(object.getString("Adult"));
						metaGrp.mTempCoverFilePath = object.getString("GrpCover");
						metaGrp.mTempThumbFilePath = object.getString("GrpThumb");
					}
					if(isOneBook) metaOneBook = metaBook;
				} catch(JSONException e) { }
    			// Books are appended and groups are put at the front, so groups end up ahead of
    			// all books in reverse order; two grouped entries give grp2, grp1, book1, book2.
    			if(metaBook != null) metaBookList.addLast(metaBook);
    			if(metaGrp != null) metaBookList.addFirst(metaGrp);
    		}
    	}
		//////////////////////////////////////////////////////////////////////////
		if(!(isOneBook && metaOneBook != null && openBook(metaOneBook))) {
			mBookMgr.setTempMetaBookByStore(true);
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_Go_Library_FromWeb, 30);
		}
	}
	
	private void changeId() {
		// Stores the id from the link in BookMgr, then resumes the path the link asked for.
		mBookMgr.setUserId(ProtocolActivity.this, mUserId, "");
		if(mHostType == HostType_DownloadBook)
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_ParsingMetaInfo, 30);
		else if(mHostType == HostType_OpenLibrary)
			mMsgHandler.sendEmptyMessageDelayed(mMsgId_Go_Library_Normal, 30);
	}
	
	/**
	 * Queues the normal library after 100 ms; nothing in this class calls it.
	 */
	public void v_CancelRegDevice(){
		mMsgHandler.sendEmptyMessageDelayed(mMsgId_Go_Library_Normal, 100);
	}
	
	/**
	 * Sends the same intent as _goLibrary_Normal; the only difference is the staged list and flag
	 * that parsingBookMeta sets beforehand.
	 */
	private void _goLibrary_FormWeb() {
		Intent intent = new Intent(ProtocolActivity.this, LibActivity.class);
		intent.putExtra(ConfigValue.gIntentKey_Library,
				ConfigValue.gIntentValue_Library_DownloadBook);
		startActivity(intent);
    	finish();
	}
	
	public void goLibrary_Normal_ByExternal() {
		mMsgHandler.sendEmptyMessageDelayed(mMsgId_Go_Library_Normal, 100);
	}
	
	public boolean openBook(BookMetaItem bookMetaItem) {
		boolean opened = false;
		
		// Loads the current user's books from the database so that getBook can find this book by
		// its key.
		mBookMgr.selectDB_Book(ProtocolActivity.this, 0, -1, mBookMgr.getUserId());
		Book existBook = mBookMgr.getBook(bookMetaItem.mKey);
		// Only a book already downloaded is handled here; otherwise returning false makes
		// parsingBookMeta send the user to the library.
		if(existBook != null
				&& existBook.isDownloadedBook()) {
			// The expiry date, buy type and goods type from the link replace the stored values and
			// are saved before any viewer opens.
			existBook.updateRODate(bookMetaItem.mExpireDate, bookMetaItem.mBuyType, bookMetaItem.mGoodsType);
			mBookMgr.updateBookRO(ProtocolActivity.this, existBook);
			Book secretBook = existBook;
			// When the book has a parent, the secret flag is read from that parent instead of the
			// book.
			if(existBook.mParent != null)
				secretBook = existBook.mParent;
			if(mBookMgr.mBookshelfSecretMode == ConfigValue.gBookshelfSecretMode_On
					&& secretBook.mSecretMode == 1) {
				String strMsg;
				if(existBook.mGoodsType == ConfigValue.gGoodsType_SERIAL)
					strMsg = "시크릿 대상 연재는 열 수 없습니다.\n서재에서 시크릿 모드를 해제하거나 시크릿 대상에서 제외하세요.";
				else
					strMsg = "시크릿 대상 도서는 열 수 없습니다.\n서재에서 시크릿 모드를 해제하거나 시크릿 대상에서 제외하세요.";
				// Returning true keeps parsingBookMeta from also opening the library while this
				// dialog is shown; the dialog offers closing or the normal library.
				mBookMgr.clearTempMetaBookList();
				new AlertDialog.Builder(ProtocolActivity.this)
				.setTitle(bookMetaItem.mTitle)
				.setMessage(strMsg)
				.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						_finish();
					}
				})
				.setPositiveButton("서재 바로가기", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						_goLibrary_Normal();
					}
				})
				.show();
				opened = true;
			}
			else  {
				mBookMgr.setSelectedBook(existBook);
				// The viewer is chosen by viewer type: epub loads the cover and book data, and
				// image loads book data plus table-of-contents resources. For any other type no
				// viewer starts, but the activity still finishes and returns true.
				if(existBook.getViewerType() == ConfigValue.gViewerType_epub) {
					existBook.loadCover();
					mBookMgr.selectDB_BookDatas(ProtocolActivity.this, existBook);
					Intent intent = new Intent(ProtocolActivity.this, OpenBookActivity.class);
					startActivity(intent);
				}
				else if(existBook.getViewerType() == ConfigValue.gViewerType_image) {
					mBookMgr.selectDB_BookDatas(ProtocolActivity.this, existBook);
					mBookMgr.selectDB_TocResources(ProtocolActivity.this, existBook);
					Intent intent = new Intent(ProtocolActivity.this, ComicActivity.class);
					startActivity(intent);
				}
				mBookMgr.clearTempMetaBookList();
		    	finish();
		    	//////////////////////////////////////////////////////////////////
		    	opened = true;
			}
		}
		return opened;
	}
	
	private void _goLibrary_Normal() {
		Intent intent = new Intent(ProtocolActivity.this, LibActivity.class);
		intent.putExtra(ConfigValue.gIntentKey_Library,
				ConfigValue.gIntentValue_Library_DownloadBook);
		startActivity(intent);
		finish();
	}
	
	///////////////////////////////////////////////////////////////////////////////////
    private class CertifyOTPTask extends AsyncTask<String, Integer, ResultMsg> {
    	ProgressDialog  d = null;
    	
    	/**
    	 * Keeps no result state of its own; outcomes are passed on through mMsgHandler.
    	 */
    	public CertifyOTPTask() { d = null; }
        @Override
        protected void onPreExecute() { super.onPreExecute(); }
        @Override
        protected ResultMsg doInBackground(String... param) {
            OTPReadPrcl otp = new OTPReadPrcl();
            return otp.certifyOTL(
                        mBookMgr, param[0], param[1], param[2]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(ResultMsg resultMsg) {
            super.onPostExecute(resultMsg);
            
            // A successful check continues with the user-id comparison; a failed one shows the
            // exit alert.
            if(resultMsg.mResult) {
                mMsgHandler.sendEmptyMessageDelayed(mMsgId_CompareId, 30);
            }
            else {
                mMsgHandler.sendEmptyMessageDelayed(mMsgId_Exit, 30);
            }
        }
        @Override
        protected void onCancelled() { super.onCancelled(); }
    }
}
