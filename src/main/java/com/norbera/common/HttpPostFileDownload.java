package com.norbera.common;

// HttpPostFile in its download form: posts the credentials of identifier and receives the response
public class HttpPostFileDownload extends HttpPostFile {
	public HttpPostFileDownload(String url, String identifier, HttpPostFileHandler h) {
		super(url, identifier, null, null, h);
	}
}
