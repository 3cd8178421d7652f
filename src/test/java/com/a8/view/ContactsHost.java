package com.a8.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.a8.activity.MainActivity;
import com.a8.activity.PersonalCardActivity;
import com.a8.host.Phone;
import com.a8.host.PhoneContacts;
import com.a8.model.ExitModel;
import com.a8.model.FriendRingInfoModel;
import com.a8.qingting.R;
import com.a8.service.ContactsService;

/**
 * Helpers of the contacts and personal-card tests: the contacts page of a launched phone, the
 * contacts service run as the system would run it, rows and texts on screen.
 */
public final class ContactsHost {

	/** The contacts of the tests: two QT users with colour rings (Amy with a photo), a non-user with two numbers, a user without the ring service. */
	public static void addContacts() throws Exception {
		Phone.addContact("张三", "13800000101");
		Phone.addContact("李四", "13800000002", "13900000002");
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(0xe0, 0x60, 0x30));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Method add = PhoneContacts.class.getDeclaredMethod("add", String.class, byte[].class, String[].class);
		add.setAccessible(true);
		add.invoke(null, "Amy", png.toByteArray(), new String[] { "13300000102" });
		Phone.addContact("王五", "13800000103");
	}

	/** Puts the phone's contacts provider in place with no contacts in it. */
	public static void noContacts() throws Exception {
		Method install = PhoneContacts.class.getDeclaredMethod("install");
		install.setAccessible(true);
		install.invoke(null);
	}

	/** Types into the search box of the contacts page. */
	public static void search(Activity a, String text) {
		((TextView) a.findViewById(R.id.edtSearch)).setText(text);
		Phone.idleFor(100);
	}

	/** A registered user's phone on its contacts page, the status guide closed, phone contacts read. */
	public static MainActivity open(String imsi, String number) {
		MainActivity a = Phone.launchMain(imsi, number);
		a.findViewById(R.id.guideStateBtn).performClick();
		shadowOf(a).getNextStartedActivity();
		final Application app = RuntimeEnvironment.getApplication();
		Phone.idleUntil(() -> shadowOf(app).peekNextStartedService() != null, 5000);
		Phone.runStartedServices(ContactsService.class);
		Phone.idleFor(300);
		return a;
	}

	/** Allows the upload from the QT tab's dialog and runs the service until it has ended; returns the service starts. */
	public static Map<String, Intent> allowUpload(MainActivity a) {
		a.findViewById(R.id.btnQtContact).performClick();
		Phone.idleFor(100);
		clickInDialog("好");
		Map<String, Intent> started = Phone.runStartedServices(ContactsService.class);
		Phone.idleUntil(() -> ContactsService.getProgress() != ContactsService.WAITING, 10000);
		Phone.idleFor(300);
		return started;
	}

	/** The contact list now showing. */
	public static ListView list(Activity a) {
		ViewGroup holder = (ViewGroup) a.findViewById(R.id.contactListHolder);
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ListView) holder.getChildAt(i).findViewById(R.id.contactListview);
			}
		}
		throw new AssertionError("no list shows");
	}

	/** The names on the rows of a contact list, in order. */
	public static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.contactNameOrNum)).getText().toString());
		}
		return out;
	}

	/** The row of a list that shows the text. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + Phone.texts(list));
	}

	/** Opens the personal card of a contact from its row on the contacts page. */
	public static PersonalCardActivity openCard(MainActivity a, String name) {
		row(list(a), name).findViewById(R.id.textInfoLayout).performClick();
		Intent card = shadowOf(a).getNextStartedActivity();
		PersonalCardActivity c = Robolectric.buildActivity(PersonalCardActivity.class, card).setup().get();
		Phone.idleFor(500);
		return c;
	}

	/** Shows the ring page of a personal card once its rows have loaded. */
	public static ListView ringPage(final PersonalCardActivity card) {
		card.findViewById(R.id.ringBtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Phone.idleUntil(() -> Phone.texts(card.findViewById(R.id.mList)).contains("换一批")
				&& !Phone.texts(card.findViewById(R.id.mList)).contains("正在获取彩铃信息..."), 5000);
		Phone.idleFor(800);
		return (ListView) card.findViewById(R.id.mList);
	}

	/** Clicks the visible text view that shows the text. */
	public static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no " + text + " in " + Phone.texts(root));
		}
		v.performClick();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Clicks the text in the dialog showing. */
	public static void clickInDialog(String text) {
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** The texts of the dialog showing, or an empty list. */
	public static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? Phone.texts(d.getWindow().getDecorView()) : new ArrayList<String>();
	}

	/** Saves a screenshot under target/screens/ when -Dqt.screens=true. */
	public static void shot(Activity a, String name) throws Exception {
		if (Boolean.getBoolean("qt.screens")) {
			Phone.screenshot(a, new File("target/screens/" + name + ".png"));
		}
	}

	/** Saves a drawing of a view of its own window (a popup) when -Dqt.screens=true. */
	public static void shot(View v, String name) throws Exception {
		if (Boolean.getBoolean("qt.screens")) {
			if (v.getWidth() == 0) {
				v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			}
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			new File("target/screens").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Ends the app as its main view does when it is destroyed, so that the next test starts afresh. */
	public static void end() {
		ExitModel.endFunc(RuntimeEnvironment.getApplication());
		FriendRingInfoModel.getInstance().releaseObject();
	}
}
