/*
 * Supplies a Gallery with book thumbnails for a list of book keys. Each getView call looks the
 * book up in BookMgr and builds a new ImageView sized to the BookMgr gallery thumbnail dimensions.
 */
package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;

public class GroupBookAdapter extends BaseAdapter {

  int mGalleryItemBackground;
  private Context mContext;

  /**
   * Cached item count, set only by the list constructor and init; after changing mBookKeyList,
   * call init so the count and the Gallery update.
   */
  private int cnt;
  private ImageView[] iv;

  public List<String> mBookKeyList = new ArrayList<String>();

  public GroupBookAdapter(Context c) {
    mContext = c;
  }
  
  public GroupBookAdapter(Context c, List<String> bookKeyList ) {
    mContext = c;
    mBookKeyList = bookKeyList;
    cnt = mBookKeyList.size();
  }

  public void init() {
	  cnt = mBookKeyList.size();
	  notifyDataSetChanged();
  }

  public int getCount() {
  	return cnt;
  }

  /**
   * Returns the position itself, not the book or key.
   */
  public Object getItem(int position) {
  	return position;
  }

  public long getItemId(int position) {
  	return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
	BookMgr bkMgr	 = BookMgr.getInstance();

	String strBookKey = mBookKeyList.get( position );

	Book ebook = null;
	try {
		ebook = bkMgr.getBook( strBookKey );
	}
	catch( Exception e_getbook ) {
		ebook = null;
	}

    ImageView iv = new ImageView(mContext);
    // If the book is missing or getBook throws, the view keeps its size but shows no image.
    if ( ebook != null ) {
      iv.setImageBitmap( ebook.getThumbImage() );
    }
    iv.setScaleType(ImageView.ScaleType.FIT_XY);
    iv.setLayoutParams( new Gallery.LayoutParams( bkMgr.mBookThumbWidth_GalleryList , bkMgr.mBookThumbHeight_GalleryList ) );
    
    return iv;
  }

}
