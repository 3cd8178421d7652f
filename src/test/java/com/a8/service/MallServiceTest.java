package com.a8.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.a8.activity.MainActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;

import qtstub.StubServer;

/** The mall recommendations' error path: the mall's server does not answer, and the retry restarts MallService. */
@RunWith(RobolectricTestRunner.class)
public class MallServiceTest {

	@Test
	public void retryAfterAFailedLoadRestartsTheService() {
		MainActivity a = Phone.launchMain(Phone.CT_IMSI, "13300000001");
		a.onBackPressed();
		StubServer.stop();
		a.findViewById(R.id.MallBtn).performClick();
		assertTrue(Phone.runStartedServices(MallService.class).containsKey(MallService.class.getName()));
		View again = a.findViewById(R.id.againLayout);
		assertTrue(Phone.idleUntil(() -> again.getVisibility() == View.VISIBLE, 10000));
		assertEquals(MallService.FAIL, MallService.getMallState());

		StubServer.start(Phone.PORT);
		a.findViewById(R.id.againBtn).performClick();
		assertEquals(View.GONE, again.getVisibility());
		assertTrue(Phone.runStartedServices(MallService.class).containsKey(MallService.class.getName()));
		GridView recom = (GridView) a.findViewById(R.id.recommendGridView);
		assertTrue(Phone.idleUntil(() -> recom.getAdapter() != null && recom.getAdapter().getCount() == 4, 5000));
		ListView list = (ListView) a.findViewById(R.id.newRingListview);
		assertTrue(Phone.idleUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 6, 5000));
		assertEquals(View.GONE, again.getVisibility());
	}
}
