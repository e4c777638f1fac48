package com.norbera.common.WebAction;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.norbera.common.App;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPWebView;
import com.norbera.common.EmailLog;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Manifest.ManifestParser;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutWebAction extends EPWebActionHandler {
	private static final String TAG = "AboutWebAction";

	/**
	 * The error string is kept by the superclass. ReplaceInPage uses it as a CSS class name, and
	 * the elements with that class are shown when the page is ready.
	 */
	public AboutWebAction(String error) {
		super(error);
	}

	/**
	 * Written by ActionSubmitDict and read by mRunInUI. If the dict has no "urn", the exception is
	 * logged and the previous value (or null) remains.
	 */
	private String mUrn = null;
	/**
	 * Acts on only two URNs, and any other value does nothing. The debug action recolours the
	 * #log_debug element on the page through JavaScript.
	 */
	final Runnable mRunInUI = new Runnable() {
		@Override
		public void run() {
			if (mUrn != null) {
				if (mUrn.equals("urn:norbera:all:webview:action:ep_email_log")) {
					EmailLog.EmailLogHiddenClick(epWebView.activity);
				} else if (mUrn.equals("urn:norbera:all:webview:action:ep_log_debug")) {
					// The colour depends on the WARNING_MESSAGES_ENABLED define: red when it reads
					// "true", green otherwise.
					if (App.data().getDefine("WARNING_MESSAGES_ENABLED").equals("true")) {
						App.data().defines().bWarningMessagesEnabled = false;
						App.data().defines();
						Defines.EP_SQL_DEBUG = false;
						epWebView.RunJavascript("$('#log_debug').css('color','red')");
					} else {
						App.data().defines().bWarningMessagesEnabled = false;
						App.data().defines();
						Defines.EP_SQL_DEBUG = false;
						epWebView.RunJavascript("$('#log_debug').css('color','green')");
					}
				}
			}
		}
	};

	/**
	 * Builds the anchor markup by plain concatenation of link and text.
	 */
	private String href(String link, String text) {
		return "<a href=\"" + link + "\"/>" + text + "</a>";
	}

	@Override
	public String ReplaceInPage(EPWebView epWebView, String htmlPage) {
		String title = App.data().getDefine("EP_ABOUT_TITLE");
		// An empty define falls back to the logo image, which links to the ep_about action URN.
		if (title.equals("")) {
			title = "<a onclick=\"javascript:return retrieve();\" href=\"urn:norbera:all:webview:action:ep_about\" "
					+ "style=\"text-decoration:none;\"/>";
			title += "<img src=\"images/logo_ep.png\" width=\"200\">";
			title += "</a>";
		}
		String s = htmlPage.replace("##TITLE##", title);

		String subtitle = App.data().getDefine("EP_ABOUT_SUB_TITLE");
		if (subtitle.equals("")) {
			subtitle = EPLocal.getString(2);
		}
		String s1 = s.replace("##SUBTITLE##", subtitle);

		// Collects the HTML rows for ##SYSTEM##. A manifest URL containing "proof" marks the build
		// as a proof version.
		String system = App.data().getCurrentConfid() + "</br>";
		if (App.data().getDefine("MANIFEST_URL_LOCATION").contains("proof")) {
			system += "<b>(PROOF VERSION), do not release!</b>";
		} else {
			system += "<b>(Release Version)</b>";
		}

		String desc = App.data().getDefine("EP_ABOUT_DESC");
		if (desc.equals("")) {
			desc = EPLocal.getString(0);
		}
		String s2 = s1.replace("##DESC##", desc);

		// Reads the whole asset and joins its lines with '\n'. On IOException the text stays
		// empty, so the revision and build date rows are skipped.
		String revisionDateText = "";
		AssetManager am = epWebView.activity.getAssets();
		try {
			InputStream is = am.open("data/build.txt");
			if (is != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder total = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					total.append(line).append('\n');
				}
				revisionDateText = total.toString();
			} else {
				LogUtil.e(TAG, "open asset data/build.txt failed");
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "Unable to get build.txt from assets");
		}

		String versionNumber = "";
		try {
			// If the package is not found, the version name stays "" and the version code stays 0.
			versionNumber = epWebView.activity.getPackageManager().getPackageInfo(
					epWebView.activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}

		int versionCode = 0;
		try {
			versionCode = epWebView.activity.getPackageManager().getPackageInfo(
					epWebView.activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}

		String[] app_version = new String[1];
		int[] rate = new int[1];
		int[] numFiles = new int[1];
		// The one-element arrays act as output parameters filled by the parser. Only
		// app_version[0] is displayed.
		ManifestParser.parseManifestLocalForVersion(App.data().getCurrentConfid(), app_version, rate, numFiles);

		system += "<br/><b>App Version:</b> " + "8.0.1" + "<br/>";
		system += "<b>Manifest App Version (last):</b> " + App.data().lastRemoteAppVersion
				+ "</br>";
		system += "<b>Manifest App Version (curr):</b> " + app_version[0] + "</br>";
		system += "<b>Version Number: </b>" + versionNumber + "</br>";
		system += "<b>Version Code: </b>" + versionCode + "</br>";
		// build.txt is dash separated: the second part is the revision, the third the build date
		String[] splitStr = revisionDateText.split("-");
		if (splitStr.length == 3) {
			String revisionNumber = splitStr[1];
			String buildDate = splitStr[2];
			system += "<b>Revision: </b>" + revisionNumber + "</br>";
			system += "<b>Build Date: </b>" + buildDate + "</br>";
		}
		system += "<b>Timezone: </b>" + App.data().getDefine("TIMEZONE") + "</br>";

		String username = App.data().getUsername("urn:norbera:udent:userprofile");
		UserData userData = new UserData();
		UserProfile up = App.data().getUserProfile();
		// The user rows appear only when data for the user's own id is found and the user is
		// logged in. If data is found but the user is not logged in, nothing is added. If no data
		// is found, a gray NA is shown.
		if (up.GetUserDataFromId(up.GetMyId(), userData)) {
			if (up.IsLoggedIn()) {
				system += "<b>User: </b><" + "span style='color:green'>"
						+ username + "<" + "/span></br>";
				system += "<b>User Type: </b>";
				UserProfileItem upi = up.GetItem("user", "profile", "type");
				if (upi != null) {
					system += upi.GetVal();
				}
				system += "</br>";
			}
		} else {
			system += "<b>User: </b><" + "span style='color:gray'>NA<" + "/span></br>";
		}
		system += "<b>Time: </b>" + EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_HH_MM)
				+ "</br>";
		int currentManifestVersion = App.getManifestManager().currentManifestVersion();
		int updateManifestVersion = App.data().getManifestUpdateVersion();
		// The manifest states are checked in this order: insufficient space, then install error,
		// then a queued update. Example: current 5 and update 7 give "5 (Update Queued 7)". An
		// update version of -1 shows just the current number.
		if (App.data().bInsufficientSpace) {
			system += "<b>Manifest: </b>" + currentManifestVersion + " (Error downloading update)</br>";
		} else if (App.data().manifestUpdateError()) {
			system += "<b>Manifest: </b>" + currentManifestVersion + " (Error installing update)</br>";
		} else if (currentManifestVersion != updateManifestVersion && updateManifestVersion != -1) {
			system += "<b>Manifest: </b>" + currentManifestVersion + " (Update Queued "
					+ updateManifestVersion + ")</br>";
		} else {
			system += "<b>Manifest: </b>" + currentManifestVersion + "</br>";
		}

		String s3 = s2.replace("##SYSTEM##", system);

		String onready_js = "";
		// Builds jQuery that reveals the elements whose class equals the error string. An empty
		// error adds nothing.
		if (error.length() > 0) {
			onready_js = "$('." + error + "').show();";
		}

		String copyright = "";
		copyright += "<b>NorbeRa</b>, copyright (c) 2014, Northwind Software Co. All rights reserved.<br/>";
		copyright += "ZoomView, copyright (c) 2010, Sony Ericsson Mobile Communication AB. All rights reserved.<br/>";
		copyright += "Fonts, Digitized data copyright (c) 2007, Google Corporation. <a href='http://scripts.sil.org/OFL'>SIL Open Font License</a><br/>";

		final String apache = "http://www.apache.org/licenses/LICENSE-2.0";
		final String apache_name = "Apache License, Version 2.0";
		copyright += href("https://github.com/yusuke/twitter4j", "Twitter4J")
				+ " copyright (c) 2007-2010, Yusuke Yamamoto.";
		copyright += " " + href(apache, apache_name) + "<br/>";

		copyright +=
			href("https://github.com/zxing/zxing", "ZXing")
				+ " copyright (c) 2007 ZXing authors."
				+ " " + apache_name + "<br/>";

		copyright +=
			href("http://jakewharton.github.io/butterknife/", "ButterKnife")
				+ " copyright (c) 2013 Jake Warton."
				+ " " + apache_name + "<br/>";

		copyright +=
			href("http://greenrobot.org/", "greenrobot")
				+ " copyright (c) 2012-2016 Markus Junginger."
				+ " " + apache_name + "<br/>";

		copyright +=
			href("https://code.google.com/archive/p/andro7z/", "7zip")
				+ " copyright (c) 2011 Apache Commons"
				+ " " + apache_name + "<br/>";

		copyright +=
			href("https://github.com/hzy3774/AndroidUn7zip/tree/master/AndUn7z", "AndUn7z")
				+ " " + apache_name + "<br/>";

		// The PDF viewer credit is added only when this define is exactly "true".
		if (App.data().getDefine("EP_INT_PDF_VIEWER_ANDROID").equals("true")) {
			copyright += "Radaee, copyright (c) 2011-2012, 2012 GEAR.it - PDFViewer. All rights reserved.<br/>";
		}

		String s4 = s3.replace("##COPYRIGHT##", copyright);

		String debug = "";
		App.data().defines();
		// The static EP_DEBUG flag decides whether the current alarm listing fills ##DEBUG##.
		// Otherwise the placeholder becomes empty.
		if (Defines.EP_DEBUG) {
			debug += App.data().getBackgroundMgr().getAlertDataManager().printCurrentAlarms();
		}
		String s5 = s4.replace("##DEBUG##", debug);
		// Appends to any error snippet, so both statements can run on ready.
		if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true")) {
			onready_js += "$('.display_acceptpolicy').show();";
		}
		return s5.replace("##ONREADY##", onready_js);
	}

	@Override
	public boolean ActionSubmitDict(JSONObject dict, EPWebView epWebView) {
		// The web view must be stored before the runnable is queued, because mRunInUI calls
		// methods on it. The method returns false whatever the URN.
		this.epWebView = epWebView;
		try {
			mUrn = dict.getString("urn");
		} catch (JSONException e) {
			LogUtil.e(TAG, "JSONException: " + e.getLocalizedMessage());
		}
		// runOnUiThread runs the runnable at once if called on the UI thread, and otherwise posts
		// it to that thread.
		epWebView.activity.runOnUiThread(mRunInUI);
		return false;
	}
}
