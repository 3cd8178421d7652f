/*
 * Reads and sets the phone's ringer mode and its ringer and notification vibrate settings through
 * AudioManager, using "on" and "off" strings for ring and vibrate. It also reads and sets the
 * airplane mode system setting. setRingVibrateState fills any empty switch from the current state
 * via isRingSwitchOn or isVibrateSwitchOn, then dispatches to one of four helpers. Each helper
 * checks the current mode first and changes nothing if it already matches. getProfileName maps
 * either a ring/vibrate pair or the live ringer mode to a Chinese profile label.
 */
package com.a8.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * 情景模式相关工具类
 *
 */
public class ProfileUtils {
	/**
	 * Values other than "on" and "off" match no branch and leave settings unchanged; e.g. ring ""
	 * with the phone in vibrate mode becomes "off", and with vibrate "on" that selects vibrate().
	 */
	public static void setRingVibrateState(Context context, String ring, String vibrate) {
		if (context == null) {
			return;
		}
		if (StringUtils.isEmpty(ring)) {
			if (isRingSwitchOn(context)) {
				ring = "on";
			} else {
				ring = "off";
			}
		}
		if (StringUtils.isEmpty(vibrate)) {
			if (isVibrateSwitchOn(context)) {
				vibrate = "on";
			} else {
				vibrate = "off";
			}
		}
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if ("off".equals(ring) && "off".equals(vibrate)) {
			silent(audio);
		} else if ("on".equals(ring) && "off".equals(vibrate)) {
			ring(audio);
		} else if ("off".equals(ring) && "on".equals(vibrate)) {
			vibrate(context, audio); 
		} else if ("on".equals(ring) && "on".equals(vibrate)) {
			ringAndVibrate(context, audio);
		}
	}
	
	private static void ringAndVibrate(Context context, AudioManager audio) {
		// Skips when the ringer is already normal and set to vibrate; otherwise it sets normal
		// mode and turns vibration on for both ringer and notifications.
		if ( !(audio.getRingerMode () == AudioManager.RINGER_MODE_NORMAL && audio.shouldVibrate (AudioManager.VIBRATE_TYPE_RINGER))) {
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
			Vibrate(context, 200);
		}
	}
	
	private static void ring(AudioManager audio) {
		// Normal mode with no ringer vibration already matches, so nothing is changed.
		if (!(audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && !audio.shouldVibrate (AudioManager.VIBRATE_TYPE_RINGER))) {
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
		}
	}
	
	private static void vibrate(Context context, AudioManager audio) {
		// Only the ringer mode is compared, so the vibrate settings are left as they are when the
		// phone is already in vibrate mode.
		if (audio.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
			audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
			Vibrate(context, 200);
		}	
	}
	
	private static void silent(AudioManager audio) {
		// As with vibrate(), only the ringer mode is compared before changing anything.
		if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
		}
	}
	
	private static void Vibrate(Context context, long milliseconds) {
	}
	
	/**
	 * A null context or an unlisted ringer mode yields false; in normal mode the answer is
	 * shouldVibrate for the ringer.
	 */
	public static boolean isVibrateSwitchOn(Context context) {
		boolean isVibrateSwitchOn = false;
		if (context == null) {
			return isVibrateSwitchOn;
		}
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (audio.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				isVibrateSwitchOn = false;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				isVibrateSwitchOn = true;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				isVibrateSwitchOn = audio.shouldVibrate (AudioManager.VIBRATE_TYPE_RINGER);
				break;
		}
		return isVibrateSwitchOn;
	}
	
	public static boolean isRingSwitchOn(Context context) {
		// Starts true, so a null context or an unlisted ringer mode reports ring on; of the listed
		// modes only normal counts as ringing.
		boolean isRingSwitchOn = true;
		if (context == null) {
			return isRingSwitchOn;
		}
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (audio.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				isRingSwitchOn = false;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				isRingSwitchOn = false;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				isRingSwitchOn = true;
				break;
		}
		return isRingSwitchOn;
	}
	
	/**
	 * Writes AIRPLANE_MODE_ON as 1 or 0, then broadcasts ACTION_AIRPLANE_MODE_CHANGED with the
	 * boolean in the "state" extra; context must not be null.
	 */
	public static void setAirplaneModeOn(Context context, boolean enabling) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enabling ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", enabling);
        context.sendBroadcast(intent);
    }
	
	public static boolean getAirplaneMode(Context context) {
		// A missing setting defaults to 0, which reads as off.
		int isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		return isAirplaneMode == 1;
	}
	
	/**
	 * Any pair that matches none of the four combinations, including nulls, gets the ring label.
	 */
	public static String getProfileName(String ring, String vibrate) {
		String profileName = "响铃";
		if ("off".equals(ring) && "off".equals(vibrate)) {
			profileName = "静音";
		} else if ("on".equals(ring) && "off".equals(vibrate)) {
			profileName = "响铃";
		} else if ("off".equals(ring) && "on".equals(vibrate)) {
			profileName = "震动+静音";
		} else if ("on".equals(ring) && "on".equals(vibrate)) {
			profileName = "震动+响铃";
		}
		return profileName;
	}
	
	public static String getProfileName(Context context) {
		String profileName = "响铃";
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (audio.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				profileName = "静音";
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				profileName = "震动+静音";
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				// This local holds the shouldVibrate result: true selects the vibrate+ring label,
				// false the plain ring label.
				boolean isRingSwitchOn = audio.shouldVibrate (AudioManager.VIBRATE_TYPE_RINGER);
				if (isRingSwitchOn) {
					profileName = "震动+响铃";
				} else {
					profileName = "响铃";
				}
				break;
		}
		return profileName;
	}

	
}
