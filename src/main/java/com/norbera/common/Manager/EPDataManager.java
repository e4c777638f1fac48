package com.norbera.common.Manager;

import android.os.Bundle;

import com.norbera.common.App;
import com.norbera.common.Utils.LogUtil;

// Handles data management.
abstract public class EPDataManager extends EPManager 
{
	private static final String TAG = "EPDataManager";

	//Accelerate the automatic timer based update frequency
	//bUpdateFast can be toggled by calling setUpdateFast() or setUpdateSlow()
	static private boolean bUpdateFast = false;
	
	public EPDataManager() 
	{
		
	}
	
	/**
	 * bUpdateFast is static, so this changes the rate for every data manager, not just this one.
	 */
	public void setUpdateFast()
	{
		bUpdateFast = true;
		setRunTimer();
	}

	public void setUpdateSlow()
	{
		bUpdateFast = false;
		setRunTimer();
	}

	protected abstract void runOnce();

	/**
	 * Each run arms the next one. If runOnce throws, the chain stops until a timer is set again.
	 */
	public void run()
	{
		runOnce();
		setRunTimer();
	}
	
	protected void setRunTimer()
	{
		long milliseconds = getQueryRate();
		
		LogUtil.i(TAG, "Timer set to run in " + milliseconds + " ms");
		Bundle extras = new Bundle();
		extras.putString("action", ACTION_RUN);
		createSingleAlarm(RUN_ALARM_ID, milliseconds, extras);	
	}

	/**
	 * Example: a 60 s query rate gives 60,000 ms fast, or 1,800,000 ms slow. The slow value is
	 * capped at 14,400,000 (four hours). Fast mode has no cap.
	 */
	protected long getQueryRate()
	{
		//Convert seconds to milliseconds
		long milliseconds = App.data().getQueryRate() * 1000;
		if (bUpdateFast == false)
		{
			//If bUpdateFast is false then slow down the alarm from the default
			milliseconds *= 30;

			//Make sure that the alarm cannot be set to be more than four hours apart
			if (milliseconds > (4 * 60 * 60 * 1000) )
			{
				milliseconds = 4 * 60 * 60 * 1000;  //Four hours
			}
		}
		return milliseconds;
	}
}
