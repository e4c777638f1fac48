package com.norbera.common;

import java.lang.ref.WeakReference;
import java.util.HashMap;

// Keeps track of the open NorbeRaWebViewActivity of each web view index
public class NorbeRaWebViewReceiver
{
	private static HashMap<Integer, WeakReference<NorbeRaWebViewActivity>> webViewActivities = new HashMap<Integer, WeakReference<NorbeRaWebViewActivity>>();

	public static void SetWebViewActivity(NorbeRaWebViewActivity activity, int webViewIndex)
	{
		webViewActivities.put(webViewIndex, new WeakReference<NorbeRaWebViewActivity>(activity));
	}
}
