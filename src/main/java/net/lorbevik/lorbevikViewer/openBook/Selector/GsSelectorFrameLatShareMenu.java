/*
 * A share menu overlay whose buttons, found on the host activity, send action codes to
 * OpenBookActivity.doSelectionTextData. init binds the three buttons, and a tap anywhere else on
 * the overlay sends the same code as its close button. onTouchEvent returns true for every event,
 * so touches do not fall through to views below.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class GsSelectorFrameLatShareMenu extends RelativeLayout {
	/**
	 * Every constructor casts the context to OpenBookActivity, so the overlay works only inside
	 * that activity.
	 */
	OpenBookActivity mAtivity = null;
	
	public GsSelectorFrameLatShareMenu(Context context) {
		super(context);
		mAtivity = (OpenBookActivity)context;
	}
	
	public GsSelectorFrameLatShareMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAtivity = (OpenBookActivity)context;
	}
	
	public GsSelectorFrameLatShareMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAtivity = (OpenBookActivity)context;
	}	
	
	public void init() {
		ImageButton btn = (ImageButton)mAtivity.findViewById(R.id.evSelectorMenuFacebook);		
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				mAtivity.doSelectionTextData(19112);
			}
		});
		
		btn = (ImageButton)mAtivity.findViewById(R.id.evSelectorMenuTwiter);		
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mAtivity.doSelectionTextData(19113);
			}
		});
		
		btn = (ImageButton)mAtivity.findViewById(R.id.evSelectorMenuShareClose);		
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mAtivity.doSelectionTextData(19114);
			}
		});		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down event acts; a press on empty overlay space sends the close button's code.
		if(event.getAction()== MotionEvent.ACTION_DOWN) {
			mAtivity.doSelectionTextData(19114);
		}
		
		// The overlay consumes every event.
		return true;
	}
}
