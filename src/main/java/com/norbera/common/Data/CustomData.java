/*
 * Reads a custom content row into the fields inherited from MediaData by fixed column position,
 * skipping columns 10 and 11, and succeeds only when the id in column 1 is non-empty.
 */
package com.norbera.common.Data;

import android.database.Cursor;

public class CustomData extends MediaData {

    @Override
    public boolean Init( Cursor c )
    {
        // follow order of columns returned
        idVal = c.getString( 1 );
        name = c.getString( 2 );
        start = c.getString( 3 );
        stop = c.getString( 4 );
        desc = c.getString( 5 );
        type = c.getString( 6 );
        url = c.getString( 7 );
        img = c.getString( 8 );
        icon = c.getString( 9 );
        color = c.getString( 12 );
        widthStr = c.getString( 13 );
        heightStr = c.getString( 14 );

        return ( (idVal != null) && !idVal.equals("") );
    }
}
