/*
 * Reports the result of fetching tone info, passing a ToneInfo on success and on failure.
 */
package com.a8.interfaces;

import com.a8.data.ToneInfo;

public interface CallBackOfGetRingInfo {
    public void OnSuccessCallBack(ToneInfo toneInfo);

    public void OnFailCallBack(ToneInfo toneInfo);
}
