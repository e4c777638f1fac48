/*
 * Fills the registration placeholders and lets the login handler fill the rest; on submit it posts
 * the form to the event server's register path. A successful post stores the username and password
 * as the login's credentials and runs the inherited login sync, whose success opens the
 * confirmation page. A post error reloads the registration page with error_register.
 */
package com.norbera.common.WebAction;

import com.norbera.common.App;
import com.norbera.common.EPWebView;
import com.norbera.common.HttpPost;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The registration (login_registration.html): ep_up_registration creates the account on the event
 * server (first and last name, user name, password), then logs in with it; success shows
 * login_regconfirm.html, a refused registration the page again with error_register.
 */
public class UPRegistrationWebAction extends UPLoginWebAction implements HttpPost.HttpPostHandler {

	UPRegistrationWebAction(String error) {
		super(error, "");
	}

	@Override
	public String ReplaceInPage(EPWebView epWebView, String htmlPage) {
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();

		orig.add("##TITLE##");          repl.add(EPLocal.getString(401));
		orig.add("##FIRST##");          repl.add(EPLocal.getString(138));
		orig.add("##LAST##");           repl.add(EPLocal.getString(139));
		orig.add("##ERROR_REGISTER##"); repl.add(EPLocal.getString(409));

		String[] origArr = orig.toArray(new String[0]);
		String[] replArr = repl.toArray(new String[0]);
		// The registration texts go in first, so if the login handler also knows ##TITLE##, it
		// finds it already replaced and the registration title stays.
		return super.ReplaceInPage(epWebView, StringUtils.replaceEach(htmlPage, origArr, replArr));
	}

	@Override
	protected void Submit(String urn) {
		// Checked before posting, so offline the user sees the no-connection page instead of a
		// request error.
		if (!ConnectivityUtil.isOnline()) {
			epWebView.LoadURN(NoInternetUrl(), CreateErrorString(""));
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> vals = new ArrayList<String>();
		ids.add("first");    vals.add(jsonObj.optString("first").trim());
		ids.add("last");     vals.add(jsonObj.optString("last").trim());
		ids.add("username"); vals.add(jsonObj.optString("username").trim());
		// Names and username are trimmed; the password is sent exactly as typed, spaces included.
		ids.add("password"); vals.add(jsonObj.optString("password"));
		String url = App.data().defines().getDomain() + UserProfile.REGISTER_PATH;
		// This object is the post's handler, so the reply arrives in HttpPostSuccess or
		// HttpPostError.
		new HttpPost(url, this).Request(url, ids, vals);
	}

	// The account exists: log in with it
	@Override
	public void HttpPostSuccess(String s) {
		// Trimmed the same way as the posted username, so the login uses the name just registered.
		App.data().setUsername(UserProfile.LOGIN_IDENTIFIER, jsonObj.optString("username").trim());
		App.data().setPassword(UserProfile.LOGIN_IDENTIFIER, jsonObj.optString("password"));
		SyncLogin();
	}

	@Override
	public void HttpPostError(String s) {
		// Any call of HttpPostError reloads the form with error_register, whatever the cause.
		epWebView.LoadURN("urn:norbera:all:webview:link:login_registration.html", "error_register");
	}

	@Override
	public void UserProfileSyncSuccess() {
		// Unregistered first so later syncs no longer call this handler.
		App.data().getUserProfile().UnRegister(this);
		epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_regconfirm.html", "");
	}
}
