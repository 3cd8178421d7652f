package com.a8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.a8.activity.MainActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;

/** The free and ranking tabs and the Unicom SIM's page of the mall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallViewTest {

	@Before
	public void freshProcess() {
		// the main view's one-time start (MainActivity's first layout) is per process
		MyHorizontalScrollView.isGlobalLayoutRuning = false;
	}

	@Test
	public void freeTabListsTheFreeRings() {
		MainActivity a = MallHost.openMall(Phone.CT_IMSI);
		a.findViewById(R.id.freeBtn).performClick();
		View free = a.findViewById(R.id.freeRingListview);
		assertTrue(Phone.idleUntil(() -> Phone.texts(free).contains("会议进行中"), 5000));
		MallHost.shot(a, "mall_free");
		assertEquals("免费", ((TextView) a.findViewById(R.id.mallTitle)).getText().toString());
		List<String> rows = Phone.texts(free);
		assertTrue(rows.toString(), rows.contains("无聊的下午") && rows.contains("稍后回电"));
		assertTrue(rows.toString(), !rows.contains("星空"));
	}

	@Test
	public void rankingTabNumbersItsRows() {
		MainActivity a = MallHost.openMall(Phone.CT_IMSI);
		a.findViewById(R.id.rankingListBtn).performClick();
		ListView list = (ListView) a.findViewById(R.id.rankingListview);
		assertTrue(Phone.idleUntil(() -> Phone.texts(list).contains("周末派对"), 5000));
		MallHost.shot(a, "mall_ranking");
		View first = MallHost.rowWith(list, "周末派对");
		assertEquals("1", ((TextView) first.findViewById(R.id.index)).getText().toString());
		View third = MallHost.rowWith(list, "清晨的风");
		assertEquals("3", ((TextView) third.findViewById(R.id.index)).getText().toString());
	}

	@Test
	public void unicomSimSeesNotSupported() {
		MainActivity a = MallHost.openMall(Phone.CU_IMSI);
		MallHost.shot(a, "mall_unicom");
		assertNotNull(MallHost.textView(a.findViewById(R.id.mallViewLayout), "你的号码暂不支持彩铃业务"));
		assertEquals(View.GONE, a.findViewById(R.id.lineTab).getVisibility());
	}
}
