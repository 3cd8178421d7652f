/*
 * Moves a view by fixed pixel deltas while spinning it three full turns about its own center. The
 * constructor stores the raw deltas, initialize resolves them and the center pivot once the view's
 * size is known, and applyTransformation builds each frame's matrix from them.
 */
package com.a8.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PathOutAnim extends Animation {
	public final String TAG = "PathOutAnim";
	
	private float mFromXDelta;
	private float mToXDelta;
	private float mFromYDelta;
	private float mToYDelta;
	private float mPivotX;
	private float mPivotY;
	private float mFromDegrees;
	private float mToDegrees;
	private float mFromXValue = 0.0f;
	private float mToXValue = 0.0f;
	private float mFromYValue = 0.0f;
	private float mToYValue = 0.0f;

	public PathOutAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		mFromDegrees = 0.0f;
		// Three full turns, or 1080 degrees over the run.
		mToDegrees = 360.0f * 3f;
		mFromXValue = fromXDelta;
		mToXValue = toXDelta;
		mFromYValue = fromYDelta;
		mToYValue = toYDelta;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);

		// With ABSOLUTE the value comes back unchanged, so the deltas are plain pixels.
		mFromXDelta = resolveSize(ABSOLUTE, mFromXValue, width, parentWidth);
		mToXDelta = resolveSize(ABSOLUTE, mToXValue, width, parentWidth);
		mFromYDelta = resolveSize(ABSOLUTE, mFromYValue, height, parentHeight);
		mToYDelta = resolveSize(ABSOLUTE, mToYValue, height, parentHeight);
		// Pivot at half the view's own width and height, which is its center.
		mPivotX = resolveSize(RELATIVE_TO_SELF, 0.5f, width, parentWidth);
		mPivotY = resolveSize(RELATIVE_TO_SELF, 0.5f, height, parentHeight);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float dx = mFromXDelta;
		float dy = mFromYDelta;

		// Example: moving from 100 to 0 at interpolatedTime 0.5 gives dx 50 and 540 degrees. An
		// overshooting interpolator pushes the time above 1, so both values briefly pass their
		// ends.
		if(mFromXDelta != mToXDelta) {
			dx = mFromXDelta + ((mToXDelta-mFromXDelta) * interpolatedTime);
		}
		if(mFromYDelta != mToYDelta) {
			dy = mFromYDelta + ((mToYDelta-mFromYDelta) * interpolatedTime);
		}
		
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;

		t.getMatrix().reset();
		
		// Spin around the view's center, then move it along the path
		t.getMatrix().postRotate(degrees, mPivotX, mPivotY);
		t.getMatrix().postTranslate(dx, dy);
	}
}
