/*
 * Shows the registered tests in a ListView whose first row is a header; each later row is coloured
 * by its test's result and has the test's log beneath it. onCreate rebuilds the static test list
 * and wires taps to a cycle: a not-started test runs, a passed or failed one is reset, and a
 * running one is ignored. Tests report back through the UnitTestHandler methods. Both methods only
 * ask the one shared adapter to rebuild its rows, so row colours and logs always reflect each
 * test's current state.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbera.common.App;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class UnitTestActivity extends Activity implements UnitTestHandler {
    /**
     * Static, so the list is shared across instances of this activity and outlives any one of
     * them, which is why onCreate clears it before adding tests.
     */
    private static ArrayList<UnitTest> testList = new ArrayList<UnitTest>();
    private BaseAdapter listViewAdapter = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the package name on the shared app data before any test reads tables or the user
        // profile from it.
        App.data().setPackageName("com.norbera.test");
        Context context = getBaseContext();

        testList.clear(); // the list is static: a screen opened again lists each test once, bound to it
        // UserProfileTest receives this activity twice: as the Activity it posts work to with
        // runOnUiThread, and as the handler it reports results to.
        testList.add(new UserProfileTest(this,this));
        testList.add(new ScheduleBlocksUnitTest(this));

        ListView lv = new ListView(context);
        lv.setBackgroundColor(0xFFFFFFFF);
        lv.setAdapter(GetListViewAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Row 0 is the header
                if(pos != 0) {
                    // The header takes adapter position 0, so pos - 1 is the index into testList.
                    if(testList.get(pos - 1).GetResult() == UnitTest.UNIT_TEST_RUNNING) {
                        // Dont allow to start if already running
                        return;
                    }
                    else if(testList.get(pos-1).GetResult() == UnitTest.UNIT_TEST_FAILURE) {
                        testList.get(pos-1).ResetTest();

                    }
                    else if(testList.get(pos-1).GetResult() == UnitTest.UNIT_TEST_SUCCESS) {
                        testList.get(pos-1).ResetTest();
                    }
                    else {
                        Log.i("UnitTestActivity","Running Test " + testList.get(pos - 1).GetName() + " ************************************");
                        // The log flag is set before Run so that the UnitTestUpdate call Run makes
                        // first redraws the row with its log visible.
                        testList.get(pos-1).SetShowLog(true);
                        testList.get(pos-1).Run();
                    }
                }
            }
        });

        lv.setTextFilterEnabled(true);
        setContentView(lv);
    }

    /**
     * Creates the adapter once and reuses it, so notifyDataSetChanged from the handler callbacks
     * reaches the same adapter the ListView was given.
     */
    public BaseAdapter GetListViewAdapter() {
        if(listViewAdapter == null) {
            listViewAdapter = new CustomViewAdapter();
        }
        return listViewAdapter;
    }

    public class CustomViewAdapter extends BaseAdapter {
        DefinesListView.DefinesListViewHandler handler;

        /**
         * Maps a testList index (already shifted past the header) to a row colour: green for
         * success, yellow for running, red for failure and white for not started.
         */
        public void SetBackgroundColor(int pos, View view) {
            if(testList.get(pos).GetResult() == UnitTest.UNIT_TEST_SUCCESS) {
                view.setBackgroundColor(0xFF00FF00);
            }
            else if(testList.get(pos).GetResult() == UnitTest.UNIT_TEST_RUNNING) {
                view.setBackgroundColor(0xFFFFFF00);
            }
            else if(testList.get(pos).GetResult() == UnitTest.UNIT_TEST_FAILURE) {
                view.setBackgroundColor(0xFFFF0000);
            }
            else if(testList.get(pos).GetResult() == UnitTest.UNIT_TEST_NOT_STARTED) {
                view.setBackgroundColor(0xFFFFFFFF);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built fresh from the current test state on each call, so a
            // notifyDataSetChanged is enough to show a new result or log.
            Context context = getBaseContext();

            if(position == 0) {
                LinearLayout horLayout = new LinearLayout(context);

                horLayout.setBackgroundColor(0xFFFFFFFF);
                horLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView tv = new TextView(context);
                tv.setText("Unit Tests");
                tv.setTextColor(0xFF000000);
                tv.setBackgroundColor(0x00000000);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setPadding(10,10,10,10);
                tv.setTextSize(34);
                horLayout.addView(tv);

                return horLayout;
            }

            // Skip the header row
            position--;

            LinearLayout verLayout = new LinearLayout(context);
            verLayout.setBackgroundColor(0xFFFFFFFF);
            // Gives each test row a minimum height of four times DP(20).
            verLayout.setMinimumHeight(EPUtility.DP(20) * 4);
            verLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout horLayout = new LinearLayout(context);

            horLayout.setBackgroundColor(0xFFFFFFFF);
            horLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Only the title strip takes the result colour; the log area below keeps its white
            // background.
            SetBackgroundColor(position,horLayout);

            TextView tv = new TextView(context);
            tv.setText(testList.get(position).GetName());
            tv.setTextSize(24);
            tv.setTextColor(0xFF000000);
            tv.setBackgroundColor(0x00000000);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setPadding(10,10,10,10);
            horLayout.addView(tv);

            verLayout.addView(horLayout);

            // Test log
            TextView et = new TextView(context);
            tv = et;
            et.setTextSize(16);
            et.setTextColor(0xFF000000);
            et.setBackgroundColor(0xFFFFFFFF);
            et.setText(testList.get(position).GetLog());
            // The log line is shown only while the show-log flag is set; tapping a test to run it
            // sets the flag and ResetTest clears it.
            if(testList.get(position).ShowLog()) {
                tv.setVisibility(View.VISIBLE);
            }
            else {
                tv.setVisibility(View.GONE);
            }

            verLayout.addView(tv);

            return verLayout;
        }

        @Override
        public int getCount() {
            // One extra row for the header; position 0 never indexes testList.
            return testList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are handed out; getView reads testList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    @Override
    public void UnitTestUpdate() {
        // Both callbacks do the same thing, since the row contents come entirely from each test's
        // stored result and log.
        GetListViewAdapter().notifyDataSetChanged();
    }

    @Override
    public void UnitTestFinished(boolean successful) {
        GetListViewAdapter().notifyDataSetChanged();
    }
}
