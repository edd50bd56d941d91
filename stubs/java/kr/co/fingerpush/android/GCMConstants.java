package kr.co.fingerpush.android;

import android.content.Context;

/**
 * Stand-in for the FingerPush SDK's GCMConstants (SDK jar not in this build; there is no push
 * server here). It keeps the GCM registration id it is given.
 */
public class GCMConstants {
	static String mProjectToken = "";

	public static void setProjectToken(Context context, String token) {
		mProjectToken = token;
	}
}
