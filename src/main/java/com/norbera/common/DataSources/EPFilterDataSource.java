/*
 * Holds the filter drawer state for a table-backed data source and turns clicks on it into query
 * restrictions on the first table. Filter groups come from a listener (menu, primary and "my"
 * lists) plus secondary filters parsed from the table's filter URN, and their active flags are
 * mirrored to the user profile under type "filter", whose entries are read back on init, resume
 * and apply. Primary items narrow the table through an additional where-in id list and exclude one
 * another; a secondary item opens a drill-down of META items built from the column's distinct
 * values, and toggling those edits the semicolon lists in the table's current selector set. While
 * a secondary filter is selected, the display getters read the cached meta groups instead of
 * mFilterItems. initFilters must run before the methods that walk mFilterItems without a null
 * check, and most state changes end with buildIdList and notifyDataUpdate.
 */
package com.norbera.common.DataSources;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.R;
import com.norbera.common.SelectorSet;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base; subclasses may override the filter index getters, setupSecondaryFilters, the
 * getFilteredList hooks and the prefilter display getters.
 */
public abstract class EPFilterDataSource extends EPDataSource {
    private final static String TAG = "EPFilterDataSource";

    /**
     * Callbacks to the hosting UI. initFilters asks it for the menu, primary and "my" lists in
     * that order, and the other methods report clicks, data changes, an empty result and which
     * drawer button to show.
     */
    public interface EPFilterDataSourceInterface {
        void onFilterMenuClick(String id);
        List<FilterItem> setupMenuFilters();
        List<FilterItem> setupPrimaryFilters();
        List<FilterItem> setupMyFilters();
        void closeFilterDrawer();
        void onDataUpdate();
        void onDataEmpty();
        void showFilterDone();
        void showFilterBack();
    }

    /**
     * May be null. Most calls are guarded, but onPrimaryFilterClick, processIdList and fetchIdList
     * call it directly, so a listener must be set before those paths run.
     */
    protected EPFilterDataSourceInterface mEpFilterDataSourceInterface = null;

    protected EPFilterDataSource(Context context, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        super(context, urn);

        mEpFilterDataSourceInterface = epFilterDataSourceInterface;
    }

    /**
     * Outer list of filter groups, in the order menu, primary, my, secondary, each present only if
     * its source gave a non-null list. It stays null until initFilters runs.
     */
    protected List<List<FilterItem>> mFilterItems;
    /**
     * Non-null while the drawer is drilled into one secondary filter's values; it switches what
     * getNumFilterGroups, getNumFilterItems and getFilterItem read.
     */
    protected FilterItem mSelectedSecondaryFilter;
    protected String mSearchQuery;
    /**
     * Field-to-value pairs that applyPreFilters writes as fixed selectors; setupSecondaryFilters
     * leaves out any secondary filter whose id is a key here.
     */
    protected HashMap<String, String> mPrefilterMap;
    protected String mIgnoreSelectorField;
    /**
     * Fixed positions that restoreFilters reads through the getters. initFilters does not update
     * them, so a subclass whose group layout differs must override the getters.
     */
    protected int primaryFilterIndex = 0;
    protected int secondaryFilterIndex = 1;

    protected boolean mPreFilterHidden = true;
    protected String mPrefilterStr = "";
    /**
     * Real position of the secondary group as appended by initFilters; setSecondaryFilter uses it,
     * not secondaryFilterIndex.
     */
    private int mSecondaryFilterIndex;
    /**
     * When false, filter state is never written to or removed from the user profile, and
     * clearPrimaryFilters also leaves selectors untouched.
     */
    protected boolean bStoreSettings = true;

    protected int GetPrimaryFilterIndex() {
        return primaryFilterIndex;
    }
    protected int GetSecondaryFilterIndex() {
        return secondaryFilterIndex;
    }
    /**
     * A negative value means there is no auxiliary group, and restoreFilters skips that step.
     */
    protected int GetAuxFilterIndex() {
        return -1;
    }

    /**
     * Cache of META items per secondary filter id, each entry holding a single group.
     * getNumFilterGroups fills it lazily through setupMetaFilters.
     */
    protected Map<String, List<List<FilterItem>>> mMetaFilterItems = new HashMap<>();

    /**
     * Filters are restored before calling the superclass, so the table's selectors and id
     * restrictions are in place when it runs.
     */
    public void onResume() {
        // Set active state on filters to current user profile
        restoreFilters();

        super.onResume();
    }

    public void init() {
        super.init();
    }

