/*
 * Decides, for each touch event, whether a touch on the recommendation page belongs to one of its
 * horizontally scrolling areas rather than to the sliding menu. On each down it records the start
 * X and asks judge whether the touch hit the banner pager or one of two horizontal scroll views,
 * and whether that area is at its start position. On the first move it fixes the drag direction.
 * isBROAreaShouldUseEvent combines these flags and up clears them, so one instance must see every
 * event of a gesture in order.
 */
package com.a8.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.a8.qingting.R;

public class SlidingMenuUtils {
	
	 String tag = "SlidingMenuUtils";
	// 按下后首次移动的方向
	private final int MOVE_DIRECTION_OF_NO = 0;
	private final int MOVE_DIRECTION_OF_LEFT = 1;
	private final int MOVE_DIRECTION_OF_RIGHT = 2;
	private int moveDirection = MOVE_DIRECTION_OF_NO;
	// 每次按下时在需要菜单屏蔽的区域为true
	private boolean downInShouldReleaseArea = false;
	// 按下区域处于初始位置（未滚动）时为true
	private boolean theAreaNoScroll = false;
	// 按下的X坐标
	private float downX;
	
	public SlidingMenuUtils() {
		
	}
	
	/**
	 * Returns true when the touch is in such an area and the area is already scrolled, or when it
	 * is at its start and the first drag went left; e.g. down at x=100 on banner page 0 then a
	 * move to x=90 gives LEFT and true, while a move to x=110 gives RIGHT and false. On up the
	 * flags are cleared before the check, so the result is false.
	 */
	public boolean isBROAreaShouldUseEvent(Context context, MotionEvent ev, boolean isCloseOfSliding) {
		switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	downInShouldReleaseArea = false;
	        	theAreaNoScroll = false;
	        	moveDirection = MOVE_DIRECTION_OF_NO;
	        	downX = ev.getX();
	        	judge(context, ev, isCloseOfSliding); 
	            break;
	        case MotionEvent.ACTION_UP:
	        	downInShouldReleaseArea = false;
	        	theAreaNoScroll = false;
	        	moveDirection = MOVE_DIRECTION_OF_NO;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	if (downInShouldReleaseArea && theAreaNoScroll && moveDirection == MOVE_DIRECTION_OF_NO) {
	        		// Direction is set once, on the first move with a nonzero change in X; later
	        		// moves keep it.
	        		if (ev.getX() - downX > 0) {
	        			moveDirection = MOVE_DIRECTION_OF_RIGHT;
	        		} else if (ev.getX() - downX < 0) {
	        			moveDirection = MOVE_DIRECTION_OF_LEFT;
	        		}
	        	}
	            break;
	        default:
	            break;
	    }

		if ((downInShouldReleaseArea && theAreaNoScroll && moveDirection == MOVE_DIRECTION_OF_LEFT)
			|| (downInShouldReleaseArea && !theAreaNoScroll)) {
			return true;
		}
		
		return false;
	}
	
	private void judge(Context context, MotionEvent ev, boolean isCloseOfSliding) {
		// context must be an Activity, or the cast throws; nothing is flagged unless the recommend
		// button is selected, the list head is visible and isCloseOfSliding is false.
		Button recomendBtn = (Button) ((Activity) context).findViewById(R.id.recomendBtn);
		if (recomendBtn == null) {
			return;
		}
		
		if (recomendBtn.isSelected()) {
			RelativeLayout recomListHead = (RelativeLayout) ((Activity) context).findViewById(R.id.recomListHead);
			if (recomListHead != null && recomListHead.getVisibility() == View.VISIBLE && !isCloseOfSliding) {
				int[] fatherXY = new int[2];
				// Hit rects are in the head's coordinates, so the touch is shifted by the head's
				// screen position, and the first test keeps only areas whose bottom is not above
				// the screen top; the areas are tried in order banner, recommend, omnibus, and the
				// first hit wins.
				recomListHead.getLocationOnScreen(fatherXY);
				
				ViewPager bannerPages = (ViewPager) ((Activity) context).findViewById(R.id.bannerPages);
				if (bannerPages != null) {
					Rect outRect = new Rect();
					bannerPages.getHitRect(outRect);
					if (fatherXY[1] + outRect.bottom >= 0 && outRect.contains((int)ev.getX() - fatherXY[0], (int)ev.getRawY() - fatherXY[1])) {
						downInShouldReleaseArea = true;
						if (bannerPages.getCurrentItem() == 0) {
							theAreaNoScroll = true;
						} else {
							theAreaNoScroll = false;
						}
						return ;
					}
			        
				}
				
				HorizontalScrollView recommendHS = (HorizontalScrollView) ((Activity) context).findViewById(R.id.recommendHS);
				if (recommendHS != null) {
					Rect outRect = new Rect();
					recommendHS.getHitRect(outRect);
					if (fatherXY[1] + outRect.bottom >= 0 && outRect.contains((int)ev.getX() - fatherXY[0], (int)ev.getRawY() - fatherXY[1])) {
						if (recommendHS.getScrollX() == 0) {
							theAreaNoScroll = true;
						} else {
							theAreaNoScroll = false;
						}
						downInShouldReleaseArea = true;
						return ;
					}
			        
				}
				
				HorizontalScrollView omnibusHS = (HorizontalScrollView) ((Activity) context).findViewById(R.id.omnibusHS);
				if (omnibusHS != null) {
					Rect outRect = new Rect();
					omnibusHS.getHitRect(outRect);
					if (fatherXY[1] + outRect.bottom >= 0 && outRect.contains((int)ev.getX() - fatherXY[0], (int)ev.getRawY() - fatherXY[1])) {
						if (omnibusHS.getScrollX() == 0) {
							theAreaNoScroll = true;
						} else {
							theAreaNoScroll = false;	
						}
						downInShouldReleaseArea = true;	
					}
			        
				}
			}
		}
		
	}
    
}
