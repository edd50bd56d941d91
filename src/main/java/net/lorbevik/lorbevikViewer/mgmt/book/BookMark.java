/*
 * Records one bookmark position: table-of-contents index and path, page index, start node type and
 * index, text and date, with -1 meaning an unset position. The constructors that take arguments
 * but no date stamp the creation time from IPubUtility.getDatatime. The seven-argument constructor
 * keeps the given date unchanged.
 */
package net.lorbevik.lorbevikViewer.mgmt.book;

import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

public class BookMark {
	public int m_nTocIndex = -1;
	public int m_nPageIndex = -1;
	public int m_nSNodeType = -1;
	public int m_nSIndex = -1;
	public String m_strData = "";
	public String m_strDate = "";	
	public String m_strTocPath = "";
	
	/**
	 * Leaves all positions at -1 and the date empty.
	 */
	public BookMark() {
		
	}
	public BookMark(int nPageIndex) {
		this.m_nPageIndex = nPageIndex;
		this.m_strDate = IPubUtility.getDatatime();
	}
	
	/**
	 * The page index stays -1 until setPageIndex fills it.
	 */
	public BookMark(int nTocIndex, String strTocPath, int nSNodeType, int nSIndex, String strData) {
		m_nTocIndex = nTocIndex;
		m_strTocPath = strTocPath;
		m_nSNodeType = nSNodeType;
		m_nSIndex = nSIndex;
		m_strData = strData;
		m_strDate = IPubUtility.getDatatime();
	}
	
	public BookMark(int nTocIndex, String strTocPath, int nSNodeType, int nSIndex, String strData, int nPageIndex) {
		m_nTocIndex = nTocIndex;
		m_strTocPath = strTocPath;
		m_nSNodeType = nSNodeType;
		m_nSIndex = nSIndex;
		m_strData = strData;
		m_nPageIndex = nPageIndex;
		m_strDate = IPubUtility.getDatatime();
	}
	
	public BookMark(int nTocIndex, String strTocPath, int nSNodeType, int nSIndex, String strData, int nPageIndex, String strDate) {
		this.m_nTocIndex = nTocIndex;
		m_strTocPath = strTocPath;
		this.m_nSNodeType = nSNodeType;
		this.m_nSIndex = nSIndex;
		this.m_strData = strData;
		this.m_nPageIndex = nPageIndex;
		this.m_strDate = strDate;
	}

	public void setPageIndex(int nPageIndex) {
		m_nPageIndex = nPageIndex;
	}
}
