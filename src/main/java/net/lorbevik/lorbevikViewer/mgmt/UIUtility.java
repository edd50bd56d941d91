package net.lorbevik.lorbevikViewer.mgmt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * UI 기능 관련 Class
 */
public final class UIUtility {
    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.LanreRo.Eink.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Base URL of the Demo Server.
     */
    public static final String SERVER_URL = null;

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = null;

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "GCMDemo";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Only receivers whose filter matches DISPLAY_MESSAGE_ACTION get this broadcast, and they
        // read the text from EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
	
	public static float getPxFromDp(float dp, Context context) {
		Resources resource = context.getResources();
		DisplayMetrics metrics = resource.getDisplayMetrics();
		// Density scales over the 160 dpi baseline, so 16 dp at density 1.5 gives 24.0 px.
		return dp * metrics.density;
	}
	
	public static int getPxFromSp(int spValue, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The cast truncates toward zero, so 15 sp at a scale of 1.3 gives 19 px (19.5 cut).
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics);
		int f_px = (int) (spValue * metrics.scaledDensity);
		return px;
	}
	
	/**
	 * This is an instance method, unlike the static helpers, so callers need a UIUtility object.
	 * For example, 10 at density 3 gives 30.
	 */
	public int getSizeByDensity(int nSize, int nDensity) {
		return ((int)((float) nSize * nDensity));
	}
}
