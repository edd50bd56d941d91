/*
 * Parses an XML response string and copies its per-book fields into Book objects, either one
 * supplied by the caller or ones looked up through BookMgr by content id. parseBookInfo builds a
 * DOM with DOCTYPE declarations disabled where the parser supports it, then hands the document to
 * _parseBookInfo. _parseBookInfo walks each Book child of a Response root and sends it to
 * _parseBook, which dispatches the Code, GrpData and MetaData children to the matching fillers.
 * The update flag given to parseBookInfo is kept in a field so that parseMetaData, several calls
 * down, can leave the DRM version alone. Any exception ends parsing with -1, and books updated
 * before the failure keep their new values.
 */
package net.lorbevik.lorbevikViewer.mgr;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ParseBookInfo {
	
	/**
	 * Set by each parseBookInfo call and read only by parseMetaData; when true, a Drm element is
	 * ignored so the book's existing mDrmVer stays. Calling _parseBookInfo directly reuses
	 * whatever value the last parseBookInfo call left, which is false before any call.
	 */
	boolean mIsBookInfoUpdate = false;
	

	/**
	 * Returns 0 once the whole Response document has been walked, and -1 when the string is not
	 * well-formed XML, the root is not Response, or any step throws. With mBook null, each Book
	 * element is matched to a managed book by its cid; otherwise every Book element, whatever its
	 * cid, is written into mBook.
	 */
	public int parseBookInfo( Book mBook, BookMgr bookMgr, String strBookInfo, boolean isBookInfoUpdate )
	{		
		mIsBookInfoUpdate = isBookInfoUpdate;
		
		int nResult = -1;
		try {
			DocumentBuilderFactory dbfaFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations; parsers without this feature keep their defaults
			try {
				dbfaFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {}
			DocumentBuilder dbBuilder = dbfaFactory.newDocumentBuilder();
			
			Document mDoc = dbBuilder.parse(new InputSource(new StringReader(strBookInfo)));
			// Merging adjacent text nodes lets the getFirstChild reads further down see an
			// element's text as a single node.
			mDoc.getDocumentElement().normalize();
			
			nResult = _parseBookInfo(mDoc, mBook, bookMgr);
		} catch (Exception e) {}
		
		return nResult;
	}
	
	/**
	 * Public entry for an already parsed DOM, with the same 0 and -1 results as parseBookInfo. The
	 * root's child list also holds whitespace text nodes named #text; these match no branch and
	 * are passed over.
	 */
	public int _parseBookInfo( Document mDoc, Book mBook, BookMgr bookMgr )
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
					// A Book element without a cid attribute yields a null node here, and the
					// exception that follows ends the whole walk with -1.
					Node mCidNode = mChildNode.getAttributes().getNamedItem("cid");					
					String strCid = mCidNode.getNodeValue();
					
					
					// Without a target book, a Book element whose cid BookMgr does not return a
					// book for is skipped rather than failing the parse.
					if ( mBook == null ) {
						Book mNotMyBook = bookMgr.getBook(strCid);
						if ( mNotMyBook == null ) continue;
						_parseBook(mChildNode, mNotMyBook, bookMgr);
					} else {
						_parseBook(mChildNode, mBook, bookMgr);
					}					
				}				
			}
			nResult = 0;
		} catch (Exception e) {}
		
		return nResult;
	}
	
	/**
	 * Applies the children of one Book element in document order, so a repeated Code or MetaData
	 * element overwrites fields set by an earlier one. Exceptions are not caught here and reach
	 * _parseBookInfo.
	 */
	private void _parseBook( Node mChildNode, Book mBook, BookMgr bookMgr )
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
				// RC_RO_PastPeriod. An empty Code element leaves the string as "" and, like any
				// other text such as "7", gives RC_RO_UnknownServerError.
				if ( strROStatus.equals("0") ) mBook.mROStatus = ConfigValue.RC_RO_Succ;
				else if ( strROStatus.equals("1") ) mBook.mROStatus = ConfigValue.RC_RO_NoRight;
				else if ( strROStatus.equals("2") ) mBook.mROStatus = ConfigValue.RC_RO_NoUserInfo;
				else if ( strROStatus.equals("3") ) mBook.mROStatus = ConfigValue.RC_RO_PastPeriod;
				else mBook.mROStatus = ConfigValue.RC_RO_UnknownServerError;
			}
			else if ( strChildMDataName.equals("GrpData") )
			{
				
				// Group data does not go into mBook. The group's own cid is looked up in BookMgr
				// and parseGrpData fills that book. An unknown group cid skips only this element,
				// while a missing cid attribute throws.
				Node mCidNode = mChildMDataNode.getAttributes().getNamedItem("cid");					
				String strGrpCid = mCidNode.getNodeValue();

				if ( mBook != null ) {
					Book mNotMyBook = bookMgr.getBook(strGrpCid);
					if ( mNotMyBook == null ) continue;
					parseGrpData(mChildMDataNode, mNotMyBook);
				}
			}
			else if ( strChildMDataName.equals("MetaData") )
			{				
				parseMetaData(mChildMDataNode, mBook);
			}
		}
	}
	
	/**
	 * Copies group-level title, author, publisher, Persist value, total size and image paths as
	 * raw strings through the setters. An element with no child node leaves the current value
	 * unchanged.
	 */
	private void parseGrpData( Node mChildMDataNode, Book grpBook )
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
				if ( mFirstNode != null ) grpBook.setTitle( mFirstNode.getNodeValue() );
			}
			else if ( strMDNodeName.equals("Author") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) grpBook.setAuthor( mFirstNode.getNodeValue() );
			}
			else if ( strMDNodeName.equals("Publisher") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) grpBook.setPublisher( mFirstNode.getNodeValue() );
			}
			else if ( strMDNodeName.equals("Persist") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					grpBook.setConclude(mFirstNode.getNodeValue());
				}
			}
			else if ( strMDNodeName.equals("TotalSize") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					grpBook.setContentSize( mFirstNode.getNodeValue() );
				}
			}
			else if ( strMDNodeName.equals("CoverImg") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ){
					grpBook.mTempCoverFilePath = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("ThumImg") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ){
					grpBook.mTempThumbFilePath = mFirstNode.getNodeValue();
				}
			}
		}
	}
	
	/**
	 * Copies per-book metadata into mBook. Each field is set only when its element has a first
	 * child, so an empty element such as <Author/> keeps the previous value.
	 */
	private void parseMetaData( Node mChildMDataNode, Book mBook )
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
				if ( mFirstNode != null ) mBook.setTitle( mFirstNode.getTextContent() );
			}
			else if ( strMDNodeName.equals("Author") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBook.setAuthor( mFirstNode.getNodeValue() );
			}
			else if ( strMDNodeName.equals("Publisher") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBook.setPublisher( mFirstNode.getNodeValue() );
			}
			else if ( strMDNodeName.equals("PubDate") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBook.setPubDate( mFirstNode.getNodeValue() );
			}
			else if ( strMDNodeName.equals("BookOrder") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null )
				{
					try {
						// Text that is not a number, such as "abc", falls back to order 1; "12"
						// gives 12.
						mBook.mSeqOrder = Integer.parseInt(mFirstNode.getNodeValue());
					} catch (Exception e) {
						mBook.mSeqOrder = 1;
					}
				}
			}
			else if ( strMDNodeName.equals("Drm") )
			{
				// During an info update the DRM version already on the book is kept.
				if ( mIsBookInfoUpdate ){
					continue;
				} else {
				
					Node mFirstNode = mChildMeta.getFirstChild();
					 if ( mFirstNode != null )
					 {
						 // Only the exact text "0" gives version 0. Any other text, such as "1" or
						 // "2", gives version 3.
						 if ( mFirstNode.getNodeValue().equals("0") ){
							 mBook.mDrmVer = 0;
						 }						 
						 else{
							 mBook.mDrmVer = 3;
						 }												 
					 }
				}
			}
			else if ( strMDNodeName.equals("ExpireDate") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ){
						mBook.setRODate( mFirstNode.getNodeValue() );	
				}
			}
			else if ( strMDNodeName.equals("FileType") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBook.setFileType( mFirstNode.getNodeValue() );
			}
			else if ( strMDNodeName.equals("BuyType") )
			{				
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBook.setBuyType( mFirstNode.getNodeValue() );
			}
			else if ( strMDNodeName.equals("GoodsType") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null )
				{
					mBook.setGoodsType_old( mFirstNode.getNodeValue());
				}
			}
			else if ( strMDNodeName.equals("FileSize") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBook.setFileSize( mFirstNode.getNodeValue() );
			}
			else if ( strMDNodeName.equals("CoverImg") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					mBook.mTempCoverFilePath = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("ThumImg") )
			{
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) {
					mBook.mTempThumbFilePath = mFirstNode.getNodeValue();
				}
			}
			else if ( strMDNodeName.equals("NextCid") )
			{
				
				Node mFirstNode = mChildMeta.getFirstChild();
				if ( mFirstNode != null ) mBook.mNxKey = mFirstNode.getNodeValue();
			}
			else if ( strMDNodeName.equals("NextFileType") )
			{
			}
		}
		
	}
	
	private void parseManifest( Node mChildMeta, Book mBook )
	{
	}
	
	private void parseSpine( Node mChildMeta, Book mBook )
		{
		}

}
