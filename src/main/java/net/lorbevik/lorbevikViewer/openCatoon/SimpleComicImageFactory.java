/*
 * Keeps a window of decoded comic page bitmaps in an array shared with ComicActivity and binds
 * them to image views, for slide (1111) or vertical scroll (1112) display. The public
 * loadCatoonImg stores a start and end index, then _loadCatoonImg_ recycles each cached bitmap
 * outside that window and decodes missing ones inside it, from plain files or DRM-decrypted bytes.
 * Index 0 and the last index are never loaded. setImg and getImg map page indices to array slots,
 * mirrored when mIsReadDirectionReverse is set, though the constructor clears that flag. destroy
 * clears both view lists and recycles the whole array.
 */
package net.lorbevik.lorbevikViewer.openCatoon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;

public class SimpleComicImageFactory
{
	/**
	 * Requested window bounds, stored unclamped; _loadCatoonImg_ clamps them to 0 and mTotalSize -
	 * 1.
	 */
	int mStartIndex;
	int mEndIndex;
	
	//--ScrollView
	List<ScrollImageView> mListScrollImageView = null;
	//--SlideShow
	List<ScrollImageView> mListSlideImageView = null; //slide image
	//--------------------------------------------------
	boolean mIsReadDirectionReverse = true; //是否由後向前讀取
	
	/**
	 * Page count that bounds every loop and the index mirroring, so it must not exceed the shared
	 * array's length.
	 */
	int mTotalSize = 0;
	
	int mCatoonIndexSize = 10;
	
	String mKey = "";
	boolean mIsDrm = false;
	
	/**
	 * Refers to the activity's own array, so slots set or cleared here are seen there too.
	 */
	Bitmap[] m_arrCatoonImg = null;
	
	Book mBookItem = null;
	
	public SimpleComicImageFactory(	ComicActivity cactivity
									,Book aBookItem
									, List<ScrollImageView> imgViews
	                           		, List<ScrollImageView> imgSlideViews //slide image
	                           		, BookMgr bookMgr //4 DRM mode
	                           		, int nContentSize)
	{
		//--
		mListScrollImageView = imgViews;
		mListSlideImageView = imgSlideViews; //slide image
		mBookItem = aBookItem;
		// Reversal is switched off here despite the field's initial true, so setImg and getImg use
		// indices exactly as given.
		mIsReadDirectionReverse = false;
		
		mTotalSize = nContentSize;
		
		//--
		if (m_arrCatoonImg == null)
		{
			m_arrCatoonImg = cactivity.m_arrCatoonImg;
		}
		//--
		if (mBookItem.isDrm())
		{
			mIsDrm = true;
			// The rights key is derived once for a DRM book and reused for every decrypt.
			mKey = Data9Drm.getRightsKey(aBookItem.getDrmVer2Str(), bookMgr.getUserId(), aBookItem.getIdentifier(), bookMgr.getDeviceId());
		}
	}
	
	public void destroy()
	{
		//--ScrollView
		for(ScrollImageView img : mListScrollImageView)
		{
			img.setImageBitmap(null);
		}
		
		//--SlideShow
		for(ScrollImageView img : mListSlideImageView)
		{
			img.setImageBitmap(null);
		}
		//--------------------------------------------------
		for (int i = 0; i < mTotalSize; i++)
		{
			Bitmap bitmap = m_arrCatoonImg[i];
			if (bitmap != null)
			{
				try 
				{
					bitmap.recycle();
				}
				catch (Exception e) 
				{
				}
				
				bitmap = null;
				m_arrCatoonImg[i] = bitmap;
			}
		}
		//--------------------------------------------------
	}
	
	public void loadCatoonImg(int nStartIndex, int nEndIndex
                            , int nPageMoveStyle //--1111: slide image; 1112 : vertical scroll
                            , boolean isForwardReadDirection)
	{
		mStartIndex = nStartIndex;
		mEndIndex = nEndIndex;
		// Runs the release and load pass on the calling thread; a move style other than 1111 or
		// 1112 makes the pass leave early.
		_loadCatoonImg_(nPageMoveStyle, isForwardReadDirection);
	}
	
