/*
 * Registers book files and synced book entries on the shelf that a BookMgr keeps in memory and in
 * its database. Each EPUB path loads the archive with EPubFileLoader and fills a Book from the
 * EPUB metadata or from caller or server values. It adds table-of-contents and spine entries,
 * creates the book's root folder, unzips the archive into it, and produces a cover and thumbnail.
 * It then writes the row with insertDB_Book before adding the book to the in-memory list.
 * Multi-volume goods are also linked to a package Book found by group key or created on the spot,
 * whose file size is recalculated last. The remaining methods register entries from a metadata
 * sync, download files over HTTP with progress, and migrate existing books by refreshing their
 * info from the content server.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.LanreRo.Eink.R;
import com.taltaria.epub2.EPubFileLoader;
import com.taltaria.epub2.Res.BookInfo;
import com.taltaria.epub2.Res.EBookChapter;
import com.taltaria.epub2.Res.EBookResInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.lorbevik.lorbevikViewer.library.dnBook.BookMetaItem;
import net.lorbevik.lorbevikViewer.library.dnBook.DownloadMetaLat;

/**
 * Holds only static methods and no state of its own. Every call reads and writes the BookMgr it is
 * given, except regDRMItem_NextBook, which looks the group up through BookMgr.getInstance().
 */
public class ImportBook {

	/**
	 * Turns a plain text file into a paged book. makeSyntaxTxtBooks writes the pages into the
	 * book's root folder and returns how many it wrote. Each page becomes one spine entry, and the
	 * Book is saved and listed only when at least one page was produced. Returns null when no page
	 * was produced.
	 */
	public static Book regItemTxts(Activity activity,String strBookKey, BookMgr manager,String strAbsoluteFilePath) {

		String strFileSize ="";
		// A text file has no EPUB identifier, so the absolute path is used as the identifier.
		String strIdentKey  = strAbsoluteFilePath;
		Book newItem =new Book(ConfigValue.gBookAttrVer_Current,strBookKey); 

		// A failure to read the size is not fatal; the book is registered with an empty size
		// string.
		try {
			File file = new File(strAbsoluteFilePath);
			strFileSize = IPubUtility.getFileSize_2MB(file);
		} catch (Exception ex) {
			strFileSize ="";
		}  

		// A standalone text book has no next volume ("0"), is a group of one keyed by its own key,
		// and has no parent package.
		newItem.mNxKey = "0";
		newItem.mGrpSize =1;
		newItem.mGrpKey = strBookKey;
		newItem.mOwnerId = manager.getUserId();
		newItem.mParent = null;
		newItem.mFileType = ConfigValue.gFileType_txt;
		// Although the file type is txt, the EPUB viewer type is set, and the pages generated
		// below are HTML files listed in the spine.
		newItem.mViewerType = ConfigValue.gViewerType_epub;
		newItem.mGrpType    = ConfigValue.gGrpType_Single;
		newItem.mGoodsType = ConfigValue.gGoodsType_ONE_VOLUME;

		// The file is already on the device, so no DRM version is set and the status goes straight
		// to download-done.
		newItem.setBuyType("Local");	 
		newItem.mDrmVer  = 0;
		newItem.changeBookStatus(ConfigValue.gBookStatus_Book_Download_Done);
		newItem.setFileSize(strFileSize);

		// Local text books get the unlimited rights-object date, given as a time value plus its
		// separate day and hour-minute strings.
		newItem.setRODate(ConfigValue.gROType_unlimit,
				IPubUtility.getTime(ConfigValue.gROType_unlimit_Date),
				ConfigValue.gROType_unlimit_Date_YMD,
				ConfigValue.gROType_unlimit_Date_HM);

		newItem.setTitle(IPubUtility.extractFileTitle(strAbsoluteFilePath));	
		// Author and description come from localized string resources, which is why this method
		// takes an Activity rather than any Context.
		String strUnknown = activity.getResources().getString(R.string.book_meta_author_unknown);
		newItem.setAuthor(strUnknown);		
		String strNoDes = activity.getResources().getString(R.string.book_meta_description_no);
		newItem.setDescription(strNoDes);
		newItem.setIdentifier(strIdentKey);

		// The folder must exist before makeSyntaxTxtBooks writes pages into it.
		String strDestinationPath = newItem.getDefRootPath();
		File fileDir = new File(strDestinationPath);
		if ( fileDir.exists() == false ) {
			fileDir.mkdirs();
		}

		// With zero pages the method returns before any DB or list insert, so the caller sees null
		// and nothing is registered.
		int nPageSize =RegBookItemHelper.makeSyntaxTxtBooks(strAbsoluteFilePath,strDestinationPath);
		if ( nPageSize == 0)
			return null;

		// Ids are "0000" followed by the unpadded index, so page 3 gets id "00003" and path
		// OPS/01/content_3.html, while page 12 gets "000012".
		for(int ix=1;ix<=nPageSize;ix++) {
			String strIndex= Integer.toString(ix);
			newItem.createSpineTocBySpine(1,"0000"+strIndex, "OPS/01/content_"+strIndex+".html","Toc_"+strIndex);
		}

		long curDateTime =IPubUtility.getTimeByCurrent();

		// The registration time is the current time; a recent time of 0 is stored for a book that
		// has just been added.
		newItem.setRegTimes(curDateTime);
		newItem.setRecentTime(0);

		// The DB row is written before the book joins the in-memory list, the same order every
		// register method here uses.
		manager.insertDB_Book(activity, newItem);
		manager.insertBook2List(newItem);

		return newItem;

	}


	/**
	 * Registers a local EPUB as an unlimited, single-volume book with reg type 1. Returns 0 on
	 * success, 1 when an EPUB with the same identifier is already on the shelf and 2 when the file
	 * cannot be loaded as an EPUB.
	 */
	public static int regItem(Context ctx,String strBookKey, BookMgr manager, String strAbsoluteFilePath, int nCoverWidth, int nCoverHeight) {

		// Fixed values for a local EPUB. The group key is the book's own key, there is no next
		// volume, and it is volume "1" of "1". Because goods type is one-volume, the private
		// overload never enters its package branch for this caller.
		String strEndDate = ConfigValue.gROType_unlimit_Date;
		String strGrpId = strBookKey;
		String strNextContentId = "0";
		String strContentIdex = "1";
		String strContentSize ="1";
		int    nFileType = ConfigValue.gFileType_epub;
		int    nNextFileType = ConfigValue.gFileType;
		int    nGrpType  = ConfigValue.gGrpType_Single;
		int    nGoodsType  = ConfigValue.gGoodsType_ONE_VOLUME;
		int    nRegType    =ConfigValue.gBuyType_Local;
		String strPkgName  ="";

		return regItem(ctx,strBookKey, manager, strAbsoluteFilePath, nCoverWidth,nCoverHeight,
				strEndDate, strGrpId, strNextContentId, strContentIdex, strContentSize,
				nFileType,nNextFileType,nGrpType,nGoodsType,nRegType,strPkgName);

	}	

