/*
 * Shows one day at a time of the user's scheduled agenda sessions and stored personal meetings,
 * with buttons to step between the event's days and one to add a meeting. BeforeActivityCreated
 * fills days, and onResume and the day buttons call ShowDay, which refills items through LoadDay
 * and lays them out through LayOutDay. Each SessionBlock's id is its item's index in items, and
 * cells are tagged with that index, so items must stay unchanged from layout until a cell is
 * clicked. Clicking a cell opens the meeting editor for a personal meeting or the session detail
 * otherwise.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.BlocksTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

/* The Schedule tab: one day (EP_START_DATE..EP_STOP_DATE) of my scheduled sessions and personal
 * meetings, laid out by BlocksTable: overlapping items side by side in columns. */
public class DayScheduleActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {

	private ArrayList<String> days = new ArrayList<String>();
	private int curDay = 0;
	private ArrayList<DateTimeItem> items = new ArrayList<DateTimeItem>();
	private TextView dayView = null;
	private LinearLayout dayLayout = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// the days of the event, starting today when the event is on
		SimpleDateFormat dbDate = new SimpleDateFormat(EPTime.FORMAT_YYYY_MM_DD, Locale.US);
		String stopDate = App.data().getDefine("EP_STOP_DATE");
		Calendar cal = Calendar.getInstance();
		cal.setTime(EPUtility.DBDateToDate(App.data().getDefine("EP_START_DATE")));
		// The do-while adds the start date even when the stop date is earlier, so days is never
		// empty; yyyy-MM-dd strings compare in date order, so a start on the 3rd and a stop on the
		// 5th give three days.
		do {
			days.add(dbDate.format(cal.getTime()));
			cal.add(Calendar.DATE, 1);
		} while (dbDate.format(cal.getTime()).compareTo(stopDate) <= 0);

