/*
 * Renders an ad as an image-only media row, with no text block, subtitle, lock or drawable name.
 * Its ViewHolder fills the row from MediaData by tinting the image background with the record's
 * color and loading its image.
 */
package com.norbera.common.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.App;
import com.norbera.common.Data.MediaData;

public class MediaAdItemView extends BaseMediaItemView {

	private static String TAG = "MediaAdItemView";

	public MediaAdItemView(Context context,EPListItemHandler handler) {
		super(context,handler,false);
	}
    	
	protected RelativeLayout getImageLayout(Context context){
	
		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setGravity(Gravity.CENTER);
		
		EPImageView iconIv = new EPImageView(context,this);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		iconIv.setId(ICON_IV_ID);
		relLayout.addView(iconIv);

		return relLayout;

	}

    protected LinearLayout getTextLayout(Context context){
		return null;
	}

	protected String GetDrawableName() {
		return null;
	}
	
	protected boolean ShowSubtitle() {
		return false;
	}
	
	protected boolean ShowLock(){
		return false;
	}
	
	protected int getImageWidth(){
		return LayoutParams.MATCH_PARENT;
	}

	public int getLeftIconPad(){
		return 0;
	}

	public int getTopBottomIconPad(){
		return 0;
	}

	/**
	 * The Bundle-based fill does nothing, so ad rows get their content only through
	 * ViewHolder.fill.
	 */
	protected void fill(Context context, Bundle attributes) {
	}

	protected boolean centerImage() {
		return true;
	}
	
	//////////////////////////////////////////////////////////
	//
	// ViewHolder
	public static class ViewHolder extends BaseMediaItemView.ViewHolder{

		/**
		 * Unlike the other media rows, this passes the caller's handler into new views. A reused
		 * view keeps the handler it was created with.
		 */
		public static MediaAdItemView CreateView(Context context,EPListItemHandler handler,View v){

			MediaAdItemView view;
			if (v == null || v.getTag()==null || !(v.getTag() instanceof ViewHolder)) {
				v = new MediaAdItemView(context,handler);
				ViewHolder vh = new ViewHolder(v);
				v.setTag(vh);
				view = (MediaAdItemView)v;
			} else {
				view = (MediaAdItemView)v;
			}
			return view;
		}

		public ViewHolder(View v) {
			super(v, EPItemViews.TYPE.MEDIA_AD);
		}

		//fill
		public void fill(Context context,MediaData mediaData) {
			
            // The color may come with or without a leading '#', so "FF0000" becomes "#FF0000".
            // Null or empty keeps 0x0FFFFFFF, a nearly transparent white (alpha 0x0F). An
            // unparsable value such as "zzz" falls back to opaque white and is logged only when
            // EP_DEBUG is set.
            String color = mediaData.GetColor();

            int bgColor = 0x0FFFFFFF;
            if (color!=null && !color.equals("")){
            	if (!color.startsWith("#")){
            		color = "#" + color;
            	}
            	try {
            		bgColor = Color.parseColor(color);
            	} catch (IllegalArgumentException exc){
                    if (App.data().defines().EP_DEBUG){
			            Log.i(TAG,"IllegalArgumentException: " + exc.getLocalizedMessage());
                    }
                    bgColor = Color.WHITE;
            	}
            }
            
            mIconIv.setBackgroundColor(bgColor);
    		mIconIv.loadImage(mediaData.GetImg());

		}
	}
	
}
