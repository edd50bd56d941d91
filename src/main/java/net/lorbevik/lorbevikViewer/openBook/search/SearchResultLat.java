/*
 * A touchable row for one search hit. It stores the hit's table-of-contents name, sentence, page
 * index and start and end indices. Touches set or clear the pressed state and are then passed to a
 * gesture detector, and a single tap hands this row to the parent Search through
 * moveSearchWordPage. changeResearching draws into the two TextViews given by setChildTextView, so
 * that setter must be called first.
 */
package net.lorbevik.lorbevikViewer.openBook.search;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchResultLat extends LinearLayout implements GestureDetector.OnGestureListener
{
	GestureDetector				mGestureDetector 	= null;
	
	Search						mParent				= null;
	
	private boolean 			mIsResearching 		= false;

	String						m_strTocName		= "";
	String						m_strSentence 		= "";	// 이 부분아외  TocTitle과 PageIndex역시 child 컴포넌에서 처리하도록 개선의 여지가 있음
	int							m_nPageIndex		= -1;
	
	int							mStartIndex			= 0;
	int							mEndIndex			= 0;
	
	TextView					mTitleView = null;
	TextView					mPageIndexView = null;
	
	
	public SearchResultLat(Context context) 
	{
		super(context);
		
		if(mGestureDetector == null) mGestureDetector = new GestureDetector(this);
	}
	
	public SearchResultLat(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		if(mGestureDetector == null) mGestureDetector = new GestureDetector(this);
		
	}

	/**
	 * The only constructor that sets mParent. Rows made with the other two constructors have no
	 * parent to notify on a tap.
	 */
	public SearchResultLat(Context context, Search parent, String strTocName, String strSentence, int nPageIndex, int startIndex, int endIndex, boolean isResearching) 
	{
		super(context);
		
		mParent				= parent;
		m_strTocName		= strTocName;
		m_strSentence 		= strSentence;
		m_nPageIndex 		= nPageIndex;
		mStartIndex			= startIndex;
		mEndIndex 			= endIndex;
		
		mIsResearching 		= isResearching;
		
		if(mGestureDetector == null) mGestureDetector = new GestureDetector(this);
		
	}
	
	public void setChildTextView(TextView titleView, TextView pageIndexView)
	{
		mTitleView 	= titleView;
		mPageIndexView 	= pageIndexView;
		
	}
	
	public boolean isResearching(){
		return mIsResearching;
	}
	
	/**
	 * Turning the flag off rewrites the child views: the sentence in black and the page in red, so
	 * page 12 shows "# 12page". Turning it on only stores the flag and leaves the views as they
	 * are.
	 */
	public void changeResearching(boolean isResearching)
	{
		mIsResearching = isResearching;
		
		if (mIsResearching == false) 
		{
			mTitleView.setText(m_strSentence);
			mTitleView.setTextColor(Color.BLACK);
			mTitleView.invalidate();
			
			
			mPageIndexView.setText("# " + m_nPageIndex + "page");
			mPageIndexView.setTextColor(Color.RED);
			mPageIndexView.invalidate();
			
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The pressed state is set on ACTION_DOWN and cleared on up, cancel or outside, so the
		// highlight lasts only while the finger is down.
		switch(event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
			{
				setPressed(true);
			}
			break;
			case MotionEvent.ACTION_UP:   // 뷰에 대한 터치가 종료되었을 때 발생
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			{
				setPressed(false);
			}
			break;
			default:
			{
				
			}
		}

		// The result from super is discarded, and the detector's answer is returned. Because
		// onDown returns true, the detector accepts the gesture and later events still arrive.
		super.onTouchEvent(event);
		return mGestureDetector.onTouchEvent(event);		
	}	
	

	
	/**
	 * Returning true here lets the detector go on to recognise a single tap on ACTION_UP.
	 */
	@Override
	public boolean onDown(MotionEvent e) 
	{
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		// Passes this row so the parent can read its page index and match positions.
		mParent.moveSearchWordPage(this);
		
		return true;
	}
}
