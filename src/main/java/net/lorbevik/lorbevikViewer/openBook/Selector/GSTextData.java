/*
 * One run of text inside a line, either a word or a collapsed whitespace run, with its
 * per-character widths. Layout calls setData or setDataWhitespace and builds mWidth through
 * setWidth. Touch code calls the move and selectWordPos methods to turn an x coordinate into a
 * character index written into a GSSelectorInfo. Drawing methods return mWidth so the caller can
 * advance x, and the getSelectionTextData methods append the selected part to a
 * GSSelectionTextData while recording absolute offsets.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.LinkedList;
import java.util.List;

/************************************************
 * 선택박스 텍스트 심볼 표현용 DataSet 
 ************************************************/

public class GSTextData {
	/**
	 * Offset of this run's first character in the whole source text; adding a pos index to it
	 * gives an absolute offset.
	 */
	int mStartTextDataIndex = -1;
	int mIndex = -1;
	
	GSLine mParent = null;
	
	public String mTextData = "";
	/**
	 * Visible and real lengths differ only for whitespace, where several source characters are
	 * shown as one space.
	 */
	public int mLengthVisible = 0;
	public int mLengthReal = 0;
	
	public int mWidth = 0;
	/**
	 * One width per visible character, filled by a Paint; the hit tests round each width to the
	 * nearest pixel.
	 */
	float[] mWidths = null;
	
	public GSTextData(){
	}
	
	public GSTextData(GSLine parent) {
		mParent = parent;
	}
	
	public void setIndex(int index) {
		mIndex = index;
	}
	
	/**
	 * Adds to the stored width and does not replace it, so calling it once per piece builds the
	 * total.
	 */
	public void setWidth(int width) {
		mWidth = mWidth + width;
	}
	
	public int getWidth() {
		return mWidth;
	}		
	
	public void setData(Paint input, String strData, int nStartTextDataIndex){
		mTextData = strData;
		mLengthVisible = mTextData.length();
		mLengthReal = mTextData.length();
		
		// Only the widths are measured here; mWidth is left to setWidth.
		mWidths = new float[mLengthVisible];
		input.getTextWidths(mTextData, 0, mLengthVisible, mWidths);

		mStartTextDataIndex = nStartTextDataIndex;
	}
	
	public void setDataWhitespace(Paint input, String strData, int nLengthReal, int nStartTextDataIndex){
		mTextData = strData;
		mLengthVisible = 1;
		mLengthReal = nLengthReal;
		
		mWidths = new float[mLengthVisible];
		// A single space is measured no matter what strData holds, so a whitespace run is as wide
		// as one space.
		input.getTextWidths(" ", 0, mLengthVisible, mWidths);
		mWidth = (int)(mWidths[0] + 0.5);

		mStartTextDataIndex = nStartTextDataIndex;
	}
	
	public int getCharWidth(int nPos)
	{
		return (int)(mWidths[nPos] + 0.5);
	}
	
