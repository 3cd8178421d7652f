/*
 * Binds recommended tones into grid cells, each showing a name, a singer, a play button with a
 * loading spinner and a buy button. One special entry, whose tone ID is "moveRingToneItem", turns
 * into a see-more button instead. Clicks come back to onClick, which reads the row position from
 * the clicked view's string tag and either hands the tone to the shared Player or asks the owning
 * activity to buy it. Playback feedback goes the other way: notifyData stores a tone ID and state,
 * and the redraw makes getView restyle only the row with that tone ID.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.a8.activity.MallSearchResultActivity;
import com.a8.activity.SetColorRingActivity;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.ToneInfo;
import com.a8.qingting.R;
import com.a8.utils.Player;
import com.a8.viewcache.RecomRingCache;

import java.util.List;

/**
 * 
 *         动感页面精品推荐网格适配器
 */
public class RecomRingAdapter extends ArrayAdapter<ToneInfo> implements
		OnClickListener {

	private Player palyer;

	private int curPlayState;

	/**
	 * Tone ID last passed to notifyData; getView compares each row's tone ID against it, and null
	 * or empty means no row is marked.
	 */
	private String curPalyRingId;

	private SetColorRingActivity father;

	/**
	 * Suffixes appended to the row position to build view tags such as "3@playButton";
	 * getPositionByTag keeps the text before the last '@', giving "3".
	 */
	private final String PLAY_BUTTON_TAG = "@playButton";

	private final String BUY_BUTTON_TAG = "@buyButton";

	private final String ITEM_RING_LOADING_TAG = "@itemRingLoading";

	private GridView gridView;

	public RecomRingAdapter(SetColorRingActivity father,
			List<ToneInfo> recomRingDatas, GridView gridView, Player palyer) {
		super(father, 0, recomRingDatas);
		this.father = father;
		this.palyer = palyer;
		this.gridView = gridView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RecomRingCache viewCache = null;

		Activity activity = (Activity) this.getContext();
		// Inflate the views from XML
		if (rowView == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			rowView = layoutInflater.inflate(R.layout.recom_ring_grid_item,
					null);

			// The holder is kept on the row so that recycled rows skip the child lookups.
			viewCache = new RecomRingCache(rowView);

			rowView.setTag(viewCache);
		} else {
			viewCache = (RecomRingCache) rowView.getTag();
		}

		ToneInfo item = getItem(position);
		if (item != null) {

			// 声音列表末尾插入特殊选项，"查看更多炫铃"
			if ("moveRingToneItem".equals(item.getToneID())) {
				// 如果是移动的默认铃声则不显示列表项，而显示查看更多移动炫铃按钮
				viewCache.getItemLayout().setVisibility(View.GONE);
				// The see-more row returns early without setting any tags, so onClick recognises
				// it by its view ID rather than by a tag.
				viewCache.getSeeMoveRingBtn().setVisibility(View.VISIBLE);
				viewCache.getSeeMoveRingBtn().setOnClickListener(this);
				return rowView;
			}

			// A recycled cell may have been the see-more row, so both visibilities are reset on
			// every normal bind.
			viewCache.getItemLayout().setVisibility(View.VISIBLE);
			viewCache.getSeeMoveRingBtn().setVisibility(View.GONE);

			viewCache.getRingPlayBtn().setTag(position + PLAY_BUTTON_TAG);
			viewCache.getRingPlayBtn().setOnClickListener(this);
			viewCache.getRingLoading().setTag(
			    position + ITEM_RING_LOADING_TAG);
			// Clear any spinner left on a recycled cell before deciding whether this row is the
			// one that is loading.
			hideRingLoadingView(viewCache.getRingPlayBtn(), viewCache.getRingLoading());
			// 正在播放 0  暂停 1 停止 2 缓冲中 3 播放完成 4
			if (curPalyRingId == null || curPalyRingId.equals("")) {
				viewCache.getRingPlayBtn().setImageResource(
						R.drawable.btn_play_un);
			} else {
				if (!curPalyRingId.equals(item.getToneID())) {
					viewCache.getRingPlayBtn().setImageResource(
							R.drawable.btn_play_un);
				} else {
					// Only the row whose tone ID matches shows the state: playing shows the pause
					// icon, loading hides the button behind a spinning image, and pause, stop or
					// error show the play icon.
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

			viewCache.getMusicName().setText(item.getToneName());
			viewCache.getMusicAritst().setText(
			    item.getSingerName());

			viewCache.getBuyBtn().setTag(
			    position + BUY_BUTTON_TAG);
			viewCache.getBuyBtn().setOnClickListener(this);
		}
		return rowView;
	}

	@Override
	public void onClick(View v) {
		// With no owning activity there is nothing to start screens from or buy through, so every
		// click is ignored.
		if(father == null){
			return;
		}
		if(v.getId() == R.id.seeMoveRingBtn){
			// 查看更多移动炫铃
			String searchKey = "热门";
			// The search key starts as the fixed default and is replaced by the name of the
			// activity's current state when the activity has one.
			StateData stateData = father.getThisStateData();
			if(stateData != null){
				searchKey = StateEnum.getNameByStateEnum(stateData.getStateType());
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("searchKey", searchKey);
			intent.putExtras(bundle);
			// Opens the search results screen with the key under "searchKey" and a slide-in
			// transition.
			intent.setClass(father, MallSearchResultActivity.class);
			father.startActivity(intent);
		    father.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
		}else{
			Object tagObject = v.getTag();
			if (tagObject != null) {
				String position = getPositionByTag(tagObject.toString());
				// The parsed position is checked against the current count before getItem is
				// called.
				if (getCount() > Integer.parseInt(position)) {
					ToneInfo item = getItem(Integer.parseInt(position));
					switch (v.getId()) {
					case R.id.ringPlayBtn:
						playRing(item);
						break;
					case R.id.buyView:
						father.buy(item);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the text before the last '@', e.g. "12@buyButton" gives "12"; a null tag gives null,
	 * and a tag with no '@' makes substring throw, which is printed and also leaves null.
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
		// Delegates to the shared Player with the owning activity; this adapter sees a new state
		// only when notifyData is called.
		palyer.autoFunc(father, toneInfo);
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
		    .loadAnimation(father, R.anim.btrote_right);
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
