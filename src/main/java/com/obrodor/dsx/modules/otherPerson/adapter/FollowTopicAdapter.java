/*
 * Binds followed topics to list rows, each showing the topic text and an info line with the
 * topic's article and follower totals. It uses the same recycling as FollowTagAdapter. A row
 * inflated once keeps an IdViewHolder over the two ids in itemIds as its tag, and later binds only
 * set text.
 */
package com.obrodor.dsx.modules.otherPerson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxFollowTopic;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.widget.BaseListAdapter;

public class FollowTopicAdapter extends BaseListAdapter<DsxFollowTopic> {

    private static final int[] itemIds = new int[]{
            R.id.follow_topic_name,
            R.id.follow_topic_info
    };
    private LayoutInflater inflater3;

    public FollowTopicAdapter(Context context) {
        super(context);
        inflater3 = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IdViewHolder holder = null;
        // The row is inflated with attachToRoot false because the list attaches it. The holder
        // goes into the tag so that recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = inflater3.inflate(R.layout.item_list_other_follow_topic,
                    parent, false);
            holder = new IdViewHolder(convertView, itemIds);
            convertView.setTag(holder);
        } else {
            holder = (IdViewHolder) convertView.getTag();
        }
        DsxFollowTopic topic = getItem(position);
        TextView name = (TextView) holder.findView(R.id.follow_topic_name);
        name.setText(topic.topic);
        TextView info = (TextView) holder.findView(R.id.follow_topic_info);
        // The same info format as the tag list, filled with the article total and then the follow
        // total.
        info.setText(AppContext.getContext().getString(R.string.mine_follow_topic_item_info, topic.article_total, topic.follow_total));

        return convertView;
    }
}
