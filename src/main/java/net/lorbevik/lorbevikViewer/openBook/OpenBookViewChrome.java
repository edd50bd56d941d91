package net.lorbevik.lorbevikViewer.openBook;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient of one chapter view. Keeps the default behaviour; pagination is started by
 * OpenBookViewClient.onPageFinished.
 */
public class OpenBookViewChrome extends WebChromeClient {
	OpenBookActivity m_Activity = null;
	OpenBookView m_BookView = null;
	int m_nType = 0;
	boolean m_bThisBook = false;

	public OpenBookViewChrome(OpenBookActivity activity, OpenBookView bookView, int nType, boolean bThisBook) {
		m_Activity = activity;
		m_BookView = bookView;
		m_nType = nType;
		m_bThisBook = bThisBook;
	}

	public void reSizing(Context context) {
		m_Activity = (OpenBookActivity) context;
	}
}
