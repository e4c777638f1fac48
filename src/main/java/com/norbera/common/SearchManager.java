/*
 * Parses a user's search text into find and exclude term lists, then runs one of three lookups
 * against a table obtained from App.data(): a full search, an exact search or word autocomplete. A
 * full search parses the text, resets the limits and posts message 0 to searchMsgHandler. Its
 * handleMessage runs SearchTable for that table index and then tells every registered
 * SearchManagerHandler SearchComplete. Exact search and autocomplete go to the data index manager
 * with this object as callback. ExactSearchResults and AutoCompleteResults store the results in
 * fields and post a notify step to the main looper, which forwards them to every handler.
 * GetSearchQuery and SearchTable read tableList by index, so SetTableName must have been called
 * before them.
 */
package com.norbera.common;

import android.os.Handler;
import android.os.Message;

import com.norbera.common.Manager.DataIndexMgrHandler;
import com.norbera.common.Table.DataIndexTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchManager implements DataIndexMgrHandler
{
	// Constants
	private static final int MAX_NUMBER_RESULTS = 10;
	private static final String TAG = "SearchManager";

	// Variables
	protected String searchTerm;
	protected String tableName;
	/**
	 * Holds at most one table name, because SetTableName clears it before adding one; its
	 * positions are the table indexes used by maxList, priorityList and the message what value.
	 */
	private ArrayList<String> tableList = new ArrayList<String>();
	protected String lastSearchTerm = "";
	/**
	 * Parsed again in GetAutoComplete and compared with the current terms; when they match,
	 * lastSuccessfulSearchIdList is handed to autocomplete.
	 */
	protected String lastSuccessfulSearchTerm = "";
	protected String curWord = "";
	protected String acText = "";
	protected String esText = "";
	/**
	 * Filled by ScanSearchTerm(String). SearchTable clears find and exclude after a data index
	 * hit, so they hold the last parse only until a search runs.
	 */
	protected ArrayList<String> find = new ArrayList<String>();
	protected ArrayList<String> required = new ArrayList<String>();
	protected ArrayList<String> exclude = new ArrayList<String>();
	protected boolean bUseSelectorSet = false;
	protected boolean bUseWhereInList = false;
	/**
	 * Null when Search was given no list.
	 */
	protected ArrayList<String> whereInList = null;
	/**
	 * Result ids of the last full search. GetTableSearch fills it inside SearchTable and
	 * ResetSearchParameters clears it; GetIdList returns this same list object.
	 */
	protected ArrayList<String> idList = new ArrayList<String>();
	protected ArrayList<String> lastSuccessfulSearchIdList = new ArrayList<String>();
	/**
	 * Starts with one entry, as does priorityList (see the constructor).
	 */
	private ArrayList<Integer> maxList = new ArrayList<Integer>();
	private ArrayList<Boolean> priorityList = new ArrayList<Boolean>();
	/**
	 * Space-separated tokens of the last autocomplete input, kept so that AutoCompleteResults can
	 * rebuild full phrases from them.
	 */
	private ArrayList<String> splitList = new ArrayList<String>();
	protected ArrayList<String> wordList = new ArrayList<String>();
	protected ArrayList<String> resultsList = new ArrayList<String>();
	protected String resultsQuery = "";

	/**
	 * Copies the handlers into a new list, so later changes to the caller's list do not change who
	 * is notified. Seeds one slot in priorityList and maxList so ResetSearchParameters can set
	 * index 0.
	 */
	public SearchManager(ArrayList<SearchManagerHandler> handlers)
	{
		searchHandlers = new ArrayList<SearchManagerHandler>();
		for (int i = 0; i < handlers.size(); i++)
		{
			searchHandlers.add(handlers.get(i));
		}
		priorityList.add(false);
		maxList.add(1000000);
	}

	public ArrayList<String> GetIdList()
	{
		return idList;
	}

	/**
	 * tableList.get(0) throws on an empty list, so SetTableName must come first. Returns an empty
	 * string when the table is not found.
	 */
	public String GetSearchQuery()
	{
		String query = "";

		EPTable eptable = App.data().getTable(tableList.get(0));
		if (eptable != null)
		{
			query = eptable.GetTableSearchQuery();
		}

		return query;
	}

	public void SetTableName(String table)
	{
		tableName = table;

		tableList.clear();

		tableList.add(table);
	}

	/**
	 * whereInList counts as in use only when it has at least one entry; null and empty both clear
	 * the flag. The table search itself runs later, when searchMsgHandler handles message 0 on its
	 * looper.
	 */
	public void Search(String search, ArrayList<String> whereInList)
	{
		if (whereInList != null && whereInList.size() > 0)
		{
			this.bUseWhereInList = true;
		}
		else
		{
			this.bUseWhereInList = false;
		}
		this.whereInList = whereInList;

		PrepSearch(search);

		ResetSearchParameters();

		searchMsgHandler.sendEmptyMessage(0);
	}

	/**
	 * Returns false when no request is sent: a bare + or - as the last token, any excluded term,
	 * or an empty single token. Otherwise it starts an asynchronous autocomplete whose words
	 * arrive in AutoCompleteResults.
	 */
	@SuppressWarnings(
	{ "static-access" })
	public boolean GetAutoComplete(String search)
	{
		// Get auto complete words starting with this search text

		String sTable = "";
		if (tableList.size() > 0)
		{
			sTable = tableList.get(0);
		}
		if (sTable.length() == 0)
		{
			// Default to agenda table
			sTable = "agenda";
		}

		EPTable table = App.data().getTable(sTable);

		this.curWord = search;

		// Limit -1 keeps trailing empty strings, so "red " gives ["red", ""] and the trailing
		// space stays visible in splitList.
		String[] array = curWord.split("\\ ", -1);
		splitList.clear();
		splitList = new ArrayList<String>(Arrays.asList(array));

		if (splitList.size() > 0)
		{
			String keyword = splitList.get(splitList.size() - 1);
			if (keyword.equals("+") || keyword.equals("-"))
			{
				return false;
			}

			// Copy the last search terms
			ScanSearchTerm(this.curWord);
			if (this.exclude.size() > 0)
			{
				// Data index table will return no results for exclude search
				return false;
			}
			// Determine if all of the previous search params match the last
			// successful search (if they do, then we can call the dataindex
			// manager autocomplete and pass in the last search id list...that
			// way we can short circuit a lot of stuff in getautocomplete)
			boolean bFullSearchMatchesAutoComplete = false;
			if (table.WillRunDataIndexSearch(this.find, this.required, this.exclude))
			{
				ArrayList<String> find2 = new ArrayList<String>();
				ArrayList<String> required2 = new ArrayList<String>();
				ArrayList<String> exclude2 = new ArrayList<String>();
				this.ScanSearchTerm(lastSuccessfulSearchTerm, find2, required2, exclude2);
				// Reuse is allowed when both parses have the same number of find terms, all but
				// the last are equal, and the current last term contains the previous last one.
				// Example: previous "red car" and current "red cars" give equal "red", and
				// "cars".indexOf("car") is 0, so the match holds.
				if (this.find.size() == find2.size())
				{
					bFullSearchMatchesAutoComplete = true;

					for (int idx = 0; idx < this.find.size() - 1; idx++)
					{
						if (!this.find.get(idx).equals(find2.get(idx)))
						{
							bFullSearchMatchesAutoComplete = false;
						}
					}

					int index = this.find.get(this.find.size() - 1).indexOf(find2.get(find2.size() - 1));
					if (index == -1)
					{
						bFullSearchMatchesAutoComplete = false;
					}
				}
			}
			// Stays null unless the reuse test above passed.
			ArrayList<String> idList = null;
			if (bFullSearchMatchesAutoComplete)
				idList = this.lastSuccessfulSearchIdList;

			// If we have a space after the last word we should start a new
			// word...
			if (search.charAt(search.length() - 1) == ' ')
			{
				keyword = "";
			}

			// If there is a zero length search term then skip this one
			if (keyword.length() == 0 && splitList.size() <= 1)
			{
				return false;
			}

			// Run the autocomplete to get a list of possible words
			App.data().getDataIndexMgr().AutoComplete(tableName, keyword, splitList, idList, search, this);
		}

		return true;
	}

	/**
	 * Sets searchTerm and parses it first, so the find and exclude lists handed to ExactSearch
	 * hold the conditioned terms of exactsearch. Results return through ExactSearchResults.
	 */
	public void RunExactSearch(String exactsearch, ArrayList<String> whereInList)
	{

		searchTerm = exactsearch;

		PrepSearch(exactsearch);

		App.data().getDataIndexMgr().ExactSearch(tableName, exactsearch, find, exclude, this);

	}

	/**
	 * Searches the table at idx using the parsed term fields and returns how many ids
	 * GetTableSearch left in idList.
	 */
	protected int SearchTable(int idx, String search, boolean priority)
	{
		EPTable table = App.data().getTable(tableList.get(idx));

		DataIndexTable dataIndexTable = (DataIndexTable) App.data().getTable("dataindex");

		// check for parent selector and remove it (search all children)
		boolean bResetParent = false;
		// Parent and date selectors are removed for the search and put back afterwards. Parent is
		// restored with an empty value, while date gets its saved value back.
		if (table.isSelectorSet("parent"))
		{
			bResetParent = true;
			table.clearSelector("parent");
		}
		// Check for date selector
		String curDayStr = "";
		if (table.isSelectorSet("date"))
		{
			curDayStr = table.GetSelectorValue("date");
			table.clearSelector("date");
		}

		// Computed after parent and date are removed, so only the remaining selectors count.
		bUseSelectorSet = !table.getCurrentSelectorSet().Empty();

		// Try a full text data index search first (if there is one)
		ArrayList<String> idList2 = new ArrayList<String>();
		int nRes = 0;
		if (dataIndexTable.DataIndexExists(tableList.get(idx)))
		{
			if (table.WillRunDataIndexSearch(find, required, exclude))
			{
				ArrayList<String> find2 = new ArrayList<String>();
				// Lowercased copies go to the data index; the member lists keep their original
				// case.
				for (int idx2 = 0; idx2 < find.size(); idx2++)
				{
					find2.add(find.get(idx2).toLowerCase());
				}
				ArrayList<String> exclude2 = new ArrayList<String>();
				for (int idx2 = 0; idx2 < exclude.size(); idx2++)
				{
					exclude2.add(exclude.get(idx2).toLowerCase());
				}

				// A one-element array serves as an out parameter that ExactSearch2 fills with the
				// where-in query.
				String[] whereInQuery = new String[1];
				nRes = dataIndexTable.ExactSearch2(tableList.get(idx), find2, exclude2, whereInQuery);
				if (nRes > 0)
				{
					// Applied only when there are hits, and removed again by ClearWhereInQuery
					// before returning.
					table.SetWhereInQuery(whereInQuery[0]);
				}
			}
		}
		ArrayList<String> whereInList = null;
		// If there were results then don't
		// do the search for find and
		// excluded
		if (nRes > 0)
		{
			// After a data index hit, the member lists themselves are emptied, so GetTableSearch
			// filters by the where-in query and the required terms instead of the find and exclude
			// words.
			find.clear();
			exclude.clear();
		}
		// Passes the list stored by Search and a local null list; the matching ids go into idList.
		table.GetTableSearch(find, required, exclude, idList, this.whereInList, whereInList, table.GetTableSearchFields(), 1000000, 0, false, bUseSelectorSet, true);

		// Restore parent selector
		if (bResetParent)
		{
			table.AddSelector("parent", "");
		}
		// Restore date selector
		if (curDayStr.length() > 0)
		{
			table.AddSelector("date", curDayStr);
		}

		table.ClearWhereInQuery();

		return idList.size();
	}

	/**
	 * Notifies every handler whatever idx or the result count is; handlers read the ids through
	 * GetIdList.
	 */
	void RunSearchTableComplete(int idx, int nResults)
	{

		{
			for (int i = 0; i < searchHandlers.size(); i++)
			{
				searchHandlers.get(i).SearchComplete();
			}

			return;
		}

	}

	void RunSearchTable(int idx)
	{

		// Does nothing, not even SearchComplete, when idx is past the table list or the search
		// term is empty.
		if (idx < tableList.size() && !(this.searchTerm.isEmpty()))
		{
			int nResults = SearchTable(idx, searchTerm, priorityList.get(idx));

			RunSearchTableComplete(idx, nResults);
		}

	}

	void PrepSearch(String search)
	{
		searchTerm = search;

		ScanSearchTerm(searchTerm);
	}

	/**
	 * Reruns with the terms from the previous parse, since it does not call PrepSearch.
	 */
	public void Search()
	{
		ResetSearchParameters();

		searchMsgHandler.sendEmptyMessage(0);

	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * this SearchManager; msg.what is the table index.
	 */
	public Handler searchMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			RunSearchTable(msg.what);

		}
	};

	void SearchIndex(int idx)
	{
		// Runs the table at idx about 10 ms later through the same handler.
		searchMsgHandler.sendEmptyMessageDelayed(idx, 10);
	}

	protected void ResetSearchParameters()
	{
		LogUtil.i(TAG, "ResetSearchParameters");
		// idList is cleared inside the loop, so with no table set it keeps its old ids.
		for (int idx = 0; idx < tableList.size(); idx++)
		{
			maxList.set(idx, MAX_NUMBER_RESULTS);
			priorityList.set(idx, true);
			idList.clear();
		}
	}

	protected void ScanSearchTerm(String search)
	{
		ScanSearchTerm(search, this.find, this.required, this.exclude);
	}
	
	// This parses the user input search string
	// Will be using this to build and SQL query later so it must be pretested
	// and have a clean string
	protected void ScanSearchTerm(String search, ArrayList<String> find, ArrayList<String> required, ArrayList<String> exclude)
	{
		// Null or empty input returns before the lists are cleared, so they keep their previous
		// contents. required is cleared here but never filled.
		if (search == null)
			return;

		if (search.length() == 0)
			return;

		String search2 = search;
		find.clear();
		exclude.clear();
		required.clear();

		// Get doublequoted search strings first
		try
		{
			// Each double-quoted phrase becomes one find entry, without its quotes.
			Pattern MY_PATTERN = Pattern.compile("\"([^\"]*)\"");
			Matcher m = MY_PATTERN.matcher(search);
			while (m.find())
			{
				find.add(m.group(1));
			}
		}
		catch (Exception e)
		{
			// Just ignore this exception (it could be the regular expression)
		}

		// Remove the quoted terms from the rest and condition each one
		for (int i = 0; i < find.size(); i++)
		{
			// The phrase is removed as typed, before it is conditioned, because the replace must
			// match the raw text. Example: "\"new york\" -rain sun" leaves " -rain sun", giving
			// find [new york, sun] and exclude [rain].
			search2 = search2.replace("\"" + find.get(i) + "\"", "");
			search = find.get(i);
			find.set(i, EPUtility.ConditionSearchTermForQuery(search));
		}

		// Runs of spaces produce empty tokens; those and a bare - are dropped by the length checks
		// below.
		String[] words = search2.split(" ");
		for (int i = 0; i < words.length; i++)
		{
			if (words[i].startsWith("-"))
			{
				search = words[i].substring(1);

				if (search.length() > 0)
				{
					exclude.add(EPUtility.ConditionSearchTermForQuery(search));
				}
			}
			else
			{
				search = words[i];

				if (search.length() > 0)
				{
					find.add(EPUtility.ConditionSearchTermForQuery(search));
				}
			}
		}
	}

	/**
	 * The values are stored in fields and read only when the posted runnable runs on the main
	 * looper. A second call before then replaces what both notifications see.
	 */
	public void ExactSearchResults(String output, String text)
	{
		esText = text;

		resultsQuery = output;

		Handler sendMsgHandler = new Handler(App.getAppContext().getMainLooper());

		Runnable resultsRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				NotifyExactSearch();
			}
		};

		sendMsgHandler.post(resultsRunnable);
	}

	// Use this for word-word search
	public void AutoCompleteResults(ArrayList<String> input, String text)
	{
		acText = text;

		wordList.clear();
		wordList.ensureCapacity(input.size());
		int idx;
		String tmp;
		// With a trailing space in curWord, every typed token is kept and each word is appended.
		// With several tokens, the last partial word is replaced: curWord "red ca" and input [car,
		// cat] give "red car" and "red cat". A single token yields the words unchanged.
		if (splitList.size() >= 1 && curWord.charAt(curWord.length() - 1) == ' ')
		{
			for (idx = 0; idx < input.size(); idx++)
			{
				tmp = EPUtility.CreateSeparatedString(splitList, " ", false);
				tmp = tmp + " " + input.get(idx);
				wordList.add(tmp);
			}
		}
		else if (splitList.size() > 1)
		{
			List<String> listhold = splitList.subList(0, splitList.size() - 1);
			ArrayList<String> newList = new ArrayList<String>();
			newList.addAll(listhold);

			for (idx = 0; idx < input.size(); idx++)
			{
				tmp = EPUtility.CreateSeparatedString(newList, " ", false);
				tmp = tmp + " " + input.get(idx);
				wordList.add(tmp);
			}
		}
		else
		{
			for (idx = 0; idx < input.size(); idx++)
			{
				wordList.add(input.get(idx));
			}
		}

		// Force this to happen on main thread so that we can avoid an
		// exception...
		Handler sendMsgHandler = new Handler(App.getAppContext().getMainLooper());

		Runnable resultsRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				NotifyAutoComplete();
			}
		};

		sendMsgHandler.post(resultsRunnable);
	}

	protected void NotifyAutoComplete()
	{

		for (int i = 0; i < searchHandlers.size(); i++)
		{
			searchHandlers.get(i).AutoCompleteResults(wordList, acText);
		}
	}

	protected void NotifyExactSearch()
	{

		for (int i = 0; i < searchHandlers.size(); i++)
		{
			searchHandlers.get(i).ExactSearchResults(resultsQuery, esText);
		}
	}

	/**
	 * Declared as null, but Java runs field initializers before the constructor body, so the list
	 * assigned in the constructor is the one kept.
	 */
	protected ArrayList<SearchManagerHandler> searchHandlers = null;

	/**
	 * AutoCompleteResults and ExactSearchResults are delivered on the main looper; SearchComplete
	 * arrives on searchMsgHandler's looper.
	 */
	public static interface SearchManagerHandler extends DataIndexMgrHandler
	{
		public void AutoCompleteResults(ArrayList<String> words, String text);

		public void ExactSearchResults(String query, String text);

		public void SearchComplete();
	}

}
