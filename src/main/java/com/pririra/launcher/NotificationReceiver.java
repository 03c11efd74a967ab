/*
 * Broadcast receiver that, on each delivery, first clears notification 1001 and then opens a URI
 * carried in the intent's extras. The URI string is read from one extra and wrapped in a new
 * intent with a fixed action. That intent is sent through an activity PendingIntent. With no
 * extras, only the cancel happens.
 */
package com.pririra.launcher;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import common.debug.log.DebugLog;

import com.pririra.launcher.jsg.JSCallFun;

import ocs.NotificationStrings;

/**
 * <p/>
 * 백그라운드에서 표시한 notification을 처리한다
 * 
 */
public class NotificationReceiver extends BroadcastReceiver
{
	/**
	 * Decoded once, when the class loads.
	 */
	public static final String	notificationAction	= NotificationStrings.decodeString("");

	/**
	 * Only the notification posted with id 1001 is removed, so the posting code must use the same
	 * id.
	 */
	private void cancelNotification(Context context)
	{
		((NotificationManager) context.getSystemService(JSCallFun.decodeString("")))
				.cancel(1001);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		DebugLog.debug(JSCallFun.decodeString(""), new StringBuilder().insert(0, NotificationStrings.decodeString("")).append(
				context.getPackageName()).toString());

		// Cancelling before reading extras clears the notification even when no URI is opened.
		cancelNotification(context);

		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			Uri intentUri = Uri.parse(extras.getString(JSCallFun.decodeString("")));
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0, new Intent(
							NotificationStrings.decodeString(""),
							intentUri), 1073741824);

			if (pendingIntent == null)
			{
				return;
			}

			try
			{
				// A cancelled PendingIntent is ignored silently, so no activity starts and the
				// receiver just returns.
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e)
			{
			}
		}
	}
}
