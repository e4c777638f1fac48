/*
 * Performs one HTTP request per instance on a background AsyncTask and reports to a
 * caller-supplied Handler through the messages DID_START, DID_SUCCEED and DID_ERROR. A caller
 * picks the request with get, post, put, delete or bitmap. These store the method, url and body
 * fields and hand the object to ConnectionManager. run then starts RunInTask, which is guarded so
 * it performs the request at most once per instance. A POST with data sends the stored parameters
 * plus the data as a multipart form and replies with the response headers, with the body under
 * "connData". Other requests reply with the body as text or as a decoded Bitmap.
 */
package com.norbera.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norbera.common.Utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpConnection implements Runnable {
	// Constants for connecting w/, and parsing server's information
	private static final int DELETE = 3;
	private static final int PUT = 2;
	private static final int POST = 1;
	private static final int GET = 0;
	/**
	 * BITMAP is the highest request code. After the switch, RunInTask hands the generic stream to
	 * processInputStream only for codes below it, so BITMAP responses are handled only by
	 * processBitmapInputStream.
	 */
	private static final int BITMAP = 4;
	/**
	 * Values of Message.what. Depending on the path, DID_SUCCEED's obj is a String, a
	 * StringBuffer, a header Map or a Bitmap. DID_ERROR's obj is an Integer code, an exception or
	 * null.
	 */
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	private static final String TAG = "HttpConnection";
	/**
	 * Buffer size of 4096 characters for the reader in processInputStream.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	private Handler handler;

	private int method;
	private String url;
	private int runCount = 0; // used to keep asynch task from running more then one time

	// optional data needed for posts
	private List<NameValuePair> postParameters = null;
	/**
	 * Applied as the connect timeout. On the multipart path it is also the delay of
	 * TimeoutTimerTask.
	 */
	private int timeout = 15000; // default is upload/download session timeout is 15 seconds
	/**
	 * A non-null value sends POST down the multipart branch, where it is sent as data.getBytes()
	 * in the platform default charset.
	 */
	private String data; // used for file upload
	private String dataName; // used with file uploads

	public HttpConnection(Handler h) {
		handler = h;
	}

	/**
	 * Stores the request and registers this object with ConnectionManager; nothing is sent here,
	 * since the request itself is performed by RunInTask.
	 */
	public void create(int meth, String u, String d) // using data, for PUT and POST
	{
		method = meth;
		url = u;
		data = d;
		ConnectionManager.getInstance().push(this);
	}

	/**
	 * Leaves data untouched, so a POST set up by the five-argument post keeps the data and
	 * dataName stored just before it.
	 */
	public void create(int meth, String u)
	{
		method = meth;
		url = u;
		ConnectionManager.getInstance().push(this);
	}

	public void get(String u) {
		create(GET, u, null);
	}

	public void SetTimeout(int val) {
		timeout = val;
	}

	/**
	 * Pairs names and values by index and stops at the shorter list, so 3 names and 2 values give
	 * 2 pairs. Pairs accumulate across calls because nothing clears postParameters. Values whose
	 * name is "password" are masked in the log.
	 */
	public void post(String u, List<String> names, List<String> vals, String d, String n) {
        if( ( postParameters == null ) ) {
        	postParameters = new ArrayList<NameValuePair>();
        }

		for( int i = 0; ((i < names.size()) && (i < vals.size())); i++ ) {
			postParameters.add(new BasicNameValuePair(names.get(i), vals.get(i)));
			if (names.get(i).equals("password"))
				LogUtil.i(TAG, "Name=" + names.get(i) + " Val= *********");
			else
				LogUtil.i(TAG, "Name=" + names.get(i) + " Val=" + vals.get(i));
		}

		data = d;
		dataName = n;

		create(POST, u);
	}

	/**
	 * Pairs entries the same way as the five-argument overload, but stores no data. Unless data
	 * was set earlier, RunInTask then sends each pair as a request header.
	 */
	public void post(String u, List<String> names, List<String> vals) {
        if( ( postParameters == null ) ) {
        	postParameters = new ArrayList<NameValuePair>();
        }

		for( int i = 0; ((i < names.size()) && (i < vals.size())); i++ ) {
			postParameters.add(new BasicNameValuePair(names.get(i), vals.get(i)));
			if (names.get(i).equals("password"))
				LogUtil.i(TAG, "Name=" + names.get(i) + " Val= *********");
			else
				LogUtil.i(TAG, "Name=" + names.get(i) + " Val=" + vals.get(i));
		}

		create(POST, u);
	}

	/**
	 * Storing d as data puts this POST on the multipart branch, together with any parameters added
	 * earlier.
	 */
	public void post(String u, String d) {
		create(POST, u, d);
	}

	public void put(String u, String d) {
		create(PUT, u, d);
	}

	public void delete(String u) {
		create(DELETE, u, null);
	}

	public void bitmap(String u) {
		create(BITMAP, u, null);
	}

	/**
	 * Moves the network I/O off the calling thread; results come back only through handler
	 * messages.
	 */
	public void run() {
        RunPostAsyncTask task = new RunPostAsyncTask();
        task.execute();
	}

    private class RunPostAsyncTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... voids) {
        	RunInTask();
        	return null;
        }
        
        protected void onPostExecute(Void result) {
        }
    }

	public void RunInTask() {
		// A second call returns before doing anything, so a new HttpConnection is needed to send
		// again.
		if (runCount > 0)
			return;
		runCount++;

		handler.sendMessage(Message.obtain(handler, DID_START));

		InputStream stream = null;
		try {
			URL theURL = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection) theURL.openConnection();
			// Only the connect phase gets a timeout here; no read timeout is set.
			conn.setConnectTimeout(timeout);

			switch (method) {
			case GET:
				conn.setRequestMethod("GET");
				stream = conn.getInputStream();
				break;
			case PUT:
				conn.setRequestMethod("PUT");
				// doOutput must be enabled before getOutputStream, which otherwise throws a
				// ProtocolException.
				conn.setDoOutput(true);
				OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
				out.write(data);
				out.close();
				stream = conn.getInputStream();
				break;
			case POST:
				LogUtil.i(TAG, "POST URL= " + url);
				conn.setRequestMethod("POST");

				// Non-null data selects a multipart/form-data upload. Otherwise the parameters go
				// out as request headers with no body.
				if (data != null) {
					// upload file stored as string data as a multipart form
					final String lineEnd = "\r\n";
					final String twoHyphens = "--";
					final String boundary = "0xKhTmLbOuNdArY";
					final int maxBufferSize = 1 * 1024 * 1024;

					try {
						InputStream fileInputStream = new ByteArrayInputStream(data.getBytes());

						int timeoutConnection = timeout;
						Timer timer = new Timer();
						// A watchdog: if connect has not returned within timeout milliseconds,
						// TimeoutTimerTask disconnects and sends DID_ERROR. It is cancelled right
						// after connect returns, so it does not cover the upload or the response.
						TimeoutTimerTask _timerTask = new TimeoutTimerTask(conn);
						timer.schedule(_timerTask, timeoutConnection);

						// Allow Inputs & Outputs
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);

						conn.setRequestProperty("Connection", "Keep-Alive");
						conn.setRequestProperty("Content-Type","multipart/form-data; charset=utf-8; boundary=" + boundary);
						conn.setRequestProperty("Accept-Encoding", "gzip");

						conn.setConnectTimeout(timeout);
						conn.connect();

						timer.cancel();
						_timerTask.cancel();

						DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

				        // Each stored parameter becomes its own part. For example, name user with
				        // value bob writes --boundary CRLF, Content-Disposition: form-data;
				        // name="user", a blank line, bob and CRLF.
				        for( int i = 0; postParameters != null && i < postParameters.size(); i++ ) {
				            dos.writeBytes(twoHyphens + boundary + lineEnd);
				            dos.writeBytes("Content-Disposition: form-data; name=\"" + postParameters.get(i).getName() + "\"" + lineEnd + lineEnd);
                            dos.write(postParameters.get(i).getValue().getBytes("UTF-8"));
                            dos.write(lineEnd.getBytes("UTF-8"));
				        }

						dos.writeBytes(twoHyphens + boundary + lineEnd);
						// The data follows as one file part named by dataName, with the fixed
						// filename "file" and an octet-stream type.
						dos.writeBytes("Content-Disposition: form-data; name=\"" + dataName + "\"; filename=" + "\"" + "file" + "\"" + lineEnd);
						dos.writeBytes("Content-Type: " + "application/octet-stream" + lineEnd);
						dos.writeBytes(lineEnd);

						// On a ByteArrayInputStream, available() is the number of bytes left, so
						// each pass copies at most 1 MiB. For example, 2.5 MiB goes out as 1, 1
						// and 0.5 MiB, then a zero-length read ends the loop. Empty data writes
						// nothing.
						int bytesAvailable = fileInputStream.available();
						int bufferSize = Math.min(bytesAvailable, maxBufferSize);
						byte[] buffer = new byte[bufferSize];
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

						while (bytesRead > 0) {
							dos.write(buffer, 0, bufferSize);
							bytesAvailable = fileInputStream.available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}

						dos.writeBytes(lineEnd);
						// A boundary followed by two hyphens closes the multipart body.
						dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
						// Close the streams
						fileInputStream.close();
						dos.flush();
						dos.close();

					} catch (SocketTimeoutException e) {
						LogUtil.e(TAG, "SocketTimeoutException: " + e.getMessage());
						handler.sendMessage(Message.obtain(handler, DID_ERROR, 0));
					} catch (MalformedURLException e) {
						LogUtil.e(TAG, "MalformedURLException: " + e.getMessage());
						handler.sendMessage(Message.obtain(handler, DID_ERROR, 0));
					} catch (IOException ioe) {
						LogUtil.e(TAG, "IOException: " + ioe.getMessage());
						handler.sendMessage(Message.obtain(handler, DID_ERROR, 0));
					}

					// Stays 0 if getResponseCode throws. It is set to 401 when the exception
					// message matches the fixed text checked below.
					Integer responseCode = 0;
					try {
						responseCode = conn.getResponseCode();
						Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
						// The headers are copied because getHeaderFields returns an unmodifiable
						// map, and the copy must also take the "connData" entry.
						responseHeaders.putAll(conn.getHeaderFields());

						StringBuffer sb = new StringBuffer("");

						// Gzip bodies are read line by line, which drops their line breaks. Plain
						// bodies are read as raw bytes and decoded as UTF-8, which keeps them.
						if ("gzip".equals(conn.getContentEncoding())) {
							GZIPInputStream gzisForProp = new GZIPInputStream(conn.getInputStream());

							BufferedReader br = new BufferedReader(new InputStreamReader(gzisForProp));

							String str = null;
							while ((str = br.readLine()) != null) {
								LogUtil.e(TAG,"Gzip Server Response "+ str);
								sb.append(str);
							}

							gzisForProp.close();
						} else {
							DataInputStream in = new DataInputStream(conn.getInputStream());
							String str = ReadWithEncoding(in, "UTF-8");
							LogUtil.i(TAG, "Server Response " + str + "\n");
							sb.append(str);
							in.close();
						}

						ArrayList<String> connectionData = new ArrayList<String>();
						connectionData.add(sb.toString());
						responseHeaders.put("connData", connectionData);

						// Receivers find the body as the single element of the "connData" list in
						// this map.
						Message message = Message.obtain(handler, DID_SUCCEED, responseHeaders);
						handler.sendMessage(message);
					} catch (FileNotFoundException e) {
						LogUtil.e(TAG, "FileNotFoundException: "	+ e.getLocalizedMessage());
						handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
					} catch (IOException e) {
						LogUtil.e(TAG, "IOException: "	+ e.getLocalizedMessage());
						if (e.getMessage().equals("No authentication challenges found")) {
							responseCode = 401;
						}
						handler.sendMessage(Message.obtain(handler, DID_ERROR, responseCode));
					}
				}

				else {
					// just doing a post with parameters
					for( int i = 0; i < postParameters.size(); i++ ) {
						// With no data, each parameter becomes a header rather than body content,
						// and getResponseCode sends the request without a body.
						conn.addRequestProperty(postParameters.get(i).getName(), postParameters.get(i).getValue());
					}

					int responseCode = conn.getResponseCode();

					// For statuses of 400 and above, getInputStream throws, so those end in the
					// outer IOException handler. Other codes below 400, such as 201, log the body
					// here and send DID_ERROR with 0.
					if (responseCode != HttpURLConnection.HTTP_OK) {
						LogUtil.e(TAG, "Response received invalid: " + responseCode);

						BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

						StringBuffer sb = new StringBuffer("");
						String line;
						String NL = System.getProperty("line.separator");
						while ((line = in.readLine()) != null) {
							sb.append(line + NL);
						}
						in.close();
						LogUtil.e(TAG, sb.toString());
						handler.sendMessage(Message.obtain(handler, DID_ERROR, 0));
					} else {
						LogUtil.e(TAG, "Response received invalid: " + responseCode);

						BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

						StringBuffer sb = new StringBuffer("");
						String line;
						String NL = System.getProperty("line.separator");
						while ((line = in.readLine()) != null) {
							sb.append(line + NL);
						}
						in.close();

						// Sends the StringBuffer itself, with each line followed by the platform
						// line separator; receivers call toString on it.
						Message message = Message.obtain(handler, DID_SUCCEED, sb);
						handler.sendMessage(message);
					}

				}
				break;
			case DELETE:
				conn.setRequestMethod("DELETE");
				conn.connect();
				stream = conn.getInputStream();
				break;
			case BITMAP:
				conn.setRequestMethod("PUT");
				// The Bitmap is messaged here and stream stays null, so nothing more is read after
				// the switch.
				processBitmapInputStream(conn.getInputStream());
				break;
			}

			// Both POST branches leave stream null and have already messaged the handler, so only
			// GET, PUT and DELETE reach processInputStream.
			if ((method < BITMAP) && (stream != null))
				processInputStream(stream);

		} catch (IOException e) {
			// This also catches getInputStream failing on an error status; the exception itself
			// becomes DID_ERROR's obj. Any other exception yields code 0.
			LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		} catch (Exception e) {
			if (e != null)
				LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
			handler.sendMessage(Message.obtain(handler, DID_ERROR, 0));
		}

		// Every exception is caught above, so this runs after both success and failure for each
		// request that passed the runCount guard.
		ConnectionManager.getInstance().didComplete(this);
	}

	/**
	 * Joins the lines with no separator, so a body of "a\nb" arrives as "ab". The stream is closed
	 * only after the message is sent.
	 */
	private void processInputStream(InputStream is) throws IllegalStateException, IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(is), IO_BUFFER_SIZE);

		String s = "";
		String line;

		while ((line = r.readLine()) != null) {
			s = s + line;
		}
		Message message = Message.obtain(handler, DID_SUCCEED, s);
		handler.sendMessage(message);
		is.close();
	}

	/**
	 * decodeStream returns null for bytes it cannot decode as an image; DID_SUCCEED then carries
	 * null.
	 */
	private void processBitmapInputStream(InputStream inputStream) throws IOException {
		final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

		Bitmap bm = BitmapFactory.decodeStream(bufferedInputStream);
		Message message = Message.obtain(handler, DID_SUCCEED, bm);
		handler.sendMessage(message);
	}

	/**
	 * Buffers every byte until read returns -1 and decodes only once at the end. A multibyte
	 * character split across two 2048-byte reads therefore still decodes correctly.
	 */
	public String ReadWithEncoding(InputStream stream, String encode) throws IOException
	{
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    byte[] buf = new byte[2048];

	    int rd = 0;
	    while ((rd = stream.read(buf, 0, buf.length)) >= 0) {
	        bos.write(buf, 0, rd);
	    }

	    String ret = new String(bos.toByteArray(), encode);
	    return ret;
	}

	// This timer task disconnects the HTTP connection if connecting takes longer
	// than 'timeout' milliseconds
	class TimeoutTimerTask extends TimerTask {
		private HttpURLConnection _conn;

		public TimeoutTimerTask(HttpURLConnection conn) {
			_conn = conn;
		}

		@Override
		public void run() {
			// Runs on the Timer's thread, not the AsyncTask thread. The DID_ERROR it sends carries
			// null as obj.
			LogUtil.e(TAG, "Timed out while downloading.");
			_conn.disconnect();
			handler.sendMessage(Message.obtain(handler, DID_ERROR, null));
		}
	}
}
