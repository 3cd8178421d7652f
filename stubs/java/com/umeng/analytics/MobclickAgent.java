package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): nothing is sent
 * anywhere, each event the app reports is written to the log under the tag "MobclickAgent".
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void onError(Context context) {
		log(context, "onError");
	}

	public static void updateOnlineConfig(Context context) {
		log(context, "updateOnlineConfig");
	}

	public static void onResume(Context context) {
		log(context, "onResume");
	}

	public static void onPause(Context context) {
		log(context, "onPause");
	}

	public static void onEvent(Context context, String eventId) {
		log(context, "onEvent " + eventId);
	}

	private static void log(Context context, String event) {
		String from = context == null ? "null" : context.getClass().getSimpleName();
		if (debugMode) {
			Log.d(TAG, event + " (" + from + ")");
		} else {
			Log.i(TAG, event);
		}
	}
}
