/*
 * Builds full request addresses by joining a replaceable host prefix, a fixed service path and a
 * per-endpoint file name. setUrlHeader changes the prefix for every getter at once, because each
 * getter joins the parts on every call and caches nothing. The .do endpoints all go through the
 * service path, while the help, terms and download pages sit directly under the prefix. Two
 * recognition getters return fixed values that ignore the prefix. A last helper picks a
 * carrier-specific hint string from the SIM's IMSI.
 */
package com.a8.utils;

import android.content.Context;

import com.a8.qingting.R;

public class UrlUtils {

	/**
	 * This is the only part of every address that can change. It is joined with no separator, so a
	 * replacement must end with a slash, as the default does.
	 */
	private static String urlHeader = "http://api.ringtone.example/";
	/**
	 * Despite its name, this is a path segment, not a port number. It sits between the prefix and
	 * each .do endpoint name.
	 */
	private static final String port = "qt_server/";
	/**
	 * Each constant below is only the last part of an address; on its own it is not a usable URL.
	 */
	private static final String upStateUrl = "up_state.do";
	private static final String getStateUrl = "get_state.do";
	private static final String registerUrl = "judge_register.do";
	private static final String upContactUrl = "refer_contants.do";
	private static final String feedBackUrl = "feed_back.do";
	private static final String recomendRingUrl = "recomend_ringtone.do";
	private static final String openRingUrl = "open_ringtone.do";
	private static final String checkOpenRingUrl = "check_open.do";
	private static final String buyRingUrl = "order_ringtone.do";
	private static final String queryRingUrl = "query_user_ringtones.do";
	private static final String setDefRingUrl = "set_default_bell.do";
	private static final String deleteRingUrl = "delete_ringtone.do";
	private static final String userQuitUrl = "user_quit.do";
	private static final String ringMallUrl = "get_ring_mall.do";
	private static final String mallNewRingUrl = "get_new_ring.do";
	private static final String mallRankListUrl = "get_ranking_list.do";
	private static final String mallCollectionInfoUrl = "get_music_collection_info.do";
	private static final String hotSearchKeyUrl = "hot_search_key.do";
	private static final String ringSearchUrl = "search_query.do";
	private static final String mallFreeRingUrl = "query_free_music.do";
	private static final String getPreListenUrl = "get_preListen.do";
	private static final String getRingInfoUrl = "query_music_info.do";
	private static final String presentRingUrl = "present_ringtone.do";
	private static final String ringExactSearch = "ring_exact_search.do";
	private static final String getFriendRingInfo = "get_friend_ring_info.do";
	private static final String recomRandomRingInfo = "get_random_ring_info.do";
	private static final String sendErrorInfo = "send_error_info.do";
	private static final String getCMChartList = "get_chart_list.do";
	private static final String getCMChartMusic = "get_chart_music.do";

	/**
	 * These follow the same pattern as above: each is joined after the prefix and the service
	 * path.
	 */
	private static final String activeUrl = "active.do";
	private static final String getMallRecomUrl = "get_mall_recom.do";
	private static final String getMallListUrl = "get_mall_list.do";
	private static final String getAlbumListUrl = "get_album_list.do";
	private static final String getRingListUrl = "get_ring_list.do";
	private static final String registerUpNumUrl = "register_up_num.do";
	private static final String registerUpIdentiCodeUrl = "register_up_identi_code.do";

	/**
	 * These page names are appended straight to the prefix and skip the service path, as the
	 * getters near the end show.
	 */
	private static final String userTermUrl = "protocols.html";
	private static final String commonTroubleUrl = "help.html";
	private static final String SoftDownUrl = "qingting.jsp";

	/**
	 * A null or empty value is ignored, so the prefix can never be cleared. Any other string is
	 * taken as it is, with no check on its form.
	 */
	public static void setUrlHeader(String newUrlHeader) {
		if (!StringUtils.isEmpty(newUrlHeader)) {
			urlHeader = newUrlHeader;
		}
	}

	public static String getUpStateUrl() {
		// With the default prefix this gives prefix + "qt_server/" + "up_state.do". After
		// setUrlHeader, the next call uses the new prefix.
		String temp = urlHeader + port + upStateUrl;
		return temp;
	}

	public static String getGetStateUrl() {
		String temp = urlHeader + port + getStateUrl;
		return temp;
	}

	public static String getRegisterUrl() {
		String temp = urlHeader + port + registerUrl;
		return temp;
	}

	public static String getUpContactUrl() {
		String temp = urlHeader + port + upContactUrl;
		return temp;
	}

	public static String getFeedBackUrl() {
		String temp = urlHeader + port + feedBackUrl;
		return temp;
	}

	public static String getRecomendRingUrl() {
		String temp = urlHeader + port + recomendRingUrl;
		return temp;
	}

	public static String getOpenRingUrl() {
		String temp = urlHeader + port + openRingUrl;
		return temp;
	}

	public static String getCheckOpenRingUrl() {
		String temp = urlHeader + port + checkOpenRingUrl;
		return temp;
	}

	public static String getBuyRingUrl() {
		String temp = urlHeader + port + buyRingUrl;
		return temp;
	}

