/*
 * Serves attendee records from the members table, reusing the speaker data source's filtering and
 * list building with a different table name.
 */
package com.norbera.common.DataSources;

import android.content.Context;

public class AttendeeDataSource extends SpeakerDataSource {
    private static final String TAG = "AttendeeDataSource";

    /**
     * Factory method: init runs only after the constructor has returned, so the filter and id-list
     * steps see a fully built object.
     */
    public static AttendeeDataSource create(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        AttendeeDataSource pDataSource = new AttendeeDataSource(ctx, urn, epFilterDataSourceInterface);
        pDataSource.init();
        return pDataSource;
    }

    @Override
    public void init() {
        // After the parent set-up, filters are applied again and the id list is built, so the
        // lists come from the members table.
        super.init();
        applyFilters();
        buildIdList();
    }

    protected AttendeeDataSource(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        super(ctx, urn, epFilterDataSourceInterface);
    }

    @Override
    public String getTableName(int nSection) {
        return "members";
    }
}
