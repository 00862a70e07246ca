/*
 * Builds a shareable image card and lets the user send it to one of four platforms. onCreate wires
 * the platform buttons and inflates the detached card into inflatedView. It then creates
 * SharePresenter with this activity as its ShareView and asks it to read the intent. Each show
 * method inflates one ViewStub variant, or a separate layout for a person, fills it and calls
 * presenter.finishShare. captureShareCard attaches the card, waits for its first pre-draw, then
 * after a delay renders it to a bitmap that is stored in the presenter and shown in shareImage.
 */
package com.obrodor.dsx.modules.share;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrodor.dsx.R;
import com.obrodor.dsx.api.ApiUrls;
import com.obrodor.dsx.api.DefaultErrorListener;
import com.obrodor.dsx.api.DsxApi;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxTag;
import com.obrodor.dsx.beans.DsxUserInfoBean;
import com.obrodor.dsx.beans.ShareBean;
import com.obrodor.dsx.util.glide.ImageLoader;
import com.obrodor.dsx.util.qrcode.QrCodeUtils;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.dsx.widget.taglist.SharePersonView;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.BitmapUtils;

public class ShareActivity extends BaseActivity implements View.OnClickListener, ShareContract.ShareView {

    /**
     * Receives platform clicks and holds the captured card bitmap, which is set and read through
     * setShareBitmap and getShareBitmap.
     */
    private SharePresenter presenter;

    /**
     * Preview that shows the captured card bitmap once rendering finishes.
     */
    private ImageView shareImage;
    private LinearLayout wxLayout;
    private LinearLayout wxCircleLayout;
    private LinearLayout qqLayout;
    private LinearLayout qqZoneLayout;
    /**
     * Container the card is added to in captureShareCard, and the parent used when inflating it.
     */
    private LinearLayout contentContainer;
    /**
     * The card being filled. Every setter looks up its child views here, and showPersonShare
     * replaces it with a different layout.
     */
    private View inflatedView;

    /**
     * Set in the pre-draw callback to the card's rl_share_view child, the part that is rendered to
     * the bitmap.
     */
    private View shareCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // The presenter is created before initViews and loadFromIntent, so click handlers and show
        // callbacks can use it.
        presenter = new SharePresenter(this, this);

