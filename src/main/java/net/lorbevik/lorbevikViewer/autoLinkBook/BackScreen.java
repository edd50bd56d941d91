/*
 * Draws the reg_book_reading string in black anti-aliased text, centred horizontally on the view.
 */
package net.lorbevik.lorbevikViewer.autoLinkBook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

public class BackScreen extends View {
	
	Activity	m_Activity = null;
	
	public BackScreen(Context context) {
		super(context);		
		m_Activity = (Activity)context;
	}
	
	public BackScreen(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_Activity = (Activity)context;
	}
	
	public BackScreen(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		m_Activity = (AutoOpenBookActivity)context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		int nHeight = 22;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The 22dp size is converted to pixels for the current display.
		paint.setTextSize(UIUtility.getPxFromDp(nHeight, this.getContext()));
		paint.setColor(Color.BLACK);
		
		String str = this.getResources().getString(R.string.reg_book_reading);
		int nWidth = (int)IPubUtility.getTextWidth(str, paint);

		// x is half the leftover width, so a 300px view with 200px of text starts at 50; y is the
		// text baseline, so the text sits just above the vertical centre.
		canvas.drawText(str, (this.getWidth() - nWidth)/2, this.getHeight()/2, paint);
		
	}

}
