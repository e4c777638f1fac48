/*
 * Shows the user's recorded activity grouped by content table: agenda, speakers, members,
 * exhibitors, mediaext and media each get a titled section. Ids and timestamps come from the user
 * profile. By default they are taken from "viewed" entries; when a primary filter is active, they
 * come from entries whose type equals the filter's id. Section lists are created on the first
 * build and refilled in place after that. Subclasses override getCompleteList to change the
 * default entry types.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataSource extends EPFilterDataSource {
    /**
     * Parallel lists: index i of mTableList, mTitleList, mIdListList and mTsListList all describe
     * the same section.
     */
    protected ArrayList<String> mTableList;
    private ArrayList<String> mTitleList;
    protected ArrayList<ArrayList<String>> mTsListList;

    public static HistoryDataSource create(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        HistoryDataSource pDataSource = new HistoryDataSource(ctx, urn, epFilterDataSourceInterface);
        pDataSource.init();
        return pDataSource;
    }

    protected HistoryDataSource(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        super(ctx, urn, epFilterDataSourceInterface);
    }

    @Override
    protected String getIdListQuery() {
        return null;
    }

    @Override
    public String getTableName(int nSection) {
        // Returns an empty string until the first buildIdList creates the table list.
        return mTableList != null ? mTableList.get(nSection) : "";
    }

    @Override
    protected void applyFilters() {

    }

    @Override
    public void buildIdList(String search) {
        // Ensures the section lists exist before they are handed to the profile as output lists.
        buildTableList();

        FilterItem pFilter = getActivePrimaryFilter();
        if (pFilter == null) {
            getCompleteList();
        }
        else {
            // The filter's id is used directly as the profile entry type, e.g. a filter with id
            // "like" lists only liked items.
            String sAction = pFilter.mId;

            UserProfile pUser = App.data().getUserProfile();
            for (int idx = 0; idx < mTableList.size(); ++idx) {
                pUser.GetDistinctFieldArrayFromTypeOrderedByTs(mTableList.get(idx), sAction, mIdListList.get(idx), mTsListList.get(idx));
            }
        }
    }

    @Override
    protected void processPrimaryFilters(FilterItem filterItem) {

    }

    @Override
    protected List<FilterItem> setupSecondaryFilters() {
        return null;
    }

    private void buildTableList() {
        // The null check makes this run once; later calls keep the existing titles and lists.
        if (mTableList == null) {
            mTableList = new ArrayList<>();
            mTitleList = new ArrayList<>();

            mTableList.add( "agenda");
            mTableList.add("speakers");
            mTableList.add("members");
            mTableList.add("exhibitors");
            mTableList.add("mediaext");
            mTableList.add("media");

            String sTitle;

            LayoutXml pLayout = App.getManifest().getLayoutXml();
            sTitle = pLayout.GetLayout().GetLayoutTitleFromActivityName("Agenda");
            // The agenda title falls back to a localised string when the layout gives none or
            // gives "Program".
            if (sTitle.equals("") || sTitle.equals("Program")) {
                sTitle = EPLocal.getString(91);
            }
            mTitleList.add( sTitle);

            sTitle = App.data().defines().getActivityTitle("Speakers");
            mTitleList.add( sTitle);

            sTitle = App.data().defines().getActivityTitle("Members");
            mTitleList.add( sTitle);

            sTitle = App.data().defines().getActivityTitle("Expo");
            mTitleList.add( sTitle);

            // The mediaext section gets a fixed title rather than one read from the defines.
            mTitleList.add ("Articles");

            sTitle = App.data().defines().getActivityTitle("Media");
            mTitleList.add( sTitle);

            // One empty id list and one timestamp list per table, so the six sections line up with
            // mTableList.
            mIdListList = new ArrayList<>();
            for (int idx = 0; idx < mTableList.size(); ++idx) {
                mIdListList.add(new ArrayList<String>());
            }

            mTsListList = new ArrayList<>();
            for (int idx = 0; idx < mTableList.size(); ++idx) {
                mTsListList.add(new ArrayList<String>());
            }
        }
    }

    protected void getCompleteList() {
        UserProfile pUser = App.data().getUserProfile();
        for (int idx = 0; idx < mTableList.size(); ++idx) {
            pUser.GetDistinctFieldArrayFromTypeOrderedByTs(mTableList.get(idx), "viewed", mIdListList.get(idx), mTsListList.get(idx));
        }
    }

    public String getGroupTitle(int groupPosition) {
        return mTitleList.get(groupPosition);
    }
}
