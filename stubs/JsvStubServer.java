/*
 * Stand-in for the JSV app's PHP web service (<SERVER_URL>ws_*.php), which cannot be had here.
 *
 * It answers the same form POSTs (application/x-www-form-urlencoded, UTF-8 unless the request names
 * another charset; query-string fields are accepted too) with JSON objects computed from records
 * kept in memory, loaded from stubs/jsv-data.json, and serves the placeholder pictures
 * GET /img/<name>.png from stubs/img/. Both paths are resolved against the working directory (the
 * project root under Maven). Each instance holds its own copy of the records, so every start(),
 * or reset(), begins again from the seed file.
 *
 * Run alone: java -cp <gson.jar>:<classes> JsvStubServer [port]   (127.0.0.1, port 8089 by default)
 * In tests:  JsvStubServer server = JsvStubServer.start(8089); ... server.stop();
 * (It has no package, so code in a named package reaches it by reflection, e.g.
 *  AutoCloseable s = (AutoCloseable) Class.forName("JsvStubServer").getMethod("start", int.class).invoke(null, 8089);)
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsvStubServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 8089;
    static final Path SEED = Paths.get("stubs", "jsv-data.json");
    static final Path IMG_DIR = Paths.get("stubs", "img");
    /** The seed's image URLs use this base; it is rewritten to the port actually bound. */
    static final String SEED_BASE = "http://127.0.0.1:8089/";
    static final double NEAR_KM = 50;

    static final String[] FACILITY_ROW = {"id", "name_of_facility", "name_of_institution", "city",
            "vihar_Tleader_fname", "vihar_Tleader_lname", "vihar_Tleader_mob", "img_facility"};
    /** The 40 keys DispFacility and BackgroundTaskRunner read, in their order, plus is_location. */
    static final String[] FACILITY_DETAIL = {"id", "name_of_facility", "img_facility", "add1", "add2",
            "taluka", "district", "city", "state", "other_city", "other_state", "zip_code", "country",
            "website", "email", "office_landline", "name_of_institution", "president_fname",
            "president_lname", "president_mob", "president_landline", "secretary_fname", "secretary_lname",
            "secretary_mob", "vihar_Tleader_fname", "vihar_Tleader_lname", "vihar_Tleader_mob",
            "mahila_president_name", "secretary_landline", "mahila_president_mob", "mahila_secretary_name",
            "mahila_secretary_mob", "yuvak_president_name", "yuvak_president_mob", "yuvak_secretary_name",
            "yuvak_secretary_mob", "fcp_fname", "fcp_lname", "fcp_mob", "fcp_landline", "is_location"};
    static final String[] CHATURMAAS_DETAIL = {"chaturmaas_id", "name", "image", "discription", "location",
            "date", "year"};
    static final String[] NEWS = {"NewsId", "NewsTitle", "NewsThumb", "newsDesc", "like_cnt"};
    static final String[] JAIN = {"jainid", "jaintitle", "jaininfo", "date"};

    private static final Pattern WS = Pattern.compile("/(ws_[A-Za-z_]+\\.php)");
    private static final Pattern IMG = Pattern.compile("/img/([A-Za-z0-9_-]+\\.png)");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private JsonObject db;

    private JsvStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        reset();
    }

    /** Loads a fresh copy of the seed and starts serving on 127.0.0.1:port (0 picks a free port). */
    public static JsvStubServer start(int port) throws IOException {
        JsvStubServer s = new JsvStubServer(port);
        s.server.start();
        return s;
    }

    /** The port actually bound. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Throws away every change (likes, complaints, locations) and reloads the seed file. */
    public synchronized void reset() throws IOException {
        String seed = new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8)
                .replace(SEED_BASE, "http://127.0.0.1:" + port() + "/");
        db = JsonParser.parseString(seed).getAsJsonObject();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Same as stop(). */
    @Override
    public void close() {
        stop();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        JsvStubServer s = start(port);
        System.out.println("JSV stand-in web service on http://127.0.0.1:" + s.port() + "/ (Ctrl-C stops it)");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher img = IMG.matcher(path);
            Matcher ws = WS.matcher(path);
            if (img.matches() && "GET".equals(ex.getRequestMethod())) {
                Path file = IMG_DIR.resolve(img.group(1));
                if (Files.isRegularFile(file)) {
                    send(ex, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (ws.matches()) {
                Map<String, String> p = params(ex);
                JsonObject reply;
                synchronized (this) {
                    reply = answer(ws.group(1), p);
                }
                int code = reply == null ? 404 : 200;
                if (reply == null) reply = status("0");
                send(ex, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"status\":\"0\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query-string and form-body fields; the body is decoded with the charset its Content-Type names. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeInto(p, ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Charset cs = StandardCharsets.UTF_8;
        Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type == null ? "" : type);
        if (m.find()) cs = Charset.forName(m.group(1));
        byte[] body = ex.getRequestBody().readAllBytes();
        decodeInto(p, new String(body, StandardCharsets.ISO_8859_1), cs);
        return p;
    }

    private static void decodeInto(Map<String, String> p, String s, Charset cs) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
    }

    // ---- endpoints (called holding the lock) ----

    private JsonObject answer(String ws, Map<String, String> p) {
        String search = p.get("search");
        switch (ws) {
            case "ws_facility_items.php": {
                JsonArray list = new JsonArray();
                for (JsonObject t : table("facility_types")) {
                    JsonObject o = pick(t, "id", "name", "facility_image");
                    long cnt = table("facility_chaturmaas").stream().filter(c -> str(c, "id").equals(str(t, "id"))).count();
                    o.addProperty("cnt", String.valueOf(cnt));
                    list.add(o);
                }
                return ok("List", list);
            }
            case "ws_facility_data_list.php": {
                String type = p.getOrDefault("name", "");
                return ok("List", rows("facilities", FACILITY_ROW,
                        f -> (type.isEmpty() || type.equals(str(f, "type"))) && matches(f, search, "name_of_facility")));
            }
            case "ws_faclity_detail.php":
                return detail("facilities", "id", p.get("id"), "Detail", FACILITY_DETAIL);
            case "ws_location_save.php": {
                JsonObject f = find("facilities", "id", p.get("id"));
                if (f == null) return status("0");
                f.addProperty("latitute", p.get("latitute").trim());
                f.addProperty("longitude", p.get("longitude").trim());
                f.addProperty("is_location", "1");
                JsonObject r = status("1");
                r.addProperty("message", "Location of " + str(f, "name_of_facility") + " saved");
                return r;
            }
            case "ws_near_me.php":
                return nearMe(number(p.get("latitute")), number(p.get("longitude")));
            case "ws_facility_chaturmaas_item_list.php":
                return ok("List", rows("facility_chaturmaas",
                        new String[]{"chaturmaas_id", "id", "sadhu_name", "name", "year", "img_facility"},
                        c -> matches(c, search, "name", "sadhu_name")));
            case "ws_facility_chaturmaas_view.php":
                return detail("facility_chaturmaas", "chaturmaas_id", p.get("chaturmaas_id"), "ChaturmaasDetail", CHATURMAAS_DETAIL);
            case "ws_chaturmaas_list.php":
                return ok("List", rows("chaturmaas", new String[]{"chaturmaas_id", "name", "year", "img"},
                        c -> matches(c, search, "name")));
            case "ws_chaturmaas_view.php":
                return detail("chaturmaas", "chaturmaas_id", p.get("chaturmaas_id"), "ChaturmaasDetail", CHATURMAAS_DETAIL);
            case "ws_chaturmaas_like.php": {
                JsonObject c = find("chaturmaas", "chaturmaas_id", p.get("id"));
                return like(c != null ? c : find("facility_chaturmaas", "chaturmaas_id", p.get("id")));
            }
            case "ws_events_list.php":
                return ok("List", rows("events", new String[]{"event_id", "heading", "description", "edate", "ethumb", "city"},
                        e -> matches(e, search, "heading")));
            case "ws_events_detail.php":
                return detail("events", "event_id", p.get("event_id"), "Detail",
                        "event_id", "heading", "description", "city", "edate", "ethumb", "like_cnt");
            case "ws_like_event.php":
                return like(find("events", "event_id", p.get("event_id")));
            case "ws_news_list.php":
                return ok("List", rows("news", NEWS, n -> matches(n, search, "NewsTitle")));
            case "ws_news_detail.php":
                return detail("news", "NewsId", p.get("NewsId"), "NewsDetail", NEWS);
            case "ws_send_like.php":
                return like(find("news", "NewsId", p.get("news_id")));
            case "ws_jain_title_list.php":
                return ok("JainTitleList", rows("jain", JAIN, j -> matches(j, search, "jaintitle")));
            case "ws_jain_detail.php":
                return detail("jain", "jainid", p.get("jainid"), "JainDetail", JAIN);
            case "ws_links_list.php":
                return ok("List", rows("links", new String[]{"id", "name", "links"}, l -> true));
            case "ws_complent.php": {
                String text = p.getOrDefault("t_complent", "").trim();
                int next = table("complaints").stream().mapToInt(c -> Integer.parseInt(str(c, "t_comId"))).max().orElse(0) + 1;
                JsonObject c = new JsonObject();
                c.addProperty("t_comId", String.valueOf(next));
                c.addProperty("device_id", p.getOrDefault("device_id", ""));
                c.addProperty("t_complent", text);
                db.getAsJsonArray("complaints").add(c);
                return status("1");
            }
            case "ws_complaint_list.php": {
                String device = p.getOrDefault("device_id", "");
                return ok("List", rows("complaints", new String[]{"t_comId", "t_complent"}, c -> device.equals(str(c, "device_id"))));
            }
            case "ws_get_complaints.php":
                return detail("complaints", "t_comId", p.get("t_comId"), "Edit", "t_comId", "t_complent");
            case "ws_update_complaint.php": {
                JsonObject c = find("complaints", "t_comId", p.get("t_comId"));
                String text = p.getOrDefault("t_complent", "").trim();
                if (c == null) return status("0");
                c.addProperty("t_complent", text);
                return status("1");
            }
            case "ws_sampraday_list.php": {
                String type = p.getOrDefault("type", "");
                return ok("List", rows("sampraday", new String[]{"sampradaya_name"}, s -> type.equalsIgnoreCase(str(s, "type"))));
            }
            case "ws_state_list.php":
                return ok("List", rows("states", new String[]{"title"}, s -> true));
            case "ws_route_taken.php":
                return ok("List", rows("routes", new String[]{"name", "fname", "mobile"}, r -> true));
            case "ws_team_list.php":
                return ok("List", rows("team", new String[]{"name", "designation", "mobile", "desc", "img"}, t -> true));
            default:
                return null;
        }
    }

    /** Facilities with a saved location within NEAR_KM of the given point, nearest first. */
    private JsonObject nearMe(Double lat, Double lng) {
        if (lat == null || lng == null) return status("0");
        List<double[]> hits = new ArrayList<>(); // {distance, index}
        List<JsonObject> all = table("facilities");
        for (int i = 0; i < all.size(); i++) {
            JsonObject f = all.get(i);
            Double flat = number(str(f, "latitute")), flng = number(str(f, "longitude"));
            if (!"1".equals(str(f, "is_location")) || flat == null || flng == null) continue;
            double d = km(lat, lng, flat, flng);
            if (d <= NEAR_KM) hits.add(new double[]{d, i});
        }
        hits.sort(Comparator.comparingDouble(h -> h[0]));
        JsonArray list = new JsonArray();
        for (double[] h : hits) list.add(pick(all.get((int) h[1]), FACILITY_ROW));
        return ok("List", list);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    private JsonObject like(JsonObject rec) {
        if (rec == null) return status("0");
        String cnt = str(rec, "like_cnt"); // an empty count is no likes yet
        rec.addProperty("like_cnt", String.valueOf((cnt.isEmpty() ? 0 : Integer.parseInt(cnt)) + 1));
        return status("1");
    }

    private JsonObject detail(String table, String key, String id, String arrayName, String... keys) {
        JsonObject rec = find(table, key, id);
        if (rec == null) return status("0");
        JsonArray arr = new JsonArray();
        arr.add(pick(rec, keys));
        return ok(arrayName, arr);
    }

    // ---- record helpers ----

    private List<JsonObject> table(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String table, String key, String id) {
        if (id == null) return null;
        for (JsonObject r : table(table)) if (id.trim().equals(str(r, key))) return r;
        return null;
    }

    private JsonArray rows(String table, String[] keys, Predicate<JsonObject> keep) {
        JsonArray arr = new JsonArray();
        for (JsonObject r : table(table)) if (keep.test(r)) arr.add(pick(r, keys));
        return arr;
    }

    /** Case-insensitive substring search on the given fields; no or blank search matches all. */
    private static boolean matches(JsonObject r, String search, String... fields) {
        if (search == null || search.trim().isEmpty()) return true;
        String s = search.trim().toLowerCase(Locale.ROOT);
        for (String f : fields) if (str(r, f).toLowerCase(Locale.ROOT).contains(s)) return true;
        return false;
    }

    private static JsonObject pick(JsonObject r, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(r, k));
        return o;
    }

    private static String str(JsonObject r, String key) {
        JsonElement e = r.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Double number(String s) {
        try {
            Double d = s == null ? null : Double.valueOf(s.trim());
            return d == null || d.isNaN() || d.isInfinite() ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject status(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", s);
        return o;
    }

    private static JsonObject ok(String key, JsonArray arr) {
        JsonObject o = status("1");
        o.add(key, arr);
        return o;
    }
}
