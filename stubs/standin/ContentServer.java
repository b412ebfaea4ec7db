/*
 * Stand-in for the app's content server (not reachable here): a small HTTP server on 127.0.0.1
 * that keeps its data in memory, loaded from a JSON data file (stubs/data.json by default), and
 * answers the app's requests from it. Each request names its action in the "a" parameter; the
 * answer is {"code": 0, "msg": "", "data": ...}, or a code below 0 with the reason. The images it
 * holds are served at their own paths and, at an asked size, through /show.do.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
    /** One action: the request's parameters in, the answer's data out. */
    interface Action {
        Object run(Map<String, String> params) throws Exception;
    }

    /** An action that takes uploaded files, by file name. */
    interface FileAction {
        Object run(Map<String, String> params, Map<String, byte[]> files) throws Exception;
    }

    final JSONObject data;
    private final Map<String, FileAction> actions = new HashMap<>();
    private final PhotoMatchActions photoMatch;
    private HttpServer server;

    public ContentServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        on("news", p -> article(data.getJSONArray("news"), intParam(p, "id", 0)));
        on("video", p -> article(data.getJSONArray("videos"), intParam(p, "id", 0)));
        on("special", p -> {
            JSONObject topic = new JSONObject(find(data.getJSONArray("topics"), intParam(p, "id", 0)).toString());
            JSONArray articles = new JSONArray();
            JSONArray ids = topic.getJSONArray("articles");
            for (int i = 0; i < ids.length(); i++) {
                articles.put(find(data.getJSONArray("news"), ids.getInt(i)));
            }
            return topic.put("articles", articles);
        });
        on("searchposts", p -> {
            String keywords = p.getOrDefault("keywords", "");
            JSONArray found = new JSONArray();
            for (String kind : new String[]{"news", "videos"}) {
                JSONArray items = data.getJSONArray(kind);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject post = items.getJSONObject(i);
                    if ((post.getString("title") + post.getString("summary")).contains(keywords)) {
                        found.put(new JSONObject().put("id", post.getInt("id")).put("title", post.getString("title"))
                                .put("date", post.getString("date")));
                    }
                }
            }
            return page(found, intParam(p, "page", 0), intParam(p, "size", 20));
        });
        photoMatch = new PhotoMatchActions(this);
    }

    /** The item with the id; an unknown id throws. */
    static JSONObject find(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        throw new JSONException("no item " + id);
    }

    /** The article with count 1, or {"count": 0} when there is none with the id. */
    private static JSONObject article(JSONArray items, int id) throws JSONException {
        try {
            return new JSONObject(find(items, id).toString()).put("count", 1);
        } catch (JSONException e) {
            return new JSONObject().put("count", 0);
        }
    }

    /** /show.do?url=IMAGE&width=W&height=H: the image that the server holds, as a W x H PNG (H 0 keeps 16:9). */
    private void thumbnail(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange, new HashMap<>());
        String url = params.getOrDefault("url", "");
        if (!image(exchange, url.replaceFirst("^[a-z]+://[^/]*", ""), params)) {
            send(exchange, 404, "text/plain", ("no image " + url).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sends the image held at the path as a PNG of the asked size (320 wide and 16:9 unless asked); false when none is held. */
    private boolean image(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        JSONObject images = data.optJSONObject("images");
        String colour = images == null ? null : images.optString(path, null);
        byte[] upload = photoMatch.uploads.get(path);
        if (colour == null && upload == null) {
            return false;
        }
        int width = Math.max(1, Math.min(intParam(params, "width", 320), 2000));
        int height = intParam(params, "height", 0) > 0 ? Math.min(intParam(params, "height", 0), 2000) : width * 9 / 16;
        BufferedImage image = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        if (upload != null) {
            g.drawImage(ImageIO.read(new ByteArrayInputStream(upload)), 0, 0, width, height, null);
        } else {
            g.setColor(Color.decode(colour));
            g.fillRect(0, 0, width, height);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
        return true;
    }

    /** Starts on a free port of 127.0.0.1 and returns the address, such as http://127.0.0.1:40123. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/show.do", this::thumbnail);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void on(String action, Action handler) {
        actions.put(action, (params, files) -> handler.run(params));
    }

    void onFiles(String action, FileAction handler) {
        actions.put(action, handler);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A held image is served at its own address, as the image hosts do.
        if (image(exchange, exchange.getRequestURI().getPath(), new HashMap<>())) {
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            Map<String, byte[]> files = new LinkedHashMap<>();
            Map<String, String> params = params(exchange, files);
            FileAction action = actions.get(params.getOrDefault("a", ""));
            if (action == null) {
                answer.put("code", -404).put("msg", "unknown action " + params.get("a"));
            } else {
                answer.put("code", 0).put("msg", "").put("data", action.run(params, files));
            }
        } catch (Exception e) {
            try {
                answer.put("code", -1).put("msg", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's and a form body's parameters; a multipart body's files go to files. */
    private static Map<String, String> params(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            multipart(readAll(exchange.getRequestBody()), type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), params, files);
        }
        return params;
    }

    /** Splits a multipart body into its fields and its files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                files.put(file.group(1), bytes);
            } else if (name.find()) {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static int intParam(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** One page of the list: {"total": n, "list": [...]}; pages count from 0. */
    static JSONObject page(JSONArray all, int pageIndex, int pageSize) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = pageIndex * pageSize; i < all.length() && i < (pageIndex + 1) * pageSize; i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("total", all.length()).put("list", list);
    }
}
