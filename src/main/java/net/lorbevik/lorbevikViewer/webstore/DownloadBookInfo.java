/*
 * Plain holder of public fields for one downloadable book and the package it belongs to; every
 * string starts non-null, and ConfigValue supplies the default group type and conclusion state.
 */
package net.lorbevik.lorbevikViewer.webstore;

import net.lorbevik.lorbevikViewer.mgr.ConfigValue;

public class DownloadBookInfo {

	public int mROStatus = 0;
	public int mResultStatus = 0;
	public String mResultDownloadLoalPath = "";
	
	public String mContentId = "";
	public String m_strFileTitleKey = "";
	public String m_strEndDate = "";
	public String m_strGrpId = "0";
	public String m_strNextContentId = "0";
	/**
	 * Index and size are kept as strings, both defaulting to "1" rather than a number.
	 */
	public String m_strContentIdex = "1";
	public String m_strContentSize = "1";
	public String mFileType = "EPUB";
	public String m_strNextFileType = "0";
	
	public String m_strPackageTitle = "";
	public String m_strPackageAuthor = "";
	public String m_strPackagePublisher = "";
	
	public String m_strBookTitle = "";
	public String m_strBookAuthor = "";
	public String m_strBookPublisher = "";
	public String m_strBookPubDate = "";
	
	public int m_nBuyType = 0;
	public int m_nGrpType = ConfigValue.gGrpType_Single;
	public String m_strFileSize = "";
	public int m_nGoodsType = 0;
	
	public String m_strPackageCoverFileUrl = "";
	public String m_strPackageThumbFileUrl = "";
	
	public String m_strBookCoverFileUrl = "";
	public String m_strBookThumbFileUrl = "";
	
	public int m_nGrpConclude = ConfigValue.gGrpConclude_End;
	
	/**
	 * Starts true, so a fresh instance counts as DRM-protected until a caller clears it.
	 */
	public boolean mIsDrm = true;
	
}