    /**
     * Replays state onto the first table. Active items in the auxiliary group and then in the
     * primary group go through processPrimaryFilters again. Then each item in the secondary group
     * has its stored profile value copied into the current selector set.
     */
    protected void restoreFilters() {
        int auxFilterIndex = GetAuxFilterIndex();
        if (auxFilterIndex >= 0) {
            if (mFilterItems != null && mFilterItems.size() > auxFilterIndex) {
                for (int idx = 0; idx < mFilterItems.get(auxFilterIndex).size(); idx++) {
                    FilterItem filterItem = mFilterItems.get(auxFilterIndex).get(idx);
                    if (filterItem.mActive) {
                        processPrimaryFilters(filterItem);
                    }
                }
            }
        }

        if (mFilterItems != null && mFilterItems.size() > GetPrimaryFilterIndex()) {
            for (int idx = 0; idx < mFilterItems.get(GetPrimaryFilterIndex()).size(); idx++) {
                FilterItem filterItem = mFilterItems.get(GetPrimaryFilterIndex()).get(idx);
                if (filterItem.mActive) {
                    processPrimaryFilters(filterItem);
                }
            }
        }
        if (mFilterItems != null && mFilterItems.size() > GetSecondaryFilterIndex()) {
            SelectorSet set = getTable(0).getCurrentSelectorSet();
            for (int idx = 0; idx < mFilterItems.get(GetSecondaryFilterIndex()).size(); idx++) {
                FilterItem filterItem = mFilterItems.get(GetSecondaryFilterIndex()).get(idx);
                String fieldname = filterItem.mId;
                UserProfileItem upItem = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", fieldname);
                // Items of PRIMARY type are skipped even if they sit in the group at the secondary
                // index.
                if (upItem != null && filterItem.mType != FilterItem.Type.PRIMARY) {
                    set.Add(fieldname, upItem.GetVal());
                }
                // The "day" filter also owns the stored "mae" entry, a semicolon list added one
                // value at a time; a stored "x;y" gives two Add calls.
                if (fieldname.equals("day")) {
                    upItem = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", "mae");
                    if (upItem != null) {
                        String[] vals = upItem.GetVal().split(";");
                        for (int idx2 = 0; idx2 < vals.length; idx2++) {
                            set.Add("mae", vals[idx2]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Overriders must call this. Null lists are skipped, so group positions shift with them: with
     * no menu list but primary and my lists present, primary sits at 0, my at 1 and secondary at
     * 2, which sets mSecondaryFilterIndex to 2.
     */
    @CallSuper
    @Override
    protected void initFilters() {
        // Setup the primary and secondary filter list arrays
        mFilterItems = new ArrayList<>();

        if (mEpFilterDataSourceInterface != null) {
            List<FilterItem> menuFilters = mEpFilterDataSourceInterface.setupMenuFilters();
            if (menuFilters != null) {
                mFilterItems.add(menuFilters);
            }
            List<FilterItem> primaryFilters = mEpFilterDataSourceInterface.setupPrimaryFilters();
            if (primaryFilters != null) {
                mFilterItems.add(primaryFilters);
            }
            List<FilterItem> myFilters = mEpFilterDataSourceInterface.setupMyFilters();
            if (myFilters != null) {
                mFilterItems.add(myFilters);
            }
        }
        // The base setupSecondaryFilters never returns null, so without an override a secondary
        // group, possibly empty, is always appended last.
        List<FilterItem> secondaryFilters = setupSecondaryFilters();
        if (secondaryFilters != null) {
            mFilterItems.add(secondaryFilters);
            mSecondaryFilterIndex = mFilterItems.size() - 1;
        }

        // Set initial states based on user profile if available
        if (mFilterItems.size() > 0) {
            // Sets each item's active flag from whether the profile holds an entry for it.
            setFilterStates(mFilterItems, getTable(0));
        }
    }

    /**
     * Adds every prefilter pair to the first table's selector set. It does nothing when the map is
     * null, and HashMap gives no order for the pairs.
     */
    public void applyPreFilters() {
        SelectorSet set = getTable(0).getCurrentSelectorSet();
        if (mPrefilterMap != null) {
            Iterator it = mPrefilterMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                set.Add(pair.getKey().toString(), pair.getValue().toString());
            }
        }
    }

    /**
     * Skipped entirely while the superclass's override selector set is in use. Otherwise, active
     * PRIMARY items are processed again, and every SECONDARY item, active or not, has its stored
     * profile value copied into the selector set.
     */
    @CallSuper
    @Override
    protected void applyFilters() {

        if (!bUseOverrideSelectorSet) {
            SelectorSet set = getTable(0).getCurrentSelectorSet();

            if (mFilterItems != null) {
                for (int idx = 0; idx < mFilterItems.size(); idx++) {
                    for (int idx2 = 0; idx2 < mFilterItems.get(idx).size(); idx2++) {
                        FilterItem filterItem = mFilterItems.get(idx).get(idx2);
                        if (filterItem.mType == FilterItem.Type.PRIMARY && filterItem.mActive) {
                            processPrimaryFilters(filterItem);
                        }
                        if (filterItem.mType == FilterItem.Type.SECONDARY) {
                            String fieldname = filterItem.mId;
                            UserProfileItem upItem = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", fieldname);
                            if (upItem != null) {
                                set.Add(fieldname, upItem.GetVal());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the first table's row restriction before an id list is built. A search query wins,
     * then a non-empty search id list, and otherwise both restrictions are cleared. When not
     * searching, the query is reset to empty and the id list cleared, so the last branch is taken.
     */
    public void prepBuildIdList(String searchQuery) {
        if (getSearching()) {
            mSearchQuery = searchQuery;
        } else {
            mSearchQuery = "";
            if (mSearchIdList != null) {
                mSearchIdList.clear();
            }
        }
        // While searching, searchQuery must be non-null, because isEmpty is called on it here.
        if (!mSearchQuery.isEmpty()) {
            getTable(0).SetWhereInQuery(mSearchQuery);
        } else
        if (mSearchIdList != null && mSearchIdList.size() > 0) {
            getTable(0).setWhereIn(mSearchIdList);
            getTable(0).ClearWhereInQuery();
        }
        else {
            getTable(0).clearWhereIn();
            getTable(0).ClearWhereInQuery();
        }
        // Results from the previous build are dropped, so the new id list starts from an empty
        // list and an empty table cache.
        mIdListList = new ArrayList<>();
        getTable(0).ClearCachedResults();
    }

    /**
     * Undoes the where-in restrictions that prepBuildIdList set, once the id list has been built.
     */
    public void finishBuildIdList() {
        getTable(0).clearWhereIn();
        getTable(0).ClearWhereInQuery();
    }

    /**
     * Builds one group of META items from the ascending distinct values of the column named by the
     * secondary filter's id. Items whose value appears in the stored semicolon list are marked
     * active. For example, a stored "A;C" with column values A, B, C gives A and C active and B
     * inactive. Null and empty values get no item, and any earlier cache entry for the id is
     * replaced.
     */
    protected void setupMetaFilters(FilterItem secondaryFilter) {
        List<List<FilterItem>> filterItems;
        ArrayList<String> metafilterList = null;
        ArrayList<String> mMetaFilterValues;
        String metafiltersStr;
        UserProfileItem item = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", secondaryFilter.mId);

        if (item != null) {
            metafiltersStr = item.GetVal();
            if (!metafiltersStr.isEmpty()) {
                metafilterList = new ArrayList<>(Arrays.asList(metafiltersStr.split(";")));
            }
        }

        EPTable epTable = getTable(0);
        String groupId = secondaryFilter.mId;
        filterItems = new ArrayList<>();
        filterItems.add(new ArrayList<FilterItem>());

        mMetaFilterValues = epTable.GetDistinctValueListAsc(groupId);
        for (int idx2 = 0; idx2 < mMetaFilterValues.size(); idx2++) {
            String id = mMetaFilterValues.get(idx2);
            if (id != null && !id.equals("")) {
                String title = epTable.GetFullNameFromFieldItem(groupId, id);
                int drawable = 0;
                FilterItem filterItem = new FilterItem(id, title, drawable, FilterItem.Type.META);
                if (  metafilterList != null
                   && metafilterList.contains(id) ) {
                    filterItem.mActive = true;
                }
                filterItems.get(0).add(filterItem);
            }
        }
        mMetaFilterItems.put(groupId, filterItems);
    }

    private boolean secondaryFilterShowing() {
        return mSelectedSecondaryFilter != null;
    }

    /**
     * Returns 0 before initFilters. In drill-down it builds the meta cache on first use, and it
     * must be called before getNumFilterItems or getFilterItem, which read the cache without
     * building it.
     */
    public int getNumFilterGroups() {
        int i = 0;
        if (mFilterItems == null) {
            i = 0;
        } else if (secondaryFilterShowing()) {
            if (mMetaFilterItems == null || !mMetaFilterItems.containsKey(mSelectedSecondaryFilter.mId)) {
                setupMetaFilters(mSelectedSecondaryFilter);
            }
            List<List<FilterItem>> filterItems = mMetaFilterItems.get(mSelectedSecondaryFilter.mId);
            i = filterItems.size();
        } else {
            i = mFilterItems.size();
        }
        return i;
    }

    /**
     * No bounds checks; groupPosition must be below getNumFilterGroups() for the current mode.
     */
    public int getNumFilterItems(int groupPosition) {
        return secondaryFilterShowing()
                ? mMetaFilterItems.get(mSelectedSecondaryFilter.mId).get(groupPosition).size()
                : mFilterItems.get(groupPosition).size();
    }

    public FilterItem getFilterItem(int groupPosition, int childPosition) {
        return secondaryFilterShowing()
                ? mMetaFilterItems.get(mSelectedSecondaryFilter.mId).get(groupPosition).get(childPosition)
                : mFilterItems.get(groupPosition).get(childPosition);
    }

    /**
     * Disabled items are ignored, with no update notice. MENU items are forwarded to the listener.
     * PRIMARY items toggle, exclude the other primaries and rebuild the list. SECONDARY items open
     * the drill-down and reset that filter's meta counts to -1. META items toggle, edit the
     * selector and rebuild the list.
     */
    public void onFilterClick(int groupPosition, int childPosition) {
        FilterItem filterItem = getFilterItem(groupPosition, childPosition);
        if (filterItem.bEnabled) {
            if (filterItem.mType == FilterItem.Type.MENU) {
                if (mEpFilterDataSourceInterface != null) {
                    mEpFilterDataSourceInterface.onFilterMenuClick(filterItem.mId);
                }
            } else
            if (filterItem.mType == FilterItem.Type.PRIMARY) {
                filterItem.toggle();
                onPrimaryFilterClick(filterItem);
                buildIdList();
            } else
            if (filterItem.mType == FilterItem.Type.SECONDARY) {
                setSelectedSecondaryFilter(filterItem);
                clearFilterCounts(filterItem.mId);
            } else
            if (filterItem.mType == FilterItem.Type.META) {
                filterItem.toggle();
                onMetaFilterClick(filterItem);
                buildIdList();
            }
            notifyDataUpdate();
        }

    }

    public FilterItem getSelectedSecondaryFilter() {
        return mSelectedSecondaryFilter;
    }

    /**
     * Also switches the drawer button: null shows "done", and a selected filter shows "back".
     */
    public void setSelectedSecondaryFilter(FilterItem secondaryfilter) {
        mSelectedSecondaryFilter = secondaryfilter;
        if (mEpFilterDataSourceInterface != null) {
            if (mSelectedSecondaryFilter == null) {
                mEpFilterDataSourceInterface.showFilterDone();
            } else {
                mEpFilterDataSourceInterface.showFilterBack();
            }
        }
    }

    /**
     * Items are active exactly when the profile holds a "filter" entry for their id; MENU items
     * keep their flag. Returns at once when there is no table.
     */
    private void setFilterStates(List<List<FilterItem>> filterItems, EPTable epTable) {
        if (epTable == null) {
            return;
        }
        String tableName = epTable.getTableName();
        for (int idx = 0; idx < filterItems.size(); idx++) {
            for (int idx2 = 0; idx2 < filterItems.get(idx).size(); idx2++) {
                FilterItem filterItem = filterItems.get(idx).get(idx2);
                if (filterItem.mType != FilterItem.Type.MENU) {
                    // "day" counts as active if either the "day" entry or the "mae" (time of day)
                    // entry is stored.
                    if (filterItem.mId.equals("day")) {
                        boolean active = App.data().getUserProfile().ItemExists(tableName, "filter", "day") ||
                                App.data().getUserProfile().ItemExists(tableName, "filter", "mae");

                        filterItem.mActive = active;
                    } else {
                        boolean active = App.data().getUserProfile().ItemExists(tableName, "filter", filterItem.mId);
                        filterItem.mActive = active;
                    }
                }
            }
        }
    }

    /**
     * Reads the table's filter URN "selections" as a flat list of triples: element 0 is the title
     * and element 1 the id, while element 2 is not used here. For example, six values give two
     * items. An empty list, or one whose length is not a multiple of three, is logged and yields
     * no items.
     */
    protected List<FilterItem> setupSecondaryFilters() {
        List<FilterItem> secondaryFilters = new ArrayList<>();

        EPTable epTable = getTable(0);
        if (epTable != null) {
            String tableName = epTable.getTableName();

            String[] urn = new String[1];
            if (App.data().defines().tableHasFilterUrn(tableName, urn)) {
                ArrayList<String> filterList = new ArrayList<>();
                EPUtility.ParseURN(urn[0], "selections", tableName, filterList);
                if ((filterList.size() % 3) == 0 && filterList.size() > 0) {
                    for (int idx = 0; idx < filterList.size(); idx += 3) {
                        String id = filterList.get(idx + 1);
                        String title = filterList.get(idx);
                        int drawable = R.drawable.menu_filter_sel;
                        FilterItem filterItem = new FilterItem(id, title, drawable, FilterItem.Type.SECONDARY);
                        if (App.data().getUserProfile().ItemExists(tableName, "filter", filterItem.mId)) {
                            filterItem.mActive = true;
                        }
                        // Fields fixed by a prefilter are hidden from the drawer.
                        if (mPrefilterMap != null) {
                            if (!mPrefilterMap.containsKey(filterItem.mId)) {
                                secondaryFilters.add(filterItem);
                            }
                        } else {
                            secondaryFilters.add(filterItem);
                        }
                    }
                } else {
                    LogUtil.e(TAG, "Invalid URN, incorrect number of values should be multiple of 3");
                }
            }
        }

        return secondaryFilters;
    }

    /**
     * Primary filters exclude one another. Every other primary is cleared first, keeping the
     * clicked item by reference, and then the clicked one is applied.
     */
    private void onPrimaryFilterClick(FilterItem filterItem) {

        clearPrimaryFilters(filterItem);
        processPrimaryFilters(filterItem);

        mEpFilterDataSourceInterface.closeFilterDrawer();
    }

    /**
     * Only the ids like, note, schedule, msg, newmsg and credit have an effect; any other id does
     * nothing here. When active, an id list is gathered and applied through processIdList. When
     * inactive, the additional where-in is cleared. Each handled branch then writes the active
     * state to the profile.
     */
    protected void processPrimaryFilters(FilterItem filterItem) {
        String tableName = getTableName(0);
        String id = filterItem.mId;
        EPTable epTable = getTable(0);
        ArrayList<String> idList = new ArrayList<>();
        if (Arrays.asList("like", "note", "schedule").contains(id)) {
            if (filterItem.mActive) {
                // For multi-table data sources, we need to grab the valid id's for each additional table
                if (getGroupCount() > 1) {
                    for (int idx = 0; idx < getGroupCount(); idx++) {
                        String audTableName = getTableName(idx);
                        EPTable audTable = getTable(idx);
                        ArrayList<String> audIdList = new ArrayList<>();
                        App.data().getUserProfile().GetDistinctFieldArrayFromTypeAndTid(epTable.getTableName(), "filter", id, audIdList);
                        getFilteredList(audTableName, id, audIdList);
                        if (audIdList.size() > 0) {
                            if (processIdList(audIdList, audTable, id)) {
                                filterItem.mActive = true;
                            }
                        }
                    }
                    storeFilterState(tableName, "filter", filterItem);
                } else {
                    getFilteredList(tableName, id, idList);
                    filterItem.mActive = processIdList(idList, epTable, id);
                    storeFilterState(tableName, "filter", filterItem);
                }
            } else {
                epTable.clearAdditionalWhereIn();
                storeFilterState(tableName, "filter", filterItem);
            }
        } else
        if (id.equals("msg")) {
            if (filterItem.mActive) {
                // The list is filled from two profile queries on the message "from" field.
                getFilteredList("message", "from", idList);
                App.data().getUserProfile().GetDistinctFieldArrayFromType("message", "from", idList);
                filterItem.mActive = processIdList(idList, epTable, id);
                storeFilterState(tableName, "filter", filterItem);
            } else {
                epTable.clearAdditionalWhereIn();
                storeFilterState(tableName, "filter", filterItem);
            }
        }
        else
        if (id.equals("newmsg")) {
            if (filterItem.mActive) {
                getFilteredList("message", "from", "nfrom", idList);
                // When the flag is set and there are no new-message senders, the item is stored as
                // active without narrowing the table, and the flag is cleared so this happens
                // once.
                if (bAllowNewMsgAutoUnfilter && idList.size() == 0) {
                    storeFilterState(tableName, "filter", filterItem);
                    bAllowNewMsgAutoUnfilter = false;
                } else {
                    filterItem.mActive = processIdList(idList, epTable, id);
                    storeFilterState(tableName, "filter", filterItem);
                }
            } else {
                epTable.clearAdditionalWhereIn();
                storeFilterState(tableName, "filter", filterItem);
            }
        }
        else
        if (id.equals("credit")) {
            if (filterItem.mActive) {
                getFilteredList(tableName, "credit", "privt", idList);
                // The return value is ignored here; any change to mActive comes from setState
                // inside processIdList.
                processIdList(idList, epTable, id);
                storeFilterState(tableName, "filter", filterItem);
            } else {
                epTable.clearAdditionalWhereIn();
                storeFilterState(tableName, "filter", filterItem);
            }
        }
    }

    /**
     * Sets every cached meta item's count for this filter to -1. It does nothing if the filter has
     * no cache entry.
     */
    public void clearFilterCounts(String filterId) {
        if (mMetaFilterItems != null) {
            if (mMetaFilterItems.containsKey(filterId)) {
                int num = mMetaFilterItems.get(filterId).size();
                for (int idx = 0; idx < num; idx++) {
                    int num2 = mMetaFilterItems.get(filterId).get(idx).size();
                    for (int idx2 = 0; idx2 < num2; idx2++) {
                        mMetaFilterItems.get(filterId).get(idx).get(idx2).mCount = -1;
                    }
                }
            }
        }
    }

    /**
     * Primary filters are cleared first, then the whole selector set, then every cached META flag.
     * Primary and secondary profile entries are then removed, so the following applyFilters finds
     * nothing stored for them before the rebuild. mFilterItems must already be initialised.
     */
    public void clearAllFilters() {
        // Clear primary filters
        clearPrimaryFilters(null);
        // Clear the current selector set
        getTable(0).getCurrentSelectorSet().Clear();

        Set<String> vals = mMetaFilterItems.keySet();
        ArrayList<String> tmp = new ArrayList<>();
        tmp.addAll(vals);

        for (int i = 0; i < tmp.size(); i++) {
            String filterId = tmp.get(i);
            int num = mMetaFilterItems.get(filterId).size();
            for (int idx = 0; idx < num; idx++) {
                int num2 = mMetaFilterItems.get(filterId).get(idx).size();
                for (int idx2 = 0; idx2 < num2; idx2++) {
                    mMetaFilterItems.get(filterId).get(idx).get(idx2).mActive = false;
                }
            }
        }

        for (int idx = 0; idx < mFilterItems.size(); idx++) {
            for (int idx2 = 0; idx2 < mFilterItems.get(idx).size(); idx2++) {
                FilterItem filterItem = mFilterItems.get(idx).get(idx2);
                if (filterItem.mType == FilterItem.Type.PRIMARY) {
                    filterItem.mActive = false;
                    UserProfile up = App.data().getUserProfile();
                    up.Remove(getTable(0).getTableName(), "filter", filterItem.mId);
                }
                else
                if (filterItem.mType == FilterItem.Type.SECONDARY) {
                    filterItem.mActive = false;
                    UserProfile up = App.data().getUserProfile();
                    up.Remove(getTable(0).getTableName(), "filter", filterItem.mId);
                }
            }
        }

        applyFilters();
        buildIdList();
        notifyDataUpdate();
    }

    /**
     * Turns off every PRIMARY item except skipFilterItem, which is compared by reference; null
     * skips none. Stored ones also lose their selector and profile entry. The additional where-in
     * is cleared even if nothing changed.
     */
    private void clearPrimaryFilters(@Nullable FilterItem skipFilterItem) {
        String tableName = getTableName(0);
        EPTable epTable = getTable(0);

        if (mFilterItems != null) {
            for (int idx = 0; idx < mFilterItems.size(); idx++) {
                for (int idx2 = 0; idx2 < mFilterItems.get(idx).size(); idx2++) {
                    FilterItem filterItem = mFilterItems.get(idx).get(idx2);
                    if (filterItem.mType == FilterItem.Type.PRIMARY) {
                        if (skipFilterItem != filterItem) {
                            filterItem.mActive = false;
                            if (bStoreSettings) {
                                if (App.data().getUserProfile().ItemExists(tableName, "filter", filterItem.mId)) {
                                    epTable.clearSelector(filterItem.mId);
                                    App.data().getUserProfile().Remove(tableName, "filter", filterItem.mId);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (epTable != null) {
            epTable.clearAdditionalWhereIn();
        }
    }

    /**
     * The field edited is the selected secondary filter's id, so this only works in drill-down
     * mode.
     */
    private void onMetaFilterClick(FilterItem filterItem) {
        if (filterItem.mActive) {
            addSelector(mSelectedSecondaryFilter.mId, filterItem);
        } else {
            removeSelector(mSelectedSecondaryFilter.mId, filterItem);
        }
        notifyDataUpdate();
    }

    /**
     * One-time switch checked by the newmsg branch of processPrimaryFilters, which clears it after
     * use.
     */
    private boolean bAllowNewMsgAutoUnfilter = false;

    /**
     * The profile entry's existence is what marks the filter as active: an active item is stored
     * with the value "true", and an inactive one has its entry removed.
     */
    private void storeFilterState(String tableName, String type, FilterItem filterItem) {
        if (bStoreSettings) {
            UserProfile up = App.data().getUserProfile();
            if (filterItem.mActive) {
                up.AddWithPerm("priv", tableName, type, filterItem.mId, "0", "store", "true");
            } else {
                up.Remove(tableName, type, filterItem.mId);
            }
        }
    }

    /**
     * Hook for subclasses that fills idList from the profile's field array for the given table and
     * field name.
     */
    protected void getFilteredList(String tableName, String name, ArrayList<String> idList) {
        App.data().getUserProfile().GetFieldArrayFromType(tableName, name, idList);
    }

    /**
     * Variant filtered by a permission value, for example "nfrom" in the newmsg branch.
     */
    protected void getFilteredList(String tableName, String name, String perm, ArrayList<String> idList) {
        App.data().getUserProfile().GetDistinctFieldArrayFromTypeAndPerm(tableName, name, perm, idList);
    }

    @Override
    protected void fetchIdList() {
        super.fetchIdList();

        // An empty first id list after a build tells the listener there is no data.
        if (mIdListList != null && mIdListList.size() > 0 && mIdListList.get(0).size() == 0) {
            mEpFilterDataSourceInterface.onDataEmpty();
        }
    }

    /**
     * An empty list clears the where-in, marks the first item with this id inactive, tells the
     * listener there is no data and returns false. A non-empty list becomes the table's additional
     * where-in and marks the item active. With a null table only the boolean is returned.
     */
    private boolean processIdList(ArrayList<String> idList, EPTable epTable, String id) {
        boolean result = true;
        if (idList.size() == 0) {
            result = false;
            if (epTable != null) {
                epTable.clearAdditionalWhereIn();
                setState(id, false);
                mEpFilterDataSourceInterface.onDataEmpty();
            }
        } else {
            if (epTable != null) {
                epTable.setAdditionalWhereIn(idList);
                setState(id, true);
            }
        }
        return result;
    }

    /**
     * Changes only the first item with a matching id, searching groups in order.
     */
    private void setState(String id, boolean active) {
        for (int idx = 0; idx < mFilterItems.size(); idx++) {
            for (int idx2 = 0; idx2 < mFilterItems.get(idx).size(); idx2++) {
                if (mFilterItems.get(idx).get(idx2).mId.equals(id)) {
                    mFilterItems.get(idx).get(idx2).mActive = active;
                    return;
                }
            }
        }
        return;
    }

    /**
     * In drill-down, clears just the selected secondary filter: its selector field, profile entry,
     * cached META flags and the secondary item's flag, followed by apply, rebuild and notify.
     * Outside drill-down it clears everything.
     */
    public void onFilterClearClick() {
        if (secondaryFilterShowing()) {
            SelectorSet set = getTable(0).getCurrentSelectorSet();
            set.Clear(mSelectedSecondaryFilter.mId);
            UserProfile up = App.data().getUserProfile();
            up.Remove(getTable(0).getTableName(), "filter", mSelectedSecondaryFilter.mId);

            int num = mMetaFilterItems.get(mSelectedSecondaryFilter.mId).size();
            for (int idx = 0; idx < num; idx++) {
                int num2 = mMetaFilterItems.get(mSelectedSecondaryFilter.mId).get(idx).size();
                for (int idx2 = 0; idx2 < num2; idx2++) {
                    mMetaFilterItems.get(mSelectedSecondaryFilter.mId).get(idx).get(idx2).mActive = false;
                }
            }

            for (int idx = 0; idx < mFilterItems.size(); idx++) {
                for (int idx2 = 0; idx2 < mFilterItems.get(idx).size(); idx2++) {
                    FilterItem filterItem = mFilterItems.get(idx).get(idx2);
                    if (filterItem.mType == FilterItem.Type.SECONDARY &&
                        filterItem.mId == mSelectedSecondaryFilter.mId)
                    {
                        if (filterItem.mActive) {
                            filterItem.mActive = false;
                        }
                    }
                }
            }

            applyFilters();
            buildIdList();
            notifyDataUpdate();
        } else {
            clearAllFilters();
        }
    }

    /**
     * Leaves drill-down so the display getters read the top-level groups again.
     */
    public void onFilterBackClick() {
        setSelectedSecondaryFilter(null);
        notifyDataUpdate();
    }

    public void onFilterDoneClick() {
        if (mEpFilterDataSourceInterface != null) {
            mEpFilterDataSourceInterface.closeFilterDrawer();
        }
        notifyDataUpdate();
    }

    @CallSuper
    protected void notifyDataUpdate() {
        if (mEpFilterDataSourceInterface != null) {
            mEpFilterDataSourceInterface.onDataUpdate();
        }
    }

    public boolean preFiltersHidden() {
        return mPreFilterHidden;
    }

    public String getPreFilterString() {
        return mPrefilterStr;
    }

    public String getPreFilterColor() {
        return "#555555";
    }

    public boolean hasCuratedList() {
        return false;
    }

    protected ArrayList<String> excludeFieldsFromFiltering() {
        ArrayList<String> tmp = new ArrayList<String>();
        return tmp;
    }

    /**
     * True when at least one active item yields a label, which an active secondary filter with no
     * selected values may not.
     */
    public boolean filtersActive() {
        return getCurrentFilters().size() > 0;
    }

    public FilterItem getActivePrimaryFilter() {
        if (mFilterItems != null) {
            for (int idx = 0; idx < mFilterItems.size(); idx++) {
                for (int idx2 = 0; idx2 < mFilterItems.get(idx).size(); idx2++) {
                    FilterItem item = mFilterItems.get(idx).get(idx2);
                    if (item.mType == FilterItem.Type.PRIMARY && item.mActive) {
                        return item;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Labels are joined with ", " and cut to 42 characters plus " ...". For example, a
     * 50-character join becomes 46 characters.
     */
    public String getCurrentFilterString() {
        String str = "";
        ArrayList<String> tmp = getCurrentFilters();
        for (int idx = 0; idx < tmp.size(); idx++) {
            if (idx != 0) {
                str += ", ";
            }
            str += tmp.get(idx);
        }
        if (str.length() > 42) {
            str = str.substring(0,42);
            str += " ...";
        }
        return str;
    }

    /**
     * Known ids map to fixed localized labels; any other active item is expanded into its selected
     * values by getCurrentTableFilterArray.
     */
    public ArrayList<String> getCurrentFilters() {
        ArrayList<String> arr = new ArrayList<>();

        if (mFilterItems != null) {
            for (int idx = 0; idx < mFilterItems.size(); idx++) {
                for (int idx2 = 0; idx2 < mFilterItems.get(idx).size(); idx2++) {
                    FilterItem filterItem = mFilterItems.get(idx).get(idx2);
                    String id = filterItem.mId;
                    boolean bActive = filterItem.mActive;

                    if (bActive) {
                        if (id.equals("now")) {
                            arr.add(EPLocal.getString(81));
                        } else if (id.equals("future")) {
                            arr.add(EPLocal.getString(539));
                        } else if (id.equals("like")) {
                            arr.add(EPLocal.getString(310));
                        } else if (id.equals("note")) {
                            arr.add(EPLocal.getString(145));
                        } else if (id.equals("schedule")) {
                            arr.add(EPLocal.getString(98));
                        } else if (id.equals("credit")) {
                            // The credit label is completed with the caption from the app's
                            // defines.
                            arr.add(EPLocal.getString(312) + " " + App.data().getDefine("EP_CREDIT_TRACKING_CAPTION"));
                        } else if (id.equals("msg")) {
                            arr.add(EPLocal.getString(292));
                        } else if (id.equals("newmsg")) {
                            arr.add(EPLocal.getString(293));
                        } else {
                            arr.addAll(getCurrentTableFilterArray(filterItem));
                        }
                    }
                }
            }
        }

        return arr;
    }

    /**
     * Lists the active secondary fields other than the selected one, then the selected field, with
     * "day" replaced by "date", then "parent" for the agenda table. For example, with track and
     * day active, day selected and the agenda table: [track, date, parent]. This needs a selected
     * secondary filter.
     */
    public ArrayList<String> getTableCountFieldList() {
        ArrayList<String> fieldList = new ArrayList<>();
        for (int idx = 0; idx< mFilterItems.size(); idx++) {
            for (int idx2 = 0; idx2 < mFilterItems.get(idx).size(); idx2++) {
                if (mFilterItems.get(idx).get(idx2).mType == FilterItem.Type.SECONDARY &&
                    mFilterItems.get(idx).get(idx2).mActive &&
                    !mFilterItems.get(idx).get(idx2).mId.equals(mSelectedSecondaryFilter.mId))
                {
                    fieldList.add(mFilterItems.get(idx).get(idx2).mId);
                }
            }
        }

        String field = mSelectedSecondaryFilter.mId;
        if (mSelectedSecondaryFilter.mId.equals("day")) {
            field = "date";
        }
        fieldList.add(field);

        if (getTable(0).getTableName().equals("agenda")) {
            fieldList.add("parent");
        }

        return fieldList;
    }

    /**
     * Turns one filter's selector values into display labels. "day" maps stored time ranges in
     * "mae" to part-of-day names, and "date" maps stored "start" values to agenda day labels. The
     * filter's own semicolon values are then appended, with date and day values formatted as
     * weekday plus short date.
     */
    private ArrayList<String> getCurrentTableFilterArray(FilterItem filterItem) {
        ArrayList<String> arr = new ArrayList<>();

        String[] elemList = null;
        AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
        ArrayList<String> displayList = new ArrayList<>();
        agendaTable.getAgendaDayDisplayList(displayList);

        String name = filterItem.mId;
        String fieldVal = getTable(0).getCurrentSelectorSet().GetValue(name);
        if (fieldVal != null) {
            elemList = fieldVal.split(";");
        }

        if (name.equals("day")) {
            // A value "00:00:00##-##11:59:59;17:00:00##-##23:59:59" yields Morning and Evening;
            // unmatched ranges are dropped.
            ArrayList<String> maes = new ArrayList<>(Arrays.asList(getTable(0).getCurrentSelectorSet().GetValue("mae").split(";")));
            maes.remove("");
            for (int i = 0; i < maes.size(); i++) {
                if (maes.get(i).equals("00:00:00##-##11:59:59")) {
                    arr.add("Morning");
                }
                else
                if (maes.get(i).equals("12:00:00##-##16:59:59")) {
                    arr.add("Afternoon");
                }
                else
                if (maes.get(i).equals("17:00:00##-##23:59:59")) {
                    arr.add("Evening");
                }
            }
        }
        else
        if (name.equals("date")) {
            // Must map the start date to the agenda day display string
            ArrayList<String> valueList = new ArrayList<>();
            agendaTable.getAgendaDayValueList(valueList);

            fieldVal = getTable(0).getCurrentSelectorSet().GetValue("start");
            if (fieldVal != null) {
                String[] elemList2 = fieldVal.split(";");
                for (int j = 0; j < elemList2.length; j++) {
                    for (int k = 0; k < valueList.size(); k++) {
                        // The value and display lists run in parallel, so a match at index k takes
                        // the label at index k.
                        if (valueList.get(k).equals(elemList2[j])) {
                            arr.add(displayList.get(k));
                        }
                    }
                }
            }
        }

        if (elemList != null) {
            for (int i = 0; i < elemList.length; i++) {
                if (!elemList[i].isEmpty()) {
                    if (name.equals("date") || name.equals("day")) {
                        arr.add(EPUtility.ConvertDateToDayOfWeekPlusShortDate(elemList[i]));
                    } else {
                        arr.add(elemList[i]);
                    }
                }
            }
        }

        return arr;
    }

    /**
     * A non-empty semicolon list is stored under the field; an empty string removes the entry.
     */
    protected void storeSecondaryFilterState(String tableName, String type, String fieldname, String values) {
        if (bStoreSettings) {
            UserProfile up = App.data().getUserProfile();
            if (!values.isEmpty()) {
                up.AddWithPerm("priv", tableName, type, fieldname, "0", "store", values);
            } else {
                up.Remove(tableName, type, fieldname);
            }
        }
    }

    /**
     * Appends the value to the field's semicolon list after dropping empty parts, so a stored ""
     * becomes just the new value. For example, "A" plus B gives "A;B". Duplicates are not checked.
     * The value stored in the profile is read back from the set after Add.
     */
    protected void addSelector(String fieldName, FilterItem filterItem) {
        String fieldVal = filterItem.mId;
        SelectorSet set = getTable(0).getCurrentSelectorSet();
        String selector = set.GetValue(fieldName);
        ArrayList<String> selectedList = new ArrayList<>(Arrays.asList(selector.split(";")));
        selectedList.remove("");
        selectedList.add(fieldVal);
        filterItem.mActive = true;
        selector = TextUtils.join(";", selectedList);
        set.Add(fieldName, selector);
        selector = set.GetValue(fieldName);
        storeSecondaryFilterState(getTable(0).getTableName(), "filter", fieldName, selector);
        setSecondaryFilter(fieldName, true);
    }

    /**
     * Removes one occurrence of the value. For example, "A;B" minus A gives "B". Removing the last
     * value removes the field, writes "", deletes the profile entry and marks the secondary item
     * inactive.
     */
    protected void removeSelector(String fieldName, FilterItem filterItem) {
        String fieldVal = filterItem.mId;
        SelectorSet set = getTable(0).getCurrentSelectorSet();
        String selector = set.GetValue(fieldName);
        ArrayList<String> selectedList = new ArrayList<>(Arrays.asList(selector.split(";")));
        selectedList.remove(fieldVal);
        if (selectedList.size() == 0) {
            set.Remove(fieldName);
        }
        filterItem.mActive = false;
        selector = TextUtils.join(";", selectedList);
        set.Set(fieldName, selector);
        storeSecondaryFilterState(getTable(0).getTableName(), "filter", fieldName, selector);
        if (selector.equals("")) {
            setSecondaryFilter(fieldName, false);
        }
    }

    /**
     * Uses the position saved by initFilters and updates only the first item whose id matches
     * fieldName.
     */
    protected void setSecondaryFilter(String fieldName, boolean bActive) {

        List<FilterItem> secondaryFilters = mFilterItems.get(mSecondaryFilterIndex);

        for (int idx = 0; idx < secondaryFilters.size(); idx++) {
            FilterItem filterItem = secondaryFilters.get(idx);
            if (fieldName.equals(filterItem.mId)) {
                filterItem.mActive = bActive;
                break;
            }
        }
    }

}
