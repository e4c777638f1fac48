/*
 * Abstract base for detail screens built on the list activity. Before creation it reads the tid,
 * url and title intent extras. It turns off popovers, grouping, search and every filter option
 * except credit tracking, which a define switches on. Each time the activity resumes, it
 * increments a viewed count for the item in the user profile.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.LogUtil;

public abstract class EPBaseDetailActivity extends EPBaseListActivity {

	// Constants
	private static final String TAG = "EPBaseDetailActivity";

	// Variables
	protected String mTid;
	protected String mUrn;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Get intent extras
		try {
			// With no extras, bundle is null; the exception is caught and logged, creation still
			// goes ahead, and mTid stays null.
			Bundle bundle = this.getIntent().getExtras();
			mTid = bundle.getString("tid");
			mUrn = bundle.getString("url");
			// A missing url extra becomes "" so later code can use mUrn without a null check.
			if (mUrn == null) mUrn = "";
			// The title is only overwritten when the extra exists; otherwise mTitle keeps its
			// earlier value.
			if (bundle.getString("title") != null) {
				mTitle =  bundle.getString("title");
			}

		} catch (Exception e) {
			LogUtil.e(TAG, "BeforeActivityCreated: "+e.getLocalizedMessage());
		}
		return true;
	}

	@Override
	protected boolean CreateList(Context context) {
		boolean res = super.CreateList(context);
		
		if (expListView != null) {
			// A transparent selector removes the pressed-row highlight.
			expListView.setSelector(android.R.color.transparent);
		}
		
		return res;
	}
	
	@Override
	protected boolean hasPopover() {
		return false;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	protected boolean HasHandler() {
		return false;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		return null;
	}

	@Override
	protected boolean allowCollapsibleGroups() {
		return false;
	}

	@Override
	protected String pinnedGroupViewTitle() {
		return null;
	}

	@Override
	protected boolean showScheduleFilterOption() {
		return false;
	}

	@Override
	protected boolean showEmailFilterOption() {
		return false;
	}
	
	@Override
	protected boolean showCreditFilterOption() {
		// Credit filtering shows only when the EP_CREDIT_TRACKING_ENABLED define is exactly
		// "true".
		return App.data().getDefine("EP_CREDIT_TRACKING_ENABLED").equals("true");
	}
	
	@Override
	protected boolean showDateFilterOption() {
		return false;
	}

	@Override
	protected boolean showMyProfileFilterOption() {
		return false;
	}

	@Override
	protected boolean showQuickSearch() {
		return false;
	}

	@Override
	protected boolean showFullSearch() {
		return false;
	}

	@Override
	protected boolean focusOnSearch() {
		return false;
	}

	@Override
	protected View EmptyView() {
		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Called on every resume, so returning to the screen counts as another view.
		MarkViewed();

	}
	
	public void MarkViewed() {
		// Increment so we can track most viewed
		UserProfile up = App.data().getUserProfile();
		// The increment needs both a non-empty table name and a non-empty tid; otherwise nothing
		// is recorded.
		if(getTableName() != null && !getTableName().equals("") && mTid != null && !mTid.equals("")) {
			UserProfileHelper.incrementViewed(up, "privt", getTableName(), mTid);
		}
	}

}
