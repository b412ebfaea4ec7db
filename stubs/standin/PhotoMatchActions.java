/*
 * Part of the content server stand-in (see ContentServer): the photo contest's actions. Lists are
 * computed from the data on each request: pages, keyword search, ranks by votes, comments that are
 * stored and deleted by their owner, uploads that are stored and listed.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the photo contest's actions on the given ContentServer and shares its in-memory data,
 * so each list is built afresh from that data on every request, and writes (comments posted or
 * deleted, uploaded photos described) change what later requests see. Photo lists start in
 * photos(), which copies each photo, adds its author's name and puts the newest first; imagePage,
 * rank and search then filter, order and page them through ContentServer.page, with pages counted
 * from 0 and a default size of 20. Actions that write need a userid of 0 or more; otherwise they
 * throw, and the server answers with code -1. Uploaded images are kept in uploads by path, where
 * ContentServer.image serves them and where uploaddesc must find them before it adds a photo.
 */
class PhotoMatchActions {
    /** Uploaded files by their path on the image host. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final JSONObject data;

    PhotoMatchActions(ContentServer server) {
        this.data = server.data;
        server.on("match", p -> {
            JSONObject match = match(p);
            JSONObject page = page(photos(q -> q.getInt("matchId") == match.getInt("id")), p);
            return copy(match).put("total", page.get("total")).put("list", page.get("list"));
        });
        server.on("search", p -> {
            String keywords = p.getOrDefault("keywords", "").toLowerCase(Locale.ROOT);
            int id = ContentServer.intParam(p, "id", 0);
            List<JSONObject> found = sortByVotes(photos(q -> q.getInt("matchId") == id
                    && (q.getString("title") + " " + q.getString("author")).toLowerCase(Locale.ROOT).contains(keywords)));
            JSONObject result = new JSONObject().put("id", id);
            if (!found.isEmpty()) {
                result.put("topItem", found.remove(0));
            }
            JSONObject page = page(found, p);
            return result.put("total", page.get("total")).put("list", page.get("list"));
        });
        server.on("publish", p -> page(list(match(p).getJSONArray("eventTypes")), p));
        server.on("publishimages", p -> imagePage(p, q -> q.getInt("eventTypeId") == ContentServer.intParam(p, "eventtypeid", 0)));
        server.on("images", p -> imagePage(p, q -> q.getInt("authorId") == ContentServer.intParam(p, "authorid", 0)));
        server.on("recommend", p -> page(list(match(p).getJSONArray("recommends")), p));
        server.on("recommenddetail", p -> imagePage(p, q -> q.optInt("recommend") == ContentServer.intParam(p, "typeid", 0)));
        server.on("getorderbycatlike", p -> rank(p, q -> true));
        server.on("geteditorlike", p -> rank(p, q -> q.optBoolean("editor")));
        server.on("comments", p -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : list(data.getJSONArray("comments"))) {
                if (c.getInt("photoId") == ContentServer.intParam(p, "id", 0)) {
                    found.add(0, copy(c).put("userName", userName(c.getInt("userId"))));
                }
            }
            return page(found, p);
        });
        server.on("postcomment", p -> {
            int user = signedIn(p);
            String content = p.getOrDefault("content", "").trim();
            if (content.isEmpty()) {
                throw new IllegalArgumentException("评论内容为空");
            }
            JSONArray comments = data.getJSONArray("comments");
            int id = comments.length() == 0 ? 1 : comments.getJSONObject(comments.length() - 1).getInt("id") + 1;
            comments.put(new JSONObject().put("id", id).put("photoId", ContentServer.intParam(p, "id", 0))
                    .put("userId", user).put("content", content)
                    .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())));
            return "ok";
        });
        server.on("deletecomment", p -> {
            int user = signedIn(p);
            JSONArray comments = data.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject c = comments.getJSONObject(i);
                if (c.getInt("id") == ContentServer.intParam(p, "id", 0)) {
                    if (c.getInt("userId") != user) {
                        throw new IllegalArgumentException("只能删除自己的评论");
                    }
                    comments.remove(i);
                    return "ok";
                }
            }
            throw new IllegalArgumentException("评论不存在");
        });
        server.onFiles("upload", (p, files) -> {
            signedIn(p);
            JSONArray photos = new JSONArray();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                boolean image = ImageIO.read(new ByteArrayInputStream(file.getValue())) != null;
                String path = "/upload/" + (uploads.size() + 1) + "_" + file.getKey();
                JSONObject result = new JSONObject().put("fileName", file.getKey()).put("success", image);
                if (image) {
                    uploads.put(path, file.getValue());
                    result.put("url", "http://img.photo-portal.example" + path);
                }
                photos.put(result);
            }
            return new JSONObject().put("photos", photos);
        });
        server.on("uploaddesc", p -> {
            int user = signedIn(p);
            JSONObject desc = new JSONObject(p.getOrDefault("desc", "{}"));
            JSONArray items = desc.getJSONArray("photos");
            JSONArray photos = data.getJSONArray("photos");
            int count = 0;
            for (int i = 0; i < items.length(); i++) {
                String url = items.getJSONObject(i).getString("url");
                if (!uploads.containsKey(url.replaceFirst("^[a-z]+://[^/]*", ""))) {
                    continue;
                }
                String text = items.getJSONObject(i).optString("desc");
                photos.put(new JSONObject().put("id", 1000 + photos.length()).put("matchId", desc.getInt("categoryid"))
                        .put("eventTypeId", 0).put("authorId", user).put("author", userName(user))
                        .put("title", text.isEmpty() ? url.substring(url.lastIndexOf('/') + 1) : text)
                        .put("url", url).put("votes", 0));
                count++;
            }
            if (count == 0) {
                throw new IllegalArgumentException("没有已上传的图片");
            }
            return new JSONObject().put("count", count);
        });
    }

    private int signedIn(Map<String, String> p) {
        int user = ContentServer.intParam(p, "userid", -1);
        if (user <= -1) {
            throw new IllegalArgumentException("未登录");
        }
        return user;
    }

    private JSONObject match(Map<String, String> p) throws JSONException {
        return ContentServer.find(data.getJSONArray("matches"), ContentServer.intParam(p, "id", 0));
    }

    private String userName(int id) throws JSONException {
        return ContentServer.find(data.getJSONArray("users"), id).getString("name");
    }

    interface Test {
        boolean test(JSONObject photo) throws JSONException;
    }

    /** The photos that pass the test, newest first, each with its author's name. */
    private List<JSONObject> photos(Test test) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject photo : list(data.getJSONArray("photos"))) {
            JSONObject named = copy(photo).put("author", userName(photo.getInt("authorId")));
            if (test.test(named)) {
                found.add(0, named);
            }
        }
        return found;
    }

    /** The contest's photos that pass the test, as image list items. */
    private JSONObject imagePage(Map<String, String> p, Test test) throws JSONException {
        int id = match(p).getInt("id");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject photo : photos(q -> q.getInt("matchId") == id && test.test(q))) {
            items.add(new JSONObject().put("id", photo.getInt("id")).put("title", photo.getString("title"))
                    .put("matchItem", photo));
        }
        return page(items, p);
    }

    /** Authors by the sum of their photos' votes (ranktype 0) or by their number of photos. */
    private JSONObject rank(Map<String, String> p, Test test) throws JSONException {
        int id = match(p).getInt("id");
        Map<Integer, Integer> scores = new HashMap<>();
        boolean byCount = ContentServer.intParam(p, "ranktype", 0) == 1;
        for (JSONObject photo : photos(q -> q.getInt("matchId") == id && test.test(q))) {
            scores.merge(photo.getInt("authorId"), byCount ? 1 : photo.getInt("votes"), Integer::sum);
        }
        List<Map.Entry<Integer, Integer>> order = new ArrayList<>(scores.entrySet());
        order.sort((a, b) -> b.getValue() - a.getValue() != 0 ? b.getValue() - a.getValue() : a.getKey() - b.getKey());
        List<JSONObject> items = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : order) {
            String name = userName(e.getKey());
            items.add(new JSONObject().put("id", e.getKey()).put("title", name).put("rank", items.size() + 1)
                    .put("score", e.getValue()).put("user", new JSONObject().put("id", e.getKey()).put("name", name)));
        }
        return page(items, p);
    }

    private static List<JSONObject> sortByVotes(List<JSONObject> photos) {
        photos.sort((a, b) -> b.optInt("votes") - a.optInt("votes"));
        return photos;
    }

    private static JSONObject page(List<JSONObject> items, Map<String, String> p) throws JSONException {
        return ContentServer.page(new JSONArray(items), ContentServer.intParam(p, "page", 0),
                ContentServer.intParam(p, "size", 20));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }
}
