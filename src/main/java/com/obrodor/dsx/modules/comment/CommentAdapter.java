/*
 * Backs a comment list view: setData loads a server result holding pinned comments, regular
 * comments and a total count, and getView renders each row. Positions cover the pinned comments
 * first and then the regular ones, and getComment does that mapping for getItem, getItemId and
 * getView. addComment, removeComment and appendComments change the regular list and the total in
 * place, then ask the view to redraw. Tapping an avatar opens either the viewer's own profile or
 * the other person's.
 */
package com.obrodor.dsx.modules.comment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxComment;
import com.obrodor.dsx.beans.DsxCommentListBean;
import com.obrodor.dsx.listener.CommentListener;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    /**
     * Regular comments in display order, shown after the pinned ones; addComment puts new entries
     * at index 0.
     */
    public ArrayList<DsxComment> comments;
    /**
     * Comment count reported by the server, kept roughly in step by addComment and removeComment;
     * hasMore compares it with the number of comments held.
     */
    public int                   total;
    /**
     * Comments shown ahead of the regular list; this may be null when the result had none.
     */
    public ArrayList<DsxComment> pinnedComments;

    private BaseActivity activity;
    private LayoutInflater inflater;
    private CommentListener listener;
    /**
     * Only tested against null; when set, pinned rows get the grey background.
     */
    private String highlightId;

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }


    public CommentAdapter(BaseActivity context, String highlightId, CommentListener listener) {
        this.activity = context;
        this.listener = listener;
        this.highlightId = highlightId;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Counts pinned and regular comments together, so with total 25, 2 pinned and 20 regular it
     * gives 22 < 25 and returns true.
     */
    public boolean hasMore() {
        int size = 0;
        if (pinnedComments != null && pinnedComments.size() > 0) {
            size = pinnedComments.size();
        }
        if (comments != null) {
            size += comments.size();
        }
        return total > size;
    }

    /**
     * A null result or a null list is ignored, so the previous data stays; otherwise all three
     * fields are replaced, and pinnedComments may become null.
     */
    public void setData(DsxCommentListBean resultBean) {
        if (resultBean != null && resultBean.list != null) {
            this.comments = resultBean.list;
            this.total = resultBean.total;
            this.pinnedComments = resultBean.comment;
            notifyDataSetChanged();
        }
    }

    /**
     * Adds to the list set by setData, so setData must have supplied a list first; an empty or
     * null batch changes nothing.
     */
    public void appendComments(ArrayList<DsxComment> comments) {
        if (comments != null && comments.size() > 0) {
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    /**
     * The total goes up along with the list, so hasMore does not count the new comment as an extra
     * loaded page item.
     */
    public void addComment(DsxComment comment) {
        if (comment != null) {
            total++;
            if (this.comments == null) {
                this.comments = new ArrayList<>();
            }
            this.comments.add(0, comment);
            notifyDataSetChanged();
        }
    }

    /**
     * The total drops by one even when the id is not found, but it never goes below zero; only the
     * first match in the regular list is removed, and pinned comments are not searched.
     */
    public void removeComment(String commentId) {
        if (commentId == null) return;
        if (total > 0) {
            total--;
        }
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                DsxComment comment = comments.get(i);
                if (commentId.equals(comment.comment_id)) {
                    comments.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = comments != null ? comments.size() : 0;
        if (pinnedComments != null && pinnedComments.size() > 0) {
            size += pinnedComments.size();
        }
        return size;
    }

    /**
     * With 2 pinned comments, position 1 returns pinned[1] and position 5 returns comments[3];
     * positions past the end give null.
     */
    public DsxComment getComment(int position) {
        if (pinnedComments == null) {
            if (comments != null && position < comments.size()) {
                return comments.get(position);
            }
        } else if (position < pinnedComments.size()) {
            return pinnedComments.get(position);
        } else {
            position -= pinnedComments.size();
            if (comments != null && position < comments.size())
                return comments.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        DsxComment comment = getComment(position);
        return comment != null ? Integer.parseInt(comment.comment_id) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DsxComment comment = getComment(position);

        View view;
        // A null or deleted comment gets the placeholder layout; every call inflates a new row
        // rather than reusing convertView.
        if (comment != null && comment.is_deleted != 1) {
            view = inflater.inflate(R.layout.layout_comment_list_item, parent, false);

            // The position test limits the grey highlight to the pinned block; regular rows are
            // reset to white.
            if (highlightId != null && pinnedComments != null && position < pinnedComments.size() && comment.comment_id != null) {
                view.setBackgroundColor(view.getContext().getResources().getColor(R.color.dsx_grey_bg));
            } else {
                view.setBackgroundColor(Color.WHITE);
            }

            ImageView iconView = (ImageView) view.findViewById(R.id.comment_icon);
            ImageLoader.loadRemoteImageNoAnimate(comment.avatar, iconView);
            iconView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                openProfile(comment.uuid);
              }
            });

            TextView nameView = (TextView) view.findViewById(R.id.comment_writer);
            if (comment.is_author == 1) {
                // Comments written by the article's author get the name wrapped in the
                // comment_writer_self format.
                nameView.setText(parent.getContext().getString(R.string.comment_writer_self, comment.name));
            } else {
                nameView.setText(comment.name);
            }

            TextView contentView = (TextView) view.findViewById(R.id.comment_text);
            // Replies prefix the content with the replied-to name, which is coloured and bolded;
            // rauthor picks the format that marks that person as the author.
            if (!AndroidUtils.isEmptyOrNull(comment.rname)) {
                SpannableString spanString;
                if(comment.rauthor == 1) {
                    spanString = new SpannableString(view.getContext().getString(R.string.comment_content_reply_author,comment.rname,comment.content));
                }else{
                    spanString = new SpannableString(view.getContext().getString(R.string.comment_content_reply,comment.rname,comment.content));
                }
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.dsx_dark_black));
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                // the replied-to name follows a three-character prefix
                spanString.setSpan(colorSpan, 3, 3 + comment.rname.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spanString.setSpan(boldSpan ,3, 3 + comment.rname.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                contentView.setText(spanString);
            }else {
                contentView.setText(comment.content);
            }

            TextView timeView = (TextView) view.findViewById(R.id.comment_time);
            timeView.setText(comment.comment_time);

        } else {
            view = inflater.inflate(R.layout.layout_comment_list_item_deleted, parent, false);
        }
        return view;
    }

  /**
   * A null uuid does nothing; the user's own uuid, when logged in, goes to the own-profile screen
   * instead of the other-person screen.
   */
  private void openProfile(String uuid) {
      if(uuid!=null){
            if(UserManager.getInstance().isLoggedIn() && uuid.equals(UserManager.getInstance().getUserInfo().uuid)){
              AppNavigator.openMineProfile(activity);
            }else{
              AppNavigator.openOtherPerson(activity,uuid);
            }
      }
  }
}
