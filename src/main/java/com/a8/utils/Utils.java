/*
 * Static helpers for closing streams without throwing, turning Chinese text into pinyin, reading
 * phone identifiers and display metrics, and classifying the SIM carrier from the first five
 * digits of the IMSI. Four methods repeat the same prefix table, so a change to one must be copied
 * to the others. Formatting helpers clean phone numbers, shorten text and turn fen into yuan. The
 * rest wrap package metadata, soft keyboard control, background error reporting and receiver
 * removal, and most return early on a null context.
 */
package com.a8.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.a8.request.http.SendErrorModel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

public class Utils {
	
	public static boolean isSdk23() {
		return (new Integer(android.os.Build.VERSION.SDK).intValue() ) > 8;
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param stream
	 *            The stream to close.
	 */
	public static void closeQuietly(OutputStream stream) {
		if (stream != null) {
			try {

				// Flushing first pushes any buffered bytes out before the close. Failures are
				// swallowed, so the caller never learns whether the data was written.
				stream.flush();

				stream.close();

			} catch (Exception e) {
				// Do nothing.
			}
		}
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param stream
	 *            The stream to close.
	 */
	public static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {

				// Any exception from close is ignored, and a null stream does nothing.
				stream.close();

			} catch (Exception e) {
				// Do nothing.
			}
		}
	}

	public static String getSpell(String input) {
		StringBuffer output = new StringBuffer();
		// Null or empty input gives an empty string, not null.
		if (null == input || "".equals(input)) {
			return output.toString();
		}

		char[] cc = input.toCharArray();

		for (int i = 0; i < cc.length; i++) {
			// Each character is converted on its own. Only the target of the first token is kept,
			// and a character that yields no tokens adds nothing to the result.
			ArrayList<HanziToPinyin.Token> mArrayList = HanziToPinyin.getInstance().get(
					String.valueOf(cc[i]));
			if (mArrayList.size() > 0) {
				String n = mArrayList.get(0).target;
				output.append(n);
			}
		}

		return output.toString();
	}
	
	/**
	 * 获取屏幕大小
	 * 
	 * @param activity
	 * 
	 * @return DisplayMetrics 屏幕大小
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity){
		DisplayMetrics metric =   new DisplayMetrics(); 
		// Fills the metrics of the activity's default display; the activity must be non-null.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric;
	}
	
	/**
	 * 获取手机号
	 * 
	 * @param context
	 * @return String 手机号
	 */
	public static String getPhoneNum(Context context) {
		if (context == null)
			return null;
		TelephonyManager phoneMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = phoneMgr.getLine1Number(); // 取出MSISDN，很可能为空
		// Separators and dial prefixes are stripped first. Anything not exactly 11 characters long
		// is then reported as null, so callers see either an 11-character number or null.
		phoneNum = dealPhoneNum(phoneNum);

		if (phoneNum != null && phoneNum.length() != 11)
			phoneNum = null;
		return phoneNum;
	
	}

	/**
	 * 获取IMSI号
	 * 
	 * @param context
	 * @return String IMSI号
	 */
	public static String getImsi(Context context) {
		if (context == null)
			return null;
		TelephonyManager phoneMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = phoneMgr.getSubscriberId(); // 取出IMSI号

		return imsi;
	}

	/**
	 * 获取IMEI号
	 * 
	 * @param context
	 * @return String IMEI号
	 */
	public static String getImei(Context context) {
		if (context == null)
			return null;
		TelephonyManager phoneMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = phoneMgr.getDeviceId(); // 取出IMEI号

		return imei;
	}

