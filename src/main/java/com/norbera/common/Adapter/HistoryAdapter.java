/*
 * Builds group headers for the history list: an empty group becomes a blank FrameLayout, and any
 * other group gets a header with its title and its child count. Rows and clicks are inherited.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.HistoryDataSource;
import com.norbera.common.NorbeRaViewFactory;

public class HistoryAdapter extends EPExpListAdapter {

    public HistoryAdapter(Activity activity, EPDataSource dataSource) {
        super(activity, dataSource);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        View view;
        int count = getDataSource().getChildrenCount(groupPosition);
        if(count == 0) {
            view = new FrameLayout(mContext);
        } else {
            String title = ((HistoryDataSource)getDataSource()).getGroupTitle(groupPosition);
            // A new header is created on every call; convertView is never reused. The count label
            // comes from the same getChildrenCount value tested above.
            View rowView = NorbeRaViewFactory.CreateGroupView(mContext);
            view = NorbeRaViewFactory.FillGroupView(mContext, rowView, title, String.valueOf(count));
        }
        return view;
    }
}