	/**
	 * Shared worker for local EPUB registration. It stops early with code 2 or 1 before anything
	 * is written. Otherwise it builds the Book from the EPUB's own metadata, unzips the archive,
	 * saves cover and thumbnail, inserts the DB row, links a package when the goods type is not
	 * one-volume, and lists the book.
	 */
	private static int regItem(Context ctx,String strBookKey, BookMgr manager, String strAbsoluteFilePath, int nCoverWidth, int nCoverHeight,
			String strEndDate,String strGrpId,String strNextContentId,String strContentIdex,String strContentSize,
			int    nFileType, int    nNextFileType,int    nGrpType,int    nGoodsType,int    nRegType,String strPkgName) {

		// The empty identifier given to setIdentifier first is replaced further down by the EPUB's
		// trimmed identifier.
		String strIdentKey  ="";
		String strFileSize ="";

		// As with text books, a size that cannot be read is stored as an empty string rather than
		// aborting.
		try {
			File file = new File(strAbsoluteFilePath);
			strFileSize = IPubUtility.getFileSize_2MB(file);
		} catch (Exception ex) {
			strFileSize ="";
		}
		//解開檔案(帶cover),並將cover回存
		EPubFileLoader loader = new EPubFileLoader();

		// 2: the file could not be loaded as an EPUB
		if ( loader.loadEPub(strAbsoluteFilePath)== false) 
			return 2;

		// getBookInfo fills the BookInfo passed in; its identifier is then used for the duplicate
		// check before any Book is built.
		BookInfo bookInfo = new BookInfo();
		loader.getBookInfo(bookInfo);
		// 1: already on the shelf
		if ( manager.existBook_epub(bookInfo.m_strIdent.trim()) )
			return 1;
		// One timestamp is shared by the book and, when one is created or touched, its package, so
		// both show the same registration time.
		long curDateTime =IPubUtility.getTimeByCurrent();

		// The constructor gets DRM version 0 and the reg type passed in, which the public overload
		// fixes to the local buy type.
		Book newItem =new Book(ConfigValue.gBookAttrVer_Current,strBookKey,
				ConfigValue.gFileType_epub,ConfigValue.gViewerType_epub,
				nGrpType ,nGoodsType,0,manager.getUserId(),nRegType); 
		newItem.setIdentifier(strIdentKey);
		// Records group type, group key, next content id, volume index and volume count as passed
		// in.
		newItem.setBookInfoEx(nGrpType,strGrpId,strNextContentId,strContentIdex,strContentSize);
		newItem.setRODate(ConfigValue.gROType_unlimit,
				IPubUtility.getTime(ConfigValue.gROType_unlimit_Date),
				ConfigValue.gROType_unlimit_Date_YMD,
				ConfigValue.gROType_unlimit_Date_HM);

		newItem.setFileSize(strFileSize);
		// The viewer type comes from the EPUB's declared type string; only image-type books also
		// get the help guide UI turned on.
		newItem.setViewerType(bookInfo.m_strType);
		newItem.setReadDirection(bookInfo.m_strReadDirection);  
		if ( newItem.getViewerType() == ConfigValue.gViewerType_image) {
			newItem.setHelpGuideUiVisible(ConfigValue.gHelpGuideUi_Visible);
		}	
		newItem.setTitle(bookInfo.m_strTitle);
		newItem.setAuthor(bookInfo.m_strCreator);
		newItem.setPublisher(bookInfo.m_strPublisher);
		newItem.setIdentifier(bookInfo.m_strIdent.trim());
		newItem.setISBN(bookInfo.m_strIdentISBN.trim());
		newItem.setDescription(bookInfo.m_strDescription);
		newItem.setPubDate(bookInfo.m_strDate);

		newItem.setRegTimes(curDateTime);
		newItem.setRecentTime(0);

		newItem.changeBookStatus(ConfigValue.gBookStatus_Book_Download_Done);

		// The NCX tree is flattened into TOC entries three levels deep. Each source path is
		// prefixed with the archive's virtual path so it points inside the unzipped folder.
		// Chapters nested below the third level are not added.
		String strVirtualPath = loader.getVirtualPath();	 
		EBookChapter bookChap = loader.getBookChapter();
		if ( bookChap != null ) {  
			List<EBookChapter>  list = bookChap.getChildList();
			// An empty top-level list adds no TOC entries, but the spine is still built below.
			if ( list.size() != 0 ) {
				for(EBookChapter bkIt1 : list) {
					newItem.createNcxTocByNcx(bkIt1.getDepth(),bkIt1.getId(),strVirtualPath+bkIt1.getSrc(),bkIt1.getTitle());
					if (bkIt1.isHasChild() == true ) {
						List<EBookChapter>  listChild = bkIt1.getChildList();
						for(EBookChapter bkIt2 : listChild) {
							newItem.createNcxTocByNcx(bkIt2.getDepth(),bkIt2.getId(),strVirtualPath+bkIt2.getSrc(),bkIt2.getTitle());
							if (bkIt2.isHasChild() == true ) {
								List<EBookChapter>  listChild1 = bkIt2.getChildList();
								for(EBookChapter bkIt3 : listChild1) {
									newItem.createNcxTocByNcx(bkIt3.getDepth(),bkIt3.getId(),strVirtualPath+bkIt3.getSrc(),bkIt3.getTitle());
								}
							}
						}
					}
				}
			}	

			// Spine entries are added only when getSpineEx reports success; each gets level 1, its
			// manifest id, its path inside the ZIP and no title.
			List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
			boolean bResult = loader.getSpineEx(listSpineEx);
			if ( bResult == true ) {
				if ( listSpineEx.size() > 0 ) {
					for( EBookResInfo.BookItemEx bItt : listSpineEx) {
						newItem.createSpineTocBySpine(1,bItt.m_strId, bItt.m_strZIPFilePath,"");
					}
				}
			}							 
		} else {
			
			// Without a chapter tree the book still gets its spine, so it stays readable even with
			// no TOC.
			List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
			boolean bResult = loader.getSpineEx(listSpineEx);
			
			if ( bResult == true ) {
				if ( listSpineEx.size() > 0 ) {
					for( EBookResInfo.BookItemEx bItt : listSpineEx) {
						newItem.createSpineTocBySpine(1,bItt.m_strId, bItt.m_strZIPFilePath,"");
					}
				}
			}	
		 }


		// Unzipping needs the destination folder, so it is created first when missing.
		String strDestinationPath = newItem.getDefRootPath();
		File fileDir = new File(strDestinationPath);
		if ( fileDir.exists() == false ) {
			fileDir.mkdirs();
		}

		RegBookItemHelper.unzipFolder(strAbsoluteFilePath, strDestinationPath);

		// A cover declared in the metadata wins over the cover path found otherwise. Either one is
		// joined to the root folder and virtual path to reach the extracted file.
		String strResourcePath ="";
		if ( bookInfo.m_strMetaCoverPath.equals("")== false) {
			strResourcePath = newItem.getDefRootPath()+loader.getVirtualPath()+bookInfo.m_strMetaCoverPath;
		}else {
			strResourcePath = newItem.getDefRootPath()+loader.getVirtualPath()+bookInfo.m_strCoverPath;
		}

		boolean isSaveCoverImg = false;
		// The full cover is saved first, and the thumbnail is derived from that saved cover only
		// when the first save succeeded. Any exception here leaves the book without a cover but
		// does not stop registration.
		try {
			if ( strResourcePath.equals("") == false) {
				isSaveCoverImg = IPubUtility.saveImage(strResourcePath,newItem.getCoverPath(), 1280);
			}

			if ( isSaveCoverImg ) {
				IPubUtility.saveImage(newItem.getCoverPath(), newItem.getThumbPath(), nCoverWidth, nCoverHeight);
			}
		} catch (Exception ex) {
			isSaveCoverImg = false;
		}

		Book newPackageItem =null;

		if ( newItem != null ) {
			// Image-type books have their resource images extracted before the DB insert.
			if ( newItem.getViewerType() == ConfigValue.gViewerType_image )
				newItem.extractResImg();
			manager.insertDB_Book(ctx, newItem);
		}

		// Multi-volume goods hang under a package Book found by group key. A missing package is
		// created, given this volume's author, publisher and date, and saved to the DB. An
		// existing package is only updated in memory.
		if (nGoodsType != ConfigValue.gGoodsType_ONE_VOLUME) {  
			newPackageItem = manager.getBook(strGrpId);
			if (newPackageItem == null) {
				// Integer.parseInt throws NumberFormatException when strContentSize is not a
				// decimal number, which aborts registration after the book's row was already
				// written.
				newPackageItem = new Book(ConfigValue.gBookAttrVer_Current,strGrpId,nGoodsType,
						Integer.parseInt(strContentSize),strPkgName); 
				newPackageItem.addChildBook(strBookKey);	
				newPackageItem.setAuthor(bookInfo.m_strCreator);
				newPackageItem.setPublisher(bookInfo.m_strPublisher);
				newPackageItem.setPubDate(bookInfo.m_strDate);
				newPackageItem.setOwnerId(manager.getUserId());
				newPackageItem.mGoodsType = nGoodsType;

				newPackageItem.setRegTimes(curDateTime);
				newPackageItem.setRecentTime(0);				

				// For the package thumbnail the cover path stays relative to the archive, because
				// loader.saveThumbImage reads it from the loaded EPUB rather than from the
				// unzipped folder.
				if ( bookInfo.m_strMetaCoverPath.equals("") == false) {
					strResourcePath = bookInfo.m_strMetaCoverPath;
				}else {
					strResourcePath = bookInfo.m_strCoverPath;
				}

				if ( strResourcePath.equals("")== false) {						
					loader.saveThumbImage(strResourcePath, newPackageItem.getThumbPath(), nCoverWidth, nCoverHeight);
				}

				manager.insertDB_Book(ctx, newPackageItem);
				newPackageItem.addFileType(newItem.mFileType);
			} else { 
				newPackageItem.setRegTimes(curDateTime);
				newPackageItem.addChildBook(strBookKey);
				newPackageItem.addFileType(newItem.mFileType);
			}
			// The parent link is set before the book enters the in-memory list, so the list never
			// holds a volume without its package.
			newItem.mParent = newPackageItem;
		}

		manager.insertBook2List(newItem);

		// The package's file size is recalculated only after the new volume is listed, so the sum
		// can include it.
		if ( newPackageItem != null ){
			newPackageItem.reCalcFileSize(manager);
		}

		return 0;
	}


