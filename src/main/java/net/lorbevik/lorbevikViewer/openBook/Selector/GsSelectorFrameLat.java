/*
 * Hosts the text selector inside a scroll view and routes touches. A press either grabs a handle
 * or starts a manual scroll, and a long press passes through a GestureDetector to the selector.
 * Menu buttons on the activity send each action code to OpenBookActivity.doSelectionTextData. init
 * must run after the child views are inflated and before any touch or showSelector call, since it
 * looks up the scroll view and selector by ID and wires them together.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class GsSelectorFrameLat extends LinearLayout implements GestureDetector.OnGestureListener {
	protected GestureDetector	mGestureDetector	= null;  
	GSSelectorScrollView 		mSelectorScrollView	=null;
	GSSelector	mSelector	=null;
	
	
	/**
	 * Y of the last touch event, so each move scrolls only by the change since the previous event.
	 */
	int mOldMoveY = 0;
	/**
	 * Set on each down event: true when the press landed on a selection handle, which makes later
	 * moves drag that handle instead of scrolling.
	 */
	boolean m_bSelectionCarret = false;	
	/**
	 * The context is cast to OpenBookActivity in every constructor, so this view can only be
	 * created inside that activity.
	 */
	OpenBookActivity mAtivity = null;
	private View.OnTouchListener m_SelectorTouchEventer = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) 
		{
			try {
				if( v instanceof GSSelectorScrollView )
				{							
					// The scroll offset is passed along so the selector can turn view y into
					// content y.
					int nAddY = mSelectorScrollView.getScrollY();
					
					if(event.getAction()==MotionEvent.ACTION_DOWN)
						{
							mOldMoveY = (int)event.getY();									
							
							m_bSelectionCarret = mSelector.doTouchEventDown(event, nAddY);													
						}
					else if(event.getAction()==MotionEvent.ACTION_MOVE)
						{
							if( m_bSelectionCarret )
							{
								mSelector.doTouchEventMove(event, nAddY);										
							}
							else
							{
								// Example: down at y=300, move to 310 gives doMoveScroll(10),
								// which scrolls the content by -10.
								mSelectorScrollView.doMoveScroll((int)event.getY() - mOldMoveY);
							}	
							
							mOldMoveY = (int)event.getY();
						}
					
					// Every event also reaches the gesture detector, which is how a long press
					// gets noticed.
					return mGestureDetector.onTouchEvent(event);
				}
			} catch (Exception ex) {
			}
			
			// Any exception in handling ends here, and the event is reported as consumed.
			return true;
		}		
	};
	
	public GsSelectorFrameLat(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAtivity = (OpenBookActivity)context;
	}
	
	public GsSelectorFrameLat(Context context) {
		super(context);
		mAtivity = (OpenBookActivity)context;
	}
	
	
	public void init() {
		
		// The detector is made once, so calling init again keeps it.
		if(mGestureDetector == null)
		{						
			mGestureDetector = new GestureDetector(this);
		}
		
		LinearLayout selectorLinearView = (LinearLayout)findViewById(R.id.GS_SelectorLinearView);
		
		mSelectorScrollView = (GSSelectorScrollView)findViewById(R.id.GS_SelectorScrollView);
		mSelectorScrollView.setOnTouchListener(m_SelectorTouchEventer);
		mSelectorScrollView.setFadingEdgeLength(0);
		mSelectorScrollView.setVerticalFadingEdgeEnabled(false);

		mSelector = (GSSelector)findViewById(R.id.NeviRelativeLayout);
		// The selector gets the scroll view and the inner layout before its own init.
		mSelector.setParentScrollView(mSelectorScrollView, selectorLinearView);
		mSelector.init();	
	
		// These buttons are found on the activity, not inside this layout, so they must exist in
		// the activity's view tree.
		ImageButton btn = (ImageButton)mAtivity.findViewById(R.id.evSelectorMenuHighlight);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mAtivity.doSelectionTextData(19101);
			}
		});
		
		btn = (ImageButton)mAtivity.findViewById(R.id.evSelectorMenuMemo);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mAtivity.doSelectionTextData(19102);
			}
		});
		
		btn = (ImageButton)mAtivity.findViewById(R.id.evSelectorMenuSearchOnGoogle);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mAtivity.doSelectionTextData(19105);
			}
		});
		
		
		btn = (ImageButton)mAtivity.findViewById(R.id.evSelectorMenuSns);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mAtivity.doSelectionTextData(19104);
			}
		});
		
		btn = (ImageButton)mAtivity.findViewById(R.id.evSelectorMenuClose);
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mAtivity.doSelectionTextData(19109);
			}
		});
	}

	
	/**
	 * Returning true on down keeps the detector following the gesture, which it needs to report a
	 * long press.
	 */
	@Override
	public boolean onDown(MotionEvent e) {		
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {		
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {		
		// Passes the current scroll offset so the long press maps to content coordinates, as in
		// the touch listener.
		mSelector.doLongPress(e, mSelectorScrollView.getScrollY());
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * Hands the layout size, the start offset and the text to the selector, which must already be
	 * set up by init.
	 */
	public void showSelector(int nScreenWidth, int nScreenHeight,int nStartIndex, String strData)
	{
		mSelector.showSelector(nScreenWidth, nScreenHeight, nStartIndex, strData);
	}
	
	public void getSelectionTextData(GSSelectionTextData gsSelectionTextData)
	{
		mSelector.getSelectionTextData(gsSelectionTextData);
	}
}
