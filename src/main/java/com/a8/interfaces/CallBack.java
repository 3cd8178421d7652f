/*
 * Declares a single no-argument callback for notifying a listener.
 */
package com.a8.interfaces;

public interface CallBack {
    public void OnCallBack();
}
