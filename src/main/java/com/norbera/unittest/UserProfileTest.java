/*
 * Runs a multi-step sync scenario against the user profile's agenda note keyed "2000". A string
 * state steps through Prep, Start, Past, Merge and Finish. Run checks that the device is online,
 * the user is logged in and the external drive is available, registers as the profile's listener
 * and posts the first RunState step to the UI thread. Each step edits the note, calls Sync and
 * moves state on; the sync-success callback checks the stored note against what the new state
 * expects and, on a match, posts RunState again. A mismatch or a sync failure marks the test
 * failed and unregisters the listener.
 */
package com.norbera.unittest;

import android.app.Activity;
import android.os.Handler;

import com.norbera.common.App;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.UserProfile;
import com.norbera.common.Utils.ConnectivityUtil;
import com.norbera.common.Utils.EPUtility;

public class UserProfileTest extends UnitTest implements UserProfile.UserProfileHandler {
    /**
     * Names the step RunState will run next; ResetTest puts it back to Prep.
     */
    String state = "Prep";
    Activity mActivity;

    public UserProfileTest(Activity activity, UnitTestHandler unitTestHandler) {
        super(unitTestHandler);
        mActivity = activity;
        name = "UserProfile Test";
    }

    @Override
    public int Run() {
        mResult = UNIT_TEST_RUNNING;
        handler.UnitTestUpdate();

        // These early exits happen before Register, so there is no listener to unregister.
        if(ConnectivityUtil.isOnline() == false) {
            Log("Requires Internet");
            mResult = UNIT_TEST_FAILURE;
            handler.UnitTestFinished(false);
            return 0;
        }

        UserProfile up = App.data().getUserProfile();
        if(up.IsLoggedIn() == false) {
            Log("Not logged in, login");
            mResult = UNIT_TEST_FAILURE;
            handler.UnitTestFinished(false);
            return 0;
        }

        if(EPUtility.externalDriveAvailable() == false) {
            Log("External drive not available");
            mResult = UNIT_TEST_FAILURE;
            handler.UnitTestFinished(false);
            return 0;
        }

        // Registers before posting the first step so the callback from its Sync reaches this
        // object.
        up.Register(this);

        // Start the state machine on the UI thread
        mActivity.runOnUiThread(mUpdateResults);
        // Still UNIT_TEST_RUNNING at this point; the final result arrives later through the sync
        // callbacks.
        return mResult;
    }

