package com.a8.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

import android.support.v4.view.ViewPager;

import com.a8.activity.MainActivity;
import com.a8.model.DeviceModel;
import com.a8.qingting.R;

import qtstub.StubServer;

/**
 * The host: it plays the phone that QT runs on under Robolectric, and nothing more. It gives the
 * phone a SIM, grants the manifest's permissions, fills the contacts provider, starts the
 * stand-in servers, carries each SMS the app sends to the stand-in server as the carrier would,
 * runs the services and opens the activities the app starts, and runs the main looper until an
 * awaited state is reached.
 */
public final class Phone {

	public static final int PORT = 18080;
	public static final String SERVER = "http://127.0.0.1:" + PORT + "/";

	/** A China Mobile IMSI (MCC 460, MNC 00), the default SIM. */
	public static final String CM_IMSI = "460001234567890";
	/** A China Telecom IMSI (MNC 03). */
	public static final String CT_IMSI = "460031234567890";
	/** A China Unicom IMSI (MNC 01). */
	public static final String CU_IMSI = "460011234567890";

	private Phone() {
	}

	/** Starts the stand-in servers (once per JVM) with empty state. */
	public static void startServers() {
		platform();
		StubServer.start(PORT);
		StubServer.reset();
	}

	private static boolean platform;

	/**
	 * What the phone's platform gives every screen (once per JVM): on the phone, URL.getContent()
	 * of an image is its stream (which the app's image loader decodes), where the JVM's own
	 * handlers make an AWT image source of it; and the graphics runtime is up before the image
	 * loader's threads decode anything.
	 */
	private static synchronized void platform() {
		if (platform) {
			return;
		}
		platform = true;
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
			public ContentHandler createContentHandler(String mime) {
				return new ContentHandler() {
					public Object getContent(URLConnection c) throws IOException {
						return c.getInputStream();
					}
				};
			}
		});
	}

	/** Grants every permission the manifest asks for. */
	public static void grantPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
				Manifest.permission.SEND_SMS, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET);
	}

	/** The SIM's own number, which the carrier uses whether or not the phone reports it. */
	private static String simNumber;

	/**
	 * Puts a SIM into the phone; an empty or null IMSI leaves the phone without one. The phone
	 * reports the given number; the SIM's own number is that number or, where the phone reports
	 * none, 13 and the IMSI's last nine digits.
	 */
	public static void sim(String imsi, String imei, String number) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Application.TELEPHONY_SERVICE);
		boolean has = imsi != null && imsi.length() > 0;
		shadowOf(tm).setSimState(has ? TelephonyManager.SIM_STATE_READY
				: TelephonyManager.SIM_STATE_ABSENT);
		shadowOf(tm).setSubscriberId(has ? imsi : null);
		shadowOf(tm).setSimOperator(has && imsi.length() >= 5 ? imsi.substring(0, 5) : "");
		shadowOf(tm).setNetworkOperator(has && imsi.length() >= 5 ? imsi.substring(0, 5) : "");
		shadowOf(tm).setDeviceId(imei);
		shadowOf(tm).setLine1Number(number);
		simNumber = number != null && number.length() > 0 ? number
				: has ? "13" + imsi.substring(Math.max(0, imsi.length() - 9)) : "";
	}

	/** The SIM of the system properties qt.imsi, qt.imei, qt.number (China Mobile by default). */
	public static void simFromProperties() {
		sim(System.getProperty("qt.imsi", CM_IMSI), System.getProperty("qt.imei",
				"861234567890123"), System.getProperty("qt.number", ""));
	}

	private static NetworkInfo network;

	/**
	 * Takes the phone off its network (no active network, as Android reports with nothing
	 * connected; the app sees it at its next check), or brings it back, which the system announces.
	 */
	public static void network(boolean up) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		if (up) {
			shadowOf(cm).setActiveNetworkInfo(network);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		} else {
			network = cm.getActiveNetworkInfo();
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** Leaves the phone an active network that shows disconnected and unavailable. */
	public static void disconnectedNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
	}

	/** Adds a contact with one or more numbers to the phone's contacts provider. */
	public static long addContact(String name, String... numbers) {
		PhoneContacts.install();
		return PhoneContacts.add(name, null, numbers);
	}

	/**
	 * Hands the SMS that the app sent last to the stand-in server's SMS endpoint, from the SIM's own
	 * number, as the carrier delivers it, and reports the sending as done to the app's sent and
	 * delivered intents. Returns the text, or null when the app has sent nothing since.
	 */
	public static String deliverSms() {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
		if (p == null) {
			return null;
		}
		sms.clearLastSentTextMessageParams();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Application.TELEPHONY_SERVICE);
		post("stub/sms", "imsi", tm.getSubscriberId(), "from", simNumber, "to",
				p.getDestinationAddress(), "text", p.getText());
		fire(p.getSentIntent());
		fire(p.getDeliveryIntent());
		return p.getText();
	}

	private static void fire(PendingIntent intent) {
		if (intent != null) {
			try {
				intent.send(Activity.RESULT_OK);
			} catch (PendingIntent.CanceledException e) {
				// nobody waits for it any more
			}
		}
	}

	/**
	 * Registers the SIM's number on the stand-in server the way the phone does it: the
	 * registration SMS (carrier prefix + IMSI) to the carrier's port, handed on by the host.
	 */
	public static void registerOnServer(String imsi, String number) {
		String mnc = imsi.substring(3, 5);
		boolean cm = mnc.equals("00") || mnc.equals("02") || mnc.equals("07");
		boolean cu = mnc.equals("01") || mnc.equals("06");
		post("stub/sms", "imsi", imsi, "from", number, "to", cm ? "106575557760" : "10663333",
				"text", (cm ? "muqt" : cu ? "T#B1%" : "T91") + imsi);
	}

	private static final Map<String, ServiceController<?>> SERVICES = new HashMap<String, ServiceController<?>>();
	private static Application servicesOf;
	private static int startId;

	/**
	 * Plays the system for the app's services (Robolectric only records startService and
	 * stopService): destroys each running service that was stopped or stopped itself, then hands
	 * every start of the given classes, in order, to its class's running instance, created at its
	 * first start. Returns every service start the app asked for since the last call (of other
	 * classes too, which do not run), by class name, the last start of each.
	 */
	public static Map<String, Intent> runStartedServices(Class<?>... which) {
		ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
		Intent i;
		while ((i = sa.getNextStoppedService()) != null) {
			ServiceController<?> c = services().remove(i.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
		destroyStopped();
		Map<String, Intent> started = new LinkedHashMap<String, Intent>();
		List<Class<?>> run = Arrays.asList(which);
		while ((i = sa.getNextStartedService()) != null) {
			started.put(i.getComponent().getClassName(), i);
			for (Class<?> c : run) {
				if (c.getName().equals(i.getComponent().getClassName())) {
					runService(i);
				}
			}
		}
		destroyStopped();
		return started;
	}

	/** Hands one service start to its service, as the system does (creating it if it does not run). */
	public static void runService(Intent start) {
		String name = start.getComponent().getClassName();
		ServiceController<?> c = services().get(name);
		if (c == null) {
			try {
				c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			SERVICES.put(name, c);
		}
		c.withIntent(start).startCommand(0, ++startId);
	}

	/** The running instance of a service class, or null. */
	public static Service runningService(String className) {
		ServiceController<?> c = services().get(className);
		return c == null ? null : c.get();
	}

	/** The running services, forgotten when a test's new application has come. */
	private static Map<String, ServiceController<?>> services() {
		if (servicesOf != RuntimeEnvironment.getApplication()) {
			SERVICES.clear();
			servicesOf = RuntimeEnvironment.getApplication();
		}
		return SERVICES;
	}

	private static void destroyStopped() {
		for (String name : services().keySet().toArray(new String[0])) {
			if (shadowOf(SERVICES.get(name).get()).isStoppedBySelf()) {
				SERVICES.remove(name).destroy();
			}
		}
	}

	/** Opens the activity that from started last, as the system does, and runs until it shows the text. */
	public static <T extends Activity> T open(Activity from, Class<T> cls, final String shows) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		final T a = Robolectric.buildActivity(cls, next).setup().get();
		assertTrue(shows, idleUntil(() -> texts(a.getWindow().getDecorView()).contains(shows), 10000));
		return a;
	}

	/** The MainActivity that launch started last, to end it as the system does. */
	public static ActivityController<MainActivity> launched;

	/** Launches MainActivity and runs until the start-up check has ended. */
	public static MainActivity launch() {
		launched = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = launched.get();
		idleUntil(() -> DeviceModel.getResult() != DeviceModel.RESULT.INITING, 20000);
		idleFor(300);
		return activity;
	}

	/** On the guide pager, goes to its last page and presses its start button. */
	public static void passGuide(MainActivity activity) {
		ViewPager pages = (ViewPager) activity.findViewById(R.id.guidePages);
		if (pages == null) {
			return;
		}
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		idleFor(100);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View b = pages.getChildAt(i).findViewById(R.id.startUseSoft);
			if (b != null && b.getVisibility() == View.VISIBLE) {
				b.performClick();
				break;
			}
		}
		idleFor(300);
	}

	/**
	 * A registered user's phone with the given SIM and the contacts given so far, started as far
	 * as the main view (through the guide), with the first-run status guide still up.
	 */
	public static MainActivity launchMain(String imsi, String number) {
		startServers();
		grantPermissions();
		sim(imsi, "861234567890123", number);
		registerOnServer(imsi, number);
		final MainActivity activity = launch();
		passGuide(activity);
		if (!idleUntil(() -> activity.findViewById(R.id.myScrollView) != null, 10000)) {
			throw new IllegalStateException("the main view did not show");
		}
		// the main view starts its background services 100 ms after its first layout
		idleUntil(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null, 5000);
		return activity;
	}

	/**
	 * Runs the main looper, carrying SMSs, until the condition holds or the bound runs out. The
	 * bound is at least WAIT_FLOOR ms, so that a loaded machine's slower threads still make it.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long maxMillis) {
		return idle(condition, Math.max(maxMillis, WAIT_FLOOR));
	}

	private static final long WAIT_FLOOR = 20000;

	private static boolean idle(BooleanSupplier condition, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			deliverSms();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for a while (real time), carrying SMSs. */
	public static void idleFor(long millis) {
		idle(() -> false, millis);
	}

	/** POSTs a form to the stand-in server and returns its answer. */
	public static String post(String path, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(fields[i]).append('=').append(URLEncoder.encode(
						fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			return read(c);
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** GETs a path of the stand-in server. */
	public static String get(String path) {
		try {
			return read((HttpURLConnection) new URL(SERVER + path).openConnection());
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (in != null && (n = in.read(buf)) > 0) {
				b.write(buf, 0, n);
			}
			return b.toString("UTF-8");
		}
	}

	/** Draws the activity's window, and the dialog showing over it, into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The texts of the visible text views in a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
