package com.norbera.common.Manifest;

import android.graphics.Color;

import com.norbera.common.App;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

/*
 * The typed view of the event's defines (App.data().defines()).
 * The fields are filled from the define of the same name when the defines are parsed, except:
 *  - EP_DEBUG and EP_SQL_DEBUG: build switches, read by LogUtil when it loads (before any defines exist);
 *  - bWarningMessagesEnabled: from WARNING_MESSAGES_ENABLED.
 * Colours are hex in the file, with or without '#'.
 */
public class Defines
{
	private static final String TAG = "Defines";

	public static final boolean EP_DEBUG = false;
	public static boolean EP_SQL_DEBUG = false;

	// "#RRGGBB" of the header bars, set with the defines
	public static String HEADER_COLOR;

	public int BANNER_COLOR;
	public String EP_FOREGROUND_COLOR;		// "#RRGGBB"
	public String EP_BACKGROUND_COLOR;		// "#RRGGBB"

	public boolean bWarningMessagesEnabled;

	public boolean EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE;
	public boolean EP_HIDE_ALL_LIKE_HANDOUTS;
	public boolean EP_HIDE_ALL_NOTE_HANDOUTS;
	public boolean EP_HIDE_NEAR_ME;
	public boolean EP_HIDE_SCHEDULE_BUTTON;
	public boolean EP_ENABLE_DOWNLOADABLE_APP;
	public boolean EP_ENABLE_MEMBERS_FILTERING;
	public boolean EP_ENABLE_SPEAKERS_FILTERING;
	public boolean EP_APP_TESTMODE;

	public String EP_SUBSESSION_TITLE;
	public String EP_SESSION_FILTER_URN;
	public String EP_APP_PASSWORD_TOKEN_URL;

	// EP_APP_PW_SETTING: "Disabled" = open; "UserProfile" (with EP_USERPROFILE_ENABLED "true") = user profile login;
	// any other value, unset included (as NorbeRaActivity.onKeyDown reads it) = app password
	private static final String PW_SETTING_DISABLED = "Disabled";
	private static final String PW_SETTING_USERPROFILE = "UserProfile";

	private final DefinesXml definesXml;

	Defines(DefinesXml definesXml)
	{
		this.definesXml = definesXml;

		HEADER_COLOR = getColor("HEADER_COLOR");

		String bannerColor = getColor("BANNER_COLOR");
		try {
			BANNER_COLOR = Color.parseColor(bannerColor);
		} catch (IllegalArgumentException e) {
			LogUtil.e(TAG, "BANNER_COLOR '" + bannerColor + "': " + e.getLocalizedMessage());
			BANNER_COLOR = 0xFFFF00FF;
		}
		EP_FOREGROUND_COLOR = getColor("EP_FOREGROUND_COLOR");
		EP_BACKGROUND_COLOR = getColor("EP_BACKGROUND_COLOR");

		bWarningMessagesEnabled = getBool("WARNING_MESSAGES_ENABLED");

		EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE = getBool("EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE");
		EP_HIDE_ALL_LIKE_HANDOUTS = getBool("EP_HIDE_ALL_LIKE_HANDOUTS");
		EP_HIDE_ALL_NOTE_HANDOUTS = getBool("EP_HIDE_ALL_NOTE_HANDOUTS");
		EP_HIDE_NEAR_ME = getBool("EP_HIDE_NEAR_ME");
		EP_HIDE_SCHEDULE_BUTTON = getBool("EP_HIDE_SCHEDULE_BUTTON");
		EP_ENABLE_DOWNLOADABLE_APP = getBool("EP_ENABLE_DOWNLOADABLE_APP");
		EP_ENABLE_MEMBERS_FILTERING = getBool("EP_ENABLE_MEMBERS_FILTERING");
		EP_ENABLE_SPEAKERS_FILTERING = getBool("EP_ENABLE_SPEAKERS_FILTERING");
		EP_APP_TESTMODE = getBool("EP_APP_TESTMODE");

		EP_SUBSESSION_TITLE = definesXml.getDefine("EP_SUBSESSION_TITLE");
		EP_SESSION_FILTER_URN = definesXml.getDefine("EP_SESSION_FILTER_URN");
		EP_APP_PASSWORD_TOKEN_URL = definesXml.getDefine("EP_APP_PASSWORD_TOKEN_URL");
	}

