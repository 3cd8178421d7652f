/*
 * Horizontal scroller used as a sliding drawer: scroll offset 0 means closed and leftViewWidth
 * means open. onInterceptTouchEvent watches each gesture and feeds its moves to a GestureDetector.
 * That detector's onScroll locks the gesture to one axis through the static lockUpDown and the
 * lockLeftRight flag, and the stream is claimed once horizontal motion dominates. onTouchEvent
 * then drags the content by hand, and on release it snaps open or closed by velocity or position;
 * onScrollChanged reports reaching either end to the listener. setInitData must run before use so
 * the open offset and listener exist, and the context is cast to Activity throughout, so the view
 * must live in an Activity.
 */
package com.a8.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import com.a8.interfaces.OnSlidingChangedListener;
import com.a8.qingting.R;
import com.a8.utils.SlidingMenuUtils;
import com.a8.utils.Utils;

/**
 * 
 * use for SiliMenu
 * 
 * 
 */
public class MyHorizontalScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener{
	
	/**
	 * Minimum horizontal release speed, in pixels per second after computeCurrentVelocity(1000),
	 * that counts as a fling; slower releases fall back to the position test in judgeAndMove.
	 */
	private static final int SNAP_VELOCITY = 300;
	/**
	 * 到第二个view的距离
	 * to the distance of the second view
	 *  */
	private int leftViewWidth;
	/**
	 * Static, so every instance shares it; reset on each ACTION_DOWN and set by onScroll when
	 * horizontal travel is more than twice vertical, after which onInterceptTouchEvent claims the
	 * gesture.
	 */
	public static boolean lockUpDown = false;	//上下滑ListView, 不允许左右滑 // scroll down/up
	/**
	 * Set by onScroll when the first movement is not clearly horizontal; while set,
	 * onInterceptTouchEvent returns false so children keep the gesture.
	 */
	private boolean lockLeftRight = false;	//左右滑, 不允许上下滑 // scroll right/left
	private GestureDetector mGestureDetector;
	private VelocityTracker mVelocityTracker;
	private Context context ;
	/**
	 * Reset to false by setInitData before the global layout listener is registered.
	 */
	public static boolean isGlobalLayoutRuning = false;
	
	private OnSlidingChangedListener listner;
	
	 /**
	  * Last x seen during a drag, used to turn each ACTION_MOVE into a delta; seeded with the down
	  * x in onInterceptTouchEvent.
	  */
	 private float mLastMotionX = -1;
	 
	/**
	 * 点击空白处，隐藏<搜索联系人关联提示>/<分享页面联系人关联提示>的标志<br/>
	 * use for hide <mall contact relative hot point>/<share person hot point>
	 */
	private boolean MotionEventUseForHideFloatLinkWayView;
	
	/**商城关联提示隐藏帮助类*/
	private SlidingMenuUtils slidingMenuUtils = new SlidingMenuUtils();
	
