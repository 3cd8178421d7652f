/*
 * Builds a swipeable guide. getView inflates the layout, finds the page container and the dot row,
 * and attaches an adapter showing one image per entry in imgs, plus a page-change listener that
 * highlights the matching dot. Only the last page shows the start button, which runs the click
 * listener given to the constructor. getView must run before paging starts because it sets the
 * inflater the adapter uses; releaseObject empties and drops the views afterwards.
 */
package com.a8.view;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.a8.qingting.R;

public class SoftGuideView {
	private Activity activity;
	private LayoutInflater inflater;

	private ViewGroup guideView; // 指南的整体视图
	private ViewGroup guidePoints; // 指南页面圆点指示图 || 将要显示圆点指示图的容器
	private ViewPager guidePages; // 指南页面

	// 将要在指南界面显示的图片
	private int[] imgs = { R.drawable.soft_guide_page01,
			R.drawable.soft_guide_page02, R.drawable.soft_guide_page03,
			R.drawable.soft_guide_page04, R.drawable.soft_guide_page05, };
	
	private View.OnClickListener clickListener;
	
	public SoftGuideView(Activity activity, View.OnClickListener clickListener) {
		this.activity = activity;
		this.clickListener = clickListener;
	}
	/**
	 * Each call inflates a new tree and replaces the stored references.
	 */
	public View getView() {
		inflater = activity.getLayoutInflater();
		guideView = (ViewGroup) inflater.inflate(R.layout.soft_guide_view,null);

		guidePoints = (ViewGroup) guideView.findViewById(R.id.guidePoints);
		guidePages = (ViewPager) guideView.findViewById(R.id.guidePages);
		// 设置适配器
		guidePages.setAdapter(new GuidePageAdapter());
		// 设置界面的转换监听器
		guidePages.setOnPageChangeListener(new GuidePageChangeListener());

		return guideView;
	}

	private class GuidePageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			ViewPager pViewPager = ((ViewPager)v);
			pViewPager.removeView((View) arg2);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			// Five images give positions 0 to 4, and position 4 is the last page.
			return imgs.length;
		}

		@Override
		public Object instantiateItem(View arg0, int position) {
			
			// attachToRoot is false so that the page can be added explicitly below and returned as
			// the adapter's key object.
			View imageLayout = inflater.inflate(R.layout.soft_guide_page, (ViewGroup)arg0, false);
			if(position<imgs.length){
				ImageView imageView = ((ImageView)imageLayout.findViewById(R.id.pagerImg));
				imageView.setImageResource(imgs[position]);
			}
			
			Button startUseSoft = (Button)imageLayout.findViewById(R.id.startUseSoft);
			
			if(position==imgs.length-1){
				//最后一页
				startUseSoft.setVisibility(View.VISIBLE);
				startUseSoft.setOnClickListener(clickListener);
			}else{
				startUseSoft.setVisibility(View.GONE);
			}

			ViewPager pViewPager = ((ViewPager)arg0);
			pViewPager.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key object is the page view itself, so comparing the view with the key is
			// enough.
			return arg0.equals(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so pages are rebuilt from their position alone.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	// 指南页面改变监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (guidePoints != null) {
				// The dots come from the layout. Every child of guidePoints is cast to ImageView,
				// and the child at index arg0 is marked as selected.
				for (int i = 0; i < guidePoints.getChildCount(); i++) {
					ImageView imageView = (ImageView) guidePoints.getChildAt(i);
					// 不是当前选中的page，其小圆点设置为未选中的状态 
					if (arg0 != i && imageView != null) {
						// 设置res下id为page_indicator的图片
						imageView.setImageResource(R.drawable.page_indicator);
					}else if (imageView != null) {
						// 设置res下id为page_indicator_focused的图片
						imageView.setImageResource(R.drawable.page_indicator_focused);
					}
				}

			}
		}
	}
	
	/**
	 * 释放对象
	 */
	public void releaseObject(){
		// After this, the null check in onPageSelected keeps a late callback from touching the
		// dots.
		if(guidePages != null){
			guidePages.removeAllViews();
			guidePages = null;
		}
		if(guidePoints != null){
			guidePoints.removeAllViews();
			guidePoints = null;
		}
		guideView = null;
	}
}
