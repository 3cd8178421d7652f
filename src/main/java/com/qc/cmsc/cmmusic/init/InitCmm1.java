package com.qc.cmsc.cmmusic.init;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Hashtable;

/**
 * Single-SIM init, used by QCInitCmmInterface when the dual-SIM one cannot run. The same contract,
 * requests and stored file as QCInitCmm3 (slot 0): a Hashtable with "code" (0 ok, 2 no network,
 * 3 not a China Mobile SIM, 4 no SIM, -2 connection failed) and "desc". The init SMS goes through
 * the plain SmsManager.
 */
public class InitCmm1 {
	private static final String CHECK_URL = "http://203.0.113.10:90/wapServer/checksmsinitreturn";

	protected static boolean initCheck(Context context) {
		boolean flag = false;
		String subscriberId = getSubscriberId(context);
		if (!isChinaMobile(subscriberId)) {
			Log.i("SDK_LW_CMM", "no CM_SIM");
			return flag;
		}
		if (XZip.siFile(context, 0).exists()) {
			if (!(GetAppInfo.getIMSI(subscriberId)).equals(XZip.fromZIP(context, 0))) {
				Log.i("SDK_LW_CMM", "sim is changed");
			} else {
				Log.i("SDK_LW_CMM", "not need initialize ...");
				flag = true;
			}
		} else {
			// check server pid
			Hashtable<String, String> servertip = QCInitCmm3.httpUrlConnection(context,
					QCNetMode.WIFIorMOBILE(context), CHECK_URL, subscriberId);
			if ("0".equals(servertip.get("code"))) {
				XZip.toZIP(context, GetAppInfo.getIMSI(subscriberId), 0);
				Log.i("SDK_LW_CMM", "server have pid");
				flag = true;
			} else {
				Log.i("SDK_LW_CMM", "server have no pid");
			}
		}
		return flag;
	}

	protected static Hashtable initCmm(Context context) {
		String subscriberId = getSubscriberId(context);
		Log.i("SDK_LW_CMM", "initCmm calling, single sim, devicemodel=" + Build.MODEL
				+ ", release=" + Build.VERSION.RELEASE + ", subscriberID=" + subscriberId);

		Hashtable<String, String> resMap = new Hashtable<String, String>();
		if ("".equals(subscriberId)) {
			resMap.put("code", "4");
			resMap.put("desc", "无SIM卡");
		} else {
			resMap = init15(context, subscriberId);
		}
		return resMap;
	}

	private static Hashtable<String, String> init15(Context context, String subscriberId) {
		Hashtable<String, String> resMap = new Hashtable<String, String>();

		if (!isChinaMobile(subscriberId)) {
			resMap.put("code", "3");
			resMap.put("desc", "非中国移动SIM卡");
		} else if (XZip.siFile(context, 0).exists()) {
			if (!(GetAppInfo.getIMSI(subscriberId)).equals(XZip.fromZIP(context, 0))) {
				Log.i("SDK_LW_CMM", "sim is changed, initiating");
				resMap = init2(context, subscriberId);
				if ("0".equals(resMap.get("code"))) {
					XZip.toZIP(context, GetAppInfo.getIMSI(subscriberId), 0);
					Log.i("SDK_LW_CMM", "init success");
				}
			} else {
				Log.i("SDK_LW_CMM", "the same file");
				resMap.put("code", "0");
				resMap.put("desc", "初始化成功");
			}
		} else {
			resMap = QCInitCmm3.httpUrlConnection(context, QCNetMode.WIFIorMOBILE(context),
					CHECK_URL, subscriberId);
			if ("0".equals(resMap.get("code"))) {
				Log.i("SDK_LW_CMM", "server heve pid");
				XZip.toZIP(context, GetAppInfo.getIMSI(subscriberId), 0);
			} else {
				Log.i("SDK_LW_CMM", "server heve no pid, initiating");
				resMap = init2(context, subscriberId);
				if ("0".equals(resMap.get("code"))) {
					XZip.toZIP(context, GetAppInfo.getIMSI(subscriberId), 0);
					Log.i("SDK_LW_CMM", "init success");
				}
			}
		}
		return resMap;
	}

	private static Hashtable<String, String> init2(Context context, String subscriberId) {
		String netmode = QCNetMode.WIFIorMOBILE(context);
		Hashtable<String, String> resMap = new Hashtable<String, String>();

		if (Constants.CMWAP.equals(netmode)) {
			// the only SIM carries the data connection
			Log.i("SDK_LW_CMM", "netmode cmwap");
			resMap = QCInitCmm3.initCMWAP(context, netmode, subscriberId);
		} else if (Constants.CMNET.equals(netmode) || Constants.WIFI.equals(netmode)
				|| Constants.OTHER.equals(netmode)) {
			Log.i("SDK_LW_CMM", "netmode cmnet wifi other");
			resMap = initSMS(context, netmode, subscriberId);
		} else {
			Log.i("SDK_LW_CMM", "netmode--" + netmode);
			resMap.put("code", "2");
			resMap.put("desc", "请检查网络连接");
		}
		return resMap;
	}

	private static Hashtable<String, String> initSMS(Context context, String netMode,
			String subscriberId) {
		SmsManager.getDefault().sendTextMessage("10690000000", null,
				"CMO_S=" + GetAppInfo.getIMSI(subscriberId), null, null);

		Log.i("SDK_LW_CMM", "sendSMS sleep");
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Log.e("SDK_LW_CMM", e.getMessage(), e);
		}

		// 查询服务器, at most 10 times
		Hashtable<String, String> servertip = new Hashtable<String, String>();
		for (int counter = 1; counter <= 10; counter++) {
			Log.i("SDK_LW_CMM", "initSMS " + counter);
			servertip = QCInitCmm3.httpUrlConnection(context, netMode, CHECK_URL, subscriberId);
			if ("0".equals(servertip.get("code"))) {
				break;
			}
		}
		return servertip;
	}

	/** The SIM's IMSI, "" when there is none. */
	private static String getSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = tm == null ? null : tm.getSubscriberId();
		return subscriberId == null ? "" : subscriberId;
	}

	private static boolean isChinaMobile(String subscriberId) {
		if (subscriberId.length() < 5) {
			return false;
		}
		String mnc = subscriberId.substring(3, 5);
		return "00".equals(mnc) || "02".equals(mnc) || "07".equals(mnc);
	}
}
