package com.a8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.a8.host.Phone;
import com.a8.qingting.R;

/** The start-up path through MainActivity: the guide first, then what the start-up check found. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void newPhoneSeesGuideAndNoSimPhoneTheNoSimDialog() {
		Phone.startServers();
		Phone.grantPermissions();
		Phone.sim(Phone.CM_IMSI, "861234567890123", "");
		MainActivity activity = Phone.launch();
		View pages = activity.findViewById(R.id.guidePages);
		assertNotNull("a new phone sees the guide", pages);
		assertTrue(pages.isShown());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog over the guide", dialog == null || !dialog.isShowing());
		assertTrue(Phone.get("stub/log?kind=active").contains(Phone.CM_IMSI));
		activity.finish();

		Phone.sim("", "861234567890123", "");
		activity = Phone.launch();
		assertNotNull("the guide comes first", activity.findViewById(R.id.guidePages));
		Phone.passGuide(activity);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals("软件启动失败", Phone.texts(dialog.getWindow().getDecorView()).get(0));
		assertTrue(Phone.texts(dialog.getWindow().getDecorView()).get(1).contains("没有插入sim"));
		assertFalse(activity.isFinishing());
	}
}
