// Stand-in for Crashlytics (Fabric's crash-reporting service), which is not served here.
// It reports nothing: the app's calls to it run and are ignored.
package com.crashlytics.android;

public class Crashlytics {
    public static void setString(String key, String value) {
    }

    public static void setUserIdentifier(String identifier) {
    }
}
