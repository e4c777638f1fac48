/*
 * Routes link strings to app screens: it turns a URN or an http link into an Android Intent and,
 * in the Launch methods, starts it. CreateIntent and LaunchURN both split a URN with
 * EPUtility.ParseURNForTypeAndActivity into an activity word, a type word and a value list, then
 * branch on them to the per-screen Create and Launch helpers; their branch sets overlap but
 * differ, so a new route usually needs adding to both. The helpers tag intents with define,
 * activityName and url or urn extras, often writing into the caller's Bundle. CreateLayoutIntent
 * resolves manifest layout slots through BuildIntent and SetIntentClassName. Static hash code
 * strings persist across calls, and CURRENTID feeds media URLs.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.Toast;

import com.norbera.common.Activity.AttendeeListActivity;
import com.norbera.common.Activity.CreditListActivity;
import com.norbera.common.Activity.EventFindActivity;
import com.norbera.common.Activity.ExhibitorListActivity;
import com.norbera.common.Activity.FavoriteListActivity;
import com.norbera.common.Activity.HistoryListActivity;
import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.MediaListActivity;
import com.norbera.common.Activity.SearchListActivity;
import com.norbera.common.Activity.SessionDayTimeListActivity;
import com.norbera.common.Activity.SessionNearMeListActivity;
import com.norbera.common.Activity.SessionNowListActivity;
import com.norbera.common.Activity.SessionTabListActivity;
import com.norbera.common.Activity.SessionUpcomingListActivity;
import com.norbera.common.Activity.SpeakerListActivity;
import com.norbera.common.Activity.SplashActivity;
import com.norbera.common.Activity.URNActivity;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.MemberData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesActivity;
import com.norbera.common.Defines.DefinesActivityList;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Journal.IssueActivity;
import com.norbera.common.Journal.JournalActivity;
import com.norbera.common.Journal.JournalManager;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.AlertTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Table.MemberTable;
import com.norbera.common.Table.SpeakerTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.unittest.UnitTestActivity;

import java.util.ArrayList;
import java.util.List;

public class NorbeRaLaunchFactory
{
	private static final String TAG = "NorbeRaLaunchFactory";
	
    /**
     * Hash code values set by SetLaunchHashCodes and reset to empty strings by
     * ClearLaunchHashCodes. Being static, they hold across every call in the process until
     * cleared. CURRENTID is the one read in this class: it is passed to
     * EPUtility.ModifyURLWithHashCodesPlusID when a media item is launched.
     */
    private static String CURRENTID = "";
    private static String IDTYPE = "";
    private static String CONFID = "";
    private static String USERNAME = "";

	/**
	 * Private so the class is only used through its static methods.
	 */
	private NorbeRaLaunchFactory()
	{
	}
	
	/**
	 * Stores hashValue in the field whose name matches hashName exactly (CURRENTID, IDTYPE, CONFID
	 * or USERNAME); any other name is ignored without error. hashName must not be null, since
	 * equals is called on it. Example: SetLaunchHashCodes("CURRENTID", "42") makes later
	 * LaunchMediaItem calls pass "42" to the URL rewriter.
	 */
	public static void SetLaunchHashCodes(String hashName, String hashValue)
	{
		if (hashName.equals("CURRENTID"))
		{
			CURRENTID = hashValue;
		}
		else if (hashName.equals("IDTYPE"))
		{
			IDTYPE = hashValue;
		}
		else if (hashName.equals("CONFID"))
		{
			CONFID = hashValue;
		}
		else if (hashName.equals("USERNAME"))
		{
			USERNAME = hashValue;
		}
	}

	/**
	 * Resets all four fields together, so later media URLs are rewritten with an empty CURRENTID.
	 */
	public static void ClearLaunchHashCodes()
	{
		CURRENTID = "";
		IDTYPE = "";
		CONFID = "";
		USERNAME = "";
	}

	/**
	 * Builds the search list intent and starts it for a result with request code 0.
	 */
	public static void launchGlobalSearchActivity(Activity activity, String search)
	{
		Intent intent = createSearchListIntent(activity, search);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * The search text travels in the "search" extra; CreateIntent's search branch passes an empty
	 * string here.
	 */
	public static Intent createSearchListIntent(Context context, String search)
	{
		Intent intent = new Intent(context, SearchListActivity.class);
		intent.putExtra("search", search);
		return intent;
	}

	/**
	 * Decides whether to show a login page. Nothing happens unless the device is online, no user
	 * is logged in and the EP_USERPROFILE_ENABLED define is "true". The choice then rests on the
	 * user profile item system/uplogin/kickoff, whose value records the user's earlier answer.
	 */
	public static void LaunchUserProfileLogin(Activity activity)
	{
		if (ConnectivityUtil.isOnline() && !App.data().getUserProfile().IsLoggedIn())
		{
			if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true"))
			{
				UserProfile up = App.data().getUserProfile();
				
				// With external auth enabled, the login page opens on every call unless the
				// kickoff answer is "nothanks"; the later counter is not used on this path.
				if (App.data().getDefine("EP_CONNECT_EXTERNAL_AUTH_ENABLED").equals("true"))
				{
					boolean bNoThanks = false;
					UserProfileItem upData = up.GetItem("system", "uplogin", "kickoff");
					
					if (upData != null && upData.GetVal().equals("nothanks"))
					{
						bNoThanks = true;
					}
					
					if (!bNoThanks)
					{
						NorbeRaLaunchFactory.LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "");
					}
				}
				else
				{
					// Without external auth the kickoff answer picks the branch: missing or empty
					// shows the kickoff page, "nothanks" shows nothing, and "later" counts calls
					// before asking again. Any other value does nothing.
					UserProfileItem upData = up.GetItem("system", "uplogin", "kickoff");
					
					if (upData == null || upData.GetVal().equals(""))
					{
						LaunchWebActivity(activity, "urn:norbera:all:webview:link:login_kickoff.html");
					}
					else if (upData.GetVal().equals("nothanks"))
					{
						// user declined the login, nothing to show
					}
					else if (upData.GetVal().equals("later"))
					{
						// A "later" answer uses the later_cnt item as a call counter that is
						// written back to the profile on each call.
						upData = up.GetItem("system", "uplogin", "later_cnt");
						
						if (upData != null) 
						{
							if (!upData.GetVal().equals(""))
							{
								// Integer.parseInt throws NumberFormatException if the stored
								// count is not a whole number. Trace: stored "2" becomes 3 and is
								// saved; stored "5" becomes 6, which is over 5, so the count
								// resets to 0 and the kickoff page opens. The prompt therefore
								// returns on every sixth call after a reset.
								int cnt = Integer.parseInt(upData.GetVal()) + 1;
								
								if (cnt > 5)
								{
									cnt = 0;
									LaunchWebActivity(activity, "urn:norbera:all:webview:link:login_kickoff.html");
								}

								up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "" + cnt);
							}
							else
							{
								// An empty stored count is started at "0" without showing
								// anything.
								up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
							}
						}
						else
						{
							// A missing counter item is logged and created as "0", so the next
							// call takes the counting branch above.
							LogUtil.e(TAG, "LaunchUserProfileLogin: Unable to get UserProfileData");
							up.AddWithPerm("priv", "system", "uplogin", "later_cnt", "0", "store", "0");
						}
					}
				}
				
				
			}
		}
	}

	/**
	 * Copies each argument into its own extra, with the title under "meetingtitle" and bEditing
	 * under "editing". Nothing is checked or defaulted here, so null arguments are stored as null.
	 * It only builds the intent; LaunchDateTimeActivity and CreateAddMeetingIntent call it.
	 */
	public static Intent CreateDateTimeIntent(Context context, String date, String startDate, String stopDate, String start, String stop, String title, String location, String notes, boolean bEditing)
	{
		Intent intent = new Intent(context, DateTimeActivity.class);
		intent.putExtra("define", true);

		intent.putExtra("date", date);
		intent.putExtra("startDate", startDate);
		intent.putExtra("stopDate", stopDate);
		intent.putExtra("start", start);
		intent.putExtra("stop", stop);
		intent.putExtra("meetingtitle", title);
		intent.putExtra("location", location);
		intent.putExtra("notes", notes);
		intent.putExtra("editing", bEditing);

		return intent;
	}

	/**
	 * Builds a new-meeting intent for an add_meeting URN. Both date and startDate default to
	 * EP_START_DATE and stopDate to EP_STOP_DATE, while times, title, location and notes start
	 * empty. When the URN carries exactly one exhibitor_id value and that exhibitor row is found,
	 * its title and location are filled in; any other URN still yields a blank meeting form, never
	 * null.
	 */
	public static Intent CreateAddMeetingIntent(Context context, String urn)
	{
		String date = App.data().getDefine("EP_START_DATE");
		String startDate = App.data().getDefine("EP_START_DATE");
		String stopDate = App.data().getDefine("EP_STOP_DATE");
		String start = "";
		String stop = "";
		String title = "";
		String location = "";
		String notes = "";

		ArrayList<String> valueList = new ArrayList<String>();

		if (EPUtility.ParseURN(urn, "add_meeting", "exhibitor_id", valueList))
		{
			if (valueList.size() == 1)
			{
				ExhibitorTable exhibitorsTable = (ExhibitorTable) App.data().getTable("exhibitors");

				if (exhibitorsTable != null)
				{
					ExhibitorData exhibitorData = new ExhibitorData();

					if (exhibitorsTable.GetTableData(valueList.get(0), exhibitorData))
					{
						title = exhibitorData.GetTitle();
						location = exhibitorData.GetLoc();
					}
				}
			}
		}

		// bEditing is false because this path always creates a new meeting.
		return CreateDateTimeIntent(context, date, startDate, stopDate, start, stop, title, location, notes, false);
	}



	/**
	 * Always returns true; a failure inside startActivityForResult would surface as an exception,
	 * not as false.
	 */
	public static boolean LaunchDateTimeActivity(Activity activity, String date, String startDate, String stopDate, String start, String stop, String title, String location, String notes, boolean bEditing)
	{
		Intent intent = CreateDateTimeIntent(activity, date, startDate, stopDate, start, stop, title, location, notes, bEditing);

		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * LaunchURN's add_meeting branch returns this value, which is always true.
	 */
	public static boolean LaunchAddMeeting(Activity activity, String urn)
	{
		Intent intent = CreateAddMeetingIntent(activity, urn);

		activity.startActivityForResult(intent, 0);
		
		return true;
	}
	
	/**
	 * The two shorter overloads fill in an empty hint and false for the flags they omit.
	 */
	public static boolean launchSearchOverlay(Activity activity, String table, boolean bPost)
	{
		return launchSearchOverlay(activity, table, "", bPost, false);
	}
	
	public static boolean launchSearchOverlay(Activity activity, String table)
	{
		return launchSearchOverlay(activity, table, "", false, false);
	}
	
	/**
	 * Opens the search overlay for one table. The hint extra is added only when hint is non-null
	 * and non-empty, so an empty hint leaves the key absent rather than set to an empty string.
	 */
	public static boolean launchSearchOverlay(Activity activity, String table, String hint, boolean bPost, boolean bReplaceApostrophe)
	{
		Intent intent = new Intent(activity, SearchOverlayActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "SearchOverlay");
		intent.putExtra("table", table);
		intent.putExtra("bPost", bPost);
		intent.putExtra("replaceApostrophe", bReplaceApostrophe);

		if (hint != null && !hint.equals(""))
			intent.putExtra("hint", hint);

		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	
	/**
	 * Request code 0 is the default; the three-argument overload lets a caller choose its own code
	 * to tell results apart in onActivityResult.
	 */
	public static boolean LaunchEPMessagingActivity(Activity activity, String userid)
	{
		return LaunchEPMessagingActivity(activity, userid, 0);
	}

	public static boolean LaunchEPMessagingActivity(Activity activity, String userid, int nForResult)
	{
		Intent intent = CreateEPMessagingIntent(activity, userid, "", "");

		activity.startActivityForResult(intent, nForResult);

		return true;
	}

	
	public static boolean LaunchEPMessagingActivity(Activity activity, String userid, String table, String tid)
	{
		Intent intent = CreateEPMessagingIntent(activity, userid, table, tid);

		activity.startActivityForResult(intent,  0);

		return true;
	}

	/**
	 * Builds the messaging intent; the overloads that take only a user pass empty strings for
	 * table and tid.
	 */
	public static Intent CreateEPMessagingIntent(Context context, String userid, String table, String tid)
	{
		Intent intent = new Intent(context, EPMessagingActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("userid", userid);
		intent.putExtra("table", table);
		intent.putExtra("tid", tid);
		intent.putExtra("activityName", "Messaging");
		
		return intent;
	}
	
	/**
	 * Unlike the messaging helpers, this one has no Create counterpart and starts the screen
	 * directly.
	 */
	public static boolean LaunchEPCommentingActivity(Activity activity, String userid, String table, String tid)
	{
		Intent intent = new Intent(activity, EPCommentingActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("userid", userid);
		intent.putExtra("table", table);
		intent.putExtra("tid", tid);
		intent.putExtra("activityName", "EPCommentingActivity");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Writes define, url and activityName into the caller's Bundle before copying it into the
	 * intent, so the caller's Bundle is changed and must not be null.
	 */
	public static boolean LaunchSelector(Activity activity, String url, Bundle extras)
	{
		Intent intent = new Intent(activity, SelectorActivity.class);
		extras.putBoolean("define", true);
		extras.putString("url", url);
		extras.putString("activityName", "Selector");
		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchSelections(Activity activity, String url)
	{
		Intent intent = new Intent(activity, SelectionsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", url);
		intent.putExtra("activityName", "Selections");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * This helper and its neighbours for selections, event detail and event find build the same
	 * extras (define, url, activityName) as their Create counterparts below and start with request
	 * code 0.
	 */
	public static boolean LaunchEventSelectionActivity(Activity activity, String url)
	{
		Intent intent = new Intent(activity, EventSelectionActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", url);
		intent.putExtra("activityName", "EventSelection");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchEventDetailActivity(Activity activity, String url)
	{
		Intent intent = new Intent(activity, EventDetailActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", url);
		intent.putExtra("activityName", "EventDetail");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchEventFindActivity(Activity activity, String url)
	{
		Intent intent = new Intent(activity, EventFindActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", url);
		intent.putExtra("activityName", "EventFind");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * CreateIntent uses this for selector URNs. Unlike LaunchSelector, it sets no activityName and
	 * takes no extras.
	 */
	public static Intent CreateSelectorIntent(Context context, String url)
	{
		Intent intent = new Intent(context, SelectorActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", url);

		return intent;
	}

	/**
	 * Selections intent without activityName, used by CreateIntent.
	 */
	public static Intent CreateSelectionsIntent(Context context, String url)
	{
		Intent intent = new Intent(context, SelectionsActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", url);

		return intent;
	}

	public static Intent CreateEventDetailIntent(Context context, String url)
	{
		Intent intent = new Intent(context, EventDetailActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", url);
		intent.putExtra("activityName", "EventDetail");

		return intent;
	}

	public static Intent CreateEventFindIntent(Context context, String url)
	{
		Intent intent = new Intent(context, EventFindActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", url);
		intent.putExtra("activityName", "EventFind");

		return intent;
	}

	public static Intent CreateEventSelectionIntent(Context context, String url)
	{
		Intent intent = new Intent(context, EventSelectionActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("url", url);
		intent.putExtra("activityName", "EventSelection");

		return intent;
	}

	/**
	 * Adds list, define, activityName and tid to the caller's Bundle, which must not be null and
	 * is changed in place; CreateIntent passes its own non-null Bundle.
	 */
	public static Intent CreateSessionViewIntent(Context context, String tid, Bundle extras)
	{
		Intent intent = new Intent(context, SessionDetailActivity.class);
		
		extras.putBoolean("list", true);
		extras.putBoolean("define", true);
		extras.putString("activityName", "Session");
		extras.putString("tid", tid);
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Precondition: extras is non-null; it gains define and activityName.
	 */
	public static Intent CreateAgendaCategoriesIntent(Context context, Bundle extras)
	{
		Intent intent = new Intent(context, AgendaCategoriesActivity.class);
		
		extras.putBoolean("define", true);
		extras.putString("activityName", "AgendaCategories");
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Session list narrowed by urn. type is always reset to an empty string, overwriting any type
	 * already in extras. The urn-less overload below leaves any url already in extras in place.
	 */
	public static Intent CreateAgendaDayIntent(Context context, String urn, Bundle extras)
	{
		Intent intent = new Intent(context, SessionTabListActivity.class);
		
		extras.putString("activityName", "AgendaCategory");
		extras.putString("type", "");
		extras.putString("url", urn);
		intent.putExtras(extras);
		
		return intent;
	}

	public static Intent CreateAgendaDayIntent(Context context, Bundle extras)
	{
		Intent intent = new Intent(context, SessionTabListActivity.class);
		
		extras.putString("activityName", "AgendaCategory");
		extras.putString("type", "");
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Only the url is added; no define or activityName is set for the credit list.
	 */
	public static Intent CreateCreditIntent(Context context, String urn, Bundle extras)
	{
		Intent intent = new Intent(context, CreditListActivity.class);
		
		extras.putString("url", urn);
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Precondition: extras is non-null and is changed in place.
	 */
	public static Intent CreateScheduleIntent(Context context, Bundle extras)
	{
		Intent intent = new Intent(context, DayScheduleActivity.class);
		
		extras.putBoolean("define", true);
		extras.putString("activityName", "Schedule");
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Maps use a fixed map-view URN with no values and set define to false, unlike most helpers
	 * here.
	 */
	public static Intent CreateMapsIntent(Context context, Bundle extras)
	{
		Intent intent = new Intent(context, MapEPWebActivity.class);
		
		extras.putBoolean("define", false);
		extras.putString("url", "urn:norbera:all:mapview::");
		extras.putString("activityName", "Maps");
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Used for old_exhibitors URNs. The url is added only when urn is non-empty, and a null urn
	 * throws on length().
	 */
	public static Intent CreateOldExhibitorListIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, ExhibitorListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Expo");
		
		if (urn.length() > 0)
		{
			intent.putExtra("url", urn);
		}
		
		return intent;
	}

	/**
	 * Chooses between the two exhibitor list screens. An exhibitors URN with no type or with type
	 * tab goes to ExhibitorsViewActivity, as does an exhibitors filter URN. Every other URN,
	 * including an unparsable one, goes to ExhibitorListActivity with only the url extra. extras
	 * may be null here.
	 */
	public static Intent CreateExhibitorListIntent(Context context, String urn, Bundle extras)
	{
		Intent intent;

		ArrayList<String> valueList = new ArrayList<String>();

		if (EPUtility.ParseURN(urn, "exhibitors", "", valueList) || EPUtility.ParseURN(urn, "exhibitors", "tab", valueList))
		{
			// Caller extras are copied first, so the list, url and activityName set next replace
			// any same-named keys.
			intent = new Intent(context, ExhibitorsViewActivity.class);
			if (extras != null)
				intent.putExtras(extras);
			intent.putExtra("list", true);
			intent.putExtra("url", urn);
			intent.putExtra("activityName", "Expo");
		}
		else
		{
			String[] activity = new String[1];
			String[] type = new String[1];

			// valueList is cleared so values from the earlier ParseURN attempts do not mix with
			// this parse.
			valueList.clear();

			if (EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueList))
			{
				if (activity[0].equals("exhibitors") && type[0].equals("filter"))
				{
					intent = new Intent(context, ExhibitorsViewActivity.class);
					if (extras != null)
						intent.putExtras(extras);
					intent.putExtra("list", true);
					intent.putExtra("url", urn);
					intent.putExtra("activityName", "Expo");
				}
				else
				{
					// Must be old type of exhibitor list
					intent = new Intent(context, ExhibitorListActivity.class);
					intent.putExtra("url", urn);
				}
			}
			else
			{
				intent = new Intent(context, ExhibitorListActivity.class);
				intent.putExtra("url", urn);
			}
		}

		return intent;
	}

	/**
	 * Null extras are replaced by a new Bundle. url is set even when urn is empty, unlike
	 * LaunchAttendeeActivity.
	 */
	public static Intent CreateMembersIntent(Context context, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();
		
		Intent intent = new Intent(context, AttendeeListActivity.class);
		
		extras.putBoolean("define", true);
		extras.putString("activityName", "Members");
		extras.putString("url", urn);
		intent.putExtras(extras);
		
		return intent;
	}
	
	/**
	 * Shared by speaker and member detail: CreateIntent passes "members" or "speakers" as table.
	 * extras must be non-null.
	 */
	public static Intent CreateSpeakerIntent(Context context, String table, String tid, Bundle extras)
	{
		Intent intent = new Intent(context, SpeakerDetailActivity.class);

		extras.putString("tid", tid);
		extras.putString("table", table);
		extras.putBoolean("define", true);
		extras.putString("activityName", "Speaker");
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Precondition: extras is non-null.
	 */
	public static Intent CreateSpeakerListIntent(Context context, Bundle extras)
	{
		Intent intent = new Intent(context, SpeakerListActivity.class);
		
		extras.putBoolean("define", true);
		extras.putString("activityName", "Speakers");
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * The twitter URN goes under "urn", not "url".
	 */
	public static Intent CreateTwitterIntent(Context context, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();
		
		Intent intent = new Intent(context, TwitterWebActivity.class);
		
		extras.putBoolean("define", true);
		extras.putString("activityName", "Twitter2");
		extras.putString("urn", urn);
		intent.putExtras(extras);
		
		return intent;
	}

	public static Intent CreateShareContactIntent(Context context)
	{
		Intent intent = new Intent(context, ShareContactActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Share");
		
		return intent;
	}

	public static Intent CreateEmailNotesIntent(Context context, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(context, EmailNotesActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "EmailNotes");
		intent.putExtras(extras);
		
		return intent;
	}

	
	/**
	 * Custom pages read the custom table; the Home variant below differs only in its activity
	 * class and activityName.
	 */
	public static Intent CreateCustomIntHtmlIntent(Context context, String uid)
	{
		Intent intent = new Intent(context, CustomIntHtmlViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("table", "custom");
		intent.putExtra("uid", uid);
		intent.putExtra("activityName", "CustomIntHtml");
		
		return intent;
	}

	public static Intent CreateHomeCustomIntHtmlIntent(Context context, String uid)
	{
		Intent intent = new Intent(context, HomeCustomIntHtmlViewActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("table", "custom");
		intent.putExtra("uid", uid);
		intent.putExtra("activityName", "HomeCustomIntHtml");
		
		return intent;
	}

	/**
	 * url is put on the intent before putExtras, so a "url" key already in extras replaces urn.
	 */
	public static Intent CreateMediaListIntent(Context context, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();
		
		Intent intent = new Intent(context, MediaListActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "Media");
		intent.putExtra("url", urn);
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Now and share both open ShareActivity; only activityName (Now or ShareMedia) and the urn
	 * extra tell them apart.
	 */
	public static Intent CreateNowIntent(Context context, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(context, ShareActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "Now");
		intent.putExtras(extras);

		return intent;
	}
	
	public static Intent CreateShareIntent(Context context, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(context, ShareActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "ShareMedia");
		extras.putString("urn", urn);
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * QR and QR history differ only in class and activityName.
	 */
	public static Intent CreateQRIntent(Context context, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(context, QRActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "QR");
		intent.putExtras(extras);
		
		return intent;
	}

	public static Intent CreateQRHistoryIntent(Context context, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(context, QRHistoryActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "QRHistory");
		intent.putExtras(extras);
		
		return intent;
	}

	public static Intent CreateContactsIntent(Context context, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(context, ContactListActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "Contacts");
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Builds, without starting, the intent a link should open, mirroring LaunchURN. An empty urn
	 * returns null. Other strings are parsed into activity, type and values and matched in order,
	 * and the first matching branch wins, so branches that test both activity and type must stay
	 * above the same activity's catch-all branch. Null is returned when parsing fails, the
	 * activity is unknown, a value count is wrong or a row lookup fails. urn must not be null.
	 */
	public static Intent CreateIntent(Context context, String urn, Bundle extras)
	{
		Intent intent = null;
		
		if (extras == null)
			extras = new Bundle();

		if (!urn.equals(""))
		{
			if (EPUtility.IsHTTP(urn))
			{
				if (urn.endsWith(".pdf"))
				{
					intent = CreatePdfIntent(context, urn, false);
				}
				else
				{
					// Unlike LaunchURN, which hands plain http links to an external viewer, this
					// keeps them in the in-app WebActivity.
					intent = CreateWebIntent(context, urn);
				}
			}
			else
			{
				String[] activity = new String[1];
				String[] type = new String[1];
				ArrayList<String> valueList = new ArrayList<String>();

				if (EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueList))
				{
					if (activity[0].equals("selector"))
					{
						intent = CreateSelectorIntent(context, urn);
					}
					else if (activity[0].equals("issue") && type[0].equals("volissue"))
					{
						// volissue needs exactly two values, both whole numbers; parseInt throws
						// on anything else. Example: values ["3","7"] give volume 3, issue 7.
						if (valueList.size() == 2)
						{
							int vol = Integer.parseInt(valueList.get(0));
							int issue = Integer.parseInt(valueList.get(1));

							intent = CreateIssueIntent(context, vol, issue);
						}
					}
					else if (activity[0].equals("selections"))
					{
						intent = CreateSelectionsIntent(context, urn);
					}
					else if (activity[0].equals("agenda") && type[0].equals("schedule"))
					{
						intent = CreateAgendaDayIntent(context, urn, extras);
					}
					else if (activity[0].equals("agenda") && type[0].equals("id"))
					{
						// More than one id goes to the session list; a single id opens that
						// session's detail. An empty value list reaches get(0) and throws
						// IndexOutOfBoundsException.
						if (valueList.size() > 1)
						{
							intent = CreateAgendaDayIntent(context, urn, extras);
						}
						else
						{
							intent = CreateSessionViewIntent(context, valueList.get(0), extras);
						}
					}
					else if (activity[0].equals("agenda") && type[0].equals("track"))
					{
						intent = CreateAgendaCategoriesIntent(context, extras);
					}
					else if (activity[0].equals("agenda") && type[0].equals("filter"))
					{
						intent = CreateAgendaDayIntent(context, urn, extras);
					}
					else if (activity[0].equals("agenda") && type[0].equals("day"))
					{
						intent = CreateAgendaDayIntent(context, extras);
					}
					else if (activity[0].equals("agenda") && type[0].equals("credit"))
					{
						intent = CreateCreditIntent(context, urn, extras);
					}
					else if (activity[0].equals("agenda") && type[0].equals("upcoming"))
					{
						intent = CreateAgendaUpcomingIntent(context, extras);
					}
					else if (activity[0].equals("agenda") && type[0].equals("now"))
					{
						intent = CreateAgendaNowIntent(context, extras);
					}
					else if (activity[0].equals("agenda") && (type[0].equals("morning") || type[0].equals("afternoon") || type[0].equals("evening")))
					{
						intent = CreateAgendaDayIntent(context, urn, extras);
					}
					else if (activity[0].equals("schedule"))
					{
						intent = CreateScheduleIntent(context, extras);
					}
					else if (activity[0].equals("maps"))
					{
						intent = CreateMapsIntent(context, extras);
					}
					else if (activity[0].equals("twitter"))
					{
						intent = CreateTwitterIntent(context, urn, extras);
					}
					else if (activity[0].equals("exhibitors") && type[0].equals("filter"))
					{
						// exhibitors filter is matched here, before the general exhibitors branch
						// below would catch it.
						intent = CreateExhibitorListIntent(context, urn, extras);
					}
					else if (activity[0].equals("old_exhibitors") && type[0].equals("filter"))
					{
						intent = CreateOldExhibitorListIntent(context, urn);
					}
					else if (activity[0].equals("old_exhibitors") && type[0].equals(""))
					{
						intent = CreateOldExhibitorListIntent(context, urn);
					}
					else if (activity[0].equals("exhibitors"))
					{
						if (!type[0].equals("id"))
						{
							intent = CreateExhibitorListIntent(context, urn, extras);
						}
						else
						{
							// An id URN needs exactly one value. The exhibitor row is looked up so
							// the detail intent carries the row's own id; other counts leave the
							// intent null.
							if (valueList.size() == 1)
							{
								ExhibitorData expoData = new ExhibitorData();
								ExhibitorTable expoTable = (ExhibitorTable) App.data().getTable("exhibitors");

								if (expoTable.GetTableData(valueList.get(0), expoData))
								{
									intent = CreateDetailIntent(context, "exhibitors", expoData.GetId(), extras);
								}
								else
								{
									LogUtil.e(TAG, "Unable to find media item to launch: " + valueList.get(0));
								}
							}
						}
					}
					else if (activity[0].equals("members"))
					{
						if (!type[0].equals("id"))
						{
							intent = CreateMembersIntent(context, urn, extras);
						}
						else
						{
							if (valueList.size() == 1)
							{
								MemberData membersData = new MemberData();
								MemberTable membersTable = (MemberTable) App.data().getTable("members");

								if (membersTable.GetTableData(valueList.get(0), membersData))
								{
									// Member detail reuses the speaker detail screen with table
									// "members".
									intent = CreateSpeakerIntent(context, "members", membersData.GetId(), extras);
								}
								else
								{
									LogUtil.e(TAG, "Unable to find member item to launch: " + valueList.get(0));
								}
							}
						}
					}
					else if (activity[0].equals("speakers"))
					{
						if (!type[0].equals("id"))
						{
							intent = CreateSpeakerListIntent(context, extras);
						}
						else
						{
							if (valueList.size() == 1)
							{
								SpeakerData speakerData = new SpeakerData();
								SpeakerTable speakerTable = (SpeakerTable) App.data().getTable("speakers");

								if (speakerTable.GetTableData(valueList.get(0), speakerData))
								{
									intent = CreateSpeakerIntent(context, "speakers", speakerData.GetId(), extras);
								}
								else
								{
									LogUtil.e(TAG, "Unable to find speaker to launch: " + valueList.get(0));
								}
							}
							else
							{
								LogUtil.e(TAG, "Launching speaker failed, incorrect number of parameters");
							}
						}
					}
					else if (activity[0].equals("settings"))
					{
						// Settings open a full-screen in-app web page; the EP_ONE_SIGN_ON_ENABLED
						// define picks which of two pages.
						String oneSignOnEnabled = App.data().getDefine("EP_ONE_SIGN_ON_ENABLED");
						
						if (oneSignOnEnabled.equals("true"))
						{
							intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:oso_settings.html", "");
						}
						else
						{
							intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:page_settings.html", "");
						}
					}
					else if (activity[0].equals("sharecontact"))
					{
						intent = CreateShareContactIntent(context);
					}
					else if (activity[0].equals("emailnotes"))
					{
						intent = CreateEmailNotesIntent(context, extras);
					}
					else if (activity[0].equals("custom"))
					{
						// A custom URN needs one value. The URN is then re-matched with type id
						// first and home-id second, to pick the plain or the home page screen.
						if (valueList.size() == 1)
						{
							if (EPUtility.ParseURN(urn, "custom", "id", valueList))
							{
								intent = CreateCustomIntHtmlIntent(context, valueList.get(0));
							}
							else if (EPUtility.ParseURN(urn, "custom", "home-id", valueList))
							{
								intent = CreateHomeCustomIntHtmlIntent(context, valueList.get(0));
							}
						}
					}
					else if (activity[0].equals("media"))
					{
						if (!type[0].equals("id"))
						{
							intent = CreateMediaListIntent(context, urn, extras);
						}
						else
						{
							// Media ids resolve through the media table and CreateMediaIntent,
							// which may itself return null for a media type it has no intent for.
							if (valueList.size() == 1)
							{
								MediaData mediaData = new MediaData();
								MediaTable mediaTable = (MediaTable) App.data().getTable("media");

								if (mediaTable.GetTableData(valueList.get(0), mediaData))
								{
									intent = CreateMediaIntent(context, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId());
								}
								else
								{
									LogUtil.e(TAG, "Unable to find media item to launch: " + valueList.get(0));
								}
							}
							else
							{
								LogUtil.e(TAG, "Launching media item failed, incorrect number of parameters");
							}
						}
					}
					else if (activity[0].equals("now"))
					{
						intent = CreateNowIntent(context, extras);
					}
					else if (activity[0].equals("search"))
					{
						// Search URNs always open an empty search; no value from the URN is passed
						// on.
						intent = createSearchListIntent(context, "");
					}
					else if (activity[0].equals("share"))
					{
						intent = CreateShareIntent(context, urn, extras);
					}
					else if (activity[0].equals("qr"))
					{
						if (type[0].equals("history"))
						{
							intent = CreateQRHistoryIntent(context, extras);
						}
						else
						{
							intent = CreateQRIntent(context, extras);
						}
					}
					else if (activity[0].equals("contacts"))
					{
						intent = CreateContactsIntent(context, extras);
					}
					else if (activity[0].equals("pdf"))
					{
						intent = CreatePdfIntent(context, urn, false);
					}
					else if (activity[0].equals("history"))
					{
						intent = CreateHistoryIntent(context, urn, extras);
					}
					else if (activity[0].equals("favorites"))
					{
						intent = CreateFavoritesIntent(context, urn, extras);
					}
					else if (activity[0].equals("journal"))
					{
						intent = CreateJournalIntent(context, urn, extras);
					}
					else if (activity[0].equals("external"))
					{
						if (type[0].equals("launch"))
						{
							// External launch builds an ACTION_MAIN launcher intent whose action
							// is replaced by the URN's first value; at least one value is needed
							// or get(0) throws.
							intent = new Intent(Intent.ACTION_MAIN);
						    intent.setAction(valueList.get(0));
						    intent.addCategory(Intent.CATEGORY_LAUNCHER);
						}
					}
					else if (activity[0].equals("login"))
					{
						if (type[0].equals("bypass"))
						{
							intent = CreateEPWebIntent(context, "urn:norbera:all:webview:link:login_login.html", "", "bypass");
						}
						else
						{
							intent = CreateEPWebIntent(context, "urn:norbera:all:webview:link:login_login.html", "", "");
						}
					}
					else if (activity[0].equals("event"))
					{
						// Event URNs are re-matched against fixed type patterns in this order: id,
						// start, no type, nosearch, find, parent. The first that matches decides,
						// and id and start also need exactly one value.
						valueList.clear();

						if (EPUtility.ParseURN(urn, "event", "id", valueList))
						{
							if (valueList.size() == 1)
							{
								intent = CreateEventDetailIntent(context, urn);
							}
						}
						else if (EPUtility.ParseURN(urn, "event", "start", valueList))
						{
							if (valueList.size() == 1)
							{
								intent = CreateEventDetailIntent(context, urn);
							}
						}
						else if (EPUtility.ParseURN(urn, "event", "", valueList))
						{
							intent = CreateEventSelectionIntent(context, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "nosearch", valueList))
						{
							intent = CreateEventSelectionIntent(context, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "find", valueList))
						{
							intent = CreateEventFindIntent(context, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "parent", valueList))
						{
							// parent restarts at the splash screen through the soft restart intent
							// with bNoHistory false.
							intent = createSoftRestartIntent(context, urn, false);
						}
					}
					else if (activity[0].equals("alert"))
					{
						if (valueList.size() == 1)
						{
							// Alerts come from the background manager's alert store, not from
							// App.data().getTable. A found alert is shown as generated HTML in
							// EPWebActivity.
							AlertTable alertTable = App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData().GetAlertTable();
							AlertData alertData = new AlertData();

							if (alertTable.GetTableData(valueList.get(0), alertData))
							{
								intent = new Intent(context, EPWebActivity.class);
								intent.putExtra("define", true);
								intent.putExtra("activityName", "Web");
								intent.putExtra("str", BuildAlertHtml(alertData.GetName(), alertData.GetDesc()));
							}
						}
					}
					else if (activity[0].equals("network"))
					{
						intent = CreateNetworkIntent(context, urn, extras);
					}
					else if (activity[0].equals("html"))
					{
						if (type[0].equals("post"))
						{
							intent = CreateWebIntent(context, urn);
						}
					}
					else if (activity[0].equals("messaging"))
					{
						// Building the intent only needs one id from a messaging id URN; the login
						// and user checks live in LaunchURN.
						valueList.clear();
						
						
						if (EPUtility.ParseURN(urn, "messaging", "id", valueList))
						{
							if (valueList.size() == 1)
							{
								intent = CreateEPMessagingIntent(context, valueList.get(0), "", "");
							}
						}
					}
					else if (activity[0].equals("mapview"))
					{
						// mapview URNs get dataSource and title from the URN as set by
						// CreateMapEPWebIntent.
						intent = CreateMapEPWebIntent(context, urn, extras);
					}
					else if (activity[0].equals("add_meeting"))
					{
						intent = CreateAddMeetingIntent(context, urn);
					}
					else
					{
						LogUtil.i(TAG, "Invalid URN context: " + urn);
					}
				}
				else
				{
					LogUtil.i(TAG, "Invalid URN: " + urn);
				}
			}
		}

		// Null reaches the caller in every unmatched case; callers must check before starting it.
		return intent;
	}
	
	
	/**
	 * Shortcut with no extras; the main overload replaces null with a new Bundle.
	 */
	public static boolean LaunchURN(Activity activity, String urn)
	{
		return LaunchURN(activity, urn, null);
	}

	/**
	 * Starts the screen a link names. http links ending in .pdf open the PDF screen. Other strings
	 * are parsed as in CreateIntent and matched in order. Returns false for an empty or unparsable
	 * urn and for an unknown activity word. Any recognised word returns true even if its branch
	 * started nothing because of a bad value count or a failed lookup, except the exhibitors-by-id
	 * and add_meeting branches, which return their helper's result.
	 */
	public static boolean LaunchURN(Activity activity, String urn, Bundle extras)
	{
		boolean bLaunched = false;

		if (extras == null)
			extras = new Bundle();

		if (!urn.equals(""))
		{
			if (EPUtility.IsHTTP(urn))
			{
				if (urn.endsWith(".pdf"))
				{
					bLaunched = LaunchPdfActivity(activity, urn);
				}
				else
				{
					// Plain http links leave the app through an external ACTION_VIEW viewer.
					bLaunched = LaunchExternalWebActivity(activity, urn);
				}
			}
			else
			{
				String[] activityStr = new String[1];
				String[] typeStr = new String[1];
				ArrayList<String> valueList = new ArrayList<String>();

				if (EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueList))
				{
					if (activityStr[0].equals("issue") && typeStr[0].equals("volissue"))
					{
						if (valueList.size() == 2)
						{
							int vol = Integer.parseInt(valueList.get(0));
							int issue = Integer.parseInt(valueList.get(1));

							LaunchIssueActivity(activity, vol, issue);
						}
					}
					else if (activityStr[0].equals("selector"))
					{
						LaunchSelector(activity, urn, extras);
					}
					else if (activityStr[0].equals("selections"))
					{
						LaunchSelections(activity, urn);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("id"))
					{
						// A single agenda id goes through LaunchDetailActivity with table agenda,
						// which builds a SessionDetailActivity intent; more ids open the session
						// list. No value at all makes get(0) throw.
						if (valueList.size() > 1)
						{
							LaunchAgendaDayActivity(activity, urn, extras);
						}
						else
						{
							LaunchDetailActivity(activity, "agenda", valueList.get(0), null, extras);
						}
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("schedule"))
					{
						LaunchAgendaDayActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("track"))
					{
						LaunchAgendaCategoriesActivity(activity, extras);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("day"))
					{
						// The day type passes an empty url, so the list is not narrowed by the
						// URN.
						LaunchAgendaDayActivity(activity, "", extras);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("filter"))
					{
						LaunchAgendaDayActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("agenda") && (typeStr[0].equals("morning") || typeStr[0].equals("afternoon") || typeStr[0].equals("evening")))
					{
						LaunchAgendaDayActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("credit"))
					{
						LaunchCreditActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("add_sched"))
					{
						// add_sched and rem_sched hand the value list to SessionDetailActivity's
						// static ScheduleSessionAdd and ScheduleSessionRemove rather than starting
						// a screen here.
						SessionDetailActivity.ScheduleSessionAdd(activity, valueList);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("rem_sched"))
					{
						SessionDetailActivity.ScheduleSessionRemove(activity, valueList);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("now"))
					{
						LaunchNowAgendaActivity(activity, extras);
					}
					else if (activityStr[0].equals("agenda") && typeStr[0].equals("upcoming"))
					{
						LaunchUpcomingAgendaActivity(activity, extras);
					}
					else if (activityStr[0].equals("exhibitors") && (typeStr[0].equals("filter") || typeStr[0].equals("tab")))
					{
						// filter and tab must be matched here, before the general exhibitors
						// branch further down, which opens the list without the URN.
						LaunchExhibitorListActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("old_exhibitors") && typeStr[0].equals("filter"))
					{
						LaunchOldExhibitorListActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("old_exhibitors") && typeStr[0].equals(""))
					{
						LaunchOldExhibitorListActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("schedule"))
					{
						LaunchScheduleActivity(activity, extras);
					}
					else if (activityStr[0].equals("maps"))
					{
						LaunchMapsActivity(activity, extras);
					}
					else if (activityStr[0].equals("mapview"))
					{
						LaunchMapViewActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("userprofile"))
					{
						// userprofile opens the logged-in user's own profile, taking the id from
						// the user profile rather than from the URN.
						UserProfile up = App.data().getUserProfile();
						LaunchUserProfileActivity(activity, up.GetMyId(), "user");
					}
					else if (activityStr[0].equals("twitter"))
					{
						LaunchTwitterActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("exhibitors"))
					{
						// One id opens the exhibitor detail and returns that result; several ids
						// open ExhibitorListActivity with the URN; zero ids do nothing but still
						// count as handled. Non-id types open the list with no URN.
						if (typeStr[0].equals("id"))
						{
							if (valueList.size() == 1)
							{
								ExhibitorData expoData = new ExhibitorData();
								ExhibitorTable expoTable = (ExhibitorTable) App.data().getTable("exhibitors");

								if (expoTable.GetTableData(valueList.get(0), expoData))
								{
									return LaunchDetailActivity(activity, "exhibitors", expoData.GetId(), null, extras);
								}
								else
								{
									LogUtil.e(TAG, "Unable to find media item to launch: " + valueList.get(0));
								}
							}
							else if (valueList.size() > 1)
							{
								LaunchExhibitorIDListActivity(activity, urn, extras);
							}
						}
						else
						{
							LaunchExhibitorListActivity(activity, extras);
						}
					}
					else if (activityStr[0].equals("members"))
					{
						if (typeStr[0].equals("id"))
						{
							if (valueList.size() == 1)
							{
								LaunchDetailActivity(activity, "members", valueList.get(0), null, extras);
							}
						}
						else
						{
							LaunchAttendeeActivity(activity, urn, extras);
						}
					}
					else if (activityStr[0].equals("speakers"))
					{
						if (typeStr[0].equals("id"))
						{
							if (valueList.size() == 1)
							{
								LaunchDetailActivity(activity, "speakers", valueList.get(0), null, extras);
							}
						}
						else
						{
							LaunchSpeakerListActivity(activity, urn, extras);
						}
					}
					else if (activityStr[0].equals("settings"))
					{
						String oneSignOnEnabled = App.data().getDefine("EP_ONE_SIGN_ON_ENABLED");
						
						if (oneSignOnEnabled.equals("true"))
						{
							LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:oso_settings.html", "");
						}
						else
						{
							LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:page_settings.html", "");
						}
					}
					else if (activityStr[0].equals("sharecontact"))
					{
						LaunchShareContactActivity(activity);
					}
					else if (activityStr[0].equals("emailnotes"))
					{
						LaunchEmailNotesActivity(activity);
					}
					else if (activityStr[0].equals("custom"))
					{
						// Type id is tried before home-id; a URN matching neither does nothing but
						// still returns true.
						if (EPUtility.ParseURN(urn, "custom", "id", valueList))
						{
							LaunchCustomIntHtmlView(activity, valueList.get(0));
						}
						else if (EPUtility.ParseURN(urn, "custom", "home-id", valueList))
						{
							LaunchHomeCustomIntHtmlView(activity, valueList.get(0));
						}
					}
					else if (activityStr[0].equals("alert"))
					{
						// For an alert by id, the click is counted in the user profile first. An
						// alert with a non-empty URL, unless its type is xpub, is then followed by
						// launching that URL with the alert name as title; otherwise the alert
						// itself is launched as a media item.
						if (typeStr[0].equals("id"))
						{
							if (valueList.size() == 1)
							{
								AlertData alertData = new AlertData();
								AlertTable alertTable = App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData().GetAlertTable();

								if (alertTable != null)
								{
									if (alertTable.GetTableData(valueList.get(0), alertData))
									{
										// add clicked item to UserProfile
										UserProfile up = App.data().getUserProfile();
										UserProfileHelper.incrementClicked(up, "privt", "alert", alertData.GetId());

										String alertUrl = alertData.GetURL();
										String type = alertData.GetType();

										if (alertUrl != null && alertUrl.length() > 0 && !type.equals("xpub"))
										{
											Bundle alertExtras = new Bundle();
											alertExtras.putString("title", alertData.GetName());
											// Recursion: the alert URL runs through this same
											// method, so it may be an http link or any URN handled
											// above.
											LaunchURN(activity, alertUrl, alertExtras);
										}
										else
										{
											LaunchAlertItem(activity, alertData);
										}
									}
								}
							}
						}
					}
					else if (activityStr[0].equals("media"))
					{
						if (typeStr[0].equals("id"))
						{
							if (valueList.size() == 1)
							{
								MediaData mediaData = new MediaData();
								MediaTable mediaTable = (MediaTable) App.data().getTable("media");

								if (mediaTable.GetTableData(valueList.get(0), mediaData))
								{
									LaunchMediaItem(activity, mediaData);
								}
								else
								{
									LogUtil.e(TAG, "Unable to find media item to launch: " + valueList.get(0));
								}
							}
							else
							{
								LogUtil.e(TAG, "Launching media item failed, incorrect number of parameters");
							}
						}
						else
						{
							LaunchMediaListActivity(activity, urn, extras);
						}
					}
					else if (activityStr[0].equals("now"))
					{
						LaunchNowActivity(activity);
					}
					else if (activityStr[0].equals("search"))
					{
						launchSearchActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("share"))
					{
						LaunchShareActivity(activity, urn);
					}
					else if (activityStr[0].equals("qr"))
					{
						// qr always opens the history screen here with the whole URN, while
						// CreateIntent picks QRActivity unless the type is history.
						LaunchQRHistoryActivity(activity, urn);
					}
					else if (activityStr[0].equals("contacts"))
					{
						LaunchContactsActivity(activity, extras);
					}
					else if (activityStr[0].equals("unittest"))
					{
						LaunchUnitTestActivity(activity);
					}
					else if (activityStr[0].equals("pdf"))
					{
						LaunchPdfActivity(activity, urn);
					}
					else if (activityStr[0].equals("history"))
					{
						LaunchHistoryActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("favorites"))
					{
						LaunchFavoritesActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("journal"))
					{
						LaunchJournalActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("alert"))
					{
						if (valueList.size() == 1)
						{
							AlertTable alertTable = App.data().getBackgroundMgr().getAlertDataManager().getAlertDbData().GetAlertTable();
							AlertData alertData = new AlertData();

							if (alertTable.GetTableData(valueList.get(0), alertData))
							{
								Intent intent = new Intent(activity, EPWebActivity.class);
								intent.putExtra("define", true);
								intent.putExtra("activityName", "Web");
								intent.putExtra("str", BuildAlertHtml(alertData.GetName(), alertData.GetDesc()));
								activity.startActivityForResult(intent, 0);
							}
						}
					}
					else if (activityStr[0].equals("urn_error"))
					{
						// urn_error shows a fixed error page built by BuildAlertHtml and titled
						// with a localised string.
						Intent intent = new Intent(activity, EPWebActivity.class);
						intent.putExtra("define", true);
						intent.putExtra("activityName", "Web");
						intent.putExtra("str", BuildAlertHtml(EPLocal.getString(41), "This link appears to be invalid."));
						activity.startActivityForResult(intent, 0);
					}
					else if (activityStr[0].equals("network"))
					{
						LaunchNetworkActivity(activity, urn, extras);
					}
					else if (activityStr[0].equals("messaging"))
					{
						// Each check below ends in a toast when it fails: the user must be logged
						// in, the id must exist and resolve to user data, the name must not be
						// blank, and the user's state must not be hide. A URN without exactly one
						// messaging id does nothing.
						if (!App.data().getUserProfile().IsLoggedIn())
							Toast.makeText(activity, "You must login to access messaging", Toast.LENGTH_LONG).show();
						else
						{
							valueList.clear();
							UserProfile up = App.data().getUserProfile();

							if (EPUtility.ParseURN(urn, "messaging", "id", valueList))
							{
								if (valueList.size() == 1)
								{
									String upid = valueList.get(0);
									if (!up.UserExists(upid))
										Toast.makeText(activity, "Invalid user id", Toast.LENGTH_LONG).show();
									else
									{
										UserData userData = new UserData();

										if (up.GetUserDataFromId(upid, userData))
										{
											String myName = userData.GetName();

											if (myName.trim().equals(""))
											{
												Toast.makeText(activity, EPLocal.getString(283), Toast.LENGTH_LONG).show();
											}
											else
											{
												if (userData.GetState().equals("hide"))
												{
													Toast.makeText(activity, EPLocal.getString(283), Toast.LENGTH_LONG).show();
												}
												else
												{
													LaunchEPMessagingActivity(activity, valueList.get(0));
												}
											}
										}
										else
										{
											Toast.makeText(activity, "Invalid user id", Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					}
					else if (activityStr[0].equals("external"))
					{
						if (typeStr[0].equals("launch"))
						{
							// Started with startActivity, so no result comes back to the caller.
							Intent intent = new Intent(Intent.ACTION_MAIN);
						    intent.setAction(valueList.get(0));
						    intent.addCategory(Intent.CATEGORY_LAUNCHER);
						    activity.startActivity(intent);
						}
					}
					else if (activityStr[0].equals("login"))
					{
						if (typeStr[0].equals("bypass"))
						{
							LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "", "bypass");
						}
						else
						{
							LaunchEPWebActivity(activity, "urn:norbera:all:webview:link:login_login.html", "", "");
						}
					}
					else if (activityStr[0].equals("event"))
					{
						valueList.clear();

						if (EPUtility.ParseURN(urn, "event", "id", valueList))
						{
							if (valueList.size() == 1)
							{
								LaunchEventDetailActivity(activity, urn);
							}
						}
						else if (EPUtility.ParseURN(urn, "event", "start", valueList))
						{
							if (valueList.size() == 1)
							{
								LaunchEventDetailActivity(activity, urn);
							}
						}
						else if (EPUtility.ParseURN(urn, "event", "", valueList))
						{
							LaunchEventSelectionActivity(activity, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "nosearch", valueList))
						{
							LaunchEventSelectionActivity(activity, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "find", valueList))
						{
							LaunchEventFindActivity(activity, urn);
						}
						else if (EPUtility.ParseURN(urn, "event", "parent", valueList))
						{
							// parent performs a soft restart through the splash screen with the
							// URN attached.
							LaunchSoftRestart(activity, urn, false);
						}
					}
					else if (activityStr[0].equals("html"))
					{
						if (typeStr[0].equals("post"))
						{
							// html post URNs open the in-app WebActivity with the URN as url.
							Intent intent = CreateWebIntent(activity, urn);
							activity.startActivityForResult(intent, 0);
						}
					}
					else if (activityStr[0].equals("add_meeting"))
					{
						// add_meeting returns LaunchAddMeeting's result, which is always true.
						return LaunchAddMeeting(activity, urn);
					}
					else
					{
						LogUtil.i(TAG, "Invalid URN Activity: " + urn);
						return false;
					}

					// any recognised URN activity counts as handled
					bLaunched = true;
				}
				else
				{
					LogUtil.i(TAG, "Invalid URN: " + urn);
				}
			}
		}

		return bLaunched;
	}

	/**
	 * Passes the start and stop times twice: as given under start and stop, and converted by
	 * EPUtility.GetTimeInMinutesFromTime under tsi and tei.
	 */
	public static boolean LaunchSessionsNearMeActivity(Activity activity, String day, String tsi, String tei, String loc)
	{
		Intent intent = new Intent(activity, SessionNearMeListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "AgendaNearMe");
		intent.putExtra("loc", loc);
		intent.putExtra("day", day);
		intent.putExtra("start", tsi);
		intent.putExtra("stop", tei);
		intent.putExtra("tsi", EPUtility.GetTimeInMinutesFromTime(tsi));
		intent.putExtra("tei", EPUtility.GetTimeInMinutesFromTime(tei));

		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Null-safe; LaunchNowAgendaActivity shares it.
	 */
	public static Intent CreateAgendaNowIntent(Context context, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();
		
		Intent intent = new Intent(context, SessionNowListActivity.class);
		
		extras.putBoolean("define", true);
		extras.putString("activityName", "AgendaNow");
		intent.putExtras(extras);
		
		return intent;
	}

	public static boolean LaunchNowAgendaActivity(Activity activity, Bundle extras)
	{
		Intent intent = CreateAgendaNowIntent(activity, extras);

		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Null-safe; LaunchUpcomingAgendaActivity shares it.
	 */
	public static Intent CreateAgendaUpcomingIntent(Context context, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();
		
		Intent intent = new Intent(context, SessionUpcomingListActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "AgendaUpcoming");
		intent.putExtras(extras);
		
		return intent;
	}

	public static boolean LaunchUpcomingAgendaActivity(Activity activity, Bundle extras)
	{
		Intent intent = CreateAgendaUpcomingIntent(activity, extras);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchAgendaCategoriesActivity(Activity activity, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();
		
		Intent intent = new Intent(activity, AgendaCategoriesActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "AgendaCategories");
		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Same extras as CreateAgendaDayIntent, but url is always written, even when empty, replacing
	 * any url in extras.
	 */
	public static boolean LaunchAgendaDayActivity(Activity activity, String url, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(activity, SessionTabListActivity.class);
		extras.putString("activityName", "AgendaCategory");
		extras.putString("url", url);
		extras.putString("type", "");
		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Builds the intent from the base context. extras must be non-null and is changed in place.
	 */
	public static boolean LaunchScheduleActivity(Activity activity, Bundle extras)
	{
		Intent intent = new Intent(activity.getBaseContext(), DayScheduleActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "Schedule");
		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchContactActivity(Activity activity, String id)
	{
		Intent intent = new Intent(activity, ContactActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Contact");
		intent.putExtra("id", id);
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchShareContactActivity(Activity activity)
	{
		Intent intent = new Intent(activity, ShareContactActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Share");
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	public static boolean LaunchEmailNotesActivity(Activity activity)
	{
		Intent intent = new Intent(activity, EmailNotesActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "EmailNotes");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Writes define, activityName and url into the caller's non-null Bundle. When that Bundle
	 * already holds a title, the layout title for Media, or localised string 59 when the layout
	 * has none, is put on the intent before putExtras merges the Bundle in, and that merge
	 * replaces keys with the same name.
	 */
	public static boolean LaunchMediaListActivity(Activity activity, String url, Bundle extras)
	{
		Intent intent = new Intent(activity, MediaListActivity.class);
		
		extras.putBoolean("define", true);
		extras.putString("activityName", "Media");
		extras.putString("url", url);
		
		if (extras.get("title") != null)
		{
			LayoutXml layoutXml = App.getManifest().getLayoutXml();
			String title = layoutXml.GetLayout().GetLayoutTitleFromActivityName("Media");
			
			if (title.equals(""))
				title = EPLocal.getString(59);

			intent.putExtra("title", title);
		}
		intent.putExtras(extras);
		
		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * The id argument is stored as url; LaunchURN passes the whole qr URN.
	 */
	public static boolean LaunchQRHistoryActivity(Activity activity, String id)
	{
		Intent intent = new Intent(activity, QRHistoryActivity.class);
		intent.putExtra("url", id);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QR");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchQRActivity(Activity activity)
	{
		Intent intent = new Intent(activity, QRActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QR");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Receive mode is QRActivity given a fixed qr receive URN as url.
	 */
	public static boolean LaunchQRReceiveActivity(Activity activity)
	{
		Intent intent = new Intent(activity, QRActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QR");
		intent.putExtra("url", "urn:norbera:all:qr:type:receive");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchQRSendActivity(Activity activity)
	{
		Intent intent = new Intent(activity, QRSendActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "QRSend");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchTweetActivity(Activity activity)
	{
		Intent intent = new Intent(activity, TweetActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "TweetActivity");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Variant that carries a urn and sets noHttp to true.
	 */
	public static boolean LaunchTweetActivity2(Activity activity, String urn)
	{
		Intent intent = new Intent(activity, TweetActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("urn", urn);
		intent.putExtra("noHttp", true);
		intent.putExtra("activityName", "TweetActivity");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Strips the first "tel:" and surrounding spaces, then rebuilds a tel: URI for the dialer, so
	 * "tel: 123" and "123" both become "tel:123". ACTION_DIAL only fills in the dialer and does
	 * not place the call. Any exception, such as no dialer app, is logged and returns false.
	 */
	public static boolean LaunchPhone(Activity activity, String phone)
	{
		boolean bCallValid = true;
		String phoneNumber = phone.replaceFirst("tel:", "").trim();
		
		try
		{
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumber));
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			bCallValid = false;
			LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
		}

		return bCallValid;
	}

	/**
	 * Strips a first "mailto:" and spaces, then offers ACTION_SEND with that single address and an
	 * empty subject and body. Returns false and logs when startActivity throws, for example when
	 * no app accepts the send.
	 */
	public static boolean LaunchEmail(Activity activity, String email)
	{
		boolean bEmailValid = true;
		String emailAddr = email.replaceFirst("mailto:", "").trim();
		
		try
		{
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("plain/text");
			String[] emails = new String[] { emailAddr };
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			bEmailValid = false;
			LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
		}

		return bEmailValid;
	}

	public static boolean LaunchEmailActivity(Activity activity, String recipient, String subject, String message)
	{
		return LaunchEmailActivity(activity, recipient, subject, message, null, -1);
	}

	/**
	 * Sends an email-style share through a chooser titled "Share with:". The message is converted
	 * from HTML with Html.fromHtml; an empty recipient leaves EXTRA_EMAIL out; a non-null
	 * attachment goes in EXTRA_STREAM. A result code of 0 or more starts for a result with that
	 * code, and a negative one, as the short overload's -1, starts without a result. Always
	 * returns true.
	 */
	public static boolean LaunchEmailActivity(Activity activity, String recipient, String subject, String message, Uri attachmentUri, int result)
	{
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/html");
		it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
		if (!recipient.equals(""))
		{
			String[] email = new String[]
			{ recipient };
			it.putExtra(Intent.EXTRA_EMAIL, email);
		}
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (attachmentUri != null)
			it.putExtra(Intent.EXTRA_STREAM, attachmentUri);

		if (result >= 0)
			activity.startActivityForResult(Intent.createChooser(it, "Share with:"), result);
		else
			activity.startActivity(Intent.createChooser(it, "Share with:"));

		return true;
	}

	/**
	 * Form without error and opt, used by LaunchWebActivity for URNs.
	 */
	public static Intent CreateEPWebIntent(Context context, String url)
	{
		Intent intent = new Intent(context, EPWebActivity.class);

		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);

		return intent;
	}

	/**
	 * Map intent. The URN's kind is found by substring, checked in this order: exh_location sets
	 * dataSource exhibitors, agenda_location sets agenda, and :map: sets no source; each of the
	 * three also sets a title from the URN's values. Any other URN gets only activityName and url.
	 * Null extras become a new Bundle.
	 */
	public static Intent CreateMapEPWebIntent(Context context, String url, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();
		
		Intent intent = new Intent(context, MapEPWebActivity.class);

		extras.putString("activityName", "Web");
		extras.putString("url", url);
		
		if (url.contains("exh_location"))
		{
			extras.putString("dataSource", "exhibitors");
			extras.putString("title", GetTitleFromLocationURN(url));
		}
		else if (url.contains("agenda_location"))
		{
			extras.putString("dataSource", "agenda");
			extras.putString("title", GetTitleFromLocationURN(url));
		}
		else if (url.contains(":map:"))
		{
			extras.putString("title", GetTitleFromLocationURN(url));
		}

		intent.putExtras(extras);

		return intent;
	}

	/**
	 * opt may be null when reached from the three-argument LaunchEPWebActivity; putExtra stores
	 * the null as is.
	 */
	public static Intent CreateEPWebIntent(Context context, String url, String error, String opt)
	{
		Intent intent = new Intent(context, EPWebActivity.class);

		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);
		intent.putExtra("error", error);
		intent.putExtra("opt", opt);

		return intent;
	}

	public static Intent CreateEPWebIntentFullScreen(Context context, String url, String error)
	{
		Intent intent = new Intent(context, EPWebActivity.class);

		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);
		intent.putExtra("error", error);
		intent.putExtra("launchLinksExternal", true); // set to true to ensure
														// that any links
														// contained will not
														// launch as EPWebView
		intent.putExtra("nodialog", true); // set to true to ensure that any
											// links contained will not launch a
											// dialog

		return intent;
	}

	/**
	 * WebActivity is the plain web screen, distinct from EPWebActivity, which the URN page helpers
	 * use.
	 */
	public static Intent CreateWebIntent(Context context, String url)
	{
		Intent intent = new Intent(context, WebActivity.class);

		intent.putExtra("define", true);
		intent.putExtra("activityName", "Web");
		intent.putExtra("url", url);

		return intent;
	}

	public static boolean LaunchMapEPWebIntent(Activity activity, String url, Bundle extras)
	{
		Intent intent = CreateMapEPWebIntent(activity, url, extras);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchEPWebActivity(Activity activity, String url, String error)
	{
		return LaunchEPWebActivity(activity, url, error, null);
	}

	/**
	 * Starts only when url is a URN by EPUtility.IsURN; anything else, such as an http link,
	 * returns false and starts nothing.
	 */
	public static boolean LaunchEPWebActivity(Activity activity, String url, String error, String opt)
	{
		boolean bLaunched = false;

		if (EPUtility.IsURN(url))
		{
			Intent intent = CreateEPWebIntent(activity, url, error, opt);

			activity.startActivityForResult(intent, 0);

			bLaunched = true;
		}

		return bLaunched;
	}
	
	
	/**
	 * http links go to an external viewer, URNs to EPWebActivity, and anything else returns false.
	 * LaunchUserProfileLogin sends its kickoff URN through here.
	 */
	public static boolean LaunchWebActivity(Activity activity, String url)
	{
		boolean bLaunched = false;

		if (EPUtility.IsHTTP(url))
		{
			Intent intent = CreateExternalWebIntent(url);

			activity.startActivityForResult(intent, 0);

			bLaunched = true;
		}
		else if (EPUtility.IsURN(url))
		{
			Intent intent = CreateEPWebIntent(activity, url);
			activity.startActivityForResult(intent, 0);

			bLaunched = true;
		}

		return bLaunched;
	}

	/**
	 * Implicit ACTION_VIEW intent; Android picks the handling app, such as a browser.
	 */
	public static Intent CreateExternalWebIntent(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return intent;
	}
	
	/**
	 * Always returns true; startActivityForResult throws ActivityNotFoundException if no app can
	 * view the URI.
	 */
	public static boolean LaunchExternalWebActivity(Activity activity, String url)
	{
		Intent intent = CreateExternalWebIntent(url);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchTwitterActivity(Activity activity, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();
		
		Intent intent = new Intent(activity, TwitterWebActivity.class);
		
		extras.putBoolean("define", true);
		extras.putString("urn", urn);
		extras.putString("activityName", "Twitter2");
		
		intent.putExtras(extras);
		
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Shorter overload with an empty title.
	 */
	public static boolean LaunchAgendaTimeBlockActivity(Activity activity, String day, String[] categoryList, String tsi, String tei)
	{
		return LaunchAgendaTimeBlockActivity(activity, "", day, categoryList, tsi, tei);
	}

	/**
	 * categoryList travels as a String array extra. tsi and tei are passed as given, unlike
	 * LaunchSessionsNearMeActivity, which also converts them to minutes.
	 */
	public static boolean LaunchAgendaTimeBlockActivity(Activity activity, String title, String day, String[] categoryList, String tsi, String tei)
	{
		Intent intent = new Intent(activity, SessionDayTimeListActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("list", true);
		intent.putExtra("activityName", "AgendaDayTime");
		intent.putExtra("day", day);
		intent.putExtra("categoryList", categoryList);
		intent.putExtra("tsi", tsi);
		intent.putExtra("tei", tei);
		intent.putExtra("title", title);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchIssueActivity(Activity activity, int vol, int issue)
	{
		Intent intent = new Intent(activity, IssueActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Issue");
		intent.putExtra("vol", vol);
		intent.putExtra("issue", issue);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Detail intent for one row: tid and table are always added, then table picks the class and
	 * extra flags. For media, the class and extras come from getMediaLaunchClass, which reads the
	 * row. For user, tid is also added as userid for messaging. Null extras become a new Bundle.
	 */
	public static Intent CreateDetailIntent(Context context, String table, String tid, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();
		
		extras.putString("tid", tid);
		extras.putString("table", table);

		Class<?> launchClass = null;
		
		if (table.equals("agenda"))
		{
			launchClass = SessionDetailActivity.class;
			extras.putBoolean("list", true);
		}
		else if (table.equals("members"))
		{
			launchClass = AttendeeDetailActivity.class;
			extras.putBoolean("define", true);
			extras.putString("activityName", "Attendee");
		}
		else if (table.equals("exhibitors"))
		{
			launchClass = ExhibitorDetailActivity.class;
			extras.putBoolean("define", true);
			extras.putString("activityName", "Exhibitor");
		}
		else if (table.equals("media"))
		{
			launchClass = getMediaLaunchClass(table, tid, extras);
		}
		else if (table.equals("speakers"))
		{
			launchClass = SpeakerDetailActivity.class;
			extras.putBoolean("define", true);
			extras.putString("activityName", "Speaker");
		}
		else if (table.equals("user"))
		{
			launchClass = EPMessagingActivity.class;
			extras.putBoolean("define", true);
			extras.putString("userid", tid);
			extras.putString("activityName", "Messaging");
		}

		Intent intent = new Intent(context, launchClass);
		intent.putExtras(extras);
		
		return intent;
	}

	/**
	 * Reads the media row for tid and returns the activity class for its type, writing the
	 * matching extras into the caller's Bundle as a side effect. An unmatched type logs and
	 * returns null. The URL is first rewritten by EPUtility.ModifyURLWithHashCodes. It mirrors
	 * part of CreateMediaIntent, which also handles ad, youtube, video and ext/html.
	 */
	private static Class<?> getMediaLaunchClass(String table, String tid, Bundle extras)
	{
		EPTable epTable = App.data().getTable(table);

		MediaData tableData = (MediaData) epTable.createDataObject();
		epTable.GetTableData(tid, tableData);

		String typeStr = tableData.GetType();
		String name = tableData.GetName();
		String desc = tableData.GetDesc();
		String url = EPUtility.ModifyURLWithHashCodes(tableData.GetURL(), false);
		
		Class<?> resultClass = null;
		
		if (typeStr.equals("pdf"))
		{
			String intPdfStr = App.data().getDefine("EP_INT_PDF_VIEWER_ANDROID");
			
			if (intPdfStr.equals("true"))
			{
				resultClass = IntPdfActivity.class;
				extras.putString("activityName", "IntPdfActivity");
			}
			else
			{
				resultClass = PdfActivity.class;
				extras.putString("activityName", "PdfActivity");
			}
			
			// The PDF screen gets the row id as uid in both viewer choices.
			extras.putString("uid", tid);
		}
		else if (typeStr.equals("alert"))
		{
			resultClass = EPWebActivity.class;
			extras.putBoolean("define", true);
			extras.putString("activityName", "Web");
			extras.putString("str", BuildAlertHtml(name, desc));
		}
		else if (typeStr.equals("message"))
		{
			resultClass = EPWebActivity.class;
			extras.putBoolean("define", true);
			extras.putString("activityName", "Web");
			extras.putString("str", BuildMessageHtml(name, desc));
		}
		else if (typeStr.equals("amazon") || typeStr.equals("book"))
		{
			// Book links are built from the app domain, then the book link define, then the item
			// URL, joined with no separator.
			String bookUrl = App.data().defines().getDomain();
			bookUrl += App.data().getDefine("EP_AMAZON_BOOK_LINK_GEN_URL");
			bookUrl += url;

			resultClass = WebActivity.class;
			extras.putBoolean("define", true);
			extras.putString("activityName", "Web");
			extras.putString("url", bookUrl);
		}
		else if (typeStr.equals("xpub"))
		{
			resultClass = SlidesActivity.class;
			extras.putBoolean("define", true);
			extras.putString("activityName", "Slides");
			extras.putString("url", url);
			extras.putString("uid", tid);
		}
		else if (typeStr.equals("html"))
		{
			resultClass = EPWebActivity.class;
			extras.putBoolean("define", true);
			extras.putString("activityName", "Web");
			extras.putString("url", url);
		}
		else if (typeStr.equals("int/html") || typeStr.equals("cache/html") || typeStr.equals("int/xpub"))
		{
			String mediaTitle = App.data().defines().getActivityTitle("Media");
			resultClass = IntHtmlViewActivity.class;
			extras.putString("title", mediaTitle);
			extras.putString("table", "media");
			extras.putBoolean("define", true);
			extras.putString("activityName", "IntHtml");
			extras.putString("uid", tid);

			// The description goes along only when it contains the literal <html> tag.
			if (desc.contains("<html>"))
				extras.putString("desc", desc);
		}
		else if (typeStr.equals("int/pdf"))
		{
			resultClass = IntHtmlViewActivity.class;
			extras.putString("table", "mediaext");
			extras.putBoolean("define", true);
			extras.putString("activityName", "IntHtml");
			extras.putString("uid", tid);
		}
		else
		{
			LogUtil.i(TAG, "No media type found to create intent: " + typeStr);
		}
		
		return resultClass;
	}
	
	/**
	 * Shortcut with no associated ids.
	 */
	public static boolean LaunchDetailActivity(Activity activity, String table, String tid, Bundle extras)
	{
		return LaunchDetailActivity(activity, table, tid, null, extras);
	}
	
	/**
	 * Starts the detail screen for one row. mediaext rows open only when the row exists and its
	 * icon value names an issue JournalManager can find and read; the issue title then goes with
	 * the launch, and false is returned if any step fails. media rows launch through
	 * LaunchMediaItem. Every other table uses CreateDetailIntent and returns true.
	 */
	public static boolean LaunchDetailActivity(Activity activity, String table, String tid, List<String> associatedIds, Bundle extras)
	{
		boolean bReturn = false;
		
		if (table.equals("mediaext"))
		{
			JournalManager jMgr = App.data().getJournalManager(null);

			MediaData mediaData = new MediaData();
			MediaTable mediaTable = (MediaTable) App.data().getTable("mediaext");

			if (mediaTable.GetTableData(tid, mediaData))
			{
				int[] vol = new int[1];
				int[] issue = new int[1];

				// FindIssue maps the row's icon value to a volume and issue number through the
				// one-element arrays.
				if (jMgr.FindIssue(mediaData.GetIcon(), vol, issue))
				{
					String[] title = new String[1];
					String[] url = new String[1];
					String[] img = new String[1];

					if (jMgr.GetIssue(vol[0], issue[0], title, url, img))
					{
						bReturn = LaunchMediaItemWithAssociatedIds(activity, "mediaext", title[0], mediaData, associatedIds);
					}
				}
			}
		}
		else if (table.equals("media"))
		{			
			MediaData mediaData = new MediaData();
			MediaTable mediaTable = (MediaTable) App.data().getTable(table);

			mediaTable.GetTableData(tid, mediaData);

			bReturn = LaunchMediaItem(activity, mediaData);
		}
		else
		{
			Intent intent = CreateDetailIntent(activity, table, tid, extras);
			activity.startActivityForResult(intent, 0);
	
			bReturn = true;
		}
		
		return bReturn;
	}

	public static boolean LaunchUserProfileActivity(Activity activity, String tid, String table)
	{
		Intent intent = new Intent(activity, UserProfileActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "UserProfile");
		intent.putExtra("userid", tid);
		intent.putExtra("table", table);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Dispatches by table. exhibitors, speakers and members open detail screens; user opens
	 * messaging; media launches the item; mediaext launches with idList and an issue title, which
	 * stays empty when the issue cannot be found or read. Unknown tables return false.
	 */
	public static boolean LaunchDetailViewActivity(Activity activity, String uid, ArrayList<String> idList, String table, boolean bPost)
	{
		boolean bReturn;
		
		if (table.equals("exhibitors") || table.equals("speakers") || table.equals("members"))
		{
			bReturn = LaunchDetailActivity(activity, table, uid, null, null);
		}
		else if (table.equals("user"))
		{
			bReturn = LaunchEPMessagingActivity(activity, uid);
		}
		else if (table.equals("media"))
		{
			MediaTable mediaTable = (MediaTable) App.data().getTable(table);

			MediaData mediaData = new MediaData();
			mediaTable.GetTableData(uid, mediaData);

			bReturn = LaunchMediaItem(activity, mediaData);
		}
		else if (table.equals("mediaext"))
		{
			MediaTable mediaTable = (MediaTable) App.data().getTable(table);

			MediaData mediaData = new MediaData();
			mediaTable.GetTableData(uid, mediaData);

			JournalManager jMgr = App.data().getJournalManager(null);
			String issueTitle = "";
			int[] vol = new int[1];
			int[] issue = new int[1];

			if (jMgr.FindIssue(mediaData.GetIcon(), vol, issue))
			{
				String[] title = new String[1];
				String[] url = new String[1];
				String[] img = new String[1];

				if (jMgr.GetIssue(vol[0], issue[0], title, url, img))
				{
					issueTitle = title[0];
				}
			}

			bReturn = LaunchMediaItemWithAssociatedIds(activity, table, issueTitle, mediaData, idList, bPost);
		}
		else
		{
			bReturn = false;
		}
		
		return bReturn;
	}

	/**
	 * idx defaults to "0".
	 */
	public static boolean LaunchNotesActivity(Activity activity, String table, String type, String tid)
	{
		return LaunchNotesActivity(activity, table, type, tid, "0");
	}

	public static boolean LaunchNotesActivity(Activity activity, String table, String type, String tid, String idx)
	{
		Intent intent = new Intent(activity, NotesViewActivity.class);

		intent.putExtra("define", true);
		intent.putExtra("activityName", "Notes");
		intent.putExtra("table", table);
		intent.putExtra("type", type);
		intent.putExtra("uid", tid);
		intent.putExtra("idx", idx);

		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchLikeOperation(Activity activity, String tid)
	{
		if (ConnectivityUtil.isOnline())
		{
		}
		
		return false;
	}

	public static boolean LaunchUnLikeOperation(Activity activity, String tid)
	{
		if (ConnectivityUtil.isOnline())
		{
		}
		
		return false;
	}

	/**
	 * Uses the fixed map-view URN, which matches none of the location patterns, so only url and
	 * activityName are set. extras must be non-null.
	 */
	public static boolean LaunchMapsActivity(Activity activity, Bundle extras)
	{
		LaunchMapViewActivity(activity, "urn:norbera:all:mapview::", extras);

		return true;
	}

	/**
	 * The URN goes under "urn" in the caller's Bundle.
	 */
	public static boolean LaunchCreditActivity(Activity activity, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(activity, CreditListActivity.class);
		extras.putString("urn", urn);
		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchOldExhibitorListActivity(Activity activity, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(activity, ExhibitorListActivity.class);

		if (urn.length() > 0)
		{
			extras.putString("url", urn);
		}

		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * extras must be non-null. list and activityName go into it while url goes straight on the
	 * intent, so putExtras would replace url if extras already held one. An empty urn sets no url.
	 */
	public static boolean LaunchExhibitorListActivity(Activity activity, String urn, Bundle extras)
	{
		Intent intent = new Intent(activity, ExhibitorsViewActivity.class);
		extras.putBoolean("list", true);
		extras.putString("activityName", "Expo");

		if (urn.length() > 0)
		{
			intent.putExtra("url", urn);
		}
		
		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Opened when an exhibitors id URN has several values; extras must be non-null for putExtras.
	 */
	public static boolean LaunchExhibitorIDListActivity(Activity activity, String urn, Bundle extras)
	{
		Intent intent = new Intent(activity, ExhibitorListActivity.class);

		if (urn.length() > 0)
		{
			intent.putExtra("url", urn);
		}
		
		intent.putExtras(extras);

		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchExhibitorListActivity(Activity activity, Bundle extras)
	{
		return LaunchExhibitorListActivity(activity, "", extras);
	}

	/**
	 * Same location rules as CreateMapEPWebIntent, but with activityName MapView, and url and
	 * title are only set for a non-empty urn. extras must be non-null.
	 */
	public static boolean LaunchMapViewActivity(Activity activity, String urn, Bundle extras)
	{
		Intent intent = new Intent(activity, MapEPWebActivity.class);

		extras.putString("activityName", "MapView");
		
		if (urn.length() > 0)
		{
			extras.putString("url", urn);
			
			if (urn.contains("exh_location"))
			{
				extras.putString("dataSource", "exhibitors");
				extras.putString("title", GetTitleFromLocationURN(urn));
			}
			else if (urn.contains("agenda_location"))
			{
				extras.putString("dataSource", "agenda");
				extras.putString("title", GetTitleFromLocationURN(urn));
			}
			else if (urn.contains(":map:"))
			{
				extras.putString("title", GetTitleFromLocationURN(urn));
			}
		}
		
		intent.putExtras(extras);

		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * url is added only for a non-null, non-empty urn.
	 */
	public static boolean LaunchAttendeeActivity(Activity activity, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(activity, AttendeeListActivity.class);

		extras.putBoolean("define", true);
		extras.putString("activityName", "Members");

		if (urn != null && urn.length() > 0)
		{
			extras.putString("url", urn);
		}

		intent.putExtras(extras);

		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Same null handling for urn as LaunchAttendeeActivity.
	 */
	public static boolean LaunchSpeakerListActivity(Activity activity, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(activity, SpeakerListActivity.class);

		extras.putBoolean("define", true);
		extras.putString("activityName", "Speakers");

		if (urn != null && urn.length() > 0)
		{
			extras.putString("url", urn);
		}
		
		intent.putExtras(extras);

		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * Builds a small HTML page: a 60 by 45 pixel image from img, the title in an h1 and desc in a
	 * paragraph. title and img are inserted as given. In desc, &lt; and &gt; are turned back into
	 * < and >, so encoded markup renders: "&lt;b&gt;Hi&lt;/b&gt;" becomes <b>Hi</b>.
	 */
	public static String BuildBasicHtml(String title, String desc, String img)
	{
		String html = "<html>" + "<head>" + "<meta name=\"viewport\" content=\"width=device-width\" />" + "<body text=\"000000\">";
		html += "<style type=\"text/css\">body {margin: 0; padding:0} p {margin:10} h1 {margin:10} </style>";
		html += "<img width=\"60\" height=\"45\" " + "src=\"" + img + "\"" + "/>";
		html += "<h1>" + title + "</h1>";
		html += "<p>" + desc.replace("&lt;", "<").replace("&gt;", ">") + "</p>";
		html += "</body>" + "</html>";

		return html;
	}

	/**
	 * Alert and message pages differ only in the bundled asset image.
	 */
	public static String BuildAlertHtml(String title, String desc)
	{
		return BuildBasicHtml(title, desc, "file:///android_asset/images/bg_cell_alert_view.png");
	}

	public static String BuildMessageHtml(String title, String desc)
	{
		return BuildBasicHtml(title, desc, "file:///android_asset/images/bg_cell_info.png");
	}

	public static Intent CreateMediaIntent(Context context, String type, String name, String desc, String url, String tid)
	{
		return CreateMediaIntent(context, type, name, desc, url, tid, false);
	}

	/**
	 * Maps a media type to an intent. The URL is first rewritten by
	 * EPUtility.ModifyURLWithHashCodes. ad, youtube and ext/html open the URL in an external
	 * viewer; video goes to a video/mp4 viewer; pdf uses CreatePdfIntent; the rest open in-app
	 * screens. An unknown type logs and returns null, which callers must check.
	 */
	public static Intent CreateMediaIntent(Context context, String type, String name, String desc, String url, String tid, boolean bPost)
	{
		Intent intent;
		
		url = EPUtility.ModifyURLWithHashCodes(url, false);

		String typeStr = type;
		if (typeStr.equals("ad"))
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		else if (typeStr.equals("youtube"))
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		else if (typeStr.equals("pdf"))
		{
			intent = CreatePdfIntent(context, url, bPost);
			intent.putExtra("uid", tid);
		}
		else if (typeStr.equals("alert"))
		{
			intent = new Intent(context, EPWebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			intent.putExtra("str", BuildAlertHtml(name, desc));
		}
		else if (typeStr.equals("message"))
		{
			intent = new Intent(context, EPWebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			intent.putExtra("str", BuildMessageHtml(name, desc));
		}
		else if (typeStr.equals("amazon") || typeStr.equals("book"))
		{
			String bookUrl = App.data().defines().getDomain();
			bookUrl += App.data().getDefine("EP_AMAZON_BOOK_LINK_GEN_URL");
			bookUrl += url;

			intent = new Intent(context, WebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			intent.putExtra("url", bookUrl);
		}
		else if (typeStr.equals("xpub"))
		{
			intent = new Intent(context, SlidesActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Slides");
			intent.putExtra("url", url);
			intent.putExtra("uid", tid);
		}
		else if (typeStr.equals("video"))
		{
			// A .m4v URL is requested as .mp4: "talk.m4v" becomes "talk.mp4". replace changes
			// every occurrence, not just the suffix.
			String videoUrl = url.replace(".m4v", ".mp4");
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
		}
		else if (typeStr.equals("html"))
		{
			intent = new Intent(context, EPWebActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "Web");
			intent.putExtra("url", url);
		}
		else if (typeStr.equals("ext/html"))
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		else if (typeStr.equals("int/html") || typeStr.equals("cache/html") || typeStr.equals("int/xpub"))
		{
			String mediaTitle = App.data().defines().getActivityTitle("Media");
			intent = new Intent(context, IntHtmlViewActivity.class);
			intent.putExtra("title", mediaTitle);
			intent.putExtra("table", "media");
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("uid", tid);

			if (desc.contains("<html>"))
				intent.putExtra("desc", desc);
		}
		else if (typeStr.equals("int/pdf"))
		{
			intent = new Intent(context, IntHtmlViewActivity.class);
			intent.putExtra("table", "mediaext");
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("uid", tid);
		}
		else
		{
			LogUtil.i(TAG, "No media type found to create intent: " + typeStr);
			intent = null;
		}
		
		return intent;
	}

	public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, String title, MediaData mediaData, List<String> idList)
	{
		return LaunchMediaItemWithAssociatedIds(activity, table, title, mediaData, idList, false);
	}

	/**
	 * Chooses how to open a media row that came with a list: cache/html, int/html and int/pdf open
	 * IntHtmlViewActivity with the id list and title; int/xpub opens it without them; xpub goes to
	 * LaunchXpubView; every other type goes to LaunchMediaItem, which does not take the list.
	 */
	public static boolean LaunchMediaItemWithAssociatedIds(Activity activity, String table, String title, MediaData mediaData, List<String> idList, boolean bPost)
	{
		boolean bReturn = false;
		
		if (mediaData.GetType().equals("xpub"))
		{
			bReturn = LaunchXpubView(activity, mediaData.GetId());
		}
		else if (mediaData.GetType().equals("cache/html") || mediaData.GetType().equals("int/html") || mediaData.GetType().equals("int/pdf"))
		{
			bReturn = LaunchIntHtmlViewWithAssociatedIds(activity, table, title, mediaData.GetId(), idList, bPost);
		}
		else if (mediaData.GetType().equals("int/xpub"))
		{
			bReturn = LaunchIntHtmlView(activity, table, mediaData.GetId());
		}
		else
		{
			bReturn = LaunchMediaItem(activity, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId());
		}
		
		return bReturn;
	}

	public static boolean LaunchMediaItem(Activity activity, String type, String name, String desc, String url, String tid)
	{
		return LaunchMediaItem(activity, type, name, desc, url, tid, false);
	}
	
	/**
	 * ad items are followed as links through LaunchURN, and bLaunched stays false for them
	 * whatever LaunchURN returns. Other types build an intent with CreateMediaIntent and start it;
	 * false means the type had no intent.
	 */
	public static boolean LaunchMediaItem(Activity activity, String type, String name, String desc, String url, String tid, boolean bPost)
	{
		boolean bLaunched = false;

		// The URL is rewritten here with the hash codes plus the current CURRENTID, and
		// CreateMediaIntent rewrites it again with ModifyURLWithHashCodes.
		url = EPUtility.ModifyURLWithHashCodesPlusID(url, false, CURRENTID);

		String typeStr = type;
		if (typeStr.equals("ad"))
		{
			LaunchURN(activity, url);
		}
		else
		{
			Intent intent = CreateMediaIntent(activity, type, name, desc, url, tid, bPost);

			if (intent != null)
			{
				activity.startActivityForResult(intent, 0);

				bLaunched = true;
			}
		}

		return bLaunched;
	}

	/**
	 * Alerts reuse the media launch path, keyed by the alert's own type.
	 */
	public static boolean LaunchAlertItem(Activity activity, AlertData alertData)
	{
		return LaunchMediaItem(activity, alertData.GetType(), alertData.GetName(), alertData.GetDesc(), alertData.GetURL(), alertData.GetId());
	}
	
	public static boolean LaunchMediaItem(Activity activity, MediaData mediaData)
	{
		return LaunchMediaItem(activity, mediaData.GetType(), mediaData.GetName(), mediaData.GetDesc(), mediaData.GetURL(), mediaData.GetId());
	}

	public static boolean LaunchShareActivity(Activity activity, String url)
	{
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "ShareMedia");
		intent.putExtra("urn", url);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchNowActivity(Activity activity)
	{
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Now");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * The URN goes under url in a new or given Bundle.
	 */
	public static boolean launchSearchActivity(Activity activity, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(activity, SearchListActivity.class);
		extras.putString("url", urn);
		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchContactsActivity(Activity activity, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(activity, ContactListActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "Contacts");
		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchUnitTestActivity(Activity activity)
	{
		Intent intent = new Intent(activity, UnitTestActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "UnitTest");
		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * The EP_INT_PDF_VIEWER_ANDROID define set to "true" picks IntPdfActivity; any other value
	 * picks PdfActivity. An http source goes under url and anything else under urn.
	 */
	public static Intent CreatePdfIntent(Context context, String urn, boolean bPost)
	{
		Intent intent;

		if (App.data().getDefine("EP_INT_PDF_VIEWER_ANDROID").equals("true"))
		{
			intent = new Intent(context, IntPdfActivity.class);
			intent.putExtra("activityName", "IntPdfActivity");
		}
		else
		{
			intent = new Intent(context, PdfActivity.class);
			intent.putExtra("activityName", "PdfActivity");
		}
		
		intent.putExtra("define", true);
		intent.putExtra("bPost", bPost);
		
		if (EPUtility.IsHTTP(urn))
		{
			intent.putExtra("url", urn);
		}
		else
		{
			intent.putExtra("urn", urn);
		}

		return intent;
	}

	public static boolean LaunchPdfActivity(Activity activity, String urn)
	{
		Intent intent = CreatePdfIntent(activity, urn, false);

		activity.startActivityForResult(intent, 0);

		return true;
	}

	/**
	 * History, favorites, network and journal intents share this shape: an http source goes to
	 * url, other strings to urn. History alone sets no define.
	 */
	public static Intent CreateHistoryIntent(Context context, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(context, HistoryListActivity.class);
		extras.putString("activityName", "HistoryActivity");
		
		if (EPUtility.IsHTTP(urn))
		{
			extras.putString("url", urn);
		}
		else
		{
			extras.putString("urn", urn);
		}
		
		intent.putExtras(extras);
		
		return intent;
	}

	public static Intent CreateFavoritesIntent(Context context, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(context, FavoriteListActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "FavoritesActivity");
		
		if (EPUtility.IsHTTP(urn))
		{
			extras.putString("url", urn);
		}
		else
		{
			extras.putString("urn", urn);
		}
		
		intent.putExtras(extras);
		
		return intent;
	}

	public static Intent CreateNetworkIntent(Context context, String urn, Bundle extras)
	{	
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(context, NetworkActivity.class);
		extras.putString("activityName", "NetworkActivity");
		extras.putBoolean("define", true);

		if (EPUtility.IsHTTP(urn))
		{
			extras.putString("url", urn);
		}
		else
		{
			extras.putString("urn", urn);
		}
		
		intent.putExtras(extras);
		
		return intent;
	}

	public static boolean LaunchHistoryActivity(Activity activity, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = CreateHistoryIntent(activity, urn, extras);

		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchFavoritesActivity(Activity activity, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = CreateFavoritesIntent(activity, urn, extras);

		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static Intent CreateIssueIntent(Context context, int vol, int issue)
	{
		Intent intent = new Intent(context, IssueActivity.class);
		intent.putExtra("define", true);
		intent.putExtra("activityName", "Issue");
		intent.putExtra("vol", vol);
		intent.putExtra("issue", issue);

		return intent;
	}

	public static Intent CreateJournalIntent(Context context, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = new Intent(context, JournalActivity.class);
		extras.putBoolean("define", true);
		extras.putString("activityName", "JournalActivity");
		
		if (EPUtility.IsHTTP(urn))
		{
			extras.putString("url", urn);
		}
		else
		{
			extras.putString("urn", urn);
		}
		
		intent.putExtras(extras);
		
		return intent;
	}

	public static boolean LaunchJournalActivity(Activity activity, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = CreateJournalIntent(activity, urn, extras);

		activity.startActivityForResult(intent, 0);

		return true;
	}

	public static boolean LaunchNetworkActivity(Activity activity, String urn, Bundle extras)
	{
		if (extras == null)
			extras = new Bundle();

		Intent intent = CreateNetworkIntent(activity, urn, extras);

		activity.startActivityForResult(intent, 0);
		
		return true;
	}

	/**
	 * Returns true when urn parses with activity media and exactly one value, writing that value
	 * to id[0]; id needs at least one slot. The type word is not checked, so any media URN with
	 * one value passes.
	 */
	public static boolean URN_IsMedia(String urn, String[] id)
	{
		boolean bReturn = false;
		
		String[] activity = new String[1];
		String[] type = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();

		if (EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueList))
		{
			if (activity[0].equals("media"))
			{
				if (valueList.size() == 1)
				{
					id[0] = valueList.get(0);
					
					bReturn = true;
				}
			}
		}
		
		return bReturn;
	}

	/**
	 * Looks up a display name for a one-value URN of type title: session reads the agenda title,
	 * media or IntHtml reads the media name, custom reads the custom table name. A wrong value
	 * count, another activity or type, or a missing row gives an empty string.
	 */
	public static String RetrieveValueFromURN(String urn)
	{
		ArrayList<String> valueList = new ArrayList<String>();
		String[] activity = new String[1];
		String[] type = new String[1];
		
		EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueList);
		
		if (valueList.size() == 1)
		{
			if (activity[0].equals("session"))
			{
				AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
				if (type[0].equals("title"))
				{
					AgendaData agendaData = new AgendaData();
					if (agendaTable.GetTableData(valueList.get(0), agendaData))
					{
						return agendaData.GetTitle();
					}
				}
			}
			else if (activity[0].equals("media") || activity[0].equals("IntHtml"))
			{
				MediaTable mediaTable = (MediaTable) App.data().getTable("media");
				if (type[0].equals("title"))
				{
					MediaData mediaData = new MediaData();
					if (mediaTable.GetTableData(valueList.get(0), mediaData))
					{
						return mediaData.GetName();
					}
				}
			}
			else if (activity[0].equals("custom"))
			{
				MediaTable mediaTable = (MediaTable) App.data().getTable("custom");
				if (type[0].equals("title"))
				{
					MediaData mediaData = new MediaData();
					if (mediaTable.GetTableData(valueList.get(0), mediaData))
					{
						return mediaData.GetName();
					}
				}
			}			
		}
		
		return "";
	}

	/**
	 * Opens IntHtmlViewActivity for a table row with a title and an optional id list. The list is
	 * copied into an ArrayList so it can travel as a Serializable extra. Exceptions are logged and
	 * true is returned regardless.
	 */
	public static boolean LaunchIntHtmlViewWithAssociatedIds(Activity activity, String table, String title, String uid,
			List<String> idList, boolean bPost)
	{
		try
		{
			Intent intent = new Intent(activity, IntHtmlViewActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("table", table);
			intent.putExtra("title", title);
			intent.putExtra("uid", uid);

			if (idList != null)
			{
				ArrayList<String> idArrayList = new ArrayList<String>(idList);
				intent.putExtra("idList", idArrayList);
			}
			
			intent.putExtra("bPost", bPost);

			activity.startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			LogUtil.e("Exception:", e.getLocalizedMessage());
		}

		return true;
	}

	/**
	 * Same as the list form without title or ids; also always returns true.
	 */
	public static boolean LaunchIntHtmlView(Activity activity, String table, String uid)
	{
		try
		{
			Intent intent = new Intent(activity, IntHtmlViewActivity.class);
			intent.putExtra("table", table);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("uid", uid);

			activity.startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			LogUtil.e("Exception:", e.getLocalizedMessage());
		}

		return true;
	}

	/**
	 * Custom pages use table custom and, like the two helpers above, return true even when
	 * starting fails.
	 */
	public static boolean LaunchCustomIntHtmlView(Activity activity, String uid)
	{
		try
		{
			Intent intent = new Intent(activity, CustomIntHtmlViewActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("table", "custom");
			intent.putExtra("uid", uid);

			activity.startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			LogUtil.e("Exception:", e.getLocalizedMessage());
		}

		return true;
	}

	public static boolean LaunchHomeCustomIntHtmlView(Activity activity, String uid)
	{
		try
		{
			Intent intent = new Intent(activity, HomeCustomIntHtmlViewActivity.class);
			intent.putExtra("define", true);
			intent.putExtra("activityName", "IntHtml");
			intent.putExtra("table", "custom");
			intent.putExtra("uid", uid);

			activity.startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			LogUtil.e("Exception:", e.getLocalizedMessage());
		}

		return true;
	}

	public static boolean LaunchXpubView(Activity activity, String mediaid)
	{
		return true;
	}

	/**
	 * Joins the URN's values with commas and shortens the result with EPUtility.TruncateString at
	 * 16. Example: values ["B12","B14"] give "B12,B14", which fits. An unparsable URN gives an
	 * empty string before truncation.
	 */
	public static String GetTitleFromLocationURN(String urn)
	{
		String title = "";
		String[] activityStr = new String[1];
		String[] typeStr = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();
		if (EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueList))
		{		
			for (int idx = 0; idx < valueList.size(); idx++)
			{
				if (idx > 0)
				{
					title += ",";
				}
				
				title += valueList.get(idx);
			}
		}

		return(EPUtility.TruncateString(title, 16, true));
	}

	/**
	 * Asks PackageManager for activities that can view application/pdf with MATCH_DEFAULT_ONLY;
	 * true when at least one exists.
	 */
	public static boolean IsPdfCapable(Activity activity)
	{
		PackageManager packageManager = activity.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");
		List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}
	
	/**
	 * Compares Build.MANUFACTURER with one fixed name, case-sensitively.
	 */
	public static boolean IsAmazonDevice()
	{
		return (Build.MANUFACTURER.equals("Amazon"));
	}
	
	
	public static void LaunchMarketplace(final Activity activity, String appName, String pkgName)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
		String msg = "No installed application can complete this task. " + appName + " is the recommended application. Click Ok to be directed to the ";
		
		if (NorbeRaLaunchFactory.IsAmazonDevice())
			msg += "Kindle App store.";
		else
			msg += "Google Play store.";
		
		final String packageUrl = "market://details?id=" + pkgName;
		final Activity factivity = activity;
		
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton(EPLocal.getString(82), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUrl));
						factivity.startActivity(marketIntent);
					}
				}).setNegativeButton(EPLocal.getString(13), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, final int id)
					{
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	
	public static void RateApp(final Activity activity, String pkgName)
	{
		if (Build.HARDWARE.equalsIgnoreCase("goldfish"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, App.data().GetDialogTheme());
			builder.setMessage("Not available in emulator");

			builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, final int id)
				{
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			String packageUrl = "market://details?id=";
			String edition = App.data().getDefine("EP_EDITION");
			
			if (edition.equals("Express"))
			{
				packageUrl += "com.norbera.epexpress";
			}
			else if (edition.equals("Enterprise"))
			{
				packageUrl += "com.norbera.epenterprise";
			}
			else
			{
				packageUrl += pkgName;
			}
			
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUrl));
			activity.startActivity(marketIntent);
		}
	}


	/**
	 * Opens the main tabs with startActivity, so no result returns; urn is added only when not
	 * null.
	 */
	public static void LaunchMainTabsActivity(Activity activity, String urn)
	{
		Intent intent = (new Intent(activity, MainTabsActivity.class));

		if (urn != null)
			intent.putExtra("urn", urn);

		intent.putExtra("activityName", "NorbeRaMain");
		activity.startActivity(intent);
	}

	// This method creates the soft restart intent
	public static Intent createSoftRestartIntent(Context context, String urn, boolean bNoHistory)
	{
		// Targets SplashActivity with softRestart true and an optional urn. NEW_TASK and CLEAR_TOP
		// are always set, and NO_HISTORY is added only when bNoHistory is false.
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("activityName", "SplashActivity");
		intent.putExtra("softRestart", true);

		if (urn != null && urn.length() > 0)
			intent.putExtra("urn", urn);

		if (bNoHistory)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		else
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	// This method will perform a soft restart of the app
	public static void LaunchSoftRestart(Activity activity, String urn, boolean bNoHistory)
	{
		// Started with startActivity; no result is expected from a restart.
		Intent intent = createSoftRestartIntent(activity, urn, bNoHistory);
		activity.startActivity(intent);
	}

	/**
	 * Resolves a manifest activity name through the activity list; returns null when the name or
	 * its base is not defined.
	 */
	public static Intent CreateLayoutIntent(Activity activity, String activityName)
	{
		Intent intent = new Intent();
		
		return BuildIntent(activityName, App.getManifest().getActivityXml().GetActivityList(), intent, activity);
	}

	/**
	 * Builds the intent for a layout slot from the manifest layout. A slot with exactly one sub
	 * layout uses that sub layout's activity, name and title, with a url read from the layout's
	 * url attribute. Otherwise an empty activity returns null, and a LaunchURN slot returns null
	 * after a toast when its url is blank, has an invalid id or will not parse. Callers must
	 * handle null.
	 */
	public static Intent CreateLayoutIntent(Activity activity, int layoutIndex)
	{
		String activityToCreate;
		String activityNameToCreate;
		String url;
		String title;
		String[] activityStr = new String[1];
		String[] typeStr = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();
		Intent intent = new Intent();

		DefinesLayout layout = App.getManifest().getLayoutXml().GetLayout();
		
		activityToCreate = layout.GetLayoutActivity(layoutIndex);
		activityNameToCreate = layout.GetLayoutName(layoutIndex);

		if (layout.GetNumSubLayout(layoutIndex) == 1) // Check for subLayout
		{
			activityToCreate = layout.GetSubLayoutActivity(layoutIndex, 0);
			activityNameToCreate = layout.GetSubLayoutName(layoutIndex, 0);
			title = layout.GetSubLayoutTitle(layoutIndex, 0);
			url = layout.GetAttr("url");

			if (url != null && !url.equals(""))
			{
				intent = BuildIntent(activityNameToCreate, activityToCreate, intent, activity, url);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
			}
			else
			{
				intent = BuildIntent(activityNameToCreate, activityToCreate, intent, activity, url);
				intent.putExtra("title", title);
			}
		}
		else
		{
			if (activityToCreate.equals(""))
				intent = null;
			else
			{
				url = layout.GetLayoutURL(layoutIndex);
				
				if (url.equals("") && activityToCreate.equals("LaunchURN"))
				{
					Toast.makeText(activity, "Invalid urn, cannot be blank.", Toast.LENGTH_LONG).show();
					intent = null;
				}
				else if (activityToCreate.equals("LaunchURN") && (!EPUtility.isUrnIdValid(url) || !EPUtility.ParseURNForTypeAndActivity(url, activityStr, typeStr, valueList)))
				{
					Toast.makeText(activity, "Invalid urn id number.", Toast.LENGTH_LONG).show();
					intent = null;
				}
				else
				{
					if (url != null && !url.equals(""))
					{
						intent = BuildIntent(activityNameToCreate, activityToCreate, intent, activity, url);

						// For a media id URN the row is read: a youtube row swaps the intent for a
						// URNActivity launch of the URN, and url becomes the row's own URL after
						// hash code rewriting.
						if (url.startsWith("urn:norbera:all:media:"))
						{
							String[] urnActivity = new String[1];
							String[] type = new String[1];
							ArrayList<String> valueArray = new ArrayList<String>();

							if (EPUtility.ParseURNForTypeAndActivity(url, urnActivity, type, valueArray))
							{
								if (urnActivity[0].equals("media") && type[0].equals("id") && valueArray.size() == 1)
								{
									MediaData mediaData = new MediaData();
									MediaTable mediaTable = (MediaTable) App.data().getTable("media");
							
									if (mediaTable.GetTableData(valueArray.get(0), mediaData))
									{
										if (mediaData.GetType().equals("youtube"))
										{
											intent = CreateLaunchUrnIntent(activity, url);
										}
										
										url = EPUtility.ModifyURLWithHashCodes(mediaData.GetURL(), false);
									}
								}
							}
						}

						title = layout.GetLayoutTitle(layoutIndex);
						intent.putExtra("title", title);
						
						// url is added only when the built intent lacks one, so a url set by
						// BuildIntent or CreateIntent is kept.
						if (!intent.getExtras().containsKey("url"))
							intent.putExtra("url", url);
					}
					else
					{
						intent = BuildIntent(activityNameToCreate, activityToCreate, intent, activity, url);

						title = layout.GetLayoutTitle(layoutIndex);
						intent.putExtra("title", title);
					}
				}
			}
		}

		return intent;
	}

	/**
	 * Resolves a manifest activity. The defines entry may name a base activity in its activity
	 * attribute: with one, the class comes from the base's name and baseActivityName is recorded;
	 * without one, from the entry's own name. Returns null, after logging, when the entry or its
	 * base is not found.
	 */
	private static Intent BuildIntent(String activityToCreate, DefinesActivityList activityList, Intent intent, Activity activity)
	{
		Intent retIntent = null;
		LogUtil.i(TAG, "Create activity: " + activityToCreate);
		intent.putExtra("activityName", activityToCreate);
		intent.putExtra("define", true);

		DefinesActivity definesActivity = activityList.GetActivity(activityToCreate, activity);

		if (definesActivity != null)
		{
			String activityStr = definesActivity.GetAttr("activity");

			if (activityStr != null && !activityStr.equals(""))
			{
				LogUtil.i(TAG, "Base Activity Exists: " + activityStr);

				DefinesActivity baseActivity = activityList.GetActivity(activityStr, activity);

				if (baseActivity != null)
				{
					intent.putExtra("baseActivityName", baseActivity.GetName());
					LogUtil.i(TAG, "Creating Intent: " + baseActivity.GetName());

					retIntent = SetIntentClassName(intent, baseActivity.GetName(), definesActivity, activity);
				}
				else
				{
					LogUtil.e(TAG, "Unable to create base activity: " + activityStr);
				}
			}
			else
			{
				retIntent = SetIntentClassName(intent, activityToCreate, definesActivity, activity);
			}
		}
		else
		{
			LogUtil.e(TAG, "Unable to create activity: " + activityToCreate);
		}

		return retIntent;
	}

	/**
	 * Tries the url first: if CreateIntent can route it, that intent is returned and the name,
	 * activityName and define written to intent are not used. Otherwise the manifest entry is
	 * resolved as in the four-argument form. With no entry, ExternalAppURL becomes an ACTION_VIEW
	 * of the url, and any other name goes to SetIntentClassName with no entry, ending in
	 * WebActivity for unknown names.
	 */
	private static Intent BuildIntent(String activityNameToCreate, String activityToCreate, Intent intent, Activity activity, String url)
	{
		Intent retIntent = null;
		LogUtil.i(TAG, "Create activity: " + activityToCreate);
		intent.putExtra("name", activityNameToCreate);
		intent.putExtra("activityName", activityToCreate);
		intent.putExtra("define", true);

		retIntent = CreateIntent(activity, url, null);
		if (retIntent == null)
		{
			DefinesActivityList activityList = App.getManifest().getActivityXml().GetActivityList();
			DefinesActivity definesActivity = activityList.GetActivity(activityToCreate, activity);

			if (definesActivity != null)
			{
				String activityStr = definesActivity.GetAttr("activity");

				if (activityStr != null && !activityStr.equals(""))
				{
					LogUtil.i(TAG, "Base Activity Exists: " + activityStr);

					DefinesActivity baseActivity = activityList.GetActivity(activityStr, activity);

					if (baseActivity != null)
					{
						intent.putExtra("baseActivityName", baseActivity.GetName());
						LogUtil.i(TAG, "Creating Intent: " + baseActivity.GetName());

						retIntent = SetIntentClassName(intent, baseActivity.GetName(), definesActivity, activity);
					}
					else
					{
						LogUtil.e(TAG, "Unable to create base activity: " + activityStr);
					}
				}
				else
				{
					retIntent = SetIntentClassName(intent, activityToCreate, definesActivity, activity);
				}
			}
			else
			{
				if (activityToCreate.equals("ExternalAppURL"))
				{
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					
					retIntent = intent;
				}
				else
				{
					retIntent = SetIntentClassName(intent, activityToCreate, definesActivity, activity);

					LogUtil.w(TAG, "Unable to create activity from activityList, defaulting to SetIntentClassName : " + activityToCreate);
				}
			}
		}

		return retIntent;
	}
	

	/**
	 * Sets the target class for a manifest activity name and returns the intent to use. Most names
	 * only set the class, sometimes with a fixed extra. About, AtivInfo and Settings instead
	 * return a new full-screen web intent, so extras already on the passed intent are not carried
	 * over. Unknown names fall back to WebActivity.
	 */
	private static Intent SetIntentClassName(Intent intent, String activityName, DefinesActivity activity, Context context)
	{
		if (activityName.equals("Activity"))
		{
			intent.setClass(context, URNActivity.class);
		}
		else if (activityName.equals("LaunchURN"))
		{
			intent.setClass(context, URNActivity.class);
		}
		else if (activityName.equals("Web"))
		{
			// Web copies the url attribute from the manifest entry when there is one, and adds
			// fixed zoom and progOn strings.
			if (activity != null)
			{
				String url = activity.GetAttr("url");
				intent.putExtra("url", url);
			}
			intent.putExtra("zoom", "50");
			intent.putExtra("progOn", "true");
			intent.setClass(context, WebActivity.class);
		}
		else if (activityName.equals("Media"))
		{
			intent.setClass(context, MediaListActivity.class);
		}
		else if (activityName.equals("Slides"))
		{
			intent.setClass(context, SlidesActivity.class);
		}
		else if (activityName.equals("About"))
		{
			intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:about.html", "");
		}
		else if (activityName.equals("Network"))
		{
			intent.setClass(context, NetworkActivity.class);
		}
		else if (activityName.equals("Messaging") || activityName.equals("EPMessaging"))
		{
			intent.setClass(context, EPMessagingActivity.class);
		}
		else if (activityName.equals("Commenting") || activityName.equals("EPCommenting"))
		{
			intent.setClass(context, EPCommentingActivity.class);
		}
		else if (activityName.equals("AtivInfo"))
		{
			intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:about.html", "");
		}
		else if (activityName.equals("QR"))
		{
			intent.setClass(context, QRHistoryActivity.class);
		}
		else if (activityName.equals("QRSend"))
		{
			intent.setClass(context, QRSendActivity.class);
		}
		else if (activityName.equals("Share"))
		{
			intent.setClass(context, ShareContactActivity.class);
		}
		else if (activityName.equals("ShareMedia"))
		{
			intent.setClass(context, ShareActivity.class);
		}
		else if (activityName.equals("Contacts"))
		{
			intent.setClass(context, ContactListActivity.class);
		}
		else if (activityName.equals("Search"))
		{
			intent.setClass(context, SearchListActivity.class);
		}
		else if (activityName.equals("Expo"))
		{
			intent.setClass(context, ExhibitorsViewActivity.class);
			intent.putExtra("list", true);
		}
		else if (activityName.equals("Exhibitor"))
		{
			intent.setClass(context, ExhibitorDetailActivity.class);
		}
		else if (activityName.equals("EmailNotes"))
		{
			intent.setClass(context, EmailNotesActivity.class);
		}
		else if (activityName.equals("Speakers"))
		{
			intent.setClass(context, SpeakerListActivity.class);
		}
		else if (activityName.equals("Members"))
		{
			intent.setClass(context, AttendeeListActivity.class);
		}
		else if (activityName.equals("Speaker"))
		{
			intent.setClass(context, SpeakerDetailActivity.class);
		}
		else if (activityName.equals("AgendaCategories"))
		{
			intent.setClass(context, AgendaCategoriesActivity.class);
		}
		else if (activityName.equals("Agenda"))
		{
			intent.setClass(context, AgendaCategoriesActivity.class);
		}
		else if (activityName.equals("Schedule"))
		{
			intent.setClass(context, DayScheduleActivity.class);
		}
		else if (activityName.equals("Maps"))
		{
			// Same fixed map-view URN and define false as CreateMapsIntent.
			intent.setClass(context, MapEPWebActivity.class);
			intent.putExtra("define", false);
			intent.putExtra("url", "urn:norbera:all:mapview::");
		}
		else if (activityName.equals("AgendaCategory"))
		{
			intent.setClass(context, SessionTabListActivity.class);
		}
		else if (activityName.equals("AgendaNearMe"))
		{
			intent.setClass(context, SessionNearMeListActivity.class);
		}
		else if (activityName.equals("Session"))
		{
			intent.setClass(context, SessionDetailActivity.class);
			intent.putExtra("list", true);
		}
		else if (activityName.equals("Twitter2"))
		{
			intent.setClass(context, TwitterWebActivity.class);
		}
		else if (activityName.equals("TweetActivity"))
		{
			intent.setClass(context, TweetActivity.class);
		}
		else if (activityName.equals("Settings"))
		{
			String oneSignOnEnabled = App.data().getDefine("EP_ONE_SIGN_ON_ENABLED");
			
			if (oneSignOnEnabled.equals("true"))
			{
				intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:oso_settings.html", "");
			}
			else
			{
				intent = CreateEPWebIntentFullScreen(context, "urn:norbera:all:webview:link:page_settings.html", "");
			}
		}
		else if (activityName.equals("EventSelection"))
		{
			intent.setClass(context, EventSelectionActivity.class);
		}
		else if (activityName.equals("EventDetail"))
		{
			intent.setClass(context, EventDetailActivity.class);
		}
		else if (activityName.equals("EventFind"))
		{
			intent.setClass(context, EventFindActivity.class);
		}
		else if (activityName.equals("UnitTest"))
		{
			intent.setClass(context, UnitTestActivity.class);
		}
		else if (activityName.equals("Journal"))
		{
			intent.setClass(context, JournalActivity.class);
		}
		else if (activityName.equals("Issue"))
		{
			intent.setClass(context, IssueActivity.class);
		}
		else
		{
			LogUtil.i(TAG, "SetIntentClassName: Default-Web");
			intent.setClass(context, WebActivity.class);
		}
		
		return intent;
	}

	/**
	 * Handles an intent from a notification. The urn is launched only when the extras hold event
	 * NotificationPressed and bNewIntent is true, and not while the defines require login or
	 * authentication. A missing urn becomes empty, which LaunchURN treats as nothing to do. Other
	 * events are logged and ignored.
	 */
	public static void NotificationLaunch(Activity activity, Intent intent, boolean bNewIntent)
	{
		LogUtil.i(TAG, "Getting intent...");
		if (intent != null)
		{
			LogUtil.i(TAG, "Getting extras...");
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				//Extracting data from the bundle
				String event = extras.getString("event");
				String urn = extras.getString("urn");
				if (event == null) event = "";
				LogUtil.i(TAG, "Event extra: " + event);
				if (!event.equals("")){
					if (urn == null) urn = "";
					LogUtil.i(TAG, "URN extra: " + urn);
					if (event.equals("NotificationPressed")){
						if (bNewIntent){
							if (App.data().defines().userMustLogin() || App.data().defines().userMustAuthenticate()){
								LogUtil.i(TAG, "Launch skipped, user must login/authenticate");
							}
							else{
								LogUtil.i(TAG, "Launching urn: " + urn);
								NorbeRaLaunchFactory.LaunchURN(activity, urn);
							}
						}
					}
				}
			}
			else{
				LogUtil.i(TAG, "Unable to retrieve extras");
			}
		}
		else{
			LogUtil.i(TAG, "Unable to retrieve intent");
		}
	}

	/**
	 * URNActivity receives the urn as its only extra.
	 */
	public static Intent CreateLaunchUrnIntent(Context context, String urn)
	{
		Intent intent = new Intent(context, URNActivity.class);
		intent.putExtra("urn", urn);
		
		return intent;
	}

	/**
	 * Opens the system notification settings page for this app through an explicit settings
	 * component, passing the package name and uid as app_package and app_uid. Returns false when
	 * that component is not found, since ActivityNotFoundException is caught; other exceptions
	 * propagate.
	 */
	public static boolean LaunchAndroidNotificationSettings(Context context)
	{
		boolean bLaunch = false;

		try
		{

			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity"));

			intent.putExtra("app_package", App.data().getPackageName());

			intent.putExtra("app_uid", context.getApplicationInfo().uid);

			context.startActivity(intent);

			bLaunch = true;
		}
		catch (ActivityNotFoundException e)
		{
		}

		return bLaunch;
	}

	/**
	 * Opens the app details settings screen for this package through a package: URI; returns false
	 * if no activity handles it.
	 */
	public static boolean LaunchAndroidDataSettings(Context context)
	{
		boolean bLaunch = false;
		
		try
		{
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + App.data().getPackageName()));
			context.startActivity(intent);

			bLaunch = true;
		}
		catch (ActivityNotFoundException e)
		{
		}

		return bLaunch;
	}

	
}
