/*
 * Builds a horizontal toolbar strip from buttons collected beforehand with AddDefinesButton.
 * BuildView creates a LinearLayout with the chosen background drawable, full width and 48 dp tall,
 * then builds each collected child and gives it an equal share of the width. Buttons must be added
 * before BuildView, because a button added later is only put in the list and is not placed into a
 * layout that was already built.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

//
// View for toolbar
//
public class DefinesToolBarView extends DefinesView {

	private String bgImg = "";
	private boolean bLandscape = false;
	
	//
	// Add a DefinesButton to the toolbar
	//
	public boolean AddDefinesButton(DefinesView view) {

		// A null view is ignored and false is returned; otherwise the button is only queued in
		// list, and its Android view is created later by BuildView.
		boolean ret = false;
		DefinesView sub = null;
		
		if (view != null) {
			sub = view;
			list.add(sub);
			ret = true;
		}
		
		return ret;
	}

	//
	// Background image
	//
	public void SetBackgroundImage(String img) {
		this.bgImg = img;
	}

	/**
	 * Only read by BuildView for the two Amazon models checked there; on other devices it has no
	 * effect.
	 */
	public void SetOrientLandscape(boolean bLandscape) {
		this.bLandscape = bLandscape;
	}
	
	@Override
	public View BuildView(Context context) {

		// 48 dp converted to pixels, for example 72 px at a 1.5 density.
		int h = EPUtility.DP(48.0f);		

		LinearLayout l = new LinearLayout(context);
		// The layout is stored in the shared view field first, so the setLayoutParams and
		// setPadding calls below act on this LinearLayout.
		view = l;
		l.setBackgroundResource(FilesUtil.getDrawableResource(bgImg));
		l.setOrientation(LinearLayout.HORIZONTAL);
		// On these two models in landscape the bar gets 20 extra pixels with 20 pixels of bottom
		// padding, so with h = 72 it is 92 px tall but its buttons still get 72 px.
		if (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.equals("KFOT"))) {
			if (bLandscape) {
				view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					h + 20));
				view.setPadding(0, 0, 0, 20);
			} else {
				view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					h));
			}
		} else {			
			view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				h));		
		}

		// add sub views
		for (int i = 0, size = list.size(); i < size; i++) {
			// Each child has width FILL_PARENT and weight 1.0, so the buttons split the width
			// equally; four buttons each get a quarter.
			View subView = list.get(i).BuildView(context);
			l.addView(subView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, 1.0f));
		}

		return view;
	}

}
