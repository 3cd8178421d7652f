package com.a8.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.a8.activity.MainActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;

/** Push messages while the main view runs, none after quitting. */
@RunWith(RobolectricTestRunner.class)
public class HomeModelTest {

	private static boolean shown(NotificationManager nm, String text) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				assertEquals(R.drawable.logo52_52, n.getSmallIcon().getResId());
				return true;
			}
		}
		return false;
	}

	@Test
	public void pushShowsNotificationsUntilQuit() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13812345678");
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Phone.post("stub/push", "title", "轻听", "message", "张三：开会中");
		assertTrue(Phone.idleUntil(() -> shown(nm, "张三：开会中"), 12000));

		// quit: the system destroys the finished activity; then one poll interval passes
		main.findViewById(R.id.quitBtn).performClick();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(main);
		Phone.post("stub/push", "title", "轻听", "message", "李四：开车中");
		Phone.idleFor(6000);
		assertFalse(shown(nm, "李四：开车中"));
	}
}
