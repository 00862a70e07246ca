/*
 * Binds a cursor of followed topics to list rows, each showing the topic name, an article and
 * follower count line, and a menu button. bindView reads the current row into a DsxFollowTopic and
 * stores it on the menu button. Tapping that button copies the topic into a TopicFollowData and
 * shows a CancelFollowSheet, with this adapter as its listener. When the sheet reports a cancel,
 * onCancelFollow passes the data to FollowHelper.toggleTopicFollow together with the actionHandler
 * given at construction.
 */
package com.obrodor.dsx.modules.mine.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.obrodor.dsx.R;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFollowTopic;
import com.obrodor.dsx.widget.CancelFollowSheet;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.serializable.DatabaseParser;

public class FollowTopicAdapter extends CursorAdapter implements CancelFollowSheet.CancelFollowListener {

    /**
     * Ids handed to each row's IdViewHolder; bindView looks up only these three.
     */
    private static final int[] itemViewIds = {
            R.id.item_menu,
            R.id.follow_topic_name,
            R.id.follow_topic_info,
    };

    private Context context;
    private LayoutInflater inflater;
    private FollowHelper.FollowListener actionHandler;

    public FollowTopicAdapter(Context context, FollowHelper.FollowListener actionHandler) {
        // Starts with no cursor, so the list stays empty until one is supplied; the third argument
        // turns on autoRequery.
        super(context, null, true);
        this.context = context;
        this.actionHandler = actionHandler;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_list_follow_topic, parent, false);
        IdViewHolder holder = new IdViewHolder(view, itemViewIds);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        IdViewHolder holder = (IdViewHolder) view.getTag();

        // The item is rebuilt from the cursor on every bind, so its values follow the row the
        // cursor is positioned on.
        DsxFollowTopic item = DatabaseParser.read(cursor, DsxFollowTopic.class);

        ((TextView) holder.findView(R.id.follow_topic_name)).setText(item.topic);
        ((TextView) holder.findView(R.id.follow_topic_info)).setText(AppContext.getContext().getString(R.string.mine_follow_topic_item_info,
                item.article_total, item.follow_total));
        View button = holder.findView(R.id.item_menu);
        // Re-tagging on each bind keeps a recycled row's button pointing at the topic it now
        // shows.
        button.setTag(item);
        button.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DsxFollowTopic item = (DsxFollowTopic) v.getTag();
            FollowHelper.TopicFollowData data = new FollowHelper.TopicFollowData();
            data.cancelFlag = 1;
            data.articleTotal = item.article_total;
            data.followTotal = item.follow_total;
            data.isOwner = item.is_owner;
            data.topicId = item.topic_id;
            data.topicTitle = item.topic;
            CancelFollowSheet actionSheet = new CancelFollowSheet();
            // context must be a BaseActivity; the cast fails for any other Context.
            actionSheet.show(((BaseActivity) context).getSupportFragmentManager(), FollowTopicAdapter.this, data);
        }
    };

    @Override
    public void onCancelFollow(FollowHelper.FollowData data) {
        // The cast holds for the TopicFollowData built in clickListener.
        FollowHelper.toggleTopicFollow((FollowHelper.TopicFollowData) data, (BaseActivity) context, actionHandler);
    }
}
