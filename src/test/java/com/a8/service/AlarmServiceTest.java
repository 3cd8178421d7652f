package com.a8.service;

import static com.a8.activity.SetStateActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.a8.activity.MainActivity;
import com.a8.activity.SetStateActivity;
import com.a8.data.StateEnum;
import com.a8.host.Phone;
import com.a8.qingting.R;

/**
 * The timed status and the status notifications. The services' package is
 * instrumented so that their System.currentTimeMillis follows the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.a8.service")
public class AlarmServiceTest {

	@Before
	public void setUp() {
		resetServices();
	}

	@Test
	public void timedStatusRunsOutAndIsUploaded() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13800001111");
		publish(open(main), 4, 1);
		assertTrue(Phone.idleUntil(() -> stateLog().contains(" 4 60"), 5000));
		ProgressBar progress = (ProgressBar) main.findViewById(R.id.stateTime);
		advance(30000);
		assertEquals(StateEnum.STATE_TYPE.WORK_OVERTIME, AlarmService.getCDStateData().getStateType());
		assertTrue("progress " + progress.getProgress(), progress.getProgress() > 40 && progress.getProgress() < 60);
		// the status screen, open meanwhile, counts down too
		SetStateActivity set = open(main);
		set.findViewById(R.id.nextButton).performClick();
		advance(500);
		TextView time = (TextView) set.findViewById(R.id.RemainderTimeText);
		String shown = time.getText().toString();
		assertTrue(shown, shown.startsWith("00:00:"));
		advance(2000);
		assertNotEquals(shown, time.getText().toString());
		advance(31000);
		assertEquals("长久", time.getText().toString());
		assertStateIcon(main, StateEnum.STATE_TYPE.DEFAULT);
		assertEquals(100, progress.getProgress());
		assertEquals("当前状态为：标准", latestNotification());
		runServices();
		assertTrue(Phone.idleUntil(() -> stateLog().contains(Phone.CM_IMSI + " 13800001111 0 "), 5000));
	}

	@Test
	public void statusNotificationOpensMain() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13800001111");
		publish(open(main), 1, 30);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("当前状态为：忙碌", String.valueOf(n.tickerText));
		PendingIntent tap = n.contentIntent;
		tap.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
	}
}