	//동일 Line 내에서 선택범위 조정
	public boolean moveSelectorTextDataStart(Paint input, GSSelectorInfo moveSelectorInfo, int moveX, int nSX, int lineSY)
	{
		// Returns false when moveX lies outside this run, which lets the caller try the next run.
		if(nSX > moveX || moveX > nSX + mWidth) return false;
		
		int dis = nSX;
		int nPos = 0;
		
		for(int k=0; k<mLengthVisible;k++)
		{
			int nWidth = (int)(mWidths[k] + 0.5);
			int nTargetWidth = nWidth/2;
			
			// The caret snaps to the nearer edge of the character under moveX. Example: widths 10
			// and 12, nSX=100: moveX=104 is left of the midpoint 105, so pos 0 at x 100; moveX=108
			// passes it, so pos 1 at x 110, since 108 is left of the midpoint 116.
			if(moveX < dis + nTargetWidth)   	//선택 가장자리 시작...
			{
				moveSelectorInfo.set(nPos, dis, lineSY);
			
				return true;
			}
			
			nPos++;
			dis += nWidth;
		}
		// Past every midpoint, the caret goes after the last character, at nSX plus the summed
		// rounded widths.
		moveSelectorInfo.set(nPos, dis, lineSY);
		
		return true;
	}
	
	
	/**
	 * Same snapping as moveSelectorTextDataStart, used for the end handle; both give the same
	 * result for the same input.
	 */
	public boolean moveEndSelectorTextData(Paint input, GSSelectorInfo moveSelectorInfo, int moveX, int nSX, int lineSY)
	{
		if(nSX > moveX || moveX > nSX + mWidth) return false;
		
		int dis = nSX;
		int nPos = 0;
		
		for(int k=0; k<mLengthVisible;k++)
		{
			int nWidth = (int)(mWidths[k] + 0.5);
			int nTargetWidth = nWidth/2;
			
			if(moveX < dis + nTargetWidth)   	//선택 가장자리 시작...
			{
				moveSelectorInfo.set(nPos, dis, lineSY);
			
				return true;
			}
			
			nPos++;
			dis += nWidth;
		}
		moveSelectorInfo.set(nPos, dis, lineSY);
		
		return true;
	}	
	
	
	
	/**
	 * Counts how many characters, measured forward, fit between nSX and moveX. It returns -1 for
	 * empty text and 0 when none fit.
	 */
	public int selectWordPos(Paint input, int moveX, int nSX)
	{
		int nWidth = moveX - nSX;
		String strText = mTextData;
		
		float[] widths = new float[strText.length()];
		int nLen = strText.length();
		
		int nPos = -1;
		if (nLen > 0) {
			nLen = input.breakText(strText, true, nWidth, widths);
			nPos = nLen > 0 ? nLen : 0;
		}
		
		return nPos;
	}
	
	/**
	 * Finds the space-bounded word that holds character nPos and sets the start and end infos to
	 * its edges, returning false if nPos is past every boundary.
	 */
	public boolean selectWordPos(Paint input, GSSelectorInfo startSelectorInfo, GSSelectorInfo endSelectorInfo, int sx, int sy, int nPos)
	{
		//공백을 기준으로 체크하여 단어정보 추출 및  선택정보 세팅..
		List<Integer> listPos = new LinkedList<Integer>();	
		// Boundaries are 0, each space index and then mLengthVisible. Example: "ab cd" gives [0,
		// 2, 5].
		listPos.add(0);
		
		boolean bFlag = true;
		int startPos = 0;
		int curPos;
		while (bFlag) {
			curPos = mTextData.indexOf(" ", startPos);
			if (curPos >= 0) {
				listPos.add(curPos);
			}
			else {
				listPos.add(mLengthVisible);
				bFlag = false;
			}
			// When no space is found, curPos is -1 and startPos resets to 0, but the loop has
			// already been told to stop.
			startPos = curPos+1;
		}	
		
		int prePos = -1;		
		for (Integer curPosValue: listPos) {
			// With "ab cd" and nPos=4, the pair (2, 5) matches, so the start is at index 2, which
			// is the space itself, and the end is at 5.
			if (prePos != -1 
				&& prePos <= nPos && nPos <= curPosValue.intValue()) {
				startSelectorInfo.setTextData(this);				
				float[] widths = new float[mTextData.length()];
				input.getTextWidths(mTextData, 0, prePos, widths);
				int dis = 0;
				
				// Pixel x is built by summing rounded widths, the same rounding as the move
				// methods, so the handles land on the same pixels.
				for(int k=0; k<prePos; k++)
				{
					int nWidth = (int)(widths[k] + 0.5);
					dis += nWidth;
				}				
				startSelectorInfo.set(prePos, sx+dis, sy);
				
				endSelectorInfo.setTextData(this);
				widths = new float[mTextData.length()];
				input.getTextWidths(mTextData, 0, curPosValue.intValue(), widths);
				dis = 0;
				
				for(int k=0; k<curPosValue.intValue(); k++)
				{
					int nWidth = (int)(widths[k] + 0.5);
					dis += nWidth;
				}					
				
				endSelectorInfo.set(curPosValue, sx+dis, sy);
				
				return true;
			}
			prePos = curPosValue;
		}
		
		return false;
	}	
	
