/*
 * Displays web content of three kinds: http pages, raw HTML strings, and bundled HTML assets named
 * by "urn:" strings. For a URN, LoadURN reads the asset from the app's html/ folder, fills in
 * ##...## placeholders, and passes the page to an EPWebActionHandler chosen from the URN through
 * GetActionHandler. That handler is kept in actionObj, which LoadURN, the JavaScript bridge,
 * onCancel, Pause and Resume all share. Init must run before any load, because it sets the
 * activity field that LoadURN, RequestLoadURN and the link interception all use. Page scripts call
 * back through the "JSListener" bridge, and link clicks are routed in shouldOverrideUrlLoading.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.WebAction.EPWebActionFactory;
import com.norbera.common.WebAction.EPWebActionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a web page with limited features 
 */
public class EPWebView extends WebView implements DialogInterface.OnCancelListener, EPViewInterface
{
	private static final String TAG = "EPWebView";
	public Activity activity = null;
	private boolean zoomOn = false;
	private String url = "";  // URL
	private String str = "";  // String
	/**
	 * Percentage given to setInitialScale in Init; 75 starts the page at 75% scale. Any value
	 * above zero also turns on the wide viewport.
	 */
	private int zoomOut = 75;
	/**
	 * When true, the next plain link in shouldOverrideUrlLoading is left to the WebView (returns
	 * false), and the flag is cleared once it has been used.
	 */
	private boolean onBack = false;
	private String error ="";
	/**
	 * Option string passed to the handler factory. RequestLoadURN and the three-argument LoadURN
	 * overwrite it, so later two-argument LoadURN calls reuse the last value stored.
	 */
	public  String opt = "";
	/**
	 * Set by SetDimensions; decides whether ##DEVICE_WIDTH## becomes widthWindow or the literal
	 * "device-width".
	 */
	private boolean dimensionsSet = false;
	private int     widthWindow = 0;
	protected boolean pushNewActivity = false;

	// data and function holder
	private DefinesWebView.DefinesWebViewHandler handler = null;

	// action object used to process the web actions    
	private EPWebActionHandler actionObj = null;
	/**
	 * The handler that was current before LoadURN replaced it. shouldOverrideUrlLoading puts it
	 * back into actionObj when a URN load fails.
	 */
	private EPWebActionHandler tempObj = null;
	// the toast handler
	private ToastHandler toastHandler = null;

	public Object userData = null;
	// action handlers by name; only the map handler is reused instead of being recreated
	private HashMap<String,Object> actionMap = new HashMap<String,Object>();
	private boolean bOpenLinksExternal = false;

	// for getting externally injected HTML data (onclick events, etc)
	private final ExternalJSListener myJavaScriptInterface = new ExternalJSListener();
	// true while the page being shown is a bundled (non-http) page
	private volatile boolean localPageShown = true;

	/**
	 * Delegates to the current action handler; does nothing before a handler exists.
	 */
	public void Reload() {
		if ( actionObj != null )
			actionObj.EPViewReload();
	}
	public void Redraw() {
	};
	/**
	 * Wraps the script in an immediately invoked function, so "a();" becomes
	 * "javascript:(function() { a();})()" and its local variables stay out of the page's global
	 * scope.
	 */
	public void RunJavascript(String query)
	{
		this.loadUrl("javascript:(function() { "+ query + "})()");
	}
	/**
	 * Calls super first, then forwards the new visibility to the current action handler, if any.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if ( actionObj != null )
			actionObj.onWindowVisibilityChanged(visibility);
	}
	public void setLaunchLinksExternal(boolean bOpenLinksExternal) {
		this.bOpenLinksExternal = bOpenLinksExternal;
	}
	public void DisplayToast(String message)
	{
		if ( toastHandler != null )
			toastHandler.displayToast(message, this);
	}
	public Object GetUserData() {
		return userData;
	}
	public boolean PushNewActivity() {	return pushNewActivity; }
	/**
	 * Allow for web actions to launch new activities (primarily for map views)
	 * @param flag
	 */
	public void SetPushNewActivity(boolean flag) { pushNewActivity = flag; }

