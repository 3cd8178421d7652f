/*
 * Thin synchronized wrappers over ShareSDK that look up a Platform by name, check whether its
 * authorization is valid, start authorization with a listener, and remove the stored account. The
 * Context overloads resolve the platform through getPlatform first. Each method does nothing, or
 * returns null or false, when its platform is missing.
 */
package com.a8.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class ShareSdkUtils {
	
	public synchronized static Platform getPlatform(Context context, String platformName) {
		Platform mPlatform = null;
		if (context != null && platformName != null) {
			// The SDK is initialized on every lookup, so callers need no separate setup step.
			ShareSDK.initSDK(context);
			mPlatform = ShareSDK.getPlatform(context, platformName);
		}
		return mPlatform;
	}
	
	public synchronized static boolean isAuthorize(Context context, String platformName) {
		Platform plat = getPlatform(context, platformName);
		return (plat != null && plat.isValid()); 
	}
	
	public synchronized static boolean isAuthorize(Platform platform) {
		return (platform != null && platform.isValid()); 
	}
	
	public synchronized static void Authorize(Context context, String platformName, 
			PlatformActionListener mPlatformActionListener) {
		Platform plat = getPlatform(context, platformName);
		if (plat != null) {
			plat.setPlatformActionListener(mPlatformActionListener);
			plat.showUser(null);
		}
	}
	
	public synchronized static void Authorize(Platform platform, PlatformActionListener mPlatformActionListener) {
		if (platform != null) {
			platform.setPlatformActionListener(mPlatformActionListener);
			platform.showUser(null);
		}
	}
	
	public synchronized static void removeAccount(Platform platform) {
		if (platform != null) {
			platform.removeAccount();
		}
	}
	
}
