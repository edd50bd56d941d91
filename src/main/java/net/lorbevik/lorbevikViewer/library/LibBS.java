/*
 * Shows the library's book list as pages of up to six cover slots (two rows of three) and applies
 * edit actions to the listed books. init must run first: it sets m_Manager and binds the slot
 * widgets, which every later method uses. changeContent and changeContent_SearchBook refill
 * mBookKeyList from BookMgr, recompute the page count and clamp or reset mCurrentPageNum, then
 * call showContent to draw the current page. The movePage methods only change mCurrentPageNum and
 * redraw. The edit methods (select all, secret mode on/off/clear, delete) walk the whole key list
 * rather than just the visible page, act on Book objects flagged mUxSeletedStatus, write through
 * BookMgr, then redraw.
 */
package net.lorbevik.lorbevikViewer.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LanreRo.Eink.R;

import java.util.ArrayList;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;

// 도서목록 항목(BookShelf)을 생성하여 관리하는 레이아웃
public class LibBS extends LinearLayout {
	
	/**
	 * Books per page. Each changeContent call overwrites it from the manager's column setting
	 * before dividing by it, so a zero there throws ArithmeticException. showContent has widgets
	 * only for slot indices 0 to 5.
	 */
	int mContentSizeCol = 6;		// 페이지 내 항목개수 (Column 개수). 환경설정에 따라 변동
	/**
	 * Ceiling of book count over mContentSizeCol. It is 0 when the list is empty, so the page
	 * label then reads "1 / 0".
	 */
	int mContentSizePage = 0;		// 총 페이지 개수
	/**
	 * Zero-based index of the shown page. showContent adds 1 for display and multiplies it by
	 * mContentSizeCol to find the first book index.
	 */
	int mCurrentPageNum = 0;		// 현재 페이지 번호
	
	LibActivity m_Activity = null;
	BookMgr m_Manager = null;	
	
	/**
	 * Keys for every book that matched the last query, not just the current page. showContent
	 * takes a window of it, and the edit methods iterate all of it.
	 */
	List<String> mBookKeyList = new ArrayList<String>();		// 전체 도서리스트
	
	/**
	 * showContent's slot index k maps to these fields: k 0 to 2 go to mBookView10..12 (row 0) and
	 * k 3 to 5 go to mBookView20..22 (row 1). Each slot also has its own title, volume-count and
	 * end-date TextViews.
	 */
	public BookView mBookView10 = null;			// 화면에 표시되는 도서용 UI 0행0열
	public BookView mBookView11 = null;			// 화면에 표시되는 도서용 UI 0행1열
	public BookView mBookView12 = null;			// 화면에 표시되는 도서용 UI 0행2열
	public TextView mBookTv10_title = null;		// 화면에 표시되는 도서용 TextView(제목) 0행0열
	public TextView mBookTv10_bksize = null;	// 화면에 표시되는 도서용 TextView(권수) 0행0열
	public TextView mBookTv10_enddate = null;	// 화면에 표시되는 도서용 TextView(대여종료) 0행0열
	public TextView mBookTv11_title = null;		// 화면에 표시되는 도서용 TextView(제목) 0행1열
	public TextView mBookTv11_bksize = null;	// 화면에 표시되는 도서용 TextView(권수) 0행1열
	public TextView mBookTv11_enddate = null;	// 화면에 표시되는 도서용 TextView(대여종료) 0행1열
	public TextView mBookTv12_title = null;		// 화면에 표시되는 도서용 TextView(제목) 0행2열
	public TextView mBookTv12_bksize = null;	// 화면에 표시되는 도서용 TextView(권수) 0행2열
	public TextView mBookTv12_enddate = null;	// 화면에 표시되는 도서용 TextView(대여종료) 0행2열
	
