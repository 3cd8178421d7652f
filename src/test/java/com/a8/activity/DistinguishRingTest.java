package com.a8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import com.a8.host.Phone;
import com.a8.qingting.R;

/** Recognise a song that the microphone hears. */
@RunWith(RobolectricTestRunner.class)
public class DistinguishRingTest {

	/** The toneHz of a track of the stand-in's catalog.json. */
	private static int toneHz(String title) throws Exception {
		try (InputStream in = DistinguishRingTest.class.getResourceAsStream("/qtstub/catalog.json")) {
			JSONArray tracks = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("tracks");
			for (int i = 0; i < tracks.size(); i++) {
				JSONObject t = tracks.getJSONObject(i);
				if (title.equals(t.getString("title"))) {
					return t.getIntValue("toneHz");
				}
			}
		}
		throw new IllegalArgumentException(title);
	}

	/** What the microphone hears: a sine at hz (8 kHz samples), or silence for 0. */
	private static void hear(final int hz) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int t = 0;

			@Override
			public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, t++) {
					audio[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * t / 8000.0));
				}
				return size;
			}
		});
	}

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	private static String hint(DistinguishRingActivity screen) {
		return Phone.texts(screen.findViewById(R.id.buttonLayoutHint)).toString();
	}

	@Test
	public void aSongInTheStoreOpensItsRing() throws Exception {
		MainActivity main = Phone.launchMain(Phone.CM_IMSI, "13812345678");
		main.findViewById(R.id.MallBtn).performClick();
		main.findViewById(R.id.searchBtn).performClick();
		CMMallSearchActivity search = Robolectric.buildActivity(CMMallSearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		search.findViewById(R.id.recordImageBtn).performClick();
		final DistinguishRingActivity screen = Robolectric.buildActivity(DistinguishRingActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();

		hear(toneHz("清晨的风"));
		screen.findViewById(R.id.startDistinguishBtn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.duringDistinguishLayout).getVisibility());
		final Intent[] next = new Intent[1];
		assertTrue(Phone.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000));
		assertEquals(MallRingInfoActivity.class.getName(), next[0].getComponent().getClassName());
		MallRingInfoActivity ring = Robolectric.buildActivity(MallRingInfoActivity.class, next[0]).setup().get();
		List<String> texts = Phone.texts(ring.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("清晨的风", "林晓", "2元", "购买彩铃")));
		assertTrue(Phone.get("stub/log?kind=recognition").startsWith("[\"zc:"));
	}

	@Test
	public void aSongNotInTheStoreShowsItsNameAndNoMatchFailsWithAReport() throws Exception {
		Phone.launchMain(Phone.CM_IMSI, "13812345678");
		final DistinguishRingActivity screen = Robolectric.buildActivity(DistinguishRingActivity.class).setup().get();
		String begin = hint(screen);

		hear(toneHz("远方来信"));
		screen.findViewById(R.id.startDistinguishBtn).performClick();
		assertTrue(Phone.idleUntil(() -> !hint(screen).equals(begin), 10000));
		assertEquals("[已识别出歌曲，但彩铃库中暂无这首彩铃]", hint(screen));
		assertEquals(Arrays.asList("《远方来信》"), Phone.texts(screen.findViewById(R.id.musicName)));
		assertEquals(Arrays.asList("佚名"), Phone.texts(screen.findViewById(R.id.musicAritst)));
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Silence: the fingerprinting finds nothing (200202); a tone of no known track: the
		// recognition service finds nothing (200204). Both show the failure and report it.
		for (int hz : new int[] {0, 2000}) {
			hear(hz);
			screen.findViewById(R.id.startDistinguishBtn).performClick();
			final View button = screen.findViewById(R.id.distinguishButtonLayout);
			assertTrue(Phone.idleUntil(() -> button.getVisibility() == View.VISIBLE, 10000));
			assertEquals("[没有识别出歌曲，请靠近音源后再试一次]", hint(screen));
			assertEquals(View.GONE, screen.findViewById(R.id.musicName).getVisibility());
		}
		assertTrue(Phone.idleUntil(() -> Phone.get("stub/log?kind=error").contains("200204"), 5000));
		String errors = Phone.get("stub/log?kind=error");
		assertTrue(errors, errors.contains("460001234567890 200202 13812345678"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
