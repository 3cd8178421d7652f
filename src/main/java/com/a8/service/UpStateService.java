/*
 * Uploads the user's current state on a worker thread and handles the result on a Handler. Success
 * stores the uploaded state and ring as the server's copy. Failure rolls the local state back to
 * that copy, restarts AlarmService for non-default states, and broadcasts "up_state_error_action".
 * With no network, the service keeps running and a connectivity receiver retries the upload once a
 * connection returns.
 */
package com.a8.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.a8.activity.OneBtnDialogActivity;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.UserData;
import com.a8.model.UserModel;
import com.a8.request.http.UpStateModel;
import com.a8.utils.NetworkUtils;

public class UpStateService extends Service {
	private Context context;

	private ConnectionChangeReceiver netChangeReceiver;

	/**
	 * 更新失败或无网络时是否提示用户
	 */
	private boolean showInfo = true;

	/**
	 * 是否因为上传状态信息时没有网络而启动<br>
	 * 
	 * 当网络状态改变时(连接),如果为true,则再次尝试上传状态.
	 */
	private boolean whenPostNetError = false;

	@Override
	public void onCreate() {
		this.context = this;
		registerBroadcast();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		showInfo = true;
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				// showInfo is true when the intent has no extras. When extras exist but lack the
				// key, getBoolean yields false, so callers that pass any extras must set showInfo
				// to get prompts.
				showInfo = bundle.getBoolean("showInfo");
			}
		}
		sendBroadcastToRingView();
		upUserState();
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unRegisterBroadcast();
		super.onDestroy();
	}

	private void registerBroadcast() {
		// 网络状态变化监听
		netChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter netChangeFilter = new IntentFilter();
		netChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netChangeReceiver, netChangeFilter);
	}

	private void unRegisterBroadcast() {

		if (netChangeReceiver != null) {
			unregisterReceiver(netChangeReceiver);
			netChangeReceiver = null;
		}
	}

	/**
	 * 后台更新用户状态
	 * 
	 */
	private void upUserState() {
		// Created on the calling thread, so the worker's results are handled there. what is 0 for
		// success, 1 for a failed or rejected upload, and 2 for no network.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg == null)
					return;
				UserData userData = UserModel.getInstance(context).getUserData();
				switch (msg.what) {
				case 0: {// 更新用户状态成功
					// The current local state and ring become the server-recorded copy that a
					// later failure rolls back to.
					userData.setServiceRecordStateData(userData.getStateData(context).getStateType(), userData.getStateData(context).getCurStateRing());
					
					UpStateService.this.stopSelf();
					break;
				}
				case 1: { // 更新用户状态失败			
					if (showInfo) {
						Intent intent = new Intent();
						intent.setClass(context, OneBtnDialogActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					
					
					// Rollback: the list item for the recorded state type gets the recorded ring
					// and becomes the user's state again. It only happens when a recorded state
					// with a type exists.
					StateData serviceRecordStateData = userData.getServiceRecordStateData();
					if(serviceRecordStateData!=null && serviceRecordStateData.getStateType() != null) {
						StateData stateData = UserModel.getInstance(context).getStateListModel().getItemByState(serviceRecordStateData.getStateType());					
						stateData.setCurStateRing(serviceRecordStateData.getCurStateRing());
						
						UserModel.getInstance(context).getUserData().setStateData(stateData);
						if (stateData.getStateType() != StateEnum.STATE_TYPE.DEFAULT) {
							Intent intent = new Intent(context, AlarmService.class);
							context.startService(intent);
						}
						sendBroadcastToRingView();
					}
					sendBroadcastOfUpStateError();
					
					UpStateService.this.stopSelf();		
					break;
				}
				// The service is not stopped here; whenPostNetError stays true, so the next
				// connectivity broadcast with a connection triggers another upload.
				case 2: // 网络出错
					if (showInfo) {	
						NetworkUtils.setNetWorkByAct(context);
					}
					break;
				default:
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				if (NetworkUtils.isConn(context)) {
					whenPostNetError = false;
					UpStateModel upState = new UpStateModel(context);
					if (upState.postRequest()) {
						if (upState.getResult()) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} else {
						handler.sendEmptyMessage(1);
					}
				} else {
					whenPostNetError = true;
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	/**
	 * 通知铃声界面刷新
	 */
	private void sendBroadcastToRingView(){
		Intent myIntent = new Intent();
		myIntent.setAction("ring_view_receiver");
		myIntent.putExtra("type", 1);
		sendBroadcast(myIntent);
	}
	
	private void sendBroadcastOfUpStateError() {
		Intent intent = new Intent("up_state_error_action");
		intent.putExtra("type", 1);
		sendBroadcast(intent);
	}
	

	/**
	 * 网络状态改变时收到广播,如果之前因无网络未能更新则再次尝试
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent1) {

			if (NetworkUtils.isConn(context)) {
				Log.i("MainService", "netContact:link");
				// Only retries when the last attempt found no network; an upload that found a
				// connection cleared the flag.
				if (whenPostNetError) {
					upUserState();
				}
			} else {
				Log.i("MainService", "netContact:unlink");
			}
		}
	}
}
