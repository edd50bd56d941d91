/*
 * A WebChromeClient with no overrides, installed once by SearchWebView.
 */
package net.lorbevik.lorbevikViewer.openBook.search;

import android.webkit.WebChromeClient;

public class SearchWebChromeClinet extends WebChromeClient 
{	
	
	public SearchWebChromeClinet()
	{
	
		
	}
	
}
