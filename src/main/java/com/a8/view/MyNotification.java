/*
 * Posts one notification with id 0, so each call replaces the previous one. Tapping it opens
 * toActivity in a new task when given, otherwise launches MainActivity as the launcher would. The
 * NotificationManager is cached statically on first use; a null context, title or content returns
 * without posting.
 */
package com.a8.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.a8.activity.MainActivity;

public class MyNotification {
	private static NotificationManager myNotiManager;

	public static void notify(Context appContext, Class toActivity, boolean isAutoCancel,
			int drawId, String title, String notifyContent) {
		if(appContext == null || title ==null || notifyContent ==null){
			return;
		}
		if (myNotiManager == null) {
			myNotiManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent notifyIntent;
		if(toActivity != null){
			notifyIntent = new Intent(appContext, toActivity);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else{
			// Launcher action and category with RESET_TASK_IF_NEEDED bring an existing task
			// forward, as tapping the app icon does, instead of stacking another MainActivity.
			notifyIntent = new Intent(Intent.ACTION_MAIN);
			notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notifyIntent.setClass(appContext, MainActivity.class);
	        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK   
	                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
		}
		PendingIntent appIntent = PendingIntent.getActivity(appContext, 0,
				notifyIntent, 0);

		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = drawId;
		notification.tickerText = notifyContent;
		// 采用默认铃声
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(appContext, title, notifyContent,
				appIntent);
		myNotiManager.notify(0, notification);
	}
}
