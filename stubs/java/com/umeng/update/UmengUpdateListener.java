package com.umeng.update;

/**
 * Stand-in for the Umeng self-update SDK's result callback: status 0 update found, 1 none,
 * 2 no network, 3 time-out or server unreachable. Called on the main thread.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
