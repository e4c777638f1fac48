/*
 * PDF row on BaseMediaItemView, with ShowSubtitle true and ShowLock false. The nested ViewHolder
 * registers rows under type MEDIA_PDF, and CreateView reuses a view only when its tag is that
 * holder, otherwise building a new row without a handler.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.View;

public class MediaPdfItemView extends BaseMediaItemView {

	public MediaPdfItemView(Context context,EPListItemHandler handler,boolean bCarrot) {
		super(context,handler,bCarrot);
	}
    	
	protected String GetDrawableName() {
		return "icon_pdf";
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

		public static MediaPdfItemView CreateView(Context context,View v){

			MediaPdfItemView view;
			// Any other tag, or none, means the view is not recycled as a PDF row.
			if (v == null || v.getTag()==null || !(v.getTag() instanceof ViewHolder)) {
				v = new MediaPdfItemView(context,null,true);
				ViewHolder vh = new ViewHolder(v);
				v.setTag(vh);
				view = (MediaPdfItemView)v;
			} else {
				view = (MediaPdfItemView)v;
			}
			return view;
		}

		public ViewHolder(View v) {
			super(v, EPItemViews.TYPE.MEDIA_PDF);
		}

	}
	
}
