/*
 * Loads the mall's ranking ringtones into a paged list, following the same flow as the free list.
 * The constructor binds the list, spinner and retry button, then requests data. Each request runs
 * in a background thread and posts one result code to a Handler. The Handler updates the adapter
 * or shows an error, hides both loading indicators and allows the next request. Reaching the list
 * bottom or pressing retry triggers another request. The shared Player's state changes are
 * forwarded to the adapter.
 */
package com.a8.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.a8.adapter.MallRingAdapter;
import com.a8.data.BaseData;
import com.a8.interfaces.OnPlayStateListener;
import com.a8.qingting.R;
import com.a8.request.http.MallRankListModel;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Player;
import com.a8.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商场排行榜铃声
 */
public class MallOfRankingListView implements AbsListView.OnScrollListener,OnPlayStateListener,View.OnClickListener{
	private Activity activity;
	private WaitLoadListView rankingListview;
	private MallRingAdapter rankingListAdapter;
	private View rankListLayou = null;
	private List<BaseData> rankingList = null;
	private ImageView rankingLoading;
	
	private Player palyer;
	private MallRankListModel mallRankListModel;
	
	/**
	 * Guards against overlapping requests from rapid scrolling or retry taps; reset by the Handler
	 * after each result.
	 */
	private boolean isGetRankingRingRuning = false;
	
	public MallOfRankingListView(Activity activity,View rankListLayou){
		if(activity == null || rankListLayou == null){
			return;
		}
		
		this.activity = activity;
		this.rankListLayou = rankListLayou;
		
		rankingListview =(WaitLoadListView)rankListLayou.findViewById(R.id.rankingListview);		
		rankingLoading = (ImageView)rankListLayou.findViewById(R.id.rankingLoading);
		rankListLayou.findViewById(R.id.againBtn).setOnClickListener(this);
		
		getRankingRingData();
	}
	
