/*
 * Counts down the remaining time of a timed user state once a second and switches back to the
 * default state when it runs out. Each start cancels any earlier alarm and reloads the current
 * state; a default state schedules nothing. Otherwise a receiver is registered for an action
 * unique to this start, and AlarmManager fires that broadcast every 1000 ms. Each tick lowers the
 * shared static countdownStateData and broadcasts "change_time_ui_action". At zero it applies the
 * default state, notifies, starts UpStateService and stops the service, whose onDestroy cancels
 * the alarm.
 */
package com.a8.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.utils.ProfileUtils;
import com.a8.view.MyNotification;

public class AlarmService extends Service {
	/**
	 * Static so other code can read it through getCDStateData; canceAlarm replaces it with the
	 * default state item.
	 */
	private static StateData countdownStateData = null;//所要处理的StateData

	private AlarmReceiver alarmReceiver = null;
	private PendingIntent pi = null;
	private AlarmManager alarmManager = null;

	/**
	 * Zero means no tick has run yet since the last initAlarm; the first tick seeds it from the
	 * intent's start time.
	 */
	private Long lastRunAlarmReceiverTime = Long.valueOf(0);//上次执行onReceive的时间
	
	public static StateData getCDStateData(){
		return countdownStateData;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		//如果alarmManager已经生成，需要取消掉，再重新初始化
		initAlarm();
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	@Override
	public void onDestroy() {
		canceAlarm();
		super.onDestroy();
	}

	private void initAlarm() {
		Long initSysTime = System.currentTimeMillis();
		canceAlarm();//先取消掉alarmManager
		lastRunAlarmReceiverTime = Long.valueOf(0);
		countdownStateData = UserModel.getInstance(this).getUserData().getStateData(this);
		// Returning here after canceAlarm leaves no receiver or alarm running.
		if (countdownStateData == null || countdownStateData.getStateType() == StateEnum.STATE_TYPE.DEFAULT) {//如果状态会默认状态，则表示取消了定时状态
			return;
		}
		
		// 接受广播类
		this.alarmReceiver = new AlarmReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("alarm_Receiver_action"+initSysTime);//添加时间主要是想使每次Receiver都不同
		this.registerReceiver(this.alarmReceiver, filter1);
		Intent intent1 = new Intent("alarm_Receiver_action"+initSysTime);
		intent1.putExtra("initSysTime", initSysTime);
		intent1.putExtra("initRemainTime", countdownStateData.getRemainTime());
		intent1.putExtra("initStateType", StateEnum.EnumToStr(countdownStateData.getStateType()));

		pi = PendingIntent.getBroadcast(this, 0, intent1, 0);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 每秒触发一次
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis(), 1000, pi);
	}

	private void canceAlarm() {
		// Resetting to the default item first means getCDStateData reports the default state
		// whenever no countdown is active.
		countdownStateData = UserModel.getInstance(this).getStateListModel().getItemByState(StateEnum.STATE_TYPE.DEFAULT);
		if (alarmReceiver != null) {
			this.unregisterReceiver(alarmReceiver);
			alarmReceiver = null;
		}
		if (alarmManager != null && pi != null) {
			alarmManager.cancel(pi);
			alarmManager = null;
			pi = null;
		}
	}

	private class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts from the time initAlarm ran, so the first tick also subtracts any delay
			// before the first delivery.
			if (lastRunAlarmReceiverTime == 0) {
				lastRunAlarmReceiverTime = intent.getLongExtra("initSysTime", System.currentTimeMillis());
			}

			String initStateType = intent.getStringExtra("initStateType");
			// A tick does nothing once the current state type differs from the type captured when
			// the alarm was set.
			if (StateEnum.EnumToStr(countdownStateData.getStateType()).equals(initStateType)) {
				Long currentSysTime = System.currentTimeMillis();
				// Subtracts the whole seconds passed since the last tick. For example, 300
				// remaining and 2500 ms elapsed gives 300 - 2 = 298, and the 500 ms left over
				// count toward the next tick.
				long elapsedSeconds = (currentSysTime - lastRunAlarmReceiverTime) / 1000;// 转换成秒
				Long remainTime = countdownStateData.getRemainTime() - elapsedSeconds;
				// Advancing by whole seconds only keeps the leftover milliseconds for the next
				// tick instead of losing them.
				lastRunAlarmReceiverTime += elapsedSeconds * 1000;
				if (remainTime <= 0) {//当休眠模式到了时间后，自动回复为默认，并显示通知
					remainTime = 0L;
					// Puts the timed state's full recorded duration back, so it starts fresh when
					// chosen again.
					countdownStateData.setRemainTime(countdownStateData.getRecordTime());//恢复原来的记录剩余时间
					StateData stateData = UserModel.getInstance(AlarmService.this).getStateListModel()
							.getItemByState(StateEnum.STATE_TYPE.DEFAULT);
					UserModel.getInstance(AlarmService.this).getUserData().setStateData(stateData);
					UserModel.getInstance(AlarmService.this).getUserData().setServiceRecordStateData(stateData.getStateType(),
							stateData.getCurStateRing());
					ProfileUtils.setRingVibrateState(AlarmService.this, stateData.getRingState(), stateData.getVibrateState());
					MyNotification.notify(AlarmService.this, null, true,R.drawable.logo52_52, "轻听", 
							"当前状态为：" + StateEnum.getNameByStateEnum(stateData.getStateType()));

					sendBroadcastToRingView();
					upUserState();
				} else {
					countdownStateData.setRemainTime(remainTime);
				}
				// 发送广播，修改ringView的显示文字
				Intent myIntent = new Intent();
				myIntent.setAction("change_time_ui_action");
				context.sendBroadcast(myIntent);
				
				// stopSelf leads to onDestroy, which calls canceAlarm and unregisters the
				// receiver.
				if (remainTime == 0) {
					AlarmService.this.stopSelf(); // 如果时间结束就停止服务
				}
			}
		}
	}
	
	/**
	 * Starts UpStateService with showInfo false so the state change is sent without showing a
	 * message.
	 */
	private void upUserState(){
		Intent service = new Intent(this,UpStateService.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("showInfo", false);
		service.putExtras(bundle);
		startService(service);//打开更新状态的服务
	}
	
	/**
	 * The type 1 extra is what the ring view receiver gets; ColorRingService sends the same
	 * broadcast.
	 */
	private void sendBroadcastToRingView(){
		Intent myIntent = new Intent();
		myIntent.setAction("ring_view_receiver");
		myIntent.putExtra("type", 1);
		this.sendBroadcast(myIntent);
	}
}
