package net.lorbevik.lorbevikViewer.webstore;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the login WebView. Having one lets the login page's JavaScript alert and
 * confirm dialogs show; every other behaviour is WebChromeClient's default.
 */
public class WS_LoginChrome extends WebChromeClient {

	public WS_LoginChrome(Context context, WS_LoginWebView view) {
	}
}
