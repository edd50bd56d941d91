/*
 * Panel of device-wide reader options, shown inside the book screen, whose buttons toggle
 * page-number visibility and whether the volume keys act as volume or page turn. showPref loads
 * the shared PrefDevice from BookMgr, marks the selected buttons and attaches the click listeners.
 * Each click then updates that object and writes it to the database through BookMgr, and the apply
 * button hides the menu. onSizeChanged builds a rounded-rectangle path with a small pointer
 * triangle below it. Touches go through a GestureDetector, where a single tap calls the activity's
 * showTocAni(false).
 */
package net.lorbevik.lorbevikViewer.openBook.preference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.PrefDevice;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class SetDeviceLat extends LinearLayout implements android.view.View.OnClickListener, GestureDetector.OnGestureListener{
	/**
	 * Outline rebuilt on every size change: the panel body with rounded corners, plus the pointer
	 * triangle in the mGap strip below it.
	 */
	Path mClipArea = null;
	int mGap = 0;

	Book mBook = null;
	OpenBookActivity m_Activity = null;
	GestureDetector mGestureDetector = null;
	int mScreenWidth = 0;
	PrefDevice mPref = null;

	public SetDeviceLat(Context context) {
		super(context);

		mGap = (int) context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
		// The cast means the view can only be created from an OpenBookActivity context; any other
		// context throws ClassCastException, in each constructor.
		m_Activity = ((OpenBookActivity) context);

		if (mGestureDetector == null)
			mGestureDetector = new GestureDetector(this);

		mScreenWidth = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	public SetDeviceLat(Context context, AttributeSet attrs) {
		super(context, attrs);

		mGap = (int) context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
		m_Activity = ((OpenBookActivity) context);

		if (mGestureDetector == null)
			mGestureDetector = new GestureDetector(this);

		mScreenWidth = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	public SetDeviceLat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mGap = (int) context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
		m_Activity = ((OpenBookActivity) context);

		if (mGestureDetector == null)
			mGestureDetector = new GestureDetector(this);

		mScreenWidth = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		int nBtnWidthLayoutValue 	= (int)m_Activity.getResources().getDimension(R.dimen.viewer_Menu_Btn_Lat_width);
		int nPaddingLayoutValue 	= (int)m_Activity.getResources().getDimension(R.dimen.g_dim_ePubViewer_Menu_Content_Padding_LR);
		int nScreenWidth 			= ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// Width available to the four buttons: the full screen width less the left and right
		// content padding.
		int nFrameWidth 			= nScreenWidth-(nPaddingLayoutValue*2);

		super.onSizeChanged(w, h, oldW, oldH);

		mClipArea = new Path();

		// The body stops mGap above the bottom so the triangle fits in the remaining strip.
		RectF rect = new RectF(0, 0, w, h-mGap);

		int cornerRadius = (int)UIUtility.getPxFromDp(4, getContext());
		mClipArea.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);

		Path path = new Path();

		Paint pnt = new Paint();
		pnt.setAntiAlias(true);
		pnt.setColor(Color.WHITE);
		pnt.setStrokeWidth(2);

		pnt.setStyle(Paint.Style.STROKE);
		// Four buttons leave five equal gaps. nGapX is the centre of the fourth button minus half
		// the triangle width, so the pointer is centred under it. Example: frame 1000, button 100
		// and mGap 20 give gaps of 120 and nGapX = 480 + 400 - 50 - 10 = 820.
		int nGab = (nFrameWidth-(nBtnWidthLayoutValue*4))/5;
		int nGapX = (nGab*4) + (nBtnWidthLayoutValue*4) - (nBtnWidthLayoutValue/2) - (mGap/2);

		drawTriangle(nGapX, h-mGap, path);

		mClipArea.addPath(path);
	}

	public void drawTriangle(float x, float y, Path path)
	{
	    // downward-pointing triangle of width and height mGap, starting at (x, y)
	    path.moveTo(x, y);
	    // The tip sits at the middle, mGap lower, so it reaches the bottom edge h when y is h -
	    // mGap.
	    path.lineTo(x+mGap/2, y+mGap); 
	    path.lineTo(x+mGap,y);
	    path.lineTo(x,y);
	}

	public void showPref(Book book){
		mBook = book;

		BookMgr mgr = BookMgr.getInstance();

		// mPref is the object every later click modifies and persists. The button listeners are
		// attached only inside the select calls below, so no click can arrive before it is set.
		mPref = mgr.getPrefDevice(m_Activity);

		//Page Number mPageNumber
		selectePageNumber(mPref, mPref.mPageNumber);
		//mPageMoveEffect
		selectePageMoveEffect(mPref, mPref.mPageMoveEffect);		
		//mVolumnKeyUsed
		selecteVolumnKeyUsed(mPref, mPref.mVolumnKeyUsed);

		// Looked up among this panel's children, so showPref must run once the layout is inflated,
		// or findViewById returns null.
		ImageButton btnApply = (ImageButton)findViewById(R.id.evPrefDeviceBtn_Apply);
		btnApply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		// Each option button stores its value in mPref and saves it at once; the apply button only
		// closes the menu, since nothing is left to save.
		if(viewId == R.id.evPrefDeviceBtn_Apply){
			m_Activity.showOpenBookMenu(false, false);
		}
		else if(viewId == R.id.evPageNumBtn_No){
			selectePageNumber(mPref, 0);
			BookMgr.getInstance().updateDB_PrefDevice(m_Activity);
		}
		else if(viewId == R.id.evPageNumBtn_Yes){
			selectePageNumber(mPref, 1);
			BookMgr.getInstance().updateDB_PrefDevice(m_Activity);
		}
		else if(viewId == R.id.evVolumnKeyBtn_Volumn){
			// The volume button stores 1 and the page-turn button stores 0.
			selecteVolumnKeyUsed(mPref, 1);
			BookMgr.getInstance().updateDB_PrefDevice(m_Activity);
		}
		else if(viewId == R.id.evVolumnKeyBtn_Pageturn){
			selecteVolumnKeyUsed(mPref, 0);
			BookMgr.getInstance().updateDB_PrefDevice(m_Activity);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector. onDown returning true makes this view claim
		// the gesture, so the later events of it reach the detector.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}


	@Override
	public void onLongPress(MotionEvent e) {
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
		// A tap on the panel background calls showTocAni(false) on the activity and consumes the
		// tap.
		m_Activity.showTocAni(false);
		
		return true;
	}

	public void selectePageNumber(PrefDevice pref, int nSelectedValue){

		//selected View 가시화
		Button ss1 = (Button)findViewById(R.id.evPageNumBtn_No);
		ss1.setOnClickListener(this);
		Button ss2 = (Button)findViewById(R.id.evPageNumBtn_Yes);
		ss2.setOnClickListener(this);

		// 0 selects the No button; any other value selects Yes but is stored unchanged.
		if(nSelectedValue == 0){
			ss1.setSelected(true);
			ss2.setSelected(false);
		}else{
			ss1.setSelected(false);
			ss2.setSelected(true);
		}

		pref.mPageNumber = nSelectedValue;

		//OpenBookActivity 에 설정값 변경 알림
		m_Activity.changePref_PageNumberVisible(nSelectedValue);
	}

	public void selectePageMoveEffect(PrefDevice pref, int nSelectedValue){
	}

	public void selecteVolumnKeyUsed(PrefDevice pref, int nSelectedValue){

		//selected View 가시화
		Button ss1 = (Button)findViewById(R.id.evVolumnKeyBtn_Volumn);
		ss1.setOnClickListener(this);
		Button ss2 = (Button)findViewById(R.id.evVolumnKeyBtn_Pageturn);
		ss2.setOnClickListener(this);

		// Only 1 and 0 change the button states; any other value is still stored in the
		// preference, with the buttons left as they were.
		if(nSelectedValue == 1){
			ss1.setSelected(true);
			ss2.setSelected(false);
		}else if(nSelectedValue == 0){
			ss1.setSelected(false);
			ss2.setSelected(true);
		}

		pref.mVolumnKeyUsed = nSelectedValue;
	}

}
