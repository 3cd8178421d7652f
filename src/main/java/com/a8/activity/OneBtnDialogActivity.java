package com.a8.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.a8.qingting.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 状态上传失败提示（单按钮对话框）。
 * Started by UpStateService when the state upload fails; the button closes it.
 */
public class OneBtnDialogActivity extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared one-button dialog layout is reused, with its title, message and button set
		// below.
		setContentView(R.layout.custom_dialog_one_btn);
		((TextView)findViewById(R.id.title)).setText(R.string.state_up_error);
		((TextView)findViewById(R.id.message)).setText(R.string.data_update_error);
		Button btn=(Button) findViewById(R.id.positiBtn);
		btn.setText(R.string.sure);
		btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
