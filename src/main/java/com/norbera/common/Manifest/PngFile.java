package com.norbera.common.Manifest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norbera.common.App;

import java.io.InputStream;

/**
 * Manifest item for a PNG image.
 */
public class PngFile extends ManifestItem {

	/**
	 * Create a png file based on the path
	 * @param url Reference the url to the resource.
	 * @param filename The filename must be set alone
	 */
	public PngFile(String url, String filename) {
		super(url, filename);
	}

	/**
	 * Without a URL, only the local file is read.
	 */
	public PngFile(String filename) {
		super(null, filename);
	}

	/**
	 * Return a bitmap instead of the stream
	 * @return the decoded bitmap, or null if the file could not be opened
	 */
	public Bitmap GetBitmap() {
		InputStream iStream = OpenInputStream();
		if (iStream != null) {
			// decodeStream also returns null for undecodable data.
			return BitmapFactory.decodeStream(iStream);
		} else {
			if (App.data().defines().EP_DEBUG) 
				Log.e("PngFile","InputStream Invalid for: "+GetName());
			return null;
		}
	}
	
	/**
	 * Return a drawable instead of the stream
	 * @return the drawable, or null if the file could not be opened
	 */
	public Drawable GetDrawable() {
		InputStream iStream = OpenInputStream();
		if (iStream != null) {
			return Drawable.createFromStream(iStream, GetName());
		} else {
			if (App.data().defines().EP_DEBUG) 
				Log.e("PngFile","InputStream Invalid for: "+GetName());
			return null;
		}
	}
	
	/**
	 * Not supported for PNG files; always returns false.
	 */
	@Override
	public boolean OpenFile() {
		// Callers that gate on OpenFile() skip PNG items.
		return false;
	}
}
