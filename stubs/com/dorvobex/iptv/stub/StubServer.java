// Stand-in for the app's backend (remote config, online login/register, update download) and for an
// IPTV panel (Xtream-style player_api.php, M3U playlist, XMLTV EPG, streams). Every answer is computed
// from the JSON data file given at start. Run: java ... com.dorvobex.iptv.stub.StubServer <port> <data.json>
package com.dorvobex.iptv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
    private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);
    private final JSONObject data;
    private final JSONArray users;
    private HttpServer server;

    public StubServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        users = data.optJSONArray("users") != null ? data.getJSONArray("users") : new JSONArray();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(new File(args[1]));
        s.start(Integer.parseInt(args[0]));
        System.out.println("Stub server on " + s.getBaseUrl() + " config " + s.getBaseUrl() + "/config");
    }

    public StubServer start(int port) throws IOException {
        // Listens on the loopback address only, so unlike a public backend or panel it can be
        // reached just from the same machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            String[] seg = path.split("/");
            String self = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.equals("/config")) send(ex, 200, "application/json", config(self));
            else if (path.equals("/login")) send(ex, 200, "application/json", login(p));
            else if (path.equals("/register")) send(ex, 200, "application/json", register(p));
            else if (path.equals("/logo.png")) send(ex, 200, "image/png", logo());
            else if (data.optJSONObject("pages") != null && data.getJSONObject("pages").has(path)) send(ex, 200, "text/html", data.getJSONObject("pages").getString(path));
            else if (path.startsWith("/download/")) send(ex, 200, "application/vnd.android.package-archive", bytes(data.getJSONObject("update").getInt("apk_bytes")));
            else if (!path.matches("/(player_api\\.php|get\\.php|xmltv\\.php|(live|movie|series|timeshift)/.*)")) send(ex, 404, "text/plain", "not found");
            else if (account(p.get("username"), p.get("password")) == null && !(seg.length > 4 && account(seg[2], seg[3]) != null)) {
                send(ex, path.equals("/player_api.php") ? 200 : 401, "application/json", "{\"user_info\":{\"auth\":0}}");
            } else if (path.equals("/player_api.php")) send(ex, 200, "application/json", api(p));
            else if (path.equals("/get.php")) send(ex, 200, "audio/x-mpegurl", m3u(p, self));
            else if (path.equals("/xmltv.php")) send(ex, 200, "application/xml", xmltv());
            else stream(ex);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e);
        }
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Matcher m = PART.matcher(body);
            while (m.find()) p.put(m.group(1), m.group(2));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form(body, p);
        }
        form(ex.getRequestURI().getRawQuery(), p);
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** The data file's config; string values starting with "/" become URLs of this server as the client named it. */
    private JSONObject config(String self) throws JSONException {
        return (JSONObject) absolute(new JSONObject(data.getJSONObject("config").toString()), self);
    }

    private Object absolute(Object v, String self) throws JSONException {
        if (v instanceof String && ((String) v).startsWith("/")) return self + v;
        if (v instanceof JSONArray) for (int i = 0; i < ((JSONArray) v).length(); i++) ((JSONArray) v).put(i, absolute(((JSONArray) v).get(i), self));
        if (v instanceof JSONObject) for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
            String k = it.next();
            ((JSONObject) v).put(k, absolute(((JSONObject) v).get(k), self));
        }
        return v;
    }

    private JSONObject user(String id) throws JSONException {
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("userid").equals(id)) return users.getJSONObject(i);
        return null;
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        JSONObject r = new JSONObject();
        if (u == null || !u.getString("pwd").equals(p.get("pwd"))) return r.put("error", true).put("status", "Wrong user id or passcode");
        return r.put("error", false).put("status", "Login successful")
                .put("private_access", u.optInt("private_access")).put("premuim", u.optInt("premium"));
    }

    private synchronized JSONObject register(Map<String, String> p) throws JSONException {
        String id = p.get("userid"), pwd = p.get("pwd");
        JSONObject r = new JSONObject();
        if (id == null || id.isEmpty() || pwd == null || pwd.isEmpty()) return r.put("error", true).put("status", "User id and passcode are required");
        if (user(id) != null) return r.put("error", true).put("status", "User id " + id + " is already taken");
        // A new user is kept only in memory for this run; the data file is never rewritten, so a
        // restart forgets the registration.
        users.put(new JSONObject().put("userid", id).put("pwd", pwd));
        return r.put("error", false).put("status", "Registered");
    }

    private JSONObject account(String user, String pass) throws JSONException {
        JSONArray a = data.getJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.getString("username").equals(user) && o.getString("password").equals(pass)) return o;
        }
        return null;
    }

    private String api(Map<String, String> p) throws JSONException {
        String action = p.get("action");
        if (action == null) {
            int days = account(p.get("username"), p.get("password")).optInt("exp_days", -1);
            JSONObject ui = new JSONObject().put("auth", 1)
                    .put("exp_date", days < 0 ? JSONObject.NULL : String.valueOf(System.currentTimeMillis() / 1000 + days * 86400L));
            return new JSONObject().put("user_info", ui).toString();
        }
        switch (action) {
            case "get_live_categories": return data.getJSONArray("live_categories").toString();
            case "get_vod_categories": return data.getJSONArray("vod_categories").toString();
            case "get_series_categories": return data.getJSONArray("series_categories").toString();
            case "get_live_streams": return streams("live", p.get("category_id")).toString();
            case "get_vod_streams": return streams("vod", p.get("category_id")).toString();
            case "get_series": return streams("series", p.get("category_id")).toString();
            case "get_series_info": return seriesInfo(p.get("series_id")).toString();
            default: return "[]";
        }
    }

    /** The data file's items of one type, numbered in order, optionally of one category. */
    private JSONArray streams(String key, String category) throws JSONException {
        JSONArray src = data.getJSONArray(key), out = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject o = new JSONObject(src.getJSONObject(i).toString()).put("num", i + 1);
            if (category == null || category.equals(o.getString("category_id"))) out.put(o);
        }
        return out;
    }

    private JSONObject seriesInfo(String id) throws JSONException {
        JSONArray all = data.getJSONArray("series");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (!String.valueOf(s.get("series_id")).equals(id)) continue;
            JSONArray counts = s.getJSONArray("seasons");
            JSONObject episodes = new JSONObject();
            for (int n = 1; n <= counts.length(); n++) {
                JSONArray eps = new JSONArray();
                // Episodes are generated rather than stored: the id is series_id*1000 + season*100
                // + episode, so series 7, season 2, episode 3 gets "7203". Every episode is mp4
                // and shares the series plot.
                for (int e = 1; e <= counts.getInt(n - 1); e++)
                    eps.put(new JSONObject().put("id", String.valueOf(s.getInt("series_id") * 1000 + n * 100 + e))
                            .put("title", s.getString("name") + " S" + n + "E" + e).put("container_extension", "mp4")
                            .put("info", new JSONObject().put("plot", s.optString("plot"))));
                episodes.put(String.valueOf(n), eps);
            }
            return new JSONObject().put("episodes", episodes);
        }
        return new JSONObject();
    }

    private String category(String cid) throws JSONException {
        JSONArray c = data.getJSONArray("live_categories");
        for (int i = 0; i < c.length(); i++)
            if (c.getJSONObject(i).getString("category_id").equals(cid)) return c.getJSONObject(i).getString("category_name");
        return "";
    }

    private String m3u(Map<String, String> p, String self) throws JSONException {
        String auth = "username=" + p.get("username") + "&password=" + p.get("password");
        StringBuilder sb = new StringBuilder("#EXTM3U url-tvg=\"" + self + "/xmltv.php?" + auth + "\"\n");
        JSONArray live = streams("live", null);
        for (int i = 0; i < live.length(); i++) {
            JSONObject o = live.getJSONObject(i);
            sb.append("#EXTINF:-1 tvg-id=\"").append(o.optString("epg_channel_id")).append("\" tvg-name=\"").append(o.getString("name"))
                    .append("\" tvg-logo=\"").append(o.optString("stream_icon")).append("\" group-title=\"").append(category(o.getString("category_id")))
                    .append("\" tvg-chno=\"").append(o.getInt("num")).append("\",").append(o.getString("name")).append('\n')
                    .append(self).append("/live/").append(p.get("username")).append('/').append(p.get("password")).append('/')
                    .append(o.get("stream_id")).append(".ts\n");
        }
        return sb.toString();
    }

    /** Programmes of slot_minutes each, from hours_back before to hours_forward after now. */
    private String xmltv() throws JSONException {
        JSONObject epg = data.getJSONObject("epg");
        JSONArray titles = epg.getJSONArray("titles"), live = data.getJSONArray("live");
        long slot = epg.getInt("slot_minutes") * 60000L;
        long first = System.currentTimeMillis() / slot * slot - epg.getInt("hours_back") * 3600000L;
        long end = System.currentTimeMillis() + epg.getInt("hours_forward") * 3600000L;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (int i = 0; i < live.length(); i++) {
            JSONObject o = live.getJSONObject(i);
            if (!o.optString("epg_channel_id").isEmpty())
                sb.append("<channel id=\"").append(o.getString("epg_channel_id")).append("\"><display-name>").append(esc(o.getString("name"))).append("</display-name></channel>\n");
        }
        for (int i = 0; i < live.length(); i++) {
            String id = live.getJSONObject(i).optString("epg_channel_id");
            if (id.isEmpty()) continue;
            // Programmes are made up back to back from first to end, cycling through titles with
            // the channel index as offset: with three titles, channel index 1 starts at titles[1].
            for (long t = first, n = 0; t < end; t += slot, n++) {
                String title = titles.getString((int) ((n + i) % titles.length()));
                sb.append("<programme start=\"").append(f.format(new Date(t))).append("\" stop=\"").append(f.format(new Date(t + slot)))
                        .append("\" channel=\"").append(id).append("\"><title>").append(esc(title)).append("</title><desc>")
                        .append(esc(title + " on " + live.getJSONObject(i).getString("name"))).append("</desc></programme>\n");
            }
        }
        return sb.append("</tv>\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private byte[] logo() throws Exception {
        JSONObject l = data.getJSONObject("logo");
        // The logo is a plain fill of one configured color at the configured size, in place of a
        // real channel or app logo.
        BufferedImage img = new BufferedImage(l.getInt("width"), l.getInt("height"), BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(l.getString("color")).getRGB();
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Filler bytes cycling 0 to 250 (n = 3 gives 0, 1, 2) serve as both the update download
        // and the stream payload, so neither is a real package or video.
        for (int i = 0; i < n; i++) b[i] = (byte) (i % 251);
        return b;
    }

    /** A finite stream: stream.bytes in chunks of stream.chunk, stream.delay_ms apart. */
    private void stream(HttpExchange ex) throws Exception {
        // Every live, movie, series or timeshift path gets this same stream whatever id or
        // extension it names, unlike a panel, which serves the named item.
        JSONObject s = data.getJSONObject("stream");
        int total = s.getInt("bytes"), chunk = s.getInt("chunk");
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        ex.sendResponseHeaders(200, total);
        try (OutputStream os = ex.getResponseBody()) {
            for (int sent = 0; sent < total; sent += chunk) {
                os.write(bytes(Math.min(chunk, total - sent)));
                os.flush();
                Thread.sleep(s.getInt("delay_ms"));
            }
        } catch (IOException ignored) {
            // the client stopped reading
        }
    }

    /** body: bytes, or anything else as its UTF-8 text. */
    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
