package com.a8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.a8.activity.MainActivity;
import com.a8.activity.MallCollectInfoActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;
import com.a8.service.MallService;

/** The mall's recommendations tab on a Telecom SIM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallOfRecomViewTest {

	@Test
	public void recommendationsShowBannersGridsNewRingsAndOpenACollection() {
		// the user opens the mall before MallService, started by the main view, has answered
		MainActivity a = Phone.launchMain(Phone.CT_IMSI, "13300000001");
		a.onBackPressed();
		a.findViewById(R.id.MallBtn).performClick();
		Phone.idleFor(500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.recommendLoading).getVisibility());
		assertTrue(Phone.runStartedServices(MallService.class).containsKey(MallService.class.getName()));
		assertTrue(Phone.idleUntil(() -> a.findViewById(R.id.recommendLoading).getVisibility() == View.GONE, 5000));
		Phone.idleFor(1000);
		MallHost.shot(a, "mall_recom");

		// get_ring_mall.do through MallService and its broadcast: three banners, four albums, three omnibus
		ViewPager banners = (ViewPager) a.findViewById(R.id.bannerPages);
		assertEquals(3, banners.getAdapter().getCount());
		GridView recom = (GridView) a.findViewById(R.id.recommendGridView);
		assertEquals(4, recom.getAdapter().getCount());
		assertEquals(3, ((GridView) a.findViewById(R.id.omnibusGridView)).getAdapter().getCount());
		List<String> texts = Phone.texts(a.findViewById(R.id.recomListHead));
		assertTrue(texts.toString(), texts.contains("林晓精选") && texts.contains("周远专辑"));

		// get_new_ring.do: the first page, then the second when the list is scrolled to its end
		ListView list = (ListView) a.findViewById(R.id.newRingListview);
		assertEquals(6, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(Phone.idleUntil(() -> ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter().getCount() == 8, 5000));
		assertTrue(Phone.texts(list).toString(), Phone.texts(list).contains("星空")
				|| Phone.texts(list).contains("周末派对"));
		list.setSelection(0);
		Phone.idleFor(300);

		// a banner opens its collection: get_music_collection_info.do
		banners.findViewWithTag("0@banner").performClick();
		MallCollectInfoActivity c = MallHost.next(a, MallCollectInfoActivity.class);
		MallHost.shot(c, "mall_collect");
		List<String> shown = Phone.texts(c.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("开车必备") && shown.contains("路上听的彩铃")
				&& shown.contains("路上有你") && shown.contains("稍后回电") && shown.contains("奔跑吧"));
		c.finish();

		// so does an album of the recommendation grid
		recom.findViewWithTag("1@recom").performClick();
		c = MallHost.next(a, MallCollectInfoActivity.class);
		shown = Phone.texts(c.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("周远专辑") && shown.contains("奔跑吧"));
	}
}
