package com.gracenote.mmid.MobileSDK;

/**
 * Stand-in for the Gracenote MusicID fingerprint result (GNFingerprintResult): a failure (the
 * microphone could not be read), no match (only silence was heard), or the fingerprint string
 * "zc:" + the dominant frequency in Hz of each sounding 250 ms window, comma-separated.
 */
public class GNFingerprintResult {
	static final int OK = 0;
	static final int NO_MATCH = 1;
	static final int FAILURE = 2;

	private final int status;
	private final String fingerprint;

	GNFingerprintResult(int status, String fingerprint) {
		this.status = status;
		this.fingerprint = fingerprint;
	}

	public boolean isFailure() {
		return status == FAILURE;
	}

	public boolean isFingerprintSearchNoMatchStatus() {
		return status == NO_MATCH;
	}

	public String getFingerprintData() {
		return fingerprint;
	}
}
