/*
 * Robolectric tests that drive the app's screens end to end against an EventServer started before
 * each test and stopped after it. Screens are opened through NorbeRaLaunchFactory, and the intents
 * each screen starts are followed with ScreenTestUtil. Web pages are driven by calling the
 * WebView's JSListener interface (submit) or its WebViewClient (follow) directly instead of
 * running page script. Server answers arrive on background threads, so the tests run the main
 * looper in waitFor loops until a page holds some text (waitPage) or a UserProfile reports its
 * sync has ended (syncs). Other devices are separate UserProfile objects with their own database
 * names, synced through syncAs, which first writes the credentials into App.data().
 */
package com.norbera.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.SettingsHelper;
import com.norbera.common.View.EPImageView;
import com.norbera.server.EventServer;
import com.norbera.server.TwitterSearchHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.norbera.common.ScreenTestUtil.find;
import static com.norbera.common.ScreenTestUtil.host;
import static com.norbera.common.ScreenTestUtil.launch;
import static com.norbera.common.ScreenTestUtil.started;
import static com.norbera.common.ScreenTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Jobs 23-30: account, profile, networking, contacts and QR, sharing, Twitter, settings and about.
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	/**
	 * A fresh server for each test; addUser on its profiles returns the new user's id, which the
	 * tests compare with GetMyId and pass as message and block targets.
	 */
	private EventServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before the server starts, so each test begins from reset app data and with the
		// manifest loaded.
		App.resetData();
		App.getManifest();
		// Later ShadowSystemClock.advanceBy calls move on from this point, so items written after
		// an advance get later times than those written before it.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()); // the items' times
		server = new EventServer();
		server.start();
	}

	/**
	 * Runs even when a test fails, so a test's server never outlives that test.
	 */
	@After
	public void tearDown() {
		server.stop();
	}

	// Logged out, the Network tab asks to log in ("Later" closes the ask) and its "Log in" bar opens the login page;
	// a wrong password is refused, the right one logs in; Settings > Data Sync logs out, registers and switches user.
	@Test
	public void accountLogInLogOutRegisterAndSwitchUser() throws Exception {
		// Only the server knows this user at first; the device learns of it through the login page
		// below.
		String ann = server.getUserProfiles().addUser("ann", "secret", "Ann", "Lee");
		// The same profile object is checked after the login, logout and switch below, so each of
		// those steps must change the state of this existing object.
		UserProfile up = App.data().getUserProfile();
		Activity host = host();
		// While logged out, opening this screen at once starts a login prompt, which
		// started(network) takes from the queue of started intents.
		NetworkActivity network = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 9));
		EPWebActivity kickoff = launch(started(network));
		// The "later" action must close the prompt without logging in.
		submit(kickoff, "{urn:'urn:norbera:all:webview:action:ep_up_later'}");
		assertTrue(kickoff.isFinishing());
		// clickText climbs from the text's view to the nearest parent with a click listener,
		// because the bar's label itself may take no clicks.
		ScreenTestUtil.clickText(network, EPLocal.getString(136));
		EPWebActivity login = launch(started(network));
		// The login page opened from the bar shows its log-in-to-access error block as soon as it
		// loads.
		assertTrue(page(login).contains("$('.error_logintoaccess').show()"));

		// The server checks the password on a background thread, so the refusal shows on the page
		// only after waitPage has run the looper long enough.
		submit(login, "{urn:'urn:norbera:all:webview:action:ep_up_login', username:'ann', password:'wrong'}");
		waitPage(login, "$('.error_badlogin').show()");
		submit(login, "{urn:'urn:norbera:all:webview:action:ep_up_login', username:'ann', password:'secret'}");
		waitPage(login, EPLocal.getString(406));
		// After the right password the shared profile is logged in and carries the id the server
		// gave this user.
		assertTrue(up.IsLoggedIn());
		assertEquals(ann, up.GetMyId());

		// Opened straight from the launch factory, not from the Network screen, so no earlier page
		// state is carried over.
		EPWebActivity settings = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 11));
		submit(settings, "{urn:'urn:norbera:all:webview:action:ep_up_settings'}");
		// The settings action opens a separate logout page, which shows the logged-in username in
		// bold.
		EPWebActivity logout = launch(started(settings));
		assertTrue(page(logout).contains("<b>ann</b>"));
		submit(logout, "{urn:'urn:norbera:all:webview:action:ep_up_logout_sync'}");
		waitPage(logout, "$('.display_loggedout').show()");
		assertFalse(up.IsLoggedIn());

		// follow loads the link inside the same activity, so the submits that come next still go
		// to the logout screen's WebView.
		follow(logout, "urn:norbera:all:webview:link:login_registration.html");
		// The first registration reuses a username the server already has and must be refused; the
		// second uses a new one and must log the device in.
		submit(logout, "{urn:'urn:norbera:all:webview:action:ep_up_registration', first:'Bob', last:'Ray', username:'ann', password:'pw'}");
		waitPage(logout, "$('.error_register').show()");
		submit(logout, "{urn:'urn:norbera:all:webview:action:ep_up_registration', first:'Bob', last:'Ray', username:'bob', password:'pw'}");
		waitPage(logout, EPLocal.getString(406));
		assertTrue(up.IsLoggedIn());

		// The switch-user page names the user just registered; switching logs out and brings back
		// the password form.
		follow(logout, "urn:norbera:all:webview:link:login_switchuser.html");
		assertTrue(page(logout).contains("<b>bob</b>"));
		submit(logout, "{urn:'urn:norbera:all:webview:action:ep_up_switchuser'}");
		waitPage(logout, "name=\"password\"");
		assertFalse(up.IsLoggedIn());
	}

	// The profile shows my name; a camera photo (the screen recreated meanwhile) goes to the image host and becomes
	// my photo; visibility off and on.
	@Test
	public void myProfilePhotoAndVisibility() throws Exception {
		// Adds the user on the server and syncs the app's own profile with that user's
		// credentials, so the profile screen opens logged in.
		login("ann", "secret", "Ann", "Lee");
		UserProfile up = App.data().getUserProfile();
		// Gives the emulated device a camera, so the photo flow below can go on to start a camera
		// intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Activity host = host();
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:userprofile::", null);
		// Built through an ActivityController instead of launch so that the same screen can be
		// recreated further down.
		ActivityController<UserProfileActivity> profileScreen = Robolectric.buildActivity(UserProfileActivity.class, started(host)).setup();
		UserProfileActivity profile = profileScreen.get();
		assertTrue(ScreenTestUtil.texts(profile).contains("Ann Lee"));

		// Tapping the photo opens a dialog; its positive button is the one that starts the camera.
		find(profile, EPImageView.class).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent camera = started(profile);
		// The screen is rebuilt while the camera is out, and the result is delivered to the new
		// instance, so this checks that the photo flow survives the rebuild.
		profile = profileScreen.recreate().get();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen named the file it wants through EXTRA_OUTPUT; a red 300 by 200 JPEG is
		// written there as a camera app would.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// The original camera intent is passed back so the result matches the request the screen
		// made.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload and the profile update run off the main thread, so the test waits until the
		// photo item exists.
		waitFor(() -> up.ItemExists("user", "profile", "photo"));
		String link = up.GetItem("user", "profile", "photo").GetVal();
		// The stored link points at the local server's image path, which shows the upload went
		// through EventServer.
		assertTrue(link.startsWith(server.getUrl() + "imgur/")); // the stand-in's copy
		// The user data read back for my own id must carry the same image link.
		UserData me = new UserData();
		assertTrue(up.GetUserDataFromId(up.GetMyId(), me));
		assertEquals(link, me.GetImage());

		// find returns the first ToggleButton in depth-first view order; it starts checked and
		// each click flips the stored state between hide and avail.
		ToggleButton visible = find(profile, ToggleButton.class);
		assertTrue(visible.isChecked());
		visible.performClick();
		assertEquals("hide", up.GetItem("user", "profile", "state").GetVal());
		visible.performClick();
		assertEquals("avail", up.GetItem("user", "profile", "state").GetVal());
	}

	// The Network tab lists the attendees who show their profile; a message goes to Bob, his answer comes back
	// with a notice that opens the conversation; blocking Bob hides it.
	@Test
	public void networkMessagingAndBlocking() throws Exception {
		// This id is used later as the sender of the answer and as the user to block.
		String bob = server.getUserProfiles().addUser("bob", "pw", "Bob", "Ray");
		server.getUserProfiles().addUser("carol", "pw", "Carol", "Hidden");
		// A second device with its own database, synced once before its change and once after, so
		// the hide state reaches the server before the app's user syncs.
		UserProfile carolPhone = new UserProfile("carol.db");
		syncAs(carolPhone, "carol", "pw");
		carolPhone.AddWithPerm("disc", "user", "profile", "state", "0", "store", "hide");
		syncAs(carolPhone, "carol", "pw");
		// Logged in last, so App.data() ends up holding this user's credentials.
		String ann = login("ann", "secret", "Ann", "Lee");
		UserProfile up = App.data().getUserProfile();

		NetworkActivity network = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host(), 9));
		// Logged in, the Network screen must not start the login prompt.
		assertNull("no login prompt when logged in", shadowOf(network).getNextStartedActivity());
		ListView list = find(network, ListView.class);
		// Three users exist, but one has hidden its profile, so two rows remain.
		assertEquals(2, list.getAdapter().getCount()); // Ann and Bob; Carol is hidden
		// A fresh row view from the adapter is clicked at position 1, the second listed attendee.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The controller is kept so the chat can be paused once the message is sent.
		ActivityController<EPMessagingActivity> chatScreen = Robolectric.buildActivity(EPMessagingActivity.class, started(network)).setup();
		EPMessagingActivity chat = chatScreen.get();
		((EditText) chat.getWindow().getDecorView().findViewWithTag("text")).setText("Lunch at noon?");
		// syncs registers its handler before the tap, so the sync the send starts cannot end
		// unseen.
		syncs(up, () -> ScreenTestUtil.click(chat, "ok"));
		// Pausing takes the chat out of the foreground before the answer arrives; the test then
		// expects that answer as a notification.
		chatScreen.pause();

		// One minute later, the answer written next gets a later time than the question, which the
		// order check below relies on.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		UserProfile bobPhone = new UserProfile("bob.db");
		syncAs(bobPhone, "bob", "pw");
		ArrayList<String> vals = new ArrayList<String>();
		// GetMessages fills the first list with the texts of the messages from the given user; the
		// other three lists are not checked.
		bobPhone.GetMessages(ann, vals, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
		assertEquals("[Lunch at noon?]", vals.toString());
		// The answer is stored on the other device, addressed to the app's user and sent from that
		// device's user.
		bobPhone.AddWithPermForUser(ann, "nfrom", "message", "from", bob, UserProfile.GetTime(), "store", "Yes, at the cafe");
		syncAs(bobPhone, "bob", "pw");

		// The other device's syncs overwrote the credentials in App.data(), so the app's own
		// profile syncs again with its own user to fetch the answer.
		syncAs(up, "ann", "secret");
		// The first notification posted must name the sender.
		Notification notice = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Bob Ray", shadowOf(notice).getContentText());
		Activity host = host();
		// The notification's saved intent carries a urn extra; launching that urn reopens the
		// conversation.
		NorbeRaLaunchFactory.LaunchURN(host, shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("urn"), null);
		EPMessagingActivity again = launch(started(host));
		List<String> shown = ScreenTestUtil.texts(again);
		// Both messages are shown, the question above the answer.
		assertTrue(shown.indexOf("Lunch at noon?") >= 0 && shown.indexOf("Lunch at noon?") < shown.indexOf("Yes, at the cafe"));

		// The block button asks for confirmation in a dialog; only the positive button blocks.
		ScreenTestUtil.click(again, "user:block");
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(UserProfileHelper.isUserBlocked(up, bob));
		// Once blocked, the conversation list is empty and the blocked notice is shown instead.
		assertEquals(0, find(again, ListView.class).getAdapter().getCount());
		assertEquals(View.VISIBLE, again.getWindow().getDecorView().findViewWithTag("blocked_view").getVisibility());
	}

	// A session's comment button opens its comments; Ann's comment reaches Bob, whose comment she then sees.
	@Test
	public void sessionComments() throws Exception {
		server.getUserProfiles().addUser("bob", "pw", "Bob", "Ray");
		login("ann", "secret", "Ann", "Lee");
		UserProfile up = App.data().getUserProfile();
		Activity host = host();
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:agenda:id:s1001", null);
		SessionDetailActivity session = launch(started(host));
		// Stands for a tap on the comment button of the first child of the first group in the
		// session's expandable list.
		session.getExpListAdapter().onHandoutButtonClick("comment", 0, 0);
		ActivityController<EPCommentingActivity> commentScreen = Robolectric.buildActivity(EPCommentingActivity.class, started(session)).setup();
		EPCommentingActivity comments = commentScreen.get();
		assertTrue(ScreenTestUtil.texts(comments).contains(EPLocal.getString(325))); // Comments
		((EditText) comments.getWindow().getDecorView().findViewWithTag("text")).setText("Great keynote");
		// The send starts a sync; the test waits for that round trip to end before the other
		// device reads.
		syncs(up, () -> ScreenTestUtil.click(comments, "ok"));

		// Moves the clock on so the reply is newer than the first comment.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		UserProfile bobPhone = new UserProfile("bob.db");
		syncAs(bobPhone, "bob", "pw");
		ArrayList<Map<String, String>> seen = new ArrayList<Map<String, String>>();
		// GetComments returns how many comments it found and fills one map per comment, its text
		// under "val".
		assertEquals(1, bobPhone.GetComments("agenda", "s1001", seen));
		assertEquals("Great keynote", seen.get(0).get("val"));
		bobPhone.AddWithPerm("disc", "agenda", "comment", "s1001", UserProfile.GetTime(), "store", "Agreed");
		syncAs(bobPhone, "bob", "pw");

		// After the app's profile pulls the reply, the comments screen that is still open must
		// list both comments without being relaunched.
		syncs(up, () -> up.Sync("disc"));
		assertEquals(2, find(comments, ListView.class).getAdapter().getCount());
	}

	// Share Contact asks for my card first; the QR tab scans a session's URN, a web address and a card with a web
	// address (kept with a note), lists them newest first and sends my card; Contacts lists the card received.
	@Test
	public void contactsAndQrCodes() throws Exception {
		// The QR screens below need a camera on the emulated device.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Activity host = host();
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:sharecontact::", null);
		ActivityController<ShareContactActivity> shareScreen = Robolectric.buildActivity(ShareContactActivity.class, started(host)).setup();
		// With no card of my own yet, the share screen's button first opens the card editor.
		ScreenTestUtil.click(shareScreen.get(), "qr");
		Intent edit = started(shareScreen.get());
		assertEquals("0", edit.getStringExtra("id")); // my own card
		ContactActivity card = launch(edit);
		View form = card.getWindow().getDecorView();
		((EditText) form.findViewWithTag("first")).setText("Ann");
		((EditText) form.findViewWithTag("last")).setText("Lee");
		((EditText) form.findViewWithTag("email")).setText("ann@example.org");
		// Saving the form must finish the editor.
		ScreenTestUtil.click(card, "ok");
		assertTrue(card.isFinishing());
		// Pausing and resuming makes the share screen read the cards again, so the new card shows
		// in its gallery.
		shareScreen.pause().resume();
		assertEquals(1, find(shareScreen.get(), Gallery.class).getAdapter().getCount());

		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:qr::", null);
		QRHistoryActivity history = launch(started(host));
		ScreenTestUtil.click(history, "qr");
		QRActivity scanner = launch(started(history));
		// A scanned app URN opens that session, whose id arrives in the tid extra.
		scan(scanner, "urn:norbera:all:agenda:id:s1001");
		assertEquals("s1001", started(scanner).getStringExtra("tid"));
		// A scanned web address is opened as the started intent's data.
		scan(scanner, "http://127.0.0.1:18642/attd17/program.html");
		assertEquals("http://127.0.0.1:18642/attd17/program.html", started(scanner).getDataString());
		// A card with a web address asks for a note in a dialog before it is kept; encoding stays
		// within MECard's character limit.
		MECard bob = new MECard();
		bob.SetFirstName("Bob");
		bob.SetLastName("Ray");
		bob.SetOrg("Clinic");
		bob.SetURL("http://clinic.example.org");
		scan(scanner, bob.Encode(MECard.MECARD_MAX_CHAR_LIMIT));
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Met at the keynote");
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(scanner.isFinishing());

		// A fresh history screen reads the scans again, newest first: the card, the web address,
		// then the session shown by its title instead of its URN.
		QRHistoryActivity again = launch(NorbeRaLaunchFactory.CreateQRHistoryIntent(host, null));
		ListView scans = find(again, ListView.class);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < scans.getAdapter().getCount(); i++)
			rows.add(find(scans.getAdapter().getView(i, null, scans), TextView.class).getText().toString());
		assertEquals("[Bob Ray, http://127.0.0.1:18642/attd17/program.html, Opening Keynote: Closing the Loop]", rows.toString());
		ScreenTestUtil.click(again, "send");
		QRSendActivity send = launch(started(again));
		// The send screen stays open because my card exists to be shown.
		assertFalse(send.isFinishing()); // my card is there to show

		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:contacts::", null);
		ContactListActivity contacts = launch(started(host));
		ListView list = find(contacts, ListView.class);
		assertEquals(1, list.getAdapter().getCount());
		MECard saved = new MECard();
		ArrayList<Map<String, String>> cards = new ArrayList<Map<String, String>>();
		App.data().getUserProfile().GetContacts(cards);
		// The card stored in contacts keeps both the note typed in the dialog and the card's web
		// address.
		saved.Decode(cards.get(0).get("val"));
		assertEquals("Met at the keynote", saved.GetNote());
		assertEquals("http://clinic.example.org", saved.GetURL());
	}

	// A session's share screen offers Twitter, Facebook, Email and LinkedIn: the email holds the session and my
	// note, LinkedIn opens its share page, Facebook's stand-in cannot show, Twitter opens the tweet screen with
	// the session's link shortened.
	@Test
	public void shareASession() throws Exception {
		// A note stored on the session; the email text must contain it.
		App.data().getUserProfile().Add("agenda", "note", "s1001", "0", "store", "Ask about CGM");
		Activity host = host();
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:share:session:s1001", null);
		ShareActivity share = launch(started(host));
		ListView choices = find(share, ListView.class);
		// Four rows: per the tags used below, Twitter at 0, Facebook at 1, email at 2 and LinkedIn
		// at 3.
		assertEquals(4, choices.getAdapter().getCount());

		shareTo(share, choices, 2, "email");
		// The email is sent through a chooser intent, which carries the actual send intent in
		// EXTRA_INTENT.
		Intent email = started(share).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("ATTD 2017 | Opening Keynote: Closing the Loop", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Ask about CGM"));

		shareTo(share, choices, 3, "linkedin");
		// The LinkedIn choice opens a web page whose summary parameter holds the session's title.
		Uri linkedIn = started(share).getData();
		assertEquals("www.linkedin.com", linkedIn.getHost());
		assertTrue(linkedIn.getQueryParameter("summary").contains("Opening Keynote"));

		shareTo(share, choices, 1, "facebook");
		// The Facebook choice starts nothing.
		assertNull(shadowOf(share).getNextStartedActivity());

		shareTo(share, choices, 0, "twitter"); // the tweet has the link shortened by the stand-in
		// Shortening the link goes over the network, so the test waits with peek, which leaves the
		// intent queued for started to take.
		waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent tweet = started(share);
		assertEquals(TweetActivity.class.getName(), tweet.getComponent().getClassName());
		// The urn holds the short link from the local server; 1 is the first link shortened in
		// this test.
		assertEquals("urn:norbera:all:twitter:msg:127.0.0.1:18642/tinyurl/1", tweet.getStringExtra("urn"));
		// Redirects are turned off so the Location header of the short link can be read and
		// compared with the full session link.
		HttpURLConnection shortLink = (HttpURLConnection) new URL(server.getUrl() + "tinyurl/1").openConnection();
		shortLink.setInstanceFollowRedirects(false);
		assertEquals("http://vendor-site.example/appinfo.php?page=Session&project=attd17&server=prod.share-host-b.example&id=s1001",
				shortLink.getHeaderField("Location"));
	}

	// The Twitter tab shows the tweets of the event's hash tag, newest first; the home page's tweet box shows them too.
	@Test
	public void twitterFeed() throws Exception {
		// Two tweets carry the event's tag in different letter cases and one does not, so the feed
		// must match the tag without regard to case.
		TwitterSearchHandler.addTweet("ann_lee", "Great keynote at #ATTD2017", "2017-02-15T10:05:00Z");
		TwitterSearchHandler.addTweet("bob_ray", "Lunch plans, nothing to do with the event", "2017-02-15T11:00:00Z");
		TwitterSearchHandler.addTweet("carol", "CGM session is full #attd2017", "2017-02-15T11:30:00Z");
		Activity host = host();
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:twitter::", null);
		TwitterWebActivity twitter = launch(started(host));
		WebView feed = find(twitter, WebView.class);
		// The feed is fetched in the background and loaded into the WebView later, so the test
		// waits for the page text.
		waitFor(() -> shadowOf(feed).getLastLoadDataWithBaseURL().data.contains("Great keynote"));
		String page = shadowOf(feed).getLastLoadDataWithBaseURL().data;
		// The later tagged tweet must come before the earlier one.
		assertTrue(page.indexOf("CGM session is full") >= 0 && page.indexOf("CGM session is full") < page.indexOf("Great keynote"));
		assertFalse(page.contains("Lunch plans"));

		// The home page's tweet box is read at once, with no wait, after the feed above has
		// loaded.
		HomeCustomIntHtmlViewActivity home = launch(NorbeRaLaunchFactory.CreateIntent(host, "urn:norbera:all:custom:home-id:home", null));
		String homePage = shadowOf(find(home, WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(homePage.contains("CGM session is full"));
	}

	// The Settings tab offers Data Sync and Twitter, whose sign-in it keeps. An event with one sign-on has the other
	// settings page: it greets the logged-in user, opens my profile and the phone's settings, keeps the data use
	// choice and logs out.
	@Test
	public void settings() throws Exception {
		Activity host = host();
		EPWebActivity settings = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 11));
		// On this event the settings page's script shows the user profile section and hides the
		// others.
		assertTrue(page(settings).contains("$('#USERPROFILE').show();$('#SCHEDULE').hide();$('#SLIDES').hide();$('#PDF').hide(); };"));
		submit(settings, "{urn:'urn:norbera:all:webview:action:ep_twitter_settings'}");
		// The Twitter sign-in dialog's fields are taken in touchable order: username first, then
		// password.
		View signIn = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<EditText> fields = new ArrayList<EditText>();
		for (View view : signIn.getTouchables())
			if (view instanceof EditText)
				fields.add((EditText) view);
		fields.get(0).setText("ann_tweets");
		fields.get(1).setText("tw-secret");
		// Its ok button stores the credentials under the Twitter identifier in App.data().
		signIn.findViewWithTag("user:ok").performClick();
		assertEquals("ann_tweets", App.data().getUsername("urn:norbera:udent:twitter"));
		assertEquals("tw-secret", App.data().getPassword("urn:norbera:udent:twitter"));

		// Switches the event to one sign-on, which gives the settings URN a different page.
		define("EP_ONE_SIGN_ON_ENABLED", "true");
		login("ann", "secret", "Ann", "Lee");
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:settings::", null);
		EPWebActivity oso = launch(started(host));
		assertTrue(page(oso).contains(EPLocal.getString(453) + "<b> Ann Lee</b>"));
		// The page's profile link starts the profile screen.
		follow(oso, "urn:norbera:all:userprofile::");
		assertEquals(UserProfileActivity.class.getName(), started(oso).getComponent().getClassName());
		submit(oso, "{urn:'urn:norbera:all:webview:action:launch_notification_settings'}");
		// The notification settings action opens the app's details page in the phone's settings.
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(oso).getAction());
		submit(oso, "{urn:'urn:norbera:all:webview:action:setting_data_use_high'}");
		// The high and low data use actions set and clear the cellular update setting.
		assertTrue(SettingsHelper.getUpdateOverCellData());
		submit(oso, "{urn:'urn:norbera:all:webview:action:setting_data_use_low'}");
		assertFalse(SettingsHelper.getUpdateOverCellData());
		submit(oso, "{urn:'urn:norbera:all:webview:action:ep_oso_settings'}");
		// The logout action opens the logout page, named in the url extra.
		Intent logout = started(oso);
		assertEquals("urn:norbera:all:webview:link:login_logout.html", logout.getStringExtra("url"));
	}

	// The About tab shows the event, the app's version and the data's; eight taps on "Email log" mail the log.
	@Test
	public void about() throws Exception {
		// Opened straight through the launch factory with a fresh host activity.
		EPWebActivity about = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host(), 12));
		assertTrue(page(about).contains("attd17</br><b>(Release Version)</b>"));
		assertTrue(page(about).contains("<b>Version Number: </b>8.0.1</br><b>Version Code: </b>1</br>"));
		// The log mail starts only after repeated taps; eight are sent here.
		for (int tap = 0; tap < 8; tap++)
			submit(about, "{urn:'urn:norbera:all:webview:action:ep_email_log'}");
		Intent email = started(about).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("NorbeRa Log - attd17", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	// Sets a define of the sample event, as an event whose defines_0.xml says so
	private static void define(String name, String value) throws Exception {
		// Reads the sample event's defines asset as text.
		String xml = new String(RuntimeEnvironment.getApplication().getAssets().open("data/defines_0.xml").readAllBytes(), StandardCharsets.UTF_8);
		// Rewrites the value of that one define, e.g. name "EP_ONE_SIGN_ON_ENABLED" with value
		// "true" gives name="EP_ONE_SIGN_ON_ENABLED" value="true"; a name absent from the file
		// leaves the text as it was and the last assertion fails.
		xml = xml.replaceAll("name=\"" + name + "\" value=\"[^\"]*\"", "name=\"" + name + "\" value=\"" + value + "\"");
		// The edited text is parsed back into the manifest's defines, so App.data() reads the new
		// value.
		assertTrue(App.getManifest().getDefinesXml().parseXmlFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false));
		assertEquals(value, App.data().getDefine(name));
	}

	// Taps the share screen's button of the row
	private static void shareTo(ShareActivity share, ListView choices, int row, String tag) {
		// A fresh row view is built with no view to reuse, so its button carries the click
		// listener the adapter set in getView.
		View button = choices.getAdapter().getView(row, null, choices).findViewWithTag(tag);
		button.performClick();
		// Runs work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Hands the camera's preview frame of a QR code holding the text to the scanner
	private static void scan(QRActivity scanner, String text) throws Exception {
		// A 400 by 400 frame: for NV21 that is 160000 luminance bytes plus 80000 colour bytes,
		// 240000 in all.
		int size = 400;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		byte[] yuv = new byte[size * size * 3 / 2]; // NV21: the luminance plane, then the colour planes
		// 128 is the neutral value for the colour bytes, so only the luminance bytes written next
		// carry the image.
		java.util.Arrays.fill(yuv, (byte) 128);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				yuv[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
		QRActivityHandler handler = (QRActivityHandler) scanner.getQrActivityHandler();
		// The frame goes straight to the scanner's handler as a DECODE message with width and
		// height in arg1 and arg2, skipping the camera.
		Message.obtain(handler, handler.DECODE, size, size, yuv).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A tap on a button of the dialog shown last
	private static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Runs the work the button posted, such as closing the dialog and the action it started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Syncs a device with the user's credentials, as that user's app does
	private static void syncAs(UserProfile device, String user, String password) throws Exception {
		// Credentials are set before the sync, and under the login identifier the app's own login
		// uses.
		App.data().setUsername(UserProfile.LOGIN_IDENTIFIER, user);
		App.data().setPassword(UserProfile.LOGIN_IDENTIFIER, password);
		// An empty argument to Sync is what each device's sync uses here; syncs waits for it to
		// end.
		syncs(device, () -> device.Sync(""));
	}

	// Runs the action, then the UI thread until the device's sync round trip that it started has ended
	private static void syncs(UserProfile device, Runnable action) throws Exception {
		// A one-element array, because the anonymous handler can only write through an effectively
		// final reference.
		boolean[] done = {false};
		// Both success and failure end the wait, so a failed sync is noticed only by the
		// assertions that follow.
		UserProfile.UserProfileHandler handler = new UserProfile.UserProfileHandler() {
			public void UserProfileUpdate(UserProfileItem item) {
			}

			public void UserProfileSyncSuccess() {
				done[0] = true;
			}

			public void UserProfileSyncFailure(int errCode, String errMsg) {
				done[0] = true;
			}
		};
		// Registered before the action runs so a fast answer cannot come before the handler is
		// listening.
		device.Register(handler);
		action.run();
		// waitFor gives up after 500 rounds of a 10 ms sleep and a 10 ms looper run.
		waitFor(() -> done[0]);
		// Unregistered so later syncs of this device no longer call a handler whose wait is over.
		device.UnRegister(handler);
	}

	// A user of the server, logged in on this device
	private String login(String user, String password, String first, String last) throws Exception {
		// Returns the server's id for the user, which the tests compare with the device's ids.
		String id = server.getUserProfiles().addUser(user, password, first, last);
		syncAs(App.data().getUserProfile(), user, password);
		assertTrue(App.data().getUserProfile().IsLoggedIn());
		return id;
	}

	/**
	 * The page text is what the screen last loaded through loadDataWithBaseURL.
	 */
	private static String page(EPWebActivity activity) {
		return shadowOf(find(activity, WebView.class)).getLastLoadDataWithBaseURL().data;
	}

	// What the page's script hands to the app (retrieve(): JSListener.RetrieveData)
	private static void submit(EPWebActivity activity, String json) throws Exception {
		// The object registered on the WebView under the name "JSListener".
		EPWebView.ExternalJSListener js = (EPWebView.ExternalJSListener) shadowOf(find(activity, WebView.class)).getJavascriptInterface("JSListener");
		// org.json accepts the tests' single quotes and bare keys; toString rewrites them as
		// strict JSON, e.g. {urn:'x'} becomes {"urn":"x"}.
		js.RetrieveData(new JSONObject(json).toString());
		// Runs whatever the action posted, such as starting a screen or loading a page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A tap on a link of the page
	private static void follow(EPWebActivity activity, String href) {
		WebView webView = find(activity, WebView.class);
		// Calls the client's link handling directly, as a tap on that link in the page would.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, href);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Runs the UI thread until the page holds the text (the server answers on other threads)
	private static void waitPage(EPWebActivity activity, String text) throws Exception {
		// Only for pages whose change comes from the server, since each round of the wait costs
		// time.
		waitFor(() -> page(activity).contains(text));
	}
}
