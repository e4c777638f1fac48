package com.norbera.common.WebAction;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The logout (login_logout.html): shows the logged-in user. ep_up_logout_sync sends the user's last
 * changes to the server, then logs out; ep_up_logout logs out at once. Then the login page says so
 * (display_loggedout).
 */
public class UPLogoutWebAction extends EPWebActionHandler implements UserProfile.UserProfileHandler {

	protected String urn = "";

	UPLogoutWebAction(String error) {
		super(error);
	}

	@Override
	public String ReplaceInPage(EPWebView epWebView, String htmlPage) {
		this.epWebView = epWebView;
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();

		orig.add("##TITLE##");        repl.add(EPLocal.getString(346));
		orig.add("##LOGGEDINAS##");   repl.add(EPLocal.getString(453));
		orig.add("##USER##");         repl.add(EPUtility.ReplaceXmlText(App.data().getUsername(UserProfile.LOGIN_IDENTIFIER)));
		orig.add("##LOG_OUT##");      repl.add(EPLocal.getString(346));
		orig.add("##SWITCH_USER##");  repl.add(EPLocal.getString(408));
		orig.add("##CANCEL##");       repl.add(EPLocal.getString(13));

		String[] origArr = orig.toArray(new String[0]);
		String[] replArr = repl.toArray(new String[0]);
		return StringUtils.replaceEach(htmlPage, origArr, replArr);
	}

	@Override
	public boolean ActionSubmitDict(JSONObject jsonObj, EPWebView epWebView) {
		this.epWebView = epWebView;
		urn = jsonObj.optString("urn");
		epWebView.activity.runOnUiThread(mRunInUI);
		return false;
	}

	final Runnable mRunInUI = new Runnable() {
		@Override
		public void run() {
			if (urn.equals("urn:norbera:all:webview:action:ep_up_logout")) {
				Logout();
			} else {
				UserProfile up = App.data().getUserProfile();
				up.Register(UPLogoutWebAction.this);
				up.Sync("");
			}
		}
	};

	// The error parameter of the login page after the logout
	protected String LoggedOutError() {
		return "display_loggedout";
	}

	protected void Logout() {
		App.data().getUserProfile().Logout();
		epWebView.LoadURN("urn:norbera:all:webview:link:login_login.html", LoggedOutError());
	}

	@Override
	public void UserProfileUpdate(UserProfileItem item) {
	}

	@Override
	public void UserProfileSyncSuccess() {
		App.data().getUserProfile().UnRegister(this);
		Logout();
	}

	// Logs out all the same: the changes not sent stay unsent
	@Override
	public void UserProfileSyncFailure(int errCode, String errMsg) {
		App.data().getUserProfile().UnRegister(this);
		Logout();
	}
}
