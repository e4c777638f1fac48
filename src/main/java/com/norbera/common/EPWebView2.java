/*
 * A WebView subclass that shows either network pages or HTML templates read from the app's assets,
 * with placeholder tokens filled in before display. Callers set activity first, then call
 * RequestLoadURN, which posts a LoadRunnable to the UI thread; that runs LoadURN, which reads and
 * fills the asset template or sends HTTP targets to LoadPage. LoadPage picks between an HTTP URL,
 * a raw HTML string and the asset lookup. Init runs from the constructor: it sets up JavaScript,
 * the JSListener bridge, zoom and scrolling, and clients that pass every link click to the
 * LaunchInterface and report page completion or errors to the optional handler. Pause, Resume,
 * Reload and window visibility changes are forwarded to actionObj when it is set.
 */
package com.norbera.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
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
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.WebAction.EPWebActionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extended WebView enabling pinch zoom
 */
public class EPWebView2 extends WebView implements DialogInterface.OnCancelListener, EPViewInterface {

    /**
     * Must be assigned before RequestLoadURN or LoadURN runs. It supplies runOnUiThread, the asset
     * manager and the context for launches started from the JavaScript bridge.
     */
    public Activity activity = null;
    private boolean zoomOn = false;
    /**
     * Target used by the no-argument LoadPage and returned by GetUrl. An HTTP value is loaded
     * directly, and any other value is treated as a URN or asset name.
     */
    private String url = "";
    /**
     * Raw HTML that LoadPage renders when the target is not HTTP; it takes precedence over the
     * asset lookup.
     */
    protected String str = "";
    /**
     * Initial scale in percent for setInitialScale. Zero or a negative value leaves the scale and
     * the wide viewport setting untouched.
     */
    private int zoomOut = 75;
    private boolean onBack = false;
    /**
     * Passed as the e argument by the no-argument LoadPage, where only a non-empty value allows
     * the asset lookup.
     */
    private String error = "";
    /**
     * Page option stored by the three-argument RequestLoadURN and passed on by the no-argument
     * LoadPage.
     */
    public String opt = "";
    /**
     * Once SetDimensions has run, templates get widthWindow in place of the device-width keyword.
     */
    private boolean dimensionsSet = false;
    private int widthWindow = 0;
    private static final String TAG = "EPWebView2";
    protected ActivityIndicatorInterface activityIndicatorInterface;
    protected NorbeRaWebViewReceiver webViewReceiver;
    /**
     * When true, a bridge request for the map page opens a map view instead of the usual handling.
     */
    protected boolean pushNewActivity = false;

    private DefinesWebView.DefinesWebViewHandler handler = null;
    protected LaunchInterface launchInterface;

    protected EPWebActionHandler actionObj = null;
    protected EPWebActionHandler tempObj = null;
    protected ToastHandler toastHandler = null;
    protected Object userData = null;
    protected HashMap<String, Object> actionMap = new HashMap<>();
    /**
     * One bridge instance is created per view and shared by Init and WebViewCreated, so every
     * WebView it is added to reports back to this view's context.
     */
    private final ExternalJSListener myJavaScriptInterface = new ExternalJSListener(this);

    /**
     * Request the URN to be loaded
     */
    public class LoadRunnable implements Runnable {
        /**
         * The runnable keeps both values so they reach LoadURN on the UI thread unchanged.
         */
        String error;
        String urn;

        /**
         * LoadRunnable()
         */
        public LoadRunnable(String u, String e) {
            error = e;
            urn = u;
        }

        @Override
        public void run() {
            // LoadURN's result is dropped here, so a failed load shows up only in the log.
            LoadURN(urn, error);
        }
    }

    /**
     * Javascript listener
     */
    public class ExternalJSListener {
        /**
         * Taken from the owning view at construction and used for every toast the page requests.
         */
        Context mContext;

        /**
         * Construct
         */
        ExternalJSListener(EPWebView2 webView) {
            mContext = webView.getContext();
        }

        /**
         * Page JavaScript can call this as JSListener.ShowToast; it shows the message as a short
         * toast.
         */
        @JavascriptInterface
        public void ShowToast(String webMessage) {
            Toast.makeText(mContext, webMessage, Toast.LENGTH_SHORT).show();
        }

