/*
 * Lazily creates and holds one instance each of the alert data, connect data and three
 * notification managers, handing out the same object on every later call. The alert notification
 * manager it holds is the one AlertDataMgr reaches through the app data to post alerts. run
 * switches both data managers to slow updates but starts only the alert data manager.
 */
package com.norbera.common.Manager;

import android.content.Context;
import android.os.Bundle;

/**
 * \ingroup mgrapi
 * \defgroup backgroundmgr BackgroundManager
 *
 * \brief Manager for background activity
 *
 * BackgroundManager holds the alert, connect and notification managers used in the background.
 *
 */
public class BackgroundManager extends EPManager
{
	private AlertDataMgr alertDataMgr = null;
	private EPConnectDataMgr epConnectDataMgr = null;
	private AlertNotificationMgr alertNotMgr = null;
	private AgendaNotificationMgr agendaNotMgr = null;
	private MessageNotificationMgr messageNotMgr = null;

	public BackgroundManager()
	{
		super();
		
		// The three notification managers are built up front; the two data managers wait until a
		// getter, such as the ones in run, first asks for them.
		getAlertNotificationMgr();
		getAgendaNotificationMgr();
		getMessageNotificationMgr();
		
	}
	
	@Override
	public void run()
	{
		getAlertDataManager().setUpdateSlow();
		getAlertDataManager().run();

		// Only the update rate is set here; this manager is not run from this method.
		getEPConnectDataManager().setUpdateSlow();
	}

	@Override
	protected void onReceiveBroadcast(Context context, Bundle intent)
	{

	}

	/**
	 * Synchronized so two threads cannot both see null and build two managers.
	 */
	public synchronized AlertDataMgr getAlertDataManager()
	{
		if(alertDataMgr == null)
		{
			alertDataMgr = new AlertDataMgr();
		}

		return alertDataMgr;
	}

	public synchronized EPConnectDataMgr getEPConnectDataManager()
	{
		if (epConnectDataMgr == null)
		{
			epConnectDataMgr = new EPConnectDataMgr();
		}
		return epConnectDataMgr;
	}
	
	public synchronized AlertNotificationMgr getAlertNotificationMgr()
	{
		if(alertNotMgr == null)
		{
			this.alertNotMgr = new AlertNotificationMgr();
		}
		return alertNotMgr;
	}

	public synchronized AgendaNotificationMgr getAgendaNotificationMgr()
	{
		if(agendaNotMgr == null)
		{
			this.agendaNotMgr = new AgendaNotificationMgr();
		}
		return agendaNotMgr;
	}
	
	public synchronized MessageNotificationMgr getMessageNotificationMgr()
	{
		if(messageNotMgr == null)
		{
			this.messageNotMgr = new MessageNotificationMgr();
		}
		return messageNotMgr;
	}
	
}
