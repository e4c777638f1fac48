package com.norbera.common;

// HttpPostFile in its upload form: posts data as the multipart file part dataName
public class HttpPostFileUpload extends HttpPostFile {
	public HttpPostFileUpload(String url, String identifier, String data, String dataName, HttpPostFileHandler h) {
		super(url, identifier, data, dataName, h);
	}
}
