/*
 * A custom view that draws the start-of-selection handle image at a fixed pixel offset inside its
 * own bounds.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.LanreRo.Eink.R;

public class GSBlockCaretStarter extends View{
	int mLineHeight = 22;
	int mSize = 20;		//사이즈. 20dp 
	
	public GSBlockCaretStarter(Context context) {
		super(context);
		
	}	
	
	public GSBlockCaretStarter(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}	
	
	
	public GSBlockCaretStarter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}		
	
	/**
	 * Header size goes into mSize and font size into mLineHeight, replacing the defaults of 20 and
	 * 22.
	 */
	public void init(int nHeaderSize, int nFontSize){
		mSize = nHeaderSize;
		mLineHeight = nFontSize;
		
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = null;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The resource is decoded on each draw and its top-left corner is placed at (4, 12) in
		// view coordinates, whatever values init received.
		canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_btn_selector_start), 
				4, 12, paint);
	}
}
