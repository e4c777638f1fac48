/*
 * Checks ICS import and export against the agenda table. Run parses a fixed two-event calendar
 * string together with the user profile, the agenda table and a map preloaded with two keys. It
 * counts the import as passed only if the map comes back empty. It then builds an ICS string from
 * the schedule using the organization and project defines, and passes only if that text equals the
 * input exactly. Each outcome is written to the test log and reported through UnitTestFinished.
 */
package com.norbera.unittest;

import android.util.Log;

import com.norbera.common.App;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.iCal;

import java.util.HashMap;
import java.util.Map;

public class iCalUnitTest extends UnitTest {

    public iCalUnitTest(UnitTestHandler unitTestHandler) {
        super(unitTestHandler);
        name = "ICS Parse Test";
    }

    @Override
    public int Run() {

        Log("Testing iCal format");
        mResult = UNIT_TEST_RUNNING;
        handler.UnitTestUpdate();

        iCal ical = new iCal();
        App.getManifest();
        AgendaTable agendaTable = (AgendaTable)App.data().getTable("agenda");
        // The two events share times, summary and description and differ only in their UID, one
        // ending in _2003 and the other in _2004, matching the two map keys below.
        String val = "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//ExampleOrg/EXAMPLEAPP//EN\nBEGIN:VEVENT\nUID:ExampleOrg_Conference11_2003_calendar@events.example\nCATEGORIES:MEETING\nSTATUS:CONFIRMED\nDTSTAMP:20110321T184455Z\nDTSTART:20110603T130000Z\nDTEND:20110603T141500Z\nSUMMARY:Implementing a Quality Research Program in a Community Setting\nDESCRIPTION:CME Credits: 1.25 Clinical Trials,Practice Management and Information Technology,Professional Development\nCLASS:PRIVATE\nEND:VEVENT\nBEGIN:VEVENT\nUID:Test_Event0_2004_calendar@events.example\nCATEGORIES:MEETING\nSTATUS:CONFIRMED\nDTSTAMP:20110321T184455Z\nDTSTART:20110603T130000Z\nDTEND:20110603T141500Z\nSUMMARY:Implementing a Quality Research Program in a Community Setting\nDESCRIPTION:CME Credits: 1.25 Clinical Trials,Practice Management and Information Technology,Professional Development\nCLASS:PRIVATE\nEND:VEVENT\nEND:VCALENDAR\n";
        Map<String,String> map = new HashMap<String,String>();
        map.put("2003","2003");
        map.put("2004","2004");
        ical.ReadICS(val, App.data().getUserProfile(), agendaTable, map);
        // The test treats an empty map as proof that both preloaded keys were consumed by ReadICS;
        // any key left over fails the import check.
        if(map.size() == 0) {
            Log("ICS Test: Success");
            // The result stays UNIT_TEST_RUNNING even though UnitTestFinished(true) is reported,
            // because the export comparison has not run yet.
            mResult = UNIT_TEST_RUNNING;
            handler.UnitTestFinished(true);

            // Now try formatting the ics and check if it of the correct format
            String org = App.data().getDefine("EP_ORG_NAME");
            String conf = App.data().getDefine("EP_PROJECT_NAME");
            String icsStr = ical.CreateICS_FromSchedule(App.data().getUserProfile(), agendaTable, "", org, conf, false);
            Log.i("iCalUnitTest",icsStr);
            // The comparison is exact, so every field, the newline line endings and the DTSTAMP
            // must all come out identical to the input string.
            if(icsStr.equals(val)) {
                Log("ICS Test compare: Success");
                mResult = UNIT_TEST_SUCCESS;
                handler.UnitTestFinished(true);
                return mResult;
            }
            else {
                Log("ICS Test compare: Failure");
                mResult = UNIT_TEST_FAILURE;
                handler.UnitTestFinished(false);
                // Both this return and the success return yield 0, because UNIT_TEST_SUCCESS is 0.
                return 0;
            }
        }
        else {
            Log("ICS Test: Failure");
            mResult = UNIT_TEST_FAILURE;
            handler.UnitTestFinished(false);
            return 0;
        }
    }
};
