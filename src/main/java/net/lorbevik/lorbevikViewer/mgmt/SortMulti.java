/*
 * Orders BookMark objects ascending by m_nTocIndex, then by m_nPageIndex when the TOC index ties.
 */
package net.lorbevik.lorbevikViewer.mgmt;

import java.util.Comparator;

import net.lorbevik.lorbevikViewer.mgmt.book.BookMark;

/*
 * 목차 순서, 페이지 순서대로 정렬해주는 Comparator
 */
public class SortMulti implements Comparator<BookMark> {
	
	@Override
	public int compare(BookMark object1, BookMark object2) {
		int ret = 0;
		
		// Example: TOC 2 page 9 sorts before TOC 3 page 1, because the TOC index decides first.
		if (object1.m_nTocIndex > object2.m_nTocIndex)
			ret = 1;
		else if (object1.m_nTocIndex < object2.m_nTocIndex)
			ret = -1;
		else if (object1.m_nPageIndex > object2.m_nPageIndex)
			ret = 1;
		else if (object1.m_nPageIndex < object2.m_nPageIndex)
			ret = -1;
		
		return(ret);
	}
}
