/*
 * Reports a play-state change for a named file, with an integer type code.
 */
package com.a8.interfaces;

public interface OnPlayStateListener {
    public void onPlayStateChange(String fileName, int type);
}
