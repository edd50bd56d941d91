/*
 * Parses an XML response string into new DownloadBookInfo records and appends them to a list
 * supplied by the caller, one record for each Book element under a Response root. parseBookInfo
 * builds the DOM with DOCTYPE declarations disabled where the parser supports it. _parseBookInfo
 * creates each record, sets its content id from the cid attribute, and lets _parseBook route the
 * Code, GrpData and MetaData children to the matching fillers. Most values are stored as raw
 * strings, while buy type, goods type, group conclusion and DRM become codes or flags. On failure
 * the list keeps every record added before the error.
 */
package net.lorbevik.lorbevikViewer.mgr;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lorbevik.lorbevikViewer.webstore.DownloadBookInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ParseDownloadBookInfo {
	
	/**
	 * Returns 1 after a complete walk and -1 when the string cannot be parsed, the root is not
	 * Response, or any step throws; success here is 1, not 0. A null list makes the first add
	 * throw when a Book element exists, giving -1 with nothing stored.
	 */
	public int parseBookInfo( List<DownloadBookInfo> listBookInfo, String strBookInfo )
	{
		int nResult = -1;
		try {
			DocumentBuilderFactory dbfaFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations; parsers without this feature keep their defaults
			try {
				dbfaFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {}
			DocumentBuilder dbBuilder = dbfaFactory.newDocumentBuilder();
			
			Document mDoc = dbBuilder.parse(new InputSource(new StringReader(strBookInfo)));
			// Merging adjacent text nodes lets each getFirstChild read below see an element's text
			// as one node.
			mDoc.getDocumentElement().normalize();
			
			nResult = _parseBookInfo( listBookInfo, mDoc);
		} catch (Exception e) {}
		
		return nResult;
	}
	
	/**
	 * The root's child list also contains whitespace #text nodes; they match no branch and are
	 * skipped.
	 */
	private int _parseBookInfo( List<DownloadBookInfo> listBookInfo, Document mDoc )
	{	
		int nResult = -1;
		try {		
			Node mRootNode = mDoc.getDocumentElement();
			String strRootName = mRootNode.getNodeName();
			if ( !strRootName.equals("Response") ) return nResult;
			
			NodeList mRootChildList = mRootNode.getChildNodes();			
			for ( int i = 0 ; i < mRootChildList.getLength() ; i++ )
			{
				Node mChildNode = mRootChildList.item(i);
				String strChildName = mChildNode.getNodeName();
				
				if ( strChildName.equals("Book") )
				{
					// A fresh record for each Book element. It is added only after _parseBook
					// returns, so an element that throws midway leaves no partial record in the
					// list.
					DownloadBookInfo mBookInfo = new DownloadBookInfo();
					
					// A Book element without a cid attribute gives a null node, and the exception
					// ends the walk with -1.
					Node mCidNode = mChildNode.getAttributes().getNamedItem("cid");					
					String strCid = mCidNode.getNodeValue();
					
					mBookInfo.mContentId = strCid;
					_parseBook(mChildNode, mBookInfo);
					listBookInfo.add(mBookInfo);
				}
			}
			nResult = 1;
		} catch (Exception e) {}
		
		return nResult;
	}
	
	/**
	 * Fills one record from the Book element's children in document order; a repeated child
	 * overwrites the values set earlier.
	 */
	private void _parseBook( Node mChildNode, DownloadBookInfo mBookInfo )
	{
		NodeList mChildMetaDataList = mChildNode.getChildNodes();
		
		if ( mChildMetaDataList == null ) return;
		
		for ( int i = 0 ; i < mChildMetaDataList.getLength() ; i++ )
		{
			Node mChildMDataNode = mChildMetaDataList.item(i);			
			String strChildMDataName = mChildMDataNode.getNodeName();
			
			if ( strChildMDataName.equals("Code") )
			{
				String strROStatus = "";
				Node mFirstNode = mChildMDataNode.getFirstChild();				
				if ( mFirstNode != null ) strROStatus = mFirstNode.getNodeValue();
				
				// Server codes "0" to "3" map to RC_RO_Succ, RC_RO_NoRight, RC_RO_NoUserInfo and
				// RC_RO_PastPeriod. An empty Code element leaves "" and, like any other text such
				// as "9", gives RC_RO_UnknownServerError.
				if ( strROStatus.equals("0") ) mBookInfo.mROStatus = ConfigValue.RC_RO_Succ;
				else if ( strROStatus.equals("1") ) mBookInfo.mROStatus = ConfigValue.RC_RO_NoRight;
				else if ( strROStatus.equals("2") ) mBookInfo.mROStatus = ConfigValue.RC_RO_NoUserInfo;
				else if ( strROStatus.equals("3") ) mBookInfo.mROStatus = ConfigValue.RC_RO_PastPeriod;
				else mBookInfo.mROStatus = ConfigValue.RC_RO_UnknownServerError;
			}
			else if ( strChildMDataName.equals("GrpData") )
			{				
				// The group cid is stored on the record as it is, with no lookup. A GrpData
				// element without a cid attribute throws and ends the walk with -1.
				Node mCidNode = mChildMDataNode.getAttributes().getNamedItem("cid");					
				String strGrpCid = mCidNode.getNodeValue();
				
				mBookInfo.m_strGrpId = strGrpCid;				
				parseGrpData(mChildMDataNode, mBookInfo);
			}
			else if ( strChildMDataName.equals("MetaData") )
			{				
				parseMetaData(mChildMDataNode, mBookInfo);
			}
		}
	}
	
	/**
	 * Fills the package-level title, author, publisher, conclusion, size and image URLs from a
	 * GrpData element. An element without a child node leaves its field unchanged.
	 */
	private void parseGrpData( Node mChildMDataNode, DownloadBookInfo mBookInfo )
	{
		NodeList mMetaDataList = mChildMDataNode.getChildNodes();		
		if ( mMetaDataList == null ) return;
		
		for ( int k = 0 ; k < mMetaDataList.getLength() ; k++ )
		{	
			Node mChildMeta = mMetaDataList.item(k);			
			String strMDNodeName = mChildMeta.getNodeName();
			
			if ( strMDNodeName.equals("Title") )
			{	
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBookInfo.m_strPackageTitle = mFirstNode.getNodeValue();				
			}
			else if ( strMDNodeName.equals("Author") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBookInfo.m_strPackageAuthor = mFirstNode.getNodeValue();
			}
			else if ( strMDNodeName.equals("Publisher") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBookInfo.m_strPackagePublisher = mFirstNode.getNodeValue();
			}
			else if ( strMDNodeName.equals("Persist") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					// 1 is set first and again when parsing fails, so "0" gives 0, "2" gives 2,
					// and text such as "yes" gives 1.
					mBookInfo.m_nGrpConclude = 1;
					try {
						mBookInfo.m_nGrpConclude = Integer.parseInt(mFirstNode.getNodeValue());
					} catch (Exception e) {
						mBookInfo.m_nGrpConclude = 1;
					}
				}
			}			
			else if ( strMDNodeName.equals("TotalSize") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					mBookInfo.m_strContentSize = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("CoverImg") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					mBookInfo.m_strPackageCoverFileUrl = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("ThumImg") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					mBookInfo.m_strPackageThumbFileUrl = mFirstNode.getNodeValue();
				}
			}
		}
	}
	
	/**
	 * Fills the per-book fields of the record. Each one is set only when its element has a first
	 * child, so an empty element keeps the previous value.
	 */
	private void parseMetaData( Node mChildMDataNode, DownloadBookInfo mBookInfo )
	{
		NodeList mMetaDataList = mChildMDataNode.getChildNodes();		
		if ( mMetaDataList == null ) return;
		
		for ( int k = 0 ; k < mMetaDataList.getLength() ; k++ )
		{	
			Node mChildMeta = mMetaDataList.item(k);			
			String strMDNodeName = mChildMeta.getNodeName();
			
			if( strMDNodeName.equals("Title") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBookInfo.m_strBookTitle = mFirstNode.getTextContent();				
			}
			else if ( strMDNodeName.equals("Author") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBookInfo.m_strBookAuthor = mFirstNode.getNodeValue();
			}
			else if ( strMDNodeName.equals("Publisher") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBookInfo.m_strBookPublisher = mFirstNode.getNodeValue();
			}
			else if ( strMDNodeName.equals("PubDate") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBookInfo.m_strBookPubDate = mFirstNode.getNodeValue();
			}
			else if ( strMDNodeName.equals("BookOrder") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null )
				{
					// Book order is kept as the raw string, so a value such as "abc" is stored
					// unchanged and not checked as a number.
					mBookInfo.m_strContentIdex = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("Drm") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null )
				 {
					 // "0" clears the DRM flag; any other text, such as "1", sets it. No update
					 // flag exists here, so Drm is applied on every parse.
					 if ( mFirstNode.getNodeValue().equals("0") )
					 {
						 mBookInfo.mIsDrm = false;
					 }
					 else mBookInfo.mIsDrm = true;
				 }
			}
			else if ( strMDNodeName.equals("ExpireDate") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBookInfo.m_strEndDate = mFirstNode.getNodeValue();
			}
			else if ( strMDNodeName.equals("FileType") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null )
				{
					mBookInfo.mFileType = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("BuyType") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null )
				{
					String strBuyType = mFirstNode.getNodeValue();
					
					// BUY, FREE and ADMIN count as owned, RENT as rental and FIXAMT as flat rate.
					// Unknown text, for example "GIFT", also falls back to owned. Matching is
					// case-sensitive, so "rent" also ends up as owned.
					if ( strBuyType.equals("BUY") ||
							strBuyType.equals("FREE") ||
							strBuyType.equals("ADMIN") ) {
						mBookInfo.m_nBuyType = ConfigValue.gBuyType_Store_Own;
					} else if ( strBuyType.equals("RENT") ) {
						mBookInfo.m_nBuyType = ConfigValue.gBuyType_Store_Rent;
					} else if ( strBuyType.equals("FIXAMT") ) {
						mBookInfo.m_nBuyType = ConfigValue.gBuyType_Store_Flatrate;
					} else {
						mBookInfo.m_nBuyType = ConfigValue.gBuyType_Store_Own;
					}
				}
			}
			else if ( strMDNodeName.equals("GoodsType") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null )
				{
					
					String strGoodsType = mFirstNode.getNodeValue();
					
					// Each goods type also fixes the group type. ONE_VOLUME and ONE_PLUS_ONE get
					// gGrpType_Single, while SERIES, SERIAL and PACKAGE get
					// gGrpType_Package_Single. Unrecognised text is treated as ONE_VOLUME with
					// gGrpType_Single.
					if ( strGoodsType.equals("ONE_VOLUME") ) {
						mBookInfo.m_nGoodsType = ConfigValue.gGoodsType_ONE_VOLUME;
						mBookInfo.m_nGrpType = ConfigValue.gGrpType_Single;
					} else if ( strGoodsType.equals("ONE_PLUS_ONE") ) {
						mBookInfo.m_nGoodsType = ConfigValue.gGoodsType_ONE_PLUS_ONE;
						mBookInfo.m_nGrpType = ConfigValue.gGrpType_Single;
					} else if ( strGoodsType.equals("SERIES") ) {
						mBookInfo.m_nGoodsType = ConfigValue.gGoodsType_SERIES;
						mBookInfo.m_nGrpType = ConfigValue.gGrpType_Package_Single;
					} else if ( strGoodsType.equals("SERIAL") ) {
						mBookInfo.m_nGoodsType = ConfigValue.gGoodsType_SERIAL;
						mBookInfo.m_nGrpType = ConfigValue.gGrpType_Package_Single;
					} else if ( strGoodsType.equals("PACKAGE") ) {
						mBookInfo.m_nGoodsType = ConfigValue.gGoodsType_PACKAGE;
						mBookInfo.m_nGrpType = ConfigValue.gGrpType_Package_Single;
					} else {
						mBookInfo.m_nGoodsType = ConfigValue.gGoodsType_ONE_VOLUME;
						mBookInfo.m_nGrpType = ConfigValue.gGrpType_Single;
					}
				}
			}
			else if ( strMDNodeName.equals("FileSize") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					mBookInfo.m_strFileSize = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("CoverImg") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					mBookInfo.m_strBookCoverFileUrl = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("ThumImg") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					mBookInfo.m_strBookThumbFileUrl = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("NextCid") )
			{
				// The following content's id and its file type come from separate elements and are
				// stored independently, so either may be set without the other.
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					mBookInfo.m_strNextContentId = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("NextFileType") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) 
				{
					mBookInfo.m_strNextFileType = mFirstNode.getNodeValue();
				}
			}
		}
		
	}

}
