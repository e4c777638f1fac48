// Part of the event server stand-in (stubs/server, see README): not the real NorbeRa server.
package com.norbera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * GET doc/clients/projects.xml: the server's events, for event selection (ProjectsXml).
 * Each item is made from the event's defines (EP_APP_NAME, EP_START_DATE, EP_STOP_DATE as yyyy-MM-dd,
 * EP_ABOUT_DESC) and its current build; all are published, active and shown.
 */
class ProjectsHandler implements HttpHandler {

	private final EventServer server;

	ProjectsHandler(EventServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projects>\n");
		for (ServedEvent event : server.getEvents()) {
			xml.append("\t<item name=\"").append(escape(event.getConfid()))
					.append("\" app_name=\"").append(escape(event.getDefine("EP_APP_NAME")))
					.append("\" org=\"").append(escape(event.getOrg()))
					.append("\" path=\"").append(escape(event.getPath()))
					.append("\" start=\"").append(toMonthDayYear(event.getDefine("EP_START_DATE")))
					.append("\" stop=\"").append(toMonthDayYear(event.getDefine("EP_STOP_DATE")))
					.append("\" version=\"").append(event.getBuild())
					.append("\" master_state=\"published\" state=\"published\" active=\"1\" hidden=\"0\" express=\"0\" event=\"1\">")
					.append(escape(event.getDefine("EP_ABOUT_DESC")))
					.append("</item>\n");
		}
		xml.append("</projects>\n");
		EventServer.send(exchange, EventServer.bytes(xml.toString()));
	}

	// yyyy-MM-dd -> MM/dd/yyyy, the date form of projects.xml
	private static String toMonthDayYear(String date) {
		String[] ymd = date.split("-");
		return ymd.length == 3 ? ymd[1] + "/" + ymd[2] + "/" + ymd[0] : date;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
