/*
 * Full-view placeholder that paints one of two fixed status messages in black, centered on the
 * canvas; setStatus only stores the choice, which shows on the next draw.
 */
package net.lorbevik.lorbevikViewer.preEmbeded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

public class PreEmbededBgView extends View {

	/**
	 * Only 2 selects the second message; any other value, including the default 1, takes the else
	 * branch in onDraw.
	 */
	int mStatus = 1;	// 1 = loading , 2 = initializing
	
	public PreEmbededBgView(Context context) {
		super(context);
	}
	
	public PreEmbededBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PreEmbededBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStatus(int nStatus) {
		mStatus = nStatus;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 20 dp converted to pixels, so the text keeps its physical size on every screen density.
		paint.setTextSize(UIUtility.getPxFromDp(20, getContext()));
		paint.setColor(Color.BLACK);
		
		if ( mStatus == 2 )
		{
			String str = "\ud504\ub85c\uadf8\ub7a8 \ucd08\uae30\ud654 \ubc0f \uc804\uc790\ucc45 \uc124\uce58\uc911 ...";
			
			int nWidth = (int) IPubUtility.getTextWidth(str, paint);
			// x is half the unused width, so a 300 px text in a 1000 px view starts at 350; y is
			// the baseline at mid-height, so glyphs sit just above center.
			canvas.drawText(str, (getWidth() - nWidth)/2, getHeight() / 2 , paint);
		}
		else
		{
			String str = "\ub85c\ub529\uc911 ...";
			int nWidth = (int) IPubUtility.getTextWidth(str, paint);
			canvas.drawText(str, (getWidth() - nWidth)/2, getHeight() / 2 , paint);
		}
	}
}
