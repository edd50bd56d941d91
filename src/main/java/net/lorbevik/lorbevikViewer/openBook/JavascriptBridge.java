/*
 * Receives result callbacks about pagination, location, search, page text and touched content, and
 * forwards each one to the reader. Page and position results go to the OpenBookView given through
 * setBookView; search, text and touch results go to the OpenBookActivity given to the constructor.
 * Several callbacks branch on a result code and ignore codes they do not list. reSize keeps the
 * stored size current, so that page counts reported for any other size are dropped. setBookView
 * must run before any page or position callback arrives, because those callbacks use m_BookView.
 */
package net.lorbevik.lorbevikViewer.openBook;

import android.util.Log;

//---------------------------------------------------------------------------------------
public class JavascriptBridge {

	OpenBookActivity m_Activity = null;
	OpenBookView m_BookView = null;
	
	/**
	 * Size from the constructor or from reSize; onTotalPageChanged checks the reported client size
	 * against it.
	 */
	int m_nWidth = 0;
	int m_nHeight = 0;
	int m_nTocIndex = -1;
	
	//---------------------------------------------------------------------------------------
	public JavascriptBridge(OpenBookActivity ctx, int nWidth, int nHeight) {
		m_Activity = ctx;
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}
	//---------------------------------------------------------------------------------------
	public void setBookView(OpenBookView openBookView) {
		m_BookView = openBookView;
	}
	//---------------------------------------------------------------------------------------
	public void setTocIndex(int nTocIndex) {
		m_nTocIndex = nTocIndex;
	}
	//---------------------------------------------------------------------------------------
	public void reSize(int nWidth, int nHeight) {
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}
	//---------------------------------------------------------------------------------------
	public void onTotalPageChanged(int totalPage, int clientWidth, int clientHeight, String reason) {
		// Both dimensions must match. With a stored 600x800, a report for 600x800 forwards
		// totalPage, while a report for 800x600 computed at an earlier size is dropped.
		if (m_nWidth == clientWidth && m_nHeight == clientHeight) {
			
			m_BookView.callJSB_PageTotalSize(totalPage);
		}
	}
	//---------------------------------------------------------------------------------------
	public void onGetLocation(int resultCode, int nodeType, int nodePosition, String nodeData) {
		// Code 200 forwards the found node. Codes -100 and -200 both report an empty position (-1,
		// -1, ""). Any other code calls nothing.
		if (resultCode == 200) 
		{
			m_BookView.callJSB_Position(nodeType, nodePosition, nodeData);
		}
		else if (resultCode == -100) 
		{
			m_BookView.callJSB_Position(-1, -1, "");
		}
		else if (resultCode == -200) 
		{
			m_BookView.callJSB_Position(-1, -1, "");
		}
	}
	//---------------------------------------------------------------------------------------
	public void onGetPage(int resultCode, int page) {
		// The page is forwarded whatever resultCode is; the code only goes to the log.
		m_BookView.callJSB_Page(page);
		
		Log.v("pagenumber", "javascriptbridge:: thisbook :: " + Integer.toString(resultCode) + "::" + Integer.toString(page));
		Log.v("pagenumber", "javascriptbridge :: nextbook :: " + Integer.toString(resultCode) + "::" + Integer.toString(page));
	}
	//---------------------------------------------------------------------------------------
	public void onGetPages(int resultCode, String pages) {
		m_BookView.callJSB_Pages(pages);
	}
	//---------------------------------------------------------------------------------------
	public void onFoundText(int resultCode, int startIndex, int endIndex, String sentence, int page) {
		// Negative codes other than -1 match no branch and are ignored. The completion call still
		// passes the indices, sentence and page it received.
		if (resultCode == 0) { //no item
			m_Activity.callJSB_Search_Nodata();
		}
		else if (resultCode == -1) { //completed iteration
			m_Activity.callJSB_Search_Done(startIndex, endIndex, sentence, page);
		}
		else if (resultCode > 0) { //succeed to find
			m_Activity.callJSB_Search(startIndex, endIndex, sentence, page);
		}
	}
	//---------------------------------------------------------------------------------------
	public void onGetText(int resultCode, int startIndex, String pageText) {
		// resultCode is not checked; the start index and page text always go to the activity.
		m_Activity.callJSB_TextOnPage(startIndex, pageText);
	}
	//---------------------------------------------------------------------------------------
	public void onAddUserData(int resultCode, String userDataType, String userDataId, int startIndex, int endIndex) {
	}
	//---------------------------------------------------------------------------------------
	public void onRemoveUserData(int resultCode, String userDataType, String userDataId) {
	}
	//---------------------------------------------------------------------------------------
	public void onUserDataTouchStart(String userDataType, String userDataId) {
		// Touched user data becomes a touch object: HIGHLIGHT as type 101 and MEMO as 102, while
		// other types set nothing. userDataType must not be null, because equals is called on it.
		if (userDataType.equals("HIGHLIGHT")) {
			m_Activity.setTouchObject(101, userDataId);
		}
		else if (userDataType.equals("MEMO")) {
			m_Activity.setTouchObject(102, userDataId);
		}
	}
	//---------------------------------------------------------------------------------------
	public void onLinkTouchStart(String url) {
		// Links use type 103, the same code ObjectJavascriptBridge passes.
		m_Activity.setTouchObject(103, url);
	}
	//---------------------------------------------------------------------------------------
	public void onVideoTouchStart(String url, float x, float y, float width, float height) {
		// Video (104) and audio (105) also pass the element's x, y, width and height, unlike the
		// link and image calls.
		m_Activity.setTouchObject(104, url, x, y, width, height);
	}
	//---------------------------------------------------------------------------------------
	public void onAudioTouchStart(String url, float x, float y, float width, float height) {
		m_Activity.setTouchObject(105, url, x, y, width, height);
	}	
	//---------------------------------------------------------------------------------------
	public void onImgTouchStart(String url) {
		m_Activity.setTouchObject(106, url);
	}
	//---------------------------------------------------------------------------------------
	public void onConfigChanged(int resultCode) {
	}
	//---------------------------------------------------------------------------------------
	public void onGetPageByFragment(int resultCode, int page) {
		// Code 200 forwards the page, code 0 falls back to page 1, and any other code calls
		// nothing.
		if (resultCode == 200) 
		{
			m_BookView.callJSB_FragmentPage(page);
		}
		else if (resultCode == 0) {
			m_BookView.callJSB_FragmentPage(1);
		}		
	}
	//---------------------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------
