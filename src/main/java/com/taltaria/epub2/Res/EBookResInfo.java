/*
 * Holds the tables read from the OPF: manifest items by id, the spine as play index to item id,
 * guide entries keyed by href, and a list of CSS paths. The spine readers walk indexes 0 to size -
 * 1 and look each one up by number, so they rely on spine keys running without gaps from 0; a gap
 * gives a null id. getSpineEx stops with false at a spine id that has no manifest item, while
 * getChapterURIList adds "" for it.
 */
package com.taltaria.epub2.Res;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EBookResInfo
{
    /**
     * A manifest entry. It is made through createBookItem, since an inner class needs an instance
     * of the outer class and this constructor is package-private.
     */
    public class BookItem
    {
		public String	strId							= "";
    	public String	strHref							= "";
    	public String	strMediaType					= "";
    	public String	strProperties					= "";

    	BookItem()
    	{
    	}
    	
    	public BookItem	cloneItem()
    	{
    		BookItem	bi	= new BookItem();
    		bi.strId			= strId;
    		bi.strHref			= strHref;
    		bi.strMediaType		= strMediaType;
    		bi.strProperties	= strProperties;

    		return bi;
    	}
    	
    	/**
    	 * The index, guide fields and zip path of the copy stay at their defaults until getSpineEx
    	 * fills them in.
    	 */
    	public BookItemEx	cloneItemEx()
    	{
    		BookItemEx	bi	= new BookItemEx();
    		bi.m_strId			= strId;
    		bi.m_strHref		= strHref;
    		bi.m_strMediaType	= strMediaType;
    		bi.m_strProperties	= strProperties;

    		return bi;
    	}
    }

    public class BookGuide
    {
        public String	m_strType						= "";
        public String	m_strTitle						= "";
        public String	m_strHref						= "";
    }

	/**
	 * Keyed by manifest id; addItem replaces an earlier item that has the same id.
	 */
	private Map<String, BookItem>		m_mapItem						= new HashMap<String, BookItem>();
	/**
	 * Play index to manifest id; adding an index again replaces its id.
	 */
	private Map<Integer, String>		m_mapSpine						= new HashMap<Integer, String>();
    /**
     * Keyed by href, so a spine item finds its guide entry only when the hrefs match exactly.
     */
    private Map<String, BookGuide>		m_mapGuide						= new HashMap<String, BookGuide>();
    private List<String>				m_listCSS						= new LinkedList<String>();

    public int					getSpineSize()
    {
            return m_mapSpine.size();
    }

    public String				getChapterURI( int nPlayOrder )
    {
		// An unknown index gives a null id, and the lookup then finds no item (unless one was
		// stored under a null id), so the result is "".
		String		strId	= m_mapSpine.get( nPlayOrder );
		BookItem	bookItem	= m_mapItem.get( strId );
		
		return bookItem == null ? "" : bookItem.strHref;
    }
    
    public boolean					getSpine( List<BookItem> listSpine )
    {
    	if( listSpine != null )
    	{
    		BookItem	bookItem;
    		for( int i = 0; i < m_mapSpine.size(); i++ )
    		{
    			bookItem	= m_mapItem.get( m_mapSpine.get( i ) ).cloneItem();
    			listSpine.add( bookItem );
    		}
    		
    		return true;
    	}
    	
    	return false;
    }
    
    public boolean					getSpineEx( List<BookItemEx> listSpine, String strVirtualRootPath )
    {
    	if( listSpine != null )
    	{
    		BookGuide	bookGuide;
    		BookItem	bookItem;
    		BookItemEx	bookItemEx;
    		String		strSpineKey;
    		for( int i = 0; i < m_mapSpine.size(); i++ )
    		{
    			strSpineKey	= m_mapSpine.get( i );
    			bookItem	= m_mapItem.get( strSpineKey );
    			// Stops at the first missing item; items already added to the list stay there.
    			if( bookItem == null )
    				return false;
    			bookItemEx	= bookItem.cloneItemEx();
    			// The index is 1-based, so spine key 0 becomes index 1.
    			bookItemEx.m_nIndex	= i + 1;

    			bookGuide	= m_mapGuide.get( bookItemEx.m_strHref );
    			if( bookGuide != null )
    			{
    				bookItemEx.m_strGuideType	= bookGuide.m_strType;
    				bookItemEx.m_strGuideTitle	= bookGuide.m_strTitle;
    				bookItemEx.m_strGuideHref	= bookGuide.m_strHref;
    			}
    			// Root "OEBPS/" plus href "Text/ch1.xhtml" gives "OEBPS/Text/ch1.xhtml".
    			bookItemEx.m_strZIPFilePath	= strVirtualRootPath + bookItemEx.m_strHref;

    			listSpine.add( bookItemEx );
    		}
    		
    		return true;
    	}
    	
    	return false;
    }
    
    public void					getChapterURIList( List<String> listChapter )
    {
    	if( listChapter != null )
    	{
    		String		strChapter;
    		BookItem	bookItem;
    		for( int i = 0; i < m_mapSpine.size(); i++ )
    		{
    			strChapter	= "";
        		bookItem	= m_mapItem.get( m_mapSpine.get( i ) );
    			if( bookItem == null )
    			{
    				listChapter.add( strChapter );
    			}
    			else
    			{
    				listChapter.add( bookItem.strHref );
    			}
    		}
    	}
    }
    
    public List<String>			getCSSPath()
    {
		return m_listCSS;
    }

    public void					addItem( BookItem bookItem )
    {
		m_mapItem.put( bookItem.strId, bookItem );
    }

    public BookItem				getItem( String strKey )
    {
		return m_mapItem.get(strKey);
    }
    
    public void					addCSSPath( String strCSSPath )
    {
		m_listCSS.add( strCSSPath );
    }

    public void					addSpine( int nPlayOrder, String strId )
    {
		m_mapSpine.put( nPlayOrder, strId );
    }
    
    public void					addGuide( BookGuide bookGuide )
    {
    	// A second guide entry with the same href replaces the first.
    	m_mapGuide.put( bookGuide.m_strHref, bookGuide );
    }

    public final BookItem		createBookItem()
    {
    	return new BookItem();
    }

    public final BookGuide		createBookGuide()
    {
    	return new BookGuide();
    }
    
    /**
     * A spine item with its 1-based position, its guide entry if any, and its full path inside the
     * zip.
     */
    public class BookItemEx
    {
    	public int		m_nIndex							= 0;
    	public String	m_strId								= "";
    	public String	m_strHref							= "";
    	public String	m_strMediaType						= "";
    	public String	m_strGuideType						= "";
    	public String	m_strGuideTitle						= "";
    	public String	m_strGuideHref						= "";
    	public String	m_strZIPFilePath					= "";
    	public String	m_strProperties						= "";
    }
}
