package com.norbera.common.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.Manifest.ManifestParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * What this build of the app is, for crash reports (App.setCrashlyticsVariables). Values that cannot be
 * found are "".
 *   revision_number, build_date - from assets data/build.txt, dash separated: the second part is the
 *                                 revision, the third the build date (as the About page reads it)
 *   app_version                 - the NorbeRa framework version (ApplicationData.EVENT_PILOT_VERSION)
 *   release                     - the package's version name
 *   getManifest                 - the version of the manifest bundled in assets data/manifest.xml
 *   timestamp                   - when this package was installed or last updated (epoch ms)
 */
public class BuildInfoHelper {
	private static final String TAG = "BuildInfoHelper";

	private BuildInfoHelper()
	{
		// Prevent instantiation
	}

	public static Bundle getInfo()
	{
		Context context = App.getAppContext();

		String revisionNumber = "";
		String buildDate = "";
		String[] splitStr = readBuildTxt(context).trim().split("-");
		if (splitStr.length == 3) {
			revisionNumber = splitStr[1];
			buildDate = splitStr[2];
		}

		String release = "";
		String timestamp = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (packageInfo.versionName != null) {
				release = packageInfo.versionName;
			}
			timestamp = String.valueOf(packageInfo.lastUpdateTime);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "Unable to get the package info");
		}

		String manifest = "";
		int manifestVersion = ManifestParser.parseManifestAssetForVersion();
		if (manifestVersion >= 0) {
			manifest = String.valueOf(manifestVersion);
		}

		Bundle info = new Bundle();
		info.putString("revision_number", revisionNumber);
		info.putString("app_version", App.data().EVENT_PILOT_VERSION);
		info.putString("getManifest", manifest);
		info.putString("release", release);
		info.putString("build_date", buildDate);
		info.putString("timestamp", timestamp);
		return info;
	}

	private static String readBuildTxt(Context context)
	{
		StringBuilder total = new StringBuilder();
		try {
			InputStream is = context.getAssets().open("data/build.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				total.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			LogUtil.e(TAG, "Unable to get build.txt from assets");
		}
		return total.toString();
	}
}
