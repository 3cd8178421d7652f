package com.a8.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 从工作线程向Handler发送消息；handler为null时不发送
 */
public class HandleTools {

	/**
	 * msg.what为0，msg.obj为obj
	 */
	public static void sendMessage(Handler handler, Object obj) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * msg.what为what，msg.obj为obj（可能为null）
	 */
	public static void sendMessage(Handler handler, int what, Object obj) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}
}
