/*
 * Shows a single EPWebView filling the activity, set up from intent extras, and shows a cancelable
 * progress dialog while the web view requests the activity indicator. The "opt" extra decides what
 * the back key does, and cancelling either the dialog or the indicator cancels the web view. Most
 * web view callbacks here are no-ops or return fixed values.
 */
package com.norbera.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Defines.DefinesWebView;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Utils.EPLocal;

public class EPWebActivity extends NorbeRaDefinesActivity implements
        DefinesWebView.DefinesWebViewHandler,
        ActivityIndicatorInterface,
        DialogInterface.OnCancelListener
{
    /**
     * Posted through runOnUiThread, so the dialog is shown on the UI thread whichever thread
     * starts the indicator.
     */
    public class ProgressDisplay implements Runnable {
        public String msg;

        public ProgressDisplay(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            progressDialog.show();
        }
    }

    /**
     * Uses hide rather than dismiss, so the same dialog instance can be shown again on the next
     * request.
     */
    public class ProgressDismiss implements Runnable {

        @Override
        public void run() {
            progressDialog.hide();
        }
    }

    /**
     * Created in BuildActivityAfterViewsCreated; the indicator runnables depend on it existing by
     * the time they run.
     */
    private Dialog progressDialog;

    protected EPWebView epWebView = null;
    /**
     * Holds flags checked by substring with contains, so one string can combine several options;
     * it is never null once the activity is built.
     */
    protected String opt = "";
    private boolean bLaunchLinksExternal = false;

    /**
     * Passed to EPWebView as its user data object; the default is this activity.
     */
    protected Object GetUserDataObject()
    {
        return this;
    }

    /**
     * On the back key, "exit_on_back" shows a toast, sets result 10, marks the application as
     * exiting and finishes. "display_cancel_reset" soft-restarts to the parent event URN for the
     * Express and Enterprise editions, and otherwise finishes with result 10. Without either flag,
     * the back key steps back through web history, then passes to the base class for a root
     * activity, or finishes. Every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {

            if( opt.contains("exit_on_back") ) {
                Toast.makeText(App.getAppContext(), EPLocal.getString(219), Toast.LENGTH_SHORT).show();
                setResult(10);
                App.data().SetApplicationExit();
                finish();
            }
            else if( opt.contains("display_cancel_reset") ) {
                String edition = App.data().getDefine("EP_EDITION");
                if( edition.equals("Express") || edition.equals("Enterprise") ) {
                    NorbeRaLaunchFactory.LaunchSoftRestart(this, "urn:norbera:all:event:parent:", false);
                }
                else{
                    setResult(10);
                    finish();
                }
            }
            else if( (epWebView != null)) {
                if( epWebView.canGoBack() )
                    epWebView.goBack();
                else if( bRoot )
                    super.onKeyDown(keyCode, event);
                else
                    finish();
            }
            else
                finish();
        }

        return false;
    }

    @Override
    public boolean WebLoad(String url)
    {
        return true;
    }

    @Override
    public void startActivityIndicator(String title)
    {
        runOnUiThread(new ProgressDisplay(title));
    }

    @Override
    public void stopActivityIndicator()
    {
        runOnUiThread(new ProgressDismiss());
    }

    @Override
    public void WebViewCreated(WebView webView){}

    @Override
    public void onPageFinished(WebView view, String url){}

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
        return true;
    }

    /**
     * Builds the web view and progress dialog and reads the extras. Each missing string extra
     * becomes "", so LoadPage always receives non-null strings, and its result becomes the return
     * value.
     */
    @Override
    protected boolean BuildActivityAfterViewsCreated()
    {
        App.data().defines();

        if( Defines.EP_DEBUG )
            Log.d("WebActivity", "BuildActivityAfterViewsCreated\n");

        epWebView = new EPWebView(this, GetUserDataObject(), this, null);
        epWebView.Init(this);

        epWebView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        setContentView(epWebView);

        progressDialog = new Dialog(this);
        progressDialog.setOnCancelListener(this);
        progressDialog.setCancelable(true);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setTitle("TESTING TESTING" );
        LinearLayout padView = new LinearLayout(this);
        padView.setPadding(5, 5, 5, 5);
        ProgressBar progressbar = new ProgressBar(this);
        padView.addView(progressbar);
        progressDialog.addContentView(padView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ));

        // With the "nodialog" extra the plain platform theme is applied; otherwise the web view is
        // given fixed 320 by 480 dimensions.
        if( getIntent().hasExtra("nodialog") ) {
            super.setTheme(android.R.style.Theme);
        }
        else
            epWebView.SetDimensions(320, 480);


        Bundle extras = getIntent().getExtras();
		String url = extras.getString("url");
        String error = extras.getString("error");
        opt = extras.getString("opt");
        String str = extras.getString("str");
        bLaunchLinksExternal = extras.getBoolean("launchLinksExternal");

        if( url == null )
            url = "";
        if( error == null )
            error = "";
        if( opt == null )
            opt = "";
        if( str == null )
            str = "";

        epWebView.setLaunchLinksExternal(bLaunchLinksExternal);

        return epWebView.LoadPage(str, url, error, opt);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected boolean blockManifestUpdatePrompt()
    {
        return true;
    }

    @Override
    protected boolean HasHandler()
    {
        return false;
    }

    /**
     * Applies the plain platform theme and returns no view, matching HasHandler reporting false.
     */
    @Override
    protected DefinesView SetHandler(DefinesView definesView)
    {
        super.setTheme(android.R.style.Theme);
        return null;
    }

    @Override
    public void WebError()
    {
        finish();
    }

    @Override
    public boolean LoadURN(String urn, String url)
    {
        return false;
    }

    @Override
    public boolean LoadURN(String url)
    {
        return false;
    }

    @Override
    public boolean WebLink(String url)
    {
        return false;
    }

    @Override
    protected void onDestroy()
    {
        // Cancels any web view work that is still running once the activity is destroyed.
        super.onDestroy();

        if( epWebView != null )
            epWebView.Cancel();
    }

    @Override
    public void onResume(){
        super.onResume();
        if( epWebView != null )
            epWebView.Resume();
    }

    @Override
    public void CallDidYouKnow(Context context, int i)
    {
        
    }

    @Override
    public void OnCancel()
    {
        epWebView.Cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        epWebView.Cancel();
    }
}
