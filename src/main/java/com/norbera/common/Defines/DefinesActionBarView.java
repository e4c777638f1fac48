/*
 * Builds and refreshes a coloured action bar that takes all of its content from the handler given
 * at construction: visibility, height, icon, title, text and center text. The outer vertical
 * layout holds a horizontal row with the icon, the center text, and a vertical stack of title and
 * text. BuildView creates the views once and refreshes their content on every call, and
 * UpdateActionBar refreshes them again later. A click anywhere on the bar goes to the handler.
 * Until BuildView has run the view fields are null, so SetHidden and UpdateActionBar change
 * nothing.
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
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesActionBarView extends DefinesView implements View.OnClickListener {

    private LinearLayout horLayout;
    private LinearLayout vertLayout;
    private DefinesActionBarIconView iconIv;
    private TextView ttl;
    private TextView tv;
    private TextView cntr;
    private LinearLayout actionBarLayout;
    private String iconImg;
    private String ttlmsg;
    private String cntrmsg;
    private String msg;
    private DefinesActionBarViewHandler handler;

    public interface DefinesActionBarViewHandler {
        int getActionBarHeight();

        String getActionBarIcon();

        String getActionBarTitleText();

        String getActionBarText();

        String getActionBarCenterText();

        boolean isActionBarHidden();

        void onActionBarClick();
    }

    /**
     * At this point actionBarLayout is still null, so SetHidden has no visible effect; BuildView
     * applies visibility again.
     */
    public DefinesActionBarView(DefinesActionBarViewHandler handler) {
        this.handler = handler;
        boolean isHidden = handler.isActionBarHidden();
        SetHidden(isHidden);
    }

    public void SetHidden(boolean hidden) {
        if (actionBarLayout != null) {
            if (hidden)
                actionBarLayout.setVisibility(View.GONE);
            else
                actionBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the bar is hidden, its content is left as it was until a later call finds it visible.
     * An empty string sets a text view to GONE so it takes no space. The handler's strings must be
     * non-null because length() is called on them.
     */
    public void UpdateActionBar() {
        boolean isHidden = handler.isActionBarHidden();
        SetHidden(isHidden);
        if (!isHidden) {
            if (ttl != null) {
                String title = handler.getActionBarTitleText();
                if (title.length() == 0) {
                    ttl.setVisibility(View.GONE);
                } else {
                    ttl.setVisibility(View.VISIBLE);
                }
                ttl.setText(title);
            }

            if (tv != null) {
                String text = handler.getActionBarText();
                if (text.length() == 0) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                }
                tv.setText(text);
            }

            if (cntr != null) {
                String centerText = handler.getActionBarCenterText();
                if (centerText.length() == 0) {
                    cntr.setVisibility(View.GONE);
                } else {
                    cntr.setVisibility(View.VISIBLE);
                }
                cntr.setText(centerText);
            }

            if (iconIv != null) {
                iconIv.setImageResource(FilesUtil.getDrawableResource(handler.getActionBarIcon()));
            }

            if (horLayout != null) {
                ViewGroup.LayoutParams params = horLayout.getLayoutParams();
                // Changes the existing layout params in place, replacing the row's MATCH_PARENT
                // height with the handler's height converted from dp to pixels.
                params.height = EPUtility.DP(handler.getActionBarHeight());
            }
        }
    }

    public View BuildView(Context context) {
        // The views are created only on the first call. Later calls reuse them and only refresh
        // visibility, height and content.
        if (actionBarLayout == null) {
            actionBarLayout = new LinearLayout(context);
            actionBarLayout.setOrientation(LinearLayout.VERTICAL);
            actionBarLayout.setOnClickListener(this);

            // Horizontal container
            horLayout = new LinearLayout(context);

            // This gives 10dp side padding and 2dp top and bottom padding; the same left value
            // also indents each text view.
            int left = EPUtility.DP(10.0f);
            int topBottom = EPUtility.DP(2.0f);
            horLayout.setPadding(left, topBottom, left, topBottom);

            ViewGroup.LayoutParams ttlLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            horLayout.setLayoutParams(ttlLayoutParams);
            horLayout.setGravity(Gravity.CENTER_VERTICAL);
            actionBarLayout.addView(horLayout);

            //Vertical container inside horizontal
            vertLayout = new LinearLayout(context);
            vertLayout.setOrientation(LinearLayout.VERTICAL);
            ttlLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vertLayout.setLayoutParams(ttlLayoutParams);

            // The bar's background colour comes from the app-wide defines.
            actionBarLayout.setBackgroundColor(App.data().defines().BANNER_COLOR);

            iconIv = new DefinesActionBarIconView(context);
            iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconIv.setColorFilter(Color.parseColor("#FFFFFF"));
            // The icon is a 20dp square with a white tint.
            int size = EPUtility.DP(20.0f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            iconIv.setLayoutParams(lp);
            horLayout.addView(iconIv);

            ttl = new TextView(context);
            ttl.setGravity(Gravity.LEFT);
            ttl.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            ttl.setTextColor(Color.parseColor("#FFFFFF"));
            // Title and text use 15dp; the center text keeps the default TextView size.
            int txtSize = 15;
            ttl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
            ttl.setPadding(left, 0, 0, 0);
            ttl.setSingleLine();
            ttl.setEllipsize(TextUtils.TruncateAt.END);
            ttl.setMaxLines(1);
            ttl.setHorizontallyScrolling(true);
            vertLayout.addView(ttl);

            tv = new TextView(context);
            tv.setGravity(Gravity.LEFT);
            tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
            tv.setPadding(left, 0, 0, 0);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setMaxLines(1);
            tv.setHorizontallyScrolling(true);
            vertLayout.addView(tv);

            cntr = new TextView(context);
            cntr.setGravity(Gravity.LEFT);
            cntr.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            cntr.setTextColor(Color.parseColor("#FFFFFF"));
            cntr.setPadding(left, 0, 0, 0);
            cntr.setSingleLine();
            cntr.setEllipsize(TextUtils.TruncateAt.END);
            cntr.setMaxLines(1);
            cntr.setHorizontallyScrolling(true);
            // The center text is added to the row before the title stack, so it sits between the
            // icon and the stack.
            horLayout.addView(cntr);

            horLayout.addView(vertLayout);
        }

        boolean isActionBarHidden = handler.isActionBarHidden();
        SetHidden(isActionBarHidden);

        // Height is reapplied on every build, from the handler's value in dp.
        actionBarLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EPUtility.DP(handler.getActionBarHeight())));


        this.iconImg = handler.getActionBarIcon();
        int iconRes = FilesUtil.getDrawableResource(this.iconImg);
        iconIv.setImageResource(iconRes);

        this.ttlmsg = handler.getActionBarTitleText();
        ttl.setText(this.ttlmsg);

        this.msg = handler.getActionBarText();
        tv.setText(msg);
        // Here only the text view's visibility follows its content; the title and center views
        // keep whatever visibility they already had.
        if (this.msg.isEmpty()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }

        this.cntrmsg = handler.getActionBarCenterText();
        cntr.setText(this.cntrmsg);
        if (this.ttlmsg != ""){
        };
        if (this.cntrmsg != ""){
        };

        return actionBarLayout;
    }

    @Override
    public void onClick(View v) {
        // The handler is set in the constructor, so clicks reach it whenever a handler was
        // supplied.
        if (handler != null) {
            handler.onActionBarClick();
        }
    }
}
