// Stand-in for the Facebook SDK (a sign-in and social service), which is not served here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
