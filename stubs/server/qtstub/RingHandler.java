/*
 * Stand-in for the colour-ring endpoints of the app's own server and the carrier billing behind them
 * (qtstub.StubServer): check_open, open_ringtone, order_ringtone, present_ringtone (billing: unpaid
 * until a test's POST stub/paid; Telecom IMSIs get a per-request SMS code, logged as kind "code"),
 * delete_ringtone, set_default_bell, query_user_ringtones, query_music_info, get_preListen,
 * recomend_ringtone, get_random_ring_info, get_friend_ring_info. Answers in the resCode/resMsg form.
 */
package qtstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qtstub.Store.User;

class RingHandler {

	static final String SUCCESS = "000000", NOT_OPEN = "100100", OPENED = "301034", FRIEND_NOT_OPEN = "301001",
			BOUGHT = "302011", NO_SUCH_RING = "302003", NO_RINGS = "999002", FRIEND_NO_RINGS = "999016",
			NOT_BOUND = "999017", WRONG_CODE = "999003", UNKNOWN_RING = "999004", UNPAID = "999999";

	static Object handle(String name, StubServer.Req r) {
		Store st = StubServer.store;
		User u = st.user(r.imsi());
		String id = r.s("music_id");
		if (name.equals("check_open.do")) {
			JSONArray rows = new JSONArray();
			for (Object p : StubServer.phones(r.body, "phone")) {
				User f = st.byPhone((String) p);
				rows.add(f == null ? res(NOT_BOUND, "该号码未注册") : f.opened ? res(SUCCESS, "已开通彩铃") : res(FRIEND_NOT_OPEN, "未开通彩铃"));
				rows.getJSONObject(rows.size() - 1).put("phone", p);
			}
			JSONObject out = u.opened ? res(SUCCESS, "已开通彩铃") : res(NOT_OPEN, "未开通彩铃业务");
			out.put("result", rows);
			return out;
		}
		if (name.equals("open_ringtone.do")) {
			if (u.opened) {
				return res(OPENED, "已开通彩铃业务");
			}
			JSONObject fail = bill(r, u, "open");
			if (fail != null) {
				return fail;
			}
			u.opened = true;
			st.log("open", u.imsi + " " + u.phone);
			return res(SUCCESS, "彩铃业务开通成功");
		}
		if (name.equals("order_ringtone.do")) {
			if (Catalog.ring(id) == null) {
				return res(UNKNOWN_RING, "彩铃不存在");
			}
			if (u.rings.contains(id)) {
				return res(BOUGHT, "已购买过此彩铃");
			}
			if (!u.opened) {
				return res(NOT_OPEN, "未开通彩铃业务");
			}
			JSONObject fail = bill(r, u, "order");
			if (fail != null) {
				return fail;
			}
			u.rings.add(id);
			st.log("order", u.imsi + " " + u.phone + " " + id + " " + Catalog.ring(id).getIntValue("price"));
			return res(SUCCESS, "订购成功");
		}
		if (name.equals("present_ringtone.do")) {
			JSONArray to = StubServer.phones(r.body, "phone");
			JSONObject fail = Catalog.ring(id) == null ? res(UNKNOWN_RING, "彩铃不存在") : bill(r, u, "present");
			JSONArray rows = new JSONArray();
			for (Object p : to) {
				JSONObject row = fail;
				if (fail == null) {
					User f = st.byPhone((String) p);
					if (f != null && !f.rings.contains(id)) {
						f.rings.add(id);
					}
					st.log("present", u.imsi + " " + u.phone + " " + id + " " + Store.norm((String) p));
					row = res(SUCCESS, "赠送成功");
				}
				rows.add(StubServer.obj("phone", p, "resCode", row.getString("resCode"), "resMsg", row.getString("resMsg")));
			}
			return StubServer.obj("result", rows);
		}
		if (name.equals("delete_ringtone.do")) {
			if (!u.rings.remove(id)) {
				return res(NO_SUCH_RING, "不存在此彩铃");
			}
			if (id.equals(u.defaultRing)) {
				u.defaultRing = null;
			}
			return res(SUCCESS, "彩铃删除成功");
		}
		if (name.equals("set_default_bell.do")) {
			if (!u.rings.contains(id)) {
				return res(NO_SUCH_RING, "不存在此彩铃");
			}
			u.defaultRing = id;
			st.log("default", u.imsi + " " + u.phone + " " + id);
			return res(SUCCESS, "默认彩铃设置成功");
		}
		if (name.equals("query_user_ringtones.do")) {
			JSONObject out = !u.opened ? res(NOT_OPEN, "未开通彩铃业务") : u.rings.isEmpty() ? res(NO_RINGS, "没有可用的彩铃") : res(SUCCESS, "成功");
			if (u.opened && u.defaultRing != null && u.rings.contains(u.defaultRing)) {
				out.put("defaultRingtone", StubServer.obj("music_id", u.defaultRing));
			}
			out.put("ToneInfo", u.opened ? Catalog.rows(u.rings) : new JSONArray());
			return out;
		}
		if (name.equals("query_music_info.do")) {
			JSONObject ring = lookup(name, r, id);
			JSONObject out = ring == null ? res(UNKNOWN_RING, "彩铃不存在") : res(SUCCESS, "成功");
			out.put("ToneInfo", ring == null ? new JSONObject() : StubServer.obj("toneValidDay", ring.getString("valid"), "price", ring.getIntValue("price")));
			return out;
		}
		if (name.equals("get_preListen.do")) {
			JSONObject ring = lookup(name, r, id);
			JSONObject out = ring == null ? res(UNKNOWN_RING, "彩铃不存在") : res(SUCCESS, "成功");
			out.put("fileAddress", ring == null ? "" : StubServer.url(ring.getString("listen")));
			return out;
		}
		if (name.equals("recomend_ringtone.do")) {
			int only = StubServer.intOf(r.s("status_id"), -1);
			JSONObject byState = Catalog.data().getJSONObject("stateRings");
			JSONArray content = new JSONArray();
			int n = Catalog.data().getJSONArray("states").size();
			for (int i = 0; i < n && (only < 0 || i <= only); i++) {
				// The client reads group i under the key "i"; groups of other states stay empty objects.
				JSONObject g = new JSONObject();
				if ((only < 0 || only == i) && byState.containsKey(String.valueOf(i))) {
					g.put(String.valueOf(i), Catalog.rows(byState.getJSONArray(String.valueOf(i)).toJavaList(String.class)));
				}
				content.add(g);
			}
			return StubServer.obj("result", 1, "content", content);
		}
		if (name.equals("get_random_ring_info.do")) {
			List<String> pool = new ArrayList<String>(Catalog.list("random"));
			Collections.shuffle(pool, st.random);
			int size = Math.min(pool.size(), Math.max(0, StubServer.intOf(r.s("size"), 10)));
			JSONObject out = res(SUCCESS, "成功");
			out.put("result", Catalog.rows(pool.subList(0, size)));
			return out;
		}
		if (name.equals("get_friend_ring_info.do")) {
			JSONArray rows = new JSONArray();
			for (Object p : StubServer.phones(r.body, "phone")) {
				User f = st.byPhone((String) p);
				String ring = f == null ? null : f.currentRing();
				JSONObject row = f == null ? res(NOT_BOUND, "该号码未注册") : !f.opened ? res(FRIEND_NOT_OPEN, "好友未开通彩铃")
						: ring == null ? res(FRIEND_NO_RINGS, "好友没有彩铃") : res(SUCCESS, "成功");
				row.put("phone", p);
				if (ring != null && f.opened) {
					row.put("ToneInfo", Catalog.rows(Collections.singletonList(ring)));
				}
				rows.add(row);
			}
			return StubServer.obj("result", rows);
		}
		return null;
	}

