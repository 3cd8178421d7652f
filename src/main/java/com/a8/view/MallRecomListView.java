/*
 * A ListView with a fixed header and a "loading more" footer that sorts each touch gesture into a
 * vertical scroll or a horizontal swipe. The choice is made from the first scroll step and holds
 * for the rest of the gesture. Touch handling only applies where
 * SlidingMenuUtils.isBROAreaShouldUseEvent returns true; elsewhere the list's normal interception
 * runs. Both constructors set up the gesture detector, header and footer in the same order, and
 * the footer can be removed and added again through hideLoadingView and showLoadingView.
 */
package com.a8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;

import com.a8.qingting.R;
import com.a8.utils.SlidingMenuUtils;

public class MallRecomListView extends ListView implements GestureDetector.OnGestureListener{

	/**
	 * Both lock flags reset on ACTION_DOWN, and onScroll sets at most one of them per gesture.
	 */
	private boolean lockUpDown = false ; //左右滑动时 锁定上下
	private boolean lockLeftRight = false ; //上下滑动时 锁定左右
	private GestureDetector mGestureDetector ;
	private SlidingMenuUtils slidingMenuUtils = new SlidingMenuUtils();
	private Context context ;
	private View waitLoadView = null ; //加载更多时的等待试图
	public MallRecomListView(Context context ) {
		super(context, null);
		init(context);
		initHeadView(context) ;
		initWaitLoadView(context);
	}

	public MallRecomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header goes in during construction, so it is added before any adapter can be set.
		init(context); initHeadView(context) ;
		initWaitLoadView(context);
	}
	
	private View headView ;
	void init (Context context){
		mGestureDetector = new GestureDetector(this);
		// With long press off, a held finger does not switch the detector into long-press mode,
		// which would stop onScroll reports for that gesture.
		mGestureDetector.setIsLongpressEnabled(false);
		this.context = context ;
	} 
	
	public void initHeadView(Context context){
		headView = LayoutInflater.from(context).inflate(R.layout.mall_recom_view_list_head, null) ;
		if(headView != null){
			this.addHeaderView(headView) ;
		}
	}
	
	public View getHeadView(){
		return headView ;
	}
	
	/**
	* 以下方法解决listview 滑动时触发左右滑动事件
	* 左右滑动才触发该控件监听事件
	*/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(slidingMenuUtils.isBROAreaShouldUseEvent(context, ev, false)){
			switch (ev.getAction()) {//如果本次手势为左右滑动，则在抬起时拦截
			case MotionEvent.ACTION_DOWN:
				// Each new gesture starts unlocked, so the direction is chosen afresh.
				lockUpDown = false ; lockLeftRight = false ;
				break;
			case MotionEvent.ACTION_UP:
				// When the gesture was horizontal the list takes the up event, so child rows get a
				// cancel instead of a click.
				return lockUpDown ? true : super.onInterceptTouchEvent(ev);
			}
			if (!lockUpDown) { //没有锁定上下 继续
				// Until a horizontal lock is set, the detector sees every event so onScroll can
				// pick a direction, and ListView still decides on vertical interception.
				mGestureDetector.onTouchEvent(ev);
				return super.onInterceptTouchEvent(ev);
			}
			// After a horizontal lock the list stops intercepting, so the rest of the swipe goes
			// to the child views.
			return false ;
			
		}else{
			 return super.onInterceptTouchEvent(ev);
		}
	 
	}

	@Override
	public boolean onDown(MotionEvent e) { return false;}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) { return false;} 

	@Override
	public void onLongPress(MotionEvent e) {	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Only the first scroll step decides. distanceX 12 and distanceY 5 lock vertical movement;
		// equal distances count as vertical.
		if (!lockUpDown && !lockLeftRight) {
			// 根据首次滑动方向锁定另一方向
			if (Math.abs(distanceX) > Math.abs(distanceY))// 左右滑动
				lockUpDown = true;
			else
				lockLeftRight = true;
		}
		// Returning false leaves the event for the normal touch handling.
		return false ;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) { return false;}

	private void initWaitLoadView(Context context) {
		if (waitLoadView == null) {
			// The footer view is inflated once and reused; showLoadingView attaches it and starts
			// its spinner during construction.
			waitLoadView = LayoutInflater.from(context).inflate(
					R.layout.wait_load_footer_view, null);
			showLoadingView(context);
		}
	}

	/**
	 * 显示加载更多时的loading图标
	 */
	public void showLoadingView( Context context) {
		if (context == null || waitLoadView == null) {
			return;
		}
		// The footer is the list's only one, so it is added only when the list has none.
		if (getFooterViewsCount() == 0) { //不能重复添加
			this.addFooterView(waitLoadView);
		}
		View footerLoadingView = waitLoadView.findViewById(R.id.footerLoadingView) ;
		// A linear interpolator gives the footer spinner a steady speed.
		Animation rotate_rigth = AnimationUtils.loadAnimation(context,
				R.anim.btrote_right);
		LinearInterpolator lir = new LinearInterpolator();
		rotate_rigth.setInterpolator(lir);
		footerLoadingView.startAnimation(rotate_rigth); 

	}

	/**
	 * 隐藏加载更多时的loading图标
	 */
	public void hideLoadingView() {
		// Returns when the footer is not attached, so repeated calls are harmless.
		if (waitLoadView == null
				|| getFooterViewsCount() == 0) {
			return;
		}
		View footerLoadingView = waitLoadView.findViewById(R.id.footerLoadingView) ;
		footerLoadingView.clearAnimation(); // 这个动画去掉，
		// Removing the footer brings the footer count back to zero, so the next showLoadingView
		// adds it again.
		this.removeFooterView(waitLoadView);
	}
}
