/*
 * Shows an attendee row that uses the speaker row layout but pictures the person either by a
 * downloaded photo in a round image or, when no local copy exists, by a monogram built from the
 * first and last name. getImageLayout stacks both in one square cell, each with a fixed id. The
 * ViewHolder finds them by those ids, and fill toggles which one is visible. CreateView recycles a
 * row only when its tag already holds this ViewHolder.
 */
package com.norbera.common.View;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbera.common.App;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Defines.DefinesMonogramView;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class AttendeeItemView extends MonogramSpeakerItemView {

	public static class ViewHolder extends MonogramSpeakerItemView.ViewHolder {
		RelativeLayout monoRl;

		public ViewHolder(View v) {
			super(v, EPItemViews.TYPE.ATTENDEE);
			monoRl = (RelativeLayout) v.findViewById(MONOGRAM_RL_ID);
		}
		
		@Override
		public void fill(Context context, String table, SpeakerData speakerData) { 
		
			// The shared speaker fields are filled first; the photo-or-monogram choice below then
			// sets the visibility of each.
			super.fill(context, table, speakerData);
			
			// use image if local
			DownloadLibrary imageLibrary = App.data().getDownloadLibraryManager().getImageLibrary();
			DownloadLibraryItem dlItem = imageLibrary.GetItem(speakerData.GetImage());
			// The photo is used only when the image library has an item for this image key and
			// reports it as local; otherwise the row falls back to the monogram.
			if (dlItem != null && dlItem.GetLocal()) {
				
				if (iconIv != null) 
					iconIv.setVisibility(View.VISIBLE);
				iconIv.loadImage(speakerData.GetImage());
				
				// Hide monogram when the local image is shown
				if (monoRl != null) 
					monoRl.setVisibility(View.GONE);
			}
			else {
				// The monogram is rebuilt on every fill, so a recycled row shows this attendee's
				// name rather than the previous row's.
				if (monoRl != null) {
					DefinesMonogramView monogramView = new DefinesMonogramView();
					monogramView.SetName(speakerData.GetFirstName(), speakerData.GetLastName());
					monogramView.BuildViewFromTags(monoRl);
				}
				
				if (iconIv != null) 
					iconIv.setVisibility(View.GONE);
			}		
		}
		
		public static AttendeeItemView CreateView(Context context, View v) {
			
			AttendeeItemView view;
			// A new row is built with no handler and fixed flags: star, note, carrot and blocked
			// on, message off. The holder is stored in the tag so later calls can reuse the row.
			if(v == null || v.getTag() == null || !(v.getTag() instanceof AttendeeItemView.ViewHolder)) {
				v = new AttendeeItemView(context, null, true, true, false, true, true);
			    ViewHolder vh = new ViewHolder(v);
			    v.setTag(vh);
			    view = (AttendeeItemView) v;
			}
			else
				view = (AttendeeItemView) v;
			
			return view; 
		}
	}   	
	
	public AttendeeItemView(Context context, EPListItemHandler handler, boolean bStar, boolean bNote, boolean bMessage,   
			boolean bCarrot, boolean bBlocked) {
		super(context, handler, bStar, bNote, bMessage, bCarrot, bBlocked);
	}
	
	/*******************************************
	 * getImageLayout()
	 * 
	 * Gets the layout for the Image view 
	 *******************************************/
	@Override
	protected RelativeLayout getImageLayout(Context context) {
		
		// The cell is a square of getImageWidth() dp. The icon layer is added first and the
		// monogram wrapper second, so in this RelativeLayout the monogram draws on top.
		int imgW = EPUtility.DP(getImageWidth());
		
		RelativeLayout imageRv = new RelativeLayout(context); 
		imageRv.setGravity(Gravity.CENTER);
		imageRv.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgW));

		// Icon
		LinearLayout imageLayout = new LinearLayout(context);
		imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(imgW, imgW));
		imageLayout.setGravity(Gravity.CENTER);

		imageRv.addView(imageLayout);
		
		EPImageViewRound iconIv = new EPImageViewRound(context, imgW, this);
		iconIv.setId(ICON_IV_ID);
		iconIv.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgW));
		iconIv.setImageResource(FilesUtil.getDrawableResource(getDefaultImage()));
		iconIv.setCustomScaleType(EPImageView.CustomScaleType.CENTER_CROP);
		iconIv.setMinimumHeight(imgW);
		iconIv.setMinimumWidth(imgW);
		imageLayout.addView(iconIv);
		
		// Monogram View
		LinearLayout monogramWrapper = new LinearLayout(context);
		monogramWrapper.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgW));
		imageRv.addView(monogramWrapper);
		
		DefinesMonogramView monogramView = new DefinesMonogramView();
		View v = monogramView.BuildView(context);
		v.setId(MONOGRAM_RL_ID);
		// The monogram starts hidden, so a fresh row shows only the default icon until fill runs.
		v.setVisibility(View.GONE);
		monogramWrapper.addView(v);

		return imageRv;
	}
}
