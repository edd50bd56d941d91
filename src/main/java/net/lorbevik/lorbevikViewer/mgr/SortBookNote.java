/*
 * Orders BookListsData ascending by m_nTocIndex, then by m_nSIndex. Entries equal in both compare
 * as 0, and comparing rather than subtracting avoids int overflow.
 */
package net.lorbevik.lorbevikViewer.mgr;

import java.util.Comparator;

public class SortBookNote implements Comparator<BookListsData> {
	public int compare(BookListsData object1, BookListsData object2) {
		int ret = 0;
		
		if (object1.m_nTocIndex > object2.m_nTocIndex) {
			ret = 1;
		} else if (object1.m_nTocIndex < object2.m_nTocIndex) {
			ret = -1;
		} else {
			if (object1.m_nSIndex > object2.m_nSIndex) {
				ret = 1;
			} else if (object1.m_nSIndex < object2.m_nSIndex) {
				ret = -1;
			}
		}
		
		return ret;
	}
}
