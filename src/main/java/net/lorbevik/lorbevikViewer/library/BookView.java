/*
 * A shelf grid cell that draws a book's cover and its overlays (frame or secret badge, new badge,
 * then a delete checkbox in editing mode or a download icon) and turns touches into actions on the
 * LibActivity that hosts it. Taps are detected by hand in onTouchEvent against a square around the
 * down point, while the GestureDetector supplies long presses. A long press clears mPrevEvent so
 * that the following lift is ignored. setBook must be called before a book is drawn, since it
 * fills the manager, delete rectangle and new-book flag.
 */
package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;

public class BookView extends ImageView implements GestureDetector.OnGestureListener {
	/**
	 * Registered with this view as its listener, which is how onLongPress gets called.
	 */
	protected GestureDetector mGestureDetector = null;		
	
	LibActivity	mActivity=null;
	Book	m_BookItem = null;
	boolean m_bEditMode = false;	
	
	BookMgr mMgr = null;
	Rect    mDelRect = null;
	
	boolean mIsFreshBook = false;
	boolean mIsNoCover = false;
	boolean mIsChildView = false;
	
	/**
	 * Sentinel that matches no MotionEvent action and marks that there is no pending tap.
	 */
	private static int TouchEventStatus_None = -100;
	/**
	 * In the code shown only ACTION_DOWN or the sentinel is stored, so a lift counts as a tap only
	 * after a down that no long press has cleared.
	 */
	int mPrevEvent = TouchEventStatus_None;
	RectF mTouchRegion = null;
 
	public BookView(Context context) {
		super(context);
		// The context must be a LibActivity, since the cast fails otherwise; each constructor
		// requires this.
		mActivity = (LibActivity)context;
		if(mGestureDetector==null){
			mGestureDetector =new GestureDetector(this);
		}
	}
	
