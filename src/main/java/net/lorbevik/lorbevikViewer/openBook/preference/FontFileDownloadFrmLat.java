/*
 * Downloads a font file over HTTP into the app's font folder, showing progress in a bar and
 * percentage label looked up in the hosting activity. doDownload records the target and posts a
 * Ready message; mMsgHandler then calls downloadReady, which binds the views and starts a worker
 * thread. The worker streams the response to a file, posts progress updates through m_handler,
 * renames the finished file, and posts DownloadEnd so the handler asks SetBookStyleLat to hide
 * this layout. mStatus is shared between threads: doCancel sets it and the read loop checks it
 * once per buffer. Touches are routed to a GestureDetector whose callbacks consume them.
 */
package net.lorbevik.lorbevikViewer.openBook.preference;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LanreRo.Eink.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class FontFileDownloadFrmLat extends RelativeLayout implements GestureDetector.OnGestureListener {

	OpenBookActivity mActivity = null;
	SetBookStyleLat mSetBookStyleLat = null;
	GestureDetector mGestureDetector = null;
	
	ProgressBar mFontFileDownloadProgress = null;
	TextView mPercentageValue = null;
	/**
	 * Byte length from Content-Length, or 0 when the header is absent or unparseable.
	 */
	int mMaxValue = 0;
	
	int mProgressPos = 0;
	
	/**
	 * Holds one of the MsgId values below as a state code; written by both the UI thread and the
	 * worker.
	 */
	int mStatus = 0;
	public int mSelectedFontFaceIndex = 0;
	
	String mDownloadFontFaceName = "";
	String mDownloadFontFaceUri = "";
	
	public final int MsgId_FontFileDownload_Ready 			= 10001;
	public final int MsgId_FontFileDownload_DownloadStart 	= 10002;
	public final int MsgId_FontFileDownload_Downloading 	= 10003;
	public final int MsgId_FontFileDownload_DownloadEnd 	= 10004;
	public final int MsgId_FontFileDownload_DownloadCancel = 10005;
	
	/**
	 * Only Ready and DownloadEnd arrive as messages; the other ids serve only as mStatus values.
	 */
	Handler mMsgHandler = new Handler() { 
		@Override 
		public void handleMessage(Message m) { 		
			switch (m.what) {
				case MsgId_FontFileDownload_Ready:
					downloadReady();
					break;	
				case MsgId_FontFileDownload_DownloadEnd:
					hideFontFileDownloadLat();
					break;
			}
		} 
	}; 	
	
	public FontFileDownloadFrmLat(Context context) {
		super(context);
		// The context must be an OpenBookActivity or this cast throws ClassCastException.
		mActivity = (OpenBookActivity) context;
		
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(this);
		}
	}
	
	public FontFileDownloadFrmLat(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (OpenBookActivity) context;
		
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(this);
		}
	}

	public FontFileDownloadFrmLat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = (OpenBookActivity) context;

		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(this);
		}
	}	

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture from its down event, so later events in it are
		// delivered here too.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	public int getStatus() {
		return mStatus;
	}

	/**
	 * Takes effect only when the worker next checks mStatus after a read; that path posts no
	 * DownloadEnd message.
	 */
	public void doCancel() {
		mStatus = MsgId_FontFileDownload_DownloadCancel;
	}
	
	public void doDownload(SetBookStyleLat bookStyleLat, String strFontFileTitle, int nSelectedFontFaceIndex) {
		mProgressPos = 0;

		mSetBookStyleLat = bookStyleLat;
		mDownloadFontFaceName = strFontFileTitle;
		mSelectedFontFaceIndex = nSelectedFontFaceIndex;
		
		IPubUtility.makeFolder(ConfigPath.m_defFontPath);
		
		mStatus = MsgId_FontFileDownload_Ready;
		mMsgHandler.sendEmptyMessageDelayed(MsgId_FontFileDownload_Ready, 100);
	}
	
	public void hideFontFileDownloadLat() {
		mSetBookStyleLat.hideFontFileDownloadLat();
	}
	
	/**
	 * Runs on the thread that created mMsgHandler; the views come from the activity, not from this
	 * layout, so they must exist there.
	 */
	private void downloadReady() {
		// progress bar
		mFontFileDownloadProgress = (ProgressBar) mActivity.findViewById(R.id.fontFileDownloadProgressbar);
		mFontFileDownloadProgress.setMax(100);
		mFontFileDownloadProgress.setProgress(0);
		mPercentageValue = (TextView) mActivity.findViewById(R.id.fontFileDownloadPercentageValue);
		new Thread(myThread).start();
	}	
	
	private Runnable myThread = new Runnable ()
	{
		@Override
		public void run ()
		{
			int mCurPosValue = 0;
			mStatus = MsgId_FontFileDownload_DownloadStart;
			mProgressPos = 0;

			try {
				Thread.sleep (50);
			} catch (InterruptedException e1) {
			}
			
			// URL is download base + font name + configured extension.
			mDownloadFontFaceUri = ConfigPath.m_defFontDownloadUrl + mDownloadFontFaceName + ConfigPath.m_defFontExtention;

			URL myFileUrl = null;

			// On a malformed URL myFileUrl stays null, so openConnection below throws and the
			// outer catch ends the download as cancelled.
			try {
				myFileUrl = new URL(mDownloadFontFaceUri);
			} catch (MalformedURLException e) {
			}

			int DEFAULT_BUFFER_SIZE = 1024 * 8;

			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				mMaxValue = getFileSizeByHeader(conn);
				
				// From here the bar counts bytes, so setProgress below takes byte totals rather
				// than percentages.
				mFontFileDownloadProgress.setMax(mMaxValue);
				
				mStatus = MsgId_FontFileDownload_Downloading;
				
				FileOutputStream fos_file = null;
				BufferedOutputStream fos = null;
				InputStream arris = null;

				try {
					arris = conn.getInputStream();

					// Written under the configured extension first and renamed only after a
					// complete download.
					String strFontFacePath = ConfigPath.m_defFontPath + mDownloadFontFaceName + ConfigPath.m_defFontExtention ;
					File f = new File(strFontFacePath);
					fos_file = new FileOutputStream(f);
					fos = new BufferedOutputStream(fos_file);
					
					int byteCount = 0;

					byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

					while ((byteCount = arris.read(buffer, 0, buffer.length)) != -1) {
						// Checked after each read and before writing, so the buffer just read is
						// dropped on cancel.
						if (mStatus == MsgId_FontFileDownload_DownloadCancel) {
							try {
								if ((fos != null) && (fos_file != null)) {
									fos.flush();

									fos.close();
									fos_file.close();
								}
							} catch (IOException e) {
							}
							return;
						}
						fos.write(buffer, 0, byteCount);
						mCurPosValue = mCurPosValue + byteCount;
						mProgressPos = mCurPosValue;

						// The posted runnable reads mProgressPos when it runs, which may be later
						// than the write that posted it.
						m_handler.post (new Runnable ()
						{
							@Override
							public void run ()
							{
								// The long cast avoids int overflow: 30,000,000 bytes of
								// 60,000,000 gives 3,000,000,000 / 60,000,000 = 50%.
								int nPercentage = mMaxValue > 0 ? (int) ((long) mProgressPos * 100 / mMaxValue) : 0;
								mPercentageValue.setText(Integer.toString(nPercentage) + "%");								
								mFontFileDownloadProgress.setProgress(mProgressPos);
							}
						});
					}

					fos.flush();

					fos.close();
					fos_file.close();
					// 받은 임시 파일을 실제 .ttf 폰트 파일명으로 변경
					String strRealFontFacePath = ConfigPath.m_defFontPath + mDownloadFontFaceName + ".ttf";
					IPubUtility.reName(strFontFacePath, strRealFontFacePath);
				} catch (Exception e) {
					try {
						if ((fos != null) && (fos_file != null)) {
							fos.flush();

							fos.close();
							fos_file.close();
						}
					} catch (IOException e1) {
					}
					mStatus = MsgId_FontFileDownload_DownloadCancel;
					mMsgHandler.sendEmptyMessageDelayed(MsgId_FontFileDownload_DownloadEnd, 100);
					return;
				} finally {
					if (arris != null) {
						try {
							arris.close();
						} catch (IOException e) {
						}
					}
					conn.disconnect();
				}
			} catch (Exception e) {
				
				mStatus = MsgId_FontFileDownload_DownloadCancel;
				mMsgHandler.sendEmptyMessageDelayed(MsgId_FontFileDownload_DownloadEnd, 100);
				return;
			}
			
			mStatus = MsgId_FontFileDownload_DownloadEnd;
			mMsgHandler.sendEmptyMessageDelayed(MsgId_FontFileDownload_DownloadEnd, 100);			
		}
	};

	/**
	 * Its handleMessage does nothing; it is used only to post progress runnables to its creating
	 * thread.
	 */
	protected Handler m_handler = new Handler()	{
		@Override
		public void handleMessage(Message msg){
		}
	};
	
/* 전달 받은 http header 값에서 file size value 추출 */
	private int getFileSizeByHeader(HttpURLConnection conn) {
		Map<String, List<String>> header = conn.getHeaderFields();
		Iterator<String> iter = header.keySet().iterator();

		while (iter.hasNext()) {
			String key = iter.next();
			
			if ("Content-Length".equalsIgnoreCase(key)) {
				List<String> values = header.get(key);
				for (String v : values) {
					try {
						int nFileSize = Integer.parseInt(v);
						return nFileSize;
					} catch (Exception e) {
					}
				}
			}
		}
		
		return 0;
	}	
	
}
