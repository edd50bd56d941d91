/*
 * A piece of text produced while splitting content, with a visual and a real length, or flagged as
 * whitespace and carrying the full source text that it stands for.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

public class GSWord {
	public String   mTextData = "";
	public String   mFullData = "";
	boolean  mWhiteSpace = false;
	int		m_nVisualLength =0;
	int		m_nLength=0;
	
	public GSWord(int nVisualLength, int nLength, String strData){
		mTextData = strData;
		m_nVisualLength = nVisualLength;
		m_nLength = nLength;
	}
	
	/**
	 * This constructor always marks the word as whitespace.
	 */
	public GSWord(String textData, String strFullData){
		mTextData = textData;
		mFullData = strFullData;
		mWhiteSpace = true;
	}
	public GSWord(String textData, boolean bWhiteSpace){
		mTextData = textData;
		mWhiteSpace = bWhiteSpace;
	}	
}
