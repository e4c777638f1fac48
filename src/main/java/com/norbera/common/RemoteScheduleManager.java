package com.norbera.common;

import android.widget.Toast;

// Base of the managers that keep the user's schedule in step with a server (IcsManager, ScheduleSyncManager)
public abstract class RemoteScheduleManager {
	protected boolean bLoggedIn = false;

	public abstract void Run();

	protected void Warning(String message) {
		Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
	}

	// Set once the server has accepted the user's schedule credentials
	protected void SetLoggedIn(boolean val) {
		bLoggedIn = val;
	}
}
