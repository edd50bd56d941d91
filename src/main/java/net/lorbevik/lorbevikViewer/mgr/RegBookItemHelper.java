/*
 * Converts a plain-text file into one or more XHTML content pages and unpacks zip archives into a
 * folder. getTextLine picks the first charset in a fixed list under which the whole file decodes
 * without error, using the two detectCharset overloads and identify, and returns the file's lines.
 * makeTxtBook, makeSyntaxTxtBooks and makeTxtBooks each call it and write content.html or
 * content_N.html into the "OPS/01/" folder under the given path, returning the page count or 0 on
 * failure. unzipFolder extracts each entry and uses isInsideFolder to skip entries whose canonical
 * path leaves the destination.
 */
package net.lorbevik.lorbevikViewer.mgr;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lorbevik.lorbevikViewer.mgmt.LorbeVikConst;

public class RegBookItemHelper {

	// Detect txt format
	public static List<String> getTextLine(File file) {
		// Returns an empty list, not null, when no charset fits or the file cannot be opened. An
		// IOException during reading keeps the lines read so far. Each line comes without its
		// terminator.
		List<String> list = new ArrayList<String>();
		// Order matters: the first charset that decodes the whole file wins. ISO-8859-1 maps every
		// byte, so a non-empty file that fails the earlier names still gets it.
		String[] charsetsToBeTested = { "MS949", "KSC5601", "EUC-KR", "x-windows-949", "UTF-8", "ISO-8859-1" };
		Charset charset = detectCharset(file, charsetsToBeTested);
		if (charset != null) {
			if(charset.name().toLowerCase().equals("iso-8859-1")) {
				try {
					InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
					try {
						BufferedReader br = new BufferedReader(reader);
						while (true) {
							String line = br.readLine();
							if (line == null) {
								break;
							} else {
								list.add(line);
							}
						}
					} finally {
						reader.close();
					}
				} catch (FileNotFoundException fnfe) {
					fnfe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				
			} else {
				try {
					InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
					try {
						BufferedReader br = new BufferedReader(reader);
						while (true) {
							String line = br.readLine();
							if (line == null) {
								break;
							} else {
								list.add(line);
							}
						}
					} finally {
						reader.close();
					}
				} catch (FileNotFoundException fnfe) {
					fnfe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		} else {
			System.out.println("Unrecognized charset.");
		}
		return list;
	}

	/**
	 * Tries each name in order and stops at the first match. Null means none matched, which
	 * includes an empty file.
	 */
	private static Charset detectCharset(File file, String[] charsets) {
		Charset charset = null;
		for (String charsetName : charsets) {
			charset = detectCharset(file, Charset.forName(charsetName));
			if (charset != null) {
				break;
			}
		}
		return charset;
	}

	private static Charset detectCharset(File f, Charset charset) {
		try {
			// The whole file is buffered in memory before decoding, so memory use grows with file
			// size.
			BufferedInputStream input = new BufferedInputStream(new FileInputStream(f));
			boolean identified = false;
			try {
				CharsetDecoder decoder = charset.newDecoder();
				decoder.reset();

				byte[] buffer = new byte[512];
				int nRead;
				// A charset is accepted only when the whole file decodes without error, so a
				// character split between two chunks is not taken for an error. An empty file
				// identifies no charset.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((nRead = input.read(buffer)) != -1) {
					bytes.write(buffer, 0, nRead);
				}
				identified = bytes.size() > 0 && identify(bytes.toByteArray(), decoder);
			} finally {
				input.close();
			}

			if (identified) {
				return charset;
			} else {
				return null;
			}

		} catch (Exception e) {
			// Any failure, such as a missing file, is reported as no match rather than thrown.
			return null;
		}
	}

	private static boolean identify(byte[] bytes, CharsetDecoder decoder) {
		try {
			// A decoder from newDecoder reports malformed or unmappable input by throwing, which
			// is what makes a failed decode mean the charset does not fit.
			decoder.decode(ByteBuffer.wrap(bytes));
		} catch (CharacterCodingException e) {
			return false;
		}
		return true;
	}
	
	// Txt file -> Epub file
	public static int makeTxtBook(String strTxtFilePath, String strEpubPath) {
		// Builds a single-page book. The lines are concatenated with nothing between them, so line
		// breaks do not reach the output. Returns 1 when content.html is written, else 0.
		String sbHtml = "";
		int nPageCnt = 0;
		
		List<String> textList = RegBookItemHelper.getTextLine(new File(strTxtFilePath));
		if (textList != null) {
			for (String strTxt : textList) {
				sbHtml += strTxt;
			}
			try {
				sbHtml = sbHtml.replace("\r", "");
			} catch (Exception e) {
				return nPageCnt;
			}
		} else {
			return nPageCnt;
		}
		
		int nCount = sbHtml.length(); 
		char[] szwTextValue = new char[nCount]; 
		char[] szwFilterTextValue = new char[nCount]; 
		sbHtml.getChars(0, sbHtml.length(), szwTextValue, 0);
		// Collapse runs of spaces into a single space
		boolean bAdd = true;
		int j = 0;
		// Keeps the first space of each run and drops the rest, and only ' ' counts, not tabs. For
		// example "a   b c" becomes "a b c", and j ends as the filtered length.
		for (int i=0; i<nCount; i++) {
			if (szwTextValue[i] == ' ') {
				if (bAdd) {
					szwFilterTextValue[j++] = ' ';
				}
				bAdd = false;
			} else {
				bAdd =  true;
				szwFilterTextValue[j++] = szwTextValue[i];
			}
		}
		
		String m_strTextData = new String(szwFilterTextValue, 0, j);
		String strFolder = strEpubPath + "OPS/01/";
		File newFile = new File(strFolder);
		if (!newFile.exists())
			newFile.mkdirs();
		
		try {
			// Everything goes into one paragraph of OPS/01/content.html, escaped by escapeXml.
			// nPageCnt becomes 1 only after the writes and closes succeed.
			FileOutputStream fileoutputstream = new FileOutputStream(strFolder + "content.html");
			OutputStreamWriter out = new OutputStreamWriter(fileoutputstream, "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			out.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">");
			out.write("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"ko\"><head><title></title>");
			out.write("<meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=utf-8\" />");
			out.write("</head><body><p>");
			out.write(escapeXml(m_strTextData));
			out.write("</p></body></html>");
			out.flush();
			out.close();
			fileoutputstream.close();
			
			nPageCnt = 1;
		} catch (Exception e) {
			return nPageCnt;
		}
		
		return nPageCnt;
	}

	//     TXT -> Html TOC Division.
	public static int makeSyntaxTxtBooks( String strTxtFilePath, String strContentsPath ) {
		// Splits the text into pages at paragraph boundaries. Lines separated by blank lines
		// become <p> blocks with <br /> after each line, and a page is written once a closing
		// paragraph brings the text count to the limit. Returns the number of content_N.html
		// pages, or 0 when a write or the loop fails.
		String sbHtml = "";
		int nPageCnt = 0;

		List<String> textList = RegBookItemHelper.getTextLine( new File(strTxtFilePath) );
		if( textList != null ) {
			// getTextLine strips the line ends, so each line gets its "\n" back for the split below.
			for( String strTxt : textList ) {
				sbHtml += strTxt + "\n";
			}
			try {
				sbHtml = sbHtml.replace("\r", "");
			} catch ( Exception e ) {
				return nPageCnt;
			}
		} else {
			return nPageCnt;
		}

		String strFolder = strContentsPath + "OPS/01/";
		File newFile = new File( strFolder );
		if( !newFile.exists() ) {
			newFile.mkdirs();
		}

		boolean bFlag = true;
		// The limit is compared with nTocTotalLen, the raw character count of non-blank lines, so
		// escaping and markup do not count toward it.
		int nDivideTextLen = LorbeVikConst.MaxLength_Txtbook_TocLen;
		int nFullHtmlLen = sbHtml.length();
		int nFindPos = 0;
		int nStartPagraph = 1;
		StringBuilder sbHtmlFullTag = new StringBuilder();
		int nTocTotalLen = 0;
		while( bFlag ) {
			// Each pass takes one line. Because every line got a trailing "\n", the last pass
			// reads the empty segment after it, which counts as a blank line and closes any open
			// paragraph before the loop ends.
			int nEndPos = sbHtml.indexOf("\n", nFindPos);
			if( nEndPos == -1 ) {
				nEndPos = nFullHtmlLen;
			}

			String strLineText = sbHtml.substring( nFindPos, nEndPos );
			try {
				String strWhiteSpace = strLineText.replace(" ", "");
				// Only spaces are removed here, so a line holding a tab counts as text.
				if( strWhiteSpace.equals("") ) {
					if( nStartPagraph == 2 ) {
						sbHtmlFullTag.append("</p>");
						nStartPagraph = 1;
						// Pages are cut only after a paragraph closes, so a paragraph is never
						// split and a page can pass the limit by up to one paragraph. With
						// paragraphs of 60 and 50 characters and a limit of 100, both land on page
						// 1, which then holds 110.
						if( nTocTotalLen >= nDivideTextLen ) {
							nPageCnt++;
							String strTocPath = strFolder + "content_" + Integer.toString(nPageCnt) + ".html";
							boolean bSaveToc = saveToc( strTocPath, sbHtmlFullTag );
							if( bSaveToc == false ) return 0;

							// If the file is not there after a write, it is written once more, and
							// a second failure ends the method with 0.
							newFile = new File( strTocPath );
							if( !newFile.exists() ) {
								bSaveToc = saveToc( strTocPath, sbHtmlFullTag );
								if( bSaveToc == false ) return 0;
							}
 							sbHtmlFullTag = null;
 							if( sbHtmlFullTag == null ) {
								sbHtmlFullTag = new StringBuilder();
							} else {
								sbHtmlFullTag.replace(0, sbHtmlFullTag.length(), "");
							}
 							nTocTotalLen = 0;
						}
					}
				} else {
					// Counted before escaping, so "&" adds 1 here though it becomes "&amp;".
					nTocTotalLen += strLineText.length();
					// Tabs are expanded before spaces are converted. Because spaces are converted
					// before "<", the space inserted before "&lt;" stays a plain space.
					strLineText = strLineText.replace("&", "&amp;");
					strLineText = strLineText.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
					strLineText = strLineText.replace(" ", "&nbsp;");
					strLineText = strLineText.replace("<", " &lt;");
					strLineText = strLineText.replace(">", "&gt;");
					if( nStartPagraph == 1 ) {
						sbHtmlFullTag.append("<p>");
						sbHtmlFullTag.append( strLineText );
						sbHtmlFullTag.append( "<br />" );
						nStartPagraph = 2;
					} else if( nStartPagraph == 2 ) {
						sbHtmlFullTag.append( strLineText );
						sbHtmlFullTag.append("<br />");
					}
				}

				if( nEndPos == nFullHtmlLen ) {
					bFlag = false;
				} else {
					nFindPos = nEndPos + 1;
				}
			} catch (Exception e) {
				return 0;
			}
		}

		// Writes the text left after the last cut. nTocTotalLen is positive only when text arrived
		// after the last written page.
		if( nTocTotalLen > 0 ) {
			if( nStartPagraph == 2 ) sbHtmlFullTag.append("</p>");
			nPageCnt++;
			String strTocPath = strFolder + "content_" + Integer.toString(nPageCnt) + ".html";
			boolean bSaveToc = saveToc( strTocPath, sbHtmlFullTag );
			if( bSaveToc == true ) {
				newFile = new File( strTocPath );
				if( !newFile.exists() ) {
					bSaveToc = saveToc( strTocPath, sbHtmlFullTag );
				}
			}
			sbHtmlFullTag = null;
		}

		// Reached only when no non-blank line was found, for example an empty file. One page with
		// an empty body is written so the book still has content_1.html, and nPageCnt drops back
		// to 0 only if the retry write fails.
		if( nPageCnt == 0 ) {
			nPageCnt++;
			String strTocPath = strFolder + "content_" + Integer.toString(nPageCnt) + ".html";
			boolean bSaveToc = saveToc( strTocPath, sbHtmlFullTag );
			if( bSaveToc == true ) {
				newFile = new File( strTocPath );
				if( !newFile.exists() ) {
					bSaveToc = saveToc( strTocPath, sbHtmlFullTag );
					if( bSaveToc == false ) nPageCnt = 0;
				}
			}
		}

		return nPageCnt;
	}

	private static boolean saveToc( String strTocPath, StringBuilder sbHtmlFullTag ) {
		// Wraps the given body markup in the same XHTML head the other writers use and writes it
		// as UTF-8. Any exception, including one from closing, returns false.
		try {
			FileOutputStream fileoutputstream = new FileOutputStream(strTocPath);
			try {
				OutputStreamWriter out = new OutputStreamWriter(fileoutputstream, "UTF-8");
				out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				out.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">");
				out.write("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"ko\"><head><title></title>");
				out.write("<meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=utf-8\" />");
				out.write("</head><body>");
				out.write(sbHtmlFullTag.toString());
				out.write("</body></html>");
				out.flush();
				out.close();
			} finally {
				fileoutputstream.close();
			}
		} catch(Exception e) {
			return false;
		}

		// Each successful write blocks the calling thread for 100 ms, so many pages add up to
		// noticeable time.
		SystemClock.sleep(100);
		return true;
	}

	public static int makeTxtBooks(String strTxtFilePath, String strEpubPath) {
		// Cuts the whole escaped text into pages by character offset rather than by paragraph.
		// Lines end in "<br/>" and each page is one <p>.
		String strFolder = strEpubPath + "OPS/01/";
		File newFile = new File( strFolder );
		if( !newFile.exists() )
			newFile.mkdirs();

		String sbHtml = "";
		int nPageCnt = 0;

		List<String> textList = RegBookItemHelper.getTextLine( new File(strTxtFilePath) );
		if( textList != null ) {
			for ( String strTxt : textList ) {
				sbHtml += strTxt + "\n";
			}
			try {
				sbHtml = sbHtml.replace("\r", "");
				if( sbHtml == null ) {
					return 0;
				}
			} catch ( Exception e ) {
				return nPageCnt;
			}
		} else {
			return nPageCnt;
		}

		// Escaping comes before the newline replacement, so the inserted "<br/>" tags stay markup.
		String strFullHtml = escapeXml(sbHtml.replace("\r", ""));
		strFullHtml = strFullHtml.replace("\n", "<br/>");

		sbHtml = "";
		textList = RegBookItemHelper.getTextLine( new File(strTxtFilePath) );
		if( textList != null ) {
			for ( String strTxt : textList ) {
				sbHtml += strTxt;
			}
			try {
				sbHtml = sbHtml.replace("\r", "");
			} catch ( Exception e ) {
				return nPageCnt;
			}
		} else {
			return 0;
		}

    	boolean bFlag = true;
    	int nDivideTextLen = LorbeVikConst.MaxLength_Txtbook_TocLen;
    	nPageCnt = 1;
    	int nFullHtmlLen = strFullHtml.length();
    	int nStartPos = 0;
    	while( bFlag ) {
    		// Page n ends at the first "<br/>" at or after n times the limit, measured in the
    		// escaped text. With a limit of 100 and breaks at offsets 90, 150 and 260, page 1 ends
    		// at 150 and page 2 at 260. When no break remains, the page runs to the end and the
    		// loop stops.
    		int nFindPos = nPageCnt * nDivideTextLen;
    		int nEndPos = strFullHtml.indexOf("<br/>", nFindPos);
    		if( nEndPos == -1 ) {
    			nEndPos = nFullHtmlLen;
    		}

    		String strTxtPage = strFullHtml.substring( nStartPos, nEndPos );
    		try {
				FileOutputStream fileoutputstream = new FileOutputStream(strFolder + "content_" + Integer.toString(nPageCnt) + ".html");
				OutputStreamWriter out = new OutputStreamWriter(fileoutputstream, "UTF-8");
				out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				out.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">");
				out.write("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"ko\"><head><title></title>");
				out.write("<meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=utf-8\" />");
				out.write("</head><body><p>");
				out.write( strTxtPage );
				out.write("</p></body></html>");
				out.flush();
				out.close();
				fileoutputstream.close();

				if( nEndPos == nFullHtmlLen ) {
					bFlag = false;
				} else {
					nPageCnt++;
					// The next page starts at the break itself, so it begins with "<br/>".
					nStartPos = nEndPos;
				}
			} catch (Exception e) {
				return 0;
			}
    	}

		return nPageCnt;
	}

	public static final void copyInputStream(InputStream in, OutputStream out) {
		// Copies in 8 KB chunks with a 2 ms pause after each, and closes both streams whether or
		// not the copy fails. Errors are printed, not passed to the caller.
		byte[] buffer = new byte[8192];
		int len;

		try {
			while ((len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
				SystemClock.sleep(2);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static final boolean unzipFolder(String startingZip,
			String destinationFolder) {
		ZipFile zipFile = null;
		try {
			// Returns true once every entry has been handled and false on the first exception. In
			// that case, files already extracted stay on disk.
			zipFile = new ZipFile(startingZip);
			
			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			String dir = destinationFolder;
			File baseDir = new File(dir + File.separator);
			while (entries.hasMoreElements()) {
				ZipEntry item = entries.nextElement();
				if (item.isDirectory()) {
					File newdir = new File(dir + File.separator + item.getName());
					// Entries whose canonical path resolves outside the destination, such as names
					// with "../", are skipped rather than failing the whole extraction.
					if (!isInsideFolder(baseDir, newdir)) {
						continue;
					}
					// mkdir creates one level only. Missing parents of files are made with mkdirs
					// below, so entry order does not matter for files.
					newdir.mkdir();
				} else {
					String newfilePath = dir + File.separator + item.getName();
					File newFile = new File(newfilePath);
					if (!isInsideFolder(baseDir, newFile)) {
						continue;
					}
					if (!newFile.getParentFile().exists()) {
						newFile.getParentFile().mkdirs();
					}
					InputStream is = zipFile.getInputStream(item);
					try {
						FileOutputStream fos = new FileOutputStream(newfilePath);
						try {
							int ch;
							byte[] buffer = new byte[8192];
							while ((ch = is.read(buffer)) >= 0)
								fos.write(buffer, 0, ch);
						} finally {
							fos.close();
						}
					} finally {
						is.close();
					}
					SystemClock.sleep(10);
				}
			}

			zipFile.close();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static boolean isInsideFolder(File baseDir, File target) throws IOException {
		// Canonical paths resolve "." and ".." and symbolic links before comparing.
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		// Appending the separator keeps a sibling with a longer name from matching. With base
		// "/data/book", "/data/bookX/a" fails while "/data/book/a" passes.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	private static String escapeXml(String strText) {
		// The ampersand is replaced first so the entities added for "<" and ">" are not escaped
		// again: "a<b&c" becomes "a&lt;b&amp;c".
		return strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
