/*
 * Checks a one-time key for a user against the server. certifyOTL stores the user id and key in
 * fields, and getParams and decryptResultData read them during binding, so they must be set before
 * binding runs. The reply is decrypted with a rights key built from that stored user id. It is
 * then parsed as XML, and its Code element sets the returned ResultMsg.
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
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.ResultMsg;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OTPReadPrcl extends BaseProtocol{

	String mUid = "";
	String mOTPKey = "";

	/**
	 * Starts from a failure result, and a communication failure returns it unchanged.
	 */
	public ResultMsg certifyOTL(BookMgr bookMgr, String strUrl, String strUserId, String strOTPKey) {
		ResultMsg result = new ResultMsg(false, ConfigValue.RC_OTP_Certify_Fail);
		mUid = strUserId;
		mOTPKey = strOTPKey;
		
		StringBuilder sbResult = new StringBuilder(); 
		if( binding(sbResult, bookMgr, strUrl) == true ) {
			result = _parseResult(result,sbResult, bookMgr);
		} else {
			//CommunicationFail.
		}
		
		return result;
	}
	
	@Override
	protected List getParams(BookMgr bookMgr) {
		final String strDid = bookMgr.getDeviceId();
		List params = new ArrayList();
		//uid Encrypt.
		
		if( !mUid.equals("")  ) {
			// Each value is encrypted with the device id as key and then URL-encoded. An empty
			// field is left out of the form entirely.
			String strEn = Data9Drm.Encrypt(mUid, strDid);
			try {
				strEn = URLEncoder.encode(strEn, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}		
			params.add(new BasicNameValuePair("uid", strEn));
		}
		if( !mOTPKey.equals("")  ) {
			String strEn = Data9Drm.Encrypt(mOTPKey, strDid);
			try {
				strEn = URLEncoder.encode(strEn, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}		
			params.add(new BasicNameValuePair("otp", strEn));
		}
		
		return params;
	}

	@Override
	protected boolean decryptResultData(StringBuilder sbResult, BookMgr bookMgr, String strChipherData) {
		// Uses mUid, the id being certified, in place of the bookMgr.getUserId() used by the base
		// version.
		final String data9Key = Data9Drm.getRightsKey(ConfigValue.gDrmVerStr, mUid, bookMgr.getDeviceId());
		boolean result = false;
		try
		{
        	String strResultValue = Data9Drm.Decrypt(strChipherData, data9Key);
        	sbResult.append(strResultValue);
        	result = true;
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	
	/**
	 * Looks at every Code child of a Response root. The value "0" sets success, "7" sets success
	 * with RC_RegDevice_NoInfo, and any other value leaves the result as it was. If several Code
	 * elements appear, the last one holding 0 or 7 decides. A parse error, or a root other than
	 * Response, returns the result in its failure state.
	 */
	private ResultMsg _parseResult(ResultMsg result, StringBuilder sbData, BookMgr bookMgr) {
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
		} catch (Exception e) {
			RootNode = null;
			result.mResult = false;
			result.mCode = ConfigValue.RC_OTP_Certify_Fail;
		}

		if (RootNode != null) {
			NodeList rootChildNodeList = RootNode.getChildNodes();
			for (int index = 0; index < rootChildNodeList.getLength(); index++) {
				Node rootChildNode = rootChildNodeList.item(index);

				if (rootChildNode.getNodeName().equals("Code")) {
					Node dataNode = rootChildNode.getFirstChild();
					if (dataNode != null) {
						try {
							String strValue = dataNode.getNodeValue();

							
							if( strValue.equals("0")) {
								result.mResult = true;
								result.mCode = ConfigValue.RC_OTP_Certify_Succ;
							} else if(strValue.equals("7")) {
								result.mResult  = true;
								result.mCode = ConfigValue.RC_RegDevice_NoInfo;
							}
						} catch (Exception e) {
							result.mResult = false;
							result.mCode = ConfigValue.RC_OTP_Certify_Fail;
						}
						
					}
				}
			}
		}

		return result;
	}

	
	
}
