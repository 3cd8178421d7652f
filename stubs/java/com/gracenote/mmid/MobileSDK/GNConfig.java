package com.gracenote.mmid.MobileSDK;

import android.content.Context;

import java.util.Properties;

/**
 * Stand-in for the Gracenote MusicID configuration (com.gracenote.mmid.MobileSDK.GNConfig): holds
 * the client id, the context and the properties the app sets ("debugenabled" = "1" logs each
 * window of the fingerprint).
 */
public class GNConfig {
	final Context context;
	final String clientId;
	private final Properties properties = new Properties();

	private GNConfig(String clientId, Context context) {
		this.clientId = clientId;
		this.context = context;
	}

	public static GNConfig init(String clientId, Context context) {
		if (clientId == null || context == null) {
			throw new IllegalArgumentException("GNConfig.init needs a client id and a context");
		}
		return new GNConfig(clientId, context);
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	String getProperty(String key) {
		return properties.getProperty(key);
	}
}
