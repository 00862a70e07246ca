/*
 * Renders the message list from a cursor, choosing one of three layouts per row: tag messages,
 * single-user messages and grouped messages with several users. getMessageType decodes the row
 * into a DsxMessage and maps its type and user count to a view type. newView and bindView each
 * recompute that type, and bindView calls a pair of bind helpers per view type before setting the
 * shared time and unread views. Avatar views carry their message as a keyed tag, so the one click
 * listener can open either a tag page or a user profile.
 */
package com.obrodor.dsx.modules.message.topic;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxMessage;
import com.obrodor.dsx.beans.DsxMessageUser;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

public class MessageAdapter extends CursorAdapter {

    /**
     * Union of the child ids used by all three layouts; every id passed to findView must appear
     * here.
     */
    private static final int[] VIEW_IDS = {
            R.id.user_avatar, R.id.top_info_layout,
            R.id.msg_user_name, R.id.invite_label, R.id.msg_time,
            R.id.msg_content, R.id.bottom_divider, R.id.unread,
            R.id.user_avatar_1, R.id.user_avatar_2, R.id.user_avatar_layout,
            R.id.msg_user_name_info
    };

    private LayoutInflater inflater;
    private Context context;
    /**
     * Width available to a name plus its info text: screen width minus 95dp. Example: at 1080px
     * and density 3, this is 1080 - 285 = 795px.
     */
    private int textWidth;

    public MessageAdapter(Context context) {
        super(context, null, true);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        textWidth = ScreenUtil.getScreenWidth() - AndroidUtils.dpToPx(context, 95.0F);
    }

