/*
 * Shows a user's asked topics in a list with two row kinds, chosen by getType(). Type 0 binds a
 * DsxUserTopic into item_list_mine_ask with its title, release time and answer count. Type 1 only
 * touches a recycled view's tag. The list is filled by clear, setAsks and addAsk, each followed by
 * notifyDataSetChanged. getView reuses topic rows through the AskViewHolder kept in each view's
 * tag.
 */
package com.obrodor.dsx.modules.otherPerson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxMineAsk;
import com.obrodor.dsx.beans.DsxUserAskEmpty;
import com.obrodor.dsx.beans.DsxUserTopic;
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MineAskAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<DsxMineAsk> asks;

    public MineAskAdapter(Context context) {
        this.asks = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        ScreenUtil.getScreenWidth();
    }

    public void clear() {
        this.asks.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces all content with the given list's elements, copied into the adapter's own list.
     */
    public void setAsks(List<DsxMineAsk> asks) {
        this.asks.clear();
        this.asks.addAll(asks);
        notifyDataSetChanged();
    }

    public void addAsk(DsxMineAsk ask) {
        this.asks.add(ask);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return asks.size();
    }

    @Override
    public Object getItem(int position) {
        DsxMineAsk targetAnswer = asks.get(position);
        // The casts return the same object and only assert its class. A type that disagrees with
        // the class throws ClassCastException.
        if (targetAnswer.getType() == 0) {
            targetAnswer = (DsxUserTopic) targetAnswer;
        } else if (targetAnswer.getType() == 1) {
            targetAnswer = (DsxUserAskEmpty) targetAnswer;
        }
        return targetAnswer;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both getType values, 0 and 1, for ListView's per-type recycling.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return asks.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DsxMineAsk ask = asks.get(position);
        // For type 1, only a recycled view is touched, and its AskViewTag is set back unchanged.
        if (ask.getType() == 1) {
            if (convertView != null) {
                AskViewTag valueHolder = (AskViewTag) convertView.getTag();
                convertView.setTag(valueHolder);
            }
        } else if (ask.getType() == 0) {
            DsxUserTopic topicArticle = (DsxUserTopic) ask;
            AskViewHolder valueHolder;
            // A new row is inflated and its holder stored as the tag; a recycled row returns its
            // holder from getTag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_mine_ask, parent, false);
                valueHolder = new AskViewHolder(convertView);
                convertView.setTag(valueHolder);
            } else {
                valueHolder = (AskViewHolder) convertView.getTag();
            }

            TextView topicTitle = valueHolder.titleView;
            TextView topicTime = valueHolder.timeView;
            TextView topicAnswerCount = valueHolder.answerCountView;
            View seperatorView = valueHolder.separatorView;
            topicTitle.setText(topicArticle.topic);
            // The release time fills a format string; the answer count shows article_total as
            // plain text.
            topicTime.setText(context.getString(R.string.mine_ask_topic_time, topicArticle.release_time));
            topicAnswerCount.setText(String.valueOf(topicArticle.article_total));
            // The separator shows under every row except the last. Both branches set it because
            // rows are reused.
            if (position != asks.size() - 1) {
                seperatorView.setVisibility(View.VISIBLE);
            } else {
                seperatorView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the four subviews of item_list_mine_ask for each inflated row.
     */
    public class AskViewHolder {

        TextView titleView;
        TextView timeView;
        TextView answerCountView;
        View separatorView;

        public AskViewHolder(View contentView) {
            this.titleView = (TextView) contentView.findViewById(R.id.mine_ask_topic_title);
            this.timeView = (TextView) contentView.findViewById(R.id.mine_ask_topic_time);
            this.answerCountView = (TextView) contentView.findViewById(R.id.mine_ask_topic_answerCount);
            this.separatorView = contentView.findViewById(R.id.mine_ask_topic_sep);
        }
    }


    /**
     * Marker type that the tag of a type-1 row is cast to.
     */
    public class AskViewTag {
    }
}