		// indexOf gives -1 when today is not an event day, and Math.max then opens the first day
		// instead.
		int today = days.indexOf(EPTime.GetDateTime(EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD));
		curDay = Math.max(today, 0);
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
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
		mDefinesTitleButtonHeaderView.SetTitle(mTitle.length() > 0 ? mTitle : EPLocal.getString(311)); // My Schedule
		// The "add" tag sends this button to onClick's new-meeting branch.
		mDefinesTitleButtonHeaderView.SetButtonTxt("add", "+", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1, true);
		verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);

		DefinesBasicView dayScheduleView = new DefinesBasicView();
		dayScheduleView.SetHandler(this);
		verLayout.AddDefinesView(dayScheduleView);
		return verLayout;
	}

	@Override
	public View DefinesBasicViewItemView() {
		LinearLayout verLayout = new LinearLayout(this);
		verLayout.setOrientation(LinearLayout.VERTICAL);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// previous day, day, next day
		LinearLayout dayBar = new LinearLayout(this);
		dayBar.setGravity(Gravity.CENTER_VERTICAL);
		// The "prevday" and "nextday" tags are read by onClick, which moves curDay and calls
		// ShowDay.
		dayBar.addView(CreateButton("<", "prevday"));
		dayView = new TextView(this);
		dayView.setGravity(Gravity.CENTER);
		dayView.setTextColor(Color.BLACK);
		dayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		// Zero width with weight 1 lets the day label take all the space between the two buttons.
		dayView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		dayBar.addView(dayView);
		dayBar.addView(CreateButton(">", "nextday"));
		verLayout.addView(dayBar);

		ScrollView scrollView = new ScrollView(this);
		// Zero height with weight 1 gives the scroll view all the height left under the day bar.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		dayLayout = new LinearLayout(this);
		dayLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(dayLayout);
		verLayout.addView(scrollView);
		return verLayout;
	}

	private Button CreateButton(String text, String tag) {
		Button button = new Button(this);
		button.setText(text);
		button.setTag(tag);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The day is rebuilt from the profile each time the screen comes back, so meetings changed
		// in the editor show up.
		ShowDay();
	}

	// my scheduled sessions and personal meetings (pschedule/<date>/<start>/<stop>) on day
	private void LoadDay(String day) {
		items.clear();
		UserProfile up = App.data().getUserProfile();

		ArrayList<String> sessionIds = new ArrayList<String>();
		up.GetFieldArrayFromType("agenda", "schedule", sessionIds);
		AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
		// The HashSet drops session ids listed more than once; its iteration order is arbitrary,
		// which LayOutDay's sorting makes up for.
		for (String sessionId : new HashSet<String>(sessionIds)) {
			AgendaData agendaData = new AgendaData();
			// Sessions missing from the agenda table or on another date are skipped.
			if (agendaTable.GetTableData(sessionId, agendaData) && agendaData.GetDate().equals(day))
				items.add(new DateTimeItem(agendaData));
		}

		ArrayList<String> starts = new ArrayList<String>();
		// Personal meetings are keyed by day, then start, then stop; only entries whose oper is
		// "store" are shown.
		up.GetDistinctFieldArrayFromType("pschedule", day, starts);
		for (String start : starts) {
			ArrayList<String> stops = new ArrayList<String>();
			up.FindItemsByTableTypeAndId("pschedule", day, start, "idx", stops);
			for (String stop : stops) {
				UserProfileItem item = up.GetItem("pschedule", day, start, stop);
				if (item != null && item.GetOper().equals("store"))
					items.add(new DateTimeItem(item));
			}
		}
	}

	// The day's items in groups of overlapping items; in each group the items are packed into columns
	private ArrayList<ArrayList<SessionBlock>> LayOutDay() {
		ArrayList<SessionBlock> blocks = new ArrayList<SessionBlock>();
		for (int idx = 0; idx < items.size(); idx++) {
			DateTimeItem item = items.get(idx);
			// the block id is the index of the item
			blocks.add(new SessionBlock(String.valueOf(idx), item.GetDate(), item.GetTitle(), item.GetStart(), item.GetStop(), "", item.GetLocation()));
		}

		ArrayList<ArrayList<SessionBlock>> groups = new ArrayList<ArrayList<SessionBlock>>();
		BlocksTable blocksTable = (BlocksTable) App.data().getTable("blocks");
		// BlocksTable fills groups with the blocks it places; any block it leaves out gets a
		// single-block group below.
		if (blocks.size() > 0)
			blocksTable.GetOrganizedBlocksForMeetings(blocks, blocks.size(), groups);

		// an item without duration is in no intersection: it gets a group of its own
		HashSet<String> placed = new HashSet<String>();
		for (ArrayList<SessionBlock> group : groups)
			for (SessionBlock block : group)
				placed.add(block.GetId());
		for (SessionBlock block : blocks) {
			if (!placed.contains(block.GetId())) {
				ArrayList<SessionBlock> group = new ArrayList<SessionBlock>();
				group.add(block);
				groups.add(group);
			}
		}

		Comparator<SessionBlock> byStart = new Comparator<SessionBlock>() {
			public int compare(SessionBlock b1, SessionBlock b2) {
				return b1.GetStartTime().compareTo(b2.GetStartTime());
			}
		};
		// Each group is sorted by start time before PackBlocks sets the column index of each
		// block.
		for (ArrayList<SessionBlock> group : groups) {
			Collections.sort(group, byStart);
			blocksTable.PackBlocks(group, group.size());
		}
		// Groups are never empty, so get(0), the earliest block after the sort above, orders the
		// groups down the page.
		Collections.sort(groups, new Comparator<ArrayList<SessionBlock>>() {
			public int compare(ArrayList<SessionBlock> g1, ArrayList<SessionBlock> g2) {
				return g1.get(0).GetStartTime().compareTo(g2.get(0).GetStartTime());
			}
		});
		return groups;
	}

	private void ShowDay() {
		// ShowDay can run before DefinesBasicViewItemView has built the views; it draws nothing
		// then.
		if (dayLayout == null)
			return;
		String day = days.get(curDay);
		dayView.setText(EPUtility.ConvertDateToDayOfWeekPlusShortDate(day));
		dayLayout.removeAllViews();

		LoadDay(day);
		if (items.size() == 0) {
			TextView emptyView = new TextView(this);
			int dp20 = EPUtility.DP(20);
			emptyView.setPadding(dp20, dp20, dp20, dp20);
			emptyView.setTextColor(Color.GRAY);
			emptyView.setText(EPLocal.getString(99)); // no sessions scheduled
			dayLayout.addView(emptyView);
			return;
		}

		for (ArrayList<SessionBlock> group : LayOutDay()) {
			LinearLayout groupLayout = new LinearLayout(this);
			// The column count is the highest column index plus one: blocks in columns 0, 1 and 0
			// give two columns of equal width (weight 1 each).
			int numColumns = 0;
			for (SessionBlock block : group)
				numColumns = Math.max(numColumns, block.GetColumnIndex() + 1);
			ArrayList<LinearLayout> columns = new ArrayList<LinearLayout>();
			for (int col = 0; col < numColumns; col++) {
				LinearLayout column = new LinearLayout(this);
				column.setOrientation(LinearLayout.VERTICAL);
				column.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				columns.add(column);
				groupLayout.addView(column);
			}
			for (SessionBlock block : group)
				columns.get(block.GetColumnIndex()).addView(CreateCell(Integer.parseInt(block.GetId())));
			dayLayout.addView(groupLayout);
		}
	}

	private View CreateCell(int index) {
		DateTimeItem item = items.get(index);
		int dp5 = EPUtility.DP(5);

		LinearLayout cell = new LinearLayout(this);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setPadding(dp5, dp5, dp5, dp5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp5, dp5, dp5, 0);
		cell.setLayoutParams(params);
		cell.setBackgroundColor(GetColor(item));
		// onClick recovers the index with substring(5), the length of "item:".
		cell.setTag("item:" + index);
		cell.setOnClickListener(this);

		TextView timeView = new TextView(this);
		timeView.setTextColor(Color.WHITE);
		timeView.setText(EPUtility.GetLocalizedTime2(item.GetStart()) + " - " + EPUtility.GetLocalizedTime2(item.GetStop()));
		cell.addView(timeView);

		TextView titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setText(item.GetTitle());
		cell.addView(titleView);

		if (item.GetLocation() != null && item.GetLocation().length() > 0) {
			TextView locationView = new TextView(this);
			locationView.setTextColor(Color.WHITE);
			locationView.setText(item.GetLocation());
			cell.addView(locationView);
		}
		return cell;
	}

	// a meeting's own colour, a session's track colour, else the banner colour
	private int GetColor(DateTimeItem item) {
		// A session's track colour is looked up by its location.
		String color = IsMeeting(item) ? item.GetColor() : EPUtility.getTrackColor(item.GetLocation());
		if (color == null || color.length() == 0)
			color = App.data().getDefine("BANNER_COLOR");
		try {
			// A missing '#' is added, so "ff8800" becomes "#ff8800"; a string Color cannot parse
			// gives gray.
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (IllegalArgumentException e) {
			return Color.GRAY;
		}
	}

	// personal meetings have ids made by DateTimeItem.CreateIdStr
	private static boolean IsMeeting(DateTimeItem item) {
		// CreateIdStr with empty parts gives the prefix every meeting id starts with; any other id
		// is taken as a session id.
		return item.GetId().startsWith(DateTimeItem.CreateIdStr("", "", ""));
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		String startDate = App.data().getDefine("EP_START_DATE");
		String stopDate = App.data().getDefine("EP_STOP_DATE");

		if (tag == null) {
			return;
		} else if (tag.equals("prevday") || tag.equals("nextday")) {
			// The new index is clamped to the list: prevday on the first day and nextday on the
			// last leave curDay unchanged.
			curDay = Math.min(Math.max(curDay + (tag.equals("prevday") ? -1 : 1), 0), days.size() - 1);
			ShowDay();
		} else if (tag.equals("add")) {
			// A new meeting gets the current day and empty fields; the last flag is false here and
			// true when an existing meeting is opened below.
			NorbeRaLaunchFactory.LaunchDateTimeActivity(this, days.get(curDay), startDate, stopDate, "", "", "", "", "", false);
		} else if (tag.toString().startsWith("item:")) {
			DateTimeItem item = items.get(Integer.parseInt(tag.toString().substring(5)));
			if (IsMeeting(item)) {
				NorbeRaLaunchFactory.LaunchDateTimeActivity(this, item.GetDate(), startDate, stopDate, item.GetStart(), item.GetStop(),
						item.GetTitle(), item.GetLocation(), item.GetNotes(), true);
			} else {
				NorbeRaLaunchFactory.LaunchDetailActivity(this, "agenda", item.GetId(), null);
			}
		} else {
			// Any other tag, such as the header's own buttons, is handled by the base activity.
			super.onClick(v);
		}
	}
}
