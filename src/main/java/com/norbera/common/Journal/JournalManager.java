/*
 * Reads the journal's volume and issue index from journal.xml in a download library and answers
 * questions about volumes, issues, categories and articles with SQL over the media table mTable
 * and its metadata1 index. OnStartup must run first: it creates the library, registers for its
 * callbacks and reads the index. When the source is External, OnResume queues each issue.xml that
 * has no rows yet in the read/write database, and LoadNextIssue works on the head of mLoadQueue;
 * the download and processing callbacks remove the head and start the next. The handler hears of
 * updates, failures and authentication requests.
 */
package com.norbera.common.Journal;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DefaultDownloadLibrary;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Manifest.NorbeRaXml;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

// Volumes, issues and articles of the journal.
// The volumes and issues are read from journal.xml in the journal library (Journal.lib, which
// data/Journal.zip installs):
//<journal>
//   <volume title=".." year="..">
//      <issue title=".." num=".." img="<cover image url>" src="<issue.xml url>" />
//   </volume>
//</journal>
// The articles are rows of the mediaext table whose mediaicon is the issue's src and whose
// metaid1 is their category. With EP_JOURNAL_SOURCE=External they are not in the event
// database: each issue.xml is downloaded into the journal library and loaded by IssueXmlData
// into the read/write journal database.
public class JournalManager implements DownloadLibraryItem.DownloadLibraryHandler, IssueXmlData.IssueXmlDataHandler {
	private static final String TAG = "JournalManager";

	public interface JournalManagerHandler {
		public void JournalManagerUpdate();
		public void JournalManagerFailed();
		public void JournalManagerAuthRequired();
	}

	private static class JournalXml extends NorbeRaXml {
		public JournalXml(String path) {
			super(path, "journal", Arrays.asList("volume", "issue"), true);
		}
	}

	/**
	 * Table name used both in the SQL below and to fetch the MediaTable from App.data().
	 */
	private String mTable;
	private JournalManagerHandler mHandler = null;
	private JournalXml mJournalXml = null;
	private DownloadLibrary mLibrary = null;
	private NorbeRaDatabase mJournalDatabase = null;
	// issue.xml urls waiting to be loaded into the database, the first one is loading
	private ArrayList<String> mLoadQueue = new ArrayList<String>();

	public JournalManager(String table) {
		mTable = table;
	}

	public void SetHandler(JournalManagerHandler handler) {
		mHandler = handler;
	}

	public void OnStartup() {
		mLibrary = new DefaultDownloadLibrary("Journal.lib", App.data().getCurrentConfid());
		mLibrary.init();
		mLibrary.Register(this);
		ReadIndex();
	}

	public void OnResume() {
		// The index is read again only when none is loaded; if that read fails, the failure is
		// reported and no loading starts.
		if (GetNumVolumes() == 0 && !ReadIndex()) {
			if (mHandler != null)
				mHandler.JournalManagerFailed();
			return;
		}
		if (IsExternal())
			LoadIssues();
	}

	public NorbeRaDatabase getJournalDatabase() {
		// Created on first use and reused after that.
		if (mJournalDatabase == null)
			mJournalDatabase = NorbeRaDatabase.createReadWriteDatabase();
		return mJournalDatabase;
	}

	// ---------------------------------------------------------------- volumes and issues

	public int GetNumVolumes() {
		return mJournalXml != null ? mJournalXml.GetNumItems() : 0;
	}

	/**
	 * Results go out through one-element arrays; an out-of-range volume returns false and leaves
	 * them untouched.
	 */
	public boolean GetVolumes(int vol, String[] title, String[] year) {
		if (vol < 0 || vol >= GetNumVolumes())
			return false;
		NorbeRaElement volume = new NorbeRaElement(mJournalXml.getElem(vol));
		title[0] = volume.GetAttribute("title");
		year[0] = volume.GetAttribute("year");
		return true;
	}

	public int GetNumIssues(int vol) {
		return (vol >= 0 && vol < GetNumVolumes()) ? mJournalXml.getNumSubItems(vol) : 0;
	}

	public boolean GetIssue(int vol, int issue, String[] title, String[] url, String[] img) {
		// The issue number is read into a throwaway array.
		return GetIssue(vol, issue, title, url, img, new String[1]);
	}

