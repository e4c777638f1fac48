/*
 * Lists the sessions running at the current conference time. setupPreFilters resets the where-in
 * list and installs a fresh AgendaSelectorSet override on table 0. It then clears the "parent"
 * selector and fills the where-in list with ids from a time search on today's date and the current
 * minute of day. An empty result triggers the interface's onDataEmpty.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import java.util.HashMap;

public class SessionNowDataSource extends SessionTabDataSource {
	public static SessionNowDataSource create(Context context, String urn, EPFilterDataSource.EPFilterDataSourceInterface epFilterDataSourceInterface) {
		SessionNowDataSource pDataSource = new SessionNowDataSource(context, urn, epFilterDataSourceInterface);
		pDataSource.init();
		return pDataSource;
	}

	protected SessionNowDataSource(Context context, String urn, EPFilterDataSource.EPFilterDataSourceInterface epFilterDataSourceInterface) {
        super(context, urn, epFilterDataSourceInterface);
	}

    protected boolean includeDayFilter() {
        return false;
    }

    @Override
    protected void setupPreFilters() {
        bUseWhereIn = true;
        mWhereInList.clear();
        getTable(0).clearWhereIn();
        mPrefilterMap = new HashMap<>();
        mPreFilterHidden = true;
        getTable(0).clearOverrideSelectorSet();
        bUseOverrideSelectorSet = true;
        mOverrideSelectorSet[0] = new AgendaSelectorSet();
        getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
        getTable(0).getCurrentSelectorSet().Clear("parent");
        // Time and date are both taken in the conference's local zone, so the search compares them
        // consistently.
        int minuteOfDay = EPTime.GetMinuteOfDay( EPTime.LOC_CONF );

        String currentTime = EPUtility.TsiTo24HourTime(String.valueOf(minuteOfDay));
        String currentDate = EPTime.GetDateTime( EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD );
        String orderBy = "sessnum";
        String orderBy2 = "title";
        // Primary and secondary sort keys swap when EP_SUBSESSION_ORDERING is "Title"; otherwise
        // results sort by session number first, then title.
        if (App.data().getDefine("EP_SUBSESSION_ORDERING").equals("Title")) {
            orderBy = "title";
            orderBy2 = "sessnum";
        }

        ((AgendaTable) getTable(0)).SearchInTimeIds(currentDate, currentTime, "start", orderBy, orderBy2, mWhereInList, true);

        // bUseWhereIn was just set to true, so an empty list alone triggers the callback.
        if( bUseWhereIn && mWhereInList.size() <= 0 ) {
            mEpFilterDataSourceInterface.onDataEmpty();

        }
    }

}
