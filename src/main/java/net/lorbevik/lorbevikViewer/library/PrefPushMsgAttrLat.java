/*
 * LinearLayout whose setAlpha works as a visibility switch.
 */
package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PrefPushMsgAttrLat extends LinearLayout {

	public PrefPushMsgAttrLat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefPushMsgAttrLat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrefPushMsgAttrLat(Context context) {
		super(context);
	}

	/**
	 * Does not call super, so alpha is never applied. Exactly 0.1f hides the layout while keeping
	 * its space, and every other value, 0 included, makes it visible.
	 */
	@Override
	public void setAlpha(float value) {
		if (value == 0.1f) {
			setVisibility(View.INVISIBLE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
}
