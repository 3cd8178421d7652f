package com.a8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.a8.activity.MainActivity;
import com.a8.activity.MallAlbumGridActivity;
import com.a8.activity.MallAlbumInfoActivity;
import com.a8.activity.MallAlbumListActivity;
import com.a8.host.Phone;
import com.a8.model.DeviceModel;
import com.a8.qingting.R;

import qtstub.StubServer;

/** The China Mobile mall home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CMMallViewTest {

	private static final String NUMBER = "13812345678";

	/** Phone.launchMain, keeping the controller so that the app can be ended as on quitting. */
	private static ActivityController<MainActivity> start() {
		Phone.startServers();
		Phone.grantPermissions();
		Phone.sim(Phone.CM_IMSI, "861234567890123", NUMBER);
		Phone.registerOnServer(Phone.CM_IMSI, NUMBER);
		final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Phone.idleUntil(() -> DeviceModel.getResult() != DeviceModel.RESULT.INITING, 20000);
		Phone.passGuide(c.get());
		assertTrue(Phone.idleUntil(() -> c.get().findViewById(R.id.myScrollView) != null, 10000));
		return c;
	}

	/** Quits as the user does; the app's singletons are released as on leaving the app. */
	private static void quit(ActivityController<MainActivity> c) {
		c.get().findViewById(R.id.quitBtn).performClick();
		c.pause().stop().destroy();
	}

	private static boolean showsImage(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) d).getBitmap();
		Bitmap icon = BitmapFactory.decodeResource(view.getResources(), R.drawable.album_default_icon);
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != icon.getPixel(icon.getWidth() / 2,
				icon.getHeight() / 2);
	}

	/** The class name of the activity that the main view started last. */
	private static String opened(MainActivity main) {
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void mallHomeOpensEachContentTypeAndShowsFromTheCacheOnTheNextStart() {
		ActivityController<MainActivity> first = start();
		final MainActivity main = first.get();
		main.findViewById(R.id.MallBtn).performClick();
		final ImageView slot = (ImageView) main.findViewById(R.id.recomLayout).findViewById(R.id.Img);
		assertTrue(Phone.idleUntil(() -> Phone.texts(main.findViewById(R.id.mallViewLayout)).contains("安静时光")
				&& showsImage(slot), 10000));
		List<String> texts = Phone.texts(main.findViewById(R.id.mallViewLayout));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("林晓精选", "周远专辑", "苏晴专辑",
				"新歌速递", "歌手专区", "专辑列表", "开车必备", "安静时光")));

		ListView list = (ListView) main.findViewById(R.id.albumListview);
		int h = list.getHeaderViewsCount();
		list.performItemClick(null, h, 0);
		assertEquals(MallAlbumInfoActivity.class.getName(), opened(main));
		assertEquals("新歌速递", MallAlbumInfoActivity.curAlbumData.getAlbumName());
		list.performItemClick(null, h + 1, 1);
		assertEquals(MallAlbumGridActivity.class.getName(), opened(main));
		assertEquals("歌手专区", MallAlbumGridActivity.albumData.getAlbumName());
		list.performItemClick(null, h + 2, 2);
		assertEquals(MallAlbumListActivity.class.getName(), opened(main));
		assertEquals("专辑列表", MallAlbumListActivity.albumData.getAlbumName());
		main.findViewById(R.id.albumLayout).performClick();
		assertEquals(MallAlbumInfoActivity.class.getName(), opened(main));
		assertEquals("周远专辑", MallAlbumInfoActivity.curAlbumData.getAlbumName());

		// Quit, start again, and open the mall with the server out of reach: the cache shows.
		quit(first);
		ActivityController<MainActivity> second = start();
		final MainActivity again = second.get();
		StubServer.stop();
		try {
			ShadowToast.reset();
			again.findViewById(R.id.MallBtn).performClick();
			Phone.idleFor(1500);
			texts = Phone.texts(again.findViewById(R.id.mallViewLayout));
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("林晓精选", "苏晴专辑", "新歌速递",
					"安静时光")));
			assertNull(ShadowToast.getTextOfLatestToast());
			assertNotEquals(View.VISIBLE, again.findViewById(R.id.mallViewLayout).findViewById(R.id.againLayout).getVisibility());
		} finally {
			Phone.startServers();
		}
		quit(second);
	}

	@Test
	public void aFirstOpenWithoutTheServerOffersARetryThatLoads() {
		ActivityController<MainActivity> c = start();
		final MainActivity main = c.get();
		StubServer.stop();
		try {
			main.findViewById(R.id.MallBtn).performClick();
			final View again = main.findViewById(R.id.mallViewLayout).findViewById(R.id.againLayout);
			assertTrue(Phone.idleUntil(() -> again.getVisibility() == View.VISIBLE, 10000));
			assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
		} finally {
			Phone.startServers();
		}
		main.findViewById(R.id.againBtn).performClick();
		assertTrue(Phone.idleUntil(() -> Phone.texts(main.findViewById(R.id.mallViewLayout)).containsAll(
				Arrays.asList("林晓精选", "安静时光")), 10000));
		assertEquals(View.GONE, main.findViewById(R.id.mallViewLayout).findViewById(R.id.againLayout).getVisibility());
		quit(c);
	}
}
