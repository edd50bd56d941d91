/*
 * Base type for the resource move step; move does nothing here. The subclasses MoveContent_DrmNo,
 * MoveContent_DrmV2 and MoveContent_DrmV3 each write every listed resource path from the local
 * base folder into the security base folder.
 */
package net.lorbevik.lorbevikViewer.openBook;

import android.app.Activity;

import java.util.List;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;

//---------------------------------------------------------------------------------------
public class MoveContent {
	
	public void move(Activity activity, List<String> listResourcePath, Book book,
									BookMgr bookMgr, String strDrmResourceSecurityBasePath, String strDrmResourceLocalBasePath) {	
	}
}
//---------------------------------------------------------------------------------------
