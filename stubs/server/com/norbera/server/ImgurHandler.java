// Part of the event server stand-in (stubs/server, see README): not the real NorbeRa server.
package com.norbera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The image host of the profile photos (IMGUR_API_URL, Utils/ImgurHelper), in place of api.imgur.com:
 * <ul>
 * <li>POST imgur/3/upload with the image in base64 as the body: stores the image and answers as Imgur
 * does, {"data":{"id":..,"link":"<server>imgur/<id>.jpg"},"success":true,"status":200}; 400 if the body
 * is not a PNG or JPEG image.</li>
 * <li>GET imgur/&lt;id&gt;.jpg (or .png): the stored image, 404 if there is none.</li>
 * </ul>
 * Images live in memory.
 */
class ImgurHandler implements HttpHandler {

	private final EventServer server;
	private final Map<String, byte[]> images = new HashMap<>(); // by file name

	ImgurHandler(EventServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = EventServer.getPath(exchange).substring("/imgur/".length());
		if (!exchange.getRequestMethod().equals("POST")) {
			synchronized (this) {
				EventServer.send(exchange, images.get(name));
			}
			return;
		}
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(exchange.getRequestBody().readAllBytes());
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		String ext = isPng(image) ? ".png" : isJpeg(image) ? ".jpg" : null;
		if (ext == null) {
			EventServer.send(exchange, 400, EventServer.bytes("{\"data\":{\"error\":\"Invalid image\"},\"success\":false,\"status\":400}"));
			return;
		}
		String id;
		synchronized (this) {
			id = "img" + (images.size() + 1);
			images.put(id + ext, image);
		}
		String link = server.getUrl() + "imgur/" + id + ext;
		EventServer.send(exchange, EventServer.bytes("{\"data\":{\"id\":\"" + id + "\",\"link\":\"" + link
				+ "\"},\"success\":true,\"status\":200}"));
	}

	private static boolean isPng(byte[] b) {
		return b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
	}

	private static boolean isJpeg(byte[] b) {
		return b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
	}
}
