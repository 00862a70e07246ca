/*
 * Feeds the topic screen's article list, where each row shows one DsxArticle's text, tags, author,
 * time, comment count and praise state. Taps on a row lead to the author's profile, the article
 * detail, or a praise toggle. The activity replaces the whole list through setArticles. Rows read
 * DsxArticle fields directly, and applyPraise writes praise changes back into those same objects,
 * so a later redraw shows the new count. Counts arrive as strings and are parsed on each bind.
 */
package com.obrodor.dsx.modules.topicDetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.analytics.AnalyticsManager;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxArticle;
import com.obrodor.dsx.loader.PraiseHelper;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.LikeView;
import com.obrodor.dsx.widget.TopicTagView;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;

public class TopicArticleAdapter extends BaseAdapter {

    private BaseActivity activity;
    private ArrayList<DsxArticle> articles;
    private LayoutInflater inflater;
    private int textMaxWidth;

    public TopicArticleAdapter(BaseActivity activity) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        // Width left for the author name and time after 210dp of fixed row content. For example, a
        // 1080px screen at density 3 leaves 1080 - 630 = 450px.
        this.textMaxWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(this.activity, 210.0F);
    }

    public void setArticles(ArrayList<DsxArticle> articles) {
        // Keeps the given list itself and redraws. A null list gives a count of zero.
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null != articles ? articles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null, which the activity's click handler checks for.
        if (null != articles && position < articles.size())
            return articles.get(position);
        else
            return null;
    }

    private void openAuthorProfile(String uuid) {
        if(uuid != null){
            if (UserManager.getInstance().isLoggedIn() && uuid.equals(UserManager.getInstance().getUserInfo().uuid)) {
                AppNavigator.openMineProfile(activity);
            } else {
                AppNavigator.openOtherPerson(activity, uuid);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across setArticles calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == articles || position >= articles.size())
            return null;
        final DsxArticle article = (DsxArticle) getItem(position);
        // Each call inflates a fresh row, so listeners bound in bindArticle never carry over from
        // another article's row.
        convertView  = inflater.inflate(R.layout.layout_article_list, parent, false);
        bindArticle(convertView, article, position);
        return convertView;
    }

    private void bindArticle(View convertView, final DsxArticle article, int position) {
        TextView articleText = ((TextView)convertView.findViewById(R.id.article_text));
        if(AndroidUtils.isEmptyOrNull(article.content)) {
            articleText.setText(R.string.topic_article_empty_default);
        }
        else
            articleText.setText(article.content);

        TopicTagView tagView = (TopicTagView)convertView.findViewById(R.id.tag);
        if(article.tags != null && article.tags.size() > 0){
            tagView.setVisibility(View.VISIBLE);
            tagView.setTags(article.tags);
        }
        else
            tagView.setVisibility(View.GONE);

        final ImageView authorAvatar = (ImageView)convertView.findViewById(R.id.article_author_avatar);
        authorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthorProfile(article.uuid);
            }
        });
        ImageLoader.loadRemoteImageNoAnimate(article.avatar, authorAvatar);

        TextView authorName = (TextView)convertView.findViewById(R.id.article_author_name);
        authorName.setText(article.name);
        // Builds the time suffix, for example " · 3h" when the dot resource is "·" and answer_time
        // is "3h".
        String authorInfoStr = " " + activity.getString(R.string.topic_list_author_info_dot) + " " + article.answer_time;
        final TextView authorInfo = (TextView)convertView.findViewById(R.id.article_pub_time);
        int infoWidth = (int)Math.ceil(authorInfo.getPaint().measureText(authorInfoStr));

        // The name gets whatever width the suffix leaves. For example, 450px minus a 120px suffix
        // caps the name at 330px.
        authorName.setMaxWidth(textMaxWidth - infoWidth);

        authorInfo.setText(authorInfoStr);

        final TextView commentTxt = (TextView)convertView.findViewById(R.id.article_comment);
        // A zero comment count shows the default label instead of "0".
        if(Integer.parseInt(article.comment_total) > 0) {
            commentTxt.setText(article.comment_total);
        }
        else
            commentTxt.setText(R.string.topic_list_comment_default);

        commentTxt.setOnClickListener(new AuthClickListener() {
            @Override
            protected void doClick(View v) {
                AppNavigator.openArticleDetailById(activity, article.article_id);
            }
        });
        commentTxt.setTag(article);

        final TextView goodTxt = (TextView)convertView.findViewById(R.id.article_good);
        // Captured at bind time and used later by the praise callback to compute the displayed
        // count.
        final int praiseCount = Integer.parseInt(article.praise_total);
        if(praiseCount > 0) {
            if (praiseCount > 99) {
                goodTxt.setText("99+");
            } else {
                goodTxt.setText(article.praise_total);
            }
        }
        else
            goodTxt.setText(R.string.topic_list_good_default);

        final LikeView likeView = (LikeView)convertView.findViewById(R.id.like);
        if(article.is_praise > 0) {
            likeView.setIsLike(true);
        }
        else
            likeView.setIsLike(false);

        convertView.findViewById(R.id.like_layout).setOnClickListener(new AuthClickListener() {
            @Override
            protected void doClick(View v) {
                // Requests the opposite of the current state: 1 becomes 0 and any other value
                // becomes 1.
                final int newPraise = article.is_praise == 1 ? 0 : 1;
                PraiseHelper.togglePraise(article.topic_id, article.article_id, newPraise, activity, new PraiseHelper.PraiseListener() {

                    @Override
                    public void onAlreadyPraised(String message) {
                        // The server reports that the article is already in the requested state,
                        // so the model is set to match and the list redraws.
                        applyPraise(newPraise, article);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onPraiseChanged(int praise, String message) {
                        applyPraise(praise, article);
                        if(praise > 0){
                            likeView.animateLike();
                            // Adds one to the bind-time count rather than reading the model. For
                            // example, 99 becomes 100 and shows "99+".
                            int temp = praiseCount + 1;
                            if(temp > 0) {
                                if (temp > 99) {
                                    goodTxt.setText("99+");
                                } else {
                                    goodTxt.setText(Integer.toString(temp));
                                }
                            }
                            else
                                goodTxt.setText(R.string.topic_list_good_default);

                            // The praise event is logged only for activities whose traceId is 1.
                            if (activity.traceId == 1) {
                                AnalyticsManager.logEvent("6-2");
                            }
                        }
                        else
                            notifyDataSetChanged();
                    }
                });
            }
        });
        goodTxt.setTag(article);
    }

    private void applyPraise(int praise, DsxArticle article) {
        // Changes the count only when the state really flips, so a repeated value is ignored. An
        // unpraise from "0" stays "0" because the count never drops below zero.
        if(praise != article.is_praise) {
            int temp = Integer.parseInt(article.praise_total);
            if(praise > 0){
                temp++;
            }
            else{
                temp--;
                if(temp < 0)
                    temp = 0;
            }
            article.praise_total = Integer.toString(temp);
            article.is_praise = praise;
        }
    }
}
