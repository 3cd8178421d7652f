/*
 * Binds online tones into list rows that show the name, the singer, a play button with a loading
 * spinner, and small flags for the user states whose ring is that tone. The play button and the
 * whole row carry string tags built from the position. onClick parses the position back from the
 * tag and either passes the tone to the shared Player or opens the tone's detail screen.
 * notifyData stores the current tone ID and state and redraws, so getView restyles the matching
 * row. State flags are read from UserModel on every bind.
 */
package com.a8.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.a8.activity.ringInfoActivity;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.ToneInfo;
import com.a8.model.StateListModel;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.utils.Player;
import com.a8.utils.Utils;
import com.a8.viewcache.RingViewCache;

import java.util.ArrayList;

/**
 * 
 *         动感页面网格适配器
 */
public class RingAdapter extends ArrayAdapter<ToneInfo> implements
    OnClickListener {

	private String tag = "RingAdapter";

	private Activity mContext;

	private Player palyer;

	/**
	 * Tone ID last passed to notifyData; null or empty means no row shows a playback state.
	 */
	private String curPalyRingId;

	private int curPlayState;

	private ListView listView;

	/**
	 * Tag suffixes appended to the position, e.g. "4@itemButton"; getPositionByTag cuts at the
	 * last '@' to get "4".
	 */
	private final String PLAY_BUTTON_TAG = "@playButton";

	private final String ITEM_BUTTON_TAG = "@itemButton";

	private final String ITEM_RING_LOADING_TAG = "@itemRingLoading";

	public RingAdapter(Activity context, ArrayList<ToneInfo> onlineRingInfos,
	    ListView listView, Player palyer) {
		super(context, 0, onlineRingInfos);
		mContext = context;
		this.listView = listView;
		this.palyer = palyer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RingViewCache viewCache = null;

		Activity activity = (Activity) this.getContext();
		// Inflate the views from XML
		if (rowView == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			rowView = layoutInflater.inflate(R.layout.ring_list_item, null);

			viewCache = new RingViewCache(rowView);

			rowView.setTag(viewCache);
		} else {
			viewCache = (RingViewCache) rowView.getTag();
		}

		if (getCount() > position) {
			ToneInfo item = getItem(position);
			if (item != null) {
				viewCache.getRingPlayBtn().setTag(
				    position + PLAY_BUTTON_TAG);
				viewCache.getRingPlayBtn().setOnClickListener(this);
				viewCache.getRingLoading().setTag(
				    position + ITEM_RING_LOADING_TAG);
				// Reset the spinner first so that a recycled row which was loading does not keep
				// spinning.
				hideRingLoadingView(viewCache.getRingPlayBtn(), viewCache.getRingLoading());
				// 正在播放 0 暂停 1 停止 2 缓冲中 3 播放完成 4
				if (curPalyRingId == null || curPalyRingId.equals("")) {
					viewCache.getRingPlayBtn().setImageResource(
					    R.drawable.btn_play_un);
				} else {
					if (!curPalyRingId.equals(item.getToneID())) {
						viewCache.getRingPlayBtn().setImageResource(
						    R.drawable.btn_play_un);
					} else {
						// For the matching row, playing shows the pause icon, loading swaps the
						// button for a spinning image, and pause, stop or error show the play
						// icon.
						if (curPlayState == Player.PLAY_STATE_OF_PLAYING) {
							viewCache.getRingPlayBtn().setImageResource(
							    R.drawable.pause);
						} else if (curPlayState == Player.PLAY_STATE_OF_PAUSE) {
							viewCache.getRingPlayBtn().setImageResource(
							    R.drawable.btn_play_un);
						} else if (curPlayState == Player.PLAY_STATE_OF_STOP) {
							viewCache.getRingPlayBtn().setImageResource(
							    R.drawable.btn_play_un);
						} else if (curPlayState == Player.PLAY_STATE_OF_LOADING) {
							showRingLoadingView(viewCache.getRingPlayBtn(), viewCache.getRingLoading());
						} else if (curPlayState == Player.PLAY_STATE_OF_ERROR) {
							viewCache.getRingPlayBtn().setImageResource(
							    R.drawable.btn_play_un);
						}
					}
				}

				// The whole row is a click target, tagged the same way as the play button.
				viewCache.getItemLayout().setTag(
				    position + ITEM_BUTTON_TAG);
				viewCache.getItemLayout().setOnClickListener(this);
				viewCache.getMusicName().setText(
				    Utils.dealText(item.getToneName(), 10));
				viewCache.getMusicAritst().setText(
				    Utils.dealText(item.getSingerName(), 10));
				
				// All four flags are hidden first, because recycled rows carry old flags and the
				// slot filling below treats GONE as a free slot.
				viewCache.getOverdueFlag().setVisibility(View.GONE);
				viewCache.getStateFlagView1().setVisibility(View.GONE);
				viewCache.getStateFlagView2().setVisibility(View.GONE);
				viewCache.getStateFlagViewMore().setVisibility(View.GONE);

				// 状态插图
				StateData curState = UserModel.getInstance(mContext)
				    .getUserData().getStateData(mContext);
				// The first slot goes to the user's current state when its ring is this tone.
				if (curState.getCurStateRing() != null
				    && curState.getCurStateRing().equals(item.getToneID())) {
					viewCache.getStateFlagView1().setVisibility(View.VISIBLE);
					viewCache.getStateFlagView1().setImageResource(
					    StateEnum.getStateIconByEnum(curState.getStateType()));
				}
				// Other matching states fill free slots in list order. For example, if the current
				// state A and the states B, C and D all use this tone, flag1 gets A's icon, flag2
				// gets B's icon, the overflow flag shows for C, and D reaches the break.
				StateListModel stateList = UserModel.getInstance(mContext)
				    .getStateListModel();
				if (stateList != null) {
					for(int i = 0; i < stateList.getCount(); i++){
					StateData stateData = stateList.getItem(i);
						// States of the current type are skipped here because they were handled
						// above, so they are never flagged twice.
						if(stateData != null && stateData.getStateType() != curState.getStateType()){
							if (stateData.getCurStateRing() != null
								    && stateData.getCurStateRing().equals(item.getToneID())) {
								if(viewCache.getStateFlagView1().getVisibility() == View.GONE){
									viewCache.getStateFlagView1().setVisibility(View.VISIBLE);
									viewCache.getStateFlagView1().setImageResource(
										    StateEnum.getStateIconByEnum(stateData.getStateType()));
								}else if(viewCache.getStateFlagView2().getVisibility() == View.GONE){
									viewCache.getStateFlagView2().setVisibility(View.VISIBLE);
									viewCache.getStateFlagView2().setImageResource(
										    StateEnum.getStateIconByEnum(stateData.getStateType()));
								}else if(viewCache.getStateFlagViewMore().getVisibility() == View.GONE){
									// The overflow flag gets no icon; once it is visible, a
									// further match ends the loop.
									viewCache.getStateFlagViewMore().setVisibility(View.VISIBLE);
								}else{
									break;
								}
								
							}
							
						}
					}

				}
			}
		}
		return rowView;
	}

	@Override
	public void onClick(View v) {
		Object tagObject = v.getTag();
		if (tagObject != null) {
			String position = getPositionByTag(tagObject.toString());
			if (getCount() > Integer.parseInt(position)) {
				ToneInfo item = getItem(Integer.parseInt(position));
				switch (v.getId()) {
				case R.id.ringPlayBtn:
					playRing(item);
					break;
				case R.id.itemLayout:
					// Opens the tone detail screen with the tone's ID under "ringID", using a
					// slide-in transition.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("ringID", item.getToneID());
					intent.putExtras(bundle);
					intent.setClass(mContext, ringInfoActivity.class);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out); 
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Returns the text before the last '@'; a null tag gives null, and a tag with no '@' makes
	 * substring throw, which is printed and also leaves null.
	 */
	private String getPositionByTag(String tag) {
		String position = null;
		try {
			position = (tag == null) ? null : tag.substring(0, tag
			    .lastIndexOf("@"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}

	private void playRing(ToneInfo toneInfo) {
		// The context is the Activity passed to the constructor, cast back.
		palyer.autoFunc((Activity) this.getContext(), toneInfo);
	}

	public void notifyData(String musicId, int what) {
		curPalyRingId = musicId;
		curPlayState = what;

		// The redraw is skipped for an empty list, but the ID and state are still kept for later
		// binds.
		if (getCount() > 0) {
			this.notifyDataSetChanged();
		}
	}

	private void showRingLoadingView(View ringPlayBtn, ImageView ringLoading) {
		ringPlayBtn.setVisibility(View.INVISIBLE);
		ringLoading.setVisibility(View.VISIBLE);
		// A linear interpolator makes the spinner turn at a constant speed.
		Animation rotate_rigth = AnimationUtils
		    .loadAnimation(mContext, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		ringLoading.startAnimation(rotate_rigth);
	}

	private void hideRingLoadingView(ImageButton ringPlayBtn, ImageView ringLoading) {
		ringPlayBtn.setVisibility(View.VISIBLE);
		// Clearing the animation stops a spin that was started in an earlier bind of this recycled
		// view.
		ringLoading.clearAnimation();
		ringLoading.setVisibility(View.INVISIBLE);
	}
}
