/*
 * Lists favourites in the same per-table sections as the history source. With no primary filter,
 * it fills them from profile entries of type "like" or "note" instead of "viewed".
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.UserProfile;

import java.util.ArrayList;

public class FavoriteDataSource extends HistoryDataSource {
    public static FavoriteDataSource create(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        FavoriteDataSource pDataSource = new FavoriteDataSource(ctx, urn, epFilterDataSourceInterface);
        pDataSource.init();
        return pDataSource;
    }

    protected FavoriteDataSource(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        super(ctx, urn, epFilterDataSourceInterface);
    }

    @Override
    protected String getIdListQuery() {
        return null;
    }

    @Override
    protected void applyFilters() {

    }

    @Override
    protected void getCompleteList() {
        UserProfile pUser = App.data().getUserProfile();

        ArrayList<String> types = new ArrayList<>();
        types.add("like");
        types.add("note");

        for (int idx = 0; idx < mTableList.size(); ++idx) {
            pUser.GetDistinctFieldArrayFromTypesOrderedByTs(mTableList.get(idx), types, mIdListList.get(idx), mTsListList.get(idx));
        }
    }
}
