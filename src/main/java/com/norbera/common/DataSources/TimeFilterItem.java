/*
 * A filter item of type META that carries a time-of-day range string and its starting active
 * state.
 */
package com.norbera.common.DataSources;

import android.support.annotation.DrawableRes;

public class TimeFilterItem extends FilterItem {
    /**
     * Each range is written as start time, "##-##", end time. Together the three ranges cover the
     * whole day at one-second resolution.
     */
    public static final String TIME_MORNING = "00:00:00##-##11:59:59";
    public static final String TIME_AFTERNOON = "12:00:00##-##16:59:59";
    public static final String TIME_EVENING = "17:00:00##-##23:59:59";

    final public String mTimeValue;

    public TimeFilterItem(String id, String title, @DrawableRes int drawable, String timeValue, boolean bActive) {
        super(id, title, drawable, Type.META);

        mTimeValue = timeValue;
        mActive = bActive;
    }
}
