/*
 * Shows the exhibitor list in three tabs: a grouped list, a map web view and a text-only list.
 * Around them sit a search bar with optional autocomplete, a prefilter bar, an action bar listing
 * active filters and a right-hand filter drawer. The inner ExhibitorFilterDataSource reads
 * prefilters and a starting tab from the activity's URN and reports changes through onDataUpdate.
 * That runs LoadContent, then Reload, then the Reload of the child view at index currentTab.
 * Search goes through one SearchManager shared by the search bar and the three list and map data
 * sources. DataUpdateComplete turns their result ids into a where-in restriction on the exhibitors
 * table and reloads. currentTab doubles as the index into childViews, so the order of the tab
 * constants, the tabs and the child views must stay in step.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Adapter.FilterListAdapter;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.TableData;
import com.norbera.common.DataSources.EPFilterDataSource;
import com.norbera.common.DataSources.FilterItem;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesActivityIndicatorView;
import com.norbera.common.Defines.DefinesEPPopoverView;
import com.norbera.common.Defines.DefinesPrefilterBarView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.View.AutoCompleteView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity passes itself as the handler to its views, data sources and filter drawer, so most
 * of the methods below are callbacks from them rather than calls made inside this class.
 */
public class ExhibitorsViewActivity extends NorbeRaDefinesActivity implements EPFilterDataSource.EPFilterDataSourceInterface, DefinesActionBarView.DefinesActionBarViewHandler,
		TabBar.TabBarHandler,View.OnClickListener,DefinesSearchBarView.DefinesSearchBarViewHandler,DataSource.DataSourceHandler,EPListView.EPListViewSelectionHandler,DefinesSearchBarView.EnhancedSearchHandler,DefinesPrefilterBarView.DefinesPrefilterBarViewHandler, ActivityIndicatorInterface,ToastHandler,
		DrawerLayout.DrawerListener {

	/**
	 * Created lazily by getDataSource. Reload dereferences this field directly, so getDataSource
	 * must have run at least once before Reload; onResume and CreateList both call it first.
	 */
	protected ExhibitorFilterDataSource mExhibitorFilterDataSource = null;

	/**
	 * Filter data source for the single exhibitors table. It turns a filter part of the URN into a
	 * prefilter selector set and a bar caption, and a tab part into a starting tab for the
	 * activity.
	 */
	public class ExhibitorFilterDataSource extends EPFilterDataSource {
		/**
		 * Stays true, keeping the prefilter bar hidden, until initFilters finds a filter in the
		 * URN.
		 */
		protected boolean			mPreFilterHidden = true;
		/**
		 * Caption for the prefilter bar, set in initFilters as a localized label, ": ", then the
		 * URN's selector values.
		 */
		protected String		mPrefilterStr = "";

		protected ExhibitorFilterDataSource(Context context, String urn, EPFilterDataSourceInterface handler) {
			super(context, urn, handler);
		}

		@Override
		protected String getIdListQuery() {
			// Builds no id query of its own and returns an empty string. It calls the handler's
			// onDataUpdate, which reloads the activity's views through LoadContent.
			String queryStr = "";
			mEpFilterDataSourceInterface.onDataUpdate();
			return queryStr;
		}

		@Override
		public String getTableName(final int groupPosition) {
			// Every group position maps to the same "exhibitors" table.
			return "exhibitors";
		}

        @Override
		protected void initFilters() {
			// The map and the hidden flag are reset on each call, so a second initFilters does not
			// keep pairs from an earlier URN.
			mPrefilterMap = new HashMap<String, String>();
			mPreFilterHidden = true;
			
			ArrayList<String> valueList = new ArrayList<String>();
			// When ParseURN matches the exhibitors/filter parts, the URN's selectors become an
			// override selector set on table 0.
			if(EPUtility.ParseURN(mUrn, "exhibitors", "filter", valueList)) {
				// The activity-wide flag changes later behaviour: CreateDataSources hands the
				// shared selectorSet to the data sources, SetFilterButton stops drawing the filter
				// button, and onPause and LoadContent manage the table override.
				ExhibitorsViewActivity.this.bUseSelectorSet = true;
                bUseOverrideSelectorSet = true;
                mOverrideSelectorSet[0] = new SelectorSet();
                // The URN is parsed against the table's filterable fields, so only those fields
                // can become selectors.
                mOverrideSelectorSet[0].initWithURN(mUrn, getTable(0).filterableFieldList());

				// Each selector key and value is copied as a string into mPrefilterMap, so
				// applyPreFilters can add the same pairs back to the table's current selector set.
				final HashMap<String, SelectorVal> map = mOverrideSelectorSet[0].GetMap();
				final Iterator it = map.entrySet().iterator();
				while (it.hasNext()) {
					final Map.Entry<String, SelectorVal> pairs = (Map.Entry)it.next();
					mPrefilterMap.put( pairs.getKey().toString(), pairs.getValue().GetValue().toString());
				}
				
				mPreFilterHidden = false;
				mPrefilterStr = EPLocal.getString(540) + ": " + mOverrideSelectorSet[0].GetValueListAsString();

				// The override is installed before super.initFilters runs, so the base
				// initialisation already sees the URN restriction.
				getTable(0).SetOverrideSelectorSet(mOverrideSelectorSet);
			}
			
			super.initFilters();
		}

		@Override
		public void applyFilters() {
			super.applyFilters();
		}

		@Override
		public void applyPreFilters() {

			// check for urn:norbera:exhibitors:<tab specifier>:
			ArrayList<String> tab = new ArrayList<String>();
			// A tab part of the URN picks the starting tab. Only a single value is honoured.
			// Values other than "type", "map" and "locs" leave currentTab unchanged but still
			// blank mUrn, so the tab is forced at most once even though Reload calls this method
			// each time.
			if(EPUtility.ParseURN(mUrn, "exhibitors", "tab", tab))
			{
				if(tab.size() == 1)
				{
					if(tab.get(0).equals("type")) {
						// Writes the activity's currentTab directly. Reload compares it with its
						// saved copy and moves the TabBar when it differs.
						ExhibitorsViewActivity.this.currentTab = EA_TAB_TYPE;
					}
					else if(tab.get(0).equals("map")) {
						ExhibitorsViewActivity.this.currentTab = EA_TAB_MAP;
					}
					else if(tab.get(0).equals("locs")) {
						ExhibitorsViewActivity.this.currentTab = EA_TAB_LOCS;
					}
					// blank out urn so we don't use it again
					mUrn = "";
				}
			}
			
			// mPrefilterMap is null only before initFilters has run. Otherwise every stored pair
			// is added to the current selector set on each call, so the URN filter is put back on
			// every Reload.
			final SelectorSet set = getTable(0).getCurrentSelectorSet();
			if(mPrefilterMap != null) {
				final Iterator it = mPrefilterMap.entrySet().iterator();
				while (it.hasNext()) {
					final Map.Entry<String, String> pair = (Map.Entry)it.next();
					set.Add( pair.getKey().toString(), pair.getValue().toString());
				}
			}
		}

		@Override
		public boolean preFiltersHidden() {
			// False only after initFilters found a filter part in the URN.
			return mPreFilterHidden;
		}

		/**
		 * prefilter string
		 *
		 * @return
		 */
		@Override
		public String getPreFilterString() {
			return mPrefilterStr;
		}

		@Override
		public void fetchIdList() {
			// Fetching the id list is delegated to the activity's LoadContent, which reloads every
			// view from the table.
			ExhibitorsViewActivity.this.LoadContent();
		}

		@Override
		public void setSearchResults(ArrayList<String> results)
		{
			super.setSearchResults(results);
			// With no search results an IN clause holding no ids is passed explicitly. Non-empty
			// results go to the argument-less buildIdList() instead.
			if(results.size() == 0) {
                buildIdList(" a.orgid IN () ");
            }
			else {
                buildIdList();
            }
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// When the drawer opens, the soft keyboard is hidden. Descendant focus is blocked so the
		// search field under the drawer cannot take focus; onDrawerClosed restores
		// FOCUS_AFTER_DESCENDANTS.
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
		mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Dropping the selected secondary filter and refreshing the adapter means the drawer
		// reopens at its top level.
		getDataSource().setSelectedSecondaryFilter(null);
		mFilterListAdapter.notifyDataSetChanged();
		mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	@Override
	public void onFilterMenuClick(String filterTitle) {
	}

	/**
	 * The drawer sits on the right; onClick and onKeyDown use the same Gravity.RIGHT.
	 */
	public void closeFilterDrawer() {
		mDrawerLayout.closeDrawer(Gravity.RIGHT);
	}

	/**
	 * The data source is built and init() is called once. init() leads to initFilters, which reads
	 * mUrn, so BeforeActivityCreated must have set mUrn before the first call.
	 */
	public EPFilterDataSource getDataSource() {
		if(mExhibitorFilterDataSource == null) {
			mExhibitorFilterDataSource = new ExhibitorFilterDataSource(this, mUrn, this);
			mExhibitorFilterDataSource.init();
		}
		return mExhibitorFilterDataSource;
	}

	protected TextView mDoneTv;
	protected TextView mBackTv;
	protected TextView mFilterTitleTv;

	@Override
	public void onDataEmpty() {
		// The "no data" dialog is skipped while the data source is auto-searching.
		if(!getDataSource().getAutoSearching()) {
			final String msg = EPLocal.getString(235);
			final String subMsg = EPLocal.getString(236);
			ShowDialog(msg, subMsg, false);
		}
	}

	@Override
	@CallSuper
	public void onDataUpdate() {
		// Content is reloaded first so that the drawer title, lists, filter button and action bar
		// below reflect the new filter state.
		LoadContent();

		final FilterItem filterItem = getDataSource().getSelectedSecondaryFilter();
		if(filterItem != null) {
			// The drawer title shows the chosen secondary filter's title and collapses to GONE
			// when none is selected.
			mFilterTitleTv.setText(filterItem.mTitle);
			mFilterTitleTv.setVisibility(View.VISIBLE);
		}
		else {
			mFilterTitleTv.setText("");
			mFilterTitleTv.setVisibility(View.GONE);
		}

		// The adapter exists only once CreateList has built the drawer, hence the null check.
		if(mFilterListAdapter != null){
			mFilterListAdapter.notifyDataSetChanged();
		}

		typeView.notifyDataSetChanged();
		locsView.notifyDataSetChanged();

		SetFilterButton();

		if (mActionBar != null)
			mActionBar.UpdateActionBar();
	}

	@Override
	public void showFilterBack() {
		// The Back and Done labels are mutually exclusive: back while inside a secondary filter,
		// done at the top level.
		mDoneTv.setVisibility(View.GONE);
		mBackTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void showFilterDone(){
		mDoneTv.setVisibility(View.VISIBLE);
		mBackTv.setVisibility(View.GONE);
	}

	protected DrawerLayout mDrawerLayout;
	protected ExpandableListView mDrawerListView;
	protected FilterListAdapter mFilterListAdapter;

	@Override
	public List<FilterItem> setupMenuFilters() {
		return null;
	}

	@Override
	public List<FilterItem> setupPrimaryFilters() {
		return null;
	}

	@Override
	public List<FilterItem> setupMyFilters() {
		// The two "My" filters are keyed "like" and "note". "like" is the same key
		// OnListItemLongPress toggles in the user profile.
		ArrayList<FilterItem> filterItemArrayList = new ArrayList<FilterItem>();

		filterItemArrayList.add(new FilterItem("like", EPLocal.getString(310), R.drawable.menu_star_sel, FilterItem.Type.PRIMARY));
		filterItemArrayList.add(new FilterItem("note", EPLocal.getString(145), R.drawable.menu_note_sel, FilterItem.Type.PRIMARY));
		return filterItemArrayList;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Title fallback order: the "title" extra, then the layout title for "Exhibitors", then
		// the caption override with a localized default. A null extra is treated like an empty
		// one.
		final Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		if(title == null)
			title = "";
		if(title.equals(""))
			title = App.getManifest().getLayoutXml().getLayoutTitle("Exhibitors");
		if(title.equals(""))
			title = EPUtility.CaptionOverride("EP_CAPTION_EXHIBITOR", EPLocal.getString(45));

		// The URN comes from the "url" extra and is stored as an empty string when absent.
		mUrn = extras.getString("url");
		if(mUrn == null)
			mUrn = "";

		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return  true;
	}

	@Override
	protected boolean ExpensiveOperationExists(Bundle savedInstanceState) {
		return false;
	}

	@Override
	public void CallDidYouKnow(Context context, final int type) {
	}

	@Override
	protected boolean HasHandler() {
		return false;
	}

	@Override
	protected DefinesView SetHandler(DefinesView view) {
		return view;
	}

	// views
	protected DefinesEPPopoverView		popover = null;
	protected DefinesPrefilterBarView	mPrefilterBar = null;
	protected DefinesActionBarView		mActionBar = null;
	protected DefinesSearchBarView		searchBar = null;
	protected EPListView				typeView = null;
	protected EPListView				locsView = null;
	protected EPWebView					mapView = null;
	/**
	 * CreateList fills this list as type, map, locs, so index 0, 1 and 2 match EA_TAB_TYPE,
	 * EA_TAB_MAP and EA_TAB_LOCS. Redraw and Reload index it by currentTab.
	 */
	protected ArrayList<EPViewInterface>	childViews = new ArrayList<EPViewInterface>();
	protected TabBar					tabBar = null;
	protected LinearLayout				viewContainer = null;
	protected LinearLayout				mainLayout = null;
	protected RelativeLayout			relLayout = null;
	protected AutoCompleteView			autoCompleteView = null;
	// adapters
	protected ExhibitorListViewAdapter		typeViewAdapter = null;
	protected ExhibitorListViewAdapter		locsViewAdapter = null;
	// data sources
	protected ListDataSource			typeDataSource = null;
	protected ListDataSource			locsDataSource = null;
	protected ExhibitorsLocationDataSource		mapDataSource = null;
	// tables
	protected ExhibitorTable			exhibitorsTable = null;

	protected String					title = "";
	protected String					tableName = "exhibitors";
	protected String					backgroundTag = "background";
	protected String					searchTerm;
	
	protected DefinesActivityIndicatorView	activityIndicatorView;
	
	protected boolean					bInitialized = false;
	protected boolean					bLoadedMaps = false;
	protected boolean					bUseAutocomplete = false;

	/**
	 * These values are also the TabBar's tab indices, since CreateTabBar adds the tabs in the same
	 * order.
	 */
	private final int
			EA_TAB_TYPE = 0,
			EA_TAB_MAP = 1,
			EA_TAB_LOCS = 2;
	/**
	 * Starts on the type tab unless applyPreFilters finds a tab in the URN.
	 */
	private int							currentTab = EA_TAB_TYPE;
	/**
	 * Overwritten by enhancedSearchGetWhereInList with the data source's current where-in ids.
	 */
	protected ArrayList<String>			whereInList = new ArrayList<>();
	protected ArrayList<String>			metafilterList = new ArrayList<>();
	private boolean						bUseSelectorSet = false;
	/**
	 * Shared selector set handed to all three data sources when bUseSelectorSet is true.
	 * LoadContent merges a copy of it with the table's current set, so this object itself is left
	 * unchanged.
	 */
	private SelectorSet					selectorSet = new SelectorSet();

	// for preserving and restoring list state
	private static final String
			TYPE_LIST_STATE_KEY = "typeListState",
			TYPE_LIST_POSITION_KEY = "typeListPosition",
			TYPE_ITEM_POSITION_KEY = "typeItemPosition",
			LOCS_LIST_STATE_KEY = "locsListState",
			LOCS_LIST_POSITION_KEY = "locsListPosition",
			LOCS_ITEM_POSITION_KEY = "locsItemPosition";

	/**
	 * Saved list scroll state. onSaveInstanceState fills these fields, onRestoreInstanceState
	 * reads them back, and restoreListStates applies them at the end of LoadContent. The list
	 * position is the first visible flat position; the item position is that row's top offset in
	 * pixels.
	 */
	private Parcelable
			mTypeListState = null;
	private int
			mTypeListPosition = 0,
			mTypeItemPosition = 0;
	private Parcelable
			mLocsListState = null;
	private int
			mLocsListPosition = 0,
			mLocsItemPosition = 0;

	/**
	 * The table is fetched at construction. Autocomplete is offered only when the table reports a
	 * data index.
	 */
	public ExhibitorsViewActivity() {
		
		exhibitorsTable = (ExhibitorTable)App.data().getTable(tableName);
		bUseAutocomplete = exhibitorsTable.DataIndexExists();
	}

	protected void CreateAdapters() {

		typeViewAdapter = new ExhibitorListViewAdapter();
		locsViewAdapter = new ExhibitorListViewAdapter();
		// The locs list shows its rows as text only; the type list keeps the default look.
		locsViewAdapter.SetTextOnly(true);
	}
	
	protected void CreateDataSources() {

		typeDataSource = new ListDataSource("exhibitors", "title", bUseSelectorSet);
		locsDataSource = new ListDataSource("exhibitors", "", bUseSelectorSet);
		mapDataSource = new ExhibitorsLocationDataSource("exhibitors", bUseSelectorSet);
		
		// One SearchManager is shared by the search bar and all three data sources. searchBar is
		// dereferenced here, so CreateList must have built it before this method or any of the
		// lazy data source getters run.
		final ArrayList<SearchManager.SearchManagerHandler> handlers = new ArrayList<>();
		handlers.add(searchBar);
		handlers.add(typeDataSource);
		handlers.add(locsDataSource);
		handlers.add(mapDataSource);
		final SearchManager search = new SearchManager(handlers);
		searchBar.SetSearchManager(search);
		searchBar.SetTableName("exhibitors");

		
		typeDataSource.SetSearchManager(search);
		locsDataSource.SetSearchManager(search);
		mapDataSource.SetSearchManager(search);
		
		typeDataSource.SetHandler(this);
		locsDataSource.SetHandler(this);
		mapDataSource.SetHandler(this);
		
		// The shared selector set is attached only when the URN supplied a filter; otherwise the
		// data sources use none.
		if(bUseSelectorSet) {
			typeDataSource.SetSelectorSet(selectorSet);
			locsDataSource.SetSelectorSet(selectorSet);
			mapDataSource.SetSelectorSet(selectorSet);
		}
	}
	
	protected void CreateTabBar() {

		// Tabs are added in the order type, map, list, matching the EA_TAB constants. Each caption
		// uses its define unless the define equals the default English word, in which case a
		// localized string is used. For example, a define of "Type" shows localized string 507,
		// while "Stands" is shown as "Stands".
		tabBar = new TabBar(this,this);
		tabBar.Initialize();

		String tabName;
		String icon;
		
		// type
		if(App.data().getDefine("EP_CAPTION_EXPO_TAB_TYPE").equals("Type"))
			tabName = EPLocal.getString(507);
		else
			tabName = App.data().getDefine("EP_CAPTION_EXPO_TAB_TYPE");
		
		if( EPUtility.useHighDensity() ) {
			icon = "tab_list_sta_b_xml";
		}
		else {
			icon = "tab_list_sta_b_xml";
		}
		tabBar.AddTab(tabName, icon, 22);
		
		// map
		if(App.data().getDefine("EP_CAPTION_EXPO_TAB_MAP").equals("Map"))
			tabName = EPLocal.getString(57);
		else
			tabName = App.data().getDefine("EP_CAPTION_EXPO_TAB_MAP");
			
		if( EPUtility.useHighDensity() ) {
			icon = "tab_maps_sta_b_xml";
		}
		else {
			icon = "tab_maps_sta_b_xml";
		}
		tabBar.AddTab(tabName, icon, 22);
		
		// sort
		if(App.data().getDefine("EP_CAPTION_EXPO_TAB_LIST").equals("List"))
			tabName = EPLocal.getString(508);
		else
			tabName = App.data().getDefine("EP_CAPTION_EXPO_TAB_LIST");
			
		if( EPUtility.useHighDensity() ) {
			icon = "tab_listsort_sta_b_xml";
		}
		else {
			icon = "tab_listsort_sta_b_xml";
		}
		tabBar.AddTab(tabName, icon, 22);
		
		final LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				tabBar.GetHeight());
		tabBar.setLayoutParams(barParams);
		// Starts on currentTab, which applyPreFilters may already have set from the URN.
		tabBar.setTab(currentTab);
	}

	protected void initListViews() {
		// The lists and their data sources are built only once. CreateList and restoreListStates
		// can both reach this method, and the guard stops a second call from replacing them.
		if(typeView == null || locsView == null) {
			CreateDataSources();
			CreateAdapters();
			typeView = new EPListView(this, true, getTypeDataSource(), typeViewAdapter, this);
			// The type list declares two row view types; the text-only locs list declares one.
			typeView.SetNumViewTypes(2);
			typeView.Initialize();
			locsView = new EPListView(this, false, getLocDataSource(), locsViewAdapter, this);
			locsView.SetNumViewTypes(1);
			locsView.Initialize();
		}
	}

	@Override
	protected boolean CreateList(Context context) {

		// The activity indicator is created first because Search and the indicator callbacks
		// dereference activityIndicatorView.
		CreateActivityIndicator();

		relLayout = new RelativeLayout( context );
		relLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		relLayout.setBackgroundColor(Color.WHITE);
		// The background carries the "background" tag and this click listener. Taps on it reach
		// onClick, which hides autocomplete and passes the view on to super.onClick.
		relLayout.setTag(backgroundTag);
		relLayout.setOnClickListener(this);
		
		final LinearLayout parentLayout = new LinearLayout( context );
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setLayoutParams( new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT ));

		final LinearLayout topLayout = new LinearLayout( context );
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT ));

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mDefinesTitleButtonHeaderView.SetTitle(title);
		// The header filter button is added only without a URN selector set; SetFilterButton
		// applies the same test later.
		if(!bUseSelectorSet)
			mDefinesTitleButtonHeaderView.SetButtonTxt("results:filter", EPLocal.getString(321), DefinesTitleButtonHeaderView.BUTTON_RIGHT_2, false);
		topLayout.addView(mDefinesTitleButtonHeaderView.BuildView(this));

		mPrefilterBar = new DefinesPrefilterBarView(this);
		final View v = mPrefilterBar.BuildView(this);
		topLayout.addView(v);

		mActionBar = new DefinesActionBarView(this);
		topLayout.addView(mActionBar.BuildView(this));

		parentLayout.addView(topLayout);
		
		mainLayout = new LinearLayout( context );
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
																	LinearLayout.LayoutParams.MATCH_PARENT ));

		searchBar = new DefinesSearchBarView(this, false);
		searchBar.SetBackgroundColor(App.data().defines().BANNER_COLOR);
		searchBar.SetForegroundColor(Color.BLACK);
		searchBar.SetFocus(false);
		searchBar.SetClearButton(true);
		searchBar.SetStatusBarHeight(EPUtility.getStatusBarHeight(this, isRoot()));
		searchBar.SetEnhancedSearchHander(this);

		mainLayout.addView(searchBar.BuildView(this));

		initListViews();
		
		// add in views
		// type
		childViews.add(typeView);

		// map
		mapView = new EPWebView(this, getMapDataSource(), this, this);
		mapView.Init(this);
		mapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		childViews.add(mapView);
		// sort
		childViews.add(locsView);

		CreateTabBar();
		mainLayout.addView( tabBar );
		
		viewContainer = new LinearLayout(context);
		viewContainer.setBackgroundColor(Color.TRANSPARENT);
		viewContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// type
		if( currentTab == EA_TAB_TYPE) {
			viewContainer.addView(typeView.GetListView());
		}// map
		else if( currentTab == EA_TAB_MAP) {
			viewContainer.addView( mapView );
			
			String mapURN = "urn:norbera:all:mapview:exhibitors:";
			mapView.LoadPage("","" + mapURN, "", "");
			bLoadedMaps = true;
		}// sort
		else if( currentTab == EA_TAB_LOCS) {
			viewContainer.addView(locsView.GetListView());
		}
		mainLayout.addView(viewContainer);
		parentLayout.addView( mainLayout );
		relLayout.addView( parentLayout );
		
		// The autocomplete view is added to relLayout after parentLayout, so it draws above the
		// lists. It stays GONE until the search bar, its handler, shows it.
		if(bUseAutocomplete) {
			autoCompleteView = new AutoCompleteView(this);
			autoCompleteView.SetHandler(searchBar);
			relLayout.addView(autoCompleteView);
			autoCompleteView.setVisibility(View.GONE);
			
			searchBar.SetUseAutocomplete(this, true);
			searchBar.SetAutoCompleteView(autoCompleteView);
		}


        // The built hierarchy is not set as the content view directly. The drawer layout is
        // inflated instead, and relLayout is added to its R.id.content container at the end of
        // this method.
        setContentView(R.layout.activity_filter_drawer);
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer);
		mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		mDrawerLayout.addDrawerListener(this);
		mFilterTitleTv = (TextView)mDrawerLayout.findViewById(R.id.filter_title);
		mDoneTv = (TextView)mDrawerLayout.findViewById(R.id.filter_done);
		mDoneTv.setText(EPLocal.getString(26));
		mDoneTv.setOnClickListener(this);
		mDoneTv.setTextColor(App.data().defines().BANNER_COLOR);

		mBackTv = (TextView)mDrawerLayout.findViewById(R.id.filter_back);
		mBackTv.setText(EPLocal.getString(8));
		mBackTv.setOnClickListener(this);
		mBackTv.setTextColor(App.data().defines().BANNER_COLOR);

		final TextView clearTv = (TextView)mDrawerLayout.findViewById(R.id.filter_clear);
		clearTv.setOnClickListener(this);
		clearTv.setTextColor(App.data().defines().BANNER_COLOR);
		mDrawerListView = (ExpandableListView)findViewById(R.id.drawer_list_view);
		// Returning true consumes group clicks, so tapping a group header in the drawer never
		// collapses or expands it.
		mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition,
										final long id) {
				return true;
			}
		});
		mDrawerListView.setDivider(null);
		mFilterListAdapter = new FilterListAdapter(getDataSource());
		mDrawerListView.setAdapter(mFilterListAdapter);
		mDrawerListView.setOnChildClickListener(mFilterListAdapter);

		final ViewGroup contentView = (ViewGroup)findViewById(R.id.content);
		contentView.addView(relLayout);
		
		bInitialized = true;

		return true;
	}

	protected void HideAutocomplete() {
		if(autoCompleteView != null) {
			autoCompleteView.setVisibility(View.GONE);
		}
	}

	protected void SetViewsActive(final boolean active) {
		if(typeView != null) {
			typeView.ViewActive(active);
		}
		if(locsView != null) {
			locsView.ViewActive(active);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDataSource().onResume();
		// reload the locations tab first, then the current tab
		int temp_tab = currentTab;
		currentTab = EA_TAB_LOCS;
		SetViewsActive(true);
		Reload();
		ExpandCurView();

		currentTab = temp_tab;
		SetViewsActive(true);
		Reload();
		ExpandCurView();

		SetFilterButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getDataSource().onPause();
		SetViewsActive(false);
		// The override selector set that LoadContent or initFilters placed on the shared table is
		// cleared while the activity is paused.
		if(bUseSelectorSet)
			exhibitorsTable.clearOverrideSelectorSet();
	}

	protected void LoadContent() {
		getDataSource().getTable(0);

		exhibitorsTable = (ExhibitorTable)App.data().getTable("exhibitors");
		// With a URN filter, the override is a copy of selectorSet merged with the table's current
		// selectors, so the drawer's choices and the URN restriction both apply. Without one, any
		// override is cleared.
		if(bUseSelectorSet) {
			final SelectorSet[] array = new SelectorSet[1];
			array[0] = selectorSet.Copy();
			array[0].Merge(exhibitorsTable.getCurrentSelectorSet());
			exhibitorsTable.SetOverrideSelectorSet(array);
		}
		else
			exhibitorsTable.clearOverrideSelectorSet();

		SetFilterButton();
		
		if (mActionBar != null)
			mActionBar.UpdateActionBar();

		SetViewsActive(true);
		Reload();
		ExpandCurView();

		// List positions are restored after Reload, so they apply to lists that already hold their
		// rows.
		restoreListStates();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The table is fetched again and its where-in restriction cleared when the activity is
		// destroyed.
		exhibitorsTable = (ExhibitorTable)App.data().getTable("exhibitors");
		exhibitorsTable.clearWhereIn();
	}

	/**
	 * The three getters share CreateDataSources, so the first call to any of them creates all
	 * three data sources together.
	 */
	public ListDataSource getTypeDataSource() {
		if(typeDataSource == null)
			CreateDataSources();
		return typeDataSource;
	}
	
	public ListDataSource getLocDataSource() {
		if(locsDataSource == null)
			CreateDataSources();
		return locsDataSource;
	}

	public ExhibitorsLocationDataSource getMapDataSource() {
		if(mapDataSource == null)
			CreateDataSources();
		return mapDataSource;
	}

	public void Redraw() {
		// Redraws the child view at index currentTab.
		childViews.get(currentTab).Redraw();
	}
	
	public void Reload() {
		
		// applyPreFilters may change currentTab from the URN. The old value is put back before
		// tabBar.setTab is given the new one, because SetActiveTab returns early when currentTab
		// already equals the requested tab.
		int tempCurTab = currentTab;

		// check for urn:norbera:exhibitors:<tab specifier>:
		mExhibitorFilterDataSource.applyPreFilters();

		// switch tabs if urn says so
		if(currentTab != tempCurTab) {
			int tempNewTab = currentTab;
			currentTab = tempCurTab;
			tabBar.setTab(tempNewTab);
		}
		
		// clear any search results before switching type
		if(!getDataSource().getSearching()) {
			getTypeDataSource().ClearSearch();
			getLocDataSource().ClearSearch();
			getMapDataSource().ClearSearch();
		}
		
		// fill whereIn list with ids of selector & whereIn set values for use in filtering map not tables
		final EPTable table = getDataSource().getTable(0);
		// Only the map is filtered by id list. When the table has selectors or a where-in set, the
		// table's ids are handed to the map data source; only the ids are passed on. Otherwise the
		// map's where-in list is cleared.
		if(currentTab == EA_TAB_MAP && (!table.getCurrentSelectorSet().Empty() || table.isWhereInSet() || table.isAdditionalWhereInSet())) {
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<String> locs = new ArrayList<String>();
			ArrayList<String> catTypes = new ArrayList<String>();
			exhibitorsTable.GetIdsLocationsCatTypes(ids, locs, catTypes, 30);
			getMapDataSource().SetWhereInList(ids);
		}
		else {
			getMapDataSource().ClearWhereInList();
		}
		
		// reload the current view
		childViews.get(currentTab).Reload();
	}

	public void ExpandCurView() {

		// The type list restores its saved expansion state, the locs list is fully expanded, and
		// the map needs nothing.
		switch(currentTab) {
			case EA_TAB_TYPE:	// type
				typeView.RestoreExpandState();
				typeView.GetListView().invalidate();
				break;
			case EA_TAB_MAP:	// map
				break;
			case EA_TAB_LOCS:	// sort
				locsView.ExpandAll();
				break;
		}
	}

	@Override
	public boolean isPrefilterBarHidden() {
		return getDataSource().preFiltersHidden();
	}

	/**
	 * pre filter bar text
	 *
	 * @return
	 */
	@Override
	public String getPrefilterBarText() {
		return getDataSource().getPreFilterString();
	}

	/**
	 * prefilter bar color
	 *
	 * @return
	 */
	@Override
	public String getPrefilterBarColor() {
		return getDataSource().getPreFilterColor();
	}

	public void OnListItemSelection(TableData td) {
		HideAutocomplete();

		if(td != null) {

			// Rows are cast to ExhibitorData. The detail screen receives the exhibitor's type as
			// its "title" extra.
			ExhibitorData ed = (ExhibitorData)td;
			final String idStr = ed.GetId();

			final String expoType = ed.GetType();
			final Bundle extras = new Bundle();
			extras.putString("title", expoType);
			NorbeRaLaunchFactory.LaunchDetailActivity(this,
					"exhibitors", idStr, extras);
		}
	}
	
	public void OnListItemLongPress(TableData td){

		if(td != null) {
			ExhibitorData ed = (ExhibitorData)td;
			final String idStr = ed.GetId();

			// A long press toggles the exhibitor's "like" entry in the user profile, then Reload
			// refreshes the views.
			if(App.data().getUserProfile().ItemExists("exhibitors", "like", idStr))	// if already liked then remove like
				App.data().getUserProfile().Remove("exhibitors", "like", idStr);
			else								// add like
				App.data().getUserProfile().Add("exhibitors", "like", idStr, "0", "store", idStr);
			
			Reload();
		}
	}
	
	public void DataUpdateComplete(DataSource sender){

		final EPTable table = getDataSource().getTable(0);

		// A non-empty id list from the sender restricts the table to those ids. A null or empty
		// list clears the restriction and shows every row.
		if(sender.searchIdList != null && sender.searchIdList.size() > 0) {
			table.setWhereIn(sender.searchIdList);
		}
		else {
			table.clearWhereIn();
		}

		Reload();
		ExpandCurView();
	}
	
	public void SetActiveTab(int selectedTab) {
		HideAutocomplete();

		// Tapping the tab already shown reloads the map page when it is the map; for the other
		// tabs it does nothing.
		if(currentTab == selectedTab) {
			// reload map
			if( currentTab == EA_TAB_MAP) {
				String mapUrn = "urn:norbera:all:mapview:exhibitors:";
				mapView.LoadPage("","" + mapUrn,"","");
			}
			return;
		}
		
		currentTab = selectedTab;
		// The container holds only the selected tab's view, so the old one is removed before the
		// new one is added.
		viewContainer.removeAllViews();
		
		switch(currentTab) {
			case EA_TAB_TYPE:	// type
				viewContainer.addView(typeView.GetListView());
				break;
			case EA_TAB_MAP:	// map
				viewContainer.addView( mapView );
				
				if(!bLoadedMaps) {
					String mapUrn = "urn:norbera:all:mapview:exhibitors:";
					mapView.LoadPage("","" + mapUrn,"","");
					bLoadedMaps = true;
				}
				
				break;
			case EA_TAB_LOCS:	// sort
                viewContainer.addView(locsView.GetListView());
				break;
		}
		
		Reload();
		ExpandCurView();
	}

    @Override
    public void onActionBarClick() {
        // The action bar's delete button clears every filter. If a search is running, it is rerun
        // and onDataUpdate refreshes the drawer and lists.
        if( getDataSource().filtersActive() ) {
			getDataSource().clearAllFilters();
			
			if(getDataSource().getSearching()) {
				searchBar.Search();
				onDataUpdate();
			}
        }
        HideAutocomplete();
		SetFilterButton();
		Reload();
		ExpandCurView();
        mActionBar.UpdateActionBar();
    }

    @Override
    public int getActionBarHeight() {
        return 50;
    }

    /**
     * action bar title text
     *
     * @return
     */
    @Override
    public String getActionBarTitleText() {
		String msg = EPLocal.getString(257);
        return (msg + ": ");
    }

    /**
     * If using filter then display remove filter button
     *
     * @return remove filter button/action bar visibility
     */
    @Override
    public boolean isActionBarHidden() {
        // The bar stays hidden when no filter is active or when the data source has a where-in
        // set.
        return getDataSource().isWhereInSet() || !getDataSource().filtersActive();
    }

    /**
     * action bar text
     *
     * @return
     */
    @Override
    public String getActionBarText() {
        String msg = "";
        if( getDataSource().filtersActive() )
            msg = getDataSource().getCurrentFilterString();

        return msg;
    }

    @Override
    public String getActionBarIcon() {
        return "delete_x_b_xml";
    }

    @Override
    public String getActionBarCenterText() {
        return "";
    }

	void SetFilterButton()
	{
		// Redraws the header filter button with filtersActive() as its last argument. Nothing is
		// done in URN-filter mode or before the header exists.
		if(!bUseSelectorSet && (mDefinesTitleButtonHeaderView != null))
			mDefinesTitleButtonHeaderView.SetButtonTxt("results:filter", EPLocal.getString(321),
					DefinesTitleButtonHeaderView.BUTTON_RIGHT_2, getDataSource().filtersActive());
	}

	public void onClick(View v) {

		HideAutocomplete();
		if (v.getId() == R.id.filter_clear) {
			getDataSource().onFilterClearClick();
		}
		else if (v.getId() == R.id.filter_back) {
			getDataSource().onFilterBackClick();
		}
		else if (v.getId() == R.id.filter_done) {
			getDataSource().onFilterDoneClick();
		}
		else if(v.getTag() != null && v.getTag().equals("results:filter")){
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			final TextView textView = (TextView)mDrawerLayout.findViewById(R.id.filter_title);
			textView.setVisibility(View.GONE);
		}
		else
			super.onClick(v);
	}

	public int onSearchBarButtonClick(String buttonName, String srchTerm) {
		// "ok" searches only for a non-empty term; an empty term just hides the keyboard.
		if( buttonName.equals("ok") ) {
			searchTerm = srchTerm;
			if( searchTerm.length() > 0 )
				Search();
			
			searchBar.HideKeyboard(this);
		}
		else if( buttonName.equals("cancel") ) {
			CancelSearch();
			searchBar.HideKeyboard(this);
		}
		return 0;
	}

	public int onSearchBarButtonKeyInput(String searchTerm) {
		// Erasing the search text clears all three tab searches at once and reloads, without
		// waiting for "cancel".
		if(searchTerm.length() == 0) {
			getTypeDataSource().ClearSearch();
			getLocDataSource().ClearSearch();
			getMapDataSource().ClearSearch();
			Reload();
			ExpandCurView();
		}
		return 0;
	}

	@Override
	public void onSearchBarSelect(String searchTerm) {
		HideAutocomplete();
		Reload();
		ExpandCurView();
	}

	@Override
	public ArrayList<String> enhancedSearchGetWhereInList() {
		// get idlist for enhanced search
		whereInList = getDataSource().getWhereInList();
		// An empty where-in list is reported as null.
		return (whereInList != null && whereInList.size() > 0) ? whereInList : null;

	}

	@Override
	public void searchResults(String resultsQuery) {
	}

	@Override
	public void searchResults(ArrayList<String> results) {

		// set search results
		getDataSource().setSearchResults(results);

		// tell user no search results found via an alert
		if (results.size() == 0) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this, App.data().GetDialogTheme());
			String msg = EPLocal.getString(78);
			builder.setMessage(msg)
					.setPositiveButton(EPLocal.getString(82),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();		
		}
	}

	@Override
	public void autoSearchResults(String resultsQuery) {

	}

	protected void Search() {

		ShowActivityIndicator(EPLocal.getString(103));
		
		// search when we need to
		switch(currentTab) {
		case EA_TAB_TYPE:	// type
			getTypeDataSource().Search(searchTerm, tableName, this);
			break;
		case EA_TAB_MAP:	// map
			getMapDataSource().Search(searchTerm, tableName, this);
			break;
		case EA_TAB_LOCS:	// locs
			getLocDataSource().Search(searchTerm, tableName, this);
			break;
		}
	}

	protected void CancelSearch() {

		getTypeDataSource().ClearSearch();
		getLocDataSource().ClearSearch();
		getMapDataSource().ClearSearch();

		// clear id list
		getDataSource().getTable(0).clearWhereIn();
		// Cancelling clears every search restriction: the tab searches, the table's where-in ids
		// and query, and the map's id list.
		getDataSource().getTable(0).ClearWhereInQuery();
		getMapDataSource().ClearWhereInList();
		
		// reload
		Reload();
		ExpandCurView();
	}
	
	DefinesView CreateActivityIndicator()
	{
		activityIndicatorView = new DefinesActivityIndicatorView();
		activityIndicatorView.SetHeader(EPLocal.getString(103));
		activityIndicatorView.SetLabel("");
	
		return activityIndicatorView;
	}
	
	 void ShowActivityIndicator(String title) {
			// The label is replaced by the given text; the header stays as set in
			// CreateActivityIndicator.
			activityIndicatorView.SetLabel(title);
			activityIndicatorView.SetVisible(true);
	}
	
	 void HideActivityIndicator() {
		activityIndicatorView.SetVisible(false);
	}

	@Override
	public void startActivityIndicator(String msg) {
		ShowActivityIndicator(msg);
	}

	@Override
	public void stopActivityIndicator() {
		HideActivityIndicator();
	}

	@Override
	public void displayToast(String msg, View sender) {
		// A toast is shown only when it comes from the view of the current tab. Senders from other
		// tabs and any unknown tab value are ignored.
		switch (currentTab) {
			case EA_TAB_TYPE:    //  type
				if (sender != typeView.GetListView()) {
					return;
				}
				break;
			case EA_TAB_MAP:    //  map
				if (sender != mapView) {
					return;
				}
				break;
			case EA_TAB_LOCS:    //  locs
				if (sender != locsView.GetListView()) {
					return;
				}
				break;
			default:
				return;
		}
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Missing int keys read as 0, so a list without saved state scrolls to the top.
		mTypeListState = savedInstanceState.getParcelable(TYPE_LIST_STATE_KEY);
		mTypeListPosition = savedInstanceState.getInt(TYPE_LIST_POSITION_KEY);
		mTypeItemPosition = savedInstanceState.getInt(TYPE_ITEM_POSITION_KEY);

		mLocsListState = savedInstanceState.getParcelable(LOCS_LIST_STATE_KEY);
		mLocsListPosition = savedInstanceState.getInt(LOCS_LIST_POSITION_KEY);
		mLocsItemPosition = savedInstanceState.getInt(LOCS_ITEM_POSITION_KEY);
	}

	private void restoreListStates() {

		initListViews();

		final ExpandableListView typeListView = typeView.getExpListView();
		if (mTypeListState != null) {
			typeListView.onRestoreInstanceState(mTypeListState);
		}
		// The selection is applied even when no Parcelable state was saved, using the stored or
		// default positions.
		typeListView.setSelectionFromTop(mTypeListPosition, mTypeItemPosition);

		final ExpandableListView locsListView = locsView.getExpListView();
		if (mLocsListState != null) {
			locsListView.onRestoreInstanceState(mLocsListState);
		}
		locsListView.setSelectionFromTop(mLocsListPosition, mLocsItemPosition);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		final ExpandableListView typeListView = typeView.getExpListView();
		mTypeListState = typeListView.onSaveInstanceState();
		savedInstanceState.putParcelable(TYPE_LIST_STATE_KEY, mTypeListState);
		mTypeListPosition = typeListView.getFirstVisiblePosition();
		savedInstanceState.putInt(TYPE_LIST_POSITION_KEY, mTypeListPosition);
		final View typeItemView = typeListView.getChildAt(0);
		// The first visible row's top offset keeps a partially scrolled row in place; an empty
		// list stores 0.
		mTypeItemPosition = typeItemView == null ? 0 : typeItemView.getTop();
		savedInstanceState.putInt(TYPE_ITEM_POSITION_KEY, mTypeItemPosition);

		final ExpandableListView locsListView = locsView.getExpListView();
		mLocsListState = locsListView.onSaveInstanceState();
		savedInstanceState.putParcelable(LOCS_LIST_STATE_KEY, mLocsListState);
		mLocsListPosition = locsListView.getFirstVisiblePosition();
		savedInstanceState.putInt(LOCS_LIST_POSITION_KEY, mLocsListPosition);
		final View locsItemView = locsListView.getChildAt(0);
		mLocsItemPosition = locsItemView == null ? 0 : locsItemView.getTop();
		savedInstanceState.putInt(LOCS_ITEM_POSITION_KEY, mLocsItemPosition);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// With the filter drawer open, Back closes the drawer and consumes the key instead of
		// leaving the activity.
		if( keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(Gravity.RIGHT) ){
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
