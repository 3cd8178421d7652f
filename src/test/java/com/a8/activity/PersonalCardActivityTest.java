package com.a8.activity;

import static com.a8.view.ContactsHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.a8.data.StateEnum;
import com.a8.host.Phone;
import com.a8.qingting.R;

/** The personal card, its numbers and rings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCardActivityTest {

	@After
	public void tearDown() {
		end();
	}

	private static MainActivity phone() throws Exception {
		addContacts();
		return open(Phone.CM_IMSI, "13800000001");
	}

	@Test
	public void theCardShowsNumbersWithStateAndItsRingPage() throws Exception {
		MainActivity a = phone();
		allowUpload(a);
		PersonalCardActivity card = openCard(a, "张三");
		List<String> texts = Phone.texts(card.findViewById(R.id.pager));
		assertEquals(Arrays.asList("返回", "名片", "张三", "号码", "彩铃"), Phone.texts(card.getWindow().getDecorView()).subList(0, 5));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("13800000101", "短信", "拨打")));
		ImageView state = (ImageView) card.findViewById(R.id.stateOrInviteImg);
		assertEquals(StateEnum.getStateIconByEnumForPerCard(StateEnum.STATE_TYPE.DRIVE),
				shadowOf(state.getDrawable()).getCreatedFromResId());
		shot(card, "17-card-numbers");
		ringPage(card);
		assertEquals(1, ((ViewPager) card.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(card.findViewById(R.id.ringBtn).isSelected());
		card.findViewById(R.id.numBtn).performClick();
		Phone.idleFor(800);
		assertEquals(0, ((ViewPager) card.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void theCardIsRecreatedWithItsPages() throws Exception {
		MainActivity a = phone();
		row(list(a), "张三").findViewById(R.id.textInfoLayout).performClick();
		ActivityController<PersonalCardActivity> card = Robolectric.buildActivity(PersonalCardActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		Phone.idleFor(500);
		card.recreate();
		Phone.idleFor(500);
		assertTrue(Phone.texts(card.get().getWindow().getDecorView()).containsAll(Arrays.asList("张三", "号码", "彩铃")));
	}

	@Test
	public void aFriendsCurrentRingShowsAndPlays() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MainActivity a = phone();
		PersonalCardActivity card = openCard(a, "张三");
		ListView rings = ringPage(card);
		View friend = rings.getChildAt(0);
		assertEquals(Arrays.asList("当前彩铃", "13800000101", "路上有你", "周远", "订购"), Phone.texts(friend));
		shot(card, "18-card-rings");
		final ImageView play = (ImageView) friend.findViewById(R.id.friendRing).findViewById(R.id.ringPlayBtn);
		play.performClick();
		assertTrue(Phone.idleUntil(() -> shadowOf(((ImageView) rings.getChildAt(0).findViewById(R.id.friendRing)
				.findViewById(R.id.ringPlayBtn)).getDrawable()).getCreatedFromResId() == R.drawable.pause, 5000));
	}

	@Test
	public void buyingAFriendsRingIsRefusedUnpaidAndDoneOncePaid() throws Exception {
		MainActivity a = phone();
		PersonalCardActivity card = openCard(a, "张三");
		buyFriendsRing(card);
		assertEquals("账户未付费，操作失败", ShadowToast.getTextOfLatestToast());
		assertEquals("[\"460001234567890 13800000001 unpaid\"]", Phone.get("stub/log?kind=open"));
		Phone.post("stub/paid", "imsi", Phone.CM_IMSI);
		ShadowToast.reset();
		buyFriendsRing(card);
		assertEquals("[\"460001234567890 13800000001 600102 300\"]", Phone.get("stub/log?kind=order"));
	}

	private static void buyFriendsRing(PersonalCardActivity card) throws Exception {
		ListView rings = ringPage(card);
		rings.getChildAt(0).findViewById(R.id.friendRing).findViewById(R.id.buyView).performClick();
		Phone.idleFor(300);
		assertEquals(Arrays.asList("购买提示", "曲目《路上有你》\n有效期至：2026-12-31\n资费：3元/首", "设为默认彩铃", "购买", "取消"), dialogTexts());
		shot(card, "19-buy");
		clickInDialog("购买");
		Phone.idleUntil(() -> dialogTexts().contains("确定"), 5000);
		shot(card, "19-open");
		clickInDialog("确定");
		Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		Phone.idleFor(500);
	}

	private static List<String> suggested(ListView rings) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rings.getChildCount(); i++) {
			View r = rings.getChildAt(i).findViewById(R.id.recommendRing);
			if (r.getVisibility() == View.VISIBLE) {
				names.add(Phone.texts(r).get(0));
			}
		}
		return names;
	}

	@Test
	public void randomSuggestionsChangeOnRequest() throws Exception {
		MainActivity a = phone();
		PersonalCardActivity card = openCard(a, "张三");
		final ListView rings = ringPage(card);
		final List<String> first = suggested(rings);
		assertFalse(first.isEmpty());
		assertEquals(Arrays.asList("推荐彩铃", "换一批", first.get(0)), Phone.texts(rings.getChildAt(1)).subList(0, 3));
		rings.getChildAt(1).findViewById(R.id.changeRingBtn).performClick();
		assertTrue(Phone.idleUntil(() -> !suggested(rings).isEmpty() && !suggested(rings).equals(first), 5000));
	}

	@Test
	public void presentingASuggestedRingIsRefusedUnpaidAndDoneOncePaid() throws Exception {
		MainActivity a = phone();
		PersonalCardActivity card = openCard(a, "张三");
		presentFirstSuggestion(card);
		assertEquals("账户未付费，操作失败", ShadowToast.getTextOfLatestToast());
		Phone.post("stub/paid", "imsi", Phone.CM_IMSI);
		ShadowToast.reset();
		presentFirstSuggestion(card);
		assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.get("stub/log?kind=present").contains(" 13800000101\""));
	}

	private static void presentFirstSuggestion(PersonalCardActivity card) throws Exception {
		ListView rings = ringPage(card);
		rings.getChildAt(1).findViewById(R.id.recommendRing).findViewById(R.id.presentView).performClick();
		Phone.idleUntil(() -> dialogTexts().contains("赠送"), 5000);
		assertTrue(dialogTexts().toString(), dialogTexts().get(1).contains("您将赠送以下彩铃"));
		shot(card, "21-present");
		clickInDialog("赠送");
		Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		Phone.idleFor(500);
	}
}
