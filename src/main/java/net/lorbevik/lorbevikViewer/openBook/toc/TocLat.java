/*
 * A speech-bubble table-of-contents panel for the open book. When its size changes it builds an
 * outline path: a rounded body with a triangular tail below it. showContent loads the book's NCX
 * list, or the plain TOC list when the NCX list is empty. It highlights the current entry and
 * fills the title, author and publisher views. Tapping an item maps its list position back to a
 * TOC index, asks the activity to change chapter and closes the menu. Every constructor casts the
 * context to OpenBookActivity.
 */
package net.lorbevik.lorbevikViewer.openBook.toc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.LanreRo.Eink.R;

import java.util.List;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookTocItem;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;

public class TocLat extends LinearLayout implements View.OnClickListener, GestureDetector.OnGestureListener
{

	Path			mClipArea = null;
	/**
	 * Used as both the base width and the height of the tail triangle.
	 */
	int	 		mGap = 0; 				// 꼬리 삼각형 영역 
	
	Book			mBook = null;
	/**
	 * Zero-based list position of the current chapter; -1 highlights no row.
	 */
	int		mSelectedTocIndex = -1;
	
	ListView		mContentListView = null;
	BcContentAdapter	mContentAdapter = null;
	List<BookTocItem> mTocList = null;
	OpenBookActivity	m_Activity = null;
	
	GestureDetector	mGestureDetector = null;
	
