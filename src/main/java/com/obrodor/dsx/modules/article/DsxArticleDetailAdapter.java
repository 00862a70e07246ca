/*
 * Turns one article detail into the rows of a RecyclerView: the topic header, the article body, up
 * to two comments, a comment count, an input bar and a preview of the next article.
 * reloadDataSource rebuilds the ArticleDetailItem row list from the shared articleDetail.
 * getItemViewType hands each row's layout id to RecyclerView, and onCreateViewHolder maps that id
 * through typeMapping to an inner holder class that it builds by reflection. The update methods
 * change fields of articleDetail in place, then rebuild the rows or refresh one row or view.
 * Holders pass user actions to the ArticleDetailLoader delegate, the CommentListener or
 * AppNavigator, and three detail slots (previous, current, next) let doPageUp and doPageDown swap
 * articles.
 */
package com.obrodor.dsx.modules.article;

import static com.obrodor.dsx.modules.article.DsxArticleDetailAdapter.ArticleDetailItemType.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.ArticleLink;
import com.obrodor.dsx.beans.DsxArticleDetail;
import com.obrodor.dsx.beans.DsxComment;
import com.obrodor.dsx.beans.DsxTopic;
import com.obrodor.dsx.beans.EditArticleBean;
import com.obrodor.dsx.listener.ClickListener;
import com.obrodor.dsx.listener.CommentListener;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.LinkClickMovement;
import com.obrodor.dsx.widget.TopicTagView;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;
import com.rd.PageIndicatorView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ClickListener contract is met by onClick below, which opens the image viewer for the current
 * article.
 */
public class DsxArticleDetailAdapter extends RecyclerView.Adapter implements ClickListener{
    private Context mContext;

    /**
     * One constant per kind of row; ArticleDetailItem's constructor turns each constant into the
     * layout that renders it.
     */
    public enum ArticleDetailItemType {
        ARTICLE_DETAIL_ITEM_TOPIC,
        ARTICLE_DETAIL_ITEM_TOPIC_EMPTY,
        ARTICLE_DETAIL_ITEM_ARTICEL,
        ARTICLE_DETAIL_ITEM_ARTICEL_EMPTY,
        ARTICLE_DETAIL_ITEM_COMMENT_TITLE,
        ARTICLE_DETAIL_ITEM_COMMENT,
        ARTICLE_DETAIL_ITEM_COMMENT_EMPTY,
        ARTICLE_DETAIL_ITEM_COMMENT_COUNT,
        ARTICLE_DETAIL_ITEM_INPUT,
        ARTICLE_DETAIL_ITEM_NEXT,
    }

    /**
     * One entry of the row list, built only by reloadDataSource and reloadNext. It carries the
     * layout used as view type and, for comment rows, which comment to show.
     */
    class ArticleDetailItem {
        public ArticleDetailItemType type;
        public int layout_id;

        /**
         * Only comment rows set this; it indexes articleDetail.comments and is 0 or 1, because at
         * most two comment rows are built.
         */
        public int index; //用于评论的index

        public String className;

        public ArticleDetailItem(ArticleDetailItemType t) {
            type = t;

            // An unmatched type falls to default, which leaves layout_id at 0, so the lookup below
            // then yields a null className.
            switch (type) {
                case ARTICLE_DETAIL_ITEM_TOPIC:
                    layout_id = R.layout.layout_article_detail_top;
                    break;
                case ARTICLE_DETAIL_ITEM_TOPIC_EMPTY:
                    layout_id = R.layout.layout_article_top_empty;
                    break;
                case ARTICLE_DETAIL_ITEM_ARTICEL:
                    layout_id = R.layout.layout_article_content;
                    break;
                case ARTICLE_DETAIL_ITEM_ARTICEL_EMPTY:
                    layout_id = R.layout.layout_article_detail_empty;
                    break;
                case ARTICLE_DETAIL_ITEM_COMMENT_TITLE:
                    layout_id = R.layout.layout_article_detail_comment_title;
                    break;
                case ARTICLE_DETAIL_ITEM_COMMENT:
                    layout_id = R.layout.layout_comment;
                    break;
                case ARTICLE_DETAIL_ITEM_COMMENT_EMPTY:
                    layout_id = R.layout.layout_comment_empty;
                    break;
                case ARTICLE_DETAIL_ITEM_COMMENT_COUNT:
                    layout_id = R.layout.layout_article_detail_comment_count;
                    break;
                case ARTICLE_DETAIL_ITEM_INPUT:
                    layout_id = R.layout.layout_article_detail_input;
                    break;
                case ARTICLE_DETAIL_ITEM_NEXT:
                    layout_id = R.layout.layout_article_detail_next;
                    break;
                default:
                    break;
            }

            // typeMapping is static and is filled when the class initializes, so it is ready
            // before any row is built.
            this.className = typeMapping.get(layout_id);
        }

    }

