/*
 * Data source that reports "agenda" as the table of every group. It uses its own AgendaSelectorSet
 * while bUseOverrideSelectorSet is true and the table's global set otherwise. ResetDataBasedOnUrn
 * reads the URN's activity and type and sets selectors or the where-in id list from them.
 * SetShowSubsessions then sets or clears the parent selector based on that state.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.SelectorSet;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class SessionDataSource extends EPFilterDataSource {
    /**
     * Set once an id URN is parsed; from then on SetShowSubsessions always clears the parent
     * selector.
     */
    private boolean bIdList = false;
    /**
     * Private selector set that getSelectorSet returns while bUseOverrideSelectorSet is true.
     */
    private AgendaSelectorSet selectorSet = new AgendaSelectorSet();

    protected SessionDataSource(Context context, String urn,
                            EPFilterDataSource.EPFilterDataSourceInterface anInterface) {
        super(context, urn, anInterface);
    }

    public static SessionDataSource create(Context context, String urn,
                                 EPFilterDataSource.EPFilterDataSourceInterface filterDataSourceInterface)
    {
        SessionDataSource pDataSource = new SessionDataSource(context,urn,filterDataSourceInterface);
        pDataSource.init();
        return pDataSource;
    }
    @Override
    protected String getIdListQuery() {
        return null;
    }
    @Override
    public String getTableName(int groupPosition) {
        return "agenda";
    }
    @Override
    protected void applyFilters() {

    }

    public SelectorSet getSelectorSet()
    {
        return (bUseOverrideSelectorSet) ?  selectorSet : (SelectorSet)getTable(0).getGlobalSelectorSet();
    }
    /**
     * Id-list mode and the no-filter case clear "parent", while an active filter adds it with an
     * empty value.
     */
    public void SetShowSubsessions()
    {
        if (bIdList)
        {
            getSelectorSet().Clear("parent");
        }
        else if (filtersActive())
        {
            // if one of the filters is selected
            getSelectorSet().Add("parent","");
        }
        else
        {
            // if none of the filters are selected
            getSelectorSet().Clear("parent");
        }
    }
    public void ResetDataBasedOnUrn()
    {
        ArrayList<String> valueList = new ArrayList<String>();
        String[] activityStr = new String[1];
        String[] typeStr = new String[1];
        // Parsing fills activityStr[0], typeStr[0] and valueList; nothing changes when parsing
        // fails.
        if (EPUtility.ParseURNForTypeAndActivity(mUrn,activityStr,typeStr,valueList))
        {
            if (activityStr[0].equals("agenda") && typeStr[0].equals("day"))
            {
                // Only a first value of "all" has an effect, clearing the category selector; any
                // other date leaves the selectors as they are.
                String date = valueList.size() > 0 ? valueList.get(0) : "";
                if (date.length() > 0)
                {
                    if (date.equals("all"))
                        getSelectorSet().Clear("categoryid");
                }
            }
            else if (activityStr[0].equals("agenda") && typeStr[0].equals("id") && valueList.size() > 0)
            {
                // Copies the URN's ids into the where-in list and switches getSelectorSet to the
                // private set.
                bIdList = true;
                bUseOverrideSelectorSet = true;
                mWhereInList.clear();
                for (int idx=0; idx<valueList.size(); idx++)
                    mWhereInList.add(valueList.get(idx));
            }
            else if (activityStr[0].equals("agenda") && typeStr[0].equals("schedule"))
            {
                ArrayList<String> idList = new ArrayList<>();
                App.data().getUserProfile().GetFieldArrayFromType("agenda", "schedule", idList);
                // Replaces the where-in list with the ids stored in the profile under
                // agenda/schedule.
                mWhereInList = idList;
                if (mWhereInList.size() == 0)
                {
                }
            }
            else if (EPUtility.ParseURN(mUrn,"agenda","credit",valueList))
            {
                // For an agenda credit URN, the where-in list becomes the profile's stored credit
                // ids.
                ArrayList<String> idList = new ArrayList<>();
                App.data().getUserProfile().GetFieldArrayFromType("agenda", "credit", idList);
                mWhereInList = idList;

                if (mWhereInList.size() == 0)
                {
                }
            }
            else if (activityStr[0].equals("agenda") && typeStr[0].equals("filter"))
            {
                // Fills the private set from the URN, limited to the table's filterable fields.
                bUseOverrideSelectorSet = true;
                selectorSet.initWithURN(mUrn,getTable(0).filterableFieldList());
            }
        }
    }
    /**
     * Clears each group before dropping the groups, so anyone still holding a group list also sees
     * it empty.
     */
    public void clearSessions()
    {
        for (int idx=0; idx<mIdListList.size(); idx++)
            mIdListList.get(idx).clear();
        mIdListList.clear();
    }
}
