/*
 * Notifies a listener of a user state change and of a change in the current state time.
 */
package com.a8.interfaces;

public interface OnUserStateListener {
    public void onUserStateChange();

    public void onCurStateTimeChange();
}
