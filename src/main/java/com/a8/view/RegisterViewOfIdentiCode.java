/*
 * Runs the manual registration page, where the user types an 11-digit phone number, asks for a
 * code, then submits a 4-digit code. Clicking get-code sends the number through
 * RegisterUpNumModel, and its reply reaches upPhoneNumUIHandler, which starts a 60-second
 * countdown that keeps the get-code button disabled. Clicking register sends the number held by
 * that same upNumModel together with the typed code through RegisterUpIdentiCodeModel. Its reply
 * reaches upIdentiCodeUIHandler, which on success saves the number and IMSI through DeviceModel
 * and asks MainActivity for the main view. Both requests need the terms checkbox ticked, and
 * register does nothing until a get-code request has been made.
 */
package com.a8.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.a8.activity.ContentWebActivity;
import com.a8.activity.MainActivity;
import com.a8.data.Constants;
import com.a8.data.HttpData;
import com.a8.data.HttpData.STATUS;
import com.a8.model.DeviceModel;
import com.a8.qingting.R;
import com.a8.request.http.RegisterUpIdentiCodeModel;
import com.a8.request.http.RegisterUpNumModel;
import com.a8.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterViewOfIdentiCode extends Fragment implements View.OnClickListener {
	
	/**
	 * Root view inflated in onCreateView; initView looks up every widget from it.
	 */
	private View holdView;
	
	/** 手机号码编辑框 */
	private EditText numEditText;
	/** 验证码编辑框 */
	private EditText codeEditText;
	
	/** 获取验证码按钮 */
	private Button getCodeButton;
	
	/** 同意条款复选框 */
	private CheckBox CheckBox;
	
	/** 注册执行按钮 */
	private ImageButton registerButton;
	
	/** 验证手机号码数据模型 */
	private RegisterUpNumModel upNumModel;
	/** 验证验证码数据模型 */
	private RegisterUpIdentiCodeModel upIdentiCodeModel;
	
	/** 所属于的activity */
	private Activity activity;
	
	/** 负责UI显示的Dialog */
	private MyProgressDialog dialog;
	
	// ===================================获取验证码的区域===========================	
	
	/** 获取验证码时间间隔( second) */
	private final int WAIT_TIME = 60;
	/**
	 * Ticks since the countdown started, reset to 0 by startTimer; the button shows WAIT_TIME
	 * minus this, so after 15 ticks it reads 45.
	 */
	private int timesCount = 0;
	
	/** 定时器 */
	private Timer timer = null;	
	
	/**
	 * Handles the reply to the number request and always closes the loading dialog first; the
	 * model's result is read only when the status is SUCESS, and any status not listed below
	 * closes the dialog with no toast.
	 */
	private Handler upPhoneNumUIHandler = new Handler() {
        public void handleMessage(Message msg) {        
        	hideLoadingView();
        	
        	if (upNumModel != null) {
        		HttpData httpData = upNumModel.getHttpData();
            	
            	if (httpData != null) {
            		if (httpData.getRequestStatus() == STATUS.SUCESS) {
            			boolean result = upNumModel.getResult();
            			
            			// A true result means the server accepted the number, so the countdown
            			// starts and the get-code button is locked.
            			if (result) {// 获取验证码成功，开始启动计时器
            				startTimer();            				
            			} else {
            				InfoDialog.showToast(activity, "验证码获取失败，请重试！");            				
            			}            			
            		} else if (httpData.getRequestStatus() == STATUS.ERROR_OF_504) {
            			InfoDialog.showToast(activity, "验证码获取失败，请重试！");
                	} else if (httpData.getRequestStatus() == STATUS.ERROR_OF_TIMEOUT) {
                		InfoDialog.showToast(activity, "验证码获取失败，请重试！");
                	} else if (httpData.getRequestStatus() == STATUS.ERROR_OF_NET) {
                		InfoDialog.showToast(activity, "网络异常，请设置网络后重试！");
                	}
            	} else {
            		InfoDialog.showToast(activity, "验证码获取失败，请重试！");
            	}
        	} else {
        		InfoDialog.showToast(activity, "验证码获取失败，请重试！");
        	}
        }	
	};	
	// ================================================================
	
	private Handler upIdentiCodeUIHandler = new Handler() {
        // Handles the reply to the code request; a SUCESS status only means the request completed,
        // and the server's error code decides whether registration worked.
        public void handleMessage(Message msg) {        
        	hideLoadingView();
        	
        	if (upIdentiCodeModel != null) {
        		HttpData httpData = upIdentiCodeModel.getHttpData();
            	
            	if (httpData != null) {
            		if (httpData.getRequestStatus() == STATUS.SUCESS) {
            			String error = upIdentiCodeModel.getErrorCode();
            			
            			// Only an error code equal to Constants.OWN_SUCCESS counts as registered;
            			// every other code shows a toast and leaves the page open.
            			if (Constants.OWN_SUCCESS.equals(error)) {// 注册成功，需要获取errorCode来判断成功					
    						Utils.hideSoftInput(activity, numEditText);
    						Utils.hideSoftInput(activity, codeEditText);
    						
    						// The number saved comes from the code model, and so from upNumModel,
    						// not from whatever is now typed in numEditText.
    						DeviceModel.saveRegisteredData(activity, upIdentiCodeModel.getPhoneNum(), Utils.getImsi(activity));    						
    						((MainActivity)activity).initMainView();						
            			} else if (Constants.REGISTER_CODE_INVALID.equals(error)) {
    						InfoDialog.showToast(activity, "验证码输入有误，请检查后，重新输入。");    						
            			} else if (Constants.REGISTER_CODE_NUM_MISMATCHING.equals(error)) {
    						InfoDialog.showToast(activity, "手机号码与验证码不匹配，请检查手机号码后重新输入。");    						
            			} else {
    						InfoDialog.showToast(activity, "注册失败，请重试！");    						
            			}
            		} else if (httpData.getRequestStatus() == STATUS.ERROR_OF_504) {
            			InfoDialog.showToast(activity, "注册失败，请重试！");
                	} else if (httpData.getRequestStatus() == STATUS.ERROR_OF_TIMEOUT) {
                		InfoDialog.showToast(activity, "注册失败，请重试！");
                	} else if (httpData.getRequestStatus() == STATUS.ERROR_OF_NET) {
                		InfoDialog.showToast(activity, "网络异常，请设置网络后重试！");
                	}
            	} else {
            		InfoDialog.showToast(activity, "注册失败，请重试！");
            	}
        	} else {
        		InfoDialog.showToast(activity, "注册失败，请重试！");
        	}
        }	
	};	
		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		holdView = inflater.inflate(R.layout.register_view_of_identi_code, container, false);

		// The host activity is cached here because the handlers, the timer task and the page
		// switches all use it, and it is assumed to be MainActivity.
		activity = getActivity();

		initView();
		
		return holdView;
	} 
	
	private void initView() { 
		CheckBox = (CheckBox) holdView.findViewById(R.id.CheckBox);
		CheckBox.setClickable(true);
		// Ticked by default, so both buttons work until the user unticks the terms box.
		CheckBox.setChecked(true);
		
		registerButton = (ImageButton) holdView.findViewById(R.id.registerButton);
		registerButton.setOnClickListener(this);		
		 
		numEditText = (EditText) holdView.findViewById(R.id.numEditText);		
		codeEditText = (EditText) holdView.findViewById(R.id.codeEditText);
		getCodeButton = (Button) holdView.findViewById(R.id.getCodeButton);
		getCodeButton.setOnClickListener(this); 		
		
		TextView userTerm = (TextView) holdView.findViewById(R.id.userTerm);
		userTerm.setOnClickListener(this);	
		
		TextView noCodeReason2 = (TextView) holdView.findViewById(R.id.noCodeReason2);
		TextView useMsgRegistWay = (TextView) holdView.findViewById(R.id.useMsgRegistWay);
		ImageButton backBtn = (ImageButton) holdView.findViewById(R.id.backBtn);		
		
		//根据DeviceModel中的值来确定界面是否要显示返回按钮以及切换注册方式按钮
		if (DeviceModel.getFirstRegisterWay() == 0) {
			// Way 0 means this is the first register page: there is no back button, and the SMS
			// page is offered as the alternative.
			backBtn.setVisibility(View.GONE);	
			
			noCodeReason2.setText(R.string.noReceiveReason2ForEmpty);
			
			useMsgRegistWay.setVisibility(View.VISIBLE);
			useMsgRegistWay.setOnClickListener(this);
		} else {
			// Otherwise this page follows the SMS page, so back returns to it and no switch link
			// is shown.
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(this);	
			
			noCodeReason2.setText(R.string.noReceiveReason2);
			
			useMsgRegistWay.setVisibility(View.GONE);			
		}		
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
			case R.id.backBtn:// 返回注册第一个注册页面
				// The keyboard is hidden for both fields before the pager moves back.
				Utils.hideSoftInput(activity, numEditText);
				Utils.hideSoftInput(activity, codeEditText);
				
				((MainActivity)activity).previousPagerOfRegisterView(true);				
				break;
			case R.id.registerButton:// 用户注册
				// The register and get-code clicks both check the terms box before any request is
				// sent.
				if (CheckBox.isChecked()) {
					upIdentifyCode();
				} else {
					InfoDialog.showToast(activity, "您还未勾选同意使用条款，请先勾选");					
				}
				
				break;
			case R.id.getCodeButton:// 获取验证码					
				if (CheckBox.isChecked()) {
					upPhoneNum();
				} else {
					InfoDialog.showToast(activity, "您还未勾选同意使用条款，请先勾选");					
				}
				
				break;
			case R.id.userTerm:// 查看使用条款
				Intent intent = new Intent();
				intent.setClass(activity, ContentWebActivity.class);
				startActivity(intent);
				
				break;	
			case R.id.useMsgRegistWay:// 切换为短信注册方式	
				((MainActivity)activity).nextPagerOfRegisterView(true);								
				break;
		}
	}
	
	/**
	 * 本方法中判定了手机号码的正确性，若不正确，则提示用户，
	 * 正确则将手机号码上传服务器。（此处没有上传成功本地保存
	 * 手机号码，只是在验证码验证成功后本地才会保存手机号码。）
	 */
	private void upPhoneNum() {		
		// Only the length is checked, so any 11 characters pass; each valid call replaces
		// upNumModel, and a later register uses the newest number.
		if (numEditText != null && numEditText.getText() != null) {
			String num = numEditText.getText().toString();
			if (num != null && num.length() == 11) {							
				showLoadingView("用户注册", "正在获取验证码，请等待...");
				
				// The model is created with the number, given the handler for its reply, and then
				// started by prestrainData.
				upNumModel = new RegisterUpNumModel(activity, num);				
				upNumModel.setUIHandler(upPhoneNumUIHandler);
				upNumModel.prestrainData();
			} else {
				InfoDialog.showToast(activity, "请输入11位手机号");				
			}
		} 
	}	
	
	/**
	 * 该方法需要在服务器认可手机号码后才可执行。
	 * 本方法中判定了4个位的手机验证码的正确性，若不正确，则提示用户，
	 * 正确则将4个位的手机验证码上传服务器。（如果上传成功了，则本地保存手机号码。）
	 */
	private void upIdentifyCode() {		
		// 若手机号码Model为空或者验证码编辑框为空，则不执行
		if (upNumModel != null && codeEditText != null) {
			if (codeEditText.getText() == null) {
				InfoDialog.showToast(activity, "请输入4位验证码");				
			} else {
				String code = codeEditText.getText().toString();			
				// The code must be exactly 4 characters; nothing else about it is checked here.
				if (code != null && code.length() == 4) {					
					showLoadingView("用户注册", "正在注册，请等待...");					
					
					// Taking the number from upNumModel ties the code to the number it was
					// requested for, so edits to the number field after the request are ignored.
					upIdentiCodeModel = new RegisterUpIdentiCodeModel(activity, upNumModel.getPhoneNum(), code);
					upIdentiCodeModel.setUIHandler(upIdentiCodeUIHandler);
					upIdentiCodeModel.prestrainData();				
					
					//此处不存储手机号码，也不提示注册成功。提示注册成功在获取到model成功后进行。
				} else {
					InfoDialog.showToast(activity, "请输入4位验证码");				
				}
			}
		} 		
	}	
	
	/**
	 * 显示Loading View
	 * 
	 * @param title
	 * @param msg
	 */
	private void showLoadingView(String title, String msg){
		// One dialog is created on first use and then reused for every later request.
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
	
	/**
	 * Fires once a second on the Timer's own thread and posts its work to the UI thread, so the
	 * tick count and button text change only on the main thread.
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {							
					@Override
					public void run() {
						timesCount++;
						
						// On the 60th tick the timer stops, the button comes back with its normal
						// text, and the typed code is cleared.
						if (timesCount >= WAIT_TIME) {// 时间到
							colseTimer();
							
							if (getCodeButton != null) {
								setGetCodeBtnEnabled(true);
								getCodeButton.setText(R.string.getCode);
							}							
							
							if (codeEditText != null) {
								codeEditText.setText("");
							}
						} else {
							int remainTime = WAIT_TIME - timesCount;
							
							//设置获取验证码按钮文字为“重新获取(remainTime)”
							if (getCodeButton != null) {
								// For example, after 1 tick the button reads "重新获取(59)".
								getCodeButton.setText("重新获取("+remainTime+")");
							}							
						}
					}
				});
			}
		}	
	}
	
	
	/**
	 * 启动计时器
	 */
	private void startTimer(){
    	synchronized (this) {
    		// A non-null timer means a countdown is already running, so a second success during it
    		// does not restart the count.
    		if (timer == null) {
    			timesCount = 0;
        		timer = new Timer();
        		// 第二个参数1000 表示延迟1秒执行，的后面的参数1000表示每间隔1秒执行
        		timer.schedule(new MyTimerTask(), 1000, 1000);
        		
        		//将按钮置为disable
        		setGetCodeBtnEnabled(false);
        	}
		}		
	}

	/**
	 * 关闭计时器
	 */
	private void colseTimer(){
		synchronized (this) {
			if (timer != null){
	    		// After cancel the field is reset to null so that a later startTimer can create a
	    		// new Timer.
	    		timer.cancel();
	    		timer = null;
	    	}
		}		
	}
	
	/**
	 * 设置GetCodeBtn为点击状态，同时设置按钮的图片状态
	 * 
	 * @param enableFlag true可以点击，false为不能点击
	 */
	private void setGetCodeBtnEnabled(boolean enableFlag){
		// Both the enabled state and the background drawable are switched, so the button looks as
		// disabled as it is.
		if (getCodeButton != null) {
			if (enableFlag) {
				getCodeButton.setEnabled(true);
				getCodeButton.setBackgroundResource(R.drawable.get_code_btn);
			} else {
				getCodeButton.setEnabled(false);
				getCodeButton.setBackgroundResource(R.drawable.btn_get_code_wait);
			}			
		}		
	}
}
