/*
 * Shows and edits the user's note on one item, named by the table, type, uid and idx extras and
 * stored as a user profile item. BeforeActivityCreated reads the extras, then SetHandler builds a
 * done/cancel header above a basic view whose content DefinesBasicViewItemView supplies, prefilled
 * from the stored note. Done saves through SaveNote and closes; cancel closes without saving.
 */
package com.norbera.common;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.Defines.DefinesBasicView;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesTitleDoneCancelHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;

/* My note on a session, speaker, attendee, exhibitor or media item (extras table, type, uid, idx).
 * Notes are user profile items (table, type, uid, idx) whose value is in ATIVNoteFormat. */
public class NotesViewActivity extends NorbeRaDefinesActivity implements DefinesBasicView.DefinesBasicViewHandler {
	private static final String TAG = "NotesViewActivity";

	private String table = "";
	private String type = "note";
	private String uid = "";
	private String idx = "0";
	/**
	 * Assigned only in DefinesBasicViewItemView; SaveNote reads it, so saving relies on that view
	 * having been built.
	 */
	private EditText noteEditView = null;

	// The text of the note, "" if there is none
	public static String GetNote(String table, String type, String uid, String idx) {
		return ATIVNoteFormat.ReadNote(GetStoredValue(table, type, uid, idx));
	}

	private static String GetStoredValue(String table, String type, String uid, String idx) {
		UserProfileItem item = App.data().getUserProfile().GetItem(table, type, uid, idx);
		// A missing item or one whose oper is not "store" counts as no note, so both give "".
		if (item == null || !item.GetOper().equals("store"))
			return "";
		return item.GetVal();
	}

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Each missing extra keeps its field default, so with no extras the note is on table "",
		// type "note", uid "", idx "0".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			table = extras.getString("table", table);
			type = extras.getString("type", type);
			uid = extras.getString("uid", uid);
			idx = extras.getString("idx", idx);
		}
		LogUtil.i(TAG, "Note " + table + "/" + type + "/" + uid + "/" + idx);
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		// Resizing the window for the soft keyboard lets the weighted edit field shrink instead of
		// being hidden behind the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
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

		DefinesTitleDoneCancelHeaderView headerView = new DefinesTitleDoneCancelHeaderView(this, this);
		headerView.SetText(EPLocal.getString(145)); // Notes
		verLayout.AddDefinesView(headerView);

		DefinesBasicView noteView = new DefinesBasicView();
		noteView.SetHandler(this);
		verLayout.AddDefinesView(noteView);
		return verLayout;
	}

	@Override
	public View DefinesBasicViewItemView() {
		int dp10 = EPUtility.DP(10);
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setPadding(dp10, dp10, dp10, dp10);
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// the item the note is on
		String[] title = new String[1];
		// The title row is added only when a title is found for the URN built from table and uid;
		// otherwise the edit field starts at the top.
		if (EPUtility.GeTitleFromURN(EPUtility.CreateURN(table, "id", uid), title)) {
			TextView titleView = new TextView(this);
			titleView.setTextColor(Color.BLACK);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			titleView.setPadding(0, 0, 0, dp10);
			titleView.setText(title[0]);
			linLayout.addView(titleView);
		}

		noteEditView = new EditText(this);
		noteEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		noteEditView.setGravity(Gravity.TOP | Gravity.LEFT);
		noteEditView.setHint(EPLocal.getString(206)); // Add a note
		noteEditView.setText(GetNote(table, type, uid, idx));
		noteEditView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		linLayout.addView(noteEditView);
		return linLayout;
	}

	// Stores the edited note; an emptied note is removed
	private void SaveNote() {
		String note = noteEditView.getText().toString();
		String stored = GetStoredValue(table, type, uid, idx);
		UserProfile up = App.data().getUserProfile();

		// A note of only whitespace, such as "  ", counts as empty: the profile item is removed,
		// but only if a value was stored, so an empty new note leaves the profile untouched.
		if (note.trim().length() == 0) {
			if (!stored.equals(""))
				up.Remove(table, type, uid, idx);
		} else if (!note.equals(ATIVNoteFormat.ReadNote(stored))) {
			// Written only when the text differs from the stored note, so an unchanged "Bring
			// slides" causes no write; the previous stored value is passed to WriteNote along with
			// the new text.
			up.Add(table, type, uid, idx, "store", ATIVNoteFormat.WriteNote(note, stored));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() == null) {
			return;
		} else if (v.getTag().equals("results:done")) {
			SaveNote();
			finish();
		} else if (v.getTag().equals("results:cancel")) {
			finish();
		} else {
			super.onClick(v);
		}
	}
}
