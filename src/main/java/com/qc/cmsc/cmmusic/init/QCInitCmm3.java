package com.qc.cmsc.cmmusic.init;

import android.content.Context;
import android.os.Build;
import android.telephony.MSimSmsManager;
import android.telephony.MSimTelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Hashtable;

public class QCInitCmm3 {

	protected static int counter = 0;// 变量terminate loop
	protected static boolean flag = false;// 标记dead cycle terminate

	protected static Hashtable init1(Context context, String imsi_0,
			String imsi_1)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Hashtable<String, String> resMap = new Hashtable<String, String>();

		if (!"".equals(imsi_0)) {
			if (!"".equals(imsi_1)) {
				Log.i("SDK_LW_CMM", "sim sim");
				resMap = init15(context, imsi_0, 0);
				Hashtable<String, String> resMap2 = init15(context, imsi_1, 1);

				Log.i("SDK_LW_CMM", "code-0:"+resMap.get("code"));
				Log.i("SDK_LW_CMM", "code-1:"+resMap2.get("code"));
				// the first SIM wins if it succeeded, otherwise fall back to the second
				if (!"0".equals(resMap.get("code"))) {
					if ("0".equals(resMap2.get("code"))) {
						resMap = resMap2;
					}else{
						resMap = new Hashtable<String, String>();
						resMap.put("code", "-1");
						resMap.put("desc", "未知错误1");
					}
				}
			} else {
				Log.i("SDK_LW_CMM", "sim null");
				resMap = init15(context, imsi_0, 0);
			}
		} else {
			if (!"".equals(imsi_1)) {
				Log.i("SDK_LW_CMM", "null sim");
				resMap = init15(context, imsi_1, 1);
			} else {
				Log.i("SDK_LW_CMM", "null null");
				resMap.put("code", "4");
				resMap.put("desc", "无sim卡");
			}
		}
		return resMap;
	}

	protected static Hashtable init15(Context context, String subscriberId,
			int which) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {

		String mnc = subscriberId.substring(3, 5);

		Hashtable<String, String> resMap = new Hashtable<String, String>();

		if (!("00".equals(mnc)) && !("02".equals(mnc))
				&& !("07".equals(mnc))) {
			resMap.put("code", "3");
			resMap.put("desc", "非中国移动SIM卡");
		} else {
			File si_o = null;
			if (which == 0) {
				si_o = new File("/data/data/"
						+ GetAppInfo.getPackageName(context)
						+ "/cmsc0.si");
			}
			File si_1 = null;
			if (which == 1) {
				si_1 = new File("/data/data/"
						+ GetAppInfo.getPackageName(context)
						+ "/cmsc1.si");
			}
			File si = null;
			si = si_o == null ? si_1 : si_o;

			if (si.exists()) {
				String tmp = XZip.fromZIP(context, which);
				if (!(GetAppInfo.getIMSI(subscriberId)).equals(tmp)) {
					Log.i("SDK_LW_CMM", "difference file");
					Log.i("SDK_LW_CMM", "sim is changed, initiating");
					resMap = init2(context, subscriberId, which);
					if ("0".equals(resMap.get("code"))) {
						XZip.toZIP(context,
								GetAppInfo.getIMSI(subscriberId), which);
						Log.i("SDK_LW_CMM", "init success");
					}

				} else {
					Log.i("SDK_LW_CMM", "the same file");
					Log.i("SDK_LW_CMM", "init success");
					resMap.put("code", "0");
					resMap.put("desc", "初始化成功");
				}
			} else {

				String netMode = QCNetMode.WIFIorMOBILE(context);
				String tional = "http://203.0.113.10:90/wapServer/checksmsinitreturn";
				resMap = httpUrlConnection(
						context, netMode, tional, subscriberId);

				if ("0".equals(resMap.get("code"))) {
					Log.i("SDK_LW_CMM", "server heve pid");
					XZip.toZIP(context,
							GetAppInfo.getIMSI(subscriberId), which);
				} else {
					Log.i("SDK_LW_CMM", "server heve no pid, initiating");
					resMap = init2(context, subscriberId, which);
					if ("0".equals(resMap.get("code"))) {
						XZip.toZIP(context,
								GetAppInfo.getIMSI(subscriberId), which);
						Log.i("SDK_LW_CMM", "init success");
					}
				}
			}
		}
		return resMap;
	}

	protected static Hashtable init2(Context context, String subscriberId,
			int which) throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		String netmode = "";
		netmode = QCNetMode.WIFIorMOBILE(context);
		Hashtable<String, String> resMap = new Hashtable<String, String>();

		if (Constants.CMWAP.equals(netmode)) {
			if (QCNetMode.simWhichConnected(context) == which) {
				Log.i("SDK_LW_CMM", "netmode cmwap on_" + which);
				resMap = initCMWAP(context, netmode, subscriberId);
			} else {
				Log.i("SDK_LW_CMM", "netmode cmwap");
				resMap = initSMS(context, netmode, subscriberId, which);
			}
		} else if (Constants.CMNET.equals(netmode)
				|| Constants.WIFI.equals(netmode)
				|| Constants.OTHER.equals(netmode)) {
			Log.i("SDK_LW_CMM", "netmode cmnet wifi other");
			resMap = initSMS(context, netmode, subscriberId, which);
		} else {
			Log.i("SDK_LW_CMM", "netmode--" + netmode);

			resMap.put("code", "2");
			resMap.put("desc", "请检查网络连接");
		}
		return resMap;
	}

	protected static boolean initCheck(Context context)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {

		MSimTelephonyManager tm = (MSimTelephonyManager) context
				.getSystemService("phone_msim");

		boolean flag = false;
		boolean sim0 = QCNetMode.simInserted(context, 0);
		boolean sim1 = QCNetMode.simInserted(context, 1);
		String mnc = "";
		Log.i("SDK_LW_CMM", "isInserted sim0:"+sim0+"_sim1:"+sim1);
		if (sim0 || sim1) {
			boolean flag_0 = false;
			String imsi_0 = "";
			boolean flag_1 = false;
			String imsi_1 = "";
			int if_0 = 0;
			int if_1 = 0;

			if (sim0) {
				Method method = MSimTelephonyManager.class.getMethod(
						"getSubscriberId", Integer.class);
				imsi_0 = (String) method.invoke(tm, 0);
				if (imsi_0 != null) {
					mnc = imsi_0.substring(3, 5);
				}
				if ("00".equals(mnc) || "02".equals(mnc)
						|| "07".equals(mnc)) {
					if_0 = 1;
					Log.i("SDK_LW_CMM", "initCheck sim0_imsi:" + imsi_0);
				} else {
					imsi_0 = "";
				}
			}
			if (sim1) {
				Method method = MSimTelephonyManager.class.getMethod(
						"getSubscriberId", Integer.class);
				imsi_1 = (String) method.invoke(tm, 1);
				if (imsi_1 != null) {
					mnc = imsi_1.substring(3, 5);
				}
				if ("00".equals(mnc) || "02".equals(mnc)
						|| "07".equals(mnc)) {
					if_1 = 1;
					Log.i("SDK_LW_CMM", "initCheck sim1_imsi:" + imsi_1);
				} else {
					imsi_1 = "";
				}
			}
			if ((if_0 == 1) || (if_1 == 1)) {
				Log.i("SDK_LW_CMM", "which_0" + ";imsi:" + imsi_0);
				flag_0 = initCheck1(context, 0, imsi_0);
				Log.i("SDK_LW_CMM", "which_" + if_1 + ";imsi:" + imsi_1);
				flag_1 = initCheck1(context, if_1, imsi_1);
				Log.i("SDK_LW_CMM", "initCheck result: sim0_" + flag_0
						+ "-----sim1_" + flag_1);
				flag = (flag_0) || (flag_1);
			} else {
				Log.i("SDK_LW_CMM", "no CM_SIM");
			}
		}
		return flag;
	}

	protected static boolean initCheck1(Context context, int which,
			String subscriberId) {
		boolean flag = false;
		// 检验是否有pid

		if (!"".equals(subscriberId)) {
		File si_0 = null;
		if (which == 0) {
			si_0 = new File("/data/data/"
					+ GetAppInfo.getPackageName(context) + "/cmsc0.si");
		} else {
			si_0 = new File("/data/data/"
					+ GetAppInfo.getPackageName(context) + "/cmsc1.si");
		}

		if (si_0.exists()) {
			String tmp_0 = XZip.fromZIP(context, which);
			if (!(GetAppInfo.getIMSI(subscriberId)).equals(tmp_0)) {
				Log.i("SDK_LW_CMM", "sim is changed");
			} else {
				Log.i("SDK_LW_CMM", "not need initialize ...");
				flag = true;
			}
		} else {
			// check server pid

			String netMode = QCNetMode.WIFIorMOBILE(context);
			String tional = "http://203.0.113.10:90/wapServer/checksmsinitreturn";
			Hashtable<String, String> servertip = httpUrlConnection(
					context, netMode, tional, subscriberId);

			if ("0".equals(servertip.get("code"))) {
				XZip.toZIP(context,
						GetAppInfo.getIMSI(subscriberId), which);
				Log.i("SDK_LW_CMM", "server have pid");
				flag = true;
			} else {
				Log.i("SDK_LW_CMM", "server have no pid");
			}
		}
		}
		return flag;
	}

	protected static Hashtable initCmm(Context context)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		String deviceModel = Build.MODEL;
		String release = Build.VERSION.RELEASE;

		MSimTelephonyManager tm = (MSimTelephonyManager) context
				.getSystemService("phone_msim");

		Method method0 = MSimTelephonyManager.class.getMethod("getDeviceId");
		String deviceID = (String) method0.invoke(tm);

		boolean sim0 = QCNetMode.simInserted(context, 0);
		boolean sim1 = QCNetMode.simInserted(context, 1);
		String subscriberId_0 = "";
		String subscriberId_1 = "";
		if (sim0) {
			Method method1 = MSimTelephonyManager.class.getMethod(
					"getSubscriberId", Integer.class);
			subscriberId_0 = (String) method1.invoke(tm, 0);
			if (subscriberId_0 == null) {
				Log.i("SDK_LW_CMM", "sim1 exist, but null");
				subscriberId_0 = "";
			}
		}
		if (sim1) {
			Method method1 = MSimTelephonyManager.class.getMethod(
					"getSubscriberId", Integer.class);
			subscriberId_1 = (String) method1.invoke(tm, 1);
			if (subscriberId_1 == null) {
				Log.i("SDK_LW_CMM", "sim2 exist, but null");
				subscriberId_1 = "";
			}
		}

		Log.i("SDK_LW_CMM",
				"===========CMO_S_lightweight_doublesim Version_1.0.0_20130218.sc===========");

		Log.i("SDK_LW_CMM", "initCmm calling");
		Log.i("SDK_LW_CMM",
				"appID=" + GetAppInfo.getAppid(context));
		Log.i("SDK_LW_CMM", "devicemodel=" + deviceModel + ", deviceID="
				+ deviceID + ", release=" + release + ", subscriberID="
						+ subscriberId_0 + "_" + subscriberId_1);
		if ("sdk".equals(deviceModel)) {
			Log.i("SDK_LW_CMM", "google_sdk...模拟器运行...not apn setting");
		}

		Hashtable<String, String> resMap = new Hashtable<String, String>();
		if ("".equals(subscriberId_0) && "".equals(subscriberId_1)) {
			resMap.put("code", "4");
			resMap.put("desc", "无SIM卡");
		} else {
			resMap = init1(context, subscriberId_0, subscriberId_1);
		}
		return resMap;
	}

	protected static Hashtable initCMWAP(Context context, String netMode,
			String subscriberId) {
		String tional = "http://203.0.113.10:90/wapServer/wapinit2";
		return httpUrlConnectionwap(context, netMode, tional, subscriberId);
	}

	protected static Hashtable initSMS(Context context, String netMode,
			String subscriberId, int which) {
		String sendDestination = "10690000000";
		String sendContent = "CMO_S=" + GetAppInfo.getIMSI(subscriberId);

		// 发送短信
		MSimSmsManager smsMgr = MSimSmsManager.getDefault();
		smsMgr.sendTextMessage(sendDestination, null, sendContent, null,
				null, which, 0);

		Log.i("SDK_LW_CMM", "sendSMS sleep");
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Log.e("SDK_LW_CMM", e.getMessage(), e);
		}

		// init status
		flag = false;
		counter = 0;

		// 查询服务器
		String tional = "http://203.0.113.10:90/wapServer/checksmsinitreturn";
		Hashtable<String, String> servertip = new Hashtable<String, String>();
		while (!flag) {
			counter++;
			Log.i("SDK_LW_CMM", "initSMS " + counter);

			servertip = httpUrlConnection(context, netMode, tional,
					subscriberId);

			if ("0".equals(servertip.get("code"))) {
				flag = true;
				break;
			} else if (counter >= 10) {
				flag = true;
				break;
			}
		}

		return servertip;
	}

	protected static Hashtable httpUrlConnection(Context context,
			String netMode, String tional, String subscriberId) {
		Hashtable<String, String> ht = new Hashtable<String, String>();

		String retXml = "";
		try {
			Log.i("SDK_LW_CMM", "url------------" + tional);
			URL url = new URL(tional);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			StringBuilder sb = new StringBuilder();

			sb.append("OEPAUTH ");
			sb.append("realm=\"OEP\",");
			sb.append("IMSI=\"").append(
					GetAppInfo.getIMSI(subscriberId)).append("\",");
			sb.append("appID=\"").append(
					GetAppInfo.getAppid(context)).append("\",");
			sb.append("pubKey=\"").append(
					GetAppInfo.getSign(context)).append("\",");
			sb.append("netMode=\"").append(netMode).append("\",");
			sb.append("packageName=\"").append(
					GetAppInfo.getPackageName(context)).append("\",");
			sb.append("version=\"").append(
					GetAppInfo.getSDKVersion()).append("\"");

			conn.addRequestProperty("Authorization", sb.toString());

			String msg = "<?xml version='1.0' encoding='UTF-8'?><request><request>";
			// 将要上传的内容做成一个byte数组
			byte[] bypes = msg.getBytes("UTF-8");
			// 设置请求体的长度
			conn.setRequestProperty("Content-length", "" + bypes.length);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			// 往服务器里面发送数据
			OutputStream outStream = conn.getOutputStream();
			outStream.write(bypes);
			outStream.flush();
			int responseCode = conn.getResponseCode();
			Log.i("SDK_LW_CMM", "-----" + responseCode);

			if (200 == responseCode) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = -1;
				byte[] buf = new byte[1024];
				InputStream inStream = conn.getInputStream();
				while ((len = inStream.read(buf, 0, buf.length)) != -1) {
					baos.write(buf, 0, len);
				}
				retXml = new String(baos.toByteArray(), "UTF-8");

				String result = PullXMLTool
						.pull2Result(PullXMLTool
								.byte2InputStream(retXml.getBytes("UTF-8")));
				String resultDesc = PullXMLTool
						.pull2ResultDesc(PullXMLTool
								.byte2InputStream(retXml.getBytes("UTF-8")));

				ht.put("code", result);
				ht.put("desc", resultDesc);
			}
		} catch (Exception e) {
			Log.e("SDK_LW_CMM", e.getMessage(), e);
			ht.put("code", "-2");
			ht.put("desc", "connection timeout and so on");
		}

		return ht;
	}

	
	protected static Hashtable httpUrlConnectionwap(Context context,
			String netMode, String tional, String subscriberId) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		
		String routerInfo="10.0.0.172";//代理
		int port=80;
		Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP,new InetSocketAddress(routerInfo,port));
		
		
		String retXml = "";
		try {
			Log.i("SDK_LW_CMM", "url------------" + tional);
			URL url = new URL(tional);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			StringBuilder sb = new StringBuilder();

			sb.append("OEPAUTH ");
			sb.append("realm=\"OEP\",");
			sb.append("IMSI=\"").append(
					GetAppInfo.getIMSI(subscriberId)).append("\",");
			sb.append("appID=\"").append(
					GetAppInfo.getAppid(context)).append("\",");
			sb.append("pubKey=\"").append(
					GetAppInfo.getSign(context)).append("\",");
			sb.append("netMode=\"").append(netMode).append("\",");
			sb.append("packageName=\"").append(
					GetAppInfo.getPackageName(context)).append("\",");
			sb.append("version=\"").append(
					GetAppInfo.getSDKVersion()).append("\"");

			conn.addRequestProperty("Authorization", sb.toString());

			String msg = "<?xml version='1.0' encoding='UTF-8'?><request><request>";
			// 将要上传的内容做成一个byte数组
			byte[] bypes = msg.getBytes("UTF-8");
			// 设置请求体的长度
			conn.setRequestProperty("Content-length", "" + bypes.length);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			// 往服务器里面发送数据
			OutputStream outStream = conn.getOutputStream();
			outStream.write(bypes);
			outStream.flush();
			int responseCode = conn.getResponseCode();
			Log.i("SDK_LW_CMM", "-----" + responseCode);

			if (200 == responseCode) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = -1;
				byte[] buf = new byte[1024];
				InputStream inStream = conn.getInputStream();
				while ((len = inStream.read(buf, 0, buf.length)) != -1) {
					baos.write(buf, 0, len);
				}
				retXml = new String(baos.toByteArray(), "UTF-8");

				String result = PullXMLTool
						.pull2Result(PullXMLTool
								.byte2InputStream(retXml.getBytes("UTF-8")));
				String resultDesc = PullXMLTool
						.pull2ResultDesc(PullXMLTool
								.byte2InputStream(retXml.getBytes("UTF-8")));
				
				ht.put("code", result);
				ht.put("desc", resultDesc);
			} 
		} catch (Exception e) {
			Log.e("SDK_LW_CMM", e.getMessage(), e);
			ht.put("code", "-2");
			ht.put("desc", "connection timeout and so on");
		}

		return ht;
	}
}
