/*
 * Runs a free-text search over a fixed list of tables (speakers, agenda, media, exhibitors,
 * members, mediaext) and keeps one id list and one title per table, which callers read by group
 * position. search() parses the term into find and exclude lists, then posts message 0 to
 * mSearchHandler. Each message searches one table, and runSearchTableComplete either repeats that
 * table without the priority fields or posts the next index, so tables are searched one at a time
 * through the handler. Per-table state lives in parallel lists indexed by table position, which
 * addTables (reached through applyFilters) must fill before search or onPause runs.
 */
package com.norbera.common.DataSources;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.Toast;

import com.norbera.common.Adapter.SearchAdapter;
import com.norbera.common.App;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.Table.DataIndexTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Searches several tables one after another and groups the results per table.
 */
public class SearchDataSource extends EPFilterDataSource {

    /**
     * Starting cap on ids fetched per table, and also the count below which a priority pass over a
     * table is retried over its full search fields.
     */
    private static final int MAX_NUMBER_RESULTS = 10;

    /**
     * One timestamp list per table, indexed like mTableList and filled together with mWhereInList
     * when a primary filter is active.
     */
    private ArrayList<ArrayList<String>> mTsListList = new ArrayList<ArrayList<String>>();
    private SearchAdapter.SearchInterface   mSearchInterface;
    /**
     * True while the chained search started by search() is running; runSearchTableComplete uses it
     * to decide whether to move on to the next table or finish after one.
     */
    private boolean bPerformingAllIndexSearch = false;
    private String  mInitWithSearch = "";
    private String  mSearchTerm = "";
    /**
     * Holds the term scanSearchTerm last parsed, so prepSearch can skip parsing again when the
     * same term is searched twice.
     */
    private String  mLastSearchTerm = "";
    private ArrayList<String>   mTableList;
    private ArrayList<String>   mTitleList;
    /**
     * Quoted phrases and loose words that results should match, each conditioned for queries;
     * rebuilt by scanSearchTerm.
     */
    private ArrayList<String>   mFindList = new ArrayList<String>();
    private ArrayList<String>   mRequiredList = new ArrayList<String>();
    /**
     * Words typed with a leading minus, stored without the minus.
     */
    private ArrayList<String>   mExcludeList = new ArrayList<String>();
    /**
     * Per-table cap passed to the table search; it is raised after each pass, so a later search of
     * the same table can return more ids.
     */
    private ArrayList<Integer>  mMaxList;
    /**
     * Per-table flag: true searches only the table's priority fields. resetSearchParameters sets
     * it for every table, and it is switched off once a priority pass returns too few ids.
     */
    private ArrayList<Boolean>  mPriorityList;
    /**
     * Result count per table index from the current search, summed by trackSearch; cleared
     * whenever a new term is set.
     */
    private SparseArray<Integer> mNumResultsArray = new SparseArray<Integer>();

	/**
	 * Each message's what field is the index of the table to search, so posting messages
	 * serialises the per-table searches on the thread that created this object.
	 */
	public Handler mSearchHandler = new Handler() {
		public void handleMessage(Message msg) {
			runSearchTable(msg.what);
		}	    	
    };

    protected SearchDataSource(Context context, String urn, SearchAdapter.SearchInterface search,
                          EPFilterDataSource.EPFilterDataSourceInterface anInterface) {
        super(context, urn, anInterface);
        mSearchInterface = search;
    }

    /**
     * Calls init() before returning, so callers receive an initialised instance.
     */
    public static SearchDataSource create(Context context, String urn, SearchAdapter.SearchInterface search,
                                     EPFilterDataSource.EPFilterDataSourceInterface filterDataSourceInterface)
    {
        SearchDataSource pDataSource = new SearchDataSource(context,urn,search,filterDataSourceInterface);
        pDataSource.init();
        return pDataSource;
    }

