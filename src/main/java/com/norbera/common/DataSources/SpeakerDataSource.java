/*
 * Supplies the speaker list and lets a URN narrow it by a filter. When the URN has a "filter" part
 * for the "speakers" table, its values become an override selector set on table 0. The table's
 * existing where-in list is then saved and cleared, and cleanup() puts it back and drops the
 * override. The intended order is initFilters (which runs setupPreFilters before the base setup),
 * then buildIdList, then applyFilters. The id list query orders speakers by last name, then first
 * name.
 */
package com.norbera.common.DataSources;

import android.content.Context;
import android.widget.AlphabetIndexer;

import com.norbera.common.SelectorSet;
import com.norbera.common.SelectorVal;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeakerDataSource extends EPFilterDataSource {

    private static final String TAG = SpeakerDataSource.class.getSimpleName();
    private AlphabetIndexer mAlphaIndexer;

    /**
     * Builds the data source and calls init() before handing it out, so callers of this factory
     * always get an initialized instance.
     */
    public static SpeakerDataSource create(Context context, String urn, EPFilterDataSourceInterface delegate) {

        SpeakerDataSource pDataSource = new SpeakerDataSource(context, urn, delegate);
        pDataSource.init();
        return pDataSource;
    }

    protected SpeakerDataSource(Context context, String urn, EPFilterDataSourceInterface delegate) {
        super(context, urn, delegate);
    }

    /**
     * Starts from an empty prefilter map that is hidden, and clears any override on the table.
     * Everything after that runs only when the URN is non-empty and parses with a "filter" part
     * for this table.
     */
    protected void setupPreFilters() {

        // ensure clear
        mPrefilterMap = new HashMap<>();
        mPreFilterHidden = true;

        // hack to clear map
        getTable(0).clearOverrideSelectorSet();

        ArrayList<String> valueList = new ArrayList<>();
        if (mUrn != null && !mUrn.isEmpty() && EPUtility.ParseURN(mUrn, getTableName(0), "filter", valueList)) {

            // This flag makes getSelectorSet return the override set, and makes cleanup() restore
            // the saved where-in list.
            bUseOverrideSelectorSet = true;
            mOverrideSelectorSet[0] = new SelectorSet();
            mOverrideSelectorSet[0].initWithURN(mUrn, getTable(0).filterableFieldList());

            HashMap<String, SelectorVal> map = mOverrideSelectorSet[0].GetMap();
            for (Map.Entry<String, SelectorVal> pairs : map.entrySet()) {
                // Each selector entry is stored as a key string mapped to its value string; a
                // later duplicate key replaces the earlier one.
                mPrefilterMap.put(pairs.getKey().toString(), pairs.getValue().GetValue().toString());
            }

            // NOTE we save the original 'where in' and restore it in cleanup()
            getTable(0).GetWhereIn(mWhereInList);
            // After this line the original where-in list lives only in mWhereInList, until
            // cleanup() writes it back.
            getTable(0).clearWhereIn();

            mPreFilterHidden = false;

            // The display text is a localized label, then ": ", then the override set's values
            // joined as one string.
            mPrefilterStr = EPLocal.getString(540) + ": " + mOverrideSelectorSet[0].GetValueListAsString();

            // save the prefilter in the table
            this.getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);

        }
    }

    protected void initFilters() {

        setupPreFilters();                                          // apply pre-filters via URN

        // Runs after setupPreFilters, so any URN override is already on table 0 when the base
        // setup runs.
        super.initFilters();
    }

    protected void applyFilters() {

        // restore filters unless the URN carries a type and activity
        ArrayList<String> valueList = new ArrayList<>();
        String[] activityStr = new String[1];
        String[] typeStr = new String[1];
        // A null or empty URN skips parsing and always restores. The parsed activity, type and
        // values are discarded; only whether the parse succeeded matters.
        if (mUrn == null || mUrn.isEmpty() || !EPUtility.ParseURNForTypeAndActivity(mUrn, activityStr, typeStr, valueList)) {

            restoreFilters();
        }

        super.applyFilters();
    }

    //*******************************************************************************************
    @Override
    public void buildIdList(String searchQuery) {

        // Prefilters are applied after the query is prepared and before the ids are fetched, so
        // the fetched list already reflects the URN filter.
        prepBuildIdList( searchQuery );
        applyPreFilters();

        fetchIdList();
    }

    //*******************************************************************************************
    @Override
    protected String getIdListQuery() {

        String query = getTable(0).BuildIdListQueryCollateUnicode("lastname", "firstname");
        return query;
    }

    public String getTableName( int groupPosition ) {
        return "speakers";
    }

    public AlphabetIndexer getAlphaIndexer() {

        // The indexer is built once, on the first call, and reused afterwards. Table 0 must be a
        // SpeakerTable or the cast throws.
        if(mAlphaIndexer == null)
            mAlphaIndexer = ((SpeakerTable) getTable(0)).getAlphabetIndexer();

        return mAlphaIndexer;
    }

    private SelectorSet getSelectorSet() {

        // Slot 0 is always made non-null, even when the global set is returned instead.
        if(mOverrideSelectorSet[0] == null) {
            mOverrideSelectorSet[0] = new SelectorSet();
        }

        return (bUseOverrideSelectorSet)
                ? mOverrideSelectorSet[0]
                : getTable(0).getGlobalSelectorSet();
    }

    private SelectorSet[] getSelectorSet2() {

        SelectorSet[] selectorSet = { getSelectorSet() };
        return selectorSet;
    }

    //*******************************************************************************************
    public void cleanup() {

        // Undoes only what setupPreFilters did, and only when the URN override was actually used.
        if(bUseOverrideSelectorSet) {

            // restore the WhereIn filter
            getTable(0).setWhereIn( mWhereInList );
            getTable(0).clearOverrideSelectorSet();
        }
    }

}   // END: Class SpeakerDataSource
