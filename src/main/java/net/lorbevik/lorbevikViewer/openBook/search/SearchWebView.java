/*
 * A WebView that attaches its own view client and chrome client when asked. Each create method
 * installs its client only while the matching field is still null and keeps it in that field.
 * Repeated calls therefore leave the first client in place. The view client call also requests
 * focus the first time.
 */
package net.lorbevik.lorbevikViewer.openBook.search;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import net.lorbevik.lorbevikViewer.webstore.WebStoreActivity;

public class SearchWebView extends WebView
{
	WebStoreActivity							mActivity  = null;
	
	SearchWebViewClient							m_WebViewClient = null;
	SearchWebChromeClinet						m_WebViewChrome = null;
	
	public SearchWebView(Context context)
	{
		super(context);
	
	}
	
	public SearchWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	
	}
	
	public SearchWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	
	}
	
	public SearchWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing)
	{
		super(context, attrs, defStyle, privateBrowsing);
	
	}

	
	
	public void createWebViewClient()
	{
		// Focus is requested only on the first call, together with installing the client.
		if(m_WebViewClient == null)
		{
			m_WebViewClient = new SearchWebViewClient();
			setWebViewClient(m_WebViewClient);
			requestFocus();
		}
	}
	
	public void createWebChromeClient()
	{
		if(m_WebViewChrome == null)
		{
			m_WebViewChrome = new SearchWebChromeClinet();		
			setWebChromeClient(m_WebViewChrome);
			
			
		}
		
	}

	
	
}
