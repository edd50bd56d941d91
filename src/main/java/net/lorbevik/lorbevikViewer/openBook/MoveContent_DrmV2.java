/*
 * Writes a book's listed resources into the security base folder. Files ending in .css are copied
 * byte for byte, and every other file goes through Data9Drm.DecryptFile. One rights key is derived
 * before the loop from "2", the user and device ids held by BookMgr and the book's identifier, and
 * that key is used for every file. Path building, parent folder creation and the 10 ms pause per
 * file work as in MoveContent_DrmNo. A failure on one file is not reported and the loop continues.
 */
package net.lorbevik.lorbevikViewer.openBook;

import android.app.Activity;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

//---------------------------------------------------------------------------------------
public class MoveContent_DrmV2 extends MoveContent {
	
	//---------------------------------------------------------------------------------------
	@Override
	public void move(Activity activity, List<String> listResourcePath, Book book,
							BookMgr bookMgr, String strDrmResourceSecurityBasePath, String strDrmResourceLocalBasePath) {
		if (listResourcePath.size() >= 0) {
			// --리소스 폴더 생성-----------
			File fileDir = new File(strDrmResourceSecurityBasePath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// Computed once per move call and shared by all files in the list.
			String strData9Key = Data9Drm.getRightsKey("2", bookMgr.getUserId(), book.getIdentifier(), bookMgr.getDeviceId());
			// --리소스 폴더 생성-----------
			
			for (String strPath : listResourcePath) {
				// --path-------------------------------
				String strLocalPath = strDrmResourceLocalBasePath + strPath;;
				// Plain concatenation with no separator added, so "/base/" + "OEBPS/a.xhtml" gives
				// "/base/OEBPS/a.xhtml".
				String strSecurityPath = strDrmResourceSecurityBasePath + strPath;
				// --path-------------------------------
				
				// --path 폴더 생성-----------------------
				String strDir = IPubUtility.extractFolderPath(strSecurityPath) + "/";
				// The parent folder of each target is created so that nested paths can be written.
				File fileDir2 = new File(strDir);
				if (!fileDir2.exists()) {
					fileDir2.mkdirs();
				}
				// --path 폴더 생성-----------------------
				if(strLocalPath.endsWith(".css") == true){
					File fOld = new File(strLocalPath);
					File fNew = new File(strSecurityPath);
					FileChannel fi = null;
					FileChannel fo = null;
					try {
						fi = new FileInputStream(fOld).getChannel();
						fo = new FileOutputStream(fNew).getChannel();
						// Copies the whole source length from offset 0.
						fi.transferTo(0, fi.size(), fo);
						fi.close();
						fo.close();
					} catch(Exception e){
						// On failure both channels are closed quietly and the loop continues with
						// the next file.
						IPubUtility.closeQuietly(fi);
						IPubUtility.closeQuietly(fo);
					}
				}
				else {
					// --리소스 복호화------------------------------
					try {
						// Writes the decrypted output to the security path using the key derived
						// above. Any exception is caught and ignored.
						Data9Drm.DecryptFile(new File(strLocalPath), new File(strSecurityPath), strData9Key);
					} catch(Exception e){
						
					}
				}								
				// A fixed 10 ms pause after every file, whether it was copied or decrypted.
				SystemClock.sleep(10);
			}	
		}
	}
}
//---------------------------------------------------------------------------------------
