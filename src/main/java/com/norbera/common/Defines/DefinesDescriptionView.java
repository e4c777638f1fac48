/*
 * Shows a description for a table and tid pair, either as HTML in a web view or as plain text. The
 * constructor sets up the HTML path only when both table and tid are non-empty. BuildView then
 * puts a hidden web view above the text view. Generated HTML is cached in App.data() under
 * "table:tid". When onPageFinished fires, the web view is shown in place of the text and the event
 * is forwarded to the launch interface. Most of the web, toast and indicator callbacks do nothing,
 * and Launch is passed straight through.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.BaseEPWebView2Handler;
import com.norbera.common.BaseEPWebView2Interface;
import com.norbera.common.Data.BaseDataMgr;
import com.norbera.common.Data.DataMgrFactory;
import com.norbera.common.EPWebView2;
import com.norbera.common.LaunchInterface;
import com.norbera.common.ToastHandler;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DefinesDescriptionView class - Used to display a web description
 */
public class DefinesDescriptionView extends DefinesView implements BaseEPWebView2Interface, ActivityIndicatorInterface, ToastHandler,
                                                LaunchInterface, DefinesWebView.DefinesWebViewHandler {

    private EPWebView2 mWebView;
    private TextView mTextView;
    /**
     * Holds the layout once it is built, so repeated BuildView calls reuse it until BuildNewView
     * clears it.
     */
    private LinearLayout builtView = null;
    private final String mTable;
    private final String mTid;
    private String desc = "";
    private BaseDataMgr dataMgr;
    /**
     * Stays null unless both table and tid are non-empty; while it is null, the view shows text
     * only.
     */
    private BaseEPWebView2Handler baseEPWebView2Handler = null;
    /**
     * Must not be null, because both Launch and onPageFinished call it without a check.
     */
    private final LaunchInterface launchInterface;
    private DefinesDescriptionViewInterface descriptionViewInterface = null;
    
    /**
     * @param table     table associated with this view
     * @param tid       tid associated with this view
     * @param launchInterface launch interface for launching
     */
    public DefinesDescriptionView(final String table, final String tid, final LaunchInterface launchInterface) {
        // Passes a null description interface, so UseWidget then always returns true.
        this(table, tid, launchInterface, null);
    }
    
    /**
     * @param table     table associated with this view
     * @param tid       tid associated with this view
     * @param launchInterface launch interface for launching
     * @param descriptionViewInterface view interface 
     */
    public DefinesDescriptionView(final String table, final String tid, final LaunchInterface launchInterface, final DefinesDescriptionViewInterface descriptionViewInterface) {
        mTable = table;
        mTid = tid;
        this.launchInterface = launchInterface;
        this.descriptionViewInterface = descriptionViewInterface;
        
        // If either argument is missing, dataMgr and the handler stay null and the view has no web
        // content.
        if (table != null && !table.isEmpty() && tid != null && !tid.isEmpty()) {
            dataMgr = DataMgrFactory.getMgr(table,  tid);
            String filterUrnDefineName = "EP_";
            // Drops one trailing "s" to form the define name; for example, "sessions" gives
            // "EP_SESSION_DESCRIPTION_TEMPLATE", and "room" gives "EP_ROOM_DESCRIPTION_TEMPLATE".
            if( table.endsWith("s") ) {
                filterUrnDefineName += table.substring(0, table.length() -1).toUpperCase();
            } else {
                filterUrnDefineName += table.toUpperCase();
            }
            filterUrnDefineName += "_DESCRIPTION_TEMPLATE";
            String desc_template = App.getManifest().getDefinesXml().getDefine(filterUrnDefineName);

            baseEPWebView2Handler = new BaseEPWebView2Handler(table, tid, desc_template, this);
        }
        
    }
    
    
    public static interface DefinesDescriptionViewInterface {
        
        public boolean UseWidget(final String widget);
    }

    /**
     * Set the description to be a string.  
     * It will be a textview unless a webview is created and succeeds
     * @param desc  String to use as the description.
     */
    public void SetDescription(final String desc) {
        // Only stores the text; it appears on the next BuildView, and on a reused layout only when
        // there is no web handler.
        this.desc = desc;
    }
    
    /**
     * Rebuild the view
     * Will force a rebuild
     * @param context
     */
    public View BuildNewView(final Context context) {
        // Clearing the cached layout makes BuildView create every child view again.
        builtView = null;
        return BuildView(context);
    }
    
    /**
     * Build a view for displaying web files
     * @return view
     */
    @Override
    public View BuildView(final Context context) {
        // The first call builds the views; later calls only refresh the text.
        if (builtView == null) {
            builtView = new LinearLayout(context);
            builtView.setOrientation(LinearLayout.VERTICAL);
            if (baseEPWebView2Handler != null) {
                final int mygreen = EPUtility.DP(10);
                // Passes this view in as the callback target for several EPWebView2 interfaces.
                mWebView = new EPWebView2(context, null, this, this, this);
                mWebView.SetHandler(this);
                mWebView.setTag("WebView");
                mWebView.setPadding(0, mygreen, 0, mygreen);
                // One-element arrays act as output parameters that GetHTML fills with the HTML or
                // an error.
                final String[] html = new String[1];
                final String[] err = new String[1];       
                
                // Looks in the cache first, so a second build of the same table and tid, such as
                // "events:42", skips GetHTML.
                final String tmp = App.data().getDesc(mTable + ":" + mTid);
                if (tmp != null) {
                    mWebView.loadString(tmp);
                }
                else if (baseEPWebView2Handler.GetHTML(html, err)) {
                    // Caches only HTML that was generated successfully; the failure message is
                    // never cached.
                    App.data().setDesc(mTable + ":" + mTid, html[0]);
                    mWebView.loadString(html[0]);
                }
                else {
                    html[0] = "Unable to load content";
                    mWebView.loadString(html[0]);
                }

                // Stays hidden until onPageFinished, so a half-loaded page is never shown.
                mWebView.setVisibility(View.INVISIBLE);
                builtView.addView(mWebView);
            }
                
            // This 15dp value pads the text view and also the bottom of the layout.
            final int mygreen = EPUtility.DP(15);
            mTextView = new TextView(context);
            mTextView.setTag("TextView");
            mTextView.setPadding(mygreen, mygreen, mygreen, mygreen);
            mTextView.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
            mTextView.setLineSpacing(0, (float) 1.2);        
            if (desc != null) {
                mTextView.setText(desc.trim());
            }

            // Lets links inside the text respond to taps.
            final LinkMovementMethod m = (LinkMovementMethod) LinkMovementMethod.getInstance();
            mTextView.setMovementMethod(m);
            
            // When web content is expected, the text is hidden too, so nothing shows until the
            // page has loaded.
            if (baseEPWebView2Handler != null) {
                mTextView.setVisibility(View.INVISIBLE);
            }
            
            builtView.addView(mTextView);
            
            builtView.setPadding(0, 0, 0, mygreen);
        }
        else { // if view built
            // When a reused layout has a web view, the text is not changed, because the web
            // content replaces it.
            if (baseEPWebView2Handler == null && desc != null) {
                mTextView.setText(desc.trim());
            }
        }
        return builtView;

    }


    /***
     * Displays a toast message
     * Not supported
     * @param message  toast message
     * @param view   view from which call was made
     */
    @Override
    public void displayToast(final String message, final View view) {
    }

    /***
     * Starts animation
     * Not supported
     * @param message  message to display while animating
     */
    @Override
    public void startActivityIndicator(String message) {
    }

    /***
     * Stops animation
     * Not supported
     */
    @Override
    public void stopActivityIndicator() {
    }
    
    @Override
    public boolean HashCodeReplace(final HashMap<String, String> hashCodes, final ArrayList<String> originalURNS, final ArrayList<String> foreignLinks) {
        // Hands the replacement to the data manager when one exists, and returns true in every
        // case.
        if (dataMgr != null) {
            dataMgr.HashCodeReplace(hashCodes, originalURNS, foreignLinks);
        }
        return true;
        
    }
    
    @Override
    public void HeightUpdated(final int camHeight) {
    }
   
    @Override
    public boolean UseWidget(final String path) {
        // With no description interface set, every widget path is allowed.
        return (descriptionViewInterface != null) ? descriptionViewInterface.UseWidget(path) : true;
    }

    @Override
    public boolean LoadURN(String path) {
        return true;
    }

    @Override
    public boolean LoadURN(String path, String tag) {
        return true;
    }

    @Override
    public boolean Launch(String pathname) {
        return launchInterface.Launch(pathname);
    }
    
    
    @Override
    public boolean WebLoad(String path) {
        return true;
    }

    @Override
    public boolean WebLink(String path) {
        return true;
    }

    @Override
    public void onContentLoadFinished(WebView view, String url) {
    }
    
    @Override
    public void OnCancel() {
       
    }

    @Override
    public void WebError() {
    }  
    
    @Override
    public void WebViewCreated(final WebView webview) {
    }
    
    /**
     * Swaps the views: the text view is removed from layout with GONE and the web view becomes
     * visible.
     */
    @Override
    public void onPageFinished(final WebView view, final String url) {
        if (mTextView != null) {
            mTextView.setVisibility(View.GONE);
        }
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        
        // Forwards the load-finished event after the swap, so the caller sees the final layout.
        launchInterface.onContentLoadFinished(view, url);
        
    }
}
