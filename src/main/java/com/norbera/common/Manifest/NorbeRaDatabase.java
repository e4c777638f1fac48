/*
 * Wraps one SQLite database file behind string-built SQL helpers for opening it, writing rows and
 * reading them back. The constructor picks one of two modes. A path beginning "./" marks a bundled
 * database: it is opened from the app directory and, if that fails, copied from the assets and
 * opened again. Any other value names a file that is opened or created in place, as
 * createReadWriteDatabase does for the writable store. Every query method goes through the single
 * db handle, so OpenFile must succeed before reads or writes, and close releases the handle.
 * Readers fill caller-supplied lists, maps or TableData objects, or return a Cursor the caller
 * must close; most failures are logged and reported as false, 0, an empty string or null rather
 * than thrown.
 */
package com.norbera.common.Manifest;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.norbera.common.App;
import com.norbera.common.Data.TableData;
import com.norbera.common.Utils.FilesUtil;
import com.norbera.common.Utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteException;

/**
 * Extends ManifestItem and fills in its filePath and manifestType fields; the same class serves
 * both read-only bundled databases and the writable database built by createReadWriteDatabase.
 */
public class NorbeRaDatabase extends ManifestItem {

    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static String TAG = "NorbeRaDatabase";

    /**
     * Static, so all instances share it. OpenFile sets it to true when a bundled database could
     * not be opened and free storage is under the threshold; nothing in this class resets it.
     */
    public static boolean bDatabaseError_LowDiskSpace = false;

    private static final int DATABASE_VERSION = 3;
    /**
     * Base directory taken from FilesUtil.getDir(). It is joined to file names by plain string
     * concatenation, so any path separator must already be part of this value or of the name.
     */
    private String DB_PATH = "";
    /**
     * In manifest mode this keeps its default value and is the asset name that copyDatabase reads,
     * while the file on disk comes from filePath. In named mode the constructor replaces it with
     * the text argument, and it becomes the file opened or created under DB_PATH.
     */
    private String DB_NAME = "data/course_0.jet";
 
    /**
     * The single handle used by every query helper. It stays null until an open succeeds, and most
     * readers return their empty result while it is null.
     */
    private SQLiteDatabase db;

    /**
     * Chooses OPEN_READONLY or OPEN_READWRITE for openDatabase. It has no effect on the
     * openOrCreateDatabase call used when bManifestFile is false.
     */
    private boolean bReadOnly = true;
    /**
     * True when the url was a "./" relative path, which selects the open, copy, reopen flow in
     * OpenFile; false selects open-or-create on DB_PATH + DB_NAME.
     */
    private boolean bManifestFile = true;

    /**
     * The url argument doubles as the database file path, and the text argument is used only in
     * named mode. Both the mode and the paths are fixed here and never change afterwards.
     */
    public NorbeRaDatabase(String url, String text, boolean bReadOnly) {        
        super(url, text);
        this.DB_PATH = FilesUtil.getDir();
        this.bReadOnly = bReadOnly;
        this.manifestType = ManifestType.ManifestTypeDb;

        // A "./" prefix marks a bundled database, and the rest of the url becomes filePath:
        // "./data/a.db" is stored as "data/a.db" and later opened at DB_PATH + "data/a.db". A null
        // url skips this test and falls through to named mode.
        if ((url != null) && url.startsWith("./")) {
            // url was overloaded to store the filepath w/o the leading "./"
            this.filePath = url.substring(2);
            bManifestFile = true;
        } else {
            // In named mode the text becomes the file name under DB_PATH, and the constructor
            // leaves filePath as ManifestItem set it.
            DB_NAME = text;
            bManifestFile = false;
        }
    }

    /**
     * Joins DB_PATH and filePath, which is the same location that openDatabase(), checkDatabase
     * and copyDatabase use in manifest mode.
     */
    public String GetDBPathName() {
        return DB_PATH + filePath;
    }

    /**
     * Tests DB_PATH + DB_NAME, the named-mode location. In manifest mode DB_NAME is the asset
     * name, so this checks a different file from the one OpenFile opens.
     */
    public boolean DatabaseFileExists() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    /**
     * Open the database with either read/only or read write options
     * @param filePath the full file path of the db
     * @return success of the operation
     */
    public boolean OpenFile(String filePath) {
        // close the currently open database, if one exists
        close();
        // Closing first matters because openDatabase assigns db without closing the previous
        // handle. The path is used exactly as given, with no DB_PATH prefix, and the bReadOnly
        // value set at construction still picks the open mode.
        return openDatabase(bReadOnly, filePath);
    }

