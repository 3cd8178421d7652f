package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Umeng self-update SDK (com.umeng.update.UmengUpdateAgent). update() asks the
 * stand-in server (GET {urlHeader}stub/latest_version, urlHeader from res/raw/androidpn.properties)
 * for the newest version on a background thread, compares its versionName with the app's own,
 * and reports on the main thread: 0 newer version (UpdateResponse filled), 1 none, 2 no network,
 * 3 time-out or server unreachable. Nothing is downloaded.
 */
public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	private static final int TIMEOUT = 10000;

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	/** The listener in place when the answer arrives is the one called. */
	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Nothing is downloaded here, so the listener is not kept. */
	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}

	public static void update(final Context context) {
		if (context == null) {
			return;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final UpdateResponse[] response = new UpdateResponse[1];
				final int status = check(context, response);
				Log.i(TAG, "update status " + status);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						UmengUpdateListener listener = updateListener;
						if (listener != null) {
							listener.onUpdateReturned(status, response[0]);
						}
						if (status == 0 && updateAutoPopup) {
							showUpdateDialog(context, response[0]);
						}
					}
				});
			}
		}.start();
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (response == null || context == null
				|| (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本：" + response.version)
				.setMessage(response.updateLog == null ? "" : response.updateLog)
				.setPositiveButton("确定", null)
				.show();
	}

	private static int check(Context context, UpdateResponse[] response) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()
				|| (updateOnlyWifi && info.getType() != ConnectivityManager.TYPE_WIFI)) {
			return 2;
		}
		String appVersion;
		try {
			appVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = null;
		}
		String urlHeader = readSetting(context, "urlHeader");
		if (urlHeader == null || urlHeader.length() == 0) {
			Log.w(TAG, "no urlHeader in res/raw/androidpn.properties");
			return 3;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlHeader
					+ "stub/latest_version").openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			try {
				if (conn.getResponseCode() != 200) {
					return 3;
				}
				JSONObject answer = JSON.parseObject(readAll(conn.getInputStream()));
				String latest = answer == null ? null : answer.getString("versionName");
				if (latest == null) {
					return 3;
				}
				if (compareVersions(latest, appVersion) > 0) {
					response[0] = new UpdateResponse(latest, answer.getString("updateLog"));
					return 0;
				}
				return 1;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.w(TAG, "update check failed: " + e);
			return 3;
		}
	}

	/** Compares the numbers in two version names ("Ver1.2.0"), group by group. */
	static int compareVersions(String a, String b) {
		if (b == null) {
			return 1;
		}
		Matcher ma = Pattern.compile("\\d+").matcher(a);
		Matcher mb = Pattern.compile("\\d+").matcher(b);
		while (true) {
			boolean fa = ma.find();
			boolean fb = mb.find();
			if (!fa && !fb) {
				return 0;
			}
			long va = fa ? Long.parseLong(ma.group()) : 0;
			long vb = fb ? Long.parseLong(mb.group()) : 0;
			if (va != vb) {
				return va > vb ? 1 : -1;
			}
		}
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static String readSetting(Context context, String key) {
		Properties props = new Properties();
		try {
			int id = context.getResources().getIdentifier("androidpn", "raw",
					context.getPackageName());
			InputStream in = context.getResources().openRawResource(id);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "cannot read res/raw/androidpn.properties", e);
		}
		return props.getProperty(key);
	}
}
