// Part of the event server stand-in (stubs/server, see README): not the real NorbeRa server.
package com.norbera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The link shortener of the tweets (TINYURL_API_URL, ShareActivity), in place of tinyurl.com:
 * <ul>
 * <li>GET tinyurl/api-create.php?url=&lt;link&gt;: the short link, "&lt;server&gt;tinyurl/&lt;n&gt;", as plain text;
 * 400 without a link.</li>
 * <li>GET tinyurl/&lt;n&gt;: a redirect (301) to the link; 404 for another n.</li>
 * </ul>
 * The links live in memory.
 */
class TinyUrlHandler implements HttpHandler {

	private final EventServer server;
	private final List<String> links = new ArrayList<>(); // link n is at n - 1

	TinyUrlHandler(EventServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = EventServer.getPath(exchange).substring("/tinyurl/".length());
		if (name.equals("api-create.php")) {
			String link = EventServer.getQuery(exchange).get("url");
			if (link == null || link.isEmpty()) {
				EventServer.send(exchange, 400, EventServer.bytes("Error"));
				return;
			}
			int n;
			synchronized (this) {
				links.add(link);
				n = links.size();
			}
			EventServer.send(exchange, EventServer.bytes(server.getUrl() + "tinyurl/" + n));
			return;
		}
		String link = null;
		synchronized (this) {
			if (name.matches("[1-9][0-9]{0,8}") && Integer.parseInt(name) <= links.size()) {
				link = links.get(Integer.parseInt(name) - 1);
			}
		}
		if (link == null) {
			EventServer.send(exchange, null);
		} else {
			exchange.getResponseHeaders().set("Location", link);
			exchange.sendResponseHeaders(301, -1);
		}
	}
}
