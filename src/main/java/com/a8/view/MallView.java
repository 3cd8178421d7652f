/*
 * Controls the mall page inside the main screen's right layout: a title, a tab strip, a record
 * button and a content holder. On a China Unicom SIM the tabs are hidden and a not-supported hint
 * fills the holder. Otherwise four tab pages are inflated into the holder once, and a tab click
 * shows one page and hides the rest. The recommend page starts visible. Each tab's controller is
 * created on first use. A broadcast receiver lets other code refresh the recommend page, and chart
 * data is preloaded up front. releaseObject unregisters the receiver and releases the child
 * controllers.
 */
package com.a8.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a8.activity.DistinguishRingActivity;
import com.a8.activity.MainActivity;
import com.a8.data.ConfigData;
import com.a8.model.ConfigModel;
import com.a8.qingting.R;
import com.a8.request.http.MallCMChartListModel;
import com.a8.utils.Utils;

public class MallView implements  View.OnClickListener{
	private Activity activity ;
	private RelativeLayout mallViewLayout ;
	private MallOfRecomView recomView ;
	private MallOfFreeView freeView ;
	private MallOfRankingListView rankingListView ;
	/**
	 * Used for the ranking tab on China Mobile SIMs in place of rankingListView; both drive the
	 * same page layout.
	 */
	private MallOfCMChartListView cMCharListView ; 
	private MallOfSearchView searchView ;
	private TextView mallTitle ;
	private RelativeLayout contentHolder ; //内容容器
	private LinearLayout lineTab ;
	/**
	 * The four pages live in contentHolder together; showViewOfHolderLayout keeps one visible at a
	 * time.
	 */
	private View recomLayou ,rankingListLayou , freeLayou , searchLayou ;
	private ImageButton recordImageBtn ;
	public MallView(Activity activity , MainActivity fatherClass , View layout_right ) {
		// With any argument null nothing is set up.
		if(layout_right == null || fatherClass == null || activity == null){
			return ;
		}
		this.activity = activity ;
		mallViewLayout = (RelativeLayout) layout_right.findViewById(R.id.mallViewLayout) ;
		recordImageBtn = (ImageButton)mallViewLayout.findViewById(R.id.recordImageBtn);
		recordImageBtn.setOnClickListener(this) ;
		mallTitle = (TextView)mallViewLayout.findViewById(R.id.mallTitle);
		mallTitle.setText(R.string.recomend);
		contentHolder = (RelativeLayout)mallViewLayout.findViewById(R.id.contentHolder);
		lineTab = (LinearLayout)mallViewLayout.findViewById(R.id.lineTab);
		LayoutInflater inflater = LayoutInflater.from(activity) ;

		// On a China Unicom SIM, per the IMSI, no tabs, pages, receiver or preload are set up.
		if(Utils.isChinaUnicom(Utils.getImsi(activity))){
			lineTab.setVisibility(View.GONE);
			View noSupportHintLayout = inflater.inflate(R.layout.no_support_colorring_hint_layout,null);
			contentHolder.addView(noSupportHintLayout, new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
		}else {//非联通
			mallViewLayout.findViewById(R.id.recomendBtn).setOnClickListener(this) ;
			mallViewLayout.findViewById(R.id.freeBtn).setOnClickListener(this) ;
			mallViewLayout.findViewById(R.id.rankingListBtn).setOnClickListener(this) ;
			mallViewLayout.findViewById(R.id.searchBtn).setOnClickListener(this) ;

			// The recommend tab is marked selected to match the page shown first.
			selectTabBtn(R.id.recomendBtn);
			recomLayou = inflater.inflate(R.layout.mall_recom_view, null) ;
			rankingListLayou = inflater.inflate(R.layout.mall_rankinglist_view, null) ;
			freeLayou = inflater.inflate(R.layout.mall_free_view, null) ;
			searchLayou = inflater.inflate(R.layout.mall_search_view, null) ;

			contentHolder.addView(recomLayou, new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			contentHolder.addView(rankingListLayou, new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			contentHolder.addView(freeLayou, new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			contentHolder.addView(searchLayou, new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

			showViewOfHolderLayout(recomLayou);
			if(recomView == null){
				recomView = new MallOfRecomView(activity,recomLayou);
			}
			registerBroadcast();
			prestrainCMChartListData();
		}
	}

	/**
	 * Broadcast contract: action "mall_view_receiver" with int extra "type"; the value 1 refreshes
	 * the recommend page's first three items.
	 */
	public static final int BROADCAST_TYPE_OF_UPDATE_RECOM = 1 ; //更新推荐的数据
	private MsgReceiver mReceiver ;

	private void registerBroadcast() {
		if(activity == null){return ;}
		mReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("mall_view_receiver");
		activity.registerReceiver(mReceiver, filter);
	}

	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// A missing "type" reads as -1 and is ignored.
				int type = bundle.getInt("type", -1) ;
				if(type == BROADCAST_TYPE_OF_UPDATE_RECOM){ //更新推荐模块的数据
					if(recomView != null){
						recomView.updateTheFirstThreeView(true);
					}
				}
			}
		}
	}

	private void unRegisterBroadcast() {
		Utils.unregisterReceiver(activity, mReceiver); mReceiver = null ;
	}

	public void prestrainCMChartListData(){
		// The shared model may be null, so the preload is skipped then.
		MallCMChartListModel tmpModel = MallCMChartListModel.getInstance(activity);
		if(tmpModel != null){
			tmpModel.prestrainCMChartListData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordImageBtn://开启识别彩铃功能
			enterDistinguishAct() ;
			break;
		case R.id.searchBtn://搜索
			// A tap on the tab already selected does nothing, so the page is not reset and
			// playback is not stopped again.
			if(!mallViewLayout.findViewById(R.id.searchBtn).isSelected()){
				selectTabBtn(R.id.searchBtn) ;
				mallTitle.setText(R.string.search);
				showViewOfHolderLayout(searchLayou);
				// Switching tabs stops ring playback in the recommend, free and ranking pages
				// first.
				stopPlayRing();
				if(searchView == null){
					searchView = new MallOfSearchView(activity,searchLayou) ;
				}
				// The record button appears only on the search tab and only for China Mobile SIMs;
				// every other tab sets it INVISIBLE.
				if(Utils.isChinaMobile(Utils.getImsi(activity))){ //中国移动手机显示识别彩铃按钮
					recordImageBtn.setVisibility(View.VISIBLE);
					ConfigData mConfigData = ConfigModel.getInstance(activity).getConfigData() ;
					// The guide shows while the config flag is true; the guide button case clears
					// and saves it.
					if(mConfigData != null && mConfigData.getShowGDistinguish()){ //显示 中国移动高级识别彩铃 引导部分
						mallViewLayout.findViewById(R.id.distinguishGuideLayout).setVisibility(View.VISIBLE);
						mallViewLayout.findViewById(R.id.distinguishGuideBtn).setOnClickListener(this);
					}
				}
			}
			break;
		case R.id.recomendBtn://推荐
			if(!mallViewLayout.findViewById(R.id.recomendBtn).isSelected()){
				selectTabBtn(R.id.recomendBtn) ;
				mallTitle.setText(R.string.recomend);
				showViewOfHolderLayout(recomLayou);
				stopPlayRing();
				if(recomView == null){
					recomView = new MallOfRecomView(activity,recomLayou);
				}
				recordImageBtn.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.freeBtn: //免费
			if(!mallViewLayout.findViewById(R.id.freeBtn).isSelected()){
				selectTabBtn(R.id.freeBtn) ;
				mallTitle.setText(R.string.free);
				showViewOfHolderLayout(freeLayou);
				stopPlayRing();
				if(freeView == null){
					freeView = new MallOfFreeView(activity,freeLayou);
				}
				recordImageBtn.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.rankingListBtn: //热铃排行
			if(!mallViewLayout.findViewById(R.id.rankingListBtn).isSelected()){
				selectTabBtn(R.id.rankingListBtn) ;
				mallTitle.setText(R.string.rankingList);
				stopPlayRing();
				recordImageBtn.setVisibility(View.INVISIBLE);
				// Both branches show the same ranking layout and differ only in which controller
				// fills it.
				if(Utils.isChinaMobile(Utils.getImsi(activity))){
					showViewOfHolderLayout(rankingListLayou);
					if(cMCharListView == null){
						cMCharListView = new MallOfCMChartListView(activity,rankingListLayou);
					}
				}else{
					showViewOfHolderLayout(rankingListLayou);
					if(rankingListView == null){
						rankingListView = new MallOfRankingListView(activity,rankingListLayou);
					}
				}
			}
			
			break;
		case R.id.distinguishGuideBtn://启动高级识别彩铃
			mallViewLayout.findViewById(R.id.distinguishGuideLayout).setVisibility(View.GONE);
			ConfigData mConfigData = ConfigModel.getInstance(activity).getConfigData() ;
			// Saving the flag as false keeps the guide from showing again.
			if(mConfigData != null){mConfigData.setShowGDistinguish(false);
			                        ConfigModel.getInstance(activity).saveConfigData();}
			enterDistinguishAct() ;
			break ;
		}
	}
	
	public void stopPlayRing(){
		if(recomView != null){
			recomView.stopPlayRing();
		}
		if(freeView != null){
			freeView.stopPlayRing();
		}
		if(rankingListView != null){
			rankingListView.stopPlayRing();
		}
	}

	private void enterDistinguishAct(){
		// Nothing happens if the activity is not available.
		if(Utils.isActivityAvailable(activity)){
			Intent intent = new Intent();
			intent.setClass(activity, DistinguishRingActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in,R.anim.no_anim_out);
		}
	}
	
	public void releaseObject(){
		// Unregisters first, because the next lines null the activity that unregistering needs.
		unRegisterBroadcast() ;
		mallTitle = null ; lineTab =null ; contentHolder = null ;
		mallViewLayout = null ; activity = null ; 
		recomLayou = null ;  rankingListLayou =null ;  freeLayou = null ;
		searchLayou = null ;
		//释放各层对象内存
		if(recomView != null){
			recomView.releaseObject();
			recomView = null ;
		}
		if(freeView != null){
			freeView.releaseObject() ;
			freeView = null ;
		}
		if(rankingListView != null){
			rankingListView.releaseObject();
			rankingListView = null ;
		}
		
		if(searchView != null){
			searchView.releaseObject() ;
			searchView = null ;
		}
	}

	private void selectTabBtn(int btnID){
		// Only the child whose id matches is marked selected; every other tab is cleared. Ids of
		// zero or below are ignored.
		if(lineTab == null || btnID <= 0){
			return ;
		}
		for(int i = 0 ; i < lineTab.getChildCount() ; i++){
			if(lineTab.getChildAt(i).getId() == btnID){
				lineTab.getChildAt(i).setSelected(true);
			}else{
				lineTab.getChildAt(i).setSelected(false);
			}
		}
	}

	private void showViewOfHolderLayout(View view){
		if(contentHolder != null){
			for(int i = 0 ; i < contentHolder.getChildCount() ; i++){
				// Children are matched by reference. Visibility changes only when it differs, with
				// the chosen page set VISIBLE and the rest GONE.
				if(contentHolder.getChildAt(i) == view){
					if(contentHolder.getChildAt(i) != null && contentHolder.getChildAt(i).
							getVisibility() != View.VISIBLE){
						contentHolder.getChildAt(i).setVisibility(View.VISIBLE);
					}
				}else{
					if(contentHolder.getChildAt(i) != null && contentHolder.getChildAt(i).
							getVisibility() != View.GONE){
						contentHolder.getChildAt(i).setVisibility(View.GONE);;
					}
				}
			}
		}
	}
}
