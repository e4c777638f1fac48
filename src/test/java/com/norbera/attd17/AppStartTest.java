package com.norbera.attd17;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norbera.common.Activity.MainTabsActivity;
import com.norbera.common.Activity.MoreActivity;
import com.norbera.common.Activity.SplashActivity;
import com.norbera.common.Manifest.ManifestManager;
import com.norbera.common.SessionDetailActivity;
import com.norbera.server.EventServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Starts the app as the launcher does: the splash, then the main tabs; prints what the screen
// shows and saves it to target/start-screen.png (README: "Start the app").
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStartTest.ShadowSdkSandboxActivityAuthority.class, AppStartTest.ShadowRealTabHost.class,
		AppStartTest.ShadowRealTabSpec.class})
public class AppStartTest {

	private EventServer server;

	@Before
	public void setUp() throws Exception {
		// Each test starts from freshly loaded app data, so state an earlier test in this JVM left
		// in App does not carry over.
		com.norbera.common.App.resetData();
		// The server runs before any screen starts, so the splash's requests find it.
		server = new EventServer();
		server.start();
	}

	@After
	public void tearDown() {
		// Frees the server's port for the next test.
		server.stop();
	}

	// The splash runs its course into the tabs of data/layout_0.xml; the first tab lists the tracks.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the screenshot
	public void startReachesTheTabsWithTheSampleEvent() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The unqualified App is this package's application class: the test stops here if
		// Robolectric did not create the app's own Application.
		assertTrue(app instanceof App);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// startup_bg runs on AsyncTask's threads; the splash's delays on the main looper's clock
		long end = System.currentTimeMillis() + 60000;
		// Polls in wall time because the background work runs on real threads; the 60 s bound
		// keeps a splash that never goes on from hanging the build.
		while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		// This call takes the intent off the queue, where peekNextStartedActivity above only
		// looked at it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash did not go on", next);

		MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class, next).setup().get();
		// Runs the work the tabs posted on creation, so the tab bar and first list exist before
		// they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		TabHost host = find(tabs.getWindow().getDecorView(), TabHost.class);
		List<String> titles = texts(host.getTabWidget());
		ListView list = find(host.getTabContentView(), ListView.class);
		List<String> rows = new ArrayList<String>();
		// Only the rows laid out count (getChildCount), not every row the adapter holds.
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(String.join(" | ", texts(list.getChildAt(i))));
		// Printed before the assertions, so the output is there even when the test fails.
		System.out.println("Tabs: " + titles);
		System.out.println("First tab (" + titles.get(0) + "), rows:");
		for (String row : rows)
			System.out.println("  " + row);

		View decor = tabs.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor must have been laid out.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// Relative to the working directory; FileOutputStream throws if target/ is not there.
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getPath());

		assertEquals(Arrays.asList("Agenda", "My Schedule", "Speakers", "Exhibitors", "More"), titles);
		for (int i = 0; i < titles.size(); i++) { // each tab shows its icon
			Bitmap icon = ((BitmapDrawable) find(host.getTabWidget().getChildTabViewAt(i), ImageView.class).getDrawable()).getBitmap();
			// The alpha at the icon's centre is above 0 only if the tab drew a visible icon, not a
			// transparent one.
			assertTrue(titles.get(i), Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)) > 0);
		}
		assertTrue(rows.toString(), rows.contains("Clinical Research"));
	}

	// A handout button's states look different: Like, Liked and disabled.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
	public void handoutStatesLookDifferent() {
		int like = corner(com.norbera.common.R.drawable.ep_likexml), liked = corner(com.norbera.common.R.drawable.ep_likeon);
		int off = corner(com.norbera.common.R.drawable.ep_like_dis);
		assertTrue(like != liked && liked != off && off != like);
	}

	// Samples the pixel a quarter of the way in, e.g. (10, 10) of a 40x40 image, where the three
	// states are expected to differ.
	private static int corner(int id) {
		Bitmap image = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
		return image.getPixel(image.getWidth() / 4, image.getHeight() / 4);
	}

	// norberaattd17://<urn>, a urn extra and a url extra each open the session's detail, once.
	@Test
	public void deepLinkOpensTheSessionDetail() {
		// Must come before NorbeRaMain is built, which resolves the URN against the chosen event.
		com.norbera.common.App.getManifest(); // the app has run before: its event is chosen
		String urn = "urn:norbera:all:agenda:id:s1002";
		for (Intent intent : Arrays.asList(new Intent(Intent.ACTION_VIEW, Uri.parse("norberaattd17://" + urn)),
				new Intent().putExtra("urn", urn), new Intent().putExtra("url", urn))) {
			NorbeRaMain main = Robolectric.buildActivity(NorbeRaMain.class, intent).setup().get();
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals(SessionDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("s1002", detail.getStringExtra("tid"));
			// A second started activity would mean the link was opened twice.
			assertNull(shadowOf(main).getNextStartedActivity());
			SessionDetailActivity session = Robolectric.buildActivity(SessionDetailActivity.class, detail).setup().get();
			assertTrue(texts(session.getWindow().getDecorView()).contains("Continuous Glucose Monitoring in Practice"));
		}
	}

	// More lists the layout's screens past the tab bar, each row opening its screen.
	@Test
	public void moreOpensTheScreensPastTheTabBar() {
		Robolectric.buildActivity(MainTabsActivity.class).setup(); // the tab bar: More holds the rest
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView rows = find(more.getWindow().getDecorView(), ListView.class);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Item id equals the position; each click must start exactly one screen.
			rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			// Taking the intent off the queue here means the next click's intent is the one read
			// next.
			String screen = shadowOf(more).getNextStartedActivity().getComponent().getClassName();
			opened.add(screen.substring(screen.lastIndexOf('.') + 1));
		}
		// The order is the order of the rows; two rows open EPWebActivity with different content.
		assertEquals(Arrays.asList("AttendeeListActivity", "MapEPWebActivity", "MediaListActivity", "SearchListActivity",
				"FavoriteListActivity", "NetworkActivity", "EmailNotesActivity", "EPWebActivity", "EPWebActivity",
				"HomeCustomIntHtmlViewActivity", "JournalActivity", "HistoryListActivity", "TwitterWebActivity",
				"ShareContactActivity", "ContactListActivity", "QRHistoryActivity", "EventSelectionActivity",
				"EventFindActivity"), opened);
	}

	// The splash's background start asks for the manifest under the app data's lock (the background
	// manager) while the main thread is loading the manifest, which reads the current event: neither
	// may wait for the other for good.
	@Test
	public void manifestLoadsWhileTheBackgroundManagerStarts() throws Exception {
		ManifestManager manifests = com.norbera.common.App.getManifestManager();
		Thread background = new Thread(() -> com.norbera.common.App.data().getBackgroundMgr());
		Thread loading = new Thread(() -> {
			synchronized (manifests) { // the main thread is in getManifest
				background.start();
				// Waits until the background thread is blocked on the lock this thread holds, or
				// has already finished, before this thread asks for the manifest.
				while (background.getState() != Thread.State.BLOCKED && background.isAlive())
					Thread.yield();
				manifests.getManifest();
			}
		});
		// Daemon threads, so a deadlocked pair cannot keep the JVM from exiting.
		background.setDaemon(true);
		loading.setDaemon(true);
		loading.start();
		// Bounded joins: a thread still alive after 30 s counts as a deadlock.
		loading.join(30000);
		assertFalse("the start is deadlocked", loading.isAlive());
		background.join(30000);
		assertFalse("the start is deadlocked", background.isAlive());
	}

	// On SDK 35 LocalActivityManager (the tabs' activities) asks whether an intent is for the SDK
	// sandbox; there is no sandbox under Robolectric, so none is.
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// No intent is a sandbox intent, so LocalActivityManager starts the tab activities
			// normally.
			return false;
		}
	}

	// Robolectric's TabHost shadows only record the tabs; these let the real TabHost build its tab
	// bar and start the tabs' activities, so the screen is drawn as the app shows it.
	@Implements(TabHost.class)
	public static class ShadowRealTabHost extends ShadowViewGroup {
	}

	// With no @Implementation methods, the real TabSpec code runs as well.
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}

	// Depth-first, in child order; only visible TextViews (buttons included) with non-empty text.
	private static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return found;
	}

	// The first match in depth-first pre-order, the view itself included; null when there is none.
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
