package com.a8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.a8.host.Phone;
import com.a8.model.DeviceModel;
import com.a8.qingting.R;
import com.a8.utils.mConfig;

import qtstub.StubServer;

/** The start-up check and the guide pager, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartUpTest {

	private static final String NUMBER = "13911112222";
	private ActivityController<MainActivity> controller;

	@After
	public void quit() {
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		Phone.idleFor(100);
	}

	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		Phone.idleUntil(() -> DeviceModel.getResult() != DeviceModel.RESULT.INITING, 10000);
		Phone.idleFor(300);
		return controller.get();
	}

	private static void phone(String imsi) {
		Phone.startServers();
		Phone.grantPermissions();
		Phone.sim(imsi, "861234567890123", NUMBER);
	}

	private static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	private static String read(String name) throws Exception {
		File f = file(name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String dialogText() {
		Dialog d = dialog();
		return d == null ? "" : Phone.texts(d.getWindow().getDecorView()).toString();
	}

	@Test
	public void newUserIsAskedToRegisterAndActiveIsPosted() throws Exception {
		phone(Phone.CM_IMSI);
		MainActivity activity = start();
		Phone.passGuide(activity);
		assertNotNull("register pages", activity.findViewById(R.id.pager));
		assertNull(activity.findViewById(R.id.myScrollView));
		assertNull(read("registeredData.json"));
		assertTrue(Phone.get("stub/log?kind=active").contains(Phone.CM_IMSI));
	}

	@Test
	public void newImsiKnownToTheServerGoesToTheMainViewAndIsStored() throws Exception {
		phone(Phone.CT_IMSI);
		Phone.registerOnServer(Phone.CT_IMSI, NUMBER);
		MainActivity activity = start();
		Phone.passGuide(activity);
		assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.myScrollView) != null, 5000));
		String saved = read("registeredData.json");
		assertTrue(saved, saved.contains(Phone.CT_IMSI) && saved.contains(NUMBER));
	}

	@Test
	public void storedImsiGoesToTheMainViewWithoutAsking() throws Exception {
		phone(Phone.CM_IMSI);
		// the server does not know this SIM: only the stored record can open the main view
		Files.write(file("registeredData.json").toPath(), ("{\"imsi\":\"" + Phone.CM_IMSI
				+ "\",\"phoneNum\":\"" + NUMBER + "\"}").getBytes(StandardCharsets.UTF_8));
		MainActivity activity = start();
		Phone.passGuide(activity);
		assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.myScrollView) != null, 5000));
	}

	@Test
	public void noSimOrForeignSimFailsToStartAndOkFinishes() throws Exception {
		for (String imsi : new String[] {"", "310260123456789"}) {
			phone(imsi);
			MainActivity activity = start();
			Phone.passGuide(activity);
			String text = dialogText();
			assertTrue(text, text.contains("软件启动失败") && text.contains("没有插入sim"));
			Phone.screenshot(activity, new File("target/shots/start-nosim.png"));
			dialog().findViewById(R.id.positiBtn).performClick();
			assertTrue(activity.isFinishing());
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void waitingDialogWhileTheCheckRunsThenNetworkError() throws Exception {
		phone(Phone.CM_IMSI);
		// a phone that passed the guide before: useSoft runs at once
		Files.write(file("config.json").toPath(), ("{\"isAllowUpContact\":false,\"showUpContactDialog\":true,"
				+ "\"showGSoft\":false,\"version\":\"" + mConfig.softVersion + "\",\"showGContact\":true,"
				+ "\"showGState\":true}").getBytes(StandardCharsets.UTF_8));
		// a server that takes the connection and does not answer, until it goes down
		StubServer.stop();
		final ServerSocket hold = new ServerSocket(Phone.PORT);
		final List<Socket> held = new ArrayList<Socket>();
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = hold.accept();
						synchronized (held) {
							held.add(s);
						}
					}
				} catch (Exception e) {
					// closed
				}
			}
		}.start();
		try {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			Phone.idleFor(300);
			assertEquals(DeviceModel.RESULT.INITING, DeviceModel.getResult());
			String text = dialogText();
			assertTrue(text, text.contains("正在初始化数据，请等待..."));
			Phone.screenshot(controller.get(), new File("target/shots/start-waiting.png"));
		} finally {
			hold.close();
			synchronized (held) {
				for (Socket s : held) {
					s.close();
				}
			}
		}
		assertTrue(Phone.idleUntil(() -> dialogText().contains("网络异常"), 10000));
		assertTrue(dialogText().contains("软件启动失败"));
		Phone.screenshot(controller.get(), new File("target/shots/start-neterror.png"));
		dialog().findViewById(R.id.positiBtn).performClick();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void guideOnFirstStartAndAfterAVersionChangeOnly() throws Exception {
		phone(Phone.CM_IMSI);
		Phone.registerOnServer(Phone.CM_IMSI, NUMBER);
		MainActivity activity = start();
		assertNotNull(activity.findViewById(R.id.guidePages));
		Phone.screenshot(activity, new File("target/shots/guide.png"));
		Phone.passGuide(activity);
		assertTrue(read("config.json").contains("\"showGSoft\":false"));
		assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.myScrollView) != null, 5000));
		controller.pause().stop().destroy();

		// the next start skips it
		MainActivity again = start();
		assertNull(again.findViewById(R.id.guidePages));
		assertTrue(Phone.idleUntil(() -> again.findViewById(R.id.myScrollView) != null, 5000));
		assertNull("the waiting dialog closes", dialog());
		controller.pause().stop().destroy();

		// a start of another version shows it once more
		String config = read("config.json");
		Files.write(file("config.json").toPath(), config.replace(mConfig.softVersion,
				"Ver0.9").getBytes(StandardCharsets.UTF_8));
		assertFalse(read("config.json").contains(mConfig.softVersion));
		MainActivity updated = start();
		assertNotNull(updated.findViewById(R.id.guidePages));
		assertEquals(View.VISIBLE, updated.findViewById(R.id.guidePages).getVisibility());
	}
}
