/*
 * Lists every scan stored in the user profile under the type "scanned", across a fixed set of
 * tables, sorted newest first, and opens the scanned item on a tap. onResume rebuilds scannedList
 * from the profile and refreshes the adapter, so scans made from the two bottom buttons show up on
 * return. The list view asks this activity for the row count, each row's view and click handling.
 * All three read scannedList by position.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesButtonView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/* The QR tab: what QRActivity scanned (contact cards, links to event items, web addresses),
 * newest first, with the buttons to scan a code or to show my own card as a code. */
public class QRHistoryActivity extends NorbeRaDefinesActivity implements DefinesListView.DefinesListViewHandler {

	// QRActivity stores a scan as (<table>, "scanned", tid): contact cards in "contact",
	// web addresses in "web", event items in the table of their URN
	private static final String[] SCANNED_TABLES = { "contact", "web", "agenda", "speakers", "members", "exhibitors", "mediaext", "media" };

	/**
	 * Rows of the list view by position; filled only by LoadContent.
	 */
	private ArrayList<Map<String, String>> scannedList = new ArrayList<Map<String, String>>();
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	// every scan, newest first; keys table, tid, idx, ts, val
	private void LoadContent() {
		UserProfile up = App.data().getUserProfile();
		scannedList.clear();
		for (String table : SCANNED_TABLES) {
			ArrayList<String> tids = new ArrayList<String>();
			ArrayList<String> tss = new ArrayList<String>();
			// Fills tids and tss as parallel lists, so index idx pairs a tid with its timestamp.
			up.GetDistinctFieldArrayFromTypeOrderedByTs(table, "scanned", tids, tss);
			for (int idx = 0; idx < tids.size(); idx++) {
				UserProfileItem item = up.GetItem(table, "scanned", tids.get(idx));
				// A tid whose item cannot be read is left out rather than shown empty.
				if (item == null)
					continue;
				Map<String, String> scan = new HashMap<String, String>();
				scan.put("table", table);
				scan.put("tid", tids.get(idx));
				scan.put("idx", item.GetIdx());
				scan.put("ts", tss.get(idx));
				scan.put("val", item.GetVal());
				scannedList.add(scan);
			}
		}
		// b is compared with a, giving descending order: ts "200" sorts before "100".
		// Collections.sort is stable, so equal timestamps keep the order of SCANNED_TABLES and of
		// each table's list.
		Collections.sort(scannedList, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Long.valueOf(ParseTs(b.get("ts"))).compareTo(ParseTs(a.get("ts")));
			}
		});
	}

	/**
	 * A null or non-numeric timestamp becomes 0, which sorts that scan last instead of failing the
	 * sort.
	 */
	private static long ParseTs(String ts) {
		try {
			return Long.parseLong(ts);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {
		DefinesLinearView verLayout = new DefinesLinearView(false);
		verLayout.SetWidthWrap(false);
		verLayout.SetHeightWrap(false);
		verLayout.SetBackgroundColor(Color.WHITE);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this, isRoot());
		mDefinesTitleButtonHeaderView.SetTitle(mTitle.length() > 0 ? mTitle : EPLocal.getString(258)); // QR Code
		verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);

		definesListView = new DefinesListView();
		definesListView.SetWeight(1);
		definesListView.SetBackgroundColor(Color.WHITE);
		definesListView.SetSeparator(true);
		definesListView.SetHandler(this);
		TextView emptyView = new TextView(this);
		emptyView.setPadding(EPUtility.DP(20), EPUtility.DP(20), EPUtility.DP(20), EPUtility.DP(20));
		emptyView.setTextColor(Color.GRAY);
		emptyView.setText(EPLocal.getString(194));
		definesListView.SetEmptyView(emptyView);
		verLayout.AddDefinesView(definesListView);

		// scan a code, or show mine
		DefinesLinearView buttonLayout = new DefinesLinearView(true);
		buttonLayout.SetWidthWrap(false);
		buttonLayout.AddDefinesView(new DefinesButtonView(EPLocal.getString(258), "qr", this)); // QR Code
		buttonLayout.AddDefinesView(new DefinesButtonView(EPLocal.getString(104), "send", this)); // Send
		verLayout.AddDefinesView(buttonLayout);
		return verLayout;
	}

	/**
	 * The recycled view v is not reused; each call builds a new cell.
	 */
	@Override
	public View DefinesListViewItemView(View v, ViewGroup parent, int index) {
		Map<String, String> scan = scannedList.get(index);
		String table = scan.get("table");
		String val = scan.get("val");
		String title = val;
		String subTitle = "";

		// A contact shows name and organization when its stored card decodes. Otherwise, and for
		// web addresses, the raw stored value is the title. Other tables take their title from the
		// URN when one is found.
		if (table.equals("contact")) {
			MECard meCard = new MECard();
			if (meCard.Decode(val)) {
				title = meCard.GetFirstName() + " " + meCard.GetLastName();
				subTitle = meCard.GetOrg();
			}
		} else if (!table.equals("web")) {
			String[] urnTitle = new String[1];
			if (EPUtility.GeTitleFromURN(val, urnTitle))
				title = urnTitle[0];
		}

		int dp10 = EPUtility.DP(10);
		LinearLayout cell = new LinearLayout(this);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_VERTICAL);
		cell.setMinimumHeight(EPUtility.DP(50));
		cell.setPadding(dp10, dp10, dp10, dp10);

		TextView titleView = new TextView(this);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setText(title);
		cell.addView(titleView);
		if (subTitle.length() > 0) {
			TextView subTitleView = new TextView(this);
			subTitleView.setTextColor(Color.GRAY);
			subTitleView.setText(subTitle);
			cell.addView(subTitleView);
		}
		return cell;
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int pos) {
		Map<String, String> scan = scannedList.get(pos);
		String table = scan.get("table");
		// A contact opens only when a card with this tid exists under "mecard", since the scan
		// itself is stored under "scanned". Web scans open the stored address, and every other
		// table's value is launched as a URN.
		if (table.equals("contact")) {
			// the card, if it was saved after the scan
			if (App.data().getUserProfile().ItemExists("contact", "mecard", scan.get("tid")))
				NorbeRaLaunchFactory.LaunchContactActivity(this, scan.get("idx"));
			else
				Toast.makeText(this, EPLocal.getString(298), Toast.LENGTH_SHORT).show(); // Contact not saved.
		} else if (table.equals("web")) {
			NorbeRaLaunchFactory.LaunchWebActivity(this, scan.get("val"));
		} else {
			NorbeRaLaunchFactory.LaunchURN(this, scan.get("val"));
		}
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) {
		// Consumes the long press without acting on it.
		return true;
	}

	@Override
	public synchronized BaseAdapter GetListViewAdapter() {
		// Created on first request and then reused; synchronized so two callers cannot create two
		// adapters.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() {
		return scannedList.size();
	}

	@Override
	public void onClick(View v) {
		// The tags come from the two buttons built in SetHandler; any other view goes to the base
		// class.
		if (v.getTag() != null && v.getTag().equals("qr")) {
			NorbeRaLaunchFactory.LaunchQRActivity(this);
		} else if (v.getTag() != null && v.getTag().equals("send")) {
			NorbeRaLaunchFactory.LaunchQRSendActivity(this);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up scans added while another activity was in front.
		LoadContent();
		GetListViewAdapter().notifyDataSetChanged();
	}
}
