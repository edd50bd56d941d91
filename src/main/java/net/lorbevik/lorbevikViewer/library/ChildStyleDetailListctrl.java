/*
 * Shows the child books of one selected book as pages of ten fixed slots, each slot with a cover
 * item, a title and an import date. init inflates the item layout once, binds the ten slots and
 * adds the layout to the given parent. changeContent loads the child keys through BookMgr, works
 * out the page count and draws the first page. The move methods clamp the target page and redraw
 * only when it changes. Every redraw goes through showContent, which reads mBookKeyList,
 * mCurrentPageNum and mContentSizePage.
 */
package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LanreRo.Eink.R;

import java.util.ArrayList;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;

public class ChildStyleDetailListctrl extends LinearLayout {
	/**
	 * Set from the constructor context, so this view must be created inside a LibActivity or the
	 * cast throws ClassCastException.
	 */
	LibActivity				m_Activity				= null;
	BookMgr					m_Manager				= null; // Book Manager

	/**
	 * Keys of the child books of the book last passed to changeContent; showContent indexes into
	 * this list page by page.
	 */
	List<String>			mBookKeyList			= new ArrayList<String>();
	/**
	 * Slots per page; showContent maps only offsets 0 to 9 onto the slot fields, so this must stay
	 * at 10 to match them.
	 */
	int						mContentSizeCol			= 10;
	/**
	 * Page count, rounded up from the key count; 0 when the book has no children.
	 */
	int						mContentSizePage		= 0;
	/**
	 * Zero-based page index; the page label shows it plus one.
	 */
	int						mCurrentPageNum			= 0;

	// 뷰 컨트롤들
	public BookStyleListItemLat mBook0_lat			= null;
	public BookStyleListItemLat mBook1_lat			= null;
	public BookStyleListItemLat mBook2_lat			= null;
	public BookStyleListItemLat mBook3_lat			= null;
	public BookStyleListItemLat mBook4_lat			= null;
	public BookStyleListItemLat mBook5_lat			= null;
	public BookStyleListItemLat mBook6_lat			= null;
	public BookStyleListItemLat mBook7_lat			= null;
	public BookStyleListItemLat mBook8_lat			= null;
	public BookStyleListItemLat mBook9_lat			= null;

	/**
	 * Title and import date labels, one pair per slot, filled alongside the matching
	 * BookStyleListItemLat.
	 */
	public TextView 			mBookTv0_title 		= null;
	public TextView 			mBookTv0_importdate 	= null;
	public TextView 			mBookTv1_title 		= null;
	public TextView 			mBookTv1_importdate 	= null;
	public TextView 			mBookTv2_title 		= null;
	public TextView 			mBookTv2_importdate 	= null;
	public TextView 			mBookTv3_title 		= null;
	public TextView 			mBookTv3_importdate 	= null;
	public TextView 			mBookTv4_title 		= null;
	public TextView 			mBookTv4_importdate 	= null;
	public TextView 			mBookTv5_title 		= null;
	public TextView 			mBookTv5_importdate 	= null;
	public TextView 			mBookTv6_title 		= null;
	public TextView 			mBookTv6_importdate 	= null;
	public TextView 			mBookTv7_title 		= null;
	public TextView 			mBookTv7_importdate 	= null;
	public TextView 			mBookTv8_title 		= null;
	public TextView 			mBookTv8_importdate 	= null;
	public TextView 			mBookTv9_title 		= null;
	public TextView 			mBookTv9_importdate 	= null;

	public ChildStyleDetailListctrl( Context context )
	{
		super( context );

		// Same cast as in the other two constructors, so inflating this view from XML also needs a
		// LibActivity context.
		m_Activity = (LibActivity)context;
	}

	public ChildStyleDetailListctrl( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		m_Activity = (LibActivity)context;
	}

	public ChildStyleDetailListctrl( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );

