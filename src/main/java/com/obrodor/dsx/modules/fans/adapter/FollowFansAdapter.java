/*
 * Binds the rows of a follow or fans list and lets the user follow or unfollow people straight
 * from a row. Fragments push the whole list in through setItems, which copies the references into
 * the adapter's own list, so the entry objects are shared with the caller. getView fills type 0
 * entries through a cached ViewHolder and stores each row's item and uuid as view tags, which the
 * click listeners read back when tapped. A status tap sends a request through followUser, asking
 * for confirmation first when unfollowing. updateStatus then writes the server's answer into the
 * matching entry and redraws the list.
 */
package com.obrodor.dsx.modules.fans.adapter;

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
import com.obrodor.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowFansAdapter extends BaseAdapter {
      private List<DsxOtherPersonFollowFansData> items = new ArrayList<>();
      private Context context;
      private ListView listView;
      private LayoutInflater inflater;


      /**
       * context must be a BaseActivity, since followUser casts it to one to build listeners and
       * queue requests.
       */
      public FollowFansAdapter(Context context, ListView listView) {
         this.listView = listView;
         this.context = context;
         inflater = LayoutInflater.from(context);

         ScreenUtil.init();
      }

      @Override
      public int getCount() {
         return items.size();
      }

      @Override
      public Object getItem(int position) {
         DsxOtherPersonFollowFansData data = items.get(position);
         // Type 1 entries are returned cast to DsxOtherPersonFollowFansList, but the same object
         // comes back either way.
         if (data.getType() == 1) {
            return (DsxOtherPersonFollowFansList) data;
         }
         return data;
      }


      @Override
      public long getItemId(int position) {
         return position;
      }

      public void clear() {
         items.clear();
         notifyDataSetChanged();
      }

      /**
       * Replaces rather than appends, so callers pass the full accumulated list each time. Only
       * references are copied, so status changes made by updateStatus also show in the caller's
       * list.
       */
      public void setItems(List<DsxOtherPersonFollowFansData> data) {
         items.clear();
         items.addAll(data);
         notifyDataSetChanged();
      }


      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         DsxOtherPersonFollowFansData data = items.get(position);
         if (data.getType() == 1) {
            // A type 1 entry binds no data: a recycled view keeps its existing tag and is returned
            // as it is.
            if (convertView != null) {
               FollowTag tag = (FollowTag) convertView.getTag();
               convertView.setTag(tag);
            }
         } else if (data.getType() == 0) {
            final DsxOtherFansItem mDsxFansItem = ((DsxOtherFansItem) data);
            final FollowFansAdapter.ViewHolder viewHolder;

            // A fresh row is inflated and its child views are cached in a ViewHolder; a recycled
            // row takes its holder back from the tag.
            if (convertView == null) {
               convertView = inflater.inflate(R.layout.view_other_person_follow_fans_list, parent, false);
               viewHolder = new FollowFansAdapter.ViewHolder(convertView);
               convertView.setTag(viewHolder);
            } else {
               viewHolder = (FollowFansAdapter.ViewHolder) convertView.getTag();
            }

            ImageView avatarView = viewHolder.avatarView;
            TextView nameView = viewHolder.nameView;
            TextView subTitleView = viewHolder.totalView;
            LinearLayout statusView = viewHolder.statusLayout;
            RelativeLayout rootView = viewHolder.itemLayout;
            ImageView statusImg = viewHolder.statusImage;
            TextView statusName = viewHolder.statusText;


            nameView.setText(mDsxFansItem.name);
            // The subtitle formats the person's article count and follow count into one string
            // resource.
            subTitleView.setText(AppContext.get().getString(R.string.other_follow_topic_item_info,
                  mDsxFansItem.article_total, mDsxFansItem.follow_total));

            ImageLoader.loadImageWithPlaceholder(mDsxFansItem.avatar, R.mipmap.default_avatar_icon, avatarView);

            // 获取当前用户的uuid
            boolean isLogin = UserManager.getInstance().isLoggedIn();
            // Stays null when nobody is logged in, so the comparison below never matches and the
            // status button shows on every row. The item's uuid must not be null, since equals is
            // called on it.
            String uuid = null;
            if (isLogin) {
               uuid = UserManager.getInstance().getUserInfo().uuid;
            }

            // 如果是用户自己，取消关注按钮不显示,否则更新关注的状态
            if (!mDsxFansItem.uuid.equals(uuid)) {
               statusView.setVisibility(View.VISIBLE);
               // Status 0 draws the follow button, 1 the already-following state and 2 the
               // mutual-follow state; the click handler below uses the same codes.
               switch (mDsxFansItem.status) {
                  case 0:
                     statusName.setText(AppContext.get().getString(R.string.focus));
                     statusName.setTextColor(ContextCompat.getColor(AppContext.get(), R.color.dsx_person_text));
                     statusImg.setImageResource(R.drawable.fans_not);
                     statusView.setBackgroundResource(R.drawable.shape_button_fans_add);
                     break;
                  case 1:
                     statusName.setText(AppContext.get().getString(R.string.already_focus));
                     statusName.setTextColor(ContextCompat.getColor(AppContext.get(), R.color.dsx_gray_888));
                     statusImg.setImageResource(R.drawable.fans_already);
                     statusView.setBackgroundResource(R.drawable.shape_button_fans_already);
                     break;
                  case 2:
                     statusName.setText(AppContext.get().getString(R.string.each_other_focus));
                     statusName.setTextColor(ContextCompat.getColor(AppContext.get(), R.color.dsx_gray_888));
                     statusImg.setImageResource(R.drawable.fans_contacts);
                     statusView.setBackgroundResource(R.drawable.shape_button_fans_already);
                     break;
               }
            } else {
               statusView.setVisibility(View.GONE);
            }
            // Tags are reset on every bind, so the listeners, which read them at click time, act
            // on the item now shown in a recycled row.
            rootView.setTag(mDsxFansItem.uuid);
            statusView.setTag(mDsxFansItem);

            statusView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  DsxOtherFansItem status = ((DsxOtherFansItem) view.getTag());
                  // Following sends status 0 at once; unfollowing from status 1 or 2 asks for
                  // confirmation first and then sends status 1.
                  switch (status.status) {
                     case 0:
                        followUser(status.uuid, 0);
                        break;
                     case 1:
                     case 2:
                        confirmUnfollow(status.uuid, 1);
                        break;
                  }
               }
            });

            rootView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  String fanUuid = (String) view.getTag();
                  // 获取当前用户的uuid
                  boolean isLogin = UserManager.getInstance().isLoggedIn();
                  String uuid = null;
                  if (isLogin) {
                     uuid = UserManager.getInstance().getUserInfo().uuid;
                  }
                  // A logged-out user has a null uuid here, so every tap opens the other person's
                  // profile.
                  if (fanUuid.equals(uuid)) {
                     AppNavigator.openMineProfile(context);
                  } else {
                     AppNavigator.openOtherPerson(context, fanUuid);

                  }


               }
            });

         }
         return convertView;
      }

      public void followUser(final String uuid, final int status) {

         // The raw listener type hands the response over as Object, hence the cast. The server's
         // follow_status replaces the row's status, and the request runs only once it is queued on
         // the activity.
         JsonRequest<DsxOtherPersonFollow> request = DsxApi.follow(uuid, status, new BaseResponseListener((BaseActivity) context) {
            @Override
            public void onSuccess(Object response) {
               handleFollowResult((DsxOtherPersonFollow) response);
            }

            public void handleFollowResult(DsxOtherPersonFollow response) {
               updateStatus(uuid, response.data.follow_status);
            }

         }, new DefaultErrorListener((BaseActivity) context));
         ((BaseActivity) context).addRequest(request);
      }

      public void updateStatus(String uuid, int status) {
         // Only the first entry with a matching uuid is changed, and entries of other types are
         // skipped. The whole list is redrawn even when nothing matched.
         for (DsxOtherPersonFollowFansData item : items) {
            if (!(item instanceof DsxOtherFansItem)) {
               continue;
            }
            DsxOtherFansItem questionFollowItem = (DsxOtherFansItem) item;
            if (questionFollowItem.uuid.equals(uuid)) {
               questionFollowItem.status = status;
               break;
            }
         }
         notifyDataSetChanged();
      }

      private void confirmUnfollow(final String uuid, final int status) {
         // followUser runs only when DialogUtils invokes this listener; otherwise the status stays
         // as it is.
         DialogUtils.showTwoLineConfirmDialog(context, AppContext.get().getString(R.string.cancel_follow_title), AppContext.get().getResources().getString(R.string.cancel_follow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               followUser(uuid, status);
            }
         });
      }

      /**
       * Holds one row's child views, so rebinding a recycled row skips the findViewById lookups.
       */
      public class ViewHolder {
         ImageView avatarView;
         TextView totalView;
         TextView nameView;
         LinearLayout statusLayout;
         TextView statusText;
         ImageView statusImage;
         RelativeLayout itemLayout;

         public ViewHolder(View view) {
            avatarView = view.findViewById(R.id.iv_fans_avatar);
            totalView = view.findViewById(R.id.tv_total);
            nameView = view.findViewById(R.id.tv_fans_name);
            statusLayout = view.findViewById(R.id.ll_fans_status);
            statusText = view.findViewById(R.id.tv_fans_des);
            statusImage = view.findViewById(R.id.iv_fans_status_img);
            itemLayout = view.findViewById(R.id.rl_fans_item);
         }
      }

      public class FollowTag {

      }
   }
