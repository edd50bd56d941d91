/*
 * Holds one entry of a book list: m_nType picks the list kind per the field comment, and the other
 * fields are strings, with node positions defaulting to "-1" and text fields to empty.
 */
package net.lorbevik.lorbevikViewer.mgmt.book;

public class BookList {
	/**
	 * 列表目錄
	 * 0為 TOC(刪除 Bookmark 限定才用)
	 * 1為 Bookmark
	 * 2為 Annotation
	 * 3為 Search
	 */
	int m_nType=1;
	/** 順序 */
	String m_strId="";
	/** Note類型*/
	String m_strSNodeType="-1";
	/** 第幾節點*/
	String m_strSIndex="-1";
	/** Note類型*/
	String m_strENodeType="-1";
	/** 第幾節點*/
	String m_strEIndex="-1";
	/** 時間*/
	String m_strDate="";
	/**內容*/
	String m_strData="";
	/** 筆記 */
	String m_strComment="";

	public BookList(int nType)
	{
		m_nType = nType;
	}

	/**
	 * Leaves the end node type, end index, date and comment at their defaults.
	 */
	public BookList(int nType, String strId, String strSNodeType, String strSIndex, String strData)
	{
		m_nType = nType;
		this.m_strId = strId;
		this.m_strSNodeType = strSNodeType;
		this.m_strSIndex = strSIndex;
		this.m_strData = strData;
	}

	/**
	 * Sets every field except m_strENodeType, which stays "-1".
	 */
	public BookList(int nType, String strId, String strSNodeType, String strSIndex, String strEIndex, String strDate, String strData, String strComment)
	{
		m_nType = nType;
		this.m_strId = strId;
		this.m_strSNodeType = strSNodeType;
		this.m_strSIndex = strSIndex;
		this.m_strEIndex = strEIndex;
		this.m_strDate = strDate;			
		this.m_strData = strData;	
		this.m_strComment = strComment;
	}	
};
