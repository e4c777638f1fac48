/*
 * Login web action variant with no way out: it hides the cancel option, sends a cancel request
 * back to the login page, and supplies its own login, no-internet and action URNs. On a successful
 * profile sync it marks the app as authenticated for the current configuration before passing
 * control to the parent handler. Page rendering adds localized no-internet and OK texts on top of
 * the parent's placeholder substitution.
 */
package com.norbera.common.WebAction;

import com.norbera.common.EPWebView;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UPLoginNoCancelWebAction extends UPLoginWebAction implements UserProfile.UserProfileHandler {

    UPLoginNoCancelWebAction(String error) {
        super(error, "");
    }

    @Override
    protected boolean DisplayCancel()
    {
        return false;
    }

    @Override
    public boolean CancelActionRequested(EPWebView epWebView){
        // go back to login
        epWebView.RequestLoadURN("urn:norbera:all:webview:link:login_login.html", CreateErrorString(""));

        return false;
    }

    @Override
    protected String LoginUrl() {
        return "urn:norbera:all:webview:link:login_login.html";
    }

    @Override
    protected String NoInternetUrl() {
        return "urn:norbera:all:webview:link:page_nointernet_nocancel.html";
    }

    @Override
    protected String LoginUrn() {
        return "urn:norbera:all:webview:action:ep_up_login_no_cancel";
    }

    @Override
    public void UserProfileSyncSuccess(){
        // set logged in bool
        SettingsHelper.setAppAuthenticatedBool(SettingsHelper.getConfid(), true);

        super.UserProfileSyncSuccess();
    }

    @Override
    public String ReplaceInPage(EPWebView epWebView, String htmlPage) {
        // The parent's substitutions run first, and this method then fills the tokens it adds.
        String html = super.ReplaceInPage(epWebView, htmlPage);

        List<String> orig = new ArrayList<>();
        List<String> repl = new ArrayList<>();

        orig.add("##NOINTERNET##");
        repl.add(EPLocal.getString(457));

        orig.add("##NOINTERNETTRYLATER##");
        repl.add(EPLocal.getString(458));

        orig.add("##OK##");
        repl.add(EPLocal.getString(82));

        String  origArray[] = orig.toArray(new String[0]),
                replArray[] = repl.toArray(new String[0]);

        // The two lists stay parallel, so each token at index i becomes the string at index i, and
        // replaceEach does all replacements in one pass.
        return StringUtils.replaceEach(html, origArray, replArray);
    }
}
