/*
 * Shows a speech-bubble settings panel for editing a working copy of the book's reading
 * preferences: content format, font face, font size, line spacing and content margin. showPref
 * loads that working copy from BookMgr and binds the listeners, and it must run before any click
 * is handled. Each click changes one field of mTempPref, clamped to its range, and then re-renders
 * the matching row through the selecte* methods. After every click, isChanged compares the copy
 * with the stored preferences and picks the apply or close icon. Choosing a font whose file is
 * missing shows and starts the activity's download frame; hideFontFileDownloadLat later posts a
 * delayed message whose handler reads the download status, adopts the downloaded font on success
 * and hides the frame.
 */
package net.lorbevik.lorbevikViewer.openBook.preference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

/**                   
 * 본문설정-본문설정
 */                   
public class SetBookStyleLat extends LinearLayout implements View.OnClickListener, GestureDetector.OnGestureListener{

	/**
	 * Outline of the bubble, rebuilt on every size change: a rounded body plus the tail triangle
	 * under it.
	 */
	Path mClipArea = null;
	/**
	 * Gap size in pixels from a dimension resource. It is both the height of the strip kept free
	 * under the body and the width and height of the tail triangle.
	 */
	int mGap = 0;
	/**
	 * Set only by preparePref.
	 */
	Book mBook = null;
	/**
	 * Every constructor casts the context to OpenBookActivity, so inflating this view with any
	 * other context throws ClassCastException.
	 */
	OpenBookActivity m_Activity = null;
	
	/**
	 * Receives every touch through onTouchEvent, with this view as its listener.
	 */
	GestureDetector mGestureDetector = null;
	/**
	 * Screen width in pixels, read once at construction; onSizeChanged reads the width again
	 * instead of using this field.
	 */
	int mScreenWidth = 0;
	
	
	/*임시 설정값 */
	PrefBook mTempPref = null;
	
	//폰트 종류를 나타내는 리스트를 보여줄것인가
	boolean mIsShowFontFaceLat = false;
	//폰트 다운로드 리스트를 보여줄것인가
	boolean mIsShowFontFileDownloadLat = false;

