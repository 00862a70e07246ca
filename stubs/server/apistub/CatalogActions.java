package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static apistub.Store.has;
import static apistub.Store.ids;
import static apistub.Store.obj;

/**
 * Tags (search, marking, custom tags, recommendations), companies, industries and functions
 * (lists with filters, details, salaries, ranks, news), the filter options, and search.
 */
final class CatalogActions extends Actions {

    CatalogActions(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, ApiServer.Action> m) {
        on(m, "Tag/search", r -> {
            String keyword = r.str("keyword");
            List<String> found = new ArrayList<>();
            for (JSONObject t : s.tags.values()) {
                String name = t.optString("tag_name");
                if (keyword.isEmpty() || containsIgnoreCase(name, keyword)) {
                    found.add(t.optString("tag_id"));
                }
            }
            if (keyword.isEmpty()) {
                found.sort((a, b) -> s.articlesWithTag(b).size() - s.articlesWithTag(a).size());
                found = Views.page(found, 1, 10);
            } else {
                // an exact match first
                found.sort((a, b) -> Boolean.compare(!s.tags.get(a).optString("tag_name").equalsIgnoreCase(keyword),
                        !s.tags.get(b).optString("tag_name").equalsIgnoreCase(keyword)));
            }
            return v.tagList(found, r.uuid);
        });
        on(m, "Article/articleMarking", r -> {
            String content = r.str("content");
            List<String> found = new ArrayList<>();
            for (JSONObject t : s.tags.values()) {
                if (!content.isEmpty() && containsIgnoreCase(content, t.optString("tag_name"))) {
                    found.add(t.optString("tag_id"));
                }
            }
            return v.tagList(found, r.uuid);
        });
        on(m, "tag/saveCustomTag", r -> {
            r.user();
            String name = r.str("tag_name");
            if (name.isEmpty()) {
                throw fail(1301, "标签不能为空");
            }
            if (name.length() > 8) {
                throw fail(1302, "标签最多8个字");
            }
            for (JSONObject t : s.tags.values()) {
                if (t.optString("tag_name").equalsIgnoreCase(name)) {
                    return Views.pick(v.tag(t.optString("tag_id"), r.uuid), Views.TAG);
                }
            }
            String id = s.newId();
            s.tags.put(id, obj("tag_id", id, "tag_name", name, "type", 3, "gsystem_type", "", "category", "其他"));
            return Views.pick(v.tag(id, r.uuid), Views.TAG);
        });
        on(m, "My/getRecomentTagList", r -> {
            List<String> found = new ArrayList<>();
            for (String id : s.tags.keySet()) {
                if (!has(s.user(r.uuid), "follow_tags", id)) {
                    found.add(id);
                }
            }
            found.sort((a, b) -> s.articlesWithTag(b).size() - s.articlesWithTag(a).size());
            JSONArray items = new JSONArray();
            for (String id : Views.page(found, 1, 10)) {
                items.put(Views.pick(v.tag(id, r.uuid), Views.RECOMMEND_TAG));
            }
            return list(found.size(), items);
        });
        on(m, "company/getDetail", this::companyDetail);
        on(m, "industry/getDetail", this::industryDetail);
        on(m, "functions/getDetail", r -> {
            String id = entity(s.functions, r.require("tag_id"));
            return obj("card", Views.pick(v.card(id, r.uuid), Views.FUNCTION_CARD),
                    "news", v.detailNews(id), "topic", v.detailTopics(id, r.uuid));
        });
        on(m, "functions/salary", this::functionSalary);
        on(m, "rank/getRanksById", r -> {
            List<JSONObject> ranks = v.ranksOf(r.require("tag_id"));
            return list(ranks.size(), new JSONArray(ranks));
        });
        on(m, "news/getList", r -> {
            List<JSONObject> all = v.newsOf(r.require("tag_id"));
            JSONArray items = new JSONArray();
            for (JSONObject n : Views.page(all, r.page(), r.pageSize(20))) {
                items.put(v.news(n));
            }
            return list(all.size(), items);
        });
        on(m, "company/getList", this::companyList);
        on(m, "industry/getList", r -> {
            List<String> wanted = r.strings("parent_ids");
            List<String> found = new ArrayList<>();
            for (JSONObject ind : s.industries.values()) {
                if (any(wanted) || wanted.contains(ind.optString("group")) || wanted.contains(ind.optString("gsystem_id"))) {
                    found.add(ind.optString("tag_id"));
                }
            }
            return list(found.size(), v.cards(Views.page(found, r.page(), r.pageSize(20)), r.uuid, Views.INDUSTRY_CARD));
        });
        on(m, "functions/getList", r -> {
            List<String> wanted = r.strings("parent_ids");
            List<String> found = new ArrayList<>();
            for (JSONObject f : s.functions.values()) {
                if (any(wanted) || inIndustries(ids(f, "industry_ids"), wanted)) {
                    found.add(f.optString("tag_id"));
                }
            }
            return list(found.size(), v.cards(Views.page(found, r.page(), r.pageSize(20)), r.uuid, Views.FUNCTION_CARD));
        });
        on(m, "tool/getIndustryList", r -> {
            // every level-1 entry lists its children, the first of them being the entry itself
            // (the group's own id, "不限": the whole group; "0" for no filter at all)
            JSONObject all = noLimit();
            Store.put(all, "child", new JSONArray().put(noLimit()));
            JSONArray out = new JSONArray().put(all);
            JSONArray groups = s.seed.optJSONArray("industry_groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject g = groups.optJSONObject(i);
                JSONArray children = new JSONArray().put(obj("id", g.optString("id"), "name", noLimit().optString("name")));
                for (JSONObject ind : s.industries.values()) {
                    if (g.optString("id").equals(ind.optString("group"))) {
                        children.put(obj("id", ind.optString("gsystem_id"),
                                "name", s.tags.get(ind.optString("tag_id")).optString("tag_name")));
                    }
                }
                out.put(obj("id", g.optString("id"), "name", g.optString("name"), "child", children));
            }
            return out;
        });
        on(m, "tool/getScaleList", r -> filterList("scale"));
        on(m, "tool/getFinanceList", r -> filterList("finance"));
        on(m, "tool/getNatureList", r -> filterList("nature"));
        on(m, "search/getHotList", r -> {
            JSONArray hot = s.seed.optJSONArray("hot_search");
            return list(hot.length(), hot);
        });
        on(m, "search/getFuzzyList", r -> {
            String keyword = r.str("keyword");
            JSONArray items = new JSONArray();
            List<String> seen = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (JSONObject t : s.tags.values()) {
                names.add(t.optString("tag_name"));
            }
            for (JSONObject t : s.liveTopics()) {
                names.add(t.optString("topic"));
            }
            for (String name : names) {
                if (!keyword.isEmpty() && containsIgnoreCase(name, keyword) && !seen.contains(name) && seen.size() < 10) {
                    seen.add(name);
                    items.put(obj("keyword", name));
                }
            }
            return obj("list", items);
        });
        on(m, "search/keyword", this::search);
    }