	/**
	 * Registers the next volume of a group that is already on the shelf. It returns null when that
	 * group book is not found or when the content server does not answer with success. Book data
	 * comes from the server response, with reading fields added from the EPUB. The volume always
	 * joins the existing group and never creates a package.
	 */
	public static Book regDRMItem_NextBook(Context ctx,String strBookKey, BookMgr manager, String strAbsoluteFilePath,  int nCoverWidth, int nCoverHeight,
			String strEndDate,String strGrpId,String strNextContentId,String strContentIdex,String strContentSize,
			String strFileType, String strNextFileType) {

		Book newItem =null;
		// Starts at the success code so only the server call can change it.
		int nResultCode =ConfigValue.RC_RO_Succ;

		Book grpBook = BookMgr.getInstance().getBook(strGrpId);
		if ( grpBook  == null )
			return null;

		StringBuilder sbBookInfo =new StringBuilder();
		// One server request for this single book key, sent with the manager's device id and user
		// id; the response text lands in sbBookInfo.
		nResultCode = ContentServer.getBookInfo(sbBookInfo,manager.getDeviceId(),strBookKey,manager.getUserId());
		if ( nResultCode != ConfigValue.RC_RO_Succ)
			return null;


		newItem= new Book(ConfigValue.gBookAttrVer_Current,strBookKey);                    
		ParseBookInfo parseBookInfo =new ParseBookInfo();
		// parseBookInfo writes the server's book data into newItem; this method itself sets no
		// title, author or publisher.
		parseBookInfo.parseBookInfo(newItem,manager,sbBookInfo.toString(), false);

		// Group fields come from the existing group: its size, its key as the group key, and the
		// group itself as parent.
		newItem.mNxKey = strNextContentId;
		newItem.mGrpSize = grpBook.mGrpSize;
		newItem.mGrpKey = strGrpId;
		newItem.mOwnerId = manager.getUserId();
		newItem.mParent = grpBook;


		//解開檔案(帶cover),並將cover回存
		EPubFileLoader loader = new EPubFileLoader();
		loader.loadEPub(strAbsoluteFilePath);

		BookInfo bookInfo = new BookInfo();
		loader.getBookInfo(bookInfo);

		// Identifier, ISBN, description and date come from the EPUB, layered over what the server
		// response set.
		String strIdentKey =  bookInfo.m_strIdent.trim();
		newItem.setViewerType(bookInfo.m_strType);
		newItem.setReadDirection(bookInfo.m_strReadDirection); 
		if ( newItem.getViewerType() == ConfigValue.gViewerType_image)
			newItem.setHelpGuideUiVisible(ConfigValue.gHelpGuideUi_Visible);

		newItem.setIdentifier(strIdentKey);	    
		newItem.setISBN(bookInfo.m_strIdentISBN.trim());
		newItem.setDescription(bookInfo.m_strDescription);
		newItem.setPubDate(bookInfo.m_strDate);

		long curDateTime =IPubUtility.getTimeByCurrent();
		newItem.setRegTimes(curDateTime);
		newItem.setRecentTime(0);

		// Builds the TOC and spine the same way as local registration: three NCX levels under the
		// virtual path, then spine entries when getSpineEx succeeds.
		String strVirtualPath = loader.getVirtualPath();	 
		EBookChapter bookChap = loader.getBookChapter();
		if ( bookChap != null ) {  
			List<EBookChapter>  list = bookChap.getChildList();
			if ( list.size() != 0 ) {
				for(EBookChapter bkIt1 : list) {
					newItem.createNcxTocByNcx(bkIt1.getDepth(),bkIt1.getId(),strVirtualPath+bkIt1.getSrc(),bkIt1.getTitle());
					if (bkIt1.isHasChild() == true ) {
						List<EBookChapter>  listChild = bkIt1.getChildList();
						for(EBookChapter bkIt2 : listChild) {
							newItem.createNcxTocByNcx(bkIt2.getDepth(),bkIt2.getId(),strVirtualPath+bkIt2.getSrc(),bkIt2.getTitle());
							if (bkIt2.isHasChild() == true ) {
								List<EBookChapter>  listChild1 = bkIt2.getChildList();
								for(EBookChapter bkIt3 : listChild1) {
									newItem.createNcxTocByNcx(bkIt3.getDepth(),bkIt3.getId(),strVirtualPath+bkIt3.getSrc(),bkIt3.getTitle());
								}
							}
						}
					}
				}
			}

			List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
			boolean bResult2 = loader.getSpineEx(listSpineEx);
			if ( bResult2 == true ) {
				if ( listSpineEx.size() > 0 ) {
					for( EBookResInfo.BookItemEx bItt : listSpineEx) {
						newItem.createSpineTocBySpine(1,bItt.m_strId, bItt.m_strZIPFilePath,"");
					}
				}
			}							 
		} else {
			List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
			boolean bResult2 = loader.getSpineEx(listSpineEx);
			
			if ( bResult2 == true ) {
				if ( listSpineEx.size() > 0 ) {
					for( EBookResInfo.BookItemEx bItt : listSpineEx) {
						newItem.createSpineTocBySpine(1,bItt.m_strId, bItt.m_strZIPFilePath,"");
					}
				}
			}	

		 }
		
		// The archive is unzipped into the book's root folder, which is created first when
		// missing.
		String strDestinationPath = newItem.getDefRootPath();
		File fileDir = new File(strDestinationPath);
		if ( fileDir.exists() == false ) {
			fileDir.mkdirs();
		}
		RegBookItemHelper.unzipFolder(strAbsoluteFilePath, strDestinationPath);


		// The cover is first downloaded from the URL held in mTempCoverFilePath. If that fails,
		// makeCover builds it from the archive using the first non-empty of cover path, thumbnail
		// path and meta cover path. For example, an empty cover path with a thumbnail path set
		// picks the thumbnail.
		boolean brt1 =getDownloadFromUrl(newItem.mTempCoverFilePath,newItem.m_strCoverFilePath);
		if (brt1==false) {
			String strCover ="";
			if ( bookInfo.m_strCoverPath.equals("") == false) {
				strCover = bookInfo.m_strCoverPath;
			} else { 	
				if ( bookInfo.m_strCoverThumnailPath.equals("") == false) {
					strCover = bookInfo.m_strCoverThumnailPath;
				} else {
					if ( bookInfo.m_strMetaCoverPath.equals("") == false) {
						strCover =bookInfo.m_strMetaCoverPath;  
					}	
				}
			}
			newItem.makeCover(manager.getUserId(),manager.getDeviceId(), loader.getVirtualPath()+bookInfo.m_strCoverPath,
					loader.getVirtualPath()+strCover,nCoverWidth, nCoverHeight);
		}		
		// The thumbnail is regenerated from whatever cover file now exists, then loaded with
		// getThumbImage.
		IPubUtility.saveImage(newItem.getCoverPath(), newItem.getThumbPath(), nCoverWidth, nCoverHeight);
		newItem.getThumbImage();

		Book newPackageItem =null;

		if ( newItem != null )  {
			// Image-type volumes here always use the DRM extraction, which needs the manager.
			if ( newItem.getViewerType() == ConfigValue.gViewerType_image )
				newItem.extractResDrmImg(manager);
			// The group gets this registration time and the new child before the volume is listed;
			// the DB row is written in between.
			newPackageItem = grpBook;    
			newItem.mParent = newPackageItem;    
			newPackageItem.setRegTimes(curDateTime);           
			manager.insertDB_Book(ctx, newItem);
			newPackageItem.addChildBook(strBookKey);
			manager.insertBook2List(newItem);
		}
		else
			return null;

		// Size is recalculated after the volume is listed, then the volume's file type is added to
		// the group.
		if ( newPackageItem != null ){
			newPackageItem.reCalcFileSize(manager);
			newPackageItem.addFileType(newItem.mFileType);
		}


		return newItem;

	}

