/*
 * Acts as a pass-through screen. Each time it resumes, it loads the selected book's data and
 * table-of-contents resources through the shared BookMgr, then opens ComicActivity and finishes
 * itself.
 */
package net.lorbevik.lorbevikViewer.openCatoon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;

public class RedirectComicActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		BookMgr mBookMgr = BookMgr.getInstance();
		Book openBook = mBookMgr.getSelectBook();
		
		mBookMgr.selectDB_BookDatas(this, openBook);
		mBookMgr.selectDB_TocResources(this, openBook);
		
		//--startActivity
		Intent intent = new Intent(this, ComicActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Finishing removes this screen from the back stack, so going back from the comic screen
		// does not land here again.
		finish();
	}
}