    // 0: tag message, 1: single user message, 2: grouped message with several users
    private int getMessageType(Cursor cursor) {
        // A null cursor falls back to the single-user layout.
        if (cursor == null) return 1;
        DsxMessage message = DatabaseParser.read(cursor, DsxMessage.class);
        switch (message.type) {
            case 5:
                return 0;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                // A row is grouped only when the message carries more than one user, so type 2
                // with two users gives 2, and with one user gives 1. Type 5 maps to the tag
                // layout, and every other type, including 1 and 8 to 10, maps to the single-user
                // layout.
                return message.list != null && message.list.size() > 1 ? 2 : 1;
            default:
                break;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three values getMessageType returns, so the list view recycles each
        // layout only into rows of the same type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns the cursor moved to that position, so the row decoded is the one being
        // asked about.
        return getMessageType((Cursor) getItem(position));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = null;
        // Uses the same mapping as getItemViewType, so the inflated layout matches the type the
        // list view recycles it under.
        int type = getMessageType(cursor);
        if (type == 0) {
            view = inflater.inflate(R.layout.item_list_message_tag_new, parent, false);
        } else if (type == 1) {
            view = inflater.inflate(R.layout.item_list_message_normal, parent, false);
        } else if (type == 2) {
            view = inflater.inflate(R.layout.item_list_message_multi, parent, false);
        }
        view.setTag(new IdViewHolder(view, VIEW_IDS));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        IdViewHolder holder = (IdViewHolder) view.getTag();
        DsxMessage message = DatabaseParser.read(cursor, DsxMessage.class);
        // getMessageType decodes the same row again, so the view type and the bound data come from
        // one row.
        int type = getMessageType(cursor);
        switch (type) {
            case 0:
                bindTagAvatar(message, holder);
                bindTagFollow(message, holder);
                break;
            case 1:
                bindSingleAvatar(message, holder);
                bindSingleInfo(message, holder);
                break;
            case 2:
                bindTwoAvatars(message, holder);
                bindMultiInfo(message, holder);
                break;
        }

        ((TextView) holder.findView(R.id.msg_time)).setText(message.time);
        // status 0 marks an unread message and shows the dot; any other value hides it, so
        // recycled views don't keep a stale dot.
        holder.findView(R.id.unread).setVisibility(
                message.status == 0 ? View.VISIBLE : View.GONE);
    }

    private void bindSingleAvatar(DsxMessage message, IdViewHolder holder) {
        ImageView avatar = (ImageView) holder.findView(R.id.user_avatar);
        if (AndroidUtils.isEmptyOrNull(message.avatar)) {
            avatar.setImageResource(R.drawable.dsx_transparent);
        } else {
            ImageLoader.loadRemoteImageNoAnimate(message.avatar, avatar);
        }
        // The message is stored under the avatar id key so that clickListener can read it back for
        // navigation.
        avatar.setTag(R.id.user_avatar, message);

        avatar.setOnClickListener(clickListener);
    }

    private void bindTwoAvatars(DsxMessage message, IdViewHolder holder) {
        ImageView userAvatar1 = (ImageView) holder.findView(R.id.user_avatar_1);
        ImageView userAvatar2 = (ImageView) holder.findView(R.id.user_avatar_2);
        String avatar1, avatar2;
        // Type 2 rows exist only when list holds more than one user, so indexes 0 and 1 are
        // present; any further users get no avatar.
        avatar1 = message.list.get(0).avatar;
        avatar2 = message.list.get(1).avatar;

        if (AndroidUtils.isEmptyOrNull(avatar1)) {
            userAvatar1.setImageResource(R.drawable.dsx_transparent);
        } else {
            ImageLoader.loadRemoteImageNoAnimate(avatar1, userAvatar1);
        }

        if (AndroidUtils.isEmptyOrNull(avatar2)) {
            userAvatar2.setImageResource(R.drawable.dsx_transparent);
        } else {
            ImageLoader.loadRemoteImageNoAnimate(avatar2, userAvatar2);
        }
    }

    private void bindTagAvatar(DsxMessage message, IdViewHolder holder) {
        ImageView avatar = (ImageView) holder.findView(R.id.user_avatar);
        if (AndroidUtils.isEmptyOrNull(message.tag_icon)) {
            avatar.setImageResource(R.drawable.dsx_transparent);
        } else {
            ImageLoader.loadRemoteImageNoAnimate(message.tag_icon, avatar);
        }
        avatar.setTag(R.id.user_avatar, message);
        avatar.setOnClickListener(clickListener);
    }

    // Builds a combined notice id and a joined name list from the grouped users
    private DsxMessage joinUsers(DsxMessage message) {
        // Example: type 3 with users (notice 11, uuid a, name Ann) and (notice 12, uuid b, name
        // Bo) gives notice_id "3_11_a_12_b" and name "Ann、Bo"; substring(1) cuts the leading
        // separator. The message passed in is changed in place and returned.
        StringBuilder names = new StringBuilder();
        StringBuilder notice_ids = new StringBuilder();
        notice_ids.append(message.type);
        for (DsxMessageUser user :
                message.list) {
            notice_ids.append("_").append(user.notice_id).append("_").append(user.uuid);
            names.append("、").append(user.name);
        }

        message.notice_id = notice_ids.toString();
        if (names.length() > 0) {
            message.name = names.substring(1);
        }
        return message;
    }

    private int availableWidth(String part,TextView textView) {
        float len = textView.getPaint().measureText(part);
        // Space left for the name after the info text. Example: 795px in total and an info string
        // measuring 200px cap the name at 595px, so the name cannot take the info text's space.
        return (int) Math.floor(textWidth - len);
    }

    private void bindTagFollow(DsxMessage message, IdViewHolder holder) {
        TextView user_name = (TextView) holder.findView(R.id.msg_user_name);
        TextView content = (TextView) holder.findView(R.id.msg_content);
        user_name.setText(message.tag_name);
        // Tag rows show the tag name as the title and a string formatted with tag_total as the
        // content.
        content.setText(context.getString(R.string.msg_info_follow_tag_answer, message.tag_total));
    }

    private void bindMultiInfo(DsxMessage message, IdViewHolder holder) {
        String user_name = "", user_name_info = "", content = "";
        // Replaces name with the joined user names before the switch reads it.
        message = joinUsers(message);

        TextView user_name_tv = (TextView) holder.findView(R.id.msg_user_name);
        TextView content_tv = (TextView) holder.findView(R.id.msg_content);
        TextView user_name_info_tv = (TextView) holder.findView(R.id.msg_user_name_info);

        // Type 3 with a comment_type other than 0 or 1 leaves all three strings empty, and type 6
        // has no content line.
        switch (message.type) {
            case 2:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_like_multi, message.list_total);
                content = message.topic;
                break;
            case 3:
                if (message.comment_type == 1) {
                    user_name = message.name;
                    user_name_info = context.getString(R.string.msg_info_comment_comment_multi, message.list_total);
                    content = message.topic;
                } else if (message.comment_type == 0) {
                    user_name = message.name;
                    user_name_info = context.getString(R.string.msg_info_comment_article_multi, message.list_total);
                    content = message.topic;
                }
                break;
            case 4:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_answer_multi, message.list_total);
                content = message.topic;
                break;
            case 6:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_new_fan_multi, message.list_total);
                content = "";
                break;
            case 7:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_follow_topic_answer_multi, message.list_total);
                content = message.topic;
                break;
        }

        // The cap is computed with the info view's own paint, so it matches how the info text will
        // render.
        user_name_tv.setMaxWidth(availableWidth(user_name_info, user_name_info_tv));
        user_name_tv.setText(user_name);
        user_name_info_tv.setText(user_name_info);
        // Empty content hides the line and clears stale text; any other content is trimmed before
        // display.
        if (TextUtils.isEmpty(content)) {
            content_tv.setText("");
            content_tv.setVisibility(View.GONE);
        } else {
            content_tv.setText(content.trim());
            content_tv.setVisibility(View.VISIBLE);
        }
    }

    private void bindSingleInfo(DsxMessage message, IdViewHolder holder) {
        String user_name = "", user_name_info = "", content = "";

        TextView user_name_tv = (TextView) holder.findView(R.id.msg_user_name);
        TextView content_tv = (TextView) holder.findView(R.id.msg_content);
        TextView user_name_info_tv = (TextView) holder.findView(R.id.msg_user_name_info);

        // Covers types 1 to 4 and 6 to 10; any other type leaves name, info and content empty.
        switch (message.type) {
            case 1:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_invite);
                content = message.topic;
                break;
            case 2:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_like_single);
                content = message.topic;
                break;
            case 3:
                if (message.comment_type == 1) {
                    user_name = message.name;
                    user_name_info = context.getString(R.string.msg_info_comment_comment_single);
                    content = message.topic;
                } else if (message.comment_type == 0) {
                    user_name = message.name;
                    user_name_info = context.getString(R.string.msg_info_comment_article_single);
                    content = message.topic;
                }
                break;
            case 4:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_answer_single);
                content = message.topic;
                break;
            case 6:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_new_fan_single);
                content = "";
                break;
            case 7:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_follow_topic_answer_single);
                content = message.topic;
                break;
            case 8:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_followed_new_topic);
                content = message.topic;
                break;
            case 9:
                user_name = message.name;
                user_name_info = context.getString(R.string.msg_info_followed_new_article);
                // Type 9 shows the article field rather than topic.
                content = message.article;
                break;
            case 10:
                user_name = message.name;
                user_name_info = "";
                // letter_total is raised to at least 1, so a count of 0 still shows as one.
                content = context.getString(R.string.message_letter_count, Math.max(message.letter_total, 1));
                break;
        }

        user_name_tv.setMaxWidth(availableWidth(user_name_info, user_name_info_tv));
        user_name_tv.setText(user_name);
        user_name_info_tv.setText(user_name_info);
        if (TextUtils.isEmpty(content)) {
            content_tv.setText("");
            content_tv.setVisibility(View.GONE);
        } else {
            content_tv.setText(content.trim());
            content_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only clicks on user_avatar are handled; views with any other id fall through and do nothing.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        protected void doClick(android.view.View v) {
            switch (v.getId()) {
                case R.id.user_avatar:
                    DsxMessage message = (DsxMessage) v.getTag(R.id.user_avatar);
                    // Tag messages open the tag page with a DsxTag built from the message's tag
                    // fields; every other message opens the profile for message.uuid.
                    if (message.type == 5) {
                        DsxTag tag = new DsxTag();
                        tag.tag_id = message.tag_id;
                        tag.tag_name = message.tag_name;
                        tag.tag_icon = message.tag_icon;
                        tag.type = message.tag_type;
                        AppNavigator.openTagTopicDetail(context, tag);
                    } else {
                        AppNavigator.openOtherPerson(context, message.uuid);
                    }
                    break;
            }
        }
    };
}