    /**
     * Clears the where-in and additional where-in restrictions on every table in mTableList; the
     * list must already be built, since a null list would throw here.
     */
    public void onPause()
    {
        super.onPause();
        for (int idx=0; idx<mTableList.size(); idx++)
        {
            EPTable table = App.data().getTable(mTableList.get(idx));
            table.clearWhereIn();
            table.clearAdditionalWhereIn();
        }
    }
    @Override
    protected String getIdListQuery() {
        return null;
    }
    @Override
    public String getTableName(int groupPosition) {
        // Positions past the end, or any position before the list is built, give an empty name.
        if (mTableList == null)
            return "";
        if (mTableList.size() <= groupPosition)
            return "";
        return mTableList.get(groupPosition);
    }
    @Override
    protected void applyFilters()
    {
        // build the list of searchable tables
        addTables();
    }
    /**
     * Builds the table list only when it is empty, so repeated applyFilters calls keep the
     * existing ids and caps. The order of the add calls sets the group order, and each per-table
     * list is then sized to match it.
     */
    private void addTables()
    {
        if (mTableList == null)
            mTableList = new ArrayList<>();
        if (mTableList.size() == 0)
        {
            LayoutXml layoutXml = App.getManifest().getLayoutXml();
            DefinesLayout definesLayout = layoutXml.GetLayout();

            if (mTitleList == null)
                mTitleList = new ArrayList<>();
            addSpeakers();
            addAgenda(definesLayout);
            addMedia();
            addExhibitors();
            addMembers();
            addJournal();
            // One empty id list and one timestamp list per table, so later lookups by table index
            // stay in range.
            mIdListList = new ArrayList<>();
            for (int idx = 0; idx < mTableList.size(); idx++) {
                mIdListList.add(new ArrayList<String>());
            }

            mTsListList = new ArrayList<ArrayList<String>>();
            for (int idx = 0; idx < mTableList.size(); idx++) {
                mTsListList.add(new ArrayList<String>());
            }

            if (mMaxList == null)
                mMaxList = new ArrayList<>();
            if (mPriorityList == null)
                mPriorityList = new ArrayList<>();

            // Caps start at MAX_NUMBER_RESULTS with priority off; resetSearchParameters turns
            // priority on before each search.
            for (int idx = 0; idx < mTableList.size(); idx++)
            {
                mMaxList.add(MAX_NUMBER_RESULTS);
                mPriorityList.add(false);
            }
        }
    }
    void addAgenda(DefinesLayout definesLayout)
    {
        mTableList.add("agenda");
        String title = definesLayout.GetLayoutTitleFromActivityName("Agenda");
        // A blank layout title or the literal "Program" falls back to the localized string with id
        // 91.
        if (title.equals("") || title.equals("Program"))
            title = EPLocal.getString(91);
        mTitleList.add(title);
    }

    private void addSpeakers()
    {
        mTableList.add("speakers");
        String title = App.data().defines().getActivityTitle("Speakers");
        mTitleList.add(title);
    }
    private void addExhibitors()
    {
        mTableList.add("exhibitors");
        String title = App.data().defines().getActivityTitle("Expo");
        mTitleList.add(title);
    }
    private void addMedia()
    {
        mTableList.add("media");
        String mediaTitle = App.data().defines().getActivityTitle("Media");
        mTitleList.add(mediaTitle);
    }
    private void addMembers()
    {
        mTableList.add("members");
        String title = App.data().defines().getActivityTitle("Members");
        mTitleList.add(title);
    }
    private void addJournal()
    {
        mTableList.add("mediaext");
        mTitleList.add("Articles");
    }

	public void setInitialSearch(String initWithSearch)
	{
		mInitWithSearch = initWithSearch;
	}
    /**
     * Clears the per-table counts so that trackSearch sums only results for the new term.
     */
    public void setSearchTerm(String searchTerm)
    {
        mSearchTerm = searchTerm;
        mNumResultsArray.clear();
    }

