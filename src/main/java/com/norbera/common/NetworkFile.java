package com.norbera.common;

import android.util.Base64;

import com.norbera.common.Utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Synchronous, authenticated HTTP download of a URL into a file.
 * Result codes: 0 success; -1 the server answered with an error; -2 the connection or the
 * transfer failed; -3 the file does not exist; -8 no space left on the device;
 * 401 and 403 as the server answered them.
 */
public class NetworkFile {
	private static final String TAG = "NetworkFile";
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	private static final int TIMEOUT = 15000; // as HttpConnection

	public interface NetworkFileHandler {
		public void NetworkFileProgressUpdate(String url, int percent);
	}

	private String user = "";
	private String pass = "";
	private boolean bPost = false;
	private volatile boolean bCancelled = false;

	public NetworkFile() {
	}

	// bPost: send the request as a POST carrying the credentials, otherwise a GET with basic auth
	public void setAuthentication(String user, String pass, boolean bPost) {
		this.user = user;
		this.pass = pass;
		this.bPost = bPost;
	}

	public int readFileFromNetwork(String url, String destPath) {
		return readFileFromNetwork(url, destPath, bPost, null);
	}

	public int readFileFromNetwork(String url, String destPath, String user, String pass, boolean bPost) {
		setAuthentication(user, pass, bPost);
		return readFileFromNetwork(url, destPath, bPost, null);
	}

	public int readFileFromNetwork(String url, String destPath, boolean bPost, NetworkFileHandler handler) {
		HttpURLConnection[] conn = new HttpURLConnection[1];
		int result = Connect(url, user, pass, bPost, conn);
		if (result != 0) {
			return result;
		}

		try (InputStream in = conn[0].getInputStream();
			 OutputStream out = new BufferedOutputStream(new FileOutputStream(destPath), IO_BUFFER_SIZE)) {
			long total = conn[0].getContentLength();
			long read = 0;
			int lastPercent = -1;
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (bCancelled) {
					LogUtil.i(TAG, "Cancelled: " + url);
					return -1;
				}
				out.write(buffer, 0, n);
				read += n;
				if (handler != null && total > 0) {
					int percent = (int) (read * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.NetworkFileProgressUpdate(url, percent);
					}
				}
			}
		} catch (IOException e) {
			result = ResultForException(e);
			LogUtil.e(TAG, "readFileFromNetwork(" + url + "): " + result + ": " + e.getLocalizedMessage());
		} finally {
			conn[0].disconnect();
		}
		return result;
	}

	// Stops a download in progress (called from another thread)
	void cancel() {
		bCancelled = true;
	}

	/**
	 * Opens the connection and reads the response code.
	 * @return 0 with the open connection in connOut[0], or the failure code
	 */
	static int Connect(String url, String user, String pass, boolean bPost, HttpURLConnection[] connOut) {
		int result;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (bPost) {
				// credentials travel as the name/value pairs of a post, as HttpConnection sends them
				conn.setRequestMethod("POST");
				conn.addRequestProperty("username", user);
				conn.addRequestProperty("password", pass);
			} else if (user != null && user.length() > 0) {
				String credentials = user + ":" + pass;
				conn.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}

			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				connOut[0] = conn;
				return 0;
			}
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
				result = code;
			} else if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
				result = -3;
			} else {
				result = -1;
			}
			LogUtil.w(TAG, "Response " + code + " for " + url);
			conn.disconnect();
		} catch (IOException e) {
			result = ResultForException(e);
			LogUtil.e(TAG, "Connect(" + url + "): " + result + ": " + e.getLocalizedMessage());
		}
		return result;
	}

	static int ResultForException(IOException e) {
		String msg = e.getMessage();
		if (e instanceof MalformedURLException) {
			return -3; // cannot name a file
		}
		if (msg != null && (msg.contains("ENOSPC") || msg.contains("No space left on device"))) {
			return -8;
		}
		if ("No authentication challenges found".equals(msg)) {
			return 401; // a 401 without a challenge header, as HttpConnection treats it
		}
		return -2;
	}
}
