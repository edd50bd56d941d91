/*
 * Reads an XML reply whose root is Response and, for each Book child, updates the expiry date of
 * the matching book held by the book manager and adds that book to the caller's list. The string
 * is parsed into a DOM. Each Book element gives the book key from its id attribute and the date
 * from its first child's value. Any parse or processing failure is swallowed, so the list keeps
 * whatever books were added before it.
 */
package net.lorbevik.lorbevikViewer.mgr;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ParsingFromResponseMsg {
	
	// Expired Date 
	public void parseExpiretDate(List<Book> listExpireBook, BookMgr oBookMgr, String strResultXml) {
		Book bk = null;
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse DTDs and entity expansion where the parser supports it
			try {
				// A parser that does not know this feature throws; that is ignored so parsing goes
				// ahead with entity expansion still turned off.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Text is read as characters, so no charset conversion is involved.
			Document document = db.parse(new InputSource(new StringReader(strResultXml)));
			document.getDocumentElement().normalize();  			    		
			
			Node rootNode = document.getDocumentElement();  					
			// Any other root name leaves the list unchanged.
			if (rootNode.getNodeName().equals("Response")) {
			    
				// 	Get the Book Node inside the root Node 
			    NodeList rootChildNodeList = rootNode.getChildNodes();  
		        for (int i =0 ; i < rootChildNodeList.getLength(); i++) {
		        	Node rootChildNode = rootChildNodeList.item(i);  
		        	// <Book></Book>
		        	if(rootChildNode.getNodeName().equals("Book")) {
		        		String strEndDate = "";
		        		String strBookKey = "";
		        		
		        		// Only the first child is read, so for <Book id="7">X</Book> the date is
		        		// "X" and the key "7".
		        		Node firstChildNode = rootChildNode.getFirstChild();
	    				if (firstChildNode != null) {
	    					try { 
	    						strEndDate = firstChildNode.getNodeValue();     
	        				} catch (Exception ex) { 
	        					
	        				}	    					    					
	    				}
		        		
		        		NamedNodeMap attrNNM = rootChildNode.getAttributes();
		        		if (null != attrNNM) { // Get id
		        			Node attrNode = attrNNM.getNamedItem("id");
		        			if (null != attrNode) {
		        				strBookKey = attrNode.getNodeValue();        				
		        			} 	    			     			
		        		}		        		
		        		
        				// Keys the manager has no book for are skipped, and a key repeated across
        				// Book elements adds the same book once per element.
        				bk = oBookMgr.getBook(strBookKey);   
        				if (null != bk) {
        					bk.updateRODate(strEndDate);         					
            				listExpireBook.add(bk);  
        				}                        	        		
		        	}
		        }
			}
		} catch(Exception ex) { 
			
		}  
	}
	
}
