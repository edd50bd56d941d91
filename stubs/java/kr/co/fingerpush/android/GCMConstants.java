package kr.co.fingerpush.android;

import android.content.Context;

/**
 * Stand-in for the FingerPush SDK's GCMConstants (SDK jar not in this build; there is no push
 * server here). It keeps the GCM registration id it is given in the SDK's own preferences
 * ("fingerpush", key "ProjectToken"), so it lasts across starts.
 */
public class GCMConstants {
	public static void setProjectToken(Context context, String token) {
		context.getSharedPreferences("fingerpush", Context.MODE_PRIVATE).edit().putString("ProjectToken", token).commit();
	}
}
