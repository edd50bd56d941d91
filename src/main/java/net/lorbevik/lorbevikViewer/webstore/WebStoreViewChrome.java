package net.lorbevik.lorbevikViewer.webstore;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the store WebView. Having one lets the store page's JavaScript alert and
 * confirm dialogs show; every other behaviour is WebChromeClient's default.
 */
public class WebStoreViewChrome extends WebChromeClient {

	public WebStoreViewChrome(WebStoreActivity activity, WebStoreView view) {
	}
}
