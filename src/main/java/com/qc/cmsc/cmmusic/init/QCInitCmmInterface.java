package com.qc.cmsc.cmmusic.init;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class QCInitCmmInterface {

	/**
	 * Uses the dual-SIM implementation when the MSim classes exist, otherwise
	 * falls back to the single-SIM one; returns false on any error.
	 */
	public static boolean initCheck(Context context){
		boolean re=false;
		
		try{
			Class.forName("android.telephony.MSimSmsManager");
			Class.forName("android.telephony.MSimTelephonyManager");
			Log.i("SDK_LW_CMM", "check geminiqc 22");
			re = QCInitCmm3.initCheck(context);
		}catch(Exception ex){
			Log.i("SDK_LW_CMM", "check 11");
			try {
				re = InitCmm1.initCheck(context);
			} catch (Exception e) {
				Log.i("SDK_LW_CMM", "check 11 exception");
			}
		}
		return re;
	}
	public static Hashtable initCmmEnv(Context context){
		Hashtable re;
		try{
			Class.forName("android.telephony.MSimSmsManager");
			Class.forName("android.telephony.MSimTelephonyManager");
			Log.i("SDK_LW_CMM", "init geminiqc 22");
			re = QCInitCmm3.initCmm(context);
		}catch(Exception ex){
			Log.i("SDK_LW_CMM", "init 11");
			try {
				re = InitCmm1.initCmm(context);
			} catch (Exception e) {
				Log.i("SDK_LW_CMM", "init 11 exception");
				re=new Hashtable();
				re.put("code", "-1");
				re.put("desc", "未知错误1");
			}
		}
		return re;
	}
}
