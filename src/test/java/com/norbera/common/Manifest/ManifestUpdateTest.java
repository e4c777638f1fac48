package com.norbera.common.Manifest;

import android.os.Looper;

import com.norbera.common.App;
import com.norbera.server.EventServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManifestUpdateTest {

	private EventServer server;

	@Before
	public void setUp() throws Exception {
		App.resetData();
		// Port 0, so the test reaches the server through server.getUrl() rather than the fixed
		// port in the bundled manifest URL.
		server = new EventServer(0);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// The server publishes build N+1 with a new layout: the update check sees it, downloads and
	// unpacks package_<N+1>.zip, and the app restarted on it reads the new layout.
	@Test
	public void newBuildOnTheServerIsDownloadedAndRead() throws Exception {
		int build = App.getManifestManager().currentManifestVersion(); // the bundled data, installed
		String confid = App.data().getCurrentConfid();
		String layout = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Layout>"
				+ "<Tab name=\"agenda\" title=\"Programme\" img=\"tab_agenda\" activity=\"AgendaCategories\" url=\"\"/>"
				+ "</Layout>";
		// publish returns the new build number, which must be exactly one past the installed
		// build.
		assertEquals(build + 1, server.getEvent(confid).publish(
				Collections.singletonMap("layout", layout.getBytes(StandardCharsets.UTF_8))));

		Defines defines = App.data().defines(); // the app's manifest URL, on the server's port
		ManifestUpdateHandler handler = ManifestUpdateHandler.create(confid,
				defines.getManifestUrl().replace(defines.getDomain(), server.getUrl()));
		Looper looper = handler.getLooper();
		try {
			handler.start();
			// Advances the handler's looper clock by 15 seconds, so the scheduled check and the
			// download run without real waiting.
			shadowOf(looper).idleFor(Duration.ofSeconds(15)); // the first check, then the download
			assertEquals(build + 1, handler.getVersion());
		} finally {
			// Quit in finally, so the handler's looper does not outlive a failing test.
			looper.quit();
		}

		// Reloading the data stands in for the restart. The new build and layout must now come
		// from what the handler installed.
		App.resetData();
		assertEquals(build + 1, App.getManifestManager().currentManifestVersion());
		assertEquals("Programme", App.getManifest().getLayoutXml().getLayoutTitle("AgendaCategories"));
	}
}
