/*
 * Declares a single no-argument callback, raised through OnInvite.
 */
package com.a8.interfaces;

public interface OnInviteListener {
    public void OnInvite();
}
