/*
 * Runs the one-tap SMS registration page. The register button calls RegisterModel.sendSMS, shows a
 * loading dialog and disables itself. The result comes back as a broadcast with action
 * "register_view_receiver" whose int extra "type" holds one of the four constants below.
 * MsgReceiver is registered in onCreateView and unregistered on success or in onDestroyView, and
 * on each result it shows an error dialog, a network dialog, or asks MainActivity for the main
 * view.
 */
package com.a8.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.a8.activity.ContentWebActivity;
import com.a8.activity.MainActivity;
import com.a8.data.Constants;
import com.a8.model.DeviceModel;
import com.a8.model.RegisterModel;
import com.a8.qingting.R;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class RegisterViewOfSms extends Fragment implements View.OnClickListener {		
	/** 注册失败，因为用户的数据无法获取，包括手机号码，电信号码*/
	public static final int REGISTER_DATA_ERROR = 0;
	/** 注册失败，因为网络异常*/
	public static final int REGISTER_NETWORK_ERROR = 1;
	/** 注册失败，因为发送短信失败*/
	public static final int REGISTER_MSG_SEND_FAIL = 2;
	/** 注册成功*/
	public static final int REGISTER_REGISTER_OK = 3;
	
	private String tag = "RegisterViewOfSms";
	private View holdView;
	
	/** 主界面button */
	private Button registerButton;
	
	/** 同意条款复选框 */
	private CheckBox CheckBox;
	
	/** 所属于的activity */
	private Activity activity;	
	
	/** 接收注册结果的广播接收器 */
	private MsgReceiver mReceiver;	
	
	/** 负责UI显示的Dialog */
	private MyProgressDialog dialog;
	
	/** 注册Model */
	private RegisterModel rModel = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		holdView = inflater.inflate(R.layout.register_view_of_sms, container, false);	

		activity = getActivity();
		
		// The receiver is registered before the widgets are set up, and each view creation
		// registers a new one, paired with the unregister in onDestroyView.
		registerBroadcast();
		initView();
		
		return holdView;
	} 
	
	private void initView() { 
		CheckBox = (CheckBox) holdView.findViewById(R.id.CheckBox);
		CheckBox.setClickable(true);
		CheckBox.setChecked(true);
		
		TextView changeWayHint = (TextView) holdView.findViewById(R.id.changeWayHint);
		TextView useManualRegistWay = (TextView) holdView.findViewById(R.id.useManualRegistWay);
		ImageButton backBtn = (ImageButton) holdView.findViewById(R.id.backBtn);		
		
		//根据DeviceModel中的值来确定界面是否要显示返回按钮以及切换注册方式按钮
		if (DeviceModel.getFirstRegisterWay() == 0) {
			// Way 0 means the manual page came first, so this page offers back to it instead of a
			// switch link.
			changeWayHint.setText(R.string.msgRegistErrorHint1);
			
			useManualRegistWay.setVisibility(View.GONE);
			
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(this);	
		} else {
			changeWayHint.setText(R.string.msgRegistErrorHint2);
			
			useManualRegistWay.setVisibility(View.VISIBLE);
			useManualRegistWay.setOnClickListener(this);
			
			backBtn.setVisibility(View.GONE);
		}
		 
		registerButton = (Button) holdView.findViewById(R.id.registerButton);
		registerButton.setOnClickListener(this); 		
		
		TextView userTerm = (TextView) holdView.findViewById(R.id.userTerm);
		userTerm.setOnClickListener(this);	
		
		TextView titleName = (TextView) holdView.findViewById(R.id.titleName);
		
		//根据DeviceModel中的值来确定标题文字
		if (DeviceModel.getFirstRegisterWay() == 0) {
			// The title changes only for way 0; otherwise the layout's own text stays.
			titleName.setText(R.string.msgRegister);
		}		
	}
	

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
			case R.id.backBtn:// 返回注册第一个注册页面
				((MainActivity)activity).previousPagerOfRegisterView(true);				
				break;
			case R.id.registerButton:// 用户注册
				if (CheckBox.isChecked()) {
					registerFunc();
				} else {
					InfoDialog.showToast(activity, "您还未勾选同意使用条款，请先勾选");
				}
				
				break;
			case R.id.userTerm:// 查看使用条款
				Intent intent = new Intent();
				intent.setClass(activity, ContentWebActivity.class);
				startActivity(intent);
				
				break;
			case R.id.useManualRegistWay:// 切换为手工输入方式				
				((MainActivity)activity).nextPagerOfRegisterView(true);								
				break;			
		}
	}	
	
	/**
	 * The model is created once and reused for every retry; the button stays disabled until a
	 * broadcast with extras arrives.
	 */
	private void registerFunc() {
		//友盟统计数据，用户数量，掉线率，请求失败率。
		MobclickAgent.onEvent(activity, "nd1");
		
		if (rModel == null) {
			rModel = new RegisterModel(activity);
		}
		
		rModel.sendSMS();
		
		showLoadingView("用户注册", "正在注册，请等待...");
		
		registerButton.setEnabled(false);
	}

	/**
	 * 用于注册广播接收短信是否发送成功与到达
	 */
	private class MsgReceiver extends BroadcastReceiver {
		
		public void onReceive(Context context, Intent intent) {

			// A broadcast without extras is ignored entirely, so the loading dialog and the
			// disabled button stay as they are.
			Bundle bundle = intent.getExtras();

			if (null != bundle) {
				//停止loading动画
				hideLoadingView();
				
				registerButton.setEnabled(true);
				
				// A missing "type" reads as -1, which matches no case, so only the dialog is
				// closed and the button re-enabled.
				int type = bundle.getInt("type", -1);
				
				Log.i(tag, "MsgReceiver.type="+type);
				
				switch (type) {
					case REGISTER_DATA_ERROR:
						MobclickAgent.onEvent(activity, "nd4");//请求失败率
						
						// Data and send failures are both reported through Utils.sendError with
						// their own constant before the user sees a dialog.
						Utils.sendError(context, Constants.REGISTER_SERVICE_EEROR);
						
						showTimeOutDialog();
						break;
					case REGISTER_NETWORK_ERROR:
						MobclickAgent.onEvent(activity, "nd3");//掉线率
						
						// A network failure opens a network settings dialog with the register
						// error text rather than a plain error dialog.
						NetworkUtils.setNetworkMethodDialog(activity, R.string.register_error);						
						break;
					case REGISTER_MSG_SEND_FAIL:
						MobclickAgent.onEvent(activity, "nd2");//请求失败率
						
						Utils.sendError(context, Constants.REGISTER_MSG_SEND_EEROR);
						
						showAllowSendMsgDialog();
						break;
					case REGISTER_REGISTER_OK:
						MobclickAgent.onEvent(activity, "nd5");//用户数量
						
						InfoDialog.showToast(activity, "注册成功");
						
						// The receiver is unregistered before the page changes, so no later result
						// broadcast reaches this fragment.
						unRegisterBroadcast();
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {						
							e.printStackTrace();
						}
						
						((MainActivity)activity).initMainView();
						
						break;
				}				
			}
		}
	}	
	
	/**
	 * 显示短信发送失败的消息框。
	 */
	private void showAllowSendMsgDialog() {		
		InfoDialog.showCustomDialog(activity, "注册失败", "无法发送验证短信，以下情况会导致短信发送失败：\n"
															+"  -安全软件（如360）开启了隐私行为监测；\n"
															+"  -手机无信号；\n"
															+"  -号码欠费；\n  \n请排查以上情况后重试。", "确定", 
				//确定按钮事件监听
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
					}
				}, 
				//按下手机后退键事件监听
				new DialogInterface.OnKeyListener() {							
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Only the back key is consumed, and it cancels the dialog; other keys
						// pass through.
						boolean keyEventConsumed = false;
						
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							keyEventConsumed = true;
						}
																
						return keyEventConsumed;
					}
				});
	}	
	
	/**
	 * 显示注册失败请重试的消息框。
	 */
	private void showTimeOutDialog() {		
		InfoDialog.showCustomDialog(activity, "注册失败", "抱歉轻听出了点小问题，请重试", "确定", 
				//确定按钮事件监听
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
					}
				}, 
				//按下手机后退键事件监听
				new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Same back-key handling as the SMS failure dialog: back cancels it, and
						// other keys are not consumed.
						boolean keyEventConsumed = false;
						
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.cancel();
							keyEventConsumed = true;
						}
																
						return keyEventConsumed;
					}
				});
	}
	
	/**
	 * 注册广播接收短信是否发送成功与到达
	 */
	private void registerBroadcast(){
		mReceiver = new MsgReceiver();								
		
		IntentFilter filter = new IntentFilter();
		// This action must match the one used by whatever sends the registration result, or no
		// result ever arrives.
		filter.addAction("register_view_receiver");
		activity.registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onDestroyView() {
		unRegisterBroadcast();
		
		super.onDestroyView();
	}
	
	/**
	 * 注销广播接收短信是否发送成功与到达。
	 */
	private void unRegisterBroadcast(){
		Utils.unregisterReceiver(activity, mReceiver);
		
		// Cleared after unregistering so the field no longer holds a receiver that is no longer
		// registered.
		mReceiver = null;
	}
	
	/**
	 * 显示Loading View
	 * 
	 * @param title
	 * @param msg
	 */
	private void showLoadingView(String title, String msg){
		// The dialog is created lazily once and reused, the same way as on the manual page.
		if (dialog == null) {
			dialog = new MyProgressDialog();
		}
		
		dialog.show(activity, title, msg);				
	}
	
	/**
	 * 取消显示Loading View
	 */
	private void hideLoadingView(){
		if (dialog != null){
			dialog.close();
		}
	}	
}
