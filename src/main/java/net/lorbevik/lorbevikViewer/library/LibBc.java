/*
 * Shows the books from BookMgr's queries as a paged list of rows inside a LinearLayout, and
 * applies select-all, secret-mode and delete actions to the listed books. The host calls init once
 * to inflate the row layout and bind its views. It then calls changeContent or
 * changeContent_SearchBook, which fill mBookKeyList from a BookMgr database query, compute the
 * page count and draw the page. showContent looks up each Book on the current page by key and
 * writes it into one of five row groups. The actions walk mBookKeyList, read or set each Book's
 * mUxSeletedStatus and mSecretMode, make a single database call with the affected keys, and then
 * redraw or reload. The context must be a LibActivity, and init must run before anything else
 * because it sets m_Manager and the row views.
 */
package net.lorbevik.lorbevikViewer.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanreRo.Eink.R;

import java.util.ArrayList;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;

/**
 * A single view holds one page of rows, and the same row views are rewritten on every page change,
 * so every slot must be fully set or cleared each time it is drawn.
 */
public class LibBc extends LinearLayout {

	/**
	 * Ordered book keys from the last query, filled in place by BookMgr. Paging, selection, secret
	 * mode and delete all index into this list, and only changeContent and
	 * changeContent_SearchBook clear and refill it.
	 */
	List<String> mBookKeyList = new ArrayList<String>();

	/**
	 * The hosting activity, cast from the constructor's context. It is used as the Context for
	 * database calls, dialogs and toasts, and to find the page label.
	 */
	LibActivity m_Activity = null;
	/**
	 * Null until init runs, so calling changeContent first would throw a NullPointerException.
	 */
	BookMgr m_Manager = null;

	/**
	 * Rows per page. It starts at 6 and is set to 5 by the change methods for each of the three
	 * known layout types.
	 */
	int mContentSizeCol = 6;
	/**
	 * Page count, the ceiling of list size divided by mContentSizeCol; it is 0 for an empty list.
	 */
	int mContentSizePage = 0;
	/**
	 * Zero-based page index. The page label shows it plus one.
	 */
	int mCurrentPageNum = 0;

	/**
	 * Row group 0 is an item view plus seven text fields; groups 1 to 4 repeat the same shape, and
	 * showContent fills group k for the k-th slot of the page.
	 */
	public BookStyleListItemLat mItem0 = null;
	public TextView mBookTv0_bksize = null;
	public TextView mBookTv0_title = null;
	public TextView mBookTv0_author = null;
	public TextView mBookTv0_publisher = null;
	public TextView mBookTv0_filetype_size = null;
	public TextView mBookTv0_endDate = null;
	public TextView mBookTv0_grpInfo = null;
	public BookStyleListItemLat mItem1 = null;
	public TextView mBookTv1_bksize = null;
	public TextView mBookTv1_title = null;
	public TextView mBookTv1_author = null;
	public TextView mBookTv1_publisher = null;
	public TextView mBookTv1_filetype_size = null;
	public TextView mBookTv1_endDate = null;
	public TextView mBookTv1_grpInfo = null;
	public BookStyleListItemLat mItem2 = null;
	public TextView mBookTv2_bksize = null;
	public TextView mBookTv2_title = null;
	public TextView mBookTv2_author = null;
	public TextView mBookTv2_publisher = null;
	public TextView mBookTv2_filetype_size = null;
	public TextView mBookTv2_endDate = null;
	public TextView mBookTv2_grpInfo = null;
	public BookStyleListItemLat mItem3 = null;
	public TextView mBookTv3_bksize = null;
	public TextView mBookTv3_title = null;
	public TextView mBookTv3_author = null;
	public TextView mBookTv3_publisher = null;
	public TextView mBookTv3_filetype_size = null;
	public TextView mBookTv3_endDate = null;
	public TextView mBookTv3_grpInfo = null;
	public BookStyleListItemLat mItem4 = null;
	public TextView mBookTv4_bksize = null;
	public TextView mBookTv4_title = null;
	public TextView mBookTv4_author = null;
	public TextView mBookTv4_publisher = null;
	public TextView mBookTv4_filetype_size = null;
	public TextView mBookTv4_endDate = null;
	public TextView mBookTv4_grpInfo = null;

	/**
	 * Used when the view is inflated from XML. Any context that is not a LibActivity throws
	 * ClassCastException here.
	 */
	public LibBc(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_Activity = (LibActivity) context;

	} 

	/**
	 * Same activity cast as the XML constructor, for views created in code.
	 */
	public LibBc(Context context) {
		super(context);

		m_Activity = (LibActivity) context;

	}

	/**
	 * Inflates the five-row layout, binds 40 views (5 rows × 8), and attaches the layout to the
	 * given parent rather than to this view. A missing id leaves a field null, which fails later
	 * in showContent; an id of the wrong view type fails at the cast.
	 */
	public void init(LinearLayout parent) {
		m_Manager = BookMgr.getInstance();

			// The views are looked up on the inflated root v, so they must exist in that layout,
			// not in this view's own children.
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.lat_library_bc_item, null);

