package com.a8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.a8.host.Phone;
import com.a8.model.DeviceModel;
import com.a8.qingting.R;
import com.a8.view.MyHorizontalScrollView;

/** The main menu and its pages, the status guide, the services by carrier, quit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

	private static final String NUMBER = "13933334444";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@After
	public void quit() {
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		Phone.idleFor(100);
	}

	/** A registered user's phone up to the main view, as Phone.launchMain, keeping the controller. */
	private MainActivity main(String imsi) {
		Phone.startServers();
		Phone.grantPermissions();
		Phone.sim(imsi, "861234567890123", NUMBER);
		Phone.registerOnServer(imsi, NUMBER);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		Phone.idleUntil(() -> DeviceModel.getResult() != DeviceModel.RESULT.INITING, 10000);
		Phone.passGuide(activity);
		assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.myScrollView) != null, 10000));
		// the first layout slides the menu away to the contacts page
		assertTrue(slide(false));
		Phone.idleFor(300);
		return activity;
	}

	/**
	 * Runs the screen's frames (the clock of the main looper, and the scroll view's animation step
	 * that a drawn frame takes) until the menu is shown (scroll offset 0) or slid away.
	 */
	private boolean slide(boolean toMenu) {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			scroll().computeScroll();
			int x = scroll().getScrollX();
			if (toMenu ? x == 0 : x == activity.findViewById(R.id.leftView).getWidth()) {
				return true;
			}
		}
		return false;
	}

	private MyHorizontalScrollView scroll() {
		return (MyHorizontalScrollView) activity.findViewById(R.id.myScrollView);
	}

	/** The page showing in the holder. */
	private View page() {
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.holderLayout);
		assertEquals(1, holder.getChildCount());
		return holder.getChildAt(0);
	}

	private void assertSelected(int item) {
		for (int id : new int[] {R.id.contactBtn, R.id.mColorRingBtn, R.id.MallBtn, R.id.mSuggestBtn,
				R.id.settingBtn, R.id.quitBtn}) {
			RelativeLayout b = (RelativeLayout) activity.findViewById(id);
			boolean on = id == item;
			assertEquals(on, b.isSelected());
			assertEquals(on, b.getChildAt(0).isSelected());
			assertEquals(on, b.getChildAt(2).isSelected());
		}
	}

	/** Presses a menu item; its page shows with the menu slid away. */
	private View open(int item, int pageId, String shot) throws Exception {
		activity.findViewById(R.id.closeOrOpenBtn).performClick();
		assertTrue(slide(true));
		activity.findViewById(item).performClick();
		assertTrue(slide(false));
		Phone.idleFor(300);
		assertSelected(item);
		assertEquals(pageId, page().getId());
		Phone.screenshot(activity, new File("target/shots/" + shot + ".png"));
		return page();
	}

	private static String read(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** The services started so far, by class name, in order. */
	private static List<String> startedServices() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> out = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			out.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		return out;
	}

	@Test
	public void menuOpensEachPageAndBackClosesItFirst() throws Exception {
		main(Phone.CM_IMSI);
		// hide the status guide first
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.contactGuideLayout).getVisibility());
		// after the first layout the contacts page shows, selected
		assertSelected(R.id.contactBtn);
		assertEquals(R.id.contactViewLayout, page().getId());
		Phone.screenshot(activity, new File("target/shots/main-contacts.png"));
		// closeOrOpenBtn slides the menu in and out; virImage, over the page, slides it out
		activity.findViewById(R.id.closeOrOpenBtn).performClick();
		assertTrue(slide(true));
		Phone.screenshot(activity, new File("target/shots/main-menu.png"));
		activity.findViewById(R.id.virImage).performClick();
		assertTrue(slide(false));
		activity.findViewById(R.id.closeOrOpenBtn).performClick();
		assertTrue(slide(true));
		activity.findViewById(R.id.closeOrOpenBtn).performClick();
		assertTrue(slide(false));

		open(R.id.mColorRingBtn, R.id.ringViewLayout, "main-rings");
		open(R.id.MallBtn, R.id.mallViewLayout, "main-cmmall");
		assertNotNull(activity.mallView);
		assertNull(activity.TmallView);
		open(R.id.mSuggestBtn, R.id.feedBackViewLayout, "main-feedback");
		open(R.id.settingBtn, R.id.settingViewLayout, "main-settings");
		open(R.id.contactBtn, R.id.contactViewLayout, "main-contacts-again");

		// back closes the page to the menu, then asks for a second press (never given here)
		activity.onBackPressed();
		assertTrue(slide(true));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void otherCarriersGetTheMallViewAndTelecomTheMallService() throws Exception {
		main(Phone.CT_IMSI);
		assertEquals("[ContactsService, ColorRingService, RecomRingService, MallService, LockScreenService]",
				startedServices().toString());
		activity.onBackPressed();
		open(R.id.MallBtn, R.id.mallViewLayout, "main-mall");
		assertNotNull(activity.TmallView);
		assertNull(activity.mallView);
	}

	@Test
	public void servicesByCarrierAfterTheFirstLayout() throws Exception {
		main(Phone.CM_IMSI);
		assertEquals("[ContactsService, ColorRingService, RecomRingService, LockScreenService]",
				startedServices().toString());
		controller.pause().stop().destroy();

		// Unicom, with the lock screen turned off
		RuntimeEnvironment.getApplication().getSharedPreferences("LockSetting", 0).edit()
				.putBoolean("LockStatus", false).commit();
		main(Phone.CU_IMSI);
		assertEquals("[ContactsService]", startedServices().toString());
	}

	@Test
	public void statusGuideOpensSetStateOrIsHiddenForGoodByBack() throws Exception {
		main(Phone.CM_IMSI);
		View guide = activity.findViewById(R.id.contactGuideLayout);
		assertEquals(View.VISIBLE, guide.getVisibility());
		Phone.screenshot(activity, new File("target/shots/main-guide.png"));
		activity.findViewById(R.id.guideStateBtn).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetStateActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(read("config.json").contains("\"showGContact\":false"));
		SetStateActivity state = Robolectric.buildActivity(SetStateActivity.class, started).setup().get();
		Phone.idleFor(300);
		Phone.screenshot(state, new File("target/shots/setstate.png"));
		state.finish();
		controller.pause().stop().destroy();

		// back hides it for good: a new phone presses back on it, and the next start has none
		Files.delete(new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.json").toPath());
		main(Phone.CM_IMSI);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.contactGuideLayout).getVisibility());
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.contactGuideLayout).getVisibility());
		assertTrue(read("config.json").contains("\"showGContact\":false"));
		controller.pause().stop().destroy();
		main(Phone.CM_IMSI);
		assertEquals(View.GONE, activity.findViewById(R.id.contactGuideLayout).getVisibility());
	}

	@Test
	public void quitFinishesAndCleansUp() throws Exception {
		main(Phone.CM_IMSI);
		activity.onBackPressed();
		activity.findViewById(R.id.closeOrOpenBtn).performClick();
		assertTrue(slide(true));
		activity.findViewById(R.id.quitBtn).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		List<String> stopped = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			stopped.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		assertEquals("[ColorRingService, ContactsService, RecomRingService]", stopped.toString());
		assertFalse(read("stateList.json").isEmpty());
		assertTrue(Phone.idleUntil(() -> Phone.get("stub/log?kind=quit").matches(".*\"" + Phone.CM_IMSI
				+ " " + NUMBER + " \\d+\".*"), 5000));
		boolean sdkStopped = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
			sdkStopped |= item.msg.equals("stopSDK");
		}
		assertTrue(sdkStopped);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertFalse("push client still polling", t.getName().equals("androidpn-poll") && t.isAlive()
					&& !t.isInterrupted());
		}
		// each start and quit gives its server connections back: after ten more, a new SIM is still checked
		for (int n = 0; n < 10; n++) {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			activity = controller.get();
			assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.myScrollView) != null, 10000));
			activity.findViewById(R.id.quitBtn).performClick();
			controller.pause().stop().destroy();
		}
		assertTrue(Phone.idleUntil(() -> Phone.get("stub/log?kind=quit").split(NUMBER).length == 12, 10000));
		main(Phone.CT_IMSI);
	}
}
