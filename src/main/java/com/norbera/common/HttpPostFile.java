/*
 * Wraps HttpConnection for posts that either upload string data as a multipart file part or send
 * only form parameters, and reports to an HttpPostFileHandler. The constructor fixes the mode
 * once: non-empty data sets uploadFile. Request takes explicit name/value lists, or builds
 * username and password fields from App.data() for an identifier, and then runs the single
 * HttpConnection. The Handler reshapes replies: successes reach HttpPostFileReceived as a header
 * map with the body under "connData". Errors become a numeric code routed to the sent or received
 * error callback according to uploadFile.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.LogUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpPostFile {
	private static final String TAG = "HttpPostFile";

	public interface HttpPostFileHandler {
		public abstract void HttpPostFileUsernameCancel();
		public abstract void HttpPostFileDisplayLogin(String loginIdentifier);
		public abstract void HttpPostFileSent();
		public abstract void HttpPostFileSentError(int code);
		public abstract void HttpPostFileReceived(Map<String, List<String>> headerFields);
		public abstract void HttpPostFileReceivedError(int code);
	}

	protected String user = "";
	protected String pass = "";
	protected String login_identifier = "";

	protected ArrayList<String> ids = new ArrayList<String>();
	protected ArrayList<String> vals = new ArrayList<String>();

	protected HttpConnection http = null;
	protected String data;
	protected String dataName;
	protected String url;
	protected String identifier = "";
	protected boolean uploadFile = false; // default to no file upload
	protected HttpPostFileHandler fileHandler;

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case HttpConnection.DID_START:
				break;
			case HttpConnection.DID_SUCCEED:
			{
				// A multipart upload already delivers a header map. The other paths deliver a
				// String or StringBuffer, which is wrapped as a one-entry map so the callback
				// always sees the same shape.
				try {
					// a download (a post without data) receives the body itself
					fileHandler.HttpPostFileReceived(message.obj instanceof Map ? (Map<String, List<String>>) message.obj
							: Collections.singletonMap("connData", Collections.singletonList(message.obj.toString())));
				} catch (ClassCastException e) {
					LogUtil.e(TAG, "ClassCastException: Unable to cast object to string.");
				}
				break;
			}
			case HttpConnection.DID_ERROR:
				try {
					if (message.obj instanceof Integer)
						LogUtil.i(TAG, "Download error, responseCode=" + (Integer) message.obj);
					else if (message.obj instanceof Exception)
						LogUtil.i(TAG, "Download error, responseCode=" + (Exception) message.obj);
					else
						LogUtil.i(TAG, "Download error, responseCode=?");

					// Integer codes pass through unchanged, for example 401. A
					// FileNotFoundException becomes 404, and any other obj, including null, gives
					// 0.
					int code = message.obj instanceof Integer ? (Integer) message.obj
							: message.obj instanceof FileNotFoundException ? 404 : 0;
					// The callback follows the mode fixed in the constructor, not the stage at
					// which the request failed.
					if (uploadFile)
						fileHandler.HttpPostFileSentError(code);
					else
						fileHandler.HttpPostFileReceivedError(code);
				} catch (ClassCastException e) {
					LogUtil.e(TAG, "ClassCastException: Unable to cast object to integer.");
				}
				break;
			}
			super.handleMessage(message);
		}
	};

	public HttpPostFile(String u, String identifier, String d, String n, HttpPostFileHandler h) {
		url = u;
		data = d;
		dataName = n;
		// Null and empty data both mean no upload, so an empty string is never sent as a file
		// part.
		if ((data == null) || data.equals(""))
			uploadFile = false;
		else
			uploadFile = true;

		this.identifier = identifier;
		fileHandler = h;
		http = new HttpConnection(handler);
	}

	public void SetTimeout(int val)
	{
		http.SetTimeout(val);
	}

	/**
	 * Has no effect; the multipart choice follows only from whether data is present.
	 */
	public void SetUseMultipart(boolean val) {
	}

	public boolean Request(String u, ArrayList<String> ids, ArrayList<String> vals)
	{
		if (uploadFile)
			http.post(u, ids, vals, data, dataName);
		else
			http.post(u, ids, vals);
		http.run();
		return (true);
	}

	/**
	 * Keeps identifier in login_identifier and reads the stored username and password for it
	 * through App.data().
	 */
	public boolean Request(String u, String identifier) {
		login_identifier = identifier;

		user = App.data().getUsername(identifier);
		pass = App.data().getPassword(identifier);

		// Passes unless user is a non-empty string equal to "not set". An empty user asks the
		// handler to show a login and returns true without sending anything. "not set" returns
		// false. Any other name is posted as username and password fields.
		if ((user.length() <= 0) || !user.equals("not set")) {
			if (user.equals(""))
				fileHandler.HttpPostFileDisplayLogin(identifier);
			else {
				ArrayList<String> i = new ArrayList<String>();
				ArrayList<String> v = new ArrayList<String>();

				i.add("username");
				v.add(user);
				i.add("password");
				v.add(pass);
				if (uploadFile)
					http.post(u, i, v, data, dataName);
				else
					http.post(u, i, v);

				http.run();
			}
			return (true);
		}
		return (false);
	}
}
