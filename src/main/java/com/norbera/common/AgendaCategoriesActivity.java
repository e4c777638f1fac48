/*
 * Lists agenda categories under a fixed "schedule at a glance" row, and opens the agenda layout
 * filtered to the chosen row. BeforeActivityCreated resolves the title and loads the categories
 * XML. SetHandler then builds the header, separator and list, and the list calls back through
 * NumDefinesListViewItems, DefinesListViewItemView and DefinesListViewOnItemClick. The row data
 * sits in four parallel lists filled on the first count request, where row i is element i-1 of the
 * categories XML.
 */
package com.norbera.common;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norbera.common.Defines.DefinesLinearView;
import com.norbera.common.Defines.DefinesListView;
import com.norbera.common.Defines.DefinesRelativeView;
import com.norbera.common.Defines.DefinesSeparatorView;
import com.norbera.common.Defines.DefinesTitleButtonHeaderView;
import com.norbera.common.Defines.DefinesView;
import com.norbera.common.Manifest.CategoriesXml;
import com.norbera.common.Manifest.NorbeRaElement;
import com.norbera.common.Utils.EPLocal;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.LogUtil;
import com.norbera.common.View.AgendaCategoryItemView;

import java.util.ArrayList;

public class AgendaCategoriesActivity extends NorbeRaDefinesActivity
    implements  DefinesListView.DefinesListViewHandler {
    
    private static final String TAG = "AgendaCategoriesActivity";
    
    private String mTitle = "";
    /**
     * Parallel lists indexed by row position; entry 0 describes the schedule-at-a-glance row and
     * entry i the category at XML index i-1.
     */
    private ArrayList<Integer> mCatIndex = new ArrayList<Integer>();
    private ArrayList<String> mCatTitle = new ArrayList<String>();
    private ArrayList<Drawable> mCatDrawable = new ArrayList<Drawable>();
    private ArrayList<Integer> mCatCount = new ArrayList<Integer>();
    private CategoriesXml mCatXml = null;
    private DefinesListView mDefinesListView = null;
    private BaseAdapter mListViewAdapter = null;
    /**
     * Zero means the rows have not been built yet; NumDefinesListViewItems fills the lists and
     * stores the count here.
     */
    private int mNumDefinesListViewItems = 0;
    
    @Override
    protected boolean BuildActivityAfterViewsCreated() {
        return true;
    }

    @Override 
    protected boolean BeforeActivityCreated(
        Bundle savedInstanceState) {
        
        // The title falls back in order: the "title" extra, then the layout title for
        // "AgendaCategories", then local string 91.
        Bundle extras = getIntent().getExtras();
        
        if( extras != null) {
            mTitle = extras.getString("title");
            if( mTitle == null ) mTitle = "";
        }
        
        if( mTitle.equals("") ) {
            mTitle = App.getManifest().getLayoutXml().getLayoutTitle("AgendaCategories");
        }
        
        if( mTitle.equals("")) {
            mTitle = EPLocal.getString(91);
        }
        
        // Load the categories
        mCatXml = App.getManifest().getCategoriesXml();
        
        return true;
    }
    
    @Override
    public int NumDefinesListViewItems() {
        
        // Rows are built only on the first call; later calls return the cached count without
        // reading the XML again.
        if( mNumDefinesListViewItems == 0 ) {
            
            // Without categories the count is -1 and nothing is cached, so the next call tries
            // again.
            if( mCatXml == null ) return( -1 );
            
            String txt;
            int i;
            int count = 0;
            int numItems;
            // One extra row for schedule-at-a-glance: three categories give rc = 4, rows 0 to 3,
            // with row 3 showing element 2.
            int rc = mCatXml.getNumSubItems(0) + 1;
            
            mCatIndex.clear();
            mCatTitle.clear();
            mCatDrawable.clear();
            mCatCount.clear();
            
            for( i = 0; i < rc; i++ ) {
                
                numItems = 0;
                
                if( i == 0 ) {
                    txt = App.data().getDefine(
                            "EP_SCHEDULEGLANCE_TITLE");
                } else {
                    txt = mCatXml.GetElement(i-1).GetAttribute("s").trim();
                }
                
                if( App.data().getDefine(
                        "EP_LARGE_DATA_MODE").equals("true")) {
                    // In large data mode every row's item count is stored as -1 instead of 0.
                    numItems = -1;
                }
                
                CategoriesXml catXml = App.getManifest().getCategoriesXml();
                String imgPath = "";
                String img = "";
                
                if( i == 0 ) {
                    
                    // High-density screens get the @2x variant of each image name.
                    if( EPUtility.useHighDensity() ) {
                        img += "images/cat_cell_bg_black@2x.png";
                    } else {
                        img += "images/cat_cell_bg_black.png";
                    }
                
                } else {
                    // Otherwise, use the category background for the bg image
                    NorbeRaElement typeElem = catXml.GetElement(0, i-1);
                    if( typeElem != null ) {

                        String id = typeElem.GetAttribute("id");
                        
                        // get image
                        if( EPUtility.useHighDensity() ) {
                            img += "event_images/cat_bg_" + id + "@2x.png";
                        } else {
                            img += "event_images/cat_bg_" + id + ".png";
                        }
                        
                        imgPath = App.data().getDownloadLibraryManager().getEventImagePath(img);
                    }
                }
                
                Resources res = getResources();
                BitmapDrawable drawable;
                                
                // A non-empty downloaded path is loaded from file; otherwise, as always for row 0,
                // the image name is read from the app assets.
                if( imgPath != null && !imgPath.equals("")) {
                    drawable = new BitmapDrawable(imgPath);
                } else {
                    drawable = new BitmapDrawable(res,
                        EPUtility.CreateBitampFromAssets(img));
                }
                
                count ++;
                
                mCatIndex.add(i);
                mCatTitle.add(txt);
                mCatDrawable.add(drawable);
                mCatCount.add(numItems);
                
            }
            
            mNumDefinesListViewItems = count;
            
        }

        return mNumDefinesListViewItems;
    
    }

    @Override
    public void DefinesListViewOnItemClick(View v, int pos) {
        
        // Row 0 opens the agenda layout with an empty type and the schedule-at-a-glance title.
        if( pos == 0 ) {
            
            LogUtil.v(TAG, "DefinesListViewOnItemClick: Schedule at a glance");
            
            Intent intent =
                    NorbeRaLaunchFactory.CreateLayoutIntent(this, "AgendaCategory");
                intent.putExtra("type", "");
                intent.putExtra("title",
                    App.data().getDefine(
                        "EP_SCHEDULEGLANCE_TITLE"));
            
            startActivityForResult( intent, 0 );
            
        } else {
            
            // Other rows pass the category's "s" attribute as type and title, and build a category
            // filter URN from it, set as both "urn" and "url", e.g. "Keynote" becomes
            // urn:norbera:all:agenda:filter:categoryid=Keynote.
            int i = pos - 1;
            LogUtil.v(TAG, "DefinesListViewOnItemClick: " +
                mCatXml.GetElement(i).GetAttribute("s"));
    
            Intent intent =
                    NorbeRaLaunchFactory.CreateLayoutIntent(this, "AgendaCategory");
                intent.putExtra("type",
                    mCatXml.GetElement(i).GetAttribute("s"));
    
                intent.putExtra("title",
                        mCatXml.GetElement(i).GetAttribute("s"));
                
                intent.putExtra("urn",
                    "urn:norbera:all:agenda:filter:categoryid="
                            + mCatXml.GetElement(i).GetAttribute("s"));

                intent.putExtra("url",
                    "urn:norbera:all:agenda:filter:categoryid="
                            + mCatXml.GetElement(i).GetAttribute("s"));
    
                startActivityForResult( intent, 0 );
            
        }
        
    }

    @Override
    protected boolean HasHandler() { return true; }
    
    @Override
    protected DefinesView SetHandler( DefinesView definesView ) {
        
        // A vertical stack of title header, separator and list, wrapped in a relative layout.
        DefinesRelativeView relLayout = new DefinesRelativeView();
        DefinesLinearView verLayout = new DefinesLinearView(false);
        verLayout.SetWidthWrap(false);
        
        mDefinesTitleButtonHeaderView = 
            new DefinesTitleButtonHeaderView(this, isRoot());
        
        mDefinesTitleButtonHeaderView.SetTitle( mTitle );
        
        verLayout.AddDefinesView(
            mDefinesTitleButtonHeaderView);

        // header/list separator
        DefinesSeparatorView dsv = new DefinesSeparatorView();
        verLayout.AddDefinesView(dsv);
        
        mDefinesListView = new DefinesListView();
        // The list pulls its row count, row views and click events back from this activity.
        mDefinesListView.SetHandler(this);
        mDefinesListView.SetSeparator(false);
        verLayout.AddDefinesView(mDefinesListView );
        
        relLayout.AddDefinesView(
            verLayout, this);
        
        return relLayout;
        
    }

    @Override
    public void onClick(View v) {
        
        super.onClick(v);
        
    }

    @Override
    public void onResume() {
        
        super.onResume();
        
        // Refreshes the list whenever the activity returns to the foreground, e.g. after a
        // launched agenda layout finishes.
        GetListViewAdapter().notifyDataSetChanged();
        
    }

    /**
     * Each row view shows only its title, looked up by list position in mCatTitle.
     */
    @Override
    public View DefinesListViewItemView(View v, ViewGroup parent, int index) {

        // Build the item view, reusing v where possible
        return AgendaCategoryItemView.getView( this, v, parent,
            mCatTitle.get(index));
    }

    @Override
    public BaseAdapter GetListViewAdapter() {
        
        // The adapter is created lazily and kept, so onResume and the list share one instance.
        if( mListViewAdapter == null ) {
            mListViewAdapter = new CustomViewAdapter(this);
        }
        
        return mListViewAdapter;
        
    }

    @Override
    public boolean DefinesListViewOnItemLongClick(View v, int pos) {
        return true;
    }
    
}
