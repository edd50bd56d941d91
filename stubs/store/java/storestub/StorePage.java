/*
 * Stand-in for the store's servers (m.store.example): the store's web pages, as small HTML made
 * from the catalogue and the user. The user comes as id=urlenc(Encrypt(uid, seed)), as the app's
 * WebView sends it; Auth/SSO checks the app's OTP and passes the id on. Download links are the
 * app's deep links: lorbevik://downloadbook?uid=..&otp=..&meta=<JSON array of book rows>, and
 * lorbevik://execAppLib?uid=..&otp=.. opens the app's library. Member/Login signs in with the
 * login cookie MBR; the cart's card link (ispmobile://) is for the card app, which takes no
 * payment here.
 */
package storestub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import storestub.StoreCatalog.Item;

public class StorePage {
	static void serve(StoreCatalog cat, HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String imageBase = "http://" + (host == null ? "m.store.example" : host) + "/image/";
		if (path.equals("/Auth/SSO")) {
			sso(cat, ex, q);
			return;
		}
		if (path.equals("/Member/Login")) {
			login(cat, ex);
			return;
		}
		String uid = Data9Drm.Decrypt(q.get("id"), StoreServer.SEED);
		if (!cat.isUser(uid))
			uid = "";
		String idc = uid.equals("") ? "" : Data9Drm.Encrypt(uid, StoreServer.SEED);
		String idq = "?id=" + StoreServer.encode(idc);
		StringBuilder b = new StringBuilder();
		String title;
		if (path.equals("/Home/Enter") || path.equals("/")) {
			title = "Store";
			b.append(list(cat, new ArrayList<Item>(cat.mItems.values()), uid, imageBase));
			b.append("<p><a href=\"/content/android.reader.Eink.apk\">Reader app</a></p>");
		} else if (path.equals("/MyLib/List") || path.equals("/AppLib/List_Fixed")) {
			title = "My books";
			List<Item> owned = new ArrayList<Item>();
			for (Item it : cat.mItems.values())
				if (owns(cat, uid, it))
					owned.add(it);
			if (uid.equals(""))
				b.append("<p>Sign in from the app to see your books.</p>");
			else if (owned.isEmpty())
				b.append("<p>No books yet.</p>");
			else {
				b.append(list(cat, owned, uid, imageBase));
				if (owned.size() > 1)
					b.append("<p><a href=\"").append(StoreServer.esc(deepLink(cat, uid, owned, imageBase))).append("\">Download all</a></p>");
			}
			if (!uid.equals(""))
				b.append("<p><a href=\"").append(StoreServer.esc(libraryLink(uid))).append("\">My library</a></p>");
		} else if (path.equals("/Search/Index")) {
			title = "Search";
			String word = q.containsKey("q") ? q.get("q").trim() : "";
			b.append("<form action=\"/Search/Index\" method=\"get\"><input type=\"hidden\" name=\"id\" value=\"")
					.append(StoreServer.esc(idc)).append("\"/><input name=\"q\" value=\"").append(StoreServer.esc(word))
					.append("\"/><input type=\"submit\" value=\"Search\"/></form>");
			if (word.length() > 0) {
				List<Item> found = new ArrayList<Item>();
				for (Item it : cat.mItems.values())
					if ((it.title + " " + it.author).toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT)))
						found.add(it);
				b.append(found.isEmpty() ? "<p>Nothing found.</p>" : list(cat, found, uid, imageBase));
			}
		} else if (path.equals("/Cart/List")) {
			// prodSQ is a book or a series (then trgProdSQ names the volume); payment is not taken here.
			title = "Cart";
			String prod = q.containsKey("prodSQ") ? q.get("prodSQ") : "";
			String target = q.containsKey("trgProdSQ") ? q.get("trgProdSQ") : "";
			List<Item> items = new ArrayList<Item>();
			for (Item it : cat.mItems.values())
				if (target.length() > 0 ? it.key.equals(target) : it.key.equals(prod) || it.group.equals(prod))
					items.add(it);
			// The card link hands the payment to the card app; this store takes none.
			b.append(items.isEmpty() ? "<p>Your cart is empty.</p>" : list(cat, items, uid, imageBase) + "<p><a href=\"ispmobile://TID="
					+ StoreServer.encode(prod + "|" + target) + "\">Pay by card</a></p><p>Payment is not available.</p>");
		} else {
			StoreServer.send(ex, 404, "text/plain", "not found");
			return;
		}
		StoreServer.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title
				+ "</title></head><body><h1>" + title + "</h1><p>" + (uid.equals("") ? "Guest <a href=\"/Member/Login\">Sign in</a>" : "Signed in as " + StoreServer.esc(uid))
				+ "</p><p><a href=\"/Home/Enter" + idq + "\">Home</a> | <a href=\"/MyLib/List" + idq + "\">My books</a> | <a href=\"/Search/Index"
				+ idq + "\">Search</a> | <a href=\"/Cart/List" + idq + "\">Cart</a></p>" + b + "</body></html>");
	}

	/**
	 * The sign-in page. A right id and password set the login cookie MBR (SQ, ID, NICK_NM; the
	 * nick is the id) and go on to the home page with the user's id.
	 */
	static void login(StoreCatalog cat, HttpExchange ex) throws IOException {
		Map<String, String> f = StoreServer.params(new String(ex.getRequestBody().readAllBytes(), StoreCatalog.UTF8), 1);
		String uid = f.containsKey("id") ? f.get("id") : "";
		boolean ok = "POST".equals(ex.getRequestMethod()) && cat.isUser(uid) && cat.checkPassword(uid, f.containsKey("pwd") ? f.get("pwd") : "");
		if (ok) {
			int sq = new ArrayList<String>(cat.mUsers.keySet()).indexOf(uid) + 1;
			ex.getResponseHeaders().add("Set-Cookie", "MBR=SQ=" + sq + "&ID=" + StoreServer.encode(uid) + "&NICK_NM=" + StoreServer.encode(uid) + "; Path=/");
			String location = "/Home/Enter?id=" + StoreServer.encode(Data9Drm.Encrypt(uid, StoreServer.SEED));
			ex.getResponseHeaders().set("Location", location);
			StoreServer.send(ex, 302, "text/html; charset=utf-8", "<a href=\"" + StoreServer.esc(location) + "\">continue</a>");
			return;
		}
		StoreServer.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>Sign in</title></head><body>"
				+ (f.isEmpty() ? "" : "<p>Wrong id or password.</p>") + "<form action=\"/Member/Login\" method=\"post\"><input name=\"id\"/>"
				+ "<input name=\"pwd\" type=\"password\"/><input type=\"submit\" value=\"Sign in\"/></form></body></html>");
	}

	/** authType=L signs in to the store home; authType=P (also for guests) opens the cart. */
	static void sso(StoreCatalog cat, HttpExchange ex, Map<String, String> q) throws IOException {
		String uid = Data9Drm.Decrypt(q.get("uid"), StoreServer.SEED);
		String otp = Data9Drm.Decrypt(q.get("otp"), StoreServer.SEED);
		boolean ok = cat.isUser(uid) && uid.equals(StoreServer.state("otps").remove(otp));
		String id = ok ? StoreServer.encode(Data9Drm.Encrypt(uid, StoreServer.SEED)) : "";
		String location;
		if ("P".equals(q.get("authType")) && (ok || uid.equals("")))
			location = "/Cart/List?id=" + id + "&prodSQ=" + StoreServer.encode(q.containsKey("prodSQ") ? q.get("prodSQ") : "")
					+ "&trgProdSQ=" + StoreServer.encode(q.containsKey("trgProdSQ") ? q.get("trgProdSQ") : "");
		else if (ok)
			location = "/Home/Enter?id=" + id;
		else {
			StoreServer.send(ex, 403, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>Sign-in failed.</p></body></html>");
			return;
		}
		ex.getResponseHeaders().set("Location", location);
		StoreServer.send(ex, 302, "text/html; charset=utf-8", "<a href=\"" + StoreServer.esc(location) + "\">continue</a>");
	}

	static boolean owns(StoreCatalog cat, String uid, Item it) {
		return cat.isUser(uid) && StoreServer.rightCode(cat, uid, it.key) == 0;
	}

	static String list(StoreCatalog cat, List<Item> items, String uid, String imageBase) throws IOException {
		StringBuilder sb = new StringBuilder("<ul>");
		for (Item it : items) {
			sb.append("<li><img src=\"").append(StoreServer.esc(imageBase + it.thumb)).append("\" alt=\"\"/> ")
					.append(StoreServer.esc(it.title)).append(" - ").append(StoreServer.esc(it.author)).append(" (").append(it.buyType).append(')');
			if (owns(cat, uid, it)) {
				List<Item> one = new ArrayList<Item>();
				one.add(it);
				sb.append(" <a href=\"").append(StoreServer.esc(deepLink(cat, uid, one, imageBase))).append("\">Download</a>");
			}
			sb.append("</li>");
		}
		return sb.append("</ul>").toString();
	}

	/** The app's library link (execAppLib), with a fresh OTP for the user. */
	static String libraryLink(String uid) {
		return "lorbevik://execAppLib?uid=" + StoreServer.encode(Data9Drm.Encrypt(uid, StoreServer.SEED))
				+ "&otp=" + StoreServer.encode(Data9Drm.Encrypt(StoreServer.newOtp(uid), StoreServer.SEED));
	}

	/** A fresh OTP for the user, as ProtocolActivity certifies it. */
	static String deepLink(StoreCatalog cat, String uid, List<Item> items, String imageBase) throws IOException {
		List<String> rows = new ArrayList<String>();
		for (Item it : items)
			rows.add(StoreServer.metaJson(cat, it, uid, imageBase));
		return "lorbevik://downloadbook?uid=" + StoreServer.encode(Data9Drm.Encrypt(uid, StoreServer.SEED))
				+ "&otp=" + StoreServer.encode(Data9Drm.Encrypt(StoreServer.newOtp(uid), StoreServer.SEED))
				+ "&meta=" + StoreServer.encode("[" + StoreServer.join(rows) + "]");
	}
}
