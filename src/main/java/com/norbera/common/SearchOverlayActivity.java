/*
 * Shows a search bar above a list of matching rows from one table and opens the row that is
 * tapped. The table, hint and flags come from intent extras before the views are built. Each
 * keystroke or OK press asks the table for matching ids, refills the shared idList and refreshes
 * the adapter, whose rows are built by DefinesListViewItemView. Tapping a row launches the user's
 * own profile or a detail view and then closes the overlay.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesActionBarView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesSearchBarView;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesTextView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SearchOverlayActivity extends NorbeRaDefinesActivity
		implements
			DefinesListView.DefinesListViewHandler,
			DefinesSearchBarView.DefinesSearchBarViewHandler,
			DefinesActionBarView.DefinesActionBarViewHandler
{

	/**
	 * Static, so it is shared by every instance of this activity and outlives each one; onResume
	 * clears it and every search refills it in place.
	 */
	private static ArrayList<String> idList = new ArrayList<String>();

	private String table = "";
	private String hint = EPLocal.getString(314); // Default
	private boolean bPost = false;
	private String search_term = "";
	private String myId = "";
	/**
	 * When set, straight apostrophes in the typed text are swapped for typographic ones before
	 * searching.
	 */
	private boolean bReplaceApostrophe = false;
	private DefinesSearchBarView searchBar = null;
	protected DefinesActionBarView actionBar = null;
	protected DefinesListView definesListView = null;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// getExtras returns null when the intent has no extras, and the first getString then
		// throws; the catch keeps the defaults, so table stays empty.
		try
		{
			Bundle extras = getIntent().getExtras();

			if (extras.getString("table") != null)
			{
				table = extras.getString("table");
			}
			if (extras.getString("hint") != null)
			{
				hint = extras.getString("hint");
			}

			bReplaceApostrophe = extras.getBoolean("replaceApostrophe");
			bPost = extras.getBoolean("bPost");
		}
		catch (Exception e)
		{
			App.data().defines();
			if (Defines.EP_DEBUG)
				Log.e("SearchOverLayActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}

		epTable = App.data().getTable(table);

		// For the user table, the current user's id is kept so that tapping one's own row opens
		// the profile rather than the detail view.
		if (table.equals("user"))
		{
			myId = App.data().getUserProfile().GetMyId();
		}

		return true;
	}

	protected boolean BuildActivityAfterViewsCreated()
	{
		return true;
	}

	protected boolean HasHandler()
	{
		return true;
	}

	protected DefinesView SetHandler(DefinesView inputView)
	{
		// ======================================================================
		// list view
		definesListView = new DefinesListView();
		definesListView.SetBackgroundColor(Color.WHITE);
		definesListView.SetSeparator(true);

		// Hidden until a search has text.
		definesListView.SetVisible(false);

		definesListView.SetHandler(this);

		// ======================================================================
		// action bar
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		searchBar = new DefinesSearchBarView(this, false);
		searchBar.SetHint(hint);

		actionBar = new DefinesActionBarView(this);
		// Created hidden and not added to the layout below; only key input unhides it.
		actionBar.SetHidden(true);

		// ======================================================================
		// linear layout
		DefinesLinearView linearLayout = new DefinesLinearView(false);
		linearLayout.SetBackgroundColor(Color.TRANSPARENT);

		linearLayout.AddDefinesView(searchBar);
		linearLayout.AddDefinesView(new DefinesSeparatorView());
		linearLayout.AddDefinesView(definesListView);

		return linearLayout;

	}

	private EPTable epTable = null;

	@Override
	public View DefinesListViewItemView(View convertView, ViewGroup parent, int idx)
	{

		// Loads only the main fields of the record at idx and shows its title on one line.
		TableData row = epTable.createDataObject(); // Create a new table data object
		String idStr = idList.get(idx);

		epTable.GetTableDataMainOnly(idStr, row);// read it in

		DefinesTextView textView = new DefinesTextView();
		textView.SetGravity(Gravity.LEFT);
		textView.SetBackgroundColor(Color.TRANSPARENT);
		textView.SetBold(false);
		textView.SetSingleLine(true);
		textView.SetTextSize(18);
		textView.SetText(epTable.GetTitleFromData(row));

		View rowView = textView.BuildView(this);

		return rowView;
	}

	@Override
	public void DefinesListViewOnItemClick(View view, int nIndex)
	{
		String idStr = idList.get(nIndex);
		if (table.equals("user") && idList.get(nIndex).equals(myId))
		{
			NorbeRaLaunchFactory.LaunchUserProfileActivity(this, myId, table);
		}
		else
		{

			// The whole id list is passed along with the chosen id.
			NorbeRaLaunchFactory.LaunchDetailViewActivity(this, idStr, idList, table, bPost);
		}

		finish();
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View view, int nIndex)
	{
		// Returning true consumes the long press without any action.
		return true;
	}

	@Override
	public int NumDefinesListViewItems()
	{
		return idList.size();
	}

	@Override
	public boolean isActionBarHidden()
	{
		return true;
	}

	@Override
	public int getActionBarHeight()
	{
		return 50;
	}

	@Override
	public String getActionBarIcon()
	{
		return "button_action_search_xml";
	}

	@Override
	public String getActionBarTitleText()
	{

		return "";
	}

	@Override
	public String getActionBarText()
	{

		return "";
	}

	@Override
	public String getActionBarCenterText()
	{
		return "";
	}

	private BaseAdapter listViewAdapter = null;

	@Override
	public BaseAdapter GetListViewAdapter()
	{

		// Created on first request and reused by every later refresh.
		if (listViewAdapter == null)
		{
			listViewAdapter = new CustomViewAdapter(this);
		}

		return listViewAdapter;
	}

	@Override
	public void onActionBarClick()
	{
	}

	@Override
	public int onSearchBarButtonClick(String button, String text)
	{
		if (button.equals("ok"))
		{
			if (bReplaceApostrophe)
			{
				text = text.replace("'", "’");
			}
			// Fills idList from the table's quick search fields.
			epTable.GetItemIdsFromSearch(text, epTable.GetTableQuickSearchFields(), idList);

			GetListViewAdapter().notifyDataSetChanged();

			// OK shows the list for any non-empty text, whereas key input needs at least two
			// characters.
			if (text.length() > 0)
				definesListView.SetVisible(true);
			else
				definesListView.SetVisible(false);

			searchBar.HideKeyboard(this);

			return idList.size();
		}
		else if (button.equals("cancel"))
		{
			definesListView.SetVisible(true);

			finish();
		}

		// Buttons other than ok and cancel report zero results.
		return 0;
	}

	@Override
	public int onSearchBarButtonKeyInput(String text)
	{
		if (bReplaceApostrophe)
		{
			text = text.replace("'", "’");
		}
		epTable.GetItemIdsFromSearch(text, epTable.GetTableQuickSearchFields(), idList);

		GetListViewAdapter().notifyDataSetChanged();

		// Ids are fetched even for one character, but the list appears only from two: "a" stays
		// hidden, "ab" shows it.
		if (text.length() > 1)
		{
			definesListView.SetVisible(true);
			actionBar.SetHidden(false);
		}
		else
		{
			definesListView.SetVisible(false);
		}

		search_term = text;

		return idList.size();
	}

	@Override
	public void onSearchBarSelect(String text)
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Clearing the shared static list empties results left by an earlier search or instance
		// before the list is shown again.
		idList.clear();

		GetListViewAdapter().notifyDataSetChanged();
	}

}
