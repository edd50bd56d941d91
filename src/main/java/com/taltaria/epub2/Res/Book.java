/*
 * Holds one parsed book: the archive paths of its container, OPF and NCX files, the folder that
 * holds the OPF, and its metadata, chapter tree and resource tables. Setting the OPF path also
 * sets the root folder, and the NCX setter puts that folder in front of its path, so the OPF path
 * must be set first.
 */
package com.taltaria.epub2.Res;

public class Book
{
    protected String			m_strFileNameNCX				= "";
    protected String			m_strFileNameOPF				= "";
    protected String			m_strFileNameContainer			= "";

    /**
     * Root folder with its trailing slash; "" when the OPF is at the archive top.
     */
    protected String			m_strVirtualPath				= "";

    private EBookChapter		m_BookChap						= new EBookChapter(null, 0);
    private BookInfo			m_BookInfo						= new BookInfo();
    private EBookResInfo		m_BookRes						= new EBookResInfo();

    public String getEPubVersion()
    {
   	    return m_BookInfo.m_strVer;
   }

    public final EBookChapter	getBookChap()
    {
        return m_BookChap;
    }

    public final BookInfo		getBookInfo()
    {
        return m_BookInfo;
    }

    public final EBookResInfo	getBookRes()
    {
        return m_BookRes;
    }

    public final boolean		getBookInfo( BookInfo bookInfo )
    {
    	return m_BookInfo.clone( bookInfo );
    }
    
    public final String			getEPubResPath_OPF()
    {
    	return m_strFileNameOPF;
    }

    public final String			getEPubResPath_NCX()
    {
    	return m_strFileNameNCX;
    }

    public final String			getEPubResPath_Root()
    {
    	return m_strVirtualPath;
    }

    public final void			setEPubResPath_OPF( String strFileNameOPF )
    {
    	m_strFileNameOPF	= strFileNameOPF;
    	// For "OEBPS/content.opf", lastIndexOf gives 5 and the folder is "OEBPS/"; with no slash
    	// it gives -1 + 1 = 0, so the folder is "".
    	m_strVirtualPath	= strFileNameOPF.substring( 0, strFileNameOPF.lastIndexOf( "/" ) + 1 );
    }

    public final void			setEPubResPath_NCX( String strFileNameNCX )
    {
    	// An empty name stays empty instead of becoming just the root folder.
    	if( strFileNameNCX.equals( "" ) )
    	{
    		m_strFileNameNCX	= "";
    	}
    	else
    	{
    		m_strFileNameNCX	= m_strVirtualPath + strFileNameNCX;    	
    	}
    }
}
