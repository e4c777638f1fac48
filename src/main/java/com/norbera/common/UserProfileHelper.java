package com.norbera.common;

import android.app.Activity;
import android.text.TextUtils;

import com.norbera.common.Data.UserProfileItem;

import java.util.ArrayList;

/**
 * Shortcuts over the UserProfile: likes and notes of the records, the counters of the history
 * (viewed, clicked, ...), the notified alerts and the blocked users.
 */
public class UserProfileHelper {

	private UserProfileHelper() {
		// Prevent instantiation
	}

	public static boolean itemExists(String table, String type, String tid) {
		return App.data().getUserProfile().ItemExists(table, type, tid);
	}

	// Stores a like (or another mark) of the record; true if it was stored
	public static boolean itemAdd(Activity activity, String table, String type, String tid) {
		return App.data().getUserProfile().Add(table, type, tid, "0", "store", tid);
	}

	public static boolean itemRemove(String table, String type, String tid) {
		return App.data().getUserProfile().Remove(table, type, tid);
	}

	// Adds or removes the primary mark of a list row: the schedule (with its alarm) for a session, else the like
	public static void togglePrimaryField(Activity activity, String table, String type, String tid) {
		if (table.equals("agenda") && type.equals("schedule")) {
			if (SessionDetailActivity.ScheduleSessionExists(tid)) {
				SessionDetailActivity.ScheduleSessionRemove(tid);
			} else {
				SessionDetailActivity.ScheduleSessionAdd(tid);
			}
		} else if (itemExists(table, type, tid)) {
			itemRemove(table, type, tid);
		} else {
			itemAdd(activity, table, type, tid);
		}
	}

	// The text of the record's note, "" if there is none
	public static String noteGet(String table, String tid) {
		UserProfileItem item = App.data().getUserProfile().GetItem(table, "note", tid);
		return item == null ? "" : ATIVNoteFormat.ReadNote(item.GetVal());
	}

	public static boolean noteExists(String table, String tid) {
		return !noteGet(table, tid).equals("");
	}

	// Counts one more of type (viewed, clicked, update, ...) for the record
	public static void increment(UserProfile up, String type, String perm, String table, String tid) {
		if (up.ItemExists(table, type, tid)) {
			up.Increment(table, type, tid, "0", "1");
		} else {
			up.AddWithPerm(perm, table, type, tid, "0", "store", "1");
		}
	}

	public static void incrementViewed(UserProfile up, String perm, String table, String tid) {
		increment(up, "viewed", perm, table, tid);
	}

	public static void incrementClicked(UserProfile up, String perm, String table, String tid) {
		increment(up, "clicked", perm, table, tid);
	}

	public static boolean hasBeenViewed(UserProfile up, String table, String tid) {
		return up.ItemExists(table, "viewed", tid);
	}

	public static boolean hasBeenNotified(UserProfile up, String alertId) {
		return up.ItemExists("alert", "notified", alertId);
	}

	public static void markNotified(UserProfile up, String alertId) {
		up.AddWithPerm("priv", "alert", "notified", alertId, "0", "store", "true");
	}

	// The notified alert ids, one a line (HTML)
	public static String notifiedList(UserProfile up) {
		ArrayList<String> ids = new ArrayList<String>();
		up.GetFieldArrayFromType("alert", "notified", ids);
		return TextUtils.join("<br>", ids);
	}

	public static boolean isUserBlocked(UserProfile up, String upid) {
		return up.ItemExists("user", "block", upid);
	}

	public static void setUserBlocked(UserProfile up, String upid, boolean bBlocked) {
		if (bBlocked) {
			up.AddWithPerm("priv", "user", "block", upid, "0", "store", "true");
		} else {
			up.Remove("user", "block", upid);
		}
	}

	// Unread messages from the user
	public static boolean newMessagesFromUser(UserProfile up, String upid) {
		return up.ItemExistsWithPerm("nfrom", "message", "from", upid);
	}

	// The time of the app's start (app/start, read back for the run time)
	public static void trackAppStartup() {
		App.data().getUserProfile().AddWithPerm("privt", "app", "start", "", "0", "store", UserProfile.GetTime());
	}

	public static void trackFeatureTourNoThanks(UserProfile up) {
		increment(up, "nothanks", "privt", "featuretour", "");
	}

	// A search: its term and the number of results, in the searched table
	public static void trackSearch(UserProfile up, String table, int count, String term) {
		up.AddWithPerm("privt", "search", table, term, "0", "store", String.valueOf(count));
	}
}
