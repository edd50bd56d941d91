/*
 * A node in the table-of-contents tree, with an id, play order, source, title, a list of children,
 * and a parent and depth fixed at construction. insertChild only appends to the list and does not
 * set the child's parent or depth, so each child must be built with its parent and depth before it
 * is inserted. Book's root node has no parent and depth 0.
 */
package com.taltaria.epub2.Res;

import java.util.LinkedList;
import java.util.List;

public class EBookChapter
{
    private String			m_strId							= "";
    private int				m_nPlayOrder					= 0;
    private String			m_strSrc						= "";
    private String			m_strTitle						= "";

    /**
     * Children in the order they were inserted.
     */
    private List<EBookChapter>	m_listBookChap					= new LinkedList<EBookChapter>();

    private EBookChapter	m_pParent						= null;
    private int				m_nDepth						= 0;

    public EBookChapter(EBookChapter pParent, int nDepth)
    {
		m_pParent			= pParent;
		m_nDepth			= nDepth;
    }

    public final EBookChapter	getParent()
    {
        return m_pParent;
    }

    public final int			getDepth()
    {
        return m_nDepth;
    }

    public int					getPlayOrder()
    {
        return m_nPlayOrder;
    }

    public String				getId()									
    { 
    	return m_strId;      
    }
    
    public String				getSrc()								
    { 
    	return m_strSrc;
    }

    public String				getTitle()								
    { 
    	return m_strTitle;
    }

    public boolean				isHasChild()
    {
    	return !m_listBookChap.isEmpty();
    }

    /**
     * An index out of range, negative included, gives null instead of an exception.
     */
    public EBookChapter			getChild( int nIndex )
    {  
    	EBookChapter	bookChap	= null;
    	try
    	{
    		bookChap	= m_listBookChap.get( nIndex );
    	}
    	catch( IndexOutOfBoundsException e )
    	{
    	}
     return bookChap;
    }

    /**
     * Returns the list itself, so changing it changes this node.
     */
    public List<EBookChapter>	getChildList() 
    { 
    	return m_listBookChap;
    }

    public void					setPlayOrder( int nPlayOrder )
    { 
    	m_nPlayOrder	= nPlayOrder;
	}

    public void					setId( String strId )
    { 
    	// The id is trimmed; a null id throws NullPointerException.
    	m_strId			= strId.trim();
	}

    public void					setSrc( String strSrc )
    { 
    	m_strSrc		= strSrc;
	}

    public void					setTitle( String strTitle ) 
    { 
    	m_strTitle		= strTitle; 
	}

    public void					insertChild( EBookChapter childBookChap )
    {
    	m_listBookChap.add( childBookChap );
    }
}
