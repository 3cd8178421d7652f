package com.a8.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.a8.activity.MainActivity;
import com.a8.activity.SetNetWorkActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;
import com.a8.service.UpStateService;

/** Network prompts. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	/** Network prompts: a page that finds no network offers the system's network settings. */
	@Test
	public void networkPromptsOpenTheNetworkSettings() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13812345678");
		main.onBackPressed();
		Application app = RuntimeEnvironment.getApplication();
		Phone.network(false);
		// the feedback page: NetworkUtils' dialog
		main.findViewById(R.id.mSuggestBtn).performClick();
		Phone.idleFor(200);
		((EditText) main.findViewById(R.id.fb_content)).setText("好");
		main.findViewById(R.id.sendBtn).performClick();
		assertTrue(Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(Phone.texts(d.getWindow().getDecorView()).containsAll(Arrays.asList("意见反馈发送失败",
				"网络连接异常，是否设置网络？")));
		d.findViewById(R.id.leftBtn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// a status upload on a network that shows disconnected: SetNetWorkActivity
		Phone.disconnectedNetwork();
		while (shadowOf(app).getNextStartedService() != null) {
			// the services of the start
		}
		Robolectric.buildService(UpStateService.class, new Intent(main, UpStateService.class)).create().startCommand(0, 1);
		assertTrue(Phone.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(SetNetWorkActivity.class.getName(), prompt.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(SetNetWorkActivity.class, prompt).setup().get();
		assertTrue(Phone.texts(s.getWindow().getDecorView()).contains("状态更新失败"));
		s.findViewById(R.id.leftBtn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
		assertTrue(s.isFinishing());
	}
}
