package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Panel holding the TimePicker (timePicker1) for the push quiet hours. LibActivity reads the
 * picker and hides the panel with setVisibility.
 */
public class PrefPushRefuseTimeLat extends LinearLayout {

	public PrefPushRefuseTimeLat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Consumes every touch so the views under the panel cannot be reached while it is shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
