// Part of the event server stand-in (stubs/server, see README): not the real NorbeRa server.
package com.norbera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * web/api.php?action=appdownload&confid=..&platform=..&version=.. (EPUtility.notifyServerOfAppDownload):
 * counts the notice of an event of the server (EventServer.getAppDownloadCount); 404 for another confid.
 */
class AppDownloadHandler implements HttpHandler {

	private final EventServer server;

	AppDownloadHandler(EventServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String confid = EventServer.getQuery(exchange).get("confid");
		if (confid == null || server.getEvent(confid) == null) {
			EventServer.send(exchange, null);
			return;
		}
		server.countAppDownload();
		EventServer.send(exchange, EventServer.bytes("received"));
	}
}
