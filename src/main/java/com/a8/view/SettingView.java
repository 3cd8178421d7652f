/*
 * Wires up the settings panel inside a layout owned by the main screen. The constructor finds the
 * widgets, shows the stored lock-screen preference and the shared new-version flag, and sends
 * every button to one click listener. A lock-screen tap flips the preference, and turning it on
 * starts the service. The three info buttons open activities with the same slide-in transition. An
 * update check shows a spinning image, hides the previous result and passes listener to
 * UmengTools. The listener reports the outcome and forwards the status code to UIHandle, which
 * stops the spinner and updates mConfig.haveNewSoft and the new-version badge.
 */
package com.a8.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a8.activity.AboutActivity;
import com.a8.activity.CommonTroubleActivity;
import com.a8.activity.MainActivity;
import com.a8.activity.UserGuideActivity;
import com.a8.qingting.R;
import com.a8.service.LockScreenService;
import com.a8.utils.MySharedPref;
import com.a8.utils.UmengTools;
import com.a8.utils.mConfig;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingView {
	private RelativeLayout settingViewLayout;
	private Button lockScreenSetBtn;
	private ImageView loading;
	private TextView noNewSoftTextView;
	private ImageView newFlagView;
	
	private Activity activity;
	
	/**
	 * One listener serves all five buttons and dispatches on the view id. The Intent is built up
	 * front, but only the three navigation cases use it.
	 */
	private View.OnClickListener CViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.checkUpdateBtn:
				checkSoftUpdateFunc();
				break;
			case R.id.lockScreenSetBtn:
				// The saved preference, not the button's selected state, decides which way the
				// toggle goes, so the button only mirrors what is stored.
				if(MySharedPref.getLockScreen(activity)){
					lockScreenSetBtn.setSelected(false);
					MySharedPref.saveLockScreen(activity, false);
				}else{
					lockScreenSetBtn.setSelected(true);
					// The preference is saved before startOrStopLockService because that method
					// reads it back to choose between starting and stopping the service.
					MySharedPref.saveLockScreen(activity, true);
					startOrStopLockService();
				}
				break;
			case R.id.userGuiderBtn:
				intent.setClass(activity, UserGuideActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
				break;
			case R.id.commonTroubleBtn:
				intent.setClass(activity, CommonTroubleActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
				break;
			case R.id.aboutBtn:
				intent.setClass(activity, AboutActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
				break;
			}
		}
	};
	
	/**
	 * If any argument is null, the constructor returns before storing anything, so activity and
	 * all view fields stay null. fatherClass is only null-checked and is never kept.
	 */
	public SettingView(Activity activity,MainActivity fatherClass,View layout_right){
		if (layout_right == null || fatherClass==null || activity==null) {
			return;
		}
		this.activity = activity;
		
		settingViewLayout = (RelativeLayout) layout_right.findViewById(R.id.settingViewLayout);
		
		lockScreenSetBtn = (Button) settingViewLayout.findViewById(R.id.lockScreenSetBtn);
		lockScreenSetBtn.setOnClickListener(CViewClickListener);
		if(MySharedPref.getLockScreen(activity)){
			lockScreenSetBtn.setSelected(true);
		}else{
			lockScreenSetBtn.setSelected(false);
		}
		
		loading = (ImageView) settingViewLayout.findViewById(R.id.loading);
		noNewSoftTextView = (TextView) settingViewLayout.findViewById(R.id.noNewSoftTextView);
		newFlagView = (ImageView) settingViewLayout.findViewById(R.id.newFlagView);
		
		// This call must come after newFlagView is looked up, since it reads that field. It shows
		// the badge when an earlier check set mConfig.haveNewSoft.
		dealNewFlagView();
		
		Button checkUpdateBtn = (Button) settingViewLayout.findViewById(R.id.checkUpdateBtn);
		checkUpdateBtn.setOnClickListener(CViewClickListener);
		
		settingViewLayout.findViewById(R.id.userGuiderBtn).setOnClickListener(CViewClickListener);
		settingViewLayout.findViewById(R.id.commonTroubleBtn).setOnClickListener(CViewClickListener);
		settingViewLayout.findViewById(R.id.aboutBtn).setOnClickListener(CViewClickListener);
	}
	
	private void checkSoftUpdateFunc(){
		// The spinner's visibility doubles as the busy flag. While a check is running, further
		// taps are ignored until UIHandle hides it.
		if(loading.getVisibility() == View.VISIBLE){
			return;
		}
		showLoadingAndStartAni();
        noNewSoftTextView.setVisibility(View.GONE);
        // The badge stays hidden while the check runs; UIHandle restores it from
        // mConfig.haveNewSoft when the result arrives.
        hideNewFlagView();
        UmengTools.unAutoCheckUpdate(activity, listener);
	}
	/**
     * 设置hint的图片，同时开始动画
     */
    private void showLoadingAndStartAni() {
    	//图片旋转
    	//加载动画
		Animation rotate_rigth = AnimationUtils.loadAnimation(activity, R.anim.btrote_right);
		//匀速插值器
		LinearInterpolator lir = new LinearInterpolator();
		//设置动画的速度
		rotate_rigth.setInterpolator(lir);
		
		loading.setVisibility(View.VISIBLE);
		loading.startAnimation(rotate_rigth);
    }
    /**
     * 隐藏hint的图片
     */
    private void hideLoading() {
    	loading.clearAnimation();
    	loading.setVisibility(View.GONE);
    }
    
    /**
     * 处理提示新软件的图片，显示还是隐藏
     */
    private void dealNewFlagView(){
    	if(mConfig.haveNewSoft){
    		newFlagView.setVisibility(View.VISIBLE);
    	}else{
    		newFlagView.setVisibility(View.GONE);
    	}
    }
    /**
     * 隐藏提示新软件的图片
     */
    private void hideNewFlagView(){
    	newFlagView.setVisibility(View.GONE);
    }
	/**
	 * Field initializers run before the constructor body, so listener and UIHandle exist before
	 * any click can start a check. Each case only informs the user. The status is then passed to
	 * UIHandle so that widget changes run on the thread that built the Handler.
	 */
	private UmengUpdateListener listener = new UmengUpdateListener() {
		
		@Override
		public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
				break;
			case 1: // has no update
				break;
			case 2: // no network
				Toast.makeText(activity, "没有网络连接！", Toast.LENGTH_SHORT).show();
				break;
			case 3: // time out
				Toast.makeText(activity, "由于网速不好，连接超时！", Toast.LENGTH_SHORT).show();
				break;
			}
			UIHandle.sendEmptyMessage(updateStatus);
		}
	};
	/**
	 * Created without a Looper argument, this Handler is bound to the thread that constructs
	 * SettingView, which is the thread that owns the views it changes.
	 */
	private Handler UIHandle = new Handler(){
		public void handleMessage(Message msg) {
			// The spinner stops for every status, including codes the switch does not list. For 2
			// and 3, haveNewSoft keeps its old value. For example, a time-out after an earlier
			// check found an update brings the badge back through dealNewFlagView.
			hideLoading();
			switch (msg.what) {
			case 0:
				mConfig.haveNewSoft = true;
				noNewSoftTextView.setVisibility(View.GONE);
				break;
			case 1:
				mConfig.haveNewSoft = false;
				noNewSoftTextView.setVisibility(View.VISIBLE);
				break;
			case 2:
				break;
			case 3:
				break;
			}
			dealNewFlagView();
		}
	};
	
	/**
	 * 打开、隐藏锁屏服务
	 */
	private void startOrStopLockService() {
		// activity is null only when the constructor returned early.
		if(activity!=null){
			Intent service = new Intent(activity,LockScreenService.class);
			if(MySharedPref.getLockScreen(activity)){
				activity.startService(service);
			}else{
				activity.stopService(service);
			}
		}
	}
	
}