    public String getSearchTerm()
    {
        return mSearchTerm;
    }
    @Override
    public void buildIdList()
    {
        // Empties the inherited where-in list; a search starts only when the term has
        // non-whitespace text.
        clearWhereInList();
        if (!getSearchTerm().trim().equals(""))
            search();
    }
    /**
     * Resets caps, priorities and id lists first. A non-blank term is parsed and message 0 is
     * posted, so searching starts with the first table on a later handler turn; a blank term only
     * empties every group and refreshes the list.
     */
    public void search()
    {
        resetSearchParameters();

        if (!mSearchTerm.trim().equals("")) {
            prepSearch(mSearchTerm);
            bPerformingAllIndexSearch = true;
            // Shows the first table's title because the chain always starts at index 0.
            mSearchInterface.showActivityIndicator(mTitleList.get(0));

            mSearchHandler.sendEmptyMessage(0);
        }
        else
        {
            for (int idx=0; idx<mIdListList.size(); idx++)
                mIdListList.get(idx).clear();
            mSearchInterface.updateList();
        }
    }
    /**
     * Every table goes back to a cap of 10 with priority search on, and its id list is emptied
     * before the first pass.
     */
    public void resetSearchParameters()
    {
        for (int idx=0; idx<mTableList.size(); idx++) {
            mMaxList.set(idx, MAX_NUMBER_RESULTS);
            mPriorityList.set(idx,true);
            mIdListList.get(idx).clear();
        }
        mSearchInterface.updateList();
    }

    private void prepSearch(String search)
    {
        mSearchTerm = search;
        if (!mLastSearchTerm.equals(mSearchTerm)) {
            scanSearchTerm(mSearchTerm);
            mLastSearchTerm = mSearchTerm;
        }
    }

    /**
     * Splits the term into quoted phrases and loose words. Example: the input "red car" bus -tram
     * gives the find list [red car, bus] and the exclude list [tram] before conditioning. Phrases
     * are taken first and cut from the remaining text so their words are not added again.
     */
    private void scanSearchTerm(String search)
    {
        String term = search;
        mFindList.clear();
        mExcludeList.clear();
        mRequiredList.clear();

        //	in quotes? entire phrase ("...")
        Pattern p = Pattern.compile("\"([^\"]*)\"");
        Matcher m = p.matcher(search);
        while (m.find())
            mFindList.add(m.group(1));

        for (int i=0; i<mFindList.size(); i++)
        {
            // The raw phrase is removed with its quotes before it is conditioned, because replace
            // must match the text exactly as typed.
            term = term.replace("\"" + mFindList.get(i) + "\"", "");
            mFindList.set(i,EPUtility.ConditionSearchTermForQuery(mFindList.get(i)));
        }

        //	then any other words, which will search independently of one another
        String [] array = term.split(" ");
        // Splitting on single spaces leaves empty strings where spaces repeat or a phrase was
        // removed; the length checks below drop them.
        for (int a = 0; a < array.length; a++)
        {
            //	exclude terms? -xxx
            if (array[a].startsWith("-"))
            {
                // A lone "-" leaves an empty value and is ignored.
                String val = array[a].substring(1);
                if (val.length() > 0)
                    mExcludeList.add(EPUtility.ConditionSearchTermForQuery(val));
            }
            //	skip required terms for now +xxx
            else
            {
                //	just plain word
                String val = array[a];
                if (val.length() > 0)
                    mFindList.add(EPUtility.ConditionSearchTermForQuery(val));
            }
        }
    }

    /**
     * Indexes past the last table are ignored. Otherwise the table is searched with its current
     * priority flag, and the total id count goes to runSearchTableComplete.
     */
    private void runSearchTable(int tableIndex)
    {
        int numResults;

        if (tableIndex < mTableList.size()) {
            numResults = searchTable(tableIndex, mSearchTerm, mPriorityList.get(tableIndex), mIdListList.get(tableIndex));

            runSearchTableComplete(tableIndex,numResults);
        }
    }

    public int getIdListSize()
    {
        return mIdListList.size();
    }

    /**
     * Returns the stored id list itself, so later searches change what the caller holds.
     */
    public List<String> getIdListItem(int groupIdx)
    {
        return mIdListList.get(groupIdx);
    }

    public String getGroupTitle(int groupPosition)
    {
        return mTitleList.get(groupPosition);
    }

