/*
 * A custom view that draws the end-of-selection handle image, shifted down by a pixel height
 * converted from 20 dp. Touches get the default View handling.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;

public class GSBlockCaretEnder extends View{
	int mLineHeight = 10;
	int mSize = 20;		//사이즈. 20dp 
	
	public GSBlockCaretEnder(Context context) {
		super(context);
		// Each constructor converts mSize (20 dp) to pixels and stores it as the vertical draw
		// offset. The bitmap's top edge then sits that many pixels below the view's top on any
		// screen density.
		mLineHeight = (int)UIUtility.getPxFromDp(mSize, context);
	}

	public GSBlockCaretEnder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLineHeight = (int)UIUtility.getPxFromDp(mSize, context);
	}
	

	public GSBlockCaretEnder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLineHeight = (int)UIUtility.getPxFromDp(mSize, context);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = null;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The resource is decoded again on every draw and placed at x 0, y mLineHeight.
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_btn_selector_end), 
				0, mLineHeight, paint);
	}
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}	
	

}
