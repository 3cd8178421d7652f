/*
 * Collects shared constants: one HTTP status code and several groups of string result codes, each
 * group marked by its own heading comment. Because the codes are Strings, comparisons must use
 * equals rather than ==, since == only matches when both sides are the same instance.
 */
package com.a8.data;

public class Constants
{
	/**
	 * Kept as an int, unlike the string codes below, so it can be compared directly with numeric
	 * HTTP status values.
	 */
	public static final int HTTP_STATUS_OK = 200;
	public static String TAG = "Constants";

	/**
	 * 铃音接口常量
	 * */
	public static String SUCCESS = "000000"; // 请求成功
	public static String NOT_OPEN_RING = "100100"; // 未开通彩铃
	public static String opened_cm_ring = "301034"; // 已开通了移动的彩铃
	public static String NOT_BIND_NUM = "999017"; // 手机号未绑定
	public static String QUERY_FRIEND_RING_HAVE_NO_RINGS = "999016"; // 好友没有彩铃
	public static String QUERY_FRIEND_RING_NO_OPEN = "301001"; // 未开通彩铃
	public static String QUERY_FRIEND_RING_FRIEND_IS_UNICOM = "000001"; // 查询好友彩铃时好友号码为联通
	public static String QUERY_RING_HAVE_NO_RINGS = "999002"; // 没有可用的彩铃
	public static String THIS_RING_BOUGHT = "302011"; // 已购买过此彩铃
	public static String DELETE_RING_HAVE_NO_RING = "302003"; // 不存在此彩铃
	public static String NOT_THE_SAME_PROVIDER = "3080011"; // 被叫不是移动用户
	/**
	 * Four characters long, not six like SUCCESS, so a check against one of them never matches the
	 * other.
	 */
	public static String OWN_SUCCESS = "0000"; // orderId中的成功标识

	/**
	 * 注册接口常量
	 * */
	public static String REGISTER_MSG_SEND_EEROR = "200101"; // 短信网关发送失败
	public static String REGISTER_SERVICE_EEROR = "200102"; // 因服务问题,注册失败
	public static String REGISTER_CODE_INVALID = "200103"; // 验证码失效
	public static String REGISTER_CODE_NUM_MISMATCHING = "200104"; // 前后两次验证手机号码不一致

	/**
	 * 多米接口常量
	 * */
	public static String DISTIRING_INIT_EEROR = "200201";
	public static String DISTIRING_DISTI_EEROR = "200202";
	public static String DISTIRING_DUOMI_LINK_EEROR = "200203";
	public static String DISTIRING_DUOMI_DATA_EEROR = "200204";

}
