/*
 * Adapts a ListDataSource to an ExpandableListView: the source supplies section and row counts,
 * row types and TableData, a ViewAdapter creates and fills the views, and taps and long presses go
 * to the selection handler with the row's TableData. When built as not expandable, the group
 * indicator is hidden and group 0 is expanded again after each data change and group view build,
 * so the list looks flat. ViewActive saves which groups are open when the view goes inactive and
 * restores them when it returns. The list view is created by getExpListView or Initialize, and the
 * calls that expand group 0 need it to exist first.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.norbera.common.Data.TableData;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

import java.util.ArrayList;

public class EPListView extends BaseExpandableListAdapter implements EPViewInterface, AdapterView.OnItemClickListener {

    /**
     * Implemented by the owner to receive the TableData of a tapped or long-pressed row; a plain
     * item click from onItemClick passes null instead.
     */
    public interface EPListViewSelectionHandler
    {
        public void OnListItemSelection(TableData cell);
        public void OnListItemLongPress(TableData cell);
    }

    protected ViewAdapter viewAdapter = null;
    protected ListDataSource dataSource = null;
    protected ExpandableListView expListView = null;

    protected EPListViewSelectionHandler selectionHandler = null;

    protected Context context = null;

    protected boolean bExpandable = false;
    /**
     * Reported as the child type count; every GetRowType value must fall in 0 to numViewTypes - 1,
     * as the Android adapter contract requires for view recycling.
     */
    protected int numViewTypes = 1;
    /**
     * One entry per section, 1 for expanded and 0 for collapsed, filled by SaveExpandState.
     */
    protected ArrayList<Integer> expandState = new ArrayList<Integer>();

    public EPListView(Context newContext, boolean bExpandableFlag, ListDataSource lds, ViewAdapter va, EPListViewSelectionHandler handler)
    {
        context = newContext;
        bExpandable = bExpandableFlag;
        viewAdapter = va;
        dataSource = lds;
        selectionHandler = handler;
    }

    public void SetNumViewTypes(int numTypes)
    {
        numViewTypes = numTypes;
    }

    public void Reload()
    {
        // Pulls fresh data from the source before telling the list to redraw.
        dataSource.Update();
        notifyDataSetChanged();
    }

    public void Redraw()
    {
        notifyDataSetChanged();
        if (!bExpandable)
        {
            expListView.expandGroup(0);
        }
    }

    public void ViewActive(boolean active)
    {
        // Becoming active restores the saved groups; going inactive records them.
        if (active)
        {
            RestoreExpandState();
        }
        else
        {
            SaveExpandState();
        }
    }

    public void Initialize()
    {
        expListView = getExpListView();

        // The list fills its parent, with a transparent background and cache hint and no dividers.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        expListView.setLayoutParams(lp);
        expListView.setAdapter(this);
        expListView.setBackgroundColor(0);
        expListView.setCacheColorHint(0);
        expListView.setDivider(null);
        expListView.setDividerHeight(0);

        if (!bExpandable)
        {
            // make the group indicator disappear
            expListView.setGroupIndicator(null);
        }
        else
        {
            // Below API 18 a different caret drawable is used; both place the indicator from 5 dp
            // to 40 dp.
            if (Build.VERSION.SDK_INT < 18)
            {
                int resID = FilesUtil.getResourceByName("carat_2x_xml", "drawable", context);
                expListView.setGroupIndicator(context.getResources().getDrawable(resID));
                expListView.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
            }
            else
            {
                int resID = FilesUtil.getResourceByName("carat_w_xml", "drawable", context);
                expListView.setGroupIndicator(context.getResources().getDrawable(resID));
                expListView.setIndicatorBounds(EPUtility.DP(5), EPUtility.DP(5) + EPUtility.DP(35));
            }
        }

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                if (App.data().defines().EP_DEBUG) Log.i("DefinesExpListView", "onChildClick(" + groupPosition + ", " + childPosition + ")");
                OnSelected(v, groupPosition, childPosition);
                // Returning false leaves the click unconsumed, so ExpandableListView's own
                // handling still runs.
                return false;
            }
        });
        expListView.setOnItemClickListener(this);
        expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                ExpandableListView listView = (ExpandableListView) parent;
                // The flat position is unpacked into group and child; on a group header row the
                // child part is -1 and is passed on unchanged. Returning true consumes the long
                // press.
                long pos = listView.getExpandableListPosition(position);
                int childPosition = ExpandableListView.getPackedPositionChild(pos);
                int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                if (App.data().defines().EP_DEBUG) Log.i("DefinesExpListView", "onChildLongClick(" + groupPosition + ", " + childPosition + ")");
                OnLongPress(v, groupPosition, childPosition);
                return true;
            }
        });
    }

    public void ExpandAll()
    {
        if (expListView != null)
        {
            // Expands each section not already open; does nothing before the list view exists.
            int numGroups = dataSource.GetNumSections();
            for (int idx = 0; idx < numGroups; idx++)
            {
                if (!expListView.isGroupExpanded(idx))
                {
                    expListView.expandGroup(idx);
                }
            }
        }
    }

    public void RestoreExpandState()
    {
        if (expListView != null)
        {
            // With nothing saved, or a saved count that no longer matches the sections, every
            // group opens; otherwise each group gets its saved state. E.g. saved [1, 0] with two
            // sections opens group 0 and collapses group 1, but with three sections all three
            // open.
            if (expandState.size() == 0)
            {
                ExpandAll();
            }
            else
            {
                int numGroups = dataSource.GetNumSections();
                if (expandState.size() != numGroups)
                {
                    ExpandAll();
                }
                else {
                    for (int idx = 0; idx < numGroups; idx++)
                    {
                        if (expandState.get(idx) == 1)
                        {
                            expListView.expandGroup(idx);
                        }
                        else
                        {
                            expListView.collapseGroup(idx);
                        }
                    }
                }
            }
        }
    }

    public void SaveExpandState()
    {
        if (expListView != null)
        {
            // Replaces any earlier state with one flag per current section.
            expandState.clear();
            for (int idx = 0; idx < dataSource.GetNumSections(); idx++)
            {
                expandState.add(expListView.isGroupExpanded(idx) ? 1 : 0);
            }
        }
    }

    public View GetListView()
    {
        return expListView;
    }

    protected int GetGroupCount()
    {
        return dataSource.GetNumSections();
    }

    protected void OnLongPress(View view, int groupPosition, int childPosition)
    {
        // The source takes the row first and the section second.
        TableData td = dataSource.GetRowData(childPosition, groupPosition);
        if(selectionHandler != null)
        {
            selectionHandler.OnListItemLongPress(td);
        }
    }

    protected void OnSelected(View view, int groupPosition, int childPosition)
    {
        TableData td = dataSource.GetRowData(childPosition, groupPosition);
        if(selectionHandler != null)
        {
            selectionHandler.OnListItemSelection(td);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(selectionHandler != null)
        {
            selectionHandler.OnListItemSelection(null);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Rows are fetched from the source by position instead, so no child or group object is
        // exposed.
        return null;
    }

    @Override
    public long getChildId(int section, int row)
    {
        // Packs both 0-based indexes, e.g. section 2, row 4 gives 3 * 1000000 + 5 = 3000005, and
        // group 2 gets 3000000; ids stay distinct while a section has fewer than 999999 rows,
        // which hasStableIds relies on.
        return (section+1)*1000000 + row+1;
    }

    @Override
    public int getChildTypeCount()
    {
        return numViewTypes;
    }

    @Override
    public int getChildType(int section, int row)
    {
        return dataSource.GetRowType(section, row);
    }

    @Override
    public View getChildView(int section, int row, boolean isLast, View convertView, ViewGroup parent)
    {
        View result = null;

        if (viewAdapter != null)
        {
            // A recycled view is reused and only refilled, and Create runs only when none is
            // given; without a ViewAdapter null is returned.
            TableData td = dataSource.GetRowData(row, section);
            if (convertView == null)
            {
                convertView = viewAdapter.Create(context, td);
            }
            viewAdapter.Fill(convertView, td);
            result = convertView;
        }

        return result;
    }

    @Override
    public int getChildrenCount(int section)
    {
        return dataSource.GetNumRows(section);
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return null;
    }

    @Override
    public int getGroupCount()
    {
        int temp = dataSource.GetNumSections();
        return temp;
    }

    @Override
    public long getGroupId(int section)
    {
        return (section+1)*1000000;
    }

    @Override
    public View getGroupView(int section, boolean bExpanded, View convertView, ViewGroup parent)
    {
        View result = null;

        if (viewAdapter != null)
        {
            TableData td = dataSource.GetSection(section);
            if (convertView == null)
            {
                convertView = viewAdapter.CreateGroupView(context, td);
            }
            // Group 0 is expanded here as well when the list is not expandable; the returned view
            // is whatever FillGroupView gives, not necessarily convertView.
            if (!bExpandable)
            {
                expListView.expandGroup(0);
            }
            result = viewAdapter.FillGroupView(convertView, td);
        }

        return result;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Group 0 is reopened after each change so a non-expandable list keeps showing its rows;
        // this needs expListView to exist.
        super.notifyDataSetChanged();
        if (!bExpandable)
        {
            expListView.expandGroup(0);
        }
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        // Same reopening of group 0 after an invalidation.
        super.notifyDataSetInvalidated();
        if (!bExpandable)
        {
            expListView.expandGroup(0);
        }
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    public ExpandableListView getExpListView()
    {
        // Created on first use and kept for later calls.
        if (expListView == null)
        {
            expListView =  new ExpandableListView(context);
        }
        return expListView;
    }

}
