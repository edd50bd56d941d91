package com.LanreRo.Eink;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import android.content.Context;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.IPubUtility;
import net.lorbevik.lorbevikViewer.mgr.ImportBook;

/** EPUB files written by the tests, and the shelf import the app itself makes of them. */
public class TestBooks {
	public static final String CONTAINER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
		+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n";

	/** An EPUB 2 of two chapters (ch1 with a section s1) with an NCX, under the given title and identifier. */
	public static File epub(File dir, String title, String ident) throws Exception {
		String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"BookId\">"
			+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">"
			+ "<dc:title>" + title + "</dc:title><dc:creator>Author One</dc:creator><dc:publisher>Pub House</dc:publisher>"
			+ "<dc:identifier id=\"BookId\">" + ident + "</dc:identifier><dc:identifier opf:scheme=\"ISBN\">9781234567897</dc:identifier>"
			+ "</metadata><manifest>"
			+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
			+ "<item id=\"css\" href=\"style/book.css\" media-type=\"text/css\"/>"
			+ "<item id=\"ch1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
			+ "<item id=\"ch2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
			+ "</manifest><spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>\n";
		String ncx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><docTitle><text>" + title + "</text></docTitle><navMap>"
			+ "<navPoint id=\"np1\" playOrder=\"1\"><navLabel><text>Chapter 1</text></navLabel><content src=\"text/ch1.xhtml\"/>"
			+ "<navPoint id=\"np1-1\" playOrder=\"2\"><navLabel><text>Section 1.1</text></navLabel><content src=\"text/ch1.xhtml#s1\"/></navPoint></navPoint>"
			+ "<navPoint id=\"np2\" playOrder=\"3\"><navLabel><text>Chapter 2</text></navLabel><content src=\"text/ch2.xhtml\"/></navPoint>"
			+ "</navMap></ncx>\n";
		File f = new File(dir, ident.replaceAll("\\W", "_") + ".epub");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
		put(zos, "mimetype", "application/epub+zip".getBytes("UTF-8"));
		put(zos, "META-INF/container.xml", CONTAINER.getBytes("UTF-8"));
		put(zos, "OEBPS/content.opf", opf.getBytes("UTF-8"));
		put(zos, "OEBPS/toc.ncx", ncx.getBytes("UTF-8"));
		put(zos, "OEBPS/style/book.css", "p { margin: 0; }".getBytes("UTF-8"));
		put(zos, "OEBPS/text/ch1.xhtml", page("Chapter 1", "<p>First chapter.</p><h2 id=\"s1\">Section 1.1</h2><p>A section.</p>"));
		put(zos, "OEBPS/text/ch2.xhtml", page("Chapter 2", "<p>Second chapter.</p>"));
		zos.close();
		return f;
	}

	/**
	 * epub()'s book plus an image resource (OEBPS/images/pic.png, red 8x8) as the store serves a DRM copy to one user on one
	 * device: every entry but mimetype, META-INF/container.xml, the OPF, the NCX and CSS is Data9Drm.EncryptBytes output
	 * under the content key, Data9Drm.getRightsKey("3", user, ident, device).
	 */
	public static File drmEpub(File dir, String title, String ident, String contentKey) throws Exception {
		File f = drm(epub(dir, title, ident), contentKey);
		FileSystem zip = FileSystems.newFileSystem(f.toPath());
		Files.createDirectories(zip.getPath("OEBPS/images"));
		Files.write(zip.getPath("OEBPS/images/pic.png"), Data9Drm.EncryptBytes(png(8, 8, Color.RED), contentKey));
		zip.close();
		return f;
	}

	/** An image (comic) EPUB: ebook_type 02, one XHTML page with one PNG image for each page. */
	public static File comic(File dir, String title, String ident, int pages) throws Exception {
		return comic(dir, title, ident, pages, "");
	}

	/** The same, with more OPF metadata: for instance {@code <meta name="ReadDirection" content="0"/>}, a right-to-left book. */
	public static File comic(File dir, String title, String ident, int pages, String meta) throws Exception {
		return comic(dir, title, ident, pages, meta, 60, 80);
	}

