/*
 * Base for request classes that post form data to a server and decrypt the reply. binding builds
 * the POST through createHeader, with a form body from getParams, sends it through getEntity, and
 * passes the body text to decryptResultData. Subclasses change the body, the headers or the
 * decryption key by overriding those hooks. The mIsCancel flag is checked between steps. Every
 * exit after the request is built shuts the client's connection manager down. The early return,
 * taken when no request was built or mIsCancel was already set, does not.
 */
package net.lorbevik.lorbevikViewer.mgr.protocol;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BaseProtocol {
	/**
	 * Once true, binding returns false at its next check.
	 */
	boolean mIsCancel = false;
	
	/**
	 * Returns true only when the reply has a positive Content-Length, decrypts without an
	 * exception and yields non-empty text. The decrypted text is appended to sbResult. Pass it
	 * empty, because the emptiness test looks at the whole builder, not just the appended part.
	 */
	public boolean binding(StringBuilder sbResult, BookMgr bookMgr, String strUrl) {
		boolean result = false;
		HttpClient httpclient  = new DefaultHttpClient();
		HttpPost httppost = createHeader(bookMgr, strUrl, getParams(bookMgr));
		if( httppost != null && mIsCancel != true )
		{
			HttpEntity resEntity = getEntity(httpclient, httppost);
			if( resEntity != null )
			{
				if( mIsCancel )
				{
					if( httpclient != null ) {
						// Cancellation is checked again after the request returns, so a cancel set
						// during the network call discards the reply.
						httpclient.getConnectionManager().shutdown();
					}
					return result;
				}
				// A reply of unknown length, for which getContentLength returns a negative value
				// such as -1 for a chunked body, fails here just as a zero-length reply does.
				if( (int)resEntity.getContentLength() > 0 )
				{
					if( mIsCancel )
					{
						if( httpclient != null ) {
							httpclient.getConnectionManager().shutdown();
						}
						return result;
					}
					String res = "";
					try
					{
						if( resEntity != null )
						{
							res	= EntityUtils.toString(resEntity);
						}
					}
					catch (Exception e)
					{
						if( httpclient != null ) {
							httpclient.getConnectionManager().shutdown();
						}
						return result;
					}
					if( decryptResultData(sbResult, bookMgr, res)  != true )
					{
						if( httpclient != null ) {
							httpclient.getConnectionManager().shutdown();
						}
						return result;
					}
					// Decryption that succeeds but gives empty text still counts as failure.
					if( sbResult.toString().equals("") )
					{
						if( httpclient != null ) {
							httpclient.getConnectionManager().shutdown();
						}
						return result;
					}
					result = true;
				}
				else
				{
					if( httpclient != null ) {
						httpclient.getConnectionManager().shutdown();
					}
					return result;
				}
			}
			else
			{
				if( httpclient != null ) {
					httpclient.getConnectionManager().shutdown();
				}
				return result;
			}
		}
		else
		{
			return result;
		}
		
		if( httpclient != null ) {
			httpclient.getConnectionManager().shutdown();
		} 					
		
		return result;
	}
	
	/**
	 * The key comes from Data9Drm.getRightsKey, built from the DRM version, the manager's user id
	 * and the device id. Any exception from Decrypt is swallowed and reported as false, and
	 * sbResult is left unchanged.
	 */
	protected boolean decryptResultData(StringBuilder sbResult, BookMgr bookMgr, String strChipherData) {
		final String data9Key = Data9Drm.getRightsKey(ConfigValue.gDrmVerStr, bookMgr.getUserId(), bookMgr.getDeviceId());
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
	 * Adds the version, OS and app headers, then did and svcsq headers whose values are encrypted
	 * with the seed key and URL-encoded. Returns null if either encryption or the form encoding
	 * throws, and binding treats that as a failed call.
	 */
	protected HttpPost createHeader(BookMgr bookMgr, String strUri, List params) {
		HttpPost httppost = new HttpPost(strUri);
		
		// Header values come from ConfigValue, Build and BookMgr, and appid is always sent empty.
		httppost.addHeader("dver", ConfigValue.gDrmVerStr);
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
		httppost.addHeader("did", strEn);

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
		
		// A null params list, as returned by the default getParams, sends the POST with no body.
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
	
	protected List getParams(BookMgr bookMgr) {
		// could be Override by Sub Class.
		return null;
	}
	
	/**
	 * Returns null if execute throws. Otherwise it returns the response entity, which can itself
	 * be null for a response without a body.
	 */
	protected HttpEntity getEntity(HttpClient httpclient, HttpPost httppost) {
		HttpResponse response = null;
		HttpEntity resEntity = null;

		try
		{
			response = httpclient.execute(httppost);
		}catch (Exception e)	{
			return resEntity;
		}

		resEntity = response.getEntity();
		return resEntity;
	}
}
