/*
 * External-document media row that adds a small lock badge over the base image. After the base
 * fill, it dims the icon when the document is not stored locally and shows the lock depending on
 * the record's stop date. Download state comes from the app's download library keyed by the item's
 * URL. The date check compares today's conference-local date with the stop date.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.Utils.EPTime;
import com.norbera.common.Utils.EPUtility;

public class MediaExtItemView extends BaseMediaItemView {

	public static int LOCK_IV_ID = 11010;
	
	public MediaExtItemView(Context context,EPListItemHandler handler,boolean bCarrot) {
		super(context,handler,bCarrot);
	}
    	
	protected String GetDrawableName() {
		return "icon_paper_2x";
	}
	
	protected boolean ShowSubtitle() {
		return true;
	}
	
	protected boolean ShowLock(){
		return true;
	}

    protected RelativeLayout getImageLayout(Context context){
		
		RelativeLayout imageRv = super.getImageLayout(context);
	
	    int pwLock = EPUtility.DP(14);
	    int phLock = EPUtility.DP(14);
	    
	    int pwOffset = EPUtility.DP(24);
	    // The badge is 14×14 dp, placed 24 dp from the left and ROW_HEIGHT−20 dp from the top,
	    // which puts its bottom 6 dp above the bottom of a ROW_HEIGHT-tall area.
	    int phOffset = EPUtility.DP(ROW_HEIGHT - 6 - 14);

		NorbeRaViewFactory.AddAbsoluteBitmap(context,imageRv,"mini_lock","lock",pwOffset,phOffset,false,pwLock,phLock,255,false,LOCK_IV_ID);
		
		return imageRv;
	}
	
	public int getLeftIconPad(){
		return 0;
	}
	
	//////////////////////////////////////////////////////////
	//
	// ViewHolder
	public static class ViewHolder extends BaseMediaItemView.ViewHolder{

		public static MediaExtItemView CreateView(Context context,View v){

			MediaExtItemView view;
			if (v == null || v.getTag()==null || !(v.getTag() instanceof ViewHolder)) {
				v = new MediaExtItemView(context,null,true);
				ViewHolder vh = new ViewHolder(v);
				v.setTag(vh);
				view = (MediaExtItemView)v;
			} else {
				view = (MediaExtItemView)v;
			}
			return view;
		}

		public ViewHolder(View v) {
			super(v, EPItemViews.TYPE.MEDIAEXT);
			
			// fill uses the lock view unchecked, so rows must come from this class's
			// getImageLayout.
			mLockIv = (ImageView)v.findViewById(LOCK_IV_ID);

		}

		//fill
		public void fill(Context context, String table, MediaData mediaData) {
        	
			// The base fill runs first so the alpha and lock visibility set below take precedence.
			super.fill(context,table,mediaData);
            
			String url = mediaData.GetURL();
			
			boolean bDownloaded = false;

			DownloadLibraryItem item = App.data().getDownloadLibraryManager().getDownloadLibrary().GetItem(url);
			if (item != null && item.GetLocal()){
				bDownloaded = true;
			}
			
			boolean bAuth = false;

            // GetStop must be non-null. An empty stop date leaves bAuth false and the lock hidden.
            // Otherwise the lock shows when CompareDate2(today, stop) returns zero or less.
            String expireDate = mediaData.GetStop();
            String currDate = EPTime.GetDateTime(EPTime.LOC_CONF,EPTime.FORMAT_YYYY_MM_DD);
            if (expireDate.length()>0){
                if (EPUtility.CompareDate2(currDate,expireDate)<=0){
            	    bAuth = true;
                }
            }
            
            
            // A document that is not downloaded is drawn at alpha 100 out of 255, about 39%
            // opacity.
            int alpha = 255;
            if (!bDownloaded){
            	alpha = 100;
            }
            mIconIv.setAlpha(alpha);
            
            if (bAuth){
            	mLockIv.setVisibility(View.VISIBLE);
            } else {
            	mLockIv.setVisibility(View.INVISIBLE);
            }

		}
	}
	
}
