/*
 * Parses a server XML reply with a Response root. For each Book child, in document order, it takes
 * the end date from the element's text and the book key from its id attribute, then passes both,
 * with the server time and book list, to resetRO. Parsing failures end the call silently.
 */
package net.lorbevik.lorbevikViewer.mgmt;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorbevik.lorbevikViewer.mgmt.book.EBook;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResultMsg2Biz {

	public static void parseROMore(
			BookMgr mMgr, String strResultXml, List<EBook> listROBook, String strServerTime) { 
		try {
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// External entities and external DTD loading are turned off before the builder is
	    	// created; a factory that rejects a feature keeps its default.
	    	disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
	    	disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
	    	disableFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	        // getBytes() uses the platform default charset to turn the string back into bytes for
	        // the parser.
	        Document doc = db.parse(new ByteArrayInputStream(strResultXml.getBytes( )));
	        // Normalising merges adjacent text nodes, so a Book's first child holds its whole
	        // text.
	        doc.getDocumentElement().normalize();
	        
	        Node rootNode = doc.getDocumentElement();
    		if (rootNode.getNodeName().equals("Response")) { //token
    			NodeList rootChildNodeList = rootNode.getChildNodes();
	            for (int i=0; i < rootChildNodeList.getLength(); i++) {
					Node rootChildNode = rootChildNodeList.item(i);
					if( rootChildNode.getNodeName().equals("Book") )
					{
						String strEndDate = "";
						String strBookKey = "";
						
						// text content holds the end date
						Node textNode = rootChildNode.getFirstChild();
						if(textNode != null) {
							try {
								strEndDate = textNode.getNodeValue();
							} catch(Exception e) {
								strEndDate = "";
							}
						}

						// "id" attribute holds the book key
						NamedNodeMap attrNNM = rootChildNode.getAttributes( );
						if( attrNNM != null ) {
							// A Book without an id attribute is still passed on, with an empty
							// key.
							Node nodeAttr = attrNNM.getNamedItem("id");
							if( nodeAttr != null )
								strBookKey = nodeAttr.getNodeValue();
						}
						
						resetRO(mMgr, strServerTime, strBookKey, strEndDate, listROBook);
					}
	            }
    		}
	    } catch (Exception e) {
	    	// Any exception, including a null input string or malformed XML, ends processing;
	    	// Books earlier in the document have already been passed to resetRO.
	    	return;
	    }
	}
	
	private static void resetRO(
			BookMgr mgr, String strServerTime, String strBookKey, String strEndDate, List<EBook> listROBook) {
	}
	
	private static void disableFeature(DocumentBuilderFactory dbf, String strFeature) {
		try {
			dbf.setFeature(strFeature, false);
		} catch (ParserConfigurationException e) {
		}
	}
	
}
