package com.qc.cmsc.cmmusic.init;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

/**
 * The network and SIM state the SDK init needs.
 */
public class QCNetMode {

	/**
	 * The current network as one of Constants.WIFI, CMWAP, CMNET (by the mobile APN) or OTHER;
	 * "" when there is no connected network.
	 */
	public static String WIFIorMOBILE(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return Constants.WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
			String apn = info.getExtraInfo().toLowerCase();
			if (apn.contains(Constants.CMWAP)) {
				return Constants.CMWAP;
			}
			if (apn.contains(Constants.CMNET)) {
				return Constants.CMNET;
			}
		}
		return Constants.OTHER;
	}

	/** Whether a SIM is present in slot which. */
	public static boolean simInserted(Context context, int which) {
		int state = getMSim(context).getSimState(which);
		return state != TelephonyManager.SIM_STATE_ABSENT
				&& state != TelephonyManager.SIM_STATE_UNKNOWN;
	}

	/** The slot whose SIM carries mobile data. */
	public static int simWhichConnected(Context context) {
		return getMSim(context).getPreferredDataSubscription();
	}

	private static MSimTelephonyManager getMSim(Context context) {
		Object service = context.getSystemService("phone_msim");
		return service instanceof MSimTelephonyManager ? (MSimTelephonyManager) service
				: new MSimTelephonyManager(context);
	}
}
