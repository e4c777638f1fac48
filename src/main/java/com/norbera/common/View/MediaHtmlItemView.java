/*
 * HTML media row: it uses the "icon_url" drawable, shows a subtitle and no lock, and its
 * ViewHolder reuses a correctly tagged view or builds a new one with no handler and the carrot
 * enabled.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

public class MediaHtmlItemView extends BaseMediaItemView {

	public MediaHtmlItemView(Context context,EPListItemHandler handler,boolean bCarrot) {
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
		 * Any view not tagged with this class's ViewHolder, including null, is replaced by a
		 * freshly built and tagged row.
		 */
		public static MediaHtmlItemView CreateView(Context context,View v){

			MediaHtmlItemView view;
			if (v == null || v.getTag()==null || !(v.getTag() instanceof ViewHolder)) {
				v = new MediaHtmlItemView(context,null,true);
				ViewHolder vh = new ViewHolder(v);
				v.setTag(vh);
				view = (MediaHtmlItemView)v;
			} else {
				view = (MediaHtmlItemView)v;
			}
			return view;
		}

		public ViewHolder(View v) {
			super(v, EPItemViews.TYPE.MEDIA_HTML);
		}

	}
	
}
