/*
 * Lists sessions starting soon in conference local time. setupPreFilters resets the where-in list
 * and selector override, then searches today's agenda for sessions starting in the next 15
 * minutes. If none are found, it searches from 15 to 45 minutes ahead. Defines decide whether
 * subsessions appear and whether results sort by title. An empty final result triggers
 * onDataEmpty.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import java.util.HashMap;

public class SessionUpcomingDataSource extends SessionTabDataSource {
	public static SessionUpcomingDataSource create(Context context, String urn, EPFilterDataSource.EPFilterDataSourceInterface epFilterDataSourceInterface) {
		SessionUpcomingDataSource pDataSource = new SessionUpcomingDataSource(context, urn, epFilterDataSourceInterface);
		pDataSource.init();
		return pDataSource;
	}

	protected SessionUpcomingDataSource(Context context, String urn, EPFilterDataSource.EPFilterDataSourceInterface epFilterDataSourceInterface) {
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

        AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");

        String date = EPTime.GetDateTime( EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD );
        int minuteOfDay = EPTime.GetMinuteOfDay(EPTime.LOC_CONF);
        String currentTime = EPUtility.TsiTo24HourTime(minuteOfDay);
        // For example, at minute 600 of the day the first window runs from minute 600 to minute
        // 615.
        String nextTime = EPUtility.TsiTo24HourTime(minuteOfDay + 15);
        // Subsessions are included only when the define is exactly "true"; title sorting applies
        // only when EP_SUBSESSION_ORDERING is "Title".
        boolean bShowSubsession = false;
        if( App.data().getDefine("EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS").equals("true"))
            bShowSubsession = true;
        boolean bSortByTitle = false;
        if (App.data().getDefine("EP_SUBSESSION_ORDERING").equals("Title"))
            bSortByTitle = true;

        // Fills mWhereInList, which was cleared above, so the emptiness check below sees only
        // these searches.
        agendaTable.SearchTimeFromIdsExcludeSubMatchingParentStart(date, currentTime, nextTime, bShowSubsession, bSortByTitle, mWhereInList, true);
        // nothing in the next 15 minutes, look further ahead
        if ( mWhereInList.size() == 0 ) {
            // The second window starts where the first ended, so minute 600 gives a window from
            // minute 615 to minute 645 on the same date.
            currentTime = EPUtility.TsiTo24HourTime(minuteOfDay + 15);
            nextTime = EPUtility.TsiTo24HourTime(minuteOfDay + 45);
            agendaTable.SearchTimeFromIdsExcludeSubMatchingParentStart( date, currentTime, nextTime, bShowSubsession, bSortByTitle, mWhereInList, true);
        }

        // bUseWhereIn is always true here, so the callback fires whenever both windows found
        // nothing.
        if( bUseWhereIn && mWhereInList.size() <= 0 ) {
            mEpFilterDataSourceInterface.onDataEmpty();

        }
    }
}
