package com.a8.view;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import com.a8.activity.MainActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;
import com.a8.service.MallService;

/** The phone of the mall tests: a new user on the given SIM, up to the mall page. */
public final class MallHost {

	private MallHost() {
	}

	/**
	 * Opens the mall from the main menu of a newly registered user: the first-run status guide is
	 * dismissed with back, and MallService, which the main view starts for Telecom, runs first.
	 */
	public static MainActivity openMall(String imsi) {
		return openMall(imsi, "13300000001");
	}

	/** The same for the SIM's number; the services that the main view started run first. */
	@SafeVarargs
	public static MainActivity openMall(String imsi, String number,
			Class<? extends android.app.Service>... more) {
		MainActivity a = Phone.launchMain(imsi, number);
		a.onBackPressed();
		Phone.idleFor(200);
		List<Class<?>> run = new ArrayList<Class<?>>(Arrays.asList(more));
		run.add(MallService.class);
		Phone.runStartedServices(run.toArray(new Class<?>[0]));
		Phone.idleUntil(() -> MallService.getMallState() != MallService.WAITING, 10000);
		a.findViewById(R.id.MallBtn).performClick();
		Phone.idleFor(1500);
		return a;
	}

	/** Opens the activity that the given one started last, and runs until it has loaded. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(c.getName())) {
			throw new AssertionError("expected " + c.getSimpleName() + ", started " + i);
		}
		T b = (T) Robolectric.buildActivity(c, i).setup().get();
		Phone.idleFor(1500);
		return b;
	}

	/** The row of a list whose text view shows the text, or null. */
	public static View rowWith(ViewGroup list, String text) {
		for (int k = 0; k < list.getChildCount(); k++) {
			if (Phone.texts(list.getChildAt(k)).contains(text)) {
				return list.getChildAt(k);
			}
		}
		return null;
	}

	/** The visible text view showing exactly the text, or null. */
	public static TextView textView(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
				&& root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
				TextView t = textView(((ViewGroup) root).getChildAt(k), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public static void shot(Activity a, String name) {
		try {
			Phone.screenshot(a, new File("target/shots/" + name + ".png"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
