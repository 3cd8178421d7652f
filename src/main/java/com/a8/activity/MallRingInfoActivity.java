/*
 * Detail screen for a single ring: shows its name, singer, validity and price, and lets the user
 * play, buy or present it. The ring comes from the static toneInfo field, which has to be set
 * before the activity starts. When validity or price is missing, ColorRingUtils.getRingInfo
 * fetches them, and the callback swaps the spinners for text. Player reports its state through
 * onPlayStateChange, which switches the play icon and spinner. A contact picked under request code
 * 4 fills the number and name fields of the present dialog.
 */
package com.a8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a8.data.ToneInfo;
import com.a8.interfaces.CallBackOfGetRingInfo;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.model.AgainGetContactModel;
import com.a8.qingting.R;
import com.a8.utils.ColorRingUtils;
import com.a8.utils.ColorRingUtilsOfBuy;
import com.a8.utils.ColorRingUtilsOfPresent;
import com.a8.utils.Player;
import com.a8.utils.StringUtils;
import com.a8.utils.Utils;
import com.a8.view.InfoDialog;
import com.umeng.analytics.MobclickAgent;

public class MallRingInfoActivity extends Activity implements View.OnClickListener, OnPlayStateListener {
	/**
	 * 用来传递音乐数据
	 */
	public static ToneInfo toneInfo;

	private TextView musicName;
	private TextView musicAritst;
	private TextView ValidDayText;
	private TextView PriceText;

	private ImageView ValidDayLoading;
	private ImageView PriceLoading;

	private Player palyer;

	private Activity mContext;

	private ColorRingUtilsOfBuy buyRing;
	private ColorRingUtilsOfPresent presentRing;

	private LinearLayout dialogNumAndName;

	/**
	 * Both outcomes stop the two spinners and show the text views again, either with the fetched
	 * values or with a failure message.
	 */
	private CallBackOfGetRingInfo callBackOfGetRingInfo = new CallBackOfGetRingInfo() {
		@Override
		public void OnSuccessCallBack(ToneInfo ring) {
			hideLoadingView(ValidDayLoading);
			hideLoadingView(PriceLoading);
			ValidDayText.setVisibility(View.VISIBLE);
			ValidDayText.setText(Utils.dealToneValidDay(ring.getToneValidDay()));
			PriceText.setVisibility(View.VISIBLE);
			PriceText.setText(Utils.dealPrice(ring.getPrice()) + "元");
		}

		public void OnFailCallBack(ToneInfo ring) {
			hideLoadingView(ValidDayLoading);
			hideLoadingView(PriceLoading);
			ValidDayText.setVisibility(View.VISIBLE);
			ValidDayText.setText("数据获取失败");
			PriceText.setVisibility(View.VISIBLE);
			PriceText.setText("数据获取失败");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgainGetContactModel.onCreate();
		setContentView(R.layout.mall_ring_info_activity);
		mContext = this;
		if (toneInfo == null) {
			exitSelf();
			return;
		}
		initPlayer();
		initView();
	}

	private void initPlayer() {
		if (palyer == null) {
			palyer = new Player();
			palyer.setPlayStateListener(this);
		}
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.playBtnLayout).setOnClickListener(this);
		initBuyRingBtn();
		// When Utils.isChinaTel accepts the IMSI, the present button is set to GONE.
		// changeBtnLayout has to run after this, because it counts the visible buttons.
		if (Utils.isChinaTel(Utils.getImsi(this))) {
			findViewById(R.id.presentRing).setVisibility(View.GONE);
		} else {
			findViewById(R.id.presentRing).setOnClickListener(this);
		}
		changeBtnLayout();

		musicName = (TextView) findViewById(R.id.musicName);
		musicAritst = (TextView) findViewById(R.id.musicAritst);
		ValidDayText = (TextView) findViewById(R.id.ValidDayText);
		PriceText = (TextView) findViewById(R.id.PriceText);
		ValidDayLoading = (ImageView) findViewById(R.id.ValidDayLoading);
		PriceLoading = (ImageView) findViewById(R.id.PriceLoading);

		musicName.setText(toneInfo.getToneName());
		musicAritst.setText(toneInfo.getSingerName());
		// The passed-in values are used only when the validity is non-empty and the price is zero
		// or more; otherwise both are fetched.
		if (!StringUtils.isEmpty(toneInfo.getToneValidDay()) && toneInfo.getPrice() >= 0) {
			ValidDayText.setText(Utils.dealToneValidDay(toneInfo.getToneValidDay()));
			PriceText.setText(Utils.dealPrice(toneInfo.getPrice()) + "元");
		} else {
			getRingInfo(toneInfo);
		}
	}

