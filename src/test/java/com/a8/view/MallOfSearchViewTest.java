package com.a8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.a8.activity.MainActivity;
import com.a8.activity.MallSearchActivity;
import com.a8.activity.MallSearchResultActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;

import qtstub.StubServer;

/** The mall's search tab, the search screen and the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallOfSearchViewTest {

	@Before
	public void freshProcess() {
		// the main view's one-time start (MainActivity's first layout) is per process
		MyHorizontalScrollView.isGlobalLayoutRuning = false;
	}

	@Test
	public void hotKeysComeFromTheCacheFirst() {
		MainActivity a = MallHost.openMall(Phone.CT_IMSI);
		a.findViewById(R.id.searchBtn).performClick();
		assertTrue(Phone.idleUntil(() -> MallHost.textView(a.findViewById(R.id.hotKeyViewHolder), "开车") != null, 5000));
		// the mall page is built anew when the user comes back to it from another page
		a.findViewById(R.id.contactBtn).performClick();
		Phone.idleFor(300);
		StubServer.stop();
		try {
			a.findViewById(R.id.MallBtn).performClick();
			Phone.idleFor(300);
			a.findViewById(R.id.searchBtn).performClick();
			assertNotNull(MallHost.textView(a.findViewById(R.id.hotKeyViewHolder), "开车"));
			Phone.idleFor(1000);
			assertNotNull(MallHost.textView(a.findViewById(R.id.hotKeyViewHolder), "开车"));
			ViewGroup tabs = (ViewGroup) a.findViewById(R.id.contentHolder);
			for (int k = 0; k < tabs.getChildCount(); k++) {
				if (tabs.getChildAt(k).getVisibility() == View.VISIBLE) {
					assertEquals(View.GONE, tabs.getChildAt(k).findViewById(R.id.againLayout).getVisibility());
				}
			}
		} finally {
			StubServer.start(Phone.PORT);
		}
	}

	@Test
	public void hotKeyAndSearchBarLeadToResults() {
		MainActivity a = MallHost.openMall(Phone.CT_IMSI);
		a.findViewById(R.id.searchBtn).performClick();
		assertTrue(Phone.idleUntil(() -> MallHost.textView(a.findViewById(R.id.hotKeyViewHolder), "林晓") != null, 5000));
		MallHost.shot(a, "mall_search");

		// a hot key (hot_search_key.do) opens its results (search_query.do)
		MallHost.textView(a.findViewById(R.id.hotKeyViewHolder), "林晓").performClick();
		MallSearchResultActivity r = MallHost.next(a, MallSearchResultActivity.class);
		ListView rows = (ListView) r.findViewById(R.id.searchResultListview);
		assertTrue(Phone.idleUntil(() -> Phone.texts(rows).contains("清晨的风"), 5000));
		MallHost.shot(r, "mall_search_result");
		List<String> found = Phone.texts(rows);
		assertTrue(found.toString(), found.contains("晚安曲") && found.contains("星空") && !found.contains("奔跑吧"));
		r.finish();

		// the search bar: the searched key is in the history, matched by its beginning only
		a.findViewById(R.id.searchLayout).performClick();
		MallSearchActivity s = MallHost.next(a, MallSearchActivity.class);
		ListView history = (ListView) s.findViewById(R.id.searchRecordListview);
		assertNotNull(MallHost.textView(history, "林晓"));
		EditText edit = (EditText) s.findViewById(R.id.edtSearch);
		edit.setText("晓");
		Phone.idleFor(300);
		assertNull(MallHost.textView(history, "林晓"));
		edit.setText("林");
		Phone.idleFor(300);
		MallHost.shot(s, "mall_search_activity");
		assertNotNull(MallHost.textView(history, "林晓"));

		// and hands the typed key over to the result screen
		edit.setText("周远");
		s.findViewById(R.id.sureSearchBtn).performClick();
		assertTrue(s.isFinishing());
		r = MallHost.next(s, MallSearchResultActivity.class);
		ListView rows2 = (ListView) r.findViewById(R.id.searchResultListview);
		assertTrue(Phone.idleUntil(() -> Phone.texts(rows2).contains("路上有你"), 5000));
		assertTrue(Phone.texts(r.getWindow().getDecorView()).contains("周远"));
	}

	@Test
	public void searchRowPlaysThroughThePreListenLookup() {
		MainActivity a = MallHost.openMall(Phone.CT_IMSI);
		a.findViewById(R.id.searchBtn).performClick();
		Phone.idleFor(300);
		a.findViewById(R.id.searchLayout).performClick();
		MallSearchActivity s = MallHost.next(a, MallSearchActivity.class);
		((EditText) s.findViewById(R.id.edtSearch)).setText("白桦");
		s.findViewById(R.id.sureSearchBtn).performClick();
		MallSearchResultActivity r = MallHost.next(s, MallSearchResultActivity.class);
		ListView rows = (ListView) r.findViewById(R.id.searchResultListview);
		assertTrue(Phone.idleUntil(() -> MallHost.rowWith(rows, "海边灯塔") != null, 5000));

		// a ring found by search alone has no listen address: get_preListen.do gives it, then it plays
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(Phone.SERVER + "stub/media/600113.wav"),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		MallHost.rowWith(rows, "海边灯塔").findViewById(R.id.ringPlayBtn).performClick();
		assertTrue(Phone.idleUntil(() -> playIcon(rows, "海边灯塔") == R.drawable.pause, 5000));
		assertTrue(Phone.get("stub/log?kind=lookup").contains("get_preListen.do 600113 1"));
	}

	private static int playIcon(ListView rows, String name) {
		View row = MallHost.rowWith(rows, name);
		android.graphics.drawable.Drawable d = row == null ? null
				: ((android.widget.ImageView) row.findViewById(R.id.ringPlayBtn)).getDrawable();
		return d == null ? 0 : org.robolectric.Shadows.shadowOf(d).getCreatedFromResId();
	}
}
