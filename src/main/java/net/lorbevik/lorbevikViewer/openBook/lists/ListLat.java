/*
 * Shows a book's bookmarks, highlights and memos as one sorted list, with three toggle buttons
 * that pick which kinds appear and an apply button that closes the menu. initFirst must run before
 * showContent, because showContent clears mBookNoteList and notifies the adapter without null
 * checks. reInitTocArrangement rebuilds mBookNoteList from the Book and tags each item with its
 * place in its table-of-contents group. The adapter reads that tag to size the margins and to show
 * or hide the group title and separator. Tapping a row asks the activity to jump to the note, and
 * deleting goes through mMsgHandler in two queued steps: delete, then refresh the layout.
 */
package net.lorbevik.lorbevikViewer.openBook.lists;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.LanreRo.Eink.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookListsData;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.SortBookNote;
import net.lorbevik.lorbevikViewer.openBook.OpenBookActivity;
import net.lorbevik.lorbevikViewer.openBook.OpenBookView;

/**
 * A LinearLayout that hosts the note list and is its own click listener for the filter and apply
 * buttons, which showContent wires to it.
 */
public class ListLat extends LinearLayout implements View.OnClickListener
{
	/**
	 * Rounded rectangle over the view's area minus a strip of mGap at the bottom, plus a downward
	 * triangle in that strip; rebuilt on every size change.
	 */
	Path      mClipArea  = null;
	/**
	 * Pixel size of the pointer triangle and of the strip left under the rounded rectangle, read
	 * from a dimension resource by every constructor.
	 */
	int       mGap       = 0;
	BookMgr   mBookMgr   = null;
	Book      mBook      = null;
	ListView  mContentListView = null;
	BooknoteAdapter  mContentAdapter = null;
	/**
	 * Merged, filtered and sorted notes being shown. The adapter reads it directly, so each
	 * rebuild must be followed by notifyDataSetChanged, and positions in it double as view ids for
	 * rows and delete buttons.
	 */
	List<BookListsData> mBookNoteList = null;

	/**
	 * The context cast to OpenBookActivity, so constructing this view from any other context
	 * throws ClassCastException.
	 */
	OpenBookActivity  m_Activity       = null;
	
	GestureDetector mGestureDetector = null;
	/**
	 * Set only by the two constructors that take an AttributeSet; the one-argument constructor
	 * leaves it 0.
	 */
	int   mScreenWidth               = 0;

	/**
	 * Filter flags, all on at start; each filter button in onClick flips one and the list is
	 * rebuilt from the flags that are on.
	 */
	boolean   mIsOnBookmark  = true;
	boolean   mIsOnHighlight = true;
	boolean   mIsOnMemo      = true;
	
	/**
	 * Message ids for mMsgHandler: the first carries the list position to delete in arg1, the
	 * second redraws after the delete.
	 */
	static final int mMsgId_DeleteItem			 = 1001;
	static final int mMsgId_DeleteItem_Refresh	 = 1002;

