package com.a8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.a8.activity.MainActivity;
import com.a8.host.Phone;
import com.a8.model.ExitModel;
import com.a8.qingting.R;
import com.a8.service.ColorRingService;
import com.a8.service.RecomRingService;
import com.a8.utils.ColorRingUtils;

import qtstub.StubServer;

/** My colour rings page (RingView) per carrier: load, refresh and retry, open the service, preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingViewTest {

	/** Preset users of the stand-in's data file: opened, with rings 600102 and 600107 (default 600107). */
	public static final String CM_USER = "460000000000101", CM_NUMBER = "13800000101";
	/** Opened, with rings 600105 and 600101 (default 600101). */
	public static final String CT_USER = "460030000000102", CT_NUMBER = "13300000102";

	/** Runs the contacts and colour-ring services the app has started (Robolectric only records the starts). */
	public static boolean runServices() {
		return Phone.runStartedServices(ColorRingService.class, RecomRingService.class,
				com.a8.service.ContactsService.class).containsKey(ColorRingService.class.getName());
	}

	/** Runs the looper and the started services until the colour-ring service, if started, has ended. */
	public static void awaitRings() {
		Phone.idleFor(200);
		if (runServices()) {
			Phone.idleUntil(() -> ColorRingService.getQueryState() != ColorRingService.WAITING, 30000);
		}
		Phone.idleFor(300);
	}

	/** The phone up to the main view, the colour-ring services run, then the rings page. */
	public static MainActivity openRings(String imsi, String number) {
		MainActivity a = Phone.launchMain(imsi, number);
		// Back once puts the first-run status guide away.
		a.onBackPressed();
		awaitRings();
		a.findViewById(R.id.mColorRingBtn).performClick();
		Phone.idleFor(300);
		return a;
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public static String dialogText() {
		Dialog d = dialog();
		return d == null ? "" : Phone.texts(d.getWindow().getDecorView()).toString();
	}

	/** The last SMS code the stand-in sent (kind "code": "purpose to code"). */
	public static String lastCode() {
		String log = Phone.get("stub/log?kind=code");
		int end = log.lastIndexOf('"');
		return log.substring(log.lastIndexOf(' ', end) + 1, end);
	}

	/** Enters text into the showing dialog's edit box and presses its left (confirm) button. */
	public static void confirmWith(String text) {
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.edit)).setText(text);
		d.findViewById(R.id.leftBtn).performClick();
	}

	public static List<String> texts(Activity a) {
		return Phone.texts(a.getWindow().getDecorView());
	}

	public static void shot(Activity a, String name) throws Exception {
		Phone.screenshot(a, new File("target/i9/" + name + ".png"));
	}

	public static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	@After
	public void quit() {
		// The app's own exit path (MainActivity.onDestroy) resets its static flags for the next launch.
		ExitModel.endFunc(RuntimeEnvironment.getApplication());
	}

	@Test
	public void chinaMobileRingBoxAfterSdkInit() throws Exception {
		MainActivity a = openRings(CM_USER, CM_NUMBER);
		// The SDK init: the check fails, the init SMS goes out (handed on by the host), then the check passes.
		String cmsc = Phone.get("stub/log?kind=cmsc");
		assertTrue(cmsc, cmsc.contains("false") && cmsc.endsWith("true\"]"));
		assertTrue(Phone.get("stub/log?kind=sms").contains("10690000000 CMO_S="));
		shot(a, "rings_cm");
		ListView cur = (ListView) a.findViewById(R.id.curRingListview);
		ListView other = (ListView) a.findViewById(R.id.otherRingListview);
		assertEquals("奔跑吧", Phone.texts(cur).get(0));
		assertEquals("路上有你", Phone.texts(other).get(0));
		assertFalse(shown(a, R.id.againLayout));
	}

	@Test
	public void otherCarriersSeeNotSupported() throws Exception {
		MainActivity a = openRings(Phone.CU_IMSI, "13000001234");
		shot(a, "rings_cu");
		assertTrue(texts(a).contains("你的号码暂不支持彩铃业务"));
		assertFalse(Phone.get("stub/log").contains("check_open"));
	}

	@Test
	public void telecomOpensServiceWithSmsCode() throws Exception {
		MainActivity a = openRings(Phone.CT_IMSI, "13300001234");
		shot(a, "rings_ct_open_hint");
		assertTrue(shown(a, R.id.openRingHintBtn));
		a.findViewById(R.id.openRingHintBtn).performClick();
		Phone.idleFor(100);
		assertTrue(dialogText(), dialogText().contains("中国电信彩铃"));
		shot(a, "open_dialog_ct");
		dialog().findViewById(R.id.leftBtn).performClick();
		Phone.idleUntil(() -> dialog() != null && dialog().findViewById(R.id.edit) != null, 10000);
		shot(a, "sms_code_dialog");
		confirmWith(lastCode());
		Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals("账户未付费，操作失败", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(a, R.id.openRingHintBtn));

		Phone.post("stub/paid", "imsi", Phone.CT_IMSI);
		a.findViewById(R.id.openRingHintBtn).performClick();
		dialog().findViewById(R.id.leftBtn).performClick();
		Phone.idleUntil(() -> dialog() != null && dialog().findViewById(R.id.edit) != null, 10000);
		confirmWith(lastCode());
		Phone.idleUntil(() -> shown(a, R.id.colorRingLayout), 10000);
		assertEquals("彩铃业务开通成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.get("stub/log?kind=open").contains(Phone.CT_IMSI));
		shot(a, "rings_ct_opened");
		// back on the rings page the service stays open
		a.findViewById(R.id.contactBtn).performClick();
		Phone.idleFor(300);
		a.findViewById(R.id.mColorRingBtn).performClick();
		Phone.idleFor(300);
		assertTrue(shown(a, R.id.colorRingLayout));
		assertTrue(ColorRingUtils.checkOpenRingForUIThread(a));
	}

	@Test
	public void refreshAndRetry() throws Exception {
		// The stand-in is down while the service loads: the retry bar shows.
		MainActivity a = Phone.launchMain(CM_USER, CM_NUMBER);
		StubServer.stop();
		Phone.idleFor(200);
		runServices();
		// No host hand-on of the init SMS while the server is down: only the looper runs.
		long end = System.currentTimeMillis() + 30000;
		while (ColorRingService.getQueryState() == ColorRingService.WAITING && System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		a.findViewById(R.id.mColorRingBtn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(ColorRingService.FAIL, ColorRingService.getQueryState());
		assertTrue(shown(a, R.id.againLayout));
		shot(a, "rings_retry");
		StubServer.start(Phone.PORT);
		a.findViewById(R.id.againBtn).performClick();
		awaitRings();
		assertFalse(shown(a, R.id.againLayout));
		assertTrue(Phone.texts(a.findViewById(R.id.curRingListview)).contains("奔跑吧"));

		// A ring bought elsewhere shows after the refresh button.
		Phone.post("stub/paid", "imsi", CM_USER);
		Phone.post("qt_server/order_ringtone.do", "msg", "{\"head\":{\"imsi\":\"" + CM_USER + "\"},\"body\":{\"music_id\":\"600112\"}}");
		a.findViewById(R.id.updateRingBtn).performClick();
		Phone.idleUntil(() -> Phone.texts(a.findViewById(R.id.otherRingListview)).contains("星空"), 10000);
		assertTrue(Phone.texts(a.findViewById(R.id.otherRingListview)).contains("星空"));
	}

	@Test
	public void networkDialogThenReloadOnReconnect() throws Exception {
		MainActivity a = Phone.launchMain(CM_USER, CM_NUMBER);
		Phone.network(false);
		awaitRings();
		a.findViewById(R.id.mColorRingBtn).performClick();
		Phone.idleFor(300);
		assertEquals(ColorRingService.NETWORK_ERROR, ColorRingService.getQueryState());
		assertTrue(dialog() != null);
		shot(a, "rings_network_dialog");
		dialog().dismiss();
		Phone.network(true);
		awaitRings();
		Phone.idleUntil(() -> Phone.texts(a.findViewById(R.id.curRingListview)).contains("奔跑吧"), 10000);
		assertTrue(Phone.texts(a.findViewById(R.id.curRingListview)).contains("奔跑吧"));
	}

	/** The resource a button's image was made from. */
	public static int icon(View v) {
		return shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The phone's media player knows the stand-in's stream of this ring. */
	public static void playable(String ringId) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Phone.SERVER + "stub/media/" + ringId + ".wav"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void previewStreamsThroughPlayer() throws Exception {
		MainActivity a = openRings(CM_USER, CM_NUMBER);
		playable("600102");
		final ListView other = (ListView) a.findViewById(R.id.otherRingListview);
		// The ring's listen address (query_user_ringtones.do) streams through the Player: loading, then playing.
		other.getChildAt(0).findViewById(R.id.ringPlayBtn).performClick();
		Phone.idleUntil(() -> icon(other.getChildAt(0).findViewById(R.id.ringPlayBtn)) == R.drawable.pause, 10000);
		assertEquals(R.drawable.pause, icon(other.getChildAt(0).findViewById(R.id.ringPlayBtn)));
		shot(a, "rings_playing");
		other.getChildAt(0).findViewById(R.id.ringPlayBtn).performClick();
		Phone.idleFor(100);
		assertEquals(R.drawable.btn_play_un, icon(other.getChildAt(0).findViewById(R.id.ringPlayBtn)));
		other.getChildAt(0).findViewById(R.id.ringPlayBtn).performClick();
		Phone.idleFor(100);
		assertEquals(R.drawable.pause, icon(other.getChildAt(0).findViewById(R.id.ringPlayBtn)));
		// Leaving the page stops the stream (the row as the list would draw it again).
		a.findViewById(R.id.contactBtn).performClick();
		Phone.idleFor(100);
		assertEquals(R.drawable.btn_play_un, icon(other.getAdapter().getView(0, null, other).findViewById(R.id.ringPlayBtn)));
	}
}
