/*
 * Base handler that only stores the archive location: it reports itself as invalid, fails to load
 * and returns null for every path. getInputStream forwards to getInputStreamX, which subclasses
 * override.
 */
package com.taltaria.epub2;

import java.io.InputStream;

public class EPubFileHandler {

	protected String m_strFileLocation	= "";

	public EPubFileHandler( String strFileLocation )
	{
		m_strFileLocation	= strFileLocation;
	}
	public boolean isValidation()
	{
		return false;
	}

	public boolean load()
	{
		return false;
	}

	public InputStream getInputStreamX( String strXPath )
	{
		return null;
	}

	public InputStream getInputStream( String strXPath )
	{
		return getInputStreamX( strXPath );
	}	
}
