/*
 * Base class for web-view action handlers. It holds an error code and an option string, and gives
 * subclasses no-op lifecycle hooks and default answers to override. ReadHtml loads an HTML asset
 * as text, and ActionSubmitDict records the web view and reports whether the submitted JSON has a
 * "urn" entry.
 */
package com.norbera.common.WebAction;

import android.content.Context;
import android.content.res.AssetManager;

import com.norbera.common.EPWebView;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EPWebActionHandler {
	private static final String TAG = "EPWebActionHandler";
	protected String[] errorList = null;
	protected String error;
	protected String opt;
    protected EPWebView epWebView;
	
	/**
	 * errorText must not be null; it is split on colons and the first piece becomes error, e.g.
	 * "showIndex:other" gives error "showIndex".
	 */
	EPWebActionHandler(String errorText){
		errorList = errorText.split(":");
		if (errorList.length > 0)
			error = errorList[0];
	}
	
	public void SetError(String errStr) {
		// A null argument leaves error as "" so later equals checks never meet null.
		error = "";
		if (errStr != null)
			error = errStr;
	}
	
	public void SetOpt(String optStr) {
		// A null argument leaves opt as "" rather than null.
		opt = "";
		if (optStr != null)
			opt = optStr;
	}
	
	public void Destroy() {
		;
	}
	
	public void Pause() {
		;
	}
	
	public void Resume() {
		;
	}
	
	public void EPViewReload() {
		;
	}
	
	public void PageLoading(Context context, String page) {
		;
	}
	
	public boolean DidFailWithError(String sErr){
		return true;
	}
	
    public void onWindowVisibilityChanged (int visibility) {
        ;
    }
	
	public String GetRunningMessage(String urn) {
		return "";
	}
	
	public boolean CancelActionRequested(EPWebView webView) {
        return true;
    }
    
    public void OnCancel() {
        return;
    }
	
	public String ReplaceInPage(EPWebView epWebView, String htmlPage) {
		return htmlPage;
	}
	
	public boolean Action(String urn, EPWebView epWebView) {
		return false;
	}
	
	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebView epWebView) {
		String urn = null;
		this.epWebView = epWebView;
		try {
			urn = jsonObj.getString("urn");
		} catch (JSONException e) {
			LogUtil.e(TAG, "JSONException: " + e.getLocalizedMessage());
		}
		// Returns true only when "urn" was read; a missing key is logged and gives false.
		if (urn != null)
			return true;
		return false;
	}

	/**
	 * Reads assets/html/<htmlPage> line by line and joins the lines with "\n", so every line
	 * including the last ends in a newline; any exception while opening or reading returns "".
	 */
	public String ReadHtml(Context context, String htmlPage) {
		AssetManager assetManager = context.getAssets();
		InputStream source = null;
		String html="";
		try {
			source = assetManager.open("html/" + htmlPage);
			if (source != null) {
				BufferedReader buff = new BufferedReader(new InputStreamReader(source));
				StringBuilder total = new StringBuilder();
				String line;
				while ((line = buff.readLine()) != null) {
					total.append(line).append("\n");
				}
				html = total.toString();
			}
		} catch (Exception e) {
			html="";
		}
		return html;
	}
}
