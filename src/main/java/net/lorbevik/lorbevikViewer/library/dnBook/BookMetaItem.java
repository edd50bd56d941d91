/*
 * Holds one book's or one group's metadata in public mutable fields, which are filled by simple
 * setters. initPath lays out a storage directory for the item from its key. DownloadMetaLat's
 * worker reads these items and treats one whose mKey equals mBkGrpKey as a group entry.
 */
package net.lorbevik.lorbevikViewer.library.dnBook;

import java.io.File;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;

public class BookMetaItem {
	public boolean mExistBook = false;
	public Book mCratedBook = null;
	public String mBookFileDownloadLoalPath = "";
	public int mBookFileDownloadResult = 0;

	public int mGrpType = 1;
	public BookMetaItem mParent = null;

	/**
	 * Serves as the directory name in initPath. When it equals mBkGrpKey, the item is registered
	 * as a group rather than as a single book.
	 */
	public String mKey = "";

	// META
	public String mTitle = ""; // 도서명
	public String mAuthor = ""; // 저자
	public String mPublisher = ""; // 출판사
	public String mPubDate = ""; // 출판일
	public long mRecentTime = 0;
	public String mBuyTime = ""; // 구입일
	public String mBuyType = "";
	public String mExpireDate = "";
	/**
	 * Flags and sizes are kept as strings, with "0" and "0.00" as defaults, and are never parsed
	 * here.
	 */
	public String mAdult = "0";
	public String mFileSize = "0.00";
	public String mFileType = "";
	public String mIsDrm = "";
	public String mConclude = "";
	public String mGoodsType = "";

	// 그룹인경우
	public String mBkGrpKey = "0";
	public String mNKey = "0";
	public String mNxTitle = "";
	public String mNxFileType = "";

	public String mBkOrder = "";
	public String mBkGrpSize = "";

	/**
	 * These three paths stay empty until initPath runs.
	 */
	String m_strRootPath = "";
	String m_strCoverFilePath = "";
	String m_strThumbFilePath = "";
	public String mTempThumbFilePath = "";
	public String mTempCoverFilePath = "";

	/**
	 * The key stays empty, so initPath would use the base book directory itself as the root.
	 */
	public BookMetaItem() {
		m_strRootPath = "";
		mKey = "";

	}

	public BookMetaItem(String strKey) {
		m_strRootPath = "";
		mKey = strKey;

	}

	/**
	 * Call this only after mKey is set. The root becomes ConfigPath.m_defPathBook + mKey + "/", so
	 * key "B12" gives a folder named B12 under that base. The folder and any missing parents are
	 * created before the cover and thumbnail paths are built as that root plus the configured file
	 * names.
	 */
	public void initPath() {
		m_strRootPath = ConfigPath.m_defPathBook + mKey + "/";
		File dir = new File(m_strRootPath);
		if (!dir.exists())
			dir.mkdirs();

		m_strCoverFilePath = m_strRootPath + ConfigValue.m_defBookImgCover;
		m_strThumbFilePath = m_strRootPath + ConfigValue.m_defBookImgThumb;
	}

	public void setTitle(String strData) {
		mTitle = strData;
	}

	public void setAuthor(String strData) {
		mAuthor = strData;
	}

	public void setPublisher(String strData) {
		mPublisher = strData;
	}

	public void setPubDate(String strData) {
		mPubDate = strData;
	}

	public void setBookSeqOrder(String strSeqOrder) {
		mBkOrder = strSeqOrder;
	}

	public void setFileType(String strFileType) {
		mFileType = strFileType;
	}

	public void setFileSize(String strFileSize) {
		mFileSize = strFileSize;
	}

	public void setDrmOX(String strIsDrm) {
		mIsDrm = strIsDrm;
	}

	public void setBuyType(String strBuyType) {
		mBuyType = strBuyType;
	}

	public void setGoodsType(String strGoodsType) {
		mGoodsType = strGoodsType;
	}

	public void setRODate(String strExpireDate) {
		mExpireDate = strExpireDate;
	}

	public void setAdult(String strAdult) {
		mAdult = strAdult;
	}

	/**
	 * Sets the next book's key, title and file type together, so the three fields stay consistent.
	 */
	public void setNextBookInfo(String strNextKey, String strNextTitle,
			String strNextFileType) {
		mNKey = strNextKey;
		mNxTitle = strNextTitle;
		mNxFileType = strNextFileType;
	}
	
	public void setGroupSize(String strTotalSize){
		mBkGrpSize = strTotalSize;
	}
	
	public void setConclude(String strPersist)
	{
		mConclude = strPersist;		
	}
}
