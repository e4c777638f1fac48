/*
 * Lists agenda ids tied to the user's "credit" profile entries in two sections. Section 0 holds
 * entries not yet synced (pending removes and stores), and section 1 holds synced ones. The object
 * registers with the user profile, so a successful sync triggers a data refresh. Empty sections
 * are hidden from the grouped view: visible group positions are mapped to real section indexes
 * through getSection.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.UserProfile;

import java.util.ArrayList;

public class CreditDataSource extends EPFilterDataSource implements UserProfile.UserProfileHandler {
    public static CreditDataSource create(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        CreditDataSource pDataSource = new CreditDataSource(ctx, urn, epFilterDataSourceInterface);
        pDataSource.init();
        return pDataSource;
    }

    /**
     * Registers with the shared user profile at construction, so sync callbacks reach this object
     * from then on.
     */
    protected CreditDataSource(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        super(ctx, urn, epFilterDataSourceInterface);

        UserProfile pUser = App.data().getUserProfile();
        pUser.Register(this);
    }

    @Override
    protected String getIdListQuery() {
        // Null makes the base fetchIdList skip its query; buildIdList fills the lists from the
        // user profile instead.
        return null;
    }

    @Override
    public String getTableName(int nSection) {
        return "agenda";
    }

    @Override
    protected void applyFilters() {

    }

    @Override
    public int getGroupCount() {
        int cnt = 0;
        for (int idx = 0; idx < mIdListList.size(); ++idx) {
            if (mIdListList.get(idx).size() > 0) {
                ++cnt;
            }
        }

        return cnt;
    }

    @Override
    public int getChildrenCount(int nSection) {
        nSection = getSection(nSection);
        return mIdListList.get(nSection).size();
    }

    /**
     * Maps a visible group position to its section index by skipping empty sections, e.g. sizes
     * [0, 4] with index 0 give section 1. An index past the non-empty sections falls back to 0.
     */
    public int getSection(int index) {
        int cnt = 0;
        for (int idx = 0; idx < mIdListList.size(); ++idx) {
            if (mIdListList.get(idx).size() > 0) {
                if (cnt == index) {
                    return idx;
                }
                else {
                    ++cnt;
                }
            }
        }

        return 0;
    }

    public void clearIdList() {
        for (int idx = 0; idx < mIdListList.size(); ++idx) {
            mIdListList.get(idx).clear();
        }
    }

    @Override
    public void buildIdList(String search) {
        prepBuildIdList(search);

        // Creates the two sections on the first build only; later rebuilds clear and reuse the
        // same lists.
        if (mIdListList.size() == 0) {
            mIdListList.add(new ArrayList<String>());
            mIdListList.add(new ArrayList<String>());
        }

        clearIdList();

        UserProfile pUserProfile = App.data().getUserProfile();
        // Both unsynced actions go into section 0, with remove entries added before store entries.
        pUserProfile.GetUnSyncedIds("agenda", "credit", "remove", mIdListList.get(0), false);
        pUserProfile.GetUnSyncedIds("agenda", "credit", "store", mIdListList.get(0), false);
        pUserProfile.GetSyncedIds("agenda", "credit", mIdListList.get(1), false);
        notifyDataUpdate();
    }

    @Override
    public void UserProfileSyncSuccess() {
        notifyDataUpdate();
    }

    @Override
    public void UserProfileSyncFailure(int code, String errMsg) {

    }

    @Override
    public void UserProfileUpdate(UserProfileItem newItem) {

    }
}
