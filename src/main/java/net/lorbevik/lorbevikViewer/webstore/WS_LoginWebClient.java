/*
 * Drives the login WebView. Page start and finish switch the activity's loading animation on and
 * off. Link loads are sent by URL: one fixed market link opens in the market app, other market
 * links go to an installer, and store pages close the login and open in the store view. Use the
 * two-argument constructor, because the callbacks use the activity it sets and the no-argument one
 * leaves it null.
 */
package net.lorbevik.lorbevikViewer.webstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;

public class WS_LoginWebClient extends WebViewClient {
	WebStoreActivity mActivity = null;
	WS_LoginWebView mWebView = null;
	BookMgr mMgr = null;

	public WS_LoginWebClient() {

	}

	/**
	 * The context must be a WebStoreActivity; the cast throws otherwise.
	 */
	public WS_LoginWebClient(Context context, WS_LoginWebView webView) {
		mActivity = (WebStoreActivity) context;

		mWebView = webView;
		mMgr = BookMgr.getInstance();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mActivity.startAnimation(url);

		super.onPageStarted(view, url, favicon);

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		mActivity.stopAnimation(url);
		super.onPageFinished(view, url);

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String urlStr) {
		boolean result = true;

		// This exact link opens in the market app, and the activity steps back in its history
		// instead of closing the login.
		if (urlStr.equals("market://details?id=kr.co.ladybugs.booksns")) {
			Uri uri = Uri.parse("market://details?id=kr.co.ladybugs.booksns");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(intent);
			mActivity.backHistory();
			// fin.. 이후, webstore로 복귀
		}

		else {
			if (urlStr.startsWith("market://")) {
				mActivity.installISPMobile(urlStr);
				mActivity.hideLogin(1);
			} else if (urlStr.startsWith(ConfigPath.m_defMobileStoreMainUrl) && !urlStr.startsWith(WebStoreViewClient.LOGIN_URL)) {
				// The sign-in page went on to a store page: the store's login cookie names the
				// user, and that page opens in the store view.
				mActivity.saveLogin();
				mActivity.hideLogin_redirect(urlStr);
			} else {
				// Only this branch uses the default handling. The branches above keep result true,
				// so the WebView itself loads nothing.
				result = super.shouldOverrideUrlLoading(view, urlStr);
			}
		}

		return result;
	}

}
