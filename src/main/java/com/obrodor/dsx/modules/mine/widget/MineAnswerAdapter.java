package com.obrodor.dsx.modules.mine.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxMineAnswer;
import com.obrodor.dsx.beans.DsxRecommendTopic;

/**
 * The answers list of the mine tab. Article rows are drawn as in the other person's list; an empty
 * list gets the "no answers yet" row (type 1) followed by recommended topics (type 2), which
 * MineAnswerFragment adds and opens on tap.
 */
public class MineAnswerAdapter extends com.obrodor.dsx.modules.otherPerson.adapter.MineAnswerAdapter {

    private Context context;
    private LayoutInflater inflater;

    public MineAnswerAdapter(Context context, ListView listView) {
        super(context, listView);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DsxMineAnswer answer = (DsxMineAnswer) getItem(position);
        if (answer.getType() == 1) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_mine_answer_empty, parent, false);
            }
            return convertView;
        } else if (answer.getType() == 2) {
            DsxRecommendTopic topic = (DsxRecommendTopic) answer;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_mine_recommend_topic, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.mine_recommend_topic_name)).setText(topic.topic);
            ((TextView) convertView.findViewById(R.id.mine_recommend_topic_info)).setText(context.getString(
                    R.string.mine_follow_topic_item_info, topic.article_total, topic.follow_total));
            return convertView;
        }
        return super.getView(position, convertView, parent);
    }
}
