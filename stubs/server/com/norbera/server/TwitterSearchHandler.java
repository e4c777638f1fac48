// Part of the event server stand-in (stubs/server, see README): not the real NorbeRa server.
package com.norbera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Twitter's search, in place of the host the define TWITTER_SEARCH_URL names:
 * <ul>
 * <li>GET twitter/search.atom?q=&lt;query&gt;: the stored tweets whose text holds the query (in any case), newest
 * first, as the Atom feed that XmlData/TwitterData reads (Manifest/TwitterXml): &lt;feed&gt; with an &lt;entry&gt; a
 * tweet, holding &lt;published&gt; (yyyy-MM-ddTHH:mm:ssZ), &lt;link href&gt; the tweet, a second &lt;link href&gt; the
 * author's picture, &lt;content&gt; the text and &lt;author&gt;&lt;name/&gt;&lt;uri/&gt;&lt;/author&gt;. Without a query: all.</li>
 * <li>GET twitter/avatar.png: the picture of every author.</li>
 * </ul>
 * The tweets live in memory, added by addTweet; a new server starts without any.
 */
public class TwitterSearchHandler implements HttpHandler {

	private static final List<String[]> tweets = new ArrayList<>(); // author, text, published; in the order added

	private final EventServer server;

	TwitterSearchHandler(EventServer server) {
		this.server = server;
		synchronized (tweets) {
			tweets.clear();
		}
	}

	// Stores a tweet of the author at published (yyyy-MM-ddTHH:mm:ssZ, UTC) for the running server's search
	public static void addTweet(String author, String text, String published) {
		synchronized (tweets) {
			tweets.add(new String[] {author, text, published});
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = EventServer.getPath(exchange);
		if (path.equals("/twitter/avatar.png")) {
			EventServer.send(exchange, Files.readAllBytes(new File("src/main/assets/images/default_speaker.png").toPath()));
		} else if (path.equals("/twitter/search.atom")) {
			String query = EventServer.getQuery(exchange).get("q");
			query = query == null ? "" : query.toLowerCase(Locale.ROOT);
			try {
				EventServer.send(exchange, feed(query));
			} catch (Exception e) {
				EventServer.send(exchange, 500, EventServer.bytes(e.toString()));
			}
		} else {
			EventServer.send(exchange, null);
		}
	}

	private byte[] feed(String query) throws Exception {
		List<String[]> found = new ArrayList<>();
		synchronized (tweets) {
			for (String[] tweet : tweets) {
				if (tweet[1].toLowerCase(Locale.ROOT).contains(query)) {
					found.add(tweet);
				}
			}
		}
		found.sort((a, b) -> b[2].compareTo(a[2]));

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element feed = doc.createElement("feed");
		doc.appendChild(feed);
		for (String[] tweet : found) {
			String home = "https://twitter.com/" + tweet[0];
			Element entry = doc.createElement("entry");
			feed.appendChild(entry);
			add(doc, entry, "published", tweet[2]);
			add(doc, entry, "link", null).setAttribute("href", home + "/status/" + found.indexOf(tweet));
			add(doc, entry, "link", null).setAttribute("href", server.getUrl() + "twitter/avatar.png");
			add(doc, entry, "content", tweet[1]);
			Element author = add(doc, entry, "author", null);
			add(doc, author, "name", tweet[0]);
			add(doc, author, "uri", home);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	private static Element add(Document doc, Element parent, String name, String text) {
		Element el = doc.createElement(name);
		if (text != null) {
			el.setTextContent(text);
		}
		parent.appendChild(el);
		return el;
	}
}