    /**
     * Open the database. If it cannot be opened,
     * copy it from the assets and try again.
     * @return success of the operation.
     */
    @Override
    public boolean OpenFile() {
        // Starts as true so the named-mode branch can overwrite it, while the manifest branch only
        // has to clear it on failure.
        boolean retval = true;

        // Manifest mode tries three steps in order: open the file, copy it from the assets, then
        // open it again. Only a successful open returns true.
        if (bManifestFile) {
            LogUtil.sql(TAG, "OpenFile: Manifest File: filepath: " + filePath);

            // First attempt to open the database
            if (openDatabase() == false) {
                LogUtil.sql(TAG, "OpenFile: Open database failed: " + filePath);

                // If the database open fails, copy the database and try to open it again
                if (copyDatabase()) {
                    // A successful copy has overwritten the file at DB_PATH + filePath with the
                    // asset, so the second open sees the bundled contents.
                    LogUtil.sql(TAG,"OpenFile: CopyDatabase Success: " + filePath);

                    // Open the copied database
                    if (openDatabase() == false) {
                        LogUtil.sql(TAG,"OpenFile: Open copied database failed: " + filePath);
                    } else {
                        // Early return: the copied database opened, so the low-space diagnosis
                        // below is skipped.
                        return retval;
                    }
                }

                // If copying the database fails, check if the app has enough space on the device to continue.
                long space = Environment.getExternalStorageDirectory().getUsableSpace() / 1024 / 1024;

                // Space is counted in whole mebibytes, truncated at each division. For example,
                // 200,000,000 usable bytes gives 195,312 KiB and then 190, which passes the check
                // below; 150,000,000 bytes gives 143 and triggers the low-space path. This code is
                // reached both when the copy failed and when the copied file still would not open.
                LogUtil.sql(TAG, "OpenFile: Available space: " + space + " Mb");

                // The low-space diagnosis runs only below 150. With more space the method returns
                // false without setting the flag or posting the event.
                if (space < 150) {
                    // Not enough space to continue loading the app.
                    LogUtil.sql(TAG, "OpenFile: Insufficient available space to run app: Attempting to display error dialog");

                    // The flag is set before the post, so it is already true if posting throws. A
                    // toast is the fallback when the post fails.
                    try {
                        // Attempt to display
                        bDatabaseError_LowDiskSpace = true;
                        // The event carries no data. Showing a dialog is left to whatever
                        // subscribes to DisplayInsufficientSpaceDialogEvent on the default
                        // EventBus.
                        EventBus.getDefault().post(new DisplayInsufficientSpaceDialogEvent());

                    } catch (ClassCastException e) {
                        LogUtil.sql(TAG, "OpenFile: Context cannot be cast to activity, therefore the dialog cannot be shown: " + e.getLocalizedMessage());

                        // Show a simple toast warning if the dialog cannot be shown
                        Toast.makeText(App.getAppContext(), "ClassCastException: An error occurred while loading the app data. Check available disk space.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        LogUtil.sql(TAG, "OpenFile: Exception: " + e.getLocalizedMessage());

                        Toast.makeText(App.getAppContext(), "Exception: An error occurred while loading the app data. Check available disk space.", Toast.LENGTH_LONG).show();
                    }

                    // This is logged after every attempt, including a successful post, because no
                    // branch returns before it.
                    LogUtil.sql(TAG, "OpenFile: Failed to display dialog");
                }

                // Every manifest-mode failure ends here, whatever the space check found.
                retval = false;
            }
        } else {
            // Named mode does not copy from the assets. The file is created empty if it is
            // missing, which is why createReadWriteDatabase can follow with CREATE TABLE
            // statements.
            String strPath = DB_PATH + DB_NAME;
            LogUtil.sql(TAG, "Opening database: " + strPath);

            // Create directories if necessary
            FilesUtil.createDirsIfNecessary(strPath);

            // Not wrapped in a try, so an exception from openOrCreateDatabase reaches the caller
            // instead of becoming a false result. The directories are created just before because
            // SQLite does not create missing parent folders.
            db = SQLiteDatabase.openOrCreateDatabase(strPath, null);
            LogUtil.sql(TAG, "Retrieved database at: " + strPath);

            // Reports the state of the handle just returned.
            retval = db.isOpen();
        }

        return retval;
    }

    /**
     * Checks that the database at the file path can be opened.
     * @return true if it can be opened
     */
    public boolean checkDatabase() {
        // Checks the manifest-mode location only. It does not assign db, and the probe handle is
        // closed before returning.
        String checkDbPath = DB_PATH + filePath;
        LogUtil.i(TAG, "Checking database: " + checkDbPath);

        return checkDatabaseWithPath(checkDbPath);
    }

    /**
     * Probes a path by opening and closing a throwaway handle. It never touches the db field, so
     * it is static and can check any file. The probe always asks for OPEN_READWRITE, so a file
     * that can only be opened read-only fails here even when the caller wants read-only access.
     */
    public static boolean checkDatabaseWithPath(String path) {
        LogUtil.sql(TAG, "CheckDatabase: Attempt to check: " + path);

        boolean bResult = false;
        SQLiteDatabase checkDB = null;
 
        try {
            // Both SQLiteException and any other exception mean false. The finally block closes
            // the probe whether or not the open succeeded.
            checkDB = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READWRITE);
 
            // An open handle is the only success signal, and finally closes it again, so no probe
            // handle outlives the call.
            if (checkDB.isOpen()) {
                bResult = true;
                LogUtil.sql(TAG, "CheckDatabase: Check success: " + path);
            }

        } catch (SQLiteException e) {
            // database doesn't exist yet.
            LogUtil.sql(TAG, "CheckDatabase: Check failed: SQLiteException: " + e.getLocalizedMessage());
        } catch (Exception e) {
            LogUtil.sql(TAG, "CheckDatabase: Check failed: Exception: " + e.getLocalizedMessage());
        } finally {
            // checkDB stays null when openDatabase threw, so this test keeps finally from raising
            // a second exception.
            if (checkDB != null) {
                checkDB.close();
            }
        }
 
        // false covers a missing file, an unreadable or corrupt one, and any other open error
        // alike.
        return bResult;
    }
 
    /**
     * Copies the database from the local assets-folder to
     * the database path, from where it can be accessed and handled.
     * */
    private boolean copyDatabase() {
        // The target is the manifest path DB_PATH + filePath, overwritten if it already exists;
        // the source is the asset named DB_NAME. Returns true only after the whole asset has been
        // written and both streams closed.
        String outFileName = DB_PATH + filePath;
        boolean bCopyResult = false;
        // Start time for the duration that is logged when the copy finishes.
        long time = System.currentTimeMillis();

        try {
            // Open your local db as the input stream
            Context context = App.getAppContext();
            // Without an application context there is no AssetManager, so the copy reports false
            // without trying.
            if (context != null) {
                InputStream myInput = context.getAssets().open(DB_NAME);
 
                // Open the output file as the output stream
                FileOutputStream myOutput = new FileOutputStream(outFileName);

                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, and the loop stops on any count that
                // is not positive. Each pass writes only the bytes actually read, so the last
                // partial buffer is not padded. A 2,500-byte asset takes three passes: 1,024,
                // 1,024 and 452 bytes.
                while ((length = myInput.read(buffer))>0){
                    myOutput.write(buffer, 0, length);
                }
 
                // Close the streams
                myOutput.flush();
                // The output is flushed and closed before success is reported, so the open that
                // follows reads the complete file.
                myOutput.close();
                myInput.close();

                long nEndTime = System.currentTimeMillis();
                LogUtil.sql(TAG, "CopyDatabase: Finished: " + (nEndTime - time) + "ms");
                bCopyResult = true;
            } else {
                LogUtil.sql(TAG, "CopyDatabase: Unable to get database asset: " + DB_NAME);
            }
        } catch (IOException e) {
            // Any IOException, whether from opening the asset, creating the output file or
            // copying, leaves bCopyResult false.
            LogUtil.sql(TAG, "CopyDatabase: Unable to copy database asset: " + DB_NAME + " to " + outFileName);
            LogUtil.sql(TAG, "CopyDatabase: Unable to copy database asset: " + e.getLocalizedMessage());
        }
        return bCopyResult;
    }
 
    /**
     * Opens the local database with the configured read-only option.
     * @return true if successful, false if not.
     */
    private boolean openDatabase() {
        // Manifest-mode open of DB_PATH + filePath with the configured mode. OpenFile calls it
        // both before and after the asset copy.
        String strPath = DB_PATH + filePath;
        return openDatabase(bReadOnly, strPath);
    }

