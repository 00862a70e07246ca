/*
 * Shows a user's answers in a list that mixes two row kinds, chosen by each item's getType(): 0 is
 * a topic article row bound from DsxUserTopicArticle, and 1 is a placeholder row from a fixed
 * layout. Items live in one list that clear, setAnswers, appendTopics and addAnswer replace or
 * extend, each followed by notifyDataSetChanged. Clicks on the comment count and on the like area
 * go to one AuthClickListener. The comment click opens the article, and the like click asks
 * PraiseHelper to toggle the praise. When PraiseHelper reports a change, praiseListener updates
 * the matching item's flag and count, animates its LikeView if it is on screen, and refreshes the
 * list.
 */
package com.obrodor.dsx.modules.otherPerson.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxMineAnswer;
import com.obrodor.dsx.beans.DsxRecommendTopic;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.beans.DsxUserAnswerEmpty;
import com.obrodor.dsx.beans.DsxUserTopicArticle;
import com.obrodor.dsx.loader.PraiseHelper;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.widget.LikeView;
import com.obrodor.dsx.widget.TopicTagView;
import com.obrodor.lib.collection.ListFactory;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MineAnswerAdapter extends BaseAdapter {

    /**
     * Used for strings and navigation, and cast to BaseActivity when a praise toggle is requested,
     * so it must be a BaseActivity for the like click to work.
     */
    private Context context;
    /**
     * Kept so that the praise callback can find a visible LikeView by its article id tag.
     */
    private ListView listView;
    private LayoutInflater inflater;
    private List<DsxMineAnswer> answers;
    /**
     * Width in pixels that the author name and the time label share on a topic row: the screen
     * width minus 190dp. For example, with a 1080px screen and 190dp converting to 570px, this is
     * 510px.
     */
    private int maxTextWidth = 0;

    public MineAnswerAdapter(Context context, ListView listView) {
        this.answers = new ArrayList<>();
        this.context = context;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
        this.maxTextWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(context, 190.0F);
    }

    public void clear() {
        this.answers.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces all content. addAll copies the element references into the adapter's own list, so
     * later changes to the caller's list do not reach the adapter.
     */
    public void setAnswers(List<DsxMineAnswer> answers) {
        this.answers.clear();
        this.answers.addAll(answers);
        notifyDataSetChanged();
    }

    /**
     * Adds to the end without clearing, so items already shown keep their positions.
     */
    public void appendTopics(List<DsxRecommendTopic> topics) {
        this.answers.addAll(topics);
        notifyDataSetChanged();
    }

    public void addAnswer(DsxMineAnswer answer) {
        this.answers.add(answer);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        // The casts return the same object and only assert its class for types 0 and 1. An item
        // whose getType disagrees with its class throws ClassCastException here.
        DsxMineAnswer targetAnswer = answers.get(position);
        if (targetAnswer.getType() == 0) {
            targetAnswer = (DsxUserTopicArticle) targetAnswer;
        } else if (targetAnswer.getType() == 1) {
            targetAnswer = (DsxUserAnswerEmpty) targetAnswer;
        }
        return targetAnswer;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This count must cover every getType value, 0 and 1, because ListView uses
        // getItemViewType as an index below this count when it sorts recycled rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return answers.get(position).getType();
    }

    private View.OnClickListener itemClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View v) {
            // The clicked view carries its DsxUserTopicArticle in its tag, set in getView, and it
            // is read here through its DsxTopicArticle type.
            int id = v.getId();
            DsxTopicArticle answer = (DsxTopicArticle) v.getTag();
            switch (id) {
                case R.id.article_comment:
                    AppNavigator.openArticleDetailById(context, answer.article_id);
                    break;

                case R.id.like_layout:
                    // The request asks for the opposite of the current state: is_praise 1 sends 0,
                    // and any other value sends 1.
                    int operate = answer.is_praise == 1 ? 0 : 1;
                    PraiseHelper.togglePraise(answer.topic_id, answer.article_id, operate,
                            (BaseActivity) context, praiseListener);
                    break;
            }
        }
    };

    private PraiseHelper.PraiseListener praiseListener = new PraiseHelper.PraiseListener() {
        @Override
        public void onAlreadyPraised(String article_id) {

        }

        @Override
        public void onPraiseChanged(int is_praise, String article_id) {
            // Searches all items for the first type-0 item with the reported article id. Only that
            // item changes, and the loop then stops.
            for (DsxMineAnswer answer : answers) {
                if (answer.getType() == 0) {
                    DsxTopicArticle topicArticle = (DsxTopicArticle) answer;
                    if (topicArticle.article_id.equals(article_id)) {
                        topicArticle.is_praise = is_praise;
                        // Unliking decrements the count. Liking increments it and animates the
                        // LikeView that getView tagged with the article id. findViewWithTag
                        // returns null when that row is not on screen, and the animation is then
                        // skipped.
                        if (is_praise == 0) {
                            topicArticle.praise_total--;
                        } else {
                            LikeView likeView = (LikeView) listView.findViewWithTag(article_id);
                            if (likeView != null) {
                                likeView.animateLike();
                            }
                            topicArticle.praise_total++;
                        }
                        // Rebinds the visible rows so that the new like state and count show.
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DsxMineAnswer answer = answers.get(position);
        // For a placeholder row, a recycled view's ViewTag is read and set back unchanged.
        // Otherwise the empty layout is inflated and marked with a new ViewTag. Because
        // getItemViewType keeps kinds apart, a convertView arriving here came from a type-1 row.
        if (answer.getType() == 1) {
            if (convertView != null) {
                ViewTag valueHolder = (ViewTag) convertView.getTag();
                convertView.setTag(valueHolder);
            } else {
                convertView = inflater.inflate(R.layout.view_mine_answer_empty, parent, false);
                convertView.setTag(new ViewTag());
            }
        } else if (answer.getType() == 0) {
            DsxUserTopicArticle topicArticle = (DsxUserTopicArticle) answer;
            TopicViewHolder valueHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_home_topic, parent, false);
                valueHolder = new TopicViewHolder(convertView);
                convertView.setTag(valueHolder);
            } else {
                valueHolder = (TopicViewHolder) convertView.getTag();
            }

            View contentView = valueHolder.contentView;
            TextView nameView = valueHolder.nameView;
            TextView articleView = valueHolder.articleView;
            ImageView avatarView = valueHolder.avatarView;
            // The avatar is hidden on every bind, in addition to the hiding done once in the
            // holder.
            avatarView.setVisibility(View.GONE);
            TextView authorView = valueHolder.authorView;
            TextView timeView = valueHolder.timeView;
            TextView commentView = valueHolder.commentView;
            TopicTagView tagsView = valueHolder.tagsView;
            TextView goodView = valueHolder.goodView;
            View dividerView = valueHolder.dividerView;
            LikeView likeView = valueHolder.likeView;
            View likeLayout = valueHolder.likeLayout;

            contentView.setBackgroundColor(Color.WHITE);

            nameView.setText(topicArticle.topic);
            // Any positive is_praise shows the liked state.
            if (topicArticle.is_praise > 0) {
                likeView.setIsLike(true);
            } else {
                likeView.setIsLike(false);
            }
            // likeLayout and commentView carry the item for doClick. likeView carries only the
            // article id, which praiseListener looks up with findViewWithTag.
            likeLayout.setOnClickListener(itemClickListener);
            likeLayout.setTag(topicArticle);
            likeView.setTag(topicArticle.article_id);
            // Empty or null content falls back to a default string.
            articleView.setText(AndroidUtils.isEmptyOrNull(topicArticle.content) ? context.getString(R.string.topic_article_empty_default)
                    : topicArticle.content);
            authorView.setText(topicArticle.name);
            String currTimeTag = context.getString(R.string.mine_answer_topic_time, topicArticle.answer_time);
            // the author name gets the width left beside the time label
            float currTimeTagWidth = timeView.getPaint().measureText(currTimeTag);
            // The measured width is rounded up before it is subtracted. For example, with
            // maxTextWidth 510 and a label measuring 120.3px, toRight is 121 and the author may
            // use 389px.
            float toRight = (float) Math.ceil(currTimeTagWidth);
            int maxWidth2ShowAuthor = (int) (maxTextWidth - toRight);
            authorView.setMaxWidth(maxWidth2ShowAuthor);
            timeView.setText(currTimeTag);
            // Counts above 99 show "99+", and zero or less shows the default string. Praise counts
            // below follow the same rule.
            if (topicArticle.comment_total > 0) {
                if (topicArticle.comment_total > 99)
                    commentView.setText("99+");
                else
                    commentView.setText(String.valueOf(topicArticle.comment_total));
            } else {
                commentView.setText(R.string.topic_list_comment_default);
            }
            commentView.setOnClickListener(itemClickListener);
            commentView.setTag(topicArticle);
            if (topicArticle.praise_total > 0) {
                if (topicArticle.praise_total > 99)
                    goodView.setText("99+");
                else
                    goodView.setText(String.valueOf(topicArticle.praise_total));
            } else {
                goodView.setText(R.string.topic_list_good_default);
            }
            goodView.setTag(topicArticle);
            // Null tags are replaced by an empty list stored back on the item, so the loop below
            // needs no null check.
            if (topicArticle.tags == null) {
                topicArticle.tags = ListFactory.create();
            }
            // At most the first five tags are shown; a list of 8 tags yields indexes 0 to 4.
            ArrayList<DsxTag> showTags = ListFactory.create();
            for (int i = 0; i < topicArticle.tags.size(); i++) {
                showTags.add(topicArticle.tags.get(i));
                if (showTags.size() >= 5) {
                    break;
                }
            }
            tagsView.setTags(showTags);
            // The divider is hidden only under the last row. Both branches set it because a
            // recycled row may carry either state.
            if (position == answers.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches the subviews of item_list_home_topic once per inflated row. contentView holds the
     * inner topic_content view, not the row root passed in.
     */
    public class TopicViewHolder {

        View contentView;
        TextView nameView;
        TextView articleView;
        ImageView avatarView;
        TextView authorView;
        TextView timeView;
        TextView commentView;
        TopicTagView tagsView;
        TextView goodView;
        View dividerView;
        LikeView likeView;
        View likeLayout;

        public TopicViewHolder(View contentView) {
            this.contentView = contentView.findViewById(R.id.topic_content);
            this.nameView = (TextView) contentView.findViewById(R.id.topic_name);
            this.articleView = (TextView) contentView.findViewById(R.id.topic_article);
            this.authorView = (TextView) contentView.findViewById(R.id.article_author_name);
            this.timeView = (TextView) contentView.findViewById(R.id.article_pub_time);
            this.commentView = (TextView) contentView.findViewById(R.id.article_comment);
            this.tagsView = (TopicTagView) contentView.findViewById(R.id.tags_layout);
            this.goodView = (TextView) contentView.findViewById(R.id.article_good);
            this.dividerView = contentView.findViewById(R.id.bottom_divider);
            this.avatarView = (ImageView) contentView.findViewById(R.id.article_author_avatar);
            this.avatarView.setVisibility(View.GONE);
            this.likeView = (LikeView) contentView.findViewById(R.id.like);
            this.likeLayout = contentView.findViewById(R.id.like_layout);
        }
    }

    /**
     * Empty marker stored as the tag of placeholder rows.
     */
    public class ViewTag {
    }
}
