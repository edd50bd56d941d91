/*
 * Keeps one table-of-contents entry (depth, id, href, fragment, title, page) plus the image paths
 * found in its content. extractResImgFromFile parses the document at the root path plus href, and
 * extractResImg parses a markup string. Both hand the root element to addImage, which resolves
 * each img src and appends it to mResImg. saveToc then writes the entry and its images as one Item
 * element. Only extractResImgFromFile sets m_strBaseFolder and m_listRootPath, so extractResImg
 * resolves against whatever those fields last held, or their empty defaults.
 */
package net.lorbevik.lorbevikViewer.mgmt.book;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorbevik.lorbevikViewer.mgmt.Manager;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookToc {

	/** 節點深度 */
	public String m_strDepth = "1";
	/** id*/
	public String m_strId = "";	
	/** 文件位置 */
	public String m_strHref = "";
	/** fragment*/
	public String m_strFrag = "";
	/** 標題*/
	public String m_strTitle = "";
	/** 圖片列表 */
	public List<String> mResImg = new LinkedList<String>();
	/** 目錄位置陣列 */
	List<String> m_listRootPath = new LinkedList<String>();
	/** 根目錄 */
	String m_strBaseFolder = "";
	/** 頁碼*/
	public int m_nPageIndex = 0;

	/**
	 * Appends without checking for duplicates; saveToc writes the paths in insertion order.
	 */
	public void addResImg(String strResImgPath) {
		mResImg.add(strResImgPath);
	}

	/**
	 *儲存目錄檔
	 */
	public boolean saveToc(OutputStreamWriter out) {
		// Text fields go inside CDATA sections as they are. The method returns true only when
		// every write succeeds, and false after the first IOException, by which point part of the
		// Item is already written. For example, depth "2", title "Intro" and no images give
		// <Item><Dep>2</Dep><Id><![CDATA[]]></Id>...<Title><![CDATA[Intro]]></Title></Item>.
		boolean bRet = false;
		try	{		
			out.write("<Item><Dep>");
			out.write(m_strDepth);
			out.write("</Dep><Id><![CDATA[");			
			out.write(m_strId);
			out.write("]]></Id><Href><![CDATA[");			
			out.write(m_strHref);
			out.write("]]></Href><Frag><![CDATA[");			
			out.write(m_strFrag);
			out.write("]]></Frag><Title><![CDATA[");			
			out.write(m_strTitle);
			out.write("]]></Title>");
			
			// The Catoon block is written only when images exist, with one Img element per path.
			if (mResImg.size() > 0) {
				out.write("<Catoon>");
			    for (String strImgPath : mResImg) {
			    	out.write("<Img><![CDATA[");		
					out.write(strImgPath);
					out.write("]]></Img>");
			    }
			    out.write("</Catoon>");
			}
			
			out.write("</Item>"); // 紀錄結束			
			bRet = true;
		} catch (IOException exp){}
		return bRet;
	}
	
	
	public boolean extractResImgFromFile(String strRootPath) {		
		// The two parts are joined with no separator, so strRootPath must end with one: "book/"
		// plus "ch1/a.xhtml" gives "book/ch1/a.xhtml".
		String strContentPath = strRootPath + m_strHref;
		m_strBaseFolder = IPubUtility.extractFolderPath(strContentPath);

		if (m_listRootPath == null) {
			m_listRootPath = new LinkedList<String>();
		} else {
			m_listRootPath.clear();
		}

		// 將目錄的位置路徑陣列結構化
		m_listRootPath = IPubUtility.parseTokenString(m_strBaseFolder, "/");		
		Document document = null;
		try {
			// 透過抽取 HTML 字串轉換成 Document
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 停用外部實體，若解析器不支援則略過
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Any read or parse failure returns false before mResImg is touched, though the base
			// folder and path list are already updated.
			document = builder.parse( new File(strContentPath) );
		} catch (Exception exp) {			
			return false;  // 若無法從檔案內抽取 Document 則傳回抽取失敗
		}

		// 由 Document 抽取根結點
		Node rootNode = document.getDocumentElement();		
		// Found images are appended rather than replacing earlier ones, so calling this twice
		// lists the same paths twice.
		addImage(rootNode, mResImg);	
		return true;
	}


	/**
	 *從 drm 的目錄檔提取圖片路徑尚未實作，直接傳回 true
	 */
	public boolean extractResImgFromDrmFile(Manager mgr, EBook book, String strRootPath) {
		return true;
	}

	public boolean extractResImg(String strHtmlData) {
		Document document = null;
		try {
			// 透過抽取 HTML 字串轉換成 Document
			ByteArrayInputStream is = new ByteArrayInputStream(strHtmlData.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 停用外部實體，若解析器不支援則略過
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {}
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(is);
			is.close();
		} catch (Exception exp) {			
			return false;  // 若無法抽取 Document 則傳回抽取失敗
		}

		// 由 Document 抽取根結點
		Node rootNode = document.getDocumentElement();		
		addImage(rootNode, mResImg);	
		return true;
	}		


	/**
	 * Walks the tree depth-first in document order. The search does not go inside an img element,
	 * and img elements without a src are skipped.
	 */
	private void addImage(Node rootNode, List<String> listImage) {
		NodeList rootChildNodeList = rootNode.getChildNodes();
		for(int i=0; i<rootChildNodeList.getLength(); i++) {
			// 取出目前的結點
			Node rootChildNode = rootChildNodeList.item(i);

			// 如果目前結點為 img 標記，則
			if ( rootChildNode.getNodeName().equals("img") ) {
				// 讀取其所存放圖檔的相對位置之 src 屬性
				NamedNodeMap attrNNM = rootChildNode.getAttributes();

				if (attrNNM != null) {
					Node attrNode = attrNNM.getNamedItem("src");
					if (attrNode != null) {						
						String strImgSrc = attrNode.getNodeValue();						
						strImgSrc = IPubUtility.makeAbsolutePath( m_listRootPath, m_strBaseFolder, strImgSrc );
						listImage.add(strImgSrc);
					}
				}
			}
			// 否則，繼續搜尋下層結點
			else {
				addImage(rootChildNode, listImage);
			}
		}		
	}
}
