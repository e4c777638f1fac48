/*
 * Builds a two-line block with a bold black title over a smaller subtitle in a chosen colour, each
 * cut to one line with an ellipsis. The setters only store values, and BuildView reads them once,
 * so later changes do not reach views already built. A height of 0 leaves the layout's size to its
 * parent.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Utils.EPUtility;

public class DefinesTitleSubTitleView extends DefinesView {
    String title = "";
    String subTitle = "";
    int subtitleColor = Color.BLACK;
    int height = 0;

    public DefinesTitleSubTitleView(){

    }

    public void SetTitle(String newTitle) { title = newTitle; }
    public void SetSubTitle(String newSubTitle) { subTitle = newSubTitle; }
    public void SetSubtitleColor(int color) { subtitleColor = color; }
    public void SetHeight(int height){ this.height = height;}

    public View BuildView(Context context)
    {
        int pad = EPUtility.DP(10);
        int five = EPUtility.DP(5);
        // Right padding for both lines, which keeps text clear of the block's end.
        int forty = EPUtility.DP(30);

        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        linLayout.setPadding(0, 0, EPUtility.DP(10), 0);
        // With height 0, no layout params are set, and the parent's defaults apply.
        if(height != 0){
            linLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        TextView titleTv = new TextView(context);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setPadding(pad, pad, forty, five);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        titleTv.setText(title);
        titleTv.setSingleLine();
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView subtitleTv = new TextView(context);
        subtitleTv.setTextColor(subtitleColor);
        subtitleTv.setPadding(pad, five, forty, pad);
        subtitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        subtitleTv.setText(subTitle);
        subtitleTv.setSingleLine();
        subtitleTv.setEllipsize(TextUtils.TruncateAt.END);
        // The subtitle fills the remaining height below the title.
        subtitleTv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        linLayout.addView(titleTv);
        linLayout.addView(subtitleTv);

        return linLayout;
    }
}
