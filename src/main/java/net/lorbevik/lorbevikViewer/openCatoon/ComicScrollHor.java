/*
 * A horizontal scroll view that other code can drive directly. doMoveScroll shifts the content by
 * a pixel offset on the x axis only, and doFlingScroll starts a fling with a given velocity. Its
 * overrides of layout, measuring, smooth scrolling, drawable state and touch handling only pass
 * the call on to the superclass.
 */
package net.lorbevik.lorbevikViewer.openCatoon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ComicScrollHor  extends HorizontalScrollView
{
	public ComicScrollHor(Context context) 
	{
		super(context);
	}

	public ComicScrollHor(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public ComicScrollHor(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public void doMoveScroll(int nX)
	{
		// A positive nX reveals content further to the right, and the vertical offset is always
		// zero.
		scrollBy(nX, 0);
	}
	
	public void doFlingScroll(int nFling)
	{
		fling(nFling);
	}
	
	@Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) 
	{
		super.onLayout(changed, l, t, r, b);
    }
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setSmoothScrollingEnabled(boolean smoothScrollingEnabled) 
    {
    	super.setSmoothScrollingEnabled(smoothScrollingEnabled);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) 
    {
    	return super.onCreateDrawableState(extraSpace);
    }
	
    @Override
	public boolean onTouchEvent (MotionEvent ev) 
	{
		return super.onTouchEvent(ev);
    }
}
