package net.lorbevik.lorbevikViewer.mgmt;

import java.util.StringTokenizer;

import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

/*
 * # 뒤의 fragment texts를 id 값으로만 추출하기 위한 Class
 */
public class UtilLandmark {
	String mFragment = "#";
	String mUri = "";
	String mFragmentId = "";
	String mFileName = "";
	boolean mIsFileProtocol = false;
	
	public UtilLandmark() {
		
	}
	
	public UtilLandmark(String strFragment) {
		mFragment = strFragment;
	}
	
	public void parsing(String strUri) {
		int nCnt = 0;
		// StringTokenizer treats each character of mFragment as a delimiter and skips empty
		// tokens, so "a.html#p3" gives mUri "a.html" and id "p3", while "#p3" puts "p3" in mUri
		// and leaves the id empty.
		StringTokenizer strTokenizer = new StringTokenizer(strUri, mFragment);
        while (strTokenizer.hasMoreTokens()) {
        	if (nCnt == 0) {
        		mUri = strTokenizer.nextToken();
        	}
        	else if (nCnt == 1) {
        		mFragmentId = strTokenizer.nextToken();
        		break;
        	}
        	nCnt++;
        }
        
        // file:// 인 경우 파일명 추출
        if (mUri.indexOf("file://") == 0) {
        	mIsFileProtocol = true;
        	mFileName = IPubUtility.extractFileName(mUri);
        }
	}
	
	public String getUri() {
		return(mUri);
	}
	
	public String getFragmentId() {
		return(mFragmentId);
	}
	
	public String getFileName() {
		return(mFileName);
	}
	
	public boolean isFileProtocol() {
		return(mIsFileProtocol);
	}
}
