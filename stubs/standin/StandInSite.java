/*
 * The stand-in for the game's server (fantasy.premierleague.com, m.fantasy.premierleague.com,
 * users.premierleague.com) and for its maker's update page (updates.example), written for this
 * project's tests and start. It is not the real site: it keeps one small league
 * (stubs/league.json, stubs/update.properties), renders only what the app's code reads, applies
 * what the app posts so that the change shows on the next page load, and logs each request.
 * It listens on 127.0.0.1 as an HTTP proxy (CONNECT for https, with the key store that pom.xml
 * makes), so the app keeps its own URLs; start() points the JVM's proxy settings at it.
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;
import org.json.*;

/**
 * Answers HTTP requests from an in-memory league on a loopback proxy port. start() makes one
 * shared instance and reset() loads its JSON and update properties. listen() binds the port and
 * points the JVM proxy properties at it. Each accepted connection gets its own daemon thread in
 * serve(), which turns a CONNECT into a server-side TLS socket, parses the request, logs it in
 * requests and passes it to the synchronized answer(). answer() routes by host and path: GETs
 * render pages from the data, and checked POSTs rewrite a manager's lineup, slots, bank and free
 * transfers.
 */
public class StandInSite {
	public static final String EMAIL = "manager@example.com", PASSWORD = "secret";
	public static final String NEW_EMAIL = "newbie@example.com";
	static final String DIR = System.getProperty("standin.dir", "stubs");
	static final String SITE = "http://fantasy.premierleague.com", POUND = "\u00a3";
	static final String[] TYPES = { "", "Goalkeeper", "Defender", "Midfielder", "Forward" };
	/** The transfers page's elInfo columns. total_points is column 36, the player list's default sort. */
	static final String[] COLS = { "id", "first_name", "second_name", "web_name", "team_id", "element_type_id", "now_cost", "status",
		"in_dreamteam", "news", "event_points", "selected_by_percent", "minutes", "goals_scored", "assists", "clean_sheets", "goals_conceded",
		"own_goals", "penalties_saved", "penalties_missed", "yellow_cards", "red_cards", "saves", "bonus", "ea_index", "form", "dreamteam_count",
		"value_form", "value_season", "points_per_game", "transfers_in", "transfers_out", "transfers_in_event", "transfers_out_event",
		"cost_change_start", "cost_change_start_fall", "total_points", "cost_change_event", "cost_change_event_fall" };
	/** A player's gameweek line, in the order of fixture_history columns 3 to 14. */
	static final String[] STATS = { "Minutes played", "Goals scored", "Assists", "Clean sheets", "Goals conceded", "Own goals",
		"Penalties saved", "Penalties missed", "Yellow cards", "Red cards", "Saves", "Bonus" };
	/** Pitch cells (0-4) that a row of n players fills, centred as the app's grid expects. */
	static final int[][] CELLS = { {}, { 2 }, { 1, 3 }, { 1, 2, 3 }, { 0, 1, 3, 4 }, { 0, 1, 2, 3, 4 } };
	private static StandInSite site;

	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public final Properties update = new Properties();
	public volatile boolean updating;
	private JSONObject data;
	private ServerSocket server;
	private Thread acceptor;
	private SSLContext ssl;
	/** sessionid cookie -> { manager id, csrf token } */
	private final Map<String, String[]> sessions = new HashMap<String, String[]>();
	private final SecureRandom random = new SecureRandom();

	/** Starts the stand-in once and (re)points the JVM's http and https proxy settings at it. */
	public static synchronized StandInSite start() {
		if (site == null) {
			site = new StandInSite();
			site.reset();
		}
		site.listen();
		return site;
	}

