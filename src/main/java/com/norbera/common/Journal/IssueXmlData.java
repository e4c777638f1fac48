/*
 * Parses a downloaded issue XML file into media records and inserts them into the "mediaext"
 * table, then reports how many went in through IssueXmlDataHandler. ProcessXmlData starts an
 * AsyncTask whose background step runs LoadXmlIntoDatabase, which fills four parallel lists
 * (media, categories, tags, authors) that share one index per article. Back on the UI thread,
 * onPostExecute posts a message to a Handler that inserts one entry per message and reposts itself
 * until the lists run out. It then calls IssueXmlDataFinishedProcessing with the count of entries
 * whose item and all three metadata sets were stored.
 */
package com.norbera.common.Journal;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.IssueXml;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class IssueXmlData {
	private static final String TAG = "IssueXmlData";
	/**
	 * File path of the issue item being loaded; LoadXmlIntoDatabase sets it before GetIssueXml
	 * first builds the IssueXml from it.
	 */
	String path = "";
	IssueXmlDataHandler handler = null;
	IssueXml issueXml = null;
	IssueXmlAsyncTask issueXmlAsyncTask = null;
	/**
	 * Index of the next list entry the Handler inserts, and the count of entries InsertTableEntry
	 * reported as fully stored; both live on the outer object rather than the task.
	 */
	int curProcessedMediaIdx = 0;
	int numInsertedMediaIdx = 0;
	
	/**
	 * Of these callbacks, this class itself calls only IssueXmlDataFinishedProcessing.
	 */
	public interface IssueXmlDataHandler {
		public void IssueXmlDataUpdate();
		public void IssueXmlDataFailed();
		public void IssueXmlDataAuthRequired();
		public void IssueXmlDataFinishedProcessing(int num);
	}
		
	public IssueXmlData(IssueXmlDataHandler handler) {
		this.handler = handler;
	}	
	
	/**
	 * Created once on first call; later calls return the same instance even if path has changed
	 * since.
	 */
	public IssueXml GetIssueXml() { 
		if(issueXml == null)
			issueXml = new IssueXml(path);
		return issueXml;
	}
	
	public void Request() { 
			
	}
	
	/**
	 * Returns true at once, before any parsing; the real outcome arrives later through
	 * IssueXmlDataFinishedProcessing.
	 */
	boolean ProcessXmlData(DownloadLibraryItem item) {
		issueXmlAsyncTask = new IssueXmlAsyncTask(item);
		issueXmlAsyncTask.execute();
		return true;
	}
	
	/**
	 * Walks each category element and each of its sub-items, appending one entry to all four lists
	 * per new article, so index i in every list describes the same article. Returns true only if
	 * at least one new article was appended.
	 */
	boolean LoadXmlIntoDatabase(DownloadLibraryItem item, ArrayList<MediaData> mediaList, ArrayList<ArrayList<String>> categoryListList, ArrayList<ArrayList<String>> tagListList, ArrayList<ArrayList<String>> authorListList) {
		int absolutePos = 0;		     		
		
		// Find the issue.xml
		if(item != null) {    			
			path = item.GetFilePath();
			LogUtil.i(TAG, "Found issue.xml at:" + path);
			// Three checks run in order: ParseXml, XSD validation, then OpenFile; any failure logs
			// and leaves the lists empty.
			if(item.ParseXml(path)) {
				// Validate it
				if(XsdValidation.ValidateIssue(path)) {
					issueXml = GetIssueXml();
					if(issueXml.OpenFile(item.GetFilePath())) {
						MediaTable mediaTable = (MediaTable)App.data().getTable("mediaext");
				    	if(mediaTable != null) {				    	
							for(int cIdx = 0; cIdx < issueXml.GetNumItems(); cIdx++) {	// Get categories with this search
			           	    	for(int idx = 0; idx < issueXml.getNumSubItems(cIdx); idx++) {
			           	    		String category = "";	           	    		
					    			// Category name comes from the category element's name
					    			// attribute and is kept as the sole entry of each article's
					    			// category list.
					    			if(issueXml.getElem(cIdx) != null)
					    				category = issueXml.getElem(cIdx).getAttribute("name");			        	    									
				        			// Find metadata category, full, tag, author for this item
				    				ArrayList<String> categoryList = new ArrayList<String>();			        	    									
				    				categoryList.add(category);
				    	    		
				    	    		NorbeRaElement itemElem = issueXml.GetSubElement("item", cIdx, idx);
				    	    		if(itemElem != null) {
					    				String auth_expires = "";
					    				if(itemElem.GetAttribute("auth_expires") != null)
					    					auth_expires = itemElem.GetAttribute("auth_expires");
					    										    	    		
					    	    		String title = "";
					    				if(itemElem.GetAttribute("title") != null)
					    					title = itemElem.GetAttribute("title");
					    				
					    				String type = "";	        			
					    				if(itemElem.GetAttribute("type") != null)
					    					type = itemElem.GetAttribute("type");	        			
					    				
					    				String url = "";
					    				if(itemElem.GetAttribute("src") != null)	        			
					    					url = itemElem.GetAttribute("src");	        			
					    				
					    				String img = "";	        			
									    							        					
					    				// Every article of the issue gets the download item's URL
					    				// as its icon value.
					    				String icon = item.GetURL();
						        		String start = "";	        		
						        		// Position counts only newly added articles: if the first
						        		// item is new and the second already stored, they get "0"
						        		// and nothing, and the third new one gets "1".
						        		String pos = Integer.toString(absolutePos);
						        		
					        			// Single quotes are doubled, the SQL string-literal
					        			// escape, before the values reach the table.
					        			title = title.replace("'", "''");
				        				String desc = "";
				    			
					        			ArrayList<String> authorList = new ArrayList<String>();
					        			ArrayList<String> tagList = new ArrayList<String>();					    
					        			
					        			ArrayList<NorbeRaElement> epList = new ArrayList<NorbeRaElement>();
					        			itemElem.GetSubElementsNonRecursive("author", epList);
					        			for(int idx1=0; idx1<epList.size(); idx1++) {
					        				String name = epList.get(idx1).GetAttribute("name").replace("'", "''");
					        				authorList.add(name);
					        			}
					        			
					        			epList.clear();					        			
					        			itemElem.GetSubElementsNonRecursive("tag", epList);
					        			for(int idx1=0; idx1<epList.size(); idx1++) {
					        				String name = epList.get(idx1).GetAttribute("name").replace("'", "''");
					        				tagList.add(name);
					        			}

					        			// Only the last summary element is kept as description
					        			epList.clear();					        			
					        			// Each pass overwrites desc, so with summaries A then B
					        			// the description ends as B.
					        			itemElem.GetSubElementsNonRecursive("summary", epList);	        			
					        			for(int idx1=0; idx1<epList.size(); idx1++) {
					        				desc = epList.get(idx1).GetText().replace("'", "''");
					        			}
					        																	    	    		
							        	// Use SHA1 of the url as mediaid
							            String mediaid = EPUtility.SHA1_20(url);
								        MediaData tmpMediaData = new MediaData();
								        // The id depends only on the src URL, so reloading the
								        // same issue skips articles already in the table and adds
								        // no list entries for them.
								        if(!mediaTable.GetItemFromId(mediaid, tmpMediaData)) {
								        	tmpMediaData.Init(mediaid, title, start, auth_expires, desc, type, url, img, icon, "", pos);
			                	    		mediaList.add(tmpMediaData);	                	    		                	    		
				                	    	categoryListList.add(categoryList);		    				        			
								            tagListList.add(tagList);		    				        			
											authorListList.add(authorList);													            
											absolutePos++;
								        }
				    	    		} else {
				    	    			LogUtil.e(TAG, "Unable to get item elem from IssueXml");
				    	    		}
			           	    	}
			                }
				    	} else {
				    		LogUtil.e(TAG, "Unable to fetch media table");
				    	}
					} else {					
						LogUtil.e(TAG, "Unable to parse issue " + item.GetFilePath() + " error line:");
					}	    			
				} else {
					LogUtil.e(TAG, "Validation failed");
				}
			} else {					
				LogUtil.e(TAG, "Xml Validation failed");
			}
		} else {
			LogUtil.e(TAG, "issue.xml does not exist at expected location " + path);            						
		}
		return (absolutePos > 0);
	}
			
    private class IssueXmlAsyncTask extends AsyncTask<Void, Void, Void> {
    	protected DownloadLibraryItem item;
    	protected ArrayList<MediaData> mediaList = new ArrayList<MediaData>();
    	protected ArrayList<ArrayList<String>> categoryListList = new ArrayList<ArrayList<String>>();
    	protected ArrayList<ArrayList<String>> tagListList = new ArrayList<ArrayList<String>>();
    	protected ArrayList<ArrayList<String>> authorListList = new ArrayList<ArrayList<String>>();
    	public IssueXmlAsyncTask(DownloadLibraryItem item)  {
    		this.item = item;
    	}
          	
        /**
         * Adds the item, then categories, tags and authors as metadata 1 to 3. An empty list or
         * failed add sets success to false, but the remaining metadata is still attempted.
         */
        private boolean InsertTableEntry(MediaTable mediaTable, String confid, MediaData mediaData, ArrayList<String> categoryList, ArrayList<String> tagList, ArrayList<String> authorList) {
        	boolean success = true;
    		if(mediaTable.AddItem(confid, mediaData)) {							        		
    			// For example, an article with a category and tags but no author element gets its
    			// row and first two metadata sets stored yet returns false.
    			if(categoryList.size() <= 0 || !mediaTable.AddMetadata1(confid, mediaData.GetId(), categoryList)) { success = false; }
    			
    			if(tagList.size() <= 0 || !mediaTable.AddMetadata2(confid, mediaData.GetId(), tagList)) { success = false; }
    			
    			if(authorList.size() <= 0 || !mediaTable.AddMetadata3(confid, mediaData.GetId(), authorList)) { success = false; }    			
    			
    		} else {
    			LogUtil.e(TAG, "Unable to add item " + mediaData.GetId() + " " + mediaData.GetName());
    		}    		
    		
    		return success;
        }        
                
        @Override
		protected Void doInBackground(Void... params) {       	
        	// Runs the parse off the UI thread; the boolean result is dropped, and the filled
        	// lists are read later by the Handler.
        	LoadXmlIntoDatabase(item, mediaList, categoryListList, tagListList, authorListList);
			return null;
        }

        @Override
		protected void onPostExecute(Void result) {
        	// Message code 10 starts the insert loop after 100 ms on the UI thread that created
        	// the Handler.
        	Message msg = new Message();
        	msg.what = (10);
        	insertXmlDataHandler.sendMessageDelayed(msg, 100);        	
        }
        
        // Method that handles the insertion of the data
        private Handler insertXmlDataHandler  = new Handler() {
        	// Handle our messages
	        @Override
	        public void handleMessage(Message msg) {   		 
	        	        	
				// Connection id and table are fetched again on every message rather than cached.
				String confid = App.data().getCurrentConfid();
				MediaTable mediaTable = (MediaTable)App.data().getTable("mediaext");
						
				// One insert per message keeps the UI thread from blocking on a long run of
				// inserts; 30 articles take 30 messages about 10 ms apart, and a 31st message
				// reports the count.
				if(curProcessedMediaIdx < mediaList.size()) {
					if(InsertTableEntry(mediaTable, confid, mediaList.get(curProcessedMediaIdx), categoryListList.get(curProcessedMediaIdx), tagListList.get(curProcessedMediaIdx), authorListList.get(curProcessedMediaIdx)))
						numInsertedMediaIdx++;
					
					curProcessedMediaIdx++;					
					Message tmp = new Message();
					tmp.what = (10);	
					insertXmlDataHandler.sendMessageDelayed(tmp, 10);
				} else {
					// The count includes only entries InsertTableEntry returned true for, so it
					// can be less than the list size.
					handler.IssueXmlDataFinishedProcessing(numInsertedMediaIdx);
				}
	        }
	    };    	
    }	    		
}