	/**
	 * Receiver associated with this web view
	 */
	private NorbeRaWebViewReceiver webViewReceiver;

	public void setWebViewReceiver(NorbeRaWebViewReceiver webViewReceiver)
	{
		this.webViewReceiver = webViewReceiver;
	}

	public NorbeRaWebViewReceiver getWebViewReceiver() { return webViewReceiver; }

	/**
	 * Stores only the width, which the next asset load writes into ##DEVICE_WIDTH##; heightView is
	 * not kept, and the result is always true.
	 */
	public boolean SetDimensions(int widthView, int heightView) {
		dimensionsSet = true;
		widthWindow = widthView;
		return true;
	}
	/**
	 * Needs the activityIndicatorInterface given to the constructor to be non-null.
	 */
	void StartActivityIndicator(String msg) {
		activityIndicatorInterface.startActivityIndicator(msg);
	}
	public void StopActivityIndicator() {
		activityIndicatorInterface.stopActivityIndicator();
	}
	/**
	 * Enable the WebView to update the activity indicator
	 */
	private ActivityIndicatorInterface activityIndicatorInterface;
	/**
	 * Creates the web view, keeping a reference to the userData object
	 * @param activity
	 * @param userData
	 */
	public EPWebView(Context activity, Object userData, ActivityIndicatorInterface activityIndicatorInterface, ToastHandler toastHandler) {
		super(activity);
		this.activityIndicatorInterface = activityIndicatorInterface;
		this.toastHandler = toastHandler;
		this.userData = userData;
	}

