/*
 * Orders BookMark objects ascending by m_nPageIndex for use with a sorting call.
 */
package net.lorbevik.lorbevikViewer.mgmt;

import java.util.Comparator;

import net.lorbevik.lorbevikViewer.mgmt.book.BookMark;

/*
 * 페이지 순서대로 정렬해주는 Comparator
 */
public class SortBookmarkByPgindex implements Comparator<BookMark> {
	
	@Override
	public int compare(BookMark object1, BookMark object2) {
		// Equal page indexes leave ret at 0, so a stable sort such as Collections.sort keeps those
		// bookmarks in their existing order.
		int ret = 0;
		
		if (object1.m_nPageIndex > object2.m_nPageIndex)	// 글보기의 페이지 순서대로 정렬
			ret = 1;
		else if (object1.m_nPageIndex < object2.m_nPageIndex)
			ret = -1;
		else if (object1.m_nPageIndex > object2.m_nPageIndex)
			ret = 1;
		else if (object1.m_nPageIndex < object2.m_nPageIndex)
			ret = -1;
		
		return(ret);
	}
}
