package com.norbera.common.Data;

import android.text.TextUtils;

// A comma separated list column of a table row, such as the mediaid list of a session
public class TableDataListItem
{
    private String list;
    private String[] items;

    public TableDataListItem(String commaList)
    {
        list=(commaList==null)?"":commaList;
        items=list.length()>0?list.split(","):new String[0];
    }

    // the whole list as quoted ids ('a','b'), as the SQL IN (...) of the tables' GetListFromIds wants them
    public String Get()
    {
        return items.length>0?"'"+TextUtils.join("','",items)+"'":"";
    }

    public String Get(int i)
    {
        return items[i];
    }

    public int GetNum()
    {
        return items.length;
    }
}
