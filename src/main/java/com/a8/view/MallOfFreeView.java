/*
 * Loads the mall's free ringtones into a paged list. The constructor binds the list, spinner and
 * retry button from the given layout and starts the first load. Each load runs the model's request
 * on a background thread and reports back through a Handler, which refreshes the adapter or shows
 * errors and then clears the in-progress flag. Scrolling to the last row loads the next page. A
 * lazily created Player reports play-state changes back here for the adapter.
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
import com.a8.request.http.MallFreeRingModel;
import com.a8.utils.NetworkUtils;
import com.a8.utils.Player;
import com.a8.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商场免费铃声
 */
public class MallOfFreeView implements AbsListView.OnScrollListener,OnPlayStateListener,View.OnClickListener{
	private Activity activity;
	private WaitLoadListView freeRingListview;
	private MallRingAdapter freeRingAdapter;
	private View freeLayou;
	private List<BaseData> freeRingList = null;
	private ImageView freeRingLoading;
	
	private Player palyer;
	private MallFreeRingModel mallFreeRingModel;
	
	/**
	 * Set while a load is in flight so repeated scroll events or taps do not start parallel
	 * requests; the Handler clears it when any result code arrives.
	 */
	private boolean isGetFreeRingRuning = false;
	
	public MallOfFreeView(Activity activity,View freeLayou){
		// With a null argument nothing is bound and no load starts.
		if(activity == null || freeLayou == null){
			return;
		}
		
		this.activity = activity;
		this.freeLayou = freeLayou;
		
		freeRingListview =(WaitLoadListView)freeLayou.findViewById(R.id.freeRingListview);		
		freeRingLoading = (ImageView)freeLayou.findViewById(R.id.freeRingLoading);
		freeLayou.findViewById(R.id.againBtn).setOnClickListener(this);
		
		getFreeRingData();
	}
	
	/**
	 * 获取免费铃声数据
	 */
	private void getFreeRingData(){
		//防止多次点击
		if(isGetFreeRingRuning){
			return;
		}else{
			isGetFreeRingRuning = true;
		}
		
		if(activity == null){
			return;
		}
		
		// On the first call the model is created; if readWebStr returns true the list is filled at
		// once, otherwise the full-screen spinner shows until the request returns.
		if(mallFreeRingModel == null){
			mallFreeRingModel = new MallFreeRingModel(activity);
			if(mallFreeRingModel.readWebStr(activity)){
				updateRing();
			}else{
				showLoading(freeRingLoading);
			}
		}else if(mallFreeRingModel.getCpage() < mallFreeRingModel.getTpage() 
				&& mallFreeRingModel.getCpage()>0 && mallFreeRingModel.getIsPosted()){
			//正在加载更多小视图
			if(freeRingListview != null){
				freeRingListview.showLoadingView(activity);
			}
		}
		
		// Bound to the calling thread's looper. Codes: 0 new data, 1 failure, 3 no network. Code 2
		// means nothing new and only reaches the shared cleanup below.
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
				hideLoading(freeRingLoading);
				if(freeRingListview != null){
					freeRingListview.hideLoadingView();
				}
				isGetFreeRingRuning = false;
			}
		};
		
		new Thread(){
			public void run() {
				// The local copy keeps one model for the whole request even if the field is
				// cleared meanwhile.
				MallFreeRingModel tmpModel = mallFreeRingModel;
				if(tmpModel == null){
					handler.sendEmptyMessage(1);
					return;
				}
				if(activity == null || !NetworkUtils.isConn(activity)){
					handler.sendEmptyMessage(3);
					return;
				}
				// All pages already fetched, e.g. cpage 3 and tpage 3 after a post, so no request
				// is sent.
				if(tmpModel.getCpage() >= tmpModel.getTpage() && tmpModel.getCpage() !=0 && tmpModel.getIsPosted()){
					handler.sendEmptyMessage(2);
					return;
				}
				if(tmpModel.postRequest()){
					if(tmpModel.getResult()){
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
	 * Rebuilds the rows from the whole model each time. The first call creates the adapter and
	 * registers for scrolling, so paging only starts once data is shown. Later calls clear and
	 * refill the adapter.
	 */
	private void updateRing(){
		if(mallFreeRingModel == null){
			return;
		}
		if(freeRingListview == null){
			return;
		}
		
		initPlayer();
		
		if(freeRingAdapter == null){
			freeRingList = new ArrayList<BaseData>();
			BaseData baseData;
			for (int i = 0; i < mallFreeRingModel.Count(); i++) {
				baseData = mallFreeRingModel.GetData(i);
				freeRingList.add(baseData);
			}
			freeRingAdapter = new MallRingAdapter(activity,freeRingList,palyer, false);
			freeRingListview.setAdapter(freeRingAdapter);
			freeRingListview.setOnScrollListener(this);
		}else{
			freeRingAdapter.clear();
			for (int i = 0; i < mallFreeRingModel.Count(); i++) {
				freeRingAdapter.add(mallFreeRingModel.GetData(i));
			}
			freeRingAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化播放器
	 */
    private void initPlayer(){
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
		if(freeRingAdapter != null){
			freeRingAdapter.notifyData(musicId, what);
		}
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
	 * 释放对象
	 */
	public void releaseObject() {
		// Once fields are null, a pending request's callbacks return early in each helper.
		activity = null;
		freeLayou = null;
		freeRingListview = null;
		freeRingLoading = null;
		if(freeRingAdapter != null){
			freeRingAdapter.clear();
			freeRingAdapter = null;
		}
		freeRingList = null;
		if(palyer != null){
			stopPlayRing();
			palyer = null;
		}
		if(mallFreeRingModel != null){
			mallFreeRingModel.releaseObject();
			mallFreeRingModel = null;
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
				// Count above zero keeps this from firing before the first page arrives.
				if(mallFreeRingModel != null && mallFreeRingModel.Count() > 0){
					getFreeRingData();
				}
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.againBtn:
			if(freeLayou != null){
				freeLayou.findViewById(R.id.againLayout).setVisibility(View.GONE);
				showLoading(freeRingLoading);
				getFreeRingData();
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
		// Shown only for an empty list, so a failed later page keeps existing rows without the
		// retry panel.
		if(mallFreeRingModel != null && freeLayou != null && mallFreeRingModel.Count() == 0){
			freeLayou.findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示错误信息
	 */
	private void showToastErrorMsg(String errorMsg){
		if(StringUtils.isEmpty(errorMsg)){
			return;
		}
		
		if(mallFreeRingModel != null && mallFreeRingModel.Count() == 0){
			InfoDialog.showToast(activity, errorMsg);
		}
	}
}
