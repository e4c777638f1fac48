/*
 * Title text: SetTitle turns null into empty and trims before SetText; SetTypeface stores the
 * typeface and applies it if the view exists.
 */
package com.norbera.common.Defines;

import android.graphics.Typeface;

public class DefinesTitleView extends DefinesTextView
{
    public void SetTitle(String title)
    {
        if(title == null)
    		title = "";
        title = title.trim();
        SetText(title);
    }

    public void SetTypeface(Typeface typeface){
        mTypeface = typeface;
        if(tv != null){
            tv.setTypeface(typeface);
        }
    }

}
