/*
 * Shows a tag overlay in one of two modes, chosen by the "ismine" argument: the user's own tags,
 * with an icon and the own-tags title, or someone else's tags, with the icon hidden. onCreateView
 * fills a ChooseTagView from the "tags" argument and caps the ScrollView height for tall tag sets.
 * Tapping the backdrop, a tag or the edit box ends in close, which pops the back stack. Tag taps
 * and edit-box taps first navigate through AppNavigator.
 */
package com.obrodor.dsx.modules.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseFragment;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.modules.tag.adapter.TagClickListener;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.widget.taglist.ChooseTagView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;

import java.util.ArrayList;

/**
 * 显示标签的弹层
 */
public class TagShowFragment extends BaseFragment {

    /**
     * A public no-argument constructor is needed for re-creation, so the tags and the mode flag
     * travel in the arguments bundle.
     */
    public TagShowFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tag_show, container, false);
        // The arguments must exist and contain a "tags" ArrayList, since its size is logged
        // immediately. A missing "ismine" reads as false, which selects the other-user mode.
        final Bundle args = getArguments();
        // tags 是DsxTag数组, ismine 标记是否是显示本人的标签，还是他人的标签
        ArrayList<DsxTag> tags = (ArrayList<DsxTag>) args.getSerializable("tags");
        boolean isMineTag = args.getBoolean("ismine");
        Logger.d("abc", "tags count is " + tags.size());
        View showTagsBg = rootView.findViewById(R.id.showTags_bg);
        View shootTagsWhiteBg = rootView.findViewById(R.id.showTags_whiteBg);
        TextView showTagsTitle = (TextView) rootView.findViewById(R.id.showTags_title);
        LinearLayout openEditTagBox = (LinearLayout) rootView.findViewById(R.id.ll_mine_tag_box);
        ImageView showTagsIcon = (ImageView) rootView.findViewById(R.id.showTags_icon);
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.showTags_scrollview);
        ChooseTagView tagsLayout = (ChooseTagView) rootView.findViewById(R.id.showTags_tags_layout);
        // Making the white panel clickable consumes taps on it, so they only log here and the
        // overlay stays open.
        shootTagsWhiteBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("abc", "点击了白色区域");
            }
        });
        // 点击蒙层后,弹层退出
        showTagsBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // 点击编辑我的标签
        openEditTagBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagEditor();
            }
        });
        // For example, ismine=true shows the icon and the mine title, and false hides the icon and
        // uses the other-user title.
        if (isMineTag) {
            showTagsIcon.setVisibility(View.VISIBLE);
            showTagsTitle.setText(R.string.showTags_mineTitle);
        } else {
            showTagsIcon.setVisibility(View.GONE);
            showTagsTitle.setText(R.string.showTags_otherTitle);
        }
        // 标签的间距
        tagsLayout.setTagItemRightSep(8);
        tagsLayout.setTagItemBottomMargin(12);
        tagsLayout.setmTagItemTextSize(13);
        tagsLayout.setmTagItemHeight(29);
        tagsLayout.setmShowTagSelected(false);
        tagsLayout.setTags(tags);
        // 这个值设置为true,在外面套一个ScrollView
        tagsLayout.setIsShowAllLines(true);
        tagsLayout.setTagOnClickListener(new TagClickListener() {
            @Override
            public void onTagClick(DsxTag tag, View v) {
                // 跳转到标签小节列表
                openTagDetail(tag);
            }
        });
        // Read after setTags and setIsShowAllLines. A value of 412 or more caps the ScrollView at
        // dpToPx(412); for example, 600 is capped and 300 keeps its natural height.
        int tagsViewTotalHeight = tagsLayout.getmTotalHeight();
        Logger.log("abc", "tagsViewTotalHeight is " + tagsViewTotalHeight);
        // 标签过高时限制ScrollView的高度
        if (tagsViewTotalHeight >= 410 + 2) {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = AndroidUtils.dpToPx(getContext(), 412);
            scrollView.setLayoutParams(layoutParams);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns early when the view is gone; otherwise it pops the top back-stack entry.
     */
    public void close() {
        View rootView = getView();
        if (null == rootView) {
            return;
        }
        getFragmentManager().popBackStack();
    }

    /**
     * 跳转到某个标签
     */
    public void openTagDetail(DsxTag tag) {
        Logger.log("abc", "goTagDetail... id is " + tag.tag_id);
        AppNavigator.openTagTopicDetail(getContext(), tag);
        close();
    }

    /**
     * Opens the editor for the user's tags, then closes this overlay the same way a tag tap does.
     */
    private void openTagEditor() {
        Logger.log("abc", "editMyTags...");
        AppNavigator.openEditUserTags(getContext());
        close();
    }
}
