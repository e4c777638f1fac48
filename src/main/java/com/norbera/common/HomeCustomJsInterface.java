/*
 * Exposes a string key-value store to JavaScript in a WebView through getItem and setItem, both
 * backed by the private SharedPreferences file "home_custom_settings".
 */
package com.norbera.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

public class HomeCustomJsInterface {
    private final Context mContext;
	private static final String PREFS_WEBVIEW = "home_custom_settings";

    /** Instantiate the interface and set the context */
    public HomeCustomJsInterface(Context c) {
        mContext = c;
    }
	@JavascriptInterface
	public String getItem(String id) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_WEBVIEW, 0);
		// Missing keys read as an empty string, so a caller cannot tell an unset key from one
		// stored as "".
		return settings.getString(id, "");
	}

	@JavascriptInterface
	public void setItem(String id, String value) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_WEBVIEW, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(id, value);
		// commit writes to disk synchronously on the calling thread before returning.
		editor.commit();
	}

}
