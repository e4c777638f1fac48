package com.norbera.common.View;

import android.app.Activity;

public interface EPListItemHandler
{
	// Called when a row's image has been loaded
	void onListItemImageUpdate(String filename);

	// Called when a row's image could not be loaded
	void onListItemImageUpdateFailed(String filename);

	// Called when a row's image is clicked
	void onListItemImageClick();

	// Called when a row is clicked
	void onListItemClick(Activity activity, String tid);
}
