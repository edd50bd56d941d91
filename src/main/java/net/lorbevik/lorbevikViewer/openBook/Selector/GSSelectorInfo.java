/*
 * Holds one caret position in a laid-out page: the line, the text data inside it, the character
 * index in that text data, and the pixel point. The index -1 marks an unset line or text data, and
 * init brings every field back to that state. Selection code fills these through setLine,
 * setTextData and set, copies one into another with set(info), and orders a start and an end with
 * compareTo.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

/************************************************
 * 선택관련 정보..
 * 위치관련 정보표현..
 ************************************************/

public class GSSelectorInfo {
	
	/**
	 * The line and text data references are kept next to their indices so drawing and text
	 * extraction can reach the objects without a search.
	 */
	private GSLine mLine = null;
	private int mLineIdx = -1;
	
	private GSTextData mTextData  =  null;	//연관된 단어
	private int mTextDataIdx = -1;
	
	/**
	 * Character offset inside the text data; 0 is the gap before its first character.
	 */
	private int mPosIdx = 0;
	private int mPosX = -1;
	private int mPosY = -1;

	public void	init()
	{
		mLine			= null;
		mLineIdx		= -1;
		
		mTextData		= null;
		mTextDataIdx	= -1;
		
		mPosIdx			= 0;
		mPosX			= -1;
		mPosY			= -1;				
	}
	
	public GSLine getLine(){
		return mLine;
	}
	public int getLineIndex(){
		return mLineIdx;
	}

	
	public int getTextDataIndex(){
		return mTextDataIdx;
	}
	
	public int getPosX(){
		return mPosX;
	}
	public int getPosY(){
		return mPosY;
	}
	public int getPosIndex(){
		return mPosIdx;
	}
	
	public void setLine(GSLine line) {
		mLine = line;
		if (mLine == null) {
			mLineIdx = -1;
		}
		else {
			// The index is cached at assignment, so it will not follow later changes to
			// line.mIndex.
			mLineIdx = line.mIndex;
		}
	}
	
	/**
	 * textData must not be null, because its index is read at once.
	 */
	public void setTextData(GSTextData textData) {
		mTextData = textData;
		mTextDataIdx = textData.mIndex;
	}
	
	public void set(int posIdx, int posX, int posY) {
		mPosIdx = posIdx;
		mPosX = posX;
		mPosY = posY;		
	}	
	
	/**
	 * Copies the references and does not duplicate the objects, so both infos point at the same
	 * line and text data afterwards.
	 */
	public void set(GSSelectorInfo info){
		mLine = info.mLine;
		mLineIdx = info.mLineIdx;
		
		mTextData = info.mTextData;
		mTextDataIdx = info.mTextDataIdx;
		
		mPosIdx = info.mPosIdx;
		mPosX = info.mPosX;
		mPosY = info.mPosY;
	}	
	
	/**
	 * A three-way order: it returns -1, 0 or 1. Line index comes first, then
	 * text data index, then position index. posX and posY are ignored.
	 */
	public int compareTo(GSSelectorInfo info) {	//	1, 0, -1
		int nResult = -1;
		
		if (mLineIdx < info.mLineIdx) {
			nResult = -1;
		}
		else if (mLineIdx > info.mLineIdx) {
			nResult = 1;
		}
		else {
			if (mTextDataIdx < info.mTextDataIdx) {
				nResult = -1;
			}
			else if (mTextDataIdx > info.mTextDataIdx) {
				nResult = 1;
			}
			else {
				if (mPosIdx < info.mPosIdx) {
					nResult = -1;
				}
				else if (mPosIdx > info.mPosIdx) {
					nResult = 1;
				}
				else {
					nResult = 0;
				}
			}
		}
		
		return nResult;
	}	
}
