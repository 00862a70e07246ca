package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static apistub.Store.display;
import static apistub.Store.has;
import static apistub.Store.ids;
import static apistub.Store.obj;
import static apistub.Store.put;

/**
 * Turns store records into the JSON objects the app's beans (com.obrodor.dsx.beans) read. Each
 * builder makes every field it knows and pick(...) keeps the fields of one bean class, so a reply
 * carries exactly the names that bean declares. viewer is the logged-in uuid (or null).
 */
final class Views {

    // field names per bean
    static final String[] TAG = {"tag_id", "tag_name", "type", "tag_icon", "first_images", "follow_total", "follow_status"};
    static final String[] RECOMMEND_TAG = {"tag_id", "tag_name", "type", "tag_icon", "first_images", "follow_total", "follow_status", "article_total"};
    static final String[] FOLLOW_TAG = {"follow_total", "article_total", "tag_name", "tag_id", "tag_icon", "type", "gsystem_type"};
    static final String[] AI_TAG = {"type", "tag_id", "tag_name", "tag_icon", "total"};
    static final String[] TOPIC_ARTICLE = {"uuid", "topic_id", "topic", "release_timestamp", "is_owner", "is_praise", "praise_total",
            "comment_total", "avatar", "name", "article_id", "content", "tags", "release_time", "answer_time", "total"};
    static final String[] ARTICLE = {"uuid", "is_owner", "answer_time", "answer_timestamp", "topic_id", "topic", "tags", "article_id",
            "avatar", "name", "content", "comment_total", "praise_total", "is_praise"};
    static final String[] NEW_TOPIC_ARTICLE = {"content", "uuid", "time", "topic_id", "article_id", "name", "avatar", "tags", "topic",
            "praise_total", "comment_total", "is_praise"};
    static final String[] TOPIC = {"uuid", "topic_id", "topic", "release_time", "total", "follow_status", "follow_total", "name", "avatar",
            "content", "first_images", "is_owner", "is_deleted", "release_timestamp"};
    static final String[] RECOMMEND_TOPIC = {"uuid", "topic_id", "topic", "release_time", "total", "follow_status", "follow_total", "name",
            "avatar", "content", "first_images", "is_owner", "is_deleted", "release_timestamp", "article_total"};
    static final String[] FOLLOW_TOPIC = {"follow_total", "article_total", "topic_id", "topic", "is_owner"};
    static final String[] FOLLOW_TOPIC_RECOMMEND = {"follow_total", "article_total", "topic_id", "topic", "is_owner", "is_follow_topic"};
    static final String[] USER_TOPIC = {"article_total", "topic_id", "release_timestamp", "release_time", "topic", "follow_total", "is_owner"};
    static final String[] DETAIL_TOPIC = {"avatars", "topic", "topic_id", "total"};
    static final String[] TRIAL_TOPIC = {"topic_id", "topic", "type", "is_follow_topic", "is_owner"};
    static final String[] AI_TOPIC = {"topic_id", "topic"};
    static final String[] COMPANY_CARD = {"rank", "topic", "news", "article_total", "finance", "city", "scale", "industry", "is_follow",
            "corporation_id", "tag_id", "tag_name", "score", "tag_type", "tag_icon", "follow_total"};
    static final String[] INDUSTRY_CARD = {"rank", "topic", "news", "is_follow", "tag_name", "tag_id", "gsystem_id", "score", "tag_type",
            "tag_icon", "average", "article_total", "follow_total", "hot"};
    static final String[] FUNCTION_CARD = {"rank", "topic", "news", "article_total", "is_follow", "tag_name", "tag_id", "tag_type",
            "tag_icon", "follow_total", "hot"};
    static final String[] HOT_COMPANY = {"tag_id", "tag_type", "tag_name", "score", "tag_icon"};
    static final String[] FANS_ITEM = {"uuid", "name", "avatar", "follow_total", "article_total", "status"};
    static final String[] MESSAGE_USER = {"uuid", "avatar", "name", "time", "notice_id"};

    private final Store s;

    Views(Store store) {
        this.s = store;
    }