	/** The same, with pages of the given size. */
	public static File comic(File dir, String title, String ident, int pages, String meta, int width, int height) throws Exception {
		StringBuilder items = new StringBuilder(), spine = new StringBuilder();
		File f = new File(dir, ident.replaceAll("\\W", "_") + ".epub");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
		put(zos, "mimetype", "application/epub+zip".getBytes("UTF-8"));
		put(zos, "META-INF/container.xml", CONTAINER.getBytes("UTF-8"));
		for (int i = 1; i <= pages; i++) {
			items.append("<item id=\"p" + i + "\" href=\"text/p" + i + ".xhtml\" media-type=\"application/xhtml+xml\"/>")
				.append("<item id=\"i" + i + "\" href=\"images/p" + i + ".png\" media-type=\"image/png\"/>");
			spine.append("<itemref idref=\"p" + i + "\"/>");
			put(zos, "OEBPS/text/p" + i + ".xhtml", page("Page " + i, "<img src=\"../images/p" + i + ".png\"/>"));
			put(zos, "OEBPS/images/p" + i + ".png", png(width, height, new Color(40 * i % 256, 90, 160)));
		}
		String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"BookId\">"
			+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>Artist</dc:creator>"
			+ "<dc:identifier id=\"BookId\">" + ident + "</dc:identifier><meta name=\"ebook_type\" content=\"02\"/>" + meta + "</metadata>"
			+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + items
			+ "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>\n";
		put(zos, "OEBPS/content.opf", opf.getBytes("UTF-8"));
		put(zos, "OEBPS/toc.ncx", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
			+ "<docTitle><text>" + title + "</text></docTitle><navMap><navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>" + title
			+ "</text></navLabel><content src=\"text/p1.xhtml\"/></navPoint></navMap></ncx>\n").getBytes("UTF-8"));
		zos.close();
		return f;
	}

	/** An EPUB 3 of two chapters with a navigation document and no NCX. */
	public static File epub3(File dir, String title, String ident) throws Exception {
		String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"BookId\">"
			+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title>"
			+ "<dc:identifier id=\"BookId\">" + ident + "</dc:identifier></metadata><manifest>"
			+ "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
			+ "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
			+ "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
			+ "</manifest><spine><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>\n";
		File f = new File(dir, ident.replaceAll("\\W", "_") + ".epub");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
		put(zos, "mimetype", "application/epub+zip".getBytes("UTF-8"));
		put(zos, "META-INF/container.xml", CONTAINER.getBytes("UTF-8"));
		put(zos, "OEBPS/content.opf", opf.getBytes("UTF-8"));
		put(zos, "OEBPS/nav.xhtml", page("Contents", "<nav epub:type=\"toc\"><ol><li><a href=\"ch1.xhtml\">Chapter 1</a></li>"
			+ "<li><a href=\"ch2.xhtml\">Chapter 2</a></li></ol></nav>"));
		put(zos, "OEBPS/ch1.xhtml", page("Chapter 1", "<p>First chapter.</p>"));
		put(zos, "OEBPS/ch2.xhtml", page("Chapter 2", "<p>Second chapter.</p>"));
		zos.close();
		return f;
	}

	/**
	 * Puts an EPUB on the shelf as volume (order) of a group (goodsType SERIES, PACKAGE or SERIAL),
	 * as the bundled books are registered; the group is made with its first volume.
	 */
	public static Book inGroup(Context ctx, File epub, String grpKey, String grpTitle, int goodsType, int order, String title, String publisher) {
		BookMgr mgr = BookMgr.getInstance();
		return ImportBook.regPreloadItem(ctx, grpKey + "_" + order, mgr, epub.getAbsolutePath(), mgr.mBookThumbWidth, mgr.mBookThumbHeight,
			"9999-12-31 23:59", grpKey, "0", Integer.toString(order), "20", "EPUB", "EPUB", grpTitle, "Author", publisher, "", "",
			title, "Author", publisher, "", "", goodsType, 101, "0.01", ConfigValue.gGrpType_Package_Single, 1);
	}

	/** Imports a file onto the shelf as the local import does (FolderManager), and gives back the book. */
	public static Book onShelf(Context ctx, File epub) {
		BookMgr mgr = BookMgr.getInstance();
		String key = IPubUtility.getLocalBookKey();
		int res = ImportBook.regItem(ctx, key, mgr, epub.getAbsolutePath(), mgr.mBookThumbWidth, mgr.mBookThumbHeight);
		if (res != 0) throw new IllegalStateException("import failed: " + res);
		return mgr.getBook(key);
	}

	/** The EPUB as the store serves it with DRM: every entry but the container, the OPF, the NCX and style sheets encrypted with the key. */
	public static File drm(File epub, String key) throws Exception {
		File f = new File(epub.getParentFile(), "drm_" + epub.getName());
		ZipInputStream zis = new ZipInputStream(new FileInputStream(epub));
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
		for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
			String n = e.getName();
			boolean plain = n.equals("mimetype") || n.equals("META-INF/container.xml") || n.endsWith(".opf") || n.endsWith(".ncx") || n.endsWith(".css");
			put(zos, n, plain ? zis.readAllBytes() : Data9Drm.EncryptBytes(zis.readAllBytes(), key));
		}
		zis.close();
		zos.close();
		return f;
	}

	/**
	 * Registers a bought DRM EPUB as the store download does (FileDownloadLat → ImportBook.regDRMItem): a single volume
	 * when grpId is "", else a volume of that series; nextCid is the next volume's content id ("0": none).
	 */
	public static Book fromStore(Context ctx, File epub, String cid, String title, String grpId, String nextCid) {
		BookMgr mgr = BookMgr.getInstance();
		boolean single = grpId.equals("");
		return ImportBook.regDRMItem(ctx, cid, mgr, epub.getAbsolutePath(), mgr.mBookThumbWidth, mgr.mBookThumbHeight, "", grpId, nextCid,
			"1", "2", "EPUB", "EPUB", title, "Artist", "Pub House", "", "", title, "Artist", "Pub House", "", "",
			single ? ConfigValue.gGoodsType_ONE_VOLUME : ConfigValue.gGoodsType_SERIES, ConfigValue.gBuyType_Store_Own, "1",
			single ? ConfigValue.gGrpType_Single : ConfigValue.gGrpType_Package_Single, 0);
	}

	static byte[] page(String title, String body) throws Exception {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
			+ "</title></head><body>" + body + "</body></html>\n").getBytes("UTF-8");
	}

	static byte[] png(int w, int h, Color c) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void put(ZipOutputStream zos, String name, byte[] data) throws Exception {
		zos.putNextEntry(new ZipEntry(name));
		zos.write(data);
		zos.closeEntry();
	}
}
