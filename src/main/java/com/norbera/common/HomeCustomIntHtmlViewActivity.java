/*
 * Builds an activity's home page from an HTML template and keeps its alerts, alert banners,
 * upcoming sessions, the user's scheduled sessions, messages and Twitter feed current.
 * DoStringReplacements fills each ##KEY## placeholder with a div whose id matches a jQuery
 * selector. Later, UpdateFeeds and UpdateTwitterFeed swap those divs' contents through javascript:
 * URLs. Refreshes come from two Handler timers, the alert broadcast, AlertDbData observer
 * callbacks and finished image downloads. Each refresh compares the generated script with the last
 * one sent, so unchanged sections are not pushed again. onResume starts the timers, receiver and
 * fast alert updates, and onPause undoes each of them.
 */
package com.norbera.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.CategoriesData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.CategoriesTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.XmlData.AlertDbData;
import com.norbera.common.XmlData.TwitterData;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives alert changes as an Observer, Twitter results as a TwitterDataHandler and image
 * completions as a DownloadLibraryHandler.
 */
public class HomeCustomIntHtmlViewActivity extends CustomIntHtmlViewActivity implements Observer, TwitterData.TwitterDataHandler,  DownloadLibraryItem.DownloadLibraryHandler
{
	private static final String TAG = "HomeCustomIntHtmlViewActivity";
	/**
	 * Created on first request by getJsInterface and reused after that.
	 */
	private HomeCustomJsInterface jsInterface;

	TwitterData twitterData = null;
	/**
	 * One Handler on the thread that created the activity posts both the short and the query-rate
	 * timer tasks, so their updates run in sequence and never overlap.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Both strings are rebuilt from empty by GetUpcomingAndScheduledSessionsAsHtml on every call,
	 * and stay empty when no session qualifies.
	 */
	private String upcomingSessions = "";
	private String myScheduledSessions = "";

	/**
	 * True until the first onResume, which only checks connectivity because the freshly loaded
	 * template already contains current content.
	 */
	private boolean  bFirstLoad = true;
	/**
	 * Makes the first alert fetch run Setup and NotifyObservers on the alert data once; later
	 * fetches skip this.
	 */
	private boolean  bFirstLoadAlertDbData = true;

	/**
	 * Ten-second period of ShortTimerUpdate.
	 */
	private final int    SHORT_REFRESH_RATE_MS = 10000;

	/**
	 * Holds the alert fragment with apostrophes already turned into &#39; and newlines removed.
	 */
	private String alertsHtml = "";

	private String alertBannersHtml = ""; // buffer with expanded links to download images
	                                      // and other items

	private String lastTwitterHtml = "";
	/**
	 * Each last* field holds the exact script last sent for its section, so a refresh runs
	 * javascript only when the text differs. Clearing a field to "" forces the next refresh to
	 * resend that section.
	 */
	private String lastAlertsHtml = "";
	private String lastAlertBannersHtml = "";
	private boolean bAlertBannersHtmlReload = true; 
	                                     // alert banners html is only set when a reload
	                                     // has been requested
	private String lastUpcomingSessionsHtml = "";
	private String lastScheduledSessionsHtml = "";
	private String lastMessagesHtml = "";
	/**
	 * Image URLs this activity queued for download; only their completion triggers
	 * DownloadLibraryUpdate to rebuild alerts and sessions.
	 */
	private ArrayList<String> mImgDls = new ArrayList<String>();

	/**
	 * Synchronized so that concurrent callers cannot create two interface objects.
	 */
	@Override
	protected synchronized HomeCustomJsInterface getJsInterface()
	{
		if (jsInterface == null) {
			jsInterface = new HomeCustomJsInterface(this);
		}
		return jsInterface;
	}

