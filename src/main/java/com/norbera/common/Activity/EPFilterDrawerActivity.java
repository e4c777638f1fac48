package com.norbera.common.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norbera.common.Adapter.FilterListAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.R;
import com.norbera.common.Utils.EPLocal;

/**
 * Base class for activities that use the filter drawer
 */
public abstract class EPFilterDrawerActivity extends NorbeRaActivity
        implements EPFilterDataSource.EPFilterDataSourceInterface, DrawerLayout.DrawerListener, View.OnClickListener {


    protected DrawerLayout mDrawerLayout;
    protected ExpandableListView mDrawerListView;
    protected TextView mFilterTitleTv;
    protected TextView mDoneTv;
    protected TextView mBackTv;

    protected FilterListAdapter mFilterListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views below are looked up only after this layout is set.
        setContentView(R.layout.activity_filter_drawer);

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer);
        // Descendant focus is allowed while closed and blocked while open. onDrawerOpened and
        // onDrawerClosed toggle it.
        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        mDrawerLayout.addDrawerListener(this);

        mFilterTitleTv = (TextView)mDrawerLayout.findViewById(R.id.filter_title);

        mDoneTv = (TextView)mDrawerLayout.findViewById(R.id.filter_done);
        mDoneTv.setText(EPLocal.getString(26));
        mDoneTv.setTextColor(App.data().defines().BANNER_COLOR);
        mDoneTv.setOnClickListener(this);

        mBackTv = (TextView)mDrawerLayout.findViewById(R.id.filter_back);
        mBackTv.setText(EPLocal.getString(8));
        mBackTv.setOnClickListener(this);
        mBackTv.setTextColor(App.data().defines().BANNER_COLOR);

        TextView filterClear = (TextView)mDrawerLayout.findViewById(R.id.filter_clear);
        filterClear.setOnClickListener(this);
        filterClear.setTextColor(App.data().defines().BANNER_COLOR);

        mDrawerListView = (ExpandableListView)findViewById(R.id.drawer_list_view);
        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true; // Returning true disables the group expand/collapse on press
            }
        });
        mDrawerListView.setDivider(null);

        // getDataSource is called from onCreate, so a subclass's implementation runs before the
        // rest of that subclass's onCreate.
        mFilterListAdapter = new FilterListAdapter(getDataSource());
        mDrawerListView.setAdapter(mFilterListAdapter);
        // The same adapter supplies the rows and handles child taps.
        mDrawerListView.setOnChildClickListener(mFilterListAdapter);
    }

    /**
     * Called when a drawer's position changes.
     *
     * @param drawerView The child view that was moved
     * @param slideOffset The new offset of this drawer within its range, from 0-1
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * Called when a drawer has settled in a completely open state.
     * The drawer is interactive at this point.
     *
     * @param drawerView Drawer view that is now open
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        // Dismiss the keyboard so it does not cover the drawer, then stop descendants from taking
        // focus while the drawer is open.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(drawerView.getWindowToken(),0);

        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Called when a drawer has settled in a completely closed state.
     *
     * @param drawerView Drawer view that is now closed
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        // Closing drops the selected secondary filter so the drawer reopens at the top level. The
        // adapter is redrawn to match.
        getDataSource().setSelectedSecondaryFilter(null);
        mFilterListAdapter.notifyDataSetChanged();

        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Called when the drawer motion state changes. The new state will
     * be one of {@link DrawerLayout#STATE_IDLE}, {@link DrawerLayout#STATE_DRAGGING} or {@link DrawerLayout#STATE_SETTLING}.
     *
     * @param newState The new drawer motion state
     */
    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void closeFilterDrawer() {
        // The drawer sits on the right edge. This gravity must match the one in the layout and the
        // one checked in onBackPressed.
        this.mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    public void showFilterBack() {
        mDoneTv.setVisibility(View.GONE);
        mBackTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFilterDone() {
        mDoneTv.setVisibility(View.VISIBLE);
        mBackTv.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when it is closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The done, back and clear views use this listener, but handling is left entirely to the
        // superclass.
        super.onClick(v);
    }

    protected abstract EPFilterDataSource getDataSource();
}
