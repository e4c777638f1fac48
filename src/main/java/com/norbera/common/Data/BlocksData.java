/*
 * Holds one schedule block row read by position from cursor columns 1 to 8, in the query's column
 * order, and returns each as a string. GetTitle returns the id and GetDesc is always empty.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class BlocksData extends TableData
{
    protected String idVal = "";
    protected String categoryId = "";
    protected String start = "";
    protected String end = "";
    protected String date = "";
    protected String subsession = "";
    protected String overlap = "";
    protected String count = "";


    @Override
    public boolean Init( Cursor c )
    {
        // A null cursor returns false and keeps the previous values; otherwise Init returns true
        // whatever the id holds.
        if ( c == null )
        {
            return(false);
        }

        // follow order of columns returned
        idVal = c.getString( 1 );
        categoryId = c.getString( 2 );
        start = c.getString( 3 );
        end = c.getString( 4 );
        date = c.getString( 5 );
        subsession = c.getString( 6 );
        overlap = c.getString( 7 );
        count = c.getString( 8 );

         return (true);
    }

    @Override
    public String GetId()
    {
        return(idVal);
    }

    @Override
    public String GetDesc()
    {
        return("");
    }

    @Override
    public String GetTitle()
    {
         return (idVal);
    }
    public String GetCategoryId()
    {
         return (categoryId);
    }
    public String GetStartTime()
    {
        return (start);
    }
    public String GetEndTime()
    {
        return (end);
    }
    public String GetDate()
    {
        return (date);
    }
    public String GetSubsession()
    {
        return (subsession);
    }
    public String GetOverlap()
    {
        return (overlap);
    }
    public String GetCount()
    {
        return (count);
    }
}
