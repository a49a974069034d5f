/*
 * HotelServer: a small, working stand-in for the hotel's content server (the PHP back end the app
 * syncs from at start), and for the three outside services the app talks to: the daily weather
 * forecast, the driving-directions service and the push-subscription check. JDK only, one file,
 * listening on 127.0.0.1 (default port 8642, the app's res string "appdomain").
 *
 *   java stubs/server/hotelserver/HotelServer.java <dataDir> [port]
 *   HotelServer s = HotelServer.start(dataDir, port); ... s.stop();      (in-process, from tests)
 *
 * Every answer is computed from the data folder and the request; the folder is read again on
 * every request, so a hand edit (or a test's edit of a copy) shows on the next request.
 *
 * Data folder layout (all JSON, UTF-8; field names are the ones the app reads):
 *   settings.json        {"applicationtype":"Hotel"|"Network", "give_permission":"telesilla-guide-2013"}
 *   languages.json       [ {language_code, image_link, modifiedAt}, ... ]
 *   appinfo.json         [ {modifiedAt, enableadmob, admobpublisherid, pushpassword, lookuserid,
 *                           appname, enablepushnotifications, pushapplicationid, pushclientid,
 *                           background:[{image,caption}], startupad:[image], photogallery:[image],
 *                           inappads:[{image,link}]} ]
 *   menuheader.json      [ one row of the 17 menu labels per language_code ]
 *   hotelinfo.json       [ one row per hotel and language; online_id = the hotel id; gallery:[image] ]
 *   accommodation.json   [ one row per room and language; gallery:[image] ]
 *   facilities.json, activities.json, offers.json   [ one row per item and language ]
 *   booking.json, social.json, messages.json, pois.json   [ one row per item ]
 *   poi_categories.json  [ {category_id, category_image, modifiedAt} ]
 *   images/              files served at /images/<name>; image fields name a file here
 *   pages/               files served at /pages/<name> (e.g. an offer's extra-info page)
 * Every row has online_id and modifiedAt (10-digit number, e.g. 1700000500; raise it on every
 * edit, the app only refetches a section whose newest date grew). "deleted": true (or "state":"0")
 * on any row of an online_id deletes that id in every language. A missing field the app reads is
 * sent as "take3dsenglish" (the app's no-value marker) and reported once on stderr. Link fields
 * starting with "/" become full addresses on this server; image fields holding a plain file name
 * become /images/<name>. Bad JSON in a file: HTTP 500 naming the file and line.
 */
package hotelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HotelServer {

    public static final int DEFAULT_PORT = 8642;
    public static final String DEFAULT_PERMISSION = "telesilla-guide-2013";
    /** The app's "no value" marker for text fields. */
    public static final String NO_VALUE = "take3dsenglish";
    /**
     * Every content answer starts with one character that the app drops unread
     * (new JSONObject(body.substring(1))). A space: plain ASCII, and leading whitespace is legal
     * JSON, so the whole body still parses with any ordinary JSON reader (curl | json tools).
     */
    static final String MARKER = " ";

    /** One recorded hotelView.php / hotelClick.php request: its path ("/hotelClick.php") and parameters. */
    public record Recorded(String path, Map<String, String> params) {
        @Override public String toString() { return path + " " + params; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile Path dataDir;
    private final List<Recorded> recorded = new CopyOnWriteArrayList<>();
    private final Set<String> warned = Collections.synchronizedSet(new HashSet<>());
    private volatile CountDownLatch clicksHeld = new CountDownLatch(0);

    private HotelServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "hotelserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    // ------------------------------------------------------------------ API for tests

    /** Starts serving dataDir on 127.0.0.1:port (0 picks a free port, see port()). */
    public static HotelServer start(Path dataDir, int port) throws IOException {
        HotelServer s = new HotelServer(dataDir, port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Serves another data folder from the next request on. */
    public void setDataDir(Path dir) { this.dataDir = dir; }

    public Path dataDir() { return dataDir; }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** hotelView.php / hotelClick.php requests so far, oldest first (a copy). */
    public List<Recorded> recorded() { return new ArrayList<>(recorded); }

    public void clearRecorded() { recorded.clear(); }

    /** Answers hotelClick.php (after recording it) only once releaseClicks() is called: a slow network. */
    public void holdClicks() { clicksHeld = new CountDownLatch(1); }

    public void releaseClicks() { clicksHeld.countDown(); }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java HotelServer.java <dataDir> [port]   (default port " + DEFAULT_PORT + ")");
            System.exit(2);
        }
        Path dir = Paths.get(args[0]).toAbsolutePath().normalize();
        if (!Files.isDirectory(dir)) {
            System.err.println("not a folder: " + dir);
            System.exit(2);
        }
        HotelServer s = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        System.out.println("HotelServer serving " + dir + " on " + s.baseUrl());
    }

    // ------------------------------------------------------------------ sections

    enum Shape { LANGUAGES, APPINFO, MENU, FLAT, BY_LANG, WITH_GALLERY, POIS }

    record Sec(String key, String file, int appId, String endpoint, Shape shape, String... fields) { }

    static final String[] ITEM = {"modifiedAt", "online_id", "state", "image_link", "hotel_id", "nameforapp",
            "hotel_description", "priority", "email", "phone", "language_code"};

    static final List<Sec> SECTIONS = List.of(
        new Sec("languages", "languages.json", 15, "LanguageInfo", Shape.LANGUAGES,
            "modifiedAt", "language_code", "image_link"),
        new Sec("appinfo", "appinfo.json", 14, "AppInfo", Shape.APPINFO,
            "state", "modifiedAt", "enableadmob", "admobpublisherid", "pushpassword", "lookuserid", "appname",
            "enablepushnotifications", "pushapplicationid", "pushclientid"),
        new Sec("menuheader", "menuheader.json", 16, "MenuHeader", Shape.MENU,
            "modifiedAt", "language_code", "home", "booking", "pointsofinterest", "specialoffers", "socialnetworks",
            "messages", "servicesamenities", "accommodation", "contactus", "hotelinformation", "activities",
            "facilities", "photogallery", "findus", "weather", "reservationrequestform", "hotelselection"),
        new Sec("facilities", "facilities.json", 12, "Facilities", Shape.BY_LANG, ITEM),
        new Sec("activities", "activities.json", 6, "Activities", Shape.BY_LANG, ITEM),
        new Sec("accommodation", "accommodation.json", 4, "Accomodation", Shape.WITH_GALLERY,
            "modifiedAt", "online_id", "state", "hotel_id", "services_amenities", "hotel_description", "nameforapp",
            "priority", "language_code"),
        new Sec("booking", "booking.json", 11, "Booking", Shape.FLAT,
            "modifiedAt", "online_id", "state", "image_link", "hotel_id", "booking_link", "name", "priority"),
        new Sec("hotelinfo", "hotelinfo.json", 9, "HotelInfo", Shape.WITH_GALLERY,
            "modifiedAt", "online_id", "state", "image_link", "nameforapp", "address", "phoneinternational",
            "phonelocal", "email", "website", "hotel_description", "services_amenities", "longitude", "latitude",
            "reservationrequestform", "reservationrequestformemail", "enableweather", "weatherlink", "priority",
            "language_code"),
        new Sec("offers", "offers.json", 8, "Offers", Shape.BY_LANG,
            "modifiedAt", "online_id", "state", "hotel_id", "hotel_description", "priority", "title",
            "enableextrainfo", "extrainfolink", "language_code"),
        new Sec("pois", "pois.json", 5, "POIS", Shape.POIS,
            "modifiedAt", "online_id", "state", "name", "hotel_id", "longtitude", "latitude", "category_id"),
        new Sec("social", "social.json", 10, "SocialNetworks", Shape.FLAT,
            "modifiedAt", "online_id", "state", "image_link", "name", "hotel_id", "social_link", "priority"),
        new Sec("messages", "messages.json", 13, "Messages", Shape.FLAT,
            "modifiedAt", "online_id", "state", "name", "message"));

    static final String CATEGORIES_FILE = "poi_categories.json";
    static final Set<String> IMAGE_FIELDS = Set.of("image_link", "category_image");
    static final Set<String> LINK_FIELDS = Set.of("extrainfolink", "booking_link", "social_link", "website", "link");
    static final Set<String> SERVER_ONLY = Set.of("deleted", "gallery");

    // ------------------------------------------------------------------ HTTP plumbing

    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, String text) {
            return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A data file that can't be read; answered as HTTP 500 with the reason. */
    static final class DataError extends RuntimeException {
        DataError(String m) { super(m); }
    }

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            reply = route(path, params, base(ex));
        } catch (DataError e) {
            System.err.println("HotelServer: " + e.getMessage());
            reply = Reply.json(500, MARKER + Json.write(Map.of("error", e.getMessage())) + "\n");
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "internal error: " + e);
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            boolean head = "HEAD".equals(ex.getRequestMethod());
            if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body().length));
            ex.sendResponseHeaders(reply.status(), head || reply.body().length == 0 ? -1 : reply.body().length);
            if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(reply.body()); }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Query-string parameters, then form-body parameters (the body wins on a clash). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        if (body.length > 0 && (ct.isEmpty() || ct.startsWith("application/x-www-form-urlencoded"))) {
            Charset cs = StandardCharsets.UTF_8;   // the app's form entities say ISO-8859-1
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("charset=([\\w.:-]+)").matcher(ct);
            if (m.find() && Charset.isSupported(m.group(1))) cs = Charset.forName(m.group(1));
            decodeForm(new String(body, StandardCharsets.ISO_8859_1), p, cs);
        }
        return p;
    }

    static void decodeForm(String s, Map<String, String> into) { decodeForm(s, into, StandardCharsets.UTF_8); }

    static void decodeForm(String s, Map<String, String> into, Charset cs) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
            } catch (IllegalArgumentException bad) {
                into.put(k, v);
            }
        }
    }

    /** "http://HOST/" from the request's Host header (falls back to 127.0.0.1:port). */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !host.matches("[A-Za-z0-9.\\-:\\[\\]]+")) host = "127.0.0.1:" + port();
        return "http://" + host + "/";
    }

    private Reply route(String path, Map<String, String> p, String base) throws IOException {
        if (path.startsWith("/images/")) return file("images", path.substring(8));
        if (path.startsWith("/pages/")) return file("pages", path.substring(7));
        if (path.equals("/data/2.5/forecast/daily")) return Weather.answer(p);
        if (path.equals("/maps/api/directions/xml")) return Directions.answer(p);
        if (path.equals("/modules/mod_pushnotofication3ds/mobilePushData.php"))
            return Reply.json(403, Json.write(Map.of("error", "no active subscription")) + "\n");

        boolean content = path.equals("/updateingest.php") || path.equals("/hotelView.php")
                || path.equals("/hotelClick.php") || path.equals("/Messages/hotelingest.php")
                || SECTIONS.stream().anyMatch(s -> path.equals("/" + s.endpoint() + "/hotelingestpush.php"));
        if (!content) return Reply.text(404, "Not found: " + path + "\n");

        Map<String, Object> settings = settings();
        if (!str(settings.get("give_permission"), DEFAULT_PERMISSION).equals(p.get("give_permission")))
            return Reply.text(403, "Permission denied\n");

        switch (path) {
            case "/hotelView.php", "/hotelClick.php" -> {
                Recorded r = new Recorded(path, Collections.unmodifiableMap(new LinkedHashMap<>(p)));
                recorded.add(r);
                System.out.println("RECORDED " + r);
                if (path.equals("/hotelClick.php")) awaitRelease();
                return Reply.json(200, MARKER + Json.write(Map.of("status", "ok")) + "\n");
            }
            case "/updateingest.php" -> { return ok(updateIngest(settings)); }
            case "/Messages/hotelingest.php" -> { return ok(section(sec("messages"), p, base)); }
            default -> {
                for (Sec s : SECTIONS)
                    if (path.equals("/" + s.endpoint() + "/hotelingestpush.php")) return ok(section(s, p, base));
                return Reply.text(404, "Not found\n");
            }
        }
    }

    private void awaitRelease() {
        try {
            clicksHeld.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static Reply ok(Object answer) { return Reply.json(200, MARKER + Json.write(answer) + "\n"); }

    private Reply file(String folder, String name) throws IOException {
        Path root = dataDir.resolve(folder).toAbsolutePath().normalize();
        Path f = root.resolve(name).normalize();
        if (name.isEmpty() || !f.startsWith(root) || !Files.isRegularFile(f)) return Reply.text(404, "Not found\n");
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".html") || n.endsWith(".htm") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f));
    }

    // ------------------------------------------------------------------ data access

    static Sec sec(String key) {
        return SECTIONS.stream().filter(s -> s.key().equals(key)).findFirst().orElseThrow();
    }

    private Map<String, Object> settings() {
        Object o = read("settings.json");
        return o instanceof Map<?, ?> m ? cast(m) : Map.of();
    }

    /** The parsed file, or null if it doesn't exist. */
    private Object read(String name) {
        Path f = dataDir.resolve(name);
        if (!Files.isRegularFile(f)) return null;
        try {
            return Json.parse(Files.readString(f, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new DataError(name + ": " + e);
        } catch (IllegalArgumentException e) {
            throw new DataError(name + ": " + e.getMessage());
        }
    }

    /** The rows of a section file: a list of objects (a single object counts as one row). */
    private List<Map<String, Object>> rows(String name) {
        Object o = read(name);
        List<Map<String, Object>> out = new ArrayList<>();
        if (o == null) return out;
        List<?> list = o instanceof List<?> l ? l : List.of(o);
        for (Object e : list) {
            if (!(e instanceof Map<?, ?> m)) throw new DataError(name + ": every row must be a JSON object");
            out.add(cast(m));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Map<?, ?> m) { return (Map<String, Object>) m; }

    static String str(Object v, String dflt) {
        if (v == null) return dflt;
        if (v instanceof BigDecimal b) return b.toPlainString();
        return v.toString();
    }

    static long num(Object v) {
        try {
            return new BigDecimal(str(v, "0").trim()).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean deleted(Map<String, Object> row) {
        return Boolean.TRUE.equals(row.get("deleted")) || "0".equals(str(row.get("state"), "1"));
    }

    private long date(Map<String, Object> row, String file) {
        String d = str(row.get("modifiedAt"), "");
        if (!d.matches("\\d{10}")) warn(file + ": modifiedAt \"" + d + "\" is not a 10-digit number");
        return num(d);
    }

    private void warn(String m) {
        if (warned.add(dataDir + "|" + m)) System.err.println("HotelServer warning: " + m);
    }

    /** Newest modifiedAt of a section's rows, deleted rows included (so a deletion is seen). */
    private long sectionDate(Sec s) {
        long max = 0;
        for (Map<String, Object> r : rows(s.file())) max = Math.max(max, date(r, s.file()));
        if (s.shape() == Shape.POIS)
            for (Map<String, Object> r : rows(CATEGORIES_FILE)) max = Math.max(max, date(r, CATEGORIES_FILE));
        return max;
    }

    // ------------------------------------------------------------------ answers

    private Map<String, Object> updateIngest(Map<String, Object> settings) {
        Map<String, Object> sections = new LinkedHashMap<>();
        long newest = 0;
        for (Sec s : SECTIONS) {
            long d = sectionDate(s);
            newest = Math.max(newest, d);
            sections.put(s.key(), map("application_id", String.valueOf(s.appId()), "date_modified", String.valueOf(d)));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("applicationtype", str(settings.get("applicationtype"), "Hotel"));
        out.put("updateId", String.valueOf(newest));
        out.putAll(sections);
        return out;
    }

    private Map<String, Object> section(Sec s, Map<String, String> p, String base) {
        List<Map<String, Object>> rows = rows(s.file());
        Map<String, Object> out = new LinkedHashMap<>();
        switch (s.shape()) {
            case LANGUAGES -> {
                int i = 0;
                for (Map<String, Object> r : rows) if (!deleted(r)) out.put(String.valueOf(i++), render(s, r, base));
            }
            case MENU -> {
                Map<String, Object> langs = new LinkedHashMap<>();
                for (Map<String, Object> r : rows) if (!deleted(r)) langs.put(innerKey(langs, r), render(s, r, base));
                if (!langs.isEmpty()) out.put("menuheader", langs);
            }
            case APPINFO -> {
                int i = 0;
                for (Map<String, Object> r : rows)
                    out.put(String.valueOf(i++), deleted(r) ? map("state", "0", "modifiedAt", str(r.get("modifiedAt"), "0"))
                            : appInfo(s, r, base));
            }
            default -> delta(s, rows, device(p.get("updateA_json")), base, out);
        }
        return out;
    }

    /** The device's online id → modifiedat map ({"":""} and {"0":"0"} mean it holds none). */
    private Map<String, Long> device(String json) {
        Map<String, Long> held = new HashMap<>();
        if (json == null || json.isBlank()) return held;
        try {
            if (Json.parse(json) instanceof Map<?, ?> m)
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    String id = String.valueOf(e.getKey());
                    if (!id.isEmpty() && !(id.equals("0") && num(e.getValue()) == 0)) held.put(id, num(e.getValue()));
                }
        } catch (IllegalArgumentException e) {
            warn("unreadable updateA_json, sending everything: " + json);
        }
        return held;
    }

    /**
     * Rows grouped by online_id; a group goes out when the device lacks it or holds an older
     * date; a deleted group goes out as state "0" only when the device holds it.
     */
    private void delta(Sec s, List<Map<String, Object>> rows, Map<String, Long> held, String base, Map<String, Object> out) {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Map<String, Object> r : rows) {
            String id = str(r.get("online_id"), "");
            if (id.isEmpty()) { warn(s.file() + ": a row has no online_id; left out"); continue; }
            groups.computeIfAbsent(id, k -> new ArrayList<>()).add(r);
        }
        if (s.shape() == Shape.POIS) out.put("assoc_categories_images", categories(base));
        for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
            String id = g.getKey();
            List<Map<String, Object>> group = g.getValue();
            long date = 0;
            boolean gone = false;
            for (Map<String, Object> r : group) { date = Math.max(date, date(r, s.file())); gone |= deleted(r); }
            boolean isHeld = held.containsKey(id);
            if (gone) {
                if (isHeld) {
                    Map<String, Object> d = map("online_id", id, "modifiedAt", String.valueOf(date), "state", "0");
                    out.put(id, s.shape() == Shape.BY_LANG || s.shape() == Shape.WITH_GALLERY ? map("0", d) : d);
                }
                continue;
            }
            if (isHeld && date <= held.get(id)) continue;
            switch (s.shape()) {
                case FLAT, POIS -> {
                    if (group.size() > 1) warn(s.file() + ": online_id " + id + " appears more than once; first row used");
                    out.put(id, render(s, group.get(0), base));
                }
                case BY_LANG -> {
                    Map<String, Object> langs = new LinkedHashMap<>();
                    for (Map<String, Object> r : group) langs.put(innerKey(langs, r), render(s, r, base));
                    out.put(id, langs);
                }
                default -> { // WITH_GALLERY: "0","1",... per language, then gallery_hotel
                    Map<String, Object> entry = new LinkedHashMap<>();
                    List<?> gallery = null;
                    for (Map<String, Object> r : group) {
                        entry.put(String.valueOf(entry.size()), render(s, r, base));
                        if (gallery == null && r.get("gallery") instanceof List<?> l && !l.isEmpty()) gallery = l;
                    }
                    if (gallery != null) {
                        Map<String, Object> gal = new LinkedHashMap<>();
                        for (Object img : gallery) gal.put(String.valueOf(gal.size()), image(base, str(img, "")));
                        entry.put("gallery_hotel", gal);
                    }
                    out.put(id, entry);
                }
            }
        }
    }

    private Map<String, Object> categories(String base) {
        Map<String, Object> cats = new LinkedHashMap<>();
        for (Map<String, Object> c : rows(CATEGORIES_FILE))
            if (!deleted(c)) cats.put(String.valueOf(cats.size()), map(
                    "category_image", image(base, field(c, "category_image", CATEGORIES_FILE)),
                    "category_id", field(c, "category_id", CATEGORIES_FILE)));
        return cats;
    }

    static String innerKey(Map<String, Object> siblings, Map<String, Object> row) {
        String k = str(row.get("language_code"), "");
        return k.isEmpty() || siblings.containsKey(k) ? String.valueOf(siblings.size()) : k;
    }

    private String field(Map<String, Object> row, String f, String file) {
        Object v = row.get(f);
        if (v == null) {
            if (f.equals("state")) return "1";
            warn(file + ": field \"" + f + "\" missing (online_id " + str(row.get("online_id"), "?")
                    + "); sent as " + NO_VALUE);
            return NO_VALUE;
        }
        return str(v, NO_VALUE);
    }

    /** The app's fields first (missing → marker), then any extra fields of the row. */
    private Map<String, Object> render(Sec s, Map<String, Object> row, String base) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : s.fields()) out.put(f, field(row, f, s.file()));
        for (Map.Entry<String, Object> e : row.entrySet())
            if (!out.containsKey(e.getKey()) && !SERVER_ONLY.contains(e.getKey())
                    && !(e.getValue() instanceof Map || e.getValue() instanceof List))
                out.put(e.getKey(), str(e.getValue(), ""));
        for (Map.Entry<String, Object> e : out.entrySet()) {
            String v = (String) e.getValue();
            if (IMAGE_FIELDS.contains(e.getKey())) e.setValue(image(base, v));
            else if (LINK_FIELDS.contains(e.getKey())) e.setValue(link(base, v));
        }
        return out;
    }

    private Map<String, Object> appInfo(Sec s, Map<String, Object> r, String base) {
        Map<String, Object> out = render(s, r, base);
        Map<String, Object> bg = new LinkedHashMap<>(), st = new LinkedHashMap<>(), pg = new LinkedHashMap<>(),
                ads = new LinkedHashMap<>();
        for (Map<String, Object> b : objects(r.get("background")))
            bg.put(image(base, str(b.get("image"), "")), str(b.get("caption"), NO_VALUE));
        for (Object o : list(r.get("startupad"))) st.put(String.valueOf(st.size()), image(base, str(o, "")));
        for (Object o : list(r.get("photogallery"))) pg.put(String.valueOf(pg.size()), image(base, str(o, "")));
        for (Map<String, Object> a : objects(r.get("inappads")))
            ads.put(image(base, str(a.get("image"), "")), link(base, str(a.get("link"), NO_VALUE)));
        out.put("background", bg);
        out.put("startupad", st);
        out.put("photogallery", pg);
        out.put("inappads", ads);
        return out;
    }

    static List<?> list(Object o) { return o instanceof List<?> l ? l : List.of(); }

    static List<Map<String, Object>> objects(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object e : list(o)) if (e instanceof Map<?, ?> m) out.add(cast(m));
        return out;
    }

    /** A file name in images/ becomes a full address here; full URLs and the marker pass through. */
    static String image(String base, String v) {
        if (v.isEmpty() || v.equals(NO_VALUE) || v.matches("(?i)https?://.*")) return v;
        return base + "images/" + (v.startsWith("/") ? v.substring(1) : v);
    }

    static String link(String base, String v) { return v.startsWith("/") ? base + v.substring(1) : v; }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ------------------------------------------------------------------ weather stand-in

    /** Daily forecast for any place and day count, metric units, from a fixed formula. */
    static final class Weather {
        // cloud cover upper bound → id, main, description, icon
        static final Object[][] SKY = {
            {12, 800, "Clear", "clear sky", "01d"},
            {30, 801, "Clouds", "few clouds", "02d"},
            {55, 802, "Clouds", "scattered clouds", "03d"},
            {80, 803, "Clouds", "broken clouds", "04d"},
            {101, 804, "Clouds", "overcast clouds", "04d"}};

        /**
         * Any API key parameter is ignored and every valid latitude and longitude is answered,
         * whereas the real forecast service refuses requests without a valid key.
         */
        static Reply answer(Map<String, String> p) {
            Double lat = dbl(p.get("lat")), lon = dbl(p.get("lon"));
            if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180)
                return Reply.json(400, Json.write(map("cod", "400", "message", "wrong latitude or longitude")) + "\n");
            int cnt;
            try { cnt = Integer.parseInt(p.getOrDefault("cnt", "7").trim()); } catch (NumberFormatException e) { cnt = 7; }
            cnt = Math.max(1, Math.min(16, cnt));
            // With no units parameter this answers in Celsius, whereas the real service then
            // answers in kelvin, as for "standard".
            String units = p.getOrDefault("units", "metric");
            long today = LocalDate.now(ZoneOffset.UTC).toEpochDay();
            List<Object> days = new ArrayList<>();
            // Weather descriptions are always English. A lang parameter, which the real service
            // uses to translate them, is ignored.
            for (int i = 0; i < cnt; i++) days.add(day(lat, lon, today + i, units));
            // The city is named after the rounded coordinates, with id 0 and an empty country,
            // where the real service names the nearest known city.
            Map<String, Object> city = map("id", 0, "name", String.format(Locale.ROOT, "Point %.2f,%.2f", lat, lon),
                    "coord", map("lon", dec(lon, 4), "lat", dec(lat, 4)), "country", "", "population", 0);
            return Reply.json(200, Json.write(map("city", city, "cod", "200", "message", dec(0, 1), "cnt", cnt,
                    "list", days)) + "\n");
        }

        static Map<String, Object> day(double lat, double lon, long epochDay, String units) {
            int doy = LocalDate.ofEpochDay(epochDay).getDayOfYear();
            double season = Math.cos(2 * Math.PI * (doy - 196) / 365.25) * (lat < 0 ? -1 : 1);
            double a = Math.abs(lat);
            double tDay = 31 - 0.35 * a + Math.min(14, 0.22 * a) * season + (rnd(lat, lon, epochDay, 1) - 0.5) * 4;
            double tMin = tDay - 3 - rnd(lat, lon, epochDay, 2) * 4, tMax = tDay + 2 + rnd(lat, lon, epochDay, 3) * 3;
            int clouds = (int) (rnd(lat, lon, epochDay, 4) * 100);
            int humidity = 35 + (int) (clouds * 0.4 + rnd(lat, lon, epochDay, 5) * 20);
            Object[] sky = SKY[0];
            for (Object[] row : SKY) if (clouds < (int) row[0]) { sky = row; break; }
            Object id = sky[1], main = sky[2], desc = sky[3], icon = sky[4];
            if (clouds >= 80 && humidity >= 75) {
                boolean snow = tDay < 1;
                id = snow ? 600 : 500; main = snow ? "Snow" : "Rain";
                desc = snow ? "light snow" : "light rain"; icon = snow ? "13d" : "10d";
            }
            Map<String, Object> temp = map("day", t(tDay, units), "min", t(tMin, units), "max", t(tMax, units),
                    "night", t(tMin + 1, units), "eve", t(tDay - 1, units), "morn", t(tMin + 2, units));
            return map("dt", epochDay * 86400 + 43200, "temp", temp,
                    "pressure", dec(1024 - clouds * 0.15 + rnd(lat, lon, epochDay, 6) * 4, 1), "humidity", humidity,
                    "weather", List.of(map("id", id, "main", main, "description", desc, "icon", icon)),
                    "speed", dec(0.5 + rnd(lat, lon, epochDay, 7) * 9, 1), "deg", (int) (rnd(lat, lon, epochDay, 8) * 360),
                    "clouds", clouds);
        }

        static BigDecimal t(double c, String units) {
            return dec(units.equals("imperial") ? c * 9 / 5 + 32 : units.equals("standard") ? c + 273.15 : c, 1);
        }

        /** Deterministic value in [0,1) for a place, day and purpose. */
        static double rnd(double lat, double lon, long day, int salt) {
            long z = Math.round(lat * 100) * 0x9E3779B97F4A7C15L ^ Math.round(lon * 100) * 0xC2B2AE3D27D4EB4FL
                    ^ day * 0x165667B19E3779F9L ^ salt * 0x27D4EB2F165667C5L;
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            z ^= z >>> 31;
            return (z >>> 11) / (double) (1L << 53);
        }
    }

    static BigDecimal dec(double v, int places) {
        return BigDecimal.valueOf(v).setScale(places, java.math.RoundingMode.HALF_UP);
    }

    static Double dbl(String s) {
        if (s == null) return null;
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ directions stand-in

    /** A dog-leg route (half the latitude, all the longitude, the rest of the latitude). */
    static final class Directions {
        /**
         * Origin and destination must be "lat,lng" pairs, and a place name or address gives
         * INVALID_REQUEST here, whereas the real directions service geocodes it. Any valid pair is
         * routed with status OK, even where the real service would find no route.
         */
        static Reply answer(Map<String, String> p) {
            double[] o = latLng(p.get("origin")), d = latLng(p.get("destination"));
            if (o == null || d == null)
                return xml("<DirectionsResponse>\n <status>INVALID_REQUEST</status>\n</DirectionsResponse>\n");
            String mode = p.getOrDefault("mode", "driving").toLowerCase(Locale.ROOT);
            // Durations use a fixed speed per mode over great-circle distance, and waypoints or
            // alternatives parameters are ignored, unlike the real service, which times actual
            // roads.
            double kmh = switch (mode) { case "walking" -> 5; case "bicycling" -> 15; case "transit" -> 30; default -> 50; };
            double midLat = (o[0] + d[0]) / 2;
            List<double[]> pts = new ArrayList<>();
            for (double[] q : List.of(o, new double[]{midLat, o[1]}, new double[]{midLat, d[1]}, d))
                if (pts.isEmpty() || !Arrays.equals(pts.get(pts.size() - 1), q)) pts.add(q);   // no zero-length steps
            if (pts.size() == 1) pts.add(d);   // origin = destination: one empty step
            StringBuilder steps = new StringBuilder();
            long totalM = 0, totalS = 0;
            for (int i = 0; i + 1 < pts.size(); i++) {
                double[] a = pts.get(i), b = pts.get(i + 1);
                long m = Math.round(haversine(a, b)), s = Math.round(m / (kmh / 3.6));
                totalM += m;
                totalS += s;
                String dir = heading(a, b);
                steps.append("   <step>\n    <travel_mode>").append(mode.toUpperCase(Locale.ROOT)).append("</travel_mode>\n")
                     .append("    ").append(loc("start_location", a)).append("\n    ").append(loc("end_location", b))
                     .append("\n    <polyline><points>").append(esc(polyline(List.of(a, b)))).append("</points></polyline>\n")
                     .append("    ").append(dur(s)).append("\n    <html_instructions>")
                     .append(esc(i == 0 ? "Head <b>" + dir + "</b>" : "Turn to head <b>" + dir + "</b>"))
                     .append("</html_instructions>\n    ").append(dist(m)).append("\n   </step>\n");
            }
            double[] sw = {Math.min(o[0], d[0]), Math.min(o[1], d[1])}, ne = {Math.max(o[0], d[0]), Math.max(o[1], d[1])};
            // Start and end addresses are the coordinates themselves, and instructions name only
            // compass headings, where the real service gives street addresses and street names.
            String body = "<DirectionsResponse>\n <status>OK</status>\n <route>\n  <summary>Stand-in route</summary>\n"
                    + "  <leg>\n" + steps + "   " + dur(totalS) + "\n   " + dist(totalM) + "\n   "
                    + loc("start_location", o) + "\n   " + loc("end_location", d) + "\n"
                    + "   <start_address>" + coord(o) + "</start_address>\n   <end_address>" + coord(d) + "</end_address>\n"
                    + "  </leg>\n  <copyrights>Local stand-in data</copyrights>\n"
                    + "  <overview_polyline><points>" + esc(polyline(pts)) + "</points></overview_polyline>\n"
                    + "  <bounds>" + loc("southwest", sw) + loc("northeast", ne) + "</bounds>\n"
                    + " </route>\n</DirectionsResponse>\n";
            return xml(body);
        }

        static Reply xml(String body) {
            return new Reply(200, "application/xml; charset=UTF-8",
                    ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
        }

        static double[] latLng(String s) {
            if (s == null) return null;
            String[] parts = s.split(",");
            if (parts.length != 2) return null;
            Double lat = dbl(parts[0]), lng = dbl(parts[1]);
            if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
            return new double[]{lat, lng};
        }

        static String coord(double[] p) { return String.format(Locale.ROOT, "%.7f,%.7f", p[0], p[1]); }

        static String loc(String tag, double[] p) {
            return String.format(Locale.ROOT, "<%s><lat>%.7f</lat><lng>%.7f</lng></%s>", tag, p[0], p[1], tag);
        }

        static String dur(long s) {
            long mins = Math.max(1, Math.round(s / 60.0));
            String text = mins < 60 ? mins + (mins == 1 ? " min" : " mins")
                    : mins / 60 + (mins / 60 == 1 ? " hour " : " hours ") + mins % 60 + " mins";
            return "<duration><value>" + s + "</value><text>" + text + "</text></duration>";
        }

        static String dist(long m) {
            String text = m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0);
            return "<distance><value>" + m + "</value><text>" + text + "</text></distance>";
        }

        static String heading(double[] a, double[] b) {
            double dLat = b[0] - a[0], dLng = b[1] - a[1];
            if (Math.abs(dLat) >= Math.abs(dLng)) return dLat >= 0 ? "north" : "south";
            return dLng >= 0 ? "east" : "west";
        }

        static double haversine(double[] a, double[] b) {
            double r = 6371000, p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]);
            double dp = p2 - p1, dl = Math.toRadians(b[1] - a[1]);
            double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
        }

        /** The usual encoded-polyline format (1e5 precision, zig-zag, 5-bit chunks + 63). */
        static String polyline(List<double[]> pts) {
            StringBuilder sb = new StringBuilder();
            long pLat = 0, pLng = 0;
            for (double[] p : pts) {
                long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
                enc(lat - pLat, sb);
                enc(lng - pLng, sb);
                pLat = lat;
                pLng = lng;
            }
            return sb.toString();
        }

        static void enc(long v, StringBuilder sb) {
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) { sb.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
            sb.append((char) (v + 63));
        }

        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }

    // ------------------------------------------------------------------ tiny JSON

    /**
     * Minimal JSON reader/writer: objects → LinkedHashMap (key order kept), arrays → ArrayList,
     * numbers → BigDecimal, plus String, Boolean and null. The writer emits ASCII only
     * (\\uXXXX escapes), so the answers read the same whatever charset the client assumes.
     */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text.startsWith("\uFEFF") ? text.substring(1) : text);
            Object v = j.value();
            j.ws();
            if (j.i < j.s.length()) throw j.err("unexpected text after the value");
            return v;
        }

        private IllegalArgumentException err(String m) {
            int line = 1;
            for (int k = 0; k < Math.min(i, s.length()); k++) if (s.charAt(k) == '\n') line++;
            return new IllegalArgumentException("JSON line " + line + ": " + m);
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private char next() {
            if (i >= s.length()) throw err("unexpected end");
            return s.charAt(i++);
        }

        private void expect(char c) { if (next() != c) throw err("expected '" + c + "'"); }

        private Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (i < s.length() && s.charAt(i) == '}') { i++; return m; }
                do {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') throw err("expected a quoted key");
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (i < s.length() && s.charAt(i) == ',' && ++i > 0);
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (i < s.length() && s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (i < s.length() && s.charAt(i) == ',' && ++i > 0);
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String lit : new String[]{"true", "false", "null"})
                if (s.startsWith(lit, i)) {
                    i += lit.length();
                    return lit.equals("null") ? null : Boolean.valueOf(lit);
                }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            try {
                return new BigDecimal(s.substring(start, i));
            } catch (NumberFormatException e) {
                i = start;
                throw err("unexpected character '" + c + "'");
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = next();
                int k = "nrtbf".indexOf(e);
                if (k >= 0) b.append("\n\r\t\b\f".charAt(k));
                else if (e != 'u') b.append(e);
                else {
                    try { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); }
                    catch (RuntimeException x) { throw err("bad \\u escape"); }
                    i += 4;
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map<?, ?> m) {
                b.append('{');
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (b.charAt(b.length() - 1) != '{') b.append(',');
                    quote(String.valueOf(e.getKey()), b);
                    write(e.getValue(), b.append(':'));
                }
                b.append('}');
            } else if (v instanceof Collection<?> c) {
                b.append('[');
                for (Object o : c) write(o, b.charAt(b.length() - 1) == '[' ? b : b.append(','));
                b.append(']');
            } else if (v instanceof BigDecimal d) b.append(d.toPlainString());
            else if (v == null || v instanceof Number || v instanceof Boolean) b.append(v);
            else quote(v.toString(), b);
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
