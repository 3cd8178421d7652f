/*
 * Stand-in for the catalogue endpoints of the app's own server (qtstub.StubServer), served from
 * catalog.json: the China Mobile mall (get_mall_list, get_mall_recom, get_album_list, get_ring_list,
 * hot_search_key, search_query, ring_exact_search, get_chart_list, get_chart_music) and the China
 * Telecom mall (get_ring_mall, get_new_ring, get_music_collection_info, query_free_music,
 * get_ranking_list). Lists page as the app's models expect (1-based cpage, tpage = page count).
 */
package qtstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MallHandler {

	static Object handle(String name, StubServer.Req r) {
		JSONObject b = r.body;
		int cpage = Math.max(1, b.getIntValue("cpage"));
		int size = b.getIntValue("pageSize") > 0 ? b.getIntValue("pageSize") : Catalog.PAGE;
		if (name.equals("get_mall_list.do") || name.equals("get_mall_recom.do")) {
			JSONArray content = new JSONArray();
			JSONObject mall = Catalog.data().getJSONObject("cmMall");
			for (String id : mall.getJSONArray(name.equals("get_mall_list.do") ? "list" : "header").toJavaList(String.class)) {
				JSONObject g = Catalog.group(id);
				content.add(StubServer.obj("id", id, "albumName", g.getString("name"), "singerName", g.getString("singer"),
						"imgUrl", StubServer.url(g.getString("img")), "desc", g.getString("desc"),
						"contentType", g.getIntValue("contentType"), "isAlbum", g.containsKey("albums") ? 0 : 1));
			}
			return own(StubServer.obj("timeStamp", Catalog.timeStamp(), "content", content));
		}
		if (name.equals("get_album_list.do")) {
			JSONObject g = Catalog.group(b.getString("id"));
			if (g == null) {
				return StubServer.obj("error_code", "1001", "error_msg", "no such album list");
			}
			List<String> all = g.containsKey("albums") ? g.getJSONArray("albums").toJavaList(String.class) : new ArrayList<String>();
			JSONArray content = new JSONArray();
			for (String id : Catalog.page(all, cpage, size)) {
				JSONObject a = Catalog.group(id);
				content.add(StubServer.obj("id", id, "albumName", a.getString("name"), "singerName", a.getString("singer"),
						"imgUrl", StubServer.url(a.getString("img")), "desc", a.getString("desc"), "contentType", a.getIntValue("contentType")));
			}
			return own(StubServer.obj("timeStamp", Catalog.timeStamp(), "cpage", cpage, "tpage", Catalog.tpage(all.size(), size), "content", content));
		}
		if (name.equals("get_ring_list.do")) {
			List<String> all = rings(b.getString("id"));
			if (all == null) {
				return StubServer.obj("error_code", "1001", "error_msg", "no such album");
			}
			return own(StubServer.obj("timeStamp", Catalog.timeStamp(), "cpage", cpage, "tpage", Catalog.tpage(all.size(), size),
					"ToneInfo", Catalog.rows(Catalog.page(all, cpage, size))));
		}
		if (name.equals("hot_search_key.do")) {
			JSONArray keys = new JSONArray();
			for (String k : Catalog.list("hotKeys")) {
				keys.add(StubServer.obj("keyName", k));
			}
			return StubServer.obj("result", 1, "timeStamp", Catalog.timeStamp(), "keyInfo", keys);
		}
		if (name.equals("search_query.do")) {
			// China Mobile pages by "cpage", China Telecom by "startNum" (a page number too); the page asked is echoed.
			boolean ct = b.containsKey("startNum");
			int page = Math.max(1, ct ? b.getIntValue("startNum") : cpage);
			JSONArray rows = Catalog.rows(Catalog.page(Catalog.search(b.getString("key")), page, size));
			if (rows.isEmpty()) {
				// No rows (past the last page): a failure, quiet while rows show. An empty success would
				// make the client, which relays out and so asks for the next page, ask again without end.
				return RingHandler.res(RingHandler.NO_RINGS, "没有更多相关彩铃");
			}
			for (int i = 0; i < rows.size(); i++) {
				rows.getJSONObject(i).put("is_search", 1);
				if (Catalog.ring(rows.getJSONObject(i).getString("toneID")).getBooleanValue("searchOnly")) {
					// known through search alone: no listen address nor validity, and a price the client reads as unknown
					rows.getJSONObject(i).remove("tonePreListenAddress");
					rows.getJSONObject(i).remove("toneValidDay");
					rows.getJSONObject(i).put("price", -1);
				}
			}
			JSONObject out = RingHandler.res(RingHandler.SUCCESS, "成功");
			out.put(ct ? "startNum" : "cpage", page);
			out.put("ToneInfo", rows);
			return out;
		}
		if (name.equals("ring_exact_search.do")) {
			String id = Catalog.exact(b.getString("key_tone_name"), b.getString("key_singer_name"));
			JSONArray result = new JSONArray();
			if (id == null) {
				result.add(RingHandler.res(RingHandler.UNKNOWN_RING, "没有找到该彩铃"));
			} else {
				JSONObject ring = Catalog.ring(id);
				JSONObject row = RingHandler.res(RingHandler.SUCCESS, "成功");
				row.putAll(StubServer.obj("toneID", id, "toneName", ring.getString("name"), "singerName", ring.getString("singer"),
						"price", ring.getIntValue("price"), "streamUrl", StubServer.url(ring.getString("listen")), "invalidDate", ring.getString("valid")));
				result.add(row);
			}
			return StubServer.obj("result", result);
		}
		if (name.equals("get_chart_list.do")) {
			JSONArray charts = new JSONArray();
			JSONArray all = Catalog.data().getJSONArray("charts");
			for (int i = 0; i < all.size(); i++) {
				charts.add(StubServer.obj("chartCode", all.getJSONObject(i).getString("code"), "chartName", all.getJSONObject(i).getString("name")));
			}
			JSONObject out = RingHandler.res(RingHandler.SUCCESS, "成功");
			out.put("ChartInfo", charts);
			return out;
		}
		if (name.equals("get_chart_music.do")) {
			String code = b.getString("chartCode");
			JSONObject chart = code == null ? Catalog.data().getJSONArray("charts").getJSONObject(0) : Catalog.chart(code);
			if (chart == null) {
				return StubServer.obj("result", 0);
			}
			List<String> all = chart.getJSONArray("rings").toJavaList(String.class);
			return StubServer.obj("result", 1, "cpage", cpage, "tpage", Catalog.tpage(all.size(), size), "ToneInfo", Catalog.rows(Catalog.page(all, cpage, size)));
		}
		if (name.equals("get_ring_mall.do")) {
			JSONObject mall = Catalog.data().getJSONObject("ctMall");
			long ts = Catalog.timeStamp();
			return StubServer.obj("result", 1, "banner_timeStamp", ts, "banner", ctItems(mall, "banner"),
					"recom_timeStamp", ts, "recommend", ctItems(mall, "recommend"), "choice_timeStamp", ts, "omnibus", ctItems(mall, "omnibus"));
		}
		if (name.equals("get_new_ring.do") || name.equals("query_free_music.do") || name.equals("get_ranking_list.do")
				|| name.equals("get_music_collection_info.do")) {
			List<String> all;
			JSONArray trends = null;
			if (name.equals("get_new_ring.do")) {
				all = Catalog.list("newRings");
			} else if (name.equals("query_free_music.do")) {
				all = Catalog.list("freeRings");
			} else if (name.equals("get_ranking_list.do")) {
				trends = Catalog.data().getJSONArray("ranking");
				all = new ArrayList<String>();
				for (int i = 0; i < trends.size(); i++) {
					all.add(trends.getJSONObject(i).getString("id"));
				}
			} else {
				all = rings(b.getString("musicCollectionId"));
				if (all == null) {
					return StubServer.obj("result", 0);
				}
			}
			// Page 1 asked with the catalogue's own timeStamp: nothing changed since the client's copy.
			if (cpage == 1 && b.getLongValue("timeStamp") == Catalog.timeStamp()) {
				return StubServer.obj("result", 2, "timeStamp", Catalog.timeStamp());
			}
			JSONArray rows = Catalog.rows(Catalog.page(all, cpage, size));
			for (int i = 0; trends != null && i < rows.size(); i++) {
				rows.getJSONObject(i).put("trend", trends.getJSONObject(all.indexOf(rows.getJSONObject(i).getString("toneID"))).getString("trend"));
			}
			return StubServer.obj("result", 1, "cpage", cpage, "tpage", Catalog.tpage(all.size(), size), "timeStamp", Catalog.timeStamp(), "ToneInfo", rows);
		}
		return null;
	}

	/** The rings of a group or chart id, or null for an unknown id. */
	private static List<String> rings(String id) {
		JSONObject g = Catalog.group(id);
		if (g != null) {
			return Catalog.groupRings(g);
		}
		JSONObject c = Catalog.chart(id);
		return c == null ? null : c.getJSONArray("rings").toJavaList(String.class);
	}

	/** The China Mobile mall's own answer form: error_code "0000" and a result object. */
	private static JSONObject own(JSONObject result) {
		return StubServer.obj("error_code", "0000", "result", result);
	}

	private static JSONArray ctItems(JSONObject mall, String section) {
		JSONArray out = new JSONArray();
		for (String id : mall.getJSONArray(section).toJavaList(String.class)) {
			JSONObject g = Catalog.group(id);
			String img = StubServer.url(g.getString("img"));
			JSONObject o = StubServer.obj("id", id, "album_name", g.getString("name"), "album_type", g.getString("type"),
					"descr", g.getString("desc"), "is_type", g.getIntValue("isType"));
			if (section.equals("banner")) {
				o.put("image_url", img.replace(".png", "_banner.png"));
			} else {
				o.put("head_image_url", img);
				o.put("list_image_url", img.replace(".png", "_list.png"));
				if (section.equals("recommend")) {
					o.put("singer_name", g.getString("singer"));
				}
			}
			out.add(o);
		}
		return out;
	}
}
