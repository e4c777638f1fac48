/*
 * Hosts one web view that shows a remote page, an inline HTML string, a configured address or a
 * form POST built from a URN, chosen from the launching intent's extras. SetHandler creates or
 * adopts the DefinesWebView and sets its zoom. BuildActivityAfterViewsCreated reads the "url" and
 * "str" extras into _url and picks the first content to show. onResume then reloads or re-posts
 * each time the activity comes back to the foreground. When offline, a dialog and a locally built
 * error page replace the remote content, and the back key walks the web view's history before
 * closing the activity.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/* Web View */
public class WebActivity extends NorbeRaDefinesActivity implements DefinesWebView.DefinesWebViewHandler {
	private static final String TAG = "WebActivity"; 
	
	protected NorbeRaWebViewReceiver webViewReceiver;
	public void setWebViewReceiver(NorbeRaWebViewReceiver webViewReceiver) {
		this.webViewReceiver = webViewReceiver;
	}
	public NorbeRaWebViewReceiver getWebViewReceiver() {
		return webViewReceiver;
	}
	
	@Override
	public void CallDidYouKnow(Context context, int tip_setting) {
		// NOP
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Shared by every loading path and null until SetHandler or BuildActivityAfterViewsCreated
	 * assigns it; onDestroy and onKeyDown check for null, while LoadURL, LoadPageWithPost and
	 * ReloadBaseURL assume it is set.
	 */
	protected DefinesWebView definesWebView =null;
	
	@Override
	protected DefinesView SetHandler(DefinesView handler) {
		// A null handler means no view was supplied, so a new DefinesWebView is made; otherwise
		// the passed view must be a DefinesWebView or the cast throws.
		if (handler == null) {
			definesWebView = new DefinesWebView(this);
		} else {
			definesWebView = (DefinesWebView)handler;
		}
		
		definesWebView.SetActivity(this);
		definesWebView.SetHandler(this);
		
		// Check for an optional zoom factor passed by the launching intent
		Bundle extras = getIntent().getExtras();
		String zoomInRL = extras.getString("zoom");
		if (zoomInRL == null)
			zoomInRL = "";

		definesWebView.SetProgOn(true);
		definesWebView.SetZoomOn();

		Display display = getWindowManager().getDefaultDisplay(); 
		float screenWidth  = display.getWidth();
		float screenHeight = display.getHeight();
		
		LogUtil.v(TAG, "zoom = "+zoomInRL);
		
		// An explicit "zoom" extra wins and must be a decimal integer, since parseInt throws
		// otherwise; without it landscape gets 125 and portrait 75, e.g. a 1920x1080 display has
		// width greater than height and gets 125.
		if (!zoomInRL.equals(""))
			definesWebView.SetZoomFactor(Integer.parseInt(zoomInRL));
		else if (screenWidth > screenHeight)
			definesWebView.SetZoomFactor(125);
		else
			definesWebView.SetZoomFactor(75);
		
		return definesWebView;
	}

	@Override
	public void WebError() {
		finish();		
	}

	@Override
	public void WebViewCreated(WebView webview) {
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (definesWebView != null)
			definesWebView.Cancel();
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// This runs on every resume, not only the first, so the page is loaded or posted again
		// each time the user returns.
		if (EPUtility.IsURN(_url)) {
			if( !App.data().getUserProfile().IsLoggedIn() ) {

				// The first resume while logged out opens the login page and sets bShownLogin; if
				// the user comes back still logged out, the flag is already set, so the else
				// branch clears it and closes the activity unless it is the root. The
				// low-disk-space flag sends control straight to that branch without launching the
				// login page.
				if ((bShownLogin == false) && (!NorbeRaDatabase.bDatabaseError_LowDiskSpace)) {
					// Flag error
					bShownLogin = true;
					NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
				} else {
					// Reset flag
					bShownLogin = false;
					// Finish unless this is the root activity
					if( bRoot == false ) 
						finish();
				}

			} else
				LoadPageWithPost(_url);
		} else {
			if (!LoadURL())
				LogUtil.e(TAG,"LoadURL failed");
		}
	}

	public void ReloadBaseURL(){
		// Clearing history first stops the back key from returning to pages seen before the
		// reload.
		definesWebView.clearHistory();
		if( !LoadURL() )
			LogUtil.e(TAG,"ReloadBaseURL failed");
	}

	@Override
	// Handles the back button
	public boolean onKeyDown(int keycode, KeyEvent event) {
	    
	    switch(keycode) {
	        case KeyEvent.KEYCODE_BACK:
	        		// A pending load is cancelled before navigating, so it cannot finish over the
	        		// page being returned to.
	        		if( definesWebView != null ) {
	        			definesWebView.Cancel();
	        			
		        		if (definesWebView.canGoBack()){
		        			definesWebView.goBack();
		        		} else {
		        			finish();
		        		}
	        		} else
	        			finish();
	    }
	    // Returns false for every key, including a back press it has handled, and does not call
	    // the superclass.
	    return false;
	}

	// bShownLogin used to detect when the login error has been shown already
	protected boolean bShownLogin = false;

	// Hooks for login web view
	protected String _url = null;

	@Override
	public void OnCancel() {
		// Do nothing
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Do nothing
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		LogUtil.v(TAG,"BuildActivityAfterViewsCreated");

		Bundle extras = getIntent().getExtras();
		_url = extras.getString("url");
		String str = extras.getString("str");
			 
		if( str == null )
			str = "";

		if (_url == null)
			_url = "";

		// The offline fallback applies only when no inline "str" content was passed, because that
		// content needs no network.
		if( !ConnectivityUtil.isOnline() && (str.equals("")) ){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			builder.setMessage("Network is currently unavailable!")
			.setCancelable(false)
			.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
			
			String err = EPLocal.getString(54);
			String subErr = EPLocal.getString(55);
			String html_string = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body>";
			html_string += "<style type=\"text/css\">body {margin: 0; padding:0; background-color:#000000} p {margin:10; color:#BEBEBE} h1 {margin:10; color:#FFFFFF} </style>";
			html_string += "<h1>" + err + "</h1>";
			html_string += "<p>" + subErr + "</p>";
			html_string += "</body></html>";

			// In the offline branch no view is built, so the error page appears only if SetHandler
			// already supplied one.
			if (definesWebView != null) {
				definesWebView.loadString(html_string );
			}
		} else {

			// A view is built and installed only when SetHandler did not provide one, using the
			// parent activity as its context.
			if (definesWebView == null)
			{
				definesWebView = new DefinesWebView(this.getParent());

				definesWebView.SetActivity(this);
				definesWebView.SetHandler(this);

				definesWebView.SetProgOn(true);
				definesWebView.SetBackgroundColor(Color.WHITE);
				setContentView(definesWebView.BuildView(this));
			}       

			// Precedence is an http or https url, then the inline "str" extra, then the configured
			// address from LoadURL; a url that LaunchIfYouTube handles is not also loaded here.
			if( EPUtility.IsHTTP(_url) ) {
				// http or https use direct
				if (!definesWebView.LaunchIfYouTube(this,_url)){
					LogUtil.i(TAG,"BuildView: Loading URL/STR");
					definesWebView.loadUrl(_url);
				}
			} else if( !str.equals("") ) {
				// String view
				definesWebView.loadString(str);
			} else {
				// Otherwise load the configured url
				if( !LoadURL() )
					LogUtil.e(TAG,"LoadURL failed");
			}
			
		}

		return true;
	}

	protected boolean LoadPageWithPost(String url){

		ArrayList<String> valueList = new ArrayList<String>();
		boolean bSuccess = true;


		if( EPUtility.ParseURN(url, "html", "post", valueList) ) {
			ArrayList<String> post_names = new ArrayList<String>();
			ArrayList<String> post_values = new ArrayList<String>();
			String url_string = "";
			String post_string = "";

			String Value;
			String iNameValue[];

			for( int idx = 0; idx < valueList.size(); idx++ ) {
				String nameValue = valueList.get(idx);

				iNameValue = nameValue.split("=");

				if( iNameValue.length == 2 ) {
					if( iNameValue[0].compareTo("url") == 0 ) {
						// An '=' inside the target address must arrive as %3D, because a raw one
						// would make the split yield more than two parts; it is decoded only after
						// the split.
						Value = iNameValue[1].replace("%3D", "=");
						url_string = "https://";
						url_string = url_string + Value;

						// Replace potential URL specific hash codes
						url_string = EPUtility.ModifyURLWithHashCodes(url_string, false);
					} else {
						Value = iNameValue[1];

						// Replace potential URL specific hash codes
						Value = EPUtility.ModifyURLWithHashCodes(Value, true);
						post_names.add(iNameValue[0]);
						post_values.add(Value);
					}
				}
			}			

			for( int idx = 0; idx < post_names.size(); idx++ ) {

				if( idx == 0 )
					post_string += post_names.get(idx) + "=";
				else
					post_string += "&" + post_names.get(idx) + "=";

				post_string += post_values.get(idx);

			}

			definesWebView.loadPostUrl( url_string,EncodingUtils.getBytes(post_string, "BASE64"));	
		} else {

			bSuccess = false;

		}
		return bSuccess;
	}



	/**
	 * Returns whether the web view accepted the load. Offline, it shows a dialog and a built error
	 * page. Online, it loads the activity's "url" attribute when mBaseActivity is set, or else the
	 * web view's own default address.
	 */
	protected boolean LoadURL() {
		boolean bSuccess = false;

		if( !ConnectivityUtil.isOnline() ){
			// if offline give message that we can't load data
			AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			builder.setMessage(EPLocal.getString(74))
			.setCancelable(false)
			.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();

			// load blank page with description
			String title = EPLocal.getString(54);
			String desc = EPLocal.getString(55);

			String html_string = "<html><head><meta name=\"viewport\" content=\"width=device-width\" /><body>";
			html_string += "<style type=\"text/css\">body {margin: 0; padding:0; background-color:#000000} p {margin:10; color:#BEBEBE} h1 {margin:10; color:#FFFFFF} </style>";
			html_string += "<h1>" + title + "</h1>";
			html_string += "<p>" + desc + "</p>";
			html_string += "</body></html>";

			bSuccess = definesWebView.loadString( html_string );
		} else if( mBaseActivity != null ) {
			String url = GetActivity(this).GetAttr("url");

			LogUtil.i(TAG,"DefinesWebView.loadUrl("+url+")");
			bSuccess = definesWebView.loadUrl( url );
		} else {
			LogUtil.i(TAG,"DefinesWebView.loadUrl()");
			bSuccess = definesWebView.loadUrl();
		}
		return bSuccess;
	}

	@Override
	public boolean LoadURN(String url) {
		// Stop the activity indicator before launching the urn
		definesWebView.SetProgOn(false);
		// The progress indicator is switched off and stopped first, so it does not keep running
		// after the URN is launched elsewhere.
		definesWebView.StopActivityIndicator();
		return NorbeRaLaunchFactory.LaunchURN(this, url, null);
	}

	/**
	 * WebLink, LoadURN with a description, and WebLoad all report success without acting on the
	 * address.
	 */
	@Override
	public boolean WebLink(final String urlString) {
		return true;
	}

	@Override
	public boolean LoadURN(String url, String description) {
		return true;
	}

	@Override
	public boolean WebLoad(String url) {
		return true;
	}
}