	/**
	 * 获取运营商名称
	 * 
	 * @param imsi
	 * @return String 运营商名称，无法识别时为“无效卡”
	 */
	public static String getProviderName(String imsi) {
		// This is returned unchanged when the IMSI is null or starts with none of the known
		// prefixes.
		String ProvidersName = "无效卡";

		// IMSI号前面3位460是国家，紧接着后面2位是运营商代码
		// 00、02、07 中国移动
		// 01 中国联通
		// 03 中国电信

		if (imsi == null) {
			return ProvidersName;
		}

		String providersNumber = ProvidersName;
		// Only the first five digits decide the name; the rest of the IMSI is not checked.
		if (imsi.startsWith("46000") || imsi.startsWith("46002")
				|| imsi.startsWith("46007")) {
			providersNumber = "中国移动";
		} else if (imsi.startsWith("46001")) {
			providersNumber = "中国联通";
		} else if (imsi.startsWith("46003")) {
			providersNumber = "中国电信";
		}
		return providersNumber;
	}
	
	
	/**
	 * 获取运营商标志
	 * 
	 * @param context
	 * @return	String 运营商标志 m中国移动，u中国联通，t中国电信，n未获取到
	 */
	public static String getProviderFlag(Context context) {
		// Stays "n" when the IMSI is null or unrecognised. The prefix rules match getProviderName
		// and the isChina* checks.
		String providersFlag = "n";

		String imsi = getImsi(context);
		// IMSI号前面3位460是国家，紧接着后面2位是运营商代码
		// 00、02、07 中国移动
		// 01 中国联通
		// 03 中国电信

		if (imsi == null) {
			return providersFlag;
		}

		if (imsi.startsWith("46000") || imsi.startsWith("46002")
				|| imsi.startsWith("46007")) {
			providersFlag = "m";
		} else if (imsi.startsWith("46001")) {
			providersFlag = "u";
		} else if (imsi.startsWith("46003")) {
			providersFlag = "t";
		}
		return providersFlag;
	}


