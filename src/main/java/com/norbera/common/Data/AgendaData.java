/*
 * Holds one agenda session row read from a cursor. Init clears the cached derived values and has
 * InitHelper fill tableMap with the single-valued columns named in vals and tableListMap with the
 * list columns named in listVals; getters then read those maps by column name. Start and stop
 * minutes and the split category list are computed on first request and kept until the next Init.
 * Init and copy pass the same name arrays, so a copy exposes the same keys.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class AgendaData extends TableData
{
    // simple values
    // constant entries for quick reference table construction
    private String[] vals = { "confid",      // 0
                              "sessionid",   // 1
                              "sessnum",     // 2
                              "title",       // 3
                              "description", // 4
                              "start",       // 5
                              "stop",        // 6
                              "location",    // 7
                              "active",      // 8
                              "parent",      // 9
                              "date",        // A
                              "edited",      // B
                              "added",       // C
                              "categoryid",  // D
                              "metaid1",     // E
                              "metaid2" };   // F

    // lists
    // constant entries for quick reference table construction
    private String[] listVals = { "orgid",      // 0
                                  "personid",   // 1
                                  "mediaid",    // 2
                                  "children" }; // 3

    /**
     * Split form of the categoryid column, built on the first GetCategory call and reset to null
     * by Init.
     */
    private String[] categoryList;    // comma delimited list

    /**
     * -1 means not yet computed; GetStartInt fills it from TimeSinceMidnight and Init resets it,
     * and a computed result of -1 would simply be recomputed on the next call.
     */
    private int startInt = -1;
    private int stopInt = -1;

    public AgendaData()
    {
    }

    public AgendaData copy()
    {
        AgendaData tmpAgendaData = new AgendaData();
        // CopyHelper fills the new instance from the same name arrays; startInt, stopInt and
        // categoryList are not carried over, so the copy rebuilds them on demand.
        CopyHelper( tmpAgendaData, vals, listVals );

        return (tmpAgendaData);
    }

    @Override
    public boolean Init( Cursor c )
    {
        // Clearing the caches first keeps values derived from a previous row from surviving when
        // the object is reused for another cursor row.
        startInt = -1;
        stopInt = -1;
        categoryList = null;

        InitHelper( c, vals, listVals );

        // The row counts as loaded only when sessionid is present and non-empty.
        return ( (GetId() != null) && !GetId().equals("") );
    }

    @Override
    public String GetId()
    {
        return (tableMap.get("sessionid"));
    }
    public String GetSessionNum()
    {
        return (tableMap.get("sessnum"));
    }
    @Override
    public String GetTitle()
    {
        return (tableMap.get("title"));
    }
    @Override
    public String GetDesc()
    {
        return (tableMap.get("description"));
    }
    public String GetStart()
    {
        return (tableMap.get("start"));
    }
    public int GetStartInt()
    {
        if ( startInt == -1 )
        {
            startInt = TimeSinceMidnight( GetStart() );
        }
        return (startInt);
    }
    public String GetStop()
    {
        return (tableMap.get("stop"));
    }
    public int GetStopInt()
    {
        if ( stopInt == -1 )
        {
            stopInt = TimeSinceMidnight( GetStop() );
        }
        return (stopInt);
    }
    /**
     * Prefixes the location and ": " only when the location is non-empty; for example location
     * "Hall A" and title "Keynote" give "Hall A: Keynote", while an empty location gives just
     * "Keynote".
     */
    public String GetTitleLocation()
    {
        String title = "";

        String location = GetLocation();
        if ( location.length() > 0 )
        {
            title += location;
            title += ": ";
        }

        title += GetTitle();

        return (title);
    }
    public String GetLocation()
    {
        return (tableMap.get("location"));
    }
    public String GetActive()
    {
        return (tableMap.get("active"));
    }
    public String GetDate()
    {
        return (tableMap.get("date"));
    }
    public String GetParentId()
    {
        return (tableMap.get("parent"));
    }

    public int GetNumCategories()
    {
        // Calling GetCategory(0) forces the split so the length can be read; with no categoryid
        // value the list stays null and the count is 0.
        GetCategory(0);

        return ( categoryList != null ? categoryList.length : 0 );
    }
    public String GetCategory(int index)
    {
        if ( categoryList == null )
        {
            if ( tableMap.get("categoryid") != null )
            {
                // For example "3,7,12" splits into three entries, while an empty string splits
                // into one empty entry and so counts as 1.
                categoryList = ((String)tableMap.get("categoryid")).split(",");
            }
        }

        // An index at or past the end of the list, or no list at all, yields "" instead of
        // throwing.
        return (((categoryList != null) && index < categoryList.length) ? categoryList[index] : "");
    }
    /**
     * Returns the raw comma-separated text without splitting it.
     */
    public String GetCategory()
    {
        return (tableMap.get("categoryid"));
    }

    // pull each sub-list by type if needed
    public int GetNumOrg()
    {
        // Each list accessor below returns 0 or "" when Init stored no list for its column, and
        // otherwise delegates to the stored list object.
        return ( tableListMap.get("orgid")==null?0:tableListMap.get("orgid").GetNum() );
    }
    public String GetOrg(int index)
    {
        return ( tableListMap.get("orgid")==null?"":tableListMap.get("orgid").Get(index) );
    }
    public String GetOrg()
    {
        return ( tableListMap.get("orgid")==null?"":tableListMap.get("orgid").Get() );
    }
    public int GetNumMedia()
    {
        return ( tableListMap.get("mediaid")==null?0:tableListMap.get("mediaid").GetNum() );
    }
    public String GetMedia(int index)
    {
        return ( tableListMap.get("mediaid")==null?"":tableListMap.get("mediaid").Get(index) );
    }
    public String GetMedia()
    {
        return ( tableListMap.get("mediaid")==null?"":tableListMap.get("mediaid").Get() );
    }
    public int GetNumSpeaker()
    {
        return ( tableListMap.get("personid")==null?0:tableListMap.get("personid").GetNum() );
    }
    public String GetSpeaker(int index)
    {
        return ( tableListMap.get("personid")==null?"":tableListMap.get("personid").Get(index) );
    }
    public String GetSpeaker()
    {
        return ( tableListMap.get("personid")==null?"":tableListMap.get("personid").Get() );
    }
    public int GetNumSubSession()
    {
        return ( tableListMap.get("children")==null?0:tableListMap.get("children").GetNum() );
    }
    public String GetSubSession(int index)
    {
        return ( tableListMap.get("children")==null?"":tableListMap.get("children").Get(index) );
    }
    public String GetSubSession()
    {
        return ( tableListMap.get("children")==null?"":tableListMap.get("children").Get() );
    }
}
