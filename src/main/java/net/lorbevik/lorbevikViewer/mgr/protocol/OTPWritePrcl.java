/*
 * Asks the server to issue a one-time key for a user id and returns that key, or an empty string
 * on any failure. issueOTL stores the id in mOTPUserId, which getParams reads during binding. The
 * reply is decrypted with the base class's rights key, built from the manager's user id, and then
 * parsed as XML.
 */
package net.lorbevik.lorbevikViewer.mgr.protocol;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OTPWritePrcl extends BaseProtocol{
	String mOTPUserId ="";
	
	
	
	//OTL:OTP Issue.
	//Return : OTP Key.
	public String issueOTL(BookMgr bookMgr, String strUrl, String strOTPUserId) {
		String result = "";
		mOTPUserId = strOTPUserId;
		
		StringBuilder sbResult = new StringBuilder(); 
		if( binding(sbResult, bookMgr, strUrl) == true ) {
			result = _parseResult(sbResult);
		} else {
			//CommunicationFail.
		}
		
		return result;
	}

	@Override
	protected List getParams(BookMgr bookMgr) {
		final String strDid = bookMgr.getDeviceId();
		List params = new ArrayList();
		
		// An empty id sends the form with no uid field. Otherwise the id is encrypted with the
		// device id and URL-encoded.
		if( !mOTPUserId.equals("") ) {
			String strEn = Data9Drm.Encrypt(mOTPUserId, strDid);
			try {
				strEn = URLEncoder.encode(strEn, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}		
			params.add(new BasicNameValuePair("uid", strEn));
		}
		
		return params;
	}
	
	
	/**
	 * Reads the children of the Response root in order. A Code other than "0" that comes before
	 * the Key returns empty. The first Key with a child node is returned at once, so a Code placed
	 * after the Key is never checked. Any exception during parsing or reading also returns empty.
	 */
	private String _parseResult(StringBuilder sbData) {
		String result = "";
		Node RootNode = null;

		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(new ByteArrayInputStream(sbData.toString().getBytes()));
			document.getDocumentElement().normalize();

			// Root Node, If it is NOT Response, return.
			RootNode = document.getDocumentElement();
			if (RootNode.getNodeName().equals("Response") != true) {
				return result;
			}

			NodeList rootChildNodeList = RootNode.getChildNodes();
			for (int index = 0; index < rootChildNodeList.getLength(); index++) {
				Node rootChildNode = rootChildNodeList.item(index);
				String strNodeName = rootChildNode.getNodeName();
				if (strNodeName.equals("Code")) {
					Node dataNode = rootChildNode.getFirstChild();
					if (dataNode != null) {
						if (dataNode.getNodeValue().equals("0") != true) {
							return result;
						}
					}
				} else if( strNodeName.equals("Key")) {
					Node dataNode = rootChildNode.getFirstChild();
					if (dataNode != null) {
						result = dataNode.getNodeValue();
						break;
					}
				}
			}
		} catch (Exception e) {
			return "";
		}
		
		
		return result;
	}
	
}