	/**
	 * Registers a downloaded store book. Display metadata, file size, URLs and rights come from
	 * the caller, and reading structure comes from the EPUB. The book gets the configured DRM
	 * version, and a rent or flat-rate reg type gets a limited rights date. Multi-volume goods
	 * join or create their package the same way as local registration. Here the package takes
	 * title, author, publisher, buy type and conclude flag from the parameters.
	 */
	public static Book regDRMItem(Context ctx,String strBookKey, BookMgr manager, String strAbsoluteFilePath                                
			, int nCoverWidth, int nCoverHeight
			,String strEndDate          // content date
			,String strGrpId          // book grp id
			,String strNextContentId  // next content id
			,String strContentIdex    // book index
			,String strContentSize    // total book size
			,String strFileType       // now book file typ
			,String strNextFileType   // next book file type
			,String strPackageTitle   //用 strGrpId 去取書的title, grp id
			,String strPackageAuthor  //用 strGrpId 去取書的 auther 
			,String strPackagePublisher  //用 strGrpId 去取書的 Publisher 
			,String strPackageCoverFileUrl  //用 strGrpId 去取書的 grp cover
			,String strPackageThumbFileUrl  //用 strGrpId 去取書的 grp thumnail file 
			,String strBookTitle //用 strBookKey 去取書的 title, book id  
			,String strBookAuthor
			,String strBookPublisher
			,String strBookCoverFileUrl
			,String strBookThumbFileUrl  // 用 strBookKey 去取書的 book thumnail file 
			,int    nGoodsType
			,int    nRegType
			,String strFileSize //用 strBookKey 去取書的 filesize
			,int    nGrpType   // 表示为单本书还是多本漫画
			,int    nGrpConclude
	) {



		EPubFileLoader loader = new EPubFileLoader();
		// The result of loadEPub is not checked; the following reads rely on whatever the loader
		// holds.
		loader.loadEPub(strAbsoluteFilePath);

		BookInfo bookInfo = new BookInfo();
		loader.getBookInfo(bookInfo);


		String strIdentKey =  bookInfo.m_strIdent.trim();
		long curDateTime =IPubUtility.getTimeByCurrent();

		Book newItem =new Book(ConfigValue.gBookAttrVer_Current,strBookKey,
				strGrpId,                                                     
				ConfigValue.gFileType_epub,ConfigValue.gViewerType_epub,
				nGrpType,nGoodsType,ConfigValue.gDrmVerInt,
				manager.getUserId(),nRegType,strFileSize); 


		newItem.setRegTimes(curDateTime);
		newItem.setRecentTime(0);

		newItem.setBookInfoEx(nGrpType,strGrpId,strNextContentId,strContentIdex,strContentSize);

		// reg types 113 and 114 carry an expiry date
		if (nRegType == ConfigValue.gBuyType_Store_Rent || nRegType == ConfigValue.gBuyType_Store_Flatrate) {
			// strEndDate must hold at least 16 characters. The first 10 become the day part and
			// characters 11 to 15 the hour-minute part, skipping the separator at index 10. A
			// shorter string throws StringIndexOutOfBoundsException.
			newItem.setRODate(ConfigValue.gROType_limited,
					IPubUtility.getTimeByYMDHM(strEndDate),
					strEndDate.substring(0,10), strEndDate.substring(11,16));
		}else {
			newItem.setRODate(ConfigValue.gROType_unlimit,
					IPubUtility.getTime(ConfigValue.gROType_unlimit_Date),
					ConfigValue.gROType_unlimit_Date_YMD,
					ConfigValue.gROType_unlimit_Date_HM);
		}

		newItem.setViewerType(bookInfo.m_strType);
		newItem.setReadDirection(bookInfo.m_strReadDirection);  
		if ( newItem.getViewerType() == ConfigValue.gViewerType_image) {
			newItem.setHelpGuideUiVisible(ConfigValue.gHelpGuideUi_Visible);
		}

		// Title, author and publisher are the store values from the parameters; only identifier,
		// ISBN, description and date are taken from the EPUB.
		newItem.setTitle(strBookTitle);
		newItem.setAuthor(strBookAuthor);
		newItem.setPublisher(strBookPublisher);

		newItem.setIdentifier(strIdentKey);		        
		newItem.setISBN(bookInfo.m_strIdentISBN.trim());
		newItem.setDescription(bookInfo.m_strDescription);
		newItem.setPubDate(bookInfo.m_strDate);
		newItem.changeBookStatus(ConfigValue.gBookStatus_Book_Download_Done);

		// TOC and spine are built as in the other EPUB paths: NCX entries three levels deep under
		// the virtual path, then spine items when getSpineEx succeeds.
		String strVirtualPath = loader.getVirtualPath();	 
		EBookChapter bookChap = loader.getBookChapter();
		if ( bookChap != null ) {  
			List<EBookChapter>  list = bookChap.getChildList();
			if ( list.size() != 0 ) {
				for(EBookChapter bkIt1 : list) {
					newItem.createNcxTocByNcx(bkIt1.getDepth(),bkIt1.getId(),strVirtualPath+bkIt1.getSrc(),bkIt1.getTitle());
					if (bkIt1.isHasChild() == true ) {
						List<EBookChapter>  listChild = bkIt1.getChildList();
						for(EBookChapter bkIt2 : listChild) {
							newItem.createNcxTocByNcx(bkIt2.getDepth(),bkIt2.getId(),strVirtualPath+bkIt2.getSrc(),bkIt2.getTitle());
							if (bkIt2.isHasChild() == true ) {
								List<EBookChapter>  listChild1 = bkIt2.getChildList();
								for(EBookChapter bkIt3 : listChild1) {
									newItem.createNcxTocByNcx(bkIt3.getDepth(),bkIt3.getId(),strVirtualPath+bkIt3.getSrc(),bkIt3.getTitle());
								}
							}
						}
					}
				}
			}	
			List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
			boolean bResult = loader.getSpineEx(listSpineEx);
			if ( bResult == true ) {
				if ( listSpineEx.size() > 0 ) {
					for( EBookResInfo.BookItemEx bItt : listSpineEx) {
						newItem.createSpineTocBySpine(1,bItt.m_strId, bItt.m_strZIPFilePath,"");
					}
				}
			}							 
		} else {
			
			List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
			boolean bResult2 = loader.getSpineEx(listSpineEx);
			
			if ( bResult2 == true ) {
				if ( listSpineEx.size() > 0 ) {
					for( EBookResInfo.BookItemEx bItt : listSpineEx) {
						newItem.createSpineTocBySpine(1,bItt.m_strId, bItt.m_strZIPFilePath,"");
					}
				}
			}	
		 }


		String strDestinationPath = newItem.getDefRootPath();
		File fileDir = new File(strDestinationPath);
		if ( fileDir.exists() == false ) {
			fileDir.mkdirs();
		}

		RegBookItemHelper.unzipFolder(strAbsoluteFilePath, strDestinationPath);
		// Cover sources are tried in order: the book's cover URL, then the package thumbnail URL,
		// then makeCover from the archive's cover, thumbnail or meta cover path.
		boolean brt1 =false;
		brt1 =getDownloadFromUrl(strBookCoverFileUrl,newItem.m_strCoverFilePath);
		if ( brt1 == false )
			brt1 = getDownloadFromUrl(strPackageThumbFileUrl,newItem.m_strCoverFilePath);

		if (brt1 ==false) {
			String strCover ="";
			if ( bookInfo.m_strCoverPath.equals("") == false) {
				strCover = bookInfo.m_strCoverPath;
			} else { 	
				if ( bookInfo.m_strCoverThumnailPath.equals("") == false) {
					strCover = bookInfo.m_strCoverThumnailPath;
				} else {
					if ( bookInfo.m_strMetaCoverPath.equals("") == false) {
						strCover =bookInfo.m_strMetaCoverPath;  
					}	
				}
			}
			newItem.makeCover(manager.getUserId(),manager.getDeviceId(), loader.getVirtualPath()+bookInfo.m_strCoverPath,
					loader.getVirtualPath()+strCover,nCoverWidth, nCoverHeight);
		}

		// The thumbnail is regenerated from the cover path whichever source produced the cover.
		IPubUtility.saveImage(newItem.getCoverPath(), newItem.getThumbPath(), nCoverWidth, nCoverHeight);
		newItem.getThumbImage();

		if ( newItem != null ) {
			if ( newItem.getViewerType() == ConfigValue.gViewerType_image )
				newItem.extractResDrmImg(manager);
			manager.insertDB_Book(ctx, newItem);
		}
		Book newPackageItem =null;
		// A new package is saved to the DB and listed at once. It takes its cover from the package
		// cover URL, falling back to the package thumbnail URL, and a thumbnail is saved only when
		// one of them downloaded. An existing package gets the new conclude flag and time, and
		// updateBookRO writes that change back before the child is added.
		if (nGoodsType != ConfigValue.gGoodsType_ONE_VOLUME) {  
			newPackageItem = manager.getBook(strGrpId);
			if (newPackageItem == null) {
				newPackageItem = new Book(ConfigValue.gBookAttrVer_Current,strGrpId,
						nGoodsType,Integer.parseInt(strContentSize),strPackageTitle);
				newPackageItem.setRegTimes(curDateTime);
				newPackageItem.setRecentTime(0);
				newPackageItem.addChildBook(strBookKey);				
				newPackageItem.setTitle(strPackageTitle);
				newPackageItem.setAuthor(strPackageAuthor);
				newPackageItem.setPublisher(strPackagePublisher);
				newPackageItem.setOwnerId(manager.getUserId());
				newPackageItem.setPubDate(bookInfo.m_strDate);
				newPackageItem.mBuyType =nRegType;
				newPackageItem.mGrpConclude = nGrpConclude;

				brt1 = getDownloadFromUrl(strPackageCoverFileUrl,newPackageItem.m_strCoverFilePath);
				if ( brt1 == false) {
					brt1 = getDownloadFromUrl(strPackageThumbFileUrl,newPackageItem.m_strCoverFilePath);                		
				}
				if ( brt1 )
					IPubUtility.saveImage(newPackageItem.m_strCoverFilePath, newPackageItem.m_strThumbFilePath
							, nCoverWidth, nCoverHeight);
				newPackageItem.getThumbImage();

				manager.insertDB_Book(ctx, newPackageItem);               	
				manager.insertBook2List(newPackageItem);
			} else {
				newPackageItem.mGrpConclude = nGrpConclude;
				newPackageItem.setRegTimes(curDateTime);				
				manager.updateBookRO(ctx, newPackageItem);                	
				newPackageItem.addChildBook(strBookKey);
			}

				// Runs for both new and existing packages: the volume's file type joins the
				// package and the volume points to it as parent.
				newPackageItem.addFileType(newItem.mFileType);
				newItem.mParent = newPackageItem;

		}

		manager.insertBook2List(newItem);

		if ( newPackageItem != null ){
			newPackageItem.reCalcFileSize(manager);
		}

		return newItem;


	}


