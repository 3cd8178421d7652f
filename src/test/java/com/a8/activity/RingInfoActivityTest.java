package com.a8.activity;

import static com.a8.view.RingViewTest.CM_NUMBER;
import static com.a8.view.RingViewTest.CM_USER;
import static com.a8.view.RingViewTest.CT_NUMBER;
import static com.a8.view.RingViewTest.CT_USER;
import static com.a8.view.RingViewTest.confirmWith;
import static com.a8.view.RingViewTest.dialog;
import static com.a8.view.RingViewTest.dialogText;
import static com.a8.view.RingViewTest.icon;
import static com.a8.view.RingViewTest.openRings;
import static com.a8.view.RingViewTest.playable;
import static com.a8.view.RingViewTest.shot;
import static com.a8.view.RingViewTest.shown;
import static com.a8.view.RingViewTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

import com.a8.data.StateData;
import com.a8.host.Phone;
import com.a8.model.ExitModel;
import com.a8.model.StateListModel;
import com.a8.model.UserModel;
import com.a8.qingting.R;

/** The detail of a ring in my box (ringInfoActivity): play, set as default, present, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingInfoActivityTest {

	/** On the rings page, taps the ring with this name and opens the detail screen it starts. */
	static ringInfoActivity openDetail(MainActivity main, int listId, String name) {
		ListView list = (ListView) main.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Phone.texts(list.getChildAt(i)).contains(name)) {
				list.getChildAt(i).findViewById(R.id.itemLayout).performClick();
			}
		}
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ringInfoActivity.class.getName(), started.getComponent().getClassName());
		ringInfoActivity info = Robolectric.buildActivity(ringInfoActivity.class, started).setup().get();
		Phone.idleFor(200);
		return info;
	}

	static List<String> ringsOf(MainActivity main, int listId) {
		View list = main.findViewById(listId);
		return list.isShown() ? Phone.texts(list) : java.util.Collections.<String>emptyList();
	}

	@After
	public void quit() {
		ExitModel.endFunc(RuntimeEnvironment.getApplication());
	}

	@Test
	public void detailPlaysTheRing() throws Exception {
		MainActivity main = openRings(CM_USER, CM_NUMBER);
		ringInfoActivity info = openDetail(main, R.id.otherRingListview, "路上有你");
		shot(info, "ring_info_cm");
		List<String> t = texts(info);
		assertTrue(t.toString(), t.contains("路上有你") && t.contains("周远") && t.contains("3元"));
		assertTrue(shown(info, R.id.deleteCurRing) && shown(info, R.id.presentRing) && shown(info, R.id.setDefaultRing));
		playable("600102");
		info.findViewById(R.id.playBtnLayout).performClick();
		Phone.idleUntil(() -> icon(info.findViewById(R.id.playState)) == R.drawable.ring_info_playstate_of_pause, 10000);
		assertEquals(R.drawable.ring_info_playstate_of_pause, icon(info.findViewById(R.id.playState)));
		info.findViewById(R.id.playBtnLayout).performClick();
		assertEquals(R.drawable.ring_info_playstate_of_paly, icon(info.findViewById(R.id.playState)));
	}

	@Test
	public void telecomDetailHidesDeleteAndPresentAndShowsPlayError() throws Exception {
		MainActivity main = openRings(CT_USER, CT_NUMBER);
		ringInfoActivity info = openDetail(main, R.id.otherRingListview, "晚安曲");
		shot(info, "ring_info_ct");
		assertFalse(shown(info, R.id.deleteCurRing));
		assertFalse(shown(info, R.id.presentRing));
		assertTrue(shown(info, R.id.setDefaultRing));
		// The phone can't play this stream: the error state.
		info.findViewById(R.id.playBtnLayout).performClick();
		Phone.idleUntil(() -> "该彩铃无法播放".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("该彩铃无法播放", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(info, R.id.playState));
	}

	@Test
	public void setDefaultRing() throws Exception {
		MainActivity main = openRings(CM_USER, CM_NUMBER);
		ringInfoActivity info = openDetail(main, R.id.otherRingListview, "路上有你");
		info.findViewById(R.id.setDefaultRing).performClick();
		Phone.idleUntil(() -> !shown(info, R.id.setDefaultRing), 10000);
		assertEquals("默认彩铃设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.get("stub/log?kind=default").contains(CM_USER + " " + CM_NUMBER + " 600102"));
		info.findViewById(R.id.backBtn).performClick();
		assertTrue(info.isFinishing());
		Phone.idleFor(200);
		shot(main, "rings_new_default");
		assertEquals("路上有你", ringsOf(main, R.id.curRingListview).get(0));
		assertTrue(ringsOf(main, R.id.otherRingListview).contains("奔跑吧"));
	}

	@Test
	public void deleteRing() throws Exception {
		MainActivity main = openRings(CM_USER, CM_NUMBER);
		ringInfoActivity info = openDetail(main, R.id.curRingListview, "奔跑吧");
		info.findViewById(R.id.deleteCurRing).performClick();
		Phone.idleFor(100);
		assertTrue(dialogText(), dialogText().contains("确定要删除这首彩铃吗?"));
		shot(info, "delete_confirm");
		dialog().findViewById(R.id.leftBtn).performClick();
		Phone.idleUntil(() -> info.isFinishing(), 10000);
		assertEquals("彩铃删除成功", ShadowToast.getTextOfLatestToast());
		Phone.idleFor(200);
		assertFalse(texts(main).toString(), texts(main).contains("奔跑吧"));
		assertEquals("路上有你", ringsOf(main, R.id.otherRingListview).get(0));
		StateListModel states = UserModel.getInstance(main).getStateListModel();
		for (int i = 0; i < states.getCount(); i++) {
			StateData s = states.getItem(i);
			assertFalse("600107".equals(s.getCurStateRing()));
		}
		// The server's box no longer holds it either: a refresh keeps it away.
		main.findViewById(R.id.updateRingBtn).performClick();
		Phone.idleFor(1000);
		assertFalse(texts(main).contains("奔跑吧"));
	}

	@Test
	public void presentToPickedContact() throws Exception {
		Phone.addContact("张三", "13800000103");
		MainActivity main = openRings(CM_USER, CM_NUMBER);
		ringInfoActivity info = openDetail(main, R.id.otherRingListview, "路上有你");
		info.findViewById(R.id.presentRing).performClick();
		Phone.idleFor(100);
		shot(info, "present_dialog");
		dialog().findViewById(R.id.choiceLinkman).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(ChoiceContactActivity.class.getName(), pick.getComponent().getClassName());
		ChoiceContactActivity choice = Robolectric.buildActivity(ChoiceContactActivity.class, pick).setup().get();
		Phone.idleFor(200);
		shot(choice, "choice_contact");
		ListView contacts = (ListView) choice.findViewById(R.id.contactListview);
		contacts.getChildAt(0).findViewById(R.id.contactItemLayout).performClick();
		choice.findViewById(R.id.sureBtn).performClick();
		assertTrue(choice.isFinishing());
		// The picked contact comes back into the dialog.
		shadowOf(info).receiveResult(pick, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals("13800000103", ((EditText) dialog().findViewById(R.id.inputNumEdit)).getText().toString());
		assertEquals("张三", ((android.widget.TextView) dialog().findViewById(R.id.ContactName)).getText().toString());
		dialog().findViewById(R.id.leftBtn).performClick();
		Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals("账户未付费，操作失败", ShadowToast.getTextOfLatestToast());
		assertNull(Phone.get("stub/log?kind=present").contains("600102") ? "presented unpaid" : null);

		Phone.post("stub/paid", "imsi", CM_USER);
		info.findViewById(R.id.presentRing).performClick();
		Phone.idleFor(100);
		((EditText) dialog().findViewById(R.id.inputNumEdit)).setText("13800000103");
		dialog().findViewById(R.id.leftBtn).performClick();
		Phone.idleUntil(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.get("stub/log?kind=present").contains(CM_USER + " " + CM_NUMBER + " 600102 13800000103"));
	}
}
