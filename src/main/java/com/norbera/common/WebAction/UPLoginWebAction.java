package com.norbera.common.WebAction;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The user-profile login (login_login.html). The form's action (LoginUrn) keeps the user name and
 * password as the "urn:norbera:udent:userprofile" credentials and logs in with a sync: success shows
 * login_success.html, a failure the login page again with error_badlogin (401) or error_server.
 * The parameters of the page ("error") are class names of the page to show: error_logintoaccess,
 * display_loggedout, ...; hide_cancel hides the cancel link (UPLoginNoCancelWebAction).
 */
public class UPLoginWebAction extends EPWebActionHandler implements UserProfile.UserProfileHandler {
	private static final String TAG = "UPLoginWebAction";

	protected String additionalFeatures;
	protected JSONObject jsonObj = null; // the submitted page

	UPLoginWebAction(String error, String additionalFeatures) {
		super(error);
		this.additionalFeatures = additionalFeatures == null ? "" : additionalFeatures;
	}

	protected boolean DisplayCancel() {
		return true;
	}

	protected String LoginUrl() {
		return "urn:norbera:all:webview:link:login_login.html";
	}

	protected String NoInternetUrl() {
		return "urn:norbera:all:webview:link:page_nointernet.html";
	}

	protected String LoginUrn() {
		return "urn:norbera:all:webview:action:ep_up_login";
	}

	// The parameters of a page of this login: the error, and hide_cancel without the cancel link
	protected String CreateErrorString(String err) {
		return DisplayCancel() ? err : err + ":hide_cancel";
	}

	// Script run when the page is loaded: shows the elements of the page's error classes
	protected String OnReady() {
		String js = "";
		for (String err : errorList) {
			if (err.length() > 0) {
				js += "$('." + err + "').show();";
			}
		}
		if (!DisplayCancel()) {
			js += "$('.cancel').hide();";
		}
		return js;
	}

	@Override
	public String ReplaceInPage(EPWebView epWebView, String htmlPage) {
		this.epWebView = epWebView;
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();

		orig.add("##TITLE##");          repl.add(EPLocal.getString(394));
		orig.add("##EP_LOGIN##");
		if (App.data().getDefine("EP_ONE_SIGN_ON_ENABLED").equals("true")) {
			repl.add(App.data().getDefine("EP_ONE_SIGN_ON_DESCRIPTION"));
		} else {
			repl.add(EPLocal.getString(400));
		}
		orig.add("##USERNAME##");       repl.add(EPLocal.getString(133));
		orig.add("##PASSWORD##");       repl.add(EPLocal.getString(85));
		orig.add("##USER##");           repl.add(EPUtility.ReplaceXmlText(App.data().getUsername(UserProfile.LOGIN_IDENTIFIER)));
		orig.add("##LOG_IN##");         repl.add(EPLocal.getString(345));
		orig.add("##LOGIN_URN##");      repl.add(LoginUrn());
		orig.add("##REGISTER##");       repl.add(EPLocal.getString(401));
		orig.add("##CANCEL##");         repl.add(EPLocal.getString(13));
		orig.add("##CANCEL_URN##");
		if (additionalFeatures.contains("display_cancel_reset")) {
			repl.add("urn:norbera:all:webview:action:cancel_reset");
		} else {
			repl.add("urn:norbera:all:webview:action:cancel");
		}
		orig.add("##LOGGEDOUT##");      repl.add(EPLocal.getString(407));
		orig.add("##ERROR_BADLOGIN##"); repl.add(EPLocal.getString(87));
		orig.add("##ERROR_SERVER##");   repl.add(EPUtility.ReplaceXmlText(App.data().getUserProfile().GetLastErrMsg()));
		orig.add("##ONREADY##");        repl.add(OnReady());

		String[] origArr = orig.toArray(new String[0]);
		String[] replArr = repl.toArray(new String[0]);
		return StringUtils.replaceEach(htmlPage, origArr, replArr);
	}

	@Override
	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebView epWebView) {
		this.epWebView = epWebView;
		this.jsonObj = jsonObj;
		epWebView.activity.runOnUiThread(mRunInUI);
		return false;
	}

	final Runnable mRunInUI = new Runnable() {
		@Override
		public void run() {
			Submit(jsonObj.optString("urn"));
		}
	};

	// UI thread: the page's action
	protected void Submit(String urn) {
		if (urn.equals(LoginUrn())) {
			Login();
		} else {
			LogUtil.e(TAG, "Unsupported login action: " + urn);
		}
	}

	// Logs in with the entered user name and password; without them (the no-internet page) shows the form
	protected void Login() {
		if (!ConnectivityUtil.isOnline()) {
			epWebView.LoadURN(NoInternetUrl(), CreateErrorString(""));
		} else if (!jsonObj.has("username")) {
			epWebView.LoadURN(LoginUrl(), CreateErrorString(""));
		} else {
			App.data().setUsername(UserProfile.LOGIN_IDENTIFIER, jsonObj.optString("username").trim());
			App.data().setPassword(UserProfile.LOGIN_IDENTIFIER, jsonObj.optString("password"));
			SyncLogin();
		}
	}

	// The sync that logs in with the stored credentials; its answer comes to this action
	protected void SyncLogin() {
		UserProfile up = App.data().getUserProfile();
		up.Register(this);
		up.Sync("");
		epWebView.LoadURN("urn:norbera:all:webview:link:login_loggingin.html", "");
	}

	@Override
	public void UserProfileUpdate(UserProfileItem item) {
	}

	@Override
	public void UserProfileSyncSuccess() {
		App.data().getUserProfile().UnRegister(this);
		epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_success.html", "");
	}

	@Override
	public void UserProfileSyncFailure(int errCode, String errMsg) {
		App.data().getUserProfile().UnRegister(this);
		epWebView.RequestLoadURN(LoginUrl(), CreateErrorString(errCode == 401 ? "error_badlogin" : "error_server"));
	}
}
