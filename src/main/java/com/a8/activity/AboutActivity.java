package com.a8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.a8.model.AgainGetContactModel;
import com.a8.qingting.R;
import com.a8.utils.mConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * Screen showing the version text and a link to the user terms; back and the back button both
 * close it with a slide-out to the right.
 */
public class AboutActivity extends Activity implements View.OnClickListener {
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();				
		setContentView(R.layout.about_activity);
		initview();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		exitSelf() ;
	}
	
	public void initview(){
		findViewById(R.id.backBtn).setOnClickListener(this);
		TextView userTerm = (TextView) findViewById(R.id.userTerm);
		userTerm.setClickable(true) ;
		userTerm.setOnClickListener(this);
		
		TextView versionText = (TextView) findViewById(R.id.versionText);
		versionText.setText(mConfig.softVersion);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			exitSelf() ;
			break ;
		case R.id.userTerm:
			Intent intent = new Intent();
			// The "comefrom" extra marks this screen as the caller of ContentWebActivity.
			intent.putExtra("comefrom", "aboutView");
			intent.setClass(this, ContentWebActivity.class) ;
			startActivity(intent) ;
			overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out) ;
			break ;

		}
		
	}
	public void exitSelf(){
		finish();
		// Must follow finish() so the closing animation replaces the default one.
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}

}
