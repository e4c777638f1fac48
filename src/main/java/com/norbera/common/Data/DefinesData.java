/*
 * Holds one setting row read by position from cursor columns 1 to 3. Init succeeds on a non-empty
 * idVal, while GetId returns the name column rather than idVal. copy duplicates all three fields.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class DefinesData extends TableData {
    protected String idVal = "";
    protected String name = "";
    protected String value = "";

    @Override
    public boolean Init( Cursor c )
    {
        // follow order of columns returned
        idVal = c.getString( 1 );
        name = c.getString( 2 );
        value = c.getString( 3 );

        return ( (idVal != null) && !idVal.equals("") );
    }

    @Override
    public String GetId() {
        return (name);
    }

    @Override
    public String GetDesc() {
        return "";
    }


    public DefinesData copy() {
        DefinesData tmpDefineData = new DefinesData();

        tmpDefineData.idVal = idVal;
        tmpDefineData.name = name;
        tmpDefineData.value = value;

        return (tmpDefineData);
    }

}
