package com.umeng.update;

/**
 * Stand-in for the Umeng self-update SDK's update description: the newer version that the
 * stand-in server announced, and its change log.
 */
public class UpdateResponse {
	public final String version;
	public final String updateLog;

	UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
