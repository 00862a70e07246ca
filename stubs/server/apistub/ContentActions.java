package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static apistub.Store.has;
import static apistub.Store.ids;
import static apistub.Store.obj;
import static apistub.Store.put;

/**
 * Topics (questions), articles (answers), comments, praise, follows of topics and tags,
 * publishing, the home feeds, the feed of people one follows, and the notice centre.
 */
final class ContentActions extends Actions {

    private static final Pattern LINK = Pattern.compile("https?://[^\\s，。）)]+");

    ContentActions(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, ApiServer.Action> m) {
        on(m, "tag/nav", this::nav);
        on(m, "Article/getHotList", r -> articleList(hot(s.liveArticles()), r, null));
        on(m, "Article/getArticleByTagId", r -> {
            String tagId = r.str("tag_id");
            if (tagId.isEmpty() || tagId.equals("-1")) {
                return articleList(hot(s.liveArticles()), r, null);
            }
            s.tag(tagId);
            return articleList(s.articlesWithTag(tagId), r, Views.pick(v.tag(tagId, r.uuid), Views.TAG));
        });
        on(m, "article/getArticleByTopicId", this::topicDetail);
        on(m, "article/detail", this::articleDetail);
        on(m, "article/deleteArticle", r -> {
            JSONObject a = s.article(r.require("article_id"));
            requireOwner(a, r.user());
            put(a, "deleted", 1);
            return null;
        });
        on(m, "topic/deleteTopic", r -> {
            JSONObject t = s.topic(r.require("topic_id"));
            requireOwner(t, r.user());
            put(t, "deleted", 1);
            return null;
        });
        on(m, "article/saveComment", this::saveComment);
        on(m, "article/getCommentList", this::commentList);
        on(m, "article/deleteComment", r -> {
            String me = r.user();
            JSONObject c = s.comments.get(r.require("comment_id"));
            if (c == null || !c.optString("article_id").equals(r.str("id"))) {
                throw fail(1219, "评论不存在");
            }
            if (!me.equals(c.optString("uuid")) && !me.equals(s.article(r.str("id")).optString("uuid"))) {
                throw fail(1003, "无权操作");
            }
            s.comments.remove(c.optString("comment_id"));
            return null;
        });
        on(m, "article/savePraise", this::praise);
        on(m, "topic/follow", r -> {
            String me = r.user();
            JSONObject t = s.topic(r.require("topic_id"));
            Store.set(s.user(me), "follow_topics", t.optString("topic_id"), r.integer("cancel", 0) != 1);
            return null;
        });
        on(m, "tag/follow", r -> {
            String me = r.user();
            JSONObject t = s.tag(r.require("tag_id"));
            Store.set(s.user(me), "follow_tags", t.optString("tag_id"), r.integer("cancel", 0) != 1);
            return null;
        });
        on(m, "Topic/getHotList", r -> {
            List<JSONObject> all = byAnswers(s.liveTopics());
            return list(all.size(), v.topics(Views.page(all, 1, 10), r.uuid, Views.FOLLOW_TOPIC_RECOMMEND));
        });
        on(m, "My/getRecomentTopicList", r -> {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject t : byAnswers(s.liveTopics())) {
                if (!t.optString("uuid").equals(r.uuid) && !has(s.user(r.uuid), "follow_topics", t.optString("topic_id"))) {
                    all.add(t);
                }
            }
            return list(all.size(), v.topics(Views.page(all, 1, 10), r.uuid, Views.RECOMMEND_TOPIC));
        });
        on(m, "Topic/releaseTopic", this::releaseTopic);
        on(m, "Article/releaseArticle", this::releaseArticle);
        on(m, "My/getNewTrendsList", r -> {
            JSONObject me = s.user(r.user());
            List<JSONObject> fresh = new ArrayList<>();
            for (JSONObject a : trends(me)) {
                if (a.optLong("time") > me.optLong("trends_read")) {
                    fresh.add(a);
                }
            }
            JSONArray avatars = new JSONArray();
            List<String> authors = new ArrayList<>();
            for (JSONObject a : fresh) {
                if (!authors.contains(a.optString("uuid")) && authors.size() < 5) {
                    authors.add(a.optString("uuid"));
                    avatars.put(s.user(a.optString("uuid")).optString("avatar"));
                }
            }
            return list(fresh.size(), avatars);
        });
        on(m, "My/getTrendsList", r -> {
            JSONObject me = s.user(r.user());
            List<JSONObject> all = trends(me);
            if (r.page() == 1) {
                put(me, "trends_read", Store.now());
            }
            return list(all.size(), v.articles(Views.page(all, r.page(), r.pageSize(20)), r.uuid, Views.TOPIC_ARTICLE));
        });
        on(m, "notice/getTotal", r -> {
            String me = r.user();
            int unread = 0;
            for (JSONObject n : s.notices.values()) {
                if (me.equals(n.optString("to")) && n.optInt("status") == 0) {
                    unread++;
                }
            }
            return obj("total", unread);
        });
        on(m, "notice/getList", this::noticeList);
        on(m, "notice/getPraise", this::noticeUsers);
        on(m, "notice/getFans", this::noticeUsers);
        on(m, "notice/getArticle", r -> {
            JSONObject n = notice(r);
            List<JSONObject> all = new ArrayList<>();
            List<String> articleIds = ids(n, "article_ids");
            if (articleIds.isEmpty() && !n.optString("article_id").isEmpty()) {
                articleIds.add(n.optString("article_id"));
            }
            for (String id : articleIds) {
                JSONObject a = s.articles.get(id);
                if (a != null && !Store.deleted(a)) {
                    all.add(a);
                }
            }
            return list(all.size(), v.articles(Views.page(all, r.page(), r.pageSize(20)), r.uuid, Views.NEW_TOPIC_ARTICLE));
        });
    }

    // ---- lists ----

    /** The user's followed tags, or the default home tags when there are none (or no user). */
    private Object nav(Req r) {
        List<String> chosen = new ArrayList<>();
        for (String id : ids(s.user(r.uuid), "follow_tags")) {
            if (s.tags.containsKey(id)) {
                chosen.add(id);
            }
        }
        if (chosen.isEmpty()) {
            for (JSONObject t : s.tags.values()) {
                if (t.optBoolean("nav")) {
                    chosen.add(t.optString("tag_id"));
                }
            }
        }
        return v.tagList(chosen, r.uuid);
    }

    /** Most praised and commented first, then newest. */
    private List<JSONObject> hot(List<JSONObject> articles) {
        List<JSONObject> out = new ArrayList<>(articles);
        out.sort((a, b) -> {
            int d = heat(b) - heat(a);
            return d != 0 ? d : Long.compare(b.optLong("time"), a.optLong("time"));
        });
        return out;
    }

    private int heat(JSONObject a) {
        return ids(a, "praise").size() * 2 + s.commentsOf(a.optString("article_id")).size();
    }

    private List<JSONObject> byAnswers(List<JSONObject> topics) {
        List<JSONObject> out = new ArrayList<>(topics);
        out.sort((a, b) -> s.articlesOfTopic(b.optString("topic_id")).size() - s.articlesOfTopic(a.optString("topic_id")).size());
        return out;
    }

    /** DsxTopicListData: {tag, total, list}. */
    private JSONObject articleList(List<JSONObject> all, Req r, JSONObject tag) {
        return obj("tag", tag, "total", all.size(),
                "list", v.articles(Views.page(all, r.page(), r.pageSize(20)), r.uuid, Views.TOPIC_ARTICLE));
    }

    /** Articles of the people the user follows, newest first. */
    private List<JSONObject> trends(JSONObject me) {
        List<String> people = ids(me, "follow_users");
        return Store.where(s.liveArticles(), a -> people.contains(a.optString("uuid")));
    }

    /** DsxTopicDetail: the topic and one page (10) of its answers. */
    private Object topicDetail(Req r) throws Req.ApiError {
        JSONObject t = s.topic(r.require("topic_id"));
        List<JSONObject> all = s.articlesOfTopic(t.optString("topic_id"));
        return obj("topic", Views.pick(v.topic(t, r.uuid), Views.TOPIC), "total", String.valueOf(all.size()),
                "list", v.articles(Views.page(all, r.page(), r.pageSize(10)), r.uuid, Views.ARTICLE),
                "topic_id", t.optString("topic_id"), "uuid", t.optString("uuid"), "release_timestamp", t.optLong("time"));
    }

    /** DsxArticleDetail with its latest two comments and the ids of the next articles to page to. */
    private Object articleDetail(Req r) throws Req.ApiError {
        JSONObject a = s.article(r.require("article_id"));
        JSONObject t = s.topic(a.optString("topic_id"));
        JSONObject full = v.article(a, r.uuid);
        JSONArray comments = new JSONArray();
        for (JSONObject c : Views.page(s.commentsOf(a.optString("article_id")), 1, 2)) {
            comments.put(v.comment(c, r.uuid));
        }
        List<String> next = new ArrayList<>();
        List<JSONObject> sameTopic = s.articlesOfTopic(t.optString("topic_id"));
        int at = sameTopic.indexOf(a);
        for (int i = at + 1; i < sameTopic.size(); i++) {
            next.add(sameTopic.get(i).optString("article_id"));
        }
        for (JSONObject other : s.liveArticles()) {
            if (next.size() < 5 && other != a && !next.contains(other.optString("article_id"))
                    && !other.optString("topic_id").equals(t.optString("topic_id"))) {
                next.add(other.optString("article_id"));
            }
        }
        JSONArray links = new JSONArray();
        Matcher m = LINK.matcher(a.optString("content"));
        while (m.find()) {
            links.put(obj("content", m.group(), "url", m.group()));
        }
        return obj("article_id", a.optString("article_id"), "uuid", a.optString("uuid"),
                "content", full.optString("content"), "name", full.optString("name"), "avatar", full.optString("avatar"),
                "tags", full.optJSONArray("tags"), "comments", comments, "topic", Views.pick(v.topic(t, r.uuid), Views.TOPIC),
                "answer_time", full.optString("answer_time"), "answer_timestamp", full.optString("answer_timestamp"),
                "is_owner", full.optInt("is_owner"), "is_praise", full.optInt("is_praise"),
                "praise_total", String.valueOf(full.optInt("praise_total")),
                "comment_total", String.valueOf(full.optInt("comment_total")),
                "images", full.optJSONArray("images"), "next_article_ids", new JSONArray(Views.page(next, 1, 5)),
                "follow_user_status", s.followStatus(r.uuid, a.optString("uuid")), "article_links", links,
                "is_deleted", full.optInt("is_deleted"), "topic_id", a.optString("topic_id"));
    }

    // ---- comments and praise ----

    private Object saveComment(Req r) throws Req.ApiError {
        String me = r.user();
        JSONObject a = s.article(r.require("id"));
        if (Store.deleted(a)) {
            throw fail(1216, "回答不存在");
        }
        String text = r.str("comment");
        if (text.isEmpty()) {
            throw fail(1301, "内容不能为空");
        }
        String id = s.newId();
        JSONObject c = obj("comment_id", id, "article_id", a.optString("article_id"), "uuid", me, "content", text,
                "time", Store.now());
        String ruuid = r.str("ruuid");
        String rcomment = r.str("rcomment_id");
        if (!ruuid.isEmpty()) {
            put(c, "ruuid", ruuid);
        }
        if (!rcomment.isEmpty()) {
            put(c, "rcomment_id", rcomment);
        }
        s.comments.put(id, c);
        if (!rcomment.isEmpty() && s.user(ruuid) != null) {
            s.notify(ruuid, 3, me, obj("comment_type", 1, "article_id", a.optString("article_id"), "comment_id", id));
        } else {
            s.notify(a.optString("uuid"), 3, me, obj("comment_type", 0, "article_id", a.optString("article_id"), "comment_id", id));
        }
        return v.comment(c, me);
    }

    /** DsxCommentListBean: newest first; with notice_id the comment that notice is about is pinned in "comment". */
    private Object commentList(Req r) throws Req.ApiError {
        JSONObject a = s.article(r.require("article_id"));
        List<JSONObject> all = s.commentsOf(a.optString("article_id"));
        JSONArray items = new JSONArray();
        for (JSONObject c : Views.page(all, r.page(), r.pageSize(20))) {
            items.put(v.comment(c, r.uuid));
        }
        JSONArray pinned = new JSONArray();
        JSONObject n = s.notices.get(r.str("notice_id"));
        if (n != null && r.page() == 1) {
            JSONObject c = s.comments.get(n.optString("comment_id"));
            if (c != null) {
                pinned.put(v.comment(c, r.uuid));
            }
        }
        return obj("list", items, "total", all.size(), "comment", pinned);
    }

    /** status 1 praises (1159 when already praised), 0 takes the praise back. */
    private Object praise(Req r) throws Req.ApiError {
        String me = r.user();
        JSONObject a = s.article(r.require("id"));
        boolean praise = r.integer("status", 1) == 1;
        if (praise && has(a, "praise", me)) {
            throw fail(1159, "你已经赞过了");
        }
        Store.set(a, "praise", me, praise);
        if (praise) {
            s.notify(a.optString("uuid"), 2, me, obj("article_id", a.optString("article_id")));
        }
        return obj("status", praise ? 1 : 0);
    }

    // ---- publishing ----

    /** A new topic, or an edit of one's own with topic_id. */
    private Object releaseTopic(Req r) throws Req.ApiError {
        String me = r.user();
        String title = r.str("title");
        if (title.isEmpty()) {
            throw fail(1301, "问题不能为空");
        }
        JSONObject t;
        if (!r.str("topic_id").isEmpty()) {
            t = s.topic(r.str("topic_id"));
            requireOwner(t, me);
        } else {
            t = obj("topic_id", s.newId(), "uuid", me, "time", Store.now());
            s.topics.put(t.optString("topic_id"), t);
            for (String fan : s.fansOf(me)) {
                s.notify(fan, 8, me, obj("topic_id", t.optString("topic_id")));
            }
        }
        put(t, "topic", title);
        put(t, "content", r.str("content"));
        return obj("topic_id", t.optString("topic_id"));
    }

    /** A new answer, or an edit of one's own with article_id; tags are [{tag_id, type}]. */
    private Object releaseArticle(Req r) throws Req.ApiError {
        String me = r.user();
        JSONObject t = s.topic(r.require("topic_id"));
        List<String> images = r.strings("images");
        String content = r.str("content");
        if (content.isEmpty() && images.isEmpty()) {
            throw fail(1301, "内容不能为空");
        }
        List<String> tagIds = new ArrayList<>();
        JSONArray tags = r.params.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject tag = tags.optJSONObject(i);
            String id = tag == null ? tags.optString(i) : tag.optString("tag_id");
            if (s.tags.containsKey(id) && !tagIds.contains(id)) {
                tagIds.add(id);
            }
        }
        JSONObject a;
        boolean created = r.str("article_id").isEmpty();
        if (!created) {
            a = s.article(r.str("article_id"));
            requireOwner(a, me);
        } else {
            a = obj("article_id", s.newId(), "topic_id", t.optString("topic_id"), "uuid", me, "time", Store.now(),
                    "praise", new JSONArray());
            s.articles.put(a.optString("article_id"), a);
        }
        put(a, "content", content);
        put(a, "images", new JSONArray(images));
        put(a, "tags", new JSONArray(tagIds));
        if (created) {
            String id = a.optString("article_id");
            String topicId = t.optString("topic_id");
            s.notify(t.optString("uuid"), 4, me, obj("topic_id", topicId, "article_id", id));
            for (JSONObject u : s.users.values()) {
                String uuid = u.optString("uuid");
                if (has(u, "follow_topics", topicId)) {
                    s.notify(uuid, 7, me, obj("topic_id", topicId, "article_ids", new JSONArray().put(id)));
                }
                for (String tagId : tagIds) {
                    if (has(u, "follow_tags", tagId)) {
                        s.notify(uuid, 5, me, obj("tag_id", tagId, "article_ids", new JSONArray().put(id)));
                    }
                }
                if (has(u, "follow_users", me)) {
                    s.notify(uuid, 9, me, obj("article_id", id, "topic_id", topicId));
                }
            }
        }
        return obj("article_id", a.optString("article_id"));
    }

    // ---- notices ----

    private JSONObject notice(Req r) throws Req.ApiError {
        String me = r.user();
        JSONObject n = s.notices.get(r.require("notice_id"));
        if (n == null || !me.equals(n.optString("to"))) {
            throw fail(1220, "消息不存在");
        }
        return n;
    }

    /** The users of a praise or new-fans notice (DsxLikeListData). */
    private Object noticeUsers(Req r) throws Req.ApiError {
        JSONObject n = notice(r);
        JSONArray items = new JSONArray();
        for (String uuid : Views.page(ids(n, "from"), r.page(), r.pageSize(20))) {
            items.put(v.messageUser(uuid, n.optLong("time"), n.optString("notice_id")));
        }
        return obj("list", items);
    }

    /** The user's notices, newest first; listing them marks them read. */
    private Object noticeList(Req r) throws Req.ApiError {
        String me = r.user();
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject n : s.notices.values()) {
            if (me.equals(n.optString("to"))) {
                all.add(n);
            }
        }
        all.sort((a, b) -> a.optLong("time") != b.optLong("time") ? Long.compare(b.optLong("time"), a.optLong("time"))
                : Long.compare(b.optLong("seq"), a.optLong("seq")));
        JSONArray items = new JSONArray();
        for (JSONObject n : Views.page(all, r.page(), r.pageSize(15))) {
            items.put(message(n));
            put(n, "status", 1);
        }
        return list(all.size(), items);
    }

    /** DsxMessage of one notice. */
    private JSONObject message(JSONObject n) {
        List<String> from = ids(n, "from");
        String first = from.isEmpty() ? n.optString("peer") : from.get(0);
        JSONObject actor = s.user(first);
        JSONObject article = s.articles.get(n.optString("article_id"));
        JSONObject topic = s.topics.get(n.optString("topic_id"));
        if (topic == null && article != null) {
            topic = s.topics.get(article.optString("topic_id"));
        }
        JSONObject tag = s.tags.get(n.optString("tag_id"));
        JSONArray users = new JSONArray();
        for (String uuid : from) {
            users.put(v.messageUser(uuid, n.optLong("time"), n.optString("notice_id")));
        }
        return obj("comment_type", n.optInt("comment_type"), "type", n.optInt("type"), "time", Store.display(n.optLong("time")),
                "article", article == null ? "" : article.optString("content"), "list", users, "list_total", from.size(),
                "tag_total", ids(n, "article_ids").size(), "letter_total", n.optInt("count", 1),
                "article_id", article == null ? "" : article.optString("article_id"),
                "topic", topic == null ? "" : topic.optString("topic"), "topic_id", topic == null ? "" : topic.optString("topic_id"),
                "tag_id", n.optString("tag_id"), "tag_icon", tag == null ? "" : Views.icon("tag", n.optString("tag_id")),
                "tag_name", tag == null ? "" : tag.optString("tag_name"), "tag_type", tag == null ? 0 : tag.optInt("type"),
                "name", actor == null ? "" : actor.optString("name"), "avatar", actor == null ? "" : actor.optString("avatar"),
                "uuid", first, "comment_id", n.optString("comment_id"), "status", n.optInt("status"),
                "notice_id", n.optString("notice_id"));
    }
}
