package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import static apistub.Store.ids;
import static apistub.Store.obj;
import static apistub.Store.put;

/**
 * Login (SMS and voice codes, image captcha, WeChat), the user's own data (info, profile,
 * interest tags, follows of people, lists of one's articles, topics, praises and follows) and
 * private letters.
 */
final class AccountActions extends Actions {

    /** Codes sent for one phone before the image captcha is asked for (1150). */
    static final int CODES_BEFORE_CAPTCHA = 2;
    static final int CODE_VALID_SECONDS = 600;
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Random random = new SecureRandom();

    AccountActions(Store store) {
        super(store);
    }

    @Override
    void register(java.util.Map<String, ApiServer.Action> m) {
        on(m, "user/getVerifyCode", r -> sendCode(r, "短信"));
        on(m, "user/getSingleCode", r -> sendCode(r, "语音"));
        on(m, "user/getImageCode", this::imageCode);
        on(m, "user/checkImageCode", this::checkImageCode);
        on(m, "user/checkVerifyCode", this::checkVerifyCode);
        on(m, "User/wechatAuthorization", this::wechat);
        on(m, "User/logout", r -> {
            r.user();
            s.sessions.remove(r.token);
            return null;
        });
        on(m, "my/bindAccount", r -> {
            JSONObject u = s.user(r.user());
            return loginData(u, null, 0);
        });
        on(m, "User/getUserInfo", r -> v.userInfo(existingUser(r.userOrSelf()), r.uuid));
        on(m, "user/saveUserInfo", this::saveUserInfo);
        on(m, "user/getRandAvatar", r -> {
            List<String> avatars = ids(s.seed, "rand_avatars");
            Collections.shuffle(avatars, random);
            JSONArray items = new JSONArray();
            for (String a : avatars) {
                items.put(obj("content", a));
            }
            return obj("rand_avatar", items);
        });
        on(m, "user/getRandName", r -> {
            List<String> names = ids(s.seed, "rand_names");
            return obj("rand_name", names.get(random.nextInt(names.size())) + (100 + random.nextInt(900)));
        });
        on(m, "user/follow", this::follow);
        on(m, "My/getFollowPersonTotal", r -> followTotals(existingUser(r.userOrSelf()), r.uuid));
        on(m, "My/getRecommendUserList", this::recommendUsers);
        on(m, "My/getFollowUserList", this::followUserList);
        on(m, "tag/getInterestTag", this::interestTags);
        on(m, "tag/saveInterestTag", this::saveInterestTags);
        on(m, "my/getArticleList", r -> {
            String uuid = existingUser(r.userOrSelf());
            List<JSONObject> all = s.articlesOf(uuid);
            return obj("totals", v.totals(uuid),
                    "list", v.articles(Views.page(all, r.page(), r.pageSize(10)), r.uuid, Views.TOPIC_ARTICLE));
        });
        on(m, "My/getTopicList", r -> {
            String uuid = existingUser(r.userOrSelf());
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject t : s.liveTopics()) {
                if (uuid.equals(t.optString("uuid"))) {
                    all.add(t);
                }
            }
            return obj("totals", v.totals(uuid),
                    "list", v.topics(Views.page(all, r.page(), r.pageSize(10)), r.uuid, Views.USER_TOPIC));
        });
        on(m, "My/getPraiseList", r -> {
            String uuid = existingUser(r.userOrSelf());
            List<JSONObject> all = Store.where(s.liveArticles(), a -> Store.has(a, "praise", uuid));
            return obj("totals", v.totals(uuid),
                    "list", v.articles(Views.page(all, r.page(), r.pageSize(10)), r.uuid, Views.TOPIC_ARTICLE));
        });
        on(m, "My/getFollowTopicList", r -> {
            String uuid = existingUser(r.userOrSelf());
            List<JSONObject> all = new ArrayList<>();
            for (String id : ids(s.user(uuid), "follow_topics")) {
                JSONObject t = s.topics.get(id);
                if (t != null && !Store.deleted(t)) {
                    all.add(t);
                }
            }
            return obj("totals", v.totals(uuid),
                    "list", v.topics(Views.page(all, r.page(), r.pageSize(20)), r.uuid, Views.FOLLOW_TOPIC));
        });
        on(m, "My/getFollowTagList", r -> {
            String uuid = existingUser(r.userOrSelf());
            List<String> all = new ArrayList<>();
            for (String id : ids(s.user(uuid), "follow_tags")) {
                if (s.tags.containsKey(id)) {
                    all.add(id);
                }
            }
            JSONArray items = new JSONArray();
            for (String id : Views.page(all, r.page(), r.pageSize(20))) {
                items.put(Views.pick(v.tag(id, r.uuid), Views.FOLLOW_TAG));
            }
            return obj("totals", v.totals(uuid), "list", items);
        });
        on(m, "letter/get", this::letters);
        on(m, "letter/put", this::sendLetter);
    }

    // ---- login ----

    private Object sendCode(Req r, String kind) throws Req.ApiError {
        String phone = phone(r);
        int sent = s.codeRequests.getOrDefault(phone, 0);
        if (sent >= CODES_BEFORE_CAPTCHA) {
            if (!s.captchaSolved.remove(phone)) {
                throw fail(1150, "请输入图片验证码");
            }
            sent = 0;
        }
        String code = String.format("%04d", random.nextInt(10000));
        s.smsCodes.put(phone, new String[]{code, String.valueOf(Store.now())});
        s.codeRequests.put(phone, sent + 1);
        // Nothing is sent to the phone: the code only goes to the log, where tests read it through
        // ApiServer.lastCode.
        ApiServer.log(kind + "验证码 for " + phone + ": " + code);
        return null;
    }

    private Object imageCode(Req r) throws Req.ApiError {
        String phone = phone(r);
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        s.imageCodes.put(phone, code.toString());
        ApiServer.log("图片验证码 for " + phone + ": " + code);
        // The captcha path is never stored in uploads, so ApiServer answers a request for it with
        // Png.placeholder rather than an image of the code.
        return obj("phone", phone, "url", "/captcha/" + phone + "-" + s.newId() + ".png");
    }

    private Object checkImageCode(Req r) throws Req.ApiError {
        String phone = phone(r);
        String expected = s.imageCodes.get(phone);
        if (expected == null || !expected.equalsIgnoreCase(r.str("code"))) {
            throw fail(1151, "图片验证码错误");
        }
        s.imageCodes.remove(phone);
        s.captchaSolved.add(phone);
        return obj("phone", phone);
    }

    /**
     * Logs in with the SMS code. With "uuid" (a WeChat account without phone) the phone is bound
     * to that account; a phone that already has another account answers is_binding 1 with that
     * account (the code stays valid, so the app can log in to it with an empty uuid).
     */
    private Object checkVerifyCode(Req r) throws Req.ApiError {
        String phone = phone(r);
        String[] code = s.smsCodes.get(phone);
        if (code == null || !code[0].equals(r.str("verify_code"))
                || Store.now() - Long.parseLong(code[1]) > CODE_VALID_SECONDS) {
            throw fail(1152, "验证码错误或已过期");
        }
        JSONObject owner = s.userByPhone(phone);
        JSONObject wechatUser = s.user(r.str("uuid"));
        if (wechatUser != null && wechatUser.optString("phone").isEmpty()) {
            if (owner != null) {
                return loginData(owner, newSession(s, owner.optString("uuid")), 1);
            }
            put(wechatUser, "phone", phone);
            owner = wechatUser;
        } else if (owner == null) {
            owner = obj("uuid", s.newId(), "phone", phone, "name", "", "avatar", "", "time", Store.now());
            s.users.put(owner.optString("uuid"), owner);
            ApiServer.log("new user " + owner.optString("uuid") + " for " + phone);
        }
        s.smsCodes.remove(phone);
        s.codeRequests.remove(phone);
        return loginData(owner, newSession(s, owner.optString("uuid")), 0);
    }

    /** WeChat login: the code names the WeChat account; an unknown one gets a new user without phone. */
    private Object wechat(Req r) throws Req.ApiError {
        // The authorization code is used directly as the WeChat openid, with no call to WeChat, so
        // sending the same code again always logs in to the same account.
        String code = r.require("code");
        JSONObject user = null;
        for (JSONObject u : s.users.values()) {
            if (code.equals(u.optString("wechat_openid"))) {
                user = u;
            }
        }
        if (user == null) {
            String uuid = s.newId();
            user = obj("uuid", uuid, "phone", "", "name", "", "avatar", "", "wechat_openid", code,
                    "wechat_name", "微信用户" + uuid.substring(uuid.length() - 4),
                    "wechat_avatar", "/upload/avatar/wx" + uuid + ".png", "time", Store.now());
            s.users.put(uuid, user);
        }
        return loginData(user, newSession(s, user.optString("uuid")), 0);
    }

    static String newSession(Store s, String uuid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(token, uuid);
        return token;
    }

    private JSONObject loginData(JSONObject u, String token, int binding) {
        String phone = u.optString("phone");
        return obj("token", token, "uuid", u.optString("uuid"), "avatar", u.optString("avatar"),
                "name", u.optString("name"), "has_mobile", phone.isEmpty() ? 0 : 1, "is_binding", binding,
                "phone", phone, "wechat_avatar", u.optString("wechat_avatar"), "wechat_name", u.optString("wechat_name"));
    }

    private static String phone(Req r) throws Req.ApiError {
        String phone = r.str("phone");
        if (!PHONE.matcher(phone).matches()) {
            throw fail(1101, "请输入正确的手机号");
        }
        return phone;
    }

    // ---- profile ----

    private String existingUser(String uuid) throws Req.ApiError {
        if (s.user(uuid) == null) {
            throw fail(1201, "用户不存在");
        }
        return uuid;
    }

    /** Sets the nickname and/or the avatar: a data: URL is stored as an upload, a path is taken as is. */
    private Object saveUserInfo(Req r) throws Req.ApiError {
        JSONObject u = s.user(r.user());
        String name = r.str("nick_name");
        if (!name.isEmpty()) {
            if (name.length() > 12) {
                throw fail(1303, "昵称最多12个字");
            }
            put(u, "name", name);
        }
        String avatar = null;
        for (String key : new String[]{"avatar", "avatar_path"}) {
            String value = r.str(key);
            if (value.startsWith("data:")) {
                avatar = storeDataUrl(value);
                break;
            }
            if (!value.isEmpty() && avatar == null) {
                avatar = value;
            }
        }
        if (avatar != null) {
            put(u, "avatar", avatar);
        }
        return obj("name", u.optString("name"), "avatar", u.optString("avatar"));
    }

    private String storeDataUrl(String dataUrl) throws Req.ApiError {
        int comma = dataUrl.indexOf(',');
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(dataUrl.substring(comma + 1));
            String path = "/upload/avatar/" + s.newId() + (dataUrl.startsWith("data:image/png") ? ".png" : ".jpg");
            s.uploads.put(path, bytes);
            return path;
        } catch (IllegalArgumentException e) {
            throw fail(1304, "头像数据无效");
        }
    }

    private Object interestTags(Req r) {
        java.util.Map<String, JSONArray> byCategory = new java.util.LinkedHashMap<>();
        for (JSONObject t : s.tags.values()) {
            String category = t.optString("category", "其他");
            byCategory.computeIfAbsent(category.isEmpty() ? "其他" : category, k -> new JSONArray())
                    .put(Views.pick(v.tag(t.optString("tag_id"), r.uuid), Views.TAG));
        }
        JSONArray out = new JSONArray();
        for (java.util.Map.Entry<String, JSONArray> e : byCategory.entrySet()) {
            out.put(obj("category_name", e.getKey(), "list", e.getValue()));
        }
        return out;
    }

    /** Replaces the interest tags; is_follow 1 also follows them. */
    private Object saveInterestTags(Req r) throws Req.ApiError {
        JSONObject u = s.user(r.user());
        List<String> chosen = new ArrayList<>();
        for (String id : r.strings("tag_ids")) {
            if (s.tags.containsKey(id) && !chosen.contains(id)) {
                chosen.add(id);
            }
        }
        put(u, "interest_tags", new JSONArray(chosen));
        if (r.integer("is_follow", 0) == 1) {
            for (String id : chosen) {
                Store.set(u, "follow_tags", id, true);
            }
        }
        return null;
    }

    // ---- people ----

    private JSONObject followTotals(String uuid, String viewer) {
        return obj("my_follow_total", ids(s.user(uuid), "follow_users").size(),
                "follow_me_total", s.fansOf(uuid).size(), "follow_status", s.followStatus(viewer, uuid));
    }

    /** cancel 1 unfollows, anything else follows; answers the target's totals and follow_status. */
    private Object follow(Req r) throws Req.ApiError {
        String me = r.user();
        String target = existingUser(r.require("uuid"));
        if (target.equals(me)) {
            throw fail(1202, "不能关注自己");
        }
        boolean follow = r.integer("cancel", 0) != 1;
        if (Store.set(s.user(me), "follow_users", target, follow) && follow) {
            s.notify(target, 6, me, new JSONObject());
        }
        return followTotals(target, me);
    }

    private Object recommendUsers(Req r) throws Req.ApiError {
        String me = r.user();
        List<String> candidates = new ArrayList<>();
        for (String uuid : s.users.keySet()) {
            if (!uuid.equals(me) && s.followStatus(me, uuid) == 0 && !s.user(uuid).optString("name").isEmpty()) {
                candidates.add(uuid);
            }
        }
        candidates.sort((a, b) -> s.fansOf(b).size() - s.fansOf(a).size());
        JSONArray items = new JSONArray();
        for (String uuid : Views.page(candidates, 1, 10)) {
            items.put(v.fansItem(uuid, me));
        }
        return list(candidates.size(), items);
    }

    /** type 1: whom uuid follows; type 2: who follows uuid. status is the viewer's relation. */
    private Object followUserList(Req r) throws Req.ApiError {
        String uuid = existingUser(r.userOrSelf());
        List<String> people = r.integer("type", 1) == 2 ? s.fansOf(uuid) : ids(s.user(uuid), "follow_users");
        JSONArray items = new JSONArray();
        for (String p : Views.page(people, r.page(), r.pageSize(20))) {
            if (s.user(p) != null) {
                items.put(v.fansItem(p, r.uuid));
            }
        }
        return list(people.size(), items);
    }

    // ---- letters ----

    /** The conversation with uuid, oldest first: the latest 20, 20 before pre_letter_id, or all after next_letter_id. */
    private Object letters(Req r) throws Req.ApiError {
        String me = r.user();
        String other = existingUser(r.require("uuid"));
        List<JSONObject> talk = new ArrayList<>();
        for (JSONObject l : s.letters.values()) {
            String from = l.optString("from");
            String to = l.optString("to");
            if (from.equals(me) && to.equals(other) || from.equals(other) && to.equals(me)) {
                talk.add(l);
            }
        }
        talk.sort((a, b) -> Long.compare(Long.parseLong(a.optString("letter_id")), Long.parseLong(b.optString("letter_id"))));
        List<JSONObject> shown;
        String pre = r.str("pre_letter_id");
        if (!pre.isEmpty()) {
            int end = indexOfLetter(talk, pre);
            shown = talk.subList(Math.max(0, end - 20), Math.max(0, end));
        } else if (r.params.has("next_letter_id") && !r.str("next_letter_id").isEmpty()) {
            int at = indexOfLetter(talk, r.str("next_letter_id"));
            shown = talk.subList(Math.min(talk.size(), at + 1), talk.size());
        } else {
            shown = talk.subList(Math.max(0, talk.size() - 20), talk.size());
        }
        JSONArray items = new JSONArray();
        for (JSONObject l : shown) {
            JSONObject sender = s.user(l.optString("from"));
            items.put(obj("uuid", l.optString("from"), "name", sender.optString("name"), "avatar", sender.optString("avatar"),
                    "time", String.valueOf(l.optLong("time") * 1000), "content", l.optString("content"),
                    "position", l.optString("from").equals(me) ? "right" : "left", "letter_id", l.optString("letter_id")));
        }
        for (JSONObject n : s.notices.values()) {
            if (n.optInt("type") == 10 && me.equals(n.optString("to")) && other.equals(n.optString("peer"))) {
                put(n, "status", 1);
            }
        }
        return list(talk.size(), items);
    }

    private static int indexOfLetter(List<JSONObject> talk, String letterId) {
        for (int i = 0; i < talk.size(); i++) {
            if (talk.get(i).optString("letter_id").equals(letterId)) {
                return i;
            }
        }
        return talk.size();
    }

    private Object sendLetter(Req r) throws Req.ApiError {
        String me = r.user();
        String other = existingUser(r.require("uuid"));
        String content = r.str("content");
        if (content.isEmpty()) {
            throw fail(1301, "内容不能为空");
        }
        String id = s.newId();
        s.letters.put(id, obj("letter_id", id, "from", me, "to", other, "content", content, "time", Store.now()));
        s.notify(other, 10, me, obj("peer", me));
        return obj("letter_id", id);
    }
}
