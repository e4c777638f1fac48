/*
 * Makes tapping a network list row open the user's own profile when the row is the logged-in user.
 * Every other row goes through the inherited click handling.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.norbera.common.App;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.NorbeRaLaunchFactory;

public class NetworkAdapter extends EPExpListAdapter {

    public NetworkAdapter(Activity activity, EPDataSource dataSource) {
        super(activity, dataSource);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id)
    {

        String tid = mDataSource.getId(groupPosition, childPosition);

        //If this item is the "logged in" user, then launch My Profile page
        String myId = App.data().getUserProfile().GetMyId();
        // A match opens the profile with type "user" and returns that launch result; the
        // superclass handler is skipped.
        if (tid.equals(myId)) {
            return NorbeRaLaunchFactory.LaunchUserProfileActivity(mActivity, myId, "user");
        }
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }
}
