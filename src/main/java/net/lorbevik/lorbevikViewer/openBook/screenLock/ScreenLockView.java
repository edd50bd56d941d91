/*
 * Full-screen view inside ScreenLock that draws one of two things. If it holds a page image, it
 * draws that page with an optional top-menu image over it. If not, it draws the selected book's
 * cover, scaled to fit and centred. It owns the bitmaps given to setPageBitmap and recycles them
 * when they are replaced or cleared. All touches go through a GestureDetector that claims every
 * gesture, but only a long press does anything: it asks OpenBookActivity to close the lock screen.
 */
package net.lorbevik.lorbevikViewer.openBook.screenLock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class ScreenLockView extends View implements
		GestureDetector.OnGestureListener 
{
	OpenBookActivity m_Activity = null;
	protected GestureDetector mGestureDetector = null;
	Bitmap mPage = null;
	Bitmap mTopMenu = null;
	
	public ScreenLockView(Context context) 
	{
		super(context);
		m_Activity = (OpenBookActivity)context;
		if(mGestureDetector == null)
		{
			mGestureDetector = new GestureDetector(this);
		}
	}
	
	public ScreenLockView(Context context, AttributeSet attrs){
		super(context, attrs);
		m_Activity = (OpenBookActivity)context;
		if(mGestureDetector == null)
		{
			mGestureDetector = new GestureDetector(this);
		}
	}
	
	public ScreenLockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Activity = (OpenBookActivity)context;
		if(mGestureDetector == null)
		{
			mGestureDetector = new GestureDetector(this);
		}
	}

	/**
	 * Needs a ScreenLock as its direct parent; hiding it this way also recycles this view's page
	 * images.
	 */
	public void setHide()
	{
		ScreenLock parentScreenLook = (ScreenLock)getParent();
		parentScreenLook.setVisibility(View.INVISIBLE);
	}
	
	public void clearBitmapMemory()
	{
		if(mPage != null)
		{
			if(mPage.isRecycled())
				mPage = null;
			else{
				mPage.recycle();
				mPage = null;
			}
		}
		
		if(mTopMenu != null)
		{
			if(mTopMenu.isRecycled())
				mTopMenu = null;
			else{
				mTopMenu.recycle();
				mTopMenu = null;
			}
		}
	}
	
	/**
	 * Old images are recycled before the new ones are kept, so callers must not reuse an image
	 * once it has been replaced.
	 */
	public void setPageBitmap(Bitmap page, Bitmap topMenu)
	{
		if(mPage != null)
		{
			if(!mPage.isRecycled())
				mPage.recycle();
			
			mPage = null;
		}
		if(mTopMenu != null)
		{
			if(!mTopMenu.isRecycled())
				mTopMenu.recycle();
			mTopMenu = null;
		}
		mPage = page;
		mTopMenu = topMenu;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int nSW = getWidth();
		int nSH = getHeight();
		Paint paint = null;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		if(mPage != null)
		{
			canvas.drawBitmap(mPage, 0, 0, paint);
			if(mTopMenu != null){ 
				canvas.drawBitmap(mTopMenu, 0, 0, paint);
			}
		}
		else
		{
			Bitmap bitmapCover = BookMgr.getInstance().getSelectBook().getCover();
			if(bitmapCover != null)
			{
				try{
					float nIW = bitmapCover.getWidth();
					float nIH = bitmapCover.getHeight();
					// Rates are percentages of the cover's size, and the smaller one fits the
					// cover inside the view while keeping its aspect. For example, a 300x500 cover
					// in a 600x800 view gives rates of 200 and 160, so the cover is drawn at
					// 480x800.
					float nWRate = (100.0f*nSW)/nIW;
					float nHRate = (100.0f*nSH)/nIH;
					float nDecreaseW = nIW;
					float nDecreaseH = nIH;
					
					// Both rates stay at or below 1 only for a zero-size view or a cover more than
					// a hundred times the view, which is then drawn unscaled.
					if(nWRate > 1 || nHRate > 1)
					{
						float nRate = 0;
						if(nWRate <= nHRate)
						{
							nRate = nWRate;
						}else{
							nRate = nHRate;
						}
						nDecreaseW = (nRate * nIW) / 100;
						nDecreaseH = (nRate * nIH) / 100;
					}
					Rect originalSize = new Rect(0, 0, (int)nIW, (int)nIH);
					// Centres the result; in the example above it spans x from 60 to 540.
					RectF screenSize = new RectF((nSW-nDecreaseW)/2, (nSH-nDecreaseH)/2, ((nSW-nDecreaseW)/2)+nDecreaseW, ((nSH-nDecreaseH)/2)+nDecreaseH);
					canvas.drawBitmap(bitmapCover, originalSize, screenSize, paint);
				} catch(Exception e){}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Claiming the down event makes the detector see the rest of the gesture.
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
		m_Activity.showScreenLock(false);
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
}