	public MyHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}
	
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 隐藏滑动的阴影
	 * hide scroll shadow
	 * */
	void init(Context context){
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		// Long press detection is off; this detector is read only for its onScroll callback, which
		// sets the axis locks.
		mGestureDetector = new GestureDetector(this);//手势代理
		mGestureDetector.setIsLongpressEnabled(false);
		this.context = context;
	}
	
	/**
	 * 传递值和实例化回调接口
	 * @param leftViewWidth
	 * @param listner
	 * @param globalLayoutListener
	 */
	public void setInitData(int leftViewWidth, OnSlidingChangedListener listner, ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener){
		this.leftViewWidth = leftViewWidth;
		this.listner = listner;
		MyHorizontalScrollView.isGlobalLayoutRuning = false;
		getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}
	
	/**
	 * True only when the offset is exactly 0; a drawer left partly dragged counts as not closed.
	 */
	public boolean isCloseOfSliding(){
		boolean result = false;
		if(getScrollX() ==0){
			result = true;
		}
		return result;
	}
	
	/**
	 * 判断关闭还是打开抽屉界面
	 * judge and scroll to show listener
	 */
	private void judgeAndMove(){
		// Example: with a width of 900, an offset below 300 closes and 300 or more opens; the
		// threshold uses the view width, not leftViewWidth.
		if(getScrollX() < getWidth()/3){
			closeSliding();
		}else{
			openSliding();
		}
	}
	
	/**
	 * 打开抽屉界面
	 * openSliding
	 * 
	 */
	public void openSliding(){
	    
		// Reaching leftViewWidth makes onScrollChanged fire onOpened.
		smoothScrollTo(leftViewWidth, 0);
	}
	
	/**
	 * 关闭抽屉界面
	 * close sliding 
	 */
	public void closeSliding(){
		// Cursors in the search and feedback fields are hidden before the content slides back to
		// 0.
		hideEditViewCursor();
		smoothScrollTo(0, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {//用的时候判断是否拦截
		// While a tap is being spent on hiding the FloatLinkWayView, the whole gesture is
		// swallowed and nothing scrolls; the flag is cleared on the next ACTION_DOWN that finds
		// the view hidden.
		if(MotionEventUseForHideFloatLinkWayView){
			return true;
		}
		
		int  action = ev.getAction();
		 float x = ev.getX(); 
	     switch (action) {   
	        case MotionEvent.ACTION_DOWN:
	        	// Example: with leftViewWidth 600 and scrollX 0, any down with x below 600 is
	        	// refused; once open at scrollX 600 the bound is 0, so no down is refused.
	        	if(x < leftViewWidth - getScrollX()){
	        		//点击的区域
	        		return false;
	        	}
	            break;  
	            
	        case MotionEvent.ACTION_MOVE:
	            // Moving the finger right by 20 pixels gives deltaX -20 and scrolls toward 0,
	            // closing; on the first move mLastMotionX holds the down x.
	            int deltaX = (int) (mLastMotionX - x);   
	            if (mVelocityTracker != null){   
	                mVelocityTracker.addMovement(ev);   
	            }   
	            mLastMotionX = x;   
	            scrollBy(deltaX, 0);   
	            break;  

	 
	        case MotionEvent.ACTION_UP:
	        	int velocityX = 0;
	        	int velocityY = 0;
	        	
	            final VelocityTracker velocityTracker = mVelocityTracker; 
	            if (velocityTracker != null){
		            velocityTracker.addMovement(ev);
		            // Units of 1000 give pixels per second, the unit SNAP_VELOCITY is in.
		            velocityTracker.computeCurrentVelocity(1000);   
		            velocityX = (int) velocityTracker.getXVelocity();  
		            velocityY = (int) velocityTracker.getYVelocity();  
	            }

	            
	            // A fling counts only when mostly horizontal; e.g. vx 500, vy 100 closes, vx -500,
	            // vy 100 opens, and vx 200 falls back to judgeAndMove.
	            if (velocityX > SNAP_VELOCITY
	                    && Math.abs(velocityX) > Math.abs(velocityY)) {   
	                // Fling enough to move right   
	                closeSliding();
	            } else if (velocityX < -SNAP_VELOCITY
	                    && Math.abs(velocityX) > Math.abs(velocityY)) {   
	                openSliding();
	            } else {
	            	judgeAndMove();
	            }
	            
	            //标记事件已使用完毕
	            if (mVelocityTracker != null) {   
	                // The tracker is returned to the pool and nulled so the next ACTION_DOWN
	                // obtains a fresh one.
	                mVelocityTracker.recycle();   
	                mVelocityTracker = null;   
	            }   
	            
	            break;  
	     }
	     // Every action not refused above, including ACTION_CANCEL, is consumed here.
	     return true;
	}
	
	/**
	 * 先判断是否上下还是左右,拦截事件(防止)
	 *  judge weather scroll Vertical or Landscape
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//商城关联提示隐藏帮助类
		if(slidingMenuUtils.isBROAreaShouldUseEvent(this.context,ev,isCloseOfSliding())){
			// When the helper claims the event for its area, given whether the drawer is closed,
			// the gesture is left to children.
			return false;
		}
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//商城关联提示隐藏帮助类
			if(FloatLinkWayView.getInstance((Activity) context).isShow()){
				FloatLinkWayView.getInstance((Activity) context).hide();
				MotionEventUseForHideFloatLinkWayView = true;
				return true;
			}else{
				// Otherwise the keyboard is dismissed for the search and feedback fields before
				// tracking starts.
				Utils.hideSoftInput(context,(EditText) ((Activity) context).findViewById(R.id.edtSearch));
				Utils.hideSoftInput(context,(EditText) ((Activity) context).findViewById(R.id.fb_content));
				MotionEventUseForHideFloatLinkWayView = false;
			}		
			
			// A tracker is created only if none exists, and only then receives the down event.
			if (mVelocityTracker == null) {   
				mVelocityTracker = VelocityTracker.obtain();
	            mVelocityTracker.addMovement(ev);   
	        } 
			mLastMotionX = ev.getX();
			
			//初始化锁定状态
			lockUpDown = false;
			// Both locks are cleared so each gesture picks its axis afresh.
			lockLeftRight = false;
			break;
		case MotionEvent.ACTION_UP:
		
			// On release the lock decides: horizontally locked gestures stay intercepted, the
			// other lock leaves them to children, and with no lock the base class decides.
			if(lockUpDown){
				//如果是上下滚动则拦截事件, 不允许左右滑动
				return true;
			}else if(lockLeftRight){
				return false;
			}else {
				return super.onInterceptTouchEvent(ev);
			}
		default:
			break;
		}
		
		if(lockUpDown){
			return true;
		}else if(lockLeftRight){
			return false;
		}else{
			// Move events feed the detector; its onScroll may set a lock during this call, so the
			// flags are checked again right after.
			mGestureDetector.onTouchEvent(ev);
			if(lockUpDown){
				return true;
			}else if(lockLeftRight){
				return false;
			}else{
				return super.onInterceptTouchEvent(ev);
			}
		}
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
			if(Math.abs(distanceX) > 2 * Math.abs(distanceY)){
				lockUpDown = true;
				hideEditViewCursor();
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
	
	/**
	 * 抽屉关闭或打开的监听
	 * opened and close listener
	 * */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Only exact end offsets fire callbacks; intermediate offsets during a drag or animation
		// fire nothing.
		if(l == 0){//关闭的监听器
			if(listner != null)
			listner.onClosed();
		}else if(l == leftViewWidth){//打开的监听器
			if(listner != null)//抽屉应该被打开
			listner.onOpened();
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	/**
	 * hideEditViewCursor 
	 */
    private void hideEditViewCursor() {
		// Either field may be absent from the current Activity's layout, so each lookup is
		// null-checked.
		EditText edtSearch = (EditText) ((Activity) context).findViewById(R.id.edtSearch);
		if (edtSearch != null) {
			edtSearch.setCursorVisible(false);
		}
		EditText editFeedBack = (EditText) ((Activity) context).findViewById(R.id.fb_content);
		if (editFeedBack != null) {
			editFeedBack.setCursorVisible(false);
		}
	}
}
