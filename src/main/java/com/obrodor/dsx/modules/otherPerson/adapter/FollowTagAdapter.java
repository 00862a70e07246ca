/*
 * Binds followed tags to list rows, each showing the tag name, a rounded remote icon and an info
 * line built from the tag's article and follower totals. A row is inflated once and keeps an
 * IdViewHolder over the three ids in itemIds as its view tag. Later binds of that recycled row
 * only fetch views from the holder and set their content.
 */
package com.obrodor.dsx.modules.otherPerson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxFollowTag;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.widget.BaseListAdapter;

public class FollowTagAdapter extends BaseListAdapter<DsxFollowTag> {

    /**
     * Ids handed to IdViewHolder when a row is inflated; the three findView calls in getView ask
     * for exactly these ids.
     */
    private static final int[] itemIds = new int[]{
            R.id.follow_tag_name,
            R.id.follow_tag_info,
            R.id.follow_tag_icon
    };
    private LayoutInflater inflater2;

    public FollowTagAdapter(Context context) {
        super(context);
        inflater2 = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IdViewHolder holder = null;
        // A null convertView means no recycled row is available. The layout is then inflated with
        // attachToRoot false, since the list adds the row itself, and the holder is stored as the
        // tag. A recycled row brings its holder back through getTag.
        if (convertView == null) {
            convertView = inflater2.inflate(R.layout.item_list_other_follow_tag,
                    parent, false);
            holder = new IdViewHolder(convertView, itemIds);
            convertView.setTag(holder);
        } else {
            holder = (IdViewHolder) convertView.getTag();
        }
        DsxFollowTag tag = getItem(position);
        TextView name = (TextView) holder.findView(R.id.follow_tag_name);
        name.setText(tag.tag_name);
        ImageView icon = (ImageView) holder.findView(R.id.follow_tag_icon);
        // An empty or null icon URL sets a transparent drawable, so a recycled row does not keep
        // showing the previous tag's icon.
        if (AndroidUtils.isEmptyOrNull(tag.tag_icon)) {
            icon.setImageResource(R.drawable.dsx_transparent);
        } else {
            // The corner radius is 7dp, converted to pixels with the application context.
            ImageLoader.loadRemoteRoundedImage(tag.tag_icon, icon, AndroidUtils.dpToPx(AppContext.getContext(), 7.0F));
        }
        TextView info = (TextView) holder.findView(R.id.follow_tag_info);
        // The format string takes two arguments: the article total first, then the follow total.
        info.setText(AppContext.getContext().getString(R.string.mine_follow_topic_item_info, tag.article_total, tag.follow_total));

        return convertView;
    }
}
