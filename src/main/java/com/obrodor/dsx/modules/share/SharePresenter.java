/*
 * Turns the serialized content and type carried by the activity's intent into a ShareBean, picks
 * which ShareView card to show, and later posts a captured card image to a chosen platform.
 * loadFromIntent has to run first, because it sets shareType and shareBean, and shareTo reports
 * both through ShareRequest. The card bitmap comes in through setShareBitmap. shareTo does nothing
 * until a bitmap is set, and recycleBitmap frees it.
 */
package com.obrodor.dsx.modules.share;

import android.graphics.Bitmap;

import com.obrodor.dsx.R;
import com.obrodor.dsx.api.presenter.ShareRequest;
import com.obrodor.dsx.base.BaseActivity;
import com.obrodor.dsx.beans.DsxArticle;
import com.obrodor.dsx.beans.DsxArticleDetail;
import com.obrodor.dsx.beans.DsxPersonShare;
import com.obrodor.dsx.beans.DsxTagShare;
import com.obrodor.dsx.beans.DsxTopicArticle;
import com.obrodor.dsx.beans.DsxTopicDetail;
import com.obrodor.dsx.beans.ShareBean;
import com.obrodor.dsx.util.permission.PermissionUtils;
import com.obrodor.dsx.util.share.ShareUtils;
import com.obrodor.lib.Logger;
import com.obrodor.lib.util.BitmapUtils;

import java.io.Serializable;

public class SharePresenter {

    private BaseActivity activity;

    private ShareRequest shareManager;

    private ShareContract.ShareView view;

    /**
     * The captured card image. It is null until setShareBitmap runs and null again after
     * recycleBitmap; compressBitmap may replace it with the compressed result.
     */
    private Bitmap shareBitmap;

    /**
     * This and shareBean are set only by loadFromIntent through buildShareBean, and shareTo reads
     * them back when reporting a share.
     */
    private ShareUtils.ShareContentType shareType;

    private ShareBean shareBean;

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    /**
     * The field is cleared only when this call does the recycling, so a bitmap that was already
     * recycled stays referenced.
     */
    public void recycleBitmap() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    public SharePresenter(ShareContract.ShareView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
        shareManager = new ShareRequest(this.activity, new ShareRequest.ShareCallback() {
            @Override
            public void showLoading() {

            }

            @Override
            public void onShareSuccess() {
            }

            @Override
            public void hideLoading() {
            }
        });
    }

    public void loadFromIntent() {
        if (activity.getIntent() != null) {
            Serializable dataExtra = activity.getIntent().getSerializableExtra("dsx_share_content");
            // The type extra is cast straight to the enum, and buildShareBean casts the content by
            // it, so the two extras must agree (for example TOPIC with a DsxTopicDetail).
            shareType = (ShareUtils.ShareContentType) activity.getIntent().getSerializableExtra("dsx_share_type");
            // PERSON goes straight to showPersonShare because showShareOptions has no PERSON case;
            // other types are shown only when the content extra is present.
            if (shareType == ShareUtils.ShareContentType.PERSON) {
                view.showPersonShare(buildShareBean(dataExtra, shareType));
            } else if (dataExtra != null) {
                showShareOptions(shareType, buildShareBean(dataExtra, shareType));
            }
        }
    }

    public void finishShare() {
        view.captureShareCard();
    }

    /**
     * Only counts of 10 or more produce text: 10 formats share_article_count with "10", while 9
     * returns an empty string.
     */
    public String formatArticleCount(int count) {
        if (count >= 10) {
            return activity.getString(R.string.share_article_count, String.valueOf(count));
        } else {
            return "";
        }
    }