	//--------------------------------------------------
	private void makeCatoonImg(int nIndex)
	{
		// Page k reads resource k - 1, so for k = 3 the file comes from getResCatoonImgPath(2).
		int reimageIndex = nIndex -1;
		int nGetIndex = 0;
		if (mIsReadDirectionReverse)
		{
			nGetIndex = mTotalSize - nIndex - 1;
		}
		
		String strImgPathNext = mBookItem.getResCatoonImgPath(reimageIndex);
		// With an empty path the slot is left untouched; it stays null, so the next pass tries
		// again.
		if (!strImgPathNext.equals(""))
		{
			Bitmap bitmapContentNext = null;
			try 
			{
				if (mIsDrm)
				{
					byte[] bt = Data9Drm.DecryptFileToByte(new File(strImgPathNext), mKey);
                    bitmapContentNext = BitmapFactory.decodeByteArray(bt, 0, bt.length);
				} 
				else 
				{
			    	bitmapContentNext = BitmapFactory.decodeFile(strImgPathNext);
				}
			}
			catch (Exception exception) 
			{
				Log.w("SimpleComicImageFactory", "Failed to decode page " + reimageIndex, exception);
			}
			// A failed decode stores null for this slot.
			this.setImg(nIndex, bitmapContentNext);
		}
	}
	
	private void loadCatoonImg(int nPageMoveStyle, boolean isForwardReadDirection)
	{
		// These private overloads only forward to _loadCatoonImg_, which uses the window already
		// stored by the public method.
		_loadCatoonImg(nPageMoveStyle, isForwardReadDirection);
	}
	
	private void _loadCatoonImg(int nPageMoveStyle, boolean isForwardReadDirection)
	{
		_loadCatoonImg_(nPageMoveStyle, isForwardReadDirection);
	}
	
	private void _loadCatoonImg_(int nPageMoveStyle, boolean isForwardReadDirection)
	{
		//----- local mStartIndex, nEndIndex
		int nCatoonStartIndex = mStartIndex;
		if (nCatoonStartIndex < 0)
		{
			nCatoonStartIndex = 0;//第一圖開始加載
		}
		
		int nCatoonEndIndex = mEndIndex;
		if (nCatoonEndIndex >= mTotalSize)
		{
			// Example: with mTotalSize 10 and a window of -2..12, the pass works on 0..9.
			nCatoonEndIndex = mTotalSize - 1; //最後一圖結束加載
		}
		
		//----- recycle bitmap by nCatoonStartIndex, nCatoonEndIndex
		for (int i = 0; i < mTotalSize; i++)
		{
			// Release pass: each loaded page outside the window has its view cleared, its bitmap
			// recycled and its slot nulled.
			if (i > 0 && i < mTotalSize - 1) //p.s.第一圖跟最後一圖要顯示空白圖!
			{
				Bitmap bitmap = getImg(i); //--before reset
				
				//--release bitmap
				if ((i < nCatoonStartIndex || i > nCatoonEndIndex) && bitmap != null)
				{	
					ScrollImageView iv = null;
					
					//--SlideShow
					if (nPageMoveStyle == 1111)
					{
						if (isForwardReadDirection) //--index increment
						{
							iv = mListSlideImageView.get(i);
						}
						else //--index decrement
						{
							// When reading backwards, slide views are taken in mirrored order:
							// with mTotalSize 10, page 2 uses view 7.
							int g = mTotalSize - 1 - i;
							iv = mListSlideImageView.get(g);
						}
					}
					//--ScrollView
					else if (nPageMoveStyle == 1112)
					{
						iv = mListScrollImageView.get(i);
					}		
					else //--ShowGridView
					{
						// Any other style ends the whole pass here, so the load loop never runs.
						return;
					}
					
					//--
					if (iv != null) 
					{
						iv.setImageBitmap(null);
					}
					//--------------------------------------------------
					try
					{
						bitmap.recycle();
					} 
					catch (Exception e)
					{
					}
					bitmap = null;
					this.setImg(i, bitmap); //before index bitmap reset
				} 
			}
		}
		
		//----- load bitmap by pageIndex, nCatoonStartIndex, nCatoonEndIndex
		//--
		for (int k = 0; k < mTotalSize; k++)
		{
			if (k > 0 && k < mTotalSize - 1) //p.s.第一圖跟最後一圖要顯示空白圖!
			{
				Bitmap bitmap = getImg(k); //--before reset
				
				//--load bitmap
				if (k >= nCatoonStartIndex && k <= nCatoonEndIndex)
				{
					if (bitmap == null)
					{
						makeCatoonImg(k);
						
						ScrollImageView iv = null;
						//--SlideShow
						if (nPageMoveStyle == 1111)
						{
							if (isForwardReadDirection) //--index increment
							{
								iv = mListSlideImageView.get(k);
							}
							else //--index decrement
							{
								int g = mTotalSize - 1 - k;
								iv = mListSlideImageView.get(g);
							}
						}
						//--ScrollView
						else if (nPageMoveStyle == 1112)
						{
							iv = mListScrollImageView.get(k);
						}
						else //--ShowGridView
						{
							// Any other style ends the load loop at the first page in the window.
							break;
						}

						//--
						if (iv != null) 
						{
							// The slot is read again because makeCatoonImg has just stored the new
							// bitmap, which is null if decoding failed.
							iv.setImageBitmap(getImg(k)); //--bitmap is decoding
							iv.invalidate();
						}
					}
					else //--bitmap != null --> before index bitmap exist
					{
						ScrollImageView iv = null;
						//--SlideShow
						if (nPageMoveStyle == 1111)
						{
							if (isForwardReadDirection) //--index increment
							{
								iv = mListSlideImageView.get(k);
							}
							else //--index decrement
							{		
								int g = mTotalSize - 1 - k;
								iv = mListSlideImageView.get(g);
							}
						}
						//--ScrollView
						else if (nPageMoveStyle == 1112)
						{
							iv = mListScrollImageView.get(k);
						}
						else //--ShowGridView
						{
							break;
						}

						//--
						if (!iv.existBitmap()) 
						{
							iv.setImageBitmap(bitmap); //--has set
							iv.invalidate();
						}
					}
				} 
			}
			else
			{
				// For both the first and the last index, scroll view 0 is cleared and redrawn,
				// whatever the move style.
				int g = 0;
				ScrollImageView iv = mListScrollImageView.get(g);
				iv.setImageBitmap(null);
				iv.invalidate();
			}
			//--------------------------------------------------
		}
	}
	
