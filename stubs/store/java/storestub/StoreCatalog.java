/*
 * Stand-in for the store's servers (m.store.example, member.store.example, book.store.example):
 * the store's data. It reads users.txt, store.properties, catalog.txt and groups.txt from the
 * data folder, and zips each book's source folder books/<key>/ into an EPUB on every request.
 */
package storestub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lorbevik.lorbevikViewer.mgr.Data9Drm;

public class StoreCatalog {
	static final Charset UTF8 = Charset.forName("UTF-8");

	/** One line of catalog.txt. */
	public static class Item {
		public String key, group, title, author, publisher, order, buyType, goodsType, fileType, next, cover, thumb;
		public boolean drm;

		public boolean isFree() {
			return buyType.equals("FREE");
		}
	}

	/** One line of groups.txt. */
	public static class Group {
		public String key, title, author, publisher, persist, cover, thumb;
	}

	final File mDir;
	final Map<String, String> mUsers = new LinkedHashMap<String, String>();
	final Map<String, Item> mItems = new LinkedHashMap<String, Item>();
	final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
	final Properties mProps = new Properties();

	public StoreCatalog(File dir) throws IOException {
		mDir = dir;
		for (String[] f : rows("users.txt", "\\s+"))
			mUsers.put(f[0], f[1]);
		for (String[] f : rows("catalog.txt", "\\|")) {
			Item it = new Item();
			it.key = f[0]; it.group = f[1]; it.title = f[2]; it.author = f[3]; it.publisher = f[4]; it.order = f[5];
			it.drm = f[6].equals("1"); it.buyType = f[7]; it.goodsType = f[8]; it.fileType = f[9]; it.next = f[10];
			it.cover = f[11]; it.thumb = f[12];
			mItems.put(it.key, it);
		}
		for (String[] f : rows("groups.txt", "\\|")) {
			Group g = new Group();
			g.key = f[0]; g.title = f[1]; g.author = f[2]; g.publisher = f[3]; g.persist = f[4]; g.cover = f[5]; g.thumb = f[6];
			mGroups.put(g.key, g);
		}
		InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "store.properties")), UTF8);
		try {
			mProps.load(in);
		} finally {
			in.close();
		}
	}

	private List<String[]> rows(String name, String sep) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(mDir, name).toPath(), UTF8)) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#"))
				rows.add(line.split(sep, -1));
		}
		return rows;
	}

	public String prop(String name) {
		return mProps.getProperty(name, "");
	}

	public boolean isUser(String uid) {
		return mUsers.containsKey(uid);
	}

	public boolean checkPassword(String uid, String pwd) {
		return pwd.equals(mUsers.get(uid));
	}

	public File image(String name) {
		return new File(mDir, "images/" + name);
	}

	/** Number of volumes in a group. */
	public int volumes(String groupKey) {
		int n = 0;
		for (Item it : mItems.values())
			if (it.group.equals(groupKey))
				n++;
		return n;
	}

	private File bookDir(Item it) {
		return new File(mDir, "books/" + it.key);
	}

	private String read(Item it, String path) throws IOException {
		return new String(Files.readAllBytes(new File(bookDir(it), path).toPath()), UTF8);
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1).trim() : "";
	}

	/** The OPF's path in the archive, from META-INF/container.xml. */
	public String opfPath(Item it) throws IOException {
		return find(read(it, "META-INF/container.xml"), "full-path=\"([^\"]+)\"");
	}

	/** The OPF dc:identifier named by unique-identifier: the book part of its content key. */
	public String identifier(Item it) throws IOException {
		String opf = read(it, opfPath(it));
		String id = find(opf, "unique-identifier=\"([^\"]+)\"");
		return find(opf, "<dc:identifier[^>]*id=\"" + Pattern.quote(id) + "\"[^>]*>([^<]*)<");
	}

	public String pubDate(Item it) throws IOException {
		return find(read(it, opfPath(it)), "<dc:date[^>]*>([^<]*)<");
	}

	/** Size of the plain archive in MB, rounded up to 0.01, as the store lists it ("0.01"). */
	public String fileSizeMB(Item it) throws IOException {
		return String.format(Locale.US, "%.2f", Math.ceil(epub(it, null).length / 10485.76) / 100);
	}

	/**
	 * Zips books/<key>/ with mimetype first and stored. With a content key, every entry but
	 * mimetype, META-INF/container.xml, the OPF, the NCX and CSS files is Data9Drm.EncryptBytes
	 * output.
	 */
	public byte[] epub(Item it, String contentKey) throws IOException {
		File root = bookDir(it);
		List<String> names = new ArrayList<String>();
		list(root, "", names);
		Collections.sort(names);
		names.remove("mimetype");
		names.add(0, "mimetype");
		String opf = opfPath(it);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		for (String name : names) {
			byte[] data = Files.readAllBytes(new File(root, name).toPath());
			ZipEntry e = new ZipEntry(name);
			if (name.equals("mimetype")) {
				CRC32 crc = new CRC32();
				crc.update(data);
				e.setMethod(ZipEntry.STORED);
				e.setSize(data.length);
				e.setCrc(crc.getValue());
			} else if (contentKey != null && !name.equals("META-INF/container.xml") && !name.equals(opf)
					&& !name.endsWith(".ncx") && !name.endsWith(".css")) {
				data = Data9Drm.EncryptBytes(data, contentKey);
			}
			zip.putNextEntry(e);
			zip.write(data);
			zip.closeEntry();
		}
		zip.close();
		return bos.toByteArray();
	}

	private static void list(File dir, String prefix, List<String> out) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				list(f, prefix + f.getName() + "/", out);
			else
				out.add(prefix + f.getName());
		}
	}
}