	/**
	 * Carries urn and error so that LoadURN can run later on the UI thread.
	 */
	public class LoadRunnable implements Runnable {
		String error = "";
		String urn   = "";
		public LoadRunnable(String urn, String error)
		{
			this.error = error;
			this.urn = urn;
		}
		public void run() { 
			LoadURN(urn,error); 
		}
	};
	/**
	 * Posts the load to the activity's UI thread, so Init must already have set activity.
	 */
	public void RequestLoadURN(String urn, String error)
	{ 
		activity.runOnUiThread(new LoadRunnable(urn, error));
	}
	/**
	 * Stores opt before posting, because the runnable calls the two-argument LoadURN, which reads
	 * the opt field.
	 */
	public void RequestLoadURN(String urn, String error, String opt)
	{
		this.opt = opt;
		activity.runOnUiThread(new LoadRunnable(urn, error));
	}
	public void setURL( String newUrl )
	{
		url = newUrl;
	}
	public void setStr( String newStr )
	{
		str = newStr;
	}
	public void loadString( String str )
	{
		// A null base URL gives the string no asset base for relative paths, unlike LoadHTMLPage.
		this.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
	}
	public void LoadHTMLPage(String html)
	{
		if ( html.length() > 0 ) {
			this.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
		}
	}
	public boolean LoadPage()
	{
		return LoadPage(str, url, error, opt);
	}
	/**
	 * Checks in order: an http url (YouTube launch or loadUrl), a non-empty str, a non-empty
	 * error, and finally a URN load with opt. For example, str "", error "" and a urn url reach
	 * the last branch, which also stores url in the field on success. The result is always true.
	 */
	public boolean LoadPage(String str, String url, String error, String opt)
	{
		if ( EPUtility.IsHTTP(url)) {
			if ( !LaunchIfYouTube( activity, url ) ) {
				LogUtil.v(TAG, "BuildView: Loading URL/STR: "+url);
				this.loadUrl(url);
			}

		} else if ( !str.equals("")  ) {
			loadString(str);
		} else if ( !error.equals("")  ) {
			if ( !LoadURN( url, error ) )
				LogUtil.e(TAG, "LoadURL failed: "+url+" "+error);
		} else {
			if ( !LoadURN( url, error, opt ) )
				LogUtil.e(TAG, "LoadURL failed: "+url+" "+error);
			else
				this.url = url;
		}
		return true;
	}
	/**
	 * Use this method to get a new or existing EPWebActionHandler
	 * @param urn
	 * @param error
	 * @param opt
	 * @return
	 */
	protected EPWebActionHandler GetActionHandler( String urn, String error, String opt )
	{
		// This local variable shadows the field, so the lookup never changes the field. The method
		// returns null when the factory finds no action name or cannot build a handler.
		EPWebActionHandler actionObj = null;
		String actionName =  EPWebActionFactory.GetEPWebActionNameFromURN(urn, error, opt);
		if ( actionName != null ) {
			// Creates a handler for any name that is new or not "map". The first "map" lookup
			// creates and stores one, and later "map" lookups return that same object with its
			// error and opt refreshed.
			if (!actionMap.containsKey(actionName) || !actionName.equals("map")) {
				actionObj =  EPWebActionFactory.CreateEPWebActionHandlerByURN(urn, error, opt);
				if ( actionObj != null ) {
					actionMap.put(actionName, actionObj);				
				}
			} else {
				actionObj = (EPWebActionHandler)actionMap.get(actionName);				
				actionObj.SetError(error);
				actionObj.SetOpt(opt);   
			} 
		}

		return actionObj;
	}
	/**
	 * Also resets the opt field to "".
	 */
	public boolean LoadURN(String url) { return LoadURN(url,"",""); }
	/**
	 * 
	 * @param url
	 * @param error
	 * @param opt
	 * @return
	 */
	public boolean LoadURN(String url, String error, String opt)
	{
		// The two-argument overload reads opt from the field, so it must be stored first.
		this.opt = opt;
		return this.LoadURN(url, error);
	}
	/**
	 * Handle load URN - basically loads the page specified in the URN
	 * @param url
	 * @param error
	 * @return
	 */
	public boolean LoadURN(String url, String error)
	{
		// Fails if Init has not set activity yet.
		Context c = this.activity.getBaseContext();

		// check if it's an external reference
		if ( EPUtility.IsHTTP(url) ) {
			// Passing an empty str makes LoadPage take its http branch.
			LoadPage( "", url, error, opt );
			return true;
		}
		// parse URN
		String []activityStr = new String[1];
		String []typeStr = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();
		// The three cancel actions ask the handler of the page currently shown (this.url), not the
		// action URN. All three return false, which makes shouldOverrideUrlLoading restore tempObj
		// and pass the URN to LaunchURN.
		if ( url.equals( "urn:norbera:all:webview:action:cancel" ) ||
				url.equals( "urn:norbera:all:webview:action:tour_no_thanks" ) ||
				url.equals( "urn:norbera:all:webview:action:tour_later" ) ) {
			EPWebActionHandler actionHandler = GetActionHandler( this.url, "", "" );
			if ( actionHandler != null ) {
				if ( actionHandler.CancelActionRequested( this ) )
					this.activity.finish();
			} else {
				// feature tour actions
				if ( url.equals( "urn:norbera:all:webview:action:tour_later" ) ) {
					// nothing to do
				} else if ( url.equals( "urn:norbera:all:webview:action:tour_no_thanks" )) {
					// Only "no thanks" is recorded on the user profile; "later" just finishes the
					// activity.
					UserProfile up = App.data().getUserProfile();
					UserProfileHelper.trackFeatureTourNoThanks(up);
				}
				this.activity.finish();
			}
			return false;
		} else if ( url.equals( "urn:norbera:all:webview:action:cancel_reset" ) ) {
			SettingsHelper.setConfid("");
			String edition = App.data().getDefine("EP_EDITION");
			if ( edition.equals("Express") || edition.equals("Enterprise"))
				NorbeRaLaunchFactory.LaunchSoftRestart(activity, "urn:norbera:all:event:parent:", false);
			else {
				if ( activity != null ) {
					activity.setResult(10);
					activity.finish();
				}
			}
		} else if ( EPUtility.ParseURNForTypeAndActivity(url, activityStr, typeStr, valueList)) {
			// When new activities are allowed, the map index link closes this activity instead of
			// loading the page.
			if ( url.equals( "urn:norbera:all:webview:link:ep_map_index.html") && this.PushNewActivity() ) {
				activity.finish();
				return true;
			}
			// load the HTML
			String html = "";
			AssetManager assets = c.getAssets();
			InputStream is = null;
			try {
				// Only names containing ".html" (any case) are read from assets. For any other
				// name html stays empty, the handler is still replaced, and the method returns
				// false.
				if ( valueList.get(0).toLowerCase().contains(".html") ) {
					is = assets.open( "html/"+valueList.get(0));
					if ( is != null ) {
						// read the content
						BufferedReader r = new BufferedReader(new InputStreamReader(is));
						StringBuilder total = new StringBuilder();
						String line;
						while ((line = r.readLine()) != null) {
							// readLine drops line endings, so '\n' is added back to keep the page
							// text line for line.
							total.append(line).append('\n');
						}
						html = total.toString();  // need to replace/inject
						// do the replacing
						List<String> orig  = new ArrayList<String>();
						List<String> repl  = new ArrayList<String>();
						// StringUtils.replaceEach swaps all tokens in one pass, so text inserted
						// by one replacement is not scanned for other tokens.
						orig.add("##DEVICE_WIDTH##");
						if ( dimensionsSet ) 
							repl.add(""+widthWindow);
						else
							repl.add("device-width");
						String root_domain = App.data().getDefine("ROOT_DOMAIN");
						if ( root_domain.equals("http://localhost:8888/") )
						{
							// Rewrites localhost to the address the Android emulator uses to reach
							// its host machine.
							root_domain = "http://10.0.2.2:8888/";
						}
						orig.add("##EP_USERPROFILE_POWERED_BY##"); repl.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));
						orig.add("##JQUERY_PATH##"); repl.add("file:///android_asset/jquery/");
						orig.add("##JQM_PATH##"); repl.add("file:///android_asset/jquery/");
						orig.add("##IMAGES_PATH##"); repl.add("file:///android_asset/images/");
						orig.add("##WWW_PATH##"); repl.add("file:///android_asset/html/");
						orig.add("##ROOT_DOMAIN##"); repl.add(root_domain);
						orig.add("##MODAL##"); repl.add( "false" );
						String []replaceArrayOrig = orig.toArray(new String[]{});
						String []replaceArrayRepl = repl.toArray(new String[]{});
						html = StringUtils.replaceEach(html, replaceArrayOrig, replaceArrayRepl);
					} else 
						LogUtil.e(TAG, "open asset www/"+valueList.get(0)+" failed");
				}
				// The current handler is remembered, then destroyed, and then replaced by the
				// handler for the new URN.
				tempObj = actionObj;
				if ( actionObj != null ) {
					actionObj.Destroy();
				}
				actionObj = GetActionHandler(url,error,opt);
				if ( actionObj != null ) {
					// do the replacement 
					html = actionObj.ReplaceInPage(this, html);
				} else {
					LogUtil.e(TAG, "Unable to create an EPActionHandler for URN: " + url);
				}
			} catch( IOException ex) {
				// Error loading the web page to show
				LogUtil.e(TAG, "Unable to get www/"+valueList.get(0)+" from assets");
			}
			// see what we got...
			if ( html.length() != 0 ) {
				// load the html
				LoadHTMLPage(html);
				// Reached only with non-empty HTML; a read failure or an empty asset makes the
				// method return false.
				return true;
			}
		} else {
			LogUtil.w(TAG, "Unable to parse URN: "+this.url);
		}
		return false;
	}

	public static boolean LaunchIfYouTube( Activity activity, String url)
	{
		boolean success = false;
		if ( url == null ) 
			LogUtil.e(TAG, "LauchIfYouTube url is null");
		else {
			Uri uri = Uri.parse(url);
			try {
				String host = uri.getHost();
				if ( host != null && (host.equals("www.youtube.com") || host.equals("m.youtube.com"))) {
					boolean vidIdExists = ( uri.getQueryParameter("v") != null );
					if ( vidIdExists ) {
						try {
							String videoId = uri.getQueryParameter("v");
							Uri vidUri = Uri.parse("vnd.youtube://" + videoId);
							activity.startActivity(new Intent(Intent.ACTION_VIEW, vidUri));
							activity.finish();
						} catch (ActivityNotFoundException ex) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(url)));
							activity.finish();
						}
						success = true;
					}
				}
			} catch (Exception e) {
				// Any other exception, including a failed fallback launch, is logged here and the
				// method returns false.
				LogUtil.e(TAG, "LaunchIfYouTube Exception: "+e.getLocalizedMessage());
			}
		}
		return success;
	}

	/**
	 * Class to handle callbacks from javascript code on the page, intended for 
	 * calling native functions with a direct call from the page
	 */
	public class ExternalJSListener {

		/** Show a toast from the web page */
		@JavascriptInterface
		public void ShowToast(String toast) {
			// Bridge methods run on a JavaScript thread; makeText gets the activity as its
			// context.
			Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
		}
		/**
		 * custom json object from the page to reconstruct params from the dictionary but send it through EPActionHandler
		 * @param data
		 */
		@JavascriptInterface
		public void RetrieveData(String data) {
			// Runs only while the last page started was not an http page, per onPageStarted.
			if ( !localPageShown ) {
				LogUtil.e(TAG, "RetrieveData ignored for non-local page");
				return;
			}
			// Cleared first, so if parsing fails or no handler is found, actionObj stays null.
			actionObj = null;
			String urn = "";
			JSONObject jsonRootObject;

			try {
				jsonRootObject = new JSONObject(data);
				// getString throws JSONException when "urn" is missing, which is then caught and
				// logged below.
				urn = jsonRootObject.getString("urn");
				if( urn!= null ){
					String mapImage = "";

					if (jsonRootObject.has("map_image")) {

						mapImage = jsonRootObject.getString("map_image");

					} 
					// With new activities allowed, a map view request opens a separate map screen
					// instead; map_image "floor2.png" gives
					// "urn:norbera:all:mapview:map:floor2.png".
					if( PushNewActivity() && mapImage.length()>0 && urn.equals("urn:norbera:all:webview:link:ep_map_view.html")){

						String mapURN = "urn:norbera:all:mapview:map:";
						mapURN = mapURN+mapImage;
						NorbeRaLaunchFactory.LaunchURN(activity, mapURN);

					} else {
						// Uses the view's stored error and opt, and shows the handler's running
						// message only when it is non-empty.
						actionObj = GetActionHandler(urn, error,opt);
						if ( actionObj != null ) {
							String msg = actionObj.GetRunningMessage(urn);
							if ( msg.length() > 0 )
								StartActivityIndicator(msg);
							actionObj.ActionSubmitDict(jsonRootObject, EPWebView.this); 
						} else {
							LogUtil.e(TAG, "Unable to create an EPActionHandler for URN: " + urn);
						}
					}					
				}
				else{
					LogUtil.e(TAG, "No urn for this action");
				}
			} catch (JSONException ex) {
				LogUtil.e(TAG, "Unable to parse json array: "+ex.getLocalizedMessage());
			}
		}
	}
	/**
	 * Build the WebView
	 * @param activity
	 */
	void Init( Activity activity ) {

		// Registered before any page loads, so page scripts can call window.JSListener.
		this.addJavascriptInterface(myJavaScriptInterface, "JSListener");
		this.activity = activity; // remember the activity causing the creation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// On API 16 and later, pages loaded from file URLs may not read other files or other
			// origins.
			this.getSettings().setAllowUniversalAccessFromFileURLs(false);
			this.getSettings().setAllowFileAccessFromFileURLs(false);
			
		}
		this.getSettings().setSaveFormData( false );
		this.getSettings().setJavaScriptEnabled( true );
		this.getSettings().setDomStorageEnabled(true);
		// zoomOn is false, so built-in zoom controls stay off.
		this.getSettings().setBuiltInZoomControls(zoomOn);
		if(zoomOut > 0) {
			this.getSettings().setBuiltInZoomControls(zoomOn);
			this.getSettings().setUseWideViewPort(true);
			this.setInitialScale(zoomOut);
			LogUtil.e(TAG, "ZoomOut = "+zoomOut);
		}
		this.setVerticalScrollBarEnabled(true);
		this.setHorizontalScrollBarEnabled(true);
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				  Log.d("MyApplication", message + " -- From line "
				                      + lineNumber + " of "
				                      + sourceID );
			}
			@Override
		      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					  Log.d("MyApplication", consoleMessage.message() + " -- From line "
              + consoleMessage.lineNumber() + " of "
              + consoleMessage.sourceId() );
					return true;
		      }
			public void onProgressChanged(WebView view, int progress)
			{
			}
		});
		// Passing true also removes cached disk files, not only the memory cache.
		this.clearCache(true);
		this.setWebViewClient(new WebViewClient() {
            	public void onLoadResource(WebView view, String url) {
            		if ( App.data().defines().EP_DEBUG ) 
            			Log.i(TAG, "onLoadResource(" + url + ")");
            	}
            	// Returns true (the WebView does not load the URL itself) unless onBack is set or
            	// an external launch reports false. The branches are tried in order: external
            	// http, YouTube, URN, mailto, tel, onBack, handler, then a plain loadUrl.
            	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            		boolean ret = true;
            		if ( App.data().defines().EP_DEBUG ) 
            			Log.i(TAG, "shouldOverrideUrlLoading: " + url);

            		if ( bOpenLinksExternal && EPUtility.IsHTTP(url))
            			ret = NorbeRaLaunchFactory.LaunchExternalWebActivity(activity, url);
            		else {

            			// call handler
            			if ( actionObj != null )
            				actionObj.PageLoading(EPWebView.this.activity, url);



            			if ( activity != null && DefinesWebView.LaunchIfYouTube( activity, url ) )
            				ret = true; // it was handled
            			else {

            				if ( EPUtility.IsURN( url )) {
            					// When the URN cannot be shown here, the previous handler is
            					// restored and the URN is passed to NorbeRaLaunchFactory to open
            					// elsewhere.
            					if ( !LoadURN( url ) ) {
                    				if ( tempObj!= null )
                    					actionObj = tempObj;

            							if ( !NorbeRaLaunchFactory.LaunchURN(EPWebView.this.activity, url, null) ) {
            							}
            					}
        					// this url is about email...
            				} else if ( url.contains("mailto:") ) {
            					if ( App.data().defines().EP_DEBUG ) 
            						Log.i(TAG, "Email address click ... starting email client");
            					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            					emailIntent.setType("plain/text");
            					// Takes the address by deleting "mailto:", so any query part after
            					// it stays in the address.
            					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:","")});
            					emailIntent.putExtra(Intent.EXTRA_SUBJECT, EPLocal.getString(358));
            					emailIntent.putExtra(Intent.EXTRA_TEXT, EPLocal.getString(359));
            					try {
            						// try to launch the chooser to make them pick one
            						view.getContext().startActivity(Intent.createChooser(emailIntent, EPLocal.getString(360)+"..."));
            					} catch (android.content.ActivityNotFoundException ex) {
            						// display the error
            						Toast.makeText(view.getContext(), EPLocal.getString(361), Toast.LENGTH_SHORT).show();
            					}
            				} else if ( DefinesWebView.LaunchIfYouTube( activity, url ) == true ) {
            					; // it was handled
            				} else if( url.contains("tel:")){
            					NorbeRaLaunchFactory.LaunchPhone(activity, url.replace("tel:", ""));
            				} else if ( onBack ) {
            					onBack = false;
            					ret = false;
            				} else if ( handler != null ) {
            					// go through the handler
            					if ( handler.WebLoad(url) )
            						view.loadUrl( url );
            				} else {
            					view.loadUrl( url );
            				}
            			}
            		}
            		return ret;
            	}

            	@Override
            	public void onPageStarted(WebView view, String url, Bitmap favicon)
            	{
            		super.onPageStarted(view, url, favicon);
            		localPageShown = ( url == null || !EPUtility.IsHTTP(url) );
            	}

            	/**
            	 * Clear the history once the page has loaded
            	 */
            	@Override
            	public void onPageFinished(WebView view, String url)
            	{
            		// Clearing the history after each page means the WebView keeps no back entries
            		// between pages.
            		view.clearHistory();
            		LogUtil.i(TAG, "Finished loading URL: " + url);
            	}

            	@Override
            	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            		// just in case it was a URN, let the handler load it
            		if ( EPUtility.IsURN(failingUrl) ) {
            			if ( handler != null )
            				handler.LoadURN(failingUrl);
            		} else {
            			if (App.data().defines().EP_DEBUG )
            				Log.e(TAG, "Error: " + description);
            			Toast.makeText(view.getContext(), EPLocal.getString(362)+": " + description, Toast.LENGTH_SHORT).show();
            			if ( handler != null )
            				handler.WebError();
            		}
            	}
		});
		try {
			// The method is looked up on the runtime class. If it is absent, NoSuchMethodException
			// is swallowed and the layout algorithm is left unchanged.
			Method m = this.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
			if ( m != null ) {
				m.invoke(this, false);
				this.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NORMAL);
			}
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		LogUtil.i(TAG, "WebView built");
		// url and str are exclusive; if both are set, neither is loaded.
		if ( !url.equals("") && !str.equals("") ) {
			// only one can be set
			LogUtil.e(TAG, "BuildView ERROR: url and str both set" );
		} else {
			LogUtil.v(TAG, "BuildView: Loading URL/STR"  );
			if ( !url.equals("") ) {
				this.loadUrl(url);
			} else if ( !str.equals("")) {

				// construct layout params
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// A raw string page takes the leftover height in a LinearLayout (weight 1), gets
				// 10px padding, and is neither focusable nor clickable.
				lp.weight = 1;

				this.setLayoutParams(lp);
				this.setPadding(10, 10, 10, 10);
				this.setFocusable(false);
				this.setClickable(false);
				loadString(str);
			}
		}
	}
	/**
	 * Dialog cancel - set this here ...
	 */
	public void onCancel(DialogInterface paramDialogInterface) {
		// Looks up the handler for the page shown now. For any name other than "map" this builds a
		// new handler before OnCancel is called.
		actionObj = GetActionHandler( this.url, this.error, this.opt);
		if ( actionObj != null ) {
			actionObj.OnCancel();
		} else {
			LogUtil.e(TAG, "Unable to create an EPActionHandler for URN: " + this.url);
		}
	}
	/**
	 * Get the url of this EPWebView
	 * @return url
	 */
	public String GetUrl()
	{
		return url;
	}
	public void Cancel() {
	}
	public void Pause() {
		// Pause and Resume forward to the current handler only.
		if ( actionObj != null )
			actionObj.Pause();
	}
	public void Resume() {
		if ( actionObj != null )
			actionObj.Resume();
	}
}
