/*
 * Robolectric tests that walk the speaker, attendee, exhibitor and map screens of the sample
 * event. Each test opens a screen by its tab layout index through
 * NorbeRaLaunchFactory.CreateLayoutIntent or by a URN. It then reads the intent each click started
 * through ScreenTestUtil.started and launches that intent as the next screen. The user profile is
 * shared state: tests write likes, filters and the login status into it before or between steps,
 * and assertions read it back. Web map screens are driven by calling the page's JavaScript
 * interface directly (submit). The test then parses the javascript: URL the app loads in reply
 * (sentData).
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.Activity.AttendeeListActivity;
import com.norbera.common.Activity.ExhibitorListActivity;
import com.norbera.common.Activity.SpeakerListActivity;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.View.EPExpListView;
import com.norbera.common.View.SpeakerItemView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static com.norbera.common.ScreenTestUtil.click;
import static com.norbera.common.ScreenTestUtil.find;
import static com.norbera.common.ScreenTestUtil.host;
import static com.norbera.common.ScreenTestUtil.launch;
import static com.norbera.common.ScreenTestUtil.started;
import static com.norbera.common.ScreenTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Jobs 12-15 on the sample event: speakers, attendees, exhibitors and maps, from the tabs and the URNs.
@RunWith(RobolectricTestRunner.class)
public class PeopleAndMapsJobsTest {

	/**
	 * Runs before every test, so each test starts from the sample event's data rather than
	 * whatever an earlier test wrote into the profile; blockAttendees repeats the same
	 * reset-then-manifest pair to reload edited defines.
	 */
	@Before
	public void setUp() {
		App.resetData();
		App.getManifest(); // as at the app's start: the sample event is the current one
	}

	// Speakers tab: the list, then a speaker's sessions, media and handouts (like, notes, url, email).
	@Test
	public void speakerListOpensASpeakerWithSessionsMediaAndHandouts() {
		Activity host = host();
		// Layout index 2 yields the SpeakerListActivity; the asserted names are read from every
		// group in order by names().
		SpeakerListActivity list = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 2));
		ExpandableListView rows = find(list, EPExpListView.class);
		assertEquals(Arrays.asList("Anna Berg", "Carlos Diaz", "Emma Fischer", "Giorgio Hale", "Ines Jansen", "Karl Lund"), names(rows));

		// Group 0, child 4 is the fifth name above, Ines Jansen, hence the tid p5 checked next.
		clickChild(rows, 0, 4);
		Intent intent = started(list);
		assertEquals("p5", intent.getStringExtra("tid"));
		SpeakerDetailActivity ines = launch(intent);
		ListView detail = find(ines, ListView.class);
		// rowTitles keeps only the listed titles in display order, so this checks both that each
		// row is present and that the header, section and rows come in this order.
		assertEquals(Arrays.asList("Ines Jansen", "Sessions", "Keynote: Digital Health and Diabetes", "Digital Health Keynote Slides"),
				rowTitles(detail, "Ines Jansen", "Sessions", "Keynote: Digital Health and Diabetes", "Digital Health Keynote Slides"));

		clickRow(detail, "Keynote: Digital Health and Diabetes");
		assertEquals("s2001", started(ines).getStringExtra("tid"));
		clickRow(detail, "Digital Health Keynote Slides");
		assertEquals(SlidesActivity.class.getName(), started(ines).getComponent().getClassName());

		// A like returns 1 and must land in the profile under speakers/like with the speaker's
		// tid.
		assertEquals(1, ines.onHandoutButtonClick("like", 0, 0));
		assertTrue(App.data().getUserProfile().ItemExists("speakers", "like", "p5"));
		// Discards any intents queued so far, so the started() call after the notes click reads
		// the intent from that click.
		drain(ines);
		ines.onHandoutButtonClick("notes", 0, 0);
		assertEquals(NotesViewActivity.class.getName(), started(ines).getComponent().getClassName());
		ines.onHandoutButtonClick("url", 0, 0);
		assertEquals("https://digitalcare.example.org/", started(ines).getDataString());
		ines.onHandoutButtonClick("email", 0, 0);
		// The started intent carries the mail intent inside EXTRA_INTENT, the way a chooser wraps
		// it, so the address is read from the inner intent.
		Intent email = started(ines).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ines.jansen@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// the same speaker reached by an intent built from the URN (tab url, notification)
		SpeakerDetailActivity anna = launch(NorbeRaLaunchFactory.CreateIntent(host, "urn:norbera:all:speakers:id:p1", null));
		assertTrue(texts(anna).contains("Opening Keynote: Closing the Loop"));
		// Logged in before messaging, so the message handout goes straight to EPMessagingActivity;
		// the attendee test shows the logged-out path, which opens the login page.
		App.data().getUserProfile().AddWithSystem("system", "uplogin", "status", "loggedin");
		anna.onHandoutButtonClick("message", 0, 0); // she is a user of the app
		Intent message = started(anna);
		assertEquals(EPMessagingActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("u1001", message.getStringExtra("userid"));

		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:speakers:id:p99"); // a stale link
		// The speaker screen launched for an unknown id must finish itself at once and leave the
		// toast checked below.
		assertTrue(launch(started(host)).isFinishing());
		assertEquals("Invalid Speaker", ShadowToast.getTextOfLatestToast());
	}

	// With EP_BLOCK_ATTENDEES the attendee list asks for the login and shows the list only once logged in.
	@Test
	public void attendeeListIsShownOnlyAfterTheLoginItAsksFor() throws Exception {
		// Must run before the activity is built, because the block define is read from the
		// reloaded defines.
		blockAttendees();
		// Built through an ActivityController instead of launch so the same instance can be paused
		// and resumed after the login.
		ActivityController<AttendeeListActivity> controller = Robolectric.buildActivity(AttendeeListActivity.class,
				NorbeRaLaunchFactory.CreateLayoutIntent(host(), 4)).setup();
		AttendeeListActivity list = controller.get();
		assertEquals("urn:norbera:all:webview:link:login_login.html", started(list).getStringExtra("url"));
		assertTrue(list.getWindow().getDecorView().findViewWithTag("login").isShown());

		App.data().getUserProfile().AddWithSystem("system", "uplogin", "status", "loggedin");
		// The pause/resume cycle makes the activity look at the login status again; the login view
		// must then be hidden and the list filled.
		controller.pause().resume();
		assertFalse(list.getWindow().getDecorView().findViewWithTag("login").isShown());
		assertEquals(Arrays.asList("Laura Meyer", "Marco Neri", "Nora Olsen", "Pierre Roux", "Sofia Tanaka"),
				names(find(list, EPExpListView.class)));
	}

	// Attendees tab: rows carry monograms, and my filter of speakers leaves them be; an attendee opens from the
	// list and from members:id, and can be messaged.
	@Test
	public void attendeeOpensFromTheListAndTheUrnAndCanBeMessaged() {
		// A speakers filter stored in the profile; the row check below proves it does not narrow
		// the attendee list.
		App.data().getUserProfile().Add("speakers", "filter", "metaid1", "0", "store", "Faculty");
		Activity host = host();
		AttendeeListActivity list = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 4));
		ExpandableListView rows = find(list, EPExpListView.class);
		// visibleTexts skips hidden and empty views, so "L" and "M" are the monogram letters shown
		// ahead of the name, title and institution.
		assertEquals(Arrays.asList("L", "M", "Laura Meyer", "Diabetes Nurse", "St. Mary Hospital"), visibleTexts(childView(rows, 0, 0)));

		clickChild(rows, 0, 0);
		AttendeeDetailActivity laura = launch(started(list));
		assertTrue(texts(laura).contains("Laura Meyer"));

		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:members:id:a2");
		AttendeeDetailActivity marco = launch(started(host));
		assertTrue(texts(marco).contains("Marco Neri"));

		marco.onHandoutButtonClick("message", 0, 0);                    // logged out: the login page first
		assertEquals("urn:norbera:all:webview:link:login_login.html", started(marco).getStringExtra("url"));
		App.data().getUserProfile().AddWithSystem("system", "uplogin", "status", "loggedin");
		marco.onHandoutButtonClick("message", 0, 0);
		Intent message = started(marco);
		assertEquals(EPMessagingActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("u1002", message.getStringExtra("userid"));
	}

	// Exhibitors: the metaid prefilter; the tab grouped by type, its search and its filter drawer's Starred.
	@Test
	public void expoListNarrowsByPrefilterSearchAndStarredFilter() {
		ExhibitorsViewActivity devices = launch(NorbeRaLaunchFactory.CreateIntent(host(), "urn:norbera:all:exhibitors:filter:metaid1=Devices", null));
		// The prefilter heading is the localized string 540 followed by the filter value.
		assertTrue(texts(devices).contains(EPLocal.getString(540) + ": Devices"));
		// groupsAndNames drops groups with no rows, so only the two groups holding a Devices
		// exhibitor appear.
		assertEquals(Arrays.asList("Sponsors", "Acme Medical", "Exhibitors", "PumpWorks"), groupsAndNames(find(devices, ExpandableListView.class)));

		ExhibitorsViewActivity expo = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host(), 3));
		ExpandableListView rows = find(expo, ExpandableListView.class);
		assertEquals(Arrays.asList("Sponsors", "Acme Medical", "GlucoTech", "Exhibitors", "DataCare", "PumpWorks"), groupsAndNames(rows));

		expo.onSearchBarButtonClick("ok", "pump");
		// Idles the main looper so any work the search posts runs before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Exhibitors", "PumpWorks"), groupsAndNames(rows));
		// Clearing the search restores the full list, so the Starred filter below is applied to
		// all four exhibitors.
		expo.onSearchBarButtonClick("cancel", "");

		// Starring o4 is what leaves DataCare as the only row once the Starred filter is applied.
		App.data().getUserProfile().Add("exhibitors", "like", "o4", "0", "store", "o4");
		click(expo, "results:filter");
		clickChild((ExpandableListView) expo.findViewById(R.id.drawer_list_view), 0, 0);    // Starred
		// The drawer choice takes effect only when filter_done is clicked.
		expo.findViewById(R.id.filter_done).performClick();
		assertEquals(Arrays.asList("Exhibitors", "DataCare"), groupsAndNames(rows));
	}

	// An exhibitor from the list: sessions, media, handouts (map to the booth, like, notes, url, email) and a meeting.
	@Test
	public void exhibitorLocatesItsBoothAndBooksAMeeting() throws Exception {
		Activity host = host();
		ExhibitorsViewActivity expo = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 3));
		// Group 1 is Exhibitors and its child 1 is PumpWorks, per the order asserted in the list
		// test (DataCare, PumpWorks).
		clickChild(find(expo, ExpandableListView.class), 1, 1);
		ExhibitorDetailActivity pumps = launch(started(expo));
		ListView detail = find(pumps, ListView.class);
		assertEquals(Arrays.asList("PumpWorks", "Booth 3", "Media", "Sessions", "Insulin Pump Hands-on Workshop"),
				rowTitles(detail, "PumpWorks", "Booth 3", "Media", "Sessions", "Insulin Pump Hands-on Workshop"));
		clickRow(detail, "Insulin Pump Hands-on Workshop");
		assertEquals("s1005", started(pumps).getStringExtra("tid"));
		// The item right after the Media header row is the demo video; the click passes only a
		// position, no view.
		detail.performItemClick(null, row(detail, "Media") + 1, 0);     // the demo video under Media
		assertEquals("video/mp4", started(pumps).getType());

		pumps.onHandoutButtonClick("like", 0, 0);
		assertTrue(App.data().getUserProfile().ItemExists("exhibitors", "like", "o3"));
		drain(pumps);
		pumps.onHandoutButtonClick("url", 0, 0);
		assertEquals("https://pumpworks.example.org/", started(pumps).getDataString());
		pumps.onHandoutButtonClick("email", 0, 0);
		Intent email = started(pumps).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@pumpworks.example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		pumps.onHandoutButtonClick("map", 0, 0);
		// The map handout opens a web map whose page script is seeded with the booth as pinLoc.
		MapEPWebActivity booth = launch(started(pumps));
		assertTrue(page(booth).contains("var pinLoc = 'Booth 3';"));
		// Plays the page's pindrop request; the app answers with pins keyed "0", "1", … under
		// "pindrop", each carrying a title, a link back to the exhibitor and coordinates.
		submit(booth, "{urn:'urn:norbera:all:webview:action:map_pindrop', pinLoc:'Booth 3'}");
		JSONObject pin = sentData(booth).getJSONObject("pindrop").getJSONObject("0");
		assertEquals("PumpWorks", pin.getString("title"));
		assertEquals("urn:norbera:all:exhibitors:id:o3", pin.getString("link"));
		assertEquals("150", pin.getString("x"));

		// The add_meeting URN opens the date-time screen already filled with the exhibitor's name
		// and booth.
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:add_meeting:exhibitor_id:o3");
		DateTimeActivity meeting = launch(started(host));
		assertTrue(texts(meeting).containsAll(Arrays.asList("PumpWorks", "Booth 3")));
		click(meeting, "results:done");
		ArrayList<String> days = new ArrayList<String>();
		// Collects the distinct pschedule days starting from the event start date; exactly one day
		// means the done click stored the meeting.
		App.data().getUserProfile().GetDistinctFieldArrayFromType("pschedule", App.data().getDefine("EP_START_DATE"), days);
		assertEquals(1, days.size());
	}

	// exhibitors:id with several ids opens the older list with only those exhibitors.
	@Test
	public void exhibitorIdListShowsOnlyThoseExhibitors() {
		Activity host = host();
		// Ids are separated by "|"; o1 and o3 are Acme Medical and PumpWorks, each shown under its
		// own type group.
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:exhibitors:id:o1|o3");
		ExhibitorListActivity list = launch(started(host));
		assertEquals(Arrays.asList("Sponsors", "Acme Medical", "Exhibitors", "PumpWorks"), groupsAndNames(find(list, EPExpListView.class)));
	}

	// Maps tab: the index lists both maps; picking one shows it; a session's room is located with a pin.
	@Test
	public void mapIndexOpensAMapAndLocatesASessionRoom() throws Exception {
		Activity host = host();
		// Layout index 5 yields the map index page, read back from the HTML last passed to
		// loadDataWithBaseURL.
		MapEPWebActivity index = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 5));
		assertTrue(page(index).contains("<div class=\"desc\">Congress Centre</div>"));
		assertTrue(page(index).contains("<div class=\"desc\">Exhibition Hall</div>"));

		// Plays the page's link to the map view with the chosen map, which starts a new
		// MapEPWebActivity.
		submit(index, "{urn:'urn:norbera:all:webview:link:ep_map_view.html', map_image:'Congress Centre'}");
		MapEPWebActivity map = launch(started(index));
		assertTrue(page(map).contains("<title>Congress Centre</title>"));
		// A map opened from the index starts with the resize action, not a pin drop.
		assertTrue(page(map).contains("var initAction = 'resize';"));

		// A session room resolves to the map that holds it, Congress Centre here.
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:mapview:agenda_location:Room 102");
		MapEPWebActivity room = launch(started(host));
		assertTrue(page(room).contains("<title>Congress Centre</title>"));
		submit(room, "{urn:'urn:norbera:all:webview:action:map_pindrop', pinLoc:'Room 102'}");
		JSONObject pin = sentData(room).getJSONObject("pindrop").getJSONObject("0");
		assertEquals("Room 102", pin.getString("location"));
		// The room pin links to every session held in Room 102, joined by "|".
		assertEquals("urn:norbera:all:agenda:id:s1005|s2002|s2003|s2004", pin.getString("link"));
		assertEquals("420", pin.getString("y"));
	}

	// On the Expo map, the starred exhibitors are the pins (ExhibitorTable.GetLocationInfoFromRegionWhereIn).
	@Test
	public void expoMapPinsTheStarredExhibitors() throws Exception {
		App.data().getUserProfile().Add("exhibitors", "like", "o2", "0", "store", "o2");
		// The map tab of the exhibitors screen renders the Exhibition Hall page.
		ExhibitorsViewActivity expo = launch(NorbeRaLaunchFactory.CreateIntent(host(), "urn:norbera:all:exhibitors:tab:map", null));
		assertTrue(page(expo).contains("<title>Exhibition Hall</title>"));
		// A resize with a zero-length region; the reply must still hold exactly one pin, the
		// starred o2.
		submit(expo, "{urn:'urn:norbera:all:webview:action:map_resize', mapName:'Exhibition Hall', region:{minX:0, minY:0, xLen:0, yLen:0}}");
		JSONObject pins = sentData(expo).getJSONObject("resize");
		assertEquals(1, pins.length());
		assertEquals("GlucoTech", pins.getJSONObject("0").getString("title"));
		assertEquals("Booth 2", pins.getJSONObject("0").getString("location"));
	}

	// ----- helpers -----

	private static View childView(ExpandableListView list, int group, int child) {
		// Builds a new child view from the adapter with no view to reuse, so the result does not
		// depend on what is on screen.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	// The name on each person row, group after group
	private static List<String> names(ExpandableListView list) {
		List<String> out = new ArrayList<String>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++)
			for (int child = 0; child < adapter.getChildrenCount(group); child++)
				out.add(((TextView) childView(list, group, child).findViewById(SpeakerItemView.NAME_TV_ID)).getText().toString());
		return out;
	}

	// Each non-empty group title followed by its rows' names
	private static List<String> groupsAndNames(ExpandableListView list) {
		List<String> out = new ArrayList<String>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			if (adapter.getChildrenCount(group) == 0)
				continue;
			// The first text of the header view is taken as the group title.
			out.add(texts(adapter.getGroupView(group, true, null, list)).get(0));
			for (int child = 0; child < adapter.getChildrenCount(group); child++)
				out.add(texts(childView(list, group, child)).get(0));
		}
		return out;
	}

	private static void clickChild(ExpandableListView list, int group, int child) {
		// The group must be expanded first; otherwise the child has no flat list position.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(childView(list, group, child), flat, 0);
	}

	// The given titles, in the order the detail screen's rows show them
	private static List<String> rowTitles(ListView list, String... titles) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int row = 0; row < adapter.getCount(); row++)
			for (String text : texts(adapter.getView(row, null, list)))
				if (Arrays.asList(titles).contains(text) && !out.contains(text))
					out.add(text);
		return out;
	}

	private static int row(ListView list, String title) {
		for (int row = 0; row < list.getAdapter().getCount(); row++)
			if (texts(list.getAdapter().getView(row, null, list)).contains(title))
				return row;
		// Failing with the missing title makes a changed detail layout show up by name in the test
		// report.
		throw new AssertionError("no row " + title);
	}

	private static void clickRow(ListView list, String title) {
		// A null view is passed because the detail list handles a click by its position alone.
		list.performItemClick(null, row(list, title), 0);
	}

	private static List<String> visibleTexts(View row) {
		List<String> out = new ArrayList<String>();
		visibleTexts(row, out);
		return out;
	}

	private static void visibleTexts(View view, List<String> out) {
		// A hidden view ends the walk for its whole subtree, so texts inside a hidden container
		// are skipped too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof android.view.ViewGroup)
			for (int idx = 0; idx < ((android.view.ViewGroup) view).getChildCount(); idx++)
				visibleTexts(((android.view.ViewGroup) view).getChildAt(idx), out);
	}

	private static void drain(Activity activity) {
		// Pops started intents until the queue is empty.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}

	private static String page(Activity activity) {
		return shadowOf(find(activity, WebView.class)).getLastLoadDataWithBaseURL().data;
	}

	// What the page's script hands to the app (JSListener.RetrieveData)
	private static void submit(Activity activity, String json) throws Exception {
		// Fetches the object the WebView registered as "JSListener" and calls it the way page
		// script would, then runs the posted main-looper work.
		EPWebView.ExternalJSListener js = (EPWebView.ExternalJSListener) shadowOf(find(activity, WebView.class)).getJavascriptInterface("JSListener");
		js.RetrieveData(new JSONObject(json).toString());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The pins the app sent back to the page: javascript: SendData('<json>')
	private static JSONObject sentData(Activity activity) throws Exception {
		String url = shadowOf(find(activity, WebView.class)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript: SendData('"));
		// Strips the prefix and the trailing "')" (two characters); for "javascript:
		// SendData('{"a":1}')" this yields {"a":1}.
		return new JSONObject(url.substring("javascript: SendData('".length(), url.length() - 2));
	}

	// The event's defines as an update would bring them, with the attendee list blocked
	private static void blockAttendees() throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data/defines_0.xml");
		// The \A delimiter makes the whole stream one token, so next() returns the file's full
		// text.
		String defines = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		// The edited copy is written to the path FilesUtil.getFile gives for "attd17" and
		// defines_0.xml, creating its folders first.
		File local = new File(FilesUtil.getFile("attd17", "defines_0.xml"));
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), defines.replace("name=\"EP_BLOCK_ATTENDEES\" value=\"false\"",
				"name=\"EP_BLOCK_ATTENDEES\" value=\"true\"").getBytes(StandardCharsets.UTF_8));
		// Reloading the data and manifest makes the edited defines take effect; the assertion
		// confirms the block is on before the test goes on.
		App.resetData();
		App.getManifest();
		assertEquals("true", App.data().getDefine("EP_BLOCK_ATTENDEES"));
	}
}
