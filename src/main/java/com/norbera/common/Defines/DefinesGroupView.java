/*
 * Builds the banner row used as a group header in an expandable list: an icon, a single-line title
 * and a right-aligned count inside a 35dp row. BuildView only creates the views and tags them with
 * fixed ids; BuildViewFromTags later writes the current title, count and visibility into a view
 * built that way, finding children by those ids. Download callbacks refresh the icon through
 * DefinesImageView's shared helpers and are passed on to the external handler only for this
 * object's own url.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.ImageReceiver;
import com.norbera.common.Utils.EPUtility;

/**
 * Displays a header for an expand/collapse list.
 *
 */
public class DefinesGroupView extends DefinesView implements DownloadLibraryItem.DownloadLibraryHandler, ImageReceiver.ImageReceivedCallback {

    /**
     * Fixed ids let BuildViewFromTags and outside code find children in a reused view, so they
     * must stay distinct within the row.
     */
    public static final int TITLE_TEXT_VIEW = 201;
    private static final int COUNT_TEXT_VIEW = 202;
    public static final int ICON_IMG_VIEW = 203;

    /** group view */
    private static final int GROUP_VIEW = 204;

    /** title */
    private String title = "";

    /** count */
    private String count = "";

    /** hide indicator */
    private boolean bHideIndicator = false;

    /** icon image view */
    private ImageView iconIv = null;

    /** image library */
    private DownloadLibrary imageLibrary = null;

    /** image url */
    private String url = "";

    /** external handler for notification of image loading */
    private DownloadLibraryItem.DownloadLibraryHandler handler = null;

    /** visible */
    private boolean bVisible = true;

    /**
     * Set the whether the view is visible or not
     * @param bVisible
     */
    public void SetVisible(boolean bVisible) {
        // Takes effect only on the next BuildViewFromTags call, which switches the header between
        // visible and invisible.
        this.bVisible = bVisible;
    }

    /**
     * Sets the title
     * @param title
     */
    public void SetTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the count
     * @param count
     */
    public void SetCount(String count) {
        this.count = count;
    }

    /**
     * Sets the hide indicator (hides the arrow)
     */
    public void SetHideIndicator() {
        // One-way switch, read only when BuildView sets the title padding, so it must be set
        // before the view is built.
        this.bHideIndicator = true;
    }

    @Override
    public View BuildView(Context context) {
        int height = EPUtility.DP(35);

        // this layout will serve like the root for the view having only one child - a linear layout.
        RelativeLayout relLayout = new RelativeLayout(context);
            // BuildViewFromTags finds this root by GROUP_VIEW and casts it to RelativeLayout, so
            // the id must stay on a RelativeLayout.
            relLayout.setId(GROUP_VIEW);
        relLayout.setBackgroundColor(App.data().defines().BANNER_COLOR);

        LinearLayout linLayout = new LinearLayout(context);
            linLayout.setBackgroundColor(Color.TRANSPARENT);
            linLayout.setOrientation(LinearLayout.HORIZONTAL);
            linLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            linLayout.setMinimumHeight(height);
            linLayout.setGravity(Gravity.CENTER_VERTICAL);

            iconIv = new ImageView(context);
               iconIv.setId(ICON_IMG_VIEW);
               linLayout.addView(iconIv);

            TextView tv = new TextView(context);
            // Without an indicator the title sits 10dp from the edge; otherwise 50dp leaves the
            // left part of the row free for the expand arrow.
            if (bHideIndicator) {
                tv.setPadding(EPUtility.DP(10), 0, 0, 0);
            } else {
                tv.setPadding(EPUtility.DP(50), 0, 0, 0);
            }
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            tv.setId(TITLE_TEXT_VIEW);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            linLayout.addView(tv);

            TextView tvCount = new TextView(context);
            tvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tvCount.setId(COUNT_TEXT_VIEW);
            // Full width with right gravity pushes the count to the far end of the row, after the
            // title.
            tvCount.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            tvCount.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            tvCount.setPadding(0, 0, EPUtility.DP(10), 0);
            tvCount.setTextColor(Color.parseColor("#C8FFFFFF"));
            linLayout.addView(tvCount);

            relLayout.addView(linLayout);

        return relLayout;
    }

    /**
     * build view using tv with set id
     * @param context
     * @param v
     * @return
     */
    public View BuildViewFromTags(Context context, View v) {
        // Missing title or count views are skipped, but v must contain a GROUP_VIEW child, since
        // the layout found by that id is used without a check.
        TextView tv = (TextView) v.findViewById(TITLE_TEXT_VIEW);
        if (tv != null) tv.setText(title);
        TextView tvCount = (TextView) v.findViewById(COUNT_TEXT_VIEW);
        if (tvCount != null) tvCount.setText(count);
        RelativeLayout relLayout = (RelativeLayout) v.findViewById(GROUP_VIEW);
        if (bVisible) {
            relLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the header's space in the list, so the rows below
            // keep their places.
            relLayout.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * update the icon
     */
    @Override
    public void DownloadLibraryUpdate(String url) {
        // The stored url, the incoming url, the icon view and the library go to the shared helper;
        // the external handler is told only when the finished url equals the one this header
        // shows.
        DefinesImageView.DownloadLibraryUpdate(this.url, url, iconIv, imageLibrary, this);
        if (this.url.equals(url) && handler != null) {
            handler.DownloadLibraryUpdate(url);
        }
    }

    /**
     * Progress, authentication and permission reports are ignored; only completion and failure
     * touch the icon.
     */
    @Override
    public void DownloadLibraryUpdatePercent(String url, int percent) {
    }

    @Override
    public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {
        DefinesImageView.DownloadLibraryUpdateFailed(this.url, url, iconIv, 0, imageLibrary, this);
        if (this.url.equals(url) && handler != null) {
            handler.DownloadLibraryUpdateFailed(url, bNoSpace);
        }
    }

    @Override
    public void DownloadLibraryAuthenticationError(String url) {
    }

    @Override
    public void DownloadLibraryPermissionError(String url) {
    }
}
