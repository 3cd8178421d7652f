package com.a8.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.a8.host.Phone;
import com.a8.service.LockScreenService;
import com.a8.utils.mConfig;

/** The phone boots after QT has been used. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootClearsContactSnapshotsAndStartsTheLockScreen() throws Exception {
		Phone.launchMain(Phone.CM_IMSI, "13812345678");
		Application app = RuntimeEnvironment.getApplication();
		// the contact snapshots that an upload of the contacts leaves behind
		File version = new File(app.getFilesDir(), mConfig.FILE_CONTACT_VERSION);
		File number = new File(app.getFilesDir(), mConfig.FILE_CONTACT_NUMBER);
		for (File f : new File[] {version, number}) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write("{\"1\":\"13800000001\"}".getBytes("UTF-8"));
			}
		}
		while (shadowOf(app).getNextStartedService() != null) {
			// the services of the start
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Phone.idleFor(100);
		assertFalse(version.exists());
		assertFalse(number.exists());
		Intent lock = shadowOf(app).getNextStartedService();
		assertEquals(LockScreenService.class.getName(), lock.getComponent().getClassName());
	}
}
