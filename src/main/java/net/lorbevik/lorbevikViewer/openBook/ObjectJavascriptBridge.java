/*
 * Smaller callback receiver bound to OpenBookActivity. Of its callbacks, only onLinkTouchStart
 * acts: it reports a touched link as touch type 103, just as JavascriptBridge does. It keeps a
 * width and height that reSize updates, but onTotalPageChanged only compares the width and does
 * nothing in either case. The user-data and config callbacks have empty bodies.
 */
package net.lorbevik.lorbevikViewer.openBook;

//---------------------------------------------------------------------------------------
public class ObjectJavascriptBridge {

	OpenBookActivity m_Activity = null;
	int m_nWidth = 0;
	int m_nHeight = 0;
	
	//---------------------------------------------------------------------------------------
	public ObjectJavascriptBridge(OpenBookActivity ctx, int nWidth, int nHeight) {
		m_Activity = ctx;
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}
	//---------------------------------------------------------------------------------------
	public void reSize(int nWidth, int nHeight) {
		// Keeps the stored size current; in this class only onTotalPageChanged reads the width.
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}
	//---------------------------------------------------------------------------------------
	public void onTotalPageChanged(int totalPage, int clientWidth, int clientHeight, String reason) {
		if (m_nWidth == clientWidth) {
		}
	}
	//---------------------------------------------------------------------------------------
	public void onLinkTouchStart(String url) {
		// Passes only the URL, with no rectangle.
		m_Activity.setTouchObject(103, url);		
	}
	//---------------------------------------------------------------------------------------
	public void onAddUserData(int resultCode, String userDataType, String userDataId, int startIndex, int endIndex) {
	}
	//---------------------------------------------------------------------------------------
	public void onRemoveUserData(int resultCode, String userDataType, String userDataId) {
	}
	//---------------------------------------------------------------------------------------
	public void onConfigChanged(int resultCode) {
	}
	//---------------------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------