	/** The ring a detail lookup asks for (logged as kind "lookup"); a searchOnly ring only when asked with is_search 1. */
	private static JSONObject lookup(String name, StubServer.Req r, String id) {
		int isSearch = r.body.getIntValue("is_search");
		StubServer.store.log("lookup", name + " " + id + " " + isSearch);
		JSONObject ring = Catalog.ring(id);
		return ring != null && ring.getBooleanValue("searchOnly") && isSearch != 1 ? null : ring;
	}

	static JSONObject res(String code, String msg) {
		return StubServer.obj("resCode", code, "resMsg", msg);
	}

	/**
	 * Carrier billing: null when the operation may go on, else the answer. A Telecom IMSI's first request
	 * (no randomkey) only makes the SMS code; its second must bring that code. Unpaid users fail.
	 */
	static JSONObject bill(StubServer.Req r, User u, String op) {
		Store st = StubServer.store;
		if ("ct".equals(Store.carrier(u.imsi))) {
			String key = r.s("randomkey");
			if (key == null || key.isEmpty()) {
				st.billCodes.put(u.imsi + "|" + op, st.code(op, u.phone != null ? u.phone : u.imsi));
				return res(SUCCESS, "验证码已发送，请查收短信");
			}
			if (!key.equals(st.billCodes.remove(u.imsi + "|" + op))) {
				return res(WRONG_CODE, "短信验证码错误");
			}
		}
		if (!st.paid(u)) {
			st.log(op, u.imsi + " " + u.phone + " unpaid");
			return res(UNPAID, "账户未付费，操作失败");
		}
		return null;
	}
}
