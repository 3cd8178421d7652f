/*
 * ListView with a loading footer added at construction and an optional header that the caller adds
 * on demand. The footer stays attached for the view's whole life. showLoadingView and
 * hideLoadingView only toggle the visibility of its parts and start or stop a linear rotation on
 * its spinner.
 */
package com.a8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;

import com.a8.qingting.R;

public class MallAlbumInfoListView extends ListView{
	private View headView;
	private View waitLoadView=null;
	
	public MallAlbumInfoListView(Context context) {
		super(context,null);
		initWaitLoadView(context);
	}
	public MallAlbumInfoListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initWaitLoadView(context);
	}
	/**
	 * Not called by the constructors, so a header appears only when the caller calls this, and
	 * each call inflates and adds one more header.
	 */
	public void initHeadView(Context context){
		headView =  LayoutInflater.from(context).inflate(R.layout.mall_album_info_list_head,null);
		if(headView!=null){
			this.addHeaderView(headView);
		}
	}
	
	/**
	 * The null check keeps the footer to a single instance even if this runs again.
	 */
	private void initWaitLoadView(Context context) {
		if(waitLoadView==null){
			waitLoadView = LayoutInflater.from(context).inflate(R.layout.wait_load_footer_view, null);
			this.addFooterView(waitLoadView);
		}
	}
	
	/**
	 * Needs a context to load the rotation animation; a null context makes this a no-op.
	 */
	public void showLoadingView(Context context){
		if(context!=null && waitLoadView!=null){
			waitLoadView.findViewById(R.id.loadLayout).setVisibility(View.VISIBLE);
			waitLoadView.findViewById(R.id.topImg).setVisibility(View.VISIBLE);
			waitLoadView.findViewById(R.id.bottomImg).setVisibility(View.VISIBLE);
			View footerLoadingView = waitLoadView.findViewById(R.id.footerLoadingView);
			Animation rotate_rigth = AnimationUtils.loadAnimation(context, R.anim.btrote_right);
			// A linear interpolator keeps the spin speed constant instead of easing within each
			// cycle.
			LinearInterpolator lir = new LinearInterpolator();
	        rotate_rigth.setInterpolator(lir);
	        footerLoadingView.startAnimation(rotate_rigth);
	        Log.i("MallAlbumInfoListView", "showLoadingView");
		}
	}
	
	public void hideLoadingView(){
		if(waitLoadView!=null){
			View footerLoadingView = waitLoadView.findViewById(R.id.footerLoadingView);
			// Clearing the animation stops the spinner before its views are hidden.
			footerLoadingView.clearAnimation();
			waitLoadView.findViewById(R.id.loadLayout).setVisibility(View.GONE);
			waitLoadView.findViewById(R.id.topImg).setVisibility(View.GONE);
			waitLoadView.findViewById(R.id.bottomImg).setVisibility(View.GONE);
			Log.i("MallAlbumInfoListView", "hideLoadingView");
		}
	}
}
