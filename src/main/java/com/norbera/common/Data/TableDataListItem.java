package com.norbera.common.Data;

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

    // the whole comma separated list
    public String Get()
    {
        return list;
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
