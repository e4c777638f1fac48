package com.norbera.common;

import android.os.Looper;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.server.EventServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Devices are UserProfile stores of their own, syncing with the event server stand-in (ROOT_DOMAIN).
@RunWith(RobolectricTestRunner.class)
public class UserProfileSyncTest {

	private EventServer server;

	@Before
	public void setUp() throws Exception {
		App.resetData();
		App.getManifest(); // as at the app's start: the manifest makes its event the current one
		// A new server for each test, so users added in one test are never found in the next.
		server = new EventServer();
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginNeedsTheRightPassword() throws Exception {
		String ann = server.getUserProfiles().addUser("ann", "secret", "Ann", "Lee");
		UserProfile phone = new UserProfile("phone.db");

		// A failed login reports the server's status code and leaves the profile logged out.
		assertEquals("failure 401", sync(phone, "ann", "wrong", ""));
		assertFalse(phone.IsLoggedIn());

		assertEquals("success", sync(phone, "ann", "secret", ""));
		assertTrue(phone.IsLoggedIn());
		// The id that addUser returns is the one the device takes as its own after login.
		assertEquals(ann, phone.GetMyId());
	}

	// A note and a session scheduled on the phone reach the user's tablet; the message reaches Bob only.
	@Test
	public void itemsReachTheUsersOtherDeviceAndMessagesTheirAddressee() throws Exception {
		String ann = server.getUserProfiles().addUser("ann", "secret", "Ann", "Lee");
		String bob = server.getUserProfiles().addUser("bob", "pw", "Bob", "Ray");
		UserProfile phone = new UserProfile("phone.db");
		UserProfile tablet = new UserProfile("tablet.db");
		UserProfile bobPhone = new UserProfile("bob.db");

		// This note is added before any login, yet it still reaches the tablet.
		phone.Add("agenda", "note", "2000", "0", "store", "Bring slides");
		assertEquals("success", sync(phone, "ann", "secret", ""));
		phone.Add("agenda", "schedule", "2000", "0", "store", "2000");
		// One timestamp for both copies of the message, Bob's incoming one and Ann's outgoing one.
		String ts = UserProfile.GetTime();
		// Bob's copy is stored for Bob under "nfrom"; the next line stores Ann's copy under "oto".
		phone.AddWithPermForUser(bob, "nfrom", "message", "from", ann, ts, "store", "Lunch at noon?");
		phone.AddWithPerm("oto", "message", "to", bob, ts, "store", "Lunch at noon?");
		assertEquals("success", sync(phone, "ann", "secret", "normal"));

		assertEquals("success", sync(tablet, "ann", "secret", ""));
		assertEquals("Bring slides", tablet.GetItem("agenda", "note", "2000").GetVal());
		assertTrue(tablet.ItemExists("agenda", "schedule", "2000"));

		assertEquals("success", sync(bobPhone, "bob", "pw", ""));
		// Items stay with the user who made them, so Bob gets none of Ann's agenda.
		assertFalse(bobPhone.ItemExists("agenda", "note", "2000"));
		ArrayList<String> vals = new ArrayList<String>(), types = new ArrayList<String>();
		ArrayList<String> tss = new ArrayList<String>(), perms = new ArrayList<String>();
		// GetMessages returns the count and fills the four lists in step, index by index.
		assertEquals(1, bobPhone.GetMessages(ann, vals, types, tss, perms));
		assertEquals("Lunch at noon?", vals.get(0));
		assertEquals("from", types.get(0));
		assertEquals("nfrom", perms.get(0));
		// The name is the first and last name given to addUser.
		assertEquals("Ann Lee", name(bobPhone, ann));
	}

	// Syncs with the credentials and runs the UI thread until the answer: "success" or "failure <code>"
	private static String sync(UserProfile up, String user, String password, String queue) throws InterruptedException {
		// The credentials must be set before Sync, which reads them from App.data().
		App.data().setUsername(UserProfile.LOGIN_IDENTIFIER, user);
		App.data().setPassword(UserProfile.LOGIN_IDENTIFIER, password);
		// A one-slot array, so the anonymous handler can write the answer back.
		final String[] result = {null};
		UserProfile.UserProfileHandler handler = new UserProfile.UserProfileHandler() {
			public void UserProfileUpdate(UserProfileItem item) {
			}

			public void UserProfileSyncSuccess() {
				result[0] = "success";
			}

			public void UserProfileSyncFailure(int errCode, String errMsg) {
				result[0] = "failure " + errCode;
			}
		};
		// Registered before Sync, so an answer that comes at once is not missed.
		up.Register(handler);
		up.Sync(queue);
		// Waits at most about 10 seconds (1000 x 10 ms); on timeout the result stays null and the
		// caller's assert fails.
		for (int i = 0; i < 1000 && result[0] == null; i++) {
			Thread.sleep(10);
			// The handler's callbacks run on the main looper, and only when it is idled here.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Unregistering keeps handlers from earlier syncs from piling up on the same profile.
		up.UnRegister(handler);
		return result[0];
	}

	private static String name(UserProfile up, String upid) {
		UserData userData = new UserData();
		// Gives null when the id is unknown.
		return up.GetUserDataFromId(upid, userData) ? userData.GetName() : null;
	}
}
