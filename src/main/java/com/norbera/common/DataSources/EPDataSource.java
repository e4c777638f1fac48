/*
 * Base for list data sources: it keeps per-section lists of row ids and resolves each (section,
 * row) pair to a table record. Subclasses name the table for each section and may supply an
 * id-list query, which fetchIdList runs against section 0's table. Records are cached by table
 * name plus id through weak references, so they can be reloaded after collection. init and then
 * buildIdList must run before rows are read. onResume reruns init after a pause and rebuilds the
 * list on every resume. Search results replace the section lists with a single section.
 */
package com.norbera.common.DataSources;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.SelectorSet;
import com.norbera.common.Table.EPTable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EPDataSource  {
    protected String mUrn = "";
    public boolean bDetailType = false;
    protected boolean bOnPauseCalled = false;

    protected boolean bUseWhereIn = false;
    protected ArrayList<String> mWhereInList = new ArrayList<>();

    protected boolean bUseOverrideSelectorSet = false;
    protected SelectorSet mOverrideSelectorSet[] = new SelectorSet[1];

    protected boolean bSearching = false;
    protected String sCurrentSearchQuery = "";
    protected boolean bAutoSearching = false;

    protected ArrayList<String> mSearchIdList = null;

    /**
     * One inner list per section; a row index is a position in its section's list.
     */
    protected List<List<String>> mIdListList = new ArrayList<>();
    /**
     * Keyed by table name concatenated with id, e.g. "agenda" and "42" give "agenda42".
     */
    protected Map<String, WeakReference<TableData>> mTableIdDataMap = new HashMap<>();

    protected Context mContext;

    protected EPDataSource(Context ctx, String urn) {
        mContext = ctx;
        mUrn = urn;
    }

    /**
     * Overrides must call this so filters are initialised before they are applied.
     */
    @CallSuper
    protected void init() {
        initFilters();
        applyFilters();
    }

    protected abstract void initFilters();
    protected abstract void applyFilters();

    abstract protected String getIdListQuery();

    public void onResume() {
        // init reruns only once onPause has set the flag; the flag is never reset here, so every
        // later resume reinitialises.
        if(bOnPauseCalled) {
            init();
        }

        buildIdList();
    }
    public void onPause() {
        bOnPauseCalled = true;
    }

    public int getGroupCount() {
        return mIdListList.size();
    }

    public int getChildrenCount(int nSection) {
        return mIdListList.get(nSection).size();
    }

    protected void fetchIdList() {
        String query = getIdListQuery();
        // A null query leaves the current lists untouched; otherwise they are replaced by one
        // section holding the query's ids.
        if (query != null) {
            mIdListList = new ArrayList<>();
            mIdListList.add(getTable(0).getIdList(query));
        }
    }

    public void buildIdList() {
        buildIdList("");
    }

    public void buildIdList(String search) {
        fetchIdList();
    }

    abstract public String getTableName(int nSection);

    public EPTable getTable(int nSection) {
        return App.data().getTable(getTableName(nSection));
    }

    public String getId(int nSection, int nRow) {
        String sId = "";
        if (mIdListList != null) {
            // A row past the section's end yields the empty string instead of throwing; an
            // out-of-range section still throws.
            if (mIdListList.get(nSection).size() > nRow) {
                sId = mIdListList.get(nSection).get(nRow);
            }
        }

        return sId;
    }

    public TableData getTableData(int nSection, int nRow) {
        String sId = getId(nSection, nRow);
        String sTable = getTableName(nSection);
        TableData tableData;
        // A cached entry is reused only while its referent is alive; a cleared weak reference
        // falls through to a fresh load.
        if (mTableIdDataMap.containsKey(sTable + sId) && mTableIdDataMap.get(sTable + sId).get() != null) {
            tableData = mTableIdDataMap.get(sTable + sId).get();
        } else {
            EPTable table = getTable(nSection);
            tableData = table.createDataObject();
            table.GetTableData(sId, tableData);

            mTableIdDataMap.put(sTable + sId, new WeakReference<>(tableData));
        }

        return tableData;
    }

    public ArrayList<String> getSearchResults() {
        return mSearchIdList;
    }

    public void setSearchResults(ArrayList<String> arrayList) {
        if (mSearchIdList == null) {
            mSearchIdList = new ArrayList<>();
        }

        mSearchIdList.clear();
        mSearchIdList.addAll(arrayList);

        mIdListList.clear();
        // The caller's list itself becomes section 0, while mSearchIdList keeps a separate copy of
        // its contents.
        mIdListList.add(arrayList);

        bSearching = true;
    }

    public boolean getSearching() {
        return bSearching;
    }

    public void setSearching(boolean bSearch, String search) {
        bSearching = bSearch;
        sCurrentSearchQuery = search;
    }

    public void setAutoSearching(boolean value) {
        bAutoSearching = value;
    }

    public boolean getAutoSearching() {
        return bAutoSearching;
    }

    public String getUrn() {
        return mUrn;
    }

    public boolean useSelectorSet() {
        return bUseOverrideSelectorSet;
    }

    public void setUseSelectorSet(boolean value) {
        bUseOverrideSelectorSet = value;
    }

    public ArrayList<String> getWhereInList() {
        return mWhereInList;
    }

    public void setUseWhereInList(boolean value) {
        bUseWhereIn = value;
    }

    public void clearWhereInList() {
        mWhereInList.clear();
    }

    public boolean isWhereInSet() {
        return bUseWhereIn;
    }
}
