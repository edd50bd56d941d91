/*
 * A LinearLayout with no behaviour of its own beyond the base class, so that page-turn layouts can
 * be declared in XML or code.
 */
package net.lorbevik.lorbevikViewer.openBook.pgEffect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PageTurnLayout extends LinearLayout {
	
	public PageTurnLayout(Context context) {
		super(context);
	}

	public PageTurnLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
}
