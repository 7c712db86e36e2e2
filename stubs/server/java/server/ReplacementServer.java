/* Replacement for the app's own HTTP/XML server (a stand-in, in-process for tests and the start; own main too).
 * It does the real work on a small data file of its own (stubs/server/data.xml): users and login sessions,
 * favourites, history and last positions, settings choices, PIN, password and account changes, channels and EPG,
 * sport, movies, series and episodes, reruns, private section, search, packages, points and buy-by-points. Paths and
 * tags follow shared/notes/server-api.md. It also serves the bootstrap text (/base1.txt../base5.txt), placeholder PNG
 * images (/images/...), APK files (/files/*.apk), a speed-test file, HLS playlists and segments (/hls/.../index.m3u8),
 * subtitle files, and DNS-over-HTTPS (/dns-query, RFC 8484) resolving its own names (*.iptv.test) to 127.0.0.1.
 * Payments (coupon, TrueMoney, bank, QR) are a billing stand-in: coupon, TrueMoney and QR stay unpaid unless a test
 * calls markPaid(...) on this object, bank transfers stay pending. No user starts with a package or points: only a
 * paid payment or a test's own givePackage(...) call gives them; no request and nothing in the data file can. */
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ReplacementServer {

  // ------------------------------------------------------------------ data records

  /** Attributes of one data element; missing keys read as "". */
  @SuppressWarnings("serial")
  static final class Rec extends LinkedHashMap<String, String> {
    String s(String k) {
      String v = get(k);
      return v == null ? "" : v;
    }

    List<String> list(String k) {
      String v = s(k).trim();
      return v.isEmpty() ? new ArrayList<>() : Arrays.asList(v.split("[\\s,]+"));
    }

    List<String> csv(String k) { // comma-separated labels (may hold spaces)
      String v = s(k).trim();
      return v.isEmpty() ? new ArrayList<>() : Arrays.asList(v.split("\\s*,\\s*"));
    }
  }

  static final class Serie {
    Rec a;
    final List<Rec> seasons = new ArrayList<>(); // attrs n, title, poster
    final Map<Integer, List<Rec>> eps = new LinkedHashMap<>(); // season -> episodes (attrs id, n, title, duration, serie, season)
  }

  static final class User {
    String name, password, phone, email, pin, contact;
    int balance;
    boolean allowTm;
    final Map<String, LocalDate> packs = new LinkedHashMap<>(); // package code -> last day
    final Map<String, String> settings = new HashMap<>(); // res_v3, server_v3, sv, qv, audio, subs
    final Set<String> favTv = new LinkedHashSet<>(), favVod = new LinkedHashSet<>(), favSerie = new LinkedHashSet<>();
    final Map<String, Integer> pos = new HashMap<>(); // "movie:m101", "xxx:x901", "ep:5001" -> ms
    final Map<String, String> resume = new HashMap<>(); // serie code -> ep id
    final LinkedList<String[]> history = new LinkedList<>(); // {movie|serie, code}, newest first
  }

  static final class Pay { // a coupon or TrueMoney code, or a QR transaction
    String kind, ref, user, pkg, state = "pending"; // pending | paid | used (codes); pending | success | danger (qr)
    int amount;
    long created = System.currentTimeMillis();
  }

  private static final class Raw { // nested XML, inserted unescaped
    final String s;

    Raw(String s) {
      this.s = s;
    }
  }

  private static final class Reply {
    final byte[] body;
    final String type;

    Reply(byte[] body, String type) {
      this.body = body;
      this.type = type;
    }
  }

  private static final String XML = "text/xml; charset=UTF-8", TEXT = "text/plain; charset=UTF-8";
  private static final Set<String> SESSION_ROUTES = Set.of("user/summary", "user/keepalive", "user/clearsession",
      "user/logout", "user/reseller_info", "user/latest", "user/remove_history", "tv/ch/get/cat", "tv/ch/play_v3", "tv/fav",
      "vod/get/cat", "xxx/get/cat", "vod/get/lastpos", "user/fav/get/vod", "user/fav/get/serie", "user/fav/set/vod",
      "user/fav/set/serie", "series/get/cat", "series/get/latest", "series/get/episodes/latest", "series/resume",
      "series/get/episodes", "search", "user/pin", "vod/play", "vod/listener", "xxx/listener", "series/listener", "settings",
      "settings/preflang/set", "settings/prefsub/set", "settings/speedtest.php", "user/saveaccount",
      "new/user/vipcode/update", "new/user/changepass", "user/packages/listing", "new/buy/package",
      "user/payment/coupon/submit", "user/payment/truemoney/check_status", "user/payment/truemoney/submit",
      "user/payment/qr", "user/payment/qr_centralpay", "user/payment/qr/ajax_checkqr.php", "user/payment/bank/submit");
  private static final Map<String, String> LANG = Map.of("tha", "Thai", "eng", "English", "kor", "Korean");

  // ------------------------------------------------------------------ server, data, state

  private final NanoHTTPD http;
  private final String base, key, streamBase;
  private final SecureRandom rnd = new SecureRandom();
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  private final byte[] speedFile = ServerFiles.speedFile(256 * 1024), segment = ServerFiles.tsSegment(200);

  private Rec cfg, settingsDefaults;
  private final Map<String, Rec> packages = new LinkedHashMap<>(), channels = new LinkedHashMap<>(),
      movies = new LinkedHashMap<>(), xxxMovies = new LinkedHashMap<>(), episodes = new HashMap<>();
  private final Map<String, Serie> series = new LinkedHashMap<>();
  private final Map<String, List<Rec>> epg = new HashMap<>(), choices = new HashMap<>();
  private final List<Rec> tvCats = new ArrayList<>(), vodCats = new ArrayList<>(), seriesCats = new ArrayList<>(),
      rerunCats = new ArrayList<>(), xxxCats = new ArrayList<>(), matches = new ArrayList<>();
  private final Map<String, User> users = new LinkedHashMap<>();
  private final Map<String, String> sessions = new HashMap<>(); // token -> username
  private final Map<String, Pay> coupons = new HashMap<>(), truemoney = new HashMap<>(), qr = new LinkedHashMap<>();
  private final List<String> feedback = new ArrayList<>(); // "from|msg"
  private int lastVersion;

  private ReplacementServer(int port) throws Exception {
    http = new NanoHTTPD("127.0.0.1", port) {
      @Override
      public Response serve(IHTTPSession session) {
        return ReplacementServer.this.serve(session);
      }

      @Override
      protected boolean useGzipWhenAccepted(Response r) {
        return false;
      }
    };
    http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    int p = http.getListeningPort();
    base = "http://127.0.0.1:" + p + "/";
    StringBuilder k = new StringBuilder();
    String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    for (int i = 0; i < 16; i++) k.append(abc.charAt(rnd.nextInt(abc.length())));
    key = k.toString();
    load();
    streamBase = "http://" + cfg.s("stream_host") + ":" + p + "/";
  }

  // ------------------------------------------------------------------ public API

  /** Starts on 127.0.0.1:port (0 = any free port) and publishes the crypt key as system property keys.native. */
  public static ReplacementServer start(int port) {
    try {
      ReplacementServer s = new ReplacementServer(port);
      System.setProperty("keys.native", s.key);
      return s;
    } catch (Exception e) {
      throw new IllegalStateException("replacement server cannot start on port " + port, e);
    }
  }

  /** Starts on system property server.port (default 18080). */
  public static ReplacementServer start() {
    return start(Integer.getInteger("server.port", 18080));
  }

  public void stop() {
    http.stop();
  }

  /** "http://127.0.0.1:PORT/" */
  public String base() {
    return base;
  }

  /** Base of the stream URLs: "http://stream.iptv.test:PORT/" (resolved only by this server's DNS-over-HTTPS). */
  public String streamBase() {
    return streamBase;
  }

  /** Raw request targets received so far, oldest first. */
  public List<String> requests() {
    synchronized (requests) {
      return new ArrayList<>(requests);
    }
  }

  public void clearRequests() {
    requests.clear();
  }

  /** Version served by version_v3 (302 in the data = no update). */
  public synchronized void setLastVersion(int version) {
    lastVersion = version;
  }

  /** Removes every sport match (tv/sport then lists none). */
  public synchronized void clearSport() {
    matches.clear();
  }

  /** Logs a user in without the login call and returns the session token. */
  public synchronized String newSession(String userId) {
    if (!users.containsKey(userId)) throw new IllegalArgumentException("unknown user " + userId);
    return openSession(userId);
  }

  /**
   * Billing stand-in, test side: marks one payment paid. coupon/truemoney = that code (single use; it credits the
   * data's coupon_points/truemoney_points on its next submit), qr = that txn_id (turns success and grants its package).
   */
  public synchronized void markPaid(String kind, String ref) {
    switch (kind) {
      case "coupon":
      case "truemoney": {
        Map<String, Pay> m = kind.equals("coupon") ? coupons : truemoney;
        Pay p = m.computeIfAbsent(ref, r -> newPay(kind, r, null));
        if (p.state.equals("pending")) pay(p);
        break;
      }
      case "qr": {
        Pay p = qr.get(ref);
        if (p == null) throw new IllegalArgumentException("unknown txn " + ref);
        if (p.state.equals("pending")) pay(p);
        break;
      }
      default:
        throw new IllegalArgumentException("unknown payment kind " + kind);
    }
  }

  /** Billing stand-in, test side: gives a user a package directly, as a paid QR transaction would. */
  public synchronized void givePackage(String userId, String pkg) {
    grant(users.get(userId), pkg);
  }

  /** Feedback received so far as "from|msg", oldest first. */
  public synchronized List<String> feedback() {
    return new ArrayList<>(feedback);
  }

  /** QR transaction ids made so far (oldest first). */
  public synchronized List<String> qrTransactions() {
    return new ArrayList<>(qr.keySet());
  }

  /** Encrypts like every crypt_url: Base64(8-byte IV + Blowfish/CBC/PKCS5Padding(url)), key = UTF-8 of key(). */
  public String crypt(String url) {
    try {
      byte[] iv = new byte[8];
      rnd.nextBytes(iv);
      Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
      c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "Blowfish"), new IvParameterSpec(iv));
      byte[] enc = c.doFinal(url.getBytes(UTF_8));
      byte[] all = Arrays.copyOf(iv, 8 + enc.length);
      System.arraycopy(enc, 0, all, 8, enc.length);
      return Base64.getEncoder().encodeToString(all);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static void main(String[] args) throws Exception {
    ReplacementServer s = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
    System.out.println("replacement server at " + s.base() + " key " + s.key);
    Thread.currentThread().join();
  }

  // ------------------------------------------------------------------ loading

  private void load() throws Exception {
    String path = System.getProperty("server.data", "stubs/server/data.xml");
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
    cfg = rec(first(root, "config"));
    lastVersion = Integer.parseInt(cfg.s("last_version"));
    for (Element e : kids(first(root, "packages"), "package")) packages.put(rec(e).s("code"), rec(e));
    Element st = first(root, "settings");
    settingsDefaults = rec(st);
    for (String c : List.of("quality_v3", "server_v3", "server_vod", "quality_vod", "audio", "subs", "speedtest", "bank")) {
      List<Rec> l = new ArrayList<>();
      for (Element e : kids(st, c)) l.add(rec(e));
      choices.put(c, l);
    }
    cats(root, "tvcats", tvCats);
    cats(root, "vodcats", vodCats);
    cats(root, "seriescats", seriesCats);
    cats(root, "reruncats", rerunCats);
    cats(root, "xxxcats", xxxCats);
    for (Element e : kids(first(root, "channels"), "channel")) {
      Rec c = rec(e);
      channels.put(c.s("code"), c);
      List<Rec> shows = new ArrayList<>();
      for (Element s : kids(e, "show")) shows.add(rec(s));
      shows.sort((a, b) -> a.s("start").compareTo(b.s("start")));
      epg.put(c.s("code"), shows);
    }
    for (Element e : kids(first(root, "sport"), "match")) matches.add(rec(e));
    for (Element e : kids(first(root, "movies"), "movie")) movies.put(rec(e).s("code"), rec(e));
    for (Element e : kids(first(root, "xxxmovies"), "movie")) xxxMovies.put(rec(e).s("code"), rec(e));
    for (Element e : kids(first(root, "series"), "serie")) {
      Serie s = new Serie();
      s.a = rec(e);
      for (Element se : kids(e, "season")) {
        Rec sr = rec(se);
        s.seasons.add(sr);
        List<Rec> l = new ArrayList<>();
        for (Element ep : kids(se, "ep")) {
          Rec r = rec(ep);
          r.put("serie", s.a.s("code"));
          r.put("season", sr.s("n"));
          l.add(r);
          if (episodes.put(r.s("id"), r) != null) throw new IllegalStateException("duplicate ep id " + r.s("id"));
        }
        s.eps.put(Integer.parseInt(sr.s("n")), l);
      }
      series.put(s.a.s("code"), s);
    }
    for (Element e : kids(first(root, "users"), "user")) {
      Rec r = rec(e);
      User u = newUser(r.s("username"), r.s("password"), r.s("phone"), r.s("email"));
      u.pin = r.s("pin");
      u.allowTm = !"0".equals(r.s("allow_tm"));
      u.contact = r.s("contact");
      for (Element fv : kids(e, "fav")) favs(u, rec(fv).s("kind")).add(rec(fv).s("code"));
      for (Element p : kids(e, "pos")) {
        Rec pr = rec(p);
        u.pos.put(pr.s("kind") + ":" + pr.s("code"), Integer.parseInt(pr.s("ms")));
        if (pr.s("kind").equals("movie")) u.history.addLast(new String[] {"movie", pr.s("code")});
      }
      users.put(u.name, u);
    }
  }

  private void cats(Element root, String tag, List<Rec> into) {
    for (Element e : kids(first(root, tag), "cat")) into.add(rec(e));
  }

  private Rec rec(Element e) {
    Rec r = new Rec();
    String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    for (int i = 0; i < e.getAttributes().getLength(); i++) {
      Node a = e.getAttributes().item(i);
      r.put(a.getNodeName(), a.getNodeValue().replace("{base}", base).replace("{today}", today));
    }
    return r;
  }

  private static Element first(Element root, String tag) {
    NodeList l = root.getElementsByTagName(tag);
    if (l.getLength() == 0) throw new IllegalStateException("data file lacks <" + tag + ">");
    return (Element) l.item(0);
  }

  private static List<Element> kids(Element parent, String tag) {
    List<Element> r = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && n.getNodeName().equals(tag)) r.add((Element) n);
    }
    return r;
  }

  private User newUser(String name, String password, String phone, String email) {
    User u = new User();
    u.name = name;
    u.password = password;
    u.phone = phone;
    u.email = email;
    u.pin = "0000";
    u.contact = "";
    u.allowTm = true;
    for (String k : List.of("res_v3", "server_v3", "sv", "qv", "audio", "subs")) u.settings.put(k, settingsDefaults.s(k));
    return u;
  }

  // ------------------------------------------------------------------ HTTP

  private Response serve(IHTTPSession session) {
    try {
      String path = session.getUri();
      String query = session.getQueryParameterString() == null ? "" : session.getQueryParameterString();
      requests.add(query.isEmpty() ? path : path + "?" + query);
      String route = path.replaceAll("/+", "/").replaceFirst("^/", "");
      if (route.startsWith("api-m/")) route = route.substring(6);
      else if (route.startsWith("xml/")) route = route.substring(4);
      while (route.endsWith("/")) route = route.substring(0, route.length() - 1);
      Reply r = files(route, query);
      if (r == null) {
        boolean plus = route.equals("search") || route.equals("user/saveaccount");
        Map<String, String> q = query(query, plus);
        String ip = session.getRemoteIpAddress();
        synchronized (this) {
          r = api(route, q, ip);
        }
      }
      return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, r.type, new ByteArrayInputStream(r.body), r.body.length);
    } catch (Throwable t) {
      return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, TEXT, "server error: " + t);
    }
  }

  /** Files that are not part of the XML API; null for API routes. */
  private Reply files(String route, String query) {
    if (route.matches("base[1-5]\\.txt")) return text(base);
    if (route.startsWith("images/")) return new Reply(ServerFiles.png(route), "image/png");
    if (route.startsWith("files/") && route.endsWith(".apk")) {
      return new Reply(ServerFiles.apk(route.substring(6)), "application/vnd.android.package-archive");
    }
    if (route.startsWith("speedtest/")) return new Reply(speedFile, "application/octet-stream");
    if (route.startsWith("hls/") && route.endsWith(".m3u8")) {
      return new Reply(ServerFiles.playlist().getBytes(UTF_8), "application/vnd.apple.mpegurl");
    }
    if (route.startsWith("hls/") && route.endsWith(".ts")) return new Reply(segment, "video/mp2t");
    if (route.startsWith("subs/")) {
      return new Reply(("1\n00:00:00,500 --> 00:00:03,500\n" + route.substring(5) + "\n\n").getBytes(UTF_8),
          "application/x-subrip");
    }
    if (route.equals("dns-query")) { // RFC 8484 GET ?dns=base64url
      byte[] q;
      // The message is read only from the dns query parameter. A POST request, which RFC 8484 also
      // defines and which carries the message in its body, reaches ServerFiles.dnsAnswer with a
      // null query.
      String d = query(query, false).get("dns");
      try {
        q = d == null ? null : Base64.getUrlDecoder().decode(d.replace("=", ""));
      } catch (IllegalArgumentException e) {
        q = null;
      }
      byte[] a = ServerFiles.dnsAnswer(q);
      return a == null ? new Reply("bad dns query".getBytes(UTF_8), TEXT) : new Reply(a, "application/dns-message");
    }
    return null;
  }

  private static Map<String, String> query(String raw, boolean plus) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String part : raw.split("&")) {
      if (part.isEmpty()) continue;
      int eq = part.indexOf('=');
      String k = pct(eq < 0 ? part : part.substring(0, eq), plus);
      String v = eq < 0 ? "" : pct(part.substring(eq + 1), plus);
      m.putIfAbsent(k, v);
    }
    return m;
  }

  /** Percent-decodes as UTF-8 ('+' as space when plus); the raw text when that fails. */
  static String pct(String s, boolean plus) {
    if (s.indexOf('%') < 0 && !(plus && s.indexOf('+') >= 0)) return s;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '%') {
        if (i + 2 >= s.length()) return s;
        int h = Character.digit(s.charAt(i + 1), 16), l = Character.digit(s.charAt(i + 2), 16);
        if (h < 0 || l < 0) return s;
        b.write(h * 16 + l);
        i += 2;
      } else if (plus && c == '+') {
        b.write(' ');
      } else {
        b.writeBytes(String.valueOf(c).getBytes(UTF_8));
      }
    }
    try {
      return UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b.toByteArray())).toString();
    } catch (CharacterCodingException e) {
      return s;
    }
  }

  // ------------------------------------------------------------------ XML helpers

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** {@code <tag><k1>v1</k1>...</tag>}; every child is written, empty or not. */
  private static String rec(String tag, Object... kv) {
    StringBuilder sb = new StringBuilder("<").append(tag).append('>');
    for (int i = 0; i < kv.length; i += 2) {
      Object v = kv[i + 1];
      sb.append('<').append(kv[i]).append('>')
          .append(v instanceof Raw ? ((Raw) v).s : esc(v == null ? "" : String.valueOf(v)))
          .append("</").append(kv[i]).append('>');
    }
    return sb.append("</").append(tag).append('>').toString();
  }

  private static Reply xml(String root, List<String> records) {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(root).append('>');
    for (String r : records) sb.append(r);
    return new Reply(sb.append("</").append(root).append(">\n").toString().getBytes(UTF_8), XML);
  }

  private static Reply xml(String root, String... records) {
    return xml(root, Arrays.asList(records));
  }

  private static Reply text(String s) {
    return new Reply(s.getBytes(UTF_8), TEXT);
  }

  // ------------------------------------------------------------------ API

  private Reply api(String route, Map<String, String> q, String ip) {
    String lang = q.getOrDefault("lang", "th");
    switch (route) { // calls without a session
      case "version_v3": {
        String apk = base + "files/app-" + lastVersion + ".apk";
        return xml("version", rec("app", "last_version", lastVersion, "last_version_v2", cfg.s("last_version_v2"),
            "changelog_v2", cfg.s("changelog"), "apk_url", apk, "apk_url_oldversion", apk));
      }
      case "user/login": {
        String name = q.getOrDefault("username", ""), pw = q.getOrDefault("password", "");
        User u = users.get(name);
        String msg = name.isEmpty() || pw.isEmpty() ? "Please enter username and password"
            : u == null || !u.password.equals(pw) ? "Wrong username or password" : "";
        String token = msg.isEmpty() ? openSession(name) : "";
        return xml("auth", rec("login", "result", msg.isEmpty() ? "ok" : "error", "session", token,
            "username", msg.isEmpty() ? name : "", "ip", ip,
            "info", cfg.s("info"), "message", msg));
      }
      case "new/user/register": {
        String name = q.getOrDefault("username", "").trim(), pw = q.getOrDefault("password", "");
        String pc = q.getOrDefault("passwordconfirm", ""), phone = q.getOrDefault("phone", "").trim();
        String r = name.isEmpty() || pw.isEmpty() || pc.isEmpty() || phone.isEmpty() ? "Please fill in all fields"
            : !name.matches("[A-Za-z0-9_.@-]{3,32}") ? "Username must be 3-32 letters or digits"
            : users.containsKey(name) ? "Username already exists"
            : !pw.equals(pc) ? "Passwords do not match" : "ok";
        if (r.equals("ok")) users.put(name, newUser(name, pw, phone, q.getOrDefault("email", "").trim()));
        return xml("reg", rec("register", "result", r));
      }
      case "new/user/resetpass": {
        User u = users.get(q.getOrDefault("userid", ""));
        String c = q.getOrDefault("contact", "");
        boolean ok = u != null && !c.isEmpty() && (c.equals(u.phone) || c.equalsIgnoreCase(u.email));
        return xml("reset", rec("resetpass", "result", ok ? "ok" : "User or contact not found"));
      }
      case "cats/get/tv": {
        boolean vip = "true".equals(q.get("vip"));
        List<String> l = new ArrayList<>();
        for (Rec c : tvCats) if (vip || !"1".equals(c.s("vip"))) l.add(category(c, lang));
        return xml("categories", l);
      }
      case "cats/get/vod":
        return catList(vodCats, lang);
      case "cats/get/series":
        return catList(seriesCats, lang);
      case "cats/get/reruns":
        return catList(rerunCats, lang);
      case "cats/get/xxx":
        return catList(xxxCats, lang);
      case "epg/nowplaying": {
        List<String> l = new ArrayList<>();
        for (Rec s : nowPlaying(q.getOrDefault("channel", ""))) {
          l.add(rec("show", "title_name_tha", s.s("title"), "start_time_human", s.s("start"), "desc", s.s("desc")));
        }
        return xml("epg", l);
      }
      case "tv/sport": {
        List<String> l = new ArrayList<>();
        for (Rec m : matches) {
          l.add(rec("match", "match_league", m.s("league"), "match_sport", m.s("sport"), "match_country", m.s("country"),
              "match_home", m.s("home"), "match_away", m.s("away"), "match_home_logo", m.s("home_logo"),
              "match_away_logo", m.s("away_logo"), "match_date", m.s("date"), "match_date_end", m.s("date_end"),
              "match_channel1", m.s("channel1"), "match_channel1_icon", icon(m.s("channel1")),
              "match_channel2", m.s("channel2"), "match_channel2_icon", icon(m.s("channel2")),
              "match_title", m.s("title"), "match_active", m.s("active")));
        }
        return xml("sport", l);
      }
      case "settings/quality_v3.php":
        return choiceList("quality_v3", "quality", "quality_value", "quality_name");
      case "settings/servers_v3.php":
        return choiceList("server_v3", "isp", "isp_id", "isp_name");
      case "settings/servers_vod.php":
        return choiceList("server_vod", "server", "server_id", "server_public_name");
      case "settings/quality_vod.php":
        return choiceList("quality_vod", "quality", "quality_value", "quality_name");
      case "series/get/episodes/check": {
        Serie s = series.get(q.getOrDefault("serie_code", ""));
        Rec ep = null;
        if (s != null) {
          for (Rec e : s.eps.getOrDefault(toInt(q.get("season"), -1), List.of())) {
            if (e.s("n").equals(q.getOrDefault("episode", ""))) ep = e;
          }
        }
        return xml("check", rec("ep_valid", "ep_result", ep != null ? "yes" : "no", "ep_id", ep != null ? ep.s("id") : ""));
      }
      case "user/payment/bank/lists": {
        List<String> l = new ArrayList<>();
        for (Rec b : choices.get("bank")) l.add("<bank>" + esc(b.s("name")) + "</bank>");
        return xml("banks", l);
      }
      case "backend/youtube_filescrape/result.php": {
        String id = q.getOrDefault("videoid", "");
        boolean known = !id.isEmpty() && !id.equals("NA") && !id.equals("xxx")
            && (movies.values().stream().anyMatch(m -> m.s("youtube").equals(id))
                || series.values().stream().anyMatch(s -> s.a.s("youtube").equals(id)));
        return known ? xml("trailer", "<url>" + base + "hls/trailer-" + id + "/index.m3u8</url>")
            : xml("trailer", "<error>no trailer for " + esc(id) + "</error>");
      }
      case "feedback":
        feedback.add(q.getOrDefault("from", "") + "|" + q.getOrDefault("msg", ""));
        return xml("feedback", rec("data", "result", "ok"));
      default:
        break;
    }

    // calls with a session (user_loggedsession); guest only on the poster wall
    if (!SESSION_ROUTES.contains(route)) return xml("error", rec("data", "result", "unknown path " + route));
    String token = q.get("user_loggedsession");
    User u = null;
    if (!(route.equals("vod/get/cat") && "guest".equals(token))) {
      String name = token == null ? null : sessions.get(token);
      if (name == null || !users.containsKey(name)) return badSession(route, q);
      u = users.get(name);
    }

    switch (route) {
      case "user/summary":
        return xml("summary", rec("session", "status", "ok"), rec("packages", "username", u.name, "phone", u.phone,
            "email", u.email, "balance", u.balance, "allow_tm", u.allowTm ? 1 : 0, "contact_details", contact(u),
            "pack_recap_v3", packRecap(u)));
      case "user/keepalive":
        return xml("keep", rec("sdata", "result", "ok"));
      case "user/clearsession":
      case "user/logout":
        sessions.remove(token);
        return xml("clear", rec("data", "result", "ok"));
      case "user/reseller_info":
        return xml("reseller", rec("agent", "contact", contact(u)));
      case "user/latest": {
        List<String> l = new ArrayList<>();
        for (String[] h : u.history) {
          if (h[0].equals("movie") && movies.containsKey(h[1])) l.add(movieContent(movies.get(h[1]), u, true));
          if (h[0].equals("serie") && series.containsKey(h[1])) l.add(serieContent(series.get(h[1]), u, true));
          if (l.size() >= 20) break;
        }
        return xml("latest", l);
      }
      case "user/remove_history": {
        String type = q.getOrDefault("content_type", "").equals("movie") ? "movie" : "serie";
        String id = q.getOrDefault("content_id", "");
        boolean removed = u.history.removeIf(h -> h[0].equals(type) && h[1].equals(id));
        return xml("history", rec("data", "result", removed ? "ok" : "not found"));
      }
      case "tv/ch/get/cat": {
        String cat = q.getOrDefault("catid", "");
        List<String> l = new ArrayList<>();
        if (cat.equals("fav")) {
          for (String c : u.favTv) if (channels.containsKey(c)) l.add(channelRec(channels.get(c), u));
        } else {
          for (Rec c : channels.values()) if (c.list("cats").contains(cat)) l.add(channelRec(c, u));
        }
        return xml("channels", l);
      }
      case "tv/ch/play_v3": {
        Rec c = channels.get(q.getOrDefault("c", ""));
        String has = c != null && entitled(u, c.s("area")) ? "1" : "0";
        if ("1".equals(q.get("rerun"))) {
          String start = q.getOrDefault("start_time", "").replaceAll("[^A-Za-z0-9]", "");
          String url = c == null ? "" : streamBase + "hls/rerun-" + c.s("code") + (start.isEmpty() ? "" : "-" + start) + "/index.m3u8";
          return xml("play", rec("channel", "clear_url", url, "has_package", has));
        }
        return xml("play", rec("channel", "crypt_url", c == null ? "" : crypt(stream("tv", c.s("code"))),
            "has_package", has, "zap", c == null ? "" : c.s("zap")));
      }
      case "tv/fav": {
        String code = q.getOrDefault("channel_code", "");
        String r = !channels.containsKey(code) ? "unknown channel" : u.favTv.remove(code) ? "rem" : "add";
        if (r.equals("add")) u.favTv.add(code);
        return xml("fav", rec("favaction", "favresult", r));
      }
      case "vod/get/cat": {
        String cat = q.getOrDefault("catid", "");
        List<String> l = new ArrayList<>();
        if (cat.equals("fav")) {
          if (u != null) for (String c : u.favVod) if (movies.containsKey(c)) l.add(movieRec(movies.get(c), u, "movie"));
        } else {
          for (Rec m : movies.values()) if (m.list("cats").contains(cat)) l.add(movieRec(m, u, "movie"));
        }
        return xml("movies", l);
      }
      case "xxx/get/cat": {
        String cat = q.getOrDefault("catid", "");
        List<String> l = new ArrayList<>();
        for (Rec m : xxxMovies.values()) if (m.list("cats").contains(cat)) l.add(movieRec(m, u, "xxx"));
        return xml("movies", l);
      }
      case "vod/get/lastpos":
        return xml("pos", rec("result", "lastpos", u.pos.getOrDefault("movie:" + q.getOrDefault("movie_code", ""), 0)));
      case "user/fav/get/vod":
        return xml("fav", rec("movie", "isfav", u.favVod.contains(q.getOrDefault("movie_code", "")) ? 1 : 0));
      case "user/fav/get/serie":
        return xml("fav", rec("serie", "isfav", u.favSerie.contains(q.getOrDefault("serie_code", "")) ? 1 : 0));
      case "user/fav/set/vod":
      case "user/fav/set/serie": {
        boolean vod = route.endsWith("vod");
        String code = q.getOrDefault(vod ? "movie_code" : "serie_code", "");
        String mode = q.getOrDefault("mode", "");
        Set<String> favs = vod ? u.favVod : u.favSerie;
        String r = !(vod ? movies.containsKey(code) : series.containsKey(code)) ? "unknown content"
            : mode.equals("add") || mode.equals("rem") ? "ok" : "unknown mode";
        if (r.equals("ok") && mode.equals("add")) favs.add(code);
        if (r.equals("ok") && mode.equals("rem")) favs.remove(code);
        return xml("fav", rec("data", "result", r));
      }
      case "series/get/cat": {
        String cat = q.getOrDefault("catid", "");
        List<String> l = new ArrayList<>();
        if (cat.equals("fav")) {
          for (String c : u.favSerie) if (series.containsKey(c)) l.add(serieRec(series.get(c), u));
        } else {
          for (Serie s : series.values()) if (s.a.list("cats").contains(cat)) l.add(serieRec(s, u));
        }
        return xml("series_list", l);
      }
      case "series/get/latest":
      case "series/get/episodes/latest": {
        List<Serie> l = new ArrayList<>(series.values());
        l.sort((a, b) -> b.a.s("updated").compareTo(a.a.s("updated")));
        List<String> out = new ArrayList<>();
        for (Serie s : l) out.add(serieRec(s, u));
        return xml("series_list", out);
      }
      case "series/resume": {
        Serie s = series.get(q.getOrDefault("serie_code", ""));
        Rec ep = s == null ? null : resumeEp(s, u);
        return xml("resume_info", rec("resume", "season", ep == null ? 1 : ep.s("season"), "episode", ep == null ? 1 : ep.s("n"),
            "episode_id", ep == null ? "" : ep.s("id"), "last_position", ep == null ? 0 : u.pos.getOrDefault("ep:" + ep.s("id"), 0)));
      }
      case "series/get/episodes": {
        Serie s = series.get(q.getOrDefault("serie_code", ""));
        List<String> l = new ArrayList<>();
        if (s != null) {
          for (Rec e : s.eps.getOrDefault(toInt(q.get("season"), -1), List.of())) l.add(episodeRec(s, e, u));
        }
        return xml("episodes", l);
      }
      case "search": {
        String term = q.getOrDefault("searchfor", "").trim().toLowerCase();
        List<String> l = new ArrayList<>();
        if (!term.isEmpty()) {
          for (Rec m : movies.values()) if (m.s("name").toLowerCase().contains(term)) l.add(movieContent(m, u, false));
          for (Serie s : series.values()) if (s.a.s("name").toLowerCase().contains(term)) l.add(serieContent(s, u, false));
        }
        return xml("search", l);
      }
      case "user/pin":
        return xml("pin", rec("userpin", "pinresult", u.pin.equals(q.getOrDefault("pin", "")) ? 1 : 0));
      case "vod/play":
        return play(u, q, ip);
      case "vod/listener":
      case "xxx/listener": {
        boolean xxx = route.startsWith("xxx");
        String code = q.getOrDefault("movie_code", "");
        int ms = toInt(q.get("movie_lastposition"), -1);
        boolean known = (xxx ? xxxMovies : movies).containsKey(code);
        if (known && ms >= 0) u.pos.put((xxx ? "xxx:" : "movie:") + code, ms);
        if (known && !xxx) touch(u, "movie", code);
        return xml("listener", rec("data", "result", known ? "ok" : "unknown content"));
      }
      case "series/listener": {
        Serie s = series.get(q.getOrDefault("serie_code", ""));
        Rec ep = null;
        if (s != null) {
          for (Rec e : s.eps.getOrDefault(toInt(q.get("serie_season"), -1), List.of())) {
            if (e.s("n").equals(q.getOrDefault("serie_episode", ""))) ep = e;
          }
          int ms = toInt(q.get("episode_lastposition"), -1);
          if (ep != null) {
            if (ms >= 0) u.pos.put("ep:" + ep.s("id"), ms);
            u.resume.put(s.a.s("code"), ep.s("id"));
          }
          touch(u, "serie", s.a.s("code"));
        }
        return xml("listener", rec("data", "result", s == null ? "unknown content" : "ok"));
      }
      case "settings":
      case "settings/preflang/set":
      case "settings/prefsub/set": {
        if (route.equals("settings") && "1".equals(q.get("set"))) {
          setChoice(u, q, "res_v3", "quality_v3", "value");
          setChoice(u, q, "server_v3", "server_v3", "id");
          setChoice(u, q, "sv", "server_vod", "id");
          setChoice(u, q, "qv", "quality_vod", "value");
        }
        if (route.equals("settings/preflang/set") && choice("audio", "value", q.getOrDefault("lang", "")) != null) {
          u.settings.put("audio", q.get("lang"));
        }
        if (route.equals("settings/prefsub/set") && choice("subs", "value", q.getOrDefault("lang", "")) != null) {
          u.settings.put("subs", q.get("lang"));
        }
        return xml("settings", rec("result", "v3_server", label("server_v3", "id", u.settings.get("server_v3")),
            "v3_res", label("quality_v3", "value", u.settings.get("res_v3")),
            "vod_server", label("server_vod", "id", u.settings.get("sv")),
            "vod_default_res", label("quality_vod", "value", u.settings.get("qv")),
            "vod_default_audio", u.settings.get("audio"), "vod_default_subs", u.settings.get("subs")));
      }
      case "settings/speedtest.php": {
        List<String> l = new ArrayList<>();
        for (Rec s : choices.get("speedtest")) {
          l.add(rec("server", "server_id", s.s("id"), "server_name", s.s("name"), "server_url", s.s("url")));
        }
        return xml("speedtest", l);
      }
      case "user/saveaccount": {
        String np = q.getOrDefault("new_pass", ""), msg = "Account updated", result = "success";
        if (!np.isEmpty() && !u.password.equals(q.getOrDefault("old_pass", ""))) {
          result = "error";
          msg = "Old password is not correct";
        } else if (!np.isEmpty() && !np.equals(q.getOrDefault("new_pass_confirm", ""))) {
          result = "error";
          msg = "New passwords do not match";
        } else {
          if (!q.getOrDefault("phone", "").isEmpty()) u.phone = q.get("phone");
          if (!q.getOrDefault("email", "").isEmpty()) u.email = q.get("email");
          if (!np.isEmpty()) u.password = np;
        }
        return xml("save", rec("data", "result", result, "message", msg, "debug", ""));
      }
      case "new/user/vipcode/update": {
        String nc = q.getOrDefault("newcode", "");
        String r = !u.pin.equals(q.getOrDefault("oldcode", "")) ? "Old PIN is not correct"
            : !nc.matches("[0-9]{4,8}") ? "New PIN must be 4 to 8 digits" : "ok";
        if (r.equals("ok")) u.pin = nc;
        return xml("pinchange", rec("changevipcode", "result", r));
      }
      case "new/user/changepass": {
        String np = q.getOrDefault("newpassword", "");
        String r = !u.password.equals(q.getOrDefault("oldpassword", "")) ? "Old password is not correct"
            : np.isEmpty() ? "New password is empty" : "ok";
        if (r.equals("ok")) u.password = np;
        return xml("password", rec("changepass", "result", r));
      }
      case "user/packages/listing": {
        List<String> l = new ArrayList<>();
        for (Rec p : packages.values()) {
          l.add(rec("package", "package_code", p.s("code"), "package_price", toInt(p.s("price"), 0),
              "package_image_mobile", p.s("image")));
        }
        return xml("packages_list", l);
      }
      case "new/buy/package": {
        Rec p = packages.get(q.getOrDefault("package_code", ""));
        int price = p == null ? 0 : toInt(p.s("price"), 0);
        String r = p == null ? "Unknown package" : u.balance < price ? "Not enough points" : "done";
        if (r.equals("done")) {
          u.balance -= price;
          grant(u, p.s("code"));
        }
        return xml("buy", rec("buypack", "result", r));
      }
      case "user/payment/coupon/submit": {
        String code = q.getOrDefault("code", "").trim();
        String r = "Coupon not valid or not paid";
        if (!code.isEmpty()) {
          Pay p = coupons.computeIfAbsent(code, c -> newPay("coupon", c, null));
          if (p.state.equals("paid")) {
            u.balance += toInt(cfg.s("coupon_points"), 0);
            p.state = "used";
            r = "ok";
          } else if (p.state.equals("used")) {
            r = "Coupon already used";
          }
        }
        return xml("coupon", rec("udata", "result", r), rec("data", "result", r));
      }
      case "user/payment/truemoney/check_status": {
        String code = q.getOrDefault("code", "").trim();
        Pay p = code.isEmpty() ? null : truemoney.computeIfAbsent(code, c -> newPay("truemoney", c, null));
        String st = p == null ? "failed" : p.state.equals("paid") ? "paid" : p.state.equals("used") ? "used" : "pending";
        String res = p == null ? "no code" : st.equals("paid") ? "payment received" : st.equals("used") ? "code already used"
            : "waiting for payment";
        return xml("tm", rec("data", "result", res, "status", st));
      }
      case "user/payment/truemoney/submit": {
        String code = q.getOrDefault("code", "").trim();
        Pay p = code.isEmpty() ? null : truemoney.computeIfAbsent(code, c -> newPay("truemoney", c, null));
        String st = p == null ? "failed" : p.state.equals("used") ? "used" : "pending";
        if (p != null && p.state.equals("paid")) {
          u.balance += toInt(cfg.s("truemoney_points"), 0);
          p.state = "used";
          st = "ok";
        }
        return xml("tm", rec("udata", "status", st), rec("data", "status", st));
      }
      case "user/payment/qr":
      case "user/payment/qr_centralpay": {
        Rec pk = packages.get(q.getOrDefault("package_code", ""));
        if (pk == null) return xml("qr", rec("udata", "qr_image", "", "txn_id", ""));
        Pay p = newPay("qr", "TXN" + (qr.size() + 1001) + token(6), u.name);
        p.pkg = pk.s("code");
        p.amount = toInt(pk.s("price"), 0);
        qr.put(p.ref, p);
        String image = route.endsWith("centralpay")
            ? Base64.getEncoder().encodeToString(("DEMOPAY|" + p.ref + "|" + p.pkg + "|" + p.amount).getBytes(UTF_8))
            : base + "images/qr/" + p.ref + ".png";
        return xml("qr", rec("udata", "qr_image", image, "txn_id", p.ref));
      }
      case "user/payment/qr/ajax_checkqr.php": {
        Pay p = qr.get(q.getOrDefault("txn_id", ""));
        if (p == null || !u.name.equals(p.user)) {
          return xml("qrcheck", rec("data", "result", "Unknown transaction", "status", "danger"));
        }
        if (p.state.equals("pending")
            && System.currentTimeMillis() - p.created > 1000L * toInt(cfg.s("qr_expiry_seconds"), 300)) {
          p.state = "danger";
        }
        String res = p.state.equals("success") ? "Payment received" : p.state.equals("danger") ? "QR code expired"
            : "Waiting for payment";
        return xml("qrcheck", rec("data", "result", res, "status", p.state));
      }
      case "user/payment/bank/submit": // a transfer is never confirmed here: the billing stand-in keeps it unpaid
        return xml("bank_submit", rec("data", "result", "pending verification"));
      default:
        throw new IllegalStateException(route);
    }
  }

  /** Replies for an unknown or ended session, as the app's readers expect them (server-api.md §1). */
  private Reply badSession(String route, Map<String, String> q) {
    switch (route) {
      case "user/keepalive":
        return xml("keep", rec("sdata", "result", "nosession"));
      case "user/summary":
        return xml("summary", rec("session", "status", "nosession"), rec("packages", "username", "", "phone", "",
            "email", "", "balance", 0, "allow_tm", 0, "contact_details", "", "pack_recap_v3", ""));
      case "user/saveaccount":
        return text("session failed");
      case "tv/ch/get/cat":
        return text(q.containsKey("lang") ? "session failed" : "nosession");
      default:
        return text("nosession");
    }
  }

  // ------------------------------------------------------------------ API parts

  private Reply play(User u, Map<String, String> q, String ip) {
    String type = q.getOrDefault("vod_type", ""), id = q.getOrDefault("vod_content_id", "");
    Rec m = null, ep = null;
    Serie s = null;
    if (type.equals("series")) {
      ep = episodes.get(id);
      s = ep == null ? null : series.get(ep.s("serie"));
    } else {
      m = (type.equals("xxx") ? xxxMovies : movies).get(id);
    }
    Rec item = m != null ? m : s != null ? s.a : null;
    if (item == null) {
      return xml("play", rec("user", "has_package", 0, "ip", ip), rec("movie", "title", "", "lastpos", 0, "crypt_url", "",
          "url", "", "res", "", "res_selected", "", "audio", "", "audio_full", "", "audio_selected", "",
          "subs_available", "", "subs_selected", "", "subs", new Raw("")));
    }
    String kind = ep != null ? "episode" : type.equals("xxx") ? "xxx" : "movie";
    String area = ep != null ? "series" : type.equals("xxx") ? "xxx" : "vod";
    String posKey = ep != null ? "ep:" + ep.s("id") : (type.equals("xxx") ? "xxx:" : "movie:") + id;
    String title = ep != null ? s.a.s("name") + " S" + ep.s("season") + " Ep." + ep.s("n") + " " + ep.s("title") : m.s("name");
    // quality
    List<String> res = item.list("res");
    if (res.isEmpty()) res = List.of("auto");
    String wantRes = q.getOrDefault("res", "pref");
    if (wantRes.isEmpty() || wantRes.equals("pref")) wantRes = u.settings.get("qv");
    String selRes = res.contains(wantRes) ? wantRes : res.get(0);
    // audio: codes and labels are parallel lists
    List<String> audio = item.list("audio");
    if (audio.isEmpty()) audio = List.of("tha");
    List<String> audioFull = new ArrayList<>();
    List<String> given = item.csv("audio_full");
    for (int i = 0; i < audio.size(); i++) audioFull.add(i < given.size() ? given.get(i) : LANG.getOrDefault(audio.get(i), audio.get(i)));
    String wantAudio = q.getOrDefault("vod_sound", "pref");
    if (wantAudio.isEmpty() || wantAudio.equals("pref") || wantAudio.equals("auto")) {
      wantAudio = "Thai".equals(u.settings.get("audio")) ? "tha"
          : audio.stream().filter(a -> !a.equals("tha")).findFirst().orElse(audio.get(0));
    }
    int ai = Math.max(0, audio.indexOf(wantAudio));
    // subtitles
    List<String> subs = item.list("subs");
    String wantSubs = q.getOrDefault("subs", "auto");
    if (wantSubs.isEmpty() || wantSubs.equals("auto") || wantSubs.equals("pref")) {
      Rec c = choice("subs", "value", u.settings.get("subs"));
      wantSubs = c == null ? "" : c.s("code");
    }
    String selSubs = subs.isEmpty() ? "" : subs.contains(wantSubs) ? wantSubs : subs.get(0);
    StringBuilder subXml = new StringBuilder();
    for (String c : subs) {
      subXml.append(rec("sub", "lang", LANG.getOrDefault(c, c), "langcode", c, "subtype", "srt",
          "url", base + "subs/" + kind + "-" + id + "-" + c + ".srt"));
    }
    String url = stream(kind, id);
    return xml("play", rec("user", "has_package", entitled(u, area) ? 1 : 0, "ip", ip),
        rec("movie", "title", title, "lastpos", u.pos.getOrDefault(posKey, 0), "crypt_url", crypt(url), "url", url,
            "res", String.join(",", res), "res_selected", selRes, "audio", String.join(",", audio),
            "audio_full", String.join(",", audioFull), "audio_selected", audioFull.get(ai),
            "subs_available", String.join(",", subs), "subs_selected", selSubs, "subs", new Raw(subXml.toString())));
  }

  private String stream(String kind, String id) {
    return streamBase + "hls/" + kind + "-" + id + "/index.m3u8";
  }

  private String openSession(String user) {
    String t = token(24);
    sessions.put(t, user);
    return t;
  }

  private String token(int n) {
    String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n; i++) sb.append(abc.charAt(rnd.nextInt(abc.length())));
    return sb.toString();
  }

  private Set<String> favs(User u, String kind) {
    return kind.equals("tv") ? u.favTv : kind.equals("vod") ? u.favVod : u.favSerie;
  }

  private boolean entitled(User u, String area) {
    for (Map.Entry<String, LocalDate> e : u.packs.entrySet()) {
      Rec p = packages.get(e.getKey());
      if (p != null && !e.getValue().isBefore(LocalDate.now()) && p.list("areas").contains(area)) return true;
    }
    return false;
  }

  private void grant(User u, String pkg) {
    LocalDate now = LocalDate.now(), cur = u.packs.get(pkg);
    LocalDate from = cur == null || cur.isBefore(now) ? now : cur;
    u.packs.put(pkg, from.plusDays(toInt(packages.get(pkg).s("days"), 30)));
  }

  private String packRecap(User u) {
    List<String> l = new ArrayList<>();
    u.packs.forEach((c, d) -> {
      if (!d.isBefore(LocalDate.now()) && packages.containsKey(c)) l.add(packages.get(c).s("name") + "|until " + d);
    });
    return l.isEmpty() ? "No package" : String.join("|", l);
  }

  private String contact(User u) {
    return u.contact.isEmpty() ? cfg.s("reseller") : u.contact;
  }

  private Pay newPay(String kind, String ref, String user) {
    Pay p = new Pay();
    p.kind = kind;
    p.ref = ref;
    p.user = user;
    return p;
  }

  /** A payment turns paid: codes wait for their submit; a QR transaction grants its package now. */
  private void pay(Pay p) {
    if (p.kind.equals("qr")) {
      p.state = "success";
      grant(users.get(p.user), p.pkg);
    } else {
      p.state = "paid";
    }
  }

  private void touch(User u, String type, String code) {
    u.history.removeIf(h -> h[0].equals(type) && h[1].equals(code));
    u.history.addFirst(new String[] {type, code});
  }

  private static int toInt(String s, int dflt) {
    try {
      long v = Long.parseLong(s == null ? "" : s.trim());
      return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  private Reply catList(List<Rec> cats, String lang) {
    List<String> l = new ArrayList<>();
    for (Rec c : cats) l.add(category(c, lang));
    return xml("categories", l);
  }

  private static String category(Rec c, String lang) {
    return rec("category", "category_id", c.s("id"), "category_name", lang.equals("en") || c.s("th").isEmpty() ? c.s("en") : c.s("th"));
  }

  private Reply choiceList(String list, String tag, String valueTag, String nameTag) {
    List<String> l = new ArrayList<>();
    for (Rec c : choices.get(list)) {
      l.add(rec(tag, valueTag, c.s(c.containsKey("id") ? "id" : "value"), nameTag, c.s("name")));
    }
    return xml("choices", l);
  }

  private Rec choice(String list, String attr, String value) {
    for (Rec c : choices.get(list)) if (c.s(attr).equals(value)) return c;
    return null;
  }

  private String label(String list, String attr, String value) {
    Rec c = choice(list, attr, value);
    return c == null ? value : c.s("name");
  }

  private void setChoice(User u, Map<String, String> q, String param, String list, String attr) {
    String v = q.get(param);
    if (v != null && choice(list, attr, v) != null) u.settings.put(param, v);
  }

  private List<Rec> nowPlaying(String channel) {
    List<Rec> shows = epg.getOrDefault(channel, List.of());
    List<Rec> r = new ArrayList<>();
    if (shows.isEmpty()) return r;
    String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    int cur = shows.size() - 1; // before the first start of the day the last show of yesterday runs
    for (int i = 0; i < shows.size(); i++) if (shows.get(i).s("start").compareTo(now) <= 0) cur = i;
    for (int i = 0; i < Math.min(3, shows.size()); i++) r.add(shows.get((cur + i) % shows.size()));
    return r;
  }

  private String icon(String channel) {
    Rec c = channels.get(channel);
    return c == null ? "NA" : c.s("icon");
  }

  private String channelRec(Rec c, User u) {
    List<Rec> now = nowPlaying(c.s("code"));
    return rec("channel", "channel_code", c.s("code"), "channel_name", c.s("name"), "channel_icon", c.s("icon"),
        "channel_screenshot", c.s("screenshot"), "have_package", entitled(u, c.s("area")) ? 1 : 0,
        "epg_now", now.isEmpty() ? "NA" : now.get(0).s("title"));
  }

  private static String labels(List<String> codes) {
    List<String> l = new ArrayList<>();
    for (String c : codes) l.add(LANG.getOrDefault(c, c));
    return String.join(", ", l);
  }

  private String movieRec(Rec m, User u, String kind) {
    return rec("movie", "movie_code", m.s("code"), "movie_name_en", m.s("name"), "movie_youtubeid", m.s("youtube"),
        "movie_director", m.s("director"), "movie_actors", m.s("actors"), "movie_year", m.s("year"),
        "movie_poster", m.s("poster"), "movie_background", m.s("background"), "movie_studio", m.s("studio"),
        "movie_country", m.s("country"), "movie_runtime", toInt(m.s("runtime"), 0), "movie_rating", m.s("rating"),
        "movie_imdbrating", m.s("imdb"), "available_res", m.s("res"), "movie_description", m.s("desc"),
        "movie_audio", labels(m.list("audio")), "movie_audio_id", m.s("audio"), "movie_subtitles", labels(m.list("subs")),
        "lastpos", u == null ? 0 : u.pos.getOrDefault(kind + ":" + m.s("code"), 0), "has_mkv", m.s("has_mkv"),
        "tag1", m.s("tag1"), "NA", "NA");
  }

  private Rec lastEp(Serie s) {
    Rec last = null;
    for (List<Rec> l : s.eps.values()) if (!l.isEmpty()) last = l.get(l.size() - 1);
    return last;
  }

  private Rec resumeEp(Serie s, User u) {
    Rec ep = episodes.get(u.resume.get(s.a.s("code")));
    if (ep != null) return ep;
    for (List<Rec> l : s.eps.values()) if (!l.isEmpty()) return l.get(0);
    return null;
  }

  private String seasons(Serie s) {
    boolean titled = !s.seasons.isEmpty();
    for (Rec r : s.seasons) titled &= !r.s("title").isEmpty();
    if (!titled) return String.valueOf(s.seasons.size());
    List<String> l = new ArrayList<>();
    for (Rec r : s.seasons) {
      l.add(r.s("n") + ";" + r.s("title") + ";" + (r.s("poster").isEmpty() ? s.a.s("poster") : r.s("poster")));
    }
    return String.join("@", l);
  }

  private String serieRec(Serie s, User u) {
    Rec a = s.a, last = lastEp(s);
    return rec("serie", "serie_code", a.s("code"), "serie_name", a.s("name"),
        "serie_lastep_title", last == null ? "NA" : "S" + last.s("season") + " Ep." + last.s("n") + " " + last.s("title"),
        "serie_lastep", last == null ? 0 : last.s("n"), "serie_youtubeid", a.s("youtube"), "serie_director", a.s("director"),
        "serie_actors", a.s("actors"), "serie_year", a.s("year"), "serie_studio", a.s("studio"), "serie_rating", a.s("rating"),
        "serie_poster", a.s("poster"), "serie_background", a.s("background"), "serie_imdbrating", a.s("imdb"),
        "serie_country", a.s("country"), "serie_audio", labels(a.list("audio")), "serie_subtitles", labels(a.list("subs")),
        "serie_description", a.s("desc"), "available_res", a.s("res"), "serie_seasons", seasons(s), "serie_tags", a.s("tags"),
        "ep_number", last == null ? 0 : last.s("n"), "has_mkv", a.s("has_mkv"));
  }

  private String episodeRec(Serie s, Rec e, User u) {
    String thumb = e.s("thumbnail").isEmpty()
        ? base + "images/series/" + s.a.s("code") + "/s" + e.s("season") + "e" + e.s("n") + ".jpg" : e.s("thumbnail");
    return rec("episode", "ep_id", e.s("id"), "ep_number", e.s("n"), "ep_title", e.s("title"),
        "ep_subtitles", labels(s.a.list("subs")), "ep_audios", labels(s.a.list("audio")), "ep_thumbnail", thumb,
        "available_res", s.a.s("res"), "episode_lastposition", u.pos.getOrDefault("ep:" + e.s("id"), 0),
        "ep_duration", e.s("duration").matches("[0-9]+") ? e.s("duration") : "NA", "has_mkv", s.a.s("has_mkv"));
  }

  /** One scontent record (user/latest when history, search otherwise) for a movie. */
  private String movieContent(Rec m, User u, boolean history) {
    Integer pos = u.pos.get("movie:" + m.s("code"));
    int runtime = toInt(m.s("runtime"), 0);
    String lastpos = pos == null ? (history ? "0" : "NA") : String.valueOf(pos);
    return content("movie", m.s("code"), m.s("poster"), m.s("background"), m.s("name"), "NA", m.s("youtube"),
        m.s("director"), m.s("actors"), m.s("year"), m.s("studio"), runtime, m.s("rating"), m.s("imdb"), m.s("country"),
        labels(m.list("audio")), labels(m.list("subs")), m.s("desc"), m.s("res"), "NA", lastpos,
        perc(pos, runtime), entitled(u, "vod"), "NA", m.s("has_mkv"), m.s("tag1"));
  }

  private String serieContent(Serie s, User u, boolean history) {
    Rec a = s.a, ep = history ? resumeEp(s, u) : null;
    Integer pos = ep == null ? null : u.pos.get("ep:" + ep.s("id"));
    boolean timed = ep != null && pos != null && ep.s("duration").matches("[0-9]+");
    int runtime = timed ? toInt(ep.s("duration"), 0) : 0;
    String sub = ep == null ? "NA" : "S" + ep.s("season") + " Ep." + ep.s("n") + " " + ep.s("title");
    return content("serie", a.s("code"), a.s("poster"), a.s("background"), a.s("name"), sub, a.s("youtube"),
        a.s("director"), a.s("actors"), a.s("year"), a.s("studio"), runtime, a.s("rating"), a.s("imdb"), a.s("country"),
        labels(a.list("audio")), labels(a.list("subs")), a.s("desc"), a.s("res"), a.s("tags"),
        timed ? String.valueOf(pos) : "NA", timed ? perc(pos, runtime) : 0, entitled(u, "series"), seasons(s),
        a.s("has_mkv"), "NA");
  }

  private static int perc(Integer pos, int runtimeMin) {
    if (pos == null || runtimeMin <= 0) return 0;
    return (int) Math.max(0, Math.min(100, pos * 100L / (runtimeMin * 60000L)));
  }

  private static String content(String type, String code, String poster, String bg, String name, String sub, String yt,
      String director, String actors, String year, String studio, int runtime, String rating, String imdb, String country,
      String audio, String subs, String desc, String res, String tags, String lastpos, int perc, boolean pkg,
      String seasons, String mkv, String tag1) {
    return rec("scontent", "content_type", type, "content_code", code, "content_poster", poster, "content_background", bg,
        "content_name_en", name, "content_sub_title", sub, "content_youtubeid", yt, "content_director", director,
        "content_actors", actors, "content_year", year, "content_studio", studio, "content_runtime", runtime,
        "content_rating", rating, "content_imdbrating", imdb, "content_country", country, "content_audio", audio,
        "content_subtitles", subs, "content_description", desc, "content_available_res", res, "content_tags", tags,
        "content_lastpos", lastpos, "content_lastpos_perc", perc, "have_package", pkg ? 1 : 0,
        "content_seasons", seasons, "has_mkv", mkv, "tag1", tag1);
  }
}
