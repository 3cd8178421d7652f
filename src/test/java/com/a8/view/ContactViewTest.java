package com.a8.view;

import static com.a8.view.ContactsHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.a8.activity.ChoiceNumActivity;
import com.a8.activity.MainActivity;
import com.a8.data.StateEnum;
import com.a8.host.Phone;
import com.a8.qingting.R;
import com.a8.service.AlarmService;
import com.a8.service.ContactsService;
import qtstub.StubServer;

/** The contacts page, QT friends, their states and open-ring flags, my own state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactViewTest {

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void browsesContactsAToZWithHeadersPhotosAndSearch() throws Exception {
		addContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		final ListView list = list(a);
		assertEquals(Arrays.asList("Amy", "李四", "王五", "张三"), names(list));
		assertTrue(Phone.idleUntil(() -> shadowOf(((ImageView) row(list, "Amy").findViewById(R.id.contactPhoto))
				.getDrawable()).getCreatedFromResId() != R.drawable.def_contact_photo, 3000));
		assertEquals(R.drawable.def_contact_photo, shadowOf(((ImageView) row(list, "李四")
				.findViewById(R.id.contactPhoto)).getDrawable()).getCreatedFromResId());
		shot(a, "10-contacts");
		search(a, "li");
		assertEquals(Arrays.asList("李四"), names(list(a)));
		search(a, "1390");
		assertEquals(Arrays.asList("李四"), names(list(a)));
		search(a, "zz");
		assertEquals(Arrays.asList(), names(list(a)));
		assertTrue(Phone.texts(a.findViewById(R.id.contactListHolder)).contains("没有找到匹配的联系人"));
		shot(a, "10-search");
		a.findViewById(R.id.clearEditBtn).performClick();
		Phone.idleFor(100);
		assertEquals(4, names(list(a)).size());
	}

	@Test
	public void scrollingShowsTheFloatingLetterAndTheStickyHeaderFollows() throws Exception {
		addContacts();
		for (String name : new String[] { "Bob", "陈七", "邓八", "方九", "高十", "黄一", "金二", "孔三", "马六" }) {
			Phone.addContact(name, "1370000" + (1000 + name.hashCode() % 1000));
		}
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		ListView list = list(a);
		assertEquals("A", stickyHeader(list));
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 280, 0));
		for (int y = 260; y >= 20; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		TextView letter = (TextView) a.findViewById(R.id.floatAlpaText);
		String first = names(list).get(0);
		assertNotEquals("Amy", first);
		assertEquals(View.VISIBLE, letter.getVisibility());
		assertEquals(stickyHeader(list), letter.getText().toString());
		Phone.idleFor(50);
		shot(a, "10-scrolling");
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 20, 0));
		assertTrue(Phone.idleUntil(() -> letter.getVisibility() != View.VISIBLE, 2000));
	}

	/** The letter of the header that the list draws over its top. */
	private static String stickyHeader(ListView list) throws Exception {
		Field f = list.getClass().getDeclaredField("header");
		f.setAccessible(true);
		return ((TextView) ((View) f.get(list)).findViewById(R.id.labelText)).getText().toString();
	}

	@Test
	public void anEmptyPhoneBookShowsTheHint() throws Exception {
		noContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		assertEquals(View.VISIBLE, a.findViewById(R.id.allowGetContactHintLayout).getVisibility());
		assertEquals(a.getString(R.string.ohterGetContactHint),
				((TextView) a.findViewById(R.id.allowGetContactHintText)).getText().toString());
	}

	@Test
	public void allowingTheUploadFindsQtFriends() throws Exception {
		addContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		a.findViewById(R.id.btnQtContact).performClick();
		Phone.idleFor(100);
		assertTrue(dialogTexts().get(1).contains("轻听需要获取您的通讯录信息"));
		shot(a, "11-consent");
		allowUpload(a);
		assertEquals(Arrays.asList("Amy", "王五", "张三"), names(list(a)));
		assertEquals("轻听好友", ((TextView) a.findViewById(R.id.cotactTitle)).getText().toString());
		String log = Phone.get("stub/log?kind=contacts");
		for (String n : new String[] { "13800000101", "13800000002", "13900000002", "13300000102", "13800000103" }) {
			assertTrue(log, log.contains(n));
		}
		shot(a, "11-qt-friends");
		search(a, "wang");
		assertEquals(Arrays.asList("王五"), names(list(a)));
	}

	@Test
	public void backRefusesTheUploadAndTheButtonAllowsItLater() throws Exception {
		addContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		a.findViewById(R.id.btnQtContact).performClick();
		Phone.idleFor(100);
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Phone.idleFor(100);
		assertTrue(Phone.texts(a.findViewById(R.id.NoUpContactLayout)).contains("你没有允许上传通讯录，无法查看好友状态"));
		assertEquals("[]", Phone.get("stub/log?kind=contacts"));
		shot(a, "11-refused");
		a.findViewById(R.id.UseQTfuncBtn).performClick();
		Phone.runStartedServices(ContactsService.class);
		Phone.idleUntil(() -> ContactsService.getProgress() != ContactsService.WAITING, 10000);
		assertTrue(Phone.get("stub/log?kind=contacts").contains("13800000101"));
	}

	@Test
	public void aFailedLoadOffersRetry() throws Exception {
		addContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		StubServer.stop();
		allowUpload(a);
		assertEquals(ContactsService.FAIL, ContactsService.getProgress());
		assertEquals(View.VISIBLE, a.findViewById(R.id.againLayout).getVisibility());
		assertEquals(a.getString(R.string.qt_contact_get_error),
				((TextView) a.findViewById(R.id.againLayoutTitle)).getText().toString());
		shot(a, "11-failed");
		Phone.startServers();
		Phone.registerOnServer(Phone.CM_IMSI, "13800000001");
		a.findViewById(R.id.againBtn).performClick();
		Phone.runStartedServices(ContactsService.class);
		Phone.idleUntil(() -> ContactsService.getProgress() != ContactsService.WAITING, 10000);
		Phone.idleFor(300);
		assertEquals(View.GONE, a.findViewById(R.id.againLayout).getVisibility());
		assertEquals(Arrays.asList("Amy", "王五", "张三"), names(list(a)));
	}

	@Test
	public void withoutNetworkTheNetworkDialogShows() throws Exception {
		addContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		Phone.network(false);
		allowUpload(a);
		assertEquals(ContactsService.NETWORK_ERROR, ContactsService.getProgress());
		assertTrue(dialogTexts().toString(), dialogTexts().contains(a.getString(R.string.state_update_error)));
		shot(a, "11-no-network");
	}

	@Test
	public void aFriendsStatusShowsOnTheRowAndInThePopup() throws Exception {
		addContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		allowUpload(a);
		View zhang = row(list(a), "张三");
		ImageView flag = (ImageView) zhang.findViewById(R.id.stateFlagView);
		assertEquals(StateEnum.getStateIconByEnumForContactItem(StateEnum.STATE_TYPE.DRIVE),
				shadowOf(flag.getDrawable()).getCreatedFromResId());
		flag.performClick();
		View popup = popup(a);
		assertEquals(Arrays.asList("开车中"), Phone.texts(popup));
		assertEquals(View.GONE, popup.findViewById(R.id.inviteBtn).getVisibility());
		shot(popup, "12-popup");
		Phone.idleFor(2500);
		assertFalse(FloatLinkWayView.getInstance(a).isShow());
		a.findViewById(R.id.btnAllContact).performClick();
		row(list(a), "李四").findViewById(R.id.stateFlagView).performClick();
		popup = popup(a);
		assertEquals(Arrays.asList("加入轻听"), Phone.texts(popup));
		popup.findViewById(R.id.inviteBtn).performClick();
		Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ChoiceNumActivity.class.getName(), choose.getComponent().getClassName());
		// leaving within the two seconds: the timer still takes the popup down
		row(list(a), "李四").findViewById(R.id.stateFlagView).performClick();
		a.finish();
		Phone.idleFor(2500);
		assertFalse(FloatLinkWayView.getInstance(a).isShow());
	}

	@Test
	public void aFriendsNewStatusArrivesByPush() throws Exception {
		addContacts();
		final MainActivity a = open(Phone.CM_IMSI, "13800000001");
		allowUpload(a);
		// 张三 publishes a new state; the push reaches my list without a reload
		Phone.post("qt_server/up_state.do", "msg", "{\"head\":{\"imsi\":\"460000000000101\"},"
				+ "\"body\":{\"state\":3,\"continue_time\":1800}}");
		final int meeting = StateEnum.getStateIconByEnumForContactItem(StateEnum.STATE_TYPE.MEETING);
		assertTrue(Phone.idleUntil(() -> shadowOf(((ImageView) row(list(a), "张三").findViewById(R.id.stateFlagView))
				.getDrawable()).getCreatedFromResId() == meeting, 12000));
	}

	private static View popup(MainActivity a) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews();
		for (View v : views) {
			if (v.findViewById(R.id.inviteBtn) != null && v.isShown()) {
				return v;
			}
		}
		throw new AssertionError("no popup");
	}

	@Test
	public void myOwnStatusComesFromTheServer() throws Exception {
		addContacts();
		MainActivity a = open("460000000000101", "13800000101");
		Map<String, Intent> started = allowUpload(a);
		started.putAll(Phone.runStartedServices(ContactsService.class));
		ImageView state = (ImageView) a.findViewById(R.id.stateImage);
		assertEquals(StateEnum.getStateIconByEnumForTitle(StateEnum.STATE_TYPE.DRIVE),
				shadowOf(state.getDrawable()).getCreatedFromResId());
		assertTrue(started.containsKey(AlarmService.class.getName()));
		shot(a, "13-my-state");
	}

	@Test
	public void openRingFlagsShowOnTheRowsInView() throws Exception {
		addContacts();
		MainActivity a = open(Phone.CM_IMSI, "13800000001");
		final ListView list = list(a);
		Phone.idleUntil(() -> row(list, "张三").findViewById(R.id.openRingFlag).getVisibility() == View.VISIBLE, 5000);
		Phone.idleFor(200);
		assertEquals(View.VISIBLE, row(list, "张三").findViewById(R.id.openRingFlag).getVisibility());
		assertEquals(View.VISIBLE, row(list, "Amy").findViewById(R.id.openRingFlag).getVisibility());
		assertEquals(View.INVISIBLE, row(list, "王五").findViewById(R.id.openRingFlag).getVisibility());
		assertEquals(View.INVISIBLE, row(list, "李四").findViewById(R.id.openRingFlag).getVisibility());
		shot(a, "22-open-flags");
	}
}
