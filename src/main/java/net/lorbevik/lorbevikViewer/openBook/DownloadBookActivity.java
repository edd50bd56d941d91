/*
 * Runs one download for the book currently selected in BookMgr, then sends the user on to a reader
 * or to the library. onCreate shows the layout and calls showProgressDialog, which resets the
 * cache folder and gives the selected book's next key to the BookDownloadLat view. goLibrary,
 * i_goLibrary and i_goReader are the exits, and each of them clears that same cache folder first.
 * The cache path ConfigPath.m_defPathCache is the download destination and the folder those exits
 * clear.
 */
package net.lorbevik.lorbevikViewer.openBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.LanreRo.Eink.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.openCatoon.ComicActivity;

//---------------------------------------------------------------------------------------
public class DownloadBookActivity extends Activity {

	/**
	 * Self reference, assigned in onCreate and null before that.
	 */
	DownloadBookActivity mActivity = null;
	String m_strDownloadUrl = "";
	String m_strLocalEPubPath = "";
	
	//---------------------------------------------------------------------------------------
	/* Lifecycle */
	//---------------------------------------------------------------------------------------
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(R.layout.lat_nxbook_download);
		
		mActivity = this;
		// The download starts straight from onCreate, so BookMgr must already hold a selected book
		// when this activity is launched.
		showProgressDialog();
	}
	//---------------------------------------------------------------------------------------
	public void goBackPressed() {
	}
	//---------------------------------------------------------------------------------------
	public void goLibrary() {
		// Clears the cache and then leaves through normal back handling, whereas i_goLibrary
		// starts LibActivity explicitly and finishes.
		deleteLocalEPubFile();
		this.onBackPressed();
	}
	//---------------------------------------------------------------------------------------
	public void i_goLibrary() {
		deleteLocalEPubFile();
		Intent intent = new Intent(this, LibActivity.class);
		startActivity(intent);
		finish();
	}
	//---------------------------------------------------------------------------------------
	public void i_goReader(Book book) {
		BookMgr bookMgr = BookMgr.getInstance();
		
		// The cache is cleared before any reader starts, whichever branch is taken below.
		deleteLocalEPubFile();
		
		if (book != null) {
			bookMgr.setSelectedBook(book);
			// The book is made the selected one and its stored data is loaded before a reader
			// starts, because the intents below carry no extras and the book reaches the reader
			// only through BookMgr.
			bookMgr.selectDB_BookDatas(this, book);
			
			// Only epub books open a reader: viewer type image goes to ComicActivity and any other
			// viewer type to OpenBookActivity. A non-epub book starts nothing, but finish() below
			// still closes this screen.
			if (book.getFileType() == ConfigValue.gFileType_epub) {
				if (book.getViewerType() == ConfigValue.gViewerType_image) {
					Intent intent = new Intent(this, ComicActivity.class);
					startActivity(intent);
				} else
				{
					Intent intent = new Intent(this, OpenBookActivity.class);
					startActivity(intent);
				}
			} 
		}
		else {
			// A null book sends the user to the library instead.
			Intent intent = new Intent(this, LibActivity.class);
			startActivity(intent);
		}
		finish();
	}
	//---------------------------------------------------------------------------------------
	public void i_hideProgressDialog() {
	}
	//---------------------------------------------------------------------------------------
	public void showProgressDialog() {
		List<String> listMultiDownload = new LinkedList<String>();
		BookMgr bookMgr = BookMgr.getInstance();
		Book book = bookMgr.getSelectBook();		

		// A one-entry list holding the selected book's next key, because BookDownloadLat takes a
		// list of keys.
		listMultiDownload.add( book.getNextKey());
		
		// The existing cache folder is passed to deleteFileAll and then recreated if it no longer
		// exists, so the download always writes into an existing cache folder.
		File fileDir = new File(ConfigPath.m_defPathCache);
		if (fileDir.exists())
			IPubUtility.deleteFileAll(fileDir);
		
		File fileDir2 = new File(ConfigPath.m_defPathCache);
		if (!fileDir2.exists())
			fileDir2.mkdirs();
		
		if (listMultiDownload.size() >= 1) {
			// The download view is made visible and given the key list, with the cache path as its
			// destination.
			BookDownloadLat downloadLat = (BookDownloadLat)findViewById(R.id.BookDownloadLayout);
			downloadLat.setVisibility(View.VISIBLE);
			downloadLat.showLat(listMultiDownload, ConfigPath.m_defPathCache);				
		}
	}
	//---------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
	}
	//---------------------------------------------------------------------------------------
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
    }
	//---------------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	//---------------------------------------------------------------------------------------
	private void deleteLocalEPubFile() {
		// Applies IPubUtility.deleteFileAll to the shared cache folder, not to a single epub file,
		// and skips the call when the folder is missing; showProgressDialog downloads into this
		// same folder.
		String strDownloadPath = ConfigPath.m_defPathCache;
		File fileDir = new File(strDownloadPath);
		if (fileDir.exists())
			IPubUtility.deleteFileAll(fileDir);
	}
	//---------------------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------
