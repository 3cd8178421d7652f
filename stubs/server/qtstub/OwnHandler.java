/*
 * Stand-in for the app's own account endpoints (qtstub.StubServer): active, judge_register,
 * register_up_num, register_up_identi_code (sign-in by number and a logged 4-digit code; sign-in by
 * SMS goes through POST stub/sms), user_quit, send_error_info, feed_back, up_state, get_state and
 * refer_contants. Answers in the forms that the app's models parse: {"result":1} / error_code.
 */
package qtstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qtstub.Store.User;

class OwnHandler {

	static final String OWN_SUCCESS = "0000", CODE_INVALID = "200103", CODE_NUM_MISMATCHING = "200104";

	static Object handle(String name, StubServer.Req r) {
		Store st = StubServer.store;
		User u = st.user(r.imsi());
		JSONObject ok = StubServer.obj("result", 1);
		if (name.equals("active.do")) {
			st.log("active", u.imsi + " " + r.head.getString("imei") + " " + r.head.getString("version"));
			return ok;
		}
		if (name.equals("judge_register.do")) {
			if (u.registered) {
				return StubServer.obj("result", 1, "phone", u.phone);
			}
			JSONObject reg = Catalog.data().getJSONObject("register");
			JSONObject way = reg.getJSONObject(Store.carrier(u.imsi).isEmpty() ? "cm" : Store.carrier(u.imsi));
			return StubServer.obj("result", 0, "msgNum", way.getString("msgNum"), "prefix", way.getString("prefix"),
					"firstRegisterWay", reg.getIntValue("firstRegisterWay"));
		}
		if (name.equals("register_up_num.do")) {
			String num = Store.norm(r.s("num"));
			if (!num.matches("\\d{11}")) {
				return StubServer.obj("result", 0);
			}
			Map<String, String> codes = st.regCodes.get(u.imsi);
			if (codes == null) {
				codes = new HashMap<String, String>();
				st.regCodes.put(u.imsi, codes);
			}
			codes.put(num, st.code("register", num));
			return ok;
		}
		if (name.equals("register_up_identi_code.do")) {
			String num = Store.norm(r.s("num")), code = r.s("code");
			Map<String, String> codes = st.regCodes.get(u.imsi);
			if (codes == null || code == null || !codes.containsValue(code)) {
				return StubServer.obj("error_code", CODE_INVALID);
			}
			if (!code.equals(codes.get(num))) {
				return StubServer.obj("error_code", CODE_NUM_MISMATCHING);
			}
			codes.remove(num);
			register(u, num);
			return StubServer.obj("error_code", OWN_SUCCESS);
		}
		if (name.equals("user_quit.do")) {
			st.log("quit", u.imsi + " " + u.phone + " " + r.s("useTime"));
			return ok;
		}
		if (name.equals("send_error_info.do")) {
			st.log("error", u.imsi + " " + r.s("error") + " " + r.s("phone") + " " + r.s("manufa") + " " + r.s("time"));
			return ok;
		}
		if (name.equals("feed_back.do")) {
			String text = r.s("content");
			if (text == null || text.trim().isEmpty()) {
				return StubServer.obj("result", 0);
			}
			st.log("feedback", u.imsi + " " + u.phone + " " + text);
			return ok;
		}
		if (name.equals("up_state.do")) {
			int state = StubServer.intOf(r.body.get("state"), -1);
			if (state < 0 || state >= Catalog.data().getJSONArray("states").size()) {
				return StubServer.obj("result", 0);
			}
			long ct = r.body.getLongValue("continue_time");
			u.state = state;
			u.until = state != 0 && ct > 0 ? System.currentTimeMillis() + ct * 1000 : -1;
			u.stateRing = r.s("music_id");
			String def = r.s("def_music_id");
			if (def != null && u.rings.contains(def)) {
				u.defaultRing = def;
			}
			st.log("state", u.imsi + " " + u.phone + " " + state + " " + ct + " " + u.stateRing);
			// a state push for each user who has this number among the uploaded contacts
			for (User f : st.users.values()) {
				if (f != u && f.registered && u.phone != null && f.contacts.contains(u.phone)) {
					st.push.add(StubServer.obj("to", f.imsi, "title", "轻听", "message",
							StubServer.obj("phone", u.phone, "state", state, "continue_time", ct).toJSONString()));
				}
			}
			return ok;
		}
		if (name.equals("get_state.do")) {
			// The caller itself as "owner", then the asked numbers, or else the uploaded contacts that are users.
			JSONArray content = new JSONArray();
			content.add(StubServer.obj("phone", "owner", "status", u.state(), "continue_time", u.continueTime()));
			JSONArray asked = StubServer.phones(r.body, "phone");
			for (Object p : asked.isEmpty() ? u.contacts : asked) {
				User f = st.byPhone((String) p);
				if (f != null && f != u) {
					content.add(StubServer.obj("phone", f.phone, "status", f.state(), "continue_time", f.continueTime()));
				}
			}
			return StubServer.obj("result", 1, "content", content);
		}
		if (name.equals("refer_contants.do")) {
			JSONArray items = r.body.getJSONArray("phones");
			if ("1".equals(r.s("all_phones"))) {
				u.contacts.clear();
			}
			for (int i = 0; items != null && i < items.size(); i++) {
				JSONObject o = items.getJSONObject(i);
				if (o.getString("old_phone_num") != null) {
					u.contacts.remove(Store.norm(o.getString("old_phone_num")));
				}
				if (o.getString("new_phone_num") != null) {
					u.contacts.add(Store.norm(o.getString("new_phone_num")));
				}
			}
			st.log("contacts", u.imsi + " " + u.phone + " " + u.contacts);
			return ok;
		}
		return null;
	}

	/** Gives the number to this SIM's user; another SIM that had it loses it. */
	static void register(User u, String phone) {
		for (User o : StubServer.store.users.values()) {
			if (o != u && phone.equals(o.phone)) {
				o.registered = false;
				o.phone = null;
			}
		}
		u.phone = phone;
		u.registered = true;
		StubServer.store.log("register", u.imsi + " " + phone);
	}
}
