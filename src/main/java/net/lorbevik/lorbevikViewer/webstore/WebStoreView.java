/*
 * A WebView for the store that shares loading state with its WebStoreActivity, and each
 * constructor casts the context to that type. The one-argument loadUrl clears the activity's error
 * flag and starts its loading animation before loading. loadJavascript clears the flag only, so
 * script calls show no animation.
 */
package net.lorbevik.lorbevikViewer.webstore;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.WebView;

import java.util.Map;

public class WebStoreView extends WebView {
	WebStoreActivity mActivity = null;
	WebStoreViewClient m_WebViewClient = null;
	WebStoreViewChrome m_WebViewChrome = null;

	String mRedirectUrl = "";

	public WebStoreView(Context context) {
		super(context);

		mActivity = (WebStoreActivity) context;
	}

	public WebStoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (WebStoreActivity) context;
	}

	public WebStoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = (WebStoreActivity) context;
	}

	/**
	 * Client and chrome are built on the first call only; later calls do nothing.
	 */
	public void createWebViewClient() {
		if (m_WebViewClient == null) {
			m_WebViewClient = new WebStoreViewClient(mActivity, this);
			setWebViewClient(m_WebViewClient);
			requestFocus();
		}
	}

	public void createWebChromeClient() {
		if (m_WebViewChrome == null) {
			m_WebViewChrome = new WebStoreViewChrome(mActivity, this);
			setWebChromeClient(m_WebViewChrome);
		}
	}

	public void saveScreen() {

	}

	@Override
	public void loadUrl(String url, Map<String, String> extraHeaders) {
		// This overload with headers skips the error-flag reset and the animation.
		super.loadUrl(url, extraHeaders);
	}

	@Override
	public void loadUrl(String url) {
		mActivity.mIsError = false;
		mActivity.startAnimation(url);
		super.loadUrl(url);
	}

	public void loadJavascript(String url) {
		mActivity.mIsError = false;
		super.loadUrl(url);
	}

	@Override
	@TargetApi(11)
	public ActionMode startActionMode(ActionMode.Callback callback) {
		// Returning null means no action mode is started for the view.
		return null;
	}
}
