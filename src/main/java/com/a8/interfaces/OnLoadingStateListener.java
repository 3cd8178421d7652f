/*
 * Reports whether the loading view is now showing or has been hidden.
 */
package com.a8.interfaces;

public interface OnLoadingStateListener {
    public void onLoadingStateChange(boolean isLoadingViewShowing);
}
