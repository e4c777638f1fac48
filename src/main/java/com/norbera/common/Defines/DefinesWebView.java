/*
 * Wraps an Android WebView in a RelativeLayout and decides where its loads and link clicks go.
 * BuildView creates everything once, sets up zoom, the progress dialog and the clients, then loads
 * url or htmlString if exactly one of them is set. Link clicks pass through
 * shouldOverrideUrlLoading. It sends YouTube links to the YouTube app, URNs to the handler or the
 * launch factory, and mailto and tel links to email and phone. Any other link goes to the
 * handler's WebLoad before it is loaded. The load methods, goBack and clearHistory need BuildView
 * to have run first.
 */
package com.norbera.common.Defines;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefinesWebView extends DefinesView implements DialogInterface.OnCancelListener {
	private static final String TAG = "DefinesWebView";

	private WebView webview = null;
	/**
	 * A dialog holding a spinner, created in BuildView and shown only while progOn is true.
	 */
	private Dialog progressBar = null;
	private DefinesWebViewHandler handler = null;
	/**
	 * Passed to setBuiltInZoomControls, but a positive zoomOut turns the zoom controls on anyway.
	 */
	private boolean zoomOn = true;
	private String url = "";
	private String htmlString = "";
	private boolean progOn = false;
	/**
	 * The initial scale in percent: 75 starts pages at 75% with a wide viewport, and a value of 0
	 * or less skips both settings.
	 */
	private int zoomOut = 75; // percentage
	/**
	 * Set by goBack so that the next intercepted URL is handed back to the WebView once; it is
	 * then cleared.
	 */
	private boolean onBack = false;
	/**
	 * When true, the layout and the WebView are capped at 800 pixels high on displays taller than
	 * 800 pixels.
	 */
	private boolean dimensionsSet = false;

	public DefinesWebView(Activity activity)
	{
		// The activity is later needed for the progress dialog, YouTube and phone launches, and
		// URN launching.
		this.activity = activity;
		SetBackgroundColor(Color.WHITE);
	}

	public void SetActivity(Activity activity)
	{
		this.activity = activity;
	}
	//
	// Set handler for callbacks
	//
	public void SetHandler(DefinesWebViewHandler handler)
	{
		this.handler = handler;
	}

	//
	// Cancel button click
	//
	public void Cancel()
	{
		// Cancelling the dialog also fires onCancel, which calls handler.OnCancel. Because
		// progressBar becomes null and BuildView creates the dialog only once, no progress dialog
		// appears afterwards for this instance.
		if (progOn && progressBar != null) {
			progressBar.cancel();
			progressBar = null;
		}
	}

	public void setURL(String url)
	{
		this.url = url;
	}

	public void setStr(String str)
	{
		this.htmlString = str;
	}

	// LOAD A TAG FROM xml
	public boolean loadUrl()
	{
		boolean ret = false;

		if (webview != null) {
			if (progOn && progressBar != null)
				progressBar.show();
			// Loads the "url" attribute of the XML element, not the url field; without an element
			// the attribute is "".
			webview.loadUrl(GetAttr("url"));
			ret = true;
		} else {
			LogUtil.e(TAG, "loadUrl");
		}

		return ret;
	}

	// LOAD A SPECIFIC URL IN THE WEBVIEW
	public boolean loadPostUrl(String customURL, byte[] postData) {
		boolean ret = false;

		if (webview != null) {
			if (progOn){
				if (progressBar != null)
					progressBar.show();
			}
			// postData is sent as the body of a POST request to customURL.
			webview.postUrl(customURL, postData);
			ret = true;
		} else {
			LogUtil.e(TAG, "loadUrl");
		}
		return ret;
	}
	
	
	// LOAD A SPECIFIC URL IN THE WEBVIEW
	public boolean loadUrl(String customURL) {
		boolean ret = false;

		if (webview != null) {
			if (progOn){
				if (progressBar != null)
					progressBar.show();
			}
			webview.loadUrl(customURL);
			ret = true;
		} else {
			LogUtil.e(TAG, "loadUrl");
		}

		return ret;
	}

	// LOAD A SPECIFIC HTML String IN THE WEBVIEW
	public boolean loadString(String html)
	{
		boolean ret = false;

		if (webview != null) {
			// A null base URL; the string is loaded as UTF-8 text/html.
			webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			ret = true;
		} else {
			LogUtil.e(TAG, "loadUrl");
		}

		return ret;
	}

	// LOAD A SPECIFIC HTML String IN THE WEBVIEW
	public boolean loadString(String html, String baseURL) 
	{
		boolean ret = false;

		if (webview != null) 
		{
			webview.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8", null);
			ret = true;
		} 
		else 
		{
			LogUtil.e(TAG, "loadUrl");
		}

		return ret;
	}	

	//
	// WebView Add functions
	//
	public void clearHistory()
	{
		// Precondition: BuildView must have created webview, because there is no null check here.
		webview.clearHistory();
	}

	public boolean canGoBack() {
		boolean canBack = false;
		if (webview != null)
			canBack = webview.canGoBack();
		return canBack;
	}

	public void goBack()
	{
		// The flag lets the navigation triggered by going back pass through
		// shouldOverrideUrlLoading without being rerouted.
		onBack = true;

		if (progOn && progressBar != null)
			progressBar.cancel();

		webview.goBack();
	}


	public void SetZoomOn()
	{
		zoomOn = true;
	}

	public void SetZoomFactor(int amt)
	{
		zoomOut = amt;
	}

	public void SetProgOn(boolean enabled)
	{
		progOn = enabled;
	}

	// ///////////////////////////////////////////////////
	//
	// Activity Indicator
	//
	//
	public void StopActivityIndicator()
	{
		if (progressBar != null) {
			try {
				progressBar.dismiss();
			} catch (Exception e) {
				// this is ok
			}
		}
	}
	
	public static boolean LaunchIfYouTube(Activity activity, String url) {

		boolean ret = false;
		
		if (url == null) {
			LogUtil.e(TAG, "LauchIfYouTube url is null");
		} else {
			String vidId = null;
			Uri mNewUri = Uri.parse(url);
			try {
				String host = mNewUri.getHost();
				if (host != null
						&& (host.equals("www.youtube.com") || host
								.equals("m.youtube.com"))) {
					if (mNewUri.getQueryParameter("v") != null)
						vidId = mNewUri.getQueryParameter("v");
					
					if (vidId != null) {
						try {
							// Start Youtube with the video
							Uri youTubeUri = Uri.parse("vnd.youtube://" + vidId);
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									youTubeUri));
							activity.finish();
						} catch (ActivityNotFoundException ex) {
							// If no youtube application then open webview
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(url)));
							activity.finish();
						}
						
						ret = true;
					}					
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "LaunchIfYouTube Exception: " + e.getLocalizedMessage());
			}
		}
		
		return ret;
	}

	/**
	 * BuildView()
	 */
	public View BuildView(Context context)
	{

		// The view is built only once; later calls return the cached layout and ignore the new
		// context.
		if (view == null)
		{
			RelativeLayout l = new RelativeLayout(context);
			l.setBackgroundColor(bgColor);
			
			if (dimensionsSet) {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				// On a display 1280 pixels high the layout is capped at 800 pixels; on one 800
				// pixels high or less it fills its parent.
				if (display.getHeight() > 800) {
					l.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 800));
				} else {
					l.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
				}
			} else {
				l.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
			}
			webview = new WebView(context);
			
			if (handler != null) {
				// The handler sees the WebView before the settings below are applied, so those
				// settings replace any background, zoom or JavaScript values it sets here.
				handler.WebViewCreated(webview);
			}
			
			webview.setBackgroundColor(bgColor);
			if (dimensionsSet) {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay(); 

				if (display.getHeight() > 800) {
					webview.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, 800));
				} else {
					webview.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT));
				}
			} else {
				webview.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT));
			}

			// The dialog is built with the activity, not the context, so activity must be set.
			// Being cancelable, the back key cancels it and reaches onCancel.
			progressBar = new Dialog(activity);
			progressBar.setOnCancelListener(this);
			progressBar.setCancelable(true);
			progressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout padView = new LinearLayout(activity);
			padView.setPadding(5,5,5,5);
			ProgressBar progressbar = new ProgressBar(activity);
			padView.addView(progressbar);
			progressBar.addContentView(padView, new TableLayout.LayoutParams (
					TableLayout.LayoutParams.WRAP_CONTENT,
					TableLayout.LayoutParams.WRAP_CONTENT));

			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(zoomOn);

			if (zoomOut > 0) {
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setUseWideViewPort(true);

				webview.setInitialScale(zoomOut);
				LogUtil.v(TAG, "ZoomOut = " + zoomOut);
			}

			webview.setVerticalScrollBarEnabled(true);
			webview.setHorizontalScrollBarEnabled(true);
			webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			// Every progress update shows the dialog while progOn is true, and reaching 100
			// dismisses it.
			webview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {

					if (progOn && progressBar != null && !progressBar.isShowing()) {
						progressBar.show();
					}
					if (progOn && progressBar != null) {
						progressBar.show();
					}
					if (progOn && progress == 100) {
						if (progressBar != null){
							progressBar.dismiss();
						}
					}
				}
			});

			webview.setWebViewClient(new WebViewClient() {

				@Override
				public void onLoadResource(WebView view, String url) {
					LogUtil.e(TAG, "onLoadResource("
							+ url
							+ ")");
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogUtil.e(TAG,
							"shouldOverrideUrlLoading: " + url);

					if (progOn && progressBar != null){
						progressBar.show();
					}
					// Returning true tells the WebView the link was handled here; only the
					// back-navigation branch returns false and lets the WebView load the link
					// itself.
					boolean ret = true;

					if (activity != null) {
						// When an activity is set, YouTube links are handed off before any other
						// check.
						if (LaunchIfYouTube(activity, url)) {
							return true;
						}
					}

					// URNs go to handler.LoadURN first and to the launch factory when it declines.
					// Without a handler nothing is launched, but true is still returned, so the
					// link is not loaded.
					if (EPUtility.IsURN(url)) {
						if (handler != null) {
							if (handler.LoadURN(url)) {
								// handled by parent
							} else {
								if (NorbeRaLaunchFactory.LaunchURN(activity,
										url, null)) {
									// launched
								} else {
									// INVALID URN!
								}
							}
						}

					} 
					else 
					{
						if (url.contains("mailto:")) 
						{
							LogUtil.e(TAG,"Email address click ... starting email client");
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							emailIntent.setType("plain/text");
							// The address after the "mailto:" prefix becomes the recipient, and
							// the subject, body and chooser title are localized strings looked up
							// by id. A toast is shown when no email app is installed.
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:","")});
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, EPLocal.getString(358));
							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, EPLocal.getString(359));
							try 
							{
								view.getContext().startActivity(Intent.createChooser(emailIntent, EPLocal.getString(360)+"..."));
							} 
							catch (android.content.ActivityNotFoundException ex)
							{
								Toast.makeText(view.getContext(),EPLocal.getString(361),Toast.LENGTH_SHORT).show();
							}
						}
						else if (LaunchIfYouTube(activity, url))
						{
							return true;
						}
						else if (url.contains("tel:"))
						{
							// The number after the "tel:" prefix is passed to the phone launcher.
							NorbeRaLaunchFactory.LaunchPhone(activity, url.replace("tel:",""));
						}						
						else
						{
							if (!onBack)
							{
								// With a handler, WebLoad decides whether the link is loaded;
								// without one it is always loaded.
								if (handler != null) 
								{
									// tell parent about link click,
									// if true, send link, if false, do not.
 									if (handler.WebLoad(url)) 
									{
										view.loadUrl(url);
									}
								} 
								else 
								{
									view.loadUrl(url);
								}
							}
							else
							{
								// This is the navigation started by goBack: the flag is cleared
								// and false lets the WebView handle it itself.
								onBack = false;
								ret = false;
							}
						}
					}

					return ret;
				}

				@Override
				public void onPageFinished(WebView view, String url) 
				{
					// History is cleared after every finished page, so back entries do not build
					// up from one page to the next.
					view.clearHistory();
					LogUtil.e(TAG, "Finished loading URL: " + url);
					if (progOn && progressBar != null && progressBar.isShowing())
						progressBar.dismiss();
				}// end onPageFinished

				// The dialog is dismissed first. A failing URN is forwarded to handler.LoadURN,
				// since the WebView cannot load that scheme itself; any other error shows a toast
				// and calls handler.WebError.
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {

					if (progOn && progressBar != null && progressBar.isShowing())
						progressBar.dismiss();

					if (EPUtility.IsURN(failingUrl)) {
						if (handler != null) {
							handler.LoadURN(failingUrl);
						}
					} else {
						LogUtil.e(TAG, "Error: " + description);
						Toast.makeText(view.getContext(),
								EPLocal.getString(362) + ": " + description,
								Toast.LENGTH_SHORT).show();
						// tell parent about web error
						if (handler != null) {
							handler.WebError();
						}
					}
				}
			});
			//
			// Turn off cache draw bitmap where available
			//
			try {
				// getMethod throws NoSuchMethodException rather than returning null when this
				// WebView has no such method. The reflective call and the NORMAL layout algorithm
				// are applied only when the method exists.
				Method m = webview.getClass().getMethod("setIsCacheDrawBitmap", new Class[] { boolean.class });
				if (m != null) {
					m.invoke(webview, false);
					webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				}
			} catch (NoSuchMethodException nsme) {
				// Not available
			} catch (IllegalAccessException iae) {
				// Not available
			} catch (InvocationTargetException ite) {
				// Not available
			}

			LogUtil.i(TAG, "WebView built");

			// load web page
			if (!url.equals("") && !htmlString.equals("")) {
				LogUtil.e(TAG, "BuildView ERROR: url and str both set");
			} else {
				LogUtil.i(TAG, "BuildView: Loading URL/STR");
				if (!url.equals("")) {
					loadUrl(url);
				} else if(!htmlString.equals("")) {
					// In HTML-string mode the WebView gets weight 1, 10-pixel padding and is
					// neither focusable nor clickable.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.weight = (float) 1.0;
					webview.setLayoutParams(lp);
					webview.setPadding(10, 10, 10, 10);
					webview.setFocusable(false);
					webview.setClickable(false);
					loadString(htmlString);
				}
			}

			l.addView(webview);

			view = l;
		}

		return view;
	}

	/**
	 * OnCancel
	 */
	public void onCancel(DialogInterface dialog) {
		// callback
		if (handler != null) {
			// Called when the progress dialog is cancelled, either by Cancel or by the user
			// pressing back.
			handler.OnCancel();
		}
	}



	// //////////////////////////////////////////////////////
	// //
	// interface used by parent of this class for callbacks
	// //
	public interface DefinesWebViewHandler {
		/**
		 * In this class only OnCancel, WebError, WebLoad, LoadURN(String) and WebViewCreated are
		 * called.
		 */
		void OnCancel();

		void WebError();

		boolean WebLink(String strLink);

		boolean WebLoad(String strLink);

		boolean LoadURN(String urn);

		boolean LoadURN(String urn, String url);

		void WebViewCreated(WebView view2);

		void onPageFinished(WebView view, String url);

	}





}
