package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): hands out the two weibo
 * platforms the app names ("SinaWeibo", "TencentWeibo"); any other name gives null.
 */
public class ShareSDK {
	private static final String TAG = "ShareSDK";

	public static void initSDK(Context context) {
		Log.d(TAG, "initSDK");
	}

	public static void stopSDK(Context context) {
		Log.d(TAG, "stopSDK");
	}

	public static Platform getPlatform(Context context, String name) {
		if (context == null || !("SinaWeibo".equals(name) || "TencentWeibo".equals(name))) {
			return null;
		}
		return new Platform(context, name);
	}
}
