package com.a8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.a8.host.Phone;
import com.a8.qingting.R;
import com.a8.service.ColorRingService;
import com.a8.view.MallHost;
import com.a8.view.MyHorizontalScrollView;

/** The mall's ring detail on a Telecom SIM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallRingInfoActivityTest {

	@Before
	public void freshProcess() {
		// the main view's one-time start (MainActivity's first layout) is per process
		MyHorizontalScrollView.isGlobalLayoutRuning = false;
	}

	@Test
	public void ringDetailPlaysAndBuysToTheUnpaidAnswer() {
		MainActivity a = MallHost.openMall(Phone.CT_IMSI);
		ListView list = (ListView) a.findViewById(R.id.newRingListview);
		list.setSelection(1);
		assertTrue(Phone.idleUntil(() -> MallHost.rowWith(list, "星空") != null, 3000));
		MallHost.rowWith(list, "星空").findViewById(R.id.itemLayout).performClick();
		MallRingInfoActivity info = MallHost.next(a, MallRingInfoActivity.class);
		MallHost.shot(info, "mall_ring_info");
		List<String> shown = Phone.texts(info.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("星空") && shown.contains("林晓")
				&& shown.contains("2026-12-31") && shown.contains("3元"));
		assertEquals(View.GONE, info.findViewById(R.id.presentRing).getVisibility());

		// play: the tone's stream is prepared and started
		String url = Phone.SERVER + "stub/media/600112.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		info.findViewById(R.id.playBtnLayout).performClick();
		ImageView state = (ImageView) info.findViewById(R.id.playState);
		assertTrue(Phone.idleUntil(() -> shadowOf(state.getDrawable()).getCreatedFromResId()
				== R.drawable.ring_info_playstate_of_pause, 5000));

		// buy: confirm, then the service is not open for a new user: open it with the SMS code
		info.findViewById(R.id.buyRing).performClick();
		Phone.idleFor(300);
		press(ShadowDialog.getLatestDialog(), "购买");
		assertTrue(Phone.idleUntil(() -> Phone.texts(ShadowDialog.getLatestDialog().getWindow()
				.getDecorView()).contains("用户提醒"), 5000));
		press(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(Phone.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.edit) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		String code = lastCode();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit)).setText(code);
		d.findViewById(R.id.leftBtn).performClick();
		assertTrue(Phone.idleUntil(() -> "账户未付费，操作失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(Phone.get("stub/log?kind=open").contains("unpaid"));
		assertEquals(info.getString(R.string.buyRing), ((TextView) info.findViewById(R.id.buyRing)).getText().toString());
	}

	@Test
	public void ringInTheBoxShowsBought() {
		// a Telecom user with the service open and two rings in the box (the stand-in's preset user)
		MainActivity a = MallHost.openMall("460030000000102", "13300000102", ColorRingService.class);
		assertTrue(Phone.idleUntil(() -> ColorRingService.getQueryState() == ColorRingService.SUCCESS, 5000));
		a.findViewById(R.id.rankingListBtn).performClick();
		ListView list = (ListView) a.findViewById(R.id.rankingListview);
		assertTrue(Phone.idleUntil(() -> MallHost.rowWith(list, "清晨的风") != null, 5000));
		MallHost.rowWith(list, "清晨的风").findViewById(R.id.itemLayout).performClick();
		MallRingInfoActivity info = MallHost.next(a, MallRingInfoActivity.class);
		TextView buy = (TextView) info.findViewById(R.id.buyRing);
		assertEquals("已购买", buy.getText().toString());
		assertTrue(!buy.isEnabled());
	}

	private static void press(Dialog d, String text) {
		MallHost.textView(d.getWindow().getDecorView(), text).performClick();
	}

	private static String lastCode() {
		String log = Phone.get("stub/log?kind=code");
		int end = log.lastIndexOf('"');
		return log.substring(log.lastIndexOf(' ', end) + 1, end);
	}

	@Test
	public void searchRowDetailAsksPriceAndValidity() {
		// a ring the store knows through search alone comes without price and validity
		MainActivity a = MallHost.openMall(Phone.CT_IMSI);
		a.findViewById(R.id.searchBtn).performClick();
		Phone.idleFor(300);
		a.findViewById(R.id.searchLayout).performClick();
		MallSearchActivity s = MallHost.next(a, MallSearchActivity.class);
		((EditText) s.findViewById(R.id.edtSearch)).setText("白桦");
		s.findViewById(R.id.sureSearchBtn).performClick();
		MallSearchResultActivity r = MallHost.next(s, MallSearchResultActivity.class);
		ListView rows = (ListView) r.findViewById(R.id.searchResultListview);
		assertTrue(Phone.idleUntil(() -> MallHost.rowWith(rows, "灯塔守望") != null, 5000));
		MallHost.rowWith(rows, "灯塔守望").findViewById(R.id.itemLayout).performClick();

		// the detail asks query_music_info.do with the row's search flag and shows its answer, 150 fen as 1.5元
		MallRingInfoActivity info = MallHost.next(r, MallRingInfoActivity.class);
		assertTrue(Phone.idleUntil(() -> Phone.texts(info.getWindow().getDecorView()).contains("2027-06-30"), 5000));
		MallHost.shot(info, "search_ring_info");
		List<String> shown = Phone.texts(info.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("灯塔守望") && shown.contains("白桦") && shown.contains("1.5元"));
		assertTrue(Phone.get("stub/log?kind=lookup").contains("query_music_info.do 600114 1"));
	}
}