    /**
     * Maps each row layout id to the binary name of its holder class, for example
     * DsxArticleDetailAdapter$TopViewHolder. onCreateViewHolder feeds that name to Class.forName,
     * so each new row layout needs an entry here and a holder with a (DsxArticleDetailAdapter,
     * View) constructor.
     */
    private static final HashMap<Integer, String> typeMapping = new HashMap<Integer, String>() {
        private static final long serialVersionUID = -4757275313400889033L;

        {
            put(R.layout.layout_article_detail_top, TopViewHolder.class.getName());
            put(R.layout.layout_article_top_empty, TopEmptyViewHolder.class.getName());
            put(R.layout.layout_article_detail_empty, ContentEmptyViewHolder.class.getName());
            put(R.layout.layout_article_content, ContentViewHolder.class.getName());
            put(R.layout.layout_article_detail_comment_title, CommentTitleViewHolder.class.getName());
            put(R.layout.layout_comment, CommentViewHolder.class.getName());
            put(R.layout.layout_comment_empty, CommentEmptyViewHolder.class.getName());
            put(R.layout.layout_article_detail_comment_count, CommentCountViewHolder.class.getName());
            put(R.layout.layout_article_detail_input, InputViewHolder.class.getName());
            put(R.layout.layout_article_detail_next, NextViewHolder.class.getName());
        }
    };


    private ArticleDetailLoader delegate;
    private CommentListener mInputerHandler;
    private LayoutInflater inflater;
    /**
     * The rows currently shown, one entry per adapter position; getItemCount and getItemViewType
     * read it directly.
     */
    private ArrayList<ArticleDetailItem> dataSourceTypeList;

    public DsxArticleDetail articleDetail; //当前详情
    public DsxArticleDetail preArticleDetail; //上一个文章
    public DsxArticleDetail nextArticleDetail; //下一个文章

    /**
     * Holds the tips view from the first next row that gets inflated; it is never reassigned after
     * that.
     */
    public TextView footerTips;

    /**
     * Draft comment text that InputViewHolder shows; updateComment changes it.
     */
    public String input_comment;

    /**
     * Points to the like button of the most recently created content holder, so updateLikeStatus
     * can restyle it without rebinding the row.
     */
    private TextView contentLikeBtn ; // 内容里的点赞

    /**
     * Updated by the image pager's page listener in ContentViewHolder, so the viewer opens on the
     * image the user is looking at.
     */
    public int contentImageSelectedIndex; // 当前选择图的位置

    @Override
    public void onClick(View view) {
        // Opens the viewer on the current article's image list, starting at the last selected
        // page.
        AppNavigator.openImageViewer(mContext, articleDetail.images,contentImageSelectedIndex);
    }

    public DsxArticleDetailAdapter(Context context, ArticleDetailLoader delegate, CommentListener cl) {
        // The context serves profile navigation, colors and the web view for links; the delegate
        // and the listener receive the holders' follow, like and comment actions.
        mContext = context;
        mInputerHandler = cl;
        this.delegate = delegate;
        inflater = LayoutInflater.from(context);
        this.dataSourceTypeList = new ArrayList<>();


    }

    /**
     * Reuses the existing detail object when there is one. It sets the new id, clears the like
     * state to 0 and "0", and swaps in a fresh topic that carries only its name. Every other field
     * keeps its earlier value until reloadData replaces the object.
     */
    public void resetArticle(String article_id,String topic) {
        if (this.articleDetail == null) {
            this.articleDetail = new DsxArticleDetail();
        }

        this.articleDetail.article_id = article_id;
        this.articleDetail.is_praise = 0;
        this.articleDetail.praise_total = "0";

        this.articleDetail.topic = new DsxTopic();
        this.articleDetail.topic.topic = topic;

    }

    public void deleteComment(String comment_id) {
        if (comment_id != null) {
            // comment_total must hold a decimal number here, as parseInt allows no null. The total
            // stops at 0, so removing from "0" leaves "0".
            int total = Integer.parseInt(this.articleDetail.comment_total);
            if (total > 0) {
                total--;
            }
            this.articleDetail.comment_total = Integer.toString(total);

            // 清理缓存
            if (this.articleDetail.comments != null) {
                // Only the first comment whose id matches is removed, and the loop stops at once,
                // so removing by index never skips an element.
                for (int i = 0; i < this.articleDetail.comments.size(); i++) {
                    DsxComment comment = this.articleDetail.comments.get(i);
                    if (comment_id.equals(comment.comment_id)) {
                        this.articleDetail.comments.remove(i);
                        break;
                    }
                }
            }
            // Rebuilding is needed because the number of comment rows and the count row depend on
            // comment_total and the list size.
            this.reloadData(this.articleDetail);
        }
    }

    public void deleteArticle() {
        // Only sets the flag. The rows switch to the deleted layout (topic plus empty content) at
        // the next reloadDataSource.
        this.articleDetail.is_deleted = 1;
    }
    public void deleteTopic() {
        // With no topic, a live article rebuilds to just the empty topic row and the content row,
        // with no comment section or input bar.
        this.articleDetail.topic = null;
        reloadDataSource();
        notifyDataSetChanged();
    }

    public ArrayList<ArticleDetailItem> getDataSourceTypes() {
        return dataSourceTypeList;
    }

