/*
 * Shows one tag's header above a list of its topics. It builds a DsxTag from the launching
 * intent's extras and hands it to a TopicListFragment, which fills the list. The fragment reports
 * back through onTopicClick with a topic count, an optional fuller tag and an article. That
 * callback refreshes the name, logos, counters and follow state, and it also prepares the data the
 * share button sends. Scrolling the app bar cross-fades two header variants and passes the offset
 * on to the fragment, while follow toggles go through FollowHelper and update the counters on
 * success.
 */
package com.obrodor.dsx.modules.tagdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.obrodor.dsx.R;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxTagShare;
import com.obrodor.dsx.loader.FollowHelper;
import com.obrodor.dsx.util.AppNavigator;
import com.obrodor.dsx.util.AuthClickListener;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.dsx.widget.topiclist.TopicListFragment;
import com.obrodor.lib.Logger;
import com.obrodor.lib.model.BaseResponse;
import com.obrodor.lib.util.AndroidUtils;

public class DsxTagTopicDetailActivity extends BaseActivity implements TopicListFragment.TopicClickListener {

    /**
     * Starts as the object built from the extras, holding only id, name and type. onTopicClick
     * replaces it with the fragment's tag when one arrives, and followTag reads the icon, follower
     * total and follow status from whichever object is current.
     */
    private DsxTag tag;

    private View expendTitle;
    private View collapseTitle;
    private AppBarLayout appBarLayout;
    private TopicListFragment topicListFragment;

    private ImageView defaultLogo;
    private ImageView smallLogo;

    private TextView defaultName;
    private TextView smallName;

    private TextView defaultNumber;
    private TextView smallNumber;

    private View shareButton;
    private ImageView followIcon;
    private TextView followText;

