package com.a8.activity;

import static com.a8.host.Phone.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.a8.host.Phone;
import com.a8.qingting.R;

/** Album grid and list, an album's rings (play, buy, detail), paging. */
@RunWith(RobolectricTestRunner.class)
public class MallAlbumTest {

	/** The mall home of a new China Mobile user, its list shown; returns the list. */
	private static ListView mallHome(MainActivity main) {
		main.findViewById(R.id.MallBtn).performClick();
		final ListView list = (ListView) main.findViewById(R.id.albumListview);
		assertTrue(Phone.idleUntil(() -> Phone.texts(list).contains("安静时光"), 10000));
		return list;
	}

	private static View button(Dialog dialog, String text) {
		for (int id : new int[] {R.id.leftBtn, R.id.rightBtn}) {
			View b = dialog.findViewById(id);
			if (b != null && Phone.texts(b).contains(text)) {
				return b;
			}
		}
		throw new AssertionError(text + " not in " + Phone.texts(dialog.getWindow().getDecorView()));
	}

	@Test
	public void albumGridOpensAnAlbumWhoseRingsPlayBuyAndOpenTheirDetail() {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13812345678");
		ListView home = mallHome(main);
		home.performItemClick(null, home.getHeaderViewsCount() + 1, 1);
		MallAlbumGridActivity grid = open(main, MallAlbumGridActivity.class, "陈一专辑");
		((AdapterView<?>) grid.findViewById(R.id.albumGrid)).performItemClick(null, 0, 0);
		MallAlbumInfoActivity album = open(grid, MallAlbumInfoActivity.class, "星空");
		List<String> texts = Phone.texts(album.findViewById(R.id.RingListview));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("清晨的风", "晚安曲", "星空")));
		final View row = ((ListView) album.findViewById(R.id.RingListview)).getChildAt(0);

		// Play: the phone's player takes the stand-in's listening file; the row shows pause.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		row.findViewById(R.id.ringPlayBtn).performClick();
		final ImageButton play = (ImageButton) row.findViewById(R.id.ringPlayBtn);
		assertTrue(Phone.idleUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.pause, 5000));

		// Buy: confirm, agree to open the colour-ring service; billing answers unpaid.
		row.findViewById(R.id.buyView).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Phone.texts(confirm.getWindow().getDecorView()).toString().contains("曲目《清晨的风》"));
		button(confirm, "购买").performClick();
		assertTrue(Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm, 5000));
		button(ShadowDialog.getLatestDialog(), "确定").performClick();
		assertTrue(Phone.idleUntil(() -> "账户未付费，操作失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("[\"460001234567890 13812345678 unpaid\"]", Phone.get("stub/log?kind=open"));

		// Detail.
		row.findViewById(R.id.itemLayout).performClick();
		MallRingInfoActivity info = open(album, MallRingInfoActivity.class, "清晨的风");
		texts = Phone.texts(info.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("林晓", "2026-12-31", "2元", "购买彩铃")));
	}

	@Test
	public void albumListAndAnAlbumOfMoreThanAPageShowEveryItem() {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13812345678");
		ListView home = mallHome(main);
		home.performItemClick(null, home.getHeaderViewsCount() + 2, 2);
		MallAlbumListActivity list = open(main, MallAlbumListActivity.class, "林晓精选");
		assertEquals(Arrays.asList("返回", "专辑列表", "陈一专辑", "苏晴专辑", "周远专辑", "林晓精选"),
				Phone.texts(list.getWindow().getDecorView()));
		// 新歌速递 holds 7 rings, pages of 6: the second page follows as the list's end shows.
		home.performItemClick(null, home.getHeaderViewsCount(), 0);
		MallAlbumInfoActivity album = open(main, MallAlbumInfoActivity.class, "星空");
		final View rings = album.findViewById(R.id.RingListview);
		assertTrue(Phone.idleUntil(() -> Phone.texts(rings).contains("周末派对"), 5000));
		List<String> texts = Phone.texts(rings);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星空", "稍后回电", "抱抱我", "无聊的下午", "约定",
				"奔跑吧", "周末派对")));
	}
}
