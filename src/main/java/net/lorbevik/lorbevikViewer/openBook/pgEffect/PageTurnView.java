/*
 * Draws an animated page curl for a book reader: a page image is folded along a line computed from
 * a touch-down point and the current move point, showing the page beneath, the mirrored back of
 * the lifted part, and shadows. Callers first supply bitmaps through the preparePage methods, then
 * either feed drag points to movePage and finish with touchUp, or start an automatic turn. While
 * m_bStart is set, onDraw runs calcCoordinate to derive the fold geometry into the shared point
 * fields and then drawPageTurn to paint it. Forward turns started by starts or startsNextReverse
 * are animated by a ProgressThread that changes m_ptMove under a lock on the view and posts to
 * handler, backward turns step on m_PageTurnHandler every 10 ms, and the stop methods recycle all
 * bitmaps when a turn ends.
 */
package net.lorbevik.lorbevikViewer.openBook.pgEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class PageTurnView extends View{
	/**
	 * Owning activity, taken from the constructor's context; supplies the fixed top-menu overlay
	 * and is told through movePageCurrent_Reserve when a reversed forward turn nears the right
	 * edge.
	 */
	OpenBookActivity	m_Activity						= null;
	
	/**
	 * Page size in pixels from init; all geometry derives from these, and bitmaps are created with
	 * their truncated int values.
	 */
	float				m_nPageHeight;
	float				m_nPageWidth;
	
	/**
	 * Alpha of the background-color tint drawn over the mirrored back page in the up and down
	 * cases; the horizontal case uses the literal 230 instead.
	 */
	int					m_nAlpha						= 230;
	
	/**
	 * Saved day-mode background color, so setDayMode can restore it after a night color was
	 * active.
	 */
	int					m_nBGColorTemp					= 0;

	boolean 			m_bDayMode						= true;
	
	/**
	 * Step counter for the timer animations; its value picks the step size in moveNextPageTimer
	 * and in the automatic branch of movePrevPageTimer, and the stop methods reset it to 0.
	 */
	int					m_nCntPageMove					= 0;
	
	/**
	 * Set when a turn starts and cleared when its animation ends.
	 */
	boolean				m_bStatusPageTurn				= false;
	/**
	 * True once the finger is lifted; onStartNextPage and onStartPrevPage use it to begin an
	 * automatic turn at once, and each preparePage call clears it.
	 */
	boolean				m_bTouchUp						= false;
	/**
	 * Width of the strip at the right edge that the prepare methods leave undrawn; with the
	 * default 40 and an 800-wide page only columns 0 to 759 of the source are copied.
	 */
	int					m_nPageTurnRightMargin			= 40;
	/**
	 * onDraw paints the curl only while this is true; setStart sets it and both stop methods clear
	 * it.
	 */
	boolean				m_bStart						= false;
	
	/**
	 * Front image of the page being turned, built by preparePage_NextPage or preparePage_PrevPage.
	 */
	Bitmap				m_bitmapThisBook				= null;
	/**
	 * Horizontal mirror of m_bitmapThisBook, drawn at the virtual move point to show the back of
	 * the lifted part.
	 */
	Bitmap				m_bitmapBackBook				= null;
	/**
	 * Page revealed under the turning one; onDraw draws it alone when the page bitmaps are missing
	 * or m_bStart is false.
	 */
	Bitmap				m_bitmapBGBook					= null;
	
	/**
	 * Drag reference; the geometry reads only its y, treating the lifted corner as (page width,
	 * m_ptDown.y), and compares the move point's y with it to choose a down, up or horizontal
	 * turn.
	 */
	PointF				m_ptDown						= null;
	/**
	 * Current position of the lifted corner; written from the UI side and from ProgressThread, so
	 * onDraw copies it under a lock on the view before use.
	 */
	PointF				m_ptMove						= null;
	/**
	 * Computed by calcCoordinate; for a down turn it is the page's top-right corner mirrored
	 * across the fold, and the mirrored back page is drawn from it.
	 */
	PointF				m_ptVirtualMove					= null;
	/**
	 * Where the fold line meets the top edge (down turn) or bottom edge (up turn); for a
	 * horizontal turn, the top end of the vertical fold.
	 */
	PointF				m_ptTurnNearCorner				= null;
	/**
	 * Where the fold line meets the right edge x = page width; for a horizontal turn, the bottom
	 * end of the vertical fold.
	 */
	PointF				m_ptTurnFarCorner				= null;
	/**
	 * Midpoint between (page width, m_ptDown.y) and the move point; the fold line passes through
	 * it.
	 */
	PointF				m_ptCenter						= null;
	
	/**
	 * Rotation in degrees for the back page: twice the angle of the drag vector, 0 for a
	 * horizontal turn.
	 */
	float				m_nRotateAngle					= 0;
	/**
	 * Points of the curl along the near edge: 1 starts it on the edge, 2 lies 30 px before the
	 * near corner, 4 is 2 turned by half the rotation about that corner, 5 equals the virtual move
	 * point, and 3 is the curve's midpoint, which anchors the shadows and crease line.
	 */
	PointF				m_ptRollupNear1					= new PointF();
	PointF				m_ptRollupNear2					= new PointF();
	PointF				m_ptRollupNear3					= new PointF();
	PointF				m_ptRollupNear4					= new PointF();
	PointF				m_ptRollupNear5					= new PointF();
	
	/**
	 * Matching points on the far side: 1 and 2 turned about the far corner, 4 and 5 straight
	 * beside it on the right edge, 3 the midpoint of the curve from the virtual point through 2
	 * and 4 to 5.
	 */
	PointF				m_ptRollupFar1					= new PointF();
	PointF				m_ptRollupFar2					= new PointF();
	PointF				m_ptRollupFar3					= new PointF();
	PointF				m_ptRollupFar4					= new PointF();
	PointF				m_ptRollupFar5					= new PointF();
	
	/**
	 * Kind of turn under way; selects which step routine runs, whether the revealed page is drawn
	 * under the curl, and is reset to None by the stop methods.
	 */
	PageTurnDirectionType	m_PageTurnDirectionType 	= PageTurnDirectionType.None;
		
	/**
	 * 101 makes m_PageTurnHandler redraw, 102 and 103 select the ProgressThread mode, and 103 is
	 * also the message the reversing thread posts to handler each step.
	 */
	public static final int PageTurnHadlerType_Release			= 101;
	public static final int PageTurnHadlerType_Next				= 102;
	public static final int PageTurnHadlerType_Next_Reverse		= 103;
	/**
	 * Runs on the thread that constructed the view: message 1 performs one step of
	 * moveNextPageTimer or movePrevPageTimer by direction and reposts itself after 10 ms while
	 * that step returns true; -1 stops the matching animation; 100 redraws and schedules a 101,
	 * which redraws again 2 ms later.
	 */
	Handler				m_PageTurnHandler				= new Handler() {
					        public void handleMessage(Message msg) {
					        	{
					        		switch(msg.what) {
					        			case 1:
					        				// Automatic and drag-finished forward turns share this
					        				// timer; the step routine itself tells the two apart.
					        				if(m_PageTurnDirectionType == PageTurnDirectionType.Next_AutoTurn
					        				|| m_PageTurnDirectionType == PageTurnDirectionType.Next_Drag_AutoTurn 
					        				){
					        					if(moveNextPageTimer()){
				        							// The loop lives only by reposting, so once a step
				        							// returns false after stopping, no further message 1
				        							// is queued.
				        							m_PageTurnHandler.sendEmptyMessageDelayed(1, 10);
				        						}
					        				}
						        			else if(m_PageTurnDirectionType == PageTurnDirectionType.Prev_AutoTurn
						        				|| m_PageTurnDirectionType == PageTurnDirectionType.Prev_Drag_AutoTurn
						        			){
					        					if(movePrevPageTimer()){
					        						m_PageTurnHandler.sendEmptyMessageDelayed(1, 10);
				        						}
					        				}
					        				break;
					        			case -1:
					        				if(    m_PageTurnDirectionType == PageTurnDirectionType.Next_AutoTurn
					        				    || m_PageTurnDirectionType == PageTurnDirectionType.Next_Drag_AutoTurn
					        				){
					        					stopNextPageTimer();
					        				}
					        				else if(    m_PageTurnDirectionType == PageTurnDirectionType.Prev_AutoTurn
					        							|| m_PageTurnDirectionType == PageTurnDirectionType.Prev_Drag_AutoTurn
					        				){
					        					stopPrevPageTimer();
					        				}
					        				break;
					        			case PageTurnHadlerType_Release:
					        				onInvalidate();
					        				break;
					        			case 100:
					        				onInvalidate();
					        				m_PageTurnHandler.sendEmptyMessageDelayed(PageTurnHadlerType_Release,2);
					        				break;
					        		}
					        	}
					     }};
	/**
	 * Every constructor casts the context, so the view has to be created inside an
	 * OpenBookActivity; any other context throws ClassCastException.
	 */
	public PageTurnView(Context context) {
		super(context);
		m_Activity = (OpenBookActivity) context;
	}
	
	public PageTurnView(Context context, AttributeSet attrs) {
		super(context, attrs);
    	m_Activity = (OpenBookActivity) context;
	}

	public PageTurnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Activity = (OpenBookActivity) context;
	}
	
	/**
	 * Records the page size and creates the point objects only when missing, so a repeated call
	 * changes just the size; it has to run before any prepare or move call, since those write into
	 * these points.
	 */
	public void init(float nW, float nH){
		m_nPageHeight = nH;
		m_nPageWidth = nW;
		if(m_ptDown == null)
			m_ptDown = new PointF(nW, 0.0f);
		if(m_ptMove == null)
			m_ptMove = new PointF(200.0f, 0.0f);
		if(m_ptVirtualMove == null)
			m_ptVirtualMove = new PointF(200.0f, 0.0f);
		if(m_ptTurnNearCorner == null)
			m_ptTurnNearCorner = new PointF(0.0f, 0.0f);
		if(m_ptTurnFarCorner == null)
			m_ptTurnFarCorner = new PointF(m_nPageWidth, 0.0f);
		if(m_ptCenter == null)
			m_ptCenter = new PointF();
	}
	
	public void setPageTurnRightMargin(int nPageTurnRightMargin){
		m_nPageTurnRightMargin = nPageTurnRightMargin;
	}
	
	int					m_nBGColor						= 0;
	
	/**
	 * Sets both the active and the saved day color, so a later setDayMode(true, ...) restores this
	 * value.
	 */
	public void	setBGColor(int nBGColor){
		m_nBGColor = nBGColor;
		m_nBGColorTemp = nBGColor;
	}
	
	/**
	 * Day mode restores the color saved by setBGColor and ignores nBGColor; night mode activates
	 * nBGColor without replacing the saved one. E.g. setBGColor(white), setDayMode(false, black),
	 * then setDayMode(true, anything) leaves white active.
	 */
	public void	setDayMode(boolean bDayMode, int nBGColor){
		m_bDayMode = bDayMode;
		if(m_bDayMode){
			m_nBGColor = m_nBGColorTemp;
		}
		else{
			m_nBGColor = nBGColor;
		}
	}
	
	/**
	 * Ready only when both front and mirrored page exist; preparePage_BGPage alone leaves this
	 * false because it recycles them.
	 */
	public	boolean isPrepared(){
		return m_bitmapThisBook != null && m_bitmapBackBook != null;
	}
	
	public void	setStart(boolean bStart){ m_bStart = bStart; }
	
	/**
	 * Copies the touch points into the existing fields, then recycles all three bitmaps before
	 * drawing the revealed page; since the page bitmaps are dropped as well, this has to be called
	 * before preparePage_NextPage or preparePage_PrevPage, not after.
	 */
	public void preparePage_BGPage(Bitmap bitmapBGBook, PointF ptDown, PointF ptMove){
		m_ptDown.x	= ptDown.x;
		m_ptDown.y	= ptDown.y;
		m_ptMove.x	= ptMove.x;
		m_ptMove.y	= ptMove.y;
		m_bTouchUp	= false;
		
		// An exception while recycling skips the remaining recycles in this block but still lets
		// the new bitmap be created.
		try {
			if (m_bitmapThisBook != null) {
				m_bitmapThisBook.recycle();
				m_bitmapThisBook = null;
			}
			if (m_bitmapBackBook != null) {
				m_bitmapBackBook.recycle();
				m_bitmapBackBook = null;
			}
			if(m_bitmapBGBook != null){
				m_bitmapBGBook.recycle();
				m_bitmapBGBook = null;
			}
		} catch (Exception e) { }
		
	    // Sized to the page; the source is copied with its right margin left transparent and the
	    // activity's top menu drawn over it.
	    m_bitmapBGBook	= Bitmap.createBitmap((int)m_nPageWidth, (int)m_nPageHeight, Bitmap.Config.ARGB_8888);
	    Canvas offscreen	= new Canvas(m_bitmapBGBook);
	    _drawImageThisPage(offscreen, bitmapBGBook, getCaching1L(), getCaching1C(), getCaching1R() );
		
	}
	
	/**
	 * Builds the front image from the previous page with the activity's top menu over it, then a
	 * mirrored copy of it for the back.
	 */
	public void preparePage_PrevPage(Bitmap bitmapPrevBook, PointF ptDown, PointF ptMove, int nPrevPageIndex){
		m_ptDown.x	= ptDown.x;
		m_ptDown.y	= ptDown.y;
		m_ptMove.x	= ptMove.x;
		m_ptMove.y	= ptMove.y;
		m_bTouchUp	= false;
		
		try{
			if(m_bitmapThisBook != null) { m_bitmapThisBook.recycle();	m_bitmapThisBook = null; }
		}
		catch(Exception e){ }
		
	    m_bitmapThisBook	= Bitmap.createBitmap((int)m_nPageWidth, (int)m_nPageHeight, Bitmap.Config.ARGB_8888);
	    
        Canvas bitmapCanvas  = new Canvas(m_bitmapThisBook);
	    _drawImagePrevPage(bitmapCanvas, bitmapPrevBook, getCaching1L(), m_Activity.getCaching_FixedMenuTop(), getCaching1R());
	    
        // bitmap to be mirrored by Matrix
        Matrix matrix  = new Matrix();
        matrix.preScale(-1,1);
        
        // preScale(-1, 1) flips x, so column 0 of the back image holds the front's last column;
        // createBitmap applies the matrix while copying the whole page.
        m_bitmapBackBook	= Bitmap.createBitmap(m_bitmapThisBook, 0, 0, (int)m_nPageWidth, (int)m_nPageHeight, matrix, false);
	}
	
	/**
	 * Same construction as the previous-page case, with the current page as the front and the
	 * overlay from getCaching1C.
	 */
	public void preparePage_NextPage(Bitmap bitmapThisPage, PointF ptDown, PointF ptMove){
		m_ptDown.x	= ptDown.x;
		m_ptDown.y	= ptDown.y;
		m_ptMove.x	= ptMove.x;
		m_ptMove.y	= ptMove.y;
		m_bTouchUp	= false;
		
		try{
			if(m_bitmapThisBook != null) { m_bitmapThisBook.recycle();	m_bitmapThisBook = null; }
		}
		catch(Exception e){ }
		
	    m_bitmapThisBook	= Bitmap.createBitmap((int)m_nPageWidth, (int)m_nPageHeight, Bitmap.Config.ARGB_8888);
	    Canvas offscreen	= new Canvas(m_bitmapThisBook);
	    _drawImageThisPage(offscreen, bitmapThisPage, getCaching1L(), getCaching1C(), getCaching1R());
	    
        // bitmap to be mirrored by Matrix
        Matrix matrix  = new Matrix();
        matrix.preScale(-1,1);
        m_bitmapBackBook	= Bitmap.createBitmap(m_bitmapThisBook, 0, 0, (int)m_nPageWidth, (int)m_nPageHeight, matrix, false);
	}
	
	/**
	 * Copies the source region left of the right margin onto the same area of the target, so the
	 * margin strip keeps whatever the target held, then paints topMenu at the origin when one is
	 * given.
	 */
	private void _drawImagePrevPage(Canvas canvas, Bitmap prevPage, Bitmap BG, Bitmap topMenu, Bitmap triangle){
		int nW 				= (int)m_nPageWidth;
		int nH 				= (int)m_nPageHeight;
		Paint paint			= new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect ri				= new Rect(0, 0, nW - m_nPageTurnRightMargin, nH);
		Rect ro				= new Rect(0, 0, nW - m_nPageTurnRightMargin, nH);
				
		canvas.drawBitmap(prevPage, ri, ro, paint);
		if(topMenu != null)		canvas.drawBitmap(topMenu, 0, 0, paint);
	
	}
	
	/**
	 * Same copy-then-overlay as _drawImagePrevPage.
	 */
	private void _drawImageThisPage(Canvas canvas, Bitmap NextPage1, Bitmap BG, Bitmap topMenu, Bitmap triangle){
		int nW 				= (int)m_nPageWidth;
		int nH 				= (int)m_nPageHeight;
		Paint paint			= new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect ri				= new Rect(0, 0, nW - m_nPageTurnRightMargin, nH);
		Rect ro				= new Rect(0, 0, nW - m_nPageTurnRightMargin, nH);
				
		canvas.drawBitmap(NextPage1, ri, ro, paint);
		if(topMenu != null)		canvas.drawBitmap(topMenu, 0, 0, paint);
	}
	private Bitmap getCaching1L(){
		return null;
	}
	private Bitmap getCaching1C(){
		// Supplies the activity's top-menu overlay; when it is null the draw helpers skip the
		// overlay.
		return  m_Activity.getCaching_FixedMenuTop();
	}
	private Bitmap getCaching1R(){
		return null;
	}
	
	/**
	 * With the finger already up the turn runs on its own; otherwise it is only marked as a
	 * drag-finished turn so the later touchUp starts the animation.
	 */
	public void onStartPrevPage(){
		if(m_bTouchUp){
			//자동으로 넘겨지게 한다.
			onStartPrevPageAuto();
		}
		else{
			m_bStatusPageTurn = true;
			m_PageTurnDirectionType = PageTurnDirectionType.Prev_Drag_AutoTurn;
		}
	}
	
	/**
	 * Places both points at (-W/2, 100) so their y values match and the fold is vertical; with W =
	 * 800 it starts at x = 200. Only when a front page exists does the direction become
	 * Prev_AutoTurn and message 1 start stepping movePrevPageTimer from x = -400.
	 */
	public void onStartPrevPageAuto(){
		m_PageTurnDirectionType = PageTurnDirectionType.Prev_Drag_AutoTurn;
		m_bStatusPageTurn = true;
		
		m_ptDown.x = -(m_nPageWidth/2.0f);
		m_ptDown.y = 100.0f;
		
		m_ptMove.x = -(m_nPageWidth/2.0f);
		m_ptMove.y = 100.0f;
		
		if(m_bitmapThisBook != null){	
			m_PageTurnDirectionType = PageTurnDirectionType.Prev_AutoTurn;
			m_PageTurnHandler.sendEmptyMessage(1);
		}

	}
	
	/**
	 * Mirrors onStartPrevPage for forward turns.
	 */
	public void onStartNextPage(){
		if(m_bTouchUp){
			//자동으로 넘겨지게 한다.
			onStartNextPageAuto();
		}
		else{
			m_bStatusPageTurn = true;
			m_PageTurnDirectionType = PageTurnDirectionType.Next_Drag_AutoTurn;
		}
	}
	
	/**
	 * Sets both points to the bottom-right corner (W, H), so there is no fold yet; ProgressThread
	 * then lowers y by 1 per step, which makes every later frame an up turn lifting that corner.
	 */
	public void onStartNextPageAuto(){
		
		m_PageTurnDirectionType = PageTurnDirectionType.Next_Drag_AutoTurn;
		
		m_bStatusPageTurn = true;
		
		m_ptDown.x = m_nPageWidth;
		m_ptDown.y = m_nPageHeight;
		
		
		m_ptMove.x = m_nPageWidth;
		m_ptMove.y = m_nPageHeight;
		
		m_ptVirtualMove.x = 200;
		m_ptVirtualMove.y = 0;
		if(m_bitmapThisBook != null){
			m_PageTurnDirectionType = PageTurnDirectionType.Next_AutoTurn;
			starts();
		}
	}
	
	/**
	 * Current move point as last written by a drag, a release or an animation step.
	 */
	public float getXXX(){
		return  m_ptMove.x;
	}
	
	public float getYYY(){
		return  m_ptMove.y;
	}
	
	/**
	 * Same condition as isPrepared.
	 */
	public boolean isMoveable(){
		return m_bitmapThisBook != null && m_bitmapBackBook != null;
	}
		
	//한 페이지를 자연스럽게 넘기는 애니메이션.
	
	public void movePage(PointF ptMove){
		// Drag step: an equal y is bumped by one, changing the caller's point, so the slope
		// divisor y - m_ptDown.y is never zero and the turn is classified as down.
		if(m_ptDown.y == ptMove.y){
			ptMove.y += 1;
		}
		
		// Drags are ignored until both page bitmaps exist.
		if(m_bitmapThisBook != null && m_bitmapBackBook != null){
			PageTurnType					paturnType;
			
			float nPageTurnFlag = ptMove.y - m_ptDown.y;
			
			if(nPageTurnFlag > 0){ 
				paturnType = PageTurnType.PageTurnType_Down; 
			}
			else if(nPageTurnFlag < 0){	
				paturnType = PageTurnType.PageTurnType_Up; 
				
			}
			else{ 
				paturnType = PageTurnType.PageTurnType_Horizontal;
			}
			// The point is accepted only while the fold's near corner stays at x of at least 100;
			// otherwise m_ptMove keeps its last accepted value, yet the view is still redrawn.
			// E.g. W = 800, down y 100, move (400, 300) gives near corner x 500 and is accepted.
			if(isMovableCalcCoordinate(paturnType, ptMove)){
				m_ptMove.x = ptMove.x;
				m_ptMove.y = ptMove.y;
			}
			invalidate();
			
		}
	}
	
	//이동하다 멈춘다.
	public boolean touchUp(float fx, float fy){
		// Stores the release point, then for a drag-finished turn starts its animation, switching
		// to the automatic variant when the release y equals the down y; returns false, starting
		// nothing, when no front page exists.
		m_ptMove.x = fx;
		m_ptMove.y = fy;
		
		if(!hasFocus()) requestFocus();		
		if(m_bitmapThisBook != null)		{
			if(m_PageTurnDirectionType == PageTurnDirectionType.Prev_Drag_AutoTurn){
				if(m_ptMove.y == m_ptDown.y){ m_PageTurnDirectionType = PageTurnDirectionType.Prev_AutoTurn;}
				m_PageTurnHandler.sendEmptyMessage(1);		
			}
			else if(m_PageTurnDirectionType == PageTurnDirectionType.Next_Drag_AutoTurn){
				if(m_ptMove.y == m_ptDown.y){ m_PageTurnDirectionType = PageTurnDirectionType.Next_AutoTurn;}
				starts();
			}
			m_bTouchUp = true;
			return true;
		}
		m_bTouchUp = true;
		return false;
	}
	/**
	 * Like touchUp, but a forward turn is animated back toward the right edge by startsNextReverse
	 * instead of completing, and no result is returned.
	 */
	public void touchUpNextReverse(float fx, float fy){
		m_ptMove.x = fx;
		m_ptMove.y = fy;
		
		if(!hasFocus()) requestFocus();		
		if(m_bitmapThisBook != null)		{
			if(m_PageTurnDirectionType == PageTurnDirectionType.Prev_Drag_AutoTurn){
				if(m_ptMove.y == m_ptDown.y){ m_PageTurnDirectionType = PageTurnDirectionType.Prev_AutoTurn;}
				m_PageTurnHandler.sendEmptyMessage(1);		
			}
			else if(m_PageTurnDirectionType == PageTurnDirectionType.Next_Drag_AutoTurn){
				if(m_ptMove.y == m_ptDown.y){ m_PageTurnDirectionType = PageTurnDirectionType.Next_AutoTurn;}
				startsNextReverse();
			}
		}
		m_bTouchUp = true;
	}
	
	private 	void  onInvalidate(){
		invalidate();
	}
	
	/**
	 * One step of a timer-driven forward turn, returning false once finished so the handler stops
	 * reposting. The drag variant also lowers y by 10 toward 0 while the virtual point is more
	 * than 20 px down, and moves x left by 50, 50, 100, 200, then 300; the automatic variant uses
	 * 50, 50, 100, 150, 150.
	 */
	public boolean moveNextPageTimer(){
		boolean bFlag = true;
		if(m_PageTurnDirectionType == PageTurnDirectionType.Next_Drag_AutoTurn){
			if(m_ptVirtualMove.y - 20 > 0){
				if(m_ptMove.y > 0){
					m_ptMove.y -= 10;	
				}
				else{
					m_ptMove.y = 0;
				}
			}
			// Both variants end once x is at or below -300; from x = 800 the drag variant goes
			// 750, 700, 600, 400, 100, -200, -500, and the next call stops.
			if(m_ptMove.x > -300){
				switch(m_nCntPageMove){
					case 0: m_ptMove.x -= 50; break;
					case 1: m_ptMove.x -= 50; break;
					case 2: m_ptMove.x -= 100; break;
					case 3: m_ptMove.x -= 200; break;
					default: m_ptMove.x -= 300; break;
				}
				++m_nCntPageMove;
				
				invalidate();
			}
			else{
				m_bStatusPageTurn = false;
				bFlag = false;
				stopNextPageTimer();
			}
		}
		else{
			if(m_ptMove.x > -300){
				switch(m_nCntPageMove){
					case 0: m_ptMove.x -= 50; break;
					case 1: m_ptMove.x -= 50; break;
					case 2: m_ptMove.x -= 100; break;
					case 3: m_ptMove.x -= 150; break;
					default: m_ptMove.x -= 150; break;
				}
				++m_nCntPageMove;
				
				invalidate();
			}
			else{
				m_bStatusPageTurn = false;
				bFlag = false;
				stopNextPageTimer();
			}
		}
		return bFlag;
	}

	/**
	 * Ends an animation: recycles all three bitmaps, resets the counter and direction, and
	 * redraws; onDraw then finds no bitmaps and draws nothing.
	 */
	public	void 	stopNextPageTimer(){
		m_bStart = false;
		
		try {
			if (m_bitmapThisBook != null) {
				m_bitmapThisBook.recycle();
				m_bitmapThisBook = null;
			}
			if (m_bitmapBackBook != null) {
				m_bitmapBackBook.recycle();
				m_bitmapBackBook = null;
			}
			if(m_bitmapBGBook != null){
				m_bitmapBGBook.recycle();
				m_bitmapBGBook = null;
			}
			
			m_nCntPageMove = 0;
			m_PageTurnDirectionType = PageTurnDirectionType.None;
			invalidate();
		} catch (Exception e) { 
		}
	}
	
	
	
	/**
	 * One step of a backward turn, moving x right until it passes the page width; on that step x
	 * is clamped, the stop routine runs and false is returned.
	 */
	public boolean movePrevPageTimer(){
		boolean bFlag = true;
		if(m_PageTurnDirectionType == PageTurnDirectionType.Prev_Drag_AutoTurn){
			// The drag variant pins y to the down y, so every frame is drawn as a vertical fold.
			m_ptMove.y = m_ptDown.y;
			
			// Steps shrink as the corner nears the right: up to 300 adds 150, up to 500 adds 100,
			// beyond that 50; e.g. 320 goes to 420, 520, 570 and so on.
			if(m_ptMove.x < m_nPageWidth){
				if(m_ptMove.x <= 150){
					m_ptMove.x += 150;
				}
				else if(m_ptMove.x <= 300){
					m_ptMove.x += 150;
				}
				else if(m_ptMove.x <= 400){
					m_ptMove.x += 100;
				}
				else if(m_ptMove.x <= 500){
					m_ptMove.x += 100;
				}
				else if(m_ptMove.x <= 550){
					m_ptMove.x += 50;
				}
				else {
					m_ptMove.x += 50;
			    }
				
				++m_nCntPageMove;
				//정상적으로 복구된 경우는 애니메이션을 끝낸다.
				if(m_ptMove.x > m_nPageWidth){
					m_ptMove.x = m_nPageWidth;
					m_bStatusPageTurn = false;
					bFlag = false;
					stopNextPageTimer();
				}
				invalidate();
			}
			else{
				
				// x was already at or beyond the width, so the turn stops without moving.
				m_bStatusPageTurn = false;
				bFlag = false;
				stopNextPageTimer();
			}
		}	
		else{
			
			// The automatic variant picks the step from the counter: 150, 150, 100, 100, then 50;
			// from -400 on an 800-wide page that gives -250, -100, 0, 100, 150 and onward until x
			// passes 800.
			if(m_ptMove.x < m_nPageWidth){
				switch(m_nCntPageMove){
					case 0: m_ptMove.x += 150; break;
					case 1: m_ptMove.x += 150; break;
					case 2: m_ptMove.x += 100; break;
					case 3: m_ptMove.x += 100; break;
					default: m_ptMove.x += 50; break;
				}
				
				
				++m_nCntPageMove;
				if(m_ptMove.x > m_nPageWidth){
					m_ptMove.x = m_nPageWidth;
					m_bStatusPageTurn = false;
					bFlag = false;
					stopNextPageTimer();
				}
				invalidate();
			}
			else{
				m_bStatusPageTurn = false;
				bFlag = false;
				stopNextPageTimer();
			}
		}
		
		return bFlag;
	}
	
	/**
	 * Same cleanup as stopNextPageTimer; message -1 uses it for backward turns.
	 */
	public void 	stopPrevPageTimer(){
		m_bStart = false;
		
		try {
				if (m_bitmapThisBook != null) {
					m_bitmapThisBook.recycle();
					m_bitmapThisBook = null;
				}
				if (m_bitmapBackBook != null) {
					m_bitmapBackBook.recycle();
					m_bitmapBackBook = null;
				}
				if(m_bitmapBGBook != null){
					m_bitmapBGBook.recycle();
					m_bitmapBGBook = null;
				}
				
				m_nCntPageMove = 0;
				m_PageTurnDirectionType = PageTurnDirectionType.None;
				invalidate();
		} catch (Exception e) { }
	}
	
	/**
	 * Returns atan2(dy, dx) converted to degrees; callers pass absolute differences, so the result
	 * lies between 0 and 90.
	 */
	private	float 			getAngle(float dx, float dy){
		double	radAngle = Math.atan2(dy, dx);			// 라디안 구하기
		return	(float)((180.0 * radAngle) / 3.141592653589793);
	}	
	
	/**
	 * Fills the shared geometry fields for one frame from ptMove; onDraw calls it right before
	 * drawPageTurn, which reads the points set here. The fold is the perpendicular bisector of the
	 * segment from (page width, m_ptDown.y) to ptMove, so folding along it carries that corner
	 * onto the finger. Always returns true.
	 */
	private boolean 		calcCoordinate(PageTurnType pageTurnType, PointF ptMove){
		float			nGrade				= 0.0f;	//직선의 그레이드 Y = m*x + n (이 때 m 이 nGrade)
		float			nAxisY				= 0.0f;
		
		if(pageTurnType == PageTurnType.PageTurnType_Down){
			// Worked example for a down turn with W = 800, down y 100 and move (400, 300): the
			// center is (600, 200).
			m_ptCenter.x = ( (m_nPageWidth - ptMove.x) / 2.0f) + ptMove.x;
			m_ptCenter.y = ( (ptMove.y - m_ptDown.y) / 2.0f) + m_ptDown.y;
		}
		else if(pageTurnType == PageTurnType.PageTurnType_Up){
			m_ptCenter.x = ( (m_nPageWidth - ptMove.x) / 2.0f) + ptMove.x;
			m_ptCenter.y = ( (m_ptDown.y - ptMove.y) / 2.0f) + ptMove.y;
		}
		
		if(pageTurnType != PageTurnType.PageTurnType_Horizontal){
			// Slope of the perpendicular: (800 - 400) / (300 - 100) = 2, intercept 200 - 600 * 2 =
			// -1000, so the fold is y = 2x - 1000; a horizontal turn leaves both at 0 and skips
			// the division by zero.
			nGrade	= -( (ptMove.x - m_nPageWidth) / (ptMove.y - m_ptDown.y));
			nAxisY	= m_ptCenter.y - (m_ptCenter.x * nGrade);
		}

		if(pageTurnType == PageTurnType.PageTurnType_Down){
			m_ptTurnNearCorner.y = 0;
			// In the example the near corner is (500, 0), and below, the far corner is (800, 600).
			m_ptTurnNearCorner.x = -(nAxisY / nGrade);            // y = 0 일 때 x = -(b/a)
			
			m_ptTurnFarCorner.x = m_nPageWidth;
			m_ptTurnFarCorner.y = m_nPageWidth * nGrade + nAxisY;	  // x에 m_nPageWidth 대입.
		}
		else if(pageTurnType == PageTurnType.PageTurnType_Up){
			m_ptTurnNearCorner.y = m_nPageHeight;
			m_ptTurnNearCorner.x = (m_nPageHeight - nAxisY) / nGrade;  // y : h, 
			
			m_ptTurnFarCorner.x = m_nPageWidth;
			m_ptTurnFarCorner.y = m_nPageWidth * nGrade + nAxisY;
		}
		else{
			// Vertical fold halfway between ptMove.x and the width; move x 400 on an 800 page puts
			// it at x 600 from top to bottom.
			m_ptTurnNearCorner.x = ( (m_nPageWidth - ptMove.x) / 2.0f) + ptMove.x;
			m_ptTurnNearCorner.y = 0;
			
			m_ptTurnFarCorner.x		= m_ptTurnNearCorner.x;
			m_ptTurnFarCorner.y		= m_nPageHeight;
		}
		
		if(pageTurnType != PageTurnType.PageTurnType_Horizontal){
			// In the example 2 * atan2(200, 400) gives about 53.13 degrees.
			m_nRotateAngle = 2.0f * getAngle(Math.abs(m_nPageWidth - ptMove.x), Math.abs(ptMove.y - m_ptDown.y) );
		}
		else{
			m_nRotateAngle = 0.0f;
		}
		
		//가상의 이동점을 구한다.
		if(pageTurnType != PageTurnType.PageTurnType_Horizontal){
			float obX1, obY1, obR;
			//회전축을 turnNearPoint.
			obX1 = m_nPageWidth - m_ptTurnNearCorner.x;
			obX1 = m_ptTurnNearCorner.x - obX1;
			obY1 = m_ptTurnNearCorner.y;
			
			m_ptRollupNear1.x = obX1;
			m_ptRollupNear1.y = obY1;
			
			float CX = m_ptTurnNearCorner.x; //회전의 중심
			float CY = m_ptTurnNearCorner.y;
			
			//회전의 기울기 결정.
			obR = 0.0f;
			// The sign follows the turn type, since down and up turns swing the page in opposite
			// directions about the near corner.
			if(pageTurnType == PageTurnType.PageTurnType_Down){
				obR = -m_nRotateAngle;		
			}
			else if(pageTurnType == PageTurnType.PageTurnType_Up){
				obR = m_nRotateAngle;
			}
			
			float tempX1 = obX1 - CX;
			float tempY1 = obY1 - CY;  
			
			// Rotates point 1 about the near corner; in the example (200, 0) turned by -53.13
			// degrees around (500, 0) lands at (320, 240), which is the corner (800, 0) mirrored
			// across y = 2x - 1000. The constant converts degrees to radians.
			m_ptVirtualMove.x = (float)Math.cos(0.017453292519943295 * obR) * tempX1 - (float)Math.sin(0.017453292519943295 * obR) * tempY1 + CX;
			m_ptVirtualMove.y = (float)Math.sin(0.017453292519943295 * obR) * tempX1 + (float)Math.cos(0.017453292519943295 * obR) * tempY1 + CY;
			
			m_ptRollupNear5.x = m_ptVirtualMove.x;
			m_ptRollupNear5.y = m_ptVirtualMove.y;
		}
		else{//중간위치이다 덮은 것을 들어올린 것
			// For a vertical fold the back page is placed with its corner at ptMove on the top
			// edge.
			m_ptVirtualMove.x = ptMove.x;
			m_ptVirtualMove.y = 0.0f;
		}
		
		if(pageTurnType == PageTurnType.PageTurnType_Down){
			// Point 2, 30 px before the near corner, turned by half the angle gives point 4; in
			// the example (470, 0) becomes about (473.2, 13.4), bending the curve toward the
			// virtual point.
			m_ptRollupNear2.x = m_ptTurnNearCorner.x - 30;
			m_ptRollupNear2.y = 0.0f;
			
			calcRotateCoordinate(m_ptRollupNear4, m_ptRollupNear2, m_ptTurnNearCorner, -m_nRotateAngle / 2.0f);
			calcMaxRollup(m_ptRollupNear1, m_ptRollupNear2, m_ptRollupNear4, m_ptRollupNear5, m_ptRollupNear3);
			
			// dis, the far corner's distance to the virtual point, is 600 in the example; the
			// right-edge point dis above the far corner, turned by the full angle, becomes far
			// point 1 at (320, 240), the virtual point itself. Points 2 and 4 sit 10 px either
			// side of the far corner, and 5 lies dis below it at (800, 1200).
			float dis = (float)Math.sqrt( Math.pow(Math.abs(m_ptTurnFarCorner.x - m_ptVirtualMove.x), 2) + Math.pow(Math.abs(m_ptTurnFarCorner.y - m_ptVirtualMove.y), 2));
			PointF temp1 = new PointF(m_nPageWidth, m_ptTurnFarCorner.y - dis);
			calcRotateCoordinate(m_ptRollupFar1, temp1, m_ptTurnFarCorner, -m_nRotateAngle);
			
			temp1.y = m_ptTurnFarCorner.y - 10;
			calcRotateCoordinate(m_ptRollupFar2, temp1, m_ptTurnFarCorner, -m_nRotateAngle);
			
			m_ptRollupFar4.x = m_nPageWidth;
			m_ptRollupFar4.y = m_ptTurnFarCorner.y + 10;
			m_ptRollupFar5.x = m_nPageWidth;
			m_ptRollupFar5.y = m_ptTurnFarCorner.y + dis;
			
			calcMaxRollup(m_ptVirtualMove, m_ptRollupFar2, m_ptRollupFar4, m_ptRollupFar5, m_ptRollupFar3);
		}
		else if(pageTurnType == PageTurnType.PageTurnType_Up){
			// Up turns mirror the down construction about the bottom edge: offsets along the right
			// edge change sign and the rotations use the positive angle.
			m_ptRollupNear2.x = m_ptTurnNearCorner.x - 30;
			m_ptRollupNear2.y = m_nPageHeight;
			
			calcRotateCoordinate(m_ptRollupNear4, m_ptRollupNear2, m_ptTurnNearCorner, m_nRotateAngle / 2.0f);
			calcMaxRollup(m_ptRollupNear1, m_ptRollupNear2, m_ptRollupNear4, m_ptRollupNear5, m_ptRollupNear3);
			
			float dis = (float)Math.sqrt( Math.pow(Math.abs(m_ptTurnFarCorner.x - m_ptVirtualMove.x), 2) + Math.pow(Math.abs(m_ptTurnFarCorner.y - m_ptVirtualMove.y), 2));

			PointF temp1 = new PointF(m_nPageWidth, m_ptTurnFarCorner.y + dis);
			calcRotateCoordinate(m_ptRollupFar1, temp1, m_ptTurnFarCorner, m_nRotateAngle);
			
			temp1.y = m_ptTurnFarCorner.y + 10;
			calcRotateCoordinate(m_ptRollupFar2, temp1, m_ptTurnFarCorner, m_nRotateAngle);

			
			m_ptRollupFar4.x = m_nPageWidth;
			m_ptRollupFar4.y = m_ptTurnFarCorner.y - 10;
			m_ptRollupFar5.x = m_nPageWidth;
			m_ptRollupFar5.y = m_ptTurnFarCorner.y - dis;
			calcMaxRollup(m_ptVirtualMove, m_ptRollupFar2, m_ptRollupFar4, m_ptRollupFar5, m_ptRollupFar3);
		}
		
		return true;
	}
	
	/**
	 * Evaluates the cubic Bezier p1..p4 at t = 0.5 by repeated halving, equal to (p1 + 3p2 + 3p3 +
	 * p4) / 8, and writes it into ptMaxRollup; the example's near points (200, 0), (470, 0),
	 * (473.2, 13.4), (320, 240) give about (418.7, 35.0).
	 */
	private void calcMaxRollup (PointF p1, PointF p2, PointF p3, PointF p4, PointF ptMaxRollup){
		PointF	m1, m2, m3, m4, m5;
		
		m1 = new PointF();
		m2 = new PointF();
		m3 = new PointF();
		m4 = new PointF();
		m5 = new PointF();
		
		m1.x = (p1.x + p2.x) / 2.0f;
		m1.y = (p1.y + p2.y) / 2.0f;
		
		m2.x = (p2.x + p3.x) / 2.0f;
		m2.y = (p2.y + p3.y) / 2.0f;
		
		m3.x = (p3.x + p4.x) / 2.0f;
		m3.y = (p3.y + p4.y) / 2.0f;
		
		m4.x = (m1.x + m2.x) / 2.0f;
		m4.y = (m1.y + m2.y) / 2.0f;
		
		m5.x = (m2.x + m3.x) / 2.0f;
		m5.y = (m2.y + m3.y) / 2.0f;
		
		ptMaxRollup.x = (m4.x + m5.x) / 2.0f;
		ptMaxRollup.y = (m4.y + m5.y) / 2.0f;
		
		
	}
	/**
	 * Rotates the source point by angleDegree degrees about the center with the standard rotation
	 * matrix; inputs are read into locals first, so the destination may be the same object as the
	 * source.
	 */
	private void calcRotateCoordinate(PointF ptDestCoodiante, PointF ptResCoordiante, PointF ptResCenter, float angleDegree){
		float obX1, obY1, CX, CY, obR;
		obX1 = ptResCoordiante.x;
		obY1 = ptResCoordiante.y;
		CX = ptResCenter.x;
		CY = ptResCenter.y;
		obR = angleDegree;
		
		float tempX1 = obX1 - CX;
		float tempY1 = obY1 - CY; 
		ptDestCoodiante.x = (float)Math.cos(0.017453292519943295 * obR) * tempX1 - (float)Math.sin(0.017453292519943295 * obR) * tempY1 + CX;
		ptDestCoodiante.y = (float)Math.sin(0.017453292519943295 * obR) * tempX1 + (float)Math.cos(0.017453292519943295 * obR) * tempY1 + CY;
	}
	
	//캡쳐된 이미지 BG에 그리기
	private void drawBG(Canvas canvas){
        // Relies on onDraw having checked m_bitmapBGBook for null.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(m_bitmapBGBook, 0.0f, 0.0f, paint);
	}
	//페이지 넘기기 처리
	private 	void drawPageTurn(PageTurnType pageTurnType, Canvas canvas){
        // Paints one frame from the fields calcCoordinate just set. Up and down turns follow a
        // fixed order: revealed page and first shadow, the flat part of the front page clipped
        // outside the curl, the curl area filled with the background color and covered by the
        // rotated, tinted mirror page, a second shadow, then a hairline outline after the clip is
        // reset to the page. Every canvas rotate is undone before the next step because later
        // coordinates are in page space.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();
        
        if( pageTurnType == PageTurnType.PageTurnType_Down){
        	//넘어가는 페이지 (this)
        	Path pathBackPage = new Path();
   		    pathBackPage.moveTo(0, 0);
   		    pathBackPage.lineTo(m_nPageWidth, 0);
   		    pathBackPage.lineTo(m_nPageWidth, m_nPageHeight);
   		    pathBackPage.lineTo(0, m_nPageHeight);
   		    pathBackPage.lineTo(0, 0);
   		    // Clips to the page rectangle so nothing below spills past it.
   		    canvas.clipPath(pathBackPage); // ClipPath

			// Only backward turns draw the prepared page beneath the curl in this method.
			if((m_PageTurnDirectionType == PageTurnDirectionType.Prev_AutoTurn || m_PageTurnDirectionType == PageTurnDirectionType.Prev_Drag_AutoTurn)&& m_bitmapBGBook != null){
	        	canvas.drawBitmap(m_bitmapBGBook, 0.0f, 0.0f, paint);	
			}
   		    // nHeight is the crease length from near point 3 to far point 3; the canvas is turned
   		    // about near point 3 by an angle derived from the crease's slope before the shadow
   		    // bars are drawn, and turned back afterwards.
   		    float	nHeight	= (float)Math.sqrt( Math.pow(Math.abs(m_ptRollupFar3.x - m_ptRollupNear3.x), 2) + Math.pow(Math.abs(m_ptRollupFar3.y - m_ptRollupNear3.y), 2) );
 		    float fShadowKey = 90.0f - getAngle(Math.abs(m_ptRollupFar3.x - m_ptRollupNear3.x), Math.abs(m_ptRollupFar3.y - m_ptRollupNear3.y) );
			canvas.rotate(-fShadowKey, m_ptRollupNear3.x, m_ptRollupNear3.y);
        	Paint pathShadow  = new Paint(Paint.ANTI_ALIAS_FLAG);        	
        	
				// First shadow: a 300 px wide band left of the crease plus a 1 px line at alpha
				// 100, then nine 2 px bars to the right fading from alpha 90 to 10; the paint's
				// default black makes them darken.
				for(int k=0; k<10; ++k){
					pathShadow.setAlpha(100 - (k * 10));
					if(k ==0){
						pathShadow.setAlpha(100);
						canvas.drawRect(new RectF(m_ptRollupNear3.x - 300.0f, m_ptRollupNear3.y - 600.0f, m_ptRollupNear3.x, m_ptRollupNear3.y + nHeight + 500), pathShadow);
						
						pathShadow.setAlpha(100);
						canvas.drawRect(new RectF(m_ptRollupNear3.x, m_ptRollupNear3.y - 400.0f, m_ptRollupNear3.x + 1, m_ptRollupNear3.y + nHeight + 500), pathShadow);
					}
					else{
						canvas.drawRect(new RectF(m_ptRollupNear3.x + 1+((k-1) * 2), m_ptRollupNear3.y - 400.0f, m_ptRollupNear3.x + 3 + (k - 1) * 2, m_ptRollupNear3.y + nHeight + 500), pathShadow);
					}
				}
				canvas.rotate(fShadowKey, m_ptRollupNear3.x, m_ptRollupNear3.y);
   		    
        	//원래의 페이지 (m_bitmapThisBook)
 		    Path thisPagePath = new Path();
   		    // Flat front region: along the top edge to near point 1, over the near curl, across to
   		    // far point 1 and the far curl, then round the remaining corners; when far point 5 is
   		    // already below the page it closes straight to the left edge at that height.
   		    thisPagePath.moveTo(0, 0);                                                  //canvas clip(화면좌표계)
   		    thisPagePath.lineTo(m_ptRollupNear1.x, m_ptRollupNear1.y); 
			thisPagePath.cubicTo(m_ptRollupNear2.x, m_ptRollupNear2.y, m_ptRollupNear4.x, m_ptRollupNear4.y, m_ptRollupNear5.x, m_ptRollupNear5.y);
			thisPagePath.lineTo(m_ptRollupFar1.x, m_ptRollupFar1.y); 			
			thisPagePath.cubicTo(m_ptRollupFar2.x, m_ptRollupFar2.y, m_ptRollupFar4.x, m_ptRollupFar4.y, m_ptRollupFar5.x, m_ptRollupFar5.y);
			
   		    if(m_ptRollupFar5.y >= m_nPageHeight){
   		    	thisPagePath.lineTo(0, m_ptRollupFar5.y);
   		    }
   		    else{
   		    	thisPagePath.lineTo(m_nPageWidth, m_nPageHeight);
   		    	thisPagePath.lineTo(0, m_nPageHeight);
   		    }
   		    thisPagePath.lineTo(0, 0);
   		    
   		    
   		    canvas.clipPath(thisPagePath); // ClipPath
   		    
			if(m_bitmapThisBook != null){
	        	canvas.drawBitmap(m_bitmapThisBook, 0.0f, 0.0f, paint);
			}
			//남는 밑부분
				Path pathBackNear = new Path();
				pathBackNear.moveTo(0, 0);
				pathBackNear.lineTo(m_ptRollupNear3.x, 0);
				pathBackNear.lineTo(m_ptRollupNear3.x, m_ptRollupNear3.y);
				pathBackNear.lineTo(m_ptVirtualMove.x, m_ptVirtualMove.y);
				pathBackNear.lineTo(0, m_ptVirtualMove.y);
				canvas.clipPath(pathBackNear); // ClipPath
			//*******************남는 우측 부분*************************
				Path pathBackNearR = new Path();
				pathBackNearR.moveTo(m_ptRollupFar3.x, m_ptRollupFar3.y);
				pathBackNearR.lineTo(m_ptRollupFar5.x, m_ptRollupFar3.y);
				pathBackNearR.lineTo(m_ptRollupFar5.x, m_ptRollupFar5.y);
				pathBackNearR.lineTo(m_ptRollupFar3.x, m_ptRollupFar5.y);
				canvas.clipPath(pathBackNearR, Region.Op.UNION );
			//***************************************
				Path pathBack = new Path();
				pathBack.moveTo(m_ptRollupNear1.x, m_ptRollupNear1.y);
				pathBack.cubicTo(m_ptRollupNear2.x, m_ptRollupNear2.y, m_ptRollupNear4.x, m_ptRollupNear4.y, m_ptRollupNear5.x, m_ptRollupNear5.y);
				pathBack.lineTo(m_ptVirtualMove.x, m_ptVirtualMove.y);
				pathBack.cubicTo(m_ptRollupFar2.x, m_ptRollupFar2.y, m_ptRollupFar4.x, m_ptRollupFar4.y, m_ptRollupFar5.x, m_ptRollupFar5.y);
				pathBack.lineTo(m_ptRollupFar3.x, m_ptRollupFar3.y);
				pathBack.lineTo(m_ptRollupNear3.x, m_ptRollupNear3.y);
				
				canvas.clipPath(pathBack, Region.Op.REVERSE_DIFFERENCE );
				////하기 전에 빈 곳을 다 채우도록 한다.
				Paint paintBack  = new Paint(Paint.ANTI_ALIAS_FLAG);
				paintBack.setColor(m_nBGColor);
				
				canvas.drawRect(new RectF(0.0f, 0, m_nPageWidth, m_nPageHeight), paintBack);
				
				// Rotates about the virtual point so the mirrored bitmap, drawn with its top-left
				// there, lies along the fold; the tint covers exactly the same page-sized area at
				// m_nAlpha before the rotation is undone.
				canvas.rotate(-m_nRotateAngle, m_ptVirtualMove.x, m_ptVirtualMove.y);
				
				if(m_bitmapBackBook != null){
					//뒤집기 전 좌표계에서 그림을 복사한다. 
					canvas.drawBitmap(m_bitmapBackBook, m_ptVirtualMove.x, m_ptVirtualMove.y, paint);
				}  
				paint.setColor(m_nBGColor);        		
				paint.setAlpha(m_nAlpha);
				
				//가상의 이동점에서 시작하여 w, h 만큼의 사각영형을 만들어서 BG의 BG컬러를 칠한다.
				
					canvas.drawRect(new RectF(m_ptVirtualMove.x, m_ptVirtualMove.y, m_ptVirtualMove.x + m_nPageWidth, m_ptVirtualMove.y + m_nPageHeight), paint);
				
				canvas.rotate(m_nRotateAngle, m_ptVirtualMove.x, m_ptVirtualMove.y);
		
			//가상이동점에 그방향으로 그림자 그리기  
				nHeight	= (float)Math.sqrt( Math.pow(Math.abs(m_ptRollupFar3.x - m_ptRollupNear3.x), 2) + Math.pow(Math.abs(m_ptRollupFar3.y - m_ptRollupNear3.y), 2) );
 		    	fShadowKey = 90.0f - getAngle(Math.abs(m_ptRollupFar3.x - m_ptRollupNear3.x), Math.abs(m_ptRollupFar3.y - m_ptRollupNear3.y) );			
 		    	canvas.rotate(-fShadowKey, m_ptRollupNear3.x, m_ptRollupNear3.y);
				pathShadow  = new Paint(Paint.ANTI_ALIAS_FLAG);        	
				
				for(int k=1; k<=10; ++k){
					pathShadow.setAlpha(k * 10);
					canvas.drawRect(new RectF(m_ptRollupNear3.x - 20 + ((k-1) * 3), m_ptRollupNear3.y - 100.0f, m_ptRollupNear3.x - 20 + 3 + (k * 3), m_ptRollupNear3.y + nHeight + 500), pathShadow);
				}
				//회전 각도 복원
				canvas.rotate(fShadowKey, m_ptRollupNear3.x, m_ptRollupNear3.y);
			
				//복원작업처리
				Path pathRecover = new Path();
				pathRecover.moveTo(0.0f, 0.0f);
				pathRecover.lineTo(m_nPageWidth, 0.0f);
				pathRecover.lineTo(m_nPageWidth, m_nPageHeight);
				pathRecover.lineTo(0.0f, m_nPageHeight);
		   		// REPLACE discards the curl clips so the outline can be stroked anywhere on the
		   		// page.
		   		canvas.clipPath(pathRecover, Region.Op.REPLACE );
		     
			//테두리 그리기 **********************************
				paint.setColor(0xff000000);
				paint.setStrokeWidth(0.1f);
				paint.setStyle(Paint.Style.STROKE);
				// The outline runs along both curls, then a moveTo starts the crease from near
				// point 3 to far point 3 as a separate segment.
				Path pathRollupNear = new Path();
				pathRollupNear.moveTo(m_ptRollupNear1.x, m_ptRollupNear1.y);
				pathRollupNear.cubicTo(m_ptRollupNear2.x, m_ptRollupNear2.y, m_ptRollupNear4.x, m_ptRollupNear4.y, m_ptRollupNear5.x, m_ptRollupNear5.y);
				pathRollupNear.lineTo(m_ptRollupFar1.x, m_ptRollupFar1.y);
				pathRollupNear.cubicTo(m_ptRollupFar2.x, m_ptRollupFar2.y, m_ptRollupFar4.x, m_ptRollupFar4.y, m_ptRollupFar5.x, m_ptRollupFar5.y);
				pathRollupNear.moveTo(m_ptRollupNear3.x, m_ptRollupNear3.y);
				pathRollupNear.lineTo(m_ptRollupFar3.x, m_ptRollupFar3.y);
   			   
   		        canvas.drawPath(pathRollupNear, paint);
				
        }else if( pageTurnType == PageTurnType.PageTurnType_Up){
        	//넘어가는 페이지 (this)
        	Path pathBackPage = new Path();
   		    // Up turn: same sequence as the down case, mirrored about the bottom edge, with shadow
   		    // rotations of the opposite sign and bars extended upward by the page height.
   		    pathBackPage.moveTo(0, 0);
   		    pathBackPage.lineTo(m_nPageWidth, 0);
   		    pathBackPage.lineTo(m_nPageWidth, m_nPageHeight);
   		    pathBackPage.lineTo(0, m_nPageHeight);
   		    pathBackPage.lineTo(0, 0);
   		    canvas.clipPath(pathBackPage); // ClipPath
   		    
			if((m_PageTurnDirectionType == PageTurnDirectionType.Prev_AutoTurn|| m_PageTurnDirectionType == PageTurnDirectionType.Prev_Drag_AutoTurn)&& m_bitmapBGBook != null){
	        	canvas.drawBitmap(m_bitmapBGBook, 0.0f, 0.0f, paint);	
			}
   		    
   		    float	nHeight	= (float)Math.sqrt( Math.pow(Math.abs(m_ptRollupFar3.x - m_ptRollupNear3.x), 2) + Math.pow(Math.abs(m_ptRollupFar3.y - m_ptRollupNear3.y), 2) );
 		    float fShadowKey = 90.0f - getAngle(Math.abs(m_ptRollupFar3.x - m_ptRollupNear3.x), Math.abs(m_ptRollupFar3.y - m_ptRollupNear3.y) );
			canvas.rotate(fShadowKey, m_ptRollupNear3.x, m_ptRollupNear3.y);
        	Paint pathShadow  = new Paint(Paint.ANTI_ALIAS_FLAG);        	
        	
				for(int k=0; k<10; ++k){
					pathShadow.setAlpha(100 - (k * 10));
					if(k ==0){
						pathShadow.setAlpha(100);
						canvas.drawRect(new RectF(m_ptRollupNear3.x - 300.0f, 		m_ptRollupNear3.y - 600.0f - m_nPageHeight, 			m_ptRollupNear3.x, 		m_ptRollupNear3.y + 500), pathShadow);
						canvas.drawRect(new RectF(m_ptRollupNear3.x, 				m_ptRollupNear3.y - 400.0f - m_nPageHeight, 			m_ptRollupNear3.x + 1, 	m_ptRollupNear3.y + 500), pathShadow);
					}
					else{
						canvas.drawRect(new RectF(m_ptRollupNear3.x + 1+((k-1) * 2),  m_ptRollupNear3.y - 400.0f - m_nPageHeight, 	m_ptRollupNear3.x + 3 +((k - 1) * 2), m_ptRollupNear3.y + 500), pathShadow);
					}
				}
				canvas.rotate(-fShadowKey, m_ptRollupNear3.x, m_ptRollupNear3.y);
   		    
        	//원래의 페이지 (m_bitmapThisBook)
 		    Path thisPagePath = new Path();
   		    // The flat front region starts at the bottom-left and returns through the top corners.
   		    thisPagePath.moveTo(0, m_nPageHeight); //canvas clip(화면좌표계)
   		    thisPagePath.lineTo(m_ptRollupNear1.x, m_ptRollupNear1.y); 
			thisPagePath.cubicTo(m_ptRollupNear2.x, m_ptRollupNear2.y, m_ptRollupNear4.x, m_ptRollupNear4.y, m_ptRollupNear5.x, m_ptRollupNear5.y);
			thisPagePath.lineTo(m_ptRollupFar1.x, m_ptRollupFar1.y); 
			thisPagePath.cubicTo(m_ptRollupFar2.x, m_ptRollupFar2.y, m_ptRollupFar4.x, m_ptRollupFar4.y, m_ptRollupFar5.x, m_ptRollupFar5.y);
			
   		    thisPagePath.lineTo(m_nPageWidth, 0);
   		    thisPagePath.lineTo(0, 0);
   		    thisPagePath.lineTo(0, m_nPageHeight);
   		    
   		    canvas.clipPath(thisPagePath); // ClipPath
   		    
			if(m_bitmapThisBook != null){
	        	canvas.drawBitmap(m_bitmapThisBook, 0.0f, 0.0f, paint);
			}
			//남는 밑부분
				Path pathBackNear = new Path();
				pathBackNear.moveTo(0, m_nPageHeight);
				pathBackNear.lineTo(m_ptRollupNear3.x, m_nPageHeight);
				pathBackNear.lineTo(m_ptRollupNear3.x, m_ptRollupNear3.y);
				pathBackNear.lineTo(m_ptVirtualMove.x, m_ptVirtualMove.y);
				pathBackNear.lineTo(0, m_ptVirtualMove.y);
				canvas.clipPath(pathBackNear); // ClipPath
			//*******************남는 우측 부분*************************
				Path pathBackNearR = new Path();
				pathBackNearR.moveTo(m_ptRollupFar3.x, m_ptRollupFar3.y);
				pathBackNearR.lineTo(m_ptRollupFar5.x, m_ptRollupFar3.y);
				pathBackNearR.lineTo(m_ptRollupFar5.x, m_ptRollupFar5.y);
				pathBackNearR.lineTo(m_ptRollupFar3.x, m_ptRollupFar5.y);
				canvas.clipPath(pathBackNearR, Region.Op.UNION );
			//***************************************
				Path pathBack = new Path();
				pathBack.moveTo(m_ptRollupNear1.x, m_ptRollupNear1.y);
				pathBack.cubicTo(m_ptRollupNear2.x, m_ptRollupNear2.y, m_ptRollupNear4.x, m_ptRollupNear4.y, m_ptRollupNear5.x, m_ptRollupNear5.y);
				pathBack.lineTo(m_ptVirtualMove.x, m_ptVirtualMove.y);
				pathBack.cubicTo(m_ptRollupFar2.x, m_ptRollupFar2.y, m_ptRollupFar4.x, m_ptRollupFar4.y, m_ptRollupFar5.x, m_ptRollupFar5.y);
				pathBack.lineTo(m_ptRollupFar3.x, m_ptRollupFar3.y);
				pathBack.lineTo(m_ptRollupNear3.x, m_ptRollupNear3.y);
				
				canvas.clipPath(pathBack, Region.Op.REVERSE_DIFFERENCE );
				
				////하기 전에 빈 곳을 다 채우도록 한다.
				Paint paintBack  = new Paint(Paint.ANTI_ALIAS_FLAG);
				paintBack.setColor(m_nBGColor);
				
				canvas.drawRect(new RectF(0.0f, 0, m_nPageWidth, m_nPageHeight), paintBack);
				
				canvas.rotate(m_nRotateAngle, m_ptVirtualMove.x, m_ptVirtualMove.y);
				
				// The back page is drawn one page height above the virtual point so its
				// bottom-left corner sits there, matching the lifted bottom edge.
				if(m_bitmapBackBook != null){
					//뒤집기 전 좌표계에서 그림을 복사한다.
					canvas.drawBitmap(m_bitmapBackBook, m_ptVirtualMove.x, m_ptVirtualMove.y - m_nPageHeight, paint);
				}  
				paint.setColor(m_nBGColor);        		
				paint.setAlpha(m_nAlpha);
				
				//가상의 이동점에서 시작하여 w, h 만큼의 사각영형을 만들어서 BG의 BG컬러를 칠한다.
				
					canvas.drawRect(new RectF(m_ptVirtualMove.x, m_ptVirtualMove.y - m_nPageHeight, m_ptVirtualMove.x + m_nPageWidth, m_ptVirtualMove.y), paint);
				
				canvas.rotate(-m_nRotateAngle, m_ptVirtualMove.x, m_ptVirtualMove.y);
		
			//가상이동점에 그방향으로 그림자 그리기  
				nHeight	= (float)Math.sqrt( Math.pow(Math.abs(m_ptRollupFar3.x - m_ptRollupNear3.x), 2) + Math.pow(Math.abs(m_ptRollupFar3.y - m_ptRollupNear3.y), 2) );
				
 		    	fShadowKey = 90.0f - getAngle(Math.abs(m_ptRollupFar3.x - m_ptRollupNear3.x), Math.abs(m_ptRollupFar3.y - m_ptRollupNear3.y) );			
 		    	canvas.rotate(fShadowKey, m_ptRollupNear3.x, m_ptRollupNear3.y);
				pathShadow  = new Paint(Paint.ANTI_ALIAS_FLAG);        	
				
				
				for(int k=1; k<=10; ++k){
					pathShadow.setAlpha(k * 10);
					canvas.drawRect(new RectF(m_ptRollupNear3.x - 20 + ((k-1) * 3), m_ptRollupNear3.y - 500 - m_nPageHeight, m_ptRollupNear3.x - 20  + 3 + (k * 3), m_ptRollupNear3.y + nHeight + 500), pathShadow);
				}
				//회전 각도 복원
				canvas.rotate(-fShadowKey, m_ptRollupNear3.x, m_ptRollupNear3.y);
			
				//복원작업처리
				Path pathRecover = new Path();
				pathRecover.moveTo(0.0f, 0.0f);
				pathRecover.lineTo(m_nPageWidth, 0.0f);
				pathRecover.lineTo(m_nPageWidth, m_nPageHeight);
				pathRecover.lineTo(0.0f, m_nPageHeight);
		   		canvas.clipPath(pathRecover, Region.Op.REPLACE );
		     
			//테두리 그리기 **********************************
				paint.setColor(0xff000000);
				paint.setStrokeWidth(0.1f);
				paint.setStyle(Paint.Style.STROKE);
				Path pathRollupNear = new Path();
				pathRollupNear.moveTo(m_ptRollupNear1.x, m_ptRollupNear1.y);
				pathRollupNear.cubicTo(m_ptRollupNear2.x, m_ptRollupNear2.y, m_ptRollupNear4.x, m_ptRollupNear4.y, m_ptRollupNear5.x, m_ptRollupNear5.y);
				pathRollupNear.lineTo(m_ptRollupFar1.x, m_ptRollupFar1.y);
				pathRollupNear.cubicTo(m_ptRollupFar2.x, m_ptRollupFar2.y, m_ptRollupFar4.x, m_ptRollupFar4.y, m_ptRollupFar5.x, m_ptRollupFar5.y); 
				pathRollupNear.moveTo(m_ptRollupNear3.x, m_ptRollupNear3.y);
				pathRollupNear.lineTo(m_ptRollupFar3.x, m_ptRollupFar3.y);
   			   
   		        canvas.drawPath(pathRollupNear, paint);
        }
        else{ //수평.
        	//배경그림 보여주기
        	if(m_bitmapBGBook != null){
				// Vertical fold: the revealed page is drawn whatever the direction, then a 1 px
				// line and nine fading 2 px bars to the right of the fold.
				canvas.drawBitmap(m_bitmapBGBook, 0.0f, 0.0f, paint);
			}
        	//그림자 처리 
        	Paint pathShadow  = new Paint(Paint.ANTI_ALIAS_FLAG);        	
        	
   			for(int k=0; k<10; ++k){
   				pathShadow.setAlpha(100 - (k * 10));
   				if(k ==0){
   					canvas.drawRect(new RectF(m_ptTurnNearCorner.x, 0.0f, m_ptTurnNearCorner.x + 1, m_nPageHeight), pathShadow);
   				}
   				else{
   					canvas.drawRect(new RectF(m_ptTurnNearCorner.x + 1 + ((k-1) * 2), 0.0f, 3 + m_ptTurnNearCorner.x + (k - 1) * 2, m_nPageHeight), pathShadow);
   				}
   			}
        	
        	// Clips to the part left of the fold; for move x 400 on an 800 page that is x below
        	// 600, where the front page is drawn and then the mirror from x 400, so columns 400 to
        	// 599 show the front's columns 799 down to 600 reflected about the fold under a tint
        	// of alpha 230.
        	path.moveTo(0, 0);
        	path.lineTo(m_ptTurnNearCorner.x, 0);
        	path.lineTo(m_ptTurnFarCorner.x, m_nPageHeight);
        	path.lineTo(0, m_nPageHeight);
        	canvas.clipPath(path);
        	
			if(m_bitmapThisBook != null){
	        	canvas.drawBitmap(m_bitmapThisBook, 0.0f, 0.0f, paint);
			}
			if(m_bitmapBackBook != null){
				canvas.drawBitmap(m_bitmapBackBook, m_ptVirtualMove.x, m_ptVirtualMove.y, paint);
			}
			
			paint.setColor(m_nBGColor);
			paint.setAlpha(230);
			
			canvas.drawRect(new RectF(m_ptVirtualMove.x, m_ptVirtualMove.y, m_ptVirtualMove.x + m_nPageWidth, m_ptVirtualMove.y + m_nPageHeight), paint);
        }
        // Intersects the clip with the whole page, so it ends no larger than the page.
        path.reset();
		path.moveTo(0.0f, 0.0f);
		path.lineTo(m_nPageWidth, 0.0f);
		path.lineTo(m_nPageWidth, m_nPageHeight);
		path.lineTo(0.0f, m_nPageHeight);
   		canvas.clipPath(path);
	}
	/**
	 * Repeats calcCoordinate's slope and near-corner math on local objects, so a candidate point
	 * is tested without touching the shared fields; false when the near corner falls left of x
	 * 100. With W 800, down y 100 and move (0, 900): slope 1, intercept 100, near x -100, so it is
	 * rejected.
	 */
	private boolean isMovableCalcCoordinate(PageTurnType pageTurnType, PointF ptMove){
		float			nGrade				= 0.0f;	//직선의 그레이드 Y = m*x + n (이 때 m 이 nGrade)
		float			nAxisY				= 0.0f;
		PointF			ptCenter			= new PointF(0, 0);
		
		if(pageTurnType == PageTurnType.PageTurnType_Down){
			ptCenter.x = ( (m_nPageWidth - ptMove.x) / 2.0f) + ptMove.x;
			ptCenter.y = ( (ptMove.y - m_ptDown.y) / 2.0f) + m_ptDown.y;
		}
		else if(pageTurnType == PageTurnType.PageTurnType_Up){
			ptCenter.x = ( (m_nPageWidth - ptMove.x) / 2.0f) + ptMove.x;
			ptCenter.y = ( (m_ptDown.y - ptMove.y) / 2.0f) + ptMove.y;
		}
		
		if(pageTurnType != PageTurnType.PageTurnType_Horizontal){
			nGrade	= -( (ptMove.x - m_nPageWidth) / (ptMove.y - m_ptDown.y));
			nAxisY	= ptCenter.y - (ptCenter.x * nGrade);
		}

		
		PointF					ptTurnNearCorner 		= new PointF(0.0f, 0.0f);	
		
		if(pageTurnType == PageTurnType.PageTurnType_Down){
			ptTurnNearCorner.y = 0;
			ptTurnNearCorner.x = -(nAxisY / nGrade);
		}
		else if(pageTurnType == PageTurnType.PageTurnType_Up){
			ptTurnNearCorner.y = m_nPageHeight;
			ptTurnNearCorner.x = (m_nPageHeight - nAxisY) / nGrade;
		}
		else{
			ptTurnNearCorner.x = ( (m_nPageWidth - ptMove.x) / 2.0f) + ptMove.x;
			ptTurnNearCorner.y = 0;
		}
		
		//100 픽셀 정도는 여유롭게 한다.
		return (!(ptTurnNearCorner.x < 100));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        // Draws the curl only while both page bitmaps exist and m_bStart is set; otherwise the
        // revealed page alone, or nothing.
        if(m_bitmapThisBook != null && m_bitmapBackBook != null && m_bStart){
        	float					nPageTurnFlag;
        	PageTurnType			paturnType;
        	PointF					ptMove;
        	// The copy is taken under the same lock ProgressThread holds while changing m_ptMove,
        	// so x and y come from one step; the rest of the frame uses the copy.
        	synchronized(this){ ptMove = new PointF(m_ptMove.x, m_ptMove.y); }
        	// Same classification as movePage but without the y bump, so an equal y yields the
        	// vertical-fold case.
        	nPageTurnFlag = ptMove.y - m_ptDown.y;
        	if(nPageTurnFlag > 0){ 
        		paturnType = PageTurnType.PageTurnType_Down; 
        	}
        	else if(nPageTurnFlag < 0){	
        		paturnType = PageTurnType.PageTurnType_Up; 
        	}
        	else{ 
        		paturnType = PageTurnType.PageTurnType_Horizontal;
        	}
        	calcCoordinate(paturnType, ptMove);  //m_ptTurnNearCorner 등의 좌표를 구한다.
        	drawPageTurn(paturnType, canvas);
        }
        else if(m_bitmapBGBook != null){
        	drawBG(canvas);
        }
	}
	
	/**
	 * Background animator for forward turns: state 0 keeps the loop running and 1 ends it,
	 * volatile so setState(1) from another thread is seen. Each step sleeps 4 ms, changes m_ptMove
	 * while holding the view's lock, and posts to the given handler, which redraws or finishes the
	 * turn.
	 */
	class 	ProgressThread extends Thread {
  
		   private volatile int state = 1;
		   private int PageTurnHadlerType = 0;
		   private Handler handler;

		   public ProgressThread(Handler handler) {
			    this.handler = handler;
		   }
	
		   public void setState(int nState) {
			    state = nState;
		   }
		   public void setType(int nType) {
			   PageTurnHadlerType = nType;
		   }
		   
		   @Override
		   public void run() {
			    // The mode comes from setType before start; 102 runs doType_Next, 103
			    // doType_NextReverse, and any other value ends the thread at once.
			    state = 0;
			    
			    switch(PageTurnHadlerType){
			    	case PageTurnHadlerType_Next:				
				    	doType_Next();
			    		break;
			    		
			    	case PageTurnHadlerType_Next_Reverse:
			    		doType_NextReverse();
			    }
		   }
		   
		   /**
		    * Pulls the corner left and 1 px up per step until x is at or below -(W + 100). Steps
		    * are 5 px in the right third and again past -W/3, and in between 25 px on pages at
		    * least 800 wide or 15 px on narrower ones; on an 800 page x goes from 800 to about 533
		    * in about 54 steps of 5.
		    */
		   private void doType_Next(){
			   while(state == 0){
				    	try {
							Thread.sleep(4);
						} catch (Exception e) {
							
						}
				    	synchronized(PageTurnView.this){
				    	m_ptMove.y -= 1.0f;
				   
				    	if(m_ptMove.x > -(m_nPageWidth + 100)){
				    		if(m_nPageWidth >= 1000){
					    		if(m_ptMove.x > m_nPageWidth * 2.0f / 3){
					    			m_ptMove.x -=5.0f;
					    		}
					    		else if(m_ptMove.x > -(m_nPageWidth * 1.0f / 3)){
					    			m_ptMove.x -=25.0f;
					    		}
					    		else{
					    			m_ptMove.x -=5.0f;
					    		}
				    		}
				    		else if(m_nPageWidth >= 800){
					    		if(m_ptMove.x > m_nPageWidth * 2.0f / 3){
					    			m_ptMove.x -=5.0f;
					    		}
					    		else if(m_ptMove.x > -(m_nPageWidth * 1.0f / 3)){
					    			m_ptMove.x -=25.0f;
					    		}
					    		else{
					    			m_ptMove.x -=5.0f;
					    		}
				    		}
				    		else if(m_nPageWidth >= 500){
					    		if(m_ptMove.x > m_nPageWidth * 2.0f / 3){
					    			m_ptMove.x -=5.0f;
					    		}
					    		else if(m_ptMove.x > -(m_nPageWidth * 1.0f / 3)){
					    			m_ptMove.x -=15.0f;
					    		}
					    		else{
					    			m_ptMove.x -=5.0f;
					    		}
				    		}
				    		else{
					    		if(m_ptMove.x > m_nPageWidth * 2.0f / 3){
					    			m_ptMove.x -=5.0f;
					    		}
					    		else if(m_ptMove.x > -(m_nPageWidth * 1.0f / 3)){
					    			m_ptMove.x -=15.0f;
					    		}
					    		else{
					    			m_ptMove.x -=5.0f;
					    		}
				    		}
				    				
				    		++m_nCntPageMove;
				    		// Message 0 reaches handler's default branch, which redraws or, once x
				    		// has passed the end threshold, stops the turn.
				    		handler.sendEmptyMessage(0);
			    	}
			    	else{
			    		
			    		m_bStatusPageTurn = false;
			    		state = 1;
			    	}
			    	}
			   }
		   }
		   
		   /**
		    * Moves the corner back in a straight line to (W, m_ptDown.y) over about 100 equal
		    * steps fixed from the start position; from (300, 500) with down y 100 on an 800 page
		    * each step adds 5 to x and takes 4 from y.
		    */
		   private void doType_NextReverse(){
			   boolean bReversePage = false;
			   float fW = m_nPageWidth - m_ptMove.x;
			   float fH = m_ptMove.y - m_ptDown.y;
				   
			   float nCnt = 100.0f;
			   float fAddW = fW / nCnt;
			   float fAddH = fH / nCnt;
				   
			   while(state == 0){
				    	try {
				    		Thread.sleep(4);
				    	} catch (Exception e) {
				    		
				    	}
				    	synchronized(PageTurnView.this){
				    	if(m_ptMove.x < m_nPageWidth){
				    		m_ptMove.x += fAddW;
				    		m_ptMove.y -= fAddH;
				    		// Message 10 goes out once, when x first comes within 20 px of the
				    		// edge (near x 785 in the example); a start already at the edge still
				    		// sends it once from the else branch.
				    		if(m_ptMove.x + 20 > m_nPageWidth && !bReversePage ){
				    			bReversePage = true;
				    			handler.sendEmptyMessage(10);
				    		}
				    		// Clamping to exactly the width lets handler detect the end by
				    		// equality with m_nPageWidth.
				    		if(m_ptMove.x > m_nPageWidth){
				    			m_ptMove.x = m_nPageWidth;
				    			state = 1;
				    		}
				    		handler.sendEmptyMessage(PageTurnHadlerType_Next_Reverse);
				    	}
				    	else{
				    		m_ptMove.x = m_nPageWidth;
				    		state = 1;
				    		if(!bReversePage){
				    			handler.sendEmptyMessage(10);
				    		}
				    		handler.sendEmptyMessage(PageTurnHadlerType_Next_Reverse);
				    	}
				    	}
			   }
		   }
		}
	
	/**
	 * Asks any previous animator to stop, which it does at its next state check, then starts a new
	 * forward-turn thread.
	 */
	public void starts(){
		if(m_MoveImageThread != null){
			m_MoveImageThread.setState(1);
		}
		m_bStatusPageTurn = true;
		m_MoveImageThread = new ProgressThread(handler);
		m_MoveImageThread.setType(PageTurnHadlerType_Next);
		m_MoveImageThread.start();
	}
	
	/**
	 * Same as starts for the reversing mode, except it leaves m_bStatusPageTurn unchanged.
	 */
	public void startsNextReverse(){
		if(m_MoveImageThread != null){
			m_MoveImageThread.setState(1);
		}
		m_MoveImageThread = new ProgressThread(handler);
		m_MoveImageThread.setType(PageTurnHadlerType_Next_Reverse);
		m_MoveImageThread.start();
	}
	/**
	 * Most recently started animator; handler stops it through this field, which starts or
	 * startsNextReverse sets before any message can arrive.
	 */
	ProgressThread		m_MoveImageThread								= null;
	/**
	 * Receives the animator's messages on the thread that constructed the view.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
				default:
					// Once x reaches -(W + 100) the forward turn is over: bitmaps are freed and
					// the thread told to stop; otherwise the frame is redrawn.
					if(m_ptMove.x <= -(m_nPageWidth + 100))
					{
						m_bStatusPageTurn = false;
							stopNextPageTimer();
							if(m_MoveImageThread.isAlive()){
								m_MoveImageThread.setState(1);
							}	 	
					}	
					else{
						onInvalidate();
					}
					break;
				case PageTurnHadlerType_Next_Reverse:
					// The reversing thread clamps x to exactly the width, so equality marks the
					// end.
					if(m_ptMove.x == m_nPageWidth)
					{
						m_bStatusPageTurn = false;
							m_MoveImageThread.setState(1);
							stopNextPageTimer();
					}
					else{
						onInvalidate();
					}
				break;
				
				case 10:
					// Sent once per reverse animation as the page nears its original place.
					m_Activity.movePageCurrent_Reserve();
				break;
			}
		}
	};
}