	// Update alerts when the alert update broadcast is received
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UpdateAlerts();
		}
	};

	/**
	 * Reverses everything onResume set up, so no timer, receiver, observer or download callback
	 * reaches the paused page. It also drops the alert manager back to slow polling.
	 */
	@Override 
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(receiver);
		TimerStop();
		ShortTimerStop();
		App.data().getDownloadLibraryManager().getImageLibrary().UnRegister(this);

		AlertDataMgr alertDataMgr = App.data().getBackgroundMgr().getAlertDataManager();
		AlertDbData dbData = alertDataMgr.getAlertDbData();
		dbData.deleteObserver(this);
		alertDataMgr.setUpdateSlow();
	}

	@Override // Observe alert data and request the twitter feed when the activity starts
	public void onStart()
	{
		super.onStart();

		AlertDataMgr alertDataMgr = App.data().getBackgroundMgr().getAlertDataManager();
		AlertDbData dbData = alertDataMgr.getAlertDbData();
		// Setup runs before the observer is added and the manager is started, so the first
		// notification sees prepared data.
		dbData.Setup();
		dbData.addObserver(this);
		alertDataMgr.run();
		// The feed is requested only when neither the now-page flag nor the global Twitter flag is
		// set to the string "true".
		if (!App.data().getDefine("EP_HIDE_TWEET_FEED_ON_NOW").equals("true") && !App.data().getDefine("EP_HIDE_ALL_TWITTER").equals("true")) {
			GetTwitterData().Request(App.data().getDefine("TWITTER_SEARCH_URL"));
			GetTwitterData().ReadTwitterData();
		}
	}

	/**
	 * Uses the app's dialog theme and localized strings; the single button only dismisses the
	 * dialog.
	 */
	public void alertNoWifiOnStart()
	{
		AlertDialog alertDialogNoWifi =  new AlertDialog.Builder(this,App.data().GetDialogTheme()).create();
		alertDialogNoWifi.setTitle(EPLocal.getString(74));
		alertDialogNoWifi.setMessage(EPLocal.getString(112));
		alertDialogNoWifi.setButton(AlertDialog.BUTTON1, EPLocal.getString(82), new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); } 
		}); 
		alertDialogNoWifi.show();
	}

	@Override 
	protected void onResume()
	{
		super.onResume();
		// Registered on every resume and unregistered in onPause, so the registrations stay
		// paired.
		IntentFilter filter = new IntentFilter("com.norbera.AlertDataMgr.ALERT_UPDATE");
		registerReceiver(receiver, filter);

		if (bFirstLoad) // first load, nothing to update yet but warn user they
		                // have no connection
		{
			if (!ConnectivityUtil.isOnline())
			{
				alertNoWifiOnStart();
			}
			bFirstLoad = false;
		}
		else // update html for things that may have changed while in background
		{
			UpdateFeeds();
		}
		// The foreground page asks the alert manager for fast updates; onPause sets it back to
		// slow.
		AlertDataMgr alertDataMgr = App.data().getBackgroundMgr().getAlertDataManager();
		AlertDbData alertDbData = alertDataMgr.getAlertDbData();
		alertDbData.addObserver(this);
		alertDataMgr.setUpdateFast();

		App.data().getDownloadLibraryManager().getImageLibrary().Register(this);
		// The long timer starts with getQueryRate() passed as milliseconds, while mUpdateTimeTask
		// reposts itself with queryRate*1000.
		TimerStart(App.data().getQueryRate());
		ShortTimerStart(SHORT_REFRESH_RATE_MS);
		EPUtility.PromptToRateApp(this);
	}

	/**
	 * Pushes the current rotating tweet HTML into #TWITTER_FEED unless the feed is hidden on this
	 * page.
	 */
	public void UpdateTwitterFeed()
	{
		if (!App.data().getDefine("EP_HIDE_TWEET_FEED_ON_NOW").equals("true")) {
			// Apostrophes become &#39; and newlines are removed so the HTML fits inside a
			// single-quoted JavaScript string literal on one line.
			String tweetStr = GetTwitterData().GetTwitterAsHtmlRotating().replace("'", "&#39;").replace("\n", "");
			String jsStr = "$('#TWITTER_FEED').html('"+tweetStr+"');";
			// Both the cache test and the null check must pass before anything is sent; while
			// mWebView is null, lastTwitterHtml is left unchanged so the next call retries.
			if (!jsStr.equals(lastTwitterHtml) && mWebView != null) { // anything to update?
				lastTwitterHtml = jsStr;
				RunJavascript(mWebView, jsStr);
				// The page hook runs only if the template defines noTweetsHide, so templates
				// without it raise no script error.
				RunJavascript(mWebView, "if (typeof noTweetsHide == 'function') {noTweetsHide();}");
			}
		}
	}

	/**
	 * Every ten seconds this re-diffs all sections, then advances the tweet rotation, which sends
	 * script only if the rotating HTML changed.
	 */
	public void ShortTimerUpdate()
	{
		UpdateFeeds();
		if (!App.data().getDefine("EP_HIDE_TWEET_FEED_ON_NOW").equals("true")) {
			UpdateTwitterFeed();
		}
	}

	/**
	 * Pending runs are removed first, so repeated starts leave one scheduled task rather than
	 * stacking them.
	 */
	void ShortTimerStart(int ms)
	{
		mHandler.removeCallbacks(mUpdateShortTimeTask);
		mHandler.postDelayed(mUpdateShortTimeTask, ms);
	}

	void ShortTimerStop()
	{
		mHandler.removeCallbacks(mUpdateShortTimeTask);
	}

	/**
	 * Runs at the query rate and differs from the short update by clearing every cache, so all
	 * sections are resent even when unchanged. Alert banners are re-armed through
	 * bAlertBannersHtmlReload.
	 */
	public void TimerUpdate()
	{
		// called at the query rate, so re-request the feed and refresh alerts
		LogUtil.i(TAG, "Timer Update Has Occurred");
		LogUtil.i(TAG, "Request Twitter Feed");
		if (!App.data().getDefine("EP_HIDE_TWEET_FEED_ON_NOW").equals("true") && !App.data().getDefine("EP_HIDE_ALL_TWITTER").equals("true")) {
			// A new search is issued only after the current tweets have fully rotated, and the
			// cycled flag is reset so the next request waits for another full rotation.
			if (GetTwitterData().TwitterCycled()) {
				GetTwitterData().Request(App.data().getDefine("TWITTER_SEARCH_URL"));
				GetTwitterData().ResetTwitterCycled();
			}
		}
		// Force update
		lastTwitterHtml = "";
		lastAlertsHtml = "";
		bAlertBannersHtmlReload = true;
		lastUpcomingSessionsHtml = "";
		lastScheduledSessionsHtml = "";
		lastMessagesHtml = "";
		UpdateAlerts();
	}


	/**
	 * Same single-pending rule as ShortTimerStart, applied to the query-rate task.
	 */
	void TimerStart(int ms)
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, ms);
	}

	void TimerStop()
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	public AlertDbData GetAlertData()
	{
		return App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData();
	}

	/**
	 * Wraps the code in an immediately invoked function so that its local variables do not leak
	 * into the page scope.
	 */
	void RunJavascript(WebView webView, String code)
	{
		if (webView != null) {
			// loadUrl decodes percent escapes in javascript: URLs, so a literal % becomes %25, and
			// backslashes are doubled before that; for example "50%" arrives as "50%25" and is
			// decoded back to "50%".
			String escaped = code.replace("\\", "\\\\").replace("%", "%25");
			webView.loadUrl("javascript:(function() { "+escaped+"})()");
		}
	}

	/**
	 * Regenerates sessions, then diffs each section script against its cache and sends only the
	 * changed ones. If anything was sent, Initialize() re-runs the page setup on the new markup.
	 */
	void UpdateFeeds()
	{
		boolean bChanged = false;
		GetUpcomingAndScheduledSessionsAsHtml();
		// alertsHtml is already escaped, and repeating the replace changes nothing because &#39;
		// contains no apostrophe.
		String jsStr = "$('#ALERTS').html('" + alertsHtml.replace("'", "&#39;").replace("\n", "") + "');";
		if (!jsStr.equals(lastAlertsHtml)) {
			lastAlertsHtml = jsStr;
			RunJavascript(mWebView, jsStr);
			bChanged = true;
		}
    	
		if (alertBannersHtml != null) {
			jsStr = "$('#ALERT_BANNERS').html('" + alertBannersHtml.replace("'", "&#39;").replace("\n", "") + "');";
			// Banners are sent only when non-empty and a reload was requested. The flag is cleared
			// at once, so short-timer refreshes never resend them, and only TimerUpdate re-arms
			// it.
			if ((alertBannersHtml.length() > 0) && bAlertBannersHtmlReload) {

				bAlertBannersHtmlReload = false;
				// The banner view count increases only when the banner content differs from what
				// was last shown, so a forced resend of the same banners is not counted again.
				if (!jsStr.equals(lastAlertBannersHtml)) {
					AlertDataMgr alertDataMgr = App.data().getBackgroundMgr().getAlertDataManager();
					AlertDbData dbData = alertDataMgr.getAlertDbData();

					dbData.IncrementAlertBannersViewed();
				}
				lastAlertBannersHtml = jsStr;
				RunJavascript(mWebView, jsStr);
				bChanged = true;
			}
		}

		jsStr = "$('#UPCOMING_SESSIONS').html('" + upcomingSessions.replace("'", "&#39;").replace("\n", "") + "');";
		if (!jsStr.equals(lastUpcomingSessionsHtml)) {
			lastUpcomingSessionsHtml = jsStr;
			RunJavascript(mWebView, jsStr);
			bChanged = true;
		}
		jsStr = "$('#SCHEDULED_SESSIONS').html('" + myScheduledSessions.replace("'", "&#39;").replace("\n", "") + "');";
		if (!jsStr.equals(lastScheduledSessionsHtml)) {
			lastScheduledSessionsHtml = jsStr;
			RunJavascript(mWebView, jsStr);
			bChanged = true;
		}
		jsStr = "$('#MESSAGES').html('" + GetMessagesAsHtml().replace("'", "&#39;").replace("\n", "") + "');";
		if (!jsStr.equals(lastMessagesHtml)) {
			lastMessagesHtml = jsStr;
			RunJavascript(mWebView, jsStr);
			bChanged = true;
		}
		
		// Without a WebView, RunJavascript sent nothing, so Initialize is skipped as well.
		if (bChanged && mWebView != null) {
			// Re-initialize in case there have been changes made to the content
				LogUtil.i(TAG, "Initialize");
				RunJavascript(mWebView, "Initialize()");
		}
	}

	/**
	 * Returns the alert items fragment; the first call in the activity's life also runs Setup and
	 * NotifyObservers on the alert data.
	 */
	public String GetAlertsAsHtml()
	{
		AlertDataMgr alertDataMgr = App.data().getBackgroundMgr().getAlertDataManager();
		AlertDbData dbData = alertDataMgr.getAlertDbData();

		if (bFirstLoadAlertDbData)
		{
			dbData.Setup();
			dbData.NotifyObservers();
			bFirstLoadAlertDbData = false;
		}
		
		return GetAlertData().GetAlertItemsAsHtmlFragment();
	}

	/**
	 * Shares the first-load flag with GetAlertsAsHtml, so whichever runs first performs the
	 * one-time setup. The image library is passed so that banner images can be resolved to
	 * downloads.
	 */
	public String GetAlertBannersAsHtml()
	{
		AlertDataMgr alertDataMgr = App.data().getBackgroundMgr().getAlertDataManager();
		AlertDbData dbData = alertDataMgr.getAlertDbData();
		if (bFirstLoadAlertDbData)
		{
			dbData.Setup();
			dbData.NotifyObservers();
			bFirstLoadAlertDbData = false;
		}
		DownloadLibrary imgLib = App.data().getDownloadLibraryManager().getImageLibrary();
		return GetAlertData().GetAlertBannersAsHtmlFragment(imgLib);
	}

	/**
	 * Scans agenda items starting in the next 15 minutes and renders at most 10 of them into two
	 * HTML blocks. upcomingSessions gets items from 15 minutes before start until 5 after stop;
	 * myScheduledSessions gets items the user scheduled, from the configured lead time until stop.
	 */
	public void GetUpcomingAndScheduledSessionsAsHtml()
	{
		upcomingSessions = "";
		myScheduledSessions = "";
		boolean bSessionInUpcoming = false;
		boolean bSessionInMySchedule = false;

		int curMin;
		String startTime;
		String stopTime;
		String curDate = EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

		// Times are minutes of the day in the conference's time zone, and curMin+15 sets the end
		// of the search window.
		curMin = EPTime.GetMinuteOfDay(EPTime.LOC_CONF);
		startTime = EPUtility.TsiTo24HourTime(String.valueOf(curMin));
 		stopTime  = EPUtility.TsiTo24HourTime(String.valueOf(curMin+15)); 

		AgendaData agendaData;
		AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
		CategoriesTable categoriesTable = (CategoriesTable) App.data().getTable("categories");

		boolean bIncludeSubSessions = false;
		if (App.data().getDefine("EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS").equals("true"))
		{
			bIncludeSubSessions = true;
		}

		boolean bSubSessionOrderingByTitle = false;

		ArrayList<String> sessionIdList = new ArrayList<String>(30);

		String subSessionOrdering = App.data().getDefine("EP_SUBSESSION_ORDERING");
		if (subSessionOrdering.equals("Title")) {
			bSubSessionOrderingByTitle = true;
		}

		sessionIdList.clear();
		agendaTable.SearchTimeFromIdsExcludeSubMatchingParentStart(curDate,
				startTime, stopTime, bIncludeSubSessions,
				bSubSessionOrderingByTitle, sessionIdList, false);

		// The override selector set is cleared only when sub-sessions are excluded from this list.
		if (!App.data().getDefine("EP_SHOW_SUBSESSIONS_IN_UPCOMING_SESSIONS").equals("true"))
		{
			agendaTable.clearOverrideSelectorSet();
		}
		// Caps output at 10 sessions, even if the search returned more ids.
		for (int idx = 0; idx < sessionIdList.size() && idx < 10 ; idx++)
		{
			agendaData = new AgendaData();
			String uid = sessionIdList.get(idx);
				if (agendaTable != null)
					if (agendaTable.GetTableData(uid, agendaData)) {
						int startMin = agendaData.GetStartInt();
						int stopMin  = agendaData.GetStopInt();
						String date_time;
						String categoryid  = "";
						String categorycolor = "";
						String categoryimg = "";
						// The define must hold an integer string; otherwise Integer.valueOf throws
						// NumberFormatException.
						int minutesUntilSession = Integer.valueOf(App.data().getDefine("EP_SCHEDULE_ITEM_ALERT_MINUTES_BEFORE"));
						// Items dated on another day are skipped entirely, so the minute
						// comparisons below never mix dates.
						if (curDate.equals(agendaData.GetDate())) 
						{
							String cat = agendaData.GetCategory();
							if ( (cat != null) && (cat.length()>0)) {
								CategoriesData categoriesData = new CategoriesData();
								if (categoriesTable.GetTableData(cat,categoriesData))
								{
									categoryid = categoriesData.GetTitle();
									categorycolor = categoriesData.GetColor();
									String img = categoriesData.GetImage();
									if (EPUtility.IsURN(img))
									{
										ArrayList<String> valueList = new ArrayList<String>();
										if (EPUtility.ParseURN(img, "file", "res", valueList))
										{
											if (valueList.size() == 1)
											{
												img = "event_images/"+valueList.get(0) + "@2x.png";
											}
										}
									}
									else if (EPUtility.IsHTTP(img))
									{
										// Put up for download or check if downloaded
										DownloadLibrary imgLib = App.data().getDownloadLibraryManager().getImageLibrary();
										// A remote image is used only when already stored locally.
										// Otherwise it is queued, and src stays empty until
										// DownloadLibraryUpdate triggers a rebuild.
										DownloadLibraryItem item = imgLib.GetItem(img);
										if (item != null && item.Local())
											img = item.GetFilePath();
										else
										{
											if (imgLib.AddItem(img))
											{
												imgLib.Register(this);
												mImgDls.add(img);
												LogUtil.e(TAG, "Add to waiting for image list: "+img);
											}
											else
											{
												LogUtil.e(TAG, "Unable to download event image "+img);
											}
											img = "";
										}
									}
									categoryimg = img;
								}
							}

							// For example, a session from 600 to 660 with curMin 590 is upcoming,
							// because 590 >= 585 and 590 < 665, and it stays listed until minute
							// 664.
							if ((curMin >= startMin -  15  && curMin  < stopMin+5))
							{
								if (!bSessionInUpcoming)
								{
									upcomingSessions += "<div class=\"home_sessions\">";
									bSessionInUpcoming = true;
								}
								if (agendaData.GetStart().equals(""))
									date_time = EPUtility.GetLocalizedTime2(agendaData.GetStart())+"-"+EPUtility.GetLocalizedTime2(agendaData.GetStop())+" "+
									EPUtility.GetLocalizedShortDate2(agendaData.GetDate());
								else
									date_time = EPUtility.GetLocalizedTime2(agendaData.GetStart())+" "+EPUtility.GetLocalizedShortDate2(agendaData.GetDate());
									upcomingSessions += "<div class=\"home_session\"";
									upcomingSessions += " data-id=\""+agendaData.GetId()+"\" ";
									upcomingSessions += " onclick=\"window.location.href='urn:norbera:all:agenda:id:" + agendaData.GetId() + "'\">";
									if (!agendaData.GetParentId().equals("")) {
										upcomingSessions += "<div class=\"subsession\">";
										upcomingSessions += "Subsession";
										upcomingSessions += "</div>";
									}
									upcomingSessions += "<img class=\"home_session_category categoryimg\"";
									upcomingSessions += " data-id=\""+categoryid+"\"";
									upcomingSessions += " data-color=\""+categorycolor+"\"";
									upcomingSessions += " src=\""+categoryimg+"\"/>";
									upcomingSessions += "<div class=\"home_session_title\">";
									upcomingSessions += agendaData.GetTitle();
									upcomingSessions += "</div>";
									upcomingSessions += "<div class=\"home_session_date_time\">";
									upcomingSessions += date_time;
									upcomingSessions += "</div>";
									upcomingSessions += "<div class=\"home_session_location\">";
									upcomingSessions += agendaData.GetLocation();
									upcomingSessions += "</div>";
									upcomingSessions += "</div>";
							}
							// With a lead time of 5, the same 600–660 session at curMin 590 is not
							// shown yet, because 590 < 595. It appears from 595 to 659, and only
							// if the user's profile has it under agenda/schedule.
							if ((curMin >= startMin - minutesUntilSession && curMin  < stopMin) && App.data().getUserProfile().ItemExists("agenda", "schedule", agendaData.GetId()))
							{
								if (!bSessionInMySchedule)
								{
									myScheduledSessions += "<div class=\"home_schedule\">";
									bSessionInMySchedule = true;
								}
								if (agendaData.GetStart().equals(""))
									date_time = EPUtility.GetLocalizedTime2(agendaData.GetStart())+"-"+EPUtility.GetLocalizedTime2(agendaData.GetStop())+" "+
									EPUtility.GetLocalizedShortDate2(agendaData.GetDate());
								else
									date_time = EPUtility.GetLocalizedTime2(agendaData.GetStart())+" "+EPUtility.GetLocalizedShortDate2(agendaData.GetDate());
									myScheduledSessions += "<div class=\"home_schedule_item\"";
									myScheduledSessions += " data-id=\""+agendaData.GetId()+"\"";
									myScheduledSessions += " data-parent=\""+agendaData.GetParentId()+"\"";
									myScheduledSessions += " onclick=\"window.location.href='urn:norbera:all:agenda:id:" + agendaData.GetId() + "'\">";
									if (!agendaData.GetParentId().equals("")) {
										myScheduledSessions += "<div class=\"subsession\">";
										myScheduledSessions += "Subsession";
										myScheduledSessions += "</div>";
									}
									myScheduledSessions += "<img class=\"home_schedule_category categoryimg\"";
								   	myScheduledSessions += " data-id=\""+categoryid+"\"";
								    myScheduledSessions += " data-color=\""+categorycolor+"\"";
								   	myScheduledSessions += " src=\""+categoryimg+"\"/>";
									myScheduledSessions += "<div class=\"home_schedule_item_title\">";
									myScheduledSessions += agendaData.GetTitle();
									myScheduledSessions += "</div>";
									myScheduledSessions += "<div class=\"home_schedule_item_date_time\">";
									myScheduledSessions += date_time;
									myScheduledSessions += "</div>";
									myScheduledSessions += "<div class=\"home_schedule_item_location\">";
									myScheduledSessions += agendaData.GetLocation();
									myScheduledSessions += "</div>";
									myScheduledSessions += "</div>";
							}
						}

					}
		}

		// The wrapper div opened by the first matching item is closed here, so a block with no
		// items stays an empty string.
		if (bSessionInUpcoming)
		{
			upcomingSessions+= "</div>";
		}
		if (bSessionInMySchedule)
		{
			myScheduledSessions += "</div>";
		}
	}

	/**
	 * Builds the new-messages notice from the distinct senders of message items. One unblocked
	 * sender links straight to that conversation. Several senders link to the filtered network
	 * list when at least one is unblocked.
	 */
	String GetMessagesAsHtml()
	{
		String html = "";
		ArrayList<String> idList = new ArrayList<String>();

		UserProfile up = App.data().getUserProfile();

		up.GetDistinctFieldArrayFromTypeAndPerm("message", "from", "nfrom", idList);
		// When the only sender is blocked, the result is an empty string.
		if (idList.size() == 1)
		{
			if (!UserProfileHelper.isUserBlocked(up, idList.get(0))) {
				UserData userData = new UserData();
				up.GetUserDataFromId(idList.get(0), userData);
				html += "<div class=\"message\" onclick=\"window.location.href=";
				html += "'urn:norbera:all:messaging:id:";
				html += userData.GetId();
				html += "'\">";
				html += EPLocal.getString(277);
				html += "</div>";
			}
		}
		else if (idList.size() > 1)
		{
			int count = 0;
			for (String userId : idList) {
				if (!UserProfileHelper.isUserBlocked(up, userId)) {
					count++;
				}
			}
			if (count > 0) {
				html += "<div class=\"message\" onclick=\"window.location.href=";
				html += "'urn:norbera:all:network:filter:newmsg'\">";
				// The count shown is idList.size(), the number of distinct senders with blocked
				// ones included, not the unblocked count held in count.
				html += idList.size();
				html += " ";
				html += EPLocal.getString(278);
				html += "</div>";
			}
		}
		return html;
	}
	/**
	 * Shows the email-notes link only on the date equal to the EP_STOP_DATE define and only until
	 * it has been viewed.
	 */
	public String GetEmailNotesAsHtml()
	{
		String html = "";
		UserProfile up = App.data().getUserProfile();

		if (!(UserProfileHelper.hasBeenViewed(up, "emailnotes", "") ))
		{
			String stopDate = App.data().getDefine("EP_STOP_DATE");
			String curDate =  EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
			// Dates compare as yyyy-MM-dd strings in conference time, so any other format in the
			// define never matches.
			if ((stopDate.equals(curDate)))
			{
				html += "<div class='email_notes'>";
				html += "<a href='urn:norbera:all:emailnotes::'>";
				html += EPLocal.getString(37);
				html += "</a>";
				html += "</div>";
			}
			else
			{
				html = "";	
			}
		}

		return html;
	}
	/**
	 * Runs the short refresh and then reschedules itself, so it repeats every 10 s until
	 * ShortTimerStop removes it.
	 */
	private Runnable mUpdateShortTimeTask = new Runnable() {
		public void run() {
			ShortTimerUpdate();
			ShortTimerStart(SHORT_REFRESH_RATE_MS);
		}
	};
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			TimerUpdate();
			// The rate is re-read on each run, so a changed query rate takes effect on the next
			// cycle.
			int queryRate = App.data().getQueryRate();
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(this, queryRate*1000);   // reset query rate (in case changed)
		}
	};

	/**
	 * Called when new Twitter data arrives; it only refreshes the feed div, which the cache
	 * comparison may skip.
	 */
	@Override
	public void TwitterDataUpdate()
	{
		LogUtil.i(TAG, "TwitterDataUpdate");
			UpdateTwitterFeed();
	}

	@Override
	public void TwitterDataUpdateFailed()
	{
		LogUtil.i(TAG, "TwitterDataUpdateFailed");
		// No feedback necessary
	}

	/**
	 * Created on first use with this activity as its handler, and then shared by every Twitter
	 * call here.
	 */
	TwitterData GetTwitterData()
	{
		if (twitterData == null)
			twitterData = new TwitterData(this);
		return twitterData;
	}

	/**
	 * Returning false suppresses the header for this page.
	 */
	@Override
	public boolean DisplayHeader(String baseURL)
	{
		return false;
	}

	/**
	 * Once the page has loaded, the divs exist, so the cached content is pushed into them
	 * immediately.
	 */
	@Override
	public void PageFinished(WebView view, String url)
	{
		super.PageFinished(view, url);

		// Force update of the feeds once the page has loaded
		UpdateFeeds();
	}

	/**
	 * http(s) links open in a web activity; other URNs go to the parent handler. Clicking the
	 * email-notes URN first marks it viewed, so GetEmailNotesAsHtml returns empty on the next
	 * render.
	 */
	@Override
	public boolean WebViewOnClick(android.webkit.WebView view, String urn)
	{
		boolean bHandled;
		if (EPUtility.IsHTTP(urn))
		{
			 bHandled = NorbeRaLaunchFactory.LaunchWebActivity(this, urn);
		}
		else
		{
			if (urn.equals("urn:norbera:all:emailnotes::"))
			{
				UserProfileHelper.incrementViewed( App.data().getUserProfile(),"privt", "emailnotes", "");
			}
			bHandled = super.WebViewOnClick(view, urn);
		}

		return bHandled;
	}

	/**
	 * Always reports success once the parent has built its views.
	 */
	@Override
	public boolean BuildActivityAfterViewsCreated()
	{
		super.BuildActivityAfterViewsCreated();

		return true;
	}

	/**
	 * Substitutes the home placeholders with freshly generated section divs. Each div carries the
	 * id that UpdateFeeds targets later, so the divs must stay in place for live updates to work.
	 */
	@Override
	protected String DoStringReplacements(String htmlStr, boolean bPSRepl)
	{
		// The inherited replacement lists are emptied first, so pairs from a previous render are
		// not applied again.
		mOrigStrings.clear();
		mReplStrings.clear();

		// Do general replacements without applying the replacement lists
		htmlStr = super.DoStringReplacements(htmlStr, false);

		// Sessions are regenerated here, and the alert and banner fields are refreshed below, so
		// the cached fields match the page that is about to be shown.
		GetUpcomingAndScheduledSessionsAsHtml();

		alertsHtml = GetAlertsAsHtml();
		alertsHtml = alertsHtml.replace("'", "&#39;").replace("\n", "");
		String alertsHtmlInsert = "<div id=\"ALERTS\">";
			   alertsHtmlInsert += alertsHtml;
			   alertsHtmlInsert += "</div>";

		alertBannersHtml = GetAlertBannersAsHtml();
		alertBannersHtml = alertBannersHtml.replace("'", "&#39;").replace("\n", "");
		String alertBannersHtmlInsert = "<div id=\"ALERT_BANNERS\">";
			   alertBannersHtmlInsert += alertBannersHtml;
			   alertBannersHtmlInsert += "</div>";

		// IMPORTANT TO HAVE TWITTER HTML between DIV -- that's where it gets inserted by javascript.
		// Otherwise the replacement may not occur
		String twitterFeedInsert = "<div id=\"TWITTER_FEED\">";
		// The stored feed is read before rendering, so the initial page already shows tweets
		// without waiting for a network request.
		if (!App.data().getDefine("EP_HIDE_TWEET_FEED_ON_NOW").equals("true")) {
			GetTwitterData().ReadTwitterData();
			twitterFeedInsert += GetTwitterData().GetTwitterAsHtmlRotating().replace("'", "&#39;").replace("\n", "");
		}
		twitterFeedInsert += "</div>";

		String upcomingInsert = "<div id=\"UPCOMING_SESSIONS\">";
		upcomingInsert += upcomingSessions.replace("'", "&#39;").replace("\n", "");
		upcomingInsert += "</div>";

		String scheduledInsert = "<div id=\"SCHEDULED_SESSIONS\">";
		scheduledInsert += myScheduledSessions.replace("'", "&#39;").replace("\n", "");
		scheduledInsert += "</div>";

		String messagesInsert = "<div id=\"MESSAGES\">";
		messagesInsert += GetMessagesAsHtml().replace("'", "&#39;").replace("\n", "");
   		messagesInsert += "</div>";

		String primaryColor = App.data().getDefine("BANNER_COLOR");

		// The order of these pairs does not matter for the output, because StringUtils.replaceEach
		// replaces all keys in one pass and never rescans inserted text.
		mOrigStrings.add("##ALERTS##");          mReplStrings.add(alertsHtmlInsert);
		mOrigStrings.add("##ALERT_BANNERS##");          mReplStrings.add(alertBannersHtmlInsert);
		mOrigStrings.add("##UPCOMING_SESSIONS##");       mReplStrings.add(upcomingInsert);
		mOrigStrings.add("##SCHEDULED_SESSIONS##");       mReplStrings.add(scheduledInsert);
		mOrigStrings.add("##MESSAGES##");    mReplStrings.add(messagesInsert);
		mOrigStrings.add("##TWITTER_FEED##");       mReplStrings.add(twitterFeedInsert);
		mOrigStrings.add("##EMAIL_NOTES##");       mReplStrings.add(GetEmailNotesAsHtml());

		mOrigStrings.add("##PRIMARY_COLOR##");   mReplStrings.add(primaryColor);
		
		// When bPSRepl is false, the lists are built but the HTML is returned with only the
		// parent's general replacements applied.
		if (bPSRepl)
		{
			String[] origArr = mOrigStrings.toArray(new String [0]);
			String[] replArr = mReplStrings.toArray(new String [0]);

			htmlStr = StringUtils.replaceEach(htmlStr, origArr, replArr);
		}
		return htmlStr;
	}

	/**
	 * Reloads alert data, regenerates the alert and banner fragments and pushes any changes
	 * through UpdateFeeds. The broadcast receiver, observer updates, TimerUpdate and image
	 * downloads all reach this path.
	 */
	void UpdateAlerts()
	{
		LogUtil.i(TAG, "UpdateAlerts");
		AlertDataMgr alertDataMgr = App.data().getBackgroundMgr().getAlertDataManager();
		AlertDbData alertDbData = alertDataMgr.getAlertDbData();

		alertDbData.Setup();
		alertsHtml = GetAlertsAsHtml();
		alertsHtml = alertsHtml.replace("'", "&#39;").replace("\n", "");

		alertBannersHtml = GetAlertBannersAsHtml();
		alertBannersHtml = alertBannersHtml.replace("'", "&#39;").replace("\n", "");

		// Update HTML
		UpdateFeeds();
	}

	/**
	 * Only AlertDbData notifications cause a refresh; TwitterData notifications are logged and
	 * ignored.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		// Alert data was received from the background
		if (observable instanceof AlertDbData)
		{
			LogUtil.i(TAG, "update: AlertDbData");
			UpdateAlerts();
		}
		else if (observable instanceof TwitterData)
		{
			LogUtil.i(TAG, "update: TwitterData");
			// Nothing to do
		}
	}

	@Override
	public void DownloadLibraryUpdate(String urn)
	{
		LogUtil.i(TAG, "DownloadLibraryUpdate: "+urn);
		// Downloads queued elsewhere in the library are ignored; each URL queued here triggers a
		// single rebuild and is then removed from the list.
		if (mImgDls.contains(urn)) {
			mImgDls.remove(urn);
			LogUtil.i(TAG, "DownloadLibraryUpdate: Update Alerts: "+urn);
			UpdateAlerts();
		}
	}

	/**
	 * Progress and failure callbacks are no-ops, so a failed image leaves its src empty until a
	 * later render queues it again.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String urn, int percent)
	{
		;// no visual feedback
	}
	@Override
	public void DownloadLibraryUpdateFailed(String urn, boolean bInsufficientSpace)
	{
		;// no visual feedback
	}
	@Override
	public void DownloadLibraryAuthenticationError(String urn)
	{
		;// no visual feedback
	}
	@Override
	public void DownloadLibraryPermissionError(String urn)
	{
		;// no visual feedback
	}

	}
