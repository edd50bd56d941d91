/*
 * Groups book keys by user id: addKey adds the key to the first entry whose id matches, or appends
 * a new entry, so ids added through addKey stay unique.
 */
package net.lorbevik.lorbevikViewer.mgr;

import java.util.LinkedList;
import java.util.List;

public class UpdateBookKeyMgr {
	public List<UpdateBookKeyByUser> mList = new LinkedList<UpdateBookKeyByUser>();

	public void addKey(String strUserId, String strBk) {
		UpdateBookKeyByUser existUser = null;
		for (UpdateBookKeyByUser user : mList) {
			if (user.mUserId.equals(strUserId) == true) {
				existUser = user;
				break;
			}
		}
		if (existUser != null) {
			existUser.addKey(strBk);
		} else {
			UpdateBookKeyByUser newUser = new UpdateBookKeyByUser(strUserId);
			newUser.addKey(strBk);
			mList.add(newUser);
		}
	}
}