			mItem0 = (BookStyleListItemLat) v.findViewById(R.id.lib_bookstyle_listitem_lat_0);
			mBookTv0_bksize = (TextView) v.findViewById(R.id.lib_bsList_book_totalSize_0);
			mBookTv0_title = (TextView) v.findViewById(R.id.lib_bc_ebook_TitleView_0);
			mBookTv0_author = (TextView) v.findViewById(R.id.lib_bc_ebook_Author_0);
			mBookTv0_publisher = (TextView) v.findViewById(R.id.lib_bc_ebook_Publisher_0);
			mBookTv0_filetype_size = (TextView) v.findViewById(R.id.lib_bc_ebook_Filetype_Size_0);
			mBookTv0_endDate = (TextView) v.findViewById(R.id.lib_bc_ebook_EndDate_0);
			mBookTv0_grpInfo = (TextView) v.findViewById(R.id.lib_bc_ebook_grpinfo_0);
			
			mItem1 = (BookStyleListItemLat) v.findViewById(R.id.lib_bookstyle_listitem_lat_1);
			mBookTv1_bksize = (TextView) v.findViewById(R.id.lib_bsList_book_totalSize_1);
			mBookTv1_title = (TextView) v.findViewById(R.id.lib_bc_ebook_TitleView_1);
			mBookTv1_author = (TextView) v.findViewById(R.id.lib_bc_ebook_Author_1);
			mBookTv1_publisher = (TextView) v.findViewById(R.id.lib_bc_ebook_Publisher_1);
			mBookTv1_filetype_size = (TextView) v.findViewById(R.id.lib_bc_ebook_Filetype_Size_1);
			mBookTv1_endDate = (TextView) v.findViewById(R.id.lib_bc_ebook_EndDate_1);
			mBookTv1_grpInfo = (TextView) v.findViewById(R.id.lib_bc_ebook_grpinfo_1);

			mItem2 = (BookStyleListItemLat) v.findViewById(R.id.lib_bookstyle_listitem_lat_2);
			mBookTv2_bksize = (TextView) v.findViewById(R.id.lib_bsList_book_totalSize_2);
			mBookTv2_title = (TextView) v.findViewById(R.id.lib_bc_ebook_TitleView_2);
			mBookTv2_author = (TextView) v.findViewById(R.id.lib_bc_ebook_Author_2);
			mBookTv2_publisher = (TextView) v.findViewById(R.id.lib_bc_ebook_Publisher_2);
			mBookTv2_filetype_size = (TextView) v.findViewById(R.id.lib_bc_ebook_Filetype_Size_2);
			mBookTv2_endDate = (TextView) v.findViewById(R.id.lib_bc_ebook_EndDate_2);
			mBookTv2_grpInfo = (TextView) v.findViewById(R.id.lib_bc_ebook_grpinfo_2);

			mItem3 = (BookStyleListItemLat) v.findViewById(R.id.lib_bookstyle_listitem_lat_3);
			mBookTv3_bksize = (TextView) v.findViewById(R.id.lib_bsList_book_totalSize_3);
			mBookTv3_title = (TextView) v.findViewById(R.id.lib_bc_ebook_TitleView_3);
			mBookTv3_author = (TextView) v.findViewById(R.id.lib_bc_ebook_Author_3);
			mBookTv3_publisher = (TextView) v.findViewById(R.id.lib_bc_ebook_Publisher_3);
			mBookTv3_filetype_size = (TextView) v.findViewById(R.id.lib_bc_ebook_Filetype_Size_3);
			mBookTv3_endDate = (TextView) v.findViewById(R.id.lib_bc_ebook_EndDate_3);
			mBookTv3_grpInfo = (TextView) v.findViewById(R.id.lib_bc_ebook_grpinfo_3);

			mItem4 = (BookStyleListItemLat) v.findViewById(R.id.lib_bookstyle_listitem_lat_4);
			mBookTv4_bksize = (TextView) v.findViewById(R.id.lib_bsList_book_totalSize_4);
			mBookTv4_title = (TextView) v.findViewById(R.id.lib_bc_ebook_TitleView_4);
			mBookTv4_author = (TextView) v.findViewById(R.id.lib_bc_ebook_Author_4);
			mBookTv4_publisher = (TextView) v.findViewById(R.id.lib_bc_ebook_Publisher_4);
			mBookTv4_filetype_size = (TextView) v.findViewById(R.id.lib_bc_ebook_Filetype_Size_4);
			mBookTv4_endDate = (TextView) v.findViewById(R.id.lib_bc_ebook_EndDate_4);
			mBookTv4_grpInfo = (TextView) v.findViewById(R.id.lib_bc_ebook_grpinfo_4);

