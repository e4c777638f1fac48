/*
 * Shows an expandable list of events taken from a projects list, grouped into ongoing, upcoming
 * and past sections. BeforeActivityCreated builds an optional confid filter, either from a URN or
 * from local data folders. It then parses whatever ProjectsXml the ProjectsData already holds, and
 * requests projects.xml again when online. ProjectsDataUpdate reparses the list when that request
 * finishes. ParseProjectData fills three lists of project indices that the list callbacks share.
 * NumDefinesExpListViewGroupItems assigns the section numbers that the item, count and click
 * callbacks then use to map a group position to one of those lists.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesEventView;
import com.norbera.common.Defines.DefinesExpListView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Journal.ExpListAdapter;
import com.norbera.common.Manifest.BaseManifest;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.XmlData.ProjectsData;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EventSelectionActivity extends NorbeRaDefinesActivity implements DefinesExpListView.DefinesExpListViewHandler, ProjectsData.ProjectsDataHandler, DefinesEventView.DefinesEventViewHandler
{
	static final private String TAG = "EventSelectionActivity";
	/**
	 * Section numbers are assigned only in NumDefinesExpListViewGroupItems; until then all three
	 * are 0, so the ongoing checks match first.
	 */
	private int NUM_EVENT_SECTIONS;
	private int ONGOING_EVENT_SECTION;
	private int UPCOMING_EVENT_SECTION;
	private int PAST_EVENT_SECTION;
	/**
	 * Decides whether the header shows the search button; it becomes false only when the URN
	 * matches the "nosearch" form.
	 */
	private boolean showSearch = true;
	
	private String title = "";
	private String url = "";
	private ProjectsData projectsData = null;
	private String primaryConfid = "";
	private ProgressDialog progressBar = null;
	
	/**
	 * These hold positions into the ProjectsXml items, not confids, and ParseProjectData rebuilds
	 * them on each call.
	 */
	private ArrayList<Integer> ongoingConfidIndexList = new ArrayList<Integer>();
	private ArrayList<Integer> upcomingConfidIndexList = new ArrayList<Integer>();
	private ArrayList<Integer> pastConfidIndexList = new ArrayList<Integer>();
	/**
	 * ARGB value: opaque light grey.
	 */
	private int bgColor = 0xffeeeeee;
	private DefinesExpListView expListView = null;
	private ExpListAdapter expListViewAdapter = null;

	// Confids to show; filled from the URN or from the local data directory
	private ArrayList<String> confidList = new ArrayList<String>();

	/**
	 * Used only by getDate, which sortByDate calls for every comparison.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// With no extras, title stays "" and the confid list stays empty, so projects are filtered
		// by organization.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			// Falls back to "Events" when the intent sets no title.
			if (title == null) {title = "Events";}
			url = extras.getString("url");

			if (url != null && !url.equals("") && url.startsWith("urn:norbera:")) {
				// Get confids from URN, add to confidList
				if (EPUtility.ParseURN(url, "event", "", confidList)) {
					showSearch = true;
				}
				else if (EPUtility.ParseURN(url, "event", "nosearch", confidList)) {
					showSearch = false;
				}

				// A single empty confid means the URN named no ids; clearing the list makes
				// HasList false, so filtering falls back to the organization check.
				if (confidList.size() == 1 && confidList.get(0).equals("")) {
					confidList.clear();
				}
			}
			else if (App.data().defines().EP_ENABLE_DOWNLOADABLE_APP) {
				// Load up confidList list based on items in the norbeRa data directory
				String path = FilesUtil.getDir();
				File f = new File(path);
				File[] files = f.listFiles();

				// Scan local path for manifest files
				for (File inFile : files) {
					// A subdirectory counts as an event only when it holds getManifest.xml; the
					// folder name is used as the confid.
					String manifestPath = inFile.getAbsolutePath() + "/getManifest.xml";
					File manifestFile = new File(manifestPath);

					if (inFile.isDirectory() && manifestFile.exists()) {
						// Add directory to list of known confids
						confidList.add(inFile.getName());
					}
				}
			}
		}

		// The primary event is left out of every section by IsPrimary.
		primaryConfid = App.data().getPrimaryConfid();
		// This local url shadows the field; the projects list is fetched from the domain plus
		// "doc/clients/projects.xml".
		String url = App.data().defines().getDomain();
		url += "doc/clients/projects.xml";
		projectsData = new ProjectsData(this);

		// Parsing before the request lets any data the ProjectsData already holds appear at once;
		// ProjectsDataUpdate parses again when new data arrives.
		ParseProjectData();
 
		runOnUiThread(mRunProgInUI);

		if (ConnectivityUtil.isOnline()) {
			projectsData.Request(url);
			
			// If mRunProgInUI already created and showed a dialog, it is dismissed here, because
			// the reference is replaced just below.
			if (progressBar != null) {progressBar.dismiss();}
			String dlStr = EPLocal.getString(182) + " ...";
			progressBar =  ProgressDialog.show(EventSelectionActivity.this, EPLocal.getString(181), dlStr);
			progressBar.setCancelable(true);
		}
		else {
			// Offline, only a message is shown and no request is made, so ProjectsDataUpdate is
			// not triggered from here.
			Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
		}
		return true;
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}
	
	@Override
	protected boolean HasHandler() 
	{
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) 
	{
		// The layout is a vertical stack: the title header first, then the expandable event list
		// with dividers hidden.
		expListView = new DefinesExpListView();
		expListView.SetBackgroundColor(bgColor);
		expListView.SetHandler(this);
		expListView.HideDividers();
		
		DefinesLinearView verLayout = new DefinesLinearView(false);
		verLayout.SetWidthWrap(false);
		
		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		// we're only adding search button for downloadable app - client app keeps the defaults
		if (App.data().defines().EP_ENABLE_DOWNLOADABLE_APP) {
			if (showSearch) {
				mDefinesTitleButtonHeaderView.SetButtonImg("search", "menuab_search_b_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			} else {
				mDefinesTitleButtonHeaderView.SetButtonImg("", "", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
			}
		} else {
			mDefinesTitleButtonHeaderView.SetButtonImg("", "", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		}
		mDefinesTitleButtonHeaderView.SetTitle(title);
		
		verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);
		verLayout.AddDefinesView(expListView);

		return verLayout;
	}

	@Override
	public ExpListAdapter GetExpListViewAdapter() 
	{
		// Created lazily and then reused, so every notifyDataSetChanged call reaches the adapter
		// the list actually uses.
		if(expListViewAdapter == null) {expListViewAdapter = new ExpListAdapter(this);}
		return expListViewAdapter;
	}

	@Override
	public View DefinesExpListViewGroupItemView(View v, int groupIndex, boolean isExpanded) 
	{
		if(v == null) {v = NorbeRaViewFactory.CreateGroupView(this);}

		String title = "";

		// A groupIndex that matches no section gets an empty title.
		if (groupIndex == ONGOING_EVENT_SECTION) {
			title = EPLocal.getString(185);
		}
		else if (groupIndex == UPCOMING_EVENT_SECTION) {
			title = EPLocal.getString(179);
		}
		else if (groupIndex == PAST_EVENT_SECTION) {
			title = EPLocal.getString(180);
		}

		return NorbeRaViewFactory.FillGroupView(this, v, title);
	}

	@Override
	public View DefinesExpListViewItemView(View v, int groupPosition, int childPosition, boolean isLastChild) 
	{
		// Stays 0, the first project, if groupPosition matches no section.
		int idx = 0;
		
		if (groupPosition == ONGOING_EVENT_SECTION) {
			idx = ongoingConfidIndexList.get(childPosition);
		}
		else if (groupPosition == UPCOMING_EVENT_SECTION) {
			idx = upcomingConfidIndexList.get(childPosition);
		}
		else if (groupPosition == PAST_EVENT_SECTION) {
			idx = pastConfidIndexList.get(childPosition);
		}

		// A new event view is built for every row, and the recycled view v is not reused.
		DefinesEventView eventView = new DefinesEventView(this, EPUtility.useHighDensity());
		eventView.setStoreImages(true);
		View resultView = eventView.BuildView(this);

		ProjectsXml projectsXml = projectsData.GetProjectsXml();

		String title = projectsXml.GetProjectAppName(idx);
		String start = projectsXml.GetProjectStart(idx);
		String stop = projectsXml.GetProjectStop(idx);
		String dates = start + " - " + stop;
		String sideBannerColor;
		String sideBannerTxtColor;
		String sideBannerStr;
		
		boolean bCurrentConfidActive = false;			
		// The saved "confid" setting marks the event the app is currently in.
		String settingsConfid = SettingsHelper.getMainSettingString("confid");
		if (settingsConfid.equals(projectsXml.GetProjectConfid(idx)))  {
			bCurrentConfidActive = true;
		}
		
		// There are three banner states: in this event with its manifest downloaded (green),
		// downloaded but not current (dark), and not downloaded (white with black text).
		BaseManifest manifest = new BaseManifest(projectsXml.GetProjectConfid(idx));
		if (manifest != null && manifest.manifestExists()) {
			// Manifest file downloaded
			if (bCurrentConfidActive) {
				// However, we are currently in this event
				eventView.SetBackgroundColor(0xffffffff);
				sideBannerColor = "#11CC11";
				sideBannerTxtColor = "#FFFFFF";
				sideBannerStr = EPLocal.getString(190);
			} else {
				// Event not currently active, manifest downloaded
				eventView.SetBackgroundColor(0xffffffff);
				sideBannerColor = "#1D2321";
				sideBannerTxtColor = "#FFFFFF";
				sideBannerStr = EPLocal.getString(177);
			}
		} else {
			// Event not currently active, manifest is not downloaded
			eventView.SetBackgroundColor(0xffffffff);
			sideBannerColor = "#FFFFFF";
			sideBannerTxtColor = "#000000";
			sideBannerStr = EPLocal.getString(191);
		}		
		
		String icon = App.data().defines().getDomain();
		icon += "doc/clients/";
		icon += projectsXml.GetProjectPath(idx);

		if(EPUtility.useHighDensity())
			icon += "/event_static_images/icon@2x.png";
		else
			icon += "/event_static_images/icon.png";

		eventView.setStoreImages(true);
		eventView.SetIconImage(icon);
		eventView.SetParameters(title, dates, sideBannerStr, sideBannerColor, sideBannerTxtColor, true);

		// Fills the view built above with the icon and parameters set on eventView.
		resultView = eventView.BuildViewFromTags(this, resultView);

		return resultView;
	}

	@Override
	public void DefinesExpListViewOnItemClick(View v, int groupPosition, int childPosition) 
	{
		// If no section matches, the launched URN ends in "id:" with an empty confid.
		String confid = "";
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		
		if (groupPosition == ONGOING_EVENT_SECTION) {
			confid = projectsXml.GetProjectConfid(ongoingConfidIndexList.get(childPosition));
		}
		else if (groupPosition == UPCOMING_EVENT_SECTION) {
			confid = projectsXml.GetProjectConfid(upcomingConfidIndexList.get(childPosition));
		}
		else if (groupPosition == PAST_EVENT_SECTION) {
			confid = projectsXml.GetProjectConfid(pastConfidIndexList.get(childPosition));
		}
		
		// The URN is kept in mUrn before launching the selected event.
		mUrn = "urn:norbera:all:event:id:" + confid;
		NorbeRaLaunchFactory.LaunchURN(this, mUrn);
	}
	
	@Override
	public void DefinesExpListViewOnItemLongClick(View v, int groupPosition, int childPosition) 
	{
	}

	// from the projects.xml list
	// show this project data if confidList contains it
	boolean IsFromList(int idx)
	{
		// Linear exact-match search of the confid list for this project's confid.
		boolean okay = false;
		ProjectsXml projectsXml = projectsData.GetProjectsXml();

		String name = projectsXml.GetProjectConfid(idx);
		for (int x = 0; x < confidList.size(); x++) {
			if (confidList.get(x).equals(name)) {
				okay = true;
				break;
			}					
		}
		return okay;
	}

	// Check if we have a confid list
	boolean HasList()
	{
		return confidList.size() > 0;
	}

	// show this project data if its "ORG" matches the organization
	boolean IsFromOrg(int idx)
	{
		boolean okay = false;
		ProjectsXml projectsXml = projectsData.GetProjectsXml();

		// Compares the EP_ORG_NAME define with the project's organization value.
		String OrgId = App.data().getDefine("EP_ORG_NAME");
		String org = projectsXml.GetProjectOrg(idx);
		okay = OrgId.equals(org);

		return okay;
	}

	// show this project data if it is in a valid state
	// -- either published or proof
	// -- properly version info
	boolean IsValidState(int idx)
	{
		// A proof build accepts "proof" and "published" projects, and other builds accept only
		// "published". An Express edition also requires express == "1". On top of that, version
		// must not be "0", active must be "1", hidden "0" and event "1".
		boolean okay = true;
		
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		
		String state = projectsXml.GetProjectMasterState(idx);
		String version = projectsXml.GetProjectVersion(idx);
		String active = projectsXml.GetProjectActive(idx);
		String hidden = projectsXml.GetProjectHidden(idx);
		String express = projectsXml.GetProjectExpress(idx);
		String event = projectsXml.GetProjectEvent(idx);
		
		String currentState = "published";
		if (App.data().defines().isProof()) {
			currentState = "proof";
		}
		
		boolean validState = false;
		
		if (currentState.equals("published")) {
			// Look for published projects only if build is not proof
			if (state.equals("published")) {
				validState = true;
			}
		}
		else if (currentState.equals("proof")) {
			// Look for proof and published projects if build is proof
			if (state.equals("proof") || state.equals("published")) {
				validState = true;
			}
		}
		
		boolean validEdition = true;
		if (App.data().getDefine("EP_EDITION").equals("Express")) {
			if (express.equals("1")) {
				validEdition = true;
			}
			else {
				validEdition = false;
			}
		}
					
		// State needs to be either published or proof
		okay = validState && !version.equals("0") && active.equals("1") && hidden.equals("0") && validEdition && event.equals("1"); 

		return okay;
	}
	
	// show this project as an ongoing event if start and stop dates are current 
	// -- stop date must be >= the current date (assuming the user is on the conf date)
	// -- start date must be <= the current date (assuming the user is on the conf date)
	// return -1 = past
	// return 0 = ongoing
	// return +1 = upcoming
	int IsCurrent(int idx)
	{
		ProjectsXml projectsXml = projectsData.GetProjectsXml();

		String start = projectsXml.GetProjectStart(idx);
		String stop = projectsXml.GetProjectStop(idx);
		String confid = projectsXml.GetProjectConfid(idx);
				
		// Per the method comment, a negative result means the project date is before today's
		// conference-time date. For example, with start 03/01, stop 03/03 and today 03/02, start <
		// 0 and stop > 0, so the event is ongoing (0). A future start date falls through to
		// upcoming (1).
		int startResult = EPUtility.CompareDate(start, EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY));
		int stopResult = EPUtility.CompareDate(stop, EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_MM_DD_YYYY));

		if (Defines.EP_DEBUG) {
			Log.i(TAG, "confid: " + confid + " start: " + startResult + " stop: " + stopResult);
		}
		
		if(startResult < 0 && stopResult < 0) {return -1;} // Past
		if(startResult <= 0 && stopResult >= 0) {return 0;} // Ongoing
		
		return 1; // Upcoming
	}
	
	// show this project data if the confid in the data is the same as the primary confid
	boolean IsPrimary(int idx)
	{
		ProjectsXml projectsXml = projectsData.GetProjectsXml();
		String conf = projectsXml.GetProjectConfid(idx);
		return primaryConfid.equals(conf);
	}

	/*
		returns to type of events
		past and present
		present and future
		just past
		or just future
	*/
	
	// Return group counts
	@Override
	public int NumDefinesExpListViewGroupItems() 
	{
		// Assign group IDs based on the number of event groups we will use
		if (ongoingConfidIndexList.size() == 0) {
			// With no ongoing events, ongoing gets 100, which no group position reaches. Upcoming
			// and past then become groups 0 and 1, for 2 groups in all.
			ONGOING_EVENT_SECTION = 100;
			UPCOMING_EVENT_SECTION = 0;
			PAST_EVENT_SECTION = 1;
			NUM_EVENT_SECTIONS = 2;
		}
		else {
			ONGOING_EVENT_SECTION = 0;
			UPCOMING_EVENT_SECTION = 1;
			PAST_EVENT_SECTION = 2;
			NUM_EVENT_SECTIONS = 3;
		}
		
		return NUM_EVENT_SECTIONS;
	}
	
	// Return item counts
	@Override
	public int NumDefinesExpListViewItems(int groupIndex) 
	{
		// An unknown group has no items.
		if (groupIndex == ONGOING_EVENT_SECTION) {
			return ongoingConfidIndexList.size();
		}
		else if (groupIndex == UPCOMING_EVENT_SECTION) {
			return upcomingConfidIndexList.size();
		}
		else if (groupIndex == PAST_EVENT_SECTION) {
			return pastConfidIndexList.size();
		}
		
		return 0;
	}

	final Runnable mRunProgInUI = new Runnable()
	{
		@Override
		public void run()
		{
			// A dialog is created only when none is held; onPause drops the reference, so the next
			// run builds a new one.
			if (progressBar == null) {
				progressBar = new ProgressDialog(EventSelectionActivity.this);
				progressBar.setTitle(EPLocal.getString(184));
				progressBar.setCancelable(true);
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			progressBar.show();
		}
	};

	@Override
	public void onPause() 
	{
		super.onPause();
		// The reference is dropped without dismissing the dialog.
		progressBar = null;
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		if (expListView != null) {
			// Groups are re-expanded, and rows are rebuilt so the banners reflect manifests
			// downloaded while the activity was away.
			expListView.ExpandAll();
		}

		GetExpListViewAdapter().notifyDataSetChanged();
	}

	private Date getDate(String dateStr)
	{
		Date date;

		try {
			// Unparsable dates fall back to the current time, so such events sort as if they start
			// now.
			date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			LogUtil.e(TAG, "Date could not be parsed as MM/dd/yyyy: " + dateStr);
			date = new Date();
		}

		return date;
	}

	private void sortByDate(final ProjectsXml projectsXml, ArrayList<Integer> indexArray,
							final boolean ascending)
	{
		// Each index is paired with its start-date string, the pairs are sorted, and the sorted
		// indices are written back into indexArray in place.
		List<Pair<String, Integer>> confDates = new ArrayList<Pair<String, Integer>>();
		int idx = 0;

		for (idx = 0; idx < indexArray.size(); idx++) {
			confDates.add(new Pair<String, Integer>(projectsXml.GetProjectStart(indexArray.get(idx)), indexArray.get(idx)));
		}

		Collections.sort(confDates, new Comparator<Pair<String, Integer>> () {
			@Override
			public int compare(Pair<String, Integer> date1, Pair<String, Integer> date2)
			{
				int res;

				if (ascending) {
					res = getDate(date1.first).compareTo(getDate(date2.first));
					// Equal dates are broken by app name, ascending, in both directions.
					if (res == 0) {
						ProjectsXml projectsXml = projectsData.GetProjectsXml();
						String name1 = projectsXml.GetProjectAppName(date1.second);
						String name2 = projectsXml.GetProjectAppName(date2.second);

						res = name1.compareTo(name2);
					}
				} else {
					// For descending order, with past starts of 01/05 and 03/10, the 03/10 event
					// comes first.
					res = getDate(date2.first).compareTo(getDate(date1.first));
					if (res == 0) {
						ProjectsXml projectsXml = projectsData.GetProjectsXml();
						String name1 = projectsXml.GetProjectAppName(date1.second);
						String name2 = projectsXml.GetProjectAppName(date2.second);

						res = name1.compareTo(name2);
					}
				}

				return res;
			}
		});

		indexArray.clear();

		for (idx = 0; idx < confDates.size(); idx++) {
			indexArray.add(confDates.get(idx).second);
		}
	}

	// Parse the project.xml file and assign the event to specific group arrays
	public boolean ParseProjectData()
	{
		// The lists are cleared first, so repeated calls do not add duplicates.
		boolean val = false;

		ongoingConfidIndexList.clear();
		upcomingConfidIndexList.clear();
		pastConfidIndexList.clear();

		int result;
		ProjectsXml projectsXml = projectsData.GetProjectsXml();

		// XML OK - Parse through projects
		if (projectsXml != null) {
			// The number of projects is the count of sub-items under item 0.
			int num = projectsXml.getNumSubItems(0);

			if (projectsXml != null && num > 0) {
				for (int idx = 0; idx < num; idx++) {
					// Project is in a seelctable state
					if (IsValidState(idx)) {

						// Create filtered lists of events based on confid list
						if (HasList()) {
							// When a confid list exists, only listed projects are kept; otherwise
							// projects are matched by organization. In both cases the primary
							// event is skipped.
							if (IsFromList(idx)) {
								result = IsCurrent(idx);

								if (!IsPrimary(idx)) {
									if (result == 0) {
										ongoingConfidIndexList.add(idx);
									}
									else if (result > 0) {
										upcomingConfidIndexList.add(idx);
									}
									else {
										pastConfidIndexList.add(idx);
									}
								}
							}
						}

						// Create list of events based on organization name
						else {
							if (IsFromOrg(idx)) {
								result = IsCurrent(idx);

								if (!IsPrimary(idx)) {
									if (result == 0) {
										ongoingConfidIndexList.add(idx);
									}
									else if (result > 0) {
										upcomingConfidIndexList.add(idx);
									}
									else {
										pastConfidIndexList.add(idx);
									}
								}
							}
						}
					}
				}

				// True whenever any project exists, even if every one was filtered out.
				val = true;
			}
		}

		// Ongoing and upcoming events are sorted by earliest start first, and past events by most
		// recent first. With null XML the lists are empty, so sorting touches no data.
		sortByDate(projectsXml, ongoingConfidIndexList, true);
		sortByDate(projectsXml, upcomingConfidIndexList, true);
		sortByDate(projectsXml, pastConfidIndexList, false);

		return val;
	}

	@Override
	public void ProjectsDataUpdate(){
		// On success the rows refresh; when the parse finds no projects, the same message as the
		// offline case is shown.
		if(ParseProjectData()){
			GetExpListViewAdapter().notifyDataSetChanged();
		}
		else{
			Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
		}
		// The dialog is dismissed and the groups are expanded in either case.
		if(progressBar != null){progressBar.dismiss();}

		if (expListView != null) {
			expListView.ExpandAll();
		}
	}

	@Override
	public void ProjectsDataUpdateFailed()
	{
		// A failed request leaves the lists as the first parse built them.
		Toast.makeText(this, EPLocal.getString(183), Toast.LENGTH_LONG).show();
		if (progressBar != null) {progressBar.dismiss();}
	}

	@Override
	public void onClick(View v)
	{
		// The "search" tag opens the event find URN, "HomeButton" goes to the base handler, and
		// other tags are ignored.
		if(v.getTag().equals("search")) {
			NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:event:find:cancel");
		}
		else if(v.getTag().equals("HomeButton")) {
			super.onClick(v);
		}
	}

	@Override
	public void OnDefinesEventViewUpdate(String url) {
		// Rebuilds the rows when an event view reports an update, so newly loaded content shows.
		GetExpListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnDefinesEventViewUpdateFailed(String url) {}
}
