package com.a8.activity;

import static com.a8.view.RingViewTest.CM_NUMBER;
import static com.a8.view.RingViewTest.CM_USER;
import static com.a8.view.RingViewTest.CT_NUMBER;
import static com.a8.view.RingViewTest.CT_USER;
import static com.a8.view.RingViewTest.awaitRings;
import static com.a8.view.RingViewTest.confirmWith;
import static com.a8.view.RingViewTest.dialog;
import static com.a8.view.RingViewTest.dialogText;
import static com.a8.view.RingViewTest.icon;
import static com.a8.view.RingViewTest.lastCode;
import static com.a8.view.RingViewTest.openRings;
import static com.a8.view.RingViewTest.runServices;
import static com.a8.view.RingViewTest.shot;
import static com.a8.view.RingViewTest.shown;
import static com.a8.view.RingViewTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.a8.data.StateEnum;
import com.a8.host.Phone;
import com.a8.model.ExitModel;
import com.a8.model.SimColorRingInfoModel;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.service.ColorRingService;
import com.a8.service.RecomRingService;

import qtstub.StubServer;

/** Choosing the ring for a status (SetColorRingActivity) and buying a ring from there (ColorRingUtilsOfBuy). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetColorRingActivityTest {

	/** The rings page's "ring for my status" button, and the screen it opens. */
	static SetColorRingActivity fromRingsPage(MainActivity main) {
		main.findViewById(R.id.sendForRingBtn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SetColorRingActivity.class.getName(), started.getComponent().getClassName());
		SetColorRingActivity set = Robolectric.buildActivity(SetColorRingActivity.class, started).setup().get();
		Phone.idleFor(200);
		return set;
	}

	/** The row (grid cell or list row) showing this name. */
	static View row(android.widget.AbsListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Phone.texts(list.getChildAt(i)).contains(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not in " + Phone.texts(list));
	}

	static List<String> rings(SetColorRingActivity set, int id) {
		return Phone.texts(set.findViewById(id));
	}

	@After
	public void quit() {
		SetColorRingActivity.curStateData = null;
		ExitModel.endFunc(RuntimeEnvironment.getApplication());
	}

	@Test
	public void chooseRingForCurrentStatus() throws Exception {
		MainActivity main = openRings(CM_USER, CM_NUMBER);
		StateEnum.STATE_TYPE mine = UserModel.getInstance(main).getUserData().getStateData(main).getStateType();
		String name = StateEnum.getNameByStateEnum(mine);
		SetColorRingActivity set = fromRingsPage(main);
		// It opens for the current status (the button's "stateIndex"), not closing at once.
		assertFalse(set.isFinishing());
		assertEquals(mine, SetColorRingActivity.curStateData.getStateType());
		shot(set, "set_colorring");
		assertTrue(texts(set).contains(name + "状态彩铃"));
		// Recommended paid rings not bought yet; the choice list: free recommended rings, then the box.
		assertEquals(2, ((GridView) set.findViewById(R.id.recomendRingGridView)).getChildCount() - 1);
		assertTrue(rings(set, R.id.recomendRingGridView).contains("清晨的风"));
		List<String> choice = rings(set, R.id.choiceRingListview);
		assertTrue(choice.toString(), choice.indexOf("会议进行中") < choice.indexOf("路上有你") && choice.contains("奔跑吧"));

		row((ListView) set.findViewById(R.id.choiceRingListview), "路上有你").findViewById(R.id.itemLayout).performClick();
		Phone.idleFor(100);
		assertEquals("600102", SetColorRingActivity.curStateData.getCurStateRing());
		assertEquals(R.drawable.img_ringset_choose_pressed,
				icon(row((ListView) set.findViewById(R.id.choiceRingListview), "路上有你").findViewById(R.id.checkView)));

		// A free ring not in the box is bought silently first; unpaid, the choice stays.
		row((ListView) set.findViewById(R.id.choiceRingListview), "会议进行中").findViewById(R.id.itemLayout).performClick();
		Phone.idleUntil(() -> ShadowToast.showedToast("账户未付费，操作失败"), 10000);
		assertTrue(ShadowToast.showedToast("账户未付费，操作失败"));
		assertEquals("600102", SetColorRingActivity.curStateData.getCurStateRing());

		GridView grid = (GridView) set.findViewById(R.id.recomendRingGridView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View more = grid.getChildAt(i).findViewById(R.id.seeMoveRingBtn);
			if (more.isShown()) {
				more.performClick();
			}
		}
		Intent more = shadowOf(set).getNextStartedActivity();
		assertEquals(MallSearchResultActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(name, more.getStringExtra("searchKey"));
	}

	@Test
	public void recommendedRingsRetry() throws Exception {
		MainActivity main = Phone.launchMain(CT_USER, CT_NUMBER);
		main.onBackPressed();
		// The recommendation fetch fails while the server is down; the rings load after it is back.
		StubServer.stop();
		Phone.idleFor(300);
		Intent colorRing = Phone.runStartedServices(RecomRingService.class).get(ColorRingService.class.getName());
		Phone.idleUntil(() -> RecomRingService.getRecomState() != RecomRingService.WAITING, 20000);
		assertEquals(RecomRingService.FAIL, RecomRingService.getRecomState());
		StubServer.start(Phone.PORT);
		Phone.runService(colorRing);
		awaitRings();
		main.findViewById(R.id.mColorRingBtn).performClick();
		Phone.idleFor(200);
		SetColorRingActivity set = fromRingsPage(main);
		assertTrue(shown(set, R.id.againLayout));
		shot(set, "set_colorring_retry");
		set.findViewById(R.id.againBtn).performClick();
		runServices();
		Phone.idleUntil(() -> !rings(set, R.id.recomendRingGridView).isEmpty(), 10000);
		assertFalse(shown(set, R.id.againLayout));
		assertTrue(rings(set, R.id.choiceRingListview).contains("晚安曲"));
	}

	@Test
	public void telecomBuyWithSmsCodeUnpaidThenPaidAsDefault() throws Exception {
		MainActivity main = openRings(CT_USER, CT_NUMBER);
		SetColorRingActivity set = fromRingsPage(main);
		GridView grid = (GridView) set.findViewById(R.id.recomendRingGridView);
		row(grid, "星空").findViewById(R.id.buyView).performClick();
		Phone.idleFor(100);
		assertTrue(dialogText(), dialogText().contains("《星空》") && dialogText().contains("资费：3元/首"));
		shot(set, "buy_confirm");
		dialog().findViewById(R.id.leftBtn).performClick();
		Phone.idleUntil(() -> dialog() != null && dialog().findViewById(R.id.edit) != null, 10000);
		confirmWith(lastCode());
		Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals("账户未付费，操作失败", ShadowToast.getTextOfLatestToast());
		assertFalse(rings(set, R.id.choiceRingListview).contains("星空"));

		Phone.post("stub/paid", "imsi", CT_USER);
		row(grid, "星空").findViewById(R.id.buyView).performClick();
		Phone.idleFor(100);
		((CheckBox) dialog().findViewById(R.id.setDefaultCheckBox)).setChecked(true);
		dialog().findViewById(R.id.leftBtn).performClick();
		Phone.idleUntil(() -> dialog() != null && dialog().findViewById(R.id.edit) != null, 10000);
		confirmWith(lastCode());
		Phone.idleUntil(() -> "默认彩铃设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(Phone.get("stub/log?kind=order").contains(CT_USER + " " + CT_NUMBER + " 600112 300"));
		assertTrue(Phone.get("stub/log?kind=default").contains(CT_USER + " " + CT_NUMBER + " 600112"));
		assertEquals("星空", rings(set, R.id.choiceRingListview).get(0));
		set.findViewById(R.id.backBtn).performClick();
		Phone.idleFor(200);
		assertEquals("星空", Phone.texts(main.findViewById(R.id.curRingListview)).get(0));
	}

	@Test
	public void buyOpensTheServiceFirst() throws Exception {
		// A China Mobile user without the service, from the status editor's "more rings".
		MainActivity main = Phone.launchMain("460000000000103", "13800000103");
		awaitRings();
		main.findViewById(R.id.guideStateBtn).performClick();
		SetStateActivity state = Robolectric.buildActivity(SetStateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView states = (GridView) state.findViewById(R.id.stateGridView);
		states.performItemClick(states.getChildAt(4), 4, 4);
		state.findViewById(R.id.nextButton).performClick();
		Phone.idleFor(300);
		state.findViewById(R.id.MoreBtn).performClick();
		SetColorRingActivity set = Robolectric.buildActivity(SetColorRingActivity.class, shadowOf(state).getNextStartedActivity()).setup().get();
		Phone.idleFor(200);
		assertTrue(texts(set).contains("加班状态彩铃"));
		Phone.post("stub/paid", "imsi", "460000000000103");
		row((GridView) set.findViewById(R.id.recomendRingGridView), "加油少年").findViewById(R.id.buyView).performClick();
		Phone.idleFor(100);
		dialog().findViewById(R.id.leftBtn).performClick();
		Phone.idleUntil(() -> dialogText().contains("中国移动彩铃"), 10000);
		shot(set, "buy_open_first");
		dialog().findViewById(R.id.leftBtn).performClick();
		Phone.idleUntil(() -> Phone.get("stub/log?kind=default").contains("600103"), 15000);
		assertTrue(ShadowToast.showedToast("彩铃业务开通成功") && ShadowToast.showedToast("订购成功"));
		assertTrue(Phone.get("stub/log?kind=open").contains("460000000000103"));
		assertEquals("000000", SimColorRingInfoModel.getOpenRingInfo(set).getOpenRingCode());
		assertEquals("加油少年", rings(set, R.id.choiceRingListview).get(0));
	}
}
