package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Sort popup of the library. LibActivity wires its buttons, marks the current sort
 * (doSortBookLayer), re-sorts (sortBook) and saves the choice when it closes
 * (closePopupLayoutBookArrangeStyle).
 */
public class SortLayout extends FrameLayout {

	public SortLayout(Context context) {
		super(context);
	}

	public SortLayout(Context context, AttributeSet attrs) {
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
