/*
 * Backs a ListView of DsxOtherPersonFollowFansData entries, where getType picks how each row is
 * drawn. Type 0 entries are DsxOtherFansItem people rows filled through a holder, and type 1
 * entries are not inflated here. The follow button is hidden on the logged-in user's own row.
 * Tapping a followed row asks for confirmation in a dialog before the unfollow request is sent.
 * Requests go through DsxApi and are queued on the BaseActivity passed in, and the returned
 * follow_status is written back by updateFollowStatus. Tapping a row opens either the user's own
 * profile or the other person's page.
 */
package com.obrodor.dsx.modules.mineFans.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.obrodor.dsx.beans.DsxOtherPersonFollowFansData;
import com.obrodor.dsx.beans.DsxOtherPersonFollowFansList;
import com.obrodor.dsx.session.UserManager;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.DialogUtils;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.AppContext;
import com.obrodor.lib.model.JsonRequest;

import java.util.ArrayList;
import java.util.List;

public class FollowFansAdapter extends BaseAdapter {
    /**
     * Built once from the constructor's context and reused for every inflated row.
     */
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds entries of both types in display order; setItems replaces the contents.
     */
    private List<DsxOtherPersonFollowFansData> items = new ArrayList<>();
    private ListView listView;

    public FollowFansAdapter(Context context, ListView listView) {
        this.listView = listView;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Entries reporting type 1 are cast to DsxOtherPersonFollowFansList, so such entries must be
     * instances of that class. All others are returned as they are.
     */
    @Override
    public Object getItem(int position) {
        DsxOtherPersonFollowFansData dsxOtherPersonFollowFansData = items.get(position);

        if(dsxOtherPersonFollowFansData.getType() == 1){
            return (DsxOtherPersonFollowFansList)dsxOtherPersonFollowFansData;
        }
        return dsxOtherPersonFollowFansData;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Empties the list and redraws, leaving the ListView with no rows.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }


    public void setItems(List<DsxOtherPersonFollowFansData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DsxOtherPersonFollowFansData o = items.get(position);
        // Type 1 keeps the recycled view and its tag as they are. Type values other than 0 and 1
        // also return convertView unchanged.
        if (o.getType() == 1) {


            if (convertView != null) {
                FollowItemTag tag = (FollowItemTag) convertView.getTag();
                convertView.setTag(tag);
            }
        } else if (o.getType() == 0) {
            // Type 0 entries must be DsxOtherFansItem instances for this cast to hold.
            DsxOtherFansItem item = (DsxOtherFansItem) o;
            FollowFansViewHolder holder = null;
            // A fresh row gets a new holder in its tag, and a recycled row reuses the holder
            // already there.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_other_person_follow_fans_list, parent, false);
                holder = new FollowFansViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FollowFansViewHolder) convertView.getTag();
            }

            ImageView avatarView = holder.avatarView;
            TextView nameText = holder.nameText;
            TextView totalText = holder.totalText;
            LinearLayout statusLayout = holder.statusLayout;
            RelativeLayout itemLayout = holder.itemLayout;

            ImageView statusImage = holder.statusImage;
            TextView descText = holder.descText;

            nameText.setText(item.name);
            // The format string receives article_total first and follow_total second.
            totalText.setText(AppContext.getContext().getString(R.string.other_follow_topic_item_info, item.article_total, item.follow_total));

            ImageLoader.loadImageWithPlaceholder(item.avatar, R.mipmap.default_avatar_icon, avatarView);

            // When nobody is logged in, uuid is null, so equals is false and every row shows its
            // button. item.uuid must be non-null, or equals throws.
            String uuid = UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getUserInfo().uuid : null;
            if (item.uuid.equals(uuid)) {
                statusLayout.setVisibility(View.GONE);
            } else {
                statusLayout.setVisibility(View.VISIBLE);
                // Status values 0, 1 and 2 each set the label, color, icon and background. Other
                // values keep what a recycled row last showed.
                switch (item.status) {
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
            }


            // Tags are rewritten on each getView, so the click listeners act on the entry this
            // recycled row now shows.
            itemLayout.setTag(item.uuid);
            statusLayout.setTag(item);
            statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DsxOtherFansItem item = (DsxOtherFansItem) view.getTag();
                    // Status 0 follows at once with 0. Statuses 1 and 2 both go through
                    // confirmUnfollow, which sends 1 only if the dialog calls back.
                    switch (item.status) {
                        case 0:
                            followUser(item.uuid, 0);
                            break;
                        case 1:
                            confirmUnfollow(item.uuid, 1);
                            break;
                        case 2:
                            confirmUnfollow(item.uuid, 1);
                            break;
                    }
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String uuid = (String) view.getTag();
                    // Login state is read again at click time, so a login or logout since the row
                    // was drawn still picks the right page.
                    String myUuid = UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getUserInfo().uuid : null;
                    if (uuid.equals(myUuid)) {
                        AppNavigator.openMineProfile(context);
                    } else {
                        AppNavigator.openOtherPerson(context, uuid);
                    }
                }
            });
        }
        return convertView;

    }

    /**
     * Sends the follow change for uuid once addRequest queues it on the activity. On success the
     * server's follow_status, not the sent status, becomes the item's state.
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
     * Skips entries that are not DsxOtherFansItem and stops at the first uuid match. It redraws
     * even when nothing matched.
     */
    public void updateFollowStatus(String uuid, int user_status) {
        for (DsxOtherPersonFollowFansData item : items) {
            if (item instanceof DsxOtherFansItem) {
                DsxOtherFansItem myKnowledgeItem = (DsxOtherFansItem) item;
                if (myKnowledgeItem.uuid.equals(uuid)) {
                    myKnowledgeItem.status = user_status;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Shows a two-line confirmation dialog, and followUser runs only when the dialog invokes the
     * listener passed here.
     */
    private void confirmUnfollow(final String uuid, final int status) {
        DialogUtils.showTwoLineConfirmDialog(context
                , AppContext.getContext().getString(R.string.cancel_follow_title)
                , AppContext.getContext().getResources().getString(R.string.cancel_follow)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        followUser(uuid, status);
                    }
                });
    }

    /**
     * Caches the child views of one people row so recycled rows skip the findViewById lookups.
     */
    public class FollowFansViewHolder {

        ImageView avatarView;
        TextView totalText;
        TextView nameText;

        LinearLayout statusLayout;

        TextView descText;
        ImageView statusImage;
        RelativeLayout itemLayout;


        public FollowFansViewHolder(View view) {
            this.avatarView = (ImageView) view.findViewById(R.id.iv_fans_avatar);
            this.totalText = (TextView) view.findViewById(R.id.tv_total);
            this.nameText = (TextView) view.findViewById(R.id.tv_fans_name);

            this.statusLayout = (LinearLayout) view.findViewById(R.id.ll_fans_status);

            this.descText = (TextView) view.findViewById(R.id.tv_fans_des);
            this.statusImage = (ImageView) view.findViewById(R.id.iv_fans_status_img);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_fans_item);
        }
    }


    /**
     * The type the type 1 branch of getView casts a recycled row's tag to.
     */
    public class FollowItemTag {

    }
}
