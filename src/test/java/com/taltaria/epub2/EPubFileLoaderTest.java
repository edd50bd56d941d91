/*
 * Checks EPubFileLoader against a small EPUB that TestBooks.epub writes into a temporary folder,
 * and against a plain-text file given the .epub name. The first test calls loadEPub once and then
 * reads book info, the virtual path, the spine and the NCX chapter tree from that same loader,
 * each getter only after loadEPub has returned true. Spine entries come back as full paths inside
 * the zip, while chapter sources stay relative to the OPF folder. The second test expects a
 * non-zip file to be refused by return value.
 */
package com.taltaria.epub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltaria.epub2.Res.BookInfo;
import com.taltaria.epub2.Res.EBookChapter;
import com.taltaria.epub2.Res.EBookResInfo;

import com.LanreRo.Eink.TestBooks;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parses an EPUB 2 written by the test, through the calls ImportBook.regItem makes.
 */
public class EPubFileLoaderTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so a book written by one
	 * test is never seen by another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesMetadataSpineAndNcx() throws Exception {
		// A non-ASCII title, so the assertion below shows the metadata text comes back unchanged.
		File epub = TestBooks.epub(tmp.getRoot(), "테스트 책", "urn:uuid:1234-5678");

		EPubFileLoader loader = new EPubFileLoader();
		assertTrue(loader.loadEPub(epub.getAbsolutePath()));

		BookInfo bookInfo = new BookInfo();
		assertTrue(loader.getBookInfo(bookInfo));
		assertEquals("테스트 책", bookInfo.m_strTitle);
		assertEquals("Author One", bookInfo.m_strCreator);
		assertEquals("Pub House", bookInfo.m_strPublisher);
		assertEquals("urn:uuid:1234-5678", bookInfo.m_strIdent);
		assertEquals("9781234567897", bookInfo.m_strIdentISBN);
		// The OPF's folder inside the zip; spine paths are this prefix plus the manifest href, so
		// OEBPS/ and text/ch1.xhtml give OEBPS/text/ch1.xhtml.
		assertEquals("OEBPS/", loader.getVirtualPath());

		List<EBookResInfo.BookItemEx> listSpineEx = new LinkedList<EBookResInfo.BookItemEx>();
		assertTrue(loader.getSpineEx(listSpineEx));
		assertEquals(2, listSpineEx.size());
		assertEquals("ch1", listSpineEx.get(0).m_strId);
		// Spine indexes start at 1, not 0.
		assertEquals(1, listSpineEx.get(0).m_nIndex);
		assertEquals("OEBPS/text/ch1.xhtml", listSpineEx.get(0).m_strZIPFilePath);
		assertEquals("ch2", listSpineEx.get(1).m_strId);
		assertEquals("OEBPS/text/ch2.xhtml", listSpineEx.get(1).m_strZIPFilePath);

		// The returned chapter is a container whose children are the top-level navPoints, which
		// get depth 1.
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
		// The fragment after # is kept in the source, so a section can point inside its chapter's
		// file.
		assertEquals("text/ch1.xhtml#s1", sec.getSrc());
		assertEquals("Chapter 2", list.get(1).getTitle());
		// Nested navPoints share the play-order sequence: Chapter 1, Section 1.1, then Chapter 2,
		// which gets 3.
		assertEquals(3, list.get(1).getPlayOrder());
		assertFalse(list.get(1).isHasChild());
	}

	@Test
	public void rejectsFileThatIsNotAZip() throws Exception {
		File txt = tmp.newFile("book.epub");
		FileOutputStream fos = new FileOutputStream(txt);
		fos.write("plain text, not a zip".getBytes("UTF-8"));
		fos.close();

		// A non-zip file is refused by a false return rather than an exception, since any
		// exception would fail this test.
		assertFalse(new EPubFileLoader().loadEPub(txt.getAbsolutePath()));
	}
}
