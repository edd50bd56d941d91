/*
 * Holds one table-of-contents entry and collects the image sources found in the content document
 * that its href points to. Both extract methods join the root path and mHref and URI-decode the
 * result. They store that document's folder and its "/" segments in m_strBaseFolder and
 * m_listRootPath. Then they parse the document as XML, either straight from the file or after
 * decrypting it into a string, and walk the tree with createImageItem. createImageItem resolves
 * each src through those two fields, so it depends on an extract method having set them for the
 * same document. addResImg, saveToc and extractResImg do no work.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

///////////////////////////////////////////////////////////////////////////////////////
public class BookTocItem
{
	public int 				mDepth;      // toc depth
	public String  			mId;        // toc id
	public String            mHref;       // href : url( ................html)
	public String 		mLandmark;
	public String	 		mTitle;      // toc title
	public int                mPageNumber; // total page count, initialized as 0

	/**
	 * The folder segments of the content file most recently passed to an extract method; each call
	 * replaces them.
	 */
	public List<String> m_listRootPath = new LinkedList<String>();
	String				   m_strBaseFolder = "";

	public BookTocItem()
	{
		mDepth = 1;
		mId = "";
		mHref = "";
		mLandmark = "";
		mTitle = "";
		mPageNumber = 0;		
	}

	public void addResImg(String strResImgPath)
	{
	}
	
	public boolean saveToc(OutputStreamWriter outBookTocXML)
	{
		return true;
	}
	
	/**
	 * Returns false and leaves mResCatoonImg untouched when the file cannot be parsed. Otherwise
	 * it appends the image paths in document order and keeps any repeats.
	 */
	public boolean extractResImgFromFile(String strRootPath, List<String> mResCatoonImg)
	{
		String strContentPath = strRootPath + mHref;
		// Decoding happens after the join, so percent escapes in mHref become literal characters
		// before the file is opened.
		strContentPath = Uri.decode(strContentPath);		
		m_strBaseFolder = IPubUtility.extractFolderPath(strContentPath);
		if(m_listRootPath == null)
			m_listRootPath = new LinkedList<String>();
		else
			m_listRootPath.clear();
		m_listRootPath = IPubUtility.parseTokenString(m_strBaseFolder, "/");

		Document document = null;
		try 
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(new File(strContentPath));
		}catch(Exception e){return false;}
		Node rootNode = document.getDocumentElement();
		createImageItem(rootNode, mResCatoonImg);
		return true;
	}

	public boolean extractResImgFromDrmFile(BookMgr mgr, Book book, String strRootPath, List<String> mResCatoonImg)
	{
		String strContentPath = strRootPath + mHref;
		strContentPath = Uri.decode(strContentPath);		
		m_strBaseFolder = IPubUtility.extractFolderPath(strContentPath);
		if(m_listRootPath == null)
			m_listRootPath = new LinkedList<String>();
		else
			m_listRootPath.clear();
		m_listRootPath = IPubUtility.parseTokenString(m_strBaseFolder, "/");

		// A rights key is computed only for DRM versions V2 and V3, by passing "2" or "3" with the
		// user id, the book identifier and the device id.
		String strData9Key = "";
		if(book.getDrmVer() == ConfigValue.gDrmVer_V2)
			strData9Key = Data9Drm.getRightsKey("2", mgr.getUserId(), book.getIdentifier(), mgr.getDeviceId());			
		else if(book.getDrmVer() == ConfigValue.gDrmVer_V3)
			strData9Key = Data9Drm.getRightsKey("3", mgr.getUserId(), book.getIdentifier(), mgr.getDeviceId());

		StringBuilder sbDRMContent = new StringBuilder();
		// The decrypted markup is collected in the builder. If nothing comes back, the parse below
		// throws and the method returns false.
		Data9Drm.DecryptFileToString2(sbDRMContent, new File(strContentPath), strData9Key);
		String strHtmlContents = sbDRMContent.toString();		

		Document document = null;
		try 
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(new ByteArrayInputStream(strHtmlContents.getBytes()));
		}catch(Exception e){return false;}
		Node rootNode = document.getDocumentElement();
		createImageItem(rootNode, mResCatoonImg);
		return true;
	}

	public boolean extractResImg(String strHtmlData)
	{
		return true;
	}
	
    /**
     * A depth-first walk: an img node's own children are not searched, while every other node is
     * searched recursively. Names are compared exactly, so only lowercase "img" matches, and an
     * img without src is skipped. Each src is resolved against the base folder by makeAbsolutePath
     * and then decoded.
     */
    private void createImageItem(Node rootNode, List<String> listImage)
    {
        NodeList rootChildNodeList = rootNode.getChildNodes();
        for(int i=0;i<rootChildNodeList.getLength();i++) 
        {
            Node rootChildNode = rootChildNodeList.item(i);
            if(rootChildNode.getNodeName().equals("img")) 
            {
                NamedNodeMap attrNNM = rootChildNode.getAttributes();
                if (attrNNM != null) 
                 {
                   Node attrNode = attrNNM.getNamedItem("src");
                   if (attrNode != null)
                   {
                	   String strImgSrc = attrNode.getNodeValue();
                	   strImgSrc = Uri.decode(IPubUtility.makeAbsolutePath(m_listRootPath, m_strBaseFolder, strImgSrc));
                	   listImage.add(strImgSrc);
                   }
                }               
            }else{
            	createImageItem(rootChildNode, listImage);
            }
        }    	
    }       
	
	
}
