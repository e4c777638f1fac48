/*
 * Row view that keeps MediaExtItemView behaviour except the icon name; its ViewHolder only adds
 * CreateView, which reuses a passed view when it carries this class's ViewHolder tag and otherwise
 * builds and tags a new row.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

// int/html rows: like MediaExtItemView (dimmed until downloaded, lock while
// authorised), with the paper icon
public class MediaIntHtmlItemView extends MediaExtItemView {

	public MediaIntHtmlItemView(Context context,EPListItemHandler handler,boolean bCarrot) {
		super(context,handler,bCarrot);
	}
    	
	protected String GetDrawableName() {
		return "icon_paper";
	}
	
	//////////////////////////////////////////////////////////
	//
	// ViewHolder
	public static class ViewHolder extends MediaExtItemView.ViewHolder{

		public static MediaIntHtmlItemView CreateView(Context context,View v){

			MediaIntHtmlItemView view;
			// A new row is created with a null handler and bCarrot true.
			if (v == null || v.getTag()==null || !(v.getTag() instanceof ViewHolder)) {
				v = new MediaIntHtmlItemView(context,null,true);
				ViewHolder vh = new ViewHolder(v);
				v.setTag(vh);
				view = (MediaIntHtmlItemView)v;
			} else {
				view = (MediaIntHtmlItemView)v;
			}
			return view;
		}

		public ViewHolder(View v) {
			super(v);
		}

	}
	
}
