package com.a8.view;

import android.view.LayoutInflater;
import android.view.View;

public class ViewFactory {
	
	/**
	 * 
	 * @param inflater
	 * @param resid
	 *            r.layout.id
	 * @return the inflated view, or null if inflating fails
	 */
	public static View getView(LayoutInflater inflater, int resid) {
		// Any exception from inflating gives null, so callers must check the result.
		View tempView = null;
		try {
			tempView = inflater.inflate(resid, null);
		} catch (Exception ex) {
			// 加载失败时返回 null
		}
		return tempView;
	}
}
