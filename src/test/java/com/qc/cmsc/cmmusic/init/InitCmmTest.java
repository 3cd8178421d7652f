package com.qc.cmsc.cmmusic.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.a8.host.Phone;

/**
 * The China Mobile SDK init's rules that need no server, through QCInitCmmInterface as
 * ColorRingService calls it. No stand-in server runs here: a request would fail, so an init that
 * passes has passed on the stored .si file alone.
 */
@RunWith(RobolectricTestRunner.class)
public class InitCmmTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void noSimGivesCode4AndOtherCarrierCode3() {
		Phone.sim("", "861234567890123", "");
		assertEquals("4", QCInitCmmInterface.initCmmEnv(ctx).get("code"));
		assertFalse(QCInitCmmInterface.initCheck(ctx));
		Phone.sim(Phone.CT_IMSI, "861234567890123", "");
		assertEquals("3", QCInitCmmInterface.initCmmEnv(ctx).get("code"));
		assertFalse(QCInitCmmInterface.initCheck(ctx));
	}

	@Test
	public void storedFilePassesOnlyForTheSameImsi() {
		Phone.sim(Phone.CM_IMSI, "861234567890123", "");
		XZip.toZIP(ctx, GetAppInfo.getIMSI(Phone.CM_IMSI), 0);
		assertTrue(QCInitCmmInterface.initCheck(ctx));
		assertEquals("0", QCInitCmmInterface.initCmmEnv(ctx).get("code"));
		// another China Mobile SIM in the phone: the stored init is not its own
		Phone.sim("460021234567890", "861234567890123", "");
		assertFalse(QCInitCmmInterface.initCheck(ctx));
	}
}
