/*
 * Builds the EPTable subclass that matches a table name, bound to the database from the app
 * manifest. getTable returns null for a null name, for a missing database or for a name it does
 * not know, and logs the last two cases. A few names get extra handling: the media extension table
 * may be read from the journal database, the user table comes from the user profile, the data
 * index table gets a second autocomplete database, and templates and widgets reuse MediaTable
 * under their own names.
 */
package com.norbera.common.Table;

import com.norbera.common.App;
import com.norbera.common.Manifest.NorbeRaDatabase;
import com.norbera.common.Utils.LogUtil;

/**
 * Table factory
 */
public class EPTableFactory
{
    /**
     * Table names accepted by getTable. Every one but USER is also passed to its constructor as
     * the table name, so a constant's identifier can differ from its value; for example, ATTENDEE
     * selects the "members" table.
     */
    public static final String AGENDA       = "agenda";
    public static final String ATTENDEE     = "members";
    public static final String BLOCKS       = "blocks";
    public static final String CATEGORIES   = "categories";
    public static final String CUSTOM       = "custom";
    public static final String DATAINDEX    = "dataindex";
    public static final String DEFINES      = "defines";
    public static final String EXHIBITOR    = "exhibitors";
    public static final String MAPFILES     = "mapfiles";
    public static final String MAPS         = "maps";
    public static final String MEDIA        = "media";
    public static final String MEDIAEXT     = "mediaext";
    public static final String SPEAKER      = "speakers";
    public static final String TEMPLATES    = "templates";
    public static final String TIMEBLOCK    = "timeblock";
    public static final String USER         = "user";
    public static final String WIDGETS      = "widgets";


    private static final String TAG = "EPTableFactory";

    // Prevent instantiation of static factory
    private EPTableFactory()
    {
    }

    /**
     * Common globally used method for extracting data.
     * Specify the table by tablename.
     * @param tablename <tableName>
     * @return EPTable
     */
    public static EPTable getTable(String tablename)
    {
        // A null name returns before the manifest or the database is touched.
        if(tablename == null)
            return null;

        EPTable table = null;
        // The database is fetched anew on each call, so each table built here is bound to whatever
        // database the manifest holds at that moment.
        NorbeRaDatabase db = App.getManifest().getDatabase();

        NorbeRaDatabase acdb;

        // Without a database no table is built, and null is returned after logging.
        if(db == null)
        {
            String m = "GetTable(" + tablename + "): Failed to get database";
            LogUtil.e(TAG, m);
        }
        else
        {
            if(tablename.equals(AGENDA))
            {
                table = new AgendaTable(db,tablename);
            }
            else if(tablename.equals(SPEAKER))
            {
                table = new SpeakerTable(db,tablename);
            }
            else if(tablename.equals(ATTENDEE))
            {
                table = new MemberTable(db,tablename);
            }
            else if(tablename.equals(EXHIBITOR))
            {
                table = new ExhibitorTable(db,tablename);
            }
            else if(tablename.equals(MAPS))
            {
                table = new MapsTable(db,tablename);
            }
            else if(tablename.equals(MAPFILES))
            {
                table = new MapFilesTable(db,tablename);
            }
            else if(tablename.equals(MEDIAEXT))
            {
                // Only when the EP_JOURNAL_SOURCE define equals "External" is db replaced by the
                // journal manager's database; otherwise the media extension table uses the main
                // database.
                if(App.data().getDefine("EP_JOURNAL_SOURCE").equals("External"))
                {
                    db = App.data().getJournalManager(null).getJournalDatabase();
                }

                table = new MediaExtTable(db,tablename);
            }
            else if (tablename.equals(MEDIA))
            {
                table = new MediaTable(db, tablename);
            }
            else if (tablename.equals(CUSTOM))
            {
                table = new CustomTable(db, tablename);
            }
            else if(tablename.equals(USER))
            {
                // The user table is not constructed here; the user profile supplies it.
                table = App.data().getUserProfile().GetTable();
            }
            else if(tablename.equals(BLOCKS))
            {
                table = new BlocksTable(db, tablename);
            }
            else if(tablename.equals(CATEGORIES))
            {
                table = new CategoriesTable(db, tablename);
            }
            else if(tablename.equals(DATAINDEX))
            {
                DataIndexTable did = new DataIndexTable(db, tablename);
                table = did;

                // A second NorbeRaDatabase is opened on the same file path. It is attached as the
                // autocomplete database only if opening succeeds; otherwise the data index table
                // is returned without one.
                String path = db.GetDBPathName();
                acdb = new NorbeRaDatabase(path, DATAINDEX, true);
                if(acdb.openDatabase(true, path))
                {
                    did.SetAutoCompleteDatabase(acdb);
                }
            }
            else if(tablename.equals(TIMEBLOCK))
            {
                table = new TimeBlockTable(db, tablename);
            }
            else if (tablename.equals(TEMPLATES))
            {
                table = new MediaTable(db, tablename);
            }
            else if (tablename.equals(WIDGETS))
            {
                table = new MediaTable(db, tablename);
            }
            else if (tablename.equals(DEFINES))
            {
                table = new DefinesTable(db, tablename);
            }
            else
            {
                // Unknown names fall through to here and leave table null.
                LogUtil.i(TAG,"Invalid table name, unable to create: " + tablename);
            }
        }
        return table;
    }
}
