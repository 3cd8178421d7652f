/*
 * Drives a fan-out and gather effect for the children of one ViewGroup. The out pass slides each
 * child from the group's center to its own layout spot, and the in pass slides it back to the
 * center and then hides it. The first start call builds the animation lists from the children's
 * positions at that moment, indexed in step with the child order. Animation listeners keep one
 * busy flag per child, and both start methods return early while any flag is set, so a new pass is
 * refused while an earlier one is still reported running.
 */
package com.a8.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class PathAnimation {
	/**
	 * Stagger step in milliseconds, multiplied by a child's slot to form the offset time handed to
	 * the animation builders.
	 */
	private final int DELAY = 50;
	
	private ViewGroup viewgroup;
	/**
	 * Per-child animations: index i belongs to child i as counted when initAnim ran, and the in
	 * list below follows the same order.
	 */
	private ArrayList<Animation> OutAnimList = new ArrayList<Animation>();
	private ArrayList<Animation> InAnimList = new ArrayList<Animation>();
	/**
	 * After the first build this stays true, so child positions are captured only once and the
	 * lists are not rebuilt after later layout changes.
	 */
	private boolean isInitAnim = false;
	/**
	 * Busy flag per child, set in an animation's start callback and cleared in its end callback;
	 * it is empty until initAnim runs.
	 */
	private ArrayList<Boolean> isDuringAnimList = new ArrayList<Boolean>();
	
	/**
	 * A null group leaves viewgroup null, so every start method returns at once and isDuringAni
	 * reports false.
	 */
	public PathAnimation(ViewGroup viewgroup) {
		if(viewgroup == null) {
			return;
		}
		isInitAnim = false;
		this.viewgroup = viewgroup;
	}
	
	/**
	 * Builds one out and one in animation for each child. Before layout, the sizes and positions
	 * read as 0 and every offset would be 0, so this must first run once the group has been laid
	 * out.
	 */
	private void initAnim() {
		if(viewgroup == null) {
    		return;
    	}
		
		if(!isInitAnim) {
			isInitAnim = true;
			
			if(isDuringAnimList == null) {
				isDuringAnimList = new ArrayList<Boolean>();
			}
			else {
				isDuringAnimList.clear();
			}
			// Example: in a group 400 wide, a child at left 50 and 100 wide gives an X offset of
			// 200 - (50 + 50) = 100. The out pass therefore starts that child 100 px to the right,
			// at the center, and ends it at offset 0.
			for(int i=0;i<viewgroup.getChildCount();i++) {
				View itemView = viewgroup.getChildAt(i);
			
				// Offset that puts the child's center on the group's center; the Y term uses the
				// child's width, so it only matches for square children. With 6 children the
				// stagger index i%3 gives starts of 0, 50, 100 ms for each half; a single child
				// has a half of one.
				Animation a1 = getGoOutAnim_EX(viewgroup.getWidth()/2 - (itemView.getLeft() + itemView.getWidth()/2), 0f,
						 viewgroup.getHeight()/2 - (itemView.getTop() + itemView.getWidth()/2), 0f,
						 itemView,
						 (i%Math.max(1, viewgroup.getChildCount()/2))*DELAY);
				OutAnimList.add(a1);
				
				// Same offsets in reverse: the child moves from its own place to the group's
				// center.
				Animation a2 = getGoInAnim_EX(0f, viewgroup.getWidth()/2 - (itemView.getLeft() + itemView.getWidth()/2),
						0f, viewgroup.getHeight()/2 - (itemView.getTop() + itemView.getWidth()/2),
						itemView,
						((viewgroup.getChildCount()-1)-(i%Math.max(1, viewgroup.getChildCount()/2)))*DELAY);
				InAnimList.add(a2);
				
				// One flag per child keeps this list the same length as the two animation lists.
				isDuringAnimList.add(false);
			}
		}
	}
	
	public void startOutAnimation() {
		if(viewgroup == null) {
    		return;
    	}
		
		// Returns early while any child is flagged busy, so repeated calls don't restart a pass
		// midway.
		if(isDuringAni()) {
			return;
		}
		
		// Lazy build on first use; later calls reuse the stored lists.
		initAnim();
		
		for(int i=0;i<viewgroup.getChildCount();i++) {
			// The list index assumes the child order and count are the same as when initAnim ran.
			viewgroup.getChildAt(i).setAnimation(OutAnimList.get(i));
			OutAnimList.get(i).start();
		}
	}
	
	public void startInAnimation() {
		if(viewgroup == null) {
    		return;
    	}
		if(isDuringAni()) {
			return;
		}
		
		initAnim();
		for(int i=0;i<viewgroup.getChildCount();i++) {
			viewgroup.getChildAt(i).setAnimation(InAnimList.get(i));
			InAnimList.get(i).start();
		}
	}
	
	/**
	 * Returns true as soon as any flag is set. Before initAnim the list is empty, so this returns
	 * false.
	 */
	public boolean isDuringAni() {
		if(isDuringAnimList != null) {
			for(int i=0;i<isDuringAnimList.size();i++) {
				if(isDuringAnimList.get(i)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Forces every flag to false without waiting for end callbacks, so the next start call is not
	 * refused.
	 */
	public void resetIsDuringAniFlag() {
		if(isDuringAnimList != null) {
			for(int i=0;i<isDuringAnimList.size(); i++) {
				isDuringAnimList.set(i, false);
			}
		}
	}
	
	/**
	 * Builds a 300 ms PathOutAnim that spins the child while moving it by the given deltas,
	 * delayed by OffsetTime and overshooting at the end. Its listener shows the child and flags it
	 * busy at start, then clears the animation and the flag at the end.
	 */
	private Animation getGoOutAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, final View itemView, int OffsetTime) {
		final float FromX = fromXDelta;
		final float ToX = toXDelta;
		final float FromY = fromYDelta;
		final float ToY = toYDelta;

		Animation a1 = new PathOutAnim(FromX, ToX, FromY, ToY);
		a1.setDuration(300);
		a1.setStartOffset(OffsetTime);
		a1.setInterpolator(new OvershootInterpolator());
		a1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				itemView.setVisibility(View.VISIBLE);
				if(viewgroup != null) {
					if(viewgroup.getChildCount() == 0) {
						return;
					}
					
					// The child's index is found by identity among the current children. The size
					// check skips children added after initAnim built the flag list.
					for(int i=0; i<viewgroup.getChildCount(); i++) {
						if(itemView == viewgroup.getChildAt(i)) {
							if(isDuringAnimList != null) {
								if(i < isDuringAnimList.size()) {
									isDuringAnimList.set(i, true);
								}
							}
							return;
						}
					}
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				itemView.clearAnimation();
				
				if(viewgroup != null) {
					if(viewgroup.getChildCount() == 0) {
						return;
					}
					
					for(int i=0; i<viewgroup.getChildCount(); i++) {
						if(itemView == viewgroup.getChildAt(i)) {
							if(isDuringAnimList != null) {
								if(i < isDuringAnimList.size()) {
									isDuringAnimList.set(i, false);
								}
							}
							return;
						}
					}
				}
			}
		});

		return a1;
	}
	
	/**
	 * Builds a 300 ms translation with fill-after and a mild overshoot at tension 1, and also
	 * starts it on the child as soon as it is built.
	 */
	private Animation getGoOutAnim_EX(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, final View itemView, int OffsetTime) {
		final float FromX = fromXDelta;
		final float ToX = toXDelta;
		final float FromY = fromYDelta;
		final float ToY = toYDelta;

		Animation a1 = new TranslateAnimation(FromX, ToX, FromY, ToY);
		a1.setFillAfter(true);
		a1.setDuration(300);
		a1.setInterpolator(new OvershootInterpolator(1f));
		itemView.startAnimation(a1);
		
		a1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// An in pass can leave children INVISIBLE, so the out pass shows them again as it
				// begins.
				itemView.setVisibility(View.VISIBLE);
				if(viewgroup != null) {
					if(viewgroup.getChildCount() == 0) {
						return;
					}
					
					for(int i=0; i<viewgroup.getChildCount(); i++) {
						if(itemView == viewgroup.getChildAt(i)) {
							if(isDuringAnimList != null) {
								if(i < isDuringAnimList.size()) {
									isDuringAnimList.set(i, true);
								}
							}
							return;
						}
					}
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation drops the fill-after transform. Because the out pass ends
				// at offset 0, the child stays at its layout spot.
				itemView.clearAnimation();
				
				if(viewgroup != null) {
					if(viewgroup.getChildCount() == 0) {
						return;
					}
					
					for(int i=0; i<viewgroup.getChildCount(); i++) {
						if(itemView == viewgroup.getChildAt(i)) {
							if(isDuringAnimList != null) {
								if(i < isDuringAnimList.size()) {
									isDuringAnimList.set(i, false);
								}
							}
							return;
						}
					}
				}
			}
		});

		return a1;
	}

	/**
	 * Two-phase gather: first a 150 ms accelerating spin from 360 to 0 degrees about the child's
	 * center, then, from the spin's end callback, a 200 ms anticipating translation by the given
	 * deltas. The flag is set when the spin starts and cleared only when the translation ends, so
	 * isDuringAni stays true across both phases.
	 */
	private Animation getGoInAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, final View itemView, int OffsetTime) {
		final float FromX = fromXDelta;
		final float ToX = toXDelta;
		final float FromY = fromYDelta;
		final float ToY = toYDelta;

		Animation a1 = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a1.setDuration(150);
		a1.setStartOffset(OffsetTime);
		a1.setInterpolator(new AccelerateInterpolator());
		a1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if(viewgroup != null) {
					if(viewgroup.getChildCount() == 0) {
						return;
					}
					
					for(int i=0; i<viewgroup.getChildCount(); i++) {
						if(itemView == viewgroup.getChildAt(i)) {
							if(isDuringAnimList != null) {
								if(i < isDuringAnimList.size()) {
									isDuringAnimList.set(i, true);
								}
							}
							return;
						}
					}
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(true);
				Animation a2 = new TranslateAnimation(FromX, ToX, FromY, ToY);
				a2.setDuration(200);
				a2.setInterpolator(new AnticipateInterpolator());
				a2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						itemView.clearAnimation();
						// The child is hidden once it reaches the center, and the next out pass
						// makes it visible again.
						itemView.setVisibility(View.INVISIBLE);
						
						if(viewgroup != null) {
							if(viewgroup.getChildCount() == 0) {
								return;
							}
							
							for(int i=0; i<viewgroup.getChildCount(); i++) {
								if(itemView == viewgroup.getChildAt(i)) {
									if(isDuringAnimList != null) {
										if(i < isDuringAnimList.size()) {
											isDuringAnimList.set(i, false);
										}
									}
									return;
								}
							}
						}
					}
				});

				itemView.startAnimation(a2);
			}
		});
		return a1;
	}
	
	/**
	 * Builds a 300 ms translation toward the center with fill-after and the default interpolator.
	 * Unlike the out builder, it is not started here; it runs only when startInAnimation starts
	 * it.
	 */
	private Animation getGoInAnim_EX(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, final View itemView, int OffsetTime) {
		final float FromX = fromXDelta;
		final float ToX = toXDelta;
		final float FromY = fromYDelta;
		final float ToY = toYDelta;

		Animation a1 = new TranslateAnimation(FromX, ToX, FromY, ToY);
		
		a1.setDuration(300);	
		a1.setFillAfter(true);
		a1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if(viewgroup != null) {
					if(viewgroup.getChildCount() == 0) {
						return;
					}
					
					for(int i=0; i<viewgroup.getChildCount(); i++) {
						if(itemView == viewgroup.getChildAt(i)) {
							if(isDuringAnimList != null) {
								if(i < isDuringAnimList.size()) {
									isDuringAnimList.set(i, true);
								}
							}
							return;
						}
					}
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				itemView.clearAnimation();
				// Clearing the animation would snap the child back to its layout spot, so hiding
				// it in the same callback leaves the group looking gathered.
				itemView.setVisibility(View.INVISIBLE);
				
				if(viewgroup != null) {
					if(viewgroup.getChildCount() == 0) {
						return;
					}
					
					for(int i=0; i<viewgroup.getChildCount(); i++) {
						if(itemView == viewgroup.getChildAt(i)) {
							if(isDuringAnimList != null) {
								if(i < isDuringAnimList.size()) {
									isDuringAnimList.set(i, false);
								}
							}
							return;
						}
					}
				}
			}
		});

		return a1;
	}
}
