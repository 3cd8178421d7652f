/*
 * Declares a single no-argument callback, invoked through onDeblocking.
 */
package com.a8.interfaces;

public interface OnDeblockingListener {
    public void onDeblocking();
}
