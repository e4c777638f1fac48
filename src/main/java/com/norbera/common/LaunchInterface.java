package com.norbera.common;

import android.webkit.WebView;

/**
 * Implemented by hosts that decide how URLs from a webview are opened.
 */
public interface LaunchInterface
{
	// Called before the webview requests that a URL be opened.
	// Returns true if the URL was taken care of.
	boolean Launch(String url);
	
	// Called when the webview has finished loading the content associated with the passed in URL
	void onContentLoadFinished(WebView v, String url);
	
}
