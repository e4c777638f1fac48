/*
 * Groups agenda sessions by date. buildIdList collects the non-empty dates allowed by the current
 * selectors, then for each date sets a date selector and reads that date's ordered session ids
 * into a group of its own. Sessions are ordered by start, then session number and title, and those
 * last two swap when EP_SESSION_ORDERING is "Title". filtersActive always reports false.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;

import java.util.ArrayList;

public class SessionCategoryDataSource extends SessionDataSource {

    private ArrayList<String> mDateArray = new ArrayList<String>();
    private String mCategory = "";

    protected SessionCategoryDataSource(Context context, String urn,
                                   EPFilterDataSource.EPFilterDataSourceInterface anInterface) {
        super(context, urn, anInterface);
    }

    public static SessionCategoryDataSource create(Context context, String urn,
                                              EPFilterDataSource.EPFilterDataSourceInterface filterDataSourceInterface,
                                              String category)
    {
        SessionCategoryDataSource pDataSource = new SessionCategoryDataSource(context,urn,filterDataSourceInterface);
        pDataSource.init(category);
        return pDataSource;
    }
    /**
     * Stores the category and runs applyFilters and buildIdList once when the source is created.
     */
    public void init(String category)
    {
        mCategory = category;
        applyFilters();
        buildIdList();
    }

    @Override
    public boolean filtersActive()
    {
        return false;
    }

    @Override
    public void buildIdList()
    {
        int idx;

        // Clears any date selector first, so the date list below covers every date.
        getSelectorSet().Clear("date");

        SetShowSubsessions();

        mIdListList.clear();

        // With a where-in list, the parent selector is dropped and the table is restricted to
        // those ids.
        if (mWhereInList.size() > 0)
        {
            getSelectorSet().Clear("parent");
            getTable(0).setWhereIn(mWhereInList);
        }

        int cnt = 0;

        // Cached results are cleared so that the date list reflects the selectors just changed.
        getTable(0).ClearCachedResults();

        // get date array
        ArrayList<String> tmpArray = getTable(0).getValueListFromCurrentSelectors("date");
        // filter out any empty dates
        mDateArray = new ArrayList<String>();
        // Null and empty dates are skipped, so each group maps to a real date.
        for (idx=0; idx<tmpArray.size(); idx++)
        {
            if (tmpArray.get(idx) != null &&
                !tmpArray.get(idx).equals(""))
                mDateArray.add(tmpArray.get(idx));
        }

        String second = "sessnum";
        String third = "title";
        String order = "start";

        // one group of session ids per date
        for (idx=0; idx<mDateArray.size(); idx++)
        {
            // Table data is cleared and the date selector is set before each fetch, so each group
            // holds only that date's ids.
            getTable(0).clearTableData();
            getSelectorSet().Add("date", mDateArray.get(idx));
            if (App.data().getDefine("EP_SESSION_ORDERING").equals("Title"))
            {
                second = "title";
                third = "sessnum";
            }
            ArrayList<String> idList = getTable(0).GetIdListBlankLast(order, second, third);
            // Groups are inserted at index cnt in date order, so group positions match mDateArray
            // positions.
            mIdListList.add(cnt,new ArrayList<String>());
            for (int idx2=0; idx2<idList.size(); idx2++)
            {
                mIdListList.get(cnt).add(idx2,idList.get(idx2));
            }
            cnt++;
        }
    }
}
