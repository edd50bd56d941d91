package net.lorbevik.lorbevikViewer.mgmt.book;

/**
 * Adds an end index and a comment to BookMark. The full constructor always passes node type 3 and
 * starts the comment empty.
 */
public class UserDataEx extends BookMark
{
	public UserDataEx()
	{
		super();
		m_nEIndex = -1;		
		m_strComment = "";	
	}
	
	public UserDataEx(int nTocIndex, String strTocPath, int nSIndex, int nEIndex, int nPageIndex, 
					  String strData, String strDate)
	{
		super(nTocIndex, strTocPath, 3, nSIndex, strData, nPageIndex, strDate);
		m_nEIndex = nEIndex;		
		m_strComment = "";
	}
	
	public int			m_nEIndex;
	public String		m_strComment;
}
