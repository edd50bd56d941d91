/*
 * Shows the child books of one selected group as a paged list of five rows. Each row is a
 * BookStyleListItemLat plus five TextViews for title, author, publisher, file type and size, and
 * an expiry label. init inflates the row layout once and caches the row views. changeContent(Book)
 * loads the group's child keys through BookMgr.selectDB_ChildBookKey into mBookKeyList and
 * computes the page count, and the movePage methods change mCurrentPageNum. showContent fills the
 * rows for the current page and writes "current / total" into the activity's page label, so init
 * must run before any content call because m_Manager is only set there.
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
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;

/**
 * Both constructors cast the context to LibActivity, so this view can only be created inside that
 * activity; a different context throws ClassCastException.
 */
public class LibBsChildList extends LinearLayout {
	//책리스트.
	List<String> mBookKeyList = new ArrayList<String>();

	//lib_definition : 라이브러리 액티비티
	LibActivity m_Activity = null;
	
	//lib_definition : Manger
	BookMgr m_Manager = null;
	
	//선택된 그룹.
	Book mGrpBook = null;
	
	//lib_paging : 콘텐츠 사이즈
	int mContentSizeCol = 6;
	/**
	 * mContentSizePage is the number of pages and mCurrentPageNum is the zero-based page shown;
	 * the change methods keep the page index within 0 to mContentSizePage-1, or at 0 when there
	 * are no pages.
	 */
	int mContentSizePage = 0;
	int mCurrentPageNum = 0;
	
	//책 보이는 부분.
	//lib_definition_book
	public BookStyleListItemLat mItem0 = null;
	public TextView mBookTv0_title = null;
	public TextView mBookTv0_author = null;
	public TextView mBookTv0_publisher = null;
	public TextView mBookTv0_filetype_size= null;
	public TextView mBookTv0_endDate = null;
	
	public BookStyleListItemLat mItem1 = null;
	public  TextView mBookTv1_title = null;
	public  TextView mBookTv1_author = null;
	public  TextView mBookTv1_publisher = null;
	public TextView mBookTv1_filetype_size= null;
	public TextView mBookTv1_endDate = null;
		
	public BookStyleListItemLat mItem2 = null;
	public  TextView mBookTv2_title = null;
	public  TextView mBookTv2_author = null;
	public  TextView mBookTv2_publisher = null;
	public TextView mBookTv2_filetype_size= null;
	public TextView mBookTv2_endDate = null;
	
	public BookStyleListItemLat mItem3 = null;
	public  TextView mBookTv3_title = null;
	public  TextView mBookTv3_author = null;
	public  TextView mBookTv3_publisher = null;
	public TextView mBookTv3_filetype_size= null;
	public  TextView mBookTv3_endDate = null;
	
	public BookStyleListItemLat mItem4 = null;
	public TextView mBookTv4_title = null;
	public TextView mBookTv4_author = null;
	public TextView mBookTv4_publisher = null;
	public TextView mBookTv4_filetype_size= null;
	public TextView mBookTv4_endDate = null;

	public LibBsChildList(Context context)
	{
		super(context);
		m_Activity = (LibActivity)context;
	}
	