	int				mScreenWidth	= 0;
	
	
	/**
	 * constructor
	 */
	public TocLat(Context context) 
	{
		super(context);

		mGap = (int)context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
		// The context must be an OpenBookActivity, or this cast throws ClassCastException.
		m_Activity = (OpenBookActivity)context;
		
		if(mGestureDetector == null) mGestureDetector = new GestureDetector(this);
		
		mScreenWidth = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		
	}

	
	public TocLat(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		mGap = (int)context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
		
		if(mGestureDetector == null) mGestureDetector = new GestureDetector(this);
		
		m_Activity = (OpenBookActivity)context;
		mScreenWidth = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}
	
	

	
	public TocLat(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		mGap = (int)context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
		m_Activity = (OpenBookActivity)context;
		
		if(mGestureDetector == null) mGestureDetector = new GestureDetector(this);
		
		mScreenWidth = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		
	}
	
	
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) 
	{
		final int nBtnWidthLayoutValue = (int)m_Activity.getResources().getDimension(R.dimen.viewer_Menu_Btn_Lat_width);
		final int nPaddingLayoutValue = (int)m_Activity.getResources().getDimension(R.dimen.g_dim_ePubViewer_Menu_Content_Padding_LR);
		
		final int nScreenWidth = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		
		// The frame is the screen width minus the left and right padding. The tail is placed
		// relative to this width, not the view width w.
		final int nFrameWidth = nScreenWidth - nPaddingLayoutValue*2;
		
		super.onSizeChanged(w, h, oldW, oldH);				


		mClipArea = new Path();;

		// The body stops mGap above the bottom edge, leaving that strip for the tail.
		RectF rect = new RectF(0, 0, w, (h-mGap));

		int cornerRadius = (int)UIUtility.getPxFromDp(4.0f, getContext());
		mClipArea.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);

		Path path = new Path();;					
		Paint pnt = new Paint();
		int color = Color.WHITE;
		pnt.setAntiAlias(true);
		pnt.setColor(color);
		pnt.setStrokeWidth(2.0f);
		pnt.setStyle(Paint.Style.STROKE);
		
		
		// Four buttons and five equal gaps fill the frame. With a frame of 1000, buttons of 200
		// and mGap of 20: gap = (1000-800)/5 = 40, and nGapX = 40+200-100-10 = 130. The tail then
		// spans 130 to 150 with its point at 140, the centre of the first button.
		int btnGapWidth = (nFrameWidth-(nBtnWidthLayoutValue*4))/5; // 4개의 메뉴 버튼, 5개의 갭
		int second = 1;
		int nGapX = ((btnGapWidth*second) + (nBtnWidthLayoutValue*second) - (nBtnWidthLayoutValue/2)) - (mGap/2);
		
		
		drawTriangle(nGapX, (h - mGap), path);
		
		mClipArea.addPath(path);

	}
	
	/**
	 * (x, y) is the tail's top-left corner. The path runs down to the point at (x+mGap/2, y+mGap),
	 * back up to (x+mGap, y) and closes, giving a downward triangle of width mGap.
	 */
	public void drawTriangle(float x, float y, Path path) {		
		path.moveTo(x, y);								// top
		path.lineTo(x + (mGap/2), y + mGap);			// bottom
		path.lineTo(x + mGap, y);						// right

		path.lineTo(x, y);								// top
	}
	
	
	/**
	 * 
	 * @see
	 * @param book - epub book
	 */
	public void showContent(Book book)
	{
		mSelectedTocIndex 			= -1;
		mBook = book;
		
		ImageButton btnApply = (ImageButton) findViewById(R.id.evTocBtn_Apply);		
		btnApply.setOnClickListener(this);		

		mSelectedTocIndex = mBook.getNcxIndexByTocIndex(mBook.m_nTocIndex);
		// NCX indices are one-based while list positions are zero-based, hence the minus one.
		mSelectedTocIndex = mSelectedTocIndex - 1;
		
		mTocList = mBook.getTocListNcx();
		
		if(mTocList.size() == 0)
		{
			mTocList = mBook.getTocList();
			// The plain list position is the table of contents index minus one.
			mSelectedTocIndex = mBook.m_nTocIndex - 1;
		}
				
		// The adapter is created once and reused. getCount reads mTocList directly, so notifying
		// it rebinds the list to whichever list was chosen above.
		if(mContentAdapter == null) mContentAdapter = new BcContentAdapter(m_Activity);
		
		
		// The list view is looked up and wired only on the first call; later calls just refresh
		// it.
		if(mContentListView == null)
		{
			mContentListView 	= (ListView)findViewById(R.id.OB_Menu_Top_TocLat_Frm_Listview);
			mContentListView.setAdapter(mContentAdapter);
			mContentListView.setOnItemClickListener(mItemClickListener);
			mContentAdapter.notifyDataSetChanged();
		}
		else
		{			
			mContentAdapter.notifyDataSetChanged();
		}
		
		
		// These views are looked up in the activity, not in this panel.
		TextView tvTitle = (TextView)m_Activity.findViewById(R.id.evToc_Title);
		tvTitle.setText(mBook.getTitle());
		TextView tvAuthor = (TextView)m_Activity.findViewById(R.id.evToc_Author); 
		tvAuthor.setText(mBook.getAuthor());
		
		TextView tvPublisher 	= (TextView)m_Activity.findViewById(R.id.evToc_Publisher); 
		tvPublisher.setText(mBook.getPubliser());
		
	}

	/**
	 * 
	 * @acountable: public void TocLat::onClick(View view)
	 * @see
	 * @param view - click View.
	 */
	@Override
	public void onClick(View view) 
	{
		if(view.getId() == R.id.evTocBtn_Apply)
		{
			m_Activity.showOpenBookMenu(false, false);
			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{	
		// All touches go to the detector. A tap on the panel that no child consumes reaches
		// onSingleTapUp.
		return mGestureDetector.onTouchEvent(event);		
	}	
	
	@Override
	public boolean onDown(MotionEvent e) 
	{
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		// A tap on the panel itself hides the table of contents.
		m_Activity.showTocAni(false);
		
		return true;
	}
	
	
	/**
	 * @className: BcContentAdapter
	 * @description: list adapter for toc list
	 */
	class BcContentAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		private ViewHolder viewHolder 	= null;
		private Context mContext 		= null;

		/**
		 * @fn public BcContentAdapter(Context c)
		 * @constructor
		 * @param c : Context;
		 */
		public BcContentAdapter(Context c)
		{
			inflater = LayoutInflater.from(c);
			mContext = c;
		}

		/**
		 * @fn public int getCount()
		 * @return getCount
		 */
		@Override
		public int getCount()
		{
			// A null list gives zero rows, so the list is empty until showContent runs.
			return mTocList==null?0:mTocList.size();
		}

		/**
		 * @fn public Object getItem(int position)
		 * @return null
		 * @param position : int
		 */
		@Override
		public Object getItem(int position)
		{
			// Rows carry no item object; the click listener reads mTocList by position instead.
			return null;
		}

		/**
		 * @fn public long getItemId(int position)
		 * @return 0
		 * @param position : int
		 */
		@Override
		public long getItemId(int position)
		{
			return 0;
		}


		/**
		 * @fn public View getView(int position, View convertView, ViewGroup parent)
		 * @return View
		 * @param position - int
		 * @see
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v  = convertView;

			if (v == null) 
			{
				viewHolder 	= new ViewHolder();
				v 			= inflater.inflate(R.layout.lat_viewer_epub_toc_item, null);
						
				viewHolder.mTocItemLat 	= (LinearLayout)v.findViewById(R.id.ev_Toc_Item_Lat);
				viewHolder.mTocItem 	= (TextView)v.findViewById(R.id.viewer_epub_toc_item);
				v.setTag(viewHolder);	
			}
			else
			{
				viewHolder = (ViewHolder)v.getTag();
			}

			BookTocItem toc = mTocList.get(position);

			// Both branches set a background, so a recycled row never keeps an earlier highlight.
			if(mSelectedTocIndex == position)
			{
				viewHolder.mTocItemLat.setBackgroundColor(Color.parseColor("#d3d3d3"));
			}
			else
			{				
				viewHolder.mTocItemLat.setBackgroundResource(R.drawable.g_style_viewer_toc_item);
			}
			
			String strToc = "";
			
			// Indentation follows depth: 2 spaces for depth 1 and 6 for depth 2. Any other depth,
			// 0 included, gets 10, so a depth-3 "Intro" shows as ten spaces and then "Intro".
			if(toc.mDepth == 1)
				strToc = "  ";
			else if(toc.mDepth == 2)
				strToc = "      ";
			else
				strToc = "          ";
			
			strToc = strToc + toc.mTitle;
			viewHolder.mTocItem.setText(strToc);
			
			return v;
		}

		/**
		 * @fn public void finalize() throws Throwable
		 * @throws Throwable
		 * @see java.lang.Object#finalize()
		 */
		@Override
		protected void finalize() throws Throwable
		{
			// Clears the inflater, holder and context references before the object is finalized.
			free();
			super.finalize();
		}

		/**
		 * @fn public void free()
		 */
		private void free()
		{
			inflater 		= null;
			viewHolder 		= null;
			mContext 	= null;
		}

		class ViewHolder
		{
			public LinearLayout mTocItemLat;
			public TextView mTocItem;
		}
	}

	//listener
	/**
	 * click listener for TOC item
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3)
		{
			BookTocItem item = null;
			
			// A failed lookup leaves item null, and the click is then ignored.
			try
			{
				item = mTocList.get(position);
			}
			catch (Exception e)
			{
			}

			if(item != null)
			{
				// Without an NCX the list is the spine, whose position is the table of contents index.
				int nIndex = (mTocList == mBook.getTocList()) ? position + 1 : mBook.getTocIndexByNcxIndex(position + 1);
				
				// An index of zero or less means no matching chapter: nothing changes and the menu
				// stays open.
				if(nIndex > 0)
				{
					// A non-empty landmark is passed along with the index, so the activity can
					// jump to that point in the chapter.
					if(item.mLandmark.equals("") == false)
					{
						m_Activity.changeToc(nIndex, item.mLandmark);
					}
					else
					{
						m_Activity.changeToc(nIndex);
					}
					
					m_Activity.showOpenBookMenu(false, false);
				}
			}
		}
	};
}