	/**
	 * Registers a preloaded EPUB with the same parameter list and flow as regDRMItem. The
	 * differences are DRM version 0 in the constructor, an unlimited rights date for every reg
	 * type, and a single cover URL for the book and one for the package.
	 */
	public static Book regPreloadItem(Context ctx,String strBookKey, BookMgr manager, String strAbsoluteFilePath                                
			, int nCoverWidth, int nCoverHeight
			,String strEndDate          // content date
			,String strGrpId          // book grp id
			,String strNextContentId  // next content id
			,String strContentIdex    // book index
			,String strContentSize    // total book size
			,String strFileType       // now book file typ
			,String strNextFileType   // next book file type
			,String strPackageTitle   //用 strGrpId 去取書的title, grp id
			,String strPackageAuthor  //用 strGrpId 去取書的 auther 
			,String strPackagePublisher  //用 strGrpId 去取書的 Publisher 
			,String strPackageCoverFileUrl  //用 strGrpId 去取書的 grp cover
			,String strPackageThumbFileUrl  //用 strGrpId 去取書的 grp thumnail file 
			,String strBookTitle //用 strBookKey 去取書的 title, book id  
			,String strBookAuthor
			,String strBookPublisher
			,String strBookCoverFileUrl
			,String strBookThumbFileUrl  //用 strBookKey 去取書的 book thumnail file 
			,int    nGoodsType
			,int    nRegType
			,String strFileSize //用 strBookKey 去取書的 filesize
			,int    nGrpType   // 表示为单本书还是多本漫画
			,int    nGrpConclude
	) {


		EPubFileLoader loader = new EPubFileLoader();
		// As in regDRMItem, loadEPub's result is not checked before reading the book info.
		loader.loadEPub(strAbsoluteFilePath);

		BookInfo bookInfo = new BookInfo();
		loader.getBookInfo(bookInfo);

		String strIdentKey =  bookInfo.m_strIdent.trim();
		long curDateTime =IPubUtility.getTimeByCurrent();
		Book newItem =new Book(ConfigValue.gBookAttrVer_Current,strBookKey,
				strGrpId,                                                     
				ConfigValue.gFileType_epub,ConfigValue.gViewerType_epub,
				nGrpType,nGoodsType,0,
				manager.getUserId(),nRegType,strFileSize); 

		newItem.setRegTimes(curDateTime);
		newItem.setRecentTime(0);

		newItem.setBookInfoEx(nGrpType,strGrpId,strNextContentId,strContentIdex,strContentSize);	
		newItem.setRODate(ConfigValue.gROType_unlimit,
				IPubUtility.getTime(ConfigValue.gROType_unlimit_Date),
				ConfigValue.gROType_unlimit_Date_YMD,
				ConfigValue.gROType_unlimit_Date_HM);
		newItem.setViewerType(bookInfo.m_strType);
		newItem.setReadDirection(bookInfo.m_strReadDirection); 
		newItem.changeBookStatus(ConfigValue.gBookStatus_Book_Download_Done);		
		if ( newItem.getViewerType() == ConfigValue.gViewerType_image) {
			newItem.setHelpGuideUiVisible(ConfigValue.gHelpGuideUi_Visible);
		}
		newItem.setTitle(strBookTitle);
		newItem.setAuthor(strBookAuthor);
		newItem.setPublisher(strBookPublisher);

		newItem.setIdentifier(strIdentKey);		        
		newItem.setISBN(bookInfo.m_strIdentISBN.trim());
		newItem.setDescription(bookInfo.m_strDescription);
		newItem.setPubDate(bookInfo.m_strDate);

		// TOC and spine are built exactly as in the other EPUB paths.
		String strVirtualPath = loader.getVirtualPath();	 
		EBookChapter bookChap = loader.getBookChapter();
		if ( bookChap != null ) {  
			List<EBookChapter>  list = bookChap.getChildList();
			if ( list.size() != 0 ) {
				for(EBookChapter bkIt1 : list) {
					newItem.createNcxTocByNcx(bkIt1.getDepth(),bkIt1.getId(),strVirtualPath+bkIt1.getSrc(),bkIt1.getTitle());
					if (bkIt1.isHasChild() == true ) {
						List<EBookChapter>  listChild = bkIt1.getChildList();
						for(EBookChapter bkIt2 : listChild) {
							newItem.createNcxTocByNcx(bkIt2.getDepth(),bkIt2.getId(),strVirtualPath+bkIt2.getSrc(),bkIt2.getTitle());
							if (bkIt2.isHasChild() == true ) {
								List<EBookChapter>  listChild1 = bkIt2.getChildList();
								for(EBookChapter bkIt3 : listChild1) {
									newItem.createNcxTocByNcx(bkIt3.getDepth(),bkIt3.getId(),strVirtualPath+bkIt3.getSrc(),bkIt3.getTitle());
								}
							}
						}
					}
				}
			}	
			List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
			boolean bResult = loader.getSpineEx(listSpineEx);
			if ( bResult == true ) {
				if ( listSpineEx.size() > 0 ) {
					for( EBookResInfo.BookItemEx bItt : listSpineEx) {
						newItem.createSpineTocBySpine(1,bItt.m_strId, bItt.m_strZIPFilePath,"");
					}
				}
			}							 
		} else {
			
			List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
			boolean bResult2 = loader.getSpineEx(listSpineEx);
			
			if ( bResult2 == true ) {
				if ( listSpineEx.size() > 0 ) {
					for( EBookResInfo.BookItemEx bItt : listSpineEx) {
						newItem.createSpineTocBySpine(1,bItt.m_strId, bItt.m_strZIPFilePath,"");
					}
				}
			}	
		 }


		String strDestinationPath = newItem.getDefRootPath();
		File fileDir = new File(strDestinationPath);
		if ( fileDir.exists() == false ) {
			fileDir.mkdirs();
		}

		RegBookItemHelper.unzipFolder(strAbsoluteFilePath, strDestinationPath);

		// Only the book's cover URL is tried before falling back to the archive's cover, thumbnail
		// or meta cover path.
		boolean brt1d =getDownloadFromUrl(strBookCoverFileUrl,newItem.m_strCoverFilePath);
		if (brt1d==false) {
			String strCover = "";
			if ( bookInfo.m_strCoverPath.equals("") == false) {
				strCover = bookInfo.m_strCoverPath;
			} else { 	
				if ( bookInfo.m_strCoverThumnailPath.equals("") == false) {
					strCover = bookInfo.m_strCoverThumnailPath;
				} else {
					if ( bookInfo.m_strMetaCoverPath.equals("") == false) {
						strCover =bookInfo.m_strMetaCoverPath;  
					}	
				}
			}
			newItem.makeCover(manager.getUserId(),manager.getDeviceId(), loader.getVirtualPath()+bookInfo.m_strCoverPath,
					loader.getVirtualPath()+strCover,nCoverWidth, nCoverHeight);
		}
		IPubUtility.saveImage(newItem.getCoverPath(), newItem.getThumbPath(), nCoverWidth, nCoverHeight);
		newItem.getThumbImage();

		if ( newItem != null ) {
			if ( newItem.getViewerType() == ConfigValue.gViewerType_image )
				if (newItem.isDrm()) newItem.extractResDrmImg(manager); else newItem.extractResImg();
			manager.insertDB_Book(ctx, newItem);
		}

		Book newPackageItem =null;
		if (nGoodsType != ConfigValue.gGoodsType_ONE_VOLUME) { 	 
			newPackageItem = manager.getBook(strGrpId); 
			if (newPackageItem == null) {
				newPackageItem = new Book(ConfigValue.gBookAttrVer_Current,strGrpId,
						nGoodsType,Integer.parseInt(strContentSize),strPackageTitle); 

				newPackageItem.setRegTimes(curDateTime);
				newPackageItem.setRecentTime(0);
				newPackageItem.addChildBook(strBookKey);
				newPackageItem.setTitle(strPackageTitle);
				newPackageItem.setAuthor(strPackageAuthor);
				newPackageItem.setPublisher(strPackagePublisher);
				newPackageItem.setOwnerId(manager.getUserId());
				newPackageItem.setPubDate(bookInfo.m_strDate);

				newPackageItem.mBuyType =nRegType;
				newPackageItem.mGrpConclude = nGrpConclude;

				// The package cover is tried from its cover URL only, and the thumbnail is saved
				// only when that download succeeded.
				if (getDownloadFromUrl(strPackageCoverFileUrl,newPackageItem.m_strCoverFilePath)) { 
					IPubUtility.saveImage(newPackageItem.m_strCoverFilePath, newPackageItem.m_strThumbFilePath
							, nCoverWidth, nCoverHeight);
				}

				newPackageItem.getThumbImage();

				manager.insertDB_Book(ctx, newPackageItem);
				manager.insertBook2List(newPackageItem);
			} else {
				newPackageItem.mGrpConclude = nGrpConclude;
				newPackageItem.setRegTimes(curDateTime);				
				manager.updateBookRO(ctx, newPackageItem);                	
				newPackageItem.addChildBook(strBookKey);  
			}


				newPackageItem.addFileType(newItem.mFileType); 
				newItem.mParent = newPackageItem;
		}

		manager.insertBook2List(newItem);

		if ( newPackageItem != null ){
			newPackageItem.reCalcFileSize(manager);
		}

		return newItem;


	}

