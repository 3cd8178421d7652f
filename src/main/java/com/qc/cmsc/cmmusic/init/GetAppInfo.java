package com.qc.cmsc.cmmusic.init;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * What the SDK init tells the server about the app and the SIM.
 */
public class GetAppInfo {
	private static final String APP_ID = "YOUR_CMCC_APP_ID";
	private static final String SDK_VERSION = "Version_1.0.0_20130218";

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The IMSI as the init sends and stores it: its MD5, in lower-case hex; "" for no IMSI. Never
	 * null, callers compare it with equals.
	 */
	public static String getIMSI(String subscriberId) {
		if (subscriberId == null) {
			return "";
		}
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(subscriberId.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getAppid(Context context) {
		return APP_ID;
	}

	/** The public key of the app's signing certificate, in hex; "" when it cannot be read. */
	public static String getSign(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(info.signatures[0].toByteArray()));
			return toHex(cert.getPublicKey().getEncoded());
		} catch (Exception e) {
			Log.w("SDK_LW_CMM", "no signing key: " + e);
			return "";
		}
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
