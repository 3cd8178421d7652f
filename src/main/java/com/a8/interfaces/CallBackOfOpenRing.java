/*
 * A three-stage callback for an open operation: begin, success and failure.
 */
package com.a8.interfaces;

public interface CallBackOfOpenRing {
    public void OnBeginCallBack();

    public void OnSuccessCallBack();

    public void OnFailCallBack();
}
