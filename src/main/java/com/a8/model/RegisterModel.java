package com.a8.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;

import com.a8.request.http.RegisterCheckModel;
import com.a8.utils.NetworkUtils;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;
import com.a8.utils.mConfig;
import com.a8.view.RegisterViewOfSms;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 短信注册：向注册端口发送“前缀+IMSI”的短信，然后轮询服务器的注册结果。
 * 结果以register_view_receiver广播通知注册界面，int型extra "type"为RegisterViewOfSms中的注册结果。
 */
public class RegisterModel {
	private String tag = "RegisterModel";
	private Context context;
	
	/** 注册进行中（短信已发出，正在轮询） */
	private AtomicBoolean isRegistering = new AtomicBoolean(false);
	
	/** 接收短信发送结果 */
	private SentReceiver sentReceiver = null;
	
	/**
	 * Created on the thread that builds the model (the UI thread), so the result is broadcast
	 * from there; msg.what is the result type.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishRegister(msg.what);
		}
	};

	public RegisterModel(Context context) {
		this.context = context;
	}

	/**
	 * Returns at once; the result comes back as a broadcast. A call while a registration is
	 * running is ignored.
	 */
	public void sendSMS() {
		if (context == null || isRegistering.get()) {
			return;
		}
		if (!NetworkUtils.isConn(context)) {
			sendBroadcastToRegisterView(RegisterViewOfSms.REGISTER_NETWORK_ERROR);
			return;
		}
		isRegistering.set(true);
		
		String imsi = Utils.getImsi(context);
		// 短信端口与前缀以judge_register的返回为准，没有时按运营商取默认值
		String msgNum = DeviceModel.getMsgNum();
		if (StringUtils.isEmpty(msgNum)) {
			msgNum = Utils.isChinaMobile(imsi) ? mConfig.CmMsgNum : mConfig.UmAndTelMsgNum;
		}
		String prefix = DeviceModel.getPrefix();
		if (StringUtils.isEmpty(prefix)) {
			if (Utils.isChinaMobile(imsi)) {
				prefix = mConfig.CmPrefix;
			} else if (Utils.isChinaTel(imsi)) {
				prefix = mConfig.TelPrefix;
			} else {
				prefix = mConfig.UmPrefix;
			}
		}
		
		registerSentReceiver();
		try {
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(mConfig.SENT_SMS_ACTION), 0);
			PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, new Intent(mConfig.DELIVERED_SMS_ACTION), 0);
			String content = prefix + imsi;
			Log.i(tag, "sendSMS " + msgNum + " " + content);
			SmsManager.getDefault().sendTextMessage(msgNum, null, content, sentPI, deliverPI);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(RegisterViewOfSms.REGISTER_MSG_SEND_FAIL);
			return;
		}
		
		checkRegister();
	}
	
	/**
	 * Asks judge_register every CHECK_REGISTER_EACH_TIME ms for at most CHECK_REGISTER_TOTAL_TIME
	 * ms. Registered: the data is saved and OK is reported; no network: network error; time-out:
	 * data error.
	 */
	private void checkRegister() {
		new Thread() {
			@Override
			public void run() {
				int type = RegisterViewOfSms.REGISTER_DATA_ERROR;
				for (int time = 0; time < mConfig.CHECK_REGISTER_TOTAL_TIME && isRegistering.get(); time += mConfig.CHECK_REGISTER_EACH_TIME) {
					try {
						Thread.sleep(mConfig.CHECK_REGISTER_EACH_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!NetworkUtils.isConn(context)) {
						type = RegisterViewOfSms.REGISTER_NETWORK_ERROR;
						break;
					}
					RegisterCheckModel rcModel = new RegisterCheckModel(context);
					rcModel.setSendMsgFlag(1);
					if (rcModel.postRequest() && rcModel.getResultOfRegister()) {
						DeviceModel.saveRegisteredData(context, rcModel.getPhoneNum(), Utils.getImsi(context));
						type = RegisterViewOfSms.REGISTER_REGISTER_OK;
						break;
					}
				}
				handler.sendEmptyMessage(type);
			}
		}.start();
	}
	
	/**
	 * Only the first result of a registration is reported; a later one (for example the poll
	 * ending after a send failure) is dropped.
	 */
	private void finishRegister(int type) {
		if (!isRegistering.getAndSet(false)) {
			return;
		}
		Utils.unregisterReceiver(context, sentReceiver);
		sentReceiver = null;
		sendBroadcastToRegisterView(type);
	}
	
	private void registerSentReceiver() {
		sentReceiver = new SentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(mConfig.SENT_SMS_ACTION);
		context.registerReceiver(sentReceiver, filter);
	}
	
	private void sendBroadcastToRegisterView(int type) {
		Intent intent = new Intent(mConfig.REGISTER_VIEW_RECEIVE);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 短信发送结果，失败时结束注册
	 */
	private class SentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(tag, "SentReceiver.resultCode=" + getResultCode());
			if (getResultCode() != Activity.RESULT_OK) {
				finishRegister(RegisterViewOfSms.REGISTER_MSG_SEND_FAIL);
			}
		}
	}
}
