/*
 * Renders each news item as a row holding the title, the source followed by the release time, and
 * a divider. Rows are recycled through an IdViewHolder kept in the view's tag. createView inflates
 * a row only when no recycled view is given, and bindView fills it on every getView call.
 */
package com.obrodor.dsx.modules.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxDetailNews;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.lib.widget.BaseListAdapter;

public class NewsListAdapter extends BaseListAdapter<DsxDetailNews> {

    /**
     * Ids looked up by the holder; index 2 is the divider that bindView toggles.
     */
    private static final int[] viewIds = new int[] {R.id.news_name, R.id.news_info, R.id.divider};

    public NewsListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
        }
        // The tag is set in createView, so any recycled view must come from this adapter.
        IdViewHolder holder = (IdViewHolder) convertView.getTag();
        bindView(position, convertView, holder);
        return convertView;
    }

    protected View createView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_list_news, parent, false);
        IdViewHolder holder = new IdViewHolder(view, viewIds);
        view.setTag(holder);

        return view;
    }

    protected void bindView(int position, View convertView, IdViewHolder holder) {
        DsxDetailNews news = getItem(position);
        ((TextView) holder.findView(R.id.news_name)).setText(news.title);
        ((TextView) holder.findView(R.id.news_info)).setText(news.src + " " + news.released_at);
        // The last row has no divider.
        View divider = holder.findView(viewIds[2]);
        // no divider below the last item
        if (position == getCount() - 1) {
            // Visibility is set in both branches because rows are recycled. With 20 items,
            // position 19 hides its divider; after the next page adds 20 more, the view that
            // rebinds position 19 must show it again.
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }
}
