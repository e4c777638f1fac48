// Part of the event server stand-in (stubs/server, see README): not the real NorbeRa server.
package com.norbera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The schedule endpoints of an event, doc/clients/<org>/<confid>/ics/upload and .../ics/download (the
 * defines EP_ICS_UPLOAD_URL and EP_ICS_DOWNLOAD_URL): each user's schedule, the sessions the user has
 * scheduled, which the app keeps in step with ScheduleSyncManager (EP_ICS_MODE "ScheduleSync") or
 * IcsManager. The users are those of the user-profile endpoints (UserProfileEndpoint.addUser); 401 for
 * an unknown user or a wrong password.
 * <ul>
 * <li>upload: a multipart/form-data POST (HttpPostFileUpload) with the fields username and password and
 * one file part, either
 * <ul>
 * <li>"schedulesync", a ScheduleSync XML (Manifest/ScheduleSyncXml): &lt;ScheduleSync confid ts lastTs&gt;
 * with &lt;Item oper ts id/&gt; for each session added ("store") or removed ("remove") on the device. An item
 * replaces the stored one of its session if it is newer (ts), or as new but with another oper. The
 * answer is a ScheduleSync XML with the request's confid, err "false", lastTs (the server's time of its
 * last change, for the next request) and the user's items that changed since the request's lastTs;
 * or</li>
 * <li>"ics", the whole schedule of the device as iCalendar (iCal.CreateICS_FromSchedule), one VEVENT
 * with UID:&lt;org&gt;_&lt;confid&gt;_&lt;session&gt;_&lt;user&gt;@... per session. It becomes the user's schedule: its
 * sessions are stored, the other stored sessions removed. The answer is "received".</li>
 * </ul></li>
 * <li>download: a POST with the request headers username and password (HttpPostFileDownload); the
 * answer is the user's schedule as iCalendar, in the same form.</li>
 * </ul>
 * Schedules live in memory.
 */
public class ScheduleEndpoint implements HttpHandler {

	private static final Pattern UID = Pattern.compile("UID:[^_\\s]*_[^_\\s]*_([^_\\s]+)_[^\\s]*@");

	private static class Item {
		String oper, ts;
		long mod; // when the server stored it (mod > a client's lastTs: it is new to that client)
	}

	private final ServedEvent event;
	private final UserProfileEndpoint accounts;
	private final Map<String, Map<String, Item>> schedules = new HashMap<>(); // by user name, then session id
	private long lastMod = 0;

	public ScheduleEndpoint(ServedEvent event, UserProfileEndpoint accounts) {
		this.event = event;
		this.accounts = accounts;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = EventServer.getPath(exchange);
		if (path.endsWith("/upload")) {
			Map<String, byte[]> form = UserProfileEndpoint.readForm(exchange);
			String user = text(form.get("username"));
			if (!accounts.isUser(user, text(form.get("password")))) {
				EventServer.send(exchange, 401, EventServer.bytes("not logged in"));
			} else if (form.containsKey("schedulesync")) {
				try {
					EventServer.send(exchange, sync(user, form.get("schedulesync")));
				} catch (Exception e) {
					EventServer.send(exchange, 400, EventServer.bytes(e.toString()));
				}
			} else if (form.containsKey("ics")) {
				replace(user, text(form.get("ics")));
				EventServer.send(exchange, EventServer.bytes("received"));
			} else {
				EventServer.send(exchange, 400, EventServer.bytes("no schedule"));
			}
		} else if (path.endsWith("/download")) {
			String user = exchange.getRequestHeaders().getFirst("username");
			if (!accounts.isUser(user, exchange.getRequestHeaders().getFirst("password"))) {
				EventServer.send(exchange, 401, EventServer.bytes("not logged in"));
			} else {
				EventServer.send(exchange, EventServer.bytes(ics(user)));
			}
		} else {
			EventServer.send(exchange, null);
		}
	}

	// Stores the request's items and returns the answer
	private synchronized byte[] sync(String user, byte[] xml) throws Exception {
		Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml)).getDocumentElement();
		long since = parseLong(request.getAttribute("lastTs"));
		Map<String, Item> schedule = schedule(user);
		NodeList items = request.getElementsByTagName("Item");
		for (int i = 0; i < items.getLength(); i++) {
			Element el = (Element) items.item(i);
			Item cur = schedule.get(el.getAttribute("id"));
			String oper = el.getAttribute("oper"), ts = el.getAttribute("ts");
			if (cur == null || parseLong(ts) > parseLong(cur.ts)
					|| (parseLong(ts) == parseLong(cur.ts) && !oper.equals(cur.oper))) {
				store(schedule, el.getAttribute("id"), oper, ts);
			}
		}

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("ScheduleSync");
		doc.appendChild(root);
		root.setAttribute("confid", request.getAttribute("confid"));
		root.setAttribute("err", "false");
		// changes from now on get a later mod
		lastMod = Math.max(lastMod, System.currentTimeMillis() / 1000);
		root.setAttribute("lastTs", String.valueOf(lastMod));
		for (Map.Entry<String, Item> entry : schedule.entrySet()) {
			if (entry.getValue().mod > since) {
				Element el = doc.createElement("Item");
				el.setAttribute("oper", entry.getValue().oper);
				el.setAttribute("ts", entry.getValue().ts);
				el.setAttribute("id", entry.getKey());
				root.appendChild(el);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	// The sessions of the iCalendar become the user's schedule
	private synchronized void replace(String user, String ics) {
		Set<String> sessions = new HashSet<>();
		Matcher uid = UID.matcher(ics);
		while (uid.find()) {
			sessions.add(uid.group(1));
		}
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		Map<String, Item> schedule = schedule(user);
		for (String id : sessions) {
			if (!schedule.containsKey(id) || !schedule.get(id).oper.equals("store")) {
				store(schedule, id, "store", now);
			}
		}
		for (Map.Entry<String, Item> entry : new HashMap<>(schedule).entrySet()) {
			if (entry.getValue().oper.equals("store") && !sessions.contains(entry.getKey())) {
				store(schedule, entry.getKey(), "remove", now);
			}
		}
	}

	private synchronized String ics(String user) {
		StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//" + event.getOrg() + "/NORBERA//EN\n");
		for (Map.Entry<String, Item> entry : schedule(user).entrySet()) {
			if (entry.getValue().oper.equals("store")) {
				ics.append("BEGIN:VEVENT\nUID:").append(event.getOrg()).append('_').append(event.getConfid()).append('_')
						.append(entry.getKey()).append('_').append(user).append("@eventpilotapp.com\nEND:VEVENT\n");
			}
		}
		return ics.append("END:VCALENDAR").toString();
	}

	private Map<String, Item> schedule(String user) {
		return schedules.computeIfAbsent(user, u -> new HashMap<>());
	}

	private void store(Map<String, Item> schedule, String id, String oper, String ts) {
		Item item = new Item();
		item.oper = oper;
		item.ts = ts;
		lastMod = Math.max(System.currentTimeMillis() / 1000, lastMod + 1);
		item.mod = lastMod;
		schedule.put(id, item);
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
}
