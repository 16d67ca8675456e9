/*
 * Stands in for the portal's web backend, which cannot be reached from here: the m.php modules of
 * every host name the app calls, the avatar upload on uc.site.example, the statistics collector
 * (POST /g/c on client.tenddata.com) and the static files (pictures, faces, the release apk from
 * stubs/files/). It listens on port 80 of the address that the hosts file gives its host names
 * (127.0.0.1), keeps its state in memory, starts from stubs/seed.json and computes every answer
 * from that state. See server-api.md.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {
	static final String BASE = "http://www.forum.example/", FILES = "stubs/files/";
	static final Charset GBK = Charset.forName("GBK");
	static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd HH:mm"), IN = new SimpleDateFormat("yyyy-M-d H:m");
	// Kept in the system properties so that every class loader (Robolectric sandbox) sees the same ones.
	static final List<String> FEEDBACKS = shared("stub.portal.feedbacks", Collections.synchronizedList(new ArrayList<String>()));
	static final List<byte[]> STATS = shared("stub.portal.stats", Collections.synchronizedList(new ArrayList<byte[]>()));
	static final AtomicInteger RELEASE = shared("stub.portal.release", new AtomicInteger());
	static boolean started;

	static class User { int id; String name, pw, real, signDay = ""; int[] cr = new int[3]; Set<Integer> fav = new TreeSet<>(), friends = new TreeSet<>(); byte[] avatar; int av; }
	static class Post { int id, uid; long t; String c; boolean read; Post(int id, int uid, long t, String c) { this.id = id; this.uid = uid; this.t = t; this.c = c; } }
	static class Thr { int id, fid, views; boolean top; String title; List<Post> posts = new ArrayList<>(); long last() { return posts.get(posts.size() - 1).t; } }
	static class News { int id, fid; boolean comment; String title, post, from, author, pic, c; long t; List<Post> comments = new ArrayList<>(); }
	static class Msg extends Post { int to; Msg(int id, int from, int to, long t, String c) { super(id, from, t, c); this.to = to; } }
	static class Notice { int uid, author, tid, pid; String title; long t; boolean read; }

	static JSONObject seed;
	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final Map<Integer, String> forums = new LinkedHashMap<>();
	static final List<Thr> threads = new ArrayList<>();
	static final List<News> news = new ArrayList<>();
	static final List<Msg> msgs = new ArrayList<>();
	static final List<Notice> notices = new ArrayList<>();
	static final Map<String, String> faces = new LinkedHashMap<>();
	static final Map<String, Integer> tokens = new HashMap<>(), tickets = new HashMap<>();
	static int nextPost = 1;

	@SuppressWarnings("unchecked")
	static <T> T shared(String key, T fresh) {
		synchronized (System.getProperties()) {
			Object o = System.getProperties().get(key);
			if (o == null) System.getProperties().put(key, o = fresh);
			return (T) o;
		}
	}

	/** Starts the server once; when port 80 is taken, another copy is assumed to run. */
	public static synchronized void start() {
		if (started) return;
		started = true;
		try {
			load();
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.forum.example"), 80), 50);
			s.createContext("/", PortalServer::serve);
			Thread t = new Thread(s::start); // the dispatcher inherits daemon status: it must not keep the JVM alive
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (BindException e) {
			// another copy serves the port
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Offers a newer release (code above the app's versionCode) to the update check. */
	public static void setReleaseCode(int code) { RELEASE.set(code); }
	public static List<String> feedbacks() { return new ArrayList<>(FEEDBACKS); }
	public static List<byte[]> statPackages() { return new ArrayList<>(STATS); }

	// ---------------------------------------------------------------- seed
	static List<JSONObject> expand(JSONArray a) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			int n = o.optInt("count", 0);
			if (n == 0) r.add(o);
			else for (int k = 1; k <= n; k++) r.add(new JSONObject(o.toString().replace("{i}", "" + k)));
		}
		return r;
	}

	static long time(String s) throws Exception { return IN.parse(s).getTime(); }

	static void load() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), UTF_8));
		for (JSONObject o : expand(seed.getJSONArray("users"))) {
			User u = new User();
			u.id = users.size() + 1; u.name = o.getString("name"); u.pw = o.getString("password"); u.real = o.optString("realname");
			for (int i = 0; i < 3; i++) u.cr[i] = o.getJSONArray("credits").getInt(i);
			for (int i = 0; i < o.getJSONArray("favorites").length(); i++) u.fav.add(o.getJSONArray("favorites").getInt(i));
			for (int i = 0; i < o.getJSONArray("friends").length(); i++) u.friends.add(o.getJSONArray("friends").getInt(i));
			users.put(u.id, u);
		}
		JSONArray g = seed.getJSONArray("groups");
		for (int i = 0; i < g.length(); i++)
			for (int k = 0; k < g.getJSONObject(i).getJSONArray("child").length(); k++) {
				JSONObject f = g.getJSONObject(i).getJSONArray("child").getJSONObject(k);
				forums.put(f.getInt("f_id"), f.getString("title"));
			}
		for (JSONObject o : expand(seed.getJSONArray("faces"))) faces.put(o.getString("code"), BASE + "files/" + o.getString("file"));
		for (JSONObject o : expand(seed.getJSONArray("threads"))) {
			Thr t = new Thr();
			t.id = threads.size() + 1; t.fid = o.getInt("f"); t.title = o.getString("title"); t.top = o.optInt("top") == 1; t.views = o.optInt("views");
			threads.add(t);
			for (JSONObject p : expand(o.getJSONArray("posts"))) addPost(t, p.getInt("u"), time(p.getString("t")), p.getString("c"));
		}
		for (JSONObject o : expand(seed.getJSONArray("news"))) {
			News n = new News();
			n.id = news.size() + 1; n.fid = o.getInt("f"); n.title = o.getString("title"); n.post = o.getString("post"); n.from = o.getString("from");
			n.author = o.getString("author"); n.pic = o.optString("pic", null); n.c = o.getString("content"); n.t = time(o.getString("t")); n.comment = o.optInt("comment", 1) == 1;
			for (JSONObject p : expand(o.getJSONArray("comments"))) n.comments.add(0, new Post(0, p.getInt("u"), time(p.getString("t")), p.getString("c")));
			news.add(n);
		}
		for (JSONObject o : expand(seed.getJSONArray("messages"))) {
			Msg x = new Msg(msgs.size() + 1, o.getInt("from"), o.getInt("to"), time(o.getString("t")), o.getString("c"));
			x.read = o.optInt("read") == 1;
			msgs.add(x);
		}
		notices.forEach(n -> n.read = true);
		RELEASE.compareAndSet(0, seed.getJSONObject("release").getInt("code"));
	}

	/** Adds a post; a reply to someone else's thread makes a notice for the starter. */
	static Post addPost(Thr t, int uid, long time, String c) {
		Post p = new Post(nextPost++, uid, time, c);
		t.posts.add(p);
		int starter = t.posts.get(0).uid;
		if (starter != uid) {
			Notice n = new Notice();
			n.uid = starter; n.author = uid; n.tid = t.id; n.pid = p.id; n.title = t.title; n.t = time;
			notices.add(n);
		}
		return p;
	}

	// ---------------------------------------------------------------- HTTP
	static class Fail extends RuntimeException { int code; Fail(int code) { this.code = code; } }

	static void serve(HttpExchange x) {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String path = x.getRequestURI().getRawPath();
			byte[] body = x.getRequestBody().readAllBytes();
			if (path.equals("/g/c")) {
				STATS.add(body);
				out = new byte[0];
			} else if (path.equals("/m.php") || path.equals("/index.php")) {
				Map<String, String> p = new HashMap<>();
				form(x.getRequestURI().getRawQuery(), p, false);
				String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
				if (ct.contains("multipart/")) multipart(body, ct, p);
				else form(new String(body, ISO_8859_1), p, true);
				Object r;
				synchronized (PortalServer.class) {
					r = "rectavatar".equals(p.get("a")) ? avatarUpload(p) : call(String.valueOf(p.get("m")), p, x.getRequestMethod().equals("POST"));
				}
				if (r instanceof String) type = "text/html; charset=utf-8";
				out = r.toString().getBytes(UTF_8);
			} else if (path.startsWith("/avatar/")) {
				User u = users.get(num(path.replaceAll("\\D", ""), 0));
				if (u == null || u.avatar == null) throw new Fail(404);
				out = u.avatar;
				type = "image/jpeg";
			} else if (path.startsWith("/files/") && !path.contains("..")) {
				out = Files.readAllBytes(Paths.get(FILES + path.substring(7)));
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/vnd.android.package-archive";
			} else throw new Fail(404);
		} catch (Fail e) {
			code = e.code;
			out = ("{\"error\":\"" + code + "\"}").getBytes(UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			code = e instanceof java.nio.file.NoSuchFileException ? 404 : 500;
			out = ("{\"error\":\"" + code + "\"}").getBytes(UTF_8);
		}
		try {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			x.getResponseBody().write(out);
		} catch (Exception ignored) {
		}
		x.close();
	}

	/** Percent-decodes the GBK bytes of %XX runs (urlEncodeGB writes spaces as %20); everything else stays as it is. */
	static String gb(String s) {
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
				continue;
			}
			if (b.size() > 0) { sb.append(new String(b.toByteArray(), GBK)); b.reset(); }
			sb.append(c);
		}
		return sb.append(new String(b.toByteArray(), GBK)).toString();
	}

	/** Query (GBK) or form body (form decoding as UTF-8 first, then GBK). */
	static void form(String q, Map<String, String> p, boolean body) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
			if (body) try { k = URLDecoder.decode(k, "UTF-8"); v = URLDecoder.decode(v, "UTF-8"); } catch (Exception ignored) { }
			p.put(gb(k), gb(v));
		}
	}

	static void multipart(byte[] body, String ct, Map<String, String> p) {
		String all = new String(body, ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find()) continue;
			String v = part.substring(h + 4);
			if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
			p.put(m.group(1), gb(new String(v.getBytes(ISO_8859_1), UTF_8)));
		}
	}

	// ---------------------------------------------------------------- helpers
	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	static int num(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }
	static String fmt(long t) { synchronized (DF) { return DF.format(new Date(t)); } }
	static String hex() { return Long.toHexString(new Random().nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime()); }
	static String formhash(String auth) { return Integer.toHexString(("fh" + auth).hashCode()); }
	static String name(int uid) { User u = users.get(uid); return u == null ? "游客" : u.name; }
	static String head(int uid) { User u = users.get(uid); return u == null || u.avatar == null ? BASE + "files/head.png" : BASE + "avatar/" + uid + ".jpg?v=" + u.av; }
	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;"); }
	static String js(String s) { return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("<", "\\x3c"); }
	static JSONObject fail() { return o("error", "1", "msg", "请先登录"); }

	/** The user whose login the auth/uid pair belongs to, or null. */
	static User me(Map<String, String> p) {
		Integer uid = tokens.get(String.valueOf(p.get("auth")));
		return uid != null && String.valueOf(uid).equals(String.valueOf(p.get("uid")).trim()) ? users.get(uid) : null;
	}

	static <T> JSONObject page(List<T> all, int size, Map<String, String> p, Function<T, Object> row) {
		int ap = Math.max(1, (all.size() + size - 1) / size), cp = Math.min(ap, Math.max(1, num(String.valueOf(p.get("page")), 1)));
		JSONArray a = new JSONArray();
		for (T t : all.subList(Math.min(all.size(), (cp - 1) * size), Math.min(all.size(), cp * size))) a.put(row.apply(t));
		return o("apages", ap, "cpages", cp, "lists", a);
	}

	static JSONObject row(Thr t) {
		boolean pic = t.posts.stream().anyMatch(x -> x.c.contains("<img"));
		return o("t_id", t.id, "f_id", t.fid, "title", t.title, "author", name(t.posts.get(0).uid), "time", fmt(t.posts.get(0).t),
				"back", t.posts.size() - 1, "browse", t.views, "ispic", pic ? 1 : 0);
	}

	static List<Thr> threads(java.util.function.Predicate<Thr> f, Comparator<Thr> order) {
		List<Thr> l = new ArrayList<>();
		for (Thr t : threads) if (f.test(t)) l.add(t);
		l.sort(order);
		return l;
	}

	static final Comparator<Thr> LATEST = Comparator.comparingLong((Thr t) -> -t.last()).thenComparingInt(t -> -t.id);
	static JSONObject threadPage(java.util.function.Predicate<Thr> f, Map<String, String> p) { return page(threads(f, LATEST), 20, p, PortalServer::row); }
	static Thr thread(String id) { int i = num(id, 0); return i >= 1 && i <= threads.size() ? threads.get(i - 1) : null; }
	static News article(String id) { int i = num(id, 0); return i >= 1 && i <= news.size() ? news.get(i - 1) : null; }

	// ---------------------------------------------------------------- modules
	static Object call(String m, Map<String, String> p, boolean post) throws Exception {
		User me = me(p);
		String type = String.valueOf(p.get("type"));
		if (m.startsWith("center/") && !m.matches("center/(register|formhash)") && me == null) return fail();
		switch (m) {
		case "upgrade/upgrade": {
			JSONObject r = seed.getJSONObject("release");
			int code = RELEASE.get();
			return o("version", code == r.getInt("code") ? r.getString("version") : "1." + (code - 1), "code", "" + code,
					"content", r.getString("content"), "apkurl", BASE + "files/" + r.getString("apk"));
		}
		case "member/login": {
			for (User u : users.values())
				if (u.name.equals(p.get("username")) && u.pw.equals(p.get("password"))) {
					String auth = hex();
					tokens.put(auth, u.id);
					return o("auth", auth, "username", u.name, "uid", "" + u.id);
				}
			return o("auth", "", "username", "", "uid", "");
		}
		case "center/register": return register(p, post);
		case "center/base": {
			int newMsg = 0, newTx = 0;
			for (Msg x : msgs) if (x.to == me.id && !x.read) newMsg++;
			for (Notice n : notices) if (n.uid == me.id && !n.read) newTx++;
			return o("my_name", me.name, "my_level", me.cr[0] >= 100 ? "中级会员" : me.cr[0] >= 50 ? "注册会员" : "新手上路",
					"my_head", me.avatar == null ? "nopic" : head(me.id), "my_tb", "" + me.cr[0], "my_vw", "" + me.cr[1],
					"my_sign", me.signDay.equals(today()) ? "1" : "0", "my_new_msg", "" + newMsg, "my_new_tx", "" + newTx);
		}
		case "center/sign":
			if (me.signDay.equals(today())) return o("msg", "您今天已经签过到了");
			me.signDay = today();
			me.cr[0]++;
			return o("msg", "签到成功，通宝+1");
		case "center/avatar": {
			String input = hex(), agent = hex();
			tickets.put(input + "|" + agent, me.id);
			return o("input", input, "agent", agent);
		}
		case "center/mythread": return threadPage(t -> t.posts.get(0).uid == me.id, p);
		case "center/myreply": return threadPage(t -> t.posts.subList(1, t.posts.size()).stream().anyMatch(x -> x.uid == me.id), p);
		case "center/myfavorites": return threadPage(t -> me.fav.contains(t.id), p);
		case "center/mybaoliao": return threadPage(t -> t.fid == 3 && t.posts.get(0).uid == me.id, p);
		case "center/pidtopage": {
			Thr t = thread(p.get("ptid"));
			int i = 0;
			while (t != null && i < t.posts.size() && t.posts.get(i).id != num(String.valueOf(p.get("pid")), 0)) i++;
			return o("page", "" + (t == null || i == t.posts.size() ? 1 : i / 10 + 1));
		}
		case "center/myfriend": {
			JSONArray a = new JSONArray();
			for (int f : me.friends) a.put(o("uid", "" + f, "head", head(f), "username", name(f)));
			return o("lists", a);
		}
		case "center/myfriendinfo": {
			User f = users.get(num(String.valueOf(p.get("friendid")), 0));
			if (f == null) return o("error", "1", "msg", "用户不存在");
			return o("username", f.name, "realname", f.real, "extcredits1", "" + f.cr[0], "extcredits2", "" + f.cr[1], "extcredits3", "" + f.cr[2],
					"friends", "" + f.friends.size(), "threads", "" + threads(t -> t.posts.get(0).uid == f.id, LATEST).size());
		}
		case "center/mymsg": {
			Map<Integer, Msg> conv = new LinkedHashMap<>();
			Set<Integer> unread = new HashSet<>();
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Msg x = msgs.get(i);
				if (x.uid != me.id && x.to != me.id) continue;
				int other = x.uid == me.id ? x.to : x.uid;
				conv.putIfAbsent(other, x);
				if (x.to == me.id && !x.read) unread.add(other);
			}
			List<Integer> order = new ArrayList<>(conv.keySet());
			order.sort(Comparator.comparingLong(k -> -conv.get(k).t));
			return page(order, 20, p, k -> o("msgfrom", name(k), "msgfromid", "" + k, "head", head(k), "new", unread.contains(k) ? "1" : "0",
					"content", conv.get(k).c, "dateline", fmt(conv.get(k).t), "daterange", "5"));
		}
		case "center/msgdetail": {
			int to = num(String.valueOf(p.get("touid")), 0), pmid = 0;
			JSONArray a = new JSONArray();
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Msg x = msgs.get(i);
				if (!(x.uid == me.id && x.to == to || x.uid == to && x.to == me.id)) continue;
				if (x.to == me.id) x.read = true;
				pmid = Math.max(pmid, x.id);
				JSONObject row = o("msgfromid", "" + x.uid, "message", esc(x.c));
				Matcher link = Pattern.compile("t_id=(\\d+)").matcher(x.c); // a message naming a thread gets its link list
				if (link.find() && thread(link.group(1)) != null) row.put("redirct", new JSONArray().put(o("title", thread(link.group(1)).title, "type", "thread", "tid", link.group(1))));
				a.put(row);
			}
			return o("pmid", "" + pmid, "lists", a);
		}
		case "center/sendmsg": {
			String text = String.valueOf(p.get("message")).trim();
			User to = users.get(num(String.valueOf(p.get("touid")), 0));
			if (!formhash(p.get("auth")).equals(p.get("formhash")) || text.isEmpty() || to == null || to == me) return o("error", "1");
			msgs.add(new Msg(msgs.size() + 1, me.id, to.id, System.currentTimeMillis(), text));
			return o("error", "0");
		}
		case "center/formhash": return tokens.containsKey(p.get("auth")) ? o("formhash", formhash(p.get("auth"))) : fail();
		case "center/mynotice": {
			List<Notice> l = new ArrayList<>();
			for (Notice n : notices) if (n.uid == me.id) l.add(n);
			l.sort(Comparator.comparingLong((Notice n) -> -n.t).thenComparingInt(n -> -n.pid));
			JSONObject r = page(l, 20, p, n -> o("author", name(n.author), "authorid", "" + n.author,
					"note", esc(name(n.author)) + " 回复了您的帖子 " + esc(n.title), "head", head(n.author), "new", n.read ? "0" : "1",
					"dateline", fmt(n.t), "redirct", new JSONArray().put(o("type", "post", "pid", "" + n.pid, "tid", "" + n.tid))));
			l.forEach(n -> n.read = true);
			return r;
		}
		case "forum/forum": {
			if (!type.equals("hot")) return seed.getJSONArray("groups");
			List<Integer> ids = new ArrayList<>(forums.keySet());
			Map<Integer, Integer> count = new HashMap<>();
			for (Thr t : threads) count.merge(t.fid, t.posts.size(), Integer::sum);
			ids.sort(Comparator.comparingInt(f -> -count.getOrDefault(f, 0)));
			JSONArray a = new JSONArray();
			for (int f : ids) a.put(o("f_id", f, "title", forums.get(f)));
			return a;
		}
		case "forum/thread": {
			if (type.equals("hot")) {
				JSONArray a = new JSONArray();
				threads(t -> true, Comparator.comparingInt((Thr t) -> -t.views)).stream().limit(20).forEach(t -> a.put(row(t)));
				return o("lists", a);
			}
			int f = num(String.valueOf(p.get("f_id")), 0);
			if (type.equals("newest")) return page(threads(t -> t.fid == f, Comparator.comparingLong((Thr t) -> -t.posts.get(0).t).thenComparingInt(t -> -t.id)), 20, p, PortalServer::row);
			boolean top = type.equals("top");
			return threadPage(t -> t.fid == f && (!top || t.top), p);
		}
		case "forum/search": {
			String key = String.valueOf(p.getOrDefault("title", "")).trim();
			int f = num(String.valueOf(p.get("f_id")), 0);
			JSONObject r = threadPage(t -> t.title.contains(key) && (f == 0 || t.fid == f), p);
			return r.put("all", threads(t -> t.title.contains(key) && (f == 0 || t.fid == f), LATEST).size());
		}
		case "forum/view": {
			Thr t = thread(p.get("t_id"));
			if (t == null) return o("error", "1", "msg", "帖子不存在");
			t.views++;
			List<Post> l = new ArrayList<>();
			for (Post x : t.posts) if (!type.equals("landlord") || x.uid == t.posts.get(0).uid) l.add(x);
			if (type.equals("new")) Collections.reverse(l);
			return page(l, 10, p, x -> {
				int floor = t.posts.indexOf(x);
				String c = x.c.replaceAll("<img src='([^']*)'>", "<img class='real' file='$1' src='$1'>"); // BbsPost's page collects class 'real' images by their 'file'
				for (Map.Entry<String, String> e : faces.entrySet()) c = c.replace(e.getKey(), "<img src='" + e.getValue() + "'>");
				return o("floor", floor == 0 ? "楼主" : (floor + 1) + "楼", "author", name(x.uid), "authorid", "" + x.uid, "head", head(x.uid),
						"time", fmt(x.t), "content", c, "id", "" + x.id);
			});
		}
		case "forum/init": {
			if (me == null) return fail();
			JSONArray a = new JSONArray();
			faces.forEach((k, v) -> a.put(o("code", k, "path", v)));
			return o("formhash", formhash(p.get("auth")), "faces", a);
		}
		case "forum/newthread": {
			String title = String.valueOf(p.getOrDefault("title", "")).trim(), c = String.valueOf(p.getOrDefault("content", "")).trim();
			int f = num(String.valueOf(p.get("f_id")), 0);
			if (me == null || !formhash(p.get("auth")).equals(p.get("formhash")) || title.isEmpty() || c.isEmpty() || !forums.containsKey(f)) return o("error", "1");
			Thr t = new Thr();
			t.id = threads.size() + 1; t.fid = f; t.title = title;
			threads.add(t);
			addPost(t, me.id, System.currentTimeMillis(), c);
			return o("error", "0", "t_id", "" + t.id);
		}
		case "forum/reply": {
			Thr t = thread(p.get("t_id"));
			String c = String.valueOf(p.getOrDefault("content", "")).trim();
			if (me == null || t == null || c.isEmpty()) return o("error", "1");
			addPost(t, me.id, System.currentTimeMillis(), c);
			return o("error", "0");
		}
		case "news/section": return seed.getJSONArray("sections");
		case "news/list": {
			int f = num(String.valueOf(p.get("f_id")), 0);
			List<News> l = new ArrayList<>();
			for (News n : news) if (type.equals("head") || f == 0 || n.fid == f) l.add(n);
			l.sort(Comparator.comparingLong((News n) -> -n.t).thenComparingInt(n -> -n.id));
			JSONObject r = page(l, 20, p, n -> o("t_id", n.id, "f_id", n.fid, "title", n.title, "post", n.post, "time", fmt(n.t)));
			if (!type.equals("head")) return r;
			News h = l.stream().filter(n -> n.pic != null).findFirst().orElse(l.get(0));
			return o("apages", r.get("apages"), "cpages", r.get("cpages"), "focus",
					o("head", o("t_id", "" + h.id, "f_id", "" + h.fid, "title", h.title, "pic", h.pic == null ? "" : BASE + "files/" + h.pic), "lists", r.get("lists")));
		}
		case "news/view": {
			News n = article(p.get("t_id"));
			if (n == null) return o("error", "1", "msg", "新闻不存在");
			return o("time", fmt(n.t), "from", n.from, "content", (n.pic == null ? "" : "<img src='" + BASE + "files/" + n.pic + "'><br>") + n.c,
					"author", n.author, "count", n.comments.size(), "iscomment", n.comment ? 1 : 0);
		}
		case "news/commentlist": {
			News n = article(p.get("t_id"));
			return page(n == null ? new ArrayList<Post>() : n.comments, 20, p, x -> o("title", x.c, "author", name(x.uid), "time", fmt(x.t)));
		}
		case "news/comment": {
			News n = article(p.get("t_id"));
			String c = String.valueOf(p.getOrDefault("content", "")).trim();
			if (me == null || n == null || !n.comment || c.isEmpty()) return o("error", "1");
			n.comments.add(0, new Post(0, me.id, System.currentTimeMillis(), c));
			return o("error", "0");
		}
		case "feedback/feedback": {
			String c = String.valueOf(p.getOrDefault("content", "")).trim();
			if (c.isEmpty()) return o("error", "1");
			FEEDBACKS.add(c);
			return o("error", "0");
		}
		case "bmtel/list": {
			StringBuilder b = new StringBuilder("<h3>便民电话</h3><table width='100%'>");
			JSONArray a = seed.getJSONArray("phones");
			for (int i = 0; i < a.length(); i++)
				b.append("<tr><td>").append(esc(a.getJSONArray(i).getString(0))).append("</td><td><a href='tel:").append(esc(a.getJSONArray(i).getString(1)))
						.append("'>").append(esc(a.getJSONArray(i).getString(1))).append("</a></td></tr>");
			return html(b.append("</table>").toString());
		}
		case "huodong/view": {
			JSONObject e = seed.getJSONObject("event");
			return html("<h3>" + esc(e.getString("title")) + "</h3><p>时间：" + fmt(time(e.getString("time"))) + "</p><p>地点：" + esc(e.getString("place"))
					+ "</p><p>" + esc(e.getString("content")) + "</p>");
		}
		default: throw new Fail(404);
		}
	}

	static String today() { return fmt(System.currentTimeMillis()).substring(0, 10); }
	static String html(String body) { return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'></head><body>" + body + "</body></html>"; }

	static String register(Map<String, String> p, boolean post) {
		String formPage = "<h3>注册新用户</h3><form method='post' action='/m.php?m=center/register'>用户名：<input name='username'><br>密码：<input type='password' name='password'><br><input type='submit' value='注册'></form>";
		if (!post) return html(formPage);
		String n = String.valueOf(p.getOrDefault("username", "")).trim(), pw = String.valueOf(p.getOrDefault("password", ""));
		String tip = n.isEmpty() || pw.isEmpty() ? "用户名和密码不能为空" : users.values().stream().anyMatch(u -> u.name.equals(n)) ? "该用户名已被注册" : null;
		if (tip != null) return html(formPage + "<script>window.android.showTx('" + js(tip) + "');</script>");
		User u = new User();
		u.id = users.size() + 1; u.name = n; u.pw = pw; u.real = "";
		users.put(u.id, u);
		return html("<p>注册成功</p><script>window.android.loginSuccess('" + js(n) + "','" + js(pw) + "');</script>");
	}

	static String avatarUpload(Map<String, String> p) {
		Integer uid = tickets.remove(p.get("input") + "|" + p.get("agent"));
		String h = String.valueOf(p.get("avatar1"));
		if (uid == null || !h.matches("([0-9A-Fa-f]{2})+")) throw new Fail(403);
		User u = users.get(uid);
		u.avatar = new byte[h.length() / 2];
		for (int i = 0; i < u.avatar.length; i++) u.avatar[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		u.av++;
		return "<?xml version=\"1.0\" ?><root><face success=\"1\"/></root>";
	}
}