	/** A fresh league: reloads league.json and update.properties, clears the log and the updating flag. */
	public synchronized void reset() {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR, "league.json")), StandardCharsets.UTF_8));
			update.clear();
			try (Reader r = new InputStreamReader(new FileInputStream(Paths.get(DIR, "update.properties").toFile()), StandardCharsets.UTF_8)) {
				update.load(r);
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in data in " + DIR + " unreadable", e);
		}
		requests.clear();
		updating = false;
	}

	/** Closes the listening socket: the app then gets connection refused. */
	public synchronized void stop() {
		try {
			if (server != null)
				server.close();
			// the socket is let go only once the accepting thread has left accept()
			if (acceptor != null)
				acceptor.join(5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The live league data. */
	public JSONObject data() {
		return data;
	}

	private synchronized void listen() {
		try {
			if (server == null || server.isClosed()) {
				final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
				server = ss;
				acceptor = new Thread(() -> accept(ss), "stand-in site");
				acceptor.setDaemon(true);
				acceptor.start();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String port = Integer.toString(server.getLocalPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
	}

	private void accept(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				final Socket s = ss.accept();
				if (ss.isClosed()) {
					s.close();
					return;
				}
				Thread t = new Thread(() -> serve(s), "stand-in request");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	// ---------------------------------------------------------------- the proxy and HTTP

	static class Resp {
		int code = 200;
		String type = "text/html", body = "";
		List<String> headers = new ArrayList<String>();

		Resp(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			List<String> head = head(in);
			if (head == null)
				return;
			String[] line = head.get(0).split(" ");
			String scheme = "http";
			if (line[0].equals("CONNECT")) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				SSLSocket tls = (SSLSocket) ssl().getSocketFactory().createSocket(s, line[1].split(":")[0], s.getPort(), true);
				tls.setUseClientMode(false);
				in = tls.getInputStream();
				out = tls.getOutputStream();
				head = head(in);
				if (head == null)
					return;
				line = head.get(0).split(" ");
				scheme = "https";
			}
			Map<String, String> hdr = pairs(head.subList(1, head.size()).toArray(new String[0]), ':');
			String target = line[1], host = hdr.get("host");
			if (target.startsWith("http://")) {
				int slash = target.indexOf('/', 7);
				host = slash < 0 ? target.substring(7) : target.substring(7, slash);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			if (host != null && host.indexOf(':') > 0)
				host = host.substring(0, host.indexOf(':'));
			// The body is read only by Content-Length, so a body sent with chunked transfer
			// coding, which HTTP/1.1 servers must accept, is taken here as empty and its bytes are
			// left unread.
			int len = hdr.containsKey("content-length") ? Integer.parseInt(hdr.get("content-length")) : 0;
			byte[] body = new byte[len];
			for (int n = 0, r; n < len; n += r)
				if ((r = in.read(body, n, len - n)) < 0)
					return;
			String text = new String(body, StandardCharsets.UTF_8);
			requests.add(line[0] + " " + scheme + "://" + host + target + (text.isEmpty() ? "" : " " + text));
			Resp r;
			try {
				r = answer(line[0], host, target, text, pairs(hdr.containsKey("cookie") ? hdr.get("cookie").split(";") : new String[0], '='));
			} catch (Exception e) {
				r = new Resp(400, page("Bad request", "<p>" + esc(String.valueOf(e.getMessage())) + "</p>"));
			}
			byte[] b = r.body.getBytes(StandardCharsets.UTF_8);
			StringBuilder h = new StringBuilder("HTTP/1.1 " + r.code + " " + reason(r.code) + "\r\n");
			h.append("Content-Type: ").append(r.type).append("; charset=utf-8\r\n");
			for (String x : r.headers)
				h.append(x).append("\r\n");
			// Each response closes the connection, so a client that reuses connections, as
			// HTTP/1.1 does by default, needs a new connection, and here a new thread, for every
			// request.
			h.append("Content-Length: ").append(b.length).append("\r\nConnection: close\r\n\r\n");
			out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(b);
			out.flush();
		} catch (Exception e) {
			// the client went away, or did not speak HTTP
		}
	}

	/** The request line and header lines, up to the blank line; null when the stream ends first. */
	private static List<String> head(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c, last = 0;
		while (last != 0x0d0a0d0a) {
			if ((c = in.read()) < 0)
				return null;
			b.write(c);
			last = last << 8 | c;
		}
		List<String> lines = new ArrayList<String>();
		for (String l : new String(b.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n"))
			if (!l.isEmpty())
				lines.add(l);
		return lines.isEmpty() ? null : lines;
	}

	private synchronized SSLContext ssl() throws Exception {
		if (ssl == null) {
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/site.p12"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			ssl = c;
		}
		return ssl;
	}

	static String reason(int code) {
		return code == 200 ? "OK" : code == 302 ? "Found" : code == 403 ? "Forbidden" : code == 404 ? "Not Found" : "Bad Request";
	}

	/** "name: value" header lines (names lower-cased) or "name=value" cookies. */
	static Map<String, String> pairs(String[] items, char sep) {
		Map<String, String> m = new HashMap<String, String>();
		for (String h : items) {
			int i = h.indexOf(sep);
			if (i > 0)
				m.put(sep == ':' ? h.substring(0, i).trim().toLowerCase(Locale.US) : h.substring(0, i).trim(), h.substring(i + 1).trim());
		}
		return m;
	}

	static Map<String, List<String>> params(String s) {
		Map<String, List<String>> m = new LinkedHashMap<String, List<String>>();
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int e = kv.indexOf('=');
			String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
			m.computeIfAbsent(k, x -> new ArrayList<String>()).add(e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static String one(Map<String, List<String>> m, String key) {
		List<String> l = m.get(key);
		return l == null ? null : l.get(0);
	}

	static Resp redirect(String to) {
		Resp r = new Resp(302, page("Moved", "<a href=\"" + esc(to) + "\">" + esc(to) + "</a>"));
		r.headers.add("Location: " + to);
		return r;
	}

	// ---------------------------------------------------------------- routes

	private static final Pattern ENTRY = Pattern.compile("/entry/(\\d+)/event-history/(\\d+)/?"), ELEMENT = Pattern.compile("/web/api/elements/(\\d+)/?"),
			STANDINGS = Pattern.compile("/my-leagues/(\\d+)/standings/?"), FIXTURES = Pattern.compile("/fixtures/(\\d+)/?"),
			SCOUT = Pattern.compile("/the-scout/(article-(\\d+)/?)?");

	synchronized Resp answer(String method, String host, String target, String body, Map<String, String> cookies) throws JSONException {
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, List<String>> query = params(q < 0 ? "" : target.substring(q + 1)), form = params(body);
		String[] session = sessions.get(cookies.get("sessionid"));
		JSONObject m = session == null ? null : find("managers", Integer.parseInt(session[0]));
		boolean post = method.equals("POST"), mobile = "m.fantasy.premierleague.com".equals(host);
		boolean valid = m != null && form.containsKey("csrfmiddlewaretoken") && one(form, "csrfmiddlewaretoken").equals(cookies.get("csrftoken"));
		Matcher x;
		if ("updates.example".equals(host) && path.equals("/"))
			return new Resp(200, page("Updates", "<div class=\"adfreeversion\">" + esc(update.getProperty("version", "")) + "</div><div class=\"adfreebanned\">"
					+ esc(update.getProperty("banned", "")) + "</div><div class=\"adfreemsg\">" + esc(update.getProperty("msg", ""))
					+ "</div><div class=\"adfreesite\">" + esc(update.getProperty("site", "")) + "</div>"));
		if ("users.premierleague.com".equals(host) && path.equals("/PremierUser/redirectLogin"))
			return login(post ? form : query);
		if (!mobile && !"fantasy.premierleague.com".equals(host))
			return notFound();
		if (path.equals("/") && !post)
			return new Resp(200, page("Fantasy Premier League", "<h1>Fantasy Premier League</h1>"
					+ (query.containsKey("fail") ? "<p class=\"ismError\">Your e-mail address or password is wrong.</p>" : "<p>Log in to pick your team.</p>")));
		if (post && updating)
			return new Resp(200, page("Fantasy Premier League", "<p>The game is being updated.</p>"));
		if (post && (path.equals("/my-team/") || path.equals("/transfers/confirm/") && !mobile))
			return !valid ? new Resp(403, page("Forbidden", "<p>CSRF verification failed.</p>")) : path.equals("/my-team/") ? saveTeam(m, form) : confirm(m, form);
		if (path.equals("/my-team/") && !post)
			return m == null ? redirect(SITE + "/") : new Resp(200, myTeam(m, session[1]));
		if (path.equals("/transfers/") && !post)
			return m == null || !m.has("slots") ? redirect(SITE + "/") : new Resp(200, mobile ? mobileTransfers(m) : transfers(m));
		if (post)
			return notFound();
		if (!mobile && (x = ENTRY.matcher(path)).matches()) {
			JSONObject e = find("managers", Integer.parseInt(x.group(1)));
			return e == null || entry(e, Integer.parseInt(x.group(2))) == null ? notFound() : new Resp(200, pointsPage(e, Integer.parseInt(x.group(2))));
		}
		if (!mobile && (x = ELEMENT.matcher(path)).matches() && player(Integer.parseInt(x.group(1))) != null) {
			Resp r = new Resp(200, element(player(Integer.parseInt(x.group(1)))).toString());
			r.type = "application/json";
			return r;
		}
		if (mobile && (x = STANDINGS.matcher(path)).matches())
			return find("leagues", Integer.parseInt(x.group(1))) == null ? notFound() : new Resp(200, standings(Integer.parseInt(x.group(1))));
		if (mobile && (x = FIXTURES.matcher(path)).matches()) {
			int gw = Integer.parseInt(x.group(1));
			return gw < 1 || gw > gameweeks().length() ? notFound() : new Resp(200, fixtures(gw));
		}
		if (!mobile && path.equals("/rules/"))
			return new Resp(200, rules());
		if (!mobile && (x = SCOUT.matcher(path)).matches()) {
			int a = x.group(2) == null ? 0 : Integer.parseInt(x.group(2));
			return a > data.getJSONArray("scout").length() ? notFound() : new Resp(200, scout(a));
		}
		return notFound();
	}

	static Resp notFound() {
		return new Resp(404, page("Not found", "<h1>Page not found</h1>"));
	}

	/** Right account: a new session and its cookies, then on to success; wrong: on to fail. */
	Resp login(Map<String, List<String>> q) throws JSONException {
		JSONArray ms = data.getJSONArray("managers");
		for (int i = 0; i < ms.length(); i++) {
			JSONObject m = ms.getJSONObject(i);
			if (m.has("email") && m.getString("email").equalsIgnoreCase(String.valueOf(one(q, "email")))
					&& m.getString("password").equals(one(q, "password"))) {
				String sid = token(), csrf = token();
				sessions.put(sid, new String[] { Integer.toString(m.getInt("id")), csrf });
				Resp r = redirect(String.valueOf(one(q, "success")));
				r.headers.add("Set-Cookie: pluser=" + m.getInt("id") + "; Domain=.premierleague.com; Path=/");
				r.headers.add("Set-Cookie: sessionid=" + sid + "; Domain=.premierleague.com; Path=/");
				r.headers.add("Set-Cookie: csrftoken=" + csrf + "; Domain=.premierleague.com; Path=/");
				return r;
			}
		}
		return redirect(String.valueOf(one(q, "fail")));
	}

	String token() {
		return String.format("%032x", new java.math.BigInteger(128, random));
	}

	// ---------------------------------------------------------------- posts

	/** captain, vice_captain and 11 picks (formset ids) set the lineup; sub_13..sub_15 order the outfield bench. */
	Resp saveTeam(JSONObject m, Map<String, List<String>> f) throws JSONException {
		JSONArray lineup = m.getJSONArray("lineup");
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < 15; i++)
			order.add(lineup.getInt(i));
		if (f.containsKey("picks")) {
			List<Integer> picks = new ArrayList<Integer>();
			int[] count = new int[5];
			for (String p : f.get("picks")) {
				int fs = Integer.parseInt(p);
				if (!order.contains(fs) || picks.contains(fs))
					throw new IllegalArgumentException("pick " + p + " is not in the squad");
				picks.add(fs);
				count[type(m, fs)]++;
			}
			if (picks.size() != 11 || count[1] != 1 || count[2] < 3 || count[2] > 5 || count[3] < 2 || count[3] > 5 || count[4] < 1 || count[4] > 3)
				throw new IllegalArgumentException("not a valid formation: " + picks);
			int cap = Integer.parseInt(one(f, "captain")), vice = Integer.parseInt(one(f, "vice_captain"));
			if (!order.contains(cap) || !order.contains(vice) || cap == vice)
				throw new IllegalArgumentException("captain " + cap + " / vice captain " + vice);
			List<Integer> next = new ArrayList<Integer>();
			for (int t = 1; t <= 4; t++)
				for (int fs : picks)
					if (type(m, fs) == t)
						next.add(fs);
			List<Integer> benchFirst = new ArrayList<Integer>(order.subList(11, 15));
			benchFirst.addAll(order.subList(0, 11));
			for (int t = 1; t >= 0; t--)
				for (int fs : benchFirst)
					if (!picks.contains(fs) && (type(m, fs) == 1) == (t == 1))
						next.add(fs);
			order = next;
			m.put("captain", cap).put("vice", vice);
		}
		if (f.containsKey("sub_13")) {
			List<Integer> bench = new ArrayList<Integer>();
			for (int i = 13; i <= 15; i++)
				bench.add(Integer.parseInt(one(f, "sub_" + i)));
			if (!new HashSet<Integer>(bench).equals(new HashSet<Integer>(order.subList(12, 15))))
				throw new IllegalArgumentException("bench " + bench + " is not the squad's bench");
			for (int i = 0; i < 3; i++)
				order.set(12 + i, bench.get(i));
		}
		m.put("lineup", new JSONArray(order));
		return redirect(SITE + "/my-team/");
	}

	/** Each slot whose element changed gets the new player; the bank and free transfers follow. */
	Resp confirm(JSONObject m, Map<String, List<String>> f) throws JSONException {
		JSONArray slots = m.getJSONArray("slots");
		int[] squad = new int[15];
		int bank = m.getInt("bank"), changes = 0;
		for (int i = 0; i < 15; i++)
			squad[i] = slots.getInt(i);
		for (int n = 0; n < 15; n++) {
			int slot = Integer.parseInt(one(f, "pick_formset-" + n + "-id")) - 101, id = Integer.parseInt(one(f, "pick_formset-" + n + "-element"));
			if (squad[slot] == id)
				continue;
			JSONObject in = player(id), out = player(squad[slot]);
			if (in == null || in.optString("status", "a").equals("u") || in.getInt("type") != out.getInt("type"))
				throw new IllegalArgumentException("player " + id + " cannot replace " + squad[slot]);
			bank += out.getInt("cost") - in.getInt("cost");
			squad[slot] = id;
			changes++;
		}
		int[] perClub = new int[100];
		Set<Integer> seen = new HashSet<Integer>();
		for (int id : squad)
			if (!seen.add(id) || ++perClub[player(id).getInt("team")] > 3)
				throw new IllegalArgumentException("squad breaks the rules at player " + id);
		if (bank < 0)
			throw new IllegalArgumentException("not enough money in the bank");
		m.put("slots", new JSONArray(squad)).put("bank", bank);
		if ("1".equals(one(f, "transfers_form-wildcard")))
			m.put("ft", JSONObject.NULL);
		else if (!m.isNull("ft"))
			m.put("ft", Math.max(0, m.getInt("ft") - changes));
		return redirect(SITE + "/transfers/");
	}

	// ---------------------------------------------------------------- the league's numbers

	int current() throws JSONException {
		return data.getInt("current");
	}

	JSONArray gameweeks() throws JSONException {
		return data.getJSONArray("gameweeks");
	}

	JSONObject find(String list, int id) throws JSONException {
		JSONArray a = data.getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getInt("id") == id)
				return a.getJSONObject(i);
		return null;
	}

	JSONObject player(int id) throws JSONException {
		return find("players", id);
	}

	String club(int team, int i) throws JSONException {
		return data.getJSONObject("clubs").getJSONArray(Integer.toString(team)).getString(i);
	}

	int type(JSONObject m, int formset) throws JSONException {
		return player(m.getJSONArray("slots").getInt(formset - 101)).getInt("type");
	}

	/** The match [home, away, date] of a club in a gameweek, or null. */
	JSONArray match(int team, int gw) throws JSONException {
		if (gw < 1 || gw > gameweeks().length())
			return null;
		JSONArray ms = gameweeks().getJSONObject(gw - 1).getJSONArray("matches");
		for (int i = 0; i < ms.length(); i++)
			if (ms.getJSONArray(i).getInt(0) == team || ms.getJSONArray(i).getInt(1) == team)
				return ms.getJSONArray(i);
		return null;
	}

	/** A club's goals {for, against} in a played gameweek: its players' goals and the other side's own goals. */
	int[] goals(int team, int gw) throws JSONException {
		int[] g = new int[2];
		JSONArray mt = match(team, gw);
		if (mt == null || gw >= current())
			return g;
		int other = mt.getInt(0) == team ? mt.getInt(1) : mt.getInt(0);
		JSONArray ps = data.getJSONArray("players");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			JSONArray h = p.getJSONArray("h").optJSONArray(gw - 1);
			if (h != null && (p.getInt("team") == team || p.getInt("team") == other)) {
				g[p.getInt("team") == team ? 0 : 1] += h.optInt(1);
				g[p.getInt("team") == team ? 1 : 0] += h.optInt(6);
			}
		}
		return g;
	}

	/** "ARS 2-1 CHE" for a played match, else "ARS v CHE". */
	String result(JSONArray mt, int gw) throws JSONException {
		int[] g = goals(mt.getInt(0), gw);
		return club(mt.getInt(0), 0) + (gw < current() ? " " + g[0] + "-" + g[1] + " " : " v ") + club(mt.getInt(1), 0);
	}

	/** A player's gameweek in STATS order; clean sheets and goals conceded come from the match. */
	int[] line(JSONObject p, int gw) throws JSONException {
		int[] l = new int[12];
		JSONArray h = gw < current() ? p.getJSONArray("h").optJSONArray(gw - 1) : null;
		if (h == null)
			return l;
		int[] g = goals(p.getInt("team"), gw);
		int[] from = { 0, 1, 2, -1, -1, 6, 7, 8, 4, 9, 5, 3 };
		for (int i = 0; i < 12; i++)
			l[i] = from[i] < 0 ? 0 : h.optInt(from[i]);
		l[3] = l[0] >= 60 && g[1] == 0 ? 1 : 0;
		l[4] = l[0] > 0 ? g[1] : 0;
		return l;
	}

	/** The points each stat of a line gives a player of this type. */
	static int[] score(int type, int[] l) {
		return new int[] { l[0] == 0 ? 0 : l[0] < 60 ? 1 : 2, l[1] * (type <= 2 ? 6 : type == 3 ? 5 : 4), 3 * l[2], l[3] * (type <= 2 ? 4 : type == 3 ? 1 : 0),
			type <= 2 ? -(l[4] / 2) : 0, -2 * l[5], 5 * l[6], -2 * l[7], -l[8], -3 * l[9], type == 1 ? l[10] / 3 : 0, l[11] };
	}

	int points(JSONObject p, int gw) throws JSONException {
		int sum = 0;
		for (int s : score(p.getInt("type"), line(p, gw)))
			sum += s;
		return sum;
	}

	/** The eleven best of a gameweek, one keeper at most. */
	Set<Integer> dreamTeam(int gw) throws JSONException {
		List<int[]> ps = new ArrayList<int[]>();
		JSONArray a = data.getJSONArray("players");
		for (int i = 0; i < a.length(); i++)
			ps.add(new int[] { points(a.getJSONObject(i), gw), -a.getJSONObject(i).getInt("id"), a.getJSONObject(i).getInt("type") });
		Collections.sort(ps, BEST_FIRST);
		Set<Integer> d = new HashSet<Integer>();
		boolean keeper = false;
		for (int[] p : ps) {
			if (d.size() == 11 || (p[2] == 1 && keeper))
				continue;
			keeper |= p[2] == 1;
			d.add(-p[1]);
		}
		return d;
	}

	/** Sorts {value, -id, ...} rows: highest value first, then lowest id. */
	static final Comparator<int[]> BEST_FIRST = (x, y) -> x[0] != y[0] ? y[0] - x[0] : y[1] - x[1];

	static boolean contains(JSONArray a, int v) throws JSONException {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.getInt(i) == v)
				return true;
		return false;
	}

	/** The manager's entry for a gameweek, or null. */
	static JSONObject entry(JSONObject m, int gw) throws JSONException {
		JSONArray h = m.optJSONArray("history");
		for (int i = 0; h != null && i < h.length(); i++)
			if (h.getJSONObject(i).getInt("gw") == gw)
				return h.getJSONObject(i);
		return null;
	}

	/** An entry's points: its eleven starters, the captain's doubled. */
	int entryPoints(JSONObject e) throws JSONException {
		int sum = 0;
		for (int i = 0; i < 11; i++) {
			int id = e.getJSONArray("picks").getInt(i);
			sum += points(player(id), e.getInt("gw")) * (id == e.getInt("c") ? 2 : 1);
		}
		return sum;
	}

	int total(JSONObject m, int upto) throws JSONException {
		int sum = 0;
		for (int gw = 1; gw <= upto; gw++)
			if (entry(m, gw) != null)
				sum += entryPoints(entry(m, gw));
		return sum;
	}

	/** A league's managers that had played by gameweek upto, best total first. */
	List<JSONObject> table(int league, int upto) throws JSONException {
		List<int[]> rows = new ArrayList<int[]>();
		JSONArray ms = data.getJSONArray("managers");
		for (int i = 0; i < ms.length(); i++) {
			JSONObject m = ms.getJSONObject(i);
			JSONArray h = m.optJSONArray("history");
			if (contains(m.optJSONArray("leagues"), league) && h != null && h.length() > 0 && h.getJSONObject(0).getInt("gw") <= upto)
				rows.add(new int[] { total(m, upto), -m.getInt("id"), i });
		}
		Collections.sort(rows, BEST_FIRST);
		List<JSONObject> t = new ArrayList<JSONObject>();
		for (int[] r : rows)
			t.add(ms.getJSONObject(r[2]));
		return t;
	}

	static String money(int tenths) {
		return (tenths < 0 ? "-" : "") + POUND + Math.abs(tenths) / 10 + "." + Math.abs(tenths) % 10 + "m";
	}

	static double round1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	static String mobilePage(String title, String content) {
		return page(title, "<div data-role=\"page\"><div data-role=\"header\"><h1>" + esc(title) + "</h1></div><div data-role=\"content\">" + content
				+ "</div></div>");
	}

	static String pointsPath(int manager, int gw) {
		return "/entry/" + manager + "/event-history/" + gw + "/";
	}

	// ---------------------------------------------------------------- pages

	String myTeam(JSONObject m, String csrf) throws JSONException {
		StringBuilder b = new StringBuilder();
		int id = m.getInt("id"), last = current() - 1;
		boolean played = entry(m, last) != null;
		if (played)
			b.append("<ul class=\"ismPrimaryNav\">").append(nav("/my-team/", "My Team")).append(nav(pointsPath(id, last), "Points"))
					.append(nav("/transfers/", "Transfers")).append(nav("/my-leagues/", "Leagues")).append(nav("/fixtures/", "Fixtures"))
					.append(nav("/the-scout/", "The Scout")).append("</ul>");
		b.append("<h2 class=\"ismTabHeading\">").append(esc(m.getString("team"))).append("</h2>");
		b.append("<form id=\"ismTeamForm\" method=\"post\" action=\"/my-team/\">");
		if (updating)
			b.append("<p>The game is being updated.</p>");
		else if (!m.has("slots"))
			b.append("<h1 class=\"ismSection1\">Squad</h1><p>Select your initial squad of 15 players.</p>");
		else {
			b.append("<input type=\"hidden\" name=\"csrfmiddlewaretoken\" value=\"").append(csrf).append("\">");
			JSONArray lineup = m.getJSONArray("lineup"), slots = m.getJSONArray("slots");
			int[] picks = new int[15];
			for (int i = 0; i < 15; i++) {
				b.append("<input type=\"hidden\" name=\"pick_formset-").append(i).append("-id\" value=\"").append(lineup.getInt(i)).append("\">");
				picks[i] = slots.getInt(lineup.getInt(i) - 101);
			}
			b.append("<h3 class=\"ismSBSectionHeading\">Pick your team for gameweek ").append(current()).append("</h3>");
			b.append("<ul class=\"ismHelpList\"><li>Deadline: <strong>").append(gameweeks().getJSONObject(current() - 1).getString("deadline"))
					.append("</strong></li></ul>");
			pitch(b, picks, slots.getInt(m.getInt("captain") - 101), slots.getInt(m.getInt("vice") - 101), 0);
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < 15; i++) {
				JSONObject p = player(slots.getInt(i));
				if (!p.optString("status", "a").equals("a"))
					key.append("<li><a href=\"#").append(p.getInt("id")).append("\">").append(esc(p.getString("last"))).append("</a> ")
							.append(esc(p.optString("news"))).append("</li>");
			}
			if (key.length() > 0)
				b.append("<ul class=\"ismKeyList ismHelpList\">").append(key).append("</ul>");
		}
		b.append("</form>");
		if (played)
			b.append("<dl class=\"ismDefList ismRHSDefList\"><dt>Gameweek ").append(last).append(" points</dt><dd><a href=\"")
					.append(pointsPath(id, last)).append("\">").append(entryPoints(entry(m, last))).append("</a></dd><dt>Overall points</dt><dd>")
					.append(total(m, last)).append("</dd><dt>Bank</dt><dd>").append(money(m.optInt("bank"))).append("</dd></dl>");
		b.append("<section class=\"ismSecondary\">");
		JSONArray ls = data.getJSONArray("leagues");
		String heading = null;
		for (int i = 0; i < ls.length(); i++) {
			JSONObject l = ls.getJSONObject(i);
			if (!played || !contains(m.optJSONArray("leagues"), l.getInt("id")))
				continue;
			if (!l.getString("type").equals(heading)) {
				b.append(heading == null ? "" : "</tbody></table>").append("<h2 class=\"ismTableHeading\">").append(esc(heading = l.getString("type")))
						.append("</h2><table class=\"ismTable ismLeagueTable\"><thead><tr><th></th><th>Rank</th><th>League</th></tr></thead><tbody>");
			}
			int now = table(l.getInt("id"), last).indexOf(m) + 1, before = table(l.getInt("id"), last - 1).indexOf(m) + 1;
			String move = before == 0 ? "new" : now < before ? "up" : now > before ? "down" : "same";
			b.append("<tr><td><img src=\"/static/img/").append(move).append(".png\" alt=\"").append(move).append("\"></td><td>").append(now)
					.append("</td><td><a href=\"/my-leagues/").append(l.getInt("id")).append("/standings/\">").append(esc(l.getString("name")))
					.append("</a></td></tr>");
		}
		b.append(heading == null ? "" : "</tbody></table>").append("</section>");
		return page("My Team", b.toString());
	}

	static String nav(String href, String text) {
		return "<li class=\"ismUnit ismSize1of9\"><a href=\"" + href + "\">" + text + "</a></li>";
	}

	/** Five rows of five cells: keeper, defenders, midfielders, forwards (as picks 1-10 hold them), bench. gw 0: my-team. */
	void pitch(StringBuilder b, int[] picks, int cap, int vice, int gw) throws JSONException {
		b.append("<div class=\"ismPitch\">");
		for (int row = 1; row <= 5; row++) {
			List<Integer> in = new ArrayList<Integer>();
			for (int i = 0; i < 15; i++)
				if (row == 1 ? i == 0 : row == 5 ? i > 10 : i > 0 && i < 11 && player(picks[i]).getInt("type") == row)
					in.add(i);
			int[] at = row == 5 ? new int[] { 0, 2, 3, 4 } : CELLS[in.size()];
			b.append("<div class=\"ismLine ismPitchRow ismPitchRow").append(row).append("\">");
			for (int c = 0, k = 0; c < 5; c++) {
				b.append("<div class=\"ismUnit ismSize1of5 ismPitchCell\">");
				if (k < at.length && at[k] == c)
					cell(b, in.get(k++) + 1, picks[in.get(k - 1)], cap, vice, gw);
				b.append("</div>");
			}
			b.append("</div>");
		}
		b.append("</div>");
	}

	void cell(StringBuilder b, int n, int id, int cap, int vice, int gw) throws JSONException {
		JSONObject p = player(id);
		int team = p.getInt("team"), type = p.getInt("type");
		String json = "{\"id\": " + id + ", \"team\": " + team + ", \"type\": " + type + ", \"is_captain\": " + (id == cap) + ", \"is_vice_captain\": "
				+ (id == vice) + "}";
		b.append("<div id=\"ismGraphical").append(n).append("\" class=\"ismPitchElement ").append(esc(json)).append("\">");
		b.append("<div class=\"ismShirtContainer\"><img src=\"/static/shirts/shirt_").append(team).append(type == 1 ? "_1" : "").append(".png\" alt=\"")
				.append(club(team, 1)).append("\" title=\"").append(club(team, 1)).append("\" class=\"ismShirt\"></div>");
		b.append("<span class=\"ismElementText ismPitchWebName\">").append(esc(p.getString("last"))).append("</span>");
		b.append("<span class=\"ismElementText ismPitchStat\">");
		if (gw == 0)
			b.append(opponent(team, current()));
		else
			b.append("<a href=\"#\" title=\"").append(esc(tooltip(p, gw))).append("\">").append(points(p, gw) * (id == cap ? 2 : 1)).append("</a>");
		b.append("</span></div>");
	}

	/** "CHE (H)" */
	String opponent(int team, int gw) throws JSONException {
		JSONArray mt = match(team, gw);
		return mt == null ? "-" : club(mt.getInt(0) == team ? mt.getInt(1) : mt.getInt(0), 0) + (mt.getInt(0) == team ? " (H)" : " (A)");
	}

	/** The points page's stats popup, written with single quotes as the app expects. */
	String tooltip(JSONObject p, int gw) throws JSONException {
		int[] l = line(p, gw), s = score(p.getInt("type"), l);
		JSONArray mt = match(p.getInt("team"), gw);
		StringBuilder t = new StringBuilder("<p class='ismTooltipFixture'>" + (mt == null ? "" : result(mt, gw)) + "</p><table><tbody>");
		for (int i = 0; i < 12; i++)
			if (i == 0 || l[i] != 0)
				t.append("<tr><td>").append(STATS[i]).append("</td><td>").append(l[i]).append("</td><td>").append(s[i]).append("</td></tr>");
		return t.append("</tbody></table>").toString();
	}

	String pointsPage(JSONObject m, int gw) throws JSONException {
		JSONObject e = entry(m, gw);
		int[] picks = new int[15];
		for (int i = 0; i < 15; i++)
			picks[i] = e.getJSONArray("picks").getInt(i);
		StringBuilder b = new StringBuilder("<section class=\"ismPrimaryNarrow\"><h2 class=\"ismTabHeading\">");
		b.append(esc(m.getString("team"))).append(" - ").append(esc(m.getString("name"))).append("</h2>");
		b.append("<div class=\"ismSB\"><p>Gameweek ").append(gw).append(" points</p><div class=\"ismSBValue ismSBPrimary\">").append(entryPoints(e))
				.append("pts</div><dl class=\"ismDefList ismSBDefList\"><dt>Total points</dt><dd>").append(total(m, gw))
				.append("</dd><dt>Transfers</dt><dd>").append(e.optInt("tr")).append("</dd></dl></div>");
		pitch(b, picks, e.getInt("c"), e.getInt("v"), gw);
		b.append("<div class=\"inner\">");
		JSONArray h = m.getJSONArray("history");
		for (int i = 0; i < h.length(); i++)
			b.append("<h3><a href=\"").append(pointsPath(m.getInt("id"), h.getJSONObject(i).getInt("gw"))).append("\">Gameweek ")
					.append(h.getJSONObject(i).getInt("gw")).append("</a></h3><p>").append(entryPoints(h.getJSONObject(i))).append(" pts</p>");
		b.append("</div></section>");
		return page("Points", b.toString());
	}

	String mobileTransfers(JSONObject m) throws JSONException {
		StringBuilder b = new StringBuilder("<p>Bank: " + money(m.getInt("bank")) + "</p><ul data-role=\"listview\">");
		for (int i = 0; i < 15; i++) {
			JSONObject p = player(m.getJSONArray("slots").getInt(i));
			b.append("<li>").append(esc(p.getString("last"))).append(" <span class=\"ui-li-count\">").append(money(p.getInt("cost"))).append("</span></li>");
		}
		return mobilePage("Transfers", b.append("</ul>").toString());
	}

	String transfers(JSONObject m) throws JSONException {
		int last = current() - 1;
		JSONArray info = new JSONArray(), ps = data.getJSONArray("players");
		JSONObject stat = new JSONObject(), json = new JSONObject();
		info.put(new JSONArray(java.util.Arrays.asList(COLS)));
		List<Set<Integer>> dream = new ArrayList<Set<Integer>>();
		for (int gw = 1; gw <= last; gw++)
			dream.add(dreamTeam(gw));
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			Map<String, Object> v = stats(p);
			int inDream = 0;
			for (Set<Integer> d : dream)
				inDream += d.contains(p.getInt("id")) ? 1 : 0;
			v.put("in_dreamteam", !dream.isEmpty() && dream.get(dream.size() - 1).contains(p.getInt("id")));
			v.put("dreamteam_count", inDream);
			JSONArray row = new JSONArray();
			for (String c : COLS)
				row.put(v.get(c));
			info.put(row);
		}
		for (int i = 0; i < COLS.length; i++)
			stat.put(COLS[i], i);
		json.put("elInfo", info).put("elStat", stat);
		String ft = m.isNull("ft") ? "" : "<div id=\"ismTransfersRemaining\">" + m.getInt("ft") + "</div>";
		return page("Transfers", "<h2>Transfers</h2>" + ft + "<div id=\"ismJson\"><script type=\"application/json\">" + json.toString().replace("</", "<\\/")
				+ "</script></div>");
	}

	/** A player's columns for the transfers page, all but the dream team ones. */
	Map<String, Object> stats(JSONObject p) throws JSONException {
		Map<String, Object> v = new HashMap<String, Object>();
		int last = current() - 1, cost = p.getInt("cost"), change = cost - p.optInt("start", cost), games = 0, total = 0, recent = 0, esp = 0;
		int[] sum = new int[12];
		for (int gw = 1; gw <= last; gw++) {
			int[] l = line(p, gw);
			int pts = points(p, gw);
			for (int i = 0; i < 12; i++)
				sum[i] += l[i];
			games += l[0] > 0 ? 1 : 0;
			total += pts;
			recent += gw > last - 3 ? pts : 0;
			esp += 3 * pts + l[0] / 30;
		}
		for (int i = 0; i < 12; i++)
			v.put(COLS[12 + i], sum[i]); // minutes .. bonus, in line's order
		double form = last == 0 ? 0 : round1((double) recent / Math.min(3, last));
		Object[] kv = { "id", p.getInt("id"), "first_name", p.getString("first"), "second_name", p.getString("last"), "web_name", p.getString("last"),
			"team_id", p.getInt("team"), "element_type_id", p.getInt("type"), "now_cost", cost, "status", p.optString("status", "a"), "news",
			p.optString("news"), "event_points", last == 0 ? 0 : points(p, last), "selected_by_percent", p.getDouble("sel"), "total_points", total,
			"ea_index", esp, "form", form, "value_form", round1(form * 10 / cost), "value_season", round1(total * 10.0 / cost), "points_per_game",
			games == 0 ? 0 : round1((double) total / games), "transfers_in", p.getInt("tin"), "transfers_out", p.getInt("tout"),
			"transfers_in_event", p.getInt("tin") / 4, "transfers_out_event", p.getInt("tout") / 4, "cost_change_start", change,
			"cost_change_start_fall", -change, "cost_change_event", change, "cost_change_event_fall", -change };
		for (int i = 0; i < kv.length; i += 2)
			v.put((String) kv[i], kv[i + 1]);
		return v;
	}

	/** The player API: his details and fixture_history.all rows of 19 columns. */
	JSONObject element(JSONObject p) throws JSONException {
		JSONArray all = new JSONArray();
		int last = current() - 1, total = 0, cost = p.getInt("cost");
		for (int gw = 1; gw <= last; gw++) {
			JSONArray mt = match(p.getInt("team"), gw);
			if (mt == null)
				continue;
			boolean home = mt.getInt(0) == p.getInt("team");
			int[] g = goals(p.getInt("team"), gw), l = line(p, gw);
			int pts = points(p, gw);
			JSONArray row = new JSONArray().put(mt.getString(2).substring(4)).put(gw).put(club(mt.getInt(home ? 1 : 0), 0) + (home ? "(H) " : "(A) ") + g[0] + "-" + g[1]);
			for (int x : l)
				row.put(x);
			all.put(row.put(3 * pts + l[0] / 30).put((p.getInt("tin") - p.getInt("tout")) / last).put(gw < last ? p.optInt("start", cost) : cost).put(pts));
			total += pts;
		}
		return new JSONObject().put("id", p.getInt("id")).put("first_name", p.getString("first")).put("second_name", p.getString("last"))
				.put("web_name", p.getString("last")).put("now_cost", cost).put("type_name", TYPES[p.getInt("type")]).put("team_name", club(p.getInt("team"), 1))
				.put("selected_by", String.format(Locale.US, "%.1f", p.getDouble("sel"))).put("total_points", total).put("news", p.optString("news"))
				.put("status", p.optString("status", "a")).put("fixture_history", new JSONObject().put("all", all));
	}

	String standings(int league) throws JSONException {
		int last = current() - 1;
		StringBuilder b = new StringBuilder("<ul data-role=\"listview\">");
		for (JSONObject m : table(league, last))
			b.append("<li><a class=\"ui-link-inherit\" href=\"").append(pointsPath(m.getInt("id"), last)).append("\"><h4>").append(esc(m.getString("team")))
					.append("</h4><p>").append(esc(m.getString("name"))).append("</p><p>").append(entry(m, last) == null ? 0 : entryPoints(entry(m, last)))
					.append("</p><span class=\"ui-li-count\">").append(total(m, last)).append("</span></a></li>");
		return mobilePage(find("leagues", league).getString("name"), b.append("</ul>").toString());
	}

	/** A gameweek's matches grouped by day: scores of played ones, kick-off times of the rest. */
	String fixtures(int gw) throws JSONException {
		JSONArray ms = gameweeks().getJSONObject(gw - 1).getJSONArray("matches");
		StringBuilder b = new StringBuilder("<h2>Gameweek " + gw + "</h2><ul data-role=\"listview\">");
		String day = null;
		for (int i = 0; i < ms.length(); i++) {
			JSONArray mt = ms.getJSONArray(i);
			String date = mt.getString(2), d = date.substring(0, date.lastIndexOf(' '));
			int[] g = goals(mt.getInt(0), gw);
			if (!d.equals(day))
				b.append(day == null ? "" : "</li>").append("<li><h4>").append(day = d).append("</h4>");
			b.append("<p>").append(club(mt.getInt(0), 1)).append(" <strong>").append(gw < current() ? g[0] + " - " + g[1] : date.substring(date.lastIndexOf(' ') + 1))
					.append("</strong> ").append(club(mt.getInt(1), 1)).append("</p>");
		}
		return mobilePage("Fixtures", b.append(day == null ? "" : "</li>").append("</ul>").toString());
	}

	/** Seven sections; Scoring's table is worked out from score(). */
	String rules() throws JSONException {
		StringBuilder b = new StringBuilder("<div id=\"ismRules\">");
		JSONArray rs = data.getJSONArray("rules");
		for (int i = 0; i < rs.length(); i++) {
			b.append("<div><h3>").append(esc(rs.getJSONArray(i).getString(0))).append("</h3><p>").append(rs.getJSONArray(i).getString(1)).append("</p>");
			if (rs.getJSONArray(i).getString(0).equals("Scoring")) {
				b.append("<table><tr><th>Action</th><th>GK</th><th>DEF</th><th>MID</th><th>FWD</th></tr>");
				int[] unit = { 60, 1, 1, 1, 2, 1, 1, 1, 1, 1, 3, 1 };
				String[] what = { "Playing 60 minutes or more", "Each goal scored", "Each assist", "A clean sheet", "Every 2 goals conceded", "Each own goal",
					"Each penalty saved", "Each penalty missed", "A yellow card", "A red card", "Every 3 saves", "Each bonus point" };
				for (int s = 0; s < 12; s++) {
					int[] l = new int[12];
					l[s] = unit[s];
					b.append("<tr><td>").append(what[s]).append("</td><td>").append(score(1, l)[s]).append("</td><td>").append(score(2, l)[s]).append("</td><td>")
							.append(score(3, l)[s]).append("</td><td>").append(score(4, l)[s]).append("</td></tr>");
				}
				b.append("</table>");
			}
			b.append("</div>");
		}
		return page("Rules", b.append("</div>").toString());
	}

	/** The scout's article list, or article a. */
	String scout(int a) throws JSONException {
		JSONArray as = data.getJSONArray("scout");
		StringBuilder b = new StringBuilder("<section class=\"ismPrimaryNarrow\">");
		if (a == 0) {
			b.append("<h2>The Scout</h2><ul>");
			for (int i = 0; i < as.length(); i++)
				b.append("<li><a href=\"").append(SITE).append("/the-scout/article-").append(i + 1).append("/\">")
						.append(esc(as.getJSONObject(i).getString("title"))).append("</a></li>");
			b.append("</ul>");
		} else {
			JSONObject art = as.getJSONObject(a - 1);
			b.append("<h2>").append(esc(art.getString("title"))).append("</h2>");
			for (int i = 0; i < art.getJSONArray("text").length(); i++)
				b.append("<p>").append(esc(art.getJSONArray("text").getString(i))).append("</p>");
			b.append("<p><a href=\"").append(SITE).append("/the-scout/\">All articles</a></p>");
		}
		b.append("<div class=\"clearfix\"><a href=\"#\">Share this</a></div></section>");
		return page("The Scout", b.toString());
	}
}
