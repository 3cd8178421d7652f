/*
 * RelativeLayout that classifies each gesture by its first scroll. Once the gesture is locked
 * through the static lockUpDown, the layout intercepts the rest and forwards it to a
 * GestureDetector supplied from outside. Listener callbacks mark the start of such a gesture
 * (onLazyDown, once) and its release (onLazyUp). getView must be called before touches arrive,
 * because it creates the internal detector and stores the external one.
 */
package com.a8.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.a8.qingting.R;
import com.a8.utils.Utils;

/**
 * 
 * intercepts scrolling and reports it through setOnScrollListener
 * 
 */
public class MyRelativeLayout extends RelativeLayout implements GestureDetector.OnGestureListener{
	private boolean lockLeftRight = false;	//左右滑, 不允许上下滑
	/**
	 * Static, so every instance of this class shares it; set when horizontal travel exceeds
	 * vertical on the first scroll.
	 */
	public static  boolean lockUpDown = false;	//上下滑, 不允许左右滑
	private GestureDetector mGestureDetector;
	private GestureDetector globelGestureDetector;
	/**
	 * Keeps onLazyDown to one call per gesture; reset on ACTION_DOWN.
	 */
	private boolean isRuned = false;
	private Context context;
	
	/**
	 * 点击空白处，隐藏<搜索联系人关联提示>/<分享页面联系人关联提示>的标志<br/>
	 * use for hide <mall contact relative hot point>/<share person hot point>
	 */
	public boolean MotionEventUseForHideFloatLinkWayView;
	
	public MyRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context	= context;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once the gesture is locked, touches are consumed here rather than passed to the base
		// class.
		if(lockUpDown){
			return true;
		}else{
			return super.onTouchEvent(ev);
		}
	}
	
	public void getView(GestureDetector mGestureDetector){
		globelGestureDetector = mGestureDetector;
		init();
	}
	
	private void init(){
		mGestureDetector = new GestureDetector(this);//手势代理
		mGestureDetector.setIsLongpressEnabled(false);
	}
	
	/**
	 * 先判断是否上下还是左右,拦截事件(防止)
	 *  judge weather scroll Vertical or Landscape
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Starts true, so a down that hides the float view is intercepted.
		boolean result = true;
		
		//商城关联提示隐藏帮助类
		if(ev.getAction() == MotionEvent.ACTION_DOWN && FloatLinkWayView.getInstance((Activity) context).isShow()){
			FloatLinkWayView.getInstance((Activity) context).hide();
			MotionEventUseForHideFloatLinkWayView = true;
		}else{
			//收取搜索的键盘
			Utils.hideSoftInput(context,(EditText) ((Activity) context).findViewById(R.id.edtSearch));
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				MotionEventUseForHideFloatLinkWayView = false;
				
				//初始化锁定状态
				lockUpDown = false;
				lockLeftRight = false;
				isRuned = false;
				break;
			case MotionEvent.ACTION_UP:
			
				// On release a locked gesture notifies onLazyUp and stays intercepted; otherwise
				// the base class decides.
				if(lockUpDown){
					if(onScrollListener != null){
						onScrollListener.onLazyUp();
					}
					//如果是上下滚动则拦截事件, 不允许左右滑动
					result = true;
				}else{
					result = super.onInterceptTouchEvent(ev);
				}
				return result;

			default:
				break;
			}
			if(lockUpDown){
				// The first intercepted event after locking calls onLazyDown once; every locked
				// event then goes to the external detector.
				if(onScrollListener != null && !isRuned){
					onScrollListener.onLazyDown();
					isRuned = true;
				}
				globelGestureDetector.onTouchEvent(ev);
				result = true;
			}else{
				// Unlocked events go to the internal detector, whose onScroll may set a lock that
				// applies from the next event.
				mGestureDetector.onTouchEvent(ev);
				result = super.onInterceptTouchEvent(ev);
			}
		}
		
		return result;
	}

	private OnScrollListener onScrollListener;
	
	public void setOnScrollListener(OnScrollListener onScrollListener){
		this.onScrollListener = onScrollListener;
	}
	
	/**
	 * 给外部实现的获取滑动距离的接口
	 *
	 */
	public interface OnScrollListener{
		public void onLazyScroll(float distance);
		
		public void onLazyUp();
		
		public void onLazyDown();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {	
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		if(!lockUpDown && !lockLeftRight){
			//如果没有被锁定, 锁定左右或上下
			if(Math.abs(distanceX) > Math.abs(distanceY)){
				lockUpDown = true;
			}else{
				lockLeftRight = true;
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
