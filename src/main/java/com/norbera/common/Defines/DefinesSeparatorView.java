/*
 * Builds list rows used as dividers: a full-width dark grey line one pixel high, or a zero-height
 * light grey row for group headers that should show nothing.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DefinesSeparatorView extends DefinesView {
    protected int index = -1;
    protected int num = -1;
    protected FrameLayout frameLayout = null;
    protected ImageView imageBgView = null;
    protected ImageView imageFgView = null;

    @Override
    public View BuildView(Context context) {
        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setLayoutParams(new AbsListView.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
        linLayout.setBackgroundColor(Color.DKGRAY);

        return (linLayout);
    }

    /**
     * Zero height keeps a row in the list without taking any visible space.
     */
    public View BuildGroupHeaderNullView(Context context) {
        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setLayoutParams(new AbsListView.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0));
        linLayout.setBackgroundColor(Color.LTGRAY);

        return (linLayout);
    }
}
