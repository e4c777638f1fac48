/*
 * Builds a rounded box containing a header, a label, a spacer and an indeterminate spinner,
 * centered in a RelativeLayout parent. Each setter stores its value, so header and label set
 * before BuildView are used when the view is built. Setters called afterwards update the live text
 * views. The box always starts as GONE, so SetVisible(true) must come after BuildView to show it.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesActivityIndicatorView extends DefinesView {
    private boolean bVisible = false;
    private LinearLayout linLayout = null;
    private TextView tv = null;
    private TextView headerTv = null;
    private ProgressBar progressBar = null;
    private int width = 150;
    private String title = "";
    private String header = "";

    public void SetVisible(boolean val) {
        bVisible = val;
        if(linLayout != null) {
            if(val) {
                linLayout.setVisibility(View.VISIBLE);
            } else {
                linLayout.setVisibility(View.GONE);
            }
        }
    }

    public void SetHeader(String header) {
        this.header = header;

        if(headerTv != null) {
            headerTv.setText(this.header);
        }
    }

    /**
     * The value is in dp and sets both the width and height of the square box. It takes effect
     * only at the next BuildView.
     */
    public void SetSize(int val) {
        width = val;
    }

    public void SetLabel(String title) {
        this.title = title;
        if(tv != null) {
            tv.setText(this.title);
        }
    }

    /**
     * Each call builds a new layout and replaces the stored view references, so later setters act
     * on the newest views.
     */
    public View BuildView(Context context) {
        linLayout = new LinearLayout(context);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        linLayout.setVisibility(View.GONE);
        linLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(EPUtility.DP(width),EPUtility.DP(width));
        // -1 equals RelativeLayout.TRUE, which enables the CENTER_IN_PARENT rule.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        linLayout.setLayoutParams(layoutParams);
        linLayout.setBackgroundColor(Color.GRAY);
        // The named resource replaces the gray background colour set on the previous line.
        linLayout.setBackgroundResource(FilesUtil.getResourceByName("shape_border_round10", "layout", context));

        headerTv = new TextView(context);
        headerTv.setTextColor(Color.WHITE);
        headerTv.setGravity(Gravity.CENTER_HORIZONTAL);
        headerTv.setTextSize(20.0f);
        // An empty header leaves the text unset; the same applies to the label below.
        if(header.length() > 0) {
            headerTv.setText(this.header);
        }
        linLayout.addView(headerTv);

        tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16.0f);
        tv.setPadding(0, EPUtility.DP(2.0f), 0, 0);
        if(title.length() > 0) {
            tv.setText(this.title);
        }
        linLayout.addView(tv);

        // A 10dp square spacer separates the label from the spinner.
        int size = EPUtility.DP(10.0f);
        View spaceV = new View(context);
        spaceV.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        linLayout.addView(spaceV);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        linLayout.addView(progressBar);

        return linLayout;


    }

}