    /**
     * Acts only when a card bitmap is present and storage permission is granted. The bitmap is
     * compressed, saved to the pictures folder and handed to the ShareUtils call for the platform,
     * and then the share is reported with that platform's code.
     */
    public void shareTo(ShareUtils.SharePlatform platform) {
        if (shareBitmap != null) {
            PermissionUtils.requestStoragePermission(activity, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    compressBitmap();
                    String imgPath = BitmapUtils.saveBitmapToPictures(shareBitmap);
                    Logger.log("path:"+imgPath);
                    // Stays empty for any platform value not listed below; in that case no app is
                    // opened, but the report is still sent.
                    String platformCode = "";
                    switch (platform) {
                        case WX:
                            platformCode = "1";
                            ShareUtils.shareImageToWechat(imgPath);
                            break;
                        case WX_CIRCLE:
                            platformCode = "2";
                            ShareUtils.shareImageToWechatMoments(imgPath);
                            break;
                        case QQ:
                            platformCode = "3";
                            ShareUtils.shareImageToQQ(imgPath);
                            break;
                        case Q_ZONE:
                            platformCode = "4";
                            ShareUtils.shareImageToQZone(imgPath);
                            break;
                    }
                    // The report uses the type and bean stored by loadFromIntent, so both are null
                    // if that method never built them.
                    if (shareManager != null) {
                        shareManager.share(shareType, platformCode, shareBean);
                    }
                }
            });
        }
    }

    private void compressBitmap() {
        if (shareBitmap == null) return;
        // Replaces the field with whatever BitmapUtils.compressBitmap returns when given 10485760
        // (10 × 1024 × 1024) as its first argument.
        shareBitmap = BitmapUtils.compressBitmap(10 * 1024 * 1024, shareBitmap);
    }

    /**
     * Copies the fields each card needs out of the content object, whose class is implied by type.
     * The new bean is also kept in shareBean. A type with no case here yields null.
     */
    private ShareBean buildShareBean(Serializable data, ShareUtils.ShareContentType type) {
        ShareBean bean = null;
        switch (type) {
            case PERSON: {
                bean = new ShareBean();
                DsxPersonShare personShare = (DsxPersonShare) data;
                // info and total are each optional; a missing part leaves the matching bean fields
                // at their defaults.
                if (personShare.info != null) {
                    bean.avatar = personShare.info.avatar;
                    bean.name = personShare.info.name;
                    bean.tags = personShare.info.tags;
                    bean.uuid = personShare.info.uuid;
                    bean.article_praised_total = personShare.info.article_praised_total;
                }
                if (personShare.total != null) {
                    bean.article_total = personShare.total.article_total;
                    bean.topic_total = personShare.total.topic_total;
                    bean.praise_total = personShare.total.praise_total;
                }
                break;
            }
            case TOPIC: {
                bean = new ShareBean();
                DsxTopicDetail topicDetail = (DsxTopicDetail) data;
                bean.topic_topic = topicDetail.topic;
                // A topic card takes the author and text of its first article, and its first image
                // if the topic lists any.
                if (topicDetail.list != null && topicDetail.list.size() > 0) {
                    DsxArticle article = topicDetail.list.get(0);
                    bean.article_id = article.article_id;
                    bean.name = article.name;
                    bean.avatar = article.avatar;
                    bean.content = article.content;
                }
                if (bean.topic_topic != null) {
                    if (bean.topic_topic.first_images != null && bean.topic_topic.first_images.size() > 0) {
                        bean.image_url = bean.topic_topic.first_images.get(0);
                    }
                }
                break;
            }
            case ARTICLE: {
                bean = new ShareBean();
                DsxArticleDetail articleDetail = (DsxArticleDetail) data;
                // For articles bean.topic is always created, even when the detail has no topic, so
                // the view gets a non-null topic whose fields stay at their defaults.
                bean.topic = new DsxTopicArticle();
                if (articleDetail.topic != null) {
                    bean.topic.topic_id = articleDetail.topic.topic_id;
                    bean.topic.topic = articleDetail.topic.topic;
                    bean.topic.release_time = articleDetail.topic.release_time;
                }
                bean.article_id = articleDetail.article_id;
                bean.name = articleDetail.name;
                bean.avatar = articleDetail.avatar;
                bean.content = articleDetail.content;
                if (articleDetail.images != null && articleDetail.images.size() > 0) {
                    bean.image_url = articleDetail.images.get(0);
                }
                break;
            }
            case TAGS: {
                bean = new ShareBean();
                DsxTagShare tagShare = (DsxTagShare) data;
                bean.tag = tagShare.tag;
                bean.tag_total = tagShare.total;
                bean.topic = tagShare.topic;
                if (bean.tag != null) {
                    if (bean.tag.first_images != null && bean.tag.first_images.size() > 0) {
                        bean.tag_image_url = bean.tag.first_images.get(0);
                    }
                }
                break;
            }
        }
        shareBean = bean;
        return bean;
    }

    private void showShareOptions(ShareUtils.ShareContentType type, ShareBean bean) {
        // A null bean shows nothing; so does PERSON, or any type without a case below.
        if (bean == null) return;
        switch (type) {
            case ARTICLE:
                view.setBottomIcon(R.drawable.ic_share_bottom_article);
                view.setShareUrl("?open_type=5&article_id=" + bean.article_id);
                view.showArticleShare(bean);
                return;
            case TOPIC:
                view.setBottomIcon(R.drawable.ic_share_bottom_topic);
                // The link needs the topic id, so without a topic the share URL is left unset.
                if (bean.topic_topic != null) {
                    view.setShareUrl("?open_type=6&topic_id=" + bean.topic_topic.topic_id);
                }
                // A topic whose total is above 0 (for example 3) gets the card with articles; a
                // total of 0, or no topic at all, gets the plain topic card.
                if (bean.topic_topic != null && bean.topic_topic.total > 0) {
                    view.showTopicWithArticles(bean);
                } else {
                    view.showTopicShare(bean);
                }
                return;
            case TAGS:
                view.setBottomIcon(R.drawable.ic_share_bottom_tag);
                if (bean.tag != null) {
                    view.setShareUrl("?open_type=2&tag_id=" + bean.tag.tag_id + "&type=" + bean.tag.type);
                }
                view.showTagShare(bean);
                return;
        }
    }

}
