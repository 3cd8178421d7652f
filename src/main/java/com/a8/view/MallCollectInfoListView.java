/*
 * ListView whose constructors add a header and a loading footer, with the spinner already
 * rotating. hideLoadingView removes the footer and showLoadingView adds it back, so the footer
 * count doubles as the loading state.
 */
package com.a8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;

import com.a8.qingting.R;

public class MallCollectInfoListView extends ListView {
	private View headView;
	private View waitLoadView = null;

	public MallCollectInfoListView(Context context) {
		super(context, null);
		initHeadView(context);
		initWaitLoadView(context);
	}

	public MallCollectInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeadView(context);
		initWaitLoadView(context);
	}

	/**
	 * Also called by both constructors, so each further call adds another header.
	 */
	public void initHeadView(Context context) {
		headView = LayoutInflater.from(context).inflate(
				R.layout.mall_collect_info_list_head, null);
		if (headView != null) {
			this.addHeaderView(headView);
		}
	}
	/**
	 * Returns the header added at construction so callers can fill in its views.
	 */
	public View getHeadView(){
		return headView;
	}

	private void initWaitLoadView(Context context) {
		if (waitLoadView == null) {
			waitLoadView = LayoutInflater.from(context).inflate(
					R.layout.wait_load_footer_view, null);
			// Showing the footer right away attaches it to the list and starts the spinner during
			// construction.
			showLoadingView(context);
		}
	}

	public void showLoadingView(Context context) {
		if (context != null && waitLoadView != null) {
			// The footer is the list's only one, so a count of zero re-adds it after
			// hideLoadingView.
			if (getFooterViewsCount() == 0) {
				this.addFooterView(waitLoadView);
			}
			View footerLoadingView = waitLoadView
					.findViewById(R.id.footerLoadingView);
			Animation rotate_rigth = AnimationUtils.loadAnimation(context,
					R.anim.btrote_right);
			LinearInterpolator lir = new LinearInterpolator();
			// Linear interpolation gives a constant spin rate.
			rotate_rigth.setInterpolator(lir);
			footerLoadingView.startAnimation(rotate_rigth);
		}
	}

	public void hideLoadingView() {
		// Skips the work when the footer is already removed, so repeated calls are harmless.
		if (waitLoadView != null && getFooterViewsCount() > 0) {
			View footerLoadingView = waitLoadView
					.findViewById(R.id.footerLoadingView);
			footerLoadingView.clearAnimation();
			this.removeFooterView(waitLoadView);
		}
	}
}
