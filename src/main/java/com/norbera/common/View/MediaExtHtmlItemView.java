/*
 * Media row view that reuses MediaExtItemView with the ext/html icon name and ShowLock false.
 * CreateView and the nested ViewHolder pair each row with a tagged holder, and fill defers to the
 * parent before adjusting ext/html rows.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

// Rows of the mediaext table (journal articles) and "ext/html" media.
// Journal articles keep MediaExtItemView's download dimming and lock;
// ext/html links are neither downloaded nor locked.
public class MediaExtHtmlItemView extends MediaExtItemView {

	public MediaExtHtmlItemView(Context context,EPListItemHandler handler,boolean bCarrot) {
		super(context,handler,bCarrot);
	}
    	
	protected String GetDrawableName() {
		return "icon_exthtml";
	}
	
	protected boolean ShowLock(){
		return false;
	}
	
	//////////////////////////////////////////////////////////
	//
	// ViewHolder
	public static class ViewHolder extends MediaExtItemView.ViewHolder{

		public static MediaExtHtmlItemView CreateView(Context context,View v){

			MediaExtHtmlItemView view;
			// A view with no tag or another holder type is not reused; the new row gets a null
			// handler.
			if (v == null || v.getTag()==null || !(v.getTag() instanceof ViewHolder)) {
				v = new MediaExtHtmlItemView(context,null,true);
				ViewHolder vh = new ViewHolder(v);
				v.setTag(vh);
				view = (MediaExtHtmlItemView)v;
			} else {
				view = (MediaExtHtmlItemView)v;
			}
			return view;
		}

		public ViewHolder(View v) {
			super(v);
		}

		//fill
		public void fill(Context context, String table, MediaData mediaData) {

			super.fill(context,table,mediaData);

			// Runs after super.fill so these two settings override the parent's; alpha 255 is
			// fully opaque.
			if ("ext/html".equals(mediaData.GetType())) {
				mIconIv.setAlpha(255);
				mLockIv.setVisibility(View.INVISIBLE);
			}
		}
	}
	
}