			// The inflated rows fill the parent in both directions.
			parent.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
	}
	
	/**
	 * Reloads the list for the given search word but keeps the current page where it can. Example
	 * with 5 rows per page: 12 books give 3 pages; if the user was on index 2 and a reload returns
	 * 7 books, there are 2 pages, so the index is pulled back to 1.
	 */
	public void changeContent(String strSearchWord) {
		mBookKeyList.clear();
		
		// All three branches set 5; a layout type matching none of them keeps the previous value
		// of mContentSizeCol.
		if (m_Manager.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_Normal) {
			// 스마트폰 - Normal
			mContentSizeCol = 5;
		} else if (m_Manager.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_Large) {
			// 스마트폰 - Large
			mContentSizeCol = 5;
		} else if (m_Manager.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_XLarge) {
			// 테블릿
			mContentSizeCol = 5;
		}
		

		// DB에서 ebook list를 읽어와서 , manager에 저장
		m_Manager.selectDB_BookKey(m_Activity, m_Manager.getUserId(), m_Manager.mBookshelfSortType, -1,
				mBookKeyList, ConfigValue.gGrpType_condi_grp_single, m_Manager.mBookshelfSecretMode, strSearchWord);

		// selectDB_BookKey writes its results into mBookKeyList, which is passed as an argument,
		// so this size is the number of books the query matched.
		int nEBookSize00 = mBookKeyList.size();

		// 총 몇개의 페이지가 생길면 되는지를 계산
		mContentSizePage = nEBookSize00 / mContentSizeCol;
		// Rounds up so a partial last page counts. For example, 12 / 5 = 2 with remainder 2, which
		// gives 3 pages; 10 / 5 = 2 with remainder 0, which stays at 2.
		if ((nEBookSize00 % mContentSizeCol) > 0) ++mContentSizePage;
		
		// mCurrentPageNum is kept as it was, but after the list shrinks it is pulled back to the
		// new last page.
		if(mCurrentPageNum >= mContentSizePage) mCurrentPageNum = mContentSizePage - 1;
		// an empty list has no pages; stay on the first one
		if(mCurrentPageNum < 0) mCurrentPageNum = 0;
		// Redraws from the freshly loaded keys.
		showContent();
	}

	/**
	 * Same as changeContent except that it runs selectDB_BookKey_SearchBook and always restarts at
	 * the first page.
	 */
	public void changeContent_SearchBook(String strSearchWord) {
		mBookKeyList.clear();
		
		if (m_Manager.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_Normal) {
			// 스마트폰 - Normal
			mContentSizeCol = 5;
		} else if (m_Manager.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_Large) {
			// 스마트폰 - Large
			mContentSizeCol = 5;
		} else if (m_Manager.mDeviceLayoutType == ConfigValue.gDeviceTypeLayout_XLarge) {
			// 테블릿
			mContentSizeCol = 5;
		}
		

		// DB에서 ebook list를 읽어와서 , manager에 저장
		m_Manager.selectDB_BookKey_SearchBook(m_Activity, m_Manager.getUserId(), m_Manager.mBookshelfSortType, -1,
				mBookKeyList, ConfigValue.gGrpType_condi_grp_single, m_Manager.mBookshelfSecretMode, strSearchWord);

		// Filled in place by selectDB_BookKey_SearchBook, the same way as in changeContent.
		int nEBookSize00 = mBookKeyList.size();

		// 총 몇개의 페이지가 생길면 되는지를 계산
		mContentSizePage = nEBookSize00 / mContentSizeCol;
		// Same ceiling division as changeContent.
		if ((nEBookSize00 % mContentSizeCol) > 0) ++mContentSizePage;
		
		
		// The page index is reset rather than clamped, so a new search result is always shown from
		// its first page, including when it is empty.
		mCurrentPageNum = 0;
		showContent();
	}
	
	
	/**
	 * Sets or clears the selection flag on every listed book and returns the new selection count:
	 * the list size when selecting, 0 when clearing. It does not redraw; refreshContent or a page
	 * move is needed to show the change. Keys whose lookup fails are skipped but still counted in
	 * the size returned.
	 */
	public int setEditMode(boolean bSelectedAll) {
		BookMgr bkMgr = BookMgr.getInstance();
		for(int k=0; k<mBookKeyList.size(); ++k) {
			String strBookKey = mBookKeyList.get(k);

			
			Book ebook = null;
			// A lookup that throws leaves ebook null, and that key is skipped.
			try {
				ebook = bkMgr.getBook(strBookKey);
			} catch (Exception e) {
			}
			
			if(ebook != null) {
				ebook.mUxSeletedStatus = bSelectedAll;
			}
		}

		return (bSelectedAll == true) ? mBookKeyList.size() : 0;
	}
	
	
	/**
	 * Puts selected books owned by strUserId into secret mode, both in memory and in the database,
	 * then redraws. Keys are gathered as a quoted, comma-separated list: selecting A and C gives
	 * 'A', 'C'.
	 */
	public void setSecretModeAdd(String strUserId) {
		
		BookMgr bkMgr = BookMgr.getInstance();
		
		
		String strBookKeys = "";
		// Tracks whether a key has already been written, so only keys after the first get the ", "
		// separator.
		boolean bFirst = true;
		
		for(int k=0; k<mBookKeyList.size(); ++k) {
			String strBookKey = mBookKeyList.get(k);

			
			Book ebook = null;
			try {
				ebook = bkMgr.getBook(strBookKey);
			} catch (Exception e) {
			}
			
			// Selected books with a different owner are left unchanged and are not added to the
			// key list.
			if(ebook != null && ebook.getOwnerId().equals(strUserId)) {

				// The two branches differ only in the leading separator; both set the in-memory
				// flag to match the database update below.
				if(ebook.mUxSeletedStatus == true && bFirst == true) {
					strBookKeys += "'";
					strBookKeys += strBookKey;
					strBookKeys += "'";
					bFirst = false;
					ebook.mSecretMode = 1;
				} else if (ebook.mUxSeletedStatus == true && bFirst == false) {
					strBookKeys += ", '";
					strBookKeys += strBookKey;
					strBookKeys += "'";
					ebook.mSecretMode = 1;
				}
			}
		}

		// A single update covers all gathered keys, with 1 as the new secret-mode value.
		bkMgr.updateDB_Book_SecretMode(m_Activity, 1, strBookKeys, strUserId);
		
		
		// Only redraws. mBookKeyList is not reloaded, so the listed books stay on screen until the
		// next changeContent.
		showContent();
	}

	/**
	 * Mirror of setSecretModeAdd that takes the selected books owned by strUserId out of secret
	 * mode (value 0).
	 */
	public void setSecretModeDel(String strUserId) {
		
		BookMgr bkMgr = BookMgr.getInstance();
		
		
		String strBookKeys = "";
		boolean bFirst = true;
		
		for(int k=0; k<mBookKeyList.size(); ++k) {
			String strBookKey = mBookKeyList.get(k);

			
			Book ebook = null;
			try {
				ebook = bkMgr.getBook(strBookKey);
			} catch (Exception e) {
			}
			
			if(ebook != null && ebook.getOwnerId().equals(strUserId)) {

				if(ebook.mUxSeletedStatus == true && bFirst == true) {
					strBookKeys += "'";
					strBookKeys += strBookKey;
					strBookKeys += "'";
					bFirst = false;
					ebook.mSecretMode = 0;
				} else if (ebook.mUxSeletedStatus == true && bFirst == false) {
					strBookKeys += ", '";
					strBookKeys += strBookKey;
					strBookKeys += "'";
					ebook.mSecretMode = 0;
				}
			}
		}
		
		// A single update for all gathered keys, with 0 as the secret-mode value.
		bkMgr.updateDB_Book_SecretMode(m_Activity, 0, strBookKeys, strUserId);
		
		
		showContent();
	}

	/**
	 * Asks for confirmation before deleting. The dialog is not cancelable, so only its two buttons
	 * close it; OK runs _deleteEBook and Cancel does nothing beyond closing.
	 */
	public void deleteBook() {
		String strMsg = getResources().getString(R.string.book_delete);
		String strOk = getResources().getString(R.string.common_word_ok);
		String strCancel = getResources().getString(R.string.common_word_cancel);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
		builder.setMessage(strMsg)
		.setCancelable(false)
		.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Action for 'Yes' Button
				_deleteEBook();
			}
		})
		
		.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Deletes every selected book whatever its owner, unlike the secret-mode actions which check
	 * the owner. Each book is removed from BookMgr, all keys go to one database delete, and then
	 * the list is reloaded and a toast is shown.
	 */
	private void _deleteEBook() {
		BookMgr bkMgr = BookMgr.getInstance();
		
		String strBookKeys = "";
		boolean bFirst = true;
		
		// Keys are read from mBookKeyList while books are removed from BookMgr; the list itself is
		// only rebuilt afterwards, by changeContent.
		for(int k=0; k<mBookKeyList.size(); ++k) {
			String strBookKey = mBookKeyList.get(k);

			
			Book ebook = null;
			try {
				ebook = bkMgr.getBook(strBookKey);
			} catch (Exception e) {
			}
			
			if(ebook != null && ebook.mUxSeletedStatus == true) {

				if(bFirst == true) {
					strBookKeys += "'";
					strBookKeys += strBookKey;
					strBookKeys += "'";
					bFirst = false;
				} else {
					strBookKeys += ", '";
					strBookKeys += strBookKey;
					strBookKeys += "'";
				}
				
				
				// A package group also takes its children. Their keys are appended after the
				// parent's key and each child is removed from BookMgr, so parent P with children
				// c1 and c2 adds 'P', 'c1', 'c2'.
				if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
					for(String strChildBk : ebook.mChildBookList) {
						strBookKeys += ", '";
						strBookKeys += strChildBk;
						strBookKeys += "'";
						
						bkMgr.deleteBook(strChildBk);
					}
				}
				
				
				
				// Removes the parent from BookMgr after its children.
				bkMgr.deleteBook(ebook);
			}
		}

		// One database delete with every gathered key, parents and children together.
		bkMgr.deleteDB_Book(m_Activity, strBookKeys);
		
		// Passes 0 to the activity's addSelectedBook after the selected books have been removed.
		m_Activity.addSelectedBook(0);
		
		// Reloading with the activity's current search word keeps the same filter, recomputes the
		// page count and pulls the page index back if the list shrank.
		changeContent(m_Activity.mBookSearchWord);
		
		String strDelBookMsg = "도서를 삭제했습니다.\n삭제된 도서는 '도서추가 > 구매목록'을 통해 다시 다운로드 할 수 있습니다.";
		Toast.makeText(m_Activity, strDelBookMsg, Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Clears the secret-mode flag on every listed book, whether or not it is selected or owned by
	 * strUserId, then runs the per-user clear in the database. It reloads with an empty search
	 * word instead of the activity's mBookSearchWord.
	 */
	public void setSecretModeClear(String strUserId) {
		for(int k=0; k<mBookKeyList.size(); ++k) {
			String strBookKey = mBookKeyList.get(k);

			
			Book ebook = null;
			try {
				ebook = m_Manager.getBook(strBookKey);
			} catch (Exception e) {
			}
			
			if(ebook != null) {
				ebook.mSecretMode = 0;
			}
		}
		
		m_Manager.updateDB_Book_SecretMode_Clear(m_Activity, strUserId);
		
		changeContent("");
	}
	
	
	/**
	 * Each page move redraws only when the index actually changes, so repeated presses at a
	 * boundary do no work.
	 */
	public void movePageFirst() {
		int nPageNum = 0;
		
		if(nPageNum != mCurrentPageNum) {
			mCurrentPageNum = nPageNum;
		
			showContent();
		}
	}

	/**
	 * Stops at page 0; pressing Prev on the first page leaves the index unchanged and skips the
	 * redraw.
	 */
	public void movePagePrev() {
		int nPageNum = mCurrentPageNum;
		
		--nPageNum;
		if(nPageNum < 0) nPageNum = 0;
		
		if(nPageNum != mCurrentPageNum) {
			mCurrentPageNum = nPageNum;
		
			showContent();
		}
	}
	
	/**
	 * Clamped to the last page. With 3 pages on index 2, the next index is 3, which is clamped
	 * back to 2, so nothing is redrawn.
	 */
	public void movePageNext() {
		int nPageNum = mCurrentPageNum;
		
		++nPageNum;
		if(nPageNum >= mContentSizePage) nPageNum = mContentSizePage - 1;
		// an empty list has no pages; stay on the first one
		if(nPageNum < 0) nPageNum = 0;
		
		if(nPageNum != mCurrentPageNum) {
			mCurrentPageNum = nPageNum;
		
			showContent();
		}
	}
	
	/**
	 * The last page is mContentSizePage - 1, which is -1 for an empty list before the guard below.
	 */
	public void movePageLast() {
		int nPageNum = mContentSizePage - 1;
		// an empty list has no pages; stay on the first one
		if(nPageNum < 0) nPageNum = 0;
		
		if(nPageNum != mCurrentPageNum) {
			mCurrentPageNum = nPageNum;
		
			showContent();
		}
	}
	
	/**
	 * Redraws the current page from the in-memory Book state without querying the database.
	 */
	public void refreshContent() {
		showContent();
	}
	
	/**
	 * Writes the "current / total" label and then fills each slot of the current page. A slot gets
	 * a book when its index is inside mBookKeyList and the lookup succeeds; otherwise it is
	 * cleared. An empty list shows "1 / 0" with every row blank.
	 */
	private void showContent() {
		// The page label is looked up in the activity's view tree, not inside this view.
		TextView tvPage = (TextView) m_Activity.findViewById(R.id.Lib_Lbl_CurrentPage);
		tvPage.setText(new StringBuilder(Integer.toString(mCurrentPageNum+1)).append(" / ").append(Integer.toString(mContentSizePage)).toString());
		
		
		BookMgr bkMgr = BookMgr.getInstance();
		
		
		// With 5 rows on index 1, nStartIndex is 5 and nEndIndex is 9, which covers list positions
		// 5 to 9 inclusive.
		int nStartIndex = (mContentSizeCol * mCurrentPageNum);
		int nEndIndex = (nStartIndex + mContentSizeCol) - 1;
		
		
		// Starts at -1 and is incremented at the top of each pass, so k runs 0, 1, 2… and picks
		// the row group for that slot.
		int k=-1;
		
		for(int m=nStartIndex; m<=nEndIndex; ++m) {
			++k;
			String strBookKey = "";
			
			// An index past the end of the list keeps an empty key, so a short last page still
			// visits every slot and clears the ones it does not use.
			if( m < mBookKeyList.size() ) strBookKey = mBookKeyList.get(m);
			
			Book ebook = null;
			try {
				// A lookup that throws leaves ebook null, and that row is cleared in the else
				// branch below.
				ebook = bkMgr.getBook(strBookKey);
			} catch (Exception e) {
			}
			
			// End-date text is only produced for single books bought with the flat-rate or rent
			// buy types; all others show nothing in that field.
			String strEndDate = "";
			
			if(ebook != null) {
				if( ebook.mGrpType == ConfigValue.gGrpType_Single ) {
					if( ebook.mBuyType == ConfigValue.gBuyType_Store_Flatrate || ebook.mBuyType == ConfigValue.gBuyType_Store_Rent ) {
						// A date string containing "9999" gets no end-date text at all.
						if( ebook.mRODate_YMD.indexOf( "9999" ) >= 0 ) {
							strEndDate = "";
						} else {
							// The expired label needs a nonzero server time later than the book's
							// mROTime; with a server time of 0 the date is shown instead.
							if( ebook.mROTime < bkMgr.mServerTime && bkMgr.mServerTime != 0 ) {
								strEndDate = "  |  기간만료";
							} else {
								strEndDate = ebook.mRODate_YMD;
								// Characters 5 to 9 of a YYYY-MM-DD string give MM-DD, which the
								// next line turns into MM.DD followed by mRODate_HM. The date
								// string must be at least 10 characters long or substring throws.
								strEndDate = strEndDate.substring(5, 10);
								strEndDate = "  |  만료일 : " + strEndDate.replace("-", ".") + " " + ebook.mRODate_HM + "까지";
							}
						}
					}
				}
				
				// The five k branches are identical apart from the row views they write, so a
				// formatting change in one must be copied to the other four.
				if (k == 0) {
					mItem0.setBook(ebook);
					
					// Example for a finished series with mGrpSize 10 and 3 child books: the size
					// field reads "시리즈 3/10권" and the group info builds up to "  |  전체 10권 완결 | 3권
					// 보유".
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						String strGrpInfo = "  |  전체 " + Integer.toString(ebook.mGrpSize);

						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							// 시리즈
							mBookTv0_bksize.setText("시리즈 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "권");
							strGrpInfo += "권 ";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// 패키지
							mBookTv0_bksize.setText("패키지 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "권");
							strGrpInfo += "권 ";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// 연재
							mBookTv0_bksize.setText("연재 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "화");
							strGrpInfo += "화 ";
						}

						// Any value other than gGrpConclude_End takes the unfinished label.
						if (ebook.mGrpConclude == ConfigValue.gGrpConclude_End) {
							strGrpInfo += "완결 | ";
						} else {
							strGrpInfo += "미완결 | ";
						}

						// The owned count is the size of mChildBookList, while the total comes
						// from mGrpSize.
						strGrpInfo += Integer.toString(ebook.mChildBookList.size());

						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							strGrpInfo += "권 보유";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							strGrpInfo += "권 보유";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							strGrpInfo += "개 회차 보유";
						}

						mBookTv0_grpInfo.setText(strGrpInfo);
					} else {
						// Non-group books blank both fields, because the row views still hold text
						// from whatever book was drawn in them before.
						mBookTv0_bksize.setText("");
						mBookTv0_grpInfo.setText("");
					}
					
					mBookTv0_title.setText(ebook.mTitle);
					// An empty author shows nothing; otherwise the author name gets the " 지음"
					// suffix.
					if (ebook.mAuthor.equals("")) {
						mBookTv0_author.setText("");
					} else {
						mBookTv0_author.setText(ebook.mAuthor + " 지음");
					}
					if (ebook.mPublisher.equals("")) {
						mBookTv0_publisher.setText("");
					} else {
						mBookTv0_publisher.setText("  |  " + ebook.mPublisher);
					}
					String strFileType = ebook.getFileType2Str();
					// When getFileSize is empty, only the file type is shown; otherwise " | " and
					// the size with "MB" are appended.
					if (ebook.getFileSize().equals("")) {
						mBookTv0_filetype_size.setText(strFileType);
					} else {
						mBookTv0_filetype_size.setText(strFileType + " | " + ebook.getFileSize() + "MB");
					}
					
					// This is strEndDate as built above, so it is empty unless the book is a
					// single flat-rate or rent book.
					mBookTv0_endDate.setText(strEndDate);
				} else if (k == 1) {
					// Row 1 uses the same formatting as row 0.
					mItem1.setBook(ebook);
					
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						String strGrpInfo = "  |  전체 " + Integer.toString(ebook.mGrpSize);
						
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							// 시리즈
							mBookTv1_bksize.setText("시리즈 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "권");
							strGrpInfo += "권 ";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// 패키지
							mBookTv1_bksize.setText("패키지 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "권");
							strGrpInfo += "권 ";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// 연재
							mBookTv1_bksize.setText("연재 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "화");
							strGrpInfo += "화 ";
						}

						if (ebook.mGrpConclude == ConfigValue.gGrpConclude_End) {
							strGrpInfo += "완결 | ";
						} else {
							strGrpInfo += "미완결 | ";
						}

						strGrpInfo += Integer.toString(ebook.mChildBookList.size());

						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							strGrpInfo += "권 보유";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							strGrpInfo += "권 보유";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							strGrpInfo += "개 회차 보유";
						}

						mBookTv1_grpInfo.setText(strGrpInfo);
					} else {
						mBookTv1_bksize.setText("");
						mBookTv1_grpInfo.setText("");
					}
					
					mBookTv1_title.setText(ebook.mTitle);
					if (ebook.mAuthor.equals("")) {
						mBookTv1_author.setText("");
					} else {
						mBookTv1_author.setText(ebook.mAuthor + " 지음");
					}
					if (ebook.mPublisher.equals("")) {
						mBookTv1_publisher.setText("");
					} else {
						mBookTv1_publisher.setText("  |  " + ebook.mPublisher);
					}
					String strFileType = ebook.getFileType2Str();
					if (ebook.getFileSize().equals("")) {
						mBookTv1_filetype_size.setText(strFileType);
					} else {
						mBookTv1_filetype_size.setText(strFileType + " | " + ebook.getFileSize() + "MB");	
					}
					
					mBookTv1_endDate.setText(strEndDate);
				} else if (k == 2) {
					// Row 2 uses the same formatting as row 0.
					mItem2.setBook(ebook);
					
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						String strGrpInfo = "  |  전체 " + Integer.toString(ebook.mGrpSize);
						
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							// 시리즈
							mBookTv2_bksize.setText("시리즈 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "권");
							strGrpInfo += "권 ";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// 패키지
							mBookTv2_bksize.setText("패키지 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "권");
							strGrpInfo += "권 ";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// 연재
							mBookTv2_bksize.setText("연재 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "화");
							strGrpInfo += "화 ";
						}

						if (ebook.mGrpConclude == ConfigValue.gGrpConclude_End) {
							strGrpInfo += "완결 | ";
						} else {
							strGrpInfo += "미완결 | ";
						}

						strGrpInfo += Integer.toString(ebook.mChildBookList.size());

						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							strGrpInfo += "권 보유";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							strGrpInfo += "권 보유";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							strGrpInfo += "개 회차 보유";
						}

						mBookTv2_grpInfo.setText(strGrpInfo);
					} else {
						mBookTv2_bksize.setText("");
						mBookTv2_grpInfo.setText("");
					}
					
					mBookTv2_title.setText(ebook.mTitle);
					if (ebook.mAuthor.equals("")) {
						mBookTv2_author.setText("");
					} else {
						mBookTv2_author.setText(ebook.mAuthor + " 지음");
					}
					if (ebook.mPublisher.equals("")) {
						mBookTv2_publisher.setText("");
					} else {
						mBookTv2_publisher.setText("  |  " + ebook.mPublisher);
					}
					String strFileType = ebook.getFileType2Str();
					if (ebook.getFileSize().equals("")) {
						mBookTv2_filetype_size.setText(strFileType);
					} else {
						mBookTv2_filetype_size.setText(strFileType + " | " + ebook.getFileSize() + "MB");	
					}
					
					mBookTv2_endDate.setText(strEndDate);
				} else if (k == 3) {
					// Row 3 uses the same formatting as row 0.
					mItem3.setBook(ebook);
					
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						String strGrpInfo = "  |  전체 " + Integer.toString(ebook.mGrpSize);

						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							// 시리즈
							mBookTv3_bksize.setText("시리즈 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "권");
							strGrpInfo += "권 ";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// 패키지
							mBookTv3_bksize.setText("패키지 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "권");
							strGrpInfo += "권 ";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// 연재
							mBookTv3_bksize.setText("연재 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "화");
							strGrpInfo += "화 ";
						}

						if (ebook.mGrpConclude == ConfigValue.gGrpConclude_End) {
							strGrpInfo += "완결 | ";
						} else {
							strGrpInfo += "미완결 | ";
						}

						strGrpInfo += Integer.toString(ebook.mChildBookList.size());

						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							strGrpInfo += "권 보유";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							strGrpInfo += "권 보유";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							strGrpInfo += "개 회차 보유";
						}

						mBookTv3_grpInfo.setText(strGrpInfo);
					} else {
						mBookTv3_bksize.setText("");
						mBookTv3_grpInfo.setText("");
					}

					mBookTv3_title.setText(ebook.mTitle);
					if (ebook.mAuthor.equals("")) {
						mBookTv3_author.setText("");
					} else {
						mBookTv3_author.setText(ebook.mAuthor + " 지음");
					}
					if (ebook.mPublisher.equals("")) {
						mBookTv3_publisher.setText("");
					} else {
						mBookTv3_publisher.setText("  |  " + ebook.mPublisher);
					}
					String strFileType = ebook.getFileType2Str();
					if (ebook.getFileSize().equals("")) {
						mBookTv3_filetype_size.setText(strFileType);
					} else {
						mBookTv3_filetype_size.setText(strFileType + " | " + ebook.getFileSize() + "MB");	
					}
					
					mBookTv3_endDate.setText(strEndDate);
				} else if (k == 4) {
					// Row 4 uses the same formatting as row 0.
					mItem4.setBook(ebook);
					
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						String strGrpInfo = "  |  전체 " + Integer.toString(ebook.mGrpSize);
						
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							// 시리즈
							mBookTv4_bksize.setText("시리즈 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "권");
							strGrpInfo += "권 ";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// 패키지
							mBookTv4_bksize.setText("패키지 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "권");
							strGrpInfo += "권 ";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// 연재
							mBookTv4_bksize.setText("연재 " + 
									Integer.toString(ebook.mChildBookList.size())
											+ "/" + Integer.toString(ebook.mGrpSize)
											+ "화");
							strGrpInfo += "화 ";
						}

						if (ebook.mGrpConclude == ConfigValue.gGrpConclude_End) {
							strGrpInfo += "완결 | ";
						} else {
							strGrpInfo += "미완결 | ";
						}

						strGrpInfo += Integer.toString(ebook.mChildBookList.size());

						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES) {
							strGrpInfo += "권 보유";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							strGrpInfo += "권 보유";
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							strGrpInfo += "개 회차 보유";
						}

						mBookTv4_grpInfo.setText(strGrpInfo);
					} else {
						mBookTv4_bksize.setText("");
						mBookTv4_grpInfo.setText("");
					}
					
					mBookTv4_title.setText(ebook.mTitle);
					if (ebook.mAuthor.equals("")) {
						mBookTv4_author.setText("");
					} else {
						mBookTv4_author.setText(ebook.mAuthor + " 지음");
					}
					if (ebook.mPublisher.equals("")) {
						mBookTv4_publisher.setText("");
					} else {
						mBookTv4_publisher.setText("  |  " + ebook.mPublisher);
					}
					String strFileType = ebook.getFileType2Str();
					if (ebook.getFileSize().equals("")) {
						mBookTv4_filetype_size.setText(strFileType);
					} else {
						mBookTv4_filetype_size.setText(strFileType + " | " + ebook.getFileSize() + "MB");	
					}
					
					mBookTv4_endDate.setText(strEndDate);
				}
			} else {
				// An empty slot resets the item view and all seven text fields, so nothing from
				// the previously drawn page stays visible.
				if (k == 0) {
					mItem0.setBook(null);
					
					mBookTv0_bksize.setText("");
					mBookTv0_title.setText("");
					mBookTv0_author.setText("");
					mBookTv0_publisher.setText("");
					mBookTv0_filetype_size.setText("");
					mBookTv0_endDate.setText("");
					mBookTv0_grpInfo.setText("");
				} else if (k ==1 ) {
					mItem1.setBook(null);
					
					mBookTv1_bksize.setText("");
					mBookTv1_title.setText("");
					mBookTv1_author.setText("");
					mBookTv1_publisher.setText("");
					mBookTv1_filetype_size.setText("");
					mBookTv1_endDate.setText("");
					mBookTv1_grpInfo.setText("");
				} else if (k ==2) {
					mItem2.setBook(null);
					
					mBookTv2_bksize.setText("");
					mBookTv2_title.setText("");
					mBookTv2_author.setText("");
					mBookTv2_publisher.setText("");
					mBookTv2_filetype_size.setText("");
					mBookTv2_endDate.setText("");
					mBookTv2_grpInfo.setText("");
				} else if (k ==3) {
					mItem3.setBook(null);
					
					mBookTv3_bksize.setText("");
					mBookTv3_title.setText("");
					mBookTv3_author.setText("");
					mBookTv3_publisher.setText("");
					mBookTv3_filetype_size.setText("");
					mBookTv3_endDate.setText("");
					mBookTv3_grpInfo.setText("");
				} else if (k ==4) {
					mItem4.setBook(null);
					
					mBookTv4_bksize.setText("");
					mBookTv4_title.setText("");
					mBookTv4_author.setText("");
					mBookTv4_publisher.setText("");
					mBookTv4_filetype_size.setText("");
					mBookTv4_endDate.setText("");
					mBookTv4_grpInfo.setText("");
				}
			}
		}
		
	}
}
