/*
 * Feeds an ExpandableListView from a DefinesExpListViewHandler: group counts, row counts and row
 * views come straight from the handler. The adapter itself keeps only which group positions are
 * expanded, updated by the list's expand and collapse callbacks. getGroup and getChild return
 * null, so callers must ask the handler for data.
 */
package com.norbera.common.Journal;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.norbera.common.Defines.DefinesExpListView;

// Expandable list adapter that gets its groups and rows from a
// DefinesExpListViewHandler, and remembers which groups are expanded.
public class ExpListAdapter extends BaseExpandableListAdapter {

	DefinesExpListView.DefinesExpListViewHandler handler;

	/**
	 * Keyed by group position; a position never recorded reads as collapsed, and entries do not
	 * move if groups are inserted or removed.
	 */
	private SparseBooleanArray expandedGroups = new SparseBooleanArray();

	public ExpListAdapter(DefinesExpListView.DefinesExpListViewHandler listHandler) {
		handler = listHandler;
	}

	public boolean getGroupIsExpanded(int groupPosition) {
		return expandedGroups.get(groupPosition, false);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		expandedGroups.put(groupPosition, true);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		expandedGroups.put(groupPosition, false);
	}

	@Override
	public int getGroupCount() {
		return handler.NumDefinesExpListViewGroupItems();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return handler.NumDefinesExpListViewItems(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return handler.DefinesExpListViewGroupItemView(convertView, groupPosition, isExpanded);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return handler.DefinesExpListViewItemView(convertView, groupPosition, childPosition, isLastChild);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	// group and child ids are their positions, so the packed position
	// helpers of ExpandableListView work on the ids (DefinesExpListView long click)
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only its position, so row 0 of every group has id 0; hasStableIds
		// returning false tells the list not to rely on ids across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every row is selectable, so child clicks reach the list's click listener.
		return true;
	}
}
