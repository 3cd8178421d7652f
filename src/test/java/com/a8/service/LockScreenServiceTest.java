package com.a8.service;

import static com.a8.activity.SetStateActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.a8.activity.MainActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;
import com.a8.view.LockView;

/**
 * The lock screen switch, the lock screen and its clock. The services'
 * package is instrumented so that their alarms follow the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.a8.service")
public class LockScreenServiceTest {

	static final String LOCK = "com.a8.service.LockScreenService";

	@Before
	public void setUp() {
		resetServices();
	}

	@Test
	public void lockScreenSwitch() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13800001111");
		Phone.idleFor(300);
		runServices();
		assertTrue("on out of the box, started by the main view", startedServices().containsKey(LOCK));
		main.findViewById(R.id.settingBtn).performClick();
		advance(500);
		View lockBtn = main.findViewById(R.id.lockScreenSetBtn);
		assertTrue(lockBtn.isSelected());
		lockBtn.performClick();
		assertFalse(lockBtn.isSelected());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("LockSetting", 0).getBoolean("LockStatus", true));
		// switched off, the service stops itself at the next screen event and shows nothing
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		advance(100);
		runServices();
		assertNull(serviceOf(LOCK));
		assertTrue(windows().isEmpty());
		lockBtn.performClick();
		assertTrue(lockBtn.isSelected());
		runServices();
		assertTrue(startedServices().containsKey(LOCK));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Phone.idleFor(100);
		runServices();
		assertTrue("started at boot", startedServices().containsKey(LOCK));
	}

	@Test
	public void lockScreenChangesStatusAndUnlocks() throws Exception {
		LockView lock = lockScreen();
		snap(lock, "target/i8/lock.png");
		assertTrue(Phone.texts(lock).contains("加班"));
		TextView remaining = (TextView) lock.findViewById(R.id.stateTime);
		int left = seconds(remaining);
		assertTrue(remaining.getText().toString(), left > 29 * 60 && left <= 30 * 60);
		advance(2000);
		assertTrue(remaining.getText().toString(), left - seconds(remaining) >= 1 && left - seconds(remaining) <= 2);
		// open the dial and drag the second state (忙碌; the dial leaves out the current one) onto the centre
		lock.findViewById(R.id.curStateImg).performClick();
		advance(1000);
		snap(lock, "target/i8/lockdial.png");
		ViewGroup dial = (ViewGroup) lock.findViewById(R.id.stateLayoutHolder);
		drag(dial.getChildAt(1), lock.findViewById(R.id.curStateImg));
		assertTrue(Phone.texts(lock).contains("忙碌"));
		assertTrue(Phone.idleUntil(() -> "当前状态为：忙碌".equals(latestNotification()), 3000));
		runServices();
		assertTrue(Phone.idleUntil(() -> stateLog().contains(" 13800001111 1 "), 5000));
		advance(1000);
		// the slider unlocks
		View bar = lock.findViewById(R.id.lockBarLayout);
		drag(lock.findViewById(R.id.lockIcon), bar.getWidth() - 5, 0, lock.findViewById(R.id.lockBarHolder));
		assertTrue(windows().isEmpty());
	}

	@Test
	public void lockScreenHidesDuringCall() throws Exception {
		lockScreen();
		Service service = (Service) serviceOf(LOCK);
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		advance(100);
		assertTrue(windows().isEmpty());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		advance(100);
		assertTrue(windows().isEmpty());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		advance(100);
		assertEquals(1, windows().size());
	}

	@Test
	public void clockFollowsTimeChanges() throws Exception {
		LockView lock = lockScreen();
		TimeZone old = TimeZone.getDefault();
		try {
			for (String zone : new String[] { "GMT+08:00", "GMT-05:00" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				String before = new SimpleDateFormat("HH : mm").format(new Date());
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
				advance(10);
				String shown = ((TextView) lock.findViewById(R.id.time)).getText().toString();
				String after = new SimpleDateFormat("HH : mm").format(new Date());
				assertTrue(zone + " " + shown, shown.equals(before) || shown.equals(after));
			}
			((TextView) lock.findViewById(R.id.time)).setText("");
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			advance(10);
			assertFalse(((TextView) lock.findViewById(R.id.time)).getText().toString().isEmpty());
		} finally {
			TimeZone.setDefault(old);
		}
	}

	/** A user in a 30-minute 加班 whose screen goes off and on again: the lock screen. */
	static LockView lockScreen() {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13800001111");
		publish(open(main), 4, 30);
		Phone.idleFor(300);
		runServices();
		assertNotNull(serviceOf(LOCK));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		advance(100);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		advance(500);
		List<View> views = windows();
		assertEquals(1, views.size());
		return (LockView) views.get(0);
	}

	/** The seconds of a "剩余时间HH:MM:SS" text. */
	static int seconds(TextView t) {
		String[] p = t.getText().toString().substring("剩余时间".length()).split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	/** The lock screen windows shown. */
	static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> out = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof LockView) {
				out.add(v);
			}
		}
		return out;
	}

	/** A finger from the middle of one view to the middle of another. */
	static void drag(View from, View to) {
		int[] a = new int[2];
		to.getLocationOnScreen(a);
		int[] b = new int[2];
		from.getLocationOnScreen(b);
		drag(from, a[0] + to.getWidth() / 2 - b[0] - from.getWidth() / 2, a[1] + to.getHeight() / 2 - b[1] - from.getHeight() / 2, from);
	}

	/** A finger on the middle of a view, moved by dx, dy, the events going to target. */
	static void drag(View from, int dx, int dy, View target) {
		int[] b = new int[2];
		from.getLocationOnScreen(b);
		float x = b[0] + from.getWidth() / 2f, y = b[1] + from.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y + dy * i / 4f, 0));
		}
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	static void snap(View v, String file) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		new File(file).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
