package android.telephony;

import android.app.PendingIntent;

/**
 * Stand-in for the Qualcomm dual-SIM device class android.telephony.MSimSmsManager, which
 * android-all does not hold. This host has one radio: every slot sends through the ordinary
 * SmsManager; the last argument is ignored.
 */
public class MSimSmsManager {
	private static final MSimSmsManager INSTANCE = new MSimSmsManager();

	private MSimSmsManager() {
	}

	public static MSimSmsManager getDefault() {
		return INSTANCE;
	}

	public void sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent, int subscription, int flags) {
		SmsManager.getDefault().sendTextMessage(destinationAddress, scAddress, text, sentIntent,
				deliveryIntent);
	}
}
