// Part of the event server stand-in (stubs/server, see README): not the real NorbeRa server.
package com.norbera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET doc/clients/<org>/<confid>/<path>: the files of an event (ServedEvent).
 * data/package_<build>.zip and data/alert.zip are zipped at request time; the rest
 * (data/manifest.xml, data/ad.xml, the Items' files, event_static_images/icon.png, ...) is served as it is.
 */
class EventFilesHandler implements HttpHandler {

	private static final Pattern EVENT_FILE = Pattern.compile("/doc/clients/([^/]+)/([^/]+)/(.+)");
	private static final Pattern PACKAGE = Pattern.compile("data/package_(\\d+)\\.zip");

	private final EventServer server;

	EventFilesHandler(EventServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Matcher m = EVENT_FILE.matcher(EventServer.getPath(exchange));
		ServedEvent event = m.matches() ? server.getEvent(m.group(1), m.group(2)) : null;
		if (event == null) {
			EventServer.send(exchange, null);
			return;
		}
		String path = m.group(3);
		Matcher pkg = PACKAGE.matcher(path);
		if (pkg.matches()) {
			EventServer.send(exchange, event.getPackage(Integer.parseInt(pkg.group(1))));
		} else if (path.equals("data/alert.zip")) {
			EventServer.send(exchange, event.getAlertZip());
		} else {
			EventServer.send(exchange, event.getFile(path));
		}
	}
}
