/*
 * Shows journal volumes as groups and their issues as children in an expandable list, reading all
 * data from the shared JournalManager returned by App.data(). SetHandler builds the list and makes
 * this activity its handler, so the list calls back here for counts, group views, item views and
 * clicks, each looked up in the manager by group and child position. When the manager reports
 * loaded data, the list expands on the first load and is then refreshed. Like and note markers are
 * rebuilt from user profile ids in onResume, and collapsed group ids are captured on pause or save
 * and reapplied on resume or restore.
 */
package com.norbera.common.Journal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.NorbeRaDefinesActivity;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JournalActivity extends NorbeRaDefinesActivity implements
		DefinesExpListView.DefinesExpListViewHandler, View.OnClickListener,
		JournalManager.JournalManagerHandler, DefinesActionBarView.DefinesActionBarViewHandler {
	
	protected boolean BuildAgendaIdList() {
		return true;
	}

	/**
	 * Set from the "url" extra; stays empty when there are no extras or the extra is null.
	 */
	private String urn = "";

	private DefinesExpListView expListView = null;

	/**
	 * Filled in onResume by FindIssuesWithIds; item views only test whether an issue URL appears
	 * among the values, so keys are never read here.
	 */
	Map<String, String> issueLikeUrlMap = new HashMap<String, String>();
	Map<String, String> issueNoteUrlMap = new HashMap<String, String>();

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		// The expListView field is assigned here, and onStart, onDestroy and the collapse helpers
		// dereference it, so this must run before them.
		Context context = getBaseContext();
		DefinesRelativeView relLayout = new DefinesRelativeView();
		
		DefinesLinearView verLayout = new DefinesLinearView(false);
		expListView = new DefinesExpListView();
		expListView.SetHandler(this);
		verLayout.AddDefinesView(expListView);
		relLayout.AddDefinesView(verLayout, context);
		
		return relLayout;
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// A failure while reading extras is only logged in debug builds; creation continues with
		// whatever urn holds.
		try {
			// Get information passed in from previous view.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				urn = extras.getString("url");
				if (urn == null) {
					urn = "";
				}
			}

		} catch (Exception e) {
			App.data().defines();
			if (Defines.EP_DEBUG)
				Log.e("JournalActivity",
						"BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		
		// Signup for Journal Manager Handler (call back).
		App.data().getJournalManager(this);	

		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int numticks) {
	}

	// -------------------- Start DefinesExpListViewHandler Handlers
	ExpListAdapter expListViewAdapter = null;

	/**
	 * Created lazily and then reused, so notifyDataSetChanged always reaches the same adapter the
	 * list is bound to.
	 */
	@Override
	public ExpListAdapter GetExpListViewAdapter() {
		if (expListViewAdapter == null) {
			// Create Adapter for view.
			expListViewAdapter = new ExpListAdapter(this);
		}
		
		return expListViewAdapter;
	}

	@Override
	public View DefinesExpListViewGroupItemView(View view, int groupPosition,
			boolean isExpanded) {
		View returnview;
		String section = null;
		
		// Get journal manager.
		JournalManager jMgr = App.data().getJournalManager(this);
		// Single-element arrays act as out-parameters that GetVolumes fills; if it returns false,
		// an empty View stands in for the group row.
		String[] title = new String[1];
		String[] year = new String[1];
		if (jMgr.GetVolumes(groupPosition, title, year)) {
			section = title[0];
			
			// A recycled row is refilled in place; a new one is created only when the list
			// supplies none.
			if (view == null) {
				view = NorbeRaViewFactory.CreateGroupView(getBaseContext());
			}
			
			returnview = NorbeRaViewFactory
					.FillGroupView(getBaseContext(), view, section);
		} else {
			App.data().defines();
			if (Defines.EP_DEBUG)
				Log.e("JournalActivity", "Unable to get volume.");

			returnview = new View(this);
		}
		
		return returnview;
	}

	@Override
	public View DefinesExpListViewItemView(View view, int groupPosition,
			int position, boolean isLastChild) {
		View returnview;

		// Get journal manager.
		JournalManager jMgr = App.data().getJournalManager(this);
		String[] title = new String[1];
		String[] urls = new String[1];
		String[] img = new String[1];
		String[] num = new String[1];

		if (jMgr.GetIssue(groupPosition, position, title, urls,
				img, num)) {
			String url = urls[0];
			
			// Each flag is a linear scan over the map values, matched against the issue URL.
			boolean bLike = false;
			if (issueLikeUrlMap.containsValue(url)) {
				bLike = true;
			}

			boolean bNote = false;
			if (issueNoteUrlMap.containsValue(url)) {
				bNote = true;
			}
			if (view == null) {
				view = NorbeRaViewFactory.CreateIssueItemView(this);
			}
			
			// No image for an issue numbered 0.
			if (num[0].equals("0")) {
				img[0] = "";
			}

			returnview = NorbeRaViewFactory.FillIssueItemView(this, view,
					img[0], title[0], num[0], bLike, bNote);
		} else {
			App.data().defines();
			if (Defines.EP_DEBUG)
				Log.e("JournalActivity", "Unable to get issue.");

			returnview = new View(this);
		}
		
		return returnview;
	}

	@Override
	public void DefinesExpListViewOnItemClick(View parent, int groupPosition,
			int position) {
		// Failure covers both a failed lookup and an issue numbered "0", which also gets no image
		// in the item view; either case shows toast 291 and nothing is launched.
		boolean bSuccess = true;
		
		// Get journal manager.
		JournalManager jMgr = App.data().getJournalManager(this);
		String[] title = new String[1];
		String[] urls = new String[1];
		String[] img = new String[1];
		String[] num = new String[1];

		if (jMgr.GetIssue(groupPosition, position, title, urls,
				img, num)) {
			if (!num[0].equals("0")) {
				// Launch issue activity for issue at position.
				NorbeRaLaunchFactory.LaunchIssueActivity(this,
						groupPosition, position);
			} else {
				bSuccess = false;
			}
		} else {
			bSuccess = false;
		}
		
		// If we fail to launch details show not found toast.
		if (bSuccess != true) {
			Toast.makeText(this, EPLocal.getString(291), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void DefinesExpListViewOnItemLongClick(View parent,
			int groupPosition, int position) {
		// Nothing
	}

	@Override
	public int NumDefinesExpListViewGroupItems() {
		// Get number of sections.
		int numsec = GetNumberofSections();
		return numsec;
	}

	@Override
	public int NumDefinesExpListViewItems(int groupPosition) {
		// Get number of rows.
		int numrows = GetNumberOfRows(groupPosition);
		return numrows;
	}
	
	// -------------------- Done DefinesExpListViewHandler Handlers
	
	private void UpdateList() {
		// Update list with load data.
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	private int GetNumberofSections() {
		JournalManager jMgr = App.data().getJournalManager(this);
		int nSections = jMgr.GetNumVolumes();
		return nSections;
	}

	private int GetNumberOfRows(int nSection) {
		JournalManager jMgr = App.data().getJournalManager(this);
		int nRows = jMgr.GetNumIssues(nSection);
		return nRows;
	}

	// -------------- Begin Action Bar Delegate Callbacks
	@Override
	public boolean isActionBarHidden() {
		// The bar is hidden for logged-in users, so it only appears, with its login icon, when the
		// user is logged out.
		UserProfile up = App.data().getUserProfile();
		return up.IsLoggedIn();
	}

	@Override
	public String getActionBarTitleText() {
		String ret = "";
		return ret;
	}

	@Override
	public String getActionBarText() {
		String ret = "";
		return ret;
	}

	@Override
	public String getActionBarCenterText() {
		String ret = EPLocal.getString(136);
		return ret;
	}

	@Override
	public String getActionBarIcon() {
		return "button_login_xml";
	}

	@Override
	public void onActionBarClick() {
		UserProfile up = App.data().getUserProfile();
		// Opens the login web page only while logged out; a click while logged in does nothing.
		if (up.IsLoggedIn() != true) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(this,
					"urn:norbera:all:webview:link:login_login.html",
					"error_logintoaccess");
		}
	}

	@Override
	public int getActionBarHeight() {
		return 50;
	}

	// -------------- Done Action Bar Delegate Callbacks
	
	public void UserProfileSyncSuccess() {
		// Reload list.
		UpdateList();
	}

	@Override
	public void JournalManagerUpdate() {
		// Zero means the groups have never been expanded for loaded data. The first update with a
		// nonzero group count expands everything once; later updates keep the user's collapse
		// choices. restoreCollapsedState also sets this count, which prevents that first-load
		// expansion.
		if (numListViewItems == 0) {
			numListViewItems = GetExpListViewAdapter().getGroupCount();
			if (numListViewItems != 0) {
				expListView.ExpandAll();
			}
		}
		
		// Item data has loaded, so reload data into screen.
		UpdateList();
	}

	@Override
	public void JournalManagerFailed() {
		// show not load toast
		Toast.makeText(this, EPLocal.getString(149), Toast.LENGTH_LONG).show();
	}

	@Override
	public void JournalManagerAuthRequired() {
		// show not authorize toast
		Toast.makeText(this, EPLocal.getString(150), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStart() {
		// This is called on restore as well.
		super.onStart();
		// Runs before onResume, which then reapplies the saved collapsed ids, so groups saved as
		// collapsed end up collapsed.
		expListView.ExpandAll();
	}
	
	private int numListViewItems = 0;

	@Override
	public void onResume() {
		super.onResume();
		
		// If collapsedIds has been set restore, might have to wait for 
		// adapter to create. 
		// If they are not set via "onRestoreInstanceState" onStart is called to 
		// expand all groups.
		restoreCollapsedState(collapsedIds);
		
		
		App.data().defines();
		if (Defines.EP_DEBUG)
			Log.i("JournalActivity", "Resuming JournalActivity.");

		super.onResume();
		
		// Get journal manager.
		JournalManager jMgr = App.data().getJournalManager(this);

		// Markers are only rebuilt once volumes exist. Each map is cleared first so a removed like
		// or note no longer shows; the ids list is cleared between the two queries so like ids do
		// not leak into the note lookup.
		if (jMgr.GetNumVolumes() != 0) {
			UserProfile up = App.data().getUserProfile();
			ArrayList<String> ids = new ArrayList<String>();
			issueLikeUrlMap.clear();
			if (up.GetFieldArrayFromType("mediaext", "like", ids) > 0) {
				jMgr.FindIssuesWithIds(ids, issueLikeUrlMap);
			}
			ids.clear();
			issueNoteUrlMap.clear();
			if (up.GetFieldArrayFromType("mediaext", "note", ids) > 0) {
				jMgr.FindIssuesWithIds(ids, issueNoteUrlMap);
			}
		}
		
		// The manager is resumed before the list is redrawn with the rebuilt marker maps.
		jMgr.OnResume();
		UpdateList();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Captured here so the next onResume can put the groups back the way they were left.
		collapsedIds = getCollapsedIds();
	}
	
	@Override
	public void onDestroy () {
		super.onDestroy();
		// Releases drawables held by the list's views once the activity is gone.
		EPUtility.UnbindDrawables(expListView.GetView());
	}

	/**
	 * Starts empty, so the first restoreCollapsedState call expands every group.
	 */
	private long[] collapsedIds = new long[0];
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The same ids go to the field and into the bundle, so both resume and a recreated
		// activity can restore them.
		collapsedIds = getCollapsedIds();
		outState.putLongArray("CollapsedIds", collapsedIds);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// getLongArray returns null when the key is missing; in that case nothing is restored
		// here.
		long[] collapsedIds2 = savedInstanceState.getLongArray("CollapsedIds");
		if (collapsedIds2 != null) {
			restoreCollapsedState(collapsedIds2);
		}
	}

	/**
	 * Collects the group ids, not the positions, of every group that is not expanded. For example,
	 * with three groups of ids 4, 5 and 6 and only the second collapsed, the result is [5]. The
	 * method returns null only when no adapter is available.
	 */
	private long[] getCollapsedIds() {
		long[] collapsedIds2 = null;
		ExpandableListAdapter adapter = GetExpListViewAdapter();
		if (adapter != null) {
			// Save the collapsed IDs in a temporary variable so that they
			// can be restored after the user rotates the device.
			ArrayList<Long> collapsedIds3 = new ArrayList<Long>();
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (!expListView.GetLv().isGroupExpanded(i)) {
					collapsedIds3.add(adapter.getGroupId(i));
				}
			}
			collapsedIds2 = toLongArray(collapsedIds3);
			return collapsedIds2;
		}
		
		return collapsedIds2;
	}

	/**
	 * The adapter is refreshed first so the group count matches current data. Every group is then
	 * explicitly collapsed or expanded by id: saved [5] against groups with ids 4, 5 and 6
	 * collapses position 1 and expands positions 0 and 2. A null array leaves the list untouched.
	 */
	private void restoreCollapsedState(long[] collapsedIds2) {
		if (collapsedIds2 != null) {
			ExpandableListView expLv = expListView.GetLv();
			GetExpListViewAdapter().notifyDataSetChanged();
			ExpandableListAdapter adapter = GetExpListViewAdapter();
			if( adapter != null) {
				// Recording the count here makes JournalManagerUpdate skip its one-time ExpandAll
				// when groups already existed at restore.
				numListViewItems = GetExpListViewAdapter().getGroupCount();
				for (int i = 0; i < numListViewItems; i++) {
					long id = adapter.getGroupId(i);
					if (inArray(collapsedIds2, id)) {
						expLv.collapseGroup(i);
					} else {
						expLv.expandGroup(i);
					}
				}
			}
		}
	}

	/**
	 * Linear search; the saved arrays hold at most one id per group.
	 */
	private static boolean inArray(long[] list, long value) {
		for (long current : list) {
			if (current == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unboxes each Long in list order; a null element would throw on unboxing, but getCollapsedIds
	 * only adds values returned by getGroupId.
	 */
	private static long[] toLongArray(List<Long> list) {
		long[] ret = new long[list.size()];
		int i = 0;
		for (Long e : list) {
			ret[i++] = e;
		}
		return ret;
	}
}
