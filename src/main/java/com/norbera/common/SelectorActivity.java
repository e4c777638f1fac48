package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesButtonHeaderView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

/**
 * Lets the user pick values for one selector field of a table. List position 0 is the "clear all"
 * row, and position n maps to index n-1 of selectedList.
 */
public class SelectorActivity extends NorbeRaDefinesActivity implements
		DefinesListView.DefinesListViewHandler {
	private static final String TAG = "SelectorActivity";
	private BaseAdapter listViewAdapter = null;
	private String searchSelectorTable = "";
	/**
	 * Holds the table's where-in filters while this screen clears them. onPause writes them back.
	 */
	private ArrayList<String> whereInListStore = new ArrayList<String>();
	private EPTable table = null;
	private String header;
	private String field;

	private AgendaTable mAgendaTable;
	private ArrayList<String> headerList = new ArrayList<String>();
	private ArrayList<String> fieldList = new ArrayList<String>();
	private ArrayList<String> iconList = new ArrayList<String>();

	private ArrayList<String> dateValueList = new ArrayList<String>();
	private ArrayList<String> dateDisplayList = new ArrayList<String>();

	private boolean bPaused = false;
	/**
	 * Holds "true"/"false" strings, one per value in the value list and in the same order.
	 * numItemPerSelectionList runs in parallel, and -1 there means the count is not computed yet.
	 */
	private ArrayList<String> selectedList = new ArrayList<String>();
	private ArrayList<Integer> numItemPerSelectionList = new ArrayList<Integer>();

	/**
	 * Get the agenda table so we can get a list of days
	 */
	private AgendaTable getAgendaTable() {
		if (mAgendaTable == null) {
			mAgendaTable = (AgendaTable) App.data().getTable("agenda");
		}
		return mAgendaTable;
	}

	// Parse the URN into header, field and icon lists and mark the values
	// of the stored selector as selected
	private boolean initWithURN(String urn) {

		LogUtil.i(TAG, "initWithURN(" + urn + ")");
		String[] activity = new String[1];
		String[] type = new String[1];
		ArrayList<String> valueList = new ArrayList<String>();
		if (EPUtility.ParseURNForTypeAndActivity(urn, activity, type, valueList)) {

			table = App.data().getTable(type[0]);
			if (table != null) {

				// Remember any existing where ins so they can be set back when
				// we are done
				table.GetWhereIn(whereInListStore);
				table.clearWhereIn();

				// The URN values come in header, field, icon triples. For example, 6 values give
				// two triples, and the first triple supplies header and field. Any other size
				// leaves every list empty.
				if ((valueList.size() % 3) == 0) {
					header = valueList.get(0);
					field = valueList.get(1);

					for (int idx = 0; idx < valueList.size(); idx += 3) {
						headerList.add(valueList.get(idx));
						fieldList.add(valueList.get(idx + 1));
						iconList.add(valueList.get(idx + 2));
					}

					// Determine if we are using the search selector or meeting
					// selector so we know where to get our value list from
					String fieldVal = "";
					String fieldVal2 = "";
					if (table.UseSearchSelector()) {
						fieldVal = table.GetSelectorValue(field);
						if (field.equals("date")) {
							fieldVal2 = table.GetSelectorValue("start"); // get start range values
						}
					} else {

						UserProfileItem item = App.data().getUserProfile()
								.GetItem(table.getTableName(), "filter", field);
						if (item != null) {
							fieldVal = item.GetVal();
						}
					}

					// Stored selections are semicolon separated, so "a;b" gives two entries to
					// match against.
					String[] elemList = fieldVal.split(";");

					String[] elemList2 = fieldVal2.split(";");

					// Remove our selection from the table's selector source
					table.clearSelector(field);
					if (field.equals("date")) {
						table.clearSelector("start");
					}

					// --- add any other selector values from the table's
					// default selector source
					for (int idx = 0; idx < table.GetNumSelectors(); idx++) {
						String fieldVal1 = table.GetSelectorFieldName(idx);

						boolean bFound = false;
						for (int i = 0; i < fieldList.size(); i++) {

							if (fieldList.get(i).equals(fieldVal1)) {
								bFound = true;
							}

						}
						if (!bFound && field.equals("date")) {

							fieldList.add(fieldVal1);
						}
					}

					// Get the value list with the fields passed in from the
					// configuration and if there are none then we just fall
					// back to the normal method
					ArrayList<String> fieldValueList = new ArrayList<String>();
					if (field.equals("date")) {
						// Date values come from the agenda days, not from the table. dateValueList
						// and dateDisplayList are filled only once.
						getAgendaTable().getAgendaDayValueList(fieldValueList);
						if (dateValueList.size() == 0) {
							getAgendaTable().getAgendaDayValueList(
									dateValueList);
							getAgendaTable().getAgendaDayDisplayList(
									dateDisplayList);
						}
					} else {
						if (fieldList.size() > 0) {
							fieldValueList = table
									.getValueListFromCurrentSelectors(field,
											fieldList);
						} else {
							fieldValueList = table
									.getValueListFromCurrentSelectors(field);
						}

					}

					// Size both lists to match fieldValueList, with every value unselected and
					// every count not yet computed.
					selectedList.clear();
					numItemPerSelectionList.clear();
					for (int idx = 0; idx < fieldValueList.size(); idx++) {
						selectedList.add("false");
						numItemPerSelectionList.add(Integer.valueOf(-1));
					}

					// A value starts selected if it appears in the stored selection. For dates,
					// the stored "start" values count as well.
					for (int idx = 0; idx < fieldValueList.size(); idx++) {

						for (int i = 0; i < elemList.length; i++) {

							if (elemList[i].equals(fieldValueList.get(idx))) {
								selectedList.set(idx, "true");
								break;
							}

						}
						if (field.equals("date")) {

							if (elemList2 != null) {

								for (int j = 0; j < elemList2.length; j++) {

									if (elemList2[j].equals(fieldValueList
											.get(idx))) {
										selectedList.set(idx, "true");
										break;
									}

								}
							}

						}

					}

				}
			}
		}

		// Always returns false.
		return false;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}

	/**
	 * Get the activity parameters from the intent bundle
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		String urn = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// "url" carries the URN. "SearchSelectorTable" names a shared selector set and may be
			// absent or empty.
			urn = extras.getString("url");
			searchSelectorTable = extras.getString("SearchSelectorTable");
		}

		if (initWithURN(urn)) {
		}

		return true;
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int pos) {
		// The clear-all row clears the table selector at once, not just the local checkmarks.
		if (pos == 0) {
			// Clear all selected items we will filter out all items based on
			// this value
			table.clearSelector(field);
			if (field.equals("date")) {
				table.clearSelector("start");
			}

			for (int idx = 0; idx < selectedList.size(); idx++) {
				selectedList.set(idx, "false");

			}
			GetListViewAdapter().notifyDataSetChanged();

		} else {
			// Skip the clear-all row so the position lines up with selectedList.
			int row = pos - 1;
			if (selectedList.get(row).equals("true")) {
				selectedList.set(row, "false");
			} else {
				selectedList.set(row, "true");

			}
			GetListViewAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(DefinesView definesView) {

		DefinesLinearView linLayout = new DefinesLinearView(false);

		DefinesButtonHeaderView definesButtonHeaderView = new DefinesButtonHeaderView(
				this);
		definesButtonHeaderView.SetText(header);
		ArrayList<String> imgArray = new ArrayList<String>();
		ArrayList<String> tagArray = new ArrayList<String>();
		imgArray.add("button_gray");
		// The button tags are these localized strings. onClick matches on the same strings, so
		// both places must use the same ids.
		tagArray.add(EPLocal.getString(322));
		imgArray.add("button_gray");
		tagArray.add(EPLocal.getString(26));

		definesButtonHeaderView.SetImageArray(imgArray, tagArray);
		linLayout.AddDefinesView(definesButtonHeaderView);

		((DefinesListView) definesView).SetHandler(this);
		linLayout.AddDefinesView(definesView);
		return linLayout;

	}

	@Override
	public int NumDefinesListViewItems() {
		int cnt;

		// One row per value, plus the clear-all row. A null value list gives no rows at all.
		if (field.equals("date")) {
			if (dateDisplayList.size() == 0) {
				getAgendaTable().getAgendaDayValueList(dateValueList);
				getAgendaTable().getAgendaDayDisplayList(dateDisplayList);
			}
			cnt = dateDisplayList.size();
			cnt++; // There is one extra add on "clear all" item
		} else {
			// Based on the field name and the current values of other
			// selectors, this will determine what the value array will be
			ArrayList<String> valueList;
			if (fieldList.size() > 0) {
				valueList = table.getValueListFromCurrentSelectors(field,
						fieldList);
			} else {
				valueList = table.getValueListFromCurrentSelectors(field);
			}

			if (valueList != null) {
				cnt = valueList.size();
				cnt++; // There is one extra add on "clear all" item
			} else {
				cnt = 0;
			}
		}
		return cnt;
	}

	/**
	 * Selected indices 0 and 1 go to the "start" selector and the rest go to "date". For example,
	 * selecting 0, 3 and 4 sets start="v0" and date="v3;v4". Both selectors were cleared in
	 * initWithURN, so one that is left empty here stays cleared.
	 */
	protected void DateSelectionDone() {

		// build all date and start values, this is what we need to tell the
		// table selector
		String val = "";
		String val2 = "";

		int cnt = 0;
		int cnt2 = 0;
		for (int idx = 0; idx < selectedList.size(); idx++) {

			if (selectedList.get(idx).equals("true")) {
				// The first two entries are written to the "start" field,
				// the rest to the "date" field
				if (idx < 2) {

					if (cnt2 != 0) {
						val2 += ";";
					}
					val2 += dateValueList.get(idx);
					cnt2++;
				} else {

					if (cnt != 0) {
						val += ";";
					}
					val += dateValueList.get(idx);
					cnt++;
				}
			}

		}
		if (val.length() == 0 && val2.length() == 0) {
			table.clearSelector("date");
			table.clearSelector("start");
		} else {
			if (val.length() > 0) {
				table.AddSelector("date", val);
			}

			if (val2.length() > 0) {
				table.AddSelector("start", val2);
			}
		}

		finish();
	}

	// =============================================== Handle onClick Event ======
	@Override
	public void onClick(View v) {
		// A view without a tag fails here, so every clickable view reaching this handler needs
		// one.
		if (v.getTag().equals(EPLocal.getString(26))) {
			// apply the current selections to the selector

			long ts1 = System.currentTimeMillis();
			if (field.equals("date")) {
				DateSelectionDone(); // This creates two selectors one for
										// "date" and "start"
			} else {

				// Standard set of selections, this is used for all other fields
				// other than date
				int cnt = 0;
				String val = "";

				long ts = System.currentTimeMillis();
				ArrayList<String> valueList;
				// The value list is rebuilt here. Its order must match the one used to size
				// selectedList, or the indices select the wrong values.
				if (fieldList.size() > 0) {
					valueList = table.getValueListFromCurrentSelectors(field,
							fieldList);
				} else {
					valueList = table.getValueListFromCurrentSelectors(field);
				}
				Log.i(TAG, "Retrieving value lists took "
						+ (System.currentTimeMillis() - ts) + " ms");

				ts = System.currentTimeMillis();

				for (int idx = 0; idx < selectedList.size(); idx++) {
					if (selectedList.get(idx).equals("true")) {
						if (cnt != 0) {
							val += ";";
						}
						val += valueList.get(idx);
						cnt++;
					}
				}
				Log.i(TAG, "Value list construction took "
						+ (System.currentTimeMillis() - ts) + " ms");

				// When the table does not use the search selector, the choice is also kept in the
				// user profile under "filter". An empty choice removes that entry.
				if (val.length() == 0) {
					table.clearSelector(field);
					if (!table.UseSearchSelector()) {
						App.data().getUserProfile()
								.Remove(table.getTableName(), "filter", field);
					}
				} else {

					table.AddSelector(field, val);
					if (!table.UseSearchSelector()) {
						App.data().getUserProfile()
								.AddWithPerm("priv", table.getTableName(),
										"filter", field, "0", "store", val);
					}
				}

				Log.i(TAG, "Total selector 'done' processes took "
						+ (System.currentTimeMillis() - ts1) + " ms");

				finish();
			}

		} else if (v.getTag().equals(EPLocal.getString(322))) {
			// clear all selector values from the selector; this is the
			// equivalent to "ALL" in a selector
			table.clearSelector(field);
			if (field.equals("date")) {
				table.clearSelector("start");
			}

			if (!table.UseSearchSelector()) {
				App.data().getUserProfile()
						.Remove(table.getTableName(), "filter", field);
			}
			finish();
		} else {
			super.onClick(v);
		}
	}

	// ================================================ Item number methods ======
	protected int GetNumItemsForDate(int row) {

		String fieldName = "date";
		// Rows 0 and 1 are counted against "start" and the rest against "date", the same split as
		// DateSelectionDone.
		if (row < 2) {
			fieldName = "start";
		}

		if (fieldList.size() > 0) {
			numItemPerSelectionList.set(row, table.GetNumItemIdsFromSelector(
					fieldName, dateValueList.get(row), fieldList));
		} else {
			numItemPerSelectionList.set(row, table.GetNumItemIdsFromSelector(
					fieldName, dateValueList.get(row), null));
		}
		return numItemPerSelectionList.get(row).intValue();
	}

	@Override
	public View DefinesListViewItemView(View v, ViewGroup parent, int index) {

		// We need to determine if this row is checked
		TableLayout tableLayout = new TableLayout(this);

		TableRow tableRow = new TableRow(this);

		TextView tv = new TextView(this);
		tv.setTextSize(18);
		tv.setPadding(10, 10, 10, 10);
		tv.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setLayoutParams(new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				1.0f));

		TextView tvNum = new TextView(this);
		tvNum.setPadding(10, 10, 10, 10);
		tvNum.setMinimumWidth(70);
		tvNum.setText("");
		tvNum.setTextSize(14);
		tvNum.setGravity(Gravity.RIGHT);
		tvNum.setTextColor(Color.parseColor(App.data().defines().EP_FOREGROUND_COLOR));
		tvNum.setLayoutParams(new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				0.0f));

		TextView tvBottom = null;
		boolean addBottomBorder = false;

		// For dates a separator line is added below the item at index 2
		if (field.equals("date") && index == 2) {
			tvBottom = new TextView(this);
			tvBottom.setBackgroundColor(Color.GRAY);
			tvBottom.setTextSize(2);
			addBottomBorder = true;
		}

		if (index == 0) {
			tv.setText(EPLocal.getString(504));
			tvNum.setText("");

			// if anything is checked then change the color of the background
			// indicating it is no longer "all" selected
			boolean found = false;
			for (int idx = 0; idx < selectedList.size(); idx++) {
				if (selectedList.get(idx).equals("true")) {
					found = true;
				}
			}
			// The clear-all row is shown gray only when nothing is selected, the same color a
			// selected row gets.
			if (found) {
				tableLayout.setBackgroundColor(Color.WHITE);
			} else {
				tableLayout.setBackgroundColor(Color.GRAY);
			}

		} else {
			int row = index - 1;

			if (field.equals("date")) {
				tv.setText(dateDisplayList.get(row));
				tvNum.setText("" + GetNumItemsForDate(row));
			} else {
				tv.setText("");

				ArrayList<String> valueList;
				if (fieldList.size() > 0) {
					valueList = table.getValueListFromCurrentSelectors(field,
							fieldList);
				} else {
					valueList = table.getValueListFromCurrentSelectors(field);

				}

				if (valueList != null) {

					if (row < valueList.size() && valueList.get(row) != null) {
						String displayName = table.GetFullNameFromFieldItem(
								field, valueList.get(row));
						tv.setText(displayName);

						// Each count is computed once per row and then cached, so scrolling does
						// not query the table again.
						if (numItemPerSelectionList.get(row).intValue() == -1) {
							if (fieldList.size() > 0) {
								numItemPerSelectionList
										.set(row,
												table.GetNumItemIdsFromSelector(
														field,
														valueList.get(row),
														fieldList));
							} else {
								numItemPerSelectionList.set(row, table
										.GetNumItemIdsFromSelector(field,
												valueList.get(row), null));
							}

						}

						tvNum.setText("" + String.valueOf(numItemPerSelectionList.get(row)));
					} else {
						tv.setText("");

						tvNum.setText("");
					}

				}

			}

			// either show things as selected or not selected
			if (selectedList.get(row).equals("true")) {
				tableLayout.setBackgroundColor(Color.GRAY);

			} else {
				tableLayout.setBackgroundColor(Color.WHITE);
			}

		}

		tableRow.addView(tv);
		tableRow.addView(tvNum);
		tableLayout.addView(tableRow);
		tableLayout.setColumnStretchable(1, true);

		if (addBottomBorder) {
			tableLayout.addView(tvBottom);
		}

		return tableLayout;
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) {
		return true;
	}

	@Override
	public BaseAdapter GetListViewAdapter() {
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}

	@Override
	public void onPause() {
		super.onPause();
		// With a named search selector table, the table's current selectors are saved under that
		// name for later screens. Without one, the override set is dropped.
		if (searchSelectorTable != null && !searchSelectorTable.equals("")) {
			App.data().setSearchSelectorSet(searchSelectorTable,
					table.getCurrentSelectorSet());
		} else {
			table.clearOverrideSelectorSet();
		}

		// Restore the original where-in list this needs to always be done on
		// the way out
		table.setWhereIn(whereInListStore);
		bPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		GetSelectors();

		// The first resume skips this because initWithURN has already stored and cleared the
		// where-ins. After a pause, onPause restored them, so they are captured and cleared again.
		if (bPaused) {

			table.GetWhereIn(whereInListStore);
			table.clearWhereIn();
		}

	}

	// We have to create a master search selector set to keep track of all the
	// tables selectors
	void GetSelectors() {

		// The stored set is installed as the table's override, so edits on this screen act on that
		// shared set.
		if (searchSelectorTable != null && !searchSelectorTable.equals("")) {
			SelectorSet[] array = new SelectorSet[1];
			array[0] = App.data().getSearchSelectorSet(searchSelectorTable);

			if (table != null) {
				table.SetOverrideSelectorSet(array);
			}
		}
	}

	void SetSelectors(String selectorName, SelectorSet selectorSet) {
		App.data().setSearchSelectorSet(selectorName, selectorSet);
	}

}
