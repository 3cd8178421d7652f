/*
 * Wraps the registration screen's ViewPager: it finds the pager in the activity's layout, attaches
 * a page adapter, and moves between page 0 and page 1. The constructor runs initView, so the
 * activity's content view must already contain R.id.pager.
 */
package com.a8.view;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.a8.adapter.RegisterPagerAdapter;
import com.a8.qingting.R;

/**
 * 注册界面使用的一个View，以支持多个界面间的切换
 */
public class RegisterView {
	
	private Activity activity;
	private RegisterPagerAdapter pagerAdapter;
	private ViewPager mPager;
	
	
	public RegisterView(Activity activity, FragmentManager fm) {
		this.activity = activity;
		initView(fm);
	}
	
	/**
	 * 初始化视图控件
	 */
	private void initView(FragmentManager fm) {
		
		if(pagerAdapter==null)
			pagerAdapter = new RegisterPagerAdapter(fm);
		mPager = (ViewPager)activity.findViewById(R.id.pager);
		mPager.setAdapter(pagerAdapter);
		
	}
	
	/**
	 * 判断当前是否显示的是最后一个界面
	 */
	public boolean isShowLastPager(){
		// Uses the pager's child count as the page count; with one child this is never true, and
		// e.g. 2 children with current item 1 gives true.
		return ((mPager!=null)&&(mPager.getChildCount()!=1)&&(mPager.getCurrentItem()==(mPager.getChildCount()-1)));
	}
	
	/**
	 * 切换到下一页
	 *
	 * @param needAni
	 */
	public void nextPager(boolean needAni){
		
		// Acts only when the adapter reports exactly two pages, so index 1 is the last page.
		if((mPager!=null)&&(pagerAdapter != null && pagerAdapter.getCount() == 2)){
			mPager.setCurrentItem(1, needAni);
		}
	}
	
	/**
	 * 切换到上一页
	 *
	 * @param needAni
	 */
	public void previousPager(boolean needAni){
		
		if((mPager!=null)&&(pagerAdapter != null && pagerAdapter.getCount() == 2)){
				mPager.setCurrentItem(0, needAni);
		}
	}
	
}
