/*
 * Shows another user's tags in an overlay. onCreateView reads the "tags" list from the fragment
 * arguments and fills a ChooseTagView that shows every line inside a ScrollView, capping the
 * scroll area's height when the tags run tall. Tapping the dimmed backdrop calls close, which pops
 * the fragment manager's back stack. Tapping a tag calls openTagDetail, which opens that tag's
 * topic detail and then closes the overlay the same way.
 */
package com.obrodor.dsx.modules.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 显示对方标签的弹层
 */
public class OtherTagShowFragment extends BaseFragment {

    /**
     * Fragments are re-created through a public no-argument constructor, so every input has to
     * come in through the arguments bundle.
     */
    public OtherTagShowFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tag_show, container, false);
        // getArguments() must be non-null and must hold a serializable "tags" ArrayList, because
        // the count log below dereferences the list straight away.
        final Bundle args = getArguments();
        // tags 是DsxTag数组, ismine 标记是否是显示本人的标签，还是他人的标签
        ArrayList<DsxTag> tags = (ArrayList<DsxTag>) args.getSerializable("tags");
        args.getBoolean("ismine");
        Logger.d("DEF_OTHER_PERSON", "tags count is " + tags.size());
        View showTagsBg = rootView.findViewById(R.id.showTags_bg);
        View shootTagsWhiteBg = rootView.findViewById(R.id.showTags_whiteBg);
        TextView showTagsTitle = (TextView) rootView.findViewById(R.id.showTags_title);

        View showTagsIcon = rootView.findViewById(R.id.showTags_icon);
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.showTags_scrollview);
        ChooseTagView tagsLayout = (ChooseTagView) rootView.findViewById(R.id.showTags_tags_layout);
        // Giving the white panel its own click listener makes it clickable, so a tap on the panel
        // is handled here and only logs instead of reaching the close handler.
        shootTagsWhiteBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("DEF_OTHER_PERSON", "点击了白色区域");
            }
        });
        // 点击蒙层后,弹层退出
        showTagsBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The header icon is always hidden and the title always uses the other-user string,
        // whatever the arguments carry.
        showTagsIcon.setVisibility(View.GONE);
        showTagsTitle.setText(R.string.showTags_otherTitle);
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
        // The total is read only after the tags and the all-lines mode have been applied. For
        // example, a reported 500 caps the ScrollView at 412 dp converted to pixels, while 411
        // leaves the layout's own height in place.
        int tagsViewTotalHeight = tagsLayout.getmTotalHeight();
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
     * Does nothing once this fragment has no view, for example after its view is destroyed.
     * Otherwise it pops the top entry of the back stack.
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
        Logger.log("DEF_OTHER_PERSON", "goTagDetail... id is " + tag.tag_id);
        // Navigation starts first and the overlay is closed afterwards, so tapping a tag both
        // opens its detail and dismisses this layer.
        AppNavigator.openTagTopicDetail(getContext(), tag);
        close();
    }

}
