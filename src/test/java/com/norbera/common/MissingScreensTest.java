/*
 * Drives single screens of the app under Robolectric, each started from an intent that
 * NorbeRaLaunchFactory builds, either directly or by taking back what a host activity started
 * through its shadow. Every test starts from reset app data with the manifest loaded. The user
 * profile, where the screens write notes, scans, contact cards and meetings, is the shared state
 * the assertions read back. Screens that work in the background are waited on by pumping the main
 * looper in a bounded sleep loop. Two helpers at the end find the widest bitmap in a view tree for
 * QR decoding and write XML into temporary files for the schema check.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norbera.common.Journal.XsdValidation;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.server.EventServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norbera.common.ScreenTestUtil.click;
import static com.norbera.common.ScreenTestUtil.find;
import static com.norbera.common.ScreenTestUtil.host;

// Each missing screen, started with the intent its launcher in NorbeRaLaunchFactory builds.
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {

	/**
	 * A fresh temporary directory for each test, used by write() for the files handed to the
	 * schema check.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The Robolectric application context, for factory methods that build an intent without a host
	 * activity.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		// Clears data left by an earlier test, so counts such as the two scans below hold.
		App.resetData();
		App.getManifest(); // as at the app's start: the manifest makes its event the current one
		ctx = RuntimeEnvironment.getApplication();
	}

	// A note is saved on Done and shown again; emptied, it is removed.
	@Test
	public void notesAreSavedAndEmptiedNotesRemoved() {
		Activity host = host();
		// The launcher only starts the screen on the host. The intent it built is taken back from
		// the host's shadow and used twice below to build real NotesViewActivity instances.
		NorbeRaLaunchFactory.LaunchNotesActivity(host, "agenda", "note", "2000");
		Intent intent = shadowOf(host).getNextStartedActivity();

		NotesViewActivity notes = Robolectric.buildActivity(NotesViewActivity.class, intent).setup().get();
		find(notes, EditText.class).setText("Bring slides\nand coffee");
		// Done saves and closes. GetNote reads the note back by table, field, id and a fourth
		// argument "0", and the profile row with the same three keys now exists.
		click(notes, "results:done");
		assertTrue(notes.isFinishing());
		assertEquals("Bring slides\nand coffee", NotesViewActivity.GetNote("agenda", "note", "2000", "0"));
		assertTrue(App.data().getUserProfile().ItemExists("agenda", "note", "2000"));

		// A second instance built from the same intent shows that the stored note is loaded back
		// into the editor.
		NotesViewActivity again = Robolectric.buildActivity(NotesViewActivity.class, intent).setup().get();
		EditText edit = find(again, EditText.class);
		assertEquals("Bring slides\nand coffee", edit.getText().toString());
		// Text made only of blanks counts as empty: Done then deletes the note, so GetNote gives
		// "" and the profile row is gone.
		edit.setText("  ");
		click(again, "results:done");
		assertEquals("", NotesViewActivity.GetNote("agenda", "note", "2000", "0"));
		assertFalse(App.data().getUserProfile().ItemExists("agenda", "note", "2000"));
	}

	// A pdf URN without a PDF url closes the screen; a PDF url is downloaded and its local copy opened in the PDF viewer.
	@Test
	public void pdfWithoutUrlClosesAndAPdfUrlIsDownloaded() throws Exception {
		// A URN with an id but no PDF url still resolves to PdfActivity, which finishes at once.
		Intent noUrl = NorbeRaLaunchFactory.CreatePdfIntent(ctx, "urn:norbera:all:pdf:id:42", false);
		assertEquals(PdfActivity.class.getName(), noUrl.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(PdfActivity.class, noUrl).setup().get().isFinishing());

		// Port 0 lets the server take a free port; getUrl gives the base that the document path is
		// appended to.
		EventServer server = new EventServer(0);
		server.start();
		try {
			String url = server.getUrl() + "doc/clients/norbera/attd17/media/pump_workshop.pdf";
			PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, NorbeRaLaunchFactory.CreatePdfIntent(ctx, url, false)).setup().get();
			// The download runs off the main thread. Up to 500 rounds of a 10 ms sleep plus an
			// idle of the main looper, about five seconds, let the screen finish before the
			// assertions run.
			for (int i = 0; i < 500 && !pdf.isFinishing(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent viewer = shadowOf(pdf).getNextStartedActivity();
			assertEquals("application/pdf", viewer.getType());
			// The download library is keyed by the remote url; the viewer's data path must be the
			// local file recorded for that item.
			DownloadLibraryItem item = App.data().getDownloadLibraryManager().getDownloadLibrary().GetItem(url);
			assertTrue(item.Local());
			assertEquals(item.GetFilePath(), viewer.getData().getPath());
			assertTrue(pdf.isFinishing());
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound.
			server.stop();
		}
	}

	// The slides' note is on the current slide; sharing shares the xpub.
	@Test
	public void slidesNoteAndShareFollowTheMediaItem() {
		// A media item of type xpub with uid m1; the slide index is kept per uid and starts at 0.
		Intent intent = NorbeRaLaunchFactory.CreateMediaIntent(ctx, "xpub", "Keynote", "", "http://127.0.0.1:18642/doc/xpub/keynote", "m1");
		SlidesActivity slides = Robolectric.buildActivity(SlidesActivity.class, intent).setup().get();
		assertEquals(0, SlidesActivity.GetCurIndex("m1"));

		// Notes for a slide are keyed by table "media", the media uid and the current slide index
		// as a string.
		slides.onHandoutButtonClick("notes", 0, 0);
		Intent notes = shadowOf(slides).getNextStartedActivity();
		assertEquals(NotesViewActivity.class.getName(), notes.getComponent().getClassName());
		assertEquals("media", notes.getStringExtra("table"));
		assertEquals("m1", notes.getStringExtra("uid"));
		assertEquals("0", notes.getStringExtra("idx"));

		// Share builds a share URN from the media type and uid.
		slides.onHandoutButtonClick("share", 0, 0);
		assertEquals("urn:norbera:all:share:xpub:m1", shadowOf(slides).getNextStartedActivity().getStringExtra("urn"));
	}

	// Scans are listed newest first and open what was scanned; Send shows my card.
	@Test
	public void qrHistoryListsScansNewestFirst() {
		UserProfile up = App.data().getUserProfile();
		// Two scanned web items added with keys 100 and 200; the one with 200 is the newer and
		// must come first.
		up.Add("web", "scanned", "100", "0", "100", "store", "http://a.example/");
		up.Add("web", "scanned", "200", "0", "200", "store", "http://b.example/");

		QRHistoryActivity history = Robolectric.buildActivity(QRHistoryActivity.class, NorbeRaLaunchFactory.CreateQRHistoryIntent(ctx, null)).setup().get();
		ListView list = find(history, ListView.class);
		assertEquals(2, list.getAdapter().getCount());
		// Clicking row 0 opens the url of the item added with 200, which proves the newest-first
		// order.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("http://b.example/", shadowOf(history).getNextStartedActivity().getData().toString());

		// The view tagged "send" leads to the QR send screen.
		click(history, "send");
		assertEquals(QRSendActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	// Without my card the screen asks for it; with it, the QR code shown decodes to my MECard.
	@Test
	public void qrSendShowsMyCardAsAQrCode() throws Exception {
		Activity host = host();
		NorbeRaLaunchFactory.LaunchQRSendActivity(host);
		Intent intent = shadowOf(host).getNextStartedActivity();

		// No contact card is stored yet, so the screen finishes and starts the contact form
		// instead.
		QRSendActivity noCard = Robolectric.buildActivity(QRSendActivity.class, intent).setup().get();
		assertTrue(noCard.isFinishing());
		assertEquals(ContactActivity.class.getName(), shadowOf(noCard).getNextStartedActivity().getComponent().getClassName());

		MECard me = new MECard();
		me.SetFirstName("Ada");
		me.SetLastName("Lovelace");
		me.SetEmail("ada@example.org");
		// The card is stored in its encoded form, capped at MECARD_MAX_CHAR_LIMIT characters; that
		// same encoding is what the QR code must decode to.
		App.data().getUserProfile().AddMyContactInfo(me.Encode(MECard.MECARD_MAX_CHAR_LIMIT));

		QRSendActivity send = Robolectric.buildActivity(QRSendActivity.class, intent).setup().get();
		// The QR code is taken as the widest bitmap shown by any ImageView, so smaller icons are
		// not picked.
		Bitmap qr = largestBitmap(send.getWindow().getDecorView());
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// ZXing decodes the ARGB pixels through a luminance source and a hybrid binarizer; the
		// text must match the stored encoding exactly.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(me.Encode(MECard.MECARD_MAX_CHAR_LIMIT), text);
	}

	// The twitter:msg text ('%3A' is ':') gets the event's hash tag and goes to Twitter's tweet page.
	@Test
	public void tweetTakesTheMessageAndHashTagToTwitter() {
		Activity host = host();
		ArrayList<String> msg = new ArrayList<String>();
		msg.add("Session%3A Insulin pumps");
		// The message is one part of a twitter:msg URN. The screen decodes it and appends a space
		// and the TWITTER_HASH_TAG define.
		NorbeRaLaunchFactory.LaunchTweetActivity2(host, EPUtility.CreateURN("twitter", "msg", msg));

		TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		String expected = "Session: Insulin pumps " + App.data().getDefine("TWITTER_HASH_TAG");
		assertEquals(expected, find(tweet, EditText.class).getText().toString());

		// The tweet button opens a VIEW intent whose text query parameter carries the edited text,
		// then closes the screen.
		click(tweet, "tweet");
		Intent view = shadowOf(tweet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(expected, view.getData().getQueryParameter("text"));
		assertTrue(tweet.isFinishing());
	}

	// Without a stored or downloaded feed the page says there are no tweets.
	@Test
	public void twitterFeedWithoutFeedSaysNoTweets() {
		// The URN has empty trailing parts and there is no stored feed.
		TwitterWebActivity twitter = Robolectric.buildActivity(TwitterWebActivity.class,
				NorbeRaLaunchFactory.CreateTwitterIntent(ctx, "urn:norbera:all:twitter::", null)).setup().get();
		WebView webView = find(twitter, WebView.class);
		// The page is loaded as data with a base url; its HTML must hold localized string 80.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(EPLocal.getString(80)));
	}

	// The first event day shows my meeting, which opens for editing; moved to another day in the form and then
	// deleted, it is gone; the next day is empty.
	@Test
	public void scheduleDayShowsMyMeetingForEditing() {
		// EP_START_DATE is an ISO date, as LocalDate.parse below requires. The meeting is stored
		// under it with start and end times and a JSON payload.
		String firstDay = App.data().getDefine("EP_START_DATE");
		App.data().getUserProfile().Add("pschedule", firstDay, "10:00:00", "11:00:00", "store",
				DateTimeItem.JsonString("Coffee with Ada", "Hall B", "", "", "1B5E8C", "mini_personal.png", "true"));

		DayScheduleActivity schedule = Robolectric.buildActivity(DayScheduleActivity.class,
				NorbeRaLaunchFactory.CreateScheduleIntent(ctx, new Bundle())).setup().get();
		// Row tags count from 0; item:0 is the only meeting on that day.
		click(schedule, "item:0");
		Intent edit = shadowOf(schedule).getNextStartedActivity();
		assertEquals(DateTimeActivity.class.getName(), edit.getComponent().getClassName());
		// The editing flag and the meeting's fields reach the form as extras.
		assertTrue(edit.getBooleanExtra("editing", false));
		assertEquals("Coffee with Ada", edit.getStringExtra("meetingtitle"));
		assertEquals(firstDay, edit.getStringExtra("date"));
		assertEquals("10:00:00", edit.getStringExtra("start"));
		DateTimeActivity meeting = Robolectric.buildActivity(DateTimeActivity.class, edit).setup().get();
		String nextDay = LocalDate.parse(firstDay).plusDays(1).toString();
		((EditText) meeting.getWindow().getDecorView().findViewWithTag("DateEdit")).setText(EPUtility.DBDateToHRDate(nextDay));
		click(meeting, "results:delete");
		assertFalse(App.data().getUserProfile().ItemExists("pschedule", firstDay, "10:00:00"));

		// The next day shows no item:0, so nothing was saved under the new date either.
		click(schedule, "nextday");
		assertNull(schedule.getWindow().getDecorView().findViewWithTag("item:0"));
	}

	// IssueXmlData loads only issue.xml files of the issue schema.
	@Test
	public void issueXmlIsCheckedAgainstTheIssueSchema() throws Exception {
		// Only the first document is accepted: its item has a title, type, src and an author. The
		// second lacks those attributes, and the third has another root element.
		assertTrue(XsdValidation.ValidateIssue(write("<issue><category name=\"Articles\">"
				+ "<item title=\"A\" type=\"int/pdf\" src=\"http://x/a.pdf\"><author name=\"Ada\"/></item></category></issue>")));
		assertFalse(XsdValidation.ValidateIssue(write("<issue><category name=\"Articles\"><item title=\"A\"/></category></issue>")));
		assertFalse(XsdValidation.ValidateIssue(write("<journal><volume/></journal>")));
	}

	/**
	 * Walks the view tree depth first and returns the widest bitmap held by an ImageView's
	 * BitmapDrawable, or null when there is none.
	 */
	private static Bitmap largestBitmap(View view) {
		Bitmap largest = null;
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
			largest = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		if (view instanceof ViewGroup) {
			for (int idx = 0; idx < ((ViewGroup) view).getChildCount(); idx++) {
				Bitmap bitmap = largestBitmap(((ViewGroup) view).getChildAt(idx));
				// Strictly wider, so on equal widths the bitmap found first is kept.
				if (bitmap != null && (largest == null || bitmap.getWidth() > largest.getWidth()))
					largest = bitmap;
			}
		}
		return largest;
	}

	/**
	 * Writes the XML as UTF-8 into a new file under the temporary folder and returns its path for
	 * ValidateIssue.
	 */
	private String write(String xml) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}
}
