package com.norbera.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norbera.attd17.NorbeRaMain;
import com.norbera.common.Activity.EventFindActivity;
import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.SplashActivity;
import com.norbera.common.Manager.AlertDataMgr;
import com.norbera.common.Manifest.ManifestUpdateHandler;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.server.EventServer;
import com.norbera.unittest.UnitTestActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static com.norbera.common.ScreenTestUtil.find;
import static com.norbera.common.ScreenTestUtil.host;
import static com.norbera.common.ScreenTestUtil.launch;
import static com.norbera.common.ScreenTestUtil.started;
import static com.norbera.common.ScreenTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The home page, alerts, data updates, event selection, the app-password gate, links and the
// unit-test screen, as a user meets them on the sample event with the event server stand-in.
@RunWith(RobolectricTestRunner.class)
public class HomeAndUpdateJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context ctx;
	private EventServer server;

	@Before
	public void setUp() throws Exception {
		App.resetData();
		App.getManifest(); // as at the app's start: the sample event is the current one
		ctx = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the storage the app requires
		Field bus = EventBus.class.getDeclaredField("defaultInstance"); // a new bus: screens that earlier tests
		bus.setAccessible(true);                                        // left resumed would take its events
		bus.set(null, null);
		for (int i = 0; server == null; i++) { // on ROOT_DOMAIN's port, which another test run may hold a moment
			try {
				server = new EventServer();
			} catch (BindException e) {
				if (i == 300)
					throw e;
				Thread.sleep(200);
			}
		}
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// The home page shows the current alert, what starts soon, my next session and my new message; the
	// banner ad shows once its image is fetched and opens the exhibitor it advertises.
	@Test
	public void homePageShowsAlertsSessionsMessagesAndBanner() throws Exception {
		at("2017-02-15 10:20");
		UserProfile up = App.data().getUserProfile();
		up.Add("agenda", "schedule", "s1002", "0", "store", "s1002");
		up.AddUserState("u7", "on");
		up.AddWithPerm("nfrom", "message", "from", "u7", UserProfile.GetTime(), "store", "Lunch at noon?");
		Intent intent = NorbeRaLaunchFactory.CreateIntent(ctx, "urn:norbera:all:custom:home-id:home", null); // a home tab's

		String page = page(launch(intent));
		assertTrue(page.contains("<div class=\"alert_title\">Welcome to ATTD 2017</div>"));
		assertTrue(page.contains("<div id=\"UPCOMING_SESSIONS\"><div class=\"home_sessions\"><div class=\"home_session\" data-id=\"s1002\""));
		assertTrue(page.contains("<div id=\"SCHEDULED_SESSIONS\"><div class=\"home_schedule\"><div class=\"home_schedule_item\" data-id=\"s1002\""));
		assertTrue(page.contains("urn:norbera:all:messaging:id:u7&#39;\">" + EPLocal.getString(277) + "</div>"));
		assertTrue(page.contains("<div id=\"TWITTER_FEED\"></div>")); // the server holds no tweets here
		assertFalse(page.contains("banner_img"));

		String banner = "http://127.0.0.1:18642/doc/clients/norbera/attd17/event_images/ad_banner.png";
		runUntil(() -> {
			DownloadLibraryItem item = App.data().getDownloadLibraryManager().getImageLibrary().GetItem(banner);
			return item != null && item.Local();
		});
		HomeCustomIntHtmlViewActivity home = launch(intent);
		String path = App.data().getDownloadLibraryManager().getImageLibrary().GetItem(banner).GetFilePath();
		assertTrue(page(home).contains("<a href=\"urn:norbera:all:alert:id:al2\"><img class=\"banner_img\" src=\"" + path + "\">"));
		WebView web = find(home, WebView.class);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "urn:norbera:all:alert:id:al2");
		assertEquals(ExhibitorDetailActivity.class.getName(), started(home).getComponent().getClassName());
	}

	// alert.zip brings a geofenced and a timed alert: the first notifies when the device enters its circle
	// after its start, the second at its start time; a tap on a notification opens its alert.
	@Test
	public void alertsFromTheServerNotifyByPlaceAndTime() throws Exception {
		at("2017-02-15 07:00");
		ShadowAlarmManager.setAutoSchedule(true);
		AlertDataMgr alerts = App.data().getBackgroundMgr().getAlertDataManager(); // fetches alert.zip
		runUntil(() -> alerts.getAlertDbData().GetAlertTable() != null);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		at("2017-02-15 08:05"); // the geofenced alert starts; the device is not in its circle
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		Location foyer = new Location(LocationManager.GPS_PROVIDER);
		foyer.setLatitude(48.8786);
		foyer.setLongitude(2.2833);
		foyer.setTime(EPTime.GetTimeMs(EPTime.LOC_CONF));
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, foyer);
		PendingIntent proximity = PendingIntent.getBroadcast(ctx, "al4".hashCode(), new Intent(ctx, AlertDataMgr.class), PendingIntent.FLAG_NO_CREATE);
		proximity.send(ctx, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true)); // as the system, on entering
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Welcome to the Congress Centre"), notified(nm));

		at("2017-02-15 12:01");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Lunch is served", "Welcome to the Congress Centre"), notified(nm));

		Notification lunch = shadowOf(nm).getNotification("al3".hashCode());
		NorbeRaMain main = Robolectric.buildActivity(NorbeRaMain.class, shadowOf(lunch.contentIntent).getSavedIntent()).setup().get();
		EPWebActivity shown = launch(started(main));
		assertTrue(shadowOf(find(shown, WebView.class)).getLastLoadDataWithBaseURL().data
				.contains("<h1>Lunch is served</h1><p>Lunch is served in the exhibition hall until 13:30.</p>"));
		assertNull(shadowOf(main).getNextStartedActivity()); // opened once
	}

	// The server publishes a newer build, fetched once off cell data (updates over it are off): back on a
	// screen, the user is asked to update now; the app restarts and the screen shows the new data.
	@Test
	public void newerDataIsOfferedAndShownAfterTheRestart() throws Exception {
		String confid = App.data().getCurrentConfid();
		Intent venue = NorbeRaLaunchFactory.CreateIntent(ctx, "urn:norbera:all:custom:id:venue", null);
		ActivityController<CustomIntHtmlViewActivity> screen = Robolectric.buildActivity(CustomIntHtmlViewActivity.class, venue).setup();
		assertTrue(page(screen.get()).contains("a ten-minute walk"));
		screen.pause();

		File course = tmp.newFile(); // build N+1, with another text on the venue page
		Files.copy(new File(FilesUtil.getFile(confid, "course_0.jet")).toPath(), course.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(course.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE custom SET description = replace(description, 'a ten-minute', 'a five-minute') WHERE mediaid = 'venue'");
		db.close();
		server.getEvent(confid).publish(Collections.singletonMap("course", Files.readAllBytes(course.toPath())));
		ManifestUpdateHandler update = ManifestUpdateHandler.create(confid, App.data().defines().getManifestUrl());
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE)); // on cell data, with
			SettingsHelper.setUpdateOverCellData(false);                                 // updates over it off
			update.start();
			shadowOf(update.getLooper()).idleFor(Duration.ofSeconds(60));
			shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI)); // back on Wi-Fi, a later check
			shadowOf(update.getLooper()).idleFor(Duration.ofMinutes(6)); // the check, the package, the event's files
		} finally {
			update.getLooper().quit();
		}

		screen.resume();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(List.of(EPLocal.getString(3), EPLocal.getString(264), EPLocal.getString(265)), texts(prompt.getWindow().getDecorView()));
		((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = started(screen.get());
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("softRestart", false));

		App.resetData(); // what the splash does on the restart (SplashHandler.setupData)
		assertTrue(page(launch(venue)).contains("a five-minute walk"));
	}

	// Last year's meeting is found by its code and listed among the past events; it is downloaded and
	// switched to; event:parent: brings the app back to the sample event.
	@Test
	public void anotherEventIsFoundSwitchedToAndLeft() throws Exception {
		at("2017-02-15 10:00");
		Activity host = host();
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:event:find:cancel");
		EventFindActivity find = launch(started(host));
		runUntil(() -> new File(FilesUtil.getFile(App.data().getCurrentConfid(), "projects.xml")).exists());
		find(find, EditText.class).setText("attd16");
		find.findViewById(R.id.find_event_button).performClick();
		Intent start = started(find);
		assertEquals("urn:norbera:all:event:start:attd16", start.getStringExtra("url"));

		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:event::");
		EventSelectionActivity events = launch(started(host));
		ExpandableListView list = find(events, ExpandableListView.class);
		assertEquals(List.of(EPLocal.getString(179), EPLocal.getString(180), EPLocal.getString(191), "ATTD 2016", "02/03/2016 - 02/06/2016"),
				texts(list)); // upcoming: none; past: ATTD 2016, available
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("urn:norbera:all:event:id:attd16", started(events).getStringExtra("url"));

		EventDetailActivity detail = launch(start); // event:start downloads the event, then asks to activate it
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(EPLocal.getString(176)));
		Dialog activate = ShadowDialog.getLatestDialog();
		((AlertDialog) activate).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SplashActivity.class.getName(), started(detail).getComponent().getClassName());
		App.resetData(); // the restart
		assertEquals("attd16", App.data().getCurrentConfid());
		assertEquals("ATTD 2016", App.data().getDefine("EP_APP_NAME"));
		assertTrue(texts(launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 0))).contains("Keynotes")); // its first tab

		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:event:parent:");
		Intent next = started(host);
		do { // the splash handles it, or (as the app's first splash) hands it to the tabs, which launch it again
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
			runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
			next = started(splash);
			assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
			if (next.getStringExtra("urn") != null && !next.getStringExtra("urn").isEmpty()) {
				NorbeRaLaunchFactory.LaunchURN(host, next.getStringExtra("urn"));
				next = started(host);
			}
		} while (next.getComponent().getClassName().equals(SplashActivity.class.getName()));
		assertEquals("attd17", App.data().getCurrentConfid());
		assertEquals("ATTD 2017", App.data().getDefine("EP_APP_NAME"));
	}

	// In a gated event the splash asks for the app password; the server refuses a wrong one and it is
	// asked again; the right one opens the app.
	@Test
	public void appPasswordGateOpensOnlyForTheRightPassword() throws Exception {
		File defines = new File(FilesUtil.getFile(App.data().getCurrentConfid(), "defines_0.xml")); // the event's defines, gated
		String gated = new String(Files.readAllBytes(defines.toPath()), StandardCharsets.UTF_8)
				.replace("name=\"EP_APP_PW_SETTING\" value=\"Disabled\"", "name=\"EP_APP_PW_SETTING\" value=\"Enabled\"");
		Files.write(defines.toPath(), gated.getBytes(StandardCharsets.UTF_8));
		App.resetData();
		assertTrue(App.data().defines().userMustAuthenticate());
		server.setAppPassword("attd", "glucose");

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog gate = ShadowDialog.getLatestDialog();
		enterPassword(gate, "attd", "insulin");
		runUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(EPLocal.getString(201), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(gate.isShowing());
		assertNull(shadowOf(splash).peekNextStartedActivity());

		ShadowToast.reset();
		enterPassword(gate, "attd", "glucose");
		runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(EPLocal.getString(200), ShadowToast.getTextOfLatestToast());
		Intent tabs = started(splash);
		assertEquals(MainTabsActivity.class.getName(), tabs.getComponent().getClassName());
		assertFalse(App.data().defines().userMustAuthenticate());

		MainTabsActivity app = launch(tabs); // the menu and search keys keep me in
		app.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		app.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertFalse(app.isFinishing());
		assertFalse(App.data().defines().userMustAuthenticate());
	}

	// Page links open the phone, mail and browser apps and in-app screens; html:post asks to log in, then
	// posts to its page; external:launch starts the app it names.
	@Test
	@Config(shadows = PostRecordingWebView.class)
	public void linksOpenTheirScreensAndApps() throws Exception {
		CustomIntHtmlViewActivity venue = launch(NorbeRaLaunchFactory.CreateIntent(ctx, "urn:norbera:all:custom:id:venue", null));
		WebView web = find(venue, WebView.class);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+33140682222");
		assertEquals("tel:+33140682222", started(venue).getData().toString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@attd17.norbera.example");
		assertEquals("info@attd17.norbera.example", started(venue).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String site = "http://127.0.0.1:18642/doc/clients/norbera/attd17/media/venue.html";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site);
		assertEquals(site, started(venue).getData().toString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "urn:norbera:all:maps::");
		assertEquals(MapEPWebActivity.class.getName(), started(venue).getComponent().getClassName());

		Activity host = host();
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:html:post:url=127.0.0.1:18642/web/booking|user=##USERNAME##");
		Intent post = started(host);
		WebActivity loggedOut = launch(post);
		assertEquals("urn:norbera:all:webview:link:login_login.html", started(loggedOut).getStringExtra("url"));
		login();
		PostRecordingWebView posted = Shadow.extract(find(launch(post), WebView.class));
		assertEquals("https://127.0.0.1:18642/web/booking", posted.url);
		assertEquals("user=ann", new String(posted.data, StandardCharsets.UTF_8));

		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:external:launch:com.example.badges.SCAN");
		Intent external = started(host);
		assertEquals("com.example.badges.SCAN", external.getAction());
		assertTrue(external.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	// The unit-test screen (unittest URN, or the test-mode tab) runs the app's own tests and reports each.
	@Test
	public void unitTestScreenRunsAndReportsTheTests() throws Exception {
		App.getManifest().getLayoutXml().GetLayout().InsertLayoutItem("MainTabsActivity", "Test", "tab_folderclosed", "UnitTest", "");
		Activity host = host(); // as MainTabsActivity in EP_APP_TESTMODE: the Test tab
		int testTab = App.getManifest().getLayoutXml().GetLayout().GetNumLayoutItems() - 1;
		UnitTestActivity tab = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, testTab));
		assertEquals(3, find(tab, ListView.class).getAdapter().getCount()); // the header and the two tests

		login(); // the user profile test syncs with the server
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:unittest::");
		UnitTestActivity screen = launch(started(host));
		ListView list = find(screen, ListView.class);
		assertEquals(3, list.getAdapter().getCount()); // opened again: still each test once
		for (int row = 1; row <= 2; row++)
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		runUntil(() -> result(list, 1) != 0xFFFFFF00 && result(list, 2) != 0xFFFFFF00); // yellow: running

		assertEquals(0xFF00FF00, result(list, 1)); // green: success
		List<String> userProfileTest = texts(list.getAdapter().getView(1, null, list));
		assertEquals("UserProfile Test", userProfileTest.get(0));
		assertTrue(userProfileTest.get(1).endsWith("\nUserProfile Test: Success"));
		assertEquals(0xFF00FF00, result(list, 2));
		assertEquals("Schedule Blocks Test", texts(list.getAdapter().getView(2, null, list)).get(0));
	}

	// Records WebView.postUrl, which the framework's WebView leaves to its (absent) provider
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		String url;
		byte[] data;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			this.url = url;
			this.data = postData;
		}
	}

	private void login() throws Exception {
		server.getUserProfiles().addUser("ann", "secret", "Ann", "Lee");
		App.data().setUsername(UserProfile.LOGIN_IDENTIFIER, "ann");
		App.data().setPassword(UserProfile.LOGIN_IDENTIFIER, "secret");
		App.data().getUserProfile().Sync("");
		runUntil(() -> App.data().getUserProfile().IsLoggedIn());
	}

	private static void enterPassword(Dialog dialog, String user, String password) {
		List<EditText> edits = new ArrayList<EditText>();
		collect(dialog.getWindow().getDecorView(), edits);
		edits.get(0).setText(user);
		edits.get(1).setText(password);
		dialog.getWindow().getDecorView().findViewWithTag("user:ok").performClick();
	}

	private static void collect(View view, List<EditText> edits) {
		if (view instanceof EditText)
			edits.add((EditText) view);
		if (view instanceof ViewGroup)
			for (int idx = 0; idx < ((ViewGroup) view).getChildCount(); idx++)
				collect(((ViewGroup) view).getChildAt(idx), edits);
	}

	// The colour of a test's row on the unit-test screen
	private static int result(ListView list, int row) {
		View view = ((ViewGroup) list.getAdapter().getView(row, null, list)).getChildAt(0);
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	// The texts of the notifications shown, sorted
	private static List<String> notified(NotificationManager nm) {
		List<String> out = new ArrayList<String>();
		for (Notification notification : shadowOf(nm).getAllNotifications())
			out.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Collections.sort(out);
		return out;
	}

	private static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	private static String page(Activity activity) {
		return shadowOf(find(activity, WebView.class)).getLastLoadDataWithBaseURL().data;
	}

	// Sets the clock to this time of the conference's time zone, "yyyy-MM-dd HH:mm"
	private static void at(String dateTime) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone(App.data().getDefine("TIMEZONE")));
		assertTrue(SystemClock.setCurrentTimeMillis(format.parse(dateTime).getTime()));
	}

	// Runs the main looper, its clock 0.1 s a step, until the condition holds (downloads answer on other threads)
	private static void runUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 600);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
