/*
 * Registers the metadata items in BookMgr's temp list on a worker thread while a looping progress
 * animation plays, then asks LibActivity to hide the overlay. showLat must run first: it caches
 * the BookMgr singleton, the hosting LibActivity and one start time that every registration call
 * receives. Control moves between steps through mMsgHandler messages: the device check, the
 * dialog's registration request and the worker's end. A finished worker closes the overlay with
 * true. A refused or cancelled registration closes it with false.
 */
package net.lorbevik.lorbevikViewer.library.dnBook;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanreRo.Eink.R;

import java.util.LinkedList;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.ContentServer;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;

/**
 * Blocking overlay shown while the book metadata in BookMgr's temp list is registered. Buy type
 * 101 skips the device-registration check. Every other type must pass it, or finish the nickname
 * dialog, before the worker starts.
 */
public class DownloadMetaLat extends RelativeLayout {

	private static final int m_MsgHandler_DownloadBook_Multi = 10001;
	private static final int m_MsgHandler_MetaDownload_End = 10009;
	private static final int m_MsgHandler_IsRegDevice = 10011;
	private static final int m_MsgHandler_RegDevice = 10012;
	
	/**
	 * Stays -1 until showLat runs. It is handed back to hideDownloadMetaInfo on every exit.
	 */
	int mBuyType = -1;
	BookMgr mBookMgr = null;
	LibActivity mActivity = null;
	DownloadMetaLat mThis = null; 
	/**
	 * Captured once per showLat, so every item registered in one run gets the same timestamp.
	 */
	long mCurrentTime = 0;
	
	public DownloadMetaLat(Context context) {
		super(context);
	}

	public DownloadMetaLat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadMetaLat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A no-argument Handler is bound to the thread that constructs this view. Messages sent from
	 * the worker therefore run hideLat on that thread, not on the worker.
	 */
	Handler mMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case m_MsgHandler_MetaDownload_End:
				hideLat();

				break;
				
