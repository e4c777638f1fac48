/*
 * Wraps HttpConnection for a plain form POST and turns its Handler messages into calls on an
 * HttpPostHandler. Request adds the name/value lists to the single HttpConnection and runs it. On
 * success, HttpPostSuccess receives the toString of the response object. On error, HttpPostError
 * is called with an empty string.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class HttpPost {
	private static final String TAG = "HttpPost";

	public interface HttpPostHandler {
		public abstract void HttpPostSuccess(String s);
		public abstract void HttpPostError(String s);
	}

	protected ArrayList<String> ids = new ArrayList<String>();
	protected ArrayList<String> vals = new ArrayList<String>();

	protected HttpConnection http = null;

	protected String url = "";
	protected HttpPostHandler postHandler;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs HttpPost, and that thread must have one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case HttpConnection.DID_START:
				break;
			case HttpConnection.DID_SUCCEED:
				try {
					LogUtil.i(TAG, "Success: " + (String) message.obj.toString());
					postHandler.HttpPostSuccess((String) message.obj.toString());
				} catch (ClassCastException e) {
					LogUtil.e(TAG, e.getLocalizedMessage());
				}
				break;
			case HttpConnection.DID_ERROR:
				try {
					LogUtil.i(TAG, "Download error, "+ (message.obj instanceof Exception ? ((Exception) message.obj).getMessage() : String.valueOf(message.obj)));
					postHandler.HttpPostError("");
				} catch (ClassCastException e) {
					LogUtil.e(TAG, "ClassCastException: Unable to cast object to integer.");
				}
				break;
			}
			super.handleMessage(message);
		}
	};

	public HttpPost(String u, HttpPostHandler h) {
		url = u;
		postHandler = h;
		http = new HttpConnection(handler);
	}

	/**
	 * Posts to u, not the url field. The HttpConnection is created once and runs at most once, so
	 * a second Request on the same object sends nothing.
	 */
	public boolean Request(String u, ArrayList<String> ids, ArrayList<String> vals)
	{
		http.post(u, ids, vals);
		http.run();
		return (true);
	}
}