	public boolean GetIssue(int vol, int issue, String[] title, String[] url, String[] img, String[] num) {
		NorbeRaElement elem = GetIssueElement(vol, issue);
		if (elem == null)
			return false;
		title[0] = elem.GetAttribute("title");
		url[0] = elem.GetAttribute("src");
		img[0] = elem.GetAttribute("img");
		num[0] = elem.GetAttribute("num");
		return true;
	}

	// the volume and issue whose issue.xml url is mediaIcon (the mediaicon of its articles)
	public boolean FindIssue(String mediaIcon, int[] volOut, int[] issueOut) {
		for (int vol = 0; vol < GetNumVolumes(); vol++) {
			for (int issue = 0; issue < GetNumIssues(vol); issue++) {
				// The first issue whose src matches wins, scanning volumes and issues in index
				// order.
				if (GetIssueElement(vol, issue).GetAttribute("src").equals(mediaIcon)) {
					volOut[0] = vol;
					issueOut[0] = issue;
					return true;
				}
			}
		}
		return false;
	}

	// maps each article id to the url of its issue
	public void FindIssuesWithIds(ArrayList<String> ids, Map<String, String> out) {
		MediaTable mediaTable = (MediaTable) App.data().getTable(mTable);
		int[] vol = new int[1];
		int[] issue = new int[1];
		for (String id : ids) {
			MediaData mediaData = new MediaData();
			// Ids that are not in the table, or whose mediaicon matches no issue, are left out of
			// the map.
			if (mediaTable.GetTableDataMainOnly(id, mediaData) && FindIssue(mediaData.GetIcon(), vol, issue))
				out.put(id, mediaData.GetIcon());
		}
	}

	// ---------------------------------------------------------------- articles

	public int GetNumCategories(int vol, int issue) {
		return GetCategories(vol, issue).size();
	}

	public boolean GetCategory(int vol, int issue, int cat, String[] category) {
		ArrayList<String> categories = GetCategories(vol, issue);
		if (cat < 0 || cat >= categories.size())
			return false;
		category[0] = categories.get(cat);
		return true;
	}

	// ids of the issue's articles in category, in issue order; the table's filter (where-in) applies
	public int GetArticlesIdList(String category, int vol, int issue, ArrayList<String> idsOut) {
		idsOut.clear();
		NorbeRaElement elem = GetIssueElement(vol, issue);
		NorbeRaDatabase db = GetDatabase();
		if (elem == null || db == null)
			return 0;
		// Values are passed through ConditionSearchTermForQuery before going between quotes;
		// ordering by position gives issue order.
		String sql = "SELECT e.mediaid FROM " + mTable + " e, " + mTable + "_metadata1_index m"
				+ " WHERE m.mediaid = e.mediaid"
				+ " AND e.mediaicon = '" + EPUtility.ConditionSearchTermForQuery(elem.GetAttribute("src")) + "'"
				+ " AND m.metaid1 = '" + EPUtility.ConditionSearchTermForQuery(category) + "'"
				+ " ORDER BY e.position";
		db.GetList(sql, idsOut);

		MediaTable mediaTable = (MediaTable) App.data().getTable(mTable);
		if (mediaTable != null && mediaTable.isWhereInSet())
			idsOut.retainAll(mediaTable.getWhereIn());
		return idsOut.size();
	}

	private ArrayList<String> GetCategories(int vol, int issue) {
		ArrayList<String> categories = new ArrayList<String>();
		NorbeRaElement elem = GetIssueElement(vol, issue);
		NorbeRaDatabase db = GetDatabase();
		if (elem != null && db != null) {
			// One row per category, ordered by its first article: articles at positions 1 (A), 2
			// (B) and 3 (A) give A, then B.
			String sql = "SELECT m.metaid1 FROM " + mTable + " e, " + mTable + "_metadata1_index m"
					+ " WHERE m.mediaid = e.mediaid"
					+ " AND e.mediaicon = '" + EPUtility.ConditionSearchTermForQuery(elem.GetAttribute("src")) + "'"
					+ " GROUP BY m.metaid1 ORDER BY MIN(e.position)";
			db.GetList(sql, categories);
		}
		return categories;
	}

	// ---------------------------------------------------------------- loading

	private boolean IsExternal() {
		// The define must equal "External" exactly; anything else uses the event database.
		return App.data().getDefine("EP_JOURNAL_SOURCE").equals("External");
	}

	private NorbeRaDatabase GetDatabase() {
		return IsExternal() ? getJournalDatabase() : App.getManifest().getDatabase();
	}

