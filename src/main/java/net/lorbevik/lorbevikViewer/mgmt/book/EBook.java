package net.lorbevik.lorbevikViewer.mgmt.book;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.lorbevik.lorbevikViewer.mgmt.Manager;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.BookTocItem;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Legacy book of the file-based store, kept in the folder Books/<key>/ named in its category XML.
 * The data lives in a mgr.Book of attribute version 2 rooted there by Book.initPath_old, and is
 * written to these files:
 * - BookInfo.xml: <Book><Tag><![CDATA[value]]></Tag>...</Book>, one element per setter (see setInfo).
 * - BookToc.xml: <List><Spine><Item/>...</Spine><Ncx><Item/>...</Ncx><Resources><Res/>...</Resources></List>,
 *   items in the BookToc.saveToc form read back by Book.loadBookTocList.
 * - BookLists.xml (read by Book.loadLists), up_BkCover.png and up_BkThumb.png.
 */
public class EBook {
	String		m_strLorbeVikKey	= "";
	String		m_strIdentKey		= "";
	int			m_nSortIndex		= 0;
	Category	m_parent			= null;

	private OldBook						mBook;
	private Map<String, String>	mInfo	= new LinkedHashMap<String, String>();

	private static class OldBook extends Book {
		OldBook(String strKey) {
			super(ConfigValue.gBookAttrVer_2, strKey);
			// With a version below 4 the folder comes from mOldPathKey, never from an empty key.
			mOldPathKey = strKey;
			initPath_old();
			setBookStatus(ConfigValue.gBookStatus_Book_Download_Done);
		}

		void loadToc(Node node, List<BookTocItem> listToc) {
			loadBookTocList(node, listToc);
		}
	}

	public EBook(String strKey, Category parent) {
		mBook = new OldBook(strKey);
		m_parent = parent;
	}

	public EBook(Category parent) {
		this(IPubUtility.getKey(), parent);
	}

	public void destroy() { mBook.destroy(); }
	public String getKey() { return mBook.mOldPathKey; }
	public String getLorbeVikKey() { return m_strLorbeVikKey; }
	public void setParent(Category parent) { m_parent = parent; }
	public String getDefRootPath() { return mBook.getDefRootPath(); }
	public String getCoverPath() { return mBook.getCoverPath(); }
	public String getThumbPath() { return mBook.getThumbPath(); }
	public void loadCover() { mBook.loadCover(); }
	public boolean isContentType_ImgBook() { return mBook.isCatoon(); }
	public void extractResImg() { mBook.extractResImg(); }
	public void deleteBookItem() { mBook.deleteBook(); }

	public void setIdentKey(String strIdentKey, String strLorbeVikKey) {
		setInfo("IdentKey", strIdentKey);
		setInfo("BKey", strLorbeVikKey);
	}

	public void setAbsoluteFilePath(String strPath) { setInfo("FilePath", strPath); }
	public void setDRM(String strData) { setInfo("DRM", strData); }
	public void setContentType(String strData) { setInfo("ContentType", strData); }
	public void setReadDirection(String strData) { setInfo("ReadDirection", strData); }
	public void setTitle(String strData) { setInfo("Title", strData); }
	public void setAuthor(String strData) { setInfo("Author", strData); }
	public void setCompany(String strData) { setInfo("Publisher", strData); }
	public void setIdentifier(String strData) { setInfo("Identifier", strData); }
	public void setIsbn(String strData) { setInfo("ISBN", strData); }
	public void setDescription(String strData) { setInfo("Description", strData); }
	public void setPubDate(String strData) { setInfo("PubDate", strData); }
	public void setRegTime(String strData) { setInfo("RegTime", strData); }
	public void setFileType(String strData) { setInfo("FileType", strData); }

	/**
	 * Group "0" means a single book. The end date is "yyyy-MM-dd HH:mm..." and the last argument
	 * is the goods type index (ConfigValue.gGoodsType_*).
	 */
	public void setBookInfoEx(String strGrpId, String strNextContentId, String strContentIdx, String strContentSize, String strEndDate, String strGoodsType) {
		setInfo("GrpKey", strGrpId);
		setInfo("NextKey", strNextContentId);
		setInfo("Order", strContentIdx);
		setInfo("GrpSize", strContentSize);
		setInfo("EndDate", strEndDate);
		setInfo("GoodsType", strGoodsType);
	}

	public void initBookData(int nTocIndex, String strTocPath, int nSNodeType, int nPosition, int nPageIndex) {
		setInfo("TIndex", Integer.toString(nTocIndex));
		setInfo("TPath", strTocPath);
		setInfo("SType", Integer.toString(nSNodeType));
		setInfo("SIndex", Integer.toString(nPosition));
		setInfo("PIndex", Integer.toString(nPageIndex));
	}

	// The reading position is kept in BookInfo.xml too.
	public void saveBookData() { saveBookInfo(); }