    /**
     * Opens in four gated steps: a non-null path, an existing regular file, a successful probe by
     * checkDatabaseWithPath, then the real open in the requested mode. A failed gate returns false
     * and leaves db unchanged. A successful open replaces db without closing the earlier handle,
     * so a handle already held must be closed first, as OpenFile(String) does.
     */
    public boolean openDatabase(boolean bReadOnly, String path) {
        boolean retval = false;

        if (path != null) {
            File file = new File(path);
            // Missing files and directories are rejected here without any SQLite call.
            if (file.exists() && !file.isDirectory()) {
                if (checkDatabaseWithPath(path)) {
                    try {
                        LogUtil.sql(TAG, "OpenDatabase: ReadOnly = " + bReadOnly + ", path = " + path);
                        // This parameter shadows the field. OpenFile(String) and openDatabase()
                        // pass the field value, while outside callers may choose the mode on each
                        // call.
                        if (bReadOnly) {
                            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                        } else {
                            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                        }

                        // true when the open returned a usable handle. A failed open throws
                        // instead and is caught below, leaving retval false.
                        retval = db.isOpen();
                    } catch (SQLiteException e) {
                        LogUtil.sql(TAG, "OpenDatabase: SQLiteException: Database failed to open: " + e.getLocalizedMessage());

                        dbOpenException(path, e.getLocalizedMessage());
                    }
                }
            }
        }
        return retval;
    }

    private void dbOpenException(String dbpath, String eMsg) {
    }
 
    /**
     * db is not set to null. After this, isOpen reports false through db.isOpen(), while the query
     * helpers still find a handle that is non-null but closed.
     */
    public void close() {
        if(db != null) {
            db.close();
        }
    }