	private boolean getBool(String name)
	{
		return definesXml.getDefine(name).equals("true");
	}

	private String getColor(String name)
	{
		String color = definesXml.getDefine(name).trim();
		return color.startsWith("#") ? color : "#" + color;
	}

	/*
	 * The event server, ROOT_DOMAIN with its trailing '/'.
	 * Like the other readers of ROOT_DOMAIN, the emulator reaches a server on the host's localhost:8888 via 10.0.2.2.
	 */
	public String getDomain()
	{
		String domain = definesXml.getDefine("ROOT_DOMAIN");
		if (domain.equals("http://localhost:8888/")) {
			domain = "http://10.0.2.2:8888/";
		}
		return domain;
	}

	// The event's remote manifest: <ROOT_DOMAIN><MANIFEST_URL_LOCATION>manifest.xml
	public String getManifestUrl()
	{
		return getDomain() + definesXml.getDefine("MANIFEST_URL_LOCATION") + "manifest.xml";
	}

	// Proof (unpublished) data: the manifest lives under .../data/data_proof/
	public boolean isProof()
	{
		return definesXml.getDefine("MANIFEST_URL_LOCATION").contains("proof");
	}

	// An event of the event server (its images are downloaded), as opposed to an app with its own bundled images
	public boolean isEvent()
	{
		return definesXml.getDefine("EP_PROJECT_TYPE").equals("Event");
	}

	/*
	 * The title of the layout tab that shows the activity ("Speakers", "Members", "Expo", "Media"),
	 * or the activity's default caption when the layout has none.
	 */
	public String getActivityTitle(String activityName)
	{
		String title = App.getManifest().getLayoutXml().GetLayout().GetLayoutTitleFromActivityName(activityName);
		if (title.equals("")) {
			if (activityName.equals("Speakers")) {
				title = EPLocal.getString(115);
			} else if (activityName.equals("Members")) {
				title = EPLocal.getString(60);
			} else if (activityName.equals("Expo")) {
				title = EPLocal.getString(45);
			} else if (activityName.equals("Media")) {
				title = EPLocal.getString(59);
			}
		}
		return title;
	}

	/*
	 * The filter URN of a table, define EP_<TABLE>_FILTER_URN (EP_SESSION_FILTER_URN for agenda).
	 * Returns true when it is set; urnOut[0] gets the URN ("" when unset).
	 */
	public boolean tableHasFilterUrn(String table, String[] urnOut)
	{
		String defineName = "EP_";
		if (table.equals("agenda"))
			defineName += "SESSION";
		else
			defineName += table.toUpperCase();
		defineName += "_FILTER_URN";

		urnOut[0] = definesXml.getDefine(defineName);
		return !urnOut[0].equals("");
	}

	// The event is entered through the user profile login (EP_APP_PW_SETTING "UserProfile", with user profiles enabled)
	private boolean loginRequired()
	{
		return definesXml.getDefine("EP_APP_PW_SETTING").equals(PW_SETTING_USERPROFILE)
				&& definesXml.getDefine("EP_USERPROFILE_ENABLED").equals("true");
	}

	/*
	 * The app is behind the user profile login and the user is not logged in.
	 */
	public boolean userMustLogin()
	{
		return loginRequired() && !App.data().getUserProfile().IsLoggedIn();
	}

	/*
	 * The app is behind an app password (EP_APP_PW_SETTING neither "Disabled" nor the login gate)
	 * and the server has not yet accepted a password for the current event (AppAuthCheckAsync sets the flag).
	 */
	public boolean userMustAuthenticate()
	{
		return !definesXml.getDefine("EP_APP_PW_SETTING").equals(PW_SETTING_DISABLED)
				&& !loginRequired()
				&& !SettingsHelper.getAppAuthenticatedBool(SettingsHelper.getConfid());
	}
}