    /**
     * Holds the last event.position from onTopicClick and stays 0 until the first callback.
     * followTag sends it as the article total and uses it in the counter text after a follow.
     */
    private int topicCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_topic_detail);
        Bundle bundle = getIntent().getExtras();
        // Must run before initViews, which reads tag.tag_name. The extras must be
        // present, and "type" must be a numeric string or parseInt throws NumberFormatException.
        readArguments(bundle);
        initViews();
        // On first creation the fragment is built and added. After recreation the fragment manager
        // restores it, so it is looked up by the same tag string rather than added a second time.
        if (savedInstanceState == null) {
            topicListFragment = TopicListFragment.newInstance(tag, 0, TopicListFragment.ListMode.TAG_DETAIL,
                    AndroidUtils.dpToPx(this, 110.0F));
            topicListFragment.setClickListener(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.list_content, topicListFragment, TopicListFragment.class.getSimpleName())
                    .commit();
        } else {
            topicListFragment = (TopicListFragment) getSupportFragmentManager().findFragmentByTag(TopicListFragment.class.getSimpleName());
        }
    }

    private void initViews() {
        findViewById(R.id.tag_def_back).setOnClickListener(topBarClickListener);
        shareButton = findViewById(R.id.tag_def_share);
        shareButton.setOnClickListener(topBarClickListener);

        findViewById(R.id.tag_small_question).setOnClickListener(questionFollowClickListener);
        findViewById(R.id.tag_def_question).setOnClickListener(questionFollowClickListener);
        findViewById(R.id.tag_def_follow).setOnClickListener(questionFollowClickListener);

        defaultLogo = findViewById(R.id.tag_def_logo);
        smallLogo = findViewById(R.id.tag_small_logo);

        defaultName = findViewById(R.id.tag_def_name);
        smallName = findViewById(R.id.tag_small_name);

        // The name views are only set when a name was passed, so an empty extra leaves the
        // layout's own text in place.
        if (!AndroidUtils.isEmpty((CharSequence) tag.tag_name)) {
            defaultName.setText(tag.tag_name);
            smallName.setText(tag.tag_name);
        }

        defaultNumber = findViewById(R.id.tag_def_number);
        smallNumber = findViewById(R.id.tag_small_number);

        // Both counters show 0 topics and 0 followers until onTopicClick supplies real numbers.
        defaultNumber.setText(getString(R.string.topic_tag_article_count, 0, 0));
        smallNumber.setText(getString(R.string.topic_tag_article_count, 0, 0));

        collapseTitle = findViewById(R.id.collapse_title);
        expendTitle = findViewById(R.id.expend_title);

        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Logger.log("onOffsetChanged: " + verticalOffset);
                Logger.log("total range: " + appBarLayout.getTotalScrollRange());
                Logger.log("calculate: " + AndroidUtils.dpToPx(DsxTagTopicDetailActivity.this, 110.0F));
                // verticalOffset is 0 when the bar is fully expanded and minus the scroll range
                // when it is collapsed, so alpha runs from 0 to 1. For example, offset -165 with
                // range 330 gives 0.5, and both headers end up at alpha 0.5 and scale 0.75.
                float alpha = Math.abs((float) verticalOffset / (float) appBarLayout.getTotalScrollRange());
                Logger.log("alpha: " + alpha);
                // Cross-fade and scale between the collapsed and expanded headers as the bar scrolls
                collapseTitle.setAlpha(alpha);
                collapseTitle.setScaleX(0.5F + alpha / 2);
                collapseTitle.setScaleY(0.5F + alpha / 2);
                expendTitle.setAlpha(1 - alpha);
                expendTitle.setScaleX(1 - alpha / 2);
                expendTitle.setScaleY(1 - alpha / 2);
                // The listener is registered in initViews, before onCreate assigns
                // topicListFragment, so the field may still be null here.
                if (topicListFragment == null) topicListFragment = (TopicListFragment) getSupportFragmentManager().findFragmentByTag(TopicListFragment.class.getSimpleName());
                topicListFragment.onAppBarOffset(appBarLayout, verticalOffset);
            }
        });
        followIcon = findViewById(R.id.tag_follow_icon);
        followText = findViewById(R.id.tag_follow_text);
    }

    private void readArguments(Bundle bundle) {
        String id = bundle.getString("tag_id");
        String name = bundle.getString("tag_name");
        int type = Integer.parseInt(bundle.getString("type"));
        tag = new DsxTag();
        tag.type = type;
        tag.tag_id = id;
        tag.tag_name = name;
    }

    /**
     * Handles the back and share buttons by view id; any other id is ignored.
     */
    private View.OnClickListener topBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tag_def_back:
                    onBackPressed();
                    break;
                case R.id.tag_def_share:
                    shareTag();
                    break;
            }
        }
    };

    /**
     * Stays null until the first onTopicClick, so a share tapped before then passes null to
     * openShare.
     */
    private DsxTagShare shareData;

    private void shareTag() {
        AppNavigator.openShare(this, shareData, ShareUtils.ShareContentType.TAGS);
    }

    /**
     * Routes both question buttons to the publish screen and the follow button to followTag.
     */
    private AuthClickListener questionFollowClickListener = new AuthClickListener() {
        @Override
        protected void doClick(View v) {
            switch (v.getId()) {
                case R.id.tag_small_question:
                case R.id.tag_def_question:
                    openQuestion();
                    break;
                case R.id.tag_def_follow:
                    followTag();
                    break;
            }
        }
    };

    private void followTag() {
        if (tag == null) return;
        FollowHelper.TagFollowData data = new FollowHelper.TagFollowData();
        data.tagIcon = tag.tag_icon;
        data.type = tag.type;
        data.tagName = tag.tag_name;
        data.tagId = tag.tag_id;
        data.followTotal = tag.follow_total;
        data.articleTotal = topicCount;
        // Passes the current follow status as cancelFlag, and the success callback below reads a
        // positive flag as an unfollow.
        data.cancelFlag = tag.follow_status;
        FollowHelper.toggleTagFollow(data, this, new FollowHelper.FollowListener() {
            @Override
            public void onFollowed(FollowHelper.FollowData data) {
                // A positive cancelFlag means the tag was unfollowed, so the status becomes 0 and
                // the total drops by one. For example, status 1 with total 10 becomes status 0
                // with total 9; otherwise the status becomes 1 and the total rises by one.
                tag.follow_status = data.cancelFlag > 0 ? 0 : 1;
                updateFollowState(tag.follow_status);
                tag.follow_total += (data.cancelFlag > 0 ? -1 : 1);
                defaultNumber.setText(getString(R.string.topic_tag_article_count, topicCount, tag.follow_total));
                smallNumber.setText(getString(R.string.topic_tag_article_count, topicCount, tag.follow_total));
            }

            @Override
            public void onFollowFailed(FollowHelper.FollowData data, BaseResponse response) {

            }
        });
    }

    @Override
    public void onTopicClick(TopicListFragment.TopicClickEvent event) {
        // event.position is treated as the tag's topic count, both here and in the share data.
        topicCount = event.position;
        // Takes the follower total from the event's tag when present and otherwise from the
        // current tag, so the counter never reads a null tag.
        DsxTag countedTag = event.tag != null ? event.tag : tag;
        defaultNumber.setText(getString(R.string.topic_tag_article_count, event.position, countedTag.follow_total));
        smallNumber.setText(getString(R.string.topic_tag_article_count, event.position, countedTag.follow_total));
        // The share button is hidden once the count is 0, and nothing in this class makes it
        // visible again.
        if (event.position == 0) {
            shareButton.setVisibility(View.GONE);
        }
        if (event.tag != null) {
            tag = event.tag;
            defaultName.setText(tag.tag_name);
            smallName.setText(tag.tag_name);
            ImageLoader.loadRemoteRoundedImage(tag.tag_icon, defaultLogo, AndroidUtils.dpToPx(this, 7.0F));
            ImageLoader.loadRemoteRoundedImage(tag.tag_icon, smallLogo, AndroidUtils.dpToPx(this, 4.0F));
            updateFollowState(tag.follow_status);
        }
        // Rebuilt on every callback. Its tag is event.tag, which can be null even while the field
        // tag is set.
        shareData = new DsxTagShare();
        shareData.total = event.position;
        shareData.tag = event.tag;
        shareData.topic = event.article;
    }

    private void updateFollowState(int state) {
        // Any positive state counts as followed; 0 or a negative value shows the follow prompt.
        if (state > 0) {
            followIcon.setImageResource(R.drawable.topic_followed);
            followText.setText(R.string.attentioned);
            followText.setTextColor(ContextCompat.getColor(this, R.color.dsx_gray_999));
        } else {
            followIcon.setImageResource(R.drawable.attention_topic);
            followText.setText(R.string.attention);
            followText.setTextColor(ContextCompat.getColor(this, R.color.dsx_blue_5f4aff));
        }
    }

    private void openQuestion() {
        // Opens the publish screen without passing the current tag.
        AppNavigator.openPublishTopic(this);
    }
}
