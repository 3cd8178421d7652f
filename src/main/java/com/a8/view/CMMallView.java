/*
 * Builds the mall tab inside the given right-hand layout: it wires the search button and fills
 * contentHolder with either a not-supported page, when Utils reports the SIM's IMSI as China
 * Unicom, or the mall list driven by MallContentView. The search button opens CMMallSearchActivity
 * with a slide-in animation. releaseObject drops every held reference and releases the list view.
 */
package com.a8.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.a8.activity.CMMallSearchActivity;
import com.a8.activity.MainActivity;
import com.a8.qingting.R;
import com.a8.utils.Utils;

/**
 * 彩印商城 导航栏页面
 */
public class CMMallView implements View.OnClickListener{

	private MallContentView mallListView;

	private RelativeLayout mallViewLayout;
	
	private RelativeLayout contentHolder;
	
	private Activity activity;
	
	
	public CMMallView(Activity activity, MainActivity fatherClass, View layout_right) {
		// If any argument is null, every field stays null; fatherClass is checked but never
		// stored.
		if(layout_right != null && fatherClass != null && activity != null) {
			this.activity = activity;
			//商城layout
			mallViewLayout = (RelativeLayout) layout_right.findViewById(R.id.mallViewLayout);
			
			//商城搜索按钮
			mallViewLayout.findViewById(R.id.searchBtn).setOnClickListener(this);
			
			//商城包含内容的 holder
			contentHolder = (RelativeLayout) mallViewLayout.findViewById(R.id.contentHolder);
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			//若当前卡为联通卡则显示联通卡不支持提示页面
			if(Utils.isChinaUnicom(Utils.getImsi(activity))){
				View noSupportHintLayout = inflater.inflate(R.layout.no_support_colorring_hint_layout, null);
				contentHolder.addView(noSupportHintLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			}else{
				//加载彩印商城layout
				View mallListLayout = inflater.inflate(R.layout.mall_list_view, null);
				contentHolder.addView(mallListLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				// Created only on this branch, so mallListView stays null for a Unicom SIM and
				// releaseObject checks for that.
				mallListView = new MallContentView(activity, mallListLayout);
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBtn:
			Intent intent = new Intent();
			intent.setClass(activity, CMMallSearchActivity.class);
			activity.startActivity(intent);
			// Must follow startActivity so the transition applies to the activity just started.
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim_out);
			break;
		default:
			break;
		}
	}
	
	/** 释放对象 */
	public void releaseObject() {
		contentHolder = null;
		mallViewLayout = null;
		activity = null;
		// The list view is released before the reference is cleared so its own resources are freed
		// too.
		if(mallListView != null) {
			mallListView.releaseObject();
			mallListView = null;
		}
	}
}
