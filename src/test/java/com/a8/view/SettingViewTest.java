package com.a8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.a8.activity.AboutActivity;
import com.a8.activity.CommonTroubleActivity;
import com.a8.activity.ContentWebActivity;
import com.a8.activity.MainActivity;
import com.a8.activity.UserGuideActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;
import com.a8.service.LockScreenService;
import com.a8.utils.MySharedPref;

import qtstub.StubServer;

/** Update check, settings page and analytics. */
@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {

	/** A registered user on the settings page, the first-run status guide dismissed with back. */
	private static MainActivity openSettings() {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13812345678");
		main.onBackPressed();
		main.findViewById(R.id.settingBtn).performClick();
		Phone.idleFor(200);
		return main;
	}

	private static View settingView(MainActivity main, int id) {
		return main.findViewById(R.id.settingViewLayout).findViewById(id);
	}

	@Test
	public void settingsPage() throws Exception {
		MainActivity main = openSettings();
		Application app = RuntimeEnvironment.getApplication();
		// the lock screen switch: on out of the box; off, then on again starts the lock screen
		View lock = settingView(main, R.id.lockScreenSetBtn);
		assertTrue(lock.isSelected());
		lock.performClick();
		assertFalse(lock.isSelected());
		assertFalse(MySharedPref.getLockScreen(app));
		while (shadowOf(app).getNextStartedService() != null) {
			// the services of the start
		}
		lock.performClick();
		assertTrue(MySharedPref.getLockScreen(app));
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		settingView(main, R.id.userGuiderBtn).performClick();
		Activity guide = Robolectric.buildActivity(UserGuideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(guide.findViewById(R.id.guidePages).isShown());

		settingView(main, R.id.commonTroubleBtn).performClick();
		Activity help = Robolectric.buildActivity(CommonTroubleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(Phone.SERVER + "help.html", url);
		assertTrue(Phone.get("help.html").contains("<h1>常见问题</h1>"));

		settingView(main, R.id.aboutBtn).performClick();
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(Phone.texts(about.getWindow().getDecorView()).contains("Ver1.1.0"));
		about.findViewById(R.id.userTerm).performClick();
		Intent terms = shadowOf(about).getNextStartedActivity();
		assertEquals(ContentWebActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("aboutView", terms.getStringExtra("comefrom"));
	}

	@Test
	public void updateFoundWhenTheMainViewShows() throws Exception {
		MainActivity first = Phone.launchMain(Phone.CM_IMSI, "13812345678");
		// the server learns of a newer version; the user quits and starts QT again
		Phone.post("stub/latest_version", "versionName", "Ver1.2.0", "updateLog", "新增状态");
		first.findViewById(R.id.quitBtn).performClick();
		// the system destroys the finished activity
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(first);
		MainActivity main = Phone.launch();
		Phone.passGuide(main);
		assertTrue(Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && Phone.texts(ShadowDialog.getLatestDialog()
						.getWindow().getDecorView()).contains("发现新版本：Ver1.2.0"), 5000));
		assertEquals(View.VISIBLE, main.findViewById(R.id.newFlagView).getVisibility());
	}

	@Test
	public void updateCheckedByHand() throws Exception {
		MainActivity main = openSettings();
		View check = settingView(main, R.id.checkUpdateBtn);
		check.performClick();
		assertTrue(Phone.idleUntil(() -> settingView(main, R.id.noNewSoftTextView).isShown(), 5000));

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		check.performClick();
		assertTrue(Phone.idleUntil(() -> "没有网络连接！".equals(ShadowToast.getTextOfLatestToast()), 5000));

		shadowOf(cm).setActiveNetworkInfo(mobile);
		StubServer.stop();
		try {
			check.performClick();
			assertTrue(Phone.idleUntil(() -> "由于网速不好，连接超时！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		} finally {
			StubServer.start(Phone.PORT);
		}
		assertFalse(settingView(main, R.id.newFlagView).isShown());
	}

	@Test
	public void analyticsReachTheStandIn() throws Exception {
		MainActivity main = openSettings();
		settingView(main, R.id.aboutBtn).performClick();
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		about.pause();
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			events.add(item.msg);
		}
		assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList("onError (MainActivity)",
				"updateOnlineConfig (MainActivity)", "onResume (MainActivity)", "onResume (AboutActivity)",
				"onPause (AboutActivity)")));
	}
}
