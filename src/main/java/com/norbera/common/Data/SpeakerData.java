/*
 * Holds one speaker record in the base class maps, read by column name, with getters that look up
 * keys on demand. The speaker's linked media ids are kept as a list item under "mediaid". The
 * media getters fall back to 0 or "" when that column was absent from the cursor. Init succeeds
 * only when personid is non-empty.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class SpeakerData extends TableData
{
    private String vals[]=new String[]{"personid","firstname","lastname","title","org","description","email","image","url",
                                       "active","country","degree","upid"};
    private String listVals[]=new String[]{"mediaid"};

    public boolean Init(Cursor cursor)
    {
        InitHelper(cursor,vals,listVals);

        return (GetId()!=null && !GetId().equals(""));
    }

    public String GetId()
    {
        return tableMap.get("personid");
    }

    /**
     * Both name parts are null-safe and the result is not trimmed, so a missing last name leaves a
     * trailing space and two missing parts give a single space.
     */
    public String GetName()
    {
    	return GetFirstName()+" "+GetLastName();
    }
    
    public String GetFirstName()
    {
    	return tableMap.get("firstname")==null?"":tableMap.get("firstname");
    }
    
    public String GetLastName()
    {
    	return tableMap.get("lastname")==null?"":tableMap.get("lastname");
    }
    
    /**
     * Unlike the name getters, this and the other plain getters return null for a column the
     * cursor did not have.
     */
    public String GetTitle()
    {
    	return tableMap.get("title");
    }
    
    public String GetOrg()
    {
    	return tableMap.get("org");
    }
    
    public String GetDesc()
    {
    	return GetDescription();
    }

    public String GetDescription()
    {
        return tableMap.get("description");
    }

    public String GetEmail()
    {
        return tableMap.get("email");
    }

    public String GetImage()
    {
        return tableMap.get("image");
    }

    public String GetURL()
    {
        return tableMap.get("url");
    }

    public String GetActive()
    {
        return tableMap.get("active");
    }

    public String GetCountry()
    {
        return tableMap.get("country");
    }

    public String GetDegree()
    {
        return tableMap.get("degree");
    }

    public String GetUpId()
    {
        return tableMap.get("upid");
    }

    /**
     * Count and element lookups are delegated to the TableDataListItem stored for "mediaid". When
     * that column was absent, GetNumMedia gives 0 and both GetMedia forms give "".
     */
    public int GetNumMedia()
    {
        return tableListMap.get("mediaid")==null?0:tableListMap.get("mediaid").GetNum();
    }

    public String GetMedia(int i)
    {
        return tableListMap.get("mediaid")==null?"":tableListMap.get("mediaid").Get(i);
    }

    public String GetMedia()
    {
        return tableListMap.get("mediaid")==null?"":tableListMap.get("mediaid").Get();
    }
}
