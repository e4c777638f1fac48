/*
 * Shows a filter screen for one data table. A URN passed in the launching intent lists selectors
 * as title, field-name and icon triples, and each triple becomes a header row plus a button
 * showing the table's current value for that field. Tapping a row or its button builds a selector
 * URN with that selector first and launches it, and onResume refreshes the list afterwards.
 * initWithURN runs from BeforeActivityCreated and fills type and the lists that the header, rows
 * and clicks all read. Header buttons tagged with localized strings either close the screen or
 * clear the selectors.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norbera.common.Defines.DefinesButtonHeaderView;
import com.norbera.common.Defines.DefinesIconWithTitleAndSub;
import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesTitleView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.Defines;
import com.norbera.common.Table.EPTable;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.SettingsHelper;

import java.util.ArrayList;

public class SelectionsActivity extends NorbeRaDefinesActivity
        implements DefinesListView.DefinesListViewHandler, View.OnClickListener {
    DefinesListView definesListView = null;
    private BaseAdapter listViewAdapter = null;

    EPTable table = null;
    /**
     * One-element arrays act as out-parameters filled by EPUtility.ParseURNForTypeAndActivity;
     * type[0] names the table and is reused when building selector URNs and the header text.
     */
    String[] type = new String[1];
    String[] activity = new String[1];

    // arrays to hold the titles, field names, and icon names for each selector
    ArrayList<String> headerList = new ArrayList<String>();
    ArrayList<String> fieldList = new ArrayList<String>();
    ArrayList<String> iconList = new ArrayList<String>();

    // arrays to hold list of selections
    ArrayList<ArrayList<String>> resultList = new ArrayList<ArrayList<String>>();

    /**
     * Posted from onResume so the adapter is told its data changed and the button rows can show
     * the table's current selector values after returning from a launched selector.
     */
    final Runnable mRun = new Runnable() {
        public void run() {
            GetListViewAdapter().notifyDataSetChanged();
        }
    };

    /**
     * Returns false when the URN does not parse or names no known table. A value list whose length
     * is not a multiple of three leaves all lists empty, yet still returns true.
     */
    boolean initWithURN(String urn) {
        ArrayList<String> valueList = new ArrayList<String>();
        if (EPUtility.ParseURNForTypeAndActivity(urn,
                activity, type, valueList)) {

            table = App.data().getTable(type[0]);
            if (table == null)
                return false;

            // values come in triples: title, field name, icon name
            if (valueList.size() % 3 == 0) {
                for (int idx = 0; idx < valueList.size(); idx++) {
                    if (idx % 3 == 0) {
                        // add the titles
                        headerList.add(valueList.get(idx));

                        // Each section starts with one placeholder entry (localized string 504),
                        // so every selector takes exactly two rows: its header and its button row.
                        ArrayList<String> tmp = new ArrayList<String>();
                        resultList.add(tmp);
                        resultList.get(idx / 3).add(
                                EPLocal.getString(504));
                    } else if (idx % 3 == 1) {
                        // add the field names
                        fieldList.add(valueList.get(idx));
                    } else if (idx % 3 == 2) {
                        // add the icon names
                        iconList.add(valueList.get(idx));
                    }
                }
            }
        } else {
            return(false);
        }

        return(true);
    }

    /**
     * Maps a list row to its section, where each section is one header row followed by its
     * resultList entries. With two one-entry sections, rows 0 and 1 give 0 and rows 2 and 3 give
     * 1; a row past the end returns the row number itself.
     */
    int GetHeaderIndex(int row) {
        int sum = 0;
        int num = resultList.size();
        for (int idx = 0; idx < num; idx++) {
            if (row == sum)
                return(idx);
            sum++;
            int val = resultList.get(idx).size();
            if (row >= sum && row < (sum + val)) {
                return idx;
            }
            sum += val;
        }
        return(row);
    }

    /**
     * Walks the sections the same way as GetHeaderIndex; true for the first row of each section
     * and also for any row past the end.
     */
    boolean IsHeaderCell(int row) {
        int sum = 0;
        int num = resultList.size();
        for (int idx = 0; idx < num; idx++) {
            if (row == sum)
                return(true);
            sum++;
            int val = resultList.get(idx).size();
            if (row >= sum && row < (sum + val)) {
                return(false);
            }
            sum += val;
        }
        return(true);
    }

    int GetNumRows() {
        int sum = 0;
        int num = resultList.size();
        for (int idx = 0; idx < num; idx++) {
            sum += resultList.get(idx).size();
        }
        // One header row per title plus all entries; with placeholder-only sections this is twice
        // the number of selectors.
        return(headerList.size() + sum);

    }

    public int NumDefinesListViewItems() {
        return GetNumRows();
    }

    public View DefinesListViewItemView(View v, ViewGroup parent, int index) {
        Context context = this.getBaseContext();
        View view;

        if (IsHeaderCell(index)) {

            int idx = GetHeaderIndex(index);

            DefinesTitleView definesTitle = new DefinesTitleView();
            definesTitle.SetPadding(5, 8, 5, 5);
            definesTitle.SetTextColor(Color.parseColor(App.data()
                    .defines().EP_FOREGROUND_COLOR));
            definesTitle.SetTitle(headerList.get(idx));
            definesTitle.SetTextSize(16);
            definesTitle.SetGravity(Gravity.LEFT);

            view = definesTitle.BuildView(context);
        }
        else {

            LinearLayout layout = new LinearLayout(context);
            view = layout;
            view.setPadding(10, 10, 10, 10);

            Button button = new Button(context);
            button.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(this);

            DefinesTitleView definesTitle = new DefinesTitleView();
            definesTitle.SetTextSize(16);
            definesTitle.SetGravity(Gravity.LEFT);

            int idx = GetHeaderIndex(index);

            // The label is the table's current value for this selector's field, shown by its full
            // name, or the placeholder string when the value is null or empty.
            String ptr = table.GetSelectorValue(fieldList.get(idx));
            if (ptr == null)
                button.setText(EPLocal.getString(504));
            else if (ptr.equals(""))
                button.setText(EPLocal.getString(504));
            else {
                String tmp = table.GetFullNameFromFieldItem(fieldList.get(idx), ptr);
                button.setText(tmp);
            }

            // Tagging with the field name lets onClick find which selector the pressed button
            // belongs to.
            button.setTag(fieldList.get(idx));

            layout.addView(button);
        }

        return view;
    }

    /**
     * Builds urn:norbera:all:selector:<type>:<title>|<field>|<icon> for the tapped section, then
     * appends the other selectors' triples in list order, so the chosen one comes first. Tapping
     * section 1 of three sends triples 1, 0, 2.
     */
    public void DefinesListViewOnItemClick(View v, int pos) {

        int index = GetHeaderIndex(pos);

        String urn = "urn:norbera:all:selector:";

        urn += type[0];

        urn += ":";
        urn += headerList.get(index);
        urn += "|";
        urn += fieldList.get(index);
        urn += "|";
        urn += iconList.get(index);

        for (int idx = 0; idx < fieldList.size(); idx++) {
            if (idx != index) {
                urn += "|";
                urn += headerList.get(idx);
                urn += "|";
                urn += fieldList.get(idx);
                urn += "|";
                urn += iconList.get(idx);
            }
        }

        if (Defines.EP_DEBUG) Log.i("SelectionsActivity", "Launching on " + urn);
        NorbeRaLaunchFactory.LaunchURN(this, urn);
    }

    /**
     * Created on first use and reused afterwards, so mRun and the clear action notify the same
     * adapter.
     */
    public BaseAdapter GetListViewAdapter() {
        if (listViewAdapter == null) {
            listViewAdapter = new CustomViewAdapter(this);
        }

        return listViewAdapter;
    }

    /**
     * Long clicks are consumed without any action.
     */
    public boolean DefinesListViewOnItemLongClick(View v, int pos) {
        return true;
    }

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {

        // The URN arrives in the "url" extra; activity creation continues whichever value
        // initWithURN returns.
        Bundle extras = getIntent().getExtras();
        String urn = "";
        if (extras != null) {
            urn = extras.getString("url");
        }

        initWithURN(urn);

        return (true);
    }

    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        runOnUiThread(mRun);
    }

    @Override
    protected boolean HasHandler() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Button tags are matched against field names first; only unmatched tags fall through to
        // the header-button checks.
        int index = 0;
        boolean found = false;

        for (int idx = 0; idx < fieldList.size(); idx++) {
            if (fieldList.get(idx).equals(v.getTag())) {
                found = true;
                index = idx;
                break;
            }
        }

        if (found) {
            // index * 2 is the header row of that section because every section has two rows;
            // GetHeaderIndex maps it back to index.
            DefinesListViewOnItemClick(null, index * 2);
        } else {
            if (v.getTag().equals(
                    EPLocal.getString(26))) {
                finish();
            } else if (v.getTag().equals(
                    EPLocal.getString(322))) {
                // Removes the stored setting for every selector field the table reports, then
                // clears only the selectors listed on this screen, and refreshes the list so the
                // buttons show their current values.
                if (!table.SelectorsEmpty()) {

                    int num = table.GetNumSelectors();
                    for (int idx = 0; idx < num; idx++)
                        SettingsHelper.removeSetting(table.GetSelectorFieldName(idx));

                    for (int idx = 0; idx < fieldList.size(); idx++) {
                        table.clearSelector(fieldList.get(idx));
                    }
                    GetListViewAdapter().notifyDataSetChanged();
                }
            } else {
                // Any other tag is left to the base activity's click handling.
                super.onClick(v);
            }
        }
    }

    @Override
    protected DefinesView SetHandler(DefinesView definesView) {
        DefinesLinearView verLayout = new DefinesLinearView(false);
        DefinesButtonHeaderView definesButtonHeaderView = new DefinesButtonHeaderView(
                this);
        // Capitalizes only the first letter of the type, so "event" gives the title "Event
        // Filter".
        String typeStr = type[0].substring(0,1).toUpperCase() + type[0].substring(1);
        definesButtonHeaderView.SetText(typeStr + " Filter");

        ArrayList<String> imgArray = new ArrayList<String>();
        ArrayList<String> tagArray = new ArrayList<String>();
        // The tags set here (strings 322 and 26) are the values onClick compares against to clear
        // selectors or finish.
        imgArray.add("button_gray");
        tagArray.add(EPLocal.getString(322));
        imgArray.add("button_gray");
        tagArray.add(EPLocal.getString(26));

        definesButtonHeaderView.SetImageArray(imgArray, tagArray);
        verLayout.AddDefinesView(definesButtonHeaderView);

        DefinesIconWithTitleAndSub iconTitleSub = new DefinesIconWithTitleAndSub();
        iconTitleSub
                .SetIcon("images/button_filter@2x.png");
        iconTitleSub.SetTitle(EPLocal.getString(321));
        iconTitleSub.SetSubTitle(EPLocal.getString(381));
        iconTitleSub
                .SetBackgroundColor(App.data().defines().BANNER_COLOR);
        verLayout.AddDefinesView(iconTitleSub);

        // The list view supplied by the base class gets this activity as its handler and is placed
        // last, below the button header and the banner.
        definesListView = (DefinesListView) definesView;
        definesListView.SetHandler(this);
        definesListView.SetSeparator(false);

        verLayout.AddDefinesView(definesListView);

        return verLayout;
    }
}