    /**
     * Copies the current article into an edit bean. The topic name is filled only when a topic
     * object exists, and the image and tag lists are assigned, not copied here.
     */
    public EditArticleBean getEditBean() {
        EditArticleBean eab = new EditArticleBean();

        eab.article_id = articleDetail.article_id;
        eab.topic_id = articleDetail.topic_id;

        if (articleDetail.topic != null) {
            eab.topic_name = articleDetail.topic.topic;
        }
        eab.content = articleDetail.content;
        eab.images = articleDetail.images;
        eab.tags = articleDetail.tags;
        return eab;
    }

    /**
     * 文章上下滑动处理
     */

    public boolean doPageUp() {
        // Shifts the three slots back by one. The old current becomes next, and previous is
        // cleared, so a second page-up returns false until a previous article is set again.
        if (preArticleDetail != null) {
            nextArticleDetail = articleDetail;
            articleDetail = preArticleDetail;
            preArticleDetail = null;
            reloadDataSource();
            notifyDataSetChanged();
            return true;
        }

        return false;
    }

    public boolean doPageDown() {
        // The mirror of doPageUp. Current becomes previous, next becomes current, and the next
        // slot is emptied, so the next row disappears until reloadNext supplies another article.
        if (nextArticleDetail != null) {
            preArticleDetail = articleDetail;
            articleDetail = nextArticleDetail;
            nextArticleDetail = null;
            reloadDataSource();
            notifyDataSetChanged();
            return true;
        }

        return false;
    }


    public void updateComment(String comment) {
        // String.valueOf lets a null draft compare without a NullPointerException. Only a real
        // change refreshes the input row.
        if (!String.valueOf(comment).equals(String.valueOf(input_comment))) {
            input_comment = comment;
            updateInputArea();
        }
    }

    // 更新点赞状态
    public void updateLikeStatus(int is_liked) {
        // Acts only on a change of state. For example, praise_total "3" with is_praise 0 and
        // is_liked 1 becomes "4", and an unlike from "0" is clamped to stay "0".
        if (is_liked != this.articleDetail.is_praise) {
            int tot = Integer.parseInt(this.articleDetail.praise_total);
            if (is_liked > 0) {
                tot++;
            } else {
                tot--;
                tot = Math.max(0, tot);
            }
            this.articleDetail.praise_total = Integer.toString(tot);
            this.articleDetail.is_praise = is_liked;

            // Both places that show the like state are refreshed: the button inside the article
            // body and the input bar row.
            updateContentLikeBtn();
            updateInputArea();
        }
    }

    public void updateContentLikeBtn () {

        // A praised article shows the highlighted style with its count. Otherwise the normal style
        // shows the count, or the plain like label when the count is 0.
        if (articleDetail.is_praise == 1) {
            contentLikeBtn.setBackgroundResource(R.drawable.shape_article_detail_like_highlight);
            contentLikeBtn.setTextColor(Color.WHITE);
            contentLikeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.liked_medium,0,0,0);
            contentLikeBtn.setText(articleDetail.praise_total);
        } else {
            contentLikeBtn.setBackgroundResource(R.drawable.shape_article_detail_like_normal);
            contentLikeBtn.setTextColor(ContextCompat.getColor(contentLikeBtn.getContext(),R.color.dsx_black));
            contentLikeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_medium,0,0,0);

