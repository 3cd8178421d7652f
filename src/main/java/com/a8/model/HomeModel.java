/*
 * Starts the androidpn push ServiceManager in onInit and stops it in onHome or onDestroy. All
 * state is static and shared across callers, and serviceManager being non-null means the push
 * service is running.
 */
package com.a8.model;

import android.content.Context;

import com.a8.qingting.R;

import org.androidpn.client.ServiceManager;

/***
 * 回到系统主目录
 */
public class HomeModel {
	
	//用于显示消息栏
	private static ServiceManager serviceManager;
	private static boolean isHome;// 用于判断程序是否已回到主目录
	
	private static Context softContext;//软件的context
	//HomeModel初始化处理
	public static void onInit(Context context) {
		isHome = false;
		if(context != null){
			softContext = context;
			startPushService();
		}
	}

	//HomeModel销毁处理
	public static void onDestroy(Context context) {
		stopPushService();
		softContext = null;
	}

	//Home处理，停止推送服务
	public static void onHome(Context context) {
		stopPushService();
		isHome = true;
	}
	
	/**
	 * 启动推送服务
	 */
	private static void startPushService() {
		// Prevents a second start and needs a context from onInit.
		if (serviceManager == null && softContext != null) {
			serviceManager = new ServiceManager(softContext);
			serviceManager.setNotificationIcon(R.drawable.logo52_52);
			serviceManager.startService();
		}
	}

	/**
	 * 停止推送服务
	 */
	private static void stopPushService() {
		if (serviceManager != null) {
			serviceManager.stopService();
			// Clearing the manager lets a later startPushService create a new one.
			serviceManager = null;
		}
	}
}
