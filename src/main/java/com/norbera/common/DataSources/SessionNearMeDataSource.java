/*
 * Lists sessions held at the same time as a given one but in nearby locations. create stores the
 * day, location and start/stop window, then runs initFilters and applyFilters. setupPreFilters
 * resets the where-in list and override selector, then searches the agenda for sessions concurrent
 * with that window. It keeps the ids of sessions whose location the maps manifest reports as near
 * the given location, excluding that location itself. If none qualify, the interface is told the
 * data is empty.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Manifest.MapsXml;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionNearMeDataSource extends SessionTabDataSource {
    private ArrayList<TableData> mAgendaDataList = new ArrayList<TableData>();
    private String mDay = "";
    private String mLoc = "";
    private String mStart = "";
    private String mStop = "";

    /**
     * The day, location and window must be set before initFilters runs, and calling init here
     * ensures that.
     */
    public static SessionNearMeDataSource create(Context context, String urn, EPFilterDataSource.EPFilterDataSourceInterface epFilterDataSourceInterface, String day, String loc, String start, String stop) {
        SessionNearMeDataSource pDataSource = new SessionNearMeDataSource(context, urn, epFilterDataSourceInterface);
        pDataSource.init(day, loc, start, stop);
        return pDataSource;
    }


    protected SessionNearMeDataSource(Context context, String urn, EPFilterDataSource.EPFilterDataSourceInterface epFilterDataSourceInterface) {
        super(context, urn, epFilterDataSourceInterface);
    }

    /**
     * Returns false, so no day filter is offered; the search uses the stored day instead.
     */
    protected boolean includeDayFilter() {
        return false;
    }
    protected String getActivityTitle() {
        return EPLocal.getString(135);
    }

    /**
     * Values are stored before initFilters and applyFilters run, since the query reads them.
     */
    protected void init(String day, String loc, String start, String stop) {
        mDay = day;
        mLoc = loc;
        mStart = start;
        mStop = stop;
        initFilters();
        applyFilters();
    }


	@Override
	protected void setupPreFilters() {
        // Each pass starts from an empty where-in list and a fresh AgendaSelectorSet as the
        // override on table 0, so earlier results do not carry over.
        bUseWhereIn = true;
        mWhereInList.clear();
        getTable(0).clearWhereIn();
        mPrefilterMap = new HashMap<>();
        mPreFilterHidden = true;
        getTable(0).clearOverrideSelectorSet();
        bUseOverrideSelectorSet = true;
        mOverrideSelectorSet[0] = new AgendaSelectorSet();
        getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
        // Do the query here
        AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");

        // With filters active the "parent" selector is cleared; otherwise it is set to an empty
        // value.
        if (filtersActive()) {
            agendaTable.clearSelector("parent");
        } else {
            agendaTable.AddSelector("parent", "");
        }

        // The result list is pre-sized from the count query and then filled by the search.
        int num = agendaTable.SearchConcurrentTimeCount(mDay, mStart, mStop);
        for (int i = 0; i < num; i++) mAgendaDataList.add(new AgendaData());
        agendaTable.SearchConcurrentTime(mDay, mStart, mStop, mAgendaDataList, true);
        // One-slot out-parameters filled by GetLocationsNearby; without a maps manifest, no ids
        // are added.
        Integer[] mapIndex = new Integer[1];
        ArrayList<String> locList = new ArrayList<String>();
        MapsXml mapXml = App.getManifest().getMapsXml();
        if (mapXml != null) {
            LogUtil.i("AgendaNearMeActivity", "loc=" + mLoc + " mapIndex=" + mapIndex[0] + "locList=" + locList);
            if (mapXml.GetLocationsNearby(mLoc, mapIndex, locList) > 0) {

                // For example, with current location "A", nearby list ["A","B"] and sessions at A,
                // B and C, only the session at B is added.
                for (int i = 0; i < locList.size(); i++) {

                    for (int j = 0; j < mAgendaDataList.size(); j++) {
                        AgendaData agendaData = (AgendaData) mAgendaDataList.get(j);
                        String agendaLocation = agendaData.GetLocation();
                        // collect sessions at nearby locations, excluding the current one
                        if (!mLoc.equals(locList.get(i)) && agendaLocation != null && agendaLocation.equals(locList.get(i))) {
                            mWhereInList.add(agendaData.GetId());
                        }
                    }
                }
            }
        }
        // bUseWhereIn is always true here, so an empty list alone triggers the callback.
        if (bUseWhereIn && mWhereInList.size() <= 0) {
            mEpFilterDataSourceInterface.onDataEmpty();

        }

	}

}
