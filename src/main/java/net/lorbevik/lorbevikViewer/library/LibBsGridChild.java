/*
 * Shows one page of a book group's children as a fixed cover grid of two rows of three and lets
 * the caller page through it. init inflates the grid layout once and binds its six cover slots.
 * changeContent(Book) loads the group's child keys from the manager's database and resets to the
 * first page, while the move methods and refreshContent only change or redraw the current page.
 * Each of these ends in showContent, which writes the page label into the hosting activity and
 * fills each slot from the manager's book lookup. The state shared across calls is the key list,
 * the page count, the current page and the selected group.
 */
package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.graphics.Color;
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
 * The constructors require a LibActivity context. init must run before either changeContent
 * overload, because those read m_Manager, which init sets.
 */
public class LibBsGridChild extends LinearLayout {
	
	/**
	 * Items per page, used to slice the key list. The default is replaced by the manager's column
	 * size every time content is loaded.
	 */
	int mContentSizeCol = 6;
	/**
	 * Number of pages for the loaded key list, rounded up. It is 0 when the group has no children.
	 */
	int mContentSizePage = 0;
	/**
	 * Zero-based page index. showContent displays it plus one.
	 */
	int mCurrentPageNum = 0;
	
	LibActivity m_Activity = null;
	BookMgr m_Manager = null;
	
	/**
	 * Child book keys of the current group, in the order the manager's query fills them. The list
	 * is cleared and refilled on every load.
	 */
	List<String> mBookKeyList = new ArrayList<String>();
	
	/**
	 * Group whose children are shown. It stays null until changeContent(Book) runs, and while it
	 * is null the no-argument changeContent and refreshContent do nothing.
	 */
	Book mGrpBook = null;
	
	/**
	 * Cover slots and their date, size and title labels, named by row then column: 10 to 12 fill
	 * slots 0 to 2 of a page, and 20 to 22 fill slots 3 to 5.
	 */
	public BookView mBookView10 = null;
	public BookView mBookView11 = null;
	public BookView mBookView12 = null;
	public TextView mBookTv10_title = null;
	public TextView mBookTv10_bksize = null;
	public TextView mBookTv10_enddate = null;
	public TextView mBookTv11_title = null;
	public TextView mBookTv11_bksize = null;
	public TextView mBookTv11_enddate = null;
	public TextView mBookTv12_title = null;
	public TextView mBookTv12_bksize = null;
	public TextView mBookTv12_enddate = null;
	public BookView mBookView20 = null;
	public BookView mBookView21 = null;
	public BookView mBookView22 = null;
	public TextView mBookTv20_title = null;
	public TextView mBookTv20_bksize = null;
	public TextView mBookTv20_enddate = null;
	public TextView mBookTv21_title = null;
	public TextView mBookTv21_bksize = null;
	public TextView mBookTv21_enddate = null;
	public TextView mBookTv22_title = null;
	public TextView mBookTv22_bksize = null;
	public TextView mBookTv22_enddate = null;
	
	public LibBsGridChild(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast throws ClassCastException unless the context is a LibActivity. The activity is
		// later used for the database query, resources and the page label.
		m_Activity = (LibActivity)context;
	}
	
	public LibBsGridChild(Context context) {
		super(context);
		m_Activity = (LibActivity)context;
	}
	
