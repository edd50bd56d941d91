package kr.co.fingerpush.android;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the FingerPush SDK's GCMFingerPushManager (SDK jar not in this build; there is no
 * push server here). Registration is kept locally and answered at once, on the caller's thread,
 * with the success code "200".
 */
public class GCMFingerPushManager {
	static final String CODE_SUCC = "200";

	private static GCMFingerPushManager mInstance = null;

	Context mContext = null;
	String mDeviceId = "";
	String mIdentity = "";

	private GCMFingerPushManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized GCMFingerPushManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GCMFingerPushManager(context);
		}
		return mInstance;
	}

	public void setDevice(NetworkUtility.NetworkDataListener listener) {
		mDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		listener.onComplete(CODE_SUCC, "OK", new ArrayList<Object>(), 0, 0);
	}

	public void setIdentity(String identity, NetworkUtility.NetworkObjectListener listener) {
		mIdentity = identity;
		listener.onComplete(CODE_SUCC, "OK", new JSONObject(), 0, 0);
	}

	/** Push payload strings come through as they are. */
	public String getText(String text) {
		return text;
	}

	public boolean existImageURL(String url) {
		return url != null && !url.trim().equals("");
	}
}