    @Override
    public void ResetTest() {
        // State is restored before super.ResetTest, because that call notifies the handler and
        // triggers a redraw.
        state = "Prep";
        super.ResetTest();
    }

    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            RunState();
        }
    };

    final Runnable syncRunnable = new Runnable() {
        public void run() {
            UserProfile up = App.data().getUserProfile();
            up.Sync("normal");
        }
    };

    public Handler tmpHandler = new Handler();

    public void RunState() {
        // Adds and then removes the note so the first sync carries a removal, which the Start
        // branch of UserProfileSyncSuccess checks for.
        if(state.equals("Prep")) {
            UserProfile up = App.data().getUserProfile();
            Log("Removing note");
            up.Add("agenda", "note", "2000", "0", "", "store", "Test");
            up.Remove("agenda", "note", "2000");
            Log("Syncing removal");
            up.Sync("normal");
            state = "Start";
            handler.UnitTestUpdate();
        }
        else if(state.equals("Start")) {
            UserProfile up = App.data().getUserProfile();
            Log("Adding note 1");
            up.Add("agenda", "note", "2000", "0", "", "store", "Note 1");
            Log("Syncing note 1");
            up.Sync("normal");
            state = "Past";
            handler.UnitTestUpdate();
        }
        else if(state.equals("Past")) {
            UserProfile up = App.data().getUserProfile();
            Log("Adding note 2");
            up.Add("agenda", "note", "2000", "0", "", "store", "Note 2");
            Log("Syncing note 2");
            up.Sync("normal");
            state = "Merge";
            handler.UnitTestUpdate();
        }
        else if(state.equals("Merge")) {
            UserProfile up = App.data().getUserProfile();
            UserProfileItem item = up.GetItem("agenda", "note", "2000");
            Log("Resulting Value = " + item.GetVal());
            Log("Adding ending ' Hi'");
            UserProfileItem newItem = new UserProfileItem();
            String val = "ATIV01234567890123456789012345678901";
            val += item.GetVal();
            val += " Hi";
            newItem.Init("","","privt", "agenda", "note", "2000","0","","store",val);
            up.AddItem(newItem,false);
            up.Sync("normal");
            state = "Finish";
            handler.UnitTestUpdate();
        }
        else if(state.equals("Finish")) {
            UserProfile up = App.data().getUserProfile();
            UserProfileItem item = up.GetItem("agenda", "note", "2000");

            Log("Resulting Value = " + item.GetVal());
            // The run passes only on this exact text, the same string the Finish branch of
            // UserProfileSyncSuccess accepts.
            String expectedVal = "Note 2 Hi\n---- Merged (Remove Line) ----\nNote 2";
            if(item.GetVal().equals(expectedVal)) {
                Log("UserProfile Test: Success");
                mResult = UNIT_TEST_SUCCESS;
                handler.UnitTestFinished(true);
            }
            else {
                Log("Expected value of: " + expectedVal + " instead recvd: " + item.GetVal());
                Log("UserProfile Test: Failure");
                mResult = UNIT_TEST_FAILURE;
                handler.UnitTestFinished(false);
            }
            state = "Finish";
            handler.UnitTestUpdate();
        }
    }


    /**
     * Individual synced items are ignored; checks happen only when a whole sync succeeds.
     */
    public void UserProfileUpdate(UserProfileItem syncedItem) {

    }

    /**
     * By the time this runs, state has already moved to the next step, so each branch checks the
     * previous step's effect. Start expects the note's operation to be "remove", Past expects
     * "Note 1", Merge expects "Note 2" and Finish expects the merged text.
     */
    public void UserProfileSyncSuccess() {
        boolean ok = false;

        // Verify the synced item matches what the current state expects
        if(state.equals("Start")) {
            UserProfileItem item = App.data().getUserProfile().GetItem("agenda","note","2000","0");
            if(item != null) {
                if(item.GetOper().equals("remove")) {
                    ok = true;
                }
            }
        }
        else if(state.equals("Past")) {
            UserProfileItem item = App.data().getUserProfile().GetItem("agenda","note","2000");
            if(item != null) {
                if(item.GetVal().equals("Note 1")) {
                    ok = true;
                }
            }
        }
        else if(state.equals("Merge")) {
            UserProfileItem item = App.data().getUserProfile().GetItem("agenda","note","2000");
            if(item != null) {
                if(item.GetVal().equals("Note 2")) {
                    ok = true;
                }
            }
        }
        else if(state.equals("Finish")) {
            UserProfileItem item = App.data().getUserProfile().GetItem("agenda","note","2000");
            if(item != null) {
                if(item.GetVal().equals("Note 2 Hi\n---- Merged (Remove Line) ----\nNote 2")) {
                    ok = true;
                }
            }
        }
        else {
            // Any other state passes without a check.
            ok = true;
        }

        if(ok == true) {
            mActivity.runOnUiThread(mUpdateResults);
        }
        else {
            // A mismatch fails without writing to the test log, unlike UserProfileSyncFailure,
            // which logs the error code and message.
            mResult = UNIT_TEST_FAILURE;
            handler.UnitTestUpdate();
            handler.UnitTestFinished(false);
            UserProfile up = App.data().getUserProfile();
            up.UnRegister(this);
        }
    }

    public void UserProfileSyncFailure(int errCode, String errMsg) {
        Log("UserProfile SyncFailure " + errCode + " " + errMsg);
        mResult = UNIT_TEST_FAILURE;
        handler.UnitTestUpdate();
        handler.UnitTestFinished(false);
        UserProfile up = App.data().getUserProfile();
        up.UnRegister(this);
    }
};
