/*
 * Second page of state setup: shows and edits the activity's tmpStateData, covering its icon,
 * vibrate and ring toggles, countdown time, current ring with preview playback, and the Sina and
 * Tencent Weibo share switches. onCreateView runs in order: initData sets callerAct and
 * configData, initPlayer creates the shared Player, and initView binds the views and renders
 * tmpStateData. Toggles write "on" or "off" into tmpStateData, and the time dialog sets its record
 * and remain times. ShareSDK authorization results are passed through a Handler with arg1 codes 1,
 * 2 and 3 for complete, error and cancel. The activity reads the share choices through
 * isShareToSina and isShareToTencen.
 */
package com.a8.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.a8.activity.SetColorRingActivity;
import com.a8.activity.SetStateActivity;
import com.a8.data.ConfigData;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.ToneInfo;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.model.ConfigModel;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.service.AlarmService;
import com.a8.utils.ColorRingUtils;
import com.a8.utils.MySharedPref;
import com.a8.utils.Player;
import com.a8.utils.ProfileUtils;
import com.a8.utils.ShareSdkUtils;
import com.a8.utils.StringUtils;
import com.a8.utils.TimeUtils;
import com.a8.utils.Utils;

import java.util.HashMap;

public class SetStatePager2Fragment extends Fragment implements
		View.OnClickListener, OnPlayStateListener, PlatformActionListener {

	private SetStateActivity callerAct;
	private View holder;
	private ConfigData configData;
	private TextView CurrentRingName;
	private RelativeLayout curRingPlayLayout;
	private TextView noCurRing;

	private ImageView choiceStateImg;
	private Button TencenSwitch;
	private Button sinaSwitch;
	private Button VibrateBtn;
	private ImageButton playCurRingBtn;
	private Button RingBtn;
	private TextView RemainderTimeText;

	/**
	 * A single Player used for ring preview. It is stopped in onStop and whenever
	 * changeViewByState redraws.
	 */
	private Player palyer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		holder = inflater.inflate(R.layout.set_state_pager2_fragment, container,
				false);
		initData();
		initPlayer();
		initView(holder, configData.getShowGState());
		return holder;
	}

	@Override
	public void onStop() {
		// Stops preview playback when the fragment leaves the foreground.
		if (palyer != null) {
			palyer.stop();
		}
		super.onStop();
	}

	private void initData() {
		callerAct = (SetStateActivity) getActivity();
		configData = ConfigModel.getInstance(callerAct).getConfigData();
	}

	private void initPlayer() {
		// The guard keeps one player and one listener registration even if the view is created
		// again.
		if (palyer == null) {
			palyer = new Player();
			palyer.setPlayStateListener(this);
		}
	}

	private void initView(View holder, boolean showGuide) {

		choiceStateImg = (ImageView) holder.findViewById(R.id.choiceStateImg);
		VibrateBtn = ((Button) holder.findViewById(R.id.VibrateBtn));
		RingBtn = ((Button) holder.findViewById(R.id.RingBtn));
		RemainderTimeText = ((TextView) holder
				.findViewById(R.id.RemainderTimeText));
		playCurRingBtn = ((ImageButton) holder
				.findViewById(R.id.playCurRingBtn));
		CurrentRingName = ((TextView) holder.findViewById(R.id.CurrentRingName));
		curRingPlayLayout = (RelativeLayout) holder
				.findViewById(R.id.curRingPlayLayout);
		noCurRing = (TextView) holder.findViewById(R.id.noCurRing);

		sinaSwitch = (Button) holder.findViewById(R.id.sinaSwitch);
		TencenSwitch = (Button) holder.findViewById(R.id.TencenSwitch);

		sinaSwitch.setOnClickListener(this);
		TencenSwitch.setOnClickListener(this);

		VibrateBtn.setOnClickListener(this);
		RingBtn.setOnClickListener(this);
		playCurRingBtn.setOnClickListener(this);

		holder.findViewById(R.id.editTimeBtn).setOnClickListener(this);
		holder.findViewById(R.id.MoreBtn).setOnClickListener(this);

		// The IMSI decides which ring layout is visible. CurrentRingLayout is shown when
		// Utils.isChinaMobile or Utils.isChinaTel accepts it, and CurrentRingTelOrUmLayout is
		// shown otherwise.
		if (Utils.isChinaMobile(Utils.getImsi(callerAct))
				|| Utils.isChinaTel(Utils.getImsi(callerAct))) {
			holder.findViewById(R.id.CurrentRingLayout).setVisibility(View.VISIBLE);
			holder.findViewById(R.id.CurrentRingTelOrUmLayout)
				.setVisibility(View.GONE);
		} else {
			holder.findViewById(R.id.CurrentRingLayout).setVisibility(View.GONE);
			holder.findViewById(R.id.CurrentRingTelOrUmLayout).setVisibility(
					View.VISIBLE);
		}

		// Runs after every view field is bound, because changeViewByState returns early while any
		// of them is null.
		changeViewByState(callerAct.tmpStateData);

		initOrUpdateShareSwitch();
		Button nextButton = ((Button) holder.findViewById(R.id.publishButton));
		nextButton.setOnClickListener(this);

	}

	private void initOrUpdateShareSwitch() {
		// The switch is on only when the saved preference is true and the platform is still
		// authorized. For example, a saved true with no authorization shows the switch off.
		if (MySharedPref.getSinaWeibo(callerAct)
				&& ShareSdkUtils.isAuthorize(callerAct,
						"SinaWeibo"))

			sinaSwitch.setSelected(true);
		else
			sinaSwitch.setSelected(false);
		if (MySharedPref.getTencentWeibo(callerAct)
				&& ShareSdkUtils.isAuthorize(callerAct,
						"TencentWeibo"))

			TencenSwitch.setSelected(true);
		else
			TencenSwitch.setSelected(false);

	}

	/**
	 * Public so the activity can redraw when the chosen state changes. It does nothing for a null
	 * state or before initView has bound the views.
	 */
	public void changeViewByState(StateData stateData) {
		if (stateData == null || choiceStateImg == null || VibrateBtn == null
				|| RingBtn == null || RemainderTimeText == null
				|| holder == null) {
			return;
		}

		choiceStateImg
				.setImageResource(StateEnum
						.getStateIconByEnumForSetState(stateData
								.getStateType()));

		// An empty vibrate state falls back to the device's current vibrate setting. Otherwise
		// only the exact string "on" selects the button, and any other value such as "off" clears
		// it.
		if (StringUtils.isEmpty(stateData.getVibrateState())) {
			if (ProfileUtils.isVibrateSwitchOn(callerAct)) {
				VibrateBtn.setSelected(true);
			} else {
				VibrateBtn.setSelected(false);
			}
		} else {
			if ("on".equals(stateData.getVibrateState())) {
				VibrateBtn.setSelected(true);
			} else {
				VibrateBtn.setSelected(false);
			}
		}

		if (StringUtils.isEmpty(stateData.getRingState())) {
			if (ProfileUtils.isRingSwitchOn(callerAct)) {
				RingBtn.setSelected(true);
			} else {
				RingBtn.setSelected(false);
			}
		} else {
			if ("on".equals(stateData.getRingState())) {
				RingBtn.setSelected(true);
			} else {
				RingBtn.setSelected(false);
			}
		}

		// DEFAULT always shows fixed text. A state whose type matches AlarmService's running
		// countdown shows its remaining seconds, for example 90 formatted by SecondToHHMMSS. Any
		// other state shows its recorded duration.
		StateData countdownStateData = AlarmService.getCDStateData();
		if (stateData.getStateType() == StateEnum.STATE_TYPE.DEFAULT) {
			RemainderTimeText.setText("长久");
		} else if (countdownStateData != null
				&& (countdownStateData.getStateType() == stateData
						.getStateType())) {
			RemainderTimeText.setText(TimeUtils.SecondToHHMMSS(stateData
					.getRemainTime()));
		} else {
			RemainderTimeText.setText(TimeUtils.SecondToHHMMSS(stateData
					.getRecordTime()));
		}

		// DEFAULT has no countdown, so the edit button is disabled and greyed. onClick repeats the
		// same check.
		if (stateData.getStateType() == StateEnum.STATE_TYPE.DEFAULT) {
			holder.findViewById(R.id.editTimeBtn).setEnabled(false);
			holder.findViewById(R.id.editTimeBtn)
					.setBackgroundResource(R.drawable.btn_state_grey);
		} else {
			holder.findViewById(R.id.editTimeBtn).setEnabled(true);
			holder.findViewById(R.id.editTimeBtn)
					.setBackgroundResource(R.drawable.btn_state_edit);
		}

		// playCurRingBtn is only enabled in the non-null branch. A null ring shows the noCurRing
		// placeholder instead.
		if (stateData.getCurStateRing() != null) {
			playCurRingBtn.setEnabled(true);
			CurrentRingName.setText(ColorRingUtils.findRingNameStringById(
					callerAct, stateData.getCurStateRing()));
			curRingPlayLayout.setVisibility(View.VISIBLE);
			noCurRing.setVisibility(View.GONE);
		} else {
			curRingPlayLayout.setVisibility(View.GONE);
			noCurRing.setVisibility(View.VISIBLE);
		}

		// The shown ring may have changed, so any running preview is stopped.
		if (palyer != null) {
			palyer.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editTimeBtn:
			if (callerAct.tmpStateData.getStateType() != StateEnum.STATE_TYPE.DEFAULT) {
				showTimerPickerDialog();
			}
			break;
		case R.id.playCurRingBtn:
			playRing(ColorRingUtils.findToneById(callerAct,
					callerAct.tmpStateData.getCurStateRing()));
			break;
		case R.id.MoreBtn:
			// The state is handed over through a static field on SetColorRingActivity. The bundle
			// put into the intent is empty.
			SetColorRingActivity.curStateData = callerAct.tmpStateData;
			Intent intent = new Intent();
			intent.setClass(callerAct, SetColorRingActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			callerAct.overridePendingTransition(R.anim.push_bottom_in,
					R.anim.no_anim_out);
			break;
		case R.id.VibrateBtn:
			// After a tap the state holds an explicit "on" or "off", so later redraws no longer
			// fall back to the device profile.
			if (VibrateBtn.isSelected()) {
				callerAct.tmpStateData.setVibrateState("off");
				VibrateBtn.setSelected(false);
			} else {
				callerAct.tmpStateData.setVibrateState("on");
				VibrateBtn.setSelected(true);
			}
			break;
		case R.id.RingBtn:
			if (RingBtn.isSelected()) {
				callerAct.tmpStateData.setRingState("off");
				RingBtn.setSelected(false);
			} else {
				callerAct.tmpStateData.setRingState("on");
				RingBtn.setSelected(true);
			}
			break;
		case R.id.sinaSwitch:
			// Turning the switch on saves the preference first. If the platform is not authorized,
			// authorization starts and the switch stays unselected until onComplete's message
			// reruns initOrUpdateShareSwitch.
			if (sinaSwitch.isSelected()) {
				sinaSwitch.setSelected(false);
				MySharedPref.saveSinaWeibo(callerAct, false);
			} else {
				MySharedPref.saveSinaWeibo(callerAct, true);
				if (ShareSdkUtils.isAuthorize(callerAct,
						"SinaWeibo"))
					sinaSwitch.setSelected(true);
				else {
					ShareSdkUtils.Authorize(callerAct,
							"SinaWeibo",
							SetStatePager2Fragment.this);

				}

			}
			break;
		case R.id.TencenSwitch:
			if (TencenSwitch.isSelected()) {
				TencenSwitch.setSelected(false);
				MySharedPref.saveTencentWeibo(callerAct, false);
			} else {
				MySharedPref.saveTencentWeibo(callerAct, true);
				if (ShareSdkUtils.isAuthorize(callerAct,
						"TencentWeibo"))
					TencenSwitch.setSelected(true);
				else
					ShareSdkUtils.Authorize(callerAct,
							"TencentWeibo",
							SetStatePager2Fragment.this);
			}
			break;
		case R.id.publishButton:
			if (callerAct != null) {
				callerAct.publishStatus();
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 弹出倒计时时间选择框，确定后更新当前编辑情景的倒计时间
	 */
	private void showTimerPickerDialog() {
		final TimerPickerDialog.Builder tpDialogBuilder = new TimerPickerDialog.Builder(
				callerAct);
		// The picker starts at the state's recorded duration, not its remaining time.
		tpDialogBuilder.setTime(callerAct.tmpStateData.getRecordTime()); // 设置时间
		tpDialogBuilder.setCancelable(true);
		tpDialogBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		tpDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StateData countdownStateData = AlarmService
								.getCDStateData();
						if (countdownStateData != null) {
							countdownStateData.getStateType();
							callerAct.tmpStateData.getStateType();
						}

						// The chosen value is written to both the record time and the remain time,
						// so the label shows the full new duration.
						Long changedTime = tpDialogBuilder.getTime();
						callerAct.tmpStateData.setRecordTime(changedTime);
						callerAct.tmpStateData.setRemainTime(changedTime);
						RemainderTimeText.setText(TimeUtils
								.SecondToHHMMSS(changedTime));
						dialog.dismiss();
					}
				});

		TimerPickerDialog mDialog = tpDialogBuilder.create();
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	private void playRing(ToneInfo toneInfo) {

		// autoFunc runs on the shared player, which reports its states back through
		// onPlayStateChange because initPlayer registered this fragment as the listener.
		palyer.autoFunc(callerAct, toneInfo);

	}

	@Override
	public void onPlayStateChange(String musicId, int what) {
		// Loading swaps the play button for a spinner. Every other state restores the button, and
		// the error state also shows a toast.
		if (what == Player.PLAY_STATE_OF_PLAYING) {
			hideRingLoadingView();
			playCurRingBtn.setImageResource(R.drawable.pause);
		} else if (what == Player.PLAY_STATE_OF_PAUSE) {
			hideRingLoadingView();
			playCurRingBtn.setImageResource(R.drawable.btn_play_un);
		} else if (what == Player.PLAY_STATE_OF_STOP) {
			hideRingLoadingView();
			playCurRingBtn.setImageResource(R.drawable.btn_play_un);
		} else if (what == Player.PLAY_STATE_OF_LOADING) {
			showRingLoadingView();
		} else if (what == Player.PLAY_STATE_OF_ERROR) {

			hideRingLoadingView();
			playCurRingBtn.setImageResource(R.drawable.btn_play_un);
			InfoDialog.showToast(callerAct, "该彩铃无法播放");
		}
	}

	/**
	 * The spinner uses the rotate animation with a linear interpolator so it turns at a constant
	 * speed.
	 */
	private void showRingLoadingView() {
		playCurRingBtn.setVisibility(View.INVISIBLE);
		ImageView ringLoading = (ImageView) holder
				.findViewById(R.id.ringLoading);

		ringLoading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(callerAct,
				R.anim.btrote_right);

		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		ringLoading.startAnimation(rotate_rigth);
	}

	private void hideRingLoadingView() {
		playCurRingBtn.setVisibility(View.VISIBLE);
		ImageView ringLoading = (ImageView) holder
				.findViewById(R.id.ringLoading);
		ringLoading.clearAnimation();
		ringLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads the remaining time from UserModel's current state rather than from tmpStateData.
	 */
	public void resetRemainderTimeText() {
		if (RemainderTimeText != null) {
			RemainderTimeText.setText(TimeUtils.SecondToHHMMSS(UserModel
					.getInstance(callerAct).getUserData()
					.getStateData(callerAct).getRemainTime()));
		}
	}

	public boolean isShareToSina() {
		// Counts as sharing only while the switch is both visible and selected. It is false before
		// the views are bound.
		return (sinaSwitch != null && sinaSwitch.getVisibility() == View.VISIBLE && sinaSwitch
				.isSelected());
	}

	public boolean isShareToTencen() {
		return (TencenSwitch != null
				&& TencenSwitch.getVisibility() == View.VISIBLE && TencenSwitch
				.isSelected());
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// arg1 code 1 means authorization completed. arg2 carries the action and obj carries the
		// platform.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);

	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	/**
	 * Runs the authorization results on the handler's thread. Only code 1 refreshes the switches,
	 * and codes 2 and 3 only show a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 1: {
				initOrUpdateShareSwitch();
				InfoDialog.showToast(callerAct, "授权成功");
			}
				break;
			case 2: {
				InfoDialog.showToast(callerAct, "授权失败");
			}
				break;
			case 3: {

				InfoDialog.showToast(callerAct, "取消授权");
			}
				break;
			}
		}
	};

}
