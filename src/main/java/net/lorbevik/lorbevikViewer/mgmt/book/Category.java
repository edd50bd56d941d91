/*
 * Keeps one category of registered books as an in-memory list of EBook items and stores that list
 * as an XML file of book keys under the category config path. load creates the file from a default
 * template if it is missing, parses each Book element's key into a new EBook, then lets every item
 * load its own data. The regItem methods import an EPUB or text file: they build an EBook, write
 * its cover, TOC, info and data files, insert it at the head of the list and register its ident
 * key with the Manager. Removal, moving, reordering and migration to the BookMgr model all work on
 * that same list, and m_bSave marks whether the list still needs saveCategory.
 */
package net.lorbevik.lorbevikViewer.mgmt.book;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.LanreRo.Eink.R;
import com.taltaria.epub2.EPubFileLoader;
import com.taltaria.epub2.Res.BookInfo;
import com.taltaria.epub2.Res.EBookChapter;
import com.taltaria.epub2.Res.EBookResInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lorbevik.lorbevikViewer.mgmt.Manager;
import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigPath;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.RegBookItemHelper;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Category {
	/**
	 * Owning container; setPageIndex asks it to save, so it must be set by one of the argument
	 * constructors before that call.
	 */
	Container				m_parent				= null;
	int 					m_nPageIndex			= 0;
	String					m_strName				= "";
	String					m_strKey				= "";
	/**
	 * Path of this category's XML file, built in the constructors from the config prefix, the key
	 * and ".xml".
	 */
	String					m_strFilePath			= "";
	
	/**
	 * Book order as shown; register, move and import paths insert at index 0, so the newest
	 * entries come first.
	 */
	private List<EBook>	m_listItem			= new LinkedList<EBook>();
	
	/**
	 * Dirty flag: set by load, addBookItem, removeBookItem and the saving constructor, cleared
	 * only when saveCategory finishes writing.
	 */
	boolean					m_bSave					= false;
	
	public Category() {
		super();
	}
	
	public Category(String strName, String strKey, String strPageIdx, Container parent){
		m_strName		= strName;
		m_strKey		= strKey;
		
		// A null or non-numeric page index such as "abc" falls back to 0.
		try{ m_nPageIndex = Integer.parseInt(strPageIdx); }catch(Exception e){ m_nPageIndex = 0;}
		// For key "k1" the file is the category prefix followed by "k1.xml".
		m_strFilePath	= ConfigPath.m_defPathCategory + m_strKey + ".xml";
		m_parent				= parent;
	}
	
	public Category(String strName, String strKey, String strPageIdx, Container parent, boolean bSave){
		m_strName		= strName;
		m_strKey		= strKey;
		
		try{ m_nPageIndex = Integer.parseInt(strPageIdx); }catch(Exception e){ m_nPageIndex = 0;}
		m_strFilePath	= ConfigPath.m_defPathCategory + m_strKey + ".xml";
		m_parent				= parent;
		m_bSave					= bSave;
	}
	
	public Container getParent(){
		return m_parent;
	}
	
	/**
	 * Destroys each item, then nulls the list, so the category should not be used afterward.
	 */
	public void destroy(){
		if(m_listItem != null){
			for(EBook theItem : m_listItem){
				theItem.destroy();
			}
			m_listItem.clear();
			m_listItem = null;
		}
	}
	
	public void setSave(boolean bSave){
		m_bSave = bSave;
	}
	
	public String getName(){ return m_strName; }
	public void setName(String strName){ m_strName = strName; }
	
	public String getkey(){ return m_strKey; }
	
	public int getPageIndex(){ return m_nPageIndex; }
	/**
	 * Persists at once through the parent, which rewrites its category list rather than this file.
	 */
	public void setPageIndex(int nPageIndex){
		m_nPageIndex = nPageIndex;
		
		m_parent.setSave(true);
		m_parent.saveCategories();
	}
	
	public List<EBook> getBookItemList() { return m_listItem; }
	/**
	 * Linear search that skips null entries and returns the first item whose lorbeVik key matches.
	 */
	public EBook getBookItem(String strLorbeVikKey) {
		EBook theItem = null;
		for(int k=0; k<m_listItem.size(); k++){
			theItem = m_listItem.get(k);
			if(theItem != null)
				if(theItem.m_strLorbeVikKey.equals(strLorbeVikKey)){
					return theItem;
				}
		}
		return null;
	}
	
	public int getEBookSize(){ return m_listItem.size(); }

	/**
	 * Marks the category dirty first, so it is saved again even when the file was just created
	 * from the template.
	 */
	public void load(Manager manager){
		m_bSave	= true;
		
		File file = new File(m_strFilePath);
		if( !file.exists() ){
			FileOutputStream fileoutputstream = null;
			try{
				// A missing file is seeded with the default category XML; if writing fails the
				// partial file is deleted and parsing below finds nothing.
				fileoutputstream = new FileOutputStream(m_strFilePath);
				OutputStreamWriter out = new OutputStreamWriter(fileoutputstream, "UTF-8");
				out.write(ConfigValue.m_defCategory);
				out.flush();
				out.close();
			}catch(Exception e){
				e.printStackTrace();
				file.delete();
			}finally{
				IPubUtility.closeQuietly(fileoutputstream);
			}
		}
		
		// The boolean result is not checked; a parse failure simply leaves the list empty, so
		// createItem loads nothing.
		readCateogry();
		
		createItem(manager);
	}
	
	private boolean readCateogry() {
		boolean bResult = false;
		
		// Clearing first makes a reload replace the list instead of appending duplicates.
		m_listItem.clear();
		
		try{					
			DocumentBuilderFactory factory	= DocumentBuilderFactory.newInstance();
			DocumentBuilder builder			= factory.newDocumentBuilder();
			Document document				= builder.parse(new File(m_strFilePath));
			document.getDocumentElement().normalize();
		/* READ */
			Node rootNode = document.getDocumentElement();
			// Only a root named Books is read; any other root leaves the list empty and returns
			// false.
			if(rootNode.getNodeName().equals("Books")){
				NodeList rootChildNodeList = rootNode.getChildNodes();
				
				for(int i=0; i<rootChildNodeList.getLength(); i++){										
					Node rootChildNode = rootChildNodeList.item(i);
					if(rootChildNode.getNodeName().equals("Book")){
						NamedNodeMap attrNNM = rootChildNode.getAttributes();
						if(attrNNM != null){
							String strKey = "";
						// get ITfS(InfoToFileSystem) Key
							Node attrNode = attrNNM.getNamedItem("key");
							// check key value
							if(attrNode != null){
								strKey = attrNode.getNodeValue();
							}
							// Book elements with no key attribute or an empty key are skipped.
							if( !(strKey.equals("")) )
								m_listItem.add(new EBook(strKey, this));
						}
					}
				}
				bResult = true;
			}
		}catch(Exception e){
		
		}
		
		return bResult;
	}
	
	/**
	 * Orders ascending by m_nSortIndex; Collections.sort is stable, so items with equal indexes
	 * keep their current relative order.
	 */
	public void sortIndex(){
		Comparator<EBook> comparator = new Comparator<EBook>(){
			@Override
			public int compare(EBook o1, EBook o2){
				return (o1.m_nSortIndex > o2.m_nSortIndex ? 1 : (o1.m_nSortIndex < o2.m_nSortIndex ? -1 : 0));
			}
		};
		
		Collections.sort(m_listItem, comparator);
	}
	
	/**
	 * Rewrites the whole file from the list, one self-closing Book element per item in list order,
	 * and returns false if any write throws.
	 */
	public boolean saveCategory() {
		boolean bResult = true;
		
		SystemClock.sleep(50);
		
		OutputStreamWriter out = null;
		try{
			FileOutputStream fileoutputstream = new FileOutputStream(m_strFilePath);
			out = new OutputStreamWriter(fileoutputstream, "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><Books>");
			
		// save for books
			int nSize = m_listItem.size();
			for(EBook theItem : m_listItem){
				out.write("<Book key=\"");					out.write(theItem.getKey());					out.write("\" />");
				SystemClock.sleep(2);
			}
			out.write("</Books>");
			
			SystemClock.sleep(2);
			
			out.flush();
			
			SystemClock.sleep(2);
			
			out.close();
			
			m_bSave = false;
		}catch(Exception e){
			if(out != null){
				try{out.flush();}catch(IOException e1){}
				try{out.close();}catch(IOException e1){}
			}
			// On failure the flag stays set so a later call can retry the save.
			m_bSave = true;
			
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * Each EBook reads its own stored data; this runs only after readCateogry has filled the list
	 * with keys.
	 */
	private void createItem(Manager manager){
		for(EBook theItem : m_listItem){
			theItem.load(manager);
		}
	}
	
	/**
	 * Fills the end date, group id, next content id, content index and content size with fixed
	 * default values and delegates.
	 */
	public EBook regItem(	String strLorbeVikKey, Manager manager,
											String strAbsoluteFilePath, int nCoverWidth, int nCoverHeight, String strFileType, String strNextFileType)
	{
		return regItem(strLorbeVikKey, manager, strAbsoluteFilePath, nCoverWidth, nCoverHeight, "9999-12-31 18:35:00", "0", "0", "1", "1", strFileType, strNextFileType);
	}

	public EBook regItem(	String strLorbeVikKey, Manager manager,
											String strAbsoluteFilePath, int nCoverWidth, int nCoverHeight, String strEndDate, String strGrpId, String strNextContentId, String strContentIdex, String strContentSize, String strFileType, String strNextFileType)
	{
		// Parses the EPUB once; the same loader later supplies cover images, the chapter tree, the
		// spine and the virtual path.
		EPubFileLoader loader = new EPubFileLoader();
		loader.loadEPub(strAbsoluteFilePath);
		BookInfo bookInfo = new BookInfo();
		loader.getBookInfo(bookInfo);

		// trim all space characters
		String strIdentKey = bookInfo.m_strIdent.trim();

		// fall back to UUID, then ISBN, then the file path
		if(!isValidateKey(strIdentKey)){
			// The ISBN step only checks for an empty string, while the first two candidates must
			// also pass isValidateKey, so an ISBN like "0-0" is still used.
			strIdentKey = bookInfo.m_strIdentUUID.trim();
			if(!isValidateKey(strIdentKey)){
				strIdentKey = bookInfo.m_strIdentISBN.trim();
				if(strIdentKey.equals("")){
					strIdentKey	= strAbsoluteFilePath;
				}
			}
		}

		EBook newItem	= new EBook(this);
		newItem.setIdentKey(strIdentKey, strLorbeVikKey);
		newItem.setAbsoluteFilePath(strAbsoluteFilePath);
		newItem.setBookInfoEx(strGrpId, strNextContentId, strContentIdex, strContentSize, strEndDate, "0");
		
		// save cover and thumb images
		if(!bookInfo.m_strCoverPath.equals("")){
			// The full cover is written only when the package names one; the thumbnail below falls
			// back to the cover path when no thumbnail is given.
			loader.saveCoverImage(bookInfo.m_strCoverPath, newItem.getCoverPath());
		}
		
		String strCover = "";
		if(bookInfo.m_strCoverThumnailPath.equals(""))
			strCover = bookInfo.m_strCoverPath;
		else
			strCover = bookInfo.m_strCoverThumnailPath;
		loader.saveThumbImage(strCover, newItem.getThumbPath(), nCoverWidth, nCoverHeight);
		// set DRM
		newItem.setDRM("0");
		
		// set content type
		newItem.setContentType(bookInfo.m_strType);
		// set read direction
		newItem.setReadDirection(bookInfo.m_strReadDirection);
		
		// set meta data
		newItem.setTitle(bookInfo.m_strTitle);
		newItem.setAuthor(bookInfo.m_strCreator);
		newItem.setCompany(bookInfo.m_strPublisher);
		newItem.setIdentifier(bookInfo.m_strIdent.trim());
		newItem.setIsbn(bookInfo.m_strIdentISBN.trim());

		newItem.setDescription( bookInfo.m_strDescription);

		newItem.setPubDate(bookInfo.m_strDate);
		newItem.setContentType(bookInfo.m_strType);
		newItem.setRegTime(IPubUtility.getDatatime());
		
		// save book toc, information
		String strVirtualPath = loader.getVirtualPath();
		// Version "3" packages get no TOC entries here; other versions take NCX chapters to three
		// levels, then spine entries.
		EBookChapter bookChap = loader.getBookChapter();
		if(bookChap != null){
			if(!bookInfo.m_strVer.equals("3")){
				int nSub1;
				int nSub2;
				List<EBookChapter> chapterList = bookChap.getChildList();
				if(chapterList.size() != 0){
					for(nSub1 = 0 ; nSub1 < chapterList.size(); nSub1++){
						EBookChapter childChap = chapterList.get(nSub1);
						// Each chapter source is prefixed with the loader's virtual path so the
						// stored TOC points into the unpacked book.
						newItem.addBookTocNcx(	childChap.getDepth(), childChap.getId(),
												strVirtualPath + childChap.getSrc(),childChap.getTitle());
						if(childChap.isHasChild()){
							for(nSub2 = 0 ; nSub2 != childChap.getChildList().size() ; nSub2++){
								EBookChapter childChap2 = childChap.getChildList().get(nSub2);
								newItem.addBookTocNcx(	childChap2.getDepth(), childChap2.getId(),
														strVirtualPath + childChap2.getSrc(),childChap2.getTitle());
								if(childChap2.isHasChild()){
									for(int nSub3_1 = 0 ; nSub3_1 != childChap2.getChildList().size() ; nSub3_1++){
										EBookChapter childChap3 = childChap2.getChildList().get(nSub3_1);
										newItem.addBookTocNcx(	childChap3.getDepth(), childChap3.getId(),
																strVirtualPath + childChap3.getSrc(),childChap3.getTitle());
									}
								}
							}								
						}
					}
				}
				// Spine items are appended as depth-1 entries after the NCX entries, using the
				// path inside the ZIP.
				List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
				boolean bSpineResult = loader.getSpineEx(listSpineEx);
				if(bSpineResult){
					if(listSpineEx.size() > 0){
						for(EBookResInfo.BookItemEx itemEx : listSpineEx)
							newItem.addBookToc(1, itemEx.m_strId, itemEx.m_strZIPFilePath, "");
					}
				}
			}
		}else{
			if(!bookInfo.m_strVer.equals("3")){
				List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
				boolean bSpineResult = loader.getSpineEx(listSpineEx);
				if(bSpineResult){
					if(listSpineEx.size() > 0){
						for(EBookResInfo.BookItemEx itemEx : listSpineEx)
							newItem.addBookToc(1, itemEx.m_strId, itemEx.m_strZIPFilePath, "");
					}
				}
			}
		}
		// Loaded after the cover and thumbnail files were written above.
		newItem.loadCover();
		
		/*
		 * unzip epub files
		 */
		String strDestinationPath = newItem.getDefRootPath();

		// The destination folder comes from the new item's key and must exist before unzipping.
		File fileDir = new File(strDestinationPath);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		RegBookItemHelper.unzipFolder(
										strAbsoluteFilePath,
										strDestinationPath);
		
		if(newItem != null){
			// Image-type books also get their resource images extracted from the unzipped tree.
			if(newItem.isContentType_ImgBook())	
				newItem.extractResImg();
			newItem.saveBookToc();
			newItem.saveBookInfo();
			// Reading state starts from the -1 and empty values before the first saveBookData.
			newItem.initBookData(-1, "", -1, -1, -1);
			newItem.saveBookData();
			m_listItem.add(0, newItem);
		}

		// Maps the chosen ident key to the new key so later imports can detect the same book.
		manager.addIdentKey(strIdentKey, strLorbeVikKey);

		return newItem;
	}
	
	/**
	 * The file path serves as the ident key, so the same text file registered twice returns false
	 * before anything is created.
	 */
	public boolean regItemTxt(	Activity activity, String strLorbeVikKey, Manager manager, String strAbsoluteFilePath)
	{
		String strIdentKey		= strAbsoluteFilePath;
		if(manager.isHasIdentKey(strIdentKey)){
			return false;
		}
		
		EBook newItem	= new EBook("2", this);
		newItem.setIdentKey(strIdentKey, strLorbeVikKey);
		newItem.setAbsoluteFilePath(strAbsoluteFilePath);
		newItem.setFileType(".txt");
		
		// set meta data
		newItem.setTitle(IPubUtility.extractFileName(strAbsoluteFilePath));
		String strUnknown = activity.getResources().getString(R.string.book_meta_author_unknown);
		newItem.setAuthor(strUnknown);
		String strNoDes = activity.getResources().getString(R.string.book_meta_description_no);
		newItem.setDescription(strNoDes);
		newItem.setRegTime( IPubUtility.getDate() );
		
		// save book toc, information
		newItem.addBookToc(1, "0000", "OPS/01/content.html", "toc");
		
		String strDestinationPath = newItem.getDefRootPath();

		File fileDir = new File(strDestinationPath);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		
		RegBookItemHelper.makeTxtBook(	strAbsoluteFilePath,
										strDestinationPath);
						
		if(newItem != null){
			newItem.saveBookToc();
			newItem.saveBookInfo();
			newItem.initBookData(-1, "", -1, -1, -1);
			newItem.saveBookData();
			m_listItem.add(0, newItem);
		}
		manager.addIdentKey(strIdentKey, strLorbeVikKey);
		return true;
	}
	
	/**
	 * Splits the text into several HTML pages and builds one TOC entry per page.
	 */
	public boolean regItemTxts(	Activity activity, String strLorbeVikKey, Manager manager, String strAbsoluteFilePath)
	{
		String strIdentKey		= strAbsoluteFilePath;
		if(manager.isHasIdentKey(strIdentKey)){
			return false;
		}
		
		EBook newItem	= new EBook("2", this);
		newItem.setIdentKey(strIdentKey, strLorbeVikKey);
		newItem.setAbsoluteFilePath(strAbsoluteFilePath);
		newItem.setFileType(".txt");
		
		// set meta data
		newItem.setTitle(IPubUtility.extractFileName(strAbsoluteFilePath));
		String strUnknown = activity.getResources().getString(R.string.book_meta_author_unknown);
		newItem.setAuthor(strUnknown);
		String strNoDes = activity.getResources().getString(R.string.book_meta_description_no);
		newItem.setDescription(strNoDes);
		newItem.setRegTime( IPubUtility.getDate() );
				
		String strDestinationPath = newItem.getDefRootPath();
		
		File fileDir = new File(strDestinationPath);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		
		//TXT(syntax)
		int nPageSize = RegBookItemHelper.makeSyntaxTxtBooks(	strAbsoluteFilePath, strDestinationPath);
		// If no pages were produced the method returns false after creating the folder, without
		// adding the item or registering its key.
		if (nPageSize == 0)
			return false;
		// save book toc, information
		for(int k = 1; k <= nPageSize; k++){
			String strIndex = Integer.toString(k);
			newItem.addBookToc(1, "0000" + strIndex , "OPS/01/content_"+ strIndex + ".html", "Toc_"+ strIndex);
		}
		
		if(newItem != null){
			newItem.saveBookToc();
			newItem.saveBookInfo();
			newItem.initBookData(-1, "", -1, -1, -1);
			newItem.saveBookData();
			m_listItem.add(0, newItem);
		}
		manager.addIdentKey(strIdentKey, strLorbeVikKey);
		return true;
	}
	// a key made only of '0' and '-' characters is not valid
	private boolean isValidateKey(String strIdentKey){
		String strTempKey = strIdentKey;		
		strTempKey = strTempKey.replace("0", "");
		strTempKey = strTempKey.replace("-", "");
		if(strTempKey.equals("")){
			return false;
		}else
			return true;
	}
	
	public EBook regDRMItem(	String strLorbeVikKey, Manager manager,
											String strAbsoluteFilePath, int nCoverWidth, int nCoverHeight, String strEndDate, String strGrpId, String strNextContentId, String strContentIdex, String strContentSize, String strFileType, String strNextFileType)
	{
		// Only DRM version "2" reaches the v2_1 path; any other configured value returns null
		// without opening the file.
		if( "2".equals(ConfigValue.gDrmVerStr) ){
			return regDRMItem_v2_1(strLorbeVikKey, manager, strAbsoluteFilePath, nCoverWidth, nCoverHeight, strEndDate, strGrpId, strNextContentId, strContentIdex, strContentSize, "EPUB", "EPUB");
		}
		else{
			return null;
		}
	}
	
	private EBook regDRMItem_v2_1(	String strLorbeVikKey, Manager manager,
											String strAbsoluteFilePath, int nCoverWidth, int nCoverHeight, String strEndDate, String strGrpId, String strNextContentId, String strContentIdex, String strContentSize, String strFileType, String strNextFileType)
	{
		return null;
	}

	
	public EBook regPdf(	boolean isDrm,
							String strLorbeVikKey, Manager manager,
							String strAbsoluteFilePath, int nCoverWidth, int nCoverHeight, String strEndDate, String strGrpId, String strNextContentId, String strContentIdex, String strContentSize, String strFileType, String strNextFileType)
	{
		return null;
	}
	
	
	public EBook regPdfByAsset(
										Context context,
										boolean isDrm,
										String strLorbeVikKey, Manager manager,
										String strAbsoluteFilePath, int nCoverWidth, int nCoverHeight, String strEndDate, String strGrpId, String strNextContentId, String strContentIdex, String strContentSize, String strFileType, String strNextFileType)
	{
		return null;
	}
	
	public EBook regPdfByStorage(Manager manager, String strAbsoluteFilePath, int nCoverWidth, int nCoverHeight )
	{
		return null;
	}
	
	/**
	 * Streams the URL into the file in 1024-byte chunks through an 8192-byte buffer and returns
	 * true only after the whole stream has been copied and closed.
	 */
	public boolean getDownloadFromUrl(String strServerUrl, String strSavePath){
		boolean bResult = false;
		
		InputStream input = null;
		OutputStream output = null;
		try{
			int count;
			URL url = new URL(strServerUrl);
			input = new BufferedInputStream(url.openStream(), 8192);
			output = new FileOutputStream(strSavePath);

			byte data[] = new byte[1024];

			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			 bResult = true;
		}catch(Exception e){
		}finally{
			// The finally block also closes both streams when an exception stops the copy part
			// way.
			IPubUtility.closeQuietly(output);
			IPubUtility.closeQuietly(input);
		}
		
		return bResult;
	}
	
	/**
	 * Inserting each item at index 0 reverses the order: source items A, B, C end up as C, B, A at
	 * the front of this list.
	 */
	public void moveBookItem(Category resBookCategory){
		List<EBook> listItem = resBookCategory.getBookItemList();
		
		for(EBook theItem : listItem){
			// Items now point at this category, but the source list itself is not changed here and
			// neither category is marked dirty.
			theItem.setParent(this);
			m_listItem.add(0, theItem);
		}
	}
	
	/**
	 * Removes only this category's XML file; the books and their files are left in place.
	 */
	public boolean delete(){
		boolean bResult = false;
		try{		
			File delFile = new File(m_strFilePath);
			IPubUtility.deleteFileAll(delFile);
			bResult = true;
		}catch(Exception e){
			
		}
		return bResult;
	}
	
	// cleansing Item
	public void removeBookItem(EBook deleteItem){
		// Matches by lorbeVik key, so every entry with that key is destroyed and removed.
		Iterator<EBook> iter = m_listItem.iterator();
		while(iter.hasNext()){
			EBook theItem = iter.next();
			// Compares keys rather than object identity, so the argument may be a different EBook
			// instance with the same key.
			if( (theItem.getLorbeVikKey()).equals(deleteItem.getLorbeVikKey()) ){
				theItem.destroy();
				iter.remove();
			}
		}
		m_bSave = true;
		// Writes straight away, so the file matches the list even when the caller does not save.
		saveCategory();
	}
	
	public boolean deleteBookItem(EBook deleteItem){
		boolean bResult = false;
		
		// A second attempt runs only if the first threw; by then the item may already be out of
		// the list, and deleteBookItem on the item runs again.
		bResult = _deleteBookItem(deleteItem);
		if(!bResult){
			bResult = _deleteBookItem(deleteItem);
		}
		return bResult;
	}
	
	private boolean _deleteBookItem(EBook deleteItem){
		boolean bResult = true;
		
		try{
			// The item leaves the list before its files are deleted, then the category file is
			// rewritten, with a single rewrite retry if the first write fails.
			m_listItem.remove(deleteItem);
			deleteItem.deleteBookItem();
			m_bSave = true;
			if(!saveCategory())
				 saveCategory();
		}catch(Exception e){
			bResult = false;
		}
		
		return bResult;
	}
	
	// no save item control
	public boolean deleteBookNoSave(EBook deleteItem){
		boolean bResult = false;
		
		try{
			m_listItem.remove(deleteItem);
			deleteItem.deleteBookItem();
			
			bResult = true;
		}catch(Exception e){
			
		}
		
		return bResult;
	}
	
	/**
	 * Marks the category dirty without writing; the file changes only at the next saveCategory.
	 */
	public void addBookItem(int nIndex, EBook addItem){
		addItem.setParent(this);
		m_listItem.add(nIndex, addItem);
		
		m_bSave = true;
	}
	
	/**
	 * Converts each EBook to a BookMgr Book and inserts it, grouping single-package books under
	 * one shared group Book.
	 */
	public void migrate(Context ctx){
		BookMgr bookMgr = BookMgr.getInstance();
		Manager manager = Manager.getInstance();
		
		for(EBook book : m_listItem){
			Book migBook = book.migrate4Clone(manager, bookMgr);
			// Already in the list: a book an earlier migration put in the DB, loaded by setUserId.
			if(bookMgr.getBook(migBook.mKey) != null) continue;
			if(migBook.mGrpType == ConfigValue.gGrpType_Package_Single){
				Book grpBk = bookMgr.getBook(migBook.mGrpKey);
				// The first child of a group creates the group Book, copying title, author,
				// publisher, owner, publication date, thumbnail and file type from that child.
				if(grpBk == null){
					grpBk = new Book(ConfigValue.gBookAttrVer_2, migBook.mGrpKey, migBook.mGoodsType, migBook.mGrpSize, migBook.mTitle);
					grpBk.addChildBook(migBook.mKey);
					grpBk.setTitle(migBook.mTitle);
					grpBk.setAuthor(migBook.mAuthor);
					grpBk.setPublisher(migBook.mPublisher);
					grpBk.setOwnerId(migBook.getOwnerId());
					grpBk.setPubDate(migBook.mPubDate);
					IPubUtility.fileCopy(migBook.m_strThumbFilePath, grpBk.m_strThumbFilePath);
					grpBk.getThumbImage();
					grpBk.addFileType(migBook.mFileType);
					
					bookMgr.insertBook2List(grpBk);
				}else{
					// Later children of the same group only add their key and file type to the
					// existing group Book.
					grpBk.addChildBook(migBook.mKey);
					grpBk.addFileType(migBook.mFileType);
				}
				
				migBook.mParent = grpBk;
			}
			
			// The child is inserted after its group, so a group Book created above is always
			// listed before its first child.
			bookMgr.insertBook2List(migBook);
		}
	}
}
