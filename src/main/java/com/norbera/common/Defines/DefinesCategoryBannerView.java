/*
 * Configures an inherited text view as a category banner: trimmed text, small left-aligned
 * non-bold type, the gradient turned on, and a text color parsed from a color string.
 */
package com.norbera.common.Defines;

import android.graphics.Color;
import android.view.Gravity;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

public class DefinesCategoryBannerView extends DefinesTextView {

    private static final String TAG = "DefinesCategoryBannerView";

    public DefinesCategoryBannerView(String txt, String txtColor) {
        super();

        // Trimming happens before SetText, and a null txt throws here.
        txt = txt.trim();

        SetText(txt);
        SetTextSize(13);
        SetGravity(Gravity.LEFT);
        int pad5 = EPUtility.DP(5);
        int pad15 = EPUtility.DP(16);
        SetPadding(pad15, pad5, 0, pad5);
        SetGradient(true);
        SetBold(false);
        // An unparseable color string, or any other exception during parsing, falls back to white
        // text instead of stopping construction.
        try {
            SetTextColor(Color.parseColor(txtColor));
        }
        catch (IllegalArgumentException iae) {
            LogUtil.e(TAG, "IllegalArgumentException: " + iae.getLocalizedMessage());
            SetTextColor(Color.WHITE);
        }
        catch (Exception e) {
            LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
            SetTextColor(Color.WHITE);
        }
        // White is the default background, and the other two constructors replace it after
        // delegating here.
        SetBackgroundColor(Color.WHITE);
    }

    public DefinesCategoryBannerView(String txt, String background_color, String txtColor) {
        this(txt, txtColor);
        SetBackgroundColor(background_color);
    }

    public DefinesCategoryBannerView(String txt, int background_color, String txtColor) {
        this(txt, txtColor);
        SetBackgroundColor(background_color);
    }
}
