package com.norbera.common.Manager;

/**
 * Notification manager for agenda sessions. It does not track viewed notifications, so
 * MarkAsViewed does nothing.
 */
public class AgendaNotificationMgr extends EPNotificationManager
{
	// if only one iten to be notified, use this title
	private final String SINGLE_ITEM_TITLE = "Upcoming session";
	
	// if more than one item is to be notified, use the number of items plus this title
	//  Example:  3 upcoming sessions
	private final String MULTI_ITEM_TITLE = "upcoming sessions";
	private final String SESSION_ICON = "ic_notification_content_event";
	
	public AgendaNotificationMgr()
	{
		
 	}

	// We are not storing the notifications that have been viewed.
	public void AgendaNotification(String id, String name, String time, String urn)
	{
		
		String contentTitle = SINGLE_ITEM_TITLE;
		// With more than one pending item the title becomes a count (3 gives "3 upcoming
		// sessions") and the urn also lists the other item ids.
		if(mNotificationCount > 1)
		{
			contentTitle = String.valueOf(mNotificationCount) + " " + MULTI_ITEM_TITLE;
			// handle multiple events
			urn = "urn:norbera:all:agenda:id:"+ id;
			if (itemIdList != null)
			{
				// Appends up to mNotificationCount-1 ids, skipping indexes past the end of
				// itemIdList and null entries. With count 3 and ids a, b the urn ends "<id>|a|b".
				for(int i=0;i < mNotificationCount-1;i++)
				{
					if(itemIdList.size() > i && itemIdList.get(i) != null)
					{
						urn += "|" + itemIdList.get(i);
					}
				}
			}
		}
		InboxStyleNotification("id:agenda_click", "id:agenda_delete", SESSION_ICON, contentTitle, "", id, name, time, null, urn);
	}


	@Override
	public void MarkAsViewed(String urn)
	{
		// We dont need to do anyting here because we are not tracking the viewed notifications 
		return;
	}
}
