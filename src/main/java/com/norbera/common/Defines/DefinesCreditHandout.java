/*
 * Defines the credit handout button by forwarding its index to DefinesHandoutButton and choosing
 * icon names by display density.
 */
package com.norbera.common.Defines;

import com.norbera.common.Utils.EPUtility;

public class DefinesCreditHandout extends DefinesHandoutButton implements DefinesHandoutButton.DefinesHandoutButtonInterface {

    public DefinesCreditHandout(DefinesHandoutButton.DefinesHandoutButtonHandler _handler, boolean _bEnabled, int index) {
        super(_handler, _bEnabled, "credit", index, false);
    }

    @Override
    public String GetIconEnabledName(int state) {
        // Only the enabled icon depends on state: 0 gives the plain icon and any other value gives
        // the on variant, while the disabled and selected names ignore state.
        if (state==0)
            return EPUtility.useHighDensity() ? "ep_cme_2x" :  "ep_cmexml";
        else
            return EPUtility.useHighDensity() ? "ep_cmeon_2x" :  "ep_cmeonxml";
    }
    @Override
    public String GetIconDisabledName(int state) {
        return EPUtility.useHighDensity() ? "ep_cmeon_dis_2x" :  "ep_cmeon_dis";
    }
    @Override
    public String GetIconSelName(int state) {
        return EPUtility.useHighDensity() ? "ep_cmeon_sel_2x" :  "ep_cmeon_sel";
    }
}
