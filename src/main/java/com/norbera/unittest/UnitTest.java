/*
 * Base for the tests listed on screen: it holds a display name, a result code, an accumulated log
 * text and a show-log flag, and reports every change through the UnitTestHandler given at
 * construction. Subclasses implement Run and set mResult, which the list reads back through
 * GetResult to colour each row.
 */
package com.norbera.unittest;

import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

public abstract class UnitTest {
    static final public int UNIT_TEST_FAILURE = -1;
    static final public int UNIT_TEST_SUCCESS = 0;
    static final public int UNIT_TEST_RUNNING = 1;
    static final public int UNIT_TEST_NOT_STARTED = 2;

    String name = "UnitTest";
    int mResult = UNIT_TEST_NOT_STARTED;
    protected boolean showLog = false;
    protected TextView tv = null;
    protected EditText et = null;
    protected String log = "";
    protected UnitTestHandler handler = null;

    public UnitTest(UnitTestHandler unitTestHandler) {
        handler = unitTestHandler;
    }

    public String GetName() { return name; }

    public String GetLog() { return log; }

    /**
     * Writes to the Android log under the test's name and also appends to the text log, putting a
     * newline before each entry, so a non-empty log starts with a newline.
     */
    public String Log(String val) {
        Log.i(name,val);
        log += ("\n" + val);
        return log;
    }

    public void SetShowLog(boolean val) { showLog = val; }

    public boolean ShowLog() { return showLog; }

    /**
     * Clears the result, log and show-flag together, then notifies the handler, which must
     * therefore be non-null.
     */
    public void ResetTest() {
        mResult = UNIT_TEST_NOT_STARTED;
        log = "";
        showLog = false;
        handler.UnitTestUpdate();
    }

    public int GetResult() {
        return mResult;
    }

    public abstract int Run();

};
