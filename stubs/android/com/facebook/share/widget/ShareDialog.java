// Stand-in for the Facebook SDK's ShareDialog (a social service).
// There is no Facebook app here: canShow answers false and show does nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return false;
    }

    public void show(ShareLinkContent content, Mode mode) {
    }
}
