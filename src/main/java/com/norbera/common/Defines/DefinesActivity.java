/*
 * Wraps one activity's manifest element. When that element has children, it creates a defines view
 * from the first child's tag name through the view factory. If there are no children, or the
 * factory returns null, GetDefinesView returns null.
 */
package com.norbera.common.Defines;

import android.app.Activity;

import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Utils.LogUtil;

public class DefinesActivity extends NorbeRaXml {

    private static final String TAG = "DefinesActivity";
    private DefinesView definesView = null;

    public DefinesActivity(NorbeRaElement elem, Activity parentActivity) {
        super(elem);
        // Only the first child element is used, even when there are several.
        if (getNumSubItems(0) > 0) {
            String tagName = GetElement(0).GetTagName();
            definesView = NorbeRaViewFactory.CreateDefinesView(parentActivity, tagName);
            if (definesView == null) {
                LogUtil.e(TAG, "Unable to create definesView");
            }
        } else {
            LogUtil.i(TAG, "No DefinesView associated with this Activity");
        }
    }

    public DefinesView GetDefinesView() {
        return definesView;
    }
}
