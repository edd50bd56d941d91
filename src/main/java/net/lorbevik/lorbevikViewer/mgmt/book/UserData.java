/*
 * Plain holder of a TOC index, a page index, a start node type and index, and data and date
 * strings, with -1 or "" meaning unset.
 */
package net.lorbevik.lorbevikViewer.mgmt.book;

/////////////////////////////////////////////////////////////////////////////////////////////
public class UserData
{
	public UserData()
	{
		m_nTocIndex = -1;
		m_nPageIndex = -1;
		m_nSNodeType = -1;		
		m_nSIndex = -1;
		m_strData = "";
		m_strDate = "";
	}

	public int		m_nTocIndex;
	public int		m_nPageIndex;
	public int		m_nSNodeType;		
	public int		m_nSIndex;
	public String	m_strData;
	public String	m_strDate;
}
