/*
 * Shows a lock screen with the date and time, the user's current state and its remaining time, and
 * a dial of up to ten other states laid out on a circle; dragging a dial icon onto the central
 * current-state icon swaps the two states. The one-argument constructor inflates the layout, and
 * each onSizeChanged builds the dial icons and rings on the next pre-draw, once real sizes are
 * known; initOtherStateSrc then maps each icon's tag to a state type in stateTypeMap. Touches on
 * dial icons go through stateIconTouchListener: down draws a floating copy and guide dots, move
 * drags the copy within its holder, and up may swap states before the copy animates back. A swap
 * writes the new state to UserModel, starts or stops AlarmService, starts UpStateService, posts a
 * delayed notification and applies ring and vibrate settings. The flags menuShowing,
 * isStateIconDown, isGuideLineShow and isShowWaveAnimation are shared by these handlers and
 * cleared by resetView and screenOnFunc.
 */
package com.a8.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a8.animation.PathAnimation;
import com.a8.data.StateData;
import com.a8.data.StateEnum;
import com.a8.data.UserData;
import com.a8.interfaces.OnDeblockingListener;
import com.a8.model.StateListModel;
import com.a8.model.UserModel;
import com.a8.qingting.R;
import com.a8.service.AlarmService;
import com.a8.service.UpStateService;
import com.a8.utils.NetworkUtils;
import com.a8.utils.ProfileUtils;
import com.a8.utils.TimeUtils;
import com.a8.utils.mConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LockView extends RelativeLayout implements View.OnClickListener {

	private String tag = "LockView";
	private TextView date; 
	private TextView week; 
	private TextView time; 
	/**
	 * Created lazily by getStateIconAni over stateLayoutHolder; while its animation runs,
	 * touch-down on dial icons is rejected.
	 */
	private PathAnimation stateIconAni; 
	private ImageView curStateImg = null;
	/**
	 * Image behind the current-state icon that the pulsing wave animation plays on.
	 */
	private ImageView cueStateWave = null; 
	private Context mContext; 
	
	/**
	 * Maps a dial icon's tag (the string "0" to "9") to the state type it shows; rebuilt by
	 * initOtherStateSrc and updated on a swap. An icon with no entry cannot be dragged.
	 */
	private HashMap<Object, StateEnum.STATE_TYPE>  stateTypeMap = null;
	/**
	 * Raw screen coordinates of the accepted touch-down; move and up positions are measured as
	 * deltas from these.
	 */
	private float downX; 
	private float downY;
	/**
	 * Top-left of the touched icon at touch-down, with x on screen and y relative to the top of
	 * lockScreenLayout; the floating copy starts here.
	 */
	private int[] downLeftTopOnScreen; 
	/**
	 * Top-left margin of each dial icon inside stateLayoutHolder; list index equals the icon's
	 * numeric tag.
	 */
	private ArrayList<Point> statesLeftTopPoints; 
	/**
	 * True while the wave runs, so repeated move events over the centre do not restart it.
	 */
	private boolean isShowWaveAnimation = false; 
	/**
	 * Whether the dial is open; toggled by clicks on the current-state icon and cleared by
	 * resetView.
	 */
	private boolean menuShowing = false; 
	/**
	 * Set by an accepted touch-down and cleared when the return animation ends or by resetView;
	 * blocks a second drag and keeps the guide line up when its timer fires.
	 */
	private boolean isStateIconDown = false;
	/**
	 * True while the two-second guide-line timer is pending, so only one timer runs at a time.
	 */
	private boolean isGuideLineShow = false; 
	/**
	 * Lets the pre-draw listener build the dial only once per initStateIcon call.
	 */
	private boolean hasMeasured = false;
	
	/**
	 * Index of the guide dot drawn black; set to 0 by showGuideLine and cycled by
	 * changeGuideLineHighlightPoint.
	 */
	private int highlightPointIndex = 0;
	
	public LockView(Context context) {
		super(context);
		mContext = context;
		// initViews must follow the inflate because it looks up the inflated children by id.
		LayoutInflater.from(context).inflate(R.layout.lock_screen_activity, this, true);
        initViews();
        refreshDateTime(); 
	}

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates nothing and leaves the view fields null; refreshDateTime's null checks cover
		// this case.
		mContext = context;
	}
	
	/**
	 * 设置解锁监听器
	 */
	public void setDeblockingListener(OnDeblockingListener deblockingListener){
        // Forwards the listener to the SlidingTab child, so the layout must already be inflated.
        SlidingTab view = (SlidingTab)this.findViewById(R.id.lockBarHolder);
        view.setDeblockingListener(deblockingListener);
	}
	
	/**
	 * 获取页面控件
	 */
	private void initViews() {
		curStateImg = (ImageView)findViewById(R.id.curStateImg);
		curStateImg.setOnClickListener(this);
		// Needs curStateImg assigned on the line above to set its icon; the name and time views
		// are found by id inside.
		initCurStateSrc(); 
		cueStateWave = (ImageView)findViewById(R.id.cueStateWave); 
		date = (TextView)findViewById(R.id.date);
		week = (TextView)findViewById(R.id.week);
		time = (TextView)findViewById(R.id.time);
    }
	
	/**
	 * 设置状态条高度
	 */	
	private void setStatusBarHeight() {
		final View statusBarImg = findViewById(R.id.statusBarImg); 
        final int [] leftTop = new int[2];
        // A top of 0 means this view starts at the very top of the screen, so the status-bar
        // spacer is shown; otherwise it is hidden.
        getLocationOnScreen(leftTop);
		if (leftTop[1] == 0) {
			statusBarImg.setVisibility(VISIBLE); 
			// The configured height is applied only when positive; otherwise the spacer keeps its
			// layout height.
			if (mConfig.StatusBarHeight > 0) {
		        ViewGroup.LayoutParams params=statusBarImg.getLayoutParams();
		        params.height = mConfig.StatusBarHeight; 
		        statusBarImg.setLayoutParams(params);
			}
		}
		else {
			statusBarImg.setVisibility(GONE); 
		}
	}
	
	/**
	 * 重置锁屏界面
	 */	
	public void resetView() {
		menuShowing = false; 
		RelativeLayout stateLayoutHolder = (RelativeLayout)findViewById(R.id.stateLayoutHolder); 
		// Hides every dial icon and stops its animation so the dial looks closed; the cast holds
		// because initStateIcon adds only ImageViews here.
		for (int i = 0; i < stateLayoutHolder.getChildCount(); i++) {
			ImageView inoutImage = (ImageView)stateLayoutHolder.getChildAt(i); 
			inoutImage.clearAnimation(); 
			inoutImage.setVisibility(INVISIBLE);  
		}
		RelativeLayout moveViewHolder = (RelativeLayout)findViewById(R.id.moveViewHolder); 
		// Drops any floating copy left from an unfinished drag.
		moveViewHolder.removeAllViews();
		hideGuideLine(); 
		HideAllCircle(); 
		SlidingTab view = (SlidingTab)findViewById(R.id.lockBarHolder);
		view.resetLockIcon(); 
		isStateIconDown = false;
		isGuideLineShow = false;
		// Clears the animation's in-progress flag so the next touch-down is not rejected.
		getStateIconAni().resetIsDuringAniFlag(); 
	}
	
	/**
	 * 屏幕唤醒响应处理
	 */	
	public void screenOnFunc() {
		getStateIconAni().resetIsDuringAniFlag();
		// Clearing the flag first lets the wave play on every wake, even if an earlier wave is
		// still marked running.
		isShowWaveAnimation = false; 
		refreshDateTime();
        initCurStateSrc(); 
        initOtherStateSrc();
		showWaveAnimationOfCurStateImg();  
	}
	
	/**
	 * 刷新系统日期、时间显示
	 */		
	public void refreshDateTime() {
		// Formatting then splitting on commas yields three parts: [0] weekday, [1] month and day,
		// [2] hour and minute, which go to week, date and time.
		String dateFormat = "EEE,MM 月 dd 日,HH : mm";
		SimpleDateFormat sDateFormat = new SimpleDateFormat(dateFormat);
	    String date = sDateFormat.format(new Date()); 
	    String[] dateStr = date.split(","); 
	    if(this.date!=null){
	    	this.date.setText(dateStr[1]); 
	    }
	    if(this.week!=null){
	    	this.week.setText(dateStr[0]); 
	    }
	    if(this.time!=null){
	    	this.time.setText(dateStr[2]);
	    }
	}
	
	/**
	 * 刷新当前状态剩余时间显示
	 */	
	public void refreshStateRemainderTime() { 
    	if (mContext != null) {
			// For a non-DEFAULT state shows the remaining seconds formatted by
			// TimeUtils.SecondToHHMMSS; once the state is DEFAULT, the other branch redraws the
			// current icon and the dial instead.
			TextView stateTime = (TextView) findViewById(R.id.stateTime);
			UserData userData = UserModel.getInstance(mContext).getUserData();
			if (userData!=null && userData.getStateData(mContext).getStateType() != StateEnum.STATE_TYPE.DEFAULT) {
				if (stateTime.getVisibility() != VISIBLE) {
					stateTime.setVisibility(VISIBLE);
				}
				stateTime.setText("剩余时间"
						+ TimeUtils.SecondToHHMMSS(userData
								.getStateData(mContext).getRemainTime()));
			} else {
				initCurStateSrc();
				initOtherStateSrc();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId())
	    {
	        case R.id.curStateImg:
	        	// The guide line is removed first so it does not stay over the dial while it opens
	        	// or closes.
	        	hideGuideLine();
	        	if (!menuShowing) {
					menuShowing = true;
					getStateIconAni().startOutAnimation();
	        	}
	        	else {
					menuShowing = false;
					getStateIconAni().startInAnimation();
	        	}
	        	break;
			default:
				break;
	    }
	}
	
	/**
	 * 主要是因为在页面初始化时，还无法获取到页面布局后的实际宽度
	 * 页面布局完成后，可以通过OnPreDrawListener获取页面的实际的宽度
	 */	
	private void initStateIcon() {
		// Reset so the listener registered below rebuilds the dial on the next pre-draw, after the
		// holder has its measured size.
		hasMeasured = false;
		final RelativeLayout stateLayoutHolder = (RelativeLayout)findViewById(R.id.stateLayoutHolder);
		ViewTreeObserver observer = stateLayoutHolder.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener stays registered; this flag makes later pre-draws skip the rebuild.
				if (!hasMeasured) {
					hasMeasured = true;
					stateLayoutHolder.removeAllViews();
					// Radii come from bitmap widths and the centre and radius from the holder's
					// measured size, so this must run after layout.
					float stateRadius = getStateIconRadius(); 
					float circleRadius = getStateCircleRadius(); 
					PointF holderCenter = getStateHolderCenter(); 
					float holderRadius = getStateHolderRadius();
					final int totalItem = 10;// 状态项总数
		            // Ten slots, 2π/10 ≈ 0.628 rad (36 degrees) apart.
		            final double eachAngle = 2 * Math.PI / totalItem;
		            
		            RelativeLayout circleHolder = (RelativeLayout)findViewById(R.id.circleLayoutHolder); 
		            circleHolder.removeAllViews();
		            
		    		if (statesLeftTopPoints == null) {
		    			statesLeftTopPoints = new ArrayList<Point>(); 
		    		}
		    		else {
		    			statesLeftTopPoints.clear();
		    		}
		    		
		            for (int i = 0; i< totalItem; i++) { 
		            	// Slot 0 is straight up and slots go clockwise, since screen y grows
		            	// downward: i=0 gives (0, −R) and i=1 gives about (0.588R, −0.809R).
		            	double xRelToC = holderRadius * Math.sin(i * eachAngle);
		 	            double yRelToC = -holderRadius * Math.cos(i * eachAngle);
		 	            // Subtracting the icon radius turns the slot centre into the top-left
		 	            // margin the layout needs.
		 	            int imgX = (int) (holderCenter.x + xRelToC - stateRadius);
		                int imgY = (int) (holderCenter.y + yRelToC - stateRadius);
		                
		                // Other State Icon
		                Point point = new Point(imgX, imgY);
		        		// Index i here matches tag i, which getLeftTopPoint relies on.
		        		statesLeftTopPoints.add(point);
		                
		                ImageView imgView = new ImageView(mContext); 
		                imgView.setBackgroundResource(R.drawable.lock_bg_of_other_state); 
		                imgView.setVisibility(INVISIBLE);
		                // The tag is the slot index as a string; it keys stateTypeMap and
		                // getIndexByTag parses it back.
		                imgView.setTag(new StringBuilder().append(i).toString()); 
		                imgView.setOnTouchListener(stateIconTouchListener);
						RelativeLayout.LayoutParams paramsOfState = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						paramsOfState.setMargins(imgX, imgY, 0, 0);
						stateLayoutHolder.addView(imgView, paramsOfState);
						
						// States Circle
						double circleX = holderCenter.x + xRelToC - circleRadius;
						double circleY = holderCenter.y + yRelToC - circleRadius;
						
						ImageView circleView = new ImageView(mContext); 
						circleView.setBackgroundResource(R.drawable.state_circle); 
						circleView.setVisibility(INVISIBLE);  
						RelativeLayout.LayoutParams paramsOfCircle = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						paramsOfCircle.setMargins((int)circleX, (int)circleY, 0, 0);
						circleHolder.addView(circleView, paramsOfCircle);
		            }
		            // Called after the icons exist, since initOtherStateSrc returns early while
		            // the holder is empty.
		            initOtherStateSrc();
					menuShowing = false;
		        	stateLayoutHolder.invalidate(); 
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		});
	}
	
	
	/**
	 * 初始化设置当前状态
	 */	
	private void initCurStateSrc() {
		// Sets the big icon and name from the current state type; the remaining time is shown only
		// when the state is not DEFAULT and is hidden otherwise.
		if (mContext!=null) {
			StateData curState =
					UserModel.getInstance(mContext).getUserData().getStateData(mContext);
			if (curStateImg != null) {
				curStateImg.setImageResource(
						StateEnum.getStateIconByEnumForTitle(curState.getStateType()));
			}
			TextView stateName = (TextView) findViewById(R.id.stateName);
			stateName.setText(StateEnum.getNameByStateEnum(curState.getStateType()));
			TextView stateTime = (TextView) findViewById(R.id.stateTime);
			UserData userData = UserModel.getInstance(mContext).getUserData(); 
			if (userData!=null && userData.getStateData(mContext).getStateType() != StateEnum.STATE_TYPE.DEFAULT) {
				if (stateTime.getVisibility() != VISIBLE) {
					stateTime.setVisibility(VISIBLE);
				}
				stateTime.setText("剩余时间"
								+ TimeUtils.SecondToHHMMSS(userData
										.getStateData(mContext).getRemainTime()));
			} else {
				stateTime.setVisibility(INVISIBLE);
			}
		}
	}
	
	/**
	 * 初始化设置其他状态
	 */	
	private void initOtherStateSrc() {
		// Fills dial slots in order with each listed state except the current one; the slot index
		// advances only when a slot is filled, so icons pack from slot 0. With five listed states
		// including the current one, slots 0 to 3 get map entries.
		if (mContext!=null) {
			StateData curState =
					UserModel.getInstance(mContext).getUserData().getStateData(mContext);
			RelativeLayout stateLayoutHolder = (RelativeLayout)findViewById(R.id.stateLayoutHolder); 
			if (stateLayoutHolder == null || stateLayoutHolder.getChildCount() == 0) {
				return; 
			}
			int stateIconIndex = 0; 
			if (stateTypeMap == null) {
				stateTypeMap = new  HashMap<Object, StateEnum.STATE_TYPE>(); 
			}
			// Cleared first so tags of slots no longer filled lose their old state type and cannot
			// be dragged.
			stateTypeMap.clear(); 
			StateListModel stateList = UserModel.getInstance(mContext).getStateListModel(); 
			if (stateList!=null) {
				for (int i=0; i<stateList.getCount(); i++) {
					StateData stateData = stateList.getItem(i);
					if (stateData!=null&&stateData.getStateType()!=curState.getStateType()) {
						ImageView image = (ImageView)stateLayoutHolder.getChildAt(stateIconIndex);
						stateTypeMap.put(image.getTag(), stateData.getStateType());  
						image.setScaleType(ImageView.ScaleType.CENTER);
						image.setImageResource(
								StateEnum.getStateIconByEnumForTitle(stateData.getStateType())); 
						stateIconIndex++;
					}
				}
			}
		}
	}
	
	/**
	 * Resolves a tag to its state type through stateTypeMap, then returns the first listed
	 * StateData of that type; returns null if the map, tag, entry or list match is missing.
	 */
	private StateData getStateDataByTag(Object tag) {  
		if (stateTypeMap == null || tag == null) {
			return null; 
		}
		StateEnum.STATE_TYPE stateType = stateTypeMap.get(tag); 
		if (stateType == null) {
			return null; 
		}
		StateListModel stateList = UserModel.getInstance(mContext).getStateListModel(); 
		if (stateList != null) {
			for (int i=0; i<stateList.getCount(); i++) {
				StateData stateData = stateList.getItem(i);
				if (stateData!=null && stateData.getStateType() == stateType) {
					return stateData;
				}
			}
		}
		return null;
	}
	
	/**
	 * 当前状态波纹效果
	 */	
	private void showWaveAnimationOfCurStateImg() {
		// Alpha 1.0→0.2 and scale 1.0→1.5 about the centre, 800 ms each with repeat count 2, so
		// three runs of about 2.4 s in total; the end callback clears the flag.
		if (!isShowWaveAnimation) {
			isShowWaveAnimation = true;
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.2f); 
			alpha.setDuration(800); 
			alpha.setRepeatCount(2); 
			ScaleAnimation scaleWave = new ScaleAnimation(
					1.0f, 1.5f, 1.0f, 1.5f,
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleWave.setDuration(800); 
			scaleWave.setRepeatCount(2); 
			AnimationSet animationSet = new AnimationSet(true); 
			animationSet.addAnimation(alpha); 
			animationSet.addAnimation(scaleWave); 
			cueStateWave.startAnimation(animationSet); 
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					isShowWaveAnimation = false;
				}
			});
		}
	}
	
	/**
	 * 状态盘开启、关闭动画
	 */	
	private PathAnimation getStateIconAni() {
		// Needs the inflated stateLayoutHolder the first time it is called.
		if (stateIconAni == null) {
			RelativeLayout stateLayoutHolder = (RelativeLayout) findViewById(R.id.stateLayoutHolder);
			stateIconAni = new PathAnimation(stateLayoutHolder);
		}
		return stateIconAni;
	}
	
	/**
	 * 根据View的Tag，获取索引
	 */	
	private int getIndexByTag(View view) {
		// Returns the tag parsed as an integer, or −1 for a null view, a null tag or a tag that is
		// not a number; guide dots have no tag and get −1.
		int position = -1;
		if (view != null) {
			Object tagObject = view.getTag(); 
			if (tagObject!=null) { 
				try {
					String tagStr = tagObject.toString(); 
					position = Integer.parseInt(tagStr); 
				} 
				catch (Exception e) {
					position = -1;
					e.printStackTrace();
				}
			}
		}
		return position;
	}
	
	/**
	 * 控制状态转盘某一项是否显示
	 */	
	private void showOrHideCircle(int index, boolean isShow) {
		// Negative or out-of-range indices, such as −1 from getIndexByTag, are ignored.
		if (index >= 0) {
			RelativeLayout circleHolder = (RelativeLayout) findViewById(R.id.circleLayoutHolder);
			if (circleHolder != null && index < circleHolder.getChildCount()) {
				if (isShow) {
					circleHolder.getChildAt(index).setVisibility(VISIBLE); 
				}
				else {
					circleHolder.getChildAt(index).setVisibility(INVISIBLE); 
				}
			}
		}
	}
	
	/**
	 * 隐藏状态转盘所有项
	 */	
	private void HideAllCircle() {
		RelativeLayout circleHolder = (RelativeLayout) findViewById(R.id.circleLayoutHolder);
		if (circleHolder != null) {
			for (int i=0; i<circleHolder.getChildCount(); i++) {
				circleHolder.getChildAt(i).setVisibility(INVISIBLE); 
			}
		}
	}
	
	/**
	 * 获取状态图标中Cation(View)的位置位置左顶点
	 */	
	private Point getLeftTopPoint(int index) {
		// Null when the index is out of range or the dial has not been built yet.
		if (index >= 0 && statesLeftTopPoints != null && index < statesLeftTopPoints.size()) {
			return statesLeftTopPoints.get(index); 
		}
		return null; 
	}
	
	/**
	 * 状态图标是否在大图标内
	 */	
	private boolean isInSideBigStateIcon() {
		// Compares the floating copy's centre with the dial centre; inside means a distance no
		// greater than the cur_state_circle radius. Example: radius 30, copy at (100, 200), centre
		// (150, 250) gives a distance of about 28.3, which is inside a circle of radius 40.
		boolean inside = false; 
		RelativeLayout moveViewHolder = (RelativeLayout) findViewById(R.id.moveViewHolder);
		if (moveViewHolder.getChildCount() == 1) { 
			ImageView moveView = (ImageView) moveViewHolder.getChildAt(0);
			PointF smallCenter = new PointF(
					moveView.getLeft() + getStateIconRadius(),
					moveView.getTop() + getStateIconRadius());
			PointF holderCenter = getStateHolderCenterOnScreen(); 
			double CenterToCenterDis = Math.sqrt(
					(smallCenter.x - holderCenter.x) * (smallCenter.x - holderCenter.x) + 
					(smallCenter.y - holderCenter.y) * (smallCenter.y - holderCenter.y)); //Center to Center
			// Negating '>' makes a distance exactly equal to the radius count as inside.
			if (!(CenterToCenterDis > getCurStateCircleRadius())) {
				inside = true; 
			}
		}
		return inside; 
	}
	
	/**
	 * 获取状态图标的半径
	 */	
	private float getStateIconRadius() {
		// Decodes the bitmap on each call and returns half its pixel width; a width of 61 gives
		// 30.5.
		Bitmap stateImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lock_bg_of_other_state);
		int stateImgWidth = stateImg.getWidth();
		return (float) (stateImgWidth / 2.0);
	}
	
	/**
	 * 获取状态对应的环形图片的半径
	 */	
	private float getStateCircleRadius() {
		Bitmap stateImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.state_circle);
		int stateImgWidth = stateImg.getWidth();
		return (float) (stateImgWidth / 2.0);
	}
	
	/**
	 * 获取当前状态图标的半径
	 */	
	private float getCurStateCircleRadius() {
		Bitmap stateImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cur_state_circle);
		int stateImgWidth = stateImg.getWidth();
		return (float) (stateImgWidth / 2.0);
	}
	
	/**
	 * 获取引导线上的图标中心的半径
	 */	
	private float getGuidePointRadius() {
		Bitmap stateImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.guide_line_point_black);
		int stateImgWidth = stateImg.getWidth();
		return (float) (stateImgWidth / 2.0);
	}
	
	/**
	 * 获取状态盘中心点位置
	 */	
	private PointF getStateHolderCenter() {
		// Centre in the holder's own coordinates, the frame the dial margins use.
		RelativeLayout stateLayoutHolder = (RelativeLayout) findViewById(R.id.stateLayoutHolder);
		int layoutWidth = stateLayoutHolder.getWidth();
		int layoutHeight = stateLayoutHolder.getHeight();
		float centerX = (float) (layoutWidth / 2.0);
		float centerY = (float) (layoutHeight / 2.0);
		PointF point = new PointF(centerX, centerY); 
		return point; 
	}
	
	/**
	 * 获取状态盘中心点位置(屏幕)
	 */	
	private PointF getStateHolderCenterOnScreen() {
		// Same centre in screen x and y relative to the lock layout's top, the frame of
		// downLeftTopOnScreen.
		RelativeLayout stateLayoutHolder = (RelativeLayout) findViewById(R.id.stateLayoutHolder);
		int layoutWidth = stateLayoutHolder.getWidth();
		int layoutHeight = stateLayoutHolder.getHeight();
		int[] viewLocationOnScreen = new int[2]; 
		stateLayoutHolder.getLocationOnScreen(viewLocationOnScreen);
		viewLocationOnScreen[1] -= getLockViewTopOnScreen(); 
		float centerX = (float) (layoutWidth / 2.0 + viewLocationOnScreen[0]);
		float centerY = (float) (layoutHeight / 2.0 + viewLocationOnScreen[1]);
		PointF point = new PointF(centerX, centerY);
		return point;
	}
	
	/**
	 * LockView顶部在屏幕的位置
	 */	
	private int getLockViewTopOnScreen() {
        final int [] leftTop = new int[2];
        View lockScreenLayout = findViewById(R.id.lockScreenLayout); 
        lockScreenLayout.getLocationOnScreen(leftTop);
        return leftTop[1]; 
	}
	
	/**
	 * 获取状态盘半径
	 */	
	private float getStateHolderRadius() {
		RelativeLayout stateLayoutHolder = (RelativeLayout)findViewById(R.id.stateLayoutHolder);
		int layoutHeight = stateLayoutHolder.getHeight();
		int layoutWidth = stateLayoutHolder.getWidth();
		float stateRadius = getStateIconRadius(); 
		
		// Example: height 400, width 300, icon radius 30 gives 200−20−30 = 150, the width cap
		// 150−10 = 140 applies, and the 5×30 = 150 cap leaves 140.
		float radius = (float) (layoutHeight / 2.0 - 20.0 - stateRadius); 
		if (radius > layoutWidth / 2.0 - 10.0) {
			radius = (float) (layoutWidth / 2.0 - 10.0); 
		}
		if (radius > stateRadius * 5.0f) {
			radius = stateRadius * 5.0f; 
		}
		return radius;
	}
	
	/**
	 * 显示引导线
	 */	
	private void showGuideLine(View v) {
		// Places three dots on the line from the dial centre to the touched icon, between the edge
		// of the current-state circle and the inner edge of the icon; nothing is drawn if the tag
		// has no dial slot.
		if (v == null) {
			return; 
		}
		Point leftTopPointOfState = getLeftTopPoint(getIndexByTag(v)); // 图标中Cation(View)的位置位置左顶点
		if (leftTopPointOfState == null) {
			return; 
		}
		RelativeLayout guideLinerLayoutHolder = (RelativeLayout)findViewById(R.id.guideLinerLayoutHolder); 
		guideLinerLayoutHolder.removeAllViews(); // 刷新重置
		float stateRadius = getStateIconRadius(); 
		float curStateCircleRadius = getCurStateCircleRadius(); 
		PointF holderCenter = getStateHolderCenter(); // 中心点
		float holderRadius = getStateHolderRadius(); // 半径
		float guidePointRadius = getGuidePointRadius(); //引导点半径
		
		// 当前状态引导 - 开始
		PointF stateCenter = new PointF(leftTopPointOfState.x + stateRadius, leftTopPointOfState.y + stateRadius); 
		
		// The icon centre lies holderRadius from the centre, so scaling by
		// curStateCircleRadius/holderRadius gives the point on the current-state circle's edge
		// along the same line.
		PointF curStateBorderPoint = new PointF(
				holderCenter.x + (curStateCircleRadius / holderRadius) * (stateCenter.x - holderCenter.x), 
				holderCenter.y + (curStateCircleRadius / holderRadius) * (stateCenter.y - holderCenter.y)); 
		
		PointF stateBorderPoint = new PointF(
				holderCenter.x + ((holderRadius - stateRadius) / holderRadius) * (stateCenter.x - holderCenter.x), 
				holderCenter.y + ((holderRadius - stateRadius) / holderRadius) * (stateCenter.y - holderCenter.y)); 
		
		// Example with circle radius 40, holder radius 140 and icon radius 30: the border points
		// sit 40 and 110 from the centre, so the dots sit at 92.5 (first), 75 (second) and 57.5
		// (third).
		PointF secondPointOfGuideLine = new PointF(
				(curStateBorderPoint.x + stateBorderPoint.x) / 2, 
				(curStateBorderPoint.y + stateBorderPoint.y) / 2); 
		
		PointF firstPointOfGuideLine = new PointF(
				(secondPointOfGuideLine.x + stateBorderPoint.x) / 2, 
				(secondPointOfGuideLine.y + stateBorderPoint.y) / 2); 
		
		PointF thirdPointOfGuideLine = new PointF(
				(curStateBorderPoint.x + secondPointOfGuideLine.x) / 2, 
				(curStateBorderPoint.y + secondPointOfGuideLine.y) / 2); 
		// 当前状态引导 - 结束
		
		ArrayList<PointF> guideLinerPoints = new ArrayList<PointF>(); 
		guideLinerPoints.add(firstPointOfGuideLine); 
		guideLinerPoints.add(secondPointOfGuideLine); 
		guideLinerPoints.add(thirdPointOfGuideLine); 
		for (int i = 0; i < guideLinerPoints.size(); i++) {
            ImageView imgView = new ImageView(mContext); 
            // 首个点高亮，其他点暗设置
            if (i == 0) {
            	// The outermost dot, nearest the icon, starts highlighted.
            	highlightPointIndex = 0; 
            	imgView.setBackgroundResource(R.drawable.guide_line_point_black); 
            }
            else {
            	imgView.setBackgroundResource(R.drawable.guide_line_point_gray); 
            }
            // Dots get the touch listener, but having no tag they have no map entry, so touch-down
            // on them returns false.
            imgView.setOnTouchListener(stateIconTouchListener);
			RelativeLayout.LayoutParams paramsOfState = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsOfState.setMargins((int)(guideLinerPoints.get(i).x - guidePointRadius), 
					(int)(guideLinerPoints.get(i).y - guidePointRadius), 0, 0);
			guideLinerLayoutHolder.addView(imgView, paramsOfState);
		}
	}
	
	/**
	 * 隐藏引导线
	 */	
	private void hideGuideLine() {
		RelativeLayout guideLinerLayoutHolder = (RelativeLayout)findViewById(R.id.guideLinerLayoutHolder); 
		guideLinerLayoutHolder.removeAllViews(); // 刷新重置
	}
	
	/**
	 * 改变引导线高亮点
	 */	
	public void changeGuideLineHighlightPoint() {
		// Advances the highlight once per call, at i == 0, then repaints every dot; with three
		// dots the highlight goes 0→1→2→0, moving inward toward the current state.
		RelativeLayout guideLinerLayoutHolder = (RelativeLayout)findViewById(R.id.guideLinerLayoutHolder); 
		for (int i = 0; i < guideLinerLayoutHolder.getChildCount(); i++) {
			if (i == 0) {
				if (highlightPointIndex < guideLinerLayoutHolder.getChildCount() - 1) {
					highlightPointIndex++; 
				}
				else {
					highlightPointIndex = 0; 
				}
			}
			if (i == highlightPointIndex) {
				guideLinerLayoutHolder.getChildAt(i).setBackgroundResource(R.drawable.guide_line_point_black); 
			}
			else {
				guideLinerLayoutHolder.getChildAt(i).setBackgroundResource(R.drawable.guide_line_point_gray); 
			}
		}
	}
	
	/**
	 * 引导线超时自动隐藏设置
	 */	
	private void timerOfGuideLine() {
		// A background thread waits about 2000 ms in 50 ms sleeps, then messages a Handler created
		// on the calling thread, so hideGuideLine runs there. The line is kept if an icon is still
		// held down, and the flag lets only one timer run at a time.
		if (!isGuideLineShow) {
			isGuideLineShow = true; 
		    Handler handler = new Handler() {
		        public void handleMessage(Message msg) {
		        	if (!isStateIconDown) {
		        		hideGuideLine();
		        	}
		        	isGuideLineShow = false; 
		        }
		    };
		    new Thread() {
		        public void run() {
		        	long beginShowTime = System.currentTimeMillis(); 
		            while (!Thread.interrupted()){
		                try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		                if ((System.currentTimeMillis() - beginShowTime) >= 2000) {
			                break;
		                }
		            }
		            handler.sendEmptyMessage(1);
		        }
		    }.start();
		}
	}
	
	/**
	 * 绘制移动View
	 */	
	private void drawMoveView(View v, int x, int y) {
		// Replaces any floating copy with a new one showing the mapped state's icon at (x, y) as
		// margins in moveViewHolder; does nothing without a map entry.
		if (v == null || stateTypeMap == null || mContext == null) {
			return; 
		}
		StateEnum.STATE_TYPE stateType = stateTypeMap.get(v.getTag()); 
		if (stateType == null) {
			return; 
		}
		RelativeLayout moveViewHolder = (RelativeLayout)findViewById(R.id.moveViewHolder); 
		moveViewHolder.removeAllViews(); // 刷新重置
		ImageView moveView = new ImageView(mContext); 
		moveView.setBackgroundResource(R.drawable.lock_bg_of_other_state);
		moveView.setImageResource(StateEnum.getStateIconByEnumForTitle(stateType));
		RelativeLayout.LayoutParams paramsOfState = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsOfState.setMargins(x, y, 0, 0); 
		moveViewHolder.addView(moveView, paramsOfState);
	}
	
	/**
	 * 绘制移动View
	 */	
	private void drawMoveView(int srcMapId, int x, int y) {
		// Same as the other drawMoveView but with an explicit image resource; a swap uses it to
		// show the old current state at the drop position. Ids ≤ 0 are rejected.
		if (srcMapId<=0 || mContext==null) {
			return; 
		}
		RelativeLayout moveViewHolder = (RelativeLayout)findViewById(R.id.moveViewHolder); 
		moveViewHolder.removeAllViews(); // 刷新重置
		ImageView moveView = new ImageView(mContext); 
		moveView.setBackgroundResource(R.drawable.lock_bg_of_other_state);
		moveView.setImageResource(srcMapId);
		RelativeLayout.LayoutParams paramsOfState = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsOfState.setMargins(x, y, 0, 0); 
		moveViewHolder.addView(moveView, paramsOfState);
	}
	
	/**
	 * 更新移动View
	 */	
	private void updatePositionOfMoveView(View v, float x, float y) {
		if (v != null) {
			RelativeLayout moveViewHolder = (RelativeLayout) findViewById(R.id.moveViewHolder);
			if (moveViewHolder.getChildCount() == 1) {
				ImageView moveView = (ImageView) moveViewHolder.getChildAt(0); 
				// New top-left = start top-left + finger delta since touch-down, then clamped to
				// the holder.
				int left = (int) (x - downX) + downLeftTopOnScreen[0];
				int top = (int) (y - downY) + downLeftTopOnScreen[1];
				Point point = getMovePointOfMoveView(left, top); 
				// Positions the copy with layout() instead of margins, with the size of the
				// original icon, so the margins set at touch-down stay unchanged.
				moveView.layout(point.x, point.y, point.x + v.getWidth(), point.y + v.getHeight()); 
			}
		}
	}
	
	/**
	 * 保证移动View不越界
	 */	
	private Point getMovePointOfMoveView(int left, int top) {
		// Keeps the copy inside moveViewHolder. Example: width 480, icon radius 30; left 470 gives
		// 470+60 ≥ 480 so x = 420, and left −5 gives 0.
		RelativeLayout moveViewHolder = (RelativeLayout)findViewById(R.id.moveViewHolder); 
		int layoutWidth = moveViewHolder.getWidth();
		int layoutHeight = moveViewHolder.getHeight();
		float stateRadius = getStateIconRadius(); 
		Point point = new Point(); 
		if (left <= 0) {
			point.x = 0; 
		}
		else if (left + 2 * stateRadius >= layoutWidth) {
			point.x = (int) (layoutWidth - 2 * stateRadius); 
		}
		else {
			point.x = left; 
		}
		if (top <= 0) {
			point.y = 0; 
		}
		else if (top + 2 * stateRadius >= layoutHeight) {
			point.y = (int) (layoutHeight - 2 * stateRadius); 
		}
		else {
			point.y = top; 
		}
		return point; 
	}
	
	/**
	 * 移动View自动还原到初始位置
	 */	
	private void autoMoveOfMoveView(final View v, float x, float y, int durationMillis) {
		if (v != null) {
			RelativeLayout moveViewHolder = (RelativeLayout)findViewById(R.id.moveViewHolder); 
			if (moveViewHolder.getChildCount() == 1) {
				ImageView moveView = (ImageView) moveViewHolder.getChildAt(0); 
				// Translates by the negative finger delta from the copy's current spot so it moves
				// back toward the touch-down position; the overshoot interpolator with tension 2
				// makes it pass the target and settle, and fillAfter holds the end.
				Animation animation = new TranslateAnimation(0, - (int)(x - downX), 0, - (int)(y - downY));
				animation.setDuration(durationMillis); 
				animation.setFillAfter(true); 
				animation.setInterpolator(new OvershootInterpolator(2.0f)); 
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Restores the dial to its idle look once the copy is back: the icon shows
						// again, the copy and ring are removed, and dragging is unlocked.
						v.setVisibility(VISIBLE); // 恢复View显示
						RelativeLayout moveViewHolder = (RelativeLayout)findViewById(R.id.moveViewHolder); 
						moveViewHolder.removeAllViews(); // 移除MoveView
						showOrHideCircle(getIndexByTag(v), false); // 隐藏该项的状态环
						// While the two-second timer is pending the line is left for the timer to
						// remove.
						if (!isGuideLineShow) {
							hideGuideLine(); // 隐藏引导线
						}
						isStateIconDown = false;
					}
				});
				moveView.startAnimation(animation);
			}
		}
	}
	
	/**
	 * 是否换置状态
	 */	
	private void changeStateFunc(View v) {
		// Swaps only when the drop lands inside the central circle and the tag resolves to listed
		// state data.
		if (v == null || mContext == null || !isInSideBigStateIcon()) {
			return; 
		}
		StateData stateData = getStateDataByTag(v.getTag()); 
		if (stateData != null) {
			// Read before changeStateLogic replaces the current state, because the dragged slot
			// and the returning copy must show this old state.
			StateEnum.STATE_TYPE oldCurStateType = 
					UserModel.getInstance(mContext).getUserData().getStateData(mContext).getStateType(); // 成功切换前当前状态
			RelativeLayout moveViewHolder = (RelativeLayout)findViewById(R.id.moveViewHolder); 
			if (moveViewHolder.getChildCount() == 1) {
				ImageView moveView = (ImageView)moveViewHolder.getChildAt(0);
				int srcId = StateEnum.getStateIconByEnumForTitle(oldCurStateType); 
				// Replaces the floating copy at its current spot, so the copy that animates back
				// shows the old current state.
				drawMoveView(srcId, moveView.getLeft(), moveView.getTop());
			}
			((ImageView)v).setImageResource(
					StateEnum.getStateIconByEnumForTitle(oldCurStateType)); 
			if (stateTypeMap != null && v.getTag() != null) {
				// Keeps the map in step with the new image so a later drag of this slot selects
				// the old state.
				stateTypeMap.put(v.getTag(), oldCurStateType); 
			}
			changeStateLogic(stateData); 
			initCurStateSrc(); 
		}
	}
	
	/**
	 * 状态切换逻辑
	 */	
	private void changeStateLogic(StateData stateData) { 
		if (stateData == null) {
			return;
		}
		UserData userData = UserModel.getInstance(mContext).getUserData(); 
		// Set first so resetAllStateRemainTime below treats the new state as current and leaves
		// its countdown alone.
		userData.setStateData(stateData); 
		resetAllStateRemainTime(); 
		if (userData.getStateData(mContext).getStateType() == StateEnum.STATE_TYPE.DEFAULT) {
			stopTimer(); // 无状态停止定时器
		}
		else {
			startTimer(); // 开启或重启定时器
		}
		upUserState();
		showNotificationOfStateChange(); 
		ProfileUtils.setRingVibrateState(mContext, 
				userData.getStateData(mContext).getRingState(), 
				userData.getStateData(mContext).getVibrateState()); 
	}
	
	/**
	 * 状态切换显示通知栏
	 */	
	private void showNotificationOfStateChange() {
		if (mContext != null) {
		    // The Handler binds to the calling thread; the thread waits 300 ms, then the
		    // notification shows the state current at that moment, and only if NetworkUtils
		    // reports a connection.
		    Handler handler = new Handler() {
		        public void handleMessage(Message msg) {
		        	if (NetworkUtils.isConn(mContext)) {
						UserData userData = UserModel.getInstance(mContext).getUserData();
						MyNotification.notify(
								mContext, 
								null, 
								true, 
								R.drawable.logo52_52, 
								"轻听", 
								"当前状态为："+ StateEnum.getNameByStateEnum(
										userData.getStateData(mContext).getStateType())); 
					}
		        }
		    };
		    new Thread() {
		        public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		            handler.sendEmptyMessage(1);
		        }
		    }.start();
		}
	}
	
	/**
	 * 启用服务更新状态
	 */	
	private void upUserState() { 
		if (mContext!=null) {
			// Starts UpStateService with showInfo false to push the new state.
			Intent service = new Intent(mContext, UpStateService.class); 
            Bundle bundle = new Bundle();
            bundle.putBoolean("showInfo", false); // 发送之前所有提示信息都不显示
            service.putExtras(bundle);
            mContext.startService(service);
		}
	}
	
	/**
	 * 启动定时器
	 */	
	private void startTimer() {
		if (mContext!=null) {
	        // startService on AlarmService; the call site describes it as starting or restarting
	        // the timer.
	        Intent service = new Intent(mContext, AlarmService.class); 
	        mContext.startService(service);
		}
	}
	
	/**
	 * 停止定时器
	 */	
	private void stopTimer() {
		if (mContext!=null) {
			Intent service = new Intent(mContext, AlarmService.class); 
			mContext.stopService(service);
		}
	}
	
	/**
	 * 重置在状态列表里所有缓存状态的剩余时间
	 */	
	private void resetAllStateRemainTime() {
		// Every listed state other than DEFAULT and the current one gets its remaining time reset
		// to its recorded time; the current state keeps its countdown.
		if(mContext!=null){
			StateData curState =
					UserModel.getInstance(mContext).getUserData().getStateData(mContext);
			StateListModel stateList = UserModel.getInstance(mContext).getStateListModel();
			if(stateList!=null){
				for(int i=0;i<stateList.getCount();i++){
					StateData stateData = stateList.getItem(i);
					if(stateData!=null && stateData.getStateType()!=StateEnum.STATE_TYPE.DEFAULT
							&& stateData.getStateType()!=curState.getStateType()){
						stateData.setRemainTime(stateData.getRecordTime());
					}
				}
			}
		}
	}

	/**
	 * 更新状态，发现错误
	 */	
	public void upStateError() {
		// Redraws the current icon and the dial from the model data.
		initCurStateSrc(); 
		initOtherStateSrc();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
    	// Each size change refreshes the status-bar spacer, rebuilds the dial for the new size and
    	// resets the lock icon.
    	Log.i(tag, "onSizeChanged"); 
		super.onSizeChanged(w, h, oldw, oldh);
	    setStatusBarHeight();
	    initStateIcon();
        SlidingTab view = (SlidingTab)findViewById(R.id.lockBarHolder); 
        view.resetLockIcon(); 
	}

	/**
	 * 状态转盘的所有Cation(View)的触摸监听
	 */	
	private OnTouchListener stateIconTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					// Returning false drops the rest of this gesture while the dial animates or
					// another icon is already being dragged.
					if (getStateIconAni().isDuringAni() || isStateIconDown) {
						return false; 
					}
					// Only dial icons with a mapped state can be dragged.
					if (stateTypeMap == null || stateTypeMap.get(v.getTag()) == null) {
						return false; 
					}
					// 触摸事件点在屏幕中的位置，无状态栏，减去状态高度
					isStateIconDown = true; 
					downX = event.getRawX(); 
					downY = event.getRawY(); 
					if (downLeftTopOnScreen == null) {
						downLeftTopOnScreen = new int[2]; 
					}
					v.getLocationOnScreen(downLeftTopOnScreen); // 图标中Cation(View)的左顶点在屏幕的位置
					downLeftTopOnScreen[1] = downLeftTopOnScreen[1] - getLockViewTopOnScreen(); // 无状态栏，减去状态栏高度
					drawMoveView(v, downLeftTopOnScreen[0], downLeftTopOnScreen[1]); // 绘制移动View
					showOrHideCircle(getIndexByTag(v), true);
					showGuideLine(v); // 显示引导线
					timerOfGuideLine(); // 引导线定时隐藏
					v.clearAnimation(); 
					v.setVisibility(INVISIBLE); // 拖动期间隐藏原图标
					break; 
				case MotionEvent.ACTION_MOVE:
					updatePositionOfMoveView(v, event.getRawX(), event.getRawY()); // 更新移动View位置设置
					// The flag in showWaveAnimationOfCurStateImg stops repeated move events from
					// restarting the wave.
					if (isInSideBigStateIcon()) { // 当前状态显示波纹
						showWaveAnimationOfCurStateImg();
					}
					break; 
				case MotionEvent.ACTION_UP:
					// The swap runs before the return animation so the copy that slides back shows
					// the old current state.
					changeStateFunc(v); // 是否需要切换状态
					autoMoveOfMoveView(v, event.getRawX(), event.getRawY(), 300); // 移动View自动还原到初始位置
					break; 
				default:
					break; 
			}
			// Returning true consumes the event so move and up keep arriving for this icon.
			return true;
		}
	};
}