        /**
         * Expects a JSON object with a required "urn" and an optional "map_image". A missing "urn"
         * or malformed JSON throws JSONException, which is logged by the catch below.
         */
        @JavascriptInterface
        public void RetrieveData(String json) {
            actionObj = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                String urn = jsonObject.getString("urn");
                if (urn != null) {
                    String mapName = "";

                    if (jsonObject.has("map_image")) {
                        mapName = jsonObject.getString("map_image");
                    }
                    // Example: with PushNewActivity true, "map_image" set to "floor1" and the map
                    // page URN, this launches the mapview URN ending in "floor1". All three
                    // conditions must hold; otherwise the else branch runs.
                    if (PushNewActivity() && mapName.length() > 0 && urn.equals("urn:norbera:all:webview:link:ep_map_view.html")) {
                        String mapURN = "urn:norbera:all:mapview:map:";
                        mapURN += mapName;
                        NorbeRaLaunchFactory.LaunchURN(activity, mapURN);
                    } else {
                        String msg;
                        msg = actionObj != null ? actionObj.GetRunningMessage(urn) : "";
                        // display activity indicator only if message set for this action
                        if (msg.length() > 0) {
                            StartActivityIndicator(msg);
                        }
                    }
                } else {
                    LogUtil.e(TAG, "No urn for this action");
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "Unable to parse json array: " + e.getLocalizedMessage());
            }
        }
    }

    //=========================================================================

    public EPWebView2(Context context, Object userDataObj, ActivityIndicatorInterface activityIndicatorInterface, ToastHandler toastInt, LaunchInterface launchInterface) {
        super(context);
        this.activityIndicatorInterface = activityIndicatorInterface;
        this.toastHandler = toastInt;
        this.launchInterface = launchInterface;
        this.userData = userDataObj;
        // The clients installed by Init read launchInterface and handler when events arrive, so
        // calling SetHandler after construction still takes effect.
        Init(context);
    }

    //=========================================================================

    public void SetHandler(DefinesWebView.DefinesWebViewHandler handler) {
        this.handler = handler;
    }

    //=========================================================================

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The platform handler runs first, then actionObj is told the same visibility value.
        super.onWindowVisibilityChanged(visibility);
        if (actionObj != null) {
            actionObj.onWindowVisibilityChanged(visibility);
        }
    }

    //=========================================================================

    @Override
    public void Reload() {
        // Only delegates to actionObj; the WebView's own content is not reloaded, and nothing
        // happens when no action object is set.
        if (actionObj != null) {
            actionObj.EPViewReload();
        }
    }

    @Override
    public void Redraw() {
    }

    //=========================================================================

    public void DisplayToast(String message) {
        // Does nothing when no ToastHandler was supplied; otherwise it passes this view as the
        // source.
        if (toastHandler != null) {
            toastHandler.displayToast(message, this);
        }
    }

    //=========================================================================

    public Object GetUserData() {
        return this.userData;
    }

    //=========================================================================

    public boolean PushNewActivity() {
        return pushNewActivity;
    }

    //=========================================================================

    public void SetPushNewActivity(boolean push) {
        this.pushNewActivity = push;
    }

    //=========================================================================

    public void setWebViewReceiver(NorbeRaWebViewReceiver receiver) {
        this.webViewReceiver = receiver;
    }

    //=========================================================================

    public NorbeRaWebViewReceiver getWebViewReceiver() {
        return this.webViewReceiver;
    }

    //=========================================================================

    public boolean SetDimensions(int width, int height) {
        // Only the width is kept. It takes effect on the next template load, because substitution
        // happens inside LoadURN.
        dimensionsSet = true;
        widthWindow = width;
        return true;
    }

    //=========================================================================

    // setup for using activityIndicator directly
    void StartActivityIndicator(String msg) {
        // Relies on the ActivityIndicatorInterface given to the constructor being non-null.
        activityIndicatorInterface.startActivityIndicator(msg);
    }

    //=========================================================================

    void StopActivityIndicator() {
        activityIndicatorInterface.stopActivityIndicator();
    }

    //=========================================================================

    /**
     * Run the urn on the UI thread
     */
    public void RequestLoadURN(String urn, String error) {
        // WebView loads must run on the UI thread, so this can be called from other threads such
        // as the JavaScript bridge thread.
        activity.runOnUiThread(new EPWebView2.LoadRunnable(urn, error));
    }

    //=========================================================================

    /**
     * Run the urn on the UI thread
     */
    public void RequestLoadURN(String urn, String error, String option) {
        // opt is assigned on the calling thread before the post, because LoadRunnable does not
        // carry it.
        opt = option;  // set the page option
        activity.runOnUiThread(new EPWebView2.LoadRunnable(urn, error));
    }

    //=========================================================================

    /**
     * Set the URL to load
     */
    public void setURL(String u) {
        url = u;
    }

    //=========================================================================

    /**
     * Set string to load
     */
    public void setStr(String str) {
        this.str = str;
    }

    //=========================================================================

    /**
     * Load the string
     */
    public void loadString(String s) {
        // With a null base URL the markup has no real origin, so relative references in it cannot
        // resolve.
        loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
    }

    //=========================================================================

    /**
     * Load the string with the given base URL
     */
    public void loadString(String s, String baseUrl) {
        loadDataWithBaseURL(baseUrl, s, "text/html", "UTF-8", null);
    }

    //=========================================================================

    /**
     * Load the page with the assets folder as base URL
     */
    public void LoadHTMLPage(String page) {
        // Empty markup is ignored. With the assets root as the base URL, relative paths in the
        // template resolve inside the app's assets.
        if (page.length() > 0) {
            loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
        }
    }

    //=========================================================================

    /**
     * Turn On Zooming
     */
    public void SetZoomOn() {
        // The flag is stored as well so that later setting calls use the same value.
        zoomOn = true;
        getSettings().setBuiltInZoomControls(zoomOn);
    }

    //=========================================================================

    /**
     * Turn off Zooming
     */
    public void SetZoomOff() {
        zoomOn = false;
        getSettings().setBuiltInZoomControls(zoomOn);
    }

    //=========================================================================

    public void SetZoomFactor(int val) {
        zoomOut = val;
        // Example: a value of 50 turns on wide viewport and sets the initial scale to 50 percent,
        // while 0 changes neither setting.
        if (zoomOut > 0) {
            getSettings().setUseWideViewPort(true);
            setInitialScale(zoomOut);
        }
    }

    //=========================================================================

    public boolean LoadPage() {
        // Uses the stored str, url, error and opt fields.
        return LoadPage(str, url, error, opt);
    }

    /**
     * Precedence: an HTTP target is loaded or handed off first, then non-empty htmlContent, and
     * last the asset lookup, which runs only when e is non-empty. The result is true whatever
     * happened, and optParam is passed through without being read.
     */
    protected boolean LoadPage(String htmlContent, String u, String e, String optParam) {
        if (EPUtility.IsHTTP(u)) {
            // LaunchIfYouTube returns true after starting another activity and finishing this one,
            // so nothing is loaded into this view.
            if (!LaunchIfYouTube(activity, u)) {
                LogUtil.v(TAG, "BuildView: Loading URL/STR: " + u);
                loadUrl(u);
            }
        } else {
            if (!htmlContent.equals("")) {
                loadString(htmlContent);
            } else if (!e.equals("")) {
                // A failed asset lookup is only logged.
                if (!LoadURN(u, e)) {
                    LogUtil.e(TAG, "LoadURL failed: " + u + " " + e);
                }
            }
        }
        return true;
    }

    // load file as string.  EP urn or anything from assets

    public boolean LoadURN(String u, String e) {
        // Uses activity as the context, so it must be set before this call.
        Context context = activity;
        boolean gotFile = false;

        if (EPUtility.IsHTTP(u)) {
            // For an HTTP target, LoadPage is called with empty content so it takes its HTTP
            // branch. That branch never calls back into LoadURN, so the two methods cannot
            // recurse.
            LoadPage("", u, e, opt);
            gotFile = true;
        } else {
            ArrayList<String> values = new ArrayList<>();
            // On a successful parse, values holds the parsed parts and the two scratch arrays are
            // thrown away. If parsing fails, the raw string itself is used as the asset name.
            if (!EPUtility.ParseURNForTypeAndActivity(u, new String[1], new String[1], values))
                values.add(u);
            AssetManager as = context.getAssets();
            try {
                // Only names containing ".html", in any letter case, are read. Any other name
                // returns false without a log entry.
                if (values.get(0).toLowerCase().contains(".html")) {
                    InputStream is = as.open("html/" + values.get(0));
                    if (is != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // readLine strips line endings, so a "\n" is appended after each line. The
                        // stream is decoded with the platform default charset.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        String htmlStr = sb.toString();

                        // orig and repl are parallel lists: the token at index i is replaced by
                        // the value at index i, so every add must stay paired.
                        List<String> orig = new ArrayList<>();
                        List<String> repl = new ArrayList<>();
                        orig.add("##DEVICE_WIDTH##");
                        // Example: after SetDimensions(360, h), "##DEVICE_WIDTH##" becomes "360";
                        // otherwise it becomes the viewport keyword device-width.
                        if (dimensionsSet) {
                            repl.add("" + widthWindow);
                        } else {
                            repl.add("device-width");
                        }
                        String root_domain = App.data().getDefine("ROOT_DOMAIN");
                        // A local development root is rewritten to the alias the Android emulator
                        // uses to reach its host machine.
                        if (root_domain.equals("http://localhost:8888/")) {
                            root_domain = "http://10.0.2.2:8888/";
                        }
                        orig.add("##EP_USERPROFILE_POWERED_BY##");
                        repl.add(App.data().getDefine("EP_USERPROFILE_POWERED_BY"));

                        orig.add("##JQUERY_PATH##");
                        repl.add("file:///android_asset/jquery/");

                        orig.add("##JQM_PATH##");
                        repl.add("file:///android_asset/jquery/");

                        orig.add("##IMAGES_PATH##");
                        repl.add("file:///android_asset/images/");

                        orig.add("##WWW_PATH##");
                        repl.add("file:///android_asset/html/");

                        orig.add("##ROOT_DOMAIN##");
                        repl.add(root_domain);

                        orig.add("##MODAL##");
                        repl.add("false");

                        String[] origStrings = orig.toArray(new String[0]);
                        String[] replStrings = repl.toArray(new String[0]);


                        // replaceEach swaps all tokens in a single pass, so a replacement value
                        // that contains another token is not substituted again.
                        LoadHTMLPage(StringUtils.replaceEach(htmlStr, origStrings, replStrings));
                        gotFile = true;
                    } else {
                        LogUtil.e(TAG, "open asset www/" + values.get(0) + " failed");
                    }
                }
            } catch (IOException exceptionIO) {
                // A missing asset ends here, leaving gotFile false.
                LogUtil.e(TAG, "Unable to get www/" + values.get(0) + " from assets");
            }
        }
        return gotFile;
    }

    //=========================================================================

    public static boolean LaunchIfYouTube(Activity pContext, String url) {
        // Matches only the YouTube web or mobile host with a "v" query parameter. It opens the
        // video through the vnd.youtube scheme and finishes the given activity, and falls back to
        // a plain view intent for the original URL when no app handles that scheme.
        boolean checkYouTube = false;
        if (url == null) {
            LogUtil.e(TAG, "LauchIfYouTube url is null");
        } else {
            Uri url_as_uri = Uri.parse(url);
            try {
                String host = url_as_uri.getHost();
                // Other hosts, including short-link hosts, fall through and return false.
                if (host != null && (host.equals("www.youtube.com") || host.equals("m.youtube.com"))) {
                    boolean vidIdExists = url_as_uri.getQueryParameter("v") != null;
                    if (vidIdExists) {
                        try {
                            String id = url_as_uri.getQueryParameter("v");
                            // Example: a "v" value of abc becomes the vnd.youtube URI whose
                            // remainder is abc.
                            Uri youtube_video_uri = Uri.parse("vnd.youtube://" + id);
                            pContext.startActivity(new Intent(Intent.ACTION_VIEW, youtube_video_uri));
                            pContext.finish();
                        } catch (ActivityNotFoundException exception) {
                            // If this fallback also finds no activity, the exception escapes to
                            // the outer catch. It is logged there and the method returns false.
                            pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            pContext.finish();
                        }
                        checkYouTube = true;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "LaunchIfYouTube Exception: " + e.getLocalizedMessage());
            }
        }
        return checkYouTube;
    }

    //=========================================================================

    /**
     * Init - performed at view construction time Sets up the web view and its client
     */
    @SuppressLint("SetJavaScriptEnabled")
    void Init(Context context) {

        // JavaScript
        addJavascriptInterface(myJavaScriptInterface, "JSListener");
        // Both setters exist from API level 16, so older devices skip them. Set to false, they
        // stop scripts on file-scheme pages from reading other files or other origins.
        if (Build.VERSION.SDK_INT >= 16) {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setAllowFileAccessFromFileURLs(false);
        }
        getSettings().setSaveFormData(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        // Zooming
        getSettings().setBuiltInZoomControls(zoomOn);
        // zoomOut is still 75 at construction time, so this block always runs from the constructor
        // and applies a 75 percent initial scale.
        if (zoomOut > 0) {
            getSettings().setBuiltInZoomControls(zoomOn);
            getSettings().setUseWideViewPort(true);
            setInitialScale(zoomOut);
            LogUtil.e(TAG, "ZoomOut = " + zoomOut);
        }

        // Scroll Bars
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Chrome=======================================================================================================
        setWebChromeClient(new WebChromeClient() {
            // Defers to the default alert handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            // For Android 4.x
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Older overload kept for earlier platform levels; it logs in the same format as
                // the ConsoleMessage version.
                Log.d("MyApplication", message + " -- From line " + lineNumber + " of " + sourceID);

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {

                // Returning true marks the message as handled, so WebView does not log it a second
                // time.
                Log.d("MyApplication", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        // Passing true also removes cached files on disk. The WebView cache is shared across the
        // app, so this empties it for other WebViews too.
        clearCache(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Called before each read of Defines.EP_DEBUG, here and in onReceivedError.
                App.data().defines();
                if (Defines.EP_DEBUG)
                    Log.i(TAG, "onLoadResource(" + url + ")");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the page starts goes to launchInterface. Returning true stops
                // WebView from loading it, so with no launchInterface a link click does nothing.
                if (launchInterface != null) {
                    launchInterface.Launch(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When a webpage finished loading, clear the view's history!
                view.clearHistory();
                LogUtil.i(TAG, "Finished loading URL: " + url);
                if (handler != null) {
                    handler.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failure on a URN-scheme URL is passed to the handler to load as a URN, with no
                // toast. Without a handler it is ignored.
                if (EPUtility.IsURN(failingUrl)) {
                    if (handler != null) {
                        handler.LoadURN(failingUrl);
                    }
                } else {
                    App.data().defines();
                    if (Defines.EP_DEBUG)
                        Log.e(TAG, "Error: " + description);
                    // The toast joins the EPLocal string and the WebView's description, whether or
                    // not debug logging is on.
                    Toast.makeText(view.getContext(), EPLocal.getString(362) + ": " + description, Toast.LENGTH_SHORT).show();
                    if (handler != null) {
                        handler.WebError();
                    }
                }
            }
        });

        try {
            // getMethod also finds public inherited methods. On platforms without
            // setIsCacheDrawBitmap the exception is swallowed and the layout algorithm stays at
            // its default.
            Method m = this.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
            if (m != null) {
                m.invoke(this, false);
                getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
        } catch (NoSuchMethodException ex) {
        } catch (IllegalAccessException axs) {
        } catch (InvocationTargetException ivt) {
        }

        // =========================================================
        LogUtil.i(TAG, "WebView built");

        // Having both url and str set is reported and nothing is loaded; otherwise url wins over
        // str.
        if (!url.equals("") && !str.equals("")) {
            LogUtil.e(TAG, "BuildView ERROR: url and str both set");
        } else {
            LogUtil.v(TAG, "BuildView: Loading URL/STR");
            if (!url.equals("")) {
                loadUrl(url);
            } else if (!str.equals("")) {
                // For string content the view fills the parent's width, wraps its height and takes
                // weight 1 in a LinearLayout. It also gets 10-pixel padding and is made neither
                // focusable nor clickable.
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lp.weight = 1.0f;
                this.setLayoutParams(lp);
                this.setPadding(10, 10, 10, 10);
                this.setFocusable(false);
                this.setClickable(false);
                loadString(str);
            }
        }
    }

    //=========================================================================

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    //=========================================================================

    public void WebViewCreated(WebView webview) {
        // Adds this view's bridge to another WebView under the same name. Toasts and map launches
        // from that page then use this view's context and activity.
        webview.addJavascriptInterface(myJavaScriptInterface, "JSListener");
    }

    //=========================================================================

    public boolean WebResource(String url) {
        boolean retVal = true;
        final String FormFlag = "FORM?";
        String loadURL = "";

        // Example: "x/FORM?a%20b" moves index past "FORM?" and decodes the rest to "a b".
        int index = url.indexOf(FormFlag);
        if (index != -1) {
            index += FormFlag.length();
            loadURL = url.substring(index);
            loadURL = URLDecoder.decode(loadURL);
        }
        return retVal;
    }

    //=========================================================================

    public String GetUrl() {
        return url;
    }

    //=========================================================================

    public void Cancel() {
    }

    //=========================================================================

    public void Pause() {
        // Forwarded only when an action object is set.
        if (actionObj != null) {
            actionObj.Pause();
        }
    }

    //=========================================================================

    public void Resume() {
        // Forwarded only when an action object is set, mirroring Pause.
        if (actionObj != null) {
            actionObj.Resume();
        }
    }

}
