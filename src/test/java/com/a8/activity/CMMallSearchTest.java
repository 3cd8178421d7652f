package com.a8.activity;

import static com.a8.host.Phone.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.a8.host.Phone;
import com.a8.qingting.R;

/** The China Mobile search screen, its hot keys and history, and paged results. */
@RunWith(RobolectricTestRunner.class)
public class CMMallSearchTest {

	private static List<String> keys(Activity search) {
		return Phone.texts(search.findViewById(R.id.searchRecordListview));
	}

	@Test
	public void hotKeysHistoryAndPagedResults() {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13812345678");
		main.findViewById(R.id.MallBtn).performClick();
		main.findViewById(R.id.searchBtn).performClick();
		CMMallSearchActivity search = open(main, CMMallSearchActivity.class, "苏晴");
		assertEquals(Arrays.asList("热门搜索", "林晓", "开车", "周远", "派对", "晚安", "苏晴"), keys(search));

		// An empty box is refused.
		((EditText) search.findViewById(R.id.edtSearch)).setText("  ");
		search.findViewById(R.id.sureSearchBtn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.edtSearch)).setText("新歌");
		search.findViewById(R.id.sureSearchBtn).performClick();
		MallSearchResultActivity result = open(search, MallSearchResultActivity.class, "星空");
		assertTrue(search.isFinishing());
		// Seven rings in pages of six: the second page follows as the list's end shows.
		final View rows = result.findViewById(R.id.searchResultListview);
		assertTrue(Phone.idleUntil(() -> Phone.texts(rows).contains("周末派对"), 5000));
		assertTrue(Phone.texts(rows).containsAll(Arrays.asList("星空", "稍后回电", "抱抱我", "无聊的下午", "约定", "奔跑吧")));

		// The result page's search bar: the history follows the hot keys, and typing narrows both.
		result.findViewById(R.id.searchLayout).performClick();
		CMMallSearchActivity again = open(result, CMMallSearchActivity.class, "苏晴");
		assertEquals(Arrays.asList("热门搜索", "林晓", "开车", "周远", "派对", "晚安", "苏晴", "历史搜索", "新歌"), keys(again));
		((EditText) again.findViewById(R.id.edtSearch)).setText("新");
		Phone.idleFor(100);
		assertEquals(Arrays.asList("历史搜索", "新歌"), keys(again));
		((EditText) again.findViewById(R.id.edtSearch)).setText("晚");
		Phone.idleFor(100);
		assertEquals(Arrays.asList("热门搜索", "晚安"), keys(again));
		ListView list = (ListView) again.findViewById(R.id.searchRecordListview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals("晚安", next.getStringExtra("searchKey"));
	}

	@Test
	public void searchRowBuyAsksThePriceFirst() {
		// the main view's one-time start (MainActivity's first layout) is per process
		com.a8.view.MyHorizontalScrollView.isGlobalLayoutRuning = false;
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13812345678");
		main.findViewById(R.id.MallBtn).performClick();
		main.findViewById(R.id.searchBtn).performClick();
		CMMallSearchActivity search = open(main, CMMallSearchActivity.class, "苏晴");
		((EditText) search.findViewById(R.id.edtSearch)).setText("白桦");
		search.findViewById(R.id.sureSearchBtn).performClick();
		MallSearchResultActivity result = open(search, MallSearchResultActivity.class, "海边灯塔");

		// the row has neither price nor validity: query_music_info.do first, then the confirm dialog shows them
		com.a8.view.MallHost.rowWith((ListView) result.findViewById(R.id.searchResultListview), "海边灯塔")
				.findViewById(R.id.buyView).performClick();
		assertTrue(Phone.idleUntil(() -> dialogTexts().contains("购买提示"), 5000));
		List<String> shown = dialogTexts();
		assertTrue(shown.toString(), shown.contains("曲目《海边灯塔》\n有效期至：2027-03-31\n资费：2元/首"));
		assertTrue(Phone.get("stub/log?kind=lookup").contains("query_music_info.do 600113 1"));
	}

	private static List<String> dialogTexts() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return d == null ? Arrays.<String>asList() : Phone.texts(d.getWindow().getDecorView());
	}
}
