/*
 * Client side of the exchanges with the content and rights server. Each public static method
 * builds one form POST, sends it with a new DefaultHttpClient, decrypts the reply body with a key
 * from Data9Drm, and turns the result into a ConfigValue status code or a plain string.
 * Identifiers such as the user id, device id, DRM version string and content id are passed to
 * Data9Drm.Encrypt with the device id as key, then percent-encoded and added as form fields. A
 * LORBEVIK_DID header carries the device id encrypted under the seed key. XML replies go to the
 * _parse methods, which read the Code child of a Response or Book root and append text values to
 * StringBuilders that the caller supplies.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ContentServer {
	/**
	 * Returns the decrypted reply of the server-time endpoint. It returns an empty string, without
	 * sending anything, when the manager has no user id. It also returns an empty string when the
	 * form cannot be built, execute throws, or the body cannot be read. The reply key comes from
	 * getRightsKey over the DRM version string, the user id and the device id, the same inputs the
	 * device-registration methods pass to it.
	 */
	public static String getServerTime(BookMgr manager)
	{
		String strServerTimeCode = "";

		// An empty user id short-circuits here, so no request is sent and the result stays empty.
		if (manager.getUserId().equals(""))
		{
			strServerTimeCode = "";
		}
		else
		{
			// 서버시간 요청 전달
			String strDid = manager.getDeviceId();
			String strDrmVer = ConfigValue.gDrmVerStr;
			String strProtocolVer = ConfigValue.m_defProtocolVer;
			String strUserId = manager.getUserId();

			// A new client is created for every call, so no connection is reused between requests;
			// each exit path after execute shuts this one down.
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(ConfigPath.m_defServerTimeUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			if( !strUserId.equals("") )
			{
				// The user id is encrypted with the device id as key before percent-encoding;
				// UTF-8 is always supported, so the empty fallback in the catch does not occur in
				// practice.
				String strCipherUid = Data9Drm.Encrypt(strUserId, strDid);
				String strEn = "";
				
				try {	strEn = URLEncoder.encode(strCipherUid, "UTF-8");			} 
				catch (UnsupportedEncodingException e) { }
				params.add(new BasicNameValuePair("id", strEn));
			}
			
			// The seed key is fetched here but used only after the body's did field is added. The
			// body carries the device id encrypted under itself, and the header carries it
			// encrypted under the seed key. strCipherDid is reassigned only after its first value
			// has gone into params, and reordering these lines would put the wrong ciphertext in
			// one of the two places.
			String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
			String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
			String strEn = "";
			try { strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) { }
			params.add(new BasicNameValuePair("did", strEn));

			// Event Data 암호화
			strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

			// 단말기증분의 키코드
			if( !strDrmVer.equals("") )
			{
				// The version string travels twice: as an encrypted dver form field only when it
				// is non-empty, and in clear as a dver header even when it is empty.
				String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
				strEn = "";
				try {	strEn = URLEncoder.encode(strCipherDrmVer, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
				params.add(new BasicNameValuePair("dver", strEn));
			}

			// HttpHeader 추가
			post.addHeader("dver", strDrmVer);	
			post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);
			strEn = "";
			try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e) {		}
			// The header value is percent-encoded like the form fields, but it is not form-encoded
			// a second time, because headers do not pass through UrlEncodedFormEntity.
			post.addHeader("LORBEVIK_DID", strEn);
			
			// URL 인코딩...
			UrlEncodedFormEntity ent = null;
			try	
			{
				// UrlEncodedFormEntity percent-encodes every value again, so fields already
				// encoded above are double-encoded on the wire. For example, a '+' becomes %2B
				// from URLEncoder and %252B after this step, and the server sees %2B after one
				// form decode.
				ent = new UrlEncodedFormEntity(params, "UTF-8");
			} 
			catch (UnsupportedEncodingException e) {
				// Nothing has been executed yet, so the still-empty result is returned.
				return strServerTimeCode;
			}
			post.setEntity(ent);
			
			// 서버로 요청시작 & 결과수신 대기...
			HttpResponse responsePost = null;
			try
			{
				// Blocks the calling thread until the server replies or the connection fails.
				responsePost = client.execute(post);
			}
			catch (IOException e) {
				// On every exit after execute, shutting down the per-call client's connection
				// manager releases its connections.
				client.getConnectionManager().shutdown();	// connection purge
				return strServerTimeCode;
			}

			responsePost.getStatusLine().getStatusCode();
			HttpEntity resEntity = responsePost.getEntity();

			// 응답결과 문자열로 변환
			if(resEntity != null) {
				try {
					// The body text is kept as-is; it becomes the result only after passing
					// through Decrypt below.
					strServerTimeCode = EntityUtils.toString(resEntity, HTTP.UTF_8);
				} catch (IOException e) {
					client.getConnectionManager().shutdown();	// connection purge
					return strServerTimeCode;
				}
			}

			// Data9 Decryption 
			String data9Key = Data9Drm.getRightsKey( ConfigValue.gDrmVerStr, manager.getUserId(), manager.getDeviceId() );
			// When the entity was null, an empty string is decrypted here instead of a body.
			String strServerTime = Data9Drm.Decrypt(strServerTimeCode, data9Key );

			client.getConnectionManager().shutdown();	// connection purge
			// The raw reply is replaced by its decrypted form, so callers only receive the output
			// of Decrypt.
			strServerTimeCode = strServerTime;
		}

		return strServerTimeCode;		
	}

	/**
	 * Sends the user id, password, device id, DRM version and OS code to strServerUrl and returns
	 * a ConfigValue login code. A message is appended to sbResultMsg for every outcome except
	 * RC_Login_Succ. If execute throws, the method returns RC_RO_NetworErr_Response_Recv with a
	 * network message. Otherwise the reply is decrypted with getRightsKey over the DRM version,
	 * user id and device id, then parsed by _parseResultLogin, and that method's code is mapped by
	 * the chain at the end. The strUserId and strUserPwd arguments must not be null, because
	 * equals is called on them.
	 */
	public static int send_Login(StringBuilder sbResultMsg, String strServerUrl, String strUserId, String strUserPwd, String strDid) {
		int nResultCode = 0;

		String strDrmVer = ConfigValue.gDrmVerStr;		// 단말기증분의 키코드
		String strProtocolVer = ConfigValue.m_defProtocolVer;
		
		// 로그인 요청 전달
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(strServerUrl);

		// 로그인 데이터 설정 Begin...

		// Event Data 생성
		UrlEncodedFormEntity ent = null;	
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// An empty user id or password leaves its field out of the form entirely rather than
		// sending an empty value.
		if( !strUserId.equals("") )
		{
			String strCipherUid = Data9Drm.Encrypt(strUserId, strDid);
			String strEn = "";
			try {	strEn = URLEncoder.encode(strCipherUid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("id", strEn));
		}

		if( !strUserPwd.equals("") )
		{
			// The password is encrypted with the device id as key, in the same way as the user id.
			String strCipherUserPwd = Data9Drm.Encrypt(strUserPwd, strDid);
			String strEn = "";
			try {	strEn = URLEncoder.encode(strCipherUserPwd, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("pwd", strEn));
		}
		
		String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
		String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
		String strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		params.add(new BasicNameValuePair("did", strEn));

		// Event Data 암호화
		strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

		// 단말기증분의 키코드...
		if( !strDrmVer.equals("") )
		{
			String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
			strEn = "";
			try {	strEn = URLEncoder.encode(strCipherDrmVer, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("dver", strEn));
		}
		
		// OS 코드
		strEn = "";
		// ConfigValue.gOSCode is percent-encoded but not encrypted, unlike the identifier fields.
		try {	strEn = URLEncoder.encode(ConfigValue.gOSCode, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		params.add(new BasicNameValuePair("oscode", strEn));
		
		// HttpHeader 추가
		post.addHeader("dver", strDrmVer);	
		post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);
		strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		post.addHeader("LORBEVIK_DID", strEn);

		// 로그인 데이터 설정 End

		// URL 인코딩...
		try	
		{
			ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(ent);
		
		// 서버로 요청시작 & 결과수신 대기...
		HttpResponse response = null;
		try
		{
			// Catches any Exception, not only IOException as getServerTime does, so runtime
			// failures inside execute also map to the network-error code.
			response = client.execute(post);
		}
		catch (Exception e) {
			client.getConnectionManager().shutdown();	// connection purge
			sbResultMsg.append("네트워크 상태를 확인해주세요.");
			return ConfigValue.RC_RO_NetworErr_Response_Recv;
		}
		
		HttpEntity resEntity = response.getEntity();
		
		// 응답결과 문자열로 변환
		String strServerResultCode = "";
		if(resEntity != null) {
			try {
				strServerResultCode = EntityUtils.toString(resEntity, HTTP.UTF_8);
			} catch (Exception e) {
			}
		}

		// The body has already been read fully into a string, so the client is shut down before
		// decryption and parsing.
		client.getConnectionManager().shutdown();	// connection purge
		
		String data9Key = Data9Drm.getRightsKey( ConfigValue.gDrmVerStr, strUserId, strDid );
		String strResultCode = Data9Drm.Decrypt(strServerResultCode, data9Key );

		// For example, a decrypted reply of <Response><Code>-2</Code></Response> makes
		// _parseResultLogin return -2, which the chain below maps to RC_Login_Succ with no
		// message.
		nResultCode = _parseResultLogin(strResultCode);
		
		// 로그인 서버응답 파싱결과 분석
		int nRetCode = -1;
		// In login replies -2 is the success value, whereas the rights, device and free-book
		// replies in this class treat 0 as success.
		if( nResultCode == -2 )
		{	nRetCode = ConfigValue.RC_Login_Succ;	}
		else if( nResultCode == -1 )
		{
			nRetCode = ConfigValue.RC_Login_Succ_NoDevice;
			sbResultMsg.append("등록되지 않은 장치입니다. 장치를 등록하신 후에 이용해 주세요.");
		}
		else if( nResultCode == 1 )
		{
			nRetCode = ConfigValue.RC_Login_Fail;
			sbResultMsg.append("사용자 정보 인증에 실패했습니다.");
		}
		else if( nResultCode == 1001 )
		{	
			nRetCode = ConfigValue.RC_Login_UnknownServerError;
			sbResultMsg.append("같은 현상이 반복되면 관리자에게 문의하세요");
		}
		else
		{	
			nRetCode = ConfigValue.RC_Login_ErrMsg_UnknownRC;
			sbResultMsg.append("같은 현상이 반복되면 관리자에게 문의하세요.");
		}
		
		return nRetCode;
	}
	
	/**
	 * Parses a decrypted login reply and returns the integer text of the last Code child of a
	 * Response root. It returns -1 when the root has another name or a Code value is not an
	 * integer. It returns 1001 when there is no Code child, the Code is empty, or the XML fails to
	 * parse before any Code is read. In those cases the outer catch falls through to return the
	 * initial 1001.
	 */
	public static int _parseResultLogin(String strResultCode)
	{
		int nRetCode = -1;
		int nResultCode = 1001;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse( new ByteArrayInputStream(strResultCode.getBytes()) );
			
			// normalize merges adjacent text nodes, so getFirstChild on Code returns the whole
			// number rather than a fragment of it.
			document.getDocumentElement().normalize();
	
			Node rootNode = document.getDocumentElement();
			
			// Response
		    if( !rootNode.getNodeName().equals("Response") )
		    {	return nRetCode;		}
		    
		    NodeList rootChildNodeList = rootNode.getChildNodes();
		    // Only direct children of the root are scanned, so a Code nested deeper is never seen.
		    // When there are several Code children, the last parseable one wins.
		    for( int ni=0; ni < rootChildNodeList.getLength(); ni++) 
		    {
		    	Node rootChildNode = rootChildNodeList.item(ni);
	            String strNodeName = rootChildNode.getNodeName();
	            
	            // <Code>
	    		if( strNodeName.equals("Code") )
	    		{
					Node firstChildNode = rootChildNode.getFirstChild();
					if( firstChildNode != null ) 
					{
						// A non-integer Code returns -1 at once, discarding any value read from an
						// earlier Code.
						try
						{	nResultCode = Integer.parseInt(firstChildNode.getNodeValue());	}
						catch(Exception e)
						{ return nRetCode;		}
					}
	    		}
	            // <Msg>
	    		else if( strNodeName.equals("Msg") )
	    		{
					rootChildNode.getFirstChild();
	    		}
		    }
		}
		catch(Exception e)	{ }
		
		nRetCode = nResultCode;
		return nRetCode;
	}

	//권한체크 요청 전달
	public static int send_IsRO(StringBuilder sbResultMsg, StringBuilder sbServerTime, 
								StringBuilder sbEndDate, StringBuilder sbNextContentId,
								String strServerUrl, String strUserId, String strDid, String strContentId )
	{
		// Requests the rights record for strContentId and returns a ConfigValue code. The parser
		// appends any ServerTime, EndDate and NextCid text in the reply to the three builders,
		// whatever the Code is. The builders are appended to and never cleared, so callers pass
		// empty ones. Codes 0 to 3 map to RO success, no rights, no user info and expired period.
		// Code 1001 and any other code map to the RegDevice unknown-error constants. Each
		// non-success case appends a message.
		int nRetCode = 0;

		String strDrmVer = ConfigValue.gDrmVerStr;		// 단말기증분의 키코드
		String strProtocolVer = ConfigValue.m_defProtocolVer;

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(strServerUrl);

		// Get Content Rights Operation begin...
		// step 1. Event Data Packaging
		UrlEncodedFormEntity ent = null;	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		if( !strUserId.equals("") )
		{
			String strCipherUid = Data9Drm.Encrypt(strUserId, strDid);
			String strEn = "";
			try {	strEn = URLEncoder.encode(strCipherUid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("id", strEn));
		}		
		
		String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
		String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
		String strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		params.add(new BasicNameValuePair("did", strEn));

		// Event Data 암호화
		strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

		// 단말기증분의 키코드...
		if( !strDrmVer.equals("") )
		{
			String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
			strEn = "";
			try {	strEn = URLEncoder.encode(strCipherDrmVer, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("dver", strEn));
		}

		// The content id field is added only when it is non-empty, encrypted with the device id as
		// key like the other body fields.
		if( !strContentId.equals("") )
		{
			String strCipherContentId = Data9Drm.Encrypt(strContentId, strDid);
			strEn = "";
			try {	strEn = URLEncoder.encode(strCipherContentId, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("cid", strEn));
		}

		// HttpHeader 추가
		post.addHeader("dver", strDrmVer);	
		post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);
		strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		post.addHeader("LORBEVIK_DID", strEn);

		try								// Exception handling
		{
			ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
        }
        catch (UnsupportedEncodingException e) 
        {
        	e.printStackTrace();
        }
        post.setEntity(ent);

        // step 2. Request & wait response...
		HttpResponse response = null;
		try
		{
			response = client.execute(post);
		}
		catch (Exception e) {
			client.getConnectionManager().shutdown();	// connection purge
			sbResultMsg.append("네트워크 상태를 확인해주세요."); 
			return ConfigValue.RC_RO_NetworErr_Response_Recv; 
		}
		
		HttpEntity resEntity = response.getEntity();
		
		String strServerResultCode = "";
		if(resEntity != null) {
			try {
				strServerResultCode = EntityUtils.toString(resEntity, HTTP.UTF_8);
			} catch (Exception e) {
			}
		}

		client.getConnectionManager().shutdown();	// connection purge

		// step 3. Data9 Decryption & Parse XML string
		String data9Key = Data9Drm.getRightsObjectKey( ConfigValue.gDrmVerStr, strUserId, strContentId );
		
		// Unlike the other requests, the reply key comes from getRightsObjectKey over the DRM
		// version, user id and content id, not the device id.
		String strResultCode = Data9Drm.Decrypt(strServerResultCode, data9Key );
		// For example, <Book><Code>3</Code><EndDate>X</EndDate></Book> appends X to sbEndDate and
		// yields 3, which maps to RC_RO_PastPeriod together with the expiry message.
		int nResultCode = _parseResultRO(strResultCode, sbServerTime, sbEndDate, sbNextContentId );
		
		if( nResultCode == 0 )			// <Code>0</Code>
		{	
			nRetCode = ConfigValue.RC_RO_Succ;	}
		else if ( nResultCode == 1 )		// <Code>1</Code>
		{	
			nRetCode = ConfigValue.RC_RO_NoRight;	
			sbResultMsg.append("해당 컨텐츠의 구매 정보가 없습니다.\n관리자에게 문의하세요.");
		}
		else if( nResultCode == 2 )		// <Code>2</Code>
		{	
			nRetCode = ConfigValue.RC_RO_NoUserInfo;	
			sbResultMsg.append("사용자 정보 인증에 실패했습니다.");
		}
		else if( nResultCode == 3 )		// <Code>3</Code>
		{	
			nRetCode = ConfigValue.RC_RO_PastPeriod;
			sbResultMsg.append("해당 컨텐츠의 유효기간이 지났습니다.");
		}
		else if( nResultCode == 1001 )	// <Code>1001</Code>
		{	
			nRetCode = ConfigValue.RC_RegDevice_UnknownServerError;	
			sbResultMsg.append("같은 현상이 반복되면 관리자에게 문의하세요");
		}
		else
		{	
			nRetCode = ConfigValue.RC_RegDevice_ErrMsg_UnknownRC;	
			sbResultMsg.append("같은 현상이 반복되면 관리자에게 문의하세요.");
		}
		
		return nRetCode;
	}
	
	/**
	 * Reads a decrypted rights reply whose root must be Book and returns its Code. It returns -1
	 * when the root differs, the XML does not parse, a Code is not an integer, or there is no
	 * non-empty Code. Text of ServerTime, NextCid and EndDate is appended as each element is met,
	 * so a repeated element contributes twice. Text already appended stays in the builders even
	 * when -1 is returned later.
	 */
	public static int _parseResultRO(String strResultCode, StringBuilder sbServerTime, StringBuilder sbEndDate, StringBuilder sbNextContentId)
	{
		
		int nResultCode = -1;
		int nRetCode = -1;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse( new ByteArrayInputStream(strResultCode.getBytes()) );
			
			document.getDocumentElement().normalize();
	
			Node rootNode = document.getDocumentElement();
			// A reply with a Response root, which the other endpoints use, is rejected here with
			// -1.
			if( !rootNode.getNodeName().equals("Book") )	// <Book>
	    	{	return -1;		}

			NodeList rootChildNodeList = rootNode.getChildNodes();

			for( int ni=0; ni < rootChildNodeList.getLength(); ni++) 
			{
				Node rootChildNode = rootChildNodeList.item(ni);
				String strNodeName = rootChildNode.getNodeName();
				
				// <Code>0|1|2|3</Code>
				if( strNodeName.equals("Code") )
	    		{
					Node firstChildNode = rootChildNode.getFirstChild();
					if( firstChildNode != null ) 
					{
						try
						{	nResultCode = Integer.parseInt(firstChildNode.getNodeValue());	}
						catch(Exception e)
						{	return -1;		}
					}
	    		}
				// <ServerTime>
				else if( strNodeName.equals("ServerTime") )
	    		{
					Node firstChildNode = rootChildNode.getFirstChild();
					if( firstChildNode != null ) 
					{
						sbServerTime.append(firstChildNode.getNodeValue());
					}
	    		}
				else if( strNodeName.equals("Cid") )
	    		{
					rootChildNode.getFirstChild();
	    		}
				else if( strNodeName.equals("NextCid") )
	    		{
					Node firstChildNode = rootChildNode.getFirstChild();
					if( firstChildNode != null ) 
					{
						// NextContentId
						sbNextContentId.append(firstChildNode.getNodeValue());
					}
	    		}
				
				else if( strNodeName.equals("EndDate") )
	    		{
					Node firstChildNode = rootChildNode.getFirstChild();
					if( firstChildNode != null ) 
					{
						sbEndDate.append(firstChildNode.getNodeValue());
					}
	    		}
			}
			// Assigned only after the loop completes, so any exception during the scan is
			// overridden to -1 by the catch below.
			nRetCode = nResultCode;
		}
		catch(Exception e)	{ nRetCode = -1; }
		
		return nRetCode;
	}
	
	// 권한체크 요청 전달
	public static String send_IsROMore( String strUserId, String strDid, String strContentsId )
	{
		// Sends the same fields as send_IsRO but posts to ConfigPath.m_defContentRightsMoreUrl. It
		// returns the decrypted reply text itself and leaves parsing to the caller. The key is
		// getRightsKey over the DRM version, user id and device id, not the content-based key that
		// send_IsRO uses.
		String strResultCode = "";
		
		String strDrmVer = ConfigValue.gDrmVerStr;		// 단말기증분의 키코드
		String strProtocolVer = ConfigValue.m_defProtocolVer;

		// Get Content Rights Operation begin...
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(ConfigPath.m_defContentRightsMoreUrl);

		// step 1. Event Data Packaging
		UrlEncodedFormEntity ent = null;							// Event Data
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		if( !strUserId.equals("") )
		{
			String strCipherUid = Data9Drm.Encrypt(strUserId, strDid);
			String strEn = "";
			try {	strEn = URLEncoder.encode(strCipherUid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("id", strEn));
		}
		
		String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
		String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
		String strEn = "";
		try 
		{	strEn = URLEncoder.encode(strCipherDid, "UTF-8");		} 
		catch (UnsupportedEncodingException e1) {		}
		params.add(new BasicNameValuePair("did", strEn));

		// Event Data 암호화
		strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

		// 단말기증분의 키코드...
		if( !strDrmVer.equals("") )
		{
			String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
			strEn = "";
			try {	strEn = URLEncoder.encode(strCipherDrmVer, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("dver", strEn));
		}

		if( !strContentsId.equals("") )
		{
			String strCipherContentId = Data9Drm.Encrypt(strContentsId, strDid);
			strEn = "";
			try {	strEn = URLEncoder.encode(strCipherContentId, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("cid", strEn));
		}

		// HttpHeader 추가
		post.addHeader("dver", strDrmVer);	
		post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);
		strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		post.addHeader("LORBEVIK_DID", strEn);

		try								// Exception handling
		{
			ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
        }
        catch (UnsupportedEncodingException e) 
        {
        	e.printStackTrace();
        }
        post.setEntity(ent);
        
        // step 2. Request & wait response...
		HttpResponse response = null;
		// A failed execute returns the still-empty string with no message, so callers cannot tell
		// a network failure apart from an empty decryption.
		try{			response = client.execute(post);	}
		catch (Exception e) {	client.getConnectionManager().shutdown();	return strResultCode;	}
		
		HttpEntity resEntity = response.getEntity();
		
		String strServerResultCode = "";
		if(resEntity != null) {
			try {
				strServerResultCode = EntityUtils.toString(resEntity, HTTP.UTF_8);
			} catch (Exception e) {
			}
		}

		client.getConnectionManager().shutdown();	// connection purge

		// step 3. Data9 Decryption
		String data9Key = Data9Drm.getRightsKey( ConfigValue.gDrmVerStr, strUserId, strDid );
		strResultCode = Data9Drm.Decrypt(strServerResultCode, data9Key );
		
		return strResultCode;
	}
	
	/**
	 * Asks whether this device is registered for the user and returns a RegDevice code. The form
	 * adds a fixed type value of M_ANDROID. An execute failure is reported as
	 * RC_RegDevice_UnknownServerError with the general message, not as a network-error code. After
	 * _parseResult, 0 means registered, 3 a user information error, 4 an unregistered device and
	 * 1001 an unknown server error. Any other code, including the -1 that _parseResult returns for
	 * malformed replies, becomes RC_RegDevice_ErrMsg_UnknownRC.
	 */
	public static int send_IsRegDevice( StringBuilder sbResultMsg, String strServerUrl, String strUserId, String strDid )
	{
		int nRetCode = 0;
				
		String strDrmVer = ConfigValue.gDrmVerStr;		// 단말기증분의 키코드
		String strProtocolVer = ConfigValue.m_defProtocolVer;

		// 장치등록체크 요청 전달
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(strServerUrl);

		// 장치등록체크 데이터 설정 Begin...

		// Event Data 생성
		UrlEncodedFormEntity ent = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		if( !strUserId.equals("") )
		{
			String strCipherUid = Data9Drm.Encrypt(strUserId, strDid);
			String strEn = "";
			try {	strEn = URLEncoder.encode(strCipherUid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("id", strEn));
		}
		
		String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
		String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
		String strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		params.add(new BasicNameValuePair("did", strEn));

		// Event Data 암호화
		strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

		// 단말기증분의 키코드...
		if( !strDrmVer.equals("") )
		{
			String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
			strEn = "";
			try {	strEn = URLEncoder.encode(strCipherDrmVer, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("dver", strEn));
		}
		
		strEn = "";
		// URLEncoder leaves this literal unchanged, since it holds only letters and an underscore,
		// but it still goes through the same encode step as the other fields.
		try {	strEn = URLEncoder.encode("M_ANDROID", "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		params.add(new BasicNameValuePair("type", strEn));

		// HttpHeader 추가
		post.addHeader("dver", strDrmVer);	
		post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);
		strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		post.addHeader("LORBEVIK_DID", strEn);
		
		// 장치등록체크 데이터 설정 End

		// URL 인코딩...
		try	
		{
			ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(ent);
		
		// 서버로 요청시작 & 결과수신 대기...
		HttpResponse response = null;
		try
		{
			response = client.execute(post);
		}
		catch (Exception e) {
			client.getConnectionManager().shutdown();	// connection purge
			sbResultMsg.append("같은 현상이 반복되면 관리자에게 문의하세요"); 
			return ConfigValue.RC_RegDevice_UnknownServerError;
		}
		
		HttpEntity resEntity = response.getEntity();
		
		// 응답결과 문자열로 변환
		String strServerResultCode = "";
		if(resEntity != null) {
			try {
				strServerResultCode = EntityUtils.toString(resEntity, HTTP.UTF_8);
			} catch (Exception e) {
			}
		}

		client.getConnectionManager().shutdown();	// connection purge
		
		String data9Key = Data9Drm.getRightsKey( ConfigValue.gDrmVerStr, strUserId, strDid );
		String strResultCode = Data9Drm.Decrypt(strServerResultCode, data9Key );

		int nResultCode = _parseResult(strResultCode);
			
		// 장치등록 체크 서버응답 파싱결과 분석
		if( nResultCode == 0 )					// <Code>0</Code>
		{	nRetCode = ConfigValue.RC_RegDevice_Succ;	}
		else if( nResultCode == 3 )			// <Code>3</Code>
		{	nRetCode = ConfigValue.RC_RegDevice_NoUserInfo;	
			sbResultMsg.append("사용자 정보 오류입니다.\n관리자에게 문의하세요.");
		}
		else if( nResultCode == 4 )			// <Code>4</Code>
		{	nRetCode = ConfigValue.RC_RegDevice_NoInfo;	
			sbResultMsg.append("등록되지 않은 단말기 입니다.");
		}
		else if( nResultCode == 1001 )	// <Code>1001</Code>  --- Unknown error
		{	nRetCode = ConfigValue.RC_RegDevice_UnknownServerError;	
			sbResultMsg.append("같은 현상이 반복되면 관리자에게 문의하세요");
		}
		else
		{	nRetCode = ConfigValue.RC_RegDevice_ErrMsg_UnknownRC;	
			sbResultMsg.append("같은 현상이 반복되면 관리자에게 문의하세요.");
		}
	
		return nRetCode;
	}
	
	/**
	 * Registers this device under strDeviceAlias and returns a RegDevice code. It sends the fields
	 * of send_IsRegDevice plus an alias, which is percent-encoded but not encrypted. After
	 * _parseResult, 0 succeeds, 1 means the device limit is exceeded, 2 a waiting period, 3 a user
	 * information error and 1001 an unknown server error. Anything else is an unknown result code,
	 * and each non-success case appends its message.
	 */
	public static int send_RegDevice( StringBuilder sbResultMsg, String strServerUrl, String strUserId, String strDid, String strDeviceAlias )
	{
		int nRetCode = 0;
		
		String strDrmVer = ConfigValue.gDrmVerStr;		// 단말기증분의 키코드
		String strProtocolVer = ConfigValue.m_defProtocolVer;

		// 장치등록 요청
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(strServerUrl);

		UrlEncodedFormEntity ent = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// step 1. Event Data Create Packing
		if( !strUserId.equals("") )
		{
			String strCipherUid = Data9Drm.Encrypt(strUserId, strDid);
			
			String strEn = "";
			try {	strEn = URLEncoder.encode(strCipherUid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("id", strEn));
		}

		String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
		String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
		String strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		params.add(new BasicNameValuePair("did", strEn));

		// Event Data 암호화
		strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

		// 단말기증분의 키코드
		if( !strDrmVer.equals("") )
		{
			String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
			
			strEn = "";
			try {	strEn = URLEncoder.encode(strCipherDrmVer, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("dver", strEn));
		}

		// 등록장치 타입
		strEn = "";
		try {	strEn = URLEncoder.encode("M_ANDROID", "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		params.add(new BasicNameValuePair("type", strEn));

		// 등록장치 Alias
		strEn = "";
		// strDeviceAlias must not be null, because URLEncoder.encode throws NullPointerException
		// on null and only the encoding exception is caught. For example, a space in the alias
		// becomes '+' here and %2B after the form entity.
		try {	strEn = URLEncoder.encode(strDeviceAlias, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		params.add(new BasicNameValuePair("alias", strEn));

		// 등록장치 HttpHeader 설정
		post.addHeader("dver", strDrmVer);
		post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);
		strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		post.addHeader("LORBEVIK_DID", strEn);

		// URL 인코딩...
		try
		{	ent = new UrlEncodedFormEntity(params, "UTF-8");	}
		catch (UnsupportedEncodingException e) {	e.printStackTrace();	}
		
		post.setEntity(ent);

		// step 2. Request & wait respone
		HttpResponse responsePost = null;
		try
		{
			responsePost = client.execute(post);
		}
		catch (Exception e) {
			client.getConnectionManager().shutdown();	// connection purge
			sbResultMsg.append("같은 현상이 반복되면 관리자에게 문의하세요");
			return ConfigValue.RC_RegDevice_UnknownServerError;
		}

		HttpEntity resEntity = responsePost.getEntity();

		String strServerResultCode = "";
		if( resEntity != null ) 
		{
			try	{	strServerResultCode = EntityUtils.toString(resEntity, "UTF-8");		}
			catch(Exception e)	{		}
		}

		client.getConnectionManager().shutdown();	// connection purge

		// step 3. Data9 Decryption & Parse XML string
		String data9Key = Data9Drm.getRightsKey( ConfigValue.gDrmVerStr, strUserId, strDid );
		String strResultCode = Data9Drm.Decrypt(strServerResultCode, data9Key );

		int nResultCode = _parseResult(strResultCode);

		if( nResultCode == 0 )					// <Code>0</Code>
		{	nRetCode = ConfigValue.RC_RegDevice_Succ;	}
		else if( nResultCode == 1 )			// <Code>1</Code>
		{	nRetCode = ConfigValue.RC_RegDevice_Over;
			sbResultMsg.append("등록할 수 있는 장치개수가 초과했습니다.\n바로북(웹)의 마이페이지/단말기관리 메뉴를 확인 후 이용해 주세요.");	
		}
		else if( nResultCode == 2 )			// <Code>2</Code>
		{	nRetCode = ConfigValue.RC_RegDevice_ReadyPeriod;	
			sbResultMsg.append("장치를 등록할 수 없는 대기 기간입니다. 최대 익일 이후 이용가능합니다.\n확인후 이용해 주세요.");	
		}
		else if( nResultCode == 3 )			// <Code>3</Code>
		{	nRetCode = ConfigValue.RC_RegDevice_NoUserInfo;
			sbResultMsg.append("사용자 정보 오류입니다.\n관리자에게 문의하세요.");	
		}
		else if( nResultCode == 1001 )	// <Code>1001</Code>
		{	nRetCode = ConfigValue.RC_RegDevice_UnknownServerError;	
			sbResultMsg.append("같은 현상이 반복되면 관리자에게 문의하세요");
		}
		else
		{	nRetCode = ConfigValue.RC_RegDevice_ErrMsg_UnknownRC;	
			sbResultMsg.append("같은 현상이 반복되면 관리자에게 문의하세요.");
		}

		return nRetCode;
	}

	/**
	 * Parses a decrypted Response reply for the device methods and returns the last integer Code.
	 * Unlike _parseResultLogin, it returns -1 rather than 1001 for a missing or empty Code and for
	 * any parse exception. A malformed reply therefore never reads as a server-reported 1001.
	 */
	public static int _parseResult(String strResultCode)
	{
		int nRetCode = -1;
		
		try
		{
			int nResultCode = -1;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse( new ByteArrayInputStream(strResultCode.getBytes()) );
			
			document.getDocumentElement().normalize();
	
			Node rootNode = document.getDocumentElement();
			
			// Response
		    if( !rootNode.getNodeName().equals("Response") )
		    {	return nRetCode;		}
		    
		    NodeList rootChildNodeList = rootNode.getChildNodes();
		    for( int ni=0; ni < rootChildNodeList.getLength(); ni++) 
		    {
		    	Node rootChildNode = rootChildNodeList.item(ni);
	            String strNodeName = rootChildNode.getNodeName();
	            
	            // <Code>
	    		if( strNodeName.equals("Code") )
	    		{
					Node firstChildNode = rootChildNode.getFirstChild();
					if( firstChildNode != null ) 
					{
						try
						{	nResultCode = Integer.parseInt(firstChildNode.getNodeValue());	}
						catch(Exception e)
						{ return nRetCode;		}
					}
	    		}
	            // <Msg>
	    		else if( strNodeName.equals("Msg") )
	    		{
					rootChildNode.getFirstChild();
	    		}
		    }
		    // Assigned only after the scan, so an exception inside the loop leaves -1 through the
		    // catch.
		    nRetCode = nResultCode;
		}
		catch(Exception e)	{ nRetCode = -1; }
		 		
		return nRetCode;
	}
	
	/**
	 * Passes an empty user id, which makes the full overload use the URL without user info and the
	 * seed key.
	 */
	public static int getBookInfo( StringBuilder sbBookInfo, String strDid, String strContentId )
	{
		return getBookInfo(sbBookInfo, strDid, strContentId, "");
	}
	
	/**
	 * Fetches book information for strContentId and appends the decrypted reply text to sbBookInfo
	 * unchanged, without parsing it. An empty strUserId changes three things together: the request
	 * goes to the URL without user info, no id field is sent, and the reply is decrypted with the
	 * seed key instead of the rights key. It returns RC_RO_NetworErr_Response_Recv when execute
	 * throws.
	 */
	public static int getBookInfo( StringBuilder sbBookInfo, String strDid, String strContentId, String strUserId )
	{
		int nRetCode = ConfigValue.RC_RO_UnknownServerError;
				
		String strDrmVer = ConfigValue.gDrmVerStr;		// 단말기증분의 키코드
		// Uses the protocol version kept for book info rather than m_defProtocolVer; it is sent in
		// the LORBEVIK_PROTO_VER header.
		String strProtocolVer = ConfigValue.m_defProtocolVer_BookInfo;
		
		// 요청 전달
		HttpClient client = new DefaultHttpClient();
		HttpPost post;
		
		if(strUserId.equals(""))
			post = new HttpPost(ConfigPath.m_defBookInfoUrl_WidthoutUserInfo);
		else
			post = new HttpPost(ConfigPath.m_defBookInfoUrl);

		// step 1. Event Data Create Packaging
		UrlEncodedFormEntity ent = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		if( !strUserId.equals("") )
		{
			String strCipherUid = Data9Drm.Encrypt(strUserId, strDid);
			String strEn = "";
			try {	strEn = URLEncoder.encode(strCipherUid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("id", strEn));
		}
		
		String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
		String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
		String strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		params.add(new BasicNameValuePair("did", strEn));

		// Event Data 암호화
		strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

		// 단말기증분의 키코드
		if( !strDrmVer.equals("") )
		{
			String strCipherDrmVer = Data9Drm.Encrypt(strDrmVer, strDid);
			strEn = "";
			try {	strEn = URLEncoder.encode(strCipherDrmVer, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("dver", strEn));
		}

		if( !strContentId.equals("") )
		{
			String strCipherContentId = Data9Drm.Encrypt(strContentId, strDid);
			strEn = "";
			try {	strEn = URLEncoder.encode(strCipherContentId, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
			params.add(new BasicNameValuePair("cid", strEn));
		}

		// HttpHeader 추가
		post.addHeader("dver", strDrmVer);	
		post.addHeader("LORBEVIK_PROTO_VER", strProtocolVer);
		strEn = "";
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} catch (UnsupportedEncodingException e1) {		}
		post.addHeader("LORBEVIK_DID", strEn);

		// URL 인코딩...
		try
		{	ent = new UrlEncodedFormEntity(params, "UTF-8");	}
		catch (UnsupportedEncodingException e) {	e.printStackTrace();	}
		
		post.setEntity(ent);

		// step 2. Request & wait respone
		HttpResponse response = null;
		try
		{
			response = client.execute(post);
		}
		catch (Exception e) { client.getConnectionManager().shutdown(); return ConfigValue.RC_RO_NetworErr_Response_Recv;   }
		
		HttpEntity resEntity = response.getEntity();
		
		String strServerResultCode = "";
		if( resEntity != null )
		{
			try {	strServerResultCode = EntityUtils.toString(resEntity, "UTF-8");		}
			catch(Exception e)	{	}
		}
		
		client.getConnectionManager().shutdown();	// connection purge
		
		// step 3. Data9 Decryption
		String data9Key;
		
		// 사용자 ID가 없으면 시드키 사용
		if(strUserId.equals(""))
		{
			// The key has to match the URL chosen above: the anonymous request is read with the
			// seed key and the user request with the rights key.
			data9Key = Data9Drm.getLorbevikSeedKey();
		}
		
		// 사용자 ID가 있으면 권한키 사용
		else
		{
			data9Key = Data9Drm.getRightsKey(ConfigValue.gDrmVerStr, strUserId, strDid );
		}
		
		String strResultCode = Data9Drm.Decrypt(strServerResultCode, data9Key );

		// An empty decrypted string is the only failure test. Any non-empty text is appended and
		// reported as RC_RO_Succ, so callers have to inspect its content themselves.
		if( strResultCode.equals("") )
		{
			nRetCode = ConfigValue.RC_RO_UnknownServerError;
		}
		else
		{
			sbBookInfo.append(strResultCode);
			nRetCode = ConfigValue.RC_RO_Succ;			
		}
		
		return nRetCode;
	}
	
	/**
	 * Fetches the free book list for the service value ConfigValue.m_defSvcSQ without any user id,
	 * posting to strServerUrl. Its headers differ from the other requests: the protocol version
	 * travels as pver, and it adds the OS type, the SDK level, an empty appid and the app version
	 * from the BookMgr singleton. The result is the code from _parseResultFreeBookInfo, where 0
	 * means the list text was appended to sbFreeBookInfo. It returns RC_RO_NetworErr_Response_Recv
	 * when execute throws.
	 */
	public static int getFreeBookInfo( StringBuilder sbFreeBookInfo, String strServerUrl, String strDid )
	{
		int nRetCode = 0;
				
		String strProtocolVer = ConfigValue.m_defProtocolVer;

		BookMgr bookMgr = BookMgr.getInstance();
		
		// 요청 전달
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(strServerUrl);

		// step 1. Event Data Create Packaging
		UrlEncodedFormEntity ent = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// The service value is encrypted with the device id as key, like the identifier fields in
		// the other requests.
		String strCiphertext = Data9Drm.Encrypt(ConfigValue.m_defSvcSQ, strDid);
		String strEn = "";
		try {	strEn = URLEncoder.encode(strCiphertext, "UTF-8");			} 
		catch (UnsupportedEncodingException e) {		}
		params.add(new BasicNameValuePair("svcsq", strEn));
		
		String strCipherDidKey = Data9Drm.getLorbevikSeedKey();
		String strCipherDid = Data9Drm.Encrypt(strDid, strDid);
		strEn = "";		
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} 
		catch (UnsupportedEncodingException e) {		}
		params.add(new BasicNameValuePair("did", strEn));

		// Event Data 암호화
		strCipherDid = Data9Drm.Encrypt(strDid, strCipherDidKey);

		// HttpHeader 추가
		post.addHeader("dver", ConfigValue.gDrmVerStr);
		// pver carries m_defProtocolVer here; the LORBEVIK_PROTO_VER header used by the other
		// requests is not sent.
		post.addHeader("pver", ConfigValue.m_defProtocolVer);
		post.addHeader("ostype", "Android");
		// Build.VERSION.SDK is the SDK level as a string; it is deprecated in favour of SDK_INT
		// but still available.
		post.addHeader("osver", Build.VERSION.SDK);
		post.addHeader("appid", "");
		post.addHeader("appver", bookMgr.getAppVerCodeToString());

		strEn = "";		
		try {	strEn = URLEncoder.encode(strCipherDid, "UTF-8");			} 
		catch (UnsupportedEncodingException e) {		}
		post.addHeader("LORBEVIK_DID", strEn);
		
		// URL 인코딩...
		try
		{	ent = new UrlEncodedFormEntity(params, "UTF-8");	}
		catch (UnsupportedEncodingException e) {	e.printStackTrace();	}
		
		post.setEntity(ent);

		// step 2. Request & wait respone
		HttpResponse response = null;
		try
		{
			response = client.execute(post);
		}
		catch (Exception e) { client.getConnectionManager().shutdown(); return ConfigValue.RC_RO_NetworErr_Response_Recv;   }
		
		HttpEntity resEntity = response.getEntity();
		
		String strServerResultCode = "";
		if( resEntity != null )
		{
			try {	strServerResultCode = EntityUtils.toString(resEntity, "UTF-8");		}
			catch(Exception e)	{	}
		}
		
		client.getConnectionManager().shutdown();	// connection purge
		
		// step 3. Data9 Decryption & Parse XML string
		String data9Key = Data9Drm.getLorbevikSeedKey();
		// Always uses the seed key, because no user id takes part in this request.
		String strResultCode = Data9Drm.Decrypt(strServerResultCode, data9Key );

		nRetCode = _parseResultFreeBookInfo(sbFreeBookInfo, strResultCode );
		
		return	nRetCode;
	}
		
		
	/**
	 * Returns the Code of a Response reply and appends the text of each List child to
	 * sbFreeBookInfo. The value 1001 covers every local failure: wrong root, unparsable XML, a
	 * non-integer Code, or no non-empty Code. A non-zero Code returns at once, so List text
	 * appended before it stays and later elements are skipped. For example,
	 * <Response><List>A</List><Code>2</Code></Response> appends A and returns 2, and
	 * <Response><List>A</List></Response> appends A but returns 1001.
	 */
	public static int _parseResultFreeBookInfo(StringBuilder sbFreeBookInfo, String strResultCode)
	{		
		int nResultCode = 1001;			// 0:Succ
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parses from a character stream, so the Java string is read as it is, without the
			// getBytes conversion the other parsers use.
			Document document = builder.parse( new InputSource(new StringReader(strResultCode)) );
			
			document.getDocumentElement().normalize();
	
			Node rootNode = document.getDocumentElement();
			
			// Response
		    if( !rootNode.getNodeName().equals("Response") )
		    {	return 1001;		}
		    
		    NodeList rootChildNodeList = rootNode.getChildNodes();
		    for( int ni=0; ni < rootChildNodeList.getLength(); ni++) 
		    {
		    	Node rootChildNode = rootChildNodeList.item(ni);
	            String strNodeName = rootChildNode.getNodeName();
	            
	            // <Code>
	    		if( strNodeName.equals("Code") )
	    		{
					Node firstChildNode = rootChildNode.getFirstChild();
					if( firstChildNode != null ) 
					{
						try
						{
							nResultCode = Integer.parseInt(firstChildNode.getNodeValue());
							if(nResultCode != 0)
							{
								sbFreeBookInfo.append("");
								return nResultCode;
							}
						}
						catch(Exception e)
						{ return 1001;		}
					}
	    		}
	            // <List>
	    		else if( strNodeName.equals("List") )
	    		{
					Node firstChildNode = rootChildNode.getFirstChild();
					if( firstChildNode != null ) 
					{
						// Only the first child's value is taken. If List starts with an element
						// rather than text, getNodeValue returns null, and append writes the four
						// characters null.
						sbFreeBookInfo.append(firstChildNode.getNodeValue());
					}
	    		}
		    }
		}
		catch(Exception e)	{ return 1001; }		
		
		return nResultCode;
	}
}
