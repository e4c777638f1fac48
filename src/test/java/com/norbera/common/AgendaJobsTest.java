/*
 * Drives the app's agenda screens under Robolectric. Each test opens screens by a tab's layout
 * intent or by an agenda URN. It then reads back the session ids the expandable lists hold, the
 * texts shown, the intents started and the toasts, alarms and notifications posted. setUp clears
 * the app's data and fixes the clock, so screens that depend on "now" see one known conference
 * moment. The two network tests start an EventServer, which tearDown stops; the helpers at the end
 * set the clock, walk adapters, patch defines and pump the main looper until background work
 * lands.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.Activity.CreditListActivity;
import com.norbera.common.Activity.SessionDayTimeListActivity;
import com.norbera.common.Activity.SessionNearMeListActivity;
import com.norbera.common.Activity.SessionTabListActivity;
import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.Adapter.SessionDetailAdapter;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.DataSources.SessionDetailDataSource.Region;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.View.AgendaTabBar;
import com.norbera.server.EventServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.norbera.common.ScreenTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The agenda jobs on the sample event (2017-02-15/16, Europe/Paris), at a conference time set on the clock.
@RunWith(RobolectricTestRunner.class)
public class AgendaJobsTest {

	/**
	 * Set only by startServer, so it stays null in tests that never call it; that is why tearDown
	 * checks it before stopping.
	 */
	private EventServer server;

	@Before
	public void setUp() {
		// Clears schedule, likes and credits stored by an earlier test, which would otherwise show
		// up in ids(...) and scheduled().
		App.resetData();
		// Each test starts at 08:00 conference time on the first day; tests that depend on what is
		// running call at() again.
		at("2017-02-15 08:00:00");
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	// The Agenda tab (as agenda:track): the tracks and "schedule at a glance"; a track's sessions, day by day.
	@Test
	public void agendaByTrack() {
		// Layout item 0 of the main tabs is the Agenda tab; only texts 1 to 6 are checked, so the
		// texts before and after them may change freely.
		Activity tracks = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host(), 0));
		ListView list = find(tracks, ListView.class);
		assertEquals(Arrays.asList("Agenda", "Schedule at a Glance", "Keynotes", "Clinical Research", "Technology", "Workshops"),
				texts(tracks).subList(1, 7));

		// Row 1 of the list is "Keynotes", because row 0 is "Schedule at a Glance" (see below);
		// the row view comes from the adapter itself, as a real tap would pass it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// started(tracks) takes the next intent the track screen started, and launch builds that
		// activity from it.
		SessionTabListActivity keynotes = launch(started(tracks));
		assertTrue(texts(keynotes).containsAll(Arrays.asList("Keynotes", "Filtered by: Keynotes", "Opening Keynote: Closing the Loop")));
		assertEquals(Arrays.asList("s1001"), ids(keynotes));
		// The second day tab: the keynote track then lists that day's two sessions instead of the
		// first day's one.
		keynotes.onTabClick(1);
		assertEquals(Arrays.asList("s2001", "s2005"), ids(keynotes));

		// The glance row is not filtered by track, so it lists every session of the current day,
		// in the list's own order.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity glance = launch(started(tracks));
		assertEquals("Schedule at a Glance", texts(glance).get(1));
		assertEquals(Arrays.asList("s1001", "s1002", "s1006", "s1005"), ids(glance));
	}

	// Day tabs, the filter drawer's "My Schedule" and "Starred", search, and the afternoon prefilter.
	@Test
	public void agendaByDayFiltersAndSearch() {
		// One session goes on My Schedule and another is starred before the screen opens, so each
		// filter below matches exactly one session.
		SessionDetailActivity.ScheduleSessionAdd("s1005");
		App.data().getUserProfile().Add("agenda", "like", "s2002", "0", "store", "s2002");

		SessionTabListActivity day = (SessionTabListActivity) open("urn:norbera:all:agenda:day:");
		assertEquals(Arrays.asList("s1001", "s1002", "s1006", "s1005"), ids(day));
		day.onTabClick(1);
		assertEquals(Arrays.asList("s2001", "s2002", "s2005"), ids(day));
		TextView thursday = (TextView) viewWithText(find(day, AgendaTabBar.class), "Thu"); // selected: it stands out from the bar
		// The define holds the colour without its "#", which Color.parseColor needs, hence the
		// prefix.
		assertNotEquals(Color.parseColor("#" + App.data().getDefine("HEADER_COLOR")), thursday.getCurrentTextColor());

		// Opens the filter drawer, whose rows clickFilter finds by their titles.
		click(day, "results:filter");
		clickFilter(day, "My Schedule");
		assertEquals(Arrays.asList("s1005"), ids(day));
		assertTrue(texts(day).contains("Scheduled"));
		// Picking Starred drops s1005, so the two filters do not add up here; only the starred
		// session remains.
		clickFilter(day, "Starred");
		assertEquals(Arrays.asList("s2002"), ids(day));
		day.onActionBarClick(); // the "Filters: Starred" bar clears the filters: today's sessions again
		assertEquals(Arrays.asList("s1001", "s1002", "s1006", "s1005"), ids(day));

		// A fresh screen from the same URN, so the search starts without the tab or filters set
		// above.
		Activity search = open("urn:norbera:all:agenda:day:");
		EditText text = (EditText) search.getWindow().getDecorView().findViewWithTag("text");
		text.setText("pump");
		// Only the Enter key-down is sent; idling the main looper lets the results that the search
		// posts reach the list.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("s1005"), ids(search));

		Activity afternoon = open("urn:norbera:all:agenda:afternoon:");
		assertTrue(texts(afternoon).contains("Filtered by: Afternoon"));
		assertEquals(Arrays.asList("s1006", "s1005"), ids(afternoon));
	}

	// What runs now and next on the conference clock; the same time slot and the rooms near a session.
	@Test
	public void nowUpcomingSameTimeAndNearby() {
		// At 10:45, s1002 and its part s1003 (sessionDetail shows s1003 under s1002) both count as
		// running.
		at("2017-02-15 10:45:00");
		Activity now = open("urn:norbera:all:agenda:now:");
		assertEquals(Arrays.asList("s1002", "s1003"), ids(now));
		assertTrue(texts(now).contains("Continuous Glucose Monitoring in Practice"));

		// At 13:20 the upcoming list holds the two sessions that start next, which the same-time
		// list below also shares.
		at("2017-02-15 13:20:00");
		assertEquals(Arrays.asList("s1006", "s1005"), ids(open("urn:norbera:all:agenda:upcoming:")));

		Activity workshop = open("urn:norbera:all:agenda:id:s1005");
		// The time button starts a list of the sessions in the workshop's slot; started() picks it
		// up.
		adapter(workshop).onTimeButtonPress();
		SessionDayTimeListActivity sameTime = launch(started(workshop));
		assertEquals(Arrays.asList("s1006", "s1005"), ids(sameTime));
		adapter(workshop).onHandoutButtonClick("nearme", 0, 0);
		SessionNearMeListActivity nearby = launch(started(workshop));
		assertEquals(Arrays.asList("s1006"), ids(nearby)); // Room 101, next to Room 102
		assertTrue(texts(nearby).contains("Algorithms for the Artificial Pancreas"));
	}

	// A session's parts and what its handouts and rows open.
	@Test
	public void sessionDetail() {
		Activity cgm = open("urn:norbera:all:agenda:id:s1002");
		// ids(activity, region) uses the Region's ordinal as the group index of the detail list.
		assertEquals(Arrays.asList("s1003", "s1004"), ids(cgm, Region.SubsessionRegion));
		// Tapping the first part passes its id in "tid"; the part's own detail then lists s1002 as
		// its parent.
		tap(cgm, Region.SubsessionRegion, 0);
		Intent sub = started(cgm);
		assertEquals("s1003", sub.getStringExtra("tid"));
		assertEquals(Arrays.asList("s1002"), ids(launch(sub), Region.ParentRegion));

		Activity workshop = open("urn:norbera:all:agenda:id:s1005");
		assertTrue(texts(workshop).containsAll(Arrays.asList("Workshops", "Insulin Pump Hands-on Workshop", "Room 102", "Emma Fischer")));
		assertEquals(Arrays.asList("p3"), ids(workshop, Region.SpeakerRegion));
		assertEquals(Arrays.asList("o3"), ids(workshop, Region.ExhibitorRegion)); // PumpWorks
		assertEquals(Arrays.asList("m1"), ids(workshop, Region.MediaRegion)); // the handout PDF, and no empty row
		tap(workshop, Region.SpeakerRegion, 0);
		assertEquals(SpeakerDetailActivity.class.getName(), started(workshop).getComponent().getClassName());
		// The ad's exhibitor (o1) differs from the session's listed exhibitor (o3), so this checks
		// the ad row and not the exhibitor row.
		tap(workshop, Region.AdRegion, 0);
		assertEquals("o1", started(workshop).getStringExtra("tid")); // the ad's exhibitor
		tap(workshop, Region.MediaRegion, 0);
		assertEquals(PdfActivity.class.getName(), started(workshop).getComponent().getClassName());

		SessionDetailAdapter handouts = adapter(workshop);
		// The returned 1 is the button's new state, as in mySchedule, where an add returns 1 and a
		// remove returns 0.
		assertEquals(1, handouts.onHandoutButtonClick("like", 0, 0));
		assertTrue(App.data().getUserProfile().ItemExists("agenda", "like", "s1005"));
		String[][] opens = {{"notes", NotesViewActivity.class.getName()}, {"map", MapEPWebActivity.class.getName()},
				{"share", ShareActivity.class.getName()}, {"comment", EPWebActivity.class.getName()}};
		for (String[] open : opens) {
			// Empties the queue of started intents, so started() returns this button's intent and
			// not one left from an earlier tap.
			shadowOf(workshop).clearNextStartedActivities();
			handouts.onHandoutButtonClick(open[0], 0, 0);
			// The button name is the failure message, so a mismatch says which button opened the
			// wrong screen.
			assertEquals(open[0], open[1], started(workshop).getComponent().getClassName());
		}
		handouts.onHandoutButtonClick("credit", 0, 0); // not logged in
		assertEquals("You must login to claim CME credits. See the Settings tab.", ShadowToast.getTextOfLatestToast());
		// Without a login, only the toast appears and no credit record is made.
		assertFalse(SessionDetailActivity.CreditSessionExists("s1005"));
	}

	// Sessions added by URN and by the handout, a meeting, the My Schedule tab, and a reminder before a session.
	@Test
	public void mySchedule() {
		Activity host = host();
		// "|" separates the two ids of one add_sched URN; string 273 is the toast that confirms
		// the add.
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:agenda:add_sched:s1001|s2001");
		assertEquals(EPLocal.getString(273), ShadowToast.getTextOfLatestToast());
		// rem_sched takes out only s2001, so s1001 stays scheduled.
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:agenda:rem_sched:s2001");
		assertEquals(Arrays.asList("s1001"), scheduled());

		Activity workshop = open("urn:norbera:all:agenda:id:s1005");
		// With 0 as the second argument the schedule button adds; the call returns 1.
		assertEquals(1, adapter(workshop).onHandoutButtonClick("schedule", 0, 0));
		// Saving a meeting with exhibitor o1 puts it on My Schedule; it heads the list below at
		// 8:00 as "Acme Medical", "Booth 1".
		Activity meeting = open("urn:norbera:all:add_meeting:exhibitor_id:o1");
		click(meeting, "results:done");

		Activity schedule = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host(), 1)); // the My Schedule tab
		// Texts 4 to 14: the day header, then each item's time, title and place in start order
		// (meeting, keynote, workshop).
		assertEquals(Arrays.asList("Wed Feb 15", ">", "8:00 AM - 9:00 AM", "Acme Medical", "Booth 1",
				"9:00 AM - 10:00 AM", "Opening Keynote: Closing the Loop", "Keynotes",
				"1:30 PM - 3:00 PM", "Insulin Pump Hands-on Workshop", "Workshops"), texts(schedule).subList(4, 15));

		// the reminder 10 minutes before the workshop (13:30 Paris) posts a notification that opens it
		AlarmManager alarms = (AlarmManager) workshop.getSystemService(Context.ALARM_SERVICE);
		// The workshop's alarm is found by its intent's "id" extra; if none matches, reminder
		// stays null and the next line fails.
		ScheduledAlarm reminder = null;
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if ("s1005".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("id")))
				reminder = alarm;
		// GetUtcMs turns the conference-time string into epoch milliseconds, the same unit as
		// getTriggerAtMs.
		assertEquals(EPTime.GetUtcMs("2017-02-15 13:20:00"), reminder.getTriggerAtMs());
		// The alarm's saved intent is broadcast directly instead of waiting for the alarm; idling
		// the looper then lets the receiver post its notification.
		workshop.sendBroadcast(shadowOf(reminder.operation).getSavedIntent());
		ShadowLooper.idleMainLooper();
		NotificationManager notifications = (NotificationManager) workshop.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> posted = new ArrayList<String>();
		for (Notification notification : shadowOf(notifications).getAllNotifications())
			posted.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// posted.toString() is the failure message, so a failure shows every notification text
		// actually posted.
		assertTrue(posted.toString(), posted.contains("Room 102: Insulin Pump Hands-on Workshop"));

		// With 1 as the second argument the same button removes the workshop and returns 0,
		// leaving only the keynote.
		assertEquals(0, adapter(workshop).onHandoutButtonClick("schedule", 1, 0));
		assertEquals(Arrays.asList("s1001"), scheduled());
	}

	// The schedule kept in step with the server: ScheduleSync merges both ways, then iCal (IcsManager) downloads and uploads it.
	@Test
	public void calendarSync() throws Exception {
		startServer();
		// Schedule sync against the server, with the user-profile define set to false.
		defines("EP_ICS_ENABLED", "Remote", "EP_ICS_MODE", "ScheduleSync", "EP_USERPROFILE_ENABLED", "false");
		// The sync reads its credentials under the ics identifier, not the login one.
		App.data().setUsername("urn:norbera:udent:ics", "ann");
		App.data().setPassword("urn:norbera:udent:ics", "secret");

		adapter(open("urn:norbera:all:agenda:id:s1001")).onHandoutButtonClick("schedule", 0, 0);
		// GetLastTs stays "0" until the first sync round ends; waiting here makes the other
		// device's post below come after it.
		waitFor(() -> !new ScheduleSyncManager(null).GetLastTs().equals("0"));

		// the user's other device removes the keynote and adds another
		at("2017-02-15 08:01:00");
		// The other device's items carry this time in seconds as their ts.
		String ts = String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC));
		HttpConnection other = new HttpConnection(new Handler(Looper.getMainLooper()));
		// Posting raw ScheduleSync XML with lastTs "0" acts as a second client of the same user:
		// remove the keynote, store s2001.
		other.post(App.data().getDefine("EP_ICS_UPLOAD_URL"), Arrays.asList("username", "password"), Arrays.asList("ann", "secret"),
				"<ScheduleSync confid=\"attd17\" ts=\"" + ts + "\" lastTs=\"0\"><Item oper=\"remove\" ts=\"" + ts + "\" id=\"s1001\"/>"
						+ "<Item oper=\"store\" ts=\"" + ts + "\" id=\"s2001\"/></ScheduleSync>", "schedulesync");
		other.RunInTask();

		at("2017-02-15 08:02:00");
		// Another minute on; adding s1005 starts a sync that merges both sides: s1001 removed,
		// s2001 added, s1005 kept, giving the sorted list awaited below.
		adapter(open("urn:norbera:all:agenda:id:s1005")).onHandoutButtonClick("schedule", 0, 0);
		waitFor(() -> scheduled().equals(Arrays.asList("s1005", "s2001")));

		// An empty mode switches the same schedule to iCal upload.
		defines("EP_ICS_ENABLED", "Remote", "EP_ICS_MODE", "", "EP_USERPROFILE_ENABLED", "false");
		adapter(open("urn:norbera:all:agenda:id:s1006")).onHandoutButtonClick("schedule", 0, 0);
		// Waits until the uploaded calendar holds s1006, the session whose add sent this upload.
		waitFor(() -> downloadIcs().contains("_s1006_ann@"));
		String ics = downloadIcs();
		// Each event's UID is built from a prefix, the event id, the session id and the username.
		assertTrue(ics, ics.startsWith("BEGIN:VCALENDAR") && ics.contains("UID:norbera_attd17_s1005_ann@") && ics.contains("UID:norbera_attd17_s2001_ann@"));
		assertFalse(ics.contains("_s1001_"));
	}

	// Logged in, a credit claimed on a session is sent with the user profile and listed as submitted; the row opens the session.
	@Test
	public void credits() throws Exception {
		startServer();
		// Credentials under the login identifier, which the user profile sync uses.
		App.data().setUsername(UserProfile.LOGIN_IDENTIFIER, "ann");
		App.data().setPassword(UserProfile.LOGIN_IDENTIFIER, "secret");
		// Sync("") starts a login round with the server; waitFor pumps the looper until it reports
		// logged in.
		App.data().getUserProfile().Sync("");
		waitFor(() -> App.data().getUserProfile().IsLoggedIn());

		Activity workshop = open("urn:norbera:all:agenda:id:s1005");
		adapter(workshop).onHandoutButtonClick("credit", 0, 0);
		// Logged in, the claim first asks for confirmation; the positive button confirms it.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent list = started(workshop);
		assertEquals(CreditListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(SessionDetailActivity.CreditSessionExists("s1005"));

		List<String> synced = new ArrayList<String>();
		// Polls the ids the profile has synced for agenda credits until the claim has reached the
		// server.
		waitFor(() -> { App.data().getUserProfile().GetSyncedIds("agenda", "credit", synced, true); return synced.contains("s1005"); });
		Activity credits = launch(list);
		assertTrue(texts(credits).containsAll(Arrays.asList(EPLocal.getString(261), "Insulin Pump Hands-on Workshop", "1.5")));
		ExpandableListView rows = find(credits, ExpandableListView.class);
		((EPExpListAdapter) rows.getExpandableListAdapter()).onChildClick(rows, null, 0, 0, 0);
		// The child at group 0, row 0 is the claimed workshop; tapping it opens its detail with
		// the id in "tid".
		assertEquals("s1005", started(credits).getStringExtra("tid"));
	}

	// ---------------------------------------------------------------- helpers

	private static void at(String conferenceTime) {
		// Robolectric's SystemClock drives the app's clock; GetUtcMs reads the string as
		// conference time.
		SystemClock.setCurrentTimeMillis(EPTime.GetUtcMs(conferenceTime));
	}

	/**
	 * The generic return lets a caller assign the screen to its own type without a cast.
	 */
	private static <T extends Activity> T open(String urn) {
		Activity host = host();
		NorbeRaLaunchFactory.LaunchURN(host, urn);
		// LaunchURN starts the URN's screen from the host; launch builds it from that intent.
		return launch(started(host));
	}

	// The session ids the list shows (all groups)
	private static List<String> ids(Activity activity) {
		// The data source's ids are read group by group, so the result flattens all groups in
		// display order.
		ExpandableListAdapter adapter = find(activity, ExpandableListView.class).getExpandableListAdapter();
		EPDataSource dataSource = ((EPExpListAdapter) adapter).getDataSource();
		List<String> ids = new ArrayList<String>();
		for (int group = 0; group < adapter.getGroupCount(); group++)
			for (int child = 0; child < adapter.getChildrenCount(group); child++)
				ids.add(dataSource.getId(group, child));
		return ids;
	}

	/**
	 * The session detail is an expandable list whose adapter handles the handout buttons and row
	 * taps.
	 */
	private static SessionDetailAdapter adapter(Activity detail) {
		return (SessionDetailAdapter) find(detail, ExpandableListView.class).getExpandableListAdapter();
	}

	// The ids of the records a region of the session detail lists
	private static List<String> ids(Activity detail, Region region) {
		SessionDetailDataSource dataSource = (SessionDetailDataSource) adapter(detail).getDataSource();
		List<String> ids = new ArrayList<String>();
		// Each region is one group of the detail list, so its ordinal picks the group.
		for (int child = 0; child < dataSource.getChildrenCount(region.ordinal()); child++)
			ids.add(dataSource.getTableData(region.ordinal(), child).GetId());
		return ids;
	}

	private static void tap(Activity detail, Region region, int child) {
		ExpandableListView list = find(detail, ExpandableListView.class);
		// child is passed both as the position and as the id.
		adapter(detail).onChildClick(list, null, region.ordinal(), child, child);
	}

	// Taps the filter drawer's row with that title
	private static void clickFilter(Activity activity, String title) {
		ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.drawer_list_view);
		ExpandableListAdapter filters = drawer.getExpandableListAdapter();
		for (int group = 0; group < filters.getGroupCount(); group++) {
			for (int child = 0; child < filters.getChildrenCount(group); child++) {
				// A fresh child view is built only to read its title; it is not the row on screen.
				View row = filters.getChildView(group, child, false, null, drawer);
				if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
					// The packed position is turned into the flat list position that
					// performItemClick expects.
					shadowOf(drawer).performItemClick(drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
					ShadowLooper.idleMainLooper();
					return;
				}
			}
		}
		// Reached only when no row has that title, so a renamed filter fails here by name.
		throw new AssertionError("no filter " + title);
	}

	private static List<String> scheduled() {
		List<String> ids = new ArrayList<String>();
		App.data().getUserProfile().GetFieldArrayFromType("agenda", "schedule", ids);
		// Sorted, so tests compare against ids in sorted order whatever order the profile keeps.
		Collections.sort(ids);
		return ids;
	}

	// The sample event's defines with these set first (first wins), as an updated defines file brings them
	private static void defines(String... nameValues) throws Exception {
		// defines("A", "1") yields "<Defines><Define name="A" value="1"/>"; pairs are read two at
		// a time, so the count must be even.
		StringBuilder set = new StringBuilder("<Defines>");
		for (int i = 0; i < nameValues.length; i += 2)
			set.append("<Define name=\"").append(nameValues[i]).append("\" value=\"").append(nameValues[i + 1]).append("\"/>");
		try (InputStream in = App.getAppContext().getAssets().open("data/defines_0.xml")) {
			// The new defines go in right after the opening tag, ahead of the file's own entries,
			// so they are the ones read first.
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("<Defines>", set);
			App.getManifest().getDefinesXml().parseXmlFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false);
		}
	}

	private void startServer() throws Exception {
		App.getManifest(); // as at the app's start: the manifest makes its event the current one
		server = new EventServer();
		server.start();
		// The user ann with password secret, whom both network tests log in as.
		server.getUserProfiles().addUser("ann", "secret", "Ann", "Lee");
	}

	// The user's schedule on the server, as iCal
	private static String downloadIcs() throws Exception {
		// The download URL comes from the event's defines; the credentials go as request headers.
		HttpURLConnection connection = (HttpURLConnection) new URL(App.data().getDefine("EP_ICS_DOWNLOAD_URL")).openConnection();
		connection.setRequestProperty("username", "ann");
		connection.setRequestProperty("password", "secret");
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// Runs the UI thread until the condition holds (the network runs on threads of its own)
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of a 10 ms sleep and a looper run, so it gives up after about ten
		// seconds of sleeping.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Checks the condition once more, so a timeout fails here with "timed out".
		assertTrue("timed out", condition.call());
	}
}
