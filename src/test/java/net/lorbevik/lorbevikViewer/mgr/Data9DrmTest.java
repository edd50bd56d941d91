/*
 * Checks Data9Drm's text, byte and file encryption and its key getters through round trips. Text
 * goes through Encrypt and Decrypt under the seed key, and each failure comes back as an empty
 * string rather than an exception. Bytes are encrypted with a rights key and written into the
 * temporary folder. They are then read back by the byte, file, string and stream decryptors. The
 * last test changes one argument of each key getter at a time and expects decryption under the
 * changed key to yield "".
 */
package net.lorbevik.lorbevikViewer.mgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Data9DrmTest {
	/**
	 * Gives each test its own directory, removed when the test ends; write() creates every
	 * encrypted file inside it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Passed wherever a key getter takes a device argument; "otherdevice00000" is the other
	 * device, with the same length.
	 */
	private static final String DID = "35XXXXXXXXXXXXXX";

	@Test
	public void textRoundTripAndFailures() {
		// Two hundred items of Hangul, digits, spaces and '+', '/' and '=' make a plaintext of
		// several kilobytes with multi-byte UTF-8 in it.
		StringBuilder sb = new StringBuilder("<Response><Result>0</Result>");
		for (int i = 0; i < 200; i++)
			sb.append("<Item>제목 ").append(i).append(" a+b/c=d</Item>");
		String plain = sb.append("</Response>").toString();
		String seed = Data9Drm.getLorbevikSeedKey();

		String cipher = Data9Drm.Encrypt(plain, seed);
		// The cipher text must stay on one line. The check after the next one shows that a
		// trailing CR LF added to it is ignored by Decrypt.
		assertFalse(cipher.contains("\n") || cipher.contains("\r"));
		assertEquals(plain, Data9Drm.Decrypt(cipher, seed));
		assertEquals(plain, Data9Drm.Decrypt(cipher + "\r\n", seed));
		// The device id serves as both plaintext and key, so a short text under a short key must
		// also round-trip.
		assertEquals(DID, Data9Drm.Decrypt(Data9Drm.Encrypt(DID, DID), DID));

		// A key other than the one used to encrypt gives "" rather than throwing.
		assertEquals("", Data9Drm.Decrypt(cipher, Data9Drm.getDataLorbevik()));
		// Null, an HTML error page and empty input all give "", so a caller only has to test for
		// an empty result.
		assertEquals("", Data9Drm.Decrypt(null, seed));
		assertEquals("", Data9Drm.Decrypt("<html><body>404</body></html>", seed));
		assertEquals("", Data9Drm.Decrypt("", seed));

		// Encrypt on null still returns a non-null cipher, and that cipher decrypts to "".
		String empty = Data9Drm.Encrypt(null, seed);
		assertNotNull(empty);
		assertEquals("", Data9Drm.Decrypt(empty, seed));
		// The seed key getter returns the same value after being used for encryption.
		assertEquals(seed, Data9Drm.getLorbevikSeedKey());
	}

	@Test
	public void bytesAndFiles() throws Exception {
		// A four-argument rights key; keyGettersBindEveryArgument shows that each of the four
		// changes the key.
		String key = Data9Drm.getRightsKey("3", "user1", "urn:isbn:1", DID);
		// (byte)(i * 31) runs through all 256 byte values every 256 steps because 31 is odd; for
		// example, i = 9 gives 279, which is stored as 23.
		byte[] image = new byte[5000];
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 31);
		File encImage = write("cover.jpg", Data9Drm.EncryptBytes(image, key));

		// The byte-array route and the file route below must each give back the exact 5000 bytes.
		assertArrayEquals(image, Data9Drm.DecryptFileToByte(encImage, key));
		File dst = new File(tmp.getRoot(), "out.jpg");
		Data9Drm.DecryptFile(encImage, dst, key);
		assertArrayEquals(image, Files.readAllBytes(dst.toPath()));

		// The Hangul in the title only survives if DecryptFileToString2 decodes the plaintext as
		// UTF-8.
		String xhtml = "<html><head><title>장 1</title></head><body/></html>";
		File encPage = write("ch1.xhtml", Data9Drm.EncryptBytes(xhtml.getBytes("UTF-8"), key));
		StringBuilder out = new StringBuilder();
		Data9Drm.DecryptFileToString2(out, encPage, key);
		assertEquals(xhtml, out.toString());

		out.setLength(0);
		// The stream route decrypts the same encrypted bytes from memory rather than from a file.
		Data9Drm.DecryptStreamToString(out, new ByteArrayInputStream(Files.readAllBytes(encPage.toPath())), key);
		assertEquals(xhtml, out.toString());

		// failures append nothing
		out.setLength(0);
		// The wrong key, then a file that was never created: both calls return normally, since an
		// exception would fail this test.
		Data9Drm.DecryptFileToString2(out, encPage, Data9Drm.getLorbevikSeedKey());
		Data9Drm.DecryptFileToString2(out, new File(tmp.getRoot(), "missing.xhtml"), key);
		assertEquals("", out.toString());

		// DecryptFileToByte reports a wrong key by throwing. fail() throws an AssertionError,
		// which catch (Exception) does not catch, so a call that returns still fails the test.
		try {
			Data9Drm.DecryptFileToByte(encImage, Data9Drm.getLorbevikSeedKey());
			fail("wrong key must throw");
		} catch (Exception e) {
		}
	}

	@Test
	public void keyGettersBindEveryArgument() {
		String plain = "<Book><Title>t</Title></Book>";
		// Content encrypted under all four arguments; each line below changes exactly one of them.
		String content = Data9Drm.Encrypt(plain, Data9Drm.getRightsKey("3", "userA", "book1", DID));
		assertEquals(plain, Data9Drm.Decrypt(content, Data9Drm.getRightsKey("3", "userA", "book1", DID)));
		assertEquals("", Data9Drm.Decrypt(content, Data9Drm.getRightsKey("3", "userB", "book1", DID)));
		assertEquals("", Data9Drm.Decrypt(content, Data9Drm.getRightsKey("3", "userA", "book2", DID)));
		assertEquals("", Data9Drm.Decrypt(content, Data9Drm.getRightsKey("3", "userA", "book1", "otherdevice00000")));
		assertEquals("", Data9Drm.Decrypt(content, Data9Drm.getRightsKey("2", "userA", "book1", DID)));

		// The three-argument getRightsKey gives a key of its own, and getRightsObjectKey with the
		// same three arguments does not decrypt what it encrypted.
		String reply = Data9Drm.Encrypt(plain, Data9Drm.getRightsKey("3", "userA", DID));
		assertEquals(plain, Data9Drm.Decrypt(reply, Data9Drm.getRightsKey("3", "userA", DID)));
		assertEquals("", Data9Drm.Decrypt(reply, Data9Drm.getRightsKey("3", "userB", DID)));
		assertEquals("", Data9Drm.Decrypt(reply, Data9Drm.getRightsObjectKey("3", "userA", DID)));

		// Keeping the same string and changing the int from 7 to 8 is enough to make decryption
		// return "".
		String push = Data9Drm.Encrypt("title", Data9Drm.getSeedKeyByServerMsg("20240101120000", 7));
		assertEquals("title", Data9Drm.Decrypt(push, Data9Drm.getSeedKeyByServerMsg("20240101120000", 7)));
		assertEquals("", Data9Drm.Decrypt(push, Data9Drm.getSeedKeyByServerMsg("20240101120000", 8)));
		assertEquals("", Data9Drm.Decrypt(Data9Drm.Encrypt("u", Data9Drm.getKey4Android(DID)),
				Data9Drm.getKey4Android("otherdevice00000")));
	}

	/**
	 * Creates the named file in the temporary folder, writes all the bytes, closes the stream and
	 * returns the file for the decryptors.
	 */
	private File write(String name, byte[] data) throws IOException {
		File f = tmp.newFile(name);
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(data);
		fos.close();
		return f;
	}
}
