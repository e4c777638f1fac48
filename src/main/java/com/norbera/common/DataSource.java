/*
 * Holds a table name, optional where-in and metafilter lists, and the ids of rows matching a
 * search, and serves as the callback target of a SearchManager. Search hands the term and where-in
 * list to the manager, whose results come back through ExactSearchResults or SearchComplete. Both
 * callbacks replace the id list, set the searching flag and notify the handler if one is set.
 * SetSearchManager must be called before Search, because the manager starts out null.
 */
package com.norbera.common;

import android.content.Context;

import com.norbera.common.Table.EPTable;

import java.util.ArrayList;

public class DataSource implements com.norbera.common.SearchManager.SearchManagerHandler {

	protected Context context;
	public String mTableName;
	public String mSearchTerm;
	protected ArrayList<String> whereInList = null;
	protected ArrayList<String> metafilterList = null;
	/**
	 * Ids of rows matching the current search: filled by the two result callbacks, emptied by
	 * ClearSearch and read through IDInSearchResults.
	 */
	protected ArrayList<String> searchIdList;
	protected SearchManager searchManager = null;
	protected DataSourceHandler dataHandler = null;
	protected boolean mSearching = false;
	protected boolean mFiltering = false;
	protected boolean bUseSelectorSet = false;
	/**
	 * A one-slot array, created in the constructor only when the flag is set and otherwise on the
	 * first SetSelectorSet call.
	 */
	protected SelectorSet[] curSelectorSet = null;

	public DataSource(String tableNameStr, boolean bUseSelectorSetFlag) {
		mTableName = tableNameStr;
		bUseSelectorSet = bUseSelectorSetFlag;
		if (bUseSelectorSet) {
			curSelectorSet = new SelectorSet[1];
		}
		searchIdList = new ArrayList<String>();
	}

	public void SetSelectorSet(SelectorSet s) {
		if (curSelectorSet == null) {
			curSelectorSet = new SelectorSet[1];
		}
		curSelectorSet[0] = s;
	}

	public void SetMetafilterList(ArrayList<String> metaFilterList) {
		metafilterList = metaFilterList;
	}

	public void SetHandler(DataSourceHandler dataSourceHandler) {
		dataHandler = dataSourceHandler;
	}

	public void Update() {

	}

	public void ClearData() {

	}

	public void Search(String searchTerm, String tableName,
			DataSourceHandler handler) {
		// The new handler replaces any earlier one, and it is the one told when results arrive.
		dataHandler = handler;
		mSearching = true;
		searchManager.SetTableName(tableName);
		searchManager.Search(searchTerm, whereInList);

	}

	public void SetWhereInList(ArrayList<String> whereIn) {
		whereInList = whereIn;
	}

	public void ClearWhereInList() {
		if (whereInList != null) {
			whereInList.clear();
		}
	}

	public void ClearSearch() {
		mSearching = false;
		if (searchIdList != null) {
			searchIdList.clear();
		}
	}

	public void SetSearchManager(SearchManager sm) {
		searchManager = sm;
	}

	// /////////////Internal Methods////////////////
	protected boolean IDInSearchResults(String ID) {
		int count = searchIdList.size();
		for (int i = 0; i < count; i++) {
			// A cheap length comparison first, so equals runs only for ids of the same length.
			if (searchIdList.get(i).length() == ID.length()) {
				if (searchIdList.get(i).equals(ID))
					return true;
			}
		}
		return false;
	}

	public interface DataSourceHandler {
		public void DataUpdateComplete(DataSource data);
	}

	// //// Search Handler Conformance
	@Override
	public void ExactSearchResults(String resultsQuery, String origText) {
		// Called by search class when exact results are received
		// We queue up the result for update and
		// pass up the update request
		EPTable epTable = App.data().getTable(mTableName);
		ArrayList<String> idList = new ArrayList<String>();
		// The where-in query narrows only this GetIdList call, and clearing it right after keeps
		// it off the table for later queries.
		epTable.SetWhereInQuery(resultsQuery);
		epTable.GetIdList("title", idList);
		epTable.ClearWhereInQuery();
		mSearching = true;
		// The new results replace the earlier ids instead of being merged with them.
		searchIdList.clear();
		searchIdList.addAll(idList);
		if (dataHandler != null)
			dataHandler.DataUpdateComplete(this);
	}

	@Override
	public void AutoCompleteResults(ArrayList<String> wordList, String origText) {
		// Just ignore this
	}

	@Override
	public void SearchComplete() {
		mSearching = true;
		searchIdList.clear();
		// Copies the manager's ids into this object's own list instead of keeping a reference to
		// the manager's list.
		searchIdList.addAll(searchManager.GetIdList());
		if (dataHandler != null)
			dataHandler.DataUpdateComplete(this);
	}

}
