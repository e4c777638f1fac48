/*
 * Shows the detail screen for one event, picked by an id parsed from the launching intent's url,
 * as a list of up to four rows: status banner, event header, download/activate/delete buttons and
 * description. On creation it requests the remote projects list. ProjectsDataUpdate then finds the
 * event's index, fills the views and, for a "start" url, begins or resumes the download. One 0-100
 * progress bar is fed by manifest callbacks, a timer comparing file sizes and AllLocalFilesHandler
 * counting local files; the manifest phase fills 0-20 and the event files 20-100. Once all files
 * are local, the activate dialog stores the id as the current confid and restarts the app.
 */
package com.norbera.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesCategoryBannerView;
import com.norbera.common.Defines.DefinesDescriptionView;
import com.norbera.common.Defines.DefinesEventView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.ManifestDownload;
import com.norbera.common.Manifest.ManifestUpdateHandler;
import com.norbera.common.Manifest.ProjectsXml;
import com.norbera.common.Manifest.RemoteManifest;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.View.RoundedButtonView;
import com.norbera.common.XmlData.ProjectsData;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class EventDetailActivity extends NorbeRaDefinesActivity implements DefinesListView.DefinesListViewHandler, ProjectsData.ProjectsDataHandler, DefinesEventView.DefinesEventViewHandler, View.OnClickListener, DialogInterface.OnCancelListener, LaunchInterface {

	private static final String TAG = "EventDetailActivity";
    
	/**
	 * Message codes for mAllLocalFilesHandler, whose handleMessage acts only on the ALERT_EXIT
	 * code. Code 10 matches MANIFEST_PERC_TIMER_MSG, but the two are posted to different handlers,
	 * so they do not collide.
	 */
	private static final int CHECK_ALL_FILE_LOCAL_NO_ALERT_EXIT_MSG = 10;
	private static final int CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG = 11;
	private AllLocalFilesHandler mAllLocalFilesHandler;
	static private int MANIFEST_PERC_TIMER_MSG = 10;
    static private int TIMEOUT_TIMER_MSG = 15;
	
	/**
	 * Divisor for the time-based floor of file progress: percentTime = mAttempts / 60 * 100.
	 */
	final static private int AUX_PROGRESS_MAX_ATTEMPTS = 60;
	
	/**
	 * Delay in ms before the first size poll after startDownload, and between file-count rechecks
	 * in AllLocalFilesHandler.
	 */
	final static private int AUX_PROGRESS_ATTEMPT_DELAY = 1000;

	final static private int AUX_PROGRESS_OFFSET = 20;
	
	/**
	 * Row positions in the list, assigned by SetListViewRows; all stay 0 until it runs.
	 */
	private int EVENT_DETAIL_VIEW_BANNER = 0;
	private int EVENT_DETAIL_VIEW_EVENT = 0;
	private int EVENT_DETAIL_VIEW_BUTTONS = 0;
	private int EVENT_DETAIL_VIEW_DESC = 0;
	private int NUM_EVENT_DETAIL_VIEWS = 0;
	
	/**
	 * Set when the url is an event "start" urn; ProjectsDataUpdate then starts or resumes the
	 * download without a button press.
	 */
	private boolean bDownloadAndActivate = false;
	/**
	 * True while the manifest is downloading, which maps progress into 0-20; false during the
	 * event-file phase, which maps it into 20-100.
	 */
	private boolean bDownloadPrimary = true;
	/**
	 * True only between onResume and onPause; onManifestDownload writes progress to the bar
	 * directly only while it is set.
	 */
	private boolean bProgressBarVisible = false;

	/**
	 * Position of mEventConfid in the projects list; keeps its previous value (initially 0) when
	 * getProjectIndex finds no match.
	 */
	private int mProjectIndex = 0;

	private int bgColor = 0xffcccccc;

	private int mPercentDownload = 0;
	private String bannerTxtColor = "#FFFFFF";
	private String bannerStr = EPLocal.getString(191);
	
	/**
	 * Event id from the url; compared with the saved "confid" setting to tell whether this event
	 * is the active one.
	 */
	private String mEventConfid = "";

	private ProjectsData mProjectsData = null;
	private BaseAdapter mListViewAdapter = null;
	private DefinesEventView mEventView = null;
	private DefinesDescriptionView mDescriptionView = null;
	private ProjectsXml mProjectsXml = null;

	/**
	 * Rebuilt every time the button row is rendered, and null before the first render, so
	 * SetButtonStates checks them.
	 */
	private RoundedButtonView mDownloadButton = null;
	private RoundedButtonView mDeleteButton = null;

	/**
	 * Horizontal download bar, created lazily; mProgressBar2 below is the spinner shown while the
	 * projects list loads.
	 */
	private ProgressDialog mProgressBar = null;
    private ProgressDialog mProgressBar2 = null;
    
    private boolean bLaunchConfid = false;
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Projects data is read before the remote request, so the lookup at the end of this method
		// has a list to search; ProjectsDataUpdate repeats the lookup when the request returns.
		mProjectsData = new ProjectsData(this);
		mProjectsData.ReadProjectsData();

		mAllLocalFilesHandler = new AllLocalFilesHandler();
		
		String url = App.data().defines().getDomain();
		url += "doc/clients/projects.xml";
		
		// The request is made only when online with external storage available; otherwise a
		// message dialog appears and the screen is still built.
		if (ConnectivityUtil.isOnline()) {
			if(EPUtility.externalDriveAvailable()) {
				// The spinner is skipped while paused. Cancelling it reaches onCancel, which stops
				// any download and closes the screen.
				if (mProgressBar2 == null && !IsPaused()) {
					mProgressBar2 = new ProgressDialog(this, App.data().GetDialogTheme());
					mProgressBar2.setOnCancelListener(this);
					mProgressBar2.setCancelable(true);
					mProgressBar2.setCanceledOnTouchOutside(false);
					mProgressBar2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressBar2.setMessage(EPLocal.getString(181) + " ...");
					mProgressBar2.show();
				}

				mProjectsData.Request(url);
			}
			else {
				displayDialog(EPLocal.getString(186), false);
			}
		}
		else {
			displayDialog(EPLocal.getString(183), false);
		}
		
		// A missing extras bundle or "url" key throws here and is only logged, leaving
		// mEventConfid "" and bDownloadAndActivate false. An "id" urn only shows the event, while
		// a "start" urn also sets auto-download.
		try {
			Bundle data = getIntent().getExtras();
			url = data.getString("url");
			if (!url.equals("")) {
				ArrayList<String> valueList = new ArrayList<String>();
				
				if (EPUtility.ParseURN(url, "event", "id", valueList)) {
					mEventConfid = valueList.get(0);
				}
				else if (EPUtility.ParseURN(url, "event", "start", valueList)) {
					bDownloadAndActivate = true;
					mEventConfid = valueList.get(0);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		
		// Must run after the url is parsed, because the row layout depends on mEventConfid.
		SetListViewRows();
		
		mEventView = new DefinesEventView(this);
		mEventView.setStoreImages(true);
		mDescriptionView = new DefinesDescriptionView("", "", this);
		
		if (getProjectIndex()) {
			UpdateDetailView();
		}
		
		return true;
	}
	
	/**
	 * Fills the header with the app name and a "start - stop" subtitle, builds the icon url from
	 * domain + "doc/clients/" + project path + the static image name, sets the description, then
	 * refreshes the list so the rows are rebuilt.
	 */
	private void UpdateDetailView() {
		ProjectsXml projectsXml = mProjectsData.GetProjectsXml();
		String title = projectsXml.GetProjectAppName(mProjectIndex);

		String subTitle = projectsXml.GetProjectStart(mProjectIndex);
		subTitle += " - ";
		subTitle += projectsXml.GetProjectStop(mProjectIndex);

		String icon = App.data().defines().getDomain();
		icon += "doc/clients/";
		icon += projectsXml.GetProjectPath(mProjectIndex);
		
		// High-density screens get the @2x icon file.
		if(EPUtility.useHighDensity()) {
			icon += "/event_static_images/icon@2x.png";
		} else {
			icon += "/event_static_images/icon.png";
		}
		
		if (mEventView != null) {
			mEventView.SetIconImage(icon);
			mEventView.SetParameters(title, subTitle, "", "", "", false);
		}

		String desc = projectsXml.GetProjectDescription(mProjectIndex).trim();
		
		if (mDescriptionView != null) mDescriptionView.SetDescription(desc);
		
		GetListViewAdapter().notifyDataSetChanged();
	}

	/**
	 * Linear search over the sub-items of item 0 for the first entry whose confid equals
	 * mEventConfid. It returns false, and leaves mProjectIndex unchanged, when nothing matches,
	 * including on an empty list.
	 */
	private boolean getProjectIndex() {
		boolean rc = false;
		
		ProjectsXml projectsXml = mProjectsData.GetProjectsXml();
		for (int idx = 0; idx < projectsXml.getNumSubItems(0); idx++) {
			if (projectsXml.GetProjectConfid(idx).equals(mEventConfid)) {
				mProjectIndex = idx;
				rc = true;
				break;
			}
		}
		
		return rc;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		return true;
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		DefinesListView definesListView = new DefinesListView();
		definesListView.SetHandler(this);
		definesListView.SetSeparator(false);
		definesListView.SetBackgroundColor(bgColor);
		
		return definesListView;
	}

	/**
	 * If this event is already the active confid, the button row is dropped and the list has three
	 * rows: banner 0, event 1, description 2. Otherwise there are four, with the buttons at row 2.
	 */
	private void SetListViewRows() {
		String settingsConfid = SettingsHelper.getMainSettingString("confid");

		if (settingsConfid.equals(mEventConfid)) {
			EVENT_DETAIL_VIEW_BANNER = 0;
			EVENT_DETAIL_VIEW_EVENT = 1;
			EVENT_DETAIL_VIEW_BUTTONS = 200;// out of range, so no button row is shown
			EVENT_DETAIL_VIEW_DESC = 2;
			
			NUM_EVENT_DETAIL_VIEWS = 3;
		}
		else {
			EVENT_DETAIL_VIEW_BANNER = 0;
			EVENT_DETAIL_VIEW_EVENT = 1;
			EVENT_DETAIL_VIEW_BUTTONS = 2;
			EVENT_DETAIL_VIEW_DESC = 3;
			
			NUM_EVENT_DETAIL_VIEWS = 4;
		}
	}
	
	/**
	 * Three cases. A manifest that exists for the active event hides both buttons. A manifest that
	 * exists for an inactive event shows "activate" plus delete. A missing manifest shows
	 * "download" only. The tag set here is what onClick dispatches on.
	 */
	private void SetButtonStates() {
		boolean bCurrentConfidActive = false;
		
		String settingsConfid = SettingsHelper.getMainSettingString("confid");
		if (settingsConfid.equals(mEventConfid)) bCurrentConfidActive = true;
		
		if (App.getManifestManager().eventManifestExists(mEventConfid)) {
			if (bCurrentConfidActive) {
				if(mDownloadButton != null) {
					mDownloadButton.setVisibility(View.GONE);
					// The delete button is created in the same row build as the download button,
					// so checking one covers both here.
					mDeleteButton.setVisibility(View.GONE);
				} else {
					LogUtil.e(TAG, "DownloadButton not created, can not remove");
				}
			}
			else {
				if(mDownloadButton != null && mDeleteButton != null) {
					mDownloadButton.setText(EPLocal.getString(225));
					mDownloadButton.setTag("activate");
					mDeleteButton.setText(EPLocal.getString(171));
					mDownloadButton.setVisibility(View.VISIBLE);
					mDeleteButton.setVisibility(View.VISIBLE);
				} else {
					LogUtil.e(TAG, "DownloadButton and/or DeleteButton not created, can not remove");
				}
			}
		}
		else {
			if(mDownloadButton != null && mDeleteButton != null) {
				mDownloadButton.setText(EPLocal.getString(170));
				mDownloadButton.setTag("download");
				mDownloadButton.setVisibility(View.VISIBLE);
				mDeleteButton.setVisibility(View.GONE);
			} else {
				LogUtil.e(TAG, "DownloadButton and/or DeleteButton not created, can not remove");
			}
		}
	}
	
	/**
	 * Picks the banner text and color with the same three cases as SetButtonStates: green when
	 * active, dark when downloaded but inactive, grey when not downloaded.
	 */
	private void SetBannerState() {
		boolean bCurrentConfidActive = false;
		
		String settingsConfid = SettingsHelper.getMainSettingString("confid");
		if (settingsConfid.equals(mEventConfid)) bCurrentConfidActive = true;
		
		if(App.getManifestManager().eventManifestExists(mEventConfid)) {
			if(bCurrentConfidActive) {
				bannerTxtColor = "#4CD964";
				bannerStr = EPLocal.getString(190);
			}
			else {
				bannerTxtColor = "#1A1A1A";
				bannerStr = EPLocal.getString(177);
			}
		}
		else {
			bannerTxtColor = "#B3B3B3";
			bannerStr = EPLocal.getString(191);
		}
	}
	
	@Override
	public View DefinesListViewItemView(View v, ViewGroup parent, int index) {
		View rv = null;
		
		if (index == EVENT_DETAIL_VIEW_BANNER) {
			SetBannerState();
			DefinesCategoryBannerView subBannerView = new DefinesCategoryBannerView(bannerStr, bannerTxtColor);

			int p20 = EPUtility.DP(20);
			int p30 = EPUtility.DP(30);
			subBannerView.SetPadding(p20, p30, p20, p30);
			subBannerView.SetTextSize(16);
			
			rv = subBannerView.BuildView(this);
		}
		else if (index == EVENT_DETAIL_VIEW_EVENT) {
			rv = mEventView.BuildView(this);
			rv = mEventView.BuildViewFromTags(this, rv);
		}
		else if (index == EVENT_DETAIL_VIEW_BUTTONS) {
			LinearLayout ll = new LinearLayout(this);
			rv = ll;
			ll.setPadding(0, EPUtility.DP(20), 0, EPUtility.DP(20));
			ll.setMinimumHeight(60);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			
			int w = 100;
			int h = 40;
			int padding = EPUtility.DP(10);

			// Creating new buttons here repoints mDownloadButton and mDeleteButton at the latest
			// row; SetButtonStates then sets their text, tags and visibility.
			mDownloadButton = new RoundedButtonView(this, this, 0xff333333, 0xff333333, 0xff333333, w, h);
			mDownloadButton.setPadding(padding, padding, padding, padding);
			mDownloadButton.SetTextColor(0xfff5f5f5);
			mDownloadButton.setTag("download");
			ll.addView(mDownloadButton);
			
			mDeleteButton = new RoundedButtonView(this, this, 0xfff5f5f5, 0xfff5f5f5, 0xffdedede, w, h);
			mDeleteButton.setPadding(padding, padding, padding, padding);
			mDeleteButton.SetTextColor(0xff333333);
			mDeleteButton.setTag("delete");
			ll.addView(mDeleteButton);
			
			SetButtonStates();
		}
		else if (index == EVENT_DETAIL_VIEW_DESC) {
			rv = mDescriptionView.BuildView(this);
		}
		
		return rv;
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int pos) {
	}

	@Override
	public synchronized BaseAdapter GetListViewAdapter() {
		if (mListViewAdapter == null) {
			mListViewAdapter = new CustomViewAdapter(this);

		}
		return mListViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() {
		return NUM_EVENT_DETAIL_VIEWS;
	}

	@Override
	public void ProjectsDataUpdate() {
		if (mProgressBar2 != null && !IsPaused())
			mProgressBar2.dismiss();
		
		if (getProjectIndex()) {
			UpdateDetailView();
		}
		
		mProjectsXml = mProjectsData.GetProjectsXml();
		if (mProjectsXml != null) {
			FilesUtil.createEventDirectory(mProjectsXml.GetProjectConfid(mProjectIndex));
			
			// For a start url: with no manifest, the full download starts. With a manifest but
			// missing library files, it jumps straight to the file phase through mRunInUI. With
			// everything present, nothing happens.
			if(bDownloadAndActivate == true) {
				if(App.getManifestManager().eventManifestExists(mEventConfid) == false) {
					startDownload();
				} else if (!App.data().getDownloadLibraryManager().allEventLibrariesLocal(mEventConfid)) {
					runOnUiThread(mRunInUI);
				}
			}
		}
	}

	@Override
	public void ProjectsDataUpdateFailed() {
		if (mProgressBar2 != null) 
			mProgressBar2.dismiss();
		SetButtonStates();
	}

	@Override
	public void OnDefinesEventViewUpdate(String url) {
		GetListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void OnDefinesEventViewUpdateFailed(String url) {
	}

	/**
	 * On confirm, deletes the event directory and file and closes the event libraries. It also
	 * resets bDownloadPrimary, so the next download starts its progress in the manifest phase,
	 * then refreshes the buttons and rows.
	 */
	private void displayDeleteDialog()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this,App.data().GetDialogTheme());
	    builder.setMessage(EPLocal.getString(174))
	           .setCancelable(false)
	           .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   bDownloadPrimary = true;
	            	   EPUtility.DeleteRecursive(new File(FilesUtil.getDir(mEventConfid)));
	            	   EPUtility.DeleteRecursive(new File(FilesUtil.getFile(mEventConfid, "")));
	        		   App.data().getDownloadLibraryManager().closeEventLibraries();
	            	   SetButtonStates();
	            	   GetListViewAdapter().notifyDataSetChanged();
	               }
	           })
	           .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * The saved "confid" is what SetListViewRows, SetButtonStates, SetBannerState and onResume
	 * compare against to treat this event as active.
	 */
	private void setConfid() {
		SettingsHelper.setMainSettingString("confid",mEventConfid);
		
		bLaunchConfid = true;
	}
	
	/**
	 * Plain message dialog: both buttons only close it, and close decides whether back/cancel may
	 * dismiss it.
	 */
	private void displayDialog(String msg, boolean close) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this,App.data().GetDialogTheme());
	    builder.setMessage(msg)
	           .setCancelable(close)
	           .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	               }
	           })
	           .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Skipped while paused. Confirming stores the id as the active confid and then calls
	 * restartApp(false), in that order, so the restarted app sees the new setting.
	 */
	private void displayActivateDialog()
	{
		if(IsPaused() == false) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this,App.data().GetDialogTheme());
		    builder.setMessage(EPLocal.getString(176))
		           .setCancelable(false)
		           .setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
							setConfid();
							restartApp(false);
		               }
		           })
		           .setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   dialog.dismiss();
		               }
		           });
		    AlertDialog alert = builder.create();
		    alert.show();
		}
	}

	/**
	 * Returns false only when mProjectsXml is still null, that is before ProjectsDataUpdate ran;
	 * onClick then shows a toast. Any running download for this id is cancelled first. The first
	 * size poll is scheduled after 1 s and a timeout toast after 150 s.
	 */
	public boolean startDownload() {
		boolean rv = false;

		if (mProjectsXml != null) {
	    	App.getManifestManager().cancelEventDownload(mEventConfid);
	    	mManifestPercTimerHandler.sendEmptyMessageDelayed(MANIFEST_PERC_TIMER_MSG, AUX_PROGRESS_ATTEMPT_DELAY);
	    	mManifestPercTimerHandler.sendEmptyMessageDelayed(TIMEOUT_TIMER_MSG, 150000); //150 seconds

			
			mPercentDownload = 0;

			// An existing bar is reused; a new one is shown only when not paused.
			if (mProgressBar == null) {
				mProgressBar = createProgressBar();
				if (mProgressBar != null && !IsPaused())
					mProgressBar.show();
			}
			
			if (mProgressBar != null) {
				bDownloadPrimary = true;
				mProgressBar.setProgress(0);
				mProgressBar.setCancelable(true);
				mProgressBar.setCanceledOnTouchOutside(false);
			}
			
			setDownloadProgress(mPercentDownload);
			
			
	    	manifestDownload = App.getManifestManager().startEventDownload(mProjectsXml, mEventConfid);
	    	// If the manager reports the manifest as already downloaded, activation is offered at
	    	// once.
	    	if(manifestDownload != null && manifestDownload.GetState() == RemoteManifest.State.DOWNLOADED) {
				displayActivateDialog();
			}
			rv = true;
		}

		return rv;
	}

	/**
	 * Horizontal 0-100 bar that starts non-cancelable; callers make it cancelable after setup.
	 * Cancelling it leads to onCancel.
	 */
	private ProgressDialog createProgressBar() {
		ProgressDialog progressBar = new ProgressDialog(this,App.data().GetDialogTheme());
		progressBar.setOnCancelListener(this);
		progressBar.setCancelable(false);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setMax(100);
		return progressBar;
	}

	@Override
	public void onClick(View v) {
		
		if (v.getTag().equals("download")) {
			if (ConnectivityUtil.isOnline()) {
				if(EPUtility.externalDriveAvailable()) {
					if (!startDownload())
						Toast.makeText(this, EPLocal.getString(187) + ", " + EPLocal.getString(202), Toast.LENGTH_LONG).show();
				}
				else {
					displayDialog(EPLocal.getString(186), false);
				}
			}
			else {
				displayDialog(EPLocal.getString(183), false);
			}
		}
		else if (v.getTag().equals("activate"))
		{
			displayActivateDialog();
		}
		else if (v.getTag().equals("delete"))
		{
			displayDeleteDialog();
		}
		else {
			super.onClick(v);
		}
	}

	@Subscribe
	public void ManifestContentDownloadEvent(ManifestUpdateHandler.ManifestContentDownloadEvent event) {
		if (event.confid.equals(mEventConfid) && mProgressBar != null) {
			mPercentDownload = (int)(((float)event.progress / (float)event.max) * 100.0f);
			runOnUiThread(mRunProgInUI);
		}
	}

	@Override
	@Subscribe
	public void onManifestDownload(ManifestDownload.ManifestDownloadEvent event) {
		if (mEventConfid.equals(event.confid)) {
			LogUtil.i(TAG, "MDUP: " + event.confid + ": " + event.percent);
			mManifestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
			if(bProgressBarVisible && event.percent < 100) {
				setDownloadProgress(event.percent);
			}
			else {
				runOnUiThread(mRunInUI);
			}
		}
	}
	
	// The manifest download fills the first 20% of the bar, the event files the remaining 80%
	private void setDownloadProgress(int perc) {
		mPercentDownload = perc;
		if (mProgressBar != null) {
			int prg;
			// Worked values: perc 50 in the manifest phase gives 50*20/100 = 10; perc 50 in the
			// file phase gives 50*80/100 + 20 = 60.
			if (bDownloadPrimary)
				prg = (int)(mPercentDownload * ((float)20) / 100);
			else 
				prg = (int)(mPercentDownload * ((float)80) / 100) + 20;
			mProgressBar.setProgress(prg);
			// The bar is shown again on each update until the percent reaches 100, and not while
			// paused.
			if (mPercentDownload != 100 && mProgressBar != null && !IsPaused()) {
				mProgressBar.show();
			}
		}
	}
	
	/**
	 * Runs when the manifest is done and needs mProjectsXml from ProjectsDataUpdate. It refreshes
	 * the buttons, starts the content download, moves the bar to 20 in the file phase, and starts
	 * file-count polling after 2 s with the attempts reset.
	 */
	final private Runnable mRunInUI = new Runnable() {
		public void run() {
			SetButtonStates();

			String projConfid = mProjectsXml.GetProjectConfid(mProjectIndex);
			ManifestUpdateHandler.downloadManifestContent(projConfid);
			
			mAllLocalFilesHandler.sendEmptyMessageDelayed(CHECK_ALL_FILE_LOCAL_NO_ALERT_EXIT_MSG,100);
			GetListViewAdapter().notifyDataSetChanged();
			
			// Aligns the id with the project at mProjectIndex, which later checks and cancels use.
			mEventConfid = projConfid;
            if(mProgressBar == null) {
            	mProgressBar = createProgressBar();
            	if (mProgressBar != null && !IsPaused())
					mProgressBar.show();
            }
			
			if (mProgressBar != null) {
				bDownloadPrimary = false;
				mPercentDownload = 0;
				mProgressBar.setProgress(20);
				mProgressBar.setCancelable(true);
				mProgressBar.setCanceledOnTouchOutside(false);
			}
            mAllLocalFilesHandler.resetAttempts();
			mAllLocalFilesHandler.sendEmptyMessageDelayed(CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG,2000);
			
		}
	};
	
	final private Runnable mRunProgInUI = new Runnable() {
		public void run() {
			setDownloadProgress(mPercentDownload);
		}
	};
	
	/**
	 * Fired 150 s after startDownload if no manifest callback arrived; it makes the bar cancelable
	 * so the user can back out, and shows a message.
	 */
	final Runnable mToastInUI = new Runnable() { 
	    public void run() {
	    	if (mProgressBar != null) mProgressBar.setCancelable(true);
	    	Toast.makeText(EventDetailActivity.this, EPLocal.getString(364), Toast.LENGTH_LONG).show();      
	    }
	};
	
	
	/**
	 * Polls the package download progress as fileSize / downloadSize, for example 4.5 MB of 9 MB
	 * gives 50. It reschedules every 2 s until the percent is 100. If either size is 0, the
	 * percent is 0 and polling continues.
	 */
	public Handler mManifestPercTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if(msg.what == MANIFEST_PERC_TIMER_MSG)
        	{
        		long downloadSize = App.getManifestManager().getPackageDownloadSize(mEventConfid);
        		long fileSize = App.getManifestManager().getPackageFileSize(mEventConfid);
        		if(downloadSize != 0 && fileSize != 0) {
	        		float perc = ((float)fileSize / (float)downloadSize);
	        		mPercentDownload = (int)(100.0f * perc);
	        		
	        		// Holds the value at 99 while the sizes still differ, so polling keeps running
	        		// until they really match.
	        		if(mPercentDownload == 100 && downloadSize != fileSize) {
	        			mPercentDownload = 99;
	        		}
	        		runOnUiThread(mRunProgInUI);
        		} else {
        			mPercentDownload = 0;
        		}
        		
        		if(mPercentDownload != 100) {
        			mManifestPercTimerHandler.sendEmptyMessageDelayed(MANIFEST_PERC_TIMER_MSG, 2000);
        		}
        	}
        	else if (msg.what == TIMEOUT_TIMER_MSG)
        	{
        		runOnUiThread(mToastInUI);
        	}
        }
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		bProgressBarVisible = true;
		
		
		String settingsConfid = SettingsHelper.getMainSettingString("confid");
		
		if(settingsConfid.equals(mEventConfid)) {
	        long downloadSize = App.getManifestManager().getPackageDownloadSize(mEventConfid);
	        long fileSize = App.getManifestManager().getPackageFileSize(mEventConfid);
	        if(downloadSize == fileSize)
	        {
	        	NorbeRaLaunchFactory.LaunchMainTabsActivity(this, null);
	        	finish();
	        }
		}
		

		if(mProgressBar != null) mProgressBar.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		bProgressBarVisible = false;
		App.getManifestManager().cancelEventDownload(mEventConfid);

		if (mAllLocalFilesHandler != null)
			mAllLocalFilesHandler.removeMessages(CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG);

		if (mManifestPercTimerHandler != null) {
			mManifestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
			mManifestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mProgressBar != null) mProgressBar.dismiss();
		
		if (isFinishing()) {
			App.getManifestManager().cancelEventDownload(mEventConfid);

			if (mAllLocalFilesHandler != null)
				mAllLocalFilesHandler.removeMessages(CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG);
			
			if (mManifestPercTimerHandler != null) {
				mManifestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
				mManifestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if(mProgressBar != null) mProgressBar.dismiss();
		
		App.getManifestManager().cancelEventDownload(mEventConfid);
		if (mManifestPercTimerHandler != null) {
			mManifestPercTimerHandler.removeMessages(MANIFEST_PERC_TIMER_MSG);
			mManifestPercTimerHandler.removeMessages(TIMEOUT_TIMER_MSG);
		}
		
		finish();
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) {
		return true;
	}

	@Override
	public boolean Launch(String url) {
		return NorbeRaLaunchFactory.LaunchURN(this, url);
	}

	@Override
	public void onContentLoadFinished(WebView wv, String url) {
	}

	/**
	 * Result of the last startEventDownload; its state decides whether activation is offered
	 * immediately.
	 */
	RemoteManifest manifestDownload = null;
	
	
	
	/**
	 * Rechecks local event files every AUX_PROGRESS_ATTEMPT_DELAY ms. Progress is the larger of
	 * the file ratio and the attempts ratio. When all files are local, it offers activation and
	 * hides the bar at 100; otherwise it queues the next download in each of the three libraries
	 * and posts itself again.
	 */
	public class AllLocalFilesHandler extends Handler {
		
		int mAttempts = 0;
		
		public void resetAttempts() {
			mAttempts = 0;
		}
		
		@Override
		public void handleMessage (Message msg){
			if (msg.what == CHECK_ALL_FILE_LOCAL_ALERT_EXIT_MSG) {
				
				int total = App.data().getDownloadLibraryManager().totalEventFiles(mEventConfid);
				int numLocal = App.data().getDownloadLibraryManager().totalLocalEventFiles(mEventConfid);
				// Example: 30 of 120 files local gives 25. With total 0 the float division yields
				// NaN, which casts to 0, and total == numLocal then ends the polling.
				int percentDownload = (int)(((float)numLocal/(float)total)*100.0f);
				int percentTime = (int)(((float)mAttempts/(float)AUX_PROGRESS_MAX_ATTEMPTS)*100.0f);
				// Takes the larger value, so the bar shows at least the time-based share.
				mPercentDownload = percentDownload > percentTime ? percentDownload : percentTime;
				
	    	    runOnUiThread(mRunProgInUI);
	    	    
		        if(total == numLocal) {
		        	displayActivateDialog();
		        	if (mProgressBar != null) {
    					mProgressBar.setProgress(100);
    					mProgressBar.hide();
    				}
		        } else {
		        	App.data().getDownloadLibraryManager().getImageLibrary(mEventConfid).AddNextToDownload();
					App.data().getDownloadLibraryManager().getStaticImageLibrary(mEventConfid).AddNextToDownload();
					App.data().getDownloadLibraryManager().getEventImageLibrary(mEventConfid).AddNextToDownload();
		        	mAllLocalFilesHandler.sendEmptyMessageDelayed(msg.what, AUX_PROGRESS_ATTEMPT_DELAY);
		        }
			} 
		}
	}


}
