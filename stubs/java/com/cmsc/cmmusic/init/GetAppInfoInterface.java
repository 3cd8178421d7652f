package com.cmsc.cmmusic.init;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.qc.cmsc.cmmusic.init.GetAppInfo;
import com.qc.cmsc.cmmusic.init.QCNetMode;

/**
 * Stand-in for the China Mobile music SDK's app-info helper
 * (com.cmsc.cmmusic.init.GetAppInfoInterface); it hands on to the project's own copy of the SDK
 * init under com.qc.cmsc.cmmusic.init.
 */
public class GetAppInfoInterface {

	/** The hashed IMSI of the phone's SIM, as the SDK init sends it. */
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return GetAppInfo.getIMSI(tm == null ? null : tm.getSubscriberId());
	}

	public static String getNetMode(Context context) {
		return QCNetMode.WIFIorMOBILE(context);
	}

	public static String getPackageName(Context context) {
		return GetAppInfo.getPackageName(context);
	}

	public static String getSDKVersion() {
		return GetAppInfo.getSDKVersion();
	}
}
