/*
 * Runs keyword autocomplete and exact searches against a locally published data index table. Each
 * search starts a new max-priority background thread that lowercases the input terms, queries
 * DataIndexTable and reports to a DataIndexMgrHandler. Both public entry points first check
 * DataIndexLocal. Handler callbacks run on that worker thread, not on the caller's thread.
 */
package com.norbera.common.Manager;

import com.norbera.common.App;
import com.norbera.common.Table.DataIndexTable;

import java.util.ArrayList;

public class DataIndexMgr {

	protected String				sConfId; 		// conference id
	protected String 				sOrgId; 		// organization
	protected String 				sACUrl; 		// autocomplete url
	/**
	 * Looked up once in the constructor under the key "dataindex" and cast, so that key must map
	 * to a DataIndexTable.
	 */
	protected DataIndexTable		dataIndexTable;
	
	public DataIndexMgr() {
		sConfId = App.data().getCurrentConfid();
		sOrgId = App.data().getDefine("EP_ORG_NAME");
		// Plain concatenation with no separator, so any slash between the domain and "web/api.php"
		// must already end the ROOT_DOMAIN define.
		sACUrl = App.data().getDefine("ROOT_DOMAIN") + "web/api.php";
		dataIndexTable = (DataIndexTable) App.data().getTable("dataindex");
	}
	
	/**
	 * Only the local path exists, so when DataIndexLocal is false nothing runs and the handler is
	 * never called.
	 */
	public void AutoComplete(String tableName, String keyword, ArrayList<String> splitList, ArrayList<String> idList, String fullText, DataIndexMgrHandler handler) {
		if (DataIndexLocal()) {
			AutoCompleteLocal(tableName, keyword, splitList, idList, fullText, handler);
		}
	}
	
	protected void AutoCompleteLocal(String tableName, String keyword, ArrayList<String> splitList, ArrayList<String> idList, String fullText, DataIndexMgrHandler handler) {
		// Synchronous calls are not allowed in Android
		final String sTableName = tableName;
		final String sKeyword = keyword;
		final String origText = fullText;
		Thread t = new Thread() {
			// Filled by dataIndexTable.AutoComplete as an output list; each thread has its own, so
			// concurrent calls do not share results.
			ArrayList<String> wordList = new ArrayList<String>();
			public void run() {
				// One-element array used as an out parameter for the generated query; autocomplete
				// ignores its value after the call.
				String [] query = new String[1];
				// Convert the keywords to all lowercase here
				String lcKeyword = sKeyword.toLowerCase();
				ArrayList<String> lcSplitList = new ArrayList<String>();
				for (int idx = 0; idx < splitList.size(); ++idx) {
					lcSplitList.add(splitList.get(idx).toLowerCase());
				}
				// The handler is called only when rows is above zero, so an empty result gives no
				// callback at all, unlike ExactSearch.
				int rows = dataIndexTable.AutoComplete(sTableName, lcKeyword, lcSplitList, idList, wordList, query);
		        if (rows > 0) {
		        	handler.AutoCompleteResults(wordList, origText);
				}
			}
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
        return;
	}
	
	protected void AutoCompleteWeb(String tableName, String keyword, ArrayList<String> splitList, ArrayList<String> idList, String fullText, DataIndexMgrHandler handler) {
	}
	
	/**
	 * The keywords and exclude lists are read later on the worker thread, so changes the caller
	 * makes after this returns can race with the lowercase copies.
	 */
	public void ExactSearch(String tableName, final String text, ArrayList<String> keywords, ArrayList<String> exclude, DataIndexMgrHandler handler) {
		if (DataIndexLocal()) {
			// Synchronous calls are not allowed in Android
			final String sTableName = tableName;
			final String origText = text;
			Thread t = new Thread() {
				// After ExactSearch2 returns, query[0] holds the query text that is passed to the
				// handler.
				String [] query = new String[1];
				String emptyQuery = "";
		        public void run() {
	        		final ArrayList<String> lcKeywords = new ArrayList<String>();
	    			for (int idx = 0; idx < keywords.size(); ++idx) {
	    				lcKeywords.add(keywords.get(idx).toLowerCase());
	    			}			
		        	final ArrayList<String> lcExclude = new ArrayList<String>();
	    			for (int idx = 0; idx < exclude.size(); ++idx) {
	    				lcExclude.add(exclude.get(idx).toLowerCase());
	    			}
		        	int rows = dataIndexTable.ExactSearch2(sTableName, lcKeywords, lcExclude, query);
		        	// The handler is always called back: with the query text when rows is
		        	// positive, and with an empty string when rows is zero or negative.
		        	if (rows > 0) {
		        		handler.ExactSearchResults(query[0], origText);
		        	}
		        	else {
		        		handler.ExactSearchResults(emptyQuery, origText);
		        	}
		        }
	        };
	        t.setPriority(Thread.MAX_PRIORITY);
	        t.start();
		}
	}
	
	/**
	 * Returns true only when the define equals exactly "true" (case-sensitive) and an "agenda"
	 * index exists; no other table name is checked.
	 */
	protected boolean DataIndexLocal() {

		// Check if tables are available
		if(App.data().getDefine("PUBLISH_DATA_INDEX_TO_APP_ENABLED").equals("true")) {
			if (dataIndexTable.DataIndexExists("agenda")) {
				return true;
			}
		}

    	return false;
	}

}
