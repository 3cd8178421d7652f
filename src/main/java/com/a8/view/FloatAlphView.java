/*
 * Shows a letter in a TextView and hides it once about 300 ms pass with no further call. Each
 * showFloatAlphView resets beginShowTime and starts a polling thread if none is running. The
 * thread checks every 50 ms and, once the time is up, posts to UIHandler, which hides the text and
 * clears the thread reference.
 */
package com.a8.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
* @describe  选择对应字母界面. 类似于悬浮显示界面
*/
public class FloatAlphView  implements Runnable{
	
	private int SHOW_TIME_CONSTANT = 300;
	
	/**
	 * Only one thread runs at a time; a new show while it runs just moves beginShowTime forward
	 * and extends the display.
	 */
	private Thread thread = null;
	
	private Long beginShowTime;
	
	private FloatAlphView(){
		
	}
	
	public FloatAlphView(TextView floatAlpaText){
		this();
		this.mDialogText = floatAlpaText;
	}
	
	private TextView mDialogText;
	
	/**
	 * Bound to the Looper of the thread that creates the object, so the hide runs there and not on
	 * the polling thread.
	 */
	private Handler UIHandler = new Handler(){
		public void handleMessage(Message message) {
			mDialogText.setVisibility(View.INVISIBLE);
			closeThread();
		};
	};
	
	public void showFloatAlphView(String alph) {
		mDialogText.setText(alph);
		mDialogText.setVisibility(View.VISIBLE);
		beginShowTime = System.currentTimeMillis();
		startThread();
	}

	@Override
	public void run() {
		// Catching InterruptedException clears the flag, so an interrupt during sleep does not end
		// the loop; only the timeout does.
		while(!Thread.interrupted()){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(System.currentTimeMillis() - beginShowTime >= SHOW_TIME_CONSTANT){
				break;
			}
		}
		// Sent every time the loop ends, so each started thread produces exactly one hide.
		UIHandler.sendEmptyMessage(1);
	}
	
	private void closeThread(){
		if(thread != null){
			thread.interrupt();
			thread = null;
		}
	}
	
	private void startThread(){
		if(thread == null){
			thread = new Thread(this);
			thread.start();
		}
	}
}
