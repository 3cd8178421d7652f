/*
 * Shows a loading view spinning at constant speed and hides it again. hideLoading clears the
 * animation before setting GONE, so the two calls form a pair. Either call does nothing when given
 * null arguments.
 */
package com.a8.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.a8.qingting.R;

public class ViewUtils {
	// 显示载入的进度条
	public static void showLoading(View loading, Context context) {
		if (loading == null || context == null)
			return;
		loading.setVisibility(View.VISIBLE);
		Animation rotate_rigth = AnimationUtils.loadAnimation(context,
				R.anim.btrote_right);// 获取旋转动画
		LinearInterpolator lir = new LinearInterpolator();// 匀速旋转
		rotate_rigth.setInterpolator(lir);
		loading.startAnimation(rotate_rigth);
	}
	
	// 隐藏载入的进度条
	public static void hideLoading(View loading) {
		if (loading == null)
			return;
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
	}
}
