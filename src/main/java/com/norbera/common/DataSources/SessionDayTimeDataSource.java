/*
 * Collects agenda session ids for one day within a start and stop time, optionally limited to a
 * list of categories, and stores them in the where-in list. setupPreFilters resets the where-in
 * state, installs a fresh AgendaSelectorSet as the table's override, and sets the parent selector
 * based on whether a primary filter is active. It then applies the joined categories when no
 * category is already selected, calls SearchTimeIds, and clears the category selector again.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;

import java.util.HashMap;

public class SessionDayTimeDataSource extends SessionTabDataSource {

    private String mDay = "";
    /**
     * Category ids are joined with ";" into the categoryid selector; a null array means no
     * category limit.
     */
    private String[] mCategoryList;
    private String mStart = "";
    private String mStop = "";

    protected SessionDayTimeDataSource(Context context, String urn,
                                   EPFilterDataSource.EPFilterDataSourceInterface anInterface,
                                   String day, String[] categoryList, String start, String stop) {
        super(context, urn, anInterface);
        mDay = day;
        mCategoryList = categoryList;
        mStart = start;
        mStop = stop;
    }

    public static SessionDayTimeDataSource create(Context context, String urn,
                                              EPFilterDataSource.EPFilterDataSourceInterface filterDataSourceInterface,
                                              String day, String[] categoryList, String start, String stop)
    {
        SessionDayTimeDataSource pDataSource = new SessionDayTimeDataSource(context,urn,
                filterDataSourceInterface,day,categoryList,start,stop);
        pDataSource.init();
        return pDataSource;
    }
    @Override
    public boolean preFiltersHidden() {
        return true;
    }
    @Override
    protected void setupPreFilters() {
        bUseWhereIn = true;
        mWhereInList.clear();
        getTable(0).clearWhereIn();
        mPrefilterMap = new HashMap<>();
        mPreFilterHidden = true;

        // Drops the old override and installs a new, empty AgendaSelectorSet in slot 0 of the
        // override array.
        getTable(0).clearOverrideSelectorSet();
        bUseOverrideSelectorSet = true;
        mOverrideSelectorSet[0] = new AgendaSelectorSet();
        getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);

        AgendaTable agendaTable = (AgendaTable)App.data().getTable("agenda");

        // An active primary filter clears "parent"; otherwise "parent" is set with an empty value.
        if (getActivePrimaryFilter() != null) {
            agendaTable.clearSelector("parent");
        }
        else {
            agendaTable.AddSelector("parent", "");
        }
        // A category already chosen in the table's current selectors takes precedence: the joined
        // list is applied only when it is empty.
        String curCategory = agendaTable.getCurrentSelectorSet().GetValue("categoryid");
        String catSelector = "";
        if (mCategoryList != null)
        {
            if (mCategoryList[0] != null)
            {
                for (int idx = 0; idx < mCategoryList.length; idx++)
                {
                    // Example: {"a","b","c"} gives "a;b;c".
                    if (idx != 0)
                        catSelector += ";";
                    catSelector += mCategoryList[idx];
                }
                if (curCategory.length() == 0)
                {
                    agendaTable.AddSelector("categoryid", catSelector);
                }
            }
            // When neither source gives a category, any categoryid selector is cleared.
            if ((catSelector.length() == 0) && (curCategory.length() == 0))
                agendaTable.clearSelector("categoryid");
        }

        String second = "sessnum";
        String third = "title";
        // Ordering after start time is session number then title, or title then session number
        // when EP_SESSION_ORDERING is "Title".
        if (App.data().getDefine("EP_SESSION_ORDERING").equals("Title"))
        {
            second = "title";
            third = "sessnum";
        }

        // Fills mWhereInList with the day's session ids in the time window. The categoryid
        // selector is cleared afterwards so it does not remain on the agenda table for later
        // queries.
        agendaTable.SearchTimeIds(mDay, mStart, mStop, "start", second, third, mWhereInList, true);
        agendaTable.clearSelector("categoryid");

        if (mWhereInList.size() > 0) {
        }
    }
}