	public BookView mBookView20 = null;			// 화면에 표시되는 도서용 UI 1행0열
	public BookView mBookView21 = null;			// 화면에 표시되는 도서용 UI 1행1열
	public BookView mBookView22 = null;			// 화면에 표시되는 도서용 UI 1행2열
	public TextView mBookTv20_title = null;		// 화면에 표시되는 도서용 TextView(제목) 1행0열
	public TextView mBookTv20_bksize = null;	// 화면에 표시되는 도서용 TextView(권수) 1행0열
	public TextView mBookTv20_enddate = null;	// 화면에 표시되는 도서용 TextView(대여종료) 1행0열
	public TextView mBookTv21_title = null;		// 화면에 표시되는 도서용 TextView(제목) 1행1열
	public TextView mBookTv21_bksize = null;	// 화면에 표시되는 도서용 TextView(권수) 1행1열
	public TextView mBookTv21_enddate = null;	// 화면에 표시되는 도서용 TextView(대여종료) 1행1열
	public TextView mBookTv22_title = null;		// 화면에 표시되는 도서용 TextView(제목) 1행2열
	public TextView mBookTv22_bksize = null;	// 화면에 표시되는 도서용 TextView(권수) 1행2열
	public TextView mBookTv22_enddate = null;	// 화면에 표시되는 도서용 TextView(대여종료) 1행2열
	
	// 생성자
	public LibBS(Context context) {
		super(context);
		
		// The cast requires the hosting context to be a LibActivity; any other context throws
		// ClassCastException here.
		m_Activity = (LibActivity)context;
	}
	public LibBS(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Same LibActivity cast as the single-argument constructor, for inflation from XML.
		m_Activity = (LibActivity)context;
	}
	
