/*
 * Copies every listed resource byte for byte from the local base folder into the security base
 * folder. For each relative path it builds both full paths by plain string concatenation, creates
 * the target's parent folders, copies through FileChannel.transferTo and then pauses 10 ms. A file
 * that fails to copy has its stack trace printed and the loop moves on to the next path.
 */
package net.lorbevik.lorbevikViewer.openBook;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

//---------------------------------------------------------------------------------------
public class MoveContent_DrmNo extends MoveContent {
	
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
			// --리소스 폴더 생성-----------
			
			for (String strPath : listResourcePath) {
				// --path-------------------------------
				String strLocalPath = strDrmResourceLocalBasePath + strPath;;
				// The concatenation adds no separator, so the base must end with one or the path
				// must begin with one: "/data/book/" + "OEBPS/ch1.xhtml" gives
				// "/data/book/OEBPS/ch1.xhtml".
				String strSecurityPath = strDrmResourceSecurityBasePath + strPath;
				// --path-------------------------------
				
				// --path 폴더 생성-----------------------
				String strDir = IPubUtility.extractFolderPath(strSecurityPath) + "/";
				// The target's parent folder, from IPubUtility.extractFolderPath, is created so
				// that nested resource paths can be written.
				File fileDir2 = new File(strDir);
				if (!fileDir2.exists()) {
					fileDir2.mkdirs();
				}
				// --path 폴더 생성-----------------------

				FileInputStream in = null;
				FileOutputStream out = null;
				try {
					 //파일 채널 생성

					in = new FileInputStream(strLocalPath);
					// FileOutputStream creates the target file, or truncates it if it already
					// exists.
					out = new FileOutputStream(strSecurityPath);
					FileChannel inputChannel = in.getChannel();
					FileChannel outputChannel = out.getChannel();

					//채널을 이용해서 파일간의 복사를 한다.

					
					long size = inputChannel.size();
				        
					// Requests the whole source length, starting at offset 0, into the output
					// channel.
					inputChannel.transferTo(0, size, outputChannel);
					inputChannel.close();
					outputChannel.close();
					in.close();
					out.close();
					
							
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// These run after success as well. The streams were already closed above, so
					// these calls matter only when an exception skipped those closes.
					IPubUtility.closeQuietly(in);
					IPubUtility.closeQuietly(out);
				}

				
				Log.d("-------DRM Path---------",strLocalPath);
				
				// A fixed 10 ms pause per file, so a list of 200 paths adds about 2 seconds.
				SystemClock.sleep(10);
			}	
		}
	}
}
//---------------------------------------------------------------------------------------
