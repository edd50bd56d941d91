/*
 * Loads an EPUB from a path and answers queries about it. loadEPub opens the archive through a
 * content handler, reads META-INF/container.xml to find the OPF package path, parses the OPF into
 * a fresh Book and, for any version other than "3", parses the NCX as well. The handler and Book
 * fields are shared by every other method, which joins the book's root folder to relative paths
 * and streams entries through the handler, so loadEPub must succeed first. Saving a cover or
 * thumbnail reads the image entry fully into memory, decodes it with BitmapFactory and writes it
 * as a PNG.
 */
package com.taltaria.epub2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.taltaria.epub2.Res.Book;
import com.taltaria.epub2.Res.BookInfo;
import com.taltaria.epub2.Res.EBookChapter;
import com.taltaria.epub2.Res.EBookResInfo;
import com.taltaria.epub2.Res.EPubFileContainer;
import com.taltaria.epub2.Res.EPubFileNCX;
import com.taltaria.epub2.Res.EPubFileOPF;
import com.taltaria.epub2.Res.EPubResFile;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class EPubFileLoader
{
	String mVer = "3";
	
	public String getVer() {
		return mVer;
	}
	
    /**
     * Filled in by the three parsers during loadEPub; a new Book replaces it on every load.
     */
    private Book	m_Book		= null;

    /**
     * Handler for the archive opened by the latest loadEPub call; it is replaced on each call.
     */
    private EPubFileHandler m_hEPubFile	= null;

    public final boolean loadEPub( String strFileLocation )
    {
    	boolean b = false;
    	
		// Rejects empty or whitespace-only paths; a null path throws inside isValidatePath.
		if( !isValidatePath( strFileLocation ) )
			return b;
		
		if( m_hEPubFile != null )
		{
	    	m_hEPubFile				= null;
	    }
		
		m_hEPubFile	= getEPubFileHandler( strFileLocation );		
		// The handler is a zip-based content handler whose validation always passes, so it is not
		// null here.
		if( !m_hEPubFile.load() )
			return b;
		
		// Both branches end with a new Book, so data from a book loaded earlier never carries
		// over.
		if( m_Book == null )
		{
			m_Book	= new Book();
        }
        else
        {
	    	m_Book	= null;
            m_Book	= new Book();
        }

		// The container parser sets the OPF path and, through setEPubResPath_OPF, the root folder
		// that later lookups depend on.
		InputStream isEPub	= m_hEPubFile.getInputStreamX( "META-INF/container.xml" );
		if( isEPub == null )
			return false;

        EPubResFile res	= new EPubFileContainer();
		if( !res.parseInfo( m_Book, isEPub ) )
			return b;

		// The OPF path is relative to the archive top, such as "OEBPS/content.opf"; if the
		// container named no rootfile it is "", getInputStreamX returns null and the load fails.
		isEPub	= m_hEPubFile.getInputStreamX( m_Book.getEPubResPath_OPF() );
		if( isEPub == null )
			return false;

		res		= new EPubFileOPF();
		if( !res.parseInfo( m_Book, isEPub ) )
			return b;

		/*
		 *	epub version 3 : not present
		 *	epub version another : present
		 */
		if( !m_Book.getEPubVersion().equals( "3" ) )
		{
			// Any version other than "3", including the "2" that BookInfo starts with, needs an
			// NCX; its path already has the root folder added by setEPubResPath_NCX.
			isEPub	= m_hEPubFile.getInputStreamX( m_Book.getEPubResPath_NCX() );
			if( isEPub == null )
				return b;

			res		= new EPubFileNCX();
			if( !res.parseInfo( m_Book, isEPub ) )
				return b;
		}
		
		return true;
    }
    
    /**
     * The folder that holds the OPF, with its trailing slash, such as "OEBPS/"; it is "" when the
     * OPF sits at the archive top.
     */
    public final String				getVirtualPath()
    {
    	return m_Book.getEPubResPath_Root();
    }

    /*
     *	Information
     */
    public final boolean		getBookInfo( BookInfo bookInfo )
    {
    	// Copies the metadata field by field into the caller's object; returns false for null.
    	if( bookInfo == null )
    		return false;
    	
    	return m_Book.getBookInfo( bookInfo );
    }

    /*
     *	Resources
     */
    public final InputStream		getResourceWithoutRoot( String strXPath )
    {
		// Adds the OPF folder in front, so "Text/ch1.xhtml" is read as "OEBPS/Text/ch1.xhtml".
		if( !isValidatePath( strXPath ) )
			return null;

		return m_hEPubFile.getInputStream( m_Book.getEPubResPath_Root()
													+ strXPath );
	}

    public final InputStream		getResource( String strPath )
    {
		if( !isValidatePath( strPath ) )
			return null;
		
		// The path is used as a full archive path, with no root folder added.
		return m_hEPubFile.getInputStream( strPath );
	}

    /*
     *	Chapter
     */
    public final EBookChapter	getBookChapter()
    {
        // Returns the book's own root chapter node, so changes the caller makes show up in the
        // book.
        return m_Book.getBookChap();
    }
    public final void				getBookPlayOrderList( List<String> listChapter )
    {
		// Appends one href per spine position in order; spine ids with no manifest item add "".
		if( listChapter != null )
			m_Book.getBookRes().getChapterURIList( listChapter );
	}

    /*
     *	Spine
     */
    public final boolean			getSpine( List<EBookResInfo.BookItem> listSpine )
    {
    	if( listSpine == null )
    		return false;

		// Appends copies of the manifest items in spine order.
		return m_Book.getBookRes().getSpine( listSpine );
	}
    public final boolean			getSpineEx( List<EBookResInfo.BookItemEx> listSpine )
    {
    	if( listSpine == null )
    		return false;

		// Passes the root folder so that each item gets its full path inside the zip.
		return m_Book.getBookRes().getSpineEx( listSpine, m_Book.getEPubResPath_Root() );
	}

    private final EPubFileHandler	getEPubFileHandler( String strFileLocation )
    {
		// Always a zip-based handler; the null branch is taken only for a handler that reports
		// itself invalid.
		EPubFileHandler hContentFile	= new EPubContentFileHandler( strFileLocation );
		if( !hContentFile.isValidation() )
			hContentFile	= null;

		return hContentFile;
	}
	private boolean					isValidatePath( String strPath )
	{
		// "" and "   " both fail; a null path throws NullPointerException.
		return strPath.length() != 0 && strPath.trim().length() != 0;
	}

    public InputStream				getCoverImage(String strXPath)
    {
    	if( !isValidatePath( strXPath ) )
    		return null;
    	
    	return m_hEPubFile.getInputStream( m_Book.getEPubResPath_Root() + strXPath );
    }
    
    public final boolean			saveCoverImage( String strXPath, String strAbsoluteSavePath )
    {
    	if( !isValidatePath( strXPath ) )
    		return false;
    	
    	InputStream	is	= m_hEPubFile.getInputStream( m_Book.getEPubResPath_Root()
    											+ strXPath );
    	// Returns true for any non-blank path, even if the entry is missing or the save fails,
    	// because saveCover reports nothing back.
    	saveCover( is, strAbsoluteSavePath );
    	
    	return true;
    }
    
    private void saveCover( InputStream is, String strThumPath )
    {	
    	if( is == null )
    		return;
    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	try
    	{
            byte[]	byteBuffer	= new byte[ 2048 ];
            int nLength;
            // Copies the whole entry into memory 2048 bytes at a time until read returns -1.
            while( ( nLength = is.read( byteBuffer ) ) > 0 )
            	baos.write( byteBuffer, 0, nLength );

            is.close();
            // Binary Data
            byte[] byteData = baos.toByteArray();
            // Bitmap
            Bitmap myBitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
            // An exception or OutOfMemoryError while writing is swallowed; the finally block
            // closes the stream, and a second close on an already closed FileOutputStream has no
            // effect.
            FileOutputStream fos = null;
            
            try
            {
            	fos = new FileOutputStream( strThumPath );
            	if( fos != null )
            	{
            		myBitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
            		fos.close();
            	}
            }
            catch( OutOfMemoryError e )
            {
            }
            catch( Exception e )
            {
            }
            finally
            {
            	if( fos != null )
            	{
            		try { fos.close(); } catch( IOException e ) { }
            	}
            }
    	}
    	catch( IOException e )
    	{
    	}
	}

    /*
     *	Image(Thumnail)
     */
    public InputStream				getThumbImage( String strXPath )
    {
    	if( !isValidatePath( strXPath ) )
    		return null;
    	
    	return m_hEPubFile.getInputStream( m_Book.getEPubResPath_Root() + strXPath );
    }
    
    public final boolean			saveThumbImage( String strXPath, String strAbsoluteSavePath, int nLimitWidth, int nLimitHeight )
    {
    	if( !isValidatePath( strXPath ) )
    		return false;
    	
    	InputStream	is	= m_hEPubFile.getInputStream( m_Book.getEPubResPath_Root()
    										+ strXPath );
    	// The result of saveThumb is ignored, so true only means the path was not blank.
    	saveThumb( is, strAbsoluteSavePath, nLimitWidth, nLimitHeight );

    	return true;
    }
    /**
     * Scales the decoded image to fit within nLimitWidth by nLimitHeight while keeping its aspect
     * ratio, then writes it as a PNG; returns false for a null stream, an image that can't be
     * decoded, or a failed write.
     */
    private boolean saveThumb( InputStream is, String strThumPath, int nLimitWidth, int nLimitHeight )
    {	
    	boolean	b = false;
    	
    	if( is == null )
    		return false;
    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	Bitmap myBitmap;
    	int nBaseW;
    	int nBaseH;
    	
		// set resize rate
    	float nDecreaseW = 0;
    	float nDecreaseH = 0;
    	try
    	{
            byte[]	byteBuffer	= new byte[ 2048 ];
            int nLength;
            while( ( nLength = is.read( byteBuffer ) ) > 0 )
            	baos.write( byteBuffer, 0, nLength );

            is.close();
            // Binary Data
            byte[] byteData = baos.toByteArray();
            // Bitmap
            myBitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
            
            if( myBitmap == null )
            	return false;
            
        	nBaseW = myBitmap.getWidth();
        	nBaseH = myBitmap.getHeight();
        	
        	// The loop body runs once at most; both branches end in break.
        	for( int nBitmap = 0; nBitmap < 1; nBitmap++ )
    		{
    			int nSW = nLimitWidth;
    			int nSH = nLimitHeight;
    			
        		// src bitmap size(width, height)
    			float nIW = nBaseW;
    			float nIH = nBaseH;
    			
        		// 0.01 .. 100%
    			float nWRate = (nSW * 100 / nIW );
    			// Each rate is the limit as a percent of the source side; an 800x600 source with a
    			// 200x300 limit gives 25 and 50. nSW * 100 is integer math, so a very large limit
    			// could overflow before the float division.
    			float nHRate = ( nSH * 100 / nIH );
    			// When both limits are at most 1% of the source the original size is kept; a 5x5
    			// limit on 800x600 gives 0.625 and 0.83, so the image stays 800x600.
    			if( nWRate <= 1.0f && nHRate <= 1.0f )
    			{
    				nDecreaseW = nIW;
    				nDecreaseH = nIH;
    				break;
    			}	
    			else
    			{
    				
    				// The smaller rate keeps both sides within their limits: rate 25 turns 800x600
    				// into 200x150. Limits larger than the source enlarge it, so a 1600x1600 limit
    				// gives rate 200 and 1600x1200.
    				float	nRate	= nWRate <= nHRate ? nWRate : nHRate;
    				nDecreaseW 		= nRate * nIW / 100;
    				nDecreaseH 		= nRate * nIH / 100; 		
    			}
    			break;
    		}
    	}
    	catch( Exception e )
    	{
    		return b;
    	}
        	
		float scaleWidth;
		float scaleHeight;
		
		// New size over old size, such as 200/800 = 0.25; both factors are equal because one rate
		// was applied to both sides.
		scaleWidth = ( nDecreaseW / ( float )nBaseW );
		scaleHeight = ( nDecreaseH / ( float )nBaseH );	
		
		// Filtering is on (the last createBitmap argument), so the scaled pixels are smoothed and
		// not just sampled.
		Matrix m = new Matrix();
		m.postScale( scaleWidth, scaleHeight );
		
		// density is computed in createBitmap()
		Bitmap resizedBitmap = Bitmap.createBitmap(
					myBitmap, 
					0,
					0,
					nBaseW, 
					nBaseH, 
					m, 
					true );
		
        FileOutputStream fos = null;
        try
        {
        	fos = new FileOutputStream( strThumPath );
        	if( fos != null )
        	{
        		resizedBitmap.compress( Bitmap.CompressFormat.PNG, 100, fos );
        		fos.close();
        	}
        	
        	b = true;
        }
        catch( Exception e )
        {
        	// Any failure while opening or writing the output file makes the result false.
        	b = false;
        }
    	
    	return b;
    }
    
}
