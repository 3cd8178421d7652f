package com.a8.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 全局共享的HttpClient（线程安全，连接池）。
 * Built with useSystemProperties(), so the JVM proxy settings (http.proxyHost, http.proxyPort,
 * http.nonProxyHosts) apply. A request that cannot connect, get a pooled connection or read
 * within the time-outs throws, and HttpModel reports that as ERROR_OF_TIMEOUT.
 */
public class CustomerHttpClient {
	private static final int CONNECT_TIMEOUT = 10 * 1000; // 连接超时
	private static final int READ_TIMEOUT = 20 * 1000; // 读取超时
	private static final int MAX_CONNECTIONS = 20;

	private static HttpClient client = null;

	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT)
					.setSocketTimeout(READ_TIMEOUT)
					.build();
			// An own pool, because useSystemProperties() alone sizes the pool from
			// http.maxConnections (5 per route by default). Only plain http is registered: every
			// URL of the app is http, and httpclient's SSL factory does not load next to the
			// older org.apache.http.conn.ssl classes that the Android runtime carries.
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.build());
			manager.setMaxTotal(MAX_CONNECTIONS);
			manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
			client = HttpClients.custom()
					.useSystemProperties()
					.setConnectionManager(manager)
					.setDefaultRequestConfig(config)
					.build();
		}
		return client;
	}
}
