package com.a8.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import com.a8.activity.MainActivity;
import com.a8.activity.SetNetWorkActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;
import com.a8.service.UpStateService;
import com.alibaba.fastjson.JSON;

/** Jobs 53 (network prompts) and 54 (error reports). */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	/** Job 53: a page that finds no network offers the system's network settings. */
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

	/** Job 54: a new user whose registration SMS fails; Utils.sendError reports it. */
	@Test
	public void failedRegistrationSmsIsReported() throws Exception {
		Phone.startServers();
		Phone.grantPermissions();
		Phone.sim(Phone.CM_IMSI, "861234567890123", "13812345678");
		final MainActivity main = Phone.launch();
		Phone.passGuide(main);
		assertTrue(Phone.idleUntil(() -> main.findViewById(R.id.pager) != null, 5000));
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.useManualRegistWay) != null) {
				page = pager.getChildAt(i);
			}
		}
		page.findViewById(R.id.registerButton).performClick();
		// the carrier refuses the SMS
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		PendingIntent sent = sms.getLastSentTextMessageParams().getSentIntent();
		sms.clearLastSentTextMessageParams();
		sent.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertTrue(Phone.idleUntil(() -> Phone.get("stub/log?kind=error").contains("200101"), 5000));
		String report = JSON.parseArray(Phone.get("stub/log?kind=error")).getString(0);
		assertTrue(report, report.matches(Phone.CM_IMSI + " 200101 13812345678 " + Build.MANUFACTURER
				+ " \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("注册失败"));
	}
}
