/*
 * Adds section indexing for fast scrolling on top of CustomViewAdapter by forwarding the three
 * SectionIndexer queries to an indexed handler, which the base class also uses for row count and
 * row views.
 */
package com.norbera.common;

import android.widget.SectionIndexer;

import com.norbera.common.Defines.DefinesListView;

public class CustomIndexedViewAdapter extends CustomViewAdapter implements
		SectionIndexer {

	/**
	 * Same object as the base handler, kept under its indexed type for the section calls.
	 */
	DefinesListView.DefinesIndexedListViewHandler indexHandler;
	
	public CustomIndexedViewAdapter(DefinesListView.DefinesIndexedListViewHandler indexedHandler) {
		super(indexedHandler);
		indexHandler = indexedHandler;
	}

	@Override
	public int getPositionForSection(int section) {
		return indexHandler.DefinesIndexedListViewPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return indexHandler.DefinesIndexedListViewSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return indexHandler.DefinesIndexedListViewSections();
	}

}
