package com.a8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.a8.activity.MainActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;
import com.alibaba.fastjson.JSON;

/** Feedback from the menu's 意见反馈 page to feed_back.do. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackViewTest {

	/** A registered user on the feedback page, the first-run status guide dismissed with back. */
	private static MainActivity feedbackPage() {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13812345678");
		main.onBackPressed();
		main.findViewById(R.id.mSuggestBtn).performClick();
		Phone.idleFor(200);
		return main;
	}

	private static boolean toast(String text) {
		return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		MainActivity main = feedbackPage();
		((EditText) main.findViewById(R.id.fb_content)).setText("Please add a night mode");
		main.findViewById(R.id.sendBtn).performClick();
		assertTrue(Phone.idleUntil(() -> toast("发送成功"), 5000));
		assertEquals("", ((EditText) main.findViewById(R.id.fb_content)).getText().toString());
		String log = JSON.parseArray(Phone.get("stub/log?kind=feedback")).getString(0);
		assertTrue(log, log.endsWith("13812345678 Please add a night mode"));
	}

	@Test
	public void emptyOrSpacesAreRefused() throws Exception {
		MainActivity main = feedbackPage();
		assertFalse(main.findViewById(R.id.sendBtn).isEnabled());
		((EditText) main.findViewById(R.id.fb_content)).setText("   ");
		main.findViewById(R.id.sendBtn).performClick();
		Phone.idleFor(300);
		assertEquals("不能全部输入空格", ShadowToast.getTextOfLatestToast());
		assertFalse(main.findViewById(R.id.sendBtn).isEnabled());
		assertEquals("[]", Phone.get("stub/log?kind=feedback"));
	}
}
