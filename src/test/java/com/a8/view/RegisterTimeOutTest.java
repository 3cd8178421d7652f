package com.a8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.a8.host.Phone;
import com.a8.qingting.R;

/** Registering by SMS, its time-out: the registration SMS is sent but never reaches the server (24 s of polling). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTimeOutTest extends RegisterPages {

	@Test
	public void smsThatNeverRegistersTimesOut() throws Exception {
		newUser();
		page(RegisterViewOfSms.class).findViewById(R.id.registerButton).performClick();
		// sent, but the carrier never hands it on: the poll gives up after 24 s
		assertEquals("106575557760 muqt" + Phone.CM_IMSI, takeSms(Activity.RESULT_OK));
		assertTrue(Phone.idleUntil(() -> dialogText().contains("抱歉轻听出了点小问题"), 30000));
		assertTrue(Phone.idleUntil(() -> Phone.get("stub/log?kind=error").contains("200102"), 5000));
		assertTrue(umengEvent("nd4"));
		assertEquals("", registered());
	}
}