	/**
	 * Copies whatever the URL returns into strSavePath and returns true only when the whole stream
	 * was written. Any exception, including a null or malformed URL, gives false. The finally
	 * block closes both streams again, which covers the paths where an exception skips the
	 * explicit closes.
	 */
	public static boolean getDownloadFromUrl(String strServerUrl,String strSavePath) {
		int count;
		boolean bRt =false;
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(strServerUrl);
			// input stream to read file - with 8k buffer
			input = new BufferedInputStream(url.openStream(), 8192);
			// Output stream to write file
			output = new FileOutputStream(strSavePath);
			byte data[] = new byte[1024];
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			bRt =true;
		} catch (Exception e) {
			 bRt =false;
		} finally {
			IPubUtility.closeQuietly(output);
			IPubUtility.closeQuietly(input);
		}
		return bRt;
	}

	/**
	 * Registers a group entry from synced metadata. An existing group is only marked in metaInfo
	 * as existing and handed back. A new one is built by BookFactory, saved to the DB and the
	 * list, and then has its thumbnail downloaded. The thumbnail result sets the download-done or
	 * download-error status.
	 */
	public static Book regMetaGroupItem(Context ctx,DownloadMetaLat syncLat, long curDateTime,       
			BookMetaItem metaInfo,            
			BookMgr manager,
			int nCoverWidth, int nCoverHeight) {

		Book grpBk = manager.getBook(metaInfo.mKey);             

		if ( grpBk != null ) {  //handle exist book

			// metaInfo records which Book it produced and whether it already existed, so the
			// caller can tell a reused entry from a new one.
			metaInfo.mExistBook = true;
			metaInfo.mCratedBook = grpBk;

		} else {  // new book

			grpBk = BookFactory.create4GroupMeta(metaInfo.mKey);
			metaInfo.mCratedBook = grpBk;
			grpBk.setRegTimes(curDateTime);
			grpBk.setRecentTime(0);      
			grpBk.setTitle(metaInfo.mTitle);
			grpBk.setAuthor(metaInfo.mAuthor);
			grpBk.setPublisher(metaInfo.mPublisher);
			grpBk.setOwnerId(manager.getUserId());               

			// Buy type, conclude flag, group size, goods type and adult flag are copied straight
			// from the synced metadata.
			grpBk.setBuyType(metaInfo.mBuyType);              
			grpBk.setConclude(metaInfo.mConclude);
			grpBk.setGroupSize(metaInfo.mBkGrpSize);
			grpBk.setGoodsType(metaInfo.mGoodsType);
			grpBk.setAdult(metaInfo.mAdult);

			manager.insertDB_MetaGrpItem(ctx, grpBk);               
			manager.insertBook2List(grpBk);

			// The thumbnail download runs after the DB insert and list insert, so the status set
			// here is applied to a Book already listed.
			if ( downloadFileByGet(syncLat, metaInfo.mTempThumbFilePath,
					grpBk.m_strThumbFilePath)) { 
                grpBk.setBookStatus(ConfigValue.gBookStatus_Thumb_Download_Done);                                          
			}else {   
				 grpBk.setBookStatus(ConfigValue.gBookStatus_Thumb_Download_Error);
			}

			grpBk.getThumbImage();

		}

		return grpBk;

	}


	/**
	 * Registers a volume from synced metadata. An existing volume only gets its thumbnail
	 * downloaded again when the file is missing. A new volume is built and saved, and linked to
	 * its group when it is not single. After that it is listed and the group's file size
	 * recalculated.
	 */
	public static Book regMetaBookItem(Context ctx,DownloadMetaLat syncLat,long curDateTime,       
			BookMetaItem metaInfo,            
			BookMgr manager,
			int nCoverWidth, int nCoverHeight) {

		Book newItem = manager.getBook(metaInfo.mKey); 

		if ( newItem != null ) {

			metaInfo.mExistBook = true;
			metaInfo.mCratedBook = newItem;
			if (  IPubUtility.existFile(newItem.m_strThumbFilePath)== false)
				downloadFileByGet(syncLat, metaInfo.mTempThumbFilePath,newItem.m_strThumbFilePath); 

		} else {

			// The factory receives the group key as well, so the volume knows its group before
			// linking.
			newItem = BookFactory.create4BookMeta(metaInfo.mKey,metaInfo.mBkGrpKey);
			metaInfo.mCratedBook = newItem;

			newItem.setRegTimes(curDateTime);

			newItem.setOwnerId(manager.getUserId());  
			newItem.setTitle(metaInfo.mTitle);
			newItem.setAuthor(metaInfo.mAuthor);
			newItem.setPublisher(metaInfo.mPublisher);
			newItem.setSeqOrder(metaInfo.mBkOrder);
			newItem.setFileType(metaInfo.mFileType);             
			newItem.setFileSize(metaInfo.mFileSize);            	
			newItem.setDrmOX(metaInfo.mIsDrm);              
			newItem.setBuyType(metaInfo.mBuyType);
			newItem.setGoodsType(metaInfo.mGoodsType);
			// The rights date comes from the synced expiry value through the one-argument
			// setRODate.
			newItem.setRODate(metaInfo.mExpireDate);
			newItem.setAdult(metaInfo.mAdult);
			newItem.setNextBookInfo(metaInfo.mNKey, metaInfo.mNxTitle, metaInfo.mNxFileType);

			// The temp cover and thumbnail URLs are kept on the Book so later steps can download
			// from them again.
			newItem.mTempCoverFilePath = metaInfo.mTempCoverFilePath;
			newItem.mTempThumbFilePath = metaInfo.mTempThumbFilePath; 

			// The root folder must exist before the thumbnail and cover are downloaded into paths
			// under it.
			String strDestinationPath = newItem.getDefRootPath();
			File fileDir = new File(strDestinationPath);
			if ( fileDir.exists() == false ) {
				fileDir.mkdirs();
			}             

			if ( downloadFileByGet(syncLat, metaInfo.mTempThumbFilePath,
					newItem.m_strThumbFilePath)) { 

				// Only single books load the thumbnail image here; volumes of a group have the
				// status set without loading it.
				if ( newItem.getGroupType() == ConfigValue.gGrpType_Single ) {
					newItem.getThumbImage();
				}   
				
				newItem.setBookStatus(ConfigValue.gBookStatus_Thumb_Download_Done);               	
				
			} else { 
				newItem.setBookStatus(ConfigValue.gBookStatus_Thumb_Download_Error);
			}

			// The cover download result is ignored, so a failed cover leaves the status decided by
			// the thumbnail alone.
			downloadFileByGet(syncLat, metaInfo.mTempCoverFilePath,newItem.m_strCoverFilePath);

			manager.insertDB_MetaBookItem(ctx, newItem);                                  

			Book grpBk =null;            
			if (newItem.getGroupType() != ConfigValue.gGrpType_Single ) {
				grpBk = manager.getBook(metaInfo.mBkGrpKey);
				if ( grpBk != null ) {


					// A group's registration time only moves forward: it takes the newer volume's
					// time and is written back with updateBookRO.
					if (newItem.mRegTime > grpBk.mRegTime) { 
						grpBk.mRegTime = newItem.mRegTime;
						manager.updateBookRO(ctx, grpBk);
					}

					grpBk.addChildBook(metaInfo.mKey);

				}
				
				if ( grpBk != null )
					grpBk.addFileType(newItem.mFileType); 
				// The parent is set even when the group was not found, in which case it stays
				// null.
				newItem.mParent = grpBk;
			}
			
			
			manager.insertBook2List(newItem);
			
			if ( grpBk != null){
				grpBk.reCalcFileSize(manager);
			}
			

		}

		return newItem;

	}	

	/**
	 * Fills the reading fields of a Book that was already registered from metadata, once its EPUB
	 * file is on disk. It reads viewer type, direction and identifier from the EPUB, builds TOC
	 * and spine, unzips the archive, and saves the file part with insertDB_BookFile. Returns false
	 * only when unzipping fails; the TOC and spine entries added before that remain on the
	 * in-memory Book.
	 */
	public static boolean regMetaFile(Context ctx,String strBookKey,              
			BookMgr manager, 
			String strAbsoluteFilePath,
			Book newItem) {

		EPubFileLoader loader = new EPubFileLoader();
		loader.loadEPub(strAbsoluteFilePath);                

		BookInfo bookInfo = new BookInfo();
		loader.getBookInfo(bookInfo);

		String strIdentKey =  bookInfo.m_strIdent.trim();

		newItem.setViewerType(bookInfo.m_strType);
		newItem.setReadDirection(bookInfo.m_strReadDirection);
		newItem.setIdentifier(strIdentKey);
		if ( newItem.getViewerType() == ConfigValue.gViewerType_image) {
			newItem.setHelpGuideUiVisible(ConfigValue.gHelpGuideUi_Visible);
		}

		String strVirtualPath = loader.getVirtualPath();	 
		EBookChapter bookChap = loader.getBookChapter();
		// The TOC is only built when the EPUB has a chapter tree; spine entries are added either
		// way.
		if ( bookChap != null ) {  
			List<EBookChapter>  list = bookChap.getChildList();
			if ( list.size() != 0 ) {
				for(EBookChapter bkIt1 : list) {
					newItem.createNcxTocByNcx(bkIt1.getDepth(),bkIt1.getId(),strVirtualPath+bkIt1.getSrc(),bkIt1.getTitle());
					if (bkIt1.isHasChild() == true ) {
						List<EBookChapter>  listChild = bkIt1.getChildList();
						for(EBookChapter bkIt2 : listChild) {
							newItem.createNcxTocByNcx(bkIt2.getDepth(),bkIt2.getId(),strVirtualPath+bkIt2.getSrc(),bkIt2.getTitle());
							if (bkIt2.isHasChild() == true ) {
								List<EBookChapter>  listChild1 = bkIt2.getChildList();
								for(EBookChapter bkIt3 : listChild1) {
									newItem.createNcxTocByNcx(bkIt3.getDepth(),bkIt3.getId(),strVirtualPath+bkIt3.getSrc(),bkIt3.getTitle());
								}
							}
						}
					}
				}
			}	

			// Spine entries are added only when getSpineEx succeeds.
			List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
			boolean bResult = loader.getSpineEx(listSpineEx);
			if ( bResult == true ) {
				if ( listSpineEx.size() > 0 ) {
					for( EBookResInfo.BookItemEx bItt : listSpineEx) {
						newItem.createSpineTocBySpine(1,bItt.m_strId, bItt.m_strZIPFilePath,"");
					}
				}
			}							 
		} else {
			List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
			boolean bResult2 = loader.getSpineEx(listSpineEx);
			// With no chapter tree the loop runs over the list directly; an empty list simply adds
			// nothing.
			if ( bResult2 == true ) {
				for( EBookResInfo.BookItemEx bItt : listSpineEx) {
					newItem.createSpineTocBySpine(1,bItt.m_strId, bItt.m_strZIPFilePath,"");
				}
			}
		}

		// The destination folder is created first so unzipFolder has somewhere to write.
		String strDestinationPath = newItem.getDefRootPath();
		File fileDir = new File(strDestinationPath);
		if ( fileDir.exists() == false ) {
			fileDir.mkdirs();
		}			

		if ( RegBookItemHelper.unzipFolder(strAbsoluteFilePath,strDestinationPath) == false) {
			return false;
		}		

		if (newItem != null )  {

			// Image resources are extracted with DRM handling or without it, according to the
			// Book's DRM flag.
			if ( newItem.getViewerType() == ConfigValue.gViewerType_image)
				if (newItem.isDrm()) newItem.extractResDrmImg(manager); else newItem.extractResImg();

			manager.insertDB_BookFile(ctx, newItem);
		}

		return true;                   

	}	

	/**
	 * Downloads a URL over HTTP into strSaveFileName and reports progress to syncLat when one is
	 * given. Returns false for a malformed URL or any IOException, including the one
	 * HttpURLConnection throws from getInputStream on an error status. Returns true once the
	 * stream is fully written.
	 */
	public static boolean downloadFileByGet(DownloadMetaLat syncLat,String strDownloadFileUrl,String strSaveFileName) {                
		URL myFileUrl;                
		try {                      
			myFileUrl = new URL(strDownloadFileUrl);                
		} catch (MalformedURLException e) {                       
			e.printStackTrace();	                       
			return false;                }                
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {                       
			conn = (HttpURLConnection) myFileUrl.openConnection();                       
			conn.setDoInput(true);                       
			conn.connect();                       
			// A missing or unusable Content-Length gives 0, which skips the progress init, but
			// per-chunk progress is still reported with a maximum of 0.
			int nMaxSize =getFileSizeByHeader(conn);   
			if ( nMaxSize > 0) {
				if (syncLat != null)
					syncLat.refreshUI_SubProgress_Init(nMaxSize, 0);
			}
			is = conn.getInputStream();  

			File f = new File(strSaveFileName);
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			int read = 0;
			int nCurPos =0;
			byte[] buffer = new byte[8192];
			// Progress is cumulative. With a 20000-byte body, reads of 8192, 8192 and 3616 report
			// 8192, 16384 and 20000.
			while ((read = is.read(buffer, 0, 8192)) != -1) {
				bos.write(buffer, 0, read);
				nCurPos = nCurPos +read;
				if (syncLat != null)
					syncLat.refreshUI_SubProgress(nMaxSize, nCurPos);
			}
			
			bos.flush();
			bos.close();
			fos.close();
		}
		catch (IOException e) {                      
			return false;                       
		} finally {
			// The finally block closes everything again and disconnects, covering exits where an
			// exception skipped the explicit closes.
			IPubUtility.closeQuietly(bos);
			IPubUtility.closeQuietly(fos);
			IPubUtility.closeQuietly(is);
			if (conn != null)
				conn.disconnect();
		}
		return true;
	}
	
	/**
	 * Returns the first Content-Length value that parses as an int, matching the header name
	 * case-insensitively, or 0 when there is none. The null key HttpURLConnection uses for the
	 * status line never matches, because equalsIgnoreCase(null) is false. A value too large for an
	 * int fails to parse and is skipped, so for example "1048576" gives 1048576 but a length over
	 * 2147483647 gives 0.
	 */
	public static int getFileSizeByHeader(HttpURLConnection conn) {
		int nFileSize =0;
		Map<String, List<String>> header = conn.getHeaderFields();
        Iterator<String> iter = header.keySet().iterator();
        while(iter.hasNext()) {
            String key = iter.next();
            if("Content-Length".equalsIgnoreCase(key)) {
                List<String> values = header.get(key);
                for(String v : values) {
                    try
                    {
                    	nFileSize = Integer.parseInt(v);
                        return nFileSize;
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        }
		return nFileSize;
	}

	/**
	 * Refreshes book info from the server for every single and package-single book, grouped by
	 * owner, so there is one request per user. It then downloads group thumbnails and saves the
	 * books that have no DB row yet.
	 */
	public static void migrationBookInfo(Context ctx,BookMgr bookMgr) {

		// Collects the keys of single and package-single books by owner, so each user's keys go
		// out in one request.
		UpdateBookKeyMgr mUpdateBookMgr = new UpdateBookKeyMgr();
		List<Book> bookList = bookMgr.getBookList();
		for(Book bk: bookList) {
			if ( bk.mGrpType == ConfigValue.gGrpType_Package_Single ||              
					bk.mGrpType == ConfigValue.gGrpType_Single) {               
				mUpdateBookMgr.addKey(bk.mOwnerId,bk.mKey);                               
			}
		}                
		for (UpdateBookKeyByUser updateBkKeyByUse:mUpdateBookMgr.mList){
			// getBkKeys joins that user's keys into the one string sent as the book-key parameter.
			String strBookKeys = updateBkKeyByUse.getBkKeys();                    

			StringBuilder sbBookInfo =new StringBuilder();
			int nResultCode = ContentServer.getBookInfo(sbBookInfo,bookMgr.getDeviceId(),strBookKeys,updateBkKeyByUse.mUserId);

			// Offline or refused, these books keep what they have and are still saved below.
			if ( nResultCode != ConfigValue.RC_RO_Succ) 
				continue;                                                                                                                                                                                                            


			ParseBookInfo parseBookInfo =new ParseBookInfo();
			// No target Book is passed and the flag is true, so parseBookInfo applies the response
			// to books already held by bookMgr.
			parseBookInfo.parseBookInfo(null,bookMgr,sbBookInfo.toString(),true);

		}

		// Package groups get their thumbnails downloaded again from their temp URLs; the result is
		// ignored.
		for(Book grpBk: bookMgr.getBookList()) {
			if ( grpBk.mGrpType == ConfigValue.gGrpType_Package_Grp)              
				getDownloadFromUrl(grpBk.mTempThumbFilePath,grpBk.m_strThumbFilePath);
		}


		// Only the books with no row yet: those setUserId loaded from the DB have theirs.
		List<Book> listNew = new LinkedList<Book>();
		// A separate readable database is opened here to count each book's existing rows in
		// tbl_Books by BkKey; a count of 0 marks the book as new.
		SQLiteDatabase db = new OB_DBManager(ctx, OB_DBManager.gDBName, null, OB_DBManager.gDBVer).getReadableDatabase();
		for(Book bk: bookMgr.getBookList()) {
			if ( DatabaseUtils.queryNumEntries(db, "tbl_Books", "BkKey=?", new String[] { bk.mKey }) == 0 )
				listNew.add(bk);
		}
		db.close();
		// All new books are written in one call through the manager's DB manager after the
		// readable connection is closed.
		bookMgr.mDBMgr.insertDB_Book(ctx, listNew); 

	}

}
