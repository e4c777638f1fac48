/*
 * Lists users from the user table for the current conference, ordered by the name field. The query
 * depends on the profile's own id and on whether filters are active.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Table.UserTable;

public class NetworkDataSource extends EPFilterDataSource {
    public static NetworkDataSource create(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        NetworkDataSource pDataSource = new NetworkDataSource(ctx, urn, epFilterDataSourceInterface);
        pDataSource.init();
        return pDataSource;
    }

    protected NetworkDataSource(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        super(ctx, urn, epFilterDataSourceInterface);
    }

    @Override
    protected String getIdListQuery() {
        UserTable pTable = (UserTable)getTable(0);

        pTable.SetMyId(App.data().getUserProfile().GetMyId());

        String sResultsOnly = App.data().getUserProfile().GetMyId();

        // With filters active, the table gets the user's own id; otherwise it gets an empty id.
        // This must happen before the query is built below.
        if (filtersActive()) {
            pTable.SetMyId(sResultsOnly);
        }
        else {
            pTable.SetMyId("");
        }

        // The query is built after the id is set, so it reflects the choice made just above.
        String query = pTable.buildUserIdListQuery(App.data().getCurrentConfid(), "name");

        return query;
    }

    @Override
    public String getTableName(int nSection) {
        return "user";
    }

    @Override
    protected void applyFilters() {

    }
}
