/*
 * Shows a horizontally scrolling gallery whose adapter is taken from this object's own adapter,
 * then its image list, then the handler, in that order of preference. SetWidthHeight and
 * SetHandler are meant to be called before BuildView, which creates the gallery and registers this
 * object as its selection listener. MoveTo and GetPos act on the built gallery, and each selection
 * the gallery reports is passed on to the handler by position.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.norbera.common.EPGalleryView;
import com.norbera.common.ImageAdapter;
import com.norbera.common.Utils.LogUtil;

import java.util.ArrayList;

public class DefinesGalleryView extends DefinesView implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "DefinesGalleryView";

    /** list of images */
    private ArrayList<String> imgList = null;

    /** adapter for image list */
    private ImageAdapter adapter = null;

    /** gallery */
    private EPGalleryView gallery = null;

    /** width */
    private int width = 0;

    /** height */
    private int height = 0;

    /**
     * Supplies the adapter used when neither an adapter nor an image list is present, and receives
     * the position of each newly selected item.
     */
    public interface DefinesGalleryViewHandler {
        BaseAdapter GetGalleryViewAdapter();
        void OnItemSelected(int pos);
    }

    /** handler for item selection */
    private DefinesGalleryViewHandler handler = null;

    /**
     * Set the width and height
     * @param width
     * @param height
     */
    public void SetWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the handler.
     * @param handler
     */
    public void SetHandler(DefinesGalleryViewHandler handler) {
        this.handler = handler;
    }

    /**
     * programmatic move to an index
     * @param index
     */
    public void MoveTo(int index) {
        // Needs BuildView to have run, since gallery is null until then; an index at or past the
        // adapter count is only logged, so with 5 items MoveTo(5) leaves the selection unchanged.
        if (index < gallery.getCount()) {
            LogUtil.e(TAG,"MoveTo: " + index);
            gallery.setSelection(index, true);
        } else {
            LogUtil.e(TAG, "Unable to MoveTo: " + index);
        }
    }

    /**
     * get the position
     */
    public int GetPos() {
        // if we haven't created the view yet, getSelectedView will be null
        return (gallery == null || gallery.getSelectedView() == null) ? 0 : gallery.getSelectedView().getId();
    }

    @Override
    public View BuildView(Context context) {
        gallery = new EPGalleryView(context);
        // A fixed size is used only when both values are non-zero; SetWidthHeight(300, 0) falls
        // back to full width and content height.
        if (width != 0 && height != 0) {
            gallery.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            gallery.setLayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        gallery.setSpacing(20);
        gallery.setOnItemSelectedListener(this);
        gallery.setBackgroundColor(bgColor);
        if (adapter != null) {
            gallery.setAdapter(adapter);
        } else {
            if (imgList != null) {
                gallery.setAdapter(new ImageAdapter(context, imgList));
            } else {
                if (handler != null) gallery.setAdapter(handler.GetGalleryViewAdapter());
            }
        }

        this.view = gallery;
        return gallery;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The handler is called without a null check, so SetHandler must come before the first
     * selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // give notification that position has been selected
        handler.OnItemSelected(position);
    }
}
