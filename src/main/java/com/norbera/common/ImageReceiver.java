/*
 * Downloads an image over HTTP on its own thread and decodes it into a Bitmap. It hands an
 * ImageDisplayer for the target view to the callback, still on this thread. A non-200 status, a
 * failed decode, an IOException or an OutOfMemoryError ends the thread without calling the
 * callback, and each is logged only when Defines.EP_DEBUG is set.
 */
package com.norbera.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.norbera.common.Manifest.Defines;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageReceiver extends Thread 
{
	String url = null;
	ImageView view = null;
	ImageReceivedCallback callback;
	/**
	 * Resource id handed to ImageDisplayer; stays 0 with the three-argument constructor.
	 */
	int defaultImg = 0;
	
	public interface ImageReceivedCallback
	{
		public abstract void onImageReceived(ImageDisplayer displayer);
	}
	
	public ImageReceiver(String url, ImageReceivedCallback callback, ImageView view)
	{
		this.url = url;
		this.callback = callback;
		this.view = view;
		// Starting the thread here means constructing the object begins the download; all fields
		// are set first so run sees them.
		start();
	}

	public ImageReceiver(String url, ImageReceivedCallback callback, ImageView view, int defaultImgResource)
	{
		this.url = url;
		this.callback = callback;
		this.view = view;
		this.defaultImg = defaultImgResource;
		start();
	}

	@Override
	public void run()
	{
		run(null);
	}

	public void run(Activity activity) 
	{
	    try
	    {
	        HttpURLConnection connection = null;
	        connection = (HttpURLConnection) new URL(url).openConnection();
	        connection.connect();
	        int responseCode = connection.getResponseCode();

	        // Any status other than 200, redirects included, is treated as a failure.
	        if(responseCode == 200)
	        {
	            Bitmap bmp = BitmapFactory.decodeStream(connection.getInputStream());

	            // decodeStream returns null when the bytes are not a decodable image, so the view
	            // is left unchanged.
	            if(bmp != null)
	            {
	            	ImageDisplayer displayer = new ImageDisplayer(view, bmp, defaultImg);
	            	if(callback != null)
	            		callback.onImageReceived(displayer);

	                connection.disconnect();
	            }
	            else
	            {
	                App.data().defines();
	                if(Defines.EP_DEBUG)
	                    Log.e("ImageReceiver", "decode failure on: " + url);

	                connection.disconnect();
	            }
	        }
	        else
	        {
	            App.data().defines();
	            if(Defines.EP_DEBUG)
	                Log.e("ImageReceiver", "Connection failed(" + responseCode + "): " + url);

	            connection.disconnect();
	        }
	    }
	    catch(OutOfMemoryError dfe)
	    {
	        // Large images can exhaust memory while decoding; the error is caught so only this
	        // download ends.
	        App.data().defines();
	        if(Defines.EP_DEBUG)
	            Log.e("ImageReceiver", "decodeFile exception: " + dfe.getLocalizedMessage());
	    }
	    catch(IOException ioe)
	    {
	        App.data().defines();
	        if(Defines.EP_DEBUG)
	            Log.e("ImageReceiver", "Unable to decode image stream:" + ioe.getLocalizedMessage());
	    }
	}
}
