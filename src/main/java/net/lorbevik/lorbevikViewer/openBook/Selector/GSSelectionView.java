package net.lorbevik.lorbevikViewer.openBook.Selector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgmt.UIUtility;

public class GSSelectionView extends View{
	int m_nStartIndex = 0;
	boolean m_bMake = true;
	int mTempLineCnt = -1;
	Paint mPaint = null;
	Paint mPaintBlock = null;

	int mMarginLeft = 50;
	int m_LineStartY = 50;
	int m_LineHeight = 30;
	int m_LineParaGap = 10;
	
	int mClientWidth = 500;
	float mFontSize = 22;
	
	private List<GSLine> mChild = new LinkedList<GSLine>();

	//임시객체
	GSBlock mBlock = new GSBlock();

	Point m_ptCalcPos = null;
	/**
	 * 분석시 StartTextDataIndex에 필요한 Temp변수
	 * This temp variable uses when it parse a text data.
	 */
	int mTempStartTextDataIndex = 0;
	
	public GSSelectionView(Context context) {
		super(context);
		initFontSize(context);
	}
	public GSSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFontSize(context);
	}
	public GSSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFontSize(context);
	}
	
	private void initFontSize(Context context){
		
		mFontSize = UIUtility.getPxFromDp(20, context);
		m_LineHeight = (int)UIUtility.getPxFromDp(30, context);
		// The paragraph gap is the line height minus the font size. At density 2, 60 px lines
		// minus 40 px text give 20 px.
		m_LineParaGap = m_LineHeight - (int)mFontSize;
	}
	
	public void addLine(GSLine child)
	{
		mChild.add(child);
	}
	
	public void addLineChild(GSTextData pNewItem)
	{
		GSLine line = null;
		try {
			// On an empty list get(-1) throws, and the catch leaves line null. The first item then
			// opens a new line at the left margin and start y.
			line = mChild.get(mChild.size() - 1);
		} catch (Exception e) {}
		
		if (line == null)
		{
			mTempLineCnt++;
			GSLine line2 = new GSLine(mTempLineCnt, mMarginLeft, m_LineStartY, pNewItem);
			mChild.add(line2);
		}
		else
		{
			line.addChild(pNewItem);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawContent(canvas);
	}
	
	public void reDraw(){
		invalidate();
	}

	
	public int showSelector(int nScreenWidth, int nStartIndex, String strData)
	{
		mTempStartTextDataIndex = 0;
		// The margin is taken on both sides, so a 1080 px screen with the 50 px margin leaves 980
		// px for text.
		mClientWidth = nScreenWidth - (mMarginLeft * 2);
		mChild.clear();
		/*이 Text의 실제 StartIndex이다.*/
		m_nStartIndex = nStartIndex;
		//Text를 잘게 잘라서 라인을 만든후 추가한다.
		if (m_ptCalcPos == null)
			m_ptCalcPos = new Point(mMarginLeft, m_LineStartY);
		else
		{
			m_ptCalcPos.x = mMarginLeft;
			m_ptCalcPos.y = m_LineStartY;
		}
		// The parser calls back into lineBreaking and addLineChild, so the fields reset above must
		// be in place before it runs.
		GSParsing parsing = new GSParsing(this, strData);
		parsing.parsePlainText();
		
		// Parsing must have added at least one line, since with none get(-1) throws. The returned
		// height is the bottom of the last line plus a bottom margin equal to m_LineStartY.
		GSLine lastLine = mChild.get(mChild.size() - 1);
		
		return lastLine.mY + m_LineHeight + m_LineStartY;
	}

	public void lineBreaking(boolean bParagraph, List<GSWord> childWord)
	{
		// The paint is created on the first layout. drawContent and the selector methods pass
		// mPaint on, so layout has to run before them.
		if (mPaint == null)
		{
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextSize(mFontSize);
		}
		
		if (m_ptCalcPos == null)
		{
			m_ptCalcPos = new Point(mMarginLeft, m_LineStartY);
			calcPosition(childWord, mPaint, m_ptCalcPos, mClientWidth);
		}
		else if (m_ptCalcPos != null && m_ptCalcPos.x == mMarginLeft && m_ptCalcPos.y == m_LineStartY)
		{
			// A position still at the start means nothing was laid out yet, so the first words go
			// on the first line without moving down.
			calcPosition(childWord, mPaint, m_ptCalcPos, mClientWidth);
		}
		else
		{
			// Every later call starts a new GSLine, and a paragraph break adds m_LineParaGap on
			// top of the line height.
			if (bParagraph)
			{
				m_ptCalcPos.x = mMarginLeft;
				m_ptCalcPos.y += m_LineHeight;
				m_ptCalcPos.y += m_LineParaGap;
			}
			else
			{
				m_ptCalcPos.x = mMarginLeft;
				m_ptCalcPos.y += m_LineHeight;
			}
			mTempLineCnt++;
			GSLine curLine = new GSLine(mTempLineCnt, m_ptCalcPos.x, m_ptCalcPos.y);
			addLine(curLine);
			calcPosition(childWord, mPaint, m_ptCalcPos, mClientWidth);
		}
	}
	/**
	 * Moves the position to the next line but creates no GSLine, so the next item added with
	 * addLineChild still joins the last existing line.
	 */
	public void lineBreaking(boolean bAddLine)
	{
		if (bAddLine)
		{
			m_ptCalcPos.x = mMarginLeft;
			m_ptCalcPos.y += m_LineHeight;
		}
	}
	
	/**
	 * Text를 잘라서 GSTextData를 만든다. 길이가 CRect길이보다 작은 경우 한줄로 처리한다.
	 * (추가로 그 길이를 Position에 기록한다.)
	 * 각 Text를 CRect 길이보다 작게 구성한다. 길이가 CRect길이보다 클 경우는 두줄로 처리된다.
	 * 
	 * @param childWord	단어 목록
	 * @param paint	(In) paint
	 * @param sPos	(Out) 기존 좌표에서 출력할수 있는 길이를 뺀다.(CRect에서)
	 * @param nClientWidth	현재 라인의 출력가능한 길이(Paddding 제외)
	 */
	private void calcPosition(List<GSWord> childWord, Paint paint, Point sPos, int nClientWidth)
	{
		for (GSWord gsWord : childWord) {

			int nNumbers = 0;
			//화면에서 라인After하여야 할 구분 flag(곧, sPos.x = m_nMarginLeft / sPos.y += m_nLineHeight)
			boolean bNewLine = false; 
			String strTextData = gsWord.mTextData;
			
			//공백 단어는 한 항목으로 처리한다.
			if(gsWord.mWhiteSpace){
				GSTextData pNewItem = new GSTextData();
				// A whitespace word becomes a single item. The text offset advances by the length
				// of mFullData, not mTextData, so later offsets keep matching the source string.
				pNewItem.setDataWhitespace(paint, strTextData, gsWord.mFullData.length(), mTempStartTextDataIndex);
				addLineChild(pNewItem);
				sPos.x += pNewItem.getWidth();
				//이 Text의 실제 Index(파일에서 이Text의 Index)도 수요하므로 계산한다.
				mTempStartTextDataIndex += gsWord.mFullData.length();
			}else{
				float[] widths = new float[strTextData.length()];
				
				// Text의 길이가 한줄보다 크다.(한줄이상되면 2줄위한 처리 진행)
				int nTextDataLen = strTextData.length();
				// Splits one word across lines with Paint.breakText. i is the offset of the
				// current chunk and advances by the previous chunk's count before each measure.
				// The first line gets only the room left after sPos.x, and every later line gets
				// the whole client width.
				for (int i = 0; (i + nNumbers) < nTextDataLen; )
				{
					//현재 라인의 출력가능한 길이(Paddding 제외)
					int nAvaiableWidth;
					if (bNewLine)
						nAvaiableWidth = nClientWidth;
					else
						nAvaiableWidth = nClientWidth - (sPos.x - mMarginLeft);
					//문자열의 몇문자가 사각형에 그려질지 판단하여 개수를 리턴, widths는 해당  length의 문자열의 실제 출력크기이다.
					
					i += nNumbers;
					nNumbers =  paint.breakText(strTextData.substring(i),
							true, 
							nAvaiableWidth, 
							widths);
					if (nNumbers > 0)
					{
						GSTextData pNewItem = new GSTextData();
						// breakText writes the measured width of the chunk into widths[0]. Adding
						// 0.5 before the cast rounds it, so 123.5 becomes 124 and 123.4 becomes
						// 123.
						pNewItem.setWidth((int)(widths[0] + 0.5)); // 소수 첫째자리가 0.5 이상일 때도 게산되도록 보정
						pNewItem.setData(paint, strTextData.substring(i, i + nNumbers),
								mTempStartTextDataIndex);
						//이 Text의 실제 Index(파일에서 이Text의 Index)도 수요하므로 계산한다.
						mTempStartTextDataIndex += nNumbers;
						
						if (bNewLine == true)
						{
							mTempLineCnt++;
							GSLine curLine = new GSLine(mTempLineCnt, sPos.x, sPos.y, pNewItem);
							addLine(curLine);
						}
						else
							addLineChild(pNewItem);
						
						// Characters left over mean the chunk filled the line, so the next chunk
						// starts a new GSLine at the left margin one line height lower. Otherwise
						// the word ended here and x moves past it.
						if((i + nNumbers) < nTextDataLen){
							bNewLine = true;
							sPos.x = mMarginLeft;
							sPos.y += m_LineHeight;
						}else{
							sPos.x += pNewItem.getWidth();
						}
					}
					else
					{
						
						// 두줄로 계산시
						if((i + nNumbers) < nTextDataLen){
							
							// Nothing fit in the space left on the current line, so the word moves
							// to a new line and is measured again against the full width.
							bNewLine = true;
							sPos.x = mMarginLeft;
							sPos.y += m_LineHeight;
							
							//현재 라인의 출력가능한 길이(Paddding 제외)
							if (bNewLine)
								nAvaiableWidth = nClientWidth;
							else
								nAvaiableWidth = nClientWidth - (sPos.x - mMarginLeft);
							//문자열의 몇문자가 사각형에 그려질지 판단하여 개수를 리턴, widths는 해당  length의 문자열의 실제 출력크기이다.
							
							i += nNumbers;
							
							nNumbers =  paint.breakText(strTextData.substring(i),
									true, 
									nAvaiableWidth, 
									widths);
							
							if (nNumbers > 0)
							{
								GSTextData pNewItem = new GSTextData();
								pNewItem.setWidth((int)(widths[0] + 0.5)); // 소수 첫째자리가 0.5 이상일 때도 게산되도록 보정
								pNewItem.setData(paint, strTextData.substring(i, i + nNumbers),
										mTempStartTextDataIndex);
								//이 Text의 실제 Index(파일에서 이Text의 Index)도 수요하므로 계산한다.
								mTempStartTextDataIndex += nNumbers;

								if (bNewLine == true)
								{
									mTempLineCnt++;
									GSLine curLine = new GSLine(mTempLineCnt, sPos.x, sPos.y, pNewItem);
									addLine(curLine);
									
								}
								else
								{
									addLineChild(pNewItem);
								}
								
								if(i + nNumbers < nTextDataLen){
									bNewLine = true;
									sPos.x = mMarginLeft;
									sPos.y += m_LineHeight;
								}else{
									sPos.x += pNewItem.getWidth();
								}
							}
						}else{
							bNewLine = false;
						}
					}
				}
			}

		}
	}
	

	private void drawContent(Canvas canvas){


		//Off현재는 미사용..
		Point ptDefault = new Point(mMarginLeft, m_LineStartY);
		Paint paintDefault = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		for (GSLine line : mChild)
			line.drawContent(canvas, mPaint, m_LineHeight, (int)mFontSize);
	}
	
	public void drawBlock(GSSelectorInfo startSelectorInfo, GSSelectorInfo endSelectorInfo,Canvas canvas){
		
		Point ptDefault = new Point(mMarginLeft, m_LineStartY);
		
		if(mPaintBlock==null){
			mPaintBlock = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintBlock.setColor(Color.parseColor("#FFA9E906"));
		}
		
		for (GSLine line : mChild){
			// Order matters: a line holding both ends is tested first, then lines strictly
			// between, then the start line and the end line on their own. Lines outside the range
			// draw nothing.
			if(startSelectorInfo.getLineIndex() == line.mIndex && line.mIndex == endSelectorInfo.getLineIndex()){
				line.drawBlockStartEnd(canvas, mPaintBlock, m_LineHeight, (int)mFontSize, startSelectorInfo, endSelectorInfo);
			}else if(startSelectorInfo.getLineIndex() < line.mIndex && line.mIndex < endSelectorInfo.getLineIndex()){
				line.drawBlockAll(canvas, mPaintBlock, m_LineHeight, (int)mFontSize);
			}else if(startSelectorInfo.getLineIndex() == line.mIndex){
				line.drawBlockStart(canvas, mPaintBlock, m_LineHeight, (int)mFontSize, startSelectorInfo);
			}else if(endSelectorInfo.getLineIndex() == line.mIndex){
				line.drawBlockEnd(canvas, mPaintBlock, m_LineHeight, (int)mFontSize, endSelectorInfo);
			}
		}
	}
	
	/**
	 * 크롬과 같은 명시적 드래그 블록 - StartSelectorLine 이동 처리이다.
	 * @param moveSelectorInfo		이동이 적용된 SelectorPoint(Original, Copy)
	 * @param moveX				이동 X
	 * @param moveY				이동 Y
	 * @return					이동 성공 여부
	 */
	public boolean moveStartSelectorLine(GSSelectorInfo moveSelectorInfo, int moveX, int moveY)
	{
		GSLine linePrev = null;
		for (GSLine line : mChild)
		{
			if (linePrev == null)
			{
				// Hit bands overlap. The first line also takes every y above it, each later line
				// takes (previous mY, own mY + line height], and the first match in list order
				// wins.
				if (moveY <= (line.mY + m_LineHeight))
				{
					moveSelectorInfo.setLine(line);
					return line.moveStartSelectorTextData(mPaint, mMarginLeft, moveSelectorInfo, moveX);
				}
			}
			else
			{
				if (linePrev.mY < moveY && moveY <= (line.mY + m_LineHeight))
				{
					moveSelectorInfo.setLine(line);
					return line.moveStartSelectorTextData(mPaint, mMarginLeft, moveSelectorInfo, moveX);
				}
			}

			linePrev = line;
		}
		
		// A y below every line falls back to the last line. At least one laid out line is needed
		// here.
		if (moveSelectorInfo.getLine() != linePrev)
		{
			moveSelectorInfo.setLine(linePrev);
		}
		
		return linePrev.moveStartSelectorTextData(mPaint, mMarginLeft, moveSelectorInfo, moveX);
	}
	
	/**
	 * 크롬과 같은 명시적 드래그 블록 - EndSelectorLine 이동 처리이다.
	 * @param moveSelectorInfo		이동이 적용된 SelectorPoint(Original, Copy)
	 * @param moveX				이동 X
	 * @param moveY				이동 Y
	 * @return					이동 성공 여부
	 */
	public boolean moveEndSelectorLine(GSSelectorInfo moveSelectorInfo, int moveX, int moveY)
	{
		GSLine linePrev = null;
		for (GSLine line : mChild)
		{
			if (linePrev == null)
			{
				// Same hit bands and fallback as moveStartSelectorLine.
				if (moveY <= line.mY + m_LineHeight)
				{
					moveSelectorInfo.setLine(line);
					return line.moveEndSelectorTextData(mPaint, mMarginLeft, moveSelectorInfo, moveX);
				}
			}
			else
			{
				if (linePrev.mY < moveY && moveY <= (line.mY + m_LineHeight))
				{
					moveSelectorInfo.setLine(line);
					return line.moveEndSelectorTextData(mPaint, mMarginLeft, moveSelectorInfo, moveX);
				}
			}
			
			linePrev = line;
		}
		
		if (moveSelectorInfo.getLine() != linePrev)
		{
			moveSelectorInfo.setLine(linePrev);
		}
		
		return linePrev.moveEndSelectorTextData(mPaint, mMarginLeft, moveSelectorInfo, moveX);
	}
	
	/***
	 * 각 Line에 단어 처리 시작한다.
	 * 주의 : 각 GSLine들은 GSTextData가 구성되었다고 판단한다.
	 * @param startSelectorInfo	(out)	Start Selector의 시작
	 * @param endSelectorInfo	(out)	Start Selector의 끝
	 * @param moveX			선택할 X 좌표
	 * @param moveY			선택할 Y 좌표
	 * @return				단어 선택 성공 여부
	 * moveY는 화면 절대 Coordinate
	 */
	public boolean selectFirstWord(GSSelectorInfo startSelectorInfo, GSSelectorInfo endSelectorInfo, int moveX, int moveY)
	{	
		int nSY = m_LineStartY;
		int nEY = 0;
		// Unlike selectWord, every line is tried whatever moveY is, and the first line that
		// accepts the point wins.
		for (GSLine line : mChild)
		{
			nSY = line.mY;
			nEY = line.mY + m_LineHeight;
			if (line.selectWord(mPaint, startSelectorInfo, endSelectorInfo, mMarginLeft, moveX, moveY))
				return true;
			else
			{
				//명시적으로 Setting한다.
				startSelectorInfo.setLine(null);
				endSelectorInfo.setLine(null);
			}

		}
		//onActionUp의 null처리를 위해 처리한다.
		startSelectorInfo.setLine(null);
		endSelectorInfo.setLine(null);
		return false;
	}
	
	/**
	 * 각 Line에 단어 처리 시작한다.
	 * 주의 : 각 GSLine들은 GSTextData가 구성되었다고 판단한다.
	 * @param startSelectorInfo	(out)	Start Selector의 시작
	 * @param endSelectorInfo	(out)	Start Selector의 끝
	 * @param moveX			선택할 X 좌표
	 * @param moveY			선택할 Y 좌표
	 * @return				단어 선택 성공 여부
	 */
	public boolean selectWord(GSSelectorInfo startSelectorInfo, GSSelectorInfo endSelectorInfo, int moveX, int moveY)
	{	
		int nSY = m_LineStartY;
		int nEY = 0;
		for (GSLine line : mChild)
		{
			nSY = line.mY;
			nEY = line.mY + m_LineHeight;
			// Both bounds are inclusive, so a y on the border between two touching lines goes to
			// the upper one, which comes first in the list.
			if (nSY <= moveY && moveY <= nEY)
			{
				if (!line.selectWord(mPaint, startSelectorInfo, endSelectorInfo, mMarginLeft, moveX, moveY))
				{
					//명시적으로 Setting한다.
					startSelectorInfo.setLine(null);
					endSelectorInfo.setLine(null);
					return false;
				}
				else
					return true;
			}
		}
		//onActionUp의 null처리를 위해 처리한다.
		startSelectorInfo.setLine(null);
		endSelectorInfo.setLine(null);
		return false;
	}
	
	public void getSelectionTextData(GSSelectorInfo startSelectorInfo, GSSelectorInfo endSelectorInfo, GSSelectionTextData gsSelectionTextData) {
		
		for (GSLine line : mChild){
			// Same branch order as drawBlock, so the collected text matches the drawn block.
			if(startSelectorInfo.getLineIndex() == line.mIndex && line.mIndex == endSelectorInfo.getLineIndex()){
				line.getSelectionTextDataStartEnd(startSelectorInfo, endSelectorInfo, gsSelectionTextData);
			}else if(startSelectorInfo.getLineIndex() < line.mIndex && line.mIndex < endSelectorInfo.getLineIndex()){
				line.getSelectionTextDataAll(gsSelectionTextData);
			}else if(startSelectorInfo.getLineIndex() == line.mIndex){
				line.getSelectionTextDataStart(startSelectorInfo, gsSelectionTextData);
			}else if(endSelectorInfo.getLineIndex() == line.mIndex){
				line.getSelectionTextDataEnd(endSelectorInfo, gsSelectionTextData);
			}
			
		}
		
		// Line offsets are relative to the shown text, and adding m_nStartIndex turns them into
		// positions in the whole text. For example, 5..12 with a start index of 1000 becomes
		// 1005..1012.
		gsSelectionTextData.nStartIndex += m_nStartIndex;
		gsSelectionTextData.nEndIndex += m_nStartIndex;

	}

}
