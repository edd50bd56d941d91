/*
 * Collects keys for one user in insertion order and joins them with "!", so keys "a" and "b" give
 * "a!b" and no keys give an empty string.
 */
package net.lorbevik.lorbevikViewer.mgr;

import java.util.LinkedList;
import java.util.List;

public class UpdateBookKeyByUser {
	
	public String mUserId = "";
	public List<String> mList = new LinkedList<String>();
	
	public UpdateBookKeyByUser(String strUserId) {
		mUserId = strUserId;
	}
	
	public void addKey(String strBk) {
		mList.add(strBk);
	}
	
	public String getBkKeys() {
		String strBookKeys = "";
		
		// The separator depends on whether the result is still empty, so a leading empty key is
		// dropped: "", "b" gives "b".
		for (String strKey : mList) {
			if (strBookKeys.equals(""))
				strBookKeys += strKey;
			else 
				strBookKeys += "!" + strKey;
		}
		
		return strBookKeys;
	}

}
