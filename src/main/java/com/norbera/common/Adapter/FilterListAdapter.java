/*
 * Builds the filter drawer from an EPFilterDataSource. Every group is a divider row that expands
 * itself when drawn, so all items stay visible. Every child is a drawer_filter_item row, restyled
 * per item: track items show a coloured swatch, META items show a count, and SECONDARY items show
 * a chevron. A META count of -1 is computed on first draw by temporarily installing an override
 * selector set on table 0, counting, and then restoring the earlier override state. Taps go
 * straight to the data source's onFilterClick with the group and child positions. getGroup and
 * getChild return null; all content comes from the data source.
 */
package com.norbera.common.Adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.TimeFilterItem;
import com.norbera.common.DataSources.TrackFilterItem;
import com.norbera.common.R;
import com.norbera.common.SelectorSet;

import java.util.ArrayList;

public class FilterListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener{
    /**
     * Holds all groups and items, and handles clicks. Counts computed below are written back onto
     * its FilterItem objects.
     */
    private EPFilterDataSource mDataSource;

    public FilterListAdapter(EPFilterDataSource dataSource)
    {
        mDataSource = dataSource;
    }

    @Override
    public int getGroupCount() {
        int testCount = mDataSource.getNumFilterGroups();
        return testCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds reports false to match.
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int testCount = mDataSource.getNumFilterItems(groupPosition);
        return testCount;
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
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ((ExpandableListView) parent).expandGroup(groupPosition);
        // Expanding the group from inside getGroupView keeps every group open. The header itself
        // is just an inflated divider and is never recycled.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_divider, parent, false);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FilterItem filterItem = mDataSource.getFilterItem(groupPosition, childPosition);
        // Every row built here is tagged SECONDARY, whatever the item's type. The tag only marks
        // views inflated from drawer_filter_item; any other recycled view is replaced.
        if(convertView == null || convertView.getTag() == null || !convertView.getTag().equals(FilterItem.Type.SECONDARY)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_filter_item, parent, false);
            convertView.setTag(FilterItem.Type.SECONDARY);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        TextView countView = (TextView) convertView.findViewById(R.id.count);
        ImageView carrotView = (ImageView) convertView.findViewById(R.id.carrot);
        View trackView = convertView.findViewById(R.id.track);

        // Disabled items are greyed out. META rows set these colours again further down based on
        // their count.
        if(!filterItem.bEnabled) {
            titleView.setTextColor(Color.GRAY);
            countView.setTextColor(Color.GRAY);
        } else {
            titleView.setTextColor(Color.BLACK);
            countView.setTextColor(Color.BLACK);
        }

         // Track items show a colour swatch instead of the icon. The swatch's background must be a
         // GradientDrawable, or the cast throws.
         if (filterItem instanceof TrackFilterItem) {
            iconView.setVisibility(View.GONE);
            trackView.setVisibility(View.VISIBLE);
            GradientDrawable backgroundGradient = (GradientDrawable)trackView.getBackground();

            int trackColor = ((TrackFilterItem)filterItem).mColor;
            backgroundGradient.setColor(trackColor);

        } else {
            trackView.setVisibility(View.GONE);
            // A drawable id of 0 means the item has no icon.
            if (filterItem.mDrawable == 0)
                iconView.setVisibility(View.GONE);
            else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(filterItem.mDrawable);
            }
        }
        titleView.setText(filterItem.mTitle);
        // Icon tint: grey when disabled, no tint when active (original colours), black otherwise.
        if(!filterItem.bEnabled) {
            iconView.setColorFilter(Color.GRAY);
        } else if(filterItem.mActive) {
            iconView.clearColorFilter();
        } else {
            iconView.setColorFilter(Color.BLACK);
        }

