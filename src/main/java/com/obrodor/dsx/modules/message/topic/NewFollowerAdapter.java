/*
 * Shows new followers from a cursor as rows with avatar and name. newView inflates the item layout
 * and caches its two child views in an IdViewHolder. bindView reads each row into a DsxMessageUser
 * and fills those views. It extends the framework android.widget.CursorAdapter, not the androidx
 * one that the other adapters here use.
 */
package com.obrodor.dsx.modules.message.topic;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.beans.DsxMessageUser;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.AndroidUtils;

public class NewFollowerAdapter extends CursorAdapter {

    private Context context;
    /**
     * Child ids cached per view; only these two can be fetched through findView.
     */
    private static final int[] VIEW_IDS = {
            R.id.new_follower_user_avatar, R.id.new_follower_user_name
    };
    private LayoutInflater inflater;

    public NewFollowerAdapter(Context context) {
        // No cursor at construction; auto-requery is on.
        super(context, null, true);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_list_follower_new, parent, false);
        view.setTag(new IdViewHolder(view, VIEW_IDS));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        IdViewHolder holder = (IdViewHolder) view.getTag();

        DsxMessageUser messageUser = DatabaseParser.read(cursor, DsxMessageUser.class);
        ImageView avatar = (ImageView) holder.findView(R.id.new_follower_user_avatar);
        // A missing avatar sets a transparent image, so a recycled row does not show the previous
        // follower's picture.
        if (AndroidUtils.isEmptyOrNull(messageUser.avatar)) {
            avatar.setImageResource(R.drawable.dsx_transparent);
        } else {
            ImageLoader.loadRemoteImageNoAnimate(messageUser.avatar, avatar);
        }
        ((TextView) holder.findView(R.id.new_follower_user_name)).setText(messageUser.name);
    }
}
