package net.lorbevik.lorbevikViewer.openBook;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of one chapter view. When the chapter document has loaded it starts the
 * pagination engine (OpenBookView.doPaging). Links never navigate the view: the engine reports
 * them through JavascriptBridge.onLinkTouchStart and OpenBookActivity.execAnchor follows them.
 */
public class OpenBookViewClient extends WebViewClient {
	OpenBookActivity m_Activity = null;
	String m_strLocalBasePath = null;
	String m_strSecurityBasePath = null;

	public OpenBookViewClient(OpenBookActivity activity) {
		m_Activity = activity;
	}

	/**
	 * Only kept: the chapter HTML is loaded with its base URL already in the decrypted cache folder.
	 */
	public void setBasePath(String strLocalBasePath, String strSecurityBasePath) {
		m_strLocalBasePath = strLocalBasePath;
		m_strSecurityBasePath = strSecurityBasePath;
	}

	public void reSizing(Context context) {
		m_Activity = (OpenBookActivity) context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return true;
	}

	/**
	 * Runs once per loadToc (loadDataWithBaseURL); the engine's javascript: calls do not finish a
	 * page load, so doPaging is not re-entered.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		((OpenBookView) view).doPaging();
	}
}
