package com.norbera.common.Manager;

import java.util.ArrayList;

// Results of the search index lookups of DataIndexMgr
public interface DataIndexMgrHandler
{
	public void AutoCompleteResults(ArrayList<String> words, String text);

	public void ExactSearchResults(String query, String text);
}
