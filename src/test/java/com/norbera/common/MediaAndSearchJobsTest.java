package com.norbera.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.Activity.SearchListActivity;
import com.norbera.common.Adapter.EPExpListAdapter;
import com.norbera.common.Defines.DefinesHandoutView;
import com.norbera.common.Journal.IssueActivity;
import com.norbera.common.Journal.JournalActivity;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.View.AutoCompleteView;
import com.norbera.server.EventServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.norbera.common.ScreenTestUtil.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Media, slides, PDFs, the journal, notes, favourites, history, search and filters, as a user reaches them
// (the tabs of layout_0.xml or their URN) on the sample event, with the event server stand-in serving its files.
@RunWith(RobolectricTestRunner.class)
public class MediaAndSearchJobsTest {
	private static final String MEDIA = "http://127.0.0.1:18642/doc/clients/norbera/attd17/media/";
	private static final String WELCOME = "Welcome to ATTD 2017: two days of talks, workshops and an exhibition on advanced"
			+ " technologies and treatments for diabetes.";

	private EventServer server;

	@Before
	public void setUp() throws Exception {
		App.resetData();
		App.getManifest(); // as at the app's start: the sample event's files are copied in
		server = new EventServer();
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// The Media tab lists the library (videos are not among its types); each item opens the screen of its type.
	@Test
	public void mediaTabListsTheLibraryAndEachTypeOpensItsScreen() {
		Activity host = host();
		Activity media = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 6));
		assertEquals(Arrays.asList("", "", "Conference Trailer|ATTD 2017 in two minutes.", "Digital Health Keynote Slides|The keynote slides.",
				"Pump Workshop Handout|Step-by-step pump settings (PDF).", "Venue Information|Getting to the congress centre.", "Welcome Letter|" + WELCOME),
				shown(find(media, ExpandableListView.class))); // the first row is the ad's banner

