/*
 * Publication media row that uses the "icon_xpub" drawable, shows a subtitle and no lock. Before
 * delegating to the base fill, it points the record's icon at the first slide image inside the
 * publication's folder.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

public class MediaXpubItemView extends BaseMediaItemView {

	public MediaXpubItemView(Context context,EPListItemHandler handler,boolean bCarrot) {
		super(context,handler,bCarrot);
	}
    	
	protected String GetDrawableName() {
		return "icon_xpub";
	}
	
	protected boolean ShowSubtitle() {
		return true;
	}
	
	protected boolean ShowLock(){
		return false;
	}
	
	//////////////////////////////////////////////////////////
	//
	// ViewHolder
	public static class ViewHolder extends BaseMediaItemView.ViewHolder{

		/**
		 * Passes the caller's handler into new views. A reused view keeps the handler it was built
		 * with.
		 */
		public static MediaXpubItemView CreateView(Context context,EPListItemHandler handler,View v){

			MediaXpubItemView view;
			if (v == null || v.getTag()==null || !(v.getTag() instanceof ViewHolder)) {
				v = new MediaXpubItemView(context,handler,true);
				ViewHolder vh = new ViewHolder(v);
				v.setTag(vh);
				view = (MediaXpubItemView)v;
			} else {
				view = (MediaXpubItemView)v;
			}
			return view;
		}

		public ViewHolder(View v) {
			super(v, EPItemViews.TYPE.MEDIA_XPUB);
		}

		//fill
		public void fill(Context context, String table, MediaData mediaData) {
        	
			// Example: URL "pub/book" gives icon "pub/book/OEBPS/images/slide1.jpg". SetIcon
			// changes the caller's MediaData, but the URL itself is untouched, so repeated fills
			// produce the same path.
			String url = mediaData.GetURL();
			url = url + "/OEBPS/images/slide1.jpg";
			mediaData.SetIcon(url);
			       
			// Runs after SetIcon so the base fill receives the record with the derived icon.
			super.fill(context,table,mediaData);
			
		}
	}
	
}
