package com.norbera.common.Defines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norbera.common.Journal.ExpListAdapter;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

/**
 * For a view which displays a listview with header rows.
 *
 */
public class DefinesExpListView extends DefinesView {

    /** interface for handling group and item listing data sources */
    public interface DefinesExpListViewHandler {
        /** item click handler */
        void DefinesExpListViewOnItemClick(View view, int group, int item);

        /** item long click handler */
        void DefinesExpListViewOnItemLongClick(View view, int group, int item);

        /** number of group items */
        int NumDefinesExpListViewGroupItems();

        /** number of items in group */
        int NumDefinesExpListViewItems(int group);

        /** group item view */
        View DefinesExpListViewGroupItemView(View view, int group, boolean bIsExpanded);

        /** item view */
        View DefinesExpListViewItemView(View view, int group, int item, boolean bHighlighted);

        /** getting the ExpListViewAdapter */
        ExpListAdapter GetExpListViewAdapter();
    }

    /**
     * Holds the progress bar centred in the space the list will use. It is created together with
     * progressBar in BuildView, and only when bIncludeProgressBar is set, so otherwise it stays
     * null.
     */
    private LinearLayout progressLayout = null;

    /** progress bar shown until the list is ready */
    private ProgressBar progressBar = null;

    /** progress bar property */
    private boolean bIncludeProgressBar = false;

    /** view to show when exp list view is empty */
    private View emptyView = null;

    /** don't allow the groups to be collapsed */
    protected boolean bNoCollapse = false;

    /** expandable list */
    private ExpandableListView lv = null;

    /** allow the list to be clicked */
    private boolean clickable = true;

    /** handler */
    private DefinesExpListViewHandler handler = null;

    /** allow dividers */
    private boolean bDividers = true;

    /** constructor */
    public DefinesExpListView() {
    }

    /**
     * Constructor that builds a view using a defines element.
     */
    public DefinesExpListView(NorbeRaElement elem,
            DefinesExpListViewHandler handler) {
        super(elem);
        this.handler = handler;
    }

    /**
     * set data handler
     * @param handler
     */
    public void SetHandler(DefinesExpListViewHandler handler) {
        this.handler = handler;
    }

    /**
     * allow row selection
     * @param clickable
     */
    public void SetClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * set view that we can use this to show as an empty message
     * @param emptyView
     */
    public void SetEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * notification when data set changes
     * @param act
     */
    public void notifyDataSetChanged(Activity act) {
        // The handler must be set, because the adapter is always taken from it.
        handler.GetExpListViewAdapter().notifyDataSetChanged();
    }

    /** restores the expanded state of the groups from the adapter */
    public void RestoreExpand() {
        // Does nothing until BuildView has created the list. The handler's group count may be
        // larger than the adapter's, and any group past the adapter's count is collapsed instead
        // of being looked up.
        if (lv != null) {
            int num = handler.NumDefinesExpListViewGroupItems();
            for (int i = 0; i < num; i++) {
                if (i < handler.GetExpListViewAdapter().getGroupCount() && handler.GetExpListViewAdapter().getGroupIsExpanded(i)) {
                    lv.expandGroup(i);
                } else {
                    lv.collapseGroup(i);
                }
            }
        }
    }

    /**
     * expand all the list items
     */
    public void ExpandAll() {
        if (lv != null) {
            // Uses the handler's group count, not the adapter's, so both should agree before this
            // is called.
            int num = handler.NumDefinesExpListViewGroupItems();
            for (int i = 0; i < num; i++) {
                if (!lv.isGroupExpanded(i)) {
                    lv.expandGroup(i);
                }
            }
        }
    }

    /**
     * Set the bIncludeProgressBar
     * @param bIncludeProgressBar
     */
    public void SetIncludeProgressBar(boolean bIncludeProgressBar) {
        this.bIncludeProgressBar = bIncludeProgressBar;
    }

