package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.util.AttributeSet;

import net.lorbevik.lorbevikViewer.ui.PopupFrmLayout;

/**
 * Sort popup of the library, a popup frame that holds the touches over the shelf. LibActivity wires
 * its buttons, marks the current sort (doSortBookLayer), re-sorts (sortBook) and saves the choice
 * when it closes (closePopupLayoutBookArrangeStyle).
 */
public class SortLayout extends PopupFrmLayout {

	public SortLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
