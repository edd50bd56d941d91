/*
 * Builds BookMetaItem and Book instances for a stand-alone book, for a book inside a package, or
 * for the package group itself. A group entry uses the group key as both its own key and its group
 * key, with order -1 and an empty file size, and the Book form also gets DRM version 0 and an
 * empty owner id. Each factory calls initPath last, after the type and key fields are set.
 */
package net.lorbevik.lorbevikViewer.mgr;

import net.lorbevik.lorbevikViewer.library.dnBook.BookMetaItem;

// GET BOOK OBJECT.........
public class BookFactory 
{
	/////////////////////////////////////////////////////////////////////////////////
	//	BOOK META
	public static BookMetaItem createBookMeta(String strBookKey, String strGrpKey)
	{
		BookMetaItem bk = new BookMetaItem(strBookKey);
		// Example: group key "" or "0" gives gGrpType_Single, and "G7" gives
		// gGrpType_Package_Single. A null group key throws NullPointerException here.
		if (strGrpKey.equals("") || strGrpKey.equals("0"))
		{
			bk.mGrpType = ConfigValue.gGrpType_Single;
		} else {
			bk.mGrpType = ConfigValue.gGrpType_Package_Single;
		}

		bk.mBkGrpKey = strGrpKey;
		bk.initPath();
		return bk;
	}

	//	BOOK META ( FOR PACKAGE)
	public static BookMetaItem createGrpBookMeta(String strGrpKey)
	{
		BookMetaItem grp = new BookMetaItem(strGrpKey);
		grp.mBkGrpKey = strGrpKey;
		grp.mGrpType = ConfigValue.gGrpType_Package_Grp;
		grp.mBkOrder = "-1";
		grp.setFileSize("");

		grp.initPath();
		return grp;
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	//	BOOK
	public static Book create4BookMeta(String strBookKey, String strGrpKey)
	{
		Book bk = new Book(strBookKey);

		if (strGrpKey.equals("") || strGrpKey.equals("0"))
		{
			bk.mGrpType = ConfigValue.gGrpType_Single;
		} else {
			bk.mGrpType = ConfigValue.gGrpType_Package_Single;
		}

		bk.mGrpKey = strGrpKey;
		bk.initPath();
		return bk;
	}

	//	BOOK ( FOR GROUP )
	public static Book create4GroupMeta(String strGrpKey)
	{
		Book grp = new Book(strGrpKey);
		grp.mGrpKey = strGrpKey;
		grp.mGrpType = ConfigValue.gGrpType_Package_Grp;
		grp.mSeqOrder = -1;
		grp.mDrmVer = 0;
		grp.mOwnerId ="";
		grp.setFileSize("");

		grp.initPath();
		return grp;
	}

}