	public static boolean isChinaMobile(String imsi) {
		// A null IMSI gives false here and in the two checks below, so they can take getImsi's
		// result directly.
		boolean isChinaMoible = false;
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")
					|| imsi.startsWith("46007")) {
				isChinaMoible = true;
			}
		}
		return isChinaMoible;
	}

	public static boolean isChinaTel(String imsi) {
		boolean isChinaTel = false;
		if (imsi != null) {
			if (imsi.startsWith("46003")) {
				isChinaTel = true;
			}
		}
		return isChinaTel;
	}

	public static boolean isChinaUnicom(String imsi) {
		boolean isChinaUnicom = false;
		if (imsi != null) {
			if (imsi.startsWith("46001")) {
				isChinaUnicom = true;
			}
		}
		return isChinaUnicom;
	}

	public static boolean isSDCardReady() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 查询SD卡路径
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 查询应用下文件目录
	 */
	public static String getApplicationFilesPath(Context context) {
		return context.getFilesDir().getPath();
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param context
	 * @param edit
	 *            当前焦点的EditText
	 */
	public static void hideSoftInput(Context context, EditText edit) {
		if (context == null || edit == null)
			return;
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
	
	/**
	 * 弹出软键盘
	 * 
	 * @param context
	 * @param edit
	 *            当前焦点的EditText
	 */
	public static void showSoftInput(Context context, EditText edit) {
		if (context == null || edit == null)
			return;
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);
	}

	/**
	 * 处理号码字符串 并且返回处理后的号码字符串
	 * 
	 * 处理方法： 去掉 “ ”和“-”，并删除+86，17951，12593，10193，17911等前缀
	 */
	public static String dealPhoneNum(String phoneNum) {
		if (phoneNum == null)
			return null;

		phoneNum = phoneNum.replaceAll(" ", "");
		phoneNum = phoneNum.replaceAll("-", "");

		// The length checks keep a bare prefix such as "+86" from becoming an empty string. For
		// example, "+8617951" followed by 11 digits loses "+86", then "17951", leaving the 11
		// digits.
		if (phoneNum.indexOf("+86") == 0 && phoneNum.length() > 3)
			phoneNum = phoneNum.substring(3);
		// The else-if chain removes at most one of these five-digit prefixes, after any +86 has
		// already been removed.
		if (phoneNum.indexOf("17951") == 0 && phoneNum.length() > 5)
			phoneNum = phoneNum.substring(5);
		else if (phoneNum.indexOf("12593") == 0 && phoneNum.length() > 5)
			phoneNum = phoneNum.substring(5);
		else if (phoneNum.indexOf("10193") == 0 && phoneNum.length() > 5)
			phoneNum = phoneNum.substring(5);
		else if (phoneNum.indexOf("17911") == 0 && phoneNum.length() > 5)
			phoneNum = phoneNum.substring(5);
		return phoneNum;
	}
	
	/**
	 * 处理长字符串 并且返回处理后的字符串
	 * 
	 * 处理方法： 大于最大长度时，截取前面的部分，并在后面添加“...”
	 */
	public static String dealText(String text, int maxLength) {
		if (text == null)
			return null;

		// With maxLength 10, a 15-character text keeps its first 6 characters plus "...", 9
		// characters in all. Text no longer than maxLength is returned unchanged.
		if (maxLength - 2 > 0 && text.length() > maxLength) {
			text = text.substring(0, maxLength - 4);
			text = text + "...";
		}
		return text;
	}

	/**
	 * The price is in fen; whole yuan show without decimals, so 150 gives "1.5" and 200 gives "2".
	 */
	public static String dealPrice(int price) {
		return price % 100 == 0 ? String.valueOf(price / 100) : String.valueOf(price / 100.0);
	}

	public static String dealToneValidDay(String toneValidDay) {
		if (toneValidDay == null) {
			// A null value is replaced by a fixed default date string.
			toneValidDay = "2015-01-30";
		} else {
			// Otherwise only the first 10 characters are kept, and anything after the tenth is
			// dropped. Shorter strings are returned whole.
			toneValidDay = toneValidDay.substring(0,
					Math.min(10, toneValidDay.length()));
		}
		return toneValidDay;
	}

	// 获取时间模式，比如false显示是12小时格式，否则是24小时格式
	public static boolean is24(Context context) {
		if (context != null) {
			String time_12_24 = Settings.System.getString(
					context.getContentResolver(),
					Settings.System.TIME_12_24);
			// A missing setting reads as null and so reports 12-hour format, while a null context
			// defaults to 24-hour.
			return "24".equals(time_12_24);
		}
		return true;
	}

	/**
	 * 获取TitleBar高度
	 * 
	 * @param activity
	 * @return TitleBar高度
	 */
	public static int getTitleBarHight(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return 0;
		}
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Returns the top edge of the window's visible display frame in pixels; a null or
		// finishing activity gives 0.
		return frame.top;
	}

	/**
	 * Loads the properties from a properties file.
	 * 
	 * @return the properties, or empty properties list if the file could not be
	 *         found.
	 */
	public static Properties loadProperties(Context context) {
		Properties props = new Properties();
		if (context != null) {
			String configFileName;
			// The two literals never match, so the file name is always "androidpn".
			if ("c".equals("z")) {
				configFileName = "androidpn_test";
			} else {
				configFileName = "androidpn";
			}
			try {
				// getIdentifier returns 0 when no raw resource has that name, and opening resource
				// 0 throws. The catch turns that into an empty Properties.
				int id = context.getResources().getIdentifier(configFileName,
						"raw", context.getPackageName());
				props.load(context.getResources().openRawResource(id));
			} catch (Exception e) {
				Log.e("loadProperties", "Could not find the properties file.", e);
			}
		}
		return props;
	}

	public static String getVersionName(Context context) throws Exception {
		// Returns null for a null context; a failed package lookup is thrown to the caller.
		if (context == null) {
			return null;
		}
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// 0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * 获取应用程序meta中UMENG_CHANNEL的value
	 * 
	 * @param context
	 * @throws Exception
	 */
	public static String getUmengChannel(Context context) throws Exception {
		if (context == null) {
			return null;
		}
		ApplicationInfo appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
		// Reads the UMENG_CHANNEL entry from the application's manifest meta-data; a missing entry
		// gives null.
		String meta_value = appInfo.metaData.getString("UMENG_CHANNEL");
		return meta_value;
	}
	
	public static boolean isActivityAvailable(Activity activity){
		return activity != null && !activity.isFinishing();
	}
	
	public synchronized static void sendError(final Context context, final String errorCode) {
		// A null context or an empty code sends nothing.
		if (context == null || StringUtils.isEmpty(errorCode)) {
			return;
		}
		// The request runs on a new thread, so the caller is not blocked. synchronized only covers
		// creating and starting that thread, and no result or failure comes back.
		Thread errorThread = new Thread() {
			@Override
			public void run() {
				SendErrorModel errorModel = new SendErrorModel(context,
						errorCode);
				errorModel.postRequest();
			}

		};
		errorThread.start();
	}

	/**
	 * 取消注册的广播接收者
	 * 
	 * @param context
	 * @param receiver
	 */
	public synchronized static void unregisterReceiver(Context context,
			BroadcastReceiver receiver) {
		if (context == null || receiver == null)
			return;

		// Unregistering a receiver that is not registered throws, so the exception is swallowed to
		// make repeated calls harmless.
		try {
			context.unregisterReceiver(receiver);
		}  catch (Exception e) {
			// Do nothing.
		}
	}
}