	final int MsgId_FontFileDownloadLat_Show	= 10001;
	/**
	 * The id posted by hideFontFileDownloadLat; the handler below turns it into a call to
	 * _hideFontFileDownloadLat.
	 */
	final int MsgId_FontFileDownloadLat_Hide	= 10002;
	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs the
	 * view, so its messages run on that thread.
	 */
	Handler mMsgHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// Any other message id falls through the switch and does nothing.
    		switch(msg.what)
    		{

    		case MsgId_FontFileDownloadLat_Hide:
    			{
    				_hideFontFileDownloadLat();
    			}
    			break;
    		}
    	}
    };
	
	
	/**
	 * All three constructors do the same setup after their super call: read the gap, keep the
	 * activity, create the gesture detector and read the screen width.
	 */
	public SetBookStyleLat(Context context) {
		super(context);
		mGap = (int)context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
		m_Activity = (OpenBookActivity)context;
		
		// The field initializer runs before the constructor body, so the detector is still null
		// here and each constructor creates it.
		if(mGestureDetector == null) {
			mGestureDetector = new GestureDetector(this);
		}
		
		WindowManager mngr = (WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE);
		// Display.getWidth returns the width in pixels.
		mScreenWidth = mngr.getDefaultDisplay().getWidth();
	}

	/**
	 * Constructor used when the panel is inflated from XML; same setup as above.
	 */
	public SetBookStyleLat(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGap = (int)context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
		m_Activity = (OpenBookActivity)context;
		
		if(mGestureDetector == null) {
			mGestureDetector = new GestureDetector(this);
		}
		
		WindowManager mngr = (WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = mngr.getDefaultDisplay().getWidth();
	}

	/**
	 * Constructor for an XML style; same setup as above.
	 */
	public SetBookStyleLat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGap = (int)context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
		
		m_Activity = (OpenBookActivity)context;
		
		if(mGestureDetector == null) {
			mGestureDetector = new GestureDetector(this);
		}

		WindowManager mngr = (WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = mngr.getDefaultDisplay().getWidth();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) 
	{
		// getDimension returns pixels as a float, and the cast truncates it.
		int	nBtnWidthLayoutValue = (int)m_Activity.getResources().getDimension(R.dimen.viewer_Menu_Btn_Lat_width);
		int nPaddingLayoutValue = (int)m_Activity.getResources().getDimension(R.dimen.g_dim_ePubViewer_Menu_Content_Padding_LR);
		WindowManager mngr = (WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE);
		final int nScreenWidth = mngr.getDefaultDisplay().getWidth();
		// Width left for the buttons once the left and right content padding is taken off the
		// screen.
		final int nFrameWidth = nScreenWidth - (nPaddingLayoutValue * 2);
		
		// The path is created anew each time, so the outline from an earlier size is dropped.
		super.onSizeChanged(w, h, oldW, oldH);
		mClipArea = new Path();
		// The body stops mGap pixels above the bottom, and the tail is drawn in that strip.
		RectF rect = new RectF(0, 0, w, h-mGap);
		// Corner radius of 4dp, converted to pixels for this display.
		final int cornerRadius = (int)UIUtility.getPxFromDp(4F, getContext());
		mClipArea.addRoundRect(rect,  cornerRadius, cornerRadius, Path.Direction.CW);

		//아래쪽 말풍선 꼬리 삼각형
		Path path = new Path();
		Paint pnt = new Paint();
		pnt.setAntiAlias(true);
		pnt.setColor(Color.WHITE);
		pnt.setStrokeWidth(2);
		pnt.setStyle(Paint.Style.STROKE);
		// Four buttons with five equal gaps across the frame. For example, screen 1080, padding 30
		// and button width 150 give frame 1020 and gap (1020 - 600) / 5 = 84.
		int btnGap = (nFrameWidth - (nBtnWidthLayoutValue * 4))/5;
		// Three gaps plus three buttons, minus half a button, is the centre of the third button;
		// taking off mGap/2 centres the tail under it. With the numbers above and mGap 20: 252 +
		// 450 - 75 - 10 = 617, so the tail spans 617 to 637 with its tip at 627.
		int nGapX = (btnGap*3 + nBtnWidthLayoutValue*3) - (nBtnWidthLayoutValue/2) - mGap/2;
		// The tail starts at the bottom edge of the body (y = h - mGap) and points down into the
		// reserved strip.
		drawTriangle(nGapX, h-mGap, path);
		// Merges the tail into the body outline so both form one shape.
		mClipArea.addPath(path);
	}
	
	/**
	 * 말풍선 꼬리 삼각형을 path에 그려준다.
	 * @param x
	 * @param y
	 * @param path
	 */
	public void drawTriangle(float x, float y, Path path) {
		// Traces a downward triangle mGap wide and mGap tall: top-left (x, y), tip (x + mGap/2, y
		// + mGap), top-right (x + mGap, y), then back to the start. mGap/2 is integer division, so
		// for an odd gap the tip sits half a pixel left of centre.
		path.moveTo(x, y);
		path.lineTo(x + mGap/2, y + mGap);
		path.lineTo(x+mGap, y);
		path.lineTo(x, y);
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id. Whatever branch runs, including none, the apply
		// button icon is refreshed at the end.
		int viewId = v.getId();
		
		// The apply and close states share this button; it calls showOpenBookMenu(false, false)
		// whether or not anything changed.
		if(viewId == R.id.evBookStyleBtn_Apply) {
			//적용 또는 닫기 버튼
			m_Activity.showOpenBookMenu(false, false);
		}
		else if(viewId == R.id.evContentFormat_publisher) {
			//본문형식을 출판사꾸밈으로 지정
			selecteContentFormat(false, mTempPref, 0);
			//진동 발생
			IPubUtility.doVibrate(m_Activity);
		}
		else if(viewId == R.id.evContentFormat_Reader) {
			//본문형식을 리더설정으로 지정
			selecteContentFormat(false, mTempPref, 1);
			//진동 발생
			IPubUtility.doVibrate(m_Activity);
		}
		else if(viewId == R.id.evFontSizeDecrease) {
			//폰트 크기 --
			mTempPref.mFontSize--;
			
			// Font size stays within 0 to 12. At 0 a decrease gives -1, which is clamped back to
			// 0, and the row is re-rendered with the same value.
			if(mTempPref.mFontSize<0)
			{
				mTempPref.mFontSize=0;
			}

			selecteFontSize(mTempPref, mTempPref.mFontSize, true);
			//진동 발생
			IPubUtility.doVibrate(m_Activity);
		}
		else if(viewId == R.id.evFontSizeIncrease) {
			//폰트 크기 ++
			mTempPref.mFontSize++;
			
			// At 12 an increase gives 13, which is clamped to 12.
			if(mTempPref.mFontSize>12)
			{
				mTempPref.mFontSize=12;
			}
			selecteFontSize(mTempPref, mTempPref.mFontSize, true);
			//진동 발생
			IPubUtility.doVibrate(m_Activity);
		}
		else if(viewId == R.id.evLineSpaceDecrease) {
			//줄간격 --
			mTempPref.mLineSpace--;
			// Line spacing stays within 0 to 9.
			if(mTempPref.mLineSpace<0)
			{
				mTempPref.mLineSpace=0;
			}
			
			selecteLineSpace(mTempPref, mTempPref.mLineSpace, true);
			//진동 발생
			IPubUtility.doVibrate(m_Activity);
		}
		else if(viewId == R.id.evLineSpaceIncrease) {
			//줄간격 ++
			mTempPref.mLineSpace++;
			// Upper bound 9 for line spacing.
			if(mTempPref.mLineSpace>9)
			{
				mTempPref.mLineSpace=9;
			}
			
			selecteLineSpace(mTempPref, mTempPref.mLineSpace, true);
			//진동 발생
			IPubUtility.doVibrate(m_Activity);
		}
		else if(viewId == R.id.evContentMarginDecrease) {
			//본문여백 --
			mTempPref.mContentMargin--;
			// Content margin stays within 0 to 5.
			if(mTempPref.mContentMargin<0)
			{
				mTempPref.mContentMargin=0;
			}
			
			selecteContentMargin(mTempPref, mTempPref.mContentMargin, true);
			//진동 발생
			IPubUtility.doVibrate(m_Activity);
		}
		else if(viewId == R.id.evContentMarginIncrease) {
			//본문여백 ++
			mTempPref.mContentMargin++;
			// Upper bound 5 for content margin.
			if(mTempPref.mContentMargin>5)
			{
				mTempPref.mContentMargin=5;
			}			
			selecteContentMargin(mTempPref, mTempPref.mContentMargin, true);
			//진동 발생
			IPubUtility.doVibrate(m_Activity);
		}
		else if(viewId == R.id.evFontFace) {
			
			//폰트리스트를 보여준다
			showFontFaceLatAni();
		}
		else if(viewId == R.id.evFontFaceHideLat || viewId == R.id.evFontFaceHideBtn) 
		{
			//폰트리스트를 숨기고 선택된 폰트를 반영한다.
			hideFontFaceLatAni();
			// After the list closes, re-renders the font summary row from the face now held in
			// mTempPref.
			selecteFontFace(mTempPref, mTempPref.mFontFace, true);
		}
		else if(viewId == R.id.evFontFaceSetting_System || viewId == R.id.evFontFaceDonwload_System) 
		{
			// Index 0 needs no font file, so it is selected and highlighted straight away.
			mTempPref.mFontFace = 0;
			selectedFontFaceLat(mTempPref.mFontFace);
		}
		else if(viewId == R.id.evFontFaceSetting_SeoulHangangL || viewId == R.id.evFontFaceDonwload_SeoulHangangL) 
		{
			// Pattern for each font index from 1 to 8: if the file exists, the index is stored and
			// highlighted. Otherwise the download frame is shown and started, and mFontFace stays
			// unchanged here; _hideFontFileDownloadLat sets it later from the frame's
			// mSelectedFontFaceIndex if the download ends successfully.
			if(mTempPref.existFontFile(getResources(), 1)){
				mTempPref.mFontFace = 1;
				selectedFontFaceLat(mTempPref.mFontFace);

			}
			else
			{
				// Marks the download frame as showing, which isShowFontFileDownloadLat reports
				// until _hideFontFileDownloadLat clears it.
				mIsShowFontFileDownloadLat = true;
				// The frame is looked up in the activity's view tree, not inside this panel.
				FontFileDownloadFrmLat fontfileDownloadLat = (FontFileDownloadFrmLat)m_Activity.findViewById(R.id.ViewerFontFileDownloadLat);
				fontfileDownloadLat.setVisibility(View.VISIBLE);

				// Passes this view, the file name for the index and the index itself.
				fontfileDownloadLat.doDownload(this, mTempPref.getFontFaceFileName(getResources(), 1), 1);
			}
				
		}
		else if(viewId == R.id.evFontFaceSetting_SeoulHangangM || viewId == R.id.evFontFaceDonwload_SeoulHangangM) 
		{
			// Same check, select or download steps for index 2.
			if(mTempPref.existFontFile(getResources(), 2)){
				mTempPref.mFontFace = 2;
				selectedFontFaceLat(mTempPref.mFontFace);
			}
			else
			{
				mIsShowFontFileDownloadLat = true;
				FontFileDownloadFrmLat fontfileDownloadLat = (FontFileDownloadFrmLat)m_Activity.findViewById(R.id.ViewerFontFileDownloadLat);
				fontfileDownloadLat.setVisibility(View.VISIBLE);
				
				fontfileDownloadLat.doDownload(this, mTempPref.getFontFaceFileName(getResources(), 2), 2);
			}
		}
		else if(viewId == R.id.evFontFaceSetting_SeoulNamsanL || viewId == R.id.evFontFaceDonwload_SeoulNamsanL) 
		{
			// Same steps for index 3.
			if(mTempPref.existFontFile(getResources(), 3)){
				mTempPref.mFontFace = 3;
				selectedFontFaceLat(mTempPref.mFontFace);
			}
			else
			{
				mIsShowFontFileDownloadLat = true;
				FontFileDownloadFrmLat fontfileDownloadLat = (FontFileDownloadFrmLat)m_Activity.findViewById(R.id.ViewerFontFileDownloadLat);
				fontfileDownloadLat.setVisibility(View.VISIBLE);
				
				fontfileDownloadLat.doDownload(this, mTempPref.getFontFaceFileName(getResources(), 3), 3);
			}
		}
		else if(viewId == R.id.evFontFaceSetting_SeoulNamsanM || viewId == R.id.evFontFaceDonwload_SeoulNamsanM) 
		{
			// Same steps for index 4.
			if(mTempPref.existFontFile(getResources(), 4)){
				mTempPref.mFontFace = 4;
				selectedFontFaceLat(mTempPref.mFontFace);
			}
			else
			{
				mIsShowFontFileDownloadLat = true;
				FontFileDownloadFrmLat fontfileDownloadLat = (FontFileDownloadFrmLat)m_Activity.findViewById(R.id.ViewerFontFileDownloadLat);
				fontfileDownloadLat.setVisibility(View.VISIBLE);
				
				fontfileDownloadLat.doDownload(this, mTempPref.getFontFaceFileName(getResources(), 4), 4);
			}
		}
		else if(viewId == R.id.evFontFaceSetting_NanumG || viewId == R.id.evFontFaceDonwload_NanumG) 
		{
			// Same steps for index 5.
			if(mTempPref.existFontFile(getResources(), 5)){
				mTempPref.mFontFace = 5;
				selectedFontFaceLat(mTempPref.mFontFace);
			}
			else
			{
				mIsShowFontFileDownloadLat = true;
				FontFileDownloadFrmLat fontfileDownloadLat = (FontFileDownloadFrmLat)m_Activity.findViewById(R.id.ViewerFontFileDownloadLat);
				fontfileDownloadLat.setVisibility(View.VISIBLE);
				
				fontfileDownloadLat.doDownload(this, mTempPref.getFontFaceFileName(getResources(), 5), 5);
			}
		}
		else if(viewId == R.id.evFontFaceSetting_NanumM || viewId == R.id.evFontFaceDonwload_NanumM) 
		{
			// Same steps for index 6.
			if(mTempPref.existFontFile(getResources(), 6)){
				mTempPref.mFontFace = 6;
				selectedFontFaceLat(mTempPref.mFontFace);
			}
			else
			{
				mIsShowFontFileDownloadLat = true;
				FontFileDownloadFrmLat fontfileDownloadLat = (FontFileDownloadFrmLat)m_Activity.findViewById(R.id.ViewerFontFileDownloadLat);
				fontfileDownloadLat.setVisibility(View.VISIBLE);
				
				fontfileDownloadLat.doDownload(this, mTempPref.getFontFaceFileName(getResources(), 6), 6);
			}
		}
		else if(viewId == R.id.evFontFaceSetting_KopubB || viewId == R.id.evFontFaceDonwload_KopubB) 
		{
			// Same steps for index 7.
			if(mTempPref.existFontFile(getResources(), 7)){
				mTempPref.mFontFace = 7;
				selectedFontFaceLat(mTempPref.mFontFace);
			}
			else
			{
				mIsShowFontFileDownloadLat = true;
				FontFileDownloadFrmLat fontfileDownloadLat = (FontFileDownloadFrmLat)m_Activity.findViewById(R.id.ViewerFontFileDownloadLat);
				fontfileDownloadLat.setVisibility(View.VISIBLE);
				
				fontfileDownloadLat.doDownload(this, mTempPref.getFontFaceFileName(getResources(), 7), 7);
			}
		}
		else if(viewId == R.id.evFontFaceSetting_KopubD || viewId == R.id.evFontFaceDonwload_KopubD) 
		{
			// Same steps for index 8, the last index this panel offers.
			if(mTempPref.existFontFile(getResources(), 8)){
				mTempPref.mFontFace = 8;
				selectedFontFaceLat(mTempPref.mFontFace);
			}
			else
			{
				mIsShowFontFileDownloadLat = true;
				FontFileDownloadFrmLat fontfileDownloadLat = (FontFileDownloadFrmLat)m_Activity.findViewById(R.id.ViewerFontFileDownloadLat);
				fontfileDownloadLat.setVisibility(View.VISIBLE);
				
				fontfileDownloadLat.doDownload(this, mTempPref.getFontFaceFileName(getResources(), 8), 8);
			}
		}
		
		// Apply icon when any compared field differs from the stored preferences, close icon
		// otherwise.
		ImageButton btnApply = (ImageButton)findViewById(R.id.evBookStyleBtn_Apply);
		if(isChanged()){
			btnApply.setImageResource(R.drawable.btn_setting_apply);
		}
		else
		{
			btnApply.setImageResource(R.drawable.btn_setting_close);
		}
    }

	/**
	 * 본문설정
	 * @param book
	 */
	public void preparePref(Book book) {
		
				
		// Both overlay flags start cleared for each book.
		mIsShowFontFaceLat = false;
		mIsShowFontFileDownloadLat = false;
	
		mBook = book;
		
		// The font list starts hidden; showFontFaceLatAni makes it visible.
		ViewAnimator ani = (ViewAnimator)findViewById(R.id.OB_Menu_Ani_Booknote_font);
		ani.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 본문설정
	 * @param book
	 */
	public void showPref(Book book) {

		// Listeners are bound here, so the apply button and font row respond only after showPref
		// has run.
		ImageButton btnApply = (ImageButton)findViewById(R.id.evBookStyleBtn_Apply);
		btnApply.setOnClickListener(this);
		
		RelativeLayout fontfaceLat = (RelativeLayout)findViewById(R.id.evFontFace);
		fontfaceLat.setOnClickListener(this);
		
		// mTempPref stays null until this runs, and onClick and the font list code dereference it.
		// showPref must therefore come before any click is handled.
		mTempPref = BookMgr.getInstance().getTempPrefBook();
		
		// Renders every row from the loaded copy. selecteContentFormat writes the same format back
		// and enables or disables the rows to match it.
		selecteContentFormat(true, mTempPref, mTempPref.mContentFormat);
	}
	
	public void hidePref() {
	}
	
	//폰트 다운로드 리스트를 보여주는 중?
	public boolean isShowFontFileDownloadLat()
	{
		// True from the time a download starts in onClick until _hideFontFileDownloadLat runs.
		return mIsShowFontFileDownloadLat;
	}

	//폰트 종류를 나타내는 리스트를 보여주는 중?
	public boolean isShowFontFaceLat()
	{
		// True between showFontFaceLatAni and hideFontFaceLatAni.
		return mIsShowFontFaceLat;
	}
	//폰트 종류 리스트를 숨긴다.
	public void hideFontFaceLat()
	{
		// Public entry point for hiding the font list.
		hideFontFaceLatAni();
	}
	
	/**
	 * 폰트 항목을 선택했을때 폰트 리스트를 보여준다.
	 */
	private void showFontFaceLatAni()
	{
		// The flag is set before the list is built, so isShowFontFaceLat already reports true
		// while it fills.
		mIsShowFontFaceLat = true;
		ImageButton btnBack = (ImageButton)findViewById(R.id.evFontFaceHideBtn);
		btnBack.setOnClickListener(this);
		LinearLayout btnBackLat = (LinearLayout)findViewById(R.id.evFontFaceHideLat);
		btnBackLat.setOnClickListener(this);

		// The code below reads indexes 1 to 8, so this array needs at least nine entries.
		String[] arrFontFaceFileName = mTempPref.getFontFaceFileNames(getResources());
		
		// 0 기본(시스템폰트)
		LinearLayout fontLat_0 = (LinearLayout)findViewById(R.id.evFontFaceSetting_System);
		fontLat_0.setOnClickListener(this);
		ImageButton fontDonwload_0 = (ImageButton)findViewById(R.id.evFontFaceDonwload_System);
		// The system font needs no file, so its row never shows a download icon.
		fontDonwload_0.setImageBitmap(null);

		// 1"서울한강체 L" 
		LinearLayout fontLat_1 = (LinearLayout)findViewById(R.id.evFontFaceSetting_SeoulHangangL);
		fontLat_1.setOnClickListener(this);

		// The file path is m_defFontPath + name + m_defFontExtention. If the file exists the icon
		// is blanked; otherwise the download icon is shown. The same rule repeats for each index
		// below.
		boolean isExistFontFaceFileName_1 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[1] + ConfigPath.m_defFontExtention);
		ImageButton fontDonwload_1 = (ImageButton)findViewById(R.id.evFontFaceDonwload_SeoulHangangL);
		fontDonwload_1.setOnClickListener(this);
		
		if(isExistFontFaceFileName_1){
			fontDonwload_1.setImageBitmap(null);
		}
		else
		{
			fontDonwload_1.setImageResource(R.drawable.down_font);
		}

		// 2"서울한강체 M" 
		LinearLayout fontLat_2 = (LinearLayout)findViewById(R.id.evFontFaceSetting_SeoulHangangM);
		fontLat_2.setOnClickListener(this);

		boolean isExistFontFaceFileName_2 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[2] + ConfigPath.m_defFontExtention);
		ImageButton fontDonwload_2 = (ImageButton)findViewById(R.id.evFontFaceDonwload_SeoulHangangM);
		fontDonwload_2.setOnClickListener(this);
		
		if(isExistFontFaceFileName_2){
			fontDonwload_2.setImageBitmap(null);
		}
		else
		{
			fontDonwload_2.setImageResource(R.drawable.down_font);
		}

		// 3"서울남산체 L" 
		LinearLayout fontLat_3 = (LinearLayout)findViewById(R.id.evFontFaceSetting_SeoulNamsanL);
		fontLat_3.setOnClickListener(this);

		boolean isExistFontFaceFileName_3 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[3] + ConfigPath.m_defFontExtention);
		ImageButton fontDonwload_3 = (ImageButton)findViewById(R.id.evFontFaceDonwload_SeoulNamsanL);
		fontDonwload_3.setOnClickListener(this);
		
		if(isExistFontFaceFileName_3){
			fontDonwload_3.setImageBitmap(null);
		}
		else
		{
			fontDonwload_3.setImageResource(R.drawable.down_font);
		}

		// 4"서울남산체 M" 
		LinearLayout fontLat_4 = (LinearLayout)findViewById(R.id.evFontFaceSetting_SeoulNamsanM);
		fontLat_4.setOnClickListener(this);

		boolean isExistFontFaceFileName_4 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[4] + ConfigPath.m_defFontExtention);
		ImageButton fontDonwload_4 = (ImageButton)findViewById(R.id.evFontFaceDonwload_SeoulNamsanM);
		fontDonwload_4.setOnClickListener(this);
		
		if(isExistFontFaceFileName_4){
			fontDonwload_4.setImageBitmap(null);
		}
		else
		{
			fontDonwload_4.setImageResource(R.drawable.down_font);
		}

		// 5"나눔고딕" 
		LinearLayout fontLat_5 = (LinearLayout)findViewById(R.id.evFontFaceSetting_NanumG);
		fontLat_5.setOnClickListener(this);

		boolean isExistFontFaceFileName_5 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[5] + ConfigPath.m_defFontExtention);
		ImageButton fontDonwload_5 = (ImageButton)findViewById(R.id.evFontFaceDonwload_NanumG);
		fontDonwload_5.setOnClickListener(this);
		
		if(isExistFontFaceFileName_5){
			fontDonwload_5.setImageBitmap(null);
		}
		else
		{
			fontDonwload_5.setImageResource(R.drawable.down_font);
		}

		
		// 6"나눔명조" 
		LinearLayout fontLat_6 = (LinearLayout)findViewById(R.id.evFontFaceSetting_NanumM);
		fontLat_6.setOnClickListener(this);

		boolean isExistFontFaceFileName_6 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[6] + ConfigPath.m_defFontExtention);
		ImageButton fontDonwload_6 = (ImageButton)findViewById(R.id.evFontFaceDonwload_NanumM);
		fontDonwload_6.setOnClickListener(this);
		
		if(isExistFontFaceFileName_6){
			fontDonwload_6.setImageBitmap(null);
		}
		else
		{
			fontDonwload_6.setImageResource(R.drawable.down_font);
		}
		
		// 7"KoPub B" 
		LinearLayout fontLat_7 = (LinearLayout)findViewById(R.id.evFontFaceSetting_KopubB);
		fontLat_7.setOnClickListener(this);

		boolean isExistFontFaceFileName_7 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[7] + ConfigPath.m_defFontExtention);
		ImageButton fontDonwload_7 = (ImageButton)findViewById(R.id.evFontFaceDonwload_KopubB);
		fontDonwload_7.setOnClickListener(this);
		
		if(isExistFontFaceFileName_7){
			fontDonwload_7.setImageBitmap(null);
		}
		else
		{
			fontDonwload_7.setImageResource(R.drawable.down_font);
		}
		
		// 8"KoPub D" 
		LinearLayout fontLat_8 = (LinearLayout)findViewById(R.id.evFontFaceSetting_KopubD);
		fontLat_8.setOnClickListener(this);

		boolean isExistFontFaceFileName_8 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[8] + ConfigPath.m_defFontExtention);
		ImageButton fontDonwload_8 = (ImageButton)findViewById(R.id.evFontFaceDonwload_KopubD);
		fontDonwload_8.setOnClickListener(this);
		
		if(isExistFontFaceFileName_8){
			fontDonwload_8.setImageBitmap(null);
		}
		else
		{
			fontDonwload_8.setImageResource(R.drawable.down_font);
		}

		
		// Highlights the row of the face currently held in the working copy.
		selectedFontFaceLat(mTempPref.mFontFace);
		
		ViewAnimator ani = (ViewAnimator)findViewById(R.id.OB_Menu_Ani_Booknote_font);
		// The list becomes visible only after every row is bound and styled.
		ani.setVisibility(View.VISIBLE);
	}

	
	/**
	 * 폰트 리스트를 숨긴다.
	 */
	public void hideFontFaceLatAni()
	{
		// Clears the flag before hiding, so isShowFontFaceLat reports false at once.
		mIsShowFontFaceLat = false;
	    AnimationSet filpOutAnimation = new AnimationSet(true);
		ViewAnimator ani = (ViewAnimator)findViewById(R.id.OB_Menu_Ani_Booknote_font);
		// Hidden with INVISIBLE, so the list keeps its place in the layout.
		ani.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning the detector's result lets this view claim the gesture. Because onDown returns
		// true, the view receives the rest of each touch sequence.
		return mGestureDetector.onTouchEvent(event);
	}	

	@Override
	public boolean onDown(MotionEvent e) {
		// Without true here the view would not get the later events of the gesture, and
		// onSingleTapUp would never fire.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings are consumed with no action.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scrolls are also consumed, so they do not pass to views behind the panel.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap on the panel's own area, not on a child that handles clicks, calls
		// showTocAni(false).
		m_Activity.showTocAni(false);
		return true;
	}
	
	

	/**
	 * Selects the content format and cascades to every other row: 0 disables them, and any other
	 * value enables them.
	 */
	public void selecteContentFormat(boolean isInit, PrefBook pref, int nSelectedValue) {
		
		Button ss1 = (Button)findViewById(R.id.evContentFormat_publisher);
		ss1.setOnClickListener(this);
		
		Button ss2 = (Button)findViewById(R.id.evContentFormat_Reader);
		ss2.setOnClickListener(this);
		
		// Only 0 counts as the first format; every other value, 1 or otherwise, selects the second
		// button.
		if(nSelectedValue == 0) {
			ss1.setSelected(true);
			ss2.setSelected(false);
		}
		else {
			ss1.setSelected(false);
			ss2.setSelected(true);
		}
		
		boolean isEnable = true;
		if(nSelectedValue == 0) {
			ss1.setSelected(true);
			ss2.setSelected(false);
			// Under format 0 the font, margin and other rows are rendered disabled.
			isEnable = false;
		}
		else {
			ss1.setSelected(false);
			ss2.setSelected(true);
		}
		
		// Stored before the cascade, so isChanged sees the new format.
		pref.mContentFormat = nSelectedValue;
		
		// Each row is re-rendered from the values already in pref, so only the enabled state
		// changes.
		selecteFontFace(pref, pref.mFontFace, isEnable);
		selecteContentMargin(pref, pref.mContentMargin, isEnable);
		selectePageStyle(pref, pref.mPageStyle, isEnable);
		selecteFontSize(pref, pref.mFontSize, isEnable);
		selecteLineSpace(pref, pref.mLineSpace, isEnable);
	}
	
	/**
	 * Shows the font face name and enables or disables the whole font row.
	 */
	public void selecteFontFace(PrefBook pref, int nSelectedValue, boolean isEnable) {
		
		TextView tvValue = (TextView)findViewById(R.id.evFontFaceValue);
		// The label is read from pref.mFontFace before the assignment below. Every caller shown
		// here passes pref.mFontFace itself, so the label and the stored value agree.
		tvValue.setText(pref.getFontFace(getResources(), pref.mFontFace));
		tvValue.setEnabled(isEnable);
		
		TextView tvDownload = (TextView)findViewById(R.id.evFontFaceDownloadTv);
		tvDownload.setEnabled(isEnable);
		
		ImageButton btnDownload = (ImageButton)findViewById(R.id.evShowFontFace);
		btnDownload.setEnabled(isEnable);
		
		// Stores the face passed in by the caller.
		pref.mFontFace = nSelectedValue;
		
		RelativeLayout ss1 = (RelativeLayout)findViewById(R.id.evFontFace);
		// Enabling or disabling the row container controls whether it can be clicked to open the
		// list.
		ss1.setEnabled(isEnable);
	}
	
	private void selectedFontFaceLat(int nSelectedValue) 
	{
		// 0 기본(시스템폰트)
		LinearLayout fontLat_0 = (LinearLayout)findViewById(R.id.evFontFaceSetting_System);
		// 1"서울한강체 L" 
		LinearLayout fontLat_1 = (LinearLayout)findViewById(R.id.evFontFaceSetting_SeoulHangangL);
		// 2"서울한강체 M" 
		LinearLayout fontLat_2 = (LinearLayout)findViewById(R.id.evFontFaceSetting_SeoulHangangM);
		// 3"서울남산체 L" 
		LinearLayout fontLat_3 = (LinearLayout)findViewById(R.id.evFontFaceSetting_SeoulNamsanL);
		// 4"서울남산체 M" 
		LinearLayout fontLat_4 = (LinearLayout)findViewById(R.id.evFontFaceSetting_SeoulNamsanM);
		// 5"나눔고딕" 
		LinearLayout fontLat_5 = (LinearLayout)findViewById(R.id.evFontFaceSetting_NanumG);
		// 6"나눔명조" 
		LinearLayout fontLat_6 = (LinearLayout)findViewById(R.id.evFontFaceSetting_NanumM);
		// 7"KoPub B" 
		LinearLayout fontLat_7 = (LinearLayout)findViewById(R.id.evFontFaceSetting_KopubB);
		// 8"KoPub D" 
		LinearLayout fontLat_8 = (LinearLayout)findViewById(R.id.evFontFaceSetting_KopubD);
		
		// Exactly one of the nine rows gets the selected background, the one whose index equals
		// nSelectedValue. A value outside 0 to 8 leaves all nine rows with the normal background.
		if(nSelectedValue == 0)
			fontLat_0.setBackgroundResource(R.color.viewer_clr_popup_content_fontface_selected_bg);
		else
			fontLat_0.setBackgroundResource(R.color.viewer_clr_popup_content_bg);
		
		if(nSelectedValue == 1)
			fontLat_1.setBackgroundResource(R.color.viewer_clr_popup_content_fontface_selected_bg);
		else
			fontLat_1.setBackgroundResource(R.color.viewer_clr_popup_content_bg);
		
		if(nSelectedValue == 2)
			fontLat_2.setBackgroundResource(R.color.viewer_clr_popup_content_fontface_selected_bg);
		else
			fontLat_2.setBackgroundResource(R.color.viewer_clr_popup_content_bg);
		
		if(nSelectedValue == 3)
			fontLat_3.setBackgroundResource(R.color.viewer_clr_popup_content_fontface_selected_bg);
		else
			fontLat_3.setBackgroundResource(R.color.viewer_clr_popup_content_bg);
		
		if(nSelectedValue == 4)
			fontLat_4.setBackgroundResource(R.color.viewer_clr_popup_content_fontface_selected_bg);
		else
			fontLat_4.setBackgroundResource(R.color.viewer_clr_popup_content_bg);
		
		if(nSelectedValue == 5)
			fontLat_5.setBackgroundResource(R.color.viewer_clr_popup_content_fontface_selected_bg);
		else
			fontLat_5.setBackgroundResource(R.color.viewer_clr_popup_content_bg);
		
		if(nSelectedValue == 6)
			fontLat_6.setBackgroundResource(R.color.viewer_clr_popup_content_fontface_selected_bg);
		else
			fontLat_6.setBackgroundResource(R.color.viewer_clr_popup_content_bg);
		
		if(nSelectedValue == 7)
			fontLat_7.setBackgroundResource(R.color.viewer_clr_popup_content_fontface_selected_bg);
		else
			fontLat_7.setBackgroundResource(R.color.viewer_clr_popup_content_bg);
		
		if(nSelectedValue == 8)
			fontLat_8.setBackgroundResource(R.color.viewer_clr_popup_content_fontface_selected_bg);
		else
			fontLat_8.setBackgroundResource(R.color.viewer_clr_popup_content_bg);
	}
	
	public void selecteFontSize(PrefBook pref, int nSelectedValue, boolean isEnable) {
		
		// Stores the size, rebinds both buttons and shows the text that PrefBook returns for the
		// index. The enabled state is left unchanged, so these buttons respond under either
		// format.
		pref.mFontSize = nSelectedValue;
		
		ImageButton ss1 = (ImageButton)findViewById(R.id.evFontSizeDecrease);
		ss1.setOnClickListener(this);
		
		TextView tvValue = (TextView)findViewById(R.id.evFontSizeValue);
		tvValue.setText(pref.getFontSize(getResources(), pref.mFontSize));
		
		ImageButton ss2 = (ImageButton)findViewById(R.id.evFontSizeIncrease);
		ss2.setOnClickListener(this);
	}
	
	public void selecteLineSpace(PrefBook pref, int nSelectedValue, boolean isEnable) {
		
		// Same flow for line spacing; the enabled state is left unchanged here too.
		pref.mLineSpace = nSelectedValue;
		
		ImageButton ss1 = (ImageButton)findViewById(R.id.evLineSpaceDecrease);
		ss1.setOnClickListener(this);
		
		TextView tvValue = (TextView)findViewById(R.id.evLineSpaceValue);
		tvValue.setText(pref.getLineSpace(getResources(), pref.mLineSpace));
		
		ImageButton ss2 = (ImageButton)findViewById(R.id.evLineSpaceIncrease);
		ss2.setOnClickListener(this);
	}
	
	
	public void selecteContentMargin(PrefBook pref, int nSelectedValue, boolean isEnable) {
		
		// Same flow for content margin, but here both buttons and the value label follow isEnable.
		pref.mContentMargin = nSelectedValue;
		
		ImageButton ss1 = (ImageButton)findViewById(R.id.evContentMarginDecrease);
		ss1.setOnClickListener(this);
		ss1.setEnabled(isEnable);
		
		TextView tvValue = (TextView)findViewById(R.id.evContentMarginValue);
		tvValue.setText(pref.getContentMargin(getResources(), pref.mContentMargin));
		tvValue.setEnabled(isEnable);
		
		ImageButton ss2 = (ImageButton)findViewById(R.id.evContentMarginIncrease);
		ss2.setOnClickListener(this);
		ss2.setEnabled(isEnable);
	}	
	
	public void selectePageStyle(PrefBook pref, int nSelectedValue, boolean isEnable) {
	}	

	/**
	 * 폰트 다운로드 화면을 숨긴다.
	 */
	public void hideFontFileDownloadLat() 
	{
		// Posts the hide request 100 ms later on the handler's thread. Each call posts its own
		// message, so two calls run _hideFontFileDownloadLat twice.
		mMsgHandler.sendEmptyMessageDelayed(MsgId_FontFileDownloadLat_Hide, 100);
	}
	
	/**
	 * 폰트 다운로드 화면을 숨긴다.
	 */
	private void _hideFontFileDownloadLat() 
	{
		// The same activity-level frame that onClick showed and started.
		FontFileDownloadFrmLat fontfileDownloadLat = (FontFileDownloadFrmLat)m_Activity.findViewById(R.id.ViewerFontFileDownloadLat);

		// 10004: 다운로드 성공 상태
		if(fontfileDownloadLat.MsgId_FontFileDownload_DownloadEnd == fontfileDownloadLat.getStatus())
		{
			//성공이라면 값을 설정해 주고, 다운로드 아이콘을 갱신한다.
			// The font is applied only when the status is 10004. Any other status leaves mFontFace
			// as it was, and the frame is hidden either way.
			mTempPref.mFontFace = fontfileDownloadLat.mSelectedFontFaceIndex;
			// A download may have added a file, so every download icon is recomputed.
			String[] arrFontFaceFileName = mTempPref.getFontFaceFileNames(getResources());

			
			// 0 기본(시스템폰트)
			ImageButton fontDonwload_0 = (ImageButton)findViewById(R.id.evFontFaceDonwload_System);
			fontDonwload_0.setImageBitmap(null);

			// 1"서울한강체 L" 
			boolean isExistFontFaceFileName_1 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[1] + ConfigPath.m_defFontExtention);
			ImageButton fontDonwload_1 = (ImageButton)findViewById(R.id.evFontFaceDonwload_SeoulHangangL);
			// Rebinds the click listener, as showFontFaceLatAni does.
			fontDonwload_1.setOnClickListener(SetBookStyleLat.this);
			
			if(isExistFontFaceFileName_1){
				fontDonwload_1.setImageBitmap(null);
			}
			else
			{
				fontDonwload_1.setImageResource(R.drawable.down_font);
			}

			// 2"서울한강체 M" 
			boolean isExistFontFaceFileName_2 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[2] + ConfigPath.m_defFontExtention);
			ImageButton fontDonwload_2 = (ImageButton)findViewById(R.id.evFontFaceDonwload_SeoulHangangM);
			fontDonwload_2.setOnClickListener(SetBookStyleLat.this);
			
			if(isExistFontFaceFileName_2){
				fontDonwload_2.setImageBitmap(null);
			}
			else
			{
				fontDonwload_2.setImageResource(R.drawable.down_font);
			}

			// 3"서울남산체 L" 
			boolean isExistFontFaceFileName_3 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[3] + ConfigPath.m_defFontExtention);
			ImageButton fontDonwload_3 = (ImageButton)findViewById(R.id.evFontFaceDonwload_SeoulNamsanL);
			fontDonwload_3.setOnClickListener(SetBookStyleLat.this);
			
			if(isExistFontFaceFileName_3){
				fontDonwload_3.setImageBitmap(null);
			}
			else
			{
				fontDonwload_3.setImageResource(R.drawable.down_font);
			}

			// 4"서울남산체 M" 
			boolean isExistFontFaceFileName_4 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[4] + ConfigPath.m_defFontExtention);
			ImageButton fontDonwload_4 = (ImageButton)findViewById(R.id.evFontFaceDonwload_SeoulNamsanM);
			fontDonwload_4.setOnClickListener(SetBookStyleLat.this);
			
			if(isExistFontFaceFileName_4){
				fontDonwload_4.setImageBitmap(null);
			}
			else
			{
				fontDonwload_4.setImageResource(R.drawable.down_font);
			}

			// 5"나눔고딕" 
			boolean isExistFontFaceFileName_5 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[5] + ConfigPath.m_defFontExtention);
			ImageButton fontDonwload_5 = (ImageButton)findViewById(R.id.evFontFaceDonwload_NanumG);
			fontDonwload_5.setOnClickListener(SetBookStyleLat.this);
			
			if(isExistFontFaceFileName_5){
				fontDonwload_5.setImageBitmap(null);
			}
			else
			{
				fontDonwload_5.setImageResource(R.drawable.down_font);
			}

			
			// 6"나눔명조" 
			boolean isExistFontFaceFileName_6 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[6] + ConfigPath.m_defFontExtention);
			ImageButton fontDonwload_6 = (ImageButton)findViewById(R.id.evFontFaceDonwload_NanumM);
			fontDonwload_6.setOnClickListener(SetBookStyleLat.this);
			
			if(isExistFontFaceFileName_6){
				fontDonwload_6.setImageBitmap(null);
			}
			else
			{
				fontDonwload_6.setImageResource(R.drawable.down_font);
			}
			
			// 7"KoPub B" 
			boolean isExistFontFaceFileName_7 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[7] + ConfigPath.m_defFontExtention);
			ImageButton fontDonwload_7 = (ImageButton)findViewById(R.id.evFontFaceDonwload_KopubB);
			fontDonwload_7.setOnClickListener(SetBookStyleLat.this);
			
			if(isExistFontFaceFileName_7){
				fontDonwload_7.setImageBitmap(null);
			}
			else
			{
				fontDonwload_7.setImageResource(R.drawable.down_font);
			}
			
			// 8"KoPub D" 
			boolean isExistFontFaceFileName_8 = IPubUtility.existFile(ConfigPath.m_defFontPath + arrFontFaceFileName[8] + ConfigPath.m_defFontExtention);
			ImageButton fontDonwload_8 = (ImageButton)findViewById(R.id.evFontFaceDonwload_KopubD);
			fontDonwload_8.setOnClickListener(SetBookStyleLat.this);
			
			if(isExistFontFaceFileName_8){
				fontDonwload_8.setImageBitmap(null);
			}
			else
			{
				fontDonwload_8.setImageResource(R.drawable.down_font);
			}
			
			// Highlights the font that was just downloaded and adopted.
			selectedFontFaceLat(mTempPref.mFontFace);
			
			
		}
		fontfileDownloadLat.setVisibility(View.INVISIBLE);
		
		// Cleared last, after the frame is hidden, whatever the download status was.
		mIsShowFontFileDownloadLat = false;
	}	

	/**
	 * 변화가 있는지
	 * @return
	 */
	private boolean isChanged()
	{
		// Starts false and becomes true if any compared field differs.
		boolean isChanged = false;
		// The stored preferences that the working copy is compared against.
		PrefBook oldPref = BookMgr.getInstance().getPrefBook(m_Activity);
		
		// Seven fields are compared. Content gravity and page style are included even though this
		// panel does not edit them.
		if(oldPref.mContentFormat		!= mTempPref.mContentFormat) {
			isChanged = true;
		}
		if(oldPref.mFontFace			!= mTempPref.mFontFace) {
			isChanged = true;
		}
		if(oldPref.mFontSize			!= mTempPref.mFontSize) {
			isChanged = true;
		}
		if(oldPref.mContentGravity				!= mTempPref.mContentGravity) {
			isChanged = true;
		}
		
		if(oldPref.mLineSpace			!= mTempPref.mLineSpace) {
			isChanged = true;
		}
		if(oldPref.mContentMargin		!= mTempPref.mContentMargin) {
			isChanged = true;
		}
		if(oldPref.mPageStyle			!= mTempPref.mPageStyle) {
			isChanged = true;
		}
		// True if at least one of the seven fields differs; it decides the apply or close icon.
		return isChanged;
	}

}