		m_Activity = (LibActivity)context;
	}

	// 레이아웃 XML을 받아서 Book Item을 LinearLayout으로 추가.
	public void init( LinearLayout listParent )
	{
		// Must run before changeContent, which uses m_Manager, and before showContent, which
		// writes into the slot fields set here. Runs only once: m_Manager marks it done.
		if( m_Manager != null ) return;
		m_Manager 	= BookMgr.getInstance();

		// Inflated with no parent and attached to listParent at the end of init, so it fills the
		// caller's container and not this view.
		View v = LayoutInflater.from( getContext() ).inflate( R.layout.lat_library_childstyle_detail_item, null );

		mBook0_lat 	= (BookStyleListItemLat)v.findViewById( R.id.lib_bookstyle_listitem_lat_0 );
		mBook1_lat 	= (BookStyleListItemLat)v.findViewById( R.id.lib_bookstyle_listitem_lat_1 );
		mBook2_lat 	= (BookStyleListItemLat)v.findViewById( R.id.lib_bookstyle_listitem_lat_2 );
		mBook3_lat 	= (BookStyleListItemLat)v.findViewById( R.id.lib_bookstyle_listitem_lat_3 );
		mBook4_lat 	= (BookStyleListItemLat)v.findViewById( R.id.lib_bookstyle_listitem_lat_4 );
		mBook5_lat 	= (BookStyleListItemLat)v.findViewById( R.id.lib_bookstyle_listitem_lat_5 );
		mBook6_lat 	= (BookStyleListItemLat)v.findViewById( R.id.lib_bookstyle_listitem_lat_6 );
		mBook7_lat 	= (BookStyleListItemLat)v.findViewById( R.id.lib_bookstyle_listitem_lat_7 );
		mBook8_lat 	= (BookStyleListItemLat)v.findViewById( R.id.lib_bookstyle_listitem_lat_8 );
		mBook9_lat 	= (BookStyleListItemLat)v.findViewById( R.id.lib_bookstyle_listitem_lat_9 );

		mBookTv0_title 			= (TextView)v.findViewById( R.id.lib_bc_ebook_TitleView_0 );
		mBookTv0_importdate 	= (TextView)v.findViewById( R.id.lib_bc_ebook_importDate_0 );
		mBookTv1_title 			= (TextView)v.findViewById( R.id.lib_bc_ebook_TitleView_1 );
		mBookTv1_importdate 	= (TextView)v.findViewById( R.id.lib_bc_ebook_importDate_1 );
		mBookTv2_title 			= (TextView)v.findViewById( R.id.lib_bc_ebook_TitleView_2 );
		mBookTv2_importdate 	= (TextView)v.findViewById( R.id.lib_bc_ebook_importDate_2 );
		mBookTv3_title 			= (TextView)v.findViewById( R.id.lib_bc_ebook_TitleView_3 );
		mBookTv3_importdate 	= (TextView)v.findViewById( R.id.lib_bc_ebook_importDate_3 );
		mBookTv4_title 			= (TextView)v.findViewById( R.id.lib_bc_ebook_TitleView_4 );
		mBookTv4_importdate 	= (TextView)v.findViewById( R.id.lib_bc_ebook_importDate_4 );
		mBookTv5_title 			= (TextView)v.findViewById( R.id.lib_bc_ebook_TitleView_5 );
		mBookTv5_importdate 	= (TextView)v.findViewById( R.id.lib_bc_ebook_importDate_5 );
		mBookTv6_title 			= (TextView)v.findViewById( R.id.lib_bc_ebook_TitleView_6 );
		mBookTv6_importdate 	= (TextView)v.findViewById( R.id.lib_bc_ebook_importDate_6 );
		mBookTv7_title 			= (TextView)v.findViewById( R.id.lib_bc_ebook_TitleView_7 );
		mBookTv7_importdate 	= (TextView)v.findViewById( R.id.lib_bc_ebook_importDate_7 );
		mBookTv8_title 			= (TextView)v.findViewById( R.id.lib_bc_ebook_TitleView_8 );
		mBookTv8_importdate 	= (TextView)v.findViewById( R.id.lib_bc_ebook_importDate_8 );
		mBookTv9_title 			= (TextView)v.findViewById( R.id.lib_bc_ebook_TitleView_9 );
		mBookTv9_importdate 	= (TextView)v.findViewById( R.id.lib_bc_ebook_importDate_9 );

		listParent.addView( v, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
	}

	public void changeContent( Book bk )
	{
		mBookKeyList.clear();
		// Refills the key list from the database for the parent book's key; the list is cleared
		// first so keys from the previous book do not remain.
		m_Manager.selectDB_ChildBookKey( m_Activity, bk.getKey(), mBookKeyList );

		int nEBookSize00 = mBookKeyList.size();

		// Ceiling division by the slot count: 23 keys give 2 plus 1 for the remainder, so 3 pages;
		// 20 keys give exactly 2; 0 keys give 0.
		mContentSizePage 	= nEBookSize00 / mContentSizeCol;
		if( (nEBookSize00 % mContentSizeCol) > 0 ) {
			mContentSizePage 	+= 1;
		}

		// Another book starts at its first page.
		mCurrentPageNum = 0;
		showContent();
	}

	public void movePageFirst()
	{
		int targetPage = 0;

		if( targetPage != mCurrentPageNum ) {
			mCurrentPageNum = 0;
			showContent();
		}
	}

	public void movePagePrev()
	{
		int targetPage = mCurrentPageNum;
		// On page 0 the target stays 0, so nothing is redrawn.
		if( (targetPage-1) >= 0 ) {
			targetPage--;
		}

		if( targetPage != mCurrentPageNum ) {
			mCurrentPageNum = targetPage;
			showContent();
		}
	}

	public void movePageNext()
	{
		int targetPage = mCurrentPageNum;
		// With 3 pages, page 2 stays at 2. With 0 pages the else branch gives -1, which the next
		// check raises to 0.
		if( (targetPage+1) < mContentSizePage ) {
			targetPage++;
		}
		else {
			targetPage = mContentSizePage - 1;
		}
		if( targetPage < 0 ) {
			targetPage = 0;
		}

		if( targetPage != mCurrentPageNum ) {
			mCurrentPageNum = targetPage;
			showContent();
		}
	}

	public void movePageLast()
	{
		// Empty list gives -1 here, clamped to page 0 so the index never goes negative.
		int targetPage = mContentSizePage - 1;
		if( targetPage < 0 ) {
			targetPage = 0;
		}
		if( targetPage != mCurrentPageNum ) {
			mCurrentPageNum = targetPage;
			showContent();
		}
	}

	/**
	 * Redraws the current page without reloading keys or resetting the page.
	 */
	public void refreshContent()
	{
		showContent();
	}

	private void showContent()
	{
		// 전체 페이지 수, 현재 페이지 업데이트
		TextView tvPage = (TextView)m_Activity.findViewById( R.id.Lib_Lbl_CurrentPage );
		// Label reads "current / total" with a 1-based current page; for a book with no children
		// it reads "1 / 0".
		tvPage.setText( new StringBuilder( Integer.toString( mCurrentPageNum+1 ) ).append( " / " )
						.append( Integer.toString( mContentSizePage ) ).toString() );

		BookMgr bkMgr	 = BookMgr.getInstance();

		// Page 2 covers list indexes 20 to 29, with k running 0 to 9 as the slot offset.
		int nStartIndex = mCurrentPageNum * mContentSizeCol;
		int nEndIndex 	= nStartIndex + mContentSizeCol - 1;

		int k=-1;
		for( int m = nStartIndex ; m <= nEndIndex ; ++m )
		{
			k++;

			// Indexes past the end of the list keep an empty key; the slot is then blanked if
			// getBook returns null or throws.
			String strBookKey = "";
			if( m < mBookKeyList.size() ) {
				strBookKey = mBookKeyList.get( m );
			}
			Book ebook = null;
			// Any exception from getBook is treated like a missing book, so one bad key blanks
			// only its own slot.
			try {
				ebook = bkMgr.getBook( strBookKey );
			}
			catch( Exception e_getbook ) {
				ebook = null;
			}

			if( ebook != null )
			{
				if( k == 0 )
				{
					mBook0_lat.setBook( ebook );
					mBookTv0_title.setText( ebook.mTitle );
					mBookTv0_importdate.setText( ebook.mRegDate_YMD );
				}
				else if( k == 1 )
				{
						mBook1_lat.setBook( ebook );
						mBookTv1_title.setText( ebook.mTitle );
						mBookTv1_importdate.setText( ebook.mRegDate_YMD );
				}
				else if( k == 2 )
				{
							mBook2_lat.setBook( ebook );
							mBookTv2_title.setText( ebook.mTitle );
							mBookTv2_importdate.setText( ebook.mRegDate_YMD );
				}
				else if( k == 3 )
				{
								mBook3_lat.setBook( ebook );
								mBookTv3_title.setText( ebook.mTitle );
								mBookTv3_importdate.setText( ebook.mRegDate_YMD );
				}
				else if( k == 4 )
				{
									mBook4_lat.setBook( ebook );
									mBookTv4_title.setText( ebook.mTitle );
									mBookTv4_importdate.setText( ebook.mRegDate_YMD );
				}
				else if( k == 5 )
				{
										mBook5_lat.setBook( ebook );
										mBookTv5_title.setText( ebook.mTitle );
										mBookTv5_importdate.setText( ebook.mRegDate_YMD );
				}
				else if( k == 6 )
				{
											mBook6_lat.setBook( ebook );
											mBookTv6_title.setText( ebook.mTitle );
											mBookTv6_importdate.setText( ebook.mRegDate_YMD );
				}
				else if( k == 7 )
				{
												mBook7_lat.setBook( ebook );
												mBookTv7_title.setText( ebook.mTitle );
												mBookTv7_importdate.setText( ebook.mRegDate_YMD );
				}
				else if( k == 8 )
				{
													mBook8_lat.setBook( ebook );
													mBookTv8_title.setText( ebook.mTitle );
													mBookTv8_importdate.setText( ebook.mRegDate_YMD );
				}
				else if( k == 9 )
				{
														mBook9_lat.setBook( ebook );
														mBookTv9_title.setText( ebook.mTitle );
														mBookTv9_importdate.setText( ebook.mRegDate_YMD );
				}
			}
			else {
				// Blanking is needed because the slots are reused across pages; without it, the
				// last page would keep books from the previous page.
				if( k == 0 )
				{
					mBook0_lat.setBook( null );
					mBookTv0_title.setText( "" );
					mBookTv0_importdate.setText( "" );
				}
				else if( k == 1 )
				{
						mBook1_lat.setBook( null );
						mBookTv1_title.setText( "" );
						mBookTv1_importdate.setText( "" );
				}
				else if( k == 2 )
				{
							mBook2_lat.setBook( null );
							mBookTv2_title.setText( "" );
							mBookTv2_importdate.setText( "" );
				}
				else if( k == 3 )
				{
								mBook3_lat.setBook( null );
								mBookTv3_title.setText( "" );
								mBookTv3_importdate.setText( "" );
				}
				else if( k == 4 )
				{
									mBook4_lat.setBook( null );
									mBookTv4_title.setText( "" );
									mBookTv4_importdate.setText( "" );
				}
				else if( k == 5 )
				{
										mBook5_lat.setBook( null );
										mBookTv5_title.setText( "" );
										mBookTv5_importdate.setText( "" );
				}
				else if( k == 6 )
				{
											mBook6_lat.setBook( null );
											mBookTv6_title.setText( "" );
											mBookTv6_importdate.setText( "" );
				}
				else if( k == 7 )
				{
												mBook7_lat.setBook( null );
												mBookTv7_title.setText( "" );
												mBookTv7_importdate.setText( "" );
				}
				else if( k == 8 )
				{
													mBook8_lat.setBook( null );
													mBookTv8_title.setText( "" );
													mBookTv8_importdate.setText( "" );
				}
				else if( k == 9 )
				{
														mBook9_lat.setBook( null );
														mBookTv9_title.setText( "" );
														mBookTv9_importdate.setText( "" );
				}
			}
		}
	}
}
