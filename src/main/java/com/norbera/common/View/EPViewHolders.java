/*
 * Maps a table name and a record id to an integer row type used to pick a list row layout.
 * Non-media tables map directly by name. For "media", the record is loaded from the app's media
 * table, and its type string picks one of the media codes. Anything unmatched falls back to
 * OTHER_VIEW_ROW (99).
 */
package com.norbera.common.View;

import android.content.Context;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Table.MediaTable;

public class EPViewHolders {

	/**
	 * Row-type codes returned by GetViewHolderType. TYPE_SEARCH_MORE and TYPE_AGENDA_CATEGORY are
	 * never returned by it.
	 */
	public static final int TYPE_SPEAKER = 1;
	public static final int TYPE_EXHIBITOR = 2;
	public static final int TYPE_SESSION = 3;
	public static final int TYPE_MEDIAEXT = 4;
	public static final int TYPE_MEDIA_AD = 5;
	public static final int TYPE_MEDIA_YOUTUBE = 6;
	public static final int TYPE_MEDIA_ALERT = 7;
	public static final int TYPE_MEDIA_MESSAGE = 8;
	public static final int TYPE_MEDIA_AMAZON = 9;
	public static final int TYPE_MEDIA_BOOK = 10;
	public static final int TYPE_MEDIA_XPUB = 11;
	public static final int TYPE_MEDIA_VIDEO = 12;
	public static final int TYPE_MEDIA_PDF = 13;
	public static final int TYPE_MEDIA_HTML = 14;
	public static final int TYPE_MEDIA_CACHE_HTML = 15;
	public static final int TYPE_MEDIA_EXT_HTML = 16;
	public static final int TYPE_MEDIA_INT_HTML = 17;
	public static final int TYPE_SEARCH_MORE = 18;
	public static final int TYPE_AGENDA_CATEGORY = 19;
    public static final int OTHER_VIEW_ROW = 99;
	
    public EPViewHolders(){
    }
    
    /**
     * Matching is exact and case-sensitive, and table must be non-null or equals throws. The id is
     * only read for "media". Example: table "media" with a record whose type is "pdf" gives 13,
     * while type "PDF" gives 99.
     */
    public static int GetViewHolderType(Context context,String table,String id) {
    	
    	int type = OTHER_VIEW_ROW;

    	if (table.equals("speakers")){
    		type = TYPE_SPEAKER;
    	} else if (table.equals("exhibitors")){
    		type = TYPE_EXHIBITOR;
    	} else if (table.equals("agenda")){
    		type = TYPE_SESSION;
    	} else if (table.equals("mediaext")){
    		type = TYPE_MEDIAEXT;
    	} else if (table.equals("media")){
			// GetTableData fills md in place. A null type is treated as empty, so the comparisons
			// below cannot throw and the result stays OTHER_VIEW_ROW.
			MediaData md = new MediaData();
			MediaTable mt = (MediaTable)App.data().getTable("media");
			mt.GetTableData(id,md);
			String format = md.GetType();
			if (format==null){
				format = "";
			}
			if (format.equals("ad")){
				type = TYPE_MEDIA_AD;
			} else if (format.equals("youtube")){
				type = TYPE_MEDIA_YOUTUBE;
			} else if (format.equals("alert")){
				type = TYPE_MEDIA_ALERT;
			} else if (format.equals("message")){
				type = TYPE_MEDIA_MESSAGE;
			} else if (format.equals("amazon")){
				type = TYPE_MEDIA_AMAZON;
			} else if (format.equals("book")){
				type = TYPE_MEDIA_BOOK;
			} else if (format.equals("xpub")){
				type = TYPE_MEDIA_XPUB;
			} else if (format.equals("video")){
				type = TYPE_MEDIA_VIDEO;
			} else if (format.equals("pdf")){
				type = TYPE_MEDIA_PDF;
			} else if (format.equals("html")){
				type = TYPE_MEDIA_HTML;
			} else if (format.equals("cache/html")){
				type = TYPE_MEDIA_CACHE_HTML;
			} else if (format.equals("ext/html")){
				type = TYPE_MEDIA_EXT_HTML;
			} else if (format.equals("int/html")){
				type = TYPE_MEDIA_INT_HTML;
			}
		}
    	
    	return type;
    }
    
}
