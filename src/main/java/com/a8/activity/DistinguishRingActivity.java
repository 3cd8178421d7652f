/*
 * Drives the ring-recognition screen: the user taps start, DistinguishRingModel records and
 * identifies the tone, and it reports back through the OnDistinguishRingListener callbacks, which
 * swap between the button layout and the recording layout. The model is created in onStart and
 * stopped and dropped in onStop, so each return to the screen gets a new one. While
 * duringDistinguish is true, a Handler loop shows a random volume frame every 150 ms. A recognised
 * tone reaches MallRingInfoActivity through that activity's static toneInfo field.
 */
package com.a8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.a8.data.ToneInfo;
import com.a8.interfaces.OnDistinguishRingListener;
import com.a8.model.AgainGetContactModel;
import com.a8.model.DistinguishRingModel;
import com.a8.qingting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

/**
 * 铃声识别界面
 * 
 */
public class DistinguishRingActivity extends Activity implements View.OnClickListener,OnDistinguishRingListener{
	private DistinguishRingModel distinguishRingModel;
	
	/**
	 * True from onStartedRecord until a stop, an end or onStop; the meter loop checks it on each
	 * tick, so clearing it ends the animation.
	 */
	private boolean duringDistinguish;
	
	private final Handler mHandler = new Handler();  
	/**
	 * Twelve volume frames; updateVUMeterView picks index 0 to 11 at random for each tick.
	 */
	private int[] imgs = new int[]{R.drawable.record_volume_1,R.drawable.record_volume_2,R.drawable.record_volume_3,R.drawable.record_volume_4
			,R.drawable.record_volume_5,R.drawable.record_volume_6,R.drawable.record_volume_7,R.drawable.record_volume_8
			,R.drawable.record_volume_9,R.drawable.record_volume_10,R.drawable.record_volume_11,R.drawable.record_volume_12};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.distinguish_ring_activity);
		
		initview();
	}
	
	/**
	 * The model is built here, not in onCreate, because releaseObject in onStop throws it away and
	 * a resumed screen needs a new one.
	 */
	@Override
	protected void onStart() {
		initData();
		super.onStart();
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
	public void onStop(){
		super.onStop();
		releaseObject();
	}
	
    @Override
    public void onBackPressed() {
		exitSelf();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.backBtn:
			exitSelf();
			break;
		case R.id.startDistinguishBtn:
			// The null checks cover taps that arrive after onStop released the model.
			if (distinguishRingModel != null){
				distinguishRingModel.start();
			}
			break;
		// Tapping the animated image while recording stops recognition early.
		case R.id.duringDistinguishImage:
			if (distinguishRingModel != null){
				distinguishRingModel.stop();
			}
			break;
		}
	}
	
    private void initview() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.startDistinguishBtn).setOnClickListener(this);
        findViewById(R.id.duringDistinguishImage).setOnClickListener(this);
    }
    
    private void initData(){
    	distinguishRingModel = new DistinguishRingModel(this,this);
    }

	/**
	 * 返回
	 * 
	 */
	public void exitSelf() {
		finish();
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}

	@Override
	public void onStartedRecord() {
		// Hides the start button area and shows the recording area, then starts the meter loop.
		findViewById(R.id.distinguishButtonLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.duringDistinguishLayout).setVisibility(View.VISIBLE);
		duringDistinguish = true;
		updateVUMeterView();
	}

	@Override
	public void onStopDistinguish() {
		duringDistinguish = false;
		ImageButton tmpBtn = (ImageButton)findViewById(R.id.startDistinguishBtn);
		TextView hintText = (TextView)findViewById(R.id.buttonLayoutHint);
		TextView musicName = (TextView)findViewById(R.id.musicName);
		TextView musicAritst = (TextView)findViewById(R.id.musicAritst);
		musicName.setVisibility(View.GONE);
		musicAritst.setVisibility(View.GONE);
		findViewById(R.id.distinguishButtonLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.duringDistinguishLayout).setVisibility(View.INVISIBLE);
		tmpBtn.setImageResource(R.drawable.start_distinguish_ring_btn);
		hintText.setText(R.string.beginDistinguishRing);
	}

	@Override
	public void onEndDistinguish(boolean result, ToneInfo toneInfo) {
		// Clearing the flag first lets any pending meter tick end the loop, whatever the outcome
		// below.
		duringDistinguish = false;
		ImageButton tmpBtn = (ImageButton)findViewById(R.id.startDistinguishBtn);
		TextView hintText = (TextView)findViewById(R.id.buttonLayoutHint);
		TextView musicName = (TextView)findViewById(R.id.musicName);
		TextView musicAritst = (TextView)findViewById(R.id.musicAritst);
		musicName.setVisibility(View.GONE);
		musicAritst.setVisibility(View.GONE);
		findViewById(R.id.distinguishButtonLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.duringDistinguishLayout).setVisibility(View.INVISIBLE);
		// Success with a tone opens the detail screen and resets the start button; the other two
		// outcomes stay on this screen.
		if (result && toneInfo != null){
			MallRingInfoActivity.toneInfo = toneInfo;
			Intent intent = new Intent();
			intent.setClass(DistinguishRingActivity.this, MallRingInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
			tmpBtn.setImageResource(R.drawable.start_distinguish_ring_btn);
			hintText.setText(R.string.beginDistinguishRing);
		}else if (!result && toneInfo != null){
			tmpBtn.setImageResource(R.drawable.start_distinguish_ring_btn);
			musicName.setVisibility(View.VISIBLE);
			musicName.setText("《"+toneInfo.getToneName()+"》");
			musicAritst.setVisibility(View.VISIBLE);
			musicAritst.setText(toneInfo.getSingerName());
			hintText.setText(R.string.findRingFail);
		}else{
			tmpBtn.setImageResource(R.drawable.again_distinguish_ring_btn);
			hintText.setText(R.string.failedDistinguishRing);
		}
	}

	/**
	 * No UI change here; the layouts switch in onStartedRecord.
	 */
	@Override
	public void onStartedDistinguish() {
		
	}
	
	private Runnable mUpdateVUMetur = new Runnable(){

		@Override
		public void run() {
			if (duringDistinguish){
				updateVUMeterView();
			}
		}
		
	};

	/**
	 * Each call shows one random frame and posts mUpdateVUMetur 150 ms later, which calls back
	 * here only while duringDistinguish is true, giving about seven frame changes a second.
	 */
	private void updateVUMeterView() {
		if (imgs != null && mHandler != null) {
			Random random = new Random();
			int curImgsIndex = random.nextInt(imgs.length);
			ImageView recordVolumeFlag = (ImageView) findViewById(R.id.record_volume_flag);
			recordVolumeFlag.setImageResource(imgs[curImgsIndex]);
			mHandler.postDelayed(mUpdateVUMetur, 150);
		}
	}
	
	/**
	 * Stops and drops the model and clears the flag, so a meter tick still queued on the Handler
	 * does nothing when it runs.
	 */
	private void releaseObject(){
		if (distinguishRingModel != null){
			distinguishRingModel.stop();
			distinguishRingModel = null;
		}
		duringDistinguish = false;
	}
}
