package com.norbera.common.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norbera.common.App;

public class ConnectivityUtil {
	private static final String TAG = "ConnectivityUtil";

	private ConnectivityUtil()
	{
		// Prevent instantiation
	}

	// True when the active network is connected.
	public static boolean isOnline()
	{
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// True when the active network is connected over mobile (cellular) data.
	public static boolean onCellData()
	{
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo()
	{
		ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
