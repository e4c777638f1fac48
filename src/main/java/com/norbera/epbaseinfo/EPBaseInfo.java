package com.norbera.epbaseinfo;

/*
 * The event's build constants, generated per event app in the manner of BuildConfig.
 * attd17's App hands them out through EPBaseInfoInterface.
 */
public final class EPBaseInfo {
	private static final String APP_CONFID = "attd17";
	private static final String APP_AUTH_ID = "norbera-attd17-android";

	private EPBaseInfo()
	{
		// Prevent instantiation
	}

	// The event id, the same as EP_PROJECT_NAME in data/defines_0.xml
	public static String getAppConfid()
	{
		return APP_CONFID;
	}

	// The id this app identifies itself with to the event server
	public static String getAppAuthId()
	{
		return APP_AUTH_ID;
	}
}
