/*
 * Runs the feedback form. A TextWatcher keeps the character counter current and enables the send
 * button only for 1 to 500 characters. The send button rejects text made only of spaces, then
 * sendMessage shows a progress dialog, posts the text from a background thread through
 * FeedBackModel, and reports back through a Handler. The codes sent to the Handler are 0 for
 * success, 1 for a failed or refused request and 2 for no network.
 */
package com.a8.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a8.activity.MainActivity;
import com.a8.qingting.R;
import com.a8.request.http.FeedBackModel;
import com.a8.utils.NetworkUtils;

public class FeedBackView {

	private Activity activity;
	private LinearLayout feedBackViewLayout;
	
	/** 确定 按钮 */
	private Button sendBtn;
	
	/** 反馈输入框 */
	private EditText fb_content;
	/** 已经输入信息统计 */
	private TextView AlsoInputNum;
	/** 最大限制字符 */
	private final int MAX_LEN = 500;
	
	public FeedBackView(Activity activity, MainActivity fatherClass, View layout_right) {
		super();
		// With any null argument no views are found, and the listeners below are never attached.
		if(layout_right != null && fatherClass != null && activity != null) {
			this.activity = activity;
			feedBackViewLayout =(LinearLayout)layout_right.findViewById(R.id.feedBackViewLayout);
			
			sendBtn = (Button) feedBackViewLayout.findViewById(R.id.sendBtn);
			sendBtn.setOnClickListener(CViewClickListener);
			
			// Disabled at start because the field is empty and the watcher has not run yet.
			sendBtn.setEnabled(false);
			sendBtn.setBackgroundColor(Color.parseColor("#9da7b9"));
			// 已经成功输入数量
			AlsoInputNum = (TextView) feedBackViewLayout.findViewById(R.id.AlsoInputNum);
			// 反馈内容
			fb_content = (EditText) feedBackViewLayout.findViewById(R.id.fb_content);
			// The cursor is shown only after the first tap on the field.
			fb_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fb_content.setCursorVisible(true);
				}
			});
			fb_content.addTextChangedListener(editWatcher);
		}
	}


	/**
	 * 描述：注册各子View监听器
	 */
	private View.OnClickListener CViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sendBtn:
				// Strips every space, so text made only of spaces is rejected; the typed text is sent.
				String editstr = fb_content.getText().toString().replaceAll(" ", "");
				if(editstr!= null && editstr.equals("")){
					InfoDialog.showToast(activity, "不能全部输入空格");
					// Clearing the field fires the watcher with length 0, which disables the
					// button again.
					fb_content.setText("");
					break;
				}
				sendMessage(fb_content.getText().toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 描述：发送反馈信息 editstr：输入框的字符串
	 */
	private void sendMessage(final String editstr) {
		// Shown before the thread starts; every Handler outcome closes it.
		final MyProgressDialog dialog = new MyProgressDialog();
		dialog.show(activity, "发送您的反馈", "发送您的反馈，请等待...", 0, true);

		// Built without a Looper argument, so it binds to the calling thread's Looper; sendMessage
		// is called from a click, so handleMessage runs on the UI thread and may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.close();
				if (msg.what == 0) {
					InfoDialog.showToast(activity, "发送成功");
					// Clearing also resets the counter to 0/500 and disables the button through
					// the watcher.
					fb_content.setText("");
				} else if (msg.what == 1) {
					InfoDialog.showToast(activity, "发送失败");
				} else if(msg.what == 2) {
					NetworkUtils.setNetworkMethodDialog(activity, R.string.feed_back_error);
				}
			}
		};

		// The network check and the request run off the UI thread, and results return only through
		// the handler.
		new Thread() {
			@Override
			public void run() {
				if(NetworkUtils.isConn(activity)){
					FeedBackModel model = new FeedBackModel(activity, editstr);
					// A failed post and a false result both map to code 1, so the user cannot tell
					// them apart.
					if (model.postRequest()) {
						if (model.getResult()) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} else {
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}

		}.start();
	}
	
	/**
	 * 描述：输入框字符观察器
	 */
	private TextWatcher editWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (s != null) {
				// For example, 501 characters shows "501/500" and takes the last branch, leaving
				// the button disabled.
				int len = s.length();
				if (len == 0) {
					sendBtn.setEnabled(false);
					AlsoInputNum.setText(len + "/" + MAX_LEN);
					sendBtn.setBackgroundColor(Color.parseColor("#9da7b9"));
				} else if (len <= MAX_LEN) {
					AlsoInputNum.setText(len + "/" + MAX_LEN);
					sendBtn.setEnabled(true);
					sendBtn.setBackgroundResource(R.drawable.open_close_sliding_btn_bg);
				} else {
					AlsoInputNum.setText(len + "/" + MAX_LEN);
					sendBtn.setEnabled(false);
					sendBtn.setBackgroundColor(Color.parseColor("#9da7b9"));
				}
			} else {
				sendBtn.setEnabled(false);
				AlsoInputNum.setText("0/" + MAX_LEN);
				sendBtn.setBackgroundColor(Color.parseColor("#9da7b9"));
			}
		}
	};
}
