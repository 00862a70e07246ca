/*
 * Hosts the follow section: a banner of recent-update avatars above a content area that switches
 * between a followed-topics tab and a followed-tags tab. onCreateView wires the banner to the
 * new-feed screen, requests the new-feed data and shows the topic tab on a fresh start.
 * showChildTab swaps tabs by hiding and showing child fragments found by tag, so each tab is
 * created once and keeps its state. The tabs report follow counts back through updateTagCount and
 * updateTopicCount, which forward each count to every tab that currently exists.
 */
package com.obrodor.dsx.modules.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.BaseResponseListener;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxNewFeedsCountBean;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.lib.model.JsonRequest;
import com.obrodor.lib.util.AndroidUtils;

import java.util.List;

public class MineFollowFragment extends BaseFragment {

    private View newDataView;
    private Fragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine_follow, container, false);

        newDataView = root.findViewById(R.id.follow_new_data);
        newDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openMineNewFeed(getBaseActivity());
            }
        });

        loadNewFeedsCount();

        // Skipped on restore because the child fragment manager brings back the tabs itself;
        // adding one again would create a second copy under the same tag.
        if (savedInstanceState == null) {
            showChildTab(TAG_TOPIC);
        }

        return root;
    }

    public void showChildTab(String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Both tabs are hidden first, whichever one is requested, so at most one of them is
        // visible after the commit.
        Fragment tagFragment = getChildFragmentManager().findFragmentByTag(TAG_TAG);
        if (tagFragment != null && tagFragment.isVisible()) {
            transaction.hide(tagFragment);
        }

        Fragment topicFragment = getChildFragmentManager().findFragmentByTag(TAG_TOPIC);
        if (topicFragment != null && topicFragment.isVisible()) {
            transaction.hide(topicFragment);
        }

        Fragment targetFragment = getChildFragmentManager().findFragmentByTag(tag);
        // A tab is created and added only the first time its tag is requested; later calls just
        // show the existing instance.
        if (targetFragment == null) {
            targetFragment = createTabFragment(tag);
            transaction.add(R.id.mine_follow_content, targetFragment, tag);
        } else {
            transaction.show(targetFragment);
        }

        currentFragment = targetFragment;
        transaction.commit();
    }

    //-------------------------- Utility --------------------------------------

    private Fragment createTabFragment(String tabTag) {
        // Maps the two tag constants to their tab fragments.
        if (tabTag.equals(TAG_TOPIC)) {
            return new MineFollowTopicFragment();
        } else if (tabTag.equals(TAG_TAG)) {
            return new MineFollowTagFragment();
        }

        return null;
    }

    /**
     * Used as child fragment tags; MineFollowTagFragment passes the literal "topic", which must
     * stay equal to TAG_TOPIC.
     */
    private static final String TAG_TAG = "tag";
    private static final String TAG_TOPIC = "topic";

    private void showNewAvatars(List<String> list) {
        // Returns early when the view or the activity is gone, because this runs from a network
        // callback that can arrive after the fragment has left its activity.
        if (newDataView == null) return;
        if (getBaseActivity() == null) return;

        // At most five avatars: a list of 7 URLs yields 5 candidates, and empty URLs are skipped,
        // so fewer views may be added.
        int count = Math.min(list.size(), 5);
        LinearLayout avatarLayout = (LinearLayout) newDataView.findViewById(R.id.follow_new_update_avatar);
        // Cleared first so that a repeated response replaces the avatars instead of adding more.
        avatarLayout.removeAllViews();

        int avatarWidth = AndroidUtils.dpToPx(getBaseActivity(), 20.0F);
        // A negative 5dp left margin on 20dp circles makes neighbouring avatars overlap by 5dp.
        int leftMargin = -AndroidUtils.dpToPx(getBaseActivity(), 5.0F);
        for (int i = 0; i < count; i++) {
            String url = list.get(i);
            if (AndroidUtils.isEmptyOrNull(url)) continue;

            ImageView imageView = new ImageView(getBaseActivity());
            imageView.setBackgroundResource(R.drawable.shape_avatar_gray_circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarWidth, avatarWidth);
            params.leftMargin = leftMargin;
            imageView.setLayoutParams(params);
            avatarLayout.addView(imageView);

            ImageLoader.loadRemoteImageNoAnimate(url, imageView);
        }

        newDataView.setVisibility(View.VISIBLE);
    }

    private void hideNewData() {
        if (newDataView == null) return;
        newDataView.setVisibility(View.GONE);
    }

    private void loadNewFeedsCount() {
        JsonRequest<DsxNewFeedsCountBean> request = DsxApi.getNewFeedsCount(
                new BaseResponseListener<DsxNewFeedsCountBean>(getBaseActivity()) {
                    @Override
                    public void onSuccess(DsxNewFeedsCountBean data) {
                        handleNewFeedsCount(data);
                    }
                },
                new DefaultErrorListener(getBaseActivity()));
        // The request is queued on the host activity; success goes to handleNewFeedsCount and
        // errors go to DefaultErrorListener.
        getBaseActivity().addRequest(request);
    }

    /**
     * A non-empty list shows the banner; a missing data block or an empty list hides it.
     */
    private void handleNewFeedsCount(DsxNewFeedsCountBean bean) {
        // update UI
        if (bean.data != null && bean.data.list != null && bean.data.list.size() > 0) {
            showNewAvatars(bean.data.list);
        } else {
            hideNewData();
        }
    }

    /**
     * 更新标签关注数量
     */
    public void updateTagCount(int totalCount) {
        // Each count is sent to both tabs because each tab has setters for both counts; a tab that
        // has not been created yet is skipped.
        MineFollowTopicFragment topicFragment = (MineFollowTopicFragment) getChildFragmentManager().
                findFragmentByTag(TAG_TOPIC);
        if (topicFragment != null) {
            topicFragment.setTagCount(totalCount);
        }

        MineFollowTagFragment tagFragment = (MineFollowTagFragment) getChildFragmentManager().
                findFragmentByTag(TAG_TAG);
        if (tagFragment != null) {
            tagFragment.setTagCount(totalCount);
        }
    }

    public void updateTopicCount(int totalCount) {
        MineFollowTopicFragment topicFragment = (MineFollowTopicFragment) getChildFragmentManager().
                findFragmentByTag(TAG_TOPIC);
        if (topicFragment != null) {
            topicFragment.setTopicCount(totalCount);
        }

        MineFollowTagFragment tagFragment = (MineFollowTagFragment) getChildFragmentManager().
                findFragmentByTag(TAG_TAG);
        if (tagFragment != null) {
            tagFragment.setTopicCount(totalCount);
        }
    }

}