    /**
     * Appends matches to the table's id list and returns the list's total size. When the table has
     * a data index and agrees to use it, the lower-cased find and exclude words run against the
     * index first, and a hit narrows the table search with a where-in query. Priority mode
     * searches the priority fields and normal mode the full search fields, both capped by
     * mMaxList.
     */
    private int searchTable(int tableIndex, String search, boolean priority, List<String> idList)
    {
        EPTable table = EPTableFactory.getTable(mTableList.get(tableIndex));
        DataIndexTable dataIndexTable = (DataIndexTable) App.data().getTable("dataindex");

        boolean bWhereInList = retrieveWhereInListForFilterState(tableIndex);
        // The override selector set is used only when a single table is searched and its current
        // selector set is not empty.
        bUseOverrideSelectorSet = (mTableList.size() == 1) ? (!table.getCurrentSelectorSet().Empty()) : false;
        // Agenda and media results are fetched without an order-by; every other table uses one.
        boolean bUseOrderBy = (mTableList.get(tableIndex).equals("agenda") ||
                                mTableList.get(tableIndex).equals("media")) ? false : true;
        boolean bResetParent = false;
        // With agenda as the only table, a "parent" selector equal to "true" is removed for this
        // search and put back afterwards with an empty value.
        if (showSubsessions()) {
            if (table.GetSelectorValue("parent").equals("true")) {
                bResetParent = true;
                table.clearSelector("parent");
            }
        }
        ArrayList<String> whereInList = new ArrayList<String>();

        int nRes = 0;
        if (dataIndexTable.DataIndexExists(mTableList.get(tableIndex))) {
            if (table.WillRunDataIndexSearch(mFindList, mRequiredList, mExcludeList)) {
                ArrayList<String> lcFind = new ArrayList<String>();
                for (int idx = 0; idx < mFindList.size(); idx++)
                    lcFind.add(mFindList.get(idx).toLowerCase());

                ArrayList<String> lcExclude = new ArrayList<String>();
                for (int idx = 0; idx < mExcludeList.size(); idx++)
                    lcExclude.add(mExcludeList.get(idx).toLowerCase());

                // One-element array that receives the where-in query built by ExactSearch2.
                String[] whereInQuery = new String[1];
                nRes = dataIndexTable.ExactSearch2(mTableList.get(tableIndex), lcFind, lcExclude, whereInQuery);
                // The query is applied only on a positive hit count; when a primary filter is
                // active, its where-in list is added on top.
                if (nRes > 0) {
                    table.SetWhereInQuery(whereInQuery[0]);
                    if (bWhereInList)
                        table.setAdditionalWhereIn(mWhereInList);
                }
            }
        }

        //we do not modify the full mExcludeList but only pass in the exclude list
        //if the dataindex search didn't find anything

        //assume dataindex was enough to weed down search
        whereInList = null;
        ArrayList<String> exclude1 = new ArrayList<>();
        if (nRes <= 0)
            exclude1.addAll(mExcludeList);

        // Size before the search, used to measure how many ids this pass adds.
        int preSearchNumber = mIdListList.get(tableIndex).size();

        if (priority)
        {
            table.GetTableSearch(
                    mFindList,
                    mRequiredList,
                    exclude1,
                    mIdListList.get(tableIndex),
                    bWhereInList ? mWhereInList : null,
                    whereInList,
                    table.GetTablePrioritySearchFields(),
                    mMaxList.get(tableIndex),
                    0,
                    false,
                    bUseOverrideSelectorSet,
                    bUseOrderBy);

            // When the priority pass adds ids, the cap becomes the current list size.
            int newSearchResult = mIdListList.get(tableIndex).size() - preSearchNumber;
            if (newSearchResult > 0)
                mMaxList.set(tableIndex, mIdListList.get(tableIndex).size());
        }
        else
        {
            table.GetTableSearch(
                    mFindList,
                    mRequiredList,
                    exclude1,
                    mIdListList.get(tableIndex),
                    bWhereInList ? mWhereInList : null,
                    whereInList,
                    table.GetTableSearchFields(),
                    mMaxList.get(tableIndex),
                    0,
                    false,
                    bUseOverrideSelectorSet,
                    bUseOrderBy);

            // Example: with a cap of 10, four new ids and four in total give a cap of 5, while ten
            // new ids give a cap of 10.
            int newSearchResult = mIdListList.get(tableIndex).size() - preSearchNumber;
            if (newSearchResult < mMaxList.get(tableIndex))
                mMaxList.set(tableIndex,  mIdListList.get(tableIndex).size()+1);
            else
                mMaxList.set(tableIndex,  mIdListList.get(tableIndex).size());
        }

        // Restores the parent selector and then clears the where-in query, so neither carries over
        // into later searches of this table.
        if (bResetParent)
            table.AddSelector("parent", "");

        // need to clear after done
        table.ClearWhereInQuery();

        return mIdListList.get(tableIndex).size();
    }

