/*
 * Shows a custom full-screen lock view whenever the screen turns on or off, while the lock-screen
 * preference is enabled. It also disables the system keyguard for as long as the service lives.
 * Screen-on starts a repeating alarm and receivers that push clock, remainder-time, error and
 * guide-line updates into the view. Screen-off resets the view and stops those updates. A
 * call-state listener hides the view during ringing or a call, and on idle restores it only if a
 * call removed it. onDestroy re-enables the keyguard and releases every registration.
 */
package com.a8.service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.a8.interfaces.OnDeblockingListener;
import com.a8.utils.MySharedPref;
import com.a8.view.LockView;

/**
 * 开锁屏Service类
 * 
 */
public class LockScreenService extends Service implements OnDeblockingListener {
	private static String TAG = "LockScreenService";
	private TimeChangedReceiver timeChangedReceiver;
	/**
	 * Static and shared with the call listener. When true, the screen receivers add the view; when
	 * false (set while ringing or off-hook), they remove it instead. onCreate sets it to true
	 * before any receiver can read the boxed value.
	 */
	protected static Boolean showLockscreenFlag;

	// Hardware Keyguard & Keyguard lock
	private KeyguardManager mKeyguardManager = null;
	/**
	 * Created once and reused; disableKeyguard runs on every screen event, and reenableKeyguard
	 * runs only in onDestroy.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock = null;

	/**
	 * init lock screen when screen is on . and set unLocked
	 */
	private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With the preference off, the service stops itself instead of acting, so switching
			// the feature off takes effect at the next screen event.
			if (!MySharedPref.getLockScreen(context)) {
				LockScreenService.this.stopSelf();
			} else {
				Log.i(TAG, intent.getAction());
				abortBroadcast();
				if (mKeyguardManager == null)
					mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

				if (mKeyguardLock == null)
					mKeyguardLock = mKeyguardManager.newKeyguardLock("qingting");
				mKeyguardLock.disableKeyguard();

				// The view is added before the alarm and receivers start, so their callbacks and
				// screenOnFunc find a LockView instance.
				if (showLockscreenFlag) {
					showView();
					initAlarm();
					registerReceiver();
					if (lockView != null)
						lockView.screenOnFunc();
				} else {
					removeView(null);
				}
			}
		}
	};
	
	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!MySharedPref.getLockScreen(context)) {
				LockScreenService.this.stopSelf();
			} else {
				abortBroadcast();
				Log.i(TAG, intent.toString());
				if (mKeyguardManager == null)
					mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

				if (mKeyguardLock == null)
					mKeyguardLock = mKeyguardManager.newKeyguardLock("qingting");
				mKeyguardLock.disableKeyguard();
				
				// Adding the view while the screen is dark means it is already in place at the
				// next screen-on. Cancelling the alarm and receivers stops updates to the view
				// while the display is off.
				if (showLockscreenFlag) {
					showView();
				} else {
					removeView(null);
				}
				if (lockView != null)
					lockView.resetView();
				canceAlarm();
				unRegisterReceiver();
			}
		}
	};

	private Context context = null;
	private WindowManager wm = null;
	private LockView lockView = null;
	/**
	 * Reason given to the last removeView that actually removed the view: the call listener's TAG
	 * during a call, or null for unlock or a screen event.
	 */
	private String removeViewTag = null;
	private AlarmReceiver alarmReceiver = null;
	private PendingIntent pi = null;
	private AlarmManager alarmManager = null;
	private ChangeStateRemainderTimeReceiver ctReceiver = null;
	private UpStateErrorReceiver upStateErrorReceiver = null;
	private TeleListener teleListener = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		showLockscreenFlag = true;

		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		teleListener = new TeleListener();
		// Call-state changes go to TeleListener, which hides the lock view around calls.
		telManager.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);

		IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenOnReceiver, mScreenOnFilter);
		mScreenOnFilter.setPriority(999);

		IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReceiver, mScreenOffFilter);
		mScreenOffFilter.setPriority(999);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// registers the screen receivers again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mScreenOnReceiver != null) {
			unregisterReceiver(mScreenOnReceiver);
			mScreenOnReceiver = null;
		}
		if (mScreenOffReceiver != null) {
			unregisterReceiver(mScreenOffReceiver);
			mScreenOffReceiver = null;
		}
		
		// Hands locking back to the system keyguard once the service ends.
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
		mKeyguardManager = null;

		// Both helpers null their fields after releasing them, so calling them here does nothing
		// if the screen-off path already released everything.
		canceAlarm();
		unRegisterReceiver();

		if (teleListener != null) {
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telManager.listen(teleListener, PhoneStateListener.LISTEN_NONE);
			teleListener = null;
		}

		super.onDestroy();
	}

	private void showView() {
		if (lockView == null) {
			lockView = new LockView(this);
			lockView.setDeblockingListener(this);
		}
		// isShown prevents adding the same view twice, since the screen receivers and the
		// call-idle path all call showView.
		if (!lockView.isShown()) {
			LayoutParams params = new LayoutParams();
			params.gravity = Gravity.CENTER;
			params.type = LayoutParams.TYPE_SYSTEM_ERROR;
			params.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
			setShowStyle(params, true);
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			params.format = PixelFormat.TRANSLUCENT;
			getWM().addView(lockView, params);
		}
	}

	/**
	 * Overwrites any existing flags. showView passes true, giving only FLAG_LAYOUT_IN_SCREEN, so
	 * the window takes touches and focus.
	 */
	private void setShowStyle(LayoutParams params, boolean isFullScreen) {
		if (params != null) {
			if (isFullScreen) {
				params.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			} else {
				params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
			}
		}
	}

	/**
	 * 移除锁屏视图，并记录移除原因
	 * 
	 * @param tag
	 */
	private void removeView(String tag) {
		if (lockView != null && lockView.isShown()) {
			// The reason is stored only when the view really came off the screen; a call while
			// nothing is shown keeps the earlier reason.
			removeViewTag = tag;
			getWM().removeViewImmediate(lockView);
		}
	}

	private WindowManager getWM() {
		if (wm == null) {
			wm = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
		}
		return wm;
	}

	private String getRemoveViewTag() {
		return removeViewTag;
	}

	@Override
	public void onDeblocking() {
		// Unlocking records a null reason, so a later idle call state will not bring the view
		// back.
		removeView(null);
	}

	class TeleListener extends PhoneStateListener {
		private static final String TAG = "TELEPHONE";

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// 电话通信时空闲状态
			case TelephonyManager.CALL_STATE_IDLE:
				Log.e(TAG, "CALL_STATE_IDLE");
				Log.i(TAG, "挂断");
				showLockscreenFlag = true;
				// TAG here is this class's "TELEPHONE", the value passed to removeView on ringing
				// or off-hook. The tag is not cleared after restoring, so any later idle repeats
				// the screen-on steps for as long as it stays set.
				if (TAG.equals(getRemoveViewTag())) {
					if (lockView != null)
						lockView.resetView();
					showView();
					initAlarm();
					registerReceiver();
					if (lockView != null)
						lockView.screenOnFunc();
				}
				break;
			// 电话通信时响铃状态;
			case TelephonyManager.CALL_STATE_RINGING:
				Log.e(TAG, "CALL_STATE_RINGING");
				Log.i(TAG, "响铃");
				showLockscreenFlag = false;
				removeView(TAG);
				canceAlarm();
				unRegisterReceiver();
				break;
			// 通信中状态
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.e(TAG, "CALL_STATE_OFFHOOK");
				Log.i(TAG, "接听");
				showLockscreenFlag = false;
				removeView(TAG);
				canceAlarm();
				unRegisterReceiver();
				break;
			}
		}
	}

	/**
	 * The action strings must match what senders use; "up_state_error_action" is the one
	 * UpStateService broadcasts when a state upload fails. unRegisterReceiver undoes each
	 * registration and nulls the field.
	 */
	private void registerReceiver() {
		ctReceiver = new ChangeStateRemainderTimeReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("change_time_ui_action");
		registerReceiver(ctReceiver, filter1);

		upStateErrorReceiver = new UpStateErrorReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("up_state_error_action");
		registerReceiver(upStateErrorReceiver, filter2);

		if (timeChangedReceiver == null) {
			timeChangedReceiver = new TimeChangedReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			registerReceiver(timeChangedReceiver, filter);
		}
	}

	private void unRegisterReceiver() {
		if (ctReceiver != null) {
			unregisterReceiver(ctReceiver);
			ctReceiver = null;
		}
		if (upStateErrorReceiver != null) {
			unregisterReceiver(upStateErrorReceiver);
			upStateErrorReceiver = null;
		}

		if (timeChangedReceiver != null) {
			unregisterReceiver(timeChangedReceiver);
			timeChangedReceiver = null;
		}
	}

	/**
	 * 定时改变定位点
	 */
	private void initAlarm() {
		// Appending the current time gives each call its own action name. The earlier alarm is
		// cancelled first, so only one alarm and alarm receiver are live.
		Long initSysTime = System.currentTimeMillis();
		canceAlarm();
		alarmReceiver = new AlarmReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("alarm_Receiver_action" + initSysTime);
		registerReceiver(alarmReceiver, filter);
		Intent intent1 = new Intent("alarm_Receiver_action" + initSysTime);
		pi = PendingIntent.getBroadcast(this, 0, intent1, 0);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Fires at once and then every 450 ms, waking the device; each firing reaches
		// AlarmReceiver, which calls changeGuideLineHighlightPoint.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis(), 450, pi);
	}

	private void canceAlarm() {
		if (alarmReceiver != null) {
			unregisterReceiver(alarmReceiver);
			alarmReceiver = null;
		}
		if ((alarmManager != null) && (pi != null)) {
			alarmManager.cancel(pi);
			alarmManager = null;
			pi = null;
		}
	}

	private class TimeChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This receiver and the three below do nothing until showView has created the view.
			if (lockView != null) {
				lockView.refreshDateTime();
			}
		}
	}

	private class ChangeStateRemainderTimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (lockView != null) {
				lockView.refreshStateRemainderTime();
			}
		}
	}

	private class UpStateErrorReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (lockView != null) {
				lockView.upStateError();
			}
		}
	}

	private class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (lockView != null) {
				lockView.changeGuideLineHighlightPoint();
			}
		}
	}

}
