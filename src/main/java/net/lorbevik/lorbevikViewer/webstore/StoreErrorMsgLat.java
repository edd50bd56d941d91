package net.lorbevik.lorbevikViewer.webstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Error layer of the web store (lat_store), shown when a page fails to load. It covers the page
 * and a tap on it reloads; the page client hides it once a load succeeds.
 */
public class StoreErrorMsgLat extends LinearLayout {

	public StoreErrorMsgLat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every event so the page beneath gets none. The context must be a
		// WebStoreActivity.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			((WebStoreActivity) getContext()).reloadByError();
		}
		return true;
	}
}