    /**
     * Records the count and then drives the chain. During a full search, a priority pass with
     * fewer than 10 ids is retried without priority, and otherwise the next table is posted. After
     * the last table, the search is tracked, the list is refreshed, and a toast (localized string
     * 78) appears when every group is empty.
     */
    private void runSearchTableComplete(int index, int numResults)
    {
        int i;
        int sum;

        // A retried index replaces its earlier count in the SparseArray, so trackSearch adds up
        // one count per table.
        mNumResultsArray.append(index,numResults);

        if (bPerformingAllIndexSearch)
        {
            // switch off search priority
            if (numResults < MAX_NUMBER_RESULTS && mPriorityList.get(index))
            {
                mPriorityList.set(index,false);
                mSearchInterface.showActivityIndicator(mTitleList.get(index));
                searchIndex(index);
            }
            else if (++index < mTableList.size()) {
                mSearchInterface.showActivityIndicator(mTitleList.get(index));

                searchIndex(index);
            }
            else {
                bPerformingAllIndexSearch = false;
                trackSearch();
                mSearchInterface.hideActivityIndicator();
                mSearchInterface.updateList();

                sum = 0;
                // Counts the groups that hold any ids; zero means nothing was found in any table.
                for (i=0; i<mIdListList.size(); i++)
                {
                    if (mIdListList.get(i).size() > 0)
                        sum++;
                }

                if (sum == 0)
                    Toast.makeText(mContext, EPLocal.getString(78), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // switch off search priority
            if (numResults < mMaxList.get(index) && mPriorityList.get(index)) {
                // Outside the chain, a priority pass that falls short of its cap turns priority
                // off and sets the cap to the current size.
                mPriorityList.set(index, false);
                mMaxList.set(index, mIdListList.get(index).size());
            }
            trackSearch();
            mSearchInterface.hideActivityIndicator();
            mSearchInterface.updateList();
        }
    }

    @Override
    protected List<FilterItem> setupSecondaryFilters() {
        return null;
    }


    /**
     * Sums the per-table counts and records that total with the term on the user profile under
     * "global".
     */
    private void trackSearch()
    {
        UserProfile up = App.data().getUserProfile();

        String table = "global";

        int i;
        int key;
        int count = 0;
        for (i=0; i<mNumResultsArray.size(); i++)
        {
            key = mNumResultsArray.keyAt(i);
            count += mNumResultsArray.get(key);
        }

        UserProfileHelper.trackSearch(up,table,count,mSearchTerm);
    }

    /**
     * Posts the index after 10 ms instead of searching inline, so each table runs in its own
     * message after the current one returns.
     */
    public void searchIndex(int tableIndex)
    {
        mSearchHandler.sendEmptyMessageDelayed(tableIndex, 10);
    }
    /**
     * True only when agenda is the sole table; searchTable then lifts the "parent" selector.
     */
    protected boolean showSubsessions()
    {
        return ((mTableList.size() == 1) && mTableList.get(0).equals("agenda"))   ?   true : false;
    }
    public int getMaxListItem(int idx)
    {
        return mMaxList.get(idx);
    }

    public void setMaxListItem(int idx,int val)
    {
        mMaxList.set(idx,val);
    }

    /**
     * First resets the where-in state. When a primary filter is active, it fills mWhereInList and
     * this table's timestamp list with the profile's distinct values of the filter's field,
     * ordered by timestamp, and sets bUseWhereIn to true before returning it.
     */
    public boolean retrieveWhereInListForFilterState(int tableIndex)
    {
        setUseWhereInList(false);
        FilterItem filterItem = getActivePrimaryFilter();
        if (filterItem != null)
        {
            UserProfile up = App.data().getUserProfile();
            String tablename = getTableName(tableIndex);
            String fieldName = filterItem.mId;
            ArrayList<String> tsList = mTsListList.get(tableIndex);
            up.GetDistinctFieldArrayFromTypeOrderedByTs(tablename,fieldName,mWhereInList,tsList);
            bUseWhereIn = true;
        }
        return bUseWhereIn;
    }
}