	public int drawContent(Canvas canvas, Paint paintContent, int sx, int sy, int nLineHeight, int nTextHeight){	
		// The y works out to sy + nTextHeight, the baseline measured from the line top.
		canvas.drawText(mTextData, sx, sy + nLineHeight - (nLineHeight-nTextHeight), paintContent);
		
		return mWidth;
	}
	
	public int drawBlockStart(Canvas canvas, Paint paintBlock, int sx, int sy, int nLineHeight, int nTextHeight, GSSelectorInfo startSelectorInfo){
		// Shades from the start caret to the right edge of this run.
		canvas.drawRect(startSelectorInfo.getPosX(), sy, sx + mWidth, sy + nLineHeight, paintBlock);
		
		return mWidth;	
	}
	
	public int drawBlockEnd(Canvas canvas, Paint paintBlock, int sx, int sy, int nLineHeight, int nTextHeight, GSSelectorInfo endSelectorInfo){
		canvas.drawRect(sx, sy, endSelectorInfo.getPosX(), sy + nLineHeight, paintBlock);
		
		return mWidth;
	}	
	
	public int drawBlockStartEnd(Canvas canvas, Paint paintBlock, int sx, int sy, int nLineHeight, int nTextHeight, GSSelectorInfo startSelectorInfo, GSSelectorInfo endSelectorInfo){
		canvas.drawRect(startSelectorInfo.getPosX(), sy, endSelectorInfo.getPosX(), sy + nLineHeight, paintBlock);
		
		return mWidth;
	}		

	public int drawBlockAll(Canvas canvas, Paint paintBlock, int sx, int sy, int nLineHeight, int nTextHeight){
		canvas.drawRect(sx, sy, sx + mWidth, sy + nLineHeight, paintBlock);
		
		return mWidth;		
	}	
	
	public void getSelectionTextDataStart(GSSelectorInfo startSelectorInfo, GSSelectionTextData gsSelectionTextData)
	{
		// Example: a run starting at source offset 120 with a caret at pos 3 records 123.
		gsSelectionTextData.nStartIndex = mStartTextDataIndex + startSelectorInfo.getPosIndex();
		gsSelectionTextData.sb.append(mTextData.substring(startSelectorInfo.getPosIndex(), mTextData.length()));
	}

	public void getSelectionTextDataEnd(GSSelectorInfo endSelectorInfo, GSSelectionTextData gsSelectionTextData)
	{
		gsSelectionTextData.nEndIndex = mStartTextDataIndex + endSelectorInfo.getPosIndex();
		// Takes the characters before the end caret and records the end as an absolute offset.
		gsSelectionTextData.sb.append(mTextData.substring(0, endSelectorInfo.getPosIndex()));
	}

	public void getSelectionTextDataStartEnd(GSSelectorInfo startSelectorInfo, GSSelectorInfo endSelectorInfo, GSSelectionTextData gsSelectionTextData)
	{
		gsSelectionTextData.nStartIndex = mStartTextDataIndex + startSelectorInfo.getPosIndex();
		gsSelectionTextData.nEndIndex = mStartTextDataIndex + endSelectorInfo.getPosIndex();
		gsSelectionTextData.sb.append(mTextData.substring(startSelectorInfo.getPosIndex(), endSelectorInfo.getPosIndex()));		
	}

	/**
	 * A run lying wholly inside the selection adds its text and changes no offset.
	 */
	public void getSelectionTextDataAll(GSSelectionTextData gsSelectionTextData)
	{
		gsSelectionTextData.sb.append(mTextData);
	}
}
