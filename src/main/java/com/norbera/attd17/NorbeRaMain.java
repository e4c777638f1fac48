/*
 * Entry activity that launches a URN before handing over to the tabbed main screen, taking the URN
 * from the intent extras or from a norbera<confid>:// deep link. The "url" extra is read first and
 * "urn" only when that is absent. A deep link is tried only when no valid URN came from the
 * extras. Once a URN is launched, its source is cleared from the intent so the base class does not
 * launch it a second time.
 */
package com.norbera.attd17;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.Utils.EPUtility;
import com.norbera.unittest.UnitTestActivity;

public class NorbeRaMain extends MainTabsActivity {
        
    /**
     * When true, onCreate opens UnitTestActivity instead of handling any URN; the base setup still
     * runs afterwards.
     */
    private boolean bRunUnitTest = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        if( bRunUnitTest ) {
            
            Context appContext = getBaseContext();
            Intent intent = new Intent();
            intent.setClass(appContext, UnitTestActivity.class);
            startActivity(intent);
            
        } else {
            String mUrn = null;
            Bundle extras = getIntent().getExtras();
            if( extras != null) {
                //Get the URN from the intent extras
                mUrn = extras.getString("url");

                if( mUrn == null ) {
                    mUrn = extras.getString("urn");
                }
            }
            if( mUrn != null && EPUtility.IsURN(mUrn)) {
                // Got the URN from the intent extras
                if( EPUtility.IsURN(mUrn)) {
                    NorbeRaLaunchFactory.LaunchURN(this, mUrn);
                    getIntent().removeExtra("urn"); // launched here, not again by MainTabsActivity
                } else {
                    Log.e("NorbeRaActivity", "Invalid URN: " + mUrn );
                }
            } else {
            // No URN in the extras, try an norbera<confid>:// deep link
            Uri deepLinkUri = getIntent().getData();
                if( deepLinkUri != null ) {    
                    String scheme = deepLinkUri.getScheme();
                    String confid = App.data().getCurrentConfid();
                    // The expected scheme is the current confid in lower case, e.g. confid "ABC"
                    // requires the scheme "norberaabc".
                    if( scheme.equals("norbera" + confid.toLowerCase())) {
                        // Splitting on "://" leaves the URN in the second part; a link whose URN
                        // itself holds another "://" yields more than two parts and is skipped
                        // without a log entry.
                        String[] vals = deepLinkUri.toString().split("://");
                        if( vals.length == 2 ) {
                            String urn = vals[1];
                            if( EPUtility.IsURN(urn)) {
                                NorbeRaLaunchFactory.LaunchURN(this, urn);
                                getIntent().setData(null); // launched here, not again by NorbeRaActivity
                            } else {
                                Log.e("NorbeRaActivity", "Invalid URN: " + urn );
                            }
                        }
                    } else {
                        // scheme did not match what we expected
                        Log.e("NorbeRaActivity", "Scheme does not match expected: " + scheme );
                        }
                    }
                }
            }
        
        // Runs last so the base class sees the intent after the launched extra or data has been
        // removed.
        super.onCreate(savedInstanceState);
        
    }
}
