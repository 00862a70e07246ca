/*
 * Renders the message list. Each item is drawn on the left or the right according to its position
 * field, and whichever item is currently last gets its own layout. An item with no usable position
 * gets an invisible zero-size row. The adapter owns the only list: setItems copies the caller's
 * list in, empties the caller's list and redraws everything, which also recomputes which row is
 * last. Both message holders share the static time helpers. These show a timestamp on the first
 * row and on any row that comes more than five minutes after the one before it.
 */
package com.obrodor.dsx.modules.conversation.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.ConversationItem;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.DsxUtils;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;

public class ConversationAdapter extends RecyclerView.Adapter {
    /**
     * ITEM_EMPTY equals the starting value in getItemViewType, so rows that are neither left nor
     * right fall onto it.
     */
    private static final int ITEM_EMPTY = -1;
    private static final int ITEM_LEFT = 1;
    private static final int ITEM_RIGHT = 2;
    private static final int ITEM_LEFT_LAST = 3;
    private static final int ITEM_RIGHT_LAST = 4;

    private ArrayList<ConversationItem> items = new ArrayList<>();

    public void setItems(ArrayList<ConversationItem> items) {
        this.items.clear();
        this.items.addAll(items);
        // The caller's list is emptied after the copy, so a list passed in cannot be reused by the
        // caller.
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<ConversationItem> getItems() {
        // Returns the live list; ConversationActivity copies it before handing it to the
        // presenter.
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        switch (i) {
            case ITEM_LEFT:
                View leftView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_conversation_left_text, viewGroup, false);
                holder = new LeftMessageViewHolder(leftView);
                break;
            case ITEM_LEFT_LAST:
                View leftLastView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_conversation_left_text_last, viewGroup, false);
                holder = new LeftMessageViewHolder(leftLastView);
                break;
            case ITEM_RIGHT:
                View rightView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_conversation_right_text, viewGroup, false);
                holder = new RightMessageViewHolder(rightView);
                break;
            case ITEM_RIGHT_LAST:
                View rightLastView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_conversation_right_text_last, viewGroup, false);
                holder = new RightMessageViewHolder(rightLastView);
                break;
            case ITEM_EMPTY:
                holder = createEmptyViewHolder(viewGroup);
                break;
        }
        return holder;
    }

    private RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        // Zero-by-zero layout params make the row take no space.
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return new EmptyViewHolder(view);
    }

    @Override//仅仅是数据填充
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Empty holders match neither branch and are left unbound.
        if (viewHolder instanceof LeftMessageViewHolder) {
            ((LeftMessageViewHolder) viewHolder).bind(i, items);
        } else if (viewHolder instanceof RightMessageViewHolder) {
            ((RightMessageViewHolder) viewHolder).bind(i, items);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ConversationItem item = items.get(position);
        // Starts at -1, the value of ITEM_EMPTY, so an item whose position is neither "left" nor
        // "right" (for example "center") is also shown as an empty row.
        int type = -1;
        if (item == null || TextUtils.isEmpty(item.position)) {
            return ITEM_EMPTY;
        }
        if (item.position.equals("left")) {
            // Only the final item gets the "last" layout. Because notifyDataSetChanged rebinds
            // every row, the previous last row switches back to the plain layout when an item is
            // appended.
            if (position == items.size() - 1) {
                type = ITEM_LEFT_LAST;
            } else {
                type = ITEM_LEFT;
            }
        } else if (item.position.equals("right")) {
            if (position == items.size() - 1) {
                type = ITEM_RIGHT_LAST;
            } else {
                type = ITEM_RIGHT;
            }
        }
        return type;
    }

    public static void bindTimeVisibility(int i, ArrayList<ConversationItem> items, ConversationItem item, TextView timeView) {
        ConversationItem previousItem = null;
        // The first row (i == 0) has no previous item, so it always shows its time.
        if (i - 1 >= 0 && items.size() > i - 1) {
            previousItem = items.get(i - 1);
        }
        if (previousItem != null) {
            // Both times are epoch-millisecond strings, and Long.valueOf throws
            // NumberFormatException if either is not a number. For example, a previous time of
            // 1000000 and a current time of 1400000 give a diff of 400000, above the 300000 limit,
            // so the time is shown.
            long diff = Long.valueOf(item.time) - Long.valueOf(previousItem.time);
            if (diff > 5 * 60 * 1000) {
                bindTime(item, timeView);
            } else {
                timeView.setVisibility(View.GONE);
                // The text is cleared as well as hidden because recycled rows would otherwise keep
                // the old text.
                timeView.setText("");
            }
        } else {
            bindTime(item, timeView);
        }
    }

    public static void bindTime(ConversationItem item, TextView timeView) {
        String formatTime = DsxUtils.formatRelativeTime(timeView.getContext(), Long.valueOf(item.time));
        // An empty result from the formatter hides the time view instead of showing a blank line.
        if (TextUtils.isEmpty(formatTime)) {
            timeView.setVisibility(View.GONE);
            timeView.setText("");
        } else {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(formatTime);
        }
    }

    public static class LeftMessageViewHolder extends RecyclerView.ViewHolder {
        public TextView messageView;
        public TextView timeView;
        public TextView nicknameView;
        public ImageView avatarView;
        private String senderUuid;

        public LeftMessageViewHolder(View leftView) {
            super(leftView);
            messageView = (TextView) leftView.findViewById(R.id.tv_chat_left);
            // Bubbles are capped at 70% of screen width, rounded down; on a 1080 px wide screen
            // that is 756 px.
            int maxWidth = (int) Math.floor(ScreenUtil.getScreenWidth() * 0.7f);
            messageView.setMaxWidth(maxWidth);
            timeView = (TextView) leftView.findViewById(R.id.tv_created_time);

            nicknameView = (TextView) leftView.findViewById(R.id.tv_conversation_nickname);
            avatarView = (ImageView) leftView.findViewById(R.id.iv_conversation_left);
            // The listener reads senderUuid at click time, and bind refreshes it, so a recycled
            // holder opens the profile for the item it currently shows.
            avatarView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void doClick(View v) {
                    AppNavigator.openOtherPerson(v.getContext(), senderUuid);
                }
            });
        }

        public void bind(int i, ArrayList<ConversationItem> items) {
            ConversationItem item = items.get(i);
            senderUuid = item.uuid;
            messageView.setText(item.content);
            bindTimeVisibility(i, items, item, timeView);
            nicknameView.setText(item.name);
            ImageLoader.loadImageWithPlaceholder(item.avatar, R.mipmap.default_avatar_icon, avatarView);
        }
    }


    public static class RightMessageViewHolder extends RecyclerView.ViewHolder {
        public TextView messageView;
        public TextView timeView;
        public ImageView avatarView;

        public RightMessageViewHolder(View rightView) {
            super(rightView);
            messageView = (TextView) rightView.findViewById(R.id.tv_chat_right);
            timeView = (TextView) rightView.findViewById(R.id.tv_created_time);
            avatarView = (ImageView) rightView.findViewById(R.id.iv_conversation_right);
            avatarView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void doClick(View v) {
                    // Right-side rows are the current user's, so the avatar opens the session
                    // user's profile, read at click time rather than from the item.
                    AppNavigator.openOtherPerson(v.getContext(), UserManager.getInstance().getUserInfo().uuid);
                }
            });
        }

        public void bind(int i, ArrayList<ConversationItem> items) {
            ConversationItem item = items.get(i);
            messageView.setText(item.content);
            bindTimeVisibility(i, items, item, timeView);
            ImageLoader.loadRemoteImageNoAnimate(item.avatar, avatarView);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