	/**
	 * 获取排行榜铃声数据
	 */
	private void getRankingRingData(){
		//防止多次点击
		if(isGetRankingRingRuning){
			return;
		}else{
			isGetRankingRingRuning = true;
		}
		
		
		if(activity == null){
			return;
		}
		
		// The first call creates the model and shows cached rows when readWebStr returns true, or
		// the spinner when it returns false.
		if(mallRankListModel == null){
			mallRankListModel = new MallRankListModel(activity);
			if(mallRankListModel.readWebStr(activity)){
				updateRing();
			}else{
				showLoading(rankingLoading);
			}
		}else if(mallRankListModel.getCpage() < mallRankListModel.getTpage() 
				&& mallRankListModel.getCpage()>0 && mallRankListModel.getIsPosted()){
			//正在加载更多小视图
			if(rankingListview != null){
				rankingListview.showLoadingView(activity);
			}
		}
		
		// handleMessage runs on the thread that called this method. Code 2 (no new rows or no
		// pages left) skips the branches and only does the cleanup.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					updateRing();
				}else if(msg.what == 1){
					showToastErrorMsg("数据加载失败");
					showAgainLayout();
				}else if(msg.what == 3){
					showToastErrorMsg("网络异常");
					showAgainLayout();
				}
				if(rankingListview != null){
					rankingListview.hideLoadingView();
				}
				isGetRankingRingRuning = false;
				hideLoading(rankingLoading);
			}
		};
		
		new Thread(){
			public void run() {
				// The model is read into a local once, so the checks and postRequest all act on
				// the same instance.
				MallRankListModel tmpModel = mallRankListModel;
				if(tmpModel == null){
					handler.sendEmptyMessage(1);
					return;
				}
				if(activity == null || !NetworkUtils.isConn(activity)){
					handler.sendEmptyMessage(3);
					return;
				}
				// Example: cpage 5, tpage 5 and already posted means the last page is loaded, so
				// code 2 ends the load without a request.
				if(tmpModel.getCpage() >= tmpModel.getTpage() && tmpModel.getCpage() != 0 && tmpModel.getIsPosted()){
					handler.sendEmptyMessage(2);
					return;
				}
				if(tmpModel.postRequest()){
					if(tmpModel.getResult()){
						// A successful result without updated rows is also reported as code 2.
						if(tmpModel.getIsUpdate()){
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(2);
						}
						
					}else{
						handler.sendEmptyMessage(1);
					}
				}else{
					handler.sendEmptyMessage(1);
				}
			};
		}.start();	
	}
	
	/**
	 * Copies every model row into the adapter. The ranking adapter gets true where the free list
	 * passes false. Scrolling is only listened to after the first adapter is set.
	 */
	private void updateRing(){
		if(mallRankListModel == null){
			return;
		}
		if(rankingListview == null){
			return;
		}
		
		initPlayer();
		
		if(rankingListAdapter == null){
			rankingList = new ArrayList<BaseData>();
			BaseData baseData;
			for (int i = 0; i < mallRankListModel.Count(); i++) {
				baseData = mallRankListModel.GetData(i);
				rankingList.add(baseData);
			}
			rankingListAdapter = new MallRingAdapter(activity,rankingList,palyer, true);
			rankingListview.setAdapter(rankingListAdapter);
			rankingListview.setOnScrollListener(this);
		}else{
			rankingListAdapter.clear();
			for (int i = 0; i < mallRankListModel.Count(); i++) {
				rankingListAdapter.add(mallRankListModel.GetData(i));
			}
			rankingListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化播放器
	 */
    private void initPlayer(){
		// Created on first data and registered so playback changes call onPlayStateChange.
		if(palyer == null){
			palyer = new Player();
			palyer.setPlayStateListener(this);
		}
	}
    
    /**
     * 停止播放
     */
	public void stopPlayRing(){
		if(palyer != null){
			palyer.stop();
		}
	}

	/**
	 * 播放状态变化通知
	 */
	@Override
	public void onPlayStateChange(String musicId, int what) {
		if(rankingListAdapter != null){
			rankingListAdapter.notifyData(musicId, what);
		}
	}
	

	/**
	 * 释放对象
	 */
	public void releaseObject() {
		// After this, a request still running reaches a Handler whose helpers all find null fields
		// and do nothing visible.
		activity = null;
		rankingListview = null;
		rankingLoading = null;
		rankListLayou = null;
		if(rankingListAdapter != null){
			rankingListAdapter.clear();
			rankingListAdapter = null;
		}
		rankingList = null;
		// Playback stops before the player reference is dropped.
		if(palyer != null){
			stopPlayRing();
			palyer = null;
		}
		if(mallRankListModel != null){
			mallRankListModel.releaseObject();
			mallRankListModel = null;
		}
	}

	/**
	 * 滑到底部时加载更多
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(NetworkUtils.isConn(activity)){
			//滑到底部后自动加载
			if(firstVisibleItem+visibleItemCount==totalItemCount){
				// A non-empty model is required, so scrolling cannot trigger a load before the
				// first page.
				if(mallRankListModel != null && mallRankListModel.Count() > 0){
					getRankingRingData();
				}
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	/**
	 * 显示加载动画
	 * 
	 * @param loading
	 */
	private void showLoading(ImageView loading){
		if(loading == null || activity == null){
			return;
		}
		
		loading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(activity, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator(); 
		rotate_rigth.setInterpolator(lir);
		loading.startAnimation(rotate_rigth);
	}
	
	/**
	 * 隐藏加载动画
	 * 
	 * @param loading
	 */
	private void hideLoading(ImageView loading){
		if(loading==null){
			return;
		}
		
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
	}
	

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.againBtn:
			if(rankListLayou != null){
				rankListLayou.findViewById(R.id.againLayout).setVisibility(View.GONE);
				showLoading(rankingLoading);
				getRankingRingData();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示再试一次布局
	 */
	private void showAgainLayout(){
		// The retry panel appears only while no rows are loaded.
		if(mallRankListModel != null && rankListLayou != null && mallRankListModel.Count() == 0){
			rankListLayou.findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示错误信息
	 */
	private void showToastErrorMsg(String errorMsg){
		if(StringUtils.isEmpty(errorMsg)){
			return;
		}
		
		// Errors toast only while the list is empty, so paging failures pass silently.
		if(mallRankListModel != null && mallRankListModel.Count() == 0){
			InfoDialog.showToast(activity, errorMsg);
		}
	}
}
