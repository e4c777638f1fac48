/*
 * Shows global search results with one group per searched table from a SearchDataSource. Each
 * group lists up to that group's maximum of ids, plus a trailing "more" row once the maximum is
 * reached. Headers show the result count, with "+" when a group hit its maximum. Tapping "more"
 * raises that group's maximum by 5, reruns its search and asks the SearchInterface to show an
 * indicator and refresh. Tapping another row launches its detail screen, and a long press toggles
 * a like or a scheduled session. The adapter keeps its own typed references to the activity,
 * context and data source.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norbera.common.ActivityIndicatorInterface;
import com.norbera.common.App;
import com.norbera.common.DataSources.SearchDataSource;
import com.norbera.common.Defines.DefinesImageView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.ToastHandler;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.EPItemViews;

public class SearchAdapter extends EPExpListAdapter implements ActivityIndicatorInterface, ToastHandler{

    /**
     * Callbacks to the host screen for showing and hiding an indicator and for refreshing the list
     * after a group is searched again.
     */
    public interface SearchInterface {
        public void showActivityIndicator(String text);

        public void hideActivityIndicator();

        public void updateList();
    }

    private static final String TAG = "GlobalSearchAdapter";

    private Activity mActivity;
    private Context mContext;
    private SearchDataSource mDataSource;
    private SearchInterface mSearchInterface;

    public SearchAdapter(Activity context, SearchDataSource searchDataSource, SearchInterface searchInterface) {
        super(context, searchDataSource);
        mActivity = context;
        // The activity's base context is used for building every view in this adapter.
        mContext = context.getBaseContext();
        mDataSource = searchDataSource;
        mSearchInterface = searchInterface;
    }

    @Override
    public int getGroupCount() {
        // If no group has any result, no groups are reported, so empty group headers are not
        // drawn.
        return totalChildrenAllGroups() == 0 ? 0 : super.getGroupCount();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View view;
        if(getChildrenCount(groupPosition) == 0) {
            view = new FrameLayout(mContext);
        } else {
            String groupTitle =  mDataSource.getGroupTitle(groupPosition);
            View rowView = NorbeRaViewFactory.CreateGroupView(mContext);
            // Example: a maximum of 10 with 10 ids gives "10+", while 7 ids gives "7".
            String label = "" + mDataSource.getIdListItem(groupPosition).size();
            if (mDataSource.getIdListItem(groupPosition).size() == mDataSource.getMaxListItem(groupPosition)) {
                label = mDataSource.getIdListItem(groupPosition).size() + "+";
            }
            view = NorbeRaViewFactory.FillGroupView(mContext, rowView, groupTitle, label);
        }

        return view;
    }

    @Override
    public int getGroupTypeCount() {
        // Every header uses the same type, since all are factory headers or blank frames.
        return 1;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: with a maximum of 10, 12 ids give 11 rows, 10 results plus "more" at index 10;
        // exactly 10 ids also give 11; 7 ids give 7 and no "more" row.
        int n = mDataSource.getIdListItem(groupPosition).size();
        if (n >= mDataSource.getMaxListItem(groupPosition)) {
            // one extra row for the "more" item
            n = mDataSource.getMaxListItem(groupPosition) + 1;
        }
        return n;
    }

    @Override
    public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition) {
        // The row whose index equals the maximum is the "more" row. Any other row's type comes
        // from its table name and id.
        if (childPosition == mDataSource.getMaxListItem(groupPosition)) {
            return EPItemViews.TYPE.SEARCH_MORE;
        } else {
            return EPItemViews.getViewEnum(mDataSource.getTableName(groupPosition), mDataSource.getId(groupPosition, childPosition));
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // The id is read as a packed expandable-list position to recover the group and child.
        int childPosition = ExpandableListView.getPackedPositionChild(id);
        int groupPosition = ExpandableListView.getPackedPositionGroup(id);

        LogUtil.i(TAG, "onChildLongClick("+groupPosition + ", " + childPosition+")");

        String tableName = mDataSource.getTableName(groupPosition);
        String tid = mDataSource.getId(groupPosition, childPosition);

        // The "more" row is ignored. Media, speakers, members and exhibitors toggle a "like" in
        // the user profile, and agenda toggles the scheduled session. Any other table changes
        // nothing but is still refreshed.
        if (childPosition != mDataSource.getMaxListItem(groupPosition)) {
            if (tableName.equals("mediaext") || tableName.equals("media") || tableName.equals("speakers") || tableName.equals("members") || tableName.equals("exhibitors")) {
                if (App.data().getUserProfile().ItemExists(tableName, "like", tid)) {
                    App.data().getUserProfile().Remove(tableName, "like", tid);
                } else {
                    App.data().getUserProfile().Add(tableName, "like", tid, "0", "store", tid);
                }
            } else if (tableName.equals("agenda")) {
                if (SessionDetailActivity.ScheduleSessionExists(tid)) {
                    SessionDetailActivity.ScheduleSessionRemove(tid);
                } else {
                    SessionDetailActivity.ScheduleSessionAdd(tid);
                }
            }
            // Redraws so the changed like or schedule state shows. Returning true consumes the
            // long press.
            notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view,
                                int groupPosition, int childPosition, long id) {
        String tableName = mDataSource.getTableName(groupPosition);
        String tid = mDataSource.getId(groupPosition, childPosition);

        boolean rc;
        if (childPosition == mDataSource.getMaxListItem(groupPosition)) {
            //Update the 'maximum', and search again for the list indicated by the groupPosition
            mDataSource.setMaxListItem(groupPosition, mDataSource.getMaxListItem(groupPosition) + 5);

            mDataSource.searchIndex(groupPosition);
            mSearchInterface.showActivityIndicator(mDataSource.getGroupTitle(groupPosition));
            mSearchInterface.updateList();
            rc = true;
        } else {
            // The group's whole id list is passed along with the tapped id.
            rc = NorbeRaLaunchFactory.LaunchDetailActivity(mActivity, tableName, tid, mDataSource.getIdListItem(groupPosition), null);
        }


        return rc;
    }

    @Override
    public int totalChildrenAllGroups() {
        int n = 0;
        for (int i = 0; i < mDataSource.getIdListSize(); i++) {
            n += mDataSource.getIdListItem(i).size();
        }
        return n;
    }

    @Override
    public boolean hasStableIds() {
        // Reports stable ids even though child ids are positions.
        return true;
    }

    /**
     * Builds a padded horizontal row with an image and localized text at 40% alpha. The row is
     * given the fixed id 1000.
     */
    protected View createMoreView() {
        LinearLayout horlayout = new LinearLayout(mContext);
        horlayout.setPadding(EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10), EPUtility.DP(10));
        horlayout.setId(1000);
        horlayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        DefinesImageView iv = new DefinesImageView();
        iv.SetDimensions(EPUtility.DP(50), EPUtility.DP(50));
        iv.SetImage("images/tab_findprogram_sta_b@2x");
        horlayout.addView(iv.BuildView(mContext));

        DefinesTextView tv = new DefinesTextView();
        tv.SetBackgroundColor(Color.TRANSPARENT);
        tv.SetTextSize(26);
        tv.SetText(EPLocal.getString(319));
        horlayout.addView(tv.BuildView(mContext));

        horlayout.setAlpha(.4f);
        return horlayout;
    }

    @Override
    public void startActivityIndicator(String s) {

    }

    @Override
    public void stopActivityIndicator() {

    }

    @Override
    public void displayToast(String s, View view) {

    }


}
