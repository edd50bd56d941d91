/*
 * A WebView for the login page whose client and chrome are attached lazily. Each create method
 * builds its object once, so repeat calls keep the first one.
 */
package net.lorbevik.lorbevikViewer.webstore;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WS_LoginWebView extends WebView {
	WS_LoginWebClient m_WebViewClient = null;
	WS_LoginChrome m_WebViewChrome = null;

	public WS_LoginWebView(Context context) {
		super(context);
	}

	public WS_LoginWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public WS_LoginWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void createWebViewClient() {
		if (m_WebViewClient == null) {
			// The view's own context is passed on, and the client casts it to WebStoreActivity.
			m_WebViewClient = new WS_LoginWebClient(getContext(), this);
			setWebViewClient(m_WebViewClient);
			requestFocus();
		}
	}

	public void createWebChromeClient() {
		if (m_WebViewChrome == null) {
			m_WebViewChrome = new WS_LoginChrome(getContext(), this);
			setWebChromeClient(m_WebViewChrome);
		}
	}
}