    static JSONObject pick(JSONObject full, String[] fields) {
        JSONObject out = new JSONObject();
        for (String f : fields) {
            if (full.has(f)) {
                put(out, f, full.opt(f));
            }
        }
        return out;
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String icon(String kind, String id) {
        return "/upload/" + kind + "/" + id + ".png";
    }

    // ---- users ----

    JSONObject userInfo(String uuid, String viewer) {
        JSONObject u = s.user(uuid);
        JSONArray tags = new JSONArray();
        for (String id : ids(u, "interest_tags")) {
            if (s.tags.containsKey(id)) {
                tags.put(pick(tag(id, viewer), TAG));
            }
        }
        return obj("uuid", uuid, "name", u.optString("name"), "avatar", u.optString("avatar"),
                "has_mobile", u.optString("phone").isEmpty() ? 0 : 1, "tags", tags,
                "follow_status", s.followStatus(viewer, uuid), "article_praised_total", praisedTotal(uuid));
    }

    int praisedTotal(String uuid) {
        int n = 0;
        for (JSONObject a : s.articlesOf(uuid)) {
            n += ids(a, "praise").size();
        }
        return n;
    }

    /** DsxUserTotals of uuid; follow_total counts what the "关注" tab lists: followed topics and tags. */
    JSONObject totals(String uuid) {
        JSONObject u = s.user(uuid);
        int topicsOf = 0;
        for (JSONObject t : s.liveTopics()) {
            if (uuid.equals(t.optString("uuid"))) {
                topicsOf++;
            }
        }
        int praised = 0;
        for (JSONObject a : s.liveArticles()) {
            if (has(a, "praise", uuid)) {
                praised++;
            }
        }
        return obj("topic_total", topicsOf, "follow_tag_total", ids(u, "follow_tags").size(),
                "follow_topic_total", ids(u, "follow_topics").size(), "praise_total", praised,
                "article_total", s.articlesOf(uuid).size(), "article_praised_total", praisedTotal(uuid),
                "follow_total", ids(u, "follow_topics").size() + ids(u, "follow_tags").size());
    }

    /** DsxOtherFansItem / DsxOtherPersonFollowFansList. */
    JSONObject fansItem(String uuid, String viewer) {
        JSONObject u = s.user(uuid);
        return pick(obj("uuid", uuid, "name", u.optString("name"), "avatar", u.optString("avatar"),
                "follow_total", s.fansOf(uuid).size(), "article_total", s.articlesOf(uuid).size(),
                "status", s.followStatus(viewer, uuid)), FANS_ITEM);
    }

    JSONObject messageUser(String uuid, long time, String noticeId) {
        JSONObject u = s.user(uuid);
        return pick(obj("uuid", uuid, "avatar", u == null ? "" : u.optString("avatar"),
                "name", u == null ? "" : u.optString("name"), "time", display(time), "notice_id", noticeId), MESSAGE_USER);
    }

    // ---- tags ----

    /** Every field a tag view may need (DsxTag, DsxFollowTag, DsxRecommendTag, AiTagItem). */
    JSONObject tag(String tagId, String viewer) {
        JSONObject t = s.tags.get(tagId);
        List<JSONObject> tagged = s.articlesWithTag(tagId);
        JSONArray firstImages = new JSONArray();
        for (JSONObject a : tagged) {
            for (String img : ids(a, "images")) {
                if (firstImages.length() < 3) {
                    firstImages.put(img);
                }
            }
        }
        return obj("tag_id", tagId, "tag_name", t.optString("tag_name"), "type", t.optInt("type"),
                "tag_icon", icon("tag", tagId), "first_images", firstImages,
                "follow_total", s.countFollowers("follow_tags", tagId),
                "follow_status", has(s.user(viewer), "follow_tags", tagId) ? 1 : 0,
                "article_total", tagged.size(), "total", tagged.size(),
                "gsystem_type", t.optString("gsystem_type"));
    }

    JSONArray tagList(List<String> tagIds, String viewer) {
        JSONArray out = new JSONArray();
        for (String id : tagIds) {
            if (s.tags.containsKey(id)) {
                out.put(pick(tag(id, viewer), TAG));
            }
        }
        return out;
    }

    // ---- articles ----

    /** Every field an article view may need. */
    JSONObject article(JSONObject a, String viewer) {
        JSONObject author = s.user(a.optString("uuid"));
        JSONObject t = s.topics.get(a.optString("topic_id"));
        long time = a.optLong("time");
        return obj("article_id", a.optString("article_id"), "uuid", a.optString("uuid"),
                "name", author == null ? "" : author.optString("name"),
                "avatar", author == null ? "" : author.optString("avatar"),
                "topic_id", a.optString("topic_id"), "topic", t == null ? "" : t.optString("topic"),
                "content", Store.deleted(a) ? "" : a.optString("content"),
                "tags", tagList(ids(a, "tags"), viewer), "images", new JSONArray(ids(a, "images")),
                "is_owner", a.optString("uuid").equals(viewer) ? 1 : 0,
                "is_praise", has(a, "praise", viewer) ? 1 : 0,
                "praise_total", ids(a, "praise").size(),
                "comment_total", s.commentsOf(a.optString("article_id")).size(),
                "release_time", display(time), "release_timestamp", String.valueOf(time),
                "answer_time", display(time), "answer_timestamp", String.valueOf(time),
                "time", display(time),
                "total", s.articlesOfTopic(a.optString("topic_id")).size(),
                "is_deleted", Store.deleted(a) ? 1 : 0);
    }

    JSONArray articles(List<JSONObject> list, String viewer, String[] fields) {
        JSONArray out = new JSONArray();
        for (JSONObject a : list) {
            out.put(pick(article(a, viewer), fields));
        }
        return out;
    }

    /** DsxComment. */
    JSONObject comment(JSONObject c, String viewer) {
        JSONObject author = s.user(c.optString("uuid"));
        JSONObject a = s.articles.get(c.optString("article_id"));
        String articleAuthor = a == null ? "" : a.optString("uuid");
        String ruuid = c.optString("ruuid");
        JSONObject replied = s.user(ruuid);
        return obj("content", c.optString("content"), "uuid", c.optString("uuid"),
                "name", author == null ? "" : author.optString("name"),
                "avatar", author == null ? "" : author.optString("avatar"),
                "comment_time", display(c.optLong("time")), "comment_id", c.optString("comment_id"),
                "comment_timestamp", String.valueOf(c.optLong("time")),
                "is_owner", c.optString("uuid").equals(viewer) ? 1 : 0,
                "is_author", c.optString("uuid").equals(articleAuthor) ? 1 : 0,
                "rauthor", !ruuid.isEmpty() && ruuid.equals(articleAuthor) ? 1 : 0,
                "rname", replied == null ? "" : replied.optString("name"),
                "is_deleted", 0);
    }

    // ---- topics ----

    /** Every field a topic view may need. */
    JSONObject topic(JSONObject t, String viewer) {
        String id = t.optString("topic_id");
        JSONObject author = s.user(t.optString("uuid"));
        List<JSONObject> answers = s.articlesOfTopic(id);
        JSONArray firstImages = new JSONArray();
        JSONArray avatars = new JSONArray();
        for (JSONObject a : answers) {
            for (String img : ids(a, "images")) {
                if (firstImages.length() < 3) {
                    firstImages.put(img);
                }
            }
            JSONObject u = s.user(a.optString("uuid"));
            if (u != null && avatars.length() < 3) {
                avatars.put(u.optString("avatar"));
            }
        }
        boolean follows = has(s.user(viewer), "follow_topics", id);
        return obj("topic_id", id, "topic", t.optString("topic"), "content", t.optString("content"),
                "uuid", t.optString("uuid"), "name", author == null ? "" : author.optString("name"),
                "avatar", author == null ? "" : author.optString("avatar"),
                "release_time", display(t.optLong("time")), "release_timestamp", t.optLong("time"),
                "total", answers.size(), "article_total", answers.size(),
                "follow_status", follows ? 1 : 0, "is_follow_topic", follows ? 1 : 0,
                "follow_total", s.countFollowers("follow_topics", id),
                "first_images", firstImages, "avatars", avatars,
                "is_owner", t.optString("uuid").equals(viewer) ? 1 : 0,
                "is_deleted", Store.deleted(t) ? 1 : 0, "type", "0");
    }

    JSONArray topics(List<JSONObject> list, String viewer, String[] fields) {
        JSONArray out = new JSONArray();
        for (JSONObject t : list) {
            out.put(pick(topic(t, viewer), fields));
        }
        return out;
    }

    /** The topics whose answers carry tagId, newest first. */
    List<JSONObject> topicsWithTag(String tagId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.articlesWithTag(tagId)) {
            JSONObject t = s.topics.get(a.optString("topic_id"));
            if (!out.contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    // ---- companies, industries, functions ----

    JSONObject news(JSONObject n) {
        return obj("src", n.optString("src"), "url", n.optString("url"), "title", n.optString("title"),
                "released_at", Store.date(n.optLong("time")), "news_id", n.optString("news_id"));
    }

    List<JSONObject> newsOf(String tagId) {
        return Store.newestFirst(Store.where(s.news.values(), n -> has(n, "tag_ids", tagId)));
    }

    /** The ranks that list tagId, each with its place (num) in it. */
    List<JSONObject> ranksOf(String tagId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : s.ranks.values()) {
            List<String> members = ids(r, "tag_ids");
            if (members.contains(tagId)) {
                out.add(obj("name", r.optString("name"), "rank_id", r.optString("rank_id"),
                        "total", members.size(), "num", members.indexOf(tagId) + 1));
            }
        }
        return out;
    }

    /** Every field of a company, industry or function card. */
    JSONObject card(String tagId, String viewer) {
        JSONObject t = s.tags.get(tagId);
        JSONObject e = s.entityOf(tagId);
        List<JSONObject> ranks = ranksOf(tagId);
        if (!ranks.isEmpty()) {
            // on the card, total is the number of boards that hold the tag
            put(ranks.get(0), "total", ranks.size());
        }
        List<JSONObject> newsList = newsOf(tagId);
        List<JSONObject> topicList = topicsWithTag(tagId);
        JSONObject card = obj("tag_id", tagId, "tag_name", t.optString("tag_name"),
                "tag_type", String.valueOf(t.optInt("type")), "tag_icon", icon("tag", tagId),
                "score", e.optDouble("score", 0), "hot", e.optString("hot", ""),
                "is_follow", has(s.user(viewer), "follow_tags", tagId) ? 1 : 0,
                "follow_total", s.countFollowers("follow_tags", tagId),
                "article_total", s.articlesWithTag(tagId).size(),
                "rank", ranks.isEmpty() ? null : ranks.get(0),
                "news", newsList.isEmpty() ? null : news(newsList.get(0)),
                "topic", topicList.isEmpty() ? null : Views.pick(topic(topicList.get(0), viewer), TOPIC));
        if (s.companies.containsKey(tagId)) {
            JSONObject city = s.city(e.optString("city_id"));
            JSONArray industry = new JSONArray();
            for (String gid : ids(e, "industry_ids")) {
                JSONObject ind = industryByGsystemId(gid);
                if (ind != null) {
                    industry.put(s.tags.get(ind.optString("tag_id")).optString("tag_name"));
                }
            }
            put(card, "corporation_id", e.optString("corporation_id"));
            put(card, "city", city == null ? "" : city.optString("name"));
            put(card, "scale", s.filterName("scale", e.optString("scale_id")));
            put(card, "finance", s.filterName("finance", e.optString("finance_id")));
            put(card, "industry", industry);
        }
        if (s.industries.containsKey(tagId)) {
            put(card, "gsystem_id", e.optString("gsystem_id"));
            put(card, "average", String.valueOf(e.optInt("average")));
        }
        return card;
    }

    JSONObject industryByGsystemId(String gsystemId) {
        for (JSONObject ind : s.industries.values()) {
            if (gsystemId.equals(ind.optString("gsystem_id"))) {
                return ind;
            }
        }
        return null;
    }

    JSONArray cards(List<String> tagIds, String viewer, String[] fields) {
        JSONArray out = new JSONArray();
        for (String id : tagIds) {
            out.put(pick(card(id, viewer), fields));
        }
        return out;
    }

    /** DsxDetailTopic list and DsxDetailNews list of a tag's detail page. */
    JSONArray detailTopics(String tagId, String viewer) {
        return topics(page(topicsWithTag(tagId), 1, 5), viewer, DETAIL_TOPIC);
    }

    JSONArray detailNews(String tagId) {
        JSONArray out = new JSONArray();
        for (JSONObject n : page(newsOf(tagId), 1, 5)) {
            out.put(news(n));
        }
        return out;
    }
}
