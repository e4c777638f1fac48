/*
 * Lists media items from the media table, ordered by the name field. applyFilters configures the
 * table. A URN media filter installs an override selector set built from the URN and moves the
 * table's where-in ids aside. A URN media type list, or else a default list of types, becomes a
 * "mediatype" selector. buildIdList applies pre-filters and then runs the table query. cleanup
 * restores the saved where-in ids and drops the override set.
 */
package com.norbera.common.DataSources;

import android.content.Context;

import com.norbera.common.SelectorSet;
import com.norbera.common.Table.MediaTable;
import com.norbera.common.Utils.EPUtility;

import java.util.ArrayList;

public class MediaDataSource extends EPFilterDataSource {
    private static final String TAG = "MediaDataSource";


    public static MediaDataSource create(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        MediaDataSource pDataSource = new MediaDataSource(ctx, urn, epFilterDataSourceInterface);
        pDataSource.init();
        return pDataSource;
    }

    protected MediaDataSource(Context ctx, String urn, EPFilterDataSourceInterface epFilterDataSourceInterface) {
        super(ctx, urn, epFilterDataSourceInterface);
    }

    @Override
    protected String getIdListQuery() {

        // A non-null query makes the base fetchIdList replace the sections with one list of ids
        // from this query.
        return getTable(0).BuildIdListQuery("name");
    }

    public void buildIdList(String search) {
        prepBuildIdList(search);

        applyPreFilters();

        fetchIdList();
    }

    @Override
    public String getTableName(int nSection) {
        return "media";
    }

    /**
     * Keeps mediatype out of filtering; applyFilters sets that selector itself.
     */
    protected ArrayList<String> excludeFieldsFromFiltering() {
        ArrayList<String> tmp = new ArrayList<String>();
        tmp.add("mediatype");
        return tmp;
    }

    @Override
    protected void applyFilters() {
        MediaTable mediaTable = (MediaTable)(getTable(0));

        ArrayList<String> buffer = new ArrayList<String>();
        if (mUrn != null && !mUrn.equals("")) {
            if (EPUtility.ParseURN(mUrn, "media", "filter", buffer)) {
                setUseSelectorSet(true);
                mOverrideSelectorSet[0] = new SelectorSet();
                mOverrideSelectorSet[0].initWithURN(mUrn, mediaTable.filterableFieldList());
                mediaTable.SetOverrideSelectorSet(mOverrideSelectorSet);
                // The table's where-in ids are saved before being cleared, so cleanup can put them
                // back.
                mediaTable.GetWhereIn(mWhereInList);
                mediaTable.clearWhereIn();
            }
        }

        String filteredMediaType;

        // A URN type list selects only those types. Otherwise the default type list applies and
        // mIgnoreSelectorField is set to mediatype.
        if (mUrn != null && !mUrn.equals("") && EPUtility.ParseURN(mUrn, "media", "type", buffer)) {
            processTypeSelector(mediaTable, buffer);
        }
        else {
            filteredMediaType = "mediatype";
            mIgnoreSelectorField = filteredMediaType;

            buffer.add("xpub");
            buffer.add("pdf");
            buffer.add("int/html");
            buffer.add("youtube");
            buffer.add("ad");
            buffer.add("message");
            buffer.add("html");
            buffer.add("ext/html");
            processTypeSelector(mediaTable, buffer);
        }
    }

    private void processTypeSelector(MediaTable mediaTable, ArrayList<String> buffer) {
        // Joins the types with semicolons, e.g. ["pdf", "html"] gives "pdf;html"; an empty list
        // adds no selector.
        String media_sel = "";
        for (int idx = 0; idx < buffer.size(); ++idx) {
            if (idx != 0) {
                media_sel += ";";
            }

            media_sel += buffer.get(idx);
        }

        if (media_sel.length() > 0) {
            mediaTable.AddSelector("mediatype", media_sel);
        }
    }

    public void cleanup() {
        // Undoes the override only when applyFilters installed one.
        if (bUseOverrideSelectorSet) {
            MediaTable pTable = (MediaTable) (getTable(0));
            pTable.setWhereIn(mWhereInList);
            pTable.clearOverrideSelectorSet();
        }
    }
}
