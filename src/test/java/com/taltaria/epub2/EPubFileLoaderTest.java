package com.taltaria.epub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltaria.epub2.Res.BookInfo;
import com.taltaria.epub2.Res.EBookChapter;
import com.taltaria.epub2.Res.EBookResInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parses an EPUB 2 written by the test, through the calls ImportBook.regItem makes.
 */
public class EPubFileLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String CONTAINER =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
		+ " <rootfiles>\n"
		+ "  <rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>\n"
		+ " </rootfiles>\n"
		+ "</container>\n";

	private static final String OPF =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"BookId\">\n"
		+ " <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n"
		+ "  <dc:title>테스트 책</dc:title>\n"
		+ "  <dc:creator>Author One</dc:creator>\n"
		+ "  <dc:publisher>Pub House</dc:publisher>\n"
		+ "  <dc:identifier id=\"BookId\">urn:uuid:1234-5678</dc:identifier>\n"
		+ "  <dc:identifier opf:scheme=\"ISBN\">9781234567897</dc:identifier>\n"
		+ " </metadata>\n"
		+ " <manifest>\n"
		+ "  <item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
		+ "  <item id=\"css\" href=\"style/book.css\" media-type=\"text/css\"/>\n"
		+ "  <item id=\"ch1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
		+ "  <item id=\"ch2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/>\n"
		+ " </manifest>\n"
		+ " <spine toc=\"ncx\">\n"
		+ "  <itemref idref=\"ch1\"/>\n"
		+ "  <itemref idref=\"ch2\"/>\n"
		+ " </spine>\n"
		+ "</package>\n";

	private static final String NCX =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
		+ " <docTitle><text>테스트 책</text></docTitle>\n"
		+ " <navMap>\n"
		+ "  <navPoint id=\"np1\" playOrder=\"1\">\n"
		+ "   <navLabel><text>Chapter 1</text></navLabel>\n"
		+ "   <content src=\"text/ch1.xhtml\"/>\n"
		+ "   <navPoint id=\"np1-1\" playOrder=\"2\">\n"
		+ "    <navLabel><text>Section 1.1</text></navLabel>\n"
		+ "    <content src=\"text/ch1.xhtml#s1\"/>\n"
		+ "   </navPoint>\n"
		+ "  </navPoint>\n"
		+ "  <navPoint id=\"np2\" playOrder=\"3\">\n"
		+ "   <navLabel><text>Chapter 2</text></navLabel>\n"
		+ "   <content src=\"text/ch2.xhtml\"/>\n"
		+ "  </navPoint>\n"
		+ " </navMap>\n"
		+ "</ncx>\n";

	private static final String PAGE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c</title></head><body><p>x</p></body></html>\n";

	@Test
	public void parsesMetadataSpineAndNcx() throws Exception {
		File epub = tmp.newFile("book.epub");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(epub));
		put(zos, "mimetype", "application/epub+zip");
		put(zos, "META-INF/container.xml", CONTAINER);
		put(zos, "OEBPS/content.opf", OPF);
		put(zos, "OEBPS/toc.ncx", NCX);
		put(zos, "OEBPS/style/book.css", "p { margin: 0; }");
		put(zos, "OEBPS/text/ch1.xhtml", PAGE);
		put(zos, "OEBPS/text/ch2.xhtml", PAGE);
		zos.close();

		EPubFileLoader loader = new EPubFileLoader();
		assertTrue(loader.loadEPub(epub.getAbsolutePath()));

		BookInfo bookInfo = new BookInfo();
		assertTrue(loader.getBookInfo(bookInfo));
		assertEquals("테스트 책", bookInfo.m_strTitle);
		assertEquals("Author One", bookInfo.m_strCreator);
		assertEquals("Pub House", bookInfo.m_strPublisher);
		assertEquals("urn:uuid:1234-5678", bookInfo.m_strIdent);
		assertEquals("9781234567897", bookInfo.m_strIdentISBN);
		assertEquals("OEBPS/", loader.getVirtualPath());

		List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
		assertTrue(loader.getSpineEx(listSpineEx));
		assertEquals(2, listSpineEx.size());
		assertEquals("ch1", listSpineEx.get(0).m_strId);
		assertEquals(1, listSpineEx.get(0).m_nIndex);
		assertEquals("OEBPS/text/ch1.xhtml", listSpineEx.get(0).m_strZIPFilePath);
		assertEquals("ch2", listSpineEx.get(1).m_strId);
		assertEquals("OEBPS/text/ch2.xhtml", listSpineEx.get(1).m_strZIPFilePath);

		EBookChapter root = loader.getBookChapter();
		List<EBookChapter> list = root.getChildList();
		assertEquals(2, list.size());
		EBookChapter ch1 = list.get(0);
		assertEquals("np1", ch1.getId());
		assertEquals(1, ch1.getDepth());
		assertEquals("Chapter 1", ch1.getTitle());
		assertEquals("text/ch1.xhtml", ch1.getSrc());
		assertTrue(ch1.isHasChild());
		EBookChapter sec = ch1.getChildList().get(0);
		assertEquals(2, sec.getDepth());
		assertEquals("Section 1.1", sec.getTitle());
		assertEquals("text/ch1.xhtml#s1", sec.getSrc());
		assertEquals("Chapter 2", list.get(1).getTitle());
		assertEquals(3, list.get(1).getPlayOrder());
		assertFalse(list.get(1).isHasChild());
	}

	@Test
	public void rejectsFileThatIsNotAZip() throws Exception {
		File txt = tmp.newFile("book.epub");
		FileOutputStream fos = new FileOutputStream(txt);
		fos.write("plain text, not a zip".getBytes("UTF-8"));
		fos.close();

		assertFalse(new EPubFileLoader().loadEPub(txt.getAbsolutePath()));
	}

	private static void put(ZipOutputStream zos, String name, String text) throws Exception {
		zos.putNextEntry(new ZipEntry(name));
		zos.write(text.getBytes("UTF-8"));
		zos.closeEntry();
	}
}
