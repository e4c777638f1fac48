package com.norbera.common.Data;

import android.database.Cursor;

// A row of the alert table: a media row plus the alert's targeting columns
public class AlertData extends MediaData
{
    private String alertVals[]=new String[]{"device","usertype"};
    private String noListVals[]=new String[]{};
    protected String device="";
    protected String userType="";

    public boolean Init(Cursor cursor)
    {
        boolean ret=super.Init(cursor);

        InitHelper(cursor,alertVals,noListVals);
        device=tableMap.get("device");
        userType=tableMap.get("usertype");

        return ret;
    }

    // colon separated checks such as "os=and|ios:vers=102", "" for every device
    public String GetDevice()
    {
        return device==null?"":device;
    }

    // colon separated checks such as "user=<id1>|<id2>" or "type=presenter", "" for every user
    public String GetUserType()
    {
        return userType==null?"":userType;
    }
}
