package org.androidpn.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.a8.data.RegisteredData;
import com.a8.model.DealPushInfoModel;
import com.a8.model.DeviceModel;
import com.a8.utils.ContactsUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Stand-in for the androidpn push client (org.androidpn.client.ServiceManager). It reads apiKey,
 * xmppHost and xmppPort from res/raw/androidpn.properties and, while started, polls the stand-in
 * server as the registered user (DeviceModel.registeredDataForPush), GET
 * http://xmppHost:xmppPort/stub/push?apiKey=...&imsi=..., every few seconds on a thread. Of the
 * answer's messages ([{"title":..,"message":..}]), a friend's state ({"phone","state",
 * "continue_time"}) goes through DealPushInfoModel to ContactsUtils.upContactsState on the main
 * thread; any other is shown as a notification with the icon set by setNotificationIcon.
 * stopService ends the poll.
 */
public class ServiceManager {
	private static final String TAG = "ServiceManager";
	private static final long POLL_INTERVAL = 5000;

	private final Context context;
	private final String apiKey;
	private final String xmppHost;
	private final String xmppPort;
	private int notificationIcon;
	private int notificationId = 0;
	private volatile Thread poller;

	public ServiceManager(Context context) {
		this.context = context.getApplicationContext() == null ? context : context
				.getApplicationContext();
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
		apiKey = props.getProperty("apiKey", "");
		xmppHost = props.getProperty("xmppHost", "127.0.0.1");
		xmppPort = props.getProperty("xmppPort", "5222");
	}

	public void setNotificationIcon(int iconId) {
		notificationIcon = iconId;
	}

	public synchronized void startService() {
		if (poller != null) {
			return;
		}
		poller = new Thread("androidpn-poll") {
			@Override
			public void run() {
				while (poller == this) {
					poll();
					try {
						Thread.sleep(POLL_INTERVAL);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	public synchronized void stopService() {
		Thread t = poller;
		poller = null;
		if (t != null) {
			t.interrupt();
		}
	}

	private void poll() {
		HttpURLConnection conn = null;
		try {
			RegisteredData user = DeviceModel.registeredDataForPush;
			String imsi = user == null || user.getImsi() == null ? "" : user.getImsi();
			conn = (HttpURLConnection) new URL("http://" + xmppHost + ":" + xmppPort
					+ "/stub/push?apiKey=" + URLEncoder.encode(apiKey, "UTF-8") + "&imsi="
					+ URLEncoder.encode(imsi, "UTF-8")).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != 200) {
				Log.w(TAG, "push poll answered HTTP " + conn.getResponseCode());
				return;
			}
			JSONArray messages = JSON.parseArray(readAll(conn.getInputStream()));
			if (messages == null) {
				return;
			}
			for (int i = 0; i < messages.size(); i++) {
				JSONObject m = messages.getJSONObject(i);
				String message = m.getString("message");
				if (isState(message)) {
					handOnState(message);
				} else {
					notify(m.getString("title"), message);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "push poll failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** A friend's state: a JSON object with phone and state. */
	private static boolean isState(String message) {
		if (message == null || !message.startsWith("{")) {
			return false;
		}
		JSONObject o = JSON.parseObject(message);
		return o.containsKey("phone") && o.containsKey("state");
	}

	private void handOnState(String message) {
		final DealPushInfoModel model = new DealPushInfoModel();
		model.DoThingForPush(message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (poller != null) {
					ContactsUtils.upContactsState(model, context);
				}
			}
		});
	}

	private void notify(String title, String message) {
		if (poller == null) {
			return;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(notificationIcon)
				.setContentTitle(title == null ? "" : title)
				.setContentText(message == null ? "" : message)
				.setTicker(message)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(TAG, ++notificationId, builder.build());
		Log.i(TAG, "push message shown: " + title);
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
}