		assertEquals(PdfActivity.class.getName(), intent(host, "media:id:m1").getComponent().getClassName());
		assertEquals(SlidesActivity.class.getName(), intent(host, "media:id:m2").getComponent().getClassName());
		IntHtmlViewActivity letter = launch(intent(host, "media:id:m3"));
		assertTrue(shadowOf(find(letter, WebView.class)).getLastLoadDataWithBaseURL().data.contains(WELCOME));
		EPWebActivity venue = launch(intent(host, "media:id:m4"));
		assertEquals(MEDIA + "venue.html", shadowOf(find(venue, WebView.class)).getLastLoadedUrl());
		Intent trailer = intent(host, "media:id:m5");
		assertEquals(Intent.ACTION_VIEW, trailer.getAction());
		assertEquals("https://www.youtube.com/watch?v=attd2017", trailer.getDataString());
		Intent video = intent(host, "media:id:m6");
		assertEquals("video/mp4", video.getType());
		assertEquals(MEDIA + "pump_demo.mp4", video.getDataString());
		ExhibitorDetailActivity ad = launch(intent(host, "media:id:m7"));
		assertTrue(texts(ad).contains("Acme Medical"));
	}

	// The PDF is downloaded into the download library and handed to the PDF viewer; a PDF the server
	// does not have closes the screen with "Download failed".
	@Test
	public void pdfIsDownloadedThenOpenedInThePdfViewer() throws Exception {
		Activity host = host();
		final PdfActivity pdf = launch(intent(host, "media:id:m1"));
		waitFor(() -> pdf.isFinishing());
		Intent viewer = started(pdf);
		assertEquals("application/pdf", viewer.getType());
		assertArrayEquals(served("media/pump_workshop.pdf"), Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));

		NorbeRaLaunchFactory.LaunchURN(host, MEDIA + "missing.pdf");
		final PdfActivity missing = launch(started(host));
		waitFor(() -> missing.isFinishing());
		assertEquals(EPLocal.getString(187), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(missing).getNextStartedActivity());
	}

	// With EP_INT_PDF_VIEWER_ANDROID the PDF is stored encrypted and opened in the internal viewer.
	@Test
	public void internalPdfViewerStoresThePdfEncryptedAndOpensIt() throws Exception {
		define("EP_INT_PDF_VIEWER_ANDROID", "true");
		Activity host = host();
		final IntPdfActivity pdf = launch(intent(host, "media:id:m1"));
		waitFor(() -> texts(pdf).contains("PDF opened; this build has no PDF renderer to draw it."));
		DownloadLibraryItem item = App.data().getDownloadLibraryManager().getDownloadLibrary().GetItem(MEDIA + "pump_workshop.pdf");
		byte[] stored = Files.readAllBytes(new File(item.GetFilePath()).toPath());
		assertFalse(new String(stored, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"));
	}

	// The xpub (its opf, then each slide's images) is loaded through the download library; the slides show.
	@Test
	public void slidesLoadTheXpubAndShowItsSlides() throws Exception {
		Activity host = host();
		final SlidesActivity slides = launch(intent(host, "media:id:m2"));
		final Gallery strip = find(slides, Gallery.class);
		final ImageView slide = find(slides, ImageView.class);
		waitFor(() -> strip.getAdapter() != null && slide.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) slide.getDrawable()).getBitmap() != null);
		assertEquals(2, strip.getAdapter().getCount());
		assertEquals(480, ((BitmapDrawable) slide.getDrawable()).getBitmap().getWidth());

		final DownloadLibraryXpub xpub = (DownloadLibraryXpub) App.data().getDownloadLibraryManager().getDownloadLibrary().GetItem(MEDIA + "keynote_slides");
		waitFor(() -> xpub.AllLocal());
		assertEquals(5, xpub.GetNumItems()); // the opf, and a jpg and a png per slide
		assertEquals("Digital Health Keynote Slides", xpub.GetTitle());
	}

	// Volumes and issues; an issue's articles by category, its search overlay, and an article.
	@Test
	public void journalListsIssuesArticlesAndOpensAnArticle() throws Exception {
		Activity host = host();
		JournalActivity journal = launch(intent(host, "journal::"));
		assertEquals(Arrays.asList("Volume 1", "Issue 1 (February 2017)|1"), shown(find(journal, ExpandableListView.class)));

		journal.DefinesExpListViewOnItemClick(null, 0, 0);
		IssueActivity issue = launch(started(journal));
		assertEquals(Arrays.asList("Original Articles", "Closed-Loop Insulin Delivery in Adolescents|A. Silva,T. Berg", "Reviews", "Sensor Accuracy in Daily Life|M. Rossi"),
				shown(find(issue, ExpandableListView.class)));

		issue.onSearchBarSelect("");
		SearchOverlayActivity overlay = launch(started(issue));
		((EditText) overlay.getWindow().getDecorView().findViewWithTag("text")).setText("sensor");
		ListView found = find(overlay, ListView.class);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);

		Intent article = started(overlay);
		assertEquals("mediaext", article.getStringExtra("table"));
		assertEquals("a2", article.getStringExtra("uid"));
		IntHtmlViewActivity view = launch(article);
		assertTrue(texts(view).contains("Issue 1 (February 2017)"));
		assertTrue(shadowOf(find(view, WebView.class)).getLastLoadDataWithBaseURL().data.contains("How accurate continuous glucose sensors are"));
	}

	// The notes button of a session, a speaker, an exhibitor and a media item opens my note on it; it is kept and edited.
	@Test
	public void notesAreWrittenReadBackAndEditedOnSessionsSpeakersExhibitorsAndMedia() {
		String[][] items = { { "agenda", "s1001", "Opening Keynote: Closing the Loop" }, { "speakers", "p5", "Ines Jansen" },
				{ "exhibitors", "o1", "Acme Medical" }, { "media", "m3", "Welcome Letter" } };
		for (String[] item : items) {
			Activity host = host();
			Activity detail = launch(intent(host, item[0] + ":id:" + item[1]));
			if (detail instanceof SessionDetailActivity)
				((SessionDetailActivity) detail).getExpListAdapter().onHandoutButtonClick("notes", 0, 0);
			else
				((DefinesHandoutView.DefinesHandoutViewHandler) detail).onHandoutButtonClick("notes", 0, 0);
			Intent intent = started(detail);

			NotesViewActivity notes = launch(intent);
			assertTrue(texts(notes).contains(item[2]));
			find(notes, EditText.class).setText("Ask about " + item[1]);
			click(notes, "results:done");

			NotesViewActivity again = launch(intent);
			EditText edit = find(again, EditText.class);
			assertEquals("Ask about " + item[1], edit.getText().toString());
			edit.setText("Asked about " + item[1]);
			click(again, "results:done");
			assertEquals("Asked about " + item[1], NotesViewActivity.GetNote(item[0], "note", item[1], "0"));
		}
	}

	// The Favorites tab lists my starred and noted items by table; the Notes tab mails them.
	@Test
	public void favouritesAndEmailedNotesGatherStarsAndNotesAcrossTables() {
		UserProfile up = App.data().getUserProfile();
		up.Add("agenda", "like", "s1001", "0", "store", "s1001");
		up.Add("speakers", "note", "p5", "0", "store", ATIVNoteFormat.WriteNote("Ask about data sharing", ""));
		up.Add("exhibitors", "like", "o1", "0", "store", "o1");
		up.Add("media", "note", "m1", "0", "store", ATIVNoteFormat.WriteNote("Print for the workshop", ""));

		Activity host = host();
		Activity favorites = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 8));
		assertEquals(Arrays.asList("Agenda|1", "Keynotes|Opening Keynote: Closing the Loop|9:00 AM-10:00 AM|2/15/17|Anna Berg",
				"Speakers|1", "Ines Jansen|Chief Medical Officer|Digital Care Foundation", "Exhibitors|1", "Acme Medical|Booth 1",
				"Media|1", "Pump Workshop Handout|Step-by-step pump settings (PDF)."), shown(find(favorites, ExpandableListView.class)));

		Activity emailNotes = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host, 10));
		assertTrue(emailNotes.isFinishing());
		Intent mail = started(emailNotes).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ATTD 2017 notes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		for (String shown : new String[] { "Opening Keynote: Closing the Loop \u2605", "Ines Jansen", "Ask about data sharing", "Acme Medical \u2605",
				"Pump Workshop Handout", "Print for the workshop" })
			assertTrue(shown, text.contains(shown));
	}

	// History lists what I viewed, newest first in each table.
	@Test
	public void historyListsViewedItemsNewestFirst() {
		Activity host = host();
		long now = EPTime.GetUtcMs("2017-02-15 09:00:00");
		for (String urn : new String[] { "agenda:id:s1001", "media:id:m3", "exhibitors:id:o1", "agenda:id:s1002" }) {
			SystemClock.setCurrentTimeMillis(now += 60000);
			launch(intent(host, urn));
		}
		List<String> history = shown(find(launch(intent(host, "history::")), ExpandableListView.class));
		assertEquals(Arrays.asList("Agenda|2", "Clinical Research|Continuous Glucose Monitoring in Practice|10:30 AM-12:00 PM|2/15/17",
				"Keynotes|Opening Keynote: Closing the Loop|9:00 AM-10:00 AM|2/15/17|Anna Berg", "Exhibitors|1", "Acme Medical|Booth 1",
				"Media|1", "Welcome Letter|" + WELCOME), history);
	}

	// A journal article I read is in History and opens again from there.
	@Test
	public void historyReopensAReadJournalArticle() {
		Activity host = host();
		JournalActivity journal = launch(intent(host, "journal::"));
		journal.DefinesExpListViewOnItemClick(null, 0, 0);
		IssueActivity issue = launch(started(journal));
		issue.DefinesExpListViewOnItemClick(null, 0, 0);
		launch(started(issue));

		Activity history = launch(intent(host, "history::"));
		ExpandableListView list = find(history, ExpandableListView.class);
		int articles = 0;
		while (list.getExpandableListAdapter().getChildrenCount(articles) == 0)
			articles++;
		((EPExpListAdapter) list.getExpandableListAdapter()).onChildClick(list, null, articles, 0, 0);
		Intent reopened = started(history);
		assertEquals(IntHtmlViewActivity.class.getName(), reopened.getComponent().getClassName());
		assertEquals("a1", reopened.getStringExtra("uid"));
	}

	// The Search tab searches every table and groups what it finds by table.
	@Test
	public void globalSearchGroupsResultsByTable() throws Exception {
		final SearchListActivity search = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host(), 7));
		EditText term = (EditText) search.getWindow().getDecorView().findViewWithTag("text");
		term.setText("insulin");
		term.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		final ExpandableListView results = find(search, ExpandableListView.class);
		waitFor(() -> shown(results).contains("Articles|1") && !shown(results).contains("More results")); // the last table searched
		assertEquals(Arrays.asList("Speakers|1", "Anna Berg|Professor of Endocrinology|University Hospital Uppsala",
				"Agenda|3", "Workshops|Insulin Pump Hands-on Workshop|1:30 PM-3:00 PM|2/15/17|Emma Fischer",
				"Presentation|Technology|Connected Insulin Pens|10:30 AM-11:15 AM|2/16/17|Giorgio Hale",
				"Keynotes|Opening Keynote: Closing the Loop|9:00 AM-10:00 AM|2/15/17|Anna Berg",
				"Exhibitors|2", "Acme Medical|Booth 1", "PumpWorks|Booth 3",
				"Articles|1", "Closed-Loop Insulin Delivery in Adolescents|A 12-week randomised crossover trial of a hybrid closed-loop system"
						+ " in 86 adolescents: time in range rose from 52% to 68%."), shown(results));
	}

	// With PUBLISH_DATA_INDEX_TO_APP_ENABLED the Search tab's autocomplete offers the data index's words (most frequent
	// first); the chosen word is searched in every table, through the index where it holds the word. Words that no
	// item holds together find nothing.
	@Test
	public void globalSearchAutocompletesFromTheDataIndex() throws Exception {
		define("PUBLISH_DATA_INDEX_TO_APP_ENABLED", "true");
		final SearchListActivity search = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host(), 7));
		((EditText) search.getWindow().getDecorView().findViewWithTag("text")).setText("pum");
		final AutoCompleteView words = find(search, AutoCompleteView.class);
		waitFor(() -> words.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("pump", "pumpworks", "pumps"), texts(words));

		find(words, TextView.class).performClick();
		final ExpandableListView results = find(search, ExpandableListView.class);
		waitFor(() -> shown(results).contains("Attendees|1")); // the last table with a result
		assertEquals(Arrays.asList("Speakers|1", "Emma Fischer|Paediatric Diabetologist|Charite Berlin", "Agenda|2+",
				"Workshops|Insulin Pump Hands-on Workshop|1:30 PM-3:00 PM|2/15/17|Emma Fischer",
				"Presentation|Technology|Connected Insulin Pens|10:30 AM-11:15 AM|2/16/17|Giorgio Hale", "More results",
				"Media|2", "Pump Workshop Handout|Step-by-step pump settings (PDF).", "", "Exhibitors|1", "PumpWorks|Booth 3",
				"Attendees|1", "P|R|Pierre Roux|Product Manager|PumpWorks"), shown(results)); // the video's row shows no text

		Activity media = launch(NorbeRaLaunchFactory.CreateLayoutIntent(host(), 6)); // words no item holds together
		EditText term = (EditText) media.getWindow().getDecorView().findViewWithTag("text");
		term.setText("pumpworks fischer pump");
		term.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(EPLocal.getString(78)));
		assertEquals(Arrays.asList(), shown(find(media, ExpandableListView.class)));
	}

	// A selections screen lists a table's filters; a filter's selector sets the table's selector and my stored
	// filter. The popover's star filter narrows an issue to my starred articles.
	@Test
	public void selectorsFilterTheTableAndThePopoverFiltersStarredArticles() {
		Activity host = host();
		String filters = "selections:agenda:Track|categoryid|menu_filter|Day|date|menu_filter";
		SelectionsActivity selections = launch(intent(host, filters));
		ListView fields = find(selections, ListView.class);
		assertEquals(Arrays.asList("Track", "All", "Day", "All"), rows(fields));
		fields.performItemClick(fields.getAdapter().getView(0, null, fields), 0, 0);

		SelectorActivity selector = launch(started(selections));
		ListView values = find(selector, ListView.class);
		assertEquals(Arrays.asList("All", "Clinical Research|3", "Keynotes|3", "Technology|4", "Workshops|1"), rows(values));
		values.performItemClick(values.getAdapter().getView(4, null, values), 4, 4);
		click(selector, EPLocal.getString(26));
		assertTrue(selector.isFinishing());
		assertEquals("Workshops", App.data().getTable("agenda").GetSelectorValue("categoryid"));
		assertEquals("Workshops", App.data().getUserProfile().GetItem("agenda", "filter", "categoryid").GetVal());
		assertEquals(Arrays.asList("Track", "Workshops", "Day", "All"), rows(find(launch(intent(host, filters)), ListView.class)));

		App.data().getUserProfile().Add("mediaext", "like", "a1", "0", "store", "a1");
		IssueActivity issue = launch(intent(host, "issue:volissue:0|0"));
		issue.PopoverButtonPress("like", true);
		assertEquals(Arrays.asList("Original Articles", "Closed-Loop Insulin Delivery in Adolescents|A. Silva,T. Berg"), shown(find(issue, ExpandableListView.class)));
	}

	// What an expandable list shows: each group's title (and count), then each of its rows' texts
	private static List<String> shown(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			if (adapter.getChildrenCount(group) == 0)
				continue;
			out.add(String.join("|", texts(adapter.getGroupView(group, true, null, list))));
			for (int child = 0; child < adapter.getChildrenCount(group); child++)
				out.add(String.join("|", texts(adapter.getChildView(group, child, false, null, list))));
		}
		return out;
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int row = 0; row < list.getAdapter().getCount(); row++)
			out.add(String.join("|", texts(list.getAdapter().getView(row, null, list))));
		return out;
	}

	// The intent a URN (urn:norbera:all:<urn>) starts from the host
	private static Intent intent(Activity host, String urn) {
		NorbeRaLaunchFactory.LaunchURN(host, "urn:norbera:all:" + urn);
		return started(host);
	}

	// A file of the sample event on the server stand-in
	private static byte[] served(String path) throws Exception {
		return Files.readAllBytes(new File("stubs/server/data/attd17/" + path).toPath());
	}

	// Sets one of the event's defines (data/defines_0.xml, as a data update would) and restarts the app's data on it
	private static void define(String name, String value) throws Exception {
		File defines = new File(FilesUtil.getFile(App.data().getCurrentConfid(), "defines_0.xml"));
		String xml = new String(Files.readAllBytes(defines.toPath()), StandardCharsets.UTF_8);
		Files.write(defines.toPath(), xml.replaceAll("name=\"" + name + "\" value=\"[^\"]*\"", "name=\"" + name + "\" value=\"" + value + "\"")
				.getBytes(StandardCharsets.UTF_8));
		App.resetData();
	}
}