	private void initBuyRingBtn() {
		Button buyRing = (Button) findViewById(R.id.buyRing);
		// A ring already bought shows a disabled button with no click handler.
		if (ColorRingUtils.isBought(this, toneInfo.getToneID())) {
			buyRing.setText(R.string.buyed);
			buyRing.setOnClickListener(null);
			buyRing.setEnabled(false);
		} else {
			buyRing.setText(R.string.buyRing);
			buyRing.setOnClickListener(this);
			buyRing.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		initPlayer();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (palyer != null)
			palyer.stop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		exitSelf();
	}

	/**
	 * After a purchase the button is rebuilt, so it can switch to the bought state.
	 */
	private ColorRingUtilsOfBuy.BuyCallBack buyCallBack = new ColorRingUtilsOfBuy.BuyCallBack() {
		@Override
		public void OnCallBack(ToneInfo ring) {
			initBuyRingBtn();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			exitSelf();
			break;
		case R.id.playBtnLayout:
			// The play icon is hidden while the loading spinner runs, so taps during loading are
			// ignored.
			if (findViewById(R.id.playState).getVisibility() == View.VISIBLE) {
				playRing(toneInfo);
			}
			break;
		case R.id.buyRing:
			// Created on the first tap and reused afterwards.
			if (buyRing == null)
				buyRing = new ColorRingUtilsOfBuy(mContext, true, buyCallBack, true);
			buyRing.buy(toneInfo);
			break;
		case R.id.presentRing:
			if (presentRing == null)
				presentRing = new ColorRingUtilsOfPresent(mContext);
			// The returned layout is kept so onActivityResult can fill in a picked contact.
			dialogNumAndName = presentRing.presentRingFromRingInfo(toneInfo);
			break;
		}
	}

	private void playRing(ToneInfo toneInfo) {
		palyer.autoFunc(this, toneInfo);
	}

	private void exitSelf() {
		finish();
		overridePendingTransition(R.anim.no_anim_in, R.anim.push_right_out);
	}

	@Override
	public void onPlayStateChange(String musicId, int what) {
		ImageView playState = (ImageView) findViewById(R.id.playState);
		// Playing shows the pause icon. Pause, stop and error show the play icon, and error also
		// shows a toast. Loading swaps the icon for a spinning image.
		if (what == Player.PLAY_STATE_OF_PLAYING) {
			hideRingLoadingView();
			playState.setImageResource(R.drawable.ring_info_playstate_of_pause);
		} else if (what == Player.PLAY_STATE_OF_PAUSE) {
			hideRingLoadingView();
			playState.setImageResource(R.drawable.ring_info_playstate_of_paly);
		} else if (what == Player.PLAY_STATE_OF_STOP) {
			hideRingLoadingView();
			playState.setImageResource(R.drawable.ring_info_playstate_of_paly);
		} else if (what == Player.PLAY_STATE_OF_LOADING) {
			showRingLoadingView();
		} else if (what == Player.PLAY_STATE_OF_ERROR) {
			hideRingLoadingView();
			playState.setImageResource(R.drawable.ring_info_playstate_of_paly);
			InfoDialog.showToast(mContext, "该彩铃无法播放");
		}
	}

	/**
	 * Hides the play icon and starts a linear rotation on the ring spinner; hideRingLoadingView
	 * undoes both.
	 */
	private void showRingLoadingView() {
		((ImageView) findViewById(R.id.playState)).setVisibility(View.INVISIBLE);
		ImageView ringLoading = (ImageView) findViewById(R.id.ringLoading);
		ringLoading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(this, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		ringLoading.startAnimation(rotate_rigth);
	}

	private void hideRingLoadingView() {
		((ImageView) findViewById(R.id.playState)).setVisibility(View.VISIBLE);
		ImageView ringLoading = (ImageView) findViewById(R.id.ringLoading);
		ringLoading.clearAnimation();
		ringLoading.setVisibility(View.INVISIBLE);
	}

	private void showLoadingView(View loadView) {
		loadView.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(this, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		loadView.startAnimation(rotate_rigth);
	}

	private void hideLoadingView(View loadView) {
		loadView.clearAnimation();
		loadView.setVisibility(View.INVISIBLE);
	}

	private void getRingInfo(ToneInfo ring) {
		if (ring != null) {
			ValidDayText.setVisibility(View.INVISIBLE);
			PriceText.setVisibility(View.INVISIBLE);
			showLoadingView(ValidDayLoading);
			showLoadingView(PriceLoading);
			ColorRingUtils.getRingInfo(this, ring, false, callBackOfGetRingInfo);
		}
	}

	/**
	 * Acts only on RESULT_OK with non-null extras. For code 4 it needs a non-empty number and a
	 * dialog layout with exactly two children, an EditText followed by a TextView.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data == null)
				return;
			Bundle extras = data.getExtras();
			if (extras == null)
				return;
			switch (requestCode) {
			case 4: // 从联系人界面获取电话号码
				String phoneNum = extras.getString("phoneNum");
				String contactName = extras.getString("contactName");
				if (phoneNum != null && !phoneNum.equals("")) {
					if (dialogNumAndName != null && dialogNumAndName.getChildCount() == 2) {
						EditText inputNumEdit = (EditText) dialogNumAndName.getChildAt(0);
						TextView ContactName = (TextView) dialogNumAndName.getChildAt(1);
						inputNumEdit.setText(phoneNum);
						ContactName.setText(contactName);
					}
				}
				break;
			}
		}
	}

	private void changeBtnLayout() {
		LinearLayout btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		// Counts only VISIBLE children; INVISIBLE ones still take up space but are not counted.
		int childViewVisibleCount = 0;
		for (int i = 0; i < btnLayout.getChildCount(); i++) {// 遍历子View，得到显示出来的子View的数量
			View childView = btnLayout.getChildAt(i);
			if (childView != null) {
				if (childView.getVisibility() == View.VISIBLE) {
					childViewVisibleCount++;
				}
			}
		}
		// 动态设置btnLayout的位置，INVISIBLE的时候是空出位置的
		DisplayMetrics mm = Utils.getDisplayMetrics(this);
		// Turns dp into pixels: at 240 dpi the scale is 1.5, so one visible button gives a 44.6 *
		// 1.5 = 66.9, truncated to 66 px top margin.
		float scale = mm.densityDpi / 160.0f;
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) btnLayout.getLayoutParams();

		switch (childViewVisibleCount) {
		// Zero or three visible buttons get the smallest margin, 6 dp.
		case 0:
		case 3:
			params.topMargin = (int) (6 * scale);
			break;
		case 1:
			params.topMargin = (int) (44.6 * scale);
			break;
		case 2:
			params.topMargin = (int) (44 * scale);
			break;
		}
		btnLayout.setLayoutParams(params);
	}
}
