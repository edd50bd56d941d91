/*
 * A layout over the login area that keeps bounds passed to setNotiBound and closes the login panel
 * when a touch is lifted anywhere on it.
 */
package net.lorbevik.lorbevikViewer.webstore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class WS_Login extends LinearLayout {
	int mL = 0;
	int mT = 0;
	int mR = 720;
	int mB = 1280;
	int mHeaderH = 0;

	Rect m_rtClose = new Rect(0, 0, 0, 0);

	public WS_Login(Context context) {
		super(context);
	}

	public WS_Login(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNotiBound(int l, int t, int r, int b, int nHeaderH) {
		mL = l;
		mT = t;
		mR = r;
		mB = b;
		mHeaderH = nHeaderH;

		// The close box is the top-right 100 by 60 pixels of the bounds; for example, r=720 and
		// t=0 give (620,0)-(720,60).
		m_rtClose = new Rect(r - 100, t, r, t + 60);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every action returns true, so the view receives the whole gesture up to its up event.
		// The context must be a WebStoreActivity, or the cast throws.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			((WebStoreActivity) getContext()).hideLogin(1);
		}
		return true;
	}
}
