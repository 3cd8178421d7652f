package com.a8.view;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import com.a8.activity.MainActivity;
import com.a8.host.Phone;
import com.a8.model.DeviceModel;
import com.a8.qingting.R;

/** The register pages of a new phone, started from MainActivity, for the register tests. */
abstract class RegisterPages {

	/** The SIM's own number, which its phone does not report (the host's rule: 13 and the IMSI's last nine digits). */
	static final String NUMBER = "13234567890";
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@After
	public void quit() {
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** A new phone that does not report its number, started as far as the register pages. */
	MainActivity newUser() {
		Phone.startServers();
		Phone.grantPermissions();
		Phone.sim(Phone.CM_IMSI, "861234567890123", "");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		Phone.idleUntil(() -> DeviceModel.getResult() != DeviceModel.RESULT.INITING, 10000);
		Phone.idleFor(300);
		Phone.passGuide(activity);
		assertNotNull("register pages", activity.findViewById(R.id.pager));
		return activity;
	}

	/** The register page of this type (the pager holds both; judge_register put the SMS page first). */
	View page(Class<? extends Fragment> type) {
		for (int i = 0; i < 2; i++) {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:"
					+ R.id.pager + ":" + i);
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	int pagerItem() {
		return ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : Phone.texts(d.getWindow().getDecorView()).toString();
	}

	static String registered() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "registeredData.json");
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	static boolean umengEvent(String id) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			if (item.msg.startsWith("onEvent " + id)) {
				return true;
			}
		}
		return false;
	}

	/** Takes the SMS the app just sent before the host carries it, and reports its sending. */
	static String takeSms(int sentResult) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
		sms.clearLastSentTextMessageParams();
		p.getSentIntent().send(RuntimeEnvironment.getApplication(), sentResult, null);
		return p.getDestinationAddress() + " " + p.getText();
	}
}
