/*
 * Singleton popup shown in its own window beside a contact row. It shows the contact's state, or
 * an invite button when the contact has no QT data, and hides itself about 2 s later through a
 * polling thread and UIHandler. The WindowManager, inflater, view and display metrics are created
 * lazily and stay tied to the activity passed when the instance was made. clearInstance lets the
 * next getInstance bind a new activity. show, hide and isShow synchronize on the instance, and the
 * thread start and stop lock it too.
 */
package com.a8.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.a8.data.ContactData;
import com.a8.data.StateEnum;
import com.a8.model.InviteModel;
import com.a8.qingting.R;
import com.a8.utils.Utils;

/**
* @describe  选择加入方式之后出现选择提示框
*/
public class FloatLinkWayView implements Runnable{
	
	private static FloatLinkWayView instance = null;
	
	private int SHOW_TIME_CONSTANT = 2000;
	
	 private int FLOAT_VIEW_HEIGHT = 80;
	 
	 private int LEFT_DISTANCE = 40;
	
	private Thread thread = null;
	
	private Long beginShowTime;
	
	private Activity activity = null;
	
	private LayoutInflater inflater = null;
	
	private View floatView = null;
	
	private WindowManager wm = null;
	
	private DisplayMetrics displayMetrics = null;
	
	private FloatLinkWayView(){
		
	}
	
	private FloatLinkWayView(Activity activity){
		this();
		this.activity = activity;
	}
	
	/**
	 * While an instance exists, the activity argument is ignored.
	 */
	public static FloatLinkWayView getInstance(Activity activity){
		if(instance == null){
			instance = new FloatLinkWayView(activity);
		}
		return instance;
	}
	
	public static void clearInstance(){
		instance = null;
	}
	
	private Handler UIHandler = new Handler(){
		public void handleMessage(Message message) {
			hide();
			closeThread();
		};
	};
	
	public synchronized void show(View linkmanView, final ContactData contactData) {
		if(activity == null || activity.isFinishing() || linkmanView == null || contactData == null){
			return;
		}
		// Removes any earlier popup first; if it is still shown after that (wm never obtained),
		// the call gives up.
		hide();
		if(getFloatView().isShown()) {
			return;
		}
		// The timer starts before the window is added, so it runs even if addView fails; hide then
		// finds nothing to remove.
		beginShowTime = System.currentTimeMillis();
		startThread();
		
        int[] pointXY = new int[2];
        linkmanView.getLocationOnScreen(pointXY);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Converts dp to pixels with densityDpi / 160; at densityDpi 240 the factor is 1.5, so the
		// popup sits 60 px right of and 120 px above the row's top-left corner.
		params.x = pointXY[0] + (int)(LEFT_DISTANCE * (getDisplayMetrics().densityDpi * 1.0 / 160.0));
		params.y = pointXY[1] - (int)(FLOAT_VIEW_HEIGHT * (getDisplayMetrics().densityDpi * 1.0 / 160.0));

		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Touches outside the popup still reach the activity, and the popup never takes focus.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = android.R.style.Animation_InputMethod;
		
		if(getWM() != null){
    		try {
    			getWM().addView(getFloatView(), params);
    			// Buttons are wired only after a successful add, because the exception skips this
    			// line.
    			registerBtnListener(contactData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized boolean isShow(){
		return getFloatView().isShown();
	}
	
	public synchronized void hide(){
		// wm is set only by getWM, so a popup that was never shown is not removed.
		if(activity != null && wm != null && getFloatView().isShown()){
			wm.removeViewImmediate(getFloatView());
		}
	}
	
	private void registerBtnListener(final ContactData contactData){
		if(contactData != null){
			ImageButton inviteBtn = (ImageButton)getFloatView().findViewById(R.id.inviteBtn);
			TextView textView = (TextView)getFloatView().findViewById(R.id.textView);
			// A contact with QT data gets its state name with "中" appended and no invite button.
			if(contactData.getQTData() != null){
				inviteBtn.setVisibility(View.GONE);
				textView.setText(new StringBuilder(String.valueOf(StateEnum.getNameByStateEnum(contactData.getQTData().getState()))).append("中").toString());
			}else{
				inviteBtn.setVisibility(View.VISIBLE);
				inviteBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The popup is removed before the invite starts so it does not stay over
						// the next screen.
						hide();
						choiceNumfForInvite(contactData);
					}
				});
				textView.setText("加入轻听");
			}
		}
	}
	
	private WindowManager getWM(){
		if(activity != null && !activity.isFinishing()){
			if(wm == null){
				wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
			}
			return wm;
		}
		return null;
	}
	
	private DisplayMetrics getDisplayMetrics(){
		if(displayMetrics == null && activity != null){
			displayMetrics = Utils.getDisplayMetrics(activity);
		}
		return displayMetrics;
	}
	
	private View getFloatView(){
		if(floatView == null){
			floatView = ViewFactory.getView(getInflater(), R.layout.contact_float_view);
		}
		return floatView;
	}
	
	private LayoutInflater getInflater(){
		if(inflater == null && activity != null){
			inflater = LayoutInflater.from(activity);
		}
		return inflater;
	}
	
	public void choiceNumfForInvite(ContactData contactData) {
		if (contactData != null) {
			// No number does nothing, one number sends the invite SMS at once, and more numbers
			// open a chooser activity.
			switch (contactData.getPhoneNumCount()) {
			case 0:
				break;
			case 1:
				InviteModel.sendMsg(activity, contactData.GetPhoneNum(0));
				break;
			default:
				contactData.startChoiceNumActivity(activity, 4);
				break;
			}
		}
	}

	@Override
	public void run() {
		// Polls every 200 ms, so the 2000 ms timeout ends after about ten checks.
		while(!Thread.interrupted()){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(System.currentTimeMillis() - beginShowTime >= SHOW_TIME_CONSTANT){
				break;
			}
		}
		UIHandler.sendEmptyMessage(1);
	}
	
	private void closeThread(){
		synchronized (this) {
			if(thread != null){
				thread.interrupt();
				// Clearing the field lets the next show start a fresh thread.
				thread = null;
			}
		}
	}
	
	private void startThread(){
		synchronized (this) {
			// If a thread is already running, a new show only resets beginShowTime, pushing the
			// auto-hide back.
			if(thread == null){
				thread = new Thread(this);
				thread.start();
			}
		}
	}
}
