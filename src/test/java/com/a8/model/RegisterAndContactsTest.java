package com.a8.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.a8.data.PhoneNumChangeData;
import com.a8.host.Phone;
import com.a8.utils.mConfig;
import com.a8.view.RegisterViewOfSms;

/**
 * RegisterModel's outcomes as the "type" of its broadcast to the SMS register view, and
 * MonitorContactModel's change detection against the last uploaded snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndContactsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void phone() {
		Phone.startServers();
		Phone.grantPermissions();
	}

	/** The types broadcast to the register view so far. */
	private List<Integer> types() {
		List<Integer> out = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (mConfig.REGISTER_VIEW_RECEIVE.equals(i.getAction())) {
				out.add(i.getIntExtra("type", -1));
			}
		}
		return out;
	}

	@Test
	public void noNetworkEndsTheRegistration() throws Exception {
		Phone.sim(Phone.CU_IMSI, "861234567890123", "13000000001");
		Phone.network(false);
		new RegisterModel(app).sendSMS();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[" + RegisterViewOfSms.REGISTER_NETWORK_ERROR + "]", types().toString());
		assertNull("nothing is sent without a network", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void contactChangesAgainstTheSnapshot() {
		long zhang = Phone.addContact("张三", "13800000001");
		long li = Phone.addContact("李四", "13800000002", "13900000002");
		ContactOfPhoneModel phone = (ContactOfPhoneModel) ContactModel.getInstance()
				.getContactModel(ContactModel.Model_TYPE.PHONE_MODEL);
		phone.getPhoneContacts(app);
		MonitorContactModel monitor = new MonitorContactModel(app);
		assertEquals("no snapshot: every number is new", 3, monitor.Count());
		monitor.saveNewContact();
		assertEquals(0, new MonitorContactModel(app).Count());

		// the snapshot had another number for 张三 and a contact since deleted
		DataModel.getInstance(app).writeAndSynFile(mConfig.FILE_CONTACT_NUMBER, "{\"" + zhang
				+ "\":[\"13800000009\"],\"" + li + "\":[\"13800000002\",\"13900000002\"],\"99\":[\"13700000099\"]}");
		monitor = new MonitorContactModel(app);
		assertEquals(2, monitor.Count());
		PhoneNumChangeData changed = (PhoneNumChangeData) monitor.GetData(0);
		assertEquals("13800000009", changed.getOldNum());
		assertEquals("13800000001", changed.getNewNum());
		PhoneNumChangeData removed = (PhoneNumChangeData) monitor.GetData(1);
		assertEquals("13700000099", removed.getOldNum());
		assertNull(removed.getNewNum());
	}
}