	public static String getQueryRingUrl() {
		String temp = urlHeader + port + queryRingUrl;
		return temp;
	}

	public static String getSetDefRingUrl() {
		String temp = urlHeader + port + setDefRingUrl;
		return temp;
	}

	public static String getDeleteRingUrl() {
		String temp = urlHeader + port + deleteRingUrl;
		return temp;
	}

	public static String getUserQuitUrl() {
		String temp = urlHeader + port + userQuitUrl;
		return temp;
	}

	public static String getRingMallUrl() {
		String temp = urlHeader + port + ringMallUrl;
		return temp;
	}

	public static String getMallNewRingUrl() {
		String temp = urlHeader + port + mallNewRingUrl;
		return temp;
	}

	public static String getMallRankListUrl() {
		String temp = urlHeader + port + mallRankListUrl;
		return temp;
	}

	public static String getMallCollectionInfoUrl() {
		String temp = urlHeader + port + mallCollectionInfoUrl;
		return temp;
	}

	public static String getHotSearchKeyUrl() {
		String temp = urlHeader + port + hotSearchKeyUrl;
		return temp;
	}

	public static String getRingSearchUrl() {
		String temp = urlHeader + port + ringSearchUrl;
		return temp;
	}

	public static String getMallFreeRingUrl() {
		String temp = urlHeader + port + mallFreeRingUrl;
		return temp;
	}

	/**
	 * Returns the joined address, not the bare field of the same name that it appends.
	 */
	public static String getPreListenUrl() {
		return urlHeader + port + getPreListenUrl;
	}

	public static String getGetRingInfoUrl() {
		return urlHeader + port + getRingInfoUrl;
	}

	public static String getPresentRingUrl() {
		return urlHeader + port + presentRingUrl;
	}

	public static String getRingExactSearch() {
		return urlHeader + port + ringExactSearch;
	}

	public static String getGetFriendRingInfo() {
		return urlHeader + port + getFriendRingInfo;
	}

	public static String getRecomRandomRingInfo() {
		return urlHeader + port + recomRandomRingInfo;
	}

	public static String getSendErrorInfo() {
		return urlHeader + port + sendErrorInfo;
	}

	public static String getGetCMChartList() {
		return urlHeader + port + getCMChartList;
	}

	public static String getGetCMChartMusic() {
		return urlHeader + port + getCMChartMusic;
	}

	/**
	 * These getters follow the same prefix + service path + name rule as the earlier ones.
	 */
	public static String getActiveUrl() {
		String temp = urlHeader + port + activeUrl;
		return temp;
	}

	public static String getGetMallRecomUrl() {
		String temp = urlHeader + port + getMallRecomUrl;
		return temp;
	}

	public static String getGetMallListUrl() {
		String temp = urlHeader + port + getMallListUrl;
		return temp;
	}

	public static String getGetAlbumListUrl() {
		String temp = urlHeader + port + getAlbumListUrl;
		return temp;
	}

	public static String getGetRingListUrl() {
		String temp = urlHeader + port + getRingListUrl;
		return temp;
	}

	public static String getRegisterUpNumUrl() {
		String temp = urlHeader + port + registerUpNumUrl;
		return temp;
	}

	public static String getRegisterUpIdentiCodeUrl() {
		String temp = urlHeader + port + registerUpIdentiCodeUrl;
		return temp;
	}

	/**
	 * The address is a fixed string that does not use the prefix, so setUrlHeader has no effect on
	 * it.
	 */
	public static String getDistinguishMusicUrl() {
		String url = "http://gracenote.duomi.com/api/gracenote/recognition?lc=YOUR_LC_KEY";
		return url;
	}

	/**
	 * This is also a fixed value, independent of the prefix.
	 */
	public static String getGNId_Tag() {
		return "YOUR_GRACENOTE_CLIENT_ID";
	}

	public static String getUserTermUrl() {
		// There is no service path here: the result is the prefix followed directly by the page
		// name.
		String temp = urlHeader + userTermUrl;
		return temp;
	}

	public static String getCommonTroubleUrl() {
		String temp = urlHeader + commonTroubleUrl;
		return temp;
	}

	public static String getSoftDownUrl() {
		return urlHeader + SoftDownUrl;
	}

	// 根据运营商来获取开通彩铃提示
	public static String getOpenColorRingHint(Context context) {
		// Stays empty when the context is null or the IMSI matches none of the three carrier
		// checks, so callers get an empty hint rather than null.
		String str = "";
		if (context != null) {
			// The checks run in the order isChinaMobile, isChinaUnicom, isChinaTel, and the IMSI
			// is read again for each one. The first match picks the string resource.
			if (Utils.isChinaMobile(Utils.getImsi(context))) {
				str = context.getString(R.string.m_openColorRing);
			} else if (Utils.isChinaUnicom(Utils.getImsi(context))) {
				str = context.getString(R.string.u_openColorRing);
			} else if (Utils.isChinaTel(Utils.getImsi(context))) {
				str = context.getString(R.string.t_openColorRing);
			}
		}
		return str;
	}

}
