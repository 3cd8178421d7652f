/*
 * Reports a change in ring-query state as an integer type code.
 */
package com.a8.interfaces;

public interface OnQueryRingsStateListener {
    public void onQueryRingsStateChange(int type);
}
