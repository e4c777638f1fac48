package com.norbera.common;

import android.view.View;

public interface ToastHandler
{
	// Shows a toast message on behalf of the sending view
	void displayToast(String message, View sender);
}
