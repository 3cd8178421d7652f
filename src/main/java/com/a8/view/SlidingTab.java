/*
 * Implements a horizontal slide-to-unlock bar that inflates its layout and listens to its own
 * touches. A press or move that lands on the lock icon records the finger's screen x and the
 * icon's left edge. Later moves shift the icon by the finger's travel, keep it inside the bar and
 * snap it to the right end when it is close. On release, an icon at the right end fires
 * OnDeblockingListener; otherwise it slides back with an overshoot animation and is reset.
 * isLockIconMoving stays set through the whole drag and return, and new presses are refused while
 * it is set.
 */
package com.a8.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.a8.interfaces.OnDeblockingListener;
import com.a8.qingting.R;

public class SlidingTab extends FrameLayout implements View.OnTouchListener{

    private ImageView lockIcon = null;
    private RelativeLayout lockBarLayout;
    private OnDeblockingListener deblockingListener;
    /**
     * True once the current gesture has touched the icon. Only then do moves drag it and does a
     * release run the unlock check.
     */
    private boolean isPassLockIcon = false;
    private boolean isLockIconMoving = false;//判断上次移动动画是否已经结束了，结束了才可以新的移动
    /**
     * Together with downX, this is the base for moveHandle: the icon's new left is this value plus
     * how far the finger has moved since it first touched the icon.
     */
    private int lockIconStratLeft;//用于记录按下时候锁的起始位置
    private float downX;

