package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The stand-in server's in-memory data, seeded from seed.json. Records are JSONObjects keyed by
 * their id, kept in insertion order; "ago" (minutes) in the seed becomes "time" (epoch seconds).
 * Relations are id lists inside the records (a user's follow_users, follow_topics, follow_tags,
 * interest_tags; an article's praise and tags). Deleted articles and topics stay with deleted=1.
 * Callers hold the store's lock while they read or write.
 */
final class Store {

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> tags = new LinkedHashMap<>();
    final Map<String, JSONObject> companies = new LinkedHashMap<>();
    final Map<String, JSONObject> industries = new LinkedHashMap<>();
    final Map<String, JSONObject> functions = new LinkedHashMap<>();
    final Map<String, JSONObject> ranks = new LinkedHashMap<>();
    final Map<String, JSONObject> news = new LinkedHashMap<>();
    final Map<String, JSONObject> topics = new LinkedHashMap<>();
    final Map<String, JSONObject> articles = new LinkedHashMap<>();
    final Map<String, JSONObject> comments = new LinkedHashMap<>();
    final Map<String, JSONObject> notices = new LinkedHashMap<>();
    final Map<String, JSONObject> letters = new LinkedHashMap<>();
    final Map<String, JSONObject> deliveries = new LinkedHashMap<>();
    /** token -> uuid of the logged-in sessions. */
    final Map<String, String> sessions = new LinkedHashMap<>();
    /** Uploaded files by path under hostUrl (e.g. /upload/article/90001.jpg). */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Login codes by phone: SMS code {code, epoch seconds}, image captcha text, codes sent since
     * the last captcha, and phones whose captcha was solved. */
    final Map<String, String[]> smsCodes = new LinkedHashMap<>();
    final Map<String, String> imageCodes = new LinkedHashMap<>();
    final Map<String, Integer> codeRequests = new LinkedHashMap<>();
    final java.util.Set<String> captchaSolved = new java.util.HashSet<>();
    /** Share reports (tool/shareTotal), push registrations, uploaded analytics logs. */
    final List<JSONObject> shares = new ArrayList<>();
    final List<JSONObject> registrations = new ArrayList<>();
    final List<String> mobileLogs = new ArrayList<>();
    /** Everything else of the seed (filters, provinces, hot words, version, ai texts, ...). */
    JSONObject seed;
    JSONObject version;
    private long nextId = 90001;
    /** Orders notices changed within the same second. */
    private long noticeSeq;

    static Store load() {
        Store s = new Store();
        try {
            s.read(new JSONObject(readSeed()));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("cannot read the seed data: " + e, e);
        }
        return s;
    }

    /** seed.json from -Dapistub.seed, the working directory's stubs/server, or the class path. */
    private static String readSeed() throws IOException {
        String configured = System.getProperty("apistub.seed");
        Path[] candidates = {
                configured == null ? null : Paths.get(configured),
                Paths.get("stubs", "server", "seed.json"),
                Paths.get("seed.json")};
        for (Path p : candidates) {
            if (p != null && Files.isRegularFile(p)) {
                return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            }
        }
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not found (set -Dapistub.seed=PATH)");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void read(JSONObject json) throws JSONException {
        seed = json;
        long now = now();
        fill(users, json.getJSONArray("users"), "uuid", now);
        fill(tags, json.getJSONArray("tags"), "tag_id", now);
        fill(companies, json.getJSONArray("companies"), "tag_id", now);
        fill(industries, json.getJSONArray("industries"), "tag_id", now);
        fill(functions, json.getJSONArray("functions"), "tag_id", now);
        fill(ranks, json.getJSONArray("ranks"), "rank_id", now);
        fill(news, json.getJSONArray("news"), "news_id", now);
        fill(topics, json.getJSONArray("topics"), "topic_id", now);
        fill(articles, json.getJSONArray("articles"), "article_id", now);
        fill(comments, json.getJSONArray("comments"), "comment_id", now);
        fill(notices, json.getJSONArray("notices"), "notice_id", now);
        fill(letters, json.getJSONArray("letters"), "letter_id", now);
        fill(deliveries, json.getJSONArray("deliveries"), "delivery_id", now);
        version = new JSONObject(json.getJSONObject("version").toString());
    }

    private static void fill(Map<String, JSONObject> map, JSONArray array, String idKey, long now)
            throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            // a copy, so the seed stays as read for the next reset
            JSONObject o = new JSONObject(array.getJSONObject(i).toString());
            o.put("time", now - o.optLong("ago", 0) * 60);
            o.remove("ago");
            map.put(o.getString(idKey), o);
        }
    }

    // ---- ids, time ----

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A time as the app shows it: 刚刚, N分钟前, N小时前, MM-dd or yyyy-MM-dd. */
    static String display(long seconds) {
        long diff = now() - seconds;
        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 3600) {
            return (diff / 60) + "分钟前";
        }
        if (diff < 86400) {
            return (diff / 3600) + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "MM-dd" : "yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    // ---- id lists inside records ----

    static List<String> ids(JSONObject o, String key) {
        List<String> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                out.add(a.optString(i));
            }
        }
        return out;
    }

    static boolean has(JSONObject o, String key, String id) {
        return id != null && ids(o, key).contains(id);
    }

    /** Adds or removes id in the list o[key]; returns true when the list changed. */
    static boolean set(JSONObject o, String key, String id, boolean present) {
        List<String> list = ids(o, key);
        boolean changed = present ? !list.contains(id) && list.add(id) : list.remove(id);
        if (changed) {
            put(o, key, new JSONArray(list));
        }
        return changed;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key + ": " + e.getMessage(), e);
        }
    }

    // ---- lookups ----

    JSONObject user(String uuid) {
        return uuid == null ? null : users.get(uuid);
    }

    JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (phone.equals(u.optString("phone"))) {
                return u;
            }
        }
        return null;
    }

    JSONObject article(String id) throws Req.ApiError {
        JSONObject a = articles.get(id);
        if (a == null) {
            throw new Req.ApiError(1216, "回答不存在");
        }
        return a;
    }

    JSONObject topic(String id) throws Req.ApiError {
        JSONObject t = topics.get(id);
        if (t == null || t.optInt("deleted") == 1) {
            throw new Req.ApiError(1217, "该问题已被删除");
        }
        return t;
    }

    JSONObject tag(String id) throws Req.ApiError {
        JSONObject t = tags.get(id);
        if (t == null) {
            throw new Req.ApiError(1218, "标签不存在");
        }
        return t;
    }

    static boolean deleted(JSONObject o) {
        return o.optInt("deleted") == 1;
    }

    /** The items that keep holds for, in their order. */
    static List<JSONObject> where(Collection<JSONObject> items, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : items) {
            if (keep.test(item)) {
                out.add(item);
            }
        }
        return out;
    }

    static List<JSONObject> newestFirst(List<JSONObject> items) {
        items.sort((x, y) -> Long.compare(y.optLong("time"), x.optLong("time")));
        return items;
    }

    /** Live articles, newest first. */
    List<JSONObject> liveArticles() {
        return newestFirst(where(articles.values(), a -> {
            JSONObject t = topics.get(a.optString("topic_id"));
            return !deleted(a) && t != null && !deleted(t);
        }));
    }

    List<JSONObject> liveTopics() {
        return newestFirst(where(topics.values(), t -> !deleted(t)));
    }

    List<JSONObject> articlesOfTopic(String topicId) {
        return where(liveArticles(), a -> topicId.equals(a.optString("topic_id")));
    }

    List<JSONObject> articlesWithTag(String tagId) {
        return where(liveArticles(), a -> has(a, "tags", tagId));
    }

    List<JSONObject> articlesOf(String uuid) {
        return where(liveArticles(), a -> uuid.equals(a.optString("uuid")));
    }

    List<JSONObject> commentsOf(String articleId) {
        return newestFirst(where(comments.values(), c -> articleId.equals(c.optString("article_id"))));
    }

    /** Users following uuid. */
    List<String> fansOf(String uuid) {
        List<String> out = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (has(u, "follow_users", uuid)) {
                out.add(u.optString("uuid"));
            }
        }
        return out;
    }

    int countFollowers(String key, String id) {
        int n = 0;
        for (JSONObject u : users.values()) {
            if (has(u, key, id)) {
                n++;
            }
        }
        return n;
    }

    /** 0 not followed, 1 viewer follows uuid, 2 both follow each other. */
    int followStatus(String viewer, String uuid) {
        if (viewer == null || uuid == null || viewer.equals(uuid)) {
            return 0;
        }
        if (!has(user(viewer), "follow_users", uuid)) {
            return 0;
        }
        return has(user(uuid), "follow_users", viewer) ? 2 : 1;
    }

    /** The company, industry or function record of a tag, or null for a plain tag. */
    JSONObject entityOf(String tagId) {
        JSONObject e = companies.get(tagId);
        if (e == null) {
            e = industries.get(tagId);
        }
        if (e == null) {
            e = functions.get(tagId);
        }
        return e;
    }

    /** A province or city record by id, or null. */
    JSONObject city(String cityId) {
        JSONArray provinces = seed.optJSONArray("provinces");
        for (int i = 0; provinces != null && i < provinces.length(); i++) {
            JSONObject p = provinces.optJSONObject(i);
            if (cityId.equals(p.optString("city_id"))) {
                return p;
            }
            JSONArray subs = p.optJSONArray("sub_list");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                if (cityId.equals(subs.optJSONObject(j).optString("city_id"))) {
                    return subs.optJSONObject(j);
                }
            }
        }
        return null;
    }

    /** The province a city belongs to (the province itself for a province id), or null. */
    JSONObject provinceOf(String cityId) {
        JSONArray provinces = seed.optJSONArray("provinces");
        for (int i = 0; provinces != null && i < provinces.length(); i++) {
            JSONObject p = provinces.optJSONObject(i);
            if (cityId.equals(p.optString("city_id"))) {
                return p;
            }
            JSONArray subs = p.optJSONArray("sub_list");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                if (cityId.equals(subs.optJSONObject(j).optString("city_id"))) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The name of a filter option (scale, finance, nature) by id, "" when unknown. */
    String filterName(String group, String id) {
        JSONArray list = seed.optJSONObject("filters").optJSONArray(group);
        for (int i = 0; list != null && i < list.length(); i++) {
            if (id.equals(list.optJSONObject(i).optString("id"))) {
                return list.optJSONObject(i).optString("name");
            }
        }
        return "";
    }

    // ---- notices ----

    /**
     * Records that actor did something the user "to" hears about. An unread notice of the same
     * kind and target gathers the actors (newest first) instead of a new row.
     */
    void notify(String to, int type, String actor, JSONObject target) {
        if (to == null || to.equals(actor) || user(to) == null) {
            return;
        }
        JSONObject found = null;
        for (JSONObject n : notices.values()) {
            if (to.equals(n.optString("to")) && n.optInt("type") == type && n.optInt("status") == 0
                    && sameTarget(n, target)) {
                found = n;
            }
        }
        JSONObject n = found != null ? found : new JSONObject();
        if (found == null) {
            put(n, "notice_id", newId());
            put(n, "to", to);
            put(n, "type", type);
            put(n, "status", 0);
            notices.put(n.optString("notice_id"), n);
        }
        for (java.util.Iterator<String> it = target.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("article_ids")) {
                put(n, key, target.opt(key)); // the latest comment_id wins
            }
        }
        List<String> from = ids(n, "from");
        from.remove(actor);
        from.add(0, actor);
        put(n, "from", new JSONArray(from));
        put(n, "count", n.optInt("count") + 1);
        put(n, "seq", ++noticeSeq);
        for (String id : ids(target, "article_ids")) {
            set(n, "article_ids", id, true);
        }
        put(n, "time", now());
    }

    private static boolean sameTarget(JSONObject n, JSONObject target) {
        for (String key : new String[]{"article_id", "topic_id", "tag_id", "comment_type", "peer"}) {
            if (!n.optString(key).equals(target.optString(key))) {
                return false;
            }
        }
        return true;
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                put(o, (String) keyValues[i], keyValues[i + 1]);
            }
        }
        return o;
    }
}