	public LibBsChildList(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Activity = (LibActivity)context;
	}
	/**
	 * 초기화
	 * @param parent
	 */
	public void init(LinearLayout parent)
	{
		//라이브러리 정의.
		if (m_Manager == null)
		{
			// Five rows per page, matching the five row slots cached below; the initial value of 6
			// is replaced here before any paging is computed.
			mContentSizeCol = 5;
			
			m_Manager = BookMgr.getInstance();
			// The m_Manager null check makes init run its body only once, so a second call neither
			// re-inflates nor adds the row layout to the parent again.
			View v = LayoutInflater.from(getContext()).inflate(R.layout.lat_library_childstyle_list_item,null);
			mItem0 = (BookStyleListItemLat)v.findViewById(R.id.lib_bookstyle_listitem_lat_0);
			mBookTv0_title = (TextView)v.findViewById(R.id.lib_bc_ebook_TitleView_0);
			mBookTv0_author = (TextView)v.findViewById(R.id.lib_bc_ebook_Author_0);
			mBookTv0_publisher = (TextView)v.findViewById(R.id.lib_bc_ebook_Publisher_0);
			mBookTv0_filetype_size = (TextView)v.findViewById(R.id.lib_bc_ebook_Filetype_Size_0);
			mBookTv0_endDate = (TextView)v.findViewById(R.id.lib_bc_ebook_EndDate_0);

			mItem1 = (BookStyleListItemLat)v.findViewById(R.id.lib_bookstyle_listitem_lat_1);
			mBookTv1_title = (TextView)v.findViewById(R.id.lib_bc_ebook_TitleView_1);
			mBookTv1_author = (TextView)v.findViewById(R.id.lib_bc_ebook_Author_1);
			mBookTv1_publisher = (TextView)v.findViewById(R.id.lib_bc_ebook_Publisher_1);
			mBookTv1_filetype_size = (TextView)v.findViewById(R.id.lib_bc_ebook_Filetype_Size_1);
			mBookTv1_endDate =(TextView)v.findViewById(R.id.lib_bc_ebook_EndDate_1);

			mItem2 = (BookStyleListItemLat)v.findViewById(R.id.lib_bookstyle_listitem_lat_2);
			mBookTv2_title = (TextView)v.findViewById(R.id.lib_bc_ebook_TitleView_2);
			mBookTv2_author = (TextView)v.findViewById(R.id.lib_bc_ebook_Author_2);
			mBookTv2_publisher = (TextView)v.findViewById(R.id.lib_bc_ebook_Publisher_2);
			mBookTv2_filetype_size = (TextView)v.findViewById(R.id.lib_bc_ebook_Filetype_Size_2);
			mBookTv2_endDate = (TextView)v.findViewById(R.id.lib_bc_ebook_EndDate_2);

			mItem3 = (BookStyleListItemLat)v.findViewById(R.id.lib_bookstyle_listitem_lat_3);
			mBookTv3_title = (TextView)v.findViewById(R.id.lib_bc_ebook_TitleView_3);
			mBookTv3_author = (TextView)v.findViewById(R.id.lib_bc_ebook_Author_3);
			mBookTv3_publisher = (TextView)v.findViewById(R.id.lib_bc_ebook_Publisher_3);
			mBookTv3_filetype_size = (TextView)v.findViewById(R.id.lib_bc_ebook_Filetype_Size_3);
			mBookTv3_endDate = (TextView)v.findViewById(R.id.lib_bc_ebook_EndDate_3);
			
			mItem4 = (BookStyleListItemLat)v.findViewById(R.id.lib_bookstyle_listitem_lat_4);
			mBookTv4_title = (TextView)v.findViewById(R.id.lib_bc_ebook_TitleView_4);
			mBookTv4_author = (TextView)v.findViewById(R.id.lib_bc_ebook_Author_4);
			mBookTv4_publisher = (TextView)v.findViewById(R.id.lib_bc_ebook_Publisher_4);
			mBookTv4_filetype_size = (TextView)v.findViewById(R.id.lib_bc_ebook_Filetype_Size_4);
			mBookTv4_endDate = (TextView)v.findViewById(R.id.lib_bc_ebook_EndDate_4);


			// The row layout is inflated without a root, so its size comes only from these
			// MATCH_PARENT params given when it is attached.
			parent.addView(v, LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT);

		}
	}
	/**
	 * 컨텐츠 변경. - 현재 컨텐츠에 맞게 다시 갱신.
	 */
	public void changeContent()
	{
		if (mGrpBook != null)
		{
			mContentSizeCol = 5;
			
			// The list is emptied first so keys from an earlier query do not stay mixed into the
			// new page count.
			mBookKeyList.clear();
			m_Manager.selectDB_ChildBookKey(m_Activity, mGrpBook.getKey(), mBookKeyList);
			int nEBookSize00 = mBookKeyList.size();
			// Ceiling division: 12 keys at 5 per page gives 12/5 = 2 with remainder 2, so the
			// count is raised to 3 pages.
			mContentSizePage = nEBookSize00 / mContentSizeCol;
			if ((nEBookSize00 % mContentSizeCol) > 0)
				++mContentSizePage;
			// Keeps the page valid after the list shrinks: on page index 3 with 8 keys left (2
			// pages) it becomes 1; with 0 keys it becomes -1 and the next check sets it to 0, so
			// the label reads "1 / 0".
			if (mCurrentPageNum >= mContentSizePage)
				mCurrentPageNum = mContentSizePage - 1;
			if (mCurrentPageNum < 0)
				mCurrentPageNum = 0;
			showContent();
		}
	}
	/**
	 * 콘텐츠 갱신.
	 */
	public void refreshContent()
	{
		// Redraws from the cached keys without querying again, for when book data changed but the
		// group's membership did not.
		if (mGrpBook != null)
		{
			showContent();
		}
	}
	/**
	 * 컨텐츠 변경
	 * @param bk: 선택된 그룹 아이템.
	 */
	public void changeContent(Book bk)
	{
		// The group is stored even when null, which makes later calls to changeContent() and
		// refreshContent() do nothing until a group is set again.
		mGrpBook = bk;
		if (bk != null)
		{
			mBookKeyList.clear();
			m_Manager.selectDB_ChildBookKey(m_Activity, bk.getKey(), mBookKeyList);
			int nEBookSize00 = mBookKeyList.size();
			mContentSizePage = nEBookSize00 / mContentSizeCol;
			if ((nEBookSize00 % mContentSizeCol) > 0)
				++mContentSizePage;
			// A newly chosen group always opens on its first page.
			mCurrentPageNum = 0;
			showContent();
		}
		else if (mBookKeyList.size() > 0)
		{
			// With no group, the keys already held are re-paged and shown from the first page; if
			// none are held, nothing is redrawn.
			int nEBookSize00 = mBookKeyList.size();
			mContentSizePage = nEBookSize00 / mContentSizeCol;
			if ((nEBookSize00 % mContentSizeCol) > 0)
				++mContentSizePage;
			mCurrentPageNum = 0;
			showContent();
		}
	}
	/**
	 * 처음 페이지로...
	 */
	public void movePageFirst()
	{
		int k = 0;
		// Redraws only when the page actually changes, so repeated presses on the first page cost
		// nothing.
		if (k != mCurrentPageNum)
		{
			mCurrentPageNum = k;
			showContent();
		}
	}
	/**
	 * 이전 페이지로...
	 */
	public void movePagePrev()
	{
		int k = mCurrentPageNum;

		// Going back from page 0 stays on 0, which leaves k equal to the current page and skips
		// the redraw.
		if (--k < 0)
			k = 0;
		if (k != mCurrentPageNum)
		{
			mCurrentPageNum = k;
			showContent();
		}
	}
	/**
	 * 다음 페이지로...
	 */
	public void movePageNext()
	{
		int k = mCurrentPageNum;
		
		// Clamped to the last page; when there are no pages k becomes -1 here and the next check
		// raises it to 0.
		if (++k >= mContentSizePage)
			k = mContentSizePage - 1;
		if (k < 0)
			k = 0;
		
		if (k != mCurrentPageNum)
		{
			mCurrentPageNum = k;
			showContent();
		}
	}
	/**
	 * 마지막 페이지로..
	 */
	public void movePageLast()
	{
		// The last page index is pages minus one, for example 2 for 12 keys at 5 per page, and 0
		// when the list is empty.
		int k = mContentSizePage - 1;
		if (k < 0)
			k = 0;
		if (k != mCurrentPageNum)
		{
			mCurrentPageNum = k;
			showContent();
		}
	}
	/**
	 * 콘텐츠 표시.
	 */
	private void showContent()
	{
		// The label sits in the activity, not in this view; on page index 1 of 3 pages it reads "2
		// / 3".
		TextView tvPage = (TextView)m_Activity.findViewById(R.id.Lib_Lbl_CurrentPage);
		tvPage.setText(new StringBuilder(Integer.toString(mCurrentPageNum + 1))
		.append(" / ").append(Integer.toString(mContentSizePage))
		.toString());

		//줄단위 표시.
		BookMgr bkMgr = BookMgr.getInstance();
		
		int k = -1;
		
		// Page index 2 with 5 rows covers keys 10 to 14, while k counts the row slot 0 to 4 within
		// the page.
		int nStartIndex = mContentSizeCol * mCurrentPageNum;
		int nEndIndex = nStartIndex + mContentSizeCol - 1;				

		for (int m=nStartIndex; m<=nEndIndex; m++)
		{
			k++;
			String strBookKey = "";
			
			// Slots past the end of the list pass an empty key; whatever getBook returns for it, a
			// null result or a swallowed exception leaves ebook null and the row is cleared below.
			if (m < mBookKeyList.size())
				strBookKey = mBookKeyList.get(m);
			
			Book ebook = null;
			try {
				ebook = bkMgr.getBook(strBookKey);
			} catch (Exception e) {
			}

			if (ebook != null) {
				String strEndDate = "";
				// An expiry label is built only for single-type books bought as flat rate or rent;
				// every other book gets an empty label.
				if (ebook.mGrpType == ConfigValue.gGrpType_Single)
				{
					if (ebook.mBuyType == ConfigValue.gBuyType_Store_Flatrate ||
							ebook.mBuyType == ConfigValue.gBuyType_Store_Rent)
					{
						// A read-only date containing "9999" is treated as having no end, so the
						// label stays empty.
						if (ebook.mRODate_YMD.indexOf("9999")>=0)
						{
							// 무기한: 만료일 표시 없음
						}
						else if (ebook.mROTime < bkMgr.mServerTime
									&& bkMgr.mServerTime != 0) // 사용기간 만료
						{
							strEndDate = "  |  기간만료";
						}
						else // 사용기간 일반
						{
							//[mRODate_YMD]가 사용 만료 날짜임.
							strEndDate = ebook.mRODate_YMD.substring(5, 10);
							strEndDate = "  |  만료일 : " + strEndDate.replace("-", ".") + " " + ebook.mRODate_HM + "까지";
							
						}
					}
				}
				
				// k picks which of the five cached rows to fill; the five branches are identical
				// apart from the row, so a format change must be made in all of them.
				if (k == 0)
				{	
					mItem0.setBook(ebook);
					mBookTv0_title.setText(ebook.mTitle);
					// An empty author shows nothing; otherwise " 지음" is appended after the name.
					if (ebook.mAuthor.equals(""))
						mBookTv0_author.setText("");
					else
						mBookTv0_author
							.setText(new StringBuilder(ebook.mAuthor)
								.append(" 지음").toString());
					// The "  |  " separator is prefixed only when a publisher exists, so an empty
					// publisher leaves no stray divider.
					if (!ebook.mPublisher.equals(""))
						mBookTv0_publisher.setText(new StringBuilder("  |  ").append(ebook.mPublisher).toString());
					else
						mBookTv0_publisher.setText("");
					
					String strFileType = ebook.getFileType2Str();
					// Without a size only the type string is shown; with a size 3.2 the label
					// becomes the type followed by " | 3.2MB".
					if (ebook.getFileSize().equals(""))
						mBookTv0_filetype_size.setText(strFileType);
					else
						mBookTv0_filetype_size.setText(new StringBuilder(String.valueOf(strFileType))
							.append(" | ").append(ebook.getFileSize()).append("MB").toString());
					// Set on every filled row, even when empty, so an expiry label from the
					// previous page does not remain.
					mBookTv0_endDate.setText(strEndDate);
				}
				else if (k == 1)
				{
					mItem1.setBook(ebook);
					mBookTv1_title.setText(ebook.mTitle);
					if (ebook.mAuthor.equals(""))
						mBookTv1_author.setText("");
					else
						mBookTv1_author
							.setText(new StringBuilder(ebook.mAuthor)
								.append(" 지음").toString());
					if (!ebook.mPublisher.equals(""))
						mBookTv1_publisher.setText(new StringBuilder("  |  ").append(ebook.mPublisher).toString());
					else
						mBookTv1_publisher.setText("");
					
					String strFileType = ebook.getFileType2Str();
					if (ebook.getFileSize().equals(""))
						mBookTv1_filetype_size.setText(strFileType);
					else
						mBookTv1_filetype_size.setText(new StringBuilder(String.valueOf(strFileType))
							.append(" | ").append(ebook.getFileSize()).append("MB").toString());
					mBookTv1_endDate.setText(strEndDate);
				}
				else if (k == 2)
				{
					mItem2.setBook(ebook);
					mBookTv2_title.setText(ebook.mTitle);
					if (ebook.mAuthor.equals(""))
						mBookTv2_author.setText("");
					else
						mBookTv2_author
							.setText(new StringBuilder(ebook.mAuthor)
								.append(" 지음").toString());
					if (!ebook.mPublisher.equals(""))
						mBookTv2_publisher.setText(new StringBuilder("  |  ").append(ebook.mPublisher).toString());
					else
						mBookTv2_publisher.setText("");
					
					String strFileType = ebook.getFileType2Str();
					if (ebook.getFileSize().equals(""))
						mBookTv2_filetype_size.setText(strFileType);
					else
						mBookTv2_filetype_size.setText(new StringBuilder(String.valueOf(strFileType))
							.append(" | ").append(ebook.getFileSize()).append("MB").toString());
					mBookTv2_endDate.setText(strEndDate);
				}
				else if (k == 3)
				{
					mItem3.setBook(ebook);
					mBookTv3_title.setText(ebook.mTitle);
					if (ebook.mAuthor.equals(""))
						mBookTv3_author.setText("");
					else
						mBookTv3_author
							.setText(new StringBuilder(ebook.mAuthor)
								.append(" 지음").toString());
					if (!ebook.mPublisher.equals(""))
						mBookTv3_publisher.setText(new StringBuilder("  |  ").append(ebook.mPublisher).toString());
					else
						mBookTv3_publisher.setText("");
					
					String strFileType = ebook.getFileType2Str();
					if (ebook.getFileSize().equals(""))
						mBookTv3_filetype_size.setText(strFileType);
					else
						mBookTv3_filetype_size.setText(new StringBuilder(String.valueOf(strFileType))
							.append(" | ").append(ebook.getFileSize()).append("MB").toString());
					mBookTv3_endDate.setText(strEndDate);
				}
				else if (k == 4)
				{
					mItem4.setBook(ebook);
					mBookTv4_title.setText(ebook.mTitle);
					if (ebook.mAuthor.equals(""))
						mBookTv4_author.setText("");
					else
						mBookTv4_author
							.setText(new StringBuilder(ebook.mAuthor)
								.append(" 지음").toString());
					if (!ebook.mPublisher.equals(""))
						mBookTv4_publisher.setText(new StringBuilder("  |  ").append(ebook.mPublisher).toString());
					else
						mBookTv4_publisher.setText("");
					
					String strFileType = ebook.getFileType2Str();
					if (ebook.getFileSize().equals(""))
						mBookTv4_filetype_size.setText(strFileType);
					else
						mBookTv4_filetype_size.setText(new StringBuilder(String.valueOf(strFileType))
							.append(" | ").append(ebook.getFileSize()).append("MB").toString());
					mBookTv4_endDate.setText(strEndDate);
				}
			}
			else
			{
				// Rows with no book on this page, as on a short last page, are reset to a null
				// book and blank text so nothing from the previous page stays visible.
				if (k == 0) {
					mItem0.setBook(null);
					mBookTv0_title.setText(""); mBookTv0_author.setText(""); mBookTv0_publisher.setText("");
					mBookTv0_filetype_size.setText("");
					mBookTv0_endDate.setText(""); 
				}
				else if (k == 1) { 
					mItem1.setBook(null);
					mBookTv1_title.setText(""); mBookTv1_author.setText(""); mBookTv1_publisher.setText("");
					mBookTv1_filetype_size.setText("");
					mBookTv1_endDate.setText(""); 
				}
				else if (k == 2) {
					mItem2.setBook(null);
					mBookTv2_title.setText(""); mBookTv2_author.setText(""); mBookTv2_publisher.setText("");
					mBookTv2_filetype_size.setText("");
					mBookTv2_endDate.setText(""); 
				}
				else if (k == 3) {
					mItem3.setBook(null);
					mBookTv3_title.setText(""); mBookTv3_author.setText(""); mBookTv3_publisher.setText("");
					mBookTv3_filetype_size.setText("");
					mBookTv3_endDate.setText(""); 
				}
				else if (k == 4) {
					mItem4.setBook(null);
					mBookTv4_title.setText(""); mBookTv4_author.setText(""); mBookTv4_publisher.setText("");
					mBookTv4_filetype_size.setText("");
					mBookTv4_endDate.setText(""); 
				}
			}
		}
	}
}
