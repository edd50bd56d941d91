/*
 * Reader menu panel that passes its two buttons to the hosting OpenBookActivity and closes itself
 * when a touch is released. Both constructors cast the context to OpenBookActivity, so the panel
 * must be created there. init must run after the child views exist, because it looks up the search
 * and library buttons and registers this panel as their click listener; onClick compares against
 * those buttons and so also depends on init.
 */
package net.lorbevik.lorbevikViewer.openBook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.LanreRo.Eink.R;

//---------------------------------------------------------------------------------------
public class OB_Menu extends LinearLayout implements View.OnClickListener {
	
	ImageButton mBtnSearchOnToc	= null;
	Button		mBtnLibrary		= null;
	
	OpenBookActivity	m_Activity;
	
	public OB_Menu(Context context) {
		super(context);
		m_Activity = (OpenBookActivity)context;
	}
	public OB_Menu(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Activity = (OpenBookActivity)context;
	}

	// Consumes down/move; releasing the touch closes the menu
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every path returns true except the fallback to super for other actions, such as cancel.
		boolean ret = true; 
    	
    	if ((ev.getAction() == MotionEvent.ACTION_DOWN) ||
    		(ev.getAction() == MotionEvent.ACTION_MOVE)) {
    		ret = true;
    	} else if (ev.getAction() == MotionEvent.ACTION_UP) {
    		// Closes the menu with the second flag true, while the button paths in onClick pass
    		// false.
    		m_Activity.showOpenBookMenu(false, true);
    	} else {
    		ret = super.onTouchEvent(ev);
    	}
		return ret;
	}
	
	public void init() {
		// Both lookups search this layout's children, so the ids must exist in the inflated menu.
		mBtnSearchOnToc	= (ImageButton)findViewById(R.id.evMenuBtn_Search_Toc);
		mBtnSearchOnToc.setOnClickListener(this);
		mBtnLibrary		= (Button)findViewById(R.id.evMenuBtn_MyLib);
		mBtnLibrary.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		// Each button first closes the menu, then either opens search or switches to the library.
		if (viewId == mBtnSearchOnToc.getId()) {
			m_Activity.showOpenBookMenu(false, false);
			m_Activity.showSearch(true);
		} else if (viewId == mBtnLibrary.getId()) {
			m_Activity.showOpenBookMenu(false, false);
			m_Activity.changeActivity_Library();
		}
     }
}
//---------------------------------------------------------------------------------------
