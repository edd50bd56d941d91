package net.lorbevik.lorbevikViewer.openBook.search;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the dictionary panel (SearchWebView). Links open inside the panel, not in a
 * browser.
 */
public class SearchWebViewClient extends WebViewClient {

	public SearchWebViewClient() {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
