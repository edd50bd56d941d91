/*
 * Carries an operation's outcome as a success flag, a numeric code and a message, defaulting to
 * success, code 0 and an empty message.
 */
package net.lorbevik.lorbevikViewer.mgr;

public class ResultMsg {
	public boolean mResult = true;
	public int mCode = 0;
	public String mMsg = "";
	
	public ResultMsg() {}
	
	public ResultMsg(boolean isResult, int nCode) {
		mResult = isResult;
		mCode = nCode;
	}
}
