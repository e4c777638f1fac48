/*
 * Cached-HTML media row: it uses the "icon_url" drawable, shows a subtitle and no lock, and its
 * ViewHolder reuses a tagged view or builds a new one with no handler and the carrot enabled.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

public class MediaCacheHtmlItemView extends BaseMediaItemView {

	public MediaCacheHtmlItemView(Context context,EPListItemHandler handler,boolean bCarrot) {
		super(context,handler,bCarrot);
	}
    	
	protected String GetDrawableName() {
		return "icon_url";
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
		 * A passed view is reused only when its tag is this class's ViewHolder, so rows tagged by
		 * other media types are replaced with a new view.
		 */
		public static MediaCacheHtmlItemView CreateView(Context context,View v){

			MediaCacheHtmlItemView view;
			if (v == null || v.getTag()==null || !(v.getTag() instanceof ViewHolder)) {
				v = new MediaCacheHtmlItemView(context,null,true);
				ViewHolder vh = new ViewHolder(v);
				v.setTag(vh);
				view = (MediaCacheHtmlItemView)v;
			} else {
				view = (MediaCacheHtmlItemView)v;
			}
			return view;
		}

		public ViewHolder(View v) {
			super(v, EPItemViews.TYPE.MEDIA_CACHE_HTML);
		}

	}
	
}
