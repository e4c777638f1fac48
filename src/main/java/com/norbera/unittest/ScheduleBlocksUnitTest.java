/*
 * Checks that grouping the first agenda day's sessions into blocks loses no session. Run first
 * marks itself running. It reads the date of day 0, filters the agenda table to that date and
 * collects the session ids. It passes them as one comma-separated string to the blocks table, then
 * sums the session ids held by all returned blocks and compares that total with the collected
 * count. Every exit sets mResult and calls handler.UnitTestUpdate so the list row is redrawn.
 */
package com.norbera.unittest;

import com.norbera.common.App;
import com.norbera.common.SessionBlock;
import com.norbera.common.Table.AgendaTable;
import com.norbera.common.Table.BlocksTable;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class ScheduleBlocksUnitTest extends UnitTest {

    public ScheduleBlocksUnitTest(UnitTestHandler unitTestHandler) {
        super(unitTestHandler);
        name = "Schedule Blocks Test";
    }

    @Override
    public int Run() {
        mResult = UNIT_TEST_RUNNING;
        handler.UnitTestUpdate();

        // Get day 1 of sessions from the agenda table
        AgendaTable agendaTable = (AgendaTable) App.data().getTable("agenda");
        // With no days there is no date to filter on, so the test fails before touching any
        // selector.
        if(agendaTable.GetNumDays() < 1) {
            mResult = UNIT_TEST_FAILURE;
            handler.UnitTestUpdate();
            return 0;
        }
        // Drops any "parent" selector left on the agenda table so the id query below is narrowed
        // only by the date selector added next.
        agendaTable.clearSelector("parent");
        String dateStart = agendaTable.GetDayDate(0);
        agendaTable.AddSelector("date", dateStart);
        ArrayList<String> idList = agendaTable.getValueListFromCurrentSelectors("sessionid", "", null, "");
        // A day with no session ids falls through to the failure exit at the end.
        if(idList.size() > 0) {
            String sessionIDs = EPUtility.CreateSeparatedString(idList, ",", true);

            // Get all sessions for this day and organize them into blocks
            BlocksTable blocksTable = (BlocksTable) App.data().getTable("blocks");
            ArrayList<ArrayList<SessionBlock>> blocks = new ArrayList<ArrayList<SessionBlock>>();
            // Fills blocks in place: the outer list holds groups, and each SessionBlock in a group
            // carries its own sessionIDs list.
            blocksTable.GetOrganizedBlocksForSessions(sessionIDs, 5, blocks);

            // Verify the number of session ids
            long sessionCount = 0;
            // Example: blocks [[A with 2 ids], [B with 1, C with 3]] sum to 6, and the test passes
            // only if idList also held 6 ids.
            for (int i = 0; i < blocks.size(); i++) {
                for (int j = 0; j < blocks.get(i).size(); j++) {
                    sessionCount += blocks.get(i).get(j).sessionIDs.size();
                }
            }
            if (sessionCount == idList.size()) {
                mResult = UNIT_TEST_SUCCESS;
                handler.UnitTestUpdate();
                // Returns 1 here while mResult is UNIT_TEST_SUCCESS (0), so the return value and
                // the result code use different conventions.
                return 1;
            }
        }
        mResult = UNIT_TEST_FAILURE;
        handler.UnitTestUpdate();
        return 0;
    }
};
