/*
 * Converts dp and sp sizes to pixels using the Context's display metrics, and reports screen
 * density and the current locale's language code.
 */
package net.lorbevik.lorbevikViewer.mgmt;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Locale;

public class SystemInfo {
	
	public static float getPxFromDp(float dp, Context context) {
		Resources resource = context.getResources();
		DisplayMetrics metrics = resource.getDisplayMetrics();
		// Multiplies by the density scale with no rounding, so 10dp at density 2.0 gives 20.0 px.
		return dp * metrics.density;
	}
	
	public static int getPxFromSp(int spValue, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// applyDimension scales by scaledDensity, which includes the user's font scale; the cast
		// truncates toward zero, and this px is what the method returns.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics);
		int f_px = (int) (spValue * metrics.scaledDensity);
		return px;
	}
	
	public static int getSizeByDensity(int nSize, int nDensity) {
		// nDensity is an integer multiplier, e.g. size 12 with density 2 gives 24.
		return ((int)((float) nSize * nDensity));
	}
	
	public static float getDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}
	
	public static int getDensityDpi(Context ctx) {
		return ctx.getResources().getDisplayMetrics().densityDpi;
	}
	
	public static String getLanguageCode(Context ctx) {
		// Reads the configuration's primary locale; getLanguage gives its lowercase language code
		// such as "ko".
		Locale locale = ctx.getResources().getConfiguration().locale;
		return (locale.getLanguage());
	}
}
