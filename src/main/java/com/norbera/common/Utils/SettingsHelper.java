package com.norbera.common.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.norbera.common.App;

/*
 * The app-wide settings store (one preferences file for the whole app).
 * Per-event entries carry the confid inside their key, e.g. "urn:norbera:<confid>:schedulesync:ts:val".
 * Event credentials are not kept here: they live in the per-event file named after the confid (ApplicationData).
 */
public class SettingsHelper {
	private static final String TAG = "SettingsHelper";
	private static final String PREFS_MAIN = "main_settings";

	private static final String KEY_CONFID = "confid";
	private static final String KEY_PROMPTED_FOR_CELL_DATA = "urn:norbera:all:celldata:prompted:val";
	private static final String KEY_UPDATE_OVER_CELL_DATA = "urn:norbera:all:celldata:update:val";
	private static final String KEY_DID_YOU_KNOW = "urn:norbera:all:didyouknow:shown:";

	private SettingsHelper()
	{
		// Prevent instantiation
	}

	private static SharedPreferences getSettings()
	{
		return App.getAppContext().getSharedPreferences(PREFS_MAIN, Context.MODE_PRIVATE);
	}

	public static String getMainSettingString(String key)
	{
		return getSettings().getString(key, "");
	}

	public static void setMainSettingString(String key, String value)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(key, value);
		if (!editor.commit()) {
			LogUtil.e(TAG, "Unable to save setting " + key);
		}
	}

	public static boolean getMainSettingBool(String key)
	{
		return getSettings().getBoolean(key, false);
	}

	public static void setMainSettingBool(String key, boolean value)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(key, value);
		if (!editor.commit()) {
			LogUtil.e(TAG, "Unable to save setting " + key);
		}
	}

	public static boolean removeSetting(String key)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.remove(key);
		return editor.commit();
	}

	// The current event, the same "confid" setting ApplicationData.getCurrentConfid() reads.
	public static String getConfid()
	{
		return getMainSettingString(KEY_CONFID);
	}

	public static void setConfid(String confid)
	{
		setMainSettingString(KEY_CONFID, confid);
	}

	// Key of the flag "the app password / login of this event has been passed".
	public static String createAppAuthenticatedIdentifier(String confid)
	{
		return "urn:norbera:" + confid + ":app:authenticated:val";
	}

	public static void setAppAuthenticatedBool(String confid, boolean bAuthenticated)
	{
		setMainSettingBool(createAppAuthenticatedIdentifier(confid), bAuthenticated);
	}

	public static boolean getAppAuthenticatedBool(String confid)
	{
		return getMainSettingBool(createAppAuthenticatedIdentifier(confid));
	}

	// Remote manifests of the current event below this version are not downloaded (0 = no minimum).
	public static int getMinimumManifestForUpdate()
	{
		return getSettings().getInt(minimumManifestKey(), 0);
	}

	public static void setMinimumManifestForUpdate(int version)
	{
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putInt(minimumManifestKey(), version);
		if (!editor.commit()) {
			LogUtil.e(TAG, "Unable to save the minimum manifest version");
		}
	}

	private static String minimumManifestKey()
	{
		return "urn:norbera:" + App.data().getCurrentConfid() + ":manifest:minimum:val";
	}

	// Whether the user has answered the "update over cellular data?" question.
	public static boolean getPromptedForCellData()
	{
		return getMainSettingBool(KEY_PROMPTED_FOR_CELL_DATA);
	}

	public static void setPromptedForCellData()
	{
		setMainSettingBool(KEY_PROMPTED_FOR_CELL_DATA, true);
	}

	// Manifest updates may use mobile data unless the user said otherwise.
	public static boolean getUpdateOverCellData()
	{
		return getSettings().getBoolean(KEY_UPDATE_OVER_CELL_DATA, true);
	}

	public static void setUpdateOverCellData(boolean bUpdate)
	{
		setMainSettingBool(KEY_UPDATE_OVER_CELL_DATA, bUpdate);
	}

	// Shows a tip once: the first call for a key shows the message, later calls do nothing.
	public static void didYouKnow(Activity activity, String key, String message)
	{
		String shownKey = KEY_DID_YOU_KNOW + key;
		if (getMainSettingBool(shownKey)) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
		builder.setMessage(message)
			.setCancelable(true)
			.setPositiveButton(EPLocal.getString(82), null); // OK
		builder.create().show();

		setMainSettingBool(shownKey, true);
	}
}
