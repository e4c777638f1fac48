/*
 * Passes the "urn" extra to NorbeRaLaunchFactory.LaunchURN when present, then always finishes, so
 * this activity shows no screen of its own.
 */
package com.norbera.common.Activity;

import android.os.Bundle;

import com.norbera.common.NorbeRaLaunchFactory;

public class URNActivity extends NorbeRaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = this.getIntent().getExtras();
        String urn = bundle != null ? bundle.getString("urn") : null;
        if(urn != null) {
            NorbeRaLaunchFactory.LaunchURN(this, urn, null);
        }
        finish();
    }


}
