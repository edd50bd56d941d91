/*
 * Opens an EPUB archive as a zip file and hands out streams for its entries by path, reporting
 * failure as false or null instead of throwing. load() runs init(), which closes any archive this
 * object opened before and then opens the path given to the constructor. Until a load succeeds the
 * zip field stays null, so a lookup fails inside the try and returns null.
 */
package com.taltaria.epub2;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

public class EPubContentFileHandler extends EPubFileHandler
{
	/**
	 * Null until init() succeeds, and set back to null when an earlier archive is closed.
	 */
	ZipFile	m_epubZipFile;
	public EPubContentFileHandler( String strFileLocation )
	{
        super( strFileLocation );
        m_epubZipFile		= null;
	}
	@Override
	public boolean isValidation()
	{
		return true;
	}
	@Override
	public boolean load()
	{
		return init();
	}
	public boolean init()
	{
        // A reload closes the archive opened before, so repeated loads don't leave file handles
        // open; errors from close are ignored.
        if( m_epubZipFile != null )
        {
            try
            {
                m_epubZipFile.close();
                m_epubZipFile = null;
            }
            catch( Exception e ){}
        }
        
        try
        {
            // A missing file or a file that isn't a zip throws an IOException here (ZipException
            // is a subclass), and load() then reports false.
            m_epubZipFile = new ZipFile( m_strFileLocation );
        }
        catch( IOException e )
	{
            if( m_epubZipFile != null )
            {
                try
                {
                    m_epubZipFile.close();
                    m_epubZipFile = null;
                }
                catch( Exception e1 ){}
                return false;
            }
            
            return false;
        }
				
		return true;		
	}
	@Override
	public InputStream getInputStreamX( String strXPath )
	{
		// An empty path returns null without touching the archive; a null path throws here,
		// because equals is called on it.
		if( strXPath.equals( "" ) )
			return null;
		
		InputStream	iStream			= null;
		try
		{
			// An I/O error or a missing entry yields null rather than an exception.
			iStream	= m_epubZipFile.getInputStream( m_epubZipFile.getEntry( strXPath ) );
		}
		catch( Exception e )
		{
		}
		
		return iStream;
	}
}
