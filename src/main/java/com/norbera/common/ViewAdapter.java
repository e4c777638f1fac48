package com.norbera.common;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.TableData;

// Builds and fills the rows and section headers of an EPListView.
// Subclasses build their own rows; the base draws a plain section header
// with the section's title and child count.
public class ViewAdapter {

	public ViewAdapter() {
	}

	public View Create(Context context, TableData td) {
		return new View(context);
	}

	public void Fill(View v, TableData td) {
	}

	// td is null when the list has no sections: then the header is an empty view
	public View CreateGroupView(Context context, TableData td) {
		if (td == null)
			return new View(context);
		return NorbeRaViewFactory.CreateGroupView(context);
	}

	public View FillGroupView(View v, TableData td) {
		if (td == null)
			return v;
		return NorbeRaViewFactory.FillGroupView(v.getContext(), v, td.GetTitle(), td.Get("ChildCount"));
	}
}
