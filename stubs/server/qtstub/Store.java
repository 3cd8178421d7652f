/*
 * In-memory state of the stand-in server (qtstub.StubServer): users by IMSI (registered number, state,
 * uploaded contacts, colour-ring service, ring box, default ring), paid marks set by tests, pending
 * SMS codes, China Mobile SDK init marks, the push queue, the latest version and the logs that
 * GET stub/log returns. Preset users come from catalog.json.
 */
package qtstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Store {

	static class User {
		String imsi, phone, stateRing, defaultRing;
		boolean registered, opened;
		int state;
		long until = -1;
		List<String> rings = new ArrayList<String>();
		Set<String> contacts = new LinkedHashSet<String>();

		/** The state, back to 0 (standard) once its time has run out. */
		int state() {
			if (until > 0 && System.currentTimeMillis() >= until) {
				state = 0;
				until = -1;
				stateRing = null;
			}
			return state;
		}

		/** Seconds left of the state, -1 for none. */
		long continueTime() {
			return state() == 0 || until <= 0 ? -1 : Math.max(0, (until - System.currentTimeMillis()) / 1000);
		}

		/** The ring a caller hears: the state's ring, else the default ring, else the first bought. */
		String currentRing() {
			if (state() != 0 && stateRing != null && rings.contains(stateRing)) {
				return stateRing;
			}
			if (defaultRing != null && rings.contains(defaultRing)) {
				return defaultRing;
			}
			return rings.isEmpty() ? null : rings.get(0);
		}
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Set<String> paidImsis = new HashSet<String>(), paidPhones = new HashSet<String>();
	/** imsi -> (number -> code) of register_up_num.do */
	final Map<String, Map<String, String>> regCodes = new HashMap<String, Map<String, String>>();
	/** imsi + "|" + operation -> code of a Telecom SMS-code round trip */
	final Map<String, String> billCodes = new HashMap<String, String>();
	/** IMSIs (and the SDK's IMSI tokens) whose China Mobile SDK init SMS arrived */
	final Set<String> cmscKnown = new HashSet<String>();
	final List<JSONObject> push = new ArrayList<JSONObject>();
	final Map<String, List<String>> logs = new LinkedHashMap<String, List<String>>();
	final Random random = new Random();
	JSONObject latestVersion;

	Store() {
		latestVersion = Catalog.data().getJSONObject("latestVersion").clone();
		JSONArray preset = Catalog.data().getJSONArray("users");
		for (int i = 0; i < preset.size(); i++) {
			JSONObject o = preset.getJSONObject(i);
			User u = user(o.getString("imsi"));
			u.phone = o.getString("phone");
			u.registered = true;
			u.opened = o.getBooleanValue("opened");
			u.state = o.getIntValue("state");
			long ct = o.getLongValue("continueTime");
			u.until = ct > 0 ? System.currentTimeMillis() + ct * 1000 : -1;
			u.rings.addAll(o.getJSONArray("rings").toJavaList(String.class));
			u.defaultRing = o.getString("defaultRing");
			u.stateRing = o.getString("stateRing");
		}
	}

	User user(String imsi) {
		User u = users.get(imsi);
		if (u == null) {
			u = new User();
			u.imsi = imsi;
			users.put(imsi, u);
		}
		return u;
	}

	/** The registered user with this number, or null. */
	User byPhone(String phone) {
		String n = norm(phone);
		for (User u : users.values()) {
			if (u.registered && n.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	boolean paid(User u) {
		return paidImsis.contains(u.imsi) || (u.phone != null && paidPhones.contains(u.phone));
	}

	void log(String kind, String line) {
		List<String> l = logs.get(kind);
		if (l == null) {
			l = new ArrayList<String>();
			logs.put(kind, l);
		}
		l.add(line);
		if (StubServer.echo) {
			System.out.println("  [" + kind + "] " + line);
		}
	}

	/** A new 4-digit code, logged under kind "code" as "purpose to code". */
	String code(String purpose, String to) {
		String c = String.valueOf(1000 + random.nextInt(9000));
		log("code", purpose + " " + to + " " + c);
		return c;
	}

	/** The number as the phone book matching expects it: no spaces or dashes, no +86 or IP-dial prefix. */
	static String norm(String s) {
		if (s == null) {
			return "";
		}
		s = s.replace(" ", "").replace("-", "");
		if (s.startsWith("+86")) {
			s = s.substring(3);
		}
		String[] ip = {"17951", "12593", "10193", "17911"};
		for (String p : ip) {
			if (s.startsWith(p) && s.length() == p.length() + 11) {
				s = s.substring(p.length());
			}
		}
		return s;
	}

	static String carrier(String imsi) {
		if (imsi == null) {
			return "";
		}
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return "cm";
		}
		if (imsi.startsWith("46001")) {
			return "cu";
		}
		return imsi.startsWith("46003") ? "ct" : "";
	}
}
