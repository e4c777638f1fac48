/*
 * Fills the settings page HTML and carries out the actions that page submits. ReplaceInPage swaps
 * placeholder tags for markup built from the login status, the user's profile, connectivity and
 * the cellular-data setting, and keeps the web view for later use. ActionSubmitDict stores the
 * submitted URN and posts mRunInUI to the UI thread, which acts on it. Resume resets the reload
 * flag and, when logged in, registers for profile sync and starts one; the sync callbacks then
 * reload the page, and Pause unregisters. ShowScheduleSettings opens a credential dialog whose OK
 * and Cancel clicks come back through onClick, which saves under the identifier that
 * ShowScheduleSettings set.
 */
package com.norbera.common.WebAction;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EPOSOSettingsWebAction extends
		EPWebActionHandler implements View.OnClickListener, UserProfile.UserProfileHandler
{
	private final static String TAG = "EPOSOSettingsWebAction";
	/**
	 * Builder, dialog and edit fields are created by ShowScheduleSettings; onClick dismisses
	 * alertDialog, so it relies on the dialog having been built first.
	 */
	protected AlertDialog.Builder builder;
	protected AlertDialog alertDialog;
	/**
	 * Each edit field is null when the login type does not ask for it, and onClick checks for that
	 * before reading it.
	 */
	protected EditText passEdit;
	protected EditText badgeEdit; // badge view
	protected EditText userEdit; // username view
	/**
	 * Credential key set by ShowScheduleSettings and used by onClick when it stores the username
	 * and password.
	 */
	protected String identifier;
	/**
	 * Cleared on each Resume and set by the first successful sync that finds the user logged in,
	 * so the success callback reloads the page at most once per resume.
	 */
	protected boolean bReloadedOnSync = false;

	EPOSOSettingsWebAction(String wpName)
	{
		super(wpName);
	}
	
	@Override
	public String GetRunningMessage(String actionUrn)
	{
		return EPLocal.getString(108) + " ...";
	}

  /**
   * Single item updates are ignored; the page reacts only when a whole sync finishes.
   */
  @Override
  public void UserProfileUpdate(UserProfileItem upd)
  {
  }

  @Override
  public void UserProfileSyncFailure(int errCode, String errMsg)
  {
    // Unlike the success path, this reloads on every failure callback while logged in, without
    // checking bReloadedOnSync.
    UserProfile up = App.data().getUserProfile();

    // This handles the case where user first loads this page as NOT logged in and then gets logged in
    // via a sync (which takes a while) and now they need to refresh the page.
    if (up.IsLoggedIn() && epWebView != null)
      epWebView.LoadPage();
  }

  @Override
  public void UserProfileSyncSuccess()
  {
    UserProfile up = App.data().getUserProfile();

    // This handles the case where user first loads this page as NOT logged in and then gets logged in
    // via a sync (which takes a while) and now they need to refresh the page.
    if (up.IsLoggedIn() && !bReloadedOnSync)
    {
      bReloadedOnSync = true;
      if (epWebView != null)
        epWebView.LoadPage();
    }
  }

	@Override
	public String ReplaceInPage(EPWebView epwv, String data)
	{
		String dataOut = data;
		// Kept so the sync callbacks, Resume and the UI runnable can reload or drive this same
		// view.
		this.epWebView = epwv;
		UserProfile up = App.data().getUserProfile();
		
		// Test if user is logged in
		UserProfileItem logInStatusItem = up.GetItem("system", "uplogin", "status");
		// A missing status item counts as logged out, so every logged-in tag is then cleared.
		if (logInStatusItem != null && logInStatusItem.GetVal().equals("loggedin"))
		{
			dataOut = dataOut.replace("##EP_ONE_SIGN_ON_DESCRIPTION##", "");
			dataOut = dataOut.replace("##EP_ONE_SIGN_ON_BUTTON_LABEL##", EPLocal.getString(346));

			// The personal settings button appears if either commenting or messaging is enabled;
			// otherwise its tag is cleared.
			if (App.data().getDefine("EP_USERPROFILE_ENABLE_COMMENTING").equals("true") || App.data().getDefine("EP_USERPROFILE_ENABLE_MESSAGING").equals("true"))
			{
				String rep = "";
				
				rep += "<p align=\"center\"><a href=\"urn:norbera:all:userprofile::\" class=\"ep_button_confirm settings_btn\" onclick=\"javascript: return true;\">"; // a link the page follows (ep.js retrieve(false) would not)
				rep += "<img src=\"file:///android_asset/html/nav_settings.png\" >";
				rep += EPLocal.getString(294) + " ";
				rep += EPLocal.getString(108);
				rep += "</a></p>";
				
				dataOut = dataOut.replace("##EP_PERSONAL_SETTINGS_BUTTON##", rep);
			}
			else
			{
				dataOut = dataOut.replace("##EP_PERSONAL_SETTINGS_BUTTON##", "");
			}
			
			// LOGGED IN messages
			UserData ud = new UserData();
			// The call fills ud and reports whether the profile was found; if not, an error
			// heading replaces the user message instead.
			if (up.GetUserDataFromId(up.GetMyId(), ud)) // sets ud
			{
				String rep = ""; // Replacement for tag

				String username = App.data().getUsername("urn:norbera:udent:userprofile");
				// Offline gives red with the default label. Online with last error code 0 gives
				// green; any other code gives orange and shows the last error message text.
				String statusColor = "red";
				String statusLabel = EPLocal.getString(148);
				
				if (ConnectivityUtil.isOnline())
				{
					if (up.GetLastErrCode() == 0)
					{
						statusColor = "green";
						statusLabel = EPLocal.getString(455);
					}
					else
					{
						statusColor = "orange";
						statusLabel = up.GetLastErrMsg();
					}
				}
				// A blank or whitespace-only profile name gets a red heading and shows the stored
				// login username. A real name gets a green heading and shows that name.
				if (ud.GetName().trim().length() == 0)
				{
					rep = "<h1 align='center' style=\"text-align:center;color:red;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">";
					rep += EPLocal.getString(451);
					rep += "</h1>";
					
					rep += EPLocal.getString(453);
					rep += " <b>" + username + "</b>.<p> ";
					rep += EPLocal.getString(454);
					
					rep += "<span style=\"color:" + statusColor + "\"> ";
					rep += statusLabel;
					rep += "</span>.</p>";
				}
				else
				{
					rep = "<h1 align='center' style=\"text-align:center;color:green;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">";
					rep += EPLocal.getString(452);
					rep += "</h1>";
					
					rep += EPLocal.getString(453);
					rep += "<b> " + ud.GetName() + "</b>.<p> ";
					rep += EPLocal.getString(454);
					rep += "<span style=\"color:" + statusColor + "\"> ";
					rep += statusLabel;
					rep += "</span>.</p>";
				}
				dataOut = dataOut.replace("##LOGGEDIN_USER_MESSAGE##", rep);
			}
			else
			{
				LogUtil.e(TAG, "Could not load user profile for " + up.GetMyId());
				String rep = "<h2 align='center' style=\"text-align:center;color:black;font-weight:normal;border-bottom:thin #CCC solid;padding-bottom:0.8em;\">";
				rep += EPLocal.getString(152);
				rep += " " + EPLocal.getString(465);
				rep += "</h2>";
				
				dataOut = dataOut.replace("##LOGGEDIN_USER_MESSAGE##", rep);
			}
		}
		else
		{
			// LOGGED OUT messages
			dataOut = dataOut.replace("##EP_ONE_SIGN_ON_DESCRIPTION##", App.data().getDefine("EP_ONE_SIGN_ON_DESCRIPTION"));
			dataOut = dataOut.replace("##EP_ONE_SIGN_ON_BUTTON_LABEL##", EPLocal.getString(394));
			dataOut = dataOut.replace("##LOGGEDIN_USER_MESSAGE##", "");
			dataOut = dataOut.replace("##EP_PERSONAL_SETTINGS_BUTTON##", "");
		}
		
		// Other messages
		dataOut = dataOut.replace("##APP_SETTINGS##", EPLocal.getString(532).toUpperCase());
		dataOut = dataOut.replace("##NOTIFICATIONS##", EPLocal.getString(533));
		dataOut = dataOut.replace("##OPEN_SETTINGS##", EPLocal.getString(537));
		dataOut = dataOut.replace("##NOTIFICATIONS_DESCRIPTION##", EPLocal.getString(534));
		dataOut = dataOut.replace("##CELLULAR_DATA_USE##", EPLocal.getString(535));
		dataOut = dataOut.replace("##CELLULAR_DATA_USE_DESCRIPTION##", EPLocal.getString(536));
		
		// The page flag is the inverse of the stored setting: if updates over cellular data are
		// allowed, the page gets "false".
		String minimizeDataUse = "true";
		if (SettingsHelper.getUpdateOverCellData())
		  minimizeDataUse = "false";
		dataOut = dataOut.replace("##MINIMIZE_DATE_USE_BOOLEAN##", minimizeDataUse);
		
		// This runs in two steps. The first wraps the tag in a link whose text is the tag again,
		// and the second turns that inner tag into localized text. Swapping the two would replace
		// the tag before any link is added.
		dataOut = dataOut.replace("##SETTINGS##", "<a href='urn:norbera:all:webview:action:launch_data_settings'                   onclick=\"javascript: settype('launch_data_settings'); return retrieve(false);\">##SETTINGS##</a>");
		dataOut = dataOut.replace("##SETTINGS##", EPLocal.getString(108));
		
		return dataOut;
	}

	@Override
	public void onClick(View v)
	{
		// The dialog buttons are told apart by their view tag.
		if (v.getTag().equals("user:ok"))
		{
			// Save profile.
			if (badgeEdit != null &&
					badgeEdit.getText().toString().length() > 0 &&
					(passEdit == null || passEdit.getText().toString().length() == 0))
				App.data().setUsername(identifier, badgeEdit.getText().toString());
			else if (userEdit != null)
				App.data().setUsername(identifier, userEdit.getText().toString());
			else
				App.data().setUsername(identifier, "");

			// The password is saved as typed, or as "" when the dialog has no password field.
			if (passEdit != null)
				App.data().setPassword(identifier, passEdit.getText().toString());
			else
				App.data().setPassword(identifier, "");

			alertDialog.dismiss();
		}
		else if (v.getTag().equals("user:cancel"))
		{
			alertDialog.dismiss();
		}
		else
		{
			LogUtil.e("TAG", "Invalid tag");
		}

	}
	
	public void ShowScheduleSettings()
	{
		// The stored credentials for this dialog are read and written under this key.
		identifier = "urn:norbera:udent:ics";
		String user = App.data().getUsername(identifier);
		String pass = App.data().getPassword(identifier);

		// Create a container for the dialog.
		builder = new AlertDialog.Builder(epWebView.activity, App.data().GetDialogTheme());

		String badgeHint = App.data().getDefine("EP_ICS_USER_DLG_ID_HINT");
		String subTitle = App.data().getDefine("EP_ICS_USER_DLG_SUBTITLE");
		String loginType = App.data().getDefine("EP_ICS_LOGIN_TYPE");

		// The login type may contain "Username", "ID" or both, and each creates its own fields.
		// For example, "Username ID" shows the username, password and badge fields.
		if (loginType.contains("Username"))
		{
			userEdit = new EditText(epWebView.activity);
			if (user.length() > 0)
				userEdit.setText(user);

			passEdit = new EditText(epWebView.activity);
			passEdit.setText(pass);
		}
		else
		{
			userEdit = null;
			passEdit = null;
		}

		if (loginType.contains("ID"))
		{
			badgeEdit = new EditText(epWebView.activity);
			// The badge is prefilled with the stored username only when no password is stored,
			// which matches how onClick saves a badge login.
			if (pass.length() == 0)
				badgeEdit.setText(user);
		}
		else
			badgeEdit = null;

		// Create the dialog body, fill with controls.
		String userMsg = App.data().getDefine("EP_ICS_USER_DLG_MSG");
		View view = NorbeRaViewFactory.CreateUsernameDialogView(epWebView.activity, this, "ep_addtoschedule",
				userMsg, subTitle, badgeHint, badgeEdit, userEdit, passEdit);
		builder.setView(view);

		alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Opens the logout page when logged in, the login page when online, and the no-internet page
	 * otherwise.
	 */
	void upButtonPressed(final EPWebView epWebView)
  {
	       UserProfile up = App.data().getUserProfile();
	       UserProfileItem logInStatusItem = up.GetItem("system", "uplogin", "status");
       if (logInStatusItem != null && logInStatusItem.GetVal().equals("loggedin"))   // Test if user is logged in
       {
         NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:login_logout.html", "");
       }
       else if (ConnectivityUtil.isOnline())  
       {
         NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:login_login.html", "");
       }
       else
       {
         NorbeRaLaunchFactory.LaunchEPWebActivity(epWebView.activity, "urn:norbera:all:webview:link:page_nointernet.html", "");
       }
  }
	
	/**
	 * Written by ActionSubmitDict and read later by mRunInUI on the UI thread.
	 */
	String urn = null;
	
	@Override
  public boolean ActionSubmitDict(JSONObject jobj, EPWebView epwv)
  {
    epWebView = epwv;
    
    // A missing or bad "urn" key is only logged; dispatch is still posted.
    try { urn = jobj.getString("urn"); } catch (JSONException e) { LogUtil.e(TAG, "JSONException: " + e.getLocalizedMessage()); }

     // Work happens later on the UI thread, and this method returns false right away.
     epwv.activity.runOnUiThread(mRunInUI);
     return false;
  }
	
	/**
	 * Matches the stored URN against the known actions. Any URN that matches none does nothing.
	 * The activity indicator is stopped in every case.
	 */
	final Runnable mRunInUI = new Runnable()
  {
    public void run() {
      
      if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_up_logout"))
      {
        epWebView.LoadURN("urn:norbera:all:webview:link:login_login.html", "display_loggedout");
      }
      else if (urn != null && urn.equals("urn:norbera:all:webview:action:ep_oso_settings"))
      {
        // With the user profile enabled, the login or logout pages are used; otherwise the
        // schedule credential dialog opens.
        if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true"))
        {
          upButtonPressed(epWebView);
        }
        else
          ShowScheduleSettings();
      }
      else if (urn != null && urn.equals("urn:norbera:all:webview:action:launch_notification_settings"))
      {
        NorbeRaLaunchFactory.LaunchAndroidNotificationSettings(epWebView.activity);
      }
      else if (urn != null && urn.equals("urn:norbera:all:webview:action:launch_data_settings"))
      {
        NorbeRaLaunchFactory.LaunchAndroidDataSettings(epWebView.activity);
      }
      else if (urn != null && urn.equals("urn:norbera:all:webview:action:setting_data_use_low"))
      {
        // Low data use turns off updates over cellular data and records that the user has been
        // asked; the high branch turns them on.
        SettingsHelper.setUpdateOverCellData(false);
        SettingsHelper.setPromptedForCellData();
      }
      else if (urn != null && urn.equals("urn:norbera:all:webview:action:setting_data_use_high"))
      {
        SettingsHelper.setUpdateOverCellData(true);
        SettingsHelper.setPromptedForCellData();
      }
     
      epWebView.StopActivityIndicator();
    }
  };

  @Override
  public void Pause()
  {
    super.Pause();
    UserProfile up = App.data().getUserProfile();
    // Unregistering stops sync callbacks from reloading the page while paused.
    up.UnRegister(this);
  }

  @Override
  public void Resume()
  {
    super.Resume();

    // Resync the user profile and reload the page
    bReloadedOnSync = false;
    UserProfile up = App.data().getUserProfile();
    if (up.IsLoggedIn())
    {
      up.Register(this);
      up.Sync("");
    }
    if (epWebView != null)
     epWebView.LoadPage();
  }
}
