/*
 * Holds one exhibitor row: single values and lists go through the shared helpers keyed by the
 * names in vals and listVals, while the mediaid and location columns are also read directly as
 * comma-separated text. These two texts are split on first indexed access, and Init and the
 * setters reset the split arrays, the setters also rebuilding the text from an ArrayList. copy
 * carries the helper fields and the raw texts, and the copy splits them again when needed.
 */
package com.norbera.common.Data;

import android.database.Cursor;

import java.util.ArrayList;

public class ExhibitorData extends TableData {


    // simple values
    // constant entries for quick reference table construction
    private String[] vals = { "orgid",       // 0
                              "title",       // 1
                              "description", // 2
                              "type",        // 3
                              "url",         // 4
                              "email",       // 5
                              "img" };       // 6

    // lists
    // constant entries for quick reference table construction
    private String[] listVals = { "mediaid",    // 0
                                  "location" }; // 1

    // comma delimited fields read directly from the cursor
    private String media;
    /**
     * Column index cached across Init calls, -1 meaning not yet looked up, so every cursor read by
     * this object is assumed to share one column layout.
     */
    private int mediaCol = -1;
    private String[] mediaList = null;
    /**
     * Holds the last string built by GetMedia().
     */
    private String mediaListStr;

    private String loc;
    private int locCol = -1;
    private String[] locList = null;

    public ExhibitorData() {
    }

    public ExhibitorData copy() {
        ExhibitorData tmpExhibitorData = new ExhibitorData();
        CopyHelper( tmpExhibitorData, vals, listVals );

        // stuff special fields
        tmpExhibitorData.media = media;
        tmpExhibitorData.loc = loc;
        return (tmpExhibitorData);
    }

    @Override
    public boolean Init( Cursor c ) {
        InitHelper( c, vals, listVals );

        // stuff special fields
        if ( mediaCol == -1 ) {
            mediaCol = c.getColumnIndex("mediaid");
        }
        if ( locCol == -1 ) {
            locCol = c.getColumnIndex("location");
        }
        // Only an index above zero and below the column count is read; getColumnIndex gives -1 for
        // a missing column, which leaves media unchanged.
        if ( mediaCol > 0 && mediaCol < c.getColumnCount() ){
            media = c.getString( mediaCol );
        }
        if ( locCol > 0 && locCol < c.getColumnCount() ){
            loc = c.getString( locCol );
        }
        // Resetting the split arrays makes the next indexed access split the newly read text.
        mediaList = null;
        locList = null;
        return ( (GetId() != null) && !GetId().equals("") );
    }

    @Override
    public String GetId() {
        return (tableMap.get("orgid"));
    }

    @Override
    public String GetTitle() {
            return (tableMap.get("title"));
    }

    @Override
    public String GetDesc() {
        return (tableMap.get("description"));
    }

    public String GetType() {
        return (tableMap.get("type"));
    }

    public String GetURL() {
        return (tableMap.get("url"));
    }

    public String GetImg() {
        return (tableMap.get("img"));
    }

    public String GetEmail() {
        return (tableMap.get("email"));
    }

    public String GetUpId() {
        return ("");
    }

    // handling media fields
    public void SetMedia( ArrayList<String> pmedia ) {
        // Joins the entries with commas, e.g. ["4","9"] becomes "4,9"; an empty list gives "",
        // which GetNumMedia then reports as 0.
        media = "";
        for ( int ix=0; ix < pmedia.size(); ++ix ) {
            if ( ix != 0 )
            {
                media += ",";
            }
            media += pmedia.get( ix );
        }
        mediaList = null;
    }
    public String GetMedia() {
        // Wraps each entry in single quotes, e.g. "4,9" becomes "'4','9'"; no media gives "".
        mediaListStr = "";
        for ( int ix=0; ix < GetNumMedia(); ++ix ) {
            if ( ix > 0 ) {
                mediaListStr += ",";
            }
            mediaListStr += "'";
            mediaListStr += GetMedia( ix );
            mediaListStr += "'";
        }
        return ( mediaListStr );
    }
    public int GetNumMedia() {
        // Calling GetMedia(0) forces the split so its length can be read.
        GetMedia( 0 );

        return ( mediaList != null ? mediaList.length : 0 );
    }
    public String GetMedia( int index ) {
        if ( mediaList == null ) {
            // Empty or null text leaves mediaList null, so the count is 0 rather than 1.
            if ( media != null && !media.equals("") ) {
                mediaList = media.split( "," );
            }
        }

        return (((mediaList != null) && index < mediaList.length) ? mediaList[index] : "");
    }

    // handling location fields
    public void SetLoc( ArrayList<String> ploc ) {
        loc = "";
        for ( int ix=0; ix < ploc.size(); ++ix ) {
            if ( ix != 0 )
            {
                loc += ",";
            }
            loc += ploc.get( ix );
        }
        locList = null;
    }
    public String GetLoc() {

        // A null location is returned as "".
        return ( loc == null ? "" : loc );
    }
    public int GetNumLoc() {
        GetLoc( 0 );

        return ( (locList != null) ? locList.length : 0 );
    }
    public String GetLoc( int index ) {
        if ( locList == null ) {
            if ( loc != null && !loc.equals("") ) {
                locList = loc.split( "," );
            }
        }
        // Index -1 returns the raw loc text, which unlike GetLoc() may be null; an index at or
        // past the end gives "".
        return ( index == -1 ? loc : ((locList != null) && index < locList.length) ? locList[index] : "" );
    }
}
