package com.a8.activity;

import static com.a8.view.ContactsHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.a8.host.Phone;
import com.a8.qingting.R;
import com.a8.utils.UrlUtils;

/** Call, SMS and invite a contact; several numbers are picked in ChoiceNumActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoiceNumActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/** Picks the number at the position in the ChoiceNumActivity that the activity started, and hands the result back. */
	private static void pick(MainActivity a, int position, int requestCode) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChoiceNumActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		ChoiceNumActivity choose = Robolectric.buildActivity(ChoiceNumActivity.class, started.intent).setup().get();
		Phone.idleFor(100);
		ListView nums = (ListView) choose.findViewById(R.id.numListview);
		assertEquals(Arrays.asList("手机:13800000002", "手机:13900000002"), Phone.texts(nums));
		shot(choose, "14-choose-number");
		nums.performItemClick(nums.getChildAt(position), position, 0);
		assertTrue(choose.isFinishing());
		shadowOf(a).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	@Test
	public void callsOneNumberAtOnceAndPicksOneOfSeveral() throws Exception {
		addContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		row(list(a), "张三").findViewById(R.id.phoneBtn).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000101", call.getDataString());
		row(list(a), "李四").findViewById(R.id.phoneBtn).performClick();
		pick(a, 1, 1);
		call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
	}

	@Test
	public void smsFromThePersonalCard() throws Exception {
		addContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		PersonalCardActivity card = openCard(a, "李四");
		ListView nums = (ListView) card.findViewById(R.id.numList);
		row(nums, "13900000002").findViewById(R.id.msgBtn).performClick();
		Intent sms = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
		shot(card, "15-card-numbers");
	}

	@Test
	public void invitesByTheChosenNumberWithTheDownloadLink() throws Exception {
		addContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		row(list(a), "李四").findViewById(R.id.stateFlagView).performClick();
		List<View> popups = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews();
		View popup = popups.get(popups.size() - 1);
		assertEquals(Arrays.asList("加入轻听"), Phone.texts(popup));
		popup.findViewById(R.id.inviteBtn).performClick();
		pick(a, 0, 4);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		assertEquals(a.getString(R.string.inviteFriend) + UrlUtils.getSoftDownUrl(), sms.getStringExtra("sms_body"));
		assertTrue(sms.getStringExtra("sms_body").endsWith(Phone.SERVER + "qingting.jsp"));
	}
}