            if (Integer.parseInt(articleDetail.praise_total) == 0) {
                contentLikeBtn.setText(R.string.article_like);
            } else {
                contentLikeBtn.setText(articleDetail.praise_total);
            }
        }

    }


    private void updateInputArea() {
        // The scan can start at 4 because reloadDataSource places the input row after the topic,
        // article, comment title and at least one comment or empty-comment row. For example,
        // topic, article, title, empty, input puts it at index 4. Only the first input row found
        // is refreshed.
        for (int i = 4; i < dataSourceTypeList.size(); i++) {
            if (dataSourceTypeList.get(i).type == ARTICLE_DETAIL_ITEM_INPUT) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void insertComment(DsxComment comment) {
        if (comment != null) {
            // A null total counts as 0, so the first comment on a fresh detail gives "1".
            int total = this.articleDetail.comment_total != null ? Integer.parseInt(this.articleDetail.comment_total) : 0;
            total++;
            this.articleDetail.comment_total = Integer.toString(total);

            if (this.articleDetail.comments == null) {
                this.articleDetail.comments = new ArrayList<>();
            }

            // A comment posted by the article's own author, matched by uuid, is flagged so its
            // name is shown with the author label.
            if (this.articleDetail != null && this.articleDetail.uuid.equals(comment.uuid)) {
                comment.is_author = 1;
            }


            // New comments go to the head of the list, so the first comment row shows them.
            this.articleDetail.comments.add(0, comment);

            this.reloadData(this.articleDetail);
        }
    }

    public void reloadCacheData(DsxArticleDetail data) {
        // Cached data is applied only while the current detail has no comment_total. A detail that
        // already carries counts is not overwritten by the cache.
        if (data != null && this.articleDetail.comment_total == null) {
            this.reloadData(data);
        }
    }

    public void reloadData(DsxArticleDetail articleDetail) {
        // Replaces the current detail outright, not just some of its fields, and rebuilds every
        // row.
        this.articleDetail = articleDetail;

        reloadDataSource();

        notifyDataSetChanged();
    }

    /**
     * Expects the row list to be built already. The next row is appended only if the last row is
     * not already a next row, so repeated calls add at most one. A null argument clears the field
     * and removes the next row.
     */
    public void reloadNext(DsxArticleDetail articleDetail) {
        // The slot is updated even when the row list is left unchanged.
        this.nextArticleDetail = articleDetail;
        int pos = dataSourceTypeList.size() - 1;

        if (this.nextArticleDetail != null) {
            if (dataSourceTypeList.get(pos).type != ARTICLE_DETAIL_ITEM_NEXT) {
                dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_NEXT));
                // pos + 1 is the index of the row just appended.
                notifyItemInserted(pos + 1);
            }
        } else if (dataSourceTypeList.get(pos).type == ARTICLE_DETAIL_ITEM_NEXT) {
            dataSourceTypeList.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    private void reloadDataSource() {
        // Rows are rebuilt from scratch on every call. Callers follow this with
        // notifyDataSetChanged, not with item-level notifications.
        dataSourceTypeList.clear();

        // A deleted article keeps its topic header (or the empty one) and shows an empty-content
        // row, with no comments or input bar.
        if (this.articleDetail.is_deleted == 1) {
            if (this.articleDetail.topic == null) {
                dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_TOPIC_EMPTY));
            } else {
                dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_TOPIC));
            }
            dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_ARTICEL_EMPTY));
        } else {
            // Without a topic, a live article shows only the empty topic row and the body. The
            // comment section and input row appear only when a topic exists.
            if (this.articleDetail.topic == null) {
                dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_TOPIC_EMPTY));
                dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_ARTICEL));
            } else {
                dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_TOPIC));
                dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_ARTICEL));
                dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_COMMENT_TITLE));

                int commentCount = 0;
                if (this.articleDetail != null && this.articleDetail.comment_total != null) {
                    // Integer.valueOf needs a numeric string; a null total is treated as 0
                    // comments.
                    commentCount = Integer.valueOf(this.articleDetail.comment_total);
                }

                if (commentCount > 0) {
                    // At most two comment rows are built, and each only if the loaded list really
                    // holds that index. For example, total "5" with 3 loaded comments gives rows
                    // for indexes 0 and 1, then a count row. Total "1" with an empty list gives no
                    // comment rows and no empty row.
                    for (int i = 0; i < Math.min(2, commentCount); i++) {
                        if (this.articleDetail.comments != null && i < this.articleDetail.comments.size()) {
                            ArticleDetailItem ct = new ArticleDetailItem(ARTICLE_DETAIL_ITEM_COMMENT);
                            ct.index = i;

                            dataSourceTypeList.add(ct);
                        }
                    }

                    // The count row appears only when more comments exist than the two previews,
                    // so it appears for "3" and not for "2".
                    if (commentCount > 2) {
                        dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_COMMENT_COUNT));
                    }
                } else {
                    dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_COMMENT_EMPTY));
                }

                dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_INPUT));
            }
        }

        // The next row is always last, which reloadNext relies on when it checks the final
        // position.
        if (this.nextArticleDetail != null) {
            dataSourceTypeList.add(new ArticleDetailItem(ARTICLE_DETAIL_ITEM_NEXT));
        }
    }

    /**
     * 点击处理
     */

    private void goProfile(String followerId) {
        // A null id does nothing. The signed-in user's own uuid opens their own profile; any other
        // id opens the other-person page.
        if (followerId != null) {
            if (UserManager.getInstance().isLoggedIn() && followerId.equals(UserManager.getInstance().getUserInfo().uuid)) {
                AppNavigator.openMineProfile(mContext);
            } else {
                AppNavigator.openOtherPerson(mContext, followerId);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {

        // layoutId is the value getItemViewType returned, so it is always a key of typeMapping for
        // built rows.
        String className = typeMapping.get(layoutId);
        View view = inflater.inflate(layoutId, parent, false);

        // Captures the tips view of the first next row inflated, so the adapter keeps a handle to
        // it.
        if (footerTips == null && layoutId == R.layout.layout_article_detail_next) {
            footerTips = (TextView) view.findViewById(R.id.footerTips);
        }

        try {
            Class.forName(className).getConstructors();

            // The inner holders are non-static inner classes, so their reflected constructor takes
            // the enclosing adapter as its first argument ahead of the View.
            return (RecyclerView.ViewHolder) Class.forName(className).
                    getConstructor(DsxArticleDetailAdapter.class, View.class)
                    .newInstance(DsxArticleDetailAdapter.this, view);
        } catch (NoSuchMethodException e) {
            // Any reflection failure only prints its stack trace, and the method then returns
            // null.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position beyond the current rows is ignored, so binding against a list that was just
        // shrunk does nothing.
        if (position >= dataSourceTypeList.size()) {
            return;
        }
        ArticleDetailItem detailType = dataSourceTypeList.get(position);
        // The holder's class, not the row type, picks the binding; the empty holders have nothing
        // to bind.
        if (holder instanceof TopViewHolder) {
            ((TopViewHolder) holder).reloadTopView(articleDetail.topic);
        } else if (holder instanceof TopEmptyViewHolder) {

        } else if (holder instanceof ContentEmptyViewHolder) {

        } else if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).reloadContentView(articleDetail);
        } else if (holder instanceof CommentTitleViewHolder) {
            ((CommentTitleViewHolder) holder).reloadCommentTitleView(articleDetail.comment_total);
        } else if (holder instanceof CommentViewHolder) {
            // The index is checked against the list as it is now, so a comment row whose comment
            // was removed stays unbound.
            if (detailType.index < articleDetail.comments.size()) {
                DsxComment comment = articleDetail.comments.get(detailType.index);
                ((CommentViewHolder) holder).reloadCommentView(comment);
            }
        } else if (holder instanceof CommentEmptyViewHolder) {

        } else if (holder instanceof CommentCountViewHolder) {
            ((CommentCountViewHolder) holder).reloadCommentCountView(articleDetail.comment_total);
        } else if (holder instanceof InputViewHolder) {
            ((InputViewHolder) holder).reloadInputView(input_comment,0, Integer.parseInt(articleDetail.praise_total), articleDetail.is_praise);
        } else if (holder instanceof NextViewHolder) {
            ((NextViewHolder) holder).reloadNextView(nextArticleDetail);
        }
    }

    /**
     * Return the view type of the item at position for the purposes
     * of view recycling.
     * <p/>
     * <p>The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>. Type codes need not be contiguous.
     */
    @Override
    public int getItemViewType(int position) {

        // The layout resource id doubles as the view type, which is what lets onCreateViewHolder
        // inflate and map it directly. Out-of-range positions get 0, which typeMapping has no
        // entry for.
        return position < getItemCount() ? dataSourceTypeList.get(position).layout_id : 0;
    }

    @Override
    public int getItemCount() {
        // The null check returns 0 rows for a missing list; the constructor always creates one.
        return dataSourceTypeList != null ? dataSourceTypeList.size() : 0;
    }

    /**
     * Placeholder row shown when the article has no topic; it binds nothing.
     */
    class TopEmptyViewHolder extends RecyclerView.ViewHolder {

        public TopEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header row for the article's topic. Its click handlers read the topic stored by the last
     * bind, which stays null until a non-null topic is bound.
     */
    class TopViewHolder extends RecyclerView.ViewHolder {

        private DsxTopic topic;

        private TextView title;
        private TextView subTitle;
        private TextView answer;
        private TextView follow;

        public TopViewHolder(final View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.topic_title);
            subTitle = (TextView) itemView.findViewById(R.id.topic_answers);
            // The throttled listener guards against repeated quick taps that would open the topic
            // page more than once.
            subTitle.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void doClick(View v) {
                    AppNavigator.openTopicDetail(itemView.getContext(),topic);
                }
            });
            follow = (TextView) itemView.findViewById(R.id.add_attention);
            // The current follow_status goes to the delegate, which decides the follow or
            // unfollow; this row only redraws on the next bind.
            follow.setOnClickListener(new AuthClickListener() {
                @Override
                protected void doClick(View v) {
                    if (topic != null) {
                        delegate.followTopic(topic,topic.follow_status);
                    }
                }
            });
            answer = (TextView) itemView.findViewById(R.id.write_answer);
            // Unlike the follow handler, this one has no null check on topic, so it relies on the
            // row having been bound first.
            answer.setOnClickListener(new AuthClickListener() {
                @Override
                public void doClick(View v) {
                    AppNavigator.openPublishArticle(itemView.getContext(),topic.topic_id,topic.topic);
                }
            });
        }

        public void reloadTopView(DsxTopic topic) {

            // A null topic leaves the row showing whatever it was last bound with.
            if (topic != null) {
                this.topic = topic;
                title.setText(this.topic.topic);

                // The answer count comes from articleDetail.topic, the same object
                // onBindViewHolder passes in as the parameter.
                String sub = itemView.getContext().getString(R.string.topic_answers_text, articleDetail.topic.total);

                SpannableString spannableString = new SpannableString(sub);

                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                // Bold starts at character 5 and covers as many characters as the count has
                // decimal digits. For example, a total of 123 bolds characters 5 to 8.
                spannableString.setSpan(boldSpan, 5, Integer.toString(articleDetail.topic.total).length() + 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                subTitle.setText(spannableString);

                // A follow_status of 1 draws the followed look; every other value draws the follow
                // prompt.
                if (topic.follow_status == 1) {  //已关注
                    follow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topic_followed, 0, 0, 0);
                    follow.setText(R.string.attentioned);
                    follow.setTextColor(ContextCompat.getColor(mContext,R.color.dsx_gray_999));
                } else {  //未关注
                    follow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.attention_topic, 0, 0, 0);
                    follow.setText(R.string.attention);
                    follow.setTextColor(ContextCompat.getColor(mContext,R.color.colorPurple));
                }
            }
        }
    }

    /**
     * Row shown in place of the body when the article is marked deleted; it binds nothing.
     */
    class ContentEmptyViewHolder extends RecyclerView.ViewHolder {
        public ContentEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Body row for the article: author header with follow button, tags, an image pager, the linked
     * text and the like button. Its height budget keeps the text area tall enough to fill the
     * screen.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {

        private DsxArticleDetail detail;

        private ImageView icon;
        private TextView contentTextView;
        private ViewPager images;

        private PageIndicatorView pageIndicatorView;

        /**
         * Screen height minus 510dp, computed once per holder. Binding then subtracts the space
         * taken by tags and images.
         */
        private final int basicMinTextHeight;

        private ArrayList<String> imageUrls;

        private ImagePagerAdapter imageAdpter;

        private ClickListener itemClickListener;

        private TextView followBtn;
        private TextView likeBtn;


        public ContentViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.article_icon);
            // The author is read from articleDetail when tapped, not from the detail bound to this
            // row.
            icon.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void doClick(View v) {
                    goProfile(articleDetail.uuid);
                }
            });

            followBtn = (TextView) itemView.findViewById(R.id.follow);
            followBtn.setOnClickListener(new AuthClickListener() {
                @Override
                protected void doClick(View v) {
                    // Any positive status counts as followed (1), everything else as 0. The
                    // delegate gets that flag along with the bound detail.
                    int follower_status = ContentViewHolder.this.detail.follow_user_status > 0 ? 1 : 0;
                    delegate.followUser(detail, follower_status);
                }
            });

            // The pager adapter gets this adapter, which also acts as the ClickListener that opens
            // the image viewer.
            imageAdpter = new ImagePagerAdapter(DsxArticleDetailAdapter.this);
            // The pager is two thirds of the screen width tall; a 1080px wide screen gives 720px.
            // The layout params are written only when they differ.
            int imgSize = ((ScreenUtil.getScreenWidth()) * 2 ) / 3; // 宽高比: 3:2左右
            images = (ViewPager) itemView.findViewById(R.id.article_images);

            ViewGroup.LayoutParams params = images.getLayoutParams();
            if (params.height != imgSize) {
                params.height = imgSize;
                images.setLayoutParams(params);
            }

            likeBtn = (TextView) itemView.findViewById(R.id.content_like_btn);
            likeBtn.setOnClickListener(new AuthClickListener() {
                @Override
                protected void doClick(View v) {
                    // A like tap in the body goes to the same listener call as the like button in
                    // the input bar.
                    if (mInputerHandler != null) {
                        mInputerHandler.onLoadStart();
                    }
                }
            });

            // Publishes this holder's button to the adapter field, so a later holder replaces the
            // reference.
            contentLikeBtn = likeBtn;

            images.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    contentImageSelectedIndex = position;
                }
            });

            pageIndicatorView = (PageIndicatorView) itemView.findViewById(R.id.pageIndicatorView);

            contentTextView = ((TextView) itemView.findViewById(R.id.article_text));
            // Selectable text lets the reader copy the article body.
            contentTextView.setTextIsSelectable(true);

            basicMinTextHeight = ScreenUtil.getScreenHeight() - AndroidUtils.dpToPx(itemView.getContext(), 510);

        }

        public void reloadContentView(DsxArticleDetail detail) {
            this.detail = detail;

            // Binding fills the author header first, then tags, images and text, since the text
            // height depends on which of the others are shown.
            ImageLoader.loadRemoteImageNoAnimate(detail.avatar, icon);

            TextView writerName = (TextView) itemView.findViewById(R.id.article_writer);
            writerName.setText(detail.name);
            // The article's own author sees no follow button; INVISIBLE keeps its space in the
            // layout.
            if (detail.is_owner == 1) {
                followBtn.setVisibility(View.INVISIBLE);
            } else {
                followBtn.setVisibility(View.VISIBLE);

                if (detail.follow_user_status > 0) {
                    followBtn.setText(R.string.attentioned);
                    followBtn.setTextColor(mContext.getResources().getColor(R.color.login_agreement_gray));
                    followBtn.setBackgroundResource(R.drawable.shape_followed_bg);
                } else {
                    followBtn.setText(R.string.add_attention);
                    followBtn.setTextColor(mContext.getResources().getColor(R.color.colorPurple));
                    followBtn.setBackgroundResource(R.drawable.shape_follow_bg);
                }
            }

            TextView writeTime = (TextView) itemView.findViewById(R.id.article_time);
            writeTime.setText(detail.answer_time);

            // Start from the screen-based budget and subtract 32dp for tags and 270dp for images.
            // For example, a 1920px-tall screen at density 3 gives 1920 - 1530 = 390px. With
            // images, 390 - 810 is negative, so the floor of 23dp (69px) below wins.
            int minTextHeight = basicMinTextHeight;

            TopicTagView tagList = (TopicTagView) itemView.findViewById(R.id.article_tags);
            if (detail.tags != null && detail.tags.size() > 0) {
                tagList.setVisibility(View.VISIBLE);
                tagList.setTags(detail.tags);

                int h = AndroidUtils.dpToPx(itemView.getContext(), 32);
                minTextHeight -= h;
            } else {
                tagList.setVisibility(View.GONE);
            }

            images = (ViewPager) itemView.findViewById(R.id.article_images);
            if (detail.images != null && detail.images.size() > 0) {
                images.setVisibility(View.VISIBLE);
                // The page indicator appears only when there is more than one image to page
                // through.
                if (detail.images.size() > 1) {
                    pageIndicatorView.setVisibility(View.VISIBLE);
                } else {
                    pageIndicatorView.setVisibility(View.GONE);
                }

                // The pager adapter is attached once and reused. Each bind swaps its URLs and
                // resets to the first page.
                if (images.getAdapter() == null) {
                    images.setAdapter(imageAdpter);
                }

                imageAdpter.setImageUrls(detail.images);
                images.setCurrentItem(0);

                int h = AndroidUtils.dpToPx(itemView.getContext(), 270);
                minTextHeight -= h;
            } else {
                images.setVisibility(View.GONE);
                pageIndicatorView.setVisibility(View.GONE);

            }

            this.imageUrls = detail.images;

            setArticleContent(contentTextView, this.detail);

            int h = AndroidUtils.dpToPx(itemView.getContext(), 23);
            contentTextView.setMinHeight((Math.max(h, minTextHeight)));

            // Restyles the like button through the adapter field, which this holder's constructor
            // pointed at its own button.
            updateContentLikeBtn();
        }

        /**
         * Link span for article text: it opens its URL in the in-app web view and draws in the
         * link color without an underline.
         */
        class ArticleClickableSpan extends ClickableSpan {

            String url;

            ArticleClickableSpan(String u) {
                url = u;
            }
            @Override
            public void onClick(View widget) {
                AppNavigator.openWebView(mContext, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(mContext,R.color.dsx_blue_5f4aff));
                ds.setUnderlineText(false);
            }
        }

        private void setArticleContent(TextView contentTextView, DsxArticleDetail detail) {

            // Plain text is used when there are no links. Otherwise the custom movement method is
            // installed so taps reach the spans.
            if (detail.article_links != null && detail.article_links.size() > 0) {
                contentTextView.setClickable(true);
                contentTextView.setMovementMethod(new LinkClickMovement());

                SpannableString ss = new SpannableString(detail.content);

                for (ArticleLink l : detail.article_links) {
                    int index = 0;
                    String content = l.content;

                    // Every occurrence of each link's text is made clickable, and the search
                    // resumes after each match. For example, content "ab ab" with link text "ab"
                    // gets spans at 0 to 2 and 3 to 5.
                    while (detail.content.indexOf(content, index) != -1) {

                        index = detail.content.indexOf(content, index);

                        ss.setSpan(new ArticleClickableSpan(l.url), index, index + content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        index += content.length();
                    }
                }

                contentTextView.setText(ss);

            } else {
                contentTextView.setText(detail.content);
            }
        }

    }

    /**
     * Header above the comments showing the total; a null total shows 0.
     */
    class CommentTitleViewHolder extends RecyclerView.ViewHolder {
        public CommentTitleViewHolder(View itemView) {
            super(itemView);
        }

        public void reloadCommentTitleView(String commentTotal) {
            TextView title = (TextView) itemView.findViewById(R.id.commentTitle);
            int cnt = 0;
            if (commentTotal != null) {
                cnt = Integer.parseInt(commentTotal);
            }
            title.setText(itemView.getContext().getString(R.string.comment_title_count, cnt));
        }
    }

    /**
     * One comment preview. Tapping the row hands its comment to the listener, and tapping the
     * avatar opens the commenter's profile.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {

        private DsxComment commentItem;

        private ImageView icon;

        public CommentViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.comment_icon);
            icon.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void doClick(View v) {
                    goProfile(commentItem.uuid);
                }
            });

            // The auth listener wraps the tap before the comment reaches the listener through
            // onCommentLoaded.
            itemView.setOnClickListener(new AuthClickListener() {
                @Override
                protected void doClick(View v) {
                    if (mInputerHandler != null) {
                        mInputerHandler.onCommentLoaded(commentItem);
                    }
                }
            });
        }

        public void reloadCommentView(DsxComment comment) {

            this.commentItem = comment;

            ImageLoader.loadRemoteImageNoAnimate(comment.avatar, icon);

            TextView name = (TextView) itemView.findViewById(R.id.comment_writer);
            // A comment from the article's author shows its name through the self-writer string;
            // others show the bare name.
            if (comment.is_author == 1) {
                name.setText(itemView.getContext().getString(R.string.comment_writer_self, comment.name));
            } else {
                name.setText(comment.name);
            }

            TextView text = (TextView) itemView.findViewById(R.id.comment_text);
            // A reply target name switches to the reply format, with a separate string when the
            // target is the article's author.
            if (!AndroidUtils.isEmptyOrNull(comment.rname)) {
                SpannableString sp;
                if (comment.rauthor == 1) {
                    sp = new SpannableString(itemView.getContext().getString(R.string.comment_content_reply_author, comment.rname, comment.content));
                } else {
                    sp = new SpannableString(itemView.getContext().getString(R.string.comment_content_reply, comment.rname, comment.content));
                }
                ForegroundColorSpan fcs = new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.dsx_dark_black));
                StyleSpan subBoldSpan = new StyleSpan(Typeface.BOLD);

                // Color and bold cover rname.length() characters starting at offset 3. A
                // four-character name covers characters 3 to 7.
                sp.setSpan(fcs,3,comment.rname.length() + 3,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.setSpan(subBoldSpan,3,comment.rname.length() + 3,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                text.setText(sp);
            }else {
                text.setText(comment.content);
            }

            TextView time = (TextView) itemView.findViewById(R.id.comment_time);
            time.setText(comment.comment_time);
        }
    }

    /**
     * Row shown when the comment total is 0 or less; it binds nothing.
     */
    class CommentEmptyViewHolder extends RecyclerView.ViewHolder {
        public CommentEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shown only when there are more than two comments. Tapping it calls the listener's onLoadEnd.
     */
    class CommentCountViewHolder extends RecyclerView.ViewHolder {
        public CommentCountViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void doClick(View v) {
                    if (mInputerHandler != null) {
                        mInputerHandler.onLoadEnd();
                    }
                }
            });
        }

        public void reloadCommentCountView(String commentTotal) {
            TextView count = (TextView) itemView.findViewById(R.id.comment_count);
            // parseInt needs a numeric total, which reloadDataSource already required before
            // adding this row.
            String title = itemView.getContext().getString(R.string.all_comment_count, Integer.parseInt(commentTotal));
            count.setText(title);
        }
    }

    /**
     * Bottom bar with the comment field, the forward button and the like button. It is refreshed
     * through updateInputArea whenever the draft or like state changes.
     */
    class InputViewHolder extends RecyclerView.ViewHolder {

        private TextView commentTextView;
        private ImageView forwardIconView;
        private TextView forwardTextView;
        private ImageView likeIconView;
        private TextView likeTextView;

        public InputViewHolder(View itemView) {
            super(itemView);

            // The listener is captured once when the holder is built, and all three click handlers
            // use this copy.
            CommentListener handler = mInputerHandler;
            commentTextView = (TextView) itemView.findViewById(R.id.article_input_editor);
            commentTextView.setOnClickListener(new AuthClickListener() {
                @Override
                protected void doClick(View v) {
                    if (handler != null) {
                        // Tapping the comment field sends its current text, which may be the
                        // default prompt, to onCommentError.
                        handler.onCommentError(commentTextView.getText().toString());
                    }
                }
            });

            forwardIconView = (ImageView) itemView.findViewById(R.id.article_forward);
            forwardTextView = (TextView) itemView.findViewById(R.id.article_forward_title);

            // The forward icon and its label share one throttled handler, so either one reacts the
            // same way.
            ThrottledClickListener forwardListener = new ThrottledClickListener() {
                @Override
                protected void doClick(View v) {
                    if (handler != null) {
                        handler.onRefresh2();
                    }

                }
            };

            forwardIconView.setOnClickListener(forwardListener);
            forwardTextView.setOnClickListener(forwardListener);

            likeIconView = (ImageView) itemView.findViewById(R.id.article_like);
            likeTextView = (TextView) itemView.findViewById(R.id.article_like_title);

            // The like icon and its label share one handler. It calls the same onLoadStart as the
            // body's like button.
            AuthClickListener likeListener = new AuthClickListener() {
                @Override
                protected void doClick(View v) {
                    if (handler != null) {
                        handler.onLoadStart();
                    }
                }
            };
            likeIconView.setOnClickListener(likeListener);
            likeTextView.setOnClickListener(likeListener);
        }

        public void reloadInputView(String comment, int forward_count, int like_count, int is_like) {
            if (!AndroidUtils.isEmptyOrNull(comment)) {
                commentTextView.setText(comment);
            } else {
                commentTextView.setText(R.string.comment_input_default_text);
            }

            // Any positive is_like shows the filled icon.
            if (is_like > 0) {
                likeIconView.setImageResource(R.drawable.liked_big);
            } else {
                likeIconView.setImageResource(R.drawable.like_big);
            }


            // like_count only decides between count and label. The text shown is always
            // articleDetail.praise_total as a string.
            if (like_count > 0) {
                likeTextView.setText(articleDetail.praise_total);
            } else {
                likeTextView.setText(R.string.article_like);
            }
        }
    }

    /**
     * Preview of the following article, appended last by reloadDataSource or reloadNext.
     */
    class NextViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public NextViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.next_article_icon);
            icon.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void doClick(View v) {
                    // Reads nextArticleDetail at tap time, so it follows the adapter's current
                    // next slot, not the article bound to this row.
                    goProfile(nextArticleDetail.uuid);
                }
            });
        }

        /**
         * An empty or null body falls back to the default empty-article text. The footer tips are
         * reset on every bind.
         */
        public void reloadNextView(DsxArticleDetail next) {
            ImageLoader.loadRemoteImageNoAnimate(next.avatar, icon);

            ((TextView) itemView.findViewById(R.id.next_article_writer)).setText(next.name);
            ((TextView) itemView.findViewById(R.id.next_article_time)).setText(next.answer_time);

            TextView textView = (TextView) itemView.findViewById(R.id.next_article_text);
            if (AndroidUtils.isEmptyOrNull(next.content)) {
                textView.setText(R.string.topic_article_empty_default);
            } else {
                textView.setText(next.content);
            }

            ((TextView) itemView.findViewById(R.id.footerTips)).setText(R.string.article_bottom_next_drag);
        }
    }
}
