package com.a8.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.a8.data.StateEnum;
import com.a8.host.Phone;
import com.a8.qingting.R;
import com.a8.service.AlarmService;
import com.a8.service.LockScreenService;
import com.a8.service.UpStateService;

import qtstub.StubServer;

/** Set my status, upload it and share it to Weibo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetStateActivityTest {

	static final int OVERTIME = 4, BUSY = 1, DRIVE = 2;

	/** A fresh start for the status jobs: no services running, alarms firing as the clock moves. */
	@Before
	public void setUp() {
		resetServices();
	}

	public static void resetServices() {
		LAST_STARTS.clear();
		ShadowAlarmManager.setAutoSchedule(true);
	}

	@Test
	public void setMyStatus() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13800001111");
		main.findViewById(R.id.guideStateBtn).performClick();
		SetStateActivity set = startedSetState(main);
		Phone.screenshot(set, new File("target/i8/set1.png"));
		assertEquals("选择状态", text(set, R.id.titleText));
		assertEquals(11, ((GridView) set.findViewById(R.id.stateGridView)).getAdapter().getCount());
		pick(set, DRIVE);
		assertEquals("设置参数", text(set, R.id.titleText));
		assertEquals(View.VISIBLE, set.findViewById(R.id.CurrentRingLayout).getVisibility());
		set.findViewById(R.id.editTimeBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker tp = (TimePicker) d.findViewById(R.id.tPicker);
		tp.setHour(0);
		tp.setMinute(1);
		advance(500);
		Phone.screenshot(set, new File("target/i8/timer.png"));
		d.findViewById(R.id.positiveButton).performClick();
		assertEquals("00:01:00", text(set, R.id.RemainderTimeText));
		if (!set.findViewById(R.id.VibrateBtn).isSelected()) {
			set.findViewById(R.id.VibrateBtn).performClick();
		}
		if (set.findViewById(R.id.RingBtn).isSelected()) {
			set.findViewById(R.id.RingBtn).performClick();
		}
		Phone.screenshot(set, new File("target/i8/set2.png"));
		set.findViewById(R.id.publishButton).performClick();
		assertTrue(set.isFinishing());
		assertEquals("当前状态为：开车", latestNotification());
		AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
		runServices();
		Map<String, Intent> started = startedServices();
		assertTrue(started.containsKey("com.a8.service.AlarmService"));
		assertTrue(started.containsKey("com.a8.service.UpStateService"));
		assertStateIcon(main, StateEnum.STATE_TYPE.DRIVE);
	}

	@Test
	public void ringPartOnlyForMobileAndTelecom() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CU_IMSI, "13000001111");
		SetStateActivity set = open(main);
		pick(set, BUSY);
		assertEquals(View.GONE, set.findViewById(R.id.CurrentRingLayout).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.CurrentRingTelOrUmLayout).getVisibility());
	}

	@Test
	public void statusScreenComesBackWithoutTheMainView() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13800001111");
		main.findViewById(R.id.stateImage).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// the system ends the main view, which releases the app's data, and brings the status
		// screen back by itself
		Phone.launched.pause().stop().destroy();
		SetStateActivity set = Robolectric.buildActivity(SetStateActivity.class, started).setup().get();
		advance(500);
		pick(set, BUSY);
		assertEquals("设置参数", text(set, R.id.titleText));
	}

	@Test
	public void uploadMyStatus() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13800001111");
		publish(open(main), OVERTIME, 30);
		assertTrue(Phone.idleUntil(() -> stateLog().contains(Phone.CM_IMSI + " 13800001111 4 1800"), 5000));
		// a friend who has me in their contacts sees the new state
		String friend = Phone.post("qt_server/get_state.do", "msg", "{\"head\":{\"imsi\":\"460009999999999\"},"
				+ "\"body\":{\"phones\":[{\"phone\":\"13800001111\"}]}}");
		assertTrue(friend, friend.contains("\"phone\":\"13800001111\",\"status\":4"));
		// a new time for the running state takes effect
		publish(open(main), OVERTIME, 90);
		assertTrue(Phone.idleUntil(() -> stateLog().contains(" 4 5400"), 5000));
	}

	@Test
	public void failedUploadRollsBack() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13800001111");
		publish(open(main), OVERTIME, 30);
		assertTrue(Phone.idleUntil(() -> stateLog().contains(" 4 1800"), 5000));
		StubServer.stop();
		try {
			publish(open(main), BUSY, 30);
			assertStateIcon(main, StateEnum.STATE_TYPE.BUSY);
			Intent dialog = awaitActivity(OneBtnDialogActivity.class);
			OneBtnDialogActivity act = Robolectric.buildActivity(OneBtnDialogActivity.class, dialog).setup().get();
			Phone.screenshot(act, new File("target/i8/upfail.png"));
			assertEquals(app().getString(R.string.state_up_error), text(act, R.id.title));
			assertStateIcon(main, StateEnum.STATE_TYPE.WORK_OVERTIME);
		} finally {
			StubServer.start(Phone.PORT);
		}
	}

	@Test
	public void noNetworkRetriesWhenBack() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13800001111");
		Phone.network(false);
		publish(open(main), BUSY, 30);
		SetNetWorkActivity net = Robolectric.buildActivity(SetNetWorkActivity.class,
				awaitActivity(SetNetWorkActivity.class)).setup().get();
		Phone.screenshot(net, new File("target/i8/nonet.png"));
		net.finish();
		assertFalse(stateLog().contains(" 1 1800"));
		Phone.network(true);
		assertTrue(Phone.idleUntil(() -> stateLog().contains(" 1 1800"), 5000));
	}

	@Test
	public void shareMyStatusToWeibo() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13800001111");
		// from the status image of the rings page
		main.findViewById(R.id.mColorRingBtn).performClick();
		advance(500);
		main.findViewById(R.id.ringViewLayout).findViewById(R.id.stateImage).performClick();
		SetStateActivity set = startedSetState(main);
		pick(set, OVERTIME);
		set.findViewById(R.id.sinaSwitch).performClick();
		Phone.idleFor(100);
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertTrue(set.findViewById(R.id.sinaSwitch).isSelected());
		assertTrue(app().getSharedPreferences("shareKey", 0).getBoolean("SinaWeiboKey", false));
		set.findViewById(R.id.TencenSwitch).performClick();
		Phone.idleFor(100);
		assertTrue(app().getSharedPreferences("shareKey", 0).getBoolean("TencentWeiboKey", false));
		set.findViewById(R.id.publishButton).performClick();
		assertTrue(Phone.idleUntil(() -> Phone.get("stub/log?kind=share").contains("TencentWeibo")
				&& Phone.get("stub/log?kind=share").contains("SinaWeibo"), 5000));
		String shared = com.alibaba.fastjson.JSON.parseArray(Phone.get("stub/log?kind=share")).toString();
		assertTrue(shared, shared.contains("SinaWeibo") && shared.contains("加班") && shared.contains("@sample-weibo"));
		assertTrue(Phone.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 2000));
		// the server gone: the share fails
		set = open(main);
		StubServer.stop();
		try {
			set.findViewById(R.id.publishButton).performClick();
			assertTrue(Phone.idleUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
			// the other platform's share fails too before the server is back (else it ends later, in success)
			Phone.idleFor(500);
		} finally {
			StubServer.start(Phone.PORT);
		}
		// the user backs out of the platform's page
		set.onCancel(cn.sharesdk.framework.ShareSDK.getPlatform(set, "SinaWeibo"), 9);
		Phone.idleFor(100);
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
	}

	// --- helpers, also used by the other classes of the status jobs ---

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper while the clock moves on by the given time. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static String stateLog() {
		return Phone.get("stub/log?kind=state");
	}

	/** The text of the latest status notification. */
	public static String latestNotification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		return n == null ? null : String.valueOf(n.tickerText);
	}

	/** The status image on the contacts page shows the state's icon. */
	public static void assertStateIcon(MainActivity main, StateEnum.STATE_TYPE type) {
		ImageView img = (ImageView) main.findViewById(R.id.stateImage);
		assertEquals(StateEnum.getStateIconByEnumForTitle(type), shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	/** Taps the status image on the contacts page and opens the status screen. */
	public static SetStateActivity open(MainActivity main) {
		main.findViewById(R.id.stateImage).performClick();
		return startedSetState(main);
	}

	static SetStateActivity startedSetState(MainActivity main) {
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SetStateActivity.class.getName(), started.getComponent().getClassName());
		SetStateActivity set = Robolectric.buildActivity(SetStateActivity.class, started).setup().get();
		advance(500);
		return set;
	}

	/** On page one picks the state at the given place of the grid and goes on to page two. */
	public static void pick(SetStateActivity set, int index) {
		GridView grid = (GridView) set.findViewById(R.id.stateGridView);
		grid.performItemClick(grid.getChildAt(index), index, index);
		set.findViewById(R.id.nextButton).performClick();
		advance(500);
	}

	/** Picks a state, sets its duration (minutes) in the timer dialog, publishes and runs the services. */
	public static void publish(SetStateActivity set, int index, int minutes) {
		pick(set, index);
		set.findViewById(R.id.editTimeBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker tp = (TimePicker) d.findViewById(R.id.tPicker);
		tp.setHour(minutes / 60);
		tp.setMinute(minutes % 60);
		d.findViewById(R.id.positiveButton).performClick();
		set.findViewById(R.id.publishButton).performClick();
		runServices();
	}

	/** Waits (bounded) for the app to start the given activity, running the services meanwhile. */
	public static Intent awaitActivity(Class<?> c) {
		final Intent[] found = new Intent[1];
		Phone.idleUntil(() -> {
			runServices();
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		}, 5000);
		assertNotNull(c.getSimpleName() + " did not open", found[0]);
		return found[0];
	}

	static final Map<String, Intent> LAST_STARTS = new HashMap<String, Intent>();

	/** The running service of the given class, or null. */
	public static Object serviceOf(String name) {
		return Phone.runningService(name);
	}

	/** The services the app started since the last call, by class name (last start each). */
	public static Map<String, Intent> startedServices() {
		Map<String, Intent> out = new HashMap<String, Intent>(LAST_STARTS);
		LAST_STARTS.clear();
		return out;
	}

	/** Runs the status services the app started (the others belong to other jobs), as the system does. */
	public static void runServices() {
		LAST_STARTS.putAll(Phone.runStartedServices(AlarmService.class, UpStateService.class, LockScreenService.class));
	}
}