        // META rows: an active one is highlighted light grey, the chevron is hidden and the count
        // is shown.
        if (filterItem.mType == FilterItem.Type.META) {
            if (filterItem.mActive) {
                convertView.setBackgroundColor(Color.LTGRAY);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            carrotView.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);

            // -1 means "not counted yet". Once set, the count stays on the item, and later redraws
            // reuse it without querying again.
            if(filterItem.mCount == -1) {
                    // meta_field is the id of the selected secondary filter, and field_value is
                    // this item's id. Together they are the field/value pair counted.
                    String meta_field = mDataSource.getSelectedSecondaryFilter().mId;
                    String field_value = filterItem.mId;
                    boolean bRemoveDate = false;
                    ArrayList<String >fieldList = mDataSource.getTableCountFieldList();
                    // For the "day" filter with item "mae", the count runs on the "start" field
                    // using the item's mTimeValue. This cast requires the item to be a
                    // TimeFilterItem. "date" is dropped from the count fields so the "start" field
                    // is the one that applies.
                    if (meta_field.equals("day") && field_value.equals("mae")) {
                        meta_field = "start";
                        field_value = ((TimeFilterItem)filterItem).mTimeValue;
                        fieldList.remove("date"); //In this case, we don't need the date field, we want the start field to be valid
                        bRemoveDate = true;
                    } else if (meta_field.equals("day")) {
                        //Use the date field as-is
                        meta_field = "date";
                        // Any other "day" item counts on the "date" field, with the item id as the
                        // value.
                        bRemoveDate = true;
                    }


                    //Save selectorSet
                    boolean bOverrideSelectorSet = mDataSource.getTable(0).isOverrideSelectorSetSet();
                    // Copy of the current set, used only to restore the override when one was
                    // already installed before counting.
                    SelectorSet original = mDataSource.getTable(0).getCurrentSelectorSet().Copy();

                    SelectorSet[] arr = new SelectorSet[1];
                    // Working copy that gets edited, so the set returned by getCurrentSelectorSet
                    // is not changed by the removals below.
                    arr[0] = mDataSource.getTable(0).getCurrentSelectorSet().Copy();

                    //Temporarily remove the secondary filter from the tableSet in order to accurately count items in the filter
                    arr[0].Remove(meta_field);
                    // For day-based counts, every date-like selector is removed, so a day already
                    // chosen does not restrict the counts of the other days.
                    if (bRemoveDate) {
                        arr[0].Remove("date");
                        arr[0].Remove("start");
                        arr[0].Remove("mae");
                        arr[0].Remove("day");
                    }
                    // For the "agenda" table, a "parent" selector with an empty value is added
                    // unless one is already there.
                    if (mDataSource.getTableName(0).equals("agenda")) {
                        boolean bFound = false;
                        // Scans every field with no early exit; only presence matters.
                        for (int idx = 0; idx < arr[0].Num(); idx ++) {
                            if (arr[0].GetField(idx).equals("parent")) {
                                bFound = true;
                            }
                        }
                        if (!bFound) {
                            arr[0].Add("parent", "");
                        }
                    }

                    // Every field left in the working set is added to the count field list once,
                    // so the count query covers each selector still applied.
                    for (int idx = 0; idx < arr[0].Num(); idx ++) {
                        if (!fieldList.contains(arr[0].GetField(idx))) {
                            fieldList.add(arr[0].GetField(idx));
                        }
                    }

                    //Put in the override set
                    mDataSource.getTable(0).SetOverrideSelectorSet(arr);

                    //Now count with the overrideSet instead of the current set
                    filterItem.mCount = mDataSource.getTable(0).GetNumItemIdsFromSelector(meta_field, field_value,fieldList);


                    //Clear or reset the overrideset to what it was
                    if (bOverrideSelectorSet) {
                        // The order matters. The count must run while the working override is
                        // installed, and then the earlier state comes back: a prior override is
                        // replaced by the copy taken at the start, and otherwise the override is
                        // cleared.
                        arr[0] = original;
                        mDataSource.getTable(0).SetOverrideSelectorSet(arr);
                    } else {
                        mDataSource.getTable(0).clearOverrideSelectorSet();
                    }

            }


            // A count of 0 greys out even an enabled item.
            if(filterItem.mCount == 0 || !filterItem.bEnabled) {
                titleView.setTextColor(Color.GRAY);
                countView.setTextColor(Color.GRAY);
            } else {
                titleView.setTextColor(Color.BLACK);
                countView.setTextColor(Color.BLACK);
            }
            // Concatenating with "" passes a String; setText with a bare int would be read as a
            // resource id.
            countView.setText("" + filterItem.mCount);
        } else {
            // Non-META rows: the chevron appears only for SECONDARY items, the background is
            // cleared and the count is hidden.
            if (filterItem.mType == FilterItem.Type.SECONDARY) {
                carrotView.setVisibility(View.VISIBLE);
            } else {
                carrotView.setVisibility(View.GONE);
            }
            convertView.setBackgroundColor(Color.TRANSPARENT);
            countView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Only positions are passed on. Returning true marks the click as handled by this adapter.
        mDataSource.onFilterClick(groupPosition, childPosition);
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, even when the data source has no groups.
        return false;
    }
}