    private String entity(Map<String, JSONObject> kind, String tagId) throws Req.ApiError {
        if (!kind.containsKey(tagId)) {
            throw fail(1219, "内容不存在");
        }
        return tagId;
    }

    private Object companyDetail(Req r) throws Req.ApiError {
        String id = entity(s.companies, r.require("tag_id"));
        JSONObject c = s.companies.get(id);
        JSONObject salary = c.optJSONObject("salary");
        return obj("card", Views.pick(v.card(id, r.uuid), Views.COMPANY_CARD),
                "salary", obj("average", salary.optInt("average"), "oscillation", percentAbove(salary.optInt("average"),
                                ids(c, "industry_ids").isEmpty() ? 0 : v.industryByGsystemId(ids(c, "industry_ids").get(0)).optInt("average")),
                        "distributed", salary.optJSONArray("distributed")),
                "basic", obj("corporation_id", c.optString("corporation_id"), "desc", c.optString("desc"),
                        "capital", c.optJSONArray("capital")),
                "topic", v.detailTopics(id, r.uuid), "news", v.detailNews(id));
    }

    /** The industry card, its salary, its top companies (the seed's, then the others in it). */
    private Object industryDetail(Req r) throws Req.ApiError {
        String id = entity(s.industries, r.require("tag_id"));
        JSONObject ind = s.industries.get(id);
        List<String> top = ids(ind, "top");
        for (JSONObject c : s.companies.values()) {
            if (has(c, "industry_ids", ind.optString("gsystem_id")) && !top.contains(c.optString("tag_id"))) {
                top.add(c.optString("tag_id"));
            }
        }
        return obj("card", Views.pick(v.card(id, r.uuid), Views.INDUSTRY_CARD),
                "salary", obj("average", ind.optInt("average"), "oscillation", percentAbove(ind.optInt("average"), meanIndustryAverage())),
                "top", v.cards(top, r.uuid, Views.HOT_COMPANY),
                "news", v.detailNews(id), "topic", v.detailTopics(id, r.uuid));
    }

