/*
 * A ScrollView that the selector frame scrolls by hand from touch deltas.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GSSelectorScrollView extends ScrollView {
    public GSSelectorScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public GSSelectorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSSelectorScrollView(Context context) {
        super(context);
    }
    
    /**
     * The sign is flipped so the content follows the finger: a drag of +10 px downward gives
     * scrollBy(0, -10), moving the view up toward the top.
     */
    public void doMoveScroll(int nY)
    {
    	scrollBy(0, -nY);
    }    
}
