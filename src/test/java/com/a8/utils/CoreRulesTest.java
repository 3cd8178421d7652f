package com.a8.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.a8.data.HttpData;
import com.a8.host.Phone;
import com.a8.proto.BodyOfSetDefRing;
import com.a8.proto.HeadFactory;
import com.a8.proto.HttpProtocol;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Rules of the core classes that every request and the contact list rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void envelopeCarriesHeadThenBody() {
		Context ctx = RuntimeEnvironment.getApplication();
		Phone.sim(Phone.CM_IMSI, "861234567890123", "13800138000");
		BodyOfSetDefRing body = new BodyOfSetDefRing();
		body.setMusicId("600001");
		String msg = HttpProtocol.createPostData(ctx,
				HeadFactory.getHead(ctx, HeadFactory.HEAD_OF_OWN_BUSINESS), body);
		assertTrue(msg, msg.startsWith("{\"head\":"));
		JSONObject m = JSON.parseObject(msg);
		assertEquals(Phone.CM_IMSI, m.getJSONObject("head").getString("imsi"));
		assertEquals("861234567890123", m.getJSONObject("head").getString("imei"));
		assertEquals(mConfig.softVersion, m.getJSONObject("head").getString("version"));
		assertEquals("600001", m.getJSONObject("body").getString("music_id"));
		// a SIM of no known carrier has no colour-ring head: the envelope holds the body alone
		Phone.sim("310260000000000", "861234567890123", "");
		m = JSON.parseObject(HttpProtocol.createPostData(ctx,
				HeadFactory.getHead(ctx, HeadFactory.HEAD_OF_COLOR_RING), body));
		assertFalse(m.containsKey("head"));
		assertEquals("600001", m.getJSONObject("body").getString("music_id"));
	}

	@Test
	public void waitBlocksOnlyWhileARequestRuns() throws Exception {
		final HttpData data = new HttpData("t");
		Thread idle = waiter(data);
		idle.join(1000);
		assertFalse("no request runs: no wait", idle.isAlive());
		data.start();
		Thread busy = waiter(data);
		busy.join(300);
		assertTrue("waits while the request runs", busy.isAlive());
		data.setRequestStatus(HttpData.STATUS.SUCESS);
		data.end();
		busy.join(1000);
		assertFalse("end() wakes the waiter", busy.isAlive());
	}

	private static Thread waiter(final HttpData data) {
		Thread t = new Thread() {
			@Override
			public void run() {
				data.waitIfDuringRequest();
			}
		};
		t.start();
		return t;
	}

	@Test
	public void spellGivesPinyinForChineseAndKeepsLatin() {
		assertEquals("ZHANGSAN", Utils.getSpell("张三"));
		assertEquals("LV", Utils.getSpell("绿"));
		assertEquals("Amy", Utils.getSpell("Amy"));
		assertEquals("LIAmy2", Utils.getSpell("李Amy2"));
		assertEquals("", Utils.getSpell(null));
	}

	@Test
	public void fileUtilsOnMissingFiles() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a/b");
		String path = new File(dir, "c.json").getPath();
		assertNull(FileUtils.readFile(path));
		assertFalse(FileUtils.fileIsExists(path));
		FileUtils.delFile(path);
		FileUtils.writeFile(path, "{\"k\":\"值\"}");
		assertEquals("{\"k\":\"值\"}", FileUtils.readFile(path));
		assertNull("a directory is no file", FileUtils.readFile(dir.getPath()));
		FileUtils.delFile(path);
		assertFalse(FileUtils.fileIsExists(path));
	}
}
