/*
 * Renders an expandable list of exhibitors from a data source that must be an ExhibitorDataSource.
 * A group with no children becomes an empty FrameLayout tagged "hidden"; any other group reuses a
 * factory-built header, with the banner colour as its background. Each row is either a preview
 * view or a text view, chosen by the group's preview flag, and carries like and note flags read
 * from UserProfileHelper. The adapter passes itself to the preview factory and implements
 * DownloadLibraryHandler. Only the finished-download callback does anything: it refreshes the
 * whole list.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbera.common.App;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.DataSources.EPDataSource;
import com.norbera.common.DataSources.ExhibitorDataSource;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Table.ExhibitorTable;
import com.norbera.common.UserProfileHelper;

import java.util.ArrayList;

public class ExhibitorAdapter extends EPExpListAdapter implements DownloadLibraryItem.DownloadLibraryHandler
{

    public ExhibitorAdapter(Activity context, EPDataSource dataSource) {
        super(context, dataSource);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        View view;
        // An empty group gets a bare FrameLayout so its header shows nothing. The "hidden" tag
        // marks it so it is never filled as a real header later.
        if(getChildrenCount(groupPosition) == 0) {
            view = new FrameLayout(context);
            view.setTag("hidden");
        } else {
            // A recycled view may be one of the hidden placeholders. FillGroupView is only given
            // views made by CreateGroupView, so a null view or a placeholder is replaced first.
            if(convertView == null || (convertView.getTag() != null && convertView.getTag().equals("hidden"))) {
                convertView = NorbeRaViewFactory.CreateGroupView(context);
            }
            // The empty string is the count label, so exhibitor headers show a title but no
            // number.
            view = NorbeRaViewFactory.FillGroupView(context, convertView, ((ExhibitorDataSource)mDataSource).getGroupTitle(groupPosition), "");
            view.setBackgroundColor(App.data().defines().BANNER_COLOR);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ExhibitorData exhibitorItem = (ExhibitorData) mDataSource.getTableData(groupPosition, childPosition);
        String tid = exhibitorItem.GetId();
        View view;
        // Preview versus text is decided per group, not per row.
        boolean bPreview = ((ExhibitorDataSource)mDataSource).isPreviewType(groupPosition);

        // Both flags are looked up under the "exhibitors" table with this row's id, so they follow
        // profile changes each time the row is redrawn.
        boolean bLike = UserProfileHelper.itemExists("exhibitors", "like", tid);
        boolean bNote = UserProfileHelper.noteExists("exhibitors", tid);
        // A preview row needs a non-empty id because its locations are looked up by that id. A
        // null or empty id falls through to the text view.
        if (bPreview && tid != null  && !tid.equals("")) {
            // Locations for this id are read from table 0 (cast to ExhibitorTable) and stored on
            // the item before the view is built. They are rewritten every time the row is drawn.
            ArrayList<String> locList = new ArrayList<String>();
            ((ExhibitorTable) mDataSource.getTable(0)).GetLocationsFromId(tid, locList);
            exhibitorItem.SetLoc(locList);
            // The adapter itself, as a DownloadLibraryHandler, is handed to the factory along with
            // the image reference.
            view = NorbeRaViewFactory.CreateExhibitorPreviewView(mContext, this, exhibitorItem.GetImg(), exhibitorItem.GetTitle(), exhibitorItem.GetLoc(), bNote, bLike);
        } else {
            // Text rows show whatever location the item already holds, since only the preview
            // branch refreshes it.
            view = NorbeRaViewFactory.CreateExhibitorTextView(mContext, exhibitorItem.GetTitle(), exhibitorItem.GetLoc(), bNote, bLike);
        }
        return view;
    }

    /*************************
     * DownloadLibraryHandler
     **************************/
    @Override
    public void DownloadLibraryUpdate(String file) {
        // Any finished file, whatever its name, triggers a full redraw so visible rows are
        // rebuilt.
        notifyDataSetChanged();
    }

    /**
     * Progress, failures with or without space, authentication errors and permission errors are
     * all ignored. Rows keep their current views.
     */
    @Override
    public void DownloadLibraryUpdatePercent(String file, int percent) {
    }

    @Override
    public void DownloadLibraryUpdateFailed(String file, boolean bNoSpace) {
    }

    @Override
    public void DownloadLibraryAuthenticationError(String file) {
    }

    @Override
    public void DownloadLibraryPermissionError(String file) {
    }
}
