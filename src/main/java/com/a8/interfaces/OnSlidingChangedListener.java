/*
 * Two no-argument callbacks, one for each end state of the sliding view.
 */
package com.a8.interfaces;

// 侧滑视图的事件监听，监听其是打开还是关闭
public interface OnSlidingChangedListener {
    public void onOpened();

    public void onClosed();
}
