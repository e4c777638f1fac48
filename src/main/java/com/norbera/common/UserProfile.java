package com.norbera.common;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norbera.common.Data.UserData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Manifest.UserProfileXml;
import com.norbera.common.Table.UserTable;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The user's own data: likes, notes, schedule, credits, filters, history counters, messages, comments,
 * contacts and the login state, as UserProfileItem rows (confid, user, perm, eptable, type, tid, idx, ts,
 * oper, val) in a SQLite store of its own, plus the attendee directory (the "user" table of UserTable)
 * and the comments of the records.
 *
 * The rows of the current user are those whose user is GetMyId() ("" until the first login; the login
 * gives them the user's id). A removal keeps the row as a tombstone (oper "remove") so that it reaches
 * the server. Rows written for another user (a message: user = the addressee) wait there for the
 * server, which delivers them.
 *
 * Sync(queue) posts the rows changed on this device and not yet sent (column synced: 0 to send,
 * 2 being sent, 1 the server has it) as UserProfileXml to the event server, with the user name and
 * password of "urn:norbera:udent:userprofile", and stores what the server answers: the user's items,
 * the public ("disc") items of the others and the messages addressed to the user, changed since the
 * server's lastTs of that queue. Each round trip ends with one UserProfileSyncSuccess or
 * UserProfileSyncFailure to every registered handler, on the UI thread.
 */
public class UserProfile {
	private static final String TAG = "UserProfile";

	// The identifier of the user-profile credentials (App.data().getUsername/getPassword)
	public static final String LOGIN_IDENTIFIER = "urn:norbera:udent:userprofile";
	// The user-profile endpoints of the event server, below ROOT_DOMAIN
	public static final String SYNC_PATH = "web/userprofile/sync";
	public static final String REGISTER_PATH = "web/userprofile/register";

	private static final String ITEMS = "userprofile";
	private static final String COMMENTS = "comments";
	private static final String SETTINGS = "upsettings";
	private static final String USERS = "user";
	private static final String STORED = " AND oper='store'";

	public interface UserProfileHandler {
		// an item received from the server (or merged by MergeItems)
		void UserProfileUpdate(UserProfileItem item);
		// a sync round trip ended well
		void UserProfileSyncSuccess();
		// a sync round trip failed: the HTTP code (401: wrong user name or password) or -1, and the message
		void UserProfileSyncFailure(int errCode, String errMsg);
	}

	private final String mDbName;
	private NorbeRaDatabase mDb = null;
	private UserTable mUserTable = null;

	private final ArrayList<UserProfileHandler> mHandlers = new ArrayList<UserProfileHandler>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<String> mSyncQueues = new ArrayList<String>(); // queues waiting for a round trip
	private SyncRequest mSyncRequest = null; // the round trip under way (UI thread only)
	private long mLastSyncSec = 0;
	private int mLastErrCode = 0;
	private String mLastErrMsg = "";

	private Handler mTimerHandler = null;
	private int mTimerPeriodMs = 0;

	public UserProfile() {
		this("userprofile.db");
	}

	// A store of its own, in the file dbName of the event's folder
	public UserProfile(String dbName) {
		mDbName = dbName;
	}

	/////////////////////////////////////////////////////////////////////////////
	// Store
	/////////////////////////////////////////////////////////////////////////////

	private synchronized NorbeRaDatabase Db() {
		if (mDb == null) {
			mDb = new NorbeRaDatabase(null, mDbName, false);
			if (mDb.OpenFile()) {
				mDb.Execute("CREATE TABLE IF NOT EXISTS " + ITEMS + " (confid varchar(20) NOT NULL, user varchar(40) NOT NULL,"
						+ " perm varchar(10) NOT NULL, eptable varchar(40) NOT NULL, type varchar(40) NOT NULL,"
						+ " tid varchar(250) NOT NULL, idx varchar(40) NOT NULL, ts varchar(20) NOT NULL,"
						+ " oper varchar(10) NOT NULL, val text NOT NULL, synced integer DEFAULT 0,"
						+ " PRIMARY KEY (confid, user, eptable, type, tid, idx))");
				// rows whose sending an ended app did not see through are sent again
				mDb.Execute("UPDATE " + ITEMS + " SET synced=0 WHERE synced=2");
				mDb.Execute("CREATE TABLE IF NOT EXISTS " + USERS + " (confid varchar(20) NOT NULL, userid varchar(40) NOT NULL,"
						+ " last varchar(100) NOT NULL, first varchar(100) NOT NULL, image varchar(300) NOT NULL,"
						+ " name varchar(200) NOT NULL, state varchar(10) NOT NULL, PRIMARY KEY (confid, userid))");
				mDb.Execute("CREATE TABLE IF NOT EXISTS " + COMMENTS + " (confid varchar(20) NOT NULL, userid varchar(40) NOT NULL,"
						+ " eptable varchar(40) NOT NULL, tid varchar(250) NOT NULL, ts varchar(20) NOT NULL, val text NOT NULL,"
						+ " PRIMARY KEY (confid, userid, eptable, tid, ts))");
				mDb.Execute("CREATE TABLE IF NOT EXISTS " + SETTINGS + " (confid varchar(20) NOT NULL, name varchar(40) NOT NULL,"
						+ " val varchar(250) NOT NULL, PRIMARY KEY (confid, name))");
			} else {
				LogUtil.e(TAG, "Unable to open the user profile store " + mDbName);
			}
			if (mUserTable != null) {
				mUserTable.Init(mDb);
			}
		}
		return mDb;
	}

	private static String Q(String s) {
		return DatabaseUtils.sqlEscapeString(s);
	}

	private static long ParseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String Confid() {
		return App.data().getCurrentConfid();
	}

	// the rows of the current user
	private String Own() {
		return " WHERE confid=" + Q(Confid()) + " AND user=" + Q(GetMyId());
	}

	private String Own(String table, String type) {
		return Own() + " AND eptable=" + Q(table) + " AND type=" + Q(type);
	}

	private String Own(String table, String type, String tid) {
		return Own(table, type) + " AND tid=" + Q(tid);
	}

	private String Own(String table, String type, String tid, String idx) {
		return Own(table, type, tid) + " AND idx=" + Q(idx);
	}

	private boolean Exists(String where) {
		return Db().GetNumItems("SELECT COUNT(*) FROM " + ITEMS + where) > 0;
	}

	private UserProfileItem ItemWhere(String where) {
		UserProfileItem item = new UserProfileItem();
		return Db().GetItem("SELECT * FROM " + ITEMS + where + " LIMIT 1", item) ? item : null;
	}

	private static ArrayList<String> Strings(String... vals) {
		return new ArrayList<String>(Arrays.asList(vals));
	}

	private static final ArrayList<String> KEY = Strings("confid", "user", "eptable", "type", "tid", "idx");

	private static ArrayList<String> Key(UserProfileItem item) {
		return Strings(item.GetConfid(), item.GetUser(), item.GetTable(), item.GetType(), item.GetTid(), item.GetIdx());
	}

	// replaces the row of the item's key with the item, to be sent to the server
	private boolean Write(UserProfileItem item) {
		NorbeRaDatabase db = Db();
		db.DeleteItem(ITEMS, KEY, Key(item));
		return db.InsertItem(ITEMS, item);
	}

	private String Setting(String name) {
		return Db().GetValue("SELECT val FROM " + SETTINGS + " WHERE confid=" + Q(Confid()) + " AND name=" + Q(name));
	}

	private void SetSetting(String name, String val) {
		NorbeRaDatabase db = Db();
		db.DeleteItem(SETTINGS, Strings("confid", "name"), Strings(Confid(), name));
		db.InsertItem(SETTINGS, Strings("confid", "name", "val"), Strings(Confid(), name, val));
	}

	/////////////////////////////////////////////////////////////////////////////
	// Handlers
	/////////////////////////////////////////////////////////////////////////////

	public void Register(UserProfileHandler handler) {
		synchronized (mHandlers) {
			if (!mHandlers.contains(handler)) {
				mHandlers.add(handler);
			}
		}
	}

	public void UnRegister(UserProfileHandler handler) {
		synchronized (mHandlers) {
			mHandlers.remove(handler);
		}
	}

	// a copy, so that a handler may unregister while it is called
	private ArrayList<UserProfileHandler> Handlers() {
		synchronized (mHandlers) {
			return new ArrayList<UserProfileHandler>(mHandlers);
		}
	}

	private void Announce(UserProfileItem item) {
		for (UserProfileHandler handler : Handlers()) {
			handler.UserProfileUpdate(item);
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// Login state and identity
	/////////////////////////////////////////////////////////////////////////////

	public boolean IsLoggedIn() {
		UserProfileItem item = GetItem("system", "uplogin", "status");
		return item != null && item.GetVal().equals("loggedin");
	}

	// The logged-in user's id, "" before the first login
	public String GetMyId() {
		return Setting("myid");
	}

	public boolean IsMyId(String id) {
		return !GetMyId().equals("") && GetMyId().equals(id);
	}

	private void SetMyId(String id) {
		if (GetMyId().equals("")) {
			// the rows written before the login are the user's
			Db().Execute("UPDATE " + ITEMS + " SET user=" + Q(id) + " WHERE confid=" + Q(Confid()) + " AND user=''");
		}
		SetSetting("myid", id);
		GetTable().SetMyId(id);
	}

	// A unique id of this installation
	public String GetUID() {
		String uid = Setting("uid");
		if (uid.equals("")) {
			uid = UUID.randomUUID().toString();
			SetSetting("uid", uid);
		}
		return uid;
	}

	// Now, in UTC seconds
	public static String GetTime() {
		return String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC));
	}

	// Logs the user out: forgets the credentials and the user's data on this device
	public void Logout() {
		App.data().setUsername(LOGIN_IDENTIFIER, "");
		App.data().setPassword(LOGIN_IDENTIFIER, "");
		String confid = Q(Confid());
		NorbeRaDatabase db = Db();
		db.Execute("DELETE FROM " + ITEMS + " WHERE confid=" + confid);
		db.Execute("DELETE FROM " + USERS + " WHERE confid=" + confid);
		db.Execute("DELETE FROM " + COMMENTS + " WHERE confid=" + confid);
		db.Execute("DELETE FROM " + SETTINGS + " WHERE confid=" + confid + " AND name!='uid'");
		GetTable().SetMyId("");
	}

	/////////////////////////////////////////////////////////////////////////////
	// User directory
	/////////////////////////////////////////////////////////////////////////////

	public synchronized UserTable GetTable() {
		if (mUserTable == null) {
			mUserTable = new UserTable(Db(), USERS);
			mUserTable.SetMyId(GetMyId());
		}
		return mUserTable;
	}

	public boolean GetUserDataFromId(String upid, UserData userData) {
		return GetTable().GetTableDataMainOnly(Confid(), upid, userData);
	}

	public boolean UserExists(String upid) {
		return Db().GetNumItems("SELECT COUNT(*) FROM " + USERS + " WHERE confid=" + Q(Confid()) + " AND userid=" + Q(upid)) > 0;
	}

	public void AddUserPhoto(String upid, String url) {
		SetUserFields(upid, Strings("image"), Strings(url));
	}

	public void AddUserState(String upid, String state) {
		SetUserFields(upid, Strings("state"), Strings(state));
	}

	private void SetUserFields(String upid, ArrayList<String> fields, ArrayList<String> vals) {
		NorbeRaDatabase db = Db();
		if (!UserExists(upid)) {
			db.InsertItem(USERS, Strings("confid", "userid", "last", "first", "image", "name", "state"),
					Strings(Confid(), upid, "", "", "", "", ""));
		}
		db.UpdateItem(USERS, fields, vals, Strings("confid", "userid"), Strings(Confid(), upid));
	}

	// a user/profile item of the server: the name ("Last:First"), photo or state of a user
	private void SetUserProfile(UserProfileItem item) {
		String val = item.GetOper().equals("store") ? item.GetVal() : "";
		if (item.GetTid().equals("name")) {
			String[] tokens = val.split(":");
			SetUserFields(item.GetUser(), Strings("name", "last", "first"),
					Strings(val, tokens[0], tokens.length > 1 ? tokens[1] : ""));
		} else if (item.GetTid().equals("photo")) {
			AddUserPhoto(item.GetUser(), val);
		} else if (item.GetTid().equals("state")) {
			AddUserState(item.GetUser(), val);
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	// Adding and changing items
	/////////////////////////////////////////////////////////////////////////////

	public boolean Add(String table, String type, String tid, String idx, String oper, String val) {
		return AddWithPerm("privt", table, type, tid, idx, oper, val);
	}

	// ts "" is now
	public boolean Add(String table, String type, String tid, String idx, String ts, String oper, String val) {
		UserProfileItem item = new UserProfileItem();
		item.Init("", "", "privt", table, type, tid, idx, ts, oper, val);
		return AddItem(item, false);
	}

	public boolean AddWithPerm(String perm, String table, String type, String tid, String idx, String oper, String val) {
		return AddWithPermForUser(GetMyId(), perm, table, type, tid, idx, oper, val);
	}

	// An item of another user: a message for its addressee, which the server delivers
	public boolean AddWithPermForUser(String user, String perm, String table, String type, String tid, String idx, String oper, String val) {
		UserProfileItem item = new UserProfileItem();
		item.Init("", user, perm, table, type, tid, idx, "", oper, val);
		return AddItem(item, false);
	}

	public boolean AddWithPrivate(String table, String type, String tid, String val) {
		return AddWithPrivate(table, type, tid, "0", val);
	}

	public boolean AddWithPrivate(String table, String type, String tid, String idx, String val) {
		return AddWithPerm("priv", table, type, tid, idx, "store", val);
	}

	// Bookkeeping of this device, never sent to the server
	public boolean AddWithSystem(String table, String type, String tid, String val) {
		return AddWithPerm("system", table, type, tid, "0", "store", val);
	}

	/**
	 * Stores the item. An empty confid, user or ts is the current confid, the current user or now.
	 * bFromServer: the item comes from the server; it keeps its ts, updates the directory (user/profile
	 * items) or the comments (comment items), and goes to the handlers.
	 */
	public boolean AddItem(UserProfileItem item, boolean bFromServer) {
		if (item.GetConfid().equals("")) {
			item.SetConfid(Confid());
		}
		if (item.GetUser().equals("")) {
			item.SetUser(GetMyId());
		}
		if (item.GetTS().equals("")) {
			item.SetTS(GetTime());
		}
		boolean result = Write(item);
		if (bFromServer) {
			Db().UpdateItem(ITEMS, Strings("synced"), Strings("1"), KEY, Key(item));
			if (item.GetTable().equals("user") && item.GetType().equals("profile")) {
				SetUserProfile(item);
			} else if (item.GetType().equals("comment")) {
				if (item.GetOper().equals("store")) {
					AddComment(item.GetUser(), item.GetTable(), item.GetTid(), item.GetIdx(), item.GetVal());
				} else {
					RemoveComment(item.GetUser(), item.GetTable(), item.GetTid(), item.GetIdx());
				}
			}
			Announce(item);
		}
		return result;
	}

	public void AddMyContactInfo(String mecard) {
		AddWithPrivate("contact", "mycard", "0", "0", mecard);
	}

	// Adds delta to the number of the item (created with delta if there is none)
	public void Increment(String table, String type, String tid, String idx, String delta) {
		UserProfileItem item = GetItem(table, type, tid, idx, true);
		if (item == null) {
			AddWithPerm("privt", table, type, tid, idx, "store", delta);
		} else {
			AddWithPerm(item.GetPerm(), table, type, tid, idx, "store",
					String.valueOf(ParseLong(item.GetVal()) + ParseLong(delta)));
		}
	}

	/**
	 * Stores or removes the items tids[i] (val: the id) with the ts tss[i] where that is newer than the
	 * current row, and tells the handlers. The items are the current user's (the first argument is not
	 * used: callers pass "" and "user"). True if any item changed.
	 */
	public boolean MergeItems(String user, String perm, String table, String type, String[] tids, String idx, String[] tss, String[] opers) {
		boolean bChanged = false;
		for (int i = 0; i < tids.length; i++) {
			UserProfileItem cur = GetItem(table, type, tids[i], idx, false);
			boolean bApply;
			if (cur == null) {
				bApply = opers[i].equals("store");
			} else {
				long ts = ParseLong(tss[i]), curTs = ParseLong(cur.GetTS());
				bApply = ts > curTs || (ts == curTs && !opers[i].equals(cur.GetOper()));
			}
			if (bApply) {
				UserProfileItem item = new UserProfileItem();
				item.Init(Confid(), GetMyId(), perm, table, type, tids[i], idx, tss[i], opers[i],
						opers[i].equals("store") ? tids[i] : "");
				Write(item);
				Announce(item);
				bChanged = true;
			}
		}
		return bChanged;
	}

	// The messages from theirId are read: perm nfrom becomes ofrom
	public void MarkMessagesAsRead(String theirId) {
		Db().Execute("UPDATE " + ITEMS + " SET perm='ofrom', synced=0, ts=" + Q(GetTime())
				+ Own("message", "from", theirId) + " AND perm='nfrom'" + STORED);
	}

	// Removes the stored items (any idx); false if there was none
	public boolean Remove(String table, String type, String tid) {
		return Tombstone(Own(table, type, tid) + STORED);
	}

	public boolean Remove(String table, String type, String tid, String idx) {
		return Tombstone(Own(table, type, tid, idx) + STORED);
	}

	private boolean Tombstone(String where) {
		if (!Exists(where)) {
			return false;
		}
		return Db().Execute("UPDATE " + ITEMS + " SET oper='remove', val='', synced=0, ts=" + Q(GetTime()) + where);
	}

	/////////////////////////////////////////////////////////////////////////////
	// Comments (of all users, by record)
	/////////////////////////////////////////////////////////////////////////////

	public void AddComment(String userId, String table, String tid, String ts, String text) {
		NorbeRaDatabase db = Db();
		RemoveComment(userId, table, tid, ts);
		db.InsertItem(COMMENTS, Strings("confid", "userid", "eptable", "tid", "ts", "val"),
				Strings(Confid(), userId, table, tid, ts, text));
	}

	public void RemoveComment(String userId, String table, String tid, String ts) {
		Db().DeleteItem(COMMENTS, Strings("confid", "userid", "eptable", "tid", "ts"), Strings(Confid(), userId, table, tid, ts));
	}

	// The comments of the record, oldest first: maps with userid, ts and val
	public int GetComments(String table, String tid, ArrayList<Map<String, String>> out) {
		out.clear();
		return Db().GetItemList("SELECT userid, ts, val FROM " + COMMENTS + " WHERE confid=" + Q(Confid())
				+ " AND eptable=" + Q(table) + " AND tid=" + Q(tid) + " ORDER BY CAST(ts AS INTEGER)", out);
	}

	/////////////////////////////////////////////////////////////////////////////
	// Reading items
	/////////////////////////////////////////////////////////////////////////////

	// The stored item (any idx), or null
	public UserProfileItem GetItem(String table, String type, String tid) {
		return ItemWhere(Own(table, type, tid) + STORED);
	}

	// The item, removed or not
	public UserProfileItem GetItem(String table, String type, String tid, String idx) {
		return GetItem(table, type, tid, idx, false);
	}

	public UserProfileItem GetItem(String table, String type, String tid, String idx, boolean bStoredOnly) {
		return ItemWhere(Own(table, type, tid, idx) + (bStoredOnly ? STORED : ""));
	}

	public boolean ItemExists(String table, String type, String tid) {
		return Exists(Own(table, type, tid) + STORED);
	}

	public boolean ItemExists(String table, String type, String tid, String idx) {
		return Exists(Own(table, type, tid, idx) + STORED);
	}

	public boolean ItemExistsWithPerm(String perm, String table, String type, String tid) {
		return Exists(Own(table, type, tid) + " AND perm=" + Q(perm) + STORED);
	}

	public boolean ItemExistsWithPerm(String perm, String table, String type, String tid, String idx) {
		return Exists(Own(table, type, tid, idx) + " AND perm=" + Q(perm) + STORED);
	}

	public boolean ItemExistsAtLeastOne(String table, String type, ArrayList<String> tids) {
		return Exists(Own(table, type) + " AND tid IN (" + InList(tids) + ")" + STORED);
	}

	private static String InList(List<String> vals) {
		ArrayList<String> quoted = new ArrayList<String>();
		for (String val : vals) {
			quoted.add(Q(val));
		}
		return TextUtils.join(",", quoted);
	}

	// The tids of the stored items; their number
	public int GetFieldArrayFromType(String table, String type, List<String> out) {
		Db().GetList("SELECT tid FROM " + ITEMS + Own(table, type) + STORED, out);
		return out.size();
	}

	public int GetDistinctFieldArrayFromType(String table, String type, List<String> out) {
		Db().GetList("SELECT DISTINCT tid FROM " + ITEMS + Own(table, type) + STORED, out);
		return out.size();
	}

	public int GetDistinctFieldArrayFromTypeAndPerm(String table, String type, String perm, List<String> out) {
		Db().GetList("SELECT DISTINCT tid FROM " + ITEMS + Own(table, type) + " AND perm=" + Q(perm) + STORED, out);
		return out.size();
	}

	public int GetDistinctFieldArrayFromTypeAndTid(String table, String type, String tid, List<String> out) {
		Db().GetList("SELECT DISTINCT tid FROM " + ITEMS + Own(table, type, tid) + STORED, out);
		return out.size();
	}

	// The tids of the stored items and their newest ts, newest first
	public int GetDistinctFieldArrayFromTypeOrderedByTs(String table, String type, List<String> tids, List<String> tss) {
		return Db().GetTwoLists("SELECT tid, MAX(CAST(ts AS INTEGER)) AS lastts FROM " + ITEMS + Own(table, type) + STORED
				+ " GROUP BY tid ORDER BY lastts DESC", tids, tss);
	}

	public int GetDistinctFieldArrayFromTypesOrderedByTs(String table, List<String> types, List<String> tids, List<String> tss) {
		return Db().GetTwoLists("SELECT tid, MAX(CAST(ts AS INTEGER)) AS lastts FROM " + ITEMS + Own()
				+ " AND eptable=" + Q(table) + " AND type IN (" + InList(types) + ")" + STORED
				+ " GROUP BY tid ORDER BY lastts DESC", tids, tss);
	}

	// The items (stored and removed) changed after sinceTs, oldest first
	public int GetFieldArrayFromTypeWithOperAndTs(String table, String type, List<String> ids, List<String> opers, List<String> tss, String sinceTs) {
		return Db().GetThreeLists("SELECT tid, oper, ts FROM " + ITEMS + Own(table, type)
				+ " AND CAST(ts AS INTEGER) > " + ParseLong(sinceTs) + " ORDER BY CAST(ts AS INTEGER)", ids, opers, tss);
	}

	// The stored items the server has
	public void GetSyncedIds(String table, String type, List<String> out, boolean bClear) {
		Db().GetList("SELECT tid FROM " + ITEMS + Own(table, type) + STORED + " AND synced=1", out, bClear);
	}

	// The items with that oper the server does not have yet
	public void GetUnSyncedIds(String table, String type, String oper, List<String> out, boolean bClear) {
		Db().GetList("SELECT tid FROM " + ITEMS + Own(table, type) + " AND oper=" + Q(oper) + " AND synced!=1", out, bClear);
	}

	// The values of column of the stored items; their number
	public int FindItemsByTableTypeAndId(String table, String type, String tid, String column, ArrayList<String> out) {
		Db().GetList("SELECT " + column + " FROM " + ITEMS + Own(table, type, tid) + STORED, out);
		return out.size();
	}

	/**
	 * The ids of the table that have a like or a note, with likes[i] "like" or "", notes[i] "note" or ""
	 * and, if idxs is given, idxs[i] the idx of the notes joined by "," (null without a note).
	 */
	public void GetLikesAndNotes(String table, ArrayList<String> ids, ArrayList<String> likes, ArrayList<String> notes, ArrayList<String> idxs) {
		ArrayList<String> tids = new ArrayList<String>();
		ArrayList<String> types = new ArrayList<String>();
		ArrayList<String> noteIdxs = new ArrayList<String>();
		Db().GetThreeLists("SELECT tid, type, idx FROM " + ITEMS + Own() + " AND eptable=" + Q(table)
				+ " AND type IN ('like','note')" + STORED + " ORDER BY tid, CAST(idx AS INTEGER)", tids, types, noteIdxs);

		LinkedHashMap<String, String[]> byId = new LinkedHashMap<String, String[]>(); // like, note, idxs
		for (int i = 0; i < tids.size(); i++) {
			String[] entry = byId.get(tids.get(i));
			if (entry == null) {
				entry = new String[] {"", "", null};
				byId.put(tids.get(i), entry);
			}
			if (types.get(i).equals("like")) {
				entry[0] = "like";
			} else {
				entry[1] = "note";
				entry[2] = entry[2] == null ? noteIdxs.get(i) : entry[2] + "," + noteIdxs.get(i);
			}
		}
		for (Map.Entry<String, String[]> entry : byId.entrySet()) {
			ids.add(entry.getKey());
			likes.add(entry.getValue()[0]);
			notes.add(entry.getValue()[1]);
			if (idxs != null) {
				idxs.add(entry.getValue()[2]);
			}
		}
	}

	/**
	 * The conversation with theirId, oldest first: the messages from them (type "from") and to them
	 * (type "to"), with their ts and perm. Returns the number of messages.
	 */
	public int GetMessages(String theirId, ArrayList<String> vals, ArrayList<String> types, ArrayList<String> tss, ArrayList<String> perms) {
		Db().GetList("SELECT val, type, idx, perm FROM " + ITEMS + Own() + " AND eptable='message' AND type IN ('from','to')"
				+ " AND tid=" + Q(theirId) + STORED + " ORDER BY CAST(idx AS INTEGER)", vals, types, tss, perms);
		return vals.size();
	}

	// The scanned or entered business cards: maps with tid ("Last:First"), idx and val (a MECARD)
	public int GetContacts(ArrayList<Map<String, String>> out) {
		out.clear();
		return Db().GetItemList("SELECT tid, idx, val FROM " + ITEMS + Own("contact", "mecard") + STORED + " ORDER BY tid", out);
	}

	public int GetContact(String idx, ArrayList<Map<String, String>> out) {
		out.clear();
		return Db().GetItemList("SELECT tid, idx, val FROM " + ITEMS + Own("contact", "mecard") + " AND idx=" + Q(idx) + STORED, out);
	}

	// The user's own card (AddMyContactInfo)
	public int GetMyContactInfo(ArrayList<Map<String, String>> out) {
		out.clear();
		return Db().GetItemList("SELECT tid, idx, val FROM " + ITEMS + Own("contact", "mycard", "0", "0") + STORED, out);
	}

	/////////////////////////////////////////////////////////////////////////////
	// Sync
	/////////////////////////////////////////////////////////////////////////////

	// The sync period the server asks for, in seconds
	public int GetQueryRate() {
		return (int) ParseLong(Setting("rate"));
	}

	// 0 if the last sync went well
	public int GetLastErrCode() {
		return mLastErrCode;
	}

	public String GetLastErrMsg() {
		return mLastErrMsg;
	}

	// The ts of the newest change sent to the server
	public String GetLastLocalTs() {
		String ts = Setting("lastlocalts");
		return ts.equals("") ? "0" : ts;
	}

	private String GetLastTs(String queue) {
		String ts = Setting("lastts:" + queue);
		return ts.equals("") ? "0" : ts;
	}

	// Syncs every periodMs on handler (TimerUpdate)
	public void StartSyncing(Handler handler, int periodMs) {
		if (mTimerHandler != null) {
			mTimerHandler.removeCallbacks(mTimerRunnable);
		}
		mTimerHandler = handler;
		mTimerPeriodMs = periodMs;
		mTimerHandler.post(mTimerRunnable);
	}

	private final Runnable mTimerRunnable = new Runnable() {
		public void run() {
			TimerUpdate();
			mTimerHandler.postDelayed(this, mTimerPeriodMs);
		}
	};

	// Syncs if the user is logged in and online and the server's rate has passed since the last sync
	public void TimerUpdate() {
		long now = EPTime.GetTimeSec(EPTime.LOC_UTC);
		if (App.data().getDefine("EP_USERPROFILE_ENABLED").equals("true") && IsLoggedIn()
				&& ConnectivityUtil.isOnline() && now - mLastSyncSec >= App.data().getQueryRate()) {
			mLastSyncSec = now;
			Sync("");
		}
	}

	public void Shutdown() {
		if (mTimerHandler != null) {
			mTimerHandler.removeCallbacks(mTimerRunnable);
		}
		synchronized (mSyncQueues) {
			mSyncQueues.clear();
		}
		synchronized (this) {
			if (mDb != null) {
				mDb.close();
				mDb = null;
			}
		}
	}

	/**
	 * Starts a round trip with the server for the queue: "normal" (the user's items and messages),
	 * "disc" (the public items of all users) or "" (both). A queue already waiting is not added twice.
	 */
	public void Sync(String queue) {
		synchronized (mSyncQueues) {
			if (!mSyncQueues.contains(queue)) {
				mSyncQueues.add(queue);
			}
		}
		mMainHandler.post(mRunNextSync);
	}

	private final Runnable mRunNextSync = new Runnable() {
		public void run() {
			RunNextSync();
		}
	};

	// UI thread: one round trip at a time
	private void RunNextSync() {
		String queue;
		synchronized (mSyncQueues) {
			if (mSyncRequest != null || mSyncQueues.isEmpty()) {
				return;
			}
			queue = mSyncQueues.remove(0);
		}
		SyncRequest request = new SyncRequest(queue);
		mSyncRequest = request;
		String data = BuildSyncXml(request);
		String url = App.data().defines().getDomain() + SYNC_PATH;
		LogUtil.i(TAG, "Sync " + queue + ": " + data);
		HttpPostFileUpload post = new HttpPostFileUpload(url, LOGIN_IDENTIFIER, data, "userprofile", request);
		if (!post.Request(url, LOGIN_IDENTIFIER)) {
			request.Failed(401); // the user declined to log in ("not set")
		}
	}

	/**
	 * The header and the changes to send, which become "being sent": the user's rows and the messages
	 * of the user to others, but not the device's "system" rows
	 */
	private String BuildSyncXml(SyncRequest request) {
		UserProfileXml xml = new UserProfileXml(FilesUtil.getFile(Confid(), "userprofile.xml"));
		xml.Create();
		xml.SetHeader(Confid(), request.queue, GetTime(), GetLastTs(request.queue), String.valueOf(GetQueryRate()));

		String myId = Q(GetMyId());
		Db().Execute("UPDATE " + ITEMS + " SET synced=2 WHERE confid=" + Q(Confid()) + " AND synced=0 AND perm!='system'"
				+ " AND (user=" + myId + " OR (eptable='message' AND type='from' AND tid=" + myId + "))");
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Db().GetItemList("SELECT * FROM " + ITEMS + " WHERE confid=" + Q(Confid()) + " AND synced=2", rows);
		for (Map<String, String> row : rows) {
			xml.AddItem(row.get("user"), row.get("perm"), row.get("eptable"), row.get("type"), row.get("tid"),
					row.get("idx"), row.get("ts"), row.get("oper"), row.get("val"));
			if (ParseLong(row.get("ts")) > ParseLong(request.sentTs)) {
				request.sentTs = row.get("ts");
			}
		}
		return xml.GetXmlAsString();
	}

	// After the round trip: the rows sent are the server's (bSent) or to send again
	private void SetSent(boolean bSent) {
		Db().Execute("UPDATE " + ITEMS + " SET synced=" + (bSent ? "1" : "0") + " WHERE confid=" + Q(Confid()) + " AND synced=2");
	}

	// UI thread: the server's answer
	private void SyncReceived(SyncRequest request, String body) {
		UserProfileXml xml = new UserProfileXml(FilesUtil.getFile(Confid(), "userprofile.xml"));
		boolean bParsed = false;
		try {
			bParsed = xml.parseXmlFileValid(new ByteArrayInputStream(body.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, "UnsupportedEncodingException: " + e.getLocalizedMessage());
		}
		if (!bParsed) {
			SyncFailed(-1, EPLocal.getString(183));
			return;
		}
		String err = xml.GetErr();
		if (!err.equals("") && !err.equals("false")) {
			SyncFailed(-1, err);
			return;
		}
		SetSent(true);

		if (!xml.GetUser().equals(GetMyId())) {
			SetMyId(xml.GetUser());
		}
		SetSetting("rate", xml.GetRate());
		int num = xml.getNumSubItems(0);
		for (int idx = 0; idx < num; idx++) {
			AddItem(xml.GetItem(idx), true);
		}
		SetSetting("lastts:" + request.queue, xml.GetLastTS());
		SetSetting("lastlocalts", request.sentTs);
		if (!IsLoggedIn()) {
			AddWithSystem("system", "uplogin", "status", "loggedin");
		}

		mLastErrCode = 0;
		mLastErrMsg = "";
		SyncDone();
		for (UserProfileHandler handler : Handlers()) {
			handler.UserProfileSyncSuccess();
		}
	}

	private void SyncFailed(int code, String msg) {
		LogUtil.e(TAG, "Sync failed: " + code + " " + msg);
		SetSent(false);
		mLastErrCode = code;
		mLastErrMsg = msg;
		SyncDone();
		for (UserProfileHandler handler : Handlers()) {
			handler.UserProfileSyncFailure(code, msg);
		}
	}

	private void SyncDone() {
		mSyncRequest = null;
		mLastSyncSec = EPTime.GetTimeSec(EPTime.LOC_UTC);
		mMainHandler.post(mRunNextSync);
	}

	// One round trip; it ends at the first answer of the connection
	private class SyncRequest implements HttpPostFile.HttpPostFileHandler {
		final String queue;
		String sentTs; // the newest ts sent
		boolean bDone = false;

		SyncRequest(String queue) {
			this.queue = queue;
			sentTs = GetLastLocalTs();
		}

		void Failed(int code) {
			if (!bDone) {
				bDone = true;
				if (code == 401) {
					SyncFailed(code, EPLocal.getString(87));
				} else {
					SyncFailed(code == 0 ? -1 : code, EPLocal.getString(183));
				}
			}
		}

		public void HttpPostFileReceived(Map<String, List<String>> headerFields) {
			if (!bDone) {
				bDone = true;
				SyncReceived(this, headerFields.get("connData").get(0));
			}
		}

		public void HttpPostFileSentError(int code) {
			Failed(code);
		}

		public void HttpPostFileReceivedError(int code) {
			Failed(code);
		}

		// no user name yet
		public void HttpPostFileDisplayLogin(String loginIdentifier) {
			Failed(401);
		}

		public void HttpPostFileUsernameCancel() {
			Failed(401);
		}

		public void HttpPostFileSent() {
		}
	}
}
