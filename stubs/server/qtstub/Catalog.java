/*
 * The stand-in server's catalogue (qtstub.StubServer), read once from catalog.json on the class path:
 * rings, albums and collections ("groups"), mall lists, charts, hot keys, recommendations and the
 * tracks that song recognition matches. Builds the rows the app parses, pages lists and searches.
 */
package qtstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Catalog {

	/** Page size of the lists whose request names none. */
	static final int PAGE = 6;

	private static JSONObject data;

	static synchronized JSONObject data() {
		if (data == null) {
			try {
				InputStream in = Catalog.class.getResourceAsStream("catalog.json");
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bo.write(buf, 0, n);
				}
				in.close();
				data = JSON.parseObject(new String(bo.toByteArray(), "UTF-8"));
			} catch (Exception e) {
				throw new IllegalStateException("qtstub/catalog.json not on the class path", e);
			}
		}
		return data;
	}

	static long timeStamp() {
		return data().getLongValue("timeStamp");
	}

	static List<String> list(String key) {
		return data().getJSONArray(key).toJavaList(String.class);
	}

	private static JSONObject byKey(String arr, String key, String id) {
		JSONArray a = data().getJSONArray(arr);
		for (int i = 0; id != null && i < a.size(); i++) {
			if (id.equals(a.getJSONObject(i).getString(key))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject ring(String id) {
		return byKey("rings", "id", id);
	}

	static JSONObject group(String id) {
		return byKey("groups", "id", id);
	}

	static JSONObject chart(String code) {
		return byKey("charts", "code", code);
	}

	static List<String> allRings() {
		List<String> out = new ArrayList<String>();
		JSONArray a = data().getJSONArray("rings");
		for (int i = 0; i < a.size(); i++) {
			out.add(a.getJSONObject(i).getString("id"));
		}
		return out;
	}

	/** The rings of a group: its own, or those of the albums it lists. */
	static List<String> groupRings(JSONObject g) {
		Set<String> out = new LinkedHashSet<String>();
		if (g.containsKey("rings")) {
			out.addAll(g.getJSONArray("rings").toJavaList(String.class));
		}
		if (g.containsKey("albums")) {
			for (String a : g.getJSONArray("albums").toJavaList(String.class)) {
				JSONObject child = group(a);
				if (child != null) {
					out.addAll(groupRings(child));
				}
			}
		}
		return new ArrayList<String>(out);
	}

	/** The standard tone row. */
	static JSONObject row(String id) {
		JSONObject r = ring(id);
		return StubServer.obj("toneID", r.getString("id"), "toneName", r.getString("name"), "singerName", r.getString("singer"),
				"price", r.getIntValue("price"), "toneValidDay", r.getString("valid"), "tonePreListenAddress", StubServer.url(r.getString("listen")));
	}

	static JSONArray rows(List<String> ids) {
		JSONArray a = new JSONArray();
		for (String id : ids) {
			if (ring(id) != null) {
				a.add(row(id));
			}
		}
		return a;
	}

	/** Page cpage (1-based; below 1 counts as 1) of the list. */
	static <T> List<T> page(List<T> all, int cpage, int size) {
		int from = (Math.max(cpage, 1) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static int tpage(int n, int size) {
		return Math.max(1, (n + size - 1) / size);
	}

	/** Rings whose name, singer, album or recommended state name holds the key (case ignored). */
	static List<String> search(String key) {
		List<String> out = new ArrayList<String>();
		String k = key == null ? "" : key.trim().toLowerCase();
		if (k.isEmpty()) {
			return out;
		}
		JSONArray states = data().getJSONArray("states");
		JSONObject stateRings = data().getJSONObject("stateRings");
		JSONArray groups = data().getJSONArray("groups");
		for (String id : allRings()) {
			JSONObject r = ring(id);
			boolean hit = r.getString("name").toLowerCase().contains(k) || r.getString("singer").toLowerCase().contains(k);
			for (int s = 0; !hit && s < states.size(); s++) {
				JSONArray in = stateRings.getJSONArray(String.valueOf(s));
				hit = states.getString(s).contains(k) && in != null && in.contains(id);
			}
			for (int g = 0; !hit && g < groups.size(); g++) {
				JSONObject gr = groups.getJSONObject(g);
				hit = gr.getString("name").toLowerCase().contains(k) && gr.containsKey("rings") && gr.getJSONArray("rings").contains(id);
			}
			if (hit) {
				out.add(id);
			}
		}
		return out;
	}

	/** The ring named so (and sung by singer, when one is given), or null. */
	static String exact(String name, String singer) {
		for (String id : allRings()) {
			JSONObject r = ring(id);
			if (name != null && r.getString("name").equalsIgnoreCase(name.trim())
					&& (singer == null || singer.trim().isEmpty() || r.getString("singer").equalsIgnoreCase(singer.trim()))) {
				return id;
			}
		}
		return null;
	}

	/** The track whose toneHz lies within 5% of hz, or null. */
	static JSONObject track(double hz) {
		JSONArray t = data().getJSONArray("tracks");
		for (int i = 0; i < t.size(); i++) {
			double tone = t.getJSONObject(i).getDoubleValue("toneHz");
			if (Math.abs(hz - tone) <= tone * 0.05) {
				return t.getJSONObject(i);
			}
		}
		return null;
	}

	/** The tone a ring's listening file plays: the toneHz of the track of the same title, else one from its id. */
	static int toneOf(String ringId) {
		JSONObject r = ring(ringId);
		JSONArray t = data().getJSONArray("tracks");
		for (int i = 0; r != null && i < t.size(); i++) {
			if (r.getString("name").equals(t.getJSONObject(i).getString("title"))) {
				return t.getJSONObject(i).getIntValue("toneHz");
			}
		}
		return 300 + Math.abs(ringId.hashCode() % 600);
	}
}