	public BookView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mActivity = (LibActivity)context;
		if(mGestureDetector==null){
			mGestureDetector =new GestureDetector(this);
		}
	}
	
	public BookView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		mActivity = (LibActivity)context;
		if(mGestureDetector==null){
			mGestureDetector =new GestureDetector(this);
		}
	}
	
	public void setBook( Book bookItem, boolean isChildView ) {
		
		mMgr = BookMgr.getInstance();
		
		// A null book clears the item and the image, so onDraw draws nothing extra and taps open
		// nothing; mIsChildView keeps its previous value.
		if( bookItem == null ) {
			m_BookItem	= null;			
			setImageBitmap( null );	
		}
		else
		{					
			m_BookItem = bookItem;
			mIsChildView = isChildView;
			
			setScaleType( ScaleType.FIT_XY );
			Bitmap bt = bookItem.getThumbImage();
			if( bt != null )
			{				
				mIsNoCover = false;
			}
			else
			{
				mIsNoCover = true;
			}
			
			Bitmap btDelete = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.img_btn_deletebook);
			
			// Centres the delete icon in the shadow area: with a 120x170 shadow and a 40x40 icon,
			// mDelRect is (40,65)-(80,105). The bitmap is decoded only to measure it and is
			// recycled straight away.
			int x = (mMgr.mBookThumbShadowWidth-btDelete.getWidth())/2;
			int y = (mMgr.mBookThumbShadowHeight-btDelete.getHeight())/2;
			mDelRect = new Rect( x, 
					  			 y,  
					  			 x+btDelete.getWidth(),  
					  			 y+btDelete.getHeight() );

			btDelete.recycle();
			
			// Freshness is computed once per setBook, so the new badge only changes when the book
			// is set again.
			mIsFreshBook = m_BookItem.isFresh(mMgr);

			invalidate();			
		}
	}
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw(canvas);
		
		if(m_BookItem!=null){
			BookMgr bkMgr = BookMgr.getInstance();
			Paint pint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			//사진그리기
			int nMarginLeft = (int)this.getContext().getResources().getDimension(R.dimen.g_dim_6dp);
			int nMarginTop = (int)this.getContext().getResources().getDimension(R.dimen.g_dim_4dp);
			
			int nWidth = this.getWidth();
			int nHeight = this.getHeight();
			
			int mCoverW = mMgr.mBookThumbWidth;
			int mCoverH = mMgr.mBookThumbHeight;
			
			Bitmap imgThumb = m_BookItem.getThumbImage();
			if(imgThumb!=null){
				// The thumbnail is scaled into a box offset by the 6dp and 4dp margins and sized
				// to the manager's thumbnail dimensions; books without one get the shared no-cover
				// bitmap in the same box.
				canvas.drawBitmap(imgThumb, 
								  new Rect(0,0,imgThumb.getWidth(), imgThumb.getHeight()),
								  new Rect(nMarginLeft, nMarginTop, 
										   nMarginLeft+mCoverW, nMarginTop+mCoverH),
								  null);
			}else{
				canvas.drawBitmap( bkMgr.mCoverNo_Grid, 
								   new Rect(0,0,bkMgr.mCoverNo_Grid.getWidth(), bkMgr.mCoverNo_Grid.getHeight()),
								   new Rect(nMarginLeft, nMarginTop, 
											nMarginLeft+mCoverW, nMarginTop+mCoverH),
								   null);
			}
			
			//type icon
			nWidth = this.getWidth();
			nHeight = this.getHeight();
			mCoverW = mMgr.mBookThumbShadowWidth;
			mCoverH = mMgr.mBookThumbShadowHeight;
			// Books whose mSecretMode is 0 get a group or single frame stretched over the whole
			// shadow area from the origin; all other books get the secret badge at its natural
			// size in the bottom-right corner of the view.
			if(m_BookItem.mSecretMode==0){
				if(m_BookItem.mGrpType==ConfigValue.gGrpType_Package_Grp){
					canvas.drawBitmap( bkMgr.mCoverNormal_Grid_Group, 
							   new Rect(0,0,bkMgr.mCoverNormal_Grid_Group.getWidth(), bkMgr.mCoverNormal_Grid_Group.getHeight()),
							   new Rect( 0, 0, 
										 mCoverW, mCoverH),
							   null);					
				}else{
					canvas.drawBitmap( bkMgr.mCoverNormal_Grid_Single, 
							   new Rect(0,0,bkMgr.mCoverNormal_Grid_Single.getWidth(), bkMgr.mCoverNormal_Grid_Single.getHeight()),
							   new Rect( 0, 0, 
										 mCoverW, mCoverH),
							   null);					
				}
			}else{
				if(m_BookItem.mGrpType==ConfigValue.gGrpType_Package_Grp){
					canvas.drawBitmap( bkMgr.mCoverSecret_Grid_Group, 
							   new Rect(0,0,bkMgr.mCoverSecret_Grid_Group.getWidth(), bkMgr.mCoverSecret_Grid_Group.getHeight()),
							   new Rect( nWidth-bkMgr.mCoverSecret_Grid_Group.getWidth(), 
										 nHeight-bkMgr.mCoverSecret_Grid_Group.getHeight(), 
										 nWidth, nHeight),
							   null);
				}else{
					canvas.drawBitmap( bkMgr.mCoverSecret_Grid_Single, 
							   new Rect(0,0,bkMgr.mCoverSecret_Grid_Single.getWidth(), bkMgr.mCoverSecret_Grid_Single.getHeight()),
							   new Rect( nWidth-bkMgr.mCoverSecret_Grid_Single.getWidth(), 
										 nHeight-bkMgr.mCoverSecret_Grid_Single.getHeight(), 
										 nWidth, nHeight),
							   null);
				}
			}
			
			//new Bitmap
			if(mIsFreshBook){
				nWidth = this.getWidth();
				mCoverW = mMgr.mBookThumbShadowWidth;
				// The badge's right edge sits at the shadow width and its left edge at the view
				// width minus the badge width, so it keeps its natural size only when the view and
				// the shadow have the same width.
				canvas.drawBitmap( bkMgr.mCoverNew, 
								   new Rect(0,0,bkMgr.mCoverNew.getWidth(), bkMgr.mCoverNew.getHeight()),
								   new Rect( nWidth-bkMgr.mCoverNew.getWidth(), 
											 0,
											 mCoverW, bkMgr.mCoverNew.getHeight()),
								   null);
			}
			
			// In editing mode the checkbox reflects mUxSeletedStatus; both bitmaps are decoded on
			// each draw and recycled after use.
			if( mActivity.m_bEditingMode)
			{
				Bitmap bt = null;
				if( m_BookItem.mUxSeletedStatus )
				{
					bt = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.img_btn_deletebook_on);
				}
				else
				{
					bt = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.img_btn_deletebook);
				}
				canvas.drawBitmap(bt, 
						new Rect(0,0, bt.getWidth(), bt.getHeight()),
						mDelRect, null);
				
				bt.recycle();
			}
			else
			{
				//다운로드되지 않은 도서에 다운로드 아이콘 표시
				if( m_BookItem.isDownloadedBook() == false && m_BookItem.mGrpType!=ConfigValue.gGrpType_Package_Grp)
				{
					Bitmap bt = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.down_icon);											
					canvas.drawBitmap(bt, 
									new Rect(0,0, bt.getWidth(), bt.getHeight()),
									new Rect(0, 0, 
											mMgr.mBookThumbShadowWidth,
											mMgr.mBookThumbShadowHeight), 
									null);
					bt.recycle();
				}
			}
					
			super.onDraw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("fdsafdasf", Integer.toString(event.getAction()) + "==" + Float.toString(event.getX()) + "==" + Float.toString(event.getY())  );
		
		// 2.touch down 처리..
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mPrevEvent =  MotionEvent.ACTION_DOWN;
						
			int inc =  (int)getResources().getDimension(R.dimen.dim_lib_SingleTap_Region); 
			// Tap tolerance square: with an inc of 20 and a down at (100,50), the region is
			// (80,30)-(120,70), so a lift at (115,60) is a tap and one at (125,60) is not.
			mTouchRegion = new RectF(event.getX()-inc, event.getY()-inc, event.getX()+inc, event.getY()+inc );
		}
		
		// 3. touch up 처리..
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// down 또는 move 이후의 up 만 처리한다.
			if((mPrevEvent == MotionEvent.ACTION_DOWN || mPrevEvent == MotionEvent.ACTION_MOVE) && 
			         (mPrevEvent != TouchEventStatus_None) )
			{
				// Child views always open the book; other cells toggle selection and report it to
				// the activity while in editing mode, and open the book otherwise.
				if(mTouchRegion.contains(event.getX(), event.getY()) && m_BookItem != null )
				{
					//시작했던 위치와 비슷
					if( mIsChildView )
					{
						mActivity.doOpenBooks(m_BookItem);
					}
					else
					{
						if( mActivity.m_bEditingMode )
						{
							m_BookItem.mUxSeletedStatus = (!m_BookItem.mUxSeletedStatus);
							mActivity.addSelectedBook(m_BookItem.mUxSeletedStatus); 
							
							invalidate();
						}
						else
						{
							mActivity.doOpenBooks(m_BookItem);	
						}
					}
				}
			}
			else
			{
				// Any lift that does not follow a recorded down resets the state, so a later stray
				// lift cannot act as a tap.
				mPrevEvent = TouchEventStatus_None;
			}
		}
		
		super.onTouchEvent(event);
        // The result comes from the gesture detector; because onDown returns true, the down is
        // consumed and the view keeps receiving the rest of the gesture.
        return mGestureDetector.onTouchEvent(event);
	}
	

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
		// The lift after a long press is not a tap.
		mPrevEvent = TouchEventStatus_None;
		// Child views ignore long presses. Outside editing mode the activity is told first and
		// this book's selection is then toggled and reported; in editing mode only the activity is
		// told.
		if(!mIsChildView){
			if( mActivity.m_bEditingMode == false )
			{	
				mActivity.doGesture_LongPress();
				if( m_BookItem != null )
				{
					m_BookItem.mUxSeletedStatus = (!m_BookItem.mUxSeletedStatus); 
					mActivity.addSelectedBook(m_BookItem.mUxSeletedStatus);
				}
				
				invalidate();
			}
			else
			{
				mActivity.doGesture_LongPress();
			}
		}
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true; 
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}
}
