/*
 * Binds one ring-list row held in a RingItemCache. It tags and wires the play button, shows either
 * an icon or a spinning loading view for the row's play state, and fills in the name and artist
 * text. getPositionByTag reads that tag back, so one shared click listener can find the row's
 * position.
 */
package com.a8.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.a8.data.ToneInfo;
import com.a8.qingting.R;
import com.a8.viewcache.RingItemCache;

public class RingAdapterUtils {
	/**
	 * Suffix appended to the row position to form the play button tag; e.g. position 3 gives
	 * "3@playButton".
	 */
	private static final String PLAY_BUTTON_TAG = "@playButton";

	public synchronized static void getView(RingItemCache viewCache, String curPalyRingId, 
			int curPlayState, ToneInfo item, View.OnClickListener clickListener, int position, 
			Context mContext) {
		if (item == null || clickListener == null || mContext == null) {
			return;
		}
		viewCache.getRingPlayBtn().setTag(position + PLAY_BUTTON_TAG);
		viewCache.getRingPlayBtn().setOnClickListener(clickListener);
		// Reset first because cached row views are reused; a spinner left by another row's loading
		// state would otherwise stay visible.
		hideRingLoadingView(viewCache.getRingPlayBtn(), viewCache.getRingLoading());
		
		// Only the row whose tone ID equals curPalyRingId reflects curPlayState; every other row,
		// and every row when no ID is set, shows the play icon.
		if (curPalyRingId != null && !curPalyRingId.equals("")) {
			if (!curPalyRingId.equals(item.getToneID())) {
				viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
			} else if (curPlayState == Player.PLAY_STATE_OF_PLAYING) {
				viewCache.getRingPlayBtn().setImageResource(R.drawable.pause);
			} else if (curPlayState == Player.PLAY_STATE_OF_PAUSE) {
				viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
			} else if (curPlayState == Player.PLAY_STATE_OF_STOP) {
				viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
			} else if (curPlayState == Player.PLAY_STATE_OF_LOADING) {
				// Loading hides the button and spins the loading image instead of changing the
				// icon.
				showRingLoadingView(mContext, viewCache.getRingPlayBtn(), viewCache.getRingLoading());
			} else if (curPlayState == Player.PLAY_STATE_OF_ERROR) {	
				viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
			}
		} else {
			viewCache.getRingPlayBtn().setImageResource(R.drawable.btn_play_un);
		}
		
		viewCache.getMusicName().setText(Utils.dealText(item.getToneName(), 10));
		viewCache.getMusicAritst().setText(Utils.dealText(item.getSingerName(), 10));
	}
	
	/**
	 * 显示铃音的加载进度 
	 */
	private static void showRingLoadingView(Context mContext, View ringPlayBtn, ImageView ringLoading) {
		ringPlayBtn.setVisibility(View.INVISIBLE);
		ringLoading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(mContext, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		ringLoading.startAnimation(rotate_rigth);
	}
	
	/**
	 * 隐藏铃音的加载进度 
	 */
	private static void hideRingLoadingView(ImageButton ringPlayBtn, ImageView ringLoading) {
		ringPlayBtn.setVisibility(View.VISIBLE);
		ringLoading.clearAnimation();
		ringLoading.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 获取item所在position 
	 */
	public static synchronized String getPositionByTag(String curTag) {
		String position = null;
		try{
			// Takes the text before the last '@', so "3@playButton" gives "3"; a tag without '@'
			// makes substring(0, -1) throw, which is caught, and null is returned.
			position = (curTag == null) ? null : curTag.substring(0, curTag.lastIndexOf("@"));	
		}catch(Exception e){
			e.printStackTrace();
		}
		return position;
	}
	
}
