/*
 * Shows the detail screen for one agenda session. Its urn is read from the intent before the base
 * activity setup, then passed to the lazily created data source that backs the adapter. Static
 * helpers edit the user profile's agenda "schedule" and "credit" lists. The single-uid schedule
 * helpers also set or clear an alarm through the background EPConnectDataMgr. The list helpers
 * only record store or remove operations stamped with one UTC timestamp.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.norbera.common.Adapter.SessionDetailAdapter;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.Manager.EPConnectDataMgr;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class SessionDetailActivity extends EPBaseDetailActivity implements IcsManager.IcsManagerHandler {
	private static final String TAG = "SessionDetailActivity";
	protected String urn;

	// Reads the session urn from the intent extras before the base setup runs.
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Exceptions while reading extras are only logged, and setup continues with whatever urn
		// was set.
		try {
			Bundle extras = getIntent().getExtras();
			// Without extras urn stays null; a missing "urn" key becomes an empty string.
			if (extras != null) {
				urn = extras.getString("urn");
				if (urn == null)
					urn = "";
			}
		} catch (Exception err) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + err.getLocalizedMessage());
		}

		super.BeforeActivityCreated(savedInstanceState);

		return true;
	}

	@Override
	protected String getActivityTitle() {
		// The caption is looked up once through EPUtility.CaptionOverride, with localized string
		// 105 as its second argument, and then cached in mTitle.
		if (mTitle.equals("")) {
			mTitle = EPUtility.CaptionOverride("EP_CAPTION_SESSION", EPLocal.getString(105));
		}

		return mTitle;
	}

	@Override
	protected EPTable getTable() {
		return App.data().getTable("agenda");
	}

	@Override
	protected String getTableName() {
		return "agenda";
	}

	@Override
	protected SessionDetailAdapter getExpListAdapter() {
		// Created once and reused, so later calls return the same adapter bound to the same data
		// source.
		if (mExpListAdapter == null)
			mExpListAdapter = new SessionDetailAdapter(this, getDataSource());
		return (SessionDetailAdapter) mExpListAdapter;
	}

	// Return true if the popover setting was saved
	@Override
	protected boolean storePopoverSetting() {
		// Not stored
		return false;
	}

	/**
	 * Builds three parallel arrays, one entry per uid, each stamped with the same current UTC time
	 * and the same operation, and passes them to UserProfile.MergeItems. For example, two uids
	 * with "remove" give ids [u1,u2], tss [t,t] and opers ["remove","remove"]. A null list shows
	 * an error toast and returns false instead.
	 */
	private static boolean ScheduleSessionSync(Context context, ArrayList<String> uidList, String oper) {
		boolean doneIt = false;

		if (uidList != null) {
			String[] ids = new String[uidList.size()];
			String[] tss = new String[uidList.size()];
			String[] opers = new String[uidList.size()];

			final String ts = String.valueOf(EPTime.GetTimeSec(EPTime.LOC_UTC));

			for (int idx = 0; idx < uidList.size(); ++idx) {
				ids[idx] = uidList.get(idx);
				tss[idx] = ts;
				opers[idx] = oper;
			}
			UserProfile up = App.data().getUserProfile();
			up.MergeItems("user", "privt", "agenda", "schedule", ids, "0", tss, opers);

			doneIt = true;
		} else
			Toast.makeText(context, "Error: Invalid itinerary list.", Toast.LENGTH_SHORT).show();

		return doneIt;
	}

	/**
	 * The toast shows before the sync, so it appears even when the list is null and the error
	 * toast follows it.
	 */
	public static boolean ScheduleSessionAdd(Context context, ArrayList<String> uidList) {
		Toast.makeText(context, EPLocal.getString(273), Toast.LENGTH_LONG).show();

		return ScheduleSessionSync(context, uidList, "store");
	}

	public static boolean ScheduleSessionRemove(Context context, ArrayList<String> uidList) {
		Toast.makeText(context, EPLocal.getString(274), Toast.LENGTH_LONG).show();

		return ScheduleSessionSync(context, uidList, "remove");
	}

	/**
	 * Loads the session row to set an alarm from its id, date, start, title-location and
	 * description, then adds the uid to the schedule list with a "store" operation.
	 */
	public static boolean ScheduleSessionAdd(String uid) {
		AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
		AgendaData agendaData = new AgendaData();
		agendaTable.GetTableData(uid, agendaData);
		EPConnectDataMgr epConnectDataMgr = App.data().getBackgroundMgr().getEPConnectDataManager();
		epConnectDataMgr.agendaAlarm(agendaData.GetId(), agendaData.GetDate(), agendaData.GetStart(),
				agendaData.GetTitleLocation(), agendaData.GetDesc());

		return App.data().getUserProfile().Add("agenda", "schedule", uid, "0", "store", uid);
	}

	/**
	 * The alarm is cleared before the profile entry, so it is removed even if Remove returns
	 * false.
	 */
	public static boolean ScheduleSessionRemove(String uid) {
		EPConnectDataMgr epConnectDataMgr = App.data().getBackgroundMgr().getEPConnectDataManager();
		epConnectDataMgr.removeAlarm(uid);

		return App.data().getUserProfile().Remove("agenda", "schedule", uid);
	}

	public static boolean ScheduleSessionExists(String uid) {
		return App.data().getUserProfile().ItemExists("agenda", "schedule", uid);
	}

	/**
	 * Credit entries use the same profile calls as the schedule list but set no alarm.
	 */
	public static boolean CreditSessionAdd(String uid) {
		return App.data().getUserProfile().Add("agenda", "credit", uid, "0", "store", uid);
	}

	public static boolean CreditSessionRemove(String uid) {
		return App.data().getUserProfile().Remove("agenda", "credit", uid);
	}

	public static boolean CreditSessionExists(String uid) {
		return App.data().getUserProfile().ItemExists("agenda", "credit", uid);
	}

	@Override
	public void IcsManagerUpdated(boolean val) {
		// Only a true update refreshes the list; false leaves the adapter untouched.
		if (val)
			getExpListAdapter().notifyDataSetChanged();
	}

	@Override
	protected SessionDetailDataSource getDataSource() {
		// Built once from mTid, this activity and urn, and init runs right after construction,
		// before the source is first returned.
		if (mDataSource == null) {
			mDataSource = new SessionDetailDataSource(this, mTid, this, urn);
			((SessionDetailDataSource) mDataSource).init();
		}

		return (SessionDetailDataSource) mDataSource;
	}
}
