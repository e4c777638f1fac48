package com.norbera.common;

import com.norbera.common.Utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The authenticated GET of NetworkFile, handing back the response stream instead of a file.
 * The caller closes the stream. Result codes are those of NetworkFile.
 */
public class NetworkStream {
	private static final String TAG = "NetworkStream";

	private String user = "";
	private String pass = "";

	public NetworkStream() {
	}

	public void SetAuthentication(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}

	public int ReadStreamFromNetwork(String url, InputStream[] stream) {
		HttpURLConnection[] conn = new HttpURLConnection[1];
		int result = NetworkFile.Connect(url, user, pass, false, conn);
		if (result == 0) {
			try {
				stream[0] = conn[0].getInputStream();
			} catch (IOException e) {
				result = NetworkFile.ResultForException(e);
				LogUtil.e(TAG, "ReadStreamFromNetwork(" + url + "): " + result + ": " + e.getLocalizedMessage());
			}
		}
		return result;
	}
}