	public void init(LinearLayout parent) {
		
		// m_Manager stays null until this runs, so changeContent, the secret-mode methods and
		// setSecretModeClear must not be called before init.
		m_Manager = BookMgr.getInstance();
	
		// Inflated with a null root, so the layout params come from the addView call at the end of
		// init.
		View v = LayoutInflater.from(this.getContext()).inflate(R.layout.lat_library_bs_item, null);
		
		// ************************************************************************
		// UI 생성 관련
		// ************************************************************************
		// 최대 그리드 개수(2행 3열) 만큼 생성해 둔다.
		
		// 도서선반 0행
		mBookView10 = (BookView) v.findViewById(R.id.lib_bs_ebook_item10);
		mBookView11 = (BookView) v.findViewById(R.id.lib_bs_ebook_item11);
		mBookView12 = (BookView) v.findViewById(R.id.lib_bs_ebook_item12);
		mBookTv10_enddate = (TextView) v.findViewById(R.id.lib_bs_ebook_endDate10);
		mBookTv10_bksize = (TextView) v.findViewById(R.id.lib_bs_book_totalSize10);
		mBookTv10_title = (TextView) v.findViewById(R.id.lib_bs_ebook_TitleView10);
		mBookTv11_enddate = (TextView) v.findViewById(R.id.lib_bs_ebook_endDate11);
		mBookTv11_bksize = (TextView) v.findViewById(R.id.lib_bs_book_totalSize11);
		mBookTv11_title = (TextView) v.findViewById(R.id.lib_bs_ebook_TitleView11);
		mBookTv12_enddate = (TextView) v.findViewById(R.id.lib_bs_ebook_endDate12);
		mBookTv12_bksize = (TextView) v.findViewById(R.id.lib_bs_book_totalSize12);
		mBookTv12_title = (TextView) v.findViewById(R.id.lib_bs_ebook_TitleView12);	
	
		// 도서선반 1행
		mBookView20 = (BookView) v.findViewById(R.id.lib_bs_ebook_item20);
		mBookView21 = (BookView) v.findViewById(R.id.lib_bs_ebook_item21);
		mBookView22 = (BookView) v.findViewById(R.id.lib_bs_ebook_item22);
		mBookTv20_enddate = (TextView) v.findViewById(R.id.lib_bs_ebook_endDate20);
		mBookTv20_bksize = (TextView) v.findViewById(R.id.lib_bs_book_totalSize20);
		mBookTv20_title = (TextView) v.findViewById(R.id.lib_bs_ebook_TitleView20);
		mBookTv21_enddate = (TextView) v.findViewById(R.id.lib_bs_ebook_endDate21);
		mBookTv21_bksize = (TextView) v.findViewById(R.id.lib_bs_book_totalSize21);
		mBookTv21_title = (TextView) v.findViewById(R.id.lib_bs_ebook_TitleView21);
		mBookTv22_enddate = (TextView) v.findViewById(R.id.lib_bs_ebook_endDate22);
		mBookTv22_bksize = (TextView) v.findViewById(R.id.lib_bs_book_totalSize22);
		mBookTv22_title = (TextView) v.findViewById(R.id.lib_bs_ebook_TitleView22);	
		
		// The grid is attached to the supplied parent and fills it in both directions. The slot
		// fields above stay bound to its child views.
		parent.addView(v, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	}
	
		
	// ************************************************************************
	// UI 관리 관련
	// ************************************************************************	
	
	// 내용 변경
	public void changeContent(String strSearchWord) {
		// 도서 리스트를 가져온다. 전권이다.
		mBookKeyList.clear();
		
		// Re-read on every load so a changed column setting takes effect on the next reload.
		mContentSizeCol = m_Manager.mBookshelfColumnSize;
		
		// The list was cleared just above, so results are not appended onto old keys. -1 is passed
		// for the bookshelf argument.
		m_Manager.selectDB_BookKey(m_Activity, m_Manager.getUserId(),						// 사용자ID
								   m_Manager.mBookshelfSortType,							// (도서)정렬
								   -1,														// 책장
								   mBookKeyList,											// 페이지용 도서 리스트 
								   ConfigValue.gGrpType_condi_grp_single,					// 그룹도서 조건
								   m_Manager.mBookshelfSecretMode,							// 비밀도서 모드
								   strSearchWord											// 검색어
								   );
		// 도서수에 따라 페이지 개수를 계산한다.
		int nEBookSize00 = mBookKeyList.size();			// 전체 도서수		
		// Ceiling division. For example, 13 books at 6 per page gives 13/6 = 2 with remainder 1,
		// so 3 pages.
		mContentSizePage = (nEBookSize00/mContentSizeCol);
		if ((nEBookSize00%mContentSizeCol) > 0) {
			mContentSizePage++;
		}
		
		// Clamps a page index that no longer exists. For example, being on index 2 when the list
		// shrinks to 6 books (1 page) moves to index 0; an empty list also gives index 0.
		if (mCurrentPageNum >= mContentSizePage) {
			mCurrentPageNum = (mContentSizePage > 0) ? (mContentSizePage-1) : 0;
		}
		
		// Unlike changeContent_SearchBook, mCurrentPageNum is not reset here, so a reload keeps
		// the current page, moved back to the last page if it no longer exists.
		this.showContent();	// 내용 표시
	}

	/**
	 * Same flow as changeContent but through the search-specific query, and it always starts from
	 * the first page.
	 */
	public void changeContent_SearchBook(String strSearchWord) {
		// 도서 리스트를 가져온다. 전권이다.
		mBookKeyList.clear();
		
		mContentSizeCol = m_Manager.mBookshelfColumnSize;
		
		// Keys are collected into the freshly cleared mBookKeyList, just as in changeContent.
		m_Manager.selectDB_BookKey_SearchBook(m_Activity, m_Manager.getUserId(),			// 사용자ID
											  m_Manager.mBookshelfSortType,					// (도서)정렬
											  -1,											// 책장
											  mBookKeyList,									// 페이지용 도서 리스트 
											  ConfigValue.gGrpType_condi_grp_single,		// 그룹도서 조건
											  m_Manager.mBookshelfSecretMode,				// 비밀도서 모드
											  strSearchWord									// 검색어
										      );
		// 도서수에 따라 페이지 개수를 계산한다.
		int nEBookSize00 = mBookKeyList.size();			// 전체 도서수		
		mContentSizePage = (nEBookSize00/mContentSizeCol);
		if ((nEBookSize00%mContentSizeCol) > 0) {
			mContentSizePage++;
		}
		
		// A new result set always starts on the first page, so no clamping is needed here.
		mCurrentPageNum = 0;	
		
		this.showContent();	// 내용 표시
	}
	
	// 항목 및 페이지정보 생성
	public boolean createContentBS_FreeSize() {
				
		// 페이지 내용을 채운다.
		this.showContent();
		
		// Always reports that no item attributes changed; the only work done is the redraw.
		return false;
	}
	
	// 항목 및 페이지 정보 크기 조정
	// - return : 항목 속성변경 여부(false : 항목 변경 없음, true : 항목 속성 변경.)
	private boolean reSizingContentBS() {
		// 페이지 내 항목수 자동 조정을 사용하지 않음. 자유 항목수로 동작		
		return reSizingContentBS_FreeSize();
	}

	// 자유 크기를 통한 항목 및 페이지정보 생성
	// - return : 항목 속성변경 여부(false : 항목 변경 없음, true : 항목 속성 변경.)		
	private boolean reSizingContentBS_FreeSize( ) {
		
		return false;
	}
	
	/* *****************************************************************
	// 전체 도서의 사용자선택 상태를 설정한다.
	// - 매개변수 : (in)  boolean bSelectedAll 	전체선택 여부 
	// - return : 선택된 도서 개수
	*****************************************************************/
	public int setEditMode(boolean bSelectedAll) {
		
		// Touches every listed book, not only the visible page, so select-all spans all pages.
		BookMgr bkMgr = BookMgr.getInstance();
		
		// 도서선반 사용자선택 옵션 활성화/비활성화 설정
		for ( int k = 0; k < mBookKeyList.size(); k++) {
			// 도서 정보를 가져온다.
			String strBookKey = mBookKeyList.get(k);
			Book ebook = null;
			
			// Lookup failures are swallowed, so an unresolvable key is simply skipped.
			try {
				ebook = bkMgr.getBook(strBookKey);
			} catch(Exception e) {
				
			}
			
			if (ebook != null) {
				ebook.mUxSeletedStatus = bSelectedAll;
			}
		}
	
		// The count is the number of listed keys, whether or not each one resolved to a Book
		// above.
		return ((bSelectedAll == true) ? mBookKeyList.size() : 0);
	}

	// 선택된 도서 비밀도서 설정
	public void setSecretModeAdd(String strUserId) {
		
		// Collects selected keys as a quoted comma list such as 'A', 'B' for the database update.
		// bFirst decides whether a leading ", " is needed.
		String strBookKeys = "";
		boolean bFirst = true;
			
		for ( int k = 0; k < mBookKeyList.size(); k++) {
			
			String strBookKey = mBookKeyList.get(k);
			
			Book ebook = null;
			try {
				ebook = m_Manager.getBook(strBookKey);
			} catch(Exception e) {
				
			}
			
			// Only books that are both selected and owned by strUserId are changed; others are
			// left as they are.
			if ((ebook != null) && (ebook.getOwnerId().equals(strUserId) == true)) {
				if ((ebook.mUxSeletedStatus) && (bFirst)) {
					strBookKeys += "'";
					strBookKeys += strBookKey;
					strBookKeys += "'";
					bFirst = false;
					
					// The in-memory flag is set alongside the database write, so the redraw
					// reflects it without a reload.
					ebook.mSecretMode = 1;
				} else if ((ebook.mUxSeletedStatus) && (bFirst == false)) {
					strBookKeys += ", '";
					strBookKeys += strBookKey;
					strBookKeys += "'";
					
					ebook.mSecretMode = 1;
				}
			}
		}
		
		// Runs even when nothing qualified, in which case strBookKeys is empty.
		m_Manager.updateDB_Book_SecretMode(m_Activity, 1, strBookKeys, strUserId);
		// Redraws from the existing key list without re-querying, so books stay listed until the
		// next changeContent.
		this.showContent();
	}
	
	// 선택된 도서 비밀도서 해제
	public void setSecretModeDel(String strUserId) {
		
		String strBookKeys = "";
		boolean bFirst = true;
					
		for ( int k = 0; k < mBookKeyList.size(); k++) {
						
			String strBookKey = mBookKeyList.get(k);
			
			Book ebook = null;
			try {
				ebook = m_Manager.getBook(strBookKey);
			} catch(Exception e) {
				
			}
			
			// Same owner and selection filter and key-list format as setSecretModeAdd, but sets
			// mode 0.
			if ((ebook != null) && (ebook.getOwnerId().equals(strUserId) == true)) {
				if ((ebook.mUxSeletedStatus) && (bFirst)) {
					strBookKeys += "'";
					strBookKeys += strBookKey;
					strBookKeys += "'";
					bFirst = false;
					
					ebook.mSecretMode = 0;
				} else if ((ebook.mUxSeletedStatus) && (bFirst == false)) {
					strBookKeys += ", '";
					strBookKeys += strBookKey;
					strBookKeys += "'";
					
					ebook.mSecretMode = 0;
				}
			}
		}
					
		// Mode 0 is written for the collected keys, which may be an empty string.
		m_Manager.updateDB_Book_SecretMode(m_Activity, 0, strBookKeys, strUserId);
		this.showContent();
	}

	// 전체 도서 비밀도서 해제
	public void setSecretModeClear(String strUserId) {									
		// Clears the in-memory flag on every listed book, regardless of selection or owner; the
		// database clear is scoped by user id only.
		for ( int k = 0; k < mBookKeyList.size(); k++) {
			
			String strBookKey = mBookKeyList.get(k);
			
			Book ebook = null;
			try {
				ebook = m_Manager.getBook(strBookKey);
			} catch(Exception e) {
				
			}
			
			if (ebook != null) {
				ebook.mSecretMode = 0;
			}
		}
		
		m_Manager.updateDB_Book_SecretMode_Clear(m_Activity, strUserId);

		// Re-queries with an empty search word, so any active search filter is dropped and the
		// page index is clamped to the new list.
		changeContent("");
	}
	
	
	// 선택된 도서 삭제
	public void deleteBook() {
		
		// 도서 삭제 여부 확인
		String strMsg = getResources().getString(R.string.book_delete);
		String strOk = getResources().getString(R.string.common_word_ok);
		String strCancel = getResources().getString(R.string.common_word_cancel);
		
		// The dialog is owned by the activity. setCancelable(false) blocks dismissal by back or an
		// outside touch, so only the two buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
		builder.setMessage(strMsg)
		.setCancelable(false)
		.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Deletion happens only on confirmation; the cancel listener does nothing
		        	   // beyond closing the dialog.
		        	   _deleteEBook();
		           }
		})
		.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		});
		
		// 화면에 표시하자.
		AlertDialog alert = builder.create();
		// show returns at once, so deleteBook finishes before the user answers and _deleteEBook
		// runs later on the click.
		alert.show();
    }
		
	private void _deleteEBook() {
		BookMgr bkMgr = BookMgr.getInstance();
		
		String strBookKeys		= "";
		boolean bFirst = true;
						
		// Each selected book is removed from the manager as it is found. The database delete then
		// runs once for the whole collected key list, followed by a reset of the activity's
		// selection count and a re-query with the activity's current search word.
		for ( int k = 0; k < mBookKeyList.size(); k++) {
			// 도서 정보를 가져온다.
			String strBookKey = mBookKeyList.get(k);
			Book ebook = null;
			
			try {
				ebook = bkMgr.getBook(strBookKey);
			} catch(Exception e) {
				
			}
			
			if ((ebook != null) && (ebook.mUxSeletedStatus)) {
				// 삭제할 도서키 목록을 만들자...					
				if (bFirst) {
					strBookKeys += "'";
					strBookKeys += strBookKey;
					strBookKeys += "'";
					bFirst = false;
				} else {
					strBookKeys += ", '";
					strBookKeys += strBookKey;
					strBookKeys += "'";
				}
				
				// For a package group, each child key is added to the same delete list and removed
				// from the manager, so child books are deleted even though they are not in
				// mBookKeyList.
				if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
					for(String strChildBk:ebook.mChildBookList) {
						strBookKeys += ", '";
						strBookKeys += strChildBk;
						strBookKeys += "'";
						
						// Children are removed before the parent entry is removed.
						bkMgr.deleteBook(strChildBk);
					}
				}
				
				// 도서를 삭제한다.
				bkMgr.deleteBook(ebook);
			}
		}				
					
		// DB로 삭제한다.
		bkMgr.deleteDB_Book(m_Activity, strBookKeys);
		// 체크도서 개수를 0(zero) 으로 만들자.
		m_Activity.addSelectedBook(0);
		// 도서목록을 새로만들자.
		changeContent(m_Activity.mBookSearchWord);
		
		// Shown after the list has been rebuilt, whatever the number of books deleted.
		String strDelBookMsg = "도서를 삭제했습니다.\n" +
				               "삭제된 도서는 '도서추가 > 구매목록'을 통해 다시 다운로드 할 수 있습니다.";
		Toast.makeText(m_Activity, strDelBookMsg, Toast.LENGTH_SHORT).show();
	}	
	
	// 리소스를 비운다.
	public static void recycleImagesFromView(View view) {
		
		// Recursive and depth-first. An ImageView holding a BitmapDrawable has its bitmap
		// recycled, after which that bitmap can no longer be drawn, so the view needs a new
		// drawable before it is shown again.
		if (view instanceof ImageView) {
			
			Drawable d = ((ImageView) view).getDrawable();
			if (d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				bd.getBitmap().recycle();
			}
		}
		
		// Descends into every child of a container, so calling it on a root frees all bitmaps
		// beneath it.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				recycleImagesFromView(((ViewGroup) view).getChildAt(i));
			}
		}
	}
	
	
	// 첫 페이지로 이동
	public void movePageFirst() {
		int nPageNum = 0;
		// Redraws only when the page actually changes.
		if (nPageNum != mCurrentPageNum) {
			mCurrentPageNum = nPageNum;
			showContent();
		}
	}
		
	// 이전 페이지로 이동
	public void movePagePrev() {
		int nPageNum = mCurrentPageNum-1;
		// Stops at the first page. On page 0 nothing happens.
		if (nPageNum < 0) {
			nPageNum = 0;
		}
		if (nPageNum != mCurrentPageNum) {
			mCurrentPageNum = nPageNum;
			showContent();
		}
	}
	
	// 다음 페이지로 이동
	public void movePageNext() {
		int nPageNum = (mCurrentPageNum+1);
		// Clamps to the last page. With 0 pages this yields -1, which the next check lifts to 0.
		if (nPageNum >= mContentSizePage) {
			nPageNum = mContentSizePage-1;
		}
		if (nPageNum < 0) {
			nPageNum = 0;
		}
		if (nPageNum != mCurrentPageNum) {
			mCurrentPageNum = nPageNum;
			showContent();
		}
	}
	
	// 끝 페이지로 이동
	public void movePageLast() {
		// With no pages the last index would be -1, so it is raised to 0.
		int nPageNum = mContentSizePage-1;
		if (nPageNum < 0) {
			nPageNum = 0;
		}
		if (nPageNum != mCurrentPageNum) {
			mCurrentPageNum = nPageNum;
			showContent();
		}
	}
	
	/**
	 * Redraws the current page from the existing key list without querying again, for example
	 * after Book fields change.
	 */
	public void refreshContent() {
		showContent();
	}
	
	// 페이지 번호에 따라 도서내용을 화면에 표시한다.
	private void showContent() {
		// 페이지 정보를 화면에 표시	
		TextView tvPage = (TextView)m_Activity.findViewById(R.id.Lib_Lbl_CurrentPage);
		// 1-based display. For example, index 2 of 3 pages shows "3 / 3".
		tvPage.setText(Integer.toString(mCurrentPageNum+1) + 
					   " / " + 
					   Integer.toString(mContentSizePage));
		
		BookMgr bkMgr = BookMgr.getInstance();
		
		int nStartIndex = (mContentSizeCol*mCurrentPageNum);						// 도서 시작번호: 0, 6, 12 ...
		int nEndIndex = (nStartIndex + mContentSizeCol - 1);						// 도서 마지막번호: 5, 11, 17 ...

		int k = -1;
		// Runs mContentSizeCol times, and k counts the slot from 0 within the page. Slot indices
		// above 5 match no widget branch.
		for(int i = nStartIndex; i <= nEndIndex; i++) {
			k++;
			
			// 도서 정보를 가져온다.			
			String strBookKey = ((i < mBookKeyList.size()) ? mBookKeyList.get(i) : "");
			Book ebook = null;
			
			try {
				// An exception is treated the same as a missing book.
				ebook = bkMgr.getBook(strBookKey);					
			} catch(Exception e) {
				
			}
			
			if (ebook != null) {
				// 대여종료 표시항목을 생성한다.
				String strEndDate = "";
				// An end date is shown only for single books bought as flat-rate or rental; every
				// other case leaves the label blank.
				if (ebook.mGrpType == ConfigValue.gGrpType_Single) {
					if (((ebook.mBuyType == ConfigValue.gBuyType_Store_Flatrate)		||		// 종료일자를 표시하는 구매유형
					     (ebook.mBuyType == ConfigValue.gBuyType_Store_Rent)))
					{
						if (ebook.mRODate_YMD.indexOf("9999") >= 0) {					// 대여종료일자 확인. 9999-12-31 인가?
							strEndDate = "";											// 9999 년
						}
						else if ((ebook.mROTime < bkMgr.mServerTime) && (bkMgr.mServerTime != 0)) {
							// Marked expired only when a server time is known (non-zero) and the
							// book's end time is earlier than it.
							strEndDate = "기간만료";										// 기간 만료
						}
						else {
							// Assumes a YYYY-MM-DD value. Characters 5 to 9 give MM-DD, which
							// becomes MM.DD, and the HM field and a suffix are appended. A shorter
							// string throws StringIndexOutOfBoundsException.
							strEndDate = ebook.mRODate_YMD.substring(5, 10);		// 월, 일 얻기
							strEndDate = strEndDate.replace("-", ".");				// '-' => '.' 변경
							strEndDate += " ";
							strEndDate += ebook.mRODate_HM;							// 시, 분 표시하기
							strEndDate += "까지";
						} 						
					}			
				}			
				
				// 도서정보에 따라 도서, 이름 , 권수정보를 표시한다.
				if (k == 0) {
					mBookView10.setBook(ebook, false);
					
					// The coloured background is applied only when there is text, so empty slots
					// stay transparent.
					if (strEndDate.equals("") == true) {
						mBookTv10_enddate.setBackgroundColor(Color.TRANSPARENT);		
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv10_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv10_enddate.setText(strEndDate);
					
					// Package groups show owned children over group size, for example 3 children
					// of 15 gives "3/15". For any other goods type none of these branches runs and
					// the label keeps its earlier text.
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES)
						{
							// "시리즈 3/15권"
							mBookTv10_bksize.setText("시리즈 " + 
													 Integer.toString(ebook.mChildBookList.size()) +
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// "패키지 3/15권"
							mBookTv10_bksize.setText("패키지 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// "연재 3/15화"
							mBookTv10_bksize.setText("연재 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "화");
						}
					} else {
						mBookTv10_bksize.setText("");
					}
					
					mBookTv10_title.setText(ebook.mTitle);					
				} else if (k == 1) {
					// Slots 1 to 5 repeat slot 0's logic exactly, each with its own widgets; a
					// change to one slot must be copied to all six.
					mBookView11.setBook(ebook, false);
					
					if (strEndDate.equals("") == true) {
						mBookTv11_enddate.setBackgroundColor(Color.TRANSPARENT);		
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv11_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv11_enddate.setText(strEndDate);
					
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES)
						{
							// "시리즈 3/15권"
							mBookTv11_bksize.setText("시리즈 " + 
													 Integer.toString(ebook.mChildBookList.size()) +
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// "패키지 3/15권"
							mBookTv11_bksize.setText("패키지 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// "연재 3/15화"
							mBookTv11_bksize.setText("연재 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "화");
						}
					} else {
						mBookTv11_bksize.setText("");
					}
					
					mBookTv11_title.setText(ebook.mTitle);					
				} else if (k == 2) {
					mBookView12.setBook(ebook, false);
					
					if (strEndDate.equals("") == true) {
						mBookTv12_enddate.setBackgroundColor(Color.TRANSPARENT);		
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv12_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv12_enddate.setText(strEndDate);
					
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES)
						{
							// "시리즈 3/15권"
							mBookTv12_bksize.setText("시리즈 " + 
													 Integer.toString(ebook.mChildBookList.size()) +
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// "패키지 3/15권"
							mBookTv12_bksize.setText("패키지 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// "연재 3/15화"
							mBookTv12_bksize.setText("연재 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "화");
						}
					} else {
						mBookTv12_bksize.setText("");
					}
					
					mBookTv12_title.setText(ebook.mTitle);					
				} else if (k == 3) {
					mBookView20.setBook(ebook, false);
					
					if (strEndDate.equals("") == true) {
						mBookTv20_enddate.setBackgroundColor(Color.TRANSPARENT);		
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv20_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv20_enddate.setText(strEndDate);
					
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES)
						{
							// "시리즈 3/15권"
							mBookTv20_bksize.setText("시리즈 " + 
													 Integer.toString(ebook.mChildBookList.size()) +
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// "패키지 3/15권"
							mBookTv20_bksize.setText("패키지 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// "연재 3/15화"
							mBookTv20_bksize.setText("연재 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "화");
						}
					} else {
						mBookTv20_bksize.setText("");
					}
					
					mBookTv20_title.setText(ebook.mTitle);					
				} else if (k == 4) {
					mBookView21.setBook(ebook, false);
					
					if (strEndDate.equals("") == true) {
						mBookTv21_enddate.setBackgroundColor(Color.TRANSPARENT);		
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv21_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv21_enddate.setText(strEndDate);
					
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES)
						{
							// "시리즈 3/15권"
							mBookTv21_bksize.setText("시리즈 " + 
													 Integer.toString(ebook.mChildBookList.size()) +
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// "패키지 3/15권"
							mBookTv21_bksize.setText("패키지 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// "연재 3/15화"
							mBookTv21_bksize.setText("연재 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "화");
						}
					} else {
						mBookTv21_bksize.setText("");
					}
					
					mBookTv21_title.setText(ebook.mTitle);					
				} else if (k == 5) {
					mBookView22.setBook(ebook, false);
					
					if (strEndDate.equals("") == true) {
						mBookTv22_enddate.setBackgroundColor(Color.TRANSPARENT);		
					} else {
						String strColor = m_Activity.getResources().getString(R.string.clr_bookshelf_cover_enddate_bg);
						mBookTv22_enddate.setBackgroundColor(Color.parseColor(strColor));
					}
					mBookTv22_enddate.setText(strEndDate);
					
					if (ebook.mGrpType == ConfigValue.gGrpType_Package_Grp) {
						if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIES)
						{
							// "시리즈 3/15권"
							mBookTv22_bksize.setText("시리즈 " + 
													 Integer.toString(ebook.mChildBookList.size()) +
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_PACKAGE) {
							// "패키지 3/15권"
							mBookTv22_bksize.setText("패키지 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "권");
						} else if (ebook.mGoodsType == ConfigValue.gGoodsType_SERIAL) {
							// "연재 3/15화"
							mBookTv22_bksize.setText("연재 " + 
													 Integer.toString(ebook.mChildBookList.size()) + 
													 "/" + 
													 Integer.toString(ebook.mGrpSize) + 
													 "화");
						}
					} else {
						mBookTv22_bksize.setText("");
					}
					
					mBookTv22_title.setText(ebook.mTitle);					
				}
			} else {
				// 도서가 없는 항목은 이미지 및 텍스트를 지운다.
				if (k == 0) {
					// An empty slot clears its cover, all three labels and the end-date
					// background, so text from the previous page does not remain.
					mBookView10.setBook(null, false);
					
					mBookTv10_enddate.setText("");
					mBookTv10_enddate.setBackgroundColor(Color.TRANSPARENT);		
					mBookTv10_bksize.setText("");
					mBookTv10_title.setText("");
				} else if (k == 1) {
					mBookView11.setBook(null, false);
					
					mBookTv11_enddate.setText("");
					mBookTv11_enddate.setBackgroundColor(Color.TRANSPARENT);		
					mBookTv11_bksize.setText("");
					mBookTv11_title.setText("");
				} else if (k == 2) {
					mBookView12.setBook(null, false);
					
					mBookTv12_enddate.setText("");
					mBookTv12_enddate.setBackgroundColor(Color.TRANSPARENT);		
					mBookTv12_bksize.setText("");
					mBookTv12_title.setText("");
				} else if (k == 3) {
					mBookView20.setBook(null, false);
					
					mBookTv20_enddate.setText("");
					mBookTv20_enddate.setBackgroundColor(Color.TRANSPARENT);		
					mBookTv20_bksize.setText("");
					mBookTv20_title.setText("");
				} else if (k == 4) {
					mBookView21.setBook(null, false);
					
					mBookTv21_enddate.setText("");
					mBookTv21_enddate.setBackgroundColor(Color.TRANSPARENT);		
					mBookTv21_bksize.setText("");
					mBookTv21_title.setText("");
				} else if (k == 5) {
					mBookView22.setBook(null, false);
					
					mBookTv22_enddate.setText("");
					mBookTv22_enddate.setBackgroundColor(Color.TRANSPARENT);		
					mBookTv22_bksize.setText("");
					mBookTv22_title.setText("");
				}
			}
		}
	}
}