	private void setImg(int nIndex, Bitmap bitmap)
	{
		if (mIsReadDirectionReverse)
		{
			// Example of mirroring: with mTotalSize 10, page 3 goes to slot 6.
			int reIndex = mTotalSize - nIndex - 1;
			m_arrCatoonImg[reIndex] = bitmap;
		}
		else
		{
			m_arrCatoonImg[nIndex] = bitmap;
		}	
	}
	
	public Bitmap getImg(int nIndex)
	{
		Bitmap bitmap = null;
		if (mIsReadDirectionReverse)
		{
			int reIndex = mTotalSize - nIndex - 1;
			// An out-of-range index is caught here and yields null instead of throwing.
			try
			{
				bitmap = m_arrCatoonImg[reIndex];
			}
			catch(Exception e)
			{}
		}
		else
		{
			try
			{
				bitmap = m_arrCatoonImg[nIndex];
			}
			catch(Exception e)
			{}
		}
		
		return bitmap;
	}
	
	public Bitmap getLastCatoonImg()
	{
		// Decodes the book's final resource image on every call without caching it in the array;
		// the result is null if the path is empty or decoding fails.
		String strImgPathNext = mBookItem.getResCatoonImgPath(mBookItem.getResCatoonImgSize() - 1);
		
		Bitmap bitmapContentNext = null;
		if (!strImgPathNext.equals(""))
		{
			try 
			{
				if (mBookItem.isDrm())
				{
					byte[] bt = Data9Drm.DecryptFileToByte(new File(strImgPathNext), mKey);
                    bitmapContentNext = BitmapFactory.decodeByteArray(bt, 0, bt.length);
				} 
				else 
				{
			    	bitmapContentNext = BitmapFactory.decodeFile(strImgPathNext);
				}
			}
			catch (Exception exception) 
			{
				Log.w("SimpleComicImageFactory", "Failed to decode the last page", exception);
			}
		}
		
		return bitmapContentNext;
	}
	
	class LoadCatoonImgThread extends Thread
	{
		/**
		 * IsRunning is true only while run executes; exceptions are swallowed so that the flag is
		 * still reset afterwards.
		 */
		public boolean IsRunning = false;
		
		@Override
		public void run()
		{
			IsRunning = true;
			
			try
			{
				// Passes -1 as the move style, which matches neither 1111 nor 1112, so the pass
				// takes the grid-view exits.
				loadCatoonImg(-1, true);
			}
			catch(Exception e)
			{}
			
			IsRunning = false;
		}
	}
}