			case m_MsgHandler_IsRegDevice:
				isRegDevice();
				break;
			case m_MsgHandler_RegDevice:
				_regDevice();
				break;
			}

		}
	};

	/**
	 * Stores the buy type and context objects before either branch, because the worker and the
	 * device check both read them.
	 */
	public void showLat(int nBuyType) {

		mBuyType = nBuyType;

		mBookMgr = BookMgr.getInstance();
		mThis = this;
		mActivity = (LibActivity) getContext(); 
		
		mCurrentTime = IPubUtility.getTimeByCurrent();
		m_handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		
		// 101: 무료도서 목록은 장치 등록 확인 없이 바로 등록한다
		if(nBuyType == ConfigValue.gBuyType_Preload){
			Thread thread = new Thread(myThread);
			thread.start();			
		}else{
			TextView tv = (TextView) findViewById(R.id.lib_BlindLat_Msg);
			tv.setText("장치 등록여부 확인 중...");
			// The check is deferred 100 ms to mMsgHandler rather than run inside showLat.
			mMsgHandler.sendEmptyMessageDelayed(m_MsgHandler_IsRegDevice, 100);
		}
			
		// The animation starts on both branches. In the preload branch, the worker may already be
		// running by this point.
		startAnimation();

	}

	/**
	 * Registers the temp list in its order, each item either as a group or as a book. It then
	 * posts the end message, so the overlay closes on the handler's thread.
	 */
	private Runnable myThread = new Runnable() {

		@Override
		public void run() {
			
			LinkedList<BookMetaItem> listTempMetaBook = mBookMgr.getTempMetaBookList();
			
			for(BookMetaItem metaItem : listTempMetaBook){
				if(metaItem.mKey.equals(metaItem.mBkGrpKey)){
					ImportBook.regMetaGroupItem(mActivity, mThis, mCurrentTime, metaItem, mBookMgr, mBookMgr.mBookThumbWidth, mBookMgr.mBookThumbHeight);					
				}else{
					// For the preload flow, each book's buy type is overwritten with "PRELOAD"
					// before it is registered. Group entries keep theirs.
					if(mBuyType == ConfigValue.gBuyType_Preload)
						metaItem.mBuyType = "PRELOAD";
					ImportBook.regMetaBookItem(mActivity, mThis, mCurrentTime, metaItem, mBookMgr, mBookMgr.mBookThumbWidth, mBookMgr.mBookThumbHeight);
				}
			}			
			mMsgHandler.sendEmptyMessageDelayed(m_MsgHandler_MetaDownload_End, 100);
		}

	};

	/**
	 * Checks the cached registration flag first. If it is not set, asks the activity. Success
	 * caches the flag and starts the worker. The no-info code opens the nickname dialog. Any other
	 * code shows a toast and closes the overlay with false.
	 */
	private void isRegDevice() {
		
		// Clears a nickname left from an earlier attempt.
		mDeviceNickName = "";
		
		if (mBookMgr.isRegDevice()) {
			Thread thread = new Thread(myThread);
			thread.start();
		} else {
			int nResultCode = mActivity.isRegDevice(mBookMgr.getUserId());
			if(nResultCode == ConfigValue.RC_RegDevice_Succ){
				mBookMgr.setRegDevice(true);
				TextView tv = (TextView) findViewById(R.id.lib_BlindLat_Msg);
				tv.setText("도서정보 다운로드 중....");

				Thread thread = new Thread(myThread);
				thread.start();
				
			}else if(nResultCode == ConfigValue.RC_RegDevice_NoInfo){
				RegDeviceDlg dlgRegDevice = new RegDeviceDlg(mActivity, DownloadMetaLat.this, mBookMgr.getUserId());
				dlgRegDevice.addButton_Cancel(new RegDeviceActionCancel());
				dlgRegDevice.addButton_OK(new RegDeviceActionOk());
				
				dlgRegDevice.show();
			} else {
				Toast.makeText(mActivity, "[장치등록] 같은 현상이 반복되면 관리자에게 문의하세요 ", Toast.LENGTH_SHORT).show();
				mActivity.hideDownloadMetaInfo(false, mBuyType);
			}
		} 
	}

	/**
	 * Carries the nickname from the dialog's OK action to _regDevice, which clears it after each
	 * attempt.
	 */
	String mDeviceNickName = "";
	/**
	 * Returning false keeps the dialog open, because RegDeviceDlg dismisses only on true. For
	 * example, empty text shows a toast, returns false, and the user can type again.
	 */
	public class RegDeviceActionOk  extends RegDeviceAction{
		@Override
		public boolean doAction(EditText etRegDeviceNick){
			
			String strData = etRegDeviceNick.getText().toString();
			if (strData.equals("")) {
				Toast.makeText(mActivity, "등록할 장치의 관리명을 입력하지 않았습니다.", Toast.LENGTH_SHORT).show();
				return false;
			}else{
				
				mDeviceNickName = strData;
				// The registration request runs later from mMsgHandler instead of inside the
				// click.
				mMsgHandler.sendEmptyMessageDelayed(m_MsgHandler_RegDevice, 30);
			}
			return true;
		}
	}

	/**
	 * Closes the overlay with false. It returns true so the dialog is dismissed as well.
	 */
	public class RegDeviceActionCancel  extends RegDeviceAction {
		@Override
		public boolean doAction(){
			 regDevice_Cancel();
			return true;
		}
	}
	
	/**
	 * On success the flag is cached and the download starts. Otherwise the server's message left
	 * in sbMsg is shown and the overlay closes as on cancel.
	 */
	private void _regDevice() {
		StringBuilder sbMsg = new StringBuilder();
		if(ConfigValue.RC_RegDevice_Succ == ContentServer.send_RegDevice(sbMsg, ConfigPath.m_defRegDeviceUrl, mBookMgr.getUserId(), mBookMgr.getDeviceId(), mDeviceNickName))
		{
			mBookMgr.setRegDevice(true);

			regDevice_Done();
			
		}else{
			Toast toast = Toast.makeText(mActivity, sbMsg.toString(), Toast.LENGTH_SHORT);
			toast.show();
			regDevice_Cancel();
		} 
		mDeviceNickName = "";
	}
 
	public void regDevice_Cancel(){
		mActivity.hideDownloadMetaInfo(false, mBuyType);
	}
	/**
	 * Public entry point that restarts the flow after a successful registration. It updates the
	 * message and launches the same worker.
	 */
	public void regDevice_Done(){		 
		TextView tv = (TextView) findViewById(R.id.lib_BlindLat_Msg);
		tv.setText("도서정보 다운로드 중....");
		Thread thread = new Thread(myThread);
		thread.start();
	}
	
	/**
	 * Reports success to the activity, which is then responsible for removing the overlay.
	 */
	public void hideLat() {
		stopAnimation();
		mActivity.hideDownloadMetaInfo(true, mBuyType);
	}

	protected Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){ 
			default:					
				break;	
			}
		}
	};
 	 

	public void refreshUI_SubProgress_Init(int nMaxValue, int nCurPos) {
	}

	public void refreshUI_SubProgress(int nMaxValue, int nCurPos) {
	}

	AnimationDrawable mAni = null;

	/**
	 * Eight frames of 100 ms each give an 800 ms loop that repeats until stopAnimation. start() is
	 * posted to the ImageView, so it runs after this call has returned.
	 */
	private void startAnimation() {
		mAni = new AnimationDrawable();

		Activity pA = (Activity) getContext();

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_1step),
				100); 
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_2step),
				100);

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_3step),
				100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_4step),
				100);

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_5step),
				100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_6step),
				100);

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_7step),
				100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_8step),
				100);

		mAni.setOneShot(false);

		
		ImageView imgView = (ImageView) findViewById(R.id.lib_popup_FreeBookInfo_Loading_View);
		imgView.setImageDrawable(mAni);
		imgView.post(new Starter());

	}

	class Starter implements Runnable {
		public void run() {
			mAni.start();
		}
	}

	/**
	 * mAni is null until startAnimation has run.
	 */
	private void stopAnimation() {
		if (mAni != null)
			mAni.stop();
	}  
		
	 
}
