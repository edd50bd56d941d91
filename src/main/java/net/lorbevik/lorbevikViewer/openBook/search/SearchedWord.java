/*
 * A plain record of one search match: its start and end indices, the sentence that contains it,
 * and its page index.
 */
package net.lorbevik.lorbevikViewer.openBook.search;

public class SearchedWord 
{
	public int			m_nSIndex;
	public int			m_nEIndex;
	public String		m_strSentence;
	public int			m_nPageIndex;
	
	public SearchedWord(int nSIndex, int nEIndex, String strSentence, int nPageIndex)
	{
		// These -1 and empty defaults are overwritten at once by the arguments.
		m_nSIndex 			= -1;
		m_nEIndex 			= -1;
		m_strSentence 		= "";
		m_nPageIndex 		= -1;
				
		m_nSIndex 			= nSIndex;
		m_nEIndex 			= nEIndex;
		m_strSentence 		= strSentence;
		m_nPageIndex 		= nPageIndex;
	}
	
	
}
