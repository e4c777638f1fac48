/*
 * Builds a fixed-height header bar with a title on a banner-colored strip at the left and a row of
 * image buttons at the right, every button reporting clicks to the one listener given at
 * construction. SetText and SetImageArray only store values, and BuildView reads them when it
 * runs, so they must be set before the view is built. Both strips are full-width LinearLayouts
 * placed in the same RelativeLayout cell. The button strip is added second, so it draws above the
 * title strip.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.util.ArrayList;

public class DefinesButtonHeaderView extends DefinesView {

    /**
     * Shared listener attached to every header button; it can tell the buttons apart by their tag.
     */
    View.OnClickListener handler = null;
    String txt = "";
    ArrayList<String> imgArray = new ArrayList<String>();
    ArrayList<String> tagArray = new ArrayList<String>();

    public DefinesButtonHeaderView(View.OnClickListener _handler) {
        handler = _handler;
    }

    public void SetText(String _txt) {
        txt = _txt;
    }
    /**
     * Stores the list references, not copies, so later changes to either list show up in the next
     * BuildView. The image name at index i pairs with the tag at the same index, so tagArray must
     * be at least as long as imgArray or BuildView throws IndexOutOfBoundsException.
     */
    public void SetImageArray(ArrayList<String> _imgArray, ArrayList<String> _tagArray) {
        imgArray = _imgArray;
        tagArray = _tagArray;
    }

    @Override
    public View BuildView(Context context) {

        // One height value drives the outer layout and both strips, so all three cover the same
        // area.
        int ht = EPUtility.DP(65);

        RelativeLayout llWindow = new RelativeLayout(context);
        llWindow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ht));

        LinearLayout llLeft = new LinearLayout(context);
        llLeft.setOrientation(LinearLayout.HORIZONTAL);
        llLeft.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ht));
        llLeft.setGravity(Gravity.LEFT);

        // No background is set on this strip, so the banner color of the strip beneath shows
        // through around the buttons.
        LinearLayout llRight = new LinearLayout(context);
        llRight.setOrientation(LinearLayout.HORIZONTAL);
        llRight.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ht));
        llRight.setGravity(Gravity.RIGHT);

        int clr = App.data().defines().BANNER_COLOR;

        llLeft.setBackgroundColor(clr);

        LinearLayout llText = new LinearLayout(context);
        llText.setOrientation(LinearLayout.VERTICAL);
        llText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llText.setGravity(Gravity.LEFT);

        TextView textview = new TextView(context);
        textview.setGravity(Gravity.CENTER);
        textview.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        textview.setText(txt);

        textview.setLines(1);
        textview.setSingleLine(true);
        textview.setEllipsize(TextUtils.TruncateAt.END);
        textview.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        textview.setTextColor(android.graphics.Color.WHITE);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        textview.setTypeface(Typeface.DEFAULT_BOLD);
        // This padding is in raw pixels, unlike the height computed above.
        textview.setPadding(20, 2, 15, 2);

        llText.addView(textview);

        llLeft.addView(llText);

        // one image button per entry, right-aligned over the banner
        for (int i = 0; i < imgArray.size(); i++) {
            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            buttonLayout.setPadding(5, 2, 5, 2);
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            buttonLayout.setGravity(Gravity.CENTER_VERTICAL);

            Button button = new Button(context);
            button.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // FilesUtil resolves the image name to a resource id, which becomes the button's
            // background rather than an icon.
            button.setBackgroundResource(FilesUtil.getLayoutResource(imgArray.get(i), context));

            // The tag string is both the identifier the handler can read back from the clicked
            // view and the button's visible label.
            button.setTag(tagArray.get(i));
            button.setText(tagArray.get(i));
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(handler);

            buttonLayout.addView(button);

            llRight.addView(buttonLayout);
        }

        llWindow.addView(llLeft);
        llWindow.addView(llRight);

        return llWindow;
    }
}
