/*
 * Loads a chart list through a singleton model and shows it in a WaitLoadListView. Each load
 * starts a worker thread that waits on the model's HTTP request and posts a result code to a
 * handler: 0 for success, 1 for a failure and 3 for a network error. The handler renders the list
 * or shows a toast and a retry layout, then clears the running flag and removes the loading views.
 * The retry button first asks the model to fetch again, then starts a new wait for its outcome.
 */
package com.a8.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.a8.activity.MallChartMusicActivity;
import com.a8.adapter.CharListAdapter;
import com.a8.data.BaseData;
import com.a8.data.ChartInfo;
import com.a8.data.HttpData;
import com.a8.qingting.R;
import com.a8.request.http.MallCMChartListModel;

import java.util.ArrayList;
import java.util.List;

public class MallOfCMChartListView implements View.OnClickListener
{
	private Activity activity = null;		// 传递过来的引用
	private WaitLoadListView mListview = null; 
	private ImageView listLoading = null;
	private CharListAdapter adapter = null;
	private List<BaseData> charList = null;
	/**
	 * Set when a wait begins and cleared by the handler, so a second call made while a wait is
	 * pending does nothing.
	 */
	private boolean isGetListDataRuning = false;
	//榜单Layout
	private View listLayou = null;
	
	public MallOfCMChartListView(Activity _activity,View _listLayou)
	{
		if(_activity == null || _listLayou == null)
			return;
		
		activity = _activity;
		listLayou = _listLayou;
		
		mListview = (WaitLoadListView)_listLayou.findViewById(R.id.rankingListview);
		mListview.setDividerHeight(0);
		listLoading = (ImageView)_listLayou.findViewById(R.id.rankingLoading);
		// The chart screen hides the shared layout's label row.
		listLayou.findViewById(R.id.LabelLayout).setVisibility(View.GONE);
		// 绑定单点事件
		_listLayou.findViewById(R.id.againBtn).setOnClickListener(this);
		
		getCMCharListData();
	}
	
	private void getCMCharListData(){
		if(isGetListDataRuning == false){
			isGetListDataRuning = true;
			if(activity == null)
				return;
			showLoading(listLoading);
			// Created on the calling thread, so handleMessage runs there and can touch views,
			// while the worker thread below only sends codes.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					if (msg.what == 0) {
						updateRing();
					}else if(msg.what == 1){
						showToastErrorMsg("\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
						showAgainLayout();
					}else if(msg.what == 3){
						showToastErrorMsg("\u7f51\u7edc\u5f02\u5e38");
						showAgainLayout();
					}
					// Runs after any code, so the flag is cleared and both loading views are
					// removed whatever the outcome.
					isGetListDataRuning = false;
					hideLoading(listLoading);
					if(mListview != null){
						mListview.removeLoadingView();
					}
				}
			};
			new Thread() {
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MallCMChartListModel tmpModel = MallCMChartListModel.getInstance(activity);
					if(tmpModel == null){
						handler.sendEmptyMessage(1);
						return;
					}
					HttpData httpData = tmpModel.getHttpData();
					if(httpData == null){
						handler.sendEmptyMessage(1);
						return;
					}
					// Called on the worker thread, so any blocking while a request is in progress
					// stays off the UI thread.
					httpData.waitIfDuringRequest();
					if (httpData.getRequestStatus() == HttpData.STATUS.SUCESS) {
						if(tmpModel.getResult()==true){
							handler.sendEmptyMessage(0);
							return;
						}
						handler.sendEmptyMessage(1);
						return;
					}else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_504){
						handler.sendEmptyMessage(1);
						return;
					}else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_TIMEOUT){
						handler.sendEmptyMessage(1);
						return;
					}else if(httpData.getRequestStatus() == HttpData.STATUS.ERROR_OF_NET){
						handler.sendEmptyMessage(3);
						return;
					}
				}
			}.start();
		}
	}
	/**
	 * As in MallContentView, the first call builds the adapter from a copy of the model's items,
	 * and later calls clear and refill it.
	 */
	private void updateRing(){
		MallCMChartListModel tmpModel = MallCMChartListModel.getInstance(activity);
		if (tmpModel == null || mListview == null)
			return;
		if(adapter == null){
			charList = new ArrayList<BaseData>();
			for(int i = 0;i < tmpModel.Count();i++)
			{
				charList.add(tmpModel.GetData(i));
			}
			adapter = new CharListAdapter(activity,charList);
			mListview.setAdapter(adapter);
			mListview.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				public void onItemClick( AdapterView<?> parent, View view,int position, long id ){
					// This list has no header adjustment, so only the upper bound is checked.
					if(adapter != null && position < adapter.getCount())
					{
						//点击进入到榜单歌曲界面
						MallChartMusicActivity.chartInfo = (ChartInfo) adapter.getItem(position);
						Intent intent = new Intent();
						intent.setClass(activity, MallChartMusicActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
					}
				}
			});
		}else{
			adapter.clear();
			for(int i=0;i<tmpModel.Count();i++){
				adapter.add(tmpModel.GetData(i));
			}
			adapter.notifyDataSetChanged();
		}
	}
	public void releaseObject()
	{
		activity = null;
		mListview = null;
		listLoading = null;
		listLayou = null;
		if(adapter != null)
		{
			adapter.clear();
			adapter = null;
		}
		charList = null;
	}
	/**
	 * 显示加载动画
	 */
	private void showLoading(ImageView loading)
	{
		if(loading == null || activity == null)
			return;
		loading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(activity, R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		
		loading.startAnimation(rotate_rigth);
	}
	
	/**
	 * 隐藏加载动画
	 */
	private void hideLoading(ImageView loading)
	{
		if(loading == null)
			return;
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.againBtn:			// 重试
			if(listLayou != null)
			{
				listLayou.findViewById(R.id.againLayout).setVisibility(View.GONE);
				// 触发相应事件
				LoadCMChartListData();
				getCMCharListData();
			}
			break;
		}
	};
	
	/**
	 * 重试
	 */
	private void showAgainLayout()
	{
		MallCMChartListModel tmpModel = MallCMChartListModel.getInstance(activity);
		if(tmpModel == null || listLayou == null)
			return;
		
		// 列表数据为空，显示重试按钮
		if(tmpModel.Count() == 0)
		{
			listLayou.findViewById(R.id.againLayout).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 重新加载mall榜单数据
	 */
	public void LoadCMChartListData()
	{
		MallCMChartListModel tmpModel = MallCMChartListModel.getInstance(activity);
		if (tmpModel != null)
			tmpModel.prestrainCMChartListData();
	}
	/**
	 * 显示错误消息
	 */
	private void showToastErrorMsg(String errorMsg)
	{
		// Toasts on every failure, even when a list is already on screen.
		InfoDialog.showToast(activity,errorMsg);
	}
}