    /** How far salary lies above (or below, negative) the reference, in whole percent; 0 without one. */
    private static int percentAbove(int salary, int reference) {
        return reference <= 0 ? 0 : (int) Math.round((salary - reference) * 100.0 / reference);
    }

    private int meanIndustryAverage() {
        int sum = 0;
        for (JSONObject ind : s.industries.values()) {
            sum += ind.optInt("average");
        }
        return s.industries.isEmpty() ? 0 : sum / s.industries.size();
    }

    /** The function's salary scaled by the city's factor (its province's, else 1; city_id -1 is all of China). */
    private Object functionSalary(Req r) throws Req.ApiError {
        String id = entity(s.functions, r.require("tag_id"));
        JSONObject salary = s.functions.get(id).optJSONObject("salary");
        String cityId = r.str("city_id");
        JSONObject city = s.city(cityId);
        JSONObject province = s.provinceOf(cityId);
        double factor = city != null && city.has("factor") ? city.optDouble("factor")
                : province != null ? province.optDouble("factor", 1) : 1;
        return obj("average", (int) Math.round(salary.optInt("average") * factor),
                "salary_distribution", salary.optJSONArray("salary_distribution"),
                "promotion_trend", scaled(salary.optJSONArray("promotion_trend"), factor));
    }

    private static JSONArray scaled(JSONArray points, double factor) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < points.length(); i++) {
            JSONObject p = points.optJSONObject(i);
            out.put(obj("name", p.optString("name"), "value", (int) Math.round(p.optInt("value") * factor)));
        }
        return out;
    }

    /** Companies filtered by city (a city or its province), industry (sub-industry or group), scale, financing, nature. */
    private Object companyList(Req r) {
        List<String> cities = r.strings("city_ids");
        List<String> inds = r.strings("industry_ids");
        List<String> scales = r.strings("scale_ids");
        List<String> finances = r.strings("financing_ids");
        List<String> natures = r.strings("nature_ids");
        List<String> found = new ArrayList<>();
        for (JSONObject c : s.companies.values()) {
            String cityId = c.optString("city_id");
            JSONObject province = s.provinceOf(cityId);
            boolean cityOk = any(cities) || cities.contains(cityId)
                    || province != null && cities.contains(province.optString("city_id"));
            if (cityOk && (any(inds) || inIndustries(ids(c, "industry_ids"), inds))
                    && (any(scales) || scales.contains(c.optString("scale_id")))
                    && (any(finances) || finances.contains(c.optString("finance_id")))
                    && (any(natures) || natures.contains(c.optString("nature_id")))) {
                found.add(c.optString("tag_id"));
            }
        }
        return obj("total", String.valueOf(found.size()),
                "list", v.cards(Views.page(found, r.page(), r.pageSize(20)), r.uuid, Views.COMPANY_CARD));
    }

    /** No filter: an empty list, or one holding "0" (不限) or "-1" (all of China). */
    private static boolean any(List<String> ids) {
        return ids.isEmpty() || ids.contains("0") || ids.contains("-1");
    }

    /** True when one of the sub-industries (gsystem ids) is wanted itself or through its group. */
    private boolean inIndustries(List<String> gsystemIds, List<String> wanted) {
        for (String gid : gsystemIds) {
            JSONObject ind = v.industryByGsystemId(gid);
            if (wanted.contains(gid) || ind != null && wanted.contains(ind.optString("group"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject noLimit() {
        return obj("id", "0", "name", s.seed.optJSONObject("filters").optString("no_limit", "不限"));
    }

    private JSONArray filterList(String group) {
        JSONArray out = new JSONArray().put(noLimit());
        JSONArray items = s.seed.optJSONObject("filters").optJSONArray(group);
        for (int i = 0; i < items.length(); i++) {
            out.put(obj("id", items.optJSONObject(i).optString("id"), "name", items.optJSONObject(i).optString("name")));
        }
        return out;
    }

    // ---- search ----

    /**
     * type 0: the first 3 of every section plus the best company, industry and function card;
     * 1 companies, 2 industries, 3 functions, 4 articles and news (paged). Names and titles are
     * matched by keyword, ignoring case.
     */
    private Object search(Req r) {
        String keyword = r.str("keyword");
        int type = r.integer("type", 0);
        int page = type == 0 ? 1 : r.page();
        int size = type == 0 ? 3 : r.pageSize(20);
        JSONObject out = new JSONObject();
        String[][] kinds = {{"company", "1"}, {"industry", "2"}, {"function", "3"}};
        List<Map<String, JSONObject>> maps = List.of(s.companies, s.industries, s.functions);
        String[][] fields = {Views.COMPANY_CARD, Views.INDUSTRY_CARD, Views.FUNCTION_CARD};
        for (int k = 0; k < kinds.length; k++) {
            if (type != 0 && type != Integer.parseInt(kinds[k][1])) {
                continue;
            }
            List<String> found = new ArrayList<>();
            for (String id : maps.get(k).keySet()) {
                String name = s.tags.get(id).optString("tag_name");
                if (!keyword.isEmpty() && containsIgnoreCase(name, keyword)) {
                    found.add(name.equalsIgnoreCase(keyword) ? 0 : found.size(), id);
                }
            }
            Store.put(out, kinds[k][0], obj("total", String.valueOf(found.size()),
                    "list", v.cards(Views.page(found, page, size), r.uuid, fields[k])));
            if (type == 0 && !found.isEmpty()) {
                Store.put(out, kinds[k][0] + "_card", Views.pick(v.card(found.get(0), r.uuid), fields[k]));
            }
        }
        if (type == 0 || type == 4) {
            List<JSONObject> cards = new ArrayList<>();
            for (JSONObject a : s.liveArticles()) {
                String title = s.topics.get(a.optString("topic_id")).optString("topic");
                if (!keyword.isEmpty() && (containsIgnoreCase(title, keyword) || containsIgnoreCase(a.optString("content"), keyword))) {
                    JSONObject full = v.article(a, r.uuid);
                    cards.add(obj("highlight", new JSONArray().put(keyword), "title", title, "type", "1",
                            "released_at", Store.date(a.optLong("time")), "article_id", a.optString("article_id"),
                            "comment_total", String.valueOf(full.optInt("comment_total")),
                            "praise_total", String.valueOf(full.optInt("praise_total")),
                            "topic", title, "content", a.optString("content")));
                }
            }
            for (JSONObject n : s.news.values()) {
                if (!keyword.isEmpty() && containsIgnoreCase(n.optString("title"), keyword)) {
                    cards.add(obj("highlight", new JSONArray().put(keyword), "title", n.optString("title"), "type", "2",
                            "released_at", Store.date(n.optLong("time")), "news_id", n.optString("news_id"),
                            "url", n.optString("url"), "src", n.optString("src")));
                }
            }
            Store.put(out, "article", obj("total", String.valueOf(cards.size()),
                    "list", new JSONArray(Views.page(cards, page, size))));
        }
        return out;
    }
}
