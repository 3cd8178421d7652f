package com.qc.cmsc.cmmusic.init;

/**
 * Network modes of the SDK init, as QCNetMode reports them and the init requests send them in
 * netMode="...".
 */
public class Constants {
	public static final String CMWAP = "cmwap";
	public static final String CMNET = "cmnet";
	public static final String WIFI = "wifi";
	public static final String OTHER = "other";
}
