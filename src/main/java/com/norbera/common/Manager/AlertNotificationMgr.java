package com.norbera.common.Manager;

import com.norbera.common.App;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;

public class AlertNotificationMgr extends EPNotificationManager
{
	public AlertNotificationMgr()
	{

	}
	
	/**
	 * Does nothing for ids already recorded in the profile. Showing the notification does not
	 * record the id; MarkAsViewed does.
	 */
	public void AlertNotification(String id, String icon, String title, String content)
	{
		final UserProfile userProfile = App.data().getUserProfile();

		if(UserProfileHelper.hasBeenNotified(userProfile, id))
		{
			// Already viewed this notification
		}
		else
		{
			String urn = "urn:norbera:all:alert:id:"+ id;
			String targetUrl = null;

			BigPictureStyleNotification(id, null, icon, title, content, null, urn);
		}
	}
	
	/**
	 * This is the only place in these managers that records an alert id as notified.
	 */
	@Override
	public void MarkAsViewed(String id)
	{
		// Record this alert's id to the user profile so we dont display the alert again.
		UserProfile userProfile = App.data().getUserProfile();
		UserProfileHelper.markNotified(userProfile, id);
	}

}
