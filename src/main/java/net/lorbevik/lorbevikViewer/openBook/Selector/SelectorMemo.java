/*
 * Gives a layout a close-on-release behaviour for the memo selector: each touch-down re-applies
 * settings to the child edit box, and each release hides the soft keyboard, asks the hosting
 * activity to move the page, and hides the layout. Both constructors cast the context to
 * OpenBookActivity, so the layout can only live inside that activity.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class SelectorMemo extends LinearLayout
{
	/**
	 * Host activity taken from the constructor context; the touch-up path calls movePage on it.
	 */
	OpenBookActivity m_Activity = null;
	
	 public SelectorMemo(Context context) {
	        super(context);
	        m_Activity = (OpenBookActivity)context;
	 }
	 
	 public SelectorMemo( Context context , AttributeSet attrs )
		{
			super( context , attrs );
			m_Activity = (OpenBookActivity)context;
		}
	 
	 /**
	  * Returns true for every event so this layout keeps receiving the whole gesture; a DOWN that
	  * is not consumed would mean no UP ever arrives here.
	  */
	 @Override 
		public boolean onTouchEvent( MotionEvent evt ){ 
			// Touch event 발생시 실행되는 함수

			if(evt.getAction() == MotionEvent.ACTION_DOWN)
			{
				// init runs on every touch-down, so the edit box's options, filter and listener
				// are set again on each touch.
				init();
			}

			if(evt.getAction() == MotionEvent.ACTION_UP)
			{
				
				SelectorMemoBox m_EditText = (SelectorMemoBox)findViewById(R.id.product);
				InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the page moves and the layout disappears, so it is
				// not left open over the page.
				mgr.hideSoftInputFromWindow(m_EditText.getWindowToken(), 0);
				
				m_Activity.movePage();
					
				// INVISIBLE keeps the layout's space in its parent, unlike GONE.
				this.setVisibility(View.INVISIBLE);
			}

			return true;
		}
	 
	// 그리는 부분
		@Override
		protected void onDraw( Canvas canvas )
		{

		}
		
		/**
		 * super.draw still draws the background and children; only this view's own onDraw is
		 * empty.
		 */
		@Override
		public void draw( Canvas canvas )
		{
			super.draw( canvas );

		}
		
		
		// 초기화
		public void init()
		{
			// Requires a child with id product inside this layout.
			SelectorMemoBox m_EditText = (SelectorMemoBox)findViewById(R.id.product);
			 m_EditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			 m_EditText.setBackgroundColor(Color.WHITE);
		     m_EditText.setFadingEdgeLength(0);
		     m_EditText.setPadding(0, 0, 0, 0);
		     // setFilters replaces any earlier filters, so repeated init calls leave a single
		     // 8-character limit.
		     m_EditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
		     m_EditText.setFocusable(true);
		     
		  // 키보드 완료 동작 처리
			 m_EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		       @Override
		       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		           if (actionId != EditorInfo.IME_ACTION_DONE && event != null) {
		        	   event.getKeyCode();
		           } 
		           // Returning false leaves the action unconsumed, so the editor's default
		           // handling of Done still runs.
		           return false;
		       }
		   });
		}


}
