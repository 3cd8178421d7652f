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

/**
 * List view that keeps one inflated footer row for the loading indicator and adds it as the footer
 * as soon as the view is built.
 */
public class WaitLoadListView extends ListView{
	
	private View waitLoadView=null;
	public WaitLoadListView(Context context) {
		super(context,null);
		initWaitLoadView(context);
	}
	public WaitLoadListView(Context context,AttributeSet set) {
		super(context,set);
		initWaitLoadView(context);
	
	}
	/**
	 * Inflates the footer only once; the null check keeps a second call from making a second
	 * footer.
	 */
	private void initWaitLoadView(Context context){
		if(waitLoadView==null){
			LayoutInflater inflater=LayoutInflater.from(context);
			waitLoadView=inflater.inflate(R.layout.wait_load_footer_view, null);
			showLoadingView(context);
		}
	}
	
	public void showLoadingView(Context context){
		if(context!=null && waitLoadView!=null){
			// The row is the list's only footer, so a footer count above zero skips a second
			// addFooterView of the same row.
			if(getFooterViewsCount()==0){
				addFooterView(waitLoadView);
			}
			View footerLoadingView= waitLoadView.findViewById(R.id.footerLoadingView);
			// The animation is reloaded and restarted on every call, even when the footer is
			// already showing.
			Animation myAnimation=AnimationUtils.loadAnimation(context, R.anim.btrote_right);
			LinearInterpolator lin = new LinearInterpolator();     
			myAnimation.setInterpolator(lin);
			footerLoadingView.startAnimation(myAnimation);
		}
	}
	
	public void hideLoadingView(){
		// Only acts while the footer is added, so repeated hides do nothing.
		if(waitLoadView!=null && getFooterViewsCount()>0){
			View footerLoadingView= waitLoadView.findViewById(R.id.footerLoadingView);
			footerLoadingView.clearAnimation();
			try{
				removeFooterView(waitLoadView);
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Unlike hideLoadingView, this tries the removal even when the footer is not added and
	 * drops any exception.
	 */
	public void removeLoadingView(){
		if(waitLoadView!=null){
			View footerLoadingView= waitLoadView.findViewById(R.id.footerLoadingView);
			footerLoadingView.clearAnimation();
			try{
				removeFooterView(waitLoadView);
			}catch(Exception e){
			}
		}
	}
	

	
}
