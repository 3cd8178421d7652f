/*
 * Runs on every broadcast it receives, without checking the intent's action. It removes two cached
 * contact JSON files from the app's files directory and starts LockScreenService when the saved
 * lock-screen setting is on.
 */
package com.a8.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.a8.service.LockScreenService;
import com.a8.utils.FileUtils;
import com.a8.utils.MySharedPref;
import com.a8.utils.Utils;

/**
 * 每次开机都会触发。
 * 删除联系人缓存文件，并检查设置的锁屏状态，进行相应的操作
 * 
 * 
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent arg1) {
		deleteFile(ctx, "contactVersion.json");
		deleteFile(ctx, "contactNumber.json");
		if (MySharedPref.getLockScreen(ctx)) {
			ctx.startService(new Intent(ctx, LockScreenService.class));
		}
	}

	/**
	 * Builds the path as the files directory, a slash and the name, for example
	 * "<files>/contactNumber.json", and hands it to FileUtils.delFile.
	 */
	private void deleteFile(Context ctx, String fileName) {
		String filePath = Utils.getApplicationFilesPath(ctx) + "/";
		filePath += fileName;
		FileUtils.delFile(filePath);
	}

}
