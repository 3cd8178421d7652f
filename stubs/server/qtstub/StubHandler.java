/*
 * The stand-in server's other parts (qtstub.StubServer):
 * - stand-in-only endpoints under stub/: latest_version, share, push, sms (an SMS the
 *   phone sent, delivered by the host helper: registration SMS and China Mobile SDK init SMS), and the
 *   test controls paid and log; plus the generated files it links to: stub/media/<ring>.wav, stub/img/<name>.png;
 * - the China Mobile SDK server (/wapServer/checksmsinitreturn, /wapServer/wapinit2) in the XML PullXMLTool reads;
 * - the song recognition service (UrlUtils.getDistinguishMusicUrl's path): fingerprint "zc:hz,hz,..." matched
 *   against the tracks of catalog.json;
 * - the own server's pages protocols.html, help.html and qingting.jsp, written from catalog.json.
 */
package qtstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;


class StubHandler {

	static final String RECOGNITION_PATH = "/api/gracenote/recognition";

	static Object handle(String name, StubServer.Req r) {
		Store st = StubServer.store;
		boolean post = "POST".equals(r.method);
		if (name.equals("latest_version")) {
			if (post && r.form.get("versionName") != null) {
				st.latestVersion.put("versionName", r.form.get("versionName"));
				if (r.form.get("updateLog") != null) {
					st.latestVersion.put("updateLog", r.form.get("updateLog"));
				}
			}
			return st.latestVersion;
		}
		if (name.equals("share") && post) {
			st.log("share", r.form.get("platform") + " " + r.form.get("text"));
			return StubServer.obj("result", 1);
		}
		if (name.equals("push")) {
			if (post) {
				st.push.add(StubServer.obj("title", r.form.get("title"), "message", r.form.get("message")));
				return StubServer.obj("result", 1);
			}
			// the pushes for the polling user (by IMSI), and those for everyone
			JSONArray out = new JSONArray();
			if (Catalog.data().getJSONObject("push").getString("apiKey").equals(r.form.get("apiKey"))) {
				for (Iterator<JSONObject> it = st.push.iterator(); it.hasNext();) {
					JSONObject m = it.next();
					if (m.getString("to") == null || m.getString("to").equals(r.form.get("imsi"))) {
						out.add(m);
						it.remove();
					}
				}
			}
			return out;
		}
		if (name.equals("sms") && post) {
			sms(r.form.get("imsi"), Store.norm(r.form.get("from")), r.form.get("to"), r.form.get("text"));
			return StubServer.obj("result", 1);
		}
		if (name.equals("paid") && post) {
			String phone = r.form.get("phone"), imsi = r.form.get("imsi");
			if (phone != null) {
				st.paidPhones.add(Store.norm(phone));
			}
			if (imsi != null) {
				st.paidImsis.add(imsi);
			}
			st.log("paid", imsi + " " + phone);
			return StubServer.obj("result", 1);
		}
		if (name.equals("log")) {
			String kind = r.form.get("kind");
			if (kind == null) {
				return new JSONObject(new LinkedHashMap<String, Object>(st.logs));
			}
			JSONArray out = new JSONArray();
			if (st.logs.containsKey(kind)) {
				out.addAll(st.logs.get(kind));
			}
			return out;
		}
		if (name.startsWith("media/") && name.endsWith(".wav")) {
			String id = name.substring(6, name.length() - 4);
			return Catalog.ring(id) == null ? null : wav(Catalog.toneOf(id));
		}
		if (name.startsWith("img/") && name.endsWith(".png")) {
			return png(name.substring(4, name.length() - 4));
		}
		return null;
	}

	/** An SMS the phone sent: China Mobile SDK init ("CMO_S=" + token), or registration (prefix + IMSI). */
	static void sms(String imsi, String from, String to, String text) {
		Store st = StubServer.store;
		st.log("sms", imsi + " " + from + " " + to + " " + text);
		if (text == null) {
			return;
		}
		if (text.startsWith("CMO_S=")) {
			st.cmscKnown.add(text.substring(6).trim());
			return;
		}
		JSONObject reg = Catalog.data().getJSONObject("register");
		for (String c : new String[] {"cm", "cu", "ct"}) {
			String prefix = reg.getJSONObject(c).getString("prefix");
			String named = text.substring(Math.min(prefix.length(), text.length())).trim();
			if (text.startsWith(prefix) && !named.isEmpty() && !from.isEmpty()) {
				OwnHandler.register(st.user(named), from);
				return;
			}
		}
	}

