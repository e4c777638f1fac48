/*
 * YouTube row on BaseMediaItemView, with holders typed MEDIA_YOUTUBE. Unlike the other media rows
 * here, CreateView passes the caller's handler into new rows. fill rewrites the media's icon to a
 * thumbnail URL built from the video URL, then lets the base holder fill the row.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

import com.norbera.common.Data.MediaData;

public class MediaYoutubeItemView extends BaseMediaItemView {

	public MediaYoutubeItemView(Context context,EPListItemHandler handler,boolean bCarrot) {
		super(context,handler,bCarrot);
	}
    	
	protected String GetDrawableName() {
		return "icon_youtube";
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

		public static MediaYoutubeItemView CreateView(Context context,EPListItemHandler handler,View v){

			MediaYoutubeItemView view;
			if (v == null || v.getTag()==null || !(v.getTag() instanceof ViewHolder)) {
				v = new MediaYoutubeItemView(context,handler,true);
				ViewHolder vh = new ViewHolder(v);
				v.setTag(vh);
				view = (MediaYoutubeItemView)v;
			} else {
				view = (MediaYoutubeItemView)v;
			}
			return view;
		}

		public ViewHolder(View v) {
			super(v, EPItemViews.TYPE.MEDIA_YOUTUBE);
		}

		//fill
		public void fill(Context context, String table, MediaData mediaData) {
        	
			/* the preview image is named by the text after "v=" */
			String url = mediaData.GetURL();
			// Everything after the first "v=" is taken as the id, so "watch?v=abc123" gives the
			// thumbnail ".../vi/abc123/default.jpg".
			int pos = url.indexOf("v=");
			if(-1 < pos) {
				url = url.substring(pos + 2);
				mediaData.SetIcon("http://i1.ytimg.com/vi/" + url + "/default.jpg");
			}
			       
			// Called after SetIcon so the base fill sees the thumbnail; without "v=" the icon is
			// left as it was.
			super.fill(context,table,mediaData);
			
		}
	}
	
}
