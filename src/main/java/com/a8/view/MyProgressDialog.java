package com.a8.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 等待对话框（ProgressDialog的封装）。
 * show() on an instance that is already showing replaces the old dialog, so one instance can be
 * shown again and again; close() does nothing when nothing is showing. Nothing is shown for a
 * null or finishing activity.
 */
public class MyProgressDialog {
	private ProgressDialog dialog = null;

	/**
	 * 显示转圈等待框，不可取消
	 */
	public void show(Activity activity, String title, String message) {
		show(activity, title, message, ProgressDialog.STYLE_SPINNER, false);
	}

	/**
	 * @param style ProgressDialog.STYLE_SPINNER (0) or STYLE_HORIZONTAL (1)
	 * @param cancelable whether the back key closes the dialog
	 */
	public void show(Activity activity, String title, String message, int style, boolean cancelable) {
		close();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(style);
		dialog.setIndeterminate(true);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void close() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
