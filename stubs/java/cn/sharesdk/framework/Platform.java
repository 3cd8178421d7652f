package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for a ShareSDK platform (cn.sharesdk.framework.Platform). Sign-in is a plain
 * stand-in: showUser marks the platform authorised (kept in SharedPreferences, so every instance
 * of the same platform sees it) and reports onComplete. share posts the text to the stand-in
 * server, POST {urlHeader}stub/share with the fields platform and text (urlHeader from
 * res/raw/androidpn.properties), on a thread, and reports onComplete, or onError on failure.
 */
public class Platform {
	private static final String TAG = "ShareSDK";
	private static final String PREFS = "sharesdk_stub";
	private static final int ACTION_USER_INFOR = 1;
	private static final int ACTION_SHARE = 2;

	/** What to share; the app sets only the text. */
	public static class ShareParams {
		public String text;

		public ShareParams() {
		}
	}

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context.getApplicationContext() == null ? context : context
				.getApplicationContext();
		this.name = name;
	}

	public boolean isValid() {
		return prefs().getBoolean(name, false);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Authorises the platform (the stand-in asks no one) and reports onComplete. */
	public void showUser(String account) {
		prefs().edit().putBoolean(name, true).commit();
		Log.i(TAG, name + " authorised");
		PlatformActionListener l = listener;
		if (l != null) {
			l.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		}
	}

	public void removeAccount() {
		prefs().edit().remove(name).commit();
	}

	public void share(final ShareParams params) {
		final PlatformActionListener l = listener;
		new Thread() {
			@Override
			public void run() {
				try {
					post(params == null || params.text == null ? "" : params.text);
					if (l != null) {
						l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
					}
				} catch (Exception e) {
					Log.w(TAG, name + " share failed: " + e);
					if (l != null) {
						l.onError(Platform.this, ACTION_SHARE, e);
					}
				}
			}
		}.start();
	}

	private void post(String text) throws Exception {
		String urlHeader = readSetting("urlHeader");
		if (urlHeader == null || urlHeader.length() == 0) {
			throw new IllegalStateException("no urlHeader in res/raw/androidpn.properties");
		}
		byte[] body = ("platform=" + URLEncoder.encode(name, "UTF-8") + "&text="
				+ URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(urlHeader + "stub/share")
				.openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code != 200) {
				throw new IllegalStateException("share answered HTTP " + code);
			}
			JSONObject answer = JSON.parseObject(readAll(conn.getInputStream()));
			if (answer == null || answer.getIntValue("result") != 1) {
				throw new IllegalStateException("share refused: " + answer);
			}
		} finally {
			conn.disconnect();
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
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

	private String readSetting(String key) {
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