    /**
     * Runs one statement that has no bind arguments and returns no rows, such as the CREATE
     * statements in createReadWriteDatabase. Elapsed time is the nanoTime difference divided by
     * 1,000,000 and truncated, so 2,499,999 ns is logged as 2ms. A null db raises
     * NullPointerException, which the generic catch turns into false like any SQL error.
     */
    public boolean Execute(String query) {
        try {

            long mStartTime = System.nanoTime();
            db.execSQL(query);
            long mEndTime = System.nanoTime();
            long mMs = (mEndTime-mStartTime)/1000000;
            LogUtil.sql(TAG," Execute(" + mMs + "ms): " + query);
            return true;
        } catch (SQLiteException e) {
            LogUtil.sql(TAG, "Execute: SQLiteException: query: " + e.getLocalizedMessage());
        } catch (Exception e) {
            LogUtil.sql(TAG, "Execute: Exception: query: " + e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * Same as Execute(String), but with positional ? bindings; within this class only DeleteItem
     * calls it. The statement text is logged without its bound values.
     */
    private boolean Execute(String query, Object[] bindArgs) {
        try {
            long mStartTime = System.nanoTime();
            db.execSQL(query, bindArgs);
            long mEndTime = System.nanoTime();
            long mMs = (mEndTime-mStartTime)/1000000;
            LogUtil.sql(TAG," Execute(" + mMs + "ms): " + query);
            return true;
        } catch (SQLiteException e) {
            LogUtil.sql(TAG, "Execute: SQLiteException: query: " + e.getLocalizedMessage());
        } catch (Exception e) {
            LogUtil.sql(TAG, "Execute: Exception: query: " + e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * keyList and keyValList pair up by index, and each pair adds "column = ?" joined by AND. For
     * example, keys [confid, mediaid] with values ["7", "12"] on table t give "DELETE FROM t WHERE
     * confid = ? AND mediaid = ?", bound to "7" and "12". An empty key list leaves a bare trailing
     * WHERE, which SQLite rejects, so the call returns false. A keyValList shorter than keyList
     * throws IndexOutOfBoundsException while the query is built, outside any catch.
     */
    public boolean DeleteItem(String table, ArrayList<String> keyList, ArrayList<String> keyValList) {
        String query = "DELETE FROM ";
        query = query + table;

        query = query + " WHERE ";
        ArrayList<Object> bindArgs = new ArrayList<>();
        int idx;
        for (idx = 0; idx<keyList.size(); idx++) {
            if (idx != 0) {
                query = query + " AND ";
            }
            query = query + keyList.get(idx);
            query = query + " = ?";
            // Only values are bound; table and column names go into the SQL text unchanged.
            bindArgs.add(keyValList.get(idx));
        }

        boolean result = false;
        // toArray yields the Object[] that execSQL takes. true only means SQLite accepted the
        // statement, not that any row matched.
        if (Execute(query, bindArgs.toArray())) {
            result = true;
        } else {
            LogUtil.sql(TAG, "Execute failed: " + query);
        }
        return result;
    }

    /**
     * Column names come from tableData.GetFieldList, and one ? placeholder is emitted for each
     * entry of GetValList, bound in order. For example, fields [name, position] with values ["A",
     * "3"] give "INSERT INTO t (name, position) VALUES (?, ?)". A length mismatch between the two
     * lists, a constraint violation such as a duplicate primary key, or a null db each end in
     * false with only a log entry.
     */
    public boolean InsertItem(String table, TableData tableData) {
        String query = "INSERT INTO ";
        query = query + table;
        query = query + " (";
        ArrayList<String> list = tableData.GetFieldList();
        int idx;
        for (idx = 0; idx<list.size(); idx++) {
            if (idx != 0) {
                query = query + ", ";
            }
            query = query + list.get(idx);
        }
        query = query + ") ";

        query = query + "VALUES (";
        ArrayList<String> valList = tableData.GetValList();
        for (idx = 0; idx<valList.size(); idx++) {
            if (idx != 0) {
                query = query + ", ";
            }
            query = query + "?";
        }
        query = query + ")";

        boolean result = false;
        LogUtil.sql(TAG, "InsertItem: " + query);
        try {
            // This calls execSQL directly instead of going through Execute, so no timing is
            // logged.
            db.execSQL(query, valList.toArray());
            result = true;
        } catch (SQLiteException e) {
            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
            } else {
                LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Builds the same statement as the TableData overload, but takes the column and value lists
     * directly. fieldList and valList pair up by index; valList must have exactly as many entries
     * as fieldList, or SQLite rejects the statement and the method returns false.
     */
    public boolean InsertItem(String table, ArrayList<String> fieldList, ArrayList<String> valList) {
        String query = "INSERT INTO ";
        query = query + table;
        query = query + " (";
        int idx;
        for (idx = 0; idx < fieldList.size(); idx++) {
            if (idx != 0) {
                query = query + ", ";
            }
            query = query + fieldList.get(idx);
        }
        query = query + ") ";

        query = query + "VALUES (";
        for (idx = 0; idx < valList.size(); idx++) {
            if (idx != 0) {
                query = query + ", ";
            }
            query = query + "?";
        }
        query = query + ")";

        boolean result = false;
        LogUtil.sql(TAG, "InsertItem: " + query);
        try {
            db.execSQL(query, valList.toArray());
            result = true;
        } catch (SQLiteException e) {
            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
            } else {
                LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Appends the key columns after the ordinary fields, and their values after the ordinary
     * values, so one call writes both the data and its identifying columns. For example, fields
     * [name] with ["A"] and keys [confid, mediaid] with ["7", "12"] build "INSERT INTO t (name,
     * confid, mediaid) VALUES (?, ?, ?)", bound to "A", "7", "12". Every key gets a leading comma,
     * so fieldList must be non-empty or the column list starts with ", " and fails to parse.
     */
    public boolean InsertItem(String table, ArrayList<String> fieldList, ArrayList<String> valList,
        ArrayList<String> keyList, ArrayList<String> keyValList) {
      String query = "INSERT INTO ";
      query = query + table;
      query = query + " (";
        int idx;
        for (idx = 0; idx<fieldList.size(); idx++) {
            if (idx != 0) {
                query = query + ", ";
            }
            query = query + fieldList.get(idx);
        }
        for (idx = 0; idx<keyList.size(); idx++) {
            query = query + ", ";
            query = query + keyList.get(idx);
        }
      query = query + ") ";

        query = query + "VALUES (";
        // The bind order must follow the placeholder order: all valList entries first, then all
        // keyValList entries, mirroring the column list built above.
        ArrayList<Object> bindArgs = new ArrayList<>();
        for (idx = 0; idx<valList.size(); idx++) {
            if (idx != 0) {
                query = query + ", ";
            }
            query = query + "?";
            bindArgs.add(valList.get(idx));
        }
        for (idx = 0; idx<keyValList.size(); idx++) {
          query = query + ", ";
            query = query + "?";
            bindArgs.add(keyValList.get(idx));
        }
        query = query + ")";

        boolean result = false;
        LogUtil.sql(TAG, "InsertItem: " + query);
        try {
            db.execSQL(query, bindArgs.toArray());
            result = true;
        } catch (SQLiteException e) {
            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
            } else {
                LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Sets each field to a bound value and restricts the rows by ANDed key equalities. For
     * example, fields [name, position] with ["A", "3"] and key [confid] with ["7"] give "UPDATE t
     * SET name = ?, position = ? WHERE confid = ?", bound to "A", "3", "7". An empty key list
     * leaves "WHERE " with nothing after it, which SQLite rejects, so an unrestricted update
     * cannot be built here. A valList or keyValList shorter than its partner list throws
     * IndexOutOfBoundsException before the try.
     */
    public boolean UpdateItem(String table, ArrayList<String> fieldList, ArrayList<String> valList,
        ArrayList<String> keyList, ArrayList<String> keyValList) {
      String query = "UPDATE ";
      query = query + table;
        query = query + " SET ";
        // SET values are added before key values because SQLite binds ? placeholders from left to
        // right.
        ArrayList<Object> bindArgs = new ArrayList<>();
        int idx;
        for (idx = 0; idx<fieldList.size(); idx++) {
            if (idx != 0) {
                query = query + ", ";
            }
            query = query + fieldList.get(idx);
            query = query + " = ";
            query = query + "?";
            bindArgs.add(valList.get(idx));
        }
      query = query + " ";

        query = query + "WHERE ";
        for (idx = 0; idx<keyList.size(); idx++) {
            if (idx != 0) {
                query = query + " AND ";
            }
            query = query + keyList.get(idx);
            query = query + " = ?";
          bindArgs.add(keyValList.get(idx));
        }

        boolean result = false;
        LogUtil.sql(TAG, "UpdateItem: " + query);
        try {
            // Success means the statement ran, not that any row matched the keys.
            db.execSQL(query, bindArgs.toArray());
          result = true;
        } catch (SQLiteException e) {
            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
            } else {
                LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
      }
      return result;
    }

    /*
        Returns a single value string.
     */
    public String GetValue(String sqlstatement) {
        // Returns "" when db is null or closed, when the query yields no rows, and on any error,
        // so an empty result does not show that the stored value is empty. Only the first column
        // of the first row is read; any further rows and columns are ignored.
        Cursor cursor = null;
        String retval = "";
        if (db == null) {
            LogUtil.sql(TAG, "Database null");
        } else {
            if (!db.isOpen()) {
                LogUtil.sql(TAG, "Database not open");
            } else {
                try {
                    // No bind arguments are passed, so any values must already be written into the
                    // SQL text.
                    cursor = db.rawQuery(sqlstatement, null);
                    if (cursor.moveToNext()) {
                        retval = cursor.getString(0);
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    }
                    // cursor is still null if rawQuery itself threw, hence the check before
                    // closing.
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return retval;
    }
    
    /*
     Returns the integer in the first column of the first returned row.
    */
    public int GetNumItems(String sqlstatement) {
        // Reads column 0 of the first row as an int, which suits a COUNT(*) query. It returns 0
        // for a null or closed db, no rows, or any error, so a failure looks the same as a real
        // count of zero.
        Cursor cursor = null;
        int num = 0;

        if (db == null) {
        } else {
            // Timing starts before the open check but is logged only when a row was found.
            long mStartTime = System.nanoTime();

            if (!db.isOpen()) {
                LogUtil.sql(TAG, "Database not open");
            } else {
                try {
                    cursor = db.rawQuery(sqlstatement, null);
                    if (cursor.moveToNext()) {
                      num = cursor.getInt(0);
                      cursor.close();
                      long mEndTime = System.nanoTime();
                      long mMs = (mEndTime - mStartTime) / 1000000;
                      LogUtil.sql(TAG, "GetNumItems(" + mMs + "ms): " + sqlstatement);
                    } else {
                      cursor.close();
                    }
                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    num = 0;
                } catch (Exception e) {
                    LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                    num = 0;
                }
            }
        }
        return num;
    }

    /*
        Gets the item at the given offset of the ordered results.
    */
    public boolean GetItem(String sqlstatement, String orderby, int indx, TableData tabledata) {
        // Appends " ORDER BY orderby LIMIT 1 OFFSET indx" to sqlstatement, so the statement must
        // not already end in ORDER BY or LIMIT. indx is zero-based: 0 fetches the first row in
        // that order and 4 the fifth. An offset past the last row yields no row and false.
        // tabledata.Init is given the cursor positioned on the row, but its return value is not
        // checked here, so true only means a row existed.
        Cursor cursor = null;
        boolean retval = false;

        if (db == null) {
        } else {
            String query = sqlstatement;
            query = query + " ORDER BY ";
            query = query + orderby;
            query = query + " LIMIT 1 OFFSET ";
            query = query + indx;
            long mStartTime = System.nanoTime();

            if (!db.isOpen()) {
                LogUtil.sql(TAG, "Database not open");
            } else {
                try {
                    cursor = db.rawQuery(query, null);
                    if (cursor.moveToNext()) {
                      tabledata.Init(cursor);
                      cursor.close();
                        long mEndTime = System.nanoTime();
                        long mMs = (mEndTime - mStartTime) / 1000000;
                        LogUtil.sql(TAG, "GetItem(" + mMs + "ms): " + query);
                      retval = true;
                    } else {
                      cursor.close();
                    }
                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return retval;
    }

    /*
        Adds a map of column name to value for each returned row.
    */
    public int GetItemList(String sqlstatement, ArrayList<Map<String, String>> mapdatalist) {
        // Appends one HashMap per row to mapdatalist without clearing the list. Each map is keyed
        // by column name, with every value read through getString. The return value counts the
        // rows added by this call.
        Cursor cursor = null;
        int num = 0;
        
        if (db == null) {
        } else {
            long mStartTime = System.nanoTime();
        
            if (!db.isOpen()) {
                LogUtil.sql(TAG, "Database not open");
            } else {
                try {
                    cursor = db.rawQuery(sqlstatement, null);

                    while (cursor.moveToNext()) {
                        int cnt = cursor.getColumnCount();
                        int indx;
                        // The map is added to the list before it is filled, so a row interrupted
                        // by an exception still leaves a partly filled map behind.
                        Map<String, String> rowMap = new HashMap<>();
                        mapdatalist.add(rowMap);
                        for (indx = 0; indx<cnt; indx++) {
                            // Two result columns with the same name share one key, so the later
                            // column's value wins.
                            rowMap.put(cursor.getColumnName(indx), cursor.getString(indx));
                        }
                      num++;
                    }
                    cursor.close();
                  long mEndTime = System.nanoTime();
                  long mMs = (mEndTime - mStartTime) / 1000000;
                    LogUtil.sql(TAG, "GetList1(" + mMs + "ms): " + sqlstatement);
                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // On an error the count is reset to 0, yet maps already appended stay in the
                    // list, so callers should rely on the return value rather than the list size.
                    num = 0;
                } catch (Exception e) {
                    LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                    num = 0;
                }
            }
        }
        return num;
    }

    /**
     * One sort key. The empty strings passed down tell the full overload to skip the second and
     * third keys.
     */
    public int GetItemList(String sqlstatement, String orderby1, int offset, int max, ArrayList<TableData> tableDataList) {
        return GetItemList(sqlstatement, orderby1, "", offset, max, tableDataList);
    }

    /**
     * Two sort keys, forwarded to the full overload with an empty third key.
     */
    public int GetItemList(String sqlstatement, String orderby1, String orderby2, int offset, int max, ArrayList<TableData> tableDataList) {
        return GetItemList(sqlstatement, orderby1, orderby2, "", offset, max, tableDataList);
    }

    /**
     * Fills existing TableData objects in order rather than creating new ones: row n goes to
     * tableDataList.get(n). The list must therefore already hold at least as many entries as rows
     * returned; otherwise the lookup throws, the generic catch fires and 0 is returned. orderby2
     * and orderby3 are added with only a leading comma, so they work only when orderby1 is
     * non-empty.
     */
    public int GetItemList(String sqlstatement, String orderby1, String orderby2, String orderby3, int offset, int max, ArrayList<TableData> tableDataList) {
        Cursor cursor = null;
        int num = 0;

        if (db == null) {
        } else {
            String query = sqlstatement;
            // length() is called on each sort key, so none may be null; the convenience overloads
            // pass "" instead.
            if (orderby1.length() > 0) {
                query = query + " ORDER BY ";
                query = query + orderby1;
            }
            if (orderby2.length() > 0) {
                query = query + ", ";
                query = query + orderby2;
            }
            if (orderby3.length() > 0) {
                query = query + ", ";
                query = query + orderby3;
            }
          // Paging applies only when max is positive. For example, max 10 and offset 20 append "
          // LIMIT 10 OFFSET 20", returning rows 21 to 30 of the sorted result. With max of 0 or
          // less, offset is ignored and every row is read.
          if (max > 0) {
              query = query + " LIMIT ";
              query = query + max;
              query = query + " OFFSET ";
              query = query + offset;
          }
            long mStartTime = System.nanoTime();

            if (!db.isOpen()) {
                LogUtil.sql(TAG, "Database not open");
            } else {
                try {
                    cursor = db.rawQuery(query, null);

                    while (cursor.moveToNext()) {
                        tableDataList.get(num).Init(cursor);
                        num++;
                    }
                    cursor.close();
                    long mEndTime = System.nanoTime();
                    long mMs = (mEndTime - mStartTime) / 1000000;
                    LogUtil.sql(TAG, "GetList1(" + mMs + "ms): " + sqlstatement);
                } catch (SQLiteException e) {
                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    } else {
                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Entries already filled before an error keep their data, but the returned
                    // count is reset to 0.
                    num = 0;
                } catch (Exception e) {
                    LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                    num = 0;
                }
            }
        }
        return num;
    }

    /**
     * Runs sqlstatement unchanged, with no added ORDER BY or LIMIT, and passes only its first row
     * to tabledata.Init, returning whatever Init returns. If there are no rows, tabledata is
     * untouched and the result is false. Unlike the other readers, this one does not test
     * db.isOpen first.
     */
    public boolean GetItem(String sqlstatement, TableData tabledata) {
        Cursor cursor = null;
        boolean retval = false;

        if (db == null) {
        } else {
            long mStartTime = System.nanoTime();

            try {
                cursor = db.rawQuery(sqlstatement, null);
                if (cursor.moveToNext()) {
                    retval = tabledata.Init(cursor);
                }
                cursor.close();
                long mEndTime = System.nanoTime();
                long mMs = (mEndTime-mStartTime)/1000000;
                LogUtil.sql(TAG, "GetItem(" + mMs + "ms): " + sqlstatement);
            } catch (SQLiteException e) {
                if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                    LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                } else {
                    LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                retval = false;
            } catch (Exception e) {
                LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
                if (cursor != null) {
                    cursor.close();
                }
                retval = false;
            }
        }

        return retval;
    }
    
    /**
     * Clears lookup and fills it with the first column of each row as both key and value. The map
     * therefore holds distinct values, and the return value counts distinct values rather than
     * rows: rows "a", "b", "a" give 2. A null statement returns -1 and leaves lookup untouched. An
     * error returns 0, with lookup holding whatever was added before the failure.
     */
    public int GetMap(String sqlstatement, Map<String, String> lookup) {
        Cursor cursor = null;
        int retval = 0;

        if (sqlstatement == null) {
            retval = -1;
        } else {
            lookup.clear();
            LogUtil.sql(TAG, "SQL: " + sqlstatement);
            try {
                cursor = db.rawQuery(sqlstatement, null);
                while (cursor.moveToNext()) {
                    lookup.put(cursor.getString(0), cursor.getString(0));
                }
                cursor.close();
                retval = lookup.size();
            } catch (SQLiteException e) {
                if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                    LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                } else {
                    LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogUtil.sql(TAG,"Exception: " + e.getLocalizedMessage());
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return retval;
    }
    
    /**
     * Each of the three sort keys is prefixed with "a." and all three are always appended, so the
     * statement must alias its main table as a. For example, keys title, id and pos become " ORDER
     * BY a.title, a.id, a.pos". Only column 0 of each row is kept. With bclear false, results are
     * appended to the existing entries. Returns false when db, sqlstatement or list is null, or on
     * any error.
     */
    public boolean GetList(String sqlstatement, String orderby1, String orderby2, String orderby3, 
        ArrayList<String> list, boolean bclear) {
        Cursor cursor = null;
        boolean retval = false;
        
        if (db == null) {
        } else {
            if (sqlstatement == null) {
            } else {
                if (list == null) {
                } else {
                    if (bclear) {
                        list.clear();
                    }

                    String query = sqlstatement;
                    query = query + " ORDER BY a.";
                    query = query + orderby1;
                    query = query + ", a.";
                    query = query + orderby2;
                    query = query + ", a.";
                    query = query + orderby3;
                    LogUtil.sql(TAG, "GetList OrderBy3: " + query);
                    try {
                        cursor = db.rawQuery(query, null);
                        while (cursor.moveToNext()) {
                        list.add(cursor.getString(0));
                        }
                        cursor.close();
                        retval = true;
                    } catch (SQLiteException e) {
                        if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                            LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                        } else {
                            LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        LogUtil.sql(TAG,"Exception: " + e.getLocalizedMessage());
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return retval;
    }
    
    /**
     * Same as the three-key version, except that the single sort key has no alias prefix and may
     * be empty, in which case no ORDER BY is added. orderby1 itself must not be null.
     */
    public boolean GetList(String sqlstatement, String orderby1, ArrayList<String> list, boolean bclear) {
        Cursor cursor = null;
        boolean retval = false;
        
        if (db == null) {
        } else {
            if (sqlstatement == null) {
            } else {
                if (list == null) {
                } else {
                    if (bclear) {
                        list.clear();
                    }

                    String query = sqlstatement;
                    if (orderby1.length() > 0) {
                        query = query + " ORDER BY ";
                        query = query + orderby1;
                    }
                    LogUtil.sql(TAG, "GetList: " + query);
                    try {
                        cursor = db.rawQuery(query, null);
                        while (cursor.moveToNext()) {
                            list.add(cursor.getString(0));
                        }
                        cursor.close();
                        retval = true;
                    } catch (SQLiteException e) {
                        if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                            LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                        } else {
                            LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        LogUtil.sql(TAG,"Exception: " + e.getLocalizedMessage());
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return retval;
    }
    
    /**
     * Convenience form that always clears list before filling it.
     */
    public boolean GetList(String sqlstatement, List<String> list) {
        return GetList(sqlstatement, list, true);
    }

    /**
     * Runs the statement unchanged and appends column 0 of every row. With bclear true the list
     * holds only this result; with false the new rows extend what was already there. true means
     * the query ran, even if it returned no rows.
     */
    public boolean GetList(String sqlstatement, List<String> list, boolean bclear) {
        Cursor cursor = null;
        boolean retval = false;
        
        if (db == null) {
        } else {
            if (sqlstatement == null) {
            } else {
                if (list == null) {
                } else {
                    if (bclear) {
                        list.clear();
                    }
                    
                    long mStartTime = System.nanoTime();

                    try {
                        cursor = db.rawQuery(sqlstatement, null);
                        while (cursor.moveToNext()) {
                            list.add(cursor.getString(0));
                        }
                        cursor.close();
                        long mEndTime = System.nanoTime();
                        long mMs = (mEndTime-mStartTime)/1000000;
                        LogUtil.sql(TAG, "GetList1(" + mMs + "ms): " + sqlstatement);
                        retval = true;
                    } catch (SQLiteException e) {
                        if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                            LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                        } else {
                            LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        LogUtil.sql(TAG,"Exception: " + e.getLocalizedMessage());
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return retval;
    }
    
    
    /**
     * Fills four parallel lists from columns 0 to 3, so index i in each list comes from the same
     * row. The statement must return at least four columns; otherwise getString fails and false is
     * returned with the lists partly filled.
     */
    public boolean GetList(String sqlstatement, ArrayList<String> list1, ArrayList<String> list2, 
        ArrayList<String> list3, ArrayList<String> list4) {
        Cursor cursor = null;
        boolean retval = false;
        
        if (db == null) {
        } else {
            if (sqlstatement == null) {
            } else {
                if (list1 == null) {
                } else {
                    if (list2 == null) {
                    } else {
                        if (list3 == null) {
                        } else {
                            if (list4 == null) {
                            } else {
                                // All four lists are cleared only after every argument has passed
                                // its null check, and before the query runs, so they never keep
                                // entries from an earlier call.
                                list1.clear();
                                list2.clear();
                                list3.clear();
                                list4.clear();   
                                LogUtil.sql(TAG, "GetList4: " + sqlstatement);
                                try {
                                    cursor = db.rawQuery(sqlstatement, null);
                                    while (cursor.moveToNext()) {
                                        list1.add(cursor.getString(0));
                                        list2.add(cursor.getString(1));
                                        list3.add(cursor.getString(2));
                                        list4.add(cursor.getString(3));
                                    }
                                    cursor.close();
                                    retval = true;
                                } catch (SQLiteException e) {
                                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                                        LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                                    } else {
                                        LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                } catch (Exception e) {
                                    LogUtil.sql(TAG,"Exception: " + e.getLocalizedMessage());
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return retval;
    }
    
    /**
     * Splits columns 0 and 1 into two parallel lists and returns the row count. Each list is
     * cleared as soon as its own null check passes, so a null list2 still clears list1 before 0 is
     * returned. A null db raises NullPointerException inside the try, which is caught and gives 0.
     */
    public int GetTwoLists(String sqlstatement, List<String> list1, List<String> list2) {
        Cursor cursor = null;
        int retval = 0;

        if (sqlstatement == null) {
        } else {
            if (list1 == null) {
            } else {
                list1.clear();
                if (list2 == null) {
                } else {
                    list2.clear();
                    LogUtil.sql(TAG, "GetTwoLists: " + sqlstatement);
                    try {
                        cursor = db.rawQuery(sqlstatement, null);
                        while (cursor.moveToNext()) {
                            list1.add(cursor.getString(0));
                            list2.add(cursor.getString(1));
                        }
                        cursor.close();
                        // list1 was cleared above, so its size equals the number of rows this
                        // query read.
                        retval = list1.size();
                    } catch (SQLiteException e) {
                        if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                            LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                        } else {
                            LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return retval;
    }
    
    /**
     * Three-column form of GetTwoLists, with the same clearing order and return value: 0 for a
     * null argument, an error or no rows, and otherwise the number of rows.
     */
    public int GetThreeLists(String sqlstatement, List<String> list1, List<String> list2, List<String> list3) {
        Cursor cursor = null;
        int retval = 0;
        
        if (sqlstatement == null) {
        } else {
            if (list1 == null) {
            } else {
                list1.clear();
                if (list2 == null) {
                } else {
                    list2.clear();
                    if (list3 == null) {
                    } else {
                        list3.clear();
                        LogUtil.sql(TAG, "GetThreeLists: " + sqlstatement);
                        try {
                            cursor = db.rawQuery(sqlstatement, null);
                            while (cursor.moveToNext()) {
                                list1.add(cursor.getString(0));
                                list2.add(cursor.getString(1));
                                list3.add(cursor.getString(2));
                            }
                            cursor.close();
                            retval = list1.size();
                        } catch (SQLiteException e) {
                            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                                LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                            } else {
                                Log.e(TAG,"SQLiteException: " + e.getLocalizedMessage());
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (Exception e) {
                            LogUtil.sql(TAG,"Exception: " + e.getLocalizedMessage());
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        }
        return retval;
    }
    
    /**
     * Four-column form of GetTwoLists. Unlike GetList with four lists, it returns the row count
     * instead of a boolean, and clears each list as soon as its null check passes rather than all
     * at once.
     */
    public int GetFourLists(String sqlstatement, ArrayList<String> list1, ArrayList<String> list2, 
        ArrayList<String> list3, ArrayList<String> list4) {
        Cursor cursor = null;
        int retval = 0;
        
        if (sqlstatement == null) {
        } else {
            if (list1 == null) {
            } else {
                list1.clear();
                if (list2 == null) {
                } else {
                    list2.clear();
                    if (list3 == null) {
                    } else {
                        list3.clear();
                        if (list4 == null) {
                        } else {
                            list4.clear();
                            LogUtil.sql(TAG, "GetFourLists: " + sqlstatement);
                            try {
                                cursor = db.rawQuery(sqlstatement, null);
                                while (cursor.moveToNext()) {
                                    list1.add(cursor.getString(0));
                                    list2.add(cursor.getString(1));
                                    list3.add(cursor.getString(2));
                                    list4.add(cursor.getString(3));
                                }
                                cursor.close();
                                retval = list1.size();
                            } catch (SQLiteException e) {
                                if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                                    LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                                } else {
                                    LogUtil.sql(TAG,"SQLiteException: " + e.getLocalizedMessage());
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                LogUtil.sql(TAG,"Exception: " + e.getLocalizedMessage());
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                }
            }
        }
        return retval;
    }
    
    /**
     * Five-column form that follows the same rules: each list is cleared once its own null check
     * passes, indices line up across the lists, and the size of list1 is returned as the row
     * count.
     */
    public int GetFiveLists(String sqlstatement, ArrayList<String> list1, ArrayList<String> list2,
        ArrayList<String> list3, ArrayList<String> list4, ArrayList<String> list5) {
        Cursor cursor = null;
        int retval = 0;

        if (sqlstatement == null) {
        } else {
            if (list1 == null) {
            } else {
                list1.clear();
                if (list2 == null) {
                } else {
                    list2.clear();
                    if (list3 == null) {
                    } else {
                        list3.clear();
                        if (list4 == null) {
                        } else {
                            list4.clear();
                            if (list5 == null) {
                            } else {
                                list5.clear();
                                LogUtil.sql(TAG, "GetFiveLists: " + sqlstatement);
                                try {
                                    cursor = db.rawQuery(sqlstatement, null);
                                    while (cursor.moveToNext()) {
                                        list1.add(cursor.getString(0));
                                        list2.add(cursor.getString(1));
                                        list3.add(cursor.getString(2));
                                        list4.add(cursor.getString(3));
                                        list5.add(cursor.getString(4));
                                    }
                                    cursor.close();
                                    retval = list1.size();
                                } catch (SQLiteException e) {
                                    if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                                    } else {
                                        LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                } catch (Exception e) {
                                    LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Six-column form, and the only multi-list reader that times its query. The elapsed
     * milliseconds are logged after a successful read but not after a failure.
     */
    public int GetSixLists(String sqlstatement, ArrayList<String> list1, ArrayList<String> list2,
        ArrayList<String> list3, ArrayList<String> list4, ArrayList<String> list5, ArrayList<String> list6) {
        Cursor cursor = null;
        int retval = 0;
        long mStartTime = 0;
        long mEndTime = 0;
        long mMs = 0;
        
        if (sqlstatement == null) {
        } else {
            if (list1 == null) {
            } else {
                list1.clear();
                if (list2 == null) {
                } else {
                    list2.clear();
                    if (list3 == null) {
                    } else {
                        list3.clear();
                        if (list4 == null) {
                        } else {
                            list4.clear();
                            if (list5 == null) {
                            } else {
                                list5.clear();
                                if (list6 == null) {
                                } else {
                                    list6.clear();
                                    mStartTime = System.nanoTime();
                                    try {
                                        cursor = db.rawQuery(sqlstatement, null);
                                        while (cursor.moveToNext()) {
                                            list1.add(cursor.getString(0));
                                            list2.add(cursor.getString(1));
                                            list3.add(cursor.getString(2));
                                            list4.add(cursor.getString(3));
                                            list5.add(cursor.getString(4));
                                            list6.add(cursor.getString(5));
                                        }
                                        cursor.close();
                                        mEndTime = System.nanoTime();
                                        mMs = (mEndTime-mStartTime)/1000000;
                                        LogUtil.sql(TAG, "GetSixLists(" + mMs + "ms): " + sqlstatement);
                                        retval = list1.size();
                                    } catch (SQLiteException e) {
                                        if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                                            LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                                        } else {
                                            LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
                                        }
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    } catch (Exception e) {
                                        LogUtil.sql(TAG, "Exception: " + e.getLocalizedMessage());
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Returns the live cursor for the caller to iterate and close; this class keeps no reference
     * to it. Returns null if the query fails, so callers must check for null before use.
     */
    public Cursor GetCursor(String query) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            if (e.getLocalizedMessage().equals("columns confid, mediaid, metaid2 are not unique (code 19)")) {
                LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
            } else {
                LogUtil.sql(TAG, "SQLiteException: " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception: " + e.getLocalizedMessage());
        }
        return cursor;
    }

    /**
     * Builds the writable store in named mode: "norbera.db" under DB_PATH, opened read-write and
     * created if missing. The schema statements run on every call. When the tables already exist,
     * each CREATE fails inside Execute and is only logged as a failed create, leaving the existing
     * data untouched. The instance is returned even when the open failed, so callers should check
     * isOpen before using it.
     */
    public static NorbeRaDatabase createReadWriteDatabase() {
        String query;
        // A null url selects named mode in the constructor. The false passed for bReadOnly is
        // stored, but the openOrCreateDatabase path does not use it.
        NorbeRaDatabase readwrite_database = new NorbeRaDatabase(null, "norbera.db", false);

        if (readwrite_database.OpenFile()) {
            LogUtil.i(TAG, "NorbeRa db created successfully");
        
            // mediaext holds one row per (confid, mediaid, mediaicon) triple. Every column except
            // position, active, edited and added is NOT NULL with no default, so an insert must
            // supply all of them, while those four fall back to their defaults.
            query = "CREATE TABLE mediaext (";
            query = query + "confid      varchar(20)   NOT NULL,";
            query = query + "mediaid     varchar(20)   NOT NULL,";
            query = query + "name        varchar(250)  NOT NULL,";
            query = query + "starttime   varchar(25)   NOT NULL,";
            query = query + "endtime     varchar(25)   NOT NULL,";
            query = query + "description varchar(8000) NOT NULL,";
            query = query + "mediatype   varchar(100)  NOT NULL,";
            query = query + "mediaurl    varchar(300)  NOT NULL,";
            query = query + "mediaimg    varchar(200)  NOT NULL,";
            query = query + "mediaicon   varchar(200)  NOT NULL,";
            query = query + "position    integer       DEFAULT 0,";
            query = query + "active      varchar(200)  DEFAULT 1,";
            query = query + "color       varchar(10)   NOT NULL,";
            query = query + "height      varchar(10)   NOT NULL,";
            query = query + "width       varchar(10)   NOT NULL,";
            query = query + "edited      integer       DEFAULT 0,";
            query = query + "added       integer       DEFAULT 0,";
            query = query + "PRIMARY KEY (confid, mediaid, mediaicon)";
            query = query + ")";

            if (readwrite_database.Execute(query)) {
                LogUtil.i(TAG, "NorbeRaDB (read/write): media table created successfully");
            } else {
                LogUtil.i(TAG, "NorbeRaDB (read/write): media table create failed");
            }

            // The primary key index serves lookups that begin with confid, so this separate index
            // covers queries that filter on mediaicon alone.
            query = "CREATE INDEX mediaext_mediaicon on mediaext (mediaicon);";
            if (readwrite_database.Execute(query)) {
                LogUtil.i(TAG, "NorbeRaDB (read/write): media index created successfully");
            } else {
                LogUtil.i(TAG, "NorbeRaDB (read/write): media index create failed");
            }

            // Each metadata table links a (confid, mediaid) pair to one metadata id. The composite
            // primary key lets a media item carry many ids while rejecting the same link twice.
            query = "CREATE TABLE mediaext_metadata1_index (";
            query = query + "confid      varchar(20)   NOT NULL,";
            query = query + "mediaid     varchar(20)   NOT NULL,";
            query = query + "metaid1     varchar(20)  NOT NULL,";
            query = query + "PRIMARY KEY (confid, mediaid, metaid1)";
            query = query + ")";

            if (readwrite_database.Execute(query)) {
                LogUtil.i(TAG, "NorbeRaDB (read/write): mediaext_metadata1_index table created successfully");
            } else {
                LogUtil.i(TAG, "NorbeRaDB (read/write): mediaext_metadata1_index table create failed");
            }

            // Same shape as the metaid1 table, keyed on metaid2.
            query = "CREATE TABLE mediaext_metadata2_index (";
            query = query + "confid      varchar(20)   NOT NULL,";
            query = query + "mediaid     varchar(20)   NOT NULL,";
            query = query + "metaid2     varchar(20)  NOT NULL,";
            query = query + "PRIMARY KEY (confid, mediaid, metaid2)";
            query = query + ")";

            if (readwrite_database.Execute(query)) {
                LogUtil.i(TAG, "NorbeRaDB (read/write): mediaext_metadata2_index table created successfully");
            } else {
                LogUtil.i(TAG, "NorbeRaDB (read/write): mediaext_metadata2_index table create failed");
            }

            // Same shape again, keyed on metaid3.
            query = "CREATE TABLE mediaext_metadata3_index (";
            query = query + "confid      varchar(20)   NOT NULL,";
            query = query + "mediaid     varchar(20)   NOT NULL,";
            query = query + "metaid3     varchar(20)  NOT NULL,";
            query = query + "PRIMARY KEY (confid, mediaid, metaid3)";
            query = query + ")";

            if (readwrite_database.Execute(query)) {
                LogUtil.i(TAG, "NorbeRaDB (read/write): mediaext_metadata3_index table created successfully");
            } else {
                LogUtil.i(TAG, "NorbeRaDB (read/write): mediaext_metadata3_index table create failed");
            }
        } else {
            // No tables are created when the open failed.
            LogUtil.e(TAG, "Read Write db failed to open successfully");
        }

        return readwrite_database;
    }

    /**
     * Marker type that OpenFile posts on the default EventBus when a bundled database cannot be
     * opened and free space is under 150 MB. Subscribers match on the class, so it needs no
     * fields.
     */
    public static class DisplayInsufficientSpaceDialogEvent {
        public DisplayInsufficientSpaceDialogEvent() {}
    }

    /* Does not check database integrity */
    public boolean isOpen() {
        // True only while a handle exists and SQLite reports it open; a handle left behind by
        // close() is non-null but reports false.
        return (db != null && db.isOpen());
    }
}
