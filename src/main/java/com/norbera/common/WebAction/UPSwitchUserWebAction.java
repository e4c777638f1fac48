/*
 * Runs the logout flow with other page texts: a submit whose urn is not ep_up_logout syncs, then
 * logs out, and the login page then opens without the logged-out message.
 */
package com.norbera.common.WebAction;

import com.norbera.common.App;
import com.norbera.common.EPWebView;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Switching the user (login_switchuser.html): ep_up_switchuser (or ep_up_switch) syncs and logs the
 * current user out, then opens the login page for another account.
 */
public class UPSwitchUserWebAction extends UPLogoutWebAction {

	UPSwitchUserWebAction(String error) {
		super(error);
	}

	@Override
	public String ReplaceInPage(EPWebView epWebView, String htmlPage) {
		// Kept because the inherited Logout loads the login page through this view.
		this.epWebView = epWebView;
		List<String> orig = new ArrayList<String>();
		List<String> repl = new ArrayList<String>();

		// Title and button both use string 408; the page has no ##LOG_OUT## placeholder.
		orig.add("##TITLE##");        repl.add(EPLocal.getString(408));
		orig.add("##LOGGEDINAS##");   repl.add(EPLocal.getString(453));
		orig.add("##USER##");         repl.add(EPUtility.ReplaceXmlText(App.data().getUsername(UserProfile.LOGIN_IDENTIFIER)));
		orig.add("##SWITCH_USER##");  repl.add(EPLocal.getString(408));
		orig.add("##CANCEL##");       repl.add(EPLocal.getString(13));

		String[] origArr = orig.toArray(new String[0]);
		String[] replArr = repl.toArray(new String[0]);
		return StringUtils.replaceEach(htmlPage, origArr, replArr);
	}

	@Override
	protected String LoggedOutError() {
		// An empty error means the login page gets no display_loggedout notice.
		return "";
	}
}