        // initViews must run before loadFromIntent, because the show, setBottomIcon and
        // setShareUrl callbacks all look up children of inflatedView.
        initViews();
        presenter.loadFromIntent();
    }

    @Override
    protected void applyStatusBarStyle() {
        super.applyStatusBarStyle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.recycleBitmap();
    }

    /**
     * Written only when loadPraiseCount succeeds. It holds the server's praise total for the
     * shared user.
     */
    private int praisedTotal;

    private void initViews() {

        wxLayout = (LinearLayout) findViewById(R.id.ll_wx);
        wxCircleLayout = (LinearLayout) findViewById(R.id.ll_wx_circle);
        qqLayout = (LinearLayout) findViewById(R.id.ll_qq);
        qqZoneLayout = (LinearLayout) findViewById(R.id.ll_qq_zone);
        setupShareItem(R.drawable.ic_share_weixin, R.string.weixin, wxLayout);
        setupShareItem(R.drawable.ic_share_weixin_circle, R.string.weixin_circle, wxCircleLayout);
        setupShareItem(R.drawable.ic_share_qq, R.string.qq, qqLayout);
        setupShareItem(R.drawable.ic_share_qq_zone, R.string.qq_zone, qqZoneLayout);
        wxCircleLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qqZoneLayout.setOnClickListener(this);
        shareImage = (ImageView) findViewById(R.id.iv_pic);
        contentContainer = (LinearLayout) findViewById(R.id.ll_gone);
        // Inflated with the container for layout params but not attached. It is attached in
        // captureShareCard, so every field can be filled before the first layout.
        inflatedView = LayoutInflater.from(this).inflate(R.layout.layout_share, contentContainer, false);
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    private void setupShareItem(int iconRes, int nameRes, LinearLayout layout) {
        ImageView iconIv = layout.findViewById(R.id.iv_item_pic);
        TextView nameTv = layout.findViewById(R.id.tv_item_name);
        iconIv.setImageResource(iconRes);
        nameTv.setText(nameRes);
    }

    /**
     * Writes count as decimal digits with its label; for example, 12 and the share_answer text
     * show "12" above that text.
     */
    private void setupCountItem(int count, String name, LinearLayout layout, int type) {
        TextView countText = layout.findViewById(R.id.tv_total);
        TextView nameText = layout.findViewById(R.id.tv_text);
        countText.setText(String.valueOf(count));
        nameText.setText(name);

    }

    @Override
    public void onClick(View v) {
        // Any other clicked id falls through with no action.
        switch (v.getId()) {
            case R.id.ll_wx:
                presenter.shareTo(ShareUtils.SharePlatform.WX);
                break;
            case R.id.ll_wx_circle:
                presenter.shareTo(ShareUtils.SharePlatform.WX_CIRCLE);
                break;
            case R.id.ll_qq:
                presenter.shareTo(ShareUtils.SharePlatform.QQ);
                break;
            case R.id.ll_qq_zone:
                presenter.shareTo(ShareUtils.SharePlatform.Q_ZONE);
                break;
            case R.id.tv_share_cancel:
                finish();
                break;
        }
    }

    @Override
    public void setBottomIcon(int resId) {
        ((ImageView) inflatedView.findViewById(R.id.iv_share_bottom)).setImageResource(resId);
    }

    @Override
    public void setShareUrl(String qrContent) {
        // The QR image is a 115 dp square converted to pixels. It encodes the download path on
        // ApiUrls.hostUrl with qrContent appended.
        ImageView qyCodeIv = (ImageView) inflatedView.findViewById(R.id.iv_qr_code);
        qyCodeIv.setImageBitmap(QrCodeUtils.createQrCode(ApiUrls.hostUrl + "/dashixiong_download/" + qrContent, AndroidUtils.dpToPx(this, 115.0F), AndroidUtils.dpToPx(this, 115.0F)));
    }

    @Override
    public void showTopicShare(ShareBean shareBean) {
        // The stub is inflated before the setters below, so the fields they look up are in place
        // when they run.
        inflateStub(R.id.stub_topic_zero_answer);
        if (shareBean.topic_topic != null) {
            setTopicTitle(shareBean.topic_topic.topic);
        }
        presenter.finishShare();
    }

    @Override
    public void showTopicWithArticles(ShareBean shareBean) {
        inflateStub(R.id.stub_topic);
        if (shareBean.topic_topic != null) {
            setTopicTitle(shareBean.topic_topic.topic);
            // A count the presenter formats as empty or null hides the count view; see
            // setTopicCount.
            setTopicCount(presenter.formatArticleCount(shareBean.topic_topic.total));
        }
        setPortrait(shareBean.avatar);
        setPortraitName(shareBean.name);

        setContentImage(shareBean.image_url);
        setContentText(shareBean.content);
        presenter.finishShare();
    }

    @Override
    public void showArticleShare(ShareBean shareBean) {
        inflateStub(R.id.stub_article);
        setPortrait(shareBean.avatar);
        setPortraitName(shareBean.name);
        setContentImage(shareBean.image_url);
        setContentText(shareBean.content);
        if (shareBean.topic != null) {
            setTopicTitle(shareBean.topic.topic);
        }
        presenter.finishShare();
    }

    @Override
    public void showTagShare(ShareBean shareBean) {
        inflateStub(R.id.stub_tag);
        if (shareBean.tag != null) {
            // tag is cast to DsxTag to read tag_icon.
            setTagPortrait(((DsxTag) shareBean.tag).tag_icon);
            setTagName(shareBean.tag.tag_name);
        }
        if (shareBean.topic != null) {
            setPortrait(shareBean.topic.avatar);
            setPortraitName(shareBean.topic.name);
            setTopicTitle(shareBean.topic.topic);
            setContentText(shareBean.topic.content);
        }
        // tag_total is formatted even when tag is null. The tag image also comes from
        // tag_image_url, not from the topic.
        setTagCount(presenter.formatArticleCount(shareBean.tag_total));
        setContentImage(shareBean.tag_image_url);
        presenter.finishShare();
    }

    @Override
    public void captureShareCard () {
        // The listener is registered before the card is attached below. It therefore fires on the
        // first pre-draw after attaching, when the card has been measured and laid out and
        // getWidth and getHeight give real sizes.
        inflatedView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener makes the capture happen once. The isAlive check is needed
                // because calling removeOnPreDrawListener on an observer that is no longer alive
                // throws IllegalStateException.
                if (inflatedView.getViewTreeObserver().isAlive()) {
                    inflatedView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                shareCardView = inflatedView.findViewById(R.id.rl_share_view);
                Logger.log("fuck height shareView:" + shareCardView.getHeight());
                Logger.log("fuck width shareView:" + shareCardView.getWidth());

                // wait for the card to finish drawing before capturing it
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap takes the card's laid-out width and height, so it matches the
                        // on-screen card size.
                        presenter.setShareBitmap(BitmapUtils.viewToBitmap(shareCardView, shareCardView.getWidth(), shareCardView.getHeight()));
                        Logger.log("fuck ivpic height:" + shareImage.getHeight());
                        Logger.log("fuck ivpic width:" + shareImage.getWidth());
                        Logger.log("fuck shareBitmap height:" + presenter.getShareBitmap().getHeight());
                        Logger.log("fuck shareBitmap width:" + presenter.getShareBitmap().getWidth());

                        shareImage.setImageBitmap(presenter.getShareBitmap());
                    }
                }, 300);
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });

        // Attaching the card starts measure and layout, which leads to the pre-draw callback
        // registered above.
        contentContainer.addView(inflatedView);
    }

    @Override
    public void showPersonShare(ShareBean shareBean) {
        // Replaces inflatedView with the person layout. The QR code is built directly below, and a
        // later captureShareCard attaches this view instead of the default card.
        inflatedView = LayoutInflater.from(this).inflate(R.layout.layout_share_person, contentContainer, false);
        final ImageView ivPersonAvatar = inflatedView.findViewById(R.id.iv_person_avatar);
        ImageLoader.loadRemoteImageNoAnimate(shareBean.avatar, ivPersonAvatar);

        TextView personNameTv = inflatedView.findViewById(R.id.tv_person_name);
        personNameTv.setText(shareBean.name);

        SharePersonView sharePersonView = inflatedView.findViewById(R.id.mt_person_tags);
        // The tag row is hidden when the person has no tags.
        if (shareBean.tags.size() == 0) {
            sharePersonView.setVisibility(View.GONE);
        } else {
            sharePersonView.setTags(shareBean.tags);
        }

        LinearLayout answerLayout = inflatedView.findViewById(R.id.il_answer);
        LinearLayout askLayout = inflatedView.findViewById(R.id.il_ask);
        LinearLayout praiseLayout = inflatedView.findViewById(R.id.il_praise);
        LinearLayout tagsLayout = inflatedView.findViewById(R.id.rl_tags);

        boolean praisePending = false;
        // When answers, questions and praises are all zero, the whole count row is hidden and no
        // praise request is made.
        if (shareBean.article_total == 0 && shareBean.topic_total == 0 && shareBean.article_praised_total == 0) {
            tagsLayout.setVisibility(View.GONE);
        } else {

            // With a uuid extra, the praise total is fetched from the server instead of taken from
            // shareBean.
            if (!TextUtils.isEmpty(this.getIntent().getStringExtra("uuid"))) {
                praisePending = true;
                this.loadPraiseCount(this.getIntent().getStringExtra("uuid"), praiseLayout);
            } else {
                setupCountItem(shareBean.article_praised_total, this.getResources().getString(R.string.share_praise), praiseLayout, 1);
            }

            setupCountItem(shareBean.article_total, this.getResources().getString(R.string.share_answer), answerLayout, 1);
            setupCountItem(shareBean.topic_total, this.getResources().getString(R.string.share_ask), askLayout, 1);
        }
        ImageView qyCodeIv = inflatedView.findViewById(R.id.il_share_bottom).findViewById(R.id.iv_person_qy_code);
        // The QR query carries this person's uuid.
        String qrCode = "?open_type=7&uuid=" + shareBean.uuid;

        qyCodeIv.setImageBitmap(QrCodeUtils.createQrCode(ApiUrls.hostUrl + "/dashixiong_download/" + qrCode, AndroidUtils.dpToPx(this, 115.0F), AndroidUtils.dpToPx(this, 115.0F)));

        // With a praise request pending, loadPraiseCount finishes the share when it answers.
        if (!praisePending) {
            presenter.finishShare();
        }
    }

    /**
     * A stub can be inflated only once, because inflating replaces it in the hierarchy. A second
     * call for the same id finds nothing.
     */
    private void inflateStub(int stubId) {
        ((ViewStub) inflatedView.findViewById(stubId)).inflate();
    }

    private void setTopicTitle(String topicTitle) {
        ((TextView) inflatedView.findViewById(R.id.tv_topic_title)).setText(topicTitle);
    }

    private void setTopicCount(String topicCount) {
        TextView countTv = (TextView) inflatedView.findViewById(R.id.tv_topic_count);
        // A null or empty count hides the view. Any other value sets VISIBLE explicitly so the
        // count appears.
        if (AndroidUtils.isEmptyOrNull(topicCount)) {
            countTv.setVisibility(View.GONE);
        } else {
            countTv.setText(topicCount);
            countTv.setVisibility(View.VISIBLE);
        }
    }

    private void setPortrait(String portrait) {
        ImageView portraitIv = (ImageView) inflatedView.findViewById(R.id.iv_portrait);
        // The portrait is loaded without an animation.
        ImageLoader.loadRemoteImageNoAnimate(portrait, portraitIv);
    }

    private void setPortraitName(String name) {
        ((TextView) inflatedView.findViewById(R.id.tv_portrait_name)).setText(name);
    }

    private void setContentImage(String imageUrl) {
        ImageView contentIv = (ImageView) inflatedView.findViewById(R.id.iv_content);
        // Hidden when there is no URL; otherwise the image is shown and loaded center-cropped.
        if (AndroidUtils.isEmptyOrNull(imageUrl)) {
            contentIv.setVisibility(View.GONE);
        } else {
            contentIv.setVisibility(View.VISIBLE);
            ImageLoader.loadRemoteImageCenterCrop(imageUrl, contentIv);
        }
    }

    private void setContentText(String content) {
        TextView contentTv = (TextView) inflatedView.findViewById(R.id.tv_share_content);
        // Same rule as the count: empty or null hides the text, and anything else is shown.
        if (AndroidUtils.isEmptyOrNull(content)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(content);
        }
    }

    private void setTagPortrait(String portrait) {
        ImageView tagPortraitIv = (ImageView) inflatedView.findViewById(R.id.iv_tag_portrait);
        // The corner radius 10 is passed directly with no dp conversion.
        ImageLoader.loadRemoteRoundedImage(portrait, tagPortraitIv, 10);
    }

    private void setTagName(String tagName) {
        ((TextView) inflatedView.findViewById(R.id.tv_tag_name)).setText(tagName);
    }

    private void setTagCount(String tagCount) {
        TextView countTv = (TextView) inflatedView.findViewById(R.id.tv_tag_count);
        // A null or empty tag count hides the view; otherwise it is set and made visible.
        if (AndroidUtils.isEmptyOrNull(tagCount)) {
            countTv.setVisibility(View.GONE);
        } else {
            countTv.setText(tagCount);
            countTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success, stores the praise total and writes it into the given layout. Errors go to
     * DefaultErrorListener, and the praise item is then left unset. Either way the share is
     * finished afterwards.
     */
    private void loadPraiseCount(String uuid, LinearLayout layout) {
        // The request is queued through addRequest. Either listener below eventually calls
        // presenter.finishShare, so the deferred finish from showPersonShare always runs.
        addRequest(DsxApi.getUserInfo(uuid, new Response.Listener<DsxUserInfoBean>() {
                    @Override
                    public void onResponse(DsxUserInfoBean body) {
                        // The value comes from the server response's data, not from the ShareBean
                        // built from the intent.
                        praisedTotal = body.data.article_praised_total;
                        setupCountItem(praisedTotal, ShareActivity.this.getResources().getString(R.string.share_praise), layout, 1);
                        presenter.finishShare();
                    }
                }, new DefaultErrorListener(this) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The super call lets DefaultErrorListener handle the error before the
                        // share is finished without a praise count.
                        super.onErrorResponse(error);
                        presenter.finishShare();
                    }
                })

        );

    }
}
