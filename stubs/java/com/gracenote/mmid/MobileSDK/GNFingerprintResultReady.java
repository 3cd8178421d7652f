package com.gracenote.mmid.MobileSDK;

/**
 * Stand-in for the Gracenote MusicID result callback (GNFingerprintResultReady); the stand-in
 * calls it on the main thread.
 */
public interface GNFingerprintResultReady {
	void GNResultReady(GNFingerprintResult result);
}
