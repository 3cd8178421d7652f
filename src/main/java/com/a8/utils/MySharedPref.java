/*
 * Reads and writes three boolean flags in SharedPreferences files named in mConfig: the
 * lock-screen setting, and two share switches stored together under SHARE_KEY. Writers do nothing
 * for a null context, and readers fall back to a default.
 */
package com.a8.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPref {

	public static void saveLockScreen(Context mCon, boolean isLock) {
	 
		if (mCon != null) {
			// Mode 0 is MODE_PRIVATE, so only this app can read the file.
			SharedPreferences settings = mCon.getSharedPreferences(
					mConfig.LOCK_SETTING_KEY, 0);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putBoolean(mConfig.LOCK_STATUS_KEY, isLock);
				} else {
					return;
				}
				// commit writes synchronously, so the caller waits until the value is saved.
				editor.commit();
			}
		}
	}

	/**
	 * Defaults to true both for a null context and when nothing has been saved.
	 */
	public static boolean getLockScreen(Context mCon) {
		boolean result = true;

		if (mCon != null) {
			SharedPreferences settings = mCon.getSharedPreferences(
					mConfig.LOCK_SETTING_KEY, 0);
			if (settings != null) {
				result = settings.getBoolean(mConfig.LOCK_STATUS_KEY, true);
			}
		}
		return result;

	}

	public static void saveTencentWeibo(Context mCon, boolean tencent) {
		if (mCon != null) {
			SharedPreferences settings = mCon.getSharedPreferences(
					mConfig.SHARE_KEY, 0);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putBoolean(mConfig.TENCENT_WEIBO_KEY, tencent);
				} else {
					return;
				}
				editor.commit();
			}
		}
	}

	public static void saveSinaWeibo(Context mCon, boolean sina) {
		if (mCon != null) {
			SharedPreferences settings = mCon.getSharedPreferences(
					mConfig.SHARE_KEY, 0);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putBoolean(mConfig.SINA_WEIBO_KEY, sina);
				} else {
					return;
				}
				editor.commit();
			}
		}
	}

	/**
	 * Returns true for a null context but false when the key has never been saved.
	 */
	public static boolean getTencentWeibo(Context mCon) {
		boolean result = true;
		if (mCon != null) {

			SharedPreferences settings = mCon.getSharedPreferences(
					mConfig.SHARE_KEY, 0);

			if (settings != null) {

				result = settings.getBoolean(mConfig.TENCENT_WEIBO_KEY, false);

			}

		}

		return result;
	}

	/**
	 * Same defaults as getTencentWeibo: true without a context, false when the key is unset.
	 */
	public static boolean getSinaWeibo(Context mCon) {
		boolean result = true;
		if (mCon != null) {

			SharedPreferences settings = mCon.getSharedPreferences(
					mConfig.SHARE_KEY, 0);
			if (settings != null) {
				result = settings.getBoolean(mConfig.SINA_WEIBO_KEY, false);
			}

		}
		return result;
	}

}
