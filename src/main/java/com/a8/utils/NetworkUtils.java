/*
 * Checks whether a network is available and sends the user to network settings, either from a
 * dialog that opens the system settings or through SetNetWorkActivity.
 */
package com.a8.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import com.a8.activity.SetNetWorkActivity;
import com.a8.qingting.R;
import com.a8.view.InfoDialog;

public class NetworkUtils {
	/**
	 * 检测网络状态
	 * @param context
	 * @return boolean 网络状态
	 */

	public static boolean isConn(Context context) {

		// A null context is reported as connected; without an active network there is none.
		if (null == context) {

			return true;
		}
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Needs the ACCESS_NETWORK_STATE permission, and getActiveNetworkInfo returns null when no
		// network is active.
		NetworkInfo network = conManager.getActiveNetworkInfo();

		return network != null && network.isAvailable();

	}

	/**
	 * 没网络情况需要用户设置的弹出框
	 * @param context
	 * @param msgId
	 */
	public static void setNetworkMethodDialog(final Activity context, int msgId) {
		// 提示对话框
		if (null == context || context.isFinishing())
			return;

		// The confirm button opens the system settings through setNetwork, while cancel and Back
		// only close the dialog.
		InfoDialog.showCustomDialog(context, msgId, R.string.net_error_are_you_set, R.string.set,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setNetwork(context);
					}
				}, R.string.cance, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}, new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean res = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							res = true;
						}

						return res;
					}
				});

	}

	/**
	 * 设置网络
	 * @param context
	 */
	public static void setNetwork(Context context) {

		Intent intent = null;
		// API levels above 10 use the public wireless-settings action; older levels name the
		// settings app's WirelessSettings component directly.
		if (Build.VERSION.SDK_INT > 10) {

			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {

			intent = new Intent();

			ComponentName com = new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(com);
			intent.setAction("android.intent.action.VIEW");
		}

		// No task flag is added, so the context passed in must be an Activity; setNetWorkByAct
		// adds FLAG_ACTIVITY_NEW_TASK for other contexts.
		context.startActivity(intent);
	}

	/**
	 * 打开网络设置界面
	 * @param mContext
	 */
	public static void setNetWorkByAct(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, SetNetWorkActivity.class);
		// NEW_TASK lets a context that is not an Activity, such as a service or application
		// context, start the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

}
