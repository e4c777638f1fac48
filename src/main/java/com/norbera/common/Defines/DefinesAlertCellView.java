/*
 * The alert variant of the message cell. It picks a high-density or normal background name and
 * provides a detail disclosure image that is 25 wide.
 */
package com.norbera.common.Defines;

import android.content.Context;
import android.widget.ImageView;

import com.norbera.common.Utils.EPUtility;
import com.norbera.common.Utils.FilesUtil;

public class DefinesAlertCellView extends DefinesMessageCellView {

	protected String GetCellBackground() {
		return (EPUtility.useHighDensity() ? "bg_cell_alert_view@2x" : "bg_cell_alert_view");
	}
	
	/**
	 * Returns a new ImageView on each call, holding a bitmap that FilesUtil loads by name.
	 */
	public ImageView DetailButton(Context context) {
		
		ImageView iv = new ImageView(context);
		
		if(EPUtility.useHighDensity()) {
			iv.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));
		} else {
			iv.setImageBitmap(FilesUtil.getBitmap("detaildisclosurebutton@2x"));
		}
		
		return iv;
	}

	public int DetailButtonWidth() {
		return 25;
	}
}
