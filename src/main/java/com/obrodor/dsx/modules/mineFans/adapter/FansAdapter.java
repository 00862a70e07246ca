/*
 * Shows a list of fan entries, each row with a name, article and follow counts, an avatar and a
 * follow-state button. setItems copies a list into the adapter's own list, and getView reuses rows
 * through a FansViewHolder kept as the view tag, whose bind fills the row. Tapping the state
 * button sends a follow request through DsxApi, queued on the hosting BaseActivity. On success,
 * updateFollowStatus writes the server's follow_status into the matching item and redraws the
 * list. Tapping the rest of the row opens that person's page, and the context must be a
 * BaseActivity because followUser casts it.
 */
package com.obrodor.dsx.modules.mineFans.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxOtherFansItem;
import com.obrodor.dsx.beans.DsxOtherPersonFollow;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.model.JsonRequest;

import java.util.ArrayList;

public class FansAdapter extends BaseAdapter {

    /**
     * The adapter owns this list: setItems changes its contents, not the reference, so later
     * changes to the caller's list do not show here.
     */
    private ArrayList<DsxOtherFansItem> items = new ArrayList<>();
    /**
     * Used both for navigation and, cast to BaseActivity, for sending follow requests.
     */
    private Context context;

    public FansAdapter(Context context) {
        this.context = context;
    }


    /**
     * Clears first so the new list replaces the old one instead of being appended.
     */
    public void setItems(ArrayList<DsxOtherFansItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when setItems changes the order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when there is no recycled view, and the holder is stored in its
        // tag so later calls skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_other_person_follow_fans_list, viewGroup, false);
            view.setTag(new FansViewHolder(view));
        }
        FansViewHolder holder = (FansViewHolder) view.getTag();
        holder.bind(items.get(i));
        return view;
    }

    /**
     * Caches a row's child views so bind can update them directly.
     */
    public class FansViewHolder {
        public ImageView avatarView;
        public TextView descText;
        public ImageView statusImage;
        public TextView nameText;
        public TextView totalText;
        public LinearLayout statusLayout;
        public RelativeLayout itemLayout;

        public FansViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.iv_fans_avatar);
            descText = (TextView) view.findViewById(R.id.tv_fans_des);
            statusImage = (ImageView) view.findViewById(R.id.iv_fans_status_img);
            nameText = (TextView) view.findViewById(R.id.tv_fans_name);
            totalText = (TextView) view.findViewById(R.id.tv_total);
            statusLayout = (LinearLayout) view.findViewById(R.id.ll_fans_status);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_fans_item);
        }

        public void bind(final DsxOtherFansItem dsxOtherFansItem) {

            nameText.setText(dsxOtherFansItem.name);
            // The format string receives article_total first and follow_total second.
            totalText.setText(AppContext.getContext().getString(R.string.other_follow_topic_item_info, dsxOtherFansItem.article_total, dsxOtherFansItem.follow_total));
            ImageLoader.loadImageWithPlaceholder(dsxOtherFansItem.avatar, R.mipmap.default_avatar_icon, avatarView);
            // Status values 0, 1 and 2 each set the label, text color, icon and button background.
            // Any other value leaves whatever a recycled row showed before.
            switch (dsxOtherFansItem.status) {
                case 0:
                    descText.setText(AppContext.getContext().getString(R.string.focus));
                    descText.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.dsx_person_text));
                    statusImage.setImageResource(R.drawable.fans_not);
                    statusLayout.setBackgroundResource(R.drawable.shape_button_fans_add);
                    break;
                case 1:
                    descText.setText(AppContext.getContext().getString(R.string.already_focus));
                    descText.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.dsx_gray_888));
                    statusImage.setImageResource(R.drawable.fans_already);
                    statusLayout.setBackgroundResource(R.drawable.shape_button_fans_already);
                    break;
                case 2:
                    descText.setText(AppContext.getContext().getString(R.string.each_other_focus));
                    descText.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.dsx_gray_888));
                    statusImage.setImageResource(R.drawable.fans_contacts);
                    statusLayout.setBackgroundResource(R.drawable.shape_button_fans_already);
                    break;
            }

            // Tags are rewritten on every bind, so the listeners read the item currently shown in
            // a recycled row rather than one bound earlier.
            itemLayout.setTag(dsxOtherFansItem.uuid);
            statusLayout.setTag(dsxOtherFansItem);
            statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DsxOtherFansItem item = (DsxOtherFansItem) view.getTag();
                    // Status 0 sends 0, and statuses 1 and 2 both send 1. For example, a mutual
                    // row (status 2) sends 1 and then shows whatever follow_status the server
                    // returns.
                    switch (item.status) {
                        case 0:
                            /**
                             * 关注
                             * */
                            followUser(item.uuid, 0);
                            break;
                        case 1:
                            /**
                             * 取消关注
                             * */
                            followUser(item.uuid, 1);
                            break;
                        case 2:
                            followUser(item.uuid, 1);
                            break;
                    }
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String uuid = (String) view.getTag();
                    AppNavigator.openOtherPerson(context, uuid);
                }
            });
        }
    }

    /**
     * Builds the follow request for uuid with the given status, but it only runs once addRequest
     * queues it on the activity. Failures go to DefaultErrorListener and leave the item unchanged.
     */
    public void followUser(final String uuid, final int status) {
        JsonRequest<DsxOtherPersonFollow> request = DsxApi.follow(uuid, status, new BaseResponseListener<DsxOtherPersonFollow>((BaseActivity) context) {
            @Override
            public void onSuccess(DsxOtherPersonFollow data) {
                updateFollowStatus(uuid, data.data.follow_status);
            }
        }, new DefaultErrorListener((BaseActivity) context));
        ((BaseActivity) context).addRequest(request);
    }

    /**
     * Linear search that updates only the first item whose uuid matches and skips null entries.
     * The list is redrawn even when nothing matched.
     */
    public void updateFollowStatus(String uuid, int user_status) {
        for (DsxOtherFansItem item : items) {
            if (item != null) {
                if (item.uuid.equals(uuid)) {
                    item.status = user_status;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
}
