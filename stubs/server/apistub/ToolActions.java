package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static apistub.Store.ids;
import static apistub.Store.obj;

/**
 * The version check, push registration, share counts, image upload, the trial ("delivery")
 * screens and their file parsers, the AI chat, and the analytics upload (admin/).
 */
final class ToolActions extends Actions {

    ToolActions(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, ApiServer.Action> m) {
        on(m, "tool/getLastVersion", r -> s.version);
        on(m, "user/registration", r -> {
            s.registrations.add(obj("reg_id", r.require("reg_id"), "uuid", r.uuid, "time", Store.now()));
            return null;
        });
        on(m, "tool/shareTotal", r -> {
            JSONObject share = new JSONObject();
            for (java.util.Iterator<String> it = r.params.keys(); it.hasNext(); ) {
                String key = it.next();
                Store.put(share, key, r.params.opt(key));
            }
            Store.put(share, "by", r.uuid);
            s.shares.add(share);
            return null;
        });
        on(m, "tool/uploadArticleImage", r -> {
            r.user();
            Req.Part image = r.part("image");
            if (image == null || image.data.length == 0) {
                throw fail(1305, "图片为空");
            }
            String path = "/upload/article/" + s.newId() + (image.fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
            s.uploads.put(path, image.data);
            return new JSONArray().put(path);
        });
        on(m, "delivery/getRecommendTopicList", r -> {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject t : s.liveTopics()) {
                if (!t.optString("uuid").equals(r.uuid)) {
                    all.add(t);
                }
            }
            return list(all.size(), v.topics(Views.page(all, 1, 6), r.uuid, Views.TRIAL_TOPIC));
        });
        on(m, "delivery/getList", this::deliveries);
        on(m, "delivery/cvParser", r -> obj("ORIGIN_DATA", parse(r, false)));
        on(m, "delivery/jdParser", r -> obj("ORIGIN_DATA", parse(r, true)));
        on(m, "ai/hello", r -> {
            JSONArray items = new JSONArray()
                    .put(aiItem("0", s.seed.optJSONObject("ai").optString("hello"), null, null))
                    .put(suggestions(""));
            return list(items.length(), items);
        });
        on(m, "ai/putContent", this::aiReply);
        on(m, "admin/Monitor/uploadMobileLog", r -> {
            Req.Part log = r.part("log");
            if (log != null) {
                for (String line : new String(log.data, StandardCharsets.UTF_8).split("\n")) {
                    if (!line.trim().isEmpty()) {
                        s.mobileLogs.add(line);
                    }
                }
            }
            return null;
        });
    }

    /** The user's trial results, newest first; refresh_time is the next midnight (epoch seconds). */
    private Object deliveries(Req r) throws Req.ApiError {
        String me = r.user();
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject d : s.deliveries.values()) {
            if (me.equals(d.optString("uuid"))) {
                all.add(d);
            }
        }
        all.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        JSONArray items = new JSONArray();
        for (JSONObject d : Views.page(all, r.page(), r.pageSize(20))) {
            items.put(obj("match_value", d.optInt("match_value"), "delivery_id", d.optString("delivery_id"),
                    "competitive_score", d.optInt("competitive_score"), "company", d.optString("company"),
                    "department", d.optString("department"), "function", d.optString("function"),
                    "competitive", obj("competitive_score", d.optInt("competitive_score"),
                            "competitiveness_rank_float", d.optInt("competitiveness_rank_float"),
                            "competitiveness_rank_percent", d.optInt("competitiveness_rank_percent")),
                    "is_refresh", d.optInt("is_refresh"),
                    "competitiveness_rank_percent", d.optInt("competitiveness_rank_percent"),
                    "competitiveness_rank_float", d.optInt("competitiveness_rank_float")));
        }
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        JSONObject data = list(all.size(), items);
        Store.put(data, "refresh_time", midnight.getTimeInMillis() / 1000);
        return data;
    }

    /** The text of the uploaded files: a text file as it is, anything else (photos) by name and size. */
    private String parse(Req r, boolean jd) throws Req.ApiError {
        r.user();
        if (r.parts.isEmpty()) {
            throw fail(1305, "文件为空");
        }
        StringBuilder out = new StringBuilder();
        for (Req.Part p : r.parts) {
            if (p.data.length == 0) {
                throw fail(1305, "文件为空");
            }
            String text = jd ? null : text(p.data);
            if (out.length() > 0) {
                out.append('\n');
            }
            out.append(text != null ? text : p.fileName + "（" + p.data.length + "字节）");
        }
        return out.toString();
    }

    private static String text(byte[] data) {
        try {
            String s = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data)).toString();
            return s.indexOf('\0') >= 0 ? null : s.trim();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    // ---- ai ----

    /** The delivery words start the trial (a "fill in the JD" button); other words look for topics and tags. */
    private Object aiReply(Req r) throws Req.ApiError {
        String keyword = r.require("keyword");
        JSONObject ai = s.seed.optJSONObject("ai");
        JSONArray items = new JSONArray();
        for (String word : ids(ai, "delivery_words")) {
            if (keyword.contains(word)) {
                items.put(aiItem("0", ai.optString("delivery_reply"), null, null));
                items.put(aiItem("4", "", null, null));
                return items;
            }
        }
        JSONObject found = suggestions(keyword);
        if (found == null) {
            items.put(aiItem("1", ai.optString("not_found_reply"), null, null));
        } else {
            items.put(found);
        }
        return items;
    }

    /** A suggestions card (code 2) of topics and tags matching keyword (3 random ones for ""), or null. */
    private JSONObject suggestions(String keyword) {
        List<JSONObject> topics = new ArrayList<>();
        for (JSONObject t : s.liveTopics()) {
            if (keyword.isEmpty() || containsIgnoreCase(t.optString("topic"), keyword)) {
                topics.add(t);
            }
        }
        List<String> tags = new ArrayList<>();
        for (JSONObject t : s.tags.values()) {
            if (keyword.isEmpty() || containsIgnoreCase(t.optString("tag_name"), keyword)
                    || containsIgnoreCase(keyword, t.optString("tag_name"))) {
                tags.add(t.optString("tag_id"));
            }
        }
        if (topics.isEmpty() && tags.isEmpty()) {
            return null;
        }
        Collections.shuffle(topics);
        Collections.shuffle(tags);
        JSONArray tagItems = new JSONArray();
        for (String id : Views.page(tags, 1, 3)) {
            tagItems.put(Views.pick(v.tag(id, null), Views.AI_TAG));
        }
        String text = s.seed.optJSONObject("ai").optString("found_reply");
        return aiItem("2", text, v.topics(Views.page(topics, 1, 3), null, Views.AI_TOPIC), tagItems);
    }

    /** An AiItem from the assistant's side (type "0"). */
    private JSONObject aiItem(String code, String text, JSONArray topics, JSONArray tags) {
        long now = System.currentTimeMillis();
        return obj("type", "0", "content", obj("text", text, "code", code, "topic_list", topics, "tag_list", tags),
                "time", Store.display(now / 1000), "message_id", s.newId(), "created_time", now);
    }
}
