/*
 * Binds a cursor of followed tags to list rows and lets the user cancel a follow from each row.
 * bindView parses the current cursor row into a DsxFollowTag and fills in the name, the article
 * and follow counts, and the icon. Tapping a row's menu view copies that tag into a TagFollowData
 * and opens a CancelFollowSheet, with this adapter as the sheet's listener. onCancelFollow then
 * passes the data to FollowHelper.toggleTagFollow with the callback given to the constructor. The
 * constructor's context must be a BaseActivity, since it is cast to one both to show the sheet and
 * to toggle the follow.
 */
package com.obrodor.dsx.modules.mine.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxFollowTag;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.widget.CancelFollowSheet;
import com.obrodor.dsx.widget.IdViewHolder;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.serializable.DatabaseParser;
import com.obrodor.lib.util.AndroidUtils;

public class FollowTagCursorAdapter extends CursorAdapter implements CancelFollowSheet.CancelFollowListener {
    private LayoutInflater inflater;
    private FollowHelper.FollowListener callback;
    private Context context;
    /**
     * These are the views the holder is built for. bindView looks up only these four.
     */
    private static final int[] itemIds = new int[]{R.id.item_menu, R.id.follow_tag_name, R.id.follow_tag_info, R.id.follow_tag_icon};

    public FollowTagCursorAdapter(Context context, FollowHelper.FollowListener callback) {
        // Starts with no cursor and auto-requery enabled. Rows appear only once a cursor is
        // supplied through the CursorAdapter methods.
        super(context, null, true);
        inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_list_follow_tag, parent, false);
        IdViewHolder holder = new IdViewHolder(view, itemIds);
        // The holder is kept in the view's tag so a recycled row is bound without building it
        // again.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        IdViewHolder holder = (IdViewHolder) view.getTag();
        // Reads the row at the cursor position that CursorAdapter moved to before calling
        // bindView.
        DsxFollowTag tag = DatabaseParser.read(cursor, DsxFollowTag.class);
        TextView name = (TextView) holder.findView(R.id.follow_tag_name);
        name.setText(tag.tag_name);
        TextView infoView = (TextView) holder.findView(R.id.follow_tag_info);
        // The format arguments are the article total, then the follow total.
        String info = AppContext.getInstance().getString(R.string.mine_follow_tag_item_info, tag.article_total, tag.follow_total);
        infoView.setText(info);
        ImageView icon = (ImageView) holder.findView(R.id.follow_tag_icon);
        // A missing icon is set explicitly to a transparent drawable, so a recycled row does not
        // keep the previous tag's icon.
        if (AndroidUtils.isEmptyOrNull(tag.tag_icon)) {
            icon.setImageResource(R.drawable.dsx_transparent);
        } else {
            // The 7dp corner radius is converted to pixels for the loader.
            ImageLoader.loadRemoteRoundedImage(tag.tag_icon, icon, AndroidUtils.dpToPx(AppContext.getInstance(), 7.0F));
        }

        View itemView = holder.findView(R.id.item_menu);
        // The tag is refreshed on every bind, so the single shared listener always reads the
        // current row's data.
        itemView.setTag(tag);
        itemView.setOnClickListener(itemClickListener);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DsxFollowTag item = (DsxFollowTag) v.getTag();
            // Copies the tag's identity, counts and icon into the data the sheet passes back on
            // confirmation.
            FollowHelper.TagFollowData data = new FollowHelper.TagFollowData();
            data.cancelFlag = 1;
            data.articleTotal = item.article_total;
            data.followTotal = item.follow_total;
            data.tagId = item.tag_id;
            data.tagName = item.tag_name;
            data.type = item.type;
            data.tagIcon = item.tag_icon;
            CancelFollowSheet sheet = new CancelFollowSheet();
            sheet.show(((BaseActivity) context).getSupportFragmentManager(), FollowTagCursorAdapter.this, data);
        }
    };

    @Override
    public void onCancelFollow(FollowHelper.FollowData data) {
        // The cast assumes the sheet hands back the TagFollowData built in itemClickListener.
        FollowHelper.toggleTagFollow((FollowHelper.TagFollowData) data, (BaseActivity) context, callback);
    }
}
