/*
 * Supplies an agenda list split into day tabs: buildIdList narrows table 0 by where-in ids,
 * prefilters and selectors, collects the distinct non-empty dates, then queries the session ids
 * for each date and stores one id list per date in mIdListList. getChildrenCount and getId read
 * only the list at mCurrentTabInt, so the single group shows the selected day. setupPreFilters
 * runs from initFilters and reads the URN to choose one source: an explicit id list, the saved
 * schedule or credit list, a URN-built filter, or a fixed time-of-day range. Day, time-of-day, now
 * and future choices are held as extended modes on the AgendaSelectorSet and mirrored in the user
 * profile under the table's "filter" entries.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.AgendaSelectorSet;
import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.R;
import com.norbera.common.SelectorVal;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.AgendaTabBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// DataSource manages the data.  In this app, it will manage the reading
// of the Agenda db data and provides the session ids per day.  The day
// tabs come from this class.

public class SessionTabDataSource extends EPFilterDataSource implements AgendaTabBar.AgendaTabBarInterface
{

    /**
     * Set only for an "agenda"/"id" URN; once true, setShowSubsessions always clears the parent
     * selector, so the listed ids show whether or not they are subsessions.
     */
    private boolean bIdList = false;
    /**
     * Index of the selected day tab; it indexes both mDateArray and mIdListList, and
     * setCurrentTab() brings it back in range after the dates are rebuilt.
     */
    private int mCurrentTabInt;
    /**
     * Date string of the selected tab, kept beside the index so a rebuild can find the same day
     * even if its position changed; empty means no remembered day.
     */
    private String mCurrentTabStr;
    /**
     * Distinct non-empty "date" values of the current results, in the order the table returns
     * them; entry i lines up with the id list at mIdListList entry i.
     */
    protected ArrayList<String> mDateArray =  new ArrayList<String>();


    protected SessionTabDataSource(Context context, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface)
    {
        super(context, urn, epFilterDataSourceInterface);

        // Date splits results into tabs rather than acting as a user filter, so the base class is
        // told to skip it.
        mIgnoreSelectorField = "date";

    }


    /**
     * The only place init() is called, so instances should come from here rather than from the
     * constructor.
     */
    public static SessionTabDataSource create(Context context, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface )
    {
        SessionTabDataSource epDataSource = new SessionTabDataSource(context, urn, epFilterDataSourceInterface);
        epDataSource.init();
        return epDataSource;
    }


    /**
     * Indexes the base class uses for the auxiliary, primary and secondary filter sets: 0, 1 and
     * 2.
     */
    @Override
    protected int GetAuxFilterIndex()
    {
        return 0;
    }

    @Override
    protected int GetPrimaryFilterIndex() {

        // Set primary filters table id
        return 1;
    }

    @Override
    protected int GetSecondaryFilterIndex() {

        return 2;
    }

    /**
     * Empty-state texts; they stay null unless an "agenda"/"schedule" URN sets them, and then the
     * title is empty and the message is local string 99.
     */
    protected String onEmptyDataTitle = null;
    protected String onEmptyDataMsg = null;

    public String GetOnEmptyTitle()
    {
        return onEmptyDataTitle;

    }

    public String GetOnEmptyMsg()
    {
        return onEmptyDataMsg;

    }


    /**
     * Example: dates [d1, d2, d3] with remembered d2 gives index 1; if d2 has gone and today is d3
     * it gives 2; if neither is found it gives 0 with an empty string.
     */
    private void setCurrentTab()
    {
        // keeps the previously selected date if it is still available,
        // otherwise selects the current day, otherwise selects 0


        // current day
        String todayDate = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD);

        // An empty list has no valid index, so the tab resets to 0; getChildrenCount guards the
        // matching empty mIdListList.
        if (mDateArray == null || mDateArray.size() == 0)
        {
            mCurrentTabInt = 0;
            mCurrentTabStr = "";
            return;
        }

        if (mCurrentTabStr!=null && mCurrentTabStr.length() > 0)
        {
            int selectedIndex = mDateArray.indexOf(mCurrentTabStr);
            if (selectedIndex != -1)
            {
                mCurrentTabInt = selectedIndex;
                mCurrentTabStr = mDateArray.get(mCurrentTabInt);
                return;
            }
        }

        int todayIndex = mDateArray.indexOf(todayDate);
        if (todayIndex != -1 )
        {
            mCurrentTabInt = todayIndex;
            mCurrentTabStr = mDateArray.get(todayIndex);
            return;
        }
        else
        {
            // cannot find current day
            mCurrentTabInt = 0;
            // The string is cleared even though tab 0 is selected, so the next rebuild tries today
            // again rather than holding on to the first date.
            mCurrentTabStr = "";
            return;
        }


    }

    @Override
    protected ArrayList<String> excludeFieldsFromFiltering() {

        // "date" is left out because it is used to split results into tabs.
        ArrayList<String> tmp = new ArrayList<String>();
        tmp.add("date");

        return tmp;
    }

    @Override
    public boolean preFiltersHidden() {
        return(mPreFilterHidden);
    }

    @Override
    public String getPreFilterString() {
        return mPrefilterStr;
    }

    /**
     * A category colour is used only when the prefilter holds exactly one entry and it is
     * "categoryid"; the manifest colour must be 7 characters starting with "#", such as "#12AB34",
     * otherwise the grey default is returned.
     */
    @Override
    public String getPreFilterColor() {
        if (mPrefilterMap != null && mPrefilterMap.size() == 1)
        {
            if (mPrefilterMap.containsKey("categoryid"))
            {
                CategoriesXml catXml = App.getManifest().getCategoriesXml();
                if (catXml == null)
                    return "#555555";
                String s = catXml.GetCategoryColor(mPrefilterMap.get("categoryid"));
                if (s == null)
                    return"#555555";
                if (s.length() != 7)
                    return"#555555";
                if (!s.startsWith("#"))
                    return"#555555";
                return s;
            }
        }

        return"#555555";
    }

    @Override
    protected String getIdListQuery()
    {
        return null;
    }

    @Override
    public String getTableName(int groupPosition) {
        return "agenda";
    }

    /**
     * groupPosition is ignored; childPosition must be below getChildrenCount(), and mIdListList
     * must have an entry at mCurrentTabInt.
     */
    @Override
    public String getId(int groupPosition, int childPosition) {
        List<String> tmp = mIdListList.get(mCurrentTabInt);
        return  tmp.get(childPosition);
    }

    /**
     * One group only: the sessions of the selected day; other days are reached through the tabs.
     */
    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Guards the case where mIdListList was cleared because no dates or no where-in ids were
        // found.
        if (mIdListList.size() > (mCurrentTabInt) )
        {
            return mIdListList.get(mCurrentTabInt).size();
        }

        return 0;
    }

    @Override
    public int getCurrentTab() {

        return mCurrentTabInt;
    }

    /**
     * No range check: tab must be a valid index into mDateArray or get() throws
     * IndexOutOfBoundsException. Storing the date string lets the choice survive the next rebuild.
     */
    public void setCurrentTab(int tab)
    {
        mCurrentTabInt = tab;
        mCurrentTabStr = mDateArray.get(mCurrentTabInt);
    }

    /**
     * Slot 0 of the override array is created on first use so the cast never meets null; the
     * override set is returned when bUseOverrideSelectorSet is on, otherwise the table's global
     * set.
     */
    protected AgendaSelectorSet getSelectorSet() {
        if (mOverrideSelectorSet[0] == null)
            mOverrideSelectorSet[0] = new AgendaSelectorSet();
        return (bUseOverrideSelectorSet) ? (AgendaSelectorSet)mOverrideSelectorSet[0] : (AgendaSelectorSet)getTable(0).getGlobalSelectorSet();
    }

    @Override
    public void setSearchResults(ArrayList<String> idList)
    {
        // The stored text query is cleared before rebuilding, so the rebuild runs on the id result
        // alone.
        super.setSearchResults(idList);
        sCurrentSearchQuery = "";
        // An empty result passes an IN () clause so the table query matches no rows rather than
        // falling back to the unsearched list.
        if (idList.size() == 0)
            buildIdList(" a.sessionid IN () ");// ID List empty, will show nothing
        else
            buildIdList();

    }

    @Override
    public void clearAllFilters()
    {

        // Clear from persistent user profile
        UserProfile up = App.data().getUserProfile();
        // The day and mae entries are written by storeSecondaryFilterState in this class, so they
        // are removed here before the base class clears the rest.
        up.Remove(getTable(0).getTableName(), "filter", "day");
        up.Remove(getTable(0).getTableName(), "filter", "mae");

        super.clearAllFilters();
    }

    @Override
    public void buildIdList()
    {
        buildIdList(sCurrentSearchQuery);
    }

    @Override
    public void buildIdList(String _searchQuery) {
        // Steps run in order: base prep, subsession rule, where-in or parent rule, prefilters,
        // then the split by date.
        boolean bParentReset = false;

        prepBuildIdList(_searchQuery);
        setShowSubsessions();

        // For an id-list source the parent selector is cleared so listed subsessions are kept; an
        // empty list empties the view at once, without a query and without calling onDataEmpty.
        if (bUseWhereIn)
        {
            getTable(0).getCurrentSelectorSet().Clear("parent");
            if (mWhereInList.size() == 0) {
                mDateArray.clear();
                mIdListList.clear();
                finishBuildIdList();
                return;
            }

            getTable(0).setWhereIn(mWhereInList);
        } else if (getTable(0).isWhereInSet() || getTable(0).isAdditionalWhereInSet() || !mSearchQuery.isEmpty()) {
            // With a where-in list or a search query, parent is dropped so matching subsessions
            // appear; otherwise an empty parent limits the list to top-level sessions.
            getTable(0).getCurrentSelectorSet().Remove("parent");
        } else {
            getTable(0).getCurrentSelectorSet().Add("parent","");	// show top level if no where-in list and no search query
        }

        applyPreFilters();

        // Any day selector is removed before collecting dates so the list covers every day, not
        // only the last one selected.
        getTable(0).getCurrentSelectorSet().Remove("date");
        getTable(0).getCurrentSelectorSet();
        mDateArray = new ArrayList(getTable(0).getValueListFromCurrentSelectors("date"));
        // Null and empty dates are dropped because they cannot form a tab; removeAll removes every
        // occurrence.
        mDateArray.removeAll(Collections.singletonList(null));
        mDateArray.removeAll(Collections.singletonList(""));

        if (mDateArray.size() == 0)
        {
            mIdListList.clear();
            // onDataEmpty fires only outside a search, so a search with no hits does not take the
            // normal empty handling.
            if (!bSearching)
                mEpFilterDataSourceInterface.onDataEmpty();
            finishBuildIdList();
            return;

        }

        // The tab is chosen before the loop; the loop fills mIdListList in the same order as
        // mDateArray, keeping the index valid for both.
        setCurrentTab();

        // For each date the cached data is cleared, the date selector is added, the ids are
        // queried and stored, and the date selector is removed again so the next pass and later
        // callers see no date. Example: dates [d1, d2] give two id lists, entry 0 for d1.
        for (int idx = 0; idx < mDateArray.size(); idx++)
        {

            getTable(0).clearTableData();

            getTable(0).getCurrentSelectorSet().Add("date", mDateArray.get(idx));

            // sort by start time, then by session number and title (order depends on EP_SESSION_ORDERING)
            String order1 = "sessnum";
            String order2 = "title";

            // "Title" swaps the tie-breakers so title comes before session number; any other value
            // keeps session number first. Start time is always the first key.
            String conferenceType = App.data().getDefine("EP_SESSION_ORDERING");
            if (conferenceType.equals("Title"))
            {
                order1 = "title";
                order2 = "sessnum";
            }

            ArrayList<String> idList = new ArrayList<String>();

            idList.addAll(getTable(0).GetIdListBlankLast("start", order1, order2));

            mIdListList.add(idList);

            getTable(0).getCurrentSelectorSet().Remove("date");

        }

        if (bParentReset)
            getTable(0).setSelectorValue("parent", "");

        finishBuildIdList();
    }

    public void setShowSubsessions()
    {

        if (bIdList)
        {
            getSelectorSet().Clear("parent");
            return;
        }


        if (getActivePrimaryFilter() != null)
        {
            getSelectorSet().Add("parent", "");
        }
        else
        {
            getSelectorSet().Clear("parent");
        }

    }

    // Sets up the prefilters based on the activity and type in the URN
    protected void setupPreFilters()
    {

        // setup before/filter based on the selected refined flow
        bUseWhereIn = false;
        // Every call resets the where-in list, prefilter map, banner and override set before
        // choosing one branch, so a new URN does not keep the previous source's state.
        mWhereInList.clear();
        getTable(0).clearWhereIn();

        // set set default
        mPrefilterMap = new HashMap<String, String>();
        mPreFilterHidden = true;
        getTable(0).clearOverrideSelectorSet();
        // Called only for its side effect of creating override slot 0 when it is missing.
        getSelectorSet();

        ArrayList<String> valueList = new ArrayList<String>();
        // One-element arrays act as out-parameters filled by the URN parser.
        String[] activityStr = new String[1];
        String[] typeStr = new String[1];

        if (EPUtility.ParseURNForTypeAndActivity(mUrn, activityStr, typeStr, valueList)) {

            if (activityStr.equals("agenda") && typeStr.equals("day")) {  // show everything day on one activity tab

                String date = valueList.get(0);
                if (date.length() > 0 && date.equals("all")) {
                }

            } else if (activityStr[0].equals("agenda") && typeStr[0].equals("id") && valueList.size() > 0) {	// "agenda", "id"

                // use override selector set since this is an idlist
                bIdList = true;
                bUseOverrideSelectorSet = true;

                // create filter list
                bUseWhereIn = true;
                mWhereInList.clear();
                // The URN values become the where-in list in the same order; buildIdList then
                // limits the table to these ids.
                for (int idx = 0; idx < valueList.size(); idx++) mWhereInList.add(valueList.get(idx));

            } else if (activityStr[0].equals("agenda") && typeStr[0].equals("schedule")) {	// "agenda", "schedule"

                // replace ID list with user profile list
                ArrayList<String> idList = new ArrayList<String>();
                // When the schedule is empty a placeholder id keeps the where-in list non-empty,
                // so buildIdList goes down the date path and, as long as no session has this id,
                // finds no dates and calls onDataEmpty with the messages below.
                App.data().getUserProfile().GetFieldArrayFromType("agenda", "schedule", idList);
                if (idList.size() == 0)
                {
                    idList.add("NOTAVALIDIDTOUSE");
                }

                // create filter list
                bUseWhereIn = true;
                mWhereInList = idList;

                // create filter list
                bUseWhereIn = true;

                // Texts read through GetOnEmptyTitle and GetOnEmptyMsg for an empty schedule.
                onEmptyDataTitle = "";
                onEmptyDataMsg = EPLocal.getString(99);

            } else if (EPUtility.ParseURN(mUrn, "agenda", "credit", valueList)) {

                // replace ID list with user profile list
                ArrayList<String> idList = new ArrayList<String>();
                // Unlike the schedule, no placeholder is added, so an empty credit list takes the
                // early return in buildIdList.
                App.data().getUserProfile().GetFieldArrayFromType("agenda", "credit", idList);
                mWhereInList = idList;
                bUseWhereIn = true;

            } else if (activityStr[0].equals("agenda") && typeStr[0].equals("filter")) {

                // force override selectorset
                bUseOverrideSelectorSet = true;
                // The override set is built from the URN, limited to the table's filterable
                // fields; each entry is copied into mPrefilterMap as strings, which
                // getPreFilterColor reads, and the banner shows string 540 followed by the values.
                mOverrideSelectorSet[0] = new AgendaSelectorSet();
                mOverrideSelectorSet[0].initWithURN(mUrn, getTable(0).filterableFieldList());
                HashMap<String, SelectorVal> map = ((AgendaSelectorSet) mOverrideSelectorSet[0]).GetMap();

                Iterator<Map.Entry<String, SelectorVal>> it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, SelectorVal> pairs = it.next();
                    mPrefilterMap.put(pairs.getKey().toString(), pairs.getValue().GetValue().toString());
                }

                mPreFilterHidden = false;
                mPrefilterStr = EPLocal.getString(540) + ": " + mOverrideSelectorSet[0].GetValueListAsString();
                getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);

            } else if (activityStr[0].equals("agenda") && typeStr[0].equals("morning")) {

                // Each range joins start and end time with "##-##": morning runs to 11:59:59,
                // afternoon from 12:00:00 to 16:59:59, evening from 17:00:00 to 23:59:59, the same
                // strings the day meta filter uses.
                SetMaeOverride(EPLocal.getString(505), "00:00:00##-##11:59:59" );

            } else if (activityStr[0].equals("agenda") && typeStr[0].equals("afternoon")) {

                SetMaeOverride(EPLocal.getString(506), "12:00:00##-##16:59:59" );

            } else if (activityStr[0].equals("agenda") && typeStr[0].equals("evening")) {

                SetMaeOverride(EPLocal.getString(538), "17:00:00##-##23:59:59" );

            }

        }
    }

    protected void SetMaeOverride(String staticText, String mae)
    {
        // A fresh override set holding one "mae" extended mode replaces any earlier one, and the
        // banner shows string 540 with the given text.
        bUseOverrideSelectorSet = true;
        mOverrideSelectorSet[0]= new AgendaSelectorSet();
        ((AgendaSelectorSet)mOverrideSelectorSet[0]).clearExtendedMode("mae");
        ((AgendaSelectorSet)mOverrideSelectorSet[0]).addExtendedMode("mae", mae);

        // set banner - use static text based on title
        mPreFilterHidden = false;
        mPrefilterStr = EPLocal.getString(540) + ": " + staticText;
        getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
    }

    @Override
    protected void initFilters() {
        // Prefilters are set up before the base initialisation, so it runs with the override set
        // and where-in state already in place.
        setupPreFilters();
        super.initFilters();
    }

    @Override
    protected void applyFilters()
    {

        ArrayList<String> valueList = new ArrayList<String>();
        String[] activityStr = new String[1];
        String[] typeStr = new String[1];

        // Saved filters are restored only when the URN cannot be parsed; a parsed URN keeps the
        // state its prefilter set.
        if (!EPUtility.ParseURNForTypeAndActivity(mUrn, activityStr, typeStr, valueList)) {
            restoreFilters();
        }

        super.applyFilters();
    }

    @Override
    public ArrayList<String> getDateArray()
    {
        // The dates are recomputed only when the list is empty; otherwise the list from the last
        // build is returned as is.
        if (mDateArray.size() == 0) {

            // remove date for finding next date
            getTable(0).getCurrentSelectorSet().Remove("date");
            boolean bParentReset = false;

            // During a search with hits, the search ids take the place of the where-in list and
            // the parent selector is cleared.
            if (bSearching && mSearchIdList != null && mSearchIdList.size() > 0) {

                getTable(0).clearSelector("parent");
                getTable(0).setWhereIn(mSearchIdList);

            } else {

                setShowSubsessions();

                // use whereIn query
                if (bUseWhereIn) {

                    // The parent selector is cleared for the where-in query and set back to empty
                    // at the end.
                    if (getTable(0).isSelectorSet("parent")) {
                        bParentReset = true;
                        getTable(0).clearSelector("parent");
                    }

                    getTable(0).setWhereIn(mWhereInList);
                }

                // Same parent rule as buildIdList: subsessions show only when a where-in list is
                // set.
                if (getTable(0).isWhereInSet()) {

                    getTable(0).getCurrentSelectorSet().Remove("parent");

                } else {
                    getTable(0).getCurrentSelectorSet().Add("parent", "");
                }
            }

            mDateArray = new ArrayList(getTable(0).getValueListFromCurrentSelectors("date"));
            mDateArray.removeAll(Collections.singletonList(null));
            mDateArray.removeAll(Collections.singletonList(""));

            // The selection is checked again against the new dates.
            setCurrentTab();

            // cleanup
            if (bParentReset)
                getTable(0).setSelectorValue("parent", "");

        }

        return mDateArray;
    }


    @Override
    public boolean hasCuratedList() {
        String[] activityStr = new String[1];
        String[] typeStr = new String[1];
        ArrayList<String> valueList = new ArrayList<String>();
        // True only for an "agenda"/"id" URN with at least one id, the same test that sets
        // bIdList.
        return EPUtility.ParseURNForTypeAndActivity(mUrn, activityStr, typeStr, valueList)
            && activityStr[0].equals("agenda")
            && typeStr[0].equals("id")
            && valueList.size() > 0;
    }

    @Override
    public void setSearching(boolean bSearchingNow, String currentQuery)
    {

        // The comparison must happen before the base class updates bSearching; the rebuild runs
        // only when leaving search, bringing back the full list.
        boolean bChangedSearchState = (bSearching != bSearchingNow);

        super.setSearching(bSearchingNow, currentQuery);

        // reload only if the search state changed and searching is done
        if (bChangedSearchState && bSearchingNow == false)
            buildIdList();
    }



    protected  boolean includeDayFilter()
    {

        // An empty or unparsable URN, or one not for "agenda", keeps the day filter; only morning,
        // afternoon and evening URNs, where the prefilter already fixes the time range, drop it.
        if (mUrn == null || mUrn.length() == 0)
            return true;

        ArrayList<String> valueList = new ArrayList<String>();
        String[] activityStr = new String[1];
        String[] typeStr = new String[1];

        if (!EPUtility.ParseURNForTypeAndActivity(mUrn, activityStr, typeStr, valueList))
            return true;

        if (!activityStr[0].equals("agenda"))
            return true;

        if (typeStr[0].equals("morning") || typeStr[0].equals("afternoon") || typeStr[0].equals("evening"))
            return false;

        return true;
    }

    @Override
    protected List<FilterItem> setupSecondaryFilters()
    {
        List<FilterItem> secondaryFilters = new ArrayList<FilterItem>();

        // The day filter comes first, ahead of the base secondary filters.
        if (includeDayFilter())
            secondaryFilters.add(new FilterItem("day",  EPLocal.getString(498), R.drawable.menu_schedule_sel, FilterItem.Type.SECONDARY));

        secondaryFilters.addAll(super.setupSecondaryFilters());

        return secondaryFilters;
    }

    boolean timeFilterIsActive(String val) {
        // The profile value holds the selected ranges joined by ";", so
        // "00:00:00##-##11:59:59;17:00:00##-##23:59:59" marks morning and evening active;
        // contains() needs an exact match.
        UserProfileItem upItem = App.data().getUserProfile().GetItem(getTableName(0), "filter", "mae");
        if (upItem != null)
        {
            String[] vals = upItem.GetVal().split(";");
            List<String> l = Arrays.asList(vals);
            return l.contains(val);
        }

        return false;
    }

    boolean dayFilterIsActive(String val) {
        // Same ";"-joined check as above, applied to the saved day dates.
        UserProfileItem upItem = App.data().getUserProfile().GetItem(getTableName(0), "filter", "day");
        if (upItem != null)
        {
            String[] vals = upItem.GetVal().split(";");
            List<String> l = Arrays.asList(vals);
            return l.contains(val);
        }

        return false;
    }

    @Override
    protected void setupMetaFilters(FilterItem secondaryFilter) {
        // "categoryid" yields one row of items, one per non-empty category id titled with its full
        // name; "day" yields a row of three time windows and, when any days exist, a second row of
        // dates.
        String groupId = secondaryFilter.mId;
        if (groupId.equals("categoryid")) {

            EPTable epTable = getTable(0);
            List<List<FilterItem>> filterItems = new ArrayList<List<FilterItem>>();
            filterItems.add(new ArrayList<FilterItem>());

            ArrayList<String> mMetaFilterValues = epTable.GetValueList(groupId);
            for (int idx2 = 0; idx2 < mMetaFilterValues.size(); idx2++) {
                String id = mMetaFilterValues.get(idx2);
                if (id == null || id.equals(""))
                    continue;
                String title = epTable.GetFullNameFromFieldItem(groupId, id);
                FilterItem filterItem = new TrackFilterItem(id, title, FilterItem.Type.META);
                filterItems.get(0).add(filterItem);
            }
            mMetaFilterItems.put(groupId, filterItems);
        } else if (groupId.equals("day")) {

            List<List<FilterItem>> filterItems = new ArrayList<List<FilterItem>>();
            filterItems.add(new ArrayList<FilterItem>());

            filterItems.get(0).add(new TimeFilterItem("mae", "Morning", R.drawable.menu_coffee_sel, "00:00:00##-##11:59:59", (timeFilterIsActive("00:00:00##-##11:59:59"))));
            filterItems.get(0).add(new TimeFilterItem("mae", "Afternoon", R.drawable.menu_sun_sel, "12:00:00##-##16:59:59", (timeFilterIsActive("12:00:00##-##16:59:59"))));
            filterItems.get(0).add(new TimeFilterItem("mae", "Evening", R.drawable.menu_moon_sel, "17:00:00##-##23:59:59", (timeFilterIsActive("17:00:00##-##23:59:59"))));

            ArrayList<String> dateArray;
            dateArray = ((AgendaTable) getTable(0)).GetDays();

            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat newFormat = new SimpleDateFormat("EEE MMM dd");

            // The second row is added only when there are days, so get(1) in the loop always
            // exists.
            if (dateArray.size() > 0)
                filterItems.add(new ArrayList<FilterItem>());
            for (int idx=0; idx < dateArray.size(); idx++)
            {

                String dateStr = dateArray.get(idx);

                // display day format string
                Date date;
                try {
                    // Dates are read as yyyy-MM-dd and shown as short weekday, month and day; an
                    // unparsable string is titled with the current date while its id keeps the raw
                    // string.
                    date = myFormat.parse(dateStr);
                } catch (Exception e) {
                    date = new Date();
                }

                String title = newFormat.format(date);
                FilterItem filterItem = new TimeFilterItem(dateStr, title, R.drawable.menu_schedule_sel, dateStr, (dayFilterIsActive(dateStr)));
                filterItems.get(1).add(filterItem);

            }
            mMetaFilterItems.put(groupId, filterItems);
        }
        else {
            super.setupMetaFilters(secondaryFilter);
        }
    }

    private boolean canDisplayNow() {
        // True only when today's date string is one of the days GetDays returns.
        String currentDate = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD);
        ArrayList<String> conferenceDays = ((AgendaTable)getTable(0)).GetDays();
        return conferenceDays.contains(currentDate);
    }

    private boolean canDisplayFuture() {
        String currentDate = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD);
        ArrayList<String> conferenceDays = ((AgendaTable)getTable(0)).GetDays();
        if (conferenceDays.size() == 0)
            return false;
        // The last entry of GetDays is taken as the final day; future is offered while
        // CompareDate2 of today against it is negative.
        String lastConfDate = conferenceDays.get(conferenceDays.size() - 1);
        if (EPUtility.CompareDate2(currentDate, lastConfDate) < 0)
            return true;
        else
            return false;

    }

    @Override
    protected void processPrimaryFilters(FilterItem filterItem)
    {
        // For "now" and "future" the saved profile value is applied when the mode can be shown,
        // otherwise the item is disabled; an active item turns its own mode on and the other off.
        if (filterItem.mId.equals("now")) {

            if (canDisplayNow()) {
                UserProfileItem item = App.data().getUserProfile().GetItem("agenda", "filter", "now");
                if (item != null && item.GetVal().equals("true")) {
                    setNowActive(true);
                } else {
                    setNowActive(false);
                }
            } else {
                filterItem.disable();
            }

            if (filterItem.mActive)
            {
                // If the conference has begun, show the current day and time...
                String currentDay = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD);
                if (!getDateArray().contains(currentDay)) {
                    setNowActive(false);
                }

                setNowActive(true);
                setFutureActive(false);
            } else {
                setNowActive(false);
            }
        } else if (filterItem.mId.equals("future")) {

            if (canDisplayFuture()) {
                UserProfileItem item = App.data().getUserProfile().GetItem("agenda", "filter", "future");
                if (item != null && item.GetVal().equals("true")) {
                    setFutureActive(true);
                } else {
                    setFutureActive(false);
                }
            } else {
                filterItem.disable();
            }

            if (filterItem.mActive)
            {
                setNowActive(false);
                setFutureActive(true);
            } else {
                setFutureActive(false);
            }
        } else {
            super.processPrimaryFilters(filterItem);
        }
    }

    protected void setNowActive(boolean bNowActive) {
        // Turning on clears then adds, so the set holds a single "now" value, the timestamp at the
        // time of the call; the profile entry keeps it across sessions, and turning off removes
        // both.
        AgendaSelectorSet agendaSelectorSet = (AgendaSelectorSet)getTable(0).getCurrentSelectorSet();
        if (bNowActive) {
            agendaSelectorSet.clearExtendedMode("now");
            String curDateTime = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
            agendaSelectorSet.addExtendedMode("now",curDateTime);

            // Store in persistent user profile
            UserProfile up = App.data().getUserProfile();
            up.AddWithPerm("priv" ,getTable(0).getTableName(), "filter", "now", "0", "store", "true");

        } else {
            agendaSelectorSet.clearExtendedMode("now");
            agendaSelectorSet.removeExtendedMode("now", null);

            // Remove from persistent user profile
            UserProfile up = App.data().getUserProfile();
            up.Remove(getTable(0).getTableName(), "filter", "now");

        }
    }

    protected void setFutureActive(boolean bFutureActive) {
        // Mirrors setNowActive for the "future" mode and its profile entry.
        AgendaSelectorSet agendaSelectorSet = (AgendaSelectorSet)getTable(0).getCurrentSelectorSet();
        if (bFutureActive) {
            agendaSelectorSet.clearExtendedMode("future");
            String curDateTime = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);
            agendaSelectorSet.addExtendedMode("future",curDateTime);

            // Store in persistent user profile
            UserProfile up = App.data().getUserProfile();
            up.AddWithPerm("priv" ,getTable(0).getTableName(), "filter", "future", "0", "store", "true");

        } else {
            agendaSelectorSet.clearExtendedMode("future");
            agendaSelectorSet.removeExtendedMode("future", null);

            // Remove from persistent user profile
            UserProfile up = App.data().getUserProfile();
            up.Remove(getTable(0).getTableName(), "filter", "future");

        }
    }

    protected void addSelectorDayTime(AgendaSelectorSet agendaSelectorSet, String fieldName, FilterItem filterItem)
    {
        // A "mae" item uses its time range as the value and "mae" as the field; a "day" item uses
        // its id, the date string.
        String fieldVal = filterItem.mId;

        if (fieldVal.equals("mae"))
        {
            fieldVal = ((TimeFilterItem) filterItem).mTimeValue;
            fieldName = "mae";
        } else if (fieldVal.equals("day")) {
            fieldVal = ((TimeFilterItem) filterItem).mId;
            fieldName = "day";
        }

        String val = "";
        // With stored settings the current selection comes from the profile; otherwise it comes
        // from the selector set.
        if (bStoreSettings) {
            UserProfileItem item = App.data().getUserProfile().GetItem(getTable(0).getTableName(), "filter", fieldName);
            if (item != null)
                val = item.GetVal();
        } else {
            val = agendaSelectorSet.GetValue(fieldName);
        }
        filterItem.mActive = true;
        ArrayList<String> selectedList = new ArrayList(Arrays.asList(val.split(";")));
        selectedList.remove("");
        if (!selectedList.contains(fieldVal)) {
            selectedList.add(fieldVal);
        }
        // The value is added to the set's extended modes for this field, and that whole mode value
        // is what gets stored in the profile.
        agendaSelectorSet.addExtendedMode(fieldName, fieldVal);

        if (bStoreSettings)
            storeSecondaryFilterState(getTable(0).getTableName(), "filter", fieldName, agendaSelectorSet.getExtendedMode(fieldName));

        // Time and date items both belong to the "day" secondary filter, so adding either marks it
        // active.
        setSecondaryFilter("day", true);
    }

    @Override
    protected void addSelector(String fieldName,  FilterItem filterItem)
    {
        String fieldVal = filterItem.mId;

        // Day and time-of-day items are handled here and also turn off the now mode; other fields
        // go to the base class.
        if (fieldName.equals("day") || fieldVal.equals("mae")) {

            AgendaSelectorSet agendaSelectorSet = (AgendaSelectorSet) getTable(0).getCurrentSelectorSet();

            if (fieldVal.equals("mae")) {

                addSelectorDayTime(agendaSelectorSet, fieldName, filterItem);
                setNowActive(false);

            } else if (fieldName.equals("day")) {

                addSelectorDayTime(agendaSelectorSet, fieldName, filterItem);
                setNowActive(false);
            }
        } else {

            super.addSelector(fieldName, filterItem);

        }
    }

    @Override
    protected void removeSelector(String fieldName, FilterItem filterItem)
    {
        String fieldVal = filterItem.mId;

        if (fieldName.equals("day") || fieldVal.equals("mae")) {
            // Removes one value from the extended mode, but deletes the whole profile entry for
            // that field.
            AgendaSelectorSet agendaSelectorSet = getSelectorSet();

            if (fieldVal.equals("mae")) {

                String timeValue = ((TimeFilterItem)filterItem).mTimeValue;
                agendaSelectorSet.removeExtendedMode("mae", timeValue);

                // Remove from persistent user profile
                App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", "mae");

            } else if (fieldName.equals("day")) {

                String dateValue = ((TimeFilterItem)filterItem).mId;
                agendaSelectorSet.removeExtendedMode("day", dateValue);

                // Remove from persistent user profile
                App.data().getUserProfile().Remove(getTable(0).getTableName(), "filter", "day");

            }

            // The "day" secondary filter is marked inactive only when the set has no extended
            // modes left.
            if (agendaSelectorSet.getExtendedModes().size() == 0) {
                setSecondaryFilter("day",false);
            }
        } else {

            super.removeSelector(fieldName, filterItem);

        }
    }
}
