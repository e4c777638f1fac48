/*
 * Shows the user's saved contacts as a list under a title header that has an "add" button. Rows
 * are built by decoding the MECard string in each contact map's "val" entry. LoadContent and
 * onResume fill two lists from the user profile: myDataList holds the user's own contact info and
 * only decides whether any rows show, and mapDataList holds the contacts. Row controls put their
 * row index in the view id and an action word in the tag, and onClick routes on that tag. After a
 * delete or on resume the lists are reloaded and the adapter is notified.
 */
package com.norbera.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ContactListActivity extends NorbeRaDefinesActivity implements
		DefinesListView.DefinesListViewHandler, View.OnClickListener {
	private static final String TAG = "ContactListActivity";

	/**
	 * Each entry is one contact with keys "val" (encoded MECard), "idx" and "tid"; list positions
	 * are the row indexes used by the adapter and by onClick.
	 */
	private ArrayList<Map<String, String>> mapDataList = new ArrayList<Map<String, String>>();
	/**
	 * Only its size is read here, as the gate in NumDefinesListViewItems.
	 */
	private ArrayList<Map<String, String>> myDataList = new ArrayList<Map<String, String>>();
	private DefinesListView definesListView = null;
	private BaseAdapter listViewAdapter = null;
	/**
	 * Row index of the last tapped control, taken from the view id in onClick.
	 */
	private int curIndex = 0;
	private String title = "";

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		try {
			// If the intent has no extras the exception is caught and logged, and title keeps its
			// "" default.
			title = getIntent().getExtras().getString("title");
		} catch (Exception e) {
			LogUtil.e(TAG, "BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		// Creation continues even when the title lookup fails.
		return true;
	}

	/**
	 * When the user has own contact info, contacts are loaded and a toast shows if there are none;
	 * otherwise the contact editor opens with id "0" and NumDefinesListViewItems reports no rows
	 * while myDataList is empty.
	 */
	private void LoadContent() {
		UserProfile up = App.data().getUserProfile();
		if (up.GetMyContactInfo(myDataList) > 0) {
			if (up.GetContacts(mapDataList) == 0) {
				Toast.makeText(this, EPLocal.getString(194), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			NorbeRaLaunchFactory.LaunchContactActivity(this, "0");
			Toast.makeText(this, EPLocal.getString(215), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		// Runs once views exist, so the adapter reads filled lists.
		LoadContent();
		return true;
	}

	@Override
	public void CallDidYouKnow(Context context, int i) {
		// The context and i arguments are ignored; this activity and a fixed key are passed
		// instead.
		SettingsHelper.didYouKnow(this, "ContactListActivity",
				EPLocal.getString(194));
	}

	@Override
	protected boolean HasHandler() {
		return true;
	}

	@Override
	protected DefinesView SetHandler(final DefinesView definesView) {
		final DefinesLinearView verLayout = new DefinesLinearView(false);
		verLayout.SetWidthWrap(false);

		mDefinesTitleButtonHeaderView = new DefinesTitleButtonHeaderView(this,
				isRoot());
		mDefinesTitleButtonHeaderView.SetTitle(title);

		// "add" is the same tag string that onClick checks to open the share-contact screen.
		mDefinesTitleButtonHeaderView.SetButtonImg("add",
				"tab_settings_sta_b_xml",
				DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		verLayout.AddDefinesView(mDefinesTitleButtonHeaderView);
		// The base class must hand in a DefinesListView, or this cast throws; registering this as
		// handler sends adapter callbacks here.
		definesListView = (DefinesListView) definesView;
		definesListView.SetBackgroundColor(Color.WHITE);
		definesListView.SetHandler(this);
		verLayout.AddDefinesView(definesListView);
		return verLayout;
	}

	// ///// DefinesListViewItemView ////////////
	@Override
	public View DefinesListViewItemView(View v, ViewGroup parent, int index) {
		// A fresh MECard is decoded on every call and v is not reused; passing this as listener
		// sends the row's buttons to onClick.
		MECard meCard = new MECard();
		meCard.Decode((String) mapDataList.get(index).get("val"));
		return NorbeRaViewFactory.CreateContactCellView(this, meCard, index,
				this);
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int pos) {
		String id = mapDataList.get(pos).get("idx");
		NorbeRaLaunchFactory.LaunchContactActivity(this, id);
	}

	@Override
	public boolean DefinesListViewOnItemLongClick(View v, int pos) {
		// Long presses are consumed with no action.
		return true;
	}

	@Override
	public synchronized BaseAdapter GetListViewAdapter() {
		// Synchronized lazy creation keeps one shared adapter, which calls back into
		// NumDefinesListViewItems and DefinesListViewItemView.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}

	@Override
	public int NumDefinesListViewItems() {
		// Example: 3 contacts loaded but myDataList empty gives a count of 0.
		if(myDataList.size() > 0) {
			return mapDataList.size();
		}else {
			return 0;
		}
	}

	public void CreateDeleteContactDialog(final int index) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this,App.data().GetDialogTheme());
		MECard meCard = new MECard();
		String meCardStr = (String) mapDataList.get(index).get("val");
		// The dialog is only built and shown when the MECard decodes; otherwise nothing happens.
		if (meCard.Decode(meCardStr)) {
			alert.setTitle(EPLocal.getString(160));
			alert.setPositiveButton(EPLocal.getString(82),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// tid and idx are read when OK is pressed, so index must still point
							// at the same row then.
							String tid = mapDataList.get(index).get("tid");
							String idx = mapDataList.get(index).get("idx");
							if (App.data().getUserProfile()
									.Remove("contact", "mecard", tid, idx)) {
								Toast.makeText(ContactListActivity.this,
										EPLocal.getString(161),
										Toast.LENGTH_SHORT).show();
								// Reloading before notifying lets the list drop the removed row.
								LoadContent();
								GetListViewAdapter().notifyDataSetChanged();
							} else {
								Toast.makeText(ContactListActivity.this,
										EPLocal.getString(196),
										Toast.LENGTH_SHORT).show();
							}

						}
					});

			alert.setNegativeButton(EPLocal.getString(13),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled.
						}
					});
			alert.show();
		}
	}


	@Override
	public void onClick(View v) {
		// Row controls carry their row index as the view id; the tag picks the action.
		curIndex = v.getId();
		if (v.getTag().equals("delete")) {
			curIndex = v.getId();
			// A negative id shows an error toast instead of the dialog.
			if (curIndex >= 0) {
				CreateDeleteContactDialog(curIndex);
			} else {
				Toast.makeText(this, EPLocal.getString(196), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v.getTag().equals("edit")) {
			curIndex = v.getId();
			String id = mapDataList.get(curIndex).get("idx");
			NorbeRaLaunchFactory.LaunchContactActivity(this, id);
		} else if (v.getTag().equals("phone")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchPhone(this, ((TextView) v).getText()
					.toString());
		} else if (v.getTag().equals("email")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchEmailActivity(this,
					((TextView) v).getText().toString(), "", "");
		} else if (v.getTag().equals("url")) {
			curIndex = v.getId();
			NorbeRaLaunchFactory.LaunchWebActivity(this, "http://"
					+ ((TextView) v).getText().toString());
		} else if (v.getTag().equals("add")) {
			NorbeRaLaunchFactory.LaunchShareContactActivity(this);
		} else {
			// Tags not handled here fall through to the base class.
			super.onClick(v);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads both lists so changes made in launched screens show up; unlike LoadContent, the
		// return counts are not checked.
		UserProfile up = App.data().getUserProfile();
		up.GetMyContactInfo(myDataList);
		up.GetContacts(mapDataList);
		GetListViewAdapter().notifyDataSetChanged();
	}

}
