/*
 * One record for an entry in a book list, with its kind given by mListType, which defaults to the
 * bookmark type. It holds a position (TOC index and path, start node type, start and end index,
 * page index), text data, a comment and a date. Each constructor fills only the fields its case
 * needs, and the rest keep -1 or "".
 */
package net.lorbevik.lorbevikViewer.mgr;

///////////////////////////////////////////////////////////////////////////////////////////////
public class BookListsData
{
	public int		mListType = ConfigValue.gListType_BookMark;
	public long		mDBKey = 0L;
	public String		m_strDate = "";
	public int		m_nPageIndex = -1;

	public boolean      mIsTocStart = false;         // toc FRM의 첫 노드 여부는 표시한다.
	public int            mStatusTocFrm = 1;

	public int		m_nTocIndex = -1;
	public String		m_strTocPath = "";
	public int		m_nSNodeType = -1;
	public int			m_nSIndex = -1;
	public int			m_nEIndex = -1;
	public String		m_strData = "";
	public String       m_strComment = "";

	public BookListsData(int nBookNoteType)
	{
		mListType = nBookNoteType;
	}

	/**
	 * Stamps the date with getDateByTime_YYMMSS, while the seven-argument constructor uses
	 * getDatatime and the full one takes the caller's date.
	 */
	public BookListsData(int nBookNoteType, int nPageIndex)
	{
		mListType = nBookNoteType;
		m_nPageIndex = nPageIndex;
		m_strDate = IPubUtility.getDateByTime_YYMMSS();
	}

	public BookListsData(int nBookNoteType, int nTocIndex, 
						 String strTocPath, int nSNodeType, int nSIndex, 
						 int nEIndex, int nPageIndex, 
						 String strData, String strDate,
						 String strComment)
	{
		mListType = nBookNoteType;
		m_nTocIndex = nTocIndex;
		m_strTocPath = strTocPath;
		m_nSNodeType = nSNodeType;		
		m_nSIndex = nSIndex;
		m_strData = strData;

		m_nPageIndex = nPageIndex;
		m_strDate = strDate;
		m_nEIndex = nEIndex;
		m_strComment = strComment;
	}
	
	public BookListsData(int nBookNoteType, int nTocIndex, 
						 String strTocPath, int nSNodeType, int nSIndex, 
						 String strData, int nPageIndex)
	{
		mListType = nBookNoteType;
		m_nTocIndex = nTocIndex;
		m_strTocPath = strTocPath;
		m_nSNodeType = nSNodeType;		
		m_nSIndex = nSIndex;
		m_strData = strData;

		m_nPageIndex = nPageIndex;
		m_strDate = IPubUtility.getDatatime();
	}
	
	/**
	 * The header title is kept in m_strData, and the date stays empty.
	 */
	public BookListsData(int nBookNoteType, String strHeaderTitle)
	{
		mListType = nBookNoteType;

		m_strData = strHeaderTitle;
	}

	public void setPageIndex(int nPageIndex)
	{
		m_nPageIndex = nPageIndex;
	}
}
