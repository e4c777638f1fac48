// Part of the event server stand-in (stubs/server, see README): not the real NorbeRa server.
package com.norbera.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The user-profile endpoints (web/userprofile/..., UserProfile.SYNC_PATH and REGISTER_PATH):
 * <ul>
 * <li>sync: a multipart/form-data POST (HttpPostFile) with the fields username and password and the
 * file part "userprofile", the UserProfile XML (Manifest/UserProfileXml) of the device's changes. 401
 * for an unknown user or a wrong password. Stores the changes of the user (items of another user only
 * as a message from the user: table message, type from, tid the sender) and answers, as UserProfile XML,
 * what the user may see that changed since the request's lastTs: the user's own items, the public
 * ("disc") items of all users with their names (user/profile/name), the messages to the user. The
 * queue picks them: "normal" the user's non-public items, "disc" the public ones, "" both.</li>
 * <li>register: a POST with the request headers first, last, username and password (HttpPost); adds
 * the user, "received"; 409 if the user name is taken or a field is empty.</li>
 * </ul>
 * An item changes if it is newer (ts) than the stored one, or as new but different. A note value
 * "ATIV" + 32 characters + text whose 32 characters are not the md5 of the stored text is merged:
 * text + MERGED + stored text. Users and items live in memory; there is no user until addUser or a
 * registration adds one.
 */
public class UserProfileEndpoint implements HttpHandler {

	static final String MERGED = "\n---- Merged (Remove Line) ----\n";
	private static final String RATE = "60"; // seconds between syncs

	private static class User {
		String id, name, password, first, last;
		long mod; // when it was added, on the clock of the items
	}

	private static class Item {
		String user, perm, table, type, tid, idx, ts, oper, val;
		long mod; // when the server stored it (mod > a client's lastTs: it is new to that client)

		String key() {
			return user + "\n" + table + "\n" + type + "\n" + tid + "\n" + idx;
		}
	}

	private final Map<String, User> users = new HashMap<>(); // by user name
	private final Map<String, Map<String, Item>> items = new HashMap<>(); // by confid, then key
	private long lastMod = 0;

	/**
	 * Adds a user who may log in with the user name and password; first and last make the name that
	 * the other users see. Returns the user's id, or null if the user name is taken.
	 */
	public synchronized String addUser(String username, String password, String first, String last) {
		if (users.containsKey(username)) {
			return null;
		}
		User user = new User();
		user.id = String.valueOf(1001 + users.size());
		user.name = username;
		user.password = password;
		user.first = first;
		user.last = last;
		user.mod = nextMod();
		users.put(username, user);
		return user.id;
	}

	// True for a user's user name and password (the schedule endpoints take the same accounts)
	public synchronized boolean isUser(String username, String password) {
		User user = users.get(username);
		return user != null && user.password.equals(password);
	}

	// Strictly increasing, in seconds since 1970 (a client's lastTs is one of these)
	private long nextMod() {
		lastMod = Math.max(System.currentTimeMillis() / 1000, lastMod + 1);
		return lastMod;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = EventServer.getPath(exchange);
		if (path.endsWith("/sync")) {
			sync(exchange);
		} else if (path.endsWith("/register")) {
			register(exchange);
		} else {
			EventServer.send(exchange, null);
		}
	}

	private void register(HttpExchange exchange) throws IOException {
		Headers headers = exchange.getRequestHeaders();
		String first = headers.getFirst("first"), last = headers.getFirst("last");
		String username = headers.getFirst("username"), password = headers.getFirst("password");
		for (String field : new String[] {first, last, username, password}) {
			if (field == null || field.isEmpty()) {
				EventServer.send(exchange, 409, EventServer.bytes("missing field"));
				return;
			}
		}
		if (addUser(username, password, first, last) == null) {
			EventServer.send(exchange, 409, EventServer.bytes("user name taken"));
		} else {
			EventServer.send(exchange, EventServer.bytes("received"));
		}
	}

