/*
 * Holds one schedule time block in the base class maps, read by column name. Most getters return
 * raw strings, and a few parse integers. copy reuses the base CopyHelper, which pushes each named
 * value through Set into a fresh object. Init succeeds only for a non-empty timeblockid. Print
 * joins the main fields into one comma-separated line.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class TimeBlockData extends TableData
{
    private String vals[]=new String[]{"confid","timeblockid","name","type","starttime","endtime","date","colpos","numcol",
            "edited","added","active","color","subtitle","category","count","blocktype"};
    /**
     * Empty, so InitHelper and CopyHelper read and copy no list columns.
     */
    private String listVals[]=new String[]{};
    
    public TimeBlockData copy()
    {
    	TimeBlockData ret=new TimeBlockData();
        CopyHelper(ret,vals,listVals);
    	return ret;
    }
    
    public boolean Init(Cursor cursor)
    {
        InitHelper(cursor,vals,listVals);

        return(GetId()!=null && !GetId().equals(""));
    }

    public String GetId()
    {
        return tableMap.get("timeblockid");
    }

    public String GetDesc()
    {
        return "";
    }

    public String GetTitle()
    {
        return GetName();
    }

    public String GetSubtitle()
    {
        return tableMap.get("subtitle");
    }
    
    public String GetName()
    {
        return tableMap.get("name");
    }

    public String GetDate()
    {
        return tableMap.get("date");
    }

    public String GetStart()
    {
        return tableMap.get("starttime");
    }

    public String GetEnd()
    {
        return tableMap.get("endtime");
    }

    public Integer GetColPos()
    {
        // Parses on every call: a missing column gives null and throws, as does non-numeric text.
        // GetNumCol and GetCount follow the same rule.
        return Integer.parseInt(tableMap.get("colpos"));
    }

    public Integer GetNumCol()
    {
        return Integer.parseInt(tableMap.get("numcol"));
    }

    public String GetColor()
    {
        return tableMap.get("color");
    }
    
    public String GetBlocktype()
    {
    	// This checks whether the key is present, not its value. InitHelper adds only the columns
    	// that exist, so "normal" appears when the cursor lacked the column. CopyHelper sets every
    	// name, though, so a copy always holds the key and returns null instead.
    	if(tableMap.containsKey("blocktype"))
    		return tableMap.get("blocktype");
    	else
    		return "normal";
    }
    
    public Integer GetCount()
    {
        return Integer.parseInt(tableMap.get("count"));
    }

    public int GetNumCategories()
    {
        return this.GetCategoryList().length;
    }

    public String[] GetCategoryList()
    {
        String[] ret;

        // Example: "a,b" gives two entries, and "" gives one empty string. A null category gives
        // an array whose single element is null, so GetNumCategories returns 1.
        if(tableMap!=null && tableMap.get("category")!=null)
        {
            ret=tableMap.get("category").split(",");
        }
        else
        {
            // A null category yields a single empty slot
            ret=new String[1];
        }

        return ret;
    }

    public String Print()
    {
        // Calls GetColPos and GetNumCol, so it throws when either value is missing or non-numeric.
        return GetId()+","+GetName()+","+GetDate()+","+GetStart()+","+GetEnd()+","+GetColPos()+","+GetNumCol()+",'"+tableMap.get("category")+"'";
    }
}
