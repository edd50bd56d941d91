/*
 * Turns an HTML fragment or plain text into runs of GSWord pieces and hands each run to the parent
 * view's lineBreaking. parse() builds a DOM with external entities and DTD loading switched off
 * and walks it depth first, and block tags flush the pending words. m_bPreParagraph records
 * whether the last flush came from a paragraph-like tag, which sets the flag for div and for the
 * final flush. parsePlainText() does the same job for raw text, splitting it on form feeds. mChild
 * holds the pending words and is cleared after each flush.
 */
package net.lorbevik.lorbevikViewer.openBook.Selector;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GSParsing {
	GSSelectionView mParentView = null;
	String m_strHTMLTag = "";
	List<GSWord> mChild = new LinkedList<GSWord>();
	boolean m_bPreParagraph = false;
	
	public GSParsing(GSSelectionView parentView, String strHTMLTag) {
		mParentView = parentView;
		m_strHTMLTag = strHTMLTag;
	}	

	
	/**
	 * Returns true only when the root element is html. Any exception is swallowed and gives false.
	 * Text before the first block tag is flushed when that tag is met, and whatever remains is
	 * flushed at the end.
	 */
	public boolean parse(){		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Every external entity resolves to empty input, so nothing outside the string is read
			// while parsing.
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Node rootNode = builder.parse(new ByteArrayInputStream(m_strHTMLTag.getBytes())).getDocumentElement();
			if(rootNode.getNodeName().equals("html"))
			{
				NodeList rootChildNodeList = rootNode.getChildNodes();
				for (int i = 0; i < rootChildNodeList.getLength(); i++)
				{
					Node rootChildNode = rootChildNodeList.item(i);
					parseStartElementType(rootChildNode);
					parse(rootChildNode);
				}
				
				if(m_bPreParagraph)
					addParagraph(true);
				else
					addParagraph(false);
				
				return true;
			}
		} catch (Exception e) {
		}
		return false;		
	}

	/**
	 * A feature the parser does not support is skipped rather than failing the whole parse.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value)
	{
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
		}
	}

	/**
	 * Pre-order walk: each node is handled before its children, so a block tag flushes earlier
	 * text before its own text is collected.
	 */
	private void parse(Node parentNode)
	{
		NodeList childNodeList = parentNode.getChildNodes();
		for (int i = 0; i < childNodeList.getLength(); i++)
		{
			Node childNode = childNodeList.item(i);
			parseStartElementType(childNode);
			parse(childNode);
		}
	}
	
	/**
	 * Only element, text and entity-reference nodes do any work; comments and other node types are
	 * ignored.
	 */
	private boolean parseStartElementType(Node ptrNodeItem)
	{
		if (ptrNodeItem != null)
		{
			switch(ptrNodeItem.getNodeType())
			{
			case Node.ELEMENT_NODE:
				parseParagraph(ptrNodeItem);
				break;
			case Node.TEXT_NODE:
				parseText(ptrNodeItem);
				break;
			case Node.ENTITY_REFERENCE_NODE:
				parseCodeText(ptrNodeItem);
				break;
			}
			
		}
		return true;
	}
	
	/**
	 * Each listed block tag flushes the pending words as a paragraph and sets the flag. br flushes
	 * a plain break and leaves the flag unchanged. div reuses the previous flag, then clears it.
	 * Unlisted tags do nothing, so their text joins the surrounding run.
	 */
	private void parseParagraph(Node pNode)
	{
		String strNodeName = pNode.getNodeName();
		if (strNodeName.equals("p"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(true);
			m_bPreParagraph = true;
		}
		else if (strNodeName.equals("div"))
		{
			if(m_bPreParagraph)
				addParagraph(true);
			else
				addParagraph(false);
			
			m_bPreParagraph = false;
		}
		else if (strNodeName.equals("br"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(false);
		}
 		else if (strNodeName.equals("ol"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(true);
			m_bPreParagraph = true;
		} 
 		else if (strNodeName.equals("ul"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(true);
			m_bPreParagraph = true;
		} 
 		else if (strNodeName.equals("li"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(true);
			m_bPreParagraph = true;
		} 		
		else if (strNodeName.equals("h1"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(true);
			m_bPreParagraph = true;
		}
		else if (strNodeName.equals("h2"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(true);
			m_bPreParagraph = true;
		}
		else if (strNodeName.equals("h3"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(true);
			m_bPreParagraph = true;
		}
		else if (strNodeName.equals("h4"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(true);
			m_bPreParagraph = true;
		}
		else if (strNodeName.equals("h5"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(true);
			m_bPreParagraph = true;
		}
		else if (strNodeName.equals("h6"))
		{
			//--> 현재 Paragraph에서 줄바꿈
			addParagraph(true);
			m_bPreParagraph = true;
		}
		else if (strNodeName.equals("td"))
		{
			addParagraph(true);
			m_bPreParagraph = true;
		}			
	}
	
	private void parseText(Node pNode)
	{
		String strData = pNode.getNodeValue();
		mChild.add(new GSWord(strData, false));
	}	
	
	/**
	 * Keeps the shown character together with a source form. nbsp becomes a space. Any other name
	 * has '#' removed and is parsed as a decimal code, so #169 yields char 169 with source
	 * "&169;". A non-numeric name makes Integer.valueOf throw, which parse() catches and turns
	 * into false.
	 */
	private void parseCodeText(Node pNode)
	{
		String strData = pNode.getNodeName();
		
		if (strData.equals("nbsp")){
			mChild.add(new GSWord(" ", "&nbsp;"));
		}else {
			String strUniString = strData;
			if(strUniString.indexOf("#") >= 0)
				strUniString = strUniString.replace("#", "");

			int i = Integer.valueOf(strUniString, 10);
			Character chr = new Character((char)i);
			strData = chr.toString();

			mChild.add(new GSWord(strData, "&" + strUniString + ";"));
		}
	}		
	
	/**
	 * With pending words, passes them and the flag to lineBreaking, then clears the list for the
	 * next run. With none, it still calls lineBreaking(true), whatever the flag.
	 */
	private void addParagraph(boolean bParagraph){
		if(mChild.size() > 0){
			mParentView.lineBreaking(bParagraph, mChild);
			mChild.clear();
		}else{
			mParentView.lineBreaking(true);
		}
	}
	

    /**
     * m counts filtered characters in the current run. Each form feed flushes the run as one
     * GSWord followed by a non-paragraph break. Example: "a\fb" gives word "a", a break, then word
     * "b" and a final break.
     */
    public void parsePlainText()
    {
    	int nCount = m_strHTMLTag.length();
    	int m = 0;
    	
    	char[] szwTextValue = new char[nCount];
    	char[] szwFilterTextValue = new char[nCount];
    	
    	m_strHTMLTag.getChars( 0, (m_strHTMLTag.length()), szwTextValue, 0);

    	for(int n=0; n<nCount; ++n)
    	{
    		// form feed ends the current paragraph; CR/LF/tab become spaces, vertical tab becomes '@'
    		if( szwTextValue[n] == (char)(0x0c) )
    		{
    			if(m != 0)
    			{
    				String strTextData = new String(szwFilterTextValue, 0, m);
    				mChild.add(new GSWord(m, m, strTextData));
    				m = 0;
    				
    				// Only the characters after this one remain, and nCount - n is one more than
    				// their count, so m cannot run past the new buffer.
    				szwFilterTextValue = new char[ (nCount - n) ];
    			}
    			addParagraph(false);
    		}
    		else if(	(szwTextValue[n] == '\r') ||
    					(szwTextValue[n] == '\n') ||
    					(szwTextValue[n] == '\t')
    				)
    		{
    			szwFilterTextValue[m++] = ' ';
    		}
    		else if(szwTextValue[n] == (char)(0x0b))
    		{
    			szwFilterTextValue[m++] = '@';
    		}
    		else
    		{
    			szwFilterTextValue[m++] = szwTextValue[n];
    		}
    	}
    	
    			
    	// Runs even when m is 0, as with empty input or text ending in a form feed, so an empty
    	// GSWord is flushed.
    	String strTextData = new String(szwFilterTextValue, 0, m);
    	mChild.add(new GSWord(m, m, strTextData));
    	addParagraph(false);
    }    
    
}
