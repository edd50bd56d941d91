package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The memo text box (R.id.product) inside SelectorMemo, which sets it up in init().
 */
public class SelectorMemoBox extends EditText {

	public SelectorMemoBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
