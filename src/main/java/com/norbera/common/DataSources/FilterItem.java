/*
 * Holds one filter option: fixed id, title, drawable resource and kind, plus mutable active state,
 * count and enabled flag.
 */
package com.norbera.common.DataSources;

import android.support.annotation.DrawableRes;

public class FilterItem {
    public enum Type {MENU, PRIMARY, SECONDARY, META}

    public final String mId;
    public final String mTitle;

    public final int mDrawable;
    public final Type mType;
    public boolean mActive;
    public int mCount;

    public boolean bEnabled = true;


    public FilterItem(final String mId, final String mTitle, @DrawableRes final int mDrawable, Type type) {
        this.mId = mId;
        this.mTitle = mTitle;

        this.mDrawable = mDrawable;
        this.mType = type;
        // mCount starts at -1 rather than 0, mActive starts false and bEnabled starts true.
        mCount = -1;
    }

    public void toggle() {
        this.mActive = !this.mActive;
    }

    public void disable() {
        bEnabled = false;
    }
}
