package net.lorbevik.lorbevikViewer.webstore;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.lorbevik.lorbevikViewer.mgr.ConfigPath;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

/**
 * Page client of the store WebView. It drives the loading indicator and the error layer, opens
 * the sign-in page in the login overlay, hands the app's own deep links to the activity, and
 * sends payment-app links out.
 */
public class WebStoreViewClient extends WebViewClient {
	/** Scheme of the app's deep links (ProtocolActivity; the manifest declares it). */
	public static final String DEEPLINK_SCHEME = "lorbevik";
	/** The store's sign-in page; it opens in the login overlay (WS_LoginWebClient ends it). */
	public static final String LOGIN_URL = ConfigPath.m_defMobileStoreMainUrl + "/Member/Login";

	WebStoreActivity mActivity = null;

	public WebStoreViewClient(WebStoreActivity activity, WebStoreView view) {
		mActivity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mActivity.mIsError = false;
		mActivity.startAnimation(url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		mActivity.stopAnimation(url);
		// A failed load has set mIsError before this call, so the error layer stays up.
		if (!mActivity.mIsError)
			mActivity.hideErrorView();
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mActivity.showErrorView();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String strScheme = uri.getScheme();

		if (strScheme == null || strScheme.equals("http") || strScheme.equals("https")
				|| strScheme.equals("javascript") || strScheme.equals("about")) {
			if (url.startsWith(LOGIN_URL)) {
				mActivity.showLogin(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		if (strScheme.equals(DEEPLINK_SCHEME)) {
			// Same link format as ProtocolActivity: "downloadbook" carries the book list in
			// "meta" (a JSON array whose ProdSQ values are the ids to download), "execAppLib" opens
			// the library. The user is already the store's, so uid and otp are not read here.
			if ("downloadbook".equals(uri.getHost())) {
				List<String> listDownload = new LinkedList<String>();
				try {
					JSONArray jsonArray = (JSONArray) new JSONTokener(uri.getQueryParameter("meta")).nextValue();
					for (int i = 0; i < jsonArray.length(); i++) {
						listDownload.add(jsonArray.getJSONObject(i).getString("ProdSQ"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!listDownload.isEmpty())
					mActivity.showProgressDialog(listDownload);
			}
			else if ("execAppLib".equals(uri.getHost())) {
				mActivity.goLibrary();
			}
			return true;
		}

		// Any other scheme is an app link (card payment, ISP, market): the activity starts it and
		// offers the ISP install when ispmobile is missing.
		mActivity.runActivityByCardPay(url);
		return true;
	}
}