	private NorbeRaElement GetIssueElement(int vol, int issue) {
		// GetNumIssues gives 0 for a bad volume, so a bad volume also returns null here.
		if (issue < 0 || issue >= GetNumIssues(vol))
			return null;
		return mJournalXml.GetSubElement("issue", vol, issue);
	}

	private boolean ReadIndex() {
		if (mLibrary == null)
			return false;
		String path = mLibrary.GetBasePath() + "/journal.xml";
		JournalXml journalXml = new JournalXml(path);
		// On failure the previously loaded index, if any, is kept.
		if (!journalXml.OpenFile(path)) {
			LogUtil.e(TAG, "Unable to read the journal index " + path);
			return false;
		}
		mJournalXml = journalXml;
		return true;
	}

	// queue every issue whose articles are not in the journal database yet
	private void LoadIssues() {
		NorbeRaDatabase db = getJournalDatabase();
		for (int vol = 0; vol < GetNumVolumes(); vol++) {
			for (int issue = 0; issue < GetNumIssues(vol); issue++) {
				String src = GetIssueElement(vol, issue).GetAttribute("src");
				// Non-HTTP sources are skipped, and so are urls already queued, so repeated
				// resumes do not queue an issue twice.
				if (!EPUtility.IsHTTP(src) || mLoadQueue.contains(src))
					continue;
				String sql = "SELECT count(mediaid) FROM " + mTable + " WHERE mediaicon = '"
						+ EPUtility.ConditionSearchTermForQuery(src) + "'";
				// An issue with even one article row counts as loaded.
				if (db.GetNumItems(sql) > 0)
					continue;
				mLoadQueue.add(src);
			}
		}
		// Runs even if nothing new was queued: the head is started again if needed, and one still
		// downloading is left alone.
		LoadNextIssue();
	}

	// downloads the first queued issue.xml, or processes it if it is already local
	private void LoadNextIssue() {
		if (mLoadQueue.isEmpty())
			return;
		String src = mLoadQueue.get(0);
		DownloadLibraryItem item = mLibrary.GetItem(src);
		if (item == null) {
			// The head stays queued until a library callback or IssueXmlDataFinishedProcessing
			// removes it.
			mLibrary.AddItem(src);
		} else if (item.Local()) {
			new IssueXmlData(this).ProcessXmlData(item);
		} else if (!item.isDownloading()) {
			item.Download();
		}
	}

	@Override
	public void DownloadLibraryUpdate(String url) {
		// Only an update for the head is processed; updates for other urls in the library are
		// ignored.
		if (!mLoadQueue.isEmpty() && mLoadQueue.get(0).equals(url)) {
			DownloadLibraryItem item = mLibrary.GetItem(url);
			if (item != null && item.Local())
				new IssueXmlData(this).ProcessXmlData(item);
		}
	}

	@Override
	public void DownloadLibraryUpdateFailed(String url, boolean bNoSpace) {
		// remove returns false for urls that were never queued, so other library downloads report
		// nothing; a failed issue is dropped and the next one starts.
		if (mLoadQueue.remove(url)) {
			if (mHandler != null)
				mHandler.JournalManagerFailed();
			LoadNextIssue();
		}
	}

	@Override
	public void DownloadLibraryUpdatePercent(String url, int percent) {
	}

	@Override
	public void DownloadLibraryAuthenticationError(String url) {
		// The url is dropped, but the next issue is not started; the rest of the queue waits until
		// LoadIssues runs again.
		if (mLoadQueue.remove(url) && mHandler != null)
			mHandler.JournalManagerAuthRequired();
	}

	@Override
	public void DownloadLibraryPermissionError(String url) {
		// Permission errors are handled the same as authentication errors.
		DownloadLibraryAuthenticationError(url);
	}

	@Override
	public void IssueXmlDataUpdate() {
	}

	@Override
	public void IssueXmlDataFailed() {
	}

	@Override
	public void IssueXmlDataAuthRequired() {
	}

	@Override
	public void IssueXmlDataFinishedProcessing(int num) {
		LogUtil.i(TAG, "Loaded " + num + " articles of " + (mLoadQueue.isEmpty() ? "" : mLoadQueue.get(0)));
		if (!mLoadQueue.isEmpty())
			mLoadQueue.remove(0);
		if (mHandler != null)
			mHandler.JournalManagerUpdate();
		LoadNextIssue();
	}
}
