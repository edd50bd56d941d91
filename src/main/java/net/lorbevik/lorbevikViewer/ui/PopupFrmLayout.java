package net.lorbevik.lorbevikViewer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Popup frame laid over the bookshelf (the secret-mode password popup). LibActivity shows and
 * hides it with setVisibility and wires its buttons itself.
 */
public class PopupFrmLayout extends FrameLayout {

	public PopupFrmLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Consumes every touch so the shelf under the popup cannot be reached while it is shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