	// Keeps the value for BookInfo.xml and applies it to the book.
	private void setInfo(String strTag, String strValue) {
		mInfo.put(strTag, strValue);

		if(strTag.equals("BKey")) m_strLorbeVikKey = strValue;
		else if(strTag.equals("IdentKey")) m_strIdentKey = strValue;
		else if(strTag.equals("DRM")) mBook.setDrmVer(strValue);
		else if(strTag.equals("ContentType")) mBook.setViewerType(strValue);
		else if(strTag.equals("ReadDirection")) mBook.setReadDirection(strValue);
		else if(strTag.equals("Title")) mBook.setTitle(strValue);
		else if(strTag.equals("Author")) mBook.setAuthor(strValue);
		else if(strTag.equals("Publisher")) mBook.setPublisher(strValue);
		else if(strTag.equals("Identifier")) mBook.setIdentifier(strValue);
		else if(strTag.equals("ISBN")) mBook.setISBN(strValue);
		else if(strTag.equals("Description")) mBook.setDescription(strValue);
		else if(strTag.equals("PubDate")) mBook.setPubDate(strValue);
		else if(strTag.equals("FileType")) mBook.setFileType(strValue.replace(".", "").toUpperCase());
		else if(strTag.equals("GrpKey")) mBook.setGrpKey(strValue);
		else if(strTag.equals("NextKey")) mBook.mNxKey = strValue;
		else if(strTag.equals("Order")) mBook.setSeqOrder(strValue);
		else if(strTag.equals("GrpSize")) mBook.setGroupSize(strValue);
		else if(strTag.equals("EndDate")) mBook.setRODate(strValue);
		else if(strTag.equals("GoodsType")) mBook.mGoodsType = Integer.parseInt(strValue);
		else if(strTag.equals("TIndex")) mBook.m_nTocIndex = Integer.parseInt(strValue);
		else if(strTag.equals("TPath")) mBook.m_strTocPath = strValue;
		else if(strTag.equals("SType")) mBook.m_nSNodeType = Integer.parseInt(strValue);
		else if(strTag.equals("SIndex")) mBook.m_nSPosition = Integer.parseInt(strValue);
		else if(strTag.equals("PIndex")) mBook.m_nPageIndex = Integer.parseInt(strValue);
		else if(strTag.equals("RegTime")) {
			// Only the IPubUtility.getDatatime() form parses; otherwise the creation time stays.
			long nTime = IPubUtility.getTimeByYMDHM_ko(strValue);
			if(nTime != 0) mBook.setRegTimes(nTime);
		}
	}

	public void addBookToc(int nDepth, String strId, String strHref, String strTitle) {
		mBook.createSpineTocBySpine(nDepth, strId, strHref, strTitle);
	}

	public void addBookTocNcx(int nDepth, String strId, String strHref, String strTitle) {
		mBook.createNcxTocByNcx(nDepth, strId, strHref, strTitle);
	}

	/**
	 * Reads BookInfo.xml, BookToc.xml and BookLists.xml; a missing or broken file is skipped.
	 */
	public void load(Manager manager) {
		try {
			NodeList listNode = readXml("BookInfo.xml").getChildNodes();
			for(int i = 0; i < listNode.getLength(); i++) {
				Node node = listNode.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE)
					setInfo(node.getNodeName(), node.getTextContent());
			}
		} catch(Exception e) {}

		try {
			NodeList listNode = readXml("BookToc.xml").getChildNodes();
			for(int i = 0; i < listNode.getLength(); i++) {
				Node node = listNode.item(i);
				if(node.getNodeName().equals("Spine"))
					mBook.loadToc(node, mBook.m_listToc);
				else if(node.getNodeName().equals("Ncx"))
					mBook.loadToc(node, mBook.m_listTocNcx);
				else if(node.getNodeName().equals("Resources")) {
					NodeList listRes = node.getChildNodes();
					for(int k = 0; k < listRes.getLength(); k++) {
						if(listRes.item(k).getNodeName().equals("Res"))
							mBook.addTocResList(listRes.item(k).getTextContent());
					}
				}
			}
		} catch(Exception e) {}

		// After the TOC, so that loadLists can rebuild missing TPath values from it.
		mBook.loadLists();

		manager.addIdentKey(m_strIdentKey, m_strLorbeVikKey);
	}

	private Node readXml(String strFileName) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(getDefRootPath() + strFileName)).getDocumentElement();
	}

	public void saveBookInfo() {
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(getDefRootPath() + "BookInfo.xml"), "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><Book>");
			for(Map.Entry<String, String> entry : mInfo.entrySet()) {
				out.write("<" + entry.getKey() + "><![CDATA[" + entry.getValue() + "]]></" + entry.getKey() + ">");
			}
			out.write("</Book>");
			out.close();
		} catch(Exception e) {
			IPubUtility.closeQuietly(out);
		}
	}

	public void saveBookToc() {
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(getDefRootPath() + "BookToc.xml"), "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><List><Spine>");
			writeToc(out, mBook.m_listToc);
			out.write("</Spine><Ncx>");
			writeToc(out, mBook.m_listTocNcx);
			out.write("</Ncx><Resources>");
			for(String strRes : mBook.getTocResList()) {
				out.write("<Res><![CDATA[" + strRes + "]]></Res>");
			}
			out.write("</Resources></List>");
			out.close();
		} catch(Exception e) {
			IPubUtility.closeQuietly(out);
		}
	}

	private void writeToc(OutputStreamWriter out, List<BookTocItem> listToc) {
		for(BookTocItem item : listToc) {
			BookToc toc = new BookToc();
			toc.m_strDepth = Integer.toString(item.mDepth);
			toc.m_strId = item.mId;
			toc.m_strHref = item.mHref;
			toc.m_strFrag = item.mLandmark;
			toc.m_strTitle = item.mTitle;
			toc.saveToc(out);
		}
	}

	/**
	 * Hands over the book held inside. It keeps attribute version 2 and mOldPathKey = getKey(), so
	 * it stays rooted at Books/<key>/. Its DB key is the lorbeVik key, or the folder key when there
	 * is none, and the owner is the current user.
	 */
	public Book migrate4Clone(Manager manager, BookMgr bookMgr) {
		mBook.mKey = m_strLorbeVikKey.equals("") ? getKey() : m_strLorbeVikKey;
		mBook.mGrpType = (mBook.mGrpKey.equals("0") || mBook.mGrpKey.equals("")) ? ConfigValue.gGrpType_Single : ConfigValue.gGrpType_Package_Single;
		mBook.setOwnerId(bookMgr.getUserId());
		return mBook;
	}
}
