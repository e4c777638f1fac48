/*
 * Groups exhibitors into one section per category read from the manifest. For each category it
 * sets a "type" selector, fetches ids through GetUpperIdList on the title field, then clears the
 * selector before the next category. If the URN carries an exhibitors id list, the table is
 * limited to those ids first. Group titles and preview flags are read from the same category data
 * and cached per group position.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Manifest.ExhCategoriesXml;
import com.norbera.common.SelectorSet;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExhibitorDataSource extends EPFilterDataSource {
    private Map<Integer, String> mGroupTitleMap;
    private Map<Integer, Boolean> mGroupPreviewTypeMap;

    private ExhCategoriesXml mExhCategoriesXml;
    private boolean bUseSelectorSet = false;
    private SelectorSet selectorSet;

    protected ExhibitorDataSource(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        super(ctx, urn, epFilterDataSourceInterface);
        mGroupTitleMap = new HashMap<>();
        mGroupPreviewTypeMap = new HashMap<>();
        selectorSet = new SelectorSet();
    }

    public static ExhibitorDataSource create(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        ExhibitorDataSource pDataSource = new ExhibitorDataSource(ctx, urn, epFilterDataSourceInterface);
        pDataSource.init();
        return pDataSource;
    }

    @Override
    public void buildIdList(String search) {
        prepBuildIdList(search);
        ArrayList<String> ids = new ArrayList<>();
        if (EPUtility.ParseURN(mUrn, "exhibitors", "id", ids)) getTable(0).setWhereIn(ids);   // an id list shows only those

        // Rebuilds all sections from scratch, so section i matches category i in the manifest.
        mIdListList = new ArrayList<>();
        mExhCategoriesXml = App.getManifest().getExhCategoriesXml();
        int nNum = mExhCategoriesXml.GetNumCategories();
        for (int nSec = 0; nSec < nNum; ++nSec) {
            String sType = mExhCategoriesXml.GetTypeName(nSec);
            // Clearing the type after each query keeps one category's selector from affecting the
            // next category's query.
            getSelectorSet().Add("type", sType);

            ArrayList<String> temp = getTable(0).GetUpperIdList("title");
            // Copies the table's result so each section owns its own list.
            ArrayList<String> arrayList = new ArrayList<>(temp);
            Collections.copy(arrayList, temp);

            getSelectorSet().Clear("type");

            mIdListList.add(arrayList);
        }
        finishBuildIdList();
    }

    @Override
    protected String getIdListQuery() {
        return null;
    }

    @Override
    public String getTableName(int nSection) {
        return "exhibitors";
    }

    @Override
    protected void applyFilters() {

    }

    public String getGroupTitle(int groupPosition) {
        if (!mGroupTitleMap.containsKey(groupPosition)) {
            // Needs buildIdList to have run first, since mExhCategoriesXml is assigned there; the
            // title is cached on first request.
            String sTitle = mExhCategoriesXml.GetTypeName(groupPosition);
            mGroupTitleMap.put(groupPosition, sTitle);
        }

        return mGroupTitleMap.get(groupPosition);
    }

    public boolean isPreviewType(int groupPosition) {
        if (!mGroupPreviewTypeMap.containsKey(groupPosition)) {
            // True only when the category type is exactly "preview"; the result is cached per
            // position.
            Boolean bPreviewType = mExhCategoriesXml.GetType(groupPosition).equals("preview");
            mGroupPreviewTypeMap.put(groupPosition, bPreviewType);
        }

        return mGroupPreviewTypeMap.get(groupPosition);
    }

    private SelectorSet getSelectorSet() {
        // Uses the private set when bUseSelectorSet is true, otherwise the table's global selector
        // set.
        return bUseSelectorSet ? selectorSet : getTable(0).getGlobalSelectorSet();
    }
}
