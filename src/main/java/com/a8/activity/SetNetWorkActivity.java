/*
 * Shows the two-button dialog layout for a network error: the left button opens network settings
 * through NetworkUtils and the right one just closes.
 */
package com.a8.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.a8.model.AgainGetContactModel;
import com.a8.qingting.R;
import com.a8.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 网络设置
 */
public class SetNetWorkActivity extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.custom_dialog_two_btn);
		((TextView)findViewById(R.id.title)).setText(R.string.state_up_error);
		Button btn=(Button) findViewById(R.id.leftBtn);
		btn.setText(R.string.set);
		btn.setOnClickListener(this);
		btn=(Button) findViewById(R.id.rightBtn);
		btn.setText(R.string.cance);
		btn.setOnClickListener(this);
		((TextView)findViewById(R.id.message)).setText(R.string.net_error_are_you_set);
		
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
		// Both buttons close the dialog; only the left one first calls NetworkUtils.setNetwork.
		switch (v.getId()) {
		case R.id.rightBtn:
			finish();
			break;
		case R.id.leftBtn:
			
			NetworkUtils.setNetwork(this);
			finish();
			break;
		default:
			break;
		}
		
	}
	

}