	private void sync(HttpExchange exchange) throws IOException {
		Map<String, byte[]> form = readForm(exchange);
		byte[] xml = form.get("userprofile");
		User user;
		synchronized (this) {
			user = users.get(text(form.get("username")));
		}
		if (user == null || xml == null || !user.password.equals(text(form.get("password")))) {
			EventServer.send(exchange, 401, EventServer.bytes("not logged in"));
			return;
		}
		try {
			Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml));
			EventServer.send(exchange, answer(user, request.getDocumentElement()));
		} catch (Exception e) {
			EventServer.send(exchange, 400, EventServer.bytes(e.toString()));
		}
	}

	// Stores the request's items and returns the answer
	private synchronized byte[] answer(User user, Element request) throws Exception {
		String confid = request.getAttribute("confid");
		String queue = request.getAttribute("queue");
		long since = parseLong(request.getAttribute("lastTs"));
		Map<String, Item> store = items.computeIfAbsent(confid, c -> new HashMap<>());

		NodeList list = request.getElementsByTagName("Item");
		for (int i = 0; i < list.getLength(); i++) {
			store(store, user, (Element) list.item(i));
		}

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("UserProfile");
		doc.appendChild(root);
		root.setAttribute("confid", confid);
		root.setAttribute("user", user.id);
		root.setAttribute("err", "false");
		root.setAttribute("rate", RATE);
		root.setAttribute("queue", queue);
		root.setAttribute("lastTs", String.valueOf(lastMod));

		List<Item> changed = new ArrayList<>();
		boolean bPublic = queue.isEmpty() || queue.equals("disc");
		if (bPublic) {
			for (User other : users.values()) {
				if (other.mod > since) {
					changed.add(nameItem(other));
				}
			}
		}
		for (Item item : store.values()) {
			boolean bDisc = item.perm.equals("disc");
			if (item.mod > since && (item.user.equals(user.id) || bDisc)
					&& (queue.isEmpty() || queue.equals("disc") == bDisc)) {
				changed.add(item);
			}
		}
		changed.sort(Comparator.comparingLong(item -> item.mod));
		for (Item item : changed) {
			Element el = doc.createElement("Item");
			el.setAttribute("user", item.user);
			el.setAttribute("perm", item.perm);
			el.setAttribute("table", item.table);
			el.setAttribute("type", item.type);
			el.setAttribute("tid", item.tid);
			el.setAttribute("idx", item.idx);
			el.setAttribute("ts", item.ts);
			el.setAttribute("oper", item.oper);
			el.setTextContent(item.val);
			root.appendChild(el);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	// The user's name as the public item user/profile/name ("Last:First")
	private static Item nameItem(User user) {
		Item item = new Item();
		item.user = user.id;
		item.perm = "disc";
		item.table = "user";
		item.type = "profile";
		item.tid = "name";
		item.idx = "0";
		item.ts = String.valueOf(user.mod);
		item.oper = "store";
		item.val = user.last + ":" + user.first;
		item.mod = user.mod;
		return item;
	}

	private void store(Map<String, Item> store, User user, Element el) {
		Item item = new Item();
		item.user = el.getAttribute("user").isEmpty() ? user.id : el.getAttribute("user");
		item.perm = el.getAttribute("perm");
		item.table = el.getAttribute("table");
		item.type = el.getAttribute("type");
		item.tid = el.getAttribute("tid");
		item.idx = el.getAttribute("idx");
		item.ts = el.getAttribute("ts");
		item.oper = el.getAttribute("oper");
		item.val = el.getTextContent().trim();
		boolean bMessage = item.table.equals("message") && item.type.equals("from") && item.tid.equals(user.id);
		if (!item.user.equals(user.id) && !bMessage) {
			return; // not the user's to write
		}

		Item cur = store.get(item.key());
		if (item.val.startsWith("ATIV") && item.val.length() >= 36) {
			String hash = item.val.substring(4, 36);
			String text = item.val.substring(36);
			boolean bConflict = cur != null && cur.oper.equals("store") && !cur.val.isEmpty()
					&& !cur.val.equals(text) && !md5(cur.val).equals(hash);
			item.val = bConflict ? text + MERGED + cur.val : text;
		}
		if (cur != null) {
			long ts = parseLong(item.ts), curTs = parseLong(cur.ts);
			boolean bSame = item.perm.equals(cur.perm) && item.oper.equals(cur.oper) && item.val.equals(cur.val);
			if (ts < curTs || (ts == curTs && bSame)) {
				return;
			}
		}
		item.mod = nextMod();
		store.put(item.key(), item);
	}

	// The parts of a multipart/form-data body by name
	static Map<String, byte[]> readForm(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : body.split(Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			Matcher name = namePattern.matcher(part.substring(0, headEnd));
			if (name.find()) {
				String content = part.substring(headEnd + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	private static String text(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
