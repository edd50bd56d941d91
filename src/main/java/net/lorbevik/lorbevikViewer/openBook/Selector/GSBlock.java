/*
 * Plain holder for a selection block's start and end, each as line, text data, position and x
 * coordinate, all public mutable ints.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

public class GSBlock {
	
	public int mStartLine = 0;
	public int mStartTextData = 0;
	public int mStartPos = 0;
	public int mStartPosX = 0;

	public int mEndLine = 12;
	public int mEndTextData = 0;
	public int mEndPos = 3;
	public int mEndPosX = 0;
		
	public GSBlock() {
	}
	

}