	/**
	 * Bound to the looper of the thread that constructs the view, so both delete steps run there,
	 * one message after another.
	 */
	Handler mMsgHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message m)
	    {
	        switch(m.what)
	        {
	            case mMsgId_DeleteItem:
	            {
	                _deleteBookNote(m.arg1);
	                break;
	            }
	            case mMsgId_DeleteItem_Refresh:
	            {
                    _refreshAfterDeleteItem();
	                break;
	            }
	        }
	    }
	};
	
	/**
	 * Reads mGap and the activity but leaves mScreenWidth at 0.
	 */
	public ListLat(Context context)
    {
	    super(context);
	    
	    mGap   = (int)context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
	    m_Activity = (OpenBookActivity)context;
    }

	public ListLat(Context context, AttributeSet attrs)
    {
	    super(context, attrs);
	    
	    mGap   = (int)context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
	    
	    m_Activity = (OpenBookActivity)context;
	    mScreenWidth = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

	public ListLat(Context context, AttributeSet attrs, int defStyle)
    {
	    super(context, attrs, defStyle);
	    
	    mGap   = (int)context.getResources().getDimension(R.dimen.viewer_Menu_speechbubble_gap);
	    
	    m_Activity = (OpenBookActivity)context;
	    mScreenWidth = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }
	
	/**
	 * Places the triangle under the middle of the second of four equal buttons spread with five
	 * equal gaps across the padded frame. Example: screen 1080, padding 40, button 100, mGap 20
	 * gives frame 1000, btnGap (1000-400)/5 = 120, nGapX = 240+200-50-10 = 380, so the triangle
	 * spans 380 to 400 with its tip at 390, the second button's centre.
	 */
	@Override    
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
        int nBtnWidthLayoutValue  = (int)m_Activity.getResources().getDimension(R.dimen.viewer_Menu_Btn_Lat_width);
	    int nPaddingLayoutValue   = (int)m_Activity.getResources().getDimension(R.dimen.g_dim_ePubViewer_Menu_Content_Padding_LR);
		int nScreenWidth          = ((WindowManager)m_Activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// The usable frame is the screen width minus the left and right padding.
		int nFrameWidth           = nScreenWidth - nPaddingLayoutValue * 2;
		
		super.onSizeChanged(w, h, oldw, oldh);

		mClipArea = new Path();

		// Leaves a strip mGap tall at the bottom so the triangle can hang below the rectangle.
		RectF    rect = new RectF(0, 0, w, h - mGap);
		
		// Corner radius of 4dp converted to pixels for the current screen density.
		int  cornerRadius = (int)UIUtility.getPxFromDp(4, getContext());
		mClipArea.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		
		Path path = new Path();

		Paint pnt = new Paint();
		pnt.setAntiAlias(true);
		pnt.setColor(0xffffffff);
		pnt.setStrokeWidth(2);
		pnt.setStyle(Paint.Style.STROKE);
		
		int btnGap = (nFrameWidth - nBtnWidthLayoutValue * 4 ) / 5;       
	    int nGapX = btnGap * 2 + nBtnWidthLayoutValue * 2 - nBtnWidthLayoutValue / 2 - mGap / 2;

		// The triangle's top edge sits on the rectangle's bottom edge at y = h - mGap and its tip
		// reaches h.
		drawTriangle(nGapX, h - mGap, path);
		mClipArea.addPath(path);
	}

	/**
	 * Adds a closed triangle whose top edge runs from (x, y) to (x + mGap, y) and whose tip is at
	 * (x + mGap/2, y + mGap), so it points down. The integer division puts the tip at x + 10 when
	 * mGap is 21.
	 */
	public void drawTriangle(float x, float y, Path path)
	{
		path.moveTo(x, y);
		path.lineTo(x + mGap / 2, y + mGap);
		path.lineTo(x + mGap, y);
		path.lineTo(x, y);
	}
	
	/**
	 * Dispatches by button id. Apply closes the menu; each filter button flips its flag, shows its
	 * normal or "_dis" icon to match, rebuilds the list and refreshes the adapter.
	 */
	@Override        
	public void onClick(View v)
	{
		ImageButton  btn   = null;
		
		int      viewId    = v.getId();
    	
		if( viewId == R.id.evBookNoteBtn_Apply )
		{
			m_Activity.showOpenBookMenu(false, false);
		}
		else if( viewId == R.id.evBooknoteBookmark ) 
		{
			// Flips the flag.
			mIsOnBookmark = (mIsOnBookmark == false) ? true : false;
			
			btn = (ImageButton)(findViewById(R.id.evBooknoteBookmark));
			if( mIsOnBookmark == true )
				btn.setImageResource(R.drawable.booknote_bookmark);
			else
				btn.setImageResource(R.drawable.booknote_bookmark_dis);
			
			// The rebuild must come before the notify so the list view asks for the new count and
			// the new items.
			reInitTocArrangement();
			mContentAdapter.notifyDataSetChanged();
		}
		else if( viewId == R.id.evBooknoteHighlight ) 
		{
			mIsOnHighlight = (mIsOnHighlight == false) ? true : false;
			
			btn = (ImageButton)(findViewById(R.id.evBooknoteHighlight));
			if( mIsOnHighlight == true )
				btn.setImageResource(R.drawable.booknote_pen);
			else
				btn.setImageResource(R.drawable.booknote_pen_dis);

			reInitTocArrangement();
			mContentAdapter.notifyDataSetChanged();
		}
		else if( viewId == R.id.evBooknoteMemo ) 
		{
			mIsOnMemo = (mIsOnMemo == false) ? true : false;
			
			btn = (ImageButton)(findViewById(R.id.evBooknoteMemo));
			if( mIsOnMemo == true )
				btn.setImageResource(R.drawable.booknote_memo);
			else
				btn.setImageResource(R.drawable.booknote_memo_dis);
			
			reInitTocArrangement();
			mContentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Row builder over the outer mBookNoteList. Rows are reached by list position, not through
	 * getItem or getItemId, which return null and 0.
	 */
	class BooknoteAdapter extends BaseAdapter
	{       
		private LayoutInflater  inflater      = null;
		private ViewHolder  viewHolder        = null;
		private Context     mContext          = null;
		
		public BooknoteAdapter( Context context ) 
		{
			inflater   = LayoutInflater.from( context );
			mContext   = context;
		}

		
		@Override
		public int getCount()
		{
			// Gives 0 before initFirst has created the list.
			return mBookNoteList == null ? 0 : mBookNoteList.size();
		}


		@Override
		public Object getItem( int position )
		{
			return null;
		}

				
		@Override
		public long getItemId( int position )
		{
			return 0;
		}
		
				
		/**
		 * Picks date, comment and title text sizes by device layout type: normal and large both
		 * use 10/12/14, xlarge uses 14/16/18, and any other type returns null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
		    if( mBookMgr.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_Normal)
		        return getView(position, convertView, parent, 10, 12, 14);
		    else if( mBookMgr.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_Large)
                return getView(position, convertView, parent, 10, 12, 14);
		    else if( mBookMgr.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_XLarge)
                return getView(position, convertView, parent, 14, 16, 18);
		    
		    return null;
		}
		
		/**
		 * Fills one row: group margins and title from mStatusTocFrm, the content line, a type
		 * icon, an optional comment, the date, and a delete button tied to the position.
		 */
		public View getView(int position, View convertView, ViewGroup parent, int nDateTextSize, int nCommentTextSize, int nTitleTextSize)
		{
		    View view = convertView;
		    
			// Inflates only when no recycled view is given and keeps the child views in the tag,
			// so recycled rows skip findViewById.
			if ( view == null )
			{
				this.viewHolder = new ViewHolder(); 
				view = inflater.inflate(R.layout.lat_viewer_epub_booknote_item, null);

				this.viewHolder.mTv_Toc_Title_Margin1  = view.findViewById( R.id.evBookNoteItem_Toc_Title_margin1 );
				this.viewHolder.mTv_Toc_Title          = (TextView)view.findViewById( R.id.evBookNoteItem_Toc_Title );
				this.viewHolder.mTv_Toc_Title_Margin2  = view.findViewById( R.id.evBookNoteItem_Toc_Title_margin2 );
				this.viewHolder.mTv_Date               = (TextView)view.findViewById( R.id.evBookNoteItem_Date );
				this.viewHolder.mTv_Content_1          = (TextView)view.findViewById( R.id.evBookNoteItem_Content_1 );
				this.viewHolder.mTv_Content_2          = (TextView)view.findViewById( R.id.evBookNoteItem_Content_2 );
				this.viewHolder.mImg_Type              = (ImageView)view.findViewById( R.id.evBookNoteItem_Type );
				this.viewHolder.mImg_Delete            = (ImageButton)view.findViewById( R.id.evBookNoteItem_Delete );
				
				this.viewHolder.mTv_Toc_Separate_Margin1 = view.findViewById( R.id.evBookNoteItem_Toc_Separate_margin1 );
				this.viewHolder.mTv_Toc_Separate         = view.findViewById( R.id.evBookNoteItem_Toc_Separate );

				view.setTag( this.viewHolder );
			}
			else 
			{
				this.viewHolder = (ViewHolder)view.getTag();
			}

			// position must be below mBookNoteList.size(), or get throws
			// IndexOutOfBoundsException.
			BookListsData  noteItem = mBookNoteList.get(position);

			// The separator is removed first and added back only for states 0 and 3. A recycled
			// row then never keeps a separator from earlier use, and addView never gets a view
			// that already has a parent, which would throw IllegalStateException.
			LinearLayout root = (LinearLayout)this.viewHolder.mTv_Toc_Title_Margin1.getParent();
			root.removeView(this.viewHolder.mTv_Toc_Separate);

			// The row's id becomes its position, so the click listener can turn v.getId() back
			// into an index into mBookNoteList.
			root.setId(position);
			root.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v)
			    {
			        openBookNote(v.getId());
			    }
			});
			
			// State 0, the only item in its group: 8dp margins around the title, the title shown
			// if it has text, an 8dp gap before the separator, and the separator line added.
			if( noteItem.mStatusTocFrm == 0 )
			{
				LinearLayout.LayoutParams  param_Toc_Title_Margin1 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title_Margin1.getLayoutParams();
				param_Toc_Title_Margin1.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Title_Margin1.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_8dp));
				this.viewHolder.mTv_Toc_Title_Margin1.setLayoutParams(param_Toc_Title_Margin1);  

				LinearLayout.LayoutParams  param_Toc_Title         = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title.getLayoutParams();
				param_Toc_Title.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
				param_Toc_Title.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
				this.viewHolder.mTv_Toc_Title.setLayoutParams(param_Toc_Title);            // Modify size of TextView for Toc Title
				
				
				String strTocTitle = mBook.getTocTitle(noteItem.m_nTocIndex);
				
				// An empty title gets text size 1 so the blank TextView takes almost no height.
				if( strTocTitle.equals("") )
				{
				    this.viewHolder.mTv_Toc_Title.setTextSize(1);
				    this.viewHolder.mTv_Toc_Title.setText("");
				}
				else
				{
				    this.viewHolder.mTv_Toc_Title.setTextSize(nTitleTextSize);
				    this.viewHolder.mTv_Toc_Title.setText(strTocTitle);
				}
				
				LinearLayout.LayoutParams  param_Toc_Title_Margin2 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title_Margin2.getLayoutParams();
				param_Toc_Title_Margin2.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Title_Margin2.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_8dp));
				this.viewHolder.mTv_Toc_Title_Margin2.setLayoutParams(param_Toc_Title_Margin2);  

				LinearLayout.LayoutParams  param_Toc_Separate_Margin1 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Separate_Margin1.getLayoutParams();
				param_Toc_Separate_Margin1.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Separate_Margin1.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_8dp));
				this.viewHolder.mTv_Toc_Separate_Margin1.setLayoutParams(param_Toc_Separate_Margin1);  

				LinearLayout root1 = (LinearLayout)this.viewHolder.mTv_Toc_Title_Margin1.getParent();
				root1.addView(this.viewHolder.mTv_Toc_Separate);
			}
			else if( noteItem.mStatusTocFrm == 1 ) 
			{
				LinearLayout.LayoutParams  param_Toc_Title_Margin1 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title_Margin1.getLayoutParams();
				param_Toc_Title_Margin1.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Title_Margin1.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_8dp));
				this.viewHolder.mTv_Toc_Title_Margin1.setLayoutParams(param_Toc_Title_Margin1);  

				LinearLayout.LayoutParams  param_Toc_Title         = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title.getLayoutParams();
				param_Toc_Title.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
				param_Toc_Title.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
				this.viewHolder.mTv_Toc_Title.setLayoutParams(param_Toc_Title);            // Modify size of TextView for Toc Title

				this.viewHolder.mTv_Toc_Title.setTextSize(nTitleTextSize);
				String strTocTitle = mBook.getTocTitle(noteItem.m_nTocIndex);
				this.viewHolder.mTv_Toc_Title.setText(strTocTitle);
				
				LinearLayout.LayoutParams  param_Toc_Title_Margin2 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title_Margin2.getLayoutParams();
				param_Toc_Title_Margin2.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Title_Margin2.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_8dp));
				this.viewHolder.mTv_Toc_Title_Margin2.setLayoutParams(param_Toc_Title_Margin2);  

				LinearLayout.LayoutParams  param_Toc_Separate_Margin1 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Separate_Margin1.getLayoutParams();
				param_Toc_Separate_Margin1.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Separate_Margin1.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_1dp));
				this.viewHolder.mTv_Toc_Separate_Margin1.setLayoutParams(param_Toc_Separate_Margin1);  
			}
			else if( noteItem.mStatusTocFrm == 2 )
			{
				LinearLayout.LayoutParams  param_Toc_Title_Margin1 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title_Margin1.getLayoutParams();
				param_Toc_Title_Margin1.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Title_Margin1.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_1dp));
				this.viewHolder.mTv_Toc_Title_Margin1.setLayoutParams(param_Toc_Title_Margin1);  

				LinearLayout.LayoutParams  param_Toc_Title         = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title.getLayoutParams();
				param_Toc_Title.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
				param_Toc_Title.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
				this.viewHolder.mTv_Toc_Title.setLayoutParams(param_Toc_Title);            // Modify size of TextView for Toc Title
				
				this.viewHolder.mTv_Toc_Title.setTextSize(1);
				this.viewHolder.mTv_Toc_Title.setText("");
				
				LinearLayout.LayoutParams  param_Toc_Title_Margin2 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title_Margin2.getLayoutParams();
				param_Toc_Title_Margin2.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Title_Margin2.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_1dp));
				this.viewHolder.mTv_Toc_Title_Margin2.setLayoutParams(param_Toc_Title_Margin2);  

				LinearLayout.LayoutParams  param_Toc_Separate_Margin1 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Separate_Margin1.getLayoutParams();
				param_Toc_Separate_Margin1.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Separate_Margin1.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_1dp));
				this.viewHolder.mTv_Toc_Separate_Margin1.setLayoutParams(param_Toc_Separate_Margin1);  
			}
			else
			{
				LinearLayout.LayoutParams  param_Toc_Title_Margin1 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title_Margin1.getLayoutParams();
				param_Toc_Title_Margin1.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Title_Margin1.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_1dp));
				this.viewHolder.mTv_Toc_Title_Margin1.setLayoutParams(param_Toc_Title_Margin1);  

				LinearLayout.LayoutParams  param_Toc_Title         = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title.getLayoutParams();
				param_Toc_Title.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
				param_Toc_Title.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
				this.viewHolder.mTv_Toc_Title.setLayoutParams(param_Toc_Title);            // Modify size of TextView for Toc Title
				
				this.viewHolder.mTv_Toc_Title.setTextSize(1);
				this.viewHolder.mTv_Toc_Title.setText("");

				LinearLayout.LayoutParams  param_Toc_Title_Margin2 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Title_Margin2.getLayoutParams();
				param_Toc_Title_Margin2.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Title_Margin2.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_1dp));
				this.viewHolder.mTv_Toc_Title_Margin2.setLayoutParams(param_Toc_Title_Margin2);  
				
				LinearLayout.LayoutParams  param_Toc_Separate_Margin1 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Toc_Separate_Margin1.getLayoutParams();
				param_Toc_Separate_Margin1.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				param_Toc_Separate_Margin1.height = (int)(m_Activity.getResources().getDimension(R.dimen.g_dim_8dp));
				this.viewHolder.mTv_Toc_Separate_Margin1.setLayoutParams(param_Toc_Separate_Margin1);  

				LinearLayout root1 = (LinearLayout)this.viewHolder.mTv_Toc_Title_Margin1.getParent();
				root1.addView(this.viewHolder.mTv_Toc_Separate);
			}

			// Lowercases the note's data for display, and replaces any name ending in an image
			// extension with "image". Example: "Cover.JPG" becomes "cover.jpg", matches ".jpg",
			// and is shown as "image".
			String strMainTitle = noteItem.m_strData.toLowerCase();
			if( strMainTitle.endsWith(".jpg") || strMainTitle.endsWith(".jpeg") || strMainTitle.endsWith(".gif") || strMainTitle.endsWith(".png") )
			    strMainTitle = "image";
			this.viewHolder.mTv_Content_1.setText(strMainTitle);
			this.viewHolder.mTv_Content_1.setTextSize(nTitleTextSize);
			
			// Bookmarks and highlights show only the type icon and blank the second line at text
			// size 1; memos also show their comment on that line.
			if( noteItem.mListType == ConfigValue.gListType_BookMark )
			{
				this.viewHolder.mImg_Type.setImageResource(R.drawable.booknote_mbookmark);
			    
				LinearLayout.LayoutParams  param_Content_2 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Content_2.getLayoutParams();
				param_Content_2.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
				param_Content_2.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
				this.viewHolder.mTv_Content_2.setLayoutParams(param_Content_2);
				
				this.viewHolder.mTv_Content_2.setTextSize(1);
				this.viewHolder.mTv_Content_2.setText("");
			}
			else if( noteItem.mListType == ConfigValue.gListType_Highlight )
			{
				this.viewHolder.mImg_Type.setImageResource(R.drawable.booknote_mpen);
				
				LinearLayout.LayoutParams  param_Content_2 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Content_2.getLayoutParams();
				param_Content_2.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
				param_Content_2.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
				this.viewHolder.mTv_Content_2.setLayoutParams(param_Content_2);

				this.viewHolder.mTv_Content_2.setTextSize(1);
				this.viewHolder.mTv_Content_2.setText("");
			}
			else if( noteItem.mListType == ConfigValue.gListType_Memo )
			{
				this.viewHolder.mImg_Type.setImageResource(R.drawable.booknote_mmemo);
				
				LinearLayout.LayoutParams  param_Content_2 = (LinearLayout.LayoutParams)this.viewHolder.mTv_Content_2.getLayoutParams();
				param_Content_2.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
				param_Content_2.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
				this.viewHolder.mTv_Content_2.setLayoutParams(param_Content_2);

				this.viewHolder.mTv_Content_2.setTextSize(nCommentTextSize);
				this.viewHolder.mTv_Content_2.setText(noteItem.m_strComment);
			    
				this.viewHolder.mTv_Content_2.setTextSize(nCommentTextSize);
			}
			
			this.viewHolder.mTv_Date.setText(noteItem.m_strDate);
            this.viewHolder.mTv_Date.setTextSize(nDateTextSize);
				
			ImageButton    delBtn = this.viewHolder.mImg_Delete;
			// The button's id becomes the row position, so the listener knows which entry to
			// delete.
			delBtn.setId(position);
			delBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    deleteBookNote(v.getId());
                }
            });
			return  view;	
		}

		/**
		 * Drops the inflater, holder and context references when the adapter is collected.
		 */
		@Override
		protected void finalize() throws Throwable
		{
			free();
			super.finalize();
		}
		
		private void free()
		{
			inflater        = null;
			viewHolder      = null;
			mContext        = null;
		}

		/**
		 * Cached child views of one row, stored in the row's tag.
		 */
		class ViewHolder
		{
			public  View         mTv_Toc_Title_Margin1         = null;
			public  TextView     mTv_Toc_Title                 = null;
			public  View         mTv_Toc_Title_Margin2         = null;
			public  TextView     mTv_Date                      = null;
			public  TextView     mTv_Content_1                 = null;
			public  TextView     mTv_Content_2                 = null;
			public  ImageView    mImg_Type                     = null;
			public  ImageButton  mImg_Delete                   = null;
			public  View         mTv_Toc_Separate_Margin1      = null;
			public  View         mTv_Toc_Separate              = null;
		}
	}

	/**
	 * Creates the list and adapter once. On the first call it finds the ListView and sets the
	 * adapter; on later calls it only notifies the adapter.
	 */
	public void initFirst()
	{
	    if( mBookNoteList == null )
	        mBookNoteList = new LinkedList<BookListsData>();

		if( mContentAdapter == null )
			mContentAdapter = new BooknoteAdapter(m_Activity);

		if( mContentListView == null )
		{
			mContentListView = (ListView)findViewById(R.id.evBooknote_Item_Listview);
			mContentListView.setAdapter(mContentAdapter);
		}
		else
			mContentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Binds the book and the BookMgr singleton (getView reads its mDeviceLayoutType), wires the
	 * four buttons to onClick, rebuilds the list, and shows either the list layout or the empty
	 * layout. Needs initFirst first.
	 */
	public void showContent( Book book )
	{
	    mBookMgr = BookMgr.getInstance();
		mBook    = book;
		
		mContentListView = (ListView)findViewById(R.id.evBooknote_Item_Listview);
		
		//init Buttons
		ImageButton  btn = (ImageButton)(findViewById(R.id.evBooknoteBookmark));
		btn.setOnClickListener(this);
		btn = (ImageButton)(findViewById(R.id.evBooknoteHighlight));
		btn.setOnClickListener(this);
		btn = (ImageButton)(findViewById(R.id.evBooknoteMemo));		
		btn.setOnClickListener(this);
		btn = (ImageButton)(findViewById(R.id.evBookNoteBtn_Apply));
		btn.setOnClickListener(this);
		
		mBookNoteList.clear();
		
		reInitTocArrangement();

		if( mBookNoteList.size() > 0 )
		{
			LinearLayout noteLat_yes = (LinearLayout)(findViewById(R.id.evBooknote_ItemLat_Yes));
			noteLat_yes.setVisibility(View.VISIBLE);
			LinearLayout noteLat_no = (LinearLayout)(findViewById(R.id.evBooknote_ItemLat_No));
			noteLat_no.setVisibility(View.INVISIBLE);
			// The item click listener is set only when there are items.
			mContentListView.setOnItemClickListener(mItemClickListener);
		}
		else
		{
			LinearLayout noteLat_yes = (LinearLayout)(findViewById(R.id.evBooknote_ItemLat_Yes));
			noteLat_yes.setVisibility(View.INVISIBLE);
			LinearLayout noteLat_no = (LinearLayout)(findViewById(R.id.evBooknote_ItemLat_No));
			noteLat_no.setVisibility(View.VISIBLE);
		}
		mContentAdapter.notifyDataSetChanged();
	}
    
    /**
     * Closes the menu and asks the activity to jump to the note, passing its TOC index, its index
     * in the book's own list for its type (List.indexOf gives -1 if absent), and the matching
     * touch region constant.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            m_Activity.showOpenBookMenu(false, false);
            
            BookListsData  noteItem = mBookNoteList.get(position);
            if( noteItem.mListType == ConfigValue.gListType_BookMark )
                m_Activity.changeToc(noteItem.m_nTocIndex, mBook.m_listBookMark.indexOf(noteItem), OpenBookView.TouchRegion_Lists_Bookmark);
            else if( noteItem.mListType == ConfigValue.gListType_Highlight )
                m_Activity.changeToc(noteItem.m_nTocIndex, mBook.m_listHighlight.indexOf(noteItem), OpenBookView.TouchRegion_Lists_Highlight);
            else if( noteItem.mListType == ConfigValue.gListType_Memo )
                m_Activity.changeToc(noteItem.m_nTocIndex, mBook.m_listMemo.indexOf(noteItem), OpenBookView.TouchRegion_Lists_Memo);
        }
    };
    
	/**
	 * Rebuilds mBookNoteList from the enabled kinds, sorts it, and tags group positions. Example:
	 * sorted TOC indexes [2,2,2,5,7,7] give states [1,2,3,0,1,3]. Each new index closes the
	 * previous item as 0 (if it was still 1) or 3, and the final item is closed after the loop.
	 */
	private void reInitTocArrangement()
	{
		mBookNoteList.clear();
		
		if( mIsOnBookmark == true )
		{
			List<BookListsData>  bookmarkList = mBook.getBookMarkList();
			
			for( BookListsData  item : bookmarkList )
				mBookNoteList.add(item);
		}

		if( mIsOnHighlight == true )
		{
			List<BookListsData>  highlightList = mBook.getHighlightList();
			
			for( BookListsData  item : highlightList )
				mBookNoteList.add(item);
		}

		if( mIsOnMemo == true )
		{
			List<BookListsData>  memoList = mBook.getMemoList();
			
			for( BookListsData  item : memoList )
				mBookNoteList.add(item);
		}

		// The grouping pass below only joins neighbouring items, so a TOC index whose items are
		// not adjacent after this sort forms more than one group.
		Collections.sort(mBookNoteList, new SortBookNote());
		
		// Mark each item's position within its TOC group:
		// 0 = only item, 1 = first, 2 = middle, 3 = last
		int      nTocIndex = -1;
		BookListsData pre       = null;

		for( BookListsData  data : mBookNoteList )
		{
			if( data.m_nTocIndex != nTocIndex )
			{
				if( pre != null)
				{
					if( pre.mStatusTocFrm == 1 )				
						pre.mStatusTocFrm = 0;
					else
						pre.mStatusTocFrm = 3;
				}

				data.mStatusTocFrm = 1;
				nTocIndex = data.m_nTocIndex;
			}
			else
				data.mStatusTocFrm = 2;

			pre = data;
		}

		// Closes the last group, which the loop only closes when a new index appears.
		if( pre != null )
			pre.mStatusTocFrm = (pre.mStatusTocFrm == 1) ? 0 : 3;
	}
    
	/**
	 * Called from a row's root click with the row id as the position; does the same jump as
	 * mItemClickListener.
	 */
	private void openBookNote( int position )
	{
		m_Activity.showOpenBookMenu(false, false);
		
		BookListsData  noteItem = mBookNoteList.get(position);
		if( noteItem.mListType == ConfigValue.gListType_BookMark )
			m_Activity.changeToc(noteItem.m_nTocIndex, mBook.m_listBookMark.indexOf(noteItem), OpenBookView.TouchRegion_Lists_Bookmark);
		else if( noteItem.mListType == ConfigValue.gListType_Highlight )
			m_Activity.changeToc(noteItem.m_nTocIndex, mBook.m_listHighlight.indexOf(noteItem), OpenBookView.TouchRegion_Lists_Highlight);
		else if( noteItem.mListType == ConfigValue.gListType_Memo )
			m_Activity.changeToc(noteItem.m_nTocIndex, mBook.m_listMemo.indexOf(noteItem), OpenBookView.TouchRegion_Lists_Memo);
	}

	/**
	 * Posts the delete at the front of the handler queue, so it runs after the click callback
	 * returns and ahead of other pending messages.
	 */
	private void deleteBookNote( int nIndex )
	{
        Message  newMsg = new Message();
        newMsg.what  = mMsgId_DeleteItem;
        newMsg.arg1  = nIndex;
        mMsgHandler.sendMessageAtFrontOfQueue(newMsg);
	}
        
    /**
     * Hands the note's type code, TOC index and date to the activity to delete it. An unknown type
     * returns before any rebuild or refresh. The list is then rebuilt from the Book, so it
     * reflects whatever the activity removed.
     */
    private void _deleteBookNote( int nIndex )
    {
		BookListsData  noteItem = mBookNoteList.get(nIndex);
		
		if( noteItem.mListType == ConfigValue.gListType_BookMark )
			m_Activity.deleteList(12002, noteItem.m_nTocIndex, noteItem.m_strDate);
		else if( noteItem.mListType == ConfigValue.gListType_Highlight )
			m_Activity.deleteList(12003, noteItem.m_nTocIndex, noteItem.m_strDate);
		else if( noteItem.mListType == ConfigValue.gListType_Memo )
			m_Activity.deleteList(12004, noteItem.m_nTocIndex, noteItem.m_strDate);
		else
		    return;

		reInitTocArrangement();
		
        // The refresh is posted to the front as well, so it runs straight after this message.
        Message  newMsg = new Message();
        newMsg.what  = mMsgId_DeleteItem_Refresh;
        mMsgHandler.sendMessageAtFrontOfQueue(newMsg);
    }

    private void _refreshAfterDeleteItem()
    {
		// With none left, the list is hidden behind the empty-state layout. The adapter is
		// notified either way, so the list's count stays in step with mBookNoteList.
		if( mBookNoteList.size() > 0 )
		{
			LinearLayout noteLat_yes = (LinearLayout)(findViewById(R.id.evBooknote_ItemLat_Yes));
			noteLat_yes.setVisibility(View.VISIBLE);
			LinearLayout noteLat_no = (LinearLayout)(findViewById(R.id.evBooknote_ItemLat_No));
			noteLat_no.setVisibility(View.INVISIBLE);
		}
		else
		{
			LinearLayout noteLat_yes = (LinearLayout)(findViewById(R.id.evBooknote_ItemLat_Yes));
			noteLat_yes.setVisibility(View.INVISIBLE);
			LinearLayout noteLat_no = (LinearLayout)(findViewById(R.id.evBooknote_ItemLat_No));
			noteLat_no.setVisibility(View.VISIBLE);
		}
		mContentAdapter.notifyDataSetChanged();
    }

	/**
	 * Returns true for every touch so the panel consumes it and views beneath it never receive it.
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event)
	{
			return true;
	}
}
