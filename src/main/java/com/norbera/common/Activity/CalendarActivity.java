/*
 * Meets the filter drawer base class with no-op callbacks, returning null for the data source and
 * for every filter list, so the screen supplies no filters or data.
 */
package com.norbera.common.Activity;

import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.DataSources.FilterItem;

import java.util.List;

public class CalendarActivity extends EPFilterDrawerActivity
{
    @Override
    protected EPFilterDataSource getDataSource() {
        // EPFilterDrawerActivity.onCreate passes this result straight to the FilterListAdapter it
        // builds.
        return null;
    }

    @Override
    public void onDataUpdate() {

    }

    @Override
    public void onDataEmpty() {

    }

    @Override
    public List<FilterItem> setupPrimaryFilters()
    {
        return null;
    }

    @Override
    public List<FilterItem> setupMyFilters()
    {
        return null;
    }

    @Override
    public List<FilterItem> setupMenuFilters() {
        return null;
    }

    @Override
    public void onFilterMenuClick(String filterKey) {

    }
}
