/*
 * A pair of argument-free start and stop notifications.
 */
package com.a8.interfaces;

public interface OnDistinguishBtnListener {
    public void onStart();

    public void onStop();
}
