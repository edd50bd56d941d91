/*
 * Fetches the server time and hands it to BookMgr.setServerTime, using the base request,
 * parameters and rights-key decryption unchanged.
 */
package net.lorbevik.lorbevikViewer.mgr.protocol;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ServerTimePrcl extends BaseProtocol{
	
	/**
	 * A communication failure returns false without touching bookMgr.
	 */
	public boolean getSetverTime( BookMgr bookMgr, String strUrl) {
		boolean result = false;
		StringBuilder sbResult = new StringBuilder(); 
		if( binding(sbResult, bookMgr, strUrl) == true ) {
			result = _parseResult(sbResult, bookMgr);
		} else {
			//CommunicationFail.
		}
		
		return result;
	}

	/**
	 * Succeeds for any reply whose root is ServerTime, even one with no child node. Returns false
	 * only for a different root, a parse error, or when setServerTime throws.
	 */
	private boolean _parseResult(StringBuilder sbData, BookMgr bookMgr) {
		boolean result = false;
		Node RootNode = null;

		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(new ByteArrayInputStream(sbData.toString().getBytes()));
			document.getDocumentElement().normalize();

			// Root Node must be ServerTime.
			RootNode = document.getDocumentElement();
			if (RootNode.getNodeName().equals("ServerTime")) {
				Node dataNode = RootNode.getFirstChild();
				if (dataNode != null) {
					try {
						bookMgr.setServerTime(dataNode.getNodeValue());
					} catch (Exception e) {
						return result;
					}
					
				}
				result = true;
			}			
		} catch (Exception e) {
		}


		return result;
	}
	
}
