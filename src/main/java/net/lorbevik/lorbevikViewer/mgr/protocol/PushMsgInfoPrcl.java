/*
 * Registers push-message settings for an app identifier and an optional user, and reports whether
 * the server accepted them. sendPushMsgInfo copies its arguments into fields, and getParams reads
 * them while binding builds the request. It adds a package-name header to the base headers. The
 * reply is decrypted with the seed key instead of a per-user rights key, and a Response whose Code
 * is "0" counts as success.
 */
package net.lorbevik.lorbevikViewer.mgr.protocol;

import android.os.Build;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PushMsgInfoPrcl extends BaseProtocol{
	boolean mUseEventType = false;
	boolean mUsePrivate = false;
	String mAppIdentifier = "";
	String mUserId = "";
	
	// If No User ID, an empty uid is sent.
	public boolean sendPushMsgInfo(BookMgr bookMgr,String strUrl, String strAppIdentifier, String	strUserId, Boolean useEventType, Boolean usePrivate) {
		boolean result = false;
		
		mAppIdentifier = strAppIdentifier; 
		mUserId = strUserId;
		mUseEventType = useEventType;
		mUsePrivate = usePrivate;
		
		StringBuilder sbResult = new StringBuilder(); 
		if( binding(sbResult, bookMgr, strUrl) == true ) {
			result = _parseResult(sbResult);
		} else {
			//CommunicationFail.
		}
		
		return result;
	}

	/**
	 * Keeps the base version's headers and its null-on-failure rule, and adds a fixed pkgname
	 * header after svcsq. The did and svcsq values are encrypted with the seed key.
	 */
	@Override
	protected HttpPost createHeader(BookMgr bookMgr, String strUri, List params) {
		HttpPost httppost = new HttpPost(strUri);
		
		httppost.addHeader("dver",ConfigValue.gDrmVerStr);
		httppost.addHeader("pver",ConfigValue.m_defProtocolVer);
		httppost.addHeader("ostype", "Android");
		httppost.addHeader("osver",Build.VERSION.SDK);
		httppost.addHeader("appid","");
		httppost.addHeader("appver",bookMgr.getAppVerCodeToString());
		String strCipherKey = Data9Drm.getLorbevikSeedKey();
		String strEn;
		
		try
		{
			String strDid = bookMgr.getDeviceId();
			strEn = URLEncoder.encode(Data9Drm.Encrypt(strDid, strCipherKey), "UTF-8");
		}
		catch( Exception e )
		{
			return null;
		}
		httppost.addHeader("did",strEn);

		try
		{
			String strSvcsq = ConfigValue.m_defSvcSQ;
			strEn = URLEncoder.encode(Data9Drm.Encrypt(strSvcsq, strCipherKey), "UTF-8");
			
		}
		catch( Exception e )
		{
			return null;
		}
		httppost.addHeader("svcsq",strEn);
		httppost.addHeader("pkgname", "com.LanreRo.Eink");

		
		
		if( params != null )
		{
			UrlEncodedFormEntity ent;
			try {
				ent = new UrlEncodedFormEntity(params,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}        			
			httppost.setEntity(ent);
		}
		
		
		return httppost;
	}

	@Override
	protected List getParams(BookMgr bookMgr) {
		final String strDid = bookMgr.getDeviceId();
		List params = new ArrayList();
		
		// mid is left out when the identifier is empty, unlike uid below.
		if( !mAppIdentifier.equals("") ) {
			// Each value is encrypted with the device id as key and then URL-encoded here, before
			// UrlEncodedFormEntity encodes it again.
			String strEn = Data9Drm.Encrypt(mAppIdentifier, strDid);
			try {
				strEn = URLEncoder.encode(strEn, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}		
			params.add(new BasicNameValuePair("mid", strEn));
		}

		if( !mUserId.equals("") ) {
			String strEn = Data9Drm.Encrypt(mUserId, strDid);
			try {
				strEn = URLEncoder.encode(strEn, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}		
			params.add(new BasicNameValuePair("uid", strEn));			
		} else {
			params.add(new BasicNameValuePair("uid", ""));
		}

		// Both flags travel as one query-style string. For example, event on and private off gives
		// Event=1&Private=0, which is URL-encoded here and then form-encoded again with the other
		// values.
		String strValue = "Event=";
		strValue += ((mUseEventType) ? "1" : "0");
		strValue += "&";
		strValue += "Private=";
		strValue += ((mUsePrivate) ? "1" : "0");
		
		String strEn;
		try {
			strEn = URLEncoder.encode(strValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		params.add(new BasicNameValuePair("msgset", strEn));
	
		return params;
	}

	@Override
	protected boolean decryptResultData(StringBuilder sbResult, BookMgr bookMgr, String strChipherData) {
		// This is the same seed key used to encrypt the did and svcsq headers.
		final String data9Key = Data9Drm.getLorbevikSeedKey();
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
	 * Parses through a StringReader, so no byte conversion takes place. Returns true at the first
	 * Code child whose text is "0". Returns false for a different root, a parse error, or when no
	 * such Code is present.
	 */
	private boolean _parseResult(StringBuilder sbData) {
		boolean result = false;
		Node RootNode = null;

		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(new InputSource(new StringReader(sbData.toString())));
			document.getDocumentElement().normalize();

			// Root Node, If it is NOT Response, return.
			RootNode = document.getDocumentElement();
			if (RootNode.getNodeName().equals("Response") != true) {
				return result;
			}
		} catch (Exception e) {
			return result;
		}

		NodeList rootChildNodeList = RootNode.getChildNodes();
		for (int index = 0; index < rootChildNodeList.getLength(); index++) {
			Node rootChildNode = rootChildNodeList.item(index);

			if (rootChildNode.getNodeName().equals("Code")) {
				Node dataNode = rootChildNode.getFirstChild();
				if (dataNode != null) {
					try {
						if( dataNode.getNodeValue().equals("0")) {
							return true;
						}
					} catch (Exception e) {
						return false;
					}
				}
			}
		}

		return result;
	}
	
}