    /** remove progress bar */
    public void DismissProgressBar() {
        // progressBar and progressLayout are only ever created together, so checking one covers
        // both. Showing the list here undoes the hiding done at the end of BuildView.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        }
        if (lv != null) {
            lv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * SetIncludeProgressBar, SetEmptyView, SetClickable, HideDividers and bNoCollapse are read
     * here, so they must be set before the view is built. Children are stacked in order: border,
     * progress area, list, then empty view.
     */
    @Override
    public View BuildView(Context context) {

        // outer linear layout for the entire view
        LinearLayout linLayout = new LinearLayout(context);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        linLayout.setBackgroundColor(bgColor);
        linLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // put a border at the top
        LinearLayout border = new LinearLayout(context);
        border.setBackgroundColor(Color.DKGRAY);
        // The height of 1 is in raw pixels, not DP, so the border stays one pixel thick on every
        // density.
        border.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        border.setGravity(Gravity.CENTER);
        linLayout.addView(border);

        // progress bar
        if (bIncludeProgressBar) {
            progressLayout = new LinearLayout(context);
            progressLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            progressLayout.setGravity(Gravity.CENTER);
            linLayout.addView(progressLayout);
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressLayout.addView(progressBar);
        }

        // the expandable list
        lv = new ExpandableListView(context);
        lv.setBackgroundColor(bgColor);

        // GetLv already returns the list created just above, so the divider change applies to it.
        if (! bDividers) HideDividers();

        if (bNoCollapse) {
            // don't show indicators at all
            lv.setGroupIndicator(null);

            // don't allow collapsing of the groups
            lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent,
                                            View v,
                                            int groupPosition,
                                            long id) {
                    // Returning true consumes the group click, so the user can never toggle a
                    // group. Groups open only through ExpandAll or RestoreExpand.
                    return true;
                }
            });
        } else {
            // Below API 18 a different indicator drawable is used. The bounds are the same on both
            // paths: with DP(5) = 5dp, the indicator spans 5dp to 40dp.
            if (Build.VERSION.SDK_INT < 18) {
                int resID = FilesUtil.getResourceByName("carat_2x_xml", "drawable", context);
                lv.setGroupIndicator(context.getResources().getDrawable(resID));
               lv.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
            } else {
                int resID = FilesUtil.getResourceByName("carat_w_xml", "drawable", context);
                lv.setGroupIndicator(context.getResources().getDrawable(resID));
               lv.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
            }
        }
        // A transparent cache colour hint keeps scrolling from painting a solid fill over bgColor.
        lv.setCacheColorHint(0);

        lv.setClickable(clickable);
        lv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        lv.setTag("ExpListView");
        // The list hides itself and shows emptyView while the adapter is empty. emptyView is also
        // added to the layout below, so it takes part in the layout.
        if (emptyView != null) lv.setEmptyView(emptyView);

        // set the array adapter

        if (handler != null) {
            lv.setAdapter(handler.GetExpListViewAdapter());
            lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    LogUtil.i("DefinesExpListView","onChildClick(" + groupPosition + ", " + childPosition + ")");
                    handler.DefinesExpListViewOnItemClick(v, groupPosition, childPosition);
                    // Returning false leaves the click unconsumed, so the list's default handling
                    // still runs.
                    return false;
                }
            });
            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                    // The id is decoded as a packed position. For a long press on a group row the
                    // child value comes out as -1, and the handler receives that -1.
                    int childPosition = ExpandableListView.getPackedPositionChild(id);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                    LogUtil.i("DefinesExpListView","onChildLongClick(" + groupPosition + ", " + childPosition + ")");
                    handler.DefinesExpListViewOnItemLongClick(v, groupPosition, childPosition);
                    return true;
                }
            });
        } else {
            // Without a handler the list gets no adapter and no click listeners.
            LogUtil.e("DefinesExpListView","handler == null");
        }
        linLayout.addView(lv);

        // add empty view
        if (emptyView != null) {
            linLayout.addView(emptyView);
        }

        // The list stays hidden until DismissProgressBar is called.
        if (bIncludeProgressBar) lv.setVisibility(View.GONE);

        // return outer container
        return linLayout;
    }
    /**
     * May be called before BuildView; the flag is kept and applied when the list is created.
     */
    public void HideDividers() {
        ExpandableListView lv = GetLv();
        if (lv != null) {
            lv.setDivider(null);
            lv.setDividerHeight(0);
        }
        bDividers = false;
    }
    public void HideIndicators() {
    }
    // getters and setters
    public ExpandableListView GetLv() { return lv; }
}