    /**
     * Used to inflate the view from XML.
     *
     * @param context The application's context.
     * @param attrs The attributes set from XML.
     */
    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lock_view_sliding_tab, this, true);
        initViews();
    }

    public SlidingTab(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.lock_view_sliding_tab, this, true);
        initViews();
    }

    public void setDeblockingListener(OnDeblockingListener deblockingListener) {
    	this.deblockingListener = deblockingListener;
    }
    
    //获取各个view的引用
    private void initViews(){
    	lockIcon = (ImageView) findViewById(R.id.lockIcon);
    	lockBarLayout = (RelativeLayout) findViewById(R.id.lockBarLayout);
    	setOnTouchListener(this);
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 上次移动尚未结束时，不处理新的按下事件
		boolean isHandled = true;
		
		// Returning false for ACTION_DOWN tells the framework this gesture is not wanted, so its
		// later events are not delivered here. This keeps a second drag from starting while the
		// return animation runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isLockIconMoving) {
				isHandled = false;
			}else {
				touchFunc(event);
			}
		}else {
			touchFunc(event);
		}
		return isHandled;
	}
	private void touchFunc(MotionEvent event){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isPassLockIcon = false;
			if (checkIsPassLockIcon(event.getRawX(), event.getRawY())) {
				firstPassLockIconFunc(event.getRawX());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isPassLockIcon) {
				autoMoveOfLockIcon();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPassLockIcon) {
				moveHandle(event.getRawX());
			}else {
				// A gesture may start off the icon and slide onto it. The first move that lands on
				// the icon starts the drag from that point.
				if (checkIsPassLockIcon(event.getRawX(), event.getRawY())) {
					firstPassLockIconFunc(event.getRawX());
				}
			}
			break;
		}
	}
	
	/**
     * 判断点是否在锁的位置内
     */
    private boolean checkIsPassLockIcon(float x,float y){
    	boolean isPassLockIcon = false;
    	if(lockIcon != null ){
    		int[] location = new int[2];
    		lockIcon.getLocationOnScreen(location);
    		// Raw event coordinates are on screen, so the icon's bounds are taken on screen too.
    		// Points on the edges count as inside.
    		if(x >= location[0] && x <= location[0]+lockIcon.getWidth() && y >= location[1] && y <= location[1]+lockIcon.getHeight()){
    			isPassLockIcon = true;
    		}
    	}
    	return isPassLockIcon;
    }
	/**
	 * 第一次经过锁
	 */
    private void firstPassLockIconFunc(float x){
    	isLockIconMoving = true;
    	isPassLockIcon = true;
    	lockIcon.setBackgroundResource(R.drawable.lock_lock_press_bg);
    	downX = x;
    	lockIconStratLeft = lockIcon.getLeft();
    }
	/**
     **实现移动的处理函数
     */
    private void moveHandle(float x){
    	if (lockIcon != null) {
    		
        	// Example with a 600 px bar and a 100 px icon starting at left 0: a finger that moved
        	// 470 px gives 470, which getLockIconLeftValue snaps to 500. A finger that moved -20
        	// px gives -20, which canMoveOfLockIcon rejects, so the icon stays where it last was.
        	int goalLeft = getLockIconLeftValue((int)(x - downX)+lockIconStratLeft);
        	int goalRight = goalLeft + lockIcon.getWidth();
        	if (canMoveOfLockIcon(goalLeft,goalRight)) {
        		int dX = goalLeft - lockIcon.getLeft();
        		lockIcon.offsetLeftAndRight(dX);
            	//要把移动的点左上右下点刷出来，不然会有残影
            	invalidate();
			}
		}
    }
    /**
     * 获得锁左边缘将要到达的值
     */
    private int getLockIconLeftValue(int originalValue){
    	int value = originalValue;
    	if (lockIcon != null) {
    		// Snaps when the icon's right edge would come within half an icon width of the bar's
    		// end. With a bar of 600 and an icon of 100, any left of 450 or more becomes 500.
    		if (lockBarLayout != null && lockBarLayout.getWidth() <= originalValue + lockIcon.getWidth()*1.5 ) {
    			value = lockBarLayout.getWidth() - lockIcon.getWidth();
			}
		}
    	return value;
    }
    /**
     * 判断锁图标能够移动
     */
    private boolean canMoveOfLockIcon(int lockIconLeft,int lockIconRight){
    	boolean value = false;
    	if (lockBarLayout != null) {
			// A position that would push any part of the icon outside the bar is refused outright
			// rather than clamped.
			if (lockIconLeft >= 0 && lockIconRight<=lockBarLayout.getWidth()) {
				value = true;
			}
		}
    	return value;
    }
    
    
    /**
     * 在用户松开手指的时候,让锁自动移动
     */
    private void autoMoveOfLockIcon(){
    	if(lockIcon != null && lockBarLayout != null){
    		// Only the fully-right position counts as unlocked; the snap in getLockIconLeftValue
    		// is what lets a drag reach it.
    		if (lockIcon.getLeft() + lockIcon.getWidth() >= lockBarLayout.getWidth()) {
    			moveHandle(lockBarLayout.getWidth() - lockIcon.getWidth());
				//解锁后动作
    			if (deblockingListener != null) {
					deblockingListener.onDeblocking();
				}
    			// Only the flags are cleared here. The icon stays at the right end until
    			// resetLockIcon is called.
    			resetLockIconFlag();
			}else{
		    	// Both flags stay set for these 300 ms, so presses are ignored until the animation
		    	// ends.
		    	startAnimationsToLeftOfLockIcon(300);
			}
    	}
    	
    }
    /**
     * 动画移动锁到左边
     */
    private void startAnimationsToLeftOfLockIcon(int duration) {
    	if (lockIcon != null) {
    		// The translation is relative to the icon's current spot, so moving by minus its left
    		// edge ends it visually at the bar's left. An overshoot tension of 1.0 carries it
    		// slightly past that point before it settles.
    		TranslateAnimation translate = new TranslateAnimation(0, -lockIcon.getLeft(), 0, 0);
        	translate.setDuration(duration);
        	// fillAfter holds the end frame until onAnimationEnd clears the animation and
        	// resetLockIcon moves the real layout position. Without it, the icon would jump back
        	// to where it was dropped in between.
        	translate.setFillAfter(true);
        	translate.setInterpolator(new OvershootInterpolator(1.0f));//插值器，能达到超过终点一定距离
        	translate.setAnimationListener(new Animation.AnimationListener() {
    			
    			@Override
    			public void onAnimationStart(Animation animation) {
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				lockIcon.clearAnimation();
    				resetLockIcon();
    			}
    		});
    		lockIcon.startAnimation(translate);
		}
	}
    
    private void resetLockIconFlag(){
    	isLockIconMoving = false;
    	isPassLockIcon = false;
    }
    
    /**************************************************************************************************************
    * resets the lock icon and its state flags.
    **************************************************************************************************************/
    public void resetLockIcon(){
    	if (lockIcon != null) {
    		lockIcon.setBackgroundResource(R.color.clarity);
    		// Moves the icon back to the left edge recorded at the last first touch; before any
    		// touch that value is 0.
    		int dX = lockIconStratLeft - lockIcon.getLeft();
    		lockIcon.offsetLeftAndRight(dX);
            //要把移动的点左上右下点刷出来，不然会有残影
        	invalidate();
		}
    	resetLockIconFlag();
    }
    
    private String tag = "SlidingTab";
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	// Skipping super when the bounds are unchanged means the children are not laid out again.
    	// An offset applied by offsetLeftAndRight during a drag therefore survives an ordinary
    	// layout request.
    	if (changed) {
    		Log.i(tag, "onLayout");
            super.onLayout(changed, l, t, r, b);
		}
    }
    @Override
    protected void onDetachedFromWindow() {
    	Log.i(tag, "onDetachedFromWindow");
    	super.onDetachedFromWindow();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	Log.i(tag, "onSizeChanged");
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    @Override
    protected void onAttachedToWindow() {
    	// Each attach puts the icon back at its recorded left edge with a clear background and
    	// fresh flags.
    	resetLockIcon();
    	Log.i(tag, "onAttachedToWindow");
    	super.onAttachedToWindow();
    }
    @Override
    protected void onDraw(Canvas canvas) {
    	Log.i(tag, "onDraw");
    	super.onDraw(canvas);
    }
    @Override
    protected void onFinishInflate() {
    	Log.i(tag, "onFinishInflate");
    	super.onFinishInflate();
    }
}