	/** The China Mobile SDK server: result 0 once the IMSI token of the Authorization header is known. */
	static String wapServer(String name, StubServer.Req r, String auth) {
		Matcher m = Pattern.compile("IMSI=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
		String token = m.find() ? m.group(1) : "";
		Store st = StubServer.store;
		if (name.equals("wapinit2") && !token.isEmpty()) {
			// The carrier's WAP gateway knows the caller: initialising needs no SMS.
			st.cmscKnown.add(token);
		} else if (!name.equals("checksmsinitreturn")) {
			return null;
		}
		boolean known = st.cmscKnown.contains(token);
		st.log("cmsc", name + " " + token + " " + known);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>" + (known ? "0" : "1")
				+ "</result><resultDesc>" + (known ? "初始化成功" : "未找到初始化记录") + "</resultDesc></response>";
	}

	/** Song recognition: the median of the fingerprint's frequencies against the tracks' toneHz. */
	static JSONObject recognize(StubServer.Req r) {
		List<Double> hz = new ArrayList<Double>();
		String s = r.raw.trim();
		if (s.startsWith("zc:")) {
			for (String v : s.substring(3).split(",")) {
				try {
					hz.add(Double.parseDouble(v.trim()));
				} catch (NumberFormatException e) {
					// not a number: left out
				}
			}
		}
		StubServer.store.log("recognition", s);
		if (hz.isEmpty()) {
			return StubServer.obj("dm_error", 2, "dm_msg", "bad fingerprint");
		}
		Collections.sort(hz);
		int n = hz.size();
		double median = n % 2 == 1 ? hz.get(n / 2) : (hz.get(n / 2 - 1) + hz.get(n / 2)) / 2;
		JSONObject t = Catalog.track(median);
		if (t == null) {
			return StubServer.obj("dm_error", 1, "dm_msg", "no match");
		}
		JSONArray artists = new JSONArray();
		artists.add(StubServer.obj("name", t.getString("artist")));
		JSONArray tracks = new JSONArray();
		tracks.add(StubServer.obj("title", t.getString("title"), "artists", artists));
		return StubServer.obj("dm_error", 0, "tracks", tracks);
	}

	/** protocols.html, help.html and qingting.jsp from the data file's texts. */
	static String page(String name) {
		JSONObject p = Catalog.data().getJSONObject("pages").getJSONObject(name);
		if (p == null) {
			return null;
		}
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>");
		b.append(p.getString("title")).append("</title></head><body><h1>").append(p.getString("title")).append("</h1>");
		for (Object para : p.getJSONArray("paragraphs")) {
			b.append("<p>").append(para).append("</p>");
		}
		if (name.endsWith(".jsp")) {
			b.append("<p>最新版本：").append(StubServer.store.latestVersion.getString("versionName")).append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	/** One second of a sine tone, 8 kHz mono 16-bit WAV. */
	static byte[] wav(int hz) {
		int rate = 8000, n = rate;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		bo.write('R'); bo.write('I'); bo.write('F'); bo.write('F');
		le(bo, 36 + n * 2, 4);
		for (char c : "WAVEfmt ".toCharArray()) {
			bo.write(c);
		}
		le(bo, 16, 4); le(bo, 1, 2); le(bo, 1, 2); le(bo, rate, 4); le(bo, rate * 2, 4); le(bo, 2, 2); le(bo, 16, 2);
		bo.write('d'); bo.write('a'); bo.write('t'); bo.write('a');
		le(bo, n * 2, 4);
		for (int i = 0; i < n; i++) {
			le(bo, (int) (8000 * Math.sin(2 * Math.PI * hz * i / rate)), 2);
		}
		return bo.toByteArray();
	}

	private static void le(ByteArrayOutputStream bo, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			bo.write((v >> (8 * i)) & 0xff);
		}
	}

	/** A 96x96 PNG of one colour taken from the name, with a darker frame. */
	static byte[] png(String name) {
		int w = 96, h = 96, c = name.hashCode() * 0x9E3779B1; // mixed, so that names one letter apart differ in colour
		int red = 80 + (c & 0x7f), green = 80 + ((c >> 8) & 0x7f), blue = 80 + ((c >> 16) & 0x7f);
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, k = 0; y < h; y++) {
			raw[k++] = 0;
			for (int x = 0; x < w; x++) {
				boolean frame = x < 4 || y < 4 || x >= w - 4 || y >= h - 4;
				raw[k++] = (byte) (frame ? red / 2 : red);
				raw[k++] = (byte) (frame ? green / 2 : green);
				raw[k++] = (byte) (frame ? blue / 2 : blue);
			}
		}
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bo);
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			Deflater def = new Deflater();
			def.setInput(raw);
			def.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!def.finished()) {
				z.write(buf, 0, def.deflate(buf));
			}
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return bo.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		out.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
