/*
 * Tests the download and unpack layers against a local HttpServer on a free loopback port, started
 * before each test and stopped after it. The server's handler is the shared fixture: a counter
 * makes /ad.xml succeed once and then fail, an auth check gates /secret.xml, and every other path
 * gives 404. UrlFileStore reports back asynchronously, so load() waits on the main looper for its
 * callback and turns it into an "ok" or "failed" string. NetworkFile is called synchronously and
 * its return code is asserted. The last test builds a zip and a 7z archive and checks that
 * FilesUtil unpacks both the same way.
 */
package com.norbera.common;

import android.os.Looper;

import com.norbera.common.Utils.FilesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkPlumbingTest {

	/**
	 * The body served for /ad.xml, compared verbatim with the stored file.
	 */
	private static final String AD_XML = "<Ads><Ad id=\"1\"/></Ads>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/**
	 * Counts /ad.xml requests; it is incremented on the server's handler thread.
	 */
	private final AtomicInteger adRequests = new AtomicInteger();

	// /ad.xml answers 500 after its first request; /secret.xml wants basic auth user:pass; the rest is 404
	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (path.equals("/ad.xml")) {
				// The first request counts 1 and gets 200; every later one gets 500.
				send(exchange, adRequests.incrementAndGet() == 1 ? 200 : 500, AD_XML);
			} else if (path.equals("/secret.xml")) {
				// The header must equal "Basic " plus base64 of user:pass exactly; a missing
				// header is null and never equals it.
				boolean ok = ("Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes())).equals(auth);
				if (!ok) {
					// The challenge header goes out with the 401.
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"event\"");
				}
				send(exchange, ok ? 200 : 401, "received");
			} else {
				send(exchange, 404, "not found");
			}
		});
		server.start();
		// Ends in a slash so that tests append bare file names.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once.
		server.stop(0);
	}

	// A stored file arrives under its name; a later failure reports its code and keeps the stored copy.
	@Test
	public void urlFileStoreStoresFilesAndReportsFailureCodes() throws Exception {
		File dir = tmp.newFolder("conf");
		UrlFileStore store = new UrlFileStore(dir.getAbsolutePath(), false);
		// GetPath is the directory with a trailing slash added.
		assertEquals(dir.getAbsolutePath() + "/", store.GetPath());

		assertEquals("ok ad.xml", load(store, base + "ad.xml"));
		assertEquals(AD_XML, read(new File(dir, "ad.xml")));

		// The 500 answer is reported as -1, not as the HTTP code, and the stored copy keeps its
		// earlier content.
		assertEquals("failed -1", load(store, base + "ad.xml"));
		assertEquals(AD_XML, read(new File(dir, "ad.xml")));

		// A 404 is reported as -3, while a 401 comes through as the HTTP code; after
		// SetUsernamePassword the same url is stored.
		assertEquals("failed -3", load(store, base + "missing.xml"));
		assertEquals("failed 401", load(store, base + "secret.xml"));
		store.SetUsernamePassword("user", "pass");
		assertEquals("ok secret.xml", load(store, base + "secret.xml"));
		// Only the two stored names are in the directory.
		assertEquals(2, dir.list().length); // ad.xml and secret.xml, no temporary file left
	}

	// The synchronous download used by the manifest check and the app password gate.
	@Test
	public void networkFileReturnsTheCodesItsCallersTest() throws Exception {
		File dest = new File(tmp.getRoot(), "token.txt");
		NetworkFile netFile = new NetworkFile();

		// For a missing file the code is -3 and no destination file is created.
		assertEquals(-3, netFile.readFileFromNetwork(base + "missing.xml", dest.getPath()));
		assertFalse(dest.exists());
		// A wrong password returns the HTTP 401.
		assertEquals(401, netFile.readFileFromNetwork(base + "secret.xml", dest.getPath(), "user", "wrong", false));

		// A one-element array lets the lambda record the last percent; -1 marks that it was never
		// called.
		final int[] percent = {-1};
		netFile.setAuthentication("user", "pass", false);
		// With authentication set, 0 means success, and the progress listener's last value is 100.
		assertEquals(0, netFile.readFileFromNetwork(base + "secret.xml", dest.getPath(), false,
				(url, p) -> percent[0] = p));
		assertEquals("received", read(dest));
		assertEquals(100, percent[0]);

		int closedPort;
		// The socket binds a free port and is closed at once, so connecting to that port should be
		// refused; the code for that is -2.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		assertEquals(-2, netFile.readFileFromNetwork("http://127.0.0.1:" + closedPort + "/secret.xml", dest.getPath()));
	}

	// Manifest packages come as zip or 7z; either way manifest.xml lands as manifest_tmp.xml beside the items.
	@Test
	public void zipAnd7zPackagesUnpackThroughFilesUtil() throws Exception {
		// Each pair is an entry name and its content.
		String[][] files = {{"manifest.xml", "<Manifest/>"}, {"agenda_2.xml", "<Agenda/>"}};

		File zipDir = tmp.newFolder("zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(zipDir, "package_2.zip")))) {
			for (String[] file : files) {
				zos.putNextEntry(new ZipEntry(file[0]));
				zos.write(file[1].getBytes(StandardCharsets.UTF_8));
				zos.closeEntry();
			}
		}
		// The directory ends in a slash and the file name starts with one. manifest.xml comes out
		// as manifest_tmp.xml; other entries keep their names.
		assertTrue(FilesUtil.unzip_universal(zipDir.getAbsolutePath() + "/", "/package_2.zip"));
		assertEquals("<Manifest/>", read(new File(zipDir, "manifest_tmp.xml")));
		assertEquals("<Agenda/>", read(new File(zipDir, "agenda_2.xml")));

		File sevenZDir = tmp.newFolder("7z");
		// 7z content is saved under the same .zip name, and unzip_universal has to unpack it like
		// the zip.
		try (SevenZOutputFile out = new SevenZOutputFile(new File(sevenZDir, "package_2.zip"))) {
			for (String[] file : files) {
				SevenZArchiveEntry entry = new SevenZArchiveEntry();
				entry.setName(file[0]);
				out.putArchiveEntry(entry);
				out.write(file[1].getBytes(StandardCharsets.UTF_8));
				out.closeArchiveEntry();
			}
		}
		assertTrue(FilesUtil.unzip_universal(sevenZDir.getAbsolutePath() + "/", "/package_2.zip"));
		assertEquals("<Manifest/>", read(new File(sevenZDir, "manifest_tmp.xml")));
		assertEquals("<Agenda/>", read(new File(sevenZDir, "agenda_2.xml")));
	}

	// Starts a load and runs the main looper until the store calls back.
	private static String load(UrlFileStore store, String url) throws InterruptedException {
		// The holder lets the anonymous handler set the result; null means no callback yet.
		final String[] result = {null};
		// loadData must return true for the load to have started.
		assertTrue(store.loadData(url, new UrlFileStore.UrlFileStoreHandler() {
			public void UrlFileUpdate(String u, String path, String fileName) {
				result[0] = "ok " + fileName;
			}

			public void UrlFileUpdateFailed(String u, int failCode) {
				result[0] = "failed " + failCode;
			}
		}));
		// Up to 500 rounds of a 10 ms sleep and a main-looper idle, so callbacks posted there run;
		// the result stays null if none came.
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	/**
	 * Headers go first with the exact byte length, then the body; closing the stream ends the
	 * exchange.
	 */
	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/**
	 * Reads the whole file as UTF-8.
	 */
	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
