package com.a8.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.a8.activity.ContentWebActivity;
import com.a8.activity.MainActivity;
import com.a8.host.Phone;
import com.a8.qingting.R;
import com.alibaba.fastjson.JSON;

/** Registering by SMS, by number and code, and the user terms, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends RegisterPages {

	@Test
	public void registerBySmsOpensTheMainView() throws Exception {
		newUser();
		View sms = page(RegisterViewOfSms.class);
		Phone.screenshot(activity, new File("target/shots/register-sms.png"));
		CheckBox terms = (CheckBox) sms.findViewById(R.id.CheckBox);
		terms.setChecked(false);
		sms.findViewById(R.id.registerButton).performClick();
		assertEquals("您还未勾选同意使用条款，请先勾选", ShadowToast.getTextOfLatestToast());
		assertFalse(Phone.get("stub/log?kind=sms").contains("muqt"));

		terms.setChecked(true);
		sms.findViewById(R.id.registerButton).performClick();
		assertTrue(dialogText(), dialogText().contains("正在注册，请等待..."));
		shadowOf(Looper.getMainLooper()).idle();
		Phone.screenshot(activity, new File("target/shots/register-sms-waiting.png"));
		// the host hands the SMS to the stand-in; the poll then finds the number registered
		assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.myScrollView) != null, 15000));
		assertTrue(Phone.get("stub/log?kind=sms").contains(NUMBER + " 106575557760 muqt" + Phone.CM_IMSI));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(registered().contains(NUMBER));
		assertTrue(umengEvent("nd1") && umengEvent("nd5"));
	}

	@Test
	public void smsThatCannotBeSentShowsItsDialogAndIsReported() throws Exception {
		newUser();
		page(RegisterViewOfSms.class).findViewById(R.id.registerButton).performClick();
		takeSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertTrue(Phone.idleUntil(() -> dialogText().contains("无法发送验证短信"), 5000));
		Phone.screenshot(activity, new File("target/shots/register-sms-sendfail.png"));
		assertTrue(Phone.idleUntil(() -> Phone.get("stub/log?kind=error").contains("200101"), 5000));
		// Utils.sendError's report: IMSI, code, number (none reported), maker, time
		String report = JSON.parseArray(Phone.get("stub/log?kind=error")).getString(0);
		assertTrue(report, report.matches(Phone.CM_IMSI + " 200101 null " + Build.MANUFACTURER
				+ " \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(umengEvent("nd2"));
		assertTrue(page(RegisterViewOfSms.class).findViewById(R.id.registerButton).isEnabled());
	}

	@Test
	public void registerByNumberAndCode() throws Exception {
		newUser();
		assertEquals(0, pagerItem());
		activity.findViewById(R.id.useManualRegistWay).performClick();
		Phone.idleFor(300);
		assertEquals(1, pagerItem());
		// back on the last page goes back a page, and the link comes back
		activity.onBackPressed();
		Phone.idleFor(300);
		assertEquals(0, pagerItem());
		activity.findViewById(R.id.useManualRegistWay).performClick();
		Phone.idleFor(300);
		View code = page(RegisterViewOfIdentiCode.class);
		Phone.screenshot(activity, new File("target/shots/register-code.png"));

		EditText num = (EditText) code.findViewById(R.id.numEditText);
		EditText codeText = (EditText) code.findViewById(R.id.codeEditText);
		final Button getCode = (Button) code.findViewById(R.id.getCodeButton);
		num.setText("1391234567");
		getCode.performClick();
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());

		num.setText("13912345678");
		getCode.performClick();
		assertTrue(Phone.idleUntil(() -> getCode.getText().toString().startsWith("重新获取("), 5000));
		assertFalse(getCode.isEnabled());
		String first = lastCode("13912345678");

		codeText.setText(first.equals("1000") ? "1001" : "1000");
		code.findViewById(R.id.registerButton).performClick();
		assertTrue(Phone.idleUntil(() -> "验证码输入有误，请检查后，重新输入。".equals(
				ShadowToast.getTextOfLatestToast()), 5000));

		// once the countdown has run out (pressed here at once), a code for another number
		num.setText(NUMBER);
		getCode.performClick();
		assertTrue(Phone.idleUntil(() -> !lastCode(NUMBER).isEmpty(), 5000));
		codeText.setText(first);
		code.findViewById(R.id.registerButton).performClick();
		assertTrue(Phone.idleUntil(() -> "手机号码与验证码不匹配，请检查手机号码后重新输入。".equals(
				ShadowToast.getTextOfLatestToast()), 5000));

		codeText.setText(lastCode(NUMBER));
		code.findViewById(R.id.registerButton).performClick();
		assertTrue(Phone.idleUntil(() -> activity.findViewById(R.id.myScrollView) != null, 5000));
		assertTrue(registered().contains(NUMBER));
	}

	/** The code the stand-in sent to the number ("register number code" in its log), or "". */
	private static String lastCode(String number) {
		String log = Phone.get("stub/log?kind=code");
		int at = log.lastIndexOf("register " + number + " ");
		return at < 0 ? "" : log.substring(at + 21, at + 25);
	}

	@Test
	public void userTermsShowTheStandInsPage() throws Exception {
		newUser();
		page(RegisterViewOfSms.class).findViewById(R.id.userTerm).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentWebActivity.class.getName(), started.getComponent().getClassName());
		ContentWebActivity terms = Robolectric.buildActivity(ContentWebActivity.class, started).setup().get();
		WebView web = (WebView) terms.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(Phone.SERVER + "protocols.html", url);
		assertTrue(Phone.get("protocols.html").contains("用户使用协议"));
		Phone.screenshot(terms, new File("target/shots/terms.png"));
		terms.findViewById(R.id.backBtn).performClick();
		assertTrue(terms.isFinishing());
	}
}
