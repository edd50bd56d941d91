/*
 * Receives push messages, filters them by the user's settings and turns each accepted one into a
 * status-bar notification and, optionally, an alert popup. onMessage URL-decodes the extras as
 * UTF-8 and passes them through the manager's getText. It splits the message type into kind,
 * sequence and send date, checks the kind and quiet-hour preferences, and decrypts the title.
 * Messages without an image are shown at once. Image messages go to a NotiRunnable thread, which
 * reads an XML list of image URLs, downloads one image and then calls the same setNotification and
 * showAlertService. The mPush* fields are overwritten by every message, so the thread gets its own
 * copies through its constructor.
 */
package com.LanreRo.Eink;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.File;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.fingerpush.android.GCMConstants;
import kr.co.fingerpush.android.GCMFingerPushManager;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.PrefMgr;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * GCM Intent Service
 */

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";
    /**
     * Set on each onMessage and read later by NotiRunnable on its own thread.
     */
    public Context mContext = null;
    /**
     * Notification id for the current message, taken from the sequence part of the message type.
     */
    int mPushSeqNum = 0;
	String mPushActionLink = "";
	String mPushMsg = "";
	String mPushTitle = "";
	String mPushImgXmlUrl = "";
	String imageUri = "";
	String imageLocalUri = "";

	// 진동 On/Off
	boolean mPushAttr_IsVibrator = false;
	// Alert On/Off
	boolean mPushAttr_IsAlert = false;
	
    Handler mMsgHandler = new Handler();
    
    /**
     * Fetched again for each message; it supplies getText decoding and the existImageURL check
     * that picks the image path.
     */
    private GCMFingerPushManager manager;
	@Override 
	protected void onError(Context context, String errorid) {
		// Errors are only logged; no state changes.
		Log.e(TAG, "onError ::: errorid:" + errorid);
	} 
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		mContext = context;
		intent.getExtras(); 
		
		imageUri = "";
		// Only the RECEIVE action is handled; any other action falls through and nothing is shown.
		boolean bIsReceive = intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE");
		try {
			if (bIsReceive) {
				String img = intent.getStringExtra("data.img");
				imageUri = intent.getStringExtra("data.imgUrl");
				mPushActionLink = intent.getStringExtra("data.weblink");
				mPushMsg = intent.getStringExtra("data.message");
				mPushTitle = intent.getStringExtra("data.baro_title");
				mPushImgXmlUrl = intent.getStringExtra("data.baro_xml");
				
				String msgKey = intent.getStringExtra("data.baro_msgtype");
				
				manager = GCMFingerPushManager.getInstance(this);
				String strSendDate = "";
				String msgSeq = "";
				
				// A null type is not decoded, so the tokenizer below throws and the outer catch
				// drops the message.
				if (msgKey != null && !msgKey.trim().equals("")) {
					msgKey = manager.getText(URLDecoder.decode(msgKey, "UTF-8"));
				}
				
				// Splits the type on underscores: "event_42_X" gives kind event, sequence 42 and
				// send date X. Tokens after the third are ignored, and missing ones leave msgSeq
				// or strSendDate empty.
				StringTokenizer stUrl = new StringTokenizer(msgKey, "_");
				int nIdx = 0;
				
				while (nIdx < 3 && stUrl.hasMoreTokens()) {
					if (nIdx == 0) {
						msgKey = stUrl.nextToken();
					}
					else if (nIdx == 1) {
						msgSeq = stUrl.nextToken();
					}
					else if (nIdx == 2) {
						strSendDate = stUrl.nextToken();
					}
					
					nIdx++;
				}
				
				// Null or blank fields stay as they arrived; the others get the same decoding as
				// the type.
				if (mPushMsg != null && !mPushMsg.trim().equals("")) {
					mPushMsg = manager.getText(URLDecoder.decode(mPushMsg, "UTF-8"));
				}
				
				if (mPushTitle != null && !mPushTitle.trim().equals("")) {
					mPushTitle = manager.getText(URLDecoder.decode(mPushTitle, "UTF-8"));
				}

				if (mPushActionLink != null && !mPushActionLink.trim().equals("")) {
					mPushActionLink = manager.getText(URLDecoder.decode(mPushActionLink, "UTF-8"));
				}
				
				if (mPushImgXmlUrl != null && !mPushImgXmlUrl.trim().equals("")) {
					mPushImgXmlUrl = manager.getText(URLDecoder.decode(mPushImgXmlUrl, "UTF-8"));
				}

				PrefMgr prefMgr = new PrefMgr(context);

				// Push 수신 유무 검사
				if (msgKey.toLowerCase().equals("event")) {
					if (!prefMgr.getBoolean("PushType_Event", false)) {
						return;
					}
				} else if (msgKey.toLowerCase().equals("private")) {
					if (!prefMgr.getBoolean("PushType_Private", false)) {
						return;
					}
				} else {
					return;
				}
				
				// 푸시메시지 수신시간 설정 여부
				if (prefMgr.getBoolean("PushMsg_RefuseTime", true)) {
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int min = cal.get(Calendar.MINUTE);

					int SH = prefMgr.getInt("PushMsg_RefuseTimeSH", 23);
					int SM = prefMgr.getInt("PushMsg_RefuseTimeSM", 0);
					int EH = prefMgr.getInt("PushMsg_RefuseTimeEH", 8);
					int EM = prefMgr.getInt("PushMsg_RefuseTimeEM", 0);

					// Same-day window: hours strictly between start and end are dropped, as are
					// minutes after SM in the start hour and minutes before EM in the end hour.
					if (SH < EH) {
						if ((SH < hour) && (hour < EH)) {
							return;
						}

						if (SH == hour) {
							if (SM < min) {
								return;
							}
						}

						if (EH == hour) {
							if (min < EM) {
								return;
							}
						}
					}

					// Overnight window: the evening part runs from SH to midnight and the morning
					// part from midnight through the EH hour.
					if (SH > EH) {
						if ((SH <= hour) && (hour < 24)) {
							if (SH < hour) {
								return;
							}

							if (SH == hour) {
								if (SM < min) {
									return;
								}
							}
						}
						else if ((hour >= 0) && (hour <= EH)) {
							if (hour < EH) {
								return;
							}
							
							if (EH == hour) {
								if (min < EM) {
									return;
								}
							}
						}
					}

					// Start and end in the same hour: only minutes strictly between SM and EM are
					// dropped, so SM >= EM drops nothing.
					if ((SH == EH) && (SM < min) && (min < EM)) {
						return;
					}
				}
				
				// 진동 설정
				int nValue = prefMgr.getInt("PushAlert_Device", ConfigValue.gPrefValuePushAlert_Device_Vibrator);
				// A stored value of 2 means on, and any other value means off.
				if (nValue == ConfigValue.gPrefValuePushAlert_Device_Vibrator) {
					mPushAttr_IsVibrator = true;
				} else {
					mPushAttr_IsVibrator = false;
				}
				
				// Alert 설정
				// Screen on and off (1) or screen on only (2); GCMAlertService tells them apart.
				nValue = prefMgr.getInt("PushAlert_PopupWnd", ConfigValue.gPrefValuePushAlert_PopupWnd_ScreenOn);
				if (nValue == ConfigValue.gPrefValuePushAlert_PopupWnd_ScreenOnOff || nValue == ConfigValue.gPrefValuePushAlert_PopupWnd_ScreenOn) {
					mPushAttr_IsAlert = true;
				} else {
					mPushAttr_IsAlert = false;
				}

				// An empty or non-numeric sequence throws here, and the outer catch drops the
				// message.
				int nMsgSeq = Integer.parseInt(msgSeq);
				// Only the title is decrypted, with a key built from the send date and the
				// sequence; message and link go through getText only.
				String strSeedKey = Data9Drm.getSeedKeyByServerMsg(strSendDate, nMsgSeq);
				mPushTitle = Data9Drm.Decrypt(mPushTitle, strSeedKey);

				if (mPushTitle.equals("")) { // 제목이 없으면 리턴
					return;
				}

				try {
					mPushSeqNum = Integer.parseInt(msgSeq);
				} catch (Exception e) {
					mPushSeqNum = 0;
				}

				boolean bHaveImage;
				// When data.img marks an image but data.imgUrl is empty, no notification or alert
				// is shown at all.
				bHaveImage = manager.existImageURL(img);
				if (bHaveImage) {
					if (!imageUri.equals("")) {
						// Images are cached as Content/<sequence>.png, so a repeated sequence
						// overwrites the earlier file.
						imageLocalUri = context.getCacheDir() + "/Content/";
						File fileDir = new File(imageLocalUri);
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}
						
						imageLocalUri = imageLocalUri + msgSeq + ".png";
						// The XML fetch and the download run off this thread. The URL passed here
						// is replaced in run() by the one chosen from the XML.
						new Thread(null, new NotiRunnable(mPushSeqNum, mPushTitle, mPushMsg, imageUri, imageLocalUri, mPushImgXmlUrl, mPushAttr_IsVibrator, mPushAttr_IsAlert), "LANRERO_GCM_Service").start();
					}
				} else {
					// Text-only path: a notification with big text, then the alert if enabled,
					// both on the calling thread.
					setNotification(context, mPushSeqNum, mPushMsg, null, mPushTitle, mPushActionLink, mPushAttr_IsVibrator);
					showAlertService(context, mPushTitle, mPushMsg, mPushActionLink, mPushAttr_IsAlert);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override 
	protected void onRegistered(Context context, String regid) {	 
		// The registration id is stored as the project token through the application context.
		Log.d(TAG, "onRegistered ::: regid:" + regid);

		// 프로젝트 토큰 정보 저장.
		GCMConstants.setProjectToken(getApplicationContext(), regid);
	}

	@Override
	protected void onUnregistered(Context context, String regid) {
		Log.d(TAG, "onUnregistered ::: regid:" + regid);
	}

	/**
	 * Background job for image messages. It holds its own copies of title, text, link and flags,
	 * so later messages cannot change what it shows.
	 */
	class NotiRunnable implements Runnable
	{
		int mNotiId = 0;
		String mTitle = "";
		String mContent = "";
		String mServerImgXmlUrl = "";
		String mServerImgUrl = "";
		String mDownloadedImgPath = "";
		// The link of this message, taken when the runnable is made.
		String mActionLink = mPushActionLink;
		
		// 진동 설정
		boolean mTempPushAttr_IsVibrator = false;
		
		// Alert 설정
		boolean mTempPushAttr_IsAlert = false;

		NotiRunnable(int nNotiId, String strTitle, String strContent, String strImgUrl, String strDownloadedImgPath, String strServerXmlUrl,
				boolean isVibrator, boolean isAlert)
		{
			mNotiId = nNotiId;
			mTitle = strTitle;
			mContent = strContent;
			mServerImgUrl = strImgUrl;
			mDownloadedImgPath = strDownloadedImgPath;
			mServerImgXmlUrl = strServerXmlUrl;
			mTempPushAttr_IsVibrator = isVibrator;
			mTempPushAttr_IsAlert = isAlert;
		}

		@Override
		public void run() 
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 외부 엔티티 처리 차단 (지원하지 않는 파서에서는 무시)
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {}
			Document doc = null;
			
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				// The XML is parsed straight from the URL string; any parse or network failure
				// ends the job with nothing shown.
				doc = db.parse(mServerImgXmlUrl);
			} catch (Exception e) {
				return;
			}
			
			doc.getDocumentElement().normalize();

			Node rootNode = doc.getDocumentElement();

			// The root must be P. Its AP0, AP1 and AP2 children carry image URLs; if a tag
			// repeats, the last one wins, and a tag with no text child gives "".
			if (!rootNode.getNodeName().equals("P")) return;
			
			String strServerImgUrl0 = "";
			String strServerImgUrl1 = "";
			String strServerImgUrl2 = "";
			
			NodeList rootChildNodeList = rootNode.getChildNodes();
			for (int nLoop = 0; nLoop < rootChildNodeList.getLength(); nLoop++) {
				Node rootChildNode = rootChildNodeList.item(nLoop);
				
				if (rootChildNode.getNodeName().equals("AP0"))
				{
					strServerImgUrl0 = "";
					try {
						strServerImgUrl0 = rootChildNode.getFirstChild().getNodeValue();
					} catch (Exception e) {}
				}
				
				if (rootChildNode.getNodeName().equals("AP1"))
				{
					strServerImgUrl1 = "";
					try {
						strServerImgUrl1 = rootChildNode.getFirstChild().getNodeValue();
					} catch (Exception e) {}
				}

				if (rootChildNode.getNodeName().equals("AP2"))
				{
					strServerImgUrl2 = "";
					try {
						strServerImgUrl2 = rootChildNode.getFirstChild().getNodeValue();
					} catch (Exception e) {}
				}
			}
			
			BookMgr bookMgr = BookMgr.getInstance();
			
			// AP0 is the default. Large layouts prefer AP1, and XLarge prefers AP2, then AP1.
			// Example: XLarge with AP2 empty and AP1 set uses AP1. Other layouts use AP0 even when
			// it is empty.
			mServerImgUrl = strServerImgUrl0;
			
			if (bookMgr.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_Large)
			{
				if (!strServerImgUrl1.equals("")) mServerImgUrl = strServerImgUrl1;
			}
			
			if (bookMgr.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_XLarge)
			{
				if (!strServerImgUrl2.equals(""))
				{
					mServerImgUrl = strServerImgUrl2;
				}
				else if (!strServerImgUrl1.equals(""))
				{
					mServerImgUrl = strServerImgUrl1;
				}
			}


			// A failed download shows neither the notification nor the alert.
			boolean bDown = BBPushImageDownloader.downloadFileByGet(mServerImgUrl, mDownloadedImgPath);

			if (bDown)
			{
				File ff = new File(mDownloadedImgPath);

				if (ff.exists())
				{
					Bitmap bitmapCover = null;

					try {
						bitmapCover = BitmapFactory.decodeFile(mDownloadedImgPath);
					} catch (Exception e) {}
					
					// When the file cannot be decoded, the notification is skipped but the alert
					// is still shown.
					if (bitmapCover != null)
						setNotification(mContext, mNotiId, mContent, bitmapCover, mTitle, mActionLink, mTempPushAttr_IsVibrator);
					
					showAlertService(mContext, mTitle, mContent, mActionLink, mTempPushAttr_IsAlert);
				}
			}
		}
		
	}

	/**
	 * Builds the notification whose tap opens PopupMsgManagerActivity. The title, message and link
	 * travel as extras there.
	 */
	private void setNotification(Context context, int nMsgSeq, String message, Bitmap bitmap, String strTitle, String strUri, boolean isVibrator) {
		
		ActivityManager.RecentTaskInfo taskInfo = getRecentTaskInfo(getPackageName());
		 
		Intent notificationIntent = new Intent(context, PopupMsgManagerActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		notificationIntent.putExtra("title", strTitle);
		notificationIntent.putExtra("msg", message);
		notificationIntent.putExtra("actionUri", strUri);
		
		// The request code is the message sequence, so each notification keeps its own extras.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, nMsgSeq, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context);
		
		mBuilder.setSmallIcon(R.drawable.icon);
		mBuilder.setContentTitle(strTitle);
		mBuilder.setContentText(message);
		 
		// With an image, the big picture is shown with the message as its summary; without one,
		// the message is shown as big text.
		if (bitmap != null) {
			NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
			
			bigStyle.setBigContentTitle(strTitle);
			bigStyle.bigPicture(bitmap);				
			bigStyle.setSummaryText(message);
			mBuilder.setStyle(bigStyle);
		}
		else {
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
			bigStyle.setBigContentTitle(strTitle);
			
			bigStyle.bigText(message);
			mBuilder.setStyle(bigStyle);
		}
		
		mBuilder.setContentIntent(pendingNotificationIntent);
		
		mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		
		// Default vibration is added only when the user enabled it; otherwise no defaults are set.
		if (isVibrator)
		{
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		Notification notify = mBuilder.build();

		// Auto-cancel removes the notification once it is tapped.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The sequence is also the notification id, so a second message with the same sequence
		// replaces the first.
		notificationManager.notify(nMsgSeq, notify);
	}

	private void showAlertService(Context context, String strTitle, String strMsg, String strActionUri, boolean isAlert) {
		// BookMgr.mShowScreenOffDialog is a shared guard. This method sets it and never clears it,
		// so while it is true every later alert is skipped.
		if (isAlert) {
			BookMgr bookMgr = BookMgr.getInstance();
			
			if (bookMgr.mShowScreenOffDialog) {
				return;
			}  
			
			bookMgr.mShowScreenOffDialog = true;
			
			Bundle b = new Bundle();
			b.putString("title", strTitle);
			b.putString("msg", strMsg);
			b.putString("actionUri", strActionUri);

			Intent i = new Intent(context, GCMAlertService.class);
			i.putExtras(b);

			// A one-shot pending intent with request code 0 starts GCMAlertService with the
			// bundle; a cancelled send is only logged.
			PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
			try 
			{
				pi.send();
			} 
			catch (PendingIntent.CanceledException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 최근 실행된 Task 중 패키지 이름이 일치하는 Task 검색
	 */
	private ActivityManager.RecentTaskInfo getRecentTaskInfo(String packageName) {
		
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
 
		List<ActivityManager.RecentTaskInfo> lst = null;
		
		try 
		{
			// Checks at most ten recent tasks and returns the first whose base intent belongs to
			// the package. It returns null when none match, or when a task without a component
			// throws the caught NullPointerException.
			lst = am.getRecentTasks(10, 0);
			
			Iterator<ActivityManager.RecentTaskInfo> iter = lst.iterator();
			
			while (iter.hasNext()) {
				ActivityManager.RecentTaskInfo info = iter.next();
				 
				if ( info.baseIntent.getComponent().getPackageName().equals(packageName)) {
					return info;
				}
			}
		}
		
		catch (NullPointerException ne)
		{
		}
		
		return null;
	}
	
    @Override
    public void onCreate() {
    	super.onCreate();
    }

    /**
     * Deprecated
     */
    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
    }
    
    /**
     * Android 2.0 이상부터 onStart의 기능을 대치한다.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

    	return super.onStartCommand(intent, flags, startId);
    }
    	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
    	return super.onBind(intent);
    }
	
}
