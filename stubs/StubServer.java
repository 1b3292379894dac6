// Stand-in for the outside servers the app calls, on one port of 127.0.0.1:
//  - the panel (UrlPainel): /panel/dns.json, /panel/alerta_status.json, /panel/img/logo.png,
//    /panel/img/bg.jpg, /panel/api/qr/qr.png;
//  - the IPTV service: /player_api.php (account check and actions) and the streams under
//    /live, /movie and /series;
//  - the weather and city look-ups (WeatherPanel, WeatherSettings): /v1/forecast, /v1/search.
// Replies are computed from the files in stubs/data; images come from stubs/img, media from stubs/media.
// Run: java stubs/StubServer.java [port]   (default 8090; data read from stubs/)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class StubServer {

    static final Pattern STREAM = Pattern.compile("^/(live|movie|series)/([^/]+)/([^/]+)/(\\d+)\\.(\\w+)$");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static Path dir;
    static int port;
    static String self;
    static Map<String, Object> accounts, panel, live, epg, vod, series, cities;

    public static void main(String[] args) throws Exception {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        dir = Path.of("stubs");
        self = "http://127.0.0.1:" + port;
        accounts = load("accounts.json");
        panel = load("panel.json");
        live = load("live.json");
        epg = load("epg.json");
        vod = load("vod.json");
        series = load("series.json");
        cities = load("cities.json");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", StubServer::handle);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop(0);
            pool.shutdownNow();
            System.out.println("Stub parado.");
        }));
        server.start();
        System.out.println("Stub ouvindo em " + self + " (dados em " + dir.resolve("data") + ")");
    }

    static Map<String, Object> load(String name) throws IOException {
        return obj(new Json(Files.readString(dir.resolve("data").resolve(name))).value());
    }

    // ===== Routing =====

    static void handle(HttpExchange ex) {
        int status;
        try {
            status = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            try { ex.sendResponseHeaders(500, -1); } catch (IOException ignored) { }
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.close();
    }

    static int route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        switch (path) {
            case "/panel/dns.json": return json(ex, 200, panel.get("servers"));
            case "/panel/alerta_status.json": return json(ex, 200, panel.get("alerta"));
            case "/panel/img/logo.png": return file(ex, dir.resolve("img/logo.png"), "image/png", true);
            case "/panel/img/bg.jpg": return file(ex, dir.resolve("img/bg.jpg"), "image/jpeg", true);
            case "/panel/api/qr/qr.png": return file(ex, dir.resolve("img/qr.png"), "image/png", true);
            case "/player_api.php": return playerApi(ex, q);
            case "/v1/forecast": return forecast(ex, q);
            case "/v1/search": return search(ex, q);
        }
        Matcher m = STREAM.matcher(path);
        if (m.matches()) return stream(ex, m.group(1), m.group(2), m.group(3), Integer.parseInt(m.group(4)), m.group(5));
        return text(ex, 404, "Não encontrado");
    }

    // ===== Accounts =====

    static Map<String, Object> account(String user, String pass) {
        for (Object o : arr(accounts.get("accounts"))) {
            Map<String, Object> a = obj(o);
            if (a.get("username").equals(user) && a.get("password").equals(pass)) return a;
        }
        return null;
    }

    /** The account ends at 23:59:59 local time, exp_days days from today. */
    static long expDate(Map<String, Object> a) {
        LocalDate day = LocalDate.now().plusDays(num(a.get("exp_days")).longValue());
        return day.atTime(LocalTime.of(23, 59, 59)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    static String status(Map<String, Object> a) {
        String s = (String) a.get("status");
        return "Active".equals(s) && expDate(a) < now() ? "Expired" : s;
    }

    static boolean active(Map<String, Object> a) {
        return a != null && "Active".equals(status(a));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long daysAgo(Object days) {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - num(days).longValue() * 86400;
    }

    // ===== player_api.php =====

    static int playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, Object> a = account(q.get("username"), q.get("password"));
        String action = q.getOrDefault("action", "");
        if (action.isEmpty()) {
            if (a == null) return json(ex, 200, map("user_info", map("auth", 0)));
            return json(ex, 200, map("user_info", userInfo(a), "server_info", serverInfo()));
        }
        // Every action needs the credentials of an active account, else the bad-login answer.
        if (!active(a)) return json(ex, 200, map("user_info", map("auth", 0)));
        String category = q.get("category_id");
        switch (action) {
            case "get_live_categories": return json(ex, 200, categories(live));
            case "get_vod_categories": return json(ex, 200, categories(vod));
            case "get_series_categories": return json(ex, 200, categories(series));
            case "get_live_streams": {
                List<Object> out = new ArrayList<>();
                for (Object o : arr(live.get("streams"))) {
                    Map<String, Object> s = obj(o);
                    if (category != null && !category.equals(s.get("category_id"))) continue;
                    out.add(map("num", out.size() + 1, "name", s.get("name"), "stream_type", "live",
                            "stream_id", s.get("stream_id"), "stream_icon", s.get("stream_icon"),
                            "epg_channel_id", s.get("epg_channel_id"), "category_id", s.get("category_id")));
                }
                return json(ex, 200, out);
            }
            case "get_vod_streams": {
                List<Object> out = new ArrayList<>();
                for (Object o : arr(vod.get("movies"))) {
                    Map<String, Object> v = obj(o);
                    if (category != null && !category.equals(v.get("category_id"))) continue;
                    double rating = Double.parseDouble((String) v.get("rating"));
                    out.add(map("num", out.size() + 1, "name", v.get("name"), "stream_type", "movie",
                            "stream_id", v.get("stream_id"), "stream_icon", v.get("stream_icon"),
                            "rating", v.get("rating"), "rating_5based", Math.round(rating * 5) / 10.0,
                            "added", String.valueOf(daysAgo(v.get("added_days"))),
                            "category_id", v.get("category_id"), "container_extension", v.get("container_extension")));
                }
                return json(ex, 200, out);
            }
            case "get_vod_info": {
                Map<String, Object> v = find(vod.get("movies"), "stream_id", q.get("vod_id"));
                if (v == null) return json(ex, 200, map());
                long secs = num(v.get("minutes")).longValue() * 60;
                return json(ex, 200, map(
                        "info", map("name", v.get("name"), "plot", v.get("plot"), "cast", v.get("cast"),
                                "director", v.get("director"), "genre", v.get("genre"), "releasedate", v.get("year"),
                                "rating", v.get("rating"), "movie_image", v.get("stream_icon"),
                                "youtube_trailer", v.get("youtube_trailer"), "duration_secs", secs,
                                "duration", String.format("%02d:%02d:00", secs / 3600, secs / 60 % 60)),
                        "movie_data", map("stream_id", v.get("stream_id"), "name", v.get("name"),
                                "added", String.valueOf(daysAgo(v.get("added_days"))),
                                "category_id", v.get("category_id"), "container_extension", v.get("container_extension"))));
            }
            case "get_series": {
                List<Object> out = new ArrayList<>();
                for (Object o : arr(series.get("series"))) {
                    Map<String, Object> s = obj(o);
                    if (category != null && !category.equals(s.get("category_id"))) continue;
                    Map<String, Object> item = seriesInfo(s);
                    item.put("num", out.size() + 1);
                    item.put("series_id", s.get("series_id"));
                    item.put("added", String.valueOf(daysAgo(s.get("added_days"))));
                    out.add(item);
                }
                return json(ex, 200, out);
            }
            case "get_series_info": {
                Map<String, Object> s = find(series.get("series"), "series_id", q.get("series_id"));
                if (s == null) return json(ex, 200, map());
                List<Object> seasons = new ArrayList<>();
                Map<String, Object> episodes = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : obj(s.get("seasons")).entrySet()) {
                    List<Object> list = new ArrayList<>();
                    for (Object o : arr(e.getValue())) {
                        Map<String, Object> ep = obj(o);
                        long secs = num(ep.get("minutes")).longValue() * 60;
                        list.add(map("id", ep.get("id"), "episode_num", list.size() + 1, "title", ep.get("title"),
                                "container_extension", s.get("container_extension"), "season", Integer.parseInt(e.getKey()),
                                "info", map("plot", ep.get("plot"), "movie_image", s.get("cover"), "duration_secs", secs,
                                        "duration", String.format("%02d:%02d:00", secs / 3600, secs / 60 % 60))));
                    }
                    episodes.put(e.getKey(), list);
                    seasons.add(map("season_number", Integer.parseInt(e.getKey()), "name", "Temporada " + e.getKey(),
                            "episode_count", list.size(), "cover", s.get("cover")));
                }
                return json(ex, 200, map("seasons", seasons, "info", seriesInfo(s), "episodes", episodes));
            }
            case "get_short_epg": return json(ex, 200, map("epg_listings", shortEpg(q.get("stream_id"), q.get("limit"))));
        }
        return json(ex, 200, new ArrayList<>());
    }

    static Map<String, Object> userInfo(Map<String, Object> a) {
        return map("username", a.get("username"), "password", a.get("password"), "message", "", "auth", 1,
                "status", status(a), "exp_date", String.valueOf(expDate(a)), "is_trial", "0", "active_cons", "0",
                "max_connections", String.valueOf(a.get("max_connections")),
                "allowed_output_formats", List.of("m3u8", "ts"));
    }

    static Map<String, Object> serverInfo() {
        return map("url", "127.0.0.1", "port", String.valueOf(port), "https_port", "", "server_protocol", "http",
                "rtmp_port", "", "timezone", ZoneId.systemDefault().getId(), "timestamp_now", now(),
                "time_now", LocalDateTime.now().format(TIME));
    }

    static List<Object> categories(Map<String, Object> data) {
        List<Object> out = new ArrayList<>();
        for (Object o : arr(data.get("categories"))) {
            Map<String, Object> c = obj(o);
            out.add(map("category_id", c.get("category_id"), "category_name", c.get("category_name"), "parent_id", 0));
        }
        return out;
    }

    static Map<String, Object> seriesInfo(Map<String, Object> s) {
        return map("name", s.get("name"), "cover", s.get("cover"), "plot", s.get("plot"), "cast", s.get("cast"),
                "genre", s.get("genre"), "rating", s.get("rating"),
                "last_modified", String.valueOf(daysAgo(s.get("modified_days"))),
                "youtube_trailer", s.get("youtube_trailer"), "category_id", s.get("category_id"));
    }

    static Map<String, Object> find(Object list, String key, String id) {
        for (Object o : arr(list)) {
            Map<String, Object> m = obj(o);
            if (String.valueOf(m.get(key)).equals(id)) return m;
        }
        return null;
    }

    /** The channel's programmes repeat in a cycle from local midnight; returns the current one and those after it. */
    static List<Object> shortEpg(String streamId, String limitText) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> channel = find(live.get("streams"), "stream_id", streamId);
        if (channel == null || !(epg.get(channel.get("epg_channel_id")) instanceof List)) return out;
        List<Object> programmes = arr(epg.get(channel.get("epg_channel_id")));
        long cycle = 0;
        for (Object o : programmes) cycle += num(obj(o).get("minutes")).longValue() * 60;
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // Schedules here are made up: unlike a real guide, a channel's programme list repeats back
        // to back from local midnight. With programmes of 60 and 120 minutes the cycle is 3 hours,
        // so at 07:40 the walk starts at 06:00 and skips the 06:00 to 07:00 item, whose stop has
        // already passed.
        long start = midnight + (now() - midnight) / cycle * cycle;
        int limit = limitText == null ? 4 : Integer.parseInt(limitText);
        Base64.Encoder b64 = Base64.getEncoder();
        for (int i = 0; out.size() < limit; i++) {
            Map<String, Object> p = obj(programmes.get(i % programmes.size()));
            long stop = start + num(p.get("minutes")).longValue() * 60;
            if (stop > now()) {
                out.add(map("id", String.valueOf(i + 1), "epg_id", String.valueOf(i + 1),
                        "title", b64.encodeToString(((String) p.get("title")).getBytes(StandardCharsets.UTF_8)),
                        "lang", "pt", "start", localTime(start), "end", localTime(stop),
                        "description", b64.encodeToString(((String) p.get("description")).getBytes(StandardCharsets.UTF_8)),
                        "channel_id", channel.get("epg_channel_id"),
                        "start_timestamp", String.valueOf(start), "stop_timestamp", String.valueOf(stop)));
            }
            start = stop;
        }
        return out;
    }

    static String localTime(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()).format(TIME);
    }

    // ===== Streams =====

    static int stream(HttpExchange ex, String kind, String user, String pass, int id, String ext) throws IOException {
        if (!active(account(user, pass))) return text(ex, 401, "Acesso negado");
        String idText = String.valueOf(id);
        boolean found = false;
        if (kind.equals("live")) {
            found = find(live.get("streams"), "stream_id", idText) != null && (ext.equals("ts") || ext.equals("m3u8"));
        } else if (kind.equals("movie")) {
            Map<String, Object> v = find(vod.get("movies"), "stream_id", idText);
            found = v != null && ext.equals(v.get("container_extension"));
        } else {
            for (Object o : arr(series.get("series"))) {
                Map<String, Object> s = obj(o);
                for (Object season : obj(s.get("seasons")).values())
                    if (find(season, "id", idText) != null && ext.equals(s.get("container_extension"))) found = true;
            }
        }
        if (!found) return text(ex, 404, "Não encontrado");
        if (ext.equals("m3u8")) {
            // A live window of three 2-second segments that moves with the clock; each is the sample .ts.
            long seq = System.currentTimeMillis() / 2000;
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n");
            sb.append("#EXT-X-MEDIA-SEQUENCE:").append(seq).append("\n#EXT-X-DISCONTINUITY-SEQUENCE:").append(seq).append('\n');
            for (int i = 0; i < 3; i++) {
                if (i > 0) sb.append("#EXT-X-DISCONTINUITY\n");
                sb.append("#EXTINF:2.000,\n").append(id).append(".ts?seq=").append(seq + i).append('\n');
            }
            return send(ex, 200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Every movie, episode or channel with this extension is served from the same file in
        // stubs/media, so the content never depends on the id.
        Path media = dir.resolve("media").resolve("sample." + ext);
        if (!Files.exists(media)) return text(ex, 404, "Não encontrado");
        return file(ex, media, ext.equals("ts") ? "video/mp2t" : ext.equals("mp4") ? "video/mp4" : "video/x-matroska", false);
    }

    // ===== Weather and cities =====

    static int forecast(HttpExchange ex, Map<String, String> q) throws IOException {
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("latitude"));
            lon = Double.parseDouble(q.get("longitude"));
        } catch (RuntimeException e) {
            return json(ex, 400, map("error", true, "reason", "Parâmetros latitude e longitude inválidos"));
        }
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        // Unlike the real forecast service, which computes a forecast for the point asked, this
        // answers with the stored reading of the nearest listed city, and the latitude and
        // longitude in the reply are that city's. Distance is a flat approximation in which the
        // longitude gap is scaled by cos(lat), so at latitude 60 one degree of longitude counts as
        // half a degree.
        for (Object o : arr(cities.get("cities"))) {
            Map<String, Object> c = obj(o);
            double dLat = num(c.get("latitude")).doubleValue() - lat;
            double dLon = (num(c.get("longitude")).doubleValue() - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) { bestDistance = distance; best = c; }
        }
        ZoneId zone = ZoneId.of((String) best.get("timezone"));
        ZonedDateTime time = ZonedDateTime.now(zone).withSecond(0).withNano(0);
        // The time is cut down to the quarter hour, so 10:37 gives 10:30, matching the 900-second
        // interval in the reply.
        time = time.withMinute(time.getMinute() / 15 * 15);
        // Temperature, weather code and day flag are always sent, whatever the request names; the
        // real service returns only the variables listed in its current parameter.
        return json(ex, 200, map("latitude", best.get("latitude"), "longitude", best.get("longitude"),
                "timezone", best.get("timezone"),
                "utc_offset_seconds", time.getOffset().getTotalSeconds(),
                "current_units", map("time", "iso8601", "interval", "seconds", "temperature_2m", "°C",
                        "weather_code", "wmo code", "is_day", ""),
                "current", map("time", time.toLocalDateTime().toString(), "interval", 900,
                        "temperature_2m", best.get("temperature_2m"), "weather_code", best.get("weather_code"),
                        "is_day", best.get("is_day"))));
    }

    static int search(HttpExchange ex, Map<String, String> q) throws IOException {
        long started = System.nanoTime();
        String name = plain(q.getOrDefault("name", "").trim());
        int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 10;
        List<Object> results = new ArrayList<>();
        List<Object> all = arr(cities.get("cities"));
        // A name matches by plain substring on text with accents removed and case folded, taken in
        // file order, so "sao" finds "São Paulo"; the real geocoding service ranks its matches
        // instead. Ids here are list positions plus one.
        for (int i = 0; i < all.size() && results.size() < count && !name.isEmpty(); i++) {
            Map<String, Object> c = obj(all.get(i));
            if (!plain((String) c.get("name")).contains(name)) continue;
            results.add(map("id", i + 1, "name", c.get("name"), "latitude", c.get("latitude"),
                    "longitude", c.get("longitude"), "feature_code", "PPL", "country_code", c.get("country_code"),
                    "timezone", c.get("timezone"), "country", c.get("country"), "admin1", c.get("admin1")));
        }
        Map<String, Object> reply = map();
        if (!results.isEmpty()) reply.put("results", results);
        reply.put("generationtime_ms", (System.nanoTime() - started) / 1000 / 1000.0);
        return json(ex, 200, reply);
    }

    static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT);
    }

    // ===== HTTP helpers =====

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static int json(HttpExchange ex, int status, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return send(ex, status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static int text(HttpExchange ex, int status, String message) throws IOException {
        return send(ex, status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        return send(ex, status, type, body, 0, body.length);
    }

    static int send(HttpExchange ex, int status, String type, byte[] body, int from, int length) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || length == 0 ? -1 : length);
        if (!head && length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body, from, length); }
        return status;
    }

    /**
     * Images answer 304 when If-None-Match matches the ETag or, without it, when If-Modified-Since is
     * not older than the file; media files honour a single Range.
     */
    static int file(HttpExchange ex, Path path, String type, boolean conditional) throws IOException {
        byte[] data = Files.readAllBytes(path);
        var headers = ex.getResponseHeaders();
        if (conditional) {
            long modified = Files.getLastModifiedTime(path).toMillis() / 1000;
            CRC32 crc = new CRC32();
            crc.update(data);
            String etag = "\"" + Long.toHexString(crc.getValue()) + "\"";
            headers.set("ETag", etag);
            headers.set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(modified).atOffset(ZoneOffset.UTC)));
            String noneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
            String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
            boolean unchanged;
            if (noneMatch != null && !noneMatch.isEmpty()) {
                // Tags are compared as exact strings, so a weak tag such as W/"1a2b" sent by the
                // client never matches. HTTP requires the weak comparison for If-None-Match, under
                // which it would match.
                unchanged = noneMatch.equals("*") || List.of(noneMatch.split("\\s*,\\s*")).contains(etag);
            } else {
                try {
                    unchanged = since != null && ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= modified;
                } catch (RuntimeException e) {
                    unchanged = false;
                }
            }
            if (unchanged) {
                ex.sendResponseHeaders(304, -1);
                return 304;
            }
            return send(ex, 200, type, data);
        }
        headers.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) return send(ex, 200, type, data);
        String[] r = range.substring(6).trim().split("-", 2);
        int start, end = data.length - 1;
        try {
            if (r[0].isEmpty()) {
                start = Math.max(0, data.length - Integer.parseInt(r[1]));
            } else {
                start = Integer.parseInt(r[0]);
                if (r.length > 1 && !r[1].isEmpty()) end = Math.min(end, Integer.parseInt(r[1]));
            }
        } catch (RuntimeException e) {
            return send(ex, 200, type, data);
        }
        if (start > end) {
            headers.set("Content-Range", "bytes */" + data.length);
            headers.set("Content-Type", type);
            ex.sendResponseHeaders(416, -1);
            return 416;
        }
        headers.set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        return send(ex, 206, type, data, start, end - start + 1);
    }

    // ===== JSON =====

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> arr(Object o) {
        return (List<Object>) o;
    }

    static Number num(Object o) {
        return (Number) o;
    }

    /** Writes a value as JSON; "{self}" in any text becomes this server's base URL. */
    static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : obj(v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < arr(v).size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, arr(v).get(i));
            }
            sb.append(']');
        } else if (v instanceof String) {
            String s = ((String) v).replace("{self}", self);
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }

    /** A small reader for the data files: objects, arrays, text, numbers (Long or Double), booleans, null. */
    static final class Json {
        final String s;
        int p;

        Json(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(p);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                p++;
                skip();
                if (s.charAt(p) == '}') { p++; return m; }
                while (true) {
                    skip();
                    String key = (String) value();
                    skip();
                    expect(':');
                    m.put(key, value());
                    skip();
                    if (s.charAt(p++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                p++;
                skip();
                if (s.charAt(p) == ']') { p++; return l; }
                while (true) {
                    l.add(value());
                    skip();
                    if (s.charAt(p++) == ']') return l;
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                p++;
                while (s.charAt(p) != '"') {
                    char ch = s.charAt(p++);
                    if (ch != '\\') { sb.append(ch); continue; }
                    char e = s.charAt(p++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
                        default: sb.append(e);
                    }
                }
                p++;
                return sb.toString();
            }
            if (s.startsWith("true", p)) { p += 4; return Boolean.TRUE; }
            if (s.startsWith("false", p)) { p += 5; return Boolean.FALSE; }
            if (s.startsWith("null", p)) { p += 4; return null; }
            int start = p;
            while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
            String n = s.substring(start, p);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON inválido na posição " + start);
            return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) Double.parseDouble(n) : (Object) Long.parseLong(n);
        }

        void skip() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        }

        void expect(char c) {
            if (s.charAt(p++) != c) throw new IllegalArgumentException("JSON inválido: esperado '" + c + "' na posição " + (p - 1));
        }
    }
}
