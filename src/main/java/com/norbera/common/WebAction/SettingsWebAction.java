/*
 * Serves the settings page: ReplaceInPage builds an on-ready script that shows or hides sections
 * according to app defines and fills localized labels, and ActionSubmitDict handles taps on
 * settings actions. Each action's urn is stored, and a runnable on the UI thread either opens a
 * credentials dialog or launches another web page for the user profile. The dialogs share the
 * EditText fields, identifier and alertDialog, so one dialog is expected at a time. onClick reads
 * those shared fields to save the username and password under the current identifier.
 */
package com.norbera.common.WebAction;

import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsWebAction extends EPWebActionHandler implements  View.OnClickListener {
	/**
	 * The credential key the open dialog writes to; each Show...Settings method sets it before
	 * showing its dialog, and onClick reads it.
	 */
	protected String         identifier;
    /**
     * Stays null unless the schedule dialog's login type asks for an ID field.
     */
    protected EditText	     badgeEdit = null;
    protected EditText		 userEdit = null;
    protected EditText		 passEdit = null;
    protected AlertDialog.Builder      builder;
    protected AlertDialog              alertDialog;
    /**
     * Last action urn submitted, read later by mRunInUI on the UI thread.
     */
    String urn = null;

	SettingsWebAction(String error){
		super(error);

	}
    @Override
    public String          GetRunningMessage(String urn) {
        // Text shown while an action runs, taken from the localized string table.
        return EPLocal.getString(108) + " ...";
    }
    @Override
    public String          ReplaceInPage(EPWebView epWebView, String htmlPage)
    {
        String tmpStr = "";

        // Each define is compared with equals on its result, so getDefine must return a non-null
        // string for these keys.
        if(!App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
            tmpStr += "$('#USERPROFILE').hide();";
        }else {
            tmpStr += "$('#USERPROFILE').show();";
        }

        if(App.data().getDefine("EP_ICS_ENABLED").equals("Disabled")) {
            tmpStr += "$('#SCHEDULE').hide();";
        }else {
            tmpStr += "$('#SCHEDULE').show();";
        }

        // The slides row is hidden for either fixed value, Disabled or Enabled, and shown for any
        // other value; the PDF row below follows the same rule.
        if(App.data().getDefine("EP_SECURE_PPT_FILES_SETTING").equals("Disabled") || App.data().getDefine("EP_SECURE_PPT_FILES_SETTING").equals("Enabled")) {
            tmpStr += "$('#SLIDES').hide();";
        }else {
            tmpStr += "$('#SLIDES').show();";
        }

        if(App.data().getDefine("EP_SECURE_PDF_FILES_SETTING").equals("Disabled") || App.data().getDefine("EP_SECURE_PDF_FILES_SETTING").equals("Enabled")) {
            tmpStr += "$('#PDF').hide();";
        }else {
            tmpStr += "$('#PDF').show();";
        }

        // There is no show branch, so this section keeps the page's default unless the define is
        // exactly "true".
        if(App.data().getDefine("EP_HIDE_ALL_TWITTER").equals("true")) {
                tmpStr += "$('#TWITTER').hide();";
        }

        String text;
        // String.replace swaps every occurrence of each token, not just the first.
        text = htmlPage.replace("##ONREADY##", tmpStr);
        text = text.replace("##DATASYNC##", EPLocal.getString(449));
        text = text.replace("##SLIDEAUTH##", EPLocal.getString(217));
        text = text.replace("##PDFAUTH##", EPLocal.getString(450));
        text = text.replace("##TWITTER##", EPLocal.getString(121));
        text = text.replace("##SCHEDSETTINGS##", EPLocal.getString(255));

        return text;
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's tag, so every view wired to this listener must carry a
        // tag.
        if( v.getTag().equals("user:ok") ) {
            // The badge value is saved as username only when a badge was entered and there is no
            // password field or it is empty; for example an ID-only schedule dialog with badge
            // 1234 saves username 1234 and password "", otherwise the username field is saved, or
            // "" without one.
            if( badgeEdit!=null && badgeEdit.getText().toString().length() > 0 && (passEdit==null || passEdit.getText().toString().length() == 0 )) {
                App.data().setUsername(identifier, badgeEdit.getText().toString());
            }else {
                App.data().setUsername(identifier, userEdit != null ? userEdit.getText().toString() : "");
            }
            // Without a password field the stored password is cleared rather than kept.
            if( passEdit != null ) {
                App.data().setPassword(identifier, passEdit.getText().toString());
            }else {
                App.data().setPassword(identifier, "");
            }
            alertDialog.dismiss();
        }else if( v.getTag().equals("user:cancel")) {
            alertDialog.dismiss();
        }else {
            Log.e("SettingsWebAction", "Invalid tag");
        }
    }
    public void   ShowTwitterSettings() {
        identifier = "urn:norbera:udent:twitter";
        String user = App.data().getUsername(identifier);
        String pass = App.data().getPassword(identifier);

        // Uses epWebView.activity, which ActionSubmitDict sets before posting the runnable that
        // calls this method.
        builder = new AlertDialog.Builder(epWebView.activity, App.data().GetDialogTheme());

        // Reset so onClick does not pick up a badge field left over from an earlier schedule
        // dialog.
        badgeEdit = null;
        userEdit = new EditText(epWebView.activity);
        userEdit.setText(user);
        passEdit = new EditText(epWebView.activity);
        passEdit.setText(pass);

        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "nav_twitter", "Twitter Authentication", "", null, null, userEdit, passEdit );
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }
    public void   ShowScheduleSettings() {
        identifier = "urn:norbera:udent:ics";
        String user = App.data().getUsername(identifier);
        String pass = App.data().getPassword(identifier);

        builder = new AlertDialog.Builder(epWebView.activity, App.data().GetDialogTheme());

        String badgeHint = App.data().getDefine("EP_ICS_USER_DLG_ID_HINT");
        String subTitle = App.data().getDefine("EP_ICS_USER_DLG_SUBTITLE");

        String    loginType = App.data().getDefine("EP_ICS_LOGIN_TYPE");
        // Login type is matched by substring, so a value containing both Username and ID shows all
        // three fields.
        if( loginType.contains("Username") ) {
            userEdit = new EditText(epWebView.activity);
            if (user.length() > 0) {
                userEdit.setText(user);
            }
            passEdit = new EditText(epWebView.activity);
            passEdit.setText(pass);
        }else {
            // Nulled so onClick falls back to the badge value and saves an empty password.
            userEdit = null;
            passEdit = null;
        }
        if( loginType.contains("ID") ) {
            badgeEdit = new EditText(epWebView.activity);
            // The stored username goes into the badge field only when no password is stored,
            // matching how onClick saves badge logins with an empty password.
            if( pass.length() == 0 ) {
                badgeEdit.setText(user);
            }
        }else {
            badgeEdit = null;
        }

        String userMsg = App.data().getDefine("EP_ICS_USER_DLG_MSG");
        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "ep_addtoschedule",userMsg,subTitle,badgeHint, badgeEdit, userEdit, passEdit );
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }
    public void   ShowSlideSettings() {
        identifier = "urn:norbera:udent:xpub";
        String user = App.data().getUsername(identifier);
        String pass = App.data().getPassword(identifier);

        builder = new AlertDialog.Builder(epWebView.activity, App.data().GetDialogTheme());

        badgeEdit = null;
        userEdit = new EditText(epWebView.activity);
        userEdit.setText(user);
        passEdit = new EditText(epWebView.activity);
        passEdit.setText(pass);

        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "ep_slides", "Slide Authentication", "", null, null, userEdit, passEdit );
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }
    public void   ShowPdfSettings() {
        identifier = "urn:norbera:udent:pdf";
        String user = App.data().getUsername(identifier);
        String pass = App.data().getPassword(identifier);

        builder = new AlertDialog.Builder(epWebView.activity, App.data().GetDialogTheme());

        badgeEdit = null;
        userEdit = new EditText(epWebView.activity);
        userEdit.setText(user);
        passEdit = new EditText(epWebView.activity);
        passEdit.setText(pass);

        View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "ep_slides", "PDF Authentication", "", null, null, userEdit, passEdit );
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }
    public void   ShowUserProfileSettings() {
        UserProfileItem upData;

        // Logged-in users get the logout page; otherwise the login page with its register display
        // when online, or the no-internet page when offline.
        upData = App.data().getUserProfile().GetItem("system", "uplogin", "status");
        if (upData != null && upData.GetVal().equals("loggedin")) {
            NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:login_logout.html", "");
        } else if (ConnectivityUtil.isOnline()) {
            NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:login_login.html", "display_register");
        } else {
            NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:page_nointernet.html", "");
        }
    }
    /**
     * Runs on the UI thread because dialogs and activity launches need it; a null or unknown urn
     * opens nothing but still stops the activity indicator.
     */
    final Runnable mRunInUI = new Runnable() {
        @Override
        public void run() {
            if( urn!=null && urn.equals("urn:norbera:all:webview:action:ep_up_settings")) {
                ShowUserProfileSettings();
            }else if( urn!=null && urn.equals("urn:norbera:all:webview:action:ep_twitter_settings")) {
                ShowTwitterSettings();
            }else if( urn!=null && urn.equals("urn:norbera:all:webview:action:ep_ics_settings")) {
                ShowScheduleSettings();
            }else if( urn!=null && urn.equals("urn:norbera:all:webview:action:ep_slide_settings")) {
                ShowSlideSettings();
            }else if( urn!=null && urn.equals("urn:norbera:all:webview:action:ep_pdf_settings")) {
                ShowPdfSettings();
            }


            epWebView.StopActivityIndicator();
        }
    };
    @Override
    public boolean         ActionSubmitDict(JSONObject jsonObj, EPWebView epWebView) {
        this.epWebView = epWebView;
        try {
            urn  = jsonObj.getString("urn");
        }catch (JSONException e){
            if(App.data().defines().EP_DEBUG) { Log.e("UPLoginWebAction","JSONException: " + e.getLocalizedMessage());}
        }
        // If reading the urn fails, urn keeps its previous value and the runnable acts on that.
        epWebView.activity.runOnUiThread(mRunInUI);

        return false;
    }
 }
