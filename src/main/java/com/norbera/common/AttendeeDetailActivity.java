package com.norbera.common;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MemberData;
import com.norbera.common.Table.MemberTable;
import com.norbera.common.View.AttendeeItemView;

/**
 * Shows the details of an attendee. This is almost exactly the same as a
 * speaker, so just extend it.
 */
public class AttendeeDetailActivity extends SpeakerDetailActivity
{
    private static final String TAG = "AttendeeDetailActivity";
    
    /**
     * Builds the cell from the "members" table. The cast requires that table to be a MemberTable.
     * The carrot is hidden on this cell.
     */
    @Override
    protected View getCellView(Context context, String table, String uid)
    {
        MemberData attendee = new MemberData();
        MemberTable tbl = (MemberTable) App.data().getTable("members");
        tbl.GetTableData(uid, attendee);
        
        View view = AttendeeItemView.ViewHolder.CreateView(context, null);
        AttendeeItemView.ViewHolder vh = (AttendeeItemView.ViewHolder) view.getTag();
        vh.fill(context, table, attendee);
        vh.hideCarrot();
        
        return view;
    }
}
