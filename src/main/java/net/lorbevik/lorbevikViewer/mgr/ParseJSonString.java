/*
 * Turns a JSON array of book records into BookMetaItem objects in the book manager's temporary
 * meta list. The one static method clears that list and reads the text as a single array. For each
 * element it builds a book item through BookFactory, plus a group item when the element carries a
 * real group key. Book items are appended in array order and group items are pushed to the front,
 * so every group entry ends up ahead of every book entry, with later groups before earlier ones.
 */
package net.lorbevik.lorbevikViewer.mgr;

import java.util.LinkedList;

import net.lorbevik.lorbevikViewer.library.dnBook.BookMetaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParseJSonString {
	
	public static void parsingBookMeta(String strJSONString, BookMgr oBookMgr) {
		BookMetaItem meta_book = null;
		BookMetaItem meta_grp = null;
		
		String strGrpKey;
		
		oBookMgr.clearTempMetaBookList();
		LinkedList<BookMetaItem> list = oBookMgr.getTempMetaBookList();
		
		JSONTokener tokener = new JSONTokener(strJSONString);
		JSONArray carray = null; 
		JSONObject co = null;
		
		if (null != tokener) {
			try {
				// If the text is not a JSON array (the cast fails) or cannot be parsed, the
				// exception is printed and carray stays null, so length is 0 and the list stays
				// empty.
				carray = (JSONArray)tokener.nextValue();
			} catch (Exception e) {
				e.printStackTrace();
			}		
			int length = (null == carray) ? 0 : carray.length(); 

			boolean isOneBook = false;	
			if (1 == length) 
				isOneBook = true;			
			for(int i=0 ; i< length; i++) {
				co = null;
				try {
					// An element that is not an object is skipped and the loop goes on with the
					// next one.
					co = carray.getJSONObject(i);
				} 
				catch (JSONException e) {
					e.printStackTrace();
					continue;
				}		

				meta_book = null;
				meta_grp = null;
				
				// getString throws JSONException for a missing key and the empty catch drops the
				// rest of that element, but a book or group item already created is still added
				// below with only the fields set before the missing key.
				try {					
					strGrpKey = co.getString("GrpProdSQ");
					
					meta_book = BookFactory.createBookMeta(co.getString("ProdSQ"), strGrpKey);	
					meta_book.setTitle(co.getString("Title"));
					meta_book.setAuthor(co.getString("Author"));
					meta_book.setPublisher(co.getString("Publisher"));
					meta_book.setBookSeqOrder(co.getString("SeqOrder"));
					meta_book.setFileType(co.getString("FileType"));
					meta_book.setFileSize(co.getString("FileSize"));
					meta_book.setDrmOX(co.getString("DRM"));
					meta_book.setBuyType(co.getString("BuyType"));					
					meta_book.setGoodsType(co.getString("ProdTypeCD"));
					meta_book.setRODate(co.getString("ExpireDate"));
					meta_book.setAdult(co.getString("Adult"));
					meta_book.setNextBookInfo(co.getString("NextProdSQ"), co.getString("NextTitle"), co.getString("NextFileType"));
					meta_book.mTempCoverFilePath = co.getString("Cover");
					meta_book.mTempThumbFilePath = co.getString("Thumb");
					
					// A group key of "0" or empty means the book stands alone; e.g. GrpProdSQ "0"
					// yields only a book item, while "12" also yields a group item keyed "12".
					if (!strGrpKey.equals("0") && !strGrpKey.equals("")) {			
						
						meta_grp = BookFactory.createGrpBookMeta(strGrpKey);						
						meta_grp.setGoodsType(co.getString("ProdTypeCD"));

						meta_grp.setGroupSize(co.getString("GrpSize"));
						
						meta_grp.setTitle(co.getString("GrpTitle"));
						meta_grp.setAuthor(co.getString("GrpAuthor"));
						meta_grp.setPublisher(co.getString("GrpPublisher"));  	
						meta_grp.setConclude(co.getString("GrpConclude"));
						meta_grp.setAdult(co.getString("Adult"));
						
						meta_grp.mTempCoverFilePath = co.getString("GrpCover");
						meta_grp.mTempThumbFilePath = co.getString("GrpThumb");										
					}			
				}
				catch (JSONException ex) {
				}
								
				if (meta_book != null) 
					list.addLast(meta_book);	
				
				// For elements A then B, both with groups, the list reads groupB, groupA, bookA,
				// bookB.
				if (meta_grp != null)
					list.addFirst(meta_grp);
			}
		}
	}

	
}
