/*
 * Flattens a company, industry or function card into one shape and writes it out as a JSON object
 * for the H5 rank page. Each fromX factory returns null for a null card. Otherwise it fills the
 * shared fields through from, then sets only the extras its card type carries: company sets score,
 * industry sets score and hot, and function sets hot. toJson then writes all eleven fields,
 * whichever of them were set.
 */
package com.obrodor.dsx.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entity a rank page is opened for (company, industry or function card), sent to the H5
 * rank page as JSON.
 */
public class H5Rank {
    public String tag_id;
    public String tag_name;
    public String tag_type;
    public String tag_icon;
    public double score;
    public String hot;
    public int follow_total;
    public int article_total;
    public String rank_name;
    public int rank_num;
    public int rank_total;

    /**
     * Shared copying for the three factories; with a null rank the rank fields stay at null, 0 and
     * 0.
     */
    private static H5Rank from(String tagId, String tagName, String tagType, String tagIcon,
                               int followTotal, int articleTotal, DsxRank rank) {
        H5Rank h5Rank = new H5Rank();
        h5Rank.tag_id = tagId;
        h5Rank.tag_name = tagName;
        h5Rank.tag_type = tagType;
        h5Rank.tag_icon = tagIcon;
        h5Rank.follow_total = followTotal;
        h5Rank.article_total = articleTotal;
        if (rank != null) {
            h5Rank.rank_name = rank.name;
            h5Rank.rank_num = rank.num;
            h5Rank.rank_total = rank.total;
        }
        return h5Rank;
    }

    public static H5Rank fromCompany(DsxCompanyDetailCard card) {
        if (card == null) {
            return null;
        }
        H5Rank h5Rank = from(card.tag_id, card.tag_name, card.tag_type, card.tag_icon,
                card.follow_total, card.article_total, card.rank);
        // Company cards give no hot value, so hot stays null here.
        h5Rank.score = card.score;
        return h5Rank;
    }

    public static H5Rank fromIndustry(DsxIndustryCard card) {
        if (card == null) {
            return null;
        }
        H5Rank h5Rank = from(card.tag_id, card.tag_name, card.tag_type, card.tag_icon,
                card.follow_total, card.article_total, card.rank);
        h5Rank.score = card.score;
        h5Rank.hot = card.hot;
        return h5Rank;
    }

    public static H5Rank fromFunction(DsxFunctionCard card) {
        if (card == null) {
            return null;
        }
        H5Rank h5Rank = from(card.tag_id, card.tag_name, card.tag_type, card.tag_icon,
                card.follow_total, card.article_total, card.rank);
        // Function cards carry no score here, so score stays 0.0.
        h5Rank.hot = card.hot;
        return h5Rank;
    }

    /**
     * put throws JSONException only for a non-finite double such as a NaN score; the trace is
     * printed and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag_id", tag_id);
            json.put("tag_name", tag_name);
            json.put("tag_type", tag_type);
            json.put("tag_icon", tag_icon);
            json.put("score", score);
            json.put("hot", hot);
            json.put("follow_total", follow_total);
            json.put("article_total", article_total);
            json.put("rank_name", rank_name);
            json.put("rank_num", rank_num);
            json.put("rank_total", rank_total);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
