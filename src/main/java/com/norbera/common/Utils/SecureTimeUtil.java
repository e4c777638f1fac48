package com.norbera.common.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

/*
 * A clock the user cannot set, for media embargo (IntHtmlViewActivity).
 * The trusted time comes from a secure time service bound with bindHelper: on connection the service
 * answers its first call with the current UTC time in milliseconds (a long). From then on the time runs
 * on the device's elapsed-time clock, which changing the date does not move.
 * Until a time has been received, getTimeMs() returns 0 ("unknown") and embargoed media stay locked.
 */
public class SecureTimeUtil {
	private static final String TAG = "SecureTimeUtil";

	public static final String ACTION_SECURE_TIME = "com.norbera.common.action.SECURE_TIME";

	private static final Object sLock = new Object();
	private static long sTrustedTimeMs = 0;		// trusted UTC ms received from the service, 0 = none yet
	private static long sTrustedElapsedMs = 0;	// SystemClock.elapsedRealtime() when it was received

	public static class SecureTimeServiceConnection implements ServiceConnection {
		public SecureTimeServiceConnection()
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			if (service == null) {
				LogUtil.w(TAG, "Secure time service connected without a binder");
				return;
			}

			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				if (service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)) {
					setTrustedTimeMs(reply.readLong());
				} else {
					LogUtil.w(TAG, "Secure time service did not answer");
				}
			} catch (RemoteException e) {
				LogUtil.e(TAG, "Secure time service failed: " + e.getLocalizedMessage());
			} finally {
				data.recycle();
				reply.recycle();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// The time already received keeps running on the elapsed-time clock.
		}
	}

	public SecureTimeUtil()
	{
	}

	// Binds to the secure time service of this app's package, if there is one.
	public static void bindHelper(Context context, SecureTimeServiceConnection conn)
	{
		Intent intent = new Intent(ACTION_SECURE_TIME);
		intent.setPackage(context.getPackageName());
		if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
			LogUtil.w(TAG, "No secure time service: the trusted time stays unknown");
		}
	}

	private static void setTrustedTimeMs(long utcMs)
	{
		if (utcMs <= 0) {
			LogUtil.w(TAG, "Secure time service sent no time");
			return;
		}
		synchronized (sLock) {
			sTrustedTimeMs = utcMs;
			sTrustedElapsedMs = SystemClock.elapsedRealtime();
		}
	}

	// Trusted UTC time in milliseconds, or 0 when it is not known.
	public long getTimeMs()
	{
		synchronized (sLock) {
			if (sTrustedTimeMs <= 0) {
				return 0;
			}
			return sTrustedTimeMs + (SystemClock.elapsedRealtime() - sTrustedElapsedMs);
		}
	}
}
