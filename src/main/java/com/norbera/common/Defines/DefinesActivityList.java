/*
 * Holds the manifest list of activity definitions. It builds a DefinesActivity for the first child
 * whose "name" attribute equals the requested name; it logs and returns null when none matches.
 */
package com.norbera.common.Defines;

import android.app.Activity;

import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Utils.LogUtil;

public class DefinesActivityList extends NorbeRaXml {

    private static final String TAG = "DefinesActivityList";

    public DefinesActivityList(NorbeRaElement elem) {
        super(elem);
    }

    public DefinesActivity GetActivity(String name, Activity parentActivity) {

        DefinesActivity activity = null;
        int num = getNumSubItems(0);

        for (int idx = 0; idx < num; ++ idx) {
            // The first match wins. A new DefinesActivity, and therefore a new defines view, is
            // created on every call.
            if (GetElement(idx).GetAttribute("name").equals(name)) {
                activity = new DefinesActivity(GetElement(idx), parentActivity);
                break;
            }
        }
        if(activity == null) {
            LogUtil.i(TAG, "GetActivity not found");
        }
        return  activity;
    }
}
