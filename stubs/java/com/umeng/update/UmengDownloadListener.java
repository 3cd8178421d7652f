package com.umeng.update;

/**
 * Stand-in for the Umeng self-update SDK's download callback. The stand-in downloads nothing, so
 * it is kept but never called.
 */
public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
