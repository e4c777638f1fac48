/*
 * Opens a media item when a row is tapped. It fetches the MediaData at the tapped positions and
 * hands it, with the activity, to NorbeRaLaunchFactory. Everything else is inherited.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.norbera.common.Data.MediaData;
import com.norbera.common.DataSources.MediaDataSource;
import com.norbera.common.NorbeRaLaunchFactory;

public class MediaAdapter extends EPExpListAdapter {
    private static final String TAG = "MediaAdapter";

    public MediaAdapter(Activity activity, MediaDataSource mediaDataSource) {
        super(activity, mediaDataSource);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        MediaData mediaItem = (MediaData) mDataSource.getTableData(groupPosition, childPosition);
        NorbeRaLaunchFactory.LaunchMediaItem(mActivity, mediaItem);
        // Returns true whatever the launch does, so the tap is always treated as handled.
        return true;
    }
}
