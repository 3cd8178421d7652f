/*
 * Lifecycle callbacks for a record-then-distinguish run, ending with a success flag and the
 * ToneInfo.
 */
package com.a8.interfaces;

import com.a8.data.ToneInfo;

public interface OnDistinguishRingListener {
    public void onStartedRecord();

    public void onStartedDistinguish();

    public void onStopDistinguish();

    public void onEndDistinguish(boolean distinguished, ToneInfo toneInfo);
}