	public void init(LinearLayout parent) {
		// m_Manager also serves as the initialized flag, so repeated calls add no second copy of
		// the layout and keep the first set of slot references.
		if (m_Manager == null) {
			m_Manager = BookMgr.getInstance();
			
			// Inflated with no root and then added to the given parent rather than to this view,
			// so the slot views live wherever the caller places them.
			View childView = LayoutInflater.from(getContext()).inflate(R.layout.lat_library_childstyle_cover_item, null);

			mBookView10 = (BookView)childView.findViewById(R.id.lib_bs_ebook_item10);
			mBookView11 = (BookView)childView.findViewById(R.id.lib_bs_ebook_item11);
			mBookView12 = (BookView)childView.findViewById(R.id.lib_bs_ebook_item12);

			mBookTv10_enddate = (TextView)childView.findViewById(R.id.lib_bs_ebook_endDate10);
			mBookTv10_bksize = (TextView)childView.findViewById(R.id.lib_bs_book_totalSize10);
			mBookTv10_title = (TextView)childView.findViewById(R.id.lib_bs_ebook_TitleView10);

			mBookTv11_enddate = (TextView)childView.findViewById(R.id.lib_bs_ebook_endDate11);
			mBookTv11_bksize = (TextView)childView.findViewById(R.id.lib_bs_book_totalSize11);
			mBookTv11_title = (TextView)childView.findViewById(R.id.lib_bs_ebook_TitleView11);

			mBookTv12_enddate = (TextView)childView.findViewById(R.id.lib_bs_ebook_endDate12);
			mBookTv12_bksize = (TextView)childView.findViewById(R.id.lib_bs_book_totalSize12);
			mBookTv12_title = (TextView)childView.findViewById(R.id.lib_bs_ebook_TitleView12);

			mBookView20 = (BookView)childView.findViewById(R.id.lib_bs_ebook_item20);
			mBookView21 = (BookView)childView.findViewById(R.id.lib_bs_ebook_item21);
			mBookView22 = (BookView)childView.findViewById(R.id.lib_bs_ebook_item22);

			mBookTv20_enddate = (TextView)childView.findViewById(R.id.lib_bs_ebook_endDate20);
			mBookTv20_bksize = (TextView)childView.findViewById(R.id.lib_bs_book_totalSize20);
			mBookTv20_title = (TextView)childView.findViewById(R.id.lib_bs_ebook_TitleView20);

			mBookTv21_enddate = (TextView)childView.findViewById(R.id.lib_bs_ebook_endDate21);
			mBookTv21_bksize = (TextView)childView.findViewById(R.id.lib_bs_book_totalSize21);
			mBookTv21_title = (TextView)childView.findViewById(R.id.lib_bs_ebook_TitleView21);

			mBookTv22_enddate = (TextView)childView.findViewById(R.id.lib_bs_ebook_endDate22);
			mBookTv22_bksize = (TextView)childView.findViewById(R.id.lib_bs_book_totalSize22);
			mBookTv22_title = (TextView)childView.findViewById(R.id.lib_bs_ebook_TitleView22);
			
			// Added only after every slot reference has been bound.
			parent.addView(childView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
	}
	
	/**
	 * Reloads the key list for the current group but keeps mCurrentPageNum, moved back to the last
	 * page if the group has shrunk. It does nothing until
	 * changeContent(Book) has set a group.
	 */
	public void changeContent(){
		if (mGrpBook != null) {
			// Emptied before the query so that only the keys the query supplies remain in the
			// list.
			mBookKeyList.clear();
			// Re-read on each reload so that a changed column setting takes effect without
			// reselecting the group.
			mContentSizeCol = m_Manager.mBookshelfColumnSize;

			m_Manager.selectDB_ChildBookKey(m_Activity, mGrpBook.getKey(), mBookKeyList);

			int nEBookSize00 = mBookKeyList.size();
			mContentSizePage = nEBookSize00 / mContentSizeCol;
			// Rounds up: 14 keys at 6 per page give 14 / 6 = 2, plus one for the remainder of 2,
			// so 3 pages.
			if ((nEBookSize00 % mContentSizeCol)>0) mContentSizePage += 1;
			// Keeps the reader on the same page where possible. If the group shrank from 14 to 5
			// keys, the page count drops to 1 and page 2 becomes page 0. An empty group gives 0
			// pages, so the index first becomes -1 and the next check lifts it to 0.
			if (mCurrentPageNum >= mContentSizePage) mCurrentPageNum = mContentSizePage - 1;
			if (mCurrentPageNum < 0) mCurrentPageNum = 0;
			
			showContent();
		}
	}
	
	/**
	 * Redraws the current page from the existing key list without querying again. It picks up
	 * changes in the books the manager returns, but not children added or removed.
	 */
	public void refreshContent() {
		if (mGrpBook != null) {
			showContent();
		}
	}
	
	/**
	 * Unlike the no-argument overload, this needs a non-null book and always starts at the first
	 * page.
	 */
	public void changeContent(Book bk){
		mGrpBook = bk;
		
		mBookKeyList.clear();
		mContentSizeCol = m_Manager.mBookshelfColumnSize;

		m_Manager.selectDB_ChildBookKey(m_Activity, bk.getKey(), mBookKeyList);

		int nEBookSize00 = mBookKeyList.size();
		mContentSizePage = nEBookSize00 / mContentSizeCol;
		if ((nEBookSize00 % mContentSizeCol)>0) mContentSizePage += 1;
		
		mCurrentPageNum = 0;
		
		showContent();
	}
	
	public void movePageFirst() {
		int k = 0;
		
		// Each move method redraws only when the target page differs from the current one, so a
		// move at a boundary does no work.
		if (k != mCurrentPageNum) {
			mCurrentPageNum = k;
			showContent();
		}
	}
	
	public void movePagePrev(){
		int k = mCurrentPageNum;
		// Clamping to 0 makes a previous-page move on page 0 a no-op.
		k = k - 1; if (k <0) k = 0;
		
		if (k != mCurrentPageNum) {
			mCurrentPageNum = k;
			showContent();
		}
		
	}
	
	public void movePageNext(){
		int k = mCurrentPageNum;
		k = k + 1;
		// With 0 pages the bound is -1, so the next check brings k back to 0 and nothing is
		// redrawn.
		if (k >= mContentSizePage) {
			k = mContentSizePage - 1;
		}
		if (k < 0) k = 0;
		
		if (k != mCurrentPageNum) {
			mCurrentPageNum = k;
			showContent();
		}
	}
	
	public void movePageLast(){
		// Same clamp: an empty group keeps the index at 0.
		int k = mContentSizePage - 1;
		if (k < 0) k = 0;
		
		if (k != mCurrentPageNum) {
			mCurrentPageNum = k;
			showContent();
		}
	}
	
	private void showContent(){
		// The label view lives in the activity's layout, not in this grid, and must exist there.
		// With an empty group the label reads 1 / 0.
		TextView tvPage = (TextView)m_Activity.findViewById(R.id.Lib_Lbl_CurrentPage);
		tvPage.setText(Integer.toString(mCurrentPageNum + 1) + " / " + Integer.toString(mContentSizePage));
		
		int m, k, nStartIndex, nEndIndex;
	    BookMgr bkMgr = BookMgr.getInstance();
	    Book ebook = null;
	    String strBookKey = "";
	    
	    // Page 2 at 6 per page covers indices 12 through 17. Positions past the end of the key
	    // list get an empty key, which is still passed to getBook; unless that returns a book, the
	    // slot is blanked.
	    nStartIndex = mContentSizeCol * mCurrentPageNum;
	    nEndIndex = (nStartIndex + mContentSizeCol) - 1;
	    
		// k is the slot position on the grid (0..2 first row, 3..5 second row)
		k = -1;
		String strEndDate = "";
		// One pass per index of the page, with k counting the slot position from 0.
		for (m = nStartIndex; m <= nEndIndex ; m++) {
			k++;
			
			strBookKey = "";
			
			if (m < mBookKeyList.size()) {
				strBookKey = mBookKeyList.get(m);
			}
			
			// Reset on each pass so a failed lookup cannot reuse the previous slot's book. Any
			// exception from getBook is swallowed and the slot is drawn as empty.
			ebook = null;
			try {
				ebook = bkMgr.getBook(strBookKey);
			} catch(Exception e) {
				
			}
			
			if (ebook != null) {
				// Only single books of the flat-rate or rental buy types get a date label. Every
				// other book keeps this empty value.
				strEndDate = "";
				
				if (ebook.mGrpType == ConfigValue.gGrpType_Single) {
					if ((ebook.mBuyType == ConfigValue.gBuyType_Store_Flatrate) || (ebook.mBuyType == ConfigValue.gBuyType_Store_Rent)) {
						// A date field containing 9999 shows no label at all.
						if (ebook.mRODate_YMD.indexOf("9999") >= 0) {
							strEndDate = "";
						} else if ((ebook.mROTime < bkMgr.mServerTime) && (bkMgr.mServerTime != 0)) {
							strEndDate = "기간만료";
						} else {
							// Takes characters 5 to 9 of a YYYY-MM-DD string, giving MM-DD. The
							// hyphen then becomes a dot, and the hour-minute field and a fixed
							// suffix are appended.
							strEndDate = ebook.mRODate_YMD.substring(5, 10);
							strEndDate = strEndDate.replace("-", ".") + " " + ebook.mRODate_HM + "까지";
						}
					} else {
						strEndDate = "";
					}
				}
				
				// The six branches are identical except for which slot's views they write.
				if (k == 0) {
					mBookView10.setBook(ebook, true);
					// An empty label gets a fully transparent background. Otherwise the colour
					// comes from a string resource, and Color.parseColor throws if that string is
					// not a valid colour.
					if (strEndDate.equals("")) {
						mBookTv10_enddate.setBackgroundColor(0x00000000);
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv10_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv10_enddate.setText(strEndDate);

					// Group-type books show the owned child count over the group's total size,
					// with a prefix and unit chosen by goods type. Only the three listed goods
					// types write a label. Books that are not groups get the label cleared.
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							mBookTv10_bksize.setText(("시리즈 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							mBookTv10_bksize.setText(("패키지 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							mBookTv10_bksize.setText(("연재 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "화"));
						}
					} else {
						mBookTv10_bksize.setText("");
					}
					
					mBookTv10_title.setText(ebook.mTitle);
				} else if (k == 1) {
					mBookView11.setBook(ebook, true);
					if (strEndDate.equals("")) {
						mBookTv11_enddate.setBackgroundColor(0x00000000);
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv11_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv11_enddate.setText(strEndDate);

					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							mBookTv11_bksize.setText(("시리즈 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							mBookTv11_bksize.setText(("패키지 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							mBookTv11_bksize.setText(("연재 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "화"));
						}
					} else {
						mBookTv11_bksize.setText("");
					}
					
					mBookTv11_title.setText(ebook.mTitle);
				} else if (k == 2) {
					mBookView12.setBook(ebook, true);
					if (strEndDate.equals("")) {
						mBookTv12_enddate.setBackgroundColor(0x00000000);
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv12_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv12_enddate.setText(strEndDate);

					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							mBookTv12_bksize.setText(("시리즈 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							mBookTv12_bksize.setText(("패키지 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							mBookTv12_bksize.setText(("연재 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "화"));
						}
					} else {
						mBookTv12_bksize.setText("");
					}
					
					mBookTv12_title.setText(ebook.mTitle);
				} else if (k == 3) {
					mBookView20.setBook(ebook, true);
					if (strEndDate.equals("")) {
						mBookTv20_enddate.setBackgroundColor(0x00000000);
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv20_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv20_enddate.setText(strEndDate);

					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
						mBookTv20_bksize.setText(("시리즈 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							mBookTv20_bksize.setText(("패키지 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							mBookTv20_bksize.setText(("연재 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "화"));
						}
					} else {
						mBookTv20_bksize.setText("");
					}
					
					mBookTv20_title.setText(ebook.mTitle);
				} else if (k == 4) {
					mBookView21.setBook(ebook, true);
					if (strEndDate.equals("")) {
						mBookTv21_enddate.setBackgroundColor(0x00000000);
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv21_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv21_enddate.setText(strEndDate);

					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							mBookTv21_bksize.setText(("시리즈 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							mBookTv21_bksize.setText(("패키지 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							mBookTv21_bksize.setText(("연재 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "화"));
						}
					} else {
						mBookTv21_bksize.setText("");
					}
					
					mBookTv21_title.setText(ebook.mTitle);
				} else if (k == 5) {
					mBookView22.setBook(ebook, true);
					if (strEndDate.equals("")) {
						mBookTv22_enddate.setBackgroundColor(0x00000000);
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv22_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv22_enddate.setText(strEndDate);

					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							mBookTv22_bksize.setText(("시리즈 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							mBookTv22_bksize.setText(("패키지 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "권"));
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							mBookTv22_bksize.setText(("연재 " + Integer.toString(ebook.mChildBookList.size()) + "/" + Integer.toString(ebook.mGrpSize) + "화"));
						}
					} else {
						mBookTv22_bksize.setText("");
					}
					
					mBookTv22_title.setText(ebook.mTitle);
				}
			} else {
				// Blank slot: the cover view gets a null book and every label is emptied and made
				// transparent, so nothing from a previous page remains.
				if (k == 0) {
					mBookView10.setBook(null, false);
					
					mBookTv10_enddate.setText("");
					mBookTv10_enddate.setBackgroundColor(0x00000000);
					mBookTv10_bksize.setText("");
					mBookTv10_title.setText("");
				} else if (k == 1) {
					mBookView11.setBook(null, false);
					
					mBookTv11_enddate.setText("");
					mBookTv11_enddate.setBackgroundColor(0x00000000);
					mBookTv11_bksize.setText("");
					mBookTv11_title.setText("");
				} else if (k == 2) {
					mBookView12.setBook(null, false);
					
					mBookTv12_enddate.setText("");
					mBookTv12_enddate.setBackgroundColor(0x00000000);
					mBookTv12_bksize.setText("");
					mBookTv12_title.setText("");
				} else if (k == 3) {
					mBookView20.setBook(null, false);
					
					mBookTv20_enddate.setText("");
					mBookTv20_enddate.setBackgroundColor(0x00000000);
					mBookTv20_bksize.setText("");
					mBookTv20_title.setText("");
				} else if (k == 4) {
					mBookView21.setBook(null, false);
					
					mBookTv21_enddate.setText("");
					mBookTv21_enddate.setBackgroundColor(0x00000000);
					mBookTv21_bksize.setText("");
					mBookTv21_title.setText("");
				} else if (k == 5) {
					mBookView22.setBook(null, false);
					
					mBookTv22_enddate.setText("");
					mBookTv22_enddate.setBackgroundColor(0x00000000);
					mBookTv22_bksize.setText("");
					mBookTv22_title.setText("");
				}
			}
		}
	}

}
