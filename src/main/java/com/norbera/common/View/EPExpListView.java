/*
 * Sets up an ExpandableListView with a white background, no dividers and a group indicator
 * drawable looked up by name, the same way whichever constructor runs. setEPAdapter wires one
 * EPExpListAdapter as adapter, child-click listener and long-click listener. noCollapse can later
 * stop group clicks from toggling groups.
 */
package com.norbera.common.View;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class EPExpListView extends ExpandableListView {
    private static String TAG = "EPExpListView";

    public EPExpListView(Context context) {
        super(context);
        init(context);
    }

    public EPExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPExpListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EPExpListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        // API levels below 18 get carat_2x_xml and the rest get carat_w_xml; both use the same
        // indicator bounds, left 5 and right 5 plus 35, each through EPUtility.DP.
        if (Build.VERSION.SDK_INT < 18) {
            int resID = FilesUtil.getResourceByName("carat_2x_xml", "drawable", context);
            this.setGroupIndicator(context.getResources().getDrawable(resID));
            this.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
        }
        else {
            int resID = FilesUtil.getResourceByName("carat_w_xml", "drawable", context);
            this.setGroupIndicator(context.getResources().getDrawable(resID));
            this.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
        }

        this.setBackgroundColor(Color.WHITE);
        // No cache color hint means scrolling draws over the real white background rather than an
        // assumed solid color.
        this.setCacheColorHint(0); //0 is default
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The string tag lets other code find this list with findViewWithTag.
        this.setTag("ExpListView");

        hideDividers();
    }

    public void setEPAdapter(EPExpListAdapter expListAdapter) {
        // A null adapter is ignored and leaves any previous adapter in place. The adapter is
        // passed as each listener, so it must implement both listener interfaces.
        if (expListAdapter != null) {
            setAdapter(expListAdapter);

            setOnChildClickListener(expListAdapter);
            setOnItemLongClickListener(expListAdapter);
        }
    }

    public void hideDividers() {
        // Clears both the divider drawable and its height so rows sit directly against each other.
        this.setDivider(null);
        this.setDividerHeight(0);
    }

    // === disable collapsing of groups ===
    public void noCollapse() {
        // Removes the expand arrow and consumes every group click. Returning true makes
        // ExpandableListView skip its own expand/collapse handling, so groups keep whatever state
        // they have.
        setGroupIndicator(null);
        setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;
                    }
                }
        );
    }
}
