package com.a8.request.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.a8.data.BaseData;
import com.a8.data.HttpData;
import com.a8.data.PhoneNumChangeData;
import com.a8.data.SearchKeyData;
import com.a8.host.Phone;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The parse rules of the request models that were missing, on the answers that they parse: from
 * the stand-in server where it gives the answer, from a one-answer server where an error form must
 * be forced.
 */
@RunWith(RobolectricTestRunner.class)
public class NewModelsTest {

	private static HttpServer forced;
	private static volatile int forcedStatus;
	private static volatile String forcedAnswer;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void phone() {
		Phone.startServers();
		Phone.grantPermissions();
		Phone.sim(Phone.CM_IMSI, "861234567890123", "");
	}

	@AfterClass
	public static void stopForced() {
		if (forced != null) {
			forced.stop(0);
		}
	}

	/** Points the model at a server that answers the given status and text. */
	private static <T extends HttpModel> T forced(T model, int status, String answer) throws Exception {
		if (forced == null) {
			forced = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			forced.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws java.io.IOException {
					byte[] b = forcedAnswer.getBytes(StandardCharsets.UTF_8);
					ex.sendResponseHeaders(forcedStatus, b.length == 0 ? -1 : b.length);
					try (OutputStream out = ex.getResponseBody()) {
						out.write(b);
					}
				}
			});
			forced.start();
		}
		forcedStatus = status;
		forcedAnswer = answer;
		model.url = "http://127.0.0.1:" + forced.getAddress().getPort() + "/qt_server/x.do";
		return model;
	}

	@Test
	public void registrationErrorForms() throws Exception {
		RegisterCheckModel check = forced(new RegisterCheckModel(ctx), 200, "{}");
		assertTrue(check.postRequest());
		assertFalse("an empty answer is no registration", check.getResultOfRegister());
		check = forced(new RegisterCheckModel(ctx), 500, "{\"result\":1}");
		assertFalse(check.postRequest());
		assertEquals(HttpData.STATUS.ERROR_OF_504, check.getHttpData().getRequestStatus());
		assertFalse(check.getResultOfRegister());
		RegisterUpIdentiCodeModel ident = forced(new RegisterUpIdentiCodeModel(ctx, "13800138001", "1234"), 200, "");
		assertTrue(ident.postRequest());
		assertNull(ident.getErrorCode());
		RegisterUpNumModel upNum = forced(new RegisterUpNumModel(ctx, "13800138001"), 200, "{\"error_code\":\"1\"}");
		assertTrue(upNum.postRequest());
		assertFalse("a missing result is failure", upNum.getResult());
	}

	@Test
	public void defaultRingAnswersAndRefusals() throws Exception {
		// a preset user of the stand-in's data who owns 600102 but not 600103
		Phone.sim("460000000000101", "861234567890123", "13800000101");
		SetDefRingModel set = new SetDefRingModel(ctx, "600102");
		assertTrue(set.postRequest());
		assertTrue(set.getResult());
		assertEquals("000000", set.getResCode());
		assertEquals("默认彩铃设置成功", set.getResMsg());
		set = new SetDefRingModel(ctx, "600103");
		assertTrue(set.postRequest());
		assertTrue("a refusal is an answer", set.getResult());
		assertEquals("302003", set.getResCode());
		assertEquals("不存在此彩铃", set.getResMsg());
		set = forced(new SetDefRingModel(ctx, "600102"), 200, "{\"error_code\":\"3001\"}");
		assertTrue(set.postRequest());
		assertFalse(set.getResult());
		set = forced(new SetDefRingModel(ctx, "600102"), 200, "");
		assertTrue(set.postRequest());
		assertFalse(set.getResult());
	}

	@Test
	public void telecomHotKeysReplaceKeepOrFail() throws Exception {
		Phone.sim(Phone.CT_IMSI, "861234567890123", "");
		TMallHotKeyModel keys = new TMallHotKeyModel(ctx);
		assertTrue(keys.postRequest());
		assertTrue(keys.getResult());
		assertTrue(keys.getIsUpdate());
		int n = keys.Count();
		assertTrue(n > 0);
		String first = ((SearchKeyData) keys.GetData(0)).getKey();

		keys = forced(new TMallHotKeyModel(ctx), 200, "{\"result\":2}");
		assertEquals("the cached keys are read at once", n, keys.Count());
		assertTrue(keys.postRequest());
		assertTrue(keys.getResult());
		assertFalse(keys.getIsUpdate());
		assertEquals("unchanged: the keys stay", first, ((SearchKeyData) keys.GetData(0)).getKey());

		forcedAnswer = "{\"result\":0}";
		assertTrue(keys.postRequest());
		assertFalse(keys.getResult());
		assertEquals(n, keys.Count());

		forcedAnswer = "{\"result\":1,\"timeStamp\":5,\"keyInfo\":[{\"keyName\":\"新歌\"},{}]}";
		assertTrue(keys.postRequest());
		assertEquals(1, keys.Count());
		assertEquals("新歌", ((SearchKeyData) keys.GetData(0)).getKey());
		assertEquals("the new answer is cached", 1, new TMallHotKeyModel(ctx).Count());
	}

	@Test
	public void contactAndStateUploads() throws Exception {
		List<BaseData> changes = new ArrayList<BaseData>();
		PhoneNumChangeData added = new PhoneNumChangeData();
		added.setNewNum("13800000101");
		changes.add(added);
		UpContactModel up = new UpContactModel(ctx, changes, true);
		assertTrue(up.postRequest());
		assertTrue(up.getResult());
		assertTrue(Phone.get("stub/log?kind=contacts"), Phone.get("stub/log?kind=contacts").contains("13800000101"));
		up = forced(new UpContactModel(ctx, changes, true), 200, "{\"result\":0}");
		assertTrue(up.postRequest());
		assertFalse(up.getResult());

		UpStateModel state = new UpStateModel(ctx);
		assertTrue(state.postRequest());
		assertTrue(state.getResult());
		state = forced(new UpStateModel(ctx), 200, "{}");
		assertTrue(state.postRequest());
		assertFalse(state.getResult());

		new SendErrorModel(ctx, "200101").postRequest();
		assertTrue(Phone.get("stub/log?kind=error"), Phone.get("stub/log?kind=error").contains(Phone.CM_IMSI + " 200101"));
	}
}
