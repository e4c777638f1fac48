package com.norbera.common.Defines;

import android.content.Context;
import android.widget.ImageView;

// The icon at the left of the action bar
public class DefinesActionBarIconView extends ImageView {

	public DefinesActionBarIconView(Context context) {
		super(context);
	}
}
