/*
 * Free-text search screen. The intent's "search" extra seeds SearchDataSource, and the search
 * bar's ok and cancel buttons set or clear the term. SearchAdapter reports progress back through
 * showActivityIndicator, hideActivityIndicator and updateList. When there are no results, a
 * WebView with search syntax tips is shown. While a search runs, an indicator built in
 * getAdditionalViews shows the current term, and each updateList re-expands all result groups.
 */
package com.norbera.common.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.norbera.common.Adapter.SearchAdapter;
import com.norbera.common.App;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.DataSources.SearchDataSource;
import com.norbera.common.Defines.DefinesActivityIndicatorView;
import com.norbera.common.R;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.EPTableFactory;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends EPListActivity implements SearchAdapter.SearchInterface {

	private DefinesActivityIndicatorView mActivityIndicatorView;
			
	/**
	 * Defaults to empty, but an extras bundle without a "search" key replaces it with null, and
	 * that null is what setInitialSearch receives.
	 */
	private String mInitWithSearch = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			mInitWithSearch = bundle.getString("search");
		}

		// set initial search after super.onCreate has run
		getDataSource().setInitialSearch(mInitWithSearch);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Lets the data source pause its own work alongside the activity.
		getDataSource().onPause();
	}

	@Override
	protected boolean buildIdListOnResume() {
		// Returning false skips the base class's id-list rebuild on resume; onActionBarClick
		// rebuilds it explicitly with buildIdList.
		return false;
	}

	@Override
	protected boolean focusOnSearch() {
		return true;	// on query, we need focus right away!
	}

	@Override
	protected String getActivityTitle() {
		// set title
		if ((mTitle == null) || (mTitle.equals(""))) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				mTitle = bundle.getString("title");
			}
		}
		// Each fallback runs only while the title is still null or empty: first the "title" extra,
		// then the layout title for this urn, then a localized default.
		if ((mTitle == null) || (mTitle.equals(""))) {
			mTitle = App.getManifest().getLayoutXml().getLayoutTitle(mUrn);
		}
		if ((mTitle == null) || (mTitle.equals(""))) {
			mTitle = EPLocal.getString(102);
		}
		return mTitle;
	}

	@Override
	protected EPTable getTable() {
		// getTableName returns an empty string here, so this yields null unless a subclass
		// supplies a name.
		return getTableName().equals("") ? null : EPTableFactory.getTable(getTableName());
	}

	@Override
	protected String getTableName() {
		return "";
	}

	@Override
	protected SearchAdapter getExpListAdapter() {
		if (mExpListAdapter == null) {
			mExpListAdapter = new SearchAdapter(this, getDataSource(), this);
		}
		return (SearchAdapter) mExpListAdapter;
	}
	
	@Override
	protected SearchDataSource getDataSource() {
		if (mDataSource == null) {
			// Created on first call and reused by every later call.
			mDataSource = SearchDataSource.create(this, mUrn, this, this);
		}
		return (SearchDataSource) mDataSource;
	}

	@Override
	public List<FilterItem> setupMenuFilters() {
		// No menu or global primary filters; only the "like" and "note" personal filters below.
		return null;
	}
	
	@Override
	public List<FilterItem> setupPrimaryFilters() {
		return null;
	}

	@Override
	public List<FilterItem> setupMyFilters() {
		// setup filters
		ArrayList<FilterItem> myFilters = new ArrayList<FilterItem>();
		myFilters.add(new FilterItem("like", EPLocal.getString(310), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
		myFilters.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));
		return myFilters;
	}

	@Override
	protected boolean blockManifestUpdatePrompt() {
		return true;
	}

	@Override
	protected boolean showFullSearch() {
		return true;
	}
	
	@Override
	protected View getEmptyView() {
		// Shown when there are no results. It is a static tips page covering all-terms matching,
		// quoted exact phrases and exclusion with a leading minus.
		WebView wv = new WebView(this);

		String html = "<div style='margin:20px;margin-bottom:5px;margin-top:5px;height:100%%; width:90%%; font-family:HelveticaNeue-Light,Helvetica Neue Light,Helvetica Neue,Helvetica,Arial,Lucida Grande,sans-serif;'>\n        " +
				"<div style='font-size:1.2em;'>" + "Search Tips" + "</div>\n        " +
				"<div style='margin-top:15px'>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>" + "Multiple terms: term1 term2" + "</div>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;max-width:150px;border:thin solid #aaa; border-radius:3px; padding:3px 5px; width:95%%;'>" + "red apples" + "</div>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>" + "returns results with all terms like:" + "</div>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;color:#888;'>" + "<em>Fructose levels in <strong>red</strong> and green <strong>apples</strong></em>" + "</div>\n        " +
				"</div>\n        " +
				"<div style='margin-top:15px'>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-:20px;'>" + "Precise match in quotes: \"term1 term2\"" + "</div>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;max-width:150px;border:thin solid #aaa; border-radius:3px; padding:3px 5px; width:95%%;'>" + "\"red apples\"" + "</div>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>" + "returns results matching exactly like:" + "</div>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;color:#888;'>" + "<em>Anthocyanin biosynthesis in <strong>red apples</strong></em>" + "</div>\n        " +
				"</div>\n        " +
				"<div style='margin-top:15px'>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>" + "Exclude a term with -: term1 -term2" + "</div>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;max-width:150px;border:thin solid #aaa; border-radius:3px; padding:3px 5px; width:95%%;'>" + "apples -red" + "</div>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;'>" + "returns results containing <em>apples</em> but not <em>red</em>:" + "</div>\n        " +
				"<div style='margin-bottom:5px;font-size:0.8em;margin-right:20px;color:#888;'>" + "<em>Malic acid in green <strong>apples</strong></em>" + "</div>\n        " +
				"</div>\n        " +
				"</div>";

		// Null base and history URLs, with the content declared as UTF-8 HTML.
		wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);		
        return wv;	
	}

	@Override
	protected View getAdditionalViews() {
		// Kept in a field so showActivityIndicator and hideActivityIndicator change this same
		// view; the label starts empty and is later filled with the search term.
		mActivityIndicatorView = new DefinesActivityIndicatorView();
				
		mActivityIndicatorView.SetHeader(EPLocal.getString(103));
		mActivityIndicatorView.SetLabel("");
		View indicatorView = mActivityIndicatorView.BuildView(this);
		
		return indicatorView;
	}

	@Override
	public void showActivityIndicator(String searchTerm) {
		// Guards against calls that arrive before getAdditionalViews has built the indicator;
		// hideActivityIndicator guards the same way.
		if (mActivityIndicatorView != null) {
			mActivityIndicatorView.SetLabel(searchTerm);
			mActivityIndicatorView.SetVisible(true);
		}
	}

	@Override
	public void hideActivityIndicator() {
		if (mActivityIndicatorView != null) {
			mActivityIndicatorView.SetVisible(false);
		}
	}
	
	@Override
	public void updateList() {
		// Refreshes the filter button, the action bar and the adapter, then re-expands groups so
		// new result groups open.
		updateFilterButton();
		if (mActionBar != null) {
			mActionBar.UpdateActionBar();	// title hide/show
		}
		getExpListAdapter().notifyDataSetChanged();
		expandAll();
	}
	
	@Override
	public void onActionBarClick() {
		super.onActionBarClick();
		// Rebuilds the id list explicitly, because buildIdListOnResume turns off the rebuild on
		// resume, then redraws.
		getDataSource().buildIdList();
		updateList();
		mActionBar.UpdateActionBar();	// title hide/show
	}

	@Override
	public int onSearchBarButtonClick(String buttonName, String searchTerm) {

		// cancel clears the term and parameters and redraws at once; ok stores the term and starts
		// a search without redrawing here; any other button name is ignored. The result is always
		// 0.
		if (buttonName.equals("cancel")) {
			getDataSource().setSearchTerm("");
			getDataSource().resetSearchParameters();
			updateList();
		} else if (buttonName.equals("ok")) {
			getDataSource().setSearchTerm(searchTerm);
			getDataSource().search();			
		}
		
		return 0;
	}

	@Override
	protected void expandAll() {
		// Null until the list view exists; only groups not already expanded are expanded.
		if (mExpListView != null) {

			int num = getExpListAdapter().getGroupCount();

			for (int idx = 0; idx < num; idx++) {
				if (!mExpListView.isGroupExpanded(idx)) {
					mExpListView.expandGroup(idx);
				}
			}
		}
	}
}
