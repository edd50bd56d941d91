/*
 * Holds sizing values for page display as public mutable fields that callers read and write
 * directly. Its only logic is setting the margin. Separate groups hold scaled float sizes,
 * resource sizes, book-mode image and view sizes, and a list of comic image views.
 */
package net.lorbevik.lorbevikViewer.openCatoon;

import java.util.LinkedList;
import java.util.List;

public class PageMoveStyle 
{
	public int mImgMinWidth = 0;
	public int mImgMaxWidth = 0;

    public int mMoveStyleFrmWidth = 0;
    public int mMoveStyleFrmHeight = 0;
    
    public float mScaleImageWidth = 0;
    public float mScaleMarginWidth = 0;
    public float mScaleImageViewWidth = 0;
    
    public float mScaleImageHeight = 0;
    public float mScaleMarginHeight = 0;
    public float mScaleImageViewHeight = 0;
    
    public int mImgResWidth = 0;
    public int mImgResHeight = 0;
    
    //--for Book
    public int mImgWidth = 0;
    public int mImageViewWidth = 0;
    
    public int mImageHeight = 0;
    public int mImageViewHeight = 0;
    //--------------------------------------------------
    //--for Comic
    public List<ScrollImageView> mImgViews = new LinkedList<ScrollImageView>();
    
    //=============================================
	public int mImgMinHeight = 0;
	public int mImgMaxHeight = 0;
	
	public int mMarginValue = 0;
	
	public PageMoveStyle()
	{
		// The no-argument constructor defaults the margin to 40 pixels, while the other one stores
		// whatever value it is given without checking it.
		mMarginValue = 40; //40 pixel
	}
	
	public PageMoveStyle(int nMarginValue)
	{
		mMarginValue = nMarginValue;
	}
}
