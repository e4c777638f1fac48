/*
 * Uploads a local PNG or JPEG image over HTTP and reports the resulting link through a callback.
 * uploadImage starts a background task that decodes the file, crops it to a centered square,
 * scales it to 150x150, base64-encodes it and POSTs it; the `link` inside the reply's `data`
 * object becomes the new URL. The task keeps its outcome in its own fields, and onPostExecute
 * reads them on the main thread to call the success or failure method of the interface given to
 * the constructor.
 */
package com.norbera.common.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.norbera.common.App;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class ImgurHelper {
	private final static String TAG = "ImgurHelper";
	
	/**
	 * Callback contract: after each finished upload, onPostExecute calls one of these two methods
	 * on the main thread, unless the callback is null.
	 */
	public interface ImgurHelperInterface
	{
		public void imgurUploadFailure();
		public void imgurUploadSuccess(String newUrl);		
	};
	
	private static final String IMGUR_CLIENT_ID = "YOUR_IMGUR_CLIENT_ID";
	private static final String IMGUR_API_URL = "https://api.imgur.com/3/upload"; // unless the define IMGUR_API_URL names another
	
	private ImgurHelperInterface mCallbackInterface;
	
	/**
	 * Holds only the most recent task; each uploadImage call replaces it, while earlier tasks keep
	 * running and still report through the same callback.
	 */
	private ImgurAsyncTask mImgurAsyncTask;
	
	public ImgurHelper(ImgurHelperInterface callbackInterface) {
		mCallbackInterface = callbackInterface;
	}
	
	public void uploadImage(String path) {
		String filepath = path;
		mImgurAsyncTask = new ImgurAsyncTask(filepath);
		mImgurAsyncTask.execute();
	}
	
	private class ImgurAsyncTask extends AsyncTask<Void, Void, Void> {
		
		protected String filePath;
		protected String newUrl;
		/**
		 * Starts false and becomes true only once the reply has been parsed and `newUrl` has been
		 * set, so any early exit or exception reports a failure.
		 */
		protected boolean success;
		
		public ImgurAsyncTask(String path) {
			this.success = false;
			this.filePath = path;
		}
		
		@Override
        protected Void doInBackground(Void... urls) {
            
            try {
            	Bitmap bmp = BitmapFactory.decodeFile(filePath);
                if (bmp != null) {
                	
                	ByteArrayOutputStream baos = new ByteArrayOutputStream();
                	Bitmap.CompressFormat fmt = null;
                	
                	// The output format follows the file extension, case-insensitively; any other
                	// extension ends the task without logging, and the caller gets a failure
                	// callback.
                	if (filePath.toLowerCase().endsWith(".png")) {
                		fmt = Bitmap.CompressFormat.PNG;
                	} else if (filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".jpeg")) {
                		fmt = Bitmap.CompressFormat.JPEG;
                	} else {
                		return null;
                	}
                	
                	//get square format
                	int bitmapHeight = bmp.getHeight();
                    int bitmapWidth = bmp.getWidth();
                    Bitmap cropedBitmap = null;
                        
                    // Crops a centered square whose side is the shorter edge, e.g. 300 wide by 400
                    // high gives offset (400-300)/2 = 50, so rows 50 to 349 are kept as a 300x300
                    // square.
                    if( bitmapHeight > bitmapWidth ) {
                    	int offset = (bitmapHeight-bitmapWidth)/2;
                    	cropedBitmap = Bitmap.createBitmap(bmp, 0, offset, bitmapWidth, bitmapWidth);
                    } else {
                    	int offset = (bitmapWidth-bitmapHeight)/2;
                    	cropedBitmap = Bitmap.createBitmap(bmp, offset, 0, bitmapHeight, bitmapHeight);
                    }  
                	
                    //scale
                	cropedBitmap = Bitmap.createScaledBitmap(cropedBitmap, 150, 150, true);
                	
                	// Quality 100 is passed for both formats.
                	if (cropedBitmap.compress(fmt, 100, baos)) {
                		byte[] b = baos.toByteArray();
                		String base64Image = Base64.encodeToString(b, Base64.DEFAULT);
                		
                		// An empty define value falls back to the built-in endpoint.
                		String apiUrl = App.data().getDefine("IMGUR_API_URL");
                		HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl.equals("") ? IMGUR_API_URL : apiUrl).openConnection();
                		conn.setDoInput(true);
                	    conn.setDoOutput(true);
                	    conn.setRequestMethod("POST");
                	    conn.setRequestProperty("Authorization", "Client-ID " + IMGUR_CLIENT_ID);
                	    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                	    conn.addRequestProperty("type", "base64");
                	    conn.connect();
                		
                	    // The body is the raw base64 text, written after connect().
                	    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                		wr.write(base64Image);
                		wr.flush();
                		
                		// Reads the reply line by line and joins the lines without separators; a
                		// reply without `data.link` throws a JSONException, caught below, leaving
                		// `success` false.
                		String urisAsString = "";
                		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                		String inputLine;
                		while ((inputLine = in.readLine()) != null){
                			urisAsString += inputLine;
                		}
                		in.close();
                		
                		if (urisAsString != null) {
                			JSONObject jObject = new JSONObject(urisAsString);
                			JSONObject data = jObject.getJSONObject("data");
                			newUrl = data.getString("link");
                			success = true;
                		}
                	} else {
                		LogUtil.e(TAG, "Unable to compress bitmap to ByteArrayOutputStream.");
                	}  
                } else {
                	LogUtil.e(TAG, "Unable to decode file to bitmap. Pathname was: '" + filePath + "'.");
                }
            }
            catch (OutOfMemoryError e) {
            	// Large bitmaps can exhaust memory; the toast is posted to the main looper because
            	// doInBackground runs off the UI thread.
            	LogUtil.e(TAG, "OutOfMemoryError: " + e.getLocalizedMessage());
            	new Handler(Looper.getMainLooper()).post(new Runnable() {
            		public void run() {
            			Toast.makeText(App.getAppContext(), "Out of Memory Error!", Toast.LENGTH_SHORT).show();
            		}
            	});
            } 
            catch (Exception e) {	
            	// Network, HTTP and JSON errors are only logged here; the caller learns of them
            	// through imgurUploadFailure.
            	LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
            }
            return null;
        }
		
		@Override
        protected void onPostExecute(Void unused) {
            // With a null callback the result is discarded.
            if (mCallbackInterface != null) {
            	if (success) {
            		mCallbackInterface.imgurUploadSuccess(newUrl);
            	}
            	else {
            		mCallbackInterface.imgurUploadFailure();
            	}
            }
		}
	}
}
