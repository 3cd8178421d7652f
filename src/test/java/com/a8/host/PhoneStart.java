package com.a8.host;

import android.app.Dialog;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.a8.activity.MainActivity;

/**
 * The start: the phone (a SIM from qt.imsi/qt.imei/qt.number, China Mobile by default; an empty
 * qt.imsi gives no SIM) with its permissions and a few contacts launches QT's MainActivity, runs
 * until the start-up check has ended (with qt.passGuide=true the user presses through the guide
 * pager), saves target/screen.png and prints the texts on screen.
 * Run by name: mvn -B test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		Phone.startServers();
		Phone.grantPermissions();
		Phone.simFromProperties();
		Phone.addContact("张三", "13800000001");
		Phone.addContact("李四", "13800000002", "13900000002");
		Phone.addContact("Amy", "13800000003");
		MainActivity activity = Phone.launch();
		if (Boolean.getBoolean("qt.passGuide")) {
			Phone.passGuide(activity);
		}
		Phone.idleFor(1000);
		Phone.screenshot(activity, new File("target/screen.png"));
		System.out.println("== QT screen ==");
		for (String t : Phone.texts(activity.getWindow().getDecorView())) {
			System.out.println(t);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View decor = dialog.getWindow().getDecorView();
			System.out.println("== dialog ==");
			for (String t : Phone.texts(decor)) {
				System.out.println(t);
			}
		}
		System.out.println("== screenshot: target/screen.png ==");
	}
}
