// Part of the event server stand-in (stubs/server, see README): not the real NorbeRa server.
package com.norbera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * doc/clients/<org>/<confid>/apptoken (EP_APP_PASSWORD_TOKEN_URL): checks the app password that
 * AppAuthCheckAsync sends as basic authentication. "received" for the credentials set with
 * EventServer.setAppPassword, 401 for any other.
 */
class AppTokenHandler implements HttpHandler {

	private final EventServer server;

	AppTokenHandler(EventServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = credentials.indexOf(':');
			if (colon >= 0 && server.isAppPassword(credentials.substring(0, colon), credentials.substring(colon + 1))) {
				EventServer.send(exchange, EventServer.bytes("received"));
				return;
			}
		}
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"app\"");
		EventServer.send(exchange, 401, EventServer.bytes("not received"));
	}
}
