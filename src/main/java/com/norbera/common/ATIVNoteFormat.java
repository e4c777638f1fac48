/*
 * Reads and writes note strings that carry a 36-character header made of the "ATIV" marker and a
 * 32-character lookup value. ReadNote strips that header and turns "&#xD;" markers into newlines.
 * WriteNote keeps an existing header, or supplies a placeholder one, in front of the note text.
 */
package com.norbera.common;

import android.util.Log;

public class ATIVNoteFormat {

    /**
     * Returns 0 when the first n characters match and -1 otherwise, never a positive value;
     * substring throws if either string is shorter than n.
     */
    public static int strncmp(String str1, String str2, int n) {
        int ret = -1;
        if( str1.substring(0, n).equals(str2.substring(0,n))) ret = 0;
        return ret;
    }
        
    public static String ReadNote(String data)
    {
        String sIn;
        if( data.length() >= 36 && strncmp(data,"ATIV",4) == 0 ) {
            sIn = data.substring(36);
        } else {
            if (App.data().defines().EP_DEBUG)
                Log.e("ATIVNoteFormat", "Invalid characters received, returning string" );
            sIn = data;
        }

        // Convert "&#xD;" markers to newlines
        return sIn.replace("&#xD;", "\n");
    }
    
    public static String WriteNote(String note, String data)
    {
        StringBuilder sOut = new StringBuilder();

        if( data.length() >= 36 && strncmp(data,"ATIV",4) == 0 )
        {
            sOut.append(data.substring(0, 36) );
            sOut.append(note );
        }
        else
        {
            if (App.data().defines().EP_DEBUG)
                Log.e("ATIVNoteFormat", "Invalid characters received, returning corrected string" );
            // Add the prefix marker
            sOut.append( "ATIV" );
            // Add a 32 character placeholder as the lookup value
            sOut.append( "01234567890123456789012345678901" );
            sOut.append( note );
        }

        return sOut.toString();
    }
    
}
