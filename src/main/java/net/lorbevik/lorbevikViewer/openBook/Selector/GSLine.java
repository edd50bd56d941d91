/*
 * Models one laid-out line as an ordered run of GSTextData pieces, numbered in the order they were
 * added and placed left to right. A touch x is mapped to a piece by summing widths from the left
 * margin, and that piece then resolves the character position into a GSSelectorInfo. The draw and
 * collect methods walk the same run. They compare each piece's index with a selector's text-data
 * index to choose a whole, partial or skipped piece. The start, end and start-end variants serve
 * lines where the selection begins, ends, or both.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.LinkedList;
import java.util.List;

public class GSLine {
	/**
	 * Index of the last child added. It starts at -1 so the first child gets 0, and children get
	 * the consecutive indexes the selectors are compared against.
	 */
	int mTempChildCnt = -1;
	int mIndex = -1;				//n라인	
	int mX;							//시작점의 페이지 기준 X 좌표
	int mY;							//시작점의 페이지 기준 Y 좌표
	private List<GSTextData> mChild = new LinkedList<GSTextData>();
	
	public GSLine(int index){
		mIndex = index;
	}	
	
	public GSLine(int index, int sx, int sy){
		mIndex = index;
		mX = sx;
		mY = sy;
	}
	
	public GSLine(int index, int sx, int sy, GSTextData child){
		mIndex = index;
		mX = sx; 
		mY = sy;
		mTempChildCnt++;
		child.setIndex(mTempChildCnt);
		mChild.add(child);
	}
	
	public void addChild(GSTextData child){
		mTempChildCnt++;
		child.setIndex(mTempChildCnt);
		mChild.add(child);
	}
	
	/**
	 * Places the start selector on this line for touch x. It returns false only when the line has
	 * no pieces. Ranges are half-open, [sx, sx+width), so an x on a boundary belongs to the
	 * right-hand piece. Example: with margin 10 and widths 30 and 40, x 40 falls in the second
	 * piece with sx 40. An x of 90 passes both pieces and clamps to x 80.
	 */
	public boolean moveStartSelectorTextData(Paint paint, int nMarginLeft, GSSelectorInfo moveSelectorInfo, int moveX){
		GSTextData textDataCur = null;
		GSTextData textDataPrev = null;
		boolean bResult = false;

		// get(0) throws on an empty list, and the catch turns that into a false return.
		try{
			textDataCur = mChild.get(0);
		}catch(Exception e){
			return bResult;
		}
		
		if(moveX > nMarginLeft){
			int sx = nMarginLeft;
			
			for( GSTextData childTextData : mChild ){
				textDataCur = childTextData;
				if( sx <= moveX && moveX <  (sx + textDataCur.mWidth) ){
					moveSelectorInfo.setTextData(textDataCur);
					return textDataCur.moveSelectorTextDataStart(paint, moveSelectorInfo, moveX, sx, mY);
				}
				sx += textDataCur.mWidth;
				
				textDataPrev = textDataCur;
			}
			
			// The x lies past the last piece, so the selector clamps to that piece's visible
			// length at the summed width.
			moveSelectorInfo.setTextData(textDataPrev);
			moveSelectorInfo.set( textDataPrev.mLengthVisible, sx, mY);
			return true;
		}
			
		// An x at or left of the margin clamps to offset 0 of the first piece, at the margin.
		moveSelectorInfo.setTextData(textDataCur);
		moveSelectorInfo.set(0, nMarginLeft, mY);				
		return true;
	}	
	
	/**
	 * Same search as for the start selector but with (sx, sx+width]. A boundary x therefore
	 * belongs to the left-hand piece, so the end selector can sit after a piece's last character.
	 * With margin 10 and widths 30 and 40, x 40 stays in the first piece.
	 */
	public boolean moveEndSelectorTextData(Paint paint, int nMarginLeft, GSSelectorInfo moveSelectorInfo, int moveX){
		GSTextData textDataCur = null;
		GSTextData textDataPrev = null;
		boolean bResult = false;

		try{
			textDataCur = mChild.get(0);
		}catch(Exception e){
			return bResult;
		}
		
		if(moveX > nMarginLeft){
			//x값에 해당하는 pos을 찾아내야 함
			int sx = nMarginLeft;
			for( GSTextData childTextData : mChild ){
				textDataCur = childTextData;
				if( sx < moveX && moveX <=  (sx + textDataCur.mWidth) ){
					moveSelectorInfo.setTextData(textDataCur);
					return textDataCur.moveEndSelectorTextData(paint, moveSelectorInfo, moveX, sx, mY);
				}
				sx += textDataCur.mWidth;
				
				textDataPrev = textDataCur;
			}
			
			moveSelectorInfo.setTextData(textDataPrev);
			moveSelectorInfo.set( textDataPrev.mLengthVisible, sx, mY);
			return true;
		}
			
		moveSelectorInfo.setTextData(textDataCur);
		moveSelectorInfo.set(0, nMarginLeft, mY);				
		return true;
	}		
	
	/**
	 * Finds the piece under moveX, with both edges inclusive so the left piece wins a tie, and
	 * asks it for the character position. It then lets that piece set both selectors around the
	 * word, and on success binds both selectors to this line. Returns false when no piece covers
	 * x, the position is negative, or the piece declines.
	 */
	public boolean selectWord(Paint paint, GSSelectorInfo startSelectorInfo, GSSelectorInfo endSelectorInfo, 
			int nMarginLeft, int moveX, int moveY){
		boolean bResult = false;
		
		int sx = nMarginLeft;
		for( GSTextData textDataCur : mChild ){
			int ex = sx + textDataCur.mWidth;

			if( sx <= moveX && moveX <=  ex ){
				int nPos = textDataCur.selectWordPos(paint, moveX, sx);
				if(nPos < 0)
					return false;

				if(textDataCur.selectWordPos(paint, startSelectorInfo, endSelectorInfo, sx, mY, nPos)){
					startSelectorInfo.setLine(this);
					endSelectorInfo.setLine(this);
					bResult = true;
				}
				return bResult;
			}
			
			sx = ex;
		}
		
		return bResult;
	}		
	
	/**
	 * Each child's drawContent returns the width it used, and that width advances x for the next
	 * piece.
	 */
	public void drawContent(Canvas canvas, Paint paint, int nLineHeight, int textHeight){
		int sx = mX;
		for( GSTextData child : mChild ){
			sx += child.drawContent(canvas, paint, sx, mY, nLineHeight, textHeight);
		}
	}	
	
	/**
	 * Highlights from the start selector to the line end: partial for the start piece, full for
	 * later pieces. Earlier pieces only advance x by their width, so later pieces stay aligned.
	 */
	public void drawBlockStart(Canvas canvas, Paint paintBlock, int nLineHeight, int textHeight, 
			GSSelectorInfo startSelectorInfo){
		int sx = mX;;
		for( GSTextData child : mChild ){
			if(child.mIndex > startSelectorInfo.getTextDataIndex()){
				sx += child.drawBlockAll(canvas, paintBlock, sx, mY, nLineHeight, textHeight);
			}else if(child.mIndex == startSelectorInfo.getTextDataIndex()){
				sx += child.drawBlockStart(canvas, paintBlock, sx, mY, nLineHeight, textHeight, startSelectorInfo);
			}else{
				//do-nothing
				sx += child.mWidth;
			}
				
		}
	}	
	
	/**
	 * Mirror of drawBlockStart. Pieces before the end piece are drawn full and the end piece
	 * partial, then the loop stops because nothing after it is highlighted.
	 */
	public void drawBlockEnd(Canvas canvas, Paint paintBlock, int nLineHeight, int textHeight, 
			GSSelectorInfo endSelectorInfo){
		int sx = mX;;
		for( GSTextData child : mChild ){
			if(child.mIndex < endSelectorInfo.getTextDataIndex()){
				sx += child.drawBlockAll(canvas, paintBlock, sx, mY, nLineHeight, textHeight);
			}else if(child.mIndex == endSelectorInfo.getTextDataIndex()){
				sx += child.drawBlockEnd(canvas, paintBlock, sx, mY, nLineHeight, textHeight, endSelectorInfo);
				break;
			}else{
				//do-nothing
				sx += child.mWidth;
			}
				
		}
	}		
	
	/**
	 * Used when both selectors lie on this line. The same-piece test comes first so a piece
	 * holding both gets one combined highlight rather than only its start part. Example: start in
	 * piece 1 and end in piece 3 gives 0 skipped, 1 start-partial, 2 full, 3 end-partial, then
	 * stop.
	 */
	public void drawBlockStartEnd(Canvas canvas, Paint paintBlock, int nLineHeight, int textHeight, 
			GSSelectorInfo startSelectorInfo,
			GSSelectorInfo endSelectorInfo){
		int sx = mX;;
		for( GSTextData child : mChild ){
			if(child.mIndex == startSelectorInfo.getTextDataIndex() &&
					child.mIndex == endSelectorInfo.getTextDataIndex()){
				sx += child.drawBlockStartEnd(canvas, paintBlock, sx, mY, nLineHeight, textHeight,
										   startSelectorInfo, endSelectorInfo);
				break;
			}else if(startSelectorInfo.getTextDataIndex() < child.mIndex && 
					child.mIndex < endSelectorInfo.getTextDataIndex()){
				sx += child.drawBlockAll(canvas, paintBlock, sx, mY, nLineHeight, textHeight);
			}else if(startSelectorInfo.getTextDataIndex() == child.mIndex){
				sx += child.drawBlockStart(canvas, paintBlock, sx, mY, nLineHeight, textHeight, startSelectorInfo);
			}else if(endSelectorInfo.getTextDataIndex() == child.mIndex){
				sx += child.drawBlockEnd(canvas, paintBlock, sx, mY, nLineHeight, textHeight, endSelectorInfo);
				break;
			}else{
				//do-nothing
				sx += child.mWidth;
			}
				
		}
	}	
	
	public void drawBlockAll(Canvas canvas, Paint paintBlock, int nLineHeight, int textHeight){
		int x = mX;
		for( GSTextData child : mChild ){
				x += child.drawBlockAll(canvas, paintBlock, x, mY, nLineHeight, textHeight);
		}
	}	
	
	/**
	 * Appends text in the same order drawBlockStart highlights it: the partial start piece, then
	 * whole later pieces, all into the shared accumulator.
	 */
	public void getSelectionTextDataStart(GSSelectorInfo startSelectorInfo, GSSelectionTextData gsSelectionTextData){
		for( GSTextData child : mChild ){
			if(child.mIndex > startSelectorInfo.getTextDataIndex()){
				child.getSelectionTextDataAll(gsSelectionTextData);
			}else if(child.mIndex == startSelectorInfo.getTextDataIndex()){
				child.getSelectionTextDataStart(startSelectorInfo, gsSelectionTextData);
			}else{
				//do-nothing
			}
				
		}
	}	
	
	/**
	 * Whole pieces before the end piece, then its leading part; pieces after the end are never
	 * visited.
	 */
	public void getSelectionTextDataEnd(GSSelectorInfo endSelectorInfo, GSSelectionTextData gsSelectionTextData){
		for( GSTextData child : mChild ){
			if(child.mIndex < endSelectorInfo.getTextDataIndex()){
				child.getSelectionTextDataAll(gsSelectionTextData);
			}else if(child.mIndex == endSelectorInfo.getTextDataIndex()){
				child.getSelectionTextDataEnd(endSelectorInfo, gsSelectionTextData);
				break;
			}else{
				//do-nothing
			}
				
		}
	}		
	
	/**
	 * Same branch order as drawBlockStartEnd, so the collected text matches exactly what is
	 * highlighted.
	 */
	public void getSelectionTextDataStartEnd(GSSelectorInfo startSelectorInfo, GSSelectorInfo endSelectorInfo, 
			GSSelectionTextData gsSelectionTextData){
		for( GSTextData child : mChild ){
			if(child.mIndex == startSelectorInfo.getTextDataIndex() &&
					child.mIndex == endSelectorInfo.getTextDataIndex()){
				child.getSelectionTextDataStartEnd(startSelectorInfo, endSelectorInfo, gsSelectionTextData);
				break;
			}else if(startSelectorInfo.getTextDataIndex() < child.mIndex && 
					child.mIndex < endSelectorInfo.getTextDataIndex()){
				child.getSelectionTextDataAll(gsSelectionTextData);
			}else if(startSelectorInfo.getTextDataIndex() == child.mIndex){
				child.getSelectionTextDataStart(startSelectorInfo, gsSelectionTextData);
			}else if(endSelectorInfo.getTextDataIndex() == child.mIndex){
				child.getSelectionTextDataEnd(endSelectorInfo, gsSelectionTextData);
				break;
			}else{
				//do-nothing
			}
		}		
	}	
	
	public void getSelectionTextDataAll(GSSelectionTextData gsSelectionTextData){
		for( GSTextData child : mChild ){
			child.getSelectionTextDataAll(gsSelectionTextData);
		}
	}	
	
}
