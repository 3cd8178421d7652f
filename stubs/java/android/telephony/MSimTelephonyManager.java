package android.telephony;

import android.content.Context;

/**
 * Stand-in for the Qualcomm dual-SIM device class android.telephony.MSimTelephonyManager (the
 * "phone_msim" system service), which android-all does not hold. This host has one SIM: slot 0 is
 * read from the ordinary TelephonyManager, slot 1 is empty.
 */
public class MSimTelephonyManager {
	private final TelephonyManager telephonyManager;

	public MSimTelephonyManager(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getDeviceId() {
		return telephonyManager.getDeviceId();
	}

	public String getSubscriberId(Integer subscription) {
		return subscription != null && subscription.intValue() == 0 ? telephonyManager
				.getSubscriberId() : null;
	}

	public int getSimState(int slot) {
		return slot == 0 ? telephonyManager.getSimState() : TelephonyManager.SIM_STATE_ABSENT;
	}

	/** The slot that carries mobile data: the only one. */
	public int getPreferredDataSubscription() {
		return 0;
	}
}
